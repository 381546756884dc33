package com.weldario.mark.model.manager;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.OSSObjectSummary;
import com.weldario.mark.common.utils.CommUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OSSManagerTest {

    /** The round trip MailManager (upload, list) and CacheManager (head by Uri path, get) make. */
    @Test
    public void uploadedImageIsListedAndDownloadedByItsPath() throws Exception {
        CommUtils.initUitls(RuntimeEnvironment.getApplication());
        OSSManager.init("http://oss.example", "notes-storage1");
        File image = File.createTempFile("img", ".jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        String md5 = BinaryUtil.calculateMd5Str(image.getPath());

        OSSManager oss = OSSManager.getInstance();
        assertTrue(oss.uploadImage("ab/cd/ef/abcdef/1001_1/a.jpg", image.getPath()));
        HashMap<String, OSSObjectSummary> listed = oss.listObjects("ab/cd/ef/abcdef/1001_1/");
        assertTrue(listed.get("ab/cd/ef/abcdef/1001_1/a.jpg").getETag().equalsIgnoreCase(md5));
        assertTrue(oss.getObjectHeadInfo(oss.getBucketName(), "/ab/cd/ef/abcdef/1001_1/a.jpg").getETag().equalsIgnoreCase(md5));

        File copy = new File(image.getParent(), "copy.jpg");
        assertTrue(oss.GetImage(oss.getBucketName(), "/ab/cd/ef/abcdef/1001_1/a.jpg", copy.getPath()));
        assertEquals(md5, BinaryUtil.calculateMd5Str(copy.getPath()));

        final CountDownLatch deleted = new CountDownLatch(1);
        oss.asyncDeleteObject("ab/cd/ef/abcdef/1001_1/a.jpg", new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
            public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
                deleted.countDown();
            }

            public void onFailure(DeleteObjectRequest request, ClientException e, ServiceException s) {
            }
        });
        assertTrue(deleted.await(5, TimeUnit.SECONDS));
        assertNull(oss.getObjectHeadInfo(oss.getBucketName(), "/ab/cd/ef/abcdef/1001_1/a.jpg"));
        assertFalse(oss.GetImage(oss.getBucketName(), "/ab/cd/ef/abcdef/1001_1/a.jpg", copy.getPath()));
    }
}
