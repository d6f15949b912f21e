/*
 * Serves a list of extended-case management records (entity hrbm_extcasemanage) with two actions.
 * Clicking the number link loads the record and opens its case page. If a case rule record is
 * linked, the page opens on that record; if not, it opens as a new form built for the page's model
 * type. The effect operation is caught in beforeDoOperation, checked, and turned into a confirm
 * dialog. The effect call, notification, refresh and operation log run in confirmCallBack once the
 * user answers Yes, matched by the shared callback id "effect". Every record read goes through
 * getExtCaseManageDyById, so any field read elsewhere must be in its query list.
 */
package kd.hdtc.hrbm.formplugin.web.extcase;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseManageDomainService;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hr.hbp.business.log.ModifyDirtyManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 扩展场景管理表单插件
 */
public class ExtCaseManageListPlugin extends HRDataBaseList implements ClickListener {

    /**
     * Runs the effect for a record id and reports success as a boolean; confirmCallBack is its
     * only caller here.
     */
    private final IExtCaseManageDomainService extCaseManageDomainService = ServiceFactory.getService(IExtCaseManageDomainService.class);
    /**
     * 业务实体 业务对象表
     */
    private final IBaseEntityService bosFormMetaService = CommonEntityServiceFactory.getEntityService("bos_formmeta");

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getFieldName();
        // Only the number column is handled; clicks on other link columns keep the list's default
        // behaviour.
        if (HRStringUtils.equals("number", fieldName)) {
            BillList list = (BillList) args.getHyperLinkClickEvent().getSource();
            Object primaryKeyValue = list.getFocusRowPkId();
            // The row name is used only in the no-page message; passing false means pages opened
            // from a link are always in view mode.
            openExtCasePage((Long) primaryKeyValue, false,((BillListHyperLinkClickEvent) args.getHyperLinkClickEvent()).getCurrentRow().getName());
            // Cancelling stops the list's own link handling, so only the page opened by this
            // plugin appears.
            args.setCancel(true);
        }
    }

    private void openExtCasePage(Long extCaseManageId, boolean isEdit , String currentName){
        // Only the fields queried in getExtCaseManageDyById are available; casepage holds the
        // number of the form to open.
        DynamicObject extCaseManageDy = getExtCaseManageDyById(extCaseManageId);
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        String formId = extCaseManageDy.getString("extcase.casepage");
        // An empty page number means the case has no detail page, and the %s placeholder tells the
        // user which row it was.
        if (StringUtils.isEmpty(formId)) {
            String msg = ResManager.loadKDString("当前操作为“%s”，无详情页面。", "ExtCaseManageListPlugin_5", "hdtc-hrbm-formplugin", new Object[]{currentName});
            this.getView().showTipNotification(msg);
            return;
        }
        if(extCaseManageDy.getDynamicObject("extcase") == null) {
            return;
        }
        String caseRule = extCaseManageDy.getString("caserule");
        // caserule holds JSON text whose primaryKey points to the rule record. An empty caserule,
        // or a key of 0 as a number or as the string "0", counts the same as no key.
        Object caseRuleId = StringUtils.isEmpty(caseRule) ? null : JSONObject.parseObject(caseRule).get("primaryKey");
        if(caseRuleId == null || "0".equals(String.valueOf(caseRuleId))){
            // 未关联场景规则时打开新增页面
            showFormShowParameter(formId, extCaseManageDy);
            return;
        }
        // Example: caserule {"primaryKey":123} gives caseRuleId 123, so the case page opens on
        // record 123.
        baseShowParameter.setPkId(caseRuleId);
        baseShowParameter.setStatus(isEdit ? OperationStatus.EDIT : OperationStatus.VIEW);
        baseShowParameter.setFormId(formId);
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The opened page reads these custom params; opentype is sent only on this existing-record
        // path, not when a new form is opened.
        baseShowParameter.setCustomParam("opentype", "bizmode");
        // 如果为云能力需要传递专属云ID
        if(extCaseManageDy.getDynamicObject("extcase").getDynamicObject("cloud") != null){
            baseShowParameter.setCustomParam("curnodeid", extCaseManageDy.getDynamicObject("extcase").getDynamicObject("cloud").getLong("id"));
        }

        this.getView().showForm(baseShowParameter);
    }

    private void showFormShowParameter(String formId , DynamicObject extCaseManageDy){
        // Reads the form's modeltype from form metadata so the matching show-parameter class can
        // be chosen.
        DynamicObject bosDy = bosFormMetaService.queryOriginalOne("modeltype",
                new QFilter("number", "=", formId).toArray());
        String modelType = bosDy.getString("modeltype");

        FormShowParameter formShowParameter = new FormShowParameter();
        // Example: "BillFormModel" gives a BillShowParameter and "BaseFormModel" a
        // BaseShowParameter; any other model type keeps the plain FormShowParameter.
        if(StringUtils.equals("BillFormModel", modelType)){
            formShowParameter = new BillShowParameter();
        } else if(StringUtils.equals("BaseFormModel", modelType)){
            formShowParameter = new BaseShowParameter();
        }
        // Opens in add-new status because no case rule record is linked yet.
        formShowParameter.setStatus(OperationStatus.ADDNEW);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setFormId(formId);

        // 业务模型
        DynamicObject bizModelDy = extCaseManageDy.getDynamicObject("bizmodel");
        if(bizModelDy != null){
            // number and id carry the business model's number and id, and the same id is sent
            // again as bizmodel; HrbmPersonInfoEditPlugin reads the number and id params on bind.
            formShowParameter.setCustomParam("number", bizModelDy.getString("number"));
            formShowParameter.setCustomParam("id", bizModelDy.getLong("id"));
            formShowParameter.setCustomParam("bizmodel", bizModelDy.getLong("id"));
        }
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Only "effect" is intercepted; every other operation goes ahead after the base class
        // handling.
        switch (operateKey) {
            case "effect":
                effectExtCaseManage(args);
                break;
            default:
                break;
        }
    }

    /**
     * Effect runs only after the user answers Yes. The first selected row is used because
     * effectExtCaseManage already rejects more than one. If the record is not found, id 0 is
     * passed. The operation log is written whether the effect succeeds or fails, when the record exists.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        if (HRStringUtils.equals(callBackId, "effect") && event.getResult() == MessageBoxResult.Yes) {
            List<Long> idList = this.getSelectedRows().stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toList());
            DynamicObject extCaseManageDy = getExtCaseManageDyById(idList.get(0));
            Long id = Optional.ofNullable(extCaseManageDy).map(it->it.getLong("id")).orElse(0L);
            if(extCaseManageDomainService.effect(id)){
                String msg = ResManager.loadKDString("生效成功。", "ExtCaseManageListPlugin_4", "hdtc-hrbm-formplugin");
                getView().showSuccessNotification(msg);
                // The list refreshes only on success, so the new status shows.
                getView().invokeOperation("refresh");
            }else{
                String msg = ResManager.loadKDString("生效失败，" +
                        " 请到任务记录查看明细。", "ExtCaseManageListPlugin_3", "hdtc-hrbm-formplugin");
                getView().showErrorNotification(msg);
            }
            // 添加操作日志
            Optional.ofNullable(extCaseManageDy).ifPresent(dy -> addOperateLog("effect", dy));
        }
    }

    private void addOperateLog(String opKey, DynamicObject extCaseManageDy){
        // Builds the modification log for one record in a fixed order: init with its type, the
        // record and opKey, then collect modify info by the key as a string, then insert the log.
        ModifyDirtyManager modifyDirtyManager = new ModifyDirtyManager();
        DynamicObject[] dynamicObjects = new DynamicObject[]{extCaseManageDy};
        modifyDirtyManager.init(extCaseManageDy.getDynamicObjectType(), dynamicObjects, opKey);
        modifyDirtyManager.getEntityModifyInfo(String.valueOf(extCaseManageDy.getPkValue()));
        // 添加修改日志
        modifyDirtyManager.batchInsertLog(dynamicObjects);
    }

    private void effectExtCaseManage(BeforeDoOperationEventArgs args){
        // Stopping here when more than one row is selected is what lets confirmCallBack take the
        // first row.
        if (this.getSelectedRows().size() > 1) {
            String msg = ResManager.loadKDString("只能选择一条数据进行操作。", "ExtCaseManageListPlugin_0", "hdtc-hrbm-formplugin");
            this.getView().showTipNotification(msg);
            args.setCancel(true);
        } else {
            List<Long> idList = this.getSelectedRows().stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toList());
            DynamicObject extCaseManageDy = getExtCaseManageDyById(idList.get(0));
            // A cusstatus of "1" marks a record that is already in effect, so the operation is
            // cancelled with a tip.
            if(HRStringUtils.equals(extCaseManageDy.getString("cusstatus"),"1")){
                String msg = ResManager.loadKDString("该数据已生效。", "ExtCaseManageListPlugin_1", "hdtc-hrbm-formplugin");
                this.getView().showTipNotification(msg);
                args.setCancel(true);
            } else {
                // 生效提示框
                ConfirmCallBackListener effectEntryCallBackListener = new ConfirmCallBackListener("effect", this);
                this.getView().showConfirm(ResManager.loadKDString("扩展场景将生效，是否继续？", "ExtCaseManageListPlugin_2", "hdtc-hrbm-formplugin"), MessageBoxOptions.OKCancel, ConfirmTypes.Default, effectEntryCallBackListener);
                // The operation is cancelled here as well, so the platform does not carry it out
                // now; the effect runs from confirmCallBack after the user confirms.
                args.setCancel(true);
            }
        }
    }

    private DynamicObject getExtCaseManageDyById(Long extCaseManageId){
        HRBaseServiceHelper extCaseManageHelper = new HRBaseServiceHelper("hrbm_extcasemanage");
        // Fields read later (extcase.casepage, extcase.cloud, caserule, cusstatus, bizmodel) must
        // stay in this list.
        return extCaseManageHelper.queryOne("extcase.cloud,extcase.casepage,bizmodel,basedatatype,enable,caserule,cusstatus",extCaseManageId);
    }
}
