/*
 * Strategy contract: build the dialog to open, handle its close, and name the action id of its
 * callback.
 */
package kd.hdtc.hrbm.formplugin.web.card;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.IFormPlugin;

/**
 * 逻辑实体指定卡片跳转策略接口
 * 支持自定义实现这个接口扩展
 *
 */
public interface IBizModelCardJumpStrategy {
    /**
     * 自定义跳转参数
     * @param plugin 接收弹框回调的插件
     * @return 跳转弹框的参数
     */
    FormShowParameter handleJumpFormShowParameter(IFormPlugin plugin);

    /**
     * 跳转弹框关闭后回调，如果是基础卡片，则刷新跳转到逻辑实体卡片，如果功能卡片，则传入参数
     */
    void handleCloseCallBack(IFormView view, Map<String, Object> returnData);

    /**
     * Equals the action id of the CloseCallBack that each strategy here builds, so callers can
     * match a closed dialog to this strategy.
     */
    String getReturnActionId();
}
