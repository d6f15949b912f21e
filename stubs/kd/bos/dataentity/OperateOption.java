// Stand-in for the platform's operation option: the variables a form sends along with an operation.
package kd.bos.dataentity;

import java.util.LinkedHashMap;
import java.util.Map;

public class OperateOption {
    private final Map<String, String> variables = new LinkedHashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public Map<String, String> getVariables() {
        return variables;
    }
}
