/*
 * Describes preset data created for one entity, as its number and the ids of the rows.
 */
package kd.hdtc.hrbm.business.domain.task.bo;

import java.util.ArrayList;
import java.util.List;

/**
 * 执行结果-预置数据：实体编码及数据id
 */
public class PresetDataResultBo {

    private String number;

    /**
     * The ids start as an empty, modifiable list, so callers can append without a null check.
     */
    private List<Object> idList = new ArrayList<>();

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public List<Object> getIdList() {
        return idList;
    }

    public void setIdList(List<Object> idList) {
        this.idList = idList;
    }
}
