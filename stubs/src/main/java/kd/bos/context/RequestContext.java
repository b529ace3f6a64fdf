// Stand-in for the platform's request context: the current user and trace id of the running thread.
package kd.bos.context;

import java.util.UUID;

public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private long currUserId;
    private String traceId = UUID.randomUUID().toString().replace("-", "");

    /** The context of this thread, or null when the host set none. */
    public static RequestContext get() {
        return CURRENT.get();
    }

    /** The context of this thread, made (with no user) when there is none. */
    public static RequestContext getOrCreate() {
        RequestContext context = CURRENT.get();
        if (context == null) {
            context = new RequestContext();
            CURRENT.set(context);
        }
        return context;
    }

    /** Sets (or with null clears) the context of this thread. */
    public static void set(RequestContext context) {
        if (context == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(context);
        }
    }

    /** A context for the given user. */
    public static RequestContext create(long userId, String userName) {
        RequestContext context = new RequestContext();
        context.currUserId = userId;
        return context;
    }

    /** A copy for another thread, so that its changes stay there. */
    public RequestContext copy() {
        RequestContext context = create(currUserId, null);
        context.traceId = traceId;
        return context;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
}
