// Stand-in for the platform's event on a tree node: the node's parent id and id.
package kd.bos.form.control.events;

import java.util.EventObject;

public class TreeNodeEvent extends EventObject {
    private final Object parentNodeId;
    private final Object nodeId;

    public TreeNodeEvent(Object source, Object parentNodeId, Object nodeId) {
        super(source);
        this.parentNodeId = parentNodeId;
        this.nodeId = nodeId;
    }

    public Object getNodeId() {
        return nodeId;
    }
}
