/*
 * Wraps one lazily created OSS client for the endpoint and bucket set by init. init stores both
 * and drops the cached instance, so the next getInstance builds a client with the new endpoint.
 * The blocking calls turn SDK exceptions into a log line plus null, false or a possibly partial
 * map, while delete runs through the SDK's async callback. Each object key passes through key()
 * first.
 */
package com.weldario.mark.model.manager;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.alibaba.sdk.android.oss.model.OSSObjectSummary;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;

import java.io.File;
import java.util.HashMap;

/**
 * 图片等附件的云存储(OSS)：init给出endpoint与bucket，对象键不带开头的"/"
 */
public class OSSManager {
    /**
     * Read only when a client is built; a change takes effect at the next getInstance after init
     * clears the instance.
     */
    private static String endpoint = "";
    private static String bucketName = "";
    private static OSSManager instance;
    private final OSS oss;

    private OSSManager() {
        oss = new OSSClient(CommUtils.getContext(), endpoint, new OSSPlainTextAKSKCredentialProvider("", ""));
    }

    public static synchronized void init(String endpointUrl, String bucket) {
        endpoint = endpointUrl;
        bucketName = bucket;
        // Callers that still hold the old instance keep using the old endpoint.
        instance = null;
    }

    public static synchronized OSSManager getInstance() {
        if (instance == null) {
            instance = new OSSManager();
        }
        return instance;
    }

    public String getBucketName() {
        return bucketName;
    }

    private static String key(String objectKey) {
        // Removes one leading slash only: "/a/b.jpg" becomes "a/b.jpg", "//a" becomes "/a".
        return objectKey.startsWith("/") ? objectKey.substring(1) : objectKey;
    }

    /** The object's metadata, or null when it is missing or cannot be read. */
    public ObjectMetadata getObjectHeadInfo(String bucket, String objectKey) {
        try {
            return oss.headObject(new HeadObjectRequest(bucket, key(objectKey))).getMetadata();
        } catch (ClientException | ServiceException e) {
            CommLog.e("getObjectHeadInfo " + objectKey + ": " + e.getMessage());
            return null;
        }
    }

    /** Downloads the object into localPath; false when it could not. */
    public boolean GetImage(String bucket, String objectKey, String localPath) {
        try {
            GetObjectResult result = oss.getObject(new GetObjectRequest(bucket, key(objectKey)));
            // True only when the download and the write to localPath both returned without an SDK
            // exception.
            FileUtils.saveStreamToFile(result.getObjectContent(), new File(localPath));
            return true;
        } catch (ClientException | ServiceException e) {
            CommLog.e("GetImage " + objectKey + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Writes into the configured bucket, while the head and get calls take the bucket as an
     * argument.
     */
    public boolean uploadImage(String objectKey, String filePath) {
        try {
            oss.putObject(new PutObjectRequest(bucketName, key(objectKey), filePath));
            return true;
        } catch (ClientException | ServiceException e) {
            CommLog.e("uploadImage " + objectKey + ": " + e.getMessage());
            return false;
        }
    }

    /** Every object under the prefix, by key; empty when the listing fails. */
    public HashMap<String, OSSObjectSummary> listObjects(String prefix) {
        HashMap<String, OSSObjectSummary> objects = new HashMap<String, OSSObjectSummary>();
        ListObjectsRequest request = new ListObjectsRequest(bucketName);
        request.setPrefix(key(prefix));
        try {
            ListObjectsResult result;
            // Pages through the listing: each response's next marker becomes the next request's
            // marker until a page is not truncated.
            do {
                result = oss.listObjects(request);
                for (OSSObjectSummary summary : result.getObjectSummaries()) {
                    // Keys are map keys, so a key met twice keeps its latest summary.
                    objects.put(summary.getKey(), summary);
                }
                request.setMarker(result.getNextMarker());
            } while (result.isTruncated());
        } catch (ClientException | ServiceException e) {
            // An error on a later page leaves the entries from earlier pages in the returned map.
            CommLog.e("listObjects " + prefix + ": " + e.getMessage());
        }
        return objects;
    }

    public void asyncDeleteObject(String objectKey, OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult> callback) {
        // Success or failure reaches only the callback; nothing is logged here.
        oss.asyncDeleteObject(new DeleteObjectRequest(bucketName, key(objectKey)), callback);
    }
}
