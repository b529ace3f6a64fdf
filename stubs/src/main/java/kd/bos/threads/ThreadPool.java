// Stand-in for the platform's named thread pool: runs tasks on a real executor with the request context.
package kd.bos.threads;

import kd.bos.context.RequestContext;

public interface ThreadPool {
    /** Runs the task with the caller's request context. */
    void execute(Runnable task);

    /** Runs the task with the given request context. */
    void execute(Runnable task, RequestContext context);
}
