/*
 * Holds count and timeNum strings plus attList, a list of WorkOvertimeitemInfo entries. The class
 * does not keep count in line with attList.size(), and attList is null until set.
 */
package com.renrirex.sgrydt.bean;

import java.util.List;

public class MyWorkOverTimeInfo {
    private String count;
    private String timeNum;
    private List<WorkOvertimeitemInfo> attList;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getTimeNum() {
        return timeNum;
    }

    public void setTimeNum(String timeNum) {
        this.timeNum = timeNum;
    }

    public List<WorkOvertimeitemInfo> getAttList() {
        return attList;
    }

    public void setAttList(List<WorkOvertimeitemInfo> attList) {
        this.attList = attList;
    }
}
