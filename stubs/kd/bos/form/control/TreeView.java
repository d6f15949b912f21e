// Stand-in for the platform's tree control: the nodes added, the focused node, and the click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {

    /** What the browser holds of the tree: the focused node. */
    public static class TreeState {
        private final Map<String, Object> focusNode = new HashMap<>();

        public String getFocusNodeId() {
            return (String) focusNode.get("id");
        }

        public Map<String, Object> getFocusNode() {
            return focusNode;
        }
    }

    private final List<TreeNodeClickListener> listeners = new ArrayList<>();
    private final List<TreeNode> nodes = new ArrayList<>();
    private final TreeState treeState = new TreeState();

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        listeners.add(listener);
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
        lines.add(key + " node " + indent + node.getId() + " " + node.getText());
        if (node.getChildren() != null) {
            node.getChildren().forEach(child -> renderNode(child, indent + "  ", lines));
        }
    }

    /** Fires the click listeners, as a click in the browser does. */
    public void treeNodeClick(String parentId, String nodeId) {
        new ArrayList<>(listeners).forEach(l -> l.treeNodeClick(new TreeNodeEvent(this, parentId, nodeId)));
    }

    /** The user clicks a node: it gets the focus and the listeners hear it. */
    public void click(String nodeId) {
        TreeNode node = nodes.stream().map(n -> n == null ? null : n.getTreeNode(nodeId)).filter(n -> n != null).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no node " + nodeId));
        focusNode(node);
        treeNodeClick(node.getParentid(), node.getId());
    }
}
