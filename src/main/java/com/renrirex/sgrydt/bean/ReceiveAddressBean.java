/*
 * Holds six text values for one place record, each read and written through a plain getter and
 * setter with no checks, so any field is null until its setter runs. The class is Serializable and
 * declares no serialVersionUID, so the runtime computes one from the class shape; adding or
 * renaming a field makes copies serialized earlier fail to deserialize.
 */
package com.renrirex.sgrydt.bean;

import java.io.Serializable;

public class ReceiveAddressBean implements Serializable {

    private String ADDR_MAP;
    private String PLACE_NAME;
    /**
     * OPEN_TIME_S and OPEN_TIME_E are kept as raw strings, and nothing here parses them or checks
     * their order.
     */
    private String OPEN_TIME_S;
    private String OPEN_TIME_E;
    private String PLACE_ADDR;
    private String POST_DEV_STATUS;

    public String getADDR_MAP() {
        return ADDR_MAP;
    }

    public void setADDR_MAP(String ADDR_MAP) {
        this.ADDR_MAP = ADDR_MAP;
    }

    public String getPLACE_NAME() {
        return PLACE_NAME;
    }

    public void setPLACE_NAME(String PLACE_NAME) {
        this.PLACE_NAME = PLACE_NAME;
    }

    public String getOPEN_TIME_S() {
        return OPEN_TIME_S;
    }

    public void setOPEN_TIME_S(String OPEN_TIME_S) {
        this.OPEN_TIME_S = OPEN_TIME_S;
    }

    public String getOPEN_TIME_E() {
        return OPEN_TIME_E;
    }

    public void setOPEN_TIME_E(String OPEN_TIME_E) {
        this.OPEN_TIME_E = OPEN_TIME_E;
    }

    public String getPLACE_ADDR() {
        return PLACE_ADDR;
    }

    public void setPLACE_ADDR(String PLACE_ADDR) {
        this.PLACE_ADDR = PLACE_ADDR;
    }

    public String getPOST_DEV_STATUS() {
        return POST_DEV_STATUS;
    }

    public void setPOST_DEV_STATUS(String POST_DEV_STATUS) {
        this.POST_DEV_STATUS = POST_DEV_STATUS;
    }
}
