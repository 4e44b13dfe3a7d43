/*
 * Screen where a user enters a personal code and can take a new avatar photo before joining a
 * trip's trace in style 2. Saving first fetches the trip detail, then sends a trace-type selection
 * with the code and avatar URL. A zero result code stores the trip, marks it IN_PROGRESS in the
 * database, opens GroupListActivity and posts CampSelectionFinshEvent so earlier screens close.
 * The photo path asks for camera and storage permissions, captures a square crop, fetches
 * temporary STS credentials, uploads the file to OSS and keeps the resulting URL in image. Fields
 * name and image are shared between the click handler and the network callbacks, while checkValue
 * derives the save button state from the text field.
 */
package cn.com.elnetor.app.mftg.catchone.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.funbase.CampSelectionFinshEvent;
import cn.com.elnetor.app.mftg.funbase.MessageBaseBean;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.ByteLengthFilter;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;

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
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.itasktour.takephoto.manager.TakePhotoManager;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import store.BundleStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestCallback;
import app.net.RequestHelper;

import com.itasktour.takephoto.crop.CropOptions;

import com.itasktour.takephoto.exception.TakeException;

import com.itasktour.takephoto.callback.TakeResultListener;

/**
 * One onClick serves the back arrow, save button and photo area. Network replies come back through
 * the overridden onSuccess and onError, which tell requests apart by URL.
 */
