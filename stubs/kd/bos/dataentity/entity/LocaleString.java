// Stand-in for the platform's multi-language text: one text per language, read in the current one.
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> implements ILocaleString {

    public static final String CURRENT = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    @Override
    public String getLocaleValue() {
        String v = get(CURRENT);
        return v != null || isEmpty() ? v : values().iterator().next();
    }

    public void setLocaleValue(String value) {
        put(CURRENT, value);
    }

    @Override
    public String toString() {
        String v = getLocaleValue();
        return v == null ? "" : v;
    }
}
