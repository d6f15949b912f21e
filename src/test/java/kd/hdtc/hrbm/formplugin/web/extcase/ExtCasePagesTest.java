/*
 * Drives the extension-case pages through the FormTestSupport helpers: it opens lists and forms,
 * simulates clicks, selections, operations and message-box answers, then checks the last message,
 * the show parameters and the rows read back through Store. Operations that ask for confirmation
 * finish only after answer(MessageBoxResult.Yes) is called, so each test answers before it asserts
 * on stored data. The shared domain service reads back the management row that an effect writes,
 * keyed by case key, entity and business-model id. FormView.LOG is searched for the option map an
 * effect passed to its operation.
 */
package kd.hdtc.hrbm.formplugin.web.extcase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.FormTestSupport;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseManageDomainService;
import kd.hdtc.hrbm.formplugin.web.tree.strategy.ButtonStrategyContext;

class ExtCasePagesTest extends FormTestSupport {

    /**
     * Gives each test queryExtCaseManage(caseKey, entity, modelId), which the file-view and
     * batch-menu tests use to check that an effect created or reused a management row.
     */
    private final IExtCaseManageDomainService manage = ServiceFactory.getService(IExtCaseManageDomainService.class);

    /**
     * Reads index size-1, so a view that has shown no message throws IndexOutOfBoundsException
     * rather than returning null.
     */
    private static String last(FormView view) {
        return view.getMessages().get(view.getMessages().size() - 1);
    }

    /**
     * Maps every row of the entry to the pk of its basedata field, in row order; a row with that
     * field empty would throw NullPointerException.
     */
    private static List<Object> rowIds(FormView view, String entry, String field) {
        return view.getModel().getEntryEntity(entry).stream().map(r -> r.getDynamicObject(field).getPkValue()).collect(Collectors.toList());
    }

    @Test
    void manageListOpensTheCasePageAndEffectsOneNotYetEffectiveRow() {
        ListView list = openList("hrbm_extcasemanage");
        // Row 7021 has a case rule, so its link opens the person-info case page with number, id
        // and bizmodel; here id and bizmodel are both 7003.
        list.hyperLinkClick("number", 7021L);
        assertEquals(Map.of("number", "hrpi_pereduexp", "id", 7003L, "bizmodel", 7003L), view("hrbm_personinfocase").getFormShowParameter().getCustomParams());
        // Row 7022 points at the stored rule record 7031, which the link opens read-only.
        list.hyperLinkClick("number", 7022L);
        assertEquals(7031L, view("hrbm_personinfocase").getModel().getDataEntity().getPkValue());
        assertEquals(OperationStatus.VIEW, view("hrbm_personinfocase").getFormShowParameter().getStatus());
        // Row 7023 names an operation that has no detail page, so a message is shown instead of a
        // page.
        list.hyperLinkClick("number", 7023L);
        assertEquals("当前操作为“撤销入职人员信息显示”，无详情页面。", last(list));

        // Two rows are selected, and effect is refused before any confirmation; the next select
        // replaces the selection.
        list.select(7021L, 7023L);
        list.invokeOperation("effect");
        assertEquals("只能选择一条数据进行操作。", last(list));
        list.select(7022L);
        list.invokeOperation("effect");
        assertEquals("该数据已生效。", last(list));
        list.select(7023L);
        list.invokeOperation("effect");
        // Effect asks first; cusstatus changes only after Yes, and the modify log records it as
        // "field: old -> new".
        list.answer(MessageBoxResult.Yes);
        assertEquals("生效成功。", last(list));
        assertEquals("1", Store.loadSingle("hrbm_extcasemanage", 7023L).getString("cusstatus"));
        assertEquals("cusstatus: 0 -> 1", Store.load("hbp_modifylog", null, null).get(0).getString("content"));
    }

