// Stand-in for the platform's tab control: the user selects one of its pages by key.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Container {
    private final List<TabSelectListener> listeners = new ArrayList<>();

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    /** The user selects a page of the tab. */
    public void selectTab(String tabKey) {
        new ArrayList<>(listeners).forEach(l -> l.tabSelected(new TabSelectEvent(this, tabKey)));
    }
}
