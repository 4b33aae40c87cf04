/*
 * A plain data holder for a headcount summary: four count strings plus a list of per-department
 * entries. It has only getters and setters and stores every value exactly as it is given.
 */
package com.renrirex.sgrydt.view;

import java.util.List;

public class TotalPerson {

    /**
     * The counts are kept as strings, so callers must parse them before doing arithmetic.
     */
    private String combinedNum;
    private String factoryNum;
    private String fieldNum;
    private String noAtteNum;

    /**
     * This list is null until it is set.
     */
    private List<DistrListBean> distrList;

    public String getCombinedNum() {
        return combinedNum;
    }

    public void setCombinedNum(String combinedNum) {
        this.combinedNum = combinedNum;
    }

    public String getFactoryNum() {
        return factoryNum;
    }

    public void setFactoryNum(String factoryNum) {
        this.factoryNum = factoryNum;
    }

    public String getFieldNum() {
        return fieldNum;
    }

    public void setFieldNum(String fieldNum) {
        this.fieldNum = fieldNum;
    }

    public String getNoAtteNum() {
        return noAtteNum;
    }

    public void setNoAtteNum(String noAtteNum) {
        this.noAtteNum = noAtteNum;
    }

    public List<DistrListBean> getDistrList() {
        return distrList;
    }

    public void setDistrList(List<DistrListBean> distrList) {
        this.distrList = distrList;
    }

    /**
     * A per-department entry: two count strings, a department name and an integer flag isPower,
     * which nothing in this class interprets.
     */
    public static class DistrListBean {
        private String actualNum;
        private String countNum;
        private String deptName;
        /**
         * This field is 0 until it is set.
         */
        private int isPower;

        public String getActualNum() {
            return actualNum;
        }

        public void setActualNum(String actualNum) {
            this.actualNum = actualNum;
        }

        public String getCountNum() {
            return countNum;
        }

        public void setCountNum(String countNum) {
            this.countNum = countNum;
        }

        public String getDeptName() {
            return deptName;
        }

        public void setDeptName(String deptName) {
            this.deptName = deptName;
        }

        public int getIsPower() {
            return isPower;
        }

        public void setIsPower(int isPower) {
            this.isPower = isPower;
        }
    }
}
