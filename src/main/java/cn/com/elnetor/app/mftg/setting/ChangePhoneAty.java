/*
 * Changes the account's phone from an old number to a new one, gated by an image captcha and an
 * SMS code. On creation it requests an image code, whose reply stores verifyId, firstOffset and
 * the offsets and shows the captcha. Get-code encodes the old number with Base64Encoder and sends
 * it with an array that starts with firstOffset and ends with the four offsets, then starts a
 * 60-second countdown. A successful code reply supplies sessionId. submitChangePhone sends the new
 * number, code and old number unencoded, along with the fixed action "CHANGE_PHONE" and that
 * sessionId.
 */
package cn.com.elnetor.app.mftg.setting;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.account.SignupNextActivity;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.util.Base64Encoder;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.BackTopTitleView;
import cn.com.elnetor.app.mftg.view.StateButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestHelper;

public class ChangePhoneAty extends BaseActivity {

    private EditText oldPhoneEdit;
    private EditText newPhoneEdit;
    private StateButton getCodeButton;
    private EditText vcodeEdit;
    private CodeCountdownTimer countDownTimer;
    private StateButton confirmButton;
    /**
     * Assigned only by a getCode reply with code 200. It is null until then and is sent as is by
     * submitChangePhone.
     */
    private String sessionId;// 获取验证码成功后返回

    private ImageView picVcodeImage;
    private EditText picVcodeEdit;

