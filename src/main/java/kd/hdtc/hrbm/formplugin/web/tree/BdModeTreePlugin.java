/*
 * Runs the base-data page of the business-model tree: after binding it loads a root node into the
 * tree, caches it as JSON and refreshes on the first cloud node, and a tree click binds the grid
 * again for the clicked node. The grid rows are logic entities, and the grid is swapped for one
 * that reports hyperlink clicks. The "effect" operation is always cancelled at the
 * before-operation step and only runs after the user confirms the dialog. Add, copy and hyperlink
 * clicks each open the logic entity display form with a parameter map built here.
 */
package kd.hdtc.hrbm.formplugin.web.tree;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IBizModelManageDomainService;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityEntityService;
import kd.hdtc.hrbm.business.domain.task.bo.BizModelOperateResultBo;
import kd.hdtc.hrbm.common.constant.BizModelManagementConstants;
import kd.hdtc.hrbm.common.constant.TempMappingConstants;
import kd.hdtc.hrbm.common.enums.ExtCaseEnum;
import kd.hdtc.hrbm.common.msgEnum.BizModelMsgEnum;
import kd.hdtc.hrbm.formplugin.web.common.util.CommonPageUtils;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hdtc.hrdbs.common.util.IsvUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 基础数据逻辑实体树形控件插件
 */
public class BdModeTreePlugin extends BizModeTreeCommonPlugin implements HyperLinkClickListener {
    /**
     * Service instances are fetched from ServiceFactory once per plugin instance and reused by
     * every handler below.
     */
    private final ILogicEntityEntityService logicEntityEntityService = ServiceFactory.getService(ILogicEntityEntityService.class);
    private final IBizModelManageDomainService bizModelManageDomainService = ServiceFactory.getService(IBizModelManageDomainService.class);
    private final ILogicEntityDomainService logicEntityDomainService = ServiceFactory.getService(ILogicEntityDomainService.class);

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        TreeView treeView = this.getView().getControl("treeview");
        // The root is cached under ROOT_NODE even when it is null or has no children, so later
        // readers of the page cache see whatever the service returned.
        TreeNode rootNode = this.bizObjDomainService.getLeftTreeNode(false);
        treeView.addNode(rootNode);
        this.getView().getPageCache().put(ROOT_NODE, SerializationUtils.toJsonString(rootNode));
        if (rootNode == null || CollectionUtils.isEmpty(rootNode.getChildren())) {
            return;
        }
        //初始化完成后选中第一个云节点
        TreeNode cloudNode = rootNode.getChildren().get(0);
        // Only the first child is refreshed; the "-1" second argument is passed unchanged to the
        // inherited refresh.
        this.refresh(cloudNode.getId(), "-1");
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        if ("treeentryentity".equalsIgnoreCase(e.getKey())) {
            //可编辑表格
            TreeEntryGrid treeEntryGrid = newTreeEntryGrid(null);
            treeEntryGrid.addHyperClickListener(this);
            e.setControl(treeEntryGrid);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Replaces the first item of the container with a fresh grid before data is bound, so the
        // grid built by this class is the one that gets bound.
        getTreeEntryGrid().getItems().set(0, newTreeEntryGrid(null));
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        String nodeId = (String)evt.getNodeId();
        // Node ids are dot-joined paths, and only the last segment is used, e.g. "10.20.30" gives
        // 30 as the cloud id lookup key.
        List<String> nodeIdList = Splitter.on(".").splitToList(nodeId);
        String curNodeId = nodeIdList.get(nodeIdList.size() - 1);
        handleDescription(cloudDomainService.getCloudInfoById(ConvertUtils.toLong(curNodeId)));
        //基础数据逻辑实体的联动查询
        CustomTreeEntryGrid treeEntryGrid = (CustomTreeEntryGrid)newTreeEntryGrid(false);
        treeEntryGrid.treeEntryGridBindPageData();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        TreeEntryGrid treeEntryGrid = this.getView().getControl("treeentryentity");
        int[] selectRows = treeEntryGrid.getSelectRows();
        // 生效
        if (HRStringUtils.equals(operateKey, "effect")) {
            // Cancelled in every case: the real work happens in confirmCallBack once the user
            // confirms.
            args.setCancel(true);
            if (selectRows == null || selectRows.length == 0) {
                this.getView().showTipNotification(BizModelMsgEnum.DATA_EMPTY.get());
                return;
            }
            this.getView().showConfirm(ResManager.loadKDString("业务模型将生效，是否继续？", "BizModelTreePlugin_1", "hdtc-hrbm-formplugin", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("effect", this));
        } else if (HRStringUtils.equals(operateKey, EXPORT_CODE_TABLE)) {
            if (ArrayUtils.isEmpty(selectRows)) {
                args.setCancel(true);
                this.getView().showTipNotification(BizModelMsgEnum.SELECT_ROW_IS_EMPTY_TIP.get());
            }
        } else if (HRStringUtils.equals(operateKey, "copy")) {
            // Copy needs exactly one selected row, which afterDoOperation relies on when it reads
            // idList.get(0).
            if (ArrayUtils.isEmpty(selectRows)) {
                this.getView().showTipNotification(BizModelMsgEnum.DATA_EMPTY.get());
                args.setCancel(true);
            } else if (selectRows.length > 1) {
                this.getView().showTipNotification(BizModelMsgEnum.BD_MODEL_COPY.get());
                args.setCancel(true);
            }
        }

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if ("effect".equals(callBackId)) {
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes){
                TreeEntryGrid treeEntryGrid = this.getView().getControl("treeentryentity");
                // Selection is read again when the dialog closes, not taken from the moment the
                // operation was started.
                int[] selectRows = treeEntryGrid.getSelectRows();
                List<Long> idList = this.getSelectTreeId(selectRows);
                if (idList != null) {
                    this.baseDataEffect(idList);
                }
            }
        }

    }

