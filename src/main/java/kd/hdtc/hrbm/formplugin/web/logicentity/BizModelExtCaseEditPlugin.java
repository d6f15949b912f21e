/*
 * Drives the card areas of the business-model tree editor. After data binding and after each
 * tree-node click, it fetches the scene card configs matched to the current node for four
 * classification codes and pushes them into four custom controls. A card click arrives from the
 * page as a custom event and is first gated by a permission check. The click is then turned into a
 * form opened through a jump strategy built from the card config. When that form closes, a
 * strategy is rebuilt from the returned card id, and it handles the returned data only if its
 * return action id matches the closing action.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import java.security.SecureRandom;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.ISceneCardConfigDomainService;
import kd.hdtc.hrbm.business.domain.extcase.bean.SceneCardConfigBean;
import kd.hdtc.hrbm.business.domain.extcase.entity.ISceneCardConfigEntityService;
import kd.hdtc.hrbm.business.domain.extcase.wtc.IWtcFormulaConfigDomainService;
import kd.hdtc.hrbm.business.domain.model.IBizModelDataDomainService;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;
import kd.hdtc.hrbm.common.enums.SceneCardConfigEnum;
import kd.hdtc.hrbm.common.exception.HRBMBizException;
import kd.hdtc.hrbm.formplugin.web.card.BizModelCardJumpStrategyFactory;
import kd.hdtc.hrbm.formplugin.web.card.BizModelCardParamBean;
import kd.hdtc.hrbm.formplugin.web.card.IBizModelCardJumpStrategy;
import kd.hdtc.hrbm.formplugin.web.tree.BizModelTreePlugin;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.IsvUtils;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * description: 构件化运营管理树形结构编辑界面插件
 * hrbm_formplugin
 *
 */
@SuppressWarnings("all")
public class BizModelExtCaseEditPlugin extends BizModelTreePlugin {

    private static final Log LOG = LogFactory.getLog(BizModelExtCaseEditPlugin.class);

    private final ISceneCardConfigDomainService sceneCardConfigDomainService = ServiceFactory.getService(ISceneCardConfigDomainService.class);
    private final ISceneCardConfigEntityService sceneCardConfigEntityService = ServiceFactory.getService(ISceneCardConfigEntityService.class);
    private final ILogicEntityDomainService logicEntityDomainService = ServiceFactory.getService(ILogicEntityDomainService.class);
    private final IBizModelDataDomainService bizModelDataDomainService = ServiceFactory.getService(IBizModelDataDomainService.class);

    /**
     * Used only to check whether formula retrieval is open before two specific cards may be
     * opened.
     */
    private final IWtcFormulaConfigDomainService wtcFormulaConfigDomainService = ServiceFactory.getService(IWtcFormulaConfigDomainService.class);
    /**
     * Keys of the data map that renderCustomApData sends to each card area.
     */
    private static final String RANDOM = "random";
    private static final String SHOW_DATA = "showData";

    /**
     * coinType is put into the map only for an area initialised with a non-empty coinType
     * argument, and its value is then always that of ENTITY.
     */
    private static final String COIN_TYPE = "coinType";
    private static final String CONTENT_ID = "contentId";
    private static final String ENTITY = "entity";


    @Override
    public void afterBindData(EventObject e) {
        // Cards depend on the current node, so they are reloaded once the form data is bound.
        super.afterBindData(e);
        initControlAp();
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        // Runs after super.treeNodeClick, so initControlAp reads the current node id and type as
        // the superclass leaves them after the click.
        super.treeNodeClick(evt);
        initControlAp();
    }

