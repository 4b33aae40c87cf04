package com.renrirex.sgrydt.bean;

/**
 * One dish of an order.
 */
public class MealBean {
    private String mealName;//菜名
    private double mealPrice;
    private int number;//份数

    public String getMealName() {
        return mealName;
    }

    public void setMealName(String mealName) {
        this.mealName = mealName;
    }

    public double getMealPrice() {
        return mealPrice;
    }

    public void setMealPrice(double mealPrice) {
        this.mealPrice = mealPrice;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
