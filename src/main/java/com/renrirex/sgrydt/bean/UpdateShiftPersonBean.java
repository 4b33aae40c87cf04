package com.renrirex.sgrydt.bean;

/**
 * One person whose shift can be changed.
 */
public class UpdateShiftPersonBean {
    private String uc;//工号
    private String un;//姓名

    public String getUc() {
        return uc;
    }

    public String getUn() {
        return un;
    }
}
