package kd.hdtc.hrbm.business.domain.model.entity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 人员信息配置（hrbm_personinfoconf）实体服务
 */
public interface IPersonInfoConfEntityService {

    /**
     * 实体的人员信息配置，无配置返回 null
     */
    DynamicObject queryOriginalByEntityObj(String entityNumber);
}
