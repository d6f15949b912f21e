// Replacement for the HR base module's dynamic-form plug-in base of this product line.
package kd.hdtc.hrdbs.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractHDTCFormPlugin extends AbstractFormPlugin {
}
