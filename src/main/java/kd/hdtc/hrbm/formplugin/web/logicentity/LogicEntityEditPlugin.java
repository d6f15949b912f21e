/*
 * Edit-form plugin for a logic entity whose "entryentity" grid lists its properties. On bind it
 * loads the properties from the prop domain service, or from a source entity on copy-add, flags
 * rows whose keys exist in the linked business-entity metadata as synced, puts extension rows
 * first and sets which cells are editable. Edits to a base-data row are pushed into every
 * base-data-property row whose fieldconfig JSON points at it. Save and row deletion are checked in
 * beforeDoOperation; deleting synced rows waits for a confirm box, with the row seqs held in the
 * page cache until confirmCallBack. The extension-field picker is a modal form, and its close
 * callback writes the alias and value back to the current row.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.DefaultEntityOperate;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.isv.ISVService;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.common.metadatafield.FieldTypeEnum;
import kd.hdtc.hrbm.business.common.metadatafield.parse.IMetaDataFieldParser;
import kd.hdtc.hrbm.business.common.metadatafield.parse.MetaDataFieldParserFactory;
import kd.hdtc.hrbm.business.domain.model.IEntityCardDomainService;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityRelDomainService;
import kd.hdtc.hrbm.business.domain.model.IPropDomainService;
import kd.hdtc.hrbm.business.domain.model.IPropRelPropDomainService;
import kd.hdtc.hrbm.business.domain.model.ITempMappingDomainService;
import kd.hdtc.hrbm.common.constant.HRBMAppConstants;
import kd.hdtc.hrbm.common.exception.HRBMBizException;
import kd.hdtc.hrbm.common.msgEnum.BizModelMsgEnum;
import kd.hdtc.hrbm.formplugin.web.common.util.CommonPageUtils;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * The plugin is also the click listener for the extension-field text box and the hyperlink
 * listener for the property grid. Both are wired in registerListener, so click and hyperLinkClick
 * only fire for those two controls after that method has run.
 */
@SuppressWarnings("unused")
public class LogicEntityEditPlugin extends HDTCDataBaseEdit implements HyperLinkClickListener {

    private static final Log LOG = LogFactory.getLog(LogicEntityEditPlugin.class);

    /**
     * Close-callback action id that ties the picker opened in click to its handling in
     * closedCallBack; both sides must use this same constant.
     */
    private static final String SELECT_ITEMS = "selectitmes";
    /**
     * Key in the picker's returned map that holds the display text written to fieldextattrname.
     */
    private static final String ALIAS = "alias";
    // 高级 tab 容器标识
    private static final String VIEW_FLEX = "view_flex";
    // 卡片卡片区域 标识
    private static final String VIEW_ADVCONAP = "view_advconap";

    /**
     * 基础资料属性 `%1$s` 已被第 %2$s 行的属性 `%3$s` 使用
     */
    private final String MESSAGE =
        ResManager.loadKDString("基础资料“%1$s”已被第%2$s行的“%3$s”使用，请释放此基础资料属性后，再重新修改",
            "LogicEntityEditPlugin_1", "hdtc-hrbm-formplugin", new Object[0]);

    /**
     * Domain services are looked up once per plugin instance through ServiceFactory and used only
     * from the event handlers below.
     */
    private final ILogicEntityDomainService logicEntityDomainService =
        ServiceFactory.getService(ILogicEntityDomainService.class);
    private final IPropDomainService propDomainService = ServiceFactory.getService(IPropDomainService.class);
    private final ILogicEntityRelDomainService logicEntityRelDomainService =
        ServiceFactory.getService(ILogicEntityRelDomainService.class);
    private final IPropRelPropDomainService propRelDomainService =
        ServiceFactory.getService(IPropRelPropDomainService.class);
    private final IEntityCardDomainService entityCardDomainService =
        ServiceFactory.getService(IEntityCardDomainService.class);
    private final ITempMappingDomainService tempMappingDomainService =
        ServiceFactory.getService(ITempMappingDomainService.class);

