/*
 * Base form plugin for a tree-driven business model page. It listens for tree node clicks and for
 * Enter in the search box, and it moves through the tree by focusing a node and then simulating a
 * click on it. Search and refresh both rebuild the tree from the serialized root node stored in
 * the page cache under ROOT_NODE, so that entry must be in the cache before either runs. Search
 * also caches the last search text and the matches not yet visited, so pressing Enter again steps
 * to the next match. Helpers rebuild the tree entry grid with paging, fill the name label with a
 * description tip, read the focused node's own id and level from its dotted id, and open a
 * logic-entity list filtered by the selected rows or the current node.
 */
package kd.hdtc.hrbm.formplugin.web.tree;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;

import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.Tips;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IBizObjDomainService;
import kd.hdtc.hrbm.business.domain.model.ICloudDomainService;
import kd.hdtc.hrbm.common.constant.BizObjConstants;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;
import kd.hdtc.hrbm.common.msgEnum.BizModelMsgEnum;
import kd.hdtc.hrbm.formplugin.web.handler.BizModelJumpPageHandler;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * hdtc-hrbm 业务对象通用-树形操作基类
 */
public class BizModeTreeCommonPlugin extends HRDataBaseEdit implements TreeNodeClickListener, SearchEnterListener {

    /**
     * 查询页签控件标识
     */
    protected static final String SEARCHAP = "searchap";
    /**
     * 映射查询树结果集缓存控件标识
     */
    protected static final String SEARCH_TREE_RESULT = "searchtreeresult";
    /**
     * 映射查询文本框值缓存控件标识
     */
    protected static final String SEARCHTEXT = "searchtext";
    /**
     * 映射树根节点缓存控件标识
     */
    protected static final String ROOT_NODE = "rootnode";
    /**
     * 业务模型树顶部工具栏控件标识
     */
    protected static final String BIZ_MODEL_TOOLBAR_AP = "bizmodeltoolbarap";
    /**
     * 新增二级业务实体控件标识
     */
    protected static final String ADD_SON_LOGICENTITY = "addsonlogicentity";
    /**
     * 新增实体映射子任务控件标识
     */
    protected static final String ADD_ENTITY_METADATA = "addentitymetadata";
    /**
     * 新增人员信息关联子任务控件标识
     */
    protected static final String ADD_PERSON_INFO = "addpersoninfo";
    /**
     * 撤回人员信息关联子任务控件标识
     */
    protected static final String REVOKE_PERSON_INFO = "revokepersoninfo";

    /**
     * 所有业务模型树按钮控件标识
     */
    protected static final Set<String> ALL_BIZ_MODEL_BTN_SET = ImmutableSet.of(ADD_SON_LOGICENTITY, ADD_ENTITY_METADATA, ADD_PERSON_INFO, REVOKE_PERSON_INFO,
            "addmgfileviews", "addpsfileviews", "addisbatchmenu", "modifycadrereport",
            "addcadremgfileviews");

    /**
     * 导出编码表控件标识
     */
    protected static final String EXPORT_CODE_TABLE = "exportcodetable";
    /**
     * 导出全部编码表控件标识
     */
    protected static final String EXPORT_ALL_CODE_TABLE = "exportallcodetable";
    /**
     * 实体名称控件
     */
    protected static final String SHOW_NAME = "showname";

    /**
     * Key of the container that getTreeEntryGrid finds by a depth-first search; newTreeEntryGrid
     * treats its first item as the existing TreeEntryGrid.
     */
    protected static final String PAGE_CONTAINER = "pagecontainer";

    /**
     * Both services are obtained once per plugin instance; bizObjDomainService supplies the search
     * matches and the business objects of a cloud or an app.
     */
    protected final IBizObjDomainService bizObjDomainService = ServiceFactory.getService(IBizObjDomainService.class);
    protected final ICloudDomainService cloudDomainService = ServiceFactory.getService(ICloudDomainService.class);

