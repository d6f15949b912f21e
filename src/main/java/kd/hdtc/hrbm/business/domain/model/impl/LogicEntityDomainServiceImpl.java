package kd.hdtc.hrbm.business.domain.model.impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class LogicEntityDomainServiceImpl implements ILogicEntityDomainService {

    private static final HRBaseServiceHelper LOGIC_ENTITY_HELPER = new HRBaseServiceHelper("hrbm_logicentity");

    private static final HRBaseServiceHelper LOGIC_ENTITY_REL_HELPER = new HRBaseServiceHelper("hrbm_logicentityrel");

    @Override
    public DynamicObject getLogicEntityInfoById(Object id) {
        return id == null ? null : LOGIC_ENTITY_HELPER.loadSingle(id);
    }

    @Override
    public DynamicObject[] getRootLogicEntityByBizObjId(Long bizObjId) {
        QFilter filter = new QFilter("bizobj.id", "=", bizObjId).and("mainentity", "=", true);
        return LOGIC_ENTITY_HELPER.query(null, filter.toArray(), "index");
    }

    @Override
    public DynamicObject[] getLogicEntityByBizObjId(Set<Long> bizObjIds) {
        return LOGIC_ENTITY_HELPER.query(null, new QFilter("bizobj.id", "in", bizObjIds).toArray(), "index");
    }

    @Override
    public DynamicObject structLogicEntityAndRel(String entityNumber, String mainLogicEntityId, MainEntityType mainEntityType, String bizObjId) {
        DynamicObject mainLogicEntity = LOGIC_ENTITY_HELPER.loadSingle(Long.parseLong(mainLogicEntityId));
        DynamicObject[] siblings = LOGIC_ENTITY_HELPER.query("index", new QFilter("pid.id", "=", mainLogicEntity.getPkValue()).toArray());
        DynamicObject logicEntity = LOGIC_ENTITY_HELPER.generateEmptyDynamicObject();
        logicEntity.set("number", entityNumber);
        logicEntity.set("name", mainEntityType.getDisplayName().getLocaleValue());
        logicEntity.set("bizobj", mainLogicEntity.getDynamicObject("bizobj"));
        logicEntity.set("pid", mainLogicEntity);
        logicEntity.set("mainentity", false);
        logicEntity.set("index", Arrays.stream(siblings).mapToInt(s -> s.getInt("index")).max().orElse(0) + 1);
        logicEntity.set("isv", mainLogicEntity.getString("isv"));
        logicEntity.set("extmetanum", entityNumber);
        logicEntity.set("cusstatus", "1");
        logicEntity.set("enable", "1");
        LOGIC_ENTITY_HELPER.saveOne(logicEntity);

        DynamicObject rel = LOGIC_ENTITY_REL_HELPER.generateEmptyDynamicObject();
        rel.set("logicentity", logicEntity);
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
        DynamicObject logicEntity = LOGIC_ENTITY_HELPER.loadSingle(logicEntityId);
        DynamicObject mainEntity = logicEntity.getBoolean("mainentity") ? logicEntity : logicEntity.getDynamicObject("pid");
        QFilter family = new QFilter("id", "=", mainEntity.getPkValue()).or("pid.id", "=", mainEntity.getPkValue());
        Set<String> mapped = Arrays.stream(LOGIC_ENTITY_HELPER.query("number", family.toArray()))
                .map(entity -> entity.getString("number")).collect(Collectors.toSet());
        return Collections.singletonList(new QFilter("number", "not in", mapped));
    }
}
