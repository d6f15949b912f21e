/*
 * Chooses the card jump strategy for a scene card config. A static immutable map, keyed by config
 * id string, holds constructors for the special strategies. generate looks up the config's "id"
 * and builds the matching strategy, falling back to the normal one. Several ids share one
 * constructor, so supporting a new config only needs another put line.
 */
package kd.hdtc.hrbm.formplugin.web.card;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.function.Function;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.common.enums.SceneCardConfigEnum;
import kd.hdtc.hrbm.formplugin.web.card.sihc.CadreFileBizModelCardJumpStrategy;

/**
 * 逻辑实体指定卡片跳转策略工厂类
 * 支持个性化跳转策略扩展
 *
 */
public class BizModelCardJumpStrategyFactory {
    private static final Log LOG = LogFactory.getLog(BizModelCardJumpStrategyFactory.class);
    /**
     * The values are constructor references, so each generate call creates a fresh strategy bound
     * to the bean passed in. Guava's builder throws at class load if a key is put twice.
     */
    private static final Map<String, Function<BizModelCardParamBean, IBizModelCardJumpStrategy>> SERVICE_MAP;

    // 加载其他跳转策略实现类
    static {
        // 为每个特殊策略添加扩展
        SERVICE_MAP = ImmutableMap.<String, Function<BizModelCardParamBean, IBizModelCardJumpStrategy>>builder()
            .put(SceneCardConfigEnum.HR_ADD_PERSON.getStrId(), QuestBizModelCardJumpStrategy::new)
            .put(SceneCardConfigEnum.HR_ADD_PERSON_ENTRY.getStrId(), QuestBizModelCardJumpStrategy::new)
            .put(SceneCardConfigEnum.HR_ADD_PART_ENTRY.getStrId(), QuestBizModelCardJumpStrategy::new)
            .put(SceneCardConfigEnum.HR_ADD_REG_ENTRY.getStrId(), QuestBizModelCardJumpStrategy::new)
            .put(SceneCardConfigEnum.HR_ADD_DISPAT_ENTRY.getStrId(), QuestBizModelCardJumpStrategy::new)
            .put(SceneCardConfigEnum.HR_ADD_DISPBACK_ENTRY.getStrId(), QuestBizModelCardJumpStrategy::new)
            .put(SceneCardConfigEnum.HR_ADD_QUIT_ENTRY.getStrId(), QuestBizModelCardJumpStrategy::new)
            .put(SceneCardConfigEnum.HR_ADD_HCF.getStrId(), QuestBizModelCardJumpStrategy::new)
            // 基础信息
            .put(SceneCardConfigEnum.HR_ADD_MGPERSON_FILE.getStrId(), PersonFileBizModelCardJumpStrategy::new)
            .put(SceneCardConfigEnum.HR_ADD_PSPERSON_FILE.getStrId(), PersonFileBizModelCardJumpStrategy::new)
            .put(SceneCardConfigEnum.HR_ADD_BATCHMENU_FILE.getStrId(), PersonFileBizModelCardJumpStrategy::new)
            // 入职
            .put(SceneCardConfigEnum.HR_ADD_EMPLOY_PERSON.getStrId(), EmployBizModelCardJumpStrategy::new)
            // 管理干部名册
            .put(SceneCardConfigEnum.SIHC_ADD_MGCADRE_FILE.getStrId(), CadreFileBizModelCardJumpStrategy::new)
            // 考勤规则集
            .put(SceneCardConfigEnum.WTC_RULE.getStrId(), WTCRuleBizModelCardJumpStrategy::new)
            .build();
    }

    /**
     * 生成器
     *
     * @param param 生成器参数
     * @return 卡片跳转策略
     */
    public static IBizModelCardJumpStrategy generate(BizModelCardParamBean param) {
        // The bean and its scene card config must be non-null, or this line throws. Matching is on
        // the id as a string. For example, the id of HR_ADD_HCF yields a
        // QuestBizModelCardJumpStrategy.
        if (SERVICE_MAP.containsKey(param.getSceneCardConfig().getString("id"))) {
            return SERVICE_MAP.get(param.getSceneCardConfig().getString("id")).apply(param);
        } else {
            // Any id not in the map gets the default select-logic-entity strategy.
            return new NormalBizModelCardJumpStrategy(param);
        }
    }
}
