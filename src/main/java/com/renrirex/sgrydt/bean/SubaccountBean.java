/*
 * Mirrors one account record as 21 private fields, each with one getter and one setter. No method
 * validates, converts or derives anything, so the bean holds exactly what was last set: Strings
 * and Objects default to null and ints default to 0. Because it is Serializable, every value
 * reachable from it must also be serializable when an instance is written out.
 */
package com.renrirex.sgrydt.bean;

import java.io.Serializable;

public class SubaccountBean implements Serializable {

    private String ACCOUNT_ID;
    private String TYPE_CODE;
    private String CLASS_CODE;
    private String OWNER_ID;
    private String RELATION_ID;
    private String CURR_PAY_NO;
    /**
     * An int, so the amount is a whole number within about plus or minus 2.1 billion, and an unset
     * amount reads as 0.
     */
    private int CURR_AMOUNT;
    private String CURRENCY_C;
    private String PAY_PSWD;
    /**
     * DAY_LIMIT and ONCE_LIMIT are plain ints, and nothing in this class compares them with each
     * other or with CURR_AMOUNT.
     */
    private int DAY_LIMIT;
    private int ONCE_LIMIT;
    /**
     * Typed Object, as are MEMO_TEXT, UPDATE_USER and UPDATE_TIME, so they accept any value.
     * Readers must check the type before casting, and a non-serializable value in any of them
     * makes serializing the bean throw NotSerializableException.
     */
    private Object BIND_EMAIL;
    private String BIND_MOBILE;
    private String STATUS_C;
    private Object MEMO_TEXT;
    private String CREATE_USER;
    /**
     * CREATE_TIME is a string, not a date type, so no parsing or format check happens here.
     */
    private String CREATE_TIME;
    private Object UPDATE_USER;
    private Object UPDATE_TIME;
    private String REF_NAME;
    private String NICK_NAME;

    public String getACCOUNT_ID() {
        return ACCOUNT_ID;
    }

    public void setACCOUNT_ID(String ACCOUNT_ID) {
        this.ACCOUNT_ID = ACCOUNT_ID;
    }

    public String getTYPE_CODE() {
        return TYPE_CODE;
    }

    public void setTYPE_CODE(String TYPE_CODE) {
        this.TYPE_CODE = TYPE_CODE;
    }

    public String getCLASS_CODE() {
        return CLASS_CODE;
    }

    public void setCLASS_CODE(String CLASS_CODE) {
        this.CLASS_CODE = CLASS_CODE;
    }

    public String getOWNER_ID() {
        return OWNER_ID;
    }

    public void setOWNER_ID(String OWNER_ID) {
        this.OWNER_ID = OWNER_ID;
    }

    public String getRELATION_ID() {
        return RELATION_ID;
    }

    public void setRELATION_ID(String RELATION_ID) {
        this.RELATION_ID = RELATION_ID;
    }

    public String getCURR_PAY_NO() {
        return CURR_PAY_NO;
    }

    public void setCURR_PAY_NO(String CURR_PAY_NO) {
        this.CURR_PAY_NO = CURR_PAY_NO;
    }

    public int getCURR_AMOUNT() {
        return CURR_AMOUNT;
    }

    public void setCURR_AMOUNT(int CURR_AMOUNT) {
        this.CURR_AMOUNT = CURR_AMOUNT;
    }

    public String getCURRENCY_C() {
        return CURRENCY_C;
    }

    public void setCURRENCY_C(String CURRENCY_C) {
        this.CURRENCY_C = CURRENCY_C;
    }

    public String getPAY_PSWD() {
        return PAY_PSWD;
    }

    public void setPAY_PSWD(String PAY_PSWD) {
        this.PAY_PSWD = PAY_PSWD;
    }

    public int getDAY_LIMIT() {
        return DAY_LIMIT;
    }

    public void setDAY_LIMIT(int DAY_LIMIT) {
        this.DAY_LIMIT = DAY_LIMIT;
    }

    public int getONCE_LIMIT() {
        return ONCE_LIMIT;
    }

    public void setONCE_LIMIT(int ONCE_LIMIT) {
        this.ONCE_LIMIT = ONCE_LIMIT;
    }

    /**
     * Returns the stored Object as is. A cast to String fails with ClassCastException if some
     * other type was set.
     */
    public Object getBIND_EMAIL() {
        return BIND_EMAIL;
    }

    public void setBIND_EMAIL(Object BIND_EMAIL) {
        this.BIND_EMAIL = BIND_EMAIL;
    }

    public String getBIND_MOBILE() {
        return BIND_MOBILE;
    }

    public void setBIND_MOBILE(String BIND_MOBILE) {
        this.BIND_MOBILE = BIND_MOBILE;
    }

    public String getSTATUS_C() {
        return STATUS_C;
    }

    public void setSTATUS_C(String STATUS_C) {
        this.STATUS_C = STATUS_C;
    }

    public Object getMEMO_TEXT() {
        return MEMO_TEXT;
    }

    public void setMEMO_TEXT(Object MEMO_TEXT) {
        this.MEMO_TEXT = MEMO_TEXT;
    }

    public String getCREATE_USER() {
        return CREATE_USER;
    }

    public void setCREATE_USER(String CREATE_USER) {
        this.CREATE_USER = CREATE_USER;
    }

    public String getCREATE_TIME() {
        return CREATE_TIME;
    }

    public void setCREATE_TIME(String CREATE_TIME) {
        this.CREATE_TIME = CREATE_TIME;
    }

    public Object getUPDATE_USER() {
        return UPDATE_USER;
    }

    public void setUPDATE_USER(Object UPDATE_USER) {
        this.UPDATE_USER = UPDATE_USER;
    }

    public Object getUPDATE_TIME() {
        return UPDATE_TIME;
    }

    public void setUPDATE_TIME(Object UPDATE_TIME) {
        this.UPDATE_TIME = UPDATE_TIME;
    }

    public String getREF_NAME() {
        return REF_NAME;
    }

    public void setREF_NAME(String REF_NAME) {
        this.REF_NAME = REF_NAME;
    }

    public String getNICK_NAME() {
        return NICK_NAME;
    }

    public void setNICK_NAME(String NICK_NAME) {
        this.NICK_NAME = NICK_NAME;
    }
}
