/*
 * Runs a full-screen CameraX screen that takes one photo, previews it, and hands the result to a
 * static listener, either as a local file path or after uploading the file to Alibaba Cloud OSS.
 * Callers must set the static state first: launch for every use, and setUploadParams when an
 * upload is wanted. These statics outlive any one instance. onCreate fetches the camera provider
 * asynchronously and binds preview and capture to the activity lifecycle. The shutter writes a
 * JPEG and shows it with animated hints. Swiping up saves it to the album and then returns the
 * path or uploads it with STS credentials. Swiping down deletes the file and goes back to the live
 * camera.
 */
package cn.com.elnetor.app.mftg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.MeteringPointFactory;
import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceOrientedMeteringPointFactory;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.camera.FocusView;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.CircleProgressView;
import cn.com.elnetor.app.mftg.view.PopupUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.common.util.concurrent.ListenableFuture;
import com.lxj.xpopup.core.BasePopupView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestCallback;
import app.net.RequestHelper;
import util.DisplayUtils;

/**
 * Shares state between the camera callbacks, the touch handler and the upload callbacks through
 * its fields. The takingPhoto, photoBitmap and uploading fields together decide which gestures
 * have any effect.
 */
public class TakePhotoNewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance and stays set after the activity finishes. Each
     * outcome path that reports a result checks it for null before calling it.
     */
    private static PictureUploadListener pictureUploadListener;
    private TextView titleView;

    /**
     * On success, url is the local file path, a cache copy of it, or "/" followed by the OSS
     * object key. On failure, url is null.
     */
    public interface PictureUploadListener {
        /**
         * 获取上传结果
         *
         * @param result true 上传成功　false 上传失败
         * @param url    照片路径
         */
        void OnPictureUpLoad(boolean result, String url);
    }

    private RelativeLayout photoLayout;
    private ImageButton flashButton;
    private ImageView takePhotoButton;
    private ImageButton switchCameraButton;
    private ImageView closeButton;
    /**
     * Set before a capture starts. Cleared only when the capture fails or the preview is discarded
     * by a swipe down, so after one shot the shutter stays inert until the photo is thrown away.
     */
    private boolean takingPhoto;
    private PreviewView previewView;
    private FocusView focusView;
    private ImageCapture imageCapture;
    private CameraControl cameraControl;
    private ProcessCameraProvider cameraProvider;
    /**
     * Read by bindCameraUseCases to pick the lens, and also passed to DisplayUtils.loadBitmap.
     * Each toggle needs a rebind before it takes effect.
     */
    private boolean useFrontCamera;
    private RelativeLayout previewLayout;
    private ImageView photoView;
    private LinearLayout pullUpLayout;
    private LinearLayout pullDownLayout;
    /**
     * Y position of the last ACTION_DOWN. onTouchEvent compares it with touchUpY to tell a swipe
     * up from a swipe down.
     */
    private float touchDownY;
    private float touchUpY;
    /**
     * Full path of the JPEG written by the last capture. It is set to null once a swipe down
     * deletes the file.
     */
    private String photoPath;
    private Bitmap photoBitmap = null;
    /**
     * Bare file name of the last capture. It becomes the last segment of the OSS object key.
     */
    private String photoFileName;
    /**
     * Held so that cancelUpload and onDestroy can cancel the put that is running.
     */
    private OSSAsyncTask uploadTask;
    /**
     * Loading dialog shown only for the upload path. Many callbacks dismiss it, always guarded by
     * a null check and isShow.
     */
    private BasePopupView loadingPopup;
    //oss 相关
    private static String tripCode;
    private static String stageCode;
    private static String taskTitle;
    /**
     * Address that getAliSTSAuth queries for temporary OSS credentials. setUploadParams sets it
     * together with the endpoint and bucket.
     */
    private static String stsUrl;
    private static String ossEndpoint;
    private static String ossBucket;
    //照片保存的文件夹id
    private static long folderId;
    /**
     * Key of the object being uploaded. The success callback reports it, and a failure resets it
     * to an empty string.
     */
    private String uploadObjectKey;
    /**
     * Set when a swipe up starts an upload. While it is true, further swipe-up gestures are
     * ignored. Most failure branches clear it.
     */
    private boolean uploading;
    //0 直接返回本地照片
    //1 上传到OSS
    private static int swipeUpAction;
    /**
     * In submitPhoto, a value of 1 selects the skin-styled loading popup, and any other value
     * selects the default one.
     */
    private static int themeType;//0,默认任务主题；1特殊任务主题

    /**
     * Must run after setContentView. It also hides the photo preview layer, so the screen starts
     * on the live camera.
     */
    private void initView() {
        titleView = findViewById(R.id.task_title);
        closeButton = findViewById(R.id.iv_take_photo_down);
        previewView = findViewById(R.id.previewView);
        focusView = findViewById(R.id.focus_view);
        photoLayout = findViewById(R.id.ll_photo_layout);
        takePhotoButton = findViewById(R.id.take_photo_button);
        switchCameraButton = findViewById(R.id.switch_camera);
        flashButton = findViewById(R.id.flash_button);
        previewLayout = findViewById(R.id.previewRl);
        photoView = findViewById(R.id.iv_photo);
        pullUpLayout = findViewById(R.id.ll_pull_up);
        pullDownLayout = findViewById(R.id.ll_pull_down);

        previewLayout.setVisibility(View.GONE);
        // taskTitle is static and may never have been set through setUploadParams, so null shows
        // an empty title.
        titleView.setText(taskTitle == null ? "" : taskTitle);
        // Styles the focus indicator. The sizes are converted from dp so they look the same across
        // screen densities.
        focusView.initStyle(DisplayUtils.dp2px(this, 60), ContextCompat.getColor(this, R.color.white), 2, DisplayUtils.dp2px(this, 1), DisplayUtils.dp2px(this, 5));
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
    }

    /**
     * 从相册选择图片
     */
    private void pickImageFromGallery() {
        // Starts a content picker for any image type. Request code 2 is the code a result would
        // arrive under, but onActivityResult only calls super.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    /**
     * Scans every camera the system reports, not only the rear one. It returns true as soon as one
     * reports flash. If none does, or the camera list cannot be read, the package manager's flash
     * feature flag decides.
     */
    private boolean isFlashlightSupported() {
        CameraManager mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] cameraIdList = mCameraManager.getCameraIdList();
            for (String id : cameraIdList) {
                CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(id);
                Boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (flashAvailable != null && flashAvailable) {
                    return true;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Replaces any earlier listener. Because the field is static, the new listener also receives
     * results from instances that are already running.
     */
    public static void setOnPictureUpLoadListener(PictureUploadListener listener) {
        pictureUploadListener = listener;
    }

    /**
     * Supplies the OSS destination and credential source. If the trip or stage code is empty,
     * submitPhoto skips the upload and returns a local file instead.
     */
    public static void setUploadParams(String uploadTripCode, String uploadStageCode, String title, String sts, String endpoint, String bucket) {
        tripCode = uploadTripCode;
        stageCode = uploadStageCode;
        taskTitle = title;
        stsUrl = sts;
        ossEndpoint = endpoint;
        ossBucket = bucket;
    }

    /**
     * ProcessCameraProvider is obtained asynchronously. The listener runs on the main executor, so
     * binding happens on the UI thread once the provider is ready.
     */
    private void intCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(() -> onCameraProviderReady(cameraProviderFuture), ContextCompat.getMainExecutor(this));
    }

    /**
     * A failure to get the provider is only logged. cameraProvider stays null, so the
     * switch-camera click returns early, the shutter does nothing and tap-to-focus is skipped.
     */
    private void onCameraProviderReady(ListenableFuture<ProcessCameraProvider> future) {
        try {
            cameraProvider = future.get();
            bindCameraUseCases();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    private void bindCameraUseCases() {
        // Depends on previewView's current size. If it runs before layout, both sizes are 0, see
        // aspectRatio.
        int screenAspectRatio = aspectRatio(previewView.getWidth(), previewView.getHeight());
        // Falls back to rotation 0 when the view is not yet attached to a display.
        int rotation = previewView.getDisplay() == null ? 0 : previewView.getDisplay().getRotation();
        Preview preview = new Preview.Builder().setTargetAspectRatio(screenAspectRatio).setTargetRotation(rotation).build();
        // Asks for a capture resolution equal to the screen size in pixels, and for latency over
        // quality.
        imageCapture = new ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).setTargetResolution(new Size(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())).setTargetRotation(rotation).build();

        // Unbinds all use cases first, so that rebinding on a lens switch does not try to bind a
        // second preview and capture to the same lifecycle.
        cameraProvider.unbindAll();

        int lensFacing = useFrontCamera ? CameraSelector.LENS_FACING_FRONT : CameraSelector.LENS_FACING_BACK;
        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();

        try {
            // The surface provider is attached only after a successful bind. cameraControl is
            // refreshed from the new camera so that focusing targets the lens now in use.
            Camera camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);
            preview.setSurfaceProvider(previewView.getSurfaceProvider());
            cameraControl = camera.getCameraControl();
        } catch (Exception e) {
            LogUtils.e("CameraX", "Error binding camera use cases: " + e.getMessage());
        }
    }

    /**
     * Picks whichever standard ratio is closer to the view's long/short ratio.
     */
    private int aspectRatio(int width, int height) {
        // Example: 1080×2340 gives 2.167, which is 0.833 from 4:3 and 0.389 from 16:9, so the
        // result is 16:9. 1080×1440 gives 1.333, which is 4:3. When both sizes are 0 the result is
        // NaN, the comparison is false and 16:9 is returned.
        double previewRatio = (double) Math.max(width, height) / Math.min(width, height);
        // On an exact tie, 4:3 wins because the test uses <=.
        if (Math.abs(previewRatio - 4.0 / 3.0) <= Math.abs(previewRatio - 16.0 / 9.0)) {
            return AspectRatio.RATIO_4_3;
        }
        return AspectRatio.RATIO_16_9;
    }

    private void takePhoto() {
        // Returns quietly when the camera is not bound yet.
        if (imageCapture == null) {
            return;
        }
        // Blocks further captures through onClick. It is cleared when the preview is discarded by
        // a swipe down or when the capture fails.
        takingPhoto = true;
        // Example: user id 42 gives a name like 42_<current millis>.jpg, so two shots taken in the
        // same millisecond by the same user would produce the same name.
        String fileName = UserInfoBean.getMyInfo().getId() + "_" + System.currentTimeMillis() + ".jpg";
        // Photos are grouped in app-specific external storage under resource/<folderId>, where
        // folderId comes from the last launch call.
        String fileDir = getExternalFilesDir("resource").getPath() + "/" + folderId;
        photoFileName = fileName;
        photoPath = fileDir + '/' + fileName;
        // The directory must exist before CameraX writes the file. This call creates it or leaves
        // an existing one in place.
        FileUtils.createOrExistsDir(fileDir);
        ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(new File(photoPath)).build();

        // The callbacks run on the main executor, so they can change views directly.
        imageCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(this), new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onError(@NonNull ImageCaptureException exc) {
                // Re-enables the shutter, because nothing else resets takingPhoto after a failed
                // capture.
                takingPhoto = false;
                LogUtils.e("Photo capture failed: " + exc.getMessage());
            }

            @Override
            public void onImageSaved(@NonNull ImageCapture.OutputFileResults output) {
                //隐藏按钮布局
                photoLayout.setVisibility(View.GONE);
                // Decodes the saved file into the bitmap. That bitmap feeds the preview, the album
                // save and the gate on submitPhoto. Hiding the button row keeps the shutter out of
                // reach while the preview is shown.
                photoBitmap = DisplayUtils.loadBitmap(TakePhotoNewActivity.this, photoPath, useFrontCamera);
                //未压缩的预览照片
                photoView.setImageBitmap(photoBitmap);
                //显示预览图
                previewLayout.setVisibility(View.VISIBLE);
                //执行动画
                playPullAnimation();
            }
        });
    }

    /**
     * 播放上下滑的动画提示
     */
    private void playPullAnimation() {
        //向上移动并渐显
        AnimationSet animationSet = new AnimationSet(true);
        // A single fade-in instance is added to both the up and the down sets below, so both hints
        // fade in together over 600 ms.
        AlphaAnimation alphaAnimation_enter = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation_enter.setDuration(600);
        alphaAnimation_enter.setInterpolator(new AccelerateInterpolator());
        // Moves the hint up by 1.5 times its own height over the same 600 ms. AnimationSet(true)
        // makes both children share the set's interpolator.
        TranslateAnimation translateAnimationEnter = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.5f);
        translateAnimationEnter.setDuration(600);
        translateAnimationEnter.setStartOffset(0);
        translateAnimationEnter.setInterpolator(new AccelerateInterpolator());
        // Keeps the hint at its end position and opacity after the animation, instead of snapping
        // back.
        animationSet.setFillAfter(true);
        animationSet.addAnimation(translateAnimationEnter);
        animationSet.addAnimation(alphaAnimation_enter);

        pullUpLayout.startAnimation(animationSet);
        pullUpLayout.setVisibility(View.VISIBLE);

        //向下移动并渐显
        TranslateAnimation translateAnimationOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.5f);
        translateAnimationOut.setDuration(600);
        translateAnimationOut.setStartOffset(0);
        translateAnimationOut.setInterpolator(new AccelerateInterpolator());
        AnimationSet animationSet_down = new AnimationSet(true);
        animationSet_down.addAnimation(translateAnimationOut);
        // Moves the down hint 1.5 times its own height downward.
        animationSet_down.addAnimation(alphaAnimation_enter);
        // The set's duration is pushed to its children, so this set also lasts 600 ms.
        animationSet_down.setDuration(600);
        animationSet_down.setFillAfter(true);
        pullDownLayout.startAnimation(animationSet_down);
        pullDownLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 开启拍摄页面
     *
     * @param activity    上下文
     * @param themeType   任务主题样式
     * @param folderId    关联文件夹Id
     * @param swipeUpType 上滑后的操作
     */
    public static void launch(Context activity, int themeType, long folderId, int swipeUpType) {
        // These values are stored in statics, not in Intent extras, so they stay in effect for
        // later instances until the next launch call.
        TakePhotoNewActivity.themeType = themeType;
        TakePhotoNewActivity.folderId = folderId;
        TakePhotoNewActivity.swipeUpAction = swipeUpType;
        // No flags are added, so a non-Activity context would need the caller to arrange a new
        // task for startActivity to succeed.
        Intent intent = new Intent(activity, TakePhotoNewActivity.class);
        activity.startActivity(intent);
        // The slide-in transition can only be set on an Activity. Other contexts get the default
        // animation.
        if (activity instanceof Activity) {
            ((Activity) activity).overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.fake_anim);
        }
    }

    /**
     * 向OSS上传已拍摄的照片，并将结果返回给回调
     */
    private void submitPhoto() {
        // Reached only after a swipe up with a non-null bitmap, so this return covers a bitmap
        // cleared in between.
        if (photoBitmap == null) {
            return;
        }
        // Reports failure when the file path is gone, for example after a swipe down has deleted
        // it.
        if (StringUtils.isEmpty(photoPath)) {
            if (pictureUploadListener != null) {
                pictureUploadListener.OnPictureUpLoad(false, null);
            }
            return;
        }

        // Compresses the preview bitmap at full JPEG quality into memory. The upload itself reads
        // the file at photoPath.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        Long id = UserInfoBean.getMyInfo().getId();
        // A user id of 0 ends the submit with no callback and no dialog, and lets a later swipe
        // try again.
        if (id == 0) {
            uploading = false;
            return;
        }
        // Without a trip and stage code there is nowhere to upload. The photo is copied to the
        // cache path and that copy is returned, or the original path if the copy name comes back
        // empty. The activity then closes.
        if (StringUtils.isEmpty(tripCode) || StringUtils.isEmpty(stageCode)) {
            //无需上传，返回本地文件即可
            String fileName = CommonUtil.copyFileToCatchPath(photoPath);
            if (pictureUploadListener != null) {
                if (StringUtils.isEmpty(fileName)) {
                    pictureUploadListener.OnPictureUpLoad(true, photoPath);
                } else {
                    pictureUploadListener.OnPictureUpLoad(true, fileName);
                }
            }
            finish();
            return;
        }

        // The dialog is shown before credentials are requested, so its progress view exists by the
        // time upload progress arrives.
        if (themeType == 1) {
            loadingPopup = PopupUtils.showSkinLoadingProgress(TakePhotoNewActivity.this);
        } else {
            loadingPopup = PopupUtils.showLoadingProgress(TakePhotoNewActivity.this);
        }

        // Tapping the dialog's text cancels the upload. See cancelUpload.
        TextView text = loadingPopup.findViewById(R.id.tv_text);
        text.setOnClickListener(view -> {
            cancelUpload(view);
        });
        //获取sts授权后并立即上传
        getAliSTSAuth(photoPath);
    }

    /**
     * Cancelling an OSS task that is running ends in its onFailure with a canceled
     * ClientException. That path shows a cancel toast instead of reporting failure to the
     * listener.
     */
    private void cancelUpload(View view) {
        if (loadingPopup != null && loadingPopup.isShow()) {
            loadingPopup.dismiss();
        }
        if (uploadTask != null) {
            uploadTask.cancel();
        }
    }

    /**
     * The credential request must finish before startUpload, because the OSS client is built from
     * the returned key id, secret and security token.
     */
    private void getAliSTSAuth(String photoPath) {
        // The callbacks below decide what happens next. Only a code of 0 with a data object leads
        // to an upload. Every other outcome dismisses the dialog and stops.
        RequestHelper.getInstance().getAliyunStsAuth(stsUrl, new RequestCallback() {
            @Override
            public void onSuccess(String result, String path, int actionId) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int resultCode = jsonObject.optInt("code");
                    // A missing code parses as 0 through optInt, so only the presence of a data
                    // object separates success here.
                    if (resultCode == 0) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        if (dataObject != null) {
                            String accessKeyId = dataObject.optString("AccessKeyID");
                            String accessKeySecret = dataObject.optString("AccessKeySecret");
                            String securityToken = dataObject.optString("SecurityToken");
                            String expiration = dataObject.optString("Expiration");
                            //获取授权成功后进行文件上传
                            if (photoPath != null) {
                                // The fields are read with optString, so missing ones become empty
                                // strings and are passed on as they are.
                                startUpload(accessKeyId, accessKeySecret, securityToken, photoPath);
                            }
                        } else {
                            ToastHelper.showCenterToast(getString(R.string.request_voucher_error));
                            if (loadingPopup != null && loadingPopup.isShow()) {
                                loadingPopup.dismiss();
                            }
                        }
                    } else {
                        // A non-zero code clears the flag and closes the dialog without notifying
                        // the listener.
                        uploading = false;
                        if (loadingPopup != null && loadingPopup.isShow()) {
                            loadingPopup.dismiss();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON is the one credential failure that also
                    // reports false to the listener.
                    uploading = false;
                    if (loadingPopup != null && loadingPopup.isShow()) {
                        loadingPopup.dismiss();
                    }
                    if (pictureUploadListener != null) {
                        pictureUploadListener.OnPictureUpLoad(false, null);
                    }
                }
            }

            @Override
            public void onError(String error, String path, int actionId) {
                // A request error shows the upload-failed toast and re-enables swiping.
                uploading = false;
                if (loadingPopup != null && loadingPopup.isShow()) {
                    loadingPopup.dismiss();
                }
                ToastHelper.showCenterToast(getString(R.string.upload_file_fail));
            }

            @Override
            public void onBadNetwork(String url) {
                // On a bad network, the dialog is closed and a toast is shown.
                ToastHelper.showCenterToast(getString(R.string.network_bad));
                if (loadingPopup != null && loadingPopup.isShow()) {
                    loadingPopup.dismiss();
                }
            }

            @Override
            public void onRequest(String url, boolean started, boolean silent) {

            }
        });
    }

    /**
     * 获取授权成功后的上传任务
     */
    private void startUpload(String accessKeyId, String accessKeySecret, String securityToken, String photoPath) {
        String uploadFilePath = photoPath;
        // Credentials are used for this one upload only. A new client is built on each call.
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        //客户端相关参数配置
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);              //连接超时 15s
        conf.setSocketTimeout(15 * 1000);                  //Socket超时 15s
        conf.setMaxConcurrentRequest(8);                   //最大并发请求数
        conf.setMaxErrorRetry(2);                         //失败后最大重试次数

        //用已填好参数的ClientConfiguration创建一个OSSClient实例：

        String endpoint = ossEndpoint;
        // The connection and socket timeouts are 15 s, with at most 2 retries on failure.
        OSSClient afterOSS = new OSSClient(this, endpoint, credentialProvider, conf);
        //对象名：TRIP/行程/阶段/文件名
        uploadObjectKey = "TRIP/" + tripCode + '/' + stageCode + '/' + photoFileName;
        // Example: trip T1, stage S2 and file 42_123.jpg give the key TRIP/T1/S2/42_123.jpg. The
        // source is the file on disk, not the in-memory bitmap.
        PutObjectRequest afterPut = new PutObjectRequest(ossBucket, uploadObjectKey, uploadFilePath);
        OSSProgressCallback<PutObjectRequest> progressCallback = new OSSProgressCallback<PutObjectRequest>() {

            // Called on the UI thread through onProgress, because it touches the dialog's progress
            // view.
            private void updateProgress(long currentSize, long totalSize) {
                if (loadingPopup != null) {
                    CircleProgressView progressView = loadingPopup.findViewById(R.id.circleProgress);
                    // Example: 512000 of 2048000 bytes is 51200000 / 2048000, which is 25.
                    // Multiplying before dividing keeps the whole-percent precision.
                    int progress = (int) ((currentSize * 100) / totalSize);
                    int currentProgress = progressView.getProgress();
                    // The value only ever moves forward. A lower figure, such as from a retried
                    // request, leaves the bar where it was.
                    if (progress >= currentProgress) {
                        progressView.setProgress(progress);
                    }
                    LogUtils.e(String.valueOf(progress));
                }
            }

            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // OSS reports progress off the main thread, so the UI update is posted.
                runOnUiThread(() -> updateProgress(currentSize, totalSize));
            }
        };
        afterPut.setProgressCallback(progressCallback);
        // Keeps the task handle so that cancelUpload and onDestroy can stop it.
        uploadTask = afterOSS.asyncPutObject(afterPut, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            private void hideLoading() {
                if (loadingPopup != null && loadingPopup.isShow()) {
                    loadingPopup.dismiss();
                }
            }

            @Override
            public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                // The listener call, the dialog dismissal and finish are posted to the UI thread
                // together. The result is delivered before the screen closes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploading = false;
                        if (pictureUploadListener != null) {
                            // The reported path is the object key with a leading slash, for
                            // example /TRIP/T1/S2/42_123.jpg.
                            pictureUploadListener.OnPictureUpLoad(true, "/" + uploadObjectKey);
                        }
                        hideLoading();
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常。
                if (serviceException != null) {
                    // 服务异常。
                    LogUtils.e("statusCode\uff1a" + serviceException.getStatusCode() + "\nrawMessage\uff1a" + serviceException.getRawMessage());
                }
                if (clientException != null) {
                    LogUtils.e(clientException.getMessage());
                }
                // Only the dismissal is posted to the UI thread. The lines that follow run on the
                // callback's own thread.
                runOnUiThread(() -> hideLoading());
                //清空uploadObjectKey
                uploadObjectKey = "";
                // Clearing the flag lets the user swipe up again to retry with fresh credentials.
                uploading = false;
                // A user cancel shows a toast and does not notify the listener. Any other failure
                // reports false with a null url.
                if (clientException != null && clientException.isCanceledException()) {
                    ToastHelper.showCenterToast(getString(R.string.cancel_upload));
                } else {
                    if (pictureUploadListener != null) {
                        pictureUploadListener.OnPictureUpLoad(false, null);
                    }
                }
            }
        });
    }

    /**
     * The flash cycles OFF → AUTO → ON → OFF. The button shows the mode through its
     * selected/activated pair: AUTO is not selected but activated, ON is selected but not
     * activated, and OFF is both selected and activated.
     */
    private void switchFlash() {
        //前置摄像头不支持闪光灯
        if (useFrontCamera) {
            ToastHelper.showCenterToast(getString(R.string.front_camera_not_support_flash));
            return;
        }
        // Checks device support on each press instead of caching it.
        if (!isFlashlightSupported()) {
            ToastHelper.showCenterToast(getString(R.string.device_not_support_flash));
            return;
        }

        // The capture use case exists only after the camera has been bound.
        if (imageCapture == null) return;
        // Only the three listed modes are handled. Any other value leaves the mode and the button
        // unchanged.
        int mode = imageCapture.getFlashMode();
        //当前关闭，切换到自动
        if (mode == ImageCapture.FLASH_MODE_OFF) {
            imageCapture.setFlashMode(ImageCapture.FLASH_MODE_AUTO);
            flashButton.setSelected(false);
            flashButton.setActivated(true);
        } else if (mode == ImageCapture.FLASH_MODE_AUTO) {
            //当前自动，切换到强制打开
            imageCapture.setFlashMode(ImageCapture.FLASH_MODE_ON);
            flashButton.setSelected(true);
            flashButton.setActivated(false);
        } else if (mode == ImageCapture.FLASH_MODE_ON) {
            //当前强制打开，切换到关闭
            imageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
            flashButton.setSelected(true);
            flashButton.setActivated(true);
        }
    }


    /**
     * The order matters. Views are bound before listeners are set and before the camera starts,
     * because bindCameraUseCases reads previewView.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_photo_new);
        initView();
        bindClickListeners();
        intCamera();
    }

    @Override
    public void onClick(View v) {
        // The close button only finishes the activity and does not notify the listener.
        int id = v.getId();
        if (id == R.id.iv_take_photo_down) {
            finish();
        } else if (id == R.id.take_photo_button) {
            // Drops shutter presses while a capture or a preview is in progress.
            if (!takingPhoto) {
                takePhoto();
            }
        } else if (id == R.id.flash_button) {
            switchFlash();
        } else if (id == R.id.switch_camera) {
            // Switching needs a bound camera. Before the provider is ready the press is ignored,
            // so the lens choice does not drift.
            if (imageCapture == null || cameraProvider == null) return;
            // The front camera is treated as having no flash. If flash is on, it is forced off and
            // the button is set to the OFF state pair, which matches switchFlash.
            useFrontCamera = !useFrontCamera;
            //切换到前置摄像头时关闭闪光灯
            if (useFrontCamera && imageCapture.getFlashMode() != ImageCapture.FLASH_MODE_OFF) {
                imageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
                flashButton.setSelected(true);
                flashButton.setActivated(true);
            }
            // Rebinding creates a new ImageCapture, so flash settings made on the old one do not
            // carry over.
            bindCameraUseCases();
        }
    }

    /**
     * Releases everything the screen may hold: the dialog, the preview bitmap, the running upload
     * and the camera binding.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingPopup != null && loadingPopup.isShow()) {
            loadingPopup.dismiss();
        }
        // Recycles only a bitmap that has not been recycled already, because a swipe down may have
        // recycled it first.
        if (photoBitmap != null && !photoBitmap.isRecycled()) {
            photoBitmap.recycle();
            photoBitmap = null;
        }
        // Cancels a put that is still running when the screen is torn down.
        if (uploadTask != null) {
            uploadTask.cancel();
        }
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
        if (cameraControl != null) {
            cameraControl = null;
        }
    }

    /**
     * Every path that closes the screen goes through here, so the slide-out transition always
     * runs.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.base_slide_bottom_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back is handled the same way as finish, with the same slide-down transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.base_slide_bottom_out);
    }

    /**
     * On request code 1 with the first permission granted, it opens the gallery picker. Otherwise
     * it shows a short toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are ignored.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImageFromGallery();
            } else {
                Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 上下滑
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A touch-down both records the start of a possible swipe and asks the camera to focus at
        // that point, including while the photo preview is shown.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownY = event.getY();
            //在点击位置对焦
            startFocusAt((int) event.getX(), (int) event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The vertical distance is measured in pixels between the down and up events.
            // Horizontal movement is ignored.
            touchUpY = event.getY();
            // Example: down at y=1200 and up at y=900 gives 300, which is more than 255, so it
            // counts as a swipe up. It acts only when a photo exists and no upload is running. The
            // photo is saved to the album before any return or upload.
            if (touchDownY - touchUpY > 255 && !uploading && photoBitmap != null) {
                //保存图片，返回本地照片或上传oss
                ImageUtils.save2Album(photoBitmap, Bitmap.CompressFormat.JPEG);
                // Action 0 returns the file path right away. Action 1 uploads. Any other value
                // saves to the album and then does nothing more.
                if (swipeUpAction == 0) {
                    if (pictureUploadListener != null) {
                        pictureUploadListener.OnPictureUpLoad(true, photoPath);
                    }
                    if (loadingPopup != null && loadingPopup.isShow()) {
                        loadingPopup.dismiss();
                    }
                    finish();
                } else if (swipeUpAction == 1) {
                    // Set before submitPhoto so that repeated swipes cannot start a second upload
                    // while credentials are pending.
                    uploading = true;
                    submitPhoto();
                }
            } else if (touchUpY - touchDownY > 255) {
                // The mirror case is a swipe down of more than 255 pixels, which discards the
                // photo even while an upload is in progress.
                uploading = false;
                //关闭预览，缓存文件删除
                if (!StringUtils.isEmpty(photoPath)) {
                    // Deletes the captured file and clears the path, so a later submit reports
                    // failure instead of using a missing file.
                    CommonUtil.deleteFile(photoPath);
                    photoPath = null;
                }
                if (photoBitmap != null && !photoBitmap.isRecycled()) {
                    photoBitmap.recycle();
                    photoBitmap = null;
                }
                previewLayout.setVisibility(View.GONE);
                photoLayout.setVisibility(View.VISIBLE);
                // Resetting takingPhoto re-enables the shutter. This is the normal way back to
                // taking another photo.
                takingPhoto = false;
            }
        }
        // Always passes the event on, so the base activity still sees every touch.
        return super.onTouchEvent(event);
    }

    /**
     * 点击获取焦点
     */
    private void startFocusAt(int x, int y) {
        // Tap-to-focus needs a bound camera. Before binding the tap is ignored.
        if (cameraControl == null) {
            return;
        }
        // The preview's own factory maps touch coordinates to a sensor metering point.
        MeteringPointFactory factory = previewView.getMeteringPointFactory();
        MeteringPoint point = factory.createPoint((float) x, (float) y);
        //只进行自动对焦
        FocusMeteringAction action = new FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF)
                .setAutoCancelDuration(3, TimeUnit.SECONDS).build();
        // Requests autofocus only, at that point. After 3 s the camera returns to its default
        // focus.
        final ListenableFuture<FocusMeteringResult> future = cameraControl.startFocusAndMetering(action);

        // The result is checked on the main executor, because focusView is a view.
        future.addListener(() -> {
            //检测对焦是否成功。
            try {
                // Both an unsuccessful result and an exception show the failed-focus indicator.
                // Success draws nothing from this code.
                FocusMeteringResult result = future.get();
                if (!result.isFocusSuccessful()) {
                    focusView.showFocusFailed();
                }
            } catch (Exception e) {
                e.printStackTrace();
                //对焦失败
                focusView.showFocusFailed();
            }
        }, ContextCompat.getMainExecutor(this));
    }
}
