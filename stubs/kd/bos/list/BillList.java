// Stand-in for the platform's bill list control: the list's rows, and the row that has the focus.
package kd.bos.list;

import kd.bos.form.control.Control;

public class BillList extends Control {
    private Object focusRowPkId;

    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    public void setFocusRowPkId(Object focusRowPkId) {
        this.focusRowPkId = focusRowPkId;
    }
}
