/*
 * Edit-form plugin for a roster report configuration tied to one business model (bizmodel), with
 * two property entry grids: entryentity with cadreprop and entryentity_snap with snapprop. On bind
 * it fills bizmodel for new records, reloads cadrefiletype through SnapCadreRosterHelper and shows
 * or hides the two grid panels from the report types picked in cadrerepotype; beforeF7Select
 * limits that picker to types the file types allow. Adding rows opens a multi-select hrbm_prop
 * list whose filter drops already chosen properties, the PROP_BLACK blacklist from hrbm_baseconfig
 * and the preset fields; closedCallBack turns the picks into rows. Deleting rows needs a confirm
 * first, tracked by a page-cache flag per operate key, and save_effect chains into save when it
 * does not fail.
 */
package kd.hdtc.hrbm.formplugin.web.extcase.sihc;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.task.impl.sihc.SnapCadreRosterHelper;
import kd.hdtc.hrbm.business.domain.task.impl.sihc.bo.SnapReportEntityInfo;
import kd.hdtc.hrbm.business.domain.task.impl.sihc.bo.SnapReportFieldInfo;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Implements BeforeF7SelectListener so that registerListener can attach this instance to the
 * cadrerepotype picker and beforeF7Select can filter its list.
 */
public class ModCadreReportEditPlugin extends HDTCDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Reads rows of hrbm_baseconfig by their number; getPropBlackList looks up the row numbered
     * PROP_BLACK and takes its value field.
     */
    private static final HRBaseServiceHelper BASE_CONFIG_HELPER = HRBaseServiceHelper.create("hrbm_baseconfig");

    /**
     * 本期自选库REPORT_TYPE_CADRE
     */
    private static final Long REPORT_TYPE_CADRE = 2017475105080255488L;

    /**
     * 上会库REPORT_TYPE_SNAP
     */
    private static final Long REPORT_TYPE_SNAP = 2017475217982530560L;

    /**
     * 花名册属性黑名单
     *
     * @return 花名册属性黑名单
     */
    private List<String> getPropBlackList() {
        // 花名册配置字段黑名单
        DynamicObject dynamicObject = BASE_CONFIG_HELPER.queryOne("value", new QFilter("number", QCP.equals, "PROP_BLACK"));
        // A missing config row or a blank value gives an empty list, so the new-entry filters get
        // no blacklist entries.
        if (dynamicObject == null || HRStringUtils.isEmpty(dynamicObject.getString("value"))) {
            return Collections.emptyList();
        }
        String value = dynamicObject.getString("value");
        // Splits on commas with no trimming, so "a,b" gives ["a","b"] but "a, b" keeps " b", which
        // then never equals a property number like "model.b"; the result is a mutable list.
        return Lists.newArrayList(value.split(","));
    }

    /**
     * 注册监听
     *
     * @param e the event object
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Looked up here because the listener must be attached before the user can open the
        // picker; beforeF7Select then filters the list per request.
        MulBasedataEdit mulBasedataEdit = this.getControl("cadrerepotype");
        mulBasedataEdit.addBeforeF7SelectListener(this);
    }

    /**
     * 绑定数据前事件
     *
     * @param e the event object
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // Only a new record takes bizmodel from getBizModelId, which finds the model value empty
        // and falls back to the "bizmodel" custom show parameter, or 0 when that is also absent.
        if(showParameter.getStatus() == OperationStatus.ADDNEW){
            this.getModel().setValue("bizmodel",this.getBizModelId());
        }
        // The bizmodel number drives the lookup of published file types, so an edited record uses
        // the model it was saved with.
        DynamicObject bizmodel = (DynamicObject) this.getModel().getValue("bizmodel");
        Object[] array = SnapCadreRosterHelper.getPublishCadreFileType(bizmodel.getString("number"));
        // cadrefiletype is recomputed on every open from the helper, not taken from the stored
        // record, and later feeds beforeF7Select.
        this.getModel().setValue("cadrefiletype", array);
        // Clears the dirty flag raised by the two setValue calls above, so opening the form alone
        // does not count as an unsaved change.
        this.getModel().setDataChanged(false);
        // Runs after loading so that the panels match the report types already stored on the
        // record.
        this.setEntryVisible();
    }

    /**
     * 属性改变事件
     *
     * @param e the event object
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        // Only a change to cadrerepotype can alter which panels apply, so other fields skip the
        // visibility refresh.
        if (HRStringUtils.equals(name, "cadrerepotype")) {
            this.setEntryVisible();
        }
    }

    /**
     * 设置分录显隐藏
     */
    private void setEntryVisible() {
        DynamicObjectCollection cadrerepotypeCol = (DynamicObjectCollection) this.getModel().getValue("cadrerepotype");
        // With no report type chosen, both panels are hidden and the method returns before reading
        // ids.
        if (CollectionUtils.isEmpty(cadrerepotypeCol)) {
            this.getView().setVisible(false, "advconap", "advconap1");
            return;
        }
        // Each element of a multi-basedata value is a link row, and the chosen base-data id sits
        // in its fbasedataid_id field.
        List<Long> typeIdList = cadrerepotypeCol.stream().map(dy -> dy.getLong("fbasedataid_id")).collect(Collectors.toList());
        // Each panel is toggled on its own; for example, choosing only REPORT_TYPE_CADRE shows
        // advconap and hides advconap1, and choosing both shows both.
        this.getView().setVisible(typeIdList.contains(REPORT_TYPE_CADRE), "advconap");
        this.getView().setVisible(typeIdList.contains(REPORT_TYPE_SNAP), "advconap1");
    }

    /**
     * Resolves the business model id: first the model's bizmodel value, then the "bizmodel" custom
     * show parameter, else 0.
     */
    private long getBizModelId() {
        Object bizModelObj = this.getModel().getValue("bizmodel");
        if (bizModelObj != null) {
            // An already set bizmodel takes priority over the show parameter, so edited records
            // keep their own model.
            return ((DynamicObject) bizModelObj).getLong("id");
        }

        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // The custom parameter may arrive as a number or as text; String.valueOf followed by
        // parseLong accepts both, and non-numeric text throws NumberFormatException.
        Object bizModelIdObj = showParameter.getCustomParam("bizmodel");
        if (bizModelIdObj != null) {
            return Long.parseLong(String.valueOf(bizModelIdObj));
        }
        // A result of 0 still feeds the logicentity.id filter in afterDoOperation and the bizmodel
        // value set in beforeBindData.
        return 0L;
    }

    /**
     * 操作执行之前执行该事件
     *
     * @param args 操作参数
     */

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        // On the first request for cadre_deleteentry the operation is cancelled and a confirm
        // opens whose callback id is the operate key, which lets confirmCallBack rerun the same
        // operation.
        if (HRStringUtils.equals(operate.getOperateKey(), "cadre_deleteentry")
                && isFirstRequest(operate.getOperateKey())
        ) {
            this.getView().showConfirm(ResManager.loadKDString("删除后所选属性将不会显示在花名册中，确定要删除吗？",
                            "ModCadreReportEditPlugin_0", "hdtc-hrbm-formplugin", new Object[0]), MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener(operate.getOperateKey(), this));
            // Cancelling stops the rows being deleted before the user answers; the rerun after
            // confirmation passes because isFirstRequest then returns false.
            args.setCancel(true);
        }

        // Same two-step confirm for the snap grid's delete operation, using its own cache key.
        if (HRStringUtils.equals(operate.getOperateKey(), "snap_deleteentry")
                && isFirstRequest(operate.getOperateKey())
        ) {
            this.getView().showConfirm(ResManager.loadKDString("删除后所选属性将不会显示在花名册中，确定要删除吗？",
                            "ModCadreReportEditPlugin_0", "hdtc-hrbm-formplugin", new Object[0]), MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener(operate.getOperateKey(), this));
            args.setCancel(true);
        }
    }

    /**
     * Returns true unless the page cache holds "1" under "firstRequest_" plus the key, such as
     * "firstRequest_cadre_deleteentry", so an absent entry counts as a first request.
     */
    private boolean isFirstRequest(String operateKey) {
        IPageCache pageCache = this.getPageCache();
        String result = pageCache.get(String.format("firstRequest_%s", operateKey));
        return !HRStringUtils.equals(result, "1");
    }

    /**
     * Marks the key in the page cache so the next beforeDoOperation for it skips the confirm and
     * lets the operation run.
     */
    private void setSecondRequest(String operateKey) {
        IPageCache pageCache = this.getPageCache();
        pageCache.put(String.format("firstRequest_%s", operateKey), "1");

    }

    /**
     * Putting null resets the key, so the following delete of that grid asks for confirmation
     * again.
     */
    private void setFirstRequest(String operateKey) {
        IPageCache pageCache = this.getPageCache();
        pageCache.put(String.format("firstRequest_%s", operateKey), null);
    }

    /**
     * 确认框回调事件
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only the two delete callbacks with a Yes result go on; any other answer leaves the flag
        // unset, so nothing is deleted and the next attempt asks again.
        if ((HRStringUtils.equals(callBackId, "cadre_deleteentry") || HRStringUtils.equals(callBackId, "snap_deleteentry"))
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            // The flag must be set before invokeOperation, because invoking triggers
            // beforeDoOperation again, and without the flag it would reopen the confirm in a loop.
            this.setSecondRequest(callBackId);
            this.getView().invokeOperation(callBackId);
        }
    }


    /**
     * 操作执行之后执行
     *
     * @param afterDoOperationEventArgs 执行操作之后的事件参数
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Opens the property list in multi-select mode; the callback action id matches the operate
        // key so closedCallBack knows which grid gets the picks.
        if (HRStringUtils.equals(operateKey, "cadre_newentry")) {
            ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("hrbm_prop", true);
            CloseCallBack closeCallBack = new CloseCallBack(this, "cadre_newentry");
            listShowParameter.setCloseCallBack(closeCallBack);

            ListFilterParameter listFilterParameter = new ListFilterParameter();
            // false selects the cadreprop ids of entryentity, so properties already in that grid
            // are not offered twice.
            List<Long> alreadySelectPropIds = this.getAlreadySelectPropIds(false);
            List<QFilter> qFilters = new ArrayList<>(10);

            // The not_in filter on id is added only when the grid has rows.
            if (CollectionUtils.isNotEmpty(alreadySelectPropIds)) {
                qFilters.add(new QFilter("id", QCP.not_in, alreadySelectPropIds));
            }
            // Limits the list to properties of the current business model's logical entity, using
            // the id resolved by getBizModelId.
            qFilters.add(new QFilter("logicentity.id", QCP.equals, this.getBizModelId()));

            // Properties are compared by number in the form modelnumber.field, so the model number
            // is the prefix for every excluded entry.
            String bizModelNumber = this.getModel().getDataEntity().getString("bizmodel.number");

            // Blacklist names get the model prefix; for model number "hrpi_percre" and blacklist
            // value "number", the excluded entry is "hrpi_percre.number".
            List<String> notShowProps = new ArrayList<>(10);
            notShowProps.addAll(
                    this.getPropBlackList()
                            .stream()
                            .map(prop -> bizModelNumber + "." + prop)
                            .collect(Collectors.toList())
            );
            // Finds the preset entity whose number equals the model number and excludes its
            // fields; for "hrpi_percre" that adds "hrpi_percre.number" and
            // "hrpi_percre.credentialstype", and a model with no preset adds nothing here.
            CADRE_REPORT_PRESET.stream()
                    .filter(info -> HRStringUtils.equals(info.getNumber(), bizModelNumber) )
                    .findFirst()
                    .ifPresent(
                            info -> {
                                List<String> fieldNumberList = info.getSnapReportFieldInfoList().stream()
                                        .map(field -> info.getNumber() + "." + field.getNumber())
                                        .collect(Collectors.toList());
                                notShowProps.addAll(fieldNumberList);
                            }
                    );
            // The number filter combines the blacklist and the preset exclusions in one not_in
            // list.
            qFilters.add(new QFilter("number", QCP.not_in, notShowProps));

            // The list filter gets its own copy of the filters built for this request.
            listFilterParameter.setQFilters(Lists.newArrayList(qFilters));
            listShowParameter.setListFilterParameter(listFilterParameter);
            this.getView().showForm(listShowParameter);

        }
        // Mirrors the cadre flow for the snap grid, using entryentity_snap ids and
        // SNAP_CADRE_REPORT_PRESET.
        if (HRStringUtils.equals(operateKey, "snap_newentry")) {
            ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("hrbm_prop", true);
            CloseCallBack closeCallBack = new CloseCallBack(this, "snap_newentry");
            listShowParameter.setCloseCallBack(closeCallBack);
            ListFilterParameter listFilterParameter = new ListFilterParameter();
            // true selects the snapprop ids of entryentity_snap, so exclusion is per grid and one
            // property may appear in both grids.
            List<Long> alreadySelectPropIds = this.getAlreadySelectPropIds(true);

            List<QFilter> qFilters = new ArrayList<>(10);
            if (CollectionUtils.isNotEmpty(alreadySelectPropIds)) {
                qFilters.add(new QFilter("id", QCP.not_in, alreadySelectPropIds));
            }
            qFilters.add(new QFilter("logicentity.id", QCP.equals, this.getBizModelId()));

            String bizModelNumber = this.getModel().getDataEntity().getString("bizmodel.number");
            List<String> notShowProps = new ArrayList<>(10);
            notShowProps.addAll(
                    this.getPropBlackList()
                            .stream()
                            .map(prop -> bizModelNumber + "." + prop)
                            .collect(Collectors.toList())
            );
            // Both preset lists hold the same entity numbers and fields in a different order, and
            // findFirst matches by a number unique within each list, so the excluded set equals
            // the cadre flow's.
            SNAP_CADRE_REPORT_PRESET.stream()
                    .filter(info -> HRStringUtils.equals(info.getNumber(), bizModelNumber) )
                    .findFirst()
                    .ifPresent(
                            info -> {
                                List<String> fieldNumberList = info.getSnapReportFieldInfoList().stream()
                                        .map(field -> info.getNumber() + "." + field.getNumber())
                                        .collect(Collectors.toList());
                                notShowProps.addAll(fieldNumberList);
                            }
                    );
            qFilters.add(new QFilter("number", QCP.not_in, notShowProps));

            listFilterParameter.setQFilters(Lists.newArrayList(qFilters));
            listShowParameter.setListFilterParameter(listFilterParameter);
            this.getView().showForm(listShowParameter);
        }

        // save_effect is followed by a real save, unless its result reports failure; a null result
        // still goes on to save.
        if (HRStringUtils.equals(operateKey, "save_effect")) {
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            if (operationResult != null && !operationResult.isSuccess()) {
                return;
            }
            // The save is invoked with the option from createOperateOption, which carries the
            // ishasright variable.
            this.getView().invokeOperation("save", createOperateOption());
        }
        // Once a delete has run, its flag is cleared so the next delete on that grid asks for
        // confirmation again.
        if (HRStringUtils.equals(operateKey, "cadre_deleteentry") || HRStringUtils.equals(operateKey, "snap_deleteentry")) {
            this.setFirstRequest(operateKey);
        }
    }

    /**
     * Builds a fresh option whose variable ishasright holds the text "true"; used only for the
     * save chained after save_effect.
     */
    private OperateOption createOperateOption() {
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
        return operateOption;
    }

    /**
     * 获取已选择的逻辑实体属性，用来过滤已选择的属性
     *
     * @param isSnap 是否上会
     * @return 已选择的属性
     */
    private List<Long> getAlreadySelectPropIds(boolean isSnap) {
        // Collects property ids from the selected grid; afterDoOperation uses them to hide
        // properties already added.
        if (isSnap) {
            return this.getModel().getEntryEntity("entryentity_snap").stream()
                    .map(dy -> dy.getLong("snapprop.id"))
                    .collect(Collectors.toList());
        } else {
            return this.getModel().getEntryEntity("entryentity").stream()
                    .map(dy -> dy.getLong("cadreprop.id"))
                    .collect(Collectors.toList());
        }
    }

    /**
     * 列表关闭后回调给表单事件
     *
     * @param closedCallBackEvent 表单关闭后事件参数
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals(actionId, "cadre_newentry")) {
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            // A null or empty return, as when the list closes without a pick, leaves the grid
            // unchanged.
            if (!CollectionUtils.isNotEmpty(returnData)) {
                return;
            }
            // The cast gives access to batchCreateNewEntryRow, which adds all picked rows in one
            // call instead of one createNewEntryRow each.
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            TableValueSetter tableValueSetter = new TableValueSetter();
            for (ListSelectedRow row : returnData) {
                // Each picked list row adds one value for cadreprop, its primary key; three picks
                // give three new rows.
                tableValueSetter.addField("cadreprop", row.getPrimaryKeyValue());

            }
            model.batchCreateNewEntryRow("entryentity", tableValueSetter);
            // The grid is refreshed explicitly so the rows added in one batch appear in the view.
            this.getView().updateView("entryentity");
        }
        // Snap counterpart: picks fill snapprop and append rows to entryentity_snap.
        if (HRStringUtils.equals(actionId, "snap_newentry")) {
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            if (!CollectionUtils.isNotEmpty(returnData)) {
                return;
            }
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            TableValueSetter tableValueSetter = new TableValueSetter();
            for (ListSelectedRow row : returnData) {
                tableValueSetter.addField("snapprop", row.getPrimaryKeyValue());
            }
            model.batchCreateNewEntryRow("entryentity_snap", tableValueSetter);
            this.getView().updateView("entryentity_snap");
        }
    }

    /**
     * Only the cadrerepotype picker is filtered; other F7 fields open unchanged.
     */
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        IDataEntityProperty property = evt.getProperty();
        String name = property.getName();
        if (HRStringUtils.equals(name, "cadrerepotype")) {
            // Builds the allowed report types from cadrefiletype, which beforeBindData loaded, by
            // mapping two specific file type ids to the two report type constants.
            DynamicObjectCollection cadreFileTypeCol = (DynamicObjectCollection) this.getModel().getValue("cadrefiletype");
            List<Object> idList = new ArrayList<>(cadreFileTypeCol.size());
            for (DynamicObject dynamicObject : cadreFileTypeCol) {
                //本期自选
                if (dynamicObject.getLong("fbasedataid_id") == 1777568566262990848L) {
                    idList.add(REPORT_TYPE_CADRE);
                }
                //上会库
                if (dynamicObject.getLong("fbasedataid_id") == 1787004807962185728L) {
                    idList.add(REPORT_TYPE_SNAP);
                }
            }
            // Types already chosen are removed, so the picker offers only types not yet on the
            // record.
            DynamicObjectCollection cadrerepotype = (DynamicObjectCollection) this.getModel().getValue("cadrerepotype");
            for (DynamicObject selectedRepoType : cadrerepotype) {
                idList.removeIf(id -> Objects.equals(selectedRepoType.get("fbasedataid_id"), id));
            }
            ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
            ListFilterParameter listFilterParameter = new ListFilterParameter();
            // The list is limited to the allowed ids and again excludes chosen ones; if file types
            // allow both and REPORT_TYPE_CADRE is already chosen, only REPORT_TYPE_SNAP is
            // offered, and with no allowed types the in-filter has an empty list.
            listFilterParameter.setQFilters(Lists.newArrayList(
                    new QFilter("id", QCP.in, idList),
                    new QFilter("id", QCP.not_in, cadrerepotype.stream().map(dy -> dy.getLong("fbasedataid_id")).collect(Collectors.toList()))
            ));
            showParameter.setListFilterParameter(listFilterParameter);
        }
    }

    /**
     * Both preset lists are built once at class load by the static methods below and shared by
     * every instance of this plugin.
     */
    private static final List<SnapReportEntityInfo> CADRE_REPORT_PRESET = getCadreReportPreset();
    private static final List<SnapReportEntityInfo> SNAP_CADRE_REPORT_PRESET = getSnapCadreReportPreset();

    /**
     * Builds the preset entity list: each entity is added to the result before its fields are
     * filled, which works because the list holds the same object the later calls modify.
     */
    private static List<SnapReportEntityInfo> getCadreReportPreset() {
        List<SnapReportEntityInfo> snapReportEntityInfos = new ArrayList<>(10);
        SnapReportEntityInfo hrpi_pernontsprop = new SnapReportEntityInfo();
        snapReportEntityInfos.add(hrpi_pernontsprop);
        // Entity numbers here are matched against bizmodel.number in afterDoOperation, and each
        // field becomes "entity.field" in the exclusion list.
        hrpi_pernontsprop.setNumber("hrpi_pernontsprop");
        List<SnapReportFieldInfo> pernontspropFields = new ArrayList<>(10);
        hrpi_pernontsprop.setSnapReportFieldInfoList(pernontspropFields);
        pernontspropFields.add(new SnapReportFieldInfo("formername"));
        pernontspropFields.add(new SnapReportFieldInfo("gender"));
        pernontspropFields.add(new SnapReportFieldInfo("nationality"));
        pernontspropFields.add(new SnapReportFieldInfo("folk"));
        pernontspropFields.add(new SnapReportFieldInfo("beginservicedate"));


        SnapReportEntityInfo hrpi_percontact = new SnapReportEntityInfo();
        snapReportEntityInfos.add(hrpi_percontact);
        hrpi_percontact.setNumber("hrpi_percontact");
        List<SnapReportFieldInfo> percontactFields = new ArrayList<>(10);
        hrpi_percontact.setSnapReportFieldInfoList(percontactFields);
        percontactFields.add(new SnapReportFieldInfo("phone"));
        percontactFields.add(new SnapReportFieldInfo("otherphone"));
        percontactFields.add(new SnapReportFieldInfo("peremail"));
        percontactFields.add(new SnapReportFieldInfo("busemail"));
        percontactFields.add(new SnapReportFieldInfo("workphone"));
        percontactFields.add(new SnapReportFieldInfo("telephone"));

        // Entity and field numbers must match the hrbm_prop numbers exactly, without the prefix,
        // for the not_in filter to hide them.
        SnapReportEntityInfo soecs_cafilenontsprop = new SnapReportEntityInfo();
        snapReportEntityInfos.add(soecs_cafilenontsprop);
        soecs_cafilenontsprop.setNumber("soecs_cafilenontsprop");
        List<SnapReportFieldInfo> soecs_cafilenontspropFields = new ArrayList<>(10);
        soecs_cafilenontsprop.setSnapReportFieldInfoList(soecs_cafilenontspropFields);
        soecs_cafilenontspropFields.add(new SnapReportFieldInfo("birthday"));
        soecs_cafilenontspropFields.add(new SnapReportFieldInfo("age"));

        SnapReportEntityInfo hrpi_pertsprop = new SnapReportEntityInfo();
        snapReportEntityInfos.add(hrpi_pertsprop);
        hrpi_pertsprop.setNumber("hrpi_pertsprop");
        List<SnapReportFieldInfo> hrpi_pertspropFields = new ArrayList<>(10);
        hrpi_pertsprop.setSnapReportFieldInfoList(hrpi_pertspropFields);
        hrpi_pertspropFields.add(new SnapReportFieldInfo("procreatstatus"));
        hrpi_pertspropFields.add(new SnapReportFieldInfo("marriagestatus"));
        hrpi_pertspropFields.add(new SnapReportFieldInfo("healthstatus"));
        hrpi_pertspropFields.add(new SnapReportFieldInfo("childrennumber"));

        SnapReportEntityInfo hrpi_perregion = new SnapReportEntityInfo();
        snapReportEntityInfos.add(hrpi_perregion);
        hrpi_perregion.setNumber("hrpi_perregion");
        List<SnapReportFieldInfo> hrpi_perregionFields = new ArrayList<>(10);
        hrpi_perregion.setSnapReportFieldInfoList(hrpi_perregionFields);
        hrpi_perregionFields.add(new SnapReportFieldInfo("politicalstatus"));
        hrpi_perregionFields.add(new SnapReportFieldInfo("party"));
        hrpi_perregionFields.add(new SnapReportFieldInfo("joinpartydate"));
        hrpi_perregionFields.add(new SnapReportFieldInfo("religion"));
        hrpi_perregionFields.add(new SnapReportFieldInfo("nativeplace"));
        hrpi_perregionFields.add(new SnapReportFieldInfo("birthplace"));
        
        SnapReportEntityInfo hrpi_percre = new SnapReportEntityInfo();
        snapReportEntityInfos.add(hrpi_percre);
        hrpi_percre.setNumber("hrpi_percre");
        List<SnapReportFieldInfo> hrpi_percreFields = new ArrayList<>(10);
        hrpi_percre.setSnapReportFieldInfoList(hrpi_percreFields);
        // The field named "number" yields "hrpi_percre.number", the same shape as any other field.
        hrpi_percreFields.add(new SnapReportFieldInfo("number"));
        hrpi_percreFields.add(new SnapReportFieldInfo("credentialstype"));
        
        // Seven fields; these are hidden only when the business model number is
        // hrpi_appointremoverel.
        SnapReportEntityInfo hrpi_appointremoverel = new SnapReportEntityInfo();
        snapReportEntityInfos.add(hrpi_appointremoverel);
        hrpi_appointremoverel.setNumber("hrpi_appointremoverel");
        List<SnapReportFieldInfo> hrpi_appointremoverelFields = new ArrayList<>(10);
        hrpi_appointremoverel.setSnapReportFieldInfoList(hrpi_appointremoverelFields);
        hrpi_appointremoverelFields.add(new SnapReportFieldInfo("company"));
        hrpi_appointremoverelFields.add(new SnapReportFieldInfo("adminorgvid"));
        hrpi_appointremoverelFields.add(new SnapReportFieldInfo("apositiontype"));
        hrpi_appointremoverelFields.add(new SnapReportFieldInfo("positionvid"));
        hrpi_appointremoverelFields.add(new SnapReportFieldInfo("stdpositionvid"));
        hrpi_appointremoverelFields.add(new SnapReportFieldInfo("jobvid"));
        hrpi_appointremoverelFields.add(new SnapReportFieldInfo("cadrecat"));
        
        // Twelve education fields; each field number is used as given, so a field number that
        // differs from the stored property name leaves that property visible in the list.
        SnapReportEntityInfo hrpi_pereduexp = new SnapReportEntityInfo();
        snapReportEntityInfos.add(hrpi_pereduexp);
        hrpi_pereduexp.setNumber("hrpi_pereduexp");
        List<SnapReportFieldInfo> hrpi_pereduexpFields = new ArrayList<>(10);
        hrpi_pereduexp.setSnapReportFieldInfoList(hrpi_pereduexpFields);
        hrpi_pereduexpFields.add(new SnapReportFieldInfo("admissiondate"));
        hrpi_pereduexpFields.add(new SnapReportFieldInfo("gradutiondate"));
        hrpi_pereduexpFields.add(new SnapReportFieldInfo("graduateschool"));
        hrpi_pereduexpFields.add(new SnapReportFieldInfo("schoolrecord"));
        hrpi_pereduexpFields.add(new SnapReportFieldInfo("isoverseas"));
        hrpi_pereduexpFields.add(new SnapReportFieldInfo("edunature"));
        hrpi_pereduexpFields.add(new SnapReportFieldInfo("degree"));
        hrpi_pereduexpFields.add(new SnapReportFieldInfo("authedegree"));
        hrpi_pereduexpFields.add(new SnapReportFieldInfo("major"));
        hrpi_pereduexpFields.add(new SnapReportFieldInfo("secondmajor"));
        hrpi_pereduexpFields.add(new SnapReportFieldInfo("schoolsystem"));
        hrpi_pereduexpFields.add(new SnapReportFieldInfo("education"));
      
        // Last entity of the cadre preset; both lists end with it and hold nine entities each.
        SnapReportEntityInfo hrpi_empentrel = new SnapReportEntityInfo();
        snapReportEntityInfos.add(hrpi_empentrel);
        hrpi_empentrel.setNumber("hrpi_empentrel");
        List<SnapReportFieldInfo> hrpi_empentrelFields = new ArrayList<>(10);
        hrpi_empentrel.setSnapReportFieldInfoList(hrpi_empentrelFields);
        hrpi_empentrelFields.add(new SnapReportFieldInfo("enterprise"));
        hrpi_empentrelFields.add(new SnapReportFieldInfo("startdate"));
        hrpi_empentrelFields.add(new SnapReportFieldInfo("enddate"));
        hrpi_empentrelFields.add(new SnapReportFieldInfo("lastworkdate"));
        hrpi_empentrelFields.add(new SnapReportFieldInfo("laborreltype"));
        hrpi_empentrelFields.add(new SnapReportFieldInfo("laborrelstatus"));
        hrpi_empentrelFields.add(new SnapReportFieldInfo("servicelength"));
        
        return snapReportEntityInfos;
    }

    /**
     * Builds the snap preset with the same nine entities and fields as the cadre preset, only with
     * hrpi_percontact placed after hrpi_perregion.
     */
    private static List<SnapReportEntityInfo> getSnapCadreReportPreset() {
        List<SnapReportEntityInfo> snapReportEntityInfos = new ArrayList<>(10);
        SnapReportEntityInfo hrpi_pernontsprop = new SnapReportEntityInfo();
        snapReportEntityInfos.add(hrpi_pernontsprop);
        hrpi_pernontsprop.setNumber("hrpi_pernontsprop");
        List<SnapReportFieldInfo> pernontspropFields = new ArrayList<>(10);
        hrpi_pernontsprop.setSnapReportFieldInfoList(pernontspropFields);
        pernontspropFields.add(new SnapReportFieldInfo("formername"));
        pernontspropFields.add(new SnapReportFieldInfo("gender"));
        pernontspropFields.add(new SnapReportFieldInfo("nationality"));
        pernontspropFields.add(new SnapReportFieldInfo("folk"));
        pernontspropFields.add(new SnapReportFieldInfo("beginservicedate"));
        // Entities and fields are added in the same way as in getCadreReportPreset, with the list
        // holding each entity before its fields are filled.
        SnapReportEntityInfo soecs_cafilenontsprop = new SnapReportEntityInfo();
        snapReportEntityInfos.add(soecs_cafilenontsprop);
        soecs_cafilenontsprop.setNumber("soecs_cafilenontsprop");
        List<SnapReportFieldInfo> soecs_cafilenontspropFields = new ArrayList<>(10);
        soecs_cafilenontsprop.setSnapReportFieldInfoList(soecs_cafilenontspropFields);
        soecs_cafilenontspropFields.add(new SnapReportFieldInfo("birthday"));
        soecs_cafilenontspropFields.add(new SnapReportFieldInfo("age"));
        SnapReportEntityInfo hrpi_pertsprop = new SnapReportEntityInfo();
        snapReportEntityInfos.add(hrpi_pertsprop);
        hrpi_pertsprop.setNumber("hrpi_pertsprop");
        List<SnapReportFieldInfo> hrpi_pertspropFields = new ArrayList<>(10);
        hrpi_pertsprop.setSnapReportFieldInfoList(hrpi_pertspropFields);
        hrpi_pertspropFields.add(new SnapReportFieldInfo("procreatstatus"));
        hrpi_pertspropFields.add(new SnapReportFieldInfo("marriagestatus"));
        hrpi_pertspropFields.add(new SnapReportFieldInfo("healthstatus"));
        hrpi_pertspropFields.add(new SnapReportFieldInfo("childrennumber"));
        SnapReportEntityInfo hrpi_perregion = new SnapReportEntityInfo();
        snapReportEntityInfos.add(hrpi_perregion);
        hrpi_perregion.setNumber("hrpi_perregion");
        List<SnapReportFieldInfo> hrpi_perregionFields = new ArrayList<>(10);
        hrpi_perregion.setSnapReportFieldInfoList(hrpi_perregionFields);
        hrpi_perregionFields.add(new SnapReportFieldInfo("politicalstatus"));
        hrpi_perregionFields.add(new SnapReportFieldInfo("party"));
        hrpi_perregionFields.add(new SnapReportFieldInfo("joinpartydate"));
        hrpi_perregionFields.add(new SnapReportFieldInfo("religion"));
        hrpi_perregionFields.add(new SnapReportFieldInfo("nativeplace"));
        hrpi_perregionFields.add(new SnapReportFieldInfo("birthplace"));
        // This entity sits fifth here but second in the cadre preset; lookups by number give the
        // same result either way.
        SnapReportEntityInfo hrpi_percontact = new SnapReportEntityInfo();
        snapReportEntityInfos.add(hrpi_percontact);
        hrpi_percontact.setNumber("hrpi_percontact");
        List<SnapReportFieldInfo> percontactFields = new ArrayList<>(10);
        hrpi_percontact.setSnapReportFieldInfoList(percontactFields);
        percontactFields.add(new SnapReportFieldInfo("phone"));
        percontactFields.add(new SnapReportFieldInfo("otherphone"));
        percontactFields.add(new SnapReportFieldInfo("peremail"));
        percontactFields.add(new SnapReportFieldInfo("busemail"));
        percontactFields.add(new SnapReportFieldInfo("workphone"));
        percontactFields.add(new SnapReportFieldInfo("telephone"));
        SnapReportEntityInfo hrpi_percre = new SnapReportEntityInfo();
        snapReportEntityInfos.add(hrpi_percre);
        hrpi_percre.setNumber("hrpi_percre");
        List<SnapReportFieldInfo> hrpi_percreFields = new ArrayList<>(10);
        hrpi_percre.setSnapReportFieldInfoList(hrpi_percreFields);
        hrpi_percreFields.add(new SnapReportFieldInfo("number"));
        hrpi_percreFields.add(new SnapReportFieldInfo("credentialstype"));
        SnapReportEntityInfo hrpi_appointremoverel = new SnapReportEntityInfo();
        snapReportEntityInfos.add(hrpi_appointremoverel);
        hrpi_appointremoverel.setNumber("hrpi_appointremoverel");
        List<SnapReportFieldInfo> hrpi_appointremoverelFields = new ArrayList<>(10);
        hrpi_appointremoverel.setSnapReportFieldInfoList(hrpi_appointremoverelFields);
        hrpi_appointremoverelFields.add(new SnapReportFieldInfo("company"));
        hrpi_appointremoverelFields.add(new SnapReportFieldInfo("adminorgvid"));
        hrpi_appointremoverelFields.add(new SnapReportFieldInfo("apositiontype"));
        hrpi_appointremoverelFields.add(new SnapReportFieldInfo("positionvid"));
        hrpi_appointremoverelFields.add(new SnapReportFieldInfo("stdpositionvid"));
        hrpi_appointremoverelFields.add(new SnapReportFieldInfo("jobvid"));
        hrpi_appointremoverelFields.add(new SnapReportFieldInfo("cadrecat"));
        SnapReportEntityInfo hrpi_pereduexp = new SnapReportEntityInfo();
        snapReportEntityInfos.add(hrpi_pereduexp);
        hrpi_pereduexp.setNumber("hrpi_pereduexp");
        List<SnapReportFieldInfo> hrpi_pereduexpFields = new ArrayList<>(10);
        hrpi_pereduexp.setSnapReportFieldInfoList(hrpi_pereduexpFields);
        hrpi_pereduexpFields.add(new SnapReportFieldInfo("admissiondate"));
        hrpi_pereduexpFields.add(new SnapReportFieldInfo("gradutiondate"));
        hrpi_pereduexpFields.add(new SnapReportFieldInfo("graduateschool"));
        hrpi_pereduexpFields.add(new SnapReportFieldInfo("schoolrecord"));
        hrpi_pereduexpFields.add(new SnapReportFieldInfo("isoverseas"));
        hrpi_pereduexpFields.add(new SnapReportFieldInfo("edunature"));
        hrpi_pereduexpFields.add(new SnapReportFieldInfo("degree"));
        hrpi_pereduexpFields.add(new SnapReportFieldInfo("authedegree"));
        hrpi_pereduexpFields.add(new SnapReportFieldInfo("major"));
        hrpi_pereduexpFields.add(new SnapReportFieldInfo("secondmajor"));
        hrpi_pereduexpFields.add(new SnapReportFieldInfo("schoolsystem"));
        hrpi_pereduexpFields.add(new SnapReportFieldInfo("education"));
        // Employment relation fields close the snap preset, matching the last entity of the cadre
        // preset.
        SnapReportEntityInfo hrpi_empentrel = new SnapReportEntityInfo();
        snapReportEntityInfos.add(hrpi_empentrel);
        hrpi_empentrel.setNumber("hrpi_empentrel");
        List<SnapReportFieldInfo> hrpi_empentrelFields = new ArrayList<>(10);
        hrpi_empentrel.setSnapReportFieldInfoList(hrpi_empentrelFields);
        hrpi_empentrelFields.add(new SnapReportFieldInfo("enterprise"));
        hrpi_empentrelFields.add(new SnapReportFieldInfo("startdate"));
        hrpi_empentrelFields.add(new SnapReportFieldInfo("enddate"));
        hrpi_empentrelFields.add(new SnapReportFieldInfo("lastworkdate"));
        hrpi_empentrelFields.add(new SnapReportFieldInfo("laborreltype"));
        hrpi_empentrelFields.add(new SnapReportFieldInfo("laborrelstatus"));
        hrpi_empentrelFields.add(new SnapReportFieldInfo("servicelength"));
        return snapReportEntityInfos;
    }

}
