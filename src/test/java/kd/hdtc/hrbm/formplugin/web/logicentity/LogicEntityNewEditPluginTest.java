/*
 * Drives the display editor for logic entities through the harness, mostly in bizmode under node
 * 4031 with extension case key 1001. It covers how a new entity is preset from its opener and the
 * view-then-modify flow of a stored one. It also covers grid edits that carry over to rows that
 * refer to a base-data prop, the extension-attribute dialog, and save validation and options. The
 * rest covers persistence to hrbm_prop, the rules for deleting rows, and new and imported rows.
 * The helpers read and edit the entryentity grid, and they move its current row before acting.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.FormTestSupport;

/**
 * The logic-entity editor (hrbm_logicentity_display) on the rows 4001 (main entity with base-data, synced,
 * imported and extension props) and 4002 (its sub-entity) of the test data.
 */
class LogicEntityNewEditPluginTest extends FormTestSupport {

    /**
     * Starts from the four default parameters and adds more as key, value pairs, so a later pair
     * overrides a default. A copy into a HashMap is needed because Map.of is immutable. An odd
     * length fails at the last key, and a key that is not a String fails the cast. For example,
     * params("template", "2010") gives the four defaults plus template.
     */
    private static Map<String, Object> params(Object... more) {
        Map<String, Object> params = new HashMap<>(Map.of("opentype", "bizmode", "curnodeid", "4031",
                "logicentity_extCaseKey", "1001", "fomtype", "bizList"));
        for (int i = 0; i < more.length; i += 2) {
            params.put((String) more[i], more[i + 1]);
        }
        return params;
    }

    private static FormView open(Object pk, OperationStatus status, Object... more) {
        return openBill("hrbm_logicentity_display", pk, status, params(more));
    }

    private static DynamicObjectCollection rows(FormView view) {
        return view.getModel().getEntryEntity("entryentity");
    }

    /**
     * Reads one field from every grid row as a string, in row order.
     */
    private static List<String> column(FormView view, String field) {
        return rows(view).stream().map(r -> r.getString(field)).collect(Collectors.toList());
    }

    /**
     * Sets the current row to the edited row before the value changes, as a cell edit in the grid
     * would.
     */
    private static void edit(FormView view, String field, Object value, int row) {
        view.getModel().setEntryCurrentRowIndex("entryentity", row);
        view.getModel().setValue(field, value, row);
    }

    /**
     * Moves the current row and also marks it selected, since deleteentry acts on the selected
     * rows.
     */
    private static void selectRow(FormView view, int row) {
        view.getModel().setEntryCurrentRowIndex("entryentity", row);
        ((EntryGrid) view.getControl("entryentity")).selectRows(row);
    }

    /**
     * Returns the latest message shown; it throws if no message was shown at all.
     */
    private static String last(FormView view) {
        return view.getMessages().get(view.getMessages().size() - 1);
    }

    @Test
    void newEntityIsPresetFromItsOpenerAndKeepsItsNumberPrefixInLowerCase() {
        // A new entity opened with template 2010 and isentry takes bizobj 4031 from curnodeid and
        // gets the hrbmdev_hrpi_ prefix, index 3, isv hrbmdev and mainentity true. Its six preset
        // rows are all marked extend, and the first row's key is locked.
        FormView view = open(null, OperationStatus.ADDNEW, "template", "2010", "isentry", 1L);
        DynamicObject data = view.getModel().getDataEntity();
        assertEquals(4031L, data.getLong("bizobj"));
        assertEquals("hrbmdev_hrpi_", data.getString("number"));
        assertEquals(3, data.getInt("index"));
        assertEquals("hrbmdev", data.getString("isv"));
        assertTrue(data.getBoolean("mainentity"));
        assertEquals(List.of("id", "number", "creator", "enable", "name", "status"), column(view, "epropkey"));
        assertTrue(rows(view).stream().allMatch(r -> r.getBoolean("extend")));
        assertFalse(view.isEnable("epropkey[0]"));
        assertTrue(view.isEnable("number"));

        // Input that keeps the prefix is lower-cased, so HRBMDEV_HRPI_Trip becomes
        // hrbmdev_hrpi_trip. A value without the prefix is reset to the bare prefix.
        view.getModel().setValue("number", "HRBMDEV_HRPI_Trip");
        assertEquals("hrbmdev_hrpi_trip", data.getString("number"));
        view.getModel().setValue("number", "other_trip");
        assertEquals("hrbmdev_hrpi_", data.getString("number"));
    }

