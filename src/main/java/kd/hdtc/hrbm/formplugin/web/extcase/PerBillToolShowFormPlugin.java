/*
 * Fills a form for one logic entity, whose id arrives as the logicEntityId parameter. It sets the
 * logicentity field, writes the entity's property names to props, and embeds the change action
 * list form in the bizpageap container. When no entity is found for the id, nothing is filled or
 * embedded.
 */
package kd.hdtc.hrbm.formplugin.web.extcase;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.business.domain.model.IPropDomainService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;

public class PerBillToolShowFormPlugin extends AbstractHDTCFormPlugin {
    private final ILogicEntityDomainService logicEntityDomainService = ServiceFactory.getService(ILogicEntityDomainService.class);

    private final IPropDomainService propDomainService = ServiceFactory.getService(IPropDomainService.class);

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Object id = this.getView().getFormShowParameter().getCustomParam("logicEntityId");
        DynamicObject logicEntity = logicEntityDomainService.getLogicEntityInfoById(id);
        if(logicEntity != null){
            this.getModel().setValue("logicentity",logicEntity);
            rendPropValue(logicEntity.getLong("id"));
            showBizPage(logicEntity);
        }
    }

    /**
     * Example: properties named A and B give props "A,B"; with no properties, props is left
     * unchanged.
     */
    private void rendPropValue(long logicEntityId){
        List<DynamicObject> propList = propDomainService.getPropInfobyLogicEntityId(logicEntityId);
        if(CollectionUtils.isEmpty(propList)){
            return;
        }
        List<String> propNameList = propList.stream().map(data->data.getString("name")).collect(Collectors.toList());
        String propStr = StringUtils.join(propNameList.toArray(), ",");
        this.getModel().setValue("props", propStr);
    }

    private void showBizPage(DynamicObject logicEntity){
        FormShowParameter formShowParameter = new FormShowParameter();
        // InContainer with target key bizpageap places the page inside this form rather than in a
        // new tab.
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("bizpageap");
        formShowParameter.setAppId("hpfs");
        formShowParameter.setFormId("hpfs_chgactionlist");
        // The embedded page receives the parent's number as l4Number, plus the entity's extension
        // metadata number and its own number; targetEntity is sent empty.
        formShowParameter.setCustomParam("l4Number", logicEntity.getString("pid.number"));
        formShowParameter.setCustomParam("extMetaNum", logicEntity.getString("extmetanum"));
        formShowParameter.setCustomParam("entityNumber",logicEntity.getString("number"));
        formShowParameter.setCustomParam("targetEntity","");
        this.getView().showForm(formShowParameter);
    }
}
