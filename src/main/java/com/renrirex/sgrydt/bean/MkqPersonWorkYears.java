package com.renrirex.sgrydt.bean;

import java.io.Serializable;

/**
 * 年休假: entitlement, used and remaining days, all as received.
 */
public class MkqPersonWorkYears implements Serializable {
    private String daysOff;//年休假天数
    private String remainingDay;//剩余天数
    private String combinedDay;
    private String useDaysOff;//已休天数
    private String remainingLastDay;//去年剩余天数

    public String getDaysOff() {
        return daysOff;
    }

    public String getRemainingDay() {
        return remainingDay;
    }

    public String getCombinedDay() {
        return combinedDay;
    }

    public String getUseDaysOff() {
        return useDaysOff;
    }

    public String getRemainingLastDay() {
        return remainingLastDay;
    }
}
