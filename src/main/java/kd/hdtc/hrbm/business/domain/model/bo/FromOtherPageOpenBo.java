/*
 * Drives the import-from-another-entity action from the page source parameter. isShowBtn and
 * getShowBtnName set up the button. getFormShowParameter opens a modal that is either a dedicated
 * import form or a multi-select property list, and its close callback carries CALL_BACK_ID.
 * callbackHandle turns the returned data into FromOtherCallback groups of property ids, each with
 * a location. The person bill check and the sublogicentity custom param choose the branch in each
 * step, so those checks must stay in step with each other.
 */
package kd.hdtc.hrbm.business.domain.model.bo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.common.enums.ExtCaseEnum;
import kd.hdtc.hrbm.common.pojo.FromOtherCallback;
import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;

/**
 * 从其他实体引入属性：按钮是否显示及其名称、挑选页面、挑选结果。
 * 自有的逻辑实体（非基础资料模式、非扩展他人实体字段）可从其他逻辑实体挑选属性。挑选页面：人员单据为引入人员属性页面，
 * 返回变更前后两组属性（beforePropList、afterPropList）；问卷新建的子实体页面为该子实体的属性引入页面，返回一组（propList）；
 * 两者都排除已引入的属性。其他为属性的多选列表。
 */
public class FromOtherPageOpenBo {

    public static final String CALL_BACK_ID = "fromotherentity";

    /**
     * Location tags attached to the returned groups: 1 for the before list and for plain list
     * picks, 2 for the after list.
     */
    private static final String BEFORE_LOCATION = "1";

    private static final String AFTER_LOCATION = "2";

    private final LogicEntityPageSourceParam param;

    FromOtherPageOpenBo(LogicEntityPageSourceParam param) {
        this.param = param;
    }

    private boolean isPersonBill() {
        return ExtCaseEnum.PERSON_BILL_EXT_FIELD.getStrId().equals(param.getExtCaseKey());
    }

    public boolean isShowBtn() {
        // The button is hidden in base data mode and in the extend-other-entity-field case, and
        // shown otherwise, including when either key is null.
        return !"bdmode".equals(param.getOpenType()) && !ExtCaseEnum.EXT_FIELD.getStrId().equals(param.getExtCaseKey());
    }

    public String getShowBtnName() {
        return isPersonBill() ? ResManager.loadKDString("引入人员属性", "FromOtherPageOpenBo_0", "hdtc-hrbm-business")
                : ResManager.loadKDString("从其他实体引入", "FromOtherPageOpenBo_1", "hdtc-hrbm-business");
    }

    /**
     * 引入的属性带来源实体及属性两列：人员单据或从问卷新建的子实体才有
     */
    public boolean isShowListRelPropRow() {
        return isPersonBill() || param.getCustomParams().get("sublogicentity") != null;
    }

    public FormShowParameter getFormShowParameter(IFormPlugin plugin) {
        Object subLogicEntity = param.getCustomParams().get("sublogicentity");
        FormShowParameter parameter;
        // The person bill case wins over sublogicentity: if both hold, the person import form
        // opens and no logicentity param is passed.
        if (isPersonBill() || subLogicEntity != null) {
            parameter = new FormShowParameter();
            parameter.setFormId(isPersonBill() ? "hrbm_importpersonprop" : "hrbm_importsingleprop");
            parameter.setCustomParam("propList", getImportedPropIds());
            if (!isPersonBill()) {
                parameter.setCustomParam("logicentity", subLogicEntity.toString());
            }
        } else {
            ListShowParameter listParameter = new ListShowParameter();
            listParameter.setFormId("bos_listf7");
            listParameter.setBillFormId("hrbm_prop");
            listParameter.setLookUp(true);
            listParameter.setMultiSelect(true);
            long logicEntityId = param.getModel().getDataEntity().getLong("id");
            // Only properties that belong to some other logic entity are listed; properties of the
            // current entity, and properties with no entity, are filtered out.
            listParameter.getListFilterParameter().setFilter(new QFilter("logicentity.id", "!=", logicEntityId)
                    .and("logicentity.id", "is not null", null));
            parameter = listParameter;
        }
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(plugin, CALL_BACK_ID));
        return parameter;
    }

    /**
     * 属性分录中已引入的属性（otherImportProp）
     */
    private List<Long> getImportedPropIds() {
        // Rows whose otherImportProp reads 0 are dropped, so only rows imported from elsewhere are
        // kept.
        return param.getModel().getEntryEntity("entryentity").stream().map(row -> row.getLong("otherImportProp"))
                .filter(id -> id != 0L).collect(Collectors.toList());
    }

    public List<FromOtherCallback> callbackHandle(ClosedCallBackEvent event) {
        Object returnData = event.getReturnData();
        List<FromOtherCallback> callbacks = new ArrayList<>();
        // A plain list pick returns selected rows, and all their primary keys form one group at
        // location 1.
        if (returnData instanceof ListSelectedRowCollection) {
            add(callbacks, Arrays.asList(((ListSelectedRowCollection) returnData).getPrimaryKeyValues()), BEFORE_LOCATION);
        } else if (returnData instanceof Map) {
            Map<?, ?> data = (Map<?, ?>) returnData;
            // The map can hold up to three lists, and each non-empty one becomes its own group. A
            // person import may yield groups at 1 and 2; a single-entity import yields propList at
            // the location custom param, which defaults to 1.
            add(callbacks, (Collection<?>) data.get("beforePropList"), BEFORE_LOCATION);
            add(callbacks, (Collection<?>) data.get("afterPropList"), AFTER_LOCATION);
            Object location = param.getCustomParams().get("location");
            add(callbacks, (Collection<?>) data.get("propList"), location == null ? BEFORE_LOCATION : location.toString());
        }
        // Any other return value, including null, gives an empty list.
        return callbacks;
    }

    private static void add(List<FromOtherCallback> callbacks, Collection<?> propIds, String location) {
        if (propIds != null && !propIds.isEmpty()) {
            // Ids are converted through their string form, so Long, Integer or numeric string keys
            // all become Long; a non-numeric value throws NumberFormatException.
            callbacks.add(new FromOtherCallback(propIds.stream().map(id -> Long.valueOf(id.toString()))
                    .collect(Collectors.toList()), location));
        }
    }
}
