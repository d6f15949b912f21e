/*
 * Backs the edit form of a shared task pool record, which binds a source business object
 * (sourcebill) to two field lists: "process" rows built on task_task and "finish" rows built on
 * task_taskhistory. On a new record, both entries are seeded from configured support fields. On an
 * existing record opened for view or edit, they are rebuilt from the saved list form metadata.
 * Add-field operations cache candidate fields as JSON in the page cache, open a modal field
 * picker, and append the picked rows in closedCallBack. The page cache also carries the previous
 * source bill id and a one-shot flag that lets a confirmed save skip its check.
 */
package kd.hdtc.hrbm.formplugin.web.sharedtaskpool;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.filter.CommonFilterColumnAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.list.ListColumnAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.baseconfig.IBaseConfigDomainService;
import kd.hdtc.hrbm.business.domain.extcase.SharedTaskPoolDomainService;
import kd.hdtc.hrbm.business.domain.extcase.bo.QueryEntityBo;
import kd.hdtc.hrbm.business.domain.extcase.bo.QueryFieldBo;
import kd.hdtc.hrbm.business.domain.extcase.parser.QueryEntityParser;
import kd.hdtc.hrbm.common.constant.HRBMAppConstants;
import kd.hdtc.hrbm.common.constant.SharedTaskPoolConstants;
import kd.hdtc.hrbm.common.msgEnum.SharedTaskPoolEnum;
import kd.hdtc.hrdbs.business.application.external.IBizAppDomainService;
import kd.hdtc.hrdbs.business.entity.IBaseCommonDomainService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Description: 共享任务池编辑界面插件.
 */
public class SharedTaskPoolEditPlugin extends HDTCDataBaseEdit implements BeforeF7SelectListener {

    private static final Log LOG = LogFactory.getLog(SharedTaskPoolEditPlugin.class);
    /**
     * Operation key prefix matched with startsWith in both beforeDoOperation and afterDoOperation,
     * so it covers addfieldprocess and addfieldfinish.
     */
    private static final String ADD_FIELD = "addfield";
    /**
     * Page cache key for a JSON map from full field number to QueryFieldBo; afterDoOperation
     * writes it before the picker opens, and handleResult reads it back after the picker closes.
     */
    public static final String CACHE_QUERY_FIELD_MODEL_MAP = "queryFieldModelMap";
    /**
     * Config key whose value is a JSON string; getSupportField turns it into a map from field
     * number to an operation string, which is tested for "filter", "hide" and "delete".
     */
    private static final String TASK_POOL_PROCESS_SUPPORT_FULLFIELD = "TASK_POOL_PROCESS_SUPPORT_FULLFIELD";
    private static final String TASK_POOL_FINISH_SUPPORT_FULLFIELD = "TASK_POOL_FINISH_SUPPORT_FULLFIELD";

    /**
     * Both config keys are passed together so getSupportField fetches the process and finish
     * settings in a single call.
     */
    private static final List<String> PARAM_FIELD_FULL_LIST = Lists
            .newArrayList(TASK_POOL_PROCESS_SUPPORT_FULLFIELD, TASK_POOL_FINISH_SUPPORT_FULLFIELD);
    /**
     * Holds the replaced source bill id so that cancelling the change confirmation can restore it.
     */
    private static final String SOURCE_BILL_OLD_VALUE = "sourceBillOldValue";
    /**
     * One-shot flag: set when the user accepts the save warning, and removed on the next save, so
     * exactly one save skips checkAddSourceBillField.
     */
    private static final String IS_SKIP_CHECK = "isSkipCheck";
    private static final String MODELTYPE = "modeltype";
    /**
     * Assigned only in handleFieldDefaultValue; the other methods use locals of the same name
     * instead.
     */
    private DynamicObject sourceBill;
    SharedTaskPoolDomainService sharedTaskPoolDomainService =
            ServiceFactory.getService(SharedTaskPoolDomainService.class);
    IBaseConfigDomainService baseConfigDomainService = ServiceFactory.getService(IBaseConfigDomainService.class);
    IBaseCommonDomainService iBaseCommonDomainService = kd.hdtc.hrdbs.business.common.ServiceFactory
            .getService(IBaseCommonDomainService.class);
    IBizAppDomainService bizAppDomainService = kd.hdtc.hrdbs.business.common.ServiceFactory
            .getService(IBizAppDomainService.class);

