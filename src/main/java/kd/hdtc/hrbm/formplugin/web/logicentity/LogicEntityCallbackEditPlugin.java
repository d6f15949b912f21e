/*
 * Applies the results of dialogs that change the entry grid ("entryentity") of the logic entity
 * form. A confirmed delete prompt removes the rows listed in the page cache. Closed child pages
 * write their picked values into the grid: a single row's attribute name and config, or whole
 * field lists at given locations. The delete path and the pick-from-other-entity path both
 * re-apply entry control after changing rows.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.common.pojo.FromOtherCallback;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

public class LogicEntityCallbackEditPlugin extends LogicEntityPageLoadEditPlugin {
    private static final Log LOG = LogFactory.getLog(LogicEntityCallbackEditPlugin.class);


    /**
     * The parent handler runs first. This override acts only on the delete prompt, and only when
     * the answer is Yes, so any other answer or callback id leaves the grid untouched.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);

        String callBackId = messageBoxClosedEvent.getCallBackId();
        if ("deleteEntryEntityCallBackId".equals(callBackId)) {
            if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                String needDeleteEntryEntityIndexList = getPageCache().get("needDeleteEntryEntityIndexList");
                // A missing or empty cache entry skips deletion entirely.
                if (StringUtils.isNotEmpty(needDeleteEntryEntityIndexList)) {
                    List<Integer> indexList = JsonUtils.castType(needDeleteEntryEntityIndexList, List.class);
                    DynamicObjectCollection propEntry = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                    // Rows are matched by their seq field, not by their position in the
                    // collection: a cached [2, 5] removes the rows whose seq is 2 and 5.
                    propEntry.removeIf(prop -> indexList.contains(prop.getInt("seq")));
                    getView().updateView("entryentity");
                    LogicEntityUtils.controlEntry(getView(), getModel());
                }
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // The select-items page returns a map whose ALIAS and "value" entries fill the grid's
        // current row. A null or empty map changes nothing.
        if (SELECT_ITEMS.equals(closedCallBackEvent.getActionId())) {
            Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
            if (CollectionUtils.isNotEmpty(returnData)) {
                // 取当前行号
                int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
                getModel().setValue("fieldextattrname", returnData.get(ALIAS), entryCurrentRowIndex);
                getModel().setValue("fieldconfig", returnData.get("value"), entryCurrentRowIndex);
            }
        } else if ("fromotherentity".equals(closedCallBackEvent.getActionId())) {
            //  从其他实体挑选字段后的回调结果
            List<FromOtherCallback> fromOtherCallbackList = logicEntityPageSourceBo.getFromOtherPageOpenBo().callbackHandle(closedCallBackEvent);
            // With no picked fields, the grid is neither refreshed nor re-controlled.
            if (CollectionUtils.isEmpty(fromOtherCallbackList)) {
                return;
            }
            for (FromOtherCallback fromOtherCallback : fromOtherCallbackList) {
                //  按位置写入挑选的字段
                setTableValueByIdList(fromOtherCallback.getPropIdList(), fromOtherCallback.getLocation(), true);
            }
            // Entry control and the view refresh run once, after every pick has been written.
            LogicEntityUtils.controlEntry(getView(), getModel());
            getView().updateView("entryentity");
        }
    }
}
