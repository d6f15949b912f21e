// Stand-in for the platform's event after an operation ran, with its result.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.FormOperate;

public class AfterDoOperationEventArgs extends EventObject {
    private final OperationResult operationResult;

    public AfterDoOperationEventArgs(FormOperate source, OperationResult operationResult) {
        super(source);
        this.operationResult = operationResult;
    }

    public String getOperateKey() {
        return ((FormOperate) getSource()).getOperateKey();
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }
}
