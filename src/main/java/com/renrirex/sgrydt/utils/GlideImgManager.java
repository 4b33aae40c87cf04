package com.renrirex.sgrydt.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * description: Glide加载网络图片
 */
public class GlideImgManager {

    private GlideImgManager() {
    }

    /**
     * @param url        图片地址
     * @param emptyImg   加载中显示的图片
     * @param erroImg    加载失败显示的图片
     * @param iv         显示的控件
     * @param tag        0 原图，1 圆形图片（头像）
     */
    public static void glideLoader(Context context, String url, int emptyImg, int erroImg, ImageView iv, int tag) {
        if (tag == 1) {
            Glide.with(context).load(url).asBitmap().placeholder(emptyImg).error(erroImg).centerCrop()
                    .into(new CircleImageViewTarget(context, iv));
        } else {
            Glide.with(context).load(url).placeholder(emptyImg).error(erroImg).into(iv);
        }
    }

    private static class CircleImageViewTarget extends BitmapImageViewTarget {

        private Context context;

        CircleImageViewTarget(Context context, ImageView view) {
            super(view);
            this.context = context;
        }

        @Override
        protected void setResource(Bitmap resource) {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
            drawable.setCircular(true);
            getView().setImageDrawable(drawable);
        }
    }
}
