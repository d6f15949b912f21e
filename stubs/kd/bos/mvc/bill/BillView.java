// Stand-in for the platform's bill view: a form view on one stored row, loaded by its key when the
// status is EDIT or VIEW.
package kd.bos.mvc.bill;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

public class BillView extends FormView {

    public BillView(FormShowParameter param, FormView parent) {
        super(param, parent);
    }

    @Override
    protected void loadData() {
        Object pk = param instanceof BillShowParameter ? ((BillShowParameter) param).getPkId() : null;
        if (param.getStatus() == OperationStatus.ADDNEW || pk == null) {
            super.loadData();
            return;
        }
        if (!model.load(pk)) {
            LOG.add("no " + getEntityId() + " row " + pk);
            super.loadData();
            return;
        }
        fire(p -> p.afterLoadData(new EventObject(this)));
    }
}
