/*
 * Drives the edit form for a logic entity record and its property entry grid, judged by the
 * listeners, model writes and domain-service calls it makes. initialize copies the form's custom
 * show parameters into fields and then builds a LogicEntityPageSourceBo from them. That object
 * supplies number and property-key generation, the allowed field types and the import-button
 * settings. A new record is filled in afterCreateNewData, while afterBindData picks a scene (new,
 * copy, or edit/view), reloads the property rows from the domain services and sets button
 * visibility from permissions and status. preOpenForm opens every status except ADDNEW as VIEW,
 * and the tab, hyperlink and F7 listeners change buttons, open detail pages or filter the menu
 * lookup.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.isv.ISVService;
import kd.bos.lang.Lang;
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
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.common.metadatafield.FieldTypeEnum;
import kd.hdtc.hrbm.business.common.metadatafield.parse.IMetaDataFieldParser;
import kd.hdtc.hrbm.business.common.metadatafield.parse.MetaDataFieldParserFactory;
import kd.hdtc.hrbm.business.common.util.ExtTemplateUtils;
import kd.hdtc.hrbm.business.domain.baseconfig.IBaseConfigDomainService;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseDomainService;
import kd.hdtc.hrbm.business.domain.model.IAppDomainService;
import kd.hdtc.hrbm.business.domain.model.IBizModelDataDomainService;
import kd.hdtc.hrbm.business.domain.model.IEntityCardDomainService;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityRelDomainService;
import kd.hdtc.hrbm.business.domain.model.IPropDomainService;
import kd.hdtc.hrbm.business.domain.model.IPropRelPropDomainService;
import kd.hdtc.hrbm.business.domain.model.ITempMappingDomainService;
import kd.hdtc.hrbm.business.domain.model.bo.LogicEntityPageSourceBo;
import kd.hdtc.hrbm.business.domain.model.bo.LogicEntityPageSourceBoBuilder;
import kd.hdtc.hrbm.business.domain.model.factory.PageTitleBoFactory;
import kd.hdtc.hrbm.common.constant.PropConstants;
import kd.hdtc.hrbm.common.constant.TempMappingConstants;
import kd.hdtc.hrbm.common.enums.ExtCaseEnum;
import kd.hdtc.hrbm.common.exception.HRBMBizException;
import kd.hdtc.hrbm.common.msgEnum.BizModelMsgEnum;
import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;
import kd.hdtc.hrbm.common.pojo.PageTitleParam;
import kd.hdtc.hrbm.formplugin.web.common.util.CommonPageUtils;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 逻辑实体编辑界面扩展插件
 *
 */
