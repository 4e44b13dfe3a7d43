/*
 * Lets the user set a nickname and take a new avatar photo, then joins the task given by the
 * tripId extra. A photo goes through a permission request, the camera with a square 400×400 crop,
 * a request for temporary storage credentials, and an asynchronous upload. The upload's object key
 * is kept in uploadingKey, so only the newest upload may change image and the preview. Saving
 * checks the name and disables the button, then fetches the trip detail; only after that reply is
 * the join request sent with name and image. A successful join stores the trip, opens the group
 * list, posts CampSelectionFinshEvent and finishes; failures call checkValue, which re-enables the
 * button when the field is not empty.
 */
package cn.com.elnetor.app.mftg.cathchmore.activity;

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
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.KeyboardUtils;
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

import com.itasktour.takephoto.callback.TakeResultListener;

import com.itasktour.takephoto.crop.CropOptions;

import com.itasktour.takephoto.exception.TakeException;

/**
 * 多抓
 * 设置个人昵称和头像后加入任务
 */
public class GrabTrackerPersonalRecordsActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout leftArrow;
    private ImageView takePhotoIv;
    private EditText personalCodeEt;
    /**
     * name is read from the field on save; image starts as the current avatar, becomes the full
     * URL when the latest upload succeeds, and empty when it fails. Both go into the join request.
     */
    private String name, image;

    private Button save_person_records;
    private RelativeLayout rootView;
    private RelativeLayout takePhoto;
    /**
     * Parsed from the trip-detail reply and saved to BundleStore and the database only after the
     * join returns code 0.
     */
    private TripBean mTrip;
    private long tripId;   // 任务ID
    private int traceStyle;
    private int mCreatedType;
    /**
     * Extra string forwarded unchanged to the group list screen after a successful join.
     */
    private String data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_tracker_person_record);
        ImmersionBar.with(this).statusBarDarkFont(false).navigationBarColor(R.color.main_black).init();

        // Registration is undone in onDestroy; while registered, any CampSelectionFinshEvent,
        // including the one this screen posts, finishes the activity.
        EventBus.getDefault().register(this);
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
        initView();
    }

    /**
     * The save button is enabled only while the field is non-empty. This runs on every text change
     * and after failed requests, which undoes the disabling done when save is clicked.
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

    /**
     * Only the most recent upload is held, so onDestroy can cancel just that one.
     */
    private OSSAsyncTask task;

    /**
     * Object key of the latest upload; only its callbacks may change image.
     */
    private String uploadingKey;


    /**
     * Requests temporary credentials, then starts the upload of the file at path. A reply with
     * code 0 and a data object passes key id, secret and token to startUpload. A non-zero code or
     * a missing data object shows the voucher error toast; unparsable JSON is only printed, with
     * no toast.
     */
    private void getAliSTSAuth(String path) {
        RequestHelper.getInstance().getAliyunStsAuth("https://image.photohost.example", new RequestCallback() {
            @Override
            public void onRequest(String action, boolean started, boolean silent) {

            }

            @Override
            public void onSuccess(String data, String action, int actionId) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.optInt("code") == 0) {
                        JSONObject config = jsonObject.optJSONObject("data");
                        if (config != null) {
                            String appId = config.optString("AccessKeyID");
                            String appeSecret = config.optString("AccessKeySecret");
                            String token = config.optString("SecurityToken");
                            String expiration = config.optString("Expiration");
                            if (path != null) {
                                startUpload(appId, appeSecret, token, path);
                            }
                        } else {
                            XToastUtil.showTraceTextToast(GrabTrackerPersonalRecordsActivity.this, getString(R.string.request_voucher_error));
                        }
                    } else {
                        XToastUtil.showTraceTextToast(GrabTrackerPersonalRecordsActivity.this, getString(R.string.request_voucher_error));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBadNetwork(String action) {
                XToastUtil.showTraceTextToast(GrabTrackerPersonalRecordsActivity.this, getString(R.string.network_bad));
            }

            @Override
            public void onError(String error, String action, int actionId) {
                XToastUtil.showTraceTextToast(GrabTrackerPersonalRecordsActivity.this, getString(R.string.upload_file_fail));
            }
        });
    }

    /**
     * Binds the views, preloads the current avatar into image and the preview, and pre-fills the
     * field with the first name with spaces removed. That text is set before requestData installs
     * the filter and watcher, so it does not pass through them; checkValue then sets the initial
     * button state.
     */
    private void initView() {
        leftArrow = findViewById(R.id.leftArrow);
        takePhotoIv = findViewById(R.id.takePhotoIv);
        takePhoto = findViewById(R.id.takePhoto);
        save_person_records = (Button) this.findViewById(R.id.save_person_records);
        personalCodeEt = (EditText) this.findViewById(R.id.PersonalCodeEt);

        leftArrow.setOnClickListener(this);
        takePhoto.setOnClickListener(this);
        save_person_records.setOnClickListener(this);

        rootView = findViewById(R.id.rootView);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(GrabTrackerPersonalRecordsActivity.this);
            }
        });
        // An avatar that StringUtils.isEmpty reports as empty becomes "", so an untouched avatar
        // is sent as "" in the join request.
        image = StringUtils.isEmpty(UserInfoBean.getMyInfo().getAvatar()) ? "" : UserInfoBean.getMyInfo().getAvatar();
        Glide.with(GrabTrackerPersonalRecordsActivity.this)
                .load(CommonUtil.getMainLandImagePath(image, null, -1))
                .placeholder(R.drawable.ic_default_head).into(takePhotoIv);
        String replace = UserInfoBean.getMyInfo().getFirstName().replace(" ","");
        personalCodeEt.setText(replace);
        checkValue();
        requestData();

    }

    //限制昵称长度并过滤特殊字符
    private void requestData() {
        //最大位数
        InputFilter[] filters = {new ByteLengthFilter(10)};       //过滤器
        // setFilters replaces the field's filter array, so only the byte-length filter applies
        // afterwards.
        personalCodeEt.setFilters(filters);         //添加过滤器

        //过滤特殊字符
        personalCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the whole field rather than the changed slice. When filtering changes the
                // text, setText fires this method again, but the second pass finds nothing to
                // strip and stops. Example: typing "ab c!" leaves "abc" with the cursor at
                // position 3.
                String editable = personalCodeEt.getText().toString();
                String str = stringFilter(editable.toString());
                if (!editable.equals(str)) {
                    personalCodeEt.setText(str);
                    //设置新的光标所在位置
                    personalCodeEt.setSelection(str.length());
                }
                checkValue();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }


    /**
     * Removes every character that is not an ASCII letter, an ASCII digit or a CJK ideograph in
     * U+4E00–U+9FA5, then trims the result. Example: "Tom_2 号!" becomes "Tom2号".
     */
    public String stringFilter(String str) throws PatternSyntaxException {
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * Builds a new storage client on each call, with 15 s connect and socket timeouts, up to 8
     * concurrent requests and 2 retries. It then uploads the local file asynchronously under a
     * per-user, per-millisecond key.
     */
    private void startUpload(String appId, String appeSecret, String token, String path) {
        // 初始化凭证OSSStsTokenCredentialProvider实例
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(appId, appeSecret, token);
        // 创建ClientConfiguration配置实例
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒。
        conf.setSocketTimeout(15 * 1000); // socket超时15秒。
        conf.setMaxConcurrentRequest(8); // 最大并发请求数。
        conf.setMaxErrorRetry(2);
        OSS oss = new OSSClient(GrabTrackerPersonalRecordsActivity.this, "http://oss-cn-shanghai.aliyuncs.com", credentialProvider, conf);
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        long myId = UserInfoBean.getMyInfo().getId();
        long currentTime = System.currentTimeMillis();
        // Example key for user 42: "AVATAR/<year>/jszz/42_<millis>.jpg". The millisecond part
        // keeps repeat uploads by the same user from sharing a key.
        String fileName = "AVATAR/" + year + "/jszz/" + myId + "_" + currentTime + ".jpg";
        // image keeps its previous value until this upload completes.
        uploadingKey = fileName;
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest("app-media-bucket", fileName, path);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                //上传进度
            }
        });

        // Both completion callbacks can run off the main thread, so every change to image or the
        // views is posted through runOnUiThread.
        task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                runOnUiThread(() -> {
                    // A newer upload has started, so this result is dropped.
                    if (!fileName.equals(uploadingKey)) {
                        return;
                    }
                    // image becomes the public address built from the object key. The preview is
                    // loaded from the local file, not from the uploaded copy.
                    image = "https://image.photohost.example/" + fileName;
                    Glide.with(GrabTrackerPersonalRecordsActivity.this)
                            .load(path)
                            .into(takePhotoIv);

                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Request exception
                if (serviceException != null) {
                    // Service exception
                    LogUtils.e("statusCode：" + serviceException.getStatusCode() + "\n"
                            + "rawMessage：" + serviceException.getRawMessage());
                }

                if (clientException != null) {
                    // 本地异常如网络异常等
                    LogUtils.e(clientException.getMessage());
                }

                // On failure of the newest upload, image is cleared rather than restored, so the
                // join then sends no avatar, not even the earlier one. The preview returns to the
                // default head.
                runOnUiThread(() -> {
                    if (!fileName.equals(uploadingKey)) {
                        return;
                    }
                    image = "";
                    Glide.with(GrabTrackerPersonalRecordsActivity.this)
                            .load(R.drawable.ic_default_head)
                            .into(takePhotoIv);
                    XToastUtil.showTraceTextToast(GrabTrackerPersonalRecordsActivity.this, getString(R.string.upload_fail_retry));
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftArrow:
                finish();
                break;
            case R.id.takePhoto:
                // Clicks that ClickUtils.isFastClick rejects within its 800 ms window are ignored.
                if (ClickUtils.isFastClick(view, 800)) {
                    break;
                }
                XXPermissions.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // Continues only if all three permissions were granted; a partial
                                // grant does nothing.
                                if (!all) {
                                    return;
                                }
                                TakePhotoManager.with(GrabTrackerPersonalRecordsActivity.this).fromCamera()
                                        .setCropOptions(new CropOptions.Builder().setAspectX(1).setAspectY(1).setOutputX(400).setOutputY(400).setWithOwnCrop(true).build())
                                        .start(new TakeResultListener() {
                                            @Override
                                            public void takeSuccess(List<Uri> images) {
                                                // Only the first returned image is used; its Uri is
                                                // converted to a file path for upload.
                                                if (images.get(0) != null) {
                                                    getAliSTSAuth(UriUtils.uri2File(images.get(0)).getAbsolutePath());
                                                }
                                            }

                                            @Override
                                            public void takeFailure(TakeException ex) {
                                                XToastUtil.showTraceTextToast(GrabTrackerPersonalRecordsActivity.this, getString(R.string.photograph_error));
                                            }

                                            @Override
                                            public void takeCancel() {
                                            }
                                        });
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                // Runs the library's default denial handling first, then shows the
                                // app's dialog listing the refused permissions.
                                OnPermissionCallback.super.onDenied(permissions, never);
                                PopupUtils.showPermissionRefuseDialog(GrabTrackerPersonalRecordsActivity.this, permissions, never);
                            }

                        });

                break;
            case R.id.save_person_records:
                // Uses a longer 2000 ms window to keep one save from sending duplicate requests.
                if (ClickUtils.isFastClick(view, 2000)) {
                    break;
                }
                SoundManager.getInstance(this).playSound(1);
                // Checks run in order: empty, then contains a space, then more than 10 characters.
                // Only a name passing all three disables the button and starts the request chain.
                name = personalCodeEt.getText().toString();
                if (name.equals("")) {
                    XToastUtil.showTraceTextToast(GrabTrackerPersonalRecordsActivity.this, getString(R.string.pls_input_personal_code));
                } else if(name.contains(" ")){
                    XToastUtil.showTraceTextToast(GrabTrackerPersonalRecordsActivity.this, getString(R.string.personal_code_cannot_contain_space));
                }
                else {
                    if (name.length() > 10) {
                        XToastUtil.showTraceTextToast(GrabTrackerPersonalRecordsActivity.this, getString(R.string.input_name_max_character));
                    } else {
                        save_person_records.setEnabled(false);
                        save_person_records.setBackgroundResource(R.drawable.person_record_save_unclick_btn);
                        // Passing this as the callback routes the trip-detail reply to onSuccess
                        // or onError below, and onSuccess sends the join request.
                        RequestHelper.getInstance().getTripDetail(tripId, this);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequest(String action, boolean started, boolean silent) {
        super.onRequest(action, started, silent);
    }

    /**
     * Dispatches on the action path. The trip-detail reply sends the join request. The join reply
     * is then handled by its code: 0 completes the flow, and any other code shows the server
     * message and calls checkValue.
     */
    @Override
    public void onSuccess(String data, String action, int actionId) {
        super.onSuccess(data, action, actionId);
        if (action.startsWith("api/mobile/trips/simpleTripDetail")) {
            mTrip = TasktourApplication.getGson().fromJson(data, TripBean.class);
            // name and image are read now, so an upload that finishes after this point does not
            // reach the join request.
            RequestHelper.getInstance().selectFugitiveTypeJoin(tripId, 0L, 2, mCreatedType, name, image, "", this);
        } else if (action.contains("api/mobile/manyFugitives/trace-select-type-join")) {
            LogUtils.e(data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                int code = jsonObject.optInt("code");
                if (code == 0) {
                    if (mTrip != null) {
                        BundleStore.getInstance().saveTrip(mTrip);
                        DBManager.getInsatance().updateTrip(mTrip, "IN_PROGRESS");
                    }
                    Intent intent = new Intent(this, GrabGroupListActivity.class);
                    intent.putExtra("tripId", tripId);
                    intent.putExtra("traceStyle", 2);
                    intent.putExtra("mCreatedType", mCreatedType);
                    intent.putExtra("data", this.data);
                    startActivity(intent);
                    // Clears image after the next screen is started, then posts the event that
                    // closes this activity and any others subscribed to it.
                    image = "";
                    //结束这个activity和有关联的
                    EventBus.getDefault().post(new CampSelectionFinshEvent(2));
                    finish();
                } else if (code == 1) {
                    String message = jsonObject.optString("message");
                    // optString yields the text "null" for a JSON null, so that value and the
                    // empty string produce no toast.
                    if (!message.equals("null") && !message.equals("")) {
                        XToastUtil.showTraceTextToast(this,message);
                    }
                    checkValue();
                } else {
                    String message = jsonObject.optString("message");
                    if (!message.equals("null") && !message.equals("")) {
                        XToastUtil.showTraceTextToast(this,message);
                    }
                    checkValue();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                checkValue();
            }
        }
    }

    /**
     * Only the trip-detail and join requests re-enable the save button here; errors for any other
     * action are left to the base class.
     */
    @Override
    public void onError(String error, String action, int actionId) {
        super.onError(error, action, actionId);
        if (action.startsWith("api/mobile/trips/simpleTripDetail") || action.contains("api/mobile/manyFugitives/trace-select-type-join")) {
            checkValue();
        }

    }

    /**
     * Finishes on any CampSelectionFinshEvent, whatever value it carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(CampSelectionFinshEvent campSelectionFinshEvent) {
        this.finish();
    }

    /**
     * 服务器推送的消息
     */
    @Override
    public boolean onServiceMessage(MessageBaseBean bean) {
        // Returns true only after showing a toast for a "join" team message flagged to be shown.
        // Every other message returns false.
        if (bean instanceof MessageTeamBean) {
            MessageTeamBean messageTeamBean = (MessageTeamBean) bean;
            Log.d("onServiceMessage", "onServiceMessage: MessageTeamBean" + messageTeamBean.getActionResult());
            if (messageTeamBean.getAction() != null && messageTeamBean.getAction().equals("join")) {
                if (bean.getNeedShow()) {
                    XToastUtil.showAddTrackerToast(this, messageTeamBean.getActiondata().username);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters and cancels the newest upload so its callbacks do not update a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
        if (task != null) {
            task.cancel();
        }
    }
}
