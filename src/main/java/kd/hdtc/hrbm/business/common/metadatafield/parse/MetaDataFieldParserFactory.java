/*
 * Maps each platform field type to one shared parser instance, built once when the class loads;
 * lookups afterwards only read the map.
 */
package kd.hdtc.hrbm.business.common.metadatafield.parse;

import java.util.HashMap;
import java.util.Map;

import kd.hdtc.hrbm.business.common.metadatafield.FieldTypeEnum;

/**
 * 字段类型 -> 附加属性解析器
 */
public class MetaDataFieldParserFactory {

    private static final Map<String, IMetaDataFieldParser> PARSERS = new HashMap<>(8);

    static {
        // All six FieldTypeEnum types are registered, so a type has a parser exactly when
        // getExtField returns true; decimal and amount fields use separate DecimalFieldParser
        // instances with the same popup form.
        PARSERS.put(FieldTypeEnum.TEXTFIELD.getType(), new TextFieldParser());
        PARSERS.put(FieldTypeEnum.DECIMALFIELD.getType(), new DecimalFieldParser());
        PARSERS.put(FieldTypeEnum.AMOUNTFIELD.getType(), new DecimalFieldParser());
        PARSERS.put(FieldTypeEnum.COMBOFIELD.getType(), new ComboFieldParser());
        PARSERS.put(FieldTypeEnum.BASEDATAFIELD.getType(), new CaptionFieldParser("hrbm_basedataitems"));
        PARSERS.put(FieldTypeEnum.BASEDATAPROPFIELD.getType(), new CaptionFieldParser("hrbm_basedatapropitems"));
    }

    private MetaDataFieldParserFactory() {
    }

    /**
     * 无附加属性的字段类型返回 null
     */
    public static IMetaDataFieldParser getMetaDataFieldParser(String fieldType) {
        return fieldType == null ? null : PARSERS.get(fieldType);
    }
}
