/*
 * Immutable pair of the chosen property ids and the location code where they go. The collection is
 * kept as passed, so later changes the caller makes to it are visible here.
 */
package kd.hdtc.hrbm.common.pojo;

import java.util.Collection;

/**
 * 从其他实体挑选的属性及其写入位置（"1" 变更前，"2" 变更后）
 */
public class FromOtherCallback {

    private final Collection<Long> propIdList;

    private final String location;

    public FromOtherCallback(Collection<Long> propIdList, String location) {
        this.propIdList = propIdList;
        this.location = location;
    }

    public Collection<Long> getPropIdList() {
        return propIdList;
    }

    public String getLocation() {
        return location;
    }
}
