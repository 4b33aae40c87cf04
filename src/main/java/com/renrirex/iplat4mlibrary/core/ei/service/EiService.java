/*
 * Runs an Android service that stores its own instance in one static field, so other code can
 * reach it through getEiService() or getBoundService(); in-process clients that bind get the same
 * instance back from LocalBinder. onCreate opens the "iPlat4MPoc" SQLite database, loads metadata
 * from it into an EiInfo and creates an EiServiceAgent, and both are exposed through getters.
 * onStart moves the service to the foreground with a notification the user cannot clear. Whichever
 * of onCreate or onStart first finds no instance registered stores this one and broadcasts a
 * started action. onDestroy cancels the permission timer, closes the database, leaves the
 * foreground and clears the static field.
 */
package com.renrirex.iplat4mlibrary.core.ei.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.renrirex.iplat4mlibrary.core.dao.DatabaseHelper;
import com.renrirex.iplat4mlibrary.core.dao.MetadataDAO;
import com.renrirex.iplat4mlibrary.core.ei.agent.EiServiceAgent;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;

import java.util.Date;
import java.util.Timer;

public class EiService extends Service
{
	private static final String TAG = "EiService";
	private NotificationManager mNotificationManager;
	private EiInfo metadataInfo;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase mDb;
	private EiServiceAgent agent = null;
	/**
	 * Period in milliseconds that HandlePermission copies into nextInterval; 10000 is 10 seconds.
	 */
	public int actionDelay = 10000;
	/**
	 * This one field backs both getEiService and getBoundService, and both setters write it.
	 */
	private static EiService eiService;
	/**
	 * A java.util.Timer cannot schedule tasks again once cancelled, so DelayToSyncPermission
	 * replaces it with a new one instead of reusing it.
	 */
	private Timer syncPermissionTimer = new Timer();
	private boolean isPermissionTimerRun = false;
	private int nextInterval = 10 * 1000;


	public static EiService getEiService()
	{
		return eiService;
	}

	public static void setEiService(EiService eiService) {
		com.renrirex.iplat4mlibrary.core.ei.service.EiService.eiService = eiService;
	}


	// This is the object that receives interactions from clients.
	private final IBinder mBinder = new LocalBinder();

	/**
	 * Class for clients to access. Because we know this service always runs in
	 * the same process as its clients, we don't need to deal with IPC.
	 */
	public class LocalBinder extends Binder
	{
		public EiService getService()
		{
			return EiService.this;
		}
	}

	public EiInfo getMetadataInfo()
	{
		return metadataInfo;
	}
	
	public EiServiceAgent getAgent()
	{
		return agent;
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		Log.d(TAG, Thread.currentThread().getName()+":onBind enter!");
		
		Log.d(TAG, Thread.currentThread().getName()+":onBind end!");
		return mBinder;
	}

	@Override
	public void onCreate()
	{
		Log.d(TAG, Thread.currentThread().getName()+":onCreate enter!");
		super.onCreate();
		
		// Captured before setEiService runs, because once this instance is stored a fresh null
		// check at the later branch would be false and the started broadcast would never be sent.
		boolean isFirstInstance = getEiService() == null;
		if (isFirstInstance)
		{	
			Log.d(TAG, Thread.currentThread().getName()+":setEiService!");
			setEiService(this);
		}
		
		// The database must be open before MetadataDAO reads metadataInfo from mDb;
		// getNormalInterval later reads its sync settings from that EiInfo.
		dbHelper = new DatabaseHelper(this, "iPlat4MPoc");
		dbHelper.openDatabase();
		mDb = dbHelper.getDB();
		metadataInfo = MetadataDAO.get(mDb);
		
		agent = new EiServiceAgent();
		
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		IntentFilter filter = new IntentFilter();
		filter.addAction("mbs.android.service_state_changed");
		filter.addAction("mbs.android.autosync_timer_action");
		filter.addAction("mbs.android.handle_timer_action");
		filter.setPriority(10);
		
		if (isFirstInstance)
		{	
			Log.d(TAG, Thread.currentThread().getName()+":setBoundService!");
			setBoundService(this);
			SendServiceStartedMessage();
		}
		Log.d(TAG, Thread.currentThread().getName()+":onCreate end!");
	}

	@Override
	public void onDestroy()
	{
		Log.d(TAG, "onDestroy enter!");
		syncPermissionTimer.cancel();
		mDb.close();
		stopForeground(true);
		if (mNotificationManager != null)
		{
			mNotificationManager.cancelAll();
		}
		// Clearing the static field lets the next instance's onCreate or onStart register itself
		// and broadcast again.
		setBoundService(null);
		
		Log.d(TAG,Thread.currentThread().getName()+ ":onDestroy end!");
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		Log.d(TAG, Thread.currentThread().getName()+":onStart enter!");
		super.onStart(intent, startId);

		@SuppressWarnings("deprecation")
		Notification notification = new Notification(0, null, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_NO_CLEAR;

		// Put this service in to the foreground
		startForeground(1, notification);

		// After onCreate has registered this instance, this branch is skipped, so one start sends
		// the started broadcast once; it runs only when the field was cleared in between.
		if (getBoundService() == null)
		{	
			Log.d(TAG, Thread.currentThread().getName()+":setBoundService!");
			setBoundService(this);
			SendServiceStartedMessage();

		}
		Log.d(TAG, Thread.currentThread().getName()+":onStart end!");
	}

	private void SendServiceStartedMessage()
	{
		sendBroadcast(new Intent("mbs.android.service_started"));
	}

	// The bound service is the same instance as the one held by getEiService().
	public static EiService getBoundService()
	{
		return eiService;
	}

	public static void setBoundService(EiService service)
	{
		eiService = service;
	}
	
	/**
	 * Copies actionDelay into nextInterval, replaces the timer through DelayToSyncPermission and
	 * returns true every time.
	 */
	public Boolean HandlePermission()
	{
		// 设置周期时间
		nextInterval = actionDelay;
		DelayToSyncPermission(nextInterval);
		return true;
	}

	/**
	 * Cancels any running timer first so its pending tasks stop, then installs a fresh Timer and
	 * marks the timer as running.
	 */
	private void DelayToSyncPermission(final int interval)
	{
		if (syncPermissionTimer != null)
		{
			syncPermissionTimer.cancel();
		}
		syncPermissionTimer = null;
		syncPermissionTimer = new Timer();
		isPermissionTimerRun = true;
	}

	/**
	 * With the different-time flag set, hours 7 through 21 inclusive use normal_sync_interval and
	 * all other hours use night_sync_interval; without the flag it is always the normal value.
	 */
	private int getNormalInterval()
	{
		Date dateNow = new Date();
		int iHour = dateNow.getHours();
		boolean isDeffrentSyncTime = Boolean.TRUE.toString().endsWith((String) metadataInfo.get("is_deffrent_sync_time_key"));

		int interval = 0;

		if (isDeffrentSyncTime)
		{
			if (iHour>= 7 && iHour <= 21)
			{
				interval = metadataInfo.getInt("normal_sync_interval");
			} 
			else
			{
				interval = metadataInfo.getInt("night_sync_interval");
			}
		} 
		else
		{
			interval = metadataInfo.getInt("normal_sync_interval");
		}
		// 换算为毫秒
		interval = interval * 60 * 1000;
		return interval;
	}

}
