// Stand-in for the platform's selected list rows.
package kd.bos.list;

public class ListSelectedRowCollection extends kd.bos.entity.datamodel.ListSelectedRowCollection {
    public Object[] getPrimaryKeyValues() {
        return stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
    }
}