    /**
     * Registers this plugin as the sourcebill F7 listener, so beforeF7Select can narrow the source
     * bill list.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // 数据源选择时按模型类型过滤
        BasedataEdit sourceBill = this.getView().getControl("sourcebill");
        sourceBill.addBeforeF7SelectListener(this);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        FormShowParameter formShowParameter = e.getFormShowParameter();
        // Any status other than ADDNEW is forced to VIEW, so an existing record always opens
        // read-only until the modify operation switches it to EDIT.
        if (formShowParameter.getStatus().getValue() != OperationStatus.ADDNEW.getValue()) {
            formShowParameter.setStatus(OperationStatus.VIEW);
        }
        // The cast assumes the form is opened with a BillShowParameter; a non-empty pk id means an
        // existing record, whose name goes into the caption.
        Object pkId = ((BillShowParameter) formShowParameter).getPkId();
        // 如果有ID，则为编辑，否则为新增
        if (!ObjectUtils.isEmpty(pkId)) {
            DynamicObject sharedTask = sharedTaskPoolDomainService.queryTaskPoolById(pkId);
            String name = sharedTask.getLocaleString("name").getLocaleValue();
            e.getFormShowParameter().setCaption(SharedTaskPoolEnum.TITLE_PREFIX.get() + name);
        } else {
            e.getFormShowParameter().setCaption(SharedTaskPoolEnum.NEW_SHARED_TASK_POOL.get());
        }
    }

    /**
     * Hides the modify button for system preset records, then, in VIEW or EDIT status, rebuilds
     * both entries from the saved list form metadata.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        boolean isSysPreset = dataEntity.getBoolean("issyspreset");
        if (isSysPreset) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_modify"});
        }
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // 判断是否为启动查看、编辑状态
        if (HRStringUtils.equals(status.name(), OperationStatus.VIEW.name())
                || HRStringUtils.equals(status.name(), OperationStatus.EDIT.name())) {
            DynamicObject taskPool = this.getModel().getDataEntity();
            String processQueryListNumber = taskPool.getString("processquerylist");
            String finishQueryListNumber = taskPool.getString("finishquerylist");
            // Both query list numbers must be present; if either is empty, neither entry is
            // loaded.
            if (HRStringUtils.isEmpty(processQueryListNumber) || HRStringUtils.isEmpty(finishQueryListNumber)) {
                return;
            }
            this.modifyLoadEntryEntity(processQueryListNumber, "processentryentity", "process");
            this.modifyLoadEntryEntity(finishQueryListNumber, "finishentryentity", "finish");
        }
    }

    /**
     * New records get the current ISV and an optional source bill passed in as a custom parameter,
     * and both entries are seeded from the configured support fields.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // 创建数据默认isv信息
        this.getModel().setValue("isv", ISVServiceHelper.getISVInfo().getId());

        // 传递数据源根实体业务对象id
        Object sourceBillObj = this.getView().getFormShowParameter().getCustomParam("sourcebill");
        if (!ObjectUtils.isEmpty(sourceBillObj)) {
            String sourceBillId = sourceBillObj.toString();
            // Loads the bos_entityobject record with the passed id, and sets it as the source
            // bill.
            DynamicObject sourceBill = iBaseCommonDomainService.queryOneById("bos_entityobject", "", sourceBillId);
            this.getModel().setValue("sourcebill", sourceBill);
        }
        // 初始化待处理、已完成分录
        initEntryEntity("process", "task_task", "processentryentity");
        initEntryEntity("finish", "task_taskhistory", "finishentryentity");
    }

    /**
     * Only the sourcebill F7 is narrowed, by adding a modeltype filter for the types in
     * BASEDATA_TYPE_LIST; other fields keep their default list.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String fieldName = evt.getProperty().getName();
        if (HRStringUtils.equals(fieldName, "sourcebill")) {
            ListShowParameter listShowParameter = (ListShowParameter) evt.getFormShowParameter();
            List<QFilter> qFilters = listShowParameter.getListFilterParameter().getQFilters();
            qFilters.add(new QFilter(MODELTYPE, "in", HRBMAppConstants.BASEDATA_TYPE_LIST));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // A null event or property yields an empty name, so nothing below runs.
        String changeFieldName = Optional.ofNullable(e).map(PropertyChangedArgs::getProperty)
                .map(IMetadata::getName)
                .orElse("");
        if (HRStringUtils.equals(changeFieldName, "sourcebill")) {
            ChangeData[] changeSet = e.getChangeSet();
            if (ObjectUtils.isEmpty(changeSet)) {
                return;
            }
            // Only the first change is examined. If there was no previous value, the defaults are
            // filled in at once; if a source bill is being replaced, confirmation is asked first,
            // because the existing rows may belong to the old source.
            ChangeData changeData = changeSet[0];
            Object oldValue = changeData.getOldValue();
            if (ObjectUtils.isEmpty(oldValue)) {
                handleFieldDefaultValue();
            } else {
                // The old id is cached before the dialog opens, because confirmCallBack needs it
                // when the user cancels.
                this.getView().getPageCache()
                        .put(SOURCE_BILL_OLD_VALUE, ((DynamicObject) oldValue).getString("id"));
                this.getView()
                        .showConfirm(SharedTaskPoolEnum.SOURCE_BILL_PROPERTY_CHANGE_TIP.get(),
                                MessageBoxOptions.OKCancel,
                                new ConfirmCallBackListener("deleteentry", this));
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        // Add-field operations are cancelled without a source bill, because afterDoOperation
        // parses the candidate fields relative to it.
        if (StringUtils.startsWith(operateKey, ADD_FIELD)) {
            if (ObjectUtils.isEmpty(this.getModel().getValue("sourcebill"))) {
                this.getView().showErrorNotification(SharedTaskPoolEnum.PLEASE_INPUT_SOURCE_BILL.get());
                args.setCancel(true);
            }
        } else if (StringUtils.equals(operateKey, "save")) {
            String tip = "";
            IPageCache pageCache = this.getView().getPageCache();
            // The check runs unless the one-shot flag from a confirmed warning is present.
            if (!HRStringUtils.equals(pageCache.get(IS_SKIP_CHECK), "true")) {
                tip = checkAddSourceBillField();
            }
            // The flag is removed on every save, so the next save is checked again.
            pageCache.remove(IS_SKIP_CHECK);
            if (HRStringUtils.isNotEmpty(tip)) {
                this.getView().showConfirm(tip, MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener("hrbm_sharedtaskpool", this));
                // This save is cancelled; if the user confirms, confirmCallBack sets the flag and
                // invokes save again.
                args.setCancel(true);
                return;
            }
        } else if (StringUtils.equals(operateKey, "deleteentryprocess")) {
            // Rows are deleted here, before the operation runs; the operation itself is not
            // cancelled.
            deleteRow("processentryentity");
        } else if (StringUtils.equals(operateKey, "deleteentryfinish")) {
            deleteRow("finishentryentity");
        } else if (StringUtils.equals(operateKey, "modify")) {
            // Modify sets the view to EDIT before the operation runs.
            this.getView().setStatus(OperationStatus.EDIT);
        } else if (StringUtils.equals(operateKey, "preview")) {
            // Opens the preview with the query list numbers currently on the data entity.
            openPreviewPage();
        }
    }

    /**
     * Handles two dialogs: the save warning (hrbm_sharedtaskpool) and the source bill change
     * confirmation (deleteentry).
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        if (HRStringUtils.equals("hrbm_sharedtaskpool", event.getCallBackId())) {
            if (MessageBoxResult.Yes.equals(event.getResult())) {
                // The flag must be in the cache before save is invoked, so that beforeDoOperation
                // skips the check for this one save.
                this.getView().getPageCache().put(IS_SKIP_CHECK, "true");
                this.getView().invokeOperation("save");
            }
        }
        if (HRStringUtils.equals("deleteentry", event.getCallBackId())) {
            if (event.getResult() == MessageBoxResult.Yes) {
                // On confirmation, names are recomputed from the new source, and each entry keeps
                // only its configured support field rows.
                handleFieldDefaultValue();
                emptyCustomEntryEntityRow("processentryentity");
                emptyCustomEntryEntityRow("finishentryentity");
            } else {
                // 变更数据源为原来数据源
                String sourceBillOldId = getPageCache().get(SOURCE_BILL_OLD_VALUE);
                // The old id is written between beginInit and endInit, the model's initialization
                // mode, and the field is then refreshed with updateView.
                getModel().beginInit();
                getModel().setValue("sourcebill", sourceBillOldId);
                getModel().endInit();
                this.getView().updateView("sourcebill");
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        // Maps the operation to the picker callback id and the main task entity. A key that starts
        // with addfield but matches neither case leaves both strings empty.
        if (StringUtils.startsWith(operateKey, ADD_FIELD)) {
            String actionId = "";
            String mainEntityNumber = "";
            if (StringUtils.equals(operateKey, "addfieldprocess")) {
                actionId = "addfieldprocess";
                mainEntityNumber = "task_task";
            } else if (StringUtils.equals(operateKey, "addfieldfinish")) {
                actionId = "addfieldfinish";
                mainEntityNumber = "task_taskhistory";
            }
            Object sourceBillObj = this.getModel().getValue("sourcebill");
            if (!ObjectUtils.isEmpty(sourceBillObj)) {
                DynamicObject sourceBill = (DynamicObject) sourceBillObj;
                // Parses the main task entity joined with the source bill's entity, yielding the
                // tree data and a flat field list.
                QueryEntityParser queryEntityParser = new QueryEntityParser(mainEntityNumber, sourceBill.getString("id"));
                List<QueryFieldBo> queryFieldBoList = queryEntityParser.getQueryFieldBoList();
                Map<String, QueryFieldBo> queryFieldBoMap = queryFieldBoList.stream()
                        .collect(Collectors.toMap(QueryFieldBo::getFullFieldNumber, field -> field));
                // 排除数据源本身
                queryFieldBoMap.remove(sourceBill.getString("id"));
                this.getView().getPageCache()
                        .put(CACHE_QUERY_FIELD_MODEL_MAP, JSONObject.toJSONString(queryFieldBoMap));
                // Nothing is preselected in the picker, because an empty set is passed as nodeids.
                showQuerySelectFieldForm(queryEntityParser.getQueryEntityBoList(),
                        queryEntityParser.getEntityNumberAndFieldTreeNodeListMap(), actionId, new HashSet<>());
            }
        } else if (StringUtils.equals(operateKey, "save") && args.getOperationResult().isSuccess()) {
            // 保存成功再改视图
            this.getView().setStatus(OperationStatus.VIEW);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        // Rows are appended only when the picker returns data; its toString is treated as
        // comma-separated field numbers.
        if (HRStringUtils.equals(evt.getActionId(), "addfieldprocess") && evt.getReturnData() != null) {
            handleResult(evt.getReturnData().toString(), "addfieldprocess");
        } else if (HRStringUtils.equals(evt.getActionId(), "addfieldfinish") && evt.getReturnData() != null) {
            handleResult(evt.getReturnData().toString(), "addfieldfinish");
        }
    }

    /**
     * 描述 :保存前检查当前列表是否有添加数据源根实体的字段
     *
     * @return {@link java.lang.String}
     */
    private String checkAddSourceBillField() {
        List<String> tipPrefixList = Lists.newArrayListWithExpectedSize(2);
        // 待处理是否存在添加数据源实体的字段
        if (this.getAddSourceBillFieldCount("processentryentity", "process", "task_task") <= 0) {
            tipPrefixList.add(SharedTaskPoolEnum.PROCESS_TAG.get());
        }
        // 已完成是否存在添加数据源实体的字段
        if (this.getAddSourceBillFieldCount("finishentryentity", "finish", "task_taskhistory") <= 0) {
            tipPrefixList.add(SharedTaskPoolEnum.FINISH_TAG.get());
        }
        if (CollectionUtils.isEmpty(tipPrefixList)) {
            return "";
        }
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // The source bill's localized name fills the second placeholder of the warning.
        String sourceBillName = dataEntity.getDynamicObject("sourcebill").getLocaleString("name").getLocaleValue();
        return String.format(Locale.ROOT, SharedTaskPoolEnum.PROCESS_AND_FINISH_SAVE_TIP.get(),
                String.join("、", tipPrefixList), sourceBillName);
    }

