/*
 * Base edit form for a multi-view file configuration that embeds a record list in a container
 * panel and applies the edit to the rows picked there. beforeBindData fills the business model,
 * caches a case key and decides whether to show the list; showList opens it and stores its page id
 * for getSelectPkId. save_effect needs at least one selected row, and once it succeeds a
 * confirmation runs effect with the case key and the selected ids. Subclasses supply the form ids,
 * variable key, case keys and flag field.
 */
package kd.hdtc.hrbm.formplugin.web.extcase.hr;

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

/**
 * <p>
 * 抽象的多视图编辑
 * </p>
 */
public abstract class AbstractFileViewEditPlugin extends HDTCDataBaseEdit {

    /**
     * Page cache key for the embedded list's page id; showList writes it and getSelectPkId reads
     * it.
     */
    private static final String HSPM_PAGEID = "hspmPageId";

    private static final String CONTAINER = "flexpanelap";

    private static final String INNER_LIST = "hrbm_inner_list";

    private static final String OPEN_SOURCE = "openSource";

    private final IPersonInfoConfEntityService personInfoConfEntityService = ServiceFactory.getService(IPersonInfoConfEntityService.class);


    /**
     * Form id of the bill whose list is embedded in the container.
     */
    protected abstract String billFormId();

    /**
     * Operation variable name under which the selected ids travel as a JSON array.
     */
    protected abstract String variableKey();

    /**
     * Case key cached by default during initData.
     */
    protected abstract String extCaseKey();

    /**
     * Case key that replaces the default when the person info config has exttype 1.
     */
    protected abstract String standardCaseKey();

    /**
     * Boolean field of the person info config that decides whether the list is shown when exttype
     * is 1.
     */
    protected abstract String personInfoKey();

