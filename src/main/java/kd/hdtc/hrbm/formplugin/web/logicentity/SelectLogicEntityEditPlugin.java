/*
 * Lets the user pick one logic entity in a popup and hands it back to the opening form.
 * registerListener hooks the F7 lookup on the logicentity field and the OK button. beforeBindData
 * copies the scene card config id from the show parameters into the data entity, so returnData can
 * read it back later. When the lookup opens, beforeF7Select narrows its list through
 * buildAndAddQFilter, using the bizobj and sceneCardconfigid custom params and the range saved for
 * that scene card.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.isv.ISVService;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.ISceneCardConfigDomainService;
import kd.hdtc.hrbm.business.domain.extcase.bo.ExtCaseUniversalRangeBo;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;

public class SelectLogicEntityEditPlugin extends HDTCDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Key of the basedata field whose F7 list is filtered; beforeF7Select also compares the
     * event's property name against it.
     */
    private static final String LOGIC_ENTITY = "logicentity";

    private final ISceneCardConfigDomainService sceneCardConfigDomainService =
            ServiceFactory.getService(ISceneCardConfigDomainService.class);

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit logicEntityEdit = this.getView().getControl(LOGIC_ENTITY);
        logicEntityEdit.addBeforeF7SelectListener(this);
        Button buttonOk = this.getView().getControl("btnok");
        buttonOk.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The id arrives as a custom parameter from the opener; keeping it in the model lets the
        // OK handler put it into the result.
        String sceneCardConfigId = formShowParameter.getCustomParam("sceneCardconfigid");
        this.getModel().getDataEntity().set("sceneCardconfigid", sceneCardConfigId);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldName = beforeF7SelectEvent.getProperty().getName();
        // 仅处理逻辑实体字段的F7选择
        if (LOGIC_ENTITY.equals(fieldName)) {
            // Filters added to this parameter's own QFilter list apply only to this lookup's list.
            ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            String bizObjId = this.getView().getFormShowParameter().getCustomParam("bizobj");
            String sceneCardConfigId = this.getView().getFormShowParameter().getCustomParam("sceneCardconfigid");
            buildAndAddQFilter(listShowParameter.getListFilterParameter().getQFilters(), bizObjId, sceneCardConfigId);
        }
    }

    /**
     * The first three filters always apply: the given business object, cusstatus "1" and field
     * extension enabled. Both ids must be numeric strings, or Long.parseLong throws
     * NumberFormatException. Each early return keeps the filters added before it.
     */
    public void buildAndAddQFilter(List<QFilter> qFilters, String bizObjId, String sceneCardConfigId) {
        qFilters.add(new QFilter("bizobj", "=", Long.parseLong(bizObjId)));
        qFilters.add(new QFilter("cusstatus", "=", "1"));
        qFilters.add(new QFilter("isfieldext", "=", Boolean.TRUE));
        // 指定业务对象只允许编码中包含hrpi_的实体
        if ("1864744323254333445".equals(bizObjId)) {
            // The "like" pattern with % on both sides matches the text anywhere in number.
            qFilters.add(new QFilter("number", "like", "%hrpi_%"));
        }
        // 获取用户勾选的可范围数据
        ExtCaseUniversalRangeBo extCaseUniversalRange = sceneCardConfigDomainService.getExtCaseUniversalRange(Long.parseLong(sceneCardConfigId));
        // 未配置扩展范围时不再追加过滤
        if (extCaseUniversalRange == null) {
            return;
        }
        // 按当前ISV标识限定开发商
        if (extCaseUniversalRange.getCurrentIsvFlag() == 0) {
            qFilters.add(new QFilter("isv", "=", "kingdee"));
        } else if (extCaseUniversalRange.getCurrentIsvFlag() == 1) {
            qFilters.add(new QFilter("isv", "=", ISVService.getISVInfo().getId()));
        }
        // 若业务对象是一级实体，则不需要过滤子实体
        Set<Long> bizObjIdSet = extCaseUniversalRange.getBizObjIdSet();
        // If the business object itself is in the chosen range, every entity under it qualifies,
        // so no entity filter is added.
        if (CollectionUtils.isNotEmpty(bizObjIdSet) && bizObjIdSet.contains(Long.parseLong(bizObjId))) {
            return;
        }
        if (CollectionUtils.isNotEmpty(extCaseUniversalRange.getLogicEntityIdSet())) {
            // One OR filter keeps both the chosen entities and their children; for example, set
            // {10} matches id 10 and any entity with pid 10.
            QFilter qFilter = new QFilter("pid", "in", extCaseUniversalRange.getLogicEntityIdSet());
            qFilter.or("id", "in", extCaseUniversalRange.getLogicEntityIdSet());
            qFilters.add(qFilter);
        }
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if ("btnok".equals(key)) {
            returnData();
        }
    }

    /**
     * If no entity is chosen, a tip is shown and the popup stays open. The result key is spelled
     * "logicntityid", and the parent must read that exact key.
     */
    private void returnData() {
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(2);
        IDataModel model = this.getModel();
        DynamicObject logicEntity = model.getDataEntity().getDynamicObject("logicentity");
        if (logicEntity == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择逻辑实体。", "SelectLogicEntityEditPlugin_1", "hdtc-hrbm-formplugin", new Object[0]));
            return;
        }
        result.put("logicntityid", logicEntity.getLong("id"));
        result.put("sceneCardconfigid", this.getModel().getDataEntity().getString("sceneCardconfigid"));
        // 返回数据关闭弹出页面
        this.getView().returnDataToParent(result);
        this.getView().close();
    }
}
