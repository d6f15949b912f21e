package kd.hdtc.hrbm.business.domain.extcase.wtc;

/**
 * 考勤公式配置领域服务
 */
public interface IWtcFormulaConfigDomainService {

    /**
     * 取数功能是否已开放（基础配置 WTC_RETRIEVAL_OPEN 为 true）
     */
    boolean isRetrievalOpen();
}
