/*
 * Describes one selectable field of a query source: it inherits the number and name of the entity
 * it belongs to and adds its full dotted path, its type and whether it nests further fields.
 */
package kd.hdtc.hrbm.business.domain.extcase.bo;

/**
 * 查询来源中的一个字段，带其所属实体的编码与名称
 */
public class QueryFieldBo extends QueryEntityBo {

    /**
     * 全字段编码，如 task_task.creator.name
     */
    private String fullFieldNumber;

    /**
     * 全字段名称，按层级以 "." 连接，如 创建人.姓名
     */
    private String fullFieldName;

    /**
     * Platform field type of the field itself, null until set.
     */
    private String fieldType;

    /**
     * 是否复杂类型（含下级字段，如基础资料、关联实体），复杂类型本身不可选
     */
    private boolean complexType;

    /**
     * 所属复杂字段的类型，顶层字段为空串
     */
    private String belongComplexFieldType = "";

    public String getFullFieldNumber() {
        return fullFieldNumber;
    }

    public void setFullFieldNumber(String fullFieldNumber) {
        this.fullFieldNumber = fullFieldNumber;
    }

    public String getFullFieldName() {
        return fullFieldName;
    }

    public void setFullFieldName(String fullFieldName) {
        this.fullFieldName = fullFieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public boolean isComplexType() {
        return complexType;
    }

    public void setComplexType(boolean complexType) {
        this.complexType = complexType;
    }

    /**
     * Never null on a fresh object, because the field starts as an empty string.
     */
    public String getBelongComplexFieldType() {
        return belongComplexFieldType;
    }

    public void setBelongComplexFieldType(String belongComplexFieldType) {
        this.belongComplexFieldType = belongComplexFieldType;
    }
}