    private void baseDataEffect(List<Long> idList) {
        // Loads only the fields used below: cusstatus for the pre-check and number for the error
        // text, plus the isv and bizobj fields for the batch call.
        DynamicObject[] logicEntities = this.logicEntityEntityService.query("cusstatus,isv,bizobj,number", idList.toArray(new Long[0]));
        // The whole batch is rejected if any entity already has cusstatus "1"; in that case
        // nothing is sent and no refresh happens.
        for (DynamicObject logicEntity : logicEntities) {
            if (HRStringUtils.equals(logicEntity.getString("cusstatus"), "1")) {
                this.getView().showTipNotification(BizModelMsgEnum.HAS_EFFECT.get());
                return;
            }
        }
        BizModelOperateResultBo bizModelOperateResultBo = this.bizModelManageDomainService.batchEffect(logicEntities);
        if (bizModelOperateResultBo.isSuccess()) {
            this.getView().showSuccessNotification(BizModelMsgEnum.EFFECT_SUCCESS_TIP.get());
        } else {
            List<Long> errorIdList = bizModelOperateResultBo.getErrorIdList();
            int sumSize = logicEntities.length;
            int errorSize = errorIdList.size();
            // All failed gives one error notice; a partial failure reports totals, e.g. 5 selected
            // with 2 errors formats as 5, 3 succeeded, 2 failed, plus the failing numbers.
            if (sumSize == errorSize) {
                this.getView().showErrorNotification(BizModelMsgEnum.EFFECT_ERROR.get());
            } else {
                String errorMessage = this.getErrorMessage(logicEntities, errorIdList);
                String message = String.format(Locale.ROOT, BizModelMsgEnum.ERROR_DEP_ERROR.get(), sumSize, sumSize - errorSize, errorSize, errorMessage);
                this.getView().showTipNotification(message);
            }
        }
        // Runs after both success and failure so the grid shows the new statuses.
        this.getView().invokeOperation("refresh");
    }

    /**
     * Joins the numbers of failed entities with "、" and cuts the trailing separator, e.g. failed
     * numbers A01 and A02 give "A01、A02".
     */
    private String getErrorMessage(DynamicObject[] logicEntities, List<Long> errorIdList) {
        StringBuilder builder = new StringBuilder();
        for (DynamicObject logicEntity : logicEntities) {
            if (errorIdList.contains(logicEntity.getLong("id"))) {
                builder.append(logicEntity.getString("number")).append("、");
            }
        }
        return builder.toString().substring(0, builder.length() - 1);
    }

