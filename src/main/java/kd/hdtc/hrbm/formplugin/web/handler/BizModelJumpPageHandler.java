/*
 * Builds the show parameters used to open business-model pages: a questionnaire modal, an
 * entity-metadata list selector, a logic-entity list view, an add-person-info tab, extension-case
 * pages and a card tab page. Extension-case pages are resolved in two steps. First, an
 * extension-case record is obtained, either matched from a business model via its type and id or
 * loaded directly by id. Then dealShowPageParam looks up the target page's form metadata and picks
 * the parameter class from its model type. Several builders accept a callback that may adjust the
 * parameter; its return value is discarded, so any adjustment has to be made on the passed object
 * itself.
 */
package kd.hdtc.hrbm.formplugin.web.handler;

import java.util.Map;
import java.util.function.Function;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseDomainService;
import kd.hdtc.hrbm.business.domain.extcase.entity.IExtCaseEntityService;
import kd.hdtc.hrbm.business.domain.extcase.impl.ExtCaseDomainServiceImpl;
import kd.hdtc.hrbm.business.domain.model.IBizModelDataDomainService;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;
import kd.hdtc.hrbm.common.exception.HRBMBizException;
import kd.hdtc.hrbm.common.msgEnum.BizModelMsgEnum;
import kd.hdtc.hrdbs.business.entity.IBaseCommonDomainService;
import kd.hdtc.hrdbs.common.util.HDTCArrayUtils;
import kd.hdtc.hrdbs.common.util.IsvUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

public class BizModelJumpPageHandler {
    /**
     * The logger is named after ExtCaseDomainServiceImpl, so entries from this handler appear
     * under that class's log name.
     */
    private static final Log LOG = LogFactory.getLog(ExtCaseDomainServiceImpl.class);
    private final IExtCaseDomainService extCaseDomainService = ServiceFactory.getService(IExtCaseDomainService.class);
    private final ILogicEntityDomainService logicEntityDomainService = ServiceFactory.getService(ILogicEntityDomainService.class);
    private IExtCaseEntityService extCaseEntityService = ServiceFactory.getService(IExtCaseEntityService.class);
    private final IBizModelDataDomainService bizModelDataDomainService = ServiceFactory.getService(IBizModelDataDomainService.class);
    /**
     * Obtained from the hrdbs ServiceFactory rather than the hrbm one used for the other services.
     */
    private final IBaseCommonDomainService baseCommonDomainServiceImpl = kd.hdtc.hrdbs.business.common.ServiceFactory.getService(IBaseCommonDomainService.class);


    private BizModelJumpPageHandler() {
    }

    private static BizModelJumpPageHandler handler = null;

    public static BizModelJumpPageHandler getHandler() {
        // The instance is created on the first call and then reused by every later call.
        if (handler == null) {
            handler = new BizModelJumpPageHandler();
        }
        return handler;
    }

    /**
     * 获取问卷的显示参数
     *
     * @param formId
     * @param params
     * @param callBack
     * @return
     */
    public FormShowParameter getQuestPageParam(String formId, Map<String, String> params, CloseCallBack callBack) {
        // Opens the given form as a modal with the permission check turned off, and copies every
        // caller entry into its custom params; a close callback is attached only when one is
        // given.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setHasRight(false);
        showParameter.getCustomParams().putAll(params);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId(formId);
        if (callBack != null) {
            showParameter.setCloseCallBack(callBack);
        }
        return showParameter;
    }

    /**
     * 跳转到元数据的F7
     *
     * @param view
     * @param logicEntityId
     * @param callBack
     */
    public void showAddEntityMetadataF7(IFormView view, Long logicEntityId, CloseCallBack callBack) {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setFormId("bos_listf7");
        listShowParameter.setBillFormId("bos_entityobject");
        listShowParameter.setCaption(BizModelMsgEnum.ADD_ENTITY_METADATA_F7_TITLE.get());
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        OpenStyle style = new OpenStyle();
        StyleCss css = new StyleCss();
        style.setShowType(ShowType.Modal);
        css.setWidth("900px");
        css.setHeight("600px");
        style.setInlineStyleCss(css);
        listShowParameter.setCloseCallBack(callBack);
        listShowParameter.setOpenStyle(style);
        listShowParameter.setLookUp(true);
        listShowParameter.setMultiSelect(false);
        // 添加过滤条件
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        listFilterParameter.setQFilters(logicEntityDomainService.getAddEntityMetadataF7QFilter(logicEntityId));
        listShowParameter.setListFilterParameter(listFilterParameter);
        view.showForm(listShowParameter);
    }