    /**
     * Both listeners are this instance, so node clicks go to treeNodeClick and Enter in the search
     * box goes to search below.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TreeView treeView = this.getView().getControl("treeview");
        // 树节点单击事件监听器
        treeView.addTreeNodeClickListener(this);
        // 查询框回车事件
        Search search = this.getControl(SEARCHAP);
        search.addEnterListener(this);
    }

    @Override
    public void initialize() {
        super.initialize();
        // 重新添加树形列表属性控件
        this.getView().addCustomControls(new String[]{"treeentryentity"});
    }

    /**
     * Returns the container whose key is PAGE_CONTAINER, searching from the form root, or null
     * when no container has that key.
     */
    protected Container getTreeEntryGrid() {
        FormRoot formRoot = (FormRoot) getView().getRootControl();
        return findContainer(formRoot, PAGE_CONTAINER);
    }

    /**
     * Depth-first, pre-order search: each child container's key is checked before its own children
     * are searched, so the first match in document order wins. Controls that are not containers
     * are never descended into, and an empty item list yields null.
     */
    private Container findContainer(Container container, String controlKey) {
        List<Control> items = container.getItems();
        Container target = null;
        if (CollectionUtils.isNotEmpty(items)) {
            for (Control item : items) {
                if (item instanceof Container) {
                    if (controlKey.equals(item.getKey())) {
                        target = (Container) item;
                        break;
                    }
                    target = findContainer((Container) item, controlKey);
                    if (target != null) {
                        break;
                    }
                }
            }
        }
        return target;
    }

    /**
     * Builds a CustomTreeEntryGrid that takes over the existing grid's items, key, entry key,
     * model and view, so it stands in for the same entry. Paging is on at 1000 rows per page, and
     * a null isCollapse leaves the collapse setting at its default.
     */
    protected TreeEntryGrid newTreeEntryGrid(Boolean isCollapse) {
        CustomTreeEntryGrid newTreeEntryGrid = new CustomTreeEntryGrid();
        TreeEntryGrid oldTreeEntryGrid = (TreeEntryGrid) getTreeEntryGrid().getItems().get(0);
        newTreeEntryGrid.getItems().addAll(oldTreeEntryGrid.getItems());
        newTreeEntryGrid.setKey(oldTreeEntryGrid.getKey());
        newTreeEntryGrid.setEntryKey(oldTreeEntryGrid.getEntryKey());
        newTreeEntryGrid.setModel(oldTreeEntryGrid.getModel());
        newTreeEntryGrid.setView(oldTreeEntryGrid.getView());

        newTreeEntryGrid.setSplitPage(true);
        newTreeEntryGrid.setPageRow(1000);
        if (isCollapse != null) {
            newTreeEntryGrid.setCollapse(isCollapse);
        }
        return newTreeEntryGrid;
    }

