/*
 * Shows one saved mark in a web view and handles its share, edit and delete actions. The
 * constructor's initData builds template paths from the mark's ntype and templateName, then parses
 * that template's index.html with Jsoup and adds script and stylesheet tags. The result is loaded
 * into the activity's container, and once that page has loaded, the mark's content is passed to
 * the page's cj_editor.init call. Sharing checks network, login and sync state and fetches a share
 * URL in the background when the mark has none; only then does it call the platform share.
 * Deleting goes through a confirm dialog.
 */
package com.weldario.app.note.controller;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.note.R;
import com.weldario.app.note.activity.CollectMarkListActivity;
import com.weldario.app.note.activity.MarkViewActivity;
import com.weldario.app.note.activity.WebCollectEditorActivity;
import com.weldario.app.unit.util.ShareContentUtils;
import com.weldario.app.unit.view.DiaryViewer;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.LocalLogManager;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.SyncManager;
import com.weldario.mark.model.manager.TrashManager;
import com.weldario.mark.model.manager.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class MarkViewController extends BaseController {
    /**
     * Template folder, ending in a separator; it is also the page's base URL, so relative links in
     * index.html resolve inside it.
     */
    private String baseTemplatePath;
    private Document loadDoc;
    private MarkViewActivity mActivity;
    public String jsBasePath = "";
    /**
     * Tag strings added to the template body; each source is an absolute file URL under a
     * ResourceManager path.
     */
    private String newBrowsterScriptMark = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/new_browster.js\"></script>\n";
    public String themeScript = "";
    public String jsBrowsedPagePath = "";
    private String themejqueryCssMark = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file://" + ResourceManager.WEB_THEME_CSS_PATH + "\">\n";
    private String jqueryScriptMark = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/jquery-1.11.3.min.js\"></script>\n";

    public MarkViewController(BaseActivity activity) {
        super(activity);
        // initData reads mActivity, so initView must already have assigned it by the time the
        // constructor reaches this call.
        initData();
    }

    @Override
    protected void initView() {
        mActivity = (MarkViewActivity) currAct;
    }

    @Override
    protected void initData() {

        loadTheme(mActivity.markDataInfo.ntype, mActivity.markDataInfo.templateName);

    }

    /**
     * load适配模板
     */
    private void loadTheme(String ntype, String name) {
        // Example: ntype "note" and name "blue" give THEME_PATH/note/blue/, its js folder with
        // browsedPage.js inside, and theme.js one level up in THEME_PATH/note.
        baseTemplatePath = ResourceManager.THEME_PATH + File.separator + ntype + File.separator + name + File.separator;
        jsBasePath = baseTemplatePath + "js";
        jsBrowsedPagePath = "<script src=\"file://" + jsBasePath + "/browsedPage.js\"></script>\n";
        themeScript = "<script src=\"file://" + ResourceManager.THEME_PATH + File.separator + ntype + "/theme.js\"></script>\n";
        initloadUrl(new File(baseTemplatePath + "index.html"));
    }

    /**
     * 初始化loadurl 信息
     */
    private void initloadUrl(File mIndexFile) {
        // On a read failure the loading animation is stopped, loadDoc stays null and nothing is
        // loaded.
        try {
            loadDoc = Jsoup.parse(mIndexFile, "UTF-8", "");
        } catch (IOException e) {
            e.printStackTrace();
            mActivity.animationDrawable.stop();
            mActivity.animationIV.setVisibility(View.GONE);
        }

        if (loadDoc != null) {
            // Each prepend puts its tag first, so the body opens with the theme CSS link and then
            // jQuery. Appends keep call order, so new_browster.js, theme.js and browsedPage.js
            // close the body in that order.
            loadDoc.body().prepend(jqueryScriptMark);
            loadDoc.body().prepend(themejqueryCssMark);
            loadDoc.body().append(newBrowsterScriptMark);
            loadDoc.body().append(themeScript);
            loadDoc.body().append(jsBrowsedPagePath);

            // Loads the edited HTML text instead of the file itself, with the template folder as
            // the base URL.
            mActivity.mContainer.loadDataWithBaseURL("file://" + baseTemplatePath, loadDoc.toString(),
                    "text/html", "utf-8", null);
        }
    }

    @Override
    protected void initEventListener() {
        mActivity.iv_mark_view_share.setOnClickListener(this);
        mActivity.iv_mark_view_delete.setOnClickListener(this);
        mActivity.go_to_weixin.setOnClickListener(this);
        mActivity.go_to_pengyouquan.setOnClickListener(this);
        mActivity.go_to_sina.setOnClickListener(this);
        mActivity.go_to_qq.setOnClickListener(this);
        mActivity.go_to_qqzone.setOnClickListener(this);
        mActivity.mark_edit.setOnClickListener(this);
        // The content is passed only after the page has loaded. It goes through formatThemeHtml
        // and is placed inside a single-quoted JavaScript argument, with 'android' as the second
        // argument. The loading animation stops here.
        mActivity.mContainer.setLoadFinishListener(new DiaryViewer.LoadFinishListener() {
            @Override
            public void loadFinish() {
                String s = CommUtils.formatThemeHtml(mActivity.markDataInfo.dataContent);
                mActivity.mContainer.loadUrl("javascript:cj_editor.init('" + s + "','android')");
                mActivity.animationDrawable.stop();
                mActivity.animationIV.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_mark_view_share) {
            // The share icon only opens the share layout; the platform buttons below do the
            // sharing.
            mActivity.layoutMarkShare.showChangeLayout(true);
        } else if (id == R.id.iv_mark_view_delete) {
            showDeleteDialog();
        } else if (id == R.id.mark_edit) {
            // Opens the editor on this mark as an existing entry and closes the viewer.
            Intent mIntent = new Intent(mActivity, WebCollectEditorActivity.class);
            mIntent.putExtra("isNew", false);
            mIntent.putExtra("markinfo", mActivity.markDataInfo);
            mActivity.startActivity(mIntent);
            mActivity.finish();
        } else if (id == R.id.go_to_weixin) {
            // Each platform button records an analytics event and then shares with its own type.
            MobclickAgent.onEvent(mActivity, "标注分享到微信");
            shareLink(ShareContentUtils.ShareType.WEIX);
        } else if (id == R.id.go_to_pengyouquan) {
            MobclickAgent.onEvent(mActivity, "标注分享到朋友圈");
            shareLink(ShareContentUtils.ShareType.FRIEND);
        } else if (id == R.id.go_to_sina) {
            MobclickAgent.onEvent(mActivity, "标注分享到微博");
            shareLink(ShareContentUtils.ShareType.SINA);
        } else if (id == R.id.go_to_qq) {
            MobclickAgent.onEvent(mActivity, "标注分享到QQ");
            shareLink(ShareContentUtils.ShareType.QQ);
        } else if (id == R.id.go_to_qqzone) {
            MobclickAgent.onEvent(mActivity, "标注分享到QZone");
            shareLink(ShareContentUtils.ShareType.QZONE);
        }
    }

    private void shareLink(final ShareContentUtils.ShareType mShareType) {
        // The share layout closes before any check, so it is hidden whatever the outcome.
        mActivity.layoutMarkShare.showChangeLayout(false);
        //分享链接先判断网络
        if (!CommUtils.hasInternet()) {
            CommUtils.showToast(mActivity.getResources().getString(R.string.share_need_net));
            return;
        }

        //分享链接，判断用户登录
        if (UserManager.getInstance().getUserInfo() == null
                || UserManager.getInstance().getUserInfo().userid.equals(CommUtils.getDeviceId())) {
            // Reached when there is no user, or when the userid equals the device id; both count
            // as not logged in.
            CommUtils.showToast(mActivity.getResources().getString(R.string.share_need_login));
        } else {

            //判断 是否已同步
            if (!SyncManager.isSynced(mActivity.markDataInfo.dataId)) {
                // Only synced marks can be shared.
                CommUtils.showToast(mActivity.getResources().getString(R.string.share_need_sync));
                return;
            }

            //如果要分享的链接已经存在
            if (mActivity.markDataInfo.shareUrl != null &&
                    mActivity.markDataInfo.shareUrl.length() > 0) {
                // A non-empty shareUrl is shared at once; otherwise a background task first asks
                // the server for one.
                shareLinkPlatFrom(mShareType);
                //如果要分享的链接不存在，顺便在这里生成shareurl
            } else {
                final AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>() {
                    private UserInfo user;
                    ProgressDialog mLoadShareUrlDialog;

                    @Override
                    protected void onPreExecute() {
                        // Back cancels the progress dialog, an outside touch does not.
                        mLoadShareUrlDialog = new ProgressDialog(mActivity);
                        mLoadShareUrlDialog.setCancelable(true);
                        mLoadShareUrlDialog.setCanceledOnTouchOutside(false);
                        mLoadShareUrlDialog.setMessage(mActivity.getResources().getString(R.string.share_link_loading));
                        mLoadShareUrlDialog.show();
                    }

                    @Override
                    protected Object doInBackground(Object... params) {
                        try {
                            // Returns the result of NetManager.shareUrl, which onPostExecute casts
                            // to boolean. An IOException stores its message on the user object and
                            // returns false.
                            user = UserManager.getInstance().getUserInfo();
                            return NetManager.shareUrl(user, mActivity.markDataInfo);
                        } catch (IOException e) {
                            user.errorMsg = e.getMessage();
                            return false;
                        }
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        if (mLoadShareUrlDialog != null && mLoadShareUrlDialog.isShowing()) {
                            mLoadShareUrlDialog.dismiss();
                        }
                        // True shares with the type captured from shareLink; false shows the
                        // stored error message.
                        if ((boolean) o) {
                            //服务器端生成链接成功
                            shareLinkPlatFrom(mShareType);
                        } else {
                            //生成shareurl，失败
                            CommUtils.showToast(user.errorMsg);
                        }
                    }
                };
                asyncTask.execute(0);
            }
        }
    }

    private void shareLinkPlatFrom(ShareContentUtils.ShareType mShareType) {
        // Each case shares and then logs the action with the user's loginname, the mark id and a
        // platform label. WEIX, FRIEND and SINA pass "from_diary"; QQ and QZONE use their own
        // calls without it.
        switch (mShareType) {
            case WEIX:
                ShareContentUtils.ShareContent(mActivity, ShareContentUtils.ShareType.WEIX, mActivity.markDataInfo, "from_diary");
                LocalLogManager.getInstance().doLogShareMail(UserManager.getInstance().getUserInfo().loginname,
                        mActivity.markDataInfo.dataId, "LinkToWeixin");
                break;
            case FRIEND:
                ShareContentUtils.ShareContent(mActivity, ShareContentUtils.ShareType.FRIEND, mActivity.markDataInfo, "from_diary");
                LocalLogManager.getInstance().doLogShareMail(UserManager.getInstance().getUserInfo().loginname,
                        mActivity.markDataInfo.dataId, "LinkToTimeline");
                break;
            case SINA:
                ShareContentUtils.shareContentToSINA(mActivity, mActivity.markDataInfo, "from_diary");
                LocalLogManager.getInstance().doLogShareMail(UserManager.getInstance().getUserInfo().loginname,
                        mActivity.markDataInfo.dataId, "LinkToWeibo");
                break;
            case QQ:
                ShareContentUtils.shareContentToQQ(mActivity, mActivity.markDataInfo);
                LocalLogManager.getInstance().doLogShareMail(UserManager.getInstance().getUserInfo().loginname,
                        mActivity.markDataInfo.dataId, "LinkToQQ");
                break;
            case QZONE:
                ShareContentUtils.shareContentToQZone(mActivity, mActivity.markDataInfo);
                LocalLogManager.getInstance().doLogShareMail(UserManager.getInstance().getUserInfo().loginname,
                        mActivity.markDataInfo.dataId, "LinkToQZone");
                break;
        }
    }

    /**
     * 弹出删除dialog
     */
    private void showDeleteDialog() {
        // The confirm button is opaque red; no action is bound to the negative button.
        new MaterialDialog.Builder(mActivity)
                .content(mActivity.getResources().getString(R.string.delete_this_mark))
                .positiveText(mActivity.getResources().getString(R.string.notebook_cover_del))
                .positiveColor(0xffff0000)
                .negativeText(R.string.template_delete_no)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Deletes just this mark through TrashManager, raises
                        // CollectMarkListActivity's static shoud_load_agin_mark_list flag and
                        // closes the viewer.
                        ArrayList<String> deleteNoteids = new ArrayList<>();
                        deleteNoteids.add(mActivity.markDataInfo.dataId);
                        TrashManager.deleteTrashData(deleteNoteids);
                        CommUtils.showToast(mActivity.getResources().getString(R.string.delete_success));
                        CollectMarkListActivity.shoud_load_agin_mark_list=true;
                        mActivity.finish();
                    }
                })
                .show();
    }
}
