// Stand-in for the platform's entity joined into a query entity: a main row joins the row whose id its idField
// holds, of the entity its entityField names.
package kd.bos.entity.list;

public class JoinEntity {
    private final String entityName;
    private final String displayName;
    private final String entityField;
    private final String idField;

    public JoinEntity(String entityName, String displayName, String entityField, String idField) {
        this.entityName = entityName;
        this.displayName = displayName;
        this.entityField = entityField;
        this.idField = idField;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEntityField() {
        return entityField;
    }

    public String getIdField() {
        return idField;
    }
}
