package kd.hdtc.hrbm.business.domain.baseconfig;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 基础配置（hrbm_baseconfig）领域服务
 */
public interface IBaseConfigDomainService {

    /**
     * 按配置键取配置值
     *
     * @param keyList 配置键
     * @return 配置键 -> 配置值，没有配置的键不在其中
     */
    Map<String, String> getValueByKeyList(List<String> keyList);

    /**
     * 业务模型管理页面对该业务对象显示的按钮
     */
    Set<String> getBizModelManageShowBtnList(String bizObjNumber);

    /**
     * 从模板继承字段时排除的属性标识
     */
    Set<String> getPropBlackList();

    /**
     * 逻辑实体上不维护的系统属性标识
     */
    Set<String> getPropWhiteList();

    /**
     * 该业务对象的逻辑实体是否可复制
     */
    boolean isShowCopyBtn(String bizObjNumber);

    /**
     * 扩展场景可选的字段类型，未配置时为 null
     */
    Set<String> getFieldTypeConfig(String extCaseId);
}
