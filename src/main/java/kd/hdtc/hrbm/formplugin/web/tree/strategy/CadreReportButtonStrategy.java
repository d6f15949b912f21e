/*
 * Decides whether the cadre roster form may be opened for the logic entity selected in the tree
 * entry grid, and builds the parameter that opens it in a new main tab. The form opens in edit
 * mode on the entity's existing roster when one is stored, and in add mode otherwise. The
 * grid-based methods read the id of the single selected row and pass it to the id overloads.
 */
package kd.hdtc.hrbm.formplugin.web.tree.strategy;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * <p>ModReport Strategy
 * 干部花名册按钮策略
 */
public class CadreReportButtonStrategy implements IButtonStrategy {
    @Override
    public boolean check(IFormView view) {
        EntryGrid entryGrid = view.getControl("treeentryentity");
        // Exactly one selected row is required because only selectRows[0] is read below.
        int length = entryGrid.getSelectRows().length;
        if (length == 0) {
            view.showTipNotification(ResManager.loadKDString(
                    "请先选定要发布至干部花名册的逻辑实体，然后点击按钮进行操作。", "CadreReportButtonStrategy_0",
                    "hdtc-hrbm-formplugin", new Object[0]));
            return false;
        } else if (length > 1) {
            view.showTipNotification(ResManager.loadKDString("配置干部花名册仅支持单选。",
                    "CadreReportButtonStrategy_1", "hdtc-hrbm-formplugin", new Object[0]));
            return false;
        }
        int[] selectRows = entryGrid.getSelectRows();
        int rowIndex = selectRows[0];
        DynamicObjectCollection dynamicObjectCollection =
                view.getModel().getDataEntity(true).getDynamicObjectCollection("treeentryentity");
        DynamicObject entityDy = dynamicObjectCollection.get(rowIndex);
        return check(view, entityDy.getLong("id"));
    }

    @Override
    public boolean check(IFormView view, Long logicEntityId) {
        // Any entity id is accepted, so the grid selection check is the only condition for this
        // button.
        return true;
    }

    @Override
    public FormShowParameter getFormShowParameter(IFormView view) {
        TreeEntryGrid treeEntryGrid = view.getControl("treeentryentity");
        // Assumes check(view) has passed; with no selected row, selectRows[0] would throw.
        int[] selectRows = treeEntryGrid.getSelectRows();
        int rowIndex = selectRows[0];
        DynamicObjectCollection dynamicObjectCollection =
                view.getModel().getDataEntity(true).getDynamicObjectCollection("treeentryentity");
        DynamicObject entityDy = dynamicObjectCollection.get(rowIndex);
        return getFormShowParameter(entityDy.getLong("id"));
    }
    /**
     * Shared by all instances and used to look up an existing roster record through its bizmodel
     * field.
     */
    private static final HRBaseServiceHelper MOD_CADRE_REPORT_REPOSITORY = HRBaseServiceHelper.create("hrbm_modcadrereport");

    @Override
    public FormShowParameter getFormShowParameter(Long logicEntityId) {
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("hrbm_modcadrereport");
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        baseShowParameter.getCustomParams().put("bizmodel", logicEntityId);
        DynamicObject dynamicObject =
                MOD_CADRE_REPORT_REPOSITORY.queryOne(new QFilter("bizmodel", "=", logicEntityId).toArray());
        if(dynamicObject != null) {
            baseShowParameter.setStatus(OperationStatus.EDIT);
            baseShowParameter.setPkId(dynamicObject.getLong("id"));
        } else {
            baseShowParameter.setStatus(OperationStatus.ADDNEW);
        }
        return baseShowParameter;
    }
}
