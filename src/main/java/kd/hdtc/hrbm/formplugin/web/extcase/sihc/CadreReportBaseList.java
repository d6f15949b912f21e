/*
 * Hides the selected-items panel of a list when the list is opened for lookup (F7 selection),
 * leaving ordinary list views unchanged.
 */
package kd.hdtc.hrbm.formplugin.web.extcase.sihc;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * The type Cadre report base list.
 */
public class CadreReportBaseList extends HRDataBaseList {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView view = getView();
        // The check guards the casts, since only a list view carries a ListShowParameter with a
        // lookup flag.
        if (view instanceof IListView) {
            IListView listView = (IListView) view;
            ListShowParameter showParameter = ((ListShowParameter) listView.getFormShowParameter());
            boolean isSelect = showParameter.isLookUp();
            if (isSelect) {
              ((IFormView)listView).setVisible(Boolean.FALSE, "f7selectedlistap");
            }
        }
    }

}
