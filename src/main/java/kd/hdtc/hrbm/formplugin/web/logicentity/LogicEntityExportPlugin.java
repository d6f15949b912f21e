/*
 * Fills in extra export columns for two entities, logic entities and their properties, by hooking
 * three export events in turn. Before the header is built, extra column definitions are passed to
 * the logic entity domain service for each header format of either entity. After the query,
 * property rows are filtered and ordered. Before writing, the primary keys of the rows are used to
 * load business object data and, for logic entities, their relation entries. These values are then
 * written into each row's matching cells. The injected services and the three column maps are the
 * only state shared between the event methods.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.baseconfig.IBaseConfigDomainService;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.business.domain.model.IPropDomainService;
import kd.hdtc.hrbm.business.domain.model.bean.BizObjBean;
import kd.hdtc.hrbm.business.domain.model.bean.LogicEntityExtInfoBean;
import kd.hdtc.hrbm.business.domain.model.bean.LogicEntityRelBean;
import kd.hdtc.hrbm.business.domain.model.entity.IBizObjEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityRelEntityService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hr.expt.common.plugin.AfterQueryDataEventArgs;
import kd.hr.expt.common.plugin.BeforeCreateHeaderColumnEventArgs;
import kd.hr.expt.common.plugin.BeforeWriteDataEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;

/**
 * @program: kd.hdtc.hrbm.formplugin.web.logicentity
 * @class: LogicEntityExportPlugin
 * @desc: 逻辑实体、属性导出的插件类
 */
public class LogicEntityExportPlugin implements HRExportPlugin {
    /**
     * Each service is obtained from ServiceFactory when the plugin instance is built and is held
     * for the plugin's lifetime.
     */
    private final IBizObjEntityService iBizObjEntityService = ServiceFactory.createInstance(IBizObjEntityService.class);
    private final ILogicEntityDomainService iLogicEntityDomainService = ServiceFactory.createInstance(ILogicEntityDomainService.class);
    private final IPropDomainService iPropDomainService = ServiceFactory.createInstance(IPropDomainService.class);
    private final IBaseConfigDomainService iBaseConfigDomainService = ServiceFactory.createInstance(IBaseConfigDomainService.class);
    private final ILogicEntityRelEntityService iLogicEntityRelEntityService = ServiceFactory.createInstance(ILogicEntityRelEntityService.class);
    /**
     * Keys are the cell keys that setLogicEntityCustomFieldValue later looks for in each row, and
     * values are the localized column titles, so a key renamed here must also be renamed in
     * setCustomValue.
     */
    private final Map<String, String> LOGIC_ENTITY_ADD_FIELD_AND_FIELD_NAME_MAP = ImmutableMap.of("cloud", ResManager.loadKDString("业务云", "LogicEntityExportPlugin_0", "hdtc-hrbm-formplugin", new Object[0]), "app", ResManager.loadKDString("业务应用", "LogicEntityExportPlugin_1", "hdtc-hrbm-formplugin", new Object[0]));
    /**
     * These relation-derived keys are passed to handleCustomColumn as a separate second map, and
     * in beforeWriteData they are merged with the cloud/app keys into one lookup set.
     */
    private final Map<String, String> LOGIC_ENTITY_ADD_POST_FIELD_AND_FIELD_NAME_MAP = ImmutableMap.of("metadatanum", ResManager.loadKDString("元数据编码", "LogicEntityExportPlugin_3", "hdtc-hrbm-formplugin", new Object[0]), "metadataname", ResManager.loadKDString("元数据名称", "LogicEntityExportPlugin_4", "hdtc-hrbm-formplugin", new Object[0]), "table", ResManager.loadKDString("物理表名", "LogicEntityExportPlugin_5", "hdtc-hrbm-formplugin", new Object[0]), "tablename", ResManager.loadKDString("物理表名中文名", "LogicEntityExportPlugin_6", "hdtc-hrbm-formplugin", new Object[0]));
    /**
     * Property rows get a "bizobj" column besides cloud and app, and setPropCustomFieldValue fills
     * all three from a single BizObjBean.
     */
    private final Map<String, String> PROP_ADD_FIELD_AND_FIELD_NAME_MAP = ImmutableMap.of("cloud", ResManager.loadKDString("业务云", "LogicEntityExportPlugin_0", "hdtc-hrbm-formplugin", new Object[0]), "app", ResManager.loadKDString("业务应用", "LogicEntityExportPlugin_1", "hdtc-hrbm-formplugin", new Object[0]), "bizobj", ResManager.loadKDString("业务对象", "LogicEntityExportPlugin_2", "hdtc-hrbm-formplugin", new Object[0]));

