/*
 * Exercises the shared task pool bill from end to end: creating a pool for a source bill,
 * reopening a stored pool, changing the source, adding and deleting field rows, saving and
 * previewing. Each tab, process and finish, has its own entry grid, and the helpers read a grid as
 * a comma list, open a new pool on a source, and pick fields through the query-field picker.
 * Saving stores generated query-list numbers rather than grid rows, and reopening rebuilds the
 * rows from them, so the grids must come back unchanged.
 */
package kd.hdtc.hrbm.formplugin.web.sharedtaskpool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.Store;
import kd.hdtc.hrbm.FormTestSupport;

class SharedTaskPoolEditPluginTest extends FormTestSupport {

    /**
     * Joins the fieldnumber<tab> value of each row of <tab>entryentity with commas. The tab
     * argument is process or finish, because the grids and their columns carry that suffix.
     */
    private static String fields(FormView view, String tab) {
        return view.getModel().getEntryEntity(tab + "entryentity").stream()
                .map(row -> row.getString("fieldnumber" + tab)).collect(Collectors.joining(","));
    }

    /**
     * Opens a pool in ADDNEW state with the test leave bill as its source. Setting sourcebill is
     * what seeds the default field rows and the generated name checked below.
     */
    private static FormView newPool() {
        FormView view = openBill("hrbm_sharedtaskpool", null, OperationStatus.ADDNEW);
        view.getModel().setValue("sourcebill", "hrbm_testleave");
        return view;
    }

    /**
     * Runs the add-field operation, finds the picker it opened, ticks each node id and confirms
     * with btnok. Ids are dotted paths such as hrbm_testleave.days, and a ticked reference such as
     * hrbm_testleave.applier is added as its plain subfields.
     */
    private static void addFields(FormView pool, String operation, String... nodeIds) {
        pool.invokeOperation(operation);
        FormView picker = view("hrbm_queryfieldf7");
        TreeView tree = picker.getControl("treeview");
        for (String nodeId : nodeIds) {
            tree.checkNode(nodeId, true);
        }
        picker.click("btnok");
    }

    @Test
    void aNewPoolSeedsTheConfiguredFieldsAndLocksFilterOnTypesThatCannotFilter() {
        FormView view = newPool();

        assertEquals("新增共享任务池", view.getFormShowParameter().getCaption());
        assertEquals("task_task.subject,task_task.billno,task_task.description,task_task.creator.name", fields(view, "process"));
        assertEquals("task_taskhistory.subject,task_taskhistory.endtime", fields(view, "finish"));
        // Row 1 is billno, the second seeded process field; it comes seeded both filterable and
        // hidden.
        DynamicObject billno = view.getModel().getEntryRowEntity("processentryentity", 1);
        assertTrue(billno.getBoolean("filterprocess") && billno.getBoolean("hideprocess"));
        // Row 2 (description) has a type that cannot filter, so its filter cell is disabled; the
        // cell is addressed as key[row].
        assertFalse(view.isEnable("filterprocess[2]"));
        assertEquals("考勤管理-请假单共享任务池", view.getModel().getValue("name"));
    }

    @Test
    void aStoredPoolRebuildsItsRowsFromTheSavedListMetadata() {
        FormView view = openBill("hrbm_sharedtaskpool", 900L, OperationStatus.EDIT);

        // The bill is requested for EDIT, but a stored pool comes up in VIEW.
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
        assertEquals("共享任务池-考勤管理-请假单共享任务池", view.getFormShowParameter().getCaption());
        assertEquals("task_task.subject,task_task.description,hrbm_testleave.days", fields(view, "process"));
        // Row 2 is a field of the source bill itself, so its entity column shows the bill's name
        // rather than a task entity.
        DynamicObject days = view.getModel().getEntryRowEntity("processentryentity", 2);
        assertEquals("请假单", days.getString("entityprocess"));
        assertTrue(days.getBoolean("filterprocess"));
        assertTrue(view.getModel().getEntryRowEntity("processentryentity", 1).getBoolean("hideprocess"));
        assertEquals("task_taskhistory.endtime,hrbm_testleave.applier.name", fields(view, "finish"));
    }

    @Test
    void theSourceF7ListsBillsOnlyAndAChangeAsksThenRestoresOrPrunes() {
        FormView view = newPool();
        view.click("sourcebill");
        // The F7 offers only bills, in this order. It is closed before going on, so later view
        // lookups do not find it.
        List<Object> offered = ((ListView) view("bos_listf7")).getRows().stream().map(DynamicObject::getPkValue)
                .collect(Collectors.toList());
        assertEquals(List.of("hrbm_testleave", "hrbm_testtrip"), offered);
        view("bos_listf7").close();
        addFields(view, "addfieldprocess", "hrbm_testleave.days");

        // A source change asks first. No puts the old source back and keeps the added days row.
        // Yes resets the process grid to the defaults and renames the pool after the new bill.
        view.getModel().setValue("sourcebill", "hrbm_testtrip");
        view.answer(MessageBoxResult.No);
        assertEquals("hrbm_testleave", ((DynamicObject) view.getModel().getValue("sourcebill")).getPkValue());
        assertTrue(fields(view, "process").endsWith("hrbm_testleave.days"));

        view.getModel().setValue("sourcebill", "hrbm_testtrip");
        view.answer(MessageBoxResult.Yes);
        assertEquals("task_task.subject,task_task.billno,task_task.description,task_task.creator.name", fields(view, "process"));
        assertEquals("考勤管理-出差单共享任务池", view.getModel().getValue("name"));
    }

