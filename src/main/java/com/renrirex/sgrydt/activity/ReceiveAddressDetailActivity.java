/*
 * Shows one place's name, address, opening hours and status, plus a map picture sent as Base64
 * text. onCreate reads the bean the list screen passed under "data", finds the views, then fills
 * them in initData, so initView must run before initData.
 */
package com.renrirex.sgrydt.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.bean.ReceiveAddressBean;

public class ReceiveAddressDetailActivity extends IBaseToolbarActivity
{
    private TextView tv_name;
    private TextView tv_address;
    private TextView tv_open_time;
    private TextView tv_state;
    private ImageView img_washDetail;
    private String addr_map = "";
    private ReceiveAddressBean bean;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            bean = (ReceiveAddressBean) getIntent().getSerializableExtra("data");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        initView();
        initData();
    }
    
    private void initView()
    {
        initTitleBar();
         tv_name=(TextView)findViewById(R.id.tv_name);
         tv_address=(TextView)findViewById(R.id.tv_address);
         tv_open_time=(TextView)findViewById(R.id.tv_open_time);
         tv_state=(TextView)findViewById(R.id.tv_state);
         img_washDetail=(ImageView)findViewById(R.id.img_washDetail);
    }

    private void initData()
    {
        tv_name.setText(bean.getPLACE_NAME());
        tv_address.setText(bean.getPLACE_ADDR());
        // For example OPEN_TIME_S "08:00" and OPEN_TIME_E "20:00" show the label followed by
        // "08:00-20:00".
        tv_open_time.setText("开放时间："+bean.getOPEN_TIME_S()+"-"+bean.getOPEN_TIME_E());
        tv_state.setText(bean.getPOST_DEV_STATUS());
        
        // The status value picks the text color: "未满" is green, "停用" gray, and any other value
        // red.
        if(bean.getPOST_DEV_STATUS().equals("未满"))
        {
            tv_state.setTextColor(getResources().getColor(R.color.green));
        }
        else if( bean.getPOST_DEV_STATUS().equals("停用"))
        {
            tv_state.setTextColor(getResources().getColor(R.color.gray));}
        else
        {
            tv_state.setTextColor(getResources().getColor(R.color.red));
        }
       addr_map =bean.getADDR_MAP();
        // Only a non-empty ADDR_MAP is drawn; otherwise the image view keeps what its layout gives
        // it. The text is trimmed and decoded as Base64, and Base64.decode throws
        // IllegalArgumentException on malformed input.
        if(bean.getADDR_MAP()!=null && !TextUtils.isEmpty(bean.getADDR_MAP()))
        {
      
      //base64转image
      byte[] decode = Base64.decode(addr_map.toString().trim(), Base64.DEFAULT);
      
      // decodeByteArray returns null when the bytes are not a readable image, and setting that
      // null bitmap leaves the view empty.
      Bitmap bmp = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        img_washDetail.setImageBitmap(bmp);
        }
    }
    
    public void initTitleBar()
    {
        setTitle("衣物收发点");
        showTitleLeftButton();
        setTitleLeftButtonOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
    
    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_receive_address_detail;
    }
}
