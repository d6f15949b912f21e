/*
 * Shows a paged tree grid of logic entities for the node focused in the "treeview" control. A
 * four-segment node path picks one business object. A two-segment path on the hrbm_bdmanagement
 * form picks every business object under a cloud whose type is in TYPE_SET. Each bind reloads the
 * logic entities, sorts the main entities by index, splits them into pages of the grid's page
 * size, and attaches to each page the child entities whose pid is on it. The current page's
 * entities are then copied into new treeentryentity rows and given dotted sort codes built from
 * cloud, app, business object and entity indexes. The rows then go through form rules and are
 * pushed to the client with paging data; row and page counts cover main entities only.
 */
package kd.hdtc.hrbm.formplugin.web.tree;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.rule.RaiseEventSource;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.gridconfig.GridConfigRenderUtils;
import kd.bos.form.rule.FormRuleExecuteContext;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IAppDomainService;
import kd.hdtc.hrbm.business.domain.model.IBizObjDomainService;
import kd.hdtc.hrbm.business.domain.model.ICloudDomainService;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 自定义树形分录
 */
public class CustomTreeEntryGrid extends TreeEntryGrid {

    private static final String FIRST_LOGIC = "firstLogic";
    private static final String SON_LOGIC = "sonLogic";
    private static final String INDEX = "index";
    private static final String APP_ID = "app.id";
    private static final String CLOUD_ID = "cloud.id";
    private static final String SORT_CODE = "sort_code";
    /**
     * Business object types kept when a cloud node is focused; objects of any other type under the
     * cloud contribute no logic entities.
     */
    private static final ImmutableSet<String> TYPE_SET = ImmutableSet.of("40", "50");

    /**
     * Logic entities loaded for the focused node on the latest count; structQualifiedData and
     * setCloudEntryEntitySortCode read it later, so getQualifiedData must run first in each bind.
     */
    private DynamicObject[] logicEntityArr;
    /**
     * One map per page, in page order: FIRST_LOGIC holds that page's main entities and SON_LOGIC
     * the non-main entities whose pid is among them. It is rebuilt from scratch on every
     * getQualifiedData call.
     */
    private List<Map<String, List<DynamicObject>>> qualifiedData = new ArrayList<>();
    /**
     * Entry rows built for the current page only, main entities first and then children;
     * queryTreeNodeChildren clears and refills it.
     */
    private DynamicObjectCollection logicEntityDataForPage = new DynamicObjectCollection();

    private final ILogicEntityDomainService logicEntityDomainService = ServiceFactory.getService(ILogicEntityDomainService.class);
    protected final ICloudDomainService cloudDomainService = ServiceFactory.getService(ICloudDomainService.class);
    private final IAppDomainService appDomainService = ServiceFactory.getService(IAppDomainService.class);
    protected final IBizObjDomainService bizObjDomainService = ServiceFactory.getService(IBizObjDomainService.class);

    /**
     * Always true here, so the non-paged branch in treeEntryGridBindPageData applies only if a
     * subclass overrides this.
     */
    public boolean isNeedPaged(){
        return true;
    }

    public void bindData(BindingContext bctx) {
        GridConfigRenderUtils.renderGridConfig(getView(), getEntryKey());
        treeEntryGridBindPageData();
    }

