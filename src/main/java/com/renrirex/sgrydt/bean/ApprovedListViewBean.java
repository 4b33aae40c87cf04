/*
 * Holds one row of an approval-progress list: a boolean status flag plus name, time and content
 * values, all three kept as plain strings. Each getter returns the stored field unchanged and each
 * setter overwrites it, with no checks.
 */
package com.renrirex.sgrydt.bean;

/**
 * 审批进度ListView实体类
 */
public class ApprovedListViewBean {
	//审批状态
    private boolean approvedStatus;
    //"办理人"
    private String approvedName;
    //"办理时间"
    private String approvedTime;
    //"办理内容"
    private String approvedContent;

    /**
     * Reads false until setApprovedStatus is called, because a boolean field starts as false.
     */
    public boolean isApprovedStatus() {
        return approvedStatus;
    }

    public void setApprovedStatus(boolean approvedStatus) {
        this.approvedStatus = approvedStatus;
    }

    public String getApprovedName() {
        return approvedName;
    }

    public void setApprovedName(String approvedName) {
        this.approvedName = approvedName;
    }

    public String getApprovedTime() {
        return approvedTime;
    }

    public void setApprovedTime(String approvedTime) {
        this.approvedTime = approvedTime;
    }

    public String getApprovedContent() {
        return approvedContent;
    }

    public void setApprovedContent(String approvedContent) {
        this.approvedContent = approvedContent;
    }
}
