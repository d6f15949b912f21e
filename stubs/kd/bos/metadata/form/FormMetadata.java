// Stand-in for the platform's form metadata, read from a form definition.
package kd.bos.metadata.form;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;

public class FormMetadata {

    private final String number;
    private final JSONObject def;

    public FormMetadata(String number, JSONObject def) {
        this.number = number;
        this.def = def;
    }

    public LocaleString getName() {
        return new LocaleString(def.getString("caption"));
    }

    public String getBizappNumber() {
        return def.getString("bizapp");
    }
}
