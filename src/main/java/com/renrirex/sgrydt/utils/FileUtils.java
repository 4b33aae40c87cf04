package com.renrirex.sgrydt.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

/**
 * description: 文件工具类
 */
public class FileUtils {

    private static final String AUTHORITY = "com.renrirex.sgrydt.provider";

    //{后缀名，MIME类型}
    private static final String[][] MIME_MAP_TABLE = {
            {".doc", "application/msword"},
            {".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {".xls", "application/vnd.ms-excel"},
            {".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {".ppt", "application/vnd.ms-powerpoint"},
            {".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {".pdf", "application/pdf"},
            {".txt", "text/plain"},
            {".htm", "text/html"},
            {".html", "text/html"},
            {".jpg", "image/jpeg"},
            {".jpeg", "image/jpeg"},
            {".png", "image/png"},
            {".gif", "image/gif"},
            {".bmp", "image/bmp"},
            {".mp3", "audio/x-mpeg"},
            {".mp4", "video/mp4"},
            {".zip", "application/zip"},
            {".rar", "application/x-rar-compressed"},
            {".apk", "application/vnd.android.package-archive"},
    };

    private FileUtils() {
    }

    /**
     * 用系统中能打开该类型文件的应用打开已下载的文件
     *
     * @param remotePath 文件的服务器路径（取后缀名）
     * @param localPath  本地文件路径
     */
    public static void openFile(Context context, String remotePath, String localPath) {
        File file = new File(localPath);
        if (!file.exists()) {
            Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(file);
        } else {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        }
        intent.setDataAndType(uri, getMIMEType(remotePath));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    private static String getMIMEType(String path) {
        int dotIndex = path.lastIndexOf('.');
        if (dotIndex < 0) {
            return "*/*";
        }
        String end = path.substring(dotIndex).toLowerCase(Locale.getDefault());
        for (String[] mime : MIME_MAP_TABLE) {
            if (mime[0].equals(end)) {
                return mime[1];
            }
        }
        return "*/*";
    }
}
