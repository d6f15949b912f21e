// Stand-in for the platform's list filter parameter: filters a list applies on top of its own.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {
    private List<QFilter> qFilters = new ArrayList<>();

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    private QFilter filter;
    private String orderBy;

    /** The list's own filter, applied with the others. */
    public void setFilter(QFilter filter) {
        qFilters.remove(this.filter);
        this.filter = filter;
        if (filter != null) {
            qFilters.add(filter);
        }
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getOrderBy() {
        return orderBy;
    }
}
