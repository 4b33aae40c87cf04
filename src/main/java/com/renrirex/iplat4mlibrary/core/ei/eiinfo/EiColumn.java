package com.renrirex.iplat4mlibrary.core.ei.eiinfo;

import java.io.Serializable;

/**
 * 数据块中的一列：列名、位置，以及代码/下拉列的类型、取值和显示文字
 */
public class EiColumn implements Serializable {

    private String name;
    private int pos;
    private String type;
    private String regex;
    private String formatter;

    public EiColumn(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public String getFormatter() {
        return formatter;
    }

    public void setFormatter(String formatter) {
        this.formatter = formatter;
    }
}
