/*
 * Hosts a UnityPlayer full-screen, makes sure the files listed in the launching intent exist under
 * a per-model folder, and shows a progress bar while it does so. The asset description from the
 * intent is sent to Unity only once two flags are both set: Unity has reported init through
 * U3d_SendMsg, and the resources are ready, either already on disk or downloaded. After that send,
 * a 30-tick timeout runs until Unity reports load-finish. The outcome goes back to the caller
 * through setResult extras. Android lifecycle, input and memory callbacks are forwarded to the
 * player.
 */
package cn.com.elnetor.app.mftg.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.FileDownloadManager;
import cn.com.elnetor.app.mftg.util.RandomUtils;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.ArSupportUtils;
import cn.com.elnetor.app.mftg.view.SaundProgressBar;
import cn.com.elnetor.app.mftg.view.dialog.DialogHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RomUtils;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.tencent.mmkv.MMKV;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestCallback;
import app.net.RequestHelper;

public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {

    /**
     * Created in onCreate and added to the R.id.unity frame. The key, touch, focus, configuration
     * and memory callbacks below all dereference it, so they rely on onCreate having run first.
     */
    public UnityPlayer unityPlayer;

    // Handler 和计时任务
    private Handler handler = new Handler();
    /**
     * The first tick runs at once and moves this from 30 to 29. The timeout fires on the tick that
     * reaches -1, which is the 31st tick, about 30 seconds after the data was sent.
     */
    private int countdown = 30; // 倒计时时间（秒）

    /**
     * startTime is set when the data goes to Unity and loadFinishTime when Unity reports
     * load-finish. Their difference is only logged.
     */
    private long startTime, loadFinishTime;
    private LoadingPopupView loadingPopup;
    private RelativeLayout backgroundLayout;
    private SaundProgressBar progressBar;
    private TextView tipText, tipText2;
    private String assetsInfo;
    /**
     * Holds the last UNITY_GOODGAME or UNITY_GAMEFAILED message. While it is empty, the back paths
     * finish without a result.
     */
    private String exitState;
    /**
     * URLs from resourceList whose file name is not yet present in resourceDir. These are handed
     * to the downloader.
     */
    private Set<String> pendingFiles;
    private List<String> resourceList;
    private String resourceDir;
    private long taskId;
    private long tripId;
    private long userId;
    private int tripStyle;
    private String serverUrl;
    private Runnable timeoutTask;
    /**
     * unityInitialized and resourcesReady are the two conditions trySendData waits for. Either may
     * become true first.
     */
    private boolean unityInitialized;
    private boolean resourcesReady;
    /**
     * Set once inside the synchronized trySendData, so the asset data is sent to Unity at most one
     * time even when both readiness paths call in.
     */
    private volatile boolean dataSent;

    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Bundle data = msg.getData();
                if (data != null) {
                    final int progress = data.getInt("progress");
                    // The bar is capped at 100 even when the random steps overshoot. For example,
                    // 98 plus 4 stores 102 in the bundle but shows 100.
                    progressBar.setProgress(Math.min(data.getInt("progress"), 100));
                    if (progress >= 100) {
                        // Reaching 100 ends the chain. Nothing is re-posted, and the data is sent
                        // only if Unity has also initialised by now.
                        trySendData();
                    } else {
                        Message message = Message.obtain();
                        message.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putInt("progress", progress + RandomUtils.randomInt(0, 5));
                        message.setData(bundle);
                        progressHandler.sendMessageDelayed(message, 35);
                    }
                }
            }
        }
    };

    /**
     * Returns without effect until both readiness flags are set, and again once dataSent is true.
     * The lock and the early flag write keep the Unity message and the timeout from starting
     * twice.
     */
    private synchronized void trySendData() {
        if (!(unityInitialized && resourcesReady)) {
            return;
        }
        if (dataSent) {
            return;
        }
        dataSent = true;

        try {
            JSONObject jsonObject = new JSONObject(assetsInfo);
            if (jsonObject.has("scanMode")) {
                String scanMode = jsonObject.optString("scanMode");
                // A scanMode that already contains "Plane" is left alone. Other values are
                // replaced by ArSupportUtils.mapTrackType only when the mapping is non-empty, and
                // assetsInfo is rewritten so Unity and the timeout see the mapped value.
                if (!scanMode.contains("Plane")) {
                    String convert = ArSupportUtils.mapTrackType(scanMode);
                    if (!StringUtils.isEmpty(convert)) {
                        jsonObject.put("scanMode", convert);
                        assetsInfo = jsonObject.toString();
                    }
                }
            }
        } catch (JSONException e) {
            // A parse failure does not stop the send: the original assetsInfo string is still
            // passed to Unity.
            e.printStackTrace();
        }
        LogUtils.e(assetsInfo);
        startTime = System.currentTimeMillis();
        UnityPlayer.UnitySendMessage("Commander", "UnityMethod", assetsInfo);
        // The timeout starts only after the send, so the 30 seconds measure Unity's loading of
        // this data.
        startTimeout();
    }

    /**
     * Dispatches on the exact message string. Unknown strings are only logged.
     */
    public void U3d_SendMsg(String msg) {
        LogUtils.e(msg);
        if (msg.equals("UNITY_INIT")) {
            unityInitialized = true;
            trySendData();
        } else if (msg.equals("UNITY_LOADFINISH")) {
            // Load-finish stops the pending timeout and fades the loading views out. The fade is
            // posted to backgroundLayout so it runs on the view's thread.
            cancelTimeout();
            loadFinishTime = System.currentTimeMillis();
            LogUtils.e(String.valueOf(loadFinishTime - startTime));
            backgroundLayout.post(this::fadeOutViews);
        } else if (msg.equals("UNITY_BROKEN")) {
            Intent intent = new Intent();
            intent.putExtra("UNITY_BROKEN", false);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (msg.equals("UNITY_BACK")) {
            // With no recorded game outcome, back finishes without calling setResult. Otherwise it
            // reports success only for UNITY_GOODGAME.
            if (StringUtils.isEmpty(exitState)) {
                finish();
            } else {
                finishWithResult(exitState.equals("UNITY_GOODGAME"));
            }
        } else if (msg.equals("UNITY_GOODGAME") || msg.equals("UNITY_GAMEFAILED")) {
            // The outcome is only recorded here. The activity stays open until a back message or
            // the back key.
            exitState = msg;
        } else if (msg.equals("UNITY_GOODGAME_BACK") || msg.equals("UNITY_GAMEFAILED_BACK")) {
            finishWithResult(msg.equals("UNITY_GOODGAME_BACK"));
        }
    }

    /**
     * Always puts result=true. A failed game adds ignore=true, so the caller tells the two
     * outcomes apart by that extra.
     */
    private void finishWithResult(boolean isGoodGame) {
        Intent intent = new Intent();
        intent.putExtra("result", true);
        if (!isGoodGame) {
            intent.putExtra("ignore", true);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Picks the loading dialog by tripStyle. Style 0 gets the plain dialog. Style 1 gets a skinned
     * background and a Lottie file from the current skin folder. Any other value gets the skin
     * dialog with the bundled loading.json.
     */
    private void showLoading() {
        if (tripStyle == 0) {
            loadingPopup = DialogHelper.getInstance().getLoadingDialog(this);
        } else {
            loadingPopup = DialogHelper.getInstance().getSkinLoadingDialog(this);
            RelativeLayout dialogBac = loadingPopup.findViewById(R.id.dialog_bac);
            LottieAnimationView lottieAnimationView = loadingPopup.findViewById(R.id.lottie);

            if (tripStyle == 1) {
                SkinResourceLoader.setSkinBackground(dialogBac, SkinResourceLoader.getSkinBean().getCommonUi().getDialogUi().getLoadingDialogUi().getBacPath());
                try {
                    // The skin id from the "skin" MMKV store selects the folder under external
                    // files/skin that holds UI_config and the Lottie path from the skin bean.
                    int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
                    String lottiePath = getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config"
                            + SkinResourceLoader.getSkinBean().getCommonUi().getDialogUi().getLoadingDialogUi().getLoaingLottieIconPath();
                    LottieCompositionFactory.fromJsonInputStream(new FileInputStream(FileUtils.getFileByPath(lottiePath)), String.valueOf(skinId))
                            .addListener(composition -> applyLottieComposition(lottieAnimationView, composition))
                            .addFailureListener(e -> applyFallbackAnimation(lottieAnimationView, e));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // A missing file and an asynchronous parse failure both end in the same
                    // bundled animation.
                    applyFallbackAnimation(lottieAnimationView, e);
                }
            } else {
                lottieAnimationView.setAnimation("loading.json");
                lottieAnimationView.setRepeatCount(ValueAnimator.INFINITE);
                lottieAnimationView.playAnimation();
            }
        }
    }

    private void startTimeout() {
        // Each tick decrements the shared countdown and re-posts itself one second later on the
        // plain handler. cancelTimeout removes it through the timeoutTask reference.
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                countdown--;
                if (countdown >= 0) {
                    handler.postDelayed(this, 1000);
                } else {
                    // 执行超时操作，例如关闭活动或执行其他逻辑
                    String scanMode = null;
                    try {
                        JSONObject jsonObject = new JSONObject(assetsInfo);
                        if (jsonObject.has("scanMode")) {
                            scanMode = jsonObject.optString("scanMode");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        Intent intent = new Intent();
                        intent.putExtra("START_TIMEOUT", true);
                        intent.putExtra("scanMode", scanMode);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            }
        };
        handler.post(timeoutTask);
    }

    private void cancelTimeout() {
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Runs at the end of onCreate. A file counts as present when resourceDir already holds a file
     * with the URL's last path segment as its name. For example, "a/b/model.bin" is checked as
     * resourceDir + "/model.bin", and a URL with no slash uses the whole string.
     */
    private void prepareResources() {
        if (FileUtils.createOrExistsDir(resourceDir)) {
            pendingFiles = new HashSet<>();
            if (resourceList != null && resourceList.size() > 0) {
                for (String urlString : resourceList) {
                    String fileName = urlString.substring(urlString.lastIndexOf("/") + 1);
                    if (!FileUtils.isFileExists(resourceDir + "/" + fileName)) {
                        pendingFiles.add(urlString);
                    }
                }
                if (pendingFiles.size() > 0) {
                    // Only the missing files are downloaded. Progress then comes from the
                    // downloader, not from progressHandler.
                    downloadResources(pendingFiles, resourceDir);
                } else {
                    // Everything is on disk, so readiness is set at once and the simulated
                    // progress chain starts from a random small value.
                    resourcesReady = true;
                    Message message = Message.obtain();
                    message.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putInt("progress", RandomUtils.randomInt(0, 5));
                    message.setData(bundle);
                    progressHandler.sendMessage(message);
                }
            } else {
                // A null or empty list closes the activity without any result.
                closeActivity();
            }
        } else {
            LogUtils.e(getString(R.string.failed_create_file));
            ToastHelper.showCenterToast(getString(R.string.failed_create_file));
            closeActivity();
        }
    }

    /**
     * Routes the dismissal through runOnUiThread so the network callbacks can call it without
     * touching the dialog from another thread.
     */
    private void hideLoadingAsync() {
        runOnUiThread(this::dismissLoading);
    }

    private void fadeOutViews() {
        // One animation instance is started on all four views so they fade out together. The
        // arguments are the start alpha 1, the end alpha 0 and 500.
        Animation animation = AnimationHelper.createFadeAnimation(1f, 0f, 500);
        backgroundLayout.startAnimation(animation);
        progressBar.startAnimation(animation);
        tipText.startAnimation(animation);
        tipText2.startAnimation(animation);
    }

    private void dismissLoading() {
        if (loadingPopup != null) loadingPopup.dismiss();
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private static void applyLottieComposition(LottieAnimationView lottieAnimationView, LottieComposition composition) {
        lottieAnimationView.setComposition(composition);
        lottieAnimationView.setRepeatCount(ValueAnimator.INFINITE);
        lottieAnimationView.playAnimation();
    }

    private static void applyFallbackAnimation(LottieAnimationView lottieAnimationView, Throwable e) {
        lottieAnimationView.setAnimation("loading.json");
        lottieAnimationView.setRepeatCount(ValueAnimator.INFINITE);
        lottieAnimationView.playAnimation();
    }

    /**
     * Collects device, app, user and trip context with the given error text into one JSON report
     * and hands it to sendErrorReport. Any exception while building the report is printed and no
     * report is sent.
     */
    public void U3d_ErrorData(String data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appName", AppUtils.getAppName());
            jsonObject.put("errorType", "unity任务异常");
            jsonObject.put("device", DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel());
            jsonObject.put("rom", RomUtils.getRomInfo());
            jsonObject.put("isRoot", DeviceUtils.isDeviceRooted());
            jsonObject.put("systemLevel", "Android " + DeviceUtils.getSDKVersionName() + " level " + DeviceUtils.getSDKVersionCode());
            jsonObject.put("packageName", AppUtils.getAppPackageName());
            jsonObject.put("packageCode", AppUtils.getAppVersionName() + " " + AppUtils.getAppVersionCode());
            jsonObject.put("isBackGround", AppUtils.isAppForeground() ? "前台" : "后台");
            jsonObject.put("userId", userId);
            jsonObject.put("reportTime", TimeUtils.getNowString());
            // Uses the same myTripModelId extra that names resourceDir, with 0 when it is absent.
            jsonObject.put("myTripModelId", getIntent().hasExtra("myTripModelId") ? getIntent().getLongExtra("myTripModelId", 0L) : 0L);
            jsonObject.put("resourceList", resourceList);
            jsonObject.put("assetsInfo", assetsInfo);
            jsonObject.put("tripId", tripId);
            jsonObject.put("taskId", taskId);
            jsonObject.put("serverUrl", serverUrl);
            jsonObject.put("errorContent", data);
            sendErrorReport(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty data only shows a toast. Otherwise the data is uploaded to serverUrl with the loading
     * dialog shown on the UI thread.
     */
    public void U3d_UploadData(String data) {
        if (!StringUtils.isEmpty(data)) {
            // baseUrl is a static field on RequestHelper, so setting it here affects any other
            // request made through that class afterwards.
            RequestHelper.baseUrl = serverUrl;
            runOnUiThread(this::showLoading);
            RequestHelper.getInstance().uploadArData(data, new RequestCallback() {
                @Override
                public void onRequest(String path, boolean started, boolean silent) {

                }

                @Override
                public void onBadNetwork(String path) {

                }

                @Override
                public void onSuccess(String response, String path, int actionId) {
                    try {
                        hideLoadingAsync();
                        JSONObject jsonObject = new JSONObject(response);
                        int codex = jsonObject.optInt("code");
                        ToastHelper.showCenterToast(jsonObject.optString("message"));
                        // Only code 0 counts as success. Unity's ControlPlane is told to reset its
                        // values, and 500 ms later the activity finishes with UPDATE_MODEL and the
                        // uploaded data. Other codes leave the activity open after the server
                        // message is shown.
                        if (codex == 0) {
                            UnityPlayer.UnitySendMessage("ControlPlane", "ReflashInitValue", "");
                            new Handler().postDelayed(() -> finishUpdate(data), 500);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error, String path, int actionId) {
                    ToastHelper.showCenterToast(error);
                    hideLoadingAsync();
                }

                private void finishUpdate(String data) {
                    Intent intent = new Intent();
                    intent.putExtra("UPDATE_MODEL", true);
                    intent.putExtra("updateModelMsg", data);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        } else {
            ToastHelper.showCenterToast(getString(R.string.model_data_empty));
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE key events go straight to Unity. Down and up events go through the
        // normal dispatch into onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) return unityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // A recorded game outcome turns back into the same result Unity's own back message would
        // produce.
        if (!StringUtils.isEmpty(exitState)) {
            finishWithResult(exitState.equals("UNITY_GOODGAME"));
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.unityPlayer.configurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_unity);

        backgroundLayout = findViewById(R.id.unity_bac);
        progressBar = findViewById(R.id.saundProgressBar);
        tipText = findViewById(R.id.tv);
        tipText2 = findViewById(R.id.tv1);


        Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.ic_sz);
        // The indicator drawable gets bounds equal to its intrinsic size before the progress bar
        // draws it.
        drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
        progressBar.setProgressIndicator(drawable);
        progressBar.setMax(100);

        unityPlayer = new UnityPlayer(this);
        FrameLayout frameLayout = findViewById(R.id.unity);
        frameLayout.addView(unityPlayer);

        unityPlayer.requestFocus();

        // Resources are kept per model under external files/resource/<myTripModelId>. A missing
        // extra maps to folder 0.
        resourceDir = getExternalFilesDir("resource").getPath() + "/" + (getIntent().hasExtra("myTripModelId") ? getIntent().getLongExtra("myTripModelId", 0L) : 0L);
        resourceList = getIntent().getStringArrayListExtra("resourceListTag");
        assetsInfo = getIntent().getStringExtra("assetsInfo");
        taskId = getIntent().getLongExtra("AR_TASK_ID", 0L);
        tripId = getIntent().getLongExtra("TRIP_ID", 0L);
        userId = getIntent().getLongExtra("USER_ID", 0L);
        tripStyle = getIntent().getIntExtra("TRIP_STYLE", 0);
        serverUrl = getIntent().getStringExtra("SERVER_URL");

        // Posting makes the bar visible only after the layout has attached it.
        progressBar.post(this::showProgressBar);

        // Called last because it reads resourceDir and resourceList, and it may start downloads or
        // finish the activity at once.
        prepareResources();
    }

    @Override
    protected void onDestroy() {
        // The Unity player is destroyed before the handlers are cleared.
        unityPlayer.destroy();
        if (progressHandler != null) {
            // Drops any queued progress ticks so handleMessage cannot touch the bar after
            // destruction. The field is then set to null.
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }
        cancelTimeout();
        super.onDestroy();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return this.unityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled as back, returning any recorded outcome, and is not passed to Unity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false after onBackPressed means the back key is never injected into Unity.
            onBackPressed();
            return false;
        }
        return this.unityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return this.unityPlayer.injectEvent(event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        this.unityPlayer.lowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent replaces the activity's intent before Unity receives it, so later
        // getIntent reads see it.
        setIntent(intent);
        this.unityPlayer.newIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.unityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.unityPlayer.resume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.unityPlayer.injectEvent(event);
    }

    @Override
    public void onTrimMemory(final int level) {
        super.onTrimMemory(level);

        // Of all trim levels, only TRIM_MEMORY_RUNNING_CRITICAL is reported to Unity as low
        // memory.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            this.unityPlayer.lowMemory();
        }
    }

    @Override
    public void onUnityPlayerQuitted() {
        // When the Unity player quits, the whole app process is ended, not just this activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onUnityPlayerUnloaded() {
        moveTaskToBack(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.unityPlayer.windowFocusChanged(hasFocus);
    }

    /**
     * The downloader writes into the folder at path. Its callbacks update the bar and decide
     * whether loading continues.
     */
    private void downloadResources(Set<String> tempUrls, String path) {
        FileDownloadManager.getInstance().download(tempUrls, FileUtils.getFileByPath(path), new FileDownloadManager.DownloadListener() {
            @Override
            public void onComplete() {
                LogUtils.e("全部文件下载完成");
                // All files are present now, so this is the second readiness condition for sending
                // the data.
                resourcesReady = true;
                trySendData();
            }

            @Override
            public void onFailure(String url, String error) {
                LogUtils.e(error);

                // Errors that start with "Request failed unknown" get a fixed toast. The known
                // messages are mapped to localized texts, and anything else is shown as a model
                // address error with "code=404" appended.
                if (!error.startsWith("Request failed unknown")) {
                    String toastText;

                    if ("Connection timed out".equals(error)) {
                        toastText = getString(R.string.request_download_time_out);
                        // Only a timeout cancels the remaining downloads as well.
                        FileDownloadManager.getInstance().cancelAsync();
                    } else if ("Connection refused".equals(error)) {
                        toastText = getString(R.string.request_download_connection_abnormality);
                    } else if ("Certificate validation failed".equals(error)) {
                        toastText = getString(R.string.request_download_certificate_verification_error);
                    } else {
                        toastText = getString(R.string.model_address_error) + "code=404";
                    }
                    runOnUiThread(() -> toast(toastText));
                } else {
                    runOnUiThread(this::unknownError);
                }

                // The file named after the failed URL is deleted before closing, so a partial file
                // is not later counted as already present by prepareResources.
                String fileName = url.substring(url.lastIndexOf("/") + 1);
                FileUtils.delete(path + "/" + fileName);
                closeActivity();
            }

            @Override
            public void onSuccess(File file) {

            }

            @Override
            public void onProgress(int progress) {
                // Each progress value goes to the bar through runOnUiThread, so the view is
                // updated on the main thread.
                runOnUiThread(() -> updateProgress(progress));
            }

            private void toast(String text) {
                Toast.makeText(UnityPlayerActivity.this, text, Toast.LENGTH_SHORT).show();
            }

            private void updateProgress(int progress) {
                progressBar.setProgress(progress);
            }

            private void unknownError() {
                Toast.makeText(UnityPlayerActivity.this, "Request failed unknown", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 服务器异常上报
     *
     * @param msg 异常信息
     */
    private void sendErrorReport(String msg) {
        // Points the shared RequestHelper base URL at this trip's server. The JSON report is then
        // URL-encoded with the platform default charset before upload. Only the success response
        // is logged, and failures are ignored.
        RequestHelper.baseUrl = this.serverUrl;
        RequestHelper.getInstance().saveUnityErrorLog(URLEncoder.encode(msg), new RequestCallback() {
            @Override
            public void onRequest(String path, boolean started, boolean silent) {

            }

            @Override
            public void onBadNetwork(String path) {

            }

            @Override
            public void onSuccess(String result, String path, int actionId) {
                LogUtils.e(result);
            }

            @Override
            public void onError(String error, String path, int actionId) {

            }
        });
    }
}
