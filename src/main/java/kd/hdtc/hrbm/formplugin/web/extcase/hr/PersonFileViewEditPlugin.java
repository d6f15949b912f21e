/*
 * Sets up the file view edit for employee self-service: its list uses hspm_multiviewconfigemp,
 * selected ids are sent as psfileviews, and for a standard config the ispsfileview flag decides
 * whether the list is shown.
 */
package kd.hdtc.hrbm.formplugin.web.extcase.hr;

import kd.hdtc.hrbm.common.constant.ExtCaseConstants;

/**
 * <p>
 * 员工自助-档案多视图
 * </p>
 */
public class PersonFileViewEditPlugin extends AbstractFileViewEditPlugin{

    @Override
    protected String billFormId() {
        return "hspm_multiviewconfigemp";
    }

    @Override
    protected String variableKey() {
        return "psfileviews";
    }

    @Override
    protected String extCaseKey() {
        return ExtCaseConstants.ExtCasePreData.EXT_PERSON_VIEW.toString();
    }

    @Override
    protected String standardCaseKey() {
        return ExtCaseConstants.ExtCasePreData.STANDARD_PERSON_VIEW.toString();
    }

    @Override
    protected String personInfoKey() {
        return "ispsfileview";
    }
}