    @Test
    void manageListOpensTheAddNewPageForARowWithoutACaseRule() {
        DynamicObject row = Store.loadSingle("hrbm_extcasemanage", 7021L);
        // An empty caserule makes the same link open the case page in ADDNEW instead of loading a
        // record.
        row.set("caserule", "");
        Store.save(row);
        openList("hrbm_extcasemanage").hyperLinkClick("number", 7021L);
        assertEquals(OperationStatus.ADDNEW, view("hrbm_personinfocase").getFormShowParameter().getStatus());
    }

    @Test
    void effectOfARowOnAnUneffectiveModelRecordsAFailedTask() {
        ListView list = openList("hrbm_extcasemanage");
        list.select(7024L);
        list.invokeOperation("effect");
        // The model of row 7024 is not effective, so cusstatus stays "0" and the failure is
        // written to the row's task, execstatus "2", instead.
        list.answer(MessageBoxResult.Yes);

        DynamicObject manage = Store.loadSingle("hrbm_extcasemanage", 7024L);
        assertEquals("0", manage.getString("cusstatus"));
        assertEquals("2", manage.getString("task.execstatus"));
        // The detail is found through the task id held on the management row, not through the
        // management id.
        DynamicObject detail = Store.load("hrbm_taskdetail", new QFilter[]{new QFilter("task.id", "=", manage.get("task.id"))}, null).get(0);
        assertEquals("业务模型“演示实体”未生效，无法应用扩展场景“入职人员信息显示”。", detail.getString("message"));
    }

    @Test
    void effectOfARowRemovedWhileAskingFailsWithoutAnOperationLog() {
        ListView list = openList("hrbm_extcasemanage");
        list.select(7024L);
        list.invokeOperation("effect");
        // The row is deleted between the question and the answer, so the effect fails after Yes
        // and no modify log is written.
        Store.delete("hrbm_extcasemanage", new QFilter("id", "=", 7024L).toArray());
        list.answer(MessageBoxResult.Yes);
        assertEquals("生效失败， 请到任务记录查看明细。", last(list));
        assertTrue(Store.load("hbp_modifylog", null, null).isEmpty());
    }

