// Stand-in for the platform's control: its key, its view, and the click listeners the plug-ins added.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.BindingContext;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

public class Control {
    protected String key;
    protected IFormView view;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        if (!clickListeners.contains(listener)) {
            clickListeners.add(listener);
        }
    }

    /** What the control shows beside the data, a line each (for the console host). */
    public java.util.List<String> render() {
        return new ArrayList<>();
    }

    /** Binds the control to the data again; a plain control shows the model as it is. */
    public void bindData(BindingContext bindingContext) {
    }

    /** The user clicks the control. */
    public void click() {
        new ArrayList<>(clickListeners).forEach(l -> l.click(new EventObject(this)));
    }
}
