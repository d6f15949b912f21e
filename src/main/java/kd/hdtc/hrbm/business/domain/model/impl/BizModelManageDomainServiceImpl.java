/*
 * Makes logic entities take effect. For each one, it generates platform metadata from the entity
 * and its properties, then marks the entity and all its properties with cusstatus 1. It then saves
 * a business model record holding the generated metadata number, id and version. Entities whose
 * generation fails are listed in the result and left untouched; the rest are processed
 * independently, so one failure does not stop the batch.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IBizModelManageDomainService;
import kd.hdtc.hrbm.business.domain.model.IBizModelRecordDomainService;
import kd.hdtc.hrbm.business.domain.task.bo.BizModelOperateResultBo;
import kd.hdtc.hrbm.business.domain.task.bo.BizModelRecordBo;
import kd.hdtc.hrbm.business.domain.task.bo.DataResultBo;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrdbs.common.util.IsvUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class BizModelManageDomainServiceImpl implements IBizModelManageDomainService {

    private static final HRBaseServiceHelper LOGIC_ENTITY_HELPER = new HRBaseServiceHelper("hrbm_logicentity");

    private static final HRBaseServiceHelper PROP_HELPER = new HRBaseServiceHelper("hrbm_prop");

    /**
     * Obtained once per instance and used for every record that batchEffect writes.
     */
    private final IBizModelRecordDomainService bizModelRecordDomainService = ServiceFactory.getService(IBizModelRecordDomainService.class);

    @Override
    public BizModelOperateResultBo batchEffect(DynamicObject[] logicEntities) {
        BizModelOperateResultBo resultBo = new BizModelOperateResultBo();
        IDynamicMetadataApplicationService metadataService =
                kd.hdtc.hrdbs.business.common.ServiceFactory.getService(IDynamicMetadataApplicationService.class);
        for (DynamicObject item : logicEntities) {
            // The passed objects are used only for their key; the entity is reloaded so that
            // generation and the later save see every field.
            DynamicObject logicEntity = LOGIC_ENTITY_HELPER.loadSingle(item.getPkValue());
            MetadataGenResult genResult = metadataService.generate(buildGenParam(logicEntity));
            // Status and record changes happen only after a successful generation, so a failed
            // entity stays in its previous state.
            if (!genResult.isSuccess()) {
                resultBo.getErrorIdList().add(logicEntity.getLong("id"));
                continue;
            }
            logicEntity.set("cusstatus", "1");
            // Each save is separate, so an exception partway through leaves the earlier entities
            // and properties already saved.
            LOGIC_ENTITY_HELPER.saveOne(logicEntity);
            for (DynamicObject prop : PROP_HELPER.query(new QFilter("logicentity.id", "=", logicEntity.getPkValue()).toArray())) {
                prop.set("cusstatus", "1");
                PROP_HELPER.saveOne(prop);
            }

            DataResultBo dataResultBo = new DataResultBo();
            dataResultBo.addMetadataResultBo(genResult.getEntityNumber(), genResult.getEntityId(), genResult.getVersionNumber());
            BizModelRecordBo recordBo = new BizModelRecordBo();
            recordBo.setBizModelId(logicEntity.getLong("id"));
            // The record refers back to this logic entity by id and marks its type as logic
            // entity.
            recordBo.setBaseDatatype(BizModelTypeEnum.LOGIC_ENTITY.getType());
            recordBo.setDataResultBo(dataResultBo);
            bizModelRecordDomainService.saveBizModelRecord(recordBo);
        }
        return resultBo;
    }

    /**
     * 本开发商的逻辑实体生成新元数据，其他开发商的逻辑实体扩展其原元数据（extmetanum）
     */
    private MetadataGenParam buildGenParam(DynamicObject logicEntity) {
        BaseParam baseParam = new BaseParam();
        String extMetaNum = logicEntity.getString("extmetanum");
        // Example: an entity owned by another developer with extmetanum set extends that metadata.
        // An entity of the current developer, or one with an empty extmetanum, creates new
        // metadata named by its own number.
        boolean extend = IsvUtils.isNotCurrentIsv(logicEntity.getString("isv")) && HRStringUtils.isNotEmpty(extMetaNum);
        baseParam.setType(extend ? MetadataGenTypeEnum.EXTEND_METADATA : MetadataGenTypeEnum.NEW_METADATA);
        baseParam.setMetadataNumber(logicEntity.getString("number"));
        baseParam.setMetadataName(logicEntity.getString("name"));
        baseParam.setParentId(extend ? extMetaNum : null);
        baseParam.setAppId(logicEntity.getString("bizobj.app.number"));
        // Fields follow the properties' index order, and each carries a number, name and field
        // type.
        List<FieldParam> fields = Arrays.stream(PROP_HELPER.query("number,name,fieldtype",
                        new QFilter("logicentity.id", "=", logicEntity.getPkValue()).toArray(), "index"))
                .map(prop -> new FieldParam(prop.getString("number"), prop.getString("name"), prop.getString("fieldtype")))
                .collect(Collectors.toList());
        MetadataGenParam param = new MetadataGenParam();
        param.setBaseParam(baseParam);
        param.setFieldParamList(fields);
        return param;
    }
}
