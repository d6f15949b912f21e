// Stand-in for the platform's tree control: the nodes added, the focused node, the single/multi choice
// mode and the checked nodes, and the listeners told when the user clicks, double-clicks or checks a node.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {

    /** What the browser holds of the tree: the focused node. */
    public class TreeState {
        private final Map<String, Object> focusNode = new HashMap<>();

        public String getFocusNodeId() {
            return (String) focusNode.get("id");
        }

        public Map<String, Object> getFocusNode() {
            return focusNode;
        }

        /** The checked node ids, a fresh list each time. */
        public List<String> getCheckedNodeIds() {
            return new ArrayList<>(checked);
        }
    }

    private final List<TreeNodeClickListener> listeners = new ArrayList<>();
    private final List<TreeNodeCheckListener> checkListeners = new ArrayList<>();
    private final Set<String> checked = new LinkedHashSet<>();
    private boolean multi = true;
    private final List<TreeNode> nodes = new ArrayList<>();
    private final TreeState treeState = new TreeState();

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        listeners.add(listener);
    }

    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
        checkListeners.add(listener);
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public boolean isMulti() {
        return multi;
    }

    public void checkNodes(List<TreeNode> list) {
        list.forEach(n -> checked.add(n.getId()));
    }

    public void addNode(TreeNode node) {
        nodes.add(node);
    }

    public List<TreeNode> getNodes() {
        return nodes;
    }

    public TreeState getTreeState() {
        return treeState;
    }

    public void focusNode(TreeNode node) {
        treeState.focusNode.clear();
        treeState.focusNode.put("id", node.getId());
        treeState.focusNode.put("parentid", node.getParentid());
    }

    @Override
    public List<String> render() {
        List<String> lines = new ArrayList<>();
        nodes.forEach(n -> renderNode(n, "", lines));
        lines.add(key + " focus " + treeState.getFocusNodeId());
        return lines;
    }

    private void renderNode(TreeNode node, String indent, List<String> lines) {
        if (node == null) {
            return;
        }
        lines.add(key + " node " + indent + (checked.contains(node.getId()) ? "[x] " : "") + node.getId() + " " + node.getText());
        if (node.getChildren() != null) {
            node.getChildren().forEach(child -> renderNode(child, indent + "  ", lines));
        }
    }

    /** Fires the click listeners, as a click in the browser does. */
    public void treeNodeClick(String parentId, String nodeId) {
        new ArrayList<>(listeners).forEach(l -> l.treeNodeClick(new TreeNodeEvent(this, parentId, nodeId)));
    }

    private TreeNode find(String nodeId) {
        return nodes.stream().map(n -> n == null ? null : n.getTreeNode(nodeId)).filter(n -> n != null).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no node " + nodeId + " in " + key));
    }

    /** The user clicks a node: it gets the focus and the listeners hear it. */
    public void click(String nodeId) {
        TreeNode node = find(nodeId);
        focusNode(node);
        treeNodeClick(node.getParentid(), node.getId());
    }

    /** The user double-clicks a node. */
    public void doubleClick(String nodeId) {
        TreeNode node = find(nodeId);
        TreeNodeEvent event = new TreeNodeEvent(this, node.getParentid(), node.getId());
        new ArrayList<>(listeners).forEach(l -> l.treeNodeDoubleClick(event));
    }

    /** The user checks a node (with its descendants, as a multi-choice tree does) or unchecks it. */
    public void checkNode(String nodeId, boolean check) {
        TreeNode node = find(nodeId);
        List<TreeNode> all = new ArrayList<>();
        collect(node, all);
        all.forEach(n -> {
            if (check) {
                checked.add(n.getId());
            } else {
                checked.remove(n.getId());
            }
        });
        TreeNodeCheckEvent event = new TreeNodeCheckEvent(this, node.getParentid(), node.getId());
        new ArrayList<>(checkListeners).forEach(l -> l.treeNodeCheck(event));
    }

    private static void collect(TreeNode node, List<TreeNode> into) {
        into.add(node);
        if (node.getChildren() != null) {
            node.getChildren().forEach(c -> collect(c, into));
        }
    }
}
