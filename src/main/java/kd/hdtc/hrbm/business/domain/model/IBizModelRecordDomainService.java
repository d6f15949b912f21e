/*
 * Saves and reads business-model execution records: saving returns a record id, publish ids map to
 * record ids, and record ids drive downloads of records and rollback scripts through a form view.
 */
package kd.hdtc.hrbm.business.domain.model;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hdtc.hrbm.business.domain.task.bo.BizModelRecordBo;

/**
 * 业务模型执行记录领域服务
 */
public interface IBizModelRecordDomainService {

    /**
     * 保存执行记录
     */
    Object saveBizModelRecord(BizModelRecordBo bizModelRecordBo);

    /**
     * 业务模型发布id -> 执行记录id
     */
    List<Object> getBizModelRecordIdsByIds(List<Object> publishIds);

    /**
     * 下载执行记录
     */
    boolean downloadRecordByIds(List<Object> recordIds, IFormView view);

    /**
     * 下载还原脚本
     */
    boolean downloadRollbackStrByIds(List<Object> recordIds, IFormView view);

    DynamicObject getBizModelRecordById(Long id);
}
