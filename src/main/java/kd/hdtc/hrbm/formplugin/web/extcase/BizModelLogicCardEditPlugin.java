/*
 * Shows the scene cards linked to a logic entity in a custom control and opens the target page
 * when a card is clicked. After data binding, the cards named by the "relModelCardIdList"
 * parameter are loaded, converted to beans, sorted by index and sent to the control. A
 * "clickCardHandle" event from the control is resolved to its card config. A jump strategy chosen
 * from that config and its business model builds the page to open. When that page closes,
 * closedCallBack rebuilds the same parameters and lets the strategy handle the returned data if
 * the action id matches.
 */
package kd.hdtc.hrbm.formplugin.web.extcase;

import java.security.SecureRandom;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.bean.SceneCardConfigBean;
import kd.hdtc.hrbm.business.domain.extcase.entity.ISceneCardConfigEntityService;
import kd.hdtc.hrbm.business.domain.extcase.wtc.IWtcFormulaConfigDomainService;
import kd.hdtc.hrbm.business.domain.model.IBizModelDataDomainService;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;
import kd.hdtc.hrbm.common.enums.SceneCardConfigEnum;
import kd.hdtc.hrbm.formplugin.web.card.BizModelCardJumpStrategyFactory;
import kd.hdtc.hrbm.formplugin.web.card.BizModelCardParamBean;
import kd.hdtc.hrbm.formplugin.web.card.IBizModelCardJumpStrategy;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.IsvUtils;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @description: 逻辑实体详情页面-逻辑卡片标签页自定义插件
 */
public class BizModelLogicCardEditPlugin extends AbstractHDTCFormPlugin {

    /**
     * Keys of the payload map that renderCustomApData sends to the custom control.
     */
    private static final String RANDOM = "random";

    private static final String SHOW_DATA = "showData";

    private static final String COIN_TYPE = "coinType";

    private static final String CONTENT_ID = "contentId";

    private static final String ENTITY = "entity";

    private static final String CUSTOM_CONTROL_AP = "customcontrolap";
    private static final String CLICK_CARD_HANDLE = "clickCardHandle";

    private static final Log LOG = LogFactory.getLog(BizModelLogicCardEditPlugin.class);

