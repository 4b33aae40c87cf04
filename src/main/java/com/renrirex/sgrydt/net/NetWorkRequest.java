/*
 * Supplies an OkHttp Request and accepts headers to add to it.
 */
package com.renrirex.sgrydt.net;

import okhttp3.Request;

public interface NetWorkRequest {
    Request getRequest();
    void addHeader(String key,String value);
}
