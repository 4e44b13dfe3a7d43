/*
 * Plays one story's video in a full-screen popup, routing it through a local caching proxy, and
 * announces on EventBus when the video is over. onCreate registers for events, fades the cover
 * view out and resolves the video path. If the path is empty or "null", the popup finishes at
 * once; otherwise it plays the video. Completion comes either from that empty case or from a
 * ThemeVideoCompleteEvent. Either way it posts PlotVideoCompleteEvent and dismisses. onDismiss
 * then undoes the setup: it unregisters, releases all Jzvd players and shuts the proxy down.
 */
package cn.com.elnetor.app.mftg.view.plot;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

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
import com.lxj.xpopup.impl.FullScreenPopupView;

import java.io.File;

import com.danikula.videocache.HttpProxyCacheServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CustomFullScreenPopup extends FullScreenPopupView {
    private Context context;
    private TripBean tripBean;
    private TeamInfoBean teamInfoBean;
    private Story.Storys story;
    private RelativeLayout videoRl;
    private JzvdStdTikTok jz_video;//剧情视频播放器
    private String videoUrl;//视频播放地址
    private HttpProxyCacheServer proxy;
    private View view;

    public CustomFullScreenPopup(@NonNull Context context, TripBean tripBean, TeamInfoBean teamInfoBean, Story.Storys story) {
        super(context);
        this.context = context;
        this.tripBean = tripBean;
        this.teamInfoBean = teamInfoBean;
        this.story = story;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_video_fullscreen_layout; //将布局加载进来
    }

    /**
     * Creates the proxy only on first use. onDismiss shuts it down and nulls the field, so a later
     * call builds a fresh one.
     */
    public HttpProxyCacheServer getProxy() {
        if (this.proxy == null) {
            this.proxy = this.newProxy();
        }

        return this.proxy;
    }

    /**
     * Cached files go in the app's external "resource" folder, under a subfolder named by the trip
     * model id. The file name is the last URL path segment with any query removed, so
     * ".../media/clip.mp4?t=5" is cached as "clip.mp4". URLs that differ only in folder or query
     * therefore map to the same file.
     */
    private HttpProxyCacheServer newProxy() {
        String path = getContext().getExternalFilesDir("resource").getPath() + "/" + this.tripBean.getMyTripModelId();
        File dir = FileUtils.getFileByPath(path);
        HttpProxyCacheServer proxy = (new HttpProxyCacheServer.Builder(this.getContext())).cacheDirectory(dir).fileNameGenerator(url -> {
            String name = url.substring(url.lastIndexOf("/") + 1);
            if (name.contains("?")) {
                name = name.substring(0, name.indexOf("?"));
            }

            return name;
        }).build();
        return proxy;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        videoRl = findViewById(R.id.videoRl);
        view = findViewById(R.id.view);
        // Takes the cover view from fully opaque to transparent over 2000 ms, revealing the video
        // beneath.
        Animation animation = AnimationHelper.createFadeAnimation(1f, 0f, 2000);
        view.startAnimation(animation);
        jz_video = findViewById(R.id.jz_video);
        videoUrl = CommonUtil.getImagePath(story.getVideo(), null, -1);
        // A story without a usable video path counts as already finished, so the popup closes
        // straight away.
        if ("null".equals(videoUrl) || "".equals(videoUrl)) {
            themeComplete();
        } else {
            videoRl.setVisibility(View.VISIBLE);
            Jzvd.setCurrentJzvd(jz_video);
            playVideo(videoUrl);
        }
    }

    /**
     * The source is rewritten to the proxy URL first, so playback is served through the cache.
     * Show type 1 plays inline in the layout's player with the ExoPlayer backend and looping off.
     * Any other value opens Jzvd's own full-screen JzvdStdTikTok player.
     */
    private void playVideo(String url) {
        url = getProxy().getProxyUrl(url);
        if (story.getShowType() == 1) {
            jz_video.setUp(url, "");
            jz_video.setMediaInterface(JZMediaExo.class);
            jz_video.jzDataSource.looping = false;
            jz_video.startVideo();
        } else {
            Jzvd.startFullscreenDirectly(context, JzvdStdTikTok.class, url, "");
        }

    }

    /**
     * Posts before dismissing, so subscribers are told the plot video ended whether it was played
     * or skipped.
     */
    private void themeComplete() {
        EventBus.getDefault().post(new PlotVideoCompleteEvent());
        dismiss();
    }

    /**
     * Unregistering here stops a closed popup from reacting to later ThemeVideoCompleteEvents. All
     * players are released, and the proxy is shut down and cleared.
     */
    @Override
    protected void onDismiss() {
        super.onDismiss();
        EventBus.getDefault().unregister(this);
        Jzvd.goOnPlayOnPause();
        Jzvd.releaseAllVideos();
        if (proxy != null) {
            proxy.shutdown();
            proxy = null;
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        Log.e("tag", "CustomFullScreenPopup onShow");
    }

    /**
     * Runs on the main thread; ends the popup by the same path as an empty video URL.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void taskDialogDismiss(ThemeVideoCompleteEvent event) {
        themeComplete();
    }
}
