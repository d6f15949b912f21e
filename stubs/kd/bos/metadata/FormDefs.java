// Stand-in for the platform's form designer store: reads the module's form definitions,
// forms/<formId>.json on the class path, overridden by <hrbm.data>/forms/<formId>.json of a run.
package kd.bos.metadata;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class FormDefs {

    private static final Map<String, JSONObject> CACHE = new ConcurrentHashMap<>();
    private static final JSONObject NONE = new JSONObject();

    /** The definition of a form, or null when the module has none. */
    public static JSONObject get(String formId) {
        if (formId == null) {
            return null;
        }
        JSONObject def = CACHE.computeIfAbsent(formId, FormDefs::read);
        return def == NONE ? null : def;
    }

    private static JSONObject read(String formId) {
        String dir = System.getProperty("hrbm.data");
        try {
            if (dir != null) {
                Path file = Path.of(dir, "forms", formId + ".json");
                if (Files.exists(file)) {
                    return JSON.parseObject(Files.readString(file, StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = FormDefs.class.getClassLoader().getResourceAsStream("forms/" + formId + ".json")) {
                return in == null ? NONE : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException("form " + formId, e);
        }
    }

    /** The ids of all forms: those on the class path, those a run brings, and those made at run time. */
    public static Set<String> allIds() {
        Set<String> ids = new TreeSet<>(CACHE.keySet());
        List<File> dirs = new ArrayList<>();
        URL url = FormDefs.class.getClassLoader().getResource("forms");
        if (url != null && "file".equals(url.getProtocol())) {
            dirs.add(new File(url.getPath()));
        }
        if (System.getProperty("hrbm.data") != null) {
            dirs.add(new File(System.getProperty("hrbm.data"), "forms"));
        }
        for (File dir : dirs) {
            String[] names = dir.list((d, n) -> n.endsWith(".json"));
            if (names != null) {
                Arrays.stream(names).forEach(n -> ids.add(n.substring(0, n.length() - 5)));
            }
        }
        ids.removeIf(id -> get(id) == null);
        return ids;
    }

    /** A definition made at run time (generated metadata). */
    public static void put(String formId, JSONObject def) {
        CACHE.put(formId, def);
    }

    public static void clear() {
        CACHE.clear();
    }
}
