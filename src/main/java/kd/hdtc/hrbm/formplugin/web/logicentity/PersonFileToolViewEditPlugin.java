/*
 * Controls the button layout and status changes of an edit view. After data binds, the save and
 * modify buttons are shown or hidden according to the form status, and the close button is hidden
 * on request. A successful save switches the view to view status and modify switches it to edit
 * status, each followed by updateView.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 编辑视图插件，按状态控制保存、修改、关闭按钮的显示
 */
public class PersonFileToolViewEditPlugin extends HDTCDataBaseEdit {

    private final static String SAVE_EFFECT = "bar_save";
    private final static String MODIFY = "bar_modify";
    private final static String EXIT_BT = "bar_close";

    @Override
    public void afterBindData(EventObject e) {
        // Both buttons are shown first, so each status only has to hide one; a status other than
        // view, addnew or edit keeps both visible.
        this.getView().setVisible(Boolean.TRUE, SAVE_EFFECT, MODIFY);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (status.getValue() == OperationStatus.VIEW.getValue()) {
            this.getView().setVisible(Boolean.FALSE, SAVE_EFFECT);
        } else if (status.getValue() == OperationStatus.ADDNEW.getValue()) {
            this.getView().setVisible(Boolean.FALSE, MODIFY);
        } else if (status.getValue() == OperationStatus.EDIT.getValue()) {
            this.getView().setVisible(Boolean.FALSE, MODIFY);
        }

        Object hideExit = this.getView().getFormShowParameter().getCustomParam("hideExit");
        // hideExit must be a Boolean when present, and null leaves the close button as it is.
        if (hideExit != null && (Boolean) hideExit) {
            this.getView().setVisible(false,EXIT_BT);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        // Save moves to view status only when it succeeds, while modify switches to edit status
        // whatever its result.
        if (HRStringUtils.equals(operateKey, "save") && args.getOperationResult().isSuccess()) {
            // 保存后，状态变成浏览态
            this.getView().setStatus(OperationStatus.VIEW);
            this.getView().updateView();
        } else if (HRStringUtils.equals(operateKey, "modify")) {
            this.getView().setStatus(OperationStatus.EDIT);
            this.getView().updateView();
        }
    }
}
