/*
 * Configures the common strategy for the management file view, with the flag ismgfileview, the
 * form hrbm_mgfileviews and the default extension case.
 */
package kd.hdtc.hrbm.formplugin.web.tree.strategy;

/**
 * <p>add mg file button strategy
 */
public class AddMGFileButtonStrategy extends AddCommonFileButtonStrategy{

    @Override
    protected String personInfoKey() {
        return "ismgfileview";
    }

    @Override
    protected String entityNumber() {
        return "hrbm_mgfileviews";
    }
}
