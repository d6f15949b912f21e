/*
 * Prepares the batch maintenance menu option of an information model extension case and applies it
 * after confirmation. beforeBindData fills bizmodel and caches a case key. It also locks or clears
 * the isbatchmenu field depending on existing info classification records, the ISV owner and the
 * person info config. After a successful save_effect, a confirmation prompt leads to the effect
 * operation, which receives the cached case key.
 */
package kd.hdtc.hrbm.formplugin.web.extcase.hr;

import java.util.EventObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.isv.ISVService;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.entity.IPersonInfoConfEntityService;
import kd.hdtc.hrbm.common.constant.ExtCaseConstants;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;

/**
 * <p>
 * 信息模型扩展案例—信息批量维护菜单处理
 * </p>
 */
public class BatchMenuEditPlugin extends HDTCDataBaseEdit {

    private final IPersonInfoConfEntityService personInfoConfEntityService = ServiceFactory.getService(IPersonInfoConfEntityService.class);

    /**
     * This service checks whether hspm_infoclassifycnf already holds a record keyed by the entity
     * number.
     */
    private final IBaseEntityService infoClassifyCnfEntityService = CommonEntityServiceFactory.getEntityService("hspm_infoclassifycnf");

    @Override
    public void beforeBindData(EventObject e) {
        // The defaults are set inside beginInit and endInit, and the modified flag is then
        // cleared, so they are not reported as user edits.
        this.getModel().beginInit();
        this.initData();
        this.getModel().endInit();
        this.getModel().setDataChanged(false);
    }

    private void initData() {
        DynamicObject dy = this.getModel().getDataEntity();
        if (null == dy.getDynamicObject("bizmodel")) {
            this.getModel().setValue("bizmodel", this.getView().getFormShowParameter().getCustomParams().get("bizmodel"));
        }
        // The extension batch menu key is the default; only a person info config with exttype 1
        // replaces it with the standard key.
        this.getView().getPageCache().put("logicentity_extCaseKey", ExtCaseConstants.ExtCasePreData.EXT_BATCH_MENU.toString());

        DynamicObject bizModelDy = dy.getDynamicObject("bizmodel");
        String entityNumber = bizModelDy.getString("extmetanum");
        // extmetanum is preferred, and an empty value falls back to number.
        entityNumber = StringUtils.isEmpty(entityNumber) ? bizModelDy.getString("number") : entityNumber;

        // An existing classification record locks the field but keeps its current value.
        if (isBatchMenuExists(entityNumber)) {
            this.getView().setEnable(false, "isbatchmenu");
        }

        // Entities of the current ISV skip the config lookup. Only those whose pid number is
        // hrpi_person keep isbatchmenu as loaded, and all others are forced off.
        if (StringUtils.equals(bizModelDy.getString("isv"), ISVService.getISVInfo().getId())) {
            this.initIsBatchMenu(bizModelDy);
            return;
        }

        DynamicObject personInfoConfigDy = personInfoConfEntityService.queryOriginalByEntityObj(entityNumber);
        // With exttype 1, a config whose isbatchmenu is false forces the field off and locks it,
        // while true leaves the field as loaded. With no config or any other exttype, both the key
        // and the field stay unchanged.
        if (personInfoConfigDy != null && StringUtils.equals(personInfoConfigDy.getString("exttype"), "1")) {
            this.getView().getPageCache().put("logicentity_extCaseKey", ExtCaseConstants.ExtCasePreData.STANDARD_BATCH_MENU.toString());
            this.setIsBatchMenu(personInfoConfigDy.getBoolean("isbatchmenu"));
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        // A Yes answer to the save_effect prompt runs effect; any other answer runs nothing.
        if (StringUtils.equals(callBackId, "save_effect") && event.getResult() == MessageBoxResult.Yes) {
            this.getView().invokeOperation("effect", this.createOperateOption());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {

        if (!eventArgs.getOperationResult().isSuccess()) {
            return;
        }
        if (StringUtils.equals("save_effect", eventArgs.getOperateKey())) {
            ConfirmCallBackListener effectEntryCallBackListener = new ConfirmCallBackListener("save_effect", this);
            this.getView().showConfirm(
                    ResManager.loadKDString("当前所选内容将配置到信息批量维护，是否继续？", "BatchMenuEditPlugin_0", "hdtc-hrbm-formplugin", new Object[0]),
                    MessageBoxOptions.OKCancel, ConfirmTypes.Default, effectEntryCallBackListener);
        }
    }

    /**
     * No selected ids are sent, only the rights flag and the cached case key.
     */
    private OperateOption createOperateOption() {
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
        operateOption.setVariableValue("logicentity_extCaseKey", this.getView().getPageCache().get("logicentity_extCaseKey"));
        return operateOption;
    }

    private void initIsBatchMenu(DynamicObject bizModelDy) {
        // A pid number of hrpi_person keeps the field; any other value, null included, reaches
        // setIsBatchMenu(false).
        if ("hrpi_person".equals(bizModelDy.getString("pid.number"))) {
            return;
        }

        this.setIsBatchMenu(false);
    }

    private void setIsBatchMenu(boolean isBatchMenu) {
        // A true value does nothing, so this never re-enables a field locked earlier by
        // isBatchMenuExists.
        if (!isBatchMenu) {
            this.getView().setEnable(false, "isbatchmenu");
            this.getModel().setValue("isbatchmenu", Boolean.FALSE);
        }
    }

    private boolean isBatchMenuExists(String entityNumber) {
        // Exact match on sourcekey against the resolved entity number.
        QFilter qFilter = new QFilter("sourcekey", "=", entityNumber);
        return infoClassifyCnfEntityService.isExists(qFilter);
    }

}
