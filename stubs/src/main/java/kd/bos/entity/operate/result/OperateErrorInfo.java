// Stand-in for the platform's operation error: pk, message, code, level and custom infos of one failure.
package kd.bos.entity.operate.result;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.validate.ErrorLevel;

/**
 * Holds one failure; errorCustInfos starts as an empty mutable map that callers fill through its
 * getter.
 */
public class OperateErrorInfo implements IOperateInfo {
    private Object pkValue;
    private String message;
    private String errorCode;
    private ErrorLevel level;
    private Map<String, String> errorCustInfos = new HashMap<>();

    public OperateErrorInfo(String errorCode, ErrorLevel level, Object pkValue, String message) {
        this.errorCode = errorCode;
        this.level = level;
        this.pkValue = pkValue;
        this.message = message;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public ErrorLevel getLevel() {
        return level;
    }

    public Map<String, String> getErrorCustInfos() {
        return errorCustInfos;
    }

    @Override
    public String toString() {
        return "{pk=" + pkValue + ", code=" + errorCode + ", level=" + level + ", message=" + message + "}";
    }
}