    /**
     * 获取实体视图页面参数
     *
     * @param entityNumber
     * @param callBack
     * @param func
     * @return
     */
    public ListShowParameter getLogicEntityViewParam(
            String entityNumber,
            CloseCallBack callBack,
            Function<ListShowParameter, ListShowParameter> func) {
        // Modal list (1000x580) whose bill form is the entity number itself, not a lookup. It also
        // receives that number and an isExport flag as custom params.
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setFormId("hrbm_boslist");
        listShowParameter.setBillFormId(entityNumber);
        StyleCss cssValue = new StyleCss();
        cssValue.setWidth("1000px");
        cssValue.setHeight("580px");
        listShowParameter.getOpenStyle().setInlineStyleCss(cssValue);
        listShowParameter.setLookUp(false);
        listShowParameter.setShowTitle(true);
        listShowParameter.setCloseCallBack(callBack);
        listShowParameter.getPageId();
        listShowParameter.setCustomParam("isExport", true);
        // 逻辑实体编码
        listShowParameter.setCustomParam("entityNumber", entityNumber);
        // The callback runs last, so it can override any setting above.
        if (func != null) {
            func.apply(listShowParameter);
        }
        return listShowParameter;
    }

    /**
     * 获取添加人员信息的页面参数
     *
     * @param curLogicEntity
     * @return
     */
    public FormShowParameter getAddPersonInfoPageParam(DynamicObject curLogicEntity) {
        // A null entity yields null instead of a parameter, so callers must check the result
        // before showing it.
        if (curLogicEntity == null) {
            return null;
        }
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hrbm_addpersoninfo");
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setCustomParam("number", curLogicEntity.getString("number"));
        formShowParameter.setCustomParam("id", curLogicEntity.get("id"));
        return formShowParameter;
    }

    /**
     * 根据业务模型类型匹配查找要跳转的页面
     *
     * @param bizModelType
     * @return
     */
    public FormShowParameter getMatchPageParamByType(
            Long bizModelId,
            BizModelTypeEnum bizModelType,
            Function<? super FormShowParameter, ? super FormShowParameter> func) {
        // Both arguments are required. Every failure path in this method and the ones below raises
        // the same "no extension scenario matched" exception.
        if (bizModelType == null || bizModelId == null) {
            LOG.info("ExtCaseDomainServiceImpl.getMatchPageParamByType() bizModelDataBean is illegal");
            throw new HRBMBizException(ResManager.loadKDString("未匹配到扩展场景，请联系系统管理员。", "ExtCaseDomainServiceImpl_0", "hdtc-hrbm-business", new Object[0]));
        }

        // 查询模型数据
        BizModelDataBean bizModelDataBean = bizModelDataDomainService.getBizModelInfoById(bizModelType, bizModelId);
        if (bizModelDataBean == null || bizModelDataBean.getBizModel() == null) {
            LOG.info("ExtCaseDomainServiceImpl.getMatchPageParamByType() bizModelDataBean is illegal");
            throw new HRBMBizException(ResManager.loadKDString("未匹配到扩展场景，请联系系统管理员。", "ExtCaseDomainServiceImpl_0", "hdtc-hrbm-business", new Object[0]));
        }
        // Starts as true and is recomputed only for LOGIC_ENTITY models, from the model's isv
        // field; every other model type is matched as the current ISV.
        boolean isCurrentIsv = true;
        if (bizModelType == BizModelTypeEnum.LOGIC_ENTITY) {
            String isv = bizModelDataBean.getBizModel().getString("isv");
            if (IsvUtils.isCurrentIsv(isv)) {
                isCurrentIsv = true;
            } else {
                isCurrentIsv = false;
            }
        }
        DynamicObject extCaseDy = extCaseDomainService.getMatchedExtCase(bizModelDataBean, isCurrentIsv);
        return dealShowPageParam(extCaseDy, func);
    }

