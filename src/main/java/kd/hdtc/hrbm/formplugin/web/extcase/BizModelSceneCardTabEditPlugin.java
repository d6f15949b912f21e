/*
 * Opens the recommended function pages configured for a scene card as embedded tabs under a
 * business model's header. preOpenForm checks the mainCardId, bizmodeltype and bizmodel custom
 * params and cancels the open when the model is missing, not enabled, or has no related functions.
 * beforeBindData fills the header labels, then opens each related function's page in the tab
 * control. Each page's show parameter is built from the function's JSON param rule and can be
 * adjusted by a handler class named in that rule. The page cache maps each tab's page id to its
 * recommendation text, which tabSelected reads to fill the function description label; it also
 * records the hrbm_sclogicview page id so that tab is refreshed when selected.
 */
package kd.hdtc.hrbm.formplugin.web.extcase;

import com.google.common.base.Joiner;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.Tips;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.ISceneCardConfigDomainService;
import kd.hdtc.hrbm.business.domain.extcase.bean.SceneCardConfigRelFunctionBean;
import kd.hdtc.hrbm.business.domain.model.IBizModelDataDomainService;
import kd.hdtc.hrbm.business.domain.model.IPropDomainService;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;
import kd.hdtc.hrbm.common.enums.ExtCaseCardParamEnum;
import kd.hdtc.hrbm.formplugin.web.handler.common.ISceneCardShowParameterHandler;
import kd.hdtc.hrdbs.business.entity.IBaseCommonDomainService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.HDTCArrayUtils;
import kd.hdtc.hrdbs.common.util.IsvUtils;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;

/**
 * Reacts to clicks on the close control of the success message and to switching between embedded
 * tabs.
 */
public class BizModelSceneCardTabEditPlugin extends HDTCDataBaseEdit implements ClickListener, TabSelectListener {

    private static final Log LOG = LogFactory.getLog(BizModelSceneCardTabEditPlugin.class);

    /**
     * Key of the tab control; it is both the listener source and the target key that embeds opened
     * pages as tabs.
     */
    private static final String TAB_AP = "tabap";

    private static final String CLOSE_AP = "closesuccess";

    /**
     * Param rule openType value that opens the page as a list instead of by its model type.
     */
    private static final String OPEN_TYPE_LIST = "list";

    /**
     * List form used when a list-type rule gives no listFormId of its own.
     */
    private static final String BOS_LIST = "bos_list";

    private static final String BIZ_MODEL_NAME = "bizmodelname";

    private static final String BIZ_MODEL_NUMBER = "bizmodelnumber";

    /**
     * Third label fed with the same model name as BIZ_MODEL_NAME.
     */
    private static final String BIZ_MODEL_NAME_LA = "entityname";

    private static final String BIZ_MODEL_PROP = "props";

    private static final String SUCCESS_INFO = "successinfo";

    /**
     * Container of the success message; hidden at bind time and by the close click.
     */
    private static final String SUCCESS_INFO_AP = "successinfoap";

    private static final String FUNC_DESC = "funcdesc";

    /**
     * Metadata fields read per form: number keys the lookup map, modeltype picks the show
     * parameter class, bizappid becomes the page's app id.
     */
    private static final String SELECT_FIELD = "id,number,modeltype,bizappid";

    /**
     * Domain services are fetched once per plugin instance and reused by both lifecycle events.
     */
    private final ISceneCardConfigDomainService sceneCardConfigDomainService = ServiceFactory.getService(ISceneCardConfigDomainService.class);

    private final IBizModelDataDomainService bizModelDataDomainService = ServiceFactory.getService(IBizModelDataDomainService.class);

    /**
     * Obtained from the hrdbs ServiceFactory, not the hrbm one imported above.
     */
    private final IBaseCommonDomainService baseCommonDomainServiceImpl = kd.hdtc.hrdbs.business.common.ServiceFactory.getService(IBaseCommonDomainService.class);