    @Override
    public void registerListener(EventObject e) {
        // The superclass registers its own listeners first. Without the two additions below, click
        // and hyperLinkClick would not be called for these controls.
        super.registerListener(e);
        // 注册扩展字段点击与分录超链接监听
        TextEdit textEdit = getView().getControl("fieldextattrname");
        textEdit.addClickListener(this);
        EntryGrid entryGrid = getView().getControl("entryentity");
        entryGrid.addHyperClickListener(this);

    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String propertyKey = propertyChangedArgs.getProperty().getName();
        // Only the first ChangeData is read. Each branch below rereads the row at the grid's
        // current index rather than the changeset's row index.
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        int entryCurrentRowIndex;
        DynamicObject entryRowEntity;
        if ("fieldtype".equals(propertyKey)) {
            entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
            entryRowEntity = getModel().getEntryRowEntity("entryentity", entryCurrentRowIndex);
            String fieldType = entryRowEntity.getString("fieldtype");
            // 若原有属性类型为基础资料属性，且修改了属性类型，则删除 基础资料属性（扩展字段-中文显示、扩展字段）
            if (FieldTypeEnum.BASEDATAFIELD.getType().equals(changeData.getOldValue())) {
                // The old type is checked before the empty-type return below, so dependents are
                // cleaned up even when the type is cleared. isClear=true with null key and name
                // wipes the fieldconfig and caption of every base-data-property row that
                // references this key.
                handleBaseDataPropValue(entryRowEntity.getString("epropkey"), true, null, null);
            }
            // An emptied type stops here, leaving this row's extension field and config as they
            // were.
            if (StringUtils.isEmpty(fieldType)) {
                return;
            }
            // 修改属性类型时清空扩展字段及附加参数
            setExtFieldEnable(entryCurrentRowIndex, true);
            // 人员信息下，原属性类型为附件面板时，重新分配属性编号
            updatePersonInfoAttachPropInfo(propertyChangedArgs);
            // getExtField reports whether the new type has an extension field; true enables the
            // picker cell for this row and false greys it out.
            getView().setEnable(FieldTypeEnum.getExtField(fieldType), entryCurrentRowIndex, "fieldextattrname");

        } else if ("ename".equals(propertyKey)) {
            entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
            entryRowEntity = getModel().getEntryRowEntity("entryentity", entryCurrentRowIndex);
            String fieldType = entryRowEntity.getString("fieldtype");
            String propKey = entryRowEntity.getString("epropkey");
            // Any rename resets ecusstatus to "0", the value hyperLinkClick treats as not yet
            // effective and refuses to open.
            getModel().setValue("ecusstatus", "0", entryCurrentRowIndex);
            // 若当前行属性类型为基础资料属性，则修改对应的扩展字段
            if (FieldTypeEnum.BASEDATAFIELD.getType().equals(fieldType)) {
                // Only the name changed, so the lookup key and the new key are the same.
                // Dependents get the caption newName + "." + their own property name.
                handleBaseDataPropValue(propKey, false, propKey, entryRowEntity.getString("ename"));
            }
        } else if ("epropkey".equals(propertyKey)) {
            entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
            entryRowEntity = getModel().getEntryRowEntity("entryentity", entryCurrentRowIndex);
            String fieldType = entryRowEntity.getString("fieldtype");
            String propKey = entryRowEntity.getString("epropkey");
            if (StringUtils.isNotEmpty(propKey)) {
                // Keys are stored lower case. Locale.ROOT keeps the mapping independent of the
                // user's locale.
                getModel().setValue("epropkey", propKey.toLowerCase(Locale.ROOT), entryCurrentRowIndex);
            }
            // 若修改的为基础资料属性，则修改对应的扩展字段
            if (FieldTypeEnum.BASEDATAFIELD.getType().equals(fieldType)) {
                // Dependents still hold the old key in baseDataNumber, so the old value is the
                // lookup key and the row's current key and name become the new reference.
                // String.valueOf turns a null old value into the text "null".
                handleBaseDataPropValue(String.valueOf(changeData.getOldValue()), false, entryRowEntity.getString("epropkey"),
                    entryRowEntity.getString("ename"));
            }
        } else if ("fieldconfig".equals(propertyKey)) {
            entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
            entryRowEntity = getModel().getEntryRowEntity("entryentity", entryCurrentRowIndex);
            String fieldType = entryRowEntity.getString("fieldtype");
            // 若当前行属性类型为基础资料属性，则清空引用它的扩展字段
            if (FieldTypeEnum.BASEDATAFIELD.getType().equals(fieldType)) {
                // A changed config may point this row at a different base-data entity, so
                // dependent picks are cleared rather than renamed.
                handleBaseDataPropValue(entryRowEntity.getString("epropkey"), true, null, null);
            }
        }
    }

    /**
     * 人员信息下，属性类型由附件面板改为其他类型时，重新给epropkey赋值
     * 
     * @param propertyChangedArgs 属性变更参数
     */
    private void updatePersonInfoAttachPropInfo(PropertyChangedArgs propertyChangedArgs) {
        // Runs only when bizobj is the entity numbered hrpi_person and the old type was
        // AttachmentPanelAp. It asks getPropNumberList for one number, given the entity id and the
        // current rows, and takes the head of the queue; poll gives null on an empty queue, which
        // clears the key.
        DynamicObject bizobj = getModel().getDataEntity().getDynamicObject("bizobj");
        if (bizobj != null && "hrpi_person".equals(bizobj.getString("number"))) {
            ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
            String oldFieldType = (String)changeData.getOldValue();
            // 原属性类型为附件面板时，取一个新的属性编号
            if ("AttachmentPanelAp".equals(oldFieldType)) {
                int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
                Queue<String> attachPropKey = propDomainService.getPropNumberList(1,
                    ConvertUtils.toLong(getModel().getValue("id")), getModel().getEntryEntity("entryentity"));
                String newPropKey = attachPropKey.poll();
                getModel().setValue("epropkey", newPropKey, entryCurrentRowIndex);
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        // A type with no registered parser (factory returns null) opens nothing. Otherwise the
        // parser's own form number is shown modally.
        if (StringUtils.equals("fieldextattrname", control.getKey())) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            DynamicObject entryRowEntity =
                getModel().getEntryRowEntity("entryentity", getModel().getEntryCurrentRowIndex("entryentity"));
            String item = entryRowEntity.getString("fieldconfig");
            String fieldType = entryRowEntity.getString("fieldtype");
            IMetaDataFieldParser metaDataFieldParser = MetaDataFieldParserFactory.getMetaDataFieldParser(fieldType);
            if (metaDataFieldParser != null) {
                parameter.setFormId(metaDataFieldParser.getMetaDataNumber());
                if (StringUtils.isNotEmpty(item)) {
                    // The current config is parsed by the same parser and handed to the picker as
                    // its "value" param; an empty config sends nothing.
                    parameter.setCustomParam("value", metaDataFieldParser.parseItems(item));
                }
                // 基础资料属性类型的附加参数
                if (FieldTypeEnum.BASEDATAPROPFIELD.getType().equals(fieldType)) {
                    DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
                    Map<String, Map<String, String>> baseDataMap = parseBaseDataMap(entryEntity);
                    // The map lists every base-data row in the grid, keyed by epropkey, and is
                    // null when there are none; see parseBaseDataMap.
                    parameter.setCustomParam("baseDataMap", baseDataMap);
                }
                // The picker's result comes back to closedCallBack under SELECT_ITEMS.
                parameter.setCloseCallBack(new CloseCallBack(this, SELECT_ITEMS));
                getView().showForm(parameter);
            }
        }

    }

    /**
     * 解析已选定的基础资料属性, 需要排除的枚举类型为编号，为了更改扩展字段后，当前属性可以拿到最新的编号，从而更新扩展字段 格式为： {"编号"：{ "epropkey":"当前属性编号", "ename":
     * "当前属性名称", "baseEntityId": "基础资料元数据编号" }
     *
     * @param entryEntity 属性分录
     * @return 已选定的基础资料属性
     */
    @SuppressWarnings("unchecked")
    private Map<String, Map<String, String>> parseBaseDataMap(DynamicObjectCollection entryEntity) {
        // Null is returned both for a null collection and for a grid with no base-data rows; the
        // caller passes it on unchanged as a custom param.
        if (entryEntity == null) {
            return null;
        }
        List<DynamicObject> baseDataEntry = entryEntity.stream()
            .filter(dy -> FieldTypeEnum.BASEDATAFIELD.getType().equals(dy.getString("fieldtype")))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(baseDataEntry)) {
            return null;
        }
        // Rows are keyed by epropkey, so two base-data rows sharing a key keep only the later one.
        // For example, two rows keyed "dept" yield a single "dept" entry.
        Map<String, Map<String, String>> baseDataMap = Maps.newHashMapWithExpectedSize(baseDataEntry.size());
        IMetaDataFieldParser metaDataFieldParser =
            MetaDataFieldParserFactory.getMetaDataFieldParser(FieldTypeEnum.BASEDATAFIELD.getType());
        for (DynamicObject baseData : baseDataEntry) {
            Map<String, String> propMap = Maps.newHashMapWithExpectedSize(4);
            propMap.put("epropkey", baseData.getString("epropkey"));
            propMap.put("ename", baseData.getString("ename"));
            if (metaDataFieldParser != null) {
                Map<String, Object> itemMap =
                    (Map<String, Object>)metaDataFieldParser.parseItems(baseData.getString("fieldconfig"));
                if (CollectionUtils.isNotEmpty(itemMap)) {
                    // baseEntityId is the parsed config's "value" entry cast to String. It is
                    // absent when no parser exists or the config parses to an empty map.
                    propMap.put("baseEntityId", (String)itemMap.get("value"));
                }
            }
            baseDataMap.put(baseData.getString("epropkey"), propMap);
        }
        return baseDataMap;
    }

