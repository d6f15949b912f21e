// Replacement for the HR export module's event before the rows are written: the rows as cells (column
// index -> {key, val}), the first column of each entity, the key of each row's data, and the parameters
// shared by the events of one run.
package kd.hr.expt.common.plugin;

import java.util.List;
import java.util.Map;

public class BeforeWriteDataEventArgs {
    private final List<Map<Integer, Map<String, Object>>> tplDataRows;
    private final Map<String, Integer> entityIdStartIndex;
    private final Map<Integer, Map<String, Object>> rowDataPkIds;
    private final Map<String, Object> customParams;

    public BeforeWriteDataEventArgs(List<Map<Integer, Map<String, Object>>> tplDataRows, Map<String, Integer> entityIdStartIndex,
            Map<Integer, Map<String, Object>> rowDataPkIds, Map<String, Object> customParams) {
        this.tplDataRows = tplDataRows;
        this.entityIdStartIndex = entityIdStartIndex;
        this.rowDataPkIds = rowDataPkIds;
        this.customParams = customParams;
    }

    public List<Map<Integer, Map<String, Object>>> getTplDataRows() {
        return tplDataRows;
    }

    public Map<String, Integer> getEntityIdStartIndex() {
        return entityIdStartIndex;
    }

    public Map<Integer, Map<String, Object>> getRowDataPkIds() {
        return rowDataPkIds;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }
}
