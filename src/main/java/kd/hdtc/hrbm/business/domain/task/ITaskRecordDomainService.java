package kd.hdtc.hrbm.business.domain.task;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 任务记录领域服务
 */
public interface ITaskRecordDomainService {

    /**
     * 获取任务明细（含执行结果 result）
     */
    DynamicObject getTaskDetailById(Long id);
}
