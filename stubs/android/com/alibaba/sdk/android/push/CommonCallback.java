/*
 * Stand-in for Alibaba Cloud push SDK's CommonCallback: how a push service call ends.
 */
package com.alibaba.sdk.android.push;

public interface CommonCallback {

    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
