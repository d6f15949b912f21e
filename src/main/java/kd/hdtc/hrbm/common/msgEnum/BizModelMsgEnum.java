package kd.hdtc.hrbm.common.msgEnum;

import kd.bos.dataentity.resource.ResManager;

/**
 * 业务模型提示信息
 */
public enum BizModelMsgEnum {

    DOWNLOAD_SUCCESS("下载成功", "BizModelMsgEnum_0"),
    DOWNLOAD_FAIL("下载失败", "BizModelMsgEnum_1");

    private final String msg;

    private final String resId;

    BizModelMsgEnum(String msg, String resId) {
        this.msg = msg;
        this.resId = resId;
    }

    public String get() {
        return ResManager.loadKDString(msg, resId, "hdtc-hrbm-common");
    }
}
