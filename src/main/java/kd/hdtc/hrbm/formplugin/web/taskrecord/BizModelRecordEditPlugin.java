/*
 * Edit-form plugin for a business model execution record. After data binding it hides the "result"
 * group and embeds the hrbm_metadataview form in the "flexpanelap" container. It passes the
 * record's primary key and this view's entity id so the embedded view can load and render the
 * stored result.
 */
package kd.hdtc.hrbm.formplugin.web.taskrecord;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;

/**
 * @Description 业务模型执行记录编辑表单插件
 */
public class BizModelRecordEditPlugin extends HDTCDataBaseEdit {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 隐藏 结果分组
        this.getView().setVisible(false, new String[]{"result"});
        // 把 result 结果转换成 metadataview 来显示
        this.showResultView(this.getModel().getDataEntity().getPkValue());
    }

    /**
     * 显示结果
     *
     * @param pkValue 数据id
     */
    private void showResultView(Object pkValue) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrbm_metadataview");
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey("flexpanelap");
        // The embedded view reads "id" and "entityNumber". Any entity id other than
        // hrbm_taskdetail makes it load the key as a business model record.
        parameter.setCustomParam("id", pkValue);
        parameter.setCustomParam("entityNumber", this.getView().getEntityId());
        this.getView().showForm(parameter);
    }
}
