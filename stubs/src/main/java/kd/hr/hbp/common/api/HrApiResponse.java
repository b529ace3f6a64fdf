// Stand-in for the platform's API reply: a success flag and a payload.
package kd.hr.hbp.common.api;

public class HrApiResponse<T> {

    private final boolean success;
    private final T data;

    public HrApiResponse(boolean success, T data) {
        this.success = success;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{success=" + success + ", data=" + data + "}";
    }
}
