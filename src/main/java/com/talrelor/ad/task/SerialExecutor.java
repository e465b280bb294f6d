/*
 * Queues runnables and hands them one at a time to BackgroundTask.THREAD_POOL_EXECUTOR. Each
 * queued wrapper polls the next item when its runnable returns or throws. mActive stays non-null
 * from that poll until the queue runs dry, so execute() starts the chain only when nothing is
 * active.
 */
package com.talrelor.ad.task;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * 串行执行器：按提交顺序一次执行一个任务，任务运行在 THREAD_POOL_EXECUTOR 的线程上。
 */
final class SerialExecutor implements Executor {
    private final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
    private Runnable mActive;

    @Override
    public synchronized void execute(final Runnable r) {
        mTasks.offer(new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } finally {
                    // The next task starts only after this one has returned.
                    scheduleNext();
                }
            }
        });
        if (mActive == null) {
            scheduleNext();
        }
    }

    private synchronized void scheduleNext() {
        if ((mActive = mTasks.poll()) != null) {
            BackgroundTask.THREAD_POOL_EXECUTOR.execute(mActive);
        }
    }
}
