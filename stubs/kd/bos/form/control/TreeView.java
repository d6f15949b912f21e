// Stand-in for the platform's tree control: keeps the nodes, the single/multi choice mode and the checked
// nodes, and tells the listeners when the user clicks, double-clicks or checks a node.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {
    private final List<TreeNodeClickListener> clickListeners = new ArrayList<>();
    private final List<TreeNodeCheckListener> checkListeners = new ArrayList<>();
    private final List<TreeNode> nodes = new ArrayList<>();
    private final Set<String> checked = new LinkedHashSet<>();
    private boolean multi = true;

    /** The state the client reports: the checked node ids, a fresh list each time. */
    public class TreeState {
        public List<String> getCheckedNodeIds() {
            return new ArrayList<>(checked);
        }
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        clickListeners.add(listener);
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

    public void addNode(TreeNode node) {
        nodes.add(node);
    }

    public void checkNodes(List<TreeNode> list) {
        list.forEach(n -> checked.add(n.getId()));
    }

    public TreeState getTreeState() {
        return new TreeState();
    }

    private TreeNode find(String nodeId) {
        for (TreeNode root : nodes) {
            TreeNode node = root.getTreeNode(nodeId, Integer.MAX_VALUE);
            if (node != null) {
                return node;
            }
        }
        throw new IllegalArgumentException("no node " + nodeId + " in " + key);
    }

    /** The user clicks a node, or double-clicks it. */
    public void clickNode(String nodeId, boolean twice) {
        TreeNode node = find(nodeId);
        TreeNodeEvent event = new TreeNodeEvent(this, node.getParentid(), node.getId());
        new ArrayList<>(clickListeners).forEach(l -> {
            if (twice) {
                l.treeNodeDoubleClick(event);
            } else {
                l.treeNodeClick(event);
            }
        });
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

    /** The nodes as the tree shows them, one a line, indented by level, checked ones marked. */
    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        nodes.forEach(n -> describe(n, "", lines));
        return lines;
    }

    private void describe(TreeNode node, String indent, List<String> lines) {
        lines.add(indent + (checked.contains(node.getId()) ? "[x] " : "") + node.getId() + " " + node.getText());
        if (node.getChildren() != null) {
            node.getChildren().forEach(c -> describe(c, indent + "  ", lines));
        }
    }
}
