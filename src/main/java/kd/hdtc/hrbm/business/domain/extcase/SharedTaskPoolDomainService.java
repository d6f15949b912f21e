package kd.hdtc.hrbm.business.domain.extcase;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 共享任务池领域服务
 */
public interface SharedTaskPoolDomainService {

    /**
     * 按主键取共享任务池
     *
     * @param pk 主键
     * @return 任务池，不存在时为 null
     */
    DynamicObject queryTaskPoolById(Object pk);

    /**
     * 字段配置 JSON（全字段编码 -> 支持的操作，如 "filter,hide,delete"）转为映射
     *
     * @param json 配置 JSON，可为空
     * @return 映射，配置为空时为空映射
     */
    Map<String, String> jsonStr2Map(String json);
}
