package com.renrirex.sgrydt.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.FollowVisitorInfo;

import java.util.ArrayList;

/**
 * Editable rows for the visitors travelling with the main visitor. Edits are written straight back
 * into the FollowVisitorInfo objects in data.
 */
public class VisitorsRegisterAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FollowVisitorInfo> data;
    private Callback callback;

    public VisitorsRegisterAdapter(Context context, ArrayList<FollowVisitorInfo> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated per call, so listeners never stack on a reused EditText.
        View view = LayoutInflater.from(context).inflate(R.layout.item_visitors_register, null);
        ViewHodler viewHodler = new ViewHodler(view);
        view.setTag(viewHodler);
        final FollowVisitorInfo followVisitorInfo = data.get(position);
        viewHodler.ed_name.setText(followVisitorInfo.getVisitorName());
        viewHodler.ed_phone.setText(followVisitorInfo.getVisitorContactNum());
        viewHodler.ed_id_num.setText(followVisitorInfo.getVisitorIdNum());

        // Each watcher writes into the item this row was bound to.
        viewHodler.ed_name.addTextChangedListener(new TextChangedWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                followVisitorInfo.setVisitorName(s + "");
            }
        });
        viewHodler.ed_phone.addTextChangedListener(new TextChangedWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                followVisitorInfo.setVisitorContactNum(s + "");
            }
        });
        viewHodler.ed_id_num.addTextChangedListener(new TextChangedWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                followVisitorInfo.setVisitorIdNum(s + "");
            }
        });
        viewHodler.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.deleteCallBack(position);
            }
        });
        return view;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void deleteCallBack(int position);
    }

    /**
     * A TextWatcher whose rows only need onTextChanged.
     */
    private abstract static class TextChangedWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    class ViewHodler {
        private EditText ed_name, ed_phone, ed_id_num;
        private ImageView imageView;

        public ViewHodler(View view) {
            imageView = view.findViewById(R.id.delete_item);
            ed_name = view.findViewById(R.id.ed_name);
            ed_phone = view.findViewById(R.id.ed_phone);
            ed_id_num = view.findViewById(R.id.ed_id_num);
        }
    }
}
