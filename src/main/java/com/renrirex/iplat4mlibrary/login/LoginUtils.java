/*
 * Builds the login request payload and reads device memory for it. getLoginInfo puts the user's
 * credentials into an EiInfo together with values from static Constants fields, from Build and
 * from the network type. It also adds the total memory returned by getTotalMemery. The appcode
 * entry reads Constants.IPLAT4M at call time, so a launch manager's launch() must run first if its
 * configured app code is to be sent.
 */
package com.renrirex.iplat4mlibrary.login;

import android.os.Build;

import com.renrirex.iplat4mlibrary.common.constant.Constants;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mlibrary.core.uitls.Iplat4mHelper;
import com.renrirex.iplat4mlibrary.core.uitls.NetWorkUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class LoginUtils {
	private static final String TAG = LoginUtils.class.getSimpleName();
	
	/**
	 * The device id is sent under two keys. The client version key carries Build.MODEL, the same
	 * value as the model key.
	 */
	public static EiInfo getLoginInfo(Iplat4mUserInfo UserInfo) {
		EiInfo info = new EiInfo();
		info.set("parameter_userid", UserInfo.getUserName());
		info.set("parameter_password", UserInfo.getUserPwd());
		info.set("parameter_deviceid", Constants.DEVICE_ID);
		info.set("parameter_globaldeviceid", Constants.DEVICE_ID);
		info.set("os", Constants.PARAMETER_OS);
		info.set("osVersion", Build.VERSION.RELEASE);
		info.set("network", NetWorkUtil.getNetworkType(Iplat4mHelper.getConnMgr()));
		info.set("cpu", Build.CPU_ABI);
		// The kB figure is sent as a decimal string, for example "3867824".
		info.set("memery", Long.toString(getTotalMemery()));
		info.set("deviceBrand", Build.BRAND);
		info.set("maker", Build.MANUFACTURER);
		info.set("model", Build.MODEL);
		info.set("mac", Constants.PARAMETER_MAC);
		info.set("resolution1", Constants.WIDTH);
		info.set("resolution2", Constants.HEIGHT);
		info.set("parameter_clienttypeid", Constants.PARAMETER_CLIENTTYPEID);
		info.set("parameter_clienidtversion", Build.MODEL);
		info.set("appcode", Constants.IPLAT4M);
		
		return info;
	}
	
	// Total memory in kB, parsed from the first line of /proc/meminfo
	public static long getTotalMemery() {  
	    String path = "/proc/meminfo";  
	  
	    String firstLine = null;  
	    BufferedReader br = null;  
	    try {  
	        // The buffer is sized for 8 characters, and only the first line is read before the
	        // reader is closed in finally.
	        br = new BufferedReader(new FileReader(path), 8);  
	        firstLine = br.readLine();  
	    }catch (FileNotFoundException fe) {  
	        fe.printStackTrace();  
	    }catch (IOException e) {  
	        e.printStackTrace();  
	    } finally {  
	        if (br != null) {  
	            try {  
	                br.close();  
	            } catch (IOException e) {  
	                e.printStackTrace();  
	            }  
	        }  
	    }  
	      
	    // Takes the text between the first ':' and the first 'k'. For "MemTotal:  3867824 kB" that
	    // gives "  3867824 ", which trims to 3867824.
	    int beginIndex = firstLine.indexOf(':');  
	    int endIndex = firstLine.indexOf('k');  
	    firstLine = firstLine.substring(beginIndex + 1, endIndex).trim();  
	    return Integer.parseInt(firstLine);  
	}  
}
