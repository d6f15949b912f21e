// Stand-in for the platform's list filter parameter: filters a list applies on top of its own.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {
    private List<QFilter> qFilters = new ArrayList<>();
    private String orderBy;

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    /** One more filter on the rows. */
    public void setFilter(QFilter filter) {
        qFilters.add(filter);
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
