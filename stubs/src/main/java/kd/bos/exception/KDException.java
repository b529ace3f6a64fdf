// Stand-in for the platform's unchecked exception: its message is the error code and the cause's message.
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(errorCode.getCode() + ": " + (cause == null ? "" : cause.getMessage()), cause);
    }

    protected KDException(String message) {
        super(message);
    }
}
