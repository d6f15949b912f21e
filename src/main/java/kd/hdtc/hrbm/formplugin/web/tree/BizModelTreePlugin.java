/*
 * Drives a business-model tree page: a left tree of cloud, app and business-object nodes, and a
 * tree grid of logic entities under the chosen business object. On binding it loads the root tree,
 * caches it in the page cache, and fills the grid for the deepest node on the first-child path.
 * Grid operations are checked in beforeDoOperation, which can cancel them. They are then carried
 * out in afterDoOperation, in confirmation callbacks, or when pages it opened close. Most actions
 * turn the selected grid rows into logic entity ids through getSelectTreeId, and the
 * CUR_MAIN_ENTITY page cache key carries a main entity id from opening the metadata picker to
 * handling what it returns.
 */
package kd.hdtc.hrbm.formplugin.web.tree;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.baseconfig.IBaseConfigDomainService;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseDomainService;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseManageDomainService;
import kd.hdtc.hrbm.business.domain.model.IAppDomainService;
import kd.hdtc.hrbm.business.domain.model.IBizModelManageDomainService;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.business.domain.model.IPropDomainService;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;
import kd.hdtc.hrbm.business.domain.model.entity.IBizObjEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityEntityService;
import kd.hdtc.hrbm.business.domain.task.bo.BizModelOperateResultBo;
import kd.hdtc.hrbm.common.constant.BizModelManagementConstants;
import kd.hdtc.hrbm.common.constant.ExtCaseConstants;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;
import kd.hdtc.hrbm.common.exception.HRBMBizException;
import kd.hdtc.hrbm.common.msgEnum.BizModelMsgEnum;
import kd.hdtc.hrbm.formplugin.web.common.util.CommonPageUtils;
import kd.hdtc.hrbm.formplugin.web.handler.BizModelJumpPageHandler;
import kd.hdtc.hrbm.formplugin.web.handler.BizModelValidatorHandler;
import kd.hdtc.hrbm.formplugin.web.tree.strategy.ButtonStrategyContext;
import kd.hdtc.hrbm.formplugin.web.tree.strategy.IButtonStrategy;
import kd.hdtc.hrdbs.business.domain.metadata.impl.util.MetadataUtils;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hdtc.hrdbs.common.util.IsvUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 业务模型 (tree view) 前端插件
 */
public class BizModelTreePlugin extends BizModeTreeCommonPlugin implements HyperLinkClickListener {

    /**
     * Used only to log the exception when adding entity metadata fails inside the transaction in
     * closedCallBack.
     */
    private static final Log LOG = LogFactory.getLog(BizModelTreePlugin.class);

    /** 可添加实体元数据的逻辑实体列表 */
    private static final List<String> ADD_ENTITY_METADATA_LOGIC_ENTITY_LIST =
            ImmutableList.of("hrpi_person", "hrpi_employee", "hrpi_depemp", "hcf_candidate");
    /**
     * Page cache key written in afterDoOperation for ADD_ENTITY_METADATA and read back in
     * closedCallBack for "addentitymetadata". It holds the selected logic entity's own id when
     * that entity is a main entity, otherwise its parent's id, as a string.
     */
    private static final String CUR_MAIN_ENTITY = "curMainEntity";
    /**
     * Each domain or entity service is fetched from ServiceFactory once, when the plugin instance
     * is created, and reused by every handler below.
     */
    private final IAppDomainService appDomainService = ServiceFactory.getService(IAppDomainService.class);

    private final ILogicEntityEntityService logicEntityEntityService = ServiceFactory.getService(ILogicEntityEntityService.class);
    private final IPropDomainService propDomainService = ServiceFactory.getService(IPropDomainService.class);
    private final IBizModelManageDomainService bizModelManageDomainService = ServiceFactory.getService(IBizModelManageDomainService.class);

    private final ILogicEntityDomainService logicEntityDomainService = ServiceFactory.getService(ILogicEntityDomainService.class);

    private final IBizObjEntityService bizObjEntityService = ServiceFactory.getService(IBizObjEntityService.class);

    private final IExtCaseDomainService extCaseDomainService = ServiceFactory.getService(IExtCaseDomainService.class);

    private final IBaseConfigDomainService baseConfigDomainService = ServiceFactory.getService(IBaseConfigDomainService.class);

