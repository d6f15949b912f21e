/*
 * Edit-form plugin for a task execution record. It forces the form into view status before binding
 * and hides the retry button when execstatus is "1". It then embeds the hrbm_taskdetail list in
 * "flexpanelap" through the hric_innerlist form, passing the record's key as "id".
 */
package kd.hdtc.hrbm.formplugin.web.taskrecord;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;

/**
 * @Description 任务执行记录编辑表单插件
 */
public class TaskRecordEditPlugin extends HDTCDataBaseEdit {


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 改为浏览态
        this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String execStatus = (String) this.getModel().getDataEntity().get("execstatus");
        // 隐藏 重试 按钮
        if ("1".equals(execStatus)) {
            this.getView().setVisible(false, "retry");
        }
        this.showTaskDetail();
    }

    private void showTaskDetail() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.setBillFormId("hrbm_taskdetail");
        parameter.getOpenStyle().setTargetKey("flexpanelap");
        parameter.setFormId("hric_innerlist");
        parameter.setCustomParam("id", this.getModel().getDataEntity().getPkValue());
        this.getView().showForm(parameter);

    }
}
