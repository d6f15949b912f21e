/*
 * Collects ids that failed in a batch operation; callers add to the returned live list, and
 * success means it is empty.
 */
package kd.hdtc.hrbm.business.domain.task.bo;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务模型批量操作结果
 */
public class BizModelOperateResultBo {

    private final List<Long> errorIdList = new ArrayList<>();

    public boolean isSuccess() {
        return errorIdList.isEmpty();
    }

    /**
     * 操作失败的数据 id
     */
    public List<Long> getErrorIdList() {
        return errorIdList;
    }
}
