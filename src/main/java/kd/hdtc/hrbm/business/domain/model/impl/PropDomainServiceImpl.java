package kd.hdtc.hrbm.business.domain.model.impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.common.collect.ImmutableMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.baseconfig.IBaseConfigDomainService;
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

    private static final String PROP_WHITE_LIST = "PROP_WHITE_LIST";

    @Override
    public List<DynamicObject> getPropInfobyLogicEntityId(long logicEntityId) {
        return Arrays.asList(PROP_HELPER.query(null, new QFilter("logicentity.id", "=", logicEntityId).toArray(), "index"));
    }

    @Override
    public List<DynamicObject> getExcludeWhitePropInfobyLogicEntityId(Long logicEntityId) {
        String whiteList = ServiceFactory.getService(IBaseConfigDomainService.class)
                .getValueByKeyList(Collections.singletonList(PROP_WHITE_LIST)).get(PROP_WHITE_LIST);
        List<String> white = whiteList == null ? Collections.emptyList() : Arrays.asList(whiteList.split(","));
        return getPropInfobyLogicEntityId(logicEntityId).stream()
                .filter(prop -> !white.contains(prop.getString("number"))).collect(Collectors.toList());
    }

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
}
