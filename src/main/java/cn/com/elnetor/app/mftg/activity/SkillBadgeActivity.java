/*
 * Shows a full-screen WebView that plays a badge animation over a backdrop fading from transparent
 * to 85% black. onCreate starts the fade, reads optional JSON parameters from the
 * "badgeParamsJson" extra, and then calls initWebView, which loads a bundled HTML asset. When that
 * page finishes loading, it receives the parameters through its startBadgeAnimation function. The
 * page reports back through the NativeBridge object, and a "badge_animation_closed" event posts a
 * SkillCompleteEvent on EventBus and finishes the activity. Back presses are ignored.
 */
package cn.com.elnetor.app.mftg.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.view.plot.SkillCompleteEvent;

import com.blankj.utilcode.util.LogUtils;
import com.gyf.immersionbar.ImmersionBar;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 技能徽章动画页（承载WebView）
 * 背景渐变黑（透明到85%黑色）→ 展示WebView徽章动画
 */
public class SkillBadgeActivity extends AppCompatActivity {

    private FrameLayout rootLayout;
    private WebView webView;
    private String paramsJson;
    /**
     * JavascriptInterface methods are called on a WebView background thread, so this main-looper
     * handler moves event handling onto the UI thread before it touches the activity.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_badge_layout);


        ImmersionBar.with(this)
                .navigationBarColor(R.color.transparent)
                .statusBarDarkFont(false)
                .fitsSystemWindows(true)
                .init();

        rootLayout = findViewById(R.id.frameLayout);

        // 1. 背景渐变：透明 → 85%黑
        webView = findViewById(R.id.webView);
        // An alpha of 1 out of 255 keeps the WebView almost fully see-through, so the root
        // layout's fading backdrop shows behind the page.
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0));

        // Runs from 0 to 0.85 over 300 ms, and onAnimationUpdate turns each value into the root
        // layout's black alpha.
        ValueAnimator bgAnim = ValueAnimator.ofFloat(0f, 0.85f);
        bgAnim.setDuration(300);
        bgAnim.addUpdateListener(this::onAnimationUpdate);
        bgAnim.start();

        // 2. 展示WebView徽章动画
        Bundle bundle = getIntent().getExtras();
        // Without this extra, paramsJson stays null and the page's startBadgeAnimation is called
        // with no argument.
        if (bundle != null && bundle.containsKey("badgeParamsJson")) {
            this.paramsJson = bundle.getString("badgeParamsJson");
        }

        // initWebView dereferences webView, so the field must be assigned before that call.
        webView = findViewById(R.id.webView);
        initWebView();
    }

    /**
     * Registered under the name "NativeBridge", so page script calls NativeBridge.onEvent with a
     * JSON string.
     */
    private class JsBridge {
        @JavascriptInterface
        public void onEvent(String jsonString) {
            try {
                // Malformed JSON is only printed here, and nothing is posted to the main thread.
                JSONObject obj = new JSONObject(jsonString);
                // A message without "event" gives an empty string, which handleEvent ignores.
                String event =  obj.optString("event", "");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleEvent(event, obj);
                    }
                });


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void handleEvent(String event, JSONObject obj) {
        // This is the only event acted on. The completion event is posted before finish() so
        // listeners get it as the page closes.
        if(event.equals("badge_animation_closed")){
            EventBus.getDefault().post(new SkillCompleteEvent());
            finish();
        }
    }


    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @SuppressWarnings("deprecation")
    private void initWebView() {


        // WebView背景透明
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);//启用 JavaScript 执行功能
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Lets the page start audio or video without a user tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);


        // consumeTouch always returns false, so every touch still reaches the WebView's own
        // handling.
        webView.setOnTouchListener((v, event) -> {
            return consumeTouch(v, event);
        });

        webView.addJavascriptInterface(new JsBridge(), "NativeBridge");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 页面加载完成后，调用WebView内动画启动方法
                if (paramsJson != null) {
                    // JSONObject.quote turns the raw text into a quoted and escaped JS string
                    // literal, and JSON.parse in the page rebuilds the object; for example,
                    // {"a":1} is sent as "{\"a\":1}".
                    view.evaluateJavascript("startBadgeAnimation(JSON.parse(" + JSONObject.quote(paramsJson) + "))", null);
                } else {
                    view.evaluateJavascript("startBadgeAnimation()", null);
                }
            }

            // Load errors are only logged, and the activity is not closed here.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                String failingUrl = request.getUrl().toString();
                String errorMessage = error.getDescription().toString();
                LogUtils.e("WebView", "失败URL: " + failingUrl + "\n错误: " + errorMessage);
            }
        });
        webView.loadUrl("file:///android_asset/ability-badge-build/ability-badge.html");
    }



    private static boolean consumeTouch(View v, MotionEvent ev) {
        return false; // 不拦截事件
    }

    private void onAnimationUpdate(ValueAnimator animation) {
        float alpha = (float) animation.getAnimatedValue();
        // Maps the animated fraction to a 0–255 alpha; for example, 0.5 gives 127 and the final
        // 0.85 gives 216.
        rootLayout.setBackgroundColor(Color.argb((int) (alpha * 255), 0, 0, 0));
    }

    /**
     * Leaving therefore relies on the page sending badge_animation_closed.
     */
    @Override
    public void onBackPressed() {
        // 禁止返回
    }

    @Override
    public void finish() {
        super.finish();
        // Uses no enter animation for the next screen and fades this one out.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before being destroyed. It is then set to null
        // so a repeated teardown skips this block.
        if (webView != null) {
            // 从父视图移除
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            // 停止所有操作
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

}
