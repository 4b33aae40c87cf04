/*
 * Mutable holder for the session, service endpoints and launch settings that other classes read.
 * The login and agent endpoints start from Iplat4mHelper defaults, and every other string starts
 * empty. Iplat4mLaunchManager reads the app code and update URL from it. getDefaultAgent builds an
 * EiServiceAgent from whatever endpoint values are held at the moment it is called, so the setters
 * must run before it.
 */
package com.renrirex.iplat4mlibrary.login;

import android.util.Log;

import com.renrirex.iplat4mandroid.login.UserSession;
import com.renrirex.iplat4mlibrary.core.ei.agent.EiServiceAgent;
import com.renrirex.iplat4mlibrary.core.uitls.Iplat4mHelper;

public class HelperConfig {
	private final static String TAG = "HelperConfig";
	private UserSession mUserSession;
	/**
	 * Both endpoints are filled from Iplat4mHelper when the object is created and keep those
	 * defaults until setLoginService or setAgentService replaces them.
	 */
	private String mLoginService = Iplat4mHelper.getLoginServiceDef();
	private String mAgentService = Iplat4mHelper.getAgentServiceDef();
	private String mServiceMode = "";
	private String mAgentServiceMBS = "";
	private String mLoginServiceMBS = "";
	private String mAgentType = "";
	private String mDebugModeUserId = "";
	/**
	 * Left empty, this and mMbsUpdateUrl make Iplat4mLaunchManager.launch keep the current
	 * Constants values.
	 */
	private String mMbsAppCode = "";
	private String mMbsUpdateUrl = "";

	public String getMbsAppCode() {
		return mMbsAppCode;
	}

	public void setMbsAppCode(String mbsAppCode) {
		this.mMbsAppCode = mbsAppCode;
	}

	public String getMbsUpdateUrl() {
		return mMbsUpdateUrl;
	}

	public void setMbsUpdateUrl(String mbsUpdateUrl) {
		this.mMbsUpdateUrl = mbsUpdateUrl;
	}

	public String getDebugModeUserId() {
		return mDebugModeUserId;
	}

	public void setDebugModeUserId(String debugModeUserId) {
		this.mDebugModeUserId = debugModeUserId;
	}

	public String getAgentType() {
		return mAgentType;
	}

	public void setAgentType(String agentType) {
		this.mAgentType = agentType;
	}

	public String getLoginServiceMBS() {
		return mLoginServiceMBS;
	}

	public void setLoginServiceMBS(String loginServiceMBS) {
		this.mLoginServiceMBS = loginServiceMBS;
	}

	public String getAgentServiceMBS() {
		return mAgentServiceMBS;
	}

	public void setAgentServiceMBS(String agentServiceMBS) {
		this.mAgentServiceMBS = agentServiceMBS;
	}

	public String getServiceMode() {
		return mServiceMode;
	}

	public void setServiceMode(String serviceMode) {
		this.mServiceMode = serviceMode;
	}

	public UserSession getUserSession() {
		return mUserSession;
	}

	public void setUserSession(UserSession userSession) {
		this.mUserSession = userSession;
	}

	public String getLoginService() {
		return mLoginService;
	}

	public String getAgentService() {
		return mAgentService;
	}

	/**
	 * No validation is done, so a null or empty value is stored as given and later passed straight
	 * to the agent.
	 */
	public void setLoginService(final String svc) {
		mLoginService = svc;
	}

	public void setAgentService(final String svc) {
		mAgentService = svc;
	}

	/**
	 * Each call creates a new agent, so endpoint changes made after a call do not reach agents
	 * already returned.
	 */
	public EiServiceAgent getDefaultAgent() {
		EiServiceAgent agent = new EiServiceAgent();
		// The same fixed literal serves as key and vector, matching AppConfig.getDefaultAgent.
		agent.httpAgent.setEncryptKey("0123456789abcdef");
		agent.httpAgent.setEncryptVector("0123456789abcdef");
		Log.v(TAG, "mAgentService = " + mAgentService);
		agent.httpAgent.setAgentService(mAgentService);
		Log.v(TAG, "mLoginService = " + mLoginService);
		agent.httpAgent.setLoginService(mLoginService);
		return agent;
	}
}
