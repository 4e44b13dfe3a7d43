/*
 * Decides whether the device can run AR, and with which tracker, by walking a fallback chain:
 * ARCore availability (checkArCore), then Huawei AREngine (checkArEngine), then the EasyAR
 * MotionTracker quality level (checkMotionTracker). Each step writes its outcome to the MMKV
 * stores "supportARInfo" and "ARBlackList". mapTrackType and reportArSupport read those stores
 * later. The chain ends in one of two ways: a result popup whose button posts a
 * CheckARIsSupportEvent on EventBus, or a permission request that posts the event once permissions
 * are granted. The install and download dialogs share the static popup field, which layoutPopup
 * switches between an install state and a download state. Downloads run on an IO pool, and their
 * progress and results are passed back to the UI thread.
 */
package cn.com.elnetor.app.mftg.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RomUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.ar.core.ArCoreApk;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.huawei.hiar.AREnginesApk;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestHelper;
import com.lxj.xpopup.XPopup;

public class ArSupportUtils {
    /**
     * Holds whichever popup was shown last. showInstallDialog and showArSupportResult assign it,
     * while layoutPopup and updateProgress read it without a null check, so one of those two must
     * have run first.
     */
    public static BasePopupView popup;
    /**
     * Set by downloadArResource to ThreadUtils' shared IO pool. cancelDownload only clears this
     * reference; the transfer itself is stopped through the DownloadManager3 call.
     */
    public static ExecutorService executor;

    /**
     * 检查 ARCore 是否可用，不可用时依次回退到 AREngine 和 MotionTracker
     */
    public static void checkArCore(Activity a, int flag, TripBean bean) {
        // checkArCoreUpdate sets this flag when the installed ARCore is already at or above the
        // server's version. Once it is set, every later check skips ARCore without showing the
        // loading popup.
        boolean ARCoreBlack = MMKV.mmkvWithID("ARBlackList").decodeBool("ARCoreBlack", false);
        if (ARCoreBlack) {
            //ARCore黑名单跳过校验
            checkArEngine(a, flag, bean);
            return;
        }
        // Example: 0.24 of a ScreenUtils.getScreenWidth() of 1080 gives 259; the cast truncates.
        int loadingWidth = (int) (0.24 * ScreenUtils.getScreenWidth());
        // 102.72 dp converted to pixels for the current screen density.
        int loadingHeight = XPopupUtils.dp2px(a, 102.72f);

        // The popup can't be closed by touch or back press, and it is destroyed on dismiss, so
        // each call (including each retry) builds a fresh one.
        LoadingPopupView loadingPopup = new XPopup.Builder(a)
                .maxWidth(loadingWidth)
                .maxHeight(loadingHeight)
                .popupWidth(loadingWidth)
                .popupHeight(loadingHeight)
                .shadowBgColor(Color.parseColor("#40000000"))
                .dismissOnTouchOutside(false)
                .hasShadowBg(true)
                .dismissOnBackPressed(false)
                .isDestroyOnDismiss(true)
                .isViewMode(false)
                .asLoading(null, R.layout.xpopup_loading_dialog);

        // runOnUiThread runs the action at once when already on the main thread; otherwise it
        // posts it.
        a.runOnUiThread(() -> showLoading(loadingPopup));
        // 查询是否支持
        ArCoreApk.Availability availability = ArCoreApk.getInstance().checkAvailability(a);
        LogUtils.e(availability);
        // A transient result means ARCore is still working out availability. The loading popup is
        // closed and the whole check is re-run on the main looper after 250 ms, with no retry
        // limit, until a final state comes back.
        if (availability.isTransient()) {
            a.runOnUiThread(loadingPopup::dismiss);
            new Handler(Looper.getMainLooper()).postDelayed(() -> checkArCore(a, flag, bean), 250L);
            return;
        }
        // Only final states are stored. reportArSupport and getArCoreAvailabilityTag read this
        // string later.
        MMKV.mmkvWithID("supportARInfo").encode("ARCoreAvailability", availability.toString());
        a.runOnUiThread(loadingPopup::dismiss);
        switch (availability) {
            case SUPPORTED_INSTALLED:
                // Only this branch asks for permissions instead of ending in the result popup.
                requestArPermissions(a, flag, bean);
                break;
            case SUPPORTED_APK_TOO_OLD:
                // When RomUtils.isHuawei() holds, or on Honor devices, an old or missing ARCore is not offered
                // for update or install; AREngine is tried instead.
                if (RomUtils.isHuawei()) {
                    checkArEngine(a, flag, bean);
                } else if (isHonorDevice()) {
                    checkArEngine(a, flag, bean);
                } else {
                    // A non-forced check: the installed ARCore version is compared with the
                    // server's, and the outcome is either blacklisting or an install prompt.
                    checkArCoreUpdate(a, 0, false, flag, bean);
                }
                break;
            case SUPPORTED_NOT_INSTALLED://未安装 ARCore
                if (RomUtils.isHuawei()) {
                    checkArEngine(a, flag, bean);
                } else if (isHonorDevice()) {
                    //荣耀设备跳过下载步骤，进行后续判断
                    checkArEngine(a, flag, bean);
                } else {
                    // No APK URL is known yet. The download button fetches it through
                    // checkArCoreUpdate with a forced download.
                    showInstallDialog(a, 0, null, flag, bean);
                }
                break;
            // UNKNOWN_CHECKING is retried above; the other unknown states are treated like an
            // incapable device.
            case UNKNOWN_CHECKING:
            case UNKNOWN_ERROR:
            case UNKNOWN_TIMED_OUT:
            case UNSUPPORTED_DEVICE_NOT_CAPABLE://不支持ARCore的设备
                checkArEngine(a, flag, bean);
                break;
        }
    }

