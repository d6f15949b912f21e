// Stand-in for the platform's list view contract.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;

public interface IListView {
    FormShowParameter getFormShowParameter();

    ListSelectedRowCollection getSelectedRows();
}
