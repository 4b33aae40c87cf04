/*
 * Groups two lists for a personnel-distribution view: person holds PercentInfo shares and dept
 * holds DeptNameInfo department counts. Both lists stay null until they are set.
 */
package com.renrirex.sgrydt.bean;

import java.util.List;

public class FactoryPersonnelDistributionInfo {
    private List<PercentInfo> person;
    private List<DeptNameInfo> dept;

    public List<DeptNameInfo> getDept() {
        return dept;
    }

    public void setDept(List<DeptNameInfo> dept) {
        this.dept = dept;
    }

    public List<PercentInfo> getPerson() {
        return person;
    }

    public void setPerson(List<PercentInfo> person) {
        this.person = person;
    }
}
