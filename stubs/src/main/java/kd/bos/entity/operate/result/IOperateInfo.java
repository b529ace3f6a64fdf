// Stand-in for the platform's operation info: the row (pk) and message of one error or check result.
package kd.bos.entity.operate.result;

public interface IOperateInfo {
    Object getPkValue();

    String getMessage();
}
