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

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(itemEntityName);
        add(row);
        return row;
    }
}
