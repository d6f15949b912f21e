// Stand-in for the platform's web client: a console host. It opens the form named on the command line
// (custom params as key=value; pk= and status= for a stored row; billFormId= opens a list), prints what
// the views show, then plays the user's actions from standard input, one a line, printing what changed:
//   set <field> <value> [row]   row <entry> <index>...   click <key>   op <key>   select <pk>...   close   show
//   node|dblclick|check|uncheck <tree> <nodeId>   search <key> [text]   link <grid> <row> [field]
//   (in a list: link billlistap <pk> [field])   page <grid> <index>   pagerows <grid> <rows>   answer yes|no|cancel
//   event <key> <name> [args] (a custom control's event)
//   open <formId> [key=value ...] (a form the view opens)   rowclick <pk>   export <template plug-in> (on a list, or the export form it opened)   tab <tab> <tabKey>
// An action may name its view first: @<formId or pageId> <action>; otherwise it goes to the top form.
package kd.bos.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.Store;

public class ConsoleHost {

    public static void main(String[] args) throws Exception {
        FormView root = open(args);
        Set<String> shown = print(new LinkedHashSet<>());
        if (root == null) {
            return;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                act(line.trim());
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            shown = print(shown);
        }
    }

    /** Opens the form of the command line as the top form. */
    public static FormView open(String[] args) {
        return FormView.open(parameter(args), null);
    }

    /** The form of a command line: formId, then custom params, pk=, status=, billFormId=. */
    private static FormShowParameter parameter(String[] args) {
        com.alibaba.fastjson.JSONObject def = kd.bos.metadata.FormDefs.get(args[0]);
        FormShowParameter param = def != null && "BaseFormModel".equals(def.getString("modelType"))
                ? new kd.bos.base.BaseShowParameter() : new FormShowParameter();
        for (String arg : Arrays.copyOfRange(args, 1, args.length)) {
            String[] kv = arg.split("=", 2);
            if ("billFormId".equals(kv[0])) {
                ListShowParameter list = new ListShowParameter();
                list.setBillFormId(kv[1]);
                list.setCustomParams(param.getCustomParams());
                param = list;
            } else if ("pk".equals(kv[0])) {
                BillShowParameter bill = param instanceof BillShowParameter ? (BillShowParameter) param : new BillShowParameter();
                bill.setPkId(value(kv[1]));
                bill.setStatus(OperationStatus.EDIT);
                bill.setCustomParams(param.getCustomParams());
                param = bill;
            } else if ("status".equals(kv[0])) {
                param.setStatus(OperationStatus.valueOf(kv[1]));
            } else {
                param.setCustomParam(kv[0], value(kv[1]));
            }
        }
        param.setFormId(args[0]);
        return param;
    }

