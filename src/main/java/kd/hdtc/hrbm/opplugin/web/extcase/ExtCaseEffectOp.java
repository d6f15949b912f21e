/*
 * After the operation transaction ends, the effect operation takes each page's bizmodel, saves
 * extension-case management data for the case named in the operation variables, and makes that
 * data effective. LogicEntitySaveOp reuses effectExtCase for logic entities.
 */
package kd.hdtc.hrbm.opplugin.web.extcase;

import java.util.HashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseManageDomainService;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 扩展场景页面（档案多视图、批量维护菜单）生效操作：保存页面业务模型在场景（logicentity_extCaseKey）下的管理数据，
 * 场景变量为操作的变量，并生效
 */
public class ExtCaseEffectOp extends AbstractOperationServicePlugIn {

    private final IExtCaseManageDomainService extCaseManageDomainService = ServiceFactory.getService(IExtCaseManageDomainService.class);

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        // Only the effect operation key is handled here; any other operation key passes through
        // untouched.
        if (!"effect".equals(e.getOperationKey())) {
            return;
        }
        for (DynamicObject page : e.getDataEntities()) {
            effectExtCase(page.getDynamicObject("bizmodel"));
        }
    }

    /**
     * 保存并生效业务模型在操作场景下的管理数据，无场景时不处理；返回是否生效
     */
    protected boolean effectExtCase(DynamicObject bizModel) {
        String extCaseKey = getOption().getVariables().get("logicentity_extCaseKey");
        if (HRStringUtils.isEmpty(extCaseKey)) {
            // With no case set the method reports success, so callers do not count a missing case
            // as a failure.
            return true;
        }
        // Long.valueOf throws NumberFormatException for a non-numeric key. The operation variables
        // are copied into a new HashMap, so the service cannot change the operation's own variable
        // map.
        Long extCaseManageId = extCaseManageDomainService.saveExtCaseManage(bizModel, Long.valueOf(extCaseKey), 0L,
                new HashMap<>(getOption().getVariables()));
        // The returned flag is whatever the service's effect call reports for the management row
        // just saved.
        return extCaseManageDomainService.effect(extCaseManageId);
    }
}
