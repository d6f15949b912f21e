/*
 * Constants that choose which entity model types may act as data sources, and that bound the range
 * of property sequence numbers: new indexes start from PROP_MIN_INDEX and must stay at or below
 * PROP_MAX_INDEX.
 */
package kd.hdtc.hrbm.common.constant;

import java.util.List;

import com.google.common.collect.ImmutableList;

/**
 * 应用常量
 */
public class HRBMAppConstants {

    /**
     * 可作为数据源的实体模型类型（bos_entityobject.modeltype）：基础资料、单据
     */
    public static final List<String> BASEDATA_TYPE_LIST = ImmutableList.of("BaseFormModel", "BillFormModel");

    /**
     * 属性序号的起点：新增属性从其后按 10 递增
     */
    public static final int PROP_MIN_INDEX = 300;

    /**
     * 属性序号的上限
     */
    public static final int PROP_MAX_INDEX = 9990;

    private HRBMAppConstants() {
    }
}
