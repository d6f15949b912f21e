/*
 * Exercises the scene-card pages: the card areas of the business-model extension page, the dialogs
 * a card click opens, the page that follows the select-logic-entity dialog, the
 * recommended-configuration tab page, save-and-effect of a logic entity, and editing scene card
 * configs. Tests click a card through customEvent, answer its dialog with choose, then inspect the
 * page found by view(formId). The range of a card is read through ISceneCardConfigDomainService,
 * which caches it, so the last tests check which save paths clear that cache.
 */
package kd.hdtc.hrbm.formplugin.web.extcase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.FormTestSupport;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseManageDomainService;
import kd.hdtc.hrbm.business.domain.extcase.bean.SceneCardConfigBean;

class SceneCardPluginsTest extends FormTestSupport {

    /**
     * Reads back the management row written for case 1001, to check its status and the task it
     * points at.
     */
    private final IExtCaseManageDomainService manage = ServiceFactory.getService(IExtCaseManageDomainService.class);

    @SuppressWarnings("unchecked")
    private static List<String> cardIds(FormView view, String key) {
        // Reads the showData list the page put into the custom control and returns the card ids in
        // display order; the cast is unchecked.
        return ((List<SceneCardConfigBean>) ((CustomControl) view.getControl(key)).getData().get("showData"))
                .stream().map(SceneCardConfigBean::getId).collect(Collectors.toList());
    }

    private static String lastMessage(FormView view) {
        return view.getMessages().get(view.getMessages().size() - 1);
    }

    private static FormView tabPage(String mainCardId, String bizModelType, String bizModel, String sceneCardConfigId) {
        // A HashMap is used because sceneCardConfigId may be null, which Map.of rejects.
        Map<String, Object> params = new HashMap<>();
        params.put("mainCardId", mainCardId);
        params.put("bizmodeltype", bizModelType);
        params.put("bizmodel", bizModel);
        params.put("sceneCardconfigid", sceneCardConfigId);
        return openForm("hrbm_allextcaseop", params);
    }

    /** The select-logic-entity dialog answers with the chosen entity. */
    private static void choose(long logicEntityId, String cardId) {
        FormView dialog = view("hrbm_select_logicentity");
        // The map is copied into a HashMap so that the page receiving the returned data gets a
        // mutable map.
        dialog.returnDataToParent(new HashMap<>(Map.of("logicntityid", logicEntityId, "sceneCardconfigid", cardId)));
        dialog.close();
    }

    @Test
    void cardAreasShowTheMatchedCardsSortedByIndex() {
        FormView page = openForm("hrbm_bizmodelextcase", Map.of());
        // All 15 matched function cards are shown, and the lowest index, 3001, comes first.
        assertEquals(15, cardIds(page, "funccustomcontrolap").size());
        assertEquals("3001", cardIds(page, "funccustomcontrolap").get(0));
        assertEquals(List.of("6002"), cardIds(page, "viewcustomcontrolap"));
        assertEquals(List.of("6001"), cardIds(page, "modelcustomcontrolap"));

        // Ids passed as 3012, 3009 come back as 3009, 3012, so the order follows card index, not
        // input order.
        FormView cards = openForm("hrbm_sclogicard", Map.of("relModelCardIdList", List.of(3012L, 3009L)));
        assertEquals(List.of("3009", "3012"), cardIds(cards, "customcontrolap"));
    }

    @Test
    void cardClickOpensTheDialogOfItsStrategy() {
        FormView page = openForm("hrbm_bizmodelextcase", Map.of());
        // A payload without an id must leave the page working for the clicks that follow.
        page.customEvent("funccustomcontrolap", "clickCardHandle", "{}");
        page.customEvent("funccustomcontrolap", "clickCardHandle", "{\"id\":3014}");
        assertEquals("hrbm_wtcformulacfgtool", view("hrbm_wtcformulacfgtool").getFormId());
        DynamicObject retrieval = Store.loadSingle("hrbm_baseconfig", 7093L);
        // Setting base config 7093 to "false" closes card 3014, which then shows the not-open
        // message instead of the tool.
        retrieval.set("value", "false");
        Store.save(retrieval);
        page.customEvent("funccustomcontrolap", "clickCardHandle", "{\"id\":3014}");
        assertEquals("此功能暂未开放，敬请期待。", lastMessage(page));

        page.customEvent("funccustomcontrolap", "clickCardHandle", "{\"id\":3009}");
        // The business object id reaches the dialog as the string "31".
        assertEquals("31", view("hrbm_select_logicentity").getFormShowParameter().getCustomParam("bizobj"));
        view("hrbm_select_logicentity").close();

        page.customEvent("funccustomcontrolap", "clickCardHandle", "{\"id\":3001}");
        assertEquals("3001", view("hrbm_entryquest").getFormShowParameter().getCustomParam("sceneCardconfigid"));
    }

