// Stand-in for the PriviLin beacon SDK's ConfigCallback: only the members this app calls.
package com.privilin.sdk;

import com.privilin.sdk.config.PriviLinConfigException;

/**
 * Result of PriviLinCommunication.configPriviLin, called on a background thread.
 */
public interface ConfigCallback {

    void onConfigSuccess();

    void onConfigFailed(PriviLinConfigException exception);
}