    private final IPropDomainService propDomainService = ServiceFactory.getService(IPropDomainService.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Needed so tabSelected runs and the function description follows the active tab.
        Tab tab = getView().getControl(TAB_AP);
        tab.addTabSelectListener(this);
        addClickListeners(CLOSE_AP);
    }

    @Override
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        // 点击关闭
        if (CLOSE_AP.equals(source.getKey())) {
            // Undoes the panel shown in beforeBindData when an op_result param was passed.
            this.getView().setVisible(Boolean.FALSE, SUCCESS_INFO_AP);
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        FormShowParameter formShowParameter = e.getFormShowParameter();
        String sceneCardConfigId = formShowParameter.getCustomParam("mainCardId");
        String bizModelType = formShowParameter.getCustomParam("bizmodeltype");
        String bizObjId = formShowParameter.getCustomParam("bizmodel");
        // All three params must be present; bizmodeltype must also parse as an int and the other
        // two as longs, since the parse calls below do not catch errors.
        if (StringUtils.isEmpty(sceneCardConfigId) || StringUtils.isEmpty(bizModelType) || StringUtils.isEmpty(bizObjId)) {
            e.setCancel(true);
            LOG.warn("BizModelSceneCardTabEditPlugin preOpenForm param invalid sceneCardConfigId:{}  bizModelType:{} bizObjId:{}", sceneCardConfigId, bizModelType, bizObjId);
            return;
        }
        // bizmodeltype carries a level number that is mapped to the model type enum before the
        // lookup.
        BizModelDataBean bizModelDataBean = bizModelDataDomainService.getValidBizModelInfoById(BizModelTypeEnum.getBizModelTypeByLevel(Integer.parseInt(bizModelType)), Long.parseLong(bizObjId));
        if (bizModelDataBean == null || bizModelDataBean.getBizModel() == null) {
            LOG.warn("BizModelSceneCardTabEditPlugin preOpenForm query data error sceneCardConfigId:{}  bizModelType:{} bizObjId:{}", sceneCardConfigId, bizModelType, bizObjId);
            e.setCancel(true);
            return;
        }
        // 停用的数据不打开页面
        String enable = bizModelDataBean.getBizModel().getString("enable");
        // Only the value "1" counts as enabled; any other value, null included, cancels the open.
        if (!StringUtils.equals("1", enable)) {
            LOG.warn("BizModelSceneCardTabEditPlugin preOpenForm data is enabled sceneCardConfigId:{}  bizModelType:{} bizObjId:{}", sceneCardConfigId, bizModelType, bizObjId);
            e.setCancel(true);
            return;
        }
        String name = bizModelDataBean.getBizModel().getString("name");
        if (StringUtils.isNotEmpty(name)) {
            // The model name fills %1$s of the localized caption template, so a model named A gets
            // a caption beginning with "A-".
            String pageName = String.format(ResManager.loadKDString("%1$s-系统推荐配置功能", "BizModelSceneCardTabEditPlugin_0", "hdtc-hrbm-formplugin", new Object[0]), name);
            formShowParameter.setCaption(pageName);
        }
        // The list is fetched here only to block an empty page; beforeBindData fetches it again to
        // build the tabs.
        List<SceneCardConfigRelFunctionBean> relFunctionBeanList = sceneCardConfigDomainService.getSceneCardConfigRelFunctionList(Long.parseLong(sceneCardConfigId), bizModelDataBean);
        if (CollectionUtils.isEmpty(relFunctionBeanList)) {
            e.setCancel(true);
            LOG.warn("BizModelSceneCardTabEditPlugin preOpenForm has no relFunction sceneCardConfigId:{}  bizModelType:{} bizObjId:{}", sceneCardConfigId, bizModelType, bizObjId);
            return;
        }

    }

