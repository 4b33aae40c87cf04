/*
 * Treats a JSON string as the request itself: the string is sent and logged unchanged. Each flag
 * query parses it into a JSONObject and defers to a JSONWebServiceAgent. When the string is not
 * valid JSON, the queries fall back to compression and encryption on, returnbytes "false" and no
 * data type.
 */
package com.renrirex.iplat4mlibrary.core.ei.agent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务调用代理类
 * 
 */
public class StringWebServiceAgent extends AbstractEiServiceAgent<String> {

	private JSONWebServiceAgent jsonAgent = new JSONWebServiceAgent();

	@Override
	String constructErrorInfo() {
		// The error and empty templates are the JSON layouts of JSONWebServiceAgent rendered as
		// text.
		return jsonAgent.constructErrorInfo().toString();
	}

	@Override
	String constructInfo() {
		return jsonAgent.constructInfo().toString();
	}

	@Override
	Object get(String info, String key) {
		try {
			return jsonAgent.get(new JSONObject(info), key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	String isCompressdata(String info) {
		try {
			return jsonAgent.isCompressdata(new JSONObject(info));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "gzip";
	}

	@Override
	String isEncryptdata(String info) {
		try {
			return jsonAgent.isEncryptdata(new JSONObject(info));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "encryption";
	}

	@Override
	String isReturnBytes(String info) {
		String isReturnBytes = Boolean.toString(false);
		try {
			isReturnBytes = jsonAgent.isReturnBytes(new JSONObject(info));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isReturnBytes;
	}

	@Override
	String isSetDataType(String info) {
		try {
			return jsonAgent.isSetDataType(new JSONObject(info));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	String parseString2Info(String str) {
		// Replies are returned as the raw string, without parsing or validation.
		return str;
	}

	@Override
	void set(String info, String key, Object value) {
		try {
			jsonAgent.set(new JSONObject(info), key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	String info2LogString(String info) {
		return info;
	}

	@Override
	String info2String(String info) {
		return info;
	}

}
