/*
 * Stand-in for Alibaba Cloud OSS Android SDK's OSSCompletedCallback: how an asynchronous call ends.
 */
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

public interface OSSCompletedCallback<T1, T2> {

    void onSuccess(T1 request, T2 result);

    /** Exactly one of the two exceptions is non-null. */
    void onFailure(T1 request, ClientException clientException, ServiceException serviceException);
}
