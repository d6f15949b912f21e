/*
 * Drives a tree-list picker for the business model: the root node is built from filters passed as
 * serialized custom parameters, and the selected node id is kept in the page cache. The cached id
 * is set on click, by an incoming parameter or as the first leaf, and after binding it is focused
 * and clicked again. The list, tree filter and fast search all add the same filter, which limits
 * rows to the logic entity found in the selected node's path. On close the selection can be copied
 * to the parent page's cache.
 */
package kd.hdtc.hrbm.formplugin.web.tree;

import com.google.common.base.Splitter;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IBizObjDomainService;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * 业务模型F7树形控件插件
 */
public class BizModeF7TreePlugin extends StandardTreeListPlugin {
    /**
     * 业务对象领域服务
     */
    protected final IBizObjDomainService bizObjDomainService =
            ServiceFactory.getService(IBizObjDomainService.class);
    /**
     * 根节点缓存key
     */
    protected static final String ROOT_NODE = "rootnode";
    /**
     * Page cache key for the selected node id: written by treeNodeClick and initializeTree, read
     * by buildCurrentFilter, afterBindData and beforeClosed.
     */
    protected static final String SELECT_NODE_ID_CACHE_KEY = "SELECT_NODE_ID_KEY";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    /**
     * 设置过滤条件事件
     *
     * @param event {@link SetFilterEvent}
     */
    @Override
    public void setFilter(SetFilterEvent event) {
        QFilter qFilter = buildCurrentFilter();
        if (qFilter != null) {
            event.addCustomQFilter(qFilter);
        }
        super.setFilter(event);
    }

