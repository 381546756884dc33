/*
 * Builds and sends share requests for notes, favorites, image files and links to the WeChat SDK,
 * the Tencent QQ/QZone SDK and a WBShareActivity screen. It also shows the bottom popup from which
 * the caller picks a target. Entry points such as ShareContent, shareContentToQQ and
 * shareContentToQZone read the title, description, share URL and attached pictures from a
 * BaseDataInfo and fill an SDK request. The request gets a thumbnail made from the first picture
 * or, failing that, the launcher icon. QQ and QZone take images by local path, so the chosen image
 * is first copied or written to the single staging file at logoPath, which those shares overwrite.
 * The SDK handles come from YinjiApplication once, when the class loads, and all QQ/QZone results
 * go to one shared listener that shows a toast.
 */
package com.weldario.app.unit.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.compoment.BitmapProcessor;
import com.weldario.app.unit.wbapi.WBShareActivity;
import com.weldario.mark.common.utils.BitmapUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.FavoriteInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.worker.FavoriteWorker;
import com.weldario.mark.model.worker.NoteWorker;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A static-only helper with no instance state; all shared state is in the static fields below.
 */
public class ShareContentUtils {
    /**
     * Share targets offered to callers; ShareContent acts only on FRIEND and WEIX.
     */
    public enum ShareType {
        MESSAGE, FRIEND,WEIX,SINA,QQ,QZONE,COPY,FACEBOOK,TWITTER,MESSENGER
    }
    
    /**
     * Staging file handed to the QQ SDK by path; copyToYinJiNote and saveBitmap delete and rewrite
     * it during QQ and QZone text shares, so it holds only the most recently staged image.
     */
    public static String logoPath = ResourceManager.YINJINOTE_PATH + "/" + "yinji.jpg";
    
