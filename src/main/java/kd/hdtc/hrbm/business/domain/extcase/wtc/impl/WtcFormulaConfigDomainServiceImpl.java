/*
 * Saves formula configurations in hrbm_wtcformulacfg and pushes them into wtc_formulaconfig. Group
 * and rule options are cached as comma-joined number strings in the region hrbm:RetrievalData.
 * syncToWtcFormulaConfig checks against that cache, so the refresh methods must run first, or
 * every row fails the group and rule check. Saving must come before syncing, because saving
 * assigns the numbers that sync uses to find or create target records.
 */
package kd.hdtc.hrbm.business.domain.extcase.wtc.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.baseconfig.IBaseConfigDomainService;
import kd.hdtc.hrbm.business.domain.extcase.wtc.IWtcFormulaConfigDomainService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRStringUtils;

public class WtcFormulaConfigDomainServiceImpl implements IWtcFormulaConfigDomainService {

    private static final String RETRIEVAL_OPEN = "WTC_RETRIEVAL_OPEN";

    private static final String CACHE_REGION = "hrbm:RetrievalData";

    private static final String GROUP_KEY = "hrbm:RetrievalData_GROUP";

    private static final String RULE_KEY = "hrbm:RetrievalData_RULE";

    private static final HRBaseServiceHelper CONFIG_HELPER = new HRBaseServiceHelper("hrbm_wtcformulacfg");

    private static final HRBaseServiceHelper TARGET_HELPER = new HRBaseServiceHelper("wtc_formulaconfig");

    /**
     * Fetched once per instance from the service factory; used only to read the retrieval switch.
     */
    private final IBaseConfigDomainService baseConfigDomainService = ServiceFactory.getService(IBaseConfigDomainService.class);

    @Override
    public boolean isRetrievalOpen() {
        // Open only when the configured values, split on commas, include the exact value true.
        return baseConfigDomainService.getValueSetByKey(RETRIEVAL_OPEN, ",").contains("true");
    }

    @Override
    public boolean getAndRefreshRetrievalGroup() {
        return refreshOptions("wtc_retrievalgroup", GROUP_KEY);
    }

    @Override
    public boolean getAndRefreshRetrievalRule() {
        return refreshOptions("wtc_retrievalrule", RULE_KEY);
    }

    /**
     * Queries every number of the entity without a filter and joins them with commas (G1 and G2
     * give "G1,G2"). It always overwrites the cache, even with an empty string, and reports
     * whether any number was found.
     */
    private boolean refreshOptions(String entity, String cacheKey) {
        String numbers = Arrays.stream(new HRBaseServiceHelper(entity).query("number", null))
                .map(row -> row.getString("number")).collect(Collectors.joining(","));
        HRAppCache.get(CACHE_REGION).put(cacheKey, numbers);
        return !numbers.isEmpty();
    }

    private static Set<String> cachedOptions(String cacheKey) {
        String numbers = HRAppCache.get(CACHE_REGION).get(cacheKey, String.class);
        // A missing or empty entry yields an empty set; Set.of throws IllegalArgumentException if
        // the cached string repeats a number.
        return HRStringUtils.isEmpty(numbers) ? Collections.emptySet() : Set.of(numbers.split(","));
    }

    @Override
    public DynamicObject[] getWtcFormulaConfigDataArr(Boolean includeUneffective) {
        // A null argument counts as false, so only effective configs are returned.
        QFilter filter = Boolean.TRUE.equals(includeUneffective) ? null : new QFilter("cusstatus", "=", "1");
        return CONFIG_HELPER.query(null, filter == null ? null : filter.toArray(), "number");
    }

    @Override
    public boolean validateItemExist(String number) {
        // The config is matched by its number, not its id.
        return new HRBaseServiceHelper("wtc_retrievalitem").isExists(new QFilter("fmlconfig", "=", number).toArray());
    }

    @Override
    public void deleteEntryRowEntity(long id) {
        if (id != 0L) {
            CONFIG_HELPER.deleteByFilter(new QFilter("id", "=", id).toArray());
        }
    }

    @Override
    public List<DynamicObject> saveWtcFormulaConfigData(DynamicObjectCollection rows) {
        // Rows are processed in order, and each row gets the saved id and number back so the form
        // shows them.
        List<DynamicObject> configs = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            DynamicObject config = row.getLong("id") == 0L ? CONFIG_HELPER.generateEmptyDynamicObject() : CONFIG_HELPER.loadSingle(row.getLong("id"));
            // A non-zero id whose record no longer exists falls back to a new record.
            config = config == null ? CONFIG_HELPER.generateEmptyDynamicObject() : config;
            for (String field : new String[]{"prop", "alias", "wtcfmlgroup", "wtcfmlrule"}) {
                config.set(field, row.get(field));
            }
            // Anything but "1", including null, is stored as "0" (not effective).
            config.set("cusstatus", HRStringUtils.equals(row.getString("cusstatus"), "1") ? "1" : "0");
            CONFIG_HELPER.saveOne(config);
            // A new record has no pk until its first save, so the number "WTCFML" + pk (pk 1001
            // gives WTCFML1001) needs a second save; an existing number is kept.
            if (HRStringUtils.isEmpty(config.getString("number"))) {
                config.set("number", "WTCFML" + config.getPkValue());
                CONFIG_HELPER.saveOne(config);
            }
            row.set("id", config.getPkValue());
            row.set("number", config.getString("number"));
            configs.add(config);
        }
        return configs;
    }

    @Override
    public String syncToWtcFormulaConfig(List<DynamicObject> configs, DynamicObjectCollection rows) {
        Set<String> groups = cachedOptions(GROUP_KEY);
        Set<String> rules = cachedOptions(RULE_KEY);
        List<String> errors = new ArrayList<>();
        // All rows are validated before anything is written, with 1-based row numbers in the
        // messages.
        for (int i = 0; i < configs.size(); i++) {
            DynamicObject config = configs.get(i);
            // A missing property is reported first; group and rule are checked only when the
            // property is set.
            if (config.getDynamicObject("prop") == null) {
                errors.add(ResManager.loadKDString("第%s行：请选择属性。", "WtcFormulaConfigDomainServiceImpl_0", "hdtc-hrbm-business", i + 1));
            } else if (!groups.contains(config.getString("wtcfmlgroup")) || !rules.contains(config.getString("wtcfmlrule"))) {
                errors.add(ResManager.loadKDString("第%s行：取数分组或取数规则不存在。", "WtcFormulaConfigDomainServiceImpl_1", "hdtc-hrbm-business", i + 1));
            }
        }
        if (!errors.isEmpty()) {
            // Any error stops the sync and returns the messages joined with spaces.
            return String.join(" ", errors);
        }
        for (DynamicObject config : configs) {
            // The target is matched by number, updated if found and created otherwise; property is
            // stored by its pk.
            DynamicObject target = TARGET_HELPER.queryOne(new QFilter("number", "=", config.getString("number")).toArray());
            target = target == null ? TARGET_HELPER.generateEmptyDynamicObject() : target;
            target.set("number", config.getString("number"));
            target.set("prop", config.getDynamicObject("prop").getPkValue());
            target.set("alias", config.getString("alias"));
            target.set("group", config.getString("wtcfmlgroup"));
            target.set("rule", config.getString("wtcfmlrule"));
            TARGET_HELPER.saveOne(target);
            // A config becomes effective only after its target is saved.
            config.set("cusstatus", "1");
            CONFIG_HELPER.saveOne(config);
        }
        return "";
    }
}
