/*
 * A tappable checkbox-style row made of an image and a label inside a container. initView inflates
 * the layout and reads styleable attributes into separate checked and unchecked colors and images.
 * It then applies the starting state through setCheck. Each tap on the container flips status,
 * re-renders through setCheck and notifies the listener with the new state. Calling setCheck
 * directly re-renders without notifying.
 */
package com.renrirex.sgrydt.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrirex.sgrydt.R;

public class MyCheckBox extends LinearLayout {

    private boolean status;
    /**
     * setCheck picks the check_* group or the uncheck_* group. A color whose attribute is absent
     * stays 0, which is fully transparent.
     */
    private int checkImgRes, uncheckImgRes, check_bgc, uncheck_bgc, check_text_color, uncheck_text_color, textcolor;

    private ImageView checkbox_img;
    private TextView tv_checkbox_text;
    private LinearLayout mycheckview;
    private float textSize;
    private String text;
    private OnCheckChangeListener onCheckChangeListener;

    public MyCheckBox(Context context) {
        this(context, null);
    }

    public MyCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.my_checkbox_view, this, true);
        checkbox_img = (ImageView) findViewById(R.id.checkbox_img);
        tv_checkbox_text = (TextView) findViewById(R.id.tv_checkbox_text);
        mycheckview = (LinearLayout) findViewById(R.id.mycheckview);
        // Reading through the theme with defStyleAttr lets theme-level defaults fill attributes
        // the XML omits.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MyCheckBox, defStyleAttr, 0);
        int count = typedArray.getIndexCount();
        // getIndexCount and getIndex cover only the attributes that actually have values. Fields
        // for absent attributes are never assigned and keep false, 0 or null rather than the
        // fallbacks passed to the getters.
        for (int i = 0; i < count; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.MyCheckBox_status:
                    status = typedArray.getBoolean(attr, false);
                    break;
                case R.styleable.MyCheckBox_checkImgRes:
                    checkImgRes = typedArray.getResourceId(attr, R.mipmap.mycheck_view_error);
                    break;
                case R.styleable.MyCheckBox_check_bgc:
                    check_bgc = typedArray.getColor(attr, Color.BLACK);
                    break;
                case R.styleable.MyCheckBox_check_text_color:
                    check_text_color = typedArray.getColor(attr, Color.BLACK);
                    break;
                case R.styleable.MyCheckBox_text:
                    text = typedArray.getString(attr);
                    break;
                case R.styleable.MyCheckBox_textcolor:
                    textcolor = typedArray.getColor(attr, Color.BLACK);
                    break;
                case R.styleable.MyCheckBox_textSize:
                    // The fallback is 16sp converted to pixels for the current display density.
                    textSize = typedArray.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
                    break;
                case R.styleable.MyCheckBox_uncheckImgRes:
                    uncheckImgRes = typedArray.getResourceId(attr, R.mipmap.mycheck_view_error);
                    break;
                case R.styleable.MyCheckBox_uncheck_bgc:
                    uncheck_bgc = typedArray.getColor(attr, Color.BLACK);
                    break;
                case R.styleable.MyCheckBox_uncheck_text_color:
                    uncheck_text_color = typedArray.getColor(attr, Color.BLACK);
                    break;
            }
        }
        typedArray.recycle();

        mycheckview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flip happens before setCheck and the listener, so both see the new state.
                status = !status;
                setCheck(status);
                if (onCheckChangeListener != null) {
                    onCheckChangeListener.onChangeListener(MyCheckBox.this, status);
                }

            }
        });

        tv_checkbox_text.setText(text);
        // The starting appearance is applied without any listener call, since setCheck never
        // notifies.
        setCheck(status);
    }


    /**
     * This updates only status and appearance.
     */
    public void setCheck(boolean status) {
        this.status = status;
        if (status) {
            tv_checkbox_text.setTextColor(check_text_color);
            checkbox_img.setImageResource(checkImgRes);
            mycheckview.setBackgroundColor(check_bgc);
        } else {
            tv_checkbox_text.setTextColor(uncheck_text_color);
            checkbox_img.setImageResource(uncheckImgRes);
            mycheckview.setBackgroundColor(uncheck_bgc);
        }
    }

    public void setOnChangeLisenter(OnCheckChangeListener onCheckChangeListener) {
        this.onCheckChangeListener = onCheckChangeListener;
    }

    public boolean isCheck() {
        return status;
    }

    /**
     * It reads the TextView, so it returns what is shown, not the text field.
     */
    public String getText() {
        return tv_checkbox_text.getText().toString();
    }

    public interface OnCheckChangeListener {

        void onChangeListener(MyCheckBox myCheckBox, boolean isCheck);
    }
}
