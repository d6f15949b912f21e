/*
 * Runs a dialog where the user picks person properties in the "entryentity" rows, each with a
 * field usage code. The dialog keeps "previewentryentity" in step with those rows, with one
 * preview row per picked property and its before and after columns filled according to the usage.
 * The property picker is narrowed in beforeF7Select using the parent form's logic entity. On OK,
 * rows whose usage is not "0" are checked against that logic entity through the prop domain
 * service, and the before and after property id lists are returned to the parent only when no
 * conflict is found. Closing with unsaved changes first asks for confirmation through
 * confirmCallBack.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.common.util.PropUtils;
import kd.hdtc.hrbm.business.domain.model.IPropDomainService;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityEntityService;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 导入人员属性编辑插件
 *
 */
public class ImportPersonPropEditPlugin extends AbstractHDTCFormPlugin implements BeforeF7SelectListener {
    /**
     * 逻辑实体服务
     */
    private final ILogicEntityEntityService logicEntityEntityService =
            ServiceFactory.getService(ILogicEntityEntityService.class);
    /**
     * 属性域模型服务
     */
    private final IPropDomainService propDomainService =
            ServiceFactory.getService(IPropDomainService.class);
    /**
     * 日志
     */
    private static final Log LOG = LogFactory.getLog(ImportPersonPropEditPlugin.class);

    /**
     * 初始化
     */
    @Override
    public void initialize() {
        // Registers the OK button so that click() receives it; this button triggers the reference
        // check and the return of data.
        addClickListeners("btnok");
    }

    /**
     * 注册过滤
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // The "name" basedata field in the entry is the property picker, and registering this
        // plugin on it routes its F7 opening to beforeF7Select.
        BasedataEdit propEdit = this.getControl("name");
        propEdit.addBeforeF7SelectListener(this);
    }

    /**
     * 属性变更
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyKey = args.getProperty().getName();
        // Only the first change in the change set is read for its row index, and only the
        // fieldusage branch uses it.
        int index = args.getChangeSet()[0].getRowIndex();
        DynamicObjectCollection entryCol = getModel().getEntryEntity("entryentity");
        if ("name".equals(propertyKey)) {
            // A change to any property rebuilds the whole preview: it is cleared, then one preview
            // row is created for each entry row that has a property, in entry order. Entry rows
            // with an empty property get no preview row.
            getModel().deleteEntryData("previewentryentity");
            for (DynamicObject entryRow : entryCol) {
                if (entryRow.get("name") == null) {
                    continue;
                }
                int row = getModel().createNewEntryRow("previewentryentity");
                handleEntityField(entryRow.getDynamicObject("name"), entryRow.getString("fieldusage"), row);
                // The preview row also stores the property in "prop"; the fieldusage branch and
                // the delete handling match preview rows by this value.
                this.getModel().setValue("prop", entryRow.get("name"), row);
            }
        } else if ("fieldusage".equals(propertyKey)) {
            // A usage change updates only the preview row that holds the same property, found by
            // comparing "prop.id" with the property id, and stops at the first match.
            DynamicObject row = getModel().getEntryRowEntity("entryentity", index);
            // With no property set, no preview row exists for this entry row, so there is nothing
            // to update.
            if (row.getDynamicObject("name") == null) {
                return;
            }
            DynamicObjectCollection previewEntryEntityCol = getModel().getEntryEntity("previewentryentity");
            for (int i = 0; i < previewEntryEntityCol.size(); i++) {
                if (previewEntryEntityCol.get(i).getLong("prop.id") == row.getDynamicObject("name").getLong("id")) {
                    handleEntityField(row.getDynamicObject("name"), row.getString("fieldusage"), i);
                    return;
                }
            }

        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        // Before entry rows are deleted, the preview rows holding the same properties are also
        // removed so that the preview keeps matching the entry. The ids are collected while the
        // selected rows still exist.
        if (StringUtils.equals(operateKey, "deleteentry")) {
            EntryGrid entryGrid = this.getView().getControl("entryentity");
            int[] selectRows = entryGrid.getSelectRows();
            List<Long> propIdList = new ArrayList<>(selectRows.length);
            List<Integer> deleteRowList = new ArrayList<>(selectRows.length);
            for (int i = 0; i < selectRows.length; i++) {
                DynamicObject entryRowEntity = getModel().getEntryRowEntity("entryentity", selectRows[i]);
                if (entryRowEntity != null) {
                    propIdList.add(entryRowEntity.getLong("name.id"));
                }
            }
            DynamicObjectCollection previewEntryEntity = getModel().getEntryEntity("previewentryentity");
            for (int i = 0; i < previewEntryEntity.size(); i++) {
                Long propId = previewEntryEntity.get(i).getLong("prop.id");
                if (propIdList.contains(propId)) {
                    deleteRowList.add(i);
                }
            }
            // Example: if the selected entry rows hold properties 11 and 33 and the preview rows
            // hold [11, 22, 33], preview rows 0 and 2 are deleted.
            this.getModel().deleteEntryRows("previewentryentity",
                    deleteRowList.stream().mapToInt(Integer::intValue).toArray());
        }
    }

    /**
     * 处理实体字段
     */
    private void handleEntityField(DynamicObject prop, String fieldUsage, int row) {
        // For usage "2" both columns are filled, for "1" only the after column, and for "0" only
        // the before column. The other column is cleared so that a changed usage leaves no old
        // value behind, and any other code leaves both columns as they were.
        switch (fieldUsage) {
            // 双向
            case "2":
                this.getModel().setValue("beforeprop", prop, row);
                this.getModel().setValue("afterprop", prop, row);
                break;
            case "1":
                this.getModel().setValue("afterprop", prop, row);
                this.getModel().setValue("beforeprop", null, row);
                break;
            case "0":
                this.getModel().setValue("beforeprop", prop, row);
                this.getModel().setValue("afterprop", null, row);
                break;
            default:
                break;
        }
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if ("btnok".equals(key)) {
            // checkReferenceProp returns true only after it has shown a conflict message, so data
            // is returned and the dialog closed only when it returns false.
            if (!this.checkReferenceProp()) {
                returnData();
            }
        }
    }

