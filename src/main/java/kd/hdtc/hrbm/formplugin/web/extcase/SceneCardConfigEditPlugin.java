/*
 * Drives the edit form of a scene card configuration. It shows or hides the card type field and
 * the operation entry panel based on the card jump type and card type values. It fills the page id
 * of an entry row from its function type, keeps the record's own number out of the related-card
 * picker, and clears the shared scene card range cache after a successful save. afterBindData
 * applies the visibility rules to loaded data and propertyChanged applies the same rules on each
 * edit, so the two paths must be kept in step.
 */
package kd.hdtc.hrbm.formplugin.web.extcase;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.servicehelper.CacheServiceHelper;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 对象名称：SceneCardConfigEditPlugin
 * <p>
 * 用途描述：卡片配置-编辑页插件
 * <p>
 */

public class SceneCardConfigEditPlugin extends HDTCDataBaseEdit implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Hooking relmodelcard here is what makes beforeF7Select run when that field's picker
        // opens; the lookup expects the form to have a relmodelcard control.
        BasedataEdit relModelCard = this.getView().getControl("relmodelcard");
        relModelCard.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // Loaded data gets the same rules as the change handlers: a cardjumptype of 1020 hides
        // cardtype, and the operation panel is shown only when cardtype is 1010, so a null
        // cardtype hides it because equals on the constant returns false.
        String cardJumpType = this.getModel().getDataEntity().getString("cardjumptype");
        if("1020".equals(cardJumpType)){
            this.getView().setVisible(false,new String[]{"cardtype"});
        }

        String cardType = this.getModel().getDataEntity().getString("cardtype");
        boolean isShowOpEntryEntityAp = "1010".equals(cardType);
        this.getView().setVisible(isShowOpEntryEntityAp,new String[]{"opentryentityap"});

    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String propertyName = propertyChangedArgs.getProperty().getName();
        // Only these three fields are handled; a change to any other field falls through with no
        // effect.
        switch (propertyName) {
            case "cardtype":
                onCardTypeChange(propertyChangedArgs);
                break;
            case "cardjumptype":
                onCardJumpTypeChange(propertyChangedArgs);
                break;
            case "functiontype":
                onFunctionTypeChange(propertyChangedArgs);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // The cache is dropped only when the save succeeds, so a failed save leaves the cached
        // range in place.
        if("save".equals(operateKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()){
            CacheServiceHelper.removeAppCache("hrbm","HRBM_SCENE_CARD_CONFIG_UNIVERSAL_RANGE");
        }
    }

    private void onCardTypeChange(PropertyChangedArgs propertyChangedArgs) {
        ChangeData[] changeSet = propertyChangedArgs.getChangeSet();
        // An empty change set gives nothing to read; otherwise only the first change is used.
        if (ArrayUtils.isEmpty(changeSet)){
            return;
        }
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        //卡片类型为通用卡片才显示操作，否则删除数据且隐藏操作
        String cardType = (String) changeData.getNewValue();
        boolean isShowOpEntryEntityAp = "1010".equals(cardType);
        this.getView().setVisible(isShowOpEntryEntityAp,new String[]{"opentryentityap"});
        // Entry rows are deleted on every card type change, even when the new type keeps the panel
        // visible, so any switch starts the operation grid empty.
        this.getModel().deleteEntryData("opentryentity");
    }

    private void onFunctionTypeChange(PropertyChangedArgs propertyChangedArgs) {
        ChangeData[] changeSet = propertyChangedArgs.getChangeSet();
        if (ArrayUtils.isEmpty(changeSet)){
            return;
        }
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        // pageid is written to the changed row, whichever grid rows are selected. Function types
        // other than "1020" and "1040" leave pageid unchanged.
        int row = changeData.getRowIndex();
        if ("1020".equals(changeData.getNewValue())){
            this.getModel().setValue("pageid", "hrbm_sclogicview", row);
        }else if ("1040".equals(changeData.getNewValue())){
            this.getModel().setValue("pageid", "hrbm_sclogicard", row);
        }
    }

    private void onCardJumpTypeChange(PropertyChangedArgs propertyChangedArgs) {
        ChangeData[] changeSet = propertyChangedArgs.getChangeSet();
        if (ArrayUtils.isEmpty(changeSet)){
            return;
        }
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        String cardJumpType = (String)changeData.getNewValue();
        // When the jump type becomes 1020, cardtype is hidden and forced to 1020 and
        // needlogicentity is set to true. Switching to another jump type only shows cardtype again
        // and keeps the values that were forced earlier.
        boolean isFunc = "1020".equals(cardJumpType);
        this.getView().setVisible(!isFunc,new String[]{"cardtype"});
        if(isFunc){
            this.getModel().setValue("cardtype","1020");
            this.getModel().setValue("needlogicentity",Boolean.TRUE);
        }
    }

    /**
     * 卡片关联-过滤掉自己本单据返回结果
     * @param beforeF7SelectEvent
     */
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent){
        String sourceName = beforeF7SelectEvent.getProperty().getName();
        // The filter is added only for relmodelcard. It excludes the current record's number so
        // that a card cannot be related to itself, and it is appended to the list's existing
        // filters.
        if (HRStringUtils.equals("relmodelcard",sourceName)){
            ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            List<QFilter> qFilters =listShowParameter.getListFilterParameter().getQFilters();
            qFilters.add(new QFilter("number", "not in", this.getModel().getValue("number")));
        }
    }
}
