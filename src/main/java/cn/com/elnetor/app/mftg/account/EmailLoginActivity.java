/*
 * Runs an email-and-code sign-in screen. The get-code button checks the email field and opens a
 * slider captcha popup. A matched slide sends getSlideCode. A code 200 reply to that triggers
 * sendSmsCode with the returned validCode. A 200 from that starts a 60-second countdown that locks
 * the button. Confirm requires the agreement checkbox and then sends easyLogin with the email and
 * code. Replies come back through onSuccess and onError, matched by request path. A
 * user-client-infos success connects messaging, turns on push, saves the email and login type, and
 * opens MainActivity or XtgRecordActivity in a cleared task.
 */
package cn.com.elnetor.app.mftg.account;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextPaint;
import android.text.TextUtils;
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

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.util.XPopupUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestHelper;

import com.lxj.xpopup.XPopup;
import com.gyf.immersionbar.ImmersionBar;

/**
 * Acts as its own click and focus listener and passes itself to every RequestHelper call; replies
 * are handled in onSuccess and onError by matching the request path.
 */
public class EmailLoginActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener {

    /**
     * getCodeButton is also rewritten by CodeCountDownTimer on each tick and on finish.
     */
    private TextView titleView, confirmButton, getCodeButton;
    private RelativeLayout rootLayout;

    private EditText nicknameEdit, codeEdit;
    private CheckBox agreeCheckBox;

    /**
     * Created once in onCreate, started only after a sendSmsCode reply with code 200, and
     * cancelled in onDestroy.
     */
    private CodeCountDownTimer countDownTimer;

    /**
     * Must run after initViews because it uses the views that method looks up; the get-code button
     * gets its listener inside initViews instead.
     */
    private void initListeners() {
        confirmButton.setOnClickListener(this);
        nicknameEdit.setOnClickListener(this);
        nicknameEdit.setOnFocusChangeListener(this);
        codeEdit.setOnFocusChangeListener(this);
    }

