/*
 * Handles push intents on the IntentService worker thread and acts only on those whose appCode
 * extra equals this app's package name. Each accepted intent raises a static badge counter. On
 * MIUI it posts a notification that opens the target package's launcher activity with the push
 * extras; on other systems it sets the launcher icon badge through ShortcutBadger instead. In both
 * cases the push info map is posted to Iplat4mEventBus when a listener is registered. getMainAct
 * finds the launcher activity for the notification, and getNotificationTitleText pulls the title
 * from JSON inside the push info.
 */
package com.renrirex.iplat4mlibrary.core.uitls;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.renrirex.iplat4mlibrary.R;
import com.renrirex.iplat4mlibrary.core.uitls.eventbus.Iplat4mEventBus;
import com.renrirex.iplat4mlibrary.core.uitls.eventbus.PushInfoEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

/**
 * Custom service used to handle Intents fired for the Badge Count and Pending
 * Intents. Currently used only with the Xiaomi customisations.
 *
 */
public class BadgeIntentService extends IntentService {

	private NotificationManager mNotificationManager;
	/**
	 * Static, so the count survives each service instance and keeps growing for as long as the
	 * process lives; nothing here resets it.
	 */
	private static int mBadgeCount;
	private static final String LOGTAG = "BadgeIntentService";
	/**
	 * Supplies both the PendingIntent request codes and the notification ids in notifyXiaoMi.
	 */
	private static final Random random = new Random(System.currentTimeMillis());

	public BadgeIntentService() {
		super("BadgeIntentService");
	}

	public static int getmBadgeCount() {
		return mBadgeCount;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String app_code = intent.getStringExtra("appCode");
			// A missing appCode extra leaves app_code null, and this call then throws.
			if(app_code.equalsIgnoreCase(getApplicationContext().getApplicationInfo().packageName)){
				mBadgeCount++;
				String message = intent.getStringExtra("notification_MESSAGE");
				Bundle bundle = intent.getExtras();
				// Starts as an empty map so the event and the title lookup still get a map when
				// the intent carries no push info.
				HashMap notification_PushInfo = new HashMap();
				if (bundle != null && bundle.getSerializable("notification_PushInfo") != null){
					notification_PushInfo = (HashMap) bundle.getSerializable("notification_PushInfo");
				}

				if (TeleUtils.isMIUI()) {
						intent.getIntExtra("pendingIntentID", 0);
						int notificationId = intent.getIntExtra("notification_ID", 0);
						int notificationDefaults = intent.getIntExtra(
								"notificationDefaults", 0);
						String notificationApiKey = intent
								.getStringExtra("notification_API_KEY");
						String notificationTitle = intent.getStringExtra("notification_TITLE");
						String notificationUri = intent.getStringExtra("notification_URI");

						notifyXiaoMi(notificationDefaults, "" + notificationId,
								notificationApiKey, notificationTitle, message,
								notificationUri,app_code, notification_PushInfo);
				} else {
					// Applies the running total, so the third accepted push shows a badge of 3.
					ShortcutBadger.applyCount(getApplicationContext(),mBadgeCount);
				}
				// Forward the push info to registered listeners
				if(Iplat4mEventBus.isRegister()) {
					Iplat4mEventBus.post(new PushInfoEvent(notification_PushInfo));
				}
			}
		}
	}

	public void notifyXiaoMi(int notificationDefaults, String id,
							 String apiKey, String title, String message, String uri,String app_code,HashMap notification_PushInfo) {
		// The content title comes from the push info JSON; the title argument only travels on as
		// an extra in the launch intent.
		Notification.Builder builder = new Notification.Builder(
				getApplicationContext()).setContentText(message)
				.setContentTitle(getNotificationTitleText(notification_PushInfo)).setSmallIcon(R.mipmap.baowu_icon)
				.setDefaults(notificationDefaults).setWhen(System.currentTimeMillis());
		String act = getMainAct(app_code);
		// When the package has no launcher activity, no notification or toast is shown.
		if(TextUtils.isEmpty(act))
			return;
		Intent intentl = new Intent(Intent.ACTION_MAIN);
		intentl.addCategory(Intent.CATEGORY_LAUNCHER);
		intentl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intentl.putExtra("notification_ID", id).
				putExtra("notification_API_KEY", apiKey).
				putExtra("notification_TITLE", title).
				putExtra("notification_MESSAGE", message).
				putExtra("notification_URI", uri).
				putExtra("notification_PushInfo",notification_PushInfo);
		intentl.setComponent(new ComponentName(app_code,act));
		// A random request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT does not
		// overwrite the extras of an earlier notification's intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), random.nextInt(), intentl, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		Notification notification;
		// Below API 16 there is no build(), so the older getNotification() is used.
		if (Build.VERSION.SDK_INT < 16) {
			notification = builder.getNotification();
		} else {
			notification = builder.build();
		}
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// A random id stops a new notification from replacing an earlier one still on screen.
		mNotificationManager.notify(random.nextInt(), notification);
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG)
				.show();

	}

	/**
	 * Lists every launcher activity and returns the class name of the first one in pkgName, or ""
	 * when none matches.
	 */
	public String getMainAct(String pkgName) {
		PackageManager pManager = getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		String mainAct = "";
		List<ResolveInfo> appList = pManager.queryIntentActivities(
				mainIntent, 1);
		for (int i = 0; i < appList.size(); i++) {
			ResolveInfo info = appList.get(i);
			String appName = info.activityInfo.packageName;
			if (appName.equals(pkgName)) {
				mainAct = info.activityInfo.name;
				break;
			}

		}
		return mainAct;
	}
	/**
	 * Reads the "parameterMap" entry as a JSON string and takes "apptitle" from it; optString
	 * gives "" when the key is absent, and a missing entry or bad JSON throws inside the try,
	 * which also leaves "".
	 */
	public String getNotificationTitleText(HashMap notification_PushInfo){
		String titletext="";
		try {
			String parameterMap = (String)notification_PushInfo.get("parameterMap");
			JSONObject jsonObject = new JSONObject(parameterMap);
			titletext = jsonObject.optString("apptitle");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return titletext==null?"":titletext;
	}

}
