package com.alibaba.sdk.android.oss.common.auth;

/** Part of the local Aliyun OSS replacement: the credentials a client is built with (a folder store checks none). */
public interface OSSCredentialProvider {
}
