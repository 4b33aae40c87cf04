package com.renrirex.sgrydt.utils;

public interface SysCons {

	 public static final boolean DEBUG_MODE = false;

	public interface CallWebsParams {
		// “json/xml”
		public static final String DATETYPE = "json/xml";
		// "SGMMobile"
		public static final String PROJECTNAME = "SGMMobile";
		// "SGMMobile"
		public static final String SERVICENAME = "SGMMobile";
		// userInfo
		public static final String USERINFO = "userInfo";
		// "data"
		public static final String DATA = "data";
		// message
		public static final String DATA_MESSAGE = "message";
		// "status"
		public static final String STATUS = "status";
		// "msg"
		public static final String MESSAGE = "msg";
	}

	public interface CallWbsStatus {
		// "1" success
		public static final String SUCC = "1";
	}

	public interface ImageUrl {
		public static final String BASE_IMAGE_URL = "";
	}
}