    /**
     * 根据扩展场景查找要跳转的页面
     *
     * @param extCaseId
     * @return
     */
    public FormShowParameter getParamByExtCase(
            Long extCaseId,
            Function<? super FormShowParameter, ? super FormShowParameter> func) {

        // Loads only casepage, type and id, which are exactly the fields dealShowPageParam reads.
        DynamicObject extCase = extCaseEntityService.queryOriginalOne(String.join(",", "casepage", "type", "id"), extCaseId);
        if (extCase == null) {
            LOG.info("ExtCaseDomainServiceImpl.getMatchPageParamByType() bizModelDataBean is illegal");
            throw new HRBMBizException(ResManager.loadKDString("未匹配到扩展场景，请联系系统管理员。", "ExtCaseDomainServiceImpl_0", "hdtc-hrbm-business", new Object[0]));
        }
        return dealShowPageParam(extCase, func);
    }

    /**
     * 处理要跳转页面的参数
     *
     * @param extCase
     * @param func
     * @return
     */
    private FormShowParameter dealShowPageParam(
            DynamicObject extCase, Function<? super FormShowParameter, ? super FormShowParameter> func) {
        String matchedPage = extCase.getString("casepage");
        // 类型为10时，统一跳转到hrbm_logicentity_display 页面
        if (StringUtils.equals(extCase.getString("type"), "10")) {
            matchedPage = "hrbm_logicentity_display";
        }
        // Looks up the page's form metadata by number and uses the first match; if nothing is
        // found, an exception is thrown.
        DynamicObject[] entityObjArr = baseCommonDomainServiceImpl.queryByFilter(
                "bos_formmeta", "id,number,modeltype", new QFilter[]{new QFilter("number", "=", matchedPage)});
        if (HDTCArrayUtils.isEmpty(entityObjArr)) {
            LOG.info("ExtCaseDomainServiceImpl query entity is null");
            throw new HRBMBizException(ResManager.loadKDString("未匹配到扩展场景，请联系系统管理员。", "ExtCaseDomainServiceImpl_0", "hdtc-hrbm-business", new Object[0]));
        }
        DynamicObject entityObj = entityObjArr[0];
        String pageType = entityObj.getString("modeltype");
        FormShowParameter showParameter;
        // Maps the model type to a parameter class: BillFormModel gives a bill parameter,
        // BaseFormModel a base-data parameter, QueryListModel a list parameter, and anything else
        // a plain form parameter.
        if (StringUtils.equals("BillFormModel", pageType)) {
            showParameter = new BillShowParameter();
        } else if (StringUtils.equals("BaseFormModel", pageType)) {
            showParameter = new BaseShowParameter();
        } else if (StringUtils.equals("QueryListModel", pageType)) {
            showParameter = new ListShowParameter();
        } else {
            showParameter = new FormShowParameter();
        }
        showParameter.setFormId(matchedPage);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Passes the extension-case id as a string so the opened page can identify its case.
        showParameter.setCustomParam("logicentity_extCaseKey", extCase.getString("id"));
        // 配置页面无需权限
        showParameter.setHasRight(false);
        if (func != null) {
            // The callback's return value is ignored; only changes it makes to showParameter
            // itself take effect.
            func.apply(showParameter);
        }
        return showParameter;
    }

    /**
     * Opens hrbm_allextcaseop in a new main tab without a permission check. The same bizObjId is
     * sent under the bizobj, id and bizmodel keys, alongside the card config id and the model
     * type.
     */
    public FormShowParameter getCardTabShowPagePram(String sceneCardConfigId, String bizModelType, String bizObjId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrbm_allextcaseop");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // 配置页面无需权限
        showParameter.setHasRight(false);
        showParameter.setCustomParam("bizobj", bizObjId);
        showParameter.setCustomParam("id", bizObjId);
        showParameter.setCustomParam("mainCardId", sceneCardConfigId);
        showParameter.setCustomParam("bizmodeltype", bizModelType);
        showParameter.setCustomParam("bizmodel", bizObjId);
        return showParameter;
    }

}
