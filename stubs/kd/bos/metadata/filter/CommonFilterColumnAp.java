// Stand-in for the platform's common filter column of a list form: the field it filters on.
package kd.bos.metadata.filter;

import kd.bos.metadata.form.ControlAp;

public class CommonFilterColumnAp extends ControlAp {
    private final String fieldName;

    public CommonFilterColumnAp(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
