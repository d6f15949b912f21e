/*
 * Sets up and maintains a formula-configuration grid held in the "entryentity" entry. When new
 * data is created, the retrieval group and rule cache is refreshed through the domain service
 * unless its loaded flag is already TRUE, and then the grid is rebuilt from the stored
 * configurations. Choosing a "prop" opens a business-model tree selector and copies the chosen
 * item's name into "alias" on the same row. Rows whose cusstatus is "1" are locked, and they
 * cannot be deleted while a retrieval item still uses their number. A successful save-and-effect
 * persists the rows, syncs them, and reloads the grid.
 */
package kd.hdtc.hrbm.formplugin.web.extcase.wtc;

import com.google.common.collect.ImmutableList;

import java.util.EventObject;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.wtc.IWtcFormulaConfigDomainService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class WtcFormulaConfigFormPlugin extends AbstractHDTCFormPlugin implements BeforeF7SelectListener {

    /**
     * 公式配置领域服务
     */
    private final IWtcFormulaConfigDomainService wtcFormulaConfigDomainService = ServiceFactory.getService(IWtcFormulaConfigDomainService.class);

    /**
     * Cache region holding the retrieval data; the flag key is this value plus "_COIN", and a
     * stored TRUE under the flag means both the group refresh and the rule refresh succeeded.
     */
    private static final String RETRIEVAL_DATA_CACHE_KEY = "hrbm:RetrievalData";
    private static final String RETRIEVAL_DATA_LOADED_FLAG = RETRIEVAL_DATA_CACHE_KEY + "_COIN";

    private static final String DELETE_ENTRY = "deleteentry";

    private static final String SAVE_AND_EFFECT = "saveandeffect";
    private static final String REFRESH_CACHE = "refreshcache";

    /**
     * The cache check runs before the grid is rebuilt, so each newly created form triggers a
     * refresh only when the flag is missing or false.
     */
    @Override
    public void afterCreateNewData(EventObject e){

        // 取数配置查询条件选项缓存
        getRetrievalDataFromCache();

        // 处理分录数据
        handleEntityField();
    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // Registers this plugin as the before-selection listener of the "prop" control, which is
        // how beforeF7Select below gets called.
        BasedataEdit edit = this.getControl("prop");
        edit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);

    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        // 获取当前变化的属性
        String propertyKey = propertyChangedArgs.getProperty().getName();
        // Only changes to "prop" are handled; every other field change is ignored here.
        if ("prop".equals(propertyKey)) {
            // 获取当前变化的行的索引
            int index = propertyChangedArgs.getChangeSet()[0].getRowIndex();
            DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("entryentity", index);
            DynamicObject prop = entryRowEntity.getDynamicObject("prop");
            if (prop != null) {
                this.getModel().setValue("alias", prop.getLocaleString("name"), index);
            } else {
                this.getModel().setValue("alias", null, index);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // For a row delete, the current row of the grid is the one checked and removed.
        if (StringUtils.equals(operateKey, DELETE_ENTRY)) {
            int index = this.getModel().getEntryCurrentRowIndex("entryentity");
            DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("entryentity", index);
            String cusStatus = entryRowEntity.getString("cusstatus");
            long id = entryRowEntity.getLong("id");

            // Only rows with cusstatus "1" are checked against retrieval items, using the row's
            // number; if one is found, the delete is cancelled with an error and nothing is
            // removed.
            if (StringUtils.equals(cusStatus, "1")) {
                if (wtcFormulaConfigDomainService.validateItemExist(entryRowEntity.getString("number"))) {
                    this.getView().showErrorNotification(ResManager.loadKDString("此数据在取数项目中仍存在，不允许删除。", "WtcFormulaConfigFormPlugin_0", "hdtc-hrbm-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
            }

            // The delete call receives the id even when it is 0, as it is for a row never saved;
            // the success notice appears only for a nonzero id.
            wtcFormulaConfigDomainService.deleteEntryRowEntity(id);
            if (id != 0) {
                this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "WtcFormulaConfigFormPlugin_3", "hdtc-hrbm-formplugin", new Object[0]));
            }
        } else if (StringUtils.equals(operateKey, SAVE_AND_EFFECT)) {
            // Save-and-effect is cancelled in two cases, and both use the same message: the grid
            // is empty, or no row has a cusstatus other than "1".
            DynamicObjectCollection configCollection = this.getModel().getEntryEntity("entryentity");
            if (CollectionUtils.isEmpty(configCollection)) {
                this.getView().showErrorNotification(ResManager.loadKDString("可生效配置不能为空。", "WtcFormulaConfigFormPlugin_1", "hdtc-hrbm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            // Counts the rows that are not in status "1". For example, three rows that are all "1"
            // give 0, so the operation is cancelled.
            long validCount = configCollection.stream()
                    .filter(data -> !StringUtils.equals(data.getString("cusstatus"), "1"))
                    .count();
            if (validCount <= 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("可生效配置不能为空。", "WtcFormulaConfigFormPlugin_1", "hdtc-hrbm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();

        // Each branch acts only when the operation itself succeeded; a failed refreshcache or
        // saveandeffect leaves the cache and the grid untouched.
        if (HRStringUtils.equals(operateKey, REFRESH_CACHE) && args.getOperationResult().isSuccess()) {
            refreshRetrievalDataCache();
        } else if (HRStringUtils.equals(operateKey, SAVE_AND_EFFECT) && args.getOperationResult().isSuccess()) {
            DynamicObjectCollection entityList = this.getModel().getEntryEntity("entryentity");
            // The grid rows are persisted first, and the returned records are then synced together
            // with the grid rows.
            List<DynamicObject> configList = wtcFormulaConfigDomainService.saveWtcFormulaConfigData(entityList);

            String msg = wtcFormulaConfigDomainService.syncToWtcFormulaConfig(configList, entityList);
            // A non-empty sync message turns the whole operation into a failure and shows that
            // message. An empty message reports success and rebuilds the grid, which also
            // reapplies the row locks.
            if (StringUtils.isNotEmpty(msg)) {
                args.getOperationResult().setSuccess(false);
                args.getOperationResult().setMessage(msg);
            } else {
                args.getOperationResult().setSuccess(true);
                args.getOperationResult().setMessage(ResManager.loadKDString("保存成功。", "WtcFormulaConfigFormPlugin_2", "hdtc-hrbm-formplugin", new Object[0]));
                this.handleEntityField();
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        beforeF7SelectEvent.getSource();

        // The Optional chain yields null when the event or its property is absent, so the name
        // check below simply fails instead of throwing.
        String sourceName = Optional.ofNullable(beforeF7SelectEvent)
                .map(BeforeF7SelectEvent::getProperty)
                .map(IMetadata::getName)
                .orElse(null);
        if (HRStringUtils.equals(sourceName, "prop")) {
            // Replaces the selector with the business-model tree form and passes the cloud, app
            // and business-object restrictions as serialized QFilter strings in custom params.
            beforeF7SelectEvent.getFormShowParameter().setFormId("hrbm_bizmodeltreef7");

            QFilter validFilter = new QFilter("cusstatus", "=", "1");
            validFilter.and(new QFilter("deleted", "=", "0"));
            QFilter cloudFilter = new QFilter("number", "in", ImmutableList.of("HR"));
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("cloud_filter", cloudFilter.toSerializedString());
            QFilter appFilter = new QFilter("number", "in", ImmutableList.of("hspm"));
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("app_filter", appFilter.toSerializedString());
            QFilter bizObjFilter = new QFilter("number", "in", ImmutableList.of("hrpi_person"));
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("biz_obj_filter", bizObjFilter.toSerializedString());
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("isOpenAll", true);
            // The list itself is limited to records with cusstatus "1" that are not deleted.
            beforeF7SelectEvent.addCustomQFilter(validFilter);
        }
    }

    private void handleEntityField() {
        // Clears every row first, so the grid always mirrors exactly what the domain service
        // returns; with no configurations it stays empty.
        this.getModel().deleteEntryData("entryentity");

        DynamicObject[] configs = wtcFormulaConfigDomainService.getWtcFormulaConfigDataArr(Boolean.TRUE);
        if (HRArrayUtils.isNotEmpty(configs)) {
            IDataModel model = this.getModel();
            // Rows are created in one batch, and configuration i is written into rowIndexArr[i].
            int[] rowIndexArr = model.batchCreateNewEntryRow("entryentity", configs.length);

            for (int index = 0; index < rowIndexArr.length; index++) {
                DynamicObject config = configs[index];
                int changeIndex = rowIndexArr[index];

                model.setValue("id", config.get("id"), changeIndex);
                model.setValue("number", config.get("number"), changeIndex);
                model.setValue("prop", config.get("prop"), changeIndex);
                model.setValue("alias", config.get("alias"), changeIndex);
                model.setValue("wtcfmlgroup", config.get("wtcfmlgroup"), changeIndex);
                model.setValue("wtcfmlrule", config.get("wtcfmlrule"), changeIndex);
                model.setValue("cusstatus", config.get("cusstatus"), changeIndex);

                String cusStatus = config.getString("cusstatus");
                if (StringUtils.equals("1", cusStatus)) {
                    // Rows in status "1" have these five fields disabled; id and number stay
                    // enabled.
                    String[] lockFields = {"prop", "alias", "wtcfmlgroup", "wtcfmlrule", "cusstatus"};
                    this.getView().setEnable(Boolean.FALSE, changeIndex, lockFields);
                }
            }
        }
    }

    private void getRetrievalDataFromCache() {
        IHRAppCache ihrAppCache = HRAppCache.get(RETRIEVAL_DATA_CACHE_KEY);
        Boolean cache = ihrAppCache.get(RETRIEVAL_DATA_LOADED_FLAG, Boolean.class);

        // A missing flag is treated like false, so the first form opened after the cache is
        // cleared performs the refresh.
        if (null == cache || !cache) {
            refreshRetrievalDataCache();
        }
    }

    private void refreshRetrievalDataCache() {
        IHRAppCache ihrAppCache = HRAppCache.get(RETRIEVAL_DATA_CACHE_KEY);
        // The group refresh and the rule refresh are both always called, whatever the first one
        // returns.
        boolean groupResult = wtcFormulaConfigDomainService.getAndRefreshRetrievalGroup();
        boolean ruleResult = wtcFormulaConfigDomainService.getAndRefreshRetrievalRule();

        // The flag is written only when both succeed. After a partial failure it stays unset and
        // the next new form retries; this method never writes FALSE.
        if (groupResult && ruleResult) ihrAppCache.put(RETRIEVAL_DATA_LOADED_FLAG, Boolean.TRUE);
    }

}
