/*
 * Describes a meal order. It holds orderId, subPoint, a meal slot, an eat date and a list of
 * MealBean items. It also holds dish-level fields for name, quantity, unit price, content, status
 * text, order date, paid total and cancel text, plus a cookType flag. The fields are declared in
 * two groups, but all belong to the same instance and are reached through plain getters and
 * setters. Nothing here derives totalPrice from mealPrice and mealNumber, so the two can disagree
 * when set separately.
 */
package com.renrirex.sgrydt.bean;

import java.util.ArrayList;

/**
 * 我的订单bean
 */
public class MyOrderBean {

	//订单Id
    private String orderId;
    //订餐厂区
    private String subPoint;
    //餐点名称
    private String dinnerType;
    //截餐日期
    private String eatDate;

    /**
     * Stays null until setMealList runs, and the getter hands back that same list object.
     */
    private ArrayList<MealBean> mealList;

    public ArrayList<MealBean> getMealList() {
        return mealList;
    }

    public void setMealList(ArrayList<MealBean> mealList) {
        this.mealList = mealList;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getDinnerType() {
        return dinnerType;
    }

    public void setDinnerType(String dinnerType) {
        this.dinnerType = dinnerType;
    }

    public String getEatDate() {
        return eatDate;
    }

    public void setEatDate(String eatDate) {
        this.eatDate = eatDate;
    }

    public String getSubPoint() {
        return subPoint;
    }

    public void setSubPoint(String subPoint) {
        this.subPoint = subPoint;
    }

    //菜品名称
    private String mealName;
    //菜品数量
    private int mealNumber;
    //菜品价格
    private double mealPrice;
    //菜品内容
    private String mealContent;
    //菜品订单状态
    private String mealType;
    //订餐日期
    private String orderDate;
    //实付金额
    private double totalPrice;
    //取消订单文本
    private String cancelText;

    /**
     * Defaults to false until setCookType is called.
     */
    private boolean cookType;

    public boolean isCookType() {
        return cookType;
    }

    public void setCookType(boolean cookType) {
        this.cookType = cookType;
    }

    public String getMealName() {
        return mealName;
    }

    public void setMealName(String mealName) {
        this.mealName = mealName;
    }

    public int getMealNumber() {
        return mealNumber;
    }

    public void setMealNumber(int mealNumber) {
        this.mealNumber = mealNumber;
    }

    /**
     * Unit price and paid total are doubles. A total like 3 × 12.5 = 37.5 is exact, but values
     * such as 0.1 carry binary rounding error.
     */
    public double getMealPrice() {
        return mealPrice;
    }

    public void setMealPrice(double mealPrice) {
        this.mealPrice = mealPrice;
    }

    public String getMealContent() {
        return mealContent;
    }

    public void setMealContent(String mealContent) {
        this.mealContent = mealContent;
    }

    public String getMealType() {
        return mealType;
    }

    public void setMealType(String mealType) {
        this.mealType = mealType;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getCancelText() {
        return cancelText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

}
