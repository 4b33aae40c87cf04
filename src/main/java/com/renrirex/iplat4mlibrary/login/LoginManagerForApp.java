/*
 * Runs an app's login from an Activity. loginSystem looks up the agent and login service
 * addresses, sends the device-rich request built by setLoginInfo asynchronously, and shows a
 * progress dialog the user cannot cancel. The agent answers by calling loginCallback by name,
 * which dismisses that dialog and then either opens the target Activity class with the credentials
 * or shows an alert chosen by the status code. Statuses about device binding lead, through
 * showAlertDialog or the locked-device alert, to registerDeviceToServer, whose reply arrives in
 * registerCallback. The progress dialog and the current alert are shared fields, so loginSystem
 * must run before any binding request or callback uses them.
 */
package com.renrirex.iplat4mlibrary.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.renrirex.iplat4mandroid.login.UserSession;
import com.renrirex.iplat4mlibrary.R;
import com.renrirex.iplat4mlibrary.common.IPlat4MServiceStatus;
import com.renrirex.iplat4mlibrary.common.constant.Constants;
import com.renrirex.iplat4mlibrary.core.constant.EiConstant;
import com.renrirex.iplat4mlibrary.core.ei.agent.AbstractEiServiceAgent;
import com.renrirex.iplat4mlibrary.core.ei.agent.EiInfoEiServiceAgent;
import com.renrirex.iplat4mlibrary.core.ei.agent.EiServiceAgent;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiBlockMeta;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiColumn;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mlibrary.core.uitls.ConfigUtil;
import com.renrirex.iplat4mlibrary.core.uitls.NetWorkUtil;
import com.renrirex.iplat4mlibrary.core.uitls.TeleUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LoginManagerForApp {
	
	private static final String TAG = LoginManagerForApp.class.getSimpleName();

	private Activity activity = null;
	/**
	 * Keeps the alert shown most recently so that its button listeners can dismiss it; each new
	 * alert replaces this reference.
	 */
	private AlertDialog EFAlert = null;
	private String mUserId = null;
	private String mPassword = null;
	/**
	 * Activity class started once login succeeds.
	 */
	private Class<?> mCls;
	private EiServiceAgent mEiServiceAgent;
	/**
	 * Created in loginSystem and reused for the binding request, so it exists only after
	 * loginSystem has run.
	 */
	private ProgressDialog dialog;
	
	/**
	 * The credentials stored here go into every request, and the agent created here supplies the
	 * HTTP agent that loginSystem configures.
	 */
	public LoginManagerForApp(Activity activity, Class<?> cls, String userId, String password) {
		this.activity = activity;
		this.mCls = cls;
		this.mUserId = userId;
		this.mPassword = password;
		mEiServiceAgent = new EiServiceAgent();
	}

	/**为LoginEiInfo对象赋值
	 * @return
	 */
	public EiInfo setLoginInfo() {
		// One device id is used for the global Constants value and for both device id fields of
		// the request; registerDeviceToServer fetches it again the same way.
		String deviceId = TeleUtils.getDeviceIdOrUUID(activity);
		Constants.DEVICE_ID = deviceId;
		// Fills the shared UserSession before anything is sent, using the user id as both the user
		// name and the id.
		UserSession us = UserSession.getUserSession();
		us.setUserName(mUserId);
		us.setPassWord(mPassword);
		us.setUserId(mUserId);

		EiInfo loginEiInfo = new EiInfo();
		loginEiInfo.set("parameter_userid", mUserId);
		loginEiInfo.set("parameter_password", mPassword);
		loginEiInfo.set("parameter_deviceid", deviceId);
		loginEiInfo.set("parameter_globaldeviceid", deviceId);
		loginEiInfo.set("appcode", activity.getPackageName());
		loginEiInfo.set("os", "android");
		loginEiInfo.set("osVersion", Build.VERSION.RELEASE);
		loginEiInfo.set("network", NetWorkUtil.getNetworkType(activity));
		loginEiInfo.set("cpu", Build.CPU_ABI);
		loginEiInfo.set("memery", Long.toString(getTotalMemery()));
		loginEiInfo.set("deviceBrand", Build.BRAND);

		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// Sends an empty string instead of null when the connection info reports no MAC address.
		if (info.getMacAddress() == null) {
			loginEiInfo.set("mac", "");
		} else {
			loginEiInfo.set("mac", info.getMacAddress());
		}

		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		float density = metric.density;
		// Sends pixel count times density as float text, e.g. width 1080 at density 3.0 gives
		// "3240.0".
		loginEiInfo.set("resolution1", "" + (metric.widthPixels * density));
		loginEiInfo.set("resolution2", "" + (metric.heightPixels * density));
		loginEiInfo.set("parameter_clienttypeid", "android");
		loginEiInfo.set("parameter_clienidtversion", Build.MODEL);
		return loginEiInfo;
	}

	/**显示绑定提示信息
	 * @param msg
	 */
	public void showAlertDialog(String msg) {
		new AlertDialog.Builder(activity,R.style.AlertDialog).setTitle("设备未绑定，是否绑定?")
			.setIcon(R.mipmap.baowu_icon).setMessage(msg)
			.setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					registerDeviceToServer();
				}
			}).setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();
	}

	/** 设备绑定请求
	 */
	private void registerDeviceToServer() {
		// Names the target project, service and method in the request itself, and asks for
		// compressed and encrypted data.
		EiInfo info = new EiInfo();
		info.set("projectName", "platmbs");
		info.set("serviceName", "ML00");
		info.set("methodName", "bindingUserAndDevice");
		info.set("parameter_compressdata", "true");
		info.set("parameter_encryptdata", "true");
		info.set("parameter_clienttypeid", "android");
		info.set("parameter_clienidtversion", Build.VERSION.RELEASE);

		// Declares four columns at positions 0 to 3; the row map below must use these same names
		// as keys so its values reach the right columns.
		EiBlockMeta bm = new EiBlockMeta();
		EiColumn ec = new EiColumn("userId");
		ec.setPos(0);
		bm.addMeta(ec);
		EiColumn ec2 = new EiColumn("deviceId");
		ec2.setPos(1);
		bm.addMeta(ec2);
		EiColumn ec3 = new EiColumn("deviceType");
		ec3.setPos(2);
		bm.addMeta(ec3);
		EiColumn ec4 = new EiColumn("globaldeviceid");
		ec4.setPos(3);
		bm.addMeta(ec4);

		info.addBlock(EiConstant.resultBlock).addBlockMeta(bm);
		Map<String, String> rowMap = new HashMap<String, String>();
		String deviceId = TeleUtils.getDeviceIdOrUUID(activity);
		rowMap.put("userId", mUserId);
		rowMap.put("deviceId", deviceId);
		rowMap.put("deviceType", "android");
		rowMap.put("globaldeviceid", deviceId);
		info.getBlock(EiConstant.resultBlock).addRow(rowMap);

		// Reuses the progress dialog created in loginSystem.
		dialog.setMessage("设备绑定中，请稍等...");
		dialog.show();
		// The agent delivers the reply to registerCallback by this name, so renaming that method
		// means changing this string too.
		mEiServiceAgent.callService(info, this, "registerCallback");
	}

	/** 绑定请求回调函数
	 * @param ei
	 */
	public void registerCallback(EiInfo ei) {
		// Status 1 gives the success alert and every other status gives the failure alert; both
		// show the server's message.
		dialog.cancel();
		if (ei.getStatus() == 1) {
			EFAlert = new AlertDialog.Builder(activity).setTitle("绑定申请成功").setIcon(R.mipmap.baowu_icon).setMessage(ei.getMsg())
				.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						EFAlert.dismiss();
				}}).show();
		} else {
			EFAlert = new AlertDialog.Builder(activity).setTitle("绑定申请失败").setIcon(R.mipmap.baowu_icon).setMessage(ei.getMsg())
				.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						EFAlert.dismiss();
				}}).show();
		}
	}

	/**调用登陆Service
	 * 
	 */
	public void loginSystem() {
		// getIdentifier looks up string resources named LoginService and AgentService in the host
		// app's package and returns 0 when one is absent; the ids go to ConfigUtil as they are.
		int loginResId = activity.getResources().getIdentifier("LoginService", "string", activity.getPackageName());
		int agentResId = activity.getResources().getIdentifier("AgentService", "string", activity.getPackageName());
		
		String agentService = ConfigUtil.getCurrentAgentService(activity, agentResId);
		mEiServiceAgent.httpAgent.setAgentService(agentService);
		String loginService = ConfigUtil.getCurrentLoginService(activity, loginResId);
		mEiServiceAgent.httpAgent.setLoginService(loginService);
		// A separate login agent shares the HTTP agent configured just above, so the addresses set
		// there apply to the login call.
		AbstractEiServiceAgent<EiInfo> loginAgent = new EiInfoEiServiceAgent();
		loginAgent.setHttpAgent(mEiServiceAgent.httpAgent);
		// The reply comes back in loginCallback by name, and that callback dismisses the dialog
		// built below.
		loginAgent.loginAsyn(setLoginInfo(), this, "loginCallback");
		dialog = new ProgressDialog(activity);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setMessage("正在登录，请稍等...");
		dialog.show();
	}

	/** 登陆请求回调函数
	 * @param ei
	 */
	public void loginCallback(EiInfo ei) {
		// Looks up a drawable named icon in the host app for every alert below; the id is 0 if
		// there is none.
		int id = activity.getResources().getIdentifier("icon", "drawable", activity.getPackageName());
		dialog.dismiss();

		int status = ei.getStatus();
		// On success, the user id and password travel as extras to the target Activity; this
		// Activity stays open.
		if (status == IPlat4MServiceStatus.SUCCESS) {
			Log.v(TAG, "登录成功 : 1");
			Intent intent = new Intent(activity, mCls);
			intent.putExtra("userId", mUserId);
			intent.putExtra("password", mPassword);
			activity.startActivity(intent);
		} else if (status == IPlat4MServiceStatus.INVALID_USER) {
			Log.v(TAG, "用户名输入错误 : -2");
			EFAlert = new AlertDialog.Builder(activity,R.style.AlertDialog).setTitle("用户名错误,请重新输入!").setIcon(id).setMessage(ei.getMsg())
					.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							EFAlert.dismiss();
						}
					}).show();
		} else if (status == IPlat4MServiceStatus.INVALID_PASSWORD) {
			EFAlert = new AlertDialog.Builder(activity,R.style.AlertDialog).setTitle("密码错误,请重新输入!").setIcon(id).setMessage(ei.getMsg())
					.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							EFAlert.dismiss();
						}
					}).show();
		} else if (status == IPlat4MServiceStatus.FAILED) {
			// A failure is split by connectivity: with no network, the button opens the wireless
			// settings screen instead of dismissing.
			boolean isConnect = NetWorkUtil.isNetWorkAvailable(activity);
			if (!isConnect) {
				EFAlert = new AlertDialog.Builder(activity,R.style.AlertDialog).setTitle("网络连接异常,请检查网络!").setIcon(id)
						.setMessage(ei.getMsg())
						.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
								Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
								activity.startActivity(intent);
							}
						}).show();
			} else {
				EFAlert = new AlertDialog.Builder(activity,R.style.AlertDialog).setTitle("服务暂时无法访问,请稍后再试").setIcon(id)
						.setMessage(ei.getMsg())
						.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
								EFAlert.dismiss();
							}
						}).show();
			}
		} else if (status == IPlat4MServiceStatus.DEVICE_LOCKED) {
			// Here the button re-sends the binding request and then dismisses the alert.
			EFAlert = new AlertDialog.Builder(activity,R.style.AlertDialog).setTitle("设备绑定请求正在审核!").setIcon(id).setMessage(ei.getMsg())
					.setPositiveButton("重新绑定", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							registerDeviceToServer();
							EFAlert.dismiss();
						}
					}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							EFAlert.dismiss();
						}
					}).show();
		} else if (status == IPlat4MServiceStatus.UNAUTHENTIFICATION) {
			// Asks the user whether to bind this device, then binds on yes.
			showAlertDialog(ei.getMsg());
		} else if (status == -11) {
			// The codes -11, -12 and -13 are compared as bare literals, and each gets its own
			// alert title.
			EFAlert = new AlertDialog.Builder(activity,R.style.AlertDialog).setTitle("用户未激活").setIcon(id).setMessage(ei.getMsg())
					.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							EFAlert.dismiss();
						}
					}).show();
		} else if (status == -12) {
			EFAlert = new AlertDialog.Builder(activity,R.style.AlertDialog).setTitle("用户名或密码错误").setIcon(id).setMessage(ei.getMsg())
					.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							EFAlert.dismiss();
						}
					}).show();
		} else if (status == -13) {
			EFAlert = new AlertDialog.Builder(activity,R.style.AlertDialog).setTitle("用户没有系统登录权限").setIcon(id).setMessage(ei.getMsg())
					.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							EFAlert.dismiss();
						}
					}).show();
		} else {
			// Any status not matched above falls back to the generic service-unavailable alert.
			EFAlert = new AlertDialog.Builder(activity,R.style.AlertDialog).setTitle("服务暂时无法访问,请稍后再试").setIcon(id).setMessage(ei.getMsg())
					.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							EFAlert.dismiss();
						}
					}).show();
		}
	}

	/**
	 * Reads only the first line of /proc/meminfo and returns the number between the first colon
	 * and the first 'k'; e.g. "MemTotal:  3917404 kB" yields 3917404, in kB as the file reports
	 * it, sent as the memery field.
	 */
	public static long getTotalMemery() {
		String str1 = "/proc/meminfo";
		String str2 = null;
		BufferedReader localBufferedReader = null;
		try {
			// The 8 is the reader's buffer size in characters; the if with an empty body only
			// stores the first line in str2.
			localBufferedReader = new BufferedReader(new FileReader(str1), 8);
			if ((str2 = localBufferedReader.readLine()) != null) {
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			try {
				if (localBufferedReader != null)
					localBufferedReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		int i = str2.indexOf(':');
		int j = str2.indexOf('k');
		String str3 = str2.substring(i + 1, j).trim();
		// The number is parsed as an int and widened to long, so the kB figure must fit in an int.
		return Integer.parseInt(str3);
	}

}
