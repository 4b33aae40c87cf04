/*
 * WebView client that fetches page resources itself through OkHttp, so a captured AJAX POST body
 * can be replayed and HTML can have interception script injected. The JavaScript interface built
 * with this client is registered on the WebView. nextMessageIsAjaxRequest and
 * nextMessageIsFormRequest store the contents of the next request. shouldInterceptRequest uses the
 * stored AJAX contents for one request and then clears them. Navigations clear both and reload in
 * the same view, except a URL ending in the close marker, which finishes the Activity.
 */
package com.renrirex.iplat4mlibrary.core.webview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.squareup.mimecraft.FormEncoding;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class InterceptingWebViewClient extends WebViewClient {

	public static final String TAG = "IntWebViewClient";
	private Context mContext             = null;
	private WebView mWebView             = null;
	private PostInterceptJavascriptInterface mJSSubmitIntercept = null;
	private PostInterceptJavascriptInterface.FormRequestContents  mNextFormRequestContents  = null;
	private PostInterceptJavascriptInterface.AjaxRequestContents   mNextAjaxRequestContents  = null;
	private OkHttpClient mHttpClient;
	private Map<String, String> mHeadrs;

	private static final long OKHTTP_TIME_OUT = 60;

	/**
	 * The context must be an Activity for the close path, and headers must hold the token, user
	 * and app keys used for AgentService calls.
	 */
	public InterceptingWebViewClient( Context context, WebView webView, Map<String, String> headers ) {
		mContext = context;
		mWebView = webView;
		mHeadrs = headers;

		mJSSubmitIntercept = new PostInterceptJavascriptInterface( this );
		// Pages reach the interface through the JavaScript global named "interception".
		mWebView.addJavascriptInterface( mJSSubmitIntercept, "interception" );

		initOkHttpClient();
	}

	private void initOkHttpClient() {
		// Connect, read and write each time out after 60 seconds.
		mHttpClient = new OkHttpClient.Builder()
		.connectTimeout(OKHTTP_TIME_OUT, TimeUnit.SECONDS)
		.readTimeout(OKHTTP_TIME_OUT, TimeUnit.SECONDS)
		.writeTimeout(OKHTTP_TIME_OUT, TimeUnit.SECONDS)
		.build();

	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String urlNewString)
	{
		// Clearing here keeps a body captured on the old page from being replayed on the new one.
		mNextAjaxRequestContents = null;
		mNextFormRequestContents = null;
		Log.v(TAG, "URL: " + urlNewString);
		if(!TextUtils.isEmpty(urlNewString) && urlNewString.endsWith("4mfunc:closeApp")) {
			((Activity)mContext).finish();
			mContext = null;

		}else{
			view.loadUrl( urlNewString ); 
		}
		// Returning true after loadUrl keeps every other navigation inside this WebView.
		return true;

	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		
		try {
			Request request;
			// Only a captured method equal to "POST" (case-sensitive) is replayed with a body;
			// every other request becomes a plain GET.
			if (isPOST()) {
				String dc = null;
				if (mNextAjaxRequestContents != null) {
					dc = mNextAjaxRequestContents.body.toString();
				}
				// An empty captured body also falls back to GET.
				if(!TextUtils.isEmpty(dc)) {
					RequestBody body = RequestBody.create(
							MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8"),
							Uri.decode(dc));

					Request.Builder builder = new Request.Builder().post(body).url(url);

					// A missing header key gives a null value, which OkHttp rejects; the outer
					// catch then returns null.
					if (url.contains("iPlatMBS/AgentService")) {
						builder.addHeader("parameter_encryptdata", "false")
								.addHeader("parameter_compressdata", "false")
								.addHeader("parameter_usertokenid", mHeadrs.get("parameter_usertokenid"))
								.addHeader("appcode", mHeadrs.get("appcode"))
								.addHeader("parameter_userid", mHeadrs.get("parameter_userid"));
					}

					request = builder.build();


				}else {
					request = new Request.Builder().get().url(url).build();
				}

			}else {
				request = new Request.Builder().get().url(url).build();
			}
			// 拦截到的ajax内容只用于这一次请求，请求失败时也不留给后面的请求
			mNextAjaxRequestContents = null;

						try {
							// This call is synchronous, which is allowed because WebView calls
							// shouldInterceptRequest off the UI thread.
							Response response = mHttpClient.newCall(request).execute();

							if(response.isSuccessful()) {

								// Text with a declared charset is passed on as UTF-8, as the response below says;
								// other bodies, such as images, are passed on as they came.
								MediaType type = response.body().contentType();
								byte[] array = type != null && type.charset() != null ? response.body().string().getBytes("utf-8") : response.body().bytes();
								// With no Content-Type header this is null, and the check below
								// throws into the outer catch, which returns null.
								String mimType = response.header("Content-Type");


								if( mimType.contains("text/html") ) {
									// 向html页面注入拦截用的js
									String data = PostInterceptJavascriptInterface.enableIntercept( mContext, array);

									array = data.getBytes("utf-8");

								}

								ByteArrayInputStream bais = new ByteArrayInputStream( array );
								return new WebResourceResponse(mimType, "utf-8", bais);

							}
							// An unsuccessful response is closed and falls through to null, so the
							// WebView loads the URL itself.
							response.close();


						} catch (IOException e) {
							e.printStackTrace();
						}

			
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null tells the WebView to perform the load normally.
		return null;

	}

	/**
	 * 判断此次请求是否是一个POST请求
	 */
	private boolean isPOST() {
		return mNextAjaxRequestContents != null && mNextAjaxRequestContents.method.equals( "POST" );
	}

	/**
	 * 将body写入到输出流中(OutputStream)
	 * 
	 * @param os 输出流
	 */
	private void writeBody( OutputStream os ) {
		try {
			// Writes the captured AJAX body as UTF-8 bytes; an IOException is rethrown unchecked.
			Log.d( TAG, mNextAjaxRequestContents.body );
			os.write( mNextAjaxRequestContents.body.getBytes( "UTF-8" ) );
		} catch( IOException e ) {
			throw new RuntimeException( e );
		}
	}

	protected void writeForm( OutputStream os ) {
		try {
			// Expects a JSON array of objects with "name" and "value"; a missing field throws, and
			// that is rethrown unchecked.
			JSONArray formArray = new JSONArray( mNextFormRequestContents.json );
			FormEncoding.Builder builder = new FormEncoding.Builder();

			for( int i = 0; i < formArray.length(); i++ ) {
				JSONObject obj = formArray.getJSONObject( i );
				builder.add( obj.getString( "name" ), obj.getString( "value" ) );
			}

			FormEncoding d = builder.build();
			d.writeBodyTo( os );
		} catch( Exception e ) {
			throw new RuntimeException( e );
		}
	}

	public String getType( Uri uri ) {
		String type = mContext.getContentResolver().getType( uri );
		if( type != null ) {
			return type;
		} else {
			return "*/*";
		}
	}

	public static String injectIsParams(String url) throws UnsupportedEncodingException {
		// Returns the URL unchanged.
		return url;
	}


	public void nextMessageIsFormRequest( PostInterceptJavascriptInterface.FormRequestContents nextFormRequestContents ) {
		// Kept until the next navigation clears it; writeForm reads it.
		mNextFormRequestContents = nextFormRequestContents;
	}

	public void nextMessageIsAjaxRequest( PostInterceptJavascriptInterface.AjaxRequestContents nextAjaxRequestContents ) {
		// Consumed by the next shouldInterceptRequest call.
		mNextAjaxRequestContents = nextAjaxRequestContents;
	}

}
