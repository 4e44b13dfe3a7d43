/*
 * Shows one of three policy pages in a WebView, chosen by the "policy_type" extra: the user
 * agreement, the privacy policy or the children's privacy policy. The locale picks the Chinese or
 * the English page, and the top bar title is set to match. A missing or unknown type leaves the
 * WebView empty and the title as the layout sets it; the back button closes the screen.
 */
package cn.com.elnetor.app.mftg.account;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.util.LocaleUtils;
import cn.com.elnetor.app.mftg.view.BackTopTitleView;

import com.gyf.immersionbar.ImmersionBar;

public class UserAgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        ImmersionBar.with(this).navigationBarColor(R.color.white).statusBarDarkFont(true).init();

        WebView webView = (WebView)findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // A fixed text zoom of 100 percent keeps the page text at its own size whatever font scale
        // the system uses.
        webSettings.setTextZoom(100);

        String policyType = getIntent().getStringExtra("policy_type");
        // Without the extra, no page is loaded and no title is set.
        if(policyType != null) {
            if(policyType.equals("userAgreement")){
                webView.loadUrl(LocaleUtils.isChinese() ? "https://www.appdocs.example/app/www/mftgprotocol.html":"https://www.appdocs.example/app/www/mftgprotocol_en.html");
                ((BackTopTitleView) findViewById(R.id.view_setting_agreement_topbar)).setTitleText(getString(R.string.login_user_agreement));
            }
            else if(policyType.equals("privacyClause")) {
                webView.loadUrl(LocaleUtils.isChinese() ? "https://www.appdocs.example/app/www/mftgprivacy.html":"https://www.appdocs.example/app/www/mftgprivacy_en.html");
                ((BackTopTitleView) findViewById(R.id.view_setting_agreement_topbar)).setTitleText(getString(R.string.login_privacy_policy));
            }
            else if(policyType.equals("childrenPrivacyClause")) {
                webView.loadUrl(LocaleUtils.isChinese() ? "https://www.appdocs.example/app/www/mftgchildprivacy.html":"https://www.appdocs.example/app/www/mftgchildprivacy_en.html");
                ((BackTopTitleView) findViewById(R.id.view_setting_agreement_topbar)).setTitleText(getString(R.string.login_children_privacy));
            }
        }

        ((BackTopTitleView) findViewById(R.id.view_setting_agreement_topbar)).setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                // Back in the top bar closes the screen.
                UserAgreementActivity.this.finish();
            }
        });
    }

}
