package com.renrirex.sgrydt.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 出差详情; travels as an Intent extra.
 */
public class BusinessTripDetilBean implements Serializable {
    private String evectionTravel;//出差地点
    private String beginTime;
    private String endTime;
    private String evectionReasonText;//出差事由
    private String statusC;
    private ArrayList<OptUserListBean> optUserLists;

    public String getEvectionTravel() {
        return evectionTravel;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEvectionReasonText() {
        return evectionReasonText;
    }

    public String getStatusC() {
        return statusC;
    }

    public ArrayList<OptUserListBean> getOptUserLists() {
        return optUserLists;
    }
}
