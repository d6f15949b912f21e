// Replacement for the HR base module's base-data list plug-in base.
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

public abstract class HRDataBaseList extends AbstractListPlugin {

    /** The rows the user selected in the list. */
    public kd.bos.entity.datamodel.ListSelectedRowCollection getSelectedRows() {
        return ((kd.bos.list.IListView) getView()).getSelectedRows();
    }
}
