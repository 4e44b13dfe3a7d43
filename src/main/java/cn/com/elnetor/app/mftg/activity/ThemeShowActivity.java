/*
 * Plays a theme's intro story as either a video or an image with optional looping background
 * music, and then passes the stored trip and team on to the next screen. onCreate reads the trip
 * and team from BundleStore and the media addresses from the intent, then branches on themeType:
 * type 1 goes to playVideo, type 0 goes to loadCover and showCover, and anything else ends at
 * once. Video and music stream through one lazily built HttpProxyCacheServer. Cover images are
 * cached in the same per-trip folder that the proxy uses. Every route ends in themeComplete, which
 * picks the next activity from the "from" extra and finishes.
 */
package cn.com.elnetor.app.mftg.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.catchone.activity.TraceActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.mftg.event.GameNewActivity;
import cn.com.elnetor.app.mftg.funbase.CoverConfig;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.ThemeVideoCompleteEvent;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.view.JzvdStdTikTok;
import cn.com.elnetor.app.mftg.view.ThemeShowScrollView;
import cn.jzvd.Jzvd;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import com.danikula.videocache.HttpProxyCacheServer;

import store.BundleStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.bumptech.glide.request.target.SimpleTarget;
import com.gyf.immersionbar.ImmersionBar;
import com.bumptech.glide.request.transition.Transition;

/**
 * 主题剧情动画页
 */
public class ThemeShowActivity extends BaseActivity implements ThemeShowScrollView.OnScrollChangeListener {

    private RelativeLayout continueLayout;//点击继续控件
    private RelativeLayout imageLayout;//图片布局
    private RelativeLayout videoLayout;//视频布局
    private TripBean trip;//任务行程单
    private TeamInfoBean teamInfo;
    private int themeType;//主题类型
    private String videoPath;//视频地址
    private String imagePath;//图片地址
    private String musicPath;//音频地址
    private String sourceFrom;//来源
    private String endTime;//结束时间
    /**
     * Creation type taken from the "mCreatedType" extra; it keeps 0 when the extra is absent and
     * is forwarded only to the trace screens.
     */
    private int createdType;
    private SubsamplingScaleImageView imageView;
    private ImageView centerImageView;
    private TextView continueButton;
    private View bottomBackView;
    private LinearLayout bottomLayout;
    private TextView screenTextView;
    private View maskView;
    private ThemeShowScrollView scrollView;
    private JzvdStdTikTok videoPlayer;

    /**
     * Background-music player; it is created by playMusic, toggled by the music icon, and released
     * in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private ImageView playMusicView;
    /**
     * Spins the music icon once the player is prepared; it stays null until then, so the icon
     * handler checks it before pausing or resuming.
     */
    private ObjectAnimator musicRotateAnimator;
    /**
     * Cache proxy for video and music; it is built on first use by getProxy and shut down in
     * onDestroy.
     */
    private HttpProxyCacheServer proxy;
    /**
     * Records whether onPause stopped music that was playing, so onRestart resumes only that music
     * and leaves music the user paused alone.
     */
    private boolean musicPausedByLifecycle;

