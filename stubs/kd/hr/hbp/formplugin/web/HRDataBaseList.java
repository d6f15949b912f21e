// Replacement for the HR base module's base-data list plug-in base.
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

public abstract class HRDataBaseList extends AbstractListPlugin {
}
