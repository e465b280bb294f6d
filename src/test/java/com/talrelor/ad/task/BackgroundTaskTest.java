/*
 * Tests BackgroundTask: which thread runs each hook, that a task runs only once, progress messages
 * through TaskHandler, and that tasks run one after another by default. Probe logs every hook into
 * a list the test shares, and it blocks its background work on a latch, so the test decides when
 * work ends. idleUntil alternates short real sleeps with main-looper idles until a condition
 * holds, because onPostExecute arrives through the main looper.
 */
package com.talrelor.ad.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    /** Idles the main looper until done holds, for at most 5 s of worker time. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is real time, so a worker that never finishes fails the test after 5 s
        // instead of hanging it.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (!done.getAsBoolean()) {
            // The condition is checked before the deadline, so a task that is already done passes
            // even when it is late.
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Logs its hooks with their threads; doInBackground waits for gate. */
    static class Probe extends BackgroundTask {
        /**
         * Probes in the same test can share one log; add() locks it because hooks run on worker
         * threads and on the main thread.
         */
        final List<String> log;
        final String name;
        final CountDownLatch gate = new CountDownLatch(1);
        /**
         * Set in onPostExecute and read by idleUntil's condition.
         */
        volatile boolean posted;

        Probe(List<String> log, String name) {
            this.log = log;
            this.name = name;
        }

        void add(String s) {
            synchronized (log) {
                log.add(s);
            }
        }

        @Override
        protected void onPreExecute() {
            // The test expects the caller's thread name, so onPreExecute runs on the thread that
            // calls execute.
            add("pre " + Thread.currentThread().getName());
        }

        @Override
        protected Object doInBackground() {
            // Logs true when the worker's name starts with "BackgroundTask #".
            add("start " + name + " " + Thread.currentThread().getName().startsWith("BackgroundTask #"));
            try {
                // The wait's result is ignored, so after 5 s without countDown the work finishes
                // anyway.
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            add("end " + name);
            return "result " + name;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            add("progress " + Arrays.toString(values));
        }

        @Override
        protected void onPostExecute(Object result) {
            // Logs whether the post hook ran on the main looper.
            add("post " + result + " " + (Looper.myLooper() == Looper.getMainLooper()));
            posted = true;
        }
    }

    @Test
    public void executeRunsEachHookOnItsThread() throws Exception {
        List<String> log = new ArrayList<>();
        Probe task = new Probe(log, "a");
        // The gate opens before execute, so the work finishes without waiting.
        task.gate.countDown();
        String caller = Thread.currentThread().getName();
        // Probe ignores its parameters; "x" only checks that arguments are accepted.
        task.execute("x");
        idleUntil(() -> task.posted);
        assertEquals(Arrays.asList("pre " + caller, "start a true", "end a", "post result a true"), log);
    }

    @Test
    public void taskRunsOnlyOnce() throws Exception {
        Probe task = new Probe(new ArrayList<>(), "a");
        // The gate stays closed, so the task is still running for the first check.
        task.execute();
        assertThrows(task, "Cannot execute task: the task is already running.");
        // Once it has finished, a further execute fails with a different message.
        task.gate.countDown();
        idleUntil(() -> task.posted);
        assertThrows(task, "Cannot execute task: the task has already been executed "
                + "(a task can be executed only once)");
    }

    /**
     * Only IllegalStateException is caught, and its message must match exactly; any other
     * exception fails the test.
     */
    private static void assertThrows(BackgroundTask task, String message) {
        try {
            task.execute();
            fail("executed twice");
        } catch (IllegalStateException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void progressMessageReachesTheTasksHookWithItsValues() {
        List<String> log = new ArrayList<>();
        Probe task = new Probe(log, "a");
        // Skips execute: a progress message with task and values goes through a new TaskHandler,
        // and idle() delivers it.
        new TaskHandler().obtainMessage(TaskHandler.MESSAGE_POST_PROGRESS,
                new TaskPayload(task, 40, 100)).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        // The values arrive as one array, so onProgressUpdate logs [40, 100].
        assertEquals(Arrays.asList("progress [40, 100]"), log);
    }

    @Test
    public void serialDefaultRunsTasksOneAfterAnotherInOrder() throws Exception {
        List<String> log = new ArrayList<>();
        Probe a = new Probe(log, "a");
        Probe b = new Probe(log, "b");
        Probe c = new Probe(log, "c");
        // a, b and c start in this order; only a's gate is still closed.
        a.execute();
        b.execute();
        c.execute();
        b.gate.countDown();
        c.gate.countDown();
        Thread.sleep(50); // b and c would start here if they did not wait for a
        a.gate.countDown();
        // c is last, so once it has posted, a and b have finished too.
        idleUntil(() -> c.posted);
        // The workers have finished, but reading under the same lock as add() gives a consistent
        // view.
        synchronized (log) {
            List<String> work = new ArrayList<>();
            for (String s : log) {
                // Only start and end lines are kept, because pre and post lines interleave across
                // threads.
                if (s.startsWith("start") || s.startsWith("end")) {
                    work.add(s);
                }
            }
            assertEquals(Arrays.asList("start a true", "end a", "start b true", "end b",
                    "start c true", "end c"), work);
        }
    }
}