    private final IExtCaseManageDomainService extCaseManageDomainService = ServiceFactory.getService(IExtCaseManageDomainService.class);

    @Override
    public void onGetControl(OnGetControlArgs e) {
        // Swaps in the grid built by newTreeEntryGrid and registers this plugin on it, so
        // hyperlink clicks in grid rows reach hyperLinkClick.
        if ("treeentryentity".equalsIgnoreCase(e.getKey())) {
            TreeEntryGrid treeEntryGrid = newTreeEntryGrid(null);
            treeEntryGrid.addHyperClickListener(this);
            e.setControl(treeEntryGrid);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Replaces the first item of the grid control's item list with a fresh grid from
        // newTreeEntryGrid before data is bound.
        getTreeEntryGrid().getItems().set(0, newTreeEntryGrid(null));
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 默认隐藏扩展操作按钮
        getView().setVisible(Boolean.FALSE,
                "addmgfileviews",
                "addpsfileviews",
                "addisbatchmenu",
                ADD_SON_LOGICENTITY,
                ADD_ENTITY_METADATA,
                ADD_PERSON_INFO,
                REVOKE_PERSON_INFO,
                "modifycadrereport",
                "addcadremgfileviews");
        TreeView treeView = getView().getControl("treeview");
        // The root node is added to the tree and serialized into the page cache under ROOT_NODE
        // before its children are inspected.
        TreeNode rootNode = bizObjDomainService.getLeftTreeNode(true);
        treeView.addNode(rootNode);
        // 缓存首次加载的树节点数据
        getView().getPageCache().put(ROOT_NODE, SerializationUtils.toJsonString(rootNode));

        // With no root or no children there is nothing to show in the grid, so no refresh is made.
        if (rootNode == null || CollectionUtils.isEmpty(rootNode.getChildren())) {
            return;
        }
        //云节点children
        List<TreeNode> cloudNodeList = rootNode.getChildren();
        if (CollectionUtils.isEmpty(cloudNodeList)) {
            return;
        }
        // Follows only the first child at each level: first cloud, then its first app, then that
        // app's first business object. refresh gets the deepest node reached; for example, a cloud
        // with no apps refreshes with the cloud's id, and an app with objects refreshes with its
        // first object's id.
        TreeNode cloudNode = cloudNodeList.get(0);
        //应用节点children
        List<TreeNode> appNodeList = cloudNode.getChildren();
        if (CollectionUtils.isEmpty(appNodeList)) {
            refresh(cloudNode.getId(), "-1");
            return;
        }
        TreeNode appNode = appNodeList.get(0);
        //业务对象children
        List<TreeNode> bizObjList = appNode.getChildren();
        if (CollectionUtils.isEmpty(bizObjList)) {
            refresh(appNode.getId(), "-1");
            return;
        }
        TreeNode treeNode = bizObjList.get(0);
        refresh(treeNode.getId(), "-1");
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        TreeEntryGrid treeEntryGrid = this.getView().getControl("treeentryentity");
        int[] selectRows = treeEntryGrid.getSelectRows();
        // The standard effect operation is always cancelled here; the real work runs in
        // confirmCallBack under callback id "effect" once the user confirms.
        if (HRStringUtils.equals(operateKey, "effect")) {
            // 取消原有处理
            args.setCancel(true);

            // With no selected row a tip is shown and no confirmation dialog opens.
            if (selectRows == null || selectRows.length == 0) {
                this.getView().showTipNotification(BizModelMsgEnum.DATA_EMPTY.get());
                return;
            }

            this.getView().showConfirm(ResManager.loadKDString("业务模型将生效，是否继续？", "BizModelTreePlugin_1", "hdtc-hrbm-formplugin", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("effect", this));
        } else if (HRStringUtils.equals(operateKey, ADD_SON_LOGICENTITY)) {
            TreeView treeView = getView().getControl("treeview");
            String nodeId = treeView.getTreeState().getFocusNodeId();
            // The focused node id is split on dots, and only a four-part id is accepted, which is
            // the depth treeNodeClick treats as a business-object node; for example an id of four
            // dot-separated parts passes and a three-part app id is rejected.
            List<String> nodeIdList = Splitter.on(".").splitToList(nodeId);
            if (nodeIdList.size() != 4) {
                getView().showTipNotification(BizModelMsgEnum.NEWE_SON_BASEDATA_NOT_SUPPORT_TIP.get());
                args.setCancel(true);
                return;
            }
            TreeEntryGrid grid = getView().getControl("treeentryentity");
            // More than one selected row is rejected, but zero rows is allowed; in that case
            // getMainEntityId later falls back to the business object's root logic entity.
            int[] selectedRows = grid.getEntryState().getSelectedRows();
            if (selectedRows.length > 1) {
                args.setCancel(true);
                getView().showTipNotification(BizModelMsgEnum.NEWE_SON_BASEDATA_MUL_SELECT_TIP.get());
                return;
            }
            // An empty grid means there is no logic entity to attach a child to, so the operation
            // is cancelled.
            if (CollectionUtils.isEmpty(getModel().getDataEntity(true).getDynamicObjectCollection("treeentryentity"))) {
                getView().showTipNotification(BizModelMsgEnum.NEWE_SON_BASEDATA_EMPTY_NOT_SUPPORT_TIP.get());
                args.setCancel(true);
                return;
            }
        } else if (HRStringUtils.equals(operateKey, ADD_ENTITY_METADATA)) {
            // Exactly one row must be selected: zero is rejected here, and more than one is
            // rejected by the size check that follows, since getSelectTreeId yields one id per
            // row.
            if (selectRows == null || selectRows.length == 0) {
                this.getView().showTipNotification(BizModelMsgEnum.ADD_ENTITY_METADATA_TIP.get());
                args.setCancel(true);
                return;
            }

            if (getSelectTreeId(selectRows).size() > 1) {
                this.getView().showTipNotification(BizModelMsgEnum.ADD_ENTITY_METADATA_SELECT_TIP.get());
                args.setCancel(true);
                return;
            }

            List<Long> selectLogicEntityIds = getSelectTreeId(selectRows);
            DynamicObject logicEntityInfo = logicEntityDomainService.getLogicEntityInfoById(selectLogicEntityIds.get(0));
            // The number checked is the entity's own number when it is a main entity, otherwise
            // its parent's "pid.number". A missing entity yields "", which is not in the list and
            // so cancels; a child whose parent number is "hrpi_person" passes.
            String logicNumber = logicEntityInfo == null ? "" : (logicEntityInfo.getBoolean("mainentity") ? logicEntityInfo.getString("number") : logicEntityInfo.getString("pid.number"));
            if (!ADD_ENTITY_METADATA_LOGIC_ENTITY_LIST.contains(logicNumber)) {
                this.getView().showTipNotification(BizModelMsgEnum.ADD_ENTITY_METADATA_VALIDATE_TIP.get());
                args.setCancel(true);
                return;
            }
        } else if (HRStringUtils.equals(operateKey, ADD_PERSON_INFO)) {
            // The check methods show their own tip before returning false.
            if (!checkAddPersonInfo()){
                args.setCancel(true);
            }
        }else if (HRStringUtils.equals(operateKey, REVOKE_PERSON_INFO)) {
            if (!checkRevokePersonInfo()){
                args.setCancel(true);
            }
        }
        // Reached only when no branch above returned early; any strategy registered for the
        // operation key runs its own check as well and can also cancel.
        IButtonStrategy buttonStrategy = ButtonStrategyContext.getButtonStrategy(operateKey);
        if (buttonStrategy != null && !buttonStrategy.check(getView())) {
            args.setCancel(true);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if ("effect".equals(callBackId)) {
            // Only a Yes result proceeds; the selection is read again from the grid at
            // confirmation time.
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                TreeEntryGrid treeEntryGrid = this.getView().getControl("treeentryentity");
                int[] selectRows = treeEntryGrid.getSelectRows();

                // getSelectTreeId always returns a list, so effect runs with whatever ids the
                // current selection gives.
                List<Long> idList = getSelectTreeId(selectRows);
                if (idList != null) {
                    logicEntityEffect(idList);
                }
            }
        } else if ("revokepersoninfo".equals(callBackId)){
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes){
                // The revoke validation runs again after confirmation; when it fails this handler
                // stops without a message of its own.
                if (!isExistsPersonInfo(this.getControl("treeentryentity"))){
                    return;
                }
                // The permission check is made only after confirmation, for the current user
                // against the hrbm app, the hrbm_bmmanagement form and the given permission item.
                if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "hrbm", "hrbm_bmmanagement", "41QGLJ/YI27I")) {
                    this.getView().showErrorNotification(ResManager.loadKDString("无“撤销入职人员信息”权限，请联系管理员。", "BizModelTreePlugin_15", "hdtc-hrbm-formplugin", new Object[0]));
                    return;
                }
                // The success message is shown only after cancelPersonInfo returns; an exception
                // from the services skips it.
                cancelPersonInfo();
                this.getView().showSuccessNotification(ResManager.loadKDString("撤销成功", "BizModelTreePlugin_16", "hdtc-hrbm-formplugin", new Object[0]));
            }
        }
    }

    /**
     * Reverts the person info for the first selected logic entity. It saves an extension-case
     * record of the preset revoke-person-info case and then makes it effective straight away.
     */
    private void cancelPersonInfo() {
        // Only the first selected row is used, matching checkRevokePersonInfo, which allows
        // exactly one row.
        TreeEntryGrid treeEntryGrid = this.getView().getControl("treeentryentity");
        int[] selectRows = treeEntryGrid.getSelectRows();
        List<Long> selectTreeIdList = getSelectTreeId(selectRows);
        DynamicObject curLogicEntity = logicEntityDomainService.getLogicEntityInfoById(selectTreeIdList.get(0));
        // The id returned by saveExtCaseManage is what effect works on, so the two calls must run
        // in this order.
        Long extCaseManageId = extCaseManageDomainService.saveExtCaseManage(curLogicEntity, ExtCaseConstants.ExtCasePreData.REVOKE_PERSON_INFO,0L,null);
        extCaseManageDomainService.effect(extCaseManageId);
    }

    private List<Long> getSelectTreeId(int[] selectRows) {
        // Builds one id per selected row, in row order; an empty row array yields an empty list.
        List<Long> idList = Lists.newArrayListWithExpectedSize(selectRows.length);
        for (int selectRow : selectRows) {
            // The grid row's "id" field is the logic entity id used by every caller.
            DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("treeentryentity", selectRow);
            idList.add(entryRowEntity.getLong("id"));
        }
        return idList;
    }

    private void logicEntityEffect(List<Long> idList) {
        // Before anything is made effective, any entity whose cusstatus is "1" stops the whole
        // batch. For example, with three rows selected and one already at "1", none are effected
        // and no refresh runs.
        DynamicObject[] logicEntities = logicEntityEntityService.query("cusstatus,isv,bizobj,number", idList.toArray(new Long[0]));
        for (DynamicObject logicEntity : logicEntities) {
            if (HRStringUtils.equals(logicEntity.getString("cusstatus"), "1")) {
                this.getView().showTipNotification(BizModelMsgEnum.HAS_EFFECT.get());
                return;
            }
        }
        BizModelOperateResultBo bizModelOperateResultBo = bizModelManageDomainService.batchEffect(logicEntities);
        if (bizModelOperateResultBo.isSuccess()) {
            this.getView().showSuccessNotification(BizModelMsgEnum.EFFECT_SUCCESS_TIP.get());
        } else {
            List<Long> errorIdList = bizModelOperateResultBo.getErrorIdList();
            // When all fail, a plain error is shown. Otherwise the message gets total, succeeded,
            // failed and the failed numbers; for example five selected with two failing gives 5,
            // 3, 2 and "A、B".
            int sumSize = logicEntities.length;
            int errorSize = errorIdList.size();
            if (sumSize == errorSize) {
                this.getView().showErrorNotification(BizModelMsgEnum.EFFECT_ERROR.get());
            } else {
                String errorMessage = getErrorMessage(logicEntities, errorIdList);
                String message = String.format(Locale.ROOT, BizModelMsgEnum.ERROR_DEP_ERROR.get(), sumSize, sumSize - errorSize, errorSize, errorMessage);
                this.getView().showTipNotification(message);
            }
        }
        // The list is refreshed after both the success and the failure messages.
        getView().invokeOperation("refresh");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        TreeEntryGrid treeEntryGrid = this.getView().getControl("treeentryentity");
        int[] selectRows = treeEntryGrid.getSelectRows();
        // afterDoOperation runs only for operations that beforeDoOperation did not cancel.
        if (HRStringUtils.equals(operateKey, ADD_SON_LOGICENTITY)) {
            Map<String, String> params = new HashMap<String, String>();
            String curNodeId = getCurNodeId();
            // May be null when no row is selected and the business object has no root logic
            // entity; the value is passed on as it is.
            String mainEntityId = getMainEntityId(curNodeId);
            params.put("opentype", "bizmode");
            params.put("curnodeid", curNodeId);
            params.put("mainentity", mainEntityId);
            // The "addsonlogicentity" callback id is handled in closedCallBack when the opened
            // page closes.
            openQuestPage(getView(), params, new CloseCallBack(this, "addsonlogicentity"), null);
        } else if (HRStringUtils.equals(operateKey, ADD_ENTITY_METADATA)) {
            List<Long> selectTreeIdList = getSelectTreeId(selectRows);
            DynamicObject curLogicEntity = logicEntityDomainService.getLogicEntityInfoById(selectTreeIdList.get(0));
            if (curLogicEntity == null) {
                return;
            }
            long id = curLogicEntity.getLong("id");
            boolean isMainEntity = curLogicEntity.getBoolean("mainentity");
            // The main entity id is cached here because closedCallBack runs in a later request and
            // needs it to build the new logic entity.
            getView().getPageCache().put(CUR_MAIN_ENTITY, isMainEntity ? ConvertUtils.toString(id) : ConvertUtils.toString(curLogicEntity.getDynamicObject("pid").getLong("id")));
            // The picker's selection comes back to closedCallBack under action id
            // "addentitymetadata".
            BizModelJumpPageHandler.getHandler().showAddEntityMetadataF7(getView(), selectTreeIdList.get(0), new CloseCallBack(this, "addentitymetadata"));
        } else if (HRStringUtils.equals(operateKey, EXPORT_CODE_TABLE)) {
            // Both export keys make the same call; only the boolean argument differs, false here
            // and true for EXPORT_ALL_CODE_TABLE.
            getLogicEntityView(getSelectTreeId(selectRows), "hrbm_logicentity", false, BizModelManagementConstants.BIZ_MODEL_BIZ_OBJ_TYPE_SET);
        } else if (HRStringUtils.equals(operateKey, EXPORT_ALL_CODE_TABLE)) {
            getLogicEntityView(getSelectTreeId(selectRows), "hrbm_logicentity", true, BizModelManagementConstants.BIZ_MODEL_BIZ_OBJ_TYPE_SET);
        } else if (HRStringUtils.equals(operateKey, ADD_PERSON_INFO)) {
            List<Long> selectTreeIdList = getSelectTreeId(selectRows);
            DynamicObject curLogicEntity = logicEntityDomainService.getLogicEntityInfoById(selectTreeIdList.get(0));
            // Opens the add-person-info page for the single logic entity allowed by
            // checkAddPersonInfo.
            getView().showForm(BizModelJumpPageHandler.getHandler().getAddPersonInfoPageParam(curLogicEntity));
        } else if (HRStringUtils.equals(operateKey, REVOKE_PERSON_INFO)) {
            ConfirmCallBackListener confirm = new ConfirmCallBackListener("revokepersoninfo", this);
            // The revoke itself happens in confirmCallBack under callback id "revokepersoninfo".
            getView().showConfirm(
                    ResManager.loadKDString("入职人员信息将被撤销，是否继续执行？", "BizModelTreePlugin_7",
                            "hdtc-hrbm-formplugin", new Object[0]), MessageBoxOptions.OKCancel, confirm);
        }
        // After the built-in handling, any strategy registered for the key opens the form it
        // builds.
        IButtonStrategy buttonStrategy = ButtonStrategyContext.getButtonStrategy(operateKey);
        if (buttonStrategy != null) {
            getView().showForm(buttonStrategy.getFormShowParameter(getView()));
        }
    }

    /**
     * Appends the number of each failed entity followed by "、", then cuts the one-character
     * trailing separator; for example failed numbers A and B give "A、B、", returned as "A、B".
     */
    private String getErrorMessage(DynamicObject[] logicEntities, List<Long> errorIdList) {
        StringBuilder builder = new StringBuilder();
        for (DynamicObject logicEntity : logicEntities) {
            if (errorIdList.contains(logicEntity.getLong("id"))) {
                builder.append(logicEntity.getString("number")).append("、");

            }
        }
        return builder.substring(0, builder.length() - 1);
    }

    /**
     * With no selected row, curNodeId is parsed as a business-object id and the first root logic
     * entity's id is returned, or null when there is none. Otherwise it reads the model's current
     * grid row and returns that entity's id if it is a main entity, else its parent's id.
     */
    protected String getMainEntityId(String curNodeId) {
        TreeEntryGrid treeEntryGrid = this.getView().getControl("treeentryentity");
        int[] selectRows = treeEntryGrid.getSelectRows();
        if (selectRows == null || selectRows.length == 0) {
            DynamicObject[] rootLogicEntity = logicEntityDomainService.getRootLogicEntityByBizObjId(Long.parseLong(curNodeId));
            if (Boolean.FALSE.equals(HRArrayUtils.isEmpty(rootLogicEntity))) {
                return rootLogicEntity[0].getString("id");
            }
            return null;
        } else {
            int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("treeentryentity");
            DynamicObject logicEntity = this.getModel().getEntryEntity("treeentryentity").get(entryCurrentRowIndex);
            DynamicObject logicEntityInfo = logicEntityEntityService.query("fid,pid,mainentity", logicEntity.getLong("id"));
            if (logicEntityInfo.getBoolean("mainentity")) {
                return logicEntityInfo.getString("id");
            } else {
                return logicEntityInfo.getDynamicObject("pid").getString("id");
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        // Dispatches on the action id given when each page was opened.
        if (HRStringUtils.equals(evt.getActionId(), "addentitymetadata")) {
            ListSelectedRowCollection selectRowColl = (ListSelectedRowCollection) evt.getReturnData();
            // An empty return, such as closing the picker without choosing, leaves everything
            // unchanged.
            if (CollectionUtils.isEmpty(selectRowColl)) {
                return;
            }
            // Only the first chosen row's primary key is used, as the metadata id for both the
            // entity type lookup and the new logic entity.
            String id = selectRowColl.get(0).getPrimaryKeyValue().toString();
            String curMainEntity = getView().getPageCache().get(CUR_MAIN_ENTITY);
            MainEntityType mainEntityType = MetadataUtils.getMainEntityType(id);
            // 开启事务
            TXHandle txHandle = TX.requiresNew();
            try {
                DynamicObject logicEntity = logicEntityDomainService.structLogicEntityAndRel(id, curMainEntity, mainEntityType, getCurNodeId());
                propDomainService.structPropAndRel(mainEntityType, logicEntity);
                getView().invokeOperation("refresh");
                getView().showSuccessNotification(BizModelMsgEnum.ADD_ENTITY_METADATA_SUCCESS_TIP.get());
            } catch (Exception ex) {
                txHandle.markRollback();
                LOG.error("Add entity metadata error：", ex);
                throw new HRBMBizException("Add entity metadata error");
            } finally {
                txHandle.close();
            }
        } else if (HRStringUtils.equals(evt.getActionId(), "addsonlogicentity")) {
            // The map returned by the closed page names the business object in "curnodeid", and
            // all its entries are copied into the new form's custom params.
            Map<String, String> returnData = (Map<String, String>) evt.getReturnData();
            if (returnData != null) {
                String bizObjId = returnData.get("curnodeid");
                FormShowParameter billShowParameter = BizModelJumpPageHandler.getHandler().getMatchPageParamByType(Long.parseLong(bizObjId), BizModelTypeEnum.BIZ_OBJ, parameter -> {
                    parameter.getCustomParams().putAll(returnData);
                    return parameter;
                });
                billShowParameter.setCustomParam("fomtype", "bizList");
                // The opened page's id is kept in the page cache under "logicentitypageid".
                getView().getPageCache().put("logicentitypageid", billShowParameter.getPageId());
                getView().showForm(billShowParameter);
            }
        }

    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        // The node depth is the number of dot-separated parts, and the last part is parsed as the
        // node's numeric id. Two parts is a cloud, three an app (both clear the grid), four a
        // business object, whose grid is rebound.
        String nodeId = (String) evt.getNodeId();
        List<String> nodeIdList = Splitter.on(".").splitToList(nodeId);
        int size = nodeIdList.size();
        Long curNodeId = Long.parseLong(nodeIdList.get(size - 1));
        if (size == 2) {
            handleDescription(cloudDomainService.getCloudInfoById(curNodeId));
            getModel().getDataEntity(true).getDynamicObjectCollection("treeentryentity").clear();
            getView().updateView("treeentryentity");
        } else if (size == 3) {
            handleDescription(appDomainService.getAppInfoById(curNodeId));
            getModel().getDataEntity(true).getDynamicObjectCollection("treeentryentity").clear();
            getView().updateView("treeentryentity");
        } else if (size == 4) {
            handleDescription(bizObjDomainService.getBizObjInfoById(curNodeId));
            // The cast needs newTreeEntryGrid(false) to return a CustomTreeEntryGrid.
            CustomTreeEntryGrid treeEntryGrid = (CustomTreeEntryGrid) newTreeEntryGrid(false);
            treeEntryGrid.treeEntryGridBindPageData();
        }
        // Button visibility is recomputed after every node click, whatever its depth.
        showBizModelOperateBtn();
    }

    private void showBizModelOperateBtn() {
        // Every model button is hidden first; only a business-object node then shows the buttons
        // configured for its number, and a missing object looks up with "".
        getView().setVisible(Boolean.FALSE, ALL_BIZ_MODEL_BTN_SET.toArray(new String[0]));
        BizModelTypeEnum curNodeType = getCurNodeType();
        if (curNodeType == BizModelTypeEnum.BIZ_OBJ) {
            DynamicObject bizObj = bizObjEntityService.queryOne("number", Long.parseLong(getCurNodeId()));
            Set<String> bizModelManageShowBtnList = baseConfigDomainService.getBizModelManageShowBtnList(bizObj != null ? bizObj.getString("number") : "");
            getView().setVisible(Boolean.TRUE, bizModelManageShowBtnList.toArray(new String[0]));
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        // Any missing step (no model, no collection, no row) leaves the Optional empty and the
        // click is ignored.
        Optional<Long> pkId = Optional.ofNullable(getModel())
                .map(it -> it.getDataEntity(true))
                .map(it -> it.getDynamicObjectCollection("treeentryentity"))
                .map(it -> it.get(evt.getRowIndex()))
                .map(it -> it.getLong("id"));
        if (!pkId.isPresent()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("opentype", "bizmode");
        params.put("fomtype", "bizList");
        params.put("curnodeid", getCurNodeId());
        params.put("mainentity", getMainEntityId(getCurNodeId()));
        // The matched extension case's id is passed as "logicentity_extCaseKey" to the display
        // form, which opens in view status in a new main tab.
        DynamicObject extCaseDy = getExtCaseDy(pkId.get());
        params.put("logicentity_extCaseKey", extCaseDy.getString("id"));
        CommonPageUtils.showBillForm(getView(), "hrbm_logicentity_display", pkId.get(), params, OperationStatus.VIEW, ShowType.MainNewTabPage);
    }

    private DynamicObject getExtCaseDy(Long id) {
        DynamicObject logicEntityDy = logicEntityDomainService.getLogicEntityInfoById(id);
        BizModelDataBean bizModelDataBean = new BizModelDataBean(BizModelTypeEnum.LOGIC_ENTITY, logicEntityDy);
        // A null isv is treated as "", and whether it is the current isv decides which extension
        // case is matched.
        String isv = Optional.ofNullable(logicEntityDy.getString("isv")).orElse("");
        return extCaseDomainService.getMatchedExtCase(bizModelDataBean, IsvUtils.isCurrentIsv(isv));
    }

    /**
     * 校验是否允许新增入职人员信息
     *
     * @return true 允许 false 不允许
     */
    private boolean checkAddPersonInfo() {
        EntryGrid entryGrid = this.getView().getControl("treeentryentity");
        int length = entryGrid.getSelectRows().length;
        // Exactly one row must be selected; zero and several each get their own tip.
        if (length == 0) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择需要添加至入职人员信息的子逻辑实体。", "BizModelTreePlugin_8",
                            "hdtc-hrbm-formplugin", new Object[0]));
            return false;
        }
        if (length > 1) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("暂不支持批量新增入职人员信息，请重新选择。", "BizModelTreePlugin_9",
                            "hdtc-hrbm-formplugin", new Object[0]));
            return false;
        }
        DynamicObject curLogicEntity = getCurLogicEntity(entryGrid);
        // Once the row count is valid, the final decision and any message come from the validator
        // handler.
        return BizModelValidatorHandler.getHandler().validateAddPersonInfo(this.getView(), curLogicEntity);
    }

    /**
     * 校验是否允许撤销入职人员信息
     *
     * @return true 允许 false 不允许
     */
    private boolean checkRevokePersonInfo() {
        EntryGrid entryGrid = this.getView().getControl("treeentryentity");
        int length = entryGrid.getSelectRows().length;
        // Same one-row rule as checkAddPersonInfo, with revoke-specific tips.
        if (length == 0) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择需要从“入职人员信息”中撤销的子逻辑实体。", "BizModelTreePlugin_10",
                            "hdtc-hrbm-formplugin", new Object[0]));
            return false;
        }
        if (length > 1) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("暂不支持批量撤销入职人员信息，请重新选择。", "BizModelTreePlugin_11",
                            "hdtc-hrbm-formplugin", new Object[0]));
            return false;
        }
        DynamicObject curLogicEntity = getCurLogicEntity(entryGrid);
        return BizModelValidatorHandler.getHandler().validateRevokePersonInfo(this.getView(), curLogicEntity);
    }

    /**
     * 获取当前选择的子逻辑实体
     *
     * @param entryGrid 分录表格
     * @return 当前选择的子逻辑实体
     */
    private DynamicObject getCurLogicEntity(EntryGrid entryGrid) {
        // Uses only the first selected row; callers have ensured one is selected.
        List<Long> selectTreeIdList = getSelectTreeId(entryGrid.getSelectRows());
        return logicEntityDomainService.getLogicEntityInfoById(selectTreeIdList.get(0));
    }

    /**
     * 判断是否存在入职人员信息
     *
     * @param entryGrid 分录表格
     * @return true 存在 false 不存在
     */
    private boolean isExistsPersonInfo(EntryGrid entryGrid) {
        DynamicObject curLogicEntity = getCurLogicEntity(entryGrid);
        // Uses the same revoke validation as checkRevokePersonInfo, so the confirmation step
        // checks the same rule again.
        return BizModelValidatorHandler.getHandler().validateRevokePersonInfo(this.getView(), curLogicEntity);
    }


    /**
     * Opens the page for adding a child logic entity. A business object with classify "10" and a
     * template mapping gets its business-object page with "template" added to params. Otherwise a
     * non-empty questionnaire opens the questionnaire page, and anything else shows a tip. For
     * example, classify "10" without a mapping but with a questionnaire takes the questionnaire
     * route.
     */
    protected void openQuestPage(IFormView view, Map<String, String> params, CloseCallBack callBack, Function<? super FormShowParameter, ? super FormShowParameter> func) {
        String bizObjId = params.get("curnodeid");
        if (HRStringUtils.isEmpty(bizObjId)) {
            view.showTipNotification(ResManager.loadKDString("未识别到所选的业务对象，请检查左树是否选中了业务对象。", "BizModelTreePlugin_0", "hdtc-hrbm-formplugin", new Object[0]));
            return;
        }
        DynamicObject bizObjDy = bizObjEntityService.query("classify,tempmapple,questionnaire,type", Long.parseLong(bizObjId));
        String classify = bizObjDy.getString("classify");
        String questionnaire = bizObjDy.getString("questionnaire");
        DynamicObject tempMapping = bizObjDy.getDynamicObject("tempmapple");
        if ("10".equals(classify) && !HRObjectUtils.isEmpty(tempMapping)) {
            // Puts the template id into the caller's own params map before the map is copied into
            // the page's custom params.
            params.put("template", tempMapping.getString("id"));
            FormShowParameter billShowParameter = BizModelJumpPageHandler.getHandler().getMatchPageParamByType(bizObjDy.getLong("id"), BizModelTypeEnum.BIZ_OBJ, parameter -> {
                parameter.getCustomParams().putAll(params);
                return parameter;
            });
            billShowParameter.setCloseCallBack(callBack);
            if (func != null) {
                // The function's return value is ignored, so only changes it makes to the passed
                // parameter take effect.
                func.apply(billShowParameter);
            }
            // Set after func runs, so "fomtype" is always "bizList" on this path even if func set
            // another value.
            billShowParameter.setCustomParam("fomtype", "bizList");
            getView().showForm(billShowParameter);
        } else if (HRStringUtils.isNotEmpty(questionnaire)) {
            FormShowParameter formShowParameter = BizModelJumpPageHandler.getHandler().getQuestPageParam(questionnaire, params, callBack);
            if (func != null) {
                func.apply(formShowParameter);
            }
            view.showForm(formShowParameter);
        } else {
            view.showTipNotification(BizModelMsgEnum.NEW_SON_NOT_SUPPORT_TIP.get());
        }
    }

}
