// Stand-in for the platform's helper that builds the parameter of a lookup (F7) list of an entity.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {
    public static ListShowParameter createShowListForm(String billFormId, boolean multiSelect) {
        ListShowParameter param = new ListShowParameter();
        param.setFormId("bos_listf7");
        param.setBillFormId(billFormId);
        param.setLookUp(true);
        param.setMultiSelect(multiSelect);
        param.getOpenStyle().setShowType(ShowType.Modal);
        return param;
    }
}
