/*
 * Read access to business objects by id, either one at a time or as a map keyed by id that carries
 * app and cloud names.
 */
package kd.hdtc.hrbm.business.domain.model.entity;

import java.util.Collection;
import java.util.Map;
import kd.hdtc.hrbm.business.domain.model.bean.BizObjBean;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * 业务对象（hrbm_bizobj）实体服务
 */
public interface IBizObjEntityService {

    DynamicObject query(String fields, Long id);

    DynamicObject queryOne(String fields, Long id);

    /**
     * 业务对象 id -> 业务对象及其所属云、应用的名称
     */
    Map<Long, BizObjBean> queryBizObjEntryById(Collection<Long> bizObjIds);
}
