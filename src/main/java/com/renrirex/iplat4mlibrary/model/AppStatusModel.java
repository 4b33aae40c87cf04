/*
 * Contract for checking an app's maintenance status and reporting app downloads.
 */
package com.renrirex.iplat4mlibrary.model;

import com.renrirex.iplat4mlibrary.model.entity.AppInfo;

public interface AppStatusModel {

	void getOrdinaryAppStatus(AppInfo appInfo, boolean isAnonymous);
	void downloadNumStatistics(AppInfo appInfo);
}
