/*
 * Base class for card jump strategies that run when a card dialog closes. handleCloseCallBack
 * first calls the overridable isValidate hook, which returns true by default. It then reads the
 * scene card config's "cardjumptype" and opens either the logic entity display bill ("1010") or
 * the all-extension-case operation form ("1020"). Before opening, initCustomParams copies the
 * model, config, extension case, node and extra-map values into the form's custom parameters.
 * After that, the subclass hook buildFormShowParameter adds the callback data, so in the
 * subclasses that merge returnData, returned keys override earlier ones. The page id of the opened
 * form is stored in the calling view's page cache.
 */
package kd.hdtc.hrbm.formplugin.web.card;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.FormView;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.ISceneCardConfigDomainService;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * 抽象类：用于自定义生成后的卡片跳转时的功能实现类
 *
 */
public abstract class AbstractBizModelCardJumpStrategy implements IBizModelCardJumpStrategy {
    private static final Log LOG = LogFactory.getLog(AbstractBizModelCardJumpStrategy.class);
    /**
     * Fetched once per strategy instance and used only by the "1020" branch to look up the main
     * card.
     */
    private final ISceneCardConfigDomainService sceneCardConfigDomainService = ServiceFactory.getService(ISceneCardConfigDomainService.class);
    /**
     * Shared with subclasses, which read it in isValidate and when building their own dialog
     * parameters.
     */
    protected BizModelCardParamBean bizModelCardParamBean;
    public AbstractBizModelCardJumpStrategy(BizModelCardParamBean bizModelCardParamBean) {
        this.bizModelCardParamBean = bizModelCardParamBean;
    }

    @Override
    public void handleCloseCallBack(IFormView view, Map<String, Object> returnData){
        // A subclass vetoes the jump here. A false result returns before any form is opened or any
        // cache entry is written.
        if(!isValidate(view)){
            return;
        }
        DynamicObject sceneCardConfig = bizModelCardParamBean.getSceneCardConfig();
        BizModelDataBean bizModelDataBean = bizModelCardParamBean.getBizModelDataBean();
        // Without a scene card config no jump type can be read, so the method logs and stops.
        if(HRObjectUtils.isEmpty(sceneCardConfig)){
            LOG.info("bizModelAllLineLog about AbstractBizModelCardJumpStrategy.handleCloseCallBack() is end because of sceneCardConfig is null");
            return;
        }
        // Values other than "1010" and "1020" match neither branch, and nothing is opened.
        String cardJumpType = sceneCardConfig.getString("cardjumptype");
        // 逻辑实体维护卡片跳转
        if ("1010".equals(cardJumpType)) {
            BillShowParameter baseShowParameter =
                    new BillShowParameter();
            baseShowParameter.setFormId("hrbm_logicentity_display");
            // With no logic entity id the bill opens with no primary key and the default status.
            // With an id such as 123, it opens record 123 in view status.
            if (bizModelCardParamBean.getLogicEntityId() != null) {
                baseShowParameter.setPkId(bizModelCardParamBean.getLogicEntityId());
                baseShowParameter.setStatus(OperationStatus.VIEW);
            }
            initCustomParams(baseShowParameter);
            buildFormShowParameter(baseShowParameter, returnData);
            // The page id is cached under "logicentitydisplaypageid" so that other code on this
            // view can locate the opened page.
            view.getPageCache().put("logicentitydisplaypageid",
                    baseShowParameter.getPageId());
            // When the caller is the "hrbm_sclogicard" form, the parent view opens the bill
            // instead. The cast requires the view to be a FormView.
            if ("hrbm_sclogicard".equals(((FormView) view).getFormId())) {
                this.sendFormAction(view, baseShowParameter);
            } else {
                view.showForm(baseShowParameter);
            }
        }
        // 逻辑实体功能卡片跳转
        if ("1020".equals(cardJumpType)) {
            FormShowParameter baseShowParameter =
                    new FormShowParameter();
            baseShowParameter.setFormId("hrbm_allextcaseop");
            // Only logic entity models get the function card. For other model types this branch
            // opens nothing and shows no message.
            if (bizModelDataBean.getBizModelType() == BizModelTypeEnum.LOGIC_ENTITY) {
                // 获取主卡片
                DynamicObject mainCard =
                        sceneCardConfigDomainService.getMainCardFromBizObj(bizModelDataBean.getBizModel(), bizModelCardParamBean.getCurrentNodeId());
                // The current node id is passed as both "bizobj" and "id", alongside the main card
                // id.
                if (!HRObjectUtils.isEmpty(mainCard)) {
                    baseShowParameter.setCustomParam("mainCardId", mainCard.getString("id"));
                    baseShowParameter.setCustomParam("bizobj", bizModelCardParamBean.getCurrentNodeId());
                    baseShowParameter.setCustomParam("id", bizModelCardParamBean.getCurrentNodeId());
                    initCustomParams(baseShowParameter);
                    buildFormShowParameter(baseShowParameter, returnData);
                    view.getPageCache().put("cardfuncpageid", baseShowParameter.getPageId());
                    view.showForm(baseShowParameter);
                } else {
                    // No main card matched for this model and node, so the user gets a tip and no
                    // form opens.
                    view.showTipNotification(ResManager.loadKDString("未匹配到主卡片，请查看卡片范围配置是否正确",
                            "AbstractBizModelCardJumpStrategy_1", "hdtc-hrbm-formplugin", new Object[0]));
                }
            }
        }
    }

