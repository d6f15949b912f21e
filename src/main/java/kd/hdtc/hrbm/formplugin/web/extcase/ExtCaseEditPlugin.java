/*
 * Edit plugin for a case form that only passes listener registration to its base class and handles
 * F7 selection with an empty method, so selection goes ahead unchanged.
 */
package kd.hdtc.hrbm.formplugin.web.extcase;

import java.util.EventObject;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;

public class ExtCaseEditPlugin extends HDTCDataBaseEdit implements BeforeF7SelectListener {

    private static final String CASE_PAGE = "casepage";

    private static final String BIZ_APP_ID = "bizappid";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
    }
}
