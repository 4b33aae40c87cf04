/*
 * Builds OkHttp clients that all share one in-memory cookie store, so a cookie saved from a
 * response on one client is sent by any other client built here. getInstance lazily creates the
 * single shared instance. getClient rebuilds the general client through init on every call with
 * 50-second timeouts. getLoginClient builds a separate client with 30-second timeouts. Both cookie
 * jars delegate to saveCookies and loadCookies, which lock on cookieStore.
 */
package com.renrirex.sgrydt.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class ICHttpClient {
    private OkHttpClient okHttpClient;
    private SSLSocketFactory sslSocketFactory;

    /**
     * Keyed by the HttpUrl that set them; cookies are sent to any URL they match. Each save
     * replaces that URL's whole list. Guarded by its own lock.
     */
    private HashMap<HttpUrl, List<Cookie>> cookieStore = new LinkedHashMap<HttpUrl, List<Cookie>>();

    /**
     * Removing before putting moves this URL to the end of the LinkedHashMap's iteration order, so
     * its cookies are visited last in loadCookies and win over duplicates saved earlier by other
     * URLs.
     */
    private void saveCookies(HttpUrl url, List<Cookie> cookies) {
        synchronized (cookieStore) {
            cookieStore.remove(url);
            cookieStore.put(url, cookies);
        }
    }

    private List<Cookie> loadCookies(HttpUrl url) {
        LinkedHashMap<String, Cookie> matched = new LinkedHashMap<String, Cookie>();
        synchronized (cookieStore) {
            for (List<Cookie> saved : cookieStore.values()) {
                for (Cookie cookie : saved) {
                    if (cookie.matches(url)) {
                        // The name;domain;path key collapses same-identity cookies. If URL A and
                        // then URL B both saved "sid" for the same domain and path, B's entry is
                        // visited later and overwrites A's value.
                        matched.put(cookie.name() + ";" + cookie.domain() + ";" + cookie.path(), cookie);
                    }
                }
            }
        }
        return new ArrayList<Cookie>(matched.values());
    }

    private static ICHttpClient instance = null;

    /**
     * Seconds; used for the connect, write and read timeouts in init.
     */
    private static final long SOCKET_OPERATION_TIMEOUT = 50;

    /**
     * Synchronized so that two threads making the first call at the same moment still create only
     * one instance.
     */
    public static synchronized ICHttpClient getInstance() {
        if (instance == null) {
            instance = new ICHttpClient();
        }
        return instance;
    }

    public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    /**
     * Each call replaces okHttpClient with a newly built client. If building throws, the exception
     * is printed and the previous value stays, which is null on the first call.
     */
    public void init() {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            builder.connectTimeout(SOCKET_OPERATION_TIMEOUT, TimeUnit.SECONDS);
            builder.writeTimeout(SOCKET_OPERATION_TIMEOUT, TimeUnit.SECONDS);
            builder.readTimeout(SOCKET_OPERATION_TIMEOUT, TimeUnit.SECONDS);
            builder.cookieJar(new CookieJar() {

                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    // Synchronized, since OkHttp invokes the jar from its own worker threads.
                    saveCookies(url, cookies);
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    // Empty list rather than null, so a URL with no matching cookies sends none.
                    return loadCookies(url);
                }
            });
            okHttpClient = builder.build();
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Because init runs on every call, each caller gets a new OkHttpClient, though all of them
     * share cookieStore.
     */
    public OkHttpClient getClient() {
        init();
        return okHttpClient;
    }

    /**
     * Builds a new client on each call and returns null if building throws.
     */
    public OkHttpClient getLoginClient() {

        OkHttpClient client = null;
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            builder.connectTimeout(30, TimeUnit.SECONDS);
            builder.writeTimeout(30, TimeUnit.SECONDS);
            builder.readTimeout(30, TimeUnit.SECONDS);
            builder.cookieJar(new CookieJar() {

                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    saveCookies(url, cookies);
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    return loadCookies(url);
                }
            });
            client = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return client;

    }
}
