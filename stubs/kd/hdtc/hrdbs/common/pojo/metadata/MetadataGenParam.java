// Replacement for the HR base module's parameter of a metadata generation.
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.util.ArrayList;
import java.util.List;

public class MetadataGenParam {
    private BaseParam baseParam;
    private List<FieldParam> fieldParamList = new ArrayList<>();

    public BaseParam getBaseParam() {
        return baseParam;
    }

    public void setBaseParam(BaseParam baseParam) {
        this.baseParam = baseParam;
    }

    public List<FieldParam> getFieldParamList() {
        return fieldParamList;
    }

    public void setFieldParamList(List<FieldParam> fieldParamList) {
        this.fieldParamList = fieldParamList;
    }
}
