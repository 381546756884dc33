/*
 * Shared helpers for note workers. A set of static methods each send one broadcast Intent, most
 * carrying a user id and a note id. ProcessFile places an attachment into a target directory: it
 * converts wav recordings to mp3 through the LAME plugin, copies non-image files and GIFs with a
 * channel copy, and hands other images to ImageProcessor. It then points the FileInfo at the new
 * file. Subclasses call ProcessFile for each attachment and rewrite note content with the path it
 * leaves in the FileInfo.
 */
package com.weldario.mark.model.worker;

import android.content.Intent;

import com.weldario.mark.common.entity.SwapUserInfo;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.media.ImageProcessor;
import com.weldario.mark.common.plugin.PluginResource;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.pluginlib.PluginLameMp3Encoder;

import java.io.File;

/**
 * 便签的文件预处理类，如收藏、语音、图片等。
 * 处理文件的是否的存储和文件类型转换
 */
public class BaseWorker {

    /**
     * 发动生成dbdata广播
     */
    public static void broadcastBuildData(String userid, String dataId) {
        // Every per-note broadcast here builds a fresh Intent and uses the same extra keys, userid
        // and dataId, and sends it through the application context.
        Intent intent = new Intent();
        intent.setAction("com.weldario.mark.app.service.BUILD_DATA");
        intent.putExtra("userid", userid);
        intent.putExtra("dataId", dataId);
        CommUtils.getContext().sendBroadcast(intent);
    }
    
    /**
     * 发送手动同步notedata广播
     */
    public static void broadcastManualSyncData(String userid, String dataId) {
        Intent intent = new Intent();
        intent.setAction("com.weldario.mark.app.service.MANUAL_SYNC_DATA");
        intent.putExtra("userid", userid);
        intent.putExtra("dataId", dataId);
        CommUtils.getContext().sendBroadcast(intent);
    }
    
    /**
     * 发动延迟生成dbdata广播
     */
    public static void broadcastDelayBuildData(String userid, String dataId) {
        Intent intent = new Intent();
        intent.setAction("com.weldario.mark.app.service.DELAY_BUILD_DATA");
        intent.putExtra("userid", userid);
        intent.putExtra("dataId", dataId);
        CommUtils.getContext().sendBroadcast(intent);
    }
    
    /**
     * 发送删除notedata广播
     */
    public static void broadcastDeleteData(String userid, String dataId) {
        Intent intent = new Intent();
        intent.setAction("com.weldario.mark.app.service.DELETE_DATA");
        intent.putExtra("userid", userid);
        intent.putExtra("dataId", dataId);
        CommUtils.getContext().sendBroadcast(intent);
    }
    
    /**
     * 发送更新通知栏广播
     */
    public static void broadcastUpdateNotification() {
        // Carries no extras; only the action identifies the request.
        Intent intent = new Intent();
        intent.setAction("com.weldario.mark.app.UPDATE_NOTIFICATION");
        CommUtils.getContext().sendBroadcast(intent);
    }
    
    /**
     * 发动生成sharedata广播
     */
    public static void broadcastBuildShareData(String userid, String dataId) {
        Intent intent = new Intent();
        intent.setAction("com.weldario.mark.app.service.BUILD_SHARE_DATA");
        intent.putExtra("userid", userid);
        intent.putExtra("dataId", dataId);
        CommUtils.getContext().sendBroadcast(intent);
    }
    
    /**
     * 切换用户广播
     */
    public static void broadcastSwapUser(String userid, SwapUserInfo swapUserInfo) {
        Intent intent = new Intent();
        // Only this broadcast is limited to the app's own package, so the SwapUserInfo extra
        // reaches this app's receivers alone.
        intent.setPackage(CommUtils.getContext().getPackageName());
        intent.setAction("com.weldario.mark.app.service.SWAP_USER");
        intent.putExtra("userid", userid);
        intent.putExtra("swapUserInfo", swapUserInfo);
        CommUtils.getContext().sendBroadcast(intent);
    }
    
    /**
     * 向服务器重新索取便签数据
     * @param dataId 便签ID号
     */
    public static void broadcastPullLostData(String userid, String dataId) {
        Intent intent = new Intent();
        intent.setAction("com.weldario.mark.app.service.PULL_DATA_AGAIN");
        intent.putExtra("userid", userid);
        intent.putExtra("dataId", dataId);
        CommUtils.getContext().sendBroadcast(intent);
    }
    
    /**
     * 同步拉取用户数据
     * @param userid 用户id
     */
    public static void broadcastPullProfileData(String userid) {
        Intent intent = new Intent();
        intent.setAction("com.weldario.mark.app.service.PULL_PROFILE_DATA");
        intent.putExtra("userid", userid);
        CommUtils.getContext().sendBroadcast(intent);
    }

    /**
     * 处理文件，将其存放到指定的目录
     * @param destinPath 目标目录
     * @param fileInfo 文件信息
     * @param fileCount 文件总个数
     * @return 是否处理了文件
     */
    public static Boolean ProcessFile(String destinPath, FileInfo fileInfo, int fileCount){
        // Both files keep the source file name; only the wav branch changes it.
        File sourceFile = new File(fileInfo.filepath,fileInfo.filename);
        File destinFile = new File(destinPath, fileInfo.filename);
        
        // A source already in destinPath is left alone.
        if (new File(fileInfo.filepath).getAbsoluteFile().equals(new File(destinPath).getAbsoluteFile())) {
            return false;
        }
        
        if (fileInfo.filetype.equals("wav")) {
            //语音文件,转换格式.
            String wavefileString = sourceFile.getAbsolutePath();
            // The trailing wav is swapped for mp3: rec.wav becomes rec. and then rec.mp3; a name
            // that does not end in wav just gets mp3 appended.
            destinFile = new File(destinPath, fileInfo.filename.replaceAll("wav$", "") + "mp3");
            
            PluginLameMp3Encoder lameMp3Encoder = PluginResource.getInstance().getPluginLameMp3Encoder();
            // Without the encoder plugin nothing is written and false is returned, so the note
            // keeps its original wav path.
            if (lameMp3Encoder == null) {
                return false;
            }
            // The encoder is set up, used for this one file and closed on every call.
            lameMp3Encoder.init(16000, 1, 16000, 16);
            lameMp3Encoder.encodewav2mp3(wavefileString, destinFile.getAbsolutePath());
            lameMp3Encoder.close();
        }else{
            //非图片或GIF，直接复制；其他图片文件另行处理
            if (!ImageProcessor.isImg(fileInfo) || ImageProcessor.isGIF(fileInfo.getPathFilename())) {
                FileUtils.fileChannelCopy(sourceFile, destinFile);
            } else {
                ImageProcessor.copyFileToFileNew(sourceFile, destinFile);
            }
        }
        // Repointing fileInfo at the written file is how callers learn the new path to substitute
        // into note content.
        fileInfo.setFile(destinFile.getAbsolutePath());
        
        return true;
    }
}