    @Test
    void storedEntityOpensInViewWithSyncedAndImportedRowsAndModifyTurnsItToEdit() {
        // Opening 4001 in EDIT still lands in VIEW, with the entity name in the caption. The sync
        // column marks rows 0 and 3. Row 4 carries otherImportProp 1, and row 2's attribute name
        // starts with row 1's name.
        FormView view = open(4001L, OperationStatus.EDIT);
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
        assertEquals("逻辑实体 - 请假信息", view.getFormShowParameter().getCaption());
        assertEquals(List.of("id", "hrbmdev_field1", "hrbmdev_field2", "days", "hrbmdev_field3"), column(view, "epropkey"));
        assertEquals(List.of("true", "false", "false", "true", "false"), column(view, "sync"));
        assertEquals(1L, rows(view).get(4).getLong("otherImportProp"));
        assertEquals("请假类型.单据编号", rows(view).get(2).getString("fieldextattrname"));
        assertFalse(view.isVisible("newentry"));
        assertFalse(view.isVisible("copy"));
        assertFalse(view.isEnable("number"));
        // The embedded bos_list shows rows of this entity.
        assertEquals(4001L, ((ListView) view("bos_list")).getRows().get(0).getLong("logicentity"));

        // modify switches to EDIT and shows the row buttons. Row 3, a synced row, keeps its field
        // type locked.
        view.invokeOperation("modify");
        assertEquals(OperationStatus.EDIT, view.getFormShowParameter().getStatus());
        assertTrue(view.isVisible("newentry"));
        assertTrue(view.isVisible("deleteentry"));
        assertFalse(view.isEnable("fieldtype[3]"));

        ((kd.bos.form.control.Toolbar) view.getControl("copy")).click();
        FormView copy = view("hrbm_logicentity_display");
        assertEquals("逻辑实体 - 复制", copy.getFormShowParameter().getCaption());
        assertEquals(List.of("0", "0", "0", "0", "0"), column(copy, "ecusstatus"));
        assertTrue(rows(copy).stream().allMatch(r -> r.get("id") == null));
        assertEquals("hrbmdev", rows(copy).get(4).getString("eisv"));
    }

    @Test
    void gridEditsRenameLowerCaseAndClearTheRowsThatReferToABaseDataProp() {
        FormView view = open(4001L, OperationStatus.VIEW);
        view.invokeOperation("modify");

        // Renaming row 1 resets its ecusstatus to 0 and renames the prefix of row 2's extension
        // attribute, which refers to row 1.
        edit(view, "ename", "假别", 1);
        assertEquals("0", rows(view).get(1).getString("ecusstatus"));
        assertEquals("假别.单据编号", rows(view).get(2).getString("fieldextattrname"));

        // The new key is lower-cased and also written into row 2's fieldconfig as baseDataNumber.
        edit(view, "epropkey", "HRBMDEV_LeaveType", 1);
        assertEquals("hrbmdev_leavetype", rows(view).get(1).getString("epropkey"));
        assertEquals("hrbmdev_leavetype", JSON.parseObject(rows(view).get(2).getString("fieldconfig")).getString("baseDataNumber"));

        // Pointing row 1 at another base data clears row 2's config and attribute name.
        edit(view, "fieldconfig", "{\"value\":\"hrbm_testtrip\",\"caption\":\"出差单\"}", 1);
        assertNull(rows(view).get(2).getString("fieldconfig"));
        assertNull(rows(view).get(2).getString("fieldextattrname"));

        // Changing row 4 to IntegerField disables its extension-attribute cell.
        edit(view, "fieldtype", "IntegerField", 4);
        assertFalse(view.isEnable("fieldextattrname[4]"));
    }

