/*
 * Backs an editable list of visitor cars in which each row edits the plate number, brand, colour
 * and owner of one VisitorCarInfo in the shared list. Plate and brand edits are written straight
 * into the row's object as the user types. Colour is picked from a bottom wheel dialog that this
 * adapter builds once and then reuses. Owner choice and row deletion are passed to a CallbackCar
 * that the host sets. The fields myColorPosition and myNamePosition record which row opened a
 * dialog, so a confirm writes to that row.
 */
package com.renrirex.sgrydt.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.VisitorCarInfo;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class VisitorsRegisterCarAdapter extends BaseAdapter {
    private Context context;
    private FragmentManager fragmentManager;
    private ArrayList<VisitorCarInfo> data;
    /**
     * Stays null until the first dialog's convertView runs; after that, showColorDialog reshows
     * this dialog instead of building a new one.
     */
    private Dialog myDialogColor;
    /**
     * Row index of the last colour tap; the shared colour dialog's confirm button writes to the
     * row at this index.
     */
    private int myColorPosition;
    /**
     * Row index of the last owner tap, passed on to CallbackCar.showNameDialog.
     */
    private int myNamePosition;
    private CallbackCar callback;

    public VisitorsRegisterCarAdapter(Context context, ArrayList<VisitorCarInfo> data, FragmentManager fragmentManager) {
        this.context = context;
        this.data = data;
        this.fragmentManager = fragmentManager;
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
        // Rows are inflated fresh on each call, so each EditText gets exactly one pair of text
        // watchers and never keeps listeners that belong to another row.
        View view = LayoutInflater.from(context).inflate(R.layout.item_visitors_register_car, null);
        final ViewHodler viewHodler = new ViewHodler(view);
        view.setTag(viewHodler);
        VisitorCarInfo visitorCarInfo = data.get(position);
        viewHodler.ed_carid.setText(visitorCarInfo.getPlateNum());
        viewHodler.ed_brand.setText(visitorCarInfo.getTrademark());
        viewHodler.tv_car_color.setText(visitorCarInfo.getPlateColor());
        viewHodler.tv_name.setText(visitorCarInfo.getCarOwner());

        // The plate field's tag holds this row's VisitorCarInfo, and both text watchers below read
        // it back to find which object to update. The colour and owner TextViews carry their row
        // index instead, for their click handlers.
        viewHodler.ed_carid.setTag(visitorCarInfo);
        viewHodler.tv_car_color.setTag(position);
        viewHodler.tv_name.setTag(position);
        viewHodler.tv_car_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myColorPosition = (int) v.getTag();
                showColorDialog();
            }
        });
        viewHodler.tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myNamePosition = (int) v.getTag();
                callback.showNameDialog(myNamePosition);
            }
        });

        viewHodler.ed_carid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Calling setText from inside onTextChanged would fire this watcher again, so it
                // is removed around the rewrite and then re-added. The cursor then moves to the
                // end: typing a after AB shows ABA with the cursor after it. The uppercased text
                // is stored as the plate number.
                viewHodler.ed_carid.removeTextChangedListener(this);
                viewHodler.ed_carid.setText(s.toString().toUpperCase());
                viewHodler.ed_carid.setSelection(s.toString().length());
                viewHodler.ed_carid.addTextChangedListener(this);
                ((VisitorCarInfo) viewHodler.ed_carid.getTag()).setPlateNum(s.toString().toUpperCase());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        viewHodler.ed_brand.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The brand is stored exactly as typed, with no case change, in the object tagged on
            // this row's plate field.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((VisitorCarInfo) viewHodler.ed_carid.getTag()).setTrademark(s + "");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        viewHodler.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is left to the host through the callback, with this row's position; the
                // adapter removes nothing itself.
                callback.deleteCallCarBack(position);
            }
        });
        return view;
    }

    /**
     * Must be called before any owner or delete tap, because those click handlers call the
     * callback without a null check.
     */
    public void setCallback(CallbackCar callback) {
        this.callback = callback;
    }

    /**
     * Implemented by the host screen to choose an owner for a row and to remove a row; both
     * methods receive the row's list index.
     */
    public interface CallbackCar {
        void showNameDialog(int position);

        void deleteCallCarBack(int position);
    }

    class ViewHodler {
        private EditText ed_carid, ed_brand;
        private TextView tv_car_color, tv_name;
        private ImageView imageView;

        public ViewHodler(View view) {
            imageView = view.findViewById(R.id.delete_item);
            ed_carid = view.findViewById(R.id.ed_carid);
            ed_brand = view.findViewById(R.id.ed_brand);
            tv_car_color = view.findViewById(R.id.tv_car_color);
            tv_name = view.findViewById(R.id.tv_name);
        }
    }

    /**
     * The first call builds the dialog through NiceDialog and stores the Dialog reference once
     * convertView runs. Later calls reshow that Dialog without rebuilding the wheel or its colour
     * list.
     */
    public void showColorDialog() {
        if (myDialogColor==null) {
            List<String> datas = new ArrayList<>();
            datas.add("白色");
            datas.add("灰色");
            datas.add("黑色");
            datas.add("红色");
            datas.add("蓝色");
            datas.add("银色");
            datas.add("金色");
            datas.add("其它");
            NiceDialog.init()
                    .setLayoutId(R.layout.dialog_visitors_carinfo)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                            myDialogColor = dialog.getDialog();
                            TextView tv_color_confirm = holder.getView(R.id.tv_color_confirm);
                            final WheelView options = holder.getView(R.id.options);
                            options.setGravity(Gravity.CENTER);
                            options.setDividerColor(context.getResources().getColor(R.color.timepicker_bgl));
                            options.setTextColorCenter(Color.WHITE);
                            options.setCyclic(false);
                            options.setAdapter(new ArrayWheelAdapter(datas, 8));
                            options.setCurrentItem(0);
                            tv_color_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Writes the chosen colour name into the row recorded in
                                    // myColorPosition, redraws the list so that row's colour text
                                    // updates, and cancels the cached dialog so that a later call
                                    // can show it again.
                                    data.get(myColorPosition).setPlateColor(datas.get(options.getCurrentItem()));
                                    notifyDataSetChanged();
                                    myDialogColor.cancel();
                                }
                            });
                        }
                    })
                    .setShowBottom(true)
                    .setOutCancel(true)
                    .show(fragmentManager);
        }else {
            myDialogColor.show();
        }

    }
}
