/*
 * Immutable record of one metadata entry related to a logic entity: the metadata number and name,
 * together with the physical table and its display name. Each value is copied one-to-one from a
 * relation entry row.
 */
package kd.hdtc.hrbm.business.domain.model.bean;

/**
 * 逻辑实体对应的一个元数据及其物理表
 */
public class LogicEntityRelBean {

    private final String metadataNum;

    private final String metadataName;

    private final String table;

    private final String tableName;

    public LogicEntityRelBean(String metadataNum, String metadataName, String table, String tableName) {
        this.metadataNum = metadataNum;
        this.metadataName = metadataName;
        this.table = table;
        this.tableName = tableName;
    }

    public String getMetadataNum() {
        return metadataNum;
    }

    public String getMetadataName() {
        return metadataName;
    }

    /**
     * 物理表名
     */
    public String getTable() {
        return table;
    }

    /**
     * 物理表中文名
     */
    public String getTableName() {
        return tableName;
    }
}
