/*
 * Shows the title, publisher and upload time of a WorkGuideBean passed in the launching Intent,
 * and lists its attachments. The bean's comma-separated file names feed the list adapter, and its
 * comma-separated file paths are kept in a parallel array, so a tapped row's position indexes that
 * array. A tap passes the storage-permission check before openFile, which opens a local copy if
 * one exists, or downloads it on a background thread and opens it back on the UI thread.
 */
package com.renrirex.sgrydt.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.adapter.EnclosureAdapter;
import com.renrirex.sgrydt.bean.WorkGuideBean;
import com.renrirex.sgrydt.utils.FilePathUtil;
import com.renrirex.sgrydt.utils.FileUtils;
import com.renrirex.sgrydt.utils.HttpDownloader;
import com.renrirex.sgrydt.view.LoadingDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 功能描述: 详细画面（附件列表）
 */
public class EnclosureActivity extends BaseToolbarActivity {

    private TextView titleTv;
    private TextView publisherTv;
    private TextView timeTv;
    private ListView listView;
    /**
     * In the non-empty case Arrays.asList gives a fixed-size list backed by the split array, so
     * rows cannot be added or removed through it.
     */
    private List<String> fileNameList;
    /**
     * Parallel to fileNameList: entry i is the source path of the attachment shown in row i.
     */
    private String[] filePathArray;
    private WorkGuideBean data;
    private EnclosureAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_enclosure;
    }

    private void initView() {
        titleTv = findViewById(R.id.guide_title);
        publisherTv = findViewById(R.id.publisher);
        timeTv = findViewById(R.id.time);
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                checkPermissions(position);
            }
        });

    }

    private void initData() {
        setTitle("详细");
        showLeftText(R.mipmap.title_back, "返回");
        Intent intent = getIntent();
        data = intent.getParcelableExtra("data");
        // Without the bean no adapter is ever set, so no row can be tapped and openFile never
        // reads the unset arrays.
        if (data == null) {
            return;
        }
        titleTv.setText(data.getTitle());
        publisherTv.setText("发布人：" + data.getCreateUser());
        timeTv.setText(data.getUploadTime());
        // An empty name string gives an empty list and a zero-length path array, which openFile
        // turns away at its length check.
        if (TextUtils.isEmpty(data.getFileName())) {
            fileNameList = new ArrayList<>();
            filePathArray = new String[0];
        } else {
            // Names and paths are split in the same order, e.g. names "a.doc,b.pdf" with paths
            // "x/a.doc,y/b.pdf" map row 0 to x/a.doc and row 1 to y/b.pdf.
            String[] fileNameArray = data.getFileName().split(",");
            fileNameList = Arrays.asList(fileNameArray);
            filePathArray = data.getFilePath().split(",");
        }
        adapter = new EnclosureAdapter(fileNameList);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onLeftTextClicked() {
        finish();
    }

    @Override
    protected void onRightTextClicked() {

    }

    /**
     * 打开文件
     *
     * @param index 文件位置
     */
    private void openFile(int index) {
        if (filePathArray.length < 1) {
            return;
        }
        final String filePath = filePathArray[index];
        // The local name is the text after the last separator, e.g. "docs/2/guide.pdf" gives
        // "guide.pdf"; with no separator lastIndexOf returns -1 and the whole path is kept.
        final String fileName = filePath.substring(filePath.lastIndexOf(File.separatorChar) + 1);
        final String saveFilePath = FilePathUtil.getInstance().getFilePath() + File.separator + fileName;
        File saveFile = new File(saveFilePath);
        if (saveFile.exists()) {
            FileUtils.openFile(EnclosureActivity.this, filePath, saveFilePath);
        } else {
            LoadingDialog.show(this);
            // A new single-thread pool keeps the download off the UI thread; shutdown right after
            // execute still runs the queued task, then lets the thread end.
            ExecutorService pool = Executors.newSingleThreadExecutor();
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    HttpDownloader.downloadFile(filePath, fileName);
                    // The dialog can only be dismissed on the UI thread, so both the dismissal and
                    // the open are posted there once the download call returns.
                    EnclosureActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                            FileUtils.openFile(EnclosureActivity.this, filePath, saveFilePath);
                        }
                    });
                }
            });
            pool.shutdown();
        }
    }

    /**
     * 检查sd卡权限
     */
    private void checkPermissions(final int position) {
        // Runtime permissions apply only above API 22; older devices grant storage access at
        // install, so the file opens directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            RxPermissions rxPermissions = new RxPermissions(EnclosureActivity.this);
            rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            // RxPermissions emits true only when both storage permissions are
                            // granted; a refusal closes the whole screen after the toast.
                            if (aBoolean) {
                                openFile(position);
                            } else {
                                showLongToast("请前往设置授予应用所需权限");
                                finish();
                            }
                        }
                    });
        } else {
            openFile(position);
        }
    }
}
