package com.renrirex.iplat4mlibrary.model.impl;

import android.util.Log;

import com.renrirex.iplat4mandroid.login.UserSession;
import com.renrirex.iplat4mlibrary.common.IPlat4MServiceStatus;
import com.renrirex.iplat4mlibrary.core.ei.agent.EiServiceAgent;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mlibrary.core.uitls.ConfigUtil;
import com.renrirex.iplat4mlibrary.core.uitls.Iplat4mHelper;
import com.renrirex.iplat4mlibrary.model.AppStatusModel;
import com.renrirex.iplat4mlibrary.model.entity.AppInfo;
import com.renrirex.iplat4mlibrary.model.entity.AppStatus;
import com.renrirex.iplat4mlibrary.model.impl.agetnservice.HttpAgentServiceModel;
import com.renrirex.iplat4mlibrary.presenter.AppStatusListener;

/**
 * Asks the MPAM10 getAppStatus service whether an app is under maintenance and reports the answer
 * to an AppStatusListener. getOrdinaryAppStatus stores the app in mAppInfo and sends the request
 * through its own agent aimed at the configured check service. CheckStatusCallback reads mAppInfo
 * back, so a second request made before the first reply arrives replaces the app that reply is
 * matched to. When the app is not under maintenance, the visit is also recorded through MA0000
 * insertVisitedApp. downloadNumStatistics separately reports a download through the inherited
 * default agent.
 */
public class AppStatusModelImpl extends HttpAgentServiceModel implements AppStatusModel {

	private static final String TAG = "AppStatusModelImpl";
	private AppInfo mAppInfo;
	private AppStatusListener mAppStatusListener;

	public AppStatusModelImpl(AppStatusListener appStatusListener) {
		mAppStatusListener = appStatusListener;
	}

	@Override
	public void getOrdinaryAppStatus(AppInfo appInfo, boolean anonymous) {
		mAppInfo = appInfo;
		EiInfo eiInfo = new EiInfo();
		eiInfo.set("projectName", mAppInfo.getProjCode());
		eiInfo.set("appCode", mAppInfo.getAppCode());
		eiInfo.set("serviceName", "MPAM10");
		eiInfo.set("methodName", "getAppStatus");
		eiInfo.set("parameter_compressdata", "false");
		eiInfo.set("parameter_encryptdata", "false");
		setAppDeviceType(eiInfo);
		String agentService = ConfigUtil.getCurrentCheckService(Iplat4mHelper.getContext(), Iplat4mHelper.getCheckServiceDef());
		// A fresh agent is used instead of the inherited callService so the request can target the
		// check service. When anonymous is true, no token or user id is set on it.
		EiServiceAgent serviceAgent = new EiServiceAgent();
		serviceAgent.httpAgent.setAgentService(agentService);
		if(!anonymous){
			serviceAgent.httpAgent.setUsertokenid(UserSession.getUserSession().getUserTokenId());
			serviceAgent.httpAgent.setUserID(UserSession.getUserSession().getUserId());
		}

		serviceAgent.callService(eiInfo, this, "CheckStatusCallback");

	}
	public void CheckStatusCallback(EiInfo eiInfo) {
		AppStatus appStatus = new AppStatus();
		int status = eiInfo.getStatus();
		Log.i(TAG, "" + status);
		if (status == IPlat4MServiceStatus.SUCCESS) {
			// A missing appStatus value, or one that is not an integer, throws here instead of
			// reaching onFail.
			String returnStatus = eiInfo.get("appStatus").toString();
			int appstatus = (int) Integer.parseInt(returnStatus);

			// The app's status is compared with the same SUCCESS constant as the call status.
			// Equal means not under maintenance and gives onSucc(0, ...) with mAppInfo attached.
			// Any other value gives onSucc(1, ...) with no AppInfo, so callers tell the two cases
			// apart by the first argument.
			if (appstatus == IPlat4MServiceStatus.SUCCESS) {
				insertVisitedAppService(mAppInfo.getAppCode());
				appStatus.setStatus(1);
				appStatus.setMsg("未检修");
				appStatus.setAppInfo(mAppInfo);
				mAppStatusListener.onSucc(0, appStatus);
			} else {
				appStatus.setStatus(1);
				appStatus.setMsg("检修中");
				mAppStatusListener.onSucc(1, appStatus);
			}

		} else {
			appStatus.setStatus(1);
			appStatus.setMsg("检修服务调用失败");
			// On call failure the listener gets the raw reply, not the AppStatus built above.
			mAppStatusListener.onFail(0, eiInfo);
		}

	}


	private void insertVisitedAppService(String appCode) {
		EiInfo eiInfo = new EiInfo();
		eiInfo.set("projectName", "platmbs");
		eiInfo.set("serviceName", "MA0000");
		eiInfo.set("methodName", "insertVisitedApp");
		eiInfo.set("appcode", appCode);
		// The user id comes from the session even when the status check itself was anonymous.
		eiInfo.set("parameter_userid", UserSession.getUserSession().getUserId());
		eiInfo.set("parameter_compressdata", "false");
		eiInfo.set("parameter_encryptdata", "false");
		setAppDeviceType(eiInfo);
		callService(eiInfo, this, "insertVisitedAppCallback");
	}

	public void insertVisitedAppCallback(EiInfo outInfo) {
		int status = outInfo.getStatus();
		if (status == IPlat4MServiceStatus.SUCCESS) {
			Log.v(TAG,"统计用户点击应用次数服务调用成功");
			Log.v(TAG, outInfo.getMsg());
		} else {
			Log.v(TAG,"统计用户点击应用次数服务调用失败");
		}
	}

	@Override
	public void downloadNumStatistics(AppInfo appInfo) {
		EiInfo eiInfo = new EiInfo();
		eiInfo.set("projectName", "platmbs");
		eiInfo.set("serviceName", "MA0000");
		eiInfo.set("methodName", "downloadApp");
		eiInfo.set("parameter_appcode", appInfo.getAppCode());
		eiInfo.set("parameter_appversion", appInfo.getVersionExternalNo());
		// Unlike the other requests here, this one asks for compressed data.
		eiInfo.set("parameter_compressdata", "true");
		eiInfo.set("parameter_encryptdata", "false");
		setAppDeviceType(eiInfo);
		callService(eiInfo, this, "downLoadStatCallback");
	}

	public void downLoadStatCallback(EiInfo eiInfo) {
		int status = eiInfo.getStatus();
		Log.i("STAT STATUS:", "" + status);
		if (1 == status) {
			Log.v(TAG,"应用安装成功");
		} else {
			Log.v(TAG,"应用安装失败，请检查网络连接是否正常并重试");
		}
	}

}
