package com.renrirex.sgrydt.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.utils.FilePathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * Description: 升级服务
 */
public class UpdateService extends Service {

    public static final String EXTRAS_KEY_FILE_URL = "EXTRAS_KEY_FILE_URL";
    public static final int MSG_WHAT_DOWNLOAD_FINISHED = 1;
    public static final int MSG_WHAT_DOWNLOAD_EXCEPTION = 2;
    public static final int NOTIFICATION_INDEX_DOWNLOAD_FINISHED = 105;

    private NotificationManager notificationManager;
    private Notification notification;
    private File downloadFile;
    private String downloadFileName = "";
    private boolean isDownloading = false;

    private static final String NOTIFICATION_ID = "sgrydt_notification_id";
    private static final String NOTIFICATION_NAME = "sgrydt_notification_name";

    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isDownloading = false;
            switch (msg.what) {
                case MSG_WHAT_DOWNLOAD_FINISHED:
                    installApp();
                    break;
                case MSG_WHAT_DOWNLOAD_EXCEPTION:
                    notificationManager.cancel(0);
                    showFailedNotification();
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            initNotification();
            String url = intent.getStringExtra(EXTRAS_KEY_FILE_URL);
            downloadFileName = url.substring(url.lastIndexOf(File.separator) + 1);
            if (!isDownloading) {
                downloadFile = new File(FilePathUtil.getInstance().getFilePath(), downloadFileName);
                if (downloadFile.exists()) {
                    downloadFile.delete();
                }

                Toast.makeText(this, "正在下载，请稍后...", Toast.LENGTH_LONG).show();
                downFile(url);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void initNotification() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_ID, NOTIFICATION_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(getApplicationContext(), NOTIFICATION_ID);
            builder.setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker(getString(R.string.tips_downloading))
                    .setWhen(System.currentTimeMillis());
            notification = builder.build();
        } else {
            notification = new Notification(
                    android.R.drawable.stat_sys_download,
                    getString(R.string.tips_downloading),
                    System.currentTimeMillis());//通知的图标、标题、时间
        }
        notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
        // 自定义显示View
        RemoteViews contentView = new RemoteViews(getPackageName(),
                R.layout.update_notification);
        contentView.setTextViewText(R.id.n_title, getString(R.string.tips_downloading));
        contentView.setTextViewText(R.id.n_text, "0% ");
        contentView.setProgressBar(R.id.n_progress, 100, 0, false);
        notification.contentView = contentView;
        // 点击消息的时候的响应事件
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                R.string.app_name, new Intent(), 1 << 27);
        notification.contentIntent = contentIntent;

