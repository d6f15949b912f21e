// Replacement for the HR base module's metadata generation: a valid request becomes a runtime form
// definition (entity with its fields) that the platform stand-in then serves; each generation of the same
// number raises its version. A bad number, or a field without number or with a repeated one, fails.
package kd.hdtc.hrdbs.business.application.service.metadata.impl;

import java.util.HashSet;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;

import kd.bos.metadata.FormDefs;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;

public class DynamicMetadataApplicationServiceImpl implements IDynamicMetadataApplicationService {

    @Override
    public MetadataGenResult generate(MetadataGenParam param) {
        BaseParam base = param.getBaseParam();
        String number = base.getMetadataNumber();
        if (number == null || !number.matches("[a-z][a-z0-9_]*")) {
            return new MetadataGenResult(false, "invalid metadata number " + number, number, null);
        }
        JSONObject existing = FormDefs.get(number);
        JSONObject def = existing == null ? new JSONObject() : (JSONObject) existing.clone();
        JSONObject fields = existing == null || existing.getJSONObject("fields") == null ? new JSONObject() : (JSONObject) existing.getJSONObject("fields").clone();
        Set<String> seen = new HashSet<>();
        for (FieldParam field : param.getFieldParamList()) {
            if (field.getNumber() == null || field.getNumber().isEmpty() || !seen.add(field.getNumber())) {
                return new MetadataGenResult(false, "invalid field " + field.getNumber(), number, null);
            }
            fields.put(field.getNumber(), new JSONObject().fluentPut("type", "text").fluentPut("caption", field.getName()));
        }
        int version = def.getIntValue("version") + 1;
        def.put("caption", base.getMetadataName());
        def.put("fields", fields);
        def.put("version", version);
        def.put("bizapp", base.getAppId());
        if (base.getType() == MetadataGenTypeEnum.EXTEND_METADATA) {
            def.put("parent", base.getParentId());
        }
        FormDefs.put(number, def);
        return new MetadataGenResult(true, null, number, String.valueOf(version));
    }
}
