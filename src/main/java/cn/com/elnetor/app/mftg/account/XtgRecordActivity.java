package cn.com.elnetor.app.mftg.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.net.RequestCallback;
import app.net.RequestHelper;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.activity.MainActivity;
import cn.com.elnetor.app.mftg.activity.TakePhotoXiaoTeGongActivity;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.CircleProgressView;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.RoundImageView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.LogUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.core.BasePopupView;

import util.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;

/**
 * Profile screen for name, birth date, gender and avatar. Save may upload a new photo to OSS
 * before posting the user info. Skip posts the current profile with the defaults.
 */
public class XtgRecordActivity extends BaseActivity implements View.OnClickListener {
    
    private RelativeLayout photoLayout; // 拍照布局
    private EditText nameEdit; // 填写名字框
    private TextView birthText; // 出生年月
    private TextView saveButton; // 保存内容
    private TextView skipButton; // 跳过内容
    private RoundImageView avatarImage; // 头像显示
    private RadioGroup genderGroup; // 性别选择
    
    private String avatarObjectKey; // 上传对象的key值
    private String avatarFilePath; // 头像文件地址缓存
    private BasePopupView progressPopup; // 文件上传进度
    private OSSAsyncTask uploadTask; // 文件上传
    private String birthDate = ""; // 出生年月
    private boolean isBackMode; // 是否返回模式
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xtg_record_layout);
        
        // 转换深色模式的状态栏
        ImmersionBar.with(this).navigationBarColor(R.color.white).statusBarDarkFont(true).init();
        // The "isBack" extra decides the flow. When true, back and skip simply finish. When false,
        // back is swallowed and a successful save or skip goes to MainActivity.
        isBackMode = getIntent().getBooleanExtra("isBack", false);
        
        bindViews();
        initListeners();
    }
    
    private void bindViews() {
        photoLayout = findViewById(R.id.xtg_pz);
        nameEdit = findViewById(R.id.xtg_name_et);
        birthText = findViewById(R.id.xtg_date_et);
        saveButton = findViewById(R.id.btn_setting_save);
        skipButton = findViewById(R.id.btn_skip);
        avatarImage = findViewById(R.id.avatarIv);
        genderGroup = findViewById(R.id.group);
        
        RadioButton btnMan = findViewById(R.id.buttonMan);
        RadioButton btnWoman = findViewById(R.id.buttonWoman);
        
        
        birthText.setText(getString(R.string.xtg_birth_hint_text)); // 设置提示文本
        // Sent as the birth value until the picker is used, while the text view still shows the
        // hint.
        birthDate = "2016-01-01";
    }
    
    
    private void initListeners() {
        // 拍照
        photoLayout.setOnClickListener(this);
        
        //出生年月
        birthText.setOnClickListener(this);
        
        saveButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        
        // A gender is preselected, so getCheckedRadioButtonId normally returns a real id.
        genderGroup.check(R.id.buttonWoman); // 默认选中女性
        
        // 使EditText在点击和光标开关上一致
        nameEdit.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                nameEdit.setCursorVisible(true);
            }
            return false;
        });
        nameEdit.setOnFocusChangeListener((v, hasFocus) -> {
            // 焦点变化时，如果光标不可见，恢复不可见
            if (!nameEdit.isCursorVisible()) {
                nameEdit.setCursorVisible(false);
            }
        });
    }
    
    
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.xtg_date_et) {
            clearFocusAndHideKeyboard();
            showBirthPicker();
        } else if (id == R.id.xtg_pz) {
            // All three permissions are requested together; the camera screen opens only when
            // every one is granted.
            XXPermissions.with(this).permission("android.permission.CAMERA").permission("android.permission.READ_EXTERNAL_STORAGE").permission("android.permission.WRITE_EXTERNAL_STORAGE").request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean allGranted) {
                    if (!allGranted) {
                        return;
                    }
                    //拍照
                    Intent intent = new Intent(XtgRecordActivity.this, TakePhotoXiaoTeGongActivity.class);
                    // Request code 1000 must match the check in onActivityResult.
                    startActivityForResult(intent, 1000);
                    
                }
                
                @Override
                public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                    // The default handling runs first, then the app's own refusal dialog.
                    OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                    PopupUtils.showPermissionRefuseDialog(XtgRecordActivity.this, permissions, doNotAskAgain);
                }
            });
           
        } else if (id == R.id.xtg_name_et) {
            nameEdit.setCursorVisible(true);
        } else if (id == R.id.btn_setting_save) {
            if (StringUtils.isEmpty(nameEdit.getText().toString())) {
                ToastUtils.showShort(R.string.xtg_input_name);
                return;
            }
            if (StringUtils.isEmpty(birthText.getText().toString())) {
                ToastUtils.showShort(R.string.xtg_choose_birth);
                return;
            }
            int selectId = genderGroup.getCheckedRadioButtonId();
            if (selectId != -1) {
                 // 拿到选中的性别
                RadioButton selectedRadioButton = findViewById(selectId);
                 // 输出选中的性别Text
                selectedRadioButton.getText().toString();
            } else {
                ToastHelper.showCenterToast(getString(R.string.xtg_choose_gender));
                return;
            }
            // Without a new photo, the existing avatar or the default one is submitted at once.
            // With one, the progress popup opens, STS credentials are fetched first, and the info
            // is submitted only after the upload succeeds.
            if (StringUtils.isEmpty(avatarFilePath)) {
                //没有新的头像文件,直接提交用户信息
                String avatarUrl = UserInfoBean.getMyInfo().getAvatar();
                if (StringUtils.isEmpty(avatarUrl)) {
                    avatarUrl = "https://image.example/AVATAR/2025/common/mftgheaddefault.png";// 默认头像
                }
                submitUserInfo(avatarUrl);
            } else {
                progressPopup = PopupUtils.showLoadingProgress(this);
                getAliSTSAuth(avatarFilePath); // 获取阿里云上传凭证
            }
        } else if (id == R.id.btn_skip) {
            // Skipping in back mode discards the input and sends nothing.
            if (isBackMode) {
                finish();
                return;
            }
            // An id of 0 means no user info is loaded, so no request is sent.
            long userId = UserInfoBean.getMyInfo().getId();
            if (userId == 0) {
                ToastHelper.showCenterToast(getString(R.string.pls_logout_user_info_fail));
                return;
            }
            String avatarUrl = UserInfoBean.getMyInfo().getAvatar();
            if (StringUtils.isEmpty(avatarUrl)) {
                avatarUrl = "https://image.example/AVATAR/2025/common/mftgheaddefault.png";// 默认头像
            }
            String nickName = UserInfoBean.getMyInfo().getFirstName();
            JSONObject params = new JSONObject();
            try {
                params.put("firstName", nickName);
                // Skip keeps the current first name and avatar, sends an empty gender and whatever
                // birthDate holds.
                params.put("gender", "");
                params.put("birth", birthDate);
                params.put("avatar", avatarUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestHelper.getInstance().updateUserInfo(userId, params, XtgRecordActivity.this);
        }
    }
    
    // 显示出生日期选择器
    private void showBirthPicker() {
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // Calendar months are 0-based, so this is 1900-01-01. The picker range runs from then to
        // today, and today is preselected.
        startDate.set(1900, 0, 1);
        
        new TimePickerBuilder(this, this::onBirthDateSelected).setTitleText(getString(R.string.xtg_choose_date)).setTitleColor(Color.parseColor("#10193A"))  // 年月选择器 布局顶部文字
         .setCancelText(getString(R.string.cancel)).setCancelColor(Color.parseColor("#758BA6"))  // 年月选择器 布局顶部取消按钮文字
         .setSubmitText(getString(R.string.sure)).setSubmitColor(Color.parseColor("#FF8B00"))  // 年月选择器 布局顶部确定按钮文字
         .setBgColor(Color.parseColor("#FFFFFF"))  // 年月选择器 布局背景颜色
         .setTitleBgColor(Color.parseColor("#FFFFFF"))  // 年月选择器 布局视图背景颜色
         .setTextColorCenter(Color.parseColor("#10193A"))  // 年月选择器 文字颜色
         .setTextColorOut(Color.parseColor("#50758BA6")) // 年月选择器 分割线颜色
         .setLineSpacingMultiplier(2.0f)
         .setDate(selectedDate)  // 年月选择器 选中的时间
         .setRangDate(startDate, selectedDate)  // 年月选择器 选择合适的时间范围
         .build().show(birthText);
    }
    
    private void onBirthDateSelected(Date date, View view) {
        String formattedDate = formatBirthDisplay(date);
        birthText.setText(formattedDate);
        // birthDate, not the displayed text, is what gets sent and stored; both use yyyy-MM-dd.
        birthDate = formatBirthValue(date);
    }
    
    private String formatBirthDisplay(Date date) {
        // 只显示年月日的函数
        SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd");
        return displayFormat.format(date);
    }
    
    
    private String formatBirthValue(Date date) {
        // 只显示年月日的函数
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
        return outputFormat.format(date);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            // RESULT_OK from the camera screen is expected to carry the photo path and the "front"
            // flag.
            avatarFilePath = data.getStringExtra("photoFilePath");
            boolean isFront = data.getBooleanExtra("front", false);
            LogUtils.e(avatarFilePath);
            Bitmap bitmap = DisplayUtils.loadBitmap(this, avatarFilePath, isFront);
            // The bitmap is sized to the avatar view's current width and height and set directly
            // on it.
            Glide.with(this).asBitmap().load(bitmap).override(avatarImage.getWidth(), avatarImage.getHeight()).centerCrop().into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    avatarImage.setImageBitmap(resource);
                }
                
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    
                }
            });
        }
    }
    
    // 首先获取阿里云的 STS 凭证
    private void getAliSTSAuth(String filePath) {
        RequestHelper.getInstance().getAliyunStsAuth("https://image.example", new RequestCallback() {
            @Override
            public void onSuccess(String result, String url, int id) {
                JSONObject resultsObj;
                try {
                    resultsObj = new JSONObject(result);
                    int statusCode = resultsObj.optInt("code");
                    // Only code 0 continues to the upload. Any other code closes the progress
                    // popup without a message.
                    if (statusCode == 0) {
                        //请求凭证成功
                        JSONObject object = resultsObj.optJSONObject("data");
                        if (object != null) {
                            // 获取对象存储的凭证
                            String accessId = object.optString("AccessKeyID");
                            String accessKey = object.optString("AccessKeySecret");
                            String securityToken = object.optString("SecurityToken");
                            object.optString("Expiration");
                            
                            // The upload starts only from here, with the three STS values from the
                            // response.
                            if (filePath != null) {
                                startUpload(accessId, accessKey, securityToken, filePath);
                            }
                            
                        } else {
                            ToastHelper.showCenterToast(getString(R.string.request_voucher_error));
                            if (progressPopup != null && progressPopup.isShow()) {
                                progressPopup.dismiss();
                            }
                        }
                    } else {
                        if (progressPopup != null && progressPopup.isShow()) {
                            progressPopup.dismiss();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onRequest(String url, boolean started, boolean silent) {
                // With no network the request is not sent and no other reply comes.
                if (!started) {
                    onBadNetwork(url);
                }
            }
            
            @Override
            public void onError(String error, String path, int actionId) {
                if (progressPopup != null && progressPopup.isShow()) {
                    progressPopup.dismiss();
                }
                ToastHelper.showCenterToast(getString(R.string.upload_file_fail));
            }
            
            @Override
            public void onBadNetwork(String requestUrl) {
                ToastHelper.showCenterToast(getString(R.string.network_bad));
                if (progressPopup != null && progressPopup.isShow()) {
                    progressPopup.dismiss();
                }
            }
        });
    }
    
    // 开始上传到阿里OSS
    private void startUpload(String AuthAccessID, String AuthAccessKey, String Stsoken, String path) {
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AuthAccessID,// AccessKeyId
                AuthAccessKey,// AccessKeySecret
                Stsoken);// SecurityToken
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 设置连接超时
        conf.setSocketTimeout(15 * 1000); // 设置socket超时
        conf.setMaxConcurrentRequest(8); // 设置最大并发请求
        conf.setMaxErrorRetry(2); // 设置失败请求重试次数
        OSSClient oss = new OSSClient(this, "https://oss-cn-shanghai.aliyuncs.com", credentialProvider, conf);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        long id = UserInfoBean.getMyInfo().getId();
        // The key is AVATAR/<current year>/app/<user id>_<millis>.jpg; user 42 gives
        // AVATAR/<year>/app/42_<millis>.jpg. The millisecond suffix gives each upload its own key.
        // It is kept in a field for the success callback and saveLocalUserInfo.
        avatarObjectKey = "AVATAR/" + year + "/app/" + id + "_" + System.currentTimeMillis() + ".jpg";
        PutObjectRequest put = new PutObjectRequest("example-bucket", avatarObjectKey, path);
        
        // 设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            
            @Override
            public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
                // OSS progress callbacks arrive off the UI thread, so the view update is posted to
                // it.
                runOnUiThread(() -> updateProgress(currentSize, totalSize));
            }
            
            private void updateProgress(long currentSize, long totalSize) {
                if (progressPopup != null) {
                    CircleProgressView circleProgress = progressPopup.findViewById(R.id.circleProgress);
                    // Computed in long before the int cast, so 100 * currentSize cannot overflow
                    // int on large files; for example 512 of 2048 bytes gives 25.
                    int progress = (int) (100 * currentSize / totalSize);
                    // 如果新的进度值大于当前显示的进度值，则更新进度
                    if (progress >= circleProgress.getProgress()) {
                        circleProgress.setProgress(progress);
                    }
                    LogUtils.e(String.valueOf(progress));
                }
            }
        });
        uploadTask = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The completion callback also runs off the UI thread, and submitUserInfo reads
                // views, so the work is posted.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.e("/" + avatarObjectKey);
                        if (progressPopup != null && progressPopup.isShow()) {
                            progressPopup.dismiss();
                        }
                        //上传成功
                        String photoUrl = "https://image.example/" + avatarObjectKey;
                        //上传文件成功,提交服务器做记录
                        submitUserInfo(photoUrl);
                    }
                });
            }
            
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (serviceException != null) {
                    LogUtils.e("statusCode：" + serviceException.getStatusCode() + "\n" + "rawMessage：" + serviceException.getRawMessage());
                }
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    LogUtils.e(clientExcepion.getMessage());
                }
                runOnUiThread(() -> dismissProgress());
                // Cleared so a later save does not pick up the key of the failed upload.
                avatarObjectKey = "";
                // Cancelling the task in onDestroy also ends here; only that case shows a toast,
                // other failures are only logged.
                if (clientExcepion != null && clientExcepion.isCanceledException()) {
                    ToastHelper.showCenterToast(getString(R.string.cancel_upload));
                }
            }
            
            private void dismissProgress() {
                if (progressPopup != null && progressPopup.isShow()) {
                    progressPopup.dismiss();
                }
            }
        });
    }
    
    // 提交个性化信息
    private void submitUserInfo(String photoUrl) {
        // The same id check as skip, so the upload path cannot submit for a missing user.
        long userId = UserInfoBean.getMyInfo().getId();
        if (userId == 0) {
            ToastHelper.showCenterToast(getString(R.string.pls_logout_user_info_fail));
            return;
        }
        String nickName = nameEdit.getText().toString();
        String birthStr = birthText.getText().toString();
        int selectId = genderGroup.getCheckedRadioButtonId();
        if (selectId != -1) {
            // 拿到选中的性别
            RadioButton selectedRadioButton = findViewById(selectId);
            // 输出选中的性别Text
            String genderStr = selectedRadioButton.getText().toString();
            JSONObject params = new JSONObject();
            try {
                params.put("firstName", nickName);
                params.put("gender", genderStr);
                // The birth value comes from the birthDate field, not from birthText.
                params.put("birth", birthDate);
                params.put("avatar", photoUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestHelper.getInstance().updateUserInfo(userId, params, XtgRecordActivity.this);
        } else {
            ToastHelper.showCenterToast(getString(R.string.xtg_choose_gender));
        }
    }
    
    @Override
    public void onSuccess(String result, String requestUrl, int callId) {
        super.onSuccess(result, requestUrl, callId);
        // This callback is shared by every request of the activity, so only user-info responses
        // are handled here.
        if (requestUrl.startsWith("api/mobile/usersinfo")) {
            try {
                JSONObject object = new JSONObject(result);
                int stateCode = object.optInt("errorCode");
                String stateMessage = object.optString("message");
                if (stateCode == 0) {
                    // In back mode, saving only updates the local copy and returns to the caller.
                    if (isBackMode) {
                        ToastHelper.showCenterToast(getString(R.string.update_file_success));
                        saveLocalUserInfo();
                        finish();
                        return;
                    }
                    // With an empty name, go to MainActivity at once. Otherwise show the success
                    // toast and wait 2000 ms so it can be read before the screen closes.
                    boolean emptyName = StringUtils.isEmpty(nameEdit.getText().toString());
                    if (!emptyName) {
                        ToastHelper.showCenterToast(getString(R.string.create_file_success));
                        
                    }
                    if (emptyName) {
                        UserInfoBean.getMyInfo().gender = "";
                        UserInfoBean.getMyInfo().birth = birthDate;
                    } else {
                        saveLocalUserInfo();
                    }
                    new Handler().postDelayed(() -> {
                        navigateToMain();
                    }, emptyName ? 0 : 2000);
                } else {
                    // 重置用户信息失败
                    ToastHelper.showCenterToast(stateMessage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
    }
    
    private void navigateToMain() {
        // NEW_TASK | CLEAR_TASK makes MainActivity the task root, so back can never return to this
        // screen.
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
        overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
    }
    
    @Override
    public void onError(String error, String path, int actionId) {
        super.onError(error, path, actionId);
        if (path.contains("api/mobile/usersinfo")) {
            ToastHelper.showCenterToast(getString(R.string.save_failed));
        }
    }
    
    private void saveLocalUserInfo() {
        String nickName = nameEdit.getText().toString();
        String birthStr = birthText.getText().toString();
        int selectId = genderGroup.getCheckedRadioButtonId();
        if (selectId != -1) {
            // 拿到选中的性别
            RadioButton selectedRadioButton = findViewById(selectId);
            // 输出选中的性别Text
            String genderStr = selectedRadioButton.getText().toString();
            UserInfoBean userInfo = UserInfoBean.getMyInfo();
            userInfo.firstName = nickName;
            userInfo.gender = genderStr;
            userInfo.birth = birthDate;
            // The local copy keeps the object key with a leading slash, not the full URL sent to
            // the server.
            if (!StringUtils.isEmpty(avatarObjectKey)) {
                userInfo.avatar = "/" + avatarObjectKey;
            }
        } else {
            ToastHelper.showCenterToast(getString(R.string.xtg_choose_gender));
        }
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearFocusAndHideKeyboard();
        // Cancels an upload still running when the screen closes.
        if (uploadTask != null) {
            uploadTask.cancel();
        }
    }
    
    @Override
    public void onBackPressed() {
        // Outside back mode the user has to save or skip; the system back key does nothing.
        if (!isBackMode) {
            return;
        }
        super.onBackPressed();
    }
    
    private void clearFocusAndHideKeyboard() {
        // Hides the cursor along with the keyboard; the touch listener shows it again on the next
        // press.
        nameEdit.setCursorVisible(false);
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            hideKeyBoard(getCurrentFocus().getWindowToken());
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 手指按下时触发
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press outside the input fields closes the keyboard.
            clearFocusAndHideKeyboard();
        }
        return super.onTouchEvent(event);
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard and cursor start hidden each time the screen returns.
        clearFocusAndHideKeyboard();
    }
}