    /**
     * Services are looked up once per plugin instance through ServiceFactory and shared by the
     * handlers below.
     */
    private final ILogicEntityDomainService logicEntityDomainService = ServiceFactory.getService(ILogicEntityDomainService.class);
    private final IBizModelDataDomainService bizModelDataDomainService = ServiceFactory.getService(IBizModelDataDomainService.class);
    private final ISceneCardConfigEntityService sceneCardConfigEntityService = ServiceFactory.getService(ISceneCardConfigEntityService.class);
    private final IWtcFormulaConfigDomainService wtcFormulaConfigDomainService = ServiceFactory.getService(IWtcFormulaConfigDomainService.class);

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Renders the cards after each data binding, so every rebind sends the control a fresh
        // payload.
        initFieldData();
    }

    private void initFieldData() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        List<Long> relModelCardIdList = formShowParameter.getCustomParam("relModelCardIdList");
        // The ids come from the caller as a list of Longs under "relModelCardIdList".
        DynamicObject[] sceneCardConfigs = sceneCardConfigEntityService.queryByIdList(relModelCardIdList);
        // An empty result is only logged; the code below still runs and renders with whatever list
        // it builds.
        if (HRArrayUtils.isEmpty(sceneCardConfigs)) {
            LOG.info("BizModelLogicCardEditPlugin.initFieldData relModelCardIdList is empty");
        }
        // Orders the cards by their "index" field, so the control shows them in ascending
        // configured order.
        List<SceneCardConfigBean> list = Stream.of(sceneCardConfigs)
                .map(this::getSceneCardConfigBean)
                .sorted(Comparator.comparingInt(SceneCardConfigBean::getIndex))
                .collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(list)) {
            LOG.info("BizModelLogicCardEditPlugin.initFieldData relModelCardIdList size is {}", list.size());
        }
        //领域自定义控件渲染数据
        renderCustomApData(CUSTOM_CONTROL_AP, null, list);
    }

    @Override
    public void customEvent(CustomEventArgs event) {
        String eventName = event.getEventName();
        // Custom events with any other name are ignored.
        if (CLICK_CARD_HANDLE.equals(eventName)) {
            this.clickCardHandle(event);
        }
    }

    private void clickCardHandle(CustomEventArgs event) {
        String eventArgs = event.getEventArgs();
        // The control sends its arguments as JSON; only the "id" entry is used.
        Map<String, Object> params = JsonUtils.castType(eventArgs, Map.class);
        // A missing id stays null, so the card click is ignored.
        String sceneCardConfigId = Objects.toString(params.get("id"), null);
        if (StringUtils.isEmpty(sceneCardConfigId)) {
            return;
        }
        // The id must parse as a long; an unknown id returns null and the click does nothing.
        DynamicObject sceneCardConfig = sceneCardConfigEntityService.queryById(Long.parseLong(sceneCardConfigId));
        if (sceneCardConfig == null) {
            return;
        }
        //WTC规则检索 setting控制是否打开
        if((SceneCardConfigEnum.WTC_RULE.getStrId().equals(sceneCardConfigId) || "2011775336349588480".equals(sceneCardConfigId))
                && !wtcFormulaConfigDomainService.isRetrievalOpen()){
            // Either of the two card ids checked above is blocked while WTC retrieval is not open.
            // Every other card skips this check.
            this.getView().showErrorNotification(ResManager.loadKDString("此功能暂未开放，敬请期待。", "BizModelExtCaseEditPlugin_1", "hdtc-hrbm-formplugin"));
            return;
        }
        BizModelCardParamBean bizModelCardParamBean = new BizModelCardParamBean();
        bizModelCardParamBean.setCurrentNodeId(getCurNodeId(sceneCardConfig));
        bizModelCardParamBean.setSceneCardConfig(sceneCardConfig);
        // The business model is loaded from the card's first "bdentryentity" row, using its type
        // and id.
        bizModelCardParamBean.setBizModelDataBean(bizModelDataDomainService.getBizModelInfoById(getCurNodeType(sceneCardConfig), getCurNodeId(sceneCardConfig)));
        // The factory picks the strategy from the parameter bean. The strategy then builds the
        // show parameter from this plugin, which can also act as the close-callback receiver.
        IBizModelCardJumpStrategy iBizModelCardJumpStrategy = BizModelCardJumpStrategyFactory.generate(bizModelCardParamBean);
        FormShowParameter formShowParameter = iBizModelCardJumpStrategy.handleJumpFormShowParameter(this);
        // A page opening in a new main tab must be shown by the grandparent view, which must still
        // exist. sendFormAction then delivers the pending action to that view's client.
        if(ShowType.MainNewTabPage.equals(formShowParameter.getOpenStyle().getShowType())){
            IFormView parentView = this.getView().getParentView();
            if(parentView != null && parentView.getParentView() != null){
                parentView = parentView.getParentView();
                parentView.showForm(formShowParameter);
                this.getView().sendFormAction(parentView);
            }else{
                this.getView().showTipNotification(ResManager.loadKDString("父页面已关闭，无法打开新的页面", "BizModelLogicCardEditPlugin_1", "hdtc-hrbm-formplugin"));
            }
        }else{
            // Every other show type opens directly from this view.
            this.getView().showForm(formShowParameter);
        }
    }

    private Long getCurNodeId(DynamicObject sceneCardConfig) {
        // Falls back to 0 when the card has no "bdentryentity" rows or the first row has no
        // business model.
        Long curNodeId = 0L;
        DynamicObjectCollection dynamicObjectCollection = sceneCardConfig.getDynamicObjectCollection("bdentryentity");
        if (CollectionUtils.isNotEmpty(dynamicObjectCollection)) {
            // Only the first row is read; any further rows do not affect the node id.
            DynamicObject bdDy = dynamicObjectCollection.get(0);
            if (bdDy.getDynamicObject("bizmodel") != null) {
                curNodeId = bdDy.getLong("bizmodel.id");
            }
        }
        return curNodeId;
    }

    private BizModelTypeEnum getCurNodeType(DynamicObject sceneCardConfig) {
        // When the card has no rows, an empty type string is passed to getBizModelTypeByType.
        String bizModelType = "";
        DynamicObjectCollection dynamicObjectCollection = sceneCardConfig.getDynamicObjectCollection("bdentryentity");
        if (CollectionUtils.isNotEmpty(dynamicObjectCollection)) {
            DynamicObject bdDy = dynamicObjectCollection.get(0);
            bizModelType = bdDy.getString("bizmodeltype");
        }
        return BizModelTypeEnum.getBizModelTypeByType(bizModelType);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Close callbacks without a map result, such as a page closed without returning data, are
        // ignored.
        Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
        if (returnData == null) {
            return;
        }
        // Only results that name a scene card config are handled; the key is read exactly as
        // "sceneCardconfigid".
        String sceneCardConfigId = (String) returnData.get("sceneCardconfigid");
        if (HRStringUtils.isNotEmpty(sceneCardConfigId)) {
            DynamicObject sceneCardConfig = sceneCardConfigEntityService.queryById(Long.parseLong(sceneCardConfigId));
            // The logic entity id is optional in the result. When it is present, it decides which
            // business model is used below.
            Long logicEntityId = (Long) returnData.get("logicntityid");
            Long currentNodeId = getCurNodeId(sceneCardConfig);
            BizModelCardParamBean bizModelCardParamBean = new BizModelCardParamBean();
            bizModelCardParamBean.setCurrentNodeId(currentNodeId);
            bizModelCardParamBean.setSceneCardConfig(sceneCardConfig);
            if (logicEntityId != null) {
                bizModelCardParamBean.setLogicEntityId(logicEntityId);
            }
            // Builds the same parameter bean as clickCardHandle so that the factory returns the
            // strategy matching the page that just closed.
            bizModelCardParamBean.setBizModelDataBean(getBizModelDataBean(logicEntityId, currentNodeId, getCurNodeType(sceneCardConfig)));
            IBizModelCardJumpStrategy iBizModelCardJumpStrategy = BizModelCardJumpStrategyFactory.generate(bizModelCardParamBean);
            // The callback is handed to the strategy only when its action id matches the one the
            // strategy expects. Other callbacks reaching this plugin are skipped.
            if (iBizModelCardJumpStrategy.getReturnActionId().equals(closedCallBackEvent.getActionId())) {
                // The extension case is put on the bean only on this matching path, after the
                // strategy has been created from that bean.
                DynamicObject extCase = getExtCase(logicEntityId, sceneCardConfig);
                bizModelCardParamBean.setExtCase(extCase);
                iBizModelCardJumpStrategy.handleCloseCallBack(this.getView(), returnData);
            }
        }
    }

    private BizModelDataBean getBizModelDataBean(Long logicEntityId, Long bizModelId, BizModelTypeEnum curNodeType) {
        BizModelDataBean bizModelDataBean;
        // A non-null, non-zero logic entity id uses that logic entity as the model. Otherwise the
        // card's own business model type and id are used.
        if (logicEntityId != null && logicEntityId != 0L) {
            DynamicObject bizModel = logicEntityDomainService.getLogicEntityInfoById(logicEntityId);
            bizModelDataBean = new BizModelDataBean(BizModelTypeEnum.LOGIC_ENTITY, bizModel);
        } else {
            bizModelDataBean = bizModelDataDomainService.getBizModelInfoById(curNodeType, bizModelId);
        }
        return bizModelDataBean;
    }

    private DynamicObject getExtCase(Long logicEntityId, DynamicObject sceneCardConfig) {
        // Returns null for an empty config, a config with no "containcase" rows, or a multi-case
        // config whose logic entity cannot be loaded.
        if (!HRObjectUtils.isEmpty(sceneCardConfig)) {
            DynamicObjectCollection containCaseCollection = sceneCardConfig.getDynamicObjectCollection("containcase");
            if (CollectionUtils.isEmpty(containCaseCollection)) {
                return null;
            }
            // With a single case it is returned as-is, without the ISV check below.
            if (containCaseCollection.size() == 1) {
                return containCaseCollection.get(0).getDynamicObject("fbasedataid");
            }
            DynamicObject logicEntityInfo = logicEntityDomainService.getLogicEntityInfoById(logicEntityId);
            if (HRObjectUtils.isEmpty(logicEntityInfo)) {
                return null;
            }
            // With several cases, keeps those whose "currentisv" flag equals whether the logic
            // entity's "isv" is the current ISV. The first match in collection order is returned.
            List<DynamicObject> extCaseList = containCaseCollection.stream()
                    .filter(containCase -> IsvUtils.isCurrentIsv(logicEntityInfo.getString("isv"))
                            == containCase.getDynamicObject("fbasedataid").getBoolean("currentisv"))
                    .map(extCase -> extCase.getDynamicObject("fbasedataid"))
                    .collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(extCaseList)) {
                return extCaseList.get(0);
            }
        }
        return null;
    }

    /**
     * Copies only the fields the card control needs; "index" is also the sort key in
     * initFieldData.
     */
    private SceneCardConfigBean getSceneCardConfigBean(DynamicObject sceneCardConfig) {
        SceneCardConfigBean sceneCardConfigBean = new SceneCardConfigBean();
        sceneCardConfigBean.setId(sceneCardConfig.getString("id"));
        sceneCardConfigBean.setCurrentName(sceneCardConfig.getString("name"));
        sceneCardConfigBean.setNumber(sceneCardConfig.getString("number"));
        sceneCardConfigBean.setCardClassify(sceneCardConfig.getString("cardclassify"));
        sceneCardConfigBean.setCurrentDescription(sceneCardConfig.getString("description"));
        sceneCardConfigBean.setIndex(sceneCardConfig.getInt("index"));
        return sceneCardConfigBean;
    }

    /**
     * 领域自定义控件渲染数据
     *
     * @param apId     控件ID
     * @param coinType 传输类型
     * @param showData 渲染数据
     */
    private void renderCustomApData(String apId, String coinType, List<SceneCardConfigBean> showData) {
        // Does nothing when the form has no control with this key.
        CustomControl customcontrol = getView().getControl(apId);
        if (customcontrol == null) {
            return;
        }
        Map<String, Object> result = new HashMap<>(16);
        // Adds a random number from 0 to 9,999,999, so two payloads with the same cards still
        // differ.
        result.put(RANDOM, new SecureRandom().nextInt(10000000));
        result.put(SHOW_DATA, showData);
        result.put(CONTENT_ID, apId);
        // The coinType argument only decides whether the key is added; its value is always
        // "entity". The only call here passes null, so the key is not sent.
        if (StringUtils.isNotEmpty(coinType)) {
            result.put(COIN_TYPE, ENTITY);
        }
        customcontrol.setData(result);
        getView().updateView(apId);
    }

}
