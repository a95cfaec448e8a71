package com.amazonaws.services.kinesis.model;

/** Kinesis replacement (see AmazonKinesisClient): a record for PutRecord, a batch entry with a stream. */
public class PutRecordRequest extends PutRecordsRequestEntry {
    private String streamName;

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }
}
