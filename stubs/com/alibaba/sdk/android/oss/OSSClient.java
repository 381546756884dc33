package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.net.Uri;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.alibaba.sdk.android.oss.model.OSSObjectSummary;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Local replacement for the Aliyun OSS client: objects are files under a storage folder,
 * {@code <root>/<bucket>/<key>}. The root is the system property {@code oss.storage.dir}, else a
 * {@code file:} endpoint's path, else {@code <app files dir>/oss}; no network is used.
 */
public class OSSClient implements OSS {

    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "oss-local");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final File root;

    /**
     * The credential provider is never read, so any keys pass, whereas the real client signs every
     * request with them.
     */
    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider) {
        String dir = System.getProperty("oss.storage.dir");
        if (dir != null) {
            root = new File(dir);
        } else if (endpoint != null && endpoint.startsWith("file:")) {
            root = new File(Uri.parse(endpoint).getPath());
        } else {
            root = new File(context.getFilesDir(), "oss");
        }
    }

    private File bucketDir(String bucketName) {
        return new File(root, bucketName);
    }

    private File objectFile(String bucketName, String key) {
        return new File(bucketDir(bucketName), key);
    }

    private static ServiceException noSuchKey(String key) {
        return new ServiceException("NoSuchKey: the specified key does not exist: " + key);
    }

    private static String eTag(File file) throws ClientException {
        try {
            return BinaryUtil.calculateMd5Str(file.getPath()).toUpperCase(Locale.US);
        } catch (IOException e) {
            throw new ClientException(e.toString(), e);
        }
    }

    @Override
    public PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException {
        File target = objectFile(request.getBucketName(), request.getObjectKey());
        File tmpDir = new File(root, ".tmp");
        File tmp = null;
        try {
            if (!tmpDir.isDirectory() && !tmpDir.mkdirs()) {
                throw new IOException("cannot create " + tmpDir);
            }
            tmp = File.createTempFile("put", null, tmpDir);
            InputStream in = new FileInputStream(request.getUploadFilePath());
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            // a second try covers a folder that a concurrent delete removed as empty meanwhile
            boolean stored = false;
            for (int attempt = 0; attempt < 2 && !stored; attempt++) {
                // Missing bucket and key folders are created on demand, so a put to a bucket that
                // does not exist succeeds here; the real service answers NoSuchBucket.
                target.getParentFile().mkdirs();
                stored = tmp.renameTo(target);
            }
            if (!stored) {
                throw new IOException("cannot store " + target);
            }
        } catch (IOException e) {
            if (tmp != null) {
                tmp.delete();
            }
            throw new ClientException(e.toString(), e);
        }
        // The result carries no ETag, unlike the real put, which returns the stored object's ETag.
        return new PutObjectResult();
    }

    @Override
    public GetObjectResult getObject(GetObjectRequest request) throws ClientException, ServiceException {
        File file = objectFile(request.getBucketName(), request.getObjectKey());
        if (!file.isFile()) {
            throw noSuchKey(request.getObjectKey());
        }
        try {
            return new GetObjectResult(new FileInputStream(file));
        } catch (IOException e) {
            throw new ClientException(e.toString(), e);
        }
    }

    @Override
    public HeadObjectResult headObject(HeadObjectRequest request) throws ClientException, ServiceException {
        File file = objectFile(request.getBucketName(), request.getObjectKey());
        if (!file.isFile()) {
            throw noSuchKey(request.getObjectKey());
        }
        return new HeadObjectResult(new ObjectMetadata(eTag(file)));
    }

    @Override
    public ListObjectsResult listObjects(ListObjectsRequest request) throws ClientException, ServiceException {
        File bucket = bucketDir(request.getBucketName());
        String prefix = request.getPrefix() == null ? "" : request.getPrefix();
        String marker = request.getMarker() == null ? "" : request.getMarker();
        // Page size is fixed at 100, the service's default; the real client sends the request's
        // own max-keys, up to 1000.
        int maxKeys = 100;
        String base = prefix.substring(0, prefix.lastIndexOf('/') + 1);
        List<String> keys = new ArrayList<String>();
        // A missing bucket folder gives an empty listing here, while the real service answers
        // NoSuchBucket; keys in every subfolder are listed and no common prefixes are returned, as
        // if no delimiter were given.
        collectKeys(new File(bucket, base), base, keys);
        Collections.sort(keys);
        List<OSSObjectSummary> summaries = new ArrayList<OSSObjectSummary>();
        boolean truncated = false;
        for (String key : keys) {
            if (!key.startsWith(prefix) || key.compareTo(marker) <= 0) {
                continue;
            }
            if (summaries.size() == maxKeys) {
                truncated = true;
                break;
            }
            summaries.add(new OSSObjectSummary(key, eTag(new File(bucket, key))));
        }
        String nextMarker = truncated ? summaries.get(summaries.size() - 1).getKey() : null;
        return new ListObjectsResult(summaries, truncated, nextMarker);
    }

    private static void collectKeys(File dir, String keyPrefix, List<String> keys) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collectKeys(child, keyPrefix + child.getName() + "/", keys);
            } else {
                keys.add(keyPrefix + child.getName());
            }
        }
    }

    private DeleteObjectResult deleteObject(DeleteObjectRequest request) throws ClientException, ServiceException {
        File bucket = bucketDir(request.getBucketName());
        File file = objectFile(request.getBucketName(), request.getObjectKey());
        if (file.isFile() && !file.delete()) {
            throw new ClientException("cannot delete " + request.getObjectKey());
        }
        for (File dir = file.getParentFile(); !dir.equals(bucket) && dir.delete(); dir = dir.getParentFile()) {
            // removes folders left empty
        }
        return new DeleteObjectResult();
    }

    @Override
    public OSSAsyncTask<DeleteObjectResult> asyncDeleteObject(final DeleteObjectRequest request,
            final OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult> callback) {
        return new OSSAsyncTask<DeleteObjectResult>(executor.submit(new Callable<DeleteObjectResult>() {
            @Override
            public DeleteObjectResult call() throws Exception {
                try {
                    DeleteObjectResult result = deleteObject(request);
                    if (callback != null) {
                        callback.onSuccess(request, result);
                    }
                    return result;
                } catch (ClientException e) {
                    if (callback != null) {
                        callback.onFailure(request, e, null);
                    }
                    throw e;
                } catch (ServiceException e) {
                    if (callback != null) {
                        callback.onFailure(request, null, e);
                    }
                    throw e;
                }
            }
        }));
    }
}
