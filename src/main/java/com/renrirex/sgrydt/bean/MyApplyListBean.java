package com.renrirex.sgrydt.bean;

import java.util.List;

/**
 * One row of my applications / my approvals; checked is the batch-approval selection and is not
 * sent by the server.
 */
public class MyApplyListBean {
    private String applyId;
    private String type;//1.请假 2.出差 3.加班 4.补打 5.销假
    private String applyType;
    private String beginTime;
    private String endTime;
    private String workTime;//小时
    private String memoText;
    private String evectionTravel;
    private String isInOut;
    private String signedTime;
    private String applyDate;
    private List<OptUserListBean> optUserLists;
    private boolean checked;//批量审批选中

    public String getApplyId() {
        return applyId;
    }

    public String getType() {
        return type;
    }

    public String getApplyType() {
        return applyType;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getWorkTime() {
        return workTime;
    }

    public String getMemoText() {
        return memoText;
    }

    public String getEvectionTravel() {
        return evectionTravel;
    }

    public String getIsInOut() {
        return isInOut;
    }

    public String getSignedTime() {
        return signedTime;
    }

    public String getApplyDate() {
        return applyDate;
    }

    public List<OptUserListBean> getOptUserLists() {
        return optUserLists;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
