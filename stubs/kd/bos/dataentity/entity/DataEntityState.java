// Stand-in for the platform's change state of a data object; the stand-in tracks no property changes.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.List;

public class DataEntityState {
    public List<String> getBizChangedProperties() {
        return new ArrayList<>();
    }
}
