// Stand-in for the platform's value of a multi-select base data field: rows holding the referenced object
// (fbasedataid) and its key (fbasedataid_id).
package kd.bos.dataentity.entity;

import java.util.Collection;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {

    public MulBasedataDynamicObjectCollection(String itemEntityName, Collection<DynamicObject> rows) {
        super(itemEntityName, rows);
    }

    /** A row whose fbasedataid also sets fbasedataid_id. */
    @Override
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(getItemEntityName()) {
            @Override
            public void set(String key, Object value) {
                super.set(key, value);
                if ("fbasedataid".equals(key)) {
                    super.set("fbasedataid_id", value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
                }
            }
        };
        add(row);
        return row;
    }
}
