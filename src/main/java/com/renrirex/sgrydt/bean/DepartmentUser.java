package com.renrirex.sgrydt.bean;

/**
 * One person of the department dynamic list.
 */
public class DepartmentUser {
    private String userId;
    private String userName;
    private String departmentName;
    private String applyType;//请假类型, display text
    private String reasonText;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getApplyType() {
        return applyType;
    }

    public String getReasonText() {
        return reasonText;
    }
}
