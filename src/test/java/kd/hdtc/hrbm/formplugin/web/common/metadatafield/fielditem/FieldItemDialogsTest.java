/*
 * Drives the text, decimal, combo, base data and base data property dialogs through
 * FormTestSupport's form views. Each test edits model values, clicks btnok, and then checks the
 * messages, whether the view closed, and the data it returned. A refused btnok leaves the dialog
 * open, so the same view can be corrected and submitted again.
 */
package kd.hdtc.hrbm.formplugin.web.common.metadatafield.fielditem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.mvc.form.FormView;
import kd.hdtc.hrbm.FormTestSupport;
import kd.hdtc.hrbm.business.common.metadatafield.parse.IMetaDataFieldParser;
import kd.hdtc.hrbm.business.common.metadatafield.parse.MetaDataFieldParserFactory;

/**
 * Each dialog is opened as its field type's parser names it, prefilled from the parser's items, and returns
 * {type, value, alias}; the parser reads the returned value back to the same alias.
 */
class FieldItemDialogsTest extends FormTestSupport {

    /**
     * The form id is the parser's metadata number, and the parsed config items go in as the value
     * parameter.
     */
    private static FormView openFor(String fieldType, String fieldConfig, Map<String, Object> more) {
        IMetaDataFieldParser parser = MetaDataFieldParserFactory.getMetaDataFieldParser(fieldType);
        // The extra params are copied first, so an entry named value in more is overwritten by the
        // parsed items.
        Map<String, Object> params = new java.util.HashMap<>(more);
        params.put("value", parser.parseItems(fieldConfig));
        return openForm(parser.getMetaDataNumber(), params);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> returned(FormView dialog, String fieldType) {
        // Closure is asserted first, because a dialog that failed validation stays open and has
        // not returned.
        assertTrue(dialog.isClosed());
        Map<String, Object> result = (Map<String, Object>) dialog.getReturnData();
        String alias = String.valueOf(result.get("alias"));
        // Round-trip check: the alias the dialog returned must equal the alias the parser derives
        // from the returned value string.
        assertEquals(alias, MetaDataFieldParserFactory.getMetaDataFieldParser(fieldType).parseAlias((String) result.get("value")));
        return result;
    }

    @Test
    void textDialogRefusesMinAboveMaxThenReturnsTheBounds() {
        FormView dialog = openFor("TextField", "{\"MaxLength\":50,\"MinLength\":2}", Map.of());
        assertEquals(2, dialog.getModel().getValue("MinLength"));

        // A MinLength of 60 exceeds the MaxLength of 50, so btnok is refused with one message.
        dialog.getModel().setValue("MinLength", 60);
        dialog.click("btnok");
        assertFalse(dialog.isClosed());
        assertEquals(List.of("最小长度不能大于最大长度，请修改。"), dialog.getMessages());

        dialog.getModel().setValue("MinLength", 3);
        dialog.click("btnok");
        Map<String, Object> result = returned(dialog, "TextField");
        // Since 3 is not above 50 the dialog accepts, and the alias lists the bounds minimum
        // first.
        assertEquals("[3,50]", result.get("alias"));
    }

    @Test
    void decimalDialogReturnsTheScale() {
        FormView dialog = openFor("DecimalField", "{\"scale\":2}", Map.of());
        assertEquals(2, dialog.getModel().getValue("scale"));

        dialog.getModel().setValue("scale", 4);
        dialog.click("btnok");
        Map<String, Object> result = returned(dialog, "DecimalField");
        // The alias is the scale as text, and the value JSON holds the same scale as a number.
        assertEquals("4", result.get("alias"));
        assertEquals(4, JSON.parseObject((String) result.get("value")).getIntValue("scale"));
    }

    @Test
    void comboDialogReportsTheChangedDuplicateRowAndRefusesAnEmptyValue() {
        String config = "[{\"caption\":{\"zh_CN\":\"是\"},\"value\":\"1\",\"itemVisible\":true},"
                + "{\"caption\":{\"zh_CN\":\"否\"},\"value\":\"0\",\"itemVisible\":false}]";
        FormView dialog = openFor("ComboField", config, Map.of());
        // Opening with the distinct values 1 and 0 raises no duplicate message, and the rows keep
        // the order they have in the config.
        assertEquals(List.of(), dialog.getMessages());
        assertEquals("1,0", dialog.getModel().getEntryEntity("entryentity").stream().map(r -> r.getString("value")).collect(Collectors.joining(",")));

        // Row index 1 is the second row; setting it to "1" duplicates the first row, and the
        // message names both rows by their 1-based positions.
        dialog.getModel().setValue("value", "1", 1);
        assertEquals(List.of("第2行“下拉值”与第1行重复。"), dialog.getMessages());

        dialog.getModel().setValue("value", null, 1);
        dialog.click("btnok");
        assertFalse(dialog.isClosed());
        // The empty-value message is at index 1 because the duplicate message from before is still
        // first in the list.
        assertEquals("“下拉值”不能为空", dialog.getMessages().get(1));

        dialog.getModel().setValue("value", "2", 1);
        dialog.click("btnok");
        Map<String, Object> result = returned(dialog, "ComboField");
        assertEquals("ComboField", result.get("type"));
        // The alias joins the row captions with commas in row order.
        assertEquals("是,否", result.get("alias"));
        com.alibaba.fastjson.JSONObject second = JSON.parseArray((String) result.get("value")).getJSONObject(1);
        assertEquals("2", second.getString("value"));
        // The second row's itemVisible false from the config survives the change to its value.
        assertFalse(second.getBooleanValue("itemVisible"));
    }

    @Test
    void baseDataDialogReturnsTheChosenEntity() {
        FormView dialog = openFor("BasedataField", "{\"value\":\"hrbm_prop\",\"id\":\"700\",\"caption\":{\"zh_CN\":\"属性\"}}", Map.of());
        // The dialog shows the number bd_prop, while the returned value below keeps the entity key
        // hrbm_prop, so the displayed number and the returned key differ.
        assertEquals("bd_prop", dialog.getModel().getDataEntity().getString("basedatafield.number"));

        // No edit is made, so btnok returns the prefilled choice unchanged.
        dialog.click("btnok");
        Map<String, Object> result = returned(dialog, "BasedataField");
        assertEquals("BasedataField", result.get("type"));
        assertEquals("hrbm_prop", JSON.parseObject((String) result.get("value")).getString("value"));
    }

    @Test
    void baseDataPropDialogOffersTheEntityFieldsAndNeedsBothChoices() {
        // Each baseDataMap entry is keyed by epropkey and names the entity its field refers to in
        // baseEntityId; here dept refers to hrbm_prop and task refers to hrbm_taskrecord.
        Map<String, Object> baseDataMap = JSON.parseObject("{\"dept\":{\"epropkey\":\"dept\",\"ename\":\"部门\",\"baseEntityId\":\"hrbm_prop\"},"
                + "\"task\":{\"epropkey\":\"task\",\"ename\":\"任务\",\"baseEntityId\":\"hrbm_taskrecord\"}}");
        FormView dialog = openFor("BasedataPropField",
                "{\"baseDataNumber\":\"dept\",\"baseDataPropNumber\":\"name\",\"caption\":\"部门.名称\"}", Map.of("baseDataMap", baseDataMap));
        assertEquals("name", dialog.getModel().getValue("refdisplayprop"));
        // The display-prop combo is filled from dept's entity, so it offers number but not
        // fieldextattrname.
        List<String> props = ((ComboEdit) dialog.getControl("refdisplayprop")).getComboItems().stream().map(ComboItem::getValue).collect(Collectors.toList());
        assertTrue(props.contains("number"));
        assertFalse(props.contains("fieldextattrname"));

        // Switching the base field to task clears the display prop and refills the combo from
        // task's entity, which offers execstatus.
        dialog.getModel().setValue("refbasefield", "task");
        assertNull(dialog.getModel().getValue("refdisplayprop"));
        assertTrue(((ComboEdit) dialog.getControl("refdisplayprop")).getComboItems().stream().anyMatch(i -> "execstatus".equals(i.getValue())));
        // With refdisplayprop now null, btnok is refused.
        dialog.click("btnok");
        assertFalse(dialog.isClosed());
        assertEquals(List.of("基础资料字段或显示属性不能为空，请检查并修改。"), dialog.getMessages());

        dialog.getModel().setValue("refbasefield", "dept");
        dialog.getModel().setValue("refdisplayprop", "number");
        dialog.click("btnok");
        // The alias joins the base field caption and the chosen prop's caption with a dot, giving
        // 部门 and 编码.
        assertEquals("部门.编码", returned(dialog, "BasedataPropField").get("alias"));
    }
}