    @Override
    public void beforeBindData(EventObject e) {
        // Hidden first so the message appears only when op_result is non-empty.
        this.getView().setVisible(Boolean.FALSE, SUCCESS_INFO_AP);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String bizModelType = formShowParameter.getCustomParam("bizmodeltype");
        String bizModelId = formShowParameter.getCustomParam("bizmodel");
        String sceneCardConfigId = formShowParameter.getCustomParam("mainCardId");
        String opResult = formShowParameter.getCustomParam("op_result");
        if (StringUtils.isNotEmpty(opResult)) {
            this.setLabelValue(SUCCESS_INFO, opResult);
            this.getView().setVisible(Boolean.TRUE, SUCCESS_INFO_AP);
        }
        // No empty or number checks here; the params are assumed valid because preOpenForm cancels
        // the open otherwise.
        BizModelDataBean bizModelDataBean = bizModelDataDomainService.getValidBizModelInfoById(BizModelTypeEnum.getBizModelTypeByLevel(Integer.parseInt(bizModelType)),
            Long.parseLong(bizModelId));
        if (bizModelDataBean == null || bizModelDataBean.getBizModel() == null) {
            // On this path no tabs are opened and super.beforeBindData is not called.
            this.getView().showErrorNotification("data is error");
        } else {
            DynamicObject bizModel = bizModelDataBean.getBizModel();
            String number = bizModel.getString("number");
            String name = bizModel.getString("name");
            // 业务实体名称
            this.setLabelValue(BIZ_MODEL_NAME, name);
            // 业务实体编码
            this.setLabelValue(BIZ_MODEL_NUMBER, number);
            // 业务实体名称
            this.setLabelValue(BIZ_MODEL_NAME_LA, name);

            // 计算属性
            if (bizModelDataBean.getBizModelType() == BizModelTypeEnum.LOGIC_ENTITY) {
                List<DynamicObject> propList = propDomainService.getExcludeWhitePropInfobyLogicEntityId(Long.parseLong(bizModelId));
                if (CollectionUtils.isNotEmpty(propList)) {
                    // 过滤掉其他ISV的属性
                    List<String> nameList = propList.stream().filter(data -> IsvUtils.isCurrentIsv(data.getString("isv")))
                        .map(data -> data.getString("name")).collect(Collectors.toList());
                    this.setLabelValue(BIZ_MODEL_PROP, Joiner.on(",").join(nameList));
                }
            }
            // 页面设计卡片配置
            List<SceneCardConfigRelFunctionBean> relFunctionBeanList = sceneCardConfigDomainService.getSceneCardConfigRelFunctionList(Long.parseLong(sceneCardConfigId), bizModelDataBean);
            int index = 0;
            FormShowParameter firstParam = null;
            // Each function's page number is used as a form number to look up its metadata in
            // bos_formmeta.
            List<String> formIdList =
                relFunctionBeanList.stream().map(SceneCardConfigRelFunctionBean::getPageNumber).collect(Collectors.toList());
            DynamicObject[] entityObjArr = baseCommonDomainServiceImpl.queryByFilter("bos_formmeta", SELECT_FIELD,
                    new QFilter[] {new QFilter("number", "in", formIdList)});

            // Returning here also skips super.beforeBindData.
            if (HDTCArrayUtils.isEmpty(entityObjArr)) {
                LOG.warn("BizModelSceneCardTabEditPlugin beforeBindData entityObjArr is null formIdList:{}", formIdList);
                return;
            }
            // 按表单编码建立表单元数据映射
            Map<String, DynamicObject> entityMap = Arrays.stream(entityObjArr).collect(Collectors.toMap(data -> data.getString("number"), dy -> dy, (v1, v2) -> v2));
            for (SceneCardConfigRelFunctionBean sceneCardConfigRelFunctionBean : relFunctionBeanList) {
                String formId = sceneCardConfigRelFunctionBean.getPageNumber();
                DynamicObject entityObj = entityMap.get(formId);
                // Functions whose page has no metadata row are skipped and get no tab.
                if (entityObj == null) {
                    continue;
                }
                String pageType = entityObj.getString("modeltype");
                if (StringUtils.isEmpty(formId)) {
                    continue;
                }
                String bizAppId = entityObj.getString("bizappid");
                String paramRule = sceneCardConfigRelFunctionBean.getParamRule();
                // 根据参数规则构建需要打开的页面的参数
                FormShowParameter showParameter = getParamByParamRule(paramRule, formId, pageType);

                // The logic view page id is remembered so tabSelected can refresh that tab each
                // time it is chosen.
                if ("hrbm_sclogicview".equals(sceneCardConfigRelFunctionBean.getPageNumber())) {
                    this.getView().getPageCache().put("sclogicpageId", showParameter.getPageId());
                }

                // getParamByParamRule can return a parameter without a form id after a parse
                // error; such functions get no tab.
                if (StringUtils.isEmpty(showParameter.getFormId())) {
                    continue;
                }
                // The callback runs after the tab style is set and changes the same parameter
                // object in place.
                this.buildCommonValueToParam(showParameter, parameter -> {
                    // Stores the recommendation text under the tab's page id; tabSelected reads it
                    // back by tab key.
                    this.getView().getPageCache().put(parameter.getPageId(), sceneCardConfigRelFunctionBean.getRecommendDesc().getLocaleValue());
                    // 关联模型卡片ID
                    List<DynamicObject> relModelCardDyList = sceneCardConfigRelFunctionBean.getRelModelCardList();
                    if (CollectionUtils.isNotEmpty(relModelCardDyList)) {
                        // Reads the referenced card ids from the fbasedataid_id field of each
                        // related model card row.
                        List<Long> relModelCardIdList = relModelCardDyList.stream().map(t -> t.getLong("fbasedataid_id")).collect(Collectors.toList());
                        if (CollectionUtils.isEmpty(relModelCardIdList)) {
                            LOG.info("BizModelSceneCardTabEntityPlugin beforeBindData relModelCardIdList is empty");
                        }
                        parameter.setCustomParam("relModelCardIdList", relModelCardIdList);
                    }
                    parameter.setCustomParam("sceneCardconfigid", sceneCardConfigId);
                    parameter.setCustomParam("bizmodeltype", bizModelType);
                    // bizmodel is passed on as a Long while bizmodeltype stays the incoming
                    // string.
                    parameter.setCustomParam("bizmodel", Long.parseLong(bizModelId));
                    // 设置通用详情页面参数
                    parameter.setCustomParam("id", Long.parseLong(bizModelId));
                    parameter.setCustomParam("number", number);
                    parameter.setCustomParam("hideExit", true);
                    parameter.setAppId(bizAppId);
                    parameter.setHasRight(false);
                    parameter.setCustomParam("checkRightAppId", bizAppId);
                    parameter.setCustomParam("close_btn_hide", true);
                    // The caption and ue_param are set only when the function has a non-empty
                    // localized name.
                    if (sceneCardConfigRelFunctionBean != null && StringUtils.isNotEmpty(sceneCardConfigRelFunctionBean.getFunctionName().getLocaleValue())) {
                        parameter.setCaption(sceneCardConfigRelFunctionBean.getFunctionName().getLocaleValue());
                        parameter.setCustomParam("ue_param", "true");
                    }
                    return parameter;
                });
                //根据插件扩展类处理参数
                String plugin = showParameter.getCustomParam(ExtCaseCardParamEnum.PLUGIN.getParamKey());
                if (StringUtils.isNotEmpty(plugin)) {
                    dealParameterByPlugin(plugin, showParameter);
                }

                // The first opened tab is the default one to activate.
                if (index == 0) {
                    firstParam = showParameter;
                }
                // When the incoming sceneCardconfigid equals this function's relCardId as text
                // (e.g. "123" and 123L), this tab is activated instead; a later match replaces an
                // earlier one.
                if (formShowParameter.getCustomParam("sceneCardconfigid") != null
                    && sceneCardConfigRelFunctionBean.getRelCardId() != null && formShowParameter
                    .getCustomParam("sceneCardconfigid").equals(String.valueOf(sceneCardConfigRelFunctionBean.getRelCardId()))) {
                    // Both branches open the page; the condition only decides which tab ends up
                    // activated.
                    this.getView().showForm(showParameter);
                    firstParam = showParameter;
                } else {
                    this.getView().showForm(showParameter);
                }
                index++;
            }
            // Activates the chosen tab's view and sends its action to the client so that tab is
            // shown first.
            if (firstParam != null && StringUtils.isNotEmpty(firstParam.getPageId())) {
                IFormView view = SessionManager.getCurrent().getViewNoPlugin(firstParam.getPageId());
                view.activate();
                this.getView().sendFormAction(view);
            }
            super.beforeBindData(e);
        }
    }

