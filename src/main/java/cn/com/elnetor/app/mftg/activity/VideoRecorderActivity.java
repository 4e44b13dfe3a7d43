/*
 * Records one video for a task with CameraX and returns its file path. onCreate shows the task
 * title, wires the close and record buttons, and waits for the camera provider. bindCamera then
 * attaches the back camera with a preview and a Recorder. The record button starts a recording
 * into the trip's resource folder or stops the current one. The Finalize event then deletes the
 * file after an error, or returns its path and finishes; onDestroy closes any live recording and
 * unbinds the camera.
 */
package cn.com.elnetor.app.mftg.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoCapture;
import androidx.camera.video.VideoRecordEvent;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.ToastHelper;

/**
 * Video task capture (CameraX): the first tap on the button starts recording, the second stops
 * it. The recorded file comes back as the "output_path" result; closing returns no result.
 */
public class VideoRecorderActivity extends BaseActivity {

    private PreviewView previewView;
    private TextView recordButton;
    private ProcessCameraProvider cameraProvider;
    /**
     * Null until binding succeeds, and set back to null if binding fails, which makes the record
     * button show the failure toast.
     */
    private VideoCapture<Recorder> videoCapture;
    /**
     * Non-null while recording; this is what makes a tap stop instead of start.
     */
    private Recording recording;
    private String videoPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_recorder);
        previewView = findViewById(R.id.video_preview);
        recordButton = findViewById(R.id.video_record_button);
        TextView titleView = findViewById(R.id.video_title);
        String taskTitle = getIntent().getStringExtra("taskTitle");
        titleView.setText(taskTitle == null ? "" : taskTitle);
        findViewById(R.id.video_close).setOnClickListener(v -> finish());
        recordButton.setOnClickListener(v -> toggleRecording());
        ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(this);
        future.addListener(() -> {
            try {
                cameraProvider = future.get();
                // The listener runs on the main executor, so binding happens on the main thread
                // once the provider is ready. Errors are only logged and leave videoCapture null.
                bindCamera();
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void bindCamera() {
        Preview preview = new Preview.Builder().build();
        videoCapture = VideoCapture.withOutput(new Recorder.Builder().build());
        // Unbinding first means no earlier use cases stay attached when the new ones are bound.
        cameraProvider.unbindAll();
        try {
            cameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, videoCapture);
            preview.setSurfaceProvider(previewView.getSurfaceProvider());
        } catch (Exception e) {
            videoCapture = null;
            LogUtils.e("CameraX", "Error binding video use cases: " + e.getMessage());
        }
    }

    @SuppressLint("MissingPermission")
    private void toggleRecording() {
        if (recording != null) {
            // Stopping only asks for the end; the file is complete when the Finalize event reaches
            // onRecordEvent.
            recording.stop();
            recording = null;
            return;
        }
        if (videoCapture == null) {
            ToastHelper.showCenterToast(getString(R.string.video_record_failed));
            return;
        }
        // Files go under the app's external resource folder in a subfolder named after tripId,
        // which is 0 when the extra is missing; for example, trip 42 gives resource/42.
        String dir = getExternalFilesDir("resource").getPath() + "/" + getIntent().getLongExtra("tripId", 0);
        FileUtils.createOrExistsDir(dir);
        // The name joins the user id and the current time in milliseconds, so repeated recordings
        // for one trip get different names.
        videoPath = dir + "/" + UserInfoBean.getMyInfo().getId() + "_" + System.currentTimeMillis() + ".mp4";
        FileOutputOptions options = new FileOutputOptions.Builder(new File(videoPath)).build();
        recording = videoCapture.getOutput().prepareRecording(this, options)
                .withAudioEnabled()
                .start(ContextCompat.getMainExecutor(this), this::onRecordEvent);
        recordButton.setText(R.string.video_record_stop);
    }

    private void onRecordEvent(VideoRecordEvent event) {
        // Every other event type is ignored; only the final event decides the outcome.
        if (!(event instanceof VideoRecordEvent.Finalize)) {
            return;
        }
        recordButton.setText(R.string.video_record_start);
        if (((VideoRecordEvent.Finalize) event).hasError()) {
            // Clearing recording lets the next tap start a fresh attempt.
            recording = null;
            FileUtils.delete(videoPath);
            ToastHelper.showCenterToast(getString(R.string.video_record_failed));
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("output_path", videoPath));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recording != null) {
            // close stops a recording that is still running when the screen goes away.
            recording.close();
            recording = null;
        }
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after every finish, including the close button and a successful recording, so
        // the screen slides out downward.
        overridePendingTransition(0, R.anim.base_slide_bottom_out);
    }
}
