/*
 * Checks whether a logic entity selected in the tree entry grid may be published to a person file
 * multi-view, then builds the parameter that opens that view's form in a new main tab. The
 * grid-based check and getFormShowParameter read the id of the single selected row and pass it to
 * their id-based overloads. Subclasses supply the config flag name and the target form number, and
 * may override the extension case id. The three services are looked up when each instance is
 * built.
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
 * <p>add file view common strategy
 * 新增人员档案多视图按钮策略模板
 */
public abstract class AddCommonFileButtonStrategy implements IButtonStrategy {

    /**
     * Supplies the logic entity's id, parent, status, business object, ISV and numbers, which the
     * checks in check(view, id) read.
     */
    private final ILogicEntityEntityService logicEntityEntityService =
            ServiceFactory.getService(ILogicEntityEntityService.class);
    private final IExtCaseEntityService extCaseEntityService =
            ServiceFactory.getService(IExtCaseEntityService.class);
    private final IPersonInfoConfEntityService personInfoConfEntityService =
            ServiceFactory.getService(IPersonInfoConfEntityService.class);

    /**
     * Name of the boolean field on the person info config that must be true for an entity from
     * another ISV to pass step 4.
     */
    protected abstract String personInfoKey();

    /**
     * Form id that getFormShowParameter(Long) opens.
     */
    protected abstract String entityNumber();

    /**
     * The preset extension case the opened view effects, which the entity must be linked to.
     */
    protected Long extCaseId() {
        return ExtCaseConstants.ExtCasePreData.EXT_MANAGE_FILE_VIEW;
    }

    @Override
    public boolean check(IFormView view) {
        EntryGrid entryGrid = view.getControl("treeentryentity");
        // A selection of zero rows or of several rows stops here with a tip, so the code below
        // always has exactly one row at selectRows[0].
        int length = entryGrid.getSelectRows().length;
        if (length == 0) {
            view.showTipNotification(ResManager.loadKDString(
                    "请先选定要发布至档案多视图的逻辑实体，然后点击按钮进行操作。", "AddCommonFileButtonStrategy_0",
                    "hdtc-hrbm-formplugin", new Object[0]));
            return false;
        } else if (length > 1) {
            view.showTipNotification(ResManager.loadKDString("添加人员档案多视图仅支持单选。",
                    "AddCommonFileButtonStrategy_1", "hdtc-hrbm-formplugin", new Object[0]));
            return false;
        }
        int[] selectRows = entryGrid.getSelectRows();
        int rowIndex = selectRows[0];
        // The grid's selected row index is used directly as the index into the treeentryentity
        // collection, so both must list rows in the same order.
        DynamicObjectCollection dynamicObjectCollection =
                view.getModel().getDataEntity(true).getDynamicObjectCollection("treeentryentity");
        DynamicObject entityDy = dynamicObjectCollection.get(rowIndex);
        return check(view, entityDy.getLong("id"));
    }

    @Override
    public boolean check(IFormView view, Long logicEntityId) {
        // 1. 校验逻辑实体是否存在
        DynamicObject logicEntityDy = logicEntityEntityService.queryOne(
                "id,pid,cusstatus,bizobj,isv,number,extmetanum", logicEntityId);
        // A null result means no logic entity with that id was found, and the tip asks the user to
        // pick a child entity.
        if (logicEntityDy == null) {
            view.showTipNotification(ResManager.loadKDString("请选择子逻辑实体后再操作。",
                    "BizModelValidatorHandler_2", "hdtc-hrbm-formplugin", new Object[0]));
            return false;
        }
        // 2. 校验逻辑实体的状态是否“生效”
        if (HRStringUtils.equals(logicEntityDy.getString("cusstatus"), "0")) {
            view.showTipNotification(ResManager.loadKDString(
                    "当前所选逻辑实体未生效，无法添加档案多视图。请您先将该逻辑实体执行生效，再重新进行操作。",
                    "AddCommonFileButtonStrategy_2", "hdtc-hrbm-formplugin", new Object[0]));
            return false;
        }
        // 3. 校验逻辑实体（或其父实体、业务对象）是否关联了对应的扩展场景
        QFilter qFilter = new QFilter("entryentity.bizmodel", "=", logicEntityDy.getLong("id"));
        // Alternatives are joined by OR, so a case entry may reference the entity itself, its
        // parent or its business object; for example, an entity with a parent but no business
        // object yields two alternatives.
        if (logicEntityDy.getDynamicObject("pid") != null) {
            qFilter.or("entryentity.bizmodel", "=", logicEntityDy.getLong("pid.id"));
        }
        if (logicEntityDy.getDynamicObject("bizobj") != null) {
            qFilter.or(new QFilter("entryentity.bizmodel", "=", logicEntityDy.getDynamicObject("bizobj").getLong("id")));
        }
        // Combined with qFilter as AND: only the preset extension case of this view (extCaseId)
        // counts, whatever other cases match the bizmodel.
        QFilter typeQf = new QFilter("id", "=", extCaseId());
        DynamicObject[] extCaseDyArr = extCaseEntityService.query("id,name", new QFilter[]{qFilter, typeQf});
        // A null result and an empty array both mean the entity is not linked to the case, and the
        // button is refused.
        if (extCaseDyArr == null || extCaseDyArr.length == 0) {
            view.showTipNotification(ResManager.loadKDString("当前所选逻辑实体暂不支持添加人员档案多视图，请重新选择。",
                    "AddCommonFileButtonStrategy_3", "hdtc-hrbm-formplugin", new Object[0]));
            return false;
        }
        // 4. 非当前ISV的逻辑实体，按extmetanum/number校验人员档案多视图配置是否允许发布
        if (!HRStringUtils.equals(logicEntityDy.getString("isv"), ISVService.getISVInfo().getId())) {
            String number = logicEntityDy.getString("extmetanum");
            // extmetanum is the preferred config key; when it is empty, the entity number is used
            // instead.
            number = StringUtils.isEmpty(number) ? logicEntityDy.getString("number") : number;
            DynamicObject personInfoDy =
                    personInfoConfEntityService.queryOriginalByEntityObj(number);
            // A missing config row and a false flag both give the same refusal tip as step 3.
            if (personInfoDy == null || !personInfoDy.getBoolean(personInfoKey())) {
                view.showTipNotification(ResManager.loadKDString("当前所选逻辑实体暂不支持添加人员档案多视图，请重新选择。",
                        "AddCommonFileButtonStrategy_3", "hdtc-hrbm-formplugin", new Object[0]));
                return false;
            }
        }
        return true;
    }

    @Override
    public FormShowParameter getFormShowParameter(IFormView view) {
        // Expects check(view) to have passed first; with no selected row, selectRows[0] would
        // throw.
        TreeEntryGrid treeEntryGrid = view.getControl("treeentryentity");
        int[] selectRows = treeEntryGrid.getSelectRows();
        int rowIndex = selectRows[0];
        DynamicObjectCollection dynamicObjectCollection =
                view.getModel().getDataEntity(true).getDynamicObjectCollection("treeentryentity");
        DynamicObject entityDy = dynamicObjectCollection.get(rowIndex);
        return getFormShowParameter(entityDy.getLong("id"));
    }

    @Override
    public FormShowParameter getFormShowParameter(Long logicEntityId) {
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId(entityNumber());
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The opened form receives the logic entity id as the custom param bizmodel, and ue_param
        // is set to the string true.
        baseShowParameter.getCustomParams().put("bizmodel", logicEntityId);
        baseShowParameter.setCustomParam("ue_param", "true");
        return baseShowParameter;
    }
}
