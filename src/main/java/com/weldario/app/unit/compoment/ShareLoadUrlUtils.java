/*
 * Shares one note as a link. shareLink checks the network and the login, then reuses the note's
 * shareUrl if it already has one. Otherwise it shows a progress dialog, waits for SyncManager to
 * confirm the note is synced, and asks NetManager for the link on a background thread. Every
 * successful route ends in shareLinkPlatFrom, which hands the note to the ShareContentUtils call
 * for the chosen platform and logs it, or copies the link. The dialog field is the only state
 * shared across these steps: it is shown before the sync check and dismissed after a sync failure
 * and after the fetch.
 */
package com.weldario.app.unit.compoment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;

import com.weldario.app.unit.R;
import com.weldario.app.unit.util.ShareContentUtils;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.LocalLogManager;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.SyncManager;
import com.weldario.mark.model.manager.UserManager;

import java.io.IOException;

public class ShareLoadUrlUtils {

    private Activity mActivity;
    /**
     * Set by showSahreUrlDialog and read by dismissShareUrlDialog; each show replaces it, so only
     * the latest dialog can be dismissed.
     */
    ProgressDialog mLoadShareUrlDialog;

    public ShareLoadUrlUtils(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Stops with a toast, before any dialog appears, when there is no connection, when there is no
     * user, or when isDidUser is true; the later logging calls rely on a user being present.
     */
    public void shareLink(final ShareContentUtils.ShareType shareType, final BaseDataInfo dataInfo) {
        if (!CommUtils.hasInternet()) {
            CommUtils.showToast(
                    mActivity.getString(R.string.share_utils_should_networking));
            return;
        }

        if (UserManager.getInstance().getUserInfo() == null
                || UserManager.getInstance().isDidUser()) {
            CommUtils.showToast(mActivity.getString(R.string.share_utils_share_after_login));
            return;
        }

        // 先分享已同步过的笔记
        if (dataInfo.shareUrl != null && dataInfo.shareUrl.length() > 0) {
            shareLinkPlatFrom(shareType, dataInfo);
        } else {
            // With no link yet, the dialog goes up first so it covers both the sync wait and the
            // fetch; each exit path dismisses it.
            showSahreUrlDialog();
            SyncManager.isSyncComplated(dataInfo.dataId, new ICallBack() {
                @Override
                public void onSuccess(Object... objects) {
                    // The link is requested only after the sync check reports success; on failure
                    // nothing is fetched.
                    getDataInfoShareUrl(shareType, dataInfo);
                }

                @Override
                public void onFailed(Object... objects) {
                    dismissShareUrlDialog();
                    CommUtils.showToast(mActivity.getString(R.string.share_utils_upload_failed));
                }
            });
        }
    }

    private void getDataInfoShareUrl(final ShareContentUtils.ShareType shareType, final BaseDataInfo dataInfo) {
        // The request runs in doInBackground, off the UI thread, while onPostExecute runs on the
        // UI thread, so the dialog and toast calls happen there. The argument passed to execute is
        // never read.
        new AsyncTask<Object, Object, Object>() {
            UserInfo user;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Object doInBackground(Object... arg0) {
                try {
                    user = UserManager.getInstance().getUserInfo();
                    boolean result = NetManager.shareUrl(user, dataInfo);
                    return result;
                } catch (IOException e) {
                    // An IOException becomes a false result, and the exception message is stored
                    // on the user so onPostExecute can show it as a toast.
                    user.errorMsg = e.getMessage();
                    return false;
                }

            }

            @Override
            protected void onPostExecute(Object arg0) {
                dismissShareUrlDialog();
                // doInBackground always returns a Boolean, so this cast holds. If shareUrl returns
                // false without an exception, the toast shows whatever errorMsg the user already
                // carries.
                if ((Boolean) arg0) {
                    // 分享这条笔记的链接
                    shareLinkPlatFrom(shareType, dataInfo);
                } else {
                    CommUtils.showToast(user.errorMsg);
                }
            }
        }.execute(0);
    }

    private void showSahreUrlDialog() {
        try {
            mLoadShareUrlDialog = new ProgressDialog(mActivity);
            // Back can cancel the dialog, but a touch outside cannot. Any exception while creating
            // or showing it is dropped, so sharing goes on without a dialog.
            mLoadShareUrlDialog.setCancelable(true);
            mLoadShareUrlDialog.setCanceledOnTouchOutside(false);
            mLoadShareUrlDialog.setMessage(mActivity.getString(R.string.share_utils_upload_success));
            mLoadShareUrlDialog.show();
        } catch (Exception e) {
        }
    }

    private void dismissShareUrlDialog() {
        try {
            if (mLoadShareUrlDialog != null && mLoadShareUrlDialog.isShowing()) {
                mLoadShareUrlDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    private void shareLinkPlatFrom(ShareContentUtils.ShareType share_type, BaseDataInfo dataInfo) {
        // Each of the five social types calls its ShareContentUtils method, then logs the login
        // name, the dataId and a per-platform tag. COPY copies the current dataInfo.shareUrl
        // without logging, and any other type does nothing.
        switch (share_type) {
            case WEIX:
                // 分享微信
                ShareContentUtils.ShareContent(mActivity, ShareContentUtils.ShareType.WEIX, dataInfo, "from_diary");
                LocalLogManager.getInstance().doLogShareMail(UserManager.getInstance().getUserInfo().loginname,
                        dataInfo.dataId, "LinkToWeixin");
                break;
            case FRIEND:
                // 分享朋友圈
                ShareContentUtils.ShareContent(mActivity, ShareContentUtils.ShareType.FRIEND, dataInfo, "from_diary");
                LocalLogManager.getInstance().doLogShareMail(UserManager.getInstance().getUserInfo().loginname,
                        dataInfo.dataId, "LinkToTimeline");
                break;
            case SINA:
                // 分享新浪微博
                ShareContentUtils.shareContentToSINA(mActivity, dataInfo, "from_diary");
                LocalLogManager.getInstance().doLogShareMail(UserManager.getInstance().getUserInfo().loginname,
                        dataInfo.dataId, "LinkToWeibo");
                break;
            case QQ:
                // 分享QQ好友
                ShareContentUtils.shareContentToQQ(mActivity, dataInfo);
                LocalLogManager.getInstance().doLogShareMail(UserManager.getInstance().getUserInfo().loginname,
                        dataInfo.dataId, "LinkToQQ");
                break;
            case QZONE:
                // 分享QQ空间
                ShareContentUtils.shareContentToQZone(mActivity, dataInfo);
                LocalLogManager.getInstance().doLogShareMail(UserManager.getInstance().getUserInfo().loginname,
                        dataInfo.dataId, "LinkToQZone");
                break;
            case COPY:
                // 复制链接
                copyLink(dataInfo.shareUrl);
                break;
            default:
                break;
        }
    }

    /**
     * 复制链接到粘贴板
     */
    private void copyLink(String mShareLinkUrl) {
        // The clipboard is fetched through the application context; the confirmation toast appears
        // only when a ClipboardManager was returned.
        Context context = mActivity.getApplicationContext();
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb != null) {
            ClipData clip = ClipData.newPlainText("text", mShareLinkUrl);
            cmb.setPrimaryClip(clip);
            CommUtils.showToast(mActivity.getString(R.string.share_utils_link_copy));
        }
    }
}
