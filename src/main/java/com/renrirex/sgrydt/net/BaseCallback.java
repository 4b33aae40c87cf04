/*
 * Callback pair: success gets body text, response and extras; fail gets nothing.
 */
package com.renrirex.sgrydt.net;

import okhttp3.Response;

public interface BaseCallback {
	void success(String data, Response response, Object... objects);

	void fail();
}
