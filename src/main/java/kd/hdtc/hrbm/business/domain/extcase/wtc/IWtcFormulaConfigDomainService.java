package kd.hdtc.hrbm.business.domain.extcase.wtc;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 考勤公式配置（取数配置）领域服务
 */
public interface IWtcFormulaConfigDomainService {

    /**
     * 取数功能是否开放（基础配置 WTC_RETRIEVAL_OPEN）
     */
    boolean isRetrievalOpen();

    /**
     * 读取取数分组选项到缓存，有选项为 true
     */
    boolean getAndRefreshRetrievalGroup();

    /**
     * 读取取数规则选项到缓存，有选项为 true
     */
    boolean getAndRefreshRetrievalRule();

    /**
     * 已保存的公式配置，按编码排序
     *
     * @param includeUneffective true 时含未生效的配置，否则只有已生效（cusstatus 1）的
     */
    DynamicObject[] getWtcFormulaConfigDataArr(Boolean includeUneffective);

    /**
     * 是否仍有取数项目使用该编码的配置
     */
    boolean validateItemExist(String number);

    /**
     * 删除已保存的配置，id 为 0 时不做任何事
     */
    void deleteEntryRowEntity(long id);

    /**
     * 保存分录行（新行得到 id 和编码），返回保存后的配置
     */
    List<DynamicObject> saveWtcFormulaConfigData(DynamicObjectCollection rows);

    /**
     * 把保存的配置同步到考勤公式配置，成功后配置生效；返回错误信息，成功为空
     */
    String syncToWtcFormulaConfig(List<DynamicObject> configs, DynamicObjectCollection rows);
}