    @Override
    public void beforeBindData(EventObject e) {
        // initData runs between beginInit and endInit, and setDataChanged(false) then clears the
        // modified flag, so the filled-in defaults are not reported as unsaved edits.
        this.getModel().beginInit();
        boolean showFlag = initData();
        this.getModel().endInit();
        this.getModel().setDataChanged(false);
        if (showFlag){
            showList();
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // The form refuses to open without a bizmodel custom param; initData relies on it to fill
        // an empty bizmodel.
        Object bizModelId = e.getFormShowParameter().getCustomParam("bizmodel");
        //判断是否存在业务模型
        if (null == bizModelId){
            e.setCancel(true);
        }
    }

    /***
     * 操作拦截校验
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // The check runs before the operation, so save_effect is cancelled with a tip when the
        // embedded list has no selection or is not open.
        if (StringUtils.equals(operateKey, "save_effect")) {
            List<Object> pkList = getSelectPkId();
            if (CollectionUtils.isEmpty(pkList)) {
                //至少选择一条档案多视图信息后，才可执行生效操作
                this.getView().showTipNotification(ResManager.loadKDString("至少选择一条档案多视图信息后，才可执行生效操作", "AbstractFileViewEditPlugin_1", "hdtc-hrbm-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {

        // Failed operations end here without any prompt.
        if (!eventArgs.getOperationResult().isSuccess()) {
            return;
        }
        if (StringUtils.equals("save_effect", eventArgs.getOperateKey())) {
            ConfirmCallBackListener effectEntryCallBackListener = new ConfirmCallBackListener("save_effect", this);
            this.getView().showConfirm(ResManager.loadKDString("修改的内容将配置到所选的档案多视图，是否继续？", "AbstractFileViewEditPlugin_0", "hdtc-hrbm-formplugin", new Object[0]), MessageBoxOptions.OKCancel, ConfirmTypes.Default, effectEntryCallBackListener);
        }
    }


    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        // Only a Yes answer to the save_effect prompt runs effect; any other answer runs nothing
        // further.
        if (StringUtils.equals(callBackId, "save_effect") && event.getResult() == MessageBoxResult.Yes) {
            this.getView().invokeOperation("effect", this.createOperateOption());
        }
    }


    private OperateOption createOperateOption() {
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
        // The cached case key and the ids selected at confirmation time are passed to the backend,
        // so a selection changed after the save is still picked up.
        operateOption.setVariableValue("logicentity_extCaseKey", this.getView().getPageCache().get("logicentity_extCaseKey"));
        //把已选择的档案多视图给后台
        List<Object> pkList = getSelectPkId();
        operateOption.setVariableValue(variableKey(), SerializationUtils.toJsonString(pkList));
        return operateOption;
    }

    /**
     * 显示档案多视图
     */
    private void showList() {
        ListShowParameter listShowParameter = new ListShowParameter();
        // The list opens inside the flexpanelap container at a height of 500px. The same fixed app
        // id serves as the app id and as the rights-check app id.
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        StyleCss css = new StyleCss();
        css.setHeight("500px");
        listShowParameter.getOpenStyle().setInlineStyleCss(css);
        listShowParameter.getOpenStyle().setTargetKey(CONTAINER);
        listShowParameter.setBillFormId(billFormId());
        listShowParameter.setFormId(INNER_LIST);
        listShowParameter.setAppId("1WXBPN7+OHJZ");
        listShowParameter.setCustomParam("checkRightAppId", "1WXBPN7+OHJZ");
        listShowParameter.setCustomParam("close_btn_hide", true);
        listShowParameter.setCustomParam(OPEN_SOURCE, "hrbm");

        // The model entity number comes from getEntityNumber, with extmetanum preferred over
        // number.
        String entityNumber = getEntityNumber(this.getModel().getDataEntity().getDynamicObject("bizmodel"));
        listShowParameter.setCustomParam("modelEntityNumber", entityNumber);
        getView().showForm(listShowParameter);
        // The page id is stored only after showForm so that getSelectPkId can find the opened list
        // view.
        this.getPageCache().put(HSPM_PAGEID, listShowParameter.getPageId());
    }


    /**
     * 获取已选择的档案多视图Id
     *
     * @return
     */
    private List<Object> getSelectPkId() {
        ListView listView = (ListView) this.getView().getViewNoPlugin(this.getPageCache().get(HSPM_PAGEID));
        if (null == listView) {
            // An empty list is returned when no list page is open, for example when initData
            // returned false and showList never ran.
            return Collections.EMPTY_LIST;
        }
        return listView.getSelectedRows()
                .stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
    }

    private boolean initData(){
        DynamicObject dy = this.getModel().getDataEntity();
        if (null == dy.getDynamicObject("bizmodel")) {
            this.getModel().setValue("bizmodel", this.getView().getFormShowParameter().getCustomParams().get("bizmodel"));
        }
        // The default case key is cached first and is overwritten below only for a standard
        // config.
        this.getView().getPageCache().put("logicentity_extCaseKey", extCaseKey());

        DynamicObject bizModelDy = dy.getDynamicObject("bizmodel");
        //isv实体不校验
        if (StringUtils.equals(bizModelDy.getString("isv"), ISVService.getISVInfo().getId())) {
            return true;
        }

        String entityNumber = getEntityNumber(bizModelDy);
        DynamicObject personInfoConfigDy = personInfoConfEntityService.queryOriginalByEntityObj(entityNumber);
        // For example, a config with exttype "1" and its flag field false caches the standard key
        // and hides the list. A missing config or any other exttype keeps the default key and
        // shows the list.
        if (personInfoConfigDy != null && StringUtils.equals(personInfoConfigDy.getString("exttype"), "1")) {
            this.getView().getPageCache().put("logicentity_extCaseKey", standardCaseKey());
            return personInfoConfigDy.getBoolean(personInfoKey());
        }
        return true;
    }

    private String getEntityNumber(DynamicObject bizModelDy) {
        String entityNumber = bizModelDy.getString("extmetanum");
        // An empty or null extmetanum falls back to the model's number.
        return StringUtils.isEmpty(entityNumber) ? bizModelDy.getString("number") : entityNumber;
    }


}
