package com.renrirex.iplat4mlibrary.core.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册为页面的 window.interception：注入到html里的脚本在表单提交和XMLHttpRequest.send时
 * 把请求内容交给这里，再转给InterceptingWebViewClient，供shouldInterceptRequest重放POST请求
 */
public class PostInterceptJavascriptInterface {

    /**
     * 拦截用的脚本：挂在表单submit事件、form.submit()和XMLHttpRequest.open/send上
     */
    private static final String INTERCEPT_SCRIPT =
            "<script type=\"text/javascript\">\n"
            + "(function () {\n"
            + "    if (window.__interceptionInstalled || !window.interception) { return; }\n"
            + "    window.__interceptionInstalled = true;\n"
            + "    function formFields(form) {\n"
            + "        var fields = [];\n"
            + "        for (var i = 0; i < form.elements.length; i++) {\n"
            + "            var el = form.elements[i];\n"
            + "            var type = (el.type || '').toLowerCase();\n"
            + "            if (!el.name || el.disabled) { continue; }\n"
            + "            if ((type == 'checkbox' || type == 'radio') && !el.checked) { continue; }\n"
            + "            fields.push({name: el.name, value: el.value});\n"
            + "        }\n"
            + "        return fields;\n"
            + "    }\n"
            + "    function interceptForm(form) {\n"
            + "        window.interception.customSubmit(JSON.stringify(formFields(form)),\n"
            + "                form.method || 'GET', form.enctype || '');\n"
            + "    }\n"
            + "    document.addEventListener('submit', function (e) { interceptForm(e.target); }, true);\n"
            + "    var nativeSubmit = HTMLFormElement.prototype.submit;\n"
            + "    HTMLFormElement.prototype.submit = function () {\n"
            + "        interceptForm(this);\n"
            + "        return nativeSubmit.apply(this, arguments);\n"
            + "    };\n"
            + "    var nativeOpen = XMLHttpRequest.prototype.open;\n"
            + "    XMLHttpRequest.prototype.open = function (method) {\n"
            + "        this.__interceptMethod = method;\n"
            + "        return nativeOpen.apply(this, arguments);\n"
            + "    };\n"
            + "    var nativeSend = XMLHttpRequest.prototype.send;\n"
            + "    XMLHttpRequest.prototype.send = function (body) {\n"
            + "        window.interception.customAjax(this.__interceptMethod || 'GET',\n"
            + "                body === undefined || body === null ? '' : String(body));\n"
            + "        return nativeSend.apply(this, arguments);\n"
            + "    };\n"
            + "})();\n"
            + "</script>\n";

    private static final Pattern HEAD_TAG = Pattern.compile("<head(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);

    private InterceptingWebViewClient mWebViewClient = null;

    public PostInterceptJavascriptInterface(InterceptingWebViewClient webViewClient) {
        mWebViewClient = webViewClient;
    }

    /**
     * 在html的&lt;head&gt;之后（没有head时放在最前面）注入拦截脚本，返回注入后的html
     */
    public static String enableIntercept(Context context, byte[] data) {
        String html = new String(data, StandardCharsets.UTF_8);
        Matcher matcher = HEAD_TAG.matcher(html);
        if (matcher.find()) {
            return html.substring(0, matcher.end()) + INTERCEPT_SCRIPT + html.substring(matcher.end());
        }
        return INTERCEPT_SCRIPT + html;
    }

    /**
     * 页面提交表单时由脚本调用，json为表单字段的数组 [{name, value}, ...]
     */
    @JavascriptInterface
    public void customSubmit(String json, String method, String enctype) {
        mWebViewClient.nextMessageIsFormRequest(new FormRequestContents(method, json, enctype));
    }

    /**
     * 页面发送XMLHttpRequest时由脚本调用
     */
    @JavascriptInterface
    public void customAjax(String method, String body) {
        mWebViewClient.nextMessageIsAjaxRequest(new AjaxRequestContents(method, body));
    }

    public static class FormRequestContents {
        public String method = null;
        public String json = null;
        public String enctype = null;

        public FormRequestContents(String method, String json, String enctype) {
            this.method = method == null ? "GET" : method.toUpperCase(Locale.US);
            this.json = json;
            this.enctype = enctype;
        }
    }

    public static class AjaxRequestContents {
        public String method = null;
        public String body = null;

        public AjaxRequestContents(String method, String body) {
            this.method = method == null ? "GET" : method.toUpperCase(Locale.US);
            this.body = body == null ? "" : body;
        }
    }
}