    /**
     * The callback's return value is ignored; it must change the given parameter directly.
     */
    private void buildCommonValueToParam(FormShowParameter parameter, Function<FormShowParameter, FormShowParameter> func) {
        // 嵌入标签页的形式打开页面
        parameter.getOpenStyle().setShowType(ShowType.NewTabPage);
        StyleCss css = new StyleCss();
        css.setHeight("100%");
        parameter.getOpenStyle().setInlineStyleCss(css);
        // 设置该参数才能嵌入标签页打开
        parameter.getOpenStyle().setTargetKey(TAB_AP);
        if (func != null) {
            func.apply(parameter);
        }
    }

    /**
     * Reads openType, listFormId, plugin and lookUp from the JSON rule. A list openType returns a
     * ListShowParameter whose bill form is formId and whose form is listFormId or bos_list.
     * Otherwise the class follows modeltype: BillFormModel, BaseFormModel and QueryListModel get
     * bill, base and list parameters, any other value a plain one. Every rule entry is also copied
     * into the custom params. On an exception it logs and returns whatever was built so far.
     */
    private FormShowParameter getParamByParamRule(String paramRule, String formId, String pageType) {
        FormShowParameter showParameter = new FormShowParameter();
        try {
            String openType = "";
            String listFormId = "";
            String plugin = "";
            String lookUp = "";
            Map mappingRuleMap = null;
            // An empty rule leaves every setting empty and the map null, so no custom params are
            // copied.
            if (StringUtils.isNotEmpty(paramRule)) {
                mappingRuleMap = JsonUtils.castType(paramRule, Map.class);
                openType = (String) mappingRuleMap.get(ExtCaseCardParamEnum.OPEN_TYPE.getParamKey());
                listFormId = (String) mappingRuleMap.get(ExtCaseCardParamEnum.LIST_FORM_ID.getParamKey());
                plugin = (String) mappingRuleMap.get(ExtCaseCardParamEnum.PLUGIN.getParamKey());
                lookUp = (String) mappingRuleMap.get(ExtCaseCardParamEnum.LOOK_UP.getParamKey());
            }
            // 判断是否以列表方式打开
            if (StringUtils.equals(openType, OPEN_TYPE_LIST)) {
                ListShowParameter listShowParameter = new ListShowParameter();
                listShowParameter.setBillFormId(formId);
                if (StringUtils.isNotEmpty(listFormId)) {
                    listShowParameter.setFormId(listFormId);
                } else {
                    listShowParameter.setFormId(BOS_LIST);
                }
                // Any non-empty lookUp value turns on lookup mode.
                if (StringUtils.isNotEmpty(lookUp)) {
                    listShowParameter.setLookUp(true);
                }
                listShowParameter.setCustomParam(ExtCaseCardParamEnum.PLUGIN.getParamKey(), plugin);
                if (CollectionUtils.isNotEmpty(mappingRuleMap)) {
                    // Copied after plugin is set, so rule entries with the same key overwrite
                    // earlier custom params.
                    listShowParameter.getCustomParams().putAll(mappingRuleMap);
                }
                return listShowParameter;
            }
            if (StringUtils.equals("BillFormModel", pageType)) {
                showParameter = new BillShowParameter();
            } else if (StringUtils.equals("BaseFormModel", pageType)) {
                showParameter = new BaseShowParameter();
            } else if (StringUtils.equals("QueryListModel", pageType)) {
                showParameter = new ListShowParameter();
            }
            showParameter.setFormId(formId);
            showParameter.setCustomParam(ExtCaseCardParamEnum.PLUGIN.getParamKey(), plugin);
            if (CollectionUtils.isNotEmpty(mappingRuleMap)) {
                showParameter.getCustomParams().putAll(mappingRuleMap);
            }
        } catch (Exception ex) {
            LOG.error("dealParamRule error paramRule:{}", paramRule);
            LOG.error("dealParamRule error,", ex);
        }
        return showParameter;
    }

