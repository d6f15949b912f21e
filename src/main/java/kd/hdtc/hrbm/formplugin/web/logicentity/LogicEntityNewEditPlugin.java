/*
 * Keeps a logic entity's property grid ("entryentity") consistent while it is edited, and prepares
 * its save, row delete, row add and copy operations. propertyChanged sends each cell change to one
 * handler. A base-data row's key, name, config or type change is passed to
 * handleBaseDataPropValue, which rewrites or clears the base-data-property rows whose config
 * points at that row. Row deletion is checked and then carried out by the plugin itself, either at
 * once or after a confirm dialog, so the platform operation is always cancelled. Services,
 * logicEntityPageSourceBo, nodeId, openTypeObj and extCaseStrValue are inherited from the
 * superclass and shared by the handlers.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Comparator;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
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
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.business.common.metadatafield.FieldTypeEnum;
import kd.hdtc.hrbm.business.common.metadatafield.parse.IMetaDataFieldParser;
import kd.hdtc.hrbm.business.common.metadatafield.parse.MetaDataFieldParserFactory;
import kd.hdtc.hrbm.business.common.util.ExtTemplateUtils;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;
import kd.hdtc.hrbm.common.constant.HRBMAppConstants;
import kd.hdtc.hrbm.common.constant.TempMappingConstants;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;
import kd.hdtc.hrbm.common.enums.ExtCaseEnum;
import kd.hdtc.hrbm.common.exception.HRBMBizException;
import kd.hdtc.hrbm.common.msgEnum.BizModelMsgEnum;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.IsvUtils;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.PatternUtil;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 逻辑实体-编辑 插件
 */
public class LogicEntityNewEditPlugin extends LogicEntityCallbackEditPlugin {

    /**
     * Written to only by addExtCase, at info level, to trace which extension case key is attached
     * to a save.
     */
    private static final Log LOG = LogFactory.getLog(LogicEntityNewEditPlugin.class);

    /**
     * Reads only the first ChangeData of the change set, so in a batch change only the first row's
     * old and new values are seen. Keys not listed here are ignored.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String propertyKey = propertyChangedArgs.getProperty().getName();
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        if ("fieldtype".equals(propertyKey)) {
            changeFieldType(propertyChangedArgs, changeData);
        } else if ("ename".equals(propertyKey)) {
            changeEName();
        } else if ("epropkey".equals(propertyKey)) {
            changeEPropKey(changeData);
        } else if ("fieldconfig".equals(propertyKey)) {
            // 基础资料字段配置变更时，清空引用它的基础资料属性配置
            changeFieldConfig();
        } else if (HRStringUtils.equals(propertyKey, "controlentity")) {
            handleControlEntity((Boolean) propertyChangedArgs.getChangeSet()[0].getNewValue());
        } else if ("number".equals(propertyKey)) {
            changeNumber();
        }
    }

    /**
     * Forces the entity number to carry the generated prefix and to be lower case.
     */
    private void changeNumber() {
        String preFix = logicEntityPageSourceBo.getLogicEntityNumberGenerateBo().generate();
        String number = getModel().getDataEntity().getString("number");
        // A number without the prefix is replaced by the prefix alone, not by prefix plus the
        // typed text.
        if (!number.startsWith(preFix)) {
            this.getModel().setValue("number", preFix);
        }
        // Lower-casing uses Locale.ROOT so the result does not depend on the server's default
        // locale.
        if (PatternUtil.containsUppercase(number)) {
            this.getModel().setValue("number", number.toLowerCase(Locale.ROOT));
        }
    }

