// Stand-in for the platform's list view: the rows of the bill entity that the list plug-ins' filter and
// order let through, and the rows the user selected. Its plug-ins are the bill definition's "listPlugins".
// A list on a query entity lists the main entity's rows joined with the rows of the entities it joins, and a
// list whose definition configures columns ("items" ListColumnAp) shows those that are visible.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.metadata.FormDefs;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.list.ListColumnAp;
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
        MainEntityType type = EntityMetadataCache.getDataEntityType(getBillFormId());
        rows = type instanceof QueryEntityType ? joinedRows((QueryEntityType) type, filters.toArray(new QFilter[0]), event.getOrderBy())
                : Store.load(type.getName(), filters.toArray(new QFilter[0]), event.getOrderBy());
    }

    /** The main entity's rows, each with the row it joins of every joined entity (under that entity's name). */
    private static List<DynamicObject> joinedRows(QueryEntityType query, QFilter[] filters, String orderBy) {
        List<DynamicObject> joinedRows = new ArrayList<>();
        for (DynamicObject main : Store.load(query.getEntityName(), null, orderBy)) {
            DynamicObject row = new DynamicObject(query.getName());
            row.getValues().putAll(main.getValues());
            boolean joined = query.getJoinEntitys().stream().allMatch(join -> {
                DynamicObject other = join.getEntityName().equals(main.getString(join.getEntityField()))
                        ? Store.loadSingle(join.getEntityName(), main.get(join.getIdField())) : null;
                row.set(join.getEntityName(), other);
                return other != null;
            });
            if (joined && Arrays.stream(filters).allMatch(f -> f == null || f.test(row))) {
                joinedRows.add(row);
            }
        }
        return joinedRows;
    }

    /** The columns the list's definition configures and shows (a hidden column has no "visible"). */
    private List<ListColumnAp> columns() {
        JSONObject list = FormDefs.get(getBillFormId());
        return list == null ? List.of() : new FormMetadata(getBillFormId(), list).getItems().stream()
                .filter(item -> item instanceof ListColumnAp && ((ListColumnAp) item).getVisible() != null
                        && !((ListColumnAp) item).getVisible().isEmpty())
                .map(item -> (ListColumnAp) item).collect(Collectors.toList());
    }

    /** A row as its columns show it: "name=value, ..."; the sequence column fseq shows the row's number. */
    private static String columnText(List<ListColumnAp> columns, DynamicObject row, int seq) {
        return columns.stream().map(column -> column.getName().getLocaleValue() + "=" + ("fseq".equals(column.getListFieldId())
                ? String.valueOf(seq) : row.get(column.getListFieldId()) == null ? "" : text(row.get(column.getListFieldId()))))
                .collect(Collectors.joining(", "));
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
    protected void runOperation(String operateKey, kd.bos.dataentity.OperateOption option, OperationResult result) {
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
        List<ListColumnAp> columns = columns();
        for (int i = 0; i < rows.size(); i++) {
            lines.add(head + "row " + (columns.isEmpty() ? text(rows.get(i).getValues()) : columnText(columns, rows.get(i), i + 1)));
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
