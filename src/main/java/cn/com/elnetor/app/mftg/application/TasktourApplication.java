/*
 * Sets up the process-wide services on start: a static singleton, a shared lazily built Gson, push
 * registration, BLE scanning, HTTP and preference helpers, update checks, a permission-explanation
 * interceptor and crash reporting. onCreate always initializes the push factory, but runs
 * initLibraries only when a stored flag is true, so otherwise everything else stays uninitialized
 * until initLibraries is called. Inside initLibraries the order matters: preferences must be
 * initialized before the custom server setting is read, and push registration reports the device
 * id through the request helper. Crash reports and device reports both go through RequestHelper,
 * and their results are only logged or ignored.
 */
package cn.com.elnetor.app.mftg.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.le.ScanFilter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.model.BleFactory;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.cathchmore.ble.BleRssiDevice;
import cn.com.elnetor.app.mftg.cathchmore.ble.MyBleWrapperCallback;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.service.MessageSyncService;
import cn.com.elnetor.app.mftg.update.OKHttpUpdateHttpService;
import cn.com.elnetor.app.mftg.update.XUpdate;
import cn.com.elnetor.app.mftg.update.entity.UpdateError;
import cn.com.elnetor.app.mftg.update.utils.UpdateUtils;
import cn.com.elnetor.app.mftg.util.CrashHandler;
import cn.com.elnetor.app.mftg.util.PermissionDescToast;
import cn.com.elnetor.app.mftg.util.SharedPrefsManager;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.jzvd.Jzvd;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MeizuRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.android.volley.manager.HttpRequestHelper;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RomUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.OnPermissionInterceptor;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.tencent.mmkv.MMKV;

import app.net.RequestCallback;
import app.net.RequestHelper;

