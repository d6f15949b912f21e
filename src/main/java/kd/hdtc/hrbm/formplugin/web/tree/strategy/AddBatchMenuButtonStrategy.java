/*
 * Checks whether the logic entity selected in a tree entry grid may be added to batch information
 * maintenance, and builds the parameters that open the batch-menu configuration form for it. The
 * view-based check reads exactly one selected row and passes that row's id to the id-based check.
 * The id-based check runs a fixed sequence of rejections, and each one shows a tip and returns
 * false. getFormShowParameter follows the same row-to-id path and expects check to have passed
 * first.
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
 * 添加批量维护表单办校验策略类.
 *
 */
public class AddBatchMenuButtonStrategy implements IButtonStrategy {


    /**
     * These service handles are fetched from ServiceFactory when each strategy instance is
     * constructed, and only check(view, id) uses them.
     */
    private final ILogicEntityEntityService logicEntityEntityService =
        ServiceFactory.getService(ILogicEntityEntityService.class);

    private final IExtCaseEntityService extCaseEntityService =
        ServiceFactory.getService(IExtCaseEntityService.class);


    private final IPersonInfoConfEntityService personInfoConfEntityService =
        ServiceFactory.getService(IPersonInfoConfEntityService.class);

    public AddBatchMenuButtonStrategy(){}

    @Override
    public boolean check(IFormView view){
        //若当前未选中行,弹窗提示
        EntryGrid entryGrid = view.getControl("treeentryentity");
        // Zero and multiple selections are both rejected before any row is read, so the lookup
        // below runs only with exactly one selected row.
        int selectedRowCount = entryGrid.getSelectRows().length;
        if (selectedRowCount == 0) {
            view.showTipNotification(ResManager.loadKDString("请先选定要发布至信息批量维护的逻辑实体，然后点击按钮进行操作。",
                    "BatchMenuButtonStrategy_0", "hdtc-hrbm-formplugin", new Object[0]));
            return false;
        }else if (selectedRowCount > 1){
            view.showTipNotification(ResManager.loadKDString("添加信息批量维护仅支持单选。",
                    "BatchMenuButtonStrategy_1", "hdtc-hrbm-formplugin", new Object[0]));
            return false;
        }
        int [] selectedRows = entryGrid.getSelectRows();
        // The grid row index is used directly as the position in the data entity's treeentryentity
        // collection, and that row's id becomes the logic entity id.
        int rowIndex = selectedRows[0];
        DynamicObjectCollection dyc = view.getModel().getDataEntity(true).getDynamicObjectCollection("treeentryentity");
        DynamicObject  entityDy= dyc.get(rowIndex);
        return check(view, entityDy.getLong("id"));
    }

    @Override
    public boolean check(IFormView view,Long logicEntityId){
        // Only the fields read by the later steps are loaded. A null result means there is no
        // logic entity for this id, and the tip asks for a child entity.
        DynamicObject entityDy = logicEntityEntityService.queryOne("id,pid,cusstatus,bizobj,isv,number,extmetanum", logicEntityId);
        if ( entityDy == null){
            view.showTipNotification(ResManager.loadKDString("请选择子逻辑实体后再操作。", "BizModelValidatorHandler_2", "hdtc-hrbm-formplugin", new Object[0]));
            return false;
        }
        // A cusstatus of "0" stops the check before any ext case query runs.
        if (HRStringUtils.equals(entityDy.getString("cusstatus"), "0")){
            view.showTipNotification(ResManager.loadKDString("当前所选逻辑实体未生效，无法添加信息批量维护。请您先将该逻辑实体执行生效，再重新进行操作。",
                    "BatchMenuButtonStrategy_2", "hdtc-hrbm-formplugin", new Object[0]));
            return false;
        }
        // The filter starts with the entity's own id and is widened with OR terms; for example, an
        // entity with id 10, parent 5 and bizobj 7 matches ext case entries whose bizmodel is 10,
        // 5 or 7.
        QFilter filter = new QFilter("entryentity.bizmodel","=" ,entityDy.getLong("id"));
        // If there is a parent, the parent's number must be hrpi_person. If there is none, the
        // entity itself must be hrpi_person, so any other root entity is rejected here.
        if (entityDy.getDynamicObject("pid") != null){
            if(!"hrpi_person".equals(entityDy.getString("pid.number"))){
                view.showTipNotification(ResManager.loadKDString("仅允许将人员信息中的自然人附表添加至批量信息维护，请重新选择。", "BatchMenuButtonStrategy_4", "hdtc-hrbm-formplugin", new Object[0]));
                return false;
            }
            filter.or("entryentity.bizmodel","=" ,entityDy.getLong("pid.id"));
        }else{
            if(!"hrpi_person".equals(entityDy.getString("number"))){
                view.showTipNotification(ResManager.loadKDString("仅允许将人员信息中的自然人附表添加至批量信息维护，请重新选择。", "BatchMenuButtonStrategy_4", "hdtc-hrbm-formplugin", new Object[0]));
                return false;
            }
        }
        if (entityDy.getDynamicObject("bizobj") != null){
            filter.or(new QFilter("entryentity.bizmodel","=" ,entityDy.getDynamicObject("bizobj").getLong("id")));
        }
        QFilter filterInfo = new QFilter("id","=" , ExtCaseConstants.ExtCasePreData.EXT_BATCH_MENU);
        // The bizmodel filter is passed together with the preset EXT_BATCH_MENU id filter, so only
        // that ext case is looked for; a null or empty result rejects the entity.
        DynamicObject[] extCaseDyArray = extCaseEntityService.query("id,name", new QFilter[]{filter,filterInfo});
        if(extCaseDyArray == null || extCaseDyArray.length == 0){
            view.showTipNotification(ResManager.loadKDString("当前所选逻辑实体暂不支持添加信息批量维护，请重新选择。", "BatchMenuButtonStrategy_3",
                    "hdtc-hrbm-formplugin", new Object[0]));
            return false;
        }
        // Entities whose isv equals the current ISV id skip this step. All others also need a
        // person info config whose isbatchmenu flag is true, looked up by extmetanum, or by number
        // when extmetanum is empty.
        if (!HRStringUtils.equals(entityDy.getString("isv"),ISVService.getISVInfo().getId())){
            String entityNumber = entityDy.getString("extmetanum");
            entityNumber = StringUtils.isEmpty(entityNumber) ? entityDy.getString("number"): entityNumber;
            DynamicObject personInfoConf = personInfoConfEntityService.queryOriginalByEntityObj(entityNumber);
            if (personInfoConf == null || !personInfoConf.getBoolean("isbatchmenu")){
                view.showTipNotification(ResManager.loadKDString("当前所选逻辑实体暂不支持添加信息批量维护，请重新选择。", "BatchMenuButtonStrategy_3",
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
        // Index 0 is read without a length check, so an empty selection throws here; check(view)
        // must have confirmed a single row first.
        int rowIndex = selectedRows[0];
        DynamicObjectCollection dyc = view.getModel().getDataEntity(true).getDynamicObjectCollection("treeentryentity");
        DynamicObject entityDy= dyc.get(rowIndex);
        return getFormShowParameter(entityDy.getLong("id"));
    }

    @Override
    public FormShowParameter getFormShowParameter(Long logicEntityId) {
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        // The form opens in a new main tab and receives the logic entity id as custom param
        // bizmodel, plus ue_param set to the string "true".
        baseShowParameter.setFormId("hrbm_isbatchmenu");
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        baseShowParameter.getCustomParams().put("bizmodel", logicEntityId);
        baseShowParameter.setCustomParam("ue_param", "true");
        return baseShowParameter;
    }
}
