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

    public void addChild(TreeNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    public boolean getIsOpened() {
        return isOpened;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    /** This node or the descendant with the id, else null. */
    public TreeNode getTreeNode(String nodeId) {
        if (nodeId != null && nodeId.equals(id)) {
            return this;
        }
        if (children != null) {
            for (TreeNode child : children) {
                TreeNode found = child.getTreeNode(nodeId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
