package com.renrirex.sgrydt.receiver;

import static com.renrirex.sgrydt.activity.AccountSteps.row;

import android.app.Application;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.utils.SharedPrefUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** MainActivity starts the push service; its channel id reaches the server through the receiver's onBind and Home. */
public class PushRegistrationTest extends AppTestCase {

    @Test
    public void channelIdIsStoredOnTheServer() {
        Application app = RuntimeEnvironment.getApplication();
        startMain("zhangsan");
        waitFor("the channel id on the server", () -> !SharedPrefUtil.getChannelId(app).isEmpty()
                && SharedPrefUtil.getChannelId(app).equals(row("users", "userId", "zhangsan").get("channelId")));
    }
}