    /**
     * Loads the named class, requires it to implement ISceneCardShowParameterHandler, creates it
     * with its no-argument constructor and calls dealParameter on the parameter. Any failure is
     * logged and the parameter is left as it was, so the tab still opens.
     */
    private void dealParameterByPlugin(String plugin, FormShowParameter showParameter) {
        if (StringUtils.isEmpty(plugin)) {
            return;
        }
        Class<?> pluginClass = getClassByFullPath(plugin);
        Class<ISceneCardShowParameterHandler> serviceInterface = ISceneCardShowParameterHandler.class;
        if (pluginClass == null || !serviceInterface.isAssignableFrom(pluginClass)) {
            //插件路径不存在，或者类不实现对应的接口
            return;
        }
        try {
            Object instance = pluginClass.newInstance();
            pluginClass.getMethod("dealParameter", FormShowParameter.class).invoke(instance, showParameter);
        } catch (NoSuchMethodException e) {
            LOG.error("dealParameterByPlugin error,NoSuchMethodException plugin:{}", plugin);
            LOG.error("dealParameterByPlugin error,NoSuchMethodException ", e);
        } catch (InstantiationException e) {
            LOG.error("dealParameterByPlugin error,InstantiationException plugin:{}", plugin);
            LOG.error("dealParameterByPlugin error,InstantiationException ", e);
        } catch (IllegalAccessException e) {
            LOG.error("dealParameterByPlugin error,IllegalAccessException plugin:{}", plugin);
            LOG.error("dealParameterByPlugin error,IllegalAccessException ", e);
        } catch (InvocationTargetException e) {
            LOG.error("dealParameterByPlugin error,InvocationTargetException plugin:{}", plugin);
            LOG.error("dealParameterByPlugin error,InvocationTargetException ", e);
        }
    }

