// Stand-in for the platform's database behind its ORM: rows per entity number, in memory, ids given on
// save. It loads the module's preset rows (data/<entity>.json on the class path), then the rows that a
// run brings (<hrbm.data>/<entity>.json). References are kept as keys and read back as data objects.
package kd.bos.orm;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.query.QFilter;

/**
 * Keeps each entity's rows in an in-memory map keyed by primary key, and fills every table from
 * the JSON folders the first time any table is touched; reset empties it so the next access loads
 * again. Saving copies the object, first giving any object or entry row whose key is empty or 0 a
 * fresh number from a counter that starts at 1,000,000. In the copy, every referenced data object
 * that has a key becomes a bare entity-and-key pair. Reads rebuild those references into data
 * objects up to four levels deep: below that a reference gives an object with only its id, and one
 * whose row is gone gives null. load filters and sorts these rebuilt rows, and delete removes the
 * rows that load finds.
 */
public class Store {

    /** A stored reference: the entity and key of the row it points to. */
    private static final class Ref {
        final String entity;
        final Object id;

        Ref(String entity, Object id) {
            this.entity = entity;
            this.id = id;
        }
    }

    private static final int DEPTH = 4;
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new LinkedHashMap<>();
    private static final List<String> SAVED = new ArrayList<>();
    private static long nextId = 1_000_000L;
    private static boolean loaded;

    private Store() {
    }

    /** Empties the store and loads the preset and run data again. */
    public static synchronized void reset() {
        TABLES.clear();
        SAVED.clear();
        nextId = 1_000_000L;
        loaded = false;
        kd.bos.metadata.FormDefs.clear();
    }

    private static synchronized Map<Object, DynamicObject> table(String entity) {
        if (!loaded) {
            loaded = true;
            loadFolder(folder());
            String dir = System.getProperty("hrbm.data");
            if (dir != null) {
                loadFolder(new File(dir));
            }
        }
        if ("bos_formmeta".equals(entity)) {
            return formMeta();
        }
        return TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /** The platform's form metadata table: a row per form definition (number, name, model type, isv). */
    private static Map<Object, DynamicObject> formMeta() {
        Map<Object, DynamicObject> rows = new LinkedHashMap<>();
        for (String id : kd.bos.metadata.FormDefs.allIds()) {
            JSONObject def = kd.bos.metadata.FormDefs.get(id);
            DynamicObject row = new DynamicObject("bos_formmeta");
            row.set("id", id);
            row.set("number", id);
            row.set("name", def.getString("caption"));
            row.set("modeltype", def.getString("modelType") == null ? "DynamicFormModel" : def.getString("modelType"));
            row.set("isv", def.getString("isv"));
            rows.put(id, row);
        }
        return rows;
    }

    /** The module's preset rows: data/ beside the module's classes (not a test folder of the same name). */
    private static File folder() {
        try {
            return new File(new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "data");
        } catch (URISyntaxException e) {
            return null;
        }
    }

    private static void loadFolder(File dir) {
        File[] files = dir == null ? null : dir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String entity = file.getName().substring(0, file.getName().length() - 5);
            try {
                JSONArray rows = JSON.parseArray(Files.readString(file.toPath(), StandardCharsets.UTF_8));
                MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
                for (Object row : rows) {
                    DynamicObject obj = fromJson(entity, (JSONObject) row, type.getFields());
                    store(obj, type);
                }
            } catch (IOException e) {
                throw new IllegalStateException(file.toString(), e);
            }
        }
    }

    private static DynamicObject fromJson(String entity, JSONObject json, Map<String, FieldProp> fields) {
        DynamicObject obj = new DynamicObject(entity);
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        for (Map.Entry<String, Object> e : json.entrySet()) {
            Object v = e.getValue();
            FieldProp prop = fields.get(e.getKey());
            if (v instanceof JSONArray && type.getEntries().containsKey(e.getKey())) {
                DynamicObjectCollection rows = new DynamicObjectCollection(e.getKey());
                for (Object row : (JSONArray) v) {
                    rows.add(fromJson(e.getKey(), (JSONObject) row, type.getEntries().get(e.getKey())));
                }
                v = rows;
            } else if (v instanceof JSONArray && prop != null && "mulbasedata".equals(prop.getType())) {
                DynamicObjectCollection rows = new DynamicObjectCollection(e.getKey());
                for (Object id : (JSONArray) v) {
                    DynamicObject row = rows.addNew();
                    row.set("fbasedataid", new Ref(prop.getRef(), key(id)));
                    row.set("fbasedataid_id", key(id));
                }
                v = rows;
            } else if (v instanceof JSONObject) {
                JSONObject o = (JSONObject) v;
                v = prop != null && prop.getRef() != null ? new Ref(refEntity(prop, json), key(o.get("id"))) : o;
            } else if (prop != null && prop.getRef() != null && v != null) {
                v = new Ref(refEntity(prop, json), key(v));
            } else if (v instanceof Integer) {
                v = ((Integer) v).longValue();
            }
            obj.set(e.getKey(), v);
        }
        return obj;
    }