    @Test
    void cardDialogReturnOpensThePageOfTheJumpTypeOrVetoes() {
        FormView page = openForm("hrbm_bizmodelextcase", Map.of());
        page.customEvent("funccustomcontrolap", "clickCardHandle", "{\"id\":3009}");
        // Entity 102 returned for card 3009 opens the entity display read-only, carrying case key
        // 1030.
        choose(102L, "3009");
        FormView display = view("hrbm_logicentity_display");
        assertEquals(OperationStatus.VIEW, display.getFormShowParameter().getStatus());
        assertEquals(102L, display.getModel().getDataEntity().getPkValue());
        assertEquals("1030", display.getFormShowParameter().getCustomParam("logicentity_extCaseKey"));
        display.close();

        page.customEvent("funccustomcontrolap", "clickCardHandle", "{\"id\":3012}");
        choose(103L, "3012");
        // Entity 103 is not effective, so this card vetoes with a message.
        assertEquals("只允许添加已生效的子实体。", lastMessage(page));

        page.customEvent("funccustomcontrolap", "clickCardHandle", "{\"id\":6003}");
        // Function card 6003 opens the recommended page with its main card, 6001.
        choose(102L, "6003");
        assertEquals("6001", view("hrbm_allextcaseop").getFormShowParameter().getCustomParam("mainCardId"));
    }

    @Test
    void functionCardWithoutAMainCardTips() {
        FormView page = openForm("hrbm_bizmodelextcase", Map.of());
        DynamicObject card = Store.loadSingle("hrbm_scenecardconfig", 6001L);
        // With main card 6001 disabled, the function card finds no main card and tips instead.
        card.set("enable", "0");
        Store.save(card);
        page.customEvent("funccustomcontrolap", "clickCardHandle", "{\"id\":6003}");
        choose(102L, "6003");
        assertEquals("未匹配到主卡片，请查看卡片范围配置是否正确", lastMessage(page));
    }

    @Test
    void recommendedPageEmbedsATabPerFunctionAndDescribesTheSelectedOne() {
        FormView page = tabPage("6001", "4", "31", "6002");
        // The caption joins the model name and a fixed suffix.
        assertEquals("人员-系统推荐配置功能", page.getFormShowParameter().getCaption());
        assertEquals("人员", ((Label) page.getControl("bizmodelname")).getText());
        FormView logicCard = view("hrbm_sclogicard");
        // The embedded card tab receives related cards 3009 and 3012 in that order.
        assertEquals(List.of(3009L, 3012L), logicCard.getFormShowParameter().getCustomParam("relModelCardIdList"));
        assertEquals("逻辑视图", view("hrbm_sclogicview").getFormShowParameter().getCaption());

        ((Tab) page.getControl("tabap")).selectTab(logicCard.getPageId());
        Label desc = page.getControl("funcdesc");
        assertEquals("功能说明：关联模型卡片", desc.getTips().get(0).getContent().getLocaleValue());

        // For model 33 no page is opened, so null is returned.
        assertNull(tabPage("6001", "4", "33", null));
    }

    @Test
    void recommendedPageRefusesADeletedModel() {
        DynamicObject entity = Store.loadSingle("hrbm_logicentity", 102L);
        // With entity 102 deleted, type 5 for that model opens nothing.
        entity.set("deleted", Boolean.TRUE);
        Store.save(entity);
        assertNull(tabPage("6001", "5", "102", null));
    }

