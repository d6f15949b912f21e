// Stand-in for the platform's batch of entry rows: named columns, then rows of values in that order.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TableValueSetter {
    private final List<String> fields = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();
    private final java.util.Map<String, List<Object>> columns = new java.util.LinkedHashMap<>();

    public TableValueSetter(String... fields) {
        this.fields.addAll(Arrays.asList(fields));
    }

    /** Names a column, or adds values to it: the n-th value of each column makes the n-th row. */
    public void addField(String field, Object... values) {
        if (!fields.contains(field)) {
            fields.add(field);
        }
        columns.computeIfAbsent(field, k -> new ArrayList<>()).addAll(Arrays.asList(values));
    }

    public void addRow(Object... values) {
        rows.add(values);
    }

    public List<String> getFields() {
        return fields;
    }

    public List<Object[]> getRows() {
        List<Object[]> all = new ArrayList<>(rows);
        int count = columns.values().stream().mapToInt(List::size).max().orElse(0);
        for (int i = 0; i < count; i++) {
            Object[] row = new Object[fields.size()];
            for (int c = 0; c < row.length; c++) {
                List<Object> column = columns.get(fields.get(c));
                row[c] = column != null && i < column.size() ? column.get(i) : null;
            }
            all.add(row);
        }
        return all;
    }
}
