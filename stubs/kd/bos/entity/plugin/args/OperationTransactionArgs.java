// Stand-in for the platform's arguments of an operation plug-in's transaction events: the operation and its data.
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class OperationTransactionArgs {
    private final String operationKey;
    private final DynamicObject[] dataEntities;

    public OperationTransactionArgs(String operationKey, DynamicObject[] dataEntities) {
        this.operationKey = operationKey;
        this.dataEntities = dataEntities;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }
}
