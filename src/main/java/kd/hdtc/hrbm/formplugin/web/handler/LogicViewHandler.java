/*
 * Opens the page designer for the metadata behind an entity card. openLogicViewPage reads the
 * card's metadata number and logic entity, then finds the matching bos_formmeta row. If that
 * metadata belongs to a developer other than the current one, the method swaps in an extension
 * metadata id. It reuses an existing extension when one is found; otherwise buildExtParam
 * describes a new one, the metadata service generates it, and a record tying it to the logic
 * entity is saved. The chosen id is then opened with the bos_devportal_bizpagelist page list.
 */
package kd.hdtc.hrbm.formplugin.web.handler;

import java.util.ArrayList;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IBizModelRecordDomainService;
import kd.hdtc.hrbm.business.domain.model.entity.IEntityCardEntityService;
import kd.hdtc.hrbm.business.domain.task.bo.BizModelRecordBo;
import kd.hdtc.hrbm.business.domain.task.bo.DataResultBo;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IBizUnitEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.bo.MetadataBo;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrdbs.common.util.IsvUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

public class LogicViewHandler {

    /**
     * The services are fetched once per handler instance from two service factories; the
     * bos_formmeta entity service queries form metadata rows by number.
     */
    private final IEntityCardEntityService entityCardEntityService = ServiceFactory.getService(IEntityCardEntityService.class);

    private final IBizUnitEntityService bizUnitEntityService =
        kd.hdtc.hrdbs.business.common.ServiceFactory.getService(IBizUnitEntityService.class);

    private final IDynamicMetadataApplicationService metadataService = kd.hdtc.hrdbs.business.common.ServiceFactory
        .getService(IDynamicMetadataApplicationService.class);

    private final IMetadataEntityService metadataEntityService =
        kd.hdtc.hrdbs.business.common.ServiceFactory.getService(IMetadataEntityService.class);

    private final IBaseEntityService iBaseEntityService = CommonEntityServiceFactory.getEntityService("bos_formmeta");

    private final IBizModelRecordDomainService bizModelRecordDomainService = ServiceFactory.getService(IBizModelRecordDomainService.class);

    /**
     * The card field that holds the metadata number; it is both selected in the query and read
     * from the result.
     */
    private static final String META_NUMBER = "metanumber";

    /**
     * If the card id matches no card, or the metadata number matches no metadata row, nothing is
     * opened and no error is raised.
     */
    public void openLogicViewPage(IFormView view, Object entityCardId) {
        DynamicObject entityCard = entityCardEntityService.query("id,logicentity," + META_NUMBER, entityCardId);
        if (entityCard != null) {
            String metaNumber = entityCard.getString(META_NUMBER);
            // 查询元数据id，判断是否需要生成扩展元数据id
            DynamicObject metaDy =
                iBaseEntityService.queryOne("id,number,isv", new QFilter[] {new QFilter("number", "=", metaNumber)});
            if (metaDy == null) {
                return;
            }
            String entityId = metaDy.getString("id");
            // Metadata owned by the current developer is opened directly by its own id.
            if (IsvUtils.isNotCurrentIsv(metaDy.getString("isv"))) {
                // 非当前开发商的元数据，需要使用扩展元数据
                entityId = getExtEntityId(metaNumber, entityCard.getLong("logicentity"), entityId);
            }

            DevportalUtil.gotoPageDesinger(view, entityId, "bos_devportal_bizpagelist");
        }
    }

    /**
     * An existing extension id is returned first, so opening the page again does not generate a
     * second extension; generation happens only when none exists.
     */
    private String getExtEntityId(String metaNumber, Long logicEntityId, String metaId) {
        // 获取扩展元数据，如果存在则获取扩展id，否则生成扩展元数据，同时维护本地记录
        Optional<MetadataBo> isvMetadataBoOptional = metadataEntityService.getIsvMetadataBo(metaId);
        if (isvMetadataBoOptional.isPresent()) {
            return isvMetadataBoOptional.get().getId();
        }
        // 生成扩展元数据
        MetadataGenResult result = metadataService.generate(buildExtParam(metaNumber));
        // A failed generation throws, so neither the record is saved nor the page opened.
        if (!result.isSuccess()) {
            throw new KDBizException("generateExt error");
        }
        // Holds the generated entity number, id and version, and saves them as a record keyed by
        // the logic entity id so that the generation is tracked.
        DataResultBo dataResultBo = new DataResultBo();
        dataResultBo.addMetadataResultBo(result.getEntityNumber(), result.getEntityId(), result.getVersionNumber());
        bizModelRecordDomainService.saveBizModelRecord(buildBizModelRecordBo(logicEntityId, dataResultBo));
        return result.getEntityId();
    }

    /**
     * Describes an EXTEND_METADATA request. The number and display name come from the runtime
     * entity type, the parent id and model type from the original form metadata, and the app id
     * from the entity type. The field list is empty, so the extension adds no fields.
     */
    private MetadataGenParam buildExtParam(String metaNumber) {
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(metaNumber);
        String extMetaName = mainType.getDisplayName().getLocaleValue();
        MetadataGenParam metadataGenParam = new MetadataGenParam();
        BaseParam baseParam = new BaseParam();
        // 基础构成
        metadataGenParam.setBaseParam(baseParam);
        // 字段构成
        metadataGenParam.setFieldParamList(new ArrayList<>());
        baseParam.setMetadataNumber(metaNumber);
        baseParam.setMetadataName(extMetaName);
        baseParam.setType(MetadataGenTypeEnum.EXTEND_METADATA);
        // 扩展元数据的父id是原元数据的id
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(metaNumber);
        baseParam.setParentId(formMetadata.getEntityId());
        baseParam.setModelType(formMetadata.getModelType());
        // 业务单元取原元数据所属的业务单元
        baseParam.setBizUnitId((String)bizUnitEntityService
            .getMetadataBizUnit(formMetadata.getEntityId(), formMetadata.getBizappId()).orElse(null));
        baseParam.setAppId(mainType.getAppId());
        return metadataGenParam;
    }

    private BizModelRecordBo buildBizModelRecordBo(Long logicEntityId, DataResultBo dataResultBo) {
        BizModelRecordBo bizModelRecordBo = new BizModelRecordBo();
        bizModelRecordBo.setBizModelId(logicEntityId);
        // Marks the record's biz model id as a logic entity id.
        bizModelRecordBo.setBaseDatatype("hrbm_logicentity");
        bizModelRecordBo.setDataResultBo(dataResultBo);
        return bizModelRecordBo;
    }
}
