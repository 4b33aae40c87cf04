/*
 * Reads configuration strings from the extras of the activity's launching intent and builds an
 * EiServiceAgent from them. getDefaultAgent depends on getConfig for its two service URLs, and
 * missing extras become empty strings.
 */
package com.renrirex.iplat4mlibrary.login;

import android.app.Activity;
import android.util.Log;

import com.renrirex.iplat4mlibrary.core.ei.agent.EiServiceAgent;

public class AppConfig {
	private final static String TAG = "AppConfig";
	private Activity activity = null;
	public AppConfig(Activity activity) {
		this.activity = activity;
	}

	public String getConfig(String configName) {
		// A missing extra yields "" rather than null, so callers can call trim() or toString() on
		// the result.
		return activity.getIntent().getCharSequenceExtra(configName) == null ? ""
				: activity.getIntent().getCharSequenceExtra(configName).toString();
	}
		
	public EiServiceAgent getDefaultAgent() {
		EiServiceAgent agent = new EiServiceAgent();
		// The same fixed literal is used as both the encryption key and the vector.
		agent.httpAgent.setEncryptKey("0123456789abcdef");
		agent.httpAgent.setEncryptVector("0123456789abcdef");
		String mbsHttpURL = getConfig("MbsHttpURLString").toString();
		Log.v(TAG, "SDK包中AppConfig的mbsHttpURL" + mbsHttpURL);
		// The HTTP URL extra becomes the agent service and the HTTPS URL extra becomes the login
		// service.
		agent.httpAgent.setAgentService(mbsHttpURL);
		String mbsHttpsURL = getConfig("MbsHttpsURLString");
		Log.v(TAG, "SDK包中AppConfig的mbsHttpsURL" + mbsHttpsURL);
		agent.httpAgent.setLoginService(mbsHttpsURL);
		return agent;
	}
}
