/*
 * Adds an l4Number custom parameter to a scene card's FormShowParameter when the card refers to a
 * logic entity model. dealParameter reads the bizmodeltype level and the bizmodel id, resolves the
 * model type, and loads the model through the domain service. It then stores the number chosen by
 * getL4Number. Any missing input, another model type, or missing model data returns early and
 * leaves the parameter untouched.
 */
package kd.hdtc.hrbm.formplugin.web.handler;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IBizModelDataDomainService;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;
import kd.hdtc.hrbm.formplugin.web.handler.common.ISceneCardShowParameterHandler;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hr.hbp.common.util.HRObjectUtils;

public class PersonTranChgShowParameterHandler implements ISceneCardShowParameterHandler {

    private IBizModelDataDomainService bizModelDataDomainService = ServiceFactory.getService(IBizModelDataDomainService.class);

    private static final String L4_NUMBER = "l4Number";

    private static final String HOM_ON_BRD_INFO = "hom_onbrdbilltpl";

    @Override
    public void dealParameter(FormShowParameter parameter) {
        String bizModelType = parameter.getCustomParam("bizmodeltype");
        Long bizModelId = parameter.getCustomParam("bizmodel");
        // An empty type, a null id or an id of 0 means there is no model to resolve.
        if (StringUtils.isEmpty(bizModelType) || bizModelId == null || bizModelId == 0L) {
            return;
        }
        // The type arrives as a numeric string level; a non-numeric value makes parseInt throw.
        BizModelTypeEnum bizModelTypeEnum = BizModelTypeEnum.getBizModelTypeByLevel(Integer.parseInt(bizModelType));
        // Only logic entity models get an l4Number; every other level returns without changes.
        if (bizModelTypeEnum != BizModelTypeEnum.LOGIC_ENTITY) {
            return;
        }
        BizModelDataBean bizModelDataBean = bizModelDataDomainService.getBizModelInfoById(bizModelTypeEnum, bizModelId);
        if (bizModelDataBean == null) {
            return;
        }
        DynamicObject bizModel = bizModelDataBean.getBizModel();
        if (bizModel == null) {
            return;
        }
        String l4Number = getL4Number(bizModel);
        parameter.setCustomParam(L4_NUMBER, l4Number);
    }

    /**
     * hcf_candidate business objects always map to hom_onbrdbilltpl. Otherwise extmetanum of the
     * parent (pid), or of the model itself when it has no parent, is used. If that is empty, the
     * number of that same entity (the parent when there is one) is used.
     */
    private String getL4Number(DynamicObject bizModel) {
        String bizObjNumber = bizModel.getString("bizobj.number");
        if (StringUtils.equals("hcf_candidate", bizObjNumber)) {
            return HOM_ON_BRD_INFO;
        }
        // For example, a model whose pid has an empty extmetanum and the number X yields X; a
        // model without a pid uses its own fields.
        DynamicObject logicEntity = HRObjectUtils.isEmpty(bizModel.getDynamicObject("pid")) ? bizModel : bizModel.getDynamicObject("pid");
        String l4Number = logicEntity.getString("extmetanum");
        if (StringUtils.isEmpty(l4Number)) {
            l4Number = logicEntity.getString("number");
        }
        return l4Number;
    }

}
