/*
 * Sends the first listed record alone with key player-1, then the whole list as one batch, to the
 * stream named by -Dstream, and prints each callback's answer.
 */
package org.cocos2dx.cpp;

import android.content.Context;

import org.cocos2dx.cpp.KinesisManagerTest.Answer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The library's example, run under Robolectric by the README's command (-Dstream, -Drecords). */
@RunWith(RobolectricTestRunner.class)
public class KinesisExample {
    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AWSManager.getInstance().initialize(context);
        // initialize readies the client asynchronously, so awaitClient polls getKinesisClient
        // until it stops throwing, for about five seconds at most.
        KinesisManagerTest.awaitClient();

        KinesisManager manager = new KinesisManager(context, System.getProperty("stream"));
        // -Drecords is split on commas, so "a,b" sends a batch of two.
        List<String> records = Arrays.asList(System.getProperty("records").split(","));
        Answer record = new Answer();
        Answer batch = new Answer();
        manager.putRecord(records.get(0), "player-1", record);
        manager.putRecords(records, batch);
        // Shutting down before awaiting is fine: queued sends still run, and await drives the main
        // looper where the answers are posted.
        manager.shutdown();
        System.out.println("putRecord " + record.await());
        System.out.println("putRecords " + batch.await());
    }
}