    /**
     * 搜索框回车事件
     *
     * @param evt
     */
    @Override
    public void search(SearchEnterEvent evt) {
        String text = evt.getText();
        // Empty text only shows a tip; the cached search text and matches are left as they were.
        if (HRStringUtils.isEmpty(text)) {
            this.getView().showTipNotification(BizModelMsgEnum.PLEASE_ENTER_THE_SEARCH_CONTENT.get());
            return;
        }
        TreeView treeView = this.getView().getControl("treeview");
        IPageCache pageCache = this.getView().getPageCache();
        TreeNode root = SerializationUtils.fromJsonString(pageCache.get(ROOT_NODE), TreeNode.class);

        List<TreeNode> searchTreeResult;
        String searchText = pageCache.get(SEARCHTEXT);
        // 搜索内容没变就用原来的结果，否则重新遍历查找
        if (!HRStringUtils.isEmpty(searchText) && HRStringUtils.equals(text, searchText)) {
            searchTreeResult = SerializationUtils.fromJsonStringToList(pageCache.get(SEARCH_TREE_RESULT), TreeNode.class);
        } else {
            pageCache.put(SEARCHTEXT, text);
            searchTreeResult = bizObjDomainService.getSearchTreeResult(root, text);
            pageCache.put(SEARCH_TREE_RESULT, SerializationUtils.toJsonString(searchTreeResult));
        }
        // Once the matches run out, the cached text is still unchanged, so each further Enter with
        // that text shows the finish message again until the text changes.
        if (CollectionUtils.isEmpty(searchTreeResult)) {
            // 检索完毕，提示信息并返回
            this.getView().showSuccessNotification(BizModelMsgEnum.SEARCH_FINISH.get());
            return;
        }
        // 取出下一个匹配节点
        TreeNode currSearchNode = searchTreeResult.remove(0);
        treeView.focusNode(currSearchNode);
        // 模拟点击，加载新界面数据
        treeView.treeNodeClick(currSearchNode.getParentid(), currSearchNode.getId());
        // Writing the shortened list back is what moves the cursor forward; without it every Enter
        // would focus the same first match.
        pageCache.put(SEARCH_TREE_RESULT, SerializationUtils.toJsonString(searchTreeResult));
    }


    /**
     * 操作按钮事件
     * 对 树 刷新进行操作
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        // 如果是刷新按钮，则刷新当前界面信息
        if (HRStringUtils.equals(operateKey, "refresh")) {
            // Cancelling stops the platform's own refresh. The focused node is reloaded instead,
            // which needs the focus-node map to hold both "id" and "parentid".
            args.setCancel(true);
            TreeView treeView = this.getView().getControl("treeview");
            Map<String, Object> focusNodeMap = treeView.getTreeState().getFocusNode();
            this.refresh(focusNodeMap.get("id").toString(), focusNodeMap.get("parentid").toString());
        }
    }

    /**
     * Looks up the node by id in the cached root, focuses it and calls treeNodeClick directly with
     * this plugin as the source, so the page reloads through the same path as a click.
     */
    protected void refresh(String nodeId, String parentId) {
        TreeView treeView = this.getView().getControl("treeview");
        IPageCache pageCache = this.getView().getPageCache();
        TreeNode rootNode = SerializationUtils.fromJsonString(pageCache.get(ROOT_NODE), TreeNode.class);
        TreeNode focusNode = rootNode.getTreeNode(nodeId);
        treeView.focusNode(focusNode);
        treeNodeClick(new TreeNodeEvent(this, parentId, nodeId));
    }

    /**
     * A null node hides the name label. Otherwise the label shows the node's localized name, or
     * empty text when there is none, and a text tip with the localized description, which falls
     * back to the NOT_DESCRIPTION message when empty.
     */
    protected void handleDescription(DynamicObject nodeInfo) {
        Label name = this.getControl(SHOW_NAME);
        if (nodeInfo == null) {
            this.getView().setVisible(Boolean.FALSE, SHOW_NAME);
            return;
        }
        this.getView().setVisible(Boolean.TRUE, SHOW_NAME);
        ILocaleString localeStringName = nodeInfo.getLocaleString("name");
        String strName = "";
        if (localeStringName != null) {
            strName = localeStringName.getLocaleValue();
        }
        ILocaleString localeStringDescription = nodeInfo.getLocaleString("description");
        String strDescription = "";
        if (localeStringDescription != null) {
            strDescription = localeStringDescription.getLocaleValue();
        }
        if (HRStringUtils.isEmpty(strDescription)) {
            strDescription = BizModelMsgEnum.NOT_DESCRIPTION.get();
        }
        Tips tips = new Tips("text", null, new LocaleString(strDescription), false, null);
        name.addTips(tips);
        name.setText(strName);
    }


