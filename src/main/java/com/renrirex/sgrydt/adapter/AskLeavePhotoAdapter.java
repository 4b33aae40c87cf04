/*
 * Shows leave-request photos in an AdapterView, one row per image path or URL string, loaded with
 * Glide. The deleteType flag, fixed at construction, decides whether each photo shows a delete
 * icon. Tapping that icon reports the row position to the OnItemClickListener, which decides what
 * happens next.
 */
package com.renrirex.sgrydt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renrirex.sgrydt.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AskLeavePhotoAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> data;
    /**
     * True shows the delete icon on every photo; false hides it on all of them.
     */
    private boolean deleteType;

    private OnItemClickListener listener;

    public AskLeavePhotoAdapter(Context context, ArrayList<String> data, boolean deleteType) {
        this.context = context;
        this.data = data;
        this.deleteType = deleteType;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        view = LayoutInflater.from(context).inflate(R.layout.item_askleace_photo, null);
        ViewHodler viewHodler = new ViewHodler(view);
        view.setTag(viewHodler);
        if (deleteType) {
            viewHodler.img_delete.setVisibility(View.VISIBLE);
        } else {
            viewHodler.img_delete.setVisibility(View.GONE);
        }
        // setListener must be called before a delete icon can be tapped, since the listener is
        // called without a null check; the row's position is captured for the callback.
        viewHodler.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(position);
            }
        });
        // The same resource is shown while the image loads and also if loading fails.
        Glide.with(context).load(data.get(position)).
                error(R.mipmap.icon_zhaopianzhanweitu).
                placeholder(R.mipmap.icon_zhaopianzhanweitu).into(viewHodler.img_photo);
        return view;
    }

    class ViewHodler {
        ImageView img_photo;
        ImageView img_delete;

        public ViewHodler(View view) {
            img_photo = view.findViewById(R.id.img_photo);
            img_delete = view.findViewById(R.id.img_delete);
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the index of the photo whose delete icon was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