    @Override
    public void afterBindData(EventObject e) {
        // 是否为复制新增
        boolean isCopy = false;
        DynamicObject dataEntity = getModel().getDataEntity();
        long id = dataEntity.getLong("id");
        OperationStatus status = getView().getFormShowParameter().getStatus();
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        // opentype and curnodeid come from the opener. Copy-add uses them to generate the new
        // number and index, and save forwards them to the operation.
        Object openTypeObj = customParams.get("opentype");
        Object nodeIdObj = customParams.get("curnodeid");
        handleOnlyProp(status);
        List<DynamicObject> propList = new ArrayList<>();
        // An id of 0 is an unsaved entity, which has no stored properties to load.
        if (id != 0) {
            // 编辑与查看模式下，获取属性
            propList = propDomainService.getExcludeWhitePropInfobyLogicEntityId(id);
        }
        // 属性关联map
        Map<Long, Long> proRelMap = Collections.emptyMap();
        if (status.getValue() == OperationStatus.ADDNEW.getValue()) {
            // 新增
            BillView source = (BillView)e.getSource();
            BillShowParameter showParameter = ((BillShowParameter)source.getFormShowParameter());
            Object pkId = showParameter.getPkId();
            Object copyObj = showParameter.getCustomParam("iscopy");
            // A pkId on the show parameter replaces the model id when present. With copy-add, that
            // id is the fallback source entity.
            if (!ObjectUtils.isEmpty(pkId)) {
                id = ConvertUtils.toLong(pkId);
            }
            if (!ObjectUtils.isEmpty(copyObj)) {
                isCopy = (boolean)copyObj;
            }
            // pid starts as the entity's own id and becomes the parent's id when a pid is set;
            // number generation is keyed on it.
            long pid = id;
            DynamicObject parent = dataEntity.getDynamicObject("pid");
            if (parent != null) {
                pid = parent.getLong("id");
            }
            if (isCopy) {
                // 如果是复制新增，需要对当前引用的元数据编号 以及逻辑实体进行赋值
                long pkid = showParameter.getCustomParam("pkid") == null ? id
                    : (long)showParameter.getCustomParam("pkid");
                DynamicObject logicEntityObj = logicEntityDomainService.getLogicEntityInfoById(pkid);
                if (logicEntityObj != null) {
                    // The copy gets a freshly generated number and index from the domain service
                    // but keeps the source's bizobj.
                    getModel().setValue("number",
                        logicEntityDomainService.getLogicEntityNumber(pid, ConvertUtils.toString(openTypeObj),
                            ConvertUtils.toLong(nodeIdObj)));
                    getModel().setValue("index", logicEntityDomainService.getLogicEntityIndex(ConvertUtils.toLong(nodeIdObj)));
                    getModel().setValue("bizobj", logicEntityObj.get("bizobj"));
                    // 刷新属性
                    propList = propDomainService.getExcludeWhitePropInfobyLogicEntityId(pkid);
                    Object template = customParams.get("template");
                    if (!ObjectUtils.isEmpty(template)) {
                        getModel().setValue("template", ConvertUtils.toLong(template));
                        getView().getFormShowParameter().setCustomParam("template", ConvertUtils.toLong(template));
                    }
                }
            }
            // Every add, copy or not, stamps the current ISV id on the header.
            getModel().setValue("isv", ISVService.getISVInfo().getId());
        } else if (status.getValue() == OperationStatus.EDIT.getValue()) {
            // 编辑态
            // 获取实体id, 若有子逻辑实体，则获取所有属性的关联
            Long subLogicEntityId = dataEntity.getLong("sublogicentity.id");
            // A non-zero sublogicentity id means a child entity exists. Relations of type "B1" are
            // then mapped from sourceprop to targetprop; on duplicate sources the later row wins.
            if (subLogicEntityId != 0) {
                proRelMap =
                    propRelDomainService.getProRelByEntityIdAndRelType(id, "B1").stream()
                        .collect(Collectors.toMap(dy -> dy.getLong("sourceprop"), dy -> dy.getLong("targetprop"),
                            (v1, v2) -> v2));
            }
        }
        // The card area is set up before the empty-list return, so it is handled even for entities
        // with no properties.
        setEntityCardEntry(id);
        // With no properties, the grid is not rebuilt and the data-changed flag is not reset.
        if (CollectionUtils.isEmpty(propList)) {
            return;
        }
        // 加载属性
        this.loadPropEntry(id, propList, isCopy, proRelMap);
        // 处理实体字段
        this.handleEntityField();
        // 动态控制分录
        LogicEntityUtils.controlEntry(this.getView(), this.getModel());
        // Filling the grid marks the model as changed. The flag is reset so the loaded rows do not
        // count as user edits.
        this.getModel().setDataChanged(false);
        this.getView().updateView("entryentity");
    }

