// Stand-in for the platform's temporary file cache: keeps a file's bytes under a download url.
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class TempFileCache {
    private static final Map<String, byte[]> FILES = new LinkedHashMap<>();

    /**
     * The timeoutSeconds argument is ignored, so files never expire, unlike the platform's cache.
     */
    public String saveAsUrl(String fileName, InputStream in, int timeoutSeconds) {
        String url = "tempfile/download.do?id=" + (FILES.size() + 1) + "&name=" + fileName;
        try {
            FILES.put(url, in.readAllBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return url;
    }

    public InputStream getInputStream(String url) {
        byte[] bytes = FILES.get(url);
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }
}
