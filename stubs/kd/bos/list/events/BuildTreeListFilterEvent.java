// Stand-in for the platform's event that asks a tree list for the filter of its list part.
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BuildTreeListFilterEvent {
    private final List<QFilter> qFilters = new ArrayList<>();

    public void addQFilter(QFilter filter) {
        qFilters.add(filter);
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
