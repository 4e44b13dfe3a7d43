/*
 * Records the screen to an MP4 file while running as a foreground service, and on Android 10 and
 * later also writes the audio played with media usage to a separate raw PCM file. onStartCommand
 * either handles a STOP_RECORDING action by releasing everything and stopping itself, or reads the
 * projection grant and output paths from the intent and calls startRecording. startRecording
 * configures and prepares a MediaRecorder, mirrors the screen into the recorder's surface through
 * a virtual display, starts audio capture on a background thread and then starts the recorder. The
 * volatile enableCapture flag and the audioRecord field are shared between the main thread and
 * that audio thread, and clearing the flag is what ends the audio loop.
 */
package cn.com.elnetor.app.mftg.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Range;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.event.GameReviewActivity;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScreenCaptureService extends Service {

    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private int screenDensity;
    /**
     * Static, so the size is shared by every instance; the 720x1280 defaults last only until
     * onStartCommand overwrites both from ScreenUtils, and the values feed the virtual display,
     * the recorder size and the bitrate estimate.
     */
    private static int screenWidth = 720;
    private static int screenHeight = 1280;
    private String videoPath;
    private String audioPath;
    /**
     * The audio thread keeps its own reference to the instance it started and quits once this
     * field no longer points to that instance.
     */
    private AudioRecord audioRecord;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag lets the audio loop leave on its next pass; releaseResources does not
        // touch the AudioRecord, which is released in the audio thread's finally block.
        enableCapture = false;
        releaseResources();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Puts the service in the foreground with notification id 1 before any projection work, on
        // both the start path and the stop path.
        startForeground(1, createNotification());

        // 处理停止录制的请求
        if ("STOP_RECORDING".equals(intent.getAction())) {
            enableCapture = false;
            releaseResources();
            stopSelf();
            return START_NOT_STICKY; // 如果服务被终止，不需要重新启动
        }

        long tripId = intent.getLongExtra("tripId", 0L);
        videoPath = intent.getStringExtra("recordVideoPath");
        audioPath = intent.getStringExtra("recordAudioPath");
        // getMediaProjection needs both resultCode and data from the screen-capture permission
        // result; resultCode defaults to 0 when the extra is absent.
        int resultCode = intent.getIntExtra("resultCode", 0);
        Intent data = intent.getParcelableExtra("data");
        screenDensity = intent.getIntExtra("screenDensity", 0);
        screenWidth = ScreenUtils.getScreenWidth();
        screenHeight = ScreenUtils.getScreenHeight();

        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (mediaProjectionManager != null) {
            // startRecording uses mediaProjection for both the virtual display and the audio
            // capture config, so the projection must be set before the call.
            mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
            startRecording();
        }
        return START_NOT_STICKY; // 非粘性服务
    }

    private static final int OPTIMAL_FRAME_RATE = 30; // 设置实际的推荐帧率

    /**
     * Returns bits per second as width x height x frameRate x bits-per-pixel x motion factor,
     * divided by a codec efficiency. For 720x1280 at 30 fps, H264 and MEDIUM_MOTION, BPP is 0.08 +
     * 1 x 0.02 = 0.10, so 921,600 x 30 x 0.10 gives about 2,764,800. The same input with HEVC is
     * divided by 0.6 and gives about 4,608,000.
     */
    private int estimateBitrate(int width, int height, int frameRate, String codec, MotionLevel motionLevel) {
        // Rises by 0.02 for every 30 fps: 60 fps gives 0.12 and 15 fps gives 0.09.
        final float BPP = 0.08f + frameRate / 30.0f * 0.02f; // 帧率调整因子

        boolean isCodecH265OrHEVC = "H265".equalsIgnoreCase(codec) || "HEVC".equalsIgnoreCase(codec);
        boolean isCodecVP9 = "VP9".equalsIgnoreCase(codec);
        // Codec names that are not recognised, H264 included, fall through to 1.0 and leave the
        // product unchanged.
        float codecEfficiency = isCodecH265OrHEVC ? 0.6f : isCodecVP9 ? 0.5f : 1.0f; // VP9效率系数

        float motionAdjustment = 1.0f;
        switch (motionLevel) {
            case LOW_MOTION:
                motionAdjustment = 0.8f;
                break;
            case MEDIUM_MOTION:
                motionAdjustment = 1.0f;
                break;
            case HIGH_MOTION:
                motionAdjustment = 1.2f;
                break;
        }

        return (int) (width * height * frameRate * BPP * motionAdjustment / codecEfficiency);
    }

    // 运动级别的枚举，用于描述视频内容的复杂性
    public enum MotionLevel {
        LOW_MOTION, MEDIUM_MOTION, HIGH_MOTION
    }

    /**
     * 创建前台服务通知
     */
    private Notification createNotification() {
        // On Android 8.0 and later the channel must exist before the builder below uses its id;
        // creating an existing channel again does not add a second one.
        createNotificationChannel();

        Intent notificationIntent = new Intent(this, GameReviewActivity.class);
        // FLAG_IMMUTABLE is required for PendingIntents when targeting Android 12 and later;
        // tapping the notification opens GameReviewActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        return new NotificationCompat.Builder(this, "ScreenCaptureChannel")
                .setContentTitle("Screen Capture")
                .setContentText("Recording your screen")
                .setSmallIcon(R.mipmap.app_icon)
                .setContentIntent(pendingIntent)
                .build();
    }

    private void createNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "ScreenCaptureChannel",
                    "Screen Capture",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(serviceChannel);
            }
        }
    }

    /**
     * Written on the main thread and read in the audio loop, hence volatile; it is true only
     * between a successful AudioRecord setup and the next stop.
     */
    private volatile boolean enableCapture = false;

    private void startAudioCapture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                // 使用 MediaProjection 启动 AudioPlaybackCaptureConfiguration
                AudioPlaybackCaptureConfiguration config = new AudioPlaybackCaptureConfiguration.Builder(mediaProjection)
                        .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                        .build();

                // The size is doubled before the check, so an error code from getMinBufferSize
                // stays negative and is still caught below. At 44,100 Hz, stereo and 16-bit, the
                // stream runs at 176,400 bytes per second.
                int minBufferSize = AudioRecord.getMinBufferSize(44100,
                        AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT) * 2;  // 增加 buffer 大小

                if (minBufferSize <= 0) {
                    LogUtils.e("Invalid buffer size: " + minBufferSize);
                    throw new IllegalStateException("Invalid buffer size: " + minBufferSize);
                }

                // 创建 AudioRecord 实例
                audioRecord = new AudioRecord.Builder()
                        .setAudioPlaybackCaptureConfig(config)
                        .setAudioFormat(new AudioFormat.Builder()
                                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                .setSampleRate(44100)
                                .setChannelMask(AudioFormat.CHANNEL_IN_STEREO)
                                .build())
                        .setBufferSizeInBytes(minBufferSize)
                        .build();

                // A failed build still leaves audioRecord set; the catch block then calls
                // stopAudioCapture, which stops, releases and nulls it.
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    LogUtils.e("AudioRecord initialization failed");
                    throw new IllegalStateException("AudioRecord initialization failed");
                }

                // 使用 ExecutorService 启动音频录制
                enableCapture = true;
                // The flag is raised before submitting so that the loop's first check sees true.
                // Each start creates a new single-thread executor.
                ExecutorService audioExecutor = Executors.newSingleThreadExecutor();
                audioExecutor.submit(() -> recordAudio(minBufferSize));
                // shutdown lets the submitted task finish, then the thread ends.
                audioExecutor.shutdown();
            } catch (Exception e) {
                LogUtils.e("Failed to start audio capture: " + e.getMessage());
                e.printStackTrace();
                // Any failure here leaves the video recording running without audio.
                stopAudioCapture();
            }
        } else {
            // Below Android 10 there is no playback capture, so only a toast is shown and the
            // video records without sound.
            ToastUtils.showShort(getString(R.string.system_not_support_recording_media_sound));
        }
    }

    private void recordAudio(int bufferSize) {
        byte[] audioData = new byte[bufferSize];
        FileOutputStream outputStream = null;
        // A local copy, so that the loop and the cleanup act on the instance this thread started
        // even if another thread replaces or nulls audioRecord.
        AudioRecord record = audioRecord;
        try {
            LogUtils.e("Starting recording...");
            record.startRecording();

            // 确认 AudioRecord 正常启动
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                LogUtils.e("AudioRecord did not start recording successfully.");
                throw new IllegalStateException("AudioRecord did not start recording successfully.");
            }

            // 创建音频文件
            outputStream = new FileOutputStream(audioPath);
            LogUtils.e("Audio recording started");

            // Ends when capture is switched off or when audioRecord stops being this instance; a
            // read of 0 bytes just loops again. The file receives raw 16-bit stereo PCM exactly as
            // read, with no container header.
            while (enableCapture && audioRecord == record) {
                int readBytes = record.read(audioData, 0, audioData.length);
                if (readBytes > 0) {
                    outputStream.write(audioData, 0, readBytes);
                } else if (readBytes < 0) {
                    // 处理不同的读取错误
                    if (readBytes == AudioRecord.ERROR_INVALID_OPERATION) {
                        LogUtils.e("AudioRecord", "Invalid operation: Ensure audio recording is started correctly.");
                    } else if (readBytes == AudioRecord.ERROR_BAD_VALUE) {
                        LogUtils.e("AudioRecord", "Bad value: Check buffer size and arguments.");
                    } else if (readBytes == AudioRecord.ERROR_DEAD_OBJECT) {
                        LogUtils.e("AudioRecord", "Dead object: Audio system might be unavailable.");
                    } else {
                        LogUtils.e("AudioRecord", "Unknown error occurred during audio read.");
                    }
                    // 出现错误，退出录制
                    releaseAudioRecord(record);
                    break;
                }
            }
            LogUtils.e("Audio recording stopped");
        } catch (IOException e) {
            LogUtils.e("Audio recording error: " + e.getMessage());
            e.printStackTrace();
            // Only an IOException from opening or writing the file lands here; the
            // IllegalStateException from the start check leaves the task after the finally block
            // has run.
            releaseAudioRecord(record);  // 出现异常时停止录制
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs on every exit path. releaseAudioRecord acts only on this thread's record and
            // does nothing once it is released, so an earlier call here is harmless.
            releaseAudioRecord(record);
        }
    }

    /**
     * Stops, releases and clears the current audioRecord and also drops the capture flag; does
     * nothing when the field is already null.
     */
    private void stopAudioCapture() {
        if (audioRecord != null) {
            LogUtils.e("Stopping audio capture...");
            enableCapture = false;
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
            LogUtils.e("Audio capture stopped");
        }
    }

    /**
     * If record is still the current instance, the shared field is cleared through
     * stopAudioCapture. Otherwise only that stale instance is stopped and released, and an
     * instance already released is skipped because its state is no longer STATE_INITIALIZED.
     */
    private void releaseAudioRecord(AudioRecord record) {
        if (audioRecord == record) {
            stopAudioCapture();
        } else if (record != null && record.getState() == AudioRecord.STATE_INITIALIZED) {
            record.stop();
            record.release();
        }
    }

    /**
     * Returns the first range that lies wholly inside minFps..maxFps, or ranges[0] when none does,
     * so ranges must be non-empty. From [15,15], [15,30], [30,30], [30,60] with 30..60, [30,30] is
     * picked; if only [15,15] and [7,30] exist, [15,15] is returned.
     */
    private Range<Integer> pickFpsRange(Range<Integer>[] ranges, int minFps, int maxFps) {
        Range<Integer> pickedRange = ranges[0];
        for (Range<Integer> range : ranges) {
            if (range.getLower() >= minFps && range.getUpper() <= maxFps) {
                pickedRange = range;
                break;
            }
        }
        return pickedRange;
    }


    private void configureRecorder() throws IOException, CameraAccessException {
        CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        String[] cameraIds = cameraManager.getCameraIdList();

        // The first camera's AE fps ranges are used only to cap the screen recording frame rate.
        // Without a camera the frame rate stays at OPTIMAL_FRAME_RATE.
        int fps = OPTIMAL_FRAME_RATE;
        if (cameraIds.length > 0) {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraIds[0]);
            Range<Integer>[] fpsRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            Range<Integer> preferredRange = pickFpsRange(fpsRanges, 30, 60);
            // Capped at OPTIMAL_FRAME_RATE: a picked [30,60] still yields 30, and a fallback
            // [15,15] yields 15.
            fps = Math.min(preferredRange.getUpper(), OPTIMAL_FRAME_RATE);
        }

        int videoBitrate = estimateBitrate(screenWidth, screenHeight, fps, "H264", MotionLevel.MEDIUM_MOTION); // 假设使用H264

        // MediaRecorder needs the source set before the output format, and the file, size, encoder
        // and rates set after it.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(videoPath);
        mediaRecorder.setVideoSize(screenWidth, screenHeight);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoEncodingBitRate(3_400_000);
        mediaRecorder.setVideoFrameRate(fps);
    }

    private void startRecording() {
        mediaRecorder = new MediaRecorder();
        try {
            configureRecorder();
            mediaRecorder.prepare();
            int displayFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY :
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR;
            // The recorder's surface is valid only after prepare, so the display is created after
            // that call; the projection's frames then go straight into the encoder.
            virtualDisplay = mediaProjection.createVirtualDisplay(
                    "ScreenCapture",
                    screenWidth, screenHeight, screenDensity,
                    displayFlags,
                    mediaRecorder.getSurface(),
                    null, null);
            // 启动音频录制
            startAudioCapture();
            // The recorder is started last, so audio may already be written before video frames
            // are encoded; an audio failure does not prevent this call.
            mediaRecorder.start();
        } catch (IOException | CameraAccessException e) {
            e.printStackTrace();
            // Only configuration, prepare and camera-query errors land here; stopSelf leads to
            // onDestroy, which releases whatever was already created.
            stopSelf();
        }
    }

    /**
     * Tears down the video side in the order recorder, virtual display, projection; the
     * AudioRecord is left to the audio thread, which exits once enableCapture is false.
     */
    private void releaseResources() {
        try {
            if (mediaRecorder != null) {
                try {
                    // stop throws a RuntimeException when nothing was recorded or the recorder
                    // never started; catching it keeps reset and release running.
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }

            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }

            if (mediaProjection != null) {
                mediaProjection.stop();
                mediaProjection = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
