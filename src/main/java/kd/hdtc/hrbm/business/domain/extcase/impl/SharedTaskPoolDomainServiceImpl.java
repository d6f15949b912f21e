package kd.hdtc.hrbm.business.domain.extcase.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.domain.extcase.SharedTaskPoolDomainService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 共享任务池领域服务实现
 */
public class SharedTaskPoolDomainServiceImpl implements SharedTaskPoolDomainService {

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrbm_sharedtaskpool");

    @Override
    public DynamicObject queryTaskPoolById(Object pk) {
        return serviceHelper.loadSingle(pk);
    }

    @Override
    public Map<String, String> jsonStr2Map(String json) {
        Map<String, String> result = new LinkedHashMap<>();
        if (HRStringUtils.isEmpty(json) || json.isBlank()) {
            return result;
        }
        JSONObject.parseObject(json, Feature.OrderedField).forEach((key, value) -> result.put(key, value == null ? "" : value.toString()));
        return result;
    }
}
