/*
 * Shows a web page whose address arrives in the "url_key" intent extra, inside the container view
 * of the activity_xsjc_web layout, under a status bar styled with light icons. initAgentWeb
 * assembles the AgentWeb instance from the base activity's factory methods and loads getUrl(). The
 * setContentView(View) override calls it only after the view is attached, because getWebParent
 * looks up the container. Key events go to the web view first, and the toolbar back button closes
 * the activity.
 */
package cn.com.elnetor.app.mftg.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.elnetor.app.mftg.R;

import com.gyf.immersionbar.ImmersionBar;
import com.just.agentweb.AgentWeb;

public class XsjcWebActivity extends BaseAgentWebActivity {

    @Override
    protected void initAgentWeb() {
        // The builder ends with go(), which starts loading the URL right away; a null URL from
        // getUrl is passed through as is.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(getWebParent(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .closeIndicator()
                .setWebChromeClient(getWebChromeClient())
                .setWebViewClient(createWebViewClient())
                .setWebView(getErrorView())
                .setPermissionInterceptor(getPermissionInterceptor())
                .setWebLayout(getWebLayout())
                .setAgentWebUIController(getUiController())
                .interceptUnkownUrl()
                .setOpenOtherPageWays(getOpenOtherPageWays())
                .useMiddlewareWebChrome(createWebChromeMiddleware())
                .useMiddlewareWebClient(createWebClientMiddleware())
                .setAgentWebWebSettings(getAgentWebSettings())
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .createAgentWeb()
                .ready()
                .go(getUrl());
    }

    @Override
    @NonNull
    protected ViewGroup getWebParent() {
        // Resolves only after the layout holding R.id.container is set, which is why initAgentWeb
        // is triggered after setContentView.
        return findViewById(R.id.container);
    }

    @Override
    @Nullable
    protected String getUrl() {
        // Null when the starting intent lacks the "url_key" extra.
        return getIntent().getStringExtra("url_key");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xsjc_web);
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .navigationBarColor(R.color.main_black)
                .init();
        // The toolbar back button closes the page outright, whatever web history exists; the
        // hardware back key goes through onKeyDown instead.
        findViewById(R.id.xsjc_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The web view may consume the key first; the activity's default handling runs only if it
        // declines or before agentWeb exists.
        if (agentWeb != null) {
            boolean b = agentWeb.handleKeyEvent(keyCode, event);
            return b ? true : super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initAgentWeb();
    }

}
