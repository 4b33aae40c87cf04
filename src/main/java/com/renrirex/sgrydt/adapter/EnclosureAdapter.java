package com.renrirex.sgrydt.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrirex.sgrydt.R;

import java.util.List;

/**
 * 附件列表: one row per attachment file name of a work guide.
 */
public class EnclosureAdapter extends BaseAdapter {
    private List<String> fileNames;

    public EnclosureAdapter(List<String> fileNames) {
        this.fileNames = fileNames;
    }

    @Override
    public int getCount() {
        return fileNames == null ? 0 : fileNames.size();
    }

    @Override
    public Object getItem(int position) {
        return fileNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_enclosure, null);
        }
        TextView tvFileName = convertView.findViewById(R.id.tv_file_name);
        tvFileName.setText(fileNames.get(position));
        return convertView;
    }
}