    /** The referenced entity: fixed ("basedata:x"), or named by another field of the row ("basedata:@typefield"). */
    private static String refEntity(FieldProp prop, JSONObject row) {
        return prop.getRef().startsWith("@") ? row.getString(prop.getRef().substring(1)) : prop.getRef();
    }

    private static Object key(Object id) {
        Object k = QFilter.normalize(id);
        return k == null ? 0L : k;
    }

    /** Gives a new data object its key (an operation does so before its transaction begins); returns the key. */
    public static synchronized Object giveKey(DynamicObject obj) {
        Object pk = key(obj.getPkValue());
        if (Objects.equals(pk, 0L)) {
            pk = nextId++;
            obj.set("id", pk);
        }
        return pk;
    }

    private static synchronized Object store(DynamicObject obj, MainEntityType type) {
        Object pk = giveKey(obj);
        DynamicObject row = new DynamicObject(obj.getEntityName());
        for (Map.Entry<String, Object> e : obj.getValues().entrySet()) {
            Object v = e.getValue();
            if (notStored(type, e.getKey())) {
                continue;
            }
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(e.getKey());
                for (DynamicObject entryRow : (DynamicObjectCollection) v) {
                    if (Objects.equals(key(entryRow.getPkValue()), 0L)) {
                        entryRow.set("id", nextId++);
                    }
                    DynamicObject copy = new DynamicObject(e.getKey());
                    entryRow.getValues().forEach((k, x) -> copy.set(k, toStored(x)));
                    rows.add(copy);
                }
                v = rows;
            } else {
                v = toStored(v);
            }
            row.set(e.getKey(), v);
        }
        table(obj.getEntityName()).put(pk, row);
        return pk;
    }

    /** A field marked dbIgnore is not stored, nor an entry all of whose fields are. */
    private static boolean notStored(MainEntityType type, String key) {
        FieldProp prop = type.getFields().get(key);
        Map<String, FieldProp> entry = type.getEntries().get(key);
        return prop != null ? prop.isDbIgnore()
                : entry != null && !entry.isEmpty() && entry.values().stream().allMatch(FieldProp::isDbIgnore);
    }

    private static Object toStored(Object v) {
        if (v instanceof DynamicObject && ((DynamicObject) v).getPkValue() != null) {
            return new Ref(((DynamicObject) v).getEntityName(), key(((DynamicObject) v).getPkValue()));
        }
        return v;
    }

    private static DynamicObject read(DynamicObject stored, int depth) {
        DynamicObject obj = new DynamicObject(stored.getEntityName());
        stored.getValues().forEach((k, v) -> obj.set(k, fromStored(v, depth)));
        return obj;
    }

    private static Object fromStored(Object v, int depth) {
        if (v instanceof Ref) {
            Ref ref = (Ref) v;
            DynamicObject target = table(ref.entity).get(ref.id);
            if (target == null || depth <= 0) {
                DynamicObject bare = new DynamicObject(ref.entity);
                bare.set("id", ref.id);
                return target == null ? null : bare;
            }
            return read(target, depth - 1);
        }
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) v).getItemEntityName());
            ((DynamicObjectCollection) v).forEach(r -> rows.add(read(r, depth)));
            return rows;
        }
        return v;
    }

    /** Saves a data object (insert or update by its key) and returns the key. */
    public static Object save(DynamicObject obj) {
        Object pk = store(obj, obj.getDataEntityType());
        SAVED.add(obj.getEntityName() + " " + pk);
        return pk;
    }

    /** The saves since the last call, as "entity id", for the console host. */
    public static synchronized List<String> takeSaved() {
        List<String> saved = new ArrayList<>(SAVED);
        SAVED.clear();
        return saved;
    }

    public static DynamicObject loadSingle(String entity, Object pk) {
        DynamicObject stored = table(entity).get(key(pk));
        return stored == null ? null : read(stored, DEPTH);
    }

    /** Whole rows that pass every filter, ordered by "path [asc|desc], ...". */
    public static List<DynamicObject> load(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject stored : new ArrayList<>(table(entity).values())) {
            DynamicObject row = read(stored, DEPTH);
            if (filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(row))) {
                rows.add(row);
            }
        }
        if (orderBy != null && !orderBy.isBlank()) {
            rows.sort(order(orderBy));
        }
        return rows;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Comparator<DynamicObject> order(String orderBy) {
        Comparator<DynamicObject> result = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<Object> values = Comparator.nullsFirst((a, b) -> ((Comparable) a).compareTo(b));
            Comparator<DynamicObject> c = (x, y) -> values.compare(QFilter.normalize(x.get(words[0])), QFilter.normalize(y.get(words[0])));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                c = c.reversed();
            }
            result = result == null ? c : result.thenComparing(c);
        }
        return result;
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        List<DynamicObject> rows = load(entity, filters, null);
        rows.forEach(r -> table(entity).remove(key(r.getPkValue())));
        return rows.size();
    }
}
