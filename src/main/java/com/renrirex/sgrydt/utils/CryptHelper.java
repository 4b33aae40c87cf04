package com.renrirex.sgrydt.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

public class CryptHelper {
    // 字符编码
    private static final String encoding = "utf-8";

    // DES加密
    public static byte[] DESEncrypt(byte[] bytePASS) throws Exception
    {
        byte [] bytekey = PUB_KEY.getBytes();

        DESKeySpec DESKey = new DESKeySpec(bytekey); // 创建一个DESKeySpec对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");// 创建一个密匙工厂，然后用它把DESKeySpec转换成
        SecretKey secretKey = keyFactory.generateSecret(DESKey); // 一个SecretKey对象
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding"); // Cipher对象实际完成加密操作
        cipher.init(Cipher.ENCRYPT_MODE, secretKey); // 用密匙初始化Cipher对象
        return cipher.doFinal(bytePASS);
    }

    public static byte[] DESDecrypt(byte[] EnPASS) throws Exception
    {
        byte [] bytekey = PUB_KEY.getBytes();
        DESKeySpec DESKey = new DESKeySpec(bytekey); // 创建一个DESKeySpec对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");// 创建一个密匙工厂，然后用它把DESKeySpec转换成
        SecretKey secretKey = keyFactory.generateSecret(DESKey); // 一个SecretKey对象
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding"); // Cipher对象实际完成解密操作
        cipher.init(Cipher.DECRYPT_MODE, secretKey); // 用密匙初始化Cipher对象
        return cipher.doFinal(EnPASS);
    }

    private static final String PUB_KEY = "sgrydt-catering-qr-key24";

    /**
     * 加密
     *
     * @param src 数据源
     * @return 最终经过Base64处理过的字符串
     * @throws Exception
     */
    public static String encode(String src) throws Exception {
        // 生成秘钥
        DESedeKeySpec desKeySpec = new DESedeKeySpec(PUB_KEY.getBytes());
        SecretKeyFactory factory = SecretKeyFactory.getInstance("desede");
        SecretKey key = factory.generateSecret(desKeySpec);
        Cipher cipher = Cipher.getInstance("desede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);

        byte[] buffer = cipher.doFinal(src.getBytes(encoding));

        String session = Base64.encodeToString(buffer, Base64.NO_WRAP);
        return session;
    }

    /**
     * 解密 并提取出原始字符串。
     *
     * @param dst Base64加密过的字符串
     * @return 原始字符串
     * @throws Exception
     */
    public static String decode(String dst) throws Exception {

        // 生成秘钥
        DESedeKeySpec desKeySpec = new DESedeKeySpec(PUB_KEY.getBytes());
        SecretKeyFactory factory = SecretKeyFactory.getInstance("desede");
        SecretKey key = factory.generateSecret(desKeySpec);
        Cipher cipher = Cipher.getInstance("desede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);


        byte[] buffer = cipher.doFinal(Base64.decode(dst, Base64.NO_WRAP));

        return new String(buffer, encoding);
    }
}
