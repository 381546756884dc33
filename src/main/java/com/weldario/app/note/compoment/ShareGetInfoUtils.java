/*
 * Produces share material for a data item: either a share link, or a JPEG drawn from a DiaryViewer
 * page. getShareLink checks network and login and returns a stored link at once. Otherwise it
 * waits for the item to finish syncing before requesting a link in an AsyncTask. The image path
 * hops threads: savePicture shows a progress dialog and moves to a background task, and
 * markPicture allocates the bitmap there, draws on the UI thread, then hands saving back to a
 * background task. picBitmap and mTaskDialog are shared across those steps, and showToast also
 * closes the dialog.
 */
package com.weldario.app.note.compoment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.weldario.app.note.R;
import com.weldario.app.unit.view.DiaryViewer;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.SyncManager;
import com.weldario.mark.model.manager.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareGetInfoUtils {

    private Activity mActivity;
    private ProgressDialog mTaskDialog;
    ProgressDialog mLoadShareUrlDialog;
    private Bitmap picBitmap;

    public ShareGetInfoUtils(Activity mActivity) {
        this.mActivity = mActivity;
    }

    private void showSahreUrlDialog() {
        mLoadShareUrlDialog = new ProgressDialog(mActivity);
        mLoadShareUrlDialog.setCancelable(true);
        mLoadShareUrlDialog.setCanceledOnTouchOutside(false);
        mLoadShareUrlDialog.setMessage(mActivity.getString(R.string.share_utils_upload_success));
        mLoadShareUrlDialog.show();
    }

    private void dismissShareUrlDialog() {
        if (mLoadShareUrlDialog != null && mLoadShareUrlDialog.isShowing()) {
            mLoadShareUrlDialog.dismiss();
        }
    }

    /**
     * Results go only to iCallBackManager. Both guard failures show a toast and return without
     * calling it.
     */
    public void getShareLink(final BaseDataInfo dataInfo, final ICallBackManager iCallBackManager) {
        if (!CommUtils.hasInternet()) {
            CommUtils.showToast(mActivity.getString(R.string.share_utils_should_networking));
            return;
        }
        if(UserManager.getInstance().getUserInfo() == null || UserManager.getInstance().isDidUser()){
            CommUtils.showToast(mActivity.getString(R.string.share_utils_share_after_login));
            return;
        }
        // A non-empty stored link skips the dialog and the network, and the item itself is handed
        // back as result[0].
        if (dataInfo.shareUrl != null && dataInfo.shareUrl.length() > 0) {
            iCallBackManager.onSuccess(dataInfo);
        } else {
            showSahreUrlDialog();
            // The link is requested only after SyncManager reports the item synced. The dialog
            // shown above is closed in onFailed here or in the task's onPostExecute.
            SyncManager.isSyncComplated(dataInfo.dataId, new ICallBack() {
                @Override
                public void onSuccess(Object... result) {
                    getDataInfoShareUrl(dataInfo, new ICallBackManager() {
                        @Override
                        public void onSuccess(Object... result) {
                            iCallBackManager.onSuccess(result[0]);
                        }
                    });
                }

                @Override
                public void onFailed(Object... result) {
                    dismissShareUrlDialog();
                    CommUtils.showToast(mActivity.getString(R.string.share_utils_upload_failed));
                }
            });
        }
    }

    private void getDataInfoShareUrl(final BaseDataInfo dataInfo, final ICallBackManager iCallBack) {
        new AsyncTask<Object, Object, Object>() {

            UserInfo user;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Object doInBackground(Object... integers) {
                try {
                    // The user is read on the background thread and kept in the task so
                    // onPostExecute can show the error message written into it.
                    user = UserManager.getInstance().getUserInfo();
                    return NetManager.shareUrl(user,dataInfo);
                } catch (IOException e) {
                    // An IO failure is recorded on the user and mapped to false, the same outcome
                    // as a false reply from NetManager.shareUrl.
                    user.errorMsg = e.getMessage();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                dismissShareUrlDialog();
                // The result is unboxed as a boolean. On true the caller receives the same
                // dataInfo object; on false the stored error message is shown as a toast.
                if ((boolean) result) {

                    iCallBack.onSuccess(dataInfo);
                } else {
                    CommUtils.showToast(user.errorMsg);
                }
            }
        }.execute(0);
    }

    /**
     * 获取图片图片
     */
    public void getSharePic(DiaryViewer webView, boolean canSave, final ICallBackManager iCallBackManager) {
        if (!CommUtils.hasInternet()) {
            CommUtils.showToast(mActivity.getResources().getString(R.string.share_need_net));
            return;
        }

        // canSave is passed on as isOnlySave. True saves to the gallery and yields an empty name;
        // false keeps the file for sharing and yields its path.
        savePicture(webView, canSave, new ICallBackManager() {
            @Override
            public void onSuccess(Object... result) {
                iCallBackManager.onSuccess(result[0]);
            }
        });
    }

    public void savePicture(final DiaryViewer webView, final boolean isOnlySave, final ICallBackManager iCallBackManager) {

        // This creates and shows a dialog, so savePicture has to be called on the UI thread.
        // Everything after it runs off that thread.
        showLoadPicBitmapDialog();

        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                markPicture(webView, isOnlySave, new ICallBackManager() {
                    @Override
                    public void onSuccess(Object... result) {
                        iCallBackManager.onSuccess(result[0]);
                    }
                });
            }
        });
    }

    private void markPicture(final DiaryViewer webView, final boolean isOnlySave, final ICallBackManager iCallBackManager) {
        if (webView == null) {
            showToast(mActivity.getResources().getString(R.string.save_failure));
            return;
        }

        try {
            // The page size comes from the viewer, so the bitmap can hold the full page. A zero or
            // negative side ends with a failure toast.
            final int width = webView.getPageWidth();
            final int height = webView.getPageHeight();

            if (width <= 0 || height <= 0) {
                showToast(mActivity.getResources().getString(R.string.save_failure));
                return;
            }

            // RGB_565 uses 2 bytes per pixel, so a 1080 x 8000 page needs about 17 MB instead of
            // about 35 MB in ARGB_8888. An allocation that still fails is caught as
            // OutOfMemoryError below.
            picBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

            // Views are drawn on the UI thread, so only the draw is posted there. The catch blocks
            // below cover only the work done before this post.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Canvas canvas = new Canvas(picBitmap);
                    CommLog.e("asd", "高度" + canvas.getMaximumBitmapHeight());
                    webView.draw(canvas);

                    // Compressing and writing the file goes back to a background task, so the
                    // callback runs off the UI thread.
                    AsyncTaskUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (picBitmap != null) {
                                String picName = saveBitmap(picBitmap, isOnlySave);
                                // picName is the absolute path when sharing, and an empty string
                                // when only saving or when saving failed.
                                iCallBackManager.onSuccess(picName);
                            } else
                                showToast(mActivity.getResources().getString(R.string.too_big_not_save));
                        }
                    });
                }
            });
        } catch (OutOfMemoryError e) {
            showToast(mActivity.getResources().getString(R.string.too_big_not_save));
        } catch (Exception e) {
            showToast(mActivity.getResources().getString(R.string.save_failure));
            MobclickAgent.reportError(CommUtils.getContext(), "PreviewPicture:" + e.toString());
        }
    }

    private String saveBitmap(Bitmap bitmap, boolean isOnlySave) {
        // Without external storage, an empty name is returned before anything is written and
        // without a toast.
        if (!CommUtils.hasSDCard()) {
            return "";
        }

        File appDir = new File(ResourceManager.YINJINOTE_PATH);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }

        // Timestamped names keep each save distinct. An existing file with the same name is
        // deleted and created again.
        String fileName = "yinji_" + System.currentTimeMillis() + ".jpeg";
        File file = new File(appDir, fileName);
        String absoluteFile = file.getAbsolutePath();
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            dismissLoadPicBitmapDialog();

            // For sharing, the path is returned here, before the toast, media scan and recycle, so
            // the bitmap stays in picBitmap.
            if (!isOnlySave)
                return absoluteFile;

            // 提示用户图片已经保存
            showToast(mActivity.getResources().getString(R.string.saved_path, absoluteFile));
            // 通知系统相册更新
            fileScan(absoluteFile);

            recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showToast(mActivity.getResources().getString(R.string.save_failure));
        } catch (IOException e) {
            e.printStackTrace();
            showToast(mActivity.getResources().getString(R.string.save_failure));
        }
        return "";
    }

    private void recycle() {
        // Nulling after recycling makes a second call do nothing.
        if (picBitmap != null && !picBitmap.isRecycled()) {
            picBitmap.recycle();
            picBitmap = null;
            System.gc();
        }
    }

    /**
     * Function：通知系统相册更新
     */
    public void fileScan(String path) {
        Uri data = Uri.parse("file://" + path);
        mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
    }

    private void showToast(final String toastText) {
        // Posts to the UI thread so the background steps can call it. It also closes the picture
        // dialog, so a failure toast ends the loading state.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(mActivity, toastText, Toast.LENGTH_SHORT);
                toast.show();
                dismissLoadPicBitmapDialog();
                System.gc();
            }
        });
    }

    /**
     * Function：展示显示分享截图视图
     */
    private void showLoadPicBitmapDialog() {
        mTaskDialog = new ProgressDialog(mActivity);
        mTaskDialog.setCancelable(true);
        mTaskDialog.setCanceledOnTouchOutside(false);
        mTaskDialog.setMessage(mActivity.getResources().getString(R.string.pic_creating));
        mTaskDialog.show();
    }

    /**
     * Function：取消显示分享截图视图
     */
    private void dismissLoadPicBitmapDialog() {
        // The field is nulled after dismissing, so later calls, such as saveBitmap's dismiss
        // followed by a toast, do nothing.
        if (mTaskDialog != null && mTaskDialog.isShowing()) {
            mTaskDialog.dismiss();
            mTaskDialog = null;
        }
    }
}
