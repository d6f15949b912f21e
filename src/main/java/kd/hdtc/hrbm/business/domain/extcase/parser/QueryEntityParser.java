/*
 * Reads the metadata of a main entity and, optionally, a join entity in the constructor, and fills
 * three collections that callers read afterward: the entities, a flat list of every field, and a
 * field tree for each entity. The main entity is always parsed first, and the LinkedHashMap keeps
 * that order. Base-data fields are expanded exactly one level, with their children added to both
 * the flat list and the tree. The getters return the live lists and map rather than copies.
 */
package kd.hdtc.hrbm.business.domain.extcase.parser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.tree.TreeNode;
import kd.hdtc.hrbm.business.domain.extcase.bo.QueryEntityBo;
import kd.hdtc.hrbm.business.domain.extcase.bo.QueryFieldBo;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

/**
 * 查询来源解析：主实体（任务）与关联的数据源实体，读出实体、字段与字段树。
 * 基础资料字段是复杂类型，展开一层引用实体的字段；关联实体本身也作为一个复杂类型字段（编码即实体编码）。
 */
public class QueryEntityParser {

    /**
     * 关联实体本身的字段类型
     */
    private static final String JOIN_ENTITY_TYPE = "joinentity";

    private final List<QueryEntityBo> queryEntityBoList = new ArrayList<>();

    private final List<QueryFieldBo> queryFieldBoList = new ArrayList<>();

    private final Map<String, List<TreeNode>> entityNumberAndFieldTreeNodeListMap = new LinkedHashMap<>();

    public QueryEntityParser(String mainEntityNumber) {
        parseEntity(mainEntityNumber, false);
    }

    public QueryEntityParser(String mainEntityNumber, String joinEntityNumber) {
        // The join entity's own pseudo-field and fields are appended after all fields of the main
        // entity.
        this(mainEntityNumber);
        parseEntity(joinEntityNumber, true);
    }

    public List<QueryFieldBo> getQueryFieldBoList() {
        return queryFieldBoList;
    }

    public List<QueryEntityBo> getQueryEntityBoList() {
        return queryEntityBoList;
    }

    /**
     * 实体编码 -> 该实体的字段树节点（节点 id 为全字段编码）
     */
    public Map<String, List<TreeNode>> getEntityNumberAndFieldTreeNodeListMap() {
        return entityNumberAndFieldTreeNodeListMap;
    }

    private void parseEntity(String entityNumber, boolean isJoin) {
        MainEntityType entityType = MetadataUtils.getMainEntityType(entityNumber);
        String entityName = entityType.getDisplayName().getLocaleValue();
        queryEntityBoList.add(new QueryEntityBo(entityNumber, entityName));
        // The pseudo-field is created for both entities because it carries the entity number and
        // name into every field, but it only enters the field list as a join-entity field.
        QueryFieldBo entity = newField(new QueryFieldBo(), entityNumber, entityName, entityNumber, entityName);
        if (isJoin) {
            entity.setFieldType(JOIN_ENTITY_TYPE);
            entity.setComplexType(true);
            queryFieldBoList.add(entity);
        }
        List<TreeNode> nodeList = new ArrayList<>();
        // Top-level fields take the entity number as parent number and an empty parent name, so
        // their full name is just their caption.
        entityType.getFields().values().forEach(prop -> nodeList.add(parseField(entity, entityNumber, "", prop, "")));
        entityNumberAndFieldTreeNodeListMap.put(entityNumber, nodeList);
    }

    /**
     * 解析一个字段，基础资料字段（仅顶层）再解析其引用实体的字段作为下级
     */
    private TreeNode parseField(QueryFieldBo entity, String parentNumber, String parentName, FieldProp prop,
                                String belongType) {
        String caption = prop.getDisplayName().getLocaleValue();
        // Example: in entity E, a base-data field f that refers to entity R with field g gives
        // full numbers "E.f" and "E.f.g", and full names "F caption" and "F caption.G caption".
        QueryFieldBo field = newField(new QueryFieldBo(), entity.getEntityNumber(), entity.getEntityName(),
                parentNumber + "." + prop.getName(), parentName.isEmpty() ? caption : parentName + "." + caption);
        field.setFieldType(prop.getType());
        field.setBelongComplexFieldType(belongType);
        // Children receive the parent's type as belongType, and a non-empty belongType stops
        // further expansion.
        field.setComplexType(prop.getRef() != null && belongType.isEmpty());
        queryFieldBoList.add(field);
        // The tree node's id is the full field number and its parent id is parentNumber, so the
        // tree mirrors the dotted paths.
        TreeNode node = new TreeNode(parentNumber, field.getFullFieldNumber(), caption);
        if (field.isComplexType()) {
            node.setChildren(new ArrayList<>());
            EntityMetadataCache.getDataEntityType(prop.getRef()).getFields().values().forEach(sub -> node.getChildren()
                    .add(parseField(entity, field.getFullFieldNumber(), field.getFullFieldName(), sub, prop.getType())));
        }
        return node;
    }

    /**
     * Fills the given instance and returns it so callers can create and populate a field in one
     * expression.
     */
    private static QueryFieldBo newField(QueryFieldBo field, String entityNumber, String entityName,
                                         String fullFieldNumber, String fullFieldName) {
        field.setEntityNumber(entityNumber);
        field.setEntityName(entityName);
        field.setFullFieldNumber(fullFieldNumber);
        field.setFullFieldName(fullFieldName);
        return field;
    }
}
