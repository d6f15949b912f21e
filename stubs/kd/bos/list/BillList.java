// Stand-in for the platform's bill list control: the row the user acts on.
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