    /**
     * One listener shared by every QQ and QZone call; because it is static and outlives any single
     * caller, it takes its toast context from CommUtils.getContext() instead of the calling
     * activity.
     */
    public static IUiListener QQShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            Toast.makeText(CommUtils.getContext(), R.string.share_utils_cancel, Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onComplete(Object response) {
            Toast.makeText(CommUtils.getContext(), R.string.share_utils_success, Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onError(UiError e) {
            Toast.makeText(CommUtils.getContext(), R.string.share_utils_error, Toast.LENGTH_SHORT).show();
        }
    };
    
    /**
     * Edge length passed to both sampling and resizing for chat and timeline thumbnails.
     */
    private static final int THUMB_SIZE = 100;
    /**
     * Larger edge used only for the mini-program card image built by getXiaoChengXuThumb.
     */
    private static final int XIAO_THUMB_SIZE = 300;
    /**
     * Fetched once at class initialisation; unlike mTencent it is used without a null check, so
     * YinjiApplication must have created it before any WeChat method here runs.
     */
    public static final IWXAPI mWXAPI = YinjiApplication.getWXapi();
    /**
     * ShareContent and sharePictoFriendCircle compare the installed WeChat API level against this
     * constant and refuse timeline shares below it.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    /**
     * Null-checked before every use, so QQ and QZone shares quietly send nothing when the
     * application has no Tencent instance.
     */
    private static final Tencent mTencent = YinjiApplication.getTencentAPI();
    /**
     * Entry point for WeChat shares of a note or favorite. The install check comes first, so any
     * type ends with the not-installed toast when WeChat is absent. Past it, FRIEND goes to the
     * timeline only if the API level allows, WEIX goes to a chat session, and every other type
     * leaves the switch without effect.
     */
    public static void ShareContent(Context ctx,ShareType type,BaseDataInfo baseDataInfo,String from) {
        if (!mWXAPI.isWXAppInstalled()) {
            Toast.makeText(ctx,R.string.wx_not_install,Toast.LENGTH_SHORT).show();
            return;
        }
        switch (type) {
            case FRIEND:
                if (mWXAPI.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
                    // The scene constant travels in the parameter named wxSdkVersion;
                    // shareContentToWX stores it directly as req.scene.
                    shareContentToWX(ctx, baseDataInfo,  SendMessageToWX.Req.WXSceneTimeline,from);
                } else {
                    Toast.makeText(ctx, R.string.timeline_not_supported,
                            Toast.LENGTH_LONG).show();
                }
                break;

            case WEIX:
                shareContentToWX(ctx, baseDataInfo,  SendMessageToWX.Req.WXSceneSession,from);
                break;

        }
    }

    /**
     * Produces thumbnail bytes in a fixed order. For a note it uses the path from
     * NoteWorker.getFirstPicPath, and for a favorite the path from
     * FavoriteWorker.getCollectPicPath. That file is sampled toward 100 by 100, passed to
     * resizeImage and encoded by BitmapProcessor.bmpToByteArray. An empty file list, a null or
     * empty path, a failed decode or any other BaseDataInfo subtype drops through to the launcher
     * icon.
     */
    private static byte[] getThumb(Context context, BaseDataInfo dataInfo) {
        Bitmap bitmap = null;
        if (dataInfo instanceof NoteDataInfo) {
            NoteDataInfo noteDataInfo = (NoteDataInfo) dataInfo;
            if (noteDataInfo.filelist.size() > 0) {
                String imgPath = NoteWorker.getFirstPicPath(dataInfo);
                if(imgPath != null && !imgPath.isEmpty()){
                    // The null and empty check keeps bitmap null for a missing path, which leads
                    // to the icon fallback below.
                    bitmap = BitmapUtils.getSampledBitmap(imgPath, THUMB_SIZE, THUMB_SIZE);
                }
                if (bitmap != null) {
                    Bitmap thumbBitmap = BitmapProcessor.resizeImage(bitmap, THUMB_SIZE);
                    byte[] bytes = BitmapProcessor.bmpToByteArray(thumbBitmap, true, 100);
                    return bytes;
                }
            }
        }else if(dataInfo instanceof FavoriteInfo){
            FavoriteInfo info = (FavoriteInfo)dataInfo;
            if(info.filelist.size() > 0){
                String imgPath = FavoriteWorker.getCollectPicPath(info,1);
                if(imgPath != null && !imgPath.isEmpty()){
                    bitmap = BitmapUtils.getSampledBitmap(imgPath, THUMB_SIZE, THUMB_SIZE);
                }
                if (bitmap != null) {
                    Bitmap thumbBitmap = BitmapProcessor.resizeImage(bitmap, THUMB_SIZE);
                    byte[] bytes = BitmapProcessor.bmpToByteArray(thumbBitmap, true, 100);
                    return bytes;
                }
            }
        }
        // Reached whenever no picture bitmap was produced above; the icon is resized to the same
        // 100 edge.
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        Bitmap thumbBmp = BitmapProcessor.resizeImage(thumb, THUMB_SIZE);
        return BitmapProcessor.bmpToByteArray(thumbBmp, true, 100);
    }

    /**
     * Same lookup order and icon fallback as getThumb, but sized by XIAO_THUMB_SIZE (300) for the
     * larger mini-program card that shareContentToWXSession sends.
     */
    private static byte[] getXiaoChengXuThumb(Context context, BaseDataInfo dataInfo) {
        Bitmap bitmap = null;
        if (dataInfo instanceof NoteDataInfo) {
            NoteDataInfo noteDataInfo = (NoteDataInfo) dataInfo;
            if (noteDataInfo.filelist.size() > 0) {
                String imgPath = NoteWorker.getFirstPicPath(dataInfo);
                if(imgPath != null && !imgPath.isEmpty()){
                    bitmap = BitmapUtils.getSampledBitmap(imgPath, XIAO_THUMB_SIZE, XIAO_THUMB_SIZE);
                }
                if (bitmap != null) {
                    Bitmap thumbBitmap = BitmapProcessor.resizeImage(bitmap, XIAO_THUMB_SIZE);
                    byte[] bytes = BitmapProcessor.bmpToByteArray(thumbBitmap, true, 100);
                    return bytes;
                }
            }
        }else if(dataInfo instanceof FavoriteInfo){
            FavoriteInfo info = (FavoriteInfo)dataInfo;
            if(info.filelist.size() > 0){
                String imgPath = FavoriteWorker.getCollectPicPath(info,1);
                if(imgPath != null && !imgPath.isEmpty()){
                    bitmap = BitmapUtils.getSampledBitmap(imgPath, XIAO_THUMB_SIZE, XIAO_THUMB_SIZE);
                }
                if (bitmap != null) {
                    Bitmap thumbBitmap = BitmapProcessor.resizeImage(bitmap, XIAO_THUMB_SIZE);
                    byte[] bytes = BitmapProcessor.bmpToByteArray(thumbBitmap, true, 100);
                    return bytes;
                }
            }
        }
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        Bitmap thumbBmp = BitmapProcessor.resizeImage(thumb, XIAO_THUMB_SIZE);
        return BitmapProcessor.bmpToByteArray(thumbBmp, true, 100);
    }

    /**
     * Shares to a WeChat chat as a mini-program card rather than a plain web link; the scene is
     * fixed to a session, and from is not read.
     */
    private static void shareContentToWXSession(Context context, BaseDataInfo dataInfo,String from) {
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = dataInfo.shareUrl; // 兼容低版本的网页链接
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
        // Uri.encode escapes the whole share URL, so its own ?, & and = characters travel as one
        // url parameter value instead of splitting the page query.
        miniProgramObj.path = "/pages/share/index?url="+Uri.encode(dataInfo.shareUrl);            // 小程序页面路径
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);

        // A zero-length result from getDateTitle is replaced by the share_null_title string, so an
        // empty title and description still give the card a title.
        String title = CommUtils.getDateTitle(dataInfo.dataTitle,dataInfo.dataDescribe);
        if(title.length()>0){
            msg.title = title;
        }else{
            msg.title = context.getResources().getString(R.string.share_null_title);
        }

        // Descriptions of 40 or more characters are cut to their first 30; for example, a
        // 45-character text becomes 30 characters, while a 35-character one is sent whole. The
        // length call needs dataDescribe to be non-null.
        if(dataInfo.dataDescribe.length() >= 40){
            String description = dataInfo.dataDescribe.substring(0,30);
            msg.description = description;
        }else {
            msg.description = dataInfo.dataDescribe;
        }
        // An empty description after truncation is replaced by share_null_title.
        if(msg.description == null || msg.description.length() <1){
            msg.description = context.getResources().getString(R.string.share_null_title);
        }

        msg.thumbData = getXiaoChengXuThumb(context,dataInfo);

        SendMessageToWX.Req req = new SendMessageToWX.Req();

        req.message = msg;
        // The transaction id is "webpage" plus the current milliseconds, which lets a WeChat
        // response be matched to this request.
        req.transaction = buildTransaction("webpage");
        req.scene = SendMessageToWX.Req.WXSceneSession;
        mWXAPI.sendReq(req);
    }

    /**
     * Sends a web-page share to the WeChat scene given in wxSdkVersion. The message gets a
     * WXWebpageObject, title, thumbnail and transaction id only when from equals "from_diary". For
     * any other origin the request carries only the description built further down. from must be
     * non-null, since equals is called on it.
     */
    private static void shareContentToWX(Context context, BaseDataInfo dataInfo , int wxSdkVersion,String from){
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.scene = wxSdkVersion;

        req.message = new WXMediaMessage();

        if(from.equals("from_diary")){
            //shareUrl
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = dataInfo.shareUrl;
            req.message.mediaObject = webpageObject;

                // Chat sessions take the getDateTitle title. Other scenes prefer the raw title,
                // then the description cut to 30 characters when it has 40 or more, then the whole
                // description, then share_null_title.
                if(wxSdkVersion == SendMessageToWX.Req.WXSceneSession){
                    String title = CommUtils.getDateTitle(dataInfo.dataTitle,dataInfo.dataDescribe);
                    if(title.length()>0){
                        req.message.title = title;
                    }else{
                        req.message.title = context.getResources().getString(R.string.share_null_title);
                    }
                }else{
                    if(!dataInfo.dataTitle.isEmpty()){
                        req.message.title = dataInfo.dataTitle;
                    }else if(dataInfo.dataDescribe.length() >= 40){
                        String description = dataInfo.dataDescribe.substring(0,30);
                        req.message.title = description;
                    }else if( dataInfo.dataDescribe.length() > 0){
                        req.message.title = dataInfo.dataDescribe;
                    }else{
                        req.message.title = context.getResources().getString(R.string.share_null_title);
                    }
                }

            // getThumb returns the first picture's thumbnail or the launcher icon's.
            req.message.thumbData = getThumb(context,dataInfo);
            req.transaction = buildTransaction("webpage");
        }


        // Runs for every origin: the same 40/30 truncation as the session share, followed by the
        // share_null_title fallback for an empty result.
        if(dataInfo.dataDescribe.length() >= 40){
            String description = dataInfo.dataDescribe.substring(0,30);
            req.message.description = description;
        }else {
            req.message.description = dataInfo.dataDescribe;
        }
        if(req.message.description == null || req.message.description.length() <1){
            req.message.description = context.getResources().getString(R.string.share_null_title);
        }

        // Hands the request to the WeChat app; this method shows no toast of its own afterwards.
        mWXAPI.sendReq(req);
    }

    /**
     * A variant of shareContentToWX that builds the thumbnail inline instead of through getThumb;
     * titles, description and transaction follow the same rules. Its fallback differs: a note with
     * attachments whose picture cannot be found or decoded sends no thumbnail at all. A note with
     * no attachments, a favorite or any other type gets the launcher icon when no picture is
     * available.
     */
    private static void shareContentToWX2(Context context, BaseDataInfo dataInfo , int wxSdkVersion,String from){
        boolean isNote = false;
        boolean isFavorite = false;
        if(dataInfo instanceof  NoteDataInfo){
            isNote = true;
        }else if(dataInfo instanceof  FavoriteInfo){
            isFavorite = true;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.scene = wxSdkVersion;

        req.message = new WXMediaMessage();

        if(from.equals("from_diary")){
            //shareUrl
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = dataInfo.shareUrl;
            req.message.mediaObject = webpageObject;

            if(wxSdkVersion == SendMessageToWX.Req.WXSceneSession){
                String title = CommUtils.getDateTitle(dataInfo.dataTitle,dataInfo.dataDescribe);
                if(title.length()>0){
                    req.message.title = title;
                }else{
                    req.message.title = context.getResources().getString(R.string.share_null_title);
                }
            }else{
                if(!dataInfo.dataTitle.isEmpty()){
                    req.message.title = dataInfo.dataTitle;
                }else if(dataInfo.dataDescribe.length() >= 40){
                    String description = dataInfo.dataDescribe.substring(0,30);
                    req.message.title = description;
                }else if( dataInfo.dataDescribe.length() > 0){
                    req.message.title = dataInfo.dataDescribe;
                }else{
                    req.message.title = context.getResources().getString(R.string.share_null_title);
                }
            }

            Bitmap bitmap = null;
            if(isNote && ((NoteDataInfo) dataInfo).filelist.size() > 0){
                String imgPath = NoteWorker.getFirstPicPath(dataInfo);
                if(imgPath != null && !imgPath.isEmpty()){
                    // Notes are decoded here with BitmapProcessor.decodeSampledBitmapFromPath,
                    // while favorites below use BitmapUtils.getSampledBitmap, so the two can
                    // sample differently.
                    bitmap = BitmapProcessor.decodeSampledBitmapFromPath(imgPath,THUMB_SIZE,0);
                }
                if (bitmap != null) {
                    Bitmap thumbBmp = BitmapProcessor.resizeImage(bitmap, THUMB_SIZE);
                    req.message.thumbData = BitmapProcessor.bmpToByteArray(thumbBmp, true, 100);
                    // Recycled right after encoding to release pixel memory early; thumbData
                    // already holds the encoded bytes.
                    thumbBmp.recycle();
                }
            }else if(isFavorite){
                FavoriteInfo info = (FavoriteInfo)dataInfo;
                if(info.filelist.size() > 0){
                    String imgPath = FavoriteWorker.getCollectPicPath(info,1);
                    if(imgPath != null && !imgPath.isEmpty()){
                        bitmap = BitmapUtils.getSampledBitmap(imgPath, THUMB_SIZE, THUMB_SIZE);
                    }
                    if (bitmap != null) {
                        Bitmap thumbBmp = BitmapProcessor.resizeImage(bitmap, THUMB_SIZE);
                        req.message.thumbData = BitmapProcessor.bmpToByteArray(thumbBmp, true, 100);
                        thumbBmp.recycle();
                    }else{
                        Bitmap defaultThumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                        Bitmap thumbBmp = BitmapProcessor.resizeImage(defaultThumb, THUMB_SIZE);
                        req.message.thumbData = BitmapProcessor.bmpToByteArray(thumbBmp, true, 100);
                        thumbBmp.recycle();
                    }
                }else{
                    Bitmap defaultThumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                    Bitmap thumbBmp = BitmapProcessor.resizeImage(defaultThumb, THUMB_SIZE);
                    req.message.thumbData = BitmapProcessor.bmpToByteArray(thumbBmp, true, 100);
                    thumbBmp.recycle();
                }
            }else{
                Bitmap defaultThumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                Bitmap thumbBmp = BitmapProcessor.resizeImage(defaultThumb, THUMB_SIZE);
                req.message.thumbData = BitmapProcessor.bmpToByteArray(thumbBmp, true, 100);
                thumbBmp.recycle();
            }
            req.transaction = buildTransaction("webpage");
        }


        if(dataInfo.dataDescribe.length() >= 40){
            String description = dataInfo.dataDescribe.substring(0,30);
            req.message.description = description;
        }else {
            req.message.description = dataInfo.dataDescribe;
        }
        if(req.message.description == null || req.message.description.length() <1){
            req.message.description = context.getResources().getString(R.string.share_null_title);
        }

        mWXAPI.sendReq(req);
    }

    /**
     * Opens WBShareActivity with the data item and a key_share_type of 1. The branches differ only
     * in the from extra: "diary" for from_diary, "pic" for from_pic and "photo" for anything else.
     * dataInfo is put as an Intent extra, so its class must be one an Intent can carry.
     */
    public static void shareContentToSINA(Context context, BaseDataInfo dataInfo,String from){
        if(from.equals("from_diary")){
            Intent textIntent = new Intent(context, WBShareActivity.class);
            textIntent.putExtra("key_share_type", 1);
            textIntent.putExtra("dataInfo", dataInfo);
            textIntent.putExtra("from","diary");
            context.startActivity(textIntent);
        }else if(from.equals("from_pic")){
            Intent textIntent = new Intent(context, WBShareActivity.class);
            textIntent.putExtra("key_share_type", 1);
            textIntent.putExtra("dataInfo", dataInfo);
            textIntent.putExtra("from","pic");
            context.startActivity(textIntent);
        }else{
            Intent textIntent = new Intent(context, WBShareActivity.class);
            textIntent.putExtra("key_share_type", 1);
            textIntent.putExtra("dataInfo", dataInfo);
            textIntent.putExtra("from","photo");
            context.startActivity(textIntent);
        }
    }

    /**
     * Shares a note or favorite to QQ through the Tencent SDK. The title is the data title if
     * present, otherwise the description, otherwise share_null_title. A summary is added only for
     * a non-empty description. Images go through logoPath: a note or favorite picture is copied
     * there, and items without pictures get the launcher icon written there.
     */
    public static void shareContentToQQ(Activity ctx,BaseDataInfo dataInfo){
        boolean isNote = false;
        boolean isFavorite = false;
        if(dataInfo instanceof  NoteDataInfo){
            isNote = true;
        }else if(dataInfo instanceof  FavoriteInfo){
            isFavorite = true;
        }

        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        if(dataInfo.dataTitle.length() == 0 && dataInfo.dataDescribe.length() == 0){
            params.putString("title",ctx.getResources().getString(R.string.share_null_title));
        }else  if(dataInfo.dataTitle.length()>0){
            params.putString("title",dataInfo.dataTitle);
        }else {
            params.putString("title",dataInfo.dataDescribe);
        }

        if(dataInfo.dataDescribe.length() > 0){
            params.putString("summary",dataInfo.dataDescribe);
        }


        // A note or favorite with attachments but a null picture path gets no imageLocalUrl at
        // all. A note with no attachments drops to the final else and gets the icon.
        if(isNote && ((NoteDataInfo) dataInfo).filelist.size() > 0){
            String imgPath = NoteWorker.getFirstPicPath(dataInfo);
            if(imgPath != null){
                // The copy runs first so that logoPath holds this picture before its path goes
                // into the bundle.
                copyToYinJiNote(imgPath);
                params.putString("imageLocalUrl",logoPath);
            }
        }else if(isFavorite){
            FavoriteInfo info = (FavoriteInfo)dataInfo;
            if(info.filelist.size() > 0){
                String imgPath = FavoriteWorker.getCollectPicPath(info,1);
                if(imgPath != null){
                    copyToYinJiNote(imgPath);
                    params.putString("imageLocalUrl",logoPath);
                }
            }else{
                Bitmap bitmap_defult = BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher);
                saveBitmap(bitmap_defult);
                params.putString("imageLocalUrl",logoPath);
            }
        }else{
            Bitmap bitmap_defult = BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher);
            saveBitmap(bitmap_defult);
            params.putString("imageLocalUrl",logoPath);
        }

        // targetUrl is set after the image choice, for every branch.
        params.putString("targetUrl",dataInfo.shareUrl);
        // With no Tencent instance, the bundle is still built and the staging file still written,
        // but nothing is sent.
        if(mTencent != null){
            mTencent.shareToQQ(ctx,params,QQShareListener);
        }
    }

