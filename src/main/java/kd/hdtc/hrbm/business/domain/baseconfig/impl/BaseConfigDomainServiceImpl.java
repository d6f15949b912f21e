package kd.hdtc.hrbm.business.domain.baseconfig.impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.baseconfig.IBaseConfigDomainService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 基础配置领域服务实现
 */
public class BaseConfigDomainServiceImpl implements IBaseConfigDomainService {

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrbm_baseconfig");

    @Override
    public Map<String, String> getValueByKeyList(List<String> keyList) {
        Map<String, String> valueMap = new HashMap<>(keyList.size());
        Arrays.stream(serviceHelper.query("number,value", new QFilter[]{new QFilter("number", "in", keyList)}))
                .forEach(row -> valueMap.put(row.getString("number"), row.getString("value")));
        return valueMap;
    }
}
