// Stand-in for the NiceDialog library's BaseNiceDialog: only the members this app calls.
package com.othershe.nicedialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A support DialogFragment showing a layout: the subclass names the layout and fills it in
 * convertView. By default the dialog is centred, dims what is behind it by half, and can be
 * cancelled by touching outside it or pressing back.
 */
public abstract class BaseNiceDialog extends DialogFragment {

    private static final float DIM_AMOUNT = 0.5f;
    /** Side margin of a centred dialog, in dp. */
    private static final int CENTER_MARGIN_DP = 30;

    private boolean outCancel = true;
    private boolean showBottom;

    /** The layout to show (0 when none is set). */
    public abstract int getLayoutResId();

    /** Fills in the inflated layout; called once, when the dialog's view is created. */
    public abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // The layout and the listener live only in memory, so a dialog recreated by the system
        // (e.g. after rotation) has nothing to show and is closed.
        if (savedInstanceState != null && getLayoutResId() == 0) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (getLayoutResId() == 0) {
            return null;
        }
        View view = inflater.inflate(getLayoutResId(), container, false);
        convertView(new ViewHolder(view), this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        getDialog().setCanceledOnTouchOutside(outCancel);
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        // The layout draws its own background.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = DIM_AMOUNT;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (showBottom) {
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            params.gravity = Gravity.CENTER;
            params.width = metrics.widthPixels - 2 * (int) (CENTER_MARGIN_DP * metrics.density + 0.5f);
        }
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    /**
     * Whether touching outside the dialog or pressing back closes it (default true).
     */
    public BaseNiceDialog setOutCancel(boolean outCancel) {
        this.outCancel = outCancel;
        setCancelable(outCancel);
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(outCancel);
        }
        return this;
    }

    /**
     * true: the dialog sits at the bottom of the screen at full width; false (default): centred.
     */
    public BaseNiceDialog setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
        return this;
    }

    /**
     * Adds the dialog to the given FragmentManager; the layout is inflated and convertView called
     * when the transaction runs (on the next main-loop pass).
     */
    public BaseNiceDialog show(FragmentManager manager) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, String.valueOf(System.currentTimeMillis()));
        ft.commitAllowingStateLoss();
        return this;
    }
}
