// Stand-in for the XRefreshView library's LoadViewHelper: only the members this app calls.
package com.andview.refreshview.loadview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Swaps a view (the list) in its parent for a plain "暂无数据" view and back. The empty view takes
 * the list's place and layout params; tapping it runs the retry listener.
 */
public class LoadViewHelper {

    private final View view;
    private TextView emptyView;

    public LoadViewHelper(View view) {
        this.view = view;
    }

    /** Puts the empty view in the list's place; a tap on it calls retry. */
    public void showEmpty(View.OnClickListener retry) {
        if (emptyView == null) {
            emptyView = makeEmptyView(view.getContext());
        }
        emptyView.setOnClickListener(retry);
        replace(view, emptyView);
    }

    /** Puts the list back in place of the empty view. */
    public void restore() {
        if (emptyView != null) {
            replace(emptyView, view);
        }
    }

    private static TextView makeEmptyView(Context context) {
        TextView textView = new TextView(context);
        textView.setText("暂无数据");
        textView.setTextSize(16);
        textView.setTextColor(Color.GRAY);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    private static void replace(View shown, View replacement) {
        ViewGroup parent = (ViewGroup) shown.getParent();
        if (parent == null || replacement.getParent() != null) {
            return;
        }
        int index = parent.indexOfChild(shown);
        ViewGroup.LayoutParams params = shown.getLayoutParams();
        parent.removeViewAt(index);
        parent.addView(replacement, index, params);
    }
}
