/*
 * Serializable holder for an area id, an area name and a list of WorkPoint entries, read and
 * written through plain getters and setters.
 */
package com.renrirex.sgrydt.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 区域实体类
 */
public class AreaBean implements Serializable {
	//区域id
	private String AREA_ID;
	//区域名称
	private String AREA_NAME;
	//工作点集合
	private ArrayList<WorkPoint> WorkPoints;
	
	public String getAREA_ID() {
		return AREA_ID;
	}
	public void setAREA_ID(String aREA_ID) {
		AREA_ID = aREA_ID;
	}
	public String getAREA_NAME() {
		return AREA_NAME;
	}
	public void setAREA_NAME(String aREA_NAME) {
		AREA_NAME = aREA_NAME;
	}
	/**
	 * Returns the stored list object itself, so changes a caller makes to it show up in this bean.
	 */
	public ArrayList<WorkPoint> getWorkPoints() {
		return WorkPoints;
	}
	public void setWorkPoints(ArrayList<WorkPoint> workPoints) {
		WorkPoints = workPoints;
	}
}
