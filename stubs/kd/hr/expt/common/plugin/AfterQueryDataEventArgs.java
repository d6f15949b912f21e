// Replacement for the HR export module's event after the rows are read: the rows to export, which a
// plug-in may replace, and the parameters shared by the events of one run.
package kd.hr.expt.common.plugin;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class AfterQueryDataEventArgs {
    private List<DynamicObject> dataList;
    private final Map<String, Object> customParams;

    public AfterQueryDataEventArgs(List<DynamicObject> dataList, Map<String, Object> customParams) {
        this.dataList = dataList;
        this.customParams = customParams;
    }

    public List<DynamicObject> getDataList() {
        return dataList;
    }

    public void setDataList(List<DynamicObject> dataList) {
        this.dataList = dataList;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }
}