    /**
     * getRowCount must come before getEntryDataEntities because it fills qualifiedData, which the
     * page lookups then read by the clamped page index.
     */
    public void treeEntryGridBindPageData() {
        AbstractGrid.GridState entryState = getEntryState();
        int startIndex = 0;
        int endIndex = 0;
        int rowCount = getRowCount();
        int pageCount = 0;
        if (isNeedPaged()) {
            int pageShowRows = entryState.getPageRows();
            int currPageIndex = entryState.getCurrentPageIndex();
            // Ceiling division: 23 main entities at 10 rows per page give 2 + 1 = 3 pages. A page
            // size of zero would throw here, and an empty result still reports one page.
            pageCount = rowCount / pageShowRows + ((rowCount % pageShowRows) > 0 ? 1 : 0);
            if (pageCount == 0) {
                pageCount = 1;
            }
            // 纠正页码
            if (currPageIndex < 1) {
                entryState.setCurrentPageIndex(1);
            } else if (currPageIndex >= pageCount) {
                // An index past the last page is pulled back to it (5 becomes 3 with three pages).
                // This keeps currentPageIndex - 1 a valid index into qualifiedData, which holds
                // exactly pageCount pages whenever there are rows.
                entryState.setCurrentPageIndex(pageCount);
            }
            // getEntryDataEntities picks the page by the state's page index, not by these bounds;
            // startIndex still reaches fireBindEntryGridDataEvent.
            startIndex = (entryState.getCurrentPageIndex() - 1) * pageShowRows;
            endIndex = Math.min(startIndex + this.getPageRow(), rowCount);
        } else {
            endIndex = rowCount;
        }

        List<Object> rows = new ArrayList<Object>();
        List<RowDataEntity> objs = new ArrayList<RowDataEntity>();
        DynamicObject[] dataEntities = getEntryDataEntities(startIndex, endIndex);
        if (!ObjectUtils.isEmpty(dataEntities)) {
            handleEntryData(objs, rows, dataEntities);
        } else {
            // Without rows the entry is emptied, so it keeps no rows of the node shown before.
            this.getModel().getEntryEntity("treeentryentity").clear();
        }
        // Payload read by the client grid: rowcount, datacount and pagecount count main entities
        // only, while rows also holds their children.
        Map<String, Object> data = new HashMap<>();
        data.put("rowcount", rowCount);
        data.put("rows", rows);
        data.put("pagerows", entryState.getState().get("pageRows"));
        data.put("pageindex", entryState.getCurrentPageIndex());
        data.put("isSplitPage", true);
        data.put("phide", !(this.isNeedPaged()));
        data.put("pagecount", pageCount);
        data.put("datacount", rowCount);
        data.put("dataindex", this.getDataIndex());
        this.fireBindEntryGridDataEvent(objs, data, startIndex);
        IDataEntityProperty property = this.getModel().getProperty(this.getEntryKey());
        // For a sub-entry, pr carries the current row index of the parent entry.
        if (property instanceof SubEntryProp) {
            data.put("pr", this.getModel().getEntryCurrentRowIndex(property.getParent().getName()));
        }

        IClientViewProxy proxy = this.view.getService(IClientViewProxy.class);
        proxy.setEntryProperty(this.getKey(), "data", data);
        this.selectRows(-1);
    }

    /**
     * Counting also rebuilds qualifiedData and logicEntityArr as a side effect, so this call
     * drives the data for the whole bind.
     */
    protected int getRowCount() {
        return getQualifiedData(this.getEntryState());
    }

    /**
     * Returns the number of main entities for the focused node. It returns 0 when no node is
     * focused, when no logic entity is found, or when none of them is a main entity.
     */
    public int getQualifiedData(AbstractGrid.GridState entryState) {
        qualifiedData.clear();
        TreeView treeView = getView().getControl("treeview");
        String formId = getView().getFormShowParameter().getFormId();
        String nodeId = treeView.getTreeState().getFocusNodeId();
        if(HRStringUtils.isEmpty(nodeId)){
            return 0;
        }
        // The focus id is a dotted path. For example, "7.12" gives layer 2 and current id "12",
        // read as a cloud id on the hrbm_bdmanagement form, while a four-segment path ends in a
        // business object id.
        List<String> nodeIdList = Splitter.on(".").splitToList(nodeId);
        // 层级
        int layer = nodeIdList.size();
        // 当前selectedId
        String curNodeId = nodeIdList.get(nodeIdList.size() - 1);

        Set<Long> bizObjIdSet = new HashSet<>();
        // Any other layer, or layer 2 on another form, leaves the id set empty.
        if(layer == 4){
            bizObjIdSet.add(ConvertUtils.toLong(curNodeId));
        }
        // 获取当前云下的云内业务对象
        else if("hrbm_bdmanagement".equals(formId) && layer == 2){
            List<DynamicObject> appList = appDomainService.getAppInfoListByCloudId(ConvertUtils.toLong(curNodeId));
            Set<Long> appIdSet = appList.stream().map(app -> app.getLong("id")).collect(Collectors.toSet());
            List<DynamicObject> bizObjList = bizObjDomainService.getBizObjInfoByAppIds(appIdSet);
            // Replaces the set with the ids of the cloud's business objects whose type is in
            // TYPE_SET.
            bizObjIdSet = bizObjList.stream().filter(biz -> TYPE_SET.contains(biz.getString("type")))
                    .map(biz -> biz.getLong("id")).collect(Collectors.toSet());
        }

        // 获取业务对象下的所有逻辑实体
        logicEntityArr = logicEntityDomainService.getLogicEntityByBizObjId(bizObjIdSet);
        if (HRArrayUtils.isEmpty(logicEntityArr)) {
            return 0;
        }
        // Pages are cut with the same page size the bind uses to count pages, so both agree on how
        // many pages exist.
        return structQualifiedData(entryState.getPageRows());
    }

