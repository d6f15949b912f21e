// Stand-in for the platform's tree node: parent id, id, text, children; a bean that fastjson maps.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
    private String parentid;
    private String id;
    private String text;
    private boolean isOpened;
    private List<TreeNode> children;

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

    public boolean getIsOpened() {
        return isOpened;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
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

    /** This node or a descendant with the id, searched down the given number of levels. */
    public TreeNode getTreeNode(String nodeId, int depth) {
        if (nodeId.equals(id)) {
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