    /**
     * Reloads the extension-template rows from the platform template that matches the
     * controlled/uncontrolled choice, then points the "template" field at the matching template.
     */
    private void handleControlEntity(Boolean control) {
        //只在新增页面处理此逻辑
        String currPageStatus = (String) this.getView().getPageCache().get("currpagestatus");
        // Any page status other than "addnew", including a missing cache entry, leaves the grid
        // untouched.
        if (!HRStringUtils.equals(currPageStatus, "addnew")) {
            return;
        }

        // The control flag picks the platform template whose properties become the extension rows
        // below.
        String platTemplateId = tempMappingDomainService.getBaseDataPlatTemplateIdById(control);

        DynamicObjectCollection entryEntity = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // Old extension rows are dropped first so switching the flag back and forth does not pile
        // up rows from both templates.
        entryEntity.removeIf(e -> e.getBoolean("extend"));

        MainEntityType dt = MetadataUtils.getMainEntityType(platTemplateId);
        // One index is requested per property of the chosen template, so every template field can
        // get its own index.
        LinkedList<Integer> propIndexList = propDomainService.getPropIndexList(null, dt.getProperties().size());

        Set<String> excludeColumns = iBaseConfigDomainService.getPropBlackList();
        ExtTemplateUtils.handleExtTemplateField(true, excludeColumns, platTemplateId, entryEntity, propIndexList);

        // 扩展模板字段排在前面
        List<DynamicObject> sortEntryEntity = entryEntity.stream().sorted(Comparator.comparing(e -> !e.getBoolean("extend"))).collect(Collectors.toList());
        // The collection is cleared and refilled rather than replaced because it is the model's
        // own entry collection.
        entryEntity.clear();
        entryEntity.addAll(sortEntryEntity);

        // 根据是否受控选择对应模板
        getModel().setValue("template", control ? TempMappingConstants.ORG_BASEDATA_TEMPLATE_ID : TempMappingConstants.BASEDATA_TEMPLATE_ID);
        this.getView().updateView("entryentity");
        // Re-applies the per-row control rules after the rows were rebuilt.
        LogicEntityUtils.controlEntry(getView(), getModel());
    }

    /**
     * When a base-data row's config changes, base-data-property rows built on it no longer fit, so
     * their config and caption are cleared.
     */
    private void changeFieldConfig() {
        int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject entryRowEntity = getModel().getEntryRowEntity("entryentity", entryCurrentRowIndex);
        String fieldType = entryRowEntity.getString("fieldtype");
        if (FieldTypeEnum.BASEDATAFIELD.getType().equals(fieldType)) {
            String epropKey = entryRowEntity.getString("epropkey");
            handleBaseDataPropValue(epropKey, true, null, null);
        }
    }

    /**
     * Lower-cases the key typed into the current row and, for a base-data row, moves its dependent
     * property rows from the old key to the new one.
     */
    private void changeEPropKey(ChangeData changeData) {
        int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject entryRowEntity = getModel().getEntryRowEntity("entryentity", entryCurrentRowIndex);
        String fieldType = entryRowEntity.getString("fieldtype");
        String propKey = entryRowEntity.getString("epropkey");
        if (StringUtils.isNotEmpty(propKey)) {
            // 扩展属性转成小写处理
            getModel().setValue("epropkey", propKey.toLowerCase(Locale.ROOT), entryCurrentRowIndex);
        }
        if (FieldTypeEnum.BASEDATAFIELD.getType().equals(fieldType)) {
            // The old key is used to find the dependent property rows, and they are then pointed
            // to the new, lower-cased key and name.
            handleBaseDataPropValue(String.valueOf(changeData.getOldValue()), false, entryRowEntity.getString("epropkey"), entryRowEntity.getString("ename"));
        }
    }

    /**
     * Renaming a row resets its custom status to "0". For a base-data row, the key stays the same
     * and only the name part of each dependent row's caption changes.
     */
    private void changeEName() {
        int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject entryRowEntity = getModel().getEntryRowEntity("entryentity", entryCurrentRowIndex);
        String fieldType = entryRowEntity.getString("fieldtype");
        String propKey = entryRowEntity.getString("epropkey");
        // 修改名称时重置自定义状态
        getModel().setValue("ecusstatus", "0", entryCurrentRowIndex);
        // 处理基础资料扩展属性
        if (FieldTypeEnum.BASEDATAFIELD.getType().equals(fieldType)) {
            handleBaseDataPropValue(propKey, false, propKey, entryRowEntity.getString("ename"));
        }
    }

