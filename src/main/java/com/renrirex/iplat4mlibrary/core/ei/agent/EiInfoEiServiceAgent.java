/*
 * Adapts EiInfo objects for EiHttpAgent: it serializes them as JSON, parses replies back with
 * Json2EiInfo, renders XML for logs, and reads request flags from the info's attribute map.
 */
package com.renrirex.iplat4mlibrary.core.ei.agent;

import com.renrirex.iplat4mlibrary.common.IPlat4MServiceStatus;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mlibrary.core.uitls.EiInfo2XML;
import com.renrirex.iplat4mlibrary.core.uitls.json.EiInfo2Json;
import com.renrirex.iplat4mlibrary.core.uitls.json.Json2EiInfo;

/**
 * 服务调用代理类
 * 
 */
public class EiInfoEiServiceAgent extends AbstractEiServiceAgent<EiInfo> {

	@Override
	public EiInfo constructErrorInfo() {
		EiInfo info = new EiInfo();
		info.setStatus(IPlat4MServiceStatus.FAILED);
		return info;
	}

	/**
	 * Returns the "returnbytes" attribute as stored when present, else "false".
	 */
	@Override
	public String isReturnBytes(EiInfo info) {
		String isReturnBytes = Boolean.toString(false);
		if (info.getAttr().containsKey("returnbytes")) {
			isReturnBytes = (String) info.get("returnbytes");
		}
		return isReturnBytes;
	}

	@Override
	public void set(EiInfo info, String key, Object value) {
		info.set(key, value);
	}

	@Override
	public Object get(EiInfo info, String key) {
		return info.get(key);
	}

	@Override
	public EiInfo parseString2Info(String str) {
		return Json2EiInfo.parse(str);
	}

	@Override
	public String info2LogString(EiInfo info) {
		return EiInfo2XML.toXML(info);
	}

	@Override
	public String info2String(EiInfo info) {
		return EiInfo2Json.toJsonString(info);
	}

	/**
	 * Compression is on by default: only an attribute equal to "false", ignoring case, returns
	 * null; anything else returns "gzip".
	 */
	@Override
	public String isCompressdata(EiInfo info) {
		if (info.getAttr().containsKey("parameter_compressdata")
				&& ((String) info.get("parameter_compressdata"))
						.equalsIgnoreCase(Boolean.toString(false))) {
			return null;
		}
		return "gzip";
	}

	/**
	 * Same opt-out rule as compression; when encryption is wanted, the returned value is
	 * "encryption".
	 */
	@Override
	public String isEncryptdata(EiInfo info) {
		if (info.getAttr().containsKey("parameter_encryptdata")
				&& ((String) info.get("parameter_encryptdata"))
						.equalsIgnoreCase(Boolean.toString(false)))  {
			return null;
		}
		return "encryption";
	}

	@Override
	public EiInfo constructInfo() {
		return new EiInfo();
	}

	/**
	 * EiInfo requests never add a datatype form field.
	 */
	@Override
	public String isSetDataType(EiInfo info) {
		return null;
	}
}
