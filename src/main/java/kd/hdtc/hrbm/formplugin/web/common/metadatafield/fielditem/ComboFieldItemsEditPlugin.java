/*
 * Dialog plugin for editing the drop-down items of a combo field as rows of the "entryentity"
 * grid. Each row holds a caption, a value and a visibility flag. Rows are filled from a "value"
 * list passed by the parent. Duplicate values are reported as the user edits them. On OK every row
 * must have a value, and the rows are returned as type "ComboField". The value is the items
 * serialized through the ComboJsonSerializer DTO, and the alias is the captions joined by commas.
 */
package kd.hdtc.hrbm.formplugin.web.common.metadatafield.fielditem;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 下拉值编辑视图插件
 */
public class ComboFieldItemsEditPlugin extends AbstractHDTCFormPlugin {

    /**
     * 按钮-btnok
     */
    private static final String BTN_OK = "btnok";
    /**
     * 返回参数-值
     */
    private static final String VALUE = "value";
    /**
     * 返回参数-标题
     */
    private static final String CAPTION = "caption";
    /**
     * 返回参数-别名
     */
    private static final String ALIAS = "alias";
    /**
     * 返回参数-COMBO下拉框元素集合
     */
    private static final String ITEMS = "items";
    /**
     * 下拉框-下拉值(ComboField)
     */
    private static final String COMBO_FIELD_TYPE = "ComboField";
    /**
     * 下拉枚举是否可见
     */
    private static final String ITEM_VISIBLE = "itemvisible";

    @Override
    public void initialize() {
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            case BTN_OK:
                returnData();
                break;
            default:
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Object value = this.getView().getFormShowParameter().getCustomParams().get(VALUE);
        // A value that is not a List is treated as an empty list, so no rows are created.
        List<Map<String, Object>> items = value instanceof List ? (List<Map<String, Object>>) value : new ArrayList<>();
        if (items.size() > 0) {
            IDataModel model = this.getModel();
            // Creates all rows at once. The returned indexes map each incoming item to its row.
            int[] rowIndexs = model.batchCreateNewEntryRow("entryentity", items.size());
            for (int i = 0; i < items.size(); i++) {
                Map<String, Object> item = items.get(i);
                Map<String, String> caption = (Map<String, String>) item.get(CAPTION);
                // Each row has a single caption field, so every locale entry is written to the
                // same cell.
                for (Map.Entry<String, String> captionEntry : caption.entrySet()) {
                    model.setValue(CAPTION, captionEntry.getValue(), rowIndexs[i]);
                }
                model.setValue(VALUE, item.get(VALUE), rowIndexs[i]);
                model.setValue(ITEM_VISIBLE, item.get(ITEM_VISIBLE), rowIndexs[i]);
            }
        }
        // The incoming items, or [] when none were passed, are kept in the page cache as JSON
        // under "value".
        this.getPageCache().put("value", SerializationUtils.toJsonString(items));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        if (args.getProperty().getName().equals(VALUE)) {
            // Only the first change in the set is checked.
            ChangeData data = args.getChangeSet()[0];
            // 获取当前下拉值
            Object val = data.getNewValue();
            // 获取当前编辑行
            IDataModel model = this.getModel();
            int currentIndex = data.getRowIndex();
            DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
            // 下拉值检测唯一性
            if (entryEntity != null && val != null) {
                for (int i = 0; i < entryEntity.size(); i++) {
                    DynamicObject row = entryEntity.get(i);
                    // Compares the new value with every other row's value as a string. The edited
                    // row itself is skipped by index.
                    if (i != currentIndex && val.equals(row.getString(VALUE))) {
                        String showInfo = ResManager.loadKDString("第%1$s行“下拉值”与第%2$s行重复。",
                                "ComboFieldItemsEditPlugin_0", "hdtc-hrbm-formplugin");
                        // Rows are shown 1-based. For example, currentIndex 2 clashing with i 0
                        // reads as row 3 duplicating row 1. Only the first clash found is
                        // reported.
                        this.getView().showErrorNotification(String.format(showInfo, currentIndex + 1, i + 1));
                        return;
                    }
                }
            }
        }
    }

    private void returnData() {
        Map<String, Object> result = new HashMap<>(16);
        result.put("type", COMBO_FIELD_TYPE);
        Object items = getComboItems();
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        if (entryEntity != null) {
            for (int i = 0; i < entryEntity.size(); i++) {
                DynamicObject row = entryEntity.get(i);
                // A single row with an empty value blocks the return and keeps the dialog open.
                // Rows with an empty caption are allowed.
                if (HRStringUtils.isEmpty(row.getString(VALUE))) {
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("“下拉值”不能为空", "ComboFieldItemsEditPlugin_1", "hdtc-hrbm-formplugin"));
                    return;
                }
            }
        }
        // The result holds the serialized item list, not the grid rows.
        result.put(VALUE, SerializationUtils.toJsonString(items));
        result.put(ALIAS, getComboAlias());
        this.getView().returnDataToParent(result);
        this.getView().close();
    }

    // 获取下拉框属性集合，combo字段
    private Object getComboItems() {
        // 返回参数-下拉元素的集合
        List<ComboItem> items = new ArrayList<>();
        IDataModel model = this.getModel();
        DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
        if (entryEntity != null) {
            for (int i = 0; i < entryEntity.size(); i++) {
                DynamicObject row = entryEntity.get(i);
                String value = row.getString(VALUE);
                String caption = row.getString(CAPTION);
                boolean itemVisible = row.getBoolean(ITEM_VISIBLE);
                // The row position i becomes the item's sequence number, so the grid order is
                // kept.
                items.add(new ComboItem(i, new LocaleString(caption), value, null, itemVisible));
            }
        }
        // The list is wrapped in the DTO so that DcJsonSerializer can serialize ComboItem objects
        // with their declared property type.
        ComboJsonSerializer comboJsonSerializer = new ComboJsonSerializer();
        comboJsonSerializer.setItems(items);
        List<IDataEntityType> dts = Lists.newArrayListWithCapacity(4);
        dts.add(OrmUtils.getDataEntityType(ComboJsonSerializer.class));
        DcJsonSerializer serializer = new DcJsonSerializer(new ListDcxmlBinder(false, dts));
        Map<String, Object> mapCombo = serializer.serializeToMap(comboJsonSerializer, null);
        // The "items" entry of the serialized map is taken. If it is absent, the raw list is
        // returned instead.
        return mapCombo.getOrDefault(ITEMS, items);
    }

    // 获取下拉框别名，以逗号拼接各项标题
    private String getComboAlias() {
        // 返回参数-下拉元素的别名
        String alias = "";
        IDataModel model = this.getModel();
        DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
        if (entryEntity != null) {
            for (DynamicObject row : entryEntity) {
                // A comma is added only after the first caption. For example, captions "a", "b",
                // "c" give "a,b,c", and no rows give "".
                alias = (alias.equals("") ? alias : alias + ",") + row.getString(CAPTION);
            }
        }
        return alias;
    }

    /**
     * 序列化成的DTO
     */
    public static class ComboJsonSerializer {

        private List<ComboItem> items = new ArrayList<>();

        public ComboJsonSerializer() {
        }

        /**
         * Tells the serializer the element type of the list so each item is serialized as a
         * ComboItem.
         */
        @CollectionPropertyAttribute(collectionItemPropertyType = ComboItem.class)
        public List<ComboItem> getItems() {
            return items;
        }

        public void setItems(List<ComboItem> items) {
            this.items = items;
        }
    }
}
