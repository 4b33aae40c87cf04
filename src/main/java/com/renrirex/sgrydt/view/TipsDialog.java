/*
 * A modal tip dialog with a message and a single confirm button, sized to 85% of the screen width.
 * The back key and outside touches cannot dismiss it. The confirm button only calls the registered
 * listener and does not close the dialog itself.
 */
package com.renrirex.sgrydt.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renrirex.sgrydt.R;

/**
 * 提示dialog，点击外围不消失
 *
 */

public class TipsDialog extends Dialog {

    private TextView confirmButton;
    private TextView content;
    private TipsDialogListener listener;

    public TipsDialog(Context context) {
        super(context,R.style.DialogStyle);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_tips, null);
        setContentView(view);
        // With both cancel paths off, the dialog stays open until code calls dismiss, for example
        // from the listener.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        confirmButton = (TextView) view.findViewById(R.id.tv_confirm);
        content = (TextView) view.findViewById(R.id.tv_content);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, tapping confirm does nothing and the dialog stays open.
                if (listener != null) {
                    listener.onConfirmButtonClicked();
                }
            }
        });

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // For a screen 1080 px wide, the dialog is (int) 918.0 = 918 px wide.
        lp.width =(int) (getContext().getResources().getDisplayMetrics().widthPixels*0.85);
        dialogWindow.setAttributes(lp);
    }

    public void setContent(String serviceContent) {
        content.setText(serviceContent);
    }

    public void setListener(TipsDialogListener listener) {
        this.listener = listener;
    }

    public interface TipsDialogListener {
        void onConfirmButtonClicked();
    }
}
