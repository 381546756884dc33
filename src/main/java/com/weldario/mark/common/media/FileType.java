/*
 * Two checks on a file path: the text after its last dot, and a picture type read from the file's
 * first four bytes.
 */
package com.weldario.mark.common.media;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件类型：扩展名，以及按文件头判断的真实类型
 */
public class FileType {

    public static String getFileSub(String filePath) {
        int dot = filePath.lastIndexOf('.');
        // No dot gives "", and only the last part counts, so "a.tar.gz" gives "gz".
        return dot < 0 ? "" : filePath.substring(dot + 1);
    }

    /** "jpg", "png", "gif" or "bmp" from the file's first bytes, null when unknown or unreadable. */
    public static String getFileType(String filePath) {
        byte[] head = new byte[4];
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            // A file shorter than four bytes, a short read or a missing file cannot be typed and
            // gives null.
            if (in.read(head) < head.length) return null;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Masking with 0xff turns Java's signed bytes into 0 to 255, so comparisons such as b0 ==
        // 0xff can hold.
        int b0 = head[0] & 0xff, b1 = head[1] & 0xff, b2 = head[2] & 0xff, b3 = head[3] & 0xff;
        if (b0 == 0xff && b1 == 0xd8) return "jpg";
        if (b0 == 0x89 && b1 == 'P' && b2 == 'N' && b3 == 'G') return "png";
        if (b0 == 'G' && b1 == 'I' && b2 == 'F') return "gif";
        if (b0 == 'B' && b1 == 'M') return "bmp";
        return null;
    }
}
