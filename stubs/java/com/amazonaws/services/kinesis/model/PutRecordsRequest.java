package com.amazonaws.services.kinesis.model;

import java.util.List;

/** Kinesis replacement (see AmazonKinesisClient): a PutRecords batch. */
public class PutRecordsRequest {
    private String streamName;
    private List<PutRecordsRequestEntry> records;

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public List<PutRecordsRequestEntry> getRecords() {
        return records;
    }

    public void setRecords(List<PutRecordsRequestEntry> records) {
        // Keeps the caller's list itself; the SDK copies it.
        this.records = records;
    }
}
