/*
 * Plain holder pairing an entity number with its display name; the no-argument constructor leaves
 * both null until they are set.
 */
package kd.hdtc.hrbm.business.domain.extcase.bo;

/**
 * 查询来源中的一个实体：编码与名称
 */
public class QueryEntityBo {

    private String entityNumber;

    private String entityName;

    public QueryEntityBo() {
    }

    public QueryEntityBo(String entityNumber, String entityName) {
        this.entityNumber = entityNumber;
        this.entityName = entityName;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
