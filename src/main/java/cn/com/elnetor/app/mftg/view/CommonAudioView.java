package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.event.GameNewActivity;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;

import com.tencent.mmkv.MMKV;

import java.io.IOException;

/**
 * Audio player view made of a play button, a seek bar and two time labels. The seek bar always
 * runs 0 to 100 as a percentage of the duration. The MediaPlayer only exists after setAudioSource
 * has passed its empty-URL check. It is released when the view leaves its window and made again
 * for the same source when the view comes back.
 */
public class CommonAudioView extends RelativeLayout {

    private View mainLayout;
    private ProgressBar loadingBar;
    //播放/暂停按钮
    private ImageButton playButton;
    //进度条
    private SeekBar progressBar;

    //起始时间
    private TextView startTimeView;
    //结束时间
    private TextView finishTimeView;

    private MediaPlayer mediaPlayer;

    //时长,ms
    private int duration;

    private boolean canAudioPlay = false;

    // The source last given to initAudioView, to make the player again on re-attach.
    private long audioOid;
    private String audioSource;

    public CommonAudioView(Context context) {
        super(context);
        initViews();
    }

    public CommonAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CommonAudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
    private void initViews() {
        LayoutInflater.from(this.getContext()).inflate(R.layout.layout_common_audio, this);
        mainLayout = findViewById(R.id.audio_main_layout);
        loadingBar = findViewById(R.id.loading);
        playButton = findViewById(R.id.audio_btn);
        progressBar = findViewById(R.id.audio_progress);
        startTimeView = findViewById(R.id.tv_start_time);
        finishTimeView = findViewById(R.id.tv_finish_time);
    }


    /**
     * Runs only after the asynchronous prepare finishes, because the duration cannot be read from
     * the player before that. Until then the loading bar stays visible.
     */
    private void onPrepared(MediaPlayer mp) {
        loadingBar.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        progressBar.setMax(100);
        duration = mediaPlayer.getDuration();
        finishTimeView.setText(StringUtils.formatDurationMs(duration));
    }


    /**
     * Stops the progress ticker and rewinds the bar. Without removeCallbacks the ticker could post
     * once more after playback ends.
     */
    private void onCompletion(MediaPlayer mp) {
        playButton.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        playButton.removeCallbacks(progressTicker);
    }

    private void onPlayButtonClick(View v) {
        if (!mediaPlayer.isPlaying()) {
            play();
        } else {
            pauseAudio();
        }
    }

