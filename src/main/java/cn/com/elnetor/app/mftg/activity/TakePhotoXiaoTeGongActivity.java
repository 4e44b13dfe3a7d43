/*
 * Runs a full-screen CameraX capture screen: it binds a preview and an image-capture use case to
 * the activity lifecycle, focuses where the user taps, cycles the flash and switches lenses.
 * onCreate finds the views, wires the buttons and asks for the camera provider, and binding
 * happens only once that provider arrives on the main thread. A shutter tap writes a JPEG to
 * app-specific storage and returns its path and lens through the activity result. Vertical swipes
 * accept or discard a held bitmap. Accepting either reports it through the static listener or
 * copies and reports it depending on the static mode. Title, mode and listener are static, so
 * every instance shares them.
 */
package cn.com.elnetor.app.mftg.activity;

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
import android.view.Surface;
import android.view.View;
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

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.common.util.concurrent.ListenableFuture;
import com.lxj.xpopup.core.BasePopupView;

import util.DisplayUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Uses CameraX for capture and camera2's CameraManager only to probe flash hardware.
 */
public class TakePhotoXiaoTeGongActivity extends BaseActivity implements View.OnClickListener {

    private ProcessCameraProvider cameraProvider;
    private ImageCapture imageCapture;
    private ImageButton flashButton;
    private ImageButton switchCameraButton;
    private CameraControl cameraControl;
    /**
     * Set when a capture starts and cleared on capture error or swipe-down discard, so the shutter
     * button is ignored while a picture is being written.
     */
    private boolean capturing;
    private RelativeLayout photoLayout;
    private ImageView takePhotoButton;
    private FocusView focusView;
    private PreviewView previewView;
    /**
     * Chooses the lens on every rebind; it is flipped by the switch button before
     * bindCameraUseCases runs again.
     */
    private boolean useFrontCamera;
    private Bitmap bitmap = null;
    private ImageView closeButton;
    private RelativeLayout previewLayout;
    /**
     * Vertical positions of the last press and release, in pixels, compared in onTouchEvent to
     * detect swipes.
     */
    private float touchDownY;
    private float touchUpY;
    private BasePopupView popupView;
    private OSSAsyncTask uploadTask;
    private String photoPath;
    private TextView titleView;
    /**
     * Stays true after a swipe-up in upload mode until a swipe-down clears it, blocking repeated
     * accepts.
     */
    private boolean uploading;
    /**
     * 0 reports the photo path directly on accept and 1 goes through uploadPicture; any other
     * value makes a swipe-up do nothing.
     */
    private static int resultMode;

    /**
     * Read once in initView, so it must be set before the activity is created.
     */
    private static String titleText;

    /**
     * Static, so it outlives this activity and is the same for every instance until replaced.
     */
    private static PictureUploadListener uploadListener;

    public interface PictureUploadListener {
        /**
         * 照片上传
         *
         * @param isSuccess          成功标志
         * @param picturePicturePath 照片路径
         */
        void OnPictureUpLoad(boolean isSuccess, String picturePicturePath);
    }

    public static void setOnPictureUpLoadListener(PictureUploadListener listener) {
        uploadListener = listener;
    }

