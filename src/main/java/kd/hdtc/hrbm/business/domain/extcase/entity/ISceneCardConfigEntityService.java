/*
 * Read contract for scene card configuration rows, by a list of ids, by one id, or by one id with
 * chosen fields.
 */
package kd.hdtc.hrbm.business.domain.extcase.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 场景卡片配置（hrbm_scenecardconfig）实体服务
 */
public interface ISceneCardConfigEntityService {

    /**
     * 无 id 或无数据时返回空数组
     */
    DynamicObject[] queryByIdList(List<Long> idList);

    DynamicObject queryById(Long id);

    DynamicObject queryOne(String fields, Long id);
}
