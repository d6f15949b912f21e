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

    /**
     * 按模板生成任务池待处理、已完成页签的查询（任务关联数据源单据）与列表（页签的字段行为列），任务池记下列表编码
     *
     * @param taskPool 任务池（已有主键）
     */
    void saveQueryList(DynamicObject taskPool);
}
