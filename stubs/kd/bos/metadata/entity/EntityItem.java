// Stand-in for the platform's item of an entity's metadata (the entity, an entry or a field): key, id, parent.
package kd.bos.metadata.entity;

public class EntityItem<T> {
    private String key;
    private String id;
    private String parentId;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
