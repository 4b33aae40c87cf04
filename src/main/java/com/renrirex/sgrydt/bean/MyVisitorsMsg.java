package com.renrirex.sgrydt.bean;

import org.json.JSONArray;

/**
 * EventBus message carrying the visitor filter, or a refresh request.
 */
public class MyVisitorsMsg {
    private boolean backRefresh;
    private JSONArray status;
    private JSONArray type;
    private String startDate;
    private String endDate;

    public boolean isBackRefresh() {
        return backRefresh;
    }

    public void setBackRefresh(boolean backRefresh) {
        this.backRefresh = backRefresh;
    }

    public JSONArray getStatus() {
        return status;
    }

    public void setStatus(JSONArray status) {
        this.status = status;
    }

    public JSONArray getType() {
        return type;
    }

    public void setType(JSONArray type) {
        this.type = type;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