    /**
     * Writes a bitmap to logoPath as PNG, deleting any older file first; a null bitmap leaves the
     * existing file untouched. Errors are printed and swallowed, and callers go on to pass
     * logoPath to the SDK either way.
     */
    private static void saveBitmap(Bitmap iconBitmap) {
        if(iconBitmap == null)
            return;
        File file = new File(logoPath);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream outPut = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect on the output.
            iconBitmap.compress(Bitmap.CompressFormat.PNG, 90, outPut);
            outPut.flush();
            outPut.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces logoPath with a copy of the picture at imgPath through FileUtils.fileChannelCopy;
     * the old file is deleted first so the copy starts from an empty target.
     */
    private static void copyToYinJiNote(String imgPath){
        File originalFile = new File(imgPath);
        File distFile = new File(logoPath);
        if (distFile.exists()) {
            distFile.delete();
        }
        FileUtils.fileChannelCopy(originalFile,distFile);
    }

    /**
     * Shares a note or favorite to QZone. Title rules match the QQ share, except that a
     * description longer than 30 characters is cut to its first 20; for example, 31 characters
     * become 20, while exactly 30 are kept. No summary is added. The image list holds at most one
     * entry, logoPath, filled either from the launcher icon or from a copied picture.
     */
    public static void shareContentToQZone(Activity ctx,BaseDataInfo dataInfo){
        boolean isNote = false;
        boolean isFavorite = false;
        if(dataInfo instanceof  NoteDataInfo){
            isNote = true;
        }else if(dataInfo instanceof  FavoriteInfo){
            isFavorite = true;
        }
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        if(dataInfo.dataTitle.length() == 0 && dataInfo.dataDescribe.length() == 0){
            params.putString("title",ctx.getResources().getString(R.string.share_null_title));
        }else if(dataInfo.dataTitle.length()>0){
            params.putString("title",dataInfo.dataTitle);
        }else if(dataInfo.dataDescribe.length()>30){
            String title = dataInfo.dataDescribe.substring(0,20);
            params.putString("title", title);
        }else{
            params.putString("title",dataInfo.dataDescribe);
        }
        params.putString("targetUrl",dataInfo.shareUrl);
        //缩略图不能是网络图片
        ArrayList<String> imageUrls = new ArrayList<>();
        String imgPath = null;
        // Unlike shareContentToQQ, the picture path is only remembered here and copied later, and
        // an empty path is rejected as well as a null one.
        if(isNote && ((NoteDataInfo) dataInfo).filelist.size() > 0){
             imgPath = NoteWorker.getFirstPicPath(dataInfo);
        }else if(isFavorite){
            FavoriteInfo info = (FavoriteInfo)dataInfo;
            if(info.filelist.size() > 0){
                 imgPath = FavoriteWorker.getCollectPicPath(info,1);
            }else{
                Bitmap bitmap_defult = BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher);
                saveBitmap(bitmap_defult);
                imageUrls.add(logoPath);
            }
        }else{
            Bitmap bitmap_defult = BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher);
            saveBitmap(bitmap_defult);
            imageUrls.add(logoPath);
        }

