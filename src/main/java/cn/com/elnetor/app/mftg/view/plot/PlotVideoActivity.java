/*
 * Plays one story video and closes itself when a completion event arrives or when there is no
 * video to play. onCreate reads the trip from BundleStore and the story from the intent. It then
 * streams the video through an HttpProxyCacheServer whose files sit in one folder per trip model.
 * A weakly held static reference lets getProxy and getInstance reach the running activity. On
 * destroy it releases the players, posts PlotVideoCompleteEvent, clears its static reference and
 * shuts the proxy down.
 */
package cn.com.elnetor.app.mftg.view.plot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.JZMediaExo;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.ThemeVideoCompleteEvent;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.view.JzvdStdTikTok;
import cn.jzvd.Jzvd;

import com.blankj.utilcode.util.FileUtils;
import com.gyf.immersionbar.ImmersionBar;

import java.lang.ref.WeakReference;

import com.danikula.videocache.HttpProxyCacheServer;

import store.BundleStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlotVideoActivity extends AppCompatActivity {

    /**
     * Weak, so the static field does not keep a finished activity alive; onCreate sets it and
     * onDestroy clears it.
     */
    private static WeakReference<PlotVideoActivity> instance;

    /**
     * Returns the live activity if the weak reference still holds one; otherwise it constructs a
     * new object and stores that in the reference.
     */
    public static PlotVideoActivity getInstance() {
        if (instance != null) {
            PlotVideoActivity activity = instance.get();
            if (activity != null) {
                return activity;
            }
        }
        PlotVideoActivity activity = new PlotVideoActivity();
        instance = new WeakReference<>(activity);
        return activity;
    }

    private View view;
    private RelativeLayout videoRl;
    private JzvdStdTikTok jz_video;
    private String videoUrl;
    private TripBean tripBean;
    private Story.Storys story;
    private HttpProxyCacheServer proxy;
    private TeamInfoBean teamInfoBean;

    /**
     * Needs tripBean, so it can run only after onCreate has read it. A url like a/b/clip.mp4?x=1
     * is cached as clip.mp4 under resource/<trip model id>, and two urls with the same last
     * segment share one file.
     */
    private HttpProxyCacheServer newProxy() {
        String mPath = getExternalFilesDir("resource").getPath() + "/" + tripBean.getMyTripModelId();
        return new HttpProxyCacheServer.Builder(this)
                .cacheDirectory(FileUtils.getFileByPath(mPath))
                .fileNameGenerator(url -> {
                    // 缓存文件名取地址最后一段，去掉查询参数
                    String name = url.substring(url.lastIndexOf("/") + 1);
                    if (name.contains("?")) {
                        name = name.substring(0, name.indexOf("?"));
                    }
                    return name;
                })
                .build();
    }

    /**
     * 播放视频
     * @param url 视频地址
     */
    private void playVideo(String url) {
        String proxyUrl = getProxy().getProxyUrl(url);
        // showType 1 plays inside jz_video with the ExoPlayer backend and no looping; any other
        // value opens the player straight in fullscreen.
        if (story.getShowType() == 1) {
            jz_video.setUp(proxyUrl, "");
            jz_video.setMediaInterface(JZMediaExo.class);
            jz_video.jzDataSource.looping = false;
            jz_video.startVideo();
        } else {
            Jzvd.startFullscreenDirectly(this, JzvdStdTikTok.class, proxyUrl, "");
        }
    }

    /**
     * 播放完毕
     */
    private void themeComplete() {
        finish();
    }

    /**
     * Every close, including the one from themeComplete, fades out with the theme animations.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.theme_show_alpha_in, R.anim.theme_show_alpha_out);
    }

    /**
     * Lazily creates the proxy on the activity held by the static reference, so onCreate must set
     * that reference before the first playVideo call.
     */
    public HttpProxyCacheServer getProxy() {
        if (instance.get().proxy == null) {
            instance.get().proxy = newProxy();
            return instance.get().proxy;
        } else {
            return instance.get().proxy;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_theme);

        // Set before playVideo so that getProxy finds this activity.
        instance = new WeakReference<>(this);

        ImmersionBar bar = ImmersionBar.with(this);
        bar.transparentNavigationBar().fitsSystemWindows(false).navigationBarColor(R.color.white).init();

        EventBus.getDefault().register(this);

        videoRl = findViewById(R.id.videoRl);
        view = findViewById(R.id.view);
        Animation animation = AnimationHelper.createFadeAnimation(1.0f, 0.0f, 2000);
        view.startAnimation(animation);
        jz_video = findViewById(R.id.jz_video);

        Intent intent = getIntent();
        tripBean = (TripBean) BundleStore.getInstance().get("bundle.trip");
        teamInfoBean = (TeamInfoBean) BundleStore.getInstance().get("bundle.my.team");
        story = intent.getParcelableExtra("story");
        videoUrl = CommonUtil.getImagePath(story.getVideo(), null, -1);
        // Rejects both an empty address and the literal text "null"; in either case the screen
        // closes at once.
        if (!"null".equals(videoUrl) && !"".equals(videoUrl)) {
            videoRl.setVisibility(View.VISIBLE);
            Jzvd.setCurrentJzvd(jz_video);
            playVideo(videoUrl);
        } else {
            themeComplete();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Jzvd.releaseAllVideos();
        // Listeners learn that the video screen has closed, however it was closed.
        EventBus.getDefault().post(new PlotVideoCompleteEvent());
        EventBus.getDefault().unregister(this);
        if (instance != null) {
            // Clears the reference only if it still points at this activity, so a newer instance
            // is not wiped.
            if (this == instance.get()) {
                instance.clear();
                instance = null;
            }
        }
        if (proxy != null) {
            proxy.shutdown();
            proxy = null;
        }
    }

    /**
     * Back presses are swallowed because super is not called, so the screen closes only through
     * finish.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        Jzvd.goOnPlayOnPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Jzvd.goOnPlayOnResume();
    }

    /**
     * Runs on the main thread when a ThemeVideoCompleteEvent is posted, and closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void taskDialogDismiss(ThemeVideoCompleteEvent event) {
        themeComplete();
    }

}
