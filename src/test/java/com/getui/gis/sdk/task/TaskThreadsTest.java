/*
 * Checks the SDK's two task runners under Robolectric: ThreadHandler runs posts on its own named
 * thread and hands message 1 to a pooled thread, and TaskScheduler repeats a job and gives null
 * for a zero period.
 */
package com.getui.gis.sdk.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskThreadsTest {

    @Test
    public void postsRunOnTheHandlerThreadAndMessageOneOnThePool() throws Exception {
        BlockingQueue<String> ran = new LinkedBlockingQueue<>();
        ThreadHandler handler = ThreadHandler.getInstance();
        handler.post(() -> ran.add("post on " + Thread.currentThread().getName()));
        // The test expects this message 2 runnable to add nothing, since only two entries may
        // reach the queue before the final emptiness check.
        handler.sendMessage(2, (Runnable) () -> ran.add("message 2"));
        handler.sendMessageDelayed(10, 1, (Runnable) () -> ran.add("message 1 on " + Thread.currentThread().getName()));
        // Robolectric's clock moves only when told to.
        ShadowSystemClock.advanceBy(Duration.ofMillis(10));

        assertEquals("post on GI-3.1.9.0", ran.poll(10, TimeUnit.SECONDS));
        String pooled = ran.poll(10, TimeUnit.SECONDS);
        // The "pool-" prefix is the name the JDK's default thread factory gives its threads, so
        // message 1 is expected to run off the handler thread.
        assertTrue(pooled, pooled.startsWith("message 1 on pool-"));
        assertTrue(ran.isEmpty());
    }

    @Test
    public void schedulerRepeatsAndRefusesAZeroPeriod() throws Exception {
        CountDownLatch runs = new CountDownLatch(3);
        ScheduledFuture<?> future = TaskScheduler.getInstance().scheduleRepeating(runs::countDown, 0, 10);
        // Three countdowns within 10 s prove the job ran repeatedly and did not run only once.
        assertTrue(runs.await(10, TimeUnit.SECONDS));
        // cancel(false) stops further runs without interrupting one in progress.
        future.cancel(false);

        // A zero period must give null here, not an exception.
        assertNull(TaskScheduler.getInstance().scheduleRepeating(() -> { }, 0, 0));
    }
}
