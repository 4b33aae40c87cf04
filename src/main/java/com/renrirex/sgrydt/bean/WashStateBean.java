/*
 * Holds a place name, a device status and three receive counts, all as strings with plain getters
 * and setters.
 */
package com.renrirex.sgrydt.bean;

/**
 * className : WashStateBean
 * description : 洗点对象
 */
public class WashStateBean {

    private String PLACE_NAME;
    private String POST_DEV_STATUS;
    /**
     * The counts are strings, so arithmetic needs parsing first. Integer.parseInt turns "12" into
     * 12 but throws NumberFormatException on null, empty or non-digit text such as "3a".
     */
    private String RECV_DEV_COUNT0;
    private String RECV_DEV_COUNT1;
    private String RECV_DEV_COUNT2;

    public String getPLACE_NAME() {
        return PLACE_NAME;
    }

    public void setPLACE_NAME(String PLACE_NAME) {
        this.PLACE_NAME = PLACE_NAME;
    }

    public String getPOST_DEV_STATUS() {
        return POST_DEV_STATUS;
    }

    public void setPOST_DEV_STATUS(String POST_DEV_STATUS) {
        this.POST_DEV_STATUS = POST_DEV_STATUS;
    }

    public String getRECV_DEV_COUNT0() {
        return RECV_DEV_COUNT0;
    }

    public void setRECV_DEV_COUNT0(String RECV_DEV_COUNT0) {
        this.RECV_DEV_COUNT0 = RECV_DEV_COUNT0;
    }

    public String getRECV_DEV_COUNT1() {
        return RECV_DEV_COUNT1;
    }

    public void setRECV_DEV_COUNT1(String RECV_DEV_COUNT1) {
        this.RECV_DEV_COUNT1 = RECV_DEV_COUNT1;
    }

    public String getRECV_DEV_COUNT2() {
        return RECV_DEV_COUNT2;
    }

    public void setRECV_DEV_COUNT2(String RECV_DEV_COUNT2) {
        this.RECV_DEV_COUNT2 = RECV_DEV_COUNT2;
    }
}
