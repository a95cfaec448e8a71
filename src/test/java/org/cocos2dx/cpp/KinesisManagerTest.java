/*
 * Tests KinesisManager against the game-events stream, sending with putRecord or putRecords and
 * checking what Answer records from the callback. The AWSManager singleton keeps its state across
 * tests, so tests run in name order and only the first, prefixed with a, sees it uninitialized.
 * Every later test calls send first, which initializes and waits for the client. Answers are
 * posted to the main looper, which Answer.await drives by hand.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.RejectedExecutionException;

// Needs stubs/start game-events. AWSManager outlives a test: the first by name runs uninitialized.
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KinesisManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh manager while
     * AWSManager stays shared.
     */
    private final KinesisManager manager = new KinesisManager(context, "game-events");

    /**
     * Keeps whichever callback fired and whether it ran on the main looper's thread; toString
     * shows the error when one is set, else the success.
     */
    static class Answer implements KinesisManager.KinesisCallback {
        String success, error;
        boolean onMainThread;

        public void onSuccess(String result) {
            success = result;
            onMainThread = Looper.getMainLooper().isCurrentThread();
        }

        public void onError(String message) {
            error = message;
            onMainThread = Looper.getMainLooper().isCurrentThread();
        }

        // Runs the main looper, where answers are posted, until this one comes.
        Answer await() throws InterruptedException {
            // Up to 100 rounds of 50 ms, about five seconds; on timeout it returns with both
            // fields still null and leaves the failure to the caller's assertion.
            for (int i = 0; i < 100 && success == null && error == null; i++) {
                Thread.sleep(50);
                // Runs the callbacks posted so far, so they fire on the main looper's thread.
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }

        public String toString() {
            return error == null ? "onSuccess: " + success : "onError: " + error;
        }
    }

    /**
     * Gives up silently after 100 tries of 50 ms, leaving the next use of the client to fail.
     */
    static void awaitClient() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            try {
                AWSManager.getInstance().getKinesisClient();
                return;
            } catch (IllegalStateException notYet) {
                Thread.sleep(50);
            }
        }
    }

    private Answer send(KinesisManager manager, String key) throws InterruptedException {
        // Repeated on every send, so any test that starts with send has a ready client.
        AWSManager.getInstance().initialize(context);
        awaitClient();
        Answer answer = new Answer();
        manager.putRecord("level-1", key, answer);
        return answer.await();
    }

    @Test
    public void aSendBeforeInitializeReportsNotInitialized() throws Exception {
        Answer answer = new Answer();
        manager.putRecord("early", "player-1", answer);
        // Even this failure comes back through onError on the main thread rather than as a thrown
        // exception.
        assertEquals("AWS Kinesis client not initialized. Call initialize() first.", answer.await().error);
        assertTrue(answer.onMainThread);
    }

    @Test
    public void initializeBuildsClient() throws Exception {
        send(manager, "player-1");
        assertNotNull(AWSManager.getInstance().getKinesisClient());
    }

    @Test
    public void putRecordAnswersIncreasingSequenceNumbersOnMainThread() throws Exception {
        Answer first = send(manager, "player-1");
        Answer second = send(manager, "player-1");
        assertTrue(first.onMainThread);
        // Sequence numbers are compared as BigInteger because they can exceed a long; a later
        // record on the same key must get a larger one.
        assertTrue(new BigInteger(second.success).compareTo(new BigInteger(first.success)) > 0);
    }

    @Test
    public void putRecordRejectedByServiceReachesOnError() throws Exception {
        // The message must name the missing stream, and it doubles as the assertion's failure
        // text.
        String unknown = send(new KinesisManager(context, "no-such-stream"), "player-1").error;
        assertTrue(unknown, unknown.contains("no-such-stream"));
        // An empty partition key is rejected, with a message naming partitionKey.
        assertTrue(send(manager, "").error.contains("partitionKey"));
    }

    @Test
    public void putRecordsSummarizesBatchOrReportsRejection() throws Exception {
        send(manager, "player-1");
        Answer batch = new Answer();
        Answer empty = new Answer();
        manager.putRecords(Arrays.asList("a", "b", "c"), batch);
        // An empty batch must end in onError, not in a summary with zero records.
        manager.putRecords(Collections.<String>emptyList(), empty);
        // The summary counts all submitted records and the service's failed count, so three
        // accepted records read 3 and 0.
        assertEquals("Successfully sent 3 records. Failed: 0", batch.await().success);
        assertNotNull(empty.await().error);
    }

    @Test(expected = RejectedExecutionException.class)
    public void shutdownRunsQueuedSendsThenRejects() throws Exception {
        send(manager, "player-1");
        Answer queued = new Answer();
        // Queued before shutdown, so it must still complete with a sequence number.
        manager.putRecord("last", "player-1", queued);
        manager.shutdown();
        assertNotNull(queued.await().success);
        // After shutdown, putRecord throws RejectedExecutionException, the exception this test
        // expects.
        manager.putRecord("late", "player-1", null);
    }
}
