package kd.hdtc.hrbm.business.domain.model;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 逻辑实体与元数据关系领域服务
 */
public interface ILogicEntityRelDomainService {

    /**
     * 逻辑实体关联的元数据（metadatanum、metadataname）
     */
    List<DynamicObject> getLogicEntityRelInfoByLogicEntityId(Long logicEntityId);
}
