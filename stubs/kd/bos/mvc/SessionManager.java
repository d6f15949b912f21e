// Stand-in for the platform's session: its key/value map and the open views by page id.
package kd.bos.mvc;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();

    private final Map<String, String> values = new LinkedHashMap<>();
    private final Map<String, IFormView> views = new LinkedHashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    /** The open view of a page, or null once it closed. */
    public IFormView getView(String pageId) {
        return pageId == null ? null : views.get(pageId);
    }

    public IFormView getViewNoPlugin(String pageId) {
        return getView(pageId);
    }

    public FormShowParameter getFormShowParameter(String pageId) {
        IFormView view = getView(pageId);
        return view == null ? null : view.getFormShowParameter();
    }

    public void register(IFormView view) {
        views.put(view.getPageId(), view);
    }

    public void unregister(IFormView view) {
        views.remove(view.getPageId());
    }

    /** The open views, oldest first. */
    public Map<String, IFormView> getViews() {
        return views;
    }

    public void clear() {
        values.clear();
        views.clear();
    }
}
