/*
 * Reads one cloud record by its id.
 */
package kd.hdtc.hrbm.business.domain.model;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 云领域服务
 */
public interface ICloudDomainService {

    DynamicObject getCloudInfoById(Long cloudId);
}