    @Test
    void extensionAttributeDialogOfTheRowTypeWritesItsAliasAndConfigBack() {
        // On 4002, clicking fieldextattrname on row 0 opens hrbm_textitems preloaded with
        // MaxLength 50. OK writes [2,30] as the shown value and MaxLength 30 into fieldconfig.
        FormView view = open(4002L, OperationStatus.VIEW);
        view.invokeOperation("modify");
        view.getModel().setEntryCurrentRowIndex("entryentity", 0);
        view.click("fieldextattrname");

        FormView dialog = view("hrbm_textitems");
        assertEquals(50, dialog.getModel().getValue("MaxLength"));
        dialog.getModel().setValue("MaxLength", 30);
        dialog.click("btnok");
        assertEquals("[2,30]", rows(view).get(0).getString("fieldextattrname"));
        assertEquals(30, JSON.parseObject(rows(view).get(0).getString("fieldconfig")).getIntValue("MaxLength"));
    }

    @Test
    void saveChecksExtensionAttributesThenSavesWithItsOptionsAndRefreshesTheBaseDataTree() {
        FormView tree = openForm("hrbm_bdmanagement", Map.of());
        // addsonlogicentity on the base-data tree opens a new editor. A ComboField row with no
        // extension attribute makes save fail with the required-field message, and no primary key
        // is assigned.
        tree.invokeOperation("addsonlogicentity");
        FormView view = view("hrbm_logicentity_display");
        view.getModel().setValue("name", "出差类型");
        view.getModel().setValue("number", "hrbmdev_hr_triptype");
        view.invokeOperation("newentry");
        int row = rows(view).size() - 1;
        edit(view, "ename", "类别", row);
        edit(view, "fieldtype", "ComboField", row);

        view.invokeOperation("save");
        assertEquals("请填写必录项。 (属性“类别”的扩展字段不能为空。)", last(view));
        assertNull(view.getModel().getDataEntity().getPkValue());

        // As a TextField the row passes. saveandeffect stores the entity and switches to VIEW. It
        // then logs options with pagetype bdmode, node 11 and case key 1010, and sends actions to
        // hrbm_bdmanagement.
        edit(view, "fieldtype", "TextField", row);
        view.invokeOperation("saveandeffect");
        Object pk = view.getModel().getDataEntity().getPkValue();
        assertEquals("hrbmdev_hr_triptype", Store.loadSingle("hrbm_logicentity", pk).getString("number"));
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
        assertTrue(FormView.LOG.contains("operation saveandeffect options {pagetype=bdmode, curnodeid=11, logicentity_extCaseKey=1010}"));
        assertTrue(FormView.LOG.contains("actions of hrbm_bdmanagement sent"));
    }

    @Test
    void saveWritesTheRenamedNewAndDeletedRowsToThePropsThatTheReopenedEditorShows() {
        // Unlike the older editor, the new row gets the generated key hrbmdev_field4 rather than a
        // typed one.
        FormView view = open(4001L, OperationStatus.VIEW);
        view.invokeOperation("modify");
        edit(view, "ename", "备注说明", 4);
        view.invokeOperation("newentry");
        edit(view, "ename", "外出事由", 5);
        edit(view, "fieldtype", "TextField", 5);
        selectRow(view, 2);
        view.invokeOperation("deleteentry");
        view.invokeOperation("save");

        // Stored props include creator, which the grid does not show. hrbmdev_field2 is gone, and
        // the renamed and added names are stored as edited.
        assertEquals(List.of("id ID", "creator 创建人", "hrbmdev_field1 请假类型", "days 请假天数", "hrbmdev_field3 备注说明", "hrbmdev_field4 外出事由"),
                Store.load("hrbm_prop", new QFilter("logicentity.id", "=", 4001L).toArray(), "index").stream()
                        .map(prop -> prop.getString("number") + " " + prop.getString("name")).collect(Collectors.toList()));
        FormView reopened = open(4001L, OperationStatus.VIEW);
        assertEquals(List.of("id", "hrbmdev_field1", "days", "hrbmdev_field3", "hrbmdev_field4"), column(reopened, "epropkey"));
        assertEquals(List.of("备注说明", "外出事由"), column(reopened, "ename").subList(3, 5));
    }

