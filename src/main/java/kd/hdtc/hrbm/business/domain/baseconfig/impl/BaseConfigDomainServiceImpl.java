/*
 * Reads key/value rows from hrbm_baseconfig and interprets them. Every getter goes through
 * getValueByKeyList, which queries the entity afresh on each call. The value is then either split
 * as a separated list or parsed as a JSON object keyed by business object, logic entity or
 * extension case. Nothing is cached, so a changed config row takes effect on the next call.
 */
package kd.hdtc.hrbm.business.domain.baseconfig.impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.baseconfig.IBaseConfigDomainService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 基础配置领域服务实现
 */
public class BaseConfigDomainServiceImpl implements IBaseConfigDomainService {

    /**
     * 配置值为 JSON：业务对象编码 -> 以逗号分隔的按钮标识
     */
    private static final String BIZ_MODEL_MANAGE_SHOW_BTN = "BIZ_MODEL_MANAGE_SHOW_BTN";

    /**
     * 配置值为以逗号分隔的属性标识
     */
    private static final String PROP_WHITE_LIST = "PROP_WHITE_LIST";

    /**
     * 配置值为以逗号分隔的业务对象编码：这些业务对象的逻辑实体不能复制
     */
    private static final String HIDE_COPY_BTN_BIZOBJ = "HIDE_COPY_BTN_BIZOBJ";

    /**
     * 配置值为 JSON：扩展场景 id -> 以逗号分隔的字段类型
     */
    private static final String FIELD_TYPE_CONFIG = "FIELD_TYPE_CONFIG";

    /**
     * Config value is a comma-separated list of property keys.
     */
    private static final String PROP_BLACK = "PROP_BLACK";

    /**
     * Config value is JSON mapping a logic entity number, or default, to comma-separated field
     * types.
     */
    private static final String PROP_INCLUDE_FIELD_TYPE = "PROP_INCLUDE_FIELD_TYPE";

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrbm_baseconfig");

    @Override
    public Map<String, String> getValueByKeyList(List<String> keyList) {
        // Uses one query for all keys; keys with no row are simply absent, and if several rows
        // share a number the last one read wins.
        Map<String, String> valueMap = new HashMap<>(keyList.size());
        Arrays.stream(serviceHelper.query("number,value", new QFilter[]{new QFilter("number", "in", keyList)}))
                .forEach(row -> valueMap.put(row.getString("number"), row.getString("value")));
        return valueMap;
    }

    @Override
    public Set<String> getBizModelManageShowBtnList(String bizObjNumber) {
        Set<String> buttons = new LinkedHashSet<>();
        String value = getValueByKeyList(Collections.singletonList(BIZ_MODEL_MANAGE_SHOW_BTN)).get(BIZ_MODEL_MANAGE_SHOW_BTN);
        // Example: {"obj1":"btnA,btnB"} gives [btnA, btnB] for obj1 and an empty set for any other
        // object; unlike split, items here are not trimmed.
        String configured = HRStringUtils.isEmpty(value) ? null : JSON.parseObject(value).getString(bizObjNumber);
        if (HRStringUtils.isNotEmpty(configured)) {
            buttons.addAll(Arrays.asList(configured.split(",")));
        }
        return buttons;
    }

    @Override
    public Set<String> getValueSetByKey(String key, String separator) {
        return split(getValueByKeyList(Collections.singletonList(key)).get(key), separator);
    }

    /**
     * 按分隔符拆分（去空白、去空项），空值为空集合
     */
    private static Set<String> split(String value, String separator) {
        Set<String> values = new LinkedHashSet<>();
        if (HRStringUtils.isNotEmpty(value)) {
            // Pattern.quote makes the separator literal, so "|" or "." splits as written; " a, ,b
            // ,a" gives [a, b] in first-seen order.
            Arrays.stream(value.split(Pattern.quote(separator))).map(String::trim)
                    .filter(HRStringUtils::isNotEmpty).forEach(values::add);
        }
        return values;
    }

    @Override
    public Set<String> getPropBlackList() {
        return getValueSetByKey(PROP_BLACK, ",");
    }

    @Override
    public Set<String> getIncludeFieldTypes(String logicEntityNumber) {
        String value = getValueByKeyList(Collections.singletonList(PROP_INCLUDE_FIELD_TYPE)).get(PROP_INCLUDE_FIELD_TYPE);
        if (HRStringUtils.isEmpty(value)) {
            return new LinkedHashSet<>();
        }
        JSONObject config = JSON.parseObject(value);
        // An entry for the entity wins over default: with
        // {"default":"TextField","e1":"ComboField"}, entity e1 gets {ComboField} and any other
        // entity gets {TextField}; with neither key the result is empty.
        String configured = logicEntityNumber != null && config.containsKey(logicEntityNumber) ? config.getString(logicEntityNumber) : config.getString("default");
        return split(configured, ",");
    }

    @Override
    public Set<String> getPropWhiteList() {
        return getValueSetByKey(PROP_WHITE_LIST, ",");
    }

    @Override
    public boolean isShowCopyBtn(String bizObjNumber) {
        // True unless the object is listed, so with no config the copy button shows for every
        // object.
        return !getValueSetByKey(HIDE_COPY_BTN_BIZOBJ, ",").contains(bizObjNumber);
    }

    @Override
    public Set<String> getFieldTypeConfig(String extCaseId) {
        String value = getValueByKeyList(Collections.singletonList(FIELD_TYPE_CONFIG)).get(FIELD_TYPE_CONFIG);
        String configured = HRStringUtils.isEmpty(value) || extCaseId == null ? null : JSON.parseObject(value).getString(extCaseId);
        // Returns null rather than an empty set when the config or the case entry is missing, and
        // items are neither trimmed nor filtered.
        return configured == null ? null : new LinkedHashSet<>(Arrays.asList(configured.split(",")));
    }
}
