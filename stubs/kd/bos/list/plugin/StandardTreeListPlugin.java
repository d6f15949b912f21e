// Stand-in for the platform's tree list plug-in: a list with a tree ("treeview") beside it. The tree is
// built in initializeTree; a node click reloads the list with the filter of buildTreeListFilter.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.list.ListView;

public abstract class StandardTreeListPlugin extends AbstractListPlugin implements TreeNodeClickListener {

    /** The tree of the list. */
    public static class TreeModel {
        private TreeNode root;

        public TreeNode getRoot() {
            return root;
        }

        public void setRoot(TreeNode root) {
            this.root = root;
        }
    }

    private final TreeModel treeModel = new TreeModel();

    public TreeModel getTreeModel() {
        return treeModel;
    }

    @Override
    public void initialize() {
        initializeTree(new EventObject(this));
        TreeView treeView = getView().getControl("treeview");
        if (treeModel.getRoot() != null) {
            treeView.addNode(treeModel.getRoot());
        }
    }

    @Override
    public void registerListener(EventObject e) {
        TreeView treeView = getView().getControl("treeview");
        treeView.addTreeNodeClickListener(this);
    }

    public void initializeTree(EventObject e) {
    }

    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }

    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
    }

    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        ((ListView) getView()).refresh();
    }
}
