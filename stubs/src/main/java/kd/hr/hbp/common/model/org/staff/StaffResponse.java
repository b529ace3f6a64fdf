// Stand-in for the platform's staffing reply: a success flag, a payload and a message.
package kd.hr.hbp.common.model.org.staff;

public class StaffResponse<T> {

    private boolean success;
    private T data;
    private String message;

    public StaffResponse() {
    }

    public StaffResponse(boolean success, T data, String message) {
        this.success = success;
        this.data = data;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "StaffResponse{success=" + success + ", data=" + data + ", message=" + message + "}";
    }
}