    /**
     * 描述 :获取对应页签下是否存在新增源业务单据根实体的记录值
     *
     * @param entryEntityTag 页签标识
     * @param fieldSuffix    字段后缀
     * @return {@link long}
     */
    private long getAddSourceBillFieldCount(String entryEntityTag, String fieldSuffix, String entityNumber) {
        // Counts the rows whose entity number is not the given main entity, i.e. fields added from
        // joined entities; an empty entry gives 0.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(entryEntityTag);
        return entryEntity.stream()
                .filter(row -> !HRStringUtils.equals(row.getString("entitynumber" + fieldSuffix), entityNumber))
                .count();
    }

    /**
     * 初始化页签
     *
     * @param fieldSuffix   字段后缀
     * @param defEntityNumber 默认显示的单据
     * @param entryEntityTag 分录标识
     */
    private void initEntryEntity(String fieldSuffix, String defEntityNumber, String entryEntityTag) {
        // Fields come from the default entity alone (no son entity), so the configured keys must
        // be full field numbers of that entity.
        Map<String, QueryFieldBo> queryFieldMap = getQueryFieldMap(defEntityNumber, null);
        // If the config is missing, this map is empty and no rows are seeded.
        Map<String, String> supportFieldMap = getSupportField(entryEntityTag);
        TableValueSetter vs = getTableValueSetter(fieldSuffix);
        MainEntityType mainType = MetadataUtils.getMainEntityType(defEntityNumber);
        String entityName = mainType.getDisplayName().getLocaleValue();
        String entityNumber = mainType.getName();
        // Each configured key found among the entity's fields becomes a row; keys without a
        // matching field are skipped. Only the first five columns are given here, and the list
        // name is the last dotted segment: "a.b.c" gives "c".
        supportFieldMap.keySet().forEach(key -> {
            QueryFieldBo queryFieldBo = queryFieldMap.get(key);
            if (queryFieldBo != null) {
                String fullFieldName = queryFieldBo.getFullFieldName();
                vs.addRow(new Object[]{entityName, entityNumber,
                        queryFieldBo.getFullFieldNumber(), fullFieldName,
                        fullFieldName.substring(fullFieldName.lastIndexOf(".") + 1)});
            }
        });
        batchCreateNewEntryRow(entryEntityTag, vs);
        DynamicObjectCollection entryEntity = getModel().getEntryEntity(entryEntityTag);
        // The filter and hide flags are set per row from the operation string configured for its
        // field number, e.g. "filter,hide" ticks both.
        entryEntity.stream().forEach(row -> {
            int index = entryEntity.indexOf(row);
            String fieldNumber = row.getString("fieldnumber" + fieldSuffix);
            String supportOp = supportFieldMap.get(fieldNumber);
            getModel().setValue("filter" + fieldSuffix, supportOp.contains("filter"), index);
            getModel().setValue("hide" + fieldSuffix, supportOp.contains("hide"), index);
        });
        // Disables the filter box on rows whose field type cannot be filtered, using the same
        // entity as the field map above.
        handleFilterLock(entryEntityTag, defEntityNumber, null);
        getView().updateView(entryEntityTag);
    }

