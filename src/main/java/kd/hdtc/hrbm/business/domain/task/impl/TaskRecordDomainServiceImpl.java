package kd.hdtc.hrbm.business.domain.task.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.domain.task.ITaskRecordDomainService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TaskRecordDomainServiceImpl implements ITaskRecordDomainService {

    private static final HRBaseServiceHelper TASK_DETAIL_HELPER = new HRBaseServiceHelper("hrbm_taskdetail");

    @Override
    public DynamicObject getTaskDetailById(Long id) {
        return TASK_DETAIL_HELPER.loadSingle(id);
    }
}
