package kd.hdtc.hrbm;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.Store;

/**
 * Opens forms through the platform stand-in as the console host does, on the rows in src/test/resources/data.
 */
public abstract class FormTestSupport {

    /**
     * Every test starts from the rows on disk: the store is reloaded, and the session views and
     * view log left by an earlier test are dropped.
     */
    @BeforeEach
    void freshStore() {
        System.setProperty("hrbm.data", "src/test/resources/data");
        Store.reset();
        SessionManager.getCurrent().clear();
        FormView.LOG.clear();
    }

    protected static FormView openForm(String formId, Map<String, Object> params) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        param.setCustomParams(params);
        return FormView.open(param, null);
    }

    protected static FormView openBill(String formId, Object pk, OperationStatus status) {
        return openBill(formId, pk, status, Map.of());
    }

    /** A bill opened with custom params, as the pages that open it set them. */
    protected static FormView openBill(String formId, Object pk, OperationStatus status, Map<String, Object> params) {
        BillShowParameter param = new BillShowParameter();
        param.setFormId(formId);
        param.setPkId(pk);
        param.setStatus(status);
        // Copied so the view gets a mutable map of its own; the shorter overload passes Map.of(),
        // which cannot be changed.
        param.setCustomParams(new HashMap<>(params));
        return FormView.open(param, null);
    }

    protected static ListView openList(String billFormId) {
        ListShowParameter param = new ListShowParameter();
        // Lists open on the shared bos_list form; the bill form id only names which entity is
        // listed.
        param.setFormId("bos_list");
        param.setBillFormId(billFormId);
        return (ListView) FormView.open(param, null);
    }

    /** The last open view of a form, e.g. one that a plug-in embedded or opened. */
    protected static FormView view(String formId) {
        // Keeps the last match in iteration order, so null means no view of that form is open.
        FormView found = null;
        for (IFormView v : SessionManager.getCurrent().getViews().values()) {
            if (formId.equals(((FormView) v).getFormId())) {
                found = (FormView) v;
            }
        }
        return found;
    }
}
