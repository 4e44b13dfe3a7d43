/*
 * Collects a personal code, an optional cropped avatar and a beacon binding, then joins the user
 * to a trip's group. Tapping the scan icon checks permissions, Bluetooth, login and location, then
 * opens the QR scanner; its result returns through EventBus to scanResultEvent, which asks the
 * server whether that beacon is taken and, if not, runs a BLE scan for the matching address with a
 * 10 second timeout. The scan callback, the timeout runnable and scanResultEvent share
 * trackerIbeacon, scanResult, isScanOver and startScanedTime, and the callback and timeout touch
 * them under ble.getLocker(). Saving chains getTripDetail, then selectFugitiveTypeJoin in
 * onSuccess, then on code 0 saveTraceIbeacons, opening GrabGroupListActivity and finishing. A
 * chosen photo goes through getAliSTSAuth and startUpload, which replace image with the uploaded
 * URL.
 */
package cn.com.elnetor.app.mftg.cathchmore.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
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
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestCallback;
import app.net.RequestHelper;

import com.itasktour.takephoto.config.SelectorConfig;

import com.itasktour.takephoto.callback.TakeResultListener;

import com.itasktour.takephoto.exception.TakeException;

/**
 *  录入个人代号、头像并绑定信标，加入抓捕小组
 */
