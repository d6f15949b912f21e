/*
 * Builds the logic entity page title from the form show parameter, using the localized caption as
 * the base.
 */
package kd.hdtc.hrbm.business.domain.model.factory;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.common.pojo.PageTitleParam;

/**
 * 逻辑实体页面的标题：新增、复制，或已有逻辑实体的名称
 */
public class PageTitleBoFactory {

    private PageTitleBoFactory() {
    }

    public static PageTitleBo generate(PageTitleParam param) {
        FormShowParameter parameter = param.getFormShowParameter();
        String caption = ResManager.loadKDString("逻辑实体", "PageTitleBoFactory_0", "hdtc-hrbm-business");
        if (parameter.getStatus() == OperationStatus.ADDNEW) {
            // Boolean.TRUE.equals treats a missing or non-Boolean iscopy as false, so only an
            // explicit true gives the copy suffix.
            boolean copy = Boolean.TRUE.equals(parameter.getCustomParam("iscopy"));
            return new PageTitleBo(caption + " - " + (copy ? ResManager.loadKDString("复制", "PageTitleBoFactory_1", "hdtc-hrbm-business")
                    : ResManager.loadKDString("新增", "PageTitleBoFactory_2", "hdtc-hrbm-business")));
        }
        // Outside add-new mode, the name is looked up by the bill's primary key. A non-bill
        // parameter, a missing key or an entity that is not found all fall back to the bare
        // caption. Example: a bill opened on an entity named Employee gives the caption, a dash,
        // then Employee.
        Object pkId = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        DynamicObject logicEntity = pkId == null ? null
                : ServiceFactory.getService(ILogicEntityDomainService.class).getLogicEntityInfoById(Long.valueOf(pkId.toString()));
        return new PageTitleBo(logicEntity == null ? caption : caption + " - " + logicEntity.getString("name"));
    }
}
