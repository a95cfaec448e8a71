/*
 * Holds record data and a partition key; unlike the AWS SDK class, it has no explicit hash key.
 */
package com.amazonaws.services.kinesis.model;

import java.nio.ByteBuffer;

/** Kinesis replacement (see AmazonKinesisClient): one record of a PutRecords batch. */
public class PutRecordsRequestEntry {
    private ByteBuffer data;
    private String partitionKey;

    public ByteBuffer getData() {
        return data;
    }

    public void setData(ByteBuffer data) {
        this.data = data;
    }

    public String getPartitionKey() {
        return partitionKey;
    }

    public void setPartitionKey(String partitionKey) {
        this.partitionKey = partitionKey;
    }
}
