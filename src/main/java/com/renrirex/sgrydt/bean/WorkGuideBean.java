package com.renrirex.sgrydt.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 办事指南; fileName and filePath are parallel comma-separated lists. Parcelable, because
 * EnclosureActivity reads it back with getParcelableExtra.
 */
public class WorkGuideBean implements Parcelable {

    public static final Creator<WorkGuideBean> CREATOR = new Creator<WorkGuideBean>() {
        @Override
        public WorkGuideBean createFromParcel(Parcel in) {
            return new WorkGuideBean(in);
        }

        @Override
        public WorkGuideBean[] newArray(int size) {
            return new WorkGuideBean[size];
        }
    };
    private String title;
    private String createUser;//发布人
    private String uploadTime;
    private String fileName;
    private String filePath;

    protected WorkGuideBean(Parcel in) {
        title = in.readString();
        createUser = in.readString();
        uploadTime = in.readString();
        fileName = in.readString();
        filePath = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getCreateUser() {
        return createUser;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(createUser);
        dest.writeString(uploadTime);
        dest.writeString(fileName);
        dest.writeString(filePath);
    }
}
