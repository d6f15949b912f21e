/*
 * Drives the query-field picker in single-choice mode. A parser for task_task supplies the entity
 * list and the per-entity field tree as JSON custom parameters, and ismulti false opens the tree
 * without checkboxes. Double-clicking node 0 leaves the picker open. Double-clicking a field node
 * closes it and hands back that node's dotted id as the return data.
 */
package kd.hdtc.hrbm.formplugin.web.sharedtaskpool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.control.TreeView;
import kd.bos.mvc.form.FormView;
import kd.hdtc.hrbm.FormTestSupport;
import kd.hdtc.hrbm.business.domain.extcase.parser.QueryEntityParser;

class QueryApiSelectFieldFormPluginTest extends FormTestSupport {

    @Test
    void singleChoiceReturnsTheDoubleClickedFieldAndIgnoresTheRoot() {
        QueryEntityParser parser = new QueryEntityParser("task_task");
        FormView picker = openForm("hrbm_queryfieldf7", Map.of(
                "queryEntityList", JSONObject.toJSONString(parser.getQueryEntityBoList()),
                "queryFieldList", JSONObject.toJSONString(parser.getEntityNumberAndFieldTreeNodeListMap()),
                "ismulti", "false"));
        TreeView tree = picker.getControl("treeview");
        assertFalse(tree.isMulti());

        tree.doubleClick("0");
        assertFalse(picker.isClosed());
        tree.doubleClick("task_task.creator.name");

        assertTrue(picker.isClosed());
        assertEquals("task_task.creator.name", picker.getReturnData());
    }
}