    /**
     * Clears dependents when a row stops being base data, then, for any non-empty new type,
     * re-enables the row's extension cells and sets whether the extended-attribute cell can be
     * edited.
     */
    private void changeFieldType(PropertyChangedArgs propertyChangedArgs, ChangeData changeData) {
        int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject entryRowEntity = getModel().getEntryRowEntity("entryentity", entryCurrentRowIndex);
        String fieldType = entryRowEntity.getString("fieldtype");
        // 基础主资料变更清空
        if (FieldTypeEnum.BASEDATAFIELD.getType().equals(changeData.getOldValue())) {
            // The dependents are found by the row's current epropkey, which a type change does not
            // alter.
            handleBaseDataPropValue(entryRowEntity.getString("epropkey"), true, null, null);
        }
        // Beyond that, a cleared field type needs no follow-up work.
        if (StringUtils.isEmpty(fieldType)) {
            return;
        }

        setExtFieldEnable(entryCurrentRowIndex, true);
        updatePersonInfoAttachPropInfo(propertyChangedArgs);
        // Whether the fieldextattrname cell of this row is editable follows the new field type, as
        // given by FieldTypeEnum.getExtField.
        this.getView().setEnable(FieldTypeEnum.getExtField(fieldType), entryCurrentRowIndex, "fieldextattrname");
    }

    /**
     * For the hrpi_person business object only, a row leaving the attachment panel type gets a
     * freshly generated property key in place of its old one.
     */
    private void updatePersonInfoAttachPropInfo(PropertyChangedArgs propertyChangedArgs) {
        //只在hrpi_person处理此逻辑
        DynamicObject bizObj = this.getModel().getDataEntity().getDynamicObject("bizobj");
        if (bizObj != null && "hrpi_person".equals(bizObj.getString("number"))) {
            //旧字段类型为附件面板时，重新生成属性标识
            ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
            String oldFieldType = (String) changeData.getOldValue();
            if ("AttachmentPanelAp".equals(oldFieldType)) {
                int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
                final String newPropKey = getPropEntryNumber();
                getModel().setValue("epropkey", newPropKey, entryCurrentRowIndex);
            }
        }
    }

