/*
 * Sends string payloads to one named Kinesis stream off the main thread, using the shared client
 * from AWSManager. Each send is queued on a fixed pool of three worker threads, so at most three
 * requests run at once. Results and errors are posted back through a main-looper Handler, so
 * callbacks run on the main thread. If the shared client is not ready when a task runs, the
 * IllegalStateException message reaches the caller through onError.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazonaws.services.kinesis.model.PutRecordRequest;
import com.amazonaws.services.kinesis.model.PutRecordResult;
import com.amazonaws.services.kinesis.model.PutRecordsRequest;
import com.amazonaws.services.kinesis.model.PutRecordsRequestEntry;
import com.amazonaws.services.kinesis.model.PutRecordsResult;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KinesisManager {
    private static final String LOG_TAG = "KinesisManager";

    private final String streamName;
    private final Context context;
    private final ExecutorService executorService;
    private final Handler mainHandler;

    /**
     * Both methods are called on the main thread. For putRecord, onSuccess gets the record's
     * sequence number; for putRecords, it gets a summary string.
     */
    public interface KinesisCallback {
        void onSuccess(String result);
        void onError(String error);
    }
    
    public KinesisManager(Context context, String streamName) {
        this.context = context.getApplicationContext();
        this.streamName = streamName;
        this.mainHandler = new Handler(Looper.getMainLooper());

        // Initialize the thread pool with 3 threads
        this.executorService = Executors.newFixedThreadPool(3);
    }
    
    /**
     * Encodes the data as UTF-8 and sends one record under the caller's partition key. Kinesis
     * places records that share a key on the same shard. A null callback makes this
     * fire-and-forget, but failures are still logged.
     */
    public void putRecord(final String data, final String partitionKey, final KinesisCallback callback) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ByteBuffer byteBuffer = ByteBuffer.wrap(data.getBytes(StandardCharsets.UTF_8));
                    PutRecordRequest putRecordRequest = new PutRecordRequest();
                    putRecordRequest.setStreamName(streamName);
                    putRecordRequest.setData(byteBuffer);
                    putRecordRequest.setPartitionKey(partitionKey);

                    // This is a blocking network call, made on a worker thread. The client is
                    // looked up for each call, so a send works once AWSManager's initialization
                    // has completed, even if this manager was created earlier.
                    final PutRecordResult result = AWSManager.getInstance().getKinesisClient().putRecord(putRecordRequest);

                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(result.getSequenceNumber());
                            }
                        });
                    }
                } catch (final Exception e) {
                    Log.e(LOG_TAG, "Error sending record: " + e.getMessage());
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e.getMessage());
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Every entry gets a random UUID partition key, which spreads the batch across shards with no
     * ordering among its records. Records that fail individually do not raise an exception; the
     * service only counts them in the result.
     */
    public void putRecords(final List<String> dataList, final KinesisCallback callback) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<PutRecordsRequestEntry> putRecordsRequestEntryList = new ArrayList<>();
                    for (String data : dataList) {
                        PutRecordsRequestEntry entry = new PutRecordsRequestEntry();
                        entry.setData(ByteBuffer.wrap(data.getBytes(StandardCharsets.UTF_8)));
                        entry.setPartitionKey(UUID.randomUUID().toString());
                        putRecordsRequestEntryList.add(entry);
                    }

                    PutRecordsRequest putRecordsRequest = new PutRecordsRequest();
                    putRecordsRequest.setStreamName(streamName);
                    putRecordsRequest.setRecords(putRecordsRequestEntryList);

                    final PutRecordsResult putRecordsResult = AWSManager.getInstance().getKinesisClient().putRecords(putRecordsRequest);

                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The success count is the number of records sent minus the
                                // reported failures. For example, 10 entries with 2 failed gives
                                // "Successfully sent 8 records. Failed: 2".
                                int successfulCount = putRecordsRequestEntryList.size() - putRecordsResult.getFailedRecordCount().intValue();
                                String failedCount = String.valueOf(putRecordsResult.getFailedRecordCount());

                                callback.onSuccess("Successfully sent " + successfulCount + " records. Failed: " + failedCount);
                            }
                        });
                    }
                } catch (final Exception e) {
                    Log.e(LOG_TAG, "Error sending batch records: " + e.getMessage());
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e.getMessage());
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Stops new tasks from being accepted; tasks already queued still run. After this, putRecord
     * and putRecords throw RejectedExecutionException on the caller's thread instead of reporting
     * through the callback.
     */
    public void shutdown() {
        executorService.shutdown();
    }

}
