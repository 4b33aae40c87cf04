package com.renrirex.sgrydt.bean;

/**
 * 补打事由
 */
public class PunchCardReasonInfo {
    private String reasonId;
    private String reasonDesc;
    private String reasonType;

    public void setReasonId(String reasonId) {
        this.reasonId = reasonId;
    }

    public String getReasonDesc() {
        return reasonDesc;
    }

    public void setReasonDesc(String reasonDesc) {
        this.reasonDesc = reasonDesc;
    }

    public void setReasonType(String reasonType) {
        this.reasonType = reasonType;
    }
}
