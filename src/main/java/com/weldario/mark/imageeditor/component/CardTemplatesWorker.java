/*
 * Sets up the default card template files when constructed. It makes sure the copy directory
 * exists, copies a zip named "Default" into it with FileUtils.copyZipFile, and unzips it in place.
 * Finally it records a flag in the "ie_config" preferences.
 */
package com.weldario.mark.imageeditor.component;

import android.content.Context;
import android.content.SharedPreferences;

import com.weldario.mark.imageeditor.utils.Const;
import com.weldario.mark.imageeditor.utils.FileUtils;

import java.io.File;

/**
 * 默认配置文件目录
 */
public class CardTemplatesWorker {

    public CardTemplatesWorker(Context mContext) {
        File file = new File(Const.C_ZIP_COPY_DIR);
        // When nothing exists at the path, exists() is false and so is isDirectory(); mkdirs then
        // also creates any missing parent directories.
        if (!file.exists() && !file.isDirectory()) {
            file.mkdirs();
        }
        FileUtils.copyZipFile(mContext, "Default", Const.C_ZIP_COPY_DIR);
        FileUtils.unZipFile(Const.C_ZIP_COPY_DIR + "Default.zip", Const.C_ZIP_COPY_DIR);
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("ie_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // commit writes synchronously, so the flag is stored by the time the constructor returns.
        editor.putBoolean("isCardTemplatesWorkerWorked", true);
        editor.commit();
    }
}
