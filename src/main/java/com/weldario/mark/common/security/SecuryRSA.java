/*
 * Encrypts bytes and decrypts RSA ciphertext using one public key embedded as Base64 text. Both
 * cipher methods first turn that text into a PublicKey through getPublicKeyFromX509, then run an
 * RSA/ECB/PKCS1Padding cipher. encrypt handles the input as a single block. desEncrypt splits its
 * input into 128-byte chunks, decrypts each one, and returns the joined plaintext as UTF-8 text.
 * Both return null instead of throwing when any step fails.
 */
package com.weldario.mark.common.security;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class SecuryRSA {

    private static final String ALGORITHM = "RSA";

    /**
     * The carriage returns between pieces are whitespace, which Base64.DEFAULT decoding skips.
     */
    private static final String RSA_PUBLICE =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC+HIQEcWQw3f05srniZgYqWa7t\r" +
                    "mVO0NFEc7mq+pfVS7eNuiCbOZ0ZyaY7PuqVF2OWG4REcFkh30blS/gCKQ725+loo\r" +
                    "/nEW3HvRI4mep7d/IRKQSUCuj6biiurQ0y1vagmTQqULQ19j7OipdFnHee2JoRAS\r" +
                    "ybU3pUOIhMc+DCPBnQIDAQAB";

    /**
     * The whole input goes through one doFinal call, so input larger than one RSA block fails
     * inside the cipher and comes back as null.
     */
    public static byte[] encrypt(byte[] encrptdata) throws Exception {
        try {
            PublicKey publicKey = getPublicKeyFromX509(ALGORITHM, RSA_PUBLICE);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(encrptdata);
        } catch (Exception e) {
            return null;
        }
    }

    public static String desEncrypt(byte[] raw) throws Exception {
        try {
            //公钥
            java.security.PublicKey publicKey = getPublicKeyFromX509(ALGORITHM, RSA_PUBLICE );

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Decrypting with the public key recovers data that was encrypted with the matching
            // private key.
            cipher.init(Cipher.DECRYPT_MODE, publicKey );
            InputStream ins = new ByteArrayInputStream(raw);
            ByteArrayOutputStream writer = new ByteArrayOutputStream();
            //rsa解密的字节大小最多是128，将需要解密的内容，按128位拆开解密
            byte[] buf = new byte[128];
            int bufl;
            // Each chunk must be a complete ciphertext block. For example, 256 bytes make two
            // doFinal calls, while 300 bytes end in a 44-byte chunk whose decryption fails and
            // turns the whole result into null.
            while ( (bufl = ins.read(buf)) != -1) {
                byte[] block = null;
                // A full read reuses buf as it is. A short last read is copied into an array of
                // exactly bufl bytes so that doFinal never sees stale bytes.
                if (buf.length == bufl) {
                    block = buf;
                } else {
                    block = new byte[bufl];
                    for (int i = 0; i < bufl; i++) {
                        block[i] = buf[i];
                    }
                }
                writer.write(cipher.doFinal(block));
            }
            return new String(writer.toByteArray(), "utf-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 根据X509编码的Key获取RSAPublicKey.
     *
     * @param algorithm
     * @param key X509EncodedKey, Base64编码.
     */
    public static PublicKey getPublicKeyFromX509(String algorithm,
                                                 String key) throws NoSuchAlgorithmException, Exception {
        byte[] src = null;
        try {
            // If Base64 decoding throws, the raw characters are used as the key encoding instead.
            // generatePublic then throws for anything that is not a valid X.509 key, and the
            // callers turn that into null.
            src = android.util.Base64.decode(key, android.util.Base64.DEFAULT);
        } catch (Exception e) {
            src = key.getBytes();
        }
        X509EncodedKeySpec x509Spec = new X509EncodedKeySpec(src);
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        return keyFactory.generatePublic(x509Spec);
    }

}
