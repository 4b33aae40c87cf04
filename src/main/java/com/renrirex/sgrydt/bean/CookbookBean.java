/*
 * Serializable record for one menu dish: identifiers, name, sell date, meal slot, price, stock
 * counts, presale window, memo, creator and creation time, each held as a plain field behind a
 * getter and setter. The lower-case number field sits apart from the upper-case ones and records
 * how many portions are being ordered. Nothing ties the counts together: setters accept any value,
 * so no rule such as REMAIN_NUM staying at or below TOTAL_NUM is kept by this class.
 */
package com.renrirex.sgrydt.bean;

import java.io.Serializable;

/**
 * 菜单实体类
 */
public class CookbookBean implements Serializable {
	//菜单id
	private String COOKBOOK_ID;
	//菜品名称
	private String MEAL_NAME;
	//销售日期
	private String SELL_DATE;
	//餐点
	private String DINNER_TYPE;
	//餐点名称
	private String MEAL_TYPE_NAME;
	//销售金额
	private double SELL_PRICE;
	//厂区id
	private String CANTEEN_ID;
	//总份数
	private int TOTAL_NUM;
	//剩余份数
	private int REMAIN_NUM;
	//预售开始时间
	private String PRESELL_BEGIN_TIME;
	//预售结束时间
	private String PRESELL_END_TIME;
	//备注
	private String MEMO_TEXT;
	//用户id
	private String CREATE_USER;
	//创建时间
	private String CREATE_TIME;
	//订餐份数
	private int number;
	
	public String getMEAL_TYPE_NAME() {
		return MEAL_TYPE_NAME;
	}
	public void setMEAL_TYPE_NAME(String mEAL_TYPE_NAME) {
		MEAL_TYPE_NAME = mEAL_TYPE_NAME;
	}
	/**
	 * Starts at 0 on a new instance, so an order count that is never set reads as zero portions.
	 */
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public String getCOOKBOOK_ID() {
		return COOKBOOK_ID;
	}
	public void setCOOKBOOK_ID(String cOOKBOOK_ID) {
		COOKBOOK_ID = cOOKBOOK_ID;
	}
	public String getMEAL_NAME() {
		return MEAL_NAME;
	}
	public void setMEAL_NAME(String mEAL_NAME) {
		MEAL_NAME = mEAL_NAME;
	}
	public String getSELL_DATE() {
		return SELL_DATE;
	}
	public void setSELL_DATE(String sELL_DATE) {
		SELL_DATE = sELL_DATE;
	}
	public String getDINNER_TYPE() {
		return DINNER_TYPE;
	}
	public void setDINNER_TYPE(String dINNER_TYPE) {
		DINNER_TYPE = dINNER_TYPE;
	}
	/**
	 * The price is a double, so a value such as 0.1 is held in binary floating point, and sums of
	 * several prices can show small rounding errors.
	 */
	public double getSELL_PRICE() {
		return SELL_PRICE;
	}
	public void setSELL_PRICE(double sELL_PRICE) {
		SELL_PRICE = sELL_PRICE;
	}
	public String getCANTEEN_ID() {
		return CANTEEN_ID;
	}
	public void setCANTEEN_ID(String cANTEEN_ID) {
		CANTEEN_ID = cANTEEN_ID;
	}
	public int getTOTAL_NUM() {
		return TOTAL_NUM;
	}
	public void setTOTAL_NUM(int tOTAL_NUM) {
		TOTAL_NUM = tOTAL_NUM;
	}
	/**
	 * Like TOTAL_NUM, this defaults to 0, and the setter takes any int, including negative values
	 * or values above the total.
	 */
	public int getREMAIN_NUM() {
		return REMAIN_NUM;
	}
	public void setREMAIN_NUM(int rEMAIN_NUM) {
		REMAIN_NUM = rEMAIN_NUM;
	}
	public String getPRESELL_BEGIN_TIME() {
		return PRESELL_BEGIN_TIME;
	}
	public void setPRESELL_BEGIN_TIME(String pRESELL_BEGIN_TIME) {
		PRESELL_BEGIN_TIME = pRESELL_BEGIN_TIME;
	}
	public String getPRESELL_END_TIME() {
		return PRESELL_END_TIME;
	}
	public void setPRESELL_END_TIME(String pRESELL_END_TIME) {
		PRESELL_END_TIME = pRESELL_END_TIME;
	}
	public String getMEMO_TEXT() {
		return MEMO_TEXT;
	}
	public void setMEMO_TEXT(String mEMO_TEXT) {
		MEMO_TEXT = mEMO_TEXT;
	}
	public String getCREATE_USER() {
		return CREATE_USER;
	}
	public void setCREATE_USER(String cREATE_USER) {
		CREATE_USER = cREATE_USER;
	}
	public String getCREATE_TIME() {
		return CREATE_TIME;
	}
	public void setCREATE_TIME(String cREATE_TIME) {
		CREATE_TIME = cREATE_TIME;
	}
}
