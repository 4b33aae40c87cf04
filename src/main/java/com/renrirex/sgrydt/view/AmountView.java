/*
 * A compound counter control: the constructor inflates a text field between a decrease and an
 * increase button, sizes them from XML attributes, and routes both buttons' clicks to this
 * object's onClick. Each click changes the held count and redraws the text. A decrease is applied
 * only while the count is above the floor. After any click the new value goes to the registered
 * listener. setAmount and setMiniNumber let callers seed the count and the floor; setAmount
 * updates the text but does not notify the listener.
 */
package com.renrirex.sgrydt.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrirex.sgrydt.R;

/**
 * 数量控件
 */

public class AmountView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = AmountView.class.getSimpleName();

    private TextView etAmount;

    private Button btnDecrease, btnIncrease;

    //数量
    private int amount = 0;

    private OnAmountChangeListener mListener;
    private int goods_storage = 1;

    //最低数量
    private int miniNumber = 0;

    public AmountView(Context context) {
        this(context, null);
    }

    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating into this view must come before the findViewById calls, because the three
        // children exist only once the layout is attached here.
        LayoutInflater.from(context).inflate(R.layout.view_amount, this);
        etAmount = (TextView) findViewById(R.id.etAmount);
        btnDecrease = (Button) findViewById(R.id.btnDecrease);
        btnIncrease = (Button) findViewById(R.id.btnIncrease);

        btnDecrease.setOnClickListener(this);
        btnIncrease.setOnClickListener(this);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AmountView);
        // When the attribute is absent, the default WRAP_CONTENT (-2) is returned unchanged, so
        // the button LayoutParams below become wrap-content in width.
        int btnWidth = typedArray.getDimensionPixelSize(R.styleable.AmountView_btnWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The fallback 80 is passed through as raw pixels, not dp.
        int tvWidth = typedArray.getDimensionPixelSize(R.styleable.AmountView_tv_width, 80);
        // Zero marks an absent size attribute, and the checks below then leave the text size
        // alone.
        int tv_text_size = typedArray.getDimensionPixelSize(R.styleable.AmountView_tv_textSize, 0);
        int btn_text_size = typedArray.getDimensionPixelSize(R.styleable.AmountView_btn_textSize, 0);
        typedArray.recycle();

        // Both buttons share this one params object, so they always get the same width and the
        // parent's full height.
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(btnWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        btnDecrease.setLayoutParams(btnParams);
        btnIncrease.setLayoutParams(btnParams);
        if (btn_text_size != 0) {
            btnDecrease.setTextSize(TypedValue.COMPLEX_UNIT_PX, btn_text_size);
            btnIncrease.setTextSize(TypedValue.COMPLEX_UNIT_PX, btn_text_size);
        }

        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(tvWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        etAmount.setLayoutParams(tvParams);
        if (tv_text_size != 0) {
            // Unlike the buttons, this uses the one-argument setTextSize, which reads the number
            // as sp; an attribute that resolves to 20 px is applied as 20sp.
            etAmount.setTextSize(tv_text_size);
        }


    }


    public void setOnAmountChangeListener(OnAmountChangeListener listener) {
        this.mListener = listener;
    }

    public void setGoods_storage(int goods_storage) {
        this.goods_storage = goods_storage;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDecrease:
                // With miniNumber 0, a count of 1 drops to 0. A further click leaves it at 0, and
                // the listener below is still called.
                if (amount > miniNumber) {
                    amount -= 1;
                    etAmount.setText(amount + "");
                }
                break;
            case R.id.btnIncrease:
                amount += 1;
                etAmount.setText(amount + "");

                break;
        }


        // This runs after either branch, so the listener fires even when a decrease at the floor
        // changed nothing.
        etAmount.clearFocus();//去焦点
        if (mListener != null) {
            mListener.onAmountChange(this, amount);
        }
    }

    //最小份数
    public void setMiniNumber(int minNumber) {
        this.miniNumber = minNumber;
    }

    /**
     * Neither checks miniNumber nor calls the listener.
     */
    public void setAmount(int amount) {
        this.amount = amount;
        etAmount.setText(amount + "");
    }

    public interface OnAmountChangeListener {
        void onAmountChange(View view, int amount);
    }

}