    @Override
    public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
        // The default behaviour runs first, then each header format is matched by entity name;
        // formats of any other entity are left alone.
        HRExportPlugin.super.beforeCreateHeaderColumn(args);
        List<ExportHeaderWriterFormat> headerWriterFormatList = args.getHeaderWriterFormats();
        headerWriterFormatList.forEach((headerWriterFormat) -> {
            String entityName = headerWriterFormat.getEnityName();
            if ("hrbm_logicentity".equals(entityName)) {
                this.iLogicEntityDomainService.handleCustomColumn(headerWriterFormat, this.LOGIC_ENTITY_ADD_FIELD_AND_FIELD_NAME_MAP, this.LOGIC_ENTITY_ADD_POST_FIELD_AND_FIELD_NAME_MAP);
            } else if ("hrbm_prop".equals(entityName)) {
                // Properties have no relation-derived columns, so null is passed where logic
                // entities pass the second map.
                this.iLogicEntityDomainService.handleCustomColumn(headerWriterFormat, this.PROP_ADD_FIELD_AND_FIELD_NAME_MAP, null);
            }
        });
    }

    /**
     * The entity type is read from the first row only, so all rows are treated as one entity. An
     * empty or null list returns without calling setDataList. For entities other than "hrbm_prop",
     * the same list is set back unchanged.
     */
    public void afterQueryData(AfterQueryDataEventArgs afterQueryDataEventArgs) {
        List<DynamicObject> dataList = afterQueryDataEventArgs.getDataList();
        if (CollectionUtils.isNotEmpty(dataList)) {
            String name = dataList.get(0).getDataEntityType().getName();
            if ("hrbm_prop".equals(name)) {
                Set<String> excludeColumns = this.iBaseConfigDomainService.getPropBlackList();
                dataList = dataList.stream().filter((dy) -> {
                    // A row is kept only if proptype is "10", enable is "1" and propkey is not on
                    // the blacklist from the base config service; all three checks must pass.
                    return "10".equals(dy.getString("proptype")) && !excludeColumns.contains(dy.getString("propkey")) && "1".equals(dy.getString("enable"));
                }).sorted(Comparator.comparing((prop) -> {
                    // Rows are sorted ascending by their integer "index", so export order follows
                    // that field rather than query order.
                    return prop.getInt("index");
                })).collect(Collectors.toList());
            }

            afterQueryDataEventArgs.setDataList(dataList);
        }

    }

    /**
     * Maps each property to the business object of its logic entity. The key is the logic entity
     * number followed directly by the property number, e.g. "LE01" and "P9" give "LE01P9", which
     * is the same form setPropCustomFieldValue builds from the row cells. Properties without a
     * logic entity, or whose logic entity has no bizobj, are skipped. A repeated key keeps the
     * last bizobj id.
     */
    private Map<String, BizObjBean> getBizObjEntryMapByProp(List<DynamicObject> dataList) {
        Map<String, Long> logicEntityNumberPropNumberAndBizObjIdMap = Maps.newLinkedHashMapWithExpectedSize(dataList.size());
        dataList.forEach((dy) -> {
            DynamicObject logicEntity = dy.getDynamicObject("logicentity");
            if (logicEntity != null && logicEntity.getDynamicObject("bizobj") != null) {
                String logicEntityNumber = logicEntity.getString("number");
                String propNumber = dy.getString("number");
                logicEntityNumberPropNumberAndBizObjIdMap.put(logicEntityNumber + propNumber, logicEntity.getDynamicObject("bizobj").getLong("id"));
            }
        });
        // All collected bizobj ids go to the entity service in one batch call, rather than one
        // lookup per property.
        Map<Long, BizObjBean> bizObjIdAndBizObjEntryMap = this.iBizObjEntityService.queryBizObjEntryById(logicEntityNumberPropNumberAndBizObjIdMap.values());
        Map<String, BizObjBean> logicEntityNumberPropNumberAndBizObjMap = Maps.newLinkedHashMapWithExpectedSize(dataList.size());
        // Keys whose bizobj id has no returned bean are dropped, so callers treat a missing key as
        // "nothing to fill".
        logicEntityNumberPropNumberAndBizObjIdMap.forEach((logicEntityNumberPropNumber, bizObjId) -> {
            BizObjBean bizObjBean = bizObjIdAndBizObjEntryMap.get(bizObjId);
            if (bizObjBean != null) {
                logicEntityNumberPropNumberAndBizObjMap.put(logicEntityNumberPropNumber, bizObjBean);
            }

        });
        return logicEntityNumberPropNumberAndBizObjMap;
    }

    /**
     * Every value in every row's pk map is cast to Long and gathered into one id list. A value of
     * another type throws ClassCastException. An empty or null input returns an empty map without
     * querying.
     */
    private Map<String, BizObjBean> getBizObjEntryMapByPropByPkIds(Map<Integer, Map<String, Object>> rowDataPkIds) {
        if (CollectionUtils.isEmpty(rowDataPkIds)) {
            return new HashMap();
        } else {
            List<Long> propIdList = Lists.newArrayListWithExpectedSize(rowDataPkIds.size());
            rowDataPkIds.forEach((rowIndex, entityPkIdMap) -> {
                entityPkIdMap.values().forEach((propId) -> {
                    propIdList.add((Long)propId);
                });
            });
            List<DynamicObject> propInfoList = this.iPropDomainService.getPropInfoByIds(propIdList);
            return this.getBizObjEntryMapByProp(propInfoList);
        }
    }

    /**
     * Builds, per logic entity number, a bean that holds its business object and its relation
     * entries, each filled only when found. A number gets an entry only if at least one of the two
     * was found. For example, an entity with relations but no bizobj gets a bean whose
     * getBizObjBean is null.
     */
    private Map<String, LogicEntityExtInfoBean> getBizObjEntryMapByLogicEntity(List<DynamicObject> dataList) {
        Map<String, Long> logicEntityNumberAndBizObjIdMap = Maps.newLinkedHashMapWithExpectedSize(dataList.size());
        Map<String, Long> logicEntityNumberAndLogicEntityIdMap = Maps.newLinkedHashMapWithExpectedSize(dataList.size());
        dataList.forEach((dy) -> {
            DynamicObject bizObj = dy.getDynamicObject("bizobj");
            if (bizObj != null) {
                logicEntityNumberAndBizObjIdMap.put(dy.getString("number"), bizObj.getLong("id"));
            }

            // Every row is recorded here, even one without a bizobj, so its relation entries can
            // still be looked up.
            logicEntityNumberAndLogicEntityIdMap.put(dy.getString("number"), dy.getLong("id"));
        });
        // Both lookups are single batch calls keyed by id; the results are joined back to numbers
        // through the two maps built above.
        Map<Long, BizObjBean> bizObjIdAndBizObjEntryMap = this.iBizObjEntityService.queryBizObjEntryById(logicEntityNumberAndBizObjIdMap.values());
        Map<Long, List<LogicEntityRelBean>> logicEntityIdAndLogicEntityRelEntryListMap = this.iLogicEntityRelEntityService.queryLogicEntityRelEntryByLogicEntityId(logicEntityNumberAndLogicEntityIdMap.values());
        Map<String, LogicEntityExtInfoBean> logicEntityNumberAndLogicEntityExtInfoEntryMap = Maps.newLinkedHashMapWithExpectedSize(dataList.size());
        logicEntityNumberAndBizObjIdMap.forEach((logicEntityNumber, bizObjId) -> {
            BizObjBean bizObjBean = bizObjIdAndBizObjEntryMap.get(bizObjId);
            if (bizObjBean != null) {
                // getOrDefault followed by put creates the bean on first sight. The second pass
                // below reuses it, so bizobj and relation data for one number end up in the same
                // bean.
                LogicEntityExtInfoBean logicEntityExtInfoBean = logicEntityNumberAndLogicEntityExtInfoEntryMap.getOrDefault(logicEntityNumber, new LogicEntityExtInfoBean());
                logicEntityExtInfoBean.setBizObjBean(bizObjBean);
                logicEntityNumberAndLogicEntityExtInfoEntryMap.put(logicEntityNumber, logicEntityExtInfoBean);
            }

        });
        // This pass must follow the bizobj pass or be merged the same way; creating fresh beans
        // here would drop the bizobj already set.
        logicEntityNumberAndLogicEntityIdMap.forEach((logicEntityNumber, logicEntityId) -> {
            List<LogicEntityRelBean> logicEntityRelBeanList = logicEntityIdAndLogicEntityRelEntryListMap.get(logicEntityId);
            if (CollectionUtils.isNotEmpty(logicEntityRelBeanList)) {
                LogicEntityExtInfoBean logicEntityExtInfoBean = logicEntityNumberAndLogicEntityExtInfoEntryMap.getOrDefault(logicEntityNumber, new LogicEntityExtInfoBean());
                logicEntityExtInfoBean.setLogicEntityRelBeanList(logicEntityRelBeanList);
                logicEntityNumberAndLogicEntityExtInfoEntryMap.put(logicEntityNumber, logicEntityExtInfoBean);
            }

        });
        return logicEntityNumberAndLogicEntityExtInfoEntryMap;
    }

    /**
     * Collects logic entity ids from the row pk maps the same way as the property variant, with
     * the same Long cast. An empty result from getLogicEntityInfoByIdList returns an empty map
     * without querying relations.
     */
    private Map<String, LogicEntityExtInfoBean> getBizObjEntryMapByLogicEntityByPkIds(Map<Integer, Map<String, Object>> rowDataPkIds) {
        if (CollectionUtils.isEmpty(rowDataPkIds)) {
            return new HashMap();
        } else {
            List<Long> logicEntityIdList = Lists.newArrayListWithExpectedSize(rowDataPkIds.size());
            rowDataPkIds.forEach((rowIndex, entityPkIdMap) -> {
                entityPkIdMap.values().forEach((logicEntityId) -> {
                    logicEntityIdList.add((Long)logicEntityId);
                });
            });
            DynamicObject[] logicEntityInfos = this.iLogicEntityDomainService.getLogicEntityInfoByIdList(logicEntityIdList);
            return ArrayUtils.isEmpty(logicEntityInfos) ? new HashMap() : this.getBizObjEntryMapByLogicEntity(ConvertUtils.toList(logicEntityInfos));
        }
    }

    /**
     * The entity is taken from the first key of getEntityIdStartIndex, so only that one entity's
     * branch runs per call. Other entities leave the rows untouched.
     */
    public void beforeWriteData(BeforeWriteDataEventArgs beforeWriteDataEventArgs) {
        List<Map<Integer, Map<String, Object>>> tplDataRowList = beforeWriteDataEventArgs.getTplDataRows();
        String entityNumber = (String)(new ArrayList(beforeWriteDataEventArgs.getEntityIdStartIndex().keySet())).get(0);
        if ("hrbm_logicentity".equals(entityNumber)) {
            // A mutable copy is needed because ImmutableMap key sets cannot be added to. The union
            // lets one scan of each row collect both cloud/app cells and relation cells.
            Set<String> fieldKeySet = new HashSet(this.LOGIC_ENTITY_ADD_FIELD_AND_FIELD_NAME_MAP.keySet());
            fieldKeySet.addAll(this.LOGIC_ENTITY_ADD_POST_FIELD_AND_FIELD_NAME_MAP.keySet());
            Map<String, LogicEntityExtInfoBean> logicEntityNumberAndLogicEntityExtInfoEntryMap = this.getBizObjEntryMapByLogicEntityByPkIds(beforeWriteDataEventArgs.getRowDataPkIds());
            this.setLogicEntityCustomFieldValue(tplDataRowList, fieldKeySet, logicEntityNumberAndLogicEntityExtInfoEntryMap);
        } else if ("hrbm_prop".equals(entityNumber)) {
            Map<String, BizObjBean> logicEntityNumberPropNumberAndBizObjMap = this.getBizObjEntryMapByPropByPkIds(beforeWriteDataEventArgs.getRowDataPkIds());
            this.setPropCustomFieldValue(tplDataRowList, this.PROP_ADD_FIELD_AND_FIELD_NAME_MAP.keySet(), logicEntityNumberPropNumberAndBizObjMap);
        }

    }

    /**
     * For each template row, cells whose "key" is one of the property column keys are collected,
     * and the logic entity number and property number are read from their own cells. The
     * concatenated pair is then looked up. A null "val" becomes the string "null" through + "", so
     * that key simply finds no match.
     */
    private void setPropCustomFieldValue(List<Map<Integer, Map<String, Object>>> tplDataRowList, Set<String> fieldKeyList, Map<String, BizObjBean> logicEntityNumberPropNumberAndBizObjMap) {
        Iterator<Map<Integer, Map<String, Object>>> tplDataRowIterator = tplDataRowList.iterator();

        while(tplDataRowIterator.hasNext()) {
            Map<Integer, Map<String, Object>> tplDataRow = tplDataRowIterator.next();
            // Holds the actual cell maps rather than copies, so setValue below edits the row in
            // place.
            Map<Object, Map<String, Object>> fieldKeyAndFieldInfoMapMap = Maps.newLinkedHashMapWithExpectedSize(fieldKeyList.size());
            String logicEntityNumber = "";
            String propNumber = "";

            Iterator<Map.Entry<Integer, Map<String, Object>>> cellValueMapEntryIterator = tplDataRow.entrySet().iterator();
            while(cellValueMapEntryIterator.hasNext()) {
                Map.Entry<Integer, Map<String, Object>> cellValueMapEntry = cellValueMapEntryIterator.next();
                Map<String, Object> cellValueMap = cellValueMapEntry.getValue();
                Object key = cellValueMap.get("key");
                if (fieldKeyList.contains(key)) {
                    fieldKeyAndFieldInfoMapMap.put(key, cellValueMap);
                }

                if ("logicentity.number".equals(key)) {
                    logicEntityNumber = cellValueMap.get("val") + "";
                }

                if ("number".equals(key)) {
                    propNumber = cellValueMap.get("val") + "";
                }
            }

            String logicEntityNumberPropNumber = logicEntityNumber + propNumber;
            // The combined string is empty only when neither number cell was found; one number
            // alone still triggers a lookup.
            if (StringUtils.isNotEmpty(logicEntityNumberPropNumber)) {
                BizObjBean bizObjBean = logicEntityNumberPropNumberAndBizObjMap.get(logicEntityNumberPropNumber);
                if (bizObjBean != null) {
                    // setValue skips a null cell map, so a column missing from the template row is
                    // ignored rather than failing.
                    this.setValue(fieldKeyAndFieldInfoMapMap.get("cloud"), bizObjBean.getCloudName());
                    this.setValue(fieldKeyAndFieldInfoMapMap.get("app"), bizObjBean.getAppName());
                    this.setValue(fieldKeyAndFieldInfoMapMap.get("bizobj"), bizObjBean.getName());
                }
            }
        }

    }

    /**
     * Same scan as the property variant, but keyed by the logic entity's own "number" cell.
     * Filling is delegated to setCustomValue once per row. The outer loop exits through the return
     * once all rows are done, so it runs only one pass.
     */
    private void setLogicEntityCustomFieldValue(List<Map<Integer, Map<String, Object>>> tplDataRowList, Set<String> fieldKeyList, Map<String, LogicEntityExtInfoBean> logicEntityNumberAndLogicEntityExtInfoEntryMap) {
        Iterator<Map<Integer, Map<String, Object>>> tplDataRowIterator = tplDataRowList.iterator();

        while(true) {
            while(tplDataRowIterator.hasNext()) {
                Map<Integer, Map<String, Object>> tplDataRow = tplDataRowIterator.next();
                String logicEntityNumber = "";
                Map<Object, Map<String, Object>> fieldKeyAndFieldInfoMapMap = Maps.newLinkedHashMapWithExpectedSize(fieldKeyList.size());
                Iterator<Map.Entry<Integer, Map<String, Object>>> cellValueMapEntryIterator = tplDataRow.entrySet().iterator();

                while(cellValueMapEntryIterator.hasNext()) {
                    Map.Entry<Integer, Map<String, Object>> cellValueMapEntry = cellValueMapEntryIterator.next();
                    Map<String, Object> cellValueMap = cellValueMapEntry.getValue();
                    Object key = cellValueMap.get("key");
                    if (fieldKeyList.contains(key)) {
                        fieldKeyAndFieldInfoMapMap.put(key, cellValueMap);
                    }

                    if ("number".equals(key)) {
                        logicEntityNumber = cellValueMap.get("val") + "";
                    }
                }

                // Runs for every row; setCustomValue itself skips rows whose number is empty or
                // has no bean.
                this.setCustomValue(logicEntityNumberAndLogicEntityExtInfoEntryMap, logicEntityNumber, fieldKeyAndFieldInfoMapMap);
            }

            return;
        }
    }

    /**
     * cloud and app come from the business object when present. The four relation columns are each
     * filled with the non-empty values from all relation entries joined by commas. For example,
     * tables "t_a", "" and "t_b" give "t_a,t_b". When a bean has relations but no bizobj, only the
     * relation columns are written.
     */
    private void setCustomValue(Map<String, LogicEntityExtInfoBean> logicEntityNumberAndLogicEntityExtInfoEntryMap, String logicEntityNumber, Map<Object, Map<String, Object>> fieldKeyAndFieldInfoMapMap) {
        if (StringUtils.isNotEmpty(logicEntityNumber)) {
            LogicEntityExtInfoBean logicEntityExtInfoBean = logicEntityNumberAndLogicEntityExtInfoEntryMap.get(logicEntityNumber);
            if (logicEntityExtInfoBean != null) {
                if (logicEntityExtInfoBean.getBizObjBean() != null) {
                    this.setValue(fieldKeyAndFieldInfoMapMap.get("cloud"), logicEntityExtInfoBean.getBizObjBean().getCloudName());
                    this.setValue(fieldKeyAndFieldInfoMapMap.get("app"), logicEntityExtInfoBean.getBizObjBean().getAppName());
                }

                if (CollectionUtils.isNotEmpty(logicEntityExtInfoBean.getLogicEntityRelBeanList())) {
                    List<LogicEntityRelBean> logicEntityRelBeanList = logicEntityExtInfoBean.getLogicEntityRelBeanList();
                    // HRStringUtils.isNotEmpty drops empty or null entries, so the joined text has
                    // no empty slots between commas.
                    List<String> metadataNameList = logicEntityRelBeanList.stream().map(LogicEntityRelBean::getMetadataName).filter(HRStringUtils::isNotEmpty).collect(Collectors.toList());
                    this.setValue(fieldKeyAndFieldInfoMapMap.get("metadataname"), String.join(",", metadataNameList));
                    List<String> metadataNumberList = logicEntityRelBeanList.stream().map(LogicEntityRelBean::getMetadataNum).filter(HRStringUtils::isNotEmpty).collect(Collectors.toList());
                    this.setValue(fieldKeyAndFieldInfoMapMap.get("metadatanum"), String.join(",", metadataNumberList));
                    List<String> tableList = logicEntityRelBeanList.stream().map(LogicEntityRelBean::getTable).filter(HRStringUtils::isNotEmpty).collect(Collectors.toList());
                    this.setValue(fieldKeyAndFieldInfoMapMap.get("table"), String.join(",", tableList));
                    List<String> tableNameList = logicEntityRelBeanList.stream().map(LogicEntityRelBean::getTableName).filter(HRStringUtils::isNotEmpty).collect(Collectors.toList());
                    this.setValue(fieldKeyAndFieldInfoMapMap.get("tablename"), String.join(",", tableNameList));
                }

            }
        }
    }

    /**
     * Writes into the shared cell map that the export writer later reads, so the change shows up
     * in the output without returning anything.
     */
    private void setValue(Map<String, Object> cellValueMap, String value) {
        if (cellValueMap != null) {
            cellValueMap.put("val", value);
        }

    }
}