    /**
     * initView must run first because bindClickListeners and camera binding use the views it looks
     * up.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_photo_xiaotegong);
        initView();
        bindClickListeners();
        intCamera();
    }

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
        ImageView ivPhoto = findViewById(R.id.iv_photo);
        LinearLayout llPullUp = findViewById(R.id.ll_pull_up);
        LinearLayout llPullDown = findViewById(R.id.ll_pull_down);
        // The review layout starts hidden; swipe-down hides it again and shows the capture
        // controls.
        previewLayout.setVisibility(View.GONE);

        titleView.setText(titleText == null ? "" : titleText);

        // Sizes are converted from dp to pixels so the focus indicator looks the same across
        // screen densities.
        focusView.initStyle(DisplayUtils.dp2px(this, 60), ContextCompat.getColor(this, R.color.white), 2, DisplayUtils.dp2px(this, 1), DisplayUtils.dp2px(this, 5));
    }

    private void intCamera() {
        // 获取相机提供者
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                ProcessCameraProvider.getInstance(this);
        // The listener runs on the main executor, so binding to the lifecycle and touching views
        // happen on the UI thread.
        cameraProviderFuture.addListener(() -> onCameraProviderReady(cameraProviderFuture), ContextCompat.getMainExecutor(this));
    }

    /**
     * Returns true when any camera on the device reports a flash, not only the lens in use; if
     * none does, or the camera list can't be read, it falls back to the package manager's flash
     * feature flag.
     */
    private boolean isFlashlightSupported() {
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] cameraIds = cameraManager.getCameraIdList();
            for (String cameraId : cameraIds) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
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
     * Normalises the tap against the preview size, e.g. a tap at (540, 960) on a 1080×1920 preview
     * becomes the centre point, then asks for autofocus only, cancelled automatically after three
     * seconds.
     */
    private void startFocus(int x, int y) {
        // Taps before the camera is bound are ignored.
        if (cameraControl == null) return;
        SurfaceOrientedMeteringPointFactory factory = new SurfaceOrientedMeteringPointFactory(previewView.getWidth(), previewView.getHeight());
        MeteringPoint point = factory.createPoint(x, y);

        FocusMeteringAction action = new FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF)
                .setAutoCancelDuration(3, TimeUnit.SECONDS) // 设置对焦持续时间为 3 秒钟
                .build();