    @Test
    void deleteRefusesForeignExtendedAndReferencedRowsAndAsksBeforeASyncedOne() {
        FormView view = open(4001L, OperationStatus.VIEW);
        view.invokeOperation("modify");

        // Row 0 is refused as a preset or extension prop. Row 1 is refused because row index 2
        // (shown as row 3, counting from 1) uses it as base data, and no row is removed.
        selectRow(view, 0);
        view.invokeOperation("deleteentry");
        assertEquals("所选属性“ID”为预置或扩展属性，不能删除。", last(view));
        selectRow(view, 1);
        view.invokeOperation("deleteentry");
        assertTrue(last(view).startsWith("基础资料“请假类型”已被第3行的“hrbmdev_field2”使用"));
        assertEquals(5, rows(view).size());

        // Row 2 (hrbmdev_field2) has no such ties and is removed without a question.
        selectRow(view, 2);
        view.invokeOperation("deleteentry");
        assertEquals(List.of("id", "hrbmdev_field1", "days", "hrbmdev_field3"), column(view, "epropkey"));

        // Index 2 is now days, a synced row, so a confirmation appears. Answering No keeps four
        // rows, and repeating the delete and answering Yes removes it.
        selectRow(view, 2);
        view.invokeOperation("deleteentry");
        assertEquals("属性“请假天数”已同步到实体，删除后将同时删除实体中的字段，是否继续？", last(view));
        view.answer(MessageBoxResult.No);
        assertEquals(4, rows(view).size());
        view.invokeOperation("deleteentry");
        view.answer(MessageBoxResult.Yes);
        assertEquals(List.of("id", "hrbmdev_field1", "hrbmdev_field3"), column(view, "epropkey"));
    }

    @Test
    void newRowsTakeDefaultsAndPropsFromOtherEntitiesAndTheInfoTabAndKeyLinkOpenTheirPages() {
        FormView view = open(4001L, OperationStatus.VIEW);
        view.invokeOperation("modify");
        // A new row on 4001 gets isv hrbmdev, eindex 350, proptype 10 and the next generated key,
        // hrbmdev_field4.
        view.invokeOperation("newentry");
        DynamicObject added = rows(view).get(5);
        assertEquals(List.of("hrbmdev", 350, "10", "hrbmdev_field4"),
                List.of(added.getString("eisv"), added.getInt("eindex"), added.getString("proptype"), added.getString("epropkey")));

        // The picker leaves out props of 4001 itself. Importing 4016 adds row 6 with key
        // hrbmdev_import1_1, value [2,50], otherImportProp 4016 and eindex 360, and its key is
        // locked.
        view.invokeOperation("fromotherentity");
        ListView picker = (ListView) view("bos_listf7");
        assertFalse(picker.getRows().stream().anyMatch(r -> r.getLong("logicentity") == 4001L));
        picker.select(4016L);
        picker.click("btnok");
        DynamicObject imported = rows(view).get(6);
        assertEquals(List.of("外出地点", "hrbmdev_import1_1", "[2,50]", 4016L, 360),
                List.of(imported.getString("ename"), imported.getString("epropkey"), imported.getString("fieldextattrname"),
                        imported.getLong("otherImportProp"), imported.getInt("eindex")));
        assertFalse(view.isEnable("epropkey[6]"));

        ((EntryGrid) view.getControl("entryentity")).hyperLinkClick("epropkey", 4);
        assertEquals("当前属性尚未生效，无法查看属性信息，请在属性生效后再进行点击查看。", last(view));
        ((EntryGrid) view.getControl("entryentity")).hyperLinkClick("epropkey", 3);
        assertEquals(4013L, view("hrbm_prop").getModel().getDataEntity().getPkValue());

        ((Tab) view.getControl("tabap")).selectTab("logicentitytab");
        assertEquals(4001L, view("hrbm_logicentity_info").getModel().getDataEntity().getPkValue());
        assertFalse(view.isVisible("modify"));
        ((Tab) view.getControl("tabap")).selectTab("tab");
        assertFalse(view.isVisible("copy"));
    }
}
