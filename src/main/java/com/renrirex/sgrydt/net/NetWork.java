/*
 * Sends OkHttp requests asynchronously and turns each outcome into a NetWorkCallback call. The
 * singleton takes one client from ICHttpClient when it is created. URLs containing "/netLogin"
 * instead get a freshly built login client. IOExceptions and non-200 statuses go to fail with
 * ERROR_CODE_FAIL; otherwise success receives the body text. Because of enqueue, these callbacks
 * run on OkHttp's threads.
 */
package com.renrirex.sgrydt.net;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetWork {

    public OkHttpClient okHttpClient;

    public static final String NETWORK_TIMEOUT = "timeOut";

    public static final String ERROR_NOLOGINEXCEPTION = "502";
    public static final int ERROR_CODE_FAIL = 404;//请求后台失败

    private static NetWork instance = null;

    private NetWork() {
    }

    /**
     * init runs inside the synchronized block, so okHttpClient is set before any caller can see
     * the instance.
     */
    public static synchronized NetWork getInstance() {
        if (instance == null) {
            instance = new NetWork();
            instance.init();
        }
        return instance;
    }

    private void init() {
        okHttpClient = ICHttpClient.getInstance().getClient();
    }

    public void sendRequest(Request request) {
        sendRequest(request, null);
    }

    /**
     * Returns the enqueued Call so callers can cancel it. objects are passed unchanged to success.
     * baseCallback may be null, as in the one-argument overload.
     */
    public Call sendRequest(Request request, final NetWorkCallback baseCallback, final Object... objects) {
        Call call;
        // This is a substring match on the whole URL, so a URL such as ".../netLogin?x=1" also
        // takes the login client.
        if (request.url().toString().contains("/netLogin")) {
            call = ICHttpClient.getInstance().getLoginClient().newCall(request);
        } else {
            call = okHttpClient.newCall(request);
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (baseCallback != null) {
                    baseCallback.fail(ERROR_CODE_FAIL, "服务器连接失败，请检测网络设置");
                }
                // Only UnknownHostException reaches onErrorNotice; timeouts and every other
                // IOException are only printed.
                if (e instanceof SocketTimeoutException) {
                    // 超时不做额外提示
                } else if (e instanceof UnknownHostException) {
                    onErrorNotice();
                }
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status is checked. If reading throws, json stays
                // null and success is still called with null.
                String json = null;
                try {
                    json = response.body().string();
                    // For a non-200 status only fail() is called.
                    if (response.code() != 200) {
                        onErrorNotice();
                        if (baseCallback != null) {
                            baseCallback.fail(ERROR_CODE_FAIL, "服务器连接失败，请检测网络设置");
                        }
                        return;
                    }
                } catch (Exception x) {
                    x.printStackTrace();
                }

                try {
                    if (baseCallback != null) {
                        baseCallback.success(json, response, objects);
                    }
                    // If success throws, the exception is printed and this close is skipped.
                    response.body().close();
                } catch (Exception x) {
                    x.printStackTrace();
                }
            }
        });
        return call;
    }

    private void onErrorNotice() {
    }
}
