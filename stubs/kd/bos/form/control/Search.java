// Stand-in for the platform's search box: the user presses Enter with a text.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {
    private final List<SearchEnterListener> listeners = new ArrayList<>();

    public void addEnterListener(SearchEnterListener listener) {
        listeners.add(listener);
    }

    public void enter(String text) {
        new ArrayList<>(listeners).forEach(l -> l.search(new SearchEnterEvent(this, text)));
    }
}
