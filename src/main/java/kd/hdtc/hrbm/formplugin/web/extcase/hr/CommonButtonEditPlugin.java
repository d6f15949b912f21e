/*
 * Sets the visibility of the save_effect, modify and close buttons from the form's status, and
 * switches that status after effect or modify runs. afterBindData first shows both buttons, then
 * hides save_effect in view status and modify in add-new or edit status. A successful effect moves
 * the form to view status and modify moves it to add-new, and each refreshes the view.
 */
package kd.hdtc.hrbm.formplugin.web.extcase.hr;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;

/**
 * <p>
 * 单据公共环节的button处理
 * </p>
 */
public class CommonButtonEditPlugin extends HDTCDataBaseEdit {

    private static final String EXIT_BT = "bar_close";

    @Override
    public void afterBindData(EventObject e) {
        // Both buttons are shown first so that each bind starts from a known state before one of
        // them is hidden.
        this.getView().setVisible(Boolean.TRUE, new String[]{"save_effect", "modify"});
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (status.getValue() == OperationStatus.VIEW.getValue()) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"save_effect"});
        } else if (status.getValue() == OperationStatus.ADDNEW.getValue() || status.getValue() == OperationStatus.EDIT.getValue()) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"modify"});
        }

        Object hideExit = this.getView().getFormShowParameter().getCustomParam("hideExit");
        // The close button is hidden only when hideExit is present and true; the value is cast to
        // Boolean.
        if (null != hideExit && (Boolean) hideExit) {
            this.getView().setVisible(Boolean.FALSE, new String[]{EXIT_BT});
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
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
