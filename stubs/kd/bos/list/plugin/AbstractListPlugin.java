// Stand-in for the platform's list plug-in base: a form plug-in that also sets the list's filter.
package kd.bos.list.plugin;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractListPlugin extends AbstractFormPlugin {
    public void setFilter(SetFilterEvent e) {
    }

    public void billListHyperLinkClick(kd.bos.form.events.HyperLinkClickArgs args) {
    }

    public void listRowClick(kd.bos.list.events.ListRowClickEvent evt) {
    }
}