        ListenableFuture<FocusMeteringResult> future = cameraControl.startFocusAndMetering(action);
        future.addListener(() -> onFocusResult(future), ContextCompat.getMainExecutor(this));
    }

    /**
     * get() does not block because this runs only after the future completes; a failed or
     * cancelled request throws and is shown the same way as an unsuccessful focus.
     */
    private void onFocusResult(ListenableFuture<FocusMeteringResult> future) {
        try {
            FocusMeteringResult result = future.get();
            if (!result.isFocusSuccessful()) {
                focusView.showFocusFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            focusView.showFocusFailed();
        }
    }

    /**
     * Picks whichever standard ratio is closer to the view's long/short side ratio, with ties
     * going to 4:3; e.g. 1080×1920 gives 1.78, which matches 16:9, and 1200×1600 gives 1.33, which
     * matches 4:3. With one side zero the ratio is infinite and 4:3 wins; with both zero it is NaN
     * and 16:9 is chosen.
     */
    private int aspectRatio(int width, int height) {
        double previewRatio = (double) Math.max(width, height) / Math.min(width, height);
        double ratio4_3 = 4.0 / 3.0;
        double ratio16_9 = 16.0 / 9.0;
        return Math.abs(previewRatio - ratio4_3) <= Math.abs(previewRatio - ratio16_9) ? AspectRatio.RATIO_4_3 : AspectRatio.RATIO_16_9;
    }

    /**
     * Any failure getting the provider is only logged, leaving cameraProvider and imageCapture
     * unset so later clicks and taps return early.
     */
    private void onCameraProviderReady(ListenableFuture<ProcessCameraProvider> cameraProviderFuture) {
        try {
            cameraProvider = cameraProviderFuture.get();
            bindCameraUseCases();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    private void bindCameraUseCases() {
        int aspectRatio = aspectRatio(previewView.getWidth(), previewView.getHeight());
        // Falls back to natural rotation when the preview isn't attached to a display yet.
        int rotation = previewView.getDisplay() == null ? Surface.ROTATION_0 : previewView.getDisplay().getRotation();

        Preview preview = new Preview.Builder()
                .setTargetAspectRatio(aspectRatio)
                .setTargetRotation(rotation)
                .build();

        // A new ImageCapture is built on every bind, so a flash mode set on the previous instance
        // is not carried over.
        imageCapture = new ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .setTargetResolution(new Size(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()))
                .setTargetRotation(rotation)
                .build();

        // Releases the previously bound lens and use cases so the new selector can take the
        // camera, e.g. when switching front and back.
        cameraProvider.unbindAll();

        // 选择相机
        int cameraFacing = useFrontCamera ? CameraSelector.LENS_FACING_FRONT : CameraSelector.LENS_FACING_BACK;
        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(cameraFacing)
                .build();

        try {
            // Tying the camera to this activity's lifecycle makes CameraX open and close it with
            // the activity's start and stop.
            Camera camera = cameraProvider.bindToLifecycle(
                    this,
                    cameraSelector,
                    preview,
                    imageCapture
            );

            preview.setSurfaceProvider(previewView.getSurfaceProvider());

            // Taken from the freshly bound camera so tap-to-focus targets the lens currently in
            // use.
            cameraControl = camera.getCameraControl();
        } catch (Exception e) {
            LogUtils.e("CameraX", "Error binding camera use cases: " + e.getMessage());
        }
    }

    /**
     * Receives only touches no child view consumed. A press starts focus at that point; on
     * release, a rise of more than 255 px accepts and a drop of more than 255 px discards.
     * Pressing at y=1500 and releasing at y=1200 gives 300, which accepts.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownY = event.getY();
            startFocus((int) event.getX(), (int) event.getY());
        } else {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                touchUpY = event.getY();
                if (touchDownY - touchUpY > 255) {
                    // Needs a held bitmap and no accept already in progress.
                    if (!uploading && bitmap != null) {
                        // The album copy is written before either mode runs, so it stays even if
                        // the upload path later returns early.
                        ImageUtils.save2Album(bitmap, Bitmap.CompressFormat.JPEG);
                        if (resultMode == 0) {
                            if (uploadListener != null) {
                                uploadListener.OnPictureUpLoad(true, photoPath);
                            }
                            if (popupView != null && popupView.isShow()) {
                                popupView.dismiss();
                            }
                            finish();
                        } else if (resultMode == 1) {
                            uploading = true;
                            uploadPicture();
                        }
                    }
                }
                // Discarding deletes the written file, frees the bitmap and restores the live
                // capture controls so a new photo can be taken.
                if (touchUpY - touchDownY > 255) {
                    uploading = false;
                    if (!StringUtils.isEmpty(photoPath)) {
                        CommonUtil.deleteFile(photoPath);
                        photoPath = null;
                    }
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                    previewLayout.setVisibility(View.GONE);
                    photoLayout.setVisibility(View.VISIBLE);
                    capturing = false;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    private void openGallery() {
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        // Request code 2 is passed to onActivityResult, which only defers to the superclass.
        startActivityForResult(gallery, 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 opens the gallery once granted; an empty result array, as from a
        // cancelled prompt, counts as a denial.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Cleanup runs after super.onDestroy: dismiss any popup, free the bitmap, cancel a running
     * upload and release the camera.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (popupView != null && popupView.isShow()) {
            popupView.dismiss();
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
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
     * The front camera, or a device without flash, shows a toast and leaves the mode unchanged. The
     * cycle is OFF, then AUTO, then ON, then back to OFF. Button
     * states: AUTO is activated only, ON is selected only, OFF is both. onClick relies on the same
     * OFF pairing.
     */
    private void switchFlash() {
        if (useFrontCamera) {
            ToastHelper.showToast(getString(R.string.front_camera_not_support_flash));
            return;
        }

        if (!isFlashlightSupported()) {
            ToastHelper.showToast(getString(R.string.device_not_support_flash));
            return;
        }

        // Null until the first successful bind, so flash taps before then do nothing.
        if (imageCapture == null) return;
        int flashMode = imageCapture.getFlashMode();
        if (flashMode == ImageCapture.FLASH_MODE_OFF) {
            imageCapture.setFlashMode(ImageCapture.FLASH_MODE_AUTO);
            flashButton.setSelected(false);
            flashButton.setActivated(true);
        } else if (flashMode == ImageCapture.FLASH_MODE_AUTO) {
            imageCapture.setFlashMode(ImageCapture.FLASH_MODE_ON);
            flashButton.setSelected(true);
            flashButton.setActivated(false);
        } else if (flashMode == ImageCapture.FLASH_MODE_ON) {
            imageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
            flashButton.setSelected(true);
            flashButton.setActivated(true);
        }
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
    }

    /**
     * The file is named from the user id and current millis, e.g. "<id>_<millis>.jpg", under the
     * app's external "resource/xtgPicture" folder, which is created first if missing.
     */
    private void takePhoto() {
        if (imageCapture == null) return;

        // Set before the asynchronous capture so repeated shutter taps are dropped by onClick.
        capturing = true;

        String fileName = UserInfoBean.getMyInfo().getId() + "_" + System.currentTimeMillis() + ".jpg";
        String filePath = getExternalFilesDir("resource").getPath() + "/xtgPicture";
        photoPath = filePath + "/" + fileName;

        FileUtils.createOrExistsDir(filePath);
        ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(new File(photoPath)).build();

        // Callbacks run on the main thread. On success the path and the lens flag are returned as
        // the activity result and the screen closes; on error the flag is cleared so the user can
        // retry.
        imageCapture.takePicture(
                outputFileOptions,
                ContextCompat.getMainExecutor(this),
                new ImageCapture.OnImageSavedCallback() {
                    @Override
                    public void onImageSaved(@NonNull ImageCapture.OutputFileResults output) {
                        Intent intent = new Intent();
                        intent.putExtra("photoFilePath", photoPath);
                        intent.putExtra("front", useFrontCamera);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(@NonNull ImageCaptureException exc) {
                        LogUtils.e("Photo capture failed: " + exc.getMessage());
                        capturing = false;
                        ToastHelper.showToast(getString(R.string.photograph_error));
                    }
                });
    }

    /**
     * Needs a held bitmap. An empty photo path reports failure with a null path and stays open.
     */
    private void uploadPicture() {
        if (bitmap == null) return;
        boolean photoPathNull = StringUtils.isEmpty(photoPath);
        if (photoPathNull) {
            if (uploadListener != null) {
                uploadListener.OnPictureUpLoad(false, null);
            }
            return;
        }
        // 将Bitmap转换为字节数组
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        // With user id 0 it returns before reporting or finishing, leaving uploading true until a
        // swipe-down resets it.
        if (UserInfoBean.getMyInfo().getId() == 0) return;

        // An empty copy result falls back to reporting the original photo path.
        String catchPicturePath = CommonUtil.copyFileToCatchPath(photoPath);

        if (uploadListener != null) {
            if (StringUtils.isEmpty(catchPicturePath)) {
                uploadListener.OnPictureUpLoad(true, photoPath);
            } else {
                uploadListener.OnPictureUpLoad(true, catchPicturePath);
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_take_photo_down) {
            finish();
        } else if (id == R.id.take_photo_button) {
            if (!capturing) {
                takePhoto();
            }
        } else if (id == R.id.flash_button) {
            switchFlash();
        } else if (id == R.id.switch_camera) {
            // Switching is ignored until a camera has been bound at least once.
            if (imageCapture == null || cameraProvider == null) return;
            useFrontCamera = !useFrontCamera;

            // 如果切换到前置，且闪光灯未关闭，则关闭闪光灯
            if (useFrontCamera && imageCapture.getFlashMode() != ImageCapture.FLASH_MODE_OFF) {
                imageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
                flashButton.setSelected(true);
                flashButton.setActivated(true);
            }
            // Rebinding creates new preview and capture use cases for the newly chosen lens.
            bindCameraUseCases();
        }
    }
}
