// Replacement for the HR base module's edit plug-in base of this product line.
package kd.hdtc.hrdbs.formplugin.web;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public abstract class HDTCDataBaseEdit extends HRDataBaseEdit {
}