    /**
     * Focused node ids are split on "."; the last segment is taken as the node's own id, so
     * "a.b.c" gives "c", and an id without a dot is returned whole.
     */
    protected String getCurNodeId() {
        TreeView treeView = this.getView().getControl("treeview");
        String nodeId = treeView.getTreeState().getFocusNodeId();
        List<String> nodeIdList = Splitter.on(".").splitToList(nodeId);
        return nodeIdList.get(nodeIdList.size() - 1);
    }

    /**
     * The number of dot-separated segments is the tree level passed to getBizModelTypeByLevel, so
     * "a.b" gives level 2.
     */
    protected BizModelTypeEnum getCurNodeType() {
        TreeView treeView = this.getView().getControl("treeview");
        String nodeId = treeView.getTreeState().getFocusNodeId();
        List<String> nodeIdList = Splitter.on(".").splitToList(nodeId);
        return BizModelTypeEnum.getBizModelTypeByLevel(nodeIdList.size());
    }

    /**
     * Opens the logic-entity list for entityNumber with the close callback "fromotherentity". The
     * lambda appends the filter from getQFilter to the list's existing filters before the form is
     * shown.
     */
    protected void getLogicEntityView(List<Long> selectTreeIdList, String entityNumber, boolean isExportAll, Set<String> bizObjTypeSet) {
        ListShowParameter parameter = BizModelJumpPageHandler.getHandler().getLogicEntityViewParam(entityNumber,
                new CloseCallBack(this, "fromotherentity"),
                listShowParameter -> {
                    List<QFilter> qFilters = listShowParameter.getListFilterParameter().getQFilters();
                    qFilters.add(getQFilter(selectTreeIdList, isExportAll, bizObjTypeSet));
                    return listShowParameter;
                });
        this.getView().showForm(parameter);
    }

    /**
     * The base filter keeps rows whose business object type is in bizObjTypeSet and whose
     * cusstatus and enable are both "1". Export-all stops there. Selected tree ids restrict the
     * rows by their own id; with no selection, the rows are restricted by business object
     * according to the focused node.
     */
    private QFilter getQFilter(List<Long> selectTreeIdList, boolean isExportAll, Set<String> bizObjTypeSet) {
        QFilter qFilter = new QFilter("bizobj.type", "in", bizObjTypeSet);
        qFilter.and(new QFilter("cusstatus", "=", "1"));
        qFilter.and(new QFilter("enable", "=", "1"));
        if (isExportAll) {
            return qFilter;
        }
        if (CollectionUtils.isNotEmpty(selectTreeIdList)) {
            return qFilter.and(new QFilter("id", "in", selectTreeIdList));
        } else {
            BizModelTypeEnum curNodeType = getCurNodeType();
            Set<Long> bizObjIdSet = new HashSet<>();
            String curNodeId = getCurNodeId();
            // For a cloud or app node, only business objects whose type is in BIZ_MODEL_TYPE_SET
            // are collected.
            if (BizModelTypeEnum.CLOUD == curNodeType) {
                List<DynamicObject> bizObjList = bizObjDomainService.getBizObjInfoByCloudId(ConvertUtils.toLong(curNodeId));
                bizObjIdSet = bizObjList.stream().filter(biz -> BizObjConstants.BIZ_MODEL_TYPE_SET.contains(biz.getString("type"))).map(biz -> biz.getLong("id")).collect(Collectors.toSet());
            } else if (BizModelTypeEnum.APP == curNodeType) {
                List<DynamicObject> bizObjList = bizObjDomainService.getBizObjInfoByAppId(ConvertUtils.toLong(curNodeId));
                bizObjIdSet = bizObjList.stream().filter(biz -> BizObjConstants.BIZ_MODEL_TYPE_SET.contains(biz.getString("type"))).map(biz -> biz.getLong("id")).collect(Collectors.toSet());
            } else {
                // At any other level, the node's own id segment is used directly as the business
                // object id.
                bizObjIdSet.add(ConvertUtils.toLong(curNodeId));
            }
            return qFilter.and(new QFilter("bizobj", "in", bizObjIdSet));
        }
    }

}
