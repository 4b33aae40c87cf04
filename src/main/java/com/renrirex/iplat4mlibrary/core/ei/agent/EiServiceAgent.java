/*
 * Front end that picks the AbstractEiServiceAgent registered for a parameter's runtime class,
 * hands it this object's EiHttpAgent, and delegates synchronous, asynchronous and login calls to
 * it.
 */
package com.renrirex.iplat4mlibrary.core.ei.agent;

import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;

/**
 * 服务调用代理类
 *
 */
public class EiServiceAgent {

	/**
	 * One EiHttpAgent per instance, so the user ID, token and URLs set on it apply to every call
	 * made through this object.
	 */
	public  EiHttpAgent httpAgent = null;

	public EiServiceAgent()  {
		httpAgent = new EiHttpAgent();
	}

	/**
	 * Replaced on every call, so it only holds the agent of the most recent call.
	 */
	private AbstractEiServiceAgent callAgent;

	/**
	 * 通过传入接口输入参数对象来调用接口
	 */

	public void callService(final Object parameter, Object caller,String methodName) {
		callAgent = AgentMap.getClazz().get(parameter.getClass().getName());
		callAgent.setHttpAgent(httpAgent);
	    callAgent.callService(parameter, caller, methodName);
	}

	/**
	 * 同步调用服务接口
	 * <p>该方法必须在子线程中使用，否则会出现阻塞UI线程的情况。</p>
	 */
	public Object callSync(final Object parameter) {
		initalAgent(parameter);
		return callAgent.callSync(parameter);
	}

	private void initalAgent(final Object parameter) {
		callAgent =AgentMap.getClazz().get(parameter.getClass().getName());
		callAgent.setHttpAgent(httpAgent);
	}


	public EiInfo login(EiInfo parameter) {
		initalAgent(parameter);
		return callAgent.login(parameter);
	}


	public void loginAsyn(Object parameter, Object caller, String methodName) {
		// The parameter must be an EiInfo; any other type fails this cast.
		EiInfo input = (EiInfo) parameter;
		callAgent = AgentMap.getClazz().get(input.getClass().getName());
		callAgent.setHttpAgent(httpAgent);
		callAgent.loginAsyn(input, caller, methodName);
	}
}
