/*
 * Wraps three preset extension-case ids; getStrId renders an id as a decimal string, for example
 * "1020" for EXT_FIELD.
 */
package kd.hdtc.hrbm.common.enums;

/**
 * 预置扩展场景（hrbm_extcase 预置数据 id）
 */
public enum ExtCaseEnum {

    BASEDATA_EXT_ENTITY(1010L),
    EXT_FIELD(1020L),
    PERSON_BILL_EXT_FIELD(4040L);

    private final Long id;

    ExtCaseEnum(Long id) {
        this.id = id;
    }

    public String getStrId() {
        return String.valueOf(id);
    }
}
