/*
 * Resolves a button strategy from a button key, or from an extension case number that a second map
 * turns into a button key. Both maps are filled in the static initializer of a nested holder
 * class, which runs the first time either map is accessed. Each strategy is one shared instance,
 * returned to every caller that asks for its key.
 */
package kd.hdtc.hrbm.formplugin.web.tree.strategy;

import java.util.HashMap;
import java.util.Map;

import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * <p>按钮策略上下文
 */
public class ButtonStrategyContext {

    /**
     * Returns null for a key that is not in the map.
     */
    public static IButtonStrategy getButtonStrategy(String button) {
        return StrategyInstanceHolder.STRATEGY_MAP.get(button);
    }

    public static IButtonStrategy getButtonStrategyByExtCaseNumber(String extCaseNumber){
        String buttonNumber = StrategyInstanceHolder.CARD_BUTTON_MAP.get(extCaseNumber);
        // An unknown case number gets null from the map, and a mapped empty button key fails this
        // test, so both return null.
        if (StringUtils.isNotEmpty(buttonNumber)) {
            return getButtonStrategy(buttonNumber);
        }
        return null;
    }

    private static class StrategyInstanceHolder {

        private static final Map<String, IButtonStrategy> STRATEGY_MAP = new HashMap<>(16);
        private static final Map<String, String> CARD_BUTTON_MAP = new HashMap<>(16);

        static {
            CARD_BUTTON_MAP.put("1030_S", "addmgfileviews");
            CARD_BUTTON_MAP.put("1090_S", "addmgfileviews");
            CARD_BUTTON_MAP.put("1140_S", "addpsfileviews");
            CARD_BUTTON_MAP.put("1150_S", "addpsfileviews");
            CARD_BUTTON_MAP.put("1160_S", "addisbatchmenu");
            CARD_BUTTON_MAP.put("1170_S", "addisbatchmenu");
            CARD_BUTTON_MAP.put("","modifycadrereport");
            CARD_BUTTON_MAP.put("6010_S", "addcadremgfileviews");
            STRATEGY_MAP.put("addisbatchmenu", new AddBatchMenuButtonStrategy());
            STRATEGY_MAP.put("addmgfileviews", new AddMGFileButtonStrategy());
            STRATEGY_MAP.put("addpsfileviews", new AddPSFileButtonStrategy());
            STRATEGY_MAP.put("modifycadrereport", new CadreReportButtonStrategy());
            STRATEGY_MAP.put("addcadremgfileviews", new AddCadreMGFileButtonStrategy());
        }
    }
}