    @Test
    void personInfoConfigIsPrefilledGuardedFilteredAndAsksBeforeLosingChanges() {
        // Only number and id are passed, yet ismul comes prefilled as "1" with columns 7101 and
        // 7102, and ismul is disabled.
        FormView page = openForm("hrbm_personinfocase", Map.of("number", "hrpi_pereduexp", "id", 7003L));
        assertEquals("1", page.getModel().getValue("ismul"));
        assertEquals(List.of(7101L, 7102L), rowIds(page, "showcols", "fbasedataid"));
        assertFalse(page.isEnable("ismul"));

        // Changing a multi-row table to single-row is vetoed with a message and the value is put
        // back to "1".
        page.getModel().setValue("ismul", "0");
        assertEquals("当前附表类型为多行表，不允许调整成单行表。", last(page));
        assertEquals("1", page.getModel().getValue("ismul"));

        // The column F7 offers exactly the two prefilled properties, 7101 and 7102.
        page.click("showcols");
        assertEquals(List.of(7101L, 7102L), ((ListView) view("bos_listf7")).getRows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
        view("bos_listf7").close();

        // Closing with changes pending asks first; the page stays open until Yes.
        page.close();
        assertFalse(page.isClosed());
        page.answer(MessageBoxResult.Yes);
        assertTrue(page.isClosed());
    }

    @Test
    void fileViewPageEffectsTheSelectedViewsWithTheStandardCaseAndSwapsItsButtons() {
        FormView page = openForm("hrbm_mgfileviews", Map.of("bizmodel", 7003L));
        // With nothing selected in the embedded list, the effect stops at the tip before any
        // confirmation.
        page.invokeOperation("save_effect");
        assertEquals("至少选择一条档案多视图信息后，才可执行生效操作", last(page));

        ((ListView) view("hrbm_inner_list")).select(7071L, 7072L);
        page.invokeOperation("save_effect");
        page.answer(MessageBoxResult.Yes);
        // The selected view ids travel to the effect as a JSON array in the option map, next to
        // case key 1100.
        assertTrue(FormView.LOG.contains("operation effect options {ishasright=true, logicentity_extCaseKey=1100, mgfileviews=[7071,7072]}"));
        // After a successful effect the page turns read-only and save_effect is hidden until
        // modify shows it again.
        assertEquals(OperationStatus.VIEW, page.getFormShowParameter().getStatus());
        assertFalse(page.isVisible("save_effect"));
        DynamicObject effected = manage.queryExtCaseManage(1100L, "hrbm_logicentity", 7003L);
        assertEquals("1", effected.getString("cusstatus"));
        // The selection is kept inside caserule under variables.mgfileviews.
        assertEquals("[7071,7072]", JSON.parseObject(effected.getString("caserule")).getJSONObject("variables").getString("mgfileviews"));

        page.invokeOperation("modify");
        assertTrue(page.isVisible("save_effect"));
        assertFalse(page.isVisible("modify"));
        ((ListView) view("hrbm_inner_list")).select(7072L);
        page.invokeOperation("save_effect");
        page.answer(MessageBoxResult.Yes);
        DynamicObject again = manage.queryExtCaseManage(1100L, "hrbm_logicentity", 7003L);
        // A second effect updates the same management row, same pk, and replaces its selection
        // with [7072].
        assertEquals(effected.getPkValue(), again.getPkValue());
        assertEquals("[7072]", JSON.parseObject(again.getString("caserule")).getJSONObject("variables").getString("mgfileviews"));
    }

    @Test
    void cadreFileViewWithoutItsListGivesTheTip() {
        FormView page = openForm("hrbm_mgcadrefileviews", Map.of("bizmodel", 7001L));
        // This page has no embedded list for model 7001, and the effect then gives the tip instead
        // of failing.
        assertNull(view("bos_list"));
        page.invokeOperation("save_effect");
        assertEquals("至少选择一条档案视图信息后，才可执行生效操作", last(page));
    }

    @Test
    void batchMenuIsLockedByTheRulesAndEffectsItsCase() {
        FormView locked = openForm("hrbm_isbatchmenu", Map.of("bizmodel", 7001L));
        // Model 7001 forces isbatchmenu to false and disables it; model 7002 leaves it editable.
        assertFalse(locked.isEnable("isbatchmenu"));
        assertEquals(Boolean.FALSE, locked.getModel().getValue("isbatchmenu"));
        assertTrue(openForm("hrbm_isbatchmenu", Map.of("bizmodel", 7002L)).isEnable("isbatchmenu"));

        locked.invokeOperation("save_effect");
        locked.answer(MessageBoxResult.Yes);
        // With no selection to carry, the effect options hold only the rights flag and case key
        // 1170.
        assertTrue(FormView.LOG.contains("operation effect options {ishasright=true, logicentity_extCaseKey=1170}"));
        assertEquals("1", manage.queryExtCaseManage(1170L, "hrbm_logicentity", 7001L).getString("cusstatus"));
    }

    @Test
    void cadreReportOffersPublishedTypesAddsAndDeletesPropsAfterConfirmAndSaves() {
        FormView page = openForm("hrbm_modcadrereport", Map.of("bizmodel", 7001L));
        page.click("cadrerepotype");
        ListView types = (ListView) view("bos_listf7");
        // Only the two published report types are offered, and the selected-list panel of the F7
        // is hidden.
        assertEquals(List.of(2017475105080255488L, 2017475217982530560L), types.getRows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
        assertFalse(types.isVisible("f7selectedlistap"));
        types.close();

        page.getModel().setValue("cadrerepotype", new Object[]{2017475105080255488L});
        // Choosing a type shows the advanced condition panel.
        assertTrue(page.isVisible("advconap"));
        page.invokeOperation("cadre_newentry");
        ListView props = (ListView) view("bos_listf7");
        // The property F7 is limited to 7112, and OK appends one row per selected property.
        assertEquals(List.of(7112L), props.getRows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
        props.select(7112L);
        props.click("btnok");
        assertEquals(List.of(7112L), rowIds(page, "entryentity", "cadreprop"));

        page.invokeOperation("cadre_deleteentry");
        // Delete asks first; the row is still there until Yes.
        assertEquals(1, page.getModel().getEntryEntity("entryentity").size());
        page.answer(MessageBoxResult.Yes);
        assertEquals(0, page.getModel().getEntryEntity("entryentity").size());

        page.invokeOperation("save_effect");
        // Saving stores a record tied to business model 7001.
        assertEquals(7001L, Store.load("hrbm_modcadrereport", new QFilter[]{new QFilter("bizmodel.id", "=", 7001L)}, null).get(0).getLong("bizmodel.id"));
    }

    @Test
    void salaryExtPropOpensTheExistingConfigAndKeepsEffectiveRows() {
        FormView existing = openBase("hrbm_swcrelextprop", Map.of("bizmodel", 102L));
        assertEquals(7041L, existing.getModel().getDataEntity().getPkValue());
        // Model 102 already has config 7041, so the base page loads it in EDIT instead of creating
        // one.
        assertEquals(OperationStatus.EDIT, existing.getFormShowParameter().getStatus());
        ((kd.bos.form.control.EntryGrid) existing.getControl("entryentity")).selectRows(0, 1);
        existing.invokeOperation("donothing_deleteentry");
        // Rows marked effective are refused with a message; afterwards the entry holds only prop
        // 7122.
        assertEquals("已生效的数据不支持删除。", last(existing));
        assertEquals(List.of(7122L), rowIds(existing, "entryentity", "prop"));

        FormView fresh = openBase("hrbm_swcrelextprop", Map.of("bizmodel", 7002L));
        // Model 7002 has no config, so a new one opens with logicentity set to 7002.
        assertEquals(7002L, fresh.getModel().getDataEntity().getLong("logicentity.id"));
        fresh.click("prop");
        assertEquals(List.of(7121L), ((ListView) view("bos_listf7")).getRows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
        fresh.invokeOperation("donothing_deleteentry");
        // Deleting on a new page leaves it in ADDNEW; the save then moves it to EDIT.
        assertEquals(OperationStatus.ADDNEW, fresh.getFormShowParameter().getStatus());
        fresh.invokeOperation("save");
        assertEquals(OperationStatus.EDIT, fresh.getFormShowParameter().getStatus());
    }

    @Test
    void formulaToolPropertyPickedInItsLookupFillsTheRowAndItsAlias() {
        FormView tool = openForm("hrbm_wtcformulacfgtool", Map.of());
        tool.getModel().setEntryCurrentRowIndex("entryentity", 2);
        tool.click("prop");
        // The property lookup of the current row, 2, is the business-model tree F7, and OK writes
        // the choice back to that row.
        ListView lookup = (ListView) view("hrbm_bizmodeltreef7");
        lookup.select(7102L);
        lookup.click("btnok");
        assertEquals(7102L, tool.getModel().getEntryRowEntity("entryentity", 2).getLong("prop.id"));
        // The alias is filled from the chosen property, here "学位" for 7102.
        assertEquals("学位", tool.getModel().getValue("alias", 2));
    }

    @Test
    void formulaToolLocksEffectiveRowsGuardsDeletesAndSyncsOnSaveAndEffect() {
        FormView tool = openForm("hrbm_wtcformulacfgtool", Map.of());
        // Effective row 0 is locked while row 2 stays editable.
        assertFalse(tool.isEnable("prop[0]"));
        assertTrue(tool.isEnable("prop[2]"));

        tool.getModel().setEntryCurrentRowIndex("entryentity", 0);
        // Row 0 is still used by a retrieval item, so its delete is refused.
        tool.invokeOperation("deleteentry");
        assertEquals("此数据在取数项目中仍存在，不允许删除。", last(tool));
        tool.getModel().setEntryCurrentRowIndex("entryentity", 1);
        tool.invokeOperation("deleteentry");
        // Deleting row 1 removes stored record 7302 at once; the entry shrinks from 3 to 2 rows,
        // so index 1 now holds record 7303.
        assertNull(Store.loadSingle("hrbm_wtcformulacfg", 7302L));
        assertEquals(2, tool.getModel().getEntryEntity("entryentity").size());

        tool.getModel().setValue("prop", 7102L, 1);
        assertEquals("学位", tool.getModel().getValue("alias", 1));
        tool.getModel().setValue("wtcfmlrule", "R9", 1);
        tool.invokeOperation("saveandeffect");
        // Messages number rows from one, so index 1 is reported as row 2; rule "R9" is unknown and
        // nothing is saved.
        assertEquals("第2行：取数分组或取数规则不存在。", last(tool));
        tool.getModel().setValue("wtcfmlrule", "R1", 1);
        tool.invokeOperation("saveandeffect");
        assertEquals("保存成功。", last(tool));
        assertEquals("1", Store.loadSingle("hrbm_wtcformulacfg", 7303L).getString("cusstatus"));
        // Effecting record 7303 also writes the formula config numbered WTC7303 with the chosen
        // prop, and locks that row.
        assertEquals(7102L, Store.load("wtc_formulaconfig", new QFilter[]{new QFilter("number", "=", "WTC7303")}, null).get(0).getLong("prop"));
        assertFalse(tool.isEnable("prop[1]"));
    }

    @Test
    void formulaToolAndSalaryExtPropTakeANewRowThatIsSaved() {
        FormView tool = openForm("hrbm_wtcformulacfgtool", Map.of());
        tool.invokeOperation("newentry");
        tool.getModel().setValue("prop", 7101L, 3);
        tool.getModel().setValue("wtcfmlgroup", "G1", 3);
        tool.getModel().setValue("wtcfmlrule", "R1", 3);
        tool.invokeOperation("saveandeffect");
        // The new row, index 3, gets its id on save, and that id loads an effective record.
        long added = tool.getModel().getEntryRowEntity("entryentity", 3).getLong("id");
        assertEquals("1", Store.loadSingle("hrbm_wtcformulacfg", added).getString("cusstatus"));

        FormView salary = openBase("hrbm_swcrelextprop", Map.of("bizmodel", 7002L));
        salary.invokeOperation("newentry");
        salary.getModel().setValue("prop", 7121L, 0);
        salary.invokeOperation("save");
        // The new salary config is read back by the page's pk to confirm the entry row was stored.
        DynamicObject stored = Store.loadSingle("hrbm_swcrelextprop", salary.getModel().getDataEntity().getPkValue());
        assertEquals(7121L, stored.getDynamicObjectCollection("entryentity").get(0).getLong("prop.id"));
    }

    @Test
    void selfServiceButtonChecksTheSelfServiceCase() {
        FormView page = openForm("hrbm_bmmanagement", Map.of());
        // For model 7004 the self-service file-view strategy allows its button while the
        // management one refuses it.
        assertTrue(ButtonStrategyContext.getButtonStrategy("addpsfileviews").check(page, 7004L));
        assertFalse(ButtonStrategyContext.getButtonStrategy("addmgfileviews").check(page, 7004L));
    }

    /**
     * Opens a base-data page with no parent view, passing the model as a custom param.
     */
    private static FormView openBase(String formId, Map<String, Object> params) {
        BaseShowParameter param = new BaseShowParameter();
        param.setFormId(formId);
        param.setCustomParams(params);
        return FormView.open(param, null);
    }
}