    @Test
    void saveAndEffectMakesTheEntityEffectiveAndOffersTheRecommendPageOrOpensTheFailedTask() {
        Map<String, Object> params = Map.of("sceneCardconfigid", "6001", "logicentity_extCaseKey", "1001", "opentype", "bizmode", "curnodeid", 31L);
        FormView display = openBillWith("hrbm_logicentity_display", 100L, params);
        display.invokeOperation("saveandeffect");
        // Saving entity 100 also makes its three properties effective, writes three model records
        // and marks case 1001 effective.
        assertEquals("1", Store.loadSingle("hrbm_logicentity", 100L).getString("cusstatus"));
        assertEquals(List.of("1", "1", "1"), Store.load("hrbm_prop", new QFilter("logicentity.id", "=", 100L).toArray(), "id")
                .stream().map(prop -> prop.getString("cusstatus")).collect(Collectors.toList()));
        assertEquals(3, Store.load("hrbm_bizmodelrecord", new QFilter("bizmodel.id", "=", 100L).toArray(), null).size());
        assertEquals("1", manage.queryExtCaseManage(1001L, "hrbm_logicentity", 100L).getString("cusstatus"));
        // Yes on the success question opens the recommended page with the result text and the
        // model id as "100".
        display.answer(MessageBoxResult.Yes);
        FormView recommend = view("hrbm_allextcaseop");
        assertEquals("人员主卡片已操作成功", recommend.getFormShowParameter().getCustomParam("op_result"));
        assertEquals("100", recommend.getFormShowParameter().getCustomParam("bizmodel"));

        // entity 103 holds two properties of the same key, which its metadata refuses
        FormView failed = openBillWith("hrbm_logicentity_display", 103L, params);
        failed.invokeOperation("saveandeffect");
        // The failure gives both a summary and the error of the effect function, and the entity
        // stays "0".
        assertTrue(failed.getMessages().contains("保存并生效失败"));
        assertTrue(failed.getMessages().stream().anyMatch(message -> message.contains("“扩展场景生效功能”出错了")));
        assertEquals("0", Store.loadSingle("hrbm_logicentity", 103L).getString("cusstatus"));
        failed.answer(MessageBoxResult.Yes);
        // Yes on the failure opens the task record that the management row points at.
        assertEquals(manage.queryExtCaseManage(1001L, "hrbm_logicentity", 103L).getLong("task.id"),
                view("hrbm_taskrecord").getModel().getDataEntity().getPkValue());
    }

    /** A bill opened in VIEW from the business-model page, as the tree and the cards open it. */
    private static FormView openBillWith(String formId, Object pk, Map<String, Object> params) {
        kd.bos.bill.BillShowParameter param = new kd.bos.bill.BillShowParameter();
        param.setFormId(formId);
        param.setPkId(pk);
        param.setStatus(OperationStatus.VIEW);
        param.setCustomParams(params);
        // A new business-model page is opened to act as the parent.
        return FormView.open(param, openForm("hrbm_bizmodelextcase", Map.of()));
    }

    @Test
    void logicViewListsTheEntityCardsAndTheBillToolShowsTheEntity() {
        openForm("hrbm_sclogicview", Map.of("bizmodel", 101L));
        // The logic view embeds a list holding the entity's cards, 6101 and 6102.
        ListView cards = (ListView) view("bos_list");
        assertEquals(List.of(6101L, 6102L), cards.getRows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));