    /**
     * Maps grid row indexes to the id field of the matching treeentryentity rows, in the order the
     * rows were selected.
     */
    private List<Long> getSelectTreeId(int[] selectRows) {
        List<Long> idList = Lists.newArrayListWithExpectedSize(selectRows.length);
        for (int selectRow : selectRows) {
            DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("treeentryentity", selectRow);
            idList.add(entryRowEntity.getLong("id"));
        }
        return idList;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        AbstractOperate op = (AbstractOperate)args.getSource();
        String operateKey = op.getOperateKey();
        TreeEntryGrid treeEntryGrid = this.getView().getControl("treeentryentity");
        int[] selectRows = treeEntryGrid.getSelectRows();
        if (HRStringUtils.equals(operateKey, ADD_SON_LOGICENTITY)) {
            Map<String, Object> paramMap = this.getCusMap();
            // 基础数据逻辑实体模板初始化
            paramMap.put("template", ConvertUtils.toString(TempMappingConstants.BASEDATA_TEMPLATE_ID));
            // New logic entity is opened on the default base-data template with no primary key, as
            // a new main tab.
            CommonPageUtils.showBillNewForm(this.getView(), "hrbm_logicentity_display", null, paramMap, OperationStatus.ADDNEW, ShowType.MainNewTabPage);
        } else if (HRStringUtils.equals(operateKey, EXPORT_CODE_TABLE)) {
            // Only reached when at least one row is selected, since beforeDoOperation cancels the
            // export otherwise.
            this.getLogicEntityView(this.getSelectTreeId(selectRows), "hrbm_basiclogicentity", false, BizModelManagementConstants.BASE_DATA_BIZ_OBJ_TYPE_SET);
        } else if (HRStringUtils.equals(operateKey, "copy")) {
            List<Long> idList = this.getSelectTreeId(selectRows);
            Map<String, Object> paramMap = this.getCusMap();
            // Safe to read index 0 here because the copy operation is cancelled earlier unless
            // exactly one row is selected.
            DynamicObject logicEntity = this.logicEntityDomainService.getLogicEntityInfoById(idList.get(0));
            if (logicEntity != null) {
                // Keeps the source entity's template when it has one; otherwise falls back to the
                // default base-data template.
                if (logicEntity.getDynamicObject("template") != null) {
                    paramMap.put("template", logicEntity.getLong("template.id"));
                } else {
                    paramMap.put("template", ConvertUtils.toString(TempMappingConstants.BASEDATA_TEMPLATE_ID));
                }

                paramMap.put("mainentity", logicEntity.getBoolean("mainentity"));
            }

            paramMap.put("iscopy", true);
            // The source id is passed as the key while the status is ADDNEW, and iscopy tells the
            // opened form to start from that entity.
            CommonPageUtils.showBillNewForm(this.getView(), "hrbm_logicentity_display", idList.get(0), paramMap, OperationStatus.ADDNEW, ShowType.MainNewTabPage);
        }

    }

    /**
     * Parameters shared by add and copy; the extension case is fixed to the base-data case, unlike
     * hyperLinkClick which picks it from the row's isv.
     */
    private Map<String, Object> getCusMap() {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("curnodeid", this.getCurNodeId());
        paramMap.put("opentype", "bdmode");
        paramMap.put("fomtype", "bizList");
        paramMap.put("logicentity_extCaseKey", ExtCaseEnum.BASEDATA_EXT_ENTITY.getStrId());
        return paramMap;
    }

    /**
     *  获取扩展场景
     * @param isv 开发商标识
     * @return 扩展场景id
     */
    private String getExtCaseId(String isv) {
        // An isv other than the current one maps to the extension-field case; the current isv
        // keeps the base-data extension case.
        return IsvUtils.isNotCurrentIsv(isv) ? ExtCaseEnum.EXT_FIELD.getStrId() : ExtCaseEnum.BASEDATA_EXT_ENTITY.getStrId();
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        // Each step yields empty on a missing model, entity or collection, so a click with nothing
        // behind it just returns below.
        Optional<DynamicObject> logicEntityDyOptional = Optional.ofNullable(this.getModel())
                .map(it -> it.getDataEntity(true))
                .map(it -> it.getDynamicObjectCollection("treeentryentity"))
                .map(it -> it.get(evt.getRowIndex()));
        Optional<Long> pkId = logicEntityDyOptional.map(it -> it.getLong("id"));
        if(!pkId.isPresent()) {
            return;
        }
        // The row is present here because pkId is; a row without an isv gives null.
        String isv = logicEntityDyOptional.map(it -> it.getString("isv")).orElse(null);
        Map<String, String> params = Maps.newHashMapWithExpectedSize(16);
        params.put("opentype", "bdmode");
        params.put("fomtype", "bizList");
        params.put("curnodeid", this.getCurNodeId());
        params.put("logicentity_extCaseKey", this.getExtCaseId(isv));
        // Opens the clicked entity read-only in a new main tab, with the extension case chosen
        // from its isv.
        CommonPageUtils.showBillForm(getView(),"hrbm_logicentity_display", pkId.get(), params, OperationStatus.VIEW, ShowType.MainNewTabPage);
    }
}
