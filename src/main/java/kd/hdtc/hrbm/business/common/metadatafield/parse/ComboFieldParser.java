/*
 * Handles combo fields, whose config is a JSON array of items; parseItems normalises each item and
 * parseAlias joins their captions, so [{"caption":"A"},{"caption":"B"}] gives "A,B".
 */
package kd.hdtc.hrbm.business.common.metadatafield.parse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 下拉字段：附加属性为下拉项数组，别名为各项标题以逗号拼接
 */
public class ComboFieldParser implements IMetaDataFieldParser {

    @Override
    public String parseAlias(String fieldConfig) {
        // An empty config yields an empty list and so an empty alias.
        return parseItems(fieldConfig).stream()
                .map(item -> AbstractMapFieldParser.text(item.get("caption")))
                .collect(Collectors.joining(","));
    }

    /**
     * 下拉项：caption（多语言）、value、itemvisible
     */
    @Override
    public List<Map<String, Object>> parseItems(String fieldConfig) {
        List<Map<String, Object>> items = new ArrayList<>();
        if (HRStringUtils.isEmpty(fieldConfig)) {
            return items;
        }
        for (JSONObject comboItem : JSON.parseArray(fieldConfig, JSONObject.class)) {
            Map<String, Object> item = new HashMap<>(4);
            Object caption = comboItem.get("caption");
            // A plain caption is wrapped as {"zh_CN": caption} so every item has the multilingual
            // shape that text() reads; a missing caption becomes the string "null".
            item.put("caption", caption instanceof Map ? caption : JSON.parseObject(JSON.toJSONString(Map.of("zh_CN", String.valueOf(caption)))));
            item.put("value", comboItem.getString("value"));
            // Reads the camel-case key itemVisible but stores it as itemvisible; a missing flag
            // counts as false.
            item.put("itemvisible", comboItem.getBooleanValue("itemVisible"));
            items.add(item);
        }
        return items;
    }

    @Override
    public String getMetaDataNumber() {
        return "hrbm_comboitems";
    }
}