    /**
     * 修改加载分录
     *
     * @param queryListNumber     查询方案编码
     * @param entryEntityTag 分录标识
     * @param fieldSuffix    字段后缀
     */
    private void modifyLoadEntryEntity(String queryListNumber, String entryEntityTag,
                                       String fieldSuffix) {
        // Resolves the list form metadata by number; if none exists, the entry is left as it is
        // and only a log line is written.
        String id = MetadataDao.getIdByNumber(queryListNumber, MetaCategory.Form);
        if (HRStringUtils.isEmpty(id)) {
            LOG.info("Metadata:{} is not exist.", queryListNumber);
            return;
        }
        FormMetadata formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
        String queryConfEntityNumber = MetadataDao.getNumberById(formMeta.getEntityId());
        QueryEntityType queryEntityType = (QueryEntityType) MetadataUtils
                .getMainEntityType(queryConfEntityNumber);
        // The query entity's own entity name is taken as the main entity, and its first join
        // entity as the son entity.
        String mainEntityNumber = queryEntityType.getEntityName();
        MainEntityType mainEntityType = MetadataUtils.getMainEntityType(mainEntityNumber);
        String mainEntityName = mainEntityType.getDisplayName().getLocaleValue();
        JoinEntity joinEntity = queryEntityType.getJoinEntitys().get(0);
        String sonEntityNumber = joinEntity.getEntityName();
        String sonEntityName = joinEntity.getDisplayName();
        // 过滤字段数据
        List<ListColumnAp> listColumnApList = Lists.newArrayListWithExpectedSize(10);
        List<String> commonFilterColumnApList = Lists.newArrayListWithExpectedSize(10);
        // Collects the list columns, plus the common filter field names qualified the same way as
        // the column numbers below, so the contains check compares like with like.
        formMeta.getItems().forEach(item -> {
            if (item instanceof ListColumnAp) {
                listColumnApList.add((ListColumnAp) item);
            } else if (item instanceof CommonFilterColumnAp) {
                CommonFilterColumnAp commonFilterColumnAp = (CommonFilterColumnAp) item;
                String fieldName = commonFilterColumnAp.getFieldName();
                if (fieldName.startsWith(sonEntityNumber)) {
                    commonFilterColumnApList.add(commonFilterColumnAp.getFieldName());
                } else {
                    commonFilterColumnApList.add(mainEntityNumber + "." + commonFilterColumnAp.getFieldName());
                }
            }
        });

        Map<String, QueryFieldBo> queryFieldBoMap = getQueryFieldMap(mainEntityNumber, sonEntityNumber);

        // 放入分录中
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(entryEntityTag);
        listColumnApList.forEach(col -> {
            String fieldNumber = col.getListFieldId();
            // 跳过序号列fseq
            if (StringUtils.equals(fieldNumber, "fseq")) {
                return;
            }
            DynamicObject newRow = entryEntity.addNew();
            // Unqualified column ids are prefixed with the main entity number; for example
            // "billno" with main entity task_task becomes "task_task.billno". Ids starting with
            // the son entity number are kept as they are.
            if (!fieldNumber.startsWith(sonEntityNumber)) {
                fieldNumber = mainEntityNumber + "." + fieldNumber;
            }
            // The row's entity name and number follow the prefix of the qualified number: the main
            // entity when it starts with the main number, the son entity otherwise.
            newRow.set("entity" + fieldSuffix,
                    fieldNumber.startsWith(mainEntityNumber) ? mainEntityName : sonEntityName);
            newRow.set("entitynumber" + fieldSuffix,
                    fieldNumber.startsWith(mainEntityNumber) ? mainEntityNumber : sonEntityNumber);
            newRow.set("fieldnumber" + fieldSuffix, fieldNumber);
            // The display name comes from the parsed field map built from the same main and son
            // entities.
            newRow.set("fieldname" + fieldSuffix, queryFieldBoMap.get(fieldNumber).getFullFieldName());
            newRow.set("sharedtasklistname" + fieldSuffix, col.getName().getLocaleValue());
            // 在常用过滤中的字段标记为过滤
            newRow.set("filter" + fieldSuffix, commonFilterColumnApList.contains(fieldNumber));
            // A column with an empty visible setting is marked hidden.
            newRow.set("hide" + fieldSuffix, HRStringUtils.isEmpty(col.getVisible()));
        });
        handleFilterLock(entryEntityTag, mainEntityNumber, sonEntityNumber);
        getView().updateView(entryEntityTag);
    }