public class LogicEntityPageLoadEditPlugin extends HDTCDataBaseEdit
        implements HyperLinkClickListener, TabSelectListener, BeforeF7SelectListener {

    /**
     * Logger used to record the raw custom parameter map and the ext case value when the form
     * initializes.
     */
    private static final Log LOG = LogFactory.getLog(LogicEntityEditPlugin.class);

    /**
     * Tab key that doubles as the container key, so selecting this tab loads the info page into
     * the tab itself.
     */
    private static final String LOGIC_ENTITY_TAB = "logicentitytab";
    /**
     * Toolbar items hidden while the logic entity info tab is shown and shown again by tabSelected
     * when the "tab" page is selected.
     */
    private static final String[] BTN_ARR = {"modify", "copy"};
    protected static final String SELECT_ITEMS = "selectitmes";
    protected static final String ALIAS = "alias";
    protected static final String VIEW_FLEX = "view_flex";
    protected static final String VIEW_ADVCONAP = "view_advconap";
    /**
     * Custom parameter key; any non-empty value makes afterCreateNewData add the primary-key ID
     * row first.
     */
    private static final String IS_ENTRY = "isentry";

    /**
     * Localized message template with three positional arguments: a basedata name, a row number
     * and a field caption.
     */
    protected final String MESSAGE = ResManager.loadKDString("基础资料“%1$s”已被第%2$s行的“%3$s”使用，请释放此基础资料属性后，再重新修改",
            "LogicEntityEditPlugin_1", "hdtc-hrbm-formplugin", new Object[0]);

    protected final ILogicEntityDomainService logicEntityDomainService =
            ServiceFactory.getService(ILogicEntityDomainService.class);

    protected final IPropDomainService propDomainService =
            ServiceFactory.getService(IPropDomainService.class);

    protected final ILogicEntityRelDomainService logicEntityRelDomainService =
            ServiceFactory.getService(ILogicEntityRelDomainService.class);
    protected final IPropRelPropDomainService propRelDomainService =
            ServiceFactory.getService(IPropRelPropDomainService.class);
    protected final IEntityCardDomainService entityCardDomainService =
            ServiceFactory.getService(IEntityCardDomainService.class);
    protected final ITempMappingDomainService tempMappingDomainService =
            ServiceFactory.getService(ITempMappingDomainService.class);
    protected final IBaseConfigDomainService baseConfigDomainService =
            ServiceFactory.getService(IBaseConfigDomainService.class);
    protected final IAppDomainService appDomainService =
            ServiceFactory.getService(IAppDomainService.class);
    protected final IExtCaseDomainService extCaseDomainService = ServiceFactory.getService(IExtCaseDomainService.class);
    protected final IBizModelDataDomainService bizModelDataDomainService = ServiceFactory.getService(IBizModelDataDomainService.class);

    /**
     * Separate base-config service instance obtained through createInstance;
     * handleInheritFieldByTemplate reads the property blacklist from it.
     */
    protected final IBaseConfigDomainService iBaseConfigDomainService = ServiceFactory.createInstance(IBaseConfigDomainService.class);
    /**
     * Scene markers that getSceneType returns for ADDNEW status; afterBindData compares against
     * them to choose how rows are loaded.
     */
    private static final String SCENE_COPY = "SCENE_COPY";
    private static final String SCENE_NEW = "SCENE_NEW";
    /**
     * Custom parameter map and the values read from it in initCustomParam; the later event
     * handlers read these fields, so they are only valid after initialize has run.
     */
    protected Map<String, Object> customParamMap;
    protected Object openTypeObj;
    protected Object template;
    protected Object isEntryObj;
    protected Object nodeId;
    protected Object mainEntityObj;
    protected Object mulLine;
    /**
     * Starts as the "pkid" parameter; getSceneType overwrites it with the bound record's id
     * outside ADDNEW, and a value above zero in ADDNEW selects the copy scene.
     */
    protected long billPkId;
    protected Boolean isCopy;
    /**
     * Parent id worked out in getSceneType during ADDNEW and passed to number generation when
     * copying.
     */
    protected long billPid;
    protected String extCaseStrValue;
    private Object subLogicEntity;
    private Object mainTitle;
    private Object changeTitle;
    private Object location;
    private List<String> cusPropList;
    /**
     * Supplies the number generator, property-key generator, field-type config and import-button
     * config; it is built once per plugin instance in initialize.
     */
    protected LogicEntityPageSourceBo logicEntityPageSourceBo;

    @Override
    public void registerListener(EventObject evt) {
        // Parent listeners are registered before this form's own controls are wired.
        super.registerListener(evt);

        // Clicks on these text fields are reported to this plugin as the click listener.
        TextEdit fieldExtAttrNameEdit = this.getView().getControl("fieldextattrname");
        fieldExtAttrNameEdit.addClickListener(this);

        TextEdit numberEdit = this.getView().getControl("number");
        numberEdit.addClickListener(this);
        /**
         * 给表格添加点击事件
         */
        EntryGrid cntEntryGrid = this.getView().getControl("entryentity");
        // Hyperlink clicks in the property grid are handled by hyperLinkClick.
        cntEntryGrid.addHyperClickListener(this);

        Tab tabControl = this.getView().getControl("tabap");
        tabControl.addTabSelectListener(this);

        // Registers the copy toolbar item so its click reaches this plugin.
        addItemClickListeners(new String[]{"copy"});

        BasedataEdit base = this.getView().getControl("menulocal");
        // Lets beforeF7Select narrow the menu-location lookup to the current node's apps.
        base.addBeforeF7SelectListener(this);
    }

    @Override
    public void initialize() {
        super.initialize();
        // Custom parameters must be read first, because the page-source parameter is built from
        // openTypeObj, mainEntityObj, nodeId and extCaseStrValue.
        initCustomParam();
        initLogicEntityPageSourceBo();
    }

    private void initLogicEntityPageSourceBo() {
        // Null guard so the source object is built only once, even if initialize is called again
        // on the same instance.
        if (logicEntityPageSourceBo == null) {
            logicEntityPageSourceBo = LogicEntityPageSourceBoBuilder.build(getLogicEntityPageSourceParam());
        }
    }

    private void initCustomParam() {
        // Parameters missing from this map come back as null, and the checks with
        // ObjectUtils.isEmpty later treat them as absent.
        this.customParamMap = this.getView().getFormShowParameter().getCustomParams();
        LOG.info("cus_param_map = {}", this.customParamMap);
        this.openTypeObj = this.customParamMap.get("opentype");
        this.template = this.customParamMap.get("template");
        this.isEntryObj = this.customParamMap.get(IS_ENTRY);
        this.nodeId = this.customParamMap.get("curnodeid");
        this.mainEntityObj = this.customParamMap.get("mainentity");
        this.mulLine = this.customParamMap.get("mulline");
        // Read as a Boolean that may be null; handleBDData compares it with Boolean.TRUE, so null
        // behaves like false.
        this.isCopy = this.getView().getFormShowParameter().getCustomParam("iscopy");

        this.billPkId = ConvertUtils.toLong(this.customParamMap.get("pkid"));
        this.extCaseStrValue = this.getView().getFormShowParameter().getCustomParam("logicentity_extCaseKey");
        LOG.info("ext_case_value = {}", this.extCaseStrValue);
        this.subLogicEntity = this.customParamMap.get("sublogicentity");
        this.mainTitle = this.customParamMap.get("maintitle");
        this.changeTitle = this.customParamMap.get("changetitle");
        this.location = this.customParamMap.get("location");
        // Unchecked cast; the entries are expected to be numeric strings, because
        // afterCreateNewData parses them with Long::valueOf.
        this.cusPropList = (List) this.customParamMap.get("propList");
    }

    protected boolean isBDOpenType(){
        // Casts the raw parameter to String and reports true only for the "bdmode" open type.
        return HRStringUtils.equals((String)openTypeObj, "bdmode");
    }


    /**
     * Fills a new record only when an open type was passed; otherwise it just marks the page cache
     * as "addnew". The ID row is added first, then custom properties, then template-inherited
     * fields, so rows are appended in that order.
     */
    public void afterCreateNewData(EventObject evt) {
        getView().getPageCache().put("currpagestatus", "addnew");
        if (ObjectUtils.isEmpty(this.openTypeObj)) {
            return;
        }

        this.getModel().setValue("pid", ConvertUtils.toLong(this.mainEntityObj));
        this.getModel().setValue("bizobj", ConvertUtils.toLong(this.nodeId));
        // Number comes from the generator held by the page-source object, not from the domain
        // service used in the copy path.
        this.getModel().setValue("number", this.logicEntityPageSourceBo.getLogicEntityNumberGenerateBo().generate());
        this.getModel().setValue("isv", ISVService.getISVInfo().getId());
        // Display order index is asked of the domain service for the current node id.
        this.getModel().setValue("index",
                this.logicEntityDomainService.getLogicEntityIndex(ConvertUtils.toLong(this.nodeId)));
        this.getModel().setValue("sublogicentity", this.subLogicEntity);
        this.getModel().setValue("maintitle", this.mainTitle);
        this.getModel().setValue("changetitle", this.changeTitle);
        this.getModel().setValue("location", this.location);
        if (!ObjectUtils.isEmpty(this.isEntryObj)) {
            // Adds the primary-key ID row as row 0; addEntryObj locks that row's columns by
            // position 0.
            addEntryObj();
        }

        if (!CollectionUtils.isEmpty(this.cusPropList)) {
            // Each string id is parsed with Long::valueOf, so a non-numeric entry throws
            // NumberFormatException; "1" is the location and false the import flag handed to the
            // property-key generator.
            setTableValueByIdList(this.cusPropList.stream().map(Long::valueOf).collect(Collectors.toList()), "1", false);
        }

        if (!ObjectUtils.isEmpty(this.template)) {
            this.getModel().setValue("template", ConvertUtils.toLong(this.template));
            // Fields from the template are appended to the entry, with supportContainWhite set to
            // true.
            handleInheritFieldByTemplate(this.template, true);
        }

        if (!ObjectUtils.isEmpty(this.mulLine)) {
            // Only the string "1" turns multi-line on; any other value stores false.
            this.getModel().setValue("mulline", HRStringUtils.equals(this.mulLine.toString(), "1"));
        }
        handleBizOtherCase();
        handleBDData();
        changeFromOtherBtn();
        controlFormFieldDisplay();
        changePropTypeSelect();
        // Entry-grid controls are applied last, after every row source above has added its rows.
        LogicEntityUtils.controlEntry(this.getView(), this.getModel());
    }

    private void handleBizOtherCase() {
        this.logicEntityPageSourceBo.getHandleDataModelBizCaseBo().handle();
    }

    private void handleBDData() {
        // Basedata defaults apply only in "bdmode".
        if (!isBDOpenType()) {
            return;
        }
        DynamicObject logicEntity = logicEntityDomainService.getLogicEntityInfoById(billPkId);
        // When copying an existing record, three header values are taken from the source;
        // otherwise, including when the record is not found, main entity is set to "1" and the
        // basedata template id is used.
        if (logicEntity != null && Boolean.TRUE.equals(isCopy)) {
            getModel().setValue("mainentity", logicEntity.getBoolean("mainentity"));
            getModel().setValue("menulocal", logicEntity.getDynamicObject("menulocal"));
            getModel().setValue("controlentity", logicEntity.getBoolean("controlentity"));

        } else {
            getModel().setValue("mainentity","1");
            getModel().setValue("template", TempMappingConstants.BASEDATA_TEMPLATE_ID);
        }
    }


    private void changeFromOtherBtn() {
        // The import button stays hidden in VIEW status; in other statuses the page-source object
        // decides, while its caption is updated in every status.
        Boolean flag = Boolean.FALSE;
        OperationStatus status = getView().getFormShowParameter().getStatus();
        if(status.getValue() != OperationStatus.VIEW.getValue()){
            flag = logicEntityPageSourceBo.getFromOtherPageOpenBo().isShowBtn();
        }
        setImportOtherBtnName(logicEntityPageSourceBo.getFromOtherPageOpenBo().getShowBtnName());
        getView().setVisible(flag,"fromotherentity");
    }

    protected final void setImportOtherBtnName(String name){
        if (HRStringUtils.isEmpty(name)){
            return;
        }
        // Builds {text: {languageCode: name}} so only the caption for the current language is
        // replaced; an empty name leaves the caption unchanged.
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(1);
        Map<String, Object> textMap = Maps.newHashMapWithExpectedSize(1);
        textMap.put(Lang.get().toString(),name);
        map.put("text", textMap);
        getView().updateControlMetadata("fromotherentity", map);
    }

    protected final void setTableValueByIdList(Collection<Long> ids, String location, boolean importProp){
        // Loads the property records for the ids; when none come back, no rows are added.
        List<DynamicObject> propList = this.propDomainService.getPropInfoByIds(ids);
        if (CollectionUtils.isEmpty(propList)){
            return;
        }
        addTableValue(propList, location, importProp);
    }

    private void addTableValue(List<DynamicObject> propList, String location, boolean importProp) {
        // Row indexes continue from the largest existing index, each new row taking the next
        // value.
        int index = LogicEntityUtils.getEntryMaxIndex(getModel().getEntryEntity("entryentity"));
        // The queue holds one generated key per property. Keys are polled per row, and when the
        // queue is empty the property's own propkey is used. For example, three properties with
        // two queued keys give the third row its stored propkey.
        Queue<String> proKeyQueue = getEntryPropKey(propList.size(), location, importProp);

        TableValueSetter vs = LogicEntityUtils.buildCommonTableValueSetter();
        for (DynamicObject prop : propList) {
            index = LogicEntityUtils.getEntryNextIndex(index);
            // Values must follow the column order of the setter built by
            // buildCommonTableValueSetter; "10" is the property type, and the property id fills
            // both of the last two columns.
            vs.addRow(new Object[] {prop.get("name"), prop.getString("fieldtype"), CollectionUtils.isEmpty(proKeyQueue)? prop.getString("propkey") : proKeyQueue.poll(), prop.get("must"), prop.get("bizrule"),
                    LogicEntityUtils.getAlias(prop.getString("fieldtype"), prop.getString("fieldconfig")), prop.getString("fieldconfig"), "10", null, index,prop.get("description"),
                    ISVService.getISVInfo().getId(),false,prop.getLong("id"),prop.getLong("id")});
        }

        AbstractFormDataModel model = (AbstractFormDataModel) getModel();
        // beginInit/endInit wrap the batch insert so the rows are created in initialization mode.
        model.beginInit();
        model.batchCreateNewEntryRow("entryentity", vs);
        model.endInit();
    }

    private Queue<String> getEntryPropKey(int size, String location, boolean importProp) {
        return this.logicEntityPageSourceBo.getPropKeyGenerateBo().generate(size, location, importProp);
    }

    private void changePropTypeSelect(){
        // Field types allowed for this page, taken from the page-source configuration.
        Set<String> fieldTypeSet = this.logicEntityPageSourceBo.getFieldTypeConfigBo().getConfigSet();

        // 设置字段类型筛选
        ComboEdit comboEdit = this.getControl("fieldtype");
        // Starts from every option of the fieldtype combo property on hrbm_logicentity, so
        // configured values not in that property never appear.
        List<ValueMapItem> allValueMapItemPropList = getAllValueMapItemPropList("fieldtype");
        List<ComboItem> valueMapItemList = allValueMapItemPropList.stream().map(it-> getComboItem(it, fieldTypeSet)).collect(Collectors.toList());
        comboEdit.setComboItems(valueMapItemList);
    }

    /**
     * Allowed types become plain items; all others are still returned, built with the
     * four-argument constructor and false, so the list keeps every option of the property.
     */
    private ComboItem getComboItem(ValueMapItem it, Set<String> fieldTypeSet) {
        if (fieldTypeSet.contains(it.getValue())){
            return new ComboItem(it.getName(),it.getValue());
        }
        return new ComboItem(null, it.getName(), it.getValue(), false);
    }


    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // Runs on every bind, so filtering and visibility also apply to existing records, which
        // never pass through afterCreateNewData.
        changePropTypeSelect();
        controlFormFieldDisplay();
        controlRelL4L5Display();
    }

    private void controlRelL4L5Display() {
        // For every ext case except the person bill extension field, visibility of the two import
        // columns follows the page-source setting; for that case they are left as they are.
        if (! StringUtils.equals(this.extCaseStrValue, ExtCaseEnum.PERSON_BILL_EXT_FIELD.getStrId())){
            getView().setVisible(this.logicEntityPageSourceBo.getFromOtherPageOpenBo().isShowListRelPropRow(),"importentityname","importpropname");
        }
    }

    private List<ValueMapItem> getAllValueMapItemPropList(String field) {
        // The cast assumes the named field is a combo property on hrbm_logicentity.
        MainEntityType mainType = EntityMetadataCache.getDataEntityType("hrbm_logicentity");
        ComboProp comboProp = (ComboProp) ConvertUtils.convert(mainType.findProperty(field));
        return comboProp.getComboItems();
    }

    private void controlFormFieldDisplay() {
        // In basedata mode the business rule and parent fields are hidden; in other modes the menu
        // location and control entity fields are hidden.
        if (isBDOpenType()) {
            getView().setVisible(Boolean.FALSE,"bizrule","pid");
        } else {
            getView().setVisible(Boolean.FALSE, "menulocal","controlentity");
        }
    }

    private LogicEntityPageSourceParam getLogicEntityPageSourceParam(){
        // Bundles the model, the converted custom values and the show parameter, so
        // initCustomParam must run before this.
        return new LogicEntityPageSourceParam(getModel(),
                ConvertUtils.toLong(this.mainEntityObj), ConvertUtils.toString(this.openTypeObj),
                ConvertUtils.toLong(this.nodeId), extCaseStrValue, this.customParamMap,
                getView().getFormShowParameter());
    }

    private void addEntryObj() {
        // Loads the entry collection, with getDataEntity(true), and appends the row to the data
        // entity directly instead of going through model.setValue.
        DynamicObjectCollection propEntry = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        DynamicObject propDyc = propEntry.addNew();

        // Mandatory BigIntField "id" row with index 1, marked as primary and extend, owned by the
        // current ISV.
        propDyc.set("must", true);
        propDyc.set("fieldtype", "BigIntField");
        propDyc.set("ename", "ID");
        propDyc.set("epropkey", "id");
        propDyc.set("eindex", 1);
        propDyc.set("eisv", ISVService.getISVInfo().getId());
        propDyc.set("proptype", "10");
        propDyc.set("extend",true);
        propDyc.set("primary",true);

        //设置只读
        this.getView().setEnable(Boolean.FALSE, 0, PropConstants.FIELD_SET.toArray(new String[0]));
    }

    @Override
    public void afterBindData(EventObject evt) {
        // The number field is locked first and unlocked only when the ext case and ISV type allow
        // it, the record is not in customization status "1" and no runtime metadata with that
        // number exists yet.
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        this.getView().setEnable(Boolean.FALSE, "number");

        String number = this.getView().getModel().getDataEntity().getString("number");
        String cusStatus = this.getView().getModel().getDataEntity().getString("cusstatus");
        String extCaseId = this.getView().getFormShowParameter().getCustomParam("logicentity_extCaseKey");
        String isvType = this.getView().getModel().getDataEntity().getString("isvtype");
        if (this.logicEntityDomainService.checkNumberIsEnable(extCaseId, isvType)
                && !HRStringUtils.equals("1", cusStatus)) {
            if (!MetadataUtils.isExist(number)) {
                this.getView().setEnable(Boolean.TRUE, "number");
            }
        }
        // Also sets billPkId and billPid as a side effect, so it must run before the copy and edit
        // branches read them.
        String sceneType = getSceneType();
        DynamicObject dataEntity  = getModel().getDataEntity();
        // 加载分录数据
        List<DynamicObject> propList = new ArrayList<>();
        // The new scene keeps this empty relation map and an empty property list, so no rows are
        // loaded.
        Map<Long, Long> proRelMap = Collections.EMPTY_MAP;
        if (StringUtils.equals(SCENE_NEW, sceneType)) {
            // 新增场景
            getModel().setValue("isv", ISVService.getISVInfo().getId());
        } else if (StringUtils.equals(SCENE_COPY, sceneType)) {
            // 复制场景
            propList = doCopyLogicEntity(this.billPkId, propList, (BillShowParameter) this.getView().getFormShowParameter(), this.billPid);
            getModel().setValue("isv", ISVService.getISVInfo().getId());
            // The relation map goes from source property to target property for relation type
            // "B1"; on a duplicate source the later target wins.
            proRelMap = this.propRelDomainService.getProRelByEntityIdAndRelType(this.billPkId,"B1")
                    .stream().collect(Collectors.toMap(dy -> dy.getLong("sourceprop"), dy -> dy.getLong("targetprop"),(v1,v2)->v2));
        } else {
            // 编辑、查看场景
            propList = this.propDomainService.getExcludeWhitePropInfobyLogicEntityId(this.billPkId);
            // Edit and view take the properties of the bound record; the "only property" label
            // shows only in view.
            handleOnlyProp(status);
            proRelMap = this.propRelDomainService.getProRelByEntityIdAndRelType(this.billPkId,"B1")
                    .stream().collect(Collectors.toMap(dy -> dy.getLong("sourceprop"), dy -> dy.getLong("targetprop"),(v1, v2)->v2));
        }
        // 设置实体卡片
        setEntityCardEntry(this.billPkId);

        setRelProp();

        doAfterBindData();
        changeFromOtherBtn();
        // Without properties the method stops here, so the row loading, entity-field handling and
        // dirty-flag reset below are skipped.
        if (CollectionUtils.isEmpty(propList)) {
            return;
        }
        // Rows are rebuilt from propList; clearing the dirty flag keeps this loading from counting
        // as a user change, and updateView refreshes the grid.
        loadPropEntry(this.billPkId, propList, StringUtils.equals(SCENE_COPY, sceneType), proRelMap);
        handleEntityField();
        LogicEntityUtils.controlEntry(getView(), getModel());
        getModel().setDataChanged(false);
        this.getView().updateView("entryentity");
    }

    private void setRelProp() {
        // Relations are looked up by the bound record's own id, mapping each source property id to
        // its target id.
        Map<Long, Long> proRelMap = this.propRelDomainService.getProRelByEntityIdAndRelType(getModel().getDataEntity().getLong("id"), "B1")
                .stream().collect(Collectors.toMap(dy -> dy.getLong("sourceprop"), dy -> dy.getLong("targetprop"), (v1, v2) -> v2));

        if (CollectionUtils.isEmpty(proRelMap)) {
            return;
        }

        DynamicObjectCollection entryEntityCol = getModel().getEntryEntity("entryentity");
        int index = 0;
        // Position counter kept alongside the iteration so setValue can address the row by index.
        for (DynamicObject entityDy : entryEntityCol) {
            Long otherImportProp = proRelMap.get(entityDy.getLong("id"));
            if (otherImportProp != null) {
                getModel().setValue("personimportprop", otherImportProp, index);
                getModel().setValue("otherImportProp", otherImportProp, index);
            }
            index++;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // Null-safe extraction; the name is null when the event or its property is missing, and
        // the lookup is then left unfiltered.
        String sourceName = Optional.ofNullable(evt)
                .map(BeforeF7SelectEvent::getProperty)
                .map(IMetadata::getName)
                .orElse(null);
        if (HRStringUtils.equals(sourceName, "menulocal")){
            // Assumes the lookup opens as a list, whose filter list is extended in place.
            ListShowParameter listShowParameter = (ListShowParameter) evt.getFormShowParameter();
            List<QFilter> qFilters = listShowParameter.getListFilterParameter().getQFilters();

            Object currentNodeId = this.getView().getFormShowParameter().getCustomParam("curnodeid");
            // Collects the "number" of each non-null basedata entry in every app's "appnumber"
            // collection; with no apps the filter uses an empty list.
            List<DynamicObject> appList = this.appDomainService.getAppInfoListByCloudId(ConvertUtils.toLong(currentNodeId));
            List<String> platAppList = Lists.newArrayListWithCapacity(10);
            appList.stream().map(app -> app.getDynamicObjectCollection("appnumber")).filter(Objects::nonNull)
                    .forEach(app -> app.stream().map(ap -> ap.getDynamicObject("fbasedataid")).filter(Objects::nonNull)
                            .map(ap -> ap.getString("number")).forEach(ap -> platAppList.add(ap)));
            qFilters.add(new QFilter("app.number", "in", platAppList));
        }
    }

    /**
     * In ADDNEW a positive pkid means copy and zero means new. Other statuses reload billPkId from
     * the bound record and return "SCENE_" plus the numeric status, which matches neither marker
     * and so takes the edit/view branch.
     */
    private String getSceneType() {
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (status.getValue() == OperationStatus.ADDNEW.getValue()) {
            // billPid defaults to billPkId and is replaced by the parent's id when a parent is
            // set.
            this.billPid = this.billPkId;
            DynamicObject parent = this.getView().getModel().getDataEntity().getDynamicObject("pid");
            if (parent != null) {
                this.billPid = parent.getLong("id");
            }
            if (this.billPkId > 0L) {
                return "SCENE_COPY";
            }
            return "SCENE_NEW";
        }
        DynamicObject dataEntity = this.getModel().getDataEntity();
        this.billPkId = dataEntity.getLong("id");
        return "SCENE_" + status.getValue();
    }


    private List<DynamicObject> doCopyLogicEntity(long id, List<DynamicObject> propList, BillShowParameter showParameter, long pid) {
        // A "pkid" custom parameter, when present, takes precedence over the passed id.
        long pkId = showParameter.getCustomParam("pkid") == null ? id : ((Long) showParameter.getCustomParam("pkid")).longValue();
        DynamicObject logicEntityInfo = this.logicEntityDomainService.getLogicEntityInfoById(pkId);
        if (logicEntityInfo != null) {
            // The copy gets a fresh number from the parent id, open type and node, and a fresh
            // index, while the business object is copied from the source.
            this.getModel().setValue("number",
                    this.logicEntityDomainService.getLogicEntityNumber(pid, ConvertUtils.toString(this.openTypeObj), ConvertUtils.toLong(this.nodeId)));
            this.getModel().setValue("index",
                    this.logicEntityDomainService.getLogicEntityIndex(ConvertUtils.toLong(this.nodeId)));
            this.getModel().setValue("bizobj", logicEntityInfo.get("bizobj"));
            propList = this.propDomainService.getExcludeWhitePropInfobyLogicEntityId(pkId);
            // The template is written both to the model and back to the show parameters, so later
            // reads of the parameter see the same id.
            if (!ObjectUtils.isEmpty(this.template)) {
                this.getModel().setValue("template", ConvertUtils.toLong(this.template));
                this.getView().getFormShowParameter().setCustomParam("template", ConvertUtils.toLong(this.template));
            }
            // Rows already in the entry are reset to customization status "0" before the view is
            // refreshed.
            handleCopyEntry();
            this.getView().updateView("entryentity");
        }
        return propList;
    }

    private void doAfterBindData() {
        // Two specific permissions on hrbm_bmmanagement decide whether modify and save-and-effect
        // stay visible.
        if (!PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(), "hrbm",
                "hrbm_bmmanagement", "4715a0df000000ac")) {
            this.getView().setVisible(Boolean.FALSE, new String[] { "modify" });
        }

        if (!PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(), "hrbm",
                "hrbm_bmmanagement", "/KT6ZLHIL0Y8")) {
            this.getView().setVisible(Boolean.FALSE, new String[] { "saveandeffect" });
        }
        DynamicObject dataEntity = this.getModel().getDataEntity();
        boolean isMainEntity = dataEntity.getBoolean("mainentity");
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // In view status, row add/delete is hidden; copy is hidden for main entities and otherwise
        // follows the base-config rule for the business object number, with "" when none is set.
        if (status.getValue() == OperationStatus.VIEW.getValue()) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"newentry", "deleteentry"});
            if(isMainEntity){
                this.getView().setVisible(Boolean.FALSE, new String[]{"copy"});
            }else{
                DynamicObject bizObj = dataEntity.getDynamicObject("bizobj");
                boolean showCopyBtn = baseConfigDomainService.isShowCopyBtn(bizObj!=null?bizObj.getString("number"):"");
                this.getView().setVisible(showCopyBtn, new String[]{"copy"});
            }
        } else if (status.getValue() == OperationStatus.ADDNEW.getValue()) {
            this.getView().setVisible(Boolean.TRUE, new String[] { "newentry", "deleteentry" });
            hideTabNavigation();
        } else if (status.getValue() == OperationStatus.EDIT.getValue()) {
            this.getView().setVisible(Boolean.TRUE, new String[] { "newentry", "deleteentry" });
            if (!HRStringUtils.equals(dataEntity.getString("isv"), ISVService.getISVInfo().getId())) {
                this.getView().setEnable(Boolean.FALSE, new String[] { "name", "index", "bizrule", "description" });
            }
            hideTabNavigation();
        }

        // B端模式特殊处理
        if (isBDOpenType()) {
            // In basedata mode the menu location is mandatory, and control entity is locked once
            // runtime metadata with this record's number exists.
            final BasedataEdit basedataEdit = this.getView().getControl("menulocal");
            basedataEdit.setMustInput(true);
            if (checkPropCusStatus()){
                getView().setEnable(Boolean.FALSE,"controlentity");
            }
        }

    }

    private boolean checkPropCusStatus(){
        // True when runtime metadata exists under the record's number, meaning it has already been
        // generated.
        return MetadataUtils.isExist(getModel().getDataEntity().getString("number"));
    }

    private void setEntityCardEntry(long logicId) {
        // Outside view status the advanced container is hidden and no card list is opened.
        if (this.getView().getFormShowParameter().getStatus() != OperationStatus.VIEW) {
            this.getView().setVisible(false,
                    new String[] { VIEW_ADVCONAP });
            return;
        }

        // The logic entity ids of the cards filter an hrbm_entitycardentry list opened inside
        // view_flex and ordered by index; with no cards the container is hidden.
        DynamicObject[] entityCards = this.entityCardDomainService.queryEntityCards(logicId);
        if (entityCards.length > 0) {
            Set<Long> logicIdSet = Arrays.stream(entityCards)
                    .map(dy -> dy.getLong("logicentity")).collect(Collectors.toSet());
            ListShowParameter listShowParameter = new ListShowParameter();
            listShowParameter.setBillFormId("hrbm_entitycardentry");
            listShowParameter.getOpenStyle().setTargetKey(VIEW_FLEX);
            listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            listShowParameter.getListFilterParameter()
                    .setFilter(new QFilter("logicentity", "in", logicIdSet));
            listShowParameter.getListFilterParameter().setOrderBy("index");
            this.getView().showForm(listShowParameter);
            this.getView().setVisible(true, new String[] { VIEW_ADVCONAP });
        } else {
            this.getView().setVisible(false,
                    new String[] { VIEW_ADVCONAP });
        }
    }

    private void handleCopyEntry() {
        // Every copied row is marked with customization status "0".
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        if (CollectionUtils.isNotEmpty(entryEntity)) {
            entryEntity.forEach(row -> {
                row.set("epropkey", row.get("epropkey"));
                row.set("ecusstatus","0");
            });
        }
    }

    private void handleOnlyProp(OperationStatus status) {
        // The label is visible only in view status.
        this.getView().setVisible(OperationStatus.VIEW.equals(status),"proponlylabel");
    }

    /**
     * Clears and rebuilds the rows. When not copying and the id is non-zero, rows whose propkey
     * appears in the runtime metadata get sync = true. When copying, ids are left unset so the
     * rows are new; extend is true only for keys in the template field list plus "id", and
     * non-extend rows take the current ISV.
     */
    private void loadPropEntry(long id, List<DynamicObject> propList, boolean isCopy, Map<Long,Long> proRelMap) {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        entryEntity.clear();

        Set<String> metadataPropNumberSet = Sets.newHashSetWithExpectedSize(16);
        if (!isCopy && id != 0L) {
            metadataPropNumberSet = getMetadataPropNumbers(id);
        }
        Set<String> finalMetadataPropNumberSet = metadataPropNumberSet;
        List<String> fieldNumberList = Lists.newArrayListWithExpectedSize(10);
        fieldNumberList.add("id");
        if (isCopy) {
            // A missing template is looked up as id 0.
            String platTemplateId = this.tempMappingDomainService.getPlatTemplateIdByTempMappingId(template == null ? 0L : ConvertUtils.toLong(this.template));
            // In basedata mode the platform template is chosen from the control entity flag
            // instead.
            if (isBDOpenType()){
                platTemplateId = this.tempMappingDomainService.getBaseDataPlatTemplateIdById(getModel().getDataEntity().getBoolean("controlentity"));
            }
            // Template field keys are added only when that metadata actually exists; otherwise
            // only "id" counts as inherited.
            if (StringUtils.isNotEmpty(platTemplateId) && MetadataUtils.isExist(platTemplateId)) {
                fieldNumberList.addAll(MetadataUtils.getFieldNumberList(platTemplateId));
            }
        }

        Map<Long,DynamicObject> relPropMap = getRelPropMap(proRelMap);
        // Rows are created in ascending property index order.
        propList.stream().sorted(Comparator.comparing(prop -> prop.getInt("index")))
                .forEach(prop -> {

                    DynamicObject dyc = new DynamicObject(entryEntity.getDynamicObjectType());
                    if(!isCopy){
                        dyc.set("id", prop.getLong("id"));
                        dyc.set("ecusstatus", prop.getString("cusstatus"));
                    }
                    // personimportprop receives the target property object from relPropMap, which
                    // is null when the target was not found.
                    Long otherImportProp = proRelMap.get(prop.getLong("id"));
                    if (otherImportProp != null) {
                        dyc.set("otherImportProp", otherImportProp);
                        dyc.set("personimportprop", relPropMap.get(otherImportProp));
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
                    dyc.set("extend", prop.getBoolean("extend"));
                    dyc.set("eisv", prop.getString("isv"));
                    dyc.set("sync", false);

                    if (isCopy) {
                        dyc.set("extend", fieldNumberList.contains(prop.getString("propkey")));
                        dyc.set("eisv", dyc.getBoolean("extend") ? prop.getString("isv") : ISVService.getISVInfo().getId());
                        dyc.set("ecusstatus", 0);
                    } else if (id != 0L && finalMetadataPropNumberSet.contains(prop.getString("propkey"))) {
                        dyc.set("sync", true);
                    }
                    entryEntity.add(dyc);
                });
        // Stream sorting is stable, so extend rows move ahead of the rest while each group keeps
        // its index order; rows with indexes 1 extend, 2 not, 3 extend end up as 1, 3, 2.
        List<DynamicObject> sortEntryEntity = entryEntity.stream().sorted(Comparator.comparing(row -> !row.getBoolean("extend"))).collect(Collectors.toList());
        entryEntity.clear();
        entryEntity.addAll(sortEntryEntity);
    }

    /**
     * Loads the target properties of the relation map and indexes them by id; an empty map returns
     * an empty map without a query.
     */
    private Map<Long, DynamicObject> getRelPropMap(Map<Long, Long> proRelMap) {
        if (CollectionUtils.isEmpty(proRelMap)){
            return Maps.newHashMap();
        }
        // Collects the distinct target property ids of all relations.
        Set<Long> relPropIdSet = proRelMap.entrySet().stream().map(it -> it.getValue()).collect(Collectors.toSet());
        List<DynamicObject> relPropDyList = this.propDomainService.getSimplePropList(relPropIdSet);
        return relPropDyList.stream().collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (o1, o2) -> o2));
    }

    /**
     * For each related metadata number, checked to exist or else an HRBMBizException is raised, it
     * collects "id", the keys of items that are neither entry entities nor children of one, and
     * the keys of attachment panels on the form.
     */
    private Set<String> getMetadataPropNumbers(Long id) {
        Set<String> metadataPropNumberSet = Sets.newHashSetWithExpectedSize(16);
        List<DynamicObject> logicEntityRelList = this.logicEntityRelDomainService.getLogicEntityRelInfoByLogicEntityId(id);
        logicEntityRelList.forEach(logic -> {
            String metadataNum = getMetadataNumber(logic.getString("metadatanum"));
            if (!MetadataDao.checkNumber(metadataNum))
                throw new HRBMBizException(
                        String.format(Locale.ROOT, BizModelMsgEnum.METADATA_NOT_EXIST.get(), metadataNum));
            MainEntityType mainEntityType = MetadataUtils.getMainEntityType(metadataNum);
            EntityMetadata entityMetadata = (EntityMetadata)MetadataDao.readRuntimeMeta(
                    MetadataDao.getIdByNumber(mainEntityType.getName(), MetaCategory.Entity),
                    MetaCategory.Entity);
            List<ControlAp<?>> formMetadata = MetadataUtils.getFormMetadata(mainEntityType.getName());
            List<ControlAp<?>> fileAps = null;
            if (CollectionUtils.isNotEmpty(formMetadata)){
                fileAps = formMetadata.stream().filter(form -> form instanceof AttachmentPanelAp).collect(Collectors.toList());
            }
            List<EntityItem<?>> items = entityMetadata.getItems();
            // Entry entity ids are gathered first so that fields inside entries can be excluded by
            // their parent id.
            Set<String> entryEntityIdSet = items.stream().filter(item -> item instanceof EntryEntity).map(item -> item.getId()).collect(Collectors.toSet());
            items.forEach(item -> {
                if (item instanceof MainEntity) {
                    metadataPropNumberSet.add("id");
                    return;
                }
                if (!(item instanceof EntryEntity) && !entryEntityIdSet.contains(item.getParentId())) {
                    metadataPropNumberSet.add(item.getKey());
                    return;
                }
            });
            // Attachment panels are controls rather than entity items, so their keys are added
            // from the form metadata.
            if (fileAps != null && fileAps.size() > 0)
                fileAps.forEach(ap -> metadataPropNumberSet.add(ap.getKey()));
        });
        return metadataPropNumberSet;
    }

    /**
     * Keeps the text before the first "."; "abc.def" gives "abc", and a string without a dot is
     * returned whole.
     */
    private String getMetadataNumber(String metadataNumber) { return Splitter.on(".").splitToList(metadataNumber).get(0); }

    /**
     * Each row gets its alias text. fieldextattrname stays editable only on rows owned by the
     * current ISV, not extended and of a field type with extension config; every other row is
     * disabled.
     */
    private void handleEntityField() {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        if (!ObjectUtils.isEmpty(entryEntity)) {
            String curIsv = ISVService.getISVInfo().getId();
            for (int i = 0; i < entryEntity.size(); i++) {
                DynamicObject entity = entryEntity.get(i);
                String item = entity.getString("fieldconfig");
                String isv = entity.getString("eisv");
                boolean extend = entity.getBoolean("extend");

                setFieldItemName(entity, item);
                // Passing false keeps the row's existing alias and config values.
                setExtFieldEnable(i, false);
                if (HRStringUtils.equalsIgnoreCase(curIsv, isv) && !extend) {
                    // Field types without extension config are disabled even on rows owned by the
                    // current ISV.
                    boolean hasFieldConfig = FieldTypeEnum.getExtField(entity.getString("fieldtype"));
                    if (!hasFieldConfig) {
                        this.getView().setEnable(hasFieldConfig, i, new String[] { "fieldextattrname" });
                    }
                } else {
                    this.getView()
                            .setEnable(Boolean.FALSE, i,
                                    new String[] { "fieldextattrname" });
                }
            }
        }
    }


    private void setFieldItemName(DynamicObject entity, String item) {
        if (StringUtils.isEmpty(item)){
            return;
        }
        String fieldType = entity.getString("fieldtype");
        // A parser is looked up per field type, and the alias is written into the row's data
        // object directly.
        IMetaDataFieldParser metaDataFieldParser = MetaDataFieldParserFactory.getMetaDataFieldParser(fieldType);
        if (metaDataFieldParser!=null){
            //等于null说明没有要特殊处理的字段类型
            String alias = metaDataFieldParser.parseAlias(item);
            entity.set("fieldextattrname", alias);
        }

    }

    /**
     * Clears the alias and config of the given row only when the flag is true; with false nothing
     * changes.
     */
    protected void setExtFieldEnable(int entryCurrentRowIndex, boolean isDeleteAllValue) {
        if (isDeleteAllValue) {
            this.getModel().setValue("fieldextattrname", null, entryCurrentRowIndex);
            this.getModel().setValue("fieldconfig", null, entryCurrentRowIndex);
        }
    }

    /**
     * Resolves mapping, template and template id, returning quietly when the mapping or its
     * template is missing. It then requests an index list sized to the template entity's property
     * count and lets ExtTemplateUtils add the template's fields to the entry, leaving out
     * blacklisted columns.
     */
    private void handleInheritFieldByTemplate(Object template, boolean supportContainWhite) {
        DynamicObject tempDyc = this.tempMappingDomainService.getTempMappingById(ConvertUtils.toLong(template));
        if (Objects.isNull(tempDyc)) {
            return;
        }

        DynamicObject templateEntity = tempDyc.getDynamicObject("template");

        if (Objects.isNull(templateEntity)) {
            return;
        }

        String templateId = templateEntity.getString("id");
        DynamicObjectCollection entryEntity = getModel().getDataEntity(true)
                .getDynamicObjectCollection("entryentity");
        LinkedList<Integer> propIndexList = this.propDomainService.getPropIndexList(null,
                MetadataUtils.getMainEntityType(templateId).getProperties().size());
        Set<String> excludeColumns = iBaseConfigDomainService.getPropBlackList();
        ExtTemplateUtils.handleExtTemplateField(supportContainWhite, excludeColumns, templateId,
                entryEntity, propIndexList);
    }

    /**
     * 超链接点击事件
     *
     * @param args
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent args) {
        // Rows in customization status "0" show a tip and open nothing. Otherwise the property
        // opens in view mode in a new tab, but only for the epropkey column and only once the
        // logic entity itself has been saved with a non-zero id.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        DynamicObject currentEntryDy = entryEntity.get(args.getRowIndex());
        if ("0".equals(currentEntryDy.getString("ecusstatus"))) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("当前属性尚未生效，无法查看属性信息，请在属性生效后再进行点击查看。",
                            "LogicEntityEditPlugin_0", "hdtc-hrbm-formplugin", new Object[0]));
            return;
        }
        Long primaryKeyValue = currentEntryDy.getLong("id");
        Long id  = getModel().getDataEntity().getLong("id");
        if (StringUtils.equals("epropkey", args.getFieldName()) && id != 0L) {
            CommonPageUtils.showBillForm(this.getView(), "hrbm_prop", primaryKeyValue, null,
                    OperationStatus.VIEW, ShowType.MainNewTabPage);
        }
    }

    /**
     * 页签数据点击
     *
     * @param evt
     */
    @Override
    public void tabSelected(TabSelectEvent evt) {
        // The info tab hides modify and copy and loads the info page into the tab. The "tab" page
        // shows modify again by permission and shows copy only for non-main entities the base
        // config allows.
        String tabKey = evt.getTabKey();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        long id = dataEntity.getLong("id");
        if (HRStringUtils.equals(tabKey, LOGIC_ENTITY_TAB)) {
            this.getView().setVisible(Boolean.FALSE, BTN_ARR);
            CommonPageUtils.showPageInContainer(this.getView(),
                    "hrbm_logicentity_info", id, LOGIC_ENTITY_TAB);
        } else if (HRStringUtils.equals(tabKey, "tab")) {

            if (!PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(), "hrbm",
                    "hrbm_bmmanagement", "4715a0df000000ac")) {
                this.getView().setVisible(Boolean.FALSE, new String[] { "modify" });
            } else {
                this.getView().setVisible(Boolean.TRUE, new String[] { "modify" });
            }
            DynamicObject bizObj = dataEntity.getDynamicObject("bizobj");
            boolean showCopyBtn = !dataEntity.getBoolean("mainentity") && baseConfigDomainService.isShowCopyBtn(bizObj!=null?bizObj.getString("number"):"");
            this.getView().setVisible(showCopyBtn, "copy");
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);

        // Any status other than ADDNEW is switched to VIEW before the form opens.
        FormShowParameter formShowParameter = e.getFormShowParameter();
        if (formShowParameter.getStatus().getValue() != OperationStatus.ADDNEW.getValue()) {
            formShowParameter.setStatus(OperationStatus.VIEW);
        }
        // The caption is generated from the adjusted show parameter, so it reflects the forced
        // status.
        e.getFormShowParameter()
                .setCaption(PageTitleBoFactory.generate(new PageTitleParam( formShowParameter)).getPageTitle());
    }

    private void hideTabNavigation(){
        // Control metadata update that hides the tab navigation bar; it is used in add-new and
        // edit status.
        Map<String,Object> ctrl=new HashMap<>();
        ctrl.put("hideNav",true);
        getView().updateControlMetadata("tabap",ctrl);

    }
}
