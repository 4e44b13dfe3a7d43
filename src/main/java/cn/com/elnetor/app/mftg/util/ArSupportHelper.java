/*
 * Decides which AR backend a device can use by walking a fallback chain, ARCore first, then
 * AREngine, then the motion tracker. The chain ends either in a permission request that posts a
 * CheckARIsSupportEvent or in a result dialog that also reports device details to the server. Each
 * step is skipped when its flag is set in the MMKV store "ARBlackList", and results such as the
 * ARCore availability and the motion-tracker level are cached in "supportARInfo" for
 * buildDeviceInfo and reportDeviceInfo to read back. When ARCore is missing or outdated, an
 * install dialog offers a download through XUpdate and DownloadManager3, with MD5 checks before
 * installing. The static dialog field is shared state: showInstallDialog or
 * showSupportResultDialog must set it before updateDialogState or the download callbacks touch it.
 */
package cn.com.elnetor.app.mftg.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.CheckARIsSupportEvent;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.update.XUpdate;
import cn.com.elnetor.app.mftg.update.entity.UpdateEntity;
import cn.com.elnetor.app.mftg.update.listener.IUpdateParseCallback;
import cn.com.elnetor.app.mftg.update.proxy.IUpdateParser;
import cn.com.elnetor.app.mftg.update.utils.Md5Utils;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.easyar.MotionTrackerCameraDevice;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.RomUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.ar.core.ArCoreApk;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.huawei.hiar.AREnginesApk;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.tencent.mmkv.MMKV;

import java.util.List;
import java.util.concurrent.ExecutorService;

import app.net.RequestHelper;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.lxj.xpopup.util.XPopupUtils;
import org.greenrobot.eventbus.EventBus;
import com.lxj.xpopup.XPopup;

/**
 * <p>AR支持检测和下载帮助类</p>
 * 包含AR设备检测、APK下载安装、设备信息上报等业务
 */
public class ArSupportHelper {

    // 对话框实例
    public static BasePopupView dialog;
    // 下载线程池
    public static ExecutorService downloadExecutor;

    /**
     * 显示重新测试弹窗
     * @param activity Activity
     * @param type AR类型 (0: ARCore, 1: AREngine)
     */
    private static void showRetestDialog(Activity activity, int type) {
        // Resets the shared dialog to the install-prompt layout (status 0), so the left button
        // reads retest again; used when the download folder cannot be created.
        updateDialogState(activity, 0, type);
    }

    /**
     * 下载AR文件
     * @param activity Activity
     * @param url 下载地址
     * @param type AR类型
     */
    public static void downloadFile(Activity activity, String url, int type) {
        // Public entry without an expected MD5, so DownloadCallback installs the finished file
        // without a checksum comparison.
        downloadFile(activity, url, type, null);
    }

    /**
     * The APK is saved under the app's external "resource" folder, named after the last path
     * segment of the URL; checkArCoreUpdate and cancelDownload rebuild this same path, so all
     * three must keep the same naming.
     */
    private static void downloadFile(Activity activity, String url, int type, String expectedMd5) {
        String resourceDir = activity.getExternalFilesDir("resource").getPath();
        if (FileUtils.createOrExistsDir(resourceDir)) {
            String fileName = FileUtils.getFileName(url);
            // The pool reference is kept in the static field so cancelDownload can drop it; the
            // transfer runs off the caller's thread and reports back through DownloadCallback.
            downloadExecutor = ThreadUtils.getIoPool();
            downloadExecutor.execute(() -> startDownload(url, resourceDir, fileName, activity, type, expectedMd5));
        } else {
            // The dialog change is posted to the UI thread because views may only be touched
            // there.
            ToastUtils.showShort(activity.getString(R.string.failed_create_folder));
            // 显示重测弹窗
            activity.runOnUiThread(() -> showRetestDialog(activity, type));
        }
    }

