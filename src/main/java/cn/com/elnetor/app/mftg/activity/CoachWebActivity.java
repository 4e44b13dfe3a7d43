/*
 * Shows a web page on top of BaseAgentWebActivity, supplying the container view and the URL from
 * the url_key extra. It sets up a toolbar whose back arrow finishes the activity, and it shows
 * each page title shortened to ten characters.
 */
package cn.com.elnetor.app.mftg.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import cn.com.elnetor.app.mftg.R;

import com.gyf.immersionbar.ImmersionBar;

public class CoachWebActivity extends BaseAgentWebActivity {

    @NonNull
    @Override
    protected ViewGroup getWebParent() {
        return (ViewGroup) findViewById(R.id.container);
    }

    @Nullable
    @Override
    protected String getUrl() {
        // Null when the starting intent carries no url_key extra.
        return getIntent().getStringExtra("url_key");
    }
    private TextView titleText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(R.color.white).init();
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.container);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        // An empty toolbar title leaves the custom toolbar_title view as the only title text.
        toolbar.setTitle("");

        titleText = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // agentWeb gets each key event first; the default handling runs only when it does not
        // consume it.
        if (agentWeb != null && agentWeb.handleKeyEvent(keyCode, event))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPageTitleReceived(WebView view, String title) {
        super.onPageTitleReceived(view,title);
        // Titles longer than ten characters are cut, so "Training Plan A" (15) shows "Training
        // P...". A title of exactly ten characters stays whole.
        if (!TextUtils.isEmpty(title)&&title.length()>10){
            title = title.substring(0,10).concat("...");
        }
        titleText.setText(title);
    }
}
