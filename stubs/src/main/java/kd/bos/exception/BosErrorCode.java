// Stand-in for the platform's error code constants: only the system error the module uses.
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode systemError = new ErrorCode("bos.systemError");
}
