/*
 * Account management screen: shows the masked phone number and offers changing the password,
 * binding WeChat, and logging out. initView decides which optional rows are visible and points
 * every clickable row at onClick. WeChat binding puts WXEntryActivity into bind mode and registers
 * a listener through its static setter before starting the WeChat login through LoadingHelper;
 * onDestroy sets that listener back to null. Server replies come back through the base class's
 * onSuccess and onError and are told apart by request path prefix. A bind result shows a toast and
 * may refresh the account. A logout error, or a logout reply with code 0 or -1, sends the user to
 * the login chooser with the task cleared.
 */
package cn.com.elnetor.app.mftg.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.net.RequestHelper;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.account.ForgetPwdActivity;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.activity.ChoseLoginActivity;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.LocaleUtils;
import cn.com.elnetor.app.mftg.util.LoadingHelper;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.AppConstants;
import cn.com.elnetor.app.mftg.view.BackTopTitleView;
import cn.com.elnetor.app.mftg.view.SettingGroupView;
import cn.com.elnetor.app.mftg.view.XpopupBottomLoginOut;
import cn.com.elnetor.app.mftg.wxapi.WXEntryActivity;

import com.gyf.immersionbar.ImmersionBar;

import session.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import com.lxj.xpopup.XPopup;

/**
 * 账号管理
 */
public class AccountManageActivity extends BaseActivity implements View.OnClickListener {


