/*
 * Unpacks the default stickers. It makes sure the sticker directory exists, copies a "Stickers"
 * zip into the file cache directory, and unzips it there. It then stores the isStickerWorkerWorked
 * flag with a synchronous commit. StickerComponent checks this flag before running this
 * constructor.
 */
package com.weldario.mark.imageeditor.component;

import android.content.Context;
import android.content.SharedPreferences;

import com.weldario.mark.imageeditor.utils.Const;
import com.weldario.mark.imageeditor.utils.FileUtils;

import java.io.File;

/**
 * 表情默认配置文件目录
 */
public class StickerWorker {
    /**
     * Does nothing: no directory, no copy, and no flag.
     */
    public  StickerWorker(){

    }

    public StickerWorker(Context mContext,SharedPreferences mSharedPreferences) {
        File file = new File(Const.STICKERS_DIR);
        if (!file.exists() && !file.isDirectory()) {
            file.mkdirs();
        }
        FileUtils.copyStickersZipFile(mContext, "Stickers", Const.FILE_CACHE);
        FileUtils.unZipFile(Const.FILE_CACHE + "Stickers.zip", Const.FILE_CACHE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("isStickerWorkerWorked", true);
        editor.commit();
    }
}
