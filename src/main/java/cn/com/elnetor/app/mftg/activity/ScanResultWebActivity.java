/*
 * Shows a scan result either as a web page or as plain text, chosen in onCreate by the boolean
 * intent extra "isUrl", with the "url_key" extra carrying the URL in one case and the text in the
 * other. For web content, onCreate creates a BridgeWebView and initAgentWeb hands it to AgentWeb
 * together with the client, chrome and settings from the overridable factory methods, then loads
 * getUrl(). The web client forwards page events to a JS-bridge client, and page titles are
 * shortened and written to the custom toolbar title. agentWeb stays null in text mode, so the
 * lifecycle and key hooks check it before forwarding.
 */
package cn.com.elnetor.app.mftg.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.com.elnetor.app.mftg.R;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.gyf.immersionbar.ImmersionBar;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebUIControllerImplBase;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.IWebLayout;
import com.just.agentweb.MiddlewareWebChromeBase;
import com.just.agentweb.MiddlewareWebClientBase;
import com.just.agentweb.PermissionInterceptor;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

public class ScanResultWebActivity extends AppCompatActivity {
    /**
     * Stays null unless initAgentWeb runs, which happens only in web mode; onPause, onResume,
     * onKeyDown and onDestroy depend on that null check.
     */
    protected AgentWeb agentWeb;
    /**
     * Must be assigned before initAgentWeb, because createWebViewClient builds its
     * BridgeWebViewClient from this field at that moment.
     */
    protected BridgeWebView bridgeWebView;
    private TextView toolbarTitle;
    private TextView contentView;

    /**
     * Builds AgentWeb inside the container so that it fills it, with strict security checking, and
     * starts loading getUrl(); each factory method below is called once here.
     */
    protected void initAgentWeb() {
        //设置嵌入了BridgeWebView

        this.agentWeb = AgentWeb.with(this)
                .setAgentWebParent(getContainer(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .closeIndicator()
                .setWebChromeClient(getWebChromeClient())
                .setWebViewClient(createWebViewClient())
                .setWebView(bridgeWebView)
                .setPermissionInterceptor(getPermissionInterceptor())
                .setWebLayout(getWebLayout())
                .setAgentWebUIController(getAgentWebUIController())
                .interceptUnkownUrl()
                .setOpenOtherPageWays(getOpenOtherPageWays())
                .useMiddlewareWebChrome(createMiddlewareWebChrome())
                .useMiddlewareWebClient(createMiddlewareWebClient())
                .setAgentWebWebSettings(getAgentWebSettings()).setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .createAgentWeb()
                .ready()
                .go(getUrl());

    }

    /**
     * The same view that onCreate looks up as a LinearLayout, which is why
     * LinearLayout.LayoutParams are passed for the web view.
     */
    protected ViewGroup getContainer() {
        return findViewById(R.id.container);
    }

    @Nullable
    public IAgentWebSettings getAgentWebSettings() {
        return AbsAgentWebSettings.getInstance();
    }

    @NonNull
    protected MiddlewareWebChromeBase createMiddlewareWebChrome() {
        return new MiddlewareWebChromeBase(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Each title the page reports replaces the toolbar title, so the title follows
                // navigation inside the web view.
                updateTitle(view, title);
            }
        };
    }

    /**
     * Returns null; this and the other nullable getters can be overridden by subclasses to supply
     * their own component.
     */
    @Nullable
    protected PermissionInterceptor getPermissionInterceptor() {
        return null;
    }

    @Nullable
    protected WebChromeClient getWebChromeClient() {
        return null;
    }

    @NonNull
    protected MiddlewareWebClientBase createMiddlewareWebClient() {
        return new MiddlewareWebClientBase() {
        };
    }

    @Nullable
    protected String getUrl() {
        return getIntent().getStringExtra("url_key");
    }

    @Nullable
    protected WebViewClient createWebViewClient() {
        // Wraps a jsbridge BridgeWebViewClient so that page start and finish reach the bridge,
        // while the super calls still run.
        return new WebViewClient() {
            BridgeWebViewClient jsBridgeClient = 
                new BridgeWebViewClient(bridgeWebView);

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                jsBridgeClient.onPageFinished(view, url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                jsBridgeClient.onPageStarted(view, url, favicon);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The String overload returns only the bridge's decision and never falls back to
                // super, unlike the WebResourceRequest overload below.
                return jsBridgeClient.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (jsBridgeClient.shouldOverrideUrlLoading(view, request.getUrl().toString())) {
                    return true;//不再往下走了
                }
                // URLs the bridge does not claim go on to the default handling.
                return super.shouldOverrideUrlLoading(view, request);
            }
        };
    }

    protected void updateTitle(WebView view, String title) {

        // Titles longer than 10 characters keep the first 10 plus "...", so a 15-character title
        // becomes 13 characters; null, empty or short titles pass through unchanged.
        String limitedTitle = !TextUtils.isEmpty(title) && title.length() > 10 ? title.substring(0, 10).concat("...") : title;
        toolbarTitle.setText(limitedTitle);
    }

    @Nullable
    public AgentWebUIControllerImplBase getAgentWebUIController() {
        return null;
    }

    @Nullable
    public DefaultWebClient.OpenOtherPageWays getOpenOtherPageWays() {
        return null;
    }

    @Nullable
    protected IWebLayout getWebLayout() {
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result_layout);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .navigationBarColor(R.color.grey_FAFAFA)
                .statusBarDarkFont(true)
                .init();
        LinearLayout linearLayout = findViewById(R.id.container);
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("");

        // Defaults to false, so an intent without this extra shows the text view.
        boolean isUrl = getIntent().getBooleanExtra("isUrl", false);

        toolbarTitle = findViewById(R.id.toolbar_title);
        contentView = findViewById(R.id.contentTv);

        if (isUrl) {
            contentView.setVisibility(View.GONE);
            // Created before initAgentWeb so the web client and AgentWeb both get this same view.
            bridgeWebView = new BridgeWebView(this);
            initAgentWeb();
        } else {
            // In text mode the "url_key" extra holds the content itself and is shown as is.
            String content = getIntent().getStringExtra("url_key");
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(content);
        }

        // Because the toolbar's own title was set to empty, only toolbarTitle shows a title; the
        // up arrow finishes the activity through the listener below.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (null != agentWeb) {
            // Clears the web cache, then destroys the web lifecycle, both before super.onDestroy.
            agentWeb.clearWebCache();
            agentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When AgentWeb consumes the key, the activity's default handling is skipped.
        if (null != agentWeb && agentWeb.handleKeyEvent(keyCode, event)) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Forwarded before super, and skipped in text mode where no AgentWeb exists.
        if (null != agentWeb)
            agentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (null != agentWeb)
            agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }
}
