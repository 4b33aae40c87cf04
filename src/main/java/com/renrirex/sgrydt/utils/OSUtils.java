package com.renrirex.sgrydt.utils;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * description: 判断手机系统（ROM）类型
 */
public class OSUtils {

    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    private static final String KEY_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";
    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";
    private static final String KEY_EMUI_CONFIG_HW_SYS_VERSION = "ro.confg.hw_systemversion";

    public enum RomType {
        MIUI,       //小米
        EMUI,       //华为
        UNFIND      //其他
    }

    private OSUtils() {
    }

    public static RomType getSystem() {
        if (hasProperty(KEY_MIUI_VERSION_CODE) || hasProperty(KEY_MIUI_VERSION_NAME)
                || hasProperty(KEY_MIUI_INTERNAL_STORAGE)) {
            return RomType.MIUI;
        }
        if (hasProperty(KEY_EMUI_API_LEVEL) || hasProperty(KEY_EMUI_VERSION)
                || hasProperty(KEY_EMUI_CONFIG_HW_SYS_VERSION)) {
            return RomType.EMUI;
        }
        return RomType.UNFIND;
    }

    private static boolean hasProperty(String key) {
        return !TextUtils.isEmpty(getSystemProperty(key));
    }

    //读取系统属性 android.os.SystemProperties.get(key)
    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
