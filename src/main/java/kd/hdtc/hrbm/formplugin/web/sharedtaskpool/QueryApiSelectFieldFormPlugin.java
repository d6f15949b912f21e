/*
 * Popup that shows query entities and their fields as a tree and returns the chosen node ids to
 * the opener. The tree is built from the JSON custom params queryEntityList and queryFieldList
 * under a root node with id "0". The ismulti param switches between single and multiple selection.
 * The page cache key "nodeids" holds the current choice: treeNodeClick writes one id in single
 * mode, treeNodeCheck writes a comma-joined list, and fillTreeNodes seeds it from the opener's
 * nodeids param.
 */
package kd.hdtc.hrbm.formplugin.web.sharedtaskpool;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.hdtc.hrbm.business.domain.extcase.bo.QueryEntityBo;
import kd.hdtc.hrbm.common.msgEnum.SharedTaskPoolEnum;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 查询接口选择属性 业务插件
 */
public class QueryApiSelectFieldFormPlugin extends HDTCDataBaseEdit implements TreeNodeClickListener, TreeNodeCheckListener {
    /**
     * 缓存key-选择节点ids
     */
    private static final String CACHE_KEY_SELECTED_NODE_IDS = "nodeids";
    private static final String KEY_BTN_OK = "btnok";
    private static final String KEY_TREEVIEW = "treeview";

    @Override
    public void initialize() {
        super.initialize();
        addClickListeners(KEY_BTN_OK);
        // 初始化表单元素
        TreeView tv = this.getView().getControl(KEY_TREEVIEW);
        tv.addTreeNodeClickListener(this);
        tv.addTreeNodeCheckListener(this);
        // initialize runs before binding, so single mode is set here; multi mode is set later in
        // fillTreeNodes.
        if (!isMultiSelected()) {
            tv.setMulti(false);
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        this.fillTreeNodes();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctlSource = (Control) evt.getSource();
        // 确定，将选中的节点id返回表单
        if (HRStringUtils.equals(ctlSource.getKey(), KEY_BTN_OK)) {
            // Holds whatever the last click or check handler wrote, or the seed from fillTreeNodes
            // if neither has run.
            String currNodeId = this.getPageCache().get(CACHE_KEY_SELECTED_NODE_IDS);
            // 没有选中节点则返回空串
            if (StringUtils.isNotBlank(currNodeId)) {
                this.getView().returnDataToParent(currNodeId);
            } else {
                this.getView().returnDataToParent("");
            }
            this.getView().close();
        }
    }

    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        // 只有针对单节点选择才处理当前逻辑
        if (this.isMultiSelected()) {
            return;
        }
        String currNodeId = (String) e.getNodeId();
        // The root "0" is not a real field, so clicking it clears the cached choice to "".
        if (HRStringUtils.equals((String) e.getNodeId(), "0")) {
            currNodeId = "";
        }
        this.getPageCache().put(CACHE_KEY_SELECTED_NODE_IDS, currNodeId);
    }

    @Override
    public void treeNodeDoubleClick(TreeNodeEvent e) {
        // 只有针对单节点选择才处理当前逻辑
        if (this.isMultiSelected()) {
            return;
        }
        // 双击，则返回选择的内容
        String currNodeId = (String) e.getNodeId();
        if (HRStringUtils.equals((String) e.getNodeId(), "0")) {
            currNodeId = "";
        }
        // A blank id here means the root was double-clicked; nothing is returned and the popup
        // stays open.
        if (StringUtils.isBlank(currNodeId)) {
            return;
        }
        this.getView().returnDataToParent(currNodeId);
        this.getView().close();
    }

