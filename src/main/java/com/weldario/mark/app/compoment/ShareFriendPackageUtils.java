/*
 * Shares a FriendPackageInfo to WeChat as a web page link, either to a chat or to moments.
 * ShareContent checks that WeChat is installed and, for moments, that the supported API version is
 * high enough. It then records isFriend in a static field and calls shareContentToWX, which reads
 * that field to choose the thumbnail source and the title. The request goes out through the shared
 * static IWXAPI.
 */
package com.weldario.mark.app.compoment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.weldario.mark.app.AppApplication;
import com.weldario.app.unit.compoment.BitmapProcessor;
import com.weldario.mark.app.R;
import com.weldario.mark.common.utils.Const;
import com.weldario.mark.model.entity.FriendPackageInfo;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class ShareFriendPackageUtils {
    private static final int THUMB_SIZE = 100;
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    /**
     * Set by ShareContent just before shareContentToWX reads it. Because it is static, it keeps
     * the last value between calls and is shared by all callers.
     */
    private static boolean mIsFriend = true;
    private static final IWXAPI api = AppApplication.getWXapi();

    public static void ShareContent(final Context context, final ShareType type, final FriendPackageInfo info, final boolean isFriend) {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, R.string.wx_not_install, Toast.LENGTH_SHORT).show();
        } else {
            mIsFriend = isFriend;
            switch (type) {
                case WEIX: {
                    shareContentToWX(context, info, SendMessageToWX.Req.WXSceneSession);// 默认分享到微信给朋友
                }
                break;
                case FRIEND: {
                    if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION)
                        shareContentToWX(context, info, SendMessageToWX.Req.WXSceneTimeline);// 支持朋友圈，则分享到朋友圈
                    else {
                        Toast.makeText(context, R.string.timeline_not_supported, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
        }
    }

    public static enum ShareType {
        FRIEND,
        WEIX
    }

    /**
     * Moments always uses info.content as the title; a chat uses shareTitle when the share is not
     * a friend share and has no title otherwise. Every share links to packageUrl.
     */
    private static void shareContentToWX(final Context context, final FriendPackageInfo info, final int target_scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.scene = target_scene;
        req.message = new WXMediaMessage();

        WXWebpageObject web = new WXWebpageObject();
        web.webpageUrl = info.packageUrl;
        req.message.mediaObject = web;
        if (target_scene != SendMessageToWX.Req.WXSceneSession) {
            req.message.title = info.content;
        }

        if (!mIsFriend) {
            // Non-friend shares take the thumbnail from a fixed image file in Const.SAVE_DIR, so
            // that file must exist and be decodable before this runs.
            Bitmap sBitmap = BitmapFactory.decodeFile(Const.SAVE_DIR + "shareing.jpg");
            Bitmap thumbBmp = BitmapProcessor.resizeImage(sBitmap, THUMB_SIZE);
            req.message.thumbData = BitmapProcessor.bmpToByteArray(thumbBmp, true, THUMB_SIZE);  // 设置缩略图
            sBitmap.recycle();
            req.message.description = info.content;
            if (target_scene == SendMessageToWX.Req.WXSceneSession) {
                req.message.title = info.shareTitle;
            }
        } else {
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            Bitmap thumbBmp = BitmapProcessor.resizeImage(bmp, THUMB_SIZE);
            req.message.thumbData = BitmapProcessor.bmpToByteArray(thumbBmp, true, THUMB_SIZE);  // 设置缩略图
            thumbBmp.recycle();
            req.message.description = info.content;
        }
        req.transaction = buildTransaction("webpage");
        // Besides null and empty text, the literal text null is also replaced by the app name.
        if (req.message.description == null || req.message.description.length() < 1 || req.message.description.equals("null")) {
            // 如果文字描述为空，设置成默认描述
            req.message.description = context.getResources().getString(R.string.app_name);
        }
        api.sendReq(req);
    }

    /**
     * Returns the type followed by the current milliseconds, or the milliseconds alone when type
     * is null.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
