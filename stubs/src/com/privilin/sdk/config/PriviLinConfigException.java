// Stand-in for the PriviLin beacon SDK's PriviLinConfigException: only the members this app calls.
package com.privilin.sdk.config;

/**
 * Why a connect or a config failed: a message and a code (CODE_*).
 */
public class PriviLinConfigException extends Exception {

    /** The device was not heard by the scan (connect). */
    public static final int CODE_DEVICE_NOT_FOUND = 1;
    /** configPriviLin before a successful connect. */
    public static final int CODE_NOT_CONNECTED = 2;
    /** A config value out of range (uuid, major, minor). */
    public static final int CODE_INVALID_CONFIG = 3;

    private final int code;

    public PriviLinConfigException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
