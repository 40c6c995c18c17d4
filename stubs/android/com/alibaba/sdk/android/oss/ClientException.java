/*
 * Stand-in for Alibaba Cloud OSS Android SDK's ClientException: a failure on this side of the
 * link (the file can't be read, the backend can't be reached, no host is set).
 */
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {

    public ClientException(String message) {
        super(message);
    }

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
