/*
 * Checks the pages that show what a business model run produced. The model record embeds a
 * metadata view in a container. The task record lists its details in an inner list, whose
 * logrecord operation opens the same metadata view modally. The model record list downloads a
 * rollback script built from the stored results. The metadata view shows the base panel when
 * embedded and the operate panel when modal.
 */
package kd.hdtc.hrbm.formplugin.web.taskrecord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.hdtc.hrbm.FormTestSupport;

class TaskRecordPluginsTest extends FormTestSupport {

    /**
     * Renders an entry as text: the chosen fields of each row joined with |, and the rows joined
     * with ;.
     */
    private static String rows(FormView view, String entry, String... fields) {
        return view.getModel().getEntryEntity(entry).stream()
                .map(row -> java.util.Arrays.stream(fields).map(row::getString).collect(Collectors.joining("|")))
                .collect(Collectors.joining(";"));
    }

    /**
     * Reads a view's newest download from the temp-file cache as UTF-8 text. At least one download
     * must exist, since get(size - 1) throws on an empty list.
     */
    static String downloaded(FormView view) throws IOException {
        List<String> downloads = view.getDownloads();
        try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(downloads.get(downloads.size() - 1))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void modelRecordEmbedsItsResultViewWithMetadataAndDataRows() {
        FormView record = openBill("hrbm_bizmodelrecord", 200L, OperationStatus.VIEW);

        assertFalse(record.isVisible("result"));
        FormView result = view("hrbm_metadataview");
        assertEquals(ShowType.InContainer, result.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals("flexpanelap", result.getFormShowParameter().getOpenStyle().getTargetKey());
        // unknown metadata and entities without a table are left out
        assertEquals("hrbm_prop|属性|hrbm", rows(result, "metaentity", "metanumber", "metaname", "metabizappid"));
        // dataid holds the record ids of that table, joined by commas.
        assertEquals("hrbm_prop|t_hrbm_prop|1,2", rows(result, "dataentity", "datanumber", "datatable", "dataid"));
        assertTrue(result.isVisible("baseflex"));
        assertEquals("hrbm_demo", result.getModel().getValue("bizmodelnumber"));
        assertFalse(result.isVisible("operatepanel"));
    }

    @Test
    void recordWithEmptyResultListsNothing() {
        openBill("hrbm_bizmodelrecord", 201L, OperationStatus.VIEW);

        FormView result = view("hrbm_metadataview");
        assertEquals(0, result.getModel().getEntryEntity("metaentity").size());
        // An empty result leaves the model number null.
        assertEquals(null, result.getModel().getValue("bizmodelnumber"));
    }

    @Test
    void taskRecordOpensReadOnlyWithItsOrderedDetailsAndLogRecordShowsTheResult() {
        FormView task = openBill("hrbm_taskrecord", 400L, OperationStatus.EDIT);

        // The record is requested for EDIT, but a task record still opens in VIEW.
        assertEquals(OperationStatus.VIEW, task.getFormShowParameter().getStatus());
        // Retry is hidden for this task; the failed task 401 below keeps it.
        assertFalse(task.isVisible("retry"));
        ListView details = (ListView) view("hric_innerlist");
        assertEquals("hrbm_taskdetail", details.getBillFormId());
        // The details come with 601 before 600, so the list is not in ascending pk order.
        assertEquals(List.of(601L, 600L), details.getRows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
        assertFalse(details.isVisible("toolbarap"));
        assertFalse(details.isVisible("filtercontainerap"));

        details.select(600L);
        details.invokeOperation("logrecord");
        FormView result = view("hrbm_metadataview");
        assertEquals(ShowType.Modal, result.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals("hrbm_taskrecord|任务执行记录", rows(result, "metaentity", "metanumber", "metaname"));
        assertFalse(result.isVisible("baseflex"));
        assertTrue(result.isVisible("operatepanel"));
    }

    @Test
    void failedTaskKeepsRetry() {
        FormView task = openBill("hrbm_taskrecord", 401L, OperationStatus.EDIT);

        assertTrue(task.isVisible("retry"));
        assertEquals(List.of(602L), ((ListView) view("hric_innerlist")).getRows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
    }

    @Test
    void rollbackScriptDownloadsTheDataOfTheSuccessfulRecords() throws IOException {
        ListView list = openList("hrbm_bizmodelrecord");
        list.select(200L, 201L);
        list.invokeOperation("downloadcancelscript");

        // Only record 200 carries data, so the script deletes its two ids; record 201, with an
        // empty result, adds nothing.
        assertEquals("DELETE FROM t_hrbm_prop WHERE FID IN (1,2);\n", downloaded(list));
        assertEquals(List.of("下载成功"), list.getMessages());

        // With only the empty record selected, no file is produced: the download count stays at 1
        // and a failure message follows.
        list.select(201L);
        list.invokeOperation("downloadcancelscript");
        assertEquals(1, list.getDownloads().size());
        assertEquals("下载失败", list.getMessages().get(1));
    }
}
