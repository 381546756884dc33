/*
 * Keeps an append-only local log file and rotates it. doLog creates the log directory when needed
 * and appends one line. The doLog* helpers build a JSON record, starting from getCommonJsonObj's
 * device id and timestamp, and pass it to doLog. truncateLogFile renames the current file so that
 * new entries start a fresh one. recoverLogFile appends such a file back and deletes it, and
 * deleteLogFile removes a file. The single instance is created on the first getInstance call.
 */
package com.weldario.mark.common.utils;

import com.weldario.mark.common.file.GlobalFileAccessor;

import java.io.File;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalLogManager {
    private static LocalLogManager instance;
    private static String localLogFile = "local_log.json";
    /**
     * Computed once, when the class is first loaded, from GlobalFileAccessor's fileDir at that
     * moment.
     */
    private static String LOG_PATH = GlobalFileAccessor.getInstance().fileDir + File.separator + "log";

    private LocalLogManager() {
    }

    public static LocalLogManager getInstance() {
        if (instance == null) {
            instance = new LocalLogManager();
        }
        return instance;
    }

    /**
     * Returns false only when the directory cannot be created. The result of the append is not
     * checked, so every other path returns true.
     */
    public Boolean doLog(String logMsg) {
        File logDir = new File(LOG_PATH);
        if (!logDir.exists()) {
            if (!logDir.mkdirs()) {
                return false;
            }
        }
        File logFile = new File(logDir, localLogFile);

        // append log
        FileUtils.appendContentToFile(logMsg + "\n", logFile);

        return true;
    }

    /**
     * 返回本地日志目录路径
     */
    public static String getLogPath() {
        return LOG_PATH;
    }

    /**
     * 返回本地日志文件路径
     */
    public String getLogFile() {
        return LOG_PATH + File.separator + localLogFile;
    }

    /**
     * 截断本地日志文件，并返回路径
     */
    public String truncateLogFile() {
        String filePath = getLogFile();
        File logFile = new File(filePath);
        if (!logFile.exists()) {
            // An empty string means there was nothing to rotate. recoverLogFile treats an empty
            // string as nothing to recover and returns false.
            return "";
        }
        // The first character of the random number is dropped. For example, -123456 becomes
        // "123456" and 123456 becomes "23456". A one-digit value such as 7 becomes "", which gives
        // the name "_local_log.json".
        String postfix = Integer.valueOf(new Random().nextInt()).toString().substring(1);
        String newLog = postfix + "_" + localLogFile;
        FileUtils.renameFile(filePath, newLog, LOG_PATH);
        // The returned path is built from the same directory and new name that were passed to
        // renameFile.
        return LOG_PATH + File.separator + newLog;
    }

    /**
     * 恢复给定的日志文件，不成功返回false
     * @param truncFile
     */
    public Boolean recoverLogFile(String truncFile) {
        if (truncFile == null || truncFile.isEmpty()) {
            return false;
        }

        File logFile = new File(truncFile);
        if (!logFile.exists()) {
            return false;
        }
        // 获取日志文件内容，删除文件，然后把内容追加到新创建的文件中
        String content = FileUtils.getFileContent(truncFile);
        FileUtils.deleteFile(truncFile);
        doLog(content);
        return true;
    }

    public Boolean deleteLogFile(String logFilePath) {
        File logFile = new File(logFilePath);
        if (logFile.exists()) {
            FileUtils.deleteFile(logFile);
        }
        return true;
    }

    /**
     * A JSONException while filling the object leaves it partly filled, and that partial object is
     * still returned.
     */
    private JSONObject getCommonJsonObj() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("DeviceId", CommUtils.getDeviceId());
            obj.put("time", CommUtils.paserTimeToYMD(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss"));
        } catch (JSONException e) {

        }
        return obj;
    }

    /**
     * Produces a record such as {"DeviceId":…,"time":"2020/01/02
     * 03:04:05","userName":uid,"action":"buildMail","dataId":mailId}. Like the other doLog*
     * helpers, it returns true even if logging failed.
     */
    public Boolean doLogBuildMail(String uid, String mailId) {
        JSONObject obj = getCommonJsonObj();
        try {
            obj.put("userName", uid);
            obj.put("action", "buildMail");
            obj.put("dataId", mailId);
            doLog(obj.toString());
        } catch (JSONException e) {
        }

        return true;
    }

    public Boolean doLogDelMail(String uid, String mailId) {
        JSONObject obj = getCommonJsonObj();
        try {
            obj.put("userName", uid);
            obj.put("action", "deleteMail");
            obj.put("dataId", mailId);
            doLog(obj.toString());
        } catch (JSONException e) {

        }
        return true;
    }

    public Boolean doLogDelMail(String uid, String mailId, String attachmentId) {
        JSONObject obj = getCommonJsonObj();
        try {
            obj.put("userName", uid);
            obj.put("action", "deleteMail");
            obj.put("dataId", mailId);
            // The attachment id is stored under the "codeName" key.
            obj.put("codeName", attachmentId);
            doLog(obj.toString());
        } catch (JSONException e) {

        }
        return true;
    }

    public Boolean doLogShareMail(String uid, String mailId, String shareTo) {
        JSONObject obj = getCommonJsonObj();
        try {
            obj.put("userName", uid);
            // The action name is "share" plus shareTo, so shareTo "Email" gives "shareEmail".
            obj.put("action", "share" + shareTo);
            obj.put("dataId", mailId);
            doLog(obj.toString());
        } catch (JSONException e) {

        }
        return true;
    }
}
