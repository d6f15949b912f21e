// Stand-in for the platform's form view. Opening creates the plug-ins that the form definition lists and
// fires preOpenForm, initialize, registerListener, the data (new, or the row by its key), beforeBindData and
// afterBindData. It keeps what the code sets on it (values, visibility, messages, cache, forms shown) so
// that the console host and the tests can read it, and plays the user's clicks and operations.
package kd.bos.mvc.form;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.FormDefs;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.Store;

public class FormView implements IFormView {

    /** What the views did since the host last read it: forms opened and closed, messages, callbacks. */
    public static final List<String> LOG = new ArrayList<>();

    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.field.", "kd.bos.form.container.", "kd.bos.list.", "kd.bos.ext.form.control."};

    protected final FormShowParameter param;
    protected final JSONObject def;
    protected final FormView parent;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    protected AbstractFormDataModel model;
    private final Map<String, String> cache = new LinkedHashMap<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, Boolean> visible = new TreeMap<>();
    private final Map<String, Boolean> enable = new TreeMap<>();
    private final Map<DynamicObject, Map<String, Boolean>> cellEnable = new LinkedHashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> downloads = new ArrayList<>();
    private final Map<String, Map<String, Object>> controlStates = new LinkedHashMap<>();
    private final Map<String, Object> clientData = new LinkedHashMap<>();
    private FormRoot root;
    private ConfirmCallBackListener confirm;
    private Object returnData;
    private boolean closed;
    private boolean binding;

    protected FormView(FormShowParameter param, FormView parent) {
        this.param = param;
        this.parent = parent;
        this.def = FormDefs.get(param.getFormId());
    }

    /** Opens a form as the platform does; null when a plug-in cancels it in preOpenForm. */
    public static FormView open(FormShowParameter param, FormView parent) {
        FormView view;
        if (param instanceof ListShowParameter) {
            view = new ListView((ListShowParameter) param, parent);
        } else if (param instanceof kd.bos.base.BaseShowParameter) {
            view = new kd.bos.mvc.base.BaseView(param, parent);
        } else if (param instanceof BillShowParameter) {
            view = new BillView(param, parent);
        } else {
            view = new FormView(param, parent);
        }
        return view.start() ? view : null;
    }

    protected List<String> pluginClasses() {
        List<String> names = new ArrayList<>();
        JSONArray list = def == null ? null : def.getJSONArray("plugins");
        if (list != null) {
            list.forEach(n -> names.add(n.toString()));
        }
        return names;
    }

    /** A view that fails while opening is not left registered. */
    private boolean start() {
        try {
            return fireOpenEvents();
        } catch (RuntimeException e) {
            SessionManager.getCurrent().unregister(this);
            throw e;
        }
    }

