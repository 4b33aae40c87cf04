/*
 * Serializable wrapper around one string, PLACE_NAME, read and written through a getter and setter
 * without checks.
 */
package com.renrirex.sgrydt.bean;

import java.io.Serializable;

/**
 * 工作地点实体类
 */
public class PostPlaceBean implements Serializable {
	//工作地点
	private String PLACE_NAME;

	public String getPLACE_NAME() {
		return PLACE_NAME;
	}

	public void setPLACE_NAME(String pLACE_NAME) {
		PLACE_NAME = pLACE_NAME;
	}

}
