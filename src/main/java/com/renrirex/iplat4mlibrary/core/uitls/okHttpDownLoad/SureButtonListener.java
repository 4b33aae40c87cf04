/*
 * Dialog button handler that cancels the shared download through DownloadUtil.get() and then
 * closes the dialog.
 */
package com.renrirex.iplat4mlibrary.core.uitls.okHttpDownLoad;

import android.content.DialogInterface;

class SureButtonListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //取消下载
        DownloadUtil.get().cancelDownLoad();
        dialog.cancel();
    }
}
