package com.renrirex.sgrydt.view;

import android.content.Context;
import android.util.AttributeSet;

import com.renrirex.sgrydt.adapter.ApprovedListViewAdapter;
import com.renrirex.sgrydt.bean.ApprovedViewBean;

import java.util.ArrayList;

/**
 * Description:审批节点的纵向列表（不滚动，显示全部节点）
 */
public class ApprovedListView extends NoScrollListView {

    public ApprovedListView(Context context) {
        super(context);
    }

    public ApprovedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置数据
     */
    public void setData(ArrayList<ApprovedViewBean> infosBeans) {
        setAdapter(new ApprovedListViewAdapter(getContext(), infosBeans));
    }
}