    private boolean fireOpenEvents() {
        SessionManager.getCurrent().register(this);
        List<String> classes = pluginClasses();
        LOG.add("open " + param.getFormId() + " (" + param.getOpenStyle().getShowType() + ", " + param.getStatus()
                + ") params " + param.getCustomParams() + (classes.isEmpty() ? " [no plug-ins: plain view]" : ""));
        if (param.getOpenStyle().getTargetKey() != null) {
            LOG.add("  " + getEntityId() + " shown in " + param.getOpenStyle().getTargetKey());
        }
        for (String name : classes) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plug-in " + name, e instanceof InvocationTargetException ? e.getCause() : e);
            }
        }
        model = new AbstractFormDataModel(EntityMetadataCache.getDataEntityType(getEntityId()),
                args -> fire(p -> p.propertyChanged(args)));
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(param);
        fire(p -> p.preOpenForm(pre));
        if (pre.isCancel()) {
            SessionManager.getCurrent().unregister(this);
            LOG.add("open " + param.getFormId() + " cancelled");
            return false;
        }
        if (param.getCaption() != null) {
            LOG.add("  caption " + param.getCaption() + ", status " + param.getStatus());
        }
        fire(AbstractFormPlugin::initialize);
        fire(p -> p.registerListener(new EventObject(this)));
        loadData();
        fire(p -> p.beforeBindData(new EventObject(this)));
        fire(p -> p.afterBindData(new EventObject(this)));
        return true;
    }

    /** New data; a bill view loads its row instead. */
    protected void loadData() {
        model.createNewData();
        fire(p -> p.afterCreateNewData(new EventObject(this)));
    }

    protected void fire(Consumer<AbstractFormPlugin> event) {
        new ArrayList<>(plugins).forEach(event);
    }

    public String getFormId() {
        return param.getFormId();
    }

    @Override
    public String getPageId() {
        return param.getPageId();
    }

    @Override
    public String getEntityId() {
        String entity = def == null ? null : def.getString("entity");
        return entity == null ? param.getFormId() : entity;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return param;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                if (value == null) {
                    cache.remove(key);
                } else {
                    cache.put(key, value);
                }
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }
        };
    }

    /**
     * The control a plug-in gives in onGetControl, else the control of the type the form declares (one
     * instance per view), else a plain control.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        OnGetControlArgs args = new OnGetControlArgs(key);
        fire(p -> p.onGetControl(args));
        return args.getControl() != null ? (T) args.getControl() : (T) declaredControl(key);
    }

    private Control declaredControl(String key) {
        return controls.computeIfAbsent(key, k -> {
            JSONObject types = def == null ? null : def.getJSONObject("controls");
            String type = types == null ? null : types.getString(k);
            Control control = new Control();
            for (String pkg : CONTROL_PACKAGES) {
                try {
                    control = type == null ? control : (Control) Class.forName(pkg + type).getDeclaredConstructor().newInstance();
                    break;
                } catch (ReflectiveOperationException e) {
                    // try the next package
                }
            }
            control.setKey(k);
            control.setView(this);
            return control;
        });
    }

    /** The state the browser keeps for a control (grid page, selection), shared by its instances. */
    public Map<String, Object> getControlState(String key) {
        return controlStates.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }

    /**
     * The keys are ignored because this stub's body is empty; the platform registers such custom
     * controls with the view.
     */
    @Override
    public void addCustomControls(String[] keys) {
    }

    /** The form's root: the containers the definition lists ("containers": key -> child keys), declared controls inside. */
    @Override
    public Control getRootControl() {
        if (root == null) {
            root = new FormRoot();
            JSONObject containers = def == null ? null : def.getJSONObject("containers");
            if (containers != null) {
                containers.forEach((k, items) -> {
                    Container container = new Container();
                    container.setKey(k);
                    container.setView(this);
                    ((JSONArray) items).forEach(item -> container.getItems().add(declaredControl(item.toString())));
                    root.getItems().add(container);
                });
            }
        }
        return root;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type == IClientViewProxy.class) {
            return (T) (IClientViewProxy) (key, property, value) -> clientData.put(key + "." + property, value);
        }
        // Any service type other than IClientViewProxy gives null in this stub, and that proxy's
        // calls only go into clientData; the platform view supplies its own services and sends
        // proxy calls to the browser.
        return null;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    /** Opens the form; a page that is still open is brought to the front instead. */
    @Override
    public void showForm(FormShowParameter parameter) {
        if (SessionManager.getCurrent().getView(parameter.getPageId()) != null) {
            LOG.add("activate " + parameter.getFormId() + " " + parameter.getPageId());
            return;
        }
        open(parameter, this);
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    /** Closes the form; the parent plug-in named by its close callback hears the action id and returned data. */
    @Override
    public void close() {
        BeforeClosedEvent before = new BeforeClosedEvent(this);
        fire(p -> p.beforeClosed(before));
        if (before.isCancel()) {
            LOG.add("close " + param.getFormId() + " cancelled");
            return;
        }
        closed = true;
        SessionManager.getCurrent().unregister(this);
        LOG.add("close " + param.getFormId() + (returnData == null ? "" : " returning " + returnData));
        CloseCallBack callBack = param.getCloseCallBack();
        if (callBack != null && parent != null) {
            ClosedCallBackEvent event = new ClosedCallBackEvent(parent, callBack.getActionId(), returnData);
            LOG.add("callback " + callBack.getActionId() + " to " + parent.getFormId());
            parent.fire(p -> {
                if (callBack.getPlugin() == p) {
                    p.closedCallBack(event);
                }
            });
            if (callBack.getPlugin() instanceof BasedataEdit) {
                ((BasedataEdit) callBack.getPlugin()).closedCallBack(event);
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public Object getReturnData() {
        return returnData;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    /** False only for a control set invisible. */
    public boolean isVisible(String key) {
        return visible.getOrDefault(key, true);
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            this.enable.put(key, enable);
        }
    }

    public boolean isEnable(String key) {
        return enableStates().getOrDefault(key, true);
    }

    /** A cell of an entry row: kept with its row, so it moves when rows before it go and goes with the row. */
    @Override
    public void setEnable(Boolean enable, int rowIndex, String... keys) {
        for (String key : keys) {
            String entry = model.getDataEntityType().getEntryOf(key);
            DynamicObject row = entry == null ? null : model.getEntryRowEntity(entry, rowIndex);
            if (row == null) {
                this.enable.put(key + "[" + rowIndex + "]", enable);
            } else {
                cellEnable.computeIfAbsent(row, r -> new TreeMap<>()).put(key, enable);
            }
        }
    }

    /** The controls' states, with each cell as key[row] at the place its row has now. */
    private Map<String, Boolean> enableStates() {
        Map<String, Boolean> states = new TreeMap<>(enable);
        cellEnable.forEach((row, cells) -> cells.forEach((key, on) -> {
            int index = model.getEntryEntity(model.getDataEntityType().getEntryOf(key)).indexOf(row);
            if (index >= 0) {
                states.put(key + "[" + index + "]", on);
            }
        }));
        return states;
    }

    @Override
    public void setStatus(kd.bos.bill.OperationStatus status) {
        param.setStatus(status);
        LOG.add("status of " + param.getFormId() + ": " + status);
    }

    /** Binds the control again (a grid that builds its own rows rebuilds them). */
    @Override
    public void updateView(String key) {
        getControl(key).bindData(new BindingContext(null, model.getDataEntity(), 0));
    }

    @Override
    public void showConfirm(String message, kd.bos.form.MessageBoxOptions options, kd.bos.form.ConfirmCallBackListener listener) {
        showConfirm(message, null, options, kd.bos.form.ConfirmTypes.Default, listener);
    }

    @Override
    public void showConfirm(String message, String detail, kd.bos.form.MessageBoxOptions options,
            kd.bos.form.ConfirmTypes type, kd.bos.form.ConfirmCallBackListener listener) {
        // No dialog is shown here. Only the latest listener is kept, and the user's reply must be
        // played through answer(). On the platform, the browser shows the message box and the
        // reply comes back as a request.
        confirm = listener;
        message("confirm", message + (detail == null ? "" : " (" + detail + ")"));
    }

    /** The user answers the open confirm; the plug-in of its callback hears the answer. */
    public void answer(kd.bos.form.MessageBoxResult result) {
        kd.bos.form.ConfirmCallBackListener listener = confirm;
        confirm = null;
        if (listener != null) {
            LOG.add("answer " + result + " to " + listener.getCallBackId());
            kd.bos.form.events.MessageBoxClosedEvent event = new kd.bos.form.events.MessageBoxClosedEvent(this, listener.getCallBackId(), result);
            fire(p -> {
                if (p == listener.getPlugin()) {
                    p.confirmCallBack(event);
                }
            });
        }
    }

    private void message(String kind, String text) {
        messages.add(text);
        LOG.add(kind + " on " + param.getFormId() + ": " + text);
    }

    @Override
    public void showSuccessNotification(String message) {
        message("success", message);
    }

    @Override
    public void showErrorNotification(String message) {
        message("error", message);
    }

    @Override
    public void showTipNotification(String message) {
        message("tip", message);
    }

    public List<String> getMessages() {
        return messages;
    }

    /** Binds the data again: the plug-ins hear beforeBindData and afterBindData (not again while they bind). */
    @Override
    public void updateView() {
        if (!binding) {
            binding = true;
            try {
                fire(p -> p.beforeBindData(new EventObject(this)));
                fire(p -> p.afterBindData(new EventObject(this)));
            } finally {
                binding = false;
            }
        }
    }

    @Override
    public void download(String url) {
        // This stub only records the URL and logs the temp file's text; the platform sends the
        // browser a download action instead.
        downloads.add(url);
        try (java.io.InputStream in = kd.bos.cache.CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url)) {
            LOG.add("download " + url + (in == null ? "" : "\n" + new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public List<String> getDownloads() {
        return downloads;
    }

    /** The user picks rows of an entry: the last becomes the current row, and the grid selects them all. */
    public void selectEntryRows(String entry, int... rows) {
        model.setEntryCurrentRowIndex(entry, rows[rows.length - 1]);
        if (getControl(entry) instanceof EntryGrid) {
            ((EntryGrid) getControl(entry)).selectRows(rows);
        }
    }

    /** The user edits a cell of an entry row: the click on the cell selects its row first. */
    public void editCell(String field, Object value, int row) {
        String entry = model.getDataEntityType().getEntryOf(field);
        if (entry != null) {
            selectEntryRows(entry, row);
        }
        model.setValue(field, value, row);
    }

    /** The user clicks a control: its click listeners hear it, and a button that is an operation runs it. */
    public void click(String key) {
        getControl(key).click();
        JSONArray operations = def == null ? null : def.getJSONArray("operations");
        if (operations != null && operations.contains(key)) {
            invokeOperation(key);
        }
    }

    protected ListSelectedRowCollection selectedRows() {
        return null;
    }

    /** Fires beforeDoOperation (a cancel stops it), runs save or delete on the store, then afterDoOperation. */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, kd.bos.dataentity.OperateOption.create());
    }

    /** The same, with the variables the operation carries (the host prints them). */
    @Override
    public OperationResult invokeOperation(String operateKey, kd.bos.dataentity.OperateOption option) {
        FormOperate operate = new kd.bos.entity.operate.DefaultEntityOperate(operateKey, this);
        operate.setOption(option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, selectedRows());
        fire(p -> p.beforeDoOperation(before));
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            LOG.add("operation " + operateKey + " cancelled");
            return result;
        }
        if (!option.getVariables().isEmpty()) {
            LOG.add("operation " + operateKey + " options " + option.getVariables());
        }
        runOperation(operateKey, option, result);
        fire(p -> p.afterDoOperation(new AfterDoOperationEventArgs(operate, result)));
        if (result.getMessage() != null) {
            message(result.isSuccess() ? "success" : "error", result.getMessage());
        }
        return result;
    }

    protected void runOperation(String operateKey, kd.bos.dataentity.OperateOption option, OperationResult result) {
        DynamicObject data = model.getDataEntity();
        String[] type = operationType(operateKey);
        if (type.length > 1) {
            runEntryOperation(type[0], type[1]);
        }
        boolean save = "save".equals(operateKey) || "save".equals(type[0]);
        if (save) {
            Store.giveKey(data);
        }
        // Only save and delete touch the store in this stub, and any other operation key changes
        // no stored data. The platform runs each operation's configured services and validations.
        kd.bos.entity.plugin.AbstractOperationServicePlugIn.run(getEntityId(), operateKey, option, () -> {
            if (save) {
                Store.save(data);
            } else if ("delete".equals(operateKey) && data.getPkValue() != null) {
                Store.delete(getEntityId(), new kd.bos.orm.query.QFilter[]{new kd.bos.orm.query.QFilter("id", "=", data.getPkValue())});
            }
        }, data);
        if (data.getPkValue() != null) {
            result.getSuccessPkIds().add(data.getPkValue());
        }
    }

    /** What the view shows, a line each: values, entry rows, hidden and disabled controls, options. */
    public List<String> render() {
        List<String> lines = new ArrayList<>();
        String head = "[" + param.getFormId() + " " + getPageId() + "] ";
        DynamicObject data = model.getDataEntity();
        if (data != null) {
            data.getValues().forEach((k, v) -> {
                if (v instanceof DynamicObjectCollection) {
                    int i = 0;
                    for (DynamicObject row : (DynamicObjectCollection) v) {
                        lines.add(head + k + "[" + i++ + "] " + text(row.getValues()));
                    }
                } else if (v != null && !"".equals(v)) {
                    lines.add(head + k + " = " + text(v));
                }
            });
        }
        visible.forEach((k, v) -> lines.add(head + k + (v ? " shown" : " hidden")));
        enableStates().forEach((k, v) -> lines.add(head + k + (v ? " enabled" : " disabled")));
        controls.values().forEach(c -> c.render().forEach(l -> lines.add(head + l)));
        controlStates.forEach((k, state) -> {
            int[] selected = (int[]) state.get("selectedRows");
            if (selected != null && selected.length > 0) {
                lines.add(head + k + " selected rows " + java.util.Arrays.toString(selected));
            }
        });
        return lines;
    }

    protected static String text(Object v) {
        if (v instanceof kd.bos.dataentity.entity.LocaleString) {
            return v.toString();
        }
        if (v instanceof DynamicObject) {
            DynamicObject o = (DynamicObject) v;
            Object label = o.get("number") != null ? o.get("number") : o.get("name");
            return label == null ? String.valueOf(o.getPkValue()) : label + "(" + o.getPkValue() + ")";
        }
        if (v instanceof Map) {
            StringBuilder b = new StringBuilder();
            ((Map<?, ?>) v).forEach((k, x) -> {
                if (x != null && !(x instanceof DynamicObjectCollection)) {
                    b.append(b.length() == 0 ? "" : ", ").append(k).append("=").append(text(x));
                }
            });
            return b.toString();
        }
        return String.valueOf(v);
    }

    @Override
    public IFormView getView(String pageId) {
        return SessionManager.getCurrent().getView(pageId);
    }

    /** The page comes to the front. */
    @Override
    public void activate() {
        LOG.add("activate " + param.getFormId() + " " + getPageId());
    }

    /** Keeps the show parameter's custom params for the next request; the stand-in keeps the parameter itself. */
    @Override
    public void cacheFormShowParameter() {
    }

    /** A custom control sends an event. */
    public void customEvent(String key, String eventName, String eventArgs) {
        kd.bos.form.events.CustomEventArgs args = new kd.bos.form.events.CustomEventArgs(getControl(key), key, eventName, eventArgs);
        fire(p -> p.customEvent(args));
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return SessionManager.getCurrent().getView(pageId);
    }

    /** A confirm whose buttons carry the names given (answer value -> name). */
    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, kd.bos.form.ConfirmTypes type,
            ConfirmCallBackListener listener, Map<Integer, String> btnNameMaps) {
        showConfirm(message, detail, options, type, listener);
        java.util.List<String> buttons = new ArrayList<>();
        btnNameMaps.forEach((value, name) -> buttons.add(MessageBoxResult.values()[value] + "=" + name));
        LOG.add("  buttons " + buttons);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, kd.bos.form.ConfirmTypes type, ConfirmCallBackListener listener) {
        showConfirm(message, null, options, type, listener);
    }

    @Override
    public void showMessage(String message) {
        message("message", message);
    }

    @Override
    public void showMessage(String message, String detail, kd.bos.form.MessageTypes type) {
        message("message", message + (detail == null ? "" : " (" + detail.trim().replace("\n", "; ") + ")"));
    }

    /** Changes a control's metadata at run time (caption, hidden navigation ...); kept for the host to read. */
    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        // The metadata is only kept in clientData and logged here; the platform sends the change
        // to the browser.
        clientData.put(key + ".metadata", metadata);
        LOG.add("metadata of " + key + " on " + param.getFormId() + ": " + metadata);
    }

    /** The actions a view queued go to the browser now; the stand-in has shown them already. */
    @Override
    public void sendFormAction(IFormView view) {
        // This stub only logs; the platform sends the given view's queued client actions with the
        // current response.
        LOG.add("actions of " + view.getFormShowParameter().getFormId() + " sent");
    }

    /** An operation's kind: the definition's "operationTypes" (key -> "type[:entry]"), else its key. */
    protected String[] operationType(String operateKey) {
        JSONObject types = def == null ? null : def.getJSONObject("operationTypes");
        String type = types == null ? null : types.getString(operateKey);
        return (type == null ? operateKey : type).split(":", 2);
    }

    /**
     * An entry operation: "newentry" adds a row and makes it current, "deleteentry" removes the grid's selected
     * rows (the current row when none is selected).
     */
    protected void runEntryOperation(String type, String entry) {
        if ("newentry".equals(type)) {
            model.setEntryCurrentRowIndex(entry, model.createNewEntryRow(entry));
        } else if ("deleteentry".equals(type)) {
            int[] rows = (int[]) getControlState(entry).getOrDefault("selectedRows", new int[0]);
            model.deleteEntryRows(entry, rows.length > 0 ? rows : new int[]{model.getEntryCurrentRowIndex(entry)});
            getControlState(entry).remove("selectedRows");
        }
    }
}
