/*
 * Export plugin that turns a list of logic entities into one spreadsheet row per base-data record.
 * afterQueryData keeps the ids of logic entities whose metadata exists and has number, name and
 * enable fields, then passes them to beforeWriteData through the event's custom parameters.
 * beforeWriteData keeps the first template row, clears the row list, and pages through each
 * related entity's records, filling a fresh copy of the template for each record.
 * beforeCreateHeaderColumn adds the custom columns described by the field-name map and drops the
 * raw number column.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import kd.bos.bd.pojo.CtrlStrategyEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.business.domain.model.bean.LogicEntityRelBean;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityRelEntityService;
import kd.hdtc.hrdbs.business.entity.IBaseCommonDomainService;
import kd.hdtc.hrdbs.common.constants.AppConstants;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hr.expt.common.plugin.AfterQueryDataEventArgs;
import kd.hr.expt.common.plugin.BeforeCreateHeaderColumnEventArgs;
import kd.hr.expt.common.plugin.BeforeWriteDataEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;

/**
 * 基础数据导出插件
 */
public class BasicModelExportPlugin implements HRExportPlugin {
    private static final Log logger = LogFactory.getLog(BasicModelExportPlugin.class);

    /**
     * 逻辑实体domain类
     **/
    private final ILogicEntityDomainService iLogicEntityDomainService = ServiceFactory.createInstance(ILogicEntityDomainService.class);
    /**
     * 逻辑实体关联实体domain类
     **/
    private final ILogicEntityRelEntityService iLogicEntityRelEntityService = ServiceFactory.createInstance(ILogicEntityRelEntityService.class);
    /**
     * 逻辑实体及实体关联关系
     **/
    private static final String BASIC_MODEL_AND_APP_KEY = "BASIC_MODEL_AND_APP_KEY";

    /**
     * 自定义字段和原字段的映射关系
     **/
    Map<String, String> CUSTOM_FIELD_AND_FIELD_MAP = ImmutableMap.of(
            "namevalue", "name",
            "numbervalue", "number",
            "enablevalue", "enable",
            "createorg", "createorg",
            "ctrlstrategy", "ctrlstrategy"

    );
    /**
     * Display texts for the usage-status column: an enable value of "1" gets the enabled text, and
     * any other non-null value gets the disabled text.
     */
    private final String ENABLED_STR = ResManager.loadKDString("启用", "BasicModelExportPlugin_6", "hdtc-hrbm-formplugin");
    private final String DISABLED_STR = ResManager.loadKDString("禁用", "BasicModelExportPlugin_7", "hdtc-hrbm-formplugin");
    /**
     * 基础数据模型字段以及字段名称映射关系集合：key：字段标识，value：字段名称
     */
    private final Map<String, String> BASIC_MODEL_ADD_FIELD_AND_FIELD_NAME_MAP = ImmutableMap.of(
            "basicname", ResManager.loadKDString("基础资料", "BasicModelExportPlugin_0", "hdtc-hrbm-formplugin"),
            "numbervalue", ResManager.loadKDString("编码", "BasicModelExportPlugin_1", "hdtc-hrbm-formplugin"),
            "namevalue", ResManager.loadKDString("名称", "BasicModelExportPlugin_2", "hdtc-hrbm-formplugin"),
            "enablevalue", ResManager.loadKDString("使用状态", "BasicModelExportPlugin_3", "hdtc-hrbm-formplugin"),
            "createorg", ResManager.loadKDString("创建组织", "BasicModelExportPlugin_4", "hdtc-hrbm-formplugin"),
            "ctrlstrategy", ResManager.loadKDString("控制策略", "BasicModelExportPlugin_5", "hdtc-hrbm-formplugin")
    );

