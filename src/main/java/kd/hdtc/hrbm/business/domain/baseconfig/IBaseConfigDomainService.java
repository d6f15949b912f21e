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
     * 按配置键取配置值并按分隔符拆分（去空白、去空项），没有配置为空集合
     */
    Set<String> getValueSetByKey(String key, String separator);

    /**
     * 属性黑名单：不导出、不可选、从模板继承字段时排除的属性标识（配置 PROP_BLACK，以逗号分隔）
     */
    Set<String> getPropBlackList();

    /**
     * 该逻辑实体可引入的属性字段类型（配置 PROP_INCLUDE_FIELD_TYPE：逻辑实体编码或 default -> 以逗号分隔的字段类型）
     */
    Set<String> getIncludeFieldTypes(String logicEntityNumber);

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
