/*
 * Both directions go through one cipher helper: encrypt zero-pads a copy before sending it in, and
 * desEncrypt strips trailing zeros from what comes back.
 */
package com.weldario.mark.common.security;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/NoPadding：数据按 16 字节补零后加密，解密后去掉末尾的零
 */
public class NoPaddingAES {

    public static byte[] encrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
        // Rounds up to the next multiple of 16: 20 bytes give 32, 16 stay 16, and 0 stays 0.
        int size = (data.length + 15) / 16 * 16;
        return cipher(Cipher.ENCRYPT_MODE, Arrays.copyOf(data, size), key, iv);
    }

    public static byte[] desEncrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
        byte[] plain = cipher(Cipher.DECRYPT_MODE, data, key, iv);
        int end = plain.length;
        while (end > 0 && plain[end - 1] == 0) end--;
        return Arrays.copyOf(plain, end);
    }

    private static byte[] cipher(int mode, byte[] data, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // AES takes keys of 16, 24 or 32 bytes, and CBC needs a 16-byte IV. Without padding,
        // doFinal throws when the input is not made of whole 16-byte blocks.
        return cipher.doFinal(data);
    }
}
