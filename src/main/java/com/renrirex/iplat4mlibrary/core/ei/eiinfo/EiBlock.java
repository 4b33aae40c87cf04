package com.renrirex.iplat4mlibrary.core.ei.eiinfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * EiInfo中的数据块：列定义、行数据（每行一个Map）和块属性
 */
public class EiBlock implements Serializable {

    private String blockId;
    private EiBlockMeta blockMeta = new EiBlockMeta();
    private Map<String, Object> attr = new LinkedHashMap<String, Object>();
    private List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

    public EiBlock(String blockId) {
        this.blockId = blockId;
    }

    public String getBlockId() {
        return blockId;
    }

    /**
     * 加入列定义，已有的列定义中同名的列被替换
     */
    public void addBlockMeta(EiBlockMeta meta) {
        if (meta == null) {
            return;
        }
        for (EiColumn column : meta.getMetas().values()) {
            blockMeta.addMeta(column);
        }
    }

    public EiBlockMeta getBlockMeta() {
        return blockMeta;
    }

    public Map<String, Object> getAttr() {
        return attr;
    }

    public int getRowCount() {
        return rows.size();
    }

    public Map<String, Object> getRow(int index) {
        return rows.get(index);
    }

    public List<Map<String, Object>> getRows() {
        return rows;
    }

    /**
     * 加入一行，保存的是传入Map的拷贝
     */
    public void addRow(Map<String, ?> row) {
        rows.add(new LinkedHashMap<String, Object>(row));
    }
}
