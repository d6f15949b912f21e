/*
 * Normal strategy whose close callback proceeds only when the add-person validator accepts the
 * business model. The bean's model data must be present, or isValidate throws.
 */
package kd.hdtc.hrbm.formplugin.web.card;

import kd.bos.form.IFormView;
import kd.hdtc.hrbm.formplugin.web.handler.BizModelValidatorHandler;

/**
 * 入职业务模型卡片的跳转策略
 *
 */
public class EmployBizModelCardJumpStrategy extends NormalBizModelCardJumpStrategy {
    public EmployBizModelCardJumpStrategy(BizModelCardParamBean bizModelCardParamBean) {
        super(bizModelCardParamBean);
    }

    @Override
    protected boolean isValidate(IFormView view) {
        return BizModelValidatorHandler.getHandler().validateAddPersonInfo(view, bizModelCardParamBean.getBizModelDataBean().getBizModel());
    }
}
