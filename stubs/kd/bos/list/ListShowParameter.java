// Stand-in for the platform's parameter of a list to show: the list form and the bill whose rows it lists.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }
}
