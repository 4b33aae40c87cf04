/*
 * Serializable record of one item's post place, dates, code, status and overtime values, all set
 * and read through plain accessors with no checks. Field order is free in Java, so WASHING_ID
 * declared below the methods behaves like the other fields.
 */
package com.renrirex.sgrydt.bean;

import java.io.Serializable;

public class WashRecordBean implements Serializable {

    /**
     * Held as a nested object, so serializing a record also writes this PostPlaceBean, which must
     * then be serializable itself.
     */
    private PostPlaceBean POST_PLACE;
    /**
     * All three dates are strings, and no parsing or ordering check takes place.
     */
    private String POST_DATE;
    private String RECV_DATE;
    private String SIGN_DATE;
    private String CAPTCHA_CODE;
    private String STATUS_C;
    /**
     * IS_OVERTIME and OVER_TIME are separate strings, and nothing keeps them consistent with each
     * other.
     */
    private String IS_OVERTIME;
    private String OVER_TIME;

    public PostPlaceBean getPOST_PLACE() {
        return POST_PLACE;
    }

    public void setPOST_PLACE(PostPlaceBean POST_PLACE) {
        this.POST_PLACE = POST_PLACE;
    }

    public String getSTATUS_C() {
        return STATUS_C;
    }

    public void setSTATUS_C(String STATUS_C) {
        this.STATUS_C = STATUS_C;
    }

    public String getPOST_DATE() {
        return POST_DATE;
    }

    public void setPOST_DATE(String POST_DATE) {
        this.POST_DATE = POST_DATE;
    }

    public String getRECV_DATE() {
        return RECV_DATE;
    }

    public void setRECV_DATE(String RECV_DATE) {
        this.RECV_DATE = RECV_DATE;
    }

    public String getSIGN_DATE() {
        return SIGN_DATE;
    }

    public void setSIGN_DATE(String SIGN_DATE) {
        this.SIGN_DATE = SIGN_DATE;
    }

    public String getCAPTCHA_CODE() {
        return CAPTCHA_CODE;
    }

    public void setCAPTCHA_CODE(String CAPTCHA_CODE) {
        this.CAPTCHA_CODE = CAPTCHA_CODE;
    }

    public String getIS_OVERTIME() {
        return IS_OVERTIME;
    }

    public void setIS_OVERTIME(String IS_OVERTIME) {
        this.IS_OVERTIME = IS_OVERTIME;
    }

    public String getOVER_TIME() {
        return OVER_TIME;
    }

    public void setOVER_TIME(String OVER_TIME) {
        this.OVER_TIME = OVER_TIME;
    }

    private String WASHING_ID;

    public String getWASHING_ID() {
        return WASHING_ID;
    }

    public void setWASHING_ID(String WASHING_ID) {
        this.WASHING_ID = WASHING_ID;
    }
}
