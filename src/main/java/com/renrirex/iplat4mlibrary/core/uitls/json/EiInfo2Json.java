package com.renrirex.iplat4mlibrary.core.uitls.json;

import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiBlock;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiColumn;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * EiInfo转成JSON文字，Json2EiInfo.parse可以原样读回
 * <pre>
 * {"name":..., "status":1, "msg":..., "attr":{...},
 *  "data":{"块名":{"meta":{"columns":[{"name":..,"pos":..,"type":..,"regex":..,"formatter":..}]},
 *                 "attr":{...}, "rows":[[按列顺序的值], ...]}}}
 * </pre>
 * 每行的键都是已定义的列时，行写成按列位置排列的数组；否则该块的行写成对象。
 */
public class EiInfo2Json {

    public static String toJsonString(EiInfo info) {
        try {
            JSONObject json = new JSONObject();
            if (info.getName() != null) {
                json.put("name", info.getName());
            }
            json.put("status", info.getStatus());
            json.put("msg", info.getMsg() == null ? JSONObject.NULL : info.getMsg());
            json.put("attr", mapToJson(info.getAttr()));

            JSONObject data = new JSONObject();
            for (Map.Entry<String, EiBlock> entry : info.getBlocks().entrySet()) {
                data.put(entry.getKey(), blockToJson(entry.getValue()));
            }
            json.put("data", data);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static JSONObject blockToJson(EiBlock block) throws JSONException {
        JSONObject json = new JSONObject();

        List<EiColumn> columns = sortedColumns(block);
        JSONArray columnArray = new JSONArray();
        for (EiColumn column : columns) {
            JSONObject col = new JSONObject();
            col.put("name", column.getName());
            col.put("pos", column.getPos());
            if (column.getType() != null) {
                col.put("type", column.getType());
            }
            if (column.getRegex() != null) {
                col.put("regex", column.getRegex());
            }
            if (column.getFormatter() != null) {
                col.put("formatter", column.getFormatter());
            }
            columnArray.put(col);
        }
        JSONObject meta = new JSONObject();
        meta.put("columns", columnArray);
        json.put("meta", meta);

        if (block.getAttr() != null) {
            json.put("attr", mapToJson(block.getAttr()));
        }

        boolean positional = !columns.isEmpty();
        for (Map<String, Object> row : block.getRows()) {
            for (String key : row.keySet()) {
                if (block.getBlockMeta().getMeta(key) == null) {
                    positional = false;
                }
            }
        }
        JSONArray rows = new JSONArray();
        for (Map<String, Object> row : block.getRows()) {
            if (positional) {
                JSONArray values = new JSONArray();
                for (EiColumn column : columns) {
                    values.put(toJsonValue(row.get(column.getName())));
                }
                rows.put(values);
            } else {
                rows.put(mapToJson(row));
            }
        }
        json.put("rows", rows);
        return json;
    }

    /**
     * 列按pos排序，pos相同时保持加入顺序
     */
    static List<EiColumn> sortedColumns(EiBlock block) {
        List<EiColumn> columns = new ArrayList<EiColumn>(block.getBlockMeta().getMetas().values());
        Collections.sort(columns, new Comparator<EiColumn>() {
            @Override
            public int compare(EiColumn o1, EiColumn o2) {
                return o1.getPos() < o2.getPos() ? -1 : (o1.getPos() == o2.getPos() ? 0 : 1);
            }
        });
        return columns;
    }

    private static JSONObject mapToJson(Map<String, ?> map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            json.put(entry.getKey(), toJsonValue(entry.getValue()));
        }
        return json;
    }

    private static Object toJsonValue(Object value) {
        Object wrapped = JSONObject.wrap(value);
        return wrapped != null ? wrapped : value.toString();
    }
}
