// Stand-in for the platform's state of a data object: the properties the user changed.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.List;

public class DataEntityState {
    private final List<String> bizChangedProperties = new ArrayList<>();

    public List<String> getBizChangedProperties() {
        return bizChangedProperties;
    }
}
