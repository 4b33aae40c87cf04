/*
 * Carries four int headcounts for a department: yqdNum, evectionNum, vacationNum and actualNum,
 * each starting at 0. The class keeps no relation between them, so any total or cross-check has to
 * be computed by the caller.
 */
package com.renrirex.sgrydt.bean;

public class DepartmentStatis {
    private int yqdNum;
    private int evectionNum;
    private int vacationNum;
    private int actualNum;

    public int getActualNum() {
        return actualNum;
    }

    public void setActualNum(int actualNum) {
        this.actualNum = actualNum;
    }

    public int getEvectionNum() {
        return evectionNum;
    }

    public void setEvectionNum(int evectionNum) {
        this.evectionNum = evectionNum;
    }

    public int getVacationNum() {
        return vacationNum;
    }

    public void setVacationNum(int vacationNum) {
        this.vacationNum = vacationNum;
    }

    public int getYqdNum() {
        return yqdNum;
    }

    public void setYqdNum(int yqdNum) {
        this.yqdNum = yqdNum;
    }
}
