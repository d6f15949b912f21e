/*
 * Immutable holder of one field number, set once in the constructor.
 */
package kd.hdtc.hrbm.business.domain.task.impl.sihc.bo;

/**
 * 花名册预置字段
 */
public class SnapReportFieldInfo {

    private final String number;

    public SnapReportFieldInfo(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
