/*
 * Supplies the ismgfileview config flag and the hrbm_mgcadrefileviews form id to the shared cadre
 * file view checks.
 */
package kd.hdtc.hrbm.formplugin.web.tree.strategy;

public class AddCadreMGFileButtonStrategy extends AddCadreCommonFileButtonStrategy {

    @Override
    protected String personInfoKey() {
        return "ismgfileview";
    }

    @Override
    protected String entityNumber() {
        return "hrbm_mgcadrefileviews";
    }
}
