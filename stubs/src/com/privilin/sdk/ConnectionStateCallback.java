// Stand-in for the PriviLin beacon SDK's ConnectionStateCallback: only the members this app calls.
package com.privilin.sdk;

import com.privilin.sdk.config.PriviLinConfigException;
import com.privilin.sdk.locate.PriviLin;
import com.privilin.sdk.locate.PriviLinMultiIDs;

/**
 * Result of PriviLinCommunication.connect, called on a background thread. The stand-in keeps no
 * radio link open, so onDisconnected is not called.
 */
public interface ConnectionStateCallback {

    void onDisconnected();

    /** Connected to a device heard with one iBeacon identity. */
    void onConnectedSuccess(PriviLin beacon);

    /** Connected to a device heard with several iBeacon identities. */
    void onConnectedSuccess(PriviLinMultiIDs multiIDs);

    void onConnectedFailed(PriviLinConfigException exception);
}
