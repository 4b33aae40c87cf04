package com.renrirex.iplat4mlibrary.core.uitls.json;

import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiBlock;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiBlockMeta;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiColumn;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 把EiInfo2Json格式的JSON文字读成EiInfo，格式错误时返回null
 */
public class Json2EiInfo {

    public static EiInfo parse(String str) {
        if (str == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(str);
            EiInfo info = new EiInfo();
            if (json.has("name") && !json.isNull("name")) {
                info.setName(json.getString("name"));
            }
            info.setStatus(json.optInt("status", 0));
            if (json.has("msg")) {
                info.setMsg(json.isNull("msg") ? null : json.getString("msg"));
            }
            JSONObject attr = json.optJSONObject("attr");
            if (attr != null) {
                info.getAttr().putAll(jsonToMap(attr));
            }
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                Iterator<String> names = data.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    JSONObject blockJson = data.optJSONObject(name);
                    if (blockJson != null) {
                        info.addBlock(parseBlock(name, blockJson));
                    }
                }
            }
            return info;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static EiBlock parseBlock(String name, JSONObject json) throws JSONException {
        EiBlock block = new EiBlock(name);

        EiBlockMeta meta = new EiBlockMeta();
        JSONObject metaJson = json.optJSONObject("meta");
        JSONArray columnArray = metaJson == null ? null : metaJson.optJSONArray("columns");
        if (columnArray != null) {
            for (int i = 0; i < columnArray.length(); i++) {
                JSONObject col = columnArray.getJSONObject(i);
                EiColumn column = new EiColumn(col.getString("name"));
                column.setPos(col.optInt("pos", i));
                if (col.has("type")) {
                    column.setType(col.getString("type"));
                }
                if (col.has("regex")) {
                    column.setRegex(col.getString("regex"));
                }
                if (col.has("formatter")) {
                    column.setFormatter(col.getString("formatter"));
                }
                meta.addMeta(column);
            }
        }
        block.addBlockMeta(meta);

        JSONObject attr = json.optJSONObject("attr");
        if (attr != null) {
            block.getAttr().putAll(jsonToMap(attr));
        }

        List<EiColumn> columns = EiInfo2Json.sortedColumns(block);
        JSONArray rows = json.optJSONArray("rows");
        if (rows != null) {
            for (int i = 0; i < rows.length(); i++) {
                Object row = rows.get(i);
                if (row instanceof JSONArray) {
                    JSONArray values = (JSONArray) row;
                    Map<String, Object> map = new LinkedHashMap<String, Object>();
                    for (int j = 0; j < values.length() && j < columns.size(); j++) {
                        map.put(columns.get(j).getName(), fromJsonValue(values.get(j)));
                    }
                    block.addRow(map);
                } else if (row instanceof JSONObject) {
                    block.addRow(jsonToMap((JSONObject) row));
                }
            }
        }
        return block;
    }

    private static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJsonValue(json.get(key)));
        }
        return map;
    }

    private static Object fromJsonValue(Object value) throws JSONException {
        if (value == JSONObject.NULL) {
            return null;
        } else if (value instanceof JSONObject) {
            return jsonToMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJsonValue(array.get(i)));
            }
            return list;
        }
        return value;
    }
}
