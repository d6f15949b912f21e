/*
 * Handles what happens after the "saveandeffect" operation on a business model scene card form.
 * When the operation reports "fail" through its variables, it marks the result failed and, if the
 * linked extension case has a task, offers a confirm that opens that task record. On success it
 * finds the scene card config and stores a success message. For card type "1010" it also saves the
 * ids into the form show parameters and asks whether to open the recommend page. confirmCallBack
 * reads those saved custom params back, so afterDoOperation must run first, and it closes the view
 * except after the error-cause confirm.
 */
package kd.hdtc.hrbm.formplugin.web.extcase;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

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
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseManageDomainService;
import kd.hdtc.hrbm.business.domain.extcase.ISceneCardConfigDomainService;
import kd.hdtc.hrbm.business.domain.extcase.entity.ISceneCardConfigEntityService;
import kd.hdtc.hrbm.business.domain.task.ITaskRecordDomainService;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;
import kd.hdtc.hrbm.common.msgEnum.BizModelMsgEnum;
import kd.hdtc.hrbm.formplugin.web.handler.BizModelJumpPageHandler;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 业务对象场景卡片实体化公共插件
 */
public class BizModelSceneCardCommonPlugin extends AbstractFormPlugin {

    private final ISceneCardConfigEntityService sceneCardConfigEntityService = ServiceFactory.getService(ISceneCardConfigEntityService.class);

    private final ISceneCardConfigDomainService sceneCardConfigDomainService = ServiceFactory.getService(ISceneCardConfigDomainService.class);

    private final IExtCaseManageDomainService extCaseManageDomainService = ServiceFactory.getService(IExtCaseManageDomainService.class);

    /**
     * Task record service, used only to find the failed task detail whose operation name goes into
     * the error message.
     */
    private final ITaskRecordDomainService taskRecordDomainService = ServiceFactory.createInstance(ITaskRecordDomainService.class);

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String opKey = afterDoOperationEventArgs.getOperateKey();
        // Stored for every operation, before any checks, so the last operate key is recorded even
        // when the operation failed or is not "saveandeffect".
        getView().getFormShowParameter().setCustomParam("opCoin", opKey);

        if (StringUtils.equals("saveandeffect", opKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            String openType = getView().getFormShowParameter().getCustomParam("opentype");
            // Pages opened with type "bdmode" skip all post-save handling, the failure confirm
            // included.
            if ("bdmode".equals(openType)) {
                return;
            }

            // The source is cast to AbstractOperate to read the option variables the operation
            // filled in. A missing "operateResult" gives null and falls through to the success
            // path.
            Map<String, String> variablesMap = ((AbstractOperate) afterDoOperationEventArgs.getSource()).getOption().getVariables();
            String operateResult = variablesMap.get("operateResult");
            /*保存并生效失败时，将操作结果改为失败*/
            if (StringUtils.equals("saveandeffect", opKey) && "fail".equals(operateResult)) {
                afterDoOperationEventArgs.getOperationResult().setSuccess(false);
                afterDoOperationEventArgs.getOperationResult().setMessage(ResManager.loadKDString("保存并生效失败","BizModelSceneCardCommonPlugin_3","hdtc-hrbm-formplugin",new Object[0]));
                /*如果存在任务id，弹框显示报错原因*/
                if (0 != getTaskId()) {
                    failShowConfirm();
                }
                return;
            }
            // Null when neither the custom param nor a main card of the bizobj gives an id, so
            // nothing more is done.
            String sceneCardConfigId = getSceneCardConfigId();
            if (StringUtils.isEmpty(sceneCardConfigId)) {
                return;
            }
            // Long.parseLong throws NumberFormatException if the id is not numeric. Only
            // "cardtype" and "name" are loaded.
            DynamicObject sceneCardConfig = sceneCardConfigEntityService.queryOne(String.join(",", "cardtype", "name"), Long.parseLong(sceneCardConfigId));
            if (sceneCardConfig == null) {
                return;
            }
            String cardType = sceneCardConfig.getString("cardtype");
            String name = sceneCardConfig.getString("name");
            // For a card named "Demo" this stores "Demo已操作成功", which confirmCallBack later passes
            // to the recommend page.
            getView().getFormShowParameter().setCustomParam("op_result", String.format(ResManager.loadKDString("%1$s已操作成功", "BizModelSceneCardCommonPlugin_0", "hdtc-hrbm-formplugin", new Object[0]), name));
            // Only card type "1010" leads to the recommend prompt. Other types keep just the
            // op_result message.
            if (StringUtils.equals("1010", cardType)) {
                Object bizModelId = getView().getModel().getValue("id");
                if (bizModelId != null) {
                    getView().getFormShowParameter().setCustomParam("sceneCardconfigid", sceneCardConfigId);
                    getView().getFormShowParameter().setCustomParam("bizmodel", bizModelId.toString());
                    getView().getFormShowParameter().setCustomParam("bizmodeltype", String.valueOf(BizModelTypeEnum.LOGIC_ENTITY.getLevel()));
                    // Keeps the values set above on the show parameter, because confirmCallBack
                    // reads them back in a later request.
                    getView().cacheFormShowParameter();
                }
                // The confirm is shown even when the model has no id, in which case the ids above
                // were not stored for the callback.
                ConfirmCallBackListener recommendCallBackListener = new ConfirmCallBackListener("enter_recommend_page_confirm", this);
                String sceneCardConfigName = sceneCardConfig.getString("name");
                getView().showConfirm(String.format(Locale.ROOT, BizModelMsgEnum.RECOMMEND_CONFIRM_TIP.get(), sceneCardConfigName),
                        MessageBoxOptions.OKCancel, ConfirmTypes.Default, recommendCallBackListener);
            }
        }
    }

