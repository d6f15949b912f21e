/*
 * Lets the user edit a text field's minimum and maximum length and sends them back to the form
 * that opened this page. When the page is created, it loads both lengths from the "value" custom
 * parameter. After the confirm operation passes validation, returnData checks the range, packs it
 * into a result map and closes the page.
 */
package kd.hdtc.hrbm.formplugin.web.common.metadatafield.fielditem;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;

/**
 * <p>文本选项值编辑插件
 *
 */
public class TextItemsEditPlugin extends AbstractHDTCFormPlugin {

    /**
     * 最小长度字段
     */
    private static final String MIN_LENGTH = "MinLength";
    /**
     * 最大长度字段
     */
    private static final String MAX_LENGTH = "MaxLength";

    /**
     * 别名字段
     */
    private static final String ALIAS = "alias";
    /**
     * 确认按钮key
     */
    private static final String BTN_OK = "btnok";


    @Override
    public void initialize() {
        // Registers the confirm button; afterDoOperation later matches its operate key against the
        // same "btnok" key.
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object data = customParams.get("value");
        // Prefills only when the caller passed a map; any other or missing "value" leaves both
        // fields at their defaults.
        if (data instanceof Map) {
            Map<String, Integer> value = (Map<String, Integer>) data;
            this.getModel().setValue(MAX_LENGTH, value.get(MAX_LENGTH));
            this.getModel().setValue(MIN_LENGTH, value.get(MIN_LENGTH));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        ValidateResultCollection validateResult = afterDoOperationEventArgs.getOperationResult().getValidateResult();

        // Continues only when the operation produced no validation errors, so a failed operation
        // neither returns data nor closes the page.
        if (CollectionUtils.isEmpty(validateResult.getValidateErrors())) {
            // Reads "type" from the caller's parameters and sends it back unchanged, so the parent
            // can tell which kind of field was edited.
            String type = (String) this.getView().getFormShowParameter().getCustomParams().get("type");
            //确认
            if (BTN_OK.equals(operateKey)) {
                returnData(type);
            }
        }
    }

    private void returnData(String type) {
        DynamicObject dataEntity = getModel().getDataEntity();
        // 获取最大长度
        int maxLength = dataEntity.getInt(MAX_LENGTH);
        // 获取最小长度
        int minLength = dataEntity.getInt(MIN_LENGTH);
        // An equal minimum and maximum passes this check; only min greater than max, e.g. 8 and 5,
        // keeps the page open with an error.
        if (minLength > maxLength) {
            this.getView().showErrorNotification(ResManager.loadKDString("最小长度不能大于最大长度，请修改。",
                    "TextItemsEditPlugin_0", "hdtc-hrbm-formplugin"));
            return;
        }
        //回传父页面的参数
        Map<String, Object> result = new HashMap<>(16);
        // Builds the alias text from the same two numbers as the JSON value; for min 2 and max 10
        // the alias becomes "[2,10]".
        StringBuilder builder = new StringBuilder("[");
        //新建参数结构
        result.put("type", type);
        // 选项值栏
        Map<String, Integer> items = this.getItems(minLength, maxLength);
        // The parent receives the lengths as a JSON string of the map, e.g. MaxLength 10 and
        // MinLength 2, not as the map object itself.
        result.put("value", SerializationUtils.toJsonString(items));
        result.put(ALIAS, builder.append(minLength).append(",").append(maxLength).append("]").toString());
        // Sends the result to the parent before closing this page.
        this.getView().returnDataToParent(result);
        this.getView().close();
    }

    /**
     * 获取选项值Map
     *
     * @param minLength 最小长度
     * @param maxLength 最大长度
     * @return 选项值Map
     */
    private Map<String, Integer> getItems(int minLength, int maxLength) {
        // Holds only the two length entries under the same keys that afterCreateNewData reads, so
        // a returned value can be passed back in as "value" to prefill the page.
        Map<String, Integer> items = Maps.newHashMapWithExpectedSize(4);
        items.put(MAX_LENGTH, maxLength);
        items.put(MIN_LENGTH, minLength);
        return items;
    }

}
