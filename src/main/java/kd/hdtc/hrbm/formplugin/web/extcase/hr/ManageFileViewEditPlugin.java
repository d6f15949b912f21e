/*
 * Sets up the file view edit for the management view: its list uses hspm_multiviewconfig, selected
 * ids are sent as mgfileviews, and for a standard config the ismgfileview flag decides whether the
 * list is shown.
 */
package kd.hdtc.hrbm.formplugin.web.extcase.hr;

import kd.hdtc.hrbm.common.constant.ExtCaseConstants;

/**
 * <p>
 * 管理视角-档案多视图
 * </p>
 */
public class ManageFileViewEditPlugin extends AbstractFileViewEditPlugin{

    @Override
    protected String billFormId() {
        return "hspm_multiviewconfig";
    }

    @Override
    protected String variableKey() {
        return "mgfileviews";
    }

    @Override
    protected String extCaseKey() {
        return ExtCaseConstants.ExtCasePreData.EXT_MANAGE_FILE_VIEW.toString();
    }

    @Override
    protected String standardCaseKey() {
        return ExtCaseConstants.ExtCasePreData.STANDARD_MANAGE_FILE_VIEW.toString();
    }

    @Override
    protected String personInfoKey() {
        return "ismgfileview";
    }
}
