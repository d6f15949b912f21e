// Replacement for the HR export module's header of one entity: its column keys in order and their captions.
package kd.hr.hies.business.export;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExportHeaderWriterFormat {
    private final String enityName;
    private final List<String> fields = new ArrayList<>();
    private final Map<String, String> properties = new LinkedHashMap<>();

    public ExportHeaderWriterFormat(String enityName) {
        this.enityName = enityName;
    }

    public String getEnityName() {
        return enityName;
    }

    /** The column keys, in order. */
    public List<String> getFields() {
        return fields;
    }

    /** Column key -> caption. */
    public Map<String, String> getProperties() {
        return properties;
    }
}
