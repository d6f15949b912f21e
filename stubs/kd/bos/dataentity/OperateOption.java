// Stand-in for the platform's operation option: variables handed to and back from an operation.
package kd.bos.dataentity;

import java.util.LinkedHashMap;
import java.util.Map;

public class OperateOption {
    private final Map<String, String> variables = new LinkedHashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public Map<String, String> getVariables() {
        return variables;
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }
}
