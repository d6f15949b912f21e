// Stand-in for the platform's tab container: the user selects a tab (an embedded page's id or a tab key).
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

    public void select(String tabKey) {
        new ArrayList<>(listeners).forEach(l -> l.tabSelected(new TabSelectEvent(this, tabKey)));
    }
}
