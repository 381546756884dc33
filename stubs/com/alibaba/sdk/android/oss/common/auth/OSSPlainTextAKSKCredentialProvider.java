package com.alibaba.sdk.android.oss.common.auth;

/** Part of the local Aliyun OSS replacement: an access key pair (the folder store checks none). */
public class OSSPlainTextAKSKCredentialProvider implements OSSCredentialProvider {

    public OSSPlainTextAKSKCredentialProvider(String accessKeyId, String accessKeySecret) {
    }
}