    public void customEvent(CustomEventArgs event) {
        // Every custom event is refused with an exception unless the current user holds this
        // permission item on hrbm_bmmanagement in hrbm. The check runs before the event name is
        // looked at.
        if (!PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(), "hrbm", "hrbm_bmmanagement", "4715a0df000000ac")) {
            throw new HRBMBizException(ResManager.loadKDString("您没有业务模型管理的修改权限。", "BizModelExtCaseEditPlugin_0", "hdtc-hrbm-business", new Object[0]));
        }
        String eventName = event.getEventName();
        // Only clickCardHandle is dispatched; any other event name does nothing.
        switch (eventName) {
            case "clickCardHandle":
                clickCardHandle(event);
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // 无返回数据或返回的不是卡片数据（如选择的实体行）时直接返回
        if (!(closedCallBackEvent.getReturnData() instanceof Map)) {
            return;
        }
        Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
        // The card id comes back as a string and is parsed to a long. An empty or missing id ends
        // the callback without any work.
        String sceneCardConfigId = (String) returnData.get("sceneCardconfigid");
        if (HRStringUtils.isNotEmpty(sceneCardConfigId)) {
            DynamicObject sceneCardConfig = sceneCardConfigEntityService.queryById(Long.parseLong(sceneCardConfigId));

            // The logic entity id may be absent. It is then left unset on the bean, and
            // getBizModelDataBean falls back to the current tree node.
            Long logicEntityId = (Long) returnData.get("logicntityid");
            Long currentNodeId = Long.parseLong(getCurNodeId());
            BizModelCardParamBean bizModelCardParamBean = new BizModelCardParamBean();
            bizModelCardParamBean.setCurrentNodeId(currentNodeId);
            bizModelCardParamBean.setSceneCardConfig(sceneCardConfig);
            if (logicEntityId != null) {
                bizModelCardParamBean.setLogicEntityId(logicEntityId);
            }
            LOG.info("bizModelAllLineLog about BizModelExtCaseEditPlugin.closedCallBack(): logicEntityId:{},currentNodeId:{}, sceneCardConfigNumber:{}",
                    logicEntityId, currentNodeId, sceneCardConfig.getString("number"));
            bizModelCardParamBean.setBizModelDataBean(getBizModelDataBean(logicEntityId, currentNodeId));
            // The strategy is chosen from the bean just built. Only a close whose action id equals
            // this strategy's return action id is handled, so callbacks from other dialogs are
            // skipped.
            IBizModelCardJumpStrategy jumpStrategy = BizModelCardJumpStrategyFactory.generate(bizModelCardParamBean);
            if (jumpStrategy.getReturnActionId().equals(closedCallBackEvent.getActionId())) {
                // The extension case is resolved only for a matching callback, and it is set on
                // the bean before handleCloseCallBack runs.
                DynamicObject extCase = getExtCase(logicEntityId, sceneCardConfig);
                bizModelCardParamBean.setExtCase(extCase);
                jumpStrategy.handleCloseCallBack(getView(), returnData);
            }
        }

    }

