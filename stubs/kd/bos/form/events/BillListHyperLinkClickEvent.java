// Stand-in for the platform's hyperlink click on a list row: the list control, the field and the row.
package kd.bos.form.events;

import kd.bos.entity.datamodel.ListSelectedRow;

public class BillListHyperLinkClickEvent extends HyperLinkClickEvent {
    private final ListSelectedRow currentRow;

    public BillListHyperLinkClickEvent(Object source, String fieldName, ListSelectedRow currentRow) {
        super(source, fieldName, 0);
        this.currentRow = currentRow;
    }

    public ListSelectedRow getCurrentRow() {
        return currentRow;
    }
}
