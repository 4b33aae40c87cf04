package com.renrirex.sgrydt.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 请求数据时显示的加载框，同一时间只有一个
 */
public class LoadingDialog {

    private static ProgressDialog dialog;

    private LoadingDialog() {
    }

    public static void show(Context context) {
        dismiss();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(context);
        if (context instanceof Activity) {
            dialog.setOwnerActivity((Activity) context);
        }
        dialog.setMessage("加载中...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 没有显示或所属Activity已销毁时什么也不做
     */
    public static void dismiss() {
        if (dialog == null) {
            return;
        }
        ProgressDialog showing = dialog;
        dialog = null;
        Activity owner = showing.getOwnerActivity();
        if (owner != null && owner.isDestroyed()) {
            return;
        }
        if (showing.isShowing()) {
            try {
                showing.dismiss();
            } catch (IllegalArgumentException e) {
                //窗口已不在WindowManager中
                e.printStackTrace();
            }
        }
    }
}
