/*
 * Edit plugin for a person-information form that switches between view and edit modes. After data
 * binding it shows the save or the modify button according to the open status, and hides the exit
 * button on request. After a successful save or any modify operation it changes the status and
 * refreshes the view.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 新增人员信息
 */
public class AddPersonInfoViewEditPlugin extends HDTCDataBaseEdit {

    /**
     * 退出按钮标识
     */
    private static final String EXIT_BT = "baritemap";

    @Override
    public void afterBindData(EventObject e) {
        // Both buttons are shown first so that each status branch only has to hide one; any other
        // status leaves both visible.
        getView().setVisible(Boolean.TRUE, "save", "modify");
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (status.getValue() == OperationStatus.VIEW.getValue()) {
            getView().setVisible(Boolean.FALSE, "save");
        } else if (status.getValue() == OperationStatus.ADDNEW.getValue()) {
            getView().setVisible(Boolean.FALSE, "modify");
        } else if (status.getValue() == OperationStatus.EDIT.getValue()) {
            getView().setVisible(Boolean.FALSE, "modify");
        }
        // hideExit退出按钮
        Object hideExit = this.getView().getFormShowParameter().getCustomParam("hideExit");
        // The custom parameter is cast straight to boolean, so callers must pass a Boolean; when
        // it is absent the exit button stays visible.
        if (hideExit != null && (boolean) hideExit) {
            getView().setVisible(false, EXIT_BT);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        // Only a successful save switches to view mode; a failed save keeps the current status.
        if (HRStringUtils.equals(operateKey, "save") && args.getOperationResult().isSuccess()) {
            getView().setStatus(OperationStatus.VIEW);
            getView().updateView();
        } else if (HRStringUtils.equals(operateKey, "modify")) {
            getView().setStatus(OperationStatus.EDIT);
            getView().updateView();
        }
    }
}