    /**
     * Default hook: always lets the jump proceed. Subclasses override it to add checks.
     */
    protected boolean isValidate(IFormView view) {
        return true;
    }

    /**
     * 构建打开新的form的参数
     * @param baseShowParameter 打开弹框需要设置的form参数
     *@param returnData 弹框回调数据
     */
    protected abstract void buildFormShowParameter(FormShowParameter baseShowParameter, Map<String, Object> returnData);

    /**
     * 设置打开新弹框的Form的自定义参数
     */
    private void initCustomParams(FormShowParameter baseShowParameter) {
        // With no bean, nothing is set, including the show type and "opentype".
        if (this.bizModelCardParamBean == null) {
            return;
        }
        // 设置打开方式
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Permission checking is turned off for the opened form.
        baseShowParameter.setHasRight(false);
        // 业务模型数据
        BizModelDataBean bizModelDataBean = this.bizModelCardParamBean.getBizModelDataBean();
        // 异动实例
        DynamicObject extCase = this.bizModelCardParamBean.getExtCase();
        if (bizModelDataBean != null) {
            BizModelTypeEnum bizModelType = bizModelDataBean.getBizModelType();
            DynamicObject bizModel = bizModelDataBean.getBizModel();
            // The model type is passed as its level in string form. If model data is present, its
            // model object must be non-null, or the getLong call throws.
            baseShowParameter.setCustomParam("bizmodeltype", String.valueOf(bizModelType.getLevel()));
            baseShowParameter.setCustomParam("bizmodel", String.valueOf(bizModel.getLong("id")));
        }
        if (this.bizModelCardParamBean.getSceneCardConfig() != null) {
            baseShowParameter.setCustomParam("sceneCardconfigid", String.valueOf(this.bizModelCardParamBean.getSceneCardConfig().getLong("id")));
        }
        if (extCase != null) {
            LOG.info("bizModelAllLineLog about AbstractBizModelCardJumpStrategy.initCustomParams(): extCaseNumber:{},extCaseName:{}", extCase.getString("number"),
                    extCase.getString("name"));
            baseShowParameter.setCustomParam("logicentity_extCaseKey", String.valueOf(extCase.getLong("id")));
        }
        // 当前节点id
        if ((this.bizModelCardParamBean.getCurrentNodeId() != null) && (0L != this.bizModelCardParamBean.getCurrentNodeId().longValue())) {
            baseShowParameter.setCustomParam("curnodeid", this.bizModelCardParamBean.getCurrentNodeId());
        }
        if (this.bizModelCardParamBean.getCustomParamMap() != null) {
            // The extra map is merged after the fixed keys and overrides them. The exception is
            // "opentype", which is written last.
            baseShowParameter.getCustomParams().putAll(this.bizModelCardParamBean.getCustomParamMap());
        }
        // Written last, so "opentype" is always "bizmode" when this method returns, even if the
        // extra map set it.
        baseShowParameter.setCustomParam("opentype", "bizmode");
    }

    /**
     * 给父页面传递FormAction 的时候，需要确保父页面及其上级页面存在，然后就传递FormAction
     *
     * @param view           当前页面
     * @param baseShowParameter 卡片
     */
    private void sendFormAction(IFormView view, BillShowParameter baseShowParameter) {
        IFormView parentView = view.getParentView();
        // Both the parent and the grandparent must exist. The parent shows the form, and this
        // view's pending form actions are then passed to the parent.
        if ((parentView != null) && (parentView.getParentView() != null)) {
            parentView.showForm(baseShowParameter);
            view.sendFormAction(parentView);
        } else {
            view.showTipNotification(ResManager.loadKDString("父页面已关闭，无法打开新的页面",
                    "BizModelLogicCardEditPlugin_1", "hdtc-hrbm-formplugin", new Object[0]));
        }
    }
}
