/*
 * Opens the publish list, selects one publish, invokes the downcicd operation, and checks both the
 * downloaded file and the message shown. A publish that has no record must produce no download and
 * a failure message.
 */
package kd.hdtc.hrbm.formplugin.web.bizmodelpublish;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.cache.CacheFactory;
import kd.bos.mvc.list.ListView;
import kd.hdtc.hrbm.FormTestSupport;

class BizModelPublishListPluginTest extends FormTestSupport {

    @Test
    void downCicdSendsTheRecordsOfTheSelectedPublishes() throws IOException {
        ListView list = openList("hrbm_bizmodelpublish");
        list.select(300L);
        list.invokeOperation("downcicd");

        // The download entry is a temp file cache key; the file is read back and parsed as a UTF-8
        // JSON array.
        try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(list.getDownloads().get(0))) {
            JSONArray records = JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertEquals(1, records.size());
            // Publish 300 yields the record with id 200, so the record is reached through the
            // publish and not by sharing its id.
            assertEquals(200L, records.getJSONObject(0).getLongValue("id"));
            assertEquals("hrbm_demo", records.getJSONObject(0).getString("bizmodel"));
        }
        assertEquals(List.of("下载成功"), list.getMessages());
    }

    @Test
    void aPublishWithoutRecordFails() {
        ListView list = openList("hrbm_bizmodelpublish");
        list.select(301L);
        list.invokeOperation("downcicd");

        // No file is produced when the selected publish has no record, and the list shows only the
        // failure message.
        assertEquals(0, list.getDownloads().size());
        assertEquals(List.of("下载失败"), list.getMessages());
    }
}
