// Stand-in for the platform's query filter: one condition on a (dotted) property path, joined with
// and()/or(), which change this filter and return it. It evaluates itself against a data object.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"and", filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"or", filter});
        }
        return this;
    }

    /** Conditions are applied left to right: (a and b) or c. */
    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && other : result || other;
        }
        return result;
    }

    private boolean testSelf(DynamicObject row) {
        List<Object> actuals = new ArrayList<>();
        if (property.matches("\\d+")) {
            // a constant, as in the SQL idiom "1 != 1"
            actuals.add(Long.parseLong(property));
        } else {
            collect(row, property, actuals);
        }
        if (actuals.isEmpty()) {
            actuals.add(null);
        }
        for (Object actual : actuals) {
            if (compare(normalize(actual))) {
                return true;
            }
        }
        return false;
    }

    private static void collect(Object node, String path, List<Object> into) {
        if (node instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) node) {
                collect(row, path, into);
            }
            return;
        }
        if (!(node instanceof DynamicObject)) {
            into.add(path.isEmpty() ? node : null);
            return;
        }
        DynamicObject obj = (DynamicObject) node;
        if (path.isEmpty()) {
            into.add(obj);
            return;
        }
        int dot = path.indexOf('.');
        if (dot < 0 || obj.containsProperty(path)) {
            collect(obj.get(path), "", into);
        } else {
            collect(obj.get(path.substring(0, dot)), path.substring(dot + 1), into);
        }
    }

    /** Data objects compare by key; numbers and their texts compare as equal. */
    public static Object normalize(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number && !(v instanceof Double) && !(v instanceof Float) && !(v instanceof java.math.BigDecimal)) {
            return ((Number) v).longValue();
        }
        if (v instanceof String && ((String) v).matches("-?\\d{1,18}")) {
            return Long.parseLong((String) v);
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        return v;
    }

    private Collection<Object> values() {
        Collection<?> raw = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value)
                : value instanceof long[] ? Arrays.stream((long[]) value).boxed().toList()
                : java.util.Collections.singletonList(value);
        List<Object> out = new ArrayList<>();
        raw.forEach(v -> out.add(normalize(v)));
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private boolean compare(Object actual) {
        Object expected = normalize(value);
        switch (cp) {
            case "=":
                return Objects.equals(actual, expected);
            case "!=":
            case "<>":
                return !Objects.equals(actual, expected);
            case "in":
                return values().contains(actual);
            case "not in":
                return !values().contains(actual);
            case "is null":
                return actual == null || "".equals(actual);
            case "is not null":
                return actual != null && !"".equals(actual);
            case "like":
            case "ftlike":
                // Only % and _ act as wildcards here. Any other regular-expression sign in the
                // pattern, such as . or *, keeps its regex meaning, unlike SQL LIKE, where it
                // matches itself.
                return actual != null && actual.toString().matches(("" + value).replace("%", ".*").replace("_", "."));
            default:
                if (actual == null || expected == null) {
                    return false;
                }
                int c = actual instanceof Comparable && actual.getClass() == expected.getClass()
                        ? ((Comparable) actual).compareTo(expected)
                        : new java.math.BigDecimal(actual.toString()).compareTo(new java.math.BigDecimal(expected.toString()));
                return ">".equals(cp) ? c > 0 : "<".equals(cp) ? c < 0 : ">=".equals(cp) ? c >= 0 : c <= 0;
        }
    }

    /**
     * A filter from its serialized form, the JSON {"p": property, "c": compare, "v": value, "n": [["and"|"or",
     * nested filter], ...]}.
     */
    public static QFilter fromSerializedString(String text) {
        com.alibaba.fastjson.JSONObject o = com.alibaba.fastjson.JSON.parseObject(text);
        QFilter filter = new QFilter(o.getString("p"), o.getString("c"), o.get("v"));
        com.alibaba.fastjson.JSONArray nests = o.getJSONArray("n");
        for (int i = 0; nests != null && i < nests.size(); i++) {
            com.alibaba.fastjson.JSONArray nest = nests.getJSONArray(i);
            QFilter nested = fromSerializedString(nest.getString(1));
            filter.nests.add(new Object[]{nest.getString(0), nested});
        }
        return filter;
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (nests.isEmpty() ? "" : " " + nests.size() + " more");
    }

    /** The serialized form that fromSerializedString reads. */
    public String toSerializedString() {
        com.alibaba.fastjson.JSONObject o = new com.alibaba.fastjson.JSONObject(true);
        o.put("p", property);
        o.put("c", cp);
        o.put("v", value);
        if (!nests.isEmpty()) {
            com.alibaba.fastjson.JSONArray list = new com.alibaba.fastjson.JSONArray();
            nests.forEach(n -> list.add(new com.alibaba.fastjson.JSONArray(java.util.List.of(n[0], ((QFilter) n[1]).toSerializedString()))));
            o.put("n", list);
        }
        return o.toJSONString();
    }
}
