/*
 * Serializable pair of a checker's id and name, checkUser1Id and checkUser1Name. Both are stored
 * and returned unchanged and stay null until set.
 */
package com.renrirex.sgrydt.bean;

import java.io.Serializable;

public class LeaderInfo implements Serializable {
    private String checkUser1Id;
    private String checkUser1Name;

    public String getCheckUser1Id() {
        return checkUser1Id;
    }

    public void setCheckUser1Id(String checkUser1Id) {
        this.checkUser1Id = checkUser1Id;
    }

    public String getCheckUser1Name() {
        return checkUser1Name;
    }

    public void setCheckUser1Name(String checkUser1Name) {
        this.checkUser1Name = checkUser1Name;
    }
}
