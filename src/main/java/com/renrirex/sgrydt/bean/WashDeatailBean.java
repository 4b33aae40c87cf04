/*
 * Holds a status, a code and a tracking list for one item, with plain accessors and no checks.
 */
package com.renrirex.sgrydt.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WashDeatailBean implements Serializable {

    private String STATUS_C;
    private String CAPTCHA_CODE;
    /**
     * A raw ArrayList, so elements come back as Object and must be cast. When the bean is
     * serialized, every element must be serializable too.
     */
    private ArrayList TWS_TRACKING;

    public ArrayList getTWS_TRACKING() {
        return TWS_TRACKING;
    }

    public void setTWS_TRACKING(ArrayList TWS_TRACKING) {
        this.TWS_TRACKING = TWS_TRACKING;
    }

    public String getSTATUS_C() {
        return STATUS_C;
    }

    public void setSTATUS_C(String STATUS_C) {
        this.STATUS_C = STATUS_C;
    }

    public String getCAPTCHA_CODE() {
        return CAPTCHA_CODE;
    }

    public void setCAPTCHA_CODE(String CAPTCHA_CODE) {
        this.CAPTCHA_CODE = CAPTCHA_CODE;
    }
}
