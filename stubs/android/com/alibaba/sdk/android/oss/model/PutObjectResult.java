/*
 * Stand-in for Alibaba Cloud OSS Android SDK's PutObjectResult: the backend's answer to a stored
 * upload.
 */
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {

    private final int statusCode;
    private final String eTag;

    public PutObjectResult(int statusCode, String eTag) {
        this.statusCode = statusCode;
        this.eTag = eTag;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** The ETag header of the answer, or null when the backend sent none. */
    public String getETag() {
        return eTag;
    }
}
