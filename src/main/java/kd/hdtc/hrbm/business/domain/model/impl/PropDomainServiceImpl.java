/*
 * Reads and creates property records of logic entities and hands out free indexes and keys for new
 * ones. Properties can be generated from a platform entity's fields, one saved record per field.
 * Some readers copy number into a propkey value, which the white-list filter then compares
 * against. Index and key allocation both read the values already used on the logic entity and skip
 * them.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.isv.ISVService;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.baseconfig.IBaseConfigDomainService;
import kd.hdtc.hrbm.business.domain.model.IPropDomainService;
import kd.hdtc.hrbm.common.constant.HRBMAppConstants;
import kd.hdtc.hrbm.common.constant.PropConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PropDomainServiceImpl implements IPropDomainService {

    private static final HRBaseServiceHelper PROP_HELPER = new HRBaseServiceHelper("hrbm_prop");

    private static final HRBaseServiceHelper PROP_REL_PROP_HELPER = new HRBaseServiceHelper("hrbm_proprelprop");

    /**
     * This is both the first index handed out and the gap between indexes.
     */
    private static final int INDEX_STEP = 10;

    @Override
    public List<DynamicObject> getPropInfobyLogicEntityId(long logicEntityId) {
        return Arrays.asList(PROP_HELPER.query(null, new QFilter("logicentity.id", "=", logicEntityId).toArray(), "index"));
    }

    @Override
    public void structPropAndRel(MainEntityType mainEntityType, DynamicObject logicEntity) {
        // Generated properties are numbered 1, 2, 3 and so on, in the order the entity type
        // returns its fields.
        int index = 0;
        for (IDataEntityProperty field : mainEntityType.getFields().values()) {
            DynamicObject prop = PROP_HELPER.generateEmptyDynamicObject();
            prop.set("number", field.getName());
            prop.set("name", field.getDisplayName().getLocaleValue());
            // Each field must be a FieldProp for the cast to succeed. Platform types with no entry
            // in the map become "TextField".
            prop.set("fieldtype", PropConstants.PLATFORM_FIELD_TYPE_MAP.getOrDefault(((FieldProp) field).getType(), "TextField"));
            prop.set("logicentity", logicEntity);
            prop.set("index", ++index);
            // The meta field joins the entity name and field name, for example "abc_x.name".
            prop.set("metafield", mainEntityType.getName() + "." + field.getName());
            PROP_HELPER.saveOne(prop);
        }
    }

    @Override
    public List<Long> getTargetPropIdList(long logicEntityId, List<Long> propIds) {
        // Matches relations whose source property belongs to the logic entity and whose target is
        // one of propIds; distinct drops repeated targets.
        QFilter filter = new QFilter("sourceprop.logicentity.id", "=", logicEntityId).and("targetprop.id", "in", propIds);
        return Arrays.stream(PROP_REL_PROP_HELPER.query("targetprop", filter.toArray()))
                .map(rel -> rel.getLong("targetprop")).distinct().collect(Collectors.toList());
    }

    @Override
    public List<DynamicObject> getPropInfoByIds(Collection<Long> ids) {
        List<DynamicObject> props = withPropKey(PROP_HELPER.query(null, new QFilter("id", "in", ids).toArray()));
        // Results are re-sorted to follow the order of ids as passed, using indexOf, so a repeated
        // id counts at its first position.
        List<Long> order = new ArrayList<>(ids);
        props.sort((a, b) -> Integer.compare(order.indexOf(a.getLong("id")), order.indexOf(b.getLong("id"))));
        return props;
    }

    @Override
    public List<DynamicObject> getSimplePropList(Set<Long> ids) {
        return Arrays.asList(PROP_HELPER.query("id,number,name", new QFilter("id", "in", ids).toArray()));
    }

    /**
     * 白名单中的属性（系统属性）不在逻辑实体上维护
     */
    @Override
    public List<DynamicObject> getExcludeWhitePropInfobyLogicEntityId(long logicEntityId) {
        Set<String> whiteList = ServiceFactory.getService(IBaseConfigDomainService.class).getPropWhiteList();
        return withPropKey(PROP_HELPER.query(null, new QFilter("logicentity.id", "=", logicEntityId).toArray(), "index"))
                .stream().filter(prop -> !whiteList.contains(prop.getString("propkey"))).collect(Collectors.toList());
    }

    /**
     * 属性的标识即属性编码
     */
    private static List<DynamicObject> withPropKey(DynamicObject[] props) {
        // This writes propkey onto the loaded objects themselves and returns a resizable copy of
        // the array as a list.
        Arrays.stream(props).forEach(prop -> prop.set("propkey", prop.getString("number")));
        return new ArrayList<>(Arrays.asList(props));
    }

    /**
     * 从 10 起按 10 递增、未被该逻辑实体属性占用的序号
     */
    @Override
    public LinkedList<Integer> getPropIndexList(Long logicEntityId, int count) {
        // A null logicEntityId means no index is treated as used.
        Set<Integer> used = logicEntityId == null ? Set.of() : Arrays.stream(PROP_HELPER.query("index",
                new QFilter("logicentity.id", "=", logicEntityId).toArray())).map(prop -> prop.getInt("index")).collect(Collectors.toSet());
        LinkedList<Integer> indexes = new LinkedList<>();
        // Used indexes {10, 30} with count 3 give [20, 40, 50]. The loop stops at PROP_MAX_INDEX,
        // so fewer than count may come back.
        for (int index = INDEX_STEP; indexes.size() < count && index <= HRBMAppConstants.PROP_MAX_INDEX; index += INDEX_STEP) {
            if (!used.contains(index)) {
                indexes.add(index);
            }
        }
        return indexes;
    }

    @Override
    public Queue<String> getPropNumberList(int count, long logicEntityId, DynamicObjectCollection entry) {
        // Uses "field" as the default stem.
        return getPropNumberList(count, logicEntityId, entry, "field");
    }

    /**
     * 新属性标识：开发商标识_词干序号（小写），不与分录及该逻辑实体已有的属性标识重复
     */
    @Override
    public Queue<String> getPropNumberList(int count, long logicEntityId, DynamicObjectCollection entry, String stem) {
        // Keys are blocked if they are already stored on the entity or already present in the
        // entry's epropkey column.
        Set<String> used = Arrays.stream(PROP_HELPER.query("number", new QFilter("logicentity.id", "=", logicEntityId).toArray()))
                .map(prop -> prop.getString("number")).collect(Collectors.toSet());
        entry.forEach(row -> used.add(row.getString("epropkey")));
        // With isv "abc" and stem "field", candidates are "abc_field1", "abc_field2" and so on.
        // The first count free ones are kept, and a count of zero or less returns an empty queue.
        String prefix = (ISVService.getISVInfo().getId() + "_" + stem).toLowerCase(Locale.ROOT);
        Queue<String> keys = new LinkedList<>();
        for (int n = 1; keys.size() < count; n++) {
            if (!used.contains(prefix + n)) {
                keys.add(prefix + n);
            }
        }
        return keys;
    }
}
