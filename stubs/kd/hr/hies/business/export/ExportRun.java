// Replacement for the HR export module's run by template: it reads the rows of a list (the selected ones,
// else all it shows), makes the header of the entity's fields (a base data field as its number), and feeds
// the template's export plug-in the header, the rows and the cells; then it records the rows written.
// The plug-ins of an entity's templates are its definition's "exportPlugins".
package kd.hr.hies.business.export;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.FormDefs;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.Store;
import kd.hr.expt.common.plugin.AfterQueryDataEventArgs;
import kd.hr.expt.common.plugin.BeforeCreateHeaderColumnEventArgs;
import kd.hr.expt.common.plugin.BeforeWriteDataEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;

public class ExportRun {

    private ExportRun() {
    }

    /** Exports the list's rows with the template whose plug-in class ends with the name; returns the rows written. */
    public static List<Map<String, Object>> run(ListView list, String pluginName) {
        HRExportPlugin plugin = plugin(list.getBillFormId(), pluginName);
        String entity = EntityMetadataCache.getDataEntityType(list.getBillFormId()).getName();
        List<DynamicObject> rows = new ArrayList<>();
        Object[] selected = list.getSelectedRows().getPrimaryKeyValues();
        if (selected.length == 0) {
            rows.addAll(list.getRows());
        } else {
            for (Object pk : selected) {
                rows.add(Store.loadSingle(entity, pk));
            }
        }
        ExportHeaderWriterFormat header = header(entity);
        plugin.beforeCreateHeaderColumn(new BeforeCreateHeaderColumnEventArgs(List.of(header)));
        Map<String, Object> customParams = new LinkedHashMap<>();
        AfterQueryDataEventArgs queried = new AfterQueryDataEventArgs(rows, customParams);
        plugin.afterQueryData(queried);
        List<Map<Integer, Map<String, Object>>> tplRows = new ArrayList<>();
        Map<Integer, Map<String, Object>> pks = new LinkedHashMap<>();
        for (DynamicObject row : queried.getDataList()) {
            Map<Integer, Map<String, Object>> cells = new TreeMap<>();
            for (String key : header.getFields()) {
                Map<String, Object> cell = new LinkedHashMap<>();
                cell.put("key", key);
                Object value = row.get(key);
                cell.put("val", value instanceof DynamicObject ? ((DynamicObject) value).getString("number") : value);
                cells.put(cells.size(), cell);
            }
            pks.put(tplRows.size(), new LinkedHashMap<>(Map.of(entity, row.getPkValue())));
            tplRows.add(cells);
        }
        Map<String, Integer> startIndex = new LinkedHashMap<>(Map.of(entity, 0));
        plugin.beforeWriteData(new BeforeWriteDataEventArgs(tplRows, startIndex, pks, customParams));
        return record(entity, header, tplRows);
    }

    private static HRExportPlugin plugin(String billFormId, String pluginName) {
        JSONObject def = FormDefs.get(billFormId);
        JSONArray plugins = def == null ? null : def.getJSONArray("exportPlugins");
        for (int i = 0; plugins != null && i < plugins.size(); i++) {
            String name = plugins.getString(i);
            if (name.endsWith(pluginName)) {
                try {
                    return (HRExportPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("export plug-in " + name, e);
                }
            }
        }
        throw new IllegalArgumentException("no export template " + pluginName + " for " + billFormId);
    }

    private static ExportHeaderWriterFormat header(String entity) {
        ExportHeaderWriterFormat header = new ExportHeaderWriterFormat(entity);
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        type.getFields().forEach((name, field) -> {
            String key = field.getRef() == null ? name : name + ".number";
            header.getFields().add(key);
            header.getProperties().put(key, field.getDisplayName().getLocaleValue());
        });
        return header;
    }

    private static List<Map<String, Object>> record(String entity, ExportHeaderWriterFormat header,
            List<Map<Integer, Map<String, Object>>> tplRows) {
        FormView.LOG.add("export " + entity + " columns " + header.getFields());
        List<Map<String, Object>> written = new ArrayList<>();
        for (Map<Integer, Map<String, Object>> cells : tplRows) {
            Map<String, Object> row = new LinkedHashMap<>();
            new TreeMap<>(cells).values().forEach(cell -> row.put(String.valueOf(cell.get("key")), cell.get("val")));
            written.add(row);
            FormView.LOG.add("  exported " + row);
        }
        return written;
    }
}
