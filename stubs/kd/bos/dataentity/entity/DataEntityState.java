// Stand-in for the platform's state of a data object: the properties the user changed.
package kd.bos.dataentity.entity;

import java.util.LinkedHashSet;
import java.util.Set;

public class DataEntityState {
    private final Set<String> bizChangedProperties = new LinkedHashSet<>();

    public Set<String> getBizChangedProperties() {
        return bizChangedProperties;
    }
}
