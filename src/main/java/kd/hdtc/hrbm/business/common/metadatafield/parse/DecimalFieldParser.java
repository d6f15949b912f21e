/*
 * Uses the scale from the extra attributes as the alias, so {"scale":2} gives "2" and a missing
 * scale gives "null".
 */
package kd.hdtc.hrbm.business.common.metadatafield.parse;

import java.util.Map;

/**
 * 小数、金额字段：精度，别名为精度
 */
public class DecimalFieldParser extends AbstractMapFieldParser {

    public DecimalFieldParser() {
        super("hrbm_decimalitems");
    }

    @Override
    protected String alias(Map<String, Object> items) {
        return String.valueOf(items.get("scale"));
    }
}
