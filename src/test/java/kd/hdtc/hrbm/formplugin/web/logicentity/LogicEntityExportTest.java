/*
 * Checks the export paths reachable from logic-entity screens. The first path is the export list,
 * with its confirmation dialog, opened from the business-model tree. The second is the
 * LogicEntityExportPlugin columns for entities and props. The third is the BasicModelExportPlugin
 * rows for base data chosen in the base-data tree. Export rows are compared as maps from column
 * key to value, and ExportRun runs the named plugin against the rows selected in a list view.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.list.ListColumn;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.hdtc.hrbm.FormTestSupport;
import kd.hr.hies.business.export.ExportRun;

class LogicEntityExportTest extends FormTestSupport {

    /**
     * Returns the first row whose value under key equals value. orElseThrow fails the test with
     * NoSuchElementException when no row matches.
     */
    private static Map<String, Object> row(List<Map<String, Object>> rows, String key, Object value) {
        return rows.stream().filter(r -> value.equals(r.get(key))).findFirst().orElseThrow();
    }

    @Test
    void exportListTurnsHyperlinksOffAndOpensTheConfirmationWithTheCount() {
        FormView tree = openForm("hrbm_bmmanagement", Map.of());
        // exportallcodetable shows hrbm_boslist with hyperlinks and the toolbar turned off, and
        // also opens hies_exportplugin.
        tree.invokeOperation("exportallcodetable");
        ListView list = (ListView) view("hrbm_boslist");
        assertFalse(((ListColumn) list.getControl("listcolumnap")).isHyperlink());
        assertFalse(list.isVisible("_toolbar_"));
        FormView confirm = view("hies_exportplugin");
        // The confirmation text embeds the number of rows in the list; with 7 rows it would read
        // "…将导出7条%1$s…". The list keeps the confirmation's page id under childPageId.
        assertEquals("仅导出已生效数据。当前操作将导出" + list.getRows().size() + "条%1$s。确认要继续吗？",
                confirm.getFormShowParameter().getCustomParam("content"));
        assertEquals(confirm.getPageId(), list.getFormShowParameter().getCustomParam("childPageId"));
    }

    @Test
    void logicEntityAndPropExportsAddTheModelAndTableColumns() {
        ListView entities = openList("hrbm_logicentity");
        entities.select(5102L);
        // Exporting entity 5102 adds the cloud and app names. It also joins the main and entry
        // metadata numbers, names and table names with commas, main first.
        Map<String, Object> edu = ExportRun.run(entities, "LogicEntityExportPlugin").get(0);
        assertEquals("财务云", edu.get("cloud"));
        assertEquals("人员档案", edu.get("app"));
        assertEquals("hrpi_pereduexp,hrpi_pereduexp.entry", edu.get("metadatanum"));
        assertEquals("教育经历,教育经历分录", edu.get("metadataname"));
        assertEquals("教育经历表,教育经历分录表", edu.get("tablename"));

        ListView props = openList("hrbm_prop");
        // Six props are selected, but only three rows come back, ordered birthday, gender, school,
        // so some selected props are not exported. The school row also carries its business object
        // name.
        props.select(5211L, 5212L, 5213L, 5214L, 5205L, 5201L);
        List<Map<String, Object>> rows = ExportRun.run(props, "LogicEntityExportPlugin");
        assertEquals(List.of("birthday", "gender", "school"), rows.stream().map(r -> r.get("number")).collect(Collectors.toList()));
        assertEquals("人员档案", row(rows, "number", "school").get("bizobj"));
    }

    @Test
    void baseDataExportWritesTheCurrentRowsOfEachRelatedEntity() {
        FormView tree = openForm("hrbm_bdmanagement", Map.of());
        ((TreeView) tree.getControl("treeview")).click("0.12");
        ((EntryGrid) tree.getControl("treeentryentity")).selectRows(0, 1);
        tree.invokeOperation("exportcodetable");
        List<Map<String, Object>> rows = ExportRun.run((ListView) view("hrbm_boslist"), "BasicModelExportPlugin");

        assertEquals(List.of("L1", "L2", "C1"), rows.stream().map(r -> r.get("numbervalue")).collect(Collectors.toList()));
        assertEquals("禁用", row(rows, "numbervalue", "L2").get("enablevalue"));
        Map<String, Object> controlled = row(rows, "numbervalue", "C1");
        assertEquals("岗位类别", controlled.get("basicname"));
        assertEquals("总部", controlled.get("createorg"));
        assertEquals("全局共享", controlled.get("ctrlstrategy"));
        // The exported rows carry numbervalue but no plain number column.
        assertFalse(rows.get(0).containsKey("number"));
    }
}
