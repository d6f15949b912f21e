/*
 * Fills the result view form from a stored JSON result. The show parameters "id" and
 * "entityNumber" decide whether a task detail or a business model record is loaded, and which
 * panel is hidden. The record's "result" string is parsed twice, into metadata entries and preset
 * data entries, which fill the metaentity and dataentity grids. Both grids are cleared and
 * refilled between beginInit and endInit.
 */
package kd.hdtc.hrbm.formplugin.web.taskrecord;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IBizModelRecordDomainService;
import kd.hdtc.hrbm.business.domain.task.ITaskRecordDomainService;
import kd.hdtc.hrbm.business.domain.task.bo.DataResultBo;
import kd.hdtc.hrbm.business.domain.task.bo.MetadataDataResultBo;
import kd.hdtc.hrbm.business.domain.task.bo.PresetDataResultBo;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 执行结果视图表单编辑插件
 */
public class TaskResultViewEditPlugin extends HDTCDataBaseEdit {

    IBizModelRecordDomainService iBizModelRecordDomainService = ServiceFactory.getService(IBizModelRecordDomainService.class);

    ITaskRecordDomainService iTaskRecordDomainService = ServiceFactory.getService(ITaskRecordDomainService.class);

    private Map<String, FormMetadata> formData = new HashMap<>(16);


    /**
     * The grids are built while the form creates its new data, and this is the only place setEntry
     * is called.
     */
    public void afterCreateNewData(EventObject e) {
        this.setEntry();
    }

    private void setEntry() {

        // The caller must pass "id" as a Long, or this assignment fails.
        Long id = this.getView().getFormShowParameter().getCustomParam("id");
        String entityNumber = this.getView().getFormShowParameter().getCustomParam("entityNumber");

        DynamicObject bizModelRecord = null;
        // Only "hrbm_taskdetail" loads a task detail and hides the business model panel. Any other
        // value, including null, is treated as a business model record and hides the operate panel.
        if (HRStringUtils.equals(entityNumber, "hrbm_taskdetail")) {
            // 隐藏 业务模型
            this.getView().setVisible(false, new String[]{"baseflex"});
            // 获取任务实例数据
            bizModelRecord = iTaskRecordDomainService.getTaskDetailById(id);
        } else {
            // 获取业务模型实例数据
            bizModelRecord = iBizModelRecordDomainService.getBizModelRecordById(id);
            // 隐藏  执行结果
            this.getView().setVisible(false, new String[]{"operatepanel"});
        }

        // 结果是否存在
        if (HRObjectUtils.isEmpty(bizModelRecord) || HRStringUtils.isEmpty(bizModelRecord.getString("result"))) {
            // Returning here leaves both grids and the business model fields empty, while the
            // panel hidden above stays hidden.
            return;
        }
        if (HRStringUtils.equals(entityNumber, "hrbm_taskdetail")) {
            // 隐藏 业务模型
            this.getView().setVisible(false, new String[]{"baseflex"});
        } else {
            // A record with no bizmodel reference still fills the grids but leaves the model
            // number and name blank.
            if (!HRObjectUtils.isEmpty(bizModelRecord.getDynamicObject("bizmodel"))) {
                // 设置业务模型的值 业务模型编号
                this.getModel().setValue("bizmodelnumber", bizModelRecord.getDynamicObject("bizmodel").get("number"));
                // 设置业务模型的值 业务模型名称
                this.getModel().setValue("bizmodelname", bizModelRecord.getDynamicObject("bizmodel").get("name"));
            }
        }

        // The cast gives access to entry deletion, batch row creation and the init bracket.
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // 清空再加载
        model.deleteEntryData("metaentity");
        model.deleteEntryData("dataentity");
        // beginInit is paired with the endInit after both batch inserts, so no return may be
        // placed between them.
        model.beginInit();
        // 创建表体值
        // 创建表体填充器
        TableValueSetter vs = new TableValueSetter();
        // 设置列的值
        vs.addField("metanumber");
        vs.addField("metaname");
        vs.addField("metabizappid");

        TableValueSetter dataVs = new TableValueSetter();
        // Rows added to dataVs must follow this column order: entity number, then the entity alias
        // into datatable, then the comma-joined ids into dataid.
        dataVs.addField("datanumber");
        dataVs.addField("datatable");
        dataVs.addField("dataid");

        // 解析json转Bo数据
        List<PresetDataResultBo> dataList = DataResultBo.analysisJsonToData(bizModelRecord.getString("result"));
        // The same result string is parsed again for metadata. The two lists are independent, so
        // either one can be empty and leave its grid empty.
        List<MetadataDataResultBo> metaList = DataResultBo.analysisJsonToMeta(bizModelRecord.getString("result"));

        // 表体加载元数据
        metaList.forEach(ele -> {
            FormMetadata formMetadata = this.getFormDataByNumber(ele.getNumber());
            // Numbers whose metadata lookup fails or returns null are dropped, so metaentity can
            // end up with fewer rows than metaList.
            if (formMetadata != null) {
                vs.addRow(new Object[]{
                        ele.getNumber(),
                        // 获取元数据名称
                        formMetadata.getName().getLocaleValue(),
                        // 获取元数据业务应用标识
                        formMetadata.getBizappNumber()
                });
            }
        });
        // 表体加载数据实体
        dataList.forEach(ele -> {
            MainEntityType entityType = MetadataServiceHelper.getDataEntityType(ele.getNumber());
            // Entities with an empty alias get no row, since the alias fills the datatable column.
            if (HRStringUtils.isNotEmpty(entityType.getAlias())) {
                String idList = "";
                // With no ids the dataid cell stays an empty string. For example, ids 101 and 102
                // become "101,102".
                if (CollectionUtils.isNotEmpty(ele.getIdList())) {
                    // dataList 处理
                    idList = StringUtils.join(ele.getIdList().toArray(), ",");
                }
                dataVs.addRow(new Object[]{ele.getNumber(), entityType.getAlias(), idList});
            }
        });
        // 批量插入数据
        model.batchCreateNewEntryRow("metaentity", vs);
        model.batchCreateNewEntryRow("dataentity", dataVs);
        // 结束初始化
        model.endInit();
    }

    /**
     * Checks the map first. On a miss it reads the form metadata by number, and any exception
     * becomes null so the caller skips that entry.
     */
    private FormMetadata getFormDataByNumber(String number) {
        FormMetadata formMetadata = this.formData.get(number);
        if (formMetadata == null) {
            try {
                formMetadata = MetadataUtils.getFormMetadataByNumber(number);
            } catch (Exception exception) {
                return null;
            }
        }
        return formMetadata;
    }
}
