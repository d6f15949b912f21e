// Stand-in for the platform's binder that lists the types a DcJsonSerializer may write.
package kd.bos.dataentity.serialization;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;

public class ListDcxmlBinder {
    public ListDcxmlBinder(boolean onlyDbProperty, List<IDataEntityType> types) {
    }
}
