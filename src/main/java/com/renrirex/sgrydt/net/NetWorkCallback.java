/*
 * Result callbacks: success with body and extras, fail with code and message.
 */
package com.renrirex.sgrydt.net;

import okhttp3.Response;

public interface NetWorkCallback {
    void success(String json, Response response, Object... objects);
    void fail(int errorcode, String message, Object... objects);
}
