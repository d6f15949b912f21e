// Stand-in for the platform's selected list row.
package kd.bos.entity.datamodel;

public class ListSelectedRow {
    private final Object primaryKeyValue;

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    private String name;

    /** The name shown on the row. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
