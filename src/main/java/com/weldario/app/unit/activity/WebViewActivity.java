/*
 * Hosts a WebView that shows either an in-app page passed as the "dataUrl" extra or a link pulled
 * from text shared into the app, with the "URL_Channel" extra choosing extra JavaScript bridges
 * and back behaviour. For a page URL the user token is fetched first, turned into a cookie when
 * GET_TOKEN is handled, and only then does CALL_INIT_DATA load the page; a failed token fetch goes
 * straight to loading without the cookie. File uploads from the page pass through a camera
 * permission check, a system chooser and onActivityResult back to the callback stored from the
 * WebView. Pages can also ask for a share image stamped with the user ID. On destroy all cookies
 * and WebView caches are wiped.
 */
package com.weldario.app.unit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.ShareTemplateLock;
import com.weldario.app.unit.util.ShareContentUtils;
import com.weldario.app.unit.util.ShareContentUtils.ShareType;
import com.weldario.app.unit.view.SampleColorProgressBar;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.location.LocationInfo;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.LocationManager;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.multiphoto.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WebViewActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Message codes dispatched through sendMainHandlerMessage and handled in
     * processMainHandleMessage; REQUEST_CAMERA is the permission request code matched in
     * onRequestPermissionsResult.
     */
    private static final int GET_TOKEN = 123;
    private static final int JS_CALL_RELOAD = 16;
    private static final int CALL_INIT_DATA = 125;
    private static final int REQUEST_CAMERA = 10112;

    public WebView webview_container;
    public ImageView iv_big_pic_share;
    public TextView tv_title;
    public TextView tv_cancel;
    public TextView tv_save;
    public ImageView iv_back;
    private SampleColorProgressBar sb_progress;
    public String dataUrl;
    public String tokenOrCookies;
    public String channel;//标识页面的来源渠道
    /**
     * Single-file upload callback used on the pre-21 branch of onActivityResult;
     * mUploadMessageArray is the one set by onShowFileChooser.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageArray;
    private WebChromeClient.FileChooserParams mFileChooserParams;
    public String dataTitle;
    private static final int FILE_CHOOSER_REQUEST_CODE = 1;
    /**
     * Holds a "file:" URI string of the camera output file, used as the upload result when the
     * camera returns no intent.
     */
    private String photoPath;
    /**
     * Kept so saveBitmap can dismiss the share window before drawing.
     */
    private PopupWindow popupWindow;
    private ShareTemplateLock shareTemplateLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_web_view);
        // channel may be null, so each comparison below checks it first; any unknown or missing
        // channel falls to the last branch.
        channel = getIntent().getStringExtra("URL_Channel");
        dataUrl = getIntent().getStringExtra("dataUrl");
        initView();
        // Every named channel takes the same token path: success posts GET_TOKEN with the token,
        // failure posts CALL_INIT_DATA so the page still loads, just without the token cookie.
        if(channel!=null&&channel.equals("fromEMailBind")){
            UserManager.getInstance().getToken(new ICallBack() {
                @Override
                public void onSuccess(Object... args) {
                    sendMainHandlerMessage(GET_TOKEN,args[0]);
                }

                @Override
                public void onFailed(Object... args) {
                    sendMainHandlerMessage(CALL_INIT_DATA,null);
                }
            });
        }else if(channel!=null&&channel.equals("fromOpenPermission")){
            // Lets the page close this activity by calling
            // PermissionPageFinsh.permissionPageFinsh().
            webview_container.addJavascriptInterface(new PermissionPageFinsh(), "PermissionPageFinsh");
            UserManager.getInstance().getToken(new ICallBack() {
                @Override
                public void onSuccess(Object... args) {
                    sendMainHandlerMessage(GET_TOKEN,args[0]);
                }

                @Override
                public void onFailed(Object... args) {
                    sendMainHandlerMessage(CALL_INIT_DATA,null);
                }
            });
        }else if(channel!=null&&channel.equals("fromGetMoreSpace")){
            // shareTemplateLock is created only on this channel, which is also the only place
            // BindWX and CopyAndNotifyWX are registered and the only case onResume touches it, so
            // those uses never see it null.
            shareTemplateLock = new ShareTemplateLock(this);
            shareTemplateLock.setPageIsSpaceSize(true,webview_container);
            webview_container.addJavascriptInterface(new BindWX(), "BindWX");
            webview_container.addJavascriptInterface(new CopyAndNotifyWX(), "CopyAndNotifyWX");
            // Replaces the listener set in initView, so on this channel the back icon closes the
            // screen directly instead of stepping back through page history.
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewActivity.this.finish();
                }
            });
            UserManager.getInstance().getToken(new ICallBack() {
                @Override
                public void onSuccess(Object... args) {
                    sendMainHandlerMessage(GET_TOKEN,args[0]);
                }

                @Override
                public void onFailed(Object... args) {
                    sendMainHandlerMessage(CALL_INIT_DATA,null);
                }
            });
        }else if(channel!=null&&channel.equals("fromTaskCenter")){
            // The share icon is hidden yet still wired, so sharing here is reached through the
            // page calling Share.shareActivity().
            iv_big_pic_share.setVisibility(View.GONE);
            iv_big_pic_share.setOnClickListener(this);
            UserManager.getInstance().getToken(new ICallBack() {
                @Override
                public void onSuccess(Object... args) {
                    sendMainHandlerMessage(GET_TOKEN,args[0]);
                }

                @Override
                public void onFailed(Object... args) {
                    sendMainHandlerMessage(CALL_INIT_DATA,null);
                }
            });
        }else{
            // With no dataUrl the intent is treated as text shared into the app; that path loads
            // the link directly and never fetches a token.
            if(dataUrl==null) {
                handleSendText(getIntent());
            }else {
                UserManager.getInstance().getToken(new ICallBack() {
                    @Override
                    public void onSuccess(Object... args) {
                        sendMainHandlerMessage(GET_TOKEN, args[0]);
                    }

                    @Override
                    public void onFailed(Object... args) {
                        sendMainHandlerMessage(CALL_INIT_DATA,null);
                    }
                });
            }
        }

        dataTitle = getIntent().getStringExtra("dataTitle");
        // The title bar text is shown only for a non-empty title; pages may later change it
        // through ModifyTitle.
        if(!TextUtils.isEmpty(dataTitle)) {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(dataTitle);
        }
        // 初始化Controller
        String packageName = WebViewActivity.this.getPackageName();
        // Builds a controller by reflection from "<packageName>.controller.WebViewController" with
        // a WebViewActivity constructor and adds it to the inherited otherControllers; if the
        // class or constructor is absent the exception is printed and the screen works without it.
        if(!packageName.equals("")){
            try {
                Class controller = Class.forName(packageName+".controller.WebViewController");
                Constructor constructor = controller.getConstructor(WebViewActivity.class);
                Object objController = constructor.newInstance(this);
                otherControllers.add((BaseController) objController);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After returning to this screen on the storage-space channel, the lock gets a chance to
        // finish its binding step and the page is reloaded so it can show the new state.
        if(channel!=null&&channel.equals("fromGetMoreSpace")) {
            shareTemplateLock.bindOAuthResume();
            webview_container.reload();
        }
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_save = (TextView) findViewById(R.id.tv_save);
        iv_big_pic_share = (ImageView) findViewById(R.id.iv_big_pic_share);
        sb_progress = (SampleColorProgressBar) findViewById(R.id.sb_progress);
        webview_container = (WebView) findViewById(R.id.webview_container);
        // JavaScript and DOM storage are needed by the pages and by every bridge registered below.
        webview_container.getSettings().setJavaScriptEnabled(true);
        //获取缓存
        webview_container.getSettings().setAppCacheEnabled(true);
        webview_container.getSettings().setDomStorageEnabled(true);
        webview_container.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webview_container.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21+ http sub-resources inside an https page are refused.
            webview_container.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webview_container.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Calling super returns false, so the WebView follows links itself instead of
                // handing them to another app.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String s) {
                super.onPageFinished(view, s);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                operateProgressBar(false);
                // Replaces the failed page with a bundled error page and hides the progress bar,
                // which otherwise would only hide at 100%.
                webview_container.loadUrl("file:///android_asset/error_page.html");
                receiverError = true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();//证书校验失败时停止加载
            }
        });
        webview_container.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is shown only by initData and the reload paths; reaching 100 hides it,
                // lower values just move it.
                if (newProgress == 100) {
                    operateProgressBar(false);
                } else {
                    sb_progress.setProgress(newProgress);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Shows the alert text as a toast and confirms at once, so the page's alert()
                // returns without a dialog; returning true tells the WebView the alert was handled
                // here.
                ToastUtil.makeText(CommUtils.getContext(),message);
                result.confirm();
                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                // Both values are stored because the chooser may open only later, after the
                // permission callback; returning true obliges this class to call the callback
                // exactly once, which onActivityResult or the denial branch does.
                mFileChooserParams = fileChooserParams;
                mUploadMessageArray = valueCallback;
                // checkReadPermission returns false after requesting the permission, so in that
                // case goToSelect runs from onRequestPermissionsResult instead.
                if (checkReadPermission(android.Manifest.permission.CAMERA,REQUEST_CAMERA)) {
                    goToSelect();
                }
                return true;
            }
        });
        // The app's own pages come with dataUrl. A shared link (no dataUrl) may be any site, so
        // it gets none of the native bridges.
        if (dataUrl != null) {
            webview_container.addJavascriptInterface(new MailJavaScriptInterface(), "JSInterface");
            webview_container.addJavascriptInterface(new ModifyTitle(), "ModifyTitle");
            webview_container.addJavascriptInterface(new GetLocation(), "GetLocation");
            webview_container.addJavascriptInterface(new SBJavaScriptInterface(), "JSInterface");
            webview_container.addJavascriptInterface(new ShareActivity(), "Share");
        }
    }
    private void goToSelect() {
        String[] acceptTypes = mFileChooserParams.getAcceptTypes();
        Intent picture = new Intent("image/*".equals(acceptTypes[0]) ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE);
        // A capture target file is prepared only when some app can handle the capture intent; if
        // creating the file fails the capture option is dropped and only the content picker is
        // offered.
        if (picture.resolveActivity(getPackageManager()) != null) {
            File temp;
            try {
                temp = createImageFile();
                picture.putExtra("PhotoPath", photoPath);
            } catch (IOException ex) {
                temp = null;
            }
            if (temp != null) {
                // Stored with a "file:" prefix so onActivityResult can Uri.parse it directly as
                // the upload result.
                photoPath = "file:" + temp.getAbsolutePath();
                picture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
            } else {
                picture = null;
            }
        }
        Intent content = new Intent(Intent.ACTION_GET_CONTENT);
        content.addCategory(Intent.CATEGORY_OPENABLE);
        content.setType(acceptTypes[0]);
        // The capture intent is offered as an extra entry inside the chooser that wraps the
        // GET_CONTENT picker, so the user can either shoot or pick a file.
        Intent[] intentArray = picture != null ? new Intent[]{picture} : new Intent[]{};
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, content);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "文件选择");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST_CODE);
    }
    /**
     * 检查读取权限（相机权限）
     */
    public boolean checkReadPermission(String need, int requestCode) {
        // Returns true only when the permission is already held; otherwise it starts the request
        // and returns false, and the answer arrives later in onRequestPermissionsResult with the
        // given requestCode.
        boolean permission = true;
        if (ContextCompat.checkSelfPermission(this, need) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{need}, requestCode);
            permission = false;;
        }
        return permission;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CAMERA:
                // A denial answers the page with null and clears the callback so the page can try
                // again; a grant, or an empty permissions array, goes on to open the chooser.
                if (permissions.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "请允许开启摄像头权限", Toast.LENGTH_SHORT).show();
                    if (mUploadMessageArray != null) {
                        mUploadMessageArray.onReceiveValue(null);
                        mUploadMessageArray = null;
                    }
                } else {
                    goToSelect();
                }
                break;
        }
    }
    private File createImageFile() throws IOException {
        // Names follow "img_" plus a yyyyMMdd_HHmmss timestamp plus "_", and createTempFile
        // appends its own unique part and ".jpg", so repeated captures in the same second still
        // get distinct files in the public Pictures folder.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File temp = File.createTempFile(imageFileName, ".jpg", storageDir);
        return temp;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // API 21+ uses the array callback from onShowFileChooser; older versions use the
        // single-Uri callback.
        if (Build.VERSION.SDK_INT >= 21) {
            Uri[] results = null;
            // Any cancel or other request code leaves results null, and null is still passed on
            // below so the pending upload ends.
            if (resultCode == Activity.RESULT_OK && requestCode == FILE_CHOOSER_REQUEST_CODE) {
                if (null == mUploadMessageArray) {
                    return;
                }
                // A camera capture that wrote to EXTRA_OUTPUT returns no intent, so the prepared
                // photoPath becomes the result; a picked file arrives as the intent's data string.
                if (intent == null) {
                    if (photoPath != null) {
                        results = new Uri[]{Uri.parse(photoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            if (mUploadMessageArray != null) {
                // The callback is cleared after use because each one may be answered only once.
                mUploadMessageArray.onReceiveValue(results);
                mUploadMessageArray = null;
            }
        } else {
            if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
                if (null == mUploadMessage) {
                    return;
                }
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }
    }

    private void initData(){
        // Without a connection the bundled error page is shown instead of trying the network.
        if(CommUtils.hasInternet()) {
            operateProgressBar(true);
            webview_container.loadUrl(dataUrl);
        }else{
            webview_container.loadUrl("file:///android_asset/error_page.html");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            back();
        } else if (id == R.id.iv_big_pic_share) {//分享事件
            shareTheActivity();
        }
    }

    private void back() {
        // On the email-bind channel back always returns result code 121 to the caller and closes,
        // ignoring page history; other channels step back through history first.
        if(channel!=null&&channel.equals("fromEMailBind")) {
            setResult(121);
            finish();
        }else{
            if (webview_container.canGoBack()) {
                webview_container.goBack();
            } else {
                finish();
            }
        }
    }

    private void shareTheActivity() {
        popupWindow = ShareContentUtils.showContentShareWindow(WebViewActivity.this, iv_big_pic_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int vid = v.getId();
                // All four targets build the same image; an empty path means it could not be
                // saved, so nothing is shared.
                if (vid == R.id.tv_catt_weix_share) {//微信好友分享--图片
                    String picPath = saveBitmap();
                    if (TextUtils.isEmpty(picPath)) return;
                    sharePicPlatform(ShareType.WEIX, picPath);

                } else if (vid == R.id.tv_catt_friend_share) {//朋友圈分享--图片
                    String picPath = saveBitmap();
                    if (TextUtils.isEmpty(picPath)) return;
                    sharePicPlatform(ShareType.FRIEND, picPath);

                } else if (vid == R.id.tv_catt_qq_share) {//QQ分享--图片
                    String picPath = saveBitmap();
                    if (TextUtils.isEmpty(picPath)) return;
                    sharePicPlatform(ShareType.QQ, picPath);

                } else if (vid == R.id.tv_catt_qzone_share) {//QQ圈分享--图片
                    String picPath = saveBitmap();
                    if (TextUtils.isEmpty(picPath)) return;
                    sharePicPlatform(ShareType.QZONE, picPath);
                }
            }
        });
    }

    /**
     * 说明：生成带用户ID的分享图片并保存，返回文件路径，失败时返回空串
     */
    private String saveBitmap() {
        // The share window is closed before any work so it does not stay on screen during drawing
        // and saving.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.icon_share_activity_edu);
        // Bitmaps decoded from resources are immutable and a Canvas needs a mutable one, hence the
        // ARGB_8888 copy.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(40);
        paint.setStrokeWidth(2);
        paint.setColor(Color.parseColor("#FDED46"));   //设置画笔颜色
        // Draws "ID:" and the username in 40px yellow text with its baseline 60px down and 40px in
        // from the left.
        canvas.drawText("ID:" + UserManager.getInstance().getUserInfo().username, 40, 60, paint);
        // The empty string is the failure value every caller checks with TextUtils.isEmpty.
        if (!CommUtils.hasSDCard()) {
            return "";
        }
        File yinjiShareDir = new File(ResourceManager.YINJINOTE_PATH);
        if (!yinjiShareDir.exists()) {
            yinjiShareDir.mkdirs();
        }
        // A fixed file name is reused, so each share overwrites the previous image; the old file
        // is deleted first and recreated.
        File imgFile = new File(yinjiShareDir, "yinji_share_activity.jpeg");
        String path = imgFile.getAbsolutePath();
        try {
            if (imgFile.exists()) {
                imgFile.delete();
            }
            imgFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            FileOutputStream fos = new FileOutputStream(imgFile);
            // Quality 100 keeps the stamped ID text sharp; after closing the stream the file is
            // announced to the media scanner before its path is returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            fileScan(path);
            return path;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 发送一个广播，通知系统相册刷新
     */
    public void fileScan(String filePath) {
        Uri data = Uri.parse("file://" + filePath);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
    }
    /**
     * 说明：分享图片某平台
     *
     * @param path 文件路径
     */
    private void sharePicPlatform(ShareType type, String path) {
        switch (type) {
            // WEIX and FRIEND use the same helper and differ only in the boolean flag, true for
            // WEIX and false for FRIEND.
            case WEIX://微信好友
                ShareContentUtils.sharePictoFriend(WebViewActivity.this,true,path);
                break;
            case FRIEND://朋友圈
                ShareContentUtils.sharePictoFriend(WebViewActivity.this,false,path);
                break;
            case QQ:
                ShareContentUtils.shareImageToQQ(WebViewActivity.this, path);
                break;
            case QZONE:
                ShareContentUtils.shareImageToQZone(WebViewActivity.this, path);
                break;
            default:
                break;
        }
    }
    /**
     * Bridge exposed as "Share"; JavaScript bridge methods are invoked off the UI thread, so the
     * popup is opened through runOnUiThread.
     */
    class ShareActivity {
        @JavascriptInterface
        public void shareActivity() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareTheActivity();
                }
            });
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors back(): on the email-bind channel result 121 and finish; otherwise history is
        // popped first, and with no history the activity finishes and the event still goes to
        // super.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if(channel!=null&&channel.equals("fromEMailBind")){
                setResult(121);
                finish();
                return true;
            }else {
                if (webview_container.canGoBack()) {
                    webview_container.goBack();
                    return true;
                } else {
                    finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void operateProgressBar(boolean flag) {
        if (flag) {
            sb_progress.setVisibility(View.VISIBLE);
        } else {
            sb_progress.setVisibility(View.INVISIBLE);
        }
    }

    public void synCookies(Context context, String url, String cookies) {
        // Before API 21 cookies must go through CookieSyncManager: it is created first and synced
        // at the end, while newer versions flush the CookieManager instead.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(context);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // All existing cookies are dropped before the new ones are set, so only the token cookie
        // and APP_DEVICE=android remain for this URL; for token "abc" the cookies string is
        // "yijin_token=abc".
        cookieManager.removeAllCookie();
        cookieManager.setCookie(url, cookies);
        cookieManager.setCookie(url, "APP_DEVICE=android");
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing on destroy removes the token cookie set by synCookies so it does not outlive
        // the screen.
        WebViewActivity.clearCache(this);
    }

    class MailJavaScriptInterface {

        @JavascriptInterface
        public void showSource(String html) {
            CommLog.d("HTML", html);
        }

        @JavascriptInterface
        public void clickOnAndroidAndCallReload() {
            // mHandler was created while the activity was being constructed, so this runnable runs
            // on the main thread where the WebView may be touched.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    operateProgressBar(true);
                    webview_container.loadUrl(dataUrl);
                    receiverError = true;
                }
            });
        }
    }
    /**
     * Bridge exposed as "GetLocation"; it answers by calling the page's run_js function with a
     * short address.
     */
    class GetLocation {
        @JavascriptInterface
        public void getLocation() {
            mHandler.post(new Runnable() {
                String address;

                @Override
                public void run() {
                    LocationInfo info = LocationManager.getInstance().getLocationInfo();
                    if(info!=null&&!TextUtils.isEmpty(info.address)) {
                        // Drops "中国", then cuts at the first "市" and, when present, at the first
                        // "区", which wins; "中国广东省深圳市南山区科技园" becomes "广东省深圳市南山区".
                        String fullAddress = info.address.replace("中国", "");
                        address = fullAddress;
                        if (fullAddress.contains("市")) {
                            int index_shi = fullAddress.indexOf("市");
                            address = fullAddress.substring(0, index_shi + 1);
                        }
                        if (fullAddress.contains("区")) {
                            int index_qu = fullAddress.indexOf("区");
                            address = fullAddress.substring(0, index_qu + 1);
                        }
                    }else{
                        // Sent when no location or address is known, so run_js is always called.
                        address = "XXX";
                    }
                    // 转义后再拼入JS字符串
                    String safeAddress = address.replace("\\", "\\\\").replace("'", "\\'");
                    webview_container.loadUrl("javascript:run_js('" + safeAddress + "')");
                }
            });
        }
    }

    class SBJavaScriptInterface {

        @JavascriptInterface
        public void showSource(String html) {
            CommLog.d("HTML", html);
        }

        @JavascriptInterface
        public void clickOnAndroidAndCallReload() {
            // Goes through the JS_CALL_RELOAD message, which shows the progress bar and reloads
            // dataUrl on the main handler.
            sendMainHandlerMessage(JS_CALL_RELOAD,null);
        }
    }
    class BindWX {

        @JavascriptInterface
        public void bindWX() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Bridge calls arrive off the UI thread, so the lock is driven from
                    // runOnUiThread.
                    shareTemplateLock.bindWx();
                }
            });
        }
    }
    class CopyAndNotifyWX {

        @JavascriptInterface
        public void copyAndNotifyWX() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UserInfo userInfo = UserManager.getInstance().getUserInfo();
                    // With a non-empty userwx the lock continues with the template text; otherwise
                    // a toast shows the first-step string resource.
                    if(userInfo.userwx!=null&&!userInfo.userwx.isEmpty()){
                        shareTemplateLock.goToWeiXin(getString(R.string.share_template_yin_ji_mi_quan));
                    }else{
                        CommUtils.showToast(getString(R.string.share_template_step_first));
                    }
                }
            });
        }
    }
    class ModifyTitle {

        @JavascriptInterface
        public void modifyTitle(final String title) {

            // The title text view is updated through mHandler because bridge calls arrive off the
            // main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    tv_title.setText(title);
                }
            });
        }
    }

    class PermissionPageFinsh {
        @JavascriptInterface
        public void permissionPageFinsh() {
            finish();
        }
    }
    private boolean receiverError = false;
    /**
     * A no-argument Handler binds to the looper of the thread that creates it, which here is the
     * thread building the activity.
     */
    private Handler mHandler =new Handler();

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case JS_CALL_RELOAD:
                operateProgressBar(true);
                webview_container.loadUrl(dataUrl);
                break;
            case GET_TOKEN:
                // A null token skips the cookie; either way CALL_INIT_DATA follows, so the page
                // loads whether or not a token arrived.
                tokenOrCookies = (String) msg.obj;
                if (tokenOrCookies != null) {
                    // The cookie is set for the URL NetManager.pageUrl returns for an empty
                    // argument.
                    synCookies(this, NetManager.pageUrl(""), "yijin_token=" + tokenOrCookies);
                }
                sendMainHandlerMessage(CALL_INIT_DATA,null);
                break;
            case CALL_INIT_DATA:
                initData();
                break;
        }
    }

    private void handleSendText(Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();
        String url = "";
        String org_url = "";
        String title = "";
        // Only ACTION_SEND with type "text/plain" is handled; any other intent leaves the WebView
        // empty.
        if (Intent.ACTION_SEND.equals(action) && type != null){
            if ("text/plain".equals(type)) {
                org_url = intent.getStringExtra(Intent.EXTRA_TEXT);
                title = intent.getStringExtra(Intent.EXTRA_TITLE);
                //handle logic
                if(org_url!=null){
                    // CommUtils.separateUrl pulls the link out of the shared text; an empty result
                    // means no link was found and nothing loads.
                    url = CommUtils.separateUrl(org_url);
                    if(!TextUtils.isEmpty(url)) {
                        dataUrl = url;
                        initData();
                    }
                }
            }
        }
    }

    /**
     * 清除WebView缓存
     */
    public static void clearCache(Context context){
        try {
            //清理Cookies
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                CookieManager.getInstance().removeAllCookies(null);
            } else {
                CookieSyncManager.createInstance(context);
                CookieManager.getInstance().removeAllCookie();
                CookieSyncManager.getInstance().sync();
            }

            //清理缓存
            new WebView(context).clearCache(true);

            // getCacheDir() lives in the app's data directory, so its parent plus "/app_webview"
            // points at the WebView data folder beside it.
            File appCacheDir = new File(context.getCacheDir().getParent()+"/app_webview");
            long currentTime = System.currentTimeMillis();
            clearCacheFolder(appCacheDir, currentTime);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Walks the tree depth first: subfolders are emptied before the folder itself is tried, and
     * only entries last modified before currentTime are deleted; the return value counts
     * successful deletions, nested ones included.
     */
    private static int clearCacheFolder(File dir, long currentTime) {
        int deletedFiles = 0;
        try {
            if (dir!= null && dir.isDirectory()) {
                File[] files = dir.listFiles();
                for (File child:files) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, currentTime);
                    }
                    // A folder is deleted only after its recursion, since File.delete fails on a
                    // non-empty directory.
                    if (child.lastModified() < currentTime) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deletedFiles;
    }
}
