/*
 * Configures the common strategy for the person file view with the flag ispsfileview and the form
 * hrbm_psfileviews, and replaces the default case with the preset person-view case.
 */
package kd.hdtc.hrbm.formplugin.web.tree.strategy;

import kd.hdtc.hrbm.common.constant.ExtCaseConstants;

/**
 * <p>add ps file button strategy
 */
public class AddPSFileButtonStrategy extends AddCommonFileButtonStrategy{
    @Override
    protected String personInfoKey() {
        return "ispsfileview";
    }

    @Override
    protected String entityNumber() {
        return "hrbm_psfileviews";
    }

    @Override
    protected Long extCaseId() {
        return ExtCaseConstants.ExtCasePreData.EXT_PERSON_VIEW;
    }
}
