package com.renrirex.sgrydt.bean;

/**
 * One car of a visitor registration.
 */
public class VisitorCarInfo {
    private String plateNum;//车牌号
    private String trademark;//品牌
    private String plateColor;//颜色
    private String carOwner;//车主

    public String getPlateNum() {
        return plateNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public String getTrademark() {
        return trademark;
    }

    public void setTrademark(String trademark) {
        this.trademark = trademark;
    }

    public String getPlateColor() {
        return plateColor;
    }

    public void setPlateColor(String plateColor) {
        this.plateColor = plateColor;
    }

    public String getCarOwner() {
        return carOwner;
    }

    public void setCarOwner(String carOwner) {
        this.carOwner = carOwner;
    }
}