    /**
     * 请求权限并启动AR支持检测
     * @param activity Activity
     * @param type 检测来源类型
     * @param trip 旅行数据
     */
    public static void requestPermissionsAndCheck(Activity activity, int type, TripBean trip) {
        // 申请摄像机权限和位置权限
        XXPermissions.with(activity)
            .permission("android.permission.CAMERA")
            .permission("android.permission.ACCESS_FINE_LOCATION")
            .permission("android.permission.ACCESS_COARSE_LOCATION")
            .request(new OnPermissionCallback() {
                @Override
                public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                    // Nothing happens on a partial grant: the event is posted only when camera and
                    // both location permissions are all granted.
                    if (!allGranted) return;
                    // Example: a source type of 0 or 1 posts flag 0, and type 2 posts flag 4; the
                    // source type and trip travel with the event unchanged.
                    int flag = (type == 0 || type == 1) ? 0 : 4;
                    EventBus.getDefault().post(new CheckARIsSupportEvent(flag, type, trip));
                }

                @Override
                public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                    // Runs the interface default first, then shows the app's refusal dialog and
                    // passes doNotAskAgain on to it.
                    OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                    PopupUtils.showPermissionRefuseDialog(activity, permissions, doNotAskAgain);
                }
            });
    }

    /**
     * 更新下载/安装弹窗状态
     * @param activity Activity
     * @param status 状态 (0: 安装提示, 1: 下载中)
     * @param type AR类型
     */
    public static void updateDialogState(Activity activity, int status, int type) {

        // Both widths are capped: the dialog width is 80% of the screen width but no more than
        // 342.4 dp, and the inner width is 70% of each of these values.
        int width = (int) (0.8 * ScreenUtils.getScreenWidth());
        int maxWidth = XPopupUtils.dp2px(activity, 342.4F);
        int width2 = (int) (width * 0.7);
        int maxWidth2 = (int) (maxWidth * 0.7);

        // Every lookup goes through the static dialog, which must hold the install popup built by
        // showInstallDialog; showSupportResultDialog replaces it with a result popup, and
        // onSupportDialogClick sets it to null.
        TextView textView = dialog.findViewById(R.id.tv_content);
        TextView leftBtn = dialog.findViewById(R.id.tv_left);
        TextView rightBtn = dialog.findViewById(R.id.tv_right);
        TextView skipBtn = dialog.findViewById(R.id.skipTv);
        ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
        View view = dialog.findViewById(R.id.view);

        LinearLayout ll = (LinearLayout) dialog.getRootView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll.getLayoutParams();

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) view.getLayoutParams();

        // Progress is reset on every state change, so returning to the prompt after a cancel or
        // failure never shows stale progress.
        progressBar.setProgress(0);

        if (status == 0) { // 安装提示状态
            // Example: with an 864 px width below the dp cap, the bottom row becomes 240 * 864 /
            // 292 = 710 px; multiplying before dividing keeps integer precision.
            layoutParams.width = 240 * Math.min(width, maxWidth) / 292;
            ll.setLayoutParams(layoutParams);

            // Same pattern for the divider margin: with width2 = 604, the margin is 16 * 604 / 205
            // = 47 px.
            layoutParams2.topMargin = 16 * Math.min(width2, maxWidth2) / 205;
            view.setLayoutParams(layoutParams2);

            textView.setText(getDialogText(activity, 0, type));
            // The left button's text doubles as state: onRetestClick compares it with the retest
            // and cancel strings to decide what a click means.
            leftBtn.setText(R.string.retest);

            skipBtn.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            leftBtn.setVisibility(View.VISIBLE);
            rightBtn.setVisibility(View.VISIBLE);

        } else if (status == 1 && type == 0) { // 下载进行时的状态
            // The bottom row narrows to 155/292 and the divider margin grows to 48/205 of the
            // capped widths; with 864 px and 604 px that gives 458 px and 141 px.
            layoutParams.width = 155 * Math.min(width, maxWidth) / 292;
            ll.setLayoutParams(layoutParams);

            layoutParams2.topMargin = 48 * Math.min(width2, maxWidth2) / 205;
            view.setLayoutParams(layoutParams2);

            textView.setText(getDialogText(activity, 1, type));
            // With the label switched to cancel, the next left-button click cancels the download
            // instead of retesting.
            leftBtn.setText(activity.getString(R.string.cancel));

            skipBtn.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            leftBtn.setVisibility(View.VISIBLE);
            rightBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 显示安装弹窗
     * @param activity Activity
     * @param type AR类型 (0: ARCore, 1: AREngine)
     * @param downloadUrl 下载地址
     * @param tripType 检测来源类型
     * @param trip 旅行数据
     */
    public static void showInstallDialog(Activity activity, int type, String downloadUrl, int tripType, TripBean trip) {
        // Types other than 0 and 1 leave the icon at 0 and the text null; updateDialogState sets
        // the text again below.
        int icon = 0;
        String text = null;
        if (type == 0) {         // ARCore
            text = activity.getString(R.string.install_arcore_introduce);
            icon = R.drawable.ar_core;
        } else if (type == 1) {  // AREngine
            text = activity.getString(R.string.install_arengine_introduce);
            icon = R.drawable.ar_engine;
        }

        String leftBtnTxt = activity.getString(R.string.retest);
        String rightBtnTxt = activity.getString(R.string.download_install);

        // The popup is stored in the shared static field, replacing any previous one, so progress
        // updates and state changes from the download path act on this dialog.
        dialog = PopupUtils.showIconContentSinglePopup(activity, icon, text, leftBtnTxt, rightBtnTxt);
        TextView leftBtn = dialog.findViewById(R.id.tv_left);
        TextView rightBtn = dialog.findViewById(R.id.tv_right);
        TextView skipBtn = dialog.findViewById(R.id.skipTv);

        // Brings the new dialog into the install-prompt state, with the skip button shown and the
        // progress bar hidden.
        updateDialogState(activity, 0, type);

        skipBtn.setOnClickListener(new View.OnClickListener() {
            // Skipping moves one step down the fallback chain from the backend being offered:
            // ARCore (0) goes to the AREngine check, and AREngine (1) goes to the motion-tracker
            // check.
            private static void recheck(int type, Activity activity, int tripType, TripBean trip) {
                if (type == 0) {
                    checkArEngineSupport(activity, tripType, trip);
                } else if (type == 1) {
                    checkMotionTrackerSupport(activity, tripType, trip);
                }
            }

            @Override
            public void onClick(View v) {
                // The dialog is dismissed at once, and the next check runs 250 ms later on the
                // looper of the thread that handles the click.
                new Handler().postDelayed(() -> recheck(type, activity, tripType, trip), 250L);
                dialog.dismiss();
            }
        });

        // downloadUrl is used only for cancelling; it is null when the dialog was opened straight
        // from checkArAvailability.
        leftBtn.setOnClickListener(v -> onRetestClick(leftBtn, activity, tripType, trip, downloadUrl, type, v));
        // The right button does not use downloadUrl; for ARCore the download address is fetched
        // again from the server.
        rightBtn.setOnClickListener(v -> onDownloadClick(type, activity, tripType, trip, v));
    }

    /**
     * 检测荣耀设备
     * @return true 为荣耀设备
     */
    public static boolean isHonorDevice() {
        // Compares the manufacturer string with the fixed constant, ignoring case;
        // checkArAvailability combines this with RomUtils.isHuawei to send these devices to the
        // AREngine check instead of offering ARCore.
        return  Build.MANUFACTURER.equalsIgnoreCase("HONOR");
    }

    /**
     * 处理重测按钮点击
     * @param leftBtn 左侧按钮
     * @param activity Activity
     * @param tripType 检测来源类型
     * @param trip 旅行数据
     * @param downloadUrl 下载地址
     * @param type AR类型
     * @param view 视图
     */
    private static void onRetestClick(TextView leftBtn, Activity activity, int tripType, TripBean trip, String downloadUrl, int type, View view) {
        // Retest dismisses the prompt and restarts the whole chain from ARCore; cancel deletes the
        // partial file, cancels the running call and puts the dialog back into the prompt state
        // without closing it.
        if (leftBtn.getText().equals(activity.getString(R.string.retest))) {
            dialog.dismiss();
            checkArAvailability(activity, tripType, trip);
        } else if (leftBtn.getText().equals(activity.getString(R.string.cancel))) {
            cancelDownload(activity, downloadUrl);
            updateDialogState(activity, 0, type);
        }
    }

    /**
     * 处理下载安装按钮点击
     * @param type AR类型
     * @param activity Activity
     * @param tripType 检测来源类型
     * @param trip 旅行数据
     * @param view 视图
     */
    private static void onDownloadClick(int type, Activity activity, int tripType, TripBean trip, View view) {
        // For ARCore, checkArCoreUpdate runs with isRetest true; it fetches the package address
        // and MD5, then either installs a matching local file or downloads it.
        if (type == 0) {
            checkArCoreUpdate(activity, type, true, tripType, trip);
        } else if (type == 1) {
            try {
                // AREngine is not downloaded here; an explicit intent opens the detail page of the
                // AREngine service package in the app-market package set below.
                Intent intent = new Intent("com.huawei.appmarket.intent.action.AppDetail");
                intent.putExtra("APP_PACKAGENAME", "com.huawei.arengine.service");
                intent.setPackage("com.huawei.appmarket");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (SecurityException e) {
                checkMotionTrackerSupport(activity, tripType, trip);
                LogUtils.e("the target app has no permission of media");
            } catch (ActivityNotFoundException e) {
                checkMotionTrackerSupport(activity, tripType, trip);
                LogUtils.e("the target activity is not found: " + e.getMessage());
            }
        }
    }

    /**
     * 检查ARCore支持情况
     * @param activity Activity
     * @param type 检测来源类型
     * @param trip 旅行数据
     */
    public static void checkArAvailability(Activity activity, int type, TripBean trip) {
        // 如果已将 ARCore 加入黑名单，跳过 ARCore 检查
        if (MMKV.mmkvWithID("ARBlackList").decodeBool("ARCoreBlack", false)) {
            // A blacklisted ARCore goes straight to the AREngine step; checkArCoreUpdate sets this
            // flag when the installed ARCore is already at least the server version.
            checkArEngineSupport(activity, type, trip);
            return;
        }

        // The loading popup is square, 24% of the screen width per side, capped at 102.72 dp in
        // both directions.
        int mWidth = (int) (ScreenUtils.getScreenWidth() * 0.24);
        int mHeight = XPopupUtils.dp2px(activity, 102.72F);
        XPopup.Builder options = new XPopup.Builder(activity)
                .popupWidth(mWidth).maxWidth(mHeight).popupHeight(mWidth).maxHeight(mHeight)
                .shadowBgColor(Color.parseColor("#40000000"))
                .hasShadowBg(false)
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(false)
                .isRequestFocus(true)
                .isViewMode(false);
        LoadingPopupView loadingView = options.asLoading(null, R.layout.xpopup_loading_dialog);
        // Posted to the UI thread; showLoadingView does nothing if the popup is already visible.
        activity.runOnUiThread(() -> showLoadingView(loadingView));

        // 检查设备是否支持AR
        ArCoreApk.Availability availability = ArCoreApk.getInstance().checkAvailability(activity);
        LogUtils.e(availability);
        // A transient result means ARCore has not settled on an answer yet; the loader is closed
        // and the whole method runs again 250 ms later on the main looper with a fresh loader,
        // until a final result arrives.
        if (availability.isTransient()) {
            activity.runOnUiThread(loadingView::dismiss);
            new Handler(Looper.getMainLooper()).postDelayed(() -> checkArAvailability(activity, type, trip), 250L);
            return;
        }
        // Only final results are cached; buildDeviceInfo and reportDeviceInfo read this string
        // back before they ask ARCore again.
        MMKV.mmkvWithID("supportARInfo").encode("ARCoreAvailability", availability.toString());

        activity.runOnUiThread(loadingView::dismiss);

        switch (availability) {
            // 设备不支持：继续检查 AREngine
            case UNKNOWN_ERROR:                     // 未知检查错误
            case UNKNOWN_CHECKING:                  // 未知检查中
            case UNKNOWN_TIMED_OUT:                 // 未知超时
            case UNSUPPORTED_DEVICE_NOT_CAPABLE: {  // 设备不支持ARCore
                // Unknown results and unsupported hardware count as no ARCore and continue to
                // AREngine.
                checkArEngineSupport(activity, type, trip);
                break;
            }
            // 未安装或不是最新，引导安装ARCore
            case SUPPORTED_APK_TOO_OLD:             // 需要更新ARCore
                // ARCore is never offered for update on these devices; the chain continues with
                // AREngine.
                if (RomUtils.isHuawei() || isHonorDevice()) {
                    checkArEngineSupport(activity, type, trip);
                    break;
                }
                // Passes type 0 and isRetest false, so the server version is compared with the
                // installed one before any dialog appears.
                checkArCoreUpdate(activity, 0, false, type, trip);
                break;
            case SUPPORTED_NOT_INSTALLED:           // 未安装ARCore
                if (RomUtils.isHuawei() || isHonorDevice()) {
                    checkArEngineSupport(activity, type, trip);
                    break;
                }
                // There is no download address yet: the install prompt opens with a null URL, and
                // the address is fetched when the user taps download.
                showInstallDialog(activity, 0, null, type, trip);
                break;
            // 已安装ARCore，支持 ARCore
            case SUPPORTED_INSTALLED: { // 申请权限
                // ARCore is ready, so only the permissions remain before the support event is
                // posted.
                requestPermissionsAndCheck(activity, type, trip);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 检查AREngine支持情况
     * @param activity Activity
     * @param type 检测来源类型
     * @param trip 旅行数据
     */
    public static void checkArEngineSupport(Activity activity, int type, TripBean trip) {
        // 如果已将 AREngine 加入黑名单，跳过 AREngine 检查
        if (MMKV.mmkvWithID("ARBlackList").decodeBool("AREngineBlack", false)) {
            // A blacklisted AREngine moves on to the motion-tracker step.
            checkMotionTrackerSupport(activity, type, trip);
            return;
        }

        // 华为设备上检查 AREngine 是否已安装
        if (RomUtils.isHuawei()) {
            // AREngine APK 已安装，可执行后续操作（例如请求权限）
            if (AREnginesApk.isAREngineApkReady(activity)) {
                // AREngine is used only when the ROM is detected as Huawei and the AREngine
                // package is ready; every other case falls through to the motion tracker.
                requestPermissionsAndCheck(activity, type, trip);
            } else {
                // 检查ARMotionTracker是否支持
                checkMotionTrackerSupport(activity, type, trip);
            }
        } else {
            // 检查ARMotionTracker是否支持
            checkMotionTrackerSupport(activity, type, trip);
        }
    }

    /**
     * 检查ARMotionTracker支持情况
     * @param activity Activity
     * @param type 检测来源类型
     * @param trip 旅行数据
     */
    public static void checkMotionTrackerSupport(Activity activity, int type, TripBean trip) {
        // 如果已将 MotionTracker 加入黑名单，跳过 MotionTracker 检查
        if (MMKV.mmkvWithID("ARBlackList").decodeBool("ARMotionTrackerBlack", false)) {
            // The motion tracker is the last step, so a blacklisted one ends the chain with the
            // not-supported result dialog.
            showSupportResultDialog(activity, false, type, trip);
            return;
        }

        // 检查设备是否支持ARMotionTracker
        if (isMotionTrackerSupported()) {
            // Only a Limited or Good quality level counts as supported; see
            // isMotionTrackerSupported.
            requestPermissionsAndCheck(activity, type, trip);
        } else {
            showSupportResultDialog(activity, false, type, trip);
        }
    }

    /**
     * 检查ARCore更新
     * @param activity Activity
     * @param type AR类型
     * @param isRetest 是否直接下载安装
     * @param taskType 检测来源类型
     * @param trip 旅行数据
     */
    public static void checkArCoreUpdate(Activity activity, int type, boolean isRetest, int taskType, TripBean trip) {
        // Type 1 asks for the AREngine version record, and any other type asks for the ARCore
        // record; the callers in this class always pass 0.
        String url = type == 1 ? RequestHelper.baseUrl + "api/mobile/client-versions/AR_ENGINE" : RequestHelper.baseUrl + "api/mobile/client-versions/AR_CORE";

        IUpdateParser parse = new IUpdateParser() {
            @Override
            public boolean isAsyncParser() {
                // Declares a synchronous parser; the callback overload below has an empty body.
                return false;
            }

            @Override
            public void parseJson(String json, IUpdateParseCallback callback) {
            }

            @Override
            public UpdateEntity parseJson(String json) {
                try {
                    JSONObject object = new JSONObject(json);

                    // optLong and optString return 0 and an empty string for a missing key, so a
                    // reply without versionCode makes any installed ARCore with version code 0 or
                    // more count as current.
                    long newVersion = object.optLong("versionCode");
                    String downloadUrl = object.optString("apkUrl");

                    // Without isRetest this only decides. An installed version code at or above
                    // the server's blacklists ARCore locally, reports the device model and skips
                    // to the motion tracker. A lower code opens the install prompt with the
                    // address from the reply. Example: installed 1 against server 2 opens the
                    // prompt, and so does an absent ARCore, since -1 < 2.
                    if (!isRetest) {
                        if (getArCoreVersionCode(activity) >= newVersion) {
                            MMKV.mmkvWithID("ARBlackList").encode("ARCoreBlack", true);
                            RequestHelper.getInstance().getBlacklist(
                                    com.blankj.utilcode.util.DeviceUtils.getManufacturer() + " " + com.blankj.utilcode.util.DeviceUtils.getModel(), "arcore", null);
                            checkMotionTrackerSupport(activity, taskType, trip);
                        } else {
                            showInstallDialog(activity, 0, downloadUrl, taskType, trip);
                        }
                    } else {
                        // With isRetest the user asked to install; the path is rebuilt the same
                        // way downloadFile names it, so an earlier complete download is reused.
                        String downloadFileDir = activity.getExternalFilesDir("resource").getPath() + "/" + FileUtils.getFileName(downloadUrl);
                        if (FileUtils.isFileExists(downloadFileDir)) {
                            // 校验文件md5
                            String md5 = Md5Utils.getFileMD5(FileUtils.getFileByPath(downloadFileDir));
                            // The local MD5 is compared with apkMd5, ignoring case. A match
                            // installs at once; a mismatch deletes the file and downloads it
                            // again, passing apkMd5 so that DownloadCallback checks the new file
                            // too.
                            if (md5.equalsIgnoreCase(object.optString("apkMd5"))) {
                                // 安装ARCore
                                AppUtils.installApp(FileUtils.getFileByPath(downloadFileDir));
                            } else {
                                FileUtils.delete(downloadFileDir);
                                activity.runOnUiThread(() -> showUpdateFailed(activity, type));
                                downloadFile(activity, downloadUrl, type, object.optString("apkMd5"));
                            }
                        } else {
                            // With no local file, the dialog switches to its downloading state on
                            // the UI thread and the download starts with the same MD5 expectation.
                            activity.runOnUiThread(() -> showUpdateRetry(activity, type));
                            downloadFile(activity, downloadUrl, type, object.optString("apkMd5"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply still opens the install prompt, without an address, on the
                    // first pass; during an install attempt the error is only printed.
                    if (!isRetest) {
                        showInstallDialog(activity, 0, null, taskType, trip);
                    }
                }

                // Every outcome is handled inside the parser; it never returns an UpdateEntity.
                return null;
            }
        };

        // Fetches the version record from url and hands the reply to the parser above.
        XUpdate.newBuild(activity).updateUrl(url).updateParser(parse).update();
    }

    /** 本地无安装包时切换为下载中状态 */
    private static void showUpdateRetry(Activity activity, int type) {
        // Status 1 shows the downloading layout with a cancel button and a progress bar; it only
        // takes effect when type is 0.
        updateDialogState(activity, 1, type);
    }

    /** 安装包校验失败时切换为下载中状态 */
    private static void showUpdateFailed(Activity activity, int type) {
        // Same state change as showUpdateRetry, used after a checksum mismatch has deleted the
        // local file.
        updateDialogState(activity, 1, type);
    }

    /**
     * 获取ARCore版本号
     *
     * @param context context
     * @return ARCore版本号（-1 表示没有安装ARCore）
     */
    public static int getArCoreVersionCode(Context context) {
        // Reads the int versionCode; a missing package yields -1, which is below any server
        // version in checkArCoreUpdate.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.google.ar.core", 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * 获取ARCore版本名
     *
     * @param context context
     * @return ARCore版本名
     */
    public static String getArCoreVersionName(Context context) {
        // Returns fixed English text instead of throwing when ARCore is absent; buildDeviceInfo
        // checks installation first and uses the localized string instead.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.google.ar.core", 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "ARCore not installed";
        }
    }

    /**
     * 映射追踪类型
     *
     * @param trackType 追踪类型
     * @return 映射后的追踪类型
     */
    public static String mapTrackType(String trackType) {
        final String IMAGE_TRACK = "ImageTrack";
        final String IMAGE_TRACK_COLLECT = "ImageTrackCollect";
        final String MEGA_TRACK = "MegaTrack";
        final String MEGA_TRACK_COLLECT = "MegaTrackCollect";
        final String SMAP_TRACK = "SMapTrack";
        final String SMAP_TRACK_COLLECT = "SMapTrackCollect";
        final String SMAP_TRACK_COLLECT_MAP = "SMapTrackCollectMap";
        final String PLANE_TRACK = "PlaneTrack";
        final String PLANE_AREngine_TRACK = "PlaneAREngineTrack";
        final String MOTION_TRACK = "MotionTrack";

        final String MEGA_TRACK_M = "MegaTrackM";
        final String MEGA_TRACK_COLLECT_M = "MegaTrackCollectM";
        final String SMAP_TRACK_M = "SMapTrackM";
        final String SMAP_TRACK_COLLECT_M = "SMapTrackCollectM";
        final String SMAP_TRACK_COLLECT_MAP_M = "SMapTrackCollectMapM";

        // Both flags default to false when they were never written, which leads to the
        // motion-tracker mapping below.
        boolean supportARCore = MMKV.mmkvWithID("supportARInfo").decodeBool("supportARCore");
        boolean supportAREngine = MMKV.mmkvWithID("supportARInfo").decodeBool("supportAREngine");
        MMKV.mmkvWithID("supportARInfo").decodeString("supportMotionTracker");

        // Precedence: image tracking types are never changed, AREngine support is checked before
        // ARCore, and only when neither is supported are types rewritten to their M variants.
        if (IMAGE_TRACK.equalsIgnoreCase(trackType) || IMAGE_TRACK_COLLECT.equalsIgnoreCase(trackType)) {
            // 图片追踪类型无需转换
        } else if (supportAREngine) {
            // Under AREngine only PlaneTrack is renamed, to PlaneAREngineTrack; every other type
            // passes through unchanged.
            if (PLANE_TRACK.equalsIgnoreCase(trackType)) {
                trackType = PLANE_AREngine_TRACK;
            }
        } else if (supportARCore) {
            // 支持 ARCore 时保持原类型
        } else {
            // 不支持 ARCore 和 AREngine 时转换为 MotionTracker 对应类型
            if (MEGA_TRACK.equalsIgnoreCase(trackType)) {
                // Example: with both flags false, MegaTrack becomes MegaTrackM and PlaneTrack
                // becomes MotionTrack, while any type without a counterpart returns null. A null
                // trackType matches nothing, so callers must handle a null result.
                trackType = MEGA_TRACK_M;
            } else if (MEGA_TRACK_COLLECT.equalsIgnoreCase(trackType)) {
                trackType = MEGA_TRACK_COLLECT_M;
            } else if (SMAP_TRACK.equalsIgnoreCase(trackType)) {
                trackType = SMAP_TRACK_M;
            } else if (SMAP_TRACK_COLLECT.equalsIgnoreCase(trackType)) {
                trackType = SMAP_TRACK_COLLECT_M;
            } else if (SMAP_TRACK_COLLECT_MAP.equalsIgnoreCase(trackType)) {
                trackType = SMAP_TRACK_COLLECT_MAP_M;
            } else if (PLANE_TRACK.equalsIgnoreCase(trackType)) {
                trackType = MOTION_TRACK;
            } else {
                // 无对应类型
                trackType = null;
            }
        }
        LogUtils.e(trackType);
        return trackType;
    }

    /**
     * 构建设备信息
     * @param activity Activity
     * @return 设备信息
     */
    public static JSONObject buildDeviceInfo(Activity activity) {
        // 设备信息赋值
        JSONObject deviceInfoJSON = new JSONObject();
        // Gathers the same fields as reportDeviceInfo except supportAr, and sends nothing.
        String deviceModel = com.blankj.utilcode.util.DeviceUtils.getManufacturer() + " " + com.blankj.utilcode.util.DeviceUtils.getModel();
        String btd = com.blankj.utilcode.util.DeviceUtils.getSDKVersionName() + " level " + com.blankj.utilcode.util.DeviceUtils.getSDKVersionCode();
        String version = DeviceOsUtils.isHarmonyOs() ? "HarmonyOS " + DeviceOsUtils.getPlatformVersion() : "Android " + btd;
        String ARCoreAvailability = MMKV.mmkvWithID("supportARInfo").decodeString("ARCoreAvailability");
        // Falls back to a live ARCore check when nothing is cached, for example when ARCore was
        // blacklisted and the chain returned before caching its availability.
        if (StringUtils.isEmpty(ARCoreAvailability)) {
            ARCoreAvailability = ArCoreApk.getInstance().checkAvailability(activity).toString();
        }
        boolean installArEngineApk = AREnginesApk.isAREngineApkReady(activity);
        // Calling getMotionTrackerLevel also stores the level in supportARInfo.
        String motionTrackerLevel = getMotionTrackerLevel();
        // An installed package with a nonzero version code gives its version name; an absent
        // package or version code 0 gives the localized not-installed text. The next line applies
        // the same rule to the AREngine service package.
        String arCoreVersion = AppUtils.isAppInstalled("com.google.ar.core") ? getArCoreVersionCode(activity) == 0 ? activity.getString(R.string.not_installed) : getArCoreVersionName(activity) : activity.getString(R.string.not_installed);
        String arEngineVersion = AppUtils.isAppInstalled("com.huawei.arengine.service") ? AppUtils.getAppVersionCode("com.huawei.arengine.service") == 0 ? activity.getString(R.string.not_installed) : AppUtils.getAppVersionName("com.huawei.arengine.service") : activity.getString(R.string.not_installed);
        String ARType = MMKV.mmkvWithID("supportARInfo").decodeString("supportAR");
        boolean supportARCore = MMKV.mmkvWithID("supportARInfo").decodeBool("supportARCore");
        boolean supportAREngine = MMKV.mmkvWithID("supportARInfo").decodeBool("supportAREngine");
        boolean arCoreBlack = MMKV.mmkvWithID("ARBlackList").decodeBool("ARCoreBlack", false);
        boolean arEngineBlack = MMKV.mmkvWithID("ARBlackList").decodeBool("AREngineBlack", false);
        boolean arMotionTrackerBlack = MMKV.mmkvWithID("ARBlackList").decodeBool("ARMotionTrackerBlack", false);
        try {
            // UserInfoBean.getMyInfo() must return a user here; a JSONException only stops the
            // remaining keys from being filled.
            deviceInfoJSON.put("userId", UserInfoBean.getMyInfo().getId());
            deviceInfoJSON.put("device", deviceModel);
            deviceInfoJSON.put("osVersion", version);
            deviceInfoJSON.put("arCoreAvailability", ARCoreAvailability);
            deviceInfoJSON.put("installArEngineApk", installArEngineApk);
            deviceInfoJSON.put("motionTrackerLevel", motionTrackerLevel);
            deviceInfoJSON.put("arCoreVersion", arCoreVersion);
            deviceInfoJSON.put("arEngineVersion", arEngineVersion);
            deviceInfoJSON.put("ARType", ARType);
            deviceInfoJSON.put("supportARCore", supportARCore);
            deviceInfoJSON.put("supportAREngine", supportAREngine);
            deviceInfoJSON.put("arCoreBlack", arCoreBlack);
            deviceInfoJSON.put("arEngineBlack", arEngineBlack);
            deviceInfoJSON.put("arMotionTrackerBlack", arMotionTrackerBlack);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Returning from finally hands back the object in every case, partly filled if a put
            // failed.
            return deviceInfoJSON;
        }
    }

    /**
     * 获取对话框文本
     * @param activity Activity
     * @param status 状态
     * @param type AR类型
     * @return 对话框文本
     */
    private static String getDialogText(Activity activity, int status, int type) {
        // Returns null for any status or type outside 0 and 1, which leaves the text view empty.
        String str = null;
        if (status == 0) {
            if (type == 0) {        // ARCore
                str = activity.getString(R.string.install_arcore_introduce);
            } else if (type == 1) { // AREngine
                str = activity.getString(R.string.install_arengine_introduce);
            }
        } else if (status == 1) {
            if (type == 0) {        // ARCore
                str = activity.getString(R.string.downloading_arcore);
            } else if (type == 1) { // AREngine
                str = activity.getString(R.string.downloading_arengine);
            }
        }
        return str;
    }

    /** 检测 ARMotionTracker 支持等级 */
    public static String getMotionTrackerLevel() {
        // Maps quality levels 0 to 3 onto NotSupported, Bad, Limited and Good; any other value
        // keeps null.
        String qualityLevel = null;
        try {
            // Any exception from the tracker query is printed and leaves null, without writing to
            // the store.
            int i = MotionTrackerCameraDevice.getQualityLevel();
            if (i == 0) {
                qualityLevel = "NotSupported";
            } else if (i == 1) {
                qualityLevel = "Bad";
            } else if (i == 2) {
                qualityLevel = "Limited";
            } else if (i == 3) {
                qualityLevel = "Good";
            }
            // Cached under supportMotionTracker in the supportARInfo store.
            MMKV.mmkvWithID("supportARInfo").encode("supportMotionTracker", qualityLevel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qualityLevel;
    }

    /** 检测 ARMotionTracker 是否可用 */
    private static boolean isMotionTrackerSupported() {
        String level = getMotionTrackerLevel();
        // True only for Limited or Good; NotSupported, Bad, and null from an unknown level or a
        // failed query all count as unsupported.
        return !"Bad".equals(level) && ("Limited".equals(level) || "Good".equals(level));
    }

    /**
     * 显示支持结果对话框
     * @param activity Activity
     * @param hasARCore 设备是否支持AR
     * @param type 检测来源类型
     */
    public static void showSupportResultDialog(Activity activity, boolean hasARCore, int type, TripBean trip) {
        // 系统信息
        String systemInfo = com.blankj.utilcode.util.DeviceUtils.getSDKVersionName() + "_" + RomUtils.getRomInfo().getVersion() + "_" + AppUtils.getAppVersionCode() + "_" + AppUtils.getAppVersionCode("com.google.ar.core");
        // Stores the SDK version name, ROM version, this app's version code and ARCore's version
        // code, joined by underscores.
        MMKV.mmkvWithID("supportARInfo").encode("supportARInfo", systemInfo);
        // trip must not be null: the result is filed under isSupportMegaAR when the trip has a
        // mega task, and under isSupportOtherAR otherwise.
        if (trip.getIsHasMegaTask()) {
            MMKV.mmkvWithID("supportARInfo").encode("isSupportMegaAR", hasARCore);
        } else {
            MMKV.mmkvWithID("supportARInfo").encode("isSupportOtherAR", hasARCore);
        }
        // The result flag picks the left button label, the message and the icon; the right button
        // is created empty and then hidden.
        String leftBtnTxt = activity.getString(hasARCore ? R.string.go_to_trip : R.string.i_got_it);
        String text = activity.getString(hasARCore ? R.string.device_AR_normally : R.string.device_not_support);
        int image = hasARCore ? R.drawable.ar_supported_icon : R.drawable.ar_not_supported_icon;
        // Replaces the shared dialog, so updateDialogState must not run again until
        // showInstallDialog builds a new install dialog.
        dialog = PopupUtils.showIconContentSinglePopup(activity, image, text, leftBtnTxt, "");
        TextView leftBtn = dialog.findViewById(R.id.tv_left);
        TextView rightBtn = dialog.findViewById(R.id.tv_right);
        rightBtn.setVisibility(View.GONE);

        int width = (int) (0.8 * ScreenUtils.getScreenWidth());
        int height = XPopupUtils.dp2px(activity, 342.4F);

        LinearLayout ll = (LinearLayout) dialog.getRootView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll.getLayoutParams();
        // The single-button row uses 155/292 of the smaller of the two values; with 864 px below
        // the 342.4 dp value that gives 458 px.
        layoutParams.width = 155 * Math.min(width, height) / 292;
        ll.setLayoutParams(layoutParams);

        leftBtn.setOnClickListener(view -> onSupportDialogClick(hasARCore, type, trip, view));

        // The report is sent as soon as the dialog is built, not when the user taps its button.
        reportDeviceInfo(activity, hasARCore);
    }

    /** 上传设备信息 */
    public static void reportDeviceInfo(Activity activity, boolean hasARCore) {
        // 上传设备信息给后台
        String deviceModel = com.blankj.utilcode.util.DeviceUtils.getManufacturer() + " " + com.blankj.utilcode.util.DeviceUtils.getModel();
        // Gathers the same fields as buildDeviceInfo, adds supportAr, and sends the object through
        // RequestHelper.detectAr with no callback.
        String btd = com.blankj.utilcode.util.DeviceUtils.getSDKVersionName() + " level " + com.blankj.utilcode.util.DeviceUtils.getSDKVersionCode();
        String version = DeviceOsUtils.isHarmonyOs() ? "HarmonyOS " + DeviceOsUtils.getPlatformVersion() : "Android " + btd;
        String ARCoreAvailability = MMKV.mmkvWithID("supportARInfo").decodeString("ARCoreAvailability");
        // Same fallback as buildDeviceInfo: the cached ARCore availability is used first, and a
        // live check only when none is cached.
        if (StringUtils.isEmpty(ARCoreAvailability)) {
            ARCoreAvailability = ArCoreApk.getInstance().checkAvailability(activity).toString();
        }
        boolean installArEngineApk = AREnginesApk.isAREngineApkReady(activity);
        String motionTrackerLevel = getMotionTrackerLevel();
        String arCoreVersion = AppUtils.isAppInstalled("com.google.ar.core") ? getArCoreVersionCode(activity) == 0 ? activity.getString(R.string.not_installed) : getArCoreVersionName(activity) : activity.getString(R.string.not_installed);
        String arEngineVersion = AppUtils.isAppInstalled("com.huawei.arengine.service") ? AppUtils.getAppVersionCode("com.huawei.arengine.service") == 0 ? activity.getString(R.string.not_installed) : AppUtils.getAppVersionName("com.huawei.arengine.service") : activity.getString(R.string.not_installed);
        String ARType = MMKV.mmkvWithID("supportARInfo").decodeString("supportAR");
        boolean supportARCore = MMKV.mmkvWithID("supportARInfo").decodeBool("supportARCore");
        boolean supportAREngine = MMKV.mmkvWithID("supportARInfo").decodeBool("supportAREngine");
        boolean arCoreBlack = MMKV.mmkvWithID("ARBlackList").decodeBool("ARCoreBlack", false);
        boolean arEngineBlack = MMKV.mmkvWithID("ARBlackList").decodeBool("AREngineBlack", false);
        boolean arMotionTrackerBlack = MMKV.mmkvWithID("ARBlackList").decodeBool("ARMotionTrackerBlack", false);

        // A JSONException from any put skips the upload entirely and is only printed.
        try {
            JSONObject deviceInfoJSON = new JSONObject();
            deviceInfoJSON.put("userId", UserInfoBean.getMyInfo().getId());
            deviceInfoJSON.put("device", deviceModel);
            deviceInfoJSON.put("osVersion", version);
            deviceInfoJSON.put("supportAr", hasARCore);
            deviceInfoJSON.put("arCoreAvailability", ARCoreAvailability);
            deviceInfoJSON.put("installArEngineApk", installArEngineApk);
            deviceInfoJSON.put("motionTrackerLevel", motionTrackerLevel);
            deviceInfoJSON.put("arCoreVersion", arCoreVersion);
            deviceInfoJSON.put("arEngineVersion", arEngineVersion);
            deviceInfoJSON.put("ARType", ARType);
            deviceInfoJSON.put("supportARCore", supportARCore);
            deviceInfoJSON.put("supportAREngine", supportAREngine);
            deviceInfoJSON.put("arCoreBlack", arCoreBlack);
            deviceInfoJSON.put("arEngineBlack", arEngineBlack);
            deviceInfoJSON.put("arMotionTrackerBlack", arMotionTrackerBlack);

            // No callback is passed, so nothing here learns whether the upload succeeded.
            RequestHelper.getInstance().detectAr(deviceInfoJSON, null);
            LogUtils.e(deviceInfoJSON.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** 处理支持结果弹窗的按钮点击 */
    private static void onSupportDialogClick(boolean hasARCore, int type, TripBean trip, View view) {
        // Only a supported result posts an event, and its code depends on the source type: 0 posts
        // code 1 without a trip, 1 posts 2 and 2 posts 3, both with the trip. Other types and
        // unsupported results just close the dialog.
        if (hasARCore) {
            if (type == 0) {
                EventBus.getDefault().post(new CheckARIsSupportEvent(1, null));
            } else if (type == 1) {
                EventBus.getDefault().post(new CheckARIsSupportEvent(2, trip));
            } else if (type == 2) {
               EventBus.getDefault().post(new CheckARIsSupportEvent(3, trip));
            }
        }

        // The shared field is cleared after dismissing, so later dialog updates need a new dialog
        // from showInstallDialog.
        dialog.dismiss();
        dialog = null;
    }

    /** Loading框展示 */
    private static void showLoadingView(LoadingPopupView loadingView) {
        // Tolerates a null view and never shows the same popup twice.
        if (loadingView != null && !loadingView.isShow()) {
            loadingView.show();
        }
    }

    /** 线程池下载ARCore/AREngine安装包 */
    private static void startDownload(String url, String path, String fileName, Activity activity, int type) {
        // Overload without a checksum; the downloaded file is then installed without an MD5
        // comparison.
        startDownload(url, path, fileName, activity, type, null);
    }

    private static void startDownload(String url, String path, String fileName, Activity activity, int type, String expectedMd5) {
        // The callback keeps the activity, type and URL so it can update the shared dialog and
        // clean up through cancelDownload on failure.
        DownloadCallback callback = new DownloadCallback(activity, type, url, expectedMd5);
        // cancelDownload later asks the same DownloadManager3 instance for its current Call to
        // stop this transfer.
        DownloadManager3.getInstance().download(url, path, fileName, callback);
    }

    /**
     * 取消下载线程池与下载的文件
     * @param activity Activity
     * @param url 下载地址
     */
    public static void cancelDownload(Activity activity, String url) {
        // Rebuilds the path downloadFile writes to and removes any partial or finished file there.
        String filePath = activity.getExternalFilesDir("resource").getPath() + "/" + FileUtils.getFileName(url);
        if (FileUtils.isFileExists(filePath)) {
            FileUtils.delete(filePath);
        }

        // Cancels the network call held by DownloadManager3, if there is one.
        Call call = DownloadManager3.getInstance().getCall();
        if (call != null) {
            call.cancel();
        }

        // Only the static reference is dropped; the shared IO pool is not shut down here.
        if (downloadExecutor != null) {
            downloadExecutor = null;
        }
    }
}
