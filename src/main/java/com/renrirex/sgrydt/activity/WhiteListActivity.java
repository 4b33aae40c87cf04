/*
 * Shows a white-list setup help PDF, downloading it when there is no usable local copy or the last
 * recorded download is over a day old. On Android 6.0 and later it first checks, and if needed
 * requests, read and write storage permission; on older versions it goes straight to showPdfFile.
 * A download runs on a background thread and hands the file to onDownloadFinished, which returns
 * to the UI thread to record the time and display the document.
 */
package com.renrirex.sgrydt.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.utils.FilePathUtil;
import com.renrirex.sgrydt.utils.HttpDownloader;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.view.LoadingDialog;
import com.joanzapata.pdfview.PDFView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description：白名单设置
 */
public class WhiteListActivity extends BaseToolbarActivity {
    private final static String HELP_PDF_URL = "http://files.example:81/help/white_android.pdf";
    /**
     * Request code that onRequestPermissionsResult matches; other codes go to the superclass.
     */
    private final static int PERMISSIONS_FILE_REQUEST = 1000;
    /**
     * Preference key holding the wall-clock time, in milliseconds, of the last successful
     * download.
     */
    private final static String SHP_KEY_DOWNLOAD_TIME = "white_pdf_download_time";

    private PDFView pdfView;
    private String fileName = "white_android.pdf";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_help;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        pdfView = (PDFView) this.findViewById(R.id.pdfview);
    }

    private void initData() {
        setTitle("白名单设置");
        showLeftText(R.mipmap.title_back, "返回");
        checkFilePermissions();
    }

    @Override
    protected void onLeftTextClicked() {
        finish();
    }

    @Override
    protected void onRightTextClicked() {
    }

    /**
     * Android 6.0 需要动态申请存储权限来读取文件
     */
    private void checkFilePermissions() {
        // SDK levels above LOLLIPOP_MR1 (API 22) grant storage permission at run time, so they go
        // through the check first.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            requestpermission();
        } else {
            showPdfFile();
        }
    }

    /**
     * 请求申请存储和读取权限
     */
    private void requestpermission() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // 已经获取权限
            showPdfFile();
        } else {
            // 申请权限
            String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_FILE_REQUEST);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_FILE_REQUEST) {
            // Both results must be granted, in the order they were requested; an interrupted
            // dialog gives an empty array and falls through to the denial toast.
            if (grantResults.length > 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // 申请成功
                showPdfFile();
            } else {
                showShortToast("没有权限，无法查看白名单设置文档");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 如果本地已有pdf文件则直接显示，否则为查看新的pdf下载文件
     */
    private void showPdfFile() {
        String filePath = FilePathUtil.getInstance().getFilePath();
        String pdffilepath = filePath + File.separator + fileName;
        // With no stored time the default 0 makes diff the whole current epoch time, so the first
        // visit always downloads.
        long lastDownloadTime = SharedPrefUtil.getLong(this, SHP_KEY_DOWNLOAD_TIME, 0);
        long curTime = System.currentTimeMillis();
        long diff = curTime - lastDownloadTime;
        // One day is 1 × 24 × 3600 × 1000 = 86,400,000 ms, within int range; e.g. a download 25
        // hours ago gives 90,000,000 ms and forces a new download.
        boolean needDownload = diff > 1 * 24 * 3600 * 1000;
        final File pdfFile = new File(pdffilepath);
        // A missing or zero-length file also forces a download, whatever the stored time.
        if (!pdfFile.exists() || pdfFile.length() <= 0 || needDownload) {
            startDownload();
        } else {
            showPdf(pdfFile);
        }
    }

    /**
     * 本地显示pdf
     *
     * @param pdfFile
     */
    private void showPdf(File pdfFile) {
        pdfView.fromFile(pdfFile)
                .enableSwipe(true)
                .swipeVertical(true)
                .load();
    }

    /**
     * 开始下载远程存储的pdf文件到本地
     */
    private void startDownload() {
        LoadingDialog.show(this);
        // Calling shutdown right after execute lets the single queued task finish and then frees
        // the thread.
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.execute(new Runnable() {
            @Override
            public void run() {
                // The download runs off the UI thread; a null result is handled in
                // onDownloadFinished.
                final File pdfFile = HttpDownloader.downloadFile(HELP_PDF_URL, fileName);
                onDownloadFinished(pdfFile);
            }
        });
        es.shutdown();
    }

    /**
     * 下载文件后执行回调操作
     *
     * @param pdfFile
     */
    private void onDownloadFinished(final File pdfFile) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss();
                // The time is stored only for a non-empty file, so a failed download keeps the old
                // time and the next visit tries again.
                if (pdfFile != null && pdfFile.exists() && pdfFile.length() > 0) {
                    // 记录下载的时间
                    SharedPrefUtil.putLong(WhiteListActivity.this, SHP_KEY_DOWNLOAD_TIME, System.currentTimeMillis());
                    showPdf(pdfFile);
                } else {
                    showShortToast("文档获取失败");
                }
            }
        });
    }

}
