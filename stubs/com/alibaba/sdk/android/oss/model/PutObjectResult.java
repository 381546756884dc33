package com.alibaba.sdk.android.oss.model;

/** Part of the local Aliyun OSS replacement: a finished upload. */
public class PutObjectResult {
}
