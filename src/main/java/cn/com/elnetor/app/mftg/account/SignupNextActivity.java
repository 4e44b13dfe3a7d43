/*
 * Second signup step: it collects a nickname and password and sends them to the registration
 * endpoint. The phone, verification code and session id come from the previous screen inside the
 * "SIGNUP_NEXT_BUNDLE" extra. The reply comes back to onSuccess because the activity is the
 * request callback. On success the account, and the password if it is not empty, are stored in
 * prefs before the login screen opens.
 */
package cn.com.elnetor.app.mftg.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.SharedPrefsManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestHelper;

public class SignupNextActivity extends BaseActivity {

    private EditText nicknameEdit;
    private EditText passwordEdit;
    private View confirmButton;
    public static int nextStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signupnext);
        initView();
    }

    /**
     * A touch-down that reaches the activity, meaning outside any field that consumed it, hides
     * the keyboard for the focused view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                hideKeyBoard(getCurrentFocus().getWindowToken());
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onRequest(String address, boolean started, boolean silent) {
        super.onRequest(address, started, silent);
    }

    @Override
    public void onSuccess(String result, String path, int actionId) {
        super.onSuccess(result, path, actionId);
        // The phone comes from the intent again and the password from the field as it is now, not
        // as it was when the request was sent.
        String phone = getIntent().getExtras().getBundle("SIGNUP_NEXT_BUNDLE").getString("SIGNUP_PHONE");
        String passwordStr = passwordEdit.getText().toString().trim();
        try {
            // Only registration replies are handled; other paths are ignored.
            if (path.startsWith("api/mobile/registerApp")) {
                JSONObject json = new JSONObject(result);
                int errorCode = json.optInt("errorCode");
                // Code 8 shows the register_user_login message. Code -1 shows the server message,
                // or verify_code_error when the server sends none. Both keep the screen open.
                if (errorCode == 8) {
                    ToastHelper.showCenterToast(getString(R.string.register_user_login));
                } else if (errorCode == -1) {
                    ToastHelper.showCenterToast(json.optString("message", getString(R.string.verify_code_error)));
                }
                // Saves the phone under "setting_account" and, if not empty, the password under
                // "pwd", then opens LoginActivity and closes this screen.
                if (errorCode == 0) { // 注册成功
                    SharedPrefsManager.getInstance().putUserInfo("setting_account", phone);
                    if (!TextUtils.isEmpty(passwordStr)) {
                        SharedPrefsManager.getInstance().putUserInfo("pwd", passwordStr);
                    }
                    startActivity(new Intent(SignupNextActivity.this, LoginActivity.class));
                    finish();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, String path, int actionId) {
        super.onError(error, path, actionId);
    }


    private void initView() {
        nicknameEdit = findViewById(R.id.et_nickname);
        passwordEdit = findViewById(R.id.et_pwd);
        confirmButton = findViewById(R.id.view_signup_next_confirm);

        //设置按钮是否可以点击
        confirmButton.setEnabled(true);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSignup();
            }
        });

        // The nickname is capped at 13 characters, and a toast warns on each change that leaves it
        // at exactly 13.
        nicknameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 13) {
                    ToastHelper.showCenterToast(getString(R.string.already_most_letter));
                }
            }
        });
    }

    /**
     * A trimmed nickname must not be empty and a trimmed password needs at least 4 characters; for
     * example "abc" has 3 and is rejected with a toast, with no request sent.
     */
    private void submitSignup() {
        String phone = getIntent().getExtras().getBundle("SIGNUP_NEXT_BUNDLE").getString("SIGNUP_PHONE");
        String verificationCode = getIntent().getExtras().getBundle("SIGNUP_NEXT_BUNDLE").getString("SIGNUP_VERIFICATION_CODE");
        String sessionId = getIntent().getExtras().getBundle("SIGNUP_NEXT_BUNDLE").getString("SIGNUP_SESSION_ID");
        String nicknameStr = nicknameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nicknameStr)) {
            ToastHelper.showCenterToast(getString(R.string.invalid_phone));
            return;
        }
        String passwordStr = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(passwordStr) || passwordStr.length() < 4) {
            ToastHelper.showCenterToast(getString(R.string.the_pwd_is_too_short));
            return;
        }
        // Uses the field names the registration request expects; the nickname is sent as
        // firstName.
        JSONObject json = new JSONObject();
        try {
            json.put("login", phone);
            json.put("password", passwordStr);
            json.put("validationCode", verificationCode);
            json.put("sessionId", sessionId);
            json.put("firstName", nicknameStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestHelper.getInstance().registerApp(json, this);
    }
}