    /**
     * 报错提示框，存在报错时候弹出
     */
    private void failShowConfirm() {
        /*初始化弹窗所需要的参数*/
        String taskDetailName = getTaskDetailName();

        // Holds two buttons. Cancel is relabelled "back" and Yes is "view error cause", and only
        // Yes opens the task record in confirmCallBack.
        HashMap<Integer, String> btnNameMaps = new HashMap<>(2);
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回", "BizModelSceneCardCommonPlugin_4", "hdtc-hrbm-formplugin", new Object[0]));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("查看报错原因", "BizModelSceneCardCommonPlugin_1", "hdtc-hrbm-formplugin", new Object[0]));
        // taskDetailName is empty when no extension case or failed task detail is found, leaving a
        // blank in the message.
        String msg = String.format(ResManager.loadKDString("很抱歉！“%1$s功能”出错了，您可点击“查看报错原因”，前往任务记录查看具体报错原因，根据错误提示修改信息后，再重试。", "BizModelSceneCardCommonPlugin_2", "hdtc-hrbm-formplugin", new Object[0]), taskDetailName);
        this.getModel().getDataEntity().getDataEntityState().getBizChangedProperties();
        // The callback id "check_the_error_cause" is the branch in confirmCallBack that never
        // closes this view.
        getView().showConfirm(ResManager.loadKDString("保存并生效失败", "BizModelSceneCardCommonPlugin_3", "hdtc-hrbm-formplugin", new Object[0]), msg, MessageBoxOptions.OKCancel,
                ConfirmTypes.Save, new ConfirmCallBackListener("check_the_error_cause", this), btnNameMaps);
    }

    /**
     * 获取失败任务明细的操作名称，并缓存任务id
     */
    private String getTaskDetailName() {
        // Same lookup as getTaskId, but it also stores the task id as the "taskId" custom param as
        // a side effect.
        String extCaseId = getView().getFormShowParameter().getCustomParam("logicentity_extCaseKey");
        Long logicId = this.getView().getModel().getDataEntity().getLong("id");
        String taskDetailName = "";
        if (StringUtils.isEmpty(extCaseId)) {
            return taskDetailName;
        }
        DynamicObject extCaseManageDy = extCaseManageDomainService.queryExtCaseManage(Long.parseLong(extCaseId), "hrbm_logicentity", logicId);
        if (null != extCaseManageDy) {
            Long taskId = extCaseManageDy.getLong("task.id");
            this.getView().getFormShowParameter().setCustomParam("taskId", taskId);
            // Looks up the task's detail with status "2" and uses its operation name.
            DynamicObject taskDetail = taskRecordDomainService.getTaskDetailByTaskIdAndStatus(taskId, "2");
            if (null != taskDetail) {
                taskDetailName = taskDetail.getString("operate.name");
            }
        }
        return taskDetailName;
    }

