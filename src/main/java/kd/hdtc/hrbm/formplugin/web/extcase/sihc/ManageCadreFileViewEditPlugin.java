package kd.hdtc.hrbm.formplugin.web.extcase.sihc;

import kd.hdtc.hrbm.common.constant.ExtCaseConstants;

/**
 * @Description 干部档案修改生效
 */
public class ManageCadreFileViewEditPlugin extends AbstractCadreFileViewEditPlugin {

    @Override
    protected String billFormId() {
        return "soebs_multiviewconfig";
    }

    @Override
    protected String variableKey() {
        return "mgfileviews";
    }

    @Override
    protected String extCaseKey() {
        // The extension case is used by default; initData switches to the standard case
        // when the person-info config has exttype "1".
        return ExtCaseConstants.ExtCasePreData.EXT_CADRE_FILE_VIEW.toString();
    }

    @Override
    protected String standardCaseKey() {
        return ExtCaseConstants.ExtCasePreData.STANDARD_CADRE_FILE_VIEW.toString();
    }

    @Override
    protected String personInfoKey() {
        return "ismgfileview";
    }
}