    /**
     * Besides the inherited click handling, a click on the fieldextattrname cell opens the
     * attribute dialog.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        if (StringUtils.equals("fieldextattrname", control.getKey())) {
            clickFieldAttrName();
        }
    }

    /**
     * Opens a modal dialog for the current row's field configuration. The field-type parser
     * supplies the dialog form and turns the stored config into its "value" parameter. The result
     * comes back through the SELECT_ITEMS close callback. A type without a parser opens nothing.
     */
    private void clickFieldAttrName() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);

        DynamicObject entryRowEntity = getModel().getEntryRowEntity("entryentity", getModel().getEntryCurrentRowIndex("entryentity"));
        String item = entryRowEntity.getString("fieldconfig");
        String fieldType = entryRowEntity.getString("fieldtype");
        IMetaDataFieldParser metaDataFieldParser = MetaDataFieldParserFactory.getMetaDataFieldParser(fieldType);
        if (metaDataFieldParser != null) {
            parameter.setFormId(metaDataFieldParser.getMetaDataNumber());
            if (StringUtils.isNotEmpty(item)) {
                parameter.setCustomParam("value", metaDataFieldParser.parseItems(item));
            }
            // A base-data-property row also gets every base-data row of the grid, so the dialog
            // can offer them as sources.
            if (FieldTypeEnum.BASEDATAPROPFIELD.getType().equals(fieldType)) {
                Map<String, Map<String, String>> baseDataMap = parseBaseDataMap(getModel().getEntryEntity("entryentity"));
                parameter.setCustomParam("baseDataMap", baseDataMap);
            }
            parameter.setCloseCallBack(new CloseCallBack(this, SELECT_ITEMS));
            getView().showForm(parameter);
        }
    }

    /**
     * Builds a map from each base-data row's epropkey to its key, name and referenced entity id
     * ("baseEntityId", taken from the parsed config's "value"). It returns null when there is no
     * collection or no base-data row. A repeated epropkey keeps only the last row.
     */
    private Map<String, Map<String, String>> parseBaseDataMap(DynamicObjectCollection entryEntity) {
        if (entryEntity == null) {
            return null;
        }
        List<DynamicObject> baseDataEntry = entryEntity.stream().filter(dy -> FieldTypeEnum.BASEDATAFIELD.getType().equals(dy.getString("fieldtype"))).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(baseDataEntry)) {
            return null;
        }
        Map<String, Map<String, String>> baseDataMap = Maps.newHashMapWithExpectedSize(baseDataEntry.size());
        IMetaDataFieldParser metaDataFieldParser = MetaDataFieldParserFactory.getMetaDataFieldParser(FieldTypeEnum.BASEDATAFIELD.getType());
        // 提取属性、逻辑实体标识、逻辑实体标识配置
        for (DynamicObject baseData : baseDataEntry) {
            Map<String, String> propMap = Maps.newHashMapWithExpectedSize(4);
            propMap.put("epropkey", baseData.getString("epropkey"));
            propMap.put("ename", baseData.getString("ename"));
            // Without a base-data parser, or with an empty parsed config, the entry simply has no
            // baseEntityId.
            if (metaDataFieldParser != null) {
                Map<String, Object> itemMap = (Map<String, Object>) metaDataFieldParser.parseItems(baseData.getString("fieldconfig"));
                if (CollectionUtils.isNotEmpty(itemMap)) {
                    propMap.put("baseEntityId", (String) itemMap.get("value"));
                }
            }
            baseDataMap.put(baseData.getString("epropkey"), propMap);
        }
        return baseDataMap;
    }

    /**
     * Save and save-and-effect are validated here, and deleteentry is screened here.
     * "fromotherentity" opens a picker page without cancelling the operation.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        if (HRStringUtils.equals(operateKey, "save") || HRStringUtils.equals(operateKey, "saveandeffect")) {
            doBeforeSave(args, nodeId, openTypeObj);
        } else if (HRStringUtils.equals(operateKey, "deleteentry")) {
            doBeforeDeleteEntry(args);
        } else if (HRStringUtils.equals(operateKey, "fromotherentity")) {
            showFromOtherEntityPage();
        }
    }

    private void showFromOtherEntityPage() {
        FormShowParameter formShowParameter = logicEntityPageSourceBo.getFromOtherPageOpenBo().getFormShowParameter(this);
        getView().showForm(formShowParameter);
    }

    /**
     * Sorts the selected rows. Rows of another ISV and extension-template rows of the current ISV
     * go to nameList and block the delete. Other rows of the current ISV go to indexList as their
     * seq. Every base-data row is collected for the dependency check, whichever list it joins.
     */
    private void doBeforeDeleteEntry(BeforeDoOperationEventArgs args) {
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        int[] selectRows = entryGrid.getSelectRows();
        List<String> nameList = Lists.newArrayListWithCapacity(10);
        List<Integer> indexList = Lists.newArrayListWithCapacity(10);
        List<DynamicObject> baseDataEntityRowList = Lists.newArrayListWithCapacity(10);
        for (int selectRow : selectRows) {
            DynamicObject row = getModel().getEntryRowEntity("entryentity", selectRow);
            String fieldType = row.getString("fieldtype");
            if (FieldTypeEnum.BASEDATAFIELD.getType().equals(fieldType)) {
                baseDataEntityRowList.add(row);
            }
            String name = row.getString("ename");
            if (!HRStringUtils.equalsIgnoreCase(row.getString("eisv"), ISVService.getISVInfo().getId())) {
                // 删除扩展属性中 内置属性提醒
                nameList.add(name);
            } else {
                // 当前ISV的非扩展模板属性可删除
                if (row.getBoolean("extend")) {
                    nameList.add(name);
                } else {
                    // +1 对应分录行 seq
                    indexList.add(selectRow + 1);
                }
            }
        }
        handleDeleteEntryEntity(args, nameList, indexList, baseDataEntityRowList);
    }

    /**
     * Cancels the save when the grid check fails. Otherwise it hands the page type, current node
     * id and extension case key to the save operation as option variables.
     */
    private void doBeforeSave(BeforeDoOperationEventArgs args, Object nodeIdObj, Object openTypeObj) {
        // 校验分录字段属性
        boolean isValid = LogicEntityUtils.checkEntryEntity(this);
        // checkEntryEntity returns true when the check passes. A false result cancels the save.
        if (!isValid) {
            // 校验不通过时取消保存
            args.setCancel(true);
            return;
        }
        OperateOption option = ((DefaultEntityOperate) args.getSource()).getOption();
        option.setVariableValue("pagetype", openTypeObj.toString());
        option.setVariableValue("curnodeid", nodeIdObj.toString());
        addExtCase(option);
    }

    /**
     * An entity without an ISV aborts the save with an exception before the extension case key is
     * set on the option.
     */
    private void addExtCase(OperateOption option) {
        String isv = this.getModel().getDataEntity().getString("isv");
        if (HRStringUtils.isEmpty(isv)) {
            throw new HRBMBizException("isv should not be empty");
        }
        if (LOG.isInfoEnabled()) {
            LOG.info("bizModelAllLineLog about LogicEntityNewEditPlugin.addExtCase():isv:{},extCaseStrValue:{}",
                isv, this.extCaseStrValue);
        }
        option.setVariableValue("logicentity_extCaseKey", this.extCaseStrValue);
    }


    /**
     * 基础主资料校验，是否添加，基础主资料扩展属性
     *
     * @return 错误信息，无基础主资料行时为 null
     */
    private String checkBaseDataTypeErrorMessage(List<DynamicObject> baseDataEntityRowList) {
        // Maps each base-data row being deleted to its name, skipping rows without a key. It then
        // reports each base-data-property row whose config's baseDataNumber is one of those keys.
        // It returns null for an empty list and an empty string when nothing matches, and the
        // caller treats both as "no error".
        StringBuilder errorMessage = new StringBuilder();
        if (CollectionUtils.isEmpty(baseDataEntityRowList)) {
            return null;
        }
        Map<String, String> baseDataTypeAndNameMap = Maps.newHashMapWithExpectedSize(baseDataEntityRowList.size());
        for (DynamicObject baseDataEntityRow : baseDataEntityRowList) {
            String propKey = baseDataEntityRow.getString("epropkey");
            if (StringUtils.isEmpty(propKey)) {
                continue;
            }
            baseDataTypeAndNameMap.put(propKey, baseDataEntityRow.getString("ename"));
        }
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject dynamicObject = entryEntity.get(i);
            if (FieldTypeEnum.BASEDATAPROPFIELD.getType().equals(dynamicObject.getString("fieldtype"))) {
                String baseDataPropFieldConfig = dynamicObject.getString("fieldconfig");
                if (!StringUtils.isEmpty(baseDataPropFieldConfig)) {
                    Map<String, String> result = SerializationUtils.fromJsonString(baseDataPropFieldConfig, Map.class);
                    String baseDataNumber = result.get("baseDataNumber");
                    if (baseDataTypeAndNameMap.get(baseDataNumber) != null) {
                        // Each conflict adds one line: the base-data row's name, the 1-based
                        // position of the dependent row and its key. For example, deleting "dept"
                        // while row 3 reads from "dept" reports row 3.
                        errorMessage.append(String.format(MESSAGE, baseDataTypeAndNameMap.get(baseDataNumber), i + 1, dynamicObject.getString("epropkey"))).append("\n");
                    }
                }
            }
        }
        return errorMessage.toString();
    }

    /**
     * "copy" opens this form again in a new main tab in add-new mode. It passes the current custom
     * parameters plus the source id, a copy flag, a recomputed extension case key, the parent
     * entity id and a template id.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        BillShowParameter formShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
        if ("copy".equals(itemKey)) {
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setFormId(formShowParameter.getFormId());
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setHasRight(false);
            showParameter.getCustomParams().putAll(formShowParameter.getCustomParams());
            showParameter.getCustomParams().put("pkid", getModel().getDataEntity().getLong("id"));
            // 使用旧的pk作为标志
            showParameter.getCustomParams().put("iscopy", Boolean.TRUE);
            // 计算复制用的扩展案例key
            showParameter.setCustomParam("logicentity_extCaseKey", computeExtCaseKeyForCopy((String) formShowParameter.getCustomParams().get("logicentity_extCaseKey")));

            DynamicObject pid = getModel().getDataEntity().getDynamicObject("pid");
            if (pid != null) {
                showParameter.getCustomParams().put("mainentity", pid.getLong("id"));
            }

            DynamicObject template = getModel().getDataEntity().getDynamicObject("template");
            if (template == null) {
                boolean mulLine = getModel().getDataEntity().getBoolean("mulline");
                // Without a stored template, a mapping is looked up from the parent's number
                // (empty when there is no parent) and the multi-line flag.
                template = tempMappingDomainService.getTempMapping(pid != null ? pid.getString("number") : "", mulLine);
            }
            // 0L is sent when no template can be found either way.
            showParameter.getCustomParams().put("template", template == null ? 0L : template.getLong("id"));
            showParameter.setStatus(OperationStatus.ADDNEW);
            getView().showForm(showParameter);
        }

    }

    /**
     * 复制时，实体属于当前isv则保留原扩展案例key，否则重新计算
     */
    private String computeExtCaseKeyForCopy(String oldExtKey) {
        // An entity of the current ISV keeps the old key. A base-data extension entity gets the
        // fixed BASEDATA_EXT_ENTITY id. Otherwise the extension case matched to the business
        // object is used.
        String isv = Optional.ofNullable(getModel().getDataEntity()).map(it -> it.getString("isv")).orElse("");
        if (IsvUtils.isCurrentIsv(isv)) {
            return oldExtKey;
        }
        // 是基础资料的扩展实体时
        if (isBDOpenType()) {
            return ExtCaseEnum.BASEDATA_EXT_ENTITY.getStrId();
        }
        // 找出当前业务对象匹配的扩展案例
        Long bizModelId = Optional.ofNullable(getModel().getDataEntity()).map(it -> it.getDynamicObject("bizobj")).map(it -> it.getLong("id")).orElse(null);
        BizModelDataBean bizModelDataBean = bizModelDataDomainService.getBizModelInfoById(BizModelTypeEnum.BIZ_OBJ, bizModelId);
        DynamicObject extCaseDy = extCaseDomainService.getMatchedExtCase(bizModelDataBean, true);
        // When no extension case matches, the copy fails with an exception instead of opening with
        // an empty key.
        return Optional.ofNullable(extCaseDy).map(it -> it.getLong("id")).map(it -> it.toString()).orElseThrow(() -> new HRBMBizException("ext case key is empty"));
    }


    /**
     * 基础主资料对应的属性更新时
     *
     * @param baseDataKey            基础主资料标识
     * @param isClear                是否清除
     * @param newBaseDataPropKey     新属性key 前缀
     * @param newBaseDataPropName    新属性name 前缀
     */
    private void handleBaseDataPropValue(String baseDataKey, boolean isClear, String newBaseDataPropKey, String newBaseDataPropName) {
        // Scans every base-data-property row whose JSON config has a baseDataNumber equal to
        // baseDataKey. It then either clears the config and caption, or rewrites the reference to
        // the new key and name.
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
            if (baseDataKey.equals(baseDataNumber)) {
                if (isClear) {
                    dynamicObject.set("fieldconfig", null);
                    dynamicObject.set("fieldextattrname", null);
                } else {
                    String baseDataPropName = result.get("baseDataPropName");
                    // For example, with new name "Dept" and a stored baseDataPropName of "name",
                    // the caption becomes "Dept.name". This caption is stored in the config and
                    // shown in fieldextattrname.
                    String caption = newBaseDataPropName + "." + baseDataPropName;
                    result.put("caption", caption);
                    result.put("baseDataNumber", newBaseDataPropKey);
                    result.put("baseDataName", newBaseDataPropName);
                    dynamicObject.set("fieldconfig", JsonUtils.toStr(result));
                    dynamicObject.set("fieldextattrname", caption);
                }
            }
        }
        // The grid is refreshed and row control rules are re-applied even when no row matched.
        this.getView().updateView("entryentity");
        LogicEntityUtils.controlEntry(getView(), getModel());
    }


    /**
     * Checks run in order: blocked rows first, then base-data rows still referenced, then rows
     * marked sync. The platform delete is cancelled on every path because the rows are removed
     * here or after confirmation.
     */
    private void handleDeleteEntryEntity(BeforeDoOperationEventArgs args, List<String> nameList, List<Integer> indexList, List<DynamicObject> baseDataEntityRowList) {
        // 内置属性提示
        if (nameList.size() > 0) {
            this.getView().showErrorNotification(String.format(Locale.ROOT,
                BizModelMsgEnum.CURR_SELECT_PROP_NOT_DELETE.get(), String.join(",", nameList)));
            args.setCancel(true);
            return;
        }
        // 基础主资料校验
        String baseDataTypeErrorMessage = checkBaseDataTypeErrorMessage(baseDataEntityRowList);
        if (StringUtils.isNotEmpty(baseDataTypeErrorMessage)) {
            this.getView().showErrorNotification(baseDataTypeErrorMessage);
            args.setCancel(true);
            return;
        }
        //判断一下是否有同步生效属性
        boolean hasEffective = false;
        DynamicObjectCollection propEntry = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        List<String> hasEffectiveFieldNameList = Lists.newArrayListWithExpectedSize(16);
        for (int index : indexList) {
            // indexList holds seq values, so index - 1 is the row position.
            DynamicObject row = getModel().getEntryRowEntity("entryentity", index - 1);
            boolean sync = row.getBoolean("sync");
            if (sync) {
                hasEffective = true;
                hasEffectiveFieldNameList.add(row.getString("ename"));
            }
        }
        if (!hasEffective) {
            // Without synced rows the selected rows are removed at once by matching their seq
            // against indexList.
            propEntry.removeIf(prop -> indexList.contains(prop.getInt("seq")));
            this.getView().updateView("entryentity");
            LogicEntityUtils.controlEntry(getView(), getModel());
            args.setCancel(true);
        } else {
            // confirm 删除
            String titleTip = String.format(Locale.ROOT,
                BizModelMsgEnum.DELETE_ENTRYENTITY_ENSURE_TIP.get(), String.join(",", hasEffectiveFieldNameList));
            this.getView().showConfirm(titleTip, MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                new ConfirmCallBackListener("deleteEntryEntityCallBackId", this));
            // The seq list is kept in the page cache as JSON under needDeleteEntryEntityIndexList,
            // next to the confirm dialog's callback id "deleteEntryEntityCallBackId".
            this.getPageCache().put("needDeleteEntryEntityIndexList", JsonUtils.toStr(indexList));
            args.setCancel(true);
        }
    }


    /**
     * Fills a new row after "newentry", refreshes after save, and switches to edit status after
     * "modify".
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        if (HRStringUtils.equals(operateKey, "newentry")) {
            doAfterNewEntry();
        } else if (HRStringUtils.equals(operateKey, "save") || HRStringUtils.equals(operateKey, "saveandeffect")) {
            doAfterSave(args);
        } else if (HRStringUtils.equals(operateKey, "modify")) {
            getView().setStatus(OperationStatus.EDIT);
            getView().updateView();
        }
    }


    /**
     * A form opened with fomtype "bizList" goes to view status after a successful save. The parent
     * management list is refreshed whether or not the save succeeded.
     */
    private void doAfterSave(AfterDoOperationEventArgs args) {
        String fromType = getView().getFormShowParameter().getCustomParam("fomtype");
        if ("bizList".equals(fromType) && args.getOperationResult().isSuccess()) {
            getView().setStatus(OperationStatus.VIEW);
            getView().updateView();
        }
        // 刷新业务模型/基础资料的分录行
        IFormView parentView = getView().getParentView();
        if (parentView == null) {
            return;
        }
        if (parentView.getFormShowParameter().getFormId().equals("hrbm_bmmanagement") ||
            parentView.getFormShowParameter().getFormId().equals("hrbm_bdmanagement")) {
            // Only the business model and base data management forms are refreshed. sendFormAction
            // pushes the parent's refresh out with this view's response.
            parentView.invokeOperation("refresh");
            getView().sendFormAction(parentView);
        }
    }

    /**
     * Stamps a newly added row with the current ISV, the next index, property type "10" and a
     * generated property key.
     */
    private void doAfterNewEntry() {
        int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
        getModel().setValue("eisv", ISVService.getISVInfo().getId(), entryCurrentRowIndex);
        getModel().setValue("eindex", getPropEntryIndex(), entryCurrentRowIndex);
        getModel().setValue("proptype", "10", entryCurrentRowIndex);
        getModel().setValue("epropkey", getPropEntryNumber(), entryCurrentRowIndex);
    }

    private String getPropEntryNumber() {
        // Asks for one key and takes the head of the returned queue.
        return logicEntityPageSourceBo.getPropKeyGenerateBo().generate(1, null, false).poll();
    }

    private Integer getPropEntryIndex() {
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        // The record id is passed to the index service along with the number of indexes wanted.
        long pkId = (long) getModel().getDataEntity().getLong("id");
        //新增第一个预置分录
        if (entryEntity.size() == 1) {
            return propDomainService.getPropIndexList(pkId, 1).poll();
        }
        //新增后面预置分录
        Optional<Integer> maxIndex = entryEntity.stream().map(dyc -> dyc.getInt("eindex")).max(Comparator.comparingInt(a -> a));
        if (!maxIndex.isPresent()) {
            return propDomainService.getPropIndexList(pkId, 1).poll();
        }
        Integer index = maxIndex.get();
        // A largest index of 1 is treated as PROP_MIN_INDEX, so that rows added after that row
        // start counting from there.
        if (index == 1) {
            index = HRBMAppConstants.PROP_MIN_INDEX;
        }
        // Once the largest index reaches PROP_MAX_INDEX, each further row gets PROP_MAX_INDEX too,
        // so indexes can repeat at the cap.
        if (index >= HRBMAppConstants.PROP_MAX_INDEX) {
            return HRBMAppConstants.PROP_MAX_INDEX;
        }
        // New rows step by 10 from the current largest index. For example, a largest index of 300
        // gives 310, and a largest index of 1 is first lifted to PROP_MIN_INDEX, giving
        // PROP_MIN_INDEX + 10.
        int incrIndex = index + 10;
        if (incrIndex >= HRBMAppConstants.PROP_MAX_INDEX) {
            return HRBMAppConstants.PROP_MAX_INDEX;
        }
        return incrIndex;
    }


}
