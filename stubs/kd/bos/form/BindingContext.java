// Stand-in for the platform's binding of one data row to the browser.
package kd.bos.form;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityType;

public class BindingContext {
    private final DynamicObject dataEntity;

    public BindingContext(EntityType entityType, DynamicObject dataEntity, int rowIndex) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }
}