    /**
     * Compared case-insensitively, so both "Honor" and "HONOR" match.
     */
    public static boolean isHonorDevice() {
        return Build.MANUFACTURER.equalsIgnoreCase("HONOR");
    }

    /**
     * Second step of the chain. It passes only when RomUtils.isHuawei() holds and the AREngine APK is ready.
     * Anything else, or a true AREngineBlack entry, moves on to MotionTracker.
     */
    public static void checkArEngine(Activity a, int flag, TripBean bean) {
        // Reaching this step means the ARCore path was not taken, so supportARCore is cleared
        // first for mapTrackType.
        MMKV.mmkvWithID("supportARInfo").encode("supportARCore", false);
        boolean ARCoreBlack = MMKV.mmkvWithID("ARBlackList").decodeBool("AREngineBlack", false);
        if (ARCoreBlack) {
            //Arengine黑名单跳过校验
            checkMotionTracker(a, flag, bean);
            return;
        }

        if (RomUtils.isHuawei() && AREnginesApk.isAREngineApkReady(a)) {
            MMKV.mmkvWithID("supportARInfo").encode("supportAREngine", true);
            showArSupportResult(a, true, flag, bean);
        } else {
            checkMotionTracker(a, flag, bean);
        }
    }

    /**
     * The last step of the chain. Both earlier flags are cleared so that mapTrackType falls
     * through to the MotionTracker track names.
     */
    public static void checkMotionTracker(Activity a, int flag, TripBean bean) {
        MMKV.mmkvWithID("supportARInfo").encode("supportARCore", false);
        MMKV.mmkvWithID("supportARInfo").encode("supportAREngine", false);
        boolean arMotionTrackerBlack = MMKV.mmkvWithID("ARBlackList").decodeBool("ARMotionTrackerBlack", false);
        if (arMotionTrackerBlack) {
            //黑名单
            showArSupportResult(a, false, flag, bean);
            return;
        }
        boolean isSupport;
        // The result is null when the quality query throws or returns a value outside 0 to 3. In
        // that case neither branch matches and isSupport ends up false.
        String motionTrackerLevel = getMotionTrackerLevel();
        if ("Bad".equals(motionTrackerLevel)) {
            // A "Bad" level supports only trips without a mega task. For example, level 1 with
            // getIsHasMegaTask() true gives false.
            isSupport = !bean.getIsHasMegaTask();
        } else {
            isSupport = "Limited".equals(motionTrackerLevel) || "Good".equals(motionTrackerLevel);
        }
        showArSupportResult(a, isSupport, flag, bean);

    }

