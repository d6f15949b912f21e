package kd.hdtc.hrbm.business.domain.model.impl;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import kd.bos.orm.query.QFilter;
import java.util.Map;

import com.google.common.collect.ImmutableMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.hdtc.hrbm.business.domain.model.IPropDomainService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PropDomainServiceImpl implements IPropDomainService {

    private static final HRBaseServiceHelper PROP_HELPER = new HRBaseServiceHelper("hrbm_prop");

    /**
     * 平台字段类型 -> 属性字段类型
     */
    private static final Map<String, String> FIELD_TYPE_MAP = ImmutableMap.<String, String>builder()
            .put("text", "TextField").put("int", "IntegerField").put("long", "BigIntField")
            .put("decimal", "DecimalField").put("bool", "CheckBoxField").put("date", "DateField")
            .put("basedata", "BasedataField").put("combo", "ComboField").build();

    @Override
    public void structPropAndRel(MainEntityType mainEntityType, DynamicObject logicEntity) {
        int index = 0;
        for (IDataEntityProperty field : mainEntityType.getFields().values()) {
            DynamicObject prop = PROP_HELPER.generateEmptyDynamicObject();
            prop.set("number", field.getName());
            prop.set("name", field.getDisplayName().getLocaleValue());
            prop.set("fieldtype", FIELD_TYPE_MAP.getOrDefault(((FieldProp) field).getType(), "TextField"));
            prop.set("logicentity", logicEntity);
            prop.set("index", ++index);
            prop.set("metafield", mainEntityType.getName() + "." + field.getName());
            PROP_HELPER.saveOne(prop);
        }
    }

    private static final HRBaseServiceHelper PROP_REL_PROP_HELPER = new HRBaseServiceHelper("hrbm_proprelprop");

    @Override
    public List<DynamicObject> getPropInfoByIds(Collection<Long> propIds) {
        return Arrays.asList(PROP_HELPER.query(null, new QFilter("id", "in", propIds).toArray(), "index"));
    }

    @Override
    public List<Long> getTargetPropIdList(long logicEntityId, List<Long> propIds) {
        QFilter filter = new QFilter("sourceprop.logicentity.id", "=", logicEntityId).and("targetprop.id", "in", propIds);
        return Arrays.stream(PROP_REL_PROP_HELPER.query("targetprop", filter.toArray()))
                .map(rel -> rel.getLong("targetprop")).distinct().collect(Collectors.toList());
    }
}
