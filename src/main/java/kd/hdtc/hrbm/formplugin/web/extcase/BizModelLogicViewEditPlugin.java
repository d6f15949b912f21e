/*
 * Shows the logic views of a business model by embedding a list of the "hrbm_entitycardentry" form
 * inside this page. After data binding, it reads the business model id from the "bizmodel"
 * parameter and loads that model's entity cards. It then opens the list in the "flexpanelap"
 * container, filtered to the cards' logic entities and ordered by "index".
 */
package kd.hdtc.hrbm.formplugin.web.extcase;

import java.util.Arrays;
import java.util.EventObject;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IEntityCardDomainService;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;

/**
 * @description: 逻辑实体详情页面-逻辑视图标签页自定义插件
 */
public class BizModelLogicViewEditPlugin extends AbstractHDTCFormPlugin {

    private static final String FLEX_PANEL_AP = "flexpanelap";

    /**
     * Fetched once per plugin instance and used only to load the model's entity cards.
     */
    private final IEntityCardDomainService entityCardDomainService = ServiceFactory.getService(IEntityCardDomainService.class);
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.initViewListData();
    }

    private void initViewListData() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The caller must pass the business model id as a Long under "bizmodel".
        Long bizModelId = formShowParameter.getCustomParam("bizmodel");
        DynamicObject[] entityCards = entityCardDomainService.queryEntityCards(bizModelId);
        // Gathers each card's "logicentity" id into a set, so a logic entity used by several cards
        // appears once in the filter.
        Set<Long> logicIdSet = Arrays.stream(entityCards)
                .map(dy -> dy.getLong("logicentity"))
                .collect(Collectors.toSet());
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId("hrbm_entitycardentry");
        listShowParameter.getOpenStyle().setTargetKey(FLEX_PANEL_AP);
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // The list shows only rows whose "logicentity" is in the set. With no cards, the set is
        // empty.
        listShowParameter.getListFilterParameter().setFilter(new QFilter("logicentity", "in", logicIdSet));
        listShowParameter.getListFilterParameter().setOrderBy("index");
        this.getView().showForm(listShowParameter);
        // Refreshes "entryentity" after the list has been shown.
        this.getView().updateView("entryentity");
    }
}
