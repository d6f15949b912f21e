/*
 * Lets a user edit a record tied to a business model and then apply that change to chosen
 * multi-view forms. preOpenForm cancels opening when no "bizmodel" custom parameter is present.
 * beforeBindData fills the model through initData, which also caches a case key in the page cache.
 * When initData returns true, a selectable list of the subclass's bill form is embedded and its
 * page id is cached. On "save_effect" at least one list row must be selected; after a successful
 * save the user confirms, and on Yes "effect" runs with the case key and the selected primary keys
 * passed as options.
 */
package kd.hdtc.hrbm.formplugin.web.extcase.sihc;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.isv.ISVService;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.entity.IPersonInfoConfEntityService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 基础数据修改生效基类
 */
public abstract class AbstractCadreFileViewEditPlugin extends HDTCDataBaseEdit {
    /**
     * Page-cache key under which showList stores the embedded list's page id; getSelectPkId reads
     * it back to find that list.
     */
    private static final String HSPM_PAGEID = "hspmPageId";
    /**
     * Key of the panel on this form that hosts the embedded list.
     */
    private static final String CONTAINER = "flexpanelap";
    private static final String BOS_LIST = "bos_list";
    private static final String OPEN_SOURCE = "openSource";

    /**
     * Looks up the person-info configuration by entity number; initData uses it to choose the case
     * key and whether the list is shown.
     */
    private final IPersonInfoConfEntityService personInfoConfEntityService = ServiceFactory.getService(IPersonInfoConfEntityService.class);

    /**
     * 后端多视图显示的form，比如视图配置单，多视图配置单
     * @return 后端单据界面ID
     */
    protected abstract String billFormId();

    /**
     * 视图勾选变量
     * @return 视图勾选逻辑变量
     */
    protected abstract String variableKey();

    /**
     * 扩展案例key
     * @return 使用扩展案例key
     */
    protected abstract String extCaseKey();

    /**
     * 标准案例Key
     * @return 标准案例Key
     */
    protected abstract String standardCaseKey();

    /**
     * 个性化配置中配置的展示视图勾选
     * @return 基础配置中的key值
     */
    protected abstract String personInfoKey();

