/*
 * Sets the effect and modify buttons of a bill form from its status: view status hides
 * save_effect, while add-new and edit hide modify. A true "hideExit" custom parameter also hides
 * the close button. After a successful "effect" the form switches to view status, and after
 * "modify" to add-new, and the view is then refreshed.
 */
package kd.hdtc.hrbm.formplugin.web.extcase.sihc;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;

/**
 * @Description 单据表单生效按钮公共处理类，主要处理表单按钮显示隐藏，自动更新数据至单据按钮生效按钮已完成状态
 */
public class CommonCadreViewButtonEditPlugin extends HDTCDataBaseEdit {
    private static final String EXIT_BT = "bar_close";

    @Override
    public void afterBindData(EventObject e) {
        // 初始将生效与编辑按钮显示
        this.getView().setVisible(Boolean.TRUE, "save_effect", "modify");
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // Statuses other than view, add-new and edit leave both buttons visible.
        if (status.getValue() == OperationStatus.VIEW.getValue()) {
            this.getView().setVisible(Boolean.FALSE, "save_effect");
        } else if (status.getValue() == OperationStatus.ADDNEW.getValue()
                || status.getValue() == OperationStatus.EDIT.getValue()) {
            this.getView().setVisible(Boolean.FALSE, "modify");
        }

        Object hideExit = this.getView().getFormShowParameter().getCustomParam("hideExit");
        // When the parameter is absent, the close button stays visible.
        if (hideExit != null && (Boolean) hideExit) {
            this.getView().setVisible(Boolean.FALSE, EXIT_BT);
        }
    }

    /**
     * 操作执行后事件
     *
     * @param args 执行操作后参数
     */
    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        if (StringUtils.equals(operateKey, "effect") && args.getOperationResult().isSuccess()) {
            this.getView().setStatus(OperationStatus.VIEW);
            this.getView().updateView();
        } else if (StringUtils.equals(operateKey, "modify")) {
            this.getView().setStatus(OperationStatus.ADDNEW);
            this.getView().updateView();
        }
    }
}
