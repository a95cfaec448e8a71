/*
 * Keeps one process-wide Kinesis client, built only after the AWS mobile client finishes
 * initializing with configuration read from the given context. The client is fixed to a single
 * region. Callers must call initialize and let its callback run before getKinesisClient can
 * succeed; until then it throws.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.kinesis.AmazonKinesisClient;

public class AWSManager {
    private static final String LOG_TAG = "AWSManager";
    private static final Regions AWS_REGION = Regions.AP_SOUTHEAST_1;

    /**
     * Volatile so that the double-checked locking in getInstance gives other threads a fully
     * constructed instance.
     */
    private static volatile AWSManager instance;

    private AWSCredentialsProvider credentialsProvider;
    private volatile AmazonKinesisClient kinesisClient = null;

    private AWSManager() {
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each building an instance.
     */
    public static AWSManager getInstance() {
        if (instance == null) {
            synchronized (AWSManager.class) {
                if (instance == null) {
                    instance = new AWSManager();
                }
            }
        }
        return instance;
    }

    public void initialize(Context context) {
        try {
            try {
                AWSConfiguration awsConfiguration = new AWSConfiguration(context);
                // The Kinesis client is only assigned inside onResult, which may run after
                // initialize has already returned, so callers cannot rely on it being ready right
                // away.
                AWSMobileClient.getInstance().initialize(context, awsConfiguration, new Callback<UserStateDetails>() {
                    @Override
                    public void onResult(UserStateDetails result) {
                        // The mobile client itself is passed in as the credentials provider for
                        // Kinesis calls. It is published only once its region is set, so worker
                        // threads never see it half configured.
                        AmazonKinesisClient client = new AmazonKinesisClient(AWSMobileClient.getInstance());
                        client.setRegion(Region.getRegion(AWS_REGION));
                        kinesisClient = client;

                        Log.d("Kinesis", "AWS Mobile Client initialized");
                    }

                    @Override
                    public void onError(Exception e) {
                        // On failure kinesisClient stays null, so every later getKinesisClient
                        // call throws.
                        Log.e("Kinesis", "Error initializing AWS Mobile Client: " + e.getMessage());
                    }
                });
            } catch (Exception e) {
                Log.e("KinesisClient", "Error initializing AWS Mobile Client", e);
            }

            Log.d(LOG_TAG, "AWS Kinesis client initialized successfully");
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error initializing AWS credentials: " + e.getMessage());
        }
    }

    /**
     * Throws instead of returning null so that callers fail with a clear message.
     */
    public AmazonKinesisClient getKinesisClient() {
        if (kinesisClient == null) {
            throw new IllegalStateException("AWS Kinesis client not initialized. Call initialize() first.");
        }
        return kinesisClient;
    }

}
