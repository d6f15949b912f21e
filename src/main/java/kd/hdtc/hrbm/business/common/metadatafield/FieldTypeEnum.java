/*
 * Lists the field types whose properties carry an extra-attribute popup, each tied to its platform
 * type string.
 */
package kd.hdtc.hrbm.business.common.metadatafield;

/**
 * 带附加属性（扩展属性弹窗）的字段类型
 */
public enum FieldTypeEnum {

    TEXTFIELD("TextField"),
    COMBOFIELD("ComboField"),
    BASEDATAFIELD("BasedataField"),
    BASEDATAPROPFIELD("BasedataPropField"),
    DECIMALFIELD("DecimalField"),
    AMOUNTFIELD("AmountField");

    private final String type;

    FieldTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * 该字段类型是否有附加属性（扩展属性弹窗）
     */
    public static boolean getExtField(String fieldType) {
        // Matches the type string exactly and case-sensitively, so "DecimalField" gives true and
        // "decimalfield" or null gives false.
        for (FieldTypeEnum value : values()) {
            if (value.type.equals(fieldType)) {
                return true;
            }
        }
        return false;
    }
}
