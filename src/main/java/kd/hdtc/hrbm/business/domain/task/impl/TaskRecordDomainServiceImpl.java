/*
 * Reads task detail rows of hrbm_taskdetail through one shared helper, either by primary key or as
 * the first detail of a task that is in a given status.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.task.ITaskRecordDomainService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TaskRecordDomainServiceImpl implements ITaskRecordDomainService {

    private static final HRBaseServiceHelper TASK_DETAIL_HELPER = new HRBaseServiceHelper("hrbm_taskdetail");

    @Override
    public DynamicObject getTaskDetailById(Long id) {
        return TASK_DETAIL_HELPER.loadSingle(id);
    }

    @Override
    public DynamicObject getTaskDetailByTaskIdAndStatus(Long taskId, String status) {
        QFilter filter = new QFilter("task.id", "=", taskId).and("status", "=", status);
        // Rows come back ordered by operate.runseq, so the first element is the detail that sorts
        // first by run sequence; when nothing matches, the next line returns null rather than an
        // empty array.
        DynamicObject[] details = TASK_DETAIL_HELPER.query(null, filter.toArray(), "operate.runseq");
        return details.length == 0 ? null : details[0];
    }
}
