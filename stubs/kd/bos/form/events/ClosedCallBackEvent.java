// Stand-in for the platform's event that a child form closed: the callback id and what it returned.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.IFormView;

public class ClosedCallBackEvent extends EventObject {
    private final String actionId;
    private final Object returnData;

    public ClosedCallBackEvent(IFormView view, String actionId, Object returnData) {
        super(view);
        this.actionId = actionId;
        this.returnData = returnData;
    }

    public String getActionId() {
        return actionId;
    }

    public Object getReturnData() {
        return returnData;
    }

    public IFormView getView() {
        return (IFormView) getSource();
    }
}
