/*
 * Edit plugin for a bill form used to enter personnel. It overrides the bind-data,
 * before-operation and closed-callback events, but each override only calls the parent edit
 * plugin, so all of its behaviour comes from HDTCDataBaseEdit.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import java.util.EventObject;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;

/**
 * @Description 单据飞跃录入人员插件
 */
public class BillImportPersonEditPlugin extends HDTCDataBaseEdit {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
    }
}
