// Stand-in for the platform's event before an F7 list opens: the field and the list's show parameter.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent extends EventObject {
    private final IDataEntityProperty property;
    private final FormShowParameter formShowParameter;

    public BeforeF7SelectEvent(Object source, IDataEntityProperty property, FormShowParameter formShowParameter) {
        super(source);
        this.property = property;
        this.formShowParameter = formShowParameter;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    private boolean cancel;

    /** The F7 list's own filters: what a listener adds here narrows the rows offered. */
    public java.util.List<kd.bos.orm.query.QFilter> getCustomQFilters() {
        return ((kd.bos.list.ListShowParameter) formShowParameter).getListFilterParameter().getQFilters();
    }

    public void addCustomQFilter(kd.bos.orm.query.QFilter filter) {
        getCustomQFilters().add(filter);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
