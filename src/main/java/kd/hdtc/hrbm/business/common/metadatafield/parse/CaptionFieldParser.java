/*
 * Uses the multilingual caption in the extra attributes as the alias, with the popup form number
 * given per field type.
 */
package kd.hdtc.hrbm.business.common.metadatafield.parse;

import java.util.Map;

/**
 * 基础资料字段、基础资料属性字段：别名为附加属性中的 caption
 */
public class CaptionFieldParser extends AbstractMapFieldParser {

    public CaptionFieldParser(String metaDataNumber) {
        super(metaDataNumber);
    }

    @Override
    protected String alias(Map<String, Object> items) {
        return text(items.get("caption"));
    }
}
