// Replacement for the HR base module's field of a metadata to generate.
package kd.hdtc.hrdbs.common.pojo.metadata;

public class FieldParam {
    private final String number;
    private final String name;
    private final String fieldType;

    public FieldParam(String number, String name, String fieldType) {
        this.number = number;
        this.name = name;
        this.fieldType = fieldType;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getFieldType() {
        return fieldType;
    }
}
