/*
 * Plays a themed intro video inside the JzvdStd player and decides when the screen may move on by
 * posting a ThemeVideoCompleteEvent on the default EventBus. init reads a CoverConfig and a skin
 * switch from the MMKV store "themeShow". The CoverConfig then controls the top margin, the skip
 * and replay buttons, whether the progress bar shows, and how the end of the video is handled.
 * When skinning is on, changeUiToNormal swaps in skin icons, text styles, the seek bar thumb and
 * seek bar colours. onCompletion and onClick share completionNumber and the overlay visibilities:
 * the video ends, an optional prompt or continue button appears, and a later tap posts the event.
 * Most methods read coverConfig without a null check, so the store must hold a CoverConfig before
 * this view is laid out.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.CoverConfig;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.ThemeVideoCompleteEvent;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LogUtils;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class JzvdStdTikTok extends JzvdStd {
    private View bottomBacView;
    private SeekBar bottom_seek_progress;
    private RelativeLayout videoRl;
    private TextView current, total, skipTv, continueBtn, screenTextTv;
    private ImageView replayIv;
    private FrameLayout surface_container;
    private RelativeLayout continueRl;
    /**
     * Loaded once in init. It is read on almost every state change to decide the skip button,
     * replay button, progress bar and jump behaviour.
     */
    private CoverConfig coverConfig;
    private boolean isTrace;//为false时替换控件皮肤图片
    //是否替换控件颜色
    private boolean isSetSeekBarColor;

    //是否支持暂停逻辑
    private boolean isShowPauseFlag = true;
    //播放完成的次数，为了防止多次执行视频播发结束的代码，做次数限制
    private int completionNumber;

    public JzvdStdTikTok(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JzvdStdTikTok(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        // The layout must contain every id that init looks up, because the later calls on those
        // views are made without null checks.
        return R.layout.dkplayer_layout_theme_show;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        surface_container = findViewById(R.id.surface_container);
        bottomBacView = findViewById(R.id.bottomBacView);
        bottom_seek_progress = findViewById(R.id.bottom_seek_progress);
        current = findViewById(R.id.current);
        total = findViewById(R.id.total);
        videoRl = findViewById(R.id.videoRl);
        replayIv = findViewById(R.id.replayIv);
        skipTv = findViewById(R.id.skipTv);
        screenTextTv = findViewById(R.id.screenTextTv);
        continueRl = findViewById(R.id.continueRl);
        continueBtn = findViewById(R.id.continueBtn);

        // Clicks on these four views go to onClick below, which lets super.onClick run first.
        surface_container.setOnClickListener(this);
        replayIv.setOnClickListener(this);
        skipTv.setOnClickListener(this);
        continueRl.setOnClickListener(this);
        // If the "themeIsTrace" key is missing, isTrace defaults to true, which means no skin is
        // applied.
        coverConfig = MMKV.mmkvWithID("themeShow").decodeParcelable("themeShow", CoverConfig.class);
        isTrace = MMKV.mmkvWithID("themeShow").decodeBool("themeIsTrace", true);
        if (coverConfig != null) {
            int showType = coverConfig.getVideoShowType();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoRl.getLayoutParams();
            // A show type of 1 gives a 40 dp top margin, and any other value gives 20 dp. dp2px
            // converts to pixels for the current screen density.
            if (showType ==1){
                params.topMargin = ConvertUtils.dp2px(40.0F);
            }else{
                params.topMargin = ConvertUtils.dp2px(20.0F);
            }
            videoRl.setLayoutParams(params);
        }
    }

    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro,
                                        int posterImg, int bottomPro, int retryLayout) {
        super.setAllControlsVisiblity(topCon, bottomCon, startBtn, loadingPro, posterImg, bottomPro, retryLayout);
        // The base call sets visibility again on every state change. Hiding the time labels and
        // seek bar afterwards keeps them hidden whenever the progress bar setting is 0.
        if (coverConfig.getVideoProcessBar() == 0) {
            current.setVisibility(GONE);
            bottom_seek_progress.setVisibility(GONE);
            total.setVisibility(GONE);
        }
    }

    @Override
    public void startVideo() {
        // Resetting the state and saving a progress of 0 for the current URL makes the base player
        // start from the beginning instead of a saved position. The replay button relies on this.
        state = STATE_NORMAL;
        JZUtils.saveProgress(getContext(), jzDataSource.getCurrentUrl(), 0L);
        super.startVideo();
        Log.i("JZVD", "startVideo");
    }

    /**
     * Rebuilds the seek bar's progress LayerDrawable with the progress layer tinted to the skin
     * foreground colour and the secondary progress layer tinted to the background colour. Other
     * layers are kept as they are. If the drawable is not a LayerDrawable, nothing changes and the
     * flag stays false, so the next call tries again.
     */
    private void setSeekBar(SeekBar seekBar, SkinBean skinBean) {

        if (isSetSeekBarColor) return;
        Drawable progressDrawable = seekBar.getProgressDrawable();
        if (progressDrawable instanceof LayerDrawable) {
            LayerDrawable progressLayerDrawable = (LayerDrawable) progressDrawable;

            Drawable[] newDrawables = new Drawable[progressLayerDrawable.getNumberOfLayers()];
            for (int i = 0; i < newDrawables.length; i++) {
                Drawable drawable = progressLayerDrawable.getDrawable(i);
                switch (progressLayerDrawable.getId(i)) {
                    case android.R.id.progress:
                        //将进度条的当前进度颜色更改为皮肤配置的前景色
                        drawable = tintDrawable(drawable, Color.parseColor(skinBean.getTaskUi().getMediaUi().getProgress().getFrontResourceColor()));
                        break;
                    case android.R.id.secondaryProgress:
                        //将二级进度条的颜色更改为皮肤配置的背景色
                        drawable = tintDrawable(drawable, Color.parseColor(skinBean.getTaskUi().getMediaUi().getProgress().getBacResourceColor()));
                        break;
                }
                //每一层填充颜色
                newDrawables[i] = drawable;
            }
            // A new LayerDrawable has no layer ids or geometry. The loop below copies them back so
            // the SeekBar can still find its progress layers by id.
            LayerDrawable newProgressLayerDrawable = new LayerDrawable(newDrawables);
            //还原之前的属性
            for (int i = 0; i < newDrawables.length; i++) {
                newProgressLayerDrawable.setId(i, progressLayerDrawable.getId(i));
                // The per-layer gravity, size and inset calls are made only on API level 24 and
                // above.
                if (Build.VERSION.SDK_INT > 23) {
                    newProgressLayerDrawable.setLayerGravity(i, progressLayerDrawable.getLayerGravity(i));
                    newProgressLayerDrawable.setLayerWidth(i, progressLayerDrawable.getLayerWidth(i));
                    // Layer height is capped at 2 px. For example, a height of 6 becomes 2, while
                    // an unset height, reported as -1, stays -1.
                    newProgressLayerDrawable.setLayerHeight(i, Math.min(progressLayerDrawable.getLayerHeight(i), 2));
                    newProgressLayerDrawable.setLayerInsetLeft(i, progressLayerDrawable.getLayerInsetLeft(i));
                    newProgressLayerDrawable.setLayerInsetRight(i, progressLayerDrawable.getLayerInsetRight(i));
                    newProgressLayerDrawable.setLayerInsetTop(i, progressLayerDrawable.getLayerInsetTop(i));
                    newProgressLayerDrawable.setLayerInsetBottom(i, progressLayerDrawable.getLayerInsetBottom(i));
                    newProgressLayerDrawable.setLayerInsetStart(i, progressLayerDrawable.getLayerInsetStart(i));
                    newProgressLayerDrawable.setLayerInsetEnd(i, progressLayerDrawable.getLayerInsetEnd(i));
                }
            }
            seekBar.setProgressDrawable(newProgressLayerDrawable);
            isSetSeekBarColor = true;
        }
    }

    @NonNull
    public Drawable tintDrawable(@NonNull Drawable drawable, @ColorInt int colors) {
        // mutate so the tint does not affect other drawables sharing the same state
        drawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(drawable, colors);
        return drawable;
    }

    @Override
    public void onClickUiToggle() {
        Log.i("JZVD", "click blank  " + state + " ");
    }

    @Override
    public void changeUiToNormal() {
        super.changeUiToNormal();
        // The back button is hidden every time the UI returns to normal.
        backButton.setVisibility(GONE);
        if (!isTrace) {
            //替换播发、暂停按钮图片
            SkinBean skinBean = SkinResourceLoader.getSkinBean();
            // The skin bean is read again on each call, so a change of skin takes effect at the
            // next reset.
            SkinResourceLoader.setSkinImage(startButton, skinBean.getTaskUi().getMediaUi().getPlayIconPath());
            //替换全屏按钮图片
            SkinResourceLoader.setSkinImage(fullscreenButton, skinBean.getTaskUi().getMediaUi().getScreenIconPath());
            SkinResourceLoader.applySkinTextStyle(current, skinBean.getTaskUi().getMediaUi().getProgress().getTimeText().getTextType(), skinBean.getTaskUi().getMediaUi().getProgress().getTimeText().getTextColor());
            SkinResourceLoader.applySkinTextStyle(total, skinBean.getTaskUi().getMediaUi().getProgress().getTimeText().getTextType(), skinBean.getTaskUi().getMediaUi().getProgress().getTimeText().getTextColor());
            SkinResourceLoader.applySkinTextStyle(continueBtn, skinBean.getCutoffPlotUi().getTextType(), skinBean.getCutoffPlotUi().getTextColor());
            SkinResourceLoader.applySkinTextStyle(screenTextTv, skinBean.getCutoffPlotUi().getTextType(), skinBean.getCutoffPlotUi().getTextColor());
            SkinResourceLoader.setSkinBackground(continueRl, skinBean.getCutoffPlotUi().getVideoBtnPath());
            // The thumb image path is built as external files/skin/<skinId>/UI_config followed by
            // the button path. The button path is appended with no separator, so it must start
            // with one.
            int currentTheme =MMKV.mmkvWithID("skin").decodeInt("skinId");
            File skinDir = getContext().getExternalFilesDir("skin");
            // getExternalFilesDir can return null when external storage is unavailable. In that
            // case, or if decoding fails, the default thumb is kept.
            Bitmap bitmap = skinDir == null ? null : BitmapFactory.decodeFile(skinDir.getPath() + "/" + currentTheme + "/UI_config" + skinBean.getTaskUi().getMediaUi().getProgress().getButton_controllerPath());
            if (bitmap != null) {
                // The thumb is always 120 by 120 px, whatever size the source image is.
                Bitmap newBm = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(newBm);
                // A bitmap with no density would otherwise be drawn without scaling. Setting the
                // display's density makes it size like other resources.
                if (bitmapDrawable.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
                    bitmapDrawable.setTargetDensity(getContext().getResources().getDisplayMetrics());
                }
                bottom_seek_progress.setThumb(bitmapDrawable);
            }
            // Only the first call changes the drawable; later calls return at the
            // isSetSeekBarColor check.
            setSeekBar(bottom_seek_progress, skinBean);
        }
        // Skip and replay visibility are set on every reset, whether or not skinning is on.
        if (coverConfig.coverSkip) {
            skipTv.setVisibility(View.VISIBLE);
        } else {
            skipTv.setVisibility(View.GONE);
        }
        if (coverConfig.getVideoReplay() == 1) {
            replayIv.setVisibility(View.VISIBLE);
        } else {
            replayIv.setVisibility(View.GONE);
        }

    }

    @Override
    public void changeUiToPreparing() {
        super.changeUiToPreparing();
    }

    @Override
    public void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
    }

    @Override
    public void changeUiToPlayingClear() {
        super.changeUiToPlayingClear();
    }

    @Override
    public void changeUiToPauseShow() {
        // Once the completion event has been posted, the pause panel is no longer shown.
        if (isShowPauseFlag) {
            super.changeUiToPauseShow();
        }

    }

    @Override
    public void changeUiToPauseClear() {
        super.changeUiToPauseClear();
    }

    @Override
    public void changeUiToComplete() {

        super.changeUiToComplete();
    }

    @Override
    public void changeUiToError() {

        super.changeUiToError();
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
    }

    @Override
    public void onError(int what, int extra) {

        super.onError(what, extra);
        // An error is treated like the end of the video: the same completion event is posted so
        // the screen can move on.
        isShowPauseFlag = false;
        EventBus.getDefault().post(new ThemeVideoCompleteEvent());
    }

    @Override
    public void onCompletion() {
        completionNumber++;
        // Only the first completion per playback runs. onStatePlaying resets the count.
        if (completionNumber <= 1) {
            LogUtils.e("JZVD", String.valueOf(state));
            startButton.setVisibility(View.GONE);
            // Jump type 0 moves on at once, 1 waits for a tap on the prompt text, and 2 waits for
            // the continue button. Any other value only hides the start button.
            int jumpOverType = coverConfig.getJumpOverType();
            if (jumpOverType == 0) {//当跳转类型为视频播放完成时则直接跳转
                isShowPauseFlag = false;
                EventBus.getDefault().post(new ThemeVideoCompleteEvent());
            } else if (jumpOverType == 1) {//显示提示文字，点击画面后跳转
                screenTextTv.setText(coverConfig.getScreenText());
                Animation animation = AnimationHelper.createFadeAnimation(0f, 1.0f, 1000);
                screenTextTv.startAnimation(animation);
                screenTextTv.setVisibility(View.VISIBLE);
                // The background view under the prompt is hidden again in onStatePlaying.
                bottomBacView.setVisibility(View.VISIBLE);
            } else if (jumpOverType == 2) {//显示继续按钮，点击后跳转
                continueBtn.setText(coverConfig.getScreenBtnText());
                Animation animation = AnimationHelper.createFadeAnimation(0f, 1.0f, 1000);
                continueRl.startAnimation(animation);
                continueRl.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setScreenFullscreen() {
        super.setScreenFullscreen();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        // This sets a static display type on Jzvd, so it applies to every player, not only this
        // one.
        Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own buttons first. The branches below add the behaviour for
        // the four views registered in init.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.surface_container) {
            // With jump type 0, a tap pauses only when the progress bar setting is 1, but a paused
            // video resumes whatever that setting is.
            if (coverConfig.getJumpOverType() == 0) {
                if (state == STATE_PLAYING) {
                    if (coverConfig.getVideoProcessBar() == 1) {
                        Jzvd.goOnPlayOnPause();
                    }
                } else if (state == STATE_PAUSE) {
                    Jzvd.goOnPlayOnResume();
                }
            } else if (coverConfig.getJumpOverType() == 1) {
                // With jump type 1, once the prompt text is showing, any tap on the video posts
                // the completion event. Before that, taps pause and resume as with type 0.
                if (screenTextTv.getVisibility() == View.VISIBLE) {
                    isShowPauseFlag = false;
                    EventBus.getDefault().post(new ThemeVideoCompleteEvent());
                } else {
                    if (state == STATE_PLAYING) {
                        if (coverConfig.getVideoProcessBar() == 1) {
                            Jzvd.goOnPlayOnPause();
                        }
                    } else if (state == STATE_PAUSE) {
                        Jzvd.goOnPlayOnResume();
                    }
                }
            } else if (coverConfig.getJumpOverType() == 2) {
                // With jump type 2, taps on the video do nothing while the continue button is
                // showing, so only the button moves the screen on.
                if (continueRl.getVisibility() != View.VISIBLE) {
                    if (state == STATE_PLAYING) {
                        if (coverConfig.getVideoProcessBar() == 1) {
                            Jzvd.goOnPlayOnPause();
                        }
                    } else if (state == STATE_PAUSE) {
                        Jzvd.goOnPlayOnResume();
                    }
                }
            }
        } else if (id == R.id.replayIv) {
            // Uses the startVideo override above, so replay always starts from 0.
            startVideo();
        } else if (id == R.id.skipTv) {
            isShowPauseFlag = false;
            EventBus.getDefault().post(new ThemeVideoCompleteEvent());
        } else if (id == R.id.continueRl) {
            // The visibility check ignores clicks that arrive while the continue button is hidden.
            if (continueRl.getVisibility() == View.VISIBLE) {
                isShowPauseFlag = false;
                EventBus.getDefault().post(new ThemeVideoCompleteEvent());
            }
        }
    }


    @Override
    public void onStateNormal() {
        super.onStateNormal();

    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();

    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        // Clears the end-of-video overlays and their animations, so a replay or resume starts with
        // a clean screen.
        bottomBacView.setVisibility(View.GONE);
        screenTextTv.clearAnimation();
        screenTextTv.setVisibility(View.GONE);
        continueRl.clearAnimation();
        continueRl.setVisibility(View.GONE);
        //播放完成的个数归零
        completionNumber = 0;
    }

    @Override
    public void onStatePause() {
        // Without the flag, the base pause UI is skipped. The progress controls are still hidden
        // below either way.
        if (isShowPauseFlag) {
            super.onStatePause();
        }

        // Repeats the hiding done in setAllControlsVisiblity, because pausing can make these views
        // visible again.
        if (coverConfig.getVideoProcessBar() == 0) {
            current.setVisibility(GONE);
            bottom_seek_progress.setVisibility(GONE);
            total.setVisibility(GONE);
        }

    }

    @Override
    public void onStateError() {
        super.onStateError();
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        LogUtils.e("JZVD", "Auto complete");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        Log.i("JZVD", "Seek position ");
    }

    /**
     * Left empty, so no network warning dialog is shown before playback.
     */
    @Override
    public void showWifiDialog() {
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        super.onVideoSizeChanged(width, height);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false skips the base class's touch handling on the video surface, so drag
        // gestures are not processed here. Plain taps still reach onClick.
        return false;
    }

    @Override
    public void autoFullscreen(float x) {
        super.autoFullscreen(x);
        Log.i("JZVD", "auto Fullscreen");
    }

    @Override
    public void gotoFullscreen() {
        super.gotoFullscreen();
        Log.i("JZVD", "goto Fullscreen");
    }

    @Override
    public void gotoNormalScreen() {
        super.gotoNormalScreen();
        Log.i("JZVD", "quit Fullscreen");

        // When skinning is on, the skinned fullscreen icon is set again after leaving fullscreen.
        if (!isTrace) {
            SkinBean skinBean = SkinResourceLoader.getSkinBean();
            SkinResourceLoader.setSkinImage(fullscreenButton, skinBean.getTaskUi().getMediaUi().getScreenIconPath());
        }

    }
}
