package kd.hdtc.hrbm.business.domain.baseconfig;

import java.util.List;
import java.util.Map;

/**
 * 基础配置（hrbm_baseconfig）领域服务
 */
public interface IBaseConfigDomainService {

    /**
     * 按配置键取配置值
     *
     * @param keyList 配置键
     * @return 配置键 -> 配置值，没有配置的键不在其中
     */
    Map<String, String> getValueByKeyList(List<String> keyList);
}
