package com.renrirex.sgrydt.bean;

/**
 * One trip of the month list (MyBusinessTripInfo.attList).
 */
public class BusinessTripItemInfo {
    private String beginTime;
    private String evectionTravel;//出差地点
    private String appHours;

    public String getBeginTime() {
        return beginTime;
    }

    public String getEvectionTravel() {
        return evectionTravel;
    }

    public String getAppHours() {
        return appHours;
    }
}
