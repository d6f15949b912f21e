// Stand-in for the platform's entity joined into a query entity.
package kd.bos.entity.list;

public class JoinEntity {
    private final String entityName;
    private final String displayName;

    public JoinEntity(String entityName, String displayName) {
        this.entityName = entityName;
        this.displayName = displayName;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
