/*
 * Dialog plugin for adding an entry to a main logic entity. The user picks an add method, a
 * multi-row sub logic entity and some of its properties, plus location and title fields, and on OK
 * the choices are returned to the opening form. The main entity arrives as a custom parameter and
 * is written to the model before binding. Choosing a sub logic entity looks up the logic entities
 * already built on it under the main entity: with one, location is set to the other side and its
 * title is copied and locked; with two or more, the user is told to edit the existing one instead.
 * F7 lookups for prop and sublogicentity are narrowed by filters.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;
import kd.hr.hbp.common.util.HRArrayUtils;

/**
 * description: 分录弹出界面插件
 * hrbm_formplugin
 *
 */
public class EntryQuestEditPlugin extends AbstractHDTCFormPlugin implements BeforeF7SelectListener {


    /**
     * Looks up the logic entities already built from a sub logic entity under the main entity. The
     * lookup runs both when a sub logic entity is chosen and again on OK.
     */
    ILogicEntityDomainService logicEntityDomainService = ServiceFactory.getService(ILogicEntityDomainService.class);

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        //属性
        BasedataEdit propEdit = this.getView().getControl("prop");
        // The plugin itself is the F7 listener for both fields, so beforeF7Select tells them apart
        // by property name.
        propEdit.addBeforeF7SelectListener(this);
        //子逻辑实体
        BasedataEdit subLogicEntityEdit = this.getView().getControl("sublogicentity");
        subLogicEntityEdit.addBeforeF7SelectListener(this);
        //确认按钮
        this.addClickListeners("btnok");
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // The main entity must be in the model before binding, because later lookups read
        // mainentity from it. addmethod is then disabled, so its value cannot be edited in this
        // dialog.
        String mainLogicEntity = this.getView().getFormShowParameter().getCustomParam("mainentity");
        this.getModel().setValue("mainentity", mainLogicEntity);
        this.getView().setEnable(Boolean.FALSE, "addmethod");
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        ValidateResultCollection validateResult = afterDoOperationEventArgs.getOperationResult().getValidateResult();
        // Work happens only when the operation passed validation and its key is btnok; anything
        // else falls through untouched.
        if (CollectionUtils.isEmpty(validateResult.getValidateErrors())) {
            if ("btnok".equals(operateKey)) {

                Object subLogicEntity = this.getModel().getValue("sublogicentity");
                Object prop = this.getModel().getValue("prop");
                String addMethod = (String) this.getModel().getValue("addmethod");
                // Add method 1 requires a sub logic entity; without one, the tip is shown and the
                // dialog stays open.
                if ("1".equals(addMethod)) {
                    //新增方式为1时子逻辑实体必填
                    if (subLogicEntity == null) {
                        this.getView().showTipNotification(ResManager.loadKDString("子逻辑实体不能为空", "EntryQuestEditPlugin_2", "hdtc-hrbm-formplugin"));
                        return;
                    }
                }
                // The duplicate check is repeated on OK because propertyChanged keeps the
                // selection after its tip. Zero or one existing logic entity passes, and two or
                // more stop here with the same tip.
                if (subLogicEntity != null) {
                    //主逻辑实体
                    DynamicObject mainEntity = (DynamicObject) this.getModel().getValue("mainentity");
                    //查询主逻辑实体下该子逻辑实体已有的逻辑实体
                    DynamicObject[] logicEntity = logicEntityDomainService.getLogicEntityBySubLogicEntity(mainEntity.getLong("id"), ((DynamicObject) subLogicEntity).getLong("id"));
                    if (HRArrayUtils.isEmpty(logicEntity)) {
                        //do nothing
                    } else if (logicEntity.length < 2) {
                        //do nothing
                    } else {
                        this.getView().showTipNotification(ResManager.loadKDString("当前所选逻辑子实体已存在变更前及变更后的信息集，请点击“业务模型列表>实体编码>修改”，对属性信息进行修改。", "EntryQuestEditPlugin_1", "hdtc-hrbm-formplugin"));
                        return;
                    }
                }
                // Values are added to the form's custom parameter map and that map is returned.
                // The parent therefore also receives the parameters this dialog was opened with,
                // such as mainentity.
                Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
                if (subLogicEntity != null) {
                    DynamicObject subLogicEntityDy = (DynamicObject) subLogicEntity;
                    // Only the id, as a string, is returned, not the object.
                    String subLogicEntityId = subLogicEntityDy.getString("id");
                    customParams.put("sublogicentity", subLogicEntityId);
                }
                /*获取分录的属性*/
                if (prop != null) {
                    // prop is a multi-select field, and each row's fbasedataid_id is a chosen
                    // property id. For example, two chosen properties give a two-element list.
                    DynamicObjectCollection propDy = (DynamicObjectCollection) prop;
                    List<String> propList = propDy.stream().map(dynamicObject -> dynamicObject.getString("fbasedataid_id")).collect(Collectors.toList());
                    customParams.put("propList", propList);
                }
                /*(变更前)字段位置*/
                customParams.put("location", this.getModel().getValue("location"));
                /*(变更前)字段标题*/
                customParams.put("maintitle", this.getModel().getValue("maintitle"));
                /*(变更后)字段标题*/
                customParams.put("changetitle", this.getModel().getValue("changetitle"));

                // isentry is always true in this result.
                customParams.put("isentry", true);

                // The data is handed back before close so that it reaches the parent along with
                // the close.
                this.getView().returnDataToParent(customParams);
                this.getView().close();
            }
        }
    }

    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String name = propertyChangedArgs.getProperty().getName();
        // Switching add method shows sublogicentity and prop only for method 1 and clears them for
        // any other method.
        if ("addmethod".equals(name)) {
            //按新增方式切换子逻辑实体、属性的显示
            setEnable("1".equals(this.getModel().getValue("addmethod")));

        } else if ("sublogicentity".equals(name)) {
            // Any change of sub logic entity first re-enables location and maintitle, resets
            // location to 1 and clears prop and maintitle, so nothing from the previous choice
            // survives. Clearing the field stops at this point.
            this.getView().setEnable(Boolean.TRUE, "location", "maintitle");
            this.getModel().setValue("location", "1");
            this.getModel().setValue("prop", null);
            this.getModel().setValue("maintitle", null);

            //子逻辑实体
            Object subLogicEntity = this.getModel().getValue("sublogicentity");
            if (subLogicEntity == null) {
                return;
            }

            //主逻辑实体
            DynamicObject mainEntity = (DynamicObject) this.getModel().getValue("mainentity");
            //查询主逻辑实体下该子逻辑实体已有的逻辑实体
            DynamicObject[] logicEntity = logicEntityDomainService.getLogicEntityBySubLogicEntity(mainEntity.getLong("id"), ((DynamicObject) subLogicEntity).getLong("id"));
            // With exactly one existing logic entity, the new entry takes the other location: an
            // existing 1 gives 2, an existing 2 gives 1, and any other value keeps the reset 1. It
            // also reuses that entity's maintitle, and both fields are then locked so the pair
            // stays consistent.
            if (HRArrayUtils.isEmpty(logicEntity)) {
                //do nothing
            } else if (logicEntity.length < 2) {
                // （变更前信息集）位置
                String location = logicEntity[0].getString("location");
                if ("1".equals(location)) {
                    this.getModel().setValue("location", "2");
                } else if ("2".equals(location)) {
                    this.getModel().setValue("location", "1");
                }
                /*（变更前信息集）字段标题*/
                this.getModel().setValue("maintitle", logicEntity[0].getString("maintitle"));
                this.getView().setEnable(Boolean.FALSE, "location", "maintitle");
            } else {
                // With two or more existing logic entities, the tip is shown but the selection is
                // kept, and the OK handler refuses it again.
                this.getView().showTipNotification(ResManager.loadKDString("当前所选逻辑子实体已存在变更前及变更后的信息集，请点击“业务模型列表>实体编码>修改”，对属性信息进行修改。", "EntryQuestEditPlugin_1", "hdtc-hrbm-formplugin"));
                return;
            }
        }
    }

    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String propertyKey = beforeF7SelectEvent.getProperty().getName();
        if ("prop".equals(propertyKey)) {
            // Property lookups need the chosen sub logic entity; without one, the F7 is cancelled
            // with a tip.
            Object value = this.getModel().getValue("sublogicentity");
            if (value == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择子逻辑实体。", "EntryQuestEditPlugin_0", "hdtc-hrbm-formplugin"));
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            List<QFilter> customQFilters = beforeF7SelectEvent.getCustomQFilters();
            DynamicObject subLogicEntity = (DynamicObject) value;
            // Only undeleted properties of the chosen sub logic entity with proptype 10 are
            // offered, excluding the one named ID.
            customQFilters.add(new QFilter("logicentity", "=", subLogicEntity.getLong("id")));
            customQFilters.add(new QFilter("proptype", "=", "10"));
            customQFilters.add(new QFilter("deleted", "=", Boolean.FALSE));
            customQFilters.add(new QFilter("name", "!=", "ID"));
        } else if ("sublogicentity".equals(propertyKey)) {
            // Sub logic entities are limited to undeleted rows with mainentity 0, a type
            // containing 10, cusstatus 1 and mulline true. Their business object must also be one
            // of the three listed numbers.
            List<QFilter> customQFilters = beforeF7SelectEvent.getCustomQFilters();
            customQFilters.add(new QFilter("deleted", "=", "0"));
            customQFilters.add(new QFilter("mainentity", "=", "0"));
            customQFilters.add(new QFilter("type", "like", "%10%"));
            customQFilters.add(new QFilter("cusstatus", "=", "1"));
            customQFilters.add(new QFilter("bizobj.number", "in", new String[]{"hrpi_person", "hrpi_employee", "hrpi_depemp"}));

            customQFilters.add(new QFilter("mulline", "=", Boolean.TRUE));
        }
    }

    /**
     * 是否显示子逻辑实体
     *
     * @param flag 是否显示；为否时同时清空子逻辑实体和属性
     */
    private void setEnable(Boolean flag) {
        // 子逻辑实体
        this.getView().setVisible(flag, "sublogicentity");
        //属性
        this.getView().setVisible(flag, "prop");
        // The reference test works because the caller's boolean autoboxes to the cached
        // Boolean.FALSE. Hiding also clears both values, so a hidden choice is not returned on OK.
        if (Boolean.FALSE == flag) {
            //子逻辑实体
            this.getModel().setValue("sublogicentity", null);
            //属性
            this.getModel().setValue("prop", null);
        }
    }


}
