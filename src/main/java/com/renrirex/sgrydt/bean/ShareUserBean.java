/*
 * Carries three string values for one person entry, each with a getter and setter. Nothing is
 * validated, so every field stays null until set, and unlike several beans here the class is not
 * Serializable.
 */
package com.renrirex.sgrydt.bean;

public class ShareUserBean {
    private String PERSON_ID;
    private String FULL_NAME;
    private String PERFORMANCE_POSI;

    public String getPERSON_ID() {
        return PERSON_ID;
    }

    public void setPERSON_ID(String PERSON_ID) {
        this.PERSON_ID = PERSON_ID;
    }

    public String getFULL_NAME() {
        return FULL_NAME;
    }

    public void setFULL_NAME(String FULL_NAME) {
        this.FULL_NAME = FULL_NAME;
    }

    public String getPERFORMANCE_POSI() {
        return PERFORMANCE_POSI;
    }

    public void setPERFORMANCE_POSI(String PERFORMANCE_POSI) {
        this.PERFORMANCE_POSI = PERFORMANCE_POSI;
    }
}
