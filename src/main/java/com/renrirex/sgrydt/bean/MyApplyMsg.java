package com.renrirex.sgrydt.bean;

import org.json.JSONArray;

/**
 * EventBus message between MyApplyActivity and its two list fragments.
 */
public class MyApplyMsg {
    private boolean backRefresh;
    private boolean type;//true = left tab
    private JSONArray jsonArray;//筛选类型

    public boolean isBackRefresh() {
        return backRefresh;
    }

    public void setBackRefresh(boolean backRefresh) {
        this.backRefresh = backRefresh;
    }

    public boolean isType() {
        return type;
    }

    public void setType(boolean type) {
        this.type = type;
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }

    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }
}