import io.reactivex.plugins.RxJavaPlugins;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TasktourApplication extends Application {

    /**
     * 单例对象
     */
    private static TasktourApplication instance;

    /**
     * Shared by all callers through getGson; created on first use and never replaced afterwards.
     */
    private static Gson gson;

    /**
     * Channels exist only from API 26 (O), so older systems skip this entirely; notifications
     * posted to "itt_channel_id" pick up the high importance, red light and vibration set here.
     */
    private void initNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager)
                    this.getSystemService(Context.NOTIFICATION_SERVICE);

            CharSequence appName = getString(R.string.push_activity_message);
            String description = getString(R.string.push_activity_message);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel =
                    new NotificationChannel("itt_channel_id", appName, importance);
            notificationChannel.setDescription(description);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
    }
    
    /**
     * 上报设备信息给服务器
     */
    private void reportDeviceInfo() {
        // 用户信息是否为空
        if (UserInfoBean.getMyInfo().getId() > 0) {
            // Sends deviceId, fixed os "Android", userId, app version name and a
            // brand/model/release string to the server; a JSONException leaves the object partly
            // filled but it is still uploaded.
            JSONObject jsonObject = new JSONObject();
            // deviceId
            String deviceId = UserInfoBean.getMyInfo().deviceId;
            try {
                // A null or empty device id is sent as an empty string rather than omitted.
                jsonObject.put("deviceId", StringUtils.isEmpty(deviceId) ? "" : deviceId);
                UserInfoBean.getMyInfo().deviceId = deviceId;
                // os
                jsonObject.put("os", "Android");
                // userId
                jsonObject.put("userId", UserInfoBean.getMyInfo().id);
                // 客户端版本号
                jsonObject.put("clientVersion", AppUtils.getAppVersionName());
                // 怼上手机的一些信息
                String sbInfo = android.os.Build.BRAND + " " + android.os.Build.MODEL + "  " + Build.VERSION.RELEASE + "";
                // For example, brand X, model Y and release 13 give "X Y  13", with two spaces
                // before the release.
                jsonObject.put("version", sbInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // All four callbacks are empty, so success, network failure and errors are ignored and
            // nothing is retried.
            RequestHelper.getInstance().uploadClientInfo(jsonObject, new RequestCallback() {
                @Override
                public void onSuccess(String result, String path, int actionId) {

                }

                @Override
                public void onBadNetwork(String path) {

                }

                @Override
                public void onError(String message, String path, int actionId) {

                }

                @Override
                public void onRequest(String path, boolean started, boolean silent) {

                }
            });
        }
    }

    /**
     * 获取共享的Gson实例
     */
    public static synchronized Gson getGson() {
        // Synchronized, so concurrent first calls still produce a single instance.
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * 获取单例对象
     */
    public static synchronized TasktourApplication getInstance() {
        // Null until onCreate has run and assigned it.
        return instance;
    }

    private void initBle() {
        // 只扫描指定名称的设备
        ScanFilter.Builder builder = new ScanFilter.Builder();
        // Devices whose advertised name differs are filtered out of every scan.
        builder.setDeviceName("itasktour");
        // Each scan lasts 30 * 1000 ms, 30 seconds; discovered devices are wrapped as
        // BleRssiDevice by the factory, and both init outcomes are only logged.
        Ble.options()
                .setLogBleEnable(false)//设置是否输出日志
                .setThrowBleException(true)//设置是否抛出蓝牙异常
                .setLogTAG("AndroidBLE")//设置全局蓝牙操作日志TAG
                .setAutoConnect(false)//设置是否自动连接
                .setIgnoreRepeat(false)//设置是否过滤扫描到的设备(已扫描到的不会再次扫描)
                .setScanPeriod(30 * 1000)//设置扫描时长
                .setScanFilter(builder.build())//设置扫描过滤
                .setFactory(new BleFactory<BleRssiDevice>() {
                    @Override
                    public BleRssiDevice create(String address, String name) {
                        return new BleRssiDevice(address, name);
                    }
                })//设置生成BleDevice工厂
                .setBleWrapperCallback(new MyBleWrapperCallback())
                .create(this, new Ble.InitCallback() {
                    @Override
                    public void failed(int failedCode) {
                        LogUtils.e("Ble初始化失败：" + failedCode);
                    }

                    @Override
                    public void success() {
                        LogUtils.e("Ble初始化成功");
                    }
                });
    }

    private void initPush(Context applicationContext) {
        // The channel and the sync service are set up before registration, so both exist whichever
        // way registration ends.
        initNotificationChannel();
        // 消息同步
        ensureSyncServiceRunning();
        //获取CloudPushService对象
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        //注册推送服务，每次调用的时候register方法都会回调
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                //获取deviceid
                String deviceId = pushService.getDeviceId();
                // On success the device id is kept in memory and in preferences under
                // "key_deviceid", then reported; an empty id is only logged and nothing is
                // reported.
                if (!StringUtils.isEmpty(deviceId)) {
                    UserInfoBean.getMyInfo().setDeviceId(deviceId);
                    SharedPrefsManager.getInstance().putPrefString("key_deviceid", deviceId);
                    // 上报设备信息
                    reportDeviceInfo();
                } else {
                    Log.e("TasktourApplication", "DeviceID = null");
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e("TasktourApplication", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
        //小米通道
        try {
            // Only the first ROM check that matches registers a vendor channel, and other ROMs
            // rely on the main channel alone; any exception here is printed so the rest of
            // initLibraries still runs.
            if (RomUtils.isXiaomi()) {
                MiPushRegister.register(applicationContext, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            } else if (RomUtils.isHuawei()) {
                //华为
                HuaWeiRegister.register(this);
            } else if (RomUtils.isVivo()) {
                //VIVO
                VivoRegister.register(applicationContext);
            } else if (RomUtils.isOppo()) {
                //OPPO
                OppoRegister.register(applicationContext, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");
            } else if (RomUtils.isMeizu()) {
                //魅族
                MeizuRegister.register(applicationContext, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPlaceholder() {
    }

    /**
     * 崩溃日志
     */
    private void initCrashReporter() {
        // Crashes caught by the handler are passed to uploadCrashLog with the failing thread and
        // throwable.
        CrashHandler.getInstance()
                .setCallback(this::uploadCrashLog)
                .init(this);
    }

    /**
     * app更新
     */
    private void initUpdate() {
        // The update check sends versionCode and the package name as common parameters; failures
        // go to onUpdateFailure, which only logs them.
        XUpdate.get()
                .debug(true)                                                    //开启调试模式
                .isWifiOnly(false)                                              //不限于wifi下检查版本更新
                .isGet(true)                                                    //使用get请求检查版本
                .isAutoMode(false)                                              //非自动模式
                .param("versionCode", UpdateUtils.getVersionCode(this))         //设置公共请求参数
                .param("appKey", getPackageName())
                .setOnUpdateFailureListener(TasktourApplication::onUpdateFailure)
                .supportSilentInstall(true)                                     //设置是否支持静默安装
                .setIUpdateHttpService(new OKHttpUpdateHttpService())           //这个必须设置！实现网络请求功能。
                .init(this);
    }

    private boolean isSyncServiceRunning(Context context) {
        // Compares class names of at most 100 running services against MessageSyncService, and
        // returns true on the first match.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(100);
        for (int i = 0; i < services.size(); i++) {
            if (services.get(i).service.getClassName().toString().equals(MessageSyncService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    private void uploadCrashLog(Thread thread, Throwable throwable) {
        // The log lists each stack frame, then each suppressed throwable, one per line; causes are
        // not walked.
        StringBuilder log = new StringBuilder();
        JSONObject jsonObject = new JSONObject();
        try {
            for (int i = 0; i < throwable.getStackTrace().length; i++) {
                log.append(throwable.getStackTrace()[i].toString()).append('\n');
            }
            for (int i = 0; i < throwable.getSuppressed().length; i++) {
                log.append(throwable.getSuppressed()[i].toString()).append('\n');
            }
            jsonObject.put("appName", AppUtils.getAppName());
            // The thread field gets the main-thread label only when the crashing thread is the
            // main looper's thread, and the worker-thread label otherwise.
            if (Looper.getMainLooper().getThread().equals(thread)) {
                jsonObject.put("thread", "主线程异常");
            } else {
                jsonObject.put("thread", "子线程异常");
            }
            jsonObject.put("device", DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel());
            jsonObject.put("rom", RomUtils.getRomInfo());
            jsonObject.put("isRoot", DeviceUtils.isDeviceRooted());
            jsonObject.put("systemLevel", "Android " + DeviceUtils.getSDKVersionName() + " level " + DeviceUtils.getSDKVersionCode());
            jsonObject.put("packageName", AppUtils.getAppPackageName());
            jsonObject.put("packageCode", AppUtils.getAppVersionName() + " " + AppUtils.getAppVersionCode());
            // The "isBackGround" key gets the foreground label when AppUtils reports the app in
            // front, and the background label otherwise.
            jsonObject.put("isBackGround", AppUtils.isAppForeground() ? "前台" : "后台");
            jsonObject.put("userId", UserInfoBean.getMyInfo().getId());
            jsonObject.put("reportTime", TimeUtils.getNowString());
            jsonObject.put("errorTitle", throwable.toString());
            jsonObject.put("errorContent", log.toString());

            // Any exception while building or sending is printed and swallowed, so reporting does
            // not throw from inside the crash handler.
            sendErrorReport(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void logRxError(Throwable throwable) throws Exception {
        // Registered as RxJava's global error handler, so undeliverable errors are logged under
        // tag "TTTT" instead of going to the thread's uncaught-exception handler by default.
        Log.e("TTTT", throwable + "");
    }

    private static void onUpdateFailure(UpdateError error) {
        Log.e("TasktourApplication", "update failed -- code:" + error.getCode() + " -- " + error);
    }

    private void initPermissions() {
        // Installed globally so every XXPermissions request made through the library passes
        // through these hooks.
        XXPermissions.setInterceptor(new OnPermissionInterceptor() {
            @Override
            public void launchPermissionRequest(@NonNull Activity activity, @NonNull List<String> allPermissions, @Nullable OnPermissionCallback callback) {
                StringBuilder sbTitle = new StringBuilder();
                StringBuilder sbDesc = new StringBuilder();
                // Only permissions not yet granted add text, so a request for already-granted
                // permissions shows no explanation.
                List<String> deniedList = XXPermissions.getDenied(activity, allPermissions);
                for (String permission : deniedList) {
                    // The contains checks keep each group once: fine and coarse location both
                    // denied still add a single location title and description.
                    if (Permission.ACCESS_FINE_LOCATION.equals(permission) || Permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                        if (!sbTitle.toString().contains(getString(R.string.permission_location))) {
                            sbTitle.append(getString(R.string.permission_location)).append("、");
                        }
                        if (!sbDesc.toString().contains(getString(R.string.show_local_device_location))) {
                            sbDesc.append(getString(R.string.show_local_device_location)).append("，");
                        }
                    }
                    if (Permission.READ_EXTERNAL_STORAGE.equals(permission) || Permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        if (!sbTitle.toString().contains(getString(R.string.permission_storage))) {
                            sbTitle.append(getString(R.string.permission_storage)).append("、");
                        }
                        if (!sbDesc.toString().contains(getString(R.string.permission_resource_save))) {
                            sbDesc.append(getString(R.string.permission_resource_save)).append("，");
                        }
                    }
                    if (Permission.ACTIVITY_RECOGNITION.equals(permission)) {
                        if (!sbTitle.toString().contains(getString(R.string.permission_fitness_exercise))) {
                            sbTitle.append(getString(R.string.permission_fitness_exercise)).append("、");
                        }
                        if (!sbDesc.toString().contains(getString(R.string.permission_get_step) + "，")) {
                            sbDesc.append(getString(R.string.permission_get_step)).append("，");
                        }
                    }
                    if (Permission.CAMERA.equals(permission)) {
                        if (!sbTitle.toString().contains(getString(R.string.permission_camera_machine))) {
                            sbTitle.append(getString(R.string.permission_camera_machine)).append("、");
                        }
                        if (!sbDesc.toString().contains(getString(R.string.permission_camera_something))) {
                            sbDesc.append(getString(R.string.permission_camera_something)).append("，");
                        }
                    }
                    if (Permission.RECORD_AUDIO.equals(permission)) {
                        if (!sbTitle.toString().contains(getString(R.string.permission_microphone))) {
                            sbTitle.append(getString(R.string.permission_microphone)).append("、");
                        }
                        if (!sbDesc.toString().contains(getString(R.string.permission_users_voice_communication))) {
                            sbDesc.append(getString(R.string.permission_users_voice_communication)).append("，");
                        }
                    }
                    if (Permission.CALL_PHONE.equals(permission)) {
                        if (!sbTitle.toString().contains(getString(R.string.permission_phone))) {
                            sbTitle.append(getString(R.string.permission_phone)).append("、");
                        }
                        if (!sbDesc.toString().contains(getString(R.string.permission_phone_desc))) {
                            sbDesc.append(getString(R.string.permission_phone_desc)).append("，");
                        }
                    }
                }
                // 没有需要说明的权限时不显示说明
                if (sbTitle.length() > 0 && sbDesc.length() > 0) {
                    // Each fragment ends in a separator, and substring drops the last one; with
                    // camera and microphone denied, the title is camera, separator, microphone,
                    // followed by the introduce suffix.
                    String title = sbTitle.substring(0, sbTitle.toString().length() - 1) + getString(R.string.permission_introduce);
                    // The "and so on" wording depends on how many permissions were requested, not
                    // how many were denied; one requested permission gets just the function
                    // suffix.
                    String desc = getString(R.string.permission_achieve) + sbDesc.substring(0, sbDesc.toString().length() - 1) + (allPermissions.size() > 1 ? getString(R.string.and_so_on) + getString(R.string.function) : getString(R.string.function));
                    // The explanation is shown before the system dialog is launched and stays up
                    // until finishPermissionRequest cancels it.
                    PermissionDescToast.getInstance().showPermissionDesc(activity, title, desc);
                }
                // The default launch always runs, with or without an explanation.
                OnPermissionInterceptor.super.launchPermissionRequest(activity, allPermissions, callback);
            }

            @Override
            public void grantedPermissionRequest(@NonNull Activity activity, @NonNull List<String> allPermissions, @NonNull List<String> grantedPermissions, boolean all, @Nullable OnPermissionCallback callback) {
                OnPermissionInterceptor.super.grantedPermissionRequest(activity, allPermissions, grantedPermissions, all, callback);
            }

            @Override
            public void deniedPermissionRequest(@NonNull Activity activity, @NonNull List<String> allPermissions, @NonNull List<String> deniedPermissions, boolean never, @Nullable OnPermissionCallback callback) {
                OnPermissionInterceptor.super.deniedPermissionRequest(activity, allPermissions, deniedPermissions, never, callback);
            }

            @Override
            public void finishPermissionRequest(@NonNull Activity activity, @NonNull List<String> allPermissions, boolean skipRequest, @Nullable OnPermissionCallback callback) {
                OnPermissionInterceptor.super.finishPermissionRequest(activity, allPermissions, skipRequest, callback);
                // Cancelled after the default finish handling, which covers granted, denied and
                // skipped requests alike.
                PermissionDescToast.getInstance().cancelToast();
            }
        });
    }

    // 发送错误报告
    private void sendErrorReport(String log) {
        // The JSON text is URL-encoded before sending, and only a success result is logged.
        RequestHelper.getInstance().saveMobileErrorLog(URLEncoder.encode(log), new RequestCallback() {
            @Override
            public void onSuccess(String result, String path, int actionId) {
                LogUtils.e(result);
            }

            @Override
            public void onBadNetwork(String path) {

            }

            @Override
            public void onError(String message, String path, int actionId) {

            }

            @Override
            public void onRequest(String path, boolean started, boolean silent) {

            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after the base context is attached, so classes in secondary dex files
        // can load before onCreate runs.
        MultiDex.install(this);
    }

    public void startSyncService() {
        Intent intentTemp = new Intent(TasktourApplication.this, MessageSyncService.class);
        // The "force" extra is set here, and the service is started even when it is already
        // running, unlike ensureSyncServiceRunning.
        intentTemp.putExtra("force", true);
        startService(intentTemp);
    }

    /**
     * 防止修改系统字体大小，导致APP界面混乱
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Any system font scale other than 1 is reset to 1 in the returned resources, on every
        // call, so text sizes ignore the user's font setting.
        if (resources != null && resources.getConfiguration().fontScale != 1) {
            Configuration newConfig = resources.getConfiguration();
            newConfig.fontScale = 1;
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        }
        return resources;
    }

    public void initLibraries() {
        /* 初始化MMKV */
        MMKV.initialize(this);

        // 不再弹出非WiFi播放提示
        Jzvd.WIFI_TIP_DIALOG_SHOWED = true;

        Utils.init(this);

        // log组件初始化
        LogUtils.getConfig().setSingleTagSwitch(false);
        LogUtils.getConfig().setLogSwitch(true);

        // ble初始化
        initBle();

        //网络请求框架
        HttpRequestHelper.getInstance().init(this);
        // Must come before the getSetting calls below, which read from these preferences.
        SharedPrefsManager.init(getApplicationContext(), getPackageName() + "_preference", Context.MODE_MULTI_PROCESS);
        // When the stored server type is "3", the request helper's static base URL is replaced by
        // the stored "CUSTOMSERVER" value for all later requests.
        if (SharedPrefsManager.getInstance().getSetting("CUSTOMSERVERTYPE").equals("3")) {
            RequestHelper.getInstance();
            RequestHelper.baseUrl = SharedPrefsManager.getInstance().getSetting("CUSTOMSERVER");
        }

        /* RxJava error */
        RxJavaPlugins.setErrorHandler(TasktourApplication::logRxError);

        // 消息推送相关
        initPush(this);
        initPlaceholder();
        // app更新
        initUpdate();
        // 初始化权限
        initPermissions();
        // 异常日志
        initCrashReporter();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before anything else, so the singleton is available even when the library setup
        // below is skipped.
        instance = this;
        /**
         * 推送初始化
         */
        PushServiceFactory.init(this);

        // The flag defaults to false, so on a fresh install only the push factory is initialized
        // here and initLibraries must be called later.
        boolean isShow = this.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getBoolean("IS_SHOW_PRIMARY_DIALOG", false);

        if (isShow) {
            initLibraries();
        }
    }

    public void ensureSyncServiceRunning() {
        // Starts the service only when the running-services scan does not find it, so repeated
        // calls do not restart it.
        if (!isSyncServiceRunning(this))
            startService(new Intent(this, MessageSyncService.class));
    }

    public void stopSyncService() {
        // Stops the service only when the scan finds it running.
        if (isSyncServiceRunning(this))
            stopService(new Intent(this, MessageSyncService.class));
    }
}
