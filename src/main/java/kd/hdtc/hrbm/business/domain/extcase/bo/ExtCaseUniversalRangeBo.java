/*
 * Holds a scene card's extension range; a new instance means no ISV restriction and empty id sets.
 */
package kd.hdtc.hrbm.business.domain.extcase.bo;

import java.util.HashSet;
import java.util.Set;

/**
 * 场景卡片的扩展范围：开发商范围（0 标准产品，1 当前开发商，-1 不限）、业务对象及逻辑实体
 */
public class ExtCaseUniversalRangeBo {

    private int currentIsvFlag = -1;

    private Set<Long> bizObjIdSet = new HashSet<>();

    private Set<Long> logicEntityIdSet = new HashSet<>();

    public int getCurrentIsvFlag() {
        return currentIsvFlag;
    }

    public void setCurrentIsvFlag(int currentIsvFlag) {
        this.currentIsvFlag = currentIsvFlag;
    }

    /**
     * The getters return the held sets themselves, so adding to them changes this object; the
     * setters replace the sets outright.
     */
    public Set<Long> getBizObjIdSet() {
        return bizObjIdSet;
    }

    public void setBizObjIdSet(Set<Long> bizObjIdSet) {
        this.bizObjIdSet = bizObjIdSet;
    }

    public Set<Long> getLogicEntityIdSet() {
        return logicEntityIdSet;
    }

    public void setLogicEntityIdSet(Set<Long> logicEntityIdSet) {
        this.logicEntityIdSet = logicEntityIdSet;
    }
}
