// Stand-in for the platform's collection of data objects (entry rows, query results).
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private final String itemEntityName;

    public DynamicObjectCollection() {
        this("row");
    }

    public DynamicObjectCollection(String itemEntityName) {
        this.itemEntityName = itemEntityName;
    }

    public DynamicObjectCollection(String itemEntityName, Collection<DynamicObject> rows) {
        super(rows);
        this.itemEntityName = itemEntityName;
    }

    public String getItemEntityName() {
        return itemEntityName;
    }

    public kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType getDynamicObjectType() {
        return new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType(itemEntityName);
    }

    /** Row numbers of a page start here; the stand-in keeps whole collections, so it has no effect. */
    public void setStartRowIndex(int startRowIndex) {
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(itemEntityName);
        add(row);
        return row;
    }
}
