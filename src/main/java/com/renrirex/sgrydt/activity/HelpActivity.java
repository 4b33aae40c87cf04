/*
 * Shows the help PDF, keeping a local copy that is downloaded again when missing or more than a
 * day old. On newer Android versions storage access must already be granted or be granted through
 * the request answered in onRequestPermissionsResult, and every granted path ends in showPdfFile.
 * A download runs on a background thread and hands its file to onDownloadFinished, which returns
 * to the UI thread to record the time and display the PDF.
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
 * 功能描述: 帮助
 */
public class HelpActivity extends BaseToolbarActivity {

    private static final String HELP_PDF_URL = "http://files.example:81/help/mobile_help.pdf";
    /**
     * Preference key for the time, in milliseconds, of the last successful download.
     */
    private static final String SHP_KEY_DOWNLOAD_TIME = "pdf_download_time";
    /**
     * Request code that lets onRequestPermissionsResult tell this request apart; other codes go to
     * the superclass.
     */
    private static final int PERMISSIONS_FILE_REQUEST = 1000;

    private PDFView pdfView;
    private String fileName = "mobile_help.pdf";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_help;
    }

    private void initView() {
        pdfView = findViewById(R.id.pdfview);
    }

    private void initData() {
        setTitle("操作指南");
        showLeftText(R.mipmap.title_back, "返回");
        checkFilePermissions();
    }

    @Override
    protected void onRightTextClicked() {

    }

    @Override
    protected void onLeftTextClicked() {
        finish();
    }

    private void checkFilePermissions() {
        if (Build.VERSION.SDK_INT> Build.VERSION_CODES.LOLLIPOP_MR1){
            requestpermission();
        }else{
            showPdfFile();
        }
    }

    private void requestpermission(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            showPdfFile();
        }else{
            ActivityCompat.requestPermissions(this,new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSIONS_FILE_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode==PERMISSIONS_FILE_REQUEST){
            // 请求被中断时结果数组为空
            if (grantResults.length > 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                showPdfFile();
            }else{
                showShortToast("没有权限，无法查看帮助文档");
            }
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showPdfFile() {
        String filePath = FilePathUtil.getInstance().getFilePath() + File.separator + fileName;
        long lastDownloadTime = SharedPrefUtil.getLong(this, SHP_KEY_DOWNLOAD_TIME, 0);
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; with no stored time the default 0 makes
        // the gap huge, so the first visit always downloads.
        boolean needDownload = System.currentTimeMillis() - lastDownloadTime > 24 * 60 * 60 * 1000;
        File pdfFile = new File(filePath);
        if (!pdfFile.exists() || needDownload) {
            startDownload();
        } else {
            showPdf(pdfFile);
        }
    }

    private void showPdf(File pdfFile) {
        pdfView.fromFile(pdfFile).enableSwipe(true).swipeVertical(true).load();
    }

    private void startDownload() {
        LoadingDialog.show(this);
        ExecutorService pool = Executors.newSingleThreadExecutor();
        pool.execute(new Runnable() {
            @Override
            public void run() {
                // The returned File is checked on the UI thread, where null counts as failure.
                File pdfFile = HttpDownloader.downloadFile(HELP_PDF_URL, fileName);
                onDownloadFinished(pdfFile);
            }
        });
        pool.shutdown();
    }

    private void onDownloadFinished(final File pdfFile) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss();
                if (pdfFile == null || !pdfFile.exists()) {
                    showShortToast("帮助文档获取失败");
                } else {
                    // The time is written only after a successful download, so a failure keeps the
                    // old time and the next visit tries again.
                    SharedPrefUtil.putLong(HelpActivity.this, SHP_KEY_DOWNLOAD_TIME,
                            System.currentTimeMillis());
                    showPdf(pdfFile);
                }
            }
        });
    }
}
