// Replacement for the HR base module's base-data edit plug-in base.
package kd.hr.hbp.formplugin.web;

import kd.bos.bill.AbstractBillPlugIn;

public abstract class HRDataBaseEdit extends AbstractBillPlugIn {
}
