// Stand-in for JsBridge: WebView whose page and native code call each other's handlers through a JavascriptInterface.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    private static final String NATIVE = "_jsbridge";
    /**
     * The page-side init ignores its function. In JsBridge, init sets the page's default handler
     * for messages sent without a handler name.
     */
    private static final String PAGE_SIDE = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var h={},c={},n=0;function s(d){return typeof d==='string'?d:JSON.stringify(d);}"
            + "window.WebViewJavascriptBridge={"
            + "init:function(f){},"
            + "registerHandler:function(name,f){h[name]=f;},"
            + "callHandler:function(name,data,cb){var id=null;if(cb){id='js_'+(++n);c[id]=cb;}" + NATIVE + ".send(name,s(data),id);},"
            + "_callback:function(id,data){var f=c[id];if(f){delete c[id];f(data);}},"
            + "_handle:function(name,data,id){var f=h[name];if(f){f(data,function(r){" + NATIVE + ".response(id,s(r));});}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);})();";
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private long callbackId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeSide(), NATIVE);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    void injectBridge() {
        evaluateJavascript(PAGE_SIDE, null);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        String id = "";
        if (callBack != null) {
            id = "native_" + (++callbackId);
            callbacks.put(id, callBack);
        }
        evaluateJavascript("window.WebViewJavascriptBridge&&WebViewJavascriptBridge._handle(" + JSONObject.quote(handlerName)
                + "," + JSONObject.quote(data == null ? "" : data) + "," + JSONObject.quote(id) + ");", null);
    }

    class NativeSide {
        @JavascriptInterface
        public void send(String handlerName, String data, String id) {
            post(() -> {
                BridgeHandler handler = handlers.get(handlerName);
                // A message with no handler name is dropped here as well. JsBridge instead passes
                // it to the view's default handler.
                if (handler == null) {
                    return;
                }
                handler.handler(data, response -> {
                    if (id != null && !id.isEmpty() && !"null".equals(id)) {
                        evaluateJavascript("WebViewJavascriptBridge._callback(" + JSONObject.quote(id) + ","
                                + JSONObject.quote(response == null ? "" : response) + ");", null);
                    }
                });
            });
        }

        @JavascriptInterface
        public void response(String id, String data) {
            post(() -> {
                CallBackFunction callBack = callbacks.remove(id);
                if (callBack != null) {
                    callBack.onCallBack(data);
                }
            });
        }
    }
}
