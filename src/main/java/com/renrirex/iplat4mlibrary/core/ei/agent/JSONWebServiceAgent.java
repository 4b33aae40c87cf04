/*
 * Adapts JSONObject requests that follow an EiInfo layout, with flags and parameters kept in a
 * nested "attr" object. The JSON text is sent as is and replies are parsed back with the org.json
 * parser.
 */
package com.renrirex.iplat4mlibrary.core.ei.agent;

import com.renrirex.iplat4mlibrary.common.IPlat4MServiceStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务调用代理类
 * 
 */
public class JSONWebServiceAgent extends AbstractEiServiceAgent<JSONObject> {

	@Override
	public JSONObject constructErrorInfo() {
		// Starts from the full empty layout of constructInfo and changes only the status.
		JSONObject info = constructInfo();
		try {
			info.put("status", IPlat4MServiceStatus.FAILED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	@Override
	public Object get(JSONObject info, String key) {
		try {
			// Reads from "attr" as a string; a missing key gives null, and a missing or non-object
			// "attr" throws and also gives null.
			return info.getJSONObject("attr").optString(key, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String info2LogString(JSONObject info) {
		return info2String(info);
	}

	@Override
	public String info2String(JSONObject info) {
		return info.toString();
	}

	@Override
	public String isCompressdata(JSONObject info) {
		// Compression is on unless attr holds "false", ignoring case; a missing attr counts as on.
		String compressdata = (String) get(info, "parameter_compressdata");
		if (compressdata != null
				&& compressdata.equalsIgnoreCase(Boolean.toString(false))) {
			return null;
		}
		return "gzip";
	}

	@Override
	public String isEncryptdata(JSONObject info) {
		String encryptdata = (String) get(info, "parameter_encryptdata");
		if (encryptdata != null
				&& encryptdata.equalsIgnoreCase(Boolean.toString(false))) {
			return null;
		}
		return "encryption";
	}

	@Override
	public String isReturnBytes(JSONObject info) {
		String isReturnBytes = Boolean.toString(false);
		// Falls back to "false" when attr has no returnbytes entry.
		if (get(info, "returnbytes") != null) {
			isReturnBytes = (String) get(info, "returnbytes");
		}
		return isReturnBytes;
	}

	@Override
	public String isSetDataType(JSONObject info) {
		String isSetDataType = null;
		// Unlike in EiInfoEiServiceAgent, a datatype attribute here is forwarded by doPost as the
		// datatype form field.
		if (get(info, "datatype") != null) {
			isSetDataType = (String) get(info, "datatype");
		}
		return isSetDataType;
	}

	@Override
	public JSONObject parseString2Info(String str) {
		try {
			// Malformed text is printed and null is returned instead of an exception.
			return new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void set(JSONObject info, String key, Object value) {
		try {
			// isNull is also true when the key is absent, so attr is created on first use, or
			// replaced when it holds JSON null.
			if (info.isNull("attr")) {
				info.put("attr", new JSONObject());
			}
			info.getJSONObject("attr").put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	JSONObject constructInfo() {
		JSONObject info = new JSONObject();
		try {
			info.put("attr", new JSONObject());
			info.put("data", new JSONObject());
			// Status starts at 0 and every text field at an empty string, so readers of a fresh
			// info find each key present.
			info.put("status", 0);
			info.put("name", "");
			info.put("descName", "");
			info.put("msg", "");
			info.put("msgKey", "");
			info.put("detailMsg", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
}
