package com.renrirex.sgrydt.utils;

import android.content.Context;

/**
 * description: 屏幕尺寸、单位转换工具类
 */
public class DisplayUtil {

    private DisplayUtil() {
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * dp转px
     */
    public static int dip2px(Context context, float dpValue) {
        return ScreenUtils.dp2px(context, dpValue);
    }
}
