/*
 * Pairs a department name with two counts: the number of people and the total number of people.
 */
package com.renrirex.sgrydt.bean;

public class DeptNameInfo {
    private String deptName;//部门名称
    /**
     * Both counts are doubles, so dividing personNumber by personTotal needs no cast. A zero total
     * gives Infinity or NaN under Java floating-point rules.
     */
    private double personNumber;//人数
    private double personTotal;//人员总数

    public double getPersonTotal() {
        return personTotal;
    }

    public void setPersonTotal(double personTotal) {
        this.personTotal = personTotal;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public double getPersonNumber() {
        return personNumber;
    }

    public void setPersonNumber(double personNumber) {
        this.personNumber = personNumber;
    }
}
