package com.amazonaws.services.kinesis.model;

/** Kinesis replacement (see AmazonKinesisClient): what PutRecords answered. */
public class PutRecordsResult {
    /**
     * The SDK result also lists each record's outcome.
     */
    private final Integer failedRecordCount;

    public PutRecordsResult(Integer failedRecordCount) {
        this.failedRecordCount = failedRecordCount;
    }

    public Integer getFailedRecordCount() {
        return failedRecordCount;
    }
}
