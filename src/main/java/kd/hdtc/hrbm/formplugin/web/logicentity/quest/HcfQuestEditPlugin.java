/*
 * Popup whose OK button returns the form's custom params to the parent, with a fixed template id
 * and the mulline text added, and then closes.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity.quest;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;

public class HcfQuestEditPlugin extends AbstractHDTCFormPlugin {

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        addClickListeners("btnok");
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if ("btnok".equals(key)) {
            // 返回数据
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            customParams.put("template", 1893679832626227200L);
            customParams.put("mulline", this.getModel().getDataEntity().getString("mulline"));
            // 返回数据关闭弹出页面
            this.getView().returnDataToParent(customParams);
            this.getView().close();
        }
    }
}
