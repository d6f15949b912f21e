package kd.hdtc.hrbm.business.domain.baseconfig;

import java.util.Set;

/**
 * 基础配置领域服务（hrbm_baseconfig：key / value）
 */
public interface IBaseConfigDomainService {

    /**
     * 业务模型管理页面对该业务对象显示的按钮
     */
    Set<String> getBizModelManageShowBtnList(String bizObjNumber);
}
