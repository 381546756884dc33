/*
 * Builds and sends share requests for a DataInfo. The public ShareContent entry routes by
 * ShareType to a Weibo share screen, to the WeChat SDK or to the SMS composer, and a popup lets
 * the caller offer those choices. Each WeChat request is built on a SendMessageToWX.Req: its
 * message gets a web page or image object, a thumbnail compressed to bytes and a description
 * trimmed from the content text, and it goes out through the one static IWXAPI. The transaction
 * string passed in (from_diary, from_pic or another value) sets both the Weibo extra and whether
 * WeChat gets a web page or a picture. Two further public methods send a picture path straight to
 * WeChat.
 */
package com.weldario.mark.app.compoment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.weldario.mark.app.AppApplication;
import com.weldario.mark.app.R;
import com.weldario.mark.app.wbapi.WBShareActivity;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.BitmapUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ShareContentUtils {
    /**
     * Target edge, in pixels, passed to the BitmapProcessor helpers for each WeChat thumbnail
     * built here.
     */
    private static final int THUMB_SIZE = 100;
    /**
     * Compared with getWXAppSupportAPI(); a lower installed value means moments sharing is refused
     * with a toast.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    /**
     * Taken once when the class is initialised and reused by every call, so whatever getWXapi()
     * returned at that moment, null included, stays in place.
     */
    private static final IWXAPI api = AppApplication.getWXapi();

    /**
     * Weibo is handled first and needs no WeChat app. Every other type, MESSAGE included even
     * though it only opens SMS, is reached only when WeChat is installed, and FRIEND also needs
     * the supported API version. For SINA, WEIX and FRIEND the transaction is compared with equals
     * further down, so it must not be null.
     */
    public static void ShareContent(final Context context, final ShareType shareType, final DataInfo content, final String transaction) {
        if (shareType.equals(ShareType.SINA)) {
            shareContentToSINA(context, content,transaction);
            return;
        }
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, R.string.wx_not_install, Toast.LENGTH_SHORT).show();
        } else {
            switch (shareType) {
                case WEIX: {
                    shareContentToWX(context, content, SendMessageToWX.Req.WXSceneSession,transaction);// 默认分享到微信给朋友
                }
                break;
                case FRIEND: {
                    if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION)
                        shareContentToWX(context, content, SendMessageToWX.Req.WXSceneTimeline,transaction);// 支持朋友圈，则分享到朋友圈
                    else {
                        Toast.makeText(context, R.string.timeline_not_supported, Toast.LENGTH_LONG).show();
                    }
                }
                break;
                case MESSAGE: {
                    shareContentToMessage(context, content);
                }
                break;
            }
        }
    }

    /**
     * Public wrapper that passes its arguments unchanged to the private Weibo launcher.
     */
    public static void shareContentToSINA(final Context context, DataInfo dataInfo,String transaction) {
        shareContentSINA(context, dataInfo,transaction);
    }

    /**
     * FRIEND maps to the WeChat timeline scene, WEIX to a WeChat chat, MESSAGE to the SMS composer
     * and SINA to WBShareActivity.
     */
    public static enum ShareType {
        MESSAGE,
        FRIEND,
        WEIX,
        SINA
    }

    /**
     * All three branches start WBShareActivity with key_share_type 1 and the DataInfo, and only
     * the from extra differs: from_diary gives diary, from_pic gives pic and any other transaction
     * gives photo.
     */
    private static void shareContentSINA(final Context context,final DataInfo mDataInfo,String transaction) {
        if(transaction.equals("from_diary")) {
            Intent intent = new Intent(context, WBShareActivity.class);
            intent.putExtra("key_share_type", 1);
            intent.putExtra("dataInfo", mDataInfo);
            intent.putExtra("from", "diary");
            context.startActivity(intent);
        } else if(transaction.equals("from_pic")) {
            Intent intent = new Intent(context, WBShareActivity.class);
            intent.putExtra("key_share_type", 1);
            intent.putExtra("dataInfo", mDataInfo);
            intent.putExtra("from", "pic");
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, WBShareActivity.class);
            intent.putExtra("key_share_type", 1);
            intent.putExtra("dataInfo", mDataInfo);
            intent.putExtra("from", "photo");
            context.startActivity(intent);
        }
    }

    /**
     * Sends the image file at path to WeChat moments as a WXImageObject with a fixed title and no
     * thumbnail. It uses the same version check as ShareContent and builds its transaction inline
     * as img followed by the milliseconds.
     */
    public static void sharePictoFriendCircle(Activity activity, Bitmap bmp, String path) {
        if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            final WXImageObject imgObj = new WXImageObject();
            imgObj.imagePath = path;
            final WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            msg.description = "";
            msg.title = "来自生活印记的分享";
            req.transaction = "img" + String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        } else {
            Toast.makeText(activity, R.string.timeline_not_supported, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the file at path to a WeChat chat as a file object rather than an image, with a 100 by
     * 100 thumbnail extracted from the same file.
     */
    public static void sharePictoFriend(Activity activity, Bitmap thumbBmp, String path) {
        WXFileObject imgObj = new WXFileObject();
        imgObj.setFilePath(path);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        try{
            // Decoding the thumbnail can run out of memory on very large images; in that case the
            // error is caught, a toast is shown and nothing is sent.
            msg.setThumbImage(BitmapUtils.extractThumbNail(path, 100, 100, true));
        }catch (OutOfMemoryError e){
            Toast.makeText(activity, "图片太大，无法分享", Toast.LENGTH_SHORT).show();
            return;
        }

        msg.title = "来自生活印记的分享";

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // A false result from sendReq means the request was not handed to WeChat, and the failure
        // toast is shown.
        boolean suc = api.sendReq(req);
        if (!suc) {
            Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Compresses to PNG, a lossless format that ignores the quality value. When needRecycle is
     * set, the bitmap is recycled right after compression, so the caller must not use it
     * afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * target_scene is a SendMessageToWX scene constant. For from_diary the message is a web page
     * pointing at shareUrl, with a thumbnail taken from the composed picture, the first large note
     * image or the launcher icon. For any other transaction it is the picture at comPicturePath,
     * with a thumbnail sampled from that file. Both paths then apply the same description rules
     * and end in one sendReq.
     */
    private static void shareContentToWX(final Context context, final DataInfo dataInfo, final int target_scene, String transaction) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.scene = target_scene;
        req.message = new WXMediaMessage();

        Bitmap srcBitmap = null;
        if (transaction.equals("from_diary")) {
            WXWebpageObject web = new WXWebpageObject();
            web.webpageUrl = dataInfo.shareUrl;
            req.message.mediaObject = web;
            // Chat shares carry no title; other scenes use the content text as the title.
            if(target_scene != SendMessageToWX.Req.WXSceneSession) {
                // Text of 40 or more characters is cut to its first 30, and shorter text is kept
                // whole: 45 characters give 30, and 35 characters stay 35.
                if (dataInfo.dataContent.length() >= 40) {
                    req.message.title = dataInfo.dataContent.substring(0, 30);
                } else {
                    req.message.title = dataInfo.dataContent;
                }
            }
            // The note's file list decides whether a picture thumbnail is tried at all; with no
            // files, the launcher icon is used.
            if (dataInfo.metaDataNewNoteInfo.filelist.size() > 0) {
                String picPath = dataInfo.metaDataPictureInfo.comPicturePath;
                // loadImage is asynchronous and the listener only stores a finished bitmap in
                // composeBitmap. The check just below reads whatever the field holds when it runs,
                // which can be a bitmap stored by an earlier load.
                ImageLoader.getInstance().loadImage("file://" + picPath, AppApplication.getInstance().getOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        dataInfo.composeBitmap = bitmap;
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
                Bitmap thumbBmp;
                if(dataInfo.composeBitmap!=null){
                    // A copy one pixel smaller in each dimension is made before resizing, so
                    // 800x600 becomes 799x599.
                    Bitmap bit = Bitmap.createScaledBitmap(dataInfo.composeBitmap,dataInfo.composeBitmap.getWidth()-1,dataInfo.composeBitmap.getHeight()-1,true);
                    thumbBmp = BitmapProcessor.resizeImage(bit, THUMB_SIZE);
                } else {
                    // Falls back to the first note image above a small size, or to the launcher
                    // icon when no image qualifies.
                    String path = getFirstPicPath(dataInfo);
                    Bitmap bit = null;
                    if (path != "") {
                        bit = BitmapProcessor.decodeSampledBitmapFromPath(path, THUMB_SIZE, 0);
                    } else {
                        bit = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                    }
                    thumbBmp = BitmapProcessor.resizeImage(bit, THUMB_SIZE);
                }
                req.message.thumbData = BitmapProcessor.bmpToByteArray(thumbBmp, true,THUMB_SIZE);  // 设置缩略图
                thumbBmp.recycle();
            } else {
                Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                Bitmap thumbBmp = BitmapProcessor.resizeImage(bmp, THUMB_SIZE);
                req.message.thumbData = BitmapProcessor.bmpToByteArray(thumbBmp, true,THUMB_SIZE);  // 设置缩略图
                thumbBmp.recycle();
            }
            req.transaction = buildTransaction("webpage");
        } else {
            // The image object gets this path even when it is empty. Only the thumbnail falls back
            // to the launcher icon, when the path is empty or decoding yields null.
            String path = dataInfo.metaDataPictureInfo.comPicturePath;
            if (!"".equals(path)) {
                srcBitmap = BitmapProcessor.decodeSampledBitmapFromPath(path, THUMB_SIZE, 0);
            }
            if (srcBitmap == null) {
                srcBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            }
            WXImageObject imgObj = new WXImageObject();
            imgObj.setImagePath(path);
            req.message.mediaObject = imgObj;
            Bitmap thumbBmp = BitmapProcessor.resizeImage(srcBitmap, THUMB_SIZE);
            req.message.thumbData = BitmapProcessor.bmpToByteArray(thumbBmp, true,THUMB_SIZE);  // 设置缩略图
            thumbBmp.recycle();
            req.transaction = buildTransaction("img");
        }
        // The same 40/30 rule as the title, applied to the description for every scene.
        if (dataInfo.dataContent.length() >= 40) {
            req.message.description = dataInfo.dataContent.substring(0, 30);
        } else {
            req.message.description = dataInfo.dataContent;
        }
        // Empty content text is replaced by the app name, so WeChat always receives some
        // description.
        if (req.message.description == null || req.message.description.length() < 1) {
            // 如果文字描述为空，设置成默认描述
            req.message.description = context.getResources().getString(R.string.app_name);
        }
        api.sendReq(req);
    }

    /**
     * Walks the note's files in order and returns the path of the first png, jpg or jpeg (an exact
     * lower-case match) whose decoded bitmap is wider than 151 or taller than 62: 150x60 is
     * skipped and 200x60 is returned. Each candidate is fully decoded just to read its size.
     * Returns an empty string when no file qualifies.
     */
    private static String getFirstPicPath(DataInfo dataInfo) {
        if (dataInfo.metaDataNewNoteInfo.filelist.size() != 0) {
            for (FileInfo fileinfo : dataInfo.metaDataNewNoteInfo.filelist) {

                if (fileinfo.filetype.equals("png") || fileinfo.filetype.equals("jpg") || fileinfo.filetype.equals("jpeg")) {
                    Bitmap bitmap = CommUtils.getBitmap(fileinfo.filepath + File.separator + fileinfo.filename);
                    if (bitmap.getWidth() <= 151 && bitmap.getHeight() <= 62) {
                        continue;
                    } else {
                        return fileinfo.filepath + File.separator + fileinfo.filename;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Makes a per-request id from the type followed by the current milliseconds, such as webpage
     * plus the time; a null type gives the milliseconds alone.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * smsto: without a number opens the SMS composer with no recipient, and the sms_body extra
     * fills in the content text.
     */
    private static void shareContentToMessage(final Context context, DataInfo content) {
        Uri smsToUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        sendIntent.putExtra("sms_body", content.dataContent);
        // 直接进入到短信的发送页面
        context.startActivity(sendIntent);
    }

    @SuppressWarnings("deprecation")
    public static PopupWindow showContentShareWindow(boolean isPrivate, final Activity activity, View view, final View.OnClickListener listener) {
        final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        activity.getWindow().setAttributes(lp);

        // 分享窗口
        LayoutInflater inflater = (LayoutInflater) (activity).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.pop_content_share, null);

        final PopupWindow popupWindow = new PopupWindow();
        popupWindow.setContentView(v);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that, together with focus and outside touch, a tap
        // outside the popup or Back closes it on older platforms.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // 显示窗口
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // Restores full opacity on every dismissal, whether it comes from cancel, an outside tap
        // or the caller.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
        // 设置窗口的监听事件
        v.findViewById(R.id.tv_catt_sina_share).setOnClickListener(listener);
        v.findViewById(R.id.tv_catt_weix_share).setOnClickListener(listener);
        v.findViewById(R.id.tv_catt_friend_share).setOnClickListener(listener);
        v.findViewById(R.id.tv_catt_message_share).setOnClickListener(listener);
        if (isPrivate) {
            v.findViewById(R.id.to_yinji_friends).setVisibility(View.GONE);
        }
        // 设置窗口消失的监听事件
        v.findViewById(R.id.tv_catt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        return popupWindow;
    }
}
