/*
 * Business object entity service over the hrbm_bizobj entity, using the inherited helper for its
 * queries.
 */
package kd.hdtc.hrbm.business.domain.model.entity.impl;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.AbstractEntityService;
import kd.hdtc.hrbm.business.domain.model.bean.BizObjBean;
import kd.hdtc.hrbm.business.domain.model.entity.IBizObjEntityService;

public class BizObjEntityServiceImpl extends AbstractEntityService implements IBizObjEntityService {

    public BizObjEntityServiceImpl() {
        super("hrbm_bizobj");
    }

    @Override
    public Map<Long, BizObjBean> queryBizObjEntryById(Collection<Long> bizObjIds) {
        Map<Long, BizObjBean> beans = new LinkedHashMap<>();
        // One query fetches all the requested objects. The LinkedHashMap keeps the order the query
        // returned, and a repeated id would overwrite its earlier entry. The app and cloud names
        // are read through the app reference.
        for (DynamicObject bizObj : helper.query("id,number,name,app", new QFilter("id", "in", bizObjIds).toArray())) {
            beans.put(bizObj.getLong("id"), new BizObjBean(bizObj.getLong("id"), bizObj.getString("number"),
                    bizObj.getString("name"), bizObj.getString("app.name"), bizObj.getString("app.cloud.name")));
        }
        return beans;
    }
}
