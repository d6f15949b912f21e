/*
 * When the save operation's transaction begins, each shared task pool being saved is handed to the
 * domain service, which builds the pool's query lists so they are saved together with the pool.
 */
package kd.hdtc.hrbm.opplugin.web.sharedtaskpool;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.SharedTaskPoolDomainService;

/**
 * Description: 共享任务池保存操作插件，保存时按模板生成任务池的查询列表，随任务池一并保存.
 */
public class SharedTaskPoolSaveOp extends AbstractOperationServicePlugIn {

    private final SharedTaskPoolDomainService sharedTaskPoolDomainService =
            ServiceFactory.getService(SharedTaskPoolDomainService.class);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // Any other operation key is ignored.
        if (!"save".equals(e.getOperationKey())) {
            return;
        }
        for (DynamicObject taskPool : e.getDataEntities()) {
            // Pools are processed one at a time, in the order of the operation's data entities.
            sharedTaskPoolDomainService.saveQueryList(taskPool);
        }
    }
}
