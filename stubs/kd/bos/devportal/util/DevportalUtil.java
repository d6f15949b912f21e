// Stand-in for the platform's developer portal helper: the page designer is a host form, opened here as a
// plain form (no definition) whose parameters name the metadata to design and the list it comes from.
package kd.bos.devportal.util;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class DevportalUtil {

    public static final String DESIGNER_FORM = "bos_formdesigner";

    public static void gotoPageDesinger(IFormView view, String entityId, String listFormId) {
        FormShowParameter designer = new FormShowParameter();
        designer.setFormId(DESIGNER_FORM);
        designer.getOpenStyle().setShowType(ShowType.NewWindow);
        designer.setCustomParam("id", entityId);
        designer.setCustomParam("listFormId", listFormId);
        view.showForm(designer);
    }
}
