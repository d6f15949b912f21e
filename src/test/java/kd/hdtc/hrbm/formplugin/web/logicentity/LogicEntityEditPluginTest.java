package kd.hdtc.hrbm.formplugin.web.logicentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.form.FormView;
import kd.hdtc.hrbm.FormTestSupport;

/**
 * The older logic-entity editor on the entity's own form (hrbm_logicentity).
 */
class LogicEntityEditPluginTest extends FormTestSupport {

    private static FormView open(Object pk, OperationStatus status, Map<String, Object> params) {
        BillShowParameter param = new BillShowParameter();
        param.setFormId("hrbm_logicentity");
        param.setPkId(pk);
        param.setStatus(status);
        param.setCustomParams(params);
        return FormView.open(param, null);
    }

    @Test
    void editsNewRowsDeletesAndRefusesAnEmptySaveAndCopiesWithTheTemplateOfItsCaller() {
        FormView view = open(4002L, OperationStatus.EDIT, Map.of("opentype", "bizmode", "curnodeid", "4031"));
        view.invokeOperation("newentry");
        DynamicObject added = view.getModel().getEntryRowEntity("entryentity", 1);
        assertEquals(List.of("hrbmdev", 320, "10"), List.of(added.getString("eisv"), added.getInt("eindex"), added.getString("proptype")));

        ((EntryGrid) view.getControl("entryentity")).selectRows(0, 1);
        view.invokeOperation("deleteentry");
        view.invokeOperation("save");
        assertEquals(List.of("属性分录不能为空。"), view.getMessages());

        FormView copy = open(4001L, OperationStatus.ADDNEW, Map.of("opentype", "bizmode", "curnodeid", "4031",
                "iscopy", true, "template", 2010L));
        assertEquals(2010L, copy.getModel().getDataEntity().getLong("template"));
        assertEquals("hrbmdev_hrpi_", copy.getModel().getDataEntity().getString("number"));
        assertEquals(List.of("id", "hrbmdev_field1", "hrbmdev_field2", "days", "hrbmdev_field3"), copy.getModel()
                .getEntryEntity("entryentity").stream().map(r -> r.getString("epropkey")).collect(Collectors.toList()));
        assertNull(copy.getModel().getEntryRowEntity("entryentity", 1).get("id"));
    }
}
