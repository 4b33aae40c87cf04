package com.renrirex.iplat4mlibrary.core.ei.eiinfo;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 数据块的列定义，按列名保存，保持加入顺序
 */
public class EiBlockMeta implements Serializable {

    private Map<String, EiColumn> metas = new LinkedHashMap<String, EiColumn>();

    public EiBlockMeta() {
    }

    /**
     * 加入一列，同名的列被替换
     */
    public void addMeta(EiColumn column) {
        metas.put(column.getName(), column);
    }

    /**
     * 按列名取列定义，没有该列时返回null
     */
    public EiColumn getMeta(String columnName) {
        return metas.get(columnName);
    }

    public Map<String, EiColumn> getMetas() {
        return metas;
    }
}
