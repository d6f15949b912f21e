/*
 * Default strategy. It opens the modal "hrbm_select_logicentity" dialog for the current node and
 * config, registers a close callback under a fixed action id, and on close forwards every returned
 * value to the target form.
 */
package kd.hdtc.hrbm.formplugin.web.card;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;

/**
 *  默认的业务模型卡片添加后回跳页面
 *
 */
public class NormalBizModelCardJumpStrategy extends AbstractBizModelCardJumpStrategy {
    /**
     *  选择逻辑实体的回调动作号
     */
    private static final String SELECT_LOGIC_ENTITY_ACTION_ID = "selectLogicEntityActionId";

    public NormalBizModelCardJumpStrategy(BizModelCardParamBean bizModelCardParamBean) {
        super(bizModelCardParamBean);
    }

    /**
     * 构建打开选择逻辑实体的弹框
     */
    @Override
    public FormShowParameter handleJumpFormShowParameter(IFormPlugin plugin) {
        FormShowParameter parameter = new FormShowParameter();
        // 默认弹框为模态框
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("hrbm_select_logicentity");
        // String.valueOf turns a null node id into the text "null" instead of throwing.
        parameter.setCustomParam("bizobj", String.valueOf(bizModelCardParamBean.getCurrentNodeId()));
        parameter.setCustomParam("sceneCardconfigid", bizModelCardParamBean.getSceneCardConfig().getString("id"));
        // The given plugin receives the close event, tagged with SELECT_LOGIC_ENTITY_ACTION_ID.
        parameter.setCloseCallBack(new CloseCallBack(plugin, SELECT_LOGIC_ENTITY_ACTION_ID));
        return parameter;
    }

    @Override
    public String getReturnActionId() {
        return SELECT_LOGIC_ENTITY_ACTION_ID;
    }

    @Override
    protected void buildFormShowParameter(FormShowParameter baseShowParameter, Map<String, Object> returnData) {
        // Runs after the base custom parameters are set, so a returned key replaces the same key
        // set earlier. A null returnData throws here.
        baseShowParameter.getCustomParams().putAll(returnData);
    }

}
