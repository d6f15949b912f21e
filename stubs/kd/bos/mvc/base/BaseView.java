// Stand-in for the platform's base data view: a bill view that can load another row while it opens.
package kd.bos.mvc.base;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;

public class BaseView extends BillView {

    public BaseView(FormShowParameter param, FormView parent) {
        super(param, parent);
    }

    /** Keeps the show parameter as changed for the later requests of the page (the stand-in has only one). */
    public void cacheFormShowParameter() {
        LOG.add("  " + param.getFormId() + " keeps status " + param.getStatus());
    }

    /** Loads the stored row by its key into the model. */
    public void load(Object pk) {
        if (!((AbstractFormDataModel) getModel()).load(pk)) {
            LOG.add("no " + getEntityId() + " row " + pk);
            return;
        }
        LOG.add("  " + param.getFormId() + " loads " + getEntityId() + " " + pk);
    }
}