    /**
     * 显示查询字段树
     *
     * @param queryEntityBoList                  查询实体
     * @param entityNumberAndQueryFieldListMap   字段列表映射
     * @param actionId                           处理动作标识
     * @param selectFullFieldNumberSet           字段全名集合
     */
    private void showQuerySelectFieldForm(List<QueryEntityBo> queryEntityBoList,
                                          Map<String, List<TreeNode>> entityNumberAndQueryFieldListMap,
                                          String actionId, Set<String> selectFullFieldNumberSet) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrbm_queryfieldf7");
        showParameter.getCustomParams()
                .put("queryFieldList", JSONObject.toJSONString(entityNumberAndQueryFieldListMap));
        showParameter.getCustomParams().put("queryEntityList", JSONObject.toJSONString(queryEntityBoList));
        showParameter.getCustomParams().put("ismulti", "true");
        showParameter.getCustomParams().put("nodeids", String.join(",", selectFullFieldNumberSet));

        showParameter.setCloseCallBack(new CloseCallBack(this, actionId));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    /**
     * 处理返回结果
     *
     * @param selectNodeId 选中的字段id
     * @param type         类型
     */
    private void handleResult(String selectNodeId, String type) {
        // Restores the field map cached by afterDoOperation and appends picked fields as rows in
        // the entry chosen by type: anything other than addfieldfinish goes to process.
        String queryFieldBoMapStr = this.getView().getPageCache().get(CACHE_QUERY_FIELD_MODEL_MAP);
        Map queryFieldBoMap = JSONObject.parseObject(queryFieldBoMapStr, Map.class);
        List<String> selectNodeIdList = ConvertUtils.toList(selectNodeId.split(","));
        String entryEntityTag = "processentryentity";
        String fieldTag = "process";
        String mainEntityNumber = "task_task";
        if (HRStringUtils.equals(type, "addfieldfinish")) {
            entryEntityTag = "finishentryentity";
            mainEntityNumber = "task_taskhistory";
            fieldTag = "finish";
        }
        String finalFieldTag = fieldTag;
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(entryEntityTag);
        TableValueSetter vs = getTableValueSetter(finalFieldTag);
        Set<String> existNumberSet = entryEntity.stream()
                .map(row -> row.getString("fieldnumber" + finalFieldTag))
                .collect(Collectors.toSet());
        selectNodeIdList.forEach(id -> {
            // Ids already present in the entry, absent from the cached map, or marked as complex
            // types are skipped, so repeated picks never duplicate a row.
            if (existNumberSet.contains(id)) {
                return;
            }
            // The map was parsed as a raw Map, so each value is serialized again and parsed into
            // QueryFieldBo.
            QueryFieldBo queryFieldBo = JSONObject
                    .parseObject(JSONObject.toJSONString(queryFieldBoMap.get(id)), QueryFieldBo.class);
            if (ObjectUtils.isEmpty(queryFieldBo)) {
                return;
            } else {
                // 复杂类型不允许选
                if (queryFieldBo.isComplexType()) {
                    return;
                }
            }
            String fullFieldName = queryFieldBo.getFullFieldName();
            String fieldName = fullFieldName.substring(fullFieldName.lastIndexOf(".") + 1);
            // New rows start with filter and hide unticked; the list name is the last dotted
            // segment of the full field name.
            vs.addRow(new Object[]{queryFieldBo.getEntityName(), queryFieldBo.getEntityNumber(),
                    queryFieldBo.getFullFieldNumber(), fullFieldName,
                    fieldName, false, false});
        });
        batchCreateNewEntryRow(entryEntityTag, vs);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject sourceBill = dataEntity.getDynamicObject("sourcebill");
        // The filter lock is computed over the main entity joined with the source bill, matching
        // the field set the picker offered.
        handleFilterLock(entryEntityTag, mainEntityNumber, sourceBill.getString("id"));
        getView().updateView(entryEntityTag);
    }

