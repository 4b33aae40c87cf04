package com.renrirex.iplat4mlibrary.core.uitls;

import android.util.Log;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求/返回数据的对称加解密（AES/CBC/PKCS5Padding），密钥和向量来自登录会话
 */
public class EncryptUtility {

    private static final String TAG = EncryptUtility.class.getName();
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * 加密，失败时返回null
     */
    public static byte[] encrypt(byte[] data, String key, String iv) {
        return doFinal(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    /**
     * 解密，失败时返回null
     */
    public static byte[] decrypt(byte[] data, String key, String iv) {
        return doFinal(Cipher.DECRYPT_MODE, data, key, iv);
    }

    private static byte[] doFinal(int mode, byte[] data, String key, String iv) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, keySpec, ivSpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            Log.e(TAG, "encrypt/decrypt error: " + e);
            return null;
        }
    }
}
