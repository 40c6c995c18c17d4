/*
 * Stand-in for Alibaba Cloud OSS Android SDK's OSS interface (the client the app keeps), with the
 * one call the app makes.
 */
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

public interface OSS {

    /**
     * Uploads on a worker thread; the request's progress callback and then one of the completion
     * callback's methods are called on that thread.
     */
    void asyncPutObject(PutObjectRequest request,
                        OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback);
}
