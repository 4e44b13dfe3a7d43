/*
 * Lets a signed-in user join a trip with a name, an avatar photo and a beacon bound by QR code.
 * The scan button passes through permission, Bluetooth, login and GPS checks before opening the QR
 * capture screen. Its result comes back as an EventBus event, is checked with the server, and then
 * a BLE scan must see that address before it becomes scanResult. The photo button uploads a
 * cropped image to OSS with temporary credentials and stores its URL in image. Save fetches the
 * trip detail, then sends the join request, then posts a beacon record and opens the group list;
 * name, image and scanResult are the shared state these steps read.
 */
package cn.com.elnetor.app.mftg.catchone.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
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
import android.widget.TextView;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.activity.ChoseLoginActivity;
import cn.com.elnetor.app.mftg.activity.CustomCaptureActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.cathchmore.ble.BleRssiDevice;
import cn.com.elnetor.app.mftg.cathchmore.funbase.Beacon;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.funbase.CampSelectionFinshEvent;
import cn.com.elnetor.app.mftg.funbase.MessageBaseBean;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.GpsStateMonitor;
import cn.com.elnetor.app.mftg.util.ByteLengthFilter;
import cn.com.elnetor.app.mftg.util.LocationUtils;
import cn.com.elnetor.app.mftg.util.ScanCodeValidator;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.dialog.BluetoothTipDialog;
import cn.com.elnetor.app.mftg.view.dialog.GpsTipDialog;
import cn.com.elnetor.app.mftg.view.dialog.WaitIbeaconDialog;
import cn.com.elnetor.app.mftg.view.scan.ScanResultBean;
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
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.itasktour.takephoto.manager.TakePhotoManager;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestCallback;
import app.net.RequestHelper;

import store.BundleStore;

import com.itasktour.takephoto.crop.CropOptions;

import com.itasktour.takephoto.callback.TakeResultListener;

import com.itasktour.takephoto.exception.TakeException;

public class PersonalRecordsActivity extends BaseActivity implements View.OnClickListener {

    private TextView change_ib_tv;
    private ImageView takePhotoIv;
    private ImageView scanIv;
    private TextView escapeId;
    private LinearLayout leftArrow, ibeacon_ed_ll;
    private Button save_person_records;
    private RelativeLayout takePhoto;
    private EditText personalCodeEt;
    private RelativeLayout rootView;
    /**
     * Read from the launch extras and sent with the trip detail request, the bound-check request,
     * the join request and the beacon record; it stays 0 when no extras are present.
     */
    private long tripId;
    /**
     * Trip JSON string from the launch extras. After a successful join it is parsed into a
     * TripBean and forwarded unchanged to the group list screen.
     */
    private String data;
    /**
     * Sent with the join request. A value of 0 makes the trip-full check apply, and it is
     * forwarded to the group list screen.
     */
    private int mCreatedType;
    /**
     * Beacon address that is sent on join. It is set to a non-empty value only in the scan
     * callback, once the scanned code's device is actually heard, and cleared to "" on every
     * failed or rejected scan.
     */
    private String scanResult;
    /**
     * Copied from the name field when save is tapped, so the join request sent later in onSuccess
     * uses the text as it was at that moment.
     */
    private String name;
    /**
     * Avatar URL sent with the join request. It starts as the profile avatar or "", is replaced by
     * the uploaded object URL, and is reset to "" when an upload fails or after a join.
     */
    private String image;
    /**
     * Pending OSS upload, kept so onDestroy can cancel it.
     */
    private OSSAsyncTask task;

    private BluetoothAdapter adapter;

    private BluetoothTipDialog bluetoothTipDialog;
    private GpsTipDialog gpsTipDialog;
    /**
     * Request code for the system Bluetooth enable prompt.
     */
    private final int BLUE_CODE = 10001;

    /**
     * Shared BLE instance; the scan started on it is stopped and its callback cancelled in
     * onDestroy.
     */
    private Ble<BleRssiDevice> ble = Ble.getInstance();
    /**
     * Created in the instance initializer at the end of the class, so it exists before onCreate
     * and before any startScan call.
     */
    private BleScanCallback<BleRssiDevice> scanCallback;