    /**
     * 树形过滤事件
     *
     * @param evt {@link BuildTreeListFilterEvent}
     */
    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent evt) {
        QFilter qFilter = buildCurrentFilter();
        if (qFilter != null) {
            evt.addQFilter(qFilter);
        }
    }

    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        // Cached before the inherited handling so buildCurrentFilter sees the new node when
        // filters are built.
        getView().getPageCache().put(SELECT_NODE_ID_CACHE_KEY, e.getNodeId().toString());
        super.treeNodeClick(e);
    }

    @Override
    public void initializeTree(EventObject evt) {
        TreeNode rootNode = getRootNode();
        getView().getPageCache().put(ROOT_NODE, SerializationUtils.toJsonString(rootNode));
        getTreeModel().setRoot(rootNode);
        // 全部展开
        Object isOpenAll = getView().getFormShowParameter().getCustomParams().get("isOpenAll");
        // Expands every level below the root only when the caller passed true.
        if (isOpenAll != null && (boolean) isOpenAll) {
            setNodeOpened(rootNode);
        }
        // 判断是否缓存选中节点，指定选中节点
        String selectNodeId = getView().getFormShowParameter().getCustomParam("selectedNodeId");
        // An explicit selectedNodeId parameter wins; otherwise the first leaf reached by always
        // taking the first child is chosen.
        if (StringUtils.isNotEmpty(selectNodeId)) {
            // 设置指定选中节点Id
            getView().getPageCache().put(SELECT_NODE_ID_CACHE_KEY, selectNodeId);
        } else {
            // 设置最下层第一个节点为默认选中节点
            TreeNode defaultSelectNode = getDefaultSelectNode(rootNode);
            if (defaultSelectNode != null) {
                getView().getPageCache().put(SELECT_NODE_ID_CACHE_KEY, defaultSelectNode.getId());
            }
        }
    }

    /**
     * 快速过滤事件
     *
     * @param args {@link FilterContainerSearchClickArgs}
     */
    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        QFilter qFilter = buildCurrentFilter();
        if (qFilter != null) {
            args.getFastQFilters().add(qFilter);
        }
        super.filterContainerSearchClick(args);
    }

    /**
     * 树列表绑定数据完成后触发
     *
     * @param e {@link EventObject}
     */
    @Override
    public void afterBindData(EventObject e) {
        String selectNodeId = getView().getPageCache().get(SELECT_NODE_ID_CACHE_KEY);
        // The root is rebuilt through the domain service rather than read from the ROOT_NODE
        // cache.
        TreeNode rootNode = getRootNode();
        if (StringUtils.isNotEmpty(selectNodeId) && rootNode != null) {
            TreeNode selectNode = rootNode.getTreeNode(selectNodeId);
            if (selectNode != null) {
                TreeView treeView = getControl("treeview");
                treeView.focusNode(selectNode);
                // Replays a click on the cached node, which stores its id again and runs the
                // inherited click handling.
                this.treeNodeClick(new TreeNodeEvent(this, selectNode.getParentid(), selectNode.getId()));
            }
        }
        super.afterBindData(e);
    }

    /**
     * 基于当前选中节点构建过滤条件
     *
     * @return QFilter
     */
    protected QFilter buildCurrentFilter() {
        String bizModelTypeEnumValue = getView().getFormShowParameter().getCustomParam("biz_model_render_level");
        //指定了业务模型渲染层级时不追加过滤
        if (StringUtils.isNotEmpty(bizModelTypeEnumValue)) {
            return null;
        }
        String nodeId = getView().getPageCache().get(SELECT_NODE_ID_CACHE_KEY);
        if (StringUtils.isEmpty(nodeId)) {
            // With no node selected, the 1 != 1 condition matches no rows, so the list stays
            // empty.
            return new QFilter("1", "!=", 1);
        }
        // The node type is found from how many dot-separated segments the id has.
        BizModelTypeEnum bizModelTypeEnum = getNodeTypeById(nodeId);
        if (bizModelTypeEnum == BizModelTypeEnum.LOGIC_ENTITY) {
            List<String> nodeIdList = Splitter.on(".").splitToList(nodeId);
            // Reads the fifth segment, e.g. "1.2.3.4.5" filters on logicentity.id = 5 when that
            // depth is a logic entity level.
            String logicEntityId = nodeIdList.get(4);
            return new QFilter("logicentity.id", "=", Long.parseLong(logicEntityId));
        }
        // Nodes above the logic entity level also give an empty list.
        return new QFilter("1", "!=", 1);
    }

    /**
     * 根据树节点获取当前树节点类型
     *
     * @param nodeId 树节点
     * @return 树节点类型
     */
    private BizModelTypeEnum getNodeTypeById(String nodeId) {
        List<String> nodeIdList = Splitter.on(".").splitToList(nodeId);
        return BizModelTypeEnum.getBizModelTypeByLevel(nodeIdList.size());
    }

    private void setNodeOpened(TreeNode rootNode) {
        List<TreeNode> treeNodeList = rootNode.getChildren();
        if (CollectionUtils.isNotEmpty(treeNodeList)) {
            // Marks every descendant as opened, depth first; the root itself is not changed.
            treeNodeList.stream().forEach(t -> {
                t.setIsOpened(true);
                setNodeOpened(t);
            });
        }
    }

    /**
     * 关闭前按参数将选中节点缓存到父页面
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // 判断是否缓存选中节点
        Object isCacheSelectNode = getView().getFormShowParameter().getCustomParams().get("is_cache_select_node");
        // Runs only when the caller asked for it with a true flag.
        if (isCacheSelectNode != null && (boolean) isCacheSelectNode) {
            String selectNodeId = getView().getPageCache().get(SELECT_NODE_ID_CACHE_KEY);
            // 缓存selectedNodeId到父页面中
            IFormView parentView = getView().getParentView();
            if (parentView != null) {
                // Stored under the same name that initializeTree reads as a custom parameter; a
                // null id is put as is when nothing was selected.
                parentView.getPageCache().put("selectedNodeId", selectNodeId);
            }
        }
    }

    /**
     * 获取逻辑实体根节点
     *
     * @return 根节点
     */
    protected TreeNode getRootNode() {
        String bizModelTypeEnumValue = getView().getFormShowParameter().getCustomParam("biz_model_render_level");
        String cloudFilterStr = getView().getFormShowParameter().getCustomParam("cloud_filter");
        String appFilterStr = getView().getFormShowParameter().getCustomParam("app_filter");
        String bizObjFilterStr = getView().getFormShowParameter().getCustomParam("biz_obj_filter");
        String logicEntityFilterStr = getView().getFormShowParameter().getCustomParam("logic_entity_filter");
        // Each filter is optional; an empty or missing parameter becomes null instead of a
        // deserialized filter.
        QFilter cloudFilter = StringUtils.isEmpty(cloudFilterStr) ? null : QFilter.fromSerializedString(cloudFilterStr);
        QFilter appFilter = StringUtils.isEmpty(appFilterStr) ? null : QFilter.fromSerializedString(appFilterStr);
        QFilter bizObjFilter = StringUtils.isEmpty(bizObjFilterStr) ? null : QFilter.fromSerializedString(bizObjFilterStr);
        QFilter logicEntityFilter = StringUtils.isEmpty(logicEntityFilterStr) ? null : QFilter.fromSerializedString(logicEntityFilterStr);

        if (StringUtils.isNotEmpty(bizModelTypeEnumValue)) {
            // With a render level set, false is passed and the logic entity filter is dropped.
            return this.bizObjDomainService.getLeftF7TreeNode(false, cloudFilter, appFilter, bizObjFilter, null);
        }
        return this.bizObjDomainService.getLeftF7TreeNode(true, cloudFilter, appFilter, bizObjFilter, logicEntityFilter);
    }

    /**
     * 递归获取指定父节点下，默认选中节点
     * 如果没有子节点，父节点即为默认选中节点
     * 如果有子节点，则选中子节点列表中第一个子节点
     *
     * @param parentNode 父节点
     * @return 默认选中节点
     */
    private TreeNode getDefaultSelectNode(TreeNode parentNode) {
        // Example: root → A → A1 with A1 a leaf returns A1; a root with no children returns the
        // root itself.
        if (parentNode == null) {
            return null;
        }
        List<TreeNode> childrenNodeList = parentNode.getChildren();
        if (CollectionUtils.isEmpty(childrenNodeList)) {
            return parentNode;
        }
        return getDefaultSelectNode(childrenNodeList.get(0));
    }
}
