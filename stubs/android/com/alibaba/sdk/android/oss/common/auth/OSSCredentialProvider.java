/*
 * Stand-in for Alibaba Cloud OSS Android SDK's OSSCredentialProvider: what the client signs with.
 * The backend stand-in takes uploads unsigned, so nothing is asked of it.
 */
package com.alibaba.sdk.android.oss.common.auth;

public interface OSSCredentialProvider {
}
