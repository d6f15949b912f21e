/*
 * Edits the single salary-and-welfare extension property record of a business model. On binding, a
 * new record looks up an existing record for the model passed as "bizmodel"; if one exists, the
 * form switches to edit status and loads it, and otherwise logicentity is set to that model. The
 * prop lookup is limited to properties of the current ISV and the form's model. Every operation
 * receives the right flag and the cached case key; deleting entry rows skips rows that have taken
 * effect, and a successful save sets status "A" and switches to edit status.
 */
package kd.hdtc.hrbm.formplugin.web.extcase.swc;

import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.base.BaseView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.hdtc.hrbm.common.constant.swc.SWCBaseConstants;
import kd.hdtc.hrbm.common.constant.swc.SWCRelExtPropRuleConstants;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;

/**
 * @Description 薪资福利主页面类
 */
public class SWCRelExtPropEditPlugin extends HDTCDataBaseEdit implements BeforeF7SelectListener, SWCBaseConstants, SWCRelExtPropRuleConstants {

    /**
     * Service over extension property records, queried by logicentity in init.
     */
    private final IBaseEntityService iRelExtEntityService = CommonEntityServiceFactory.getEntityService("hrbm_swcrelextprop");

    private final IBaseEntityService iPropEntityService = CommonEntityServiceFactory.getEntityService("hrbm_prop");

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        this.getModel().beginInit();
        init();
        this.getModel().endInit();
        this.getModel().setDataChanged(false);
    }

    private void init() {
        // The case key is cached before the early return, so setOperateOption can read it whether
        // or not the record is new.
        this.getView().getPageCache().put("logicentity_extCaseKey", "1919692783963319296");
        DynamicObject dy = this.getModel().getDataEntity();
        Object logicEntityId = this.getView().getFormShowParameter().getCustomParams().get("bizmodel");
        // A non-zero id means a saved record is already loaded, so no lookup is needed.
        if (dy.getLong("id") != 0) {
            return;
        }
        QFilter bizModelFilter = new QFilter("logicentity", "=", logicEntityId);
        DynamicObject[] confArr = iRelExtEntityService.query("id", bizModelFilter.toArray());
        // With no match the form stays new, and only an empty model field is filled.
        if (confArr == null || confArr.length == 0) {
            if (dy.getDynamicObject("logicentity") == null) {
                this.getModel().setValue("logicentity", logicEntityId);
            }
        } else {
            BaseView view = (BaseView) this.getView();
            BaseShowParameter showParameter = (BaseShowParameter) view.getFormShowParameter();
            // When several records match, the first one returned is loaded.
            showParameter.setPkId(confArr[0].get("id"));
            showParameter.setStatus(OperationStatus.EDIT);
            showParameter.setBillStatus(BillOperationStatus.EDIT);
            // Caching the changed show parameter keeps the edit status and primary key for later
            // requests of this page.
            view.cacheFormShowParameter();
            view.load(confArr[0].get("id"));
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        BasedataEdit propEdit = this.getControl("prop");
        // Registration here routes F7 selection on the prop field to beforeF7Select.
        propEdit.addBeforeF7SelectListener(this);

    }

    public void beforeF7Select(final BeforeF7SelectEvent arg) {
        String fieldKey = arg.getProperty().getName();
        // Example: for prop, a record with a model gets two filters (ISV id and model id), a
        // record without one gets only the ISV filter, and any other field gets none.
        switch (fieldKey) {
            case "prop":
                String isvId = ISVServiceHelper.getISVInfo().getId();
                arg.getCustomQFilters().add(new QFilter("isv", "=", isvId));
                DynamicObject logicEntity = this.getModel().getDataEntity().getDynamicObject("logicentity");
                if (logicEntity != null) {
                    arg.getCustomQFilters().add(new QFilter("logicentity", "=", logicEntity.get("id")));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // Options are set on every operation, not only on delete, so each operation carries the
        // case key.
        setOperateOption(formOperate.getOption());

        // 已生效的分录不允许删除
        if ("donothing_deleteentry".equals(formOperate.getOperateKey())) {
            EntryGrid entryGrid = this.getView().getControl("entryentity");
            int[] selectRows = entryGrid.getSelectRows();
            int[] waitDelRows = new int[selectRows.length];
            DynamicObjectCollection entrys = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            boolean isHasError = false;
            // Rows are visited from the highest selected index down, so a deletion does not shift
            // rows not yet visited; with rows 1 and 3 selected, row 3 goes first and then row 1.
            for (int index = selectRows.length - 1; index >= 0; index--) {
                // datastatus "1" marks an effective row, which is kept.
                if ("1".equals(entrys.get(selectRows[index]).getString("datastatus"))) {
                    isHasError = true;
                } else {
                    this.getView().getModel().deleteEntryRow("entryentity", selectRows[index]);
                }
            }
            // Rows without that status have already been removed when the error appears;
            // cancelling stops only the operation itself.
            if (isHasError) {
                this.getView().showErrorNotification(ResManager.loadKDString("已生效的数据不支持删除。", "SWCRelExtPropEditPlugin_0",
                        "hdtc-hrbm-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }

    private void setOperateOption(OperateOption operateOption) {
        operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
        operateOption.setVariableValue("logicentity_extCaseKey", this.getView().getPageCache().get("logicentity_extCaseKey"));
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Only a successful save changes the status.
        if (!"save".equals(args.getOperateKey()) || args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        // 保存后变更为编辑状态
        this.getView().getModel().setValue("status", "A");
        BaseView view = (BaseView) this.getView();
        BaseShowParameter showParameter = (BaseShowParameter) view.getFormShowParameter();
        showParameter.setStatus(OperationStatus.EDIT);
        showParameter.setBillStatus(BillOperationStatus.EDIT);
        // The show parameter is cached again so that later requests see edit status.
        view.cacheFormShowParameter();
        this.getView().updateView();
    }
}