    /**
     * Builds the column layout for batch row creation. Values in each addRow array map to these
     * fields by position: entity, entitynumber, fieldnumber, fieldname, sharedtasklistname,
     * filter, hide.
     */
    private TableValueSetter getTableValueSetter(String finalFieldTag) {
        TableValueSetter vs = new TableValueSetter();
        vs.addField("entity" + finalFieldTag);
        vs.addField("entitynumber" + finalFieldTag);
        vs.addField("fieldnumber" + finalFieldTag);
        vs.addField("fieldname" + finalFieldTag);
        vs.addField("sharedtasklistname" + finalFieldTag);
        vs.addField("filter" + finalFieldTag);
        vs.addField("hide" + finalFieldTag);
        return vs;
    }

    /**
     * 删除分录行
     *
     * @param entryEntityTag 页签标识
     */
    private void deleteRow(String entryEntityTag) {
        // Deletes the selected rows that are either absent from the support config or whose config
        // contains "delete"; configured rows without "delete" are kept and counted. Example: three
        // rows selected, one configured as "filter,hide", so two are deleted and a notice is
        // shown.
        EntryGrid grid = this.getView().getControl(entryEntityTag);
        int[] selectRows = grid.getSelectRows();
        if (ObjectUtils.isEmpty(selectRows)) {
            this.getView().showTipNotification(SharedTaskPoolEnum.PLEASE_SELECT_DELETE_DATA.get());
            return;
        }
        AtomicInteger count = new AtomicInteger();
        String fieldSuffix;
        if (HRStringUtils.equals(entryEntityTag, "processentryentity")) {
            fieldSuffix = "process";
        } else {
            fieldSuffix = "finish";
        }
        Map<String, String> baseConfValueMap = getSupportField(entryEntityTag);
        DynamicObjectCollection entryEntity = getModel().getEntryEntity(entryEntityTag);
        List<Integer> delRowList = Lists.newArrayListWithExpectedSize(10);
        Arrays.stream(selectRows).forEach(index -> {
            DynamicObject curRow = entryEntity.get(index);
            String fieldNumber = curRow.getString("fieldnumber" + fieldSuffix);
            if (!baseConfValueMap.containsKey(fieldNumber)
                    || baseConfValueMap.get(fieldNumber).contains("delete")) {
                delRowList.add(index);
            } else {
                count.getAndIncrement();
            }
        });
        // deleteEntryRows takes a primitive array, so the kept indexes are copied into one.
        int[] delRows = new int[delRowList.size()];
        for (int i = 0; i < delRowList.size(); i++) {
            delRows[i] = delRowList.get(i);
        }
        getModel().deleteEntryRows(entryEntityTag, delRows);
        // The notice appears only when at least one selected row was protected.
        if (count.get() > 0) {
            this.getView().showConfirm(SharedTaskPoolEnum.DELETE_TIP.get(),
                    SharedTaskPoolEnum.NOT_DELETE_TIP.get(),
                    MessageBoxOptions.OK, ConfirmTypes.Delete, null);
        }
    }