    /**
     * Copies a downloaded file into the cache folder with a 1 KB buffer; any failure is only
     * printed, so a missing cache copy just means the next visit downloads again.
     */
    private void copyFile(File file, String dirPath, String fileName) {
        File targetFile = new File(dirPath, fileName);
        try (InputStream fin = new FileInputStream(file);
             OutputStream out = new FileOutputStream(targetFile)) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fin.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.flush();
            out.close();
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the proxy over <external files>/resource/<trip model id>, the same folder that
     * loadCover checks, so proxied media and cover images share one per-trip cache.
     */
    private HttpProxyCacheServer newProxy() {
        String cacheDir = getExternalFilesDir("resource").getPath() + "/" + trip.getMyTripModelId();
        HttpProxyCacheServer proxy = new HttpProxyCacheServer.Builder(this)
                .cacheDirectory(FileUtils.getFileByPath(cacheDir))
                .fileNameGenerator(url -> {
                    //缓存文件名取地址最后一段，去掉查询参数
                    String name = url.substring(url.lastIndexOf("/") + 1);
                    // For example, ".../media/intro.mp4?v=2" is cached as "intro.mp4"; addresses
                    // that differ only in query parameters therefore share one cache file.
                    return name.contains("?") ? name.substring(0, name.indexOf("?")) : name;
                })
                .build();
        return proxy;
    }

    /**
     * Plays the video through the cache proxy: show type 1 plays once inside this page's player,
     * and any other value opens the library's fullscreen player instead.
     */
    private void playVideo(final String str) {
        String proxyUrl = getProxy().getProxyUrl(str);
        if (trip.getCoverConfig().getVideoShowType() == 1) {
            //本页面内播放
            videoPlayer.setUp(proxyUrl, "");
            videoPlayer.setMediaInterface(JZMediaExo.class);
            videoPlayer.jzDataSource.looping = false;
            videoPlayer.startVideo();
        } else {
            //全屏幕播放
            Jzvd.startFullscreenDirectly(this, JzvdStdTikTok.class, proxyUrl, "");
        }
    }

    /**
     * Static weak handle to the live activity; getProxy reads the proxy through it, so onCreate
     * must set it before any media call.
     */
    private static WeakReference<ThemeShowActivity> instance;

    /**
     * 主题展示动画完成之后，跳转不同类型的页面
     */
    private void themeComplete() {
        //来自BaseActivity
        if ("BaseActivity".equals(sourceFrom)) {
            // This branch also sets currentTrip and clears needFinish before the shared bundle
            // entries are stored.
            BundleStore.getInstance().currentTrip = trip;
            BundleStore.getInstance().needFinish = false;
            BundleStore.getInstance().put("bundle.trip", trip);
            BundleStore.getInstance().put("bundle.my.team", teamInfo);
            Intent intent = new Intent(this, GameNewActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            //来自EventDetailAty
        } else if ("EventDetailAty".equals(sourceFrom)) {
            // Unlike the BaseActivity branch, this one stores the trip through setTrip and leaves
            // needFinish untouched.
            BundleStore.getInstance().setTrip(trip);
            BundleStore.getInstance().put("bundle.trip", trip);
            BundleStore.getInstance().put("bundle.my.team", teamInfo);
            Intent intent = new Intent(this, GameNewActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            //接取任务(ReceiveTaskActivity)
        } else if ("ReceiveTaskActivity".equals(sourceFrom)) {
            // The trace screens get the trip and team both from BundleStore and as intent extras,
            // together with the creation type and map style.
            BundleStore.getInstance().put("bundle.trip", trip);
            BundleStore.getInstance().put("bundle.my.team", teamInfo);
            Intent intent = new Intent(this, TraceActivity.class);
            intent.putExtra("mCreatedType", createdType);
            intent.putExtra("mapStyle", trip.getMapStyle());
            intent.putExtra("bundle.trip", trip);
            intent.putExtra("bundle.my.team", teamInfo);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            //抢任务(GrabReceiveTaskActivity)
        } else if ("GrabReceiveTaskActivity".equals(sourceFrom)) {
            BundleStore.getInstance().put("bundle.trip", trip);
            BundleStore.getInstance().put("bundle.my.team", teamInfo);
            Intent intent = new Intent(this, GrabTraceActivity.class);
            intent.putExtra("mCreatedType", createdType);
            intent.putExtra("bundle.trip", trip);
            intent.putExtra("bundle.my.team", teamInfo);
            intent.putExtra("mapStyle", trip.getMapStyle());
            // Only the grab flow forwards the end time, which stays null when onCreate found no
            // "endTime" extra.
            intent.putExtra("endTime", endTime);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        // This always runs, so an unknown or null source simply closes the page without opening
        // anything.
        finish();
    }

    /**
     * 点击继续处理
     */
    private void onContinueClick(final View v) {
        // Taps count only in "tap screen" mode (jump-over type 1), and only once the hint text is
        // visible, which is either at once for covers that fit the screen or after onScrollToEnd.
        // Button mode (type 2) finishes through continueLayout's own listener.
        if (trip.getCoverConfig().getJumpOverType() == 1) {
            if (screenTextView.getVisibility() == View.VISIBLE) {
                themeComplete();
            }
        }
    }

    /**
     * Same gate as onContinueClick, used for taps on the scrollable full-width image.
     */
    private void onImageClick(final View v) {
        if (trip.getCoverConfig().getJumpOverType() == 1) {
            if (screenTextView.getVisibility() == View.VISIBLE) {
                themeComplete();
            }
        }
    }

    /**
     * 显示图片
     *
     * @param coverConfig 封面配置
     * @param resource    图片文件
     * @param musicUrl    背景音乐地址
     */
    private void showCover(CoverConfig coverConfig, File resource, String musicUrl) {
        // Show type 1 fixes the image at screen width so that a tall image scrolls vertically;
        // show type 2 fits the whole image on screen.
        if (coverConfig.getPicShowType() == 1) {
            imageView.setVisibility(View.VISIBLE);
            centerImageView.setVisibility(View.GONE);
            //图片实际宽高
            int imageW = BitmapFactory.decodeFile(resource.getAbsolutePath()).getWidth();
            int imageH = BitmapFactory.decodeFile(resource.getAbsolutePath()).getHeight();
            //屏幕宽高
            int screenW = ScreenUtils.getScreenWidth();
            int screenH = ScreenUtils.getScreenHeight();
            //缩放比
            float scale = screenW / (imageW * 1.0f);
            imageView.setMinScale(scale);
            imageView.setMaxScale(scale);
            imageView.setMinimumScaleType(4);
            //根据File加载图片
            imageView.setImage(ImageSource.uri(Uri.fromFile(resource)));
            //图片显示宽度等于屏幕宽度
            imageView.setMinimumWidth(screenW);
            //判断是否需要滑动，然后显示相应的View
            if (imageH * scale > screenH) {
                bottomBackView.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                AnimationHelper.startFloating(this, bottomLayout);
            } else {
                //显示点击文字或按钮(完成之后直接跳转下一界面)
                Animation animation = AnimationHelper.createFadeAnimation(0, 1, 1000);
                if (coverConfig.getJumpOverType() == 1) {
                    bottomBackView.setVisibility(View.VISIBLE);
                    screenTextView.startAnimation(animation);
                    screenTextView.setVisibility(View.VISIBLE);
                } else if (coverConfig.getJumpOverType() == 2) {
                    continueLayout.startAnimation(animation);
                    continueLayout.setVisibility(View.VISIBLE);
                }
                //隐藏滑动提示View
                bottomLayout.setVisibility(View.GONE);
            }
        } else if (coverConfig.getPicShowType() == 2) {
            //显示图片(完整显示，不显示多余的部分)
            imageView.setVisibility(View.GONE);
            centerImageView.setVisibility(View.VISIBLE);
            centerImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            centerImageView.setImageURI(Uri.fromFile(resource));
            //显示点击文字或按钮(完成之后直接跳转下一界面)
            Animation animation = AnimationHelper.createFadeAnimation(0, 1, 1000);
            if (coverConfig.getJumpOverType() == 1) {
                bottomBackView.setVisibility(View.VISIBLE);
                screenTextView.startAnimation(animation);
                screenTextView.setVisibility(View.VISIBLE);
            } else if (coverConfig.getJumpOverType() == 2) {
                continueLayout.startAnimation(animation);
                continueLayout.setVisibility(View.VISIBLE);
            }
            //隐藏滑动提示View
            bottomLayout.setVisibility(View.GONE);
            // Only the fitted image forwards taps here; the scrollable image's listener is set in
            // onCreate.
            centerImageView.setOnClickListener(v -> onContinueClick(v));
        }
        // Music starts only after the cover is shown, and an empty or "null" address skips it.
        if (musicUrl != null && !"".equals(musicUrl) && !"null".equals(musicUrl)) {
            playMusic(musicUrl);
        }
    }

    /**
     * 加载图片、处理数据等
     *
     * @param musicPath 背景音乐地址
     * @param url       图片地址
     */
    @SuppressLint("CheckResult")
    private void loadCover(final String musicPath, final String url) {
        // Fills in the skip text for the current mode before the image loads, so it is ready when
        // showCover fades it in.
        final CoverConfig coverConfig = trip.getCoverConfig();
        //设置底部文字
        if (coverConfig.getJumpOverType() == 1) {
            screenTextView.setText(coverConfig.getScreenText());
        } else if (coverConfig.getJumpOverType() == 2) {
            continueButton.setText(coverConfig.getScreenBtnText());
        }
        //不允许放大缩小、移动
        imageView.setQuickScaleEnabled(false);
        imageView.setPanEnabled(false);
        imageView.setZoomEnabled(false);

        // The cache name is the last path segment of the image address, and here any query string
        // is kept.
        String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
        String cacheDir = getExternalFilesDir("resource").getPath() + "/" + trip.getMyTripModelId();
        final String cachePath = cacheDir + "/" + fileName;
        File resource = new File(cachePath);
        // A cached copy from an earlier visit is shown right away; otherwise Glide downloads the
        // image, shows it, and copies it into the cache.
        if (FileUtils.isFileExists(resource)) {
            //已经缓存--本地加载
            showCover(coverConfig, resource, musicPath);
        } else {
            //没有缓存--网络加载
            Glide.with(this).load(url).downloadOnly(new SimpleTarget<File>() {
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    // If the download fails, the story is skipped and the flow moves on to the
                    // next screen.
                    themeComplete();
                }

                @Override
                public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                    showCover(coverConfig, resource, musicPath);
                    // The copy runs after showCover, so showing the image does not wait for the
                    // cache write.
                    copyFile(resource, cacheDir, fileName);
                }
            });
        }
    }

    /**
     * 开始旋转动画
     */
    private void startRotation() {
        // One full turn every 5000 ms at a constant speed, restarting forever until it is paused
        // from the icon.
        musicRotateAnimator = ObjectAnimator.ofFloat(playMusicView, "rotation", 0f, 360f);
        musicRotateAnimator.setInterpolator(new LinearInterpolator());//匀速
        musicRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);//一直保持无线循环
        musicRotateAnimator.setDuration(5000);
        musicRotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        musicRotateAnimator.start();
    }

    /**
     * 播放音乐,开始旋转logo
     */
    private void playMusic(String url) {
        // Streams through the cache proxy so the track is stored locally, and loops it.
        if (url != null) {
            String proxyUrl = getProxy().getProxyUrl(url);
            Uri uri = Uri.parse(proxyUrl);
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(this, uri);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setLooping(true); //设置为循环播放
                // Preparation is asynchronous, so playback and the spin both start in onPrepared.
                mediaPlayer.prepareAsync();

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        Log.e("MediaPlayer ", "开始播放");
                        //播放
                        mp.start();
                        //开启旋转的动画
                        startRotation();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 结束过渡动画
     */
    @Override
    public void finish() {
        // Each close of this page uses the theme fade pair, including the close that themeComplete
        // performs after starting the next screen.
        super.finish();
        overridePendingTransition(R.anim.theme_show_alpha_in, R.anim.theme_show_alpha_out);
    }

    /**
     * Lazily creates one proxy and stores it on the activity held by the static reference. That
     * reference must be set, which onCreate does first, and it is cleared in onDestroy.
     */
    public HttpProxyCacheServer getProxy() {
        HttpProxyCacheServer proxy;
        if (instance.get().proxy == null) {
            proxy = newProxy();
            instance.get().proxy = proxy;
        } else {
            proxy = instance.get().proxy;
        }
        return proxy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_theme);
        // This must come before playVideo and loadCover, because both reach getProxy.
        instance = new WeakReference<>(this);
        ImmersionBar.with(ThemeShowActivity.this)
                .transparentNavigationBar()
                .fitsSystemWindows(false)
                .navigationBarColor(R.color.white)
                .init();
        // Registration is paired with the unregister call in onDestroy, and it lets
        // taskDialogDismiss receive video-complete events.
        EventBus.getDefault().register(this);
        continueLayout = findViewById(R.id.continueRl);
        imageLayout = findViewById(R.id.imageRl);
        videoLayout = findViewById(R.id.videoRl);
        maskView = findViewById(R.id.view);
        //启动透明化动画
        Animation animation = AnimationHelper.createFadeAnimation(1, 0, 2000);
        maskView.startAnimation(animation);
        bottomBackView = findViewById(R.id.bottomBacView);
        scrollView = findViewById(R.id.scrollView);
        scrollView.setOnScrollChangeListener(this);
        imageView = findViewById(R.id.imageView);
        centerImageView = findViewById(R.id.centerIv);
        bottomLayout = findViewById(R.id.ll);
        continueButton = findViewById(R.id.continueBtn);
        screenTextView = findViewById(R.id.screenTextTv);
        playMusicView = findViewById(R.id.play_music);
        videoPlayer = findViewById(R.id.jz_video);
        //播放或暂停音乐，控制旋转动画
        playMusicView.setOnClickListener(v -> {
            try {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        if (musicRotateAnimator != null) {
                            musicRotateAnimator.pause();
                        }
                    } else {
                        mediaPlayer.start();
                        if (musicRotateAnimator != null) {
                            musicRotateAnimator.resume();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // In button mode, the continue button finishes the story directly with no visibility
        // check.
        continueLayout.setOnClickListener(v -> {
            themeComplete();
        });
        Intent intent = getIntent();
        // The trip and team come from the shared store rather than from the intent; later code
        // dereferences trip, so it must already be stored.
        trip = (TripBean) BundleStore.getInstance().get("bundle.trip");
        teamInfo = (TeamInfoBean) BundleStore.getInstance().get("bundle.my.team");
        if (intent.hasExtra("mCreatedType")) {
            createdType = intent.getIntExtra("mCreatedType", 0);
        }
        if (intent.hasExtra("endTime")) {
            endTime = intent.getStringExtra("endTime");
        }
        sourceFrom = intent.getStringExtra("from");
        themeType = intent.getIntExtra("themeType", -1);
        videoPath = CommonUtil.getImagePath(intent.getStringExtra("videoUrl"), null, -1);
        imagePath = CommonUtil.getImagePath(intent.getStringExtra("imageUrl"), null, -1);
        String musicUrl = intent.getStringExtra("imageBacMusicUrl");
        // Any music address other than null, empty or "null" is resolved through getImagePath;
        // otherwise musicPath becomes "", which showCover skips.
        if (musicUrl != null && !"".equals(musicUrl) && !"null".equals(musicUrl)) {
            musicPath = CommonUtil.getImagePath(intent.getStringExtra("imageBacMusicUrl"), null, -1);
        } else {
            musicPath = "";
        }
        intent.getBooleanExtra("isSkip", false);
        // A video theme with no usable address, or an image theme with no usable image, goes
        // straight to themeComplete.
        if (themeType == 1) {//视频主题
            if (videoPath != null && !"null".equals(videoPath) && !"".equals(videoPath)) {
                //显示视频View
                videoLayout.setVisibility(View.VISIBLE);
                //隐藏图片View
                imageLayout.setVisibility(View.GONE);
                Jzvd.setCurrentJzvd(videoPlayer);
                playVideo(videoPath);
            } else {
                themeComplete();
            }
        } else if (themeType == 0) {//图片主题
            if (imagePath != null && !"null".equals(imagePath) && !"".equals(imagePath)) {
                // Skin styling for the continue button and hint text applies to every trip whose
                // attribute is not "TRACE".
                if (!trip.getAttribute().equals("TRACE")) {
                    //使用皮肤
                    SkinBean skinBean = SkinResourceLoader.getSkinBean();
                    SkinResourceLoader.setSkinBackground(continueLayout, skinBean.getCutoffPlotUi().getImageBtnPath());
                    SkinResourceLoader.applySkinTextStyle(continueButton, skinBean.getCutoffPlotUi().getTextType(), skinBean.getCutoffPlotUi().getTextColor());
                    SkinResourceLoader.applySkinTextStyle(screenTextView, skinBean.getCutoffPlotUi().getTextType(), skinBean.getCutoffPlotUi().getTextColor());
                }
                //显示图片View
                videoLayout.setVisibility(View.GONE);
                imageLayout.setVisibility(View.VISIBLE);
                //判断是否有音乐
                if (musicPath != null && !"".equals(musicPath) && !"null".equals(musicPath) && !musicPath.equals("https://image.media-host.example/")) {
                    playMusicView.setVisibility(View.VISIBLE);
                } else {
                    playMusicView.setVisibility(View.GONE);
                }
                loadCover(musicPath, imagePath);
                imageView.setOnClickListener(it -> onImageClick(it));
            } else {
                themeComplete();
            }
        } else {
            // An unknown theme type shows an error toast and then moves on, so the flow never
            // stops on this page.
            ToastHelper.showCenterToast(getString(R.string.resource_error));
            themeComplete();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped only if it is playing, then released and nulled.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        EventBus.getDefault().unregister(this);
        // Only video themes set up the shared video player, so only they release it.
        if (themeType == 1) {
            Jzvd.releaseAllVideos();
        }
        // The static reference is cleared only if it still points to this instance, so a newer
        // activity's reference is not wiped out.
        if (instance != null && this == instance.get()) {
            instance.clear();
            instance = null;
        }
        if (proxy != null) {
            proxy.shutdown();
            proxy = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            // Saves whether music was playing so that a background trip does not change what the
            // user chose.
            musicPausedByLifecycle = mediaPlayer.isPlaying();
            if (musicPausedByLifecycle) {
                mediaPlayer.pause();
            }
        }
        if (themeType == 1) {
            Jzvd.goOnPlayOnPause();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mediaPlayer != null) {
            // The music resumes only if onPause was what stopped it.
            if (musicPausedByLifecycle && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (themeType == 1) {
            Jzvd.goOnPlayOnResume();
        }
    }

    @Override
    public void onBackPressed() {
        //禁止用返回键关闭
    }

    @Override
    public void onScrollToEnd() {
        CoverConfig coverConfig = trip.getCoverConfig();
        if (coverConfig.getJumpOverType() == 1) {
            // The visibility checks stop repeated end-of-scroll callbacks from restarting the
            // fade.
            if (screenTextView.getVisibility() != View.VISIBLE) {
                Animation animation = AnimationHelper.createFadeAnimation(0, 1, 1000);
                screenTextView.startAnimation(animation);
                screenTextView.setVisibility(View.VISIBLE);

                bottomLayout.clearAnimation();
                bottomLayout.setVisibility(View.GONE);
            }
        } else if (coverConfig.getJumpOverType() == 2) {
            // In button mode, the dark bottom backing fades out as the continue button fades in.
            if (bottomBackView.getVisibility() == View.VISIBLE) {
                Animation animation = AnimationHelper.createFadeAnimation(1, 0, 1000);
                bottomBackView.startAnimation(animation);
                bottomBackView.setVisibility(View.GONE);
            }
            if (continueLayout.getVisibility() != View.VISIBLE) {
                Animation animation = AnimationHelper.createFadeAnimation(0, 1, 1000);
                continueLayout.startAnimation(animation);
                continueLayout.setVisibility(View.VISIBLE);

                bottomLayout.clearAnimation();
                bottomLayout.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onScrollToStart() {
    }

    /**
     * Runs on the main thread whenever a ThemeVideoCompleteEvent is posted, and moves on exactly
     * as a skip would.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void taskDialogDismiss(ThemeVideoCompleteEvent event) {
        themeComplete();
    }
}
