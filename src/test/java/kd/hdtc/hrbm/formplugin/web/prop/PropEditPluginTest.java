/*
 * Checks what the property bill shows when opened read-only. Property 1 shows two related-property
 * rows and a field alias. Property 3, whose field type has no parser, shows an empty grid and no
 * alias. Both cases read values only through the view's model.
 */
package kd.hdtc.hrbm.formplugin.web.prop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.mvc.form.FormView;
import kd.hdtc.hrbm.FormTestSupport;

class PropEditPluginTest extends FormTestSupport {

    @Test
    void openingAPropertyShowsItsRelatedPropertiesAndFieldAlias() {
        FormView view = openBill("hrbm_prop", 1L, OperationStatus.VIEW);

        // Each row becomes number:reltype and the rows are joined by commas, so the expected
        // string fixes both the content and the order of the grid rows.
        String related = view.getModel().getEntryEntity("entryentity").stream()
                .map(row -> row.getString("targetprop.number") + ":" + row.getString("reltype"))
                .collect(Collectors.joining(","));
        assertEquals("deptname:1,deptcode:2", related);
        assertEquals("[2,50]", view.getModel().getValue("fieldextattrname"));
    }

    @Test
    void aFieldTypeWithoutParserLeavesTheAliasEmpty() {
        FormView view = openBill("hrbm_prop", 3L, OperationStatus.VIEW);

        assertEquals(0, view.getModel().getEntryEntity("entryentity").size());
        assertEquals(null, view.getModel().getValue("fieldextattrname"));
    }
}
