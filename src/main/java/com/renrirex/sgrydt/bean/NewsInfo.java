package com.renrirex.sgrydt.bean;

import java.util.ArrayList;

/**
 * One item of the message feed.
 */
public class NewsInfo {
    private int itemType;//1.请假 2.出差 3.加班 4.补打 5.访客 6.签到 7.签退 8.分享 9.销假 20.危险区域
    private int messageType;
    private int checkStatus;//0.无 1.审核 2.通过 3.退回
    private String objectKey;
    private AddUser addUser;
    private String reason;
    private String beginTime;
    private String endTime;
    private String addr;
    private int timer;//分钟
    private String buTime;
    private String accessCount;
    private String signedTime;
    private String inTime;
    private String createDate;
    private String createUser;
    private String memoText;
    private ArrayList<OptUserListsInfo> optUserLists;

    public int getItemType() {
        return itemType;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getCheckStatus() {
        return checkStatus;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public AddUser getAddUser() {
        return addUser;
    }

    public String getReason() {
        return reason;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getAddr() {
        return addr;
    }

    public int getTimer() {
        return timer;
    }

    public String getBuTime() {
        return buTime;
    }

    public String getAccessCount() {
        return accessCount;
    }

    public String getSignedTime() {
        return signedTime;
    }

    public String getInTime() {
        return inTime;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getCreateUser() {
        return createUser;
    }

    public String getMemoText() {
        return memoText;
    }

    public ArrayList<OptUserListsInfo> getOptUserLists() {
        return optUserLists;
    }

    /**
     * The user who raised the item.
     */
    public static class AddUser {
        private String userId;
        private String userName;
        private String userImg;
        private String status;

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserImg() {
            return userImg;
        }

        public String getStatus() {
            return status;
        }
    }
}
