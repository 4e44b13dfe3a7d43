/*
 * Screen for resetting a forgotten password by phone number. Getting a code takes three steps: the
 * slide captcha popup is passed, the validCode from the slide-code reply is forwarded to the SMS
 * request, and an SMS reply with code 200 starts a 60-second countdown on the code button. The
 * confirm button validates phone, code, password and the agreement box before sending the reset
 * request. A reset reply with errorCode 0 saves the phone and password and calls easyLogin, and a
 * later user-client-infos reply opens the main screen in a cleared task. All replies arrive
 * through onSuccess and onError, told apart by request path prefix.
 */
package cn.com.elnetor.app.mftg.account;

import android.app.Activity;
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
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.SharedPrefsManager;
import cn.com.elnetor.app.mftg.view.BackTopTitleView;
import cn.com.elnetor.app.mftg.view.DiyStyleTextView;
import cn.com.elnetor.app.mftg.view.LoginPopupUtils;
import cn.com.elnetor.app.mftg.view.SwipeCaptchaView;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.util.XPopupUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestHelper;

import com.lxj.xpopup.XPopup;

public class ForgetPwdActivity extends BaseActivity {

    private EditText phoneEdit, passwordEdit, vcodeEdit;
    private TextView getVcodeButton;
    private View confirmButton;
    /**
     * True while the password field masks its text. The eye icon passes it to
     * togglePasswordVisible and then flips it.
     */
    private boolean passwordHidden = true;
    private ImageView pwdShowIcon;
    /**
     * Created in initListeners with 60 s and 1 s ticks. It is started only after a successful SMS
     * reply and cancelled in onDestroy.
     */
    private VcodeCountDownTimer countDownTimer;

    private RelativeLayout agreementLayout;
    private CheckBox agreementCheckBox;

