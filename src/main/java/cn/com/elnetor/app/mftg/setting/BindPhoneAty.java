/*
 * Binds a phone number and password to the current account, gated by an image captcha and an SMS
 * code. On creation it requests an image code, and that reply fills verifyId and the offsets and
 * shows the captcha image. The get-code button encodes the phone with Base64Encoder, using
 * SignupNextActivity.nextStep and the shared offsets, then sends it with a JSON array of those
 * same values and starts a 60-second countdown. A successful code reply supplies sessionId, which
 * submitBindPhone sends along with the encoded phone and password. A bind reply carrying an access
 * token saves it through CommonUtil.setAccessToken.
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

public class BindPhoneAty extends BaseActivity {

    private EditText phoneEdit;
    private StateButton getCodeButton;
    private EditText vcodeEdit;
    private CodeCountdownTimer countDownTimer;
    private EditText pwdEdit;
    private StateButton confirmButton;
    /**
     * Assigned only by a getCode reply whose code is 200 (empty string if the key is absent). It
     * stays null until then and is passed to bindPhone as is.
     */
    private String sessionId;// 获取验证码成功后返回

    private ImageView picVcodeImage;
    private EditText picVcodeEdit;

    /**
     * Set from each image-code reply (empty string if absent) and sent with every getCode request.
     * It is null if the get-code button is used before the first reply arrives.
     */
    private String verifyId;// 获取结果中参数，校验使用
    /**
     * Receives element 0 of the offsets array in the image-code reply.
     */
    private int firstOffset = 0;// base64 offset
    /**
     * Receives elements 1 to 4 of the reply's offsets array. A reply with fewer than five elements
     * leaves the remaining slots at their previous values. The get-code and bind paths share this
     * array, passing it to the encoder and appending it to the request array.
     */
    private int[] offsets = {0, 0, 0, 0};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        // Views are looked up and listeners are wired before the first image-code request goes
        // out.
        initView();
        initData();
    }

    private void initData() {
        // The reply lands in onSuccess's final branch, which stores verifyId and offsets and loads
        // the captcha image.
        RequestHelper.getInstance().getImageCode(this);
    }

    private void initView() {
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        vcodeEdit = (EditText) findViewById(R.id.et_vcode);
        getCodeButton = (StateButton) findViewById(R.id.view_get_code);
        confirmButton = (StateButton) findViewById(R.id.btn_confirm);
        picVcodeImage = (ImageView) findViewById(R.id.pic_vcode_src);
        picVcodeEdit = (EditText) findViewById(R.id.et_pic_vcode);

        // Tapping the captcha fetches a new one, but only once both the phone and password fields
        // hold non-blank text.
        picVcodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pwd = pwdEdit.getText().toString().trim();
                String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(phone)) {
                    ToastHelper.showCenterToast(getString(R.string.pls_input_phone_and_pwd));
                    return;
                }
                RequestHelper.getInstance().getImageCode(BindPhoneAty.this);
            }
        });

        BackTopTitleView topView = (BackTopTitleView) findViewById(R.id.view_change_phone_topbar);
        topView.setTitleText(getString(R.string.setting_bind_phone));
        topView.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                BindPhoneAty.this.finish();
            }
        });

        // 60000 ms in total with 1000 ms ticks, so the button label counts down in whole seconds
        // from about 60 and stays disabled until onFinish.
        countDownTimer = new CodeCountdownTimer(60000, 1000);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String picVcodeStr = picVcodeEdit.getText().toString().trim();
                String phone = phoneEdit.getText().toString().trim();
                JSONArray array = new JSONArray();
                // Element 0 is SignupNextActivity.nextStep, followed by the four offsets. The
                // encoder is given the same counter and offsets.
                array.put(SignupNextActivity.nextStep);

                Base64Encoder encoder = new Base64Encoder(SignupNextActivity.nextStep, offsets);
                // String.getBytes() uses the platform default charset, which is UTF-8 on Android.
                String phoneBytesStr = encoder.encode((phone.getBytes()));
                // The array is filled after encode runs, so it carries whatever offsets holds at
                // that point.
                for (int i = 0; i < offsets.length; i++) {
                    array.put(offsets[i]);
                }
                // An empty encoded string sends nothing and leaves the countdown stopped.
                if (!TextUtils.isEmpty(phoneBytesStr)) {
                    countDownTimer.start();
                    RequestHelper.getInstance().getCode(phoneBytesStr, array, picVcodeStr, verifyId, BindPhoneAty.this);
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitBindPhone();
            }
        });

        // The same watcher type is attached to the phone, password and captcha fields, so any of
        // the three can enable or disable get-code.
        phoneEdit.addTextChangedListener(new GetCodeEnableWatcher());
        pwdEdit.addTextChangedListener(new GetCodeEnableWatcher());
        // Confirm is re-evaluated only when the SMS code field changes. Editing another field
        // afterwards does not toggle it.
        vcodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String phoneNum = phoneEdit.getText().toString();
                String pwd = pwdEdit.getText().toString();
                String picVcodeStr = picVcodeEdit.getText().toString();
                String vcode = vcodeEdit.getText().toString();

                if (s.length() > 0 && !TextUtils.isEmpty(phoneNum)
                        && !TextUtils.isEmpty(pwd)
                        && !TextUtils.isEmpty(picVcodeStr)
                        && !TextUtils.isEmpty(vcode)) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }

            }
        });
        picVcodeEdit.addTextChangedListener(new GetCodeEnableWatcher());

        // Both buttons start disabled, and only the text watchers or the countdown's onFinish turn
        // them on.
        getCodeButton.setEnabled(false);
        confirmButton.setEnabled(false);
        picVcodeEdit.setSingleLine();
        vcodeEdit.setSingleLine();
    }

    /**
     * A single encoder instance encodes both the phone and the password. The validation checks run
     * on the encoded strings, not on the raw input.
     */
    private void submitBindPhone() {
        String phone = phoneEdit.getText().toString().trim();
        String pwd = pwdEdit.getText().toString().trim();
        String vcode = vcodeEdit.getText().toString().trim();
        JSONArray array = new JSONArray();
        array.put(SignupNextActivity.nextStep);

        Base64Encoder encoder = new Base64Encoder(SignupNextActivity.nextStep, offsets);
        String phoneBytesStr = encoder.encode((phone.getBytes()));
        String pwdBytesStr = encoder.encode(pwd.getBytes());
        for (int i = 0; i < offsets.length; i++) {
            array.put(offsets[i]);
        }

        if (TextUtils.isEmpty(phoneBytesStr) || TextUtils.isEmpty(pwdBytesStr)) {
            ToastHelper.showCenterToast(getString(R.string.pls_input_phone_and_pwd));
            return;
        }
        if (TextUtils.isEmpty(vcode)) {
            ToastHelper.showCenterToast(getString(R.string.pls_input_vcode_hint));
            return;
        }
        // sessionId is null here if no getCode reply has succeeded on this screen.
        RequestHelper.getInstance().bindPhone(phoneBytesStr, pwdBytesStr, vcode, array, sessionId, this);
    }

    @Override
    public void onSuccess(String result, String path, int actionId) {
        super.onSuccess(result, path, actionId);
        if (path.startsWith("api/mobile/otherAccount/boundPhone")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // An errorCode of -1 (also the value when the key is missing) or -2 shows the
                // server message and keeps the screen open. Any other value closes it. The token
                // is saved and the success toast is shown only when access_token is non-empty.
                if (jsonObject.optInt("errorCode", -1) == -1) {
                    ToastHelper.showCenterToast(jsonObject.optString("message", ""));
                } else if (jsonObject.optInt("errorCode", -1) == -2) {
                    ToastHelper.showCenterToast(jsonObject.optString("message", ""));
                } else {
                    if (!TextUtils.isEmpty(jsonObject.optString("access_token"))) {
                        CommonUtil.setAccessToken(jsonObject.optString("access_token"));
                        ToastHelper.showCenterToast(getString(R.string.bind_phone_message));
                    }
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (path.startsWith("api/mobile/getCode")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // On any code other than 200, the countdown is cancelled and the label restored.
                // Clearing the captcha text fires the watcher, which disables get-code until a new
                // captcha is typed. A fresh image code is then requested.
                if (jsonObject.optInt("code", -1) == 200) {
                    countDownTimer.start();
                    sessionId = jsonObject.optString("sessionId", "");
                    ToastHelper.showCenterToast(getString(R.string.success_get_phone_verify_code));
                } else {
                    countDownTimer.cancel();
                    getCodeButton.setText(getString(R.string.phone_get_code));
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
                // The default of 0 means a reply without a code counts as a failure, and verifyId
                // and offsets are left unchanged.
                if (jsonObject.optInt("code", 0) != 200) {
                    ToastHelper.showCenterToast(getString(R.string.network_wrong));
                    return;
                }
                // 验证码生成成功
                verifyId = jsonObject.optString("verifyId", "");
                JSONArray offsetArray = jsonObject.optJSONArray("offsets");
                if (offsetArray != null) {
                    // For example, offsets [5,1,2,3,4] give firstOffset = 5 and offsets =
                    // {1,2,3,4}.
                    for (int i = 0; i < offsetArray.length(); i++) {
                        if (i == 0) {
                            firstOffset = offsetArray.getInt(i);
                        } else {
                            offsets[i - 1] = offsetArray.getInt(i);
                        }
                    }
                }
                // A missing url is passed on as an empty string.
                String imgUrl = jsonObject.optString("url", "");
                CommonUtil.showNetImage(this, picVcodeImage, imgUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String error, String path, int actionId) {
        super.onError(error, path, actionId);
        if (path.startsWith("api/mobile/otherAccount/boundPhone")) {
            ToastHelper.showCenterToast(getString(R.string.bind_phone_message_fail));
        } else if (path.startsWith("api/mobile/getCode")) {
            countDownTimer.cancel();
            getCodeButton.setText(getString(R.string.phone_get_code));
            getCodeButton.setEnabled(true);
            ToastHelper.showCenterToast(getString(R.string.error_get_phone_verify_code));
        } else if (path.startsWith("api/mobile/getImageCode")) {
            ToastHelper.showCenterToast(getString(R.string.error_get_img_verify_code));
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops any pending ticks from updating the button after the activity is gone.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * s is the text of whichever field fired the watcher. get-code is enabled only when the phone,
     * password and captcha fields are all non-empty.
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
            String pwd = pwdEdit.getText().toString();
            String phone = phoneEdit.getText().toString();
            String picVcodeStr = picVcodeEdit.getText().toString();
            if (s.length() > 0 && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(picVcodeStr) && !TextUtils.isEmpty(phone)) {
                getCodeButton.setEnabled(true);
            } else {
                getCodeButton.setEnabled(false);
            }

        }
    }

    /**
     * onFinish restores the label, asks for a new image code and re-enables get-code whatever the
     * fields contain.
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
            RequestHelper.getInstance().getImageCode(BindPhoneAty.this);
            getCodeButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabling on every tick undoes any enable a watcher performed during the countdown,
            // within one second.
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
