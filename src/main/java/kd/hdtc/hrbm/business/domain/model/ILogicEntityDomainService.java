/*
 * Covers logic entities: lookups by id, number, id list or business object; creation of child
 * entities mapped to platform entities with F7 filters for choosing them; and rules for a new
 * entity's index, number prefix and whether its number may change. It also adds custom columns to
 * export headers.
 */
package kd.hdtc.hrbm.business.domain.model;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;

/**
 * 逻辑实体领域服务
 */
public interface ILogicEntityDomainService {

    /**
     * For a String argument Java picks the String overload, so this one receives only other
     * argument types.
     */
    DynamicObject getLogicEntityInfoById(Object id);

    /**
     * 业务对象的主逻辑实体，按序号排序
     */
    DynamicObject[] getRootLogicEntityByBizObjId(Long bizObjId);

    /**
     * Takes a set of business-object ids and returns their logic entities at every level.
     */
    DynamicObject[] getLogicEntityByBizObjId(Set<Long> bizObjIds);

    /**
     * 为平台实体新建主逻辑实体下的子逻辑实体及其与元数据的关系
     */
    DynamicObject structLogicEntityAndRel(String entityNumber, String mainLogicEntityId, MainEntityType mainEntityType, String bizObjId);

    /**
     * 可映射为该逻辑实体子实体的平台实体（bos_entityobject）
     */
    List<QFilter> getAddEntityMetadataF7QFilter(Long logicEntityId);

    /**
     * 按 id 文本取逻辑实体；空或非数字返回 null
     */
    DynamicObject getLogicEntityInfoById(String id);

    DynamicObject[] getLogicEntityInfoByNumber(String number);

    DynamicObject[] getLogicEntityInfoByIdList(List<Long> idList);

    /**
     * 主逻辑实体下以该子逻辑实体建立的逻辑实体（变更前/变更后信息集）
     */
    DynamicObject[] getLogicEntityBySubLogicEntity(long mainEntityId, long subLogicEntityId);

    /**
     * 给导出表头加自定义列：frontColumns 在原有列之前，postColumns 在之后（列标识 -> 列名，可为 null）
     */
    void handleCustomColumn(ExportHeaderWriterFormat headerWriterFormat, Map<String, String> frontColumns, Map<String, String> postColumns);

    /**
     * 业务对象下新逻辑实体的序号：已有最大序号加一
     */
    Object getLogicEntityIndex(Long bizObjId);

    /**
     * 新逻辑实体的默认编码，也是编码必须的前缀：开发商标识_应用（基础资料模式为云）编码_
     */
    String getLogicEntityNumber(Long pid, String openType, Long nodeId);

    /**
     * 该扩展场景及开发商类型下编码是否可改
     */
    boolean checkNumberIsEnable(String extCaseId, String isvType);
}
