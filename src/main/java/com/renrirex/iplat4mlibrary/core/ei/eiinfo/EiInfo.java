package com.renrirex.iplat4mlibrary.core.ei.eiinfo;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 服务调用的数据对象：名称、状态、消息、属性（参数）和按名称保存的数据块
 */
public class EiInfo implements Serializable {

    private String name;
    private int status;
    private String msg = "";
    private Map<String, Object> attr = new LinkedHashMap<String, Object>();
    private Map<String, EiBlock> blocks = new LinkedHashMap<String, EiBlock>();

    public EiInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Map<String, Object> getAttr() {
        return attr;
    }

    public Object get(String key) {
        return attr.get(key);
    }

    public void set(String key, Object value) {
        attr.put(key, value);
    }

    /**
     * 取属性的文字值，没有该属性时返回null
     */
    public String getString(String key) {
        Object value = attr.get(key);
        return value == null ? null : value.toString();
    }

    /**
     * 取属性的整数值，属性可以是数字或数字文字
     */
    public int getInt(String key) {
        Object value = attr.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return Integer.parseInt(value.toString().trim());
    }

    /**
     * 新建名为name的数据块（替换同名的块）
     */
    public EiBlock addBlock(String name) {
        return addBlock(new EiBlock(name));
    }

    public EiBlock addBlock(EiBlock block) {
        blocks.put(block.getBlockId(), block);
        return block;
    }

    /**
     * 按名称取数据块，没有时返回null
     */
    public EiBlock getBlock(String name) {
        return blocks.get(name);
    }

    public Map<String, EiBlock> getBlocks() {
        return blocks;
    }
}