    /**
     * Slides a tip view in from below, or out downward, over 333 ms. It returns early when the
     * view is already in the requested state, so repeated calls don't replay the animation. Only
     * VISIBLE counts as shown, so an INVISIBLE view is treated as hidden.
     */
    final void slideVisibility(final TextView dragTipsTv, final boolean beVisible) {
        if ((dragTipsTv.getVisibility() == View.VISIBLE) == beVisible) return;
        // Y values are fractions of the view's own height. Showing moves from 1 (one full height
        // down) to 0, and hiding moves from 0 to 1.
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, beVisible ? 1 : 0,
                Animation.RELATIVE_TO_SELF, beVisible ? 0 : 1);
        anim.setDuration(333);
        dragTipsTv.setAnimation(anim);
        dragTipsTv.setVisibility(beVisible ? View.VISIBLE : View.GONE);
    }

    private void initListeners() {
        BackTopTitleView view = findViewById(R.id.back_forgetpwd);
        view.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        TextView userAgreement = findViewById(R.id.userAgreement);
        // Builds one agreement line with three tappable spans. Each span opens
        // UserAgreementActivity with a different policy_type extra, and setClickSpan applies to
        // the text appended just before it.
        SpanUtils.with(userAgreement)
            .append(getString(R.string.login_agree_agreement))
            .append(getString(R.string.login_user_agreement))
            .setClickSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(ForgetPwdActivity.this, UserAgreementActivity.class);
                    intent.putExtra("policy_type", "userAgreement");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Link text is drawn in a fixed blue without underline, and all three spans
                    // use this same style.
                    ds.setColor(0xFF0345F7);
                    ds.setUnderlineText(false);
                }
            })
            .append("、")
            .append(getString(R.string.login_privacy_policy))
            .setClickSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(ForgetPwdActivity.this, UserAgreementActivity.class);
                    intent.putExtra("policy_type", "privacyClause");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(0xFF0345F7);
                    ds.setUnderlineText(false);
                }
            })
            .append(getString(R.string.login_and_agreement))
            .append(getString(R.string.login_children_privacy))
            .setClickSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(ForgetPwdActivity.this, UserAgreementActivity.class);
                    intent.putExtra("policy_type", "childrenPrivacyClause");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(0xFF0345F7);
                    ds.setUnderlineText(false);
                }
            })
            .create();
        // Checks run in this order and stop at the first failure with a toast: empty phone, phone
        // not matching the mobile pattern, empty code, empty password. An unchecked agreement box
        // shows a popup next to it instead of a toast.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString();
                String vcode = vcodeEdit.getText().toString();
                String pwd = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastHelper.showCenterToast(getString(R.string.input_phone_number));
                    return;
                } else if (!RegexUtils.isMobileExact(phone)) {
                    ToastHelper.showCenterToast(getString(R.string.input_phone_regex_error));
                    return;
                }
                if (TextUtils.isEmpty(vcode)) {
                    ToastHelper.showCenterToast(getString(R.string.pls_input_vcode_hint));
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    ToastHelper.showCenterToast(getString(R.string.pls_input_pwd_bind));
                    return;
                }
                // 协议对钩
                if (!agreementCheckBox.isChecked()) {
                    LoginPopupUtils.show(ForgetPwdActivity.this, agreementCheckBox, agreementLayout);
                    return;
                }
                // The outcome returns through onSuccess or onError with a reset_password path.
                RequestHelper.getInstance().resetPassword(pwd, vcode, phone, ForgetPwdActivity.this);
            }
        });
        // 60 000 ms with 1 000 ms ticks gives roughly one label update per second for a minute.
        countDownTimer = new VcodeCountDownTimer(60000, 1000);
        // Only the phone is validated here. No SMS is requested until the slide captcha in the
        // popup has been passed.
        getVcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastHelper.showCenterToast(getString(R.string.input_phone_number));
                    return;
                } else if (!RegexUtils.isMobileExact(phone)) {
                    ToastHelper.showCenterToast(getString(R.string.input_phone_regex_error));
                    return;
                }
                showCaptchaDialog(ForgetPwdActivity.this, phone);
            }
        });
        pwdShowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the current hidden flag makes a hidden password shown (and the reverse),
                // and the flag is then flipped to match.
                togglePasswordVisible(passwordHidden);
                passwordHidden = !passwordHidden;
            }
        });
    }


    private void initViews() {
        agreementLayout = this.findViewById(R.id.ll);
        agreementCheckBox = this.findViewById(R.id.checkBox);
        phoneEdit = findViewById(R.id.et_forget_phone);
        passwordEdit = findViewById(R.id.et_forget_pwd);
        vcodeEdit = findViewById(R.id.et_forget_vcode);
        getVcodeButton = findViewById(R.id.btn_forget_getvcode);
        confirmButton = findViewById(R.id.view_forget_pwd_confirm);
        pwdShowIcon = findViewById(R.id.pwd_show);
        // Starts with the hidden-code icon to match passwordHidden's initial value of true.
        CommonUtil.showLocalImage(this, pwdShowIcon, R.mipmap.hidden_code);
    }

    private static void dismissPopupView(BasePopupView popupView, View clicked) {
        popupView.dismiss();
    }

    public static void launch(Context context) {
        // NEW_TASK allows starting from a non-activity Context. The slide transition is applied
        // only when the context is an Activity.
        context.startActivity(new Intent(context, ForgetPwdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);
        // The layout must be set before initViews looks up views, and initViews must run before
        // initListeners, which uses the fields it fills.
        ImmersionBar.with(this).navigationBarColor(R.color.white).statusBarDarkFont(true).init();
        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        // The timer exists once initListeners has run. Cancelling it keeps ticks from touching the
        // button after the screen is gone.
        countDownTimer.cancel();
        // 取消显示popup
        LoginPopupUtils.dismissPopup();
        super.onDestroy();
    }

    @Override
    public void onError(String result, String subUrl, int actionId) {
        super.onError(result, subUrl, actionId);
        // Failures are matched by path prefix, and paths not listed here get only the base class
        // handling.
        if (subUrl.startsWith("api/mobile/reset_password")) {
            ToastHelper.showCenterToast(getString(R.string.change_pwd_message_fail));
        } else if (subUrl.startsWith("api/mobile/getCode")) {
            ToastHelper.showCenterToast(getString(R.string.error_get_phone_verify_code));
        } else if (subUrl.startsWith("api/mobile/user-client-infos")) {
            ToastHelper.showCenterToast(getString(R.string.login_error_msg));
        }
    }

    @Override
    public void onSuccess(String result, String subUrl, int actionId) {
        super.onSuccess(result, subUrl, actionId);
        if (subUrl.startsWith("api/mobile/reset_password")) {
            try {
                JSONObject json = new JSONObject(result);
                // optInt returns 0 when errorCode is missing, so a reply without it counts as
                // success.
                int errorCode = json.optInt("errorCode");
                if (errorCode == 0) {
                    ToastHelper.showCenterToast(getString(R.string.change_pwd_message));
                    String phone = phoneEdit.getText().toString();
                    String pwd = passwordEdit.getText().toString();
                    // Phone and password are read from the fields when the reply arrives, not when
                    // the request was sent.
                    SharedPrefsManager.getInstance().putUserInfo("pwd", pwd);
                    SharedPrefsManager.getInstance().putUserInfo("setting_account", phone);
                    RequestHelper.getInstance().easyLogin(phone, pwd, 2, this);
                } else {
                    ToastHelper.showCenterToast(json.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (subUrl.startsWith("api/mobile/user-client-infos")) {
            // CLEAR_TASK together with NEW_TASK drops the back stack, so Back from the main screen
            // does not return here.
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
        } else if (subUrl.startsWith("api/mobile/getSlideCodeStr")) {
            try {
                JSONObject object = new JSONObject(result);
                // With a default of 0, a missing code is treated as failure, just like any code
                // other than 200.
                int code = object.optInt("code", 0);
                if (code != 200) {
                    ToastHelper.showCenterToast(getString(R.string.network_wrong));
                    return;
                }
                // validCode from the slide-code reply is sent with the trimmed phone to request
                // the SMS.
                String validCode = object.optString("validCode");
                String phone = phoneEdit.getText().toString().trim();
                RequestHelper.getInstance().sendSmsCode(phone, validCode, this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (subUrl.startsWith("api/mobile/sendSmsCode")) {
            try {
                JSONObject object = new JSONObject(result);
                // With no default given, a missing code becomes 0, and the toast then ends in 0.
                int code = object.optInt("code");
                if (code == 200) {
                    if (countDownTimer != null) {
                        countDownTimer.start();
                    }
                } else {
                    ToastHelper.showCenterToast(getString(R.string.get_code_fail) + code);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs only for touches no child view consumed. On a touch-down, the keyboard is hidden
        // for whichever view has focus.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                hideKeyBoard(getCurrentFocus().getWindowToken());
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * An inner class, so it can reach getVcodeButton. While running it keeps the button disabled
     * and shows the seconds left; on finish it restores the label and enables the button.
     */
    class VcodeCountDownTimer extends CountDownTimer {

        public VcodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (getVcodeButton != null) {
                getVcodeButton.setText(getString(R.string.phone_get_code));
                getVcodeButton.setEnabled(true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getVcodeButton.setEnabled(false);
            if (getVcodeButton != null) {
                // Seconds are truncated, so 45 999 ms left shows as 45.
                getVcodeButton.setText(getString(R.string.phone_get_code) + "(" + millisUntilFinished / 1000 + ")");
            }
        }
    }

    /**
     * true shows plain text with the show icon, and false masks the text with the hidden icon.
     * Either way the cursor is then placed at the end of the text.
     */
    public void togglePasswordVisible(boolean visible) {
        if (visible) {
            CommonUtil.showLocalImage(this, pwdShowIcon, R.mipmap.show_code);
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            CommonUtil.showLocalImage(this, pwdShowIcon, R.mipmap.hidden_code);
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        passwordEdit.setSelection(passwordEdit.getText().toString().length());
    }


    /**
     * 验证码
     *
     * @return 验证码弹窗
     */
    public BasePopupView showCaptchaDialog(Context context, String phoneNo) {
        // The popup is 80% of screen width and 342.4 dp tall, and the bg sizes are 65% of those.
        // On a 1080 px wide, 3x screen this gives 864 and 1027 px, so bg is 561 by 667 px.
        int screenWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int screenHeight = XPopupUtils.dp2px(context, 342.4F);
        int bgWidth = (int) (screenWidth * 0.65);
        int bgHeight = (int) (screenHeight * 0.65);
        // Outside taps, Back and auto-dismiss are all off, so the popup closes only from code, and
        // isDestroyOnDismiss frees it after closing. popupWidth and popupHeight are called again
        // with the bg sizes, so those are the values the builder ends up with.
        BasePopupView view = new XPopup.Builder(context).dismissOnTouchOutside(Boolean.FALSE)
                .popupWidth(screenWidth)
                .popupHeight(screenHeight)
                .popupWidth(bgWidth)
                .popupHeight(bgHeight)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(Boolean.FALSE)
                .autoDismiss(Boolean.FALSE)
                .asConfirm("", "", getString(R.string.cancel), getString(R.string.i_got_it),
                        null, null, true, R.layout.xpopup_swipe_captcha_view_dialog);
        view.show();
        RelativeLayout swipCaptchaRl = view.findViewById(R.id.rl);
        TextView swipCaptchaTitleTv = view.findViewById(R.id.tv);
        ImageView swipCaptchaIv = view.findViewById(R.id.swip_captcha_iv);
        SwipeCaptchaView swipeCaptchaView = view.findViewById(R.id.swipeCaptchaView);
        DiyStyleTextView dragTipsTv = view.findViewById(R.id.drag_tv_tips);
        RelativeLayout dragBarRl = view.findViewById(R.id.dragBarRl);
        SeekBar dragBar = view.findViewById(R.id.dragBar);
//        设置关闭窗口点击监听
        swipCaptchaIv.setOnClickListener(v -> dismissPopupView(view, v));
        //验证码标题位置布局
        RelativeLayout.LayoutParams swipCaptchaTitleTvParams = (RelativeLayout.LayoutParams) swipCaptchaTitleTv.getLayoutParams();
        // Margins scale with a smaller side. With the example sizes, min(561, 667) * 0.082 gives a
        // 46 px top margin and min(864, 1027) * 0.1 gives an 86 px left margin.
        swipCaptchaTitleTvParams.topMargin = (int) (Math.min(bgWidth, bgHeight) * 0.082);
        swipCaptchaTitleTvParams.leftMargin = (int) (Math.min(screenWidth, screenHeight) * 0.1);
        swipCaptchaTitleTv.setLayoutParams(swipCaptchaTitleTvParams);
        // 验证码验证背景图
        RelativeLayout.LayoutParams swipCaptchaRlParams = (RelativeLayout.LayoutParams) swipCaptchaRl.getLayoutParams();
        swipCaptchaRlParams.topMargin = (int) (Math.min(bgWidth, bgHeight) * 0.04);
        swipCaptchaRlParams.leftMargin = (int) (Math.min(screenWidth, screenHeight) * 0.04);
        swipCaptchaRlParams.rightMargin = (int) (Math.min(screenWidth, screenHeight) * 0.04);
        // The image area is 80% by 24% of the smaller popup side. For an 864 px side that is 691
        // by 207 px.
        swipCaptchaRlParams.width = (int) (Math.min(screenWidth, screenHeight) * 0.8);
        swipCaptchaRlParams.height = (int) (Math.min(screenWidth, screenHeight) * 0.24);
        swipCaptchaRl.setLayoutParams(swipCaptchaRlParams);

        // 滑动条的大背景
        RelativeLayout.LayoutParams dragBarRlParams = (RelativeLayout.LayoutParams) dragBarRl.getLayoutParams();
        dragBarRlParams.topMargin = (int) (Math.min(bgWidth, bgHeight) * 0.1);
        dragBarRlParams.leftMargin = (int) (Math.min(screenWidth, screenHeight) * 0.04);
        dragBarRlParams.rightMargin = (int) (Math.min(screenWidth, screenHeight) * 0.04);
        dragBarRl.setLayoutParams(dragBarRlParams);

        // The puzzle is reset to 0 and the bundled background bitmap is set before the seek
        // listener is attached.
        swipeCaptchaView.setCurrentSwipeValue(0);
        swipeCaptchaView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.hdyzm_bg));

        //滑动匹配成功回调
        swipeCaptchaView.setOnCaptchaMatchCallback(new SwipeCaptchaView.OnCaptchaMatchCallback() {
            // When the captcha view reports a match, the bar is disabled so the thumb can't be
            // dragged further. CaptchaSeekListener re-enables it during its reset a second later.
            @Override
            public void matchSuccess(SwipeCaptchaView swipeCaptchaView) {
//滑块匹配成功时禁用滑动条
                dragBar.setEnabled(false);
            }

            @Override
            public void matchFailed(SwipeCaptchaView swipeCaptchaView) {
            }

        });
//seekBar点击滚动监听
        dragBar.setOnSeekBarChangeListener(new CaptchaSeekListener(this, swipeCaptchaView, dragBar, dragTipsTv, view, phoneNo));
        // The returned popup is also held by the seek listener, which dismisses it after a match.
        return view;
    }

}
