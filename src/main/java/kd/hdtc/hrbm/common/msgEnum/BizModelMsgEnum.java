/*
 * Keeps the prompt texts of the business model pages. Each entry pairs a Chinese default text with
 * a resource id, and get() loads the text through ResManager from the hdtc-hrbm-common resource
 * project. Patterns with placeholders come back unformatted, so the caller must apply the
 * arguments.
 */
package kd.hdtc.hrbm.common.msgEnum;

import kd.bos.dataentity.resource.ResManager;

/**
 * 业务模型提示信息
 */
public enum BizModelMsgEnum {

    /**
     * Resource ids run from BizModelMsgEnum_0 to BizModelMsgEnum_27 in declaration order.
     */
    DOWNLOAD_SUCCESS("下载成功", "BizModelMsgEnum_0"),
    DOWNLOAD_FAIL("下载失败", "BizModelMsgEnum_1"),
    PLEASE_ENTER_THE_SEARCH_CONTENT("请输入搜索内容。", "BizModelMsgEnum_2"),
    SEARCH_FINISH("搜索完毕。", "BizModelMsgEnum_3"),
    NOT_DESCRIPTION("暂无描述", "BizModelMsgEnum_4"),
    DATA_EMPTY("请选择数据。", "BizModelMsgEnum_5"),
    HAS_EFFECT("所选数据中存在已生效的逻辑实体，请重新选择。", "BizModelMsgEnum_6"),
    EFFECT_SUCCESS_TIP("生效成功。", "BizModelMsgEnum_7"),
    EFFECT_ERROR("生效失败。", "BizModelMsgEnum_8"),
    /**
     * The four positional placeholders are the total, succeeded and failed counts and the failed
     * logic entity names. For example, formatting with 3, 2, 1, "A" gives
     * 共3条数据，成功2条，失败1条，失败的逻辑实体：A。
     */
    ERROR_DEP_ERROR("共%1$s条数据，成功%2$s条，失败%3$s条，失败的逻辑实体：%4$s。", "BizModelMsgEnum_9"),
    NEWE_SON_BASEDATA_NOT_SUPPORT_TIP("请在左树选择业务对象。", "BizModelMsgEnum_10"),
    NEWE_SON_BASEDATA_MUL_SELECT_TIP("只能选择一行数据。", "BizModelMsgEnum_11"),
    NEWE_SON_BASEDATA_EMPTY_NOT_SUPPORT_TIP("当前业务对象下没有逻辑实体，不支持新增子实体。", "BizModelMsgEnum_12"),
    NEW_SON_NOT_SUPPORT_TIP("当前业务对象不支持新增子实体。", "BizModelMsgEnum_13"),
    ADD_ENTITY_METADATA_TIP("请选择需要映射实体的逻辑实体。", "BizModelMsgEnum_14"),
    ADD_ENTITY_METADATA_SELECT_TIP("只能选择一个逻辑实体。", "BizModelMsgEnum_15"),
    ADD_ENTITY_METADATA_VALIDATE_TIP("当前逻辑实体不支持映射实体。", "BizModelMsgEnum_16"),
    ADD_ENTITY_METADATA_SUCCESS_TIP("映射实体成功。", "BizModelMsgEnum_17"),
    ADD_ENTITY_METADATA_F7_TITLE("选择实体", "BizModelMsgEnum_18"),
    SELECT_ROW_IS_EMPTY_TIP("请选择要导出的数据。", "BizModelMsgEnum_19"),
    BD_MODEL_COPY("只能选择一条数据复制。", "BizModelMsgEnum_20"),
    /**
     * The single %s takes the property name; the caller fills it after calling get().
     */
    PROP_TYPE_VALUE_IS_EMPTY_TIP("属性“%s”的扩展字段不能为空。", "BizModelMsgEnum_21"),
    MISS_REQUIERD_TIP("请填写必录项。", "BizModelMsgEnum_22"),
    METADATA_NOT_EXIST("元数据“%s”不存在。", "BizModelMsgEnum_23"),
    ENTRYENTITY_NOT_EMPTY("属性分录不能为空。", "BizModelMsgEnum_24"),
    CURR_SELECT_PROP_NOT_DELETE("所选属性“%s”为预置或扩展属性，不能删除。", "BizModelMsgEnum_25"),
    DELETE_ENTRYENTITY_ENSURE_TIP("属性“%s”已同步到实体，删除后将同时删除实体中的字段，是否继续？", "BizModelMsgEnum_26"),

    RECOMMEND_CONFIRM_TIP("%s已操作成功，是否进入系统推荐配置功能页面？", "BizModelMsgEnum_27");

    private final String msg;

    private final String resId;

    BizModelMsgEnum(String msg, String resId) {
        this.msg = msg;
        this.resId = resId;
    }

    /**
     * The text is loaded on every call, and the enum caches nothing.
     */
    public String get() {
        return ResManager.loadKDString(msg, resId, "hdtc-hrbm-common");
    }
}