    /**
     * 数据源变换后,相关默认值处理
     */
    private void handleFieldDefaultValue() {
        // Does nothing without a source bill; otherwise derives the pool and query names from the
        // application name and the bill name.
        Object sourceBillObj = this.getModel().getValue("sourcebill");
        if (ObjectUtils.isEmpty(sourceBillObj)) {
            return;
        }
        sourceBill = (DynamicObject) sourceBillObj;
        String billName = sourceBill.getLocaleString("name").getLocaleValue();
        MainEntityType mainEntityType = null;
        try {
            // Failure to resolve the bill's main entity type is logged, and the method returns
            // without changing any name.
            mainEntityType = MetadataUtils.getMainEntityType(sourceBill.getString("id"));
        } catch (Exception e) {
            LOG.error(e);
        }
        if (mainEntityType == null) {
            return;
        }
        String appId = mainEntityType.getAppId();
        Map<String, DynamicObject> appInfoMap = bizAppDomainService.queryBizAppByBizAppNumberList(Lists.newArrayList(appId));
        DynamicObject appInfo = appInfoMap.get(appId);
        String appName = "";
        // The pool name is set only when the app is found. The four query names are always set,
        // with an empty app name when the app is not found.
        if (appInfo != null) {
            appName = appInfo.getLocaleString("name").getLocaleValue();
            this.getModel().setValue("name",
                    String.format(Locale.ROOT, SharedTaskPoolEnum.TASK_POOL_NAME.get(), appName, billName));
        }
        this.getModel().setValue("processqueryconfname",
                String.format(Locale.ROOT, SharedTaskPoolEnum.PROCESS_QUERYCONF_NAME.get(), appName, billName));
        this.getModel().setValue("processquerylistname",
                String.format(Locale.ROOT, SharedTaskPoolEnum.PROCESS_QUERYLIST_NAME.get(), appName, billName));
        this.getModel().setValue("finishqueryconfname",
                String.format(Locale.ROOT, SharedTaskPoolEnum.FINISHT_QUERYCONF_NAME.get(), appName, billName));
        this.getModel().setValue("finishquerylistname",
                String.format(Locale.ROOT, SharedTaskPoolEnum.FINISH_QUERYLIST_NAME.get(), appName, billName));
    }

    /**
     * 清空页签内容
     *
     * @param entryEntityTag 页签标识
     */
    private void emptyCustomEntryEntityRow(String entryEntityTag) {
        // Keeps only the rows whose field number is in the support config; if the config is empty,
        // every row is deleted.
        DynamicObjectCollection entryEntity;
        String fieldSuffix;
        if (HRStringUtils.equals(entryEntityTag, "processentryentity")) {
            entryEntity = getModel().getEntryEntity("processentryentity");
            fieldSuffix = "process";
        } else {
            entryEntity = getModel().getEntryEntity("finishentryentity");
            fieldSuffix = "finish";
        }

        // 删除不支持的字段
        List<Integer> delRowList = Lists.newArrayListWithExpectedSize(10);
        Map<String, String> fullFieldMap = getSupportField(entryEntityTag);
        entryEntity.forEach(row -> {
            String fieldNumber = row.getString("fieldnumber" + fieldSuffix);
            if (!fullFieldMap.containsKey(fieldNumber)) {
                delRowList.add(entryEntity.indexOf(row));
            }
        });
        // Returns early when nothing needs deleting, so deleteEntryRows is never called with an
        // empty array.
        if (CollectionUtils.isEmpty(delRowList)) {
            return;
        }
        int[] delRows = new int[delRowList.size()];
        for (int i = 0; i < delRowList.size(); i++) {
            delRows[i] = delRowList.get(i);
        }
        getModel().deleteEntryRows(entryEntityTag, delRows);
    }

