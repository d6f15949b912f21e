/*
 * Checks the plugin of hrbm_logicentity, opened in bizmode under node 4031. It covers default
 * values on new rows, the refusal to save an empty property entry, copying with a template given
 * by the caller, and saving grid edits. After a save, the stored hrbm_prop rows and a freshly
 * opened grid must agree.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.FormTestSupport;

/**
 * The older logic-entity editor on the entity's own form (hrbm_logicentity).
 */
class LogicEntityEditPluginTest extends FormTestSupport {

    /**
     * Each test opens hrbm_logicentity as a bill with the given primary key, status and custom
     * parameters.
     */
    private static FormView open(Object pk, OperationStatus status, Map<String, Object> params) {
        return openBill("hrbm_logicentity", pk, status, params);
    }

    @Test
    void editsNewRowsDeletesAndRefusesAnEmptySaveAndCopiesWithTheTemplateOfItsCaller() {
        FormView view = open(4002L, OperationStatus.EDIT, Map.of("opentype", "bizmode", "curnodeid", "4031"));
        view.invokeOperation("newentry");
        // A new row on 4002 lands at index 1, after its one existing row. It gets isv hrbmdev,
        // eindex 320 and proptype 10 by default.
        DynamicObject added = view.getModel().getEntryRowEntity("entryentity", 1);
        assertEquals(List.of("hrbmdev", 320, "10"), List.of(added.getString("eisv"), added.getInt("eindex"), added.getString("proptype")));

        ((EntryGrid) view.getControl("entryentity")).selectRows(0, 1);
        view.invokeOperation("deleteentry");
        view.invokeOperation("save");
        assertEquals(List.of("属性分录不能为空。"), view.getMessages());

        // iscopy with template 2010 turns 4001 into a new bill. The template comes from the
        // parameters, the number falls back to the hrbmdev_hrpi_ prefix, the row keys are kept,
        // and copied rows lose their id.
        FormView copy = open(4001L, OperationStatus.ADDNEW, Map.of("opentype", "bizmode", "curnodeid", "4031",
                "iscopy", true, "template", 2010L));
        assertEquals(2010L, copy.getModel().getDataEntity().getLong("template"));
        assertEquals("hrbmdev_hrpi_", copy.getModel().getDataEntity().getString("number"));
        assertEquals(List.of("id", "hrbmdev_field1", "hrbmdev_field2", "days", "hrbmdev_field3"), copy.getModel()
                .getEntryEntity("entryentity").stream().map(r -> r.getString("epropkey")).collect(Collectors.toList()));
        assertNull(copy.getModel().getEntryRowEntity("entryentity", 1).get("id"));
    }

    @Test
    void saveWritesTheRenamedNewAndDeletedRowsToThePropsThatTheReopenedEditorShows() {
        Map<String, Object> params = Map.of("opentype", "bizmode", "curnodeid", "4031");
        FormView view = open(4001L, OperationStatus.EDIT, params);
        // Row 4 is renamed, row 5 is added with the typed key hrbmdev_reason, and row 2
        // (hrbmdev_field2) is deleted, all before a single save.
        view.getModel().setEntryCurrentRowIndex("entryentity", 4);
        view.getModel().setValue("ename", "备注说明", 4);
        view.invokeOperation("newentry");
        view.getModel().setValue("ename", "外出事由", 5);
        view.getModel().setValue("fieldtype", "TextField", 5);
        view.getModel().setValue("epropkey", "hrbmdev_reason", 5);
        view.getModel().setEntryCurrentRowIndex("entryentity", 2);
        ((EntryGrid) view.getControl("entryentity")).selectRows(2);
        view.invokeOperation("deleteentry");
        view.invokeOperation("save");

        // Stored props, ordered by index, include creator, which the grid does not show, and no
        // longer include hrbmdev_field2. The reopened grid shows the same keys without creator.
        assertEquals(List.of("id ID", "creator 创建人", "hrbmdev_field1 请假类型", "days 请假天数", "hrbmdev_field3 备注说明", "hrbmdev_reason 外出事由"),
                Store.load("hrbm_prop", new QFilter("logicentity.id", "=", 4001L).toArray(), "index").stream()
                        .map(prop -> prop.getString("number") + " " + prop.getString("name")).collect(Collectors.toList()));
        assertEquals(List.of("id", "hrbmdev_field1", "days", "hrbmdev_field3", "hrbmdev_reason"), open(4001L, OperationStatus.EDIT, params)
                .getModel().getEntryEntity("entryentity").stream().map(r -> r.getString("epropkey")).collect(Collectors.toList()));
    }
}
