package kd.hdtc.hrbm.business.domain.model;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.domain.task.bo.BizModelOperateResultBo;

/**
 * 业务模型管理领域服务
 */
public interface IBizModelManageDomainService {

    /**
     * 逻辑实体生效：生成其元数据，实体及其属性生效并记录执行记录，失败的逻辑实体 id 记入结果
     */
    BizModelOperateResultBo batchEffect(DynamicObject[] logicEntities);
}
