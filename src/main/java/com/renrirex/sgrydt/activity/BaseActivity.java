/*
 * Base for the app's screens, adding two app-internal broadcast hooks and small resource helpers.
 * The receiver for ACTION_FINISH lives from onCreate to onDestroy, so one broadcast can close any
 * open screen. showDialogReceiver, for ACTION_SHOW_DIALOG, is registered only between onResume and
 * onPause, so only the foreground screen shows the sign dialog. sendSignBroadcast packs a date and
 * text into that broadcast, and showNotificationDialog displays them, plays a sign-in or sign-out
 * sound and vibrates.
 */
package com.renrirex.sgrydt.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.utils.SoundUtils;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;

public class BaseActivity extends AppCompatActivity {
    public static final String ACTION_FINISH = "com.renrirex.sgrydt.finish";
    public static final String ACTION_SHOW_DIALOG = "com.renrirex.sgrydt.showdialog";
    // 与 Context.RECEIVER_NOT_EXPORTED 取值相同（API 33）
    private static final int FLAG_RECEIVER_NOT_EXPORTED = 0x4;
    /**
     * Text views inside the notification dialog, captured the first time it is built so that later
     * calls can update them in place.
     */
    private TextView tv_date,tv_message;
    /**
     * The Dialog behind the first NiceDialog. It stays null until the first convertView runs and
     * is reused afterwards.
     */
    private Dialog dialog;

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any received ACTION_FINISH closes this screen, so one broadcast closes every screen
            // that is still created.
            if (intent.getAction().equals(ACTION_FINISH)){
                finish();
            }
        }
    };

    BroadcastReceiver showDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_SHOW_DIALOG)){
                // The "type" extra holds the message text. Both extras come from
                // sendSignBroadcast.
                String date = intent.getStringExtra("date");
                String text = intent.getStringExtra("type");
                showNotificationDialog(text,date);
            }
        }
    };

    //监听弹窗广播
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SHOW_DIALOG);
        // Paired with the unregister in onPause. Registering here rather than in onCreate keeps
        // background screens from showing the dialog.
        registerAppReceiver(showDialogReceiver,intentFilter);
    }

    //不监听弹窗广播
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(showDialogReceiver);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_FINISH);
        // Stays registered until onDestroy, so even paused screens react to ACTION_FINISH.
        registerAppReceiver(receiver,intentFilter);
    }

    private void registerAppReceiver(BroadcastReceiver broadcastReceiver, IntentFilter filter) {
        // From API 33 the not-exported flag is passed, so the receiver does not take broadcasts
        // from other apps. Older releases use the plain two-argument call.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(broadcastReceiver, filter, FLAG_RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter);
        }
    }

    public void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 使状态栏透明
     */
    protected void setTranslucentForStatusbar() {
        // Nothing happens below API 19. From API 21 the status bar colour is set to 0, which is
        // fully transparent, and content is laid out behind it. On API 19 and 20 the
        // translucent-status flag is used instead.
        if(Build.VERSION.SDK_INT<19)
            return;
        else if (Build.VERSION.SDK_INT>=21) {
            getWindow().setStatusBarColor(0);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19){
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    protected int getResColor(int id) {
        int color;
        // Context.getColor exists from API 23, and older releases fall back to the deprecated
        // Resources call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            color = getColor(id);
        } else {
            color = getResources().getColor(id);
        }

        return color;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    protected Drawable getResDrawable(int id){
        Drawable drawable;
        // From API 21 the two-argument getDrawable is used with a null theme.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            drawable = this.getResources().getDrawable(id, null);
        } else {
            drawable = this.getResources().getDrawable(id);
        }
        return drawable;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    void startActivitys(Class clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }


    public void showNotificationDialog(String text,String date){
        // The first call builds the dialog, and the text views and Dialog become known only once
        // convertView runs. Later calls set the new text on the saved views and show the dialog
        // again if it is not already showing.
        if (dialog == null){
            NiceDialog.init().setLayoutId(R.layout.dialog_notification_base)
                    .setConvertListener(new ViewConvertListener() {
                        @Override
                        public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
                            BaseActivity.this.dialog = dialog.getDialog();
                            tv_message = (TextView) holder.getView(R.id.tv_message);
                            tv_date = (TextView) holder.getView(R.id.tv_punch_card_date);
                            // An empty date hides the date line when the dialog is built.
                            if (TextUtils.isEmpty(date)) {
                                tv_date.setVisibility(View.GONE);
                            }
                            tv_date.setText(date);
                            tv_message.setText(text);
                        }
                    })
                    .setOutCancel(true).show(getSupportFragmentManager());
        }else {
            tv_date.setVisibility(TextUtils.isEmpty(date) ? View.GONE : View.VISIBLE);
            tv_date.setText(date);
            tv_message.setText(text);
            if (!this.dialog.isShowing()){
                this.dialog.show();
            }
        }
        // text must be non-null because contains is called on it. Text containing 签到 plays the
        // sign-in sound and text containing 签退 plays the sign-out sound, and both vibrate. Any
        // other text shows the dialog silently.
        if (text.contains("签到")){
            SoundUtils.playSound(this, R.raw.signin);
            vibrator();
        }else if (text.contains("签退")){
            SoundUtils.playSound(this, R.raw.signout);
            vibrator();
        }
    }

    public void vibrator(){
        // The pattern below runs 50 + 500 + 50 + 500 = 1100 ms in total.
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {50, 500, 50, 500}; // 停止 开启 停止 开启
        vibrator.vibrate(pattern, -1);           //按上面的模式震动一次，不重复
    }

    public static void sendSignBroadcast(Context context,String date,String text){
        Intent intent = new Intent();
        intent.putExtra("date",date);
        intent.putExtra("type",text);
        intent.setAction(ACTION_SHOW_DIALOG);
        // Setting the package keeps the broadcast inside this app, matching the not-exported
        // registration.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

}
