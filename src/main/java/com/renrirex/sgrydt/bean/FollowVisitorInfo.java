/*
 * Holds an accompanying visitor's ID number, name and contact number as strings, with plain
 * accessors and a toString that prints all three.
 */
package com.renrirex.sgrydt.bean;

public class FollowVisitorInfo {
    private String visitorIdNum;//身份证号
    private String visitorName;//姓名
    private String visitorContactNum;//联系方式

    public String getVisitorContactNum() {
        return visitorContactNum;
    }

    public void setVisitorContactNum(String visitorContactNum) {
        this.visitorContactNum = visitorContactNum;
    }

    public String getVisitorIdNum() {
        return visitorIdNum;
    }

    public void setVisitorIdNum(String visitorIdNum) {
        this.visitorIdNum = visitorIdNum;
    }

    public String getVisitorName() {
        return visitorName;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }

    /**
     * Builds one line such as FollowVisitorInfo{visitorContactNum='x', visitorIdNum='y',
     * visitorName='z'}. A null field prints as null inside the quotes, and the ID number appears
     * in full.
     */
    @Override
    public String toString() {
        return "FollowVisitorInfo{" +
                "visitorContactNum='" + visitorContactNum + '\'' +
                ", visitorIdNum='" + visitorIdNum + '\'' +
                ", visitorName='" + visitorName + '\'' +
                '}';
    }
}