    @Test
    void addingFieldsOpensTheSourceFieldTreeAndAddsTheChosenPlainFields() {
        FormView view = newPool();
        addFields(view, "addfieldfinish", "hrbm_testleave.applier");

        // The picker closes on btnok, so no view of that form remains.
        assertNull(view("hrbm_queryfieldf7"));
        // The ticked applier reference lands as two rows, number then name, after the two seeded
        // finish fields. Row 3 is named by display names joined with a dot.
        assertEquals("task_taskhistory.subject,task_taskhistory.endtime,hrbm_testleave.applier.number,"
                + "hrbm_testleave.applier.name", fields(view, "finish"));
        assertEquals("申请人.姓名", view.getModel().getEntryRowEntity("finishentryentity", 3).getString("fieldnamefinish"));
    }

    @Test
    void addingFieldsWithoutASourceIsRefused() {
        FormView view = openBill("hrbm_sharedtaskpool", null, OperationStatus.ADDNEW);
        view.invokeOperation("addfieldprocess");

        // Without a sourcebill the operation stops with a message and no picker opens.
        assertEquals(List.of("请先选择数据源。"), view.getMessages());
        assertNull(view("hrbm_queryfieldf7"));
    }

    @Test
    void saveAsksForMissingSourceFieldsThenStoresThePoolWithQueryListsItReopensFrom() {
        FormView view = newPool();
        addFields(view, "addfieldprocess", "hrbm_testleave.days");
        // Only the process tab got a source field, so save first asks whether to continue. Until
        // that is answered nothing is stored and the pk stays null.
        view.invokeOperation("save");
        assertEquals("已完成页签未添加数据源“请假单”的字段，是否继续保存？", view.getMessages().get(0));
        assertNull(view.getModel().getDataEntity().getPkValue());

        // Drains the saved log so that the next takeSaved reports only what the Yes answer wrote.
        Store.takeSaved();
        view.answer(MessageBoxResult.Yes);
        Object pk = view.getModel().getDataEntity().getPkValue();
        // Exactly one record, the pool itself, is written.
        assertEquals(List.of("hrbm_sharedtaskpool " + pk), Store.takeSaved());
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
        DynamicObject stored = Store.loadSingle("hrbm_sharedtaskpool", pk);
        // The query-list number is built from the pk, for example pk 900 gives
        // hrbm_stp900_process_ql. Grid rows are not persisted, which is why reopening must rebuild
        // them from that list.
        assertEquals("hrbm_stp" + pk + "_process_ql", stored.getString("processquerylist"));
        assertTrue(stored.getDynamicObjectCollection("processentryentity").isEmpty());

        FormView reopened = openBill("hrbm_sharedtaskpool", pk, OperationStatus.VIEW);
        assertEquals(fields(view, "process"), fields(reopened, "process"));
        assertEquals(fields(view, "finish"), fields(reopened, "finish"));
    }

    @Test
    void deletingRowsKeepsConfiguredFieldsThatMayNotBeDeleted() {
        FormView view = newPool();
        // With no row selected, the delete operation only reports.
        view.invokeOperation("deleteentryprocess");
        assertEquals("请选择要删除的行。", view.getMessages().get(0));

        ((EntryGrid) view.getControl("processentryentity")).selectRows(1, 2, 3);
        view.invokeOperation("deleteentryprocess");

        assertEquals("task_task.subject,task_task.billno", fields(view, "process"));
        assertEquals("部分字段未删除。 (预置字段不允许删除。)", view.getMessages().get(1));
    }

    @Test
    void modifyOpensAStoredPoolForEditing() {
        FormView view = openBill("hrbm_sharedtaskpool", 900L, OperationStatus.VIEW);
        view.click("modify");

        assertEquals(OperationStatus.EDIT, view.getFormShowParameter().getStatus());
    }

    @Test
    void previewListsEachTabsTasksOfTheSourceBillWithTheShownColumns() {
        FormView view = openBill("hrbm_sharedtaskpool", 900L, OperationStatus.VIEW);
        view.click("preview");

        // Collects every open preview list, keyed by its list form id and target container. For
        // each rendered row line it keeps the text after "] row "; the offset 6 is that marker's
        // length.
        Map<String, List<String>> shown = SessionManager.getCurrent().getViews().values().stream()
                .filter(v -> "hrbm_previewlist".equals(v.getFormShowParameter().getFormId()))
                .collect(Collectors.toMap(v -> ((ListShowParameter) v.getFormShowParameter()).getBillFormId() + " in "
                        + v.getFormShowParameter().getOpenStyle().getTargetKey(), v -> ((FormView) v).render().stream()
                        .filter(line -> line.contains("] row ")).map(line -> line.substring(line.indexOf("] row ") + 6))
                        .collect(Collectors.toList())));
        // There is one list per tab, each in its own container, showing the one task of the source
        // bill. The process list lacks the description column, which row 1 marks as hidden.
        assertEquals(Map.of("hrbm_stp900_process_ql in processap", List.of("序号=1, 主题=审批请假单QJ-001, 请假天数=2"),
                "hrbm_stp900_finish_ql in finishap", List.of("序号=1, 完成时间=2026-12-01, 申请人=李四")), shown);
        assertNotNull(view("hrbm_preview"));
    }
}
