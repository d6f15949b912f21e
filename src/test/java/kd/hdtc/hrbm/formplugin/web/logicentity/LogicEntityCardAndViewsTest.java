/*
 * Exercises two groups of logic-entity screens through the form test harness. The first group is
 * the entity-card list, where a hyperlink click or a row click opens the form designer and leaves
 * a model-record row in storage. The second is two person tool forms, whose toolbar buttons follow
 * the form's operation status. The first test checks that a record is written on the first open
 * only. The second checks the switch to view on save and to edit on modify.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.FormTestSupport;

class LogicEntityCardAndViewsTest extends FormTestSupport {

    @Test
    void cardClickOpensTheDesignerOnAnExtensionMadeAndRecordedOnce() {
        ListView cards = openList("hrbm_entitycardentry");
        // Clicking the number link of card 5501 must open the designer on hrpi_personcard and
        // write exactly one record, tied to model 5101.
        cards.hyperLinkClick("number", 5501L);
        assertEquals("hrpi_personcard", view("bos_formdesigner").getFormShowParameter().getCustomParam("id"));
        List<DynamicObject> records = extensionRecords();
        assertEquals(1, records.size());
        assertEquals(5101L, records.get(0).getLong("bizmodel"));

        // The designer is closed before the row click so that the second open can be checked on
        // its own. The row click must target the same form and must not add a second record.
        view("bos_formdesigner").close();
        cards.rowClick(5501L);
        assertEquals("hrpi_personcard", view("bos_formdesigner").getFormShowParameter().getCustomParam("id"));
        assertEquals(1, extensionRecords().size());
    }

    /**
     * Records are matched with a LIKE on the result column, so any record whose result text
     * contains hrpi_personcard is counted.
     */
    private static List<DynamicObject> extensionRecords() {
        return Store.load("hrbm_bizmodelrecord", new QFilter[]{new QFilter("result", "like", "%hrpi_personcard%")}, null);
    }

    @Test
    void personViewsShowButtonsByStatusAndSwitchOnSaveAndModify() {
        // Passing hideExit as true hides the close button from the start, and modify stays hidden
        // while the form is still editable.
        FormView view = openForm("hrbm_personfiletool", Map.of("hideExit", true));
        assertFalse(view.isVisible("bar_close"));
        assertFalse(view.isVisible("bar_modify"));
        view.invokeOperation("save");
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
        assertFalse(view.isVisible("bar_save"));
        assertTrue(view.isVisible("bar_modify"));

        FormView info = openForm("hrbm_addpersoninfo", Map.of());
        assertTrue(info.isVisible("baritemap"));
        info.invokeOperation("modify");
        assertEquals(OperationStatus.EDIT, info.getFormShowParameter().getStatus());
        assertFalse(info.isVisible("modify"));
    }
}
