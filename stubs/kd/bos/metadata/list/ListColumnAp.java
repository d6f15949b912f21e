// Stand-in for the platform's list column of a list form: the field it shows, its caption, its visibility.
package kd.bos.metadata.list;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ControlAp;

public class ListColumnAp extends ControlAp {
    private final String listFieldId;
    private final LocaleString name;
    private final String visible;

    public ListColumnAp(String listFieldId, LocaleString name, String visible) {
        this.listFieldId = listFieldId;
        this.name = name;
        this.visible = visible;
    }

    public String getListFieldId() {
        return listFieldId;
    }

    public LocaleString getName() {
        return name;
    }

    /** Where the column shows, e.g. "pc"; empty for a hidden column. */
    public String getVisible() {
        return visible;
    }
}
