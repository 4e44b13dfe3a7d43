/*
 * Abstract base for game screens hosted by GameNewActivity, TraceActivity or GrabTraceActivity. It
 * reads shared game state (trip, team, current task, GPS, rank) through the static getters of
 * whichever host is attached, and keeps the last trip and team until detach. Showing and hiding go
 * through the host's OnFragmentAppearListener, tagged with GAME_VIEW_TAG. The animations come from
 * AnimationHelper, and the end of the appear animation runs afterAppearAnimation. Data is fetched
 * through getData on refresh, on resume and when unhidden. The RequestCallback methods show and
 * dismiss a loading dialog. An inline video player opens over a clicked thumbnail, follows
 * scrolling and toggles full screen by swapping orientation, layout params and root padding.
 */
package cn.com.elnetor.app.mftg.view.game.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;
import androidx.fragment.app.Fragment;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.catchone.activity.TraceActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.mftg.event.GameNewActivity;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.TripRankBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.TripDownloader;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.view.dialog.DialogHelper;
import cn.com.elnetor.app.mftg.view.dialog.equipView.DialogVideoView;
import cn.com.elnetor.app.mftg.view.game.listener.OnFragmentAppearListener;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.FileUtils;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.tencent.mmkv.MMKV;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import app.net.RequestCallback;
import app.net.RequestHelper;

/**
 * AnimationEndListener lets the appear animation call back onAnmiationEnd. RequestCallback lets
 * network requests drive the loading dialog and the network toasts below.
 */
