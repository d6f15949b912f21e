/*
 * Reads and creates logic-entity records, which form families of one main entity (mainentity true)
 * and its children linked by pid. Creating a child saves the entity first and then a relation
 * record that maps it to its metadata. Other methods derive an F7 filter that excludes numbers
 * already used in the family, the next free index, a number prefix, and an ext-case permission
 * check. One method also reorders export header columns around the existing ones.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.isv.ISVService;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;

public class LogicEntityDomainServiceImpl implements ILogicEntityDomainService {

    private static final HRBaseServiceHelper LOGIC_ENTITY_HELPER = new HRBaseServiceHelper("hrbm_logicentity");

    private static final HRBaseServiceHelper LOGIC_ENTITY_REL_HELPER = new HRBaseServiceHelper("hrbm_logicentityrel");

    /**
     * 开发商范围为“扩展他人实体”的扩展场景
     */
    private static final String OTHER_ISV_SCOPE = "2";

    @Override
    public DynamicObject getLogicEntityInfoById(Object id) {
        // A null id returns null without a query.
        return id == null ? null : LOGIC_ENTITY_HELPER.loadSingle(id);
    }

    @Override
    public DynamicObject[] getRootLogicEntityByBizObjId(Long bizObjId) {
        // Main entities are the roots of their families; only those belonging to the biz object
        // are returned.
        QFilter filter = new QFilter("bizobj.id", "=", bizObjId).and("mainentity", "=", true);
        return LOGIC_ENTITY_HELPER.query(null, filter.toArray(), "index");
    }

    @Override
    public DynamicObject[] getLogicEntityByBizObjId(Set<Long> bizObjIds) {
        return LOGIC_ENTITY_HELPER.query(null, new QFilter("bizobj.id", "in", bizObjIds).toArray(), "index");
    }

    @Override
    public DynamicObject structLogicEntityAndRel(String entityNumber, String mainLogicEntityId, MainEntityType mainEntityType, String bizObjId) {
        // mainLogicEntityId must be plain digits; anything else makes parseLong throw before any
        // record is built.
        DynamicObject mainLogicEntity = LOGIC_ENTITY_HELPER.loadSingle(Long.parseLong(mainLogicEntityId));
        // Siblings are the existing children of the main entity, and only their index is loaded.
        DynamicObject[] siblings = LOGIC_ENTITY_HELPER.query("index", new QFilter("pid.id", "=", mainLogicEntity.getPkValue()).toArray());
        DynamicObject logicEntity = LOGIC_ENTITY_HELPER.generateEmptyDynamicObject();
        logicEntity.set("number", entityNumber);
        logicEntity.set("name", mainEntityType.getDisplayName().getLocaleValue());
        // The child takes its biz object and isv from the main entity.
        logicEntity.set("bizobj", mainLogicEntity.getDynamicObject("bizobj"));
        logicEntity.set("pid", mainLogicEntity);
        logicEntity.set("mainentity", false);
        // The index is the highest sibling index plus one, or 1 with no siblings; siblings at 1, 2
        // and 5 give 6.
        logicEntity.set("index", Arrays.stream(siblings).mapToInt(s -> s.getInt("index")).max().orElse(0) + 1);
        logicEntity.set("isv", mainLogicEntity.getString("isv"));
        logicEntity.set("extmetanum", entityNumber);
        logicEntity.set("cusstatus", "1");
        logicEntity.set("enable", "1");
        // The entity is saved before the relation is built, because the relation points at it.
        LOGIC_ENTITY_HELPER.saveOne(logicEntity);

        DynamicObject rel = LOGIC_ENTITY_REL_HELPER.generateEmptyDynamicObject();
        rel.set("logicentity", logicEntity);
        // The relation gets one entry that pairs the metadata number with the entity's display
        // name.
        DynamicObject relEntry = rel.getDynamicObjectCollection("entryentity").addNew();
        relEntry.set("metadatanum", entityNumber);
        relEntry.set("metadataname", logicEntity.getString("name"));
        LOGIC_ENTITY_REL_HELPER.saveOne(rel);
        return logicEntity;
    }

    /**
     * 排除主逻辑实体下已映射的实体
     */
    @Override
    public List<QFilter> getAddEntityMetadataF7QFilter(Long logicEntityId) {
        // If a child id is given, its pid is used, so the filter always covers the whole family.
        DynamicObject logicEntity = LOGIC_ENTITY_HELPER.loadSingle(logicEntityId);
        DynamicObject mainEntity = logicEntity.getBoolean("mainentity") ? logicEntity : logicEntity.getDynamicObject("pid");
        // The family is the main entity plus all its children; with numbers a, b and c the F7
        // filter becomes "number not in {a, b, c}".
        QFilter family = new QFilter("id", "=", mainEntity.getPkValue()).or("pid.id", "=", mainEntity.getPkValue());
        Set<String> mapped = Arrays.stream(LOGIC_ENTITY_HELPER.query("number", family.toArray()))
                .map(entity -> entity.getString("number")).collect(Collectors.toSet());
        return Collections.singletonList(new QFilter("number", "not in", mapped));
    }

    @Override
    public DynamicObject getLogicEntityInfoById(String id) {
        // Only non-empty strings of plain digits are parsed, so "12a" and "-3" return null. A
        // digit string longer than a long can hold still makes parseLong throw.
        return HRStringUtils.isEmpty(id) || !id.matches("\\d+") ? null : LOGIC_ENTITY_HELPER.loadSingle(Long.parseLong(id));
    }

    @Override
    public DynamicObject[] getLogicEntityInfoByNumber(String number) {
        return LOGIC_ENTITY_HELPER.query(null, new QFilter("number", "=", number).toArray(), "index");
    }

    @Override
    public DynamicObject[] getLogicEntityInfoByIdList(List<Long> idList) {
        // Only id, number and bizobj are loaded, and no sort order is applied.
        return LOGIC_ENTITY_HELPER.query("id,number,bizobj", new QFilter("id", "in", idList).toArray());
    }

    @Override
    public DynamicObject[] getLogicEntityBySubLogicEntity(long mainEntityId, long subLogicEntityId) {
        // Both conditions must hold: the row is a child of mainEntityId and points at that sub
        // logic entity.
        QFilter filter = new QFilter("pid.id", "=", mainEntityId).and("sublogicentity.id", "=", subLogicEntityId);
        return LOGIC_ENTITY_HELPER.query("id,number,location,maintitle,changetitle", filter.toArray());
    }

    @Override
    public void handleCustomColumn(ExportHeaderWriterFormat headerWriterFormat, Map<String, String> frontColumns, Map<String, String> postColumns) {
        // Columns are rebuilt in three parts: front columns, then the header's own, then post
        // columns. Front {a}, header [x] and post {b} give [a, x, b]. A repeated key keeps the
        // later name in properties but shows up twice in fields.
        List<String> fields = new ArrayList<>();
        Map<String, String> properties = new LinkedHashMap<>();
        addColumns(fields, properties, frontColumns);
        fields.addAll(headerWriterFormat.getFields());
        properties.putAll(headerWriterFormat.getProperties());
        addColumns(fields, properties, postColumns);
        // The header's own collections are cleared and refilled in place, after copying them into
        // the local lists so nothing is lost.
        headerWriterFormat.getFields().clear();
        headerWriterFormat.getFields().addAll(fields);
        headerWriterFormat.getProperties().clear();
        headerWriterFormat.getProperties().putAll(properties);
    }

    private void addColumns(List<String> fields, Map<String, String> properties, Map<String, String> columns) {
        // A null column map adds nothing.
        if (columns != null) {
            columns.forEach((key, name) -> {
                fields.add(key);
                properties.put(key, name);
            });
        }
    }

    @Override
    public Object getLogicEntityIndex(Long bizObjId) {
        DynamicObject[] logicEntities = LOGIC_ENTITY_HELPER.query("index", new QFilter("bizobj.id", "=", bizObjId).toArray());
        // The next index counts every logic entity of the biz object: the highest plus one, or 1
        // when there are none.
        return Arrays.stream(logicEntities).mapToInt(entity -> entity.getInt("index")).max().orElse(0) + 1;
    }

    /**
     * 主实体（pid）不影响编码：子实体与主实体同在一个应用下
     */
    @Override
    public String getLogicEntityNumber(Long pid, String openType, Long nodeId) {
        String modelNumber;
        // In "bdmode", nodeId is a cloud id and the cloud's number is used; otherwise nodeId is a
        // biz object id and its app's number is used.
        if ("bdmode".equals(openType)) {
            modelNumber = numberOf(new HRBaseServiceHelper("hrbm_cloud").loadSingle(nodeId));
        } else {
            DynamicObject bizObj = new HRBaseServiceHelper("hrbm_bizobj").loadSingle(nodeId);
            modelNumber = numberOf(bizObj == null ? null : bizObj.getDynamicObject("app"));
        }
        String isv = ISVService.getISVInfo().getId();
        // With isv "abc" and model number "HR" the prefix is "abc_hr_"; with no model number it is
        // "abc_". Locale.ROOT keeps the lowercasing the same in every default locale.
        return (modelNumber.isEmpty() ? isv + "_" : isv + "_" + modelNumber + "_").toLowerCase(Locale.ROOT);
    }

    private static String numberOf(DynamicObject model) {
        // A missing record or a null number becomes "", which selects the shorter prefix.
        return model == null || model.getString("number") == null ? "" : model.getString("number");
    }

    @Override
    public boolean checkNumberIsEnable(String extCaseId, String isvType) {
        // A null or non-numeric id returns false without loading anything.
        if (extCaseId == null || !extCaseId.matches("\\d+")) {
            return false;
        }
        DynamicObject extCase = new HRBaseServiceHelper("hrbm_extcase").loadSingle(Long.parseLong(extCaseId));
        // True only when the ext case exists and neither its own scope nor the caller's isvType is
        // the "extend another vendor's entity" scope.
        return extCase != null && !OTHER_ISV_SCOPE.equals(extCase.getString("isvscope")) && !OTHER_ISV_SCOPE.equals(isvType);
    }
}
