/*
 * Encrypts a string with DES in ECB mode and PKCS5 padding under a fixed key, and returns the
 * ciphertext as uppercase hexadecimal. The key is built once per instance in the constructor, and
 * each encrypt call creates and initialises its own Cipher.
 */
package com.zaldevia.www.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 手机号和密码上传前的 DES 加密（DES/ECB/PKCS5Padding，UTF-8，密文为大写十六进制）；服务端用同一密钥解密。
 */
public class DESUtils {
    private static final String KEY = "zaldevia";
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    private final SecretKey secretKey;

    public DESUtils() throws Exception {
        secretKey = SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8)));
    }

    public String encrypt(String str) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] bytes = cipher.doFinal(str.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The mask turns the signed byte into 0 to 255, so -1 becomes 255 and prints as FF;
            // %02X pads small values, so 10 prints as 0A and every byte gives exactly two
            // characters.
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