    @Override
    public void beforeBindData(EventObject e) {
        // Values set between beginInit and endInit, such as a filled bizmodel, count as
        // initialization, and setDataChanged(false) keeps the form from treating them as unsaved
        // edits.
        this.getModel().beginInit();
        boolean showFlag = initData();
        this.getModel().endInit();
        this.getModel().setDataChanged(false);
        if (showFlag) {
            // 加载多视图下的勾选界面
            showList();
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // Without a business model the form has nothing to bind to, so opening is cancelled.
        Object bizModelId = e.getFormShowParameter().getCustomParam("bizmodel");
        if (bizModelId == null) {
            e.setCancel(true);
        } else {
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(e.getFormShowParameter().getFormId());
            // The caption becomes the localized display name of this form's own entity type, read
            // from an empty object built for the form id.
            e.getFormShowParameter().setCaption(hrBaseServiceHelper.generateEmptyDynamicObject().getDataEntityType().getDisplayName().getLocaleValue());
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // The check runs before the save, so a save with no target view selected is cancelled
        // instead of being saved with nothing to apply it to.
        if (StringUtils.equals(operateKey, "save_effect")) {
            List<Object> pkList = getSelectPkId();
            if (CollectionUtils.isEmpty(pkList)) {
                this.getView().showTipNotification(ResManager.loadKDString("至少选择一条档案视图信息后，才可执行生效操作", "AbstractFileViewEditPlugin_1",
                        "hdtc-hrbm-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }

    /**
     * 操作执行后事件
     *
     * @param eventArgs 执行操作后参数
     */
    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs eventArgs) {
        if (!eventArgs.getOperationResult().isSuccess()) {
            return;
        }
        // Confirmation is asked only after a successful save; the callback id "save_effect" lets
        // confirmCallBack tell this prompt apart from others.
        if (StringUtils.equals("save_effect", eventArgs.getOperateKey())) {
            ConfirmCallBackListener effectEntryCallBackListener = new ConfirmCallBackListener("save_effect", this);
            this.getView().showConfirm(ResManager.loadKDString("修改的内容将配置到所选的档案多视图，是否继续？", "AbstractFileViewEditPlugin_0",
                    "hdtc-hrbm-formplugin", new Object[0]), MessageBoxOptions.OKCancel, ConfirmTypes.Default, effectEntryCallBackListener);
        }
    }

    @Override
    public void confirmCallBack(final MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        if (StringUtils.equals(callBackId, "save_effect")
                && event.getResult() == MessageBoxResult.Yes) {
            // Any answer other than Yes leaves the saved record without the effect operation.
            this.getView().invokeOperation("effect", createOperateOption());
        }
    }

    private OperateOption createOperateOption() {
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
        // The case key read here is the one initData cached, so it reflects whether the standard
        // or the extension case was chosen.
        operateOption.setVariableValue("logicentity_extCaseKey", this.getView().getPageCache().get("logicentity_extCaseKey"));
        List<Object> pkList = getSelectPkId();
        // Selected keys are read again at confirm time, so rows picked or cleared while the prompt
        // was open are included; the list is sent as a JSON string under the subclass's variable
        // key.
        operateOption.setVariableValue(this.variableKey(), SerializationUtils.toJsonString(pkList));
        return operateOption;
    }

    /**
     * 显示多视图勾选界面
     */
    private void showList() {
        ListShowParameter listShowParameter = new ListShowParameter();
        // The list is drawn inside the CONTAINER panel at a fixed 660px height instead of in a
        // separate window.
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        StyleCss css = new StyleCss();
        css.setHeight("660px");
        listShowParameter.getOpenStyle().setInlineStyleCss(css);
        listShowParameter.getOpenStyle().setTargetKey(CONTAINER);
        listShowParameter.setBillFormId(this.billFormId());

        // The generic list form displays rows of the subclass's bill form.
        listShowParameter.setFormId(BOS_LIST);
        listShowParameter.setAppId("1WXBPN7+OHJZ");
        listShowParameter.setCustomParam("checkRightAppId", "1WXBPN7+OHJZ");
        //设置不显示关闭按钮
        listShowParameter.setCustomParam("close_btn_hide", true);
        listShowParameter.setCustomParam(OPEN_SOURCE, "hrbm");

        // The entity number is passed to the list as the custom parameter "modelEntityNumber".
        String entityNumber = getEntityNumber(this.getModel().getDataEntity().getDynamicObject("bizmodel"));
        listShowParameter.setCustomParam("modelEntityNumber", entityNumber);
        this.getView().showForm(listShowParameter);
        // The page id is cached after showForm; without it getSelectPkId cannot reach the embedded
        // view and reports no selection.
        this.getPageCache().put(HSPM_PAGEID, listShowParameter.getPageId());
    }

    private List<Object> getSelectPkId() {
        // When initData returned false, no page id is cached and no list view exists: nothing is
        // selected.
        ListView listView = (ListView) this.getView().getViewNoPlugin(this.getPageCache().get(HSPM_PAGEID));
        return listView == null ? Collections.emptyList() : listView.getSelectedRows().stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
    }

    /**
     * 校验是否隐藏多视图界面勾选
     */
    private boolean initData() {
        DynamicObject dy = this.getModel().getDataEntity();
        // A new record has an empty bizmodel field, so it is filled from the custom parameter that
        // preOpenForm required.
        if (dy.getDynamicObject("bizmodel") == null) {
            this.getModel().setValue("bizmodel", this.getView().getFormShowParameter().getCustomParams().get("bizmodel"));
        }
        // The extension case key is the default and is replaced below only when the configuration
        // has exttype "1".
        this.getView().getPageCache().put("logicentity_extCaseKey", this.extCaseKey());
        DynamicObject bizModelDy = dy.getDynamicObject("bizmodel");
        // A model owned by the current ISV shows the list and keeps the extension case key,
        // without reading the configuration.
        if (StringUtils.equals(bizModelDy.getString("isv"), ISVService.getISVInfo().getId())) {
            return true;
        }
        String entityNumber = getEntityNumber(bizModelDy);
        DynamicObject personInfoConfigDy = this.personInfoConfEntityService.queryOriginalByEntityObj(entityNumber);
        // With no configuration, or with another exttype, the method falls through to show the
        // list with the extension key.
        if (personInfoConfigDy != null && StringUtils.equals(personInfoConfigDy.getString("exttype"), "1")) {
            this.getView().getPageCache().put("logicentity_extCaseKey", this.standardCaseKey());
            // 以人员基础配置中勾选的控制为准
            return personInfoConfigDy.getBoolean(this.personInfoKey());
        }
        return true;
    }

    /**
     * 获取业务模型配置标准实体名称信息
     */
    private String getEntityNumber(DynamicObject bizModelDy) {
        // Example: extmetanum "xyz" gives "xyz"; an empty extmetanum with number "abc" gives
        // "abc".
        String entityNumber = bizModelDy.getString("extmetanum");
        return StringUtils.isEmpty(entityNumber) ? bizModelDy.getString("number") : entityNumber;
    }
}
