/*
 * Covers the base data management page. Its grid lists logic entities, and the copy, add-child and
 * name-link actions each open the logic entity display page with different custom parameters. The
 * effect operation reports a summary when one of two rows fails. Tests change stored records
 * through Store before opening the page, so the page is built from the changed data.
 */
package kd.hdtc.hrbm.formplugin.web.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.Store;
import kd.hdtc.hrbm.FormTestSupport;

class BdModeTreePluginTest extends FormTestSupport {

    @Test
    void baseDataTreeListsTheCloudsEntitiesAndOpensNewCopyAndViewPages() {
        FormView page = openForm("hrbm_bdmanagement", Map.of());
        // Entity 104 is the first grid row.
        assertEquals(104L, page.getModel().getEntryRowEntity("treeentryentity", 0).getPkValue());

        page.invokeOperation("copy");
        // Copy with no selected row only reports.
        assertEquals("请选择数据。", page.getMessages().get(0));

        ((EntryGrid) page.getControl("treeentryentity")).selectRows(new int[]{0});
        page.invokeOperation("copy");
        FormView copy = view("hrbm_logicentity_display");
        assertEquals(OperationStatus.ADDNEW, copy.getFormShowParameter().getStatus());
        // Copy opens ADDNEW with the source pk, its template and the iscopy flag as Long and
        // Boolean values. Add-child passes the template and the extension case key as strings.
        assertEquals((Object) 104L, copy.getFormShowParameter().getCustomParam("pkid"));
        assertEquals((Object) 2010L, copy.getFormShowParameter().getCustomParam("template"));
        assertEquals(Boolean.TRUE, copy.getFormShowParameter().getCustomParam("iscopy"));
        copy.close();

        page.invokeOperation("addsonlogicentity");
        FormView created = view("hrbm_logicentity_display");
        assertEquals("2010", created.getFormShowParameter().getCustomParam("template"));
        assertEquals("1010", created.getFormShowParameter().getCustomParam("logicentity_extCaseKey"));
        created.close();

        ((EntryGrid) page.getControl("treeentryentity")).hyperLinkClick("name", 0);
        FormView shown = view("hrbm_logicentity_display");
        assertEquals(OperationStatus.VIEW, shown.getFormShowParameter().getStatus());
        assertEquals("bd_org", shown.getModel().getDataEntity().getString("number"));
    }

    @Test
    void anEntityWithoutDeveloperOpensWithTheExtensionFieldCase() {
        DynamicObject entity = Store.loadSingle("hrbm_logicentity", 104L);
        // With isv cleared, the name link opens the display page with case 1020.
        entity.set("isv", null);
        Store.save(entity);
        FormView page = openForm("hrbm_bdmanagement", Map.of());
        ((EntryGrid) page.getControl("treeentryentity")).hyperLinkClick("name", 0);
        assertEquals("1020", view("hrbm_logicentity_display").getFormShowParameter().getCustomParam("logicentity_extCaseKey"));
    }

    @Test
    void effectWhereSomeRowsFailNamesTheFailedEntities() {
        // Entity 103 is moved under 104 and onto business object 33 so that it shows as a second
        // row. Effecting both rows yields one failure, and the summary names that entity.
        DynamicObject sub = Store.loadSingle("hrbm_logicentity", 103L);
        sub.set("pid", Store.loadSingle("hrbm_logicentity", 104L));
        sub.set("bizobj", Store.loadSingle("hrbm_bizobj", 33L));
        Store.save(sub);
        FormView page = openForm("hrbm_bdmanagement", Map.of());
        ((EntryGrid) page.getControl("treeentryentity")).selectRows(new int[]{0, 1});
        page.invokeOperation("effect");
        page.answer(MessageBoxResult.Yes);
        assertEquals("共2条数据，成功1条，失败1条，失败的逻辑实体：hrbm_demosub。", page.getMessages().get(page.getMessages().size() - 1));
    }
}