public class GrabPersonalRecordsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * image is the avatar URL sent with the join request: the user's current avatar or "" at
     * start, replaced by startUpload and cleared after a successful join; name is read from the
     * input only when save is tapped.
     */
    private String image, name;
    private LinearLayout leftArrow;
    private TextView escapeId, change_ib_tv;
    private LinearLayout ibeacon_ed_ll;
    private ImageView takePhotoIv, scanIv;
    private RelativeLayout takePhoto;
    private Button save_person_records;
    private RelativeLayout rootView;
    private long tripId;
    private EditText personalCodeEt;
    private TripBean mTrip;
    private OSSAsyncTask task;
    /**
     * Beacon address confirmed by a BLE packet; checkValue and the save click both need it
     * non-empty before the join can be sent.
     */
    private String scanResult;
    /**
     * Address from the last QR code the server reported as free; it is the target the scan
     * callback compares device addresses against.
     */
    private String trackerIbeacon;
    private Ble<BleRssiDevice> ble = Ble.getInstance();
    private BluetoothAdapter adapter;
    /**
     * Request code passed with the system enable-Bluetooth intent.
     */
    private final int BLUE_CODE = 10001;
    private WaitIbeaconDialog waitIbeaconDialog;
    private GpsTipDialog gpsTipDialog;
    private BluetoothTipDialog bluetoothTipDialog;
    /**
     * Time of the last accepted QR check, in the same millisecond clock as
     * TimeUtils.getNowMills(); 0 until the first check.
     */
    private long startScanedTime;
    /**
     * True once the current search ended by a match or by timeout; it keeps late packets and a
     * second timeout from acting again.
     */
    private boolean isScanOver;
    /**
     * Opaque extra passed on unchanged to GrabGroupListActivity.
     */
    private String data;
    private int mCreatedType;
    /**
     * Battery value parsed from the last matching packet and sent in the beacon report; it stays
     * at its previous value, initially 0, when the packet lacks the marker.
     */
    private int batter;
    private int mRssi;

    /**
     * Turning location on restarts the BLE scan while a scanned beacon is still being searched for.
     * Turning it off shows the GPS tip dialog, but only if openGPS has created one.
     */
    private GpsStateMonitor.GpsListener onGpsMonitorChangedListener = (isGpsOn) -> runOnUiThread(() -> {
        // gpsTipDialog is only created by openGPS, so before that call this branch does nothing.
        if (!isGpsOn) {
            if (null != gpsTipDialog && !gpsTipDialog.isShowing()) {
                gpsTipDialog.show();
            }
        } else {
            if (null != gpsTipDialog && gpsTipDialog.isShowing()) {
                gpsTipDialog.dismiss();
            }
            // The scan is restarted only while a target address exists and the search has neither
            // matched nor timed out.
            if (!StringUtils.isEmpty(trackerIbeacon) && !isScanOver) {
                startScan();
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // EventBus is registered before the views are built, so a scan result can only arrive
        // after initView through the subscribers below; extras default to 0 and null when absent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_person_records);
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .statusBarColor(R.color.main_black)
                .init();

        EventBus.getDefault().register(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tripId = bundle.getLong("tripId");
            data = bundle.getString("data");
            mCreatedType = bundle.getInt("mCreatedType");
        }
        initView();
    }

    /**
     * Checks run in a fixed order: adapter present, Bluetooth on, user logged in, location on;
     * only when all pass does the QR scanner open. A missing adapter shows a plain error dialog,
     * and Bluetooth off shows a tip whose button launches the system enable request with
     * BLUE_CODE.
     */
    private void checkBluetoothValid() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.error))
                    .setMessage(getString(R.string.device_not_support_bluetooth));
            builder.create().show();
        } else if (!adapter.isEnabled()) {
            bluetoothTipDialog = new BluetoothTipDialog(this);
            Button button = bluetoothTipDialog.findViewById(R.id.ok_btn);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, BLUE_CODE);
                    bluetoothTipDialog.dismiss();
                }
            });
            if (!bluetoothTipDialog.isShowing()) {
                bluetoothTipDialog.show();
            }
        } else {
            // Login is only checked once Bluetooth is on; a logged-out user is sent to the login
            // choice screen instead of the scanner.
            if (CommonUtil.isLogin()) {
                if (LocationUtils.isLocationEnabled(this)) {
                    scanQrCode();
                } else {
                    openGPS();
                }
            } else {
                Intent intent = new Intent(this, ChoseLoginActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Save is enabled only when the code text is non-empty and scanResult is non-null and
     * non-empty. For example text "ab" with scanResult "" leaves it disabled. It also re-enables
     * save after a failed join, since the save click disables it before sending.
     */
    private void checkValue() {
        if (!personalCodeEt.getText().toString().equals("")) {
            if (scanResult != null && !scanResult.equals("")) {
                save_person_records.setEnabled(true);
                save_person_records.setBackgroundResource(R.drawable.trace_btn_click_color);
            } else {
                save_person_records.setEnabled(false);
                save_person_records.setBackgroundResource(R.drawable.trace_btn_unclick_color);
            }
        } else {
            save_person_records.setEnabled(false);
            save_person_records.setBackgroundResource(R.drawable.trace_btn_unclick_color);
        }
    }

    /**
     * Fetches temporary upload credentials; only a response with code 0 and a data object passes
     * the key ID, secret and token to startUpload along with the local file path. A JSON parse
     * failure is only printed, so the user sees no message.
     */
    private void getAliSTSAuth(String path) {
        String aliyunStsAuthPath = "https://image.app-host.example";
        RequestHelper.getInstance().getAliyunStsAuth(aliyunStsAuthPath, new RequestCallback() {
            @Override
            public void onRequest(String path, boolean started, boolean silent) {

            }

            @Override
            public void onSuccess(String response, String requestPath, int actionId) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int resultCode = jsonObject.optInt("code");
                    if (resultCode == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            String accessId = data.optString("AccessKeyID");
                            String accessKey = data.optString("AccessKeySecret");
                            String securityToken = data.optString("SecurityToken");
                            String expire = data.optString("Expiration");
                            if (path != null) {
                                startUpload(accessId, accessKey, securityToken, path);
                            }
                        } else {
                            XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, getString(R.string.request_voucher_error));
                        }
                    } else {
                        XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, getString(R.string.request_voucher_error));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error, String path, int actionId) {
                XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, getString(R.string.upload_file_fail));
            }

            @Override
            public void onBadNetwork(String path) {
                XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, getString(R.string.network_bad));

            }
        });
    }

    /**
     * The scan icon starts visible and the bound-beacon row hidden; they swap only when a beacon
     * match is confirmed.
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

        scanIv.setVisibility(View.VISIBLE);
        ibeacon_ed_ll.setVisibility(View.GONE);
        rootView = findViewById(R.id.rootView);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(GrabPersonalRecordsActivity.this);
            }
        });
        // A blank avatar becomes "", so the join request never carries null for image unless
        // getAvatar changes after this line.
        image = StringUtils.isEmpty(UserInfoBean.getMyInfo().getAvatar()) ? "" : UserInfoBean.getMyInfo().getAvatar();
        Glide.with(this).load(CommonUtil.getMainLandImagePath(image, null, -1)).placeholder(R.drawable.ic_default_head).into(takePhotoIv);
        String  owPersonal= UserInfoBean.getMyInfo().getFirstName();
        // The prefilled first name has spaces removed because the save check rejects any code
        // containing a space.
        owPersonal=owPersonal.replace(" ","");
        // This setText runs before requestData installs the byte filter and text watcher, so the
        // prefilled value is not passed through them; the length and space checks at save time
        // still apply.
        personalCodeEt.setText(owPersonal);
        checkValue();
        requestData();
    }

    /**
     * A new tip dialog replaces the field on each call, so the GPS listener always acts on the
     * latest one; its button opens the system location settings with request code 887.
     */
    private void openGPS() {
        gpsTipDialog = new GpsTipDialog(this);
        Button button1 = gpsTipDialog.findViewById(R.id.ok_btn);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(GrabPersonalRecordsActivity.this).playSound(6);
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 887);
                gpsTipDialog.dismiss();
            }
        });
        if (!gpsTipDialog.isShowing()) {
            gpsTipDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both beacon controls start the same bind flow behind an 800 ms double-tap guard, and a
     * partial permission grant ends silently without starting it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftArrow:
                finish();
                break;
            case R.id.scanIv:
            case R.id.change_ib_tv:
                if (ClickUtils.isFastClick(v, 800)) {
                    return;
                }
                XXPermissions.with(this)
                        .permission(Permission.CAMERA)
                        .permission(Permission.ACCESS_FINE_LOCATION)
                        .permission(Permission.ACCESS_COARSE_LOCATION)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                if (!allGranted) {
                                    return;
                                }
                                checkBluetoothValid();
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                                PopupUtils.showPermissionRefuseDialog(GrabPersonalRecordsActivity.this, permissions, doNotAskAgain);
                            }
                        });
                break;
            // A 2000 ms guard stops repeat saves. Checks run in order: empty, contains a space,
            // longer than 10 chars, then a bound beacon; scanResult is also compared against the
            // text "null".
            case R.id.save_person_records:
                if (ClickUtils.isFastClick(v, 2000)) {
                    return;
                }
                SoundManager.getInstance(this).playSound(1);
                name = personalCodeEt.getText().toString();
                if (name.equals("")) {
                    XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, getString(R.string.pls_input_personal_code));
                    return;
                }
                if (name.contains(" ")) {
                    XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, getString(R.string.personal_code_cannot_contain_space));
                    return;
                }
                if (name.length() > 10) {
                    XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, getString(R.string.input_name_max_character));
                    return;
                }
                if (scanResult != null && !scanResult.equals("null") && !scanResult.equals("")) {
                    // Save is disabled before the first request, so only the error and non-zero
                    // result paths in onError and onSuccess turn it back on through checkValue.
                    save_person_records.setEnabled(false);
                    save_person_records.setBackgroundResource(R.drawable.person_record_save_unclick_btn);
                    RequestHelper.getInstance().getTripDetail(tripId, this);
                } else {
                    XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, getString(R.string.not_bound_the_beacon));
                }
                break;
            // Picks one album image, cropped to 400 by 400; only the first returned URI is used,
            // converted to a file path and handed to getAliSTSAuth to start the upload.
            case R.id.takePhoto:
                if (ClickUtils.isFastClick(v, 800)) {
                    return;
                }
                XXPermissions.with(this)
                        .permission(Permission.CAMERA)
                        .permission(Permission.READ_EXTERNAL_STORAGE)
                        .permission(Permission.WRITE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                if (!allGranted) {
                                    return;
                                }
                                TakePhotoManager.with(GrabPersonalRecordsActivity.this).selectFromAlbum()
                                        .setConfig(new SelectorConfig.Builder()
                                                .setMaxCount(1) // Set the maximum number of selectable pictures
                                                .setCropCount(1) // Set the maximum number of crop pictures
                                                .setWidth(400) // Set the output width
                                                .setHeight(400) // Set the output height
                                                .setCrop(true)
                                                .build())
                                        .start(new TakeResultListener() {
                                            @Override
                                            public void takeFailure(TakeException e) {
                                                XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, getString(R.string.photograph_error));
                                            }

                                            @Override
                                            public void takeSuccess(List<Uri> UriList) {
                                                Uri uriAtIndex = UriList.get(0);
                                                if (uriAtIndex != null) {
                                                    getAliSTSAuth(UriUtils.uri2File(UriList.get(0)).getAbsolutePath());
                                                }
                                            }

                                            @Override
                                            public void takeCancel() {

                                            }
                                        });
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                                PopupUtils.showPermissionRefuseDialog(GrabPersonalRecordsActivity.this, permissions, doNotAskAgain);
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * The SOURCE extra carries this class's simple name, and scanResultEvent ignores any result
     * whose source differs, so scans made for other screens are not handled here.
     */
    private void scanQrCode() {
        Intent intent = new Intent(GrabPersonalRecordsActivity.this, CustomCaptureActivity.class);
        intent.putExtra("SOURCE", getClass().getSimpleName());
        startActivity(intent);
        overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.fake_anim);
    }


    /**
     * Only sets up the code input: a ByteLengthFilter of 10 plus a watcher that strips disallowed
     * characters and refreshes the save button on every edit.
     */
    private void requestData() {
        InputFilter[] filters = {new ByteLengthFilter(10)};
        personalCodeEt.setFilters(filters);
        personalCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String editable = personalCodeEt.getText().toString();
                // When stripping changes the text, setText triggers this callback again; the
                // second pass finds nothing to strip, so the recursion stops after one round. For
                // example "a b!" becomes "ab" with the cursor moved to the end.
                String str = stringFilter(editable);
                if (!editable.equals(str)) {
                    personalCodeEt.setText(str);
                    personalCodeEt.setSelection(str.length());
                }
                checkValue();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public String stringFilter(String str) throws PatternSyntaxException {
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * Ends a search that found no matching beacon: clears any binding, stops the scan and closes
     * the wait dialog. It is posted on rootView 10 seconds after a scan starts and may also be run
     * directly by the scan callback; the isScanOver check under the BLE lock makes only the first
     * of these act.
     */
    private final Runnable scanTimeoutRunnable = () -> {
        synchronized (ble.getLocker()) {
            if (!isScanOver) {
                XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, getString(R.string.pls_open_beacon_no_signal));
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
    };

    private void startScan() {
        ble.startScan(scanCallback);
    }

    /**
     * Handles every advertisement seen while scanning. A packet from the target address parses the
     * battery value, checks it, and completes the binding; packets from other devices only drive
     * the fallback timeout check.
     */
    private BleScanCallback<BleRssiDevice> scanCallback = new BleScanCallback<BleRssiDevice>() {
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        @Override
        public void onLeScan(BleRssiDevice device, int rssi, byte[] scanRecord) {
            synchronized (ble.getLocker()) {
                // Signals at -100 dBm or weaker are dropped; for example -100 is ignored and -99
                // is processed.
                if (-100 < rssi) {
                    // Packets that arrive after the search ended only close a still-open wait
                    // dialog.
                    if (isScanOver) {
                        if (waitIbeaconDialog != null && waitIbeaconDialog.isShowing()) {
                            waitIbeaconDialog.dismiss();
                        }
                        return;
                    }
                    // The toast fires for each packet while there is no target, but processing
                    // continues to the address check.
                    if (trackerIbeacon == null || trackerIbeacon.equals("null") || trackerIbeacon.equals("")) {
                        XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, getString(R.string.pls_scan_correct_code));
                    }
                    // Addresses are compared case-insensitively, so a QR code in lower case still
                    // matches the scanner's address.
                    if (device.getBleAddress().equalsIgnoreCase(trackerIbeacon)) {
                        mRssi = rssi;
                        try {
                            // The text between the first ":" and "postParse" in the Beacon's
                            // string form is searched for the marker 160318. When found,
                            // everything up to and including the first "0318" is dropped and the
                            // two characters at offsets 26 and 27 are read as hex, so "1E" gives
                            // 30. When the ":" or "postParse" is missing, or the string is too
                            // short, an exception is thrown and the catch asks for a rescan.
                            Beacon beacon = new Beacon(scanRecord);
                            String bracon = beacon.toString() + "";
                            int startPos = bracon.indexOf(":");
                            int endPos = bracon.indexOf("postParse");
                            String s1 = bracon.substring(startPos + 1, endPos);
                            String s2 = s1.trim();//移除多余的空格
                            if (s2.contains("160318")) {
                                s2 = s2.substring(s2.indexOf("0318") + 4);
                                int pos = Integer.parseInt(s2.substring(26, 28), 16);
                                batter = pos;
                                LogUtils.e("电量：" + pos);
                                // The low-battery cutoff applies only when the base URL equals
                                // this one host; below 30 the scan stops without binding.
                                // isScanOver stays false, so the posted timeout still fires later
                                // and shows its no-signal message.
                                if (RequestHelper.baseUrl.equalsIgnoreCase("https://v3.app-host.example/")) {
                                    if (pos < 30) {
                                        XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, getString(R.string.battery_low_replace_it));
                                        ble.stopScan();
                                        if (waitIbeaconDialog != null && waitIbeaconDialog.isShowing()) {
                                            waitIbeaconDialog.dismiss();
                                        }
                                        return;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Parse failures also stop the scan without setting isScanOver, so the
                            // pending timeout will still run.
                            e.printStackTrace();
                            XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, getString(R.string.pls_retry_scan_code));
                            ble.stopScan();
                            if (waitIbeaconDialog != null && waitIbeaconDialog.isShowing()) {
                                waitIbeaconDialog.dismiss();
                            }
                            return;
                        }
                        // Binding succeeds: the target becomes scanResult, the bound row replaces
                        // the scan icon, and isScanOver is set before stopScan so further packets
                        // and the timeout do nothing.
                        scanResult = trackerIbeacon;
                        XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, getString(R.string.beacon_bind_success));
                        scanIv.setVisibility(View.GONE);
                        ibeacon_ed_ll.setVisibility(View.VISIBLE);
                        isScanOver = true;
                        checkValue();
                        ble.stopScan();
                        if (waitIbeaconDialog != null && waitIbeaconDialog.isShowing()) {
                            waitIbeaconDialog.dismiss();
                        }
                    } else {
                        // Only packets from other devices can trigger the timeout. startScanedTime
                        // of 0 means no QR code has been checked yet. Both this value and
                        // startScanedTime come from TimeUtils.getNowMills(), and a gap of 10 * 1000 or more ends
                        // the search and clears the binding.
                        if (startScanedTime != 0 && TimeUtils.getNowMills() - startScanedTime >= 10 * 1000) {
                            scanTimeoutRunnable.run();
                        }
                    }
                }
            }
        }
    };

    /**
     * The object key has the form AVATAR/<year>/jszz/<userId>_<timeMillis>.jpg. Until onSuccess,
     * image keeps its previous value. onSuccess sets it to the image host plus this key, and
     * onFailure clears it to "".
     */
    private void startUpload(String GetAccessKeyID, String GetAccessKeySecret, String SecurityToken, String path) {
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(GetAccessKeyID, GetAccessKeySecret, SecurityToken);
        ClientConfiguration conf = new ClientConfiguration();
        // Connection and socket time out after 15 s, with up to 8 concurrent requests and 2
        // retries after a failure.
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(8); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        OSSClient oss = new OSSClient(this, "http://oss-cn-shanghai.aliyuncs.com", credentialProvider, conf);
        String bucketName = "example-bucket";
        int year = Calendar.getInstance().get(Calendar.YEAR);
        String key = "jszz";
        String objectKey = "AVATAR/" + year + "/" + key + "/" + UserInfoBean.getMyInfo().getId() + "_" + System.currentTimeMillis() + ".jpg";
        PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, path);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });

        // The task is kept in a field so onDestroy can cancel an upload still running when the
        // screen closes.
        task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                runOnUiThread(() -> {
                    // The preview is loaded from the local file path, while image receives the
                    // remote URL that the join request will send.
                    image = "https://image.app-host.example/" + objectKey;
                    Glide.with(GrabPersonalRecordsActivity.this)
                            .load(path)
                            .into(takePhotoIv);
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if (serviceException != null) {
                    LogUtils.e("statusCode：" + serviceException.getStatusCode() + "\n" +
                            "rawMessage：" + serviceException.getRawMessage());
                }
                if (clientException != null) {
                    LogUtils.e(clientException.getMessage());
                }
                // image is cleared before the UI update, so a join sent after a failed upload
                // carries an empty avatar even if one was set at start.
                image = "";
                runOnUiThread(() -> {
                    Glide.with(GrabPersonalRecordsActivity.this)
                            .load(R.drawable.ic_default_head)
                            .into(takePhotoIv);
                    XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, getString(R.string.upload_fail_retry));
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the scan and unregisters and drops the callback, removes the pending timeout so it
        // cannot touch views after destroy, cancels any upload and closes the wait dialog.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ble.stopScan();
        ble.cancelCallback(scanCallback);
        scanCallback = null;
        rootView.removeCallbacks(scanTimeoutRunnable);
        if (task != null) {
            task.cancel();
        }
        if (waitIbeaconDialog != null && waitIbeaconDialog.isShowing()) {
            waitIbeaconDialog.dismiss();
        }
    }

    @Override
    public boolean onServiceMessage(MessageBaseBean data) {
        // Only team "join" messages marked to be shown are handled, by toasting the joiner's
        // username and returning true; all other messages return false.
        if (data instanceof MessageTeamBean) {
            MessageTeamBean messageTeamBean = (MessageTeamBean) data;
            Log.d("onServiceMessage", "onServiceMessage: MessageTeamBean" + messageTeamBean.getActionResult());
            if (messageTeamBean.getAction() != null && messageTeamBean.getAction().equals("join")) {
                if (data.getNeedShow()) {
                    XToastUtil.showAddTrackerToast(this, messageTeamBean.getActiondata().username);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GPS listener is keyed by the local class name and registered only between onStart
        // and onStop.
        GpsStateMonitor.getInstance().addListener(getLocalClassName(), onGpsMonitorChangedListener).register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GpsStateMonitor.getInstance().removeListener(getLocalClassName());
    }

    @Override
    public void onError(String error, String path, int actionId) {
        super.onError(error, path, actionId);
        // A failure of either request in the save chain re-enables the save button; other paths
        // are left to the base class.
        if (path.startsWith("api/mobile/trips/simpleTripDetail") || path.contains("api/mobile/manyFugitives/trace-select-type-join")) {
            checkValue();
        }
    }

    @Override
    public void onSuccess(String json, String path, int actionId) {
        super.onSuccess(json, path, actionId);
        // First step of the save chain: store the trip detail, then send the join with the code,
        // avatar URL, bound beacon and created type.
        if (path.startsWith("api/mobile/trips/simpleTripDetail")) {
            mTrip = TasktourApplication.getGson().fromJson(json, TripBean.class);
            RequestHelper.getInstance().selectFugitiveTypeJoin(tripId, 0L, 1, mCreatedType, name, image, scanResult, this);
        } else if (path.contains("api/mobile/manyFugitives/trace-select-type-join")) {
            LogUtils.e(json);
            try {
                JSONObject object = new JSONObject(json);
                int resultCode = object.optInt("code");
                // On code 0 the beacon report is sent without waiting for its reply, the trip is
                // stored and marked IN_PROGRESS, and the group list opens with tripId, traceStyle
                // 1, mCreatedType and data.
                if (resultCode == 0) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("userId", UserInfoBean.getMyInfo().getId());
                    jsonObject.put("tripId", tripId);
                    jsonObject.put("macAddress", scanResult);
                    jsonObject.put("batter", batter);
                    jsonObject.put("status", 1);
                    jsonObject.put("time", TimeUtils.getNowString());
                    jsonObject.put("rssi", mRssi);
                    jsonObject.put("device", DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel());
                    jsonObject.put("os", "Android");
                    jsonObject.put("osVersion", "Android " + DeviceUtils.getSDKVersionName() + " level " + DeviceUtils.getSDKVersionCode());
                    jsonObject.put("appVersion", AppUtils.getAppVersionName() + " " + AppUtils.getAppVersionCode());
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(jsonObject);
                    RequestHelper.getInstance().saveTraceIbeacons(jsonArray, this);

                    if (mTrip != null) {
                        BundleStore.getInstance().put(mTrip);
                        DBManager.getInsatance().updateTrip(mTrip, "IN_PROGRESS");
                    }
                    Intent intent = new Intent(this, GrabGroupListActivity.class);
                    intent.putExtra("tripId", tripId);
                    intent.putExtra("traceStyle", 1);
                    intent.putExtra("mCreatedType", mCreatedType);
                    intent.putExtra("data", data);
                    startActivity(intent);
                    image = "";
                    // The posted CampSelectionFinshEvent also reaches this activity's own
                    // subscriber, which calls finish as well.
                    EventBus.getDefault().post(new CampSelectionFinshEvent(1));
                    finish();
                } else if (resultCode == 1) {
                    checkValue();
                    String tip = object.optString("message");
                    if (tip != null && !tip.equals("null") && !tip.equals("")) {
                        XToastUtil.showTraceTextToast(this, tip);
                    }
                } else {
                    checkValue();
                    String tip = object.optString("message");
                    if (tip != null && !tip.equals("null") && !tip.equals("")) {
                        XToastUtil.showTraceTextToast(this, tip);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                checkValue();
            }
        }
    }

    @Override
    public void onRequest(String path, boolean started, boolean silent) {
        super.onRequest(path, started, silent);


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(ScanResultBean bean) {
        if (bean.getSource().equals(getClass().getSimpleName())) {
            String qr = bean.getResult();
            if (!CommonUtil.isLogin()) {
                Intent intent = new Intent(this, ChoseLoginActivity.class);
                startActivity(intent);
                return;
            }
            if (StringUtils.isEmpty(qr)) {
                scanIv.setVisibility(View.VISIBLE);
                ibeacon_ed_ll.setVisibility(View.GONE);
                scanResult = "";
                checkValue();
                return;
            }
            if (!ScanCodeValidator.isValid(qr)) {
                XToastUtil.showTraceTextToast(this, getString(R.string.pls_scan_correct_code_fail));
                scanIv.setVisibility(View.VISIBLE);
                ibeacon_ed_ll.setVisibility(View.GONE);
                scanResult = "";
                checkValue();
                return;
            }
            //校验iBeacon号 是否绑定
            RequestHelper.getInstance().checkFugitiveIBeacon(tripId, qr, new RequestCallback() {
                @Override
                public void onRequest(String path, boolean started, boolean silent) {

                }

                @Override
                public void onSuccess(String response, String path, int actionId) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int resultCode = jsonObject.optInt("code");
                        if (resultCode == 0) {
                            boolean data = jsonObject.optBoolean("data");
                            // A data value of true means the beacon is already bound in this trip,
                            // so the binding is cleared and the user is told.
                            if (data) {
                                scanIv.setVisibility(View.VISIBLE);
                                ibeacon_ed_ll.setVisibility(View.GONE);
                                scanResult = "";
                                checkValue();
                                XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, getString(R.string.beacon_already_bind));
                                return;
                            } else {
                                // Starting a search resets the start time and isScanOver before
                                // the target is set, so the scan callback's fallback timeout
                                // measures from this check.
                                startScanedTime = TimeUtils.getNowMills();
                                isScanOver = false;
                                trackerIbeacon = qr;
                                if (null == waitIbeaconDialog) {
                                    waitIbeaconDialog = new WaitIbeaconDialog(GrabPersonalRecordsActivity.this);
                                }
                                if (!waitIbeaconDialog.isShowing()) {
                                    waitIbeaconDialog.show();
                                }
                                // Closing the wait dialog by any route stops the scan, including
                                // the dismissals after a match or a timeout.
                                waitIbeaconDialog.setOnDismissListener((DialogInterface dialog) -> {
                                    ble.stopScan();
                                });
                                if (trackerIbeacon == null || trackerIbeacon.equals("null") || trackerIbeacon.equals("")) {
                                    scanIv.setVisibility(View.VISIBLE);
                                    ibeacon_ed_ll.setVisibility(View.GONE);
                                    scanResult = "";
                                    checkValue();
                                    XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, getString(R.string.pls_retry_scan_code));
                                    return;
                                }
                                startScan();
                                // The old timeout is removed before a new one is posted, so
                                // rescanning leaves only one pending 10 second timer.
                                rootView.removeCallbacks(scanTimeoutRunnable);
                                rootView.postDelayed(scanTimeoutRunnable, 10 * 1000);
                            }
                        } else {
                            // The failing result code is appended to the message so the user can
                            // report it.
                            XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, (getString(R.string.beacon_bind_fail) + resultCode));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error, String path, int actionId) {
                    XToastUtil.showTraceTextToast(GrabPersonalRecordsActivity.this, getString(R.string.net_error));
                }

                @Override
                public void onBadNetwork(String path) {
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(CampSelectionFinshEvent bean) {
        finish();
    }
}