    //开始扫描ibeacon的时间
    private long startScanedTime;
    /**
     * Address from the last accepted QR code that the BLE scan is waiting to hear; reports from
     * every other device only feed the timeout check.
     */
    private String trackerIbeacon;
    /**
     * Value parsed from the matched beacon's advertisement and sent as "batter" in the beacon
     * record; it stays 0 if no matching data was parsed.
     */
    private int batter;
    /**
     * Signal strength of the last report from the matched beacon, sent as "rssi" in the beacon
     * record.
     */
    private int mRssi;
    /**
     * Created once and reused for each wait. Its dismiss listener stops the BLE scan, so closing
     * it by any path ends the scan.
     */
    private WaitIbeaconDialog waitIbeaconDialog;
    //本次ibeacon扫描结束
    private boolean isScanOver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_records);
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .navigationBarColor(R.color.main_black)
                .init();
        // Registration is needed to receive ScanResultBean and CampSelectionFinshEvent; it is
        // undone in onDestroy.
        EventBus.getDefault().register(this);

        // Without extras, tripId and mCreatedType keep 0 and data stays null, which means the
        // trip-full check still runs and no trip is stored after joining.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tripId = bundle.getLong("tripId");
            data = bundle.getString("data");
            mCreatedType = bundle.getInt("mCreatedType");
        }
        initView();
    }

    /**
     * Gatekeeper for the scan button, reached only after all permissions are granted. Only when
     * Bluetooth is on, the user is logged in and location is enabled does it open the QR screen;
     * each failed condition shows its own prompt and stops there.
     */
    private void checkBluetoothValid() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth, so only an error dialog is shown and
        // nothing else happens.
        if (adapter == null) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.error))
                    .setMessage(getString(R.string.device_not_support_bluetooth))
                    .create()
                    .show();
        } else {
            // When Bluetooth is off, the tip dialog's OK button opens the system enable prompt
            // under BLUE_CODE; the scan is not continued from here.
            if (!adapter.isEnabled()) {
                bluetoothTipDialog = new BluetoothTipDialog(this);
                Button okBtn = bluetoothTipDialog.findViewById(R.id.ok_btn);
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent enableBtIntent = new Intent(
                                BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, BLUE_CODE);
                        bluetoothTipDialog.dismiss();
                    }
                });
                // The guard keeps a repeated tap from calling show on a dialog that is already
                // visible.
                if (!bluetoothTipDialog.isShowing())
                    bluetoothTipDialog.show();
            } else {
                //蓝牙开启,检测登录
                if (CommonUtil.isLogin()) {
                    //蓝牙开启,已登录,GPS打开
                    if (LocationUtils.isLocationEnabled(this)) {
                        // Reached only when all three checks pass.
                        scanQrCode();
                    } else {
                        //GPS未打开
                        openGPS();
                    }
                } else {
                    //未登录,跳转登录
                    Intent intent = new Intent(this, ChoseLoginActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Binds views and click handlers, fills the avatar and the name field from the stored user
     * info, then installs the name filter and watcher.
     */
    private void initView() {

        leftArrow = findViewById(R.id.leftArrow);
        escapeId = findViewById(R.id.escapeId);
        ibeacon_ed_ll = findViewById(R.id.ibeacon_ed_ll);
        takePhotoIv = findViewById(R.id.takePhotoIv);
        takePhoto = findViewById(R.id.takePhoto);
        scanIv = findViewById(R.id.scanIv);
        change_ib_tv = findViewById(R.id.change_ib_tv);
        save_person_records = findViewById(R.id.save_person_records);
        personalCodeEt = findViewById(R.id.PersonalCodeEt);

        leftArrow.setOnClickListener(this);
        takePhoto.setOnClickListener(this);
        scanIv.setOnClickListener(this);
        change_ib_tv.setOnClickListener(this);
        save_person_records.setOnClickListener(this);

        // Start state: the scan icon is visible and the bound-beacon row is hidden. The scan
        // callback swaps them once a beacon is confirmed, and each reset swaps them back.
        scanIv.setVisibility(View.VISIBLE);
        ibeacon_ed_ll.setVisibility(View.GONE);

        rootView = findViewById(R.id.rootView);
        // Tapping empty space hides the soft keyboard.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(PersonalRecordsActivity.this);
            }
        });

        //初始化用户数据
        image = StringUtils.isEmpty(UserInfoBean.getMyInfo().getAvatar()) ? "" : UserInfoBean.getMyInfo().getAvatar();
        // The placeholder is shown while loading and also when image is "".
        Glide.with(this).load(CommonUtil.getMainLandImagePath(image, null, -1))
                .placeholder(R.drawable.ic_default_head).into(takePhotoIv);
        // Spaces are stripped because the save step rejects names that contain a space.
        String firstName = UserInfoBean.getMyInfo().getFirstName();
        firstName = firstName.replace(" ", "");
        personalCodeEt.setText(firstName);
        // scanResult is still null here, so the save button always starts disabled.
        checkValue();
        // Despite its name, this makes no request; it only attaches the input filter and text
        // watcher to the name field.
        requestData();

    }

    /**
     * The monitor may report from a background thread, so the work is posted to the UI thread.
     * Turning GPS on dismisses the tip and starts a BLE scan for the current trackerIbeacon. If
     * none has been scanned yet, the callback shows a toast and stops the scan.
     */
    private GpsStateMonitor.GpsListener onGpsMonitorChangedListener = isGPSEnabled -> runOnUiThread(() -> {
        if (!isGPSEnabled) {
            // Only the dialog created by openGPS is affected; before openGPS runs, gpsTipDialog is
            // null and a GPS change only starts the scan.
            if (gpsTipDialog != null && !gpsTipDialog.isShowing()) {
                gpsTipDialog.show();
            }
        } else {
            if (gpsTipDialog != null && gpsTipDialog.isShowing()) {
                gpsTipDialog.dismiss();
            }
            startScan();
        }
    });

    /**
     * A new tip dialog is built on each call. OK plays sound 6 and opens the system location
     * settings under request code 887, so a return to this screen is picked up through the GPS
     * listener.
     */
    private void openGPS() {
        gpsTipDialog = new GpsTipDialog(this);
        Button okBtn = gpsTipDialog.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //打开手机设置定位服务页面
                SoundManager.getInstance(PersonalRecordsActivity.this).playSound(6);
                Intent safeIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(safeIntent, 887);
                gpsTipDialog.dismiss();
            }
        });
        if (!gpsTipDialog.isShowing())
            gpsTipDialog.show();
    }

    /**
     * 监听编辑框中文本改变
     */
    private void requestData() {
        // The filter limits input as it is typed; the save step separately rejects names longer
        // than 10 characters.
        InputFilter[] filters = {new ByteLengthFilter(10)};
        personalCodeEt.setFilters(filters);
        personalCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is read from the field, not from s, so it reflects the whole current
                // content.
                String text = personalCodeEt.getText().toString();
                String filtered = stringFilter(text);
                // setText triggers this callback again. On that second pass the text already
                // equals its filtered form, so the recursion ends after one step. Example: "ab c!"
                // becomes "abc", and the cursor is moved to the end.
                if (!text.equals(filtered)) {
                    personalCodeEt.setText(filtered);
                    personalCodeEt.setSelection(filtered.length());
                }
                // Runs on every edit so the save button follows the field's content.
                checkValue();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    //返回结果后判断   按钮是否可以点击
    private void checkValue() {
        // Save is enabled only when the name is non-empty and a beacon is bound. This is the
        // single place that re-enables the button after a failed save.
        if (personalCodeEt.getText().toString().equals("") || scanResult == null || scanResult.equals("")) {
            save_person_records.setEnabled(false);
            save_person_records.setBackgroundResource(R.drawable.trace_btn_unclick_color);
        } else {
            save_person_records.setEnabled(true);
            save_person_records.setBackgroundResource(R.drawable.trace_btn_click_color);
        }
    }

    /**
     * Removes every character that is not an ASCII letter, a digit or a Chinese character in the
     * listed range, e.g. "Li-Ming 1" becomes "LiMing1". Spaces are removed too, because they are
     * outside the allowed class.
     */
    public String stringFilter(String str) throws PatternSyntaxException {
        // 只允许字母、数字和汉字
        String regEx = "[^a-zA-Z0-9\u4e00-\u9fa5]";
        // 清除掉所有特殊字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void scanQrCode() {
        Intent intent = new Intent(this, CustomCaptureActivity.class);
        // The SOURCE extra carries this class's simple name; scanResultEvent handles only results
        // whose source equals the same name.
        intent.putExtra("SOURCE", getClass().getSimpleName());
        startActivity(intent);
        overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.fake_anim); //弹出效果
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftArrow:
                finish();
                break;
            // The change link and the scan icon start the same rebinding flow.
            case R.id.change_ib_tv:
            case R.id.scanIv:
                //点击ibeacon扫描二维码
                if (ClickUtils.isFastClick(v, 800L)) {
                    return;
                }
                XXPermissions.with(PersonalRecordsActivity.this)
                        // 相机权限和定位权限
                        .permission("android.permission.CAMERA")
                        .permission("android.permission.ACCESS_FINE_LOCATION")
                        .permission("android.permission.ACCESS_COARSE_LOCATION")
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                                PopupUtils.showPermissionRefuseDialog(PersonalRecordsActivity.this, permissions, never);
                            }

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // A partial grant stops silently; only a full grant of camera and
                                // both location permissions proceeds.
                                if (!all) {
                                    return;
                                }
                                // Continues with the Bluetooth, login and GPS checks, which end in
                                // the QR screen.
                                checkBluetoothValid();
                            }
                        });
                break;
            case R.id.takePhoto:

                //点击拍摄照片
                if (ClickUtils.isFastClick(v, 800L)) {
                    return;
                }
                XXPermissions.with(PersonalRecordsActivity.this)
                        // 相机权限和存储权限
                        .permission("android.permission.CAMERA")
                        .permission("android.permission.READ_EXTERNAL_STORAGE")
                        .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                                PopupUtils.showPermissionRefuseDialog(PersonalRecordsActivity.this, permissions, never);
                            }

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (!all) {
                                    return;
                                }
                                // Camera capture is cropped by the library's own cropper to a 1:1
                                // square with 400 by 400 output.
                                TakePhotoManager take = TakePhotoManager.with(PersonalRecordsActivity.this);
                                CropOptions.Builder configBuilder = new CropOptions.Builder();
                                configBuilder.setAspectX(1);
                                configBuilder.setAspectY(1);
                                configBuilder.setOutputX(400);
                                configBuilder.setOutputY(400);
                                configBuilder.setWithOwnCrop(true);

                                take.fromCamera().setCropOptions(configBuilder.build()).start(new TakeResultListener() {
                                    @Override
                                    public void takeSuccess(List<Uri> result) {
                                        // Only the first returned Uri is used. It is turned into a
                                        // file path, and that path is then used for both the
                                        // credential request and the upload.
                                        if (result.get(0) != null) {
                                            getAliSTSAuth(UriUtils.uri2File(result.get(0)).getAbsolutePath());
                                        }
                                    }

                                    @Override
                                    public void takeFailure(TakeException msg) {
                                        // A capture failure only shows a toast; the current avatar
                                        // and image stay unchanged.
                                        XToastUtil.showTraceTextToast(PersonalRecordsActivity.this, getString(R.string.photograph_error));
                                    }

                                    @Override
                                    public void takeCancel() {
                                    }
                                });
                            }
                        });
                break;
            case R.id.save_person_records:
                //点击保存个人记录
                if (ClickUtils.isFastClick(v, 2000L)) {
                    return;
                }
                SoundManager.getInstance(this).playSound(1);
                // Captured now; the join request in onSuccess sends this value even if the field
                // changes while the trip detail request is running.
                name = personalCodeEt.getText().toString();
                if (name.equals("")) {
                    XToastUtil.showTraceTextToast(this, getString(R.string.pls_input_personal_code));
                    return;
                }
                if (name.contains(" ")) {
                    XToastUtil.showTraceTextToast(this, getString(R.string.personal_code_cannot_contain_space));
                    return;
                }
                // Counts Java chars, so "abcdefghijk" (11) is rejected while a 10-character name
                // passes.
                if (name.length() > 10) {
                    XToastUtil.showTraceTextToast(this, getString(R.string.input_name_max_character));
                    return;
                }

                // The literal string "null" is treated as unbound, like null or "".
                if (scanResult == null || scanResult.equals("null") || scanResult.equals("")) {
                    XToastUtil.showTraceTextToast(this, getString(R.string.not_bound_the_beacon));
                    return;
                }
                // Disabled while the two chained requests run. onError and the failure codes call
                // checkValue to restore it, and success closes the screen.
                save_person_records.setEnabled(false);
                save_person_records.setBackgroundResource(R.drawable.person_record_save_unclick_btn);
                //先获取行程详情，成功后再加入
                RequestHelper.getInstance().getTripDetail(tripId, PersonalRecordsActivity.this);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches temporary OSS credentials and, when code is 0 and a data object is present, hands
     * the three credential fields to startUpload; every other outcome only shows a toast.
     */
    private void getAliSTSAuth(String filePath) {

        RequestHelper.getInstance().getAliyunStsAuth("https://image.app.example",
                new RequestCallback() {
                    @Override
                    public void onError(String error, String action, int actionId) {
                        XToastUtil.showTraceTextToast(PersonalRecordsActivity.this, getString(R.string.upload_file_fail));
                    }

                    @Override
                    public void onSuccess(String result, String action, int actionId) {

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            if (code == 0) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                if (data != null) {
                                    String accessKeyID = data.optString("AccessKeyID");
                                    String accessKeySecret = data.optString("AccessKeySecret");
                                    String securityToken = data.optString("SecurityToken");
                                    data.optString("Expiration");
                                    // The path comes from the capture result, so the upload starts
                                    // only when one was given.
                                    if (filePath != null) {
                                        startUpload(accessKeyID, accessKeySecret, securityToken, filePath);
                                    }
                                } else {
                                    XToastUtil.showTraceTextToast(PersonalRecordsActivity.this, getString(R.string.request_voucher_error));
                                }
                            } else {
                                XToastUtil.showTraceTextToast(PersonalRecordsActivity.this, getString(R.string.request_voucher_error));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            XToastUtil.showTraceTextToast(PersonalRecordsActivity.this, getString(R.string.request_voucher_error));
                        }

                    }

                    @Override
                    public void onBadNetwork(String action) {
                        XToastUtil.showTraceTextToast(PersonalRecordsActivity.this, getString(R.string.network_bad));
                    }

                    @Override
                    public void onRequest(String action, boolean started, boolean silent) {
                    }
                });

    }

    /**
     * oss上传图片
     */
    private void startUpload(String AccessKeyId, String AccessKeySecret, String SecurityToken, String filePath) {

        // The STS key, secret and token from getAliSTSAuth sign this one upload.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, AccessKeySecret, SecurityToken);


        // Timeouts of 15 * 1000 = 15000 ms each, up to 8 concurrent requests and up to 2 retries
        // after a failure.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(8); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数


        OSSClient oss = new OSSClient(this, "http://oss-cn-shanghai.aliyuncs.com", credentialProvider, conf);

        // Key form is AVATAR/<current year>/jszz/<user id>_<millis>.jpg, e.g. user 42 gives
        // "AVATAR/<year>/jszz/42_<millis>.jpg"; the millisecond suffix gives each upload its own
        // object.
        String objectKey = "AVATAR/" + Calendar.getInstance().get(Calendar.YEAR) + "/jszz/" + UserInfoBean.getMyInfo().getId() + "_" + System.currentTimeMillis() + ".jpg";
        PutObjectRequest put = new PutObjectRequest("example-bucket", objectKey, filePath);

        // 异步设置进度条回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });

        // Stored so that onDestroy can cancel an upload still in flight.
        task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                runOnUiThread(() -> {
                    // After a successful upload, image becomes the public URL that the join
                    // request sends. While the upload is still running, image keeps its previous
                    // value.
                    image = "https://image.app.example/" + request.getObjectKey();
                    // The local file is shown at once instead of loading the uploaded copy.
                    RequestBuilder builder = Glide.with(PersonalRecordsActivity.this).load(filePath);
                    builder.into(takePhotoIv);
                });

            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (serviceException != null) {
                    // 服务异常
                    LogUtils.e("statusCode：" + serviceException.getStatusCode() + "\n" +
                            "rawMessage：" + serviceException.getRawMessage());
                }
                if (clientException != null) {
                    // 本地异常如网络异常等
                    LogUtils.e(clientException.getMessage());
                }
                // After a failure the join request sends "" as the image, and the default head is
                // shown.
                image = "";
                runOnUiThread(() -> {
                    Glide.with(PersonalRecordsActivity.this)
                            .load(R.drawable.ic_default_head)
                            .into(takePhotoIv);
                    XToastUtil.showTraceTextToast(PersonalRecordsActivity.this, getString(R.string.upload_fail_retry));
                });

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is keyed by this class's local name, which lets onStop remove exactly this
        // registration.
        GpsStateMonitor.getInstance().addListener(getLocalClassName(), onGpsMonitorChangedListener).register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // GPS changes are ignored while the screen is not visible.
        GpsStateMonitor.getInstance().removeListener(getLocalClassName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Scanning is stopped and the callback detached so no late report touches this finished
        // activity.
        ble.stopScan();
        ble.cancelCallback(scanCallback);
        scanCallback = null;
        // An upload still running is cancelled, so its callbacks do not update this screen.
        if (task != null) {
            task.cancel();
        }
        if (waitIbeaconDialog != null && waitIbeaconDialog.isShowing()) {
            waitIbeaconDialog.dismiss();
        }
    }

    /**
     * Handles the save chain. A trip detail reply leads either to a "trip full" toast or to the
     * join request. A join reply with code 0 records the beacon, stores the trip, opens the group
     * list and closes the screen.
     */
    @Override
    public void onSuccess(String result, String action, int actionId) {
        super.onSuccess(result, action, actionId);
        // The detail action is matched by prefix and the join action by substring; other actions
        // pass through to super only.
        if (action.startsWith("api/mobile/trips/simpleTripDetail")) {
            TripBean mInforTripBean = TasktourApplication.getGson().fromJson(result, TripBean.class);
            //如果已经人满了
            if (mInforTripBean != null && mInforTripBean.getMaxPeople() <= mInforTripBean.getCountJoins() && mCreatedType == 0) {
                String full = getString(R.string.trip_has_alread_full) + "\n" + getString(R.string.can_not_join_trip);
                XToastUtil.showTraceTextToast(this, full);
            } else {
                // This sends the current name, the image URL (or "") and the bound
                // beacon address.
                RequestHelper.getInstance().selectTraceType(tripId, 0L, 1, mCreatedType, name, image, scanResult, PersonalRecordsActivity.this);

            }
        } else if (action.contains("api/mobile/trace-select-type-join")) {
            LogUtils.e(result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                // Code 0 is the only path that leaves this screen.
                if (code == 0) {
                    // One beacon record is built with the bound address, the parsed batter and
                    // mRssi values, status 1, the current time and device and app details, then
                    // sent as a one-element array.
                    JSONObject ibeaconJson = new JSONObject();
                    ibeaconJson.put("userId", UserInfoBean.getMyInfo().getId());
                    ibeaconJson.put("tripId", tripId);
                    ibeaconJson.put("macAddress", scanResult);
                    ibeaconJson.put("batter", batter);
                    ibeaconJson.put("status", 1);
                    ibeaconJson.put("time", TimeUtils.getNowString());
                    ibeaconJson.put("rssi", mRssi);

                    ibeaconJson.put("device", DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel());
                    ibeaconJson.put("os", "Android");
                    ibeaconJson.put("osVersion", "Android " + DeviceUtils.getSDKVersionName() + " level " + DeviceUtils.getSDKVersionCode());
                    ibeaconJson.put("appVersion", AppUtils.getAppVersionName() + " " + AppUtils.getAppVersionCode());

                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(ibeaconJson);
                    RequestHelper.getInstance().saveTraceIbeacons(jsonArray, this);
                    Gson gson = new Gson();
                    // With no data extra, fromJson gets null and returns null, so no trip is
                    // stored or marked in progress.
                    TripBean tripBean = gson.fromJson(data, TripBean.class);
                    if (tripBean != null) {
                        BundleStore.getInstance().setTrip(tripBean);
                        DBManager.getInsatance().updateTrip(tripBean, "IN_PROGRESS");
                    }

                    // The group list receives the same trip id, type and data, plus traceStyle 1.
                    Intent intent = new Intent(this, GroupListActivity.class);
                    intent.putExtra("tripId", tripId);
                    intent.putExtra("traceStyle", 1);
                    intent.putExtra("mCreatedType", mCreatedType);
                    intent.putExtra("data", data);
                    startActivity(intent);
                    image = "";

                    // Other subscribers get this event too. This activity's own subscriber also
                    // calls finish, in addition to the direct call below.
                    CampSelectionFinshEvent event = new CampSelectionFinshEvent(1);
                    EventBus.getDefault().post(event);

                    finish();
                } else if (code == 1) {
                    String message = jsonObject.optString("message");
                    if (message != null && !message.equals("null") && !message.equals("")) {
                        XToastUtil.showTraceTextToast(PersonalRecordsActivity.this, message);
                    }
                    checkValue();
                } else {
                    XToastUtil.showTraceTextToast(PersonalRecordsActivity.this, getString(R.string.net_error));
                    checkValue();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                XToastUtil.showTraceTextToast(PersonalRecordsActivity.this, getString(R.string.net_error));
                checkValue();
            }
        }
    }

    /**
     * Only failures of the two save requests re-run checkValue, which re-enables the save button.
     */
    @Override
    public void onError(String error, String action, int actionId) {
        super.onError(error, action, actionId);
        if (action.startsWith("api/mobile/trips/simpleTripDetail") || action.contains("api/mobile/trace-select-type-join")) {
            checkValue();
        }
    }

    @Override
    public void onRequest(String action, boolean started, boolean silent) {
        super.onRequest(action, started, silent);
    }

    /**
     * Returns true only for a "join" team message flagged to be shown, after a toast with the
     * joining user's name; every other message returns false.
     */
    @Override
    public boolean onServiceMessage(MessageBaseBean message) {
        if (message instanceof MessageTeamBean) {
            MessageTeamBean messageTeamBean = (MessageTeamBean) message;
            Log.d("onServiceMessage", "onServiceMessage: MessageTeamBean" + messageTeamBean.getActionResult());
            if (messageTeamBean.getAction() != null && messageTeamBean.getAction().equals("join")) {
                if (message.getNeedShow()) {
                    XToastUtil.showAddTrackerToast(PersonalRecordsActivity.this, messageTeamBean.getActiondata().username);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Closes this screen whenever any CampSelectionFinshEvent is posted, including the one posted
     * after a successful join.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(CampSelectionFinshEvent event) {
        finish();
    }

    /**
     * Receives the QR result. Login is checked first, then an empty result or an invalid code
     * resets the binding. A valid code is checked with the server, and an unbound code starts the
     * BLE wait.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(ScanResultBean event) {
        // Results from scans started by other screens are ignored.
        if (event.getSource().equals(getClass().getSimpleName())) {
            String result = event.getResult();
            boolean islogin = CommonUtil.isLogin();
            if (!islogin) {
                Intent intent = new Intent(this, ChoseLoginActivity.class);
                startActivity(intent);
                return;
            }
            // An empty result, e.g. a cancelled scan, clears any earlier binding and disables
            // save.
            if (StringUtils.isEmpty(result)) {
                scanIv.setVisibility(View.VISIBLE);
                ibeacon_ed_ll.setVisibility(View.GONE);
                scanResult = "";
                checkValue();
                return;
            }
            // Only codes accepted by ScanCodeValidator reach the server check.
            if (ScanCodeValidator.isValid(result)) {
                //检测ibeacon是否绑定
                RequestHelper.getInstance().checkHadIBeacon(tripId, result, new RequestCallback() {
                    @Override
                    public void onError(String error, String action, int actionId) {
                        XToastUtil.showTraceTextToast(PersonalRecordsActivity.this, getString(R.string.net_error));
                    }

                    @Override
                    public void onSuccess(String response, String action, int actionId) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("code");
                            if (code == 0) {
                                // A true data field means the beacon is already bound for this
                                // trip, so it is rejected and the binding reset.
                                boolean isBound = jsonObject.optBoolean("data");
                                if (isBound) {
                                    scanIv.setVisibility(View.VISIBLE);
                                    ibeacon_ed_ll.setVisibility(View.GONE);
                                    scanResult = "";
                                    checkValue();
                                    XToastUtil.showTraceTextToast(PersonalRecordsActivity.this, getString(R.string.beacon_already_bind));
                                } else {
                                    // Starts a 10-second wait: the start time feeds the timeout in
                                    // the scan callback, and isScanOver is reset so reports are
                                    // processed again.
                                    startScanedTime = TimeUtils.getNowMills();
                                    isScanOver = false;
                                    trackerIbeacon = result;
                                    if (waitIbeaconDialog == null)
                                        waitIbeaconDialog = new WaitIbeaconDialog(PersonalRecordsActivity.this);
                                    if (!waitIbeaconDialog.isShowing()) {
                                        waitIbeaconDialog.show();
                                    }
                                    // Every dismiss, whether on success, timeout or by the user,
                                    // stops the BLE scan.
                                    waitIbeaconDialog.setOnDismissListener(dialog -> ble.stopScan());
                                    if (trackerIbeacon == null || trackerIbeacon.equals("null") || trackerIbeacon.equals("")) {
                                        scanIv.setVisibility(View.VISIBLE);
                                        ibeacon_ed_ll.setVisibility(View.GONE);
                                        scanResult = "";
                                        checkValue();
                                        XToastUtil.showTraceTextToast(PersonalRecordsActivity.this, getString(R.string.pls_retry_scan_code));
                                    } else {
                                        startScan();
                                    }
                                }

                            } else {
                                // The server code is appended to the failure text.
                                XToastUtil.showTraceTextToast(PersonalRecordsActivity.this, getString(R.string.beacon_bind_fail) + code);
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged, and the UI stays as it was.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onBadNetwork(String action) {

                    }

                    @Override
                    public void onRequest(String action, boolean started, boolean silent) {

                    }
                });

            } else {
                // An invalid code shows a toast and clears any earlier binding.
                XToastUtil.showTraceTextToast(this, getString(R.string.pls_scan_correct_code_fail));
                scanIv.setVisibility(View.VISIBLE);
                ibeacon_ed_ll.setVisibility(View.GONE);
                scanResult = "";
                checkValue();
            }

        }
    }

    /**
     * 开始扫描蓝牙ibeacon
     */
    private void startScan() {
        // Reports go to scanCallback; the binding is decided there, not here.
        ble.startScan(scanCallback);
    }

    /**
     * 扫描回调
     */
    {
        // An instance initializer runs during construction, so this callback is ready before
        // onCreate. Within one wait it processes reports until isScanOver is true.
        scanCallback = new BleScanCallback<BleRssiDevice>() {
            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
            }

            @Override
            public void onLeScan(BleRssiDevice device, int rssi, byte[] scanRecord) {
                // State shared with the wait is read and changed while holding the BLE library's
                // locker object.
                synchronized (ble.getLocker()) {
                    // Reports from the target at -100 or weaker are dropped. Weaker reports from
                    // other devices still reach the timeout check below.
                    if (-100 < rssi || !device.getBleAddress().equalsIgnoreCase(trackerIbeacon)) {// 信号过滤
                        // Reports still arriving after a result only close the dialog.
                        if (isScanOver) {//本次ibeacon已扫描结束
                            if (waitIbeaconDialog != null && waitIbeaconDialog.isShowing()) {
                                waitIbeaconDialog.dismiss();
                            }
                            return;
                        }
                        // This is reached when the scan was started without a scanned code, for
                        // example by the GPS listener. The toast is shown once and the scan is
                        // stopped.
                        if (trackerIbeacon == null || trackerIbeacon.equals("null") || trackerIbeacon.equals("")) {
                            XToastUtil.showTraceTextToast(PersonalRecordsActivity.this, getString(R.string.pls_scan_correct_code));
                            isScanOver = true;
                            ble.stopScan();
                            return;
                        }
                        // Addresses are compared ignoring case, so a lower-case scanned code
                        // matches an upper-case BLE address.
                        if (device.getBleAddress().equalsIgnoreCase(trackerIbeacon)) {//找到跟踪者的 ibeacon
                            mRssi = rssi;
                            try {
                                // The parsed Beacon's text form is cut between its first ":" and
                                // "postParse", then trimmed.
                                Beacon beacon = new Beacon(scanRecord);
                                String beaconStr = "" + beacon;
                                String substring = beaconStr.substring(beaconStr.indexOf(":") + 1, beaconStr.indexOf("postParse"));
                                substring = substring.trim();

                                // Only when that text contains "160318": the two hex characters at
                                // offsets 26 and 27 after "0318" give the value, e.g. "1e" gives
                                // 30.
                                if (substring.contains("160318")) {
                                    String batteryStr = substring.substring(substring.indexOf("0318") + 4);
                                    String substring1 = batteryStr.substring(26, 28);
                                    batter = Integer.parseInt(substring1, 16);
                                    LogUtils.e("电量：" + batter);
                                    // Below 30 on one specific base URL, the scan stops without
                                    // binding, and scanResult stays unchanged.
                                    if (RequestHelper.baseUrl.equalsIgnoreCase("https://v3.app.example/") && batter < 30) {
                                        XToastUtil.showTraceTextToast(PersonalRecordsActivity.this, getString(R.string.battery_low_replace_it));
                                        ble.stopScan();
                                        if (waitIbeaconDialog != null && waitIbeaconDialog.isShowing()) {
                                            waitIbeaconDialog.dismiss();
                                        }
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                XToastUtil.showTraceTextToast(PersonalRecordsActivity.this, getString(R.string.pls_retry_scan_code));
                                ble.stopScan();
                                if (waitIbeaconDialog != null && waitIbeaconDialog.isShowing()) {
                                    waitIbeaconDialog.dismiss();
                                }
                                return;
                            }
                            //更新需要提交的参数
                            scanResult = trackerIbeacon;
                            XToastUtil.showTraceTextToast(PersonalRecordsActivity.this, getString(R.string.beacon_bind_success));
                            scanIv.setVisibility(View.GONE);
                            ibeacon_ed_ll.setVisibility(View.VISIBLE);
                            //关闭扫描和加载框
                            isScanOver = true;
                            checkValue();
                            ble.stopScan();
                            if (waitIbeaconDialog != null && waitIbeaconDialog.isShowing()) {
                                waitIbeaconDialog.dismiss();
                            }

                        } else {//不是跟踪者的ibeacon，超时则结束本次扫描
                            // The timeout is checked only here, when a non-matching device is
                            // reported. The difference between two TimeUtils.getNowMills() readings must reach 10
                            // * 1000. A startScanedTime of 0 means no code scan has started a wait
                            // yet.
                            if (startScanedTime != 0 && TimeUtils.getNowMills() - startScanedTime >= 10 * 1000) {
                                // On timeout the binding is cleared, save is disabled and the wait
                                // ends.
                                XToastUtil.showTraceTextToast(PersonalRecordsActivity.this, getString(R.string.pls_open_beacon_no_signal));
                                scanIv.setVisibility(View.VISIBLE);
                                ibeacon_ed_ll.setVisibility(View.GONE);
                                scanResult = "";
                                checkValue();

                                isScanOver = true;
                                ble.stopScan();
                                if (waitIbeaconDialog != null && waitIbeaconDialog.isShowing()) {
                                    waitIbeaconDialog.dismiss();
                                }
                            }
                        }
                    }
                }
            }
        };

    }
}