    @Override
    public void treeNodeCheck(TreeNodeCheckEvent e) {
        String cacheNodeIds = "";
        TreeView treeView = (TreeView) e.getSource();
        // The root id "0" is dropped so that only entity and field ids are returned; for example,
        // checked [0, a, b] is cached as "a,b".
        List<String> checkedNodeIds = treeView.getTreeState().getCheckedNodeIds();
        if (checkedNodeIds != null) {
            checkedNodeIds.remove("0");
            cacheNodeIds = StringUtils.join(checkedNodeIds.toArray(), ",");
        }
        this.getPageCache().put(CACHE_KEY_SELECTED_NODE_IDS, cacheNodeIds);
    }

    private TreeNode getRootTreeNode() {
        // The root has an empty parent id and id "0". Entity nodes below it use their entity
        // number as id, and their field nodes come from the JSON field lists.
        TreeNode treeNode = new TreeNode("", "0", SharedTaskPoolEnum.ENTITY_FIELD_LIST.get());
        treeNode.setIsOpened(true);
        treeNode.setChildren(new ArrayList<>());
        String entityNodeListStr = this.getView().getFormShowParameter().getCustomParam("queryEntityList");
        String fieldNodeListStr = this.getView().getFormShowParameter().getCustomParam("queryFieldList");
        if (StringUtils.isNotEmpty(entityNodeListStr)) {
            List<QueryEntityBo> queryEntityModelList = JSONObject.parseArray(entityNodeListStr, QueryEntityBo.class);
            // queryFieldList maps each entity number to that entity's field node objects; each
            // list is turned back into JSON and parsed as TreeNode, so its keys must match
            // TreeNode properties.
            Map<String, List<JSONObject>> entityNumberAndQueryFieldListMap = JSONObject.parseObject(fieldNodeListStr, Map.class);
            queryEntityModelList.forEach(queryEntityModel -> {
                TreeNode entityNode = new TreeNode(treeNode.getId(), queryEntityModel.getEntityNumber(), queryEntityModel.getEntityName());
                List<JSONObject> fieldTreeNodes = entityNumberAndQueryFieldListMap.get(queryEntityModel.getEntityNumber());
                entityNode.addChildren(JSONObject.parseArray(JSONObject.toJSONString(fieldTreeNodes), TreeNode.class));
                treeNode.getChildren().add(entityNode);
            });
        }
        return treeNode;
    }

    private void fillTreeNodes() {
        TreeNode rootNode = this.getRootTreeNode();
        // 显示在表单treeView控件
        TreeView tree = getView().getControl(KEY_TREEVIEW);
        tree.addNode(rootNode);
        // 如果是复选模式
        if (isMultiSelected()) {
            tree.setMulti(true);
            // 用传入的已选节点初始化缓存与勾选状态
            String cacheNodeIds = this.getView().getFormShowParameter().getCustomParam(CACHE_KEY_SELECTED_NODE_IDS);
            if (StringUtils.isNotBlank(cacheNodeIds)) {
                this.getPageCache().put(CACHE_KEY_SELECTED_NODE_IDS, cacheNodeIds);
                // 从现有的nodes中检查选中的字段是否存在，有些字段是被删除掉的不需要再显示出来
                String[] arr = StringUtils.split(cacheNodeIds, ",");
                List<TreeNode> selectedNodes = new ArrayList<>();
                for (String nodeId : arr) {
                    // Ids that are not found in the rebuilt tree, such as removed fields, are not
                    // checked. The cache still holds the full passed string until a check event
                    // rewrites it.
                    TreeNode node = rootNode.getTreeNode(nodeId, 5);
                    if (node != null) {
                        selectedNodes.add(node);
                    }
                }
                if (selectedNodes.size() > 0) {
                    tree.checkNodes(selectedNodes);
                }
            }
        }
    }

    /**
     * "true" or "1", in any letter case, means multi-select; a blank or any other value means
     * single select.
     */
    private boolean isMultiSelected() {
        String isMulti = this.getView().getFormShowParameter().getCustomParam("ismulti");
        if (StringUtils.isBlank(isMulti)) {
            return false;
        } else if (isMulti.equalsIgnoreCase("true") || isMulti.equalsIgnoreCase("1")) {
            return true;
        }
        return false;
    }
}