    /** Numbers become Long, true/false Boolean, {...} and [...] JSON, "null" null, "..." text; the rest stays text. */
    public static Object value(String text) {
        if ("null".equals(text)) {
            return null;
        }
        if (text.length() > 1 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        if (text.matches("-?\\d{1,18}")) {
            return Long.parseLong(text);
        }
        if ("true".equals(text) || "false".equals(text)) {
            return Boolean.parseBoolean(text);
        }
        return text.startsWith("{") || text.startsWith("[") ? JSON.parse(text) : text;
    }

    private static FormView top() {
        List<IFormView> views = new ArrayList<>(SessionManager.getCurrent().getViews().values());
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).getFormShowParameter().getOpenStyle().getShowType() != ShowType.InContainer) {
                return (FormView) views.get(i);
            }
        }
        return views.isEmpty() ? null : (FormView) views.get(views.size() - 1);
    }

    private static FormView find(String name) {
        List<IFormView> views = new ArrayList<>(SessionManager.getCurrent().getViews().values());
        for (int i = views.size() - 1; i >= 0; i--) {
            FormView v = (FormView) views.get(i);
            if (name.equals(v.getPageId()) || name.equals(v.getFormId()) || name.equals(v.getEntityId())) {
                return v;
            }
        }
        throw new IllegalArgumentException("no open view " + name);
    }

    /** Plays one user action. */
    public static void act(String line) {
        FormView view = top();
        if (line.startsWith("@")) {
            String[] targetRest = line.split("\\s+", 2);
            view = find(targetRest[0].substring(1));
            line = targetRest.length > 1 ? targetRest[1] : "show";
        }
        if (view == null) {
            throw new IllegalStateException("no open form");
        }
        String[] w = line.split("\\s+", 4);
        switch (w[0]) {
            case "set":
                Object v = value(w.length > 2 ? w[2] : "null");
                if (w.length > 3) {
                    view.editCell(w[1], v, Integer.parseInt(w[3]));
                } else {
                    view.getModel().setValue(w[1], v);
                }
                break;
            case "row":
                view.selectEntryRows(w[1], Arrays.stream(line.split("\\s+")).skip(2).mapToInt(Integer::parseInt).toArray());
                break;
            case "node":
                ((TreeView) view.getControl(w[1])).click(w[2]);
                break;
            case "dblclick":
                ((TreeView) view.getControl(w[1])).doubleClick(w[2]);
                break;
            case "check":
            case "uncheck":
                ((TreeView) view.getControl(w[1])).checkNode(w[2], "check".equals(w[0]));
                break;
            case "answer":
                view.answer(MessageBoxResult.valueOf(w[1].substring(0, 1).toUpperCase() + w[1].substring(1).toLowerCase()));
                break;
            case "click":
                view.click(w[1]);
                break;
            case "op":
                view.invokeOperation(w[1]);
                break;
            case "select":
                ((ListView) view).select(Arrays.stream(line.split("\\s+")).skip(1).map(ConsoleHost::value).toArray());
                break;
            case "search":
                ((Search) view.getControl(w[1])).enter(w.length > 2 ? line.split("\\s+", 3)[2] : "");
                break;
            case "link":
                if (view instanceof ListView) {
                    ((ListView) view).hyperLinkClick(w.length > 3 ? w[3] : "number", value(w[2]));
                    break;
                }
                ((EntryGrid) view.getControl(w[1])).hyperLinkClick(w.length > 3 ? w[3] : null, Integer.parseInt(w[2]));
                break;
            case "page":
                ((EntryGrid) view.getControl(w[1])).setPageIndex(Integer.parseInt(w[2]));
                break;
            case "pagerows":
                ((EntryGrid) view.getControl(w[1])).setPageRows(Integer.parseInt(w[2]));
                break;
            case "event":
                view.customEvent(w[1], w[2], w.length > 3 ? w[3] : null);
                break;
            case "tab":
                ((kd.bos.form.container.Tab) view.getControl(w[1])).selectTab(w[2]);
                break;
            case "close":
                view.close();
                break;
            case "show":
                view.render().forEach(l -> System.out.println("  " + l));
                break;
            case "open":
                view.showForm(parameter(line.substring(5).trim().split("\\s+")));
                break;
            case "rowclick":
                ((ListView) view).rowClick(value(w[1]));
                break;
            case "export":
                kd.hr.hies.business.export.ExportRun.run((ListView) (view instanceof ListView ? view : view.getParentView()), w[1]);
                break;
            default:
                throw new IllegalArgumentException("unknown action " + w[0]);
        }
    }

    /** Prints the log, the rows saved, and the lines of the open views that are new since the last print. */
    private static Set<String> print(Set<String> before) {
        FormView.LOG.forEach(l -> System.out.println("* " + l));
        FormView.LOG.clear();
        Store.takeSaved().forEach(s -> System.out.println("* saved " + s));
        Set<String> now = new LinkedHashSet<>();
        for (IFormView v : SessionManager.getCurrent().getViews().values()) {
            now.addAll(((FormView) v).render());
        }
        before.stream().filter(l -> !now.contains(l)).forEach(l -> System.out.println("  - " + l));
        now.stream().filter(l -> !before.contains(l)).forEach(l -> System.out.println("  " + l));
        return now;
    }
}
