/*
 * Replaces the AWS SDK's Kinesis client, which no registry here serves, with what the library
 * calls: Kinesis JSON 1.1 requests, SigV4-signed with the provider's credentials, sent to the
 * region's "kinesis" endpoint. An error answer throws with the service's own message.
 */
package com.amazonaws.services.kinesis;

import com.amazonaws.AmazonClientException;
import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.regions.Region;
import com.amazonaws.services.kinesis.model.*;
import com.amazonaws.util.Base64;
import com.amazonaws.util.BinaryUtils;
import com.amazonaws.util.IOUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class AmazonKinesisClient {
    private final AWSCredentialsProvider credentialsProvider;
    private Region region;

    public AmazonKinesisClient(AWSCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public PutRecordResult putRecord(PutRecordRequest request) throws IOException {
        JsonObject body = record(request);
        body.addProperty("StreamName", request.getStreamName());
        return new PutRecordResult(call("PutRecord", body).get("SequenceNumber").getAsString());
    }

    public PutRecordsResult putRecords(PutRecordsRequest request) throws IOException {
        JsonArray records = new JsonArray();
        for (PutRecordsRequestEntry entry : request.getRecords()) {
            records.add(record(entry));
        }
        JsonObject body = new JsonObject();
        body.addProperty("StreamName", request.getStreamName());
        body.add("Records", records);
        return new PutRecordsResult(call("PutRecords", body).get("FailedRecordCount").getAsInt());
    }

    private static JsonObject record(PutRecordsRequestEntry entry) {
        JsonObject record = new JsonObject();
        record.addProperty("PartitionKey", entry.getPartitionKey());
        record.addProperty("Data", Base64.encodeAsString(BinaryUtils.copyAllBytesFrom(entry.getData())));
        return record;
    }

    private JsonObject call(String operation, JsonObject body) throws IOException {
        byte[] content = body.toString().getBytes(StandardCharsets.UTF_8);
        DefaultRequest<Void> request = new DefaultRequest<Void>("kinesis");
        request.setEndpoint(URI.create("https://" + region.getServiceEndpoint("kinesis")));
        request.setHttpMethod(HttpMethodName.POST);
        request.addHeader("X-Amz-Target", "Kinesis_20131202." + operation);
        request.addHeader("Content-Type", "application/x-amz-json-1.1");
        request.setContent(new ByteArrayInputStream(content));
        AWS4Signer signer = new AWS4Signer();
        signer.setServiceName("kinesis");
        signer.setRegionName(region.getName());
        signer.sign(request, credentialsProvider.getCredentials());

        HttpURLConnection connection = (HttpURLConnection) request.getEndpoint().toURL().openConnection();
        connection.setDoOutput(true);
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        connection.getOutputStream().write(content);
        boolean ok = connection.getResponseCode() < 300;
        JsonObject answer = JsonParser.parseString(IOUtils.toString(ok ? connection.getInputStream() : connection.getErrorStream())).getAsJsonObject();
        if (!ok) {
            // Throws the base AmazonClientException with only the message, whereas the SDK throws
            // AmazonServiceException carrying the status code and error code.
            throw new AmazonClientException(answer.has("message") ? answer.get("message").getAsString() : answer.toString());
        }
        return answer;
    }
}
