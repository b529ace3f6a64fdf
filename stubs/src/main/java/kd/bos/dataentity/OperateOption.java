// Stand-in for the platform's operation options: named text variables handed to an operation.
package kd.bos.dataentity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A name stored with null returns null, not the default.
 */
public class OperateOption implements Serializable {

    private final Map<String, String> variables = new HashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public String getVariableValue(String name, String defaultValue) {
        return variables.containsKey(name) ? variables.get(name) : defaultValue;
    }

    public Map<String, String> getVariables() {
        return variables;
    }
}
