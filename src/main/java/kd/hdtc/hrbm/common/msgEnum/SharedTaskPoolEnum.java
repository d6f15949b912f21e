/*
 * Keeps the shared task pool's prompt texts with resource ids SharedTaskPoolEnum_0 to
 * SharedTaskPoolEnum_18, and resolves each through ResManager from the hdtc-hrbm-common resource
 * project when get() is called. Placeholders are left for the caller to format.
 */
package kd.hdtc.hrbm.common.msgEnum;

import kd.bos.dataentity.resource.ResManager;

/**
 * 共享任务池提示信息
 */
public enum SharedTaskPoolEnum {

    TITLE_PREFIX("共享任务池-", "SharedTaskPoolEnum_0"),
    NEW_SHARED_TASK_POOL("新增共享任务池", "SharedTaskPoolEnum_1"),
    SOURCE_BILL_PROPERTY_CHANGE_TIP("更换数据源将清空待处理、已完成页签中非预置的字段，是否继续？", "SharedTaskPoolEnum_2"),
    PLEASE_INPUT_SOURCE_BILL("请先选择数据源。", "SharedTaskPoolEnum_3"),
    PROCESS_TAG("待处理", "SharedTaskPoolEnum_4"),
    FINISH_TAG("已完成", "SharedTaskPoolEnum_5"),
    /**
     * The first %s is the tab name and the second is the data source name, in that order.
     */
    PROCESS_AND_FINISH_SAVE_TIP("%s页签未添加数据源“%s”的字段，是否继续保存？", "SharedTaskPoolEnum_6"),
    PLEASE_SELECT_DELETE_DATA("请选择要删除的行。", "SharedTaskPoolEnum_7"),
    DELETE_TIP("部分字段未删除。", "SharedTaskPoolEnum_8"),
    NOT_DELETE_TIP("预置字段不允许删除。", "SharedTaskPoolEnum_9"),
    /**
     * This entry and the four query names below each take two %s values, which are filled
     * positionally around the hyphen.
     */
    TASK_POOL_NAME("%s-%s共享任务池", "SharedTaskPoolEnum_10"),
    PROCESS_QUERYCONF_NAME("%s-%s待处理查询", "SharedTaskPoolEnum_11"),
    PROCESS_QUERYLIST_NAME("%s-%s待处理列表", "SharedTaskPoolEnum_12"),
    FINISHT_QUERYCONF_NAME("%s-%s已完成查询", "SharedTaskPoolEnum_13"),
    FINISH_QUERYLIST_NAME("%s-%s已完成列表", "SharedTaskPoolEnum_14"),
    ENTITY_FIELD_LIST("实体字段列表", "SharedTaskPoolEnum_15"),
    METADATA_TEMPLATE_NOT_EXISTS("元数据模板%s不存在。", "SharedTaskPoolEnum_16"),
    SUPPORT_SINGLE_PREVIE_TIP("请选择一条数据进行预览。", "SharedTaskPoolEnum_17"),
    SUPPORT_SINGLE_DELTE_TIP("请选择一条数据进行删除。", "SharedTaskPoolEnum_18");

    private final String msg;

    private final String resId;

    SharedTaskPoolEnum(String msg, String resId) {
        this.msg = msg;
        this.resId = resId;
    }

    /**
     * Returns the pattern unformatted, so String.format has to be applied to the result.
     */
    public String get() {
        return ResManager.loadKDString(msg, resId, "hdtc-hrbm-common");
    }
}
