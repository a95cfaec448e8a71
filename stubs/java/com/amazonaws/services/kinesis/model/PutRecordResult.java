package com.amazonaws.services.kinesis.model;

/** Kinesis replacement (see AmazonKinesisClient): what PutRecord answered. */
public class PutRecordResult {
    private final String sequenceNumber;

    public PutRecordResult(String sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public String getSequenceNumber() {
        return sequenceNumber;
    }
}
