/*
 * Dialog plugin for the precision of amount or decimal fields. It echoes a previous "scale" from
 * the "value" map the parent passes. After the "btnok" operation finishes without validation
 * errors, it returns the scale to the parent. The returned type is whatever "type" the parent
 * passed in. The value is JSON holding only the scale, and the alias is the scale as text.
 */
package kd.hdtc.hrbm.formplugin.web.common.metadatafield.fielditem;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;

/**
 * 金额字段，小数字段的附加信息
 */
public class DecimalItemsEditPlugin extends AbstractHDTCFormPlugin {

    /**
     * 按钮-btnok
     */
    private static final String BTN_OK = "btnok";
    /**
     * 返回参数-别名
     */
    private static final String ALIAS = "alias";
    /**
     * scale:精度
     */
    private static final String SCALE = "scale";

    @Override
    public void initialize() {
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // 从入参中获取值并回显
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object data = customParams.get("value");
        if (data instanceof Map) {
            // Only the "scale" entry of the passed map is read.
            Map<String, Integer> value = (Map<String, Integer>)data;
            this.getModel().setValue(SCALE, value.get(SCALE));
        }
    }

    /**
     * The return runs here, after the operation completes, rather than in a click handler. Any
     * validation error from the operation therefore stops the dialog from closing.
     */
    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        final String operateKey = afterDoOperationEventArgs.getOperateKey();
        final ValidateResultCollection validateResult = afterDoOperationEventArgs.getOperationResult().getValidateResult();

        // Validation errors keep the dialog open, and the type is passed through unchanged.
        if (CollectionUtils.isEmpty(validateResult.getValidateErrors())) {
            // 获取类型
            String type = (String) this.getView().getFormShowParameter().getCustomParams().get("type");

            if (BTN_OK.equals(operateKey)) {
                returnData(type);
            }
        }
    }

    /**
     * 返回数据
     *
     * @param type  类型
     */
    private void returnData(String type) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // getInt reads the scale from the data entity.
        int scale = dataEntity.getInt(SCALE);
        Map<String, Object> result = new HashMap<>(16);
        result.put("type", type);
        Map<String, Integer> items = getItems(scale);
        result.put("value", SerializationUtils.toJsonString(items));
        // For example, scale 2 gives the alias "2" and a value holding {"scale": 2}.
        result.put(ALIAS, String.valueOf(scale));
        this.getView().returnDataToParent(result);
        this.getView().close();
    }

    /**
     * 返回精度
     *
     * @param scale 精度
     * @return      返回值
     */
    private Map<String, Integer> getItems(int scale) {
        Map<String, Integer> items = new HashMap<>(16);
        items.put(SCALE, scale);
        return items;
    }

}
