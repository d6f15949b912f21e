// Stand-in for the platform's list filter event: the filters and order a list plug-in sets.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent {
    private List<QFilter> customQFilters = new ArrayList<>();
    private String orderBy;

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    public void setCustomQFilters(List<QFilter> customQFilters) {
        this.customQFilters = customQFilters;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