    /**
     * Returns null when the class cannot be resolved, which makes dealParameterByPlugin skip the
     * handler.
     */
    private Class<?> getClassByFullPath(String plugin) {
        try {
            return TypesContainer.getOrRegister(plugin);
        } catch (Exception e) {
            LOG.error("getClassByFullPath error,plugin:{}", plugin);
            LOG.error("getClassByFullPath error,", e);
        }
        return null;
    }

    // 给标签赋值
    private void setLabelValue(String labelKey, String value) {
        Label label = this.getView().getControl(labelKey);
        if (label != null) {
            label.setText(value);
        }
    }

    // 给标签赋值并设置提示
    private void setLabelTipValue(String labelKey, String value) {
        Label label = this.getView().getControl(labelKey);
        if (label != null) {
            label.setText(value);
            Tips tips = new Tips();
            tips.setContent(new LocaleString(value));
            tips.setType("text");
            tips.setShowIcon(false);
            label.addTips(tips);
        }
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        // The tab key is used to look up the recommendation text cached under the page id in
        // beforeBindData.
        String subTabKey = tabSelectEvent.getTabKey();
        String funcDesc = this.getView().getPageCache().get(subTabKey);
        setLabelTipValue(FUNC_DESC, String.format(ResManager.loadKDString("功能说明：%1$s", "BizModelSceneCardTabEditPlugin_1", "hdtc-hrbm-formplugin", new Object[0]), funcDesc));
        String pageId = this.getView().getPageCache().get("sclogicpageId");
        // Only the hrbm_sclogicview tab is refreshed and pushed to the client on each selection.
        if (StringUtils.isNotEmpty(pageId) && pageId.equals(subTabKey)) {
            IFormView childView = this.getView().getView(tabSelectEvent.getTabKey());
            childView.updateView();
            this.getView().sendFormAction(childView);
        }
    }
}
