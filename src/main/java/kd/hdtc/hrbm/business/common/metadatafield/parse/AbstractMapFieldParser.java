/*
 * Base for parsers whose extra attributes form one JSON object: parseAlias parses the config and
 * hands the map to the subclass's alias, so a subclass supplies only that method and its popup
 * form number.
 */
package kd.hdtc.hrbm.business.common.metadatafield.parse;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 附加属性为 JSON 对象的字段解析器
 */
public abstract class AbstractMapFieldParser implements IMetaDataFieldParser {

    private final String metaDataNumber;

    protected AbstractMapFieldParser(String metaDataNumber) {
        this.metaDataNumber = metaDataNumber;
    }

    @Override
    public Map<String, Object> parseItems(String fieldConfig) {
        // An empty config yields null, which parseAlias turns into an empty alias.
        return HRStringUtils.isEmpty(fieldConfig) ? null : JSON.parseObject(fieldConfig);
    }

    @Override
    public String parseAlias(String fieldConfig) {
        Map<String, Object> items = parseItems(fieldConfig);
        return items == null ? "" : alias(items);
    }

    protected abstract String alias(Map<String, Object> items);

    @Override
    public String getMetaDataNumber() {
        return metaDataNumber;
    }

    /**
     * 多语言文本取当前语言
     */
    protected static String text(Object value) {
        // Prefers the zh_CN entry, otherwise the first value the map yields; {"en_US":"Name"}
        // gives "Name", and null or a missing text gives an empty string.
        if (value instanceof Map) {
            Map<?, ?> texts = (Map<?, ?>) value;
            Object text = texts.containsKey("zh_CN") ? texts.get("zh_CN") : texts.values().stream().findFirst().orElse(null);
            return text == null ? "" : text.toString();
        }
        return value == null ? "" : value.toString();
    }
}