        notificationManager.notify(0, notification);//发送
    }

    /**
     * 显示通知
     */
    private void showFinishNotification() {
        int id = 100;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            data = Uri.fromFile(downloadFile);
        } else {
            data = FileProvider.getUriForFile(this, "com.renrirex.sgrydt.provider", downloadFile);
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        PendingIntent contentIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification finishNotification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(getApplicationContext(), NOTIFICATION_ID);
            builder
                    .setContentTitle(getText(R.string.app_name))
                    .setContentText(getString(R.string.tips_download_finished))
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_HIGH)//设置该通知优先级
                    .setOngoing(false)//ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                    .setDefaults(Notification.DEFAULT_ALL)//向通知添加声音、闪灯和振动效果的最简单、最一致的方式是使用当前的用户默认设置，使用defaults属性，可以组合
                    .setSmallIcon(R.mipmap.ic_launcher);// 设置状态栏的通知图标
            builder.setContentIntent(contentIntent);
            finishNotification = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder
                    .setContentTitle(getText(R.string.app_name))
                    .setContentText(getString(R.string.tips_download_finished))
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_HIGH)//设置该通知优先级
                    .setOngoing(false)//ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                    .setDefaults(Notification.DEFAULT_ALL)//向通知添加声音、闪灯和振动效果的最简单、最一致的方式是使用当前的用户默认设置，使用defaults属性，可以组合
                    .setSmallIcon(R.mipmap.ic_launcher);// 设置状态栏的通知图标
            builder.setContentIntent(contentIntent);
            finishNotification = builder.build();
        }
        finishNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        manager.notify(NOTIFICATION_INDEX_DOWNLOAD_FINISHED, finishNotification);
    }

    /**
     * 显示失败通知
     */
    private void showFailedNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification finishNotification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(getApplicationContext(), NOTIFICATION_ID);
            builder
                    .setContentTitle(getText(R.string.app_name))
                    .setContentText(getString(R.string.tips_download_failed))
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_HIGH)//设置该通知优先级
                    .setOngoing(false)//ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                    .setDefaults(Notification.DEFAULT_ALL)//向通知添加声音、闪灯和振动效果的最简单、最一致的方式是使用当前的用户默认设置，使用defaults属性，可以组合
                    .setSmallIcon(R.mipmap.ic_launcher);// 设置状态栏的通知图标;
            finishNotification = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder
                    .setContentTitle(getText(R.string.app_name))
                    .setContentText(getString(R.string.tips_download_failed))
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_HIGH)//设置该通知优先级
                    .setOngoing(false)//ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                    .setDefaults(Notification.DEFAULT_ALL)//向通知添加声音、闪灯和振动效果的最简单、最一致的方式是使用当前的用户默认设置，使用defaults属性，可以组合
                    .setSmallIcon(R.mipmap.ic_launcher);// 设置状态栏的通知图标;
            finishNotification = builder.build();
        }
        finishNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        manager.notify(NOTIFICATION_INDEX_DOWNLOAD_FINISHED, finishNotification);
    }

    public void downFile(final String url) {
        new Thread() {
            public void run() {
                isDownloading = true;
                FileOutputStream fos = null;
                InputStream is = null;
                try {
                    URL httpUrl = new URL(url);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) httpUrl.openConnection();
                    httpURLConnection.setConnectTimeout(30 * 1000);
                    httpURLConnection.setReadTimeout(30 * 1000);
                    httpURLConnection.setRequestMethod("GET");
                    if (httpURLConnection.getResponseCode() == 200) {
                        int max = httpURLConnection.getContentLength();
                        is = httpURLConnection.getInputStream();
                        int len = 0;
                        int total = 0;
                        int progress = 0;
                        if (is != null) {
                            fos = new FileOutputStream(downloadFile);
                            byte[] data = new byte[1024];
                            Date lastDate = new Date();
                            while ((len = is.read(data)) >= 0) {
                                fos.write(data, 0, len);
                                total += len;
                                Date date = new Date();
                                long curTime = date.getTime();
                                if (curTime - lastDate.getTime() >= 1500) { //大于1.5s
                                    progress = (int) (total * 100.0f / max);
                                    Log.e("UpdateService", len + "" + total + "" + max + "" + progress);

                                    notification.contentView.setTextViewText(
                                            R.id.n_text, progress + "%" );
                                    notification.contentView.setProgressBar(
                                            R.id.n_progress, 100, progress, false);
                                    notificationManager.notify(0, notification);
                                    lastDate = new Date();
                                }

                            }
                            notificationManager.cancel(0);
                            showFinishNotification();
                        }
                        if (fos != null) {
                            fos.flush();
                            fos.close();
                        }
                        downloadHandler.sendEmptyMessage(MSG_WHAT_DOWNLOAD_FINISHED);
                    } else {
                        downloadHandler.sendEmptyMessage(MSG_WHAT_DOWNLOAD_EXCEPTION);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    downloadHandler.sendEmptyMessage(MSG_WHAT_DOWNLOAD_EXCEPTION);
                }

            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 下载完成安装软件
     */
    private void installApp() {
        Uri uri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(downloadFile);
        } else {
            uri = FileProvider.getUriForFile(this, "com.renrirex.sgrydt.provider", downloadFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        try {
            startActivity(intent);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        stopSelf();
    }
}