        // A path exists only for notes or favorites with attachments, whose branches added nothing
        // to the list, so logoPath never appears twice.
        if(imgPath != null && !imgPath.isEmpty()){
            copyToYinJiNote(imgPath);
            imageUrls.add(logoPath);
        }

        params.putStringArrayList("imageUrl", imageUrls);

        if(mTencent != null){
            mTencent.shareToQzone(ctx,params,QQShareListener);
        }
    }

    /**
     * Shares a local image to QQ by passing its path straight to the SDK with req_type 5, without
     * the logoPath staging used by the text shares.
     */
    public static void shareImageToQQ(Activity ctx,String imgPath){
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl",imgPath);
        if (mTencent != null) {
            mTencent.shareToQQ(ctx,params,QQShareListener);
        }
    }

    /**
     * Sends the file through an ACTION_SEND intent aimed at QQ's JumpActivity component and
     * wrapped in a chooser titled share_utils_send. The intent carries a file Uri from
     * Uri.fromFile and the wildcard MIME type.
     */
    public static void shareFileImageToQQ(Activity ctx,String imgPath){
        Intent intent = new Intent(Intent.ACTION_SEND);
        ComponentName comp = new ComponentName("com.tencent.mobileqq","com.tencent.mobileqq.activity.JumpActivity");
        intent.setComponent(comp);
        Uri uri = Uri.fromFile(new File(imgPath));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("*/*");
        ctx.startActivity(Intent.createChooser(intent, ctx.getString(R.string.share_utils_send)));
    }

    /**
     * Publishes a single local image to QZone through publishToQzone with req_type 3, using a
     * one-element imageUrl list.
     */
    public static void shareImageToQZone(Activity ctx,String imgPath){
        Bundle params = new Bundle();
        params.putInt("req_type", 3);
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(imgPath);
        params.putStringArrayList("imageUrl", imageUrls);
        if(mTencent != null){
            mTencent.publishToQzone(ctx, params, QQShareListener);
        }
    }

    /**
     * Sends an image file to the WeChat timeline as raw bytes. readStream reads the whole file
     * into memory and WXImageObject wraps it, and a 100 by 100 thumbnail is cut from the same
     * path. A read failure, or an OutOfMemoryError while building the thumbnail, shows a toast and
     * returns before anything is sent.
     */
    public static void sharePictoFriendCircle(Activity ctx, Bitmap bmp, String imgPath){
        if (mWXAPI.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
            final SendMessageToWX.Req msg = new SendMessageToWX.Req();
            WXImageObject localImage = null;
            try {
                InputStream stream = new FileInputStream(imgPath);
                byte[] data = readStream(stream);
                int at = data.length;
                localImage = new WXImageObject(data);
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(ctx,R.string.share_utils_share_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            WXMediaMessage msgImg = new WXMediaMessage();
            msgImg.mediaObject = localImage;
            try {
                msgImg.setThumbImage(BitmapUtils.extractThumbNail(imgPath, 100, 100, true));
            }catch (OutOfMemoryError e){
                Toast.makeText(ctx,R.string.share_utils_pic_to_large, Toast.LENGTH_SHORT).show();
                return;
            }
            // The transaction is built inline as "img" plus milliseconds, the same shape
            // buildTransaction("img") gives.
            msg.transaction = "img"+System.currentTimeMillis();
            msg.message = msgImg;
            msg.scene = SendMessageToWX.Req.WXSceneTimeline;
            mWXAPI.sendReq(msg);
        }else {
            Toast.makeText(ctx, R.string.timeline_not_supported,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends an image to a WeChat chat when isToSession is true, otherwise to the timeline. The
     * image is referenced through imagePath rather than copied into bytes, so the file must still
     * be readable when WeChat opens it.
     */
    public static void sharePictoFriend(Activity ctx,boolean isToSession,String imgPath){
        WXImageObject localImage = null;
        try {
            localImage = new WXImageObject();
            localImage.imagePath = imgPath;
        }catch (Exception e){
            e.printStackTrace();
        }
        WXMediaMessage msgImg = new WXMediaMessage();
        msgImg.mediaObject = localImage;

        try {
            // Any exception while extracting the thumbnail, not only a memory error, shows the
            // too-large toast and cancels the share.
            msgImg.setThumbImage(BitmapUtils.extractThumbNail(imgPath, 100, 100, true));
        }catch (Exception e){
            Toast.makeText(ctx,R.string.share_utils_pic_to_large, Toast.LENGTH_SHORT).show();
            return;
        }
        msgImg.title = ctx.getResources().getString(R.string.share_null_title);

        SendMessageToWX.Req msg = new SendMessageToWX.Req();
        msg.transaction = buildTransaction("img");
        msg.message = msgImg;
        if(isToSession){
            msg.scene = SendMessageToWX.Req.WXSceneSession;
        }else{
            msg.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        // 调用api接口发送数据到微信
        if (!mWXAPI.sendReq(msg)) {
            // The failure toast appears only when sendReq reports that the request was not handed
            // over.
            Toast.makeText(ctx,R.string.share_utils_share_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies a stream into a byte array in 1024-byte chunks until read returns -1, then closes
     * both the buffer and the input stream, so the caller must not reuse inStream. An empty stream
     * yields a zero-length array.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        inStream.close();
        return data;
    }

    /**
     * Makes an id from type plus the current time in milliseconds; for example, "img" at 12345 ms
     * gives "img12345", and a null type yields the digits alone. Two calls with the same type in
     * the same millisecond produce equal ids.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Shows the share menu at the bottom of dropView's window and returns it, so the caller can
     * dismiss it after handling a click. The five share buttons all use onClickListener, so the
     * caller tells them apart by view id. The friends entry is hidden, and cancel only dismisses.
     */
    public static PopupWindow showContentShareWindow(final Activity activity,View dropView, View.OnClickListener onClickListener) {
        // Dims the activity window to half alpha while the menu is up. The dismiss listener below
        // restores full alpha, so closing by cancel, outside touch or back undoes the dimming.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 0.5f;
        activity.getWindow().setAttributes(params);

        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.pop_content_share, null);
        final PopupWindow popupWindow = new PopupWindow();

        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that, together with setOutsideTouchable, a touch outside
        // the popup dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.showAtLocation(dropView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        //添加pop窗口关闭事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.alpha = 1f;
                activity.getWindow().setAttributes(params);
            }
        });

        // pop_content_share must contain every id looked up below; the to_yinji_friends entry is
        // hidden rather than given a listener.
        View button = contentView.findViewById(R.id.to_yinji_friends);
        button.setVisibility(View.GONE);
        button = contentView.findViewById(R.id.tv_catt_sina_share);
        button.setOnClickListener(onClickListener);

        button = contentView.findViewById(R.id.tv_catt_weix_share);
        button.setOnClickListener(onClickListener);

        button = contentView.findViewById(R.id.tv_catt_friend_share);
        button.setOnClickListener(onClickListener);

        button = contentView.findViewById(R.id.tv_catt_qq_share);
        button.setOnClickListener(onClickListener);

        button = contentView.findViewById(R.id.tv_catt_qzone_share);
        button.setOnClickListener(onClickListener);

        button = contentView.findViewById(R.id.tv_catt_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }

    /**
     * Shares a plain web link to the scene passed as wxSdkVersion, after checking that WeChat is
     * installed. A null title or description is replaced by share_null_title, but empty strings
     * are sent as they are. The description is also stored in the web object's extInfo. No
     * thumbnail or transaction id is set.
     */
    public static void sampleShareLink(Context context, int wxSdkVersion, String title, String description, String url) {
        if (!mWXAPI.isWXAppInstalled()) {
            Toast.makeText(context,R.string.wx_not_install,Toast.LENGTH_SHORT).show();
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.scene = wxSdkVersion;

        req.message = new WXMediaMessage();
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        webpageObject.extInfo = description;
        req.message.mediaObject = webpageObject;
        if (title != null) {
            req.message.title = title;
        }else{
            req.message.title = context.getResources().getString(R.string.share_null_title);
        }
        if (description != null) {
            req.message.description = description;
        }else{
            req.message.description = context.getResources().getString(R.string.share_null_title);
        }

        mWXAPI.sendReq(req);
    }

    /**
     * Encodes a bitmap as PNG at quality 100 and recycles it only after compress has read its
     * pixels; with needRecycle true the caller must not use bmp afterwards. Closing a
     * ByteArrayOutputStream has no effect, so the try block only satisfies the declared exception.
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
}
