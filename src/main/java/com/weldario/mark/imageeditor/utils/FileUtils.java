/*
 * Copies zip files bundled in the app's assets onto disk, unpacks zip files entry by entry, and
 * lists the plain files in a folder. copyZipFile and unZipFile both move bytes through the shared
 * copy helper. Neither throws an IOException: each logs it through LogUtil and returns false, so
 * callers must check the boolean result.
 */
package com.weldario.mark.imageeditor.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

    /** Copies assets/&lt;name&gt;.zip into dir (as &lt;name&gt;.zip). */
    public static boolean copyZipFile(Context context, String name, String dir) {
        // The result of mkdirs is ignored, so a folder that already exists is fine. If the folder
        // cannot be made, the FileOutputStream below throws and the method returns false.
        new File(dir).mkdirs();
        // try-with-resources closes both streams even when the copy fails, so a failed copy leaves
        // a partial zip file behind but no open handle.
        try (InputStream in = context.getAssets().open(name + ".zip");
             OutputStream out = new FileOutputStream(new File(dir, name + ".zip"))) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            LogUtil.e("FileUtils", "copy " + name + " failed: " + e);
            return false;
        }
    }

    /**
     * Delegates unchanged, so it uses the same asset name and the same target name as copyZipFile.
     */
    public static boolean copyStickersZipFile(Context context, String name, String dir) {
        return copyZipFile(context, name, dir);
    }

    public static boolean unZipFile(String zipPath, String dir) {
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Each entry name is resolved under dir as it stands, so an entry such as
                // "Stickers/a.png" lands in dir/Stickers/a.png.
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // File entries can come before their folder's entry, or with none at all, so the
                // parent folders are made here for each file.
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    copy(in, os);
                }
            }
            // Reached only after every entry is written. A failure midway leaves the files already
            // written in place and returns false.
            return true;
        } catch (IOException e) {
            LogUtil.e("FileUtils", "unzip " + zipPath + " failed: " + e);
            return false;
        }
    }

    /** Names of the files in dir, sorted; empty when dir is missing. */
    public static ArrayList<String> readFileNameRetList(String dir) {
        ArrayList<String> names = new ArrayList<>();
        // File.list returns null when dir is missing or is not a folder, which is why the null
        // check gives an empty list.
        String[] list = new File(dir).list();
        if (list != null) {
            // Names are sorted in plain String order, so "B.png" comes before "a.png" because
            // uppercase letters sort first.
            java.util.Arrays.sort(list);
            for (String name : list) {
                // Subfolders are skipped, so only plain files are returned.
                if (new File(dir, name).isFile()) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Bytes move in chunks of up to 8 KB. The loop ends when read returns -1 at the end of the
        // stream.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
