package com.renrirex.iplat4mlibrary.core.uitls;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接
 */
public class NetWorkUtil {

	/**
	 * 判断手机是否联网
	 * 
	 * @return
	 */
	public static boolean chkConnection(Activity activity) {
		ConnectivityManager connectivityManager = (ConnectivityManager) activity
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		boolean isNetworkUseful = false;
		if (connectivityManager.getActiveNetworkInfo() != null) {
			isNetworkUseful = connectivityManager.getActiveNetworkInfo()
					.isAvailable();
		}
		return isNetworkUseful;
	}

	/**
	 * 检测网络连接是否可用
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean isNetWorkAvailable(Activity activity) {
		ConnectivityManager connectivityManager = null;
		connectivityManager = (ConnectivityManager) activity
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);

		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
		if (networkInfos != null) {
			for (int i = 0; i < networkInfos.length; i++) {
				if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 返回网络类型
	 * 
	 * @param activity
	 * @return
	 */
	public static String getNetworkType(Activity activity) {
		ConnectivityManager connectivityManager = (ConnectivityManager) activity
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		String type = "";
		if (connectivityManager != null
				&& connectivityManager.getActiveNetworkInfo() != null) {
			type = connectivityManager.getActiveNetworkInfo().getTypeName();
		}
		return type;
	}

	/**
	 * 返回网络类型
	 * 
	 * @param context
	 * @return
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		String type = "";
		if (connectivityManager != null
				&& connectivityManager.getActiveNetworkInfo() != null) {
			type = connectivityManager.getActiveNetworkInfo().getTypeName();
		}
		return type;
	}

	/**
	 * 返回网络类型
	 * 
	 * @param connectivityManager
	 * @return
	 */
	public static String getNetworkType(ConnectivityManager connectivityManager) {
		String type = "";
		if (connectivityManager != null
				&& connectivityManager.getActiveNetworkInfo() != null) {
			type = connectivityManager.getActiveNetworkInfo().getTypeName();
		}
		return type;
	}

	/**
	 * 检查网络连接
	 * 
	 * @return true--已连接;false--未连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		try {
			// 获取网络连接管理对象
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 获取当前网络连接
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();

			if (networkInfo != null && networkInfo.isConnected()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/*
	 * 判断cmnet方法，始终返回true
	 */
	public static boolean createCMNETAPN(Activity activity) {
		return true;
	}
}
