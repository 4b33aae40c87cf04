package com.renrirex.iplat4mlibrary.model.impl.agetnservice;

import com.renrirex.iplat4mlibrary.core.constant.EiConstant;
import com.renrirex.iplat4mlibrary.core.ei.agent.Iplat4mBoundHelper;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiBlock;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiBlockMeta;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiColumn;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mlibrary.core.uitls.Iplat4mHelper;

import java.util.HashMap;

/**
 * Base for models that send EiInfo requests through Iplat4mBoundHelper. The shorter callService
 * overloads fill in the default agent service definition and a non-anonymous call, then fall
 * through to the five-argument version, which chooses between callService and
 * callServiceAnonymous.
 */
public class HttpAgentServiceModel {


	protected void callService(Object eiInfo, Object result, String callBackMethodName) {
		callService(eiInfo, result, callBackMethodName,Iplat4mHelper.getAgentServiceDef());
	}

	protected void callService(Object eiInfo, Object result, String callBackMethodName,String agentServiceDef) {
		callService(eiInfo,result,callBackMethodName,agentServiceDef,false);
	}

	protected void callService(Object eiInfo, Object result, String callBackMethodName, String agentServiceDef,
			boolean isAnonymousCall) {
		if (!isAnonymousCall) {
			// This model itself is passed along with the callback name, so a subclass must declare
			// a public method of that name that takes the reply.
			Iplat4mBoundHelper.getInstance().callService(eiInfo, this, callBackMethodName);
		} else {
			Iplat4mBoundHelper.getInstance().callServiceAnonymous(eiInfo, this, callBackMethodName);
		}
	}

	/**
	 * 该方法为封装统一要传递的参数
	 * @param info
	 */
	protected void setAppDeviceType(EiInfo info) {
		// 指定查询条件（Android/IOS）
		EiBlockMeta qryMeta = new EiBlockMeta();
		// Adds the query block that every request here sends: one column, appDeviceType at
		// position 0, and a single row with the value "3".
		EiColumn appVersion = new EiColumn("appDeviceType");
		appVersion.setPos(0);
		qryMeta.addMeta(appVersion);

		// 1 Android 2 IOS 3 Android 和IOS
		HashMap<String, Object> rowMap = new HashMap<String, Object>();
		rowMap.put("appDeviceType", "3");
		EiBlock qryBlock = new EiBlock(EiConstant.queryBlock);
		qryBlock.addBlockMeta(qryMeta);
		qryBlock.addRow(rowMap);
		info.addBlock(qryBlock);
	}
}
