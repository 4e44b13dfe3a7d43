// Stand-in for AgentWeb: chrome-client middleware; each callback goes on to the next client.
package com.just.agentweb;

import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

public class MiddlewareWebChromeBase extends android.webkit.WebChromeClient {
    private android.webkit.WebChromeClient delegate;

    void setDelegate(android.webkit.WebChromeClient delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (delegate != null) {
            delegate.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (delegate != null) {
            delegate.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (delegate != null) {
            delegate.onGeolocationPermissionsShowPrompt(origin, callback);
        } else {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }
}
