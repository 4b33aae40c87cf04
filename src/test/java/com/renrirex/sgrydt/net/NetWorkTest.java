package com.renrirex.sgrydt.net;

import static org.junit.Assert.assertEquals;

import com.renrirex.sgrydt.AppTestCase;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Request;
import okhttp3.Response;

/** A reply whose HTTP status is not 200 is handed to fail() only, never also to success(). */
public class NetWorkTest extends AppTestCase {

    @Test
    public void non200ReplyIsOneFailure() throws Exception {
        final List<String> calls = new CopyOnWriteArrayList<>();
        Request request = new Request.Builder().url("http://files.example:81/no/such/file").build();
        NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
            @Override
            public void success(String json, Response response, Object... objects) {
                calls.add("success");
            }

            @Override
            public void fail(int errorcode, String message, Object... objects) {
                calls.add("fail " + errorcode + " " + message);
            }
        });
        waitFor("the reply", () -> !calls.isEmpty());
        Thread.sleep(300);
        assertEquals("[fail 404 服务器连接失败，请检测网络设置]", calls.toString());
    }
}
