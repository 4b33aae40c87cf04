// Stand-in for the PriviLin beacon SDK's ScanServiceStateCallback: only the members this app calls.
package com.privilin.sdk;

/**
 * Told when PriviLinManager's scan service is ready (on the main thread, right after
 * startScanService). The stand-in's service runs in the app's process and is never lost, so
 * onServiceDisconnected is not called.
 */
public interface ScanServiceStateCallback {

    void onServiceConnected();

    void onServiceDisconnected();
}
