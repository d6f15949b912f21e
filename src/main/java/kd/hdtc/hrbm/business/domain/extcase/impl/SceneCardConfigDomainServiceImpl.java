package kd.hdtc.hrbm.business.domain.extcase.impl;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.domain.extcase.ISceneCardConfigDomainService;
import kd.hdtc.hrbm.business.domain.extcase.bo.ExtCaseUniversalRangeBo;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class SceneCardConfigDomainServiceImpl implements ISceneCardConfigDomainService {

    private static final HRBaseServiceHelper SCENE_CARD_CONFIG_HELPER = new HRBaseServiceHelper("hrbm_scenecardconfig");

    @Override
    public ExtCaseUniversalRangeBo getExtCaseUniversalRange(long sceneCardConfigId) {
        DynamicObject config = SCENE_CARD_CONFIG_HELPER.loadSingle(sceneCardConfigId);
        if (config == null || HRStringUtils.isEmpty(config.getString("isvrange"))) {
            return null;
        }
        Set<Long> bizObjIds = new LinkedHashSet<>();
        Set<Long> logicEntityIds = new LinkedHashSet<>();
        for (DynamicObject range : config.getDynamicObjectCollection("rangeentryentity")) {
            String type = range.getString("rangebizmodeltype");
            if (String.valueOf(BizModelTypeEnum.BIZ_OBJ.getLevel()).equals(type)) {
                bizObjIds.add(range.getLong("rangebizmodel"));
            } else if (String.valueOf(BizModelTypeEnum.LOGIC_ENTITY.getLevel()).equals(type)) {
                logicEntityIds.add(range.getLong("rangebizmodel"));
            }
        }
        return new ExtCaseUniversalRangeBo(config.getInt("isvrange"), bizObjIds, logicEntityIds);
    }
}