    /**
     * Set from each image-code reply and sent with getCode. It is null before the first reply.
     */
    private String verifyId;// 获取结果中参数，校验使用
    /**
     * Holds element 0 of the reply's offsets array, and is used as element 0 of the getCode
     * request array.
     */
    private int firstOffset = 0;// base64 offset
    /**
     * Holds elements 1 to 4 of the reply's offsets array. Slots beyond a shorter reply keep their
     * previous values.
     */
    private int[] offsets = {0, 0, 0, 0};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        initView();
        initData();

    }

    @Override
    protected void onDestroy() {
        // The null check covers destruction before initView has created the timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void initData() {
        // The reply is handled in onSuccess's final branch.
        RequestHelper.getInstance().getImageCode(this);
    }

    private void initView() {
        oldPhoneEdit = (EditText) findViewById(R.id.tv_old_phone);
        newPhoneEdit = (EditText) findViewById(R.id.et_new_phone);
        vcodeEdit = (EditText) findViewById(R.id.et_vcode);
        getCodeButton = (StateButton) findViewById(R.id.view_get_code);
        confirmButton = (StateButton) findViewById(R.id.btn_confirm);
        picVcodeImage = (ImageView) findViewById(R.id.pic_vcode_src);
        picVcodeEdit = (EditText) findViewById(R.id.et_pic_vcode);
        // Refreshing the captcha requires both phone fields to hold non-blank text. Otherwise the
        // phone-number hint is shown instead.
        picVcodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldPhone = oldPhoneEdit.getText().toString().trim();
                String newPhone = newPhoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(oldPhone) || TextUtils.isEmpty(newPhone)) {
                    ToastHelper.showCenterToast(getString(R.string.phone_number_hint));
                    return;
                }
                RequestHelper.getInstance().getImageCode(ChangePhoneAty.this);
            }
        });
        BackTopTitleView topView = (BackTopTitleView) findViewById(R.id.view_change_phone_topbar);
        topView.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                ChangePhoneAty.this.finish();
            }
        });

        // 60000 ms total with 1000 ms ticks, giving a whole-second countdown on the button.
        countDownTimer = new CodeCountdownTimer(60000, 1000);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldPhoneStr = oldPhoneEdit.getText().toString().trim();
                String picVcodeStr = picVcodeEdit.getText().toString().trim();
                String newPhoneStr = newPhoneEdit.getText().toString().trim();
                JSONArray array = new JSONArray();
                // Element 0 here is firstOffset from the image-code reply, followed by the four
                // offsets. The encoder itself is given SignupNextActivity.nextStep.
                array.put(firstOffset);

                Base64Encoder encoder = new Base64Encoder(SignupNextActivity.nextStep, offsets);
                // Only the old number is encoded and sent in this request.
                String opStr = encoder.encode((oldPhoneStr.getBytes()));
                for (int i = 0; i < offsets.length; i++) {
                    array.put(offsets[i]);
                }
                // The request is sent only when the new-phone field is non-empty, and the
                // countdown starts before any reply.
                if (!TextUtils.isEmpty(newPhoneStr)) {
                    countDownTimer.start();
                    RequestHelper.getInstance().getCode(opStr, array, picVcodeStr, verifyId, ChangePhoneAty.this);
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitChangePhone();
            }
        });

        // Old phone, new phone and captcha share the watcher that decides whether get-code is
        // enabled.
        oldPhoneEdit.addTextChangedListener(new GetCodeEnableWatcher());
        newPhoneEdit.addTextChangedListener(new GetCodeEnableWatcher());
        // Confirm is re-evaluated only when the SMS code field changes, and it needs all four
        // fields non-empty.
        vcodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String oldPhone = oldPhoneEdit.getText().toString();
                String newPhone = newPhoneEdit.getText().toString();
                String picVcodeStr = picVcodeEdit.getText().toString();
                String vcodeStr = vcodeEdit.getText().toString();

                if (s.length() > 0 && !TextUtils.isEmpty(oldPhone)
                        && !TextUtils.isEmpty(newPhone)
                        && !TextUtils.isEmpty(picVcodeStr)
                        && !TextUtils.isEmpty(vcodeStr)) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }

            }
        });
        picVcodeEdit.addTextChangedListener(new GetCodeEnableWatcher());

        // Both buttons start disabled until a watcher or the countdown enables them.
        getCodeButton.setEnabled(false);
        confirmButton.setEnabled(false);
        picVcodeEdit.setSingleLine();
        vcodeEdit.setSingleLine();
    }

    /**
     * No encoding happens here. A blank old number returns silently, while a blank new number or
     * code shows a toast.
     */
    private void submitChangePhone() {
        String newPhone = newPhoneEdit.getText().toString().trim();
        String oldPhone = oldPhoneEdit.getText().toString().trim();
        String vCode = vcodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(oldPhone)) {
            return;
        }
        if (TextUtils.isEmpty(newPhone)) {
            ToastHelper.showCenterToast(getString(R.string.invalid_phone));
            return;
        }
        if (TextUtils.isEmpty(vCode)) {
            ToastHelper.showCenterToast(getString(R.string.pls_input_vcode_hint));
            return;
        }
        // sessionId is null if no getCode reply has succeeded yet.
        RequestHelper.getInstance().bindNewPhone(newPhone, vCode, oldPhone, "CHANGE_PHONE", sessionId, this);
    }

    @Override
    public void onSuccess(String result, String path, int actionId) {
        // Replies are routed by path prefix. The last branch takes every other path, including the
        // image-code reply.
        super.onSuccess(result, path, actionId);
        if (path.startsWith("api/mobile/account/bound/new")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Only an errorCode of exactly 0 counts as success, since a missing key defaults
                // to -1. The screen stays open either way.
                if (jsonObject.optInt("errorCode", -1) != 0) {
                    ToastHelper.showCenterToast(jsonObject.optString("message", ""));
                } else {
                    ToastHelper.showCenterToast(getString(R.string.change_phone_message));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (path.startsWith("api/mobile/getCode")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optInt("code", -1) == 200) {
                    countDownTimer.start();
                    sessionId = jsonObject.optString("sessionId", "");
                    ToastHelper.showCenterToast(getString(R.string.success_get_phone_verify_code));
                } else {
                    // cancel does not run onFinish, so it is called by hand to restore the label
                    // and re-enable get-code. Clearing the captcha right after fires the watcher,
                    // which disables the button again until a new captcha is typed.
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                    picVcodeEdit.setText("");
                    RequestHelper.getInstance().getImageCode(this);
                    ToastHelper.showCenterToast(getString(R.string.vcode_error));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A reply without a code (default 0) is treated as a failure and leaves verifyId
                // and offsets unchanged.
                if (jsonObject.optInt("code", 0) != 200) {
                    ToastHelper.showCenterToast(getString(R.string.network_wrong));
                    return;
                }
                // 验证码生成成功
                verifyId = jsonObject.optString("verifyId", "");
                JSONArray offsetArray = jsonObject.optJSONArray("offsets");
                if (offsetArray != null) {
                    // For example, offsets [7,2,4,6,8] give firstOffset = 7 and offsets =
                    // {2,4,6,8}.
                    for (int i = 0; i < offsetArray.length(); i++) {
                        if (i == 0) {
                            firstOffset = offsetArray.getInt(i);
                        } else {
                            offsets[i - 1] = offsetArray.getInt(i);
                        }
                    }
                }
                // A missing url becomes an empty string before the image load.
                String imgUrl = jsonObject.optString("url", "");
                CommonUtil.showNetImage(this, picVcodeImage, imgUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onError(String error, String path, int actionId) {
        // A getCode failure resets the button through onFinish, re-enabling it without checking
        // the fields the watcher checks.
        super.onError(error, path, actionId);
        if (path.startsWith("api/mobile/account/bound/new")) {
            ToastHelper.showCenterToast(getString(R.string.change_phone_message_fail));
        } else if (path.startsWith("api/mobile/getCode")) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
            ToastHelper.showCenterToast(getString(R.string.error_get_phone_verify_code));
        } else if (path.startsWith("api/mobile/getImageCode")) {
            ToastHelper.showCenterToast(getString(R.string.error_get_img_verify_code));
        }
    }

    /**
     * s is the edited field's own text. get-code is enabled only when the old phone, new phone and
     * captcha are all non-empty.
     */
    public class GetCodeEnableWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String oldPhone = oldPhoneEdit.getText().toString();
            String newPhone = newPhoneEdit.getText().toString();
            String picVcodeStr = picVcodeEdit.getText().toString();

            if (s.length() > 0 && !TextUtils.isEmpty(oldPhone)
                    && !TextUtils.isEmpty(newPhone)
                    && !TextUtils.isEmpty(picVcodeStr)) {
                getCodeButton.setEnabled(true);
            } else {
                getCodeButton.setEnabled(false);
            }

        }
    }

    /**
     * Unlike the image tap, finishing here does not fetch a new captcha. It only restores and
     * re-enables the button.
     */
    class CodeCountdownTimer extends CountDownTimer {
        public CodeCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (getCodeButton != null) {
                getCodeButton.setText(getString(R.string.phone_get_code));
            }
            getCodeButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabling on each tick overrides any watcher enable while the countdown runs.
            getCodeButton.setEnabled(false);
            getCodeButton.setText(getString(R.string.phone_get_code) + "（" + millisUntilFinished / 1000 + "）");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                hideKeyBoard(getCurrentFocus().getWindowToken());
            }
        }
        return super.onTouchEvent(event);
    }
}