    // 数据分页
    private int structQualifiedData(int pageShowRows){
        // 主实体
        List<DynamicObject> firstLogicList = Arrays.stream(logicEntityArr)
                .filter(logic -> logic.getBoolean("mainentity")).collect(Collectors.toList());
        // No main entity means no pages, even if child entities were found.
        if (CollectionUtils.isEmpty(firstLogicList)){
            return 0;
        }
        // 排序
        Collections.sort(firstLogicList, Comparator.comparingInt(o -> o.getInt(INDEX)));
        // 拆分
        List<List<DynamicObject>> firstLogicPartition = Lists.partition(firstLogicList, pageShowRows);
        // 获取子实体并重组
        firstLogicPartition.forEach(firstLogic -> {
            Map<String, List<DynamicObject>> pageDataMap = new HashMap<>();
            pageDataMap.put(FIRST_LOGIC, firstLogic);
            Set<Long> mainEntityIdSet = firstLogic.stream().map(logic -> logic.getLong("id")).collect(Collectors.toSet());
            // Scans all of logicEntityArr once per page; children without a pid are dropped before
            // their pid id is read.
            List<DynamicObject> sonLogicList = Arrays.stream(logicEntityArr)
                    .filter(logic -> !logic.getBoolean("mainentity"))
                    .filter(logic -> logic.getDynamicObject("pid") != null)
                     .filter(logic -> mainEntityIdSet.contains(logic.getDynamicObject("pid").getLong("id")))
                    .collect(Collectors.toList());
            pageDataMap.put(SON_LOGIC, sonLogicList);
            qualifiedData.add(pageDataMap);
        });
        return firstLogicList.size();
    }


    /**
     * Returns the current page's main entities sorted by index, or an empty array when nothing
     * qualified, which makes the caller clear the entry; the two bounds are not read.
     */
    protected DynamicObject[] getEntryDataEntities(int startIndex, int endIndex) {
        int currentPageIndex = this.getEntryState().getCurrentPageIndex();
        if (CollectionUtils.isEmpty(qualifiedData)) {
            return new DynamicObject[0];
        }
        // 获取当前页逻辑实体
        List<DynamicObject> firstLogicList = qualifiedData.get(currentPageIndex - 1).get(FIRST_LOGIC);
        Collections.sort(firstLogicList, Comparator.comparingInt(o -> o.getInt(INDEX)));
        return firstLogicList.toArray(new DynamicObject[0]);
    }

    /**
     * Replaces the model's treeentryentity rows with the current page's rows, then builds one
     * client row per entity. queryTreeNodeChildren must run before the copy because it fills
     * logicEntityDataForPage.
     */
    private void handleEntryData(List<RowDataEntity> objs, List<Object> rows, DynamicObject[] dataEntities) {

        EntityType entityType = this.getModel().getDataEntityType().getAllEntities().get("treeentryentity");
        int totalRowCount = queryTreeNodeChildren(dataEntities);
        getModel().getDataEntity(true);
        DynamicObjectCollection treeEntity = this.getModel().getDataEntity().getDynamicObjectCollection("treeentryentity");
        // Clearing first drops the rows of the page or node shown before.
        treeEntity.clear();
        treeEntity.addAll(logicEntityDataForPage);

        // 重组SortCode
        setEntryEntitySortCode(treeEntity);
        // The collection holds only this page, so its row indexes start at 0, matching the
        // RowDataEntity indexes below.
        treeEntity.setStartRowIndex(0);

        // totalRowCount counts main and child rows: 3 main entities with 5 children give rows 0 to
        // 7.
        for(int i = 0; i < totalRowCount; ++i) {
            objs.add(new RowDataEntity(i, logicEntityDataForPage.get(i)));
        }

        // Initialized rules run on the new rows only when the form has rules, and before the bound
        // values are read.
        if (this.getRuleCount() > 0) {
            RuleContainer<FormRuleExecuteContext> ruleContainer = this.getView().getService(RuleContainer.class);
            ruleContainer.raise(new RaiseEventSource(RaiseEventType.Initialized, objs, entityType), new FormRuleExecuteContext(this.getView()));
        }
        objs.forEach((rowDataEntity) -> {
            BindingContext bindCtx = new BindingContext(entityType, rowDataEntity.getDataEntity(), rowDataEntity.getRowIndex());
            rows.add(this.getRowBindValue(bindCtx));
        });
    }

