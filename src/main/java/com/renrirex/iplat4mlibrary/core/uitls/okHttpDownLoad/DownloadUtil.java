package com.renrirex.iplat4mlibrary.core.uitls.okHttpDownLoad;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 用okhttp下载文件的管理类（单例），下载可以被取消
 */
public class DownloadUtil {

    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;

    private DownloadUtil() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /**
     * 取消正在进行的下载
     */
    public void cancelDownLoad() {
        okHttpClient.dispatcher().cancelAll();
    }
}
