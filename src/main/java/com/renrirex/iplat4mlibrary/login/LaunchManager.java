/*
 * Launches the base app like Iplat4mLaunchManager, but reads its settings through AppConfig from
 * the launching intent's extras. The MbsAppCode and MbsUpdateUrl extras, when not blank, overwrite
 * the static Constants fields. The base package is then looked up; if found it is started and this
 * activity finishes, otherwise a yes/no download dialog is shown.
 */
package com.renrirex.iplat4mlibrary.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.renrirex.iplat4mlibrary.common.constant.Constants;

public class LaunchManager {
	private final String TAG = LaunchManager.class.getSimpleName();
	private Activity activity = null;
	private AppConfig appConfig = null;

	public LaunchManager(Activity activity) {
		this.activity = activity;
		appConfig = new AppConfig(activity);
	}

	public void launch() {
		// getConfig never returns null, so trim() is safe. An absent extra gives "" and keeps the
		// existing Constants value.
		if (getMBSAppCode().trim().length() > 0) {
			Constants.IPLAT4M = getMBSAppCode();
		}
		if (getMBSUpdateURL().trim().length() > 0) {
			Constants.IPLAT4M_APKURL = getMBSUpdateURL();
		}
		loadFromMBS();
	}

	private String getMBSAppCode() {
		return appConfig.getConfig("MbsAppCode");
	}

	private String getMBSUpdateURL() {
		return appConfig.getConfig("MbsUpdateUrl");
	}

	private void loadFromMBS() {
		Log.v(TAG, "loadFromMBS()");
		boolean exsitBase = true; // 基座是否存在
		PackageManager packageMgr = activity.getPackageManager();
		Intent intent = packageMgr
				.getLaunchIntentForPackage(Constants.IPLAT4M);
		// The launch intent being non-null is the only test here; there is no resolveActivity
		// check.
		if (intent == null) {
			exsitBase = false;
		}

		if (exsitBase) {
			Log.v(TAG, "loadFromMBS() : launch iPlat4M_AndroidSmartwork");
			intent.addCategory(Intent.CATEGORY_LAUNCHER); 
            intent.setAction(Intent.ACTION_MAIN); 
            
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
            
            // Forwards the packageName extra this activity itself received rather than its own
            // package name. If that extra is absent, the forwarded value is null.
            intent.putExtra("packageName", activity.getIntent().getCharSequenceExtra("packageName"));
            Log.v(TAG, "启动基座的应用包名： " + activity.getIntent().getCharSequenceExtra("packageName"));
			activity.startActivity(intent);
			// The activity finishes as soon as the base app has been started.
			activity.finish();
		} else {
			String title = activity.getApplicationInfo()
					.loadLabel(activity.getPackageManager()).toString();
			Drawable icon = activity.getApplicationInfo().loadIcon(
					activity.getPackageManager());
			new AlertDialog.Builder(activity).setTitle(title).setIcon(icon)
					.setMessage("基座程序未安装，是否下载基座程序?")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The URL is read when the button is clicked, so it reflects any value
							// launch set earlier.
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(Constants.IPLAT4M_APKURL));
							activity.startActivity(intent);
						}
					}).setNegativeButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							activity.finish();
						}
					}).show();
		}
	}

}
