/*
 * Looks up applications, either one by id or the ordered list under one cloud.
 */
package kd.hdtc.hrbm.business.domain.model;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 应用领域服务
 */
public interface IAppDomainService {

    DynamicObject getAppInfoById(Long appId);

    /**
     * 云下的应用，按序号排序
     */
    List<DynamicObject> getAppInfoListByCloudId(Long cloudId);
}
