/*
 * Runs the phone login screen in two modes: an SMS code (loginMode 1, the starting mode) and a
 * password (loginMode 2), switched by tapping the login-style row. To get a code, the phone number
 * is checked, a slide captcha popup is shown, a match requests getSlideCode, the getSlideCodeStr
 * reply's validCode is passed to sendSmsCode, and a 200 reply starts the 60-second button
 * countdown. Login needs the agreement box checked, then doLogin sends the chosen credential
 * through easyLogin. Network replies come back through onSuccess and onError and are routed by
 * action string; the user-client-infos reply connects messaging, turns on push, saves the account
 * and opens the next screen.
 */
package cn.com.elnetor.app.mftg.account;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.activity.MainActivity;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import com.blankj.utilcode.util.SpanUtils;
import cn.com.elnetor.app.mftg.util.SharedPrefsManager;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.BackTopTitleView;
import cn.com.elnetor.app.mftg.view.DiyStyleTextView;
import cn.com.elnetor.app.mftg.view.LoginPopupUtils;
import cn.com.elnetor.app.mftg.view.SwipeCaptchaView;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.util.XPopupUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestHelper;

import com.lxj.xpopup.XPopup;

/**
 * Registers itself as the click listener for the confirm button, forgot-password text, eye icon
 * and both inputs, and as the focus listener for the two inputs; other views get their own
 * anonymous listeners.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private EditText passwordInput;
    private RelativeLayout rootLayout;
    private TextView getCodeButton;
    private TextView loginStyleText;
    private RelativeLayout pwdLoginLayout;
    private RelativeLayout codeLoginLayout;
    private TextView confirmButton;
    private TextView forgetPwdText;
    private ImageView pwdShowIcon;
    /**
     * True while the password is masked; the eye-icon click passes its current value to
     * togglePasswordVisible and then flips it, so icon and masking stay in step.
     */
    private boolean passwordHidden = true;
    private TextView titleView;
    private RelativeLayout forgetPwdLayout;
    private EditText codeInput;
    private EditText phoneInput;
    /**
     * 1 means SMS-code login and 2 means password login; only the login-style row click changes
     * it, and doLogin sends nothing for any other value.
     */
    private int loginMode = 1;
    private CheckBox agreementCheckBox;
    /**
     * Created in onCreate, started only when sendSmsCode replies with code 200, and cancelled in
     * onDestroy.
     */
    private SmsCodeTimer smsTimer;

    @SuppressLint("SetTextI18n")
    private void doLogin() {
        // The phone is only checked for being empty here, unlike the get-code button, which also
        // checks the exact mobile format.
        final String str_phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(str_phone)) {
            ToastHelper.showCenterToast(getString(R.string.input_phone_number));
            return;
        }
        // The mode picks which field is sent as the credential, and the number passed as the third
        // argument matches the mode; the same prompt string is shown for an empty code and an
        // empty password.
        if (loginMode == 1) {
            String str_code = codeInput.getText().toString().trim();
            if (TextUtils.isEmpty(str_code)) {
                ToastHelper.showCenterToast(getString(R.string.pls_input_pwd_bind));
                return;
            }
            // The reply is not handled here; it arrives later through onSuccess or onError with
            // the easyLogin action.
            RequestHelper.getInstance().easyLogin(str_phone, str_code, 1, LoginActivity.this);
        } else if (loginMode == 2) {
            String str_pwd = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(str_pwd)) {
                ToastHelper.showCenterToast(getString(R.string.pls_input_pwd_bind));
                return;
            }
            RequestHelper.getInstance().easyLogin(str_phone, str_pwd, 2, LoginActivity.this);
        }
    }

    final void slideView(TextView textView, boolean isShow) {
        // Returns early when the view is already in the wanted state, so repeated calls do not
        // replay the animation.
        if ((textView.getVisibility() == View.VISIBLE) == isShow) {
            return;
        }
        // Offsets are fractions of the view's own height: showing slides it from one height below
        // (1) up to its place (0), and hiding does the reverse.
        float toYDelta = isShow ? 0f : 1f;
        float fromYDelta = isShow ? 1f : 0f;
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF, toYDelta);
        animation.setDuration(333);
        textView.setAnimation(animation);
        // Visibility changes at once; the attached 333 ms animation supplies the visible slide.
        textView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Must run after initViews, because every view field it touches is null until then.
     */
    private void initListeners() {
        confirmButton.setOnClickListener(this);
        forgetPwdText.setClickable(true);
        forgetPwdText.setOnClickListener(this);
        pwdShowIcon.setOnClickListener(this);
        phoneInput.setOnClickListener(this);
        passwordInput.setOnClickListener(this);
        phoneInput.setOnFocusChangeListener(this);
        passwordInput.setOnFocusChangeListener(this);
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        rootLayout = findViewById(R.id.ll);
        agreementCheckBox = findViewById(R.id.checkBox);
        // Starts unchecked on every creation, so the first confirm tap shows the agreement popup
        // instead of logging in.
        agreementCheckBox.setChecked(false);
        titleView = findViewById(R.id.title1);
        phoneInput = findViewById(R.id.nickname_et);
        passwordInput = findViewById(R.id.password_et);
        codeInput = findViewById(R.id.et_vcode);
        forgetPwdLayout = findViewById(R.id.forget_pwd_rl);
        getCodeButton = findViewById(R.id.btn_login_get_code);
        loginStyleText = findViewById(R.id.loginStyleTv);
        pwdLoginLayout = findViewById(R.id.rl_login_pwd);
        codeLoginLayout = findViewById(R.id.rl_login_code);
        confirmButton = findViewById(R.id.view_login_confirm);
        forgetPwdText = findViewById(R.id.forget_pwd_tv);
        pwdShowIcon = findViewById(R.id.pwd_show);
        BackTopTitleView topBar = findViewById(R.id.view_login_topbar);

        // The eye icon starts with the hidden image, matching passwordHidden being true and the
        // password field masked.
        CommonUtil.showLocalImage(this, pwdShowIcon, R.mipmap.hidden_code);
        topBar.setTitleText(" ");
        topBar.setRightTextVisible(false);

        // In the starting code mode, the label offers the other mode (password login) and the
        // title is shown.
        loginStyleText.setText(getString(R.string.phone_password_login_text));
        titleView.setVisibility(View.VISIBLE);

        findViewById(R.id.loginStyleRl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips between the modes and swaps the code and password layouts; the
                // forgot-password row is shown only in password mode.
                if (loginMode == 1) {
                    loginMode = 2;
                    loginStyleText.setText(getString(R.string.phone_code_login_text));
                    titleView.setVisibility(View.GONE);
                    forgetPwdLayout.setVisibility(View.VISIBLE);
                    codeLoginLayout.setVisibility(View.GONE);
                    pwdLoginLayout.setVisibility(View.VISIBLE);
                } else {
                    loginMode = 1;
                    loginStyleText.setText(getString(R.string.phone_password_login_text));
                    titleView.setVisibility(View.VISIBLE);

                    forgetPwdLayout.setVisibility(View.GONE);

                    codeLoginLayout.setVisibility(View.VISIBLE);
                    pwdLoginLayout.setVisibility(View.GONE);
                }
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = phoneInput.getText().toString().trim();
                if(TextUtils.isEmpty(phone)) {
                    ToastHelper.showCenterToast(getString(R.string.input_phone_number));
                    return;
                }
                // A phone that is non-empty but fails the exact mobile check gets its own error
                // toast, and no captcha is shown.
                if(!RegexUtils.isMobileExact(phone)) {
                    ToastHelper.showCenterToast(getString(R.string.input_phone_regex_error));
                    return;
                }
                // A captcha match later calls getSlideCode with this same phone string.
                showSlideCaptcha(LoginActivity.this, phone);
            }
        });
        topBar.setLeftBackClickListener(this::finish);

        // 同意协议和隐私政策设置
        SpanUtils.with((TextView) findViewById(R.id.userAgreement))
           .append(getString(R.string.login_agree_agreement))
           .append(getString(R.string.login_user_agreement)).setClickSpan(new ClickableSpan() {
                   // Each of the three click spans opens UserAgreementActivity with a different
                   // policy_type extra: userAgreement, privacyClause and childrenPrivacyClause.
                   @Override
                   public void onClick(@NonNull View widget) {
                       Intent intent = new Intent(LoginActivity.this, UserAgreementActivity.class);
                       intent.putExtra("policy_type", "userAgreement");
                       startActivity(intent);
                   }
                   @Override
                   public void updateDrawState(@NonNull TextPaint ds) {
                       // Opaque blue ARGB colour with no underline, the same for all three links.
                       ds.setColor(0xff0345f7);
                       ds.setUnderlineText(false);
                   }
               })
           .append("、")
           .append(getString(R.string.login_privacy_policy)).setClickSpan(new ClickableSpan() {
                   @Override
                   public void onClick(@NonNull View widget) {
                       Intent intent = new Intent(LoginActivity.this, UserAgreementActivity.class);
                       intent.putExtra("policy_type", "privacyClause");
                       startActivity(intent);
                   }
                   @Override
                   public void updateDrawState(@NonNull TextPaint ds) {
                       ds.setColor(0xff0345f7);
                       ds.setUnderlineText(false);
                   }
               })
           .append(getString(R.string.login_and_agreement))
           .append(getString(R.string.login_children_privacy))
           .setClickSpan(new ClickableSpan() {
                   @Override
                   public void onClick(@NonNull View widget) {
                       Intent intent = new Intent(LoginActivity.this, UserAgreementActivity.class);
                       intent.putExtra("policy_type", "childrenPrivacyClause");
                       startActivity(intent);
                   }

                   @Override
                   public void updateDrawState(@NonNull TextPaint ds) {
                       ds.setColor(0xff0345f7);
                       ds.setUnderlineText(false);
                   }
               })
           .create();

        SharedPrefsManager.getInstance().getUserInfo("pwd");
        String setting_account = SharedPrefsManager.getInstance().getUserInfo("setting_account");
        CommonUtil.getToken();
        // The phone field is prefilled only when a saved account exists and matches the mobile
        // pattern.
        if(setting_account != null && RegexUtils.isMobileExact(setting_account)) {
            phoneInput.setText(setting_account);
        }
    }

    /**
     * Closes the captcha popup; used by the popup's close image.
     */
    private static void dismissPopupView(BasePopupView dialogPopupView, View view) {
        dialogPopupView.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_pwd_tv:
                ForgetPwdActivity.launch(this);
                break;
            case R.id.nickname_et:
                // Clearing focus and then requesting it again makes each tap on the field pass
                // through onFocusChange.
                phoneInput.clearFocus();
                phoneInput.setFocusableInTouchMode(true);
                phoneInput.requestFocus();
                break;
            case R.id.password_et:
                passwordInput.clearFocus();
                passwordInput.setFocusableInTouchMode(true);
                passwordInput.requestFocus();
                break;
            case R.id.pwd_show:
                // The current flag is passed before flipping: while masked (true) the call reveals
                // the text and shows the open-eye icon, then the flag becomes false, so the next
                // tap masks it again.
                togglePasswordVisible(passwordHidden);
                passwordHidden = !passwordHidden;
                break;
            case R.id.view_login_confirm:
                // While the agreement box is unchecked, LoginPopupUtils is shown with the checkbox
                // and root layout, and the login request is not sent.
                if(!agreementCheckBox.isChecked()) {
                    LoginPopupUtils.show(this, agreementCheckBox, rootLayout);
                } else {
                   doLogin();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // 状态栏文字图标
        ImmersionBar.with(this)
                .navigationBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init();

        // Views are looked up before listeners are attached, because initListeners uses the fields
        // that initViews fills.
        initViews();
        initListeners();
        String setting_account = SharedPrefsManager.getInstance().getUserInfo("setting_account");
        if(RegexUtils.isMobileExact(setting_account)) {
            phoneInput.setText(setting_account);
        }

        // 验证码时间
        smsTimer = new SmsCodeTimer(60*1000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(smsTimer != null) {
            // Stops the ticks so the countdown no longer updates the button after the screen is
            // gone.
            smsTimer.cancel();
        }

        if(getCurrentFocus() != null)
            hideKeyBoard(getCurrentFocus().getWindowToken());

        // Dismisses any agreement popup still open when the screen is destroyed.
        LoginPopupUtils.dismissPopup();
    }

    @Override
    public void onError(final String response, String action, int actionId) {
        super.onError(response, action, actionId);

        // Only easyLogin failures are handled here: the server's response text is shown as a toast
        // and the wait dialog is closed, on the main thread through runOnUiThread.
        if (action.contains("api/mobile/easyLogin")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showCenterToast(response);
                    hideWaitDialog();
                }
            });
        }
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        // Marks the focused field as activated and the other as not; any view other than the phone
        // field counts as the password field, and losing focus changes nothing.
        if (v.getId() == R.id.nickname_et) {
            if (hasFocus) {
                phoneInput.setActivated(true);
                passwordInput.setActivated(false);
            }
        } else {
            if (hasFocus) {
                passwordInput.setActivated(true);
                phoneInput.setActivated(false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // When a login is already recorded, the screen closes on resume instead of staying on top.
        if(CommonUtil.isLogin()) {
            finish();
        }

        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            hideKeyBoard(getCurrentFocus().getWindowToken());
        }
    }

    @Override
    public void onSuccess(String response, String action, int actionId) {
        super.onSuccess(response, action, actionId);

        if (action.equals("api/mobile/testLogin")) {
            passwordInput.getText().toString().equals("");
        } else if(action.equals("api/mobile/user-client-infos")) {
            // msgService comes from the base class and is connected only when it is present.
            if (msgService != null) {
                msgService.connect();
            }

            CloudPushService pushService = PushServiceFactory.getCloudPushService();
            // After the push channel opens, the device id is bound as a tag of type 1; both
            // outcomes of the bind are only logged, and a failure to open the channel is ignored.
            pushService.turnOnPushChannel(new CommonCallback() {
                @Override
                public void onSuccess(String s) {
                    pushService.bindTag(1,
                       new String[] {pushService.getDeviceId()}, null, new CommonCallback(){
                            @Override
                            public void onSuccess(String s) {
                                LogUtils.e(s);
                            }

                            @Override
                            public void onFailed(String s, String s1) {
                                LogUtils.e(s+"\n"+s1);
                            }
                        });
                }

                @Override
                public void onFailed(String s, String s1) {
                }
            });

            String str_phone = phoneInput.getText().toString().trim();
            String str_user_pwd = passwordInput.getText().toString().trim();
            SharedPrefsManager.getInstance().putUserInfo("pwd", str_user_pwd);//存储用户密码
            // The saved account is what initViews and onCreate read to prefill the phone field
            // next time.
            SharedPrefsManager.getInstance().putUserInfo("setting_account", str_phone);
            SharedPrefsManager.getInstance().putUserInfo("login_type", "PHONE");
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A missing recordInfo reads as false, so a reply without it leads to
                // XtgRecordActivity instead of MainActivity.
                boolean recordInfo = jsonObject.optBoolean("recordInfo");
                if (recordInfo) {
                    // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the next
                    // screen does not return to this login screen.
                    startActivity(new Intent(LoginActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                } else {
                    startActivity(new Intent(LoginActivity.this, XtgRecordActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
                finish();
                overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }  else if(action.startsWith("api/mobile/getSlideCodeStr")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A missing code defaults to 0, which counts as a failure and shows the network
                // error toast.
                int retCode = jsonObject.optInt("code", 0);
                if(retCode != 200) {
                    ToastHelper.showCenterToast(getString(R.string.network_wrong));
                    return;
                }

                String validCode = jsonObject.optString("validCode");
                // The phone is read again from the input when the reply arrives, so an edit made
                // while waiting changes the number the code goes to.
                final String phone = phoneInput.getText().toString().trim();

                // 发送手机验证码
                RequestHelper.getInstance().sendSmsCode(phone, validCode, LoginActivity.this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(action.startsWith("api/mobile/sendSmsCode")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only code 200 starts the countdown; any other code, for example 500, is added to
                // the end of the failure message.
                int retCode = jsonObject.optInt("code");
                if(retCode == 200) {
                    if(smsTimer !=null) {
                        smsTimer.start();
                    }
                } else {
                    ToastHelper.showCenterToast(getString(R.string.get_code_fail) + retCode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch-down that reaches the activity itself hides the keyboard of the focused view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                hideKeyBoard(getCurrentFocus().getWindowToken());
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Inner class, so it updates the outer activity's getCodeButton directly.
     */
    class SmsCodeTimer extends CountDownTimer {
        public SmsCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onFinish() {
            // When the countdown ends, the original label and background come back and the button
            // can be tapped again.
            if (getCodeButton != null) {
                getCodeButton.setText(getString(R.string.phone_get_code));
                getCodeButton.setBackgroundResource(R.drawable.bg_newcomer_guide_btn);
                getCodeButton.setEnabled(true);
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            if (getCodeButton != null) {
                getCodeButton.setEnabled(false);
                getCodeButton.setBackgroundResource(R.drawable.verfy_code_btn_shape_unclick);
                // Seconds use integer division: 59400 ms left shows as 59, so the label reads the
                // get-code text followed by "(59)".
                getCodeButton.setText(getString(R.string.phone_get_code) + "(" + millisUntilFinished / 1000 + ")");
            }
        }
    }


    // 显示或者隐藏密码
    public void togglePasswordVisible(boolean visibale) {
        // True shows plain text with the open-eye image; false masks the text and shows the hidden
        // image.
        if (visibale) {
            CommonUtil.showLocalImage(LoginActivity.this, pwdShowIcon, R.mipmap.show_code);
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            CommonUtil.showLocalImage(LoginActivity.this, pwdShowIcon, R.mipmap.hidden_code);
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /*----------------------------短信验证码处理------------------------------*/

    public BasePopupView showSlideCaptcha(Context context, final String phone) {
        // Screen-based size: on a 1080 px wide screen, viewWidth is 864 and viewHeight is
        // (int)(864 × 0.65) = 561; the fixed popup width of 342.4 dp is about 1027 px at density
        // 3, giving viewPopupHeight (int)(1027 × 0.65) = 667.
        double verifyCodeWidth = 0.8;
        double verifyCodeHeight = 0.65;

        int windowWidth =  ScreenUtils.getScreenWidth();

        int viewWidth = (int) (windowWidth * verifyCodeWidth);
        int viewPopupWith =  XPopupUtils.dp2px(context,342.4f);

        int viewHeight = (int) (viewWidth * verifyCodeHeight);
        int viewPopupHeight =  (int) (viewPopupWith * verifyCodeHeight);

        final BasePopupView dialogPopupView = new XPopup.Builder(context)
           .hasShadowBg(false)
           .maxWidth(viewWidth)
           .popupWidth(viewPopupWith)
           .maxHeight(viewHeight)
           .popupHeight(viewPopupHeight)
           .isDestroyOnDismiss(true).dismissOnBackPressed(false).dismissOnTouchOutside(false)
           .asConfirm("", "", getString(R.string.cancel), getString(R.string.i_got_it), null, null, true, R.layout.xpopup_swipe_captcha_view_dialog);

        dialogPopupView.show();

        RelativeLayout captchaRoot = (RelativeLayout) dialogPopupView.findViewById(R.id.rl);
        TextView tipsTextView = (TextView) dialogPopupView.findViewById(R.id.tv);
        ImageView imageView = (ImageView) dialogPopupView.findViewById(R.id.swip_captcha_iv);
        SwipeCaptchaView swipeCptchaView = (SwipeCaptchaView) dialogPopupView.findViewById(R.id.swipeCaptchaView);
        final DiyStyleTextView dragTextView = (DiyStyleTextView) dialogPopupView.findViewById(R.id.drag_tv_tips);
        RelativeLayout dragLayout = (RelativeLayout) dialogPopupView.findViewById(R.id.dragBarRl);
        final SeekBar dragBar = (SeekBar) dialogPopupView.findViewById(R.id.dragBar);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupView(dialogPopupView, v);
            }
        });

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)tipsTextView.getLayoutParams();
        // Margins use the smaller of each size pair; with the numbers above, top is (int)(561 ×
        // 0.082) = 46 and left is (int)(864 × 0.1) = 86.
        layoutParams.topMargin = (int) (Math.min(viewHeight, viewPopupHeight) * 0.082);
        layoutParams.leftMargin = (int) (Math.min(viewWidth, viewPopupWith) * 0.1);
        tipsTextView.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) captchaRoot.getLayoutParams();
        layoutParams.topMargin = (int) (Math.min(viewHeight, viewPopupHeight) * 0.04);
        layoutParams.leftMargin = (int) (Math.min(viewWidth, viewPopupWith) * 0.04);
        layoutParams.rightMargin= (int) (Math.min(viewWidth, viewPopupWith) * 0.04);
        // The captcha area is 80% of the smaller width and 24% of it in height, so 691 by 207 for
        // a width of 864.
        layoutParams.width = (int) (Math.min(viewWidth, viewPopupWith) * 0.8);
        layoutParams.height = (int) (Math.min(viewWidth, viewPopupWith) * 0.24);
        captchaRoot.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) dragLayout.getLayoutParams();
        layoutParams.topMargin = (int) (Math.min(viewHeight, viewPopupHeight) * 0.10);
        layoutParams.leftMargin = (int) (Math.min(viewWidth, viewPopupWith) * 0.04);
        layoutParams.rightMargin= (int) (Math.min(viewWidth, viewPopupWith) * 0.04);
        dragLayout.setLayoutParams(layoutParams);


        // Each popup starts with the puzzle piece at 0 over the bundled background image.
        swipeCptchaView.setCurrentSwipeValue(0);
        swipeCptchaView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.hdyzm_bg));
        swipeCptchaView.setOnCaptchaMatchCallback(new SwipeCaptchaView.OnCaptchaMatchCallback() {
            @Override
            public void matchSuccess(SwipeCaptchaView swipeCaptchaView) {
                // A match disables the bar so the piece can no longer be moved; a failed match
                // does nothing here, because the release handler below deals with it.
                dragBar.setEnabled(false);
            }

            @Override
            public void matchFailed(SwipeCaptchaView swipeCaptchaView) {

            }
        });

        dragBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar's progress is used directly as the swipe position.
                swipeCptchaView.setCurrentSwipeValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The maximum is set again at the start of each drag from the captcha's own
                // maximum, so the bar's range matches the captcha's.
                dragBar.setMax(swipeCptchaView.getMaxSwipeValue());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The match is checked only when the finger lifts. On failure, the error tip
                // slides in and the bar is reset after one second. On success, the tip shows, the
                // popup is dismissed on the next message loop, the bar resets after a second, and
                // getSlideCode is requested.
                if (!swipeCptchaView.matchCaptcha()) {
                    dragTextView.setText(getString(R.string.security_verification_fail_toast));
                    slideView(dragTextView, true);
                    dragTextView.postDelayed(() -> resetSlider(dragTextView, dragBar), 1000);
                } else {
                    dragTextView.setText(getString(R.string.security_verification_success_toast));
                    slideView(dragTextView, true);
                    dragTextView.postDelayed(() -> resetSliderAfterSuccess(dragTextView, dragBar), 1000);
                    dragTextView.postDelayed(() -> dialogPopupView.dismiss(), 0);

                    // 请求获取validCode
                    RequestHelper.getInstance().getSlideCode(phone, LoginActivity.this);
                }

            }

            // Hides the tip, enables the bar again and animates its progress from the value it had
            // down to 0 over 333 ms; for a progress of 80, a rate of 0.5 gives 40.
            private void resetSlider(DiyStyleTextView dragTextView, SeekBar dragBar) {
                slideView(dragTextView, false);
                dragBar.setEnabled(true);
                final int progress = dragBar.getProgress();
                ValueAnimator progressAnimator = ValueAnimator.ofFloat(1, 0);
                progressAnimator.setDuration(333).start();
                progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float rate = (float) animation.getAnimatedValue();
                        dragBar.setProgress((int) (progress * rate));
                    }
                });
            }

            // Same steps as resetSlider, used after a match; it also enables the bar again after
            // matchSuccess disabled it.
            private void resetSliderAfterSuccess(DiyStyleTextView dragTextView, SeekBar dragBar) {
                slideView(dragTextView, false);
                dragBar.setEnabled(true);
                final int progress = dragBar.getProgress();
                ValueAnimator progressAnimator = ValueAnimator.ofFloat(1, 0);
                progressAnimator.setDuration(333).start();
                progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float rate = (float) animation.getAnimatedValue();
                        dragBar.setProgress((int) (progress * rate));
                    }
                });
            }


        });

        // The popup is returned already shown, with all of its listeners attached.
        return dialogPopupView;
    }
}