    /**
     * 获取扩展实现
     */
    private DynamicObject getExtCase(Long logicEntityId, DynamicObject sceneCardConfig) {
        // An empty or missing containcase list gives null, and a single row is returned as is.
        // With several rows, the first one is taken whose currentisv flag equals whether the logic
        // entity's isv is the current ISV. For example, rows flagged true/false/true and a logic
        // entity of the current ISV give the first row. An unknown logic entity or no matching row
        // gives null.
        if (!HRObjectUtils.isEmpty(sceneCardConfig)) {
            DynamicObjectCollection containCaseCollection = sceneCardConfig.getDynamicObjectCollection("containcase");
            if (CollectionUtils.isEmpty(containCaseCollection)) {
                return null;
            }

            if (containCaseCollection.size() == 1) {
                return containCaseCollection.get(0).getDynamicObject("fbasedataid");
            } else {
                // 多个扩展实现时，取isv归属与逻辑实体一致的扩展实现
                DynamicObject logicEntityInfo = logicEntityDomainService.getLogicEntityInfoById(logicEntityId);
                if (HRObjectUtils.isEmpty(logicEntityInfo)) {
                    return null;
                }
                List<DynamicObject> extCaseList = containCaseCollection.stream()
                        .filter(containCase -> IsvUtils.isCurrentIsv(logicEntityInfo.getString("isv")) == containCase.getDynamicObject("fbasedataid").getBoolean("currentisv"))
                        .map(extCase -> extCase.getDynamicObject("fbasedataid"))
                        .collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(extCaseList)) {
                    return extCaseList.get(0);
                }
            }
        }
        return null;
    }

    /**
     * 展开构件卡片
     */
    private void clickCardHandle(CustomEventArgs event) {
        // The event args are a JSON object whose id field holds the scene card config id.
        String eventArgs = event.getEventArgs();

        // 组装展业所需要的参数
        Map<String, Object> params = (Map<String, Object>) JsonUtils.castType(eventArgs, Map.class);
        // A missing id stays null, so the card click is ignored.
        String sceneCardConfigId = Objects.toString(params.get("id"), null);
        if (StringUtils.isEmpty(sceneCardConfigId)) {
            LOG.info("bizModelAllLineLog about BizModelExtCaseEditPlugin.clickCardHandle(): sceneCardConfigId isEmpty return");
            return;
        }

        // An id with no stored config ends the click with only a log line.
        DynamicObject sceneCardConfig = sceneCardConfigEntityService.queryById(Long.parseLong(sceneCardConfigId));
        if (sceneCardConfig == null) {
            LOG.info("bizModelAllLineLog about BizModelExtCaseEditPlugin.clickCardHandle(): sceneCardConfig isNull return");
            return;
        }

        // 指定卡片在公式检索未开启时暂不开放
        if ((SceneCardConfigEnum.WTC_RULE.getStrId().equals(sceneCardConfigId) ||
                "2011775336349588480".equals(sceneCardConfigId)) && !wtcFormulaConfigDomainService.isRetrievalOpen()) {
            getView().showErrorNotification(ResManager.loadKDString("此功能暂未开放，敬请期待。", "BizModelExtCaseEditPlugin_1", "hdtc-hrbm-formplugin"));
            return;
        }

        // Unlike closedCallBack, the model data here always comes from the current node and its
        // type, never from a logic entity.
        Long curNodeId = Long.valueOf(getCurNodeId());
        BizModelCardParamBean bizModelCardParamBean = new BizModelCardParamBean();
        bizModelCardParamBean.setCurrentNodeId(curNodeId);
        bizModelCardParamBean.setSceneCardConfig(sceneCardConfig);

        BizModelTypeEnum curNodeType = getCurNodeType();
        bizModelCardParamBean.setBizModelDataBean(bizModelDataDomainService.getBizModelInfoById(curNodeType, curNodeId));
        LOG.info("bizModelAllLineLog about BizModelExtCaseEditPlugin.clickCardHandle(): currentNodeId:{}, sceneCardConfigNumber:{}, bizModelType:{}",
                curNodeId, sceneCardConfig.getString("number"), curNodeType.getType());
        // The strategy for this card builds the form parameters. closedCallBack later handles the
        // form's result only when its closing action id equals this strategy's return action id.
        IBizModelCardJumpStrategy jumpStrategy = BizModelCardJumpStrategyFactory.generate(bizModelCardParamBean);
        FormShowParameter formShowParameter = jumpStrategy.handleJumpFormShowParameter(this);
        this.getView().showForm(formShowParameter);
    }

    /**
     * 获取业务模型数据，视实体或模型而定
     *
     * @param logicEntityId 逻辑实体id
     * @param bizModelId 当前节点id
     * @return 业务模型数据
     */
    private BizModelDataBean getBizModelDataBean(Long logicEntityId, Long bizModelId) {
        BizModelDataBean bizModelDataBean;
        // A null or zero logic entity id means no entity was returned, so data is loaded for the
        // current tree node with its node type. Otherwise the logic entity itself is wrapped as
        // LOGIC_ENTITY model data. The null test must come first, because comparing with 0 unboxes
        // the Long.
        if (logicEntityId == null || logicEntityId == 0) {
            bizModelDataBean = bizModelDataDomainService.getBizModelInfoById(getCurNodeType(), bizModelId);
        }
        else {
            DynamicObject bizModel = logicEntityDomainService.getLogicEntityInfoById(logicEntityId);
            bizModelDataBean = new BizModelDataBean(BizModelTypeEnum.LOGIC_ENTITY, bizModel);
        }
        return bizModelDataBean;
    }

    /**
     * 初始化指定分类的卡片区域
     */
    private void initControlAp(String classModel, String controlAp, String coinType) {
        // Matches configs against the current node id, its node type and the given classification
        // code, then renders them into the control with the given key.
        List<SceneCardConfigBean> showDataList = sceneCardConfigDomainService.getMatchedSceneCardConfigList(
                Long.parseLong(getCurNodeId()), getCurNodeType(), classModel);
        // 获取对应区域 展示到页面上
        renderCustomApData(controlAp, coinType, showDataList);
    }

    private void renderCustomApData(String apId, String coinType, List<SceneCardConfigBean> showDataList) {
        CustomControl customcontrol = this.getView().getControl(apId);
        // A form without this area simply gets no cards.
        if (customcontrol == null) {
            return;
        }
        // 随机数使每次下发的数据都不相同
        Map<String, Object> result = new HashMap<>(16);
        result.put(RANDOM, new SecureRandom().nextInt(10000000));
        result.put(SHOW_DATA, showDataList);
        result.put(CONTENT_ID, apId);
        // Only the presence of coinType matters: any non-empty argument sets the key to the value
        // of ENTITY.
        if (StringUtils.isNotEmpty(coinType)) {
            result.put(COIN_TYPE, ENTITY);
        }
        customcontrol.setData(result);
        // Refreshes the area so the data just set is sent to the page.
        this.getView().updateView(apId);
    }

    private void initControlAp() {
        // The four areas are filled in turn, each with one classification code: 1010 to
        // modelcustomcontrolap, 1020 to viewcustomcontrolap, 1030 to funccustomcontrolap and 1040
        // to relmodelcustomcontrolap. Only the viewcustomcontrolap area marks coinType, and each
        // call queries the matched configs again.
        initControlAp("1010", "modelcustomcontrolap", null);
        initControlAp("1020", "viewcustomcontrolap", ENTITY);
        initControlAp("1030", "funccustomcontrolap", null);
        initControlAp("1040", "relmodelcustomcontrolap", null);
    }
}
