/*
 * Copies one attachment described by a FileInfo into a target directory and points the FileInfo at
 * the copy. The category workers that extend this class call it once per file, and when it returns
 * true they replace the old path with the new one in their stored text.
 */
package com.weldario.mark.service.worker;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.media.ImageProcessor;
import com.weldario.mark.common.plugin.PluginResource;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.pluginlib.PluginLameMp3Encoder;

import java.io.File;

public class BaseWorker {

    /**
     * Returns false and changes nothing when the filename is empty, or when the file's directory
     * already equals pathname (both compared as absolute File objects). Otherwise it writes the
     * copy, calls setFile with the copy's absolute path and returns true.
     */
    public static Boolean ProcessFile(String pathname, FileInfo fileInfo, int files){

        if(fileInfo.filename.equals("")) return false;
        // 不为空的话，才进行copy工作
        File fileObj = new File(fileInfo.filepath, fileInfo.filename);
        File newobj = new File(pathname, fileInfo.filename);

        // 不等于处理后的目标文件，说明需要copy了
        if(!new File(fileInfo.filepath).getAbsoluteFile().equals(new File(pathname).getAbsoluteFile())) {
            //patch---将wav格式转换为mp3格式-----
            if(fileInfo.filetype.equals("wav")) {
                String wavFilepath = fileObj.getAbsolutePath();
                // A wav file is encoded to mp3 rather than copied, so its name changes: "memo.wav"
                // loses the trailing "wav" and becomes "memo.", then "memo.mp3" in pathname.
                String mp3Filename = fileInfo.filename.replaceAll("wav$", "");
                newobj = new File(pathname, mp3Filename+"mp3");

                PluginLameMp3Encoder pluginLameMp3Encoder = PluginResource.getInstance().getPluginLameMp3Encoder();
                pluginLameMp3Encoder.init(16000, 1, 16000, 16);
                pluginLameMp3Encoder.encodewav2mp3(wavFilepath, newobj.getAbsolutePath());
                pluginLameMp3Encoder.close();
            } else if (ImageProcessor.isImg(fileInfo) && !ImageProcessor.isGIF(fileInfo.getPathFilename())) {
                ImageProcessor.copyFileToFileNew(fileObj, newobj);
            } else {
                FileUtils.fileChannelCopy(fileObj, newobj);
            }

            // 将source成功copy到目标文件夹，设置fileInfo新的值
            fileInfo.setFile(newobj.getAbsolutePath());

            return true;
        }

        return false;
    }
}
