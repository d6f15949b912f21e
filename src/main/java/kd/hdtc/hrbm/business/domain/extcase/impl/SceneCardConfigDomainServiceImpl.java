/*
 * Finds enabled scene card configurations (entity hrbm_scenecardconfig) and matches them against
 * business models through each card's range rows in bdentryentity, where each row names a model
 * type and a model id. The main-card lookup, the related-function list and the classified card
 * list all use the same row test in isModel, and enabledCards always sorts cards by index, so the
 * earliest matching card wins. Universal ranges are built from the same rows and kept as one JSON
 * map, keyed by card id text, under a single key in the hrbm app cache.
 */
package kd.hdtc.hrbm.business.domain.extcase.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.extcase.ISceneCardConfigDomainService;
import kd.hdtc.hrbm.business.domain.extcase.bean.SceneCardConfigBean;
import kd.hdtc.hrbm.business.domain.extcase.bean.SceneCardConfigRelFunctionBean;
import kd.hdtc.hrbm.business.domain.extcase.bo.ExtCaseUniversalRangeBo;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRStringUtils;

public class SceneCardConfigDomainServiceImpl implements ISceneCardConfigDomainService {

    /**
     * 卡片扩展范围的应用缓存键（卡片配置保存、删除、启用、禁用时清除）
     */
    private static final String UNIVERSAL_RANGE_CACHE_KEY = "HRBM_SCENE_CARD_CONFIG_UNIVERSAL_RANGE";

    /**
     * Static helper shared by all instances, used both to load single cards by id and to run the
     * filtered card queries.
     */
    private static final HRBaseServiceHelper SCENE_CARD_HELPER = new HRBaseServiceHelper("hrbm_scenecardconfig");

    /**
     * Returns the first enabled card in index order whose card type is "1010" and that either
     * covers the model or lists bizObjId as a business-object row; returns null when no card
     * matches.
     */
    @Override
    public DynamicObject getMainCardFromBizObj(DynamicObject bizModel, Long bizObjId) {
        // The type comes from the model's entity name; if no enum value matches, isModel rejects
        // every row, so only a card with an empty range can still match through covers.
        BizModelTypeEnum type = BizModelTypeEnum.getBizModelTypeByType(bizModel.getEntityName());
        return enabledCards(new QFilter("cardtype", "=", "1010")).stream()
                .filter(card -> covers(card, type, bizModel) || coversBizObj(card, bizObjId))
                .findFirst().orElse(null);
    }

    /**
     * Returns an empty mutable list when the main card is missing. Otherwise it keeps each
     * function row with no related card, and each row whose related card covers the model, and
     * wraps every kept row in a bean in row order.
     */
    @Override
    public List<SceneCardConfigRelFunctionBean> getSceneCardConfigRelFunctionList(Long mainCardId, BizModelDataBean bizModelDataBean) {
        DynamicObject mainCard = SCENE_CARD_HELPER.loadSingle(mainCardId);
        if (mainCard == null) {
            return new ArrayList<>();
        }
        return mainCard.getDynamicObjectCollection("opentryentity").stream()
                .filter(row -> row.getDynamicObject("relcard") == null
                        || covers(SCENE_CARD_HELPER.loadSingle(row.getLong("relcard.id")), bizModelDataBean.getBizModelType(), bizModelDataBean.getBizModel()))
                .map(SceneCardConfigRelFunctionBean::new)
                .collect(Collectors.toList());
    }

    /**
     * Keeps cards of the given classify whose range is empty or holds a row with exactly this node
     * type and id; unlike covers, no parent entity or business object is consulted.
     */
    @Override
    public List<SceneCardConfigBean> getMatchedSceneCardConfigList(Long nodeId, BizModelTypeEnum nodeType, String cardClassify) {
        return enabledCards(new QFilter("cardclassify", "=", cardClassify)).stream()
                .filter(card -> card.getDynamicObjectCollection("bdentryentity").isEmpty()
                        || card.getDynamicObjectCollection("bdentryentity").stream().anyMatch(row -> isModel(row, nodeType, nodeId)))
                .map(SceneCardConfigDomainServiceImpl::toBean)
                .collect(Collectors.toList());
    }