    /**
     * 获取字段属性
     * @param entryEntityTag 页签标识
     * @return Map<String, String>
     */
    private Map<String, String> getSupportField(String entryEntityTag) {
        // Fetches both config values at once and parses the one for the given tab; any tag other
        // than processentryentity gets the finish setting.
        Map<String, String> resultMap = baseConfigDomainService.getValueByKeyList(PARAM_FIELD_FULL_LIST);
        // Without config, an empty map is returned: callers then seed no rows, and treat every row
        // as deletable and not kept.
        if (CollectionUtils.isEmpty(resultMap)) {
            return new HashMap<>();
        }
        Map<String, String> supportFieldMap;
        if (HRStringUtils.equals(entryEntityTag, "processentryentity")) {
            supportFieldMap = sharedTaskPoolDomainService.jsonStr2Map(resultMap.get(TASK_POOL_PROCESS_SUPPORT_FULLFIELD));
        } else {
            supportFieldMap = sharedTaskPoolDomainService.jsonStr2Map(resultMap.get(TASK_POOL_FINISH_SUPPORT_FULLFIELD));
        }
        return supportFieldMap;
    }

    /**
     * 打开预览界面
     */
    private void openPreviewPage() {
        // Passes the saved process and finish query list numbers to a modal hrbm_preview form.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrbm_preview");
        OpenStyle openStyle = showParameter.getOpenStyle();
        openStyle.setShowType(ShowType.Modal);
        showParameter.setHasRight(false);
        Map<String, Object> customParams = showParameter.getCustomParams();
        customParams.put("processquerylist", dataEntity.getString("processquerylist"));
        customParams.put("finishquerylist", dataEntity.getString("finishquerylist"));
        this.getView().showForm(showParameter);
    }

    /**
     * 批量创建新增行
     * @param entryEntityTag 页签标识
     * @param vs 批量新增行的值
     */
    private void batchCreateNewEntryRow(String entryEntityTag, TableValueSetter vs) {
        // 创建新的分录
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.beginInit();
        model.batchCreateNewEntryRow(entryEntityTag, vs);
        model.endInit();
    }

    /**
     * 处理过滤支持字段属性
     * @param entryEntityTag 页签标识
     * @param mainEntityNumber 主实体编码
     * @param sonEntityNumber 子实体编码
     */
    private void handleFilterLock(String entryEntityTag, String mainEntityNumber, String sonEntityNumber) {
        // 不属于复杂字段且字段类型不支持过滤时，把过滤锁定
        String fieldSuffix = "process";
        if (HRStringUtils.equals(entryEntityTag, "finishentryentity")) {
            fieldSuffix = "finish";
        }
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(entryEntityTag);
        Map<String, QueryFieldBo> queryFieldMap = getQueryFieldMap(mainEntityNumber, sonEntityNumber);
        String finalFieldSuffix = fieldSuffix;
        entryEntity.stream().forEach(row -> {
            int index = entryEntity.indexOf(row);
            String fieldNumber = row.getString("fieldnumber" + finalFieldSuffix);
            QueryFieldBo queryFieldBo = queryFieldMap.get(fieldNumber);
            String belongComplexFieldType = queryFieldBo.getBelongComplexFieldType();
            String fieldType = queryFieldBo.getFieldType();
            if (HRStringUtils.isEmpty(belongComplexFieldType)
                    && !SharedTaskPoolConstants.FILTER_SUPPORT_PROP_LIST.contains(fieldType)) {
                this.getView()
                        .setEnable(Boolean.FALSE, index, new String[]{"filter" + finalFieldSuffix});
            }
        });
    }

    /**
     * 获取字段查询列表
     * @param mainEntityNumber 主实体编码
     * @param sonEntityNumber 子实体编码
     * @return Map<String, QueryFieldBo>
     */
    private Map<String, QueryFieldBo> getQueryFieldMap(String mainEntityNumber, String sonEntityNumber) {
        // With no son entity, only the main entity is parsed; otherwise it is parsed joined with
        // the son. The result is keyed by full field number, and toMap throws on a duplicate key.
        QueryEntityParser queryEntityParser;
        if (HRStringUtils.isEmpty(sonEntityNumber)) {
            queryEntityParser = new QueryEntityParser(mainEntityNumber);
        } else {
            queryEntityParser = new QueryEntityParser(mainEntityNumber, sonEntityNumber);
        }
        List<QueryFieldBo> queryFieldBoList = queryEntityParser.getQueryFieldBoList();
        return queryFieldBoList.stream()
                .collect(Collectors.toMap(QueryFieldBo::getFullFieldNumber, field -> field));
    }

}
