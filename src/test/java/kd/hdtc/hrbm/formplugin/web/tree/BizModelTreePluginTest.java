/*
 * Drives the business model management page. It has a tree of clouds and business objects and a
 * grid of the focused node's logic entities. Its operations cover effect, adding child and mapped
 * entities, export, onboarding person info and file views. Each test calls open() first, because
 * it stores the page in the field that the other helpers read. Node ids are dotted paths from root
 * 0. On opening, grid rows 0 to 3 hold entities 100 to 103.
 */
package kd.hdtc.hrbm.formplugin.web.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.FormTestSupport;

class BizModelTreePluginTest extends FormTestSupport {

    /**
     * Page of the current test; it stays null until open() runs.
     */
    private FormView page;

    private FormView open() {
        page = openForm("hrbm_bmmanagement", Map.of());
        return page;
    }

    private TreeView tree() {
        return page.getControl("treeview");
    }

    private List<Object> gridIds() {
        return page.getModel().getEntryEntity("treeentryentity").stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    /**
     * Selects the given rows and makes the last one current, so operations that read the current
     * row see it. At least one row is needed, since rows[rows.length - 1] fails on none.
     */
    private void select(int... rows) {
        EntryGrid grid = page.getControl("treeentryentity");
        grid.selectRows(rows);
        page.getModel().setEntryCurrentRowIndex("treeentryentity", rows[rows.length - 1]);
    }

    /**
     * Messages accumulate across operations, so checks read only the newest one.
     */
    private String lastMessage(FormView view) {
        return view.getMessages().get(view.getMessages().size() - 1);
    }

    @Test
    void openingFocusesTheFirstBusinessObjectWithItsLogicEntitiesAndConfiguredButtons() {
        open();

        assertEquals("0.11.21.31", tree().getTreeState().getFocusNodeId());
        assertEquals(2, tree().getNodes().get(0).getChildren().size());
        assertEquals(List.of(100L, 101L, 102L, 103L), gridIds());
        assertEquals("1.1.1.2.1", page.getModel().getEntryRowEntity("treeentryentity", 2).getString("sort_code"));
        assertTrue(page.isVisible("addsonlogicentity"));
        assertFalse(page.isVisible("addisbatchmenu"));
        assertEquals("人员", ((Label) page.getControl("showname")).getText());
    }

    @Test
    void nodeClicksShowNameAndDescriptionAndRefillTheGrid() {
        open();
        // A cloud node shows its name, puts its description in the label tip, empties the grid and
        // hides add-child.
        tree().click("0.11");
        Label name = page.getControl("showname");
        assertEquals("人力云", name.getText());
        assertEquals("人力资源", name.getTips().get(0).getContent().getLocaleValue());
        assertEquals(List.of(), gridIds());
        assertFalse(page.isVisible("addsonlogicentity"));

        tree().click("0.11.21.31");
        // Clicking 32 after 31 must drop the rows loaded for 31. A node without a description gets
        // the default tip.
        tree().click("0.11.21.32");
        // a business object without logic entities keeps no rows of the one shown before
        assertEquals(List.of(), gridIds());
        assertEquals(List.of("暂无描述"), name.getTips().stream().map(t -> t.getContent().getLocaleValue()).collect(Collectors.toList()));
    }

    @Test
    void aCloudClickClearsTheSelectionSoAnOperationAsksForRows() {
        open();
        select(0);
        // A tree click drops the earlier row selection, so effect reports that no data is
        // selected.
        tree().click("0.11");
        page.invokeOperation("effect");
        assertEquals("请选择数据。", lastMessage(page));
    }

    @Test
    void searchFocusesEachMatchInTurnThenFinishes() {
        open();
        Search search = page.getControl("searchap");
        // Empty search input only reports.
        search.enter("");
        assertEquals("请输入搜索内容。", lastMessage(page));

        // The first search focuses the matching node and shows its name. The same search again
        // finds no further match and reports that it is done.
        search.enter("信息");
        assertEquals("0.11.21", tree().getTreeState().getFocusNodeId());
        assertEquals("人员信息", ((Label) page.getControl("showname")).getText());
        search.enter("信息");
        assertEquals("搜索完毕。", lastMessage(page));
    }

    @Test
    void refreshReloadsTheFocusedNode() {
        open();
        tree().click("0.11.21.32");
        // Moves entity 100 to business object 32 in storage. Refresh reloads the focused node 32,
        // which now lists it.
        DynamicObject entity = Store.loadSingle("hrbm_logicentity", 100L);
        entity.set("bizobj", Store.loadSingle("hrbm_bizobj", 32L));
        Store.save(entity);

        page.invokeOperation("refresh");
        assertEquals("0.11.21.32", tree().getTreeState().getFocusNodeId());
        assertEquals(List.of(100L), gridIds());
    }

    @Test
    void effectMakesTheSelectedEntitiesEffectiveRecordsThemAndNamesTheFailures() {
        open();
        // With no selection, effect reports. Row 1 is already effective and is refused after the
        // confirmation. Rows 0 and 3 give one success and one failure.
        page.invokeOperation("effect");
        assertEquals("请选择数据。", lastMessage(page));

        select(1);
        page.invokeOperation("effect");
        page.answer(MessageBoxResult.Yes);
        assertEquals("所选数据中存在已生效的逻辑实体，请重新选择。", lastMessage(page));

        select(0, 3);
        page.invokeOperation("effect");
        page.answer(MessageBoxResult.Yes);
        assertEquals("共2条数据，成功1条，失败1条，失败的逻辑实体：hrbm_demosub。", lastMessage(page));
        // The effective entity 100 gets cusstatus 1, while 103, which failed, keeps 0.
        assertEquals("1", Store.loadSingle("hrbm_logicentity", 100L).getString("cusstatus"));
        assertEquals("0", Store.loadSingle("hrbm_logicentity", 103L).getString("cusstatus"));
        // Three model records exist for entity 100, and the last carries its number in the result
        // JSON.
        List<DynamicObject> records = Store.load("hrbm_bizmodelrecord", new QFilter[]{new QFilter("bizmodel.id", "=", 100L)}, null);
        assertEquals(3, records.size());
        assertTrue(records.get(2).getString("result").contains("\"number\":\"hrbm_demo\""));
        // The grid row shows the new status without a refresh.
        assertEquals("1", page.getModel().getEntryRowEntity("treeentryentity", 0).getString("cusstatus"));
    }

    @Test
    void addChildIsRefusedOffABusinessObjectForSeveralRowsAndAnEmptyGrid() {
        open();
        // Add-child is refused for two selected rows, for a node that is not a business object,
        // and for a business object without entities; no display page opens.
        select(0, 1);
        page.invokeOperation("addsonlogicentity");
        assertEquals("只能选择一行数据。", lastMessage(page));

        tree().click("0.11.21");
        page.invokeOperation("addsonlogicentity");
        assertEquals("请在左树选择业务对象。", lastMessage(page));

        tree().click("0.11.21.32");
        page.invokeOperation("addsonlogicentity");
        assertEquals("当前业务对象下没有逻辑实体，不支持新增子实体。", lastMessage(page));
        assertNull(view("hrbm_logicentity_display"));
    }

    @Test
    void addChildOpensTheQuestionnaireWhoseReturnOpensTheMatchedPage() {
        open();
        // With the default current row, entity 100 is passed as the main entity.
        page.invokeOperation("addsonlogicentity");
        FormView quest = view("hrbm_entryquest");
        assertEquals("100", quest.getFormShowParameter().getCustomParam("mainentity"));

        // Returning a node id and a sub entity from the questionnaire opens the display page with
        // case 1003. That page's id is cached in the parent so it can be found again.
        quest.returnDataToParent(Map.of("curnodeid", "31", "sublogicentity", "hrpi_percontact"));
        quest.close();
        FormView display = view("hrbm_logicentity_display");
        assertEquals("1003", display.getFormShowParameter().getCustomParam("logicentity_extCaseKey"));
        assertEquals("hrpi_percontact", display.getFormShowParameter().getCustomParam("sublogicentity"));
        assertEquals(display.getPageId(), page.getPageCache().get("logicentitypageid"));
    }

    @Test
    void addEntityMetadataMapsThePickedEntityUnderTheMainEntity() {
        open();
        // Row 0 cannot map entities. Row 2 can, and its F7 offers hrpi_percontact but not
        // hrpi_perregion.
        select(0);
        page.invokeOperation("addentitymetadata");
        assertEquals("当前逻辑实体不支持映射实体。", lastMessage(page));

        select(2);
        page.invokeOperation("addentitymetadata");
        ListView f7 = (ListView) view("bos_listf7");
        List<Object> offered = f7.getRows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
        assertTrue(offered.contains("hrpi_percontact"));
        assertFalse(offered.contains("hrpi_perregion"));
        f7.select("hrpi_percontact");
        // Confirming creates a logic entity under 101, the parent of row 2's entity 102. It takes
        // over the picked name, adds the properties ordered by index, and joins the grid.
        f7.click("btnok");

        assertEquals("映射实体成功。", lastMessage(page));
        DynamicObject mapped = Store.load("hrbm_logicentity", new QFilter[]{new QFilter("number", "=", "hrpi_percontact")}, null).get(0);
        assertEquals(101L, mapped.getLong("pid.id"));
        assertEquals("联系信息", mapped.getString("name"));
        assertEquals("phone,email", Store.load("hrbm_prop", new QFilter[]{new QFilter("logicentity.id", "=", mapped.getPkValue())}, "index")
                .stream().map(p -> p.getString("number")).collect(Collectors.joining(",")));
        assertTrue(gridIds().contains(mapped.getPkValue()));
    }

    @Test
    void exportListsTheEffectiveEntitiesOfTheSelectionOrTheFocusedNode() {
        open();
        // With nothing selected, export covers the effective entities of the focused node, 101 and
        // 102; with row 2 selected it covers only 102.
        page.invokeOperation("exportcodetable");
        ListView list = (ListView) view("hrbm_boslist");
        // the list plug-in takes the export flag and opens the export form for the entity
        assertEquals("hrbm_logicentity", view("hies_exportplugin").getFormShowParameter().getCustomParam("formId"));
        assertEquals(List.of(101L, 102L), list.getRows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
        list.close();

        select(2);
        page.invokeOperation("exportcodetable");
        assertEquals(List.of(102L), ((ListView) view("hrbm_boslist")).getRows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
    }

    @Test
    void onboardingPersonInfoIsAddedOrRevokedAfterTheChecks() {
        open();
        select(3);
        // Row 3 is not effective, so adding is refused; row 2 opens the add form with its id.
        page.invokeOperation("addpersoninfo");
        assertEquals("只允许添加已生效的子实体。", lastMessage(page));

        select(2);
        page.invokeOperation("addpersoninfo");
        assertEquals(102L, view("hrbm_addpersoninfo").getFormShowParameter().getCustomParams().get("id"));

        // With hrbm.denied set to this value, revoke fails with the permission message. The
        // finally block clears it so the next revoke has permission.
        System.setProperty("hrbm.denied", "hrbm_bmmanagement/41QGLJ/YI27I");
        try {
            page.invokeOperation("revokepersoninfo");
            page.answer(MessageBoxResult.Yes);
            assertEquals("无“撤销入职人员信息”权限，请联系管理员。", lastMessage(page));
        } finally {
            System.clearProperty("hrbm.denied");
        }
        // Revoke disables onboarding config 801 and sets the extension-case record for case 1090
        // and entity 102 to cusstatus 1. A second revoke finds nothing to undo.
        page.invokeOperation("revokepersoninfo");
        page.answer(MessageBoxResult.Yes);
        assertEquals("撤销成功", lastMessage(page));
        assertEquals("0", Store.loadSingle("hom_peronbrdinfoconf", 801L).getString("enable"));
        assertEquals("1", Store.load("hrbm_extcasemanage", new QFilter[]{new QFilter("extcase.id", "=", 1090L).and("bizmodel.id", "=", 102L)}, null).get(0).getString("cusstatus"));

        page.invokeOperation("revokepersoninfo");
        assertEquals("“入职人员信息”中不存在该实体，无需操作撤销。", lastMessage(page));
    }

    @Test
    void fileViewButtonChecksTheEntityThenOpensItsConfigForm() {
        open();
        select(3);
        // Row 3 is not effective, so the file view form is refused; row 2 opens it with the entity
        // id.
        page.invokeOperation("addmgfileviews");
        assertTrue(lastMessage(page).startsWith("当前所选逻辑实体未生效"));

        select(2);
        page.invokeOperation("addmgfileviews");
        assertEquals((Object) 102L, view("hrbm_mgfileviews").getFormShowParameter().getCustomParam("bizmodel"));
    }

    @Test
    void gridLinkOpensTheLogicEntityPageOnceAndReusesIt() {
        open();
        select(3);
        ((EntryGrid) page.getControl("treeentryentity")).hyperLinkClick("name", 1);
        FormView display = view("hrbm_logicentity_display");
        assertEquals(101L, display.getModel().getDataEntity().getPkValue());
        assertEquals("101", display.getFormShowParameter().getCustomParam("mainentity"));
        assertEquals("1020", display.getFormShowParameter().getCustomParam("logicentity_extCaseKey"));

        ((EntryGrid) page.getControl("treeentryentity")).hyperLinkClick("name", 1);
        assertEquals(1, kd.bos.mvc.SessionManager.getCurrent().getViews().values().stream()
                .filter(v -> "hrbm_logicentity_display".equals(v.getFormShowParameter().getFormId())).count());
    }

    @Test
    void pagedGridShowsMainEntitiesPerPageWithTheirChildrenAndClearsTheSelection() {
        open();
        select(1);
        EntryGrid grid = page.getControl("treeentryentity");
        // With one main entity per page, page 1 holds 100 and its child 103 and page 2 holds 101
        // and its child 102. Changing the page size also clears the selection.
        grid.setPageRows(1);
        assertEquals(List.of(100L, 103L), gridIds());
        assertEquals(0, grid.getSelectRows().length);
        ((EntryGrid) page.getControl("treeentryentity")).setPageIndex(2);
        assertEquals(List.of(101L, 102L), gridIds());
    }

    @Test
    void aGridPagedAgainShowsOnlyTheRowsOfItsNewPageSize() {
        open();
        EntryGrid grid = page.getControl("treeentryentity");
        grid.setPageRows(1);
        // Widening the page again shows all four rows and nothing left over from the one-row page.
        grid.setPageRows(1000);
        assertEquals(List.of(100L, 101L, 102L, 103L), gridIds());
    }
}
