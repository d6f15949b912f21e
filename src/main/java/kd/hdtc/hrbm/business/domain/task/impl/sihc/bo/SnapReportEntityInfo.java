/*
 * Mutable holder that pairs an entity number with its field infos; the setter stores the list
 * reference as passed and does not copy it.
 */
package kd.hdtc.hrbm.business.domain.task.impl.sihc.bo;

import java.util.List;

/**
 * 花名册预置实体及其字段
 */
public class SnapReportEntityInfo {

    private String number;

    private List<SnapReportFieldInfo> snapReportFieldInfoList;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public List<SnapReportFieldInfo> getSnapReportFieldInfoList() {
        return snapReportFieldInfoList;
    }

    public void setSnapReportFieldInfoList(List<SnapReportFieldInfo> snapReportFieldInfoList) {
        this.snapReportFieldInfoList = snapReportFieldInfoList;
    }
}
