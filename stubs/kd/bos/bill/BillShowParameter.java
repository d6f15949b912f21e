// Stand-in for the platform's parameter of a bill form to show: a form with the key of its row.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    private BillOperationStatus billStatus;

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }
}
