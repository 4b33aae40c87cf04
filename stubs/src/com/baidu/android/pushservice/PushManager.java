// Stand-in for the Baidu Push SDK's PushManager: only the members this app calls. No cloud push
// service is rebuilt: binding succeeds at once, locally.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * startWork "binds" at once: it broadcasts ACTION_RECEIVE with method "method_bind", error code
 * 0, app id = the api key given, and a user id and channel id generated on first use and kept for
 * the app's install. stopWork broadcasts method "method_unbind" with error code 0. The broadcasts
 * are limited to the app's own package (see PushMessageReceiver for the extras).
 */
public class PushManager {

    private static final String PREFS = "push_stand_in";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_CHANNEL_ID = "channel_id";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String userId = prefs.getString(KEY_USER_ID, null);
        String channelId = prefs.getString(KEY_CHANNEL_ID, null);
        if (userId == null || channelId == null) {
            userId = randomDigits(18);
            channelId = randomDigits(19);
            prefs.edit().putString(KEY_USER_ID, userId).putString(KEY_CHANNEL_ID, channelId).apply();
        }
        Intent intent = resultIntent(context, PushMessageReceiver.METHOD_BIND);
        intent.putExtra(PushMessageReceiver.EXTRA_APP_ID, apiKey);
        intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, userId);
        intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channelId);
        context.sendBroadcast(intent);
    }

    public static void stopWork(Context context) {
        context.sendBroadcast(resultIntent(context, PushMessageReceiver.METHOD_UNBIND));
    }

    private static Intent resultIntent(Context context, String method) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_METHOD, method);
        intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
        intent.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, randomDigits(10));
        return intent;
    }

    /** Decimal digits, the first not 0. */
    private static String randomDigits(int length) {
        StringBuilder builder = new StringBuilder(length);
        builder.append(1 + RANDOM.nextInt(9));
        while (builder.length() < length) {
            builder.append(RANDOM.nextInt(10));
        }
        return builder.toString();
    }
}