public class TrackerPersonalRecordsActivity extends BaseActivity  implements View.OnClickListener {
    private Button save_person_records;
    private LinearLayout leftArrow;
    private EditText personalCodeEt;
    private RelativeLayout takePhoto;
    /**
     * Personal code captured at save time and sent as part of the trace selection request.
     */
    private String name;
    /**
     * Avatar URL sent with the trace selection. It starts as the profile avatar or empty, becomes
     * the uploaded object URL after a successful upload, and is emptied when an upload fails.
     */
    private String image;
    private long tripId;
    /**
     * Trip parsed from the trip detail reply; it is written to the store and database only when
     * non-null at the moment the join succeeds.
     */
    private TripBean mTrip;
    private int traceStyle;
    /**
     * Extra taken from the incoming intent and handed unchanged to GroupListActivity.
     */
    private String data;
    private RelativeLayout rootView;
    private int mCreatedType;
    private ImageView takePhotoIv;
    /**
     * Handle of the latest OSS upload, so an upload still running when the screen is destroyed can
     * be cancelled.
     */
    private OSSAsyncTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracker_person_record);
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .navigationBarColor(R.color.main_black)
                .init();
        // Paired with the unregister in onDestroy; while registered, scanResultEvent receives
        // CampSelectionFinshEvent on the main thread.
        EventBus.getDefault().register(this);
        // Without extras, tripId and mCreatedType stay 0 and data stays null, and those values are
        // what the save chain sends.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tripId = bundle.getLong("tripId");
            data = bundle.getString("data");
            mCreatedType = bundle.getInt("mCreatedType");
        }

        if (bundle != null) {
            tripId = bundle.getLong("tripId");
            mCreatedType = bundle.getInt("mCreatedType");
            data = bundle.getString("data");
        }
        // initView must run after the extras are read, because it starts the first button state
        // check.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here keeps the event bus from holding on to this finished screen.
        EventBus.getDefault().unregister(this);
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public void onError(String error, String url, int actionId) {
        super.onError(error, url, actionId);
        if (url.startsWith("api/mobile/trips/simpleTripDetail")) {
            checkValue();
        } else if (url.contains("api/mobile/trace-select-type-join")) {
            checkValue();
        }
    }

    @Override
    public boolean onServiceMessage(MessageBaseBean msg) {
        if (msg instanceof MessageTeamBean) {
            MessageTeamBean messageTeamBean = (MessageTeamBean) msg;
            Log.d("onServiceMessage", "onServiceMessage: MessageTeamBean" + messageTeamBean.getActionResult());
            if (messageTeamBean.getAction() != null && messageTeamBean.getAction().equals("join") && msg.getNeedShow()) {
                XToastUtil.showAddTrackerToast(this, messageTeamBean.getActiondata().username);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onSuccess(String response, String url, int actionId) {
        super.onSuccess(response, url, actionId);
        // Step one of saving: keep the parsed trip, then immediately send the trace selection.
        if (url.startsWith("api/mobile/trips/simpleTripDetail")) {
            mTrip = TasktourApplication.getGson().fromJson(response, TripBean.class);
            // Arguments are tripId, 0L, trace style 2, the created type, the personal code, the
            // avatar URL and an empty string. The reply arrives in the branch below.
            RequestHelper.getInstance().selectTraceType(tripId, 0L, 2, mCreatedType,
                    name, image, "", this);
        } else if (url.contains("api/mobile/trace-select-type-join")) {
            LogUtils.e(response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.optInt("code");
                switch (code) {
                    // Code 0 means the join succeeded. The trip is persisted before
                    // GroupListActivity opens, so the next screen gets tripId, style 2,
                    // mCreatedType and data.
                    case 0:
                        if (mTrip != null) {
                            BundleStore.getInstance().setTrip(mTrip);
                            DBManager.getInsatance().updateTrip(mTrip, "IN_PROGRESS");
                        }
                        Intent intent = new Intent(TrackerPersonalRecordsActivity.this, GroupListActivity.class);
                        intent.putExtra("tripId", tripId);
                        intent.putExtra("traceStyle", 2);
                        intent.putExtra("mCreatedType", mCreatedType);
                        intent.putExtra("data", data);
                        startActivity(intent);
                        image = "";
                        // This activity is still registered, so scanResultEvent here also receives
                        // the event; finish() below ends it either way.
                        EventBus.getDefault().post(new CampSelectionFinshEvent(2));//结束前一个比赛页面
                        finish();
                        break;
                    // Code 1 and any other code are handled the same way: the button is re-enabled
                    // and the server message is shown.
                    case 1:
                        checkValue();
                        String message1 = jsonObject.optString("message");
                        // The message is shown only when it is non-empty and not the literal text
                        // "null". A missing key gives "" through optString, so no toast appears.
                        if (message1 != null && !message1.equals("null") && !message1.equals("")) {
                            XToastUtil.showTraceTextToast(TrackerPersonalRecordsActivity.this, message1);
                        }
                        break;
                    default:
                        checkValue();
                        String message2 = jsonObject.optString("message");
                        if (message2 != null && !message2.equals("null") && !message2.equals("")) {
                            XToastUtil.showTraceTextToast(TrackerPersonalRecordsActivity.this, message2);
                        }
                        break;
                }
            } catch (JSONException e) {
                // An unparsable reply still re-enables the button, so the user can retry.
                e.printStackTrace();
                checkValue();
            }
        }
    }

    /**
     * Empty text gives a disabled button with the unclickable background, and any text gives an
     * enabled one. Every path that ends a save attempt without leaving the screen comes back here.
     */
    private void checkValue() {
        if (personalCodeEt.getText().toString().equals("")) {
            save_person_records.setEnabled(false);
            save_person_records.setBackgroundResource(R.drawable.trace_btn_unclick_color);
        } else {
            save_person_records.setEnabled(true);
            save_person_records.setBackgroundResource(R.drawable.trace_btn_click_color);
        }
    }

    @Override
    public void onRequest(String url, boolean started, boolean silent) {
        super.onRequest(url, started, silent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftArrow:
                finish();
                break;
            case R.id.save_person_records:
                // Clicks that ClickUtils.isFastClick flags with a 2000L window are dropped before
                // the sound or validation runs.
                if (ClickUtils.isFastClick(v, 2000L)) {
                    return;
                }
                SoundManager.getInstance(this).playSound(1);
                //保存
                name = personalCodeEt.getText().toString();
                // Checks run in order: empty, contains a space, then longer than 10 characters.
                // Each shows a toast and returns while the button is still enabled.
                if (name.equals("")) {
                    XToastUtil.showTraceTextToast(this, getString(R.string.pls_input_personal_code));
                    return;
                }
                if (name.contains(" ")) {
                    XToastUtil.showTraceTextToast(this, getString(R.string.personal_code_cannot_contain_space));
                    return;
                }
                if (name.length() > 10) {
                    XToastUtil.showTraceTextToast(this, getString(R.string.input_name_max_character));
                    return;
                }
                // Disabling before the request blocks a second submission until onSuccess or
                // onError calls checkValue again. For example, a code of "Tom1" passes all three
                // checks and reaches this line.
                save_person_records.setEnabled(false);
                save_person_records.setBackgroundResource(R.drawable.person_record_save_unclick_btn);
                // The trip detail reply starts the second request in onSuccess, so the trace
                // selection always follows a fresh trip lookup.
                RequestHelper.getInstance().getTripDetail(tripId, this);
                break;
            case R.id.takePhoto:
                //使用权限工具类：申请相机和文件管理权限
                if (ClickUtils.isFastClick(v, 800L)) {
                    return;
                }
                //获取相机权限：使用权限工具类
                XXPermissions.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                // If only some of the three permissions are granted, nothing
                                // happens and no camera opens.
                                if (!allGranted) {
                                    return;
                                }
                                // The camera result is cropped 1:1 to 400 by 400 pixels with the
                                // library's own cropper.
                                TakePhotoManager.with(TrackerPersonalRecordsActivity.this).fromCamera()
                                        .setCropOptions(new CropOptions.Builder()
                                                .setAspectX(1)
                                                .setAspectY(1)
                                                .setOutputX(400)
                                                .setOutputY(400)
                                                .setWithOwnCrop(true)
                                                .build())
                                        .start(new TakeResultListener() {
                                            @Override
                                            public void takeSuccess(List<Uri> images) {
                                                // Only the first returned image is used, and its
                                                // file path goes to the credential request.
                                                Uri uri = images.get(0);
                                                if (uri != null) {
                                                    getAliSTSAuth(UriUtils.uri2File(uri).getAbsolutePath());
                                                }
                                            }

                                            @Override
                                            public void takeFailure(TakeException e) {
                                                XToastUtil.showTraceTextToast(TrackerPersonalRecordsActivity.this, getString(R.string.photograph_error));
                                            }

                                            @Override
                                            public void takeCancel() {
                                            }
                                        });
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                                // Denials are passed to the default handler first, then to a
                                // dialog that receives whether the user chose not to be asked
                                // again.
                                PopupUtils.showPermissionRefuseDialog(TrackerPersonalRecordsActivity.this, permissions, doNotAskAgain);
                            }
                        });
                break;
        }
    }

    /**
     * 获取上传头像到阿里云OSS所需的STS凭证
     */
    private void getAliSTSAuth(String photoFilePath) {
        // Credentials are fetched for each photo, so every upload uses a fresh token.
        RequestHelper.getInstance().getAliyunStsAuth("https://image.avatarhost.example", new RequestCallback() {
            @Override
            public void onSuccess(String result, String url, int actionId) {
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");
                    // An upload starts only when code is 0, data is present and the path is
                    // non-null. A missing data object or a non-zero code gives the voucher error
                    // toast, and a JSON parse failure is only printed.
                    if (code == 0) {
                        JSONObject data = object.optJSONObject("data");
                        if (data != null) {
                            String accessKeyId = data.optString("AccessKeyID");
                            String accessKeySecret = data.optString("AccessKeySecret");
                            String securityToken = data.optString("SecurityToken");
                            data.optString("Expiration");
                            if (photoFilePath != null) {
                                startUpload(
                                        accessKeyId,
                                        accessKeySecret,
                                        securityToken,
                                        photoFilePath);
                            }
                        } else {
                            XToastUtil.showTraceTextToast(TrackerPersonalRecordsActivity.this, getString(R.string.request_voucher_error));
                        }
                    } else {
                        XToastUtil.showTraceTextToast(TrackerPersonalRecordsActivity.this, getString(R.string.request_voucher_error));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onError(String error, String url, int actionId) {
                // A failed credential request leaves image and the preview unchanged.
                XToastUtil.showTraceTextToast(TrackerPersonalRecordsActivity.this, getString(R.string.upload_file_fail));
            }

            @Override
            public void onBadNetwork(String path) {
                XToastUtil.showTraceTextToast(TrackerPersonalRecordsActivity.this, getString(R.string.network_bad));
            }

            @Override
            public void onRequest(String path, boolean started, boolean silent) {

            }
        });
    }

    private void startUpload(String accessKeyId,
                             String accessKeySecret,
                             String securityToken,
                             String photoFilePath) {
        // The STS key pair and token are used only for this client and are not stored in any
        // field.
        OSSStsTokenCredentialProvider provider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        ClientConfiguration configuration = new ClientConfiguration();
        // Connect and socket timeouts are 15 * 1000 = 15000 ms each; at most 8 concurrent requests
        // and 2 retries after an error.
        configuration.setConnectionTimeout(15 * 1000);
        configuration.setSocketTimeout(15 * 1000);
        configuration.setMaxConcurrentRequest(8);
        configuration.setMaxErrorRetry(2);
        OSSClient oss = new OSSClient(this, "http://oss-cn-shanghai.aliyuncs.com", provider, configuration);
        Calendar calendar = Calendar.getInstance();
        // The object key is built from the year, user id and current millis. For example, user 42
        // at millis 1700000000000 gives "AVATAR/" + year + "/jszz/42_1700000000000.jpg". Until the
        // upload finishes, image keeps its previous value.
        String objectKey = "AVATAR/" + calendar.get(Calendar.YEAR) + "/jszz/" + UserInfoBean.getMyInfo().getId() + "_" + System.currentTimeMillis() + ".jpg";
        // The upload reads the cropped file directly from its local path.
        PutObjectRequest request = new PutObjectRequest("itasktour-muti", objectKey, photoFilePath);
        request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });
        // The returned task replaces any earlier handle, so onDestroy cancels only the most recent
        // upload.
        task = oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // image and the preview change on the main thread. The preview shows the local
                // file, so no download is needed to display it.
                runOnUiThread(() -> {
                    // image becomes the image host prefix plus the object key, and the next save
                    // sends that URL.
                    image = "https://image.avatarhost.example/" + objectKey;
                    Glide.with(TrackerPersonalRecordsActivity.this)
                            .load(photoFilePath)
                            .into(takePhotoIv);
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                if (serviceException != null) {
                    LogUtils.e("statusCode：" + serviceException.getStatusCode() + "\nrawMessage：" + serviceException.getRawMessage());
                }
                if (clientExcepion != null) {
                    LogUtils.e(clientExcepion.getMessage());
                }
                // Clearing image on failure means a later save sends an empty avatar instead of
                // the previous one.
                image = "";
                runOnUiThread(() -> {
                    Glide.with(TrackerPersonalRecordsActivity.this)
                            .load(R.drawable.ic_default_head)
                            .into(takePhotoIv);
                    XToastUtil.showTraceTextToast(TrackerPersonalRecordsActivity.this, getString(R.string.upload_fail_retry));
                });
            }
        });
    }

    private void initView() {
        leftArrow = findViewById(R.id.leftArrow);
        takePhotoIv = findViewById(R.id.takePhotoIv);
        takePhoto = findViewById(R.id.takePhoto);
        save_person_records = findViewById(R.id.save_person_records);
        personalCodeEt = findViewById(R.id.PersonalCodeEt);
        leftArrow.setOnClickListener(this);
        takePhoto.setOnClickListener(this);
        save_person_records.setOnClickListener(this);
        rootView = findViewById(R.id.rootView);
        // Tapping anywhere on the background dismisses the soft keyboard.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(TrackerPersonalRecordsActivity.this);
            }
        });
        // A missing or empty profile avatar is turned into "", so the selection request never
        // receives a null avatar.
        image = StringUtils.isEmpty(UserInfoBean.getMyInfo().getAvatar()) ? "" : UserInfoBean.getMyInfo().getAvatar();
        Glide.with(this)
                .load(CommonUtil.getMainLandImagePath(image, null, -1))
                .placeholder(R.drawable.ic_default_head)
                .into(takePhotoIv);
        // The text is set before requestData attaches the watcher, so the prefilled first name is
        // not run through stringFilter until the next edit. Only spaces are removed here.
        String strName = UserInfoBean.getMyInfo().getFirstName().replace(" ", "");
        personalCodeEt.setText(strName);
        // This sets the initial button state: a profile with no first name starts with the button
        // disabled.
        checkValue();
        // requestData makes no request; it only installs the length filter and the character
        // watcher on the text field.
        requestData();
    }

    private void requestData() {
        // The ByteLengthFilter(10) filter runs on every input before the watcher, on top of the
        // 10-character check done at save time.
        InputFilter[] filters = {new ByteLengthFilter(10)};
        personalCodeEt.setFilters(filters);
        personalCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Calling setText inside this callback triggers it again, but on that pass the
                // text is already filtered and equals itself, so there is no loop.
                String editable = personalCodeEt.getText().toString();
                String str = stringFilter(editable);
                if (!editable.equals(str)) {
                    personalCodeEt.setText(str);
                    //设置新的光标所在位置
                    personalCodeEt.setSelection(str.length());
                }
                checkValue();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Removes every character that is not an ASCII letter, a digit or in the CJK range U+4E00 to
     * U+9FA5, then trims. For example, "Ab c_1!" becomes "Abc1".
     */
    public String stringFilter(String str) throws PatternSyntaxException {
        String regEx = "[^a-zA-Z0-9\\u4E00-\\u9FA5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    //结束前一个比赛页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(CampSelectionFinshEvent event) {
        finish();
    }
}