    private void initViews() {
        rootLayout = findViewById(R.id.ll);
        agreeCheckBox = findViewById(R.id.checkBox);
        // Starts unchecked on every creation, so the user must tick it before onClick lets confirm
        // through.
        agreeCheckBox.setChecked(false);
        titleView = findViewById(R.id.title1);
        nicknameEdit = findViewById(R.id.nickname_et);
        codeEdit = findViewById(R.id.et_vcode);
        getCodeButton = findViewById(R.id.btn_login_get_code);
        RelativeLayout rlLoginCode = findViewById(R.id.rl_login_code);

        confirmButton = (TextView) findViewById(R.id.view_login_confirm);

        BackTopTitleView backTop = findViewById(R.id.view_login_topbar);
        backTop.setTitleText(" ");
        backTop.setRightTextVisible(false);

        titleView.setVisibility(View.VISIBLE);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed so surrounding spaces neither fail the email check nor reach the captcha
                // request.
                String nameStr = nicknameEdit.getText().toString().trim();

                // An empty field and one RegexUtils.isEmail rejects each stop here. Only a value passing both
                // opens the captcha.
                if (TextUtils.isEmpty(nameStr)) {
                    ToastHelper.showCenterToast(getString(R.string.input_email));
                    return;
                }
                if (!RegexUtils.isEmail(nameStr)) {
                    ToastHelper.showCenterToast(getString(R.string.input_email_invalid));
                    return;
                }
                // The popup keeps this same trimmed string and sends it with getSlideCode after a
                // match.
                showCaptchaDialog(EmailLoginActivity.this, nameStr);
            }
        });
        backTop.setLeftBackClickListener(this::finish);
        // Builds the agreement sentence from string resources. Each setClickSpan applies to the
        // text appended just before it, so each of the three documents opens UserAgreementActivity
        // with its own policy_type extra.
        SpanUtils.with((TextView) findViewById(R.id.userAgreement))
                .append(getString(R.string.login_agree_agreement))
                .append(getString(R.string.login_user_agreement))
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        Intent intent = new Intent(EmailLoginActivity.this, UserAgreementActivity.class);
                        intent.putExtra("policy_type", "userAgreement");
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // Replaces the default link look with a fixed color and no underline; the
                        // two spans below do the same.
                        ds.setColor((int) 0xff0345f7);
                        ds.setUnderlineText(false);
                    }
                })
                .append("、")
                .append(getString(R.string.login_privacy_policy))
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        Intent intent = new Intent(EmailLoginActivity.this, UserAgreementActivity.class);
                        intent.putExtra("policy_type", "privacyClause");
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor((int) 0xff0345f7);
                        ds.setUnderlineText(false);
                    }
                })
                .append(getString(R.string.login_and_agreement))
                .append(getString(R.string.login_children_privacy))
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        Intent intent = new Intent(EmailLoginActivity.this, UserAgreementActivity.class);
                        intent.putExtra("policy_type", "childrenPrivacyClause");
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor((int) 0xff0345f7);
                        ds.setUnderlineText(false);
                    }
                })
                .create();
    }

    /**
     * Inner, not static, so it can reach getCodeButton and getString. onTick keeps the button
     * disabled and shows the seconds left; onFinish restores its label, background and enabled
     * state.
     */
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (null != getCodeButton) {
                getCodeButton.setText(getString(R.string.phone_get_code));
                getCodeButton.setBackgroundResource(R.drawable.bg_newcomer_guide_btn);
                getCodeButton.setEnabled(true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (null != getCodeButton) {
                getCodeButton.setEnabled(false);
                getCodeButton.setBackgroundResource(R.drawable.verfy_code_btn_shape_unclick);
                // Integer division truncates, so 59,400 ms left shows as 59.
                getCodeButton.setText(getString(R.string.phone_get_code) + "(" + millisUntilFinished / 1000 + ")");
            }
        }
    }

    /**
     * Serves as the close-image click handler. The popup was built with destroy-on-dismiss, so
     * dismissing it also frees its views.
     */
    private static void dismissPopupView(BasePopupView popupView, View v) {
        popupView.dismiss();
    }

    /**
     * Checks only that each trimmed field is non-empty; unlike the get-code path, it does not run
     * RegexUtils.isEmail on the email.
     */
    private void submitLogin() {
        String nicknameStr = nicknameEdit.getText().toString().trim();

        if (TextUtils.isEmpty(nicknameStr)) {
            ToastHelper.showCenterToast(getString(R.string.input_email));
            return;
        }

        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastHelper.showCenterToast(getString(R.string.input_correct_code));
            return;
        }

        // A failure for this request is shown as a toast by onError.
        RequestHelper.getInstance().easyLogin(nicknameStr, code, 1, this);
    }

    /**
     * Returns early when the view is already in the requested state, so repeated calls don't
     * restart the slide. Showing slides the view up from one own-height below into place; hiding
     * slides it down by its own height.
     */
    final void animateVisibility(final TextView view, final boolean isVisible) {
        if ((view.getVisibility() == View.VISIBLE) == isVisible) return;

        TranslateAnimation tranAnim;
        tranAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF
                , 0, Animation.RELATIVE_TO_SELF,
                isVisible ? 1 : 0, Animation.RELATIVE_TO_SELF, isVisible ? 0 : 1);

        tranAnim.setDuration(333);
        view.setAnimation(tranAnim);
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles only confirm and the email field; the get-code button has its own listener. With the
     * box unchecked, LoginPopupUtils shows its popup and no login request is sent.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_login_confirm) {
            if (!agreeCheckBox.isChecked()) {
                LoginPopupUtils.show(this, agreeCheckBox, rootLayout);
                return;
            }
            submitLogin();
        } else if (id == R.id.nickname_et) {
            // Turns on touch-mode focus and refocuses the field when it is tapped.
            nicknameEdit.clearFocus();
            nicknameEdit.setFocusableInTouchMode(true);
            nicknameEdit.requestFocus();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_login);
        ImmersionBar.with(this)
                .navigationBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init();

        initViews();
        initListeners();

        // Reads the email that onSuccess saved under the same key after an earlier sign-in.
        String email = SharedPrefsManager.getInstance().getUserInfo("setting_email");
        // The stored email is prefilled only when RegexUtils.isEmail accepts it.
        if (RegexUtils.isEmail(email)) {
            nicknameEdit.setText(email);
        }
        // A 60,000 ms span with 1,000 ms ticks counts down from about 60 to 0; nothing starts it
        // here.
        countDownTimer = new CodeCountDownTimer(60000, 1000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later onTick and onFinish calls from touching getCodeButton once the
        // screen is gone.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        if (null != getCurrentFocus())
            hideKeyBoard(getCurrentFocus().getWindowToken());
        // Closes any popup that LoginPopupUtils.show opened from onClick.
        LoginPopupUtils.dismissPopup();
    }

    /**
     * Replies for other paths get only the base class handling.
     */
    @Override
    public void onError(final String message, final String path, int actionId) {
        super.onError(message, path, actionId);
        // The easyLogin request is recognised by its path. The
        // callback may arrive off the main thread, hence runOnUiThread.
        if (path.contains("api/mobile/easyLogin")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showCenterToast(message);
                    hideWaitDialog();
                }
            });

        }
    }

    /**
     * The email field becomes activated when it gains focus. It is deactivated when the only other
     * listened view, the code field, gains focus. Losing focus by itself changes nothing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if (v.getId() == R.id.nickname_et) {//输入框样式
            if (hasFocus) {
                nicknameEdit.setActivated(true);
            }
        } else if (hasFocus) {
            nicknameEdit.setActivated(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * finish() does not return early, so the keyboard hiding below still runs when the screen
     * closes because CommonUtil.isLogin is true.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (CommonUtil.isLogin()) {
            finish();
        }
        if (null != getCurrentFocus() && null != getCurrentFocus().getWindowToken())
            hideKeyBoard(getCurrentFocus().getWindowToken());
    }

    /**
     * Matches testLogin and user-client-infos with equals, and getSlideCodeStr and sendSmsCode
     * with startsWith, so those last two also match longer paths.
     */
    @Override
    public void onSuccess(String response, String path, int actionId) {
        super.onSuccess(response, path, actionId);

        if (path.equals("api/mobile/testLogin")) {//测试登录

        } else if (path.startsWith("api/mobile/getSlideCodeStr")) {
            try {
                JSONObject rsp = new JSONObject(response);
                // A missing code reads as 0 and fails like any other value besides 200.
                int retCode = rsp.optInt("code", 0);
                if (retCode != 200) {
                    ToastHelper.showCenterToast(getString(R.string.network_wrong));
                    return;
                }
                // The email is read again from the field and paired with validCode in the
                // sendSmsCode request.
                String slide = rsp.optString("validCode");
                String emailNumberStr = nicknameEdit.getText().toString().trim();
                RequestHelper.getInstance().sendSmsCode(emailNumberStr, slide, this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (path.startsWith("api/mobile/sendSmsCode")) {
            try {
                // Without a default, optInt gives 0 when code is absent; a reply with code 500
                // toasts the get_code_fail text followed by 500.
                int retCode = new JSONObject(response).optInt("code");
                if (retCode == 200) {
                    if (null != countDownTimer) {
                        // Starting again restarts the 60-second window, and the button is disabled
                        // from the first tick.
                        countDownTimer.start();
                    }
                } else {
                    ToastHelper.showCenterToast(getString(R.string.get_code_fail) + retCode);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (path.equals("api/mobile/user-client-infos")) {
            // msgService is inherited and is connected only when present.
            if (null != msgService)
                msgService.connect();
            CloudPushService pushService = PushServiceFactory.getCloudPushService();
            // Push setup runs asynchronously. Its failure is ignored and does not hold up the
            // navigation below. On success the device id is bound as a tag, and the outcome is
            // only logged.
            pushService.turnOnPushChannel(new CommonCallback() {
                @Override
                public void onSuccess(String s) {
                    String deviceId = pushService.getDeviceId();

                    pushService.bindTag(1, new String[]{deviceId}, null, new CommonCallback() {

                        @Override
                        public void onFailed(String s, String s1) {
                            LogUtils.e(s + "\n" + s1);
                        }

                        @Override
                        public void onSuccess(String s) {
                            LogUtils.e(s);
                        }
                    });
                }

                @Override
                public void onFailed(String s, String s1) {

                }
            });

            // This saved email is what onCreate prefills next time.
            final String em = nicknameEdit.getText().toString().trim();

            SharedPrefsManager.getInstance().putUserInfo("setting_email", em);
            SharedPrefsManager.getInstance().putUserInfo("login_type", "EMAIL");

            try {
                JSONObject jsonObject = new JSONObject(response);
                // optBoolean gives false when recordInfo is absent, which leads to
                // XtgRecordActivity.
                boolean hasXtgRecord = jsonObject.optBoolean("recordInfo");
                if (hasXtgRecord) {
                    // NEW_TASK together with CLEAR_TASK removes this activity and everything under
                    // it, so back cannot return to the login screen.
                    startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                } else {
                    startActivity(new Intent(this, XtgRecordActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
                // overridePendingTransition right after finish sets the exit animation for this
                // screen.
                finish();
                overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only for touches no child view consumed, and hides the keyboard when the finger goes
     * down.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (null != getCurrentFocus() && null != getCurrentFocus().getWindowToken()) {
                hideKeyBoard(getCurrentFocus().getWindowToken());
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Sizes come from ScreenUtils.getScreenWidth() and XPopupUtils.dp2px. Example: if ScreenUtils.getScreenWidth() is 1080 and the height is 1027,
     * popupWidth is 864, the inner size at 65% is 561 by 667, tv gets topMargin 46 (min 561 ×
     * .082) and leftMargin 86, and rl becomes 691 by 207.
     */
    public BasePopupView showCaptchaDialog(Context context, final String nameStr) {
        int popupWidth = (int) (ScreenUtils.getScreenWidth() * .8);
        int popupHeight = XPopupUtils.dp2px(context, 342.4f);
        int rate = 65;
        int bannerLayoutWidth = (int) (popupWidth * (rate / 100.0));
        int bannerLayoutHeight = (int) (popupHeight * (rate / 100.0));

        // A confirm popup with a custom captcha layout. Back presses and outside touches do not
        // close it. It is destroyed on dismiss, so each call builds fresh views.
        BasePopupView popupView = new XPopup.Builder(context)
                .hasShadowBg(false)
                .maxWidth(popupWidth)
                .maxHeight(popupHeight)
                .popupWidth(bannerLayoutWidth)
                .popupHeight(bannerLayoutHeight)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asConfirm("", "", getString(R.string.cancel), getString(R.string.i_got_it), null, null, true, R.layout.xpopup_swipe_captcha_view_dialog);
        popupView.show();
        final RelativeLayout rl = popupView.findViewById(R.id.rl);
        final TextView tv = popupView.findViewById(R.id.tv);
        final ImageView swipCaptchaImg = popupView.findViewById(R.id.swip_captcha_iv);
        final SwipeCaptchaView swipeCaptchaView = popupView.findViewById(R.id.swipeCaptchaView);
        final DiyStyleTextView dragTvTips = popupView.findViewById(R.id.drag_tv_tips);
        final RelativeLayout dragBarRl = popupView.findViewById(R.id.dragBarRl);
        final SeekBar dragBar = popupView.findViewById(R.id.dragBar);
        swipCaptchaImg.setOnClickListener(view -> dismissPopupView(popupView, view));

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
        lp.topMargin = (int) (Math.min(bannerLayoutWidth, bannerLayoutHeight) * .082);
        lp.leftMargin = (int) (Math.min(popupWidth, popupHeight) * .1);
        tv.setLayoutParams(lp);
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) rl.getLayoutParams();
        lp2.topMargin = (int) (Math.min(bannerLayoutWidth, bannerLayoutHeight) * .04);
        lp2.leftMargin = (int) (Math.min(popupWidth, popupHeight) * .04);
        lp2.rightMargin = (int) (Math.min(popupWidth, popupHeight) * .04);
        lp2.width = (int) (Math.min(popupWidth, popupHeight) * .8);
        lp2.height = (int) (Math.min(popupWidth, popupHeight) * .24);
        rl.setLayoutParams(lp2);
        // With the doc comment's sizes, dragBarRl gets topMargin 56 and side margins 34, while rl
        // gets topMargin 22 and side margins 34.
        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) dragBarRl.getLayoutParams();
        lp3.topMargin = (int) (Math.min(bannerLayoutWidth, bannerLayoutHeight) * .1);
        lp3.leftMargin = (int) (Math.min(popupWidth, popupHeight) * .04);
        lp3.rightMargin = (int) (Math.min(popupWidth, popupHeight) * .04);
        dragBarRl.setLayoutParams(lp3);
        // Progress starts at 0, so the puzzle piece sits at its start in each new popup.
        swipeCaptchaView.setCurrentSwipeValue(0);
        Bitmap imgSrc = BitmapFactory.decodeResource(getResources(), R.mipmap.hdyzm_bg);
        swipeCaptchaView.setImageBitmap(imgSrc);
        // A match disables the slider; a failure leaves it enabled.
        swipeCaptchaView.setOnCaptchaMatchCallback(new SwipeCaptchaView.OnCaptchaMatchCallback() {
            @Override
            public void matchSuccess(SwipeCaptchaView swipeCaptchaView) {
                dragBar.setEnabled(false);
            }

            @Override
            public void matchFailed(SwipeCaptchaView swipeCaptchaView) {
            }
        });
        dragBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change, whether from the user or from the reset animation below,
                // moves the captcha piece.
                swipeCaptchaView.setCurrentSwipeValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The max is set when dragging starts, so progress units match the view's swipe
                // range.
                dragBar.setMax(swipeCaptchaView.getMaxSwipeValue());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On a match, the popup dismissal is posted with no delay, and getSlideCode is
                // sent with the email captured when the popup opened.
                if (swipeCaptchaView.matchCaptcha()) {
                    dragTvTips.setText(getString(R.string.security_verification_success_toast));
                    animateVisibility(dragTvTips, true);
                    dragTvTips.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animateVisibility(dragTvTips, false);
                            dragBar.setEnabled(true);
                            final int p = dragBar.getProgress();
                            // Animates progress from p down to 0 over 333 ms; with p = 200,
                            // progress is 100 halfway through.
                            ValueAnimator anim = ValueAnimator.ofFloat(1, 0);
                            anim.setDuration(333).start();
                            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    float value = (float) valueAnimator.getAnimatedValue();
                                    dragBar.setProgress((int) (p * value));
                                }
                            });
                        }
                    }, 1000);
                    dragTvTips.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popupView.dismiss();
                        }
                    }, 0);

                    RequestHelper.getInstance().getSlideCode(nameStr, EmailLoginActivity.this);

                } else {
                    // On a miss, the tip shows for 1 s, then the slider is re-enabled and slides
                    // back to 0 for another try.
                    dragTvTips.setText(getString(R.string.security_verification_fail_toast));
                    animateVisibility(dragTvTips, true);
                    dragTvTips.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animateVisibility(dragTvTips, false);
                            dragBar.setEnabled(true);
                            final int p = dragBar.getProgress();
                            ValueAnimator anim = ValueAnimator.ofFloat(1, 0);
                            anim.setDuration(333).start();
                            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    float value = (float) valueAnimator.getAnimatedValue();
                                    dragBar.setProgress((int) (p * value));
                                }
                            });
                        }
                    }, 1000);
                }
            }
        });
        return popupView;
    }

}
