/*
 * Serializable pair of a meal-slot code, DinnerType, and its display name, DinnerName. The
 * accessors store and return the strings as given, without checks.
 */
package com.renrirex.sgrydt.bean;

import java.io.Serializable;

/**
 * 餐点实体类
 */
public class MealTypeBean implements Serializable {
	//餐点
	private String DinnerType;
	//餐点名字
	private String DinnerName;
	
	public String getDinnerType() {
		return DinnerType;
	}
	public void setDinnerType(String dinnerType) {
		DinnerType = dinnerType;
	}
	public String getDinnerName() {
		return DinnerName;
	}
	public void setDinnerName(String dinnerName) {
		DinnerName = dinnerName;
	}
}
