/*
 * Reads scene card configurations through the shared helper; the interface's queryOne(fields, id)
 * is met by the inherited base method.
 */
package kd.hdtc.hrbm.business.domain.extcase.entity.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.AbstractEntityService;
import kd.hdtc.hrbm.business.domain.extcase.entity.ISceneCardConfigEntityService;

public class SceneCardConfigEntityServiceImpl extends AbstractEntityService implements ISceneCardConfigEntityService {

    public SceneCardConfigEntityServiceImpl() {
        super("hrbm_scenecardconfig");
    }

    @Override
    public DynamicObject[] queryByIdList(List<Long> idList) {
        // Skips the database for a null or empty list and returns an empty array.
        return idList == null || idList.isEmpty() ? new DynamicObject[0] : helper.query(null, new QFilter("id", "in", idList).toArray());
    }

    @Override
    public DynamicObject queryById(Long id) {
        return helper.loadSingle(id);
    }
}
