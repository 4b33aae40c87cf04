/*
 * Handles Baidu push events: it stores the channel id after a successful bind, reacts to arriving
 * notifications by their JSON "type", and routes notification clicks to a screen. Every arrival
 * refreshes the home list first. Types "1" and "2" become sign-in and sign-out texts; these go to
 * BaseActivity while the app is in the foreground, or to playVoice otherwise. Clicks only act when
 * the stored id type is "1". The open methods set or clear the static onNotificationClicked flag
 * for other code to read.
 */
package com.renrirex.sgrydt.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.activity.BaseActivity;
import com.renrirex.sgrydt.activity.BillActivity;
import com.renrirex.sgrydt.activity.MainActivity;
import com.renrirex.sgrydt.activity.SplashActivity;
import com.renrirex.sgrydt.bean.UserInfo;
import com.renrirex.sgrydt.fragment.HomeFragment;
import com.renrirex.sgrydt.fragment.NewsFragment;
import com.renrirex.sgrydt.fragment.ServiceFragment;
import com.renrirex.sgrydt.utils.DeviceUtils;
import com.renrirex.sgrydt.utils.SharedPrefUtil;
import com.renrirex.sgrydt.utils.SoundUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SGPushMessageReceiver extends PushMessageReceiver {
    public static final String TAG = SGPushMessageReceiver.class.getSimpleName();
    public static final String OPENNEWS = "opennews";
    private static final String PAKAGE_NAME = "com.renrirex.sgrydt";
    /**
     * Static, so the value outlives this receiver object. openNewsFragment sets it to true and
     * openMain resets it to false.
     */
    public static boolean onNotificationClicked;

    /** 调用PushManager.startWork后，sdk将对push
     * 服务器发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。 如果您需要用单播推送，需要把这里获取的channel
     * id和user id上传到应用server中，再调用server接口用channel id和user id给单个手机或者用户推送。
     * 
     * @param context
     *            BroadcastReceiver的执行Context
     * @param errorCode
     *            绑定接口返回值，0 - 成功
     * @param appid
     *            应用id。errorCode非0时为null
     * @param userId
     *            应用user id。errorCode非0时为null
     * @param channelId
     *            应用channel id。errorCode非0时为null
     * @param requestId
     *            向服务端发起的请求id。在追查问题时有用；
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Log.d(TAG, responseString);
        Log.d("测试", responseString);
        // Nothing is saved unless errorCode is 0 and channelId is non-empty; a failed bind is only
        // logged.
        if (errorCode == 0) {
            Log.d(TAG, "绑定成功");
            // 绑定成功，保存channelId并通知注册推送
            if (!TextUtils.isEmpty(channelId)) {
                // The id is stored first, and only then are HomeFragment's broadcast and the
                // "registerPush" event sent.
                SharedPrefUtil.putChannelId(context, channelId);
                HomeFragment.sendBindChannelBroadcast(context);
                EventBus.getDefault().post("registerPush");
            }

        }
    }

    /**
     * 通知到达的回调函数。
     * 
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容,为空或者json字符串
     */
    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "通知到达 onNotificationArrived  title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;

        Log.d(TAG, notifyString);
        //刷新首页列表
        HomeFragment.sendHomeRefreshBroadcast(context);
        //刷新消息列表
        String tag = "";

        // Empty custom content only refreshes the news list, with no sound and no sign broadcast.
        if (TextUtils.isEmpty(customContentString)) {
            NewsFragment.sendNewsRefreshBroadcast(context);
        } else {
            JSONObject customJson;
            try {
                customJson = new JSONObject(customContentString);
                // If "type" is missing, getString throws JSONException and the rest is skipped;
                // only the home refresh has already happened.
                tag = customJson.getString("type");
                // Types 1 and 2 replace the pushed description with a fixed text. That text
                // contains the keyword that playVoice matches.
                if ("1".equals(tag)) {
                    description = "您已签到成功";
                } else if ("2".equals(tag)) {
                    description = "您已签退成功";
                } else if ("3".equals(tag)) {
                    NewsFragment.sendNewsRefreshBroadcast(context);
                    // Types "3" and "5" set the description to the tag itself, which excludes them
                    // from the foreground broadcast. playVoice("3") then matches neither keyword
                    // and stays silent.
                    description = tag;
                } else if ("4".equals(tag)) {
                    // Type "4" keeps the pushed description, so in the foreground that text is
                    // broadcast.
                    EventBus.getDefault().post(ServiceFragment.myRefresh);
                } else if ("5".equals(tag)) {
                    EventBus.getDefault().post(ServiceFragment.myRefresh);
                    description = tag;
                } else if ("6".equals(tag)) {
                    // Type "6" always plays the approval sound and vibrates, then returns before
                    // the foreground routing.
                    SoundUtils.playSound(context, R.raw.approval);
                    vibrator(context);
                    return;
                } else {
                    // Unknown types pass the tag onward. For example, type "7" in the foreground
                    // broadcasts "7" with the "time" value.
                    description = tag;
                }
                //应用在前台时交给BaseActivity处理，否则直接播放提示音
                if (!DeviceUtils.isBackground(context) && !"3".equals(description) && !"5".equals(description)) {
                    // getString("time") throws if the field is absent, and the catch then drops
                    // the broadcast entirely.
                    BaseActivity.sendSignBroadcast(context, customJson.getString("time"), description);
                } else {
                    playVoice(context, description);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    public void playVoice(Context context, String tag) {
        //根据内容不同  播放不同的音频文件
        if (tag.contains("签到")) {
            // Matching is by substring, e.g. "您已签到成功" contains "签到" and plays signin. Text with
            // neither keyword plays nothing and does not vibrate.
            SoundUtils.playSound(context, R.raw.signin);
            vibrator(context);
        } else if (tag.contains("签退")) {
            SoundUtils.playSound(context, R.raw.signout);
            vibrator(context);
        }
    }

    /**
     * 让手机振动
     *
     * @param context
     */
    public void vibrator(Context context) {
        // The pattern below is passed with repeat -1, so the vibration plays once.
        Vibrator vibrator = (Vibrator) context.getSystemService(
                Context.VIBRATOR_SERVICE);

        //定义震动数组 延迟 持续震动 延迟 持续震动
        long[] pattern = {50, 500, 50, 500};
        //repeat为-1表示不重复
        vibrator.vibrate(pattern, -1);

    }

    /**
     * 接收通知点击的函数。
     * 
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        String tag = "";
        // Clicks are ignored unless the stored id type is "1". Each open method checks this again
        // before starting an activity.
        if (!"1".equals(SharedPrefUtil.getIdType(context))) {
            return;
        }

        if (TextUtils.isEmpty(customContentString)) {
            openNewsFragment(context);
        } else {
            // The bill screen opens only for type "4" when this id is shorter than 10 characters,
            // e.g. "12345". A longer id sends type 4 to openMain.
            String userId = SharedPrefUtil.getUserId(context);
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                tag = customJson.getString("type");
            } catch (JSONException e) {
                // On a parse failure tag stays "", so the click falls through to openMain.
                e.printStackTrace();
            }
            //当点击消息时  打开消息列表
            if ("3".equals(tag)) {
                // Type "3" posts the OPENNEWS event instead of starting an activity.
                EventBus.getDefault().post(OPENNEWS);
            } else if ("4".equals(tag) && userId.length() < 10) {
                //当点击账单通知的时候   进入账单界面
                openOrder(context);
            } else {
                openMain(context);
            }
        }
    }

    /**
     * 通过通知打开消息界面
     *
     * @param context
     */
    private void openNewsFragment(Context context) {
        // If the app is alive and UserInfo exists, MainActivity is brought forward with CLEAR_TOP.
        // Otherwise SplashActivity is started.
        boolean isAlive = DeviceUtils.isAppAlive(context, PAKAGE_NAME);
        UserInfo userInfo = UserInfo.getInstance();
        Intent aIntent = new Intent();
        if (isAlive && userInfo != null) {
            aIntent.setClass(context.getApplicationContext(),
                    MainActivity.class);
            aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            aIntent.setClass(context.getApplicationContext(),
                    SplashActivity.class);
        }
        // The extra and the static flag both mark this launch as coming from a news notification.
        aIntent.putExtra("onNotificationClicked", true);
        // NEW_TASK is needed because the activity is started from the application context, outside
        // any activity.
        aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        onNotificationClicked = true;
        if ("1".equals(SharedPrefUtil.getIdType(context))) {
            context.getApplicationContext().startActivity(aIntent);
        }
    }

    /**
     * 打开主界面
     *
     * @param context
     */
    private void openMain(Context context) {
        boolean isAlive = DeviceUtils.isAppAlive(context, PAKAGE_NAME);
        UserInfo userInfo = UserInfo.getInstance();
        Intent aIntent = new Intent();
        if (isAlive && userInfo != null) {
            aIntent.setClass(context.getApplicationContext(),
                    MainActivity.class);
            aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            aIntent.setClass(context.getApplicationContext(),
                    SplashActivity.class);
        }
        aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Cleared here so that an earlier news click does not carry over into this launch.
        onNotificationClicked = false;
        if ("1".equals(SharedPrefUtil.getIdType(context))) {
            context.getApplicationContext().startActivity(aIntent);
        }
    }

    /**
     * 进入账单界面
     *
     * @param context
     */
    public void openOrder(Context context) {
        // Opens BillActivity directly, without the alive or UserInfo check the other open methods
        // make.
        Intent intent = new Intent(context.getApplicationContext(), BillActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if ("1".equals(SharedPrefUtil.getIdType(context))) {
            context.getApplicationContext().startActivity(intent);
        }
    }

    /**
     * setTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
     * @param successTags
     *            设置成功的tag
     * @param failTags
     *            设置失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
    }

    /**
     * delTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
     * @param successTags
     *            成功删除的tag
     * @param failTags
     *            删除失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
    }

    /**
     * listTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示列举tag成功；非0表示失败。
     * @param tags
     *            当前应用设置的所有tag。
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
    }

    /**
     * PushManager.stopWork() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示从云推送解绑定成功；非0表示失败。
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
    }

    /**
     * 接收透传消息的函数。
     * 
     * @param context
     *            上下文
     * @param message
     *            推送的消息
     * @param customContentString
     *            自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
    }

}
