/*
 * Dialog plugin that lets the user pick a base data field and then one display property of that
 * field's entity, and returns the pair to the parent page. The parent passes a "baseDataMap"
 * custom parameter keyed by base data field number, plus an optional "value" map for echoing a
 * previous choice. The first combo is filled from the map's "ename"/"epropkey" entries. Choosing a
 * field rebuilds the property combo from that entity's metadata. On OK the dialog returns type
 * "BasedataPropField", an alias of the form "fieldName.propName", and the selection serialized as
 * JSON.
 */
package kd.hdtc.hrbm.formplugin.web.common.metadatafield.fielditem;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 基础资料关联属性视图引用基础资料字段插件
 */
public class BaseDataPropItemsEditPlugin extends AbstractHDTCFormPlugin {

    /**
     * 按钮-btnok
     */
    private static final String BTN_OK = "btnok";
    /**
     * 返回参数-别名
     */
    private static final String ALIAS = "alias";
    /**
     * 返回参数-标题
     */
    private static final String CAPTION = "caption";
    /**
     * 下拉框key-refbasefield:基础资料字段
     */
    private static final String REF_BASE_FIELD = "refbasefield";
    /**
     * 下拉框key-refdisplayprop:显示字段
     */
    private static final String REF_DISPLAY_PROP = "refdisplayprop";
    /**
     * 指定返回类型-基础资料属性（BasedataPropField）
     */
    private static final String BASEDATA_PROP_FIELD = "BasedataPropField";

