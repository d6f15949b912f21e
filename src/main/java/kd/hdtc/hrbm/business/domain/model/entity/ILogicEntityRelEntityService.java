package kd.hdtc.hrbm.business.domain.model.entity;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.hdtc.hrbm.business.domain.model.bean.LogicEntityRelBean;

/**
 * 逻辑实体关系（hrbm_logicentityrel）实体服务
 */
public interface ILogicEntityRelEntityService {

    /**
     * 逻辑实体 id -> 其对应的元数据（关系分录行）
     */
    Map<Long, List<LogicEntityRelBean>> queryLogicEntityRelEntryByLogicEntityId(Collection<Long> logicEntityIds);
}