    private void play() {
        try {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                playButton.setVisibility(GONE);
                // When the last play reached the end, rewind to 0 so that start() replays from the
                // beginning.
                if (mediaPlayer.getCurrentPosition() == mediaPlayer.getDuration()) {
                    mediaPlayer.seekTo(0);
                }

                mediaPlayer.start();
                // Starts the once-per-second progress loop. pause(), stopPlayback() and
                // onCompletion() remove it.
                playButton.post(progressTicker);
            }
        }  catch (Exception e) {
            ToastHelper.showCenterToast(getContext().getString(R.string.play_error_msg));
            e.printStackTrace();
        }
    }

    private void seekToProgress(int progress, SeekBar seekBar) {
        if (null == mediaPlayer) {
            return;
        }
        int duration = mediaPlayer.getDuration();
        if (duration <= 0) {
            return;
        }
        // The 1.0 forces floating-point division; in int division every progress below max would
        // give 0. Example: progress 25 of 100 with a 200000 ms duration seeks to 50000 ms.
        int seekPosition = (int) (progress / (seekBar.getMax() * 1.0) * duration);
        mediaPlayer.seekTo(seekPosition);
    }

    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            int position = updateProgress();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // Schedules the next tick on the next whole-second boundary: at 2350 ms the delay
                // is 650 ms. The loop stops itself once playback is no longer running.
                progressBar.postDelayed(progressTicker, 1000 - position % 1000);
            }
        }
    };

    private int updateProgress() {
        if (null == mediaPlayer) {
            return 0;
        }
        int currentPosition = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        if (progressBar != null && duration > 0) {
            // The 100L keeps the product in long, because currentPosition * 100 would overflow int
            // past about 21.4 million ms. Example: 90000 of 180000 ms gives 50.
            progressBar.setProgress((int) (currentPosition * 100L / duration));
        }
        startTimeView.setText(StringUtils.formatDurationMs(currentPosition));
        return currentPosition;
    }

    private String getAudioUrl(long oid, String url) {
        return CommonUtil.getImagePath(url, null, -1);
    }

    public boolean getCanAudioPlay() {
        return canAudioPlay;
    }

    public void initAudioView(long oid, String videoUrl) {
        SkinBean skinBean = SkinResourceLoader.getSkinBean();
        SkinResourceLoader.setSkinBackground(mainLayout, skinBean.getTaskUi().getMediaUi().getAudioBacImagePath());
        SkinResourceLoader.setSkinImage(playButton, skinBean.getTaskUi().getMediaUi().getPlayIconPath());
        SkinResourceLoader.applySkinTextStyle(startTimeView, skinBean.getTaskUi().getMediaUi().getProgress().getTimeText().getTextType(), skinBean.getTaskUi().getMediaUi().getProgress().getTimeText().getTextColor());
        SkinResourceLoader.applySkinTextStyle(finishTimeView, skinBean.getTaskUi().getMediaUi().getProgress().getTimeText().getTextType(), skinBean.getTaskUi().getMediaUi().getProgress().getTimeText().getTextColor());

        int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
        Bitmap originalBitmap = BitmapFactory.decodeFile(this.getContext().getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + skinBean.getTaskUi().getMediaUi().getProgress().getButton_controllerPath());
        int targetHeight = 120;
        int targetWidth = 120;
        // The seek-bar thumb is always scaled to 120 x 120 pixels, whatever size the skin image
        // has.
        if (originalBitmap != null) {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, targetWidth, targetHeight, true);
            BitmapDrawable thumb  = new BitmapDrawable(scaledBitmap);

            // A bitmap with no density is given the screen density, so the drawable is sized the same
            // way as other resources.
            if(thumb.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
                thumb.setTargetDensity(this.getContext().getResources().getDisplayMetrics());
            }
            progressBar.setThumb(thumb);
        }
        playButton.setVisibility(View.VISIBLE);
        // The skin and play button are applied even for an empty URL. Returning here leaves any
        // existing player untouched.
        if (StringUtils.isEmpty(videoUrl)) {
            return;
        }

        progressBar.setMax(100);
        progressBar.setProgress(0);
        mainLayout.setVisibility(View.VISIBLE);

        // A previous player is reset and released before a new one is created, so reusing the view
        // for another source drops the old stream and its listeners.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
        }
        String audioUrl = getAudioUrl(oid, videoUrl);
        // An empty result or the literal text "null" counts as invalid. The method clears the
        // earlier listeners and canAudioPlay, then returns.
        if (audioUrl.equals("") || audioUrl.equals("null")) {
            canAudioPlay = false;
            playButton.setOnClickListener(null);
            progressBar.setOnSeekBarChangeListener(null);
            mainLayout.setOnClickListener(null);
            ToastHelper.showCenterToast(getContext().getString(R.string.invalid_audio));
            return;
        }
        audioOid = oid;
        audioSource = videoUrl;
        //点击音频布局时暂停播放
        mainLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    playButton.setVisibility(View.VISIBLE);
                    mediaPlayer.pause();
                }
            }
        });
        mediaPlayer.setOnPreparedListener(mp -> onPrepared(mp));
        mediaPlayer.setOnCompletionListener(mp -> onCompletion(mp));
        //SeekBar拖动监听
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. Without this check, the ticker's setProgress calls
                // would seek back into the stream every second.
                if (fromUser) {
                    seekToProgress(progress, seekBar);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        playButton.setOnClickListener(v -> onPlayButtonClick(v));
        try {
            // Playback goes through the GameActivity proxy URL, not the resolved URL.
            Uri uri = Uri.parse(GameNewActivity.getInstance().getProxy().getProxyUrl(audioUrl));
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(getContext(), uri);
            // prepareAsync returns at once, so canAudioPlay means preparation started, not that
            // the audio is ready.
            mediaPlayer.prepareAsync();
            canAudioPlay = true;
        }  catch (IOException e) {
            ToastHelper.showCenterToast(getContext().getString(R.string.aliyun_not_supported_audio));
            e.printStackTrace();
        }
    }

    public void pauseAudio() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                playButton.setVisibility(View.VISIBLE);
                mediaPlayer.pause();
            }
            // The ticker is removed even when nothing was playing.
            playButton.removeCallbacks(progressTicker);
        } catch (Exception e) {

        }
    }

    /**
     * View被移除的时候调用
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pausing here stops the ticker once the view leaves the window; then the player is
        // released, and onAttachedToWindow makes it again if the view comes back.
        if (playButton != null) {
            pauseAudio();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mediaPlayer == null && audioSource != null) {
            initAudioView(audioOid, audioSource);
        }
    }

    public void stopAudio() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                playButton.setVisibility(View.VISIBLE);
                mediaPlayer.pause();
            }
            playButton.removeCallbacks(progressTicker);
        } catch (Exception e) {

        }
    }
}
