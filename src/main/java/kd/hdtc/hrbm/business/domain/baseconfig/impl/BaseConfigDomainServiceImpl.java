package kd.hdtc.hrbm.business.domain.baseconfig.impl;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.baseconfig.IBaseConfigDomainService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class BaseConfigDomainServiceImpl implements IBaseConfigDomainService {

    private static final HRBaseServiceHelper BASE_CONFIG_HELPER = new HRBaseServiceHelper("hrbm_baseconfig");

    /**
     * 配置值为 JSON：业务对象编码 -> 以逗号分隔的按钮标识
     */
    private static final String BIZ_MODEL_MANAGE_SHOW_BTN = "BIZ_MODEL_MANAGE_SHOW_BTN";

    @Override
    public Set<String> getBizModelManageShowBtnList(String bizObjNumber) {
        Set<String> buttons = new LinkedHashSet<>();
        String value = getValueByKey(BIZ_MODEL_MANAGE_SHOW_BTN);
        String configured = HRStringUtils.isEmpty(value) ? null : JSON.parseObject(value).getString(bizObjNumber);
        if (HRStringUtils.isNotEmpty(configured)) {
            buttons.addAll(Arrays.asList(configured.split(",")));
        }
        return buttons;
    }

    private String getValueByKey(String key) {
        DynamicObject config = BASE_CONFIG_HELPER.queryOne(new QFilter("key", "=", key).toArray());
        return config == null ? null : config.getString("value");
    }
}
