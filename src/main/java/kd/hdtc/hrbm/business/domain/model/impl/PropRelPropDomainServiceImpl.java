/*
 * Queries property-to-property relation records by source property or by the logic entity of the
 * source property.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.model.IPropRelPropDomainService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PropRelPropDomainServiceImpl implements IPropRelPropDomainService {

    private static final HRBaseServiceHelper PROP_REL_PROP_HELPER = new HRBaseServiceHelper("hrbm_proprelprop");

    @Override
    public DynamicObject[] getPropRelPropInfoBySourcePropId(long sourcePropId) {
        // Returns only targetprop and reltype for every relation starting at this property,
        // unsorted.
        return PROP_REL_PROP_HELPER.query("targetprop,reltype", new QFilter[]{new QFilter("sourceprop.id", "=", sourcePropId)});
    }

    @Override
    public List<DynamicObject> getProRelByEntityIdAndRelType(long entityId, String relType) {
        // Both conditions must hold: the source property belongs to the entity and the relation
        // type matches.
        QFilter filter = new QFilter("sourceprop.logicentity.id", "=", entityId).and("reltype", "=", relType);
        return Arrays.asList(PROP_REL_PROP_HELPER.query("sourceprop,targetprop", filter.toArray()));
    }
}
