/*
 * Edits the display settings of a logic entity's sub-table: whether it is multi-line (ismul), its
 * show type, and which columns (showcols) appear. When the form is opened with number and id
 * parameters, binding sets obj from id and copies settings from the enabled hom_peronbrdinfoconf
 * record that matches number. It turns that record's comma-separated column keys into hrbm_prop
 * rows, or defaults ismul from the obj's mulline flag when no record exists. handleShowType shows
 * or clears the show type and columns according to ismul. The showcols picker is filtered to
 * usable properties of obj. An unsaved-changes prompt guards closing, and the changed flag is
 * cleared after binding and after a successful save.
 */
package kd.hdtc.hrbm.formplugin.web.extcase;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.baseconfig.IBaseConfigDomainService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class HrbmPersonInfoEditPlugin extends HDTCDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Holds the configuration records looked up by the number parameter.
     */
    private static final HRBaseServiceHelper PERSON_BRD_INFO_CONF_HELPER = new HRBaseServiceHelper("hom_peronbrdinfoconf");

    /**
     * Property records queried to turn saved column keys into showcols entries.
     */
    private static final HRBaseServiceHelper PROP_HELPER = new HRBaseServiceHelper("hrbm_prop");

    /**
     * Supplies the blacklist of property keys hidden from the showcols picker.
     */
    private final IBaseConfigDomainService iBaseConfigDomainService = ServiceFactory.createInstance(IBaseConfigDomainService.class);

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // Settings are loaded only when number is passed; otherwise only the visibility handling
        // below runs.
        String number = this.getView().getFormShowParameter().getCustomParam("number");
        if (HRStringUtils.isNotEmpty(number)) {
            this.getModel().setValue("obj", this.getView().getFormShowParameter().getCustomParam("id"));
            DynamicObject dy = getPeronbrdinfoconf();
            if (dy != null) {
                // ismul is a "1"/"0" string field, so the config's boolean is converted.
                this.getModel().setValue("ismul", dy.getBoolean("ismul") ? "1" : "0");
                this.getModel().setValue("showtype", dy.get("showtype"));
                String showCols = dy.getString("showcols");
                if (HRStringUtils.isNotEmpty(showCols) && this.getModel().getValue("obj") != null) {
                    // Example: showcols "name,age" gives the keys name and age, matched against
                    // propkey among obj's type-10 properties whose name is not ID.
                    String[] cols = showCols.split(",");
                    DynamicObject objDy = (DynamicObject) this.getModel().getValue("obj");
                    QFilter colQFilter = new QFilter("logicentity", "=", objDy.get("id")).and("propkey", "in", cols)
                            .and("proptype", "=", "10")
                            .and("name", "!=", "ID");
                    DynamicObject[] colDys = PROP_HELPER.query(new QFilter[]{colQFilter});
                    // The collection is cleared and refilled only when at least one property
                    // matches, so an unmatched key list leaves the current columns as they are.
                    if (colDys != null && colDys.length > 0) {
                        MulBasedataDynamicObjectCollection collection = (MulBasedataDynamicObjectCollection) this.getModel().getValue("showcols");
                        collection.clear();
                        for (DynamicObject col : colDys) {
                            DynamicObject dynamicObject = collection.addNew();
                            // Each new row of the multi-basedata collection points to one property
                            // through fbasedataid.
                            dynamicObject.set("fbasedataid", col);
                        }
                    }
                }
            }
            // 默认ismul
            setDefaultIsMul(dy);
        }
        // Runs even without number, so field visibility always follows ismul.
        handleShowType();
        // Values set while binding would otherwise count as user edits and set off the close
        // prompt.
        this.getModel().setDataChanged(false);
    }

    private void setDefaultIsMul(DynamicObject peronBrdInfoDy) {
        // A found config has already set ismul, so this default applies only when there is none.
        if (peronBrdInfoDy != null) {
            return;
        }
        DynamicObject objDy = this.getModel().getDataEntity().getDynamicObject("obj");
        if (objDy != null) {
            // Example: an obj with mulline true gives ismul "1".
            this.getModel().setValue("ismul", objDy.getBoolean("mulline") ? "1" : "0");
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // ismul stays read-only; its value comes only from the config or from obj.
        this.getView().setEnable(Boolean.FALSE, "ismul");
    }

    private DynamicObject getPeronbrdinfoconf() {
        String number = this.getView().getFormShowParameter().getCustomParam("number");
        if (HRStringUtils.isNotEmpty(number)) {
            QFilter qFilter = new QFilter("obj", "=", number)
                    .and("enable", "=", "1");
            return PERSON_BRD_INFO_CONF_HELPER.queryOne("obj,ismul,showtype,showcols", new QFilter[]{qFilter});
        }
        return null;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();

        if ("ismul".equals(name)) {
            // A switch to single-line ("0") is refused when the saved config is multi-line; the
            // old value is written straight to the data entity, and the show fields are left as
            // they were.
            if ("0".equals(args.getChangeSet()[0].getNewValue())) {

                DynamicObject dy = getPeronbrdinfoconf();
                if (dy != null && dy.getBoolean("ismul")) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("当前附表类型为多行表，不允许调整成单行表。",
                                    "HrbmPersonInfoEditPlugin_3", "hdtc-hrbm-formplugin"));
                    this.getModel().getDataEntity().set("ismul", args.getChangeSet()[0].getOldValue());
                    return;
                }
            }
            handleShowType();
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit showColsEdit = this.getView().getControl("showcols");
        // Registered here so that beforeF7Select can filter the showcols picker.
        showColsEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldName = beforeF7SelectEvent.getProperty().getName();

        if ("showcols".equals(fieldName)) {
            Object value = this.getModel().getValue("obj");
            if (value != null) {
                List<QFilter> customQFilters = beforeF7SelectEvent.getCustomQFilters();
                DynamicObject objDy = (DynamicObject) value;

                // The picker offers only enabled, non-discarded, non-deleted type-10 properties of
                // obj with cusstatus "1", excluding keys id, candidate and issingle and the name
                // ID. The bind-time lookup uses fewer filters, so a saved column can still show
                // after it is no longer offered here.
                customQFilters.add(new QFilter("logicentity", "=", objDy.get("id")));

                customQFilters.add(new QFilter("proptype", "=", "10"));

                customQFilters.add(new QFilter("propkey", "not in", Arrays.asList("id", "candidate", "issingle")));

                customQFilters.add(new QFilter("name", "!=", "ID"));

                customQFilters.add(new QFilter("enable", "=", "1"));

                customQFilters.add(new QFilter("discard", "=", Boolean.FALSE));

                customQFilters.add(new QFilter("cusstatus", "=", "1"));

                // 排除黑名单中配置的属性
                Set<String> propBlackList = iBaseConfigDomainService.getValueSetByKey("SHOW_FIELD_F7_PROP_BLACK",",");
                if(CollectionUtils.isNotEmpty(propBlackList)){
                    QFilter blackQFilter = new QFilter("propkey", "not in", propBlackList);
                    customQFilters.add(blackQFilter);
                }

                // 排除已删除的属性
                QFilter deleteFilter = new QFilter("deleted", "=", Boolean.FALSE);
                customQFilters.add(deleteFilter);
            }
        }
    }

    private void handleShowType() {
        // Any value other than "1", null included, counts as single-line and clears the show type
        // and columns.
        String isMul = (String) this.getModel().getValue("ismul");
        if ("1".equals(isMul)) {
            this.getView().setVisible(Boolean.TRUE, "showtypeflex", "showcols");
        } else {
            this.getView().setVisible(Boolean.FALSE, "showtypeflex", "showcols");
            this.getModel().setValue("showtype", null);
            this.getModel().setValue("showcols", null);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        if ("save".equals(afterDoOperationEventArgs.getOperateKey()) && afterDoOperationEventArgs.getOperationResult() != null
                && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            // Clearing the flag after a save stops the close prompt from appearing for saved data.
            this.getModel().setDataChanged(false);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        // A form with no changes closes without a prompt.
        if (!this.getModel().getDataChanged()) {
            return;
        }
        // Custom button labels: Cancel returns to editing, and Yes leaves without saving.
        HashMap<Integer, String> btnNameMaps = new HashMap<>(2);
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
                ResManager.loadKDString("返回编辑", "HrbmPersonInfoEditPlugin_0",
                        "hdtc-hrbm-formplugin"));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString(
                "直接退出", "HrbmPersonInfoEditPlugin_1", "hdtc-hrbm-formplugin"));
        String msg = ResManager.loadKDString(
                "检测到您有更改内容，是否不保存直接退出？若不保存，将丢失这些更改。",
                "HrbmPersonInfoEditPlugin_2", "hdtc-hrbm-formplugin");
        String changeDesc = this.getModel().getChangeDesc();
        this.getModel().getDataEntity().getDataEntityState().getBizChangedProperties();
        this.getView().showConfirm(msg, changeDesc, MessageBoxOptions.OKCancel,
                ConfirmTypes.Save, new ConfirmCallBackListener("cancel", this),
                btnNameMaps);
        // The close is cancelled here; the form is closed in confirmCallBack if the user picks
        // Yes.
        event.setCancel(true);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (HRStringUtils.equals(callBackId, "cancel")) {
            if (messageBoxClosedEvent.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
                // The flag is cleared before close() so that, if beforeClosed runs for this close,
                // it returns early instead of prompting again.
                this.getModel().setDataChanged(false);
                this.getView().close();
            }
        }
    }

}
