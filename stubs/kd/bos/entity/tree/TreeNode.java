// Stand-in for the platform's tree node: id, parent id, text and children, a bean that JSON round-trips.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
    private String parentid;
    private String id;
    private String text;
    private List<TreeNode> children;
    private boolean isOpened;

    public TreeNode() {
    }

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public void addChildren(List<TreeNode> nodes) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.addAll(nodes);
    }

    public boolean getIsOpened() {
        return isOpened;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    /** This node or the descendant with the id, else null. */
    public TreeNode getTreeNode(String nodeId) {
        return getTreeNode(nodeId, Integer.MAX_VALUE);
    }

    /** This node or a descendant with the id, searched down the given number of levels. */
    public TreeNode getTreeNode(String nodeId, int depth) {
        if (nodeId != null && nodeId.equals(id)) {
            return this;
        }
        if (depth <= 0 || children == null) {
            return null;
        }
        for (TreeNode child : children) {
            TreeNode found = child.getTreeNode(nodeId, depth - 1);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