    /**
     * Stores device info and the support result, shows a one-button result popup, then reports the
     * detection.
     */
    public static void showArSupportResult(Activity a, boolean isSupport, int flag, TripBean bean) {
        String osVersion = com.blankj.utilcode.util.DeviceUtils.getSDKVersionName();
        String osAPILevel = RomUtils.getRomInfo().getVersion();
        // With no argument, AppUtils returns this app's own version code; the ARCore package's
        // code is read on the next line.
        String arCoreVersionName = String.valueOf(AppUtils.getAppVersionCode());
        long arCoreVersionCode = AppUtils.getAppVersionCode("com.google.ar.core");
        // Joined with underscores. For example, SDK name "13", ROM version "7.0", app code 105 and
        // ARCore code 0 give "13_7.0_105_0".
        String supportARInfo = osVersion + "_" + osAPILevel + "_" + arCoreVersionName + "_" + arCoreVersionCode;
        MMKV.mmkvWithID("supportARInfo").encode("supportARInfo", supportARInfo);
        // Mega trips and other trips keep separate keys, so a check for one kind doesn't overwrite
        // the result for the other.
        if (bean.getIsHasMegaTask()) {
            MMKV.mmkvWithID("supportARInfo").encode("isSupportMegaAR", isSupport);
        } else {
            MMKV.mmkvWithID("supportARInfo").encode("isSupportOtherAR", isSupport);
        }
        String textRight = a.getString(isSupport ? R.string.go_to_trip : R.string.i_got_it);
        popup = PopupUtils.showIconContentSinglePopup(a, isSupport ? R.drawable.ar_supported_icon : R.drawable.ar_not_supported_icon,
                a.getString(isSupport ? R.string.device_AR_normally : R.string.device_not_support), textRight, "");
        TextView tv_left = popup.findViewById(R.id.tv_left);
        TextView tv_right = popup.findViewById(R.id.tv_right);
        // The right button is hidden, which leaves the left button as the only action.
        tv_right.setVisibility(View.GONE);
        int viewLayoutWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int viewLayoutHeight = XPopupUtils.dp2px(a, 342.4f);
        LinearLayout bottomLl = popup.getRootView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        // Multiplication comes before integer division. For example, a 1080 px screen gives 864,
        // and 342.4 dp at density 3 gives 1027. The minimum is 864, and 864 * 155 / 292 = 458.
        layoutParams.width = Math.min(viewLayoutWidth, viewLayoutHeight) * 155 / 292;
        bottomLl.setLayoutParams(layoutParams);
        tv_left.setOnClickListener(v -> {
            // Flags 0, 1 and 2 map to event types 1, 2 and 3, and only flag 0 sends a null bean.
            // An unsupported result, or any other flag, just closes the popup.
            if (isSupport) {
                if (flag == 0) {
                    EventBus.getDefault().post(new CheckARIsSupportEvent(1, null));
                } else if (flag == 1) {
                    EventBus.getDefault().post(new CheckARIsSupportEvent(2, bean));
                } else if (flag == 2) {
                    EventBus.getDefault().post(new CheckARIsSupportEvent(3, bean));
                }
            }
            popup.dismiss();
            // Cleared so that no later call works on a dismissed popup.
            popup = null;
        });
        // Runs right after the popup is shown, whichever button is pressed.
        ArSupportUtils.reportArSupport(a, isSupport);
    }


