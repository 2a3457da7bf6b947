/*
 * Checks that runOnSingleNew accepts a second task once the thread that ran the first task has
 * ended.
 */
package com.zenlator.library;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ThreadUtilTest {

    @Test
    public void singleThreadRunsAgainAfterTheFirstFinished() throws Exception {
        ThreadUtil util = new ThreadUtil();
        Thread[] first = new Thread[1];
        CountDownLatch ran = new CountDownLatch(2);
        util.runOnSingleNew(() -> {
            first[0] = Thread.currentThread();
            ran.countDown();
        });
        // Waits until the first task has recorded its thread, then joins that thread, so the
        // second call comes strictly after the first thread has ended.
        while (first[0] == null) {
            Thread.sleep(10);
        }
        first[0].join();
        util.runOnSingleNew(ran::countDown);
        // The latch counts two, so it only opens if both tasks ran.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
