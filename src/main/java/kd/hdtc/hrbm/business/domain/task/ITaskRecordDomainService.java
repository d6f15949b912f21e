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

    /**
     * 任务中某执行状态（status，2 为失败）的第一条明细，按执行顺序
     */
    DynamicObject getTaskDetailByTaskIdAndStatus(Long taskId, String status);
}
