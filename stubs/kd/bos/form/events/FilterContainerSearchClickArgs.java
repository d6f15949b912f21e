// Stand-in for the platform's search in a list's filter bar: the quick filters it applies.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class FilterContainerSearchClickArgs {
    private final List<QFilter> fastQFilters = new ArrayList<>();

    public List<QFilter> getFastQFilters() {
        return fastQFilters;
    }
}
