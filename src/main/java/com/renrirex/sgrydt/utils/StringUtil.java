package com.renrirex.sgrydt.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * description: 字符串工具类
 */
public class StringUtil {

    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    private StringUtil() {
    }

    /**
     * 是否为手机号（11位，1开头）
     */
    public static boolean isMobileNumber(String mobile) {
        return !TextUtils.isEmpty(mobile) && MOBILE_PATTERN.matcher(mobile.trim()).matches();
    }

    /**
     * 手机号中间四位显示为*，如 138****1234
     */
    public static String formatMobileNumber(String mobile) {
        if (mobile == null || mobile.length() < 11) {
            return mobile == null ? "" : mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    /**
     * 字符串转int，为空或不是数字时返回0
     */
    public static int convertToInt(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(str.trim());
            } catch (NumberFormatException e1) {
                return 0;
            }
        }
    }
}
