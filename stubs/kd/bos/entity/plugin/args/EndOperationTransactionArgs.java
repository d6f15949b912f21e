// Stand-in for the platform's arguments of an operation plug-in's transaction end: the operation and its data.
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class EndOperationTransactionArgs extends OperationTransactionArgs {

    public EndOperationTransactionArgs(String operationKey, DynamicObject[] dataEntities) {
        super(operationKey, dataEntities);
    }
}