    /**
     * 校验是否包含属性复用
     */
    private Boolean checkReferenceProp() {
        DynamicObjectCollection entryEntityCol = getModel().getEntryEntity("entryentity");
        // Only rows that have a property and a usage other than "0" are checked, which are the
        // rows that fill the after column of the preview.
        List<Long> propIdList =
                entryEntityCol.stream().filter(it -> it.getLong("name.id") != 0 && !"0".equals(it.getString("fieldusage"))).map(it -> it.getLong("name.id")).collect(
                        Collectors.toList());
        if (CollectionUtils.isEmpty(propIdList)) {
            return Boolean.FALSE;
        }
        // The logic entity is looked up by the "number" of the parent form's data entity; if none
        // matches, the check passes.
        String logicEntityNumber = getView().getParentView().getModel().getDataEntity().getString("number");
        DynamicObject logicEntity = logicEntityEntityService.queryOne("id", new QFilter[]{ new QFilter("number", "=", logicEntityNumber)});
        if (logicEntity == null) {
            return Boolean.FALSE;
        }
        // The prop domain service returns which of these property ids are already targets within
        // that logic entity, and any id it returns blocks the OK.
        List<Long> targetPropIdList = propDomainService.getTargetPropIdList(logicEntity.getLong("id"), propIdList);
        if (CollectionUtils.isEmpty(targetPropIdList)) {
            return Boolean.FALSE;
        }
        StringBuilder rowStringBuilder = new StringBuilder();
        StringBuilder propNameStringBuilder = new StringBuilder();
        // Each entry row whose property id is in the result is reported with its 1-based row
        // number and its localized property name; for example, hits at indexes 0 and 3 give "1,4".
        for (int i = 0; i < entryEntityCol.size(); i++) {
            Long propId = entryEntityCol.get(i).getLong("name.id");
            if (targetPropIdList.contains(propId)) {
                rowStringBuilder.append(i + 1).append(",");
                propNameStringBuilder.append(entryEntityCol.get(i).getLocaleString("name.name")).append(",");

            }
        }
        // The trailing comma of each list is removed before formatting, so "1,4," becomes "1,4".
        if (rowStringBuilder.length() > 0 && propNameStringBuilder.length() > 0) {
            String msg = String.format(
                    ResManager.loadKDString(
                            "行数：%1$s对应的属性名称：%2$s，已被单据分录引用且回写人员信息，不允许重复被定义为需回写至人员信息，请删除该属性后重新操作",
                            "ImportPersonPropEditPlugin_3", "hdtc-hrbm-formplugin", new Object[0]),
                    rowStringBuilder.deleteCharAt(rowStringBuilder.length() - 1),
                    propNameStringBuilder.deleteCharAt(propNameStringBuilder.length() - 1));
            this.getView().showMessage(msg);
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * 过滤
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // If the event or its property is null, the source name is null and no filter is applied.
        String sourceName = Optional.ofNullable(beforeF7SelectEvent)
                .map(BeforeF7SelectEvent::getProperty)
                .map(IMetadata::getName)
                .orElse(null);
        if (HRStringUtils.equals(sourceName, "name")) {
            String logicEntityNumber = "";
            // 设置树
            beforeF7SelectEvent.getFormShowParameter().setFormId("hrbm_bizmodeltreef7");
            // The list filter requires cusstatus "1", deleted "0", prop type "10" and a name other
            // than "ID", plus the PropUtils filters; the field-type filter is added only when a
            // parent view exists.
            QFilter validFilter = initQFilter();
            validFilter.and(new QFilter("proptype", "=", "10"));
            validFilter.and(new QFilter("name", "!=", "ID"));
            validFilter.and(PropUtils.getNoAttAndPropFieldFilter());
            if (this.getView().getParentView() != null) {
                validFilter.and(PropUtils.getIncludeFieldTypeFilter(getView().getParentView().getModel()));
                // Without a parent view, logicEntityNumber stays empty, so the branch for entities
                // other than hom_onbrdinfo is taken below.
                logicEntityNumber = this.getView().getParentView().getModel().getDataEntity().getString("number");
            }
            DynamicObjectCollection propEntryCollection = this.getModel().getEntryEntity("entryentity");
            List<Long> entryPropIdList =
                    propEntryCollection.stream().map(it -> it.getLong("name.id")).collect(Collectors.toList());
            // Properties already chosen in this entry and those the opener passed as the
            // "propList" custom parameter are both excluded from the list.
            List<Long> propList = this.getView().getFormShowParameter().getCustomParam("propList");
            QFilter propFilter = new QFilter("id", "not in", entryPropIdList).and("id", "not in", propList);
            validFilter.and(propFilter);
            //云
            QFilter cloudFilter = new QFilter("number", "in", ImmutableList.of("HR"));
            beforeF7SelectEvent.getFormShowParameter()
                    .setCustomParam("cloud_filter", cloudFilter.toSerializedString());
            //应用
            QFilter appFilter = new QFilter("number", "in", ImmutableList.of("hspm"));
            beforeF7SelectEvent.getFormShowParameter()
                    .setCustomParam("app_filter", appFilter.toSerializedString());
            //业务对象
            QFilter bizObjFilter = new QFilter("number", "in", ImmutableList.of("hrpi_person"));
            beforeF7SelectEvent.getFormShowParameter()
                    .setCustomParam("biz_obj_filter", bizObjFilter.toSerializedString());

            LOG.info("logicEntityNumber is:{}", logicEntityNumber);
            // The tree's logic-entity filter accepts entities whose parent is hrpi_employee or
            // hrpi_depemp, or whose own number is in numberFilter. For hom_onbrdinfo, hrpi_person
            // is dropped from numberFilter and the single-line hrpi_person children (mulline
            // false) are not added; other entities get all three parts.
            QFilter employeePidFilter = new QFilter("pid.number", "in",
                    Lists.newArrayList("hrpi_employee", "hrpi_depemp"));
            QFilter numberFilter = new QFilter("number", "in",
                    Lists.newArrayList("hrpi_person", "hrpi_employee", "hrpi_depemp"));
            if ("hom_onbrdinfo".equals(logicEntityNumber)) {
                numberFilter = new QFilter("number", "in",
                        Lists.newArrayList("hrpi_employee", "hrpi_depemp"));
            }
            QFilter mullineFilter = new QFilter("pid.number", "=", "hrpi_person")
                    .and(new QFilter("mulline", "=", false));
            QFilter qFilter;
            if ("hom_onbrdinfo".equals(logicEntityNumber)) {
                qFilter = employeePidFilter.or(numberFilter);
            } else {
                qFilter = employeePidFilter.or(numberFilter).or(mullineFilter);
            }
            beforeF7SelectEvent.getFormShowParameter()
                    .setCustomParam("logic_entity_filter", qFilter.toSerializedString());
            // Unlike the tree parameters above, validFilter is applied to the list query itself.
            beforeF7SelectEvent.addCustomQFilter(validFilter);

            // 设置树基本参数
            ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            // 默认展开树
            listShowParameter.getCustomParams().put("isOpenAll", true);
            // 树节点缓存配置
            listShowParameter.getCustomParams().put("is_cache_select_node", true);
            // If the page cache holds "selectedNodeId", it is passed to the tree so that the tree
            // opens at that node.
            String selectNodeId = this.getPageCache().get("selectedNodeId");
            if (StringUtils.isNotEmpty(selectNodeId)) {
                listShowParameter.getCustomParams().put("selectedNodeId", selectNodeId);
            }
        }
    }

    /**
     * 初始化查询条件
     */
    private QFilter initQFilter() {
        // Base filter for enabled, not deleted records; beforeF7Select adds further conditions to
        // it.
        return new QFilter("cusstatus", "=", "1").and(new QFilter("deleted", "=", "0"));
    }

    /**
     * 返回数据
     */
    private void returnData() {
        // Each list holds one id per preview row whose column is set, in preview order. For
        // example, a row with usage "2" for property 11 and a row with usage "1" for property 22
        // give beforePropList [11] and afterPropList [11, 22].
        Map<String, List<Long>> resultMap = Maps.newHashMapWithExpectedSize(4);
        DynamicObjectCollection previewEntryEntity = getModel().getEntryEntity("previewentryentity");
        resultMap.put("beforePropList",
                previewEntryEntity.stream().filter(it -> it.get("beforeprop") != null).map(it -> it.getLong(
                        "beforeprop.id")).collect(Collectors.toList()));
        resultMap.put("afterPropList",
                previewEntryEntity.stream().filter(it -> it.get("afterprop") != null).map(it -> it.getLong(
                        "afterprop.id")).collect(Collectors.toList()));
        // The changed flag is cleared before closing so that beforeClosed does not stop the close
        // to ask for confirmation.
        this.getModel().setDataChanged(false);
        this.getView().returnDataToParent(resultMap);
        this.getView().close();
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // An unchanged model closes with no prompt.
        if (!getModel().getDataChanged()) {
            return;
        }
        String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？若不保存，将丢失这些更改。",
                "ImportPersonPropEditPlugin_2", "hdtc-hrbm-formplugin", new Object[0]);
        String changeDesc = getModel().getChangeDesc();
        // The close is cancelled here and a confirm box is shown instead; the actual close happens
        // in confirmCallBack under callback id "cancel".
        getView().showConfirm(msg, changeDesc, MessageBoxOptions.OKCancel, ConfirmTypes.Save,
                new ConfirmCallBackListener("cancel", this));
        e.setCancel(true);
    }

    /**
     * 确认回调
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (HRStringUtils.equals(callBackId, "cancel")) {
            // Only a Yes result clears the changed flag, so that beforeClosed lets the close
            // through, and then closes; any other result keeps the dialog open.
            if (messageBoxClosedEvent.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
                getModel().setDataChanged(false);
                getView().close();
            }

        }
    }
}
