/*
 * Opens the logic-entity tree F7 as a list from a parent form, with a business-object filter and
 * node caching turned on. It then checks which property rows each tree node shows, and that the
 * last clicked node id lands in the parent's page cache when the F7 closes. Node ids are dotted
 * paths from root 0, and the initial focus is a node below 0.11.21.31.
 */
package kd.hdtc.hrbm.formplugin.web.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.TreeView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.hdtc.hrbm.FormTestSupport;

class BizModeF7TreePluginTest extends FormTestSupport {

    @Test
    void theTreeListShowsThePropertiesOfTheChosenLogicEntityAndHandsTheChoiceBack() {
        FormView parent = openForm("hrbm_bizmodeltreef7_parent", java.util.Map.of());
        ListShowParameter param = new ListShowParameter();
        param.setFormId("hrbm_bizmodeltreef7");
        param.setBillFormId("hrbm_prop");
        param.setCustomParam("is_cache_select_node", true);
        param.setCustomParam("biz_obj_filter", "{\"p\":\"number\",\"c\":\"=\",\"v\":\"person\"}");
        parent.showForm(param);
        ListView f7 = (ListView) view("hrbm_bizmodeltreef7");

        // On opening, focus goes to node 0.11.21.31.100, whose properties 1 to 3 fill the list.
        assertEquals("0.11.21.31.100", ((TreeView) f7.getControl("treeview")).getTreeState().getFocusNodeId());
        assertEquals(List.of(1L, 2L, 3L), f7.getRows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
        ((TreeView) f7.getControl("treeview")).click("0.11.21.31");
        // The business-object node itself lists no properties, so the list empties.
        assertEquals(List.of(), f7.getRows());

        ((TreeView) f7.getControl("treeview")).click("0.11.21.31.103");
        assertEquals(List.of(4L, 5L), f7.getRows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
        f7.close();
        // Closing the F7 hands the last clicked node id back to the parent's page cache.
        assertEquals("0.11.21.31.103", parent.getPageCache().get("selectedNodeId"));
    }
}
