/*
 * Hands control to a separately installed base app whose package name and download URL come from a
 * HelperConfig. launch first copies any non-blank app code and update URL into the static
 * Constants fields, so the change is visible to all later readers such as LoginUtils. It then
 * looks up that package's launch intent. If the package is found, it starts it and finishes the
 * current activity. If not, it shows a dialog offering to download it.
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

public class Iplat4mLaunchManager {
	private final String TAG = "Iplat4mLaunchManager";
	private HelperConfig mHelperConfig = null;
	private Activity mActivity = null;
	private static final String IPLAT4M_MAINTABACTIVITY = "com.renrirex.iplat4mandroid.view.MainActivity";

	public Iplat4mLaunchManager(Activity activity, HelperConfig config) {
		mActivity = activity;
		mHelperConfig = config;
	}

	public void launch() {
		// trim() only tests for blanks, and the untrimmed value is what gets stored. For example,
		// "  " leaves Constants.IPLAT4M unchanged, while " app " is stored with its spaces.
		if (mHelperConfig.getMbsAppCode().trim().length() > 0) {
			Constants.IPLAT4M = mHelperConfig.getMbsAppCode();
		}
		if (mHelperConfig.getMbsUpdateUrl().trim().length() > 0) {
			Constants.IPLAT4M_APKURL = mHelperConfig.getMbsUpdateUrl();
		}
		loadFromMBS();
	}

	private void loadFromMBS() {
		Log.v(TAG, "loadFromMBS()");
		boolean exsitBase = false; // 基座是否存在
		PackageManager packageMgr = mActivity.getPackageManager();
		Intent toLaunch = packageMgr
				.getLaunchIntentForPackage(Constants.IPLAT4M);
		// The package is only treated as present when a launch intent exists and that intent also
		// resolves to an activity.
		if (toLaunch != null && packageMgr.resolveActivity(toLaunch, 0) != null) {
			Log.v(TAG, "loadFromMBS() : launch iPlat4M_AndroidSmartwork");
			exsitBase = true;
		}
		if (exsitBase) {
			toLaunch.addCategory(Intent.CATEGORY_LAUNCHER); 
            toLaunch.setAction(Intent.ACTION_MAIN); 
            
            // setFlags replaces every flag already on the launch intent with
            // FLAG_ACTIVITY_NEW_TASK alone.
            toLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
            
            // Passes this app's own package name so the base app can tell which app started it.
            toLaunch.putExtra("packageName", mActivity.getPackageName());
            Log.v(TAG, "启动基座的应用包名： " + mActivity.getPackageName());
            mActivity.startActivity(toLaunch);
            // Finishing right after startActivity removes this activity from the back stack.
            mActivity.finish();
		} else {
			String title = mActivity.getApplicationInfo().loadLabel(mActivity.getPackageManager()).toString();
			Drawable icon = mActivity.getApplicationInfo().loadIcon(mActivity.getPackageManager());
			new AlertDialog.Builder(mActivity).setTitle(title).setIcon(icon)
					.setMessage("基座程序未安装，是否下载基座程序?")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Opens Constants.IPLAT4M_APKURL with ACTION_VIEW, using the value
							// launch may have just overwritten. This button does not finish the
							// activity.
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(Constants.IPLAT4M_APKURL));
							mActivity.startActivity(intent);
						}
					}).setNegativeButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The "no" choice closes the dialog and finishes the activity, ending
							// the launch attempt.
							dialog.cancel();
							mActivity.finish();
						}
					}).show();
		}
	}
}