    @Override
    public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
        HRExportPlugin.super.beforeCreateHeaderColumn(args);
        List<ExportHeaderWriterFormat> headerWriterFormatList = args.getHeaderWriterFormats();
        headerWriterFormatList.forEach(headerWriterFormat -> {
            // Each header format gets its custom columns through the domain service, using the
            // key-to-title map; the second argument is passed as null.
            iLogicEntityDomainService.handleCustomColumn(headerWriterFormat, null, BASIC_MODEL_ADD_FIELD_AND_FIELD_NAME_MAP);
            // 对列进行过滤，忽略多余的列
            headerWriterFormat.getFields().remove("number");
            // The number entry is removed from both fields and properties so the two stay aligned;
            // codes are exported through the numbervalue custom column instead.
            headerWriterFormat.getProperties().remove("number");
        });

    }

    protected final IBaseCommonDomainService iBaseCommonDomainService = kd.hdtc.hrdbs.business.common.ServiceFactory.getService(IBaseCommonDomainService.class);
    /**
     * Controlled base data also selects createorg and ctrlstrategy. These names must match the
     * values in CUSTOM_FIELD_AND_FIELD_MAP, or setValue reads fields that were never loaded.
     */
    private static final String CONTROL_BASIC_SELECT_PROPERTIES = "id,name,number,enable,createorg,ctrlstrategy";
    private static final String NO_CONTROL_BASIC_SELECT_PROPERTIES = "id,name,number,enable";

    /**
     * Custom column keys filled for entities without base-data control; the controlled list below
     * adds createorg and ctrlstrategy.
     */
    private static final List<String> NO_CONTROL_BASIC_CUSTOM_FIELD_LIST = ImmutableList.of(
            "numbervalue", "namevalue", "enablevalue"
    );

    /**
     * Fields that every exported entity must have. afterQueryData checks only these three, even
     * for controlled entities.
     */
    private static final List<String> NO_CONTROL_BASIC_FIELD_LIST = ImmutableList.of(
            "number", "name", "enable"
    );
    private static final List<String> CONTROL_BASIC_CUSTOM_FIELD_LIST = ImmutableList.of(
            "numbervalue", "namevalue", "enablevalue", "createorg", "ctrlstrategy"
    );

    @Override
    public void afterQueryData(AfterQueryDataEventArgs afterQueryDataEventArgs) {
        List<DynamicObject> dataList = afterQueryDataEventArgs.getDataList();
        List<Long> logicEntityIdList = Lists.newArrayListWithExpectedSize(dataList.size());
        dataList.forEach(dy -> {
            // Only the text before the first dot of the logic entity number is used as the entity
            // number for the metadata lookup.
            String[] numbers = dy.getString("number").split("\\.");
            if (MetadataUtils.isExist(numbers[0])) {
                List<String> fieldNumberList = MetadataUtils.getFieldNumberList(numbers[0]);
                HashSet<String> allFieldNumberSet = new HashSet<>(fieldNumberList);
                // An entity that lacks number, name or enable is logged and left out, so its
                // records are never queried in beforeWriteData.
                if (allFieldNumberSet.containsAll(NO_CONTROL_BASIC_FIELD_LIST)) {
                    logicEntityIdList.add(dy.getLong("id"));
                } else {
                    logger.warn("entityNumber:{} number or name or enable field not exist", dy.getString("number"));
                }
            } else {
                logger.error("logicEntityNumber:{}, entityNumber:{} metadata not exist", dy.getString("number"), numbers[0]);
            }
        });
        // beforeWriteData reads this list under the same key to learn which logic entities passed
        // these checks.
        afterQueryDataEventArgs.getCustomParams().put(BASIC_MODEL_AND_APP_KEY, logicEntityIdList);
    }

    @Override
    public void beforeWriteData(BeforeWriteDataEventArgs beforeWriteDataEventArgs) {
        List<Map<Integer, Map<String, Object>>> tplDataRowList = beforeWriteDataEventArgs.getTplDataRows();
        // Row zero is kept as the template before the list is cleared, so every row written
        // afterwards is a filled copy of it.
        Map<Integer, Map<String, Object>> tplDataRow = tplDataRowList.get(0);
        tplDataRowList.clear();
        List<Long> logicEntityIdList = (List<Long>) beforeWriteDataEventArgs.getCustomParams().get(BASIC_MODEL_AND_APP_KEY);
        Map<Long, List<LogicEntityRelBean>> logicEntityIdAndLogicEntityRelEntryListMap = iLogicEntityRelEntityService.queryLogicEntityRelEntryByLogicEntityId(logicEntityIdList);
        Set<String> entityNumberSet = Sets.newHashSetWithExpectedSize(logicEntityIdAndLogicEntityRelEntryListMap.size());
        logicEntityIdAndLogicEntityRelEntryListMap.forEach((logicEntityId, logicEntityRelEntryList) -> {
            logicEntityRelEntryList.forEach(logicEntityRelEntry -> {
                String fullEntityNumber = logicEntityRelEntry.getMetadataNum();
                String[] entityNumbers = fullEntityNumber.split("\\.");
                String entityNumber = entityNumbers[0];
                // Each entity number is exported only once. If several relation entries, from the
                // same or different logic entities, point at the same entity, only the first is
                // queried, and its metadata name fills the basicname column.
                if (entityNumberSet.contains(entityNumber)) {
                    return;
                }
                // The control flag decides both the selected properties and which custom columns
                // are filled.
                boolean control = MetadataUtils.checkBaseDataCtrl(entityNumber);
                String selectProperties = getSelectProperties(control);
                int pageNo = 0;
                QFilter[] qFilter = getQFilter(entityNumber);
                // Paging starts at page zero with AppConstants.TEN_THOUSAND as the page size, and
                // the loop ends at the first empty page.
                DynamicObject[] dynamicObjects = iBaseCommonDomainService.queryPageCollection(entityNumber, selectProperties, qFilter, pageNo, AppConstants.TEN_THOUSAND);
                while (ArrayUtils.isNotEmpty(dynamicObjects)) {
                    Stream.of(dynamicObjects).forEach(dy -> {
                        Map<Integer, Map<String, Object>> newTplDataRow = setValueForCustomColumn(tplDataRow, logicEntityRelEntry.getMetadataName(), control, dy);
                        tplDataRowList.add(newTplDataRow);
                    });
                    pageNo++;
                    dynamicObjects = iBaseCommonDomainService.queryPageCollection(entityNumber, selectProperties, qFilter, pageNo, AppConstants.TEN_THOUSAND);
                }
                // The entity is marked as done only after all of its pages are written.
                entityNumberSet.add(entityNumber);
            });
        });
    }

    private QFilter[] getQFilter(String entityNumber) {
        // History entities get the current-version filter, so only current versions are exported;
        // other entities are queried with an empty filter array.
        boolean hisEntity = MetadataUtils.hisEntity(entityNumber);
        if (hisEntity) {
            return new QFilter[]{QFilterConstants.Q_CURRENTVERSION};
        }
        return new QFilter[0];
    }


    private String getSelectProperties(boolean control) {
        String selectProperties = NO_CONTROL_BASIC_SELECT_PROPERTIES;
        if (control) {
            selectProperties = CONTROL_BASIC_SELECT_PROPERTIES;
        }
        return selectProperties;
    }

    /**
     * 为 customer 列也就是自定义列赋值
     *
     * @param tplDataRow    需要填充的数据行
     * @param metadataName  基础数据名称
     * @param control       是否有控制字段
     * @param dy            基础资料动态对象
     * @return 填充数据后的数据
     */
    private Map<Integer, Map<String, Object>> setValueForCustomColumn(Map<Integer, Map<String, Object>> tplDataRow, String metadataName,
                                                                      boolean control, DynamicObject dy) {
        // Each record gets its own copy because the same template row is reused for every record.
        Map<Integer, Map<String, Object>> newTplDataRow = copyTplDataRow(tplDataRow);
        newTplDataRow.forEach((columnIdx, cellInfoMap) -> {
            // A cell keyed createorg is filled from the record's createorg field only for
            // controlled entities. For uncontrolled ones that cell keeps its template value, since
            // the field was never selected.
            Object customFieldKey = cellInfoMap.get("key");
            if (control) {
                if (CONTROL_BASIC_CUSTOM_FIELD_LIST.contains(customFieldKey)) {
                    setValue(cellInfoMap, dy, CUSTOM_FIELD_AND_FIELD_MAP.get(customFieldKey));
                }
            } else if (NO_CONTROL_BASIC_CUSTOM_FIELD_LIST.contains(customFieldKey)) {
                setValue(cellInfoMap, dy, CUSTOM_FIELD_AND_FIELD_MAP.get(customFieldKey));
            }

            // The base data column gets the relation entry's metadata name for every record,
            // whether or not the entity is controlled.
            if ("basicname".equals(customFieldKey)) {
                cellInfoMap.put("val", metadataName);
            }
        });
        return newTplDataRow;
    }

    /**
     * 设置值
     * @param cellInfoMap   负责存储单元格信息的 map
     * @param dy            基础资料动态对象
     * @param fieldKey      需要原从基础资料中获取的字段
     */
    private void setValue(Map<String, Object> cellInfoMap, DynamicObject dy, String fieldKey) {
        Object value = dy.get(fieldKey);
        // A null field leaves the cell's template value in place.
        if (value == null) {
            return;
        }
        // With enable "1" the cell gets the enabled text; any other value, such as "0", gets the
        // disabled text.
        if ("enable".equals(fieldKey)) {
            cellInfoMap.put("val", "1".equals(value) ? ENABLED_STR : DISABLED_STR);
        } else if ("ctrlstrategy".equals(fieldKey)) {
            // The stored control-strategy code is written out as the description of the matching
            // CtrlStrategyEnum.
            cellInfoMap.put("val", CtrlStrategyEnum.getEnum(dy.getString(fieldKey)).getDescription());
        } else if (value instanceof OrmLocaleValue) {
            cellInfoMap.put("val", dy.getString(fieldKey));
        } else if (value instanceof DynamicObject) {
            cellInfoMap.put("val", dy.getDynamicObject(fieldKey).getString("name"));
        } else {
            cellInfoMap.put("val", value);
        }
    }

    /**
     *  执行深拷贝，以免多次调用 setValue 方法导致覆盖数据
     * @param tplDataRow    需要拷贝的数据
     * @return  拷贝后的数据
     */
    private Map<Integer, Map<String, Object>> copyTplDataRow(Map<Integer, Map<String, Object>> tplDataRow) {
        // Each cell map is copied one level deep, so putting "val" into a copy never reaches the
        // template, while the values inside are still shared.
        Map<Integer, Map<String, Object>> newTplDataRow = new HashMap<>();
        tplDataRow.forEach((columnIdx, cellInfoMap) -> {
            HashMap<String, Object> newCellInfoMap = new HashMap<>(cellInfoMap);
            newTplDataRow.put(columnIdx, newCellInfoMap);
        });
        return newTplDataRow;
    }

}
