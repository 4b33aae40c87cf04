package com.renrirex.sgrydt.utils;

import android.content.Context;

/**
 * description: 屏幕单位转换
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * dp转px
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
