/*
 * Helpers that read and write keys inside the nested "attr" object of a JSON object.
 */
package com.renrirex.iplat4mlibrary.core.uitls.json;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectUtil {
    /**
     * 查看json的attr中是否包含key，不存在返回null，存在，返回value
     */
    public static String containsKey(JSONObject jsonObject, String key) {
        try {
            // getJSONObject throws when "attr" is absent or not an object, which is caught below,
            // and optString with a null fallback gives null for a missing key.
            String value = jsonObject.getJSONObject("attr").optString(key, null);
            return value;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 向json的attr中写入key和value
     */
    public static void put(JSONObject jsonObject, String key, Object value) {
        try {
            // If "attr" is missing, the exception is only logged and nothing is written.
            jsonObject.getJSONObject("attr").put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
