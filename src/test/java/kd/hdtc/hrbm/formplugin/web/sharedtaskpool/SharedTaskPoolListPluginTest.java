/*
 * Covers the shared task pool list: the new operation passing its template check, and the rule
 * that preview and delete each need exactly one selected row. The preview receives the selected
 * pool's query-list numbers as custom parameters.
 */
package kd.hdtc.hrbm.formplugin.web.sharedtaskpool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.Store;
import kd.hdtc.hrbm.FormTestSupport;

class SharedTaskPoolListPluginTest extends FormTestSupport {

    @Test
    void newPassesItsTemplateCheckOnTheProjectsOwnResources(@TempDir Path noRunData) {
        // Points the data directory at an empty temp folder and resets the store, so the template
        // check behind new runs only against the project's own resources.
        System.setProperty("hrbm.data", noRunData.toString());
        Store.reset();
        ListView list = openList("hrbm_sharedtaskpool");
        list.invokeOperation("new");

        // No message means the check passed and the bill form opened.
        assertEquals(List.of(), list.getMessages());
        assertNotNull(view("hrbm_sharedtaskpool"));
    }

    @Test
    void previewAndDeleteTakeExactlyOneRow() {
        ListView list = openList("hrbm_sharedtaskpool");
        // Preview with no selection, preview with two rows and delete with two rows each give one
        // message; none of them opens the preview or removes a row.
        list.invokeOperation("preview");
        list.select(900L, 901L);
        list.invokeOperation("preview");
        list.invokeOperation("delete");
        assertEquals(List.of("请选择一条数据进行预览。", "请选择一条数据进行预览。", "请选择一条数据进行删除。"), list.getMessages());
        assertEquals(2, list.getRows().size());
        assertNull(view("hrbm_preview"));

        list.select(900L);
        list.invokeOperation("preview");
        FormView preview = view("hrbm_preview");
        // The finish query-list number passed to the preview is built from the selected pool's pk,
        // 900.
        assertEquals("hrbm_stp900_finish_ql", preview.getFormShowParameter().getCustomParam("finishquerylist"));
    }
}
