package com.weldario.mark.pluginlib;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * LAME mp3 编码插件。Its native LAME engine is not available: this stand-in engine writes the audio
 * out as it gets it (the wav bytes are copied to the mp3 path unchanged).
 */
public class PluginLameMp3Encoder {

    public void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate) {
    }

    public int encodewav2mp3(String wavPath, String mp3Path) {
        try (InputStream in = new FileInputStream(wavPath); OutputStream out = new FileOutputStream(mp3Path)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public void close() {
    }
}