    /**
     * 初始化界面
     */
    private void initView() {

        //变更登录密码
        SettingGroupView changePwd = findViewById(R.id.view_account_manage_change_pwd);
        //微信绑定
        SettingGroupView bindWeixin = findViewById(R.id.view_weixin);
        //手机号码
        SettingGroupView view = (SettingGroupView) findViewById(R.id.tv_account_manage_phone);

        // The phone row gets this listener too, but onClick has no case for its id.
        changePwd.setOnClickListener(this);
        bindWeixin.setOnClickListener(this);
        view.setOnClickListener(this);

        //可选项显示处理
        if ("zh_Simp".equalsIgnoreCase(LocaleUtils.getLocaleCode())) {
            if (CommonUtil.isWeixinLogin()) {
                findViewById(R.id.account_manage_change_pwd_layer).setVisibility(View.GONE);
            } else {
                findViewById(R.id.account_manage_change_pwd_layer).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.account_manage_change_pwd_layer).setVisibility(View.GONE);
        }
        //先隐藏修改绑定手机号
        findViewById(R.id.rl_account_manage_change_phone).setVisibility(View.GONE);
        findViewById(R.id.rl_account_manage_change_phone).setOnClickListener(this);
        findViewById(R.id.btn_setting_account_logout).setOnClickListener(this);

        //setting user phone
        String phoneNum = StringUtils.maskPhone(UserInfoBean.getMyInfo().phone);
        view.setData(getString(R.string.modify_phone_number), phoneNum, false, true);

        BackTopTitleView backTopTitleView = findViewById(R.id.view_account_manage_topbar);
        backTopTitleView.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_account_manage_change_pwd://修改密码
                ForgetPwdActivity.launch(this);
                break;

            case R.id.view_weixin://绑定微信
                // Bind mode and the listener are set before the login starts so that the WeChat
                // result is handled as a bind here. The listener is held through a static setter,
                // so onDestroy must clear it.
                WXEntryActivity.setBindMode(true);
                WXEntryActivity.setOnWeChatSuccessListener(new WXEntryActivity.WeChatLoginListener() {
                    @Override
                    public void onLoginSuccess(int loginType, String token) {
                        // Only loginType 2 counts as a bind result here; any other type is
                        // ignored, and the fail callback below applies the same filter.
                        if (loginType != 2) {
                            return;
                        }
                        ToastHelper.showCenterToast(getString(R.string.msg_success_bind_wechat));
                        // After a successful bind the account info is requested again.
                        RequestHelper.getInstance().getAccount(AccountManageActivity.this);
                    }

                    @Override
                    public void onLoginFail(int type) {
                        if (type != 2) {
                            return;
                        }
                        ToastHelper.showCenterToast(getString(R.string.msg_fail_bind_wechat));
                    }
                });
                // Both the success and the failure of the WeChat login task just close the wait
                // dialog; the bind outcome itself comes through the listener above.
                LoadingHelper.with(this)
                        .setAppId(AppConstants.appId)
                        .login(new LoadingHelper.LoginTaskListener() {

                            @Override
                            public void onFail() {
                                hideWaitDialog();
                            }

                            @Override
                            public void onSuccess() {
                                hideWaitDialog();
                            }
                        });
                break;

            case R.id.rl_account_manage_change_phone://修改绑定手机号
                Intent intent = new Intent(this, ChangePhoneAty.class);
                startActivity(intent);
                break;

            case R.id.btn_setting_account_logout://退出登录
                showLogoutDialog();
                break;
        }
    }



    /**
     * 显示退出弹窗
     */
    private void showLogoutDialog() {
        // Back or an outside touch dismisses the sheet. Only the confirm button sends the logout
        // request, and cancel does nothing.
        new XPopup.Builder(this)
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(true)
                .asCustom(new XpopupBottomLoginOut(this, new XpopupBottomLoginOut.OnTipClickListener() {
                    @Override
                    public void OnTipClick() {
                        // The reply to this request is handled in onSuccess and onError under the
                        // "api/mobile/logout" path.
                        RequestHelper.getInstance().logout(AccountManageActivity.this);
                    }

                    @Override
                    public void OnCancelClick() {

                    }
                })).show();


    }

    /**
     * CLEAR_TASK together with NEW_TASK leaves the login chooser as the only activity, so back
     * cannot return to the signed-in screens.
     */
    private void redirectToLogin() {
        Intent intent = new Intent(AccountManageActivity.this, ChoseLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_account_manage);

        // 初始化状态栏颜色
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This clears the listener that was registered statically for WeChat binding, so no later
        // WeChat result reaches this finished activity.
        WXEntryActivity.setOnWeChatSuccessListener(null);
    }

    @Override
    public void onError(String error, String path, final int actionId) {
        super.onError(error, path, actionId);
        // Paths are matched by prefix, so a path that carries query text after the fixed part
        // still matches.
        if (path.startsWith("api/mobile/bound/otherAccount")) {
            ToastHelper.showCenterToast(getString(R.string.msg_fail_bind_other));
        } else if (path.startsWith("api/mobile/logout")) {
            // A failed logout request still clears the token and leaves for the login chooser, so
            // the user is never kept signed in because of a network error.
            logoutAndClearToken();
            //退出不管有没有返回都走
            Intent intent = new Intent(AccountManageActivity.this, ChoseLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
        }
    }

    @Override
    public void onSuccess(String result, String path, int actionId) {
        super.onSuccess(result, path, actionId);
        if (path.startsWith("api/mobile/bound/otherAccount")) {
            try {
                JSONObject jb = new JSONObject(result);
                // A missing errorCode counts as -1, which means failure. 0 shows the success toast
                // and refreshes the account, and -2 shows the server's own "message". For example,
                // {"errorCode":-2,"message":"x"} shows a toast reading "x".
                int errCode = jb.optInt("errorCode",-1);
                if(errCode == 0){
                    ToastHelper.showCenterToast(getString(R.string.msg_success_bind_other));
                    RequestHelper.getInstance().getAccount(AccountManageActivity.this);
                }else if(errCode == -2){
                    ToastHelper.showCenterToast(jb.optString("message",""));
                }else {
                    ToastHelper.showCenterToast(getString(R.string.msg_fail_bind_other));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (path.startsWith("api/mobile/logout")) {
            try {
                Log.e("HTTPRequestHelper", "onSuccess: "+result);
                JSONObject jb = new JSONObject(result);
                // optInt without a default returns 0 when the key is missing, so a reply with no
                // errorCode counts as a successful logout.
                final int error = jb.optInt("errorCode");
                // The session is told about the logout for every reply that parses, before the
                // code is checked. Code 0 also clears the token, -1 only redirects, and any other
                // code leaves the user on this screen.
                SessionManager.getInstance().onLogout();
                if (error == 0) {
                    logoutAndClearToken();
                    redirectToLogin();
                } else if (error == -1) {
                    redirectToLogin();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (path.startsWith("api/mobile/user-client-infos")) {

        }
    }
}