    @Override
    public void initialize() {
        // Only the OK button is wired, so click only ever reacts to "btnok".
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // 从父静态页面获取传递过来的基础资料字段和基础资料字段的Map
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // The previous selection, if any, is a map with "baseDataNumber" and "baseDataPropNumber";
        // anything else is ignored.
        Object data = customParams.get("value");
        Map<String, Map<String, String>> baseDataMap = (Map<String, Map<String, String>>) customParams.get("baseDataMap");
        // 生成基础资料字段下拉框
        List<ComboItem> comboItems = generateBaseDataComboItemList(baseDataMap);
        // 更新基础资料字段值
        ComboEdit comboEdit = this.getView().getControl(REF_BASE_FIELD);
        comboEdit.setComboItems(comboItems);
        // 在编辑字段回显数据
        if (data instanceof Map) {
            Map<String, String> baseData = (Map<String, String>) data;
            String baseDataNumber = baseData.get("baseDataNumber");
            // The property combo can only be built when both the saved field number and the map
            // exist. Otherwise only the display property value is set below, with no matching
            // combo items.
            if (HRStringUtils.isNotEmpty(baseDataNumber) && CollectionUtils.isNotEmpty(baseDataMap)) {
                // 生成基础资料字段属性字段值
                ComboEdit propComboEdit = this.getView().getControl(REF_DISPLAY_PROP);
                // The items are set before the field value, because setting REF_BASE_FIELD fires
                // propertyChanged. That handler rebuilds the same list and clears
                // REF_DISPLAY_PROP, which is why the display property is restored afterwards.
                List<ComboItem> propComboItems = generatePropComboItemList(baseDataNumber, baseDataMap.get(baseDataNumber));
                propComboEdit.setComboItems(propComboItems);
                // 更新基础资料字段值
                this.getModel().setValue(REF_BASE_FIELD, baseDataNumber);
            }
            // 更新显示字段值
            this.getModel().setValue(REF_DISPLAY_PROP, baseData.get("baseDataPropNumber"));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String propertyKey = propertyChangedArgs.getProperty().getName();
        // 基础资料字段
        if (HRStringUtils.equals(REF_BASE_FIELD, propertyKey)) {
            // 更新基础资料属性字段值
            ComboEdit comboEdit = this.getView().getControl(REF_DISPLAY_PROP);
            String refBaseFieldNumber = (String) this.getModel().getValue(REF_BASE_FIELD);
            // 从父静态页面获取传递过来的基础资料字段和基础资料字段的Map
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            Map<String, Map<String, String>> baseDataMap = (Map<String, Map<String, String>>) customParams.get("baseDataMap");
            // The selected combo value is used directly as the key into baseDataMap. An empty
            // selection yields an empty list from generatePropComboItemList.
            List<ComboItem> comboItems = generatePropComboItemList(refBaseFieldNumber, baseDataMap.get(refBaseFieldNumber));
            comboEdit.setComboItems(comboItems);
            // 默认清空
            this.getModel().setValue(REF_DISPLAY_PROP, null);
        }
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

    private void returnData() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String refBaseField = dataEntity.getString(REF_BASE_FIELD);
        String refDisplayProp = dataEntity.getString(REF_DISPLAY_PROP);
        // Both combos must be chosen. Otherwise an error is shown and the dialog stays open.
        if (HRStringUtils.isEmpty(refBaseField) || HRStringUtils.isEmpty(refDisplayProp)) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("基础资料字段或显示属性不能为空，请检查并修改。", "BaseDataPropItemsEditPlugin_0", "hdtc-hrbm-formplugin"));
            return;
        }
        Map<String, Object> result = new HashMap<>(16);
        result.put("type", BASEDATA_PROP_FIELD);
        StringBuilder builder = new StringBuilder();
        Map<String, String> items = getItems(refBaseField, refDisplayProp);
        // The caption joins the two display names with a dot. For example, field name "A" and
        // property name "B" give "A.B". If the property is not found, the name is "" and the
        // caption becomes "A.".
        String caption = builder.append(items.get("baseDataName")).append(".").append(items.get("baseDataPropName")).toString();
        // The caption is stored inside the serialized value as well as returned as the alias.
        items.put(CAPTION, caption);
        result.put(ALIAS, caption);
        result.put("value", SerializationUtils.toJsonString(items));
        this.getView().returnDataToParent(result);
        this.getView().close();
    }

    /**
     * 获取下拉框项
     *
     * @param refBaseField      基础资料字段
     * @param refDisplayProp    基础资料属性字段
     * @return  返回参数
     */
    private Map<String, String> getItems(String refBaseField, String refDisplayProp) {
        // 从父静态页面获取传递过来的基础资料字段和基础资料字段的Map
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Map<String, Map<String, String>> baseDataMap = (Map<String, Map<String, String>>) customParams.get("baseDataMap");
        // 获取基础资料字段
        Map<String, String> baseData = baseDataMap.get(refBaseField);
        // The keys written here match those read back in afterCreateNewData, so reopening the
        // dialog with this value echoes the choice.
        Map<String, String> items = Maps.newHashMapWithExpectedSize(4);
        items.put("baseDataNumber", refBaseField);
        items.put("baseDataName", baseData.get("ename"));
        items.put("baseDataPropNumber", refDisplayProp);
        // The display name is looked up from entity metadata by "baseEntityId", not taken from the
        // map.
        items.put("baseDataPropName", getBaseDataPropName(refDisplayProp, baseData.get("baseEntityId")));
        return items;
    }

    /**
     * 生成基础资料字段下拉框
     *
     * @param baseDataMap   基础资料字段Map
     * @return              comboItem的值
     */
    private List<ComboItem> generateBaseDataComboItemList(Map<String, Map<String, String>> baseDataMap) {
        // A null or empty map gives an empty combo.
        if (CollectionUtils.isEmpty(baseDataMap)) {
            return new ArrayList<>();
        }

        List<ComboItem> items = Lists.newArrayListWithExpectedSize(baseDataMap.size());
        for (Map<String, String> comboMap : baseDataMap.values()) {
            // Entries without an "ename" are skipped, so they never appear as choices. The
            // "epropkey" value becomes the item value.
            if (HRStringUtils.isNotEmpty(comboMap.get("ename"))) {
                items.add(new ComboItem(new LocaleString(comboMap.get("ename")), comboMap.get("epropkey")));
            }
        }
        return items;
    }

    /**
     * 生成基础资料属性字段下拉框
     *
     * @param refBaseFieldNumber    基础资料字段实体
     * @param baseData              基础资料字段对应的实体内容
     * @return                      comboItem的值
     */
    private List<ComboItem> generatePropComboItemList(String refBaseFieldNumber, Map<String, String> baseData) {
        // Any missing input (no field number, no map entry, or no "baseEntityId") yields an empty
        // list instead of a metadata lookup.
        if (HRStringUtils.isEmpty(refBaseFieldNumber)) {
            return new ArrayList<>();
        }

        if (CollectionUtils.isEmpty(baseData)) {
            return new ArrayList<>();
        }

        String entityId = baseData.get("baseEntityId");
        if (HRStringUtils.isEmpty(entityId)) {
            return new ArrayList<>();
        }
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityTypeById(entityId);

        Map<String, IDataEntityProperty> allFields = mainEntityType.getAllFields();
        List<ComboItem> items = Lists.newArrayListWithExpectedSize(allFields.size());
        for (IDataEntityProperty field : allFields.values()) {
            // Fields with isDbIgnore set are left out of the choices.
            if (field.isDbIgnore()) {
                continue;
            }
            items.add(new ComboItem(field.getDisplayName(), field.getName()));
        }
        return items;
    }

    /**
     * 获取基础资料属性名称
     *
     * @param refDisplayProp        基础资料属性字段
     * @param entityId              基础资料字段实体ID
     * @return                      基础资料属性名称
     */
    private String getBaseDataPropName(String refDisplayProp, String entityId) {
        // "" is returned for any missing input or unknown property, so the caption still builds.
        String baseDataPropName = "";
        if (HRStringUtils.isEmpty(refDisplayProp)) {
            return baseDataPropName;
        }

        if (HRStringUtils.isEmpty(entityId)) {
            return baseDataPropName;
        }
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityTypeById(entityId);

        Map<String, IDataEntityProperty> allFields = mainEntityType.getAllFields();
        IDataEntityProperty property = allFields.get(refDisplayProp);
        if (property == null) {
            return baseDataPropName;
        }
        // Resolves the display name in the current locale.
        baseDataPropName = property.getDisplayName().getLocaleValue();

        return baseDataPropName;
    }
}
