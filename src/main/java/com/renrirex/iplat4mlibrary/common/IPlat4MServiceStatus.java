/*
 * Integer result codes for service calls: SUCCESS is 1 and every failure kind has its own negative
 * value, from -1 down to -13.
 */
package com.renrirex.iplat4mlibrary.common;

public class IPlat4MServiceStatus {
	public static int SUCCESS = 1;
	public static int FAILED = -1;
	public static int INVALID_USER = -2;
	public static int TIMEOUT = -3;
	public static int CANCELLED = -4;
	public static int INVALID_PASSWORD = -5;
	public static int UNAUTHENTIFICATION = -6;
	public static int NETWORK_ERROR = -7;
	public static int DEVICE_LOCKED = -8;//设备锁定状态
	/**
	 * The numbering skips -9 and -10, so the last three codes run from -11 to -13.
	 */
	public final static int NOT_ACTIVED = -11;//未激活
	public final static int INVALID_INFO = -12;//信息不完整，不能进行自动登录
	public final static int NO_AUTH = -13;
}