public abstract class BaseGameFragment extends Fragment implements AnimationHelper.AnimationEndListener,
        RequestCallback {

    /**
     * Compared case-insensitively with the listener's current fragment tag in isShowing and
     * onResume, and passed to requestDisappear. The values "map", "trace_map" and "grab_trace_map"
     * also fetch data on resume when the host reports no current tag.
     */
    protected String GAME_VIEW_TAG = "default";

    /**
     * Checked both in onCreateAnimation and inside appearAnimation(). A false value gives a null
     * animation. Toggled by setAppearWithAnimation.
     */
    protected boolean appearAnimation = true;
    /**
     * Set in onAttach only when the context implements the interface. isShowing and onResume call
     * it without a null check, so those need a listener-implementing host.
     */
    protected OnFragmentAppearListener mFragmentAppearListener;
    /**
     * When set, both animations pivot at this view's left and top, expressed as fractions of the
     * screen size. Otherwise they slide from or to the bottom.
     */
    protected View anchorView;
    protected View rootView;
    protected DialogVideoView mVideoView;
    /**
     * Maps a video path to true when its thumbnail is at least as tall as it is wide. Filled by
     * showVideoThumb and read by the click listener.
     */
    protected Map<String, Boolean> mVideoPathList;
    /**
     * Screen position and size of the last clicked thumbnail, recorded by startPlayVideo.
     * setShowPortrait uses them to restore the small window, and a value of zero or less selects a
     * screen-fraction fallback instead.
     */
    protected int mVideoWidth, mVideoHeight, mVideoLeft, mVideoTop;
    /**
     * Root padding saved on entering full-screen video. It is restored and reset to zero on
     * leaving.
     */
    private int tempPaddingLeft, tempPaddingRight, tempPaddingTop, tempPaddingBottom;
    protected boolean disappearAnimation = true;

    protected Activity     mActivity;
    /**
     * The last values read from the host. They are kept when the host type is unknown and cleared
     * in onDetach.
     */
    protected TripBean     mTripCache;
    protected TeamInfoBean mTeamCache;

    /**
     * The most recent loading dialog, replaced on each started non-silent request and dismissed on
     * success or error.
     */
    protected LoadingPopupView mDialog;

    /**
     * Current top margin of the floating video window. It starts at the thumbnail's screen top and
     * drops by each scroll delta, without clamping.
     */
    private   int     mOldScrollY;
    /**
     * True when the last startPlayVideo got a path different from the previous one. It makes
     * scrollVideoView ignore the first scroll afterwards.
     */
    private boolean mIsNewVideo;
    private String  mOldVideoPath;

    protected TopBarInfo mTopBarInfo;

    /**
     * Created lazily by initLruCache on the first lookup. Its size is counted in kilobytes.
     */
    private LruCache<String, Bitmap> mMemoryCache;

    /**
     * Subclasses inflate and return their root view here. onCreateView only delegates.
     */
    protected abstract View init(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState);

    public abstract void setParameters(Object... params);

    /**
     * 从宿主 Activity 获取当前任务点
     *
     * @return 当前任务点，宿主类型未知时为 null
     */
    protected final LocationTaskBean getCurrentLocationTask() {
        // Falls back to getActivity() when no host is held. A null result matches none of the
        // instanceof checks, so the method returns null.
        mActivity = mActivity == null ? getActivity() : mActivity;
        if (mActivity instanceof GameNewActivity) {
            return GameNewActivity.getCurrentLocationTaskBean();
        } else if (mActivity instanceof TraceActivity) {
            return TraceActivity.getCurrentLocationTaskBean();
        } else if (mActivity instanceof GrabTraceActivity) {
            return GrabTraceActivity.getCurrentLocationTaskBean();
        } else {
            sendErrorLog("getCurrentLocationTask：Unknown Activity type");
        }
        return null;
    }

    private void sendErrorLog(String msg) {
    }

    /**
     * 获取当前团队
     *
     * @return 当前团队
     */
    protected final TeamInfoBean getMyTeam() {
        // Unlike getCurrentLocationTask, this stores the result in mTeamCache. An unknown host
        // therefore returns the previously cached team, or null after detach.
        mActivity = mActivity == null ? getActivity() : mActivity;
        if (mActivity instanceof GameNewActivity) {
            mTeamCache = GameNewActivity.getMyTeam();
        } else if (mActivity instanceof TraceActivity) {
            mTeamCache = TraceActivity.getMyTeam();
        } else if (mActivity instanceof GrabTraceActivity) {
            mTeamCache = GrabTraceActivity.getMyTeam();
        } else {
            sendErrorLog("getMyTeam：Unknown Activity type");
        }
        return mTeamCache;
    }

    /**
     * 获取默认团队id
     *
     * @return 默认团队id
     */
    protected final Long getDefaultTeamId() {
        // Reads the team's id straight from the host's getMyTeam(), without touching mTeamCache.
        // It returns null for an unknown host.
        mActivity = mActivity == null ? getActivity() : mActivity;
        if (mActivity instanceof GameNewActivity) {
            return GameNewActivity.getMyTeam().getId();
        } else if (mActivity instanceof TraceActivity) {
            return TraceActivity.getMyTeam().getId();
        } else if (mActivity instanceof GrabTraceActivity) {
            return GrabTraceActivity.getMyTeam().getId();
        } else {
            sendErrorLog("getDefaultTeamId：Unknown Activity type");
        }
        return null;
    }

    protected final TripBean getTrip() {
        // Same caching rule as getMyTeam: an unknown host returns the last trip read, until
        // onDetach clears it.
        mActivity = mActivity == null ? getActivity() : mActivity;
        if (mActivity instanceof GameNewActivity) {
            mTripCache = GameNewActivity.getTrip();
        } else if (mActivity instanceof TraceActivity) {
            mTripCache = TraceActivity.getTrip();
        } else if (mActivity instanceof GrabTraceActivity) {
            mTripCache = GrabTraceActivity.getTrip();
        } else {
            sendErrorLog("getTrip：Unknown Activity type");
        }
        return mTripCache;
    }

    protected final LatLng getMyGps() {
        // Not cached, so the result is null for an unknown or missing host.
        mActivity = mActivity == null ? getActivity() : mActivity;
        if (mActivity instanceof GameNewActivity) {
            return GameNewActivity.getMyGPS();
        } else if (mActivity instanceof TraceActivity) {
            return TraceActivity.getMyGPS();
        } else if (mActivity instanceof GrabTraceActivity) {
            return GrabTraceActivity.getMyGPS();
        } else {
            sendErrorLog("getMyGps：Unknown Activity type");
        }
        return null;
    }

    protected final TripRankBean getTripRank() {
        // Not cached, so the result is null for an unknown or missing host.
        mActivity = mActivity == null ? getActivity() : mActivity;
        if (mActivity instanceof GameNewActivity) {
            return GameNewActivity.getTripRank();
        } else if (mActivity instanceof TraceActivity) {
            return TraceActivity.getTripRank();
        } else if (mActivity instanceof GrabTraceActivity) {
            return GrabTraceActivity.getTripRank();
        } else {
            sendErrorLog("getTripRank：Unknown Activity type");
        }
        return null;
    }

    /**
     * 刷新数据
     */
    public final void refreshData() {
        // Final public entry point so outside callers can trigger a reload. Subclasses put their
        // loading in getData.
        getData();
    }

    /**
     * Hook called from refreshData, from onResume when this screen is current, and from
     * onHiddenChanged when shown. The default does nothing.
     */
    protected void getData() {

    }

    protected Animation disappearAnimation() {
        // Closes a visible video player before any check of the animation flag, so the video
        // closes even when the exit is not animated.
        if(mVideoView != null && mVideoView.getVisibility() == View.VISIBLE) {
            mVideoView.disAppear();
        }
        if (!disappearAnimation) {
            return null;
        }
        if (anchorView != null) {
            // Example: an anchor at left 540 on a screen 1080 wide gives a horizontal pivot
            // fraction of 0.5. The third argument, 300, is the duration passed to AnimationHelper.
            return AnimationHelper.createScaleOutAnimation(anchorView.getLeft()
                    / (float) DensityUtil.getScreenWidth(), anchorView.getTop()
                    / (float) DensityUtil.getScreenHeight(), 300);
        } else {
            return AnimationHelper.createBottomSlideOutAnimation(300);
        }
    }

    protected Animation appearAnimation() {
        if (!appearAnimation) {
            return null;
        }
        if (anchorView != null) {
            // Passing this as the end listener makes onAnmiationEnd, and so afterAppearAnimation,
            // run when the animation ends. With the flag off, null is returned and no such
            // callback comes from here.
            return AnimationHelper.createScaleInAnimation(
                    anchorView.getLeft() / (float) DensityUtil.getScreenWidth(),
                    anchorView.getTop() / (float) DensityUtil.getScreenHeight(), 300, this);
        } else {
            return AnimationHelper.createSlideUpAnimation(300, this);
        }
    }

    protected boolean isShowing() {
        // Reads the listener before the hidden check, so a listener is needed even for hidden
        // fragments. The result is true only when the fragment is visible and its tag equals the
        // current tag, ignoring case.
        String currentFragmentTag = mFragmentAppearListener.getCurrentFragmentTag();
        if (isHidden()) {
            return false;
        }
        return GAME_VIEW_TAG.equalsIgnoreCase(currentFragmentTag);
    }

    /**
     * Called from onDestroy after the framework teardown.
     */
    protected void afterDisappear() {

    }

    protected void beforeAppearAnimation(){}

    protected void afterAppearAnimation() {

    }

    protected void beforeDisappearAnimation(){}

    /**
     * 带动画隐藏
     */
    public void disappear(Object... parameters) {
        // The fragment does not remove itself; it asks the host, passing its tag, animate=true and
        // the parameters. Without a listener, only the hook runs.
        beforeDisappearAnimation();
        if (mFragmentAppearListener != null) {
            mFragmentAppearListener.requestDisappear(GAME_VIEW_TAG, true, parameters);
        }
    }

    /**
     * 不使用动画隐藏
     */
    public void disappearNoAnimation(Object... parameters) {
        // Same as disappear, but asks the host to hide without animation.
        beforeDisappearAnimation();
        if (mFragmentAppearListener != null) {
            mFragmentAppearListener.requestDisappear(GAME_VIEW_TAG, false, parameters);
        }
    }

    @Override
    public void onAnmiationEnd() {
        afterAppearAnimation();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Keeps the host only when the context is an Activity. The top bar refresh below is asked
        // for on every attach to a listener-implementing host.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        } else {
            sendErrorLog("Context is not an Activity");
        }
        if (!(mActivity instanceof GameNewActivity) && !(mActivity instanceof TraceActivity) && !(mActivity instanceof GrabTraceActivity)) {
            sendErrorLog("onAttach：Unknown Activity type");
        }
        if (context instanceof OnFragmentAppearListener) {
            mFragmentAppearListener = (OnFragmentAppearListener) context;
            mFragmentAppearListener.requestTopBarRefresh();
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // A null return leaves the transition to the framework's default handling. The flags are
        // checked again inside the two animation methods.
        if (enter) {
            return appearAnimation ? appearAnimation() : null;
        } else {
            return disappearAnimation ? disappearAnimation() : null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return init(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs the afterDisappear hook after the framework teardown.
        afterDisappear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host and both caches means the getters re-resolve the host on the next
        // attach. getContext falls back to the application meanwhile.
        mActivity = null;
        mTripCache = null;
        mTeamCache = null;
    }

    @Override
    public Context getContext() {
        // Returns the application instance when no activity is held, so the getContext() null
        // checks below only fail if that instance is null.
        return mActivity == null ? TasktourApplication.getInstance() : mActivity;
    }

    @Override
    public void onRequest(String url, boolean started, boolean silent) {
        // A request that failed to start shows a network error toast. A started silent request
        // shows no dialog. Otherwise the dialog style is chosen by host type.
        if (!started) {
            ToastHelper.showCenterToast(getString(R.string.network_error));
        } else {
            if (getContext() != null) {
                if (!silent) {
                    if (mActivity instanceof GameNewActivity) {
                        mDialog = DialogHelper.getInstance().getSkinLoadingDialog(getContext());
                        RelativeLayout dialogBac = (RelativeLayout) mDialog.findViewById(R.id.dialog_bac);
                        LottieAnimationView view = (LottieAnimationView) mDialog.findViewById(R.id.lottie);

                        // A loaded trip means skin resources apply: the skin background and the
                        // Lottie file under the skin folder. A load failure falls back to the
                        // bundled loading.json. A repeat count of LottieDrawable.INFINITE loops without end.
                        if(GameNewActivity.getTrip() != null) {
                            SkinResourceLoader.setSkinBackground(dialogBac, SkinResourceLoader.getSkinBean().getCommonUi().getDialogUi().getLoadingDialogUi().getBacPath());
                            try {
                                // The skin id comes from the MMKV store "skin", key "skinId". The
                                // file path is <external files>/skin/<id>/UI_config followed by
                                // the configured relative path. For example, id 3 gives
                                // .../skin/3/UI_config plus that path. The id also serves as
                                // Lottie's cache key.
                                String skinId = String.valueOf(MMKV.mmkvWithID("skin").decodeInt("skinId"));
                                String loadingLottiePath = getContext().getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + SkinResourceLoader.getSkinBean().getCommonUi().getDialogUi().getLoadingDialogUi().getLoaingLottieIconPath();
                                // A missing file throws FileNotFoundException right away, which is
                                // caught below. Parse errors arrive later through the failure
                                // listener; both paths end on the bundled loading.json.
                                LottieCompositionFactory.fromJsonInputStream(new FileInputStream(FileUtils.getFileByPath(loadingLottiePath)), String.valueOf(skinId))
                                        .addListener(composition -> {
                                            view.setComposition(composition);
                                            view.setRepeatCount(LottieDrawable.INFINITE);
                                            view.playAnimation();
                                        }).addFailureListener(throwable -> {
                                    view.setAnimation("loading.json");
                                    view.setRepeatCount(LottieDrawable.INFINITE);
                                    view.playAnimation();
                                });

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                view.setAnimation("loading.json");
                                view.setRepeatCount(LottieDrawable.INFINITE);
                                view.playAnimation();
                            }
                        }else {
                            view.setAnimation("loading.json");
                            view.setRepeatCount(LottieDrawable.INFINITE);
                            view.playAnimation();
                        }

                    } else if (mActivity instanceof TraceActivity || mActivity instanceof GrabTraceActivity) {
                        // Trace hosts get their own loading dialog, with no Lottie setup here.
                        mDialog = DialogHelper.getInstance().getTraceLoadingDialog(getContext());
                    } else {
                        mDialog = DialogHelper.getInstance().getLoadingDialog(getContext());
                    }
                }
            }
        }
    }

    @Override
    public void onError(String error, String path, int actionId) {
        // Only dismisses; mDialog still references the dismissed dialog until the next started
        // request replaces it.
        if (null != mDialog) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(String result, String path, int actionId) {
        if (null != mDialog) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The three map tags fetch when the host reports no current tag. Any screen fetches when
        // its tag is current. For example, tag "map" with current tag "task" fetches nothing,
        // while "map" with "map" reaches the last branch.
        if (GAME_VIEW_TAG.equalsIgnoreCase("map")
                && mFragmentAppearListener.getCurrentFragmentTag() == null) {
            getData();
        } else if (GAME_VIEW_TAG.equalsIgnoreCase("trace_map")
                && mFragmentAppearListener.getCurrentFragmentTag() == null) {
            getData();
        } else if (GAME_VIEW_TAG.equalsIgnoreCase("grab_trace_map") && mFragmentAppearListener.getCurrentFragmentTag() == null) {
            getData();
        } else if (GAME_VIEW_TAG.equalsIgnoreCase(mFragmentAppearListener.getCurrentFragmentTag())) {
            getData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fetches on every unhide, whatever the tag.
        if (!hidden) {
            getData();
        }
    }

    @Override
    public void onBadNetwork(String url) {
        if (getContext() != null) {
            // Suppresses the bad-network toast for URLs starting with the location endpoints or
            // the finish-rank path; every other URL shows it. The url must be non-null.
            if (!url.startsWith(RequestHelper.teamUsersLocationUrl)
                    && !url.startsWith(RequestHelper.userLocationSetUrl)
                    && !url.startsWith(RequestHelper.teamUsersLocationUrlAlt)
                    && !url.startsWith(RequestHelper.userLocationSetUrlAlt)
                    && !url.startsWith("api/mobile/trips/finish/rank/new")) {
                ToastHelper.showCenterToast(getString(R.string.network_bad));
            }
        }
    }

    /**
     * 是否遮挡底部按钮，默认 true
     */
    public boolean isBottomButtonVisiable() {
        // When true, full-screen video clears the root padding and restores it on exit. An
        // override returning false leaves the padding alone.
        return true;
    }

    public void onHelpClick(int index) {

    }

    public void setOnTopRightIconClick() {

    }

    /**
     * 处理返回键
     *
     * @return 是否已处理返回事件
     */
    public boolean handleBack() {
         // A visible full-screen video returns to the small layout, closes and consumes the back
         // press. A visible small video closes but returns false, so the press still propagates.
         // With no visible video the method returns false.
         if (mVideoView != null && mVideoView.getVisibility() == View.VISIBLE) {
             if (mVideoView.isFullScreen()) {
                 setShowPortrait();
                 mVideoView.disAppear();
                 return true;
             } else {
                 mVideoView.disAppear();
             }
        }
        return false;
    }

    /**
     * 获取顶部栏显示信息，默认标题为空且不显示右侧按钮
     */
    public TopBarInfo getTopBarInfo() {
        // Reuses one instance and resets all three fields on every call. Overrides that call super
        // must therefore set their own values after it.
        if (mTopBarInfo == null) mTopBarInfo = new TopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.EXIT_BACK;
        mTopBarInfo.title = "";
        mTopBarInfo.rightButtonVisiable = false;
        return mTopBarInfo;
    }

    /**
     * 获取当前视图的标示
     *
     * @return 视图标示
     */
    public String getViewTag() {
        return GAME_VIEW_TAG;
    }

    public void setDisappearWithAnimation(boolean haveAnimation) {
        // The new value takes effect the next time onCreateAnimation runs.
        disappearAnimation = haveAnimation;
    }

    public void setAppearWithAnimation(boolean haveAnimation) {
        appearAnimation = haveAnimation;
    }


    private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Adds only when the key is non-empty, the bitmap is non-null and the key is not yet
        // cached. The lookup first builds the cache lazily.
        if(!StringUtils.isEmpty(key) && bitmap != null && getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    private Bitmap getBitmapFromMemCache(String key) {
        if(StringUtils.isEmpty(key)) {
            return null;
        }
        if(mMemoryCache == null) {
            initLruCache();
        }
        return mMemoryCache.get(key);
    }

    protected void initLruCache() {
        if(mVideoView == null) {
            return ;
        }
        // The capacity is in kilobytes, one eighth of the maximum heap, matching sizeOf's kilobyte
        // units. For example, a 256 MB heap gives 262144 KB and a cache of 32768 KB. Nothing is
        // created while mVideoView is null.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    private boolean isScreenPORTRAIT() {
        // Only an explicit landscape configuration returns false; any other value counts as
        // portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }
        return true;
    }

    private void setShowLandScape() {
        // Rotates the activity only for landscape videos, so portrait videos fill the screen in
        // the current orientation. The video then covers its parent with zero margins and a 24.7dp
        // top padding. Its layout params must be RelativeLayout.LayoutParams.
        if (!mVideoView.isPortraitVideo()) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        mVideoView.setPadding(0, DensityUtil.dp2px(getContext(),24.7f), 0, 0);
        RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
        contentLp.topMargin = 0;
        contentLp.bottomMargin = 0;
        contentLp.leftMargin = 0;
        contentLp.rightMargin = 0;
        contentLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        contentLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mVideoView.setLayoutParams(contentLp);
        // Saves the current padding so setShowPortrait can put it back.
        if(isBottomButtonVisiable()) {
            //遮挡了底部按钮
            tempPaddingLeft = rootView.getPaddingLeft();
            tempPaddingRight = rootView.getPaddingRight();
            tempPaddingTop = rootView.getPaddingTop();
            tempPaddingBottom = rootView.getPaddingBottom();
            rootView.setPadding(0,0,0,0);
        }
        if(mFragmentAppearListener != null) {
            // Tells the host which full-screen mode is active, passing whether the video is
            // portrait.
            mFragmentAppearListener.onRequestFullScreenVideo(mVideoView.isPortraitVideo());
        }
    }

    private void setShowPortrait() {
        if (!mVideoView.isPortraitVideo()) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mVideoView.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
        // Missing geometry falls back to screen fractions. Both margins use a tenth of the screen
        // width. For example, on a 1080x1920 screen that gives left and top 108, width 864 and
        // height 480.
        contentLp.topMargin = mVideoTop <= 0 ? (int)((float) DensityUtil.getScreenWidth() / 10) : mVideoTop;
        contentLp.leftMargin = mVideoLeft <= 0 ? (int)((float) DensityUtil.getScreenWidth() / 10) : mVideoLeft;
        contentLp.width = mVideoWidth <= 0 ? (int)(4d * DensityUtil.getScreenWidth() / 5) : mVideoWidth;
        contentLp.height = mVideoHeight <= 0 ? (int)(DensityUtil.getScreenHeight() / 4f) : mVideoHeight;
        mVideoView.setLayoutParams(contentLp);
        if(isBottomButtonVisiable()) {
            // Restores the padding saved on entering full screen; setPadding takes left, top,
            // right, bottom. Zeroing afterwards means a second restore without a new save applies
            // zero padding.
            rootView.setPadding(tempPaddingLeft, tempPaddingTop, tempPaddingRight, tempPaddingBottom);
            tempPaddingLeft = 0;
            tempPaddingRight = 0;
            tempPaddingTop = 0;
            tempPaddingBottom = 0;
        }
        if(mFragmentAppearListener != null) {
            mFragmentAppearListener.onRequestSmallScreenVideo();
        }
    }

    protected void addVideoPath(final String path, ImageView iv, ImageView pv) {
        // Loads the thumbnail, which also records its orientation, and wires the same click
        // handler to the thumbnail and the play icon.
        setVideoThumb(path, iv, pv);
        setVideoListener(iv, pv, path);
    }

    private void setVideoListener(ImageView imageView, ImageView playIconView, final String path) {
        final ImageView thumbImageView = imageView;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] location = new int[2];
                thumbImageView.getLocationOnScreen(location);
                int scrollHeight = getVideoScrollY(thumbImageView);
                int thumbWidth = thumbImageView.getWidth();
                int thumbHeight = thumbImageView.getHeight();
                // A thumbnail not yet laid out reports width 0. It then gets the screen width
                // minus 53dp and half that as height. For example, 1080 px at density 3 gives 1080
                // minus 159, so 921 by 460.
                if (thumbWidth == 0) {
                    thumbWidth = (int) (DensityUtil.getScreenWidth()
                            - DensityUtil.dp2px(getContext(), 53f));
                    thumbHeight = thumbWidth / 2;
                }
                Map<String, Boolean> videoPathList = mVideoPathList;
                // With no orientation map yet, the video counts as vertical. With a map, a path
                // missing from it counts as not vertical.
                boolean isVertical = true;
                if(videoPathList != null) {
                    isVertical = (mVideoPathList.get(path) == null) ? false : mVideoPathList.get(path);
                }
                startPlayVideo(path, location, thumbWidth, thumbHeight, isVertical, scrollHeight);
            }
        };
        thumbImageView.setOnClickListener(listener);
        playIconView.setOnClickListener(listener);
    }

    private void setVideoThumb(final String path, ImageView imageView, ImageView playIconView) {
        final ImageView thumbImageView = imageView;
        // Without a saved thumbnail, a placeholder shows and a download is queued. Its callback
        // posts showVideoThumb to the main looper, and is skipped when getContext() is null.
        if (CommonUtil.isVideoThumbnailSaved(path) == null) {
            thumbImageView.setImageResource(R.drawable.place_holder_big);
            TripDownloader.getInstance().queueDownload(path, new TripDownloader.DownloadCallback() {
                @Override
                public void onDownloaded(String url) {
                    String localVideoPath = CommonUtil.getLocalVideoThumbnailPath(path);
                    if(getContext() != null){
                        Handler mainHandler = new Handler(getContext().getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showVideoThumb(path, thumbImageView);
                            }
                        });
                    }
                }
            });

        } else {
            showVideoThumb(path, thumbImageView);
        }
    }

    private void showVideoThumb(String path, ImageView thumbImageView) {
        String localVideoPath = CommonUtil.getLocalVideoThumbnailPath(path);

        CommonUtil.showNetImage(getContext(), thumbImageView, R.drawable.place_holder_big, localVideoPath);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes bounds only, so no pixels are allocated. A failed decode leaves both sizes at
        // -1, which counts as portrait. For example, 720x1280 maps to true and 1280x720 to false.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localVideoPath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if(mVideoPathList == null) {
            mVideoPathList = new HashMap<>();
        }

        if(height >= width) {
            mVideoPathList.put(path, true);
        } else {
            mVideoPathList.put(path, false);
        }
    }

    /**
     * Hook whose result the click handler passes on as the scroll offset. The default is 0.
     */
    protected int getVideoScrollY(View view) {
        return 0;
    }

    private void startPlayVideo(String path, int[] location, int width, int height, boolean verticalScreen, int scrollY) {
        // Without a video view the click does nothing. Otherwise the thumbnail geometry is
        // recorded, and the scroll tracker starts at the thumbnail's screen top.
        if(mVideoView == null) return ;
        mVideoView.setActivity(mActivity);
        int[] rootLocation = new int[2];
        rootView.getLocationOnScreen(rootLocation);
        mVideoLeft = location[0];
        mVideoTop = location[1];
        mVideoWidth = width;
        mVideoHeight = height;
        mOldScrollY = mVideoTop;
        if (StringUtils.isEmpty(mOldVideoPath)) {
            mOldVideoPath = path;
            mIsNewVideo = true;
        } else {
            // Paths are compared ignoring case. Clicking the same video again skips setVideoPath
            // and leaves mIsNewVideo false.
            mIsNewVideo = mOldVideoPath.equalsIgnoreCase(path) ? false : true;
            mOldVideoPath = path;
        }
        if (mIsNewVideo) {
            mVideoView.setVideoPath(path);
        }

        // Replaced on every start. Toggling full screen switches layouts, and the end of playback
        // leaves full screen before closing.
        mVideoView.setOnVideoViewListener(new DialogVideoView.OnVideoViewListener() {
            @Override
            public void onBack() {

            }

            @Override
            public void onFullScreenClick(boolean isFullScreem) {
                if(!isFullScreem) {
                    setShowPortrait();
                } else {
                    setShowLandScape();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onPlayEnd() {
                if(mVideoView.isFullScreen()) {
                    // Restores orientation, layout and padding before the window hides.
                    setShowPortrait();
                }
                mVideoView.disAppear();
            }
        });

        RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
        // The top is clamped between 66dp and the screen height minus 150dp; the left margin is
        // not clamped. For example, on a 1920 px screen at density 3 the range is 198 to 1470, so
        // a top of 1600 becomes 1470.
        if (width > 0 && height > 0) {
            contentLp.leftMargin = (location[0]);
            contentLp.topMargin = location[1];
            if(contentLp.topMargin > DensityUtil.getScreenHeight() - DensityUtil.dp2px(getContext(), 150f)) {
                contentLp.topMargin = (int) (DensityUtil.getScreenHeight() - DensityUtil.dp2px(getContext(), 150f));
            }
            if (contentLp.topMargin < DensityUtil.dp2px(getContext(), 66f)) {
                contentLp.topMargin = DensityUtil.dp2px(getContext(), 66f);
            }
            contentLp.width = width;
            contentLp.height = height;
        } else {
            // Used when either size is zero or less: a tenth of the width on the left, a tenth of
            // the height on top, four fifths of the width and a quarter of the height.
            contentLp.leftMargin = (int)((float) DensityUtil.getScreenWidth() / 10);
            contentLp.topMargin = (int)((float) DensityUtil.getScreenHeight() / 10);
            contentLp.width = (int)(4d * DensityUtil.getScreenWidth() / 5);
            contentLp.height = (int)(DensityUtil.getScreenHeight() / 4f);
        }
        mVideoView.setLayoutParams(contentLp);
        mVideoView.appear();
        mVideoView.start();
    }

    protected void scrollVideoView(int scrollY) {
        // Moves the floating window against the scroll delta, only while visible and in portrait.
        // For example, a tracker at 600 with scrollY 50 gives a top of 550. The tracker itself is
        // never clamped, only the applied margin, so the 66dp and 150dp bounds match
        // startPlayVideo.
        if (mVideoView != null && mVideoView.getVisibility() == View.VISIBLE) {
            Log.d("scrollVideo", "scrollVideo: y" + scrollY);
            if (!isScreenPORTRAIT()) {
                return;
            }
            if (mVideoView.getVisibility() == View.VISIBLE) {
                if (mIsNewVideo) {
                    // 新视频开始播放后的第一次滚动不移动播放窗口
                    mIsNewVideo = false;
                } else {
                    RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
                    mOldScrollY = mOldScrollY - scrollY;
                    contentLp.topMargin = mOldScrollY;
                    if (mOldScrollY > DensityUtil.getScreenHeight() - DensityUtil.dp2px(getContext(), 150f)) {
                        contentLp.topMargin = (int) (DensityUtil.getScreenHeight() - DensityUtil.dp2px(getContext(), 150f));
                    }
                    if (contentLp.topMargin < DensityUtil.dp2px(getContext(), 66f)) {
                        contentLp.topMargin = DensityUtil.dp2px(getContext(), 66f);
                    }
                    mVideoView.setLayoutParams(contentLp);
                }
            }
        }
    }
}
