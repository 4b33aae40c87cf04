/*
 * Callback contract for reporting an unauthorized state or an active serving state.
 */
package com.renrirex.iplat4mlibrary.listener;

public interface AppCurStatusListener {
	
	public void notifyNotAuth();
	
	public void notifyOnServing();

}
