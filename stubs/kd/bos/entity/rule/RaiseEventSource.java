// Stand-in for the platform's source of a form-rule event.
package kd.bos.entity.rule;

import java.util.List;

import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;

public class RaiseEventSource {
    public RaiseEventSource(RaiseEventType type, List<RowDataEntity> rows, EntityType entityType) {
    }
}
