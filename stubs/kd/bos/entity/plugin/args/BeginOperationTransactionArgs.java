// Stand-in for the platform's arguments of an operation plug-in's transaction begin: the operation and its data,
// which the operation stores after its plug-ins have heard this.
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class BeginOperationTransactionArgs extends OperationTransactionArgs {

    public BeginOperationTransactionArgs(String operationKey, DynamicObject[] dataEntities) {
        super(operationKey, dataEntities);
    }
}