    /**
     * Asks for the camera and both location permissions in one request.
     */
    public static void requestArPermissions(Activity a, int flag, TripBean bean) {
        XXPermissions.with(a)
                .permission(Manifest.permission.CAMERA)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                        // If only some permissions are granted, no event is posted.
                        if (!allGranted) {
                            return;
                        }
                        int type = 0;
                        // Flags 0 and 1 give type 0, and every other flag, such as 2, gives type
                        // 4. The flag itself also travels in the event.
                        if (flag == 0 || flag == 1) {
                            type = 0;
                        } else {
                            type = 4;
                        }
                        EventBus.getDefault().post(new CheckARIsSupportEvent(type, flag, bean));
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                        OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                        // The app's own dialog gets the denied list and the do-not-ask-again
                        // state.
                        PopupUtils.showPermissionRefuseDialog(a, permissions, doNotAskAgain);
                    }
                });
    }

    public static void cancelDownload(Activity a, String apkUrl) {
        // The same directory and file name that downloadArResource and checkArCoreUpdate use, so
        // this deletes the partial or finished APK.
        String sdPath = a.getExternalFilesDir("resource").getPath();
        String filepath = sdPath + "/" + FileUtils.getFileName(apkUrl);
        if (FileUtils.isFileExists(filepath)) {
            FileUtils.delete(filepath);
        }
        // The download manager singleton keeps the call in flight; cancelling it stops the
        // transfer.
        Call call = DownloadManager3.getInstance().getCall();
        if (call != null) {
            call.cancel();
        }
        if (executor != null) {
            executor = null;
        }
    }

    /**
     * Reconfigures the shared popup. Flag 0 gives the install state (retest, download and skip
     * buttons), and flag 1 with arType 0 gives the download state (progress bar and cancel). Any
     * other combination only resets the progress bar.
     */
    public static void layoutPopup(Activity a, int flag, int arType) {
        int viewLayoutWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int viewLayoutHeight = XPopupUtils.dp2px(a, 342.4f);
        // For example, 864 × 1027 px gives 604 × 718 px after truncation.
        int popupWidth = (int) (0.7 * viewLayoutWidth);
        int popupHeight = (int) (0.7 * viewLayoutHeight);
        TextView tv_content = popup.findViewById(R.id.tv_content);
        TextView tv_left = popup.findViewById(R.id.tv_left);
        TextView tv_right = popup.findViewById(R.id.tv_right);
        TextView tv_skip = popup.findViewById(R.id.skipTv);
        ProgressBar progressBar = popup.findViewById(R.id.progressBar);
        View view = popup.findViewById(R.id.view);
        LinearLayout bottomLl = popup.getRootView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        RelativeLayout.LayoutParams viewLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Reset on every switch so that a restarted download starts from zero.
        progressBar.setProgress(0);
        if (flag == 0) {
            layoutParams.width = Math.min(viewLayoutWidth, viewLayoutHeight) * 240 / 292;
            bottomLl.setLayoutParams(layoutParams);
            // For example, min(604, 718) * 16 / 205 = 47 px.
            viewLayoutParams.topMargin = Math.min(popupWidth, popupHeight) * 16 / 205;
            view.setLayoutParams(viewLayoutParams);
            tv_content.setText(getIntroduceText(a, flag, arType));
            // showInstallDialog's left-button handler tells the states apart by this label, so it
            // must stay different from the cancel label.
            tv_left.setText(R.string.retest);
            tv_skip.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            tv_left.setVisibility(View.VISIBLE);
            tv_right.setVisibility(View.VISIBLE);
        } else if (flag == 1) {
            if (arType == 0) {
                layoutParams.width = Math.min(viewLayoutWidth, viewLayoutHeight) * 155 / 292;
                bottomLl.setLayoutParams(layoutParams);
                // For example, 604 * 48 / 205 = 141 px, which leaves room for the progress bar.
                viewLayoutParams.topMargin = Math.min(popupWidth, popupHeight) * 48 / 205;
                view.setLayoutParams(viewLayoutParams);
                tv_content.setText(getIntroduceText(a, flag, arType));
                // The cancel label marks the download state for the left-button handler.
                tv_left.setText(a.getString(R.string.cancel));
                tv_skip.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                tv_left.setVisibility(View.VISIBLE);
                tv_right.setVisibility(View.GONE);
            }
        }
    }

    /**
     * arType 0 means ARCore and 1 means AREngine. Any other value leaves the icon as 0 and the
     * text as null.
     */
    public static void showInstallDialog(Activity a, int arType, String apkUrl, int flag, TripBean bean) {
        String content = null;
        int ar_icon = 0;
        if (arType == 0) {
            content = a.getString(R.string.install_arcore_introduce);
            ar_icon = R.drawable.ar_core;
        } else if (arType == 1) {
            content = a.getString(R.string.install_arengine_introduce);
            ar_icon = R.drawable.ar_engine;
        }
        popup = PopupUtils.showIconContentSinglePopup(a, ar_icon, content, a.getString(R.string.retest), a.getString(R.string.download_install));
        TextView tv_left = popup.findViewById(R.id.tv_left);
        TextView tv_right = popup.findViewById(R.id.tv_right);
        TextView tv_skip = popup.findViewById(R.id.skipTv);
        // The dialog always opens in the install state.
        layoutPopup(a, 0, arType);
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Handler binds to the looper of the click thread. The popup closes at once,
                // and the next step of the chain starts 250 ms later.
                new Handler().postDelayed(() -> {
                    if (arType == 0) {
                        checkArEngine(a, flag, bean);
                    } else if (arType == 1) {
                        checkMotionTracker(a, flag, bean);
                    }
                }, 250);
                popup.dismiss();
            }
        });
        tv_left.setOnClickListener(v -> {
            // The action depends on which label layoutPopup last put on the button.
            if (tv_left.getText().equals(a.getString(R.string.retest))) {
                popup.dismiss();
                // A retest restarts the whole chain from ARCore, even when the dialog was for
                // AREngine.
                checkArCore(a, flag, bean);
            } else if (tv_left.getText().equals(a.getString(R.string.cancel))) {
                // apkUrl is the one this dialog was opened with. It is null when the dialog came
                // straight from checkArCore.
                cancelDownload(a, apkUrl);
                layoutPopup(a, 0, arType);
            }
        });
        tv_right.setOnClickListener(v -> {
            if (arType == 0) {
                // A forced check skips the version comparison and goes straight to downloading.
                checkArCoreUpdate(a, arType, true, flag, bean);
            } else if (arType == 1) {
                // 尝试跳转至应用市场的AREngine详情页
                try {
                    // Opens the app market's detail page for the AREngine service package. If that
                    // activity can't be started, the chain falls back to MotionTracker.
                    Intent mIntent = new Intent("com.huawei.appmarket.intent.action.AppDetail");
                    mIntent.putExtra("APP_PACKAGENAME", "com.huawei.arengine.service");
                    mIntent.setPackage("com.huawei.appmarket");
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    a.startActivity(mIntent);
                } catch (SecurityException exception) {
                    checkMotionTracker(a, flag, bean);
                    LogUtils.e("the target app has no permission of media");
                } catch (ActivityNotFoundException exception) {
                    checkMotionTracker(a, flag, bean);
                    LogUtils.e("the target activity is not found: " + exception.getMessage());
                }
            }
        });
    }

    public static void checkArCoreUpdate(Activity a, int arType, boolean isDownloadForce, int flag, TripBean bean) {
        String apkVersionUrl = null;
        if (arType == 1) {
            // The endpoint is chosen by arType: 1 asks for AREngine, and anything else asks for
            // ARCore.
            apkVersionUrl = RequestHelper.baseUrl + "api/mobile/client-versions/AR_ENGINE";
        } else {
            apkVersionUrl = RequestHelper.baseUrl + "api/mobile/client-versions/AR_CORE";
        }
        XUpdate.newBuild(a).updateUrl(apkVersionUrl).updateParser(new IUpdateParser() {
            @Override
            public boolean isAsyncParser() {
                return false;
            }

            @Override
            public void parseJson(String json, IUpdateParseCallback callback) {

            }

            @Override
            public UpdateEntity parseJson(String json) {
                try {
                    JSONObject result = new JSONObject(json);
                    // When the keys are missing, optLong gives 0 and optString gives "".
                    long versionCode = result.optLong("versionCode");
                    String apkUrl = result.optString("apkUrl");
                    if (!isDownloadForce) {
                        long appVersionCode = getArCoreVersionCode(a);
                        // getArCoreVersionCode returns -1 when ARCore is absent, so an absent
                        // ARCore always reaches the install prompt. For example, installed 1000
                        // against server 900 blacklists the device, and equal versions blacklist
                        // it too.
                        if (appVersionCode >= versionCode) {
                            MMKV.mmkvWithID("ARBlackList").encode("ARCoreBlack", true);
                            //上传ARCore黑名单
                            String phoneModel = com.blankj.utilcode.util.DeviceUtils.getManufacturer() + " " + com.blankj.utilcode.util.DeviceUtils.getModel();
                            RequestHelper.getInstance().getBlacklist(phoneModel, "arcore", null);
                            // A blacklisted ARCore skips AREngine and goes directly to
                            // MotionTracker.
                            checkMotionTracker(a, flag, bean);
                        } else {
                            // XR版本过低的情况，提示弹框
                            showInstallDialog(a, 0, apkUrl, flag, bean);
                        }
                    } else {
                        //执行下载XR软件资源过程
                        String filedir = a.getExternalFilesDir("resource").getPath();
                        String filename = FileUtils.getFileName(apkUrl);
                        String filepath = filedir + "/" + filename;
                        if (FileUtils.isFileExists(filepath)) {
                            // A file already on disk is installed without downloading if its MD5
                            // matches the server's. Otherwise it is deleted and fetched again.
                            String apk_f_md5 = Md5Utils.getFileMD5(FileUtils.getFileByPath(filepath));
                            String excted_md5 = result.optString("apkMd5");
                            if (apk_f_md5.equalsIgnoreCase(excted_md5)) {
                                AppUtils.installApp(FileUtils.getFileByPath(filepath));
                            } else {
                                FileUtils.delete(filepath);
                                a.runOnUiThread(() -> showDownloadLayout(a, arType));
                                downloadArResource(a, apkUrl, arType, excted_md5);
                            }
                        } else {
                            // Both download paths pass the expected MD5, so startDownload checks
                            // the finished file.
                            a.runOnUiThread(() -> showDownloadLayoutRetry(a, arType));
                            downloadArResource(a, apkUrl, arType, result.optString("apkMd5"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response sends a non-forced check to the install prompt with no
                    // URL. A forced download just stops.
                    if (!isDownloadForce) {
                        showInstallDialog(a, 0, null, flag, bean);
                    }
                }
                // Every path returns null. All actions are taken inside the parser, not through a
                // returned entity.
                return null;
            }
        }).update();

    }

    /**
     * 显示下载区域
     */
    private static void showDownloadLayoutRetry(Activity a, int arType) {
        layoutPopup(a, 1, arType);
    }

    /**
     * 显示下载区域
     */
    private static void showDownloadLayout(Activity a, int arType) {
        layoutPopup(a, 1, arType);
    }

    /**
     * With no MD5 given, onDownloadSuccess installs the file unchecked.
     */
    public static void downloadArResource(Activity a, String apkUrl, int arType) {
        downloadArResource(a, apkUrl, arType, null);
    }

    /**
     * The download runs on an executor from ThreadUtils.getIoPool(). The reference is kept so that cancelDownload
     * can drop it. If the directory check fails, the failed_create_folder string goes to
     * ToastUtils.y and the popup returns to the install state.
     */
    private static void downloadArResource(Activity a, String apkUrl, int arType, String apkMd5) {
        // 外部存储的私有目录
        String sdPath = a.getExternalFilesDir("resource").getPath();
        // True both when the directory exists already and when it is created now.
        if (FileUtils.createOrExistsDir(sdPath)) {
            String fileName = FileUtils.getFileName(apkUrl);
            executor = ThreadUtils.getIoPool();
            executor.execute(() -> startDownload(apkUrl, sdPath, fileName, a, arType, apkMd5));
        } else {
            ToastUtils.showShort(a.getString(R.string.failed_create_folder));
            a.runOnUiThread(() -> resetLayoutToInstall(a, arType));
        }
    }

    private static void showLoading(LoadingPopupView loadingPopup) {
        // Guards against showing the same loading popup twice.
        if (loadingPopup != null && !loadingPopup.isShow()) {
            loadingPopup.show();
        }
    }

    /**
     * Returns -1 when the ARCore package isn't installed.
     */
    public static int getArCoreVersionCode(Context ctx) {
        int versionCode = -1;
        try {
            versionCode = ctx.getPackageManager().getPackageInfo("com.google.ar.core", 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            // arcore version not valid
            return -1;
        }
        return versionCode;
    }

    /**
     * Returns a fixed label instead of null when ARCore is missing.
     */
    public static String getArCoreVersionName(Context ctx) {
        String versionName = null;
        try {
            versionName = ctx.getPackageManager().getPackageInfo("com.google.ar.core", 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            // arcore version not valid
            return "ARCore not installed";
        }
        return versionName;
    }

    /**
     * Image tracks are never changed, and every type is kept when ARCore is supported. With
     * AREngine, only PlaneTrack is renamed. Otherwise, MotionTracker variants get an M suffix and
     * unknown types become null. Matching ignores case, so "megatrack" becomes "MegaTrackM".
     */
    public static String mapTrackType(String s) {
        boolean supportARCore = MMKV.mmkvWithID("supportARInfo").decodeBool("supportARCore");
        boolean supportAREngine = MMKV.mmkvWithID("supportARInfo").decodeBool("supportAREngine");
        MMKV.mmkvWithID("supportARInfo").decodeString("supportMotionTracker");
        if ("ImageTrack".equalsIgnoreCase(s) || "ImageTrackCollect".equalsIgnoreCase(s)) {
            //所有机型都使用图像追踪
        } else if (supportARCore) {
            //支持ARCore时保持原追踪类型
        } else if (supportAREngine) {
            //使用AREngine追踪
            if ("PlaneTrack".equalsIgnoreCase(s)) {
                s = "PlaneAREngineTrack";
            }
        } else {
            //其他使用 MotionTracker追踪
            if ("MegaTrack".equalsIgnoreCase(s)) {
                s = "MegaTrackM";
            } else if ("MegaTrackCollect".equalsIgnoreCase(s)) {
                s = "MegaTrackCollectM";
            } else if ("SMapTrack".equalsIgnoreCase(s)) {
                s = "SMapTrackM";
            } else if ("SMapTrackCollect".equalsIgnoreCase(s)) {
                s = "SMapTrackCollectM";
            } else if ("SMapTrackCollectMap".equalsIgnoreCase(s)) {
                s = "SMapTrackCollectMapM";
            } else if ("PlaneTrack".equalsIgnoreCase(s)) {
                s = "MotionTrack";
            } else {
                s = null;
            }
        }
        LogUtils.e(s);
        return s;
    }

    public static String getArCoreAvailabilityTag(Activity a) {
        String arCoreAvailability = MMKV.mmkvWithID("supportARInfo").decodeString("ARCoreAvailability");
        // Returns "arcore" only when the stored availability from the last final check is
        // SUPPORTED_INSTALLED, and "" otherwise, including when nothing is stored.
        boolean bool = "SUPPORTED_INSTALLED".equalsIgnoreCase(arCoreAvailability);
        if (bool) {
            return "arcore";
        } else {
            return "";
        }
    }

    /**
     * Flag 0 gives the install text and flag 1 the downloading text. Other combinations give null.
     */
    private static String getIntroduceText(Activity a, int flag, int arType) {
        String tip = null;
        if (flag == 0) {
            if (arType == 0) {
                tip = a.getString(R.string.install_arcore_introduce);
            } else if (arType == 1) {
                tip = a.getString(R.string.install_arengine_introduce);
            }
        } else if (flag == 1) {
            if (arType == 0) {
                tip = a.getString(R.string.downloading_arcore);
            } else if (arType == 1) {
                tip = a.getString(R.string.downloading_arengine);
            }
        }
        return tip;
    }

    private static void showInstallLayout(Activity a, int arType) {
        layoutPopup(a, 0, arType);
    }

    private static void showInstallLayoutDone(Activity a, int arType) {
        layoutPopup(a, 0, arType);
    }

    private static void updateProgress(int value) {
        // Runs on the UI thread from onDownloading, and needs popup to still be set.
        ProgressBar progressBar = popup.findViewById(R.id.progressBar);
        progressBar.setProgress(value);
    }

    /**
     * Sends one detection record for this device. ARCore availability comes from the value stored
     * by checkArCore, and ARCore is queried again only when that value is empty. A package whose
     * AppUtils.isAppInstalled check fails, or whose version code is 0, is reported as not_installed. JSON errors are
     * caught, and then nothing is sent.
     */
    public static void reportArSupport(Activity a, boolean s) {
        String phoneModel = com.blankj.utilcode.util.DeviceUtils.getManufacturer() + " " + com.blankj.utilcode.util.DeviceUtils.getModel();
        String osVersion = null;
        if (DeviceUtils.isHarmonyOs()) {
            osVersion = "HarmonyOS " + DeviceUtils.getPlatformVersion();
        } else {
            osVersion = "Android " + com.blankj.utilcode.util.DeviceUtils.getSDKVersionName() + " level " + com.blankj.utilcode.util.DeviceUtils.getSDKVersionCode();
        }
        String arCoreAvailability = MMKV.mmkvWithID("supportARInfo").decodeString("ARCoreAvailability");
        // The stored value is missing if checkArCore never reached a final state, so ARCore is
        // queried again directly.
        if (StringUtils.isEmpty(arCoreAvailability)) {
            arCoreAvailability = ArCoreApk.getInstance().checkAvailability(a).toString();
        }
        boolean isARReadyOld = AREnginesApk.isAREngineApkReady(a);
        String motionTrackerLevel = getMotionTrackerLevel();
        String arCoreVersionName = null;
        if (AppUtils.isAppInstalled("com.google.ar.core")) {
            // A version code of 0 is reported the same way as a missing package.
            if (getArCoreVersionCode(a) == 0) {
                arCoreVersionName = a.getString(R.string.not_installed);
            } else {
                arCoreVersionName = getArCoreVersionName(a);
            }
        } else {
            arCoreVersionName = a.getString(R.string.not_installed);
        }
        String arEngineVersionName = null;
        if (AppUtils.isAppInstalled("com.huawei.arengine.service")) {
            if (AppUtils.getAppVersionCode("com.huawei.arengine.service") == 0) {
                arEngineVersionName = a.getString(R.string.not_installed);
            } else {
                arEngineVersionName = AppUtils.getAppVersionName("com.huawei.arengine.service");
            }
        } else {
            arEngineVersionName = a.getString(R.string.not_installed);
        }
        boolean arCoreBlack = MMKV.mmkvWithID("ARBlackList").decodeBool("ARCoreBlack", false);
        boolean arEngineBlack = MMKV.mmkvWithID("ARBlackList").decodeBool("AREngineBlack", false);
        boolean arMotionTrackerBlack = MMKV.mmkvWithID("ARBlackList").decodeBool("ARMotionTrackerBlack", false);
        try {
            JSONObject parms = new JSONObject();
            parms.put("userId", UserInfoBean.getMyInfo().getId());
            parms.put("device", phoneModel);//设备类型信息
            parms.put("osVersion", osVersion);//操作系统版本
            parms.put("supportAr", s);//是否支持AR追踪
            parms.put("arCoreAvailability", arCoreAvailability);
            parms.put("installArEngineApk", isARReadyOld);//是否安装华为arengine
            parms.put("motionTrackerLevel", motionTrackerLevel);
            parms.put("arCoreVersion", arCoreVersionName);
            parms.put("arEngineVersion", arEngineVersionName);
            parms.put("arCoreBlack", arCoreBlack);
            parms.put("arEngineBlack", arEngineBlack);
            parms.put("arMotionTrackerBlack", arMotionTrackerBlack);
            // Sent with no callback, so the server's reply is ignored here.
            RequestHelper.getInstance().detectAr(parms, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps quality levels 0 to 3 to names, gives null for any other value, and stores the result
     * under supportMotionTracker. If the query throws, nothing is stored and null is returned.
     */
    public static String getMotionTrackerLevel() {
        // 0-NotSupported 1-Bad 2-Limited 3-Good
        String motionTrackerLevel = null;
        try {
            int qualityLevel = MotionTrackerCameraDevice.getQualityLevel();
            switch (qualityLevel) {
                case 0:
                    motionTrackerLevel = "NotSupported";
                    break;
                case 1:
                    motionTrackerLevel = "Bad";
                    break;
                case 2:
                    motionTrackerLevel = "Limited";
                    break;
                case 3:
                    motionTrackerLevel = "Good";
                    break;
            }
            MMKV.mmkvWithID("supportARInfo").encode("supportMotionTracker", motionTrackerLevel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return motionTrackerLevel;
    }

    /**
     * 下载 XR 资源
     */
    private static void startDownload(String apkUrl, String sdPath, String fileName, Activity a, int arType) {
        startDownload(apkUrl, sdPath, fileName, a, arType, null);
    }

    /**
     * Progress and layout changes are passed to the UI thread, since the callbacks come from the
     * download thread.
     */
    private static void startDownload(String apkUrl, String sdPath, String fileName, Activity a, int arType, String apkMd5) {
        DownloadManager3.getInstance().download(apkUrl, sdPath, fileName, new DownloadManager3.DownloadCallback() {
            @Override
            public void onDownloading(int progress) {
                //更新下载进度显示
                LogUtils.e(String.valueOf(progress));
                a.runOnUiThread(() -> updateProgress(progress));
            }

            @Override
            public void onDownloadSuccess(File file) {
                // When an expected MD5 is given and doesn't match, the file is deleted and the
                // popup returns to the install state, so the next attempt downloads again.
                if (apkMd5 != null && !apkMd5.equalsIgnoreCase(Md5Utils.getFileMD5(file))) {
                    LogUtils.e("md5 mismatch: " + fileName);
                    cancelDownload(a, apkUrl);
                    a.runOnUiThread(() -> showInstallLayout(a, arType));
                    return;
                }
                // Hands the APK to the system installer, then returns the popup to the install
                // state so the user can retest.
                AppUtils.installApp(file);
                a.runOnUiThread(() -> showInstallLayoutDone(a, arType));
            }

            @Override
            public void onDownloadFailed(Exception e) {
                LogUtils.e(e.getMessage());
                // A failed download removes the partial file before the install buttons come back.
                cancelDownload(a, apkUrl);
                a.runOnUiThread(() -> showInstallLayout(a, arType));
            }
        });
    }

    /**
     * 重置为安装片段
     */
    private static void resetLayoutToInstall(Activity a, int arType) {
        layoutPopup(a, 0, arType);
    }

}
