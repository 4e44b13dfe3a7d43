// Stand-in for AgentWeb: puts a WebView into a parent view, wires clients and settings, and loads a URL.
package com.just.agentweb;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class AgentWeb {
    public enum SecurityType {
        DEFAULT_CHECK, STRICT_CHECK
    }

    private final Activity activity;
    private final WebView webView;
    private final FrameLayout frame;
    private final int errorLayoutId;
    private final int errorClickViewId;
    private View errorView;

    private AgentWeb(CommonBuilder b) {
        activity = b.activity;
        errorLayoutId = b.errorLayoutId;
        errorClickViewId = b.errorClickViewId;
        ViewGroup layout = null;
        WebView view = b.webView;
        if (view == null && b.webLayout != null) {
            layout = b.webLayout.getLayout();
            view = b.webLayout.getWebView();
        }
        if (view == null) {
            view = new WebView(activity);
        }
        webView = view;
        frame = new FrameLayout(activity);
        if (layout == null) {
            frame.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            frame.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        b.parent.addView(frame, b.layoutParams);

        (b.settings != null ? b.settings : AbsAgentWebSettings.getInstance()).toSetting(webView);

        DefaultWebClient defaultClient = new DefaultWebClient(activity, this, b.interceptUnknownUrl, b.openOtherPageWays);
        defaultClient.setDelegate(b.webViewClient);
        android.webkit.WebViewClient client = defaultClient;
        if (b.middlewareWebClient != null) {
            b.middlewareWebClient.setDelegate(defaultClient);
            client = b.middlewareWebClient;
        }
        webView.setWebViewClient(client);

        final PermissionInterceptor interceptor = b.permissionInterceptor;
        final android.webkit.WebChromeClient userChrome = b.webChromeClient;
        // Only title and progress reach the user's chrome client, and other callbacks such as file
        // choosers or JavaScript dialogs get the platform defaults, whereas AgentWeb handles or
        // forwards them.
        android.webkit.WebChromeClient chrome = new android.webkit.WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView v, String title) {
                if (userChrome != null) {
                    userChrome.onReceivedTitle(v, title);
                }
            }

            @Override
            public void onProgressChanged(WebView v, int newProgress) {
                if (userChrome != null) {
                    userChrome.onProgressChanged(v, newProgress);
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // A missing interceptor, or one that returns false, grants location at once with
                // no runtime permission request, while AgentWeb asks for the location permission
                // first.
                boolean refused = interceptor != null && interceptor.intercept(webView.getUrl(),
                        new String[]{"android.permission.ACCESS_FINE_LOCATION"}, "Location");
                callback.invoke(origin, !refused, false);
            }
        };
        if (b.middlewareWebChrome != null) {
            b.middlewareWebChrome.setDelegate(chrome);
            chrome = b.middlewareWebChrome;
        }
        webView.setWebChromeClient(chrome);
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    void showErrorView() {
        if (errorLayoutId == 0) {
            return;
        }
        if (errorView == null) {
            errorView = LayoutInflater.from(activity).inflate(errorLayoutId, frame, false);
            View click = errorClickViewId != 0 ? errorView.findViewById(errorClickViewId) : null;
            (click != null ? click : errorView).setOnClickListener(v -> webView.reload());
            frame.addView(errorView);
        }
        errorView.setVisibility(View.VISIBLE);
    }

    void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void clearWebCache() {
        webView.clearCache(true);
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle() {
            @Override
            public void onResume() {
                webView.onResume();
                webView.resumeTimers();
            }

            @Override
            public void onPause() {
                webView.onPause();
                webView.pauseTimers();
            }

            @Override
            public void onDestroy() {
                if (webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.stopLoading();
                webView.destroy();
            }
        };
    }

    public static class AgentBuilder {
        private final Activity activity;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public IndicatorBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            CommonBuilder b = new CommonBuilder(activity);
            b.parent = parent;
            b.layoutParams = layoutParams;
            return new IndicatorBuilder(b);
        }
    }

    public static class IndicatorBuilder {
        private final CommonBuilder builder;

        IndicatorBuilder(CommonBuilder builder) {
            this.builder = builder;
        }

        public CommonBuilder closeIndicator() {
            return builder;
        }
    }

    public static class CommonBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private com.just.agentweb.WebChromeClient webChromeClient;
        private com.just.agentweb.WebViewClient webViewClient;
        private WebView webView;
        private PermissionInterceptor permissionInterceptor;
        private IWebLayout webLayout;
        private boolean interceptUnknownUrl;
        private DefaultWebClient.OpenOtherPageWays openOtherPageWays;
        private MiddlewareWebChromeBase middlewareWebChrome;
        private MiddlewareWebClientBase middlewareWebClient;
        private IAgentWebSettings settings;
        private int errorLayoutId;
        private int errorClickViewId;

        CommonBuilder(Activity activity) {
            this.activity = activity;
        }

        public CommonBuilder setWebChromeClient(com.just.agentweb.WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        public CommonBuilder setWebViewClient(com.just.agentweb.WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public CommonBuilder setWebView(WebView webView) {
            this.webView = webView;
            return this;
        }

        public CommonBuilder setPermissionInterceptor(PermissionInterceptor permissionInterceptor) {
            this.permissionInterceptor = permissionInterceptor;
            return this;
        }

        public CommonBuilder setWebLayout(IWebLayout webLayout) {
            this.webLayout = webLayout;
            return this;
        }

        /**
         * The controller is ignored here, while in AgentWeb it drives the library's dialogs and
         * prompts.
         */
        public CommonBuilder setAgentWebUIController(AgentWebUIControllerImplBase controller) {
            return this;
        }

        public CommonBuilder interceptUnkownUrl() {
            this.interceptUnknownUrl = true;
            return this;
        }

        public CommonBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays openOtherPageWays) {
            this.openOtherPageWays = openOtherPageWays;
            return this;
        }

        public CommonBuilder useMiddlewareWebChrome(MiddlewareWebChromeBase middlewareWebChrome) {
            this.middlewareWebChrome = middlewareWebChrome;
            return this;
        }

        public CommonBuilder useMiddlewareWebClient(MiddlewareWebClientBase middlewareWebClient) {
            this.middlewareWebClient = middlewareWebClient;
            return this;
        }

        public CommonBuilder setAgentWebWebSettings(IAgentWebSettings settings) {
            this.settings = settings;
            return this;
        }

        public CommonBuilder setMainFrameErrorView(int layoutId, int clickViewId) {
            this.errorLayoutId = layoutId;
            this.errorClickViewId = clickViewId;
            return this;
        }

        /**
         * Ignored here, unlike AgentWeb, which applies the chosen security checks.
         */
        public CommonBuilder setSecurityType(SecurityType type) {
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }

    public static class PreAgentWeb {
        private final AgentWeb agentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        public PreAgentWeb ready() {
            return this;
        }

        public AgentWeb go(String url) {
            if (url != null) {
                agentWeb.webView.loadUrl(url);
            }
            return agentWeb;
        }
    }
}
