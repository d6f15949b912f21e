// Stand-in for the platform's session: the open views by page id.
package kd.bos.mvc;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IFormView;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();

    private final Map<String, IFormView> views = new LinkedHashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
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
        views.clear();
    }
}
