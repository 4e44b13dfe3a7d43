/*
 * Account-and-security entry screen whose account row opens the cancellation introduction, but
 * only for a logged-in user; taps made while logged out are ignored.
 */
package cn.com.elnetor.app.mftg.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.view.BackTopTitleView;

import com.gyf.immersionbar.ImmersionBar;

/**
 * 账号与安全界面
 */
public class AccountSafeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned in initView and used only to wire the back button that finishes the activity.
     */
    private BackTopTitleView topBar;
    private RelativeLayout accountInfoLayout;

    private void initView() {
        topBar = findViewById(R.id.view_setting_topbar);
        accountInfoLayout = findViewById(R.id.account_info_rl);

        accountInfoLayout.setOnClickListener(this);

        topBar.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The login state is read on every tap, so a login or logout that happens while this
        // screen is open takes effect at once.
        boolean isLogin = CommonUtil.isLogin();
        if (v.getId() == R.id.account_info_rl) {
            if (isLogin) {
                startActivity(new Intent(AccountSafeActivity.this, AccountSafeIntroduceActivity.class));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);

        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();

        // initView runs after setContentView because it looks up views in this layout.
        initView();
    }
}
