package com.renrirex.sgrydt.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页菜单用的不滚动GridView，显示全部行
 */
public class MGridView extends NonScrollGridView {

    public MGridView(Context context) {
        super(context);
    }

    public MGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
