/*
 * Dialog plugin for picking one base data record and returning it to the parent. The type comes
 * from getDatabaseFieldType ("BasedataField" here). The value is JSON of the record's "dentityid",
 * id and name. The alias is the record's name. A previous choice passed as a "value" map is echoed
 * through its "id".
 */
package kd.hdtc.hrbm.formplugin.web.common.metadatafield.fielditem;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;

/**
 * 基础资料字段视图引用基础资料字段
 */
public class DataBaseFieldItemsEditPlugin extends AbstractHDTCFormPlugin {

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
     * basedatafield:基础资料字段
     */
    private static final String BASE_DATA_FIELD = "basedatafield";

    @Override
    public void initialize() {
        this.addClickListeners(BTN_OK);
    }

    /**
     * Protected, so a subclass can return a different type while reusing the rest of the flow.
     */
    protected String getDatabaseFieldType() {
        return "BasedataField";
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // 从入参中获取值并回显
        Object value = this.getView().getFormShowParameter().getCustomParams().get(VALUE);
        IDataModel model = this.getModel();
        if (value instanceof Map) {
            Map<String, Object> result = (Map<String, Object>) value;
            // The record is echoed from the stored "id" alone; the other saved keys are not used
            // here.
            model.setValue(BASE_DATA_FIELD, result.get("id"));
            this.getPageCache().put("value", SerializationUtils.toJsonString(result));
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
        Map<String, Object> result = new HashMap<>(16);
        result.put("type", this.getDatabaseFieldType());
        Map<String, Object> items = getItems();
        result.put(VALUE, SerializationUtils.toJsonString(items));
        // With no record picked, items is empty, so the alias is null and the value is an empty
        // map's JSON.
        result.put(ALIAS, items.get(CAPTION));
        this.getView().returnDataToParent(result);
        this.getView().close();
    }

    /**
     * 获取基础资料字段相关信息
     *
     * @return  基础资料字段信息
     */
    private Map<String, Object> getItems() {
        Map<String, Object> items = new HashMap<>(16);
        IDataModel model = this.getModel();
        DynamicObject baseData = model.getDataEntity().getDynamicObject(BASE_DATA_FIELD);
        // Returns an empty map instead of failing when nothing is chosen.
        if (baseData == null) {
            return items;
        }
        // "value" is the record's "dentityid", while "id" is kept separately for echoing the
        // choice later.
        items.put(VALUE, baseData.getString("dentityid"));
        items.put("id", baseData.getString("id"));
        items.put(CAPTION, baseData.getLocaleString("name"));
        return items;
    }
}
