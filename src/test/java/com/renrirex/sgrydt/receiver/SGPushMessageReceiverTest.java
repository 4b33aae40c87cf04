package com.renrirex.sgrydt.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.R;
import com.renrirex.sgrydt.activity.BillActivity;
import com.renrirex.sgrydt.activity.MainActivity;
import com.renrirex.sgrydt.service.IBeaconService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The push receiver (through the push stand-in's broadcasts): sign dialog and sounds on arrival, screens on a click. */
public class SGPushMessageReceiverTest extends AppTestCase {

    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    private static void push(String action, String customContent) {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(action).setPackage(app.getPackageName());
        push.putExtra(PushMessageReceiver.EXTRA_TITLE, "考勤");
        push.putExtra(PushMessageReceiver.EXTRA_DESCRIPTION, "消息");
        push.putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, customContent);
        app.sendBroadcast(push);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The raw sounds started so far. */
    private List<Integer> sounds() {
        List<Integer> l = new ArrayList<>();
        for (ShadowMediaPlayer p : players) {
            if (p.getState() == ShadowMediaPlayer.State.STARTED) {
                l.add(p.getSourceResId());
            }
        }
        return l;
    }

    @Test
    public void signPushShowsTheSignDialogWithSound() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity main = startMain("zhangsan");
        Robolectric.buildService(IBeaconService.class).create();

        push(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED, "{\"type\":\"1\",\"time\":\"2024-05-06 08:01:02\"}");
        Dialog sign = signDialog(main);
        assertTrue(sign.isShowing());
        assertEquals("您已签到成功", ((TextView) sign.findViewById(R.id.tv_message)).getText().toString());
        assertEquals("2024-05-06 08:01:02", ((TextView) sign.findViewById(R.id.tv_punch_card_date)).getText().toString());
        int played = sounds().size();
        assertTrue(played > 0);
        assertTrue(sounds().stream().allMatch(s -> s == R.raw.signin));

        push(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED, "{\"type\":\"6\"}");
        assertEquals(List.of(R.raw.approval), sounds().subList(played, sounds().size()));
    }

    /** The sign dialog Main shows (a NiceDialog with the punch date line). */
    private static Dialog signDialog(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().findViewById(R.id.tv_punch_card_date) != null) {
                return ((DialogFragment) f).getDialog();
            }
        }
        throw new AssertionError("no sign dialog on Main");
    }

    /** A click without custom content opens Main on the Messages tab; a bill push opens the bill. */
    @Test
    public void clickOpensMessagesOrBill() {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = logIn("zhangsan", "123456");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, start).setup();
        controller.pause().stop();

        push(PushMessageReceiver.ACTION_NOTIFICATION_CLICK, null);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNotEquals(0, main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        controller.restart().start().resume();
        assertTrue(((RadioButton) controller.get().findViewById(R.id.foot_bar_message)).isChecked());

        push(PushMessageReceiver.ACTION_NOTIFICATION_CLICK, "{\"type\":\"4\"}");
        Intent bill = shadowOf(app).getNextStartedActivity();
        assertEquals(BillActivity.class.getName(), bill.getComponent().getClassName());

        push(PushMessageReceiver.ACTION_NOTIFICATION_CLICK, "{\"type\":\"2\"}");
        Intent other = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), other.getComponent().getClassName());
        assertNotEquals(0, other.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