        FormView tool = openForm("hrbm_perbilltool", Map.of("logicEntityId", 102L));
        assertEquals("hrpi_perregion", tool.getModel().getDataEntity().getString("logicentity.number"));
        // The change-action list of entity 102 gets level-4 number hrpi_person.
        assertEquals("hrpi_person", view("hpfs_chgactionlist").getFormShowParameter().getCustomParam("l4Number"));
        // the change tab of the same entity names the same level-4 entity
        FormView page = tabPage("6001", "5", "102", null);
        // With no selected card, type 5 opens the bill tool tab and passes the same number.
        assertEquals("hrpi_person", view("hrbm_perbilltool").getFormShowParameter().getCustomParam("l4Number"));
        assertFalse(page.isClosed());
    }

    @Test
    void sceneCardConfigSetsThePageOfTheRowWhoseFunctionTypeChanged() {
        FormView edit = openBillWith("hrbm_scenecardconfig", 6001L, Map.of());
        edit.selectEntryRows("opentryentity", 0, 2);
        // Rows 0 and 2 are selected, yet only row 2 is switched to the card page; row 0 keeps the
        // view page.
        edit.getModel().setValue("functiontype", "1040");
        assertEquals("hrbm_sclogicard", edit.getModel().getValue("pageid", 2));
        assertEquals("hrbm_sclogicview", edit.getModel().getValue("pageid", 0));
    }

    @Test
    void sceneCardConfigEditFollowsItsTypesAndClearsTheRangeCache() {
        FormView edit = openBillWith("hrbm_scenecardconfig", 6001L, Map.of());
        assertTrue(edit.isVisible("opentryentityap"));
        edit.editCell("functiontype", "1040", 2);
        assertEquals("hrbm_sclogicard", edit.getModel().getValue("pageid", 2));
        assertEquals("hrbm_sclogicview", edit.getModel().getValue("pageid", 0));

        // The related-card F7 leaves out the card numbered person_main.
        edit.click("relmodelcard");
        ListView f7 = (ListView) view("bos_listf7");
        assertFalse(f7.getRows().stream().anyMatch(r -> "person_main".equals(r.getString("number"))));
        f7.close();

        edit.getModel().setValue("cardjumptype", "1010");
        // After going through 1010, jump type 1020 is copied into cardtype, which is hidden,
        // forces needlogicentity and empties the option rows.
        edit.getModel().setValue("cardjumptype", "1020");
        assertEquals("1020", edit.getModel().getValue("cardtype"));
        assertFalse(edit.isVisible("cardtype"));
        assertEquals(Boolean.TRUE, edit.getModel().getValue("needlogicentity"));
        assertEquals(0, edit.getModel().getEntryEntity("opentryentity").size());

        kd.hdtc.hrbm.business.domain.extcase.ISceneCardConfigDomainService service =
                kd.hdtc.hrbm.business.common.ServiceFactory.getService(kd.hdtc.hrbm.business.domain.extcase.ISceneCardConfigDomainService.class);
        // The range read before the save is business object 31 for card 6001.
        assertEquals(Set.of(31L), service.getExtCaseUniversalRange(6001L).getBizObjIdSet());
        edit.getModel().getEntryEntity("bdentryentity").clear();
        edit.invokeOperation("save");
        // Saving through the page clears the cached range, so the cleared entry shows as an empty
        // set.
        assertEquals(Set.of(), service.getExtCaseUniversalRange(6001L).getBizObjIdSet());
    }

    @Test
    void relatedCardsSetOnAFunctionRowAreSavedAndReachTheCardTab() {
        FormView edit = openBillWith("hrbm_scenecardconfig", 6001L, Map.of());
        // Related cards set on function row 1 are saved and reach the card tab when no selected
        // card is passed.
        edit.getModel().setValue("relmodelcard", List.of(3009L, 3014L), 1);
        edit.invokeOperation("save");
        tabPage("6001", "4", "31", null);
        assertEquals(List.of(3009L, 3014L), view("hrbm_sclogicard").getFormShowParameter().getCustomParam("relModelCardIdList"));
    }

    @Test
    void listOperationsOnCardsClearTheRangeCache() {
        kd.hdtc.hrbm.business.domain.extcase.ISceneCardConfigDomainService service =
                kd.hdtc.hrbm.business.common.ServiceFactory.getService(kd.hdtc.hrbm.business.domain.extcase.ISceneCardConfigDomainService.class);
        assertEquals(Set.of(31L), service.getExtCaseUniversalRange(6002L).getBizObjIdSet());
        DynamicObject card = Store.loadSingle("hrbm_scenecardconfig", 6002L);
        card.getDynamicObjectCollection("bdentryentity").clear();
        // Saving through Store leaves the cached range, still 31.
        Store.save(card);
        assertEquals(Set.of(31L), service.getExtCaseUniversalRange(6002L).getBizObjIdSet());

        ListView list = openList("hrbm_scenecardconfig");
        list.select(6002L);
        // Disabling from the list clears the cache, and the cleared entry is read back as empty.
        list.invokeOperation("disable");
        assertEquals(Set.of(), service.getExtCaseUniversalRange(6002L).getBizObjIdSet());
    }
}
