/*
 * Abstract base for strategies that check whether a selected logic entity may be configured into a
 * cadre file view, and then open that view's configuration form. Subclasses supply two keys:
 * personInfoKey names the boolean field read from the person info config, and entityNumber is the
 * id of the form that is opened. The view-based methods turn the single selected tree row into a
 * logic entity id and pass it to the id-based overloads, which hold the rules.
 * getFormShowParameter relies on check having accepted exactly one selected row.
 */
package kd.hdtc.hrbm.formplugin.web.tree.strategy;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.isv.ISVService;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.entity.IExtCaseEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.IPersonInfoConfEntityService;
import kd.hdtc.hrbm.common.constant.ExtCaseConstants;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 添加通用表单办校验策略类.
 *
 */
public abstract class AddCadreCommonFileButtonStrategy implements IButtonStrategy {


    /**
     * These handles are fetched from ServiceFactory when each instance, of whatever subclass, is
     * constructed, and only check(view, id) uses them.
     */
    private final ILogicEntityEntityService logicEntityEntityService =
        ServiceFactory.getService(ILogicEntityEntityService.class);

    private final IExtCaseEntityService extCaseEntityService =
        ServiceFactory.getService(IExtCaseEntityService.class);

    private final IPersonInfoConfEntityService personInfoConfEntityService =
        ServiceFactory.getService(IPersonInfoConfEntityService.class);

    /**
     * 获取人员信息配置中表示干部档案视图是否支持的字段标识
     * @return 字段标识
     */
    protected abstract String personInfoKey();

    /**
     * 获取干部档案视图配置标识
     * @return 业务实体标识
     */
    protected abstract String entityNumber();


    @Override
    public boolean check(IFormView view){
        //若当前未选中行,弹窗提示
        EntryGrid entryGrid = view.getControl("treeentryentity");
        // Selections of zero rows or of more than one row are rejected with a tip before the
        // collection is indexed.
        int selectedRowCount = entryGrid.getSelectRows().length;
        if (selectedRowCount == 0) {
            view.showTipNotification(ResManager.loadKDString("请先选定要发布至干部档案的逻辑实体，然后点击按钮进行操作。",
                    "AddCommonFileButtonStrategy_0", "hdtc-hrbm-formplugin", new Object[0]));
            return false;
        }else if (selectedRowCount > 1){
            view.showTipNotification(ResManager.loadKDString("配置干部档案视图仅支持单选。",
                    "AddCommonFileButtonStrategy_1", "hdtc-hrbm-formplugin", new Object[0]));
            return false;
        }
        int [] selectedRows = entryGrid.getSelectRows();
        // The grid row index is taken as the position in the treeentryentity collection, and that
        // row's id is passed on as the logic entity id.
        int rowIndex = selectedRows[0];
        DynamicObjectCollection dyc = view.getModel().getDataEntity(true).getDynamicObjectCollection("treeentryentity");
        DynamicObject  entityDy= dyc.get(rowIndex);
        return check(view, entityDy.getLong("id"));
    }

    /**
     * This follows the batch-menu order but has no hrpi_person restriction. The ext case id is
     * EXT_CADRE_FILE_VIEW, and the config flag comes from personInfoKey().
     */
    @Override
    public boolean check(IFormView view,Long logicEntityId){
        // A null result means no logic entity exists for the id, and the check ends with a tip.
        DynamicObject entityDy = logicEntityEntityService.queryOne("id,pid,cusstatus,bizobj,isv,number,extmetanum", logicEntityId);
        if (entityDy == null) {
            view.showTipNotification(ResManager.loadKDString("请选择子逻辑实体后操作", "BizModelValidatorHandler_2", "hdtc-hrbm-formplugin", new Object[0]));
            return false;
        }
        // A cusstatus of "0" rejects the entity before any ext case lookup.
        if (HRStringUtils.equals(entityDy.getString("cusstatus"), "0")){
            view.showTipNotification(ResManager.loadKDString("当前所选逻辑实体未生效，无法配置干部档案视图。请您先将该逻辑实体执行生效，再重新进行操作。",
                    "AddCommonFileButtonStrategy_2", "hdtc-hrbm-formplugin", new Object[0]));
            return false;
        }
        // The filter starts from the entity id and adds the parent and bizobj ids with OR; an
        // entity with id 10, parent 5 and no bizobj matches ext case entries whose bizmodel is 10
        // or 5.
        QFilter filter = new QFilter("entryentity.bizmodel","=" ,entityDy.getLong("id"));
        if (entityDy.getDynamicObject("pid") != null){
            filter.or("entryentity.bizmodel","=" ,entityDy.getLong("pid.id"));
        }
        if (entityDy.getDynamicObject("bizobj") != null){
            filter.or(new QFilter("entryentity.bizmodel","=" ,entityDy.getDynamicObject("bizobj").getLong("id")));
        }
        QFilter filterInfo = new QFilter("id","=" , ExtCaseConstants.ExtCasePreData.EXT_CADRE_FILE_VIEW);
        // This is queried together with the preset-id filter, so a null or empty result means that
        // ext case has no entry for any of these ids.
        DynamicObject[] extCaseDyArray = extCaseEntityService.query("id,name", new QFilter[]{filter,filterInfo});
        if(extCaseDyArray == null || extCaseDyArray.length == 0){
            view.showTipNotification(ResManager.loadKDString("当前所选逻辑实体暂不支持配置干部档案视图，请重新选择。", "AddCommonFileButtonStrategy_3",
                    "hdtc-hrbm-formplugin", new Object[0]));
            return false;
        }
        // Only entities whose isv differs from the current ISV id reach this step. Their config is
        // found by extmetanum, falling back to number when it is empty, and it must exist with the
        // subclass's personInfoKey field set to true.
        if (!HRStringUtils.equals(entityDy.getString("isv"), ISVService.getISVInfo().getId())){
            String entityNumber = entityDy.getString("extmetanum");
            entityNumber = StringUtils.isEmpty(entityNumber) ? entityDy.getString("number") : entityNumber;
            DynamicObject personInfoConf = personInfoConfEntityService.queryOriginalByEntityObj(entityNumber);
            if (personInfoConf == null || !personInfoConf.getBoolean(personInfoKey())){
                view.showTipNotification(ResManager.loadKDString("当前所选逻辑实体暂不支持配置干部档案视图，请重新选择。", "AddCommonFileButtonStrategy_3",
                        "hdtc-hrbm-formplugin", new Object[0]));
                return false;
            }
        }
        return true;
    }
    /**
     * 获取添加配置表单参数
     */
    @Override
    public FormShowParameter getFormShowParameter(IFormView view) {
        TreeEntryGrid treeEntryGrid = view.getControl("treeentryentity");
        int [] selectedRows = treeEntryGrid.getSelectRows();
        // There is no length check here, so an empty selection throws an
        // ArrayIndexOutOfBoundsException at index 0; check(view) must run first.
        int rowIndex = selectedRows[0];
        DynamicObjectCollection dyc = view.getModel().getDataEntity(true).getDynamicObjectCollection("treeentryentity");
        DynamicObject  entityDy= dyc.get(rowIndex);
        return getFormShowParameter(entityDy.getLong("id"));
    }

    @Override
    public FormShowParameter getFormShowParameter(Long logicEntityId) {
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        // The form id comes from the subclass, and only the bizmodel custom param is set before
        // the form opens in a new main tab.
        baseShowParameter.setFormId(entityNumber());
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        baseShowParameter.getCustomParams().put("bizmodel", logicEntityId);
        return baseShowParameter;
    }
}
