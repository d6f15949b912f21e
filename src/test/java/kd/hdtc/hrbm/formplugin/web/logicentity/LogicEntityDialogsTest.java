/*
 * Drives the dialogs that sit between the business-model tree or the logic-entity editor and a new
 * or extended logic entity. These are the entry, schedule and fixed-template questionnaires, the
 * person-property and single-entity import dialogs, and the logic-entity picker. Each test opens a
 * dialog directly or through its caller, sets values on its model and presses OK. It then checks
 * the parameters of the page that opens, the map the dialog returns, or the message that keeps the
 * dialog open. F7 lookups are checked by the primary keys of the bos_listf7 rows, and each lookup
 * is closed before the next step.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.hdtc.hrbm.FormTestSupport;

class LogicEntityDialogsTest extends FormTestSupport {

    /**
     * Returns the primary keys of the rows listed by the list view with the given form id, in list
     * order. The cast fails if that view is not a list.
     */
    private static List<Object> rows(String formId) {
        return ((ListView) view(formId)).getRows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    /**
     * Shows formId from parent with the given custom parameters and returns the view for that form
     * id. It is used for dialogs that another page opens rather than ones opened on their own.
     */
    private static FormView child(FormView parent, String formId, Map<String, Object> params) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        param.setCustomParams(params);
        parent.showForm(param);
        return view(formId);
    }

    @Test
    void entryQuestionnaireReturnsTheSubEntityToTheTreeWhichOpensTheMatchedPage() {
        FormView tree = openForm("hrbm_bmmanagement", Map.of());
        ((TreeView) tree.getControl("treeview")).click("0.12.5012.5024");
        tree.invokeOperation("addsonlogicentity");
        FormView quest = view("hrbm_entryquest");
        quest.getControl("sublogicentity").click();
        // For this node the sub-entity lookup offers only 5102 and 5103.
        assertEquals(List.of(5102L, 5103L), rows("bos_listf7"));
        view("bos_listf7").close();

        // Choosing 5103 produces a warning message rather than a silent accept. Choosing 5102 then
        // sets location to 2 and locks maintitle.
        quest.getModel().setValue("sublogicentity", 5103L);
        assertTrue(quest.getMessages().get(0).contains("已存在变更前及变更后的信息集"));
        quest.getModel().setValue("sublogicentity", 5102L);
        assertEquals("2", quest.getModel().getValue("location"));
        assertFalse(quest.isEnable("maintitle"));
        quest.getControl("prop").click();
        // For sub-entity 5102 the property lookup lists 5201, 5203 and 5204, in that order.
        assertEquals(List.of(5201L, 5203L, 5204L), rows("bos_listf7"));
        view("bos_listf7").close();
        quest.getModel().setValue("prop", List.of(5201L));
        quest.click("btnok");

        // OK hands the choice to the display page as custom parameters. The entity id arrives as
        // the string 5102, the chosen props as a list of strings, and isentry as Boolean true.
        FormView display = view("hrbm_logicentity_display");
        assertEquals("5102", display.getFormShowParameter().getCustomParam("sublogicentity"));
        assertEquals(List.of("5201"), display.getFormShowParameter().getCustomParam("propList"));
        assertEquals(Boolean.TRUE, display.getFormShowParameter().getCustomParam("isentry"));
    }

    @Test
    void entryQuestionnaireAddsASubEntityByDefaultAndNeedsOne() {
        // With only mainentity given and no sub-entity chosen, OK is refused with a single
        // message, and the dialog stays open.
        FormView quest = openForm("hrbm_entryquest", Map.of("mainentity", "5101"));
        quest.invokeOperation("btnok");
        assertEquals(List.of("子逻辑实体不能为空"), quest.getMessages());
        assertFalse(quest.isClosed());
    }

    @Test
    void importPersonPropsPreviewsAPropChosenOnANewRow() {
        FormView editor = openBill("hrbm_logicentity_display", 5104L, OperationStatus.VIEW);
        FormView dialog = child(editor, "hrbm_importpersonprop", Map.of());
        // When a property is chosen on a new row with no usage set, the preview row takes that
        // property, 5211, as both its before and its after property.
        dialog.invokeOperation("newentry");
        dialog.getModel().setValue("name", 5211L, 0);
        DynamicObject preview = dialog.getModel().getEntryRowEntity("previewentryentity", 0);
        assertEquals(List.of(5211L, 5211L), List.of(preview.getLong("beforeprop"), preview.getLong("afterprop")));
    }

    @Test
    void scheduleAndFixedTemplateQuestionnairesReturnTheirTemplates() {
        // The schedule questionnaire starts with infotype 1. Switching to 3 forces mulline to 2
        // and disables it. The returned map carries template 2015 and mainentity 5109, which
        // differs from the 101 passed in.
        FormView schedule = openForm("hrbm_schedulequest", Map.of("mainentity", "101"));
        assertEquals("1", schedule.getModel().getValue("infotype"));
        schedule.getModel().setValue("infotype", "3");
        assertEquals("2", schedule.getModel().getValue("mulline"));
        assertFalse(schedule.isEnable("mulline"));
        schedule.click("btnok");
        Map<?, ?> returned = (Map<?, ?>) schedule.getReturnData();
        assertEquals(2015L, returned.get("template"));
        assertEquals("5109", returned.get("mainentity"));

        FormView hcf = openForm("hrbm_hcfquest", Map.of());
        // For hrbm_hcfquest, setting mulline to 1 makes OK return the template id asserted below.
        hcf.getModel().setValue("mulline", "1");
        hcf.click("btnok");
        assertEquals(1893679832626227200L, ((Map<?, ?>) hcf.getReturnData()).get("template"));
    }

    @Test
    void scheduleAndCandidateQuestionnairesOpenTheNewEntityWithThePresetTemplatesFields() {
        FormView tree = openForm("hrbm_bmmanagement", Map.of());
        ((TreeView) tree.getControl("treeview")).click("0.12.5011.5022");
        tree.invokeOperation("addsonlogicentity");
        // Pressing OK on the schedule questionnaire with its defaults opens the display page with
        // template 2013 and main entity 5108 as a string. The template's props, person then
        // employee, are preset as rows.
        view("hrbm_schedulequest").click("btnok");
        FormView display = view("hrbm_logicentity_display");
        assertEquals(List.of(2013L, "5108"), List.of(display.getModel().getDataEntity().getLong("template.id"),
                display.getFormShowParameter().<Object>getCustomParam("mainentity")));
        assertEquals(List.of("person", "employee"), propKeys(display));

        ((TreeView) tree.getControl("treeview")).click("0.12.5011.5023");
        tree.invokeOperation("addsonlogicentity");
        // On the candidate node, mulline 2 opens a page preset with the single prop candidate.
        view("hrbm_hcfquest").getModel().setValue("mulline", "2");
        view("hrbm_hcfquest").click("btnok");
        assertEquals(List.of("candidate"), propKeys(view("hrbm_logicentity_display")));
    }

    /**
     * Reads the epropkey of each row of the editor's entryentity, in row order.
     */
    private static List<String> propKeys(FormView display) {
        return display.getModel().getEntryEntity("entryentity").stream().map(r -> r.getString("epropkey")).collect(Collectors.toList());
    }

    @Test
    void importPersonPropsPreviewsUsageRefusesReusedPropsAndReturnsTheLists() {
        FormView editor = openBill("hrbm_logicentity_display", 5104L, kd.bos.bill.OperationStatus.VIEW);
        // propList carries 5212 as a property already in use by the caller.
        FormView dialog = child(editor, "hrbm_importpersonprop", Map.of("propList", List.of(5212L)));
        dialog.invokeOperation("newentry");
        dialog.getModel().setValue("fieldusage", "2", 0);
        dialog.getModel().setValue("name", 5211L, 0);
        dialog.invokeOperation("newentry");
        dialog.getModel().setValue("fieldusage", "0", 1);
        dialog.getModel().setValue("name", 5201L, 1);
        dialog.getModel().setValue("fieldusage", "1", 1);
        // Changing row 1's usage to 1 leaves its preview with no before property and 5201 as the
        // after property.
        DynamicObject preview = dialog.getModel().getEntryRowEntity("previewentryentity", 1);
        assertNull(preview.get("beforeprop"));
        assertEquals(5201L, preview.getLong("afterprop"));

        // OK is refused with a message that names a row and its property name, and the dialog
        // stays open.
        dialog.click("btnok");
        assertTrue(dialog.getMessages().get(0).startsWith("行数：1对应的属性名称：性别"));
        assertFalse(dialog.isClosed());

        ((EntryGrid) dialog.getControl("entryentity")).selectRows(0);
        dialog.invokeOperation("deleteentry");
        dialog.close();
        assertFalse(dialog.isClosed());
        dialog.answer(MessageBoxResult.No);
        dialog.click("btnok");
        assertEquals(Map.of("beforePropList", List.of(), "afterPropList", List.of(5201L)), dialog.getReturnData());
    }

    @Test
    void fromOtherEntityImportsPersonPropsOnAPersonBillAndTheSubEntitysPropsOnItsPage() {
        // On a new bill under node 5024 with main entity 5104, fromotherentity opens the
        // person-property import. Its one row yields two editor rows, both with otherImportProp
        // 5211.
        FormView bill = openBill("hrbm_logicentity_display", null, OperationStatus.ADDNEW, Map.of("opentype", "bizmode", "curnodeid", "5024", "mainentity", 5104L,
                "logicentity_extCaseKey", "4040"));
        bill.invokeOperation("fromotherentity");
        FormView person = view("hrbm_importpersonprop");
        person.invokeOperation("newentry");
        person.getModel().setValue("name", 5211L, 0);
        person.click("btnok");
        assertEquals(List.of(5211L, 5211L), importedProps(bill));

        FormView sub = openBill("hrbm_logicentity_display", null, OperationStatus.ADDNEW, Map.of("opentype", "bizmode", "curnodeid", "5021", "mainentity", "5101",
                "logicentity_extCaseKey", "1003", "sublogicentity", "5102", "propList", List.of("5201"), "location", "1"));
        sub.invokeOperation("fromotherentity");
        FormView single = view("hrbm_importsingleprop");
        single.getControl("prop").click();
        assertEquals(List.of(5203L), rows("bos_listf7"));
        view("bos_listf7").close();
        single.getModel().setValue("prop", List.of(5203L));
        single.invokeOperation("btnok");
        single.close();
        assertEquals(List.of(5201L, 5203L), importedProps(sub));
    }

    /**
     * Collects otherImportProp from each editor row and drops zeros, so rows that were not
     * imported from another entity are left out.
     */
    private static List<Long> importedProps(FormView editor) {
        return editor.getModel().getEntryEntity("entryentity").stream().map(r -> r.getLong("otherImportProp"))
                .filter(id -> id != 0L).collect(Collectors.toList());
    }

    @Test
    void singleEntityImportOffersTheEntitysPersonPropsOnly() {
        FormView editor = openBill("hrbm_logicentity_display", 5104L, kd.bos.bill.OperationStatus.VIEW);
        // The logicentity passed in is shown disabled. Props already in propList (5203) are
        // excluded from the lookup, which leaves 5201.
        FormView dialog = child(editor, "hrbm_importsingleprop", Map.of("logicentity", "5102", "propList", List.of(5203L)));
        assertFalse(dialog.isEnable("logicentity"));
        dialog.getControl("prop").click();
        assertEquals(List.of(5201L), rows("bos_listf7"));
        view("bos_listf7").close();
        dialog.getModel().setValue("prop", List.of(5201L));
        dialog.invokeOperation("btnok");
        assertEquals(Map.of("propList", List.of(5201L)), dialog.getReturnData());
    }

    @Test
    void selectLogicEntityKeepsTheCardsRangeAndReturnsTheChoice() {
        // The picker is limited by bizobj and by the scene card config, so only 5101 and 5102 are
        // offered. OK with no choice shows a message.
        FormView dialog = openForm("hrbm_select_logicentity", Map.of("bizobj", "5021", "sceneCardconfigid", "5601"));
        dialog.getControl("logicentity").click();
        assertEquals(List.of(5101L, 5102L), rows("bos_listf7"));
        view("bos_listf7").close();
        dialog.click("btnok");
        assertEquals("请先选择逻辑实体。", dialog.getMessages().get(0));

        dialog.getModel().setValue("logicentity", 5102L);
        dialog.click("btnok");
        // The return map holds the choice under the key logicntityid, spelled as it stands,
        // together with the sceneCardconfigid that was passed in.
        assertEquals(Map.of("logicntityid", 5102L, "sceneCardconfigid", "5601"), dialog.getReturnData());
    }
}
