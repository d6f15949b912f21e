// Stand-in for the platform's form data model: one data object of the form's entity with its entry rows.
// setValue stores the value and, when it changed outside beginInit/endInit, tells every listener.
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.Store;

/**
 * Only property changes reach the listener. Creating new data and adding or deleting entry rows
 * raise no events here, where the platform tells form plug-ins about added and deleted rows.
 */
public class AbstractFormDataModel implements IDataModel {

    private final MainEntityType type;
    private final Consumer<PropertyChangedArgs> listener;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject data;
    private int initDepth;
    private boolean dataChanged;

    public AbstractFormDataModel(MainEntityType type, Consumer<PropertyChangedArgs> listener) {
        this.type = type;
        this.listener = listener;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    /** New data: the form's entity with its fields' defaults and empty entries. */
    public void createNewData() {
        data = new DynamicObject(type.getName());
        type.getFields().forEach((k, f) -> data.set(k, f.getDefaultValue()));
        type.getEntries().keySet().forEach(data::getDynamicObjectCollection);
    }

    /** Loads the stored row by its key; false when there is none. */
    public boolean load(Object pk) {
        DynamicObject row = Store.loadSingle(type.getName(), pk);
        if (row == null) {
            return false;
        }
        data = row;
        type.getEntries().keySet().forEach(data::getDynamicObjectCollection);
        return true;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        FieldProp prop = type.getField(key);
        // An unknown key gets a made-up text property here, where the platform gives null for a
        // property the entity lacks.
        return prop == null ? new FieldProp(key, "text", null, null, false) : prop;
    }

    private DynamicObject holder(String key, int row) {
        String entry = type.getEntryOf(key);
        if (entry == null) {
            return data;
        }
        DynamicObjectCollection rows = data.getDynamicObjectCollection(entry);
        int index = row < 0 ? getEntryCurrentRowIndex(entry) : row;
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject holder = holder(key, row);
        FieldProp prop = type.getField(key);
        if (holder != null && prop != null && "mulbasedata".equals(prop.getType())
                && !(holder.get(key) instanceof MulBasedataDynamicObjectCollection)) {
            holder.set(key, mulBasedata(prop, holder.get(key)));
        }
        return holder == null ? null : holder.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject holder = holder(key, row);
        if (holder == null) {
            return;
        }
        String entry = type.getEntryOf(key);
        int rowIndex = entry == null ? 0 : row < 0 ? getEntryCurrentRowIndex(entry) : row;
        Object old = holder.get(key);
        Object converted = convert(key, value);
        holder.set(key, converted);
        if (!Objects.equals(old, converted) && initDepth == 0) {
            dataChanged = true;
            data.getDataEntityState().getBizChangedProperties().add(getProperty(key).getDisplayName().getLocaleValue());
            listener.accept(new PropertyChangedArgs(getProperty(key), new ChangeData[]{new ChangeData(rowIndex, old, converted, holder)}));
        }
    }

    private Object convert(String key, Object value) {
        FieldProp prop = type.getField(key);
        if (prop != null && "mulbasedata".equals(prop.getType())) {
            return mulBasedata(prop, value);
        }
        if (prop == null || value == null) {
            return value;
        }
        if (prop.getRef() != null && !(value instanceof DynamicObject)) {
            return "".equals(value) || Long.valueOf(0L).equals(kd.bos.orm.query.QFilter.normalize(value)) ? null : Store.loadSingle(prop.getRef(), value);
        }
        switch (prop.getType()) {
            case "text":
                return value.toString();
            case "int":
                return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
            case "long":
                return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
            case "decimal":
                return new BigDecimal(value.toString());
            case "bool":
                return value instanceof Boolean ? value : "true".equals(value.toString()) || "1".equals(value.toString());
            default:
                return value;
        }
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entry) {
        DynamicObjectCollection rows = data.getDynamicObjectCollection(entry);
        if (type.getEntries().getOrDefault(entry, Map.of()).containsKey("seq")) {
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).set("seq", i + 1);
            }
        }
        return rows;
    }

    @Override
    public DynamicObject getEntryRowEntity(String entry, int row) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int getEntryCurrentRowIndex(String entry) {
        int size = getEntryEntity(entry).size();
        return Math.min(currentRows.getOrDefault(entry, 0), size - 1);
    }

    @Override
    public void setEntryCurrentRowIndex(String entry, int row) {
        currentRows.put(entry, row);
    }

    @Override
    public int createNewEntryRow(String entry) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        DynamicObject row = rows.addNew();
        type.getEntries().getOrDefault(entry, Map.of()).forEach((k, f) -> row.set(k, f.getDefaultValue()));
        return rows.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entry, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entry);
        }
        return rows;
    }

    public int[] batchCreateNewEntryRow(String entry, TableValueSetter setter) {
        List<String> fields = setter.getFields();
        int[] rows = new int[setter.getRows().size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = createNewEntryRow(entry);
            DynamicObject row = getEntryRowEntity(entry, rows[i]);
            Object[] values = setter.getRows().get(i);
            for (int c = 0; c < fields.size() && c < values.length; c++) {
                row.set(fields.get(c), convert(fields.get(c), values[c]));
            }
        }
        return rows;
    }

    /** Removes the rows at these indices (as they were before any removal). */
    @Override
    public void deleteEntryRows(String entry, int[] rows) {
        DynamicObjectCollection entryRows = getEntryEntity(entry);
        java.util.Arrays.stream(rows).boxed().filter(i -> i >= 0 && i < entryRows.size()).distinct().sorted(java.util.Comparator.reverseOrder())
                .forEach(i -> entryRows.remove(i.intValue()));
    }

    @Override
    public void deleteEntryData(String entry) {
        getEntryEntity(entry).clear();
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth = Math.max(0, initDepth - 1);
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
        if (!dataChanged && data != null) {
            data.getDataEntityState().getBizChangedProperties().clear();
        }
    }

    @Override
    public String getChangeDesc() {
        return dataChanged ? "changed: " + String.join(", ", data.getDataEntityState().getBizChangedProperties()) : "";
    }

    @Override
    public void deleteEntryRow(String entry, int row) {
        deleteEntryRows(entry, new int[]{row});
    }

    /** A multi-select base data value: the rows of the keys (or objects) given; null clears it. */
    private MulBasedataDynamicObjectCollection mulBasedata(FieldProp prop, Object value) {
        MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(prop.getName(), new java.util.ArrayList<>());
        Iterable<?> items = value instanceof Object[] ? java.util.Arrays.asList((Object[]) value)
                : value instanceof Iterable ? (Iterable<?>) value : value == null ? List.of() : List.of(value);
        for (Object item : items) {
            Object basedata = item instanceof DynamicObject && ((DynamicObject) item).containsProperty("fbasedataid")
                    ? ((DynamicObject) item).get("fbasedataid") : item;
            basedata = basedata instanceof DynamicObject ? basedata : Store.loadSingle(prop.getRef(), basedata);
            if (basedata != null) {
                DynamicObject row = rows.addNew();
                row.set("fbasedataid", basedata);
                row.set("fbasedataid_id", ((DynamicObject) basedata).getPkValue());
            }
        }
        return rows;
    }
}
