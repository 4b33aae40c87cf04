package com.renrirex.sgrydt.utils;

import com.renrirex.iplat4mlibrary.core.ei.agent.EiServiceAgent;

/**
 * 业务基本信息
 *
 */
public class Iplat4mBaseMgr {

	private static Iplat4mBaseMgr self;

	private EiServiceAgent mEiServiceAgent;

	public static Iplat4mBaseMgr getInstance(){

		if(self == null){
			self = new Iplat4mBaseMgr();
		}

		return self;
	}

	public EiServiceAgent getmEiServiceAgent() {
		return mEiServiceAgent;
	}

	public void setmEiServiceAgent(EiServiceAgent mEiServiceAgent) {
		this.mEiServiceAgent = mEiServiceAgent;
	}
}
