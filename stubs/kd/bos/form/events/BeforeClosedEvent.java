// Stand-in for the platform's event before a form closes.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeClosedEvent extends EventObject {
    public BeforeClosedEvent(Object source) {
        super(source);
    }

    private boolean cancel;

    public boolean isCancel() {
        return cancel;
    }

    /** A plug-in keeps the form open. */
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