    private void handleOnlyProp(OperationStatus status) {
        // The "proponlylabel" control is shown only in view status and hidden in add and edit.
        this.getView().setVisible(OperationStatus.VIEW.equals(status), "proponlylabel");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate)args.getSource();
        String operateKey = op.getOperateKey();
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        Object nodeIdObj = customParams.get("curnodeid");
        Object openTypeObj = customParams.get("opentype");
        // Both save variants run the same checks. Either failure cancels the operation before the
        // option variables are set.
        if (HRStringUtils.equals(operateKey, "save") || HRStringUtils.equals(operateKey, "saveandeffect")) {
            DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
            if (CollectionUtils.isEmpty(entryEntity)) {
                getView().showTipNotification((BizModelMsgEnum.ENTRYENTITY_NOT_EMPTY.get()));
                args.setCancel(true);
                return;
            }
            // A false result from LogicEntityUtils.checkEntryEntity cancels the save.
            if (!LogicEntityUtils.checkEntryEntity(this)) {
                args.setCancel(true);
                return;
            }
            DefaultEntityOperate defaultEntityOperate = (DefaultEntityOperate)args.getSource();
            OperateOption option = defaultEntityOperate.getOption();
            // The opener's page type and node id go to the server-side save operation as option
            // variables named pagetype and curnodeid.
            option.setVariableValue("pagetype", openTypeObj.toString());
            option.setVariableValue("curnodeid", nodeIdObj.toString());
        } else if (HRStringUtils.equals(operateKey, "deleteentry")) {
            EntryGrid entryGrid = getView().getControl("entryentity");
            // Selected rows are zero-based grid indexes.
            int[] selectRows = entryGrid.getSelectRows();
            // 用于提示用户不允许删除的属性
            List<String> nameList = Lists.newArrayListWithCapacity(10);
            // 可以删除的行索引
            List<Integer> indexList = Lists.newArrayListWithCapacity(10);
            List<DynamicObject> baseDataEntityRowList = Lists.newArrayListWithCapacity(10);
            for (int selectRow : selectRows) {
                DynamicObject row = getModel().getEntryRowEntity("entryentity", selectRow);
                String fieldType = row.getString("fieldtype");
                if (FieldTypeEnum.BASEDATAFIELD.getType().equals(fieldType)) {
                    baseDataEntityRowList.add(row);
                }
                String name = row.getString("ename");
                // Rows owned by another ISV are never deletable. Rows of the current ISV are
                // blocked only when flagged as extension properties.
                if (!HRStringUtils.equalsIgnoreCase(row.getString("eisv"), ISVService.getISVInfo().getId())) {
                    nameList.add(name);
                } else {
                    // 扩展属性不允许删除
                    if (row.getBoolean("extend")) {
                        nameList.add(name);
                    } else {
                        // The index is stored one-based to match the entry's seq, which the
                        // removal later compares against. For example, selected row 0 is recorded
                        // as 1.
                        indexList.add(selectRow + 1);
                    }
                }
            }
            // Whether the delete goes ahead, goes through a confirm box or is refused is decided
            // there; the platform delete itself is cancelled in every path.
            handleDeleteEntryEntity(args, nameList, indexList, baseDataEntityRowList);
        }
    }

    // 检查当前页面基础资料的引用情况
    private String checkBaseDataTypeErrorMessage(List<DynamicObject> baseDataEntityRowList) {
        // Returns null when no base-data row is selected, an empty string when none is referenced,
        // and otherwise one formatted line per referencing row.
        StringBuilder errorMessage = new StringBuilder();
        if (CollectionUtils.isEmpty(baseDataEntityRowList)) {
            return null;
        }
        // key-baseDataPropKey,value-baseDataPropName
        Map<String, String> baseDataTypeAndNameMap = Maps.newHashMapWithExpectedSize(baseDataEntityRowList.size());
        for (DynamicObject baseDataEntityRow : baseDataEntityRowList) {
            String propKey = baseDataEntityRow.getString("epropkey");
            // Rows without a key cannot be referenced, so they are skipped.
            if (StringUtils.isEmpty(propKey)) {
                continue;
            }
            baseDataTypeAndNameMap.put(propKey, baseDataEntityRow.getString("ename"));
        }
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        // 循环遍历每一行，如果当前行为基础资料属性，则判断是否引用基础资料实体的值
        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject dynamicObject = entryEntity.get(i);
            if (FieldTypeEnum.BASEDATAPROPFIELD.getType().equals(dynamicObject.getString("fieldtype"))) {
                String baseDataPropFieldConfig = dynamicObject.getString("fieldconfig");
                if (StringUtils.isEmpty(baseDataPropFieldConfig)) {
                    continue;
                }
                // baseDataNumber in the config JSON is the epropkey of the base-data row this
                // property reads from.
                Map<String, String> result = SerializationUtils.fromJsonString(baseDataPropFieldConfig, Map.class);
                String baseDataNumber = result.get("baseDataNumber");
                if (baseDataTypeAndNameMap.get(baseDataNumber) != null) {
                    // For example, deleting base-data row "dept" named Department while grid row 3
                    // (index 2) with key "deptname" references it adds a line built from
                    // Department, 3 and deptname.
                    errorMessage
                        .append(String.format(MESSAGE, baseDataTypeAndNameMap.get(baseDataNumber), i + 1,
                            dynamicObject.getString("epropkey")))
                        .append("\n");
                }
            }
        }
        return errorMessage.toString();
    }

    /**
     * 根据条件更新当前页面基础资料属性值
     *
     * @param baseDataKey 基础资料属性编号
     * @param isClear 是否清空属性值
     * @param newBaseDataPropKey 更新基础资料编号为当前属性编号
     * @param newBaseDataPropName 基础资料名称
     */
    @SuppressWarnings("unchecked")
    private void handleBaseDataPropValue(String baseDataKey, boolean isClear, String newBaseDataPropKey,
                                         String newBaseDataPropName) {
        // Each base-data-property row whose config's baseDataNumber equals baseDataKey is cleared
        // or repointed. baseDataKey must be non-null, since equals is called on it.
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        for (DynamicObject dynamicObject : entryEntity) {
            if (!FieldTypeEnum.BASEDATAPROPFIELD.getType().equals(dynamicObject.getString("fieldtype"))) {
                continue;
            }
            String baseDataPropFieldConfig = dynamicObject.getString("fieldconfig");
            if (StringUtils.isEmpty(baseDataPropFieldConfig)) {
                continue;
            }
            Map<String, String> result = JsonUtils.castType(baseDataPropFieldConfig, Map.class);
            String baseDataNumber = result.get("baseDataNumber");
            // 如果当前行引用的基础资料编号为修改的编号，则清空或更新当前基础资料属性值
            if (baseDataKey.equals(baseDataNumber)) {
                if (isClear) {
                    // Values are written straight into the row objects rather than through
                    // setValue, so the updateView at the end is what refreshes the grid.
                    dynamicObject.set("fieldconfig", null);
                    dynamicObject.set("fieldextattrname", null);
                    continue;
                }

                String baseDataPropName = result.get("baseDataPropName");
                // For example, newName "Dept" with baseDataPropName "Code" gives the caption
                // "Dept.Code", stored both in the config JSON and as the visible extension-field
                // text.
                String caption = newBaseDataPropName + "." + baseDataPropName;
                result.put("caption", caption);
                result.put("baseDataNumber", newBaseDataPropKey);
                result.put("baseDataName", newBaseDataPropName);
                dynamicObject.set("fieldconfig", JsonUtils.toStr(result));
                dynamicObject.set("fieldextattrname", caption);
            }
        }
        // 更新当前视图缓存数据
        getView().updateView("entryentity");
        // The entry controls are reapplied after the refresh so cell states match the changed
        // rows.
        LogicEntityUtils.controlEntry(getView(), getModel());
    }

    /**
     * Checks run in a fixed order: forbidden rows, then base-data references, then synced rows.
     * The first failure cancels, and even a success cancels the platform delete, because the rows
     * are removed here or after confirmation.
     */
    private void handleDeleteEntryEntity(BeforeDoOperationEventArgs args, List<String> nameList,
        List<Integer> indexList, List<DynamicObject> baseDataEntityRowList) {
        // 不允许被删除的属性
        if (nameList.size() > 0) {
            // All blocked names are joined with commas into one error message.
            getView().showErrorNotification(String.format(Locale.ROOT, (BizModelMsgEnum.CURR_SELECT_PROP_NOT_DELETE.get()), String.join(",", nameList)));
            args.setCancel(true);
            return;
        }
        // 引用基础资料属性值的情况
        String baseDataTypeErrorMessage = checkBaseDataTypeErrorMessage(baseDataEntityRowList);
        if (StringUtils.isNotEmpty(baseDataTypeErrorMessage)) {
            getView().showErrorNotification(baseDataTypeErrorMessage);
            args.setCancel(true);
            return;
        }
        boolean hasEffective = false;
        DynamicObjectCollection propEntry = getModel().getDataEntity(true)
            .getDynamicObjectCollection("entryentity");
        // 生效属性的名称
        List<String> hasEffectiveFieldNameList = Lists.newArrayListWithExpectedSize(16);
        // 检查待删除行中是否有已同步的属性
        for (int i : indexList) {
            // The stored one-based index is shifted back to the zero-based row position.
            DynamicObject row = getModel().getEntryRowEntity("entryentity", i - 1);
            boolean sync = row.getBoolean("sync");
            // Sync was set in loadPropEntry for rows whose key exists in the linked
            // business-entity metadata.
            if (sync) {
                hasEffective = true;
                hasEffectiveFieldNameList.add(row.getString("ename"));
            }
        }
        // When no selected row is synced, the rows are removed directly and the platform delete
        // is cancelled, so it does not run again on the already-shrunk entry.
        if (!hasEffective) {
            // Rows are removed by comparing their seq with the one-based indexes. For example,
            // selected rows 0 and 2 give {1, 3}, which removes the first and third rows.
            propEntry.removeIf(prop -> {
                return indexList.contains(prop.getInt("seq"));
            });
            getView().updateView("entryentity");
            LogicEntityUtils.controlEntry(getView(), getModel());
            args.setCancel(true);
        } else {
            // Synced rows need confirmation. The message lists their names, and the deletion is
            // carried out in confirmCallBack.
            String titleTip = String.format(Locale.ROOT, BizModelMsgEnum.DELETE_ENTRYENTITY_ENSURE_TIP.get(), String.join(",", hasEffectiveFieldNameList));
            getView().showConfirm(titleTip, MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                new ConfirmCallBackListener("deleteEntryEntityCallBackId", this));
            // The indexes are kept as JSON in the page cache because the confirm result arrives in
            // a later request.
            getPageCache().put("needDeleteEntryEntityIndexList", JsonUtils.toStr(indexList));
            args.setCancel(true);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only a Yes on this callback id deletes. Any other answer leaves the rows and the cached
        // list as they are.
        if ("deleteEntryEntityCallBackId".equals(callBackId) && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            String needDeleteEntryEntityIndexList = getPageCache().get("needDeleteEntryEntityIndexList");
            if (StringUtils.isNotEmpty(needDeleteEntryEntityIndexList)) {
                // The cached JSON is turned back into the index list and matched against each
                // row's seq, the same way as the direct-delete path.
                List<Integer> indexList = JsonUtils.castType(needDeleteEntryEntityIndexList, List.class);
                DynamicObjectCollection propEntry = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                propEntry.removeIf(prop -> {
                    return indexList.contains(prop.getInt("seq"));
                });
                getView().updateView("entryentity");
                LogicEntityUtils.controlEntry(getView(), getModel());
            }
        }
    }

    private String getTipsMsg(List<String> nameList) {
        StringBuilder msg = new StringBuilder();
        nameList.forEach(name -> {
            msg.append(String.format(Locale.ROOT, BizModelMsgEnum.CURR_SELECT_PROP_NOT_DELETE.get(), name)).append("\n");
        });
        return msg.toString();
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Only the picker opened from click is handled here; other callbacks are left to the
        // superclass.
        if (SELECT_ITEMS.equals(closedCallBackEvent.getActionId())) {
            Map<String, Object> returnData = (Map<String, Object>)closedCallBackEvent.getReturnData();
            // An empty or null result, as when the picker is closed without a choice, leaves the
            // row unchanged.
            if (CollectionUtils.isNotEmpty(returnData)) {
                int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
                // 向扩展字段中设置，选择器别名 和 附加参数
                getModel().setValue("fieldextattrname", returnData.get(ALIAS), entryCurrentRowIndex);
                getModel().setValue("fieldconfig", returnData.get("value"), entryCurrentRowIndex);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        AbstractOperate source = (AbstractOperate)args.getSource();
        String operateKey = source.getOperateKey();
        // After the platform adds a row, that new row is current. It gets the current ISV, the
        // next property order and proptype "10".
        if (HRStringUtils.equals(operateKey, "newentry")) {
            // 分录增行后，设置新行的ISV、属性序次和属性类型
            int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
            getModel().setValue("eisv", ISVService.getISVInfo().getId(), entryCurrentRowIndex);
            getModel().setValue("eindex", getPropEntryIndex(), entryCurrentRowIndex);
            getModel().setValue("proptype", "10", entryCurrentRowIndex);
        } else if (HRStringUtils.equals(operateKey, "save") || HRStringUtils.equals(operateKey, "saveandeffect")) {
            // The custom param is read under the key "fomtype". A successful save opened from
            // "bizList" switches the form to view status.
            String fromType = this.getView().getFormShowParameter().getCustomParam("fomtype");
            if ("bizList".equals(fromType) && args.getOperationResult().isSuccess()) {
                this.getView().setStatus(OperationStatus.VIEW);
                this.getView().updateView();
            }
            IFormView parentView = this.getView().getParentView();
            if (parentView == null) {
                return;
            }
            // Only openers with form id hrbm_bmmanagement or hrbm_bdmanagement are refreshed;
            // sendFormAction then pushes the parent's queued actions to the client.
            if (parentView.getFormShowParameter().getFormId().equals("hrbm_bmmanagement")
                || parentView.getFormShowParameter().getFormId().equals("hrbm_bdmanagement")) {
                parentView.invokeOperation("refresh");
                this.getView().sendFormAction(parentView);
            }
        } else if (HRStringUtils.equals(operateKey, "modify")) {
            // The modify operation puts the form back in edit status and refreshes it.
            this.getView().setStatus(OperationStatus.EDIT);
            this.getView().updateView();
        }
    }

    /**
     * 计算新增行的属性序次：在分录当前最大序次上加 10，不超过最大序次
     *
     * @return 属性序次
     */
    private Integer getPropEntryIndex() {
        // Called after a row is added, so the grid already includes the new row. A size of 1 means
        // it is the only row, and the index then comes from the domain service as the head of a
        // one-element queue.
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        long pkId = getModel().getDataEntity().getLong("id");
        if (entryEntity.size() == 1) {
            return propDomainService.getPropIndexList(pkId, 1).poll();
        }
        // The maximum covers every row, including the newly added one.
        Optional<Integer> maxIndex = entryEntity.stream().map(dyc -> dyc.getInt("eindex"))
            .max(Comparator.comparingInt(a -> a));
        if (!maxIndex.isPresent()) {
            return propDomainService.getPropIndexList(pkId, 1).poll();
        } else {
            Integer index = maxIndex.get();
            // An index of 1 is treated as if the maximum were PROP_MIN_INDEX, so the next row gets
            // PROP_MIN_INDEX + 10.
            if (index == 1) {
                index = HRBMAppConstants.PROP_MIN_INDEX;
            }
            // 若当前最大是 maxIndex，则返回同一个 maxIndex
            if (index >= HRBMAppConstants.PROP_MAX_INDEX) {
                return HRBMAppConstants.PROP_MAX_INDEX;
            }
            int incrIndex = index + 10;
            if (incrIndex >= HRBMAppConstants.PROP_MAX_INDEX) {
                return HRBMAppConstants.PROP_MAX_INDEX;
            }
            return incrIndex;
        }
    }

    /**
     * 加载属性
     *
     * @param id 逻辑实体id
     * @param propList 逻辑实体属性列表
     * @param isCopy 是否是复制新增
     * @param proRelMap 属性关联map
     */
    private void loadPropEntry(long id, List<DynamicObject> propList, boolean isCopy,
        Map<Long, Long> proRelMap) {
        // The grid is cleared and rebuilt from propList, so any rows already bound are discarded.
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        entryEntity.clear();
        // 属性编号集合
        Set<String> metadataPropNumberSet = Sets.newHashSetWithExpectedSize(16);
        // 若不是复制新增，并且选择的不是 空的逻辑实体，则需要勾选同步标识为真
        if (!isCopy && id != 0) {
            // Only existing, non-copied entities look up the business-entity field keys; a copy or
            // a new entity keeps the empty set, so no row is marked synced.
            metadataPropNumberSet = getMetadataPropNumbers(id);
        }
        Set<String> finalMetadataPropNumberSet = metadataPropNumberSet;
        // 复制新增时，平台模板中已有的字段编号
        List<String> fieldNumberList = Lists.newArrayListWithExpectedSize(10);
        // 构造一个默认 id
        fieldNumberList.add("id");
        if (isCopy) {
            // 查询模板信息
            Object template = getView().getFormShowParameter().getCustomParam("template");
            Object openType = getView().getFormShowParameter().getCustomParam("opentype");
            // 如果是复制新增，根据新的业务模板id获取平台模板list的值
            String platTemplateId =
                tempMappingDomainService.getPlatTemplateIdByTempMappingId(template == null ? 0L : ConvertUtils.toLong(template));
            // For "bdmode" the platform template comes from the base-data lookup chosen by the
            // controlentity flag, replacing the mapping-based one.
            if ("bdmode".equals(openType)) {
                platTemplateId = tempMappingDomainService.getBaseDataPlatTemplateIdById(
                    getModel().getDataEntity().getBoolean("controlentity"));
            }
            // Template fields are added only when the template id is non-empty and the metadata
            // exists. Otherwise only "id" counts.
            if (StringUtils.isNotEmpty(platTemplateId) && MetadataUtils.isExist(platTemplateId)) {
                // 平台模板中的字段编号
                fieldNumberList.addAll(MetadataUtils.getFieldNumberList(platTemplateId));
            }
        }
        // 按属性序号排序
        propList.stream().sorted(Comparator.comparing(prop -> prop.getInt("index"))).forEach(prop -> {
            DynamicObject dyc = new DynamicObject(entryEntity.getDynamicObjectType());
            // Copied rows get no row id, import relation or ecusstatus from the source entity.
            if (!isCopy) {
                dyc.set("id", prop.getLong("id"));
                Long otherImportProp = proRelMap.get(prop.getLong("id"));
                if (otherImportProp != null) {
                    dyc.set("otherImportProp", otherImportProp);
                }
                // 保持与属性表 cusstatus 字段一致
                dyc.set("ecusstatus", prop.getString("cusstatus"));
            }
            dyc.set("epropkey", prop.getString("propkey"));
            dyc.set("ename", prop.getLocaleString("name"));
            dyc.set("fieldtype", prop.getString("fieldtype"));
            dyc.set("must", prop.getBoolean("must"));
            dyc.set("ebizrule", prop.getLocaleString("bizrule"));
            dyc.set("fieldconfig", prop.getString("fieldconfig"));
            dyc.set("proplabelmul", prop.getDynamicObjectCollection("proplabelmul"));
            dyc.set("eindex", prop.getInt("index"));
            dyc.set("primary", prop.getBoolean("primary"));
            dyc.set("proptype", prop.getString("proptype"));
            // 扩展属性
            dyc.set("extend", prop.getBoolean("extend"));
            // ISV
            dyc.set("eisv", prop.getString("isv"));
            // Sync defaults to false and is set to true below only for non-copied existing
            // entities.
            dyc.set("sync", false);
            if (isCopy) {
                // 复制新增时，平台模板中已有的字段为扩展属性并保留原ISV，其余归当前ISV
                dyc.set("extend", fieldNumberList.contains(prop.getString("propkey")));
                dyc.set("eisv", dyc.getBoolean("extend") ? prop.getString("isv") : ISVService.getISVInfo().getId());
            } else if (id != 0) {
                // 若选择的不是 空的逻辑实体，并且属性编号为业务实体中的属性 则同步标识为真
                if (finalMetadataPropNumberSet.contains(prop.getString("propkey"))) {
                    dyc.set("sync", true);
                }
            }
            entryEntity.add(dyc);
        });
        // 将【扩展属性】放在分录前面
        List<DynamicObject> sortEntryEntity = entryEntity.stream()
            .sorted(Comparator.comparing(row -> !row.getBoolean("extend"))).collect(Collectors.toList());
        entryEntity.clear();
        entryEntity.addAll(sortEntryEntity);
    }

    /**
     * 获取逻辑实体关联的业务实体中的属性编号
     *
     * @param id 逻辑实体id
     * @return 属性编号集合
     */
    private Set<String> getMetadataPropNumbers(Long id) {
        // 属性编号集合
        Set<String> metadataPropNumberSet = Sets.newHashSetWithExpectedSize(16);
        // 逻辑实体关联的业务实体
        List<DynamicObject> logicEntityRelList =
            logicEntityRelDomainService.getLogicEntityRelInfoByLogicEntityId(id);
        // Every business entity related to the logic entity adds its keys to the same set.
        logicEntityRelList.forEach(logic -> {
            // 当前业务实体编号
            String metadataNum = getMetadataNumber(logic.getString("metadatanum"));
            // An unknown metadata number throws and aborts the whole load.
            if (!MetadataDao.checkNumber(metadataNum)) {
                throw new HRBMBizException(
                    String.format(Locale.ROOT, BizModelMsgEnum.METADATA_NOT_EXIST.get(), metadataNum));
            }
            MainEntityType mainEntityType =
                kd.hdtc.hrdbs.business.domain.metadata.impl.util.MetadataUtils.getMainEntityType(metadataNum);
            // The runtime entity metadata is read by the id that belongs to the main entity type's
            // name.
            EntityMetadata entityMetadata = (EntityMetadata)MetadataDao
                .readRuntimeMeta(MetadataDao.getIdByNumber(mainEntityType.getName(), MetaCategory.Entity),
                    MetaCategory.Entity);
            List<ControlAp<?>> formMetadata = MetadataUtils.getFormMetadata(mainEntityType.getName());
            List<ControlAp<?>> fileAps = null;
            // Attachment panels are controls of the form metadata, not entity fields, so they are
            // collected separately.
            if (CollectionUtils.isNotEmpty(formMetadata)) {
                // 筛选附件面板控件
                fileAps = formMetadata.stream().filter(AttachmentPanelAp.class::isInstance)
                    .collect(Collectors.toList());
            }
            // 实体元数据中的所有项
            List<EntityItem<?>> items = entityMetadata.getItems();
            // 获取所有子分录id集合
            Set<String> entryEntityIdSet = items.stream().filter(EntryEntity.class::isInstance)
                .map(EntityItem::getId).collect(Collectors.toSet());
            // 需要过滤掉子分录字段
            items.forEach(item -> {
                // The main entity itself contributes the key "id".
                if (item instanceof MainEntity) {
                    metadataPropNumberSet.add("id");
                } else if (!(item instanceof EntryEntity) && !entryEntityIdSet.contains(item.getParentId())) {
                    metadataPropNumberSet.add(item.getKey());
                }
            });
            // Attachment panel keys count as property numbers too, so attachment-type properties
            // can be marked synced.
            if (fileAps != null && fileAps.size() > 0) {
                // 附件面板的标识也作为属性编号
                fileAps.forEach(ap -> metadataPropNumberSet.add(ap.getKey()));
            }
        });
        return metadataPropNumberSet;
    }

    private String getMetadataNumber(String metadataNumber) {
        // Keeps the text before the first dot. For example, "abc.def" gives "abc", and a value
        // without a dot is returned whole.
        return Splitter.on(".").splitToList(metadataNumber).get(0);
    }

    /**
     * 处理实体字段
     *
     */
    private void handleEntityField() {
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        if (ObjectUtils.isEmpty(entryEntity)) {
            return;
        }
        // Rows are editable only for the current ISV. The per-row checks below compare against
        // this id ignoring case.
        String curIsv = ISVService.getISVInfo().getId();
        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject entity = entryEntity.get(i);
            String item = entity.getString("fieldconfig");
            // 属性是否由ISV提供
            String isv = entity.getString("eisv");
            // 与实体无关的属性为扩展属性
            boolean extend = entity.getBoolean("extend");
            setFieldItemName(entity, item);
            // With false this clears nothing; it leaves existing values in place.
            setExtFieldEnable(i, false);
            // 当前ISV的非扩展属性，按属性类型控制扩展字段是否可编辑，其余置灰
            if (HRStringUtils.equalsIgnoreCase(curIsv, isv) && !extend) {
                // 根据属性类型判断 附加参数是否需要置灰
                boolean hasFieldConfig = FieldTypeEnum.getExtField(entity.getString("fieldtype"));
                // 属性类型无扩展字段时，置灰扩展字段
                if (!hasFieldConfig) {
                    // This only disables cells. Rows whose type has an extension field keep their
                    // current state.
                    getView().setEnable(hasFieldConfig, i, "fieldextattrname");
                }
            } else {
                // Rows of another ISV, and extension rows, always have the extension field greyed
                // out.
                getView().setEnable(false, i,  "fieldextattrname");
            }
        }
    }

    /**
     * An empty config, or a type without a parser, leaves the row's caption as it was. Otherwise
     * the parser's alias becomes the visible text.
     */
    private void setFieldItemName(DynamicObject entity, String item) {
        if (StringUtils.isEmpty(item)) {
            return;
        }
        String fieldType = entity.getString("fieldtype");
        // 根据不同类型拿到不同解析器
        IMetaDataFieldParser metaDataFieldParser = MetaDataFieldParserFactory.getMetaDataFieldParser(fieldType);
        if (metaDataFieldParser != null) {
            String alias = metaDataFieldParser.parseAlias(item);
            entity.set("fieldextattrname", alias);
        }
    }

    /**
     * isDeleteAllValue 为真时，清空当前行的扩展字段及附加参数
     */
    private void setExtFieldEnable(int entryCurrentRowIndex, boolean isDeleteAllValue) {
        // Despite its name, the method only clears the extension text and config when the flag is
        // true; callers set enablement themselves.
        if (isDeleteAllValue) {
            getModel().setValue("fieldextattrname", null, entryCurrentRowIndex);
            getModel().setValue("fieldconfig", null, entryCurrentRowIndex);
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent args) {
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        // The clicked row is taken by the event's row index, not the grid's current row.
        DynamicObject currEntryEntity = entryEntity.get(args.getRowIndex());

        // "0" is the status set on rename and copied from the property table's cusstatus on load.
        if ("0".equals(currEntryEntity.getString("ecusstatus"))) {
            this.getView().showTipNotification(ResManager.loadKDString("当前属性尚未生效，无法查看属性信息，请在属性生效后再进行点击查看。",
                "LogicEntityEditPlugin_0", "hdtc-hrbm-formplugin", new Object[0]));
            return;
        }
        // 属性表id
        Long primaryKeyValue = currEntryEntity.getLong("id");
        // An id of 0 is an unsaved entity. Clicks there open nothing, and only the epropkey column
        // links anywhere.
        Long id = getModel().getDataEntity().getLong("id");
        // 跳转到属性维护页面
        if (StringUtils.equals("epropkey", args.getFieldName()) && id != 0) {
            // The row id is the property table id, which is used as the pk to open hrbm_prop
            // read-only in a new main tab.
            CommonPageUtils.showBillForm(this.getView(), "hrbm_prop", primaryKeyValue, null, OperationStatus.VIEW,
                ShowType.MainNewTabPage);
        }
    }

    /**
     * 设置卡片分录的 hrbm_entitycardentry 页面
     *
     * @param logicId 逻辑 id
     */
    private void setEntityCardEntry(long logicId) {
        // The card area is shown only in view status and hidden in add and edit.
        if (this.getView().getFormShowParameter().getStatus() != OperationStatus.VIEW) {
            getView().setVisible(false, VIEW_ADVCONAP);
            return;
        }
        DynamicObject[] entityCards = entityCardDomainService.queryEntityCards(logicId);
        if (entityCards.length > 0) {
            // The logic-entity ids of the returned cards filter the embedded list, which is shown
            // inside VIEW_FLEX and ordered by index.
            Set<Long> logicIdSet = Arrays.stream(entityCards).map(dy -> dy.getLong("logicentity"))
                .collect(Collectors.toSet());
            ListShowParameter listShowParameter = new ListShowParameter();
            listShowParameter.setBillFormId("hrbm_entitycardentry");
            listShowParameter.getOpenStyle().setTargetKey(VIEW_FLEX);
            listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            listShowParameter.getListFilterParameter().setFilter(new QFilter("logicentity", "in", logicIdSet));
            listShowParameter.getListFilterParameter().setOrderBy("index");
            getView().showForm(listShowParameter);
            getView().setVisible(true, VIEW_ADVCONAP);
        } else {
            // With no cards, the area stays hidden even in view status.
            getView().setVisible(false, VIEW_ADVCONAP);
        }
    }

}
