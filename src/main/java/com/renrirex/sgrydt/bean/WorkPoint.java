/*
 * Serializable holder for two point identifiers and a name, with plain accessors. It has the same
 * fields as SubPoint but no shared type, and it declares no serialVersionUID, so the runtime
 * derives one from the class shape.
 */
package com.renrirex.sgrydt.bean;

import java.io.Serializable;

public class WorkPoint implements Serializable {

    private String CANTEEN_ID;
    private String POINT_ID;
    private String POINT_NAME;

    public String getCANTEEN_ID() {
        return CANTEEN_ID;
    }

    public void setCANTEEN_ID(String CANTEEN_ID) {
        this.CANTEEN_ID = CANTEEN_ID;
    }

    public String getPOINT_ID() {
        return POINT_ID;
    }

    public void setPOINT_ID(String POINT_ID) {
        this.POINT_ID = POINT_ID;
    }

    public String getPOINT_NAME() {
        return POINT_NAME;
    }

    public void setPOINT_NAME(String POINT_NAME) {
        this.POINT_NAME = POINT_NAME;
    }
}
