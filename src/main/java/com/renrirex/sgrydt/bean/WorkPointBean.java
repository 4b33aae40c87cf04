package com.renrirex.sgrydt.bean;

/**
 * 考勤点
 */
public class WorkPointBean {
    private String pointId;
    private String pointAddr;

    public String getPointId() {
        return pointId;
    }

    public String getPointAddr() {
        return pointAddr;
    }
}
