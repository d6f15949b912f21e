// Replacement for the HR base module's list plug-in base of this product line.
package kd.hdtc.hrdbs.formplugin.web;

import kd.hr.hbp.formplugin.web.HRDataBaseList;

public abstract class HDTCDataBaseList extends HRDataBaseList {
}