    /**
     * On a cache miss the card is loaded, its range is built, and the whole map is written back
     * with the new entry added. A missing card returns null and is not cached. Example: card 42
     * with rows (BIZ_OBJ, 100) and (LOGIC_ENTITY, 200) is stored under "42" with bizObjIdSet {100}
     * and logicEntityIdSet {200}.
     */
    @Override
    public ExtCaseUniversalRangeBo getExtCaseUniversalRange(Long sceneCardConfigId) {
        IHRAppCache cache = HRAppCache.get("hrbm");
        String cached = cache.get(UNIVERSAL_RANGE_CACHE_KEY, String.class);
        Map<String, ExtCaseUniversalRangeBo> ranges = new HashMap<>(16);
        if (HRStringUtils.isNotEmpty(cached)) {
            // Each cached value is JSON text of one range and is parsed back into the bean.
            JSON.parseObject(cached).forEach((id, range) -> ranges.put(id, JSON.parseObject(range.toString(), ExtCaseUniversalRangeBo.class)));
        }
        // The map is keyed by the id as text because JSON object keys are strings.
        String key = String.valueOf(sceneCardConfigId);
        if (!ranges.containsKey(key)) {
            DynamicObject card = SCENE_CARD_HELPER.loadSingle(sceneCardConfigId);
            if (card == null) {
                return null;
            }
            ExtCaseUniversalRangeBo range = new ExtCaseUniversalRangeBo();
            String isvRange = card.getString("currentisv");
            // An empty currentisv gives flag -1; any other text must be an integer, or parseInt
            // throws NumberFormatException.
            range.setCurrentIsvFlag(HRStringUtils.isEmpty(isvRange) ? -1 : Integer.parseInt(isvRange));
            for (DynamicObject row : card.getDynamicObjectCollection("bdentryentity")) {
                // Rows of any type other than business object or logic entity add nothing to the
                // range.
                BizModelTypeEnum type = BizModelTypeEnum.getBizModelTypeByType(row.getString("bizmodeltype"));
                if (type == BizModelTypeEnum.BIZ_OBJ) {
                    range.getBizObjIdSet().add(row.getLong("bizmodel.id"));
                } else if (type == BizModelTypeEnum.LOGIC_ENTITY) {
                    range.getLogicEntityIdSet().add(row.getLong("bizmodel.id"));
                }
            }
            ranges.put(key, range);
            cache.put(UNIVERSAL_RANGE_CACHE_KEY, JSON.toJSONString(ranges));
        }
        return ranges.get(key);
    }

    private static List<DynamicObject> enabledCards(QFilter filter) {
        // Selects all fields (null selector), adds enable = "1" to the caller's filter, and orders
        // by index.
        return Arrays.asList(SCENE_CARD_HELPER.query(null, new QFilter[]{filter, new QFilter("enable", "=", "1")}, "index"));
    }

    /**
     * Ids are compared as text, so a Long pk 100 matches a row whose bizmodel.id reads "100". A
     * row with no bizmodel or a null type never matches.
     */
    private static boolean isModel(DynamicObject rangeRow, BizModelTypeEnum type, Object modelId) {
        return rangeRow.getDynamicObject("bizmodel") != null && type != null
                && type.getType().equals(rangeRow.getString("bizmodeltype"))
                && String.valueOf(modelId).equals(rangeRow.getString("bizmodel.id"));
    }

    /**
     * 范围为空，或包含该模型；逻辑实体也可由其父实体或业务对象覆盖
     */
    private static boolean covers(DynamicObject card, BizModelTypeEnum type, DynamicObject bizModel) {
        // Example: logic entity 300 with bizobj.id 10 and pid.id 200 is covered by a row (BIZ_OBJ,
        // 10) or (LOGIC_ENTITY, 200); only the direct parent is checked, not the parent's parent.
        DynamicObjectCollection range = card.getDynamicObjectCollection("bdentryentity");
        if (range.isEmpty()) {
            return true;
        }
        return range.stream().anyMatch(row -> isModel(row, type, bizModel.getPkValue())
                || type == BizModelTypeEnum.LOGIC_ENTITY && (isModel(row, BizModelTypeEnum.BIZ_OBJ, bizModel.getLong("bizobj.id"))
                || isModel(row, BizModelTypeEnum.LOGIC_ENTITY, bizModel.getLong("pid.id"))));
    }

    /**
     * Unlike covers, an empty range does not match here, and a null bizObjId never matches.
     */
    private static boolean coversBizObj(DynamicObject card, Long bizObjId) {
        return bizObjId != null && card.getDynamicObjectCollection("bdentryentity").stream()
                .anyMatch(row -> isModel(row, BizModelTypeEnum.BIZ_OBJ, bizObjId));
    }

    /**
     * Copies the display fields into the bean; the id is kept as text and index as an int.
     */
    private static SceneCardConfigBean toBean(DynamicObject card) {
        SceneCardConfigBean bean = new SceneCardConfigBean();
        bean.setId(card.getString("id"));
        bean.setCurrentName(card.getString("name"));
        bean.setNumber(card.getString("number"));
        bean.setCardClassify(card.getString("cardclassify"));
        bean.setCurrentDescription(card.getString("description"));
        bean.setIndex(card.getInt("index"));
        return bean;
    }
}