    /**
     * Keys the current page rows by id; Collectors.toMap throws if two rows share an id. The layer
     * is read again from the focused node, and layers other than 2 and 4 leave sort codes unset.
     */
    private void setEntryEntitySortCode(DynamicObjectCollection treeEntity){
        // 分录数据
        Map<Long, DynamicObject> entryMap = treeEntity.stream().collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong(
                "id"), dynamicObject -> dynamicObject));
        TreeView treeView = getView().getControl("treeview");
        String nodeId = treeView.getTreeState().getFocusNodeId();
        if(HRStringUtils.isEmpty(nodeId)){
            return;
        }
        List<String> nodeIdList = Splitter.on(".").splitToList(nodeId);
        String curNodeId = nodeIdList.get(nodeIdList.size() - 1);
        // 层级
        int layer = nodeIdList.size();
        if(layer == 4){
            setBizEntryEntitySortCode(curNodeId, entryMap);
        }
        // 小云的排序逻辑
        else if(layer == 2){
            setCloudEntryEntitySortCode(curNodeId, entryMap);
        }
    }

    private void setBizEntryEntitySortCode(String curNodeId, Map<Long, DynamicObject> entryMap) {
        // 获取业务对象信息
        DynamicObject bizObjInfo = bizObjDomainService.getBizObjInfoById(Long.parseLong(curNodeId));
        if (bizObjInfo == null) {
            return;
        }
        // 应用信息
        DynamicObject appInfo = appDomainService.getAppInfoById(bizObjInfo.getLong(APP_ID));
        // 小云信息
        DynamicObject cloudInfo = cloudDomainService.getCloudInfoById(appInfo.getLong(CLOUD_ID));

        String bizSortCode = cloudInfo.getInt(INDEX) + "." + appInfo.getInt(INDEX) + "." + bizObjInfo.getInt(INDEX) + ".";
        // All pages are walked, but only main entities found in entryMap, those on the current
        // page, are written. Their children share that page, so entryMap holds them too.
        for (Map<String, List<DynamicObject>> pageDataMap : qualifiedData) {
            List<DynamicObject> firstLogicDys = pageDataMap.get(FIRST_LOGIC);
            List<DynamicObject> sonLogicDys = pageDataMap.get(SON_LOGIC);
            for (DynamicObject firstDy : firstLogicDys) {
                int firstLogicIndex = firstDy.getInt(INDEX);
                Long firstId = firstDy.getLong("id");
                if(entryMap.containsKey(firstId)){
                    entryMap.get(firstId).set(SORT_CODE, bizSortCode + firstLogicIndex);
                    for (DynamicObject sonDy : sonLogicDys) {
                        // 只处理当前主实体的子实体
                        if (sonDy.getDynamicObject("pid").getLong("id") != firstId) {
                            continue;
                        }
                        entryMap.get(sonDy.getLong("id")).set(SORT_CODE, bizSortCode + firstLogicIndex + "." +  sonDy.getInt(INDEX));
                    }
                }
            }
        }
    }

    /**
     * Builds sort codes of the same form as for a business object node. Here each main entity's
     * app and business object are found through its own bizobj, so one cloud page can mix several
     * prefixes.
     */
    private void setCloudEntryEntitySortCode(String curNodeId, Map<Long, DynamicObject> entryMap) {
        // 逻辑实体为空，无需设置sortCode
        if (logicEntityArr == null || logicEntityArr.length == 0) {
            return;
        }
        // 小云信息
        DynamicObject cloudInfo = cloudDomainService.getCloudInfoById(Long.parseLong(curNodeId));
        long cloudIndex = cloudInfo.getInt(INDEX);
        // 云下的应用
        List<DynamicObject> appList = appDomainService.getAppInfoListByCloudId(ConvertUtils.toLong(curNodeId));
        Set<Long> appIdSet = appList.stream().map(app -> app.getLong("id")).collect(Collectors.toSet());
        // 小应用Map key-id为 value-index编号
        Map<Long, Integer> appIndexMap = appList.stream().
                collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"), dynamicObject -> dynamicObject.getInt(INDEX)));
        // 获取业务对象
        List<DynamicObject> bizObjList = bizObjDomainService.getBizObjInfoByAppIds(appIdSet);
        // 业务对象Map key-id为 value-bizObjectDy
        Map<Long, DynamicObject> bizObjMap = bizObjList.stream()
                .collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"), dynamicObject -> dynamicObject));

        for (Map<String, List<DynamicObject>> pageDataMap : qualifiedData) {
            List<DynamicObject> firstLogicDys = pageDataMap.get(FIRST_LOGIC);
            List<DynamicObject> sonLogicDys = pageDataMap.get(SON_LOGIC);
            for (DynamicObject firstDy : firstLogicDys) {
                int firstLogicIndex = firstDy.getInt(INDEX);
                Long firstId = firstDy.getLong("id");
                // 逻辑实体对应的业务对象ID
                long bizId = firstDy.getDynamicObject("bizobj").getLong("id");
                // 从Map中获取业务对象
                DynamicObject bizObjInfo = bizObjMap.get(bizId);
                int appIndex = appIndexMap.get(bizObjInfo.getLong(APP_ID));
                // 云下BizSortCode
                String bizSortCode = cloudIndex + "." + appIndex + "." + bizObjInfo.getInt(INDEX) + ".";
                if(entryMap.containsKey(firstId)){
                    entryMap.get(firstId).set(SORT_CODE, bizSortCode + firstLogicIndex);
                    for (DynamicObject sonDy : sonLogicDys) {
                        // 只处理当前主实体的子实体
                        if (sonDy.getDynamicObject("pid").getLong("id") != firstId) {
                            continue;
                        }
                        entryMap.get(sonDy.getLong("id")).set(SORT_CODE, bizSortCode + firstLogicIndex + "." +  sonDy.getInt(INDEX));
                    }
                }
            }
        }
    }

    // 树形表格对节点进行组装
    private int queryTreeNodeChildren(DynamicObject[] mainEntities) {
        logicEntityDataForPage.clear();
        List<DynamicObject> logicEntityList = ConvertUtils.toList(mainEntities);
        int currentPageIndex = this.getEntryState().getCurrentPageIndex();
        // 获取当前页子逻辑实体并排序
        List<DynamicObject> sonLogicList = qualifiedData.get(currentPageIndex - 1).get(SON_LOGIC);
        // Sorting reorders the child list stored in qualifiedData itself.
        Collections.sort(sonLogicList, Comparator.comparingInt(o -> o.getInt(INDEX)));
        DynamicObject[] sonLogicEntityArr = sonLogicList.toArray(new DynamicObject[0]);
        if(!ObjectUtils.isEmpty(sonLogicEntityArr)){
            logicEntityList.addAll(ConvertUtils.toList(sonLogicEntityArr));
        }
        DynamicObjectCollection treeEntity = this.getModel().getEntryEntity("treeentryentity");
        logicEntityList.forEach((logic) -> {
            DynamicObject entryRow = new DynamicObject(treeEntity.getDynamicObjectType());
            entryRow.set("id", logic.getLong("id"));
            DynamicObject parent = logic.getDynamicObject("pid");
            // Main entities have no pid and get 0, while children store their main entity's id,
            // which links the rows into a tree.
            entryRow.set("pid", parent == null ? 0L : parent.getLong("id"));
            entryRow.set("name", logic.getLocaleString("name"));
            entryRow.set("number",logic.getString("number"));
            entryRow.set(INDEX, logic.getInt(INDEX));
            entryRow.set("isv", logic.getString("isv"));
            entryRow.set("bizrule", logic.getLocaleString("bizrule"));
            entryRow.set("cusstatus", logic.getString("cusstatus"));
            entryRow.set("description", logic.getLocaleString("description"));
            logicEntityDataForPage.add(entryRow);
        });
        return logicEntityList.size();
    }

    /**
     * Changing the page rebinds from scratch, reloading and re-paging the logic entities from the
     * services rather than reusing the stored pages.
     */
    public void setPageIndex(int pageIndex) {
        getEntryState().setCurrentPageIndex(pageIndex);
        treeEntryGridBindPageData();
    }

    /**
     * A new page size re-partitions the main entities on the rebind, and the current page index is
     * clamped to the new page count.
     */
    public void setPageRows(int rows) {
        getEntryState().setPageRows(rows);
        treeEntryGridBindPageData();
    }
}
