// Stand-in for the platform's list view: the rows of the bill entity that the list plug-ins' filter and
// order let through, and the rows the user selected. Its plug-ins are the bill definition's "listPlugins".
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.metadata.FormDefs;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements kd.bos.list.IListView {

    private final ListSelectedRowCollection selected = new ListSelectedRowCollection();
    private List<DynamicObject> rows = new ArrayList<>();

    public ListView(ListShowParameter param, FormView parent) {
        super(param, parent);
    }

    public String getBillFormId() {
        return ((ListShowParameter) param).getBillFormId();
    }

    @Override
    public String getEntityId() {
        return getBillFormId();
    }

    @Override
    protected List<String> pluginClasses() {
        List<String> names = super.pluginClasses();
        JSONObject bill = FormDefs.get(getBillFormId());
        JSONArray list = bill == null ? null : bill.getJSONArray("listPlugins");
        if (list != null) {
            list.forEach(n -> names.add(n.toString()));
        }
        return names;
    }

    @Override
    protected void loadData() {
        model.createNewData();
        refresh();
    }

    /**
     * Reads the rows again: the filters of the show parameter, then those the list plug-ins set (a tree
     * list's buildTreeListFilter too), in the order they set, else the show parameter's.
     */
    public void refresh() {
        SetFilterEvent event = new SetFilterEvent();
        event.setOrderBy(((ListShowParameter) param).getListFilterParameter().getOrderBy());
        BuildTreeListFilterEvent treeEvent = new BuildTreeListFilterEvent();
        fire(p -> {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).setFilter(event);
            }
            if (p instanceof StandardTreeListPlugin) {
                ((StandardTreeListPlugin) p).buildTreeListFilter(treeEvent);
            }
        });
        List<QFilter> filters = new ArrayList<>(((ListShowParameter) param).getListFilterParameter().getQFilters());
        filters.addAll(event.getCustomQFilters());
        filters.addAll(treeEvent.getQFilters());
        rows = Store.load(kd.bos.entity.EntityMetadataCache.getDataEntityType(getBillFormId()).getName(),
                filters.toArray(new QFilter[0]), event.getOrderBy());
    }

    /** In a lookup (F7) list, OK returns the selected rows to the caller and closes. */
    @Override
    public void click(String key) {
        super.click(key);
        if ("btnok".equals(key) && ((ListShowParameter) param).isLookUp()) {
            ListSelectedRowCollection chosen = new ListSelectedRowCollection();
            chosen.addAll(selected);
            returnDataToParent(chosen);
            close();
        }
    }

    public List<DynamicObject> getRows() {
        return rows;
    }

    /** The user selects rows by key. */
    public void select(Object... pks) {
        selected.clear();
        for (Object pk : pks) {
            selected.add(new ListSelectedRow(QFilter.normalize(pk)));
        }
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selected;
    }

    @Override
    protected ListSelectedRowCollection selectedRows() {
        return selected;
    }

    /** A list operation works on the selected rows; delete removes them from the store; new opens a new bill. */
    @Override
    protected void runOperation(String operateKey, OperationResult result) {
        if ("new".equals(operateKey)) {
            kd.bos.bill.BillShowParameter bill = new kd.bos.bill.BillShowParameter();
            bill.setFormId(getBillFormId());
            showForm(bill);
        }
        if ("delete".equals(operateKey) && !selected.isEmpty()) {
            Store.delete(getBillFormId(), new QFilter[]{new QFilter("id", "in", selected.getPrimaryKeyValues())});
        }
        result.getSuccessPkIds().addAll(List.of(selected.getPrimaryKeyValues()));
        if ("delete".equals(operateKey) || "refresh".equals(operateKey)) {
            refresh();
        }
    }

    @Override
    public List<String> render() {
        String head = "[" + param.getFormId() + " " + getPageId() + "] ";
        List<String> lines = super.render();
        lines.removeIf(l -> l.startsWith(head) && l.contains(" = "));
        for (DynamicObject row : rows) {
            lines.add(head + "row " + text(row.getValues()));
        }
        if (!selected.isEmpty()) {
            lines.add(head + "selected " + List.of(selected.getPrimaryKeyValues()));
        }
        return lines;
    }

    /**
     * The user clicks the hyperlink of a field on a row (by key): the list plug-ins hear it, and unless one
     * cancels, the row's bill opens.
     */
    public void hyperLinkClick(String fieldName, Object pk) {
        kd.bos.list.BillList list = new kd.bos.list.BillList();
        list.setKey("billlistap");
        list.setView(this);
        list.setFocusRowPkId(QFilter.normalize(pk));
        ListSelectedRow row = new ListSelectedRow(list.getFocusRowPkId());
        rows.stream().filter(r -> java.util.Objects.equals(QFilter.normalize(r.getPkValue()), row.getPrimaryKeyValue()))
                .findFirst().ifPresent(r -> row.setName(r.getString("name")));
        kd.bos.form.events.HyperLinkClickArgs args = new kd.bos.form.events.HyperLinkClickArgs(
                new kd.bos.form.events.BillListHyperLinkClickEvent(list, fieldName, row));
        fire(p -> {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).billListHyperLinkClick(args);
            }
        });
        if (!args.isCancel()) {
            kd.bos.bill.BillShowParameter bill = new kd.bos.bill.BillShowParameter();
            bill.setFormId(getBillFormId());
            bill.setPkId(row.getPrimaryKeyValue());
            bill.setStatus(kd.bos.bill.OperationStatus.VIEW);
            showForm(bill);
        }
    }

    /** The user clicks a row, which selects it. */
    public void rowClick(Object pk) {
        select(pk);
        kd.bos.list.events.ListRowClickEvent event = new kd.bos.list.events.ListRowClickEvent(this, selected.get(0));
        fire(p -> {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).listRowClick(event);
            }
        });
    }
}
