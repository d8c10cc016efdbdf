/*
 * Runs Runnables on three targets: the Android main looper through one shared Handler, a
 * five-thread scheduled pool for parallel background work, and a one-thread scheduled pool for
 * serial work. The static helpers forward to the matching ThreadHandler, and each handler returns
 * itself so calls can be chained. The background handlers record the Future of every scheduled
 * task, keyed by its Runnable, and this record is what lets remove cancel work posted earlier. The
 * main handler relies on the Handler's own callback queue instead. waitMain adds a blocking
 * handoff to the main thread on top of mainPost.
 */
package kr.ixtevio.lib.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());

    private final static MainThread mainThread = new MainThread();
    /**
     * Up to five background tasks can run at once here, so work posted through backPost has no
     * ordering among itself.
     */
    private final static BackgroundThread parallelThread = new BackgroundThread(5);
    /**
     * A single worker thread, so serialPost tasks never overlap, and tasks due at the same moment
     * run in submission order.
     */
    private final static BackgroundThread serialThread = new BackgroundThread(1);

    public static ThreadHandler main() {
        return mainThread;
    }

    public static ThreadHandler mainPost(final Runnable runnable) {
        return mainThread.post(runnable);
    }

    public static ThreadHandler mainDelayed(final Runnable runnable, long delayMillis) {
        return mainThread.postDelayed(runnable, delayMillis);
    }

    public static ThreadHandler mainRemove(final Runnable runnable) {
        return mainThread.remove(runnable);
    }

    public static ThreadHandler backPost(final Runnable runnable) {
        return parallelThread.post(runnable);
    }

    public static ThreadHandler backDelayed(final Runnable runnable, long delayMillis) {
        return parallelThread.postDelayed(runnable, delayMillis);
    }

    public static ThreadHandler backRemove(final Runnable runnable) {
        return parallelThread.remove(runnable);
    }

    public static ThreadHandler serialPost(final Runnable runnable) {
        return serialThread.post(runnable);
    }

    public static ThreadHandler serialDelayed(final Runnable runnable, long delayMillis) {
        return serialThread.postDelayed(runnable, delayMillis);
    }

    public static ThreadHandler serialRemove(final Runnable runnable) {
        return serialThread.remove(runnable);
    }

    /**
     * Blocks the calling thread until the runnable has finished on the main thread. The latch is
     * released in a finally block, so an exception from the runnable still unblocks the caller,
     * but that exception is thrown on the main thread, not here. The caller must be on another
     * thread, because from the main thread this would wait for a task that thread can never reach.
     * An interrupt while waiting surfaces as a RuntimeException.
     */
    public static void waitMain(final Runnable runnable) {
        final CountDownLatch latch = new CountDownLatch(1);
        mainPost(() -> {
            try {
                runnable.run();
            } finally {
                latch.countDown();
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public interface ThreadHandler {
        ThreadHandler post(Runnable runnable);
        ThreadHandler postDelayed(Runnable runnable, long delayMillis);
        ThreadHandler remove(Runnable runnable);
    }

    private static class MainThread implements ThreadHandler {
        @Override
        public ThreadHandler post(final Runnable runnable) {
            if (null != runnable) {
                mainHandler.post(runnable);
            }
            return this;
        }

        @Override
        public ThreadHandler postDelayed(final Runnable runnable, long delayMillis) {
            if (null != runnable) {
                mainHandler.postDelayed(runnable, delayMillis);
            }
            return this;
        }

        @Override
        public ThreadHandler remove(final Runnable runnable) {
            if (null != runnable) {
                mainHandler.removeCallbacks(runnable);
            }
            return this;
        }
    }

    private static class BackgroundThread implements ThreadHandler {
        private final ScheduledThreadPoolExecutor executor;
        /**
         * Maps each posted Runnable to the Futures of its runs that have not completed, so the
         * same Runnable posted twice gets a list of two. The map is guarded by its own monitor.
         */
        private final Map<Runnable, List<Future<?>>> pending = new HashMap<>();

        private void enqueue(final Runnable runnable, long delayMillis) {
            synchronized (pending) {
                // One-element holder so the lambda can refer to the Future that schedule returns
                // for it.
                final Future<?>[] future = new Future<?>[1];
                // The finally block drops this run's Future and removes the map entry once its
                // list is empty, even when the runnable throws; the exception then stays inside
                // the Future. The whole method holds the pending lock, so a zero-delay task that
                // starts at once waits in this finally block until its Future has been recorded
                // below.
                future[0] = executor.schedule(() -> {
                    try {
                        runnable.run();
                    } finally {
                        synchronized (pending) {
                            List<Future<?>> list = pending.get(runnable);
                            if (null != list && list.remove(future[0]) && list.isEmpty()) {
                                pending.remove(runnable);
                            }
                        }
                    }
                }, delayMillis, TimeUnit.MILLISECONDS);
                List<Future<?>> list = pending.get(runnable);
                if (null == list) {
                    list = new ArrayList<>();
                    pending.put(runnable, list);
                }
                list.add(future[0]);
            }
        }

        private BackgroundThread(int threadCount) {
            // The pool is fixed at threadCount workers, with core and maximum size both set to
            // that value.
            this.executor = new ScheduledThreadPoolExecutor(threadCount);
            this.executor.setKeepAliveTime(365, TimeUnit.DAYS);
            this.executor.setCorePoolSize(threadCount);
            this.executor.setMaximumPoolSize(threadCount);
        }

        @Override
        public ThreadHandler post(final Runnable runnable) {
            if (null != runnable) {
                enqueue(runnable, 0);
            }
            return this;
        }

        @Override
        public ThreadHandler postDelayed(final Runnable runnable, long delayMillis) {
            if (null != runnable) {
                enqueue(runnable, delayMillis);
            }
            return this;
        }

        @Override
        public ThreadHandler remove(final Runnable runnable) {
            if (null != runnable) {
                // Removal cancels the tasks tracked for this runnable, so it affects only tasks
                // not yet started.
                synchronized (pending) {
                    List<Future<?>> list = pending.remove(runnable);
                    if (null != list) {
                        for (Future<?> future : list) {
                            // A run already in progress continues, and when it ends its finally
                            // block finds no entry for the runnable and leaves the map alone.
                            future.cancel(false);
                        }
                    }
                }
            }
            return this;
        }
    }
}
