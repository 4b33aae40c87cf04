// Stand-in for the PriviLin beacon SDK's PriviLinCommunication: only the members this app calls.
// No radio link is opened: the beacon's values are kept by the SDK side.
package com.privilin.sdk.config;

import android.content.Context;

import com.privilin.sdk.ConfigCallback;
import com.privilin.sdk.ConnectionStateCallback;
import com.privilin.sdk.locate.PriviLin;
import com.privilin.sdk.locate.PriviLinManager;
import com.privilin.sdk.locate.PriviLinMultiIDs;

import java.util.List;
import java.util.UUID;

/**
 * "Connects" to a beacon the scan has heard (PriviLinManager's cache, looked up by MAC address)
 * and applies configs to it. Callbacks come on a background thread.
 */
public class PriviLinCommunication {

    private volatile PriviLin connected;

    /** The context is not needed: no radio link is opened. */
    public PriviLinCommunication(Context context) {
    }

    /**
     * Succeeds with the heard beacon of that MAC address (as PriviLinMultiIDs when the device was
     * heard with several identities); fails with CODE_DEVICE_NOT_FOUND when the scan has not heard
     * it.
     */
    public void connect(final PriviLin beacon, final ConnectionStateCallback callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                List<PriviLin> heard = PriviLinManager.getInstance().getCachedBeacons(beacon.getDeviceAddress());
                if (heard.isEmpty()) {
                    callback.onConnectedFailed(new PriviLinConfigException(
                            "未发现设备" + beacon.getDeviceAddress(), PriviLinConfigException.CODE_DEVICE_NOT_FOUND));
                    return;
                }
                connected = heard.get(0);
                if (heard.size() == 1) {
                    callback.onConnectedSuccess(connected);
                } else {
                    callback.onConnectedSuccess(new PriviLinMultiIDs(heard));
                }
            }
        });
    }

    /**
     * Applies the config to the connected beacon and reports success; fails with
     * CODE_NOT_CONNECTED before a successful connect, CODE_INVALID_CONFIG for a malformed uuid or
     * a major/minor outside 0-65535.
     */
    public void configPriviLin(final PriviLinConfig config, final ConfigCallback callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                PriviLin beacon = connected;
                if (beacon == null) {
                    callback.onConfigFailed(new PriviLinConfigException("未连接设备",
                            PriviLinConfigException.CODE_NOT_CONNECTED));
                    return;
                }
                if (!isValid(config)) {
                    callback.onConfigFailed(new PriviLinConfigException("配置参数错误",
                            PriviLinConfigException.CODE_INVALID_CONFIG));
                    return;
                }
                beacon.applyConfig(config);
                callback.onConfigSuccess();
            }
        });
    }

    /** Drops the connected beacon; a later config fails with CODE_NOT_CONNECTED. */
    public void disconnect() {
        connected = null;
    }

    private static boolean isValid(PriviLinConfig config) {
        String uuid = config.getProximityUUID();
        if (uuid != null) {
            if (uuid.length() != 36) {
                return false;
            }
            try {
                UUID.fromString(uuid);
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
        return inShortRange(config.getMajor()) && inShortRange(config.getMinor());
    }

    private static boolean inShortRange(Integer value) {
        return value == null || (value >= 0 && value <= 0xFFFF);
    }

    private static void runInBackground(Runnable task) {
        new Thread(task, "PriviLinCommunication").start();
    }
}
