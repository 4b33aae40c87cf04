package com.renrirex.sgrydt.bean;

import java.util.List;

/**
 * One row of the visitor lists.
 */
public class MyVisitorsListInfo {
    private String visitApplyId;
    private String visitType;//1.邀请 2.微信
    private String visitorName;
    private String visitStartDate;
    private String visitReason;
    private String visitorCount;
    private List<FollowVisitorInfo> visitorList;
    private int confirmStatus;

    public String getVisitApplyId() {
        return visitApplyId;
    }

    public String getVisitType() {
        return visitType;
    }

    public String getVisitorName() {
        return visitorName;
    }

    public String getVisitStartDate() {
        return visitStartDate;
    }

    public String getVisitReason() {
        return visitReason;
    }

    public String getVisitorCount() {
        return visitorCount;
    }

    public List<FollowVisitorInfo> getVisitorList() {
        return visitorList;
    }

    public int getConfirmStatus() {
        return confirmStatus;
    }
}
