/*
 * Reads, writes, copies, renames and deletes files and folders, with text always in UTF-8. The
 * writers create missing parent folders before opening a file. The text, stream, bitmap and
 * channel helpers catch IOException, log it through CommLog.e and return normally. copyFile and
 * copyDirectiory instead throw it to the caller. closeQuietly closes streams in finally blocks,
 * and copyStream does the byte copying for both this class and NetworkUtils.
 */
package com.weldario.mark.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件读写、复制、删除工具
 */
public class FileUtils {

    /**
     * True only for the exact MEDIA_MOUNTED state, so storage mounted read-only reports false.
     */
    public static boolean isExistExternalStore() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getExternalStorePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getAppContextPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Paths of the files in dir whose names end with "." + ext, descending into subfolders when
     * recursive.
     */
    public static List<String> GetFiles(String dir, String ext, boolean recursive) {
        List<String> result = new ArrayList<String>();
        File[] files = new File(dir).listFiles();
        // listFiles gives null when dir is missing, not a folder or unreadable, and that case
        // returns an empty list.
        if (files == null) return result;
        for (File f : files) {
            if (f.isDirectory()) {
                // Results from a subfolder are appended at the point it appears in the listing,
                // whose order File does not define.
                if (recursive) result.addAll(GetFiles(f.getAbsolutePath(), ext, true));
            } else if (f.getName().endsWith("." + ext)) {
                result.add(f.getAbsolutePath());
            }
        }
        return result;
    }

    public static String getFileName(String url) {
        if (url == null) return null;
        // Returns the text after the last slash, e.g. "a/b/c.png" gives "c.png". With no slash,
        // lastIndexOf is -1 and the whole string comes back, and a trailing slash yields an empty
        // string.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static String getFileContent(String path) {
        return readText(new File(path));
    }

    public static String getJsonFromSD(File file) {
        return readText(file);
    }

    /**
     * Reads in 4096-char chunks. On any IOException, including a missing file, it logs and returns
     * whatever was read so far, so the result is never null but may be empty.
     */
    private static String readText(File file) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            char[] buf = new char[4096];
            int len;
            while ((len = reader.read(buf)) != -1) {
                sb.append(buf, 0, len);
            }
        } catch (IOException e) {
            CommLog.e("read " + file + " " + e.toString());
        } finally {
            // closeQuietly accepts null, which covers a failed open where reader was never
            // assigned.
            closeQuietly(reader);
        }
        return sb.toString();
    }

    public static void saveContentToFile(String content, File file) {
        writeText(content, file, false);
    }

    public static void appendContentToFile(String content, File file) {
        writeText(content, file, true);
    }

    /**
     * With append false the file is replaced, so null content, written as an empty string, still
     * truncates an existing file.
     */
    private static void writeText(String content, File file, boolean append) {
        Writer writer = null;
        try {
            // The mkdirs result is not checked, and if it fails the open below throws and the
            // error is logged.
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
            writer.write(content == null ? "" : content);
        } catch (IOException e) {
            CommLog.e("write " + file + " " + e.toString());
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * Takes ownership of in: both streams are closed here, even when the copy fails.
     */
    public static void saveStreamToFile(InputStream in, File file) {
        OutputStream out = null;
        try {
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            copyStream(in, out);
        } catch (IOException e) {
            CommLog.e("saveStreamToFile " + file + " " + e.toString());
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static void saveBitmapToFile(Bitmap bitmap, String path) {
        OutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            // A ".png" path in any case, e.g. "a.PNG", gives PNG, and every other name, e.g.
            // "a.webp", gives JPEG. Quality 100 is the top of the JPEG scale, and the lossless PNG
            // format ignores it.
            Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            CommLog.e("saveBitmapToFile " + path + " " + e.toString());
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Returns the target File even when writing failed, because failures are only logged.
     */
    public static File saveBitmapToFile(Bitmap bitmap, File dir, String name) {
        File file = new File(dir, name);
        saveBitmapToFile(bitmap, file.getAbsolutePath());
        return file;
    }

    public static void fileChannelCopy(File from, File to) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            if (to.getParentFile() != null) to.getParentFile().mkdirs();
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            FileChannel inChannel = in.getChannel();
            // Copies the whole source, from position 0 through its size, channel to channel.
            inChannel.transferTo(0, inChannel.size(), out.getChannel());
        } catch (IOException e) {
            CommLog.e("fileChannelCopy " + from + " " + e.toString());
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Unlike the logging helpers, failures propagate. The output is closed here, while the input
     * is closed by the overload below.
     */
    public static void copyFile(File from, File to) throws IOException {
        if (to.getParentFile() != null) to.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(to);
        try {
            copyFile(from, out);
        } finally {
            out.close();
        }
    }

    /**
     * Closes only the input. out stays open and flushed, and belongs to the caller.
     */
    public static void copyFile(File from, OutputStream out) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            copyStream(in, out);
        } finally {
            in.close();
        }
    }

    /**
     * Mirrors the tree depth-first. A missing source leaves just an empty target folder, and the
     * first failing file throws and leaves a partial copy.
     */
    public static void copyDirectiory(String sourceDir, String targetDir) throws IOException {
        new File(targetDir).mkdirs();
        File[] files = new File(sourceDir).listFiles();
        if (files == null) return;
        for (File f : files) {
            File target = new File(targetDir, f.getName());
            if (f.isDirectory()) {
                copyDirectiory(f.getAbsolutePath(), target.getAbsolutePath());
            } else {
                copyFile(f, target);
            }
        }
    }

    public static boolean renameFile(String path, String newName, String dir) {
        // Moves path into dir under newName and returns renameTo's result, which is false when the
        // move did not happen.
        return new File(path).renameTo(new File(dir, newName));
    }

    public static boolean deleteFile(String path) {
        return deleteFile(new File(path));
    }

    /** Deletes a file, or a folder with all it holds; true when nothing is left. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) return true;
        if (file.isDirectory()) {
            // File.delete removes only empty folders, so the contents go first. Any child that
            // survives makes the delete below return false.
            deleteFileNoDirectory(file);
        }
        return file.delete();
    }

    public static void deleteFileDirectory(File dir) {
        deleteFile(dir);
    }

    /** Deletes everything inside dir and keeps dir itself. */
    public static void deleteFileNoDirectory(File dir) {
        File[] files = dir.listFiles();
        // The per-child results are dropped, and a folder that cannot be listed is left as it is.
        if (files == null) return;
        for (File f : files) {
            deleteFile(f);
        }
    }

    /**
     * Closes neither stream and flushes out at the end, so closing stays with the callers.
     */
    static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        out.flush();
    }

    /**
     * Prints a close failure instead of throwing it, so a call inside finally cannot replace an
     * exception already in flight.
     */
    public static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
