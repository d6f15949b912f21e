/*
 * Card jump strategy for cadre file business models that reuses the normal jump behaviour. Before
 * jumping, it validates through a button strategy chosen by the extension case's number.
 */
package kd.hdtc.hrbm.formplugin.web.card.sihc;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hdtc.hrbm.formplugin.web.card.BizModelCardParamBean;
import kd.hdtc.hrbm.formplugin.web.card.NormalBizModelCardJumpStrategy;
import kd.hdtc.hrbm.formplugin.web.tree.strategy.ButtonStrategyContext;
import kd.hdtc.hrbm.formplugin.web.tree.strategy.IButtonStrategy;

/**
 * 干部档案集业务模型卡片跳转策略
 */
public class CadreFileBizModelCardJumpStrategy extends NormalBizModelCardJumpStrategy {

    public CadreFileBizModelCardJumpStrategy(BizModelCardParamBean bizModelCardParamBean) {
        super(bizModelCardParamBean);
    }

    /**
     * Looks up the button strategy by the "number" of the card's extension case. It returns that
     * strategy's check against the view and the logic entity id.
     */
    @Override
    protected boolean isValidate(IFormView view) {
        DynamicObject extCase = bizModelCardParamBean.getExtCase();
        IButtonStrategy buttonStrategy = ButtonStrategyContext.getButtonStrategyByExtCaseNumber(extCase.getString("number"));
        return buttonStrategy.check(view, bizModelCardParamBean.getLogicEntityId());
    }

}
