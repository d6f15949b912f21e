// Stand-in for the platform's tree node event.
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
