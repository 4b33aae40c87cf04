package com.renrirex.sgrydt.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * description: json与对象互转（Gson）
 */
public class JsonUtils {

    private static final Gson gson = new Gson();

    private JsonUtils() {
    }

    /**
     * json字符串转对象，json格式错误时返回null
     */
    public static <T> T String2Object(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 对象转json字符串
     */
    public static String Object2String(Object object) {
        return gson.toJson(object);
    }
}
