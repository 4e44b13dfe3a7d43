/*
 * Shows a live code scanner inside the rim frame and also decodes a picture picked from the
 * gallery, sending either result out over EventBus. onCreate reads the caller's SOURCE extra,
 * wires the back, gallery and torch buttons, then builds the RemoteView, registers its result
 * callback and adds it to the layout. Every later lifecycle method forwards to that same
 * RemoteView, so it has to be created in onCreate first. Both the camera callback and
 * onActivityResult feed handleScanResult. It tags the first decoded value with the source, posts
 * it and closes the screen, or shows a toast when nothing was read.
 */
package cn.com.elnetor.app.mftg.activity;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.scan.ScanResultBean;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * 自定义扫码界面
 *
 */
public class CustomCaptureActivity extends AppCompatActivity implements View.OnClickListener {

    private FrameLayout rimLayout;

    private RemoteView remoteView;

    /**
     * Caller tag from the SOURCE extra; it is copied into each posted result and also decides
     * whether the gallery button is shown.
     */
    private String source;
    private ImageView backImg;
    private ImageView photoBtn;
    private ImageView torchBtn;

    /**
     * Vibrates for 80 ms on every call, even when nothing was decoded. Only the first entry is
     * used: if it exists and has a non-empty original value, it becomes a ScanResultBean posted on
     * the default EventBus and the activity finishes. A null or empty array, a null first entry or
     * an empty value all end in the no-code toast, and the scanner stays open.
     */
    private void handleScanResult(HmsScan[] scanResults) {
        Vibrator vibrator = (Vibrator) CustomCaptureActivity.this
                .getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(80);
        if (scanResults != null && scanResults.length > 0 && scanResults[0] != null && !TextUtils.isEmpty(scanResults[0].getOriginalValue())) {
            String qrCodeStr = scanResults[0].getOriginalValue();
            if (null != qrCodeStr) {
                ScanResultBean resultBean = new ScanResultBean();
                resultBean.setSource(source);
                resultBean.setResult(qrCodeStr);
                EventBus.getDefault().post(resultBean);
                finish();
            }
        } else {
            ToastHelper.showCenterToast(getString(R.string.no_qr_code_detected));
        }
    }

    /**
     * 打开相册
     */
    private void openGallery() {
        Intent pickIntent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 2 is the one onActivityResult checks before decoding the chosen image.
        startActivityForResult(pickIntent, 2);
    }

    /**
     * Every close path, including the one after a successful scan, plays the slide-out-to-bottom
     * exit animation; the transition is set right after super.finish so it applies to this exit.
     */
    @Override
    public void finish() {
        super.finish();
        //设置界面消失动画
        overridePendingTransition(0, R.anim.base_slide_bottom_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful pick from openGallery is handled; a cancelled pick or any other
        // request does nothing and the live scanner keeps running.
        if (resultCode == RESULT_OK && requestCode == 2) {
            try {
                Bitmap mBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), intent.getData());
                // Photo mode decodes a still image instead of camera frames; the result then goes
                // through the same handler as live scans.
                HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create();
                HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(this, mBitmap, options);
                handleScanResult(hmsScans);
            } catch (IOException e) {
                // An unreadable image is logged and a toast is shown.
                e.printStackTrace();
                ToastHelper.showCenterToast(getString(R.string.no_qr_code_detected));
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.photo_btn:
                openGallery();
                break;
            // The icon is chosen from the light state before it is toggled: if the light is on
            // now, it gets flash_iv and is switched off, otherwise it gets flash_select_iv and is
            // switched on.
            case R.id.ivTorch:
                if (remoteView.getLightStatus()) {
                    torchBtn.setImageResource(R.mipmap.flash_iv);
                } else {
                    torchBtn.setImageResource(R.mipmap.flash_select_iv);
                }
                remoteView.switchLight();
                break;
            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_capture_activity);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .hideBar(BarHide.FLAG_HIDE_BAR).init();
        // 1.set resource layout
        rimLayout = findViewById(R.id.rim);
        backImg = findViewById(R.id.back_img);
        photoBtn = findViewById(R.id.photo_btn);
        torchBtn = findViewById(R.id.ivTorch);
        backImg.setOnClickListener(this);
        photoBtn.setOnClickListener(this);
        torchBtn.setOnClickListener(this);
        source = getIntent().getStringExtra("SOURCE");
        // For these three callers the gallery option is hidden and the torch button is centred
        // horizontally in its RelativeLayout, so picking an image is offered only to other
        // sources, including a missing SOURCE extra.
        if ("TaskDetailFragment".equals(source) || "TraceTaskDetailFragment".equals(source) || "GrabTraceTaskDetailFragment".equals(source)) {
            photoBtn.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)torchBtn.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            torchBtn.setLayoutParams(layoutParams);
        } else {
            photoBtn.setVisibility(View.VISIBLE);
        }
        // 2.initialize RemoteView instance
        remoteView = new RemoteView.Builder().setContext(this).setFormat(8191).build();
        // 3.set scan result callback
        remoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] results) {
                handleScanResult(results);
            }
        });
        // 4.load RemoteView
        remoteView.onCreate(savedInstanceState);
        // 5.set resource to rim
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT in both directions makes the camera preview fill the rim frame.
        rimLayout.addView(remoteView, params);
    }

    @Override
    protected void onStart() {
        super.onStart();
        remoteView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        remoteView.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        remoteView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        remoteView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        remoteView.onResume();
    }
}
