/*
 * Shows the text field's length bounds as the alias, so {"MinLength":1,"MaxLength":50} gives
 * "[1,50]"; an absent bound prints as null.
 */
package kd.hdtc.hrbm.business.common.metadatafield.parse;

import java.util.Map;

/**
 * 文本字段：最小/最大长度，别名 [min,max]
 */
public class TextFieldParser extends AbstractMapFieldParser {

    public TextFieldParser() {
        super("hrbm_textitems");
    }

    @Override
    protected String alias(Map<String, Object> items) {
        return "[" + items.get("MinLength") + "," + items.get("MaxLength") + "]";
    }
}
