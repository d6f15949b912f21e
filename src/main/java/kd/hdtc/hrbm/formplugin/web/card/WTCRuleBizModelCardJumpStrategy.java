/*
 * Builds the jump from a business-model card to the formula configuration page
 * "hrbm_wtcformulacfgtool", opened as a new main tab. The page receives the card's current node id
 * and the open type "bizmode". The close callback and the parameter-building hook do nothing, so
 * this strategy only opens the page.
 */
package kd.hdtc.hrbm.formplugin.web.card;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;

/**
 * 时间薪资属性业务模型跳转至公式配置跳转策略
 */
public class WTCRuleBizModelCardJumpStrategy extends AbstractBizModelCardJumpStrategy {
    private static final String FORMULA_CFG_TOOL_PAGE = "hrbm_wtcformulacfgtool";

    public WTCRuleBizModelCardJumpStrategy(BizModelCardParamBean bizModelCardParamBean) {
        super(bizModelCardParamBean);
    }

    /**
     * Builds a fresh FormShowParameter rather than extending a base one. setHasRight(false) is
     * passed along with the node id, so the page learns which node it was opened from.
     */
    @Override
    public FormShowParameter handleJumpFormShowParameter(IFormPlugin plugin) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FORMULA_CFG_TOOL_PAGE);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam("curnodeid", bizModelCardParamBean.getCurrentNodeId());
        showParameter.setCustomParam("opentype", "bizmode");
        showParameter.setHasRight(false);
        return showParameter;
    }

    /**
     * Left empty, so closing the formula page changes nothing on the card's view.
     */
    @Override
    public void handleCloseCallBack(IFormView view, Map<String, Object> returnData) {
    }

    @Override
    protected void buildFormShowParameter(FormShowParameter baseShowParameter, Map<String, Object> returnData) {
    }

    /**
     * The return action id equals the form id, so callbacks from this page are matched by
     * FORMULA_CFG_TOOL_PAGE.
     */
    @Override
    public String getReturnActionId() {
        return FORMULA_CFG_TOOL_PAGE;
    }
}
