/*
 * Hosts a web page through AgentWeb on top of a BridgeWebView, so JavaScript on the page can call
 * into the app and receive calls back. onCreate registers with EventBus and creates the
 * BridgeWebView. A subclass's setContentView call then runs initAgentWeb, which builds AgentWeb
 * from overridable factory methods, loads getUrl() and registers two bridge handlers.
 * "requestScan" asks for the camera permission and opens the scanner; the result comes back as an
 * EventBus event and is passed to the page's "scanResult" handler. "downLoadFileFromApp" copies
 * the given text to the clipboard. Pause, resume, destroy and key events are forwarded to AgentWeb
 * once it exists.
 */
package cn.com.elnetor.app.mftg.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.BridgeHandler;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.scan.ScanResultBean;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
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

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseAgentWebActivity extends AppCompatActivity {
  protected AgentWeb agentWeb;
  protected BridgeWebView bridgeWebView;
  private ErrorPageConfig errorPageHolder;
  /**
   * Set only when this instance launches the scanner, and cleared on the first matching result, so
   * later events are ignored.
   */
  private boolean scanPending;

  private void scanQrCode() {
    XXPermissions.with(this)
        .permission("android.permission.CAMERA").request(new OnPermissionCallback() {
          @Override
          public void onGranted(List<String> permissions, boolean all) {
            // With a partial grant nothing happens: no scanner and no dialog.
            if (!all) return;
            Intent intent = new Intent(BaseAgentWebActivity.this, CustomCaptureActivity.class);
            // The tag is this base class's simple name, even for subclasses. scanResultEvent
            // accepts results only when the source equals that same literal, and only in the
            // instance that started the scan.
            intent.putExtra("SOURCE", BaseAgentWebActivity.class.getSimpleName());
            scanPending = true;
            startActivity(intent);
            // The scanner slides in from the bottom while this activity uses the fake_anim
            // transition.
            BaseAgentWebActivity.this.overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.fake_anim);
          }

          @Override
          public void onDenied(List<String> permissions, boolean never) {
            OnPermissionCallback.super.onDenied(permissions, never);
            // The never flag passed on tells the dialog whether the permission was refused
            // permanently.
            PopupUtils.showPermissionRefuseDialog(BaseAgentWebActivity.this, permissions, never);
          }
        });
  }

  /**
   * Runs from both setContentView overloads, so getWebParent must return a view from the layout
   * just set, and bridgeWebView must already exist from onCreate.
   */
  protected void initAgentWeb() {
    // The config is created lazily. Its errorLayoutId defaults to the agentweb_error_page layout.
    ErrorPageConfig errorPage = getErrorPageHolder();
    agentWeb = AgentWeb.with(this)
        .setAgentWebParent(getWebParent(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
        .closeIndicator()
        .setWebChromeClient(getWebChromeClient())
        .setWebViewClient(createWebViewClient())
        .setWebView(bridgeWebView)
        .setPermissionInterceptor(getPermissionInterceptor())
        .setWebLayout(getWebLayout())
        .setAgentWebUIController(getUiController())
        .interceptUnkownUrl()
        .setOpenOtherPageWays(getOpenOtherPageWays())
        .useMiddlewareWebChrome(createWebChromeMiddleware())
        .useMiddlewareWebClient(createWebClientMiddleware())
        .setAgentWebWebSettings(getAgentWebSettings())
        .setMainFrameErrorView(errorPage.errorLayoutId, errorPage.errorViewId)
        .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
        .createAgentWeb()
        .ready()
        .go(getUrl());

    // The data and callback arguments are unused. The scan result reaches the page later through
    // scanResultEvent and the page's own "scanResult" handler, not through this callback.
    bridgeWebView.registerHandler("requestScan", new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        scanQrCode();
      }
    });
    bridgeWebView.registerHandler("downLoadFileFromApp", new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        // The page's data string is copied unchanged, and the callback is never invoked, so the
        // page receives no reply.
        copyToClipboard(data, BaseAgentWebActivity.this);
        ToastHelper.showCenterToast(getString(R.string.copied_browser_download));
      }
    });
  }

  public void copyToClipboard(String text, Context context) {
    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    ClipData clip = ClipData.newPlainText("Label", text);
    clipboard.setPrimaryClip(clip);
  }

  public @Nullable IAgentWebSettings getAgentWebSettings() {
    return AbsAgentWebSettings.getInstance();
  }

  /**
   * The first call creates the config and later calls return the same cached instance, so
   * initAgentWeb always reads one object.
   */
  protected @NonNull ErrorPageConfig getErrorPageHolder() {
    if (errorPageHolder == null) {
      errorPageHolder = new ErrorPageConfig();
    }
    return errorPageHolder;
  }

  protected abstract @NonNull ViewGroup getWebParent();

  public @Nullable AgentWebUIControllerImplBase getUiController() {
    return null;
  }

  protected @Nullable String getUrl() {
    return null;
  }

  public @Nullable DefaultWebClient.OpenOtherPageWays getOpenOtherPageWays() {
    return null;
  }

  protected @Nullable PermissionInterceptor getPermissionInterceptor() {
    return null;
  }

  protected @Nullable WebChromeClient getWebChromeClient() {
    return null;
  }

  /**
   * 页面标题变更回调
   */
  protected void onPageTitleReceived(WebView view, String title) {
    // 默认实现为空
  }

  protected @Nullable IWebLayout getWebLayout() {
    return null;
  }

  /**
   * The title is first handled by the default middleware, then forwarded to the
   * onPageTitleReceived hook.
   */
  protected @NonNull MiddlewareWebChromeBase createWebChromeMiddleware() {
    return new MiddlewareWebChromeBase() {
      @Override
      public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        onPageTitleReceived(view, title);
      }
    };
  }

  protected @NonNull MiddlewareWebClientBase createWebClientMiddleware() {
    return new MiddlewareWebClientBase() { };
  }

  /**
   * AgentWeb's client handles page start and finish first, then the bridge client. For URL loading
   * the bridge client gets the first chance; when it claims the URL, true is returned and
   * AgentWeb's handling is skipped.
   */
  protected @Nullable WebViewClient createWebViewClient() {
    return new WebViewClient() {
      // The field captures bridgeWebView when the client is built, so this method must run after
      // onCreate has created the view.
      BridgeWebViewClient bridgeClient = new BridgeWebViewClient(bridgeWebView);

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        bridgeClient.onPageFinished(view, url);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        bridgeClient.onPageStarted(view, url, favicon);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (bridgeClient.shouldOverrideUrlLoading(view, url)) {
          return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (bridgeClient.shouldOverrideUrlLoading(view, request.getUrl().toString())) {
          return true;
        }
        return super.shouldOverrideUrlLoading(view, request);
      }
    };
  }

  protected @Nullable WebView getErrorView() {
    return null;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registration lets scanResultEvent receive scanner results. onDestroy unregisters it.
    EventBus.getDefault().register(this);
    // Created before any setContentView call, so that initAgentWeb can hand it to setWebView.
    bridgeWebView = new BridgeWebView(this);
  }

  @Override
  protected void onDestroy() {
    // agentWeb is null if setContentView was never called, so every lifecycle forward checks for
    // null first.
    if (agentWeb != null) {
      agentWeb.clearWebCache();
      agentWeb.getWebLifeCycle().onDestroy();
    }
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // AgentWeb sees the key first; only keys it does not consume reach the default activity
    // handling.
    if (agentWeb != null && agentWeb.handleKeyEvent(keyCode, event)) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onPause() {
    if (agentWeb != null) {
      agentWeb.getWebLifeCycle().onPause();
    }
    super.onPause();
  }

  @Override
  protected void onResume() {
    if (agentWeb != null) {
      agentWeb.getWebLifeCycle().onResume();
    }
    super.onResume();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void scanResultEvent(ScanResultBean event) {
    // Delivered on the main thread, so callHandler runs there. Both the pending flag and the exact
    // source literal must match.
    if (scanPending && event.getSource().equals("BaseAgentWebActivity")) {
      scanPending = false;
      String result = event.getResult();
      // An empty result is not sent to the page, but the pending flag has already been cleared, so
      // the scan is still treated as finished.
      if (!"".equals(result)) {  // 传给前端
        bridgeWebView.callHandler("scanResult", result, new CallBackFunction() {
          @Override
          public void onCallBack(String data) {
          }
        });
      }
    }
  }

  @Override
  public void setContentView(@LayoutRes int layoutResID) {
    // Each overload builds AgentWeb right after the layout is set, so calling setContentView again
    // builds it again.
    super.setContentView(layoutResID);
    initAgentWeb();
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    initAgentWeb();
  }

  /**
   * Read by initAgentWeb when it sets the main-frame error view. Because the class is nested, the
   * enclosing class can read its private fields.
   */
  protected static class ErrorPageConfig {
    private int errorLayoutId = R.layout.agentweb_error_page;
    private int errorViewId;
  }
}
