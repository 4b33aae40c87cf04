package com.renrirex.iplat4mlibrary.core.uitls;

/**
 * 标准Base64编码（RFC 4648字母表，补"="，不换行）
 */
public class Base64 {

    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public static byte[] encode(byte[] data) {
        if (data == null) {
            return null;
        }
        byte[] out = new byte[(data.length + 2) / 3 * 4];
        int i = 0;
        int o = 0;
        while (i + 3 <= data.length) {
            int n = ((data[i] & 0xff) << 16) | ((data[i + 1] & 0xff) << 8) | (data[i + 2] & 0xff);
            out[o++] = (byte) ALPHABET[(n >> 18) & 0x3f];
            out[o++] = (byte) ALPHABET[(n >> 12) & 0x3f];
            out[o++] = (byte) ALPHABET[(n >> 6) & 0x3f];
            out[o++] = (byte) ALPHABET[n & 0x3f];
            i += 3;
        }
        int rest = data.length - i;
        if (rest == 1) {
            int n = (data[i] & 0xff) << 16;
            out[o++] = (byte) ALPHABET[(n >> 18) & 0x3f];
            out[o++] = (byte) ALPHABET[(n >> 12) & 0x3f];
            out[o++] = '=';
            out[o++] = '=';
        } else if (rest == 2) {
            int n = ((data[i] & 0xff) << 16) | ((data[i + 1] & 0xff) << 8);
            out[o++] = (byte) ALPHABET[(n >> 18) & 0x3f];
            out[o++] = (byte) ALPHABET[(n >> 12) & 0x3f];
            out[o++] = (byte) ALPHABET[(n >> 6) & 0x3f];
            out[o++] = '=';
        }
        return out;
    }
}
