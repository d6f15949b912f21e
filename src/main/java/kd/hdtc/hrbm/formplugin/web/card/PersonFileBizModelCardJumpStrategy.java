/*
 * Normal strategy that gates the close callback on a button strategy. The button strategy is
 * chosen by the extension case number and checked against the logic entity id.
 */
package kd.hdtc.hrbm.formplugin.web.card;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hdtc.hrbm.formplugin.web.tree.strategy.ButtonStrategyContext;
import kd.hdtc.hrbm.formplugin.web.tree.strategy.IButtonStrategy;

/**
 *  基础信息业务模型
 *
 */
public class PersonFileBizModelCardJumpStrategy extends NormalBizModelCardJumpStrategy{
    public PersonFileBizModelCardJumpStrategy(BizModelCardParamBean bizModelCardParamBean) {
        super(bizModelCardParamBean);
    }

    @Override
    protected boolean isValidate(IFormView view) {
        DynamicObject extCase = bizModelCardParamBean.getExtCase();
        // An extension case is required, because a null one throws before the check runs. A false
        // check result stops the jump.
        IButtonStrategy buttonStrategy =
                ButtonStrategyContext.getButtonStrategyByExtCaseNumber(extCase.getString("number"));
        return buttonStrategy.check(view, bizModelCardParamBean.getLogicEntityId());
    }
}
