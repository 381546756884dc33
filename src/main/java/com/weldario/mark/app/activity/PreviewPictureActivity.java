/*
 * Renders a note's HTML in a DiaryViewer and turns that rendering into a JPEG that can be saved to
 * storage or shared, or, when opened in link mode, shares the note's link instead. Intent extras
 * choose the layout and the HTML. The save and share buttons start LoadImageTask, which captures
 * the viewer as a Picture; markPic then sizes a bitmap and savePic draws into it and writes the
 * file. snapShot, picBitmap and path carry state between these steps, so sharing a picture depends
 * on a save having run first.
 */
package com.weldario.mark.app.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.weldario.mark.app.R;
import com.weldario.mark.app.compoment.ShareContentUtils;
import com.weldario.mark.app.view.DiaryViewer;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.UserManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Handles the back, save and share buttons itself; the popup menus use their own anonymous
 * listeners.
 */
public class PreviewPictureActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_preview_share;
    /**
     * WECHAT (0) is the flag used by the save button and is the only flag that makes savePic toast
     * the saved path.
     */
    private final int WECHAT = 0;
    /**
     * FRIEND_CIRCLE (1) is the only flag after which LoadImageTask opens the picture share menu;
     * the share button passes the literal 1, which equals it.
     */
    private final int FRIEND_CIRCLE = 1;
    private final int SINA = 2;
    private DataInfo mDataInfo;
    private String mTemplateName = "";
    private String mDoc = "";
    private DiaryViewer diary_preview_container;
    private PopupWindow sharePlatFromPop;
    /**
     * The value "link" switches the screen to link-preview mode: no saving, and sharing sends the
     * link rather than a picture.
     */
    private String from = "";

    /**
     * Template names matched exactly against the shareTemplate extra to pick the weighted layout.
     */
    private String[] templateNames = new String[]{"ShuiMoMeiHua"};
    /**
     * Set on the UI thread by LoadImageTask and drawn into picBitmap by savePic.
     */
    private Picture snapShot;
    /**
     * Once non-null, later save and share clicks reuse it instead of capturing again.
     */
    private Bitmap picBitmap;
    private ImageView iv_pic_preview;
    private ImageView iv_save_pic;
    private ProgressDialog mTaskDialog;

    private LoadImageTask mLoadImageTask;
    /**
     * Reset to "" at the start of each write in savePic and set only after the file is closed; the
     * picture share menu sends this path.
     */
    private String path = "";
    private TextView capture_preview_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here because the layout depends on it; initData reads it again.
        mTemplateName = getIntent().getStringExtra("shareTemplate");
        //判断当前笔记是力图模板还是水墨模板 使用不同的布局文件
        int resId = R.layout.activity_preview_picture;
        // For example, "ShuiMoMeiHua" selects the weighted layout; a null template name makes
        // equals return false, so the default layout stays.
        for (String tempName : templateNames) {
            if (!tempName.isEmpty() && tempName.equals(mTemplateName)) {
                resId = R.layout.activity_preview_picture_weight;
            }
        }
        setContentView(resId);
        // initView must run first, because initListener and initData both use views found there.
        initView();
        initListener();
        initData();
        // The HTML is loaded only when the data, template name and document are all present;
        // otherwise the viewer stays empty.
        if (mDataInfo != null && mTemplateName != null && !mTemplateName.isEmpty() && mDoc != null && !mDoc.isEmpty()) {
            initShow();
        }
    }

    private void initShow() {
        // This one data id loads with a null base URL, so relative references are not resolved
        // against any template folder.
        if ("1001_1438963200000".equals(mDataInfo.dataId)) {
            diary_preview_container.loadDataWithBaseURL(null, mDoc, "text/html", "utf-8", null);
        } else {
            diary_preview_container.loadDataWithBaseURL("file://" + ResourceManager.getInstance().TEMPLATE_PATH + File.separator + mTemplateName + File.separator, mDoc, "text/html", "utf-8", null);
        }
    }

    public void loadImage(int flag) {
        // Cancels any earlier capture, and a new task is built each time because an AsyncTask can
        // execute only once.
        if (null != mLoadImageTask) {
            mLoadImageTask.cancel(true);
        }
        mLoadImageTask = new LoadImageTask(flag);
        mLoadImageTask.execute();
    }

    /**
     * Allocates an RGB_565 bitmap (2 bytes per pixel, no alpha) sized to the snapshot; for example
     * 1080x6000 needs about 13 MB. On OutOfMemoryError it shows a toast, closes the progress
     * dialog and returns without saving.
     */
    private void markPic(final int flag) {
        try {
            if (snapShot != null) {
                picBitmap = Bitmap.createBitmap(snapShot.getWidth(), snapShot.getHeight(), Bitmap.Config.RGB_565);
            }
        } catch (OutOfMemoryError e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PreviewPictureActivity.this, "图片太大，无法分享", Toast.LENGTH_SHORT).show();
                    if (null != mTaskDialog && mTaskDialog.isShowing()) {
                        mTaskDialog.dismiss();
                    }
                }
            });

            e.printStackTrace();
            return;
        }
        // If there was no snapshot, picBitmap may still be null and nothing is saved.
        if (picBitmap != null) {
            savePic(flag);
        }
        // Turns off the drawing cache that onPreExecute turned on.
        diary_preview_container.setDrawingCacheEnabled(false);
    }


    private void initData() {
        mDataInfo = (DataInfo) getIntent().getSerializableExtra("shareDataInfo");
        mTemplateName = getIntent().getStringExtra("shareTemplate");
        mDoc = getIntent().getStringExtra("shareDoc");
        from = getIntent().getStringExtra("from");
        // Link mode retitles the screen and hides the save button.
        if (!from.isEmpty() && from.equals("link")) {
            //链接的网页预览 不需要存储
            capture_preview_name.setText("网页预览");
            iv_save_pic.setVisibility(View.GONE);
        }

    }


    private void initView() {
        iv_preview_share = (ImageView) findViewById(R.id.iv_preview_share);
        diary_preview_container = (DiaryViewer) findViewById(R.id.diary_preview_container);

        iv_pic_preview = (ImageView) findViewById(R.id.iv_pic_preview);
        iv_save_pic = (ImageView) findViewById(R.id.iv_save_pic);

        capture_preview_name = (TextView) findViewById(R.id.capture_preview_name);
    }

    private void initListener() {
        iv_preview_share.setOnClickListener(this);
        iv_save_pic.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                finish();
                break;
            //保存图片
            case R.id.iv_save_pic:
                // Reuses an existing bitmap; otherwise captures with WECHAT so the path toast
                // appears once the file is written.
                if (picBitmap != null) {
                    savePic(WECHAT);
                } else {
                    loadImage(WECHAT);
                }

                break;
            //点击分享
            case R.id.iv_preview_share:
                //判断是否是链接分享落地页的分享
                if (!from.isEmpty() && from.equals("link")) {
                    //判断是否已有分享链接
                    if (mDataInfo.shareUrl == null || mDataInfo.shareUrl.length() <= 0) {
                        // Fetches a share URL for the note before showing the link menu. A
                        // non-cancelable dialog blocks input while NetManager.shareUrl runs in the
                        // background. An IOException stores its message in user.errorMsg, which
                        // onPostExecute shows as a toast; on success the link menu opens.
                        new AsyncTask<Object, Object, Object>() {
                            ProgressDialog mLoadShareUrlDialog;
                            UserInfo user;

                            @Override
                            protected void onPreExecute() {
                                mLoadShareUrlDialog = new ProgressDialog(PreviewPictureActivity.this);
                                mLoadShareUrlDialog.setCancelable(false);
                                mLoadShareUrlDialog.setMessage("分享链接加载中...");
                                mLoadShareUrlDialog.show();
                            }

                            @Override
                            protected Object doInBackground(Object... params) {
                                Boolean isSuccess;

                                try {

                                    user = UserManager.getInstance().getUserInfo();
                                    isSuccess = NetManager.shareUrl(user, mDataInfo);

                                } catch (IOException e) {
                                    user.errorMsg = e.getMessage();
                                    isSuccess = false;

                                }
                                return isSuccess;
                            }

                            @Override
                            protected void onPostExecute(Object aBoolean) {

                                if (null != mLoadShareUrlDialog && mLoadShareUrlDialog.isShowing()) {
                                    mLoadShareUrlDialog.dismiss();
                                }
                                // Unboxes the Boolean returned by doInBackground.
                                if ((boolean) aBoolean) {
                                    shareLinkPlatFrom();
                                } else {
                                    toast(user.errorMsg);
                                }
                            }
                        }.execute(0);
                    } else {
                        shareLinkPlatFrom();
                    }
                } else {
                    // With a bitmap already made, the menu opens at once and uses the path from
                    // the last save; otherwise a capture runs and LoadImageTask opens the menu
                    // afterwards.
                    if (picBitmap != null) {
                        chooseSharePlatform();
                    } else {
                        loadImage(1);
                    }
                }
                break;
        }
    }

    /**
     * Redraws the snapshot into picBitmap on every call. When a storage card is present, it writes
     * a quality-100 JPEG named after the note's dataId, so saving the same note again replaces the
     * file; e.g. dataId "42" gives yinji_42.jpg in the app folder. Without a card no file is
     * written and path keeps its previous value.
     */
    private void savePic(int flag) {
        Canvas canvas = new Canvas(picBitmap);
        snapShot.draw(canvas);

        if (CommUtils.hasSDCard()) {
            File file = null;
            // 获得存储卡的路径
            File sdCardDir = Environment.getExternalStorageDirectory();
            String pathString = sdCardDir.getAbsolutePath() + File.separator + "YinJiNote";
            file = new File(pathString + File.separator);
            if (!file.exists()) {
                file.mkdirs();
            }
            // 创建文件
            File f = new File(file, "yinji_" + mDataInfo.dataId + ".jpg");
            // Cleared before writing, so a failed write leaves path empty instead of pointing to
            // an older file.
            path = "";
            try {
                // Any old file is deleted and recreated. A failure here is only logged, and the
                // stream still tries to open the file.
                if (f.exists()) {
                    f.delete();
                }
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                FileOutputStream out = new FileOutputStream(f);
                picBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                path = f.getAbsolutePath();

                // Only the save button's flag reports the path; a share capture saves silently.
                if (flag == WECHAT) {
                    CommUtils.showToast("路径保存为：" + path);
                }


            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * 分享链接到第三方平台
     */
    private void shareLinkPlatFrom() {
        // Shares mDataInfo to the chosen platform with the source tag "from_diary". Any menu entry
        // routed here closes the menu, including the two entries that match no case.
        sharePlatFromPop = showContentShareWindow(findViewById(R.id.ll_preview_view), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.tv_catt_weix_share:
                        ShareContentUtils.ShareContent(PreviewPictureActivity.this, ShareContentUtils.ShareType.WEIX, mDataInfo, "from_diary");
                        break;
                    case R.id.tv_catt_friend_share:
                        ShareContentUtils.ShareContent(PreviewPictureActivity.this, ShareContentUtils.ShareType.FRIEND, mDataInfo, "from_diary");
                        break;
                    case R.id.tv_catt_sina_share:
                        ShareContentUtils.shareContentToSINA(PreviewPictureActivity.this, mDataInfo, "from_diary");
                        break;
                }
                if (sharePlatFromPop != null && sharePlatFromPop.isShowing()) {
                    sharePlatFromPop.dismiss();
                }
            }
        });
    }


    /**
     * 选择分享到哪个平台
     */
    private void chooseSharePlatform() {
        // The WeChat friend and circle entries send the file at path; the Sina entry shares
        // mDataInfo tagged "from_pic".
        sharePlatFromPop = showContentShareWindow(findViewById(R.id.ll_preview_view), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_catt_weix_share:
                        ShareContentUtils.sharePictoFriend(PreviewPictureActivity.this, null, path);
                        break;
                    case R.id.tv_catt_friend_share:
                        ShareContentUtils.sharePictoFriendCircle(PreviewPictureActivity.this, null, path);
                        break;
                    case R.id.tv_catt_sina_share:
                        ShareContentUtils.shareContentToSINA(PreviewPictureActivity.this, mDataInfo, "from_pic");
                        break;
                }
                if (sharePlatFromPop != null && sharePlatFromPop.isShowing()) {
                    sharePlatFromPop.dismiss();
                }
            }
        });
    }

    private PopupWindow showContentShareWindow(View parentView, View.OnClickListener listener) {

        // Dims the activity to half opacity while the menu shows; the dismiss listener restores
        // full opacity.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);

        View view = LayoutInflater.from(this).inflate(R.layout.pop_content_share, null);
        final PopupWindow popupWindow = new PopupWindow();
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.setOutsideTouchable(true);
        // Set together with outside-touchable, so a touch outside the menu closes it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        // All five share entries use the caller's listener; cancel only dismisses the menu.
        view.findViewById(R.id.tv_catt_sina_share).setOnClickListener(listener);
        view.findViewById(R.id.tv_catt_weix_share).setOnClickListener(listener);
        view.findViewById(R.id.tv_catt_friend_share).setOnClickListener(listener);
        view.findViewById(R.id.tv_catt_message_share).setOnClickListener(listener);
        view.findViewById(R.id.to_yinji_friends).setOnClickListener(listener);
        view.findViewById(R.id.tv_catt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }

    private class LoadImageTask extends AsyncTask<String, Void, Void> {
        /**
         * Set from loadImage and passed on to markPic and savePic.
         */
        int flag = -1;

        public LoadImageTask(int flag) {
            super();
            this.flag = flag;
        }

        @Override
        protected Void doInBackground(String... arg0) {
            // Waits 500 ms so the viewer can finish rendering. capturePicture runs on the UI
            // thread and is queued there before doInBackground returns, ahead of onPostExecute.
            SystemClock.sleep(500);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    snapShot = diary_preview_container.capturePicture();
                }
            });


            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable progress dialog blocks input while the image is built.
            mTaskDialog = new ProgressDialog(PreviewPictureActivity.this);
            mTaskDialog.setCancelable(false);
            mTaskDialog.setMessage("图片生成中...");
            mTaskDialog.show();
            diary_preview_container.setDrawingCacheEnabled(true);
        }

        @Override
        protected void onPostExecute(Void params) {
            markPic(flag);
            // The share menu opens only for the share flag and only when a bitmap was made.
            if (picBitmap != null && flag == FRIEND_CIRCLE) {
                chooseSharePlatform();
            }

            // Dismissing here also covers the success path; markPic's error path may have closed
            // the dialog already.
            mTaskDialog.dismiss();
        }
    }

}
