// Stand-in for the platform's entry grid: rows of an entry of the model, selection, paging and hyperlinks.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.form.BindingContext;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends AbstractGrid {
    private String entryKey;
    private IDataModel model;
    private int pageRow = 1000;
    private boolean splitPage;
    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();

    public String getEntryKey() {
        return entryKey == null ? key : entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public IDataModel getModel() {
        return model == null ? view.getModel() : model;
    }

    public void setModel(IDataModel model) {
        this.model = model;
    }

    public int getPageRow() {
        return pageRow;
    }

    public void setPageRow(int pageRow) {
        this.pageRow = pageRow;
    }

    /** The user turns to a page. */
    public void setPageIndex(int pageIndex) {
        getEntryState().setCurrentPageIndex(pageIndex);
    }

    /** The user sets the rows per page. */
    public void setPageRows(int rows) {
        getEntryState().setPageRows(rows);
    }

    public void setSplitPage(boolean splitPage) {
        this.splitPage = splitPage;
    }

    public int[] getSelectRows() {
        return getEntryState().getSelectedRows();
    }

    /** Selects rows (the user, or the code); a single -1 clears the selection. */
    public void selectRows(int... rows) {
        getEntryState().getState().put("selectedRows", rows.length == 1 && rows[0] < 0 ? new int[0] : rows);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperListeners.add(listener);
    }

    /** The user clicks the hyperlink of a row, which also makes it the current row. */
    public void hyperLinkClick(String fieldName, int row) {
        getModel().setEntryCurrentRowIndex(getEntryKey(), row);
        new ArrayList<>(hyperListeners).forEach(l -> l.hyperLinkClick(new HyperLinkClickEvent(this, fieldName, row)));
    }

    public int getRuleCount() {
        return 0;
    }

    public int getDataIndex() {
        return 0;
    }

    /** The values of a row as the browser gets them. */
    public Map<String, Object> getRowBindValue(BindingContext context) {
        return new LinkedHashMap<>(context.getDataEntity().getValues());
    }

    /** Hands the rows of a page to the browser. */
    public void fireBindEntryGridDataEvent(List<RowDataEntity> rows, Map<String, Object> data, int startIndex) {
    }
}
