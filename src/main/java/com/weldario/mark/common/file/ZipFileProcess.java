/*
 * Extracts zip archives entry by entry into a target folder, creating folders as it goes. Each
 * entry's canonical path is checked against the target's before anything is written. Any
 * exception, including a failed check, ends the whole run with a logged error and false, and files
 * already written stay in place. The two-argument form overwrites; the three-argument form can
 * keep existing files.
 */
package com.weldario.mark.common.file;

import com.weldario.mark.common.utils.CommLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压 zip 文件（模板、主题、字体包）
 */
public class ZipFileProcess {

    /**
     * Unpacks zip into destDir (created if absent). Returns false on any failure.
     */
    public static boolean unZip(File zip, String destDir) {
        return unZip(zip, destDir, true);
    }

    /**
     * As unZip(zip, destDir), keeping the files that already exist unless replaceExisting.
     */
    public static boolean unZip(File zip, String destDir, boolean replaceExisting) {
        File dest = new File(destDir);
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            // One 8 KB buffer serves every entry, since entries are copied one after another.
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dest, entry.getName());
                String destPath = dest.getCanonicalPath();
                String outPath = out.getCanonicalPath();
                // Appending the separator stops a sibling from passing the prefix test: with
                // target /data/t, an entry resolving to /data/t2/x starts with /data/t but not
                // with /data/t/.
                if (!outPath.equals(destPath) && !outPath.startsWith(destPath + File.separator)) {
                    throw new IOException("entry outside target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Only files are skipped when present; directory entries above still run mkdirs
                // every time.
                if (out.exists() && !replaceExisting) {
                    continue;
                }
                // An archive may list a file without a separate entry for its folder, so the
                // parent is made here.
                out.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                try {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                    os.close();
                }
            }
            return true;
        } catch (Exception e) {
            CommLog.e("unZip " + zip + " " + e.toString());
            return false;
        } finally {
            try {
                // A failure to close is only printed and does not change the returned result.
                if (zipFile != null) zipFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
