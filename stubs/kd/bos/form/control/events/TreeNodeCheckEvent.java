// Stand-in for the platform's event that the user checked or unchecked a tree node.
package kd.bos.form.control.events;

public class TreeNodeCheckEvent extends TreeNodeEvent {
    public TreeNodeCheckEvent(Object source, Object parentNodeId, Object nodeId) {
        super(source, parentNodeId, nodeId);
    }
}