    /**
     * 获取任务id，不存在时返回0
     */
    private Long getTaskId() {
        String extCaseId = getView().getFormShowParameter().getCustomParam("logicentity_extCaseKey");
        Long logicId = getView().getModel().getDataEntity().getLong("id");
        // 0 is the "no task" value that afterDoOperation compares against.
        Long taskId = 0L;
        if (StringUtils.isEmpty(extCaseId)) {
            return taskId;
        }
        DynamicObject extCaseManageDy = extCaseManageDomainService.queryExtCaseManage(Long.parseLong(extCaseId), "hrbm_logicentity", logicId);
        if (null != extCaseManageDy) {
            // Returns the extension case's task id directly, so the 0 default applies only when
            // there is no key or no record.
            return extCaseManageDy.getLong("task.id");
        }
        return taskId;
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Reads the ids and message that afterDoOperation saved on the show parameter before
        // showing the recommend confirm.
        if (HRStringUtils.equals(callBackId, "enter_recommend_page_confirm")
                && messageBoxClosedEvent.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
            FormShowParameter formShowParameter = getView().getFormShowParameter();
            String sceneCardConfigId = formShowParameter.getCustomParam("sceneCardconfigid");
            String bizModelType = formShowParameter.getCustomParam("bizmodeltype");
            String bizModelId = formShowParameter.getCustomParam("bizmodel");
            String opResult = formShowParameter.getCustomParam("op_result");

            // 进入推荐页
            FormShowParameter tabPageParam = BizModelJumpPageHandler.getHandler().getCardTabShowPagePram(sceneCardConfigId, bizModelType, bizModelId);
            /*存储进入成功的弹框消息*/
            if (StringUtils.isNotEmpty(opResult)) {
                tabPageParam.setCustomParam("op_result", opResult);
            }
            // The new page is attached to this view's parent, not to this view, so it still has a
            // parent after this view closes below.
            tabPageParam.setParentPageId(getView().getParentView().getPageId());

            // Both branches store the opened tab page id under the same page cache key, so the
            // last page opened wins.
            getView().getPageCache().put("sceneCardTabPageId", tabPageParam.getPageId());
            // 打开界面
            getView().showForm(tabPageParam);

        }
        if (HRStringUtils.equals(callBackId, "check_the_error_cause")) {
            /*点击查看报错原因之后进入任务记录查看详情*/
            if (messageBoxClosedEvent.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
                FormShowParameter tabPageParam = getTaskRecordShowPagePram();
                tabPageParam.setParentPageId(getView().getParentView().getPageId());
                getView().getPageCache().put("sceneCardTabPageId", tabPageParam.getPageId());
                // 打开界面
                getView().showForm(tabPageParam);
            }
            // Returning here keeps the view open after the error-cause confirm, whichever button
            // was pressed.
            return;
        }
        // Reached after the recommend confirm, whatever the answer, and for any other callback id,
        // so the view closes after the new tab is opened.
        getView().close();
    }

    /**
     * 获取任务记录详情页面的打开参数
     */
    public BillShowParameter getTaskRecordShowPagePram() {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("hrbm_taskrecord");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Queries the extension case again; if no task is found the page is opened with pk id 0.
        showParameter.setPkId(getTaskId());
        // Opens the task record bill in a new main tab in view status, with setHasRight(false).
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setHasRight(false);
        return showParameter;
    }

    /**
     * 获取场景卡片的id，优先从入参拿，入参没有则查库获得
     */
    private String getSceneCardConfigId() {
        String sceneCardConfigId = getView().getFormShowParameter().getCustomParam("sceneCardconfigid");
        // The custom param set in afterDoOperation or passed in by the opener takes priority over
        // the database lookup.
        if (HRStringUtils.isNotEmpty(sceneCardConfigId)) {
            return sceneCardConfigId;
        }
        DynamicObject dataEntity = getModel().getDataEntity();
        // Falls back to the main card of the data entity's "bizobj.id" through the domain service.
        DynamicObject mainCard = sceneCardConfigDomainService.getMainCardFromBizObj(dataEntity, dataEntity.getLong("bizobj.id"));
        if (!HRObjectUtils.isEmpty(mainCard)) {
            return mainCard.getString("id");
        }
        return null;
    }
}
