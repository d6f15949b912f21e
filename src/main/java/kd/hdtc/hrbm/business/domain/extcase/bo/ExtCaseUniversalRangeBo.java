package kd.hdtc.hrbm.business.domain.extcase.bo;

import java.util.Set;

/**
 * 场景卡片的通用范围：开发商范围及适用的业务对象、逻辑实体
 */
public class ExtCaseUniversalRangeBo {

    /**
     * 0 仅标准产品，1 仅当前开发商，其它不限
     */
    private final int currentIsvFlag;

    private final Set<Long> bizObjIdSet;

    private final Set<Long> logicEntityIdSet;

    public ExtCaseUniversalRangeBo(int currentIsvFlag, Set<Long> bizObjIdSet, Set<Long> logicEntityIdSet) {
        this.currentIsvFlag = currentIsvFlag;
        this.bizObjIdSet = bizObjIdSet;
        this.logicEntityIdSet = logicEntityIdSet;
    }

    public int getCurrentIsvFlag() {
        return currentIsvFlag;
    }

    public Set<Long> getBizObjIdSet() {
        return bizObjIdSet;
    }

    public Set<Long> getLogicEntityIdSet() {
        return logicEntityIdSet;
    }
}
