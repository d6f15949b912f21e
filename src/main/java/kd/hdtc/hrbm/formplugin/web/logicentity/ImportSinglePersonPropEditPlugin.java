/*
 * Runs a dialog that picks one logic entity of the business object hrpi_person and then several of
 * its properties. The opener may preset the entity through the "logicentity" custom parameter,
 * which also locks the field. Both pickers are filtered in beforeF7Select, and the property picker
 * opens only once an entity is set. Changing the entity clears the chosen properties, and after a
 * successful "btnok" operation their ids are returned to the parent under "propList".
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.util.PropUtils;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ObjectUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;

/**
 * 人员属性编辑插件
 */
public class ImportSinglePersonPropEditPlugin extends AbstractHDTCFormPlugin implements BeforeF7SelectListener {

    /**
     * 注册过滤
     */
    @Override
    public void registerListener(EventObject eventObject) {
        // Both basedata fields route their F7 opening to beforeF7Select.
        BasedataEdit logicEntity = this.getView().getControl("logicentity");
        logicEntity.addBeforeF7SelectListener(this);
        BasedataEdit prop = this.getView().getControl("prop");
        prop.addBeforeF7SelectListener(this);
    }

    /**
     * 绑定数据前初始化逻辑实体
     */
    @Override
    public void beforeBindData(final EventObject e) {
        super.beforeBindData(e);
        // The preset entity is applied between beginInit and endInit, and the changed flag is
        // cleared afterwards, so the preset does not count as a user change.
        this.getModel().beginInit();
        // 初始化
        init();
        this.getModel().endInit();
        this.getModel().setDataChanged(false);
    }

    /**
     * 过滤
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String propertyKey = beforeF7SelectEvent.getProperty().getName();
        switch (propertyKey) {
            case "logicentity":
                // The entity picker lists only enabled, not deleted logic entities whose business
                // object is hrpi_person.
                addLogicEntityFilter(beforeF7SelectEvent.getCustomQFilters());
                break;
            case "prop":
                // The property filter needs the chosen entity, so it is added only after checkProp
                // confirms that an entity is set.
                if (checkProp(beforeF7SelectEvent)) {
                    addPropFilter(beforeF7SelectEvent.getCustomQFilters());
                }
                break;
            default:
                break;
        }

    }

    /**
     * 属性变更
     */
    @Override
    public void propertyChanged(final PropertyChangedArgs args) {
        String propertyKey = args.getProperty().getName();
        if ("logicentity".equals(propertyKey)) {
            // The property filter depends on the entity, so properties chosen for a previous
            // entity are cleared.
            this.clearPropValue();
        }
    }

    /**
     * 处理返回数据
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // Data is returned only after a successful "btnok" operation; the view is not closed here.
        if (!afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            return;
        }
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (!StringUtils.equals(operateKey, "btnok")) {
            return;
        }
        Map<String, List<Long>> resultMap = Maps.newHashMapWithExpectedSize(4);
        resultMap.put("propList", getSelectedPropIdList());
        this.getView().returnDataToParent(resultMap);
        // 返回数据后, 标记为数据未变更
        this.getModel().setDataChanged(false);
    }

    private List<Long> getSelectedPropIdList() {
        // "prop" is a multi-select collection in which each element's "fbasedataid_id" holds a
        // property id; an empty selection returns null under "propList", not an empty list.
        DynamicObjectCollection col = this.getModel().getDataEntity().getDynamicObjectCollection("prop");
        if (ObjectUtils.isEmpty(col)) {
            return null;
        }
        return col.stream().map(dynamicObject -> dynamicObject.getLong("fbasedataid_id")).collect(Collectors.toList());
    }

    private void clearPropValue() {
        this.getModel().setValue("prop", null);
    }

    private void addLogicEntityFilter(List<QFilter> filterList) {
        filterList.add(this.commonLogicQFilter());
        QFilter qFilter = new QFilter("bizobj.number", "=", "hrpi_person");
        filterList.add(qFilter);
    }

    private boolean checkProp(BeforeF7SelectEvent beforeF7SelectEvent) {
        DynamicObject logicEntityDy = this.getModel().getDataEntity().getDynamicObject("logicentity");
        // With no entity set, a tip is shown and the F7 is cancelled; the result tells the caller
        // whether to add the filters.
        if (logicEntityDy == null) {
            this.getView().showTipNotification(ResManager.loadKDString("选择实体为空，请重新选择。",
                    "ImportPersonPropEditPlugin_1", "hdtc-hrbm-formplugin", new Object[0]));
            beforeF7SelectEvent.setCancel(true);
        }
        return logicEntityDy != null;
    }

    private void addPropFilter(List<QFilter> filterList) {
        filterList.add(this.commonPropQFilter());
        filterList.add(PropUtils.getNoAttAndPropFieldFilter());
        // 添加字段类型过滤
        filterList.add(PropUtils.getIncludeFieldTypeFilter(this.getView().getParentView().getModel()));
        // 作筛选属性的逻辑实体
        DynamicObject logicEntityDy = this.getModel().getDataEntity().getDynamicObject("logicentity");
        // 按逻辑实体过滤
        filterList.add(new QFilter("logicentity", "=", logicEntityDy.getLong("id")));
        // 过滤已选择属性
        List<Long> propIdList = this.getView().getFormShowParameter().getCustomParam("propList");
        if (!CollectionUtils.isEmpty(propIdList)) {
            filterList.add(new QFilter("id", "not in", propIdList));
        }
    }

    /**
     * 属性查询过滤
     */
    private QFilter commonPropQFilter() {
        QFilter qFilter = new QFilter("proptype", "=", "10");
        qFilter.and("name", "!=", "ID");
        qFilter.and("cusstatus", "=", "1");
        qFilter.and("deleted", "=", Boolean.FALSE);
        return qFilter;
    }

    /**
     * 逻辑实体查询过滤
     */
    private QFilter commonLogicQFilter() {
        return new QFilter("cusstatus", "=", "1").and("deleted", "=", "0");
    }

    private void init() {
        //初始化实体
        String logicEntityIdStr = this.getView().getFormShowParameter().getCustomParam("logicentity");
        if (logicEntityIdStr != null) {
            long logicEntityId = Long.parseLong(logicEntityIdStr);
            this.getModel().setValue("logicentity", logicEntityId);
            this.getView().setEnable(false, "logicentity");
        }
    }

}
