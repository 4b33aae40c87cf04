/*
 * Wraps attList, a list of BusinessTripItemInfo entries, together with count and timeNum strings.
 * The class does not keep count equal to the list size, and attList stays null until set.
 */
package com.renrirex.sgrydt.bean;

import java.util.List;

public class MyBusinessTripInfo {
    private List<BusinessTripItemInfo> attList;
    private String count;
    private String timeNum;

    public List<BusinessTripItemInfo> getAttList() {
        return attList;
    }

    public void setAttList(List<BusinessTripItemInfo> attList) {
        this.attList = attList;
    }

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


}
