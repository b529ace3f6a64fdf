// Stand-in for the platform's thread pools: real cached executors whose tasks run with the caller's request context.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;

public class ThreadPools {
    private static final Object LOCK = new Object();
    private static int running;
    private static final ExecutorService ONCE = newCachedExecutorService("executeOnce", 1, 100);

    public static ExecutorService newCachedExecutorService(String name, int coreSize, int maxSize) {
        return new ContextExecutor(name, maxSize);
    }

    public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize) {
        ContextExecutor executor = new ContextExecutor(name, maxSize);
        return new ThreadPool() {
            public void execute(Runnable task) {
                executor.execute(task);
            }

            public void execute(Runnable task, RequestContext context) {
                executor.run(task, context);
            }
        };
    }

    /** Runs the task once on a pool thread. */
    public static void executeOnce(String taskName, Runnable task) {
        ONCE.execute(task);
    }

    /** Waits until every task handed to these pools has ended (for the host and tests); false on timeout. */
    public static boolean awaitIdle(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (LOCK) {
            while (running > 0) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                LOCK.wait(left);
            }
        }
        return true;
    }

    private static class ContextExecutor extends ThreadPoolExecutor {
        ContextExecutor(String name, int maxSize) {
            super(0, Math.max(1, maxSize), 60L, TimeUnit.SECONDS, new SynchronousQueue<>(), new NamedFactory(name));
        }

        @Override
        public void execute(Runnable task) {
            run(task, RequestContext.get());
        }

        void run(Runnable task, RequestContext context) {
            RequestContext carried = context == null ? null : context.copy();
            synchronized (LOCK) {
                running++;
            }
            try {
                super.execute(() -> {
                    RequestContext.set(carried);
                    try {
                        task.run();
                    } finally {
                        RequestContext.set(null);
                        done();
                    }
                });
            } catch (RuntimeException e) {
                done();
                throw e;
            }
        }

        private static void done() {
            synchronized (LOCK) {
                running--;
                LOCK.notifyAll();
            }
        }
    }

    private static class NamedFactory implements java.util.concurrent.ThreadFactory {
        private final String name;
        private final AtomicInteger count = new AtomicInteger();

        NamedFactory(String name) {
            this.name = name;
        }

        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
