/*
 * Lists the field type codes, taken from FieldTypeEnum for combo, base data and base data property
 * fields, whose properties require an extension attribute.
 */
package kd.hdtc.hrbm.common.constant;

import java.util.List;

import com.google.common.collect.ImmutableList;

import kd.hdtc.hrbm.business.common.metadatafield.FieldTypeEnum;

/**
 * 逻辑实体常量
 */
public class LogicEntityConstants {

    /**
     * 必须填写附加属性（扩展字段）的字段类型
     */
    public static final List<String> MUST_INPUT_LIST = ImmutableList.of(FieldTypeEnum.COMBOFIELD.getType(),
            FieldTypeEnum.BASEDATAFIELD.getType(), FieldTypeEnum.BASEDATAPROPFIELD.getType());

    private LogicEntityConstants() {
    }
}
