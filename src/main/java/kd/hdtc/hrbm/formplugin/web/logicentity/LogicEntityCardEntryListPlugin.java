/*
 * Replaces the default open behaviour of the logic entity list. Both a hyperlink click and a row
 * click open the logic view page for the clicked record through LogicViewHandler, then cancel the
 * event.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.events.ListRowClickEvent;
import kd.hdtc.hrbm.formplugin.web.handler.LogicViewHandler;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 逻辑实体卡片和分录的list页面插件
 */
public class LogicEntityCardEntryListPlugin extends HRDataBaseList {
    /**
     * The key comes from the list's focused row rather than from the link event itself.
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        BillList list = (BillList) args.getHyperLinkClickEvent().getSource();
        Object primaryKeyValue = list.getFocusRowPkId();
        LogicViewHandler logicViewHandler = new LogicViewHandler();
        logicViewHandler.openLogicViewPage(this.getView(),primaryKeyValue);
        args.setCancel(true);
    }

    public void listRowClick(ListRowClickEvent evt) {
        ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
        // When there is no selected row, nothing opens, but the event is still cancelled.
        if(listSelectedRow != null){
            LogicViewHandler logicViewHandler = new LogicViewHandler();
            logicViewHandler.openLogicViewPage(this.getView(),listSelectedRow.getPrimaryKeyValue());
        }
        evt.setCancel(true);
    }
}
