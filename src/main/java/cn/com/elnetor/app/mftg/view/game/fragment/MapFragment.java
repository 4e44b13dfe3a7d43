/*
 * Drives the map screen of a location-based trip game on an AMap MapView. It loads the trip's
 * location tasks, turns them into map markers and swipeable task cards, and starts a task when a
 * point is tapped, swiped to, or reached automatically. Requests start in getData and their
 * responses arrive in onSuccess, dispatched by URL prefix. The location list is parsed by
 * parserStatusOfLocationTaskes, sorted by parserStatus into seq-ordered visible, can-do and card
 * lists, and drawn by refreshMarkersToMap, which then runs a drop-in and camera-tour reveal. Taps,
 * swipes and automatic triggers meet in the two-argument onMarkerClick, which opens the card
 * pager, the task list screen, or onLocationSelected; that method posts a team task progress, and
 * its response leads on to the task list or the next base task.
 */
package cn.com.elnetor.app.mftg.view.game.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.event.GameNewActivity;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.spotdetector.SpotSingleActivity;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.AnimationFactory;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.DownloadManager3;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.GpsStatusHelper;
import cn.com.elnetor.app.mftg.util.ImageCacheUtils;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.ZzHorizontalProgressBar;
import cn.com.elnetor.app.mftg.view.game.ScalePagerTransformer;
import cn.com.elnetor.app.mftg.view.game.adapter.GamePageViewAdapter;
import cn.com.elnetor.app.mftg.view.game.listener.OnLocationSelectListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.mftg.view.plot.PlotDialogFragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.animation.AlphaAnimation;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.AnimationSet;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.tencent.mmkv.MMKV;

import com.bumptech.glide.load.engine.GlideException;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import store.BundleStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestHelper;

import compass.CompassManager;
import compass.LocationInfo;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lxj.xpopup.util.XPopupUtils;

/**
 * A simple {@link Fragment} subclass. Use the {@link MapFragment#newInstance}
 * factory method to create an instance of this fragment.
 */
public class MapFragment extends BaseGameFragment implements AMap.OnMarkerClickListener,
        AMap.OnMapClickListener, OnLocationSelectListener {

    /**
     * The three SHOW_TYPE values are what showTasklayer(int) switches on. 1 shows the progress
     * widgets and slides the task layer up if it is gone. 3 shows the progress widgets and the
     * card pager. 2 enters single base task mode for mTaskBean. onDetailClicked picks 3 or 1 from
     * its flag, and getData picks 2 when a task was passed in.
     */
    public static final int SHOW_TYPE_LOCATION_TASKS = 1; // 显示地点任务
    public static final int SHOW_TYPE_BASE_TASKS = 2; // single base task
    public static final int SHOW_TYPE_LOCATION_TASKS_FULL = 3; // 显示地点任务并展开

    /**
     * With INTERVAL_TIME this debounces onLocationSelected: a call is dropped when less than 1000
     * ms have passed since the last call that got through. For example, after an accepted call at
     * 5000 ms, a call at 5800 returns early while one at 6000 passes, because 1000 is not less
     * than 1000.
     */
    private long lastClickTime = 0; // 上一次的点击时间
    private final long INTERVAL_TIME = 1000; // 两次点击的间隔

    /**
     * Set only by newInstance, so a MapFragment built any other way has no listener, which is why
     * every use is null-checked. It receives clue changes, trip-finished codes, job scheduling,
     * the race timer, refresh completion and permission requests.
     */
    @Nullable
    private OnMapFragmentListener mListener;
    /**
     * The MapView lifecycle is forwarded by hand: onCreate in init, then onResume, onPause,
     * onSaveInstanceState and onDestroy in the matching fragment callbacks. aMap is taken from it
     * lazily in initMap.
     */
    private MapView mapView;
    /**
     * Shown by refreshMarkersToMap when there are markers to frame. Hidden by posted runnables
     * once the reveal tour ends, when the camera stops moving, or when there is nothing to frame.
     */
    private View directionOverlay;// 方向引导图层
    private AMap aMap;


    /**
     * The pager's adapter holds mCanDoCardLocationTaskBeans, so page positions are indices into
     * that list. onMarkerClick scrolls with indexOf, and LocationTaskPageChangeListener maps a
     * page back to its marker.
     */
    private ViewPager location_taskes_pager;
    /**
     * Last marker handled by the two-argument onMarkerClick. It is cleared by onMapClick and
     * re-highlighted after each listAndStatus refresh. The edit point button and the
     * create-progress response read it to know which location the action was for.
     */
    private LocationTaskesMarker mSelectedLocationTaskesMarker; // 选中的marker的对象
    /**
     * Unlocked locations, finished or not, kept sorted by seq. Membership uses
     * LocationTaskesMarker.equals, which compares beans, so the fresh wrapper built on each parse
     * finds the stored one, and the stored one keeps its map marker.
     */
    private List<LocationTaskesMarker> mVisibleLocationMarkers = new ArrayList<>(); // 所有可见的任务点
    /**
     * Unlocked and unfinished locations in seq order. The auto-trigger checks scan this list, and
     * when it and mClueList are both empty parserStatus reports the trip finished.
     */
    private List<LocationTaskesMarker> mCanDoLocationTaskBeans = new ArrayList<>(); // 可做的任务点
    /**
     * The card subset of the can-do locations; addOneToCardAssignedList only inserts those with
     * trigger mode 0 or 1.
     */
    private List<LocationTaskesMarker> mCanDoCardLocationTaskBeans = new ArrayList<>(); // 卡片中可做的任务点
    /**
     * Filled by AutoReceiveLocationTimer on each tick, sorted by seq there, and cleared when the
     * timer is destroyed.
     */
    private List<LocationTaskesMarker> mAutoReceiveLocationTaskBeans = new ArrayList<>(); // 自动接取的任务点
    /**
     * Precondition tasks that need an answer while their location's status is "unlock". Its size
     * drives the clue counter text and decides whether the clue animation replays.
     */
    private List<TaskBean> mClueList = new ArrayList<>();

    /**
     * Assigned only when parserStatus adds to mClueList. It holds whether the latest such add
     * inserted a new entry rather than updating one, and keeps its earlier value through parses
     * that add nothing.
     */
    private boolean hasNewClue;

    private GamePageViewAdapter mPagerAdapter;
    private ImageView location_btn; // 定位 GPS按钮
    private LinearLayout edit_point; // 编辑点按钮
    private ZzHorizontalProgressBar pb; // 进度条
    private RelativeLayout tasks_layer; // 地点任务图层
    private View clue_anim_view;
    private ImageView clue_btn_tip;

    private TextView user_score_text, tv_progress, tv_clue_count_tip;
    private TextView tv_clue_count, gps_status_tips_tv, gps_test_tv;
    private TextView clue_text_tip;
    private ImageView clue_anim, help_get_task_iv, scoreIv; // 线索动画图片
    private RelativeLayout clue_layer_tip_rl, clue_layer_tip, clue_layer; // 线索图层
    private LinearLayout title_ll;

    /**
     * Current position, from onLocationChange or from aMap.getMyLocation via the location button.
     * Both treat a zero latitude or longitude as no position. While it is null, canStartLocation
     * asks for permission and returns false.
     */
    private LatLng myGPSLocation;
    /**
     * Set by setParameters. While it is non-null, getData enters single-task mode;
     * showTasklayer(SHOW_TYPE_BASE_TASKS) clears it after drawing, so the next getData falls back
     * to the normal trip view.
     */
    private TaskBean mTaskBean; // 单任务显示
    /**
     * Removed again by the normal getData path and by refreshMarkersToMap, so it does not stay
     * beside the location markers.
     */
    private Marker taskMarker; // 单任务显示地点任务的marker

    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
    /**
     * Index into newLocationTaskBeans for the camera tour. It is reset to 0 in
     * startAnimateItemData and advanced by loopAnimation until animateItem runs past the end.
     */
    private int currentIndex;
    /**
     * isGetLocationClick is true while a non-leader's sync request is pending. It blocks further
     * sync requests, makes the sync response show a refresh toast and wait 2000 ms, and is cleared
     * by that response or by onError. isShowLocationTip is true only between onResume and onPause
     * and gates the abnormal-position toast. isFirstShowAnimationTag turns true after the first
     * camera tour and selects the later-reveal branch of moveLocationTaskAnimation.
     */
    private boolean isGetLocationClick, isShowLocationTip,
            isFirstShowAnimationTag;
    /**
     * Raw body of the getTaskStoryGo response. It is read after the location list arrives to
     * decide whether to reopen a pending task; null, "null" or "" means the normal flow.
     */
    private String taskStoryInfo;
    /**
     * Set to true by the first valid position in onLocationChange.
     */
    private boolean firstLocation;

    /**
     * Null when no timer exists. destroy sets it back to null because its executor has been shut
     * down, so startAutoReceiveLocationTimer has to build a new one.
     */
    private AutoReceiveLocationTimer autoReceiveLocationTimer;
    private ImageView clue_btn, clue_btn_copy;
    private TextView clue_text;
    /**
     * Icon URLs already queued for download, so markers sharing an icon start one download.
     * Entries are never removed in this code, so each URL is queued at most once per fragment
     * instance.
     */
    private HashSet<String> downloadedUrls = new HashSet<>();
    /**
     * Markers waiting for an icon file, keyed by marker with the icon URL as value. A finished
     * download refreshes every marker whose URL ends in the downloaded file's name and removes its
     * entry.
     */
    private Map<Marker, String> needSetMarkerMap = new HashMap<>();

    /**
     * One ripple marker shared by all selections. It is created on first use by
     * startSelectedMarkerAnimation, below the location markers (zIndex -100) and not clickable,
     * then moved to whichever marker is selected.
     */
    private Marker mScaleMarker;

    /**
     * GAME_VIEW_TAG is the inherited tag for this game view. It is set in the no-argument
     * constructor, which newInstance also uses.
     */
    public MapFragment() {
        GAME_VIEW_TAG = "map";
    }

    /**
     * Parse task details
     */
    private void parserStatus() {
        // Applies trip.getLocationTasks() to the lists in place rather than rebuilding them. Each
        // bean gets a throwaway wrapper that equals any stored wrapper for the same bean, so add
        // calls refresh the stored wrapper's bean and remove calls hand back the stored wrapper
        // together with its map marker. Without a trip nothing changes.
        if (getTrip() == null)
            return;
        List<LocationTaskBean> oldTasks = getTrip().getLocationTasks();
        if (oldTasks != null) {
            for (LocationTaskBean oldStatus : oldTasks) {
                // 先说线索
                if (oldStatus.preconditionTask != null) {
                    // A precondition task counts as a clue only while it needs an answer and its
                    // location is "unlock"; otherwise it is taken out. The listener hears
                    // onClueChange only when something was actually removed.
                    if (oldStatus.preconditionTask.needAnswer()
                            && "unlock".equalsIgnoreCase(oldStatus.getStatus())) {
                        hasNewClue = addOneToAssignedList(mClueList, oldStatus.preconditionTask);

                    } else {
                        if (removeOneFromAssignedList(mClueList,
                                oldStatus.preconditionTask) != null) {
                            if (mListener != null) {
                                mListener.onClueChange();
                            }
                        }
                    }
                }

                // Becomes the stored entry only when the location is new. When a matching wrapper
                // already exists, the add helpers copy this bean into it instead.
                LocationTaskesMarker updateMark = new LocationTaskesMarker(oldStatus);

                // Unlocked locations stay visible after they are finished, drawn with the
                // completed icon, but leave both can-do lists. Unfinished ones join the can-do
                // lists, the card list only for trigger mode 0 or 1.
                if (oldStatus.isUnlock()) { // 判断可做任务
                    addOneToAssignedList(mVisibleLocationMarkers, updateMark);
                    if (oldStatus.isFinished()) {
                        // 走过的，移除可做的位置任务
                        removeOneFromAssignedList(mCanDoLocationTaskBeans, updateMark);
                        removeOneFromAssignedList(mCanDoCardLocationTaskBeans, updateMark);

                    } else {
                        // 如果已经解锁
                        addOneToAssignedList(mCanDoLocationTaskBeans, updateMark);
                        addOneToCardAssignedList(mCanDoCardLocationTaskBeans, updateMark);

                    }
                } else {
                    // For a locked location the stored wrapper, if any, is fetched so its own
                    // Marker can be removed from the map. The fresh wrapper has no Marker, so
                    // removing through it would leave the old icon behind.
                    LocationTaskesMarker updateMarkTemp = removeOneFromAssignedList(
                            mVisibleLocationMarkers, updateMark);
                    if (updateMarkTemp != null) {
                        updateMark = updateMarkTemp;
                        updateMark.removeMarker();
                    }
                    removeOneFromAssignedList(mCanDoLocationTaskBeans, updateMark);
                    removeOneFromAssignedList(mCanDoCardLocationTaskBeans, updateMark);

                }
            }
        }

        // The finished check runs after every parse. No can-do locations and no clues reports the
        // trip finished with 10000, the same code a server 10000 response sends.
        refreshClueView();

        if (mCanDoLocationTaskBeans.size() == 0
                && (mClueList == null || mClueList.size() == 0)) {
            if (mListener != null) {
                mListener.onTripFinished(10000);
            }
        }
    }

    /**
     * Window coordinates of the view's bounds, used as the start and end of the clue flight
     * animation; they are only meaningful after the views are laid out.
     */
    private Rect getViewPosRect(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    private void refreshClueView() {
        // With a show region and can-do locations, the can-do view refresh runs for the current
        // camera centre and again on every camera move. This replaces whatever camera listener
        // animateItem installed earlier, and animateItem later replaces this one.
        if (!StringUtils.isEmpty(getTrip().getTripConfigBean().getShowRegion()) && mCanDoLocationTaskBeans != null && mCanDoLocationTaskBeans.size() > 0) {
            LatLng mapCenter = aMap.getCameraPosition().target;
            Point point = aMap.getProjection().toScreenLocation(mapCenter);
            refreshCanDoLocationView(point);
            aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {

                    LatLng latLng = cameraPosition.target;
                    Point pointTemp = aMap.getProjection().toScreenLocation(latLng);
                    refreshCanDoLocationView(pointTemp);

                }

                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {

                }
            });
        }

        // With clues, the counter text is set and tapping the layer opens the "clue" screen; with
        // none, the layer is hidden.
        if (mClueList != null && mClueList.size() > 0) {
            tv_clue_count.setText(getString(R.string.clue_info, mClueList.size()));

            clue_layer.setOnClickListener(v -> {
                if (mFragmentAppearListener != null) {
                    mFragmentAppearListener.requestAppear("clue", true, true);
                }
            });

            // The "clue" MMKV store keeps, per trip id, the clue count last shown and whether it
            // was shown at all. The animation path runs on first show or when the count grew:
            // stored 2 and now 3 stores 3 and animates if hasNewClue, while staying at 3 just
            // shows the layer.
            int hasShowed = MMKV.mmkvWithID("clue").decodeInt("clueSize_" + getTrip().getId(), 0);
            boolean hasShow = MMKV.mmkvWithID("clue").decodeBool("clueShow_" + getTrip().getId(), false);
            if (!hasShow || mClueList.size() > hasShowed) {
                MMKV.mmkvWithID("clue").encode("clueSize_" + getTrip().getId(), mClueList.size());
                MMKV.mmkvWithID("clue").encode("clueShow_" + getTrip().getId(), true);
                // 线索动画
                if (hasNewClue) {
                    // Until the clue help tip has been dismissed for this trip model, the clue
                    // layer stays invisible during the pop-in and reappears when the flight
                    // starts.
                    boolean isHelpClue = MMKV.mmkvWithID("tip").decodeBool("USER_HELP_CLUE_" + getTrip().getMyTripModelId());
                    if (!isHelpClue) {
                        clue_layer.setVisibility(View.INVISIBLE);
                    }
                    // The clue animation is a chain. After 500 ms clue_anim pops in from scale 0
                    // about its centre over 700 ms. 250 ms later it flies over 700 ms from its own
                    // rect to clue_btn_copy's. 250 ms after landing the animation views are hidden
                    // and the help tip may show.
                    final ScaleAnimation mScaleAnimation = new ScaleAnimation(0.0f, 1.0f,
                            0.0f, 1.0f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f,
                            android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
                    mScaleAnimation.setDuration(700);
                    mScaleAnimation.setFillAfter(true);
                    mScaleAnimation.setInterpolator(new AccelerateInterpolator());
                    mScaleAnimation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(android.view.animation.Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(android.view.animation.Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(android.view.animation.Animation animation) {
                            clue_btn_copy.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // The rects are measured here, after the pop-in, so both views
                                    // have been laid out.
                                    Rect startRect = getViewPosRect(clue_anim);
                                    Rect endRect = getViewPosRect(clue_btn_copy);
                                    final android.view.animation.Animation anim = AnimationFactory
                                            .createTransitionAnimation(true, startRect, endRect);
                                    anim.setDuration(700);
                                    anim.setFillAfter(true);
                                    clue_anim.startAnimation(anim);
                                    clue_layer.setVisibility(View.VISIBLE);
                                    anim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {

                                        @Override
                                        public void onAnimationStart(android.view.animation.Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(android.view.animation.Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(android.view.animation.Animation animation) {
                                            clue_anim.postDelayed(() -> {
                                                clue_anim.clearAnimation();
                                                clue_anim_view.setVisibility(View.GONE);
                                                clue_anim.setVisibility(View.GONE);

                                                // 第一次进入提醒：已找到的线索
                                                if (getTrip() == null) {
                                                    clue_layer_tip_rl.setVisibility(View.GONE);
                                                } else {
                                                    boolean isTip = MMKV.mmkvWithID("tip").decodeBool("USER_HELP_CLUE_" + getTrip().getMyTripModelId());
                                                    if (isTip) {
                                                        clue_layer_tip_rl.setVisibility(View.GONE);
                                                    } else {
                                                        tv_clue_count_tip.setText(getString(R.string.clue_info, mClueList.size()));

                                                        // 换肤
                                                        SkinBean mSkinBean = SkinResourceLoader.getSkinBean();
                                                        // The tip is skinned each time it shows, from the
                                                        // same new-clue skin entries as the clue layer, and
                                                        // the help and wave views start bouncing.
                                                        SkinResourceLoader.setSkinBackground(clue_layer_tip, mSkinBean.getMapUi().getTopUi().getNewClue().getClueBacResourcePath());
                                                        SkinResourceLoader.setSkinImage(clue_btn_tip, mSkinBean.getMapUi().getTopUi().getNewClue().getClueImagePath());
                                                        SkinResourceLoader.applySkinTextStyle(clue_text_tip, mSkinBean.getMapUi().getTopUi().getNewClue().getClueDesText().getTextType(), mSkinBean.getMapUi().getTopUi().getNewClue().getClueDesText().getTextColor());
                                                        SkinResourceLoader.applySkinTextStyle(tv_clue_count_tip, mSkinBean.getMapUi().getTopUi().getNewClue().getClueNumText().getTextType(), mSkinBean.getMapUi().getTopUi().getNewClue().getClueNumText().getTextColor());
                                                        clue_layer_tip_rl.setVisibility(View.VISIBLE);
                                                        AnimationHelper.startBouncing(rootView.findViewById(R.id.help), rootView.findViewById(R.id.wave));

                                                        // Tapping the tip stores USER_HELP_CLUE_ for this
                                                        // trip model, so it does not reappear for that
                                                        // model; it also stops the bouncing and opens the
                                                        // clue screen.
                                                        clue_layer_tip_rl.setOnClickListener(new View.OnClickListener() {

                                                            @Override
                                                            public void onClick(View v) {
                                                                clue_layer_tip_rl.setVisibility(View.GONE);
                                                                rootView.findViewById(R.id.help).clearAnimation();
                                                                rootView.findViewById(R.id.wave).clearAnimation();
                                                                MMKV.mmkvWithID("tip").encode("USER_HELP_CLUE_" + getTrip().getMyTripModelId(), true);
                                                                if (mFragmentAppearListener != null) {
                                                                    mFragmentAppearListener.requestAppear("clue", true, true);
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            }, 250);
                                        }
                                    });
                                }
                            }, 250);
                        }
                    });
                    clue_anim.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            clue_anim.setVisibility(View.VISIBLE);
                            clue_anim_view.setVisibility(View.VISIBLE);
                            clue_anim.startAnimation(mScaleAnimation);


                        }
                    }, 500);

                } else {
                    clue_layer.setVisibility(View.VISIBLE);
                }

            } else {
                clue_layer.setVisibility(View.VISIBLE);
            }
        } else {
            clue_layer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the stored element equal to data, not data itself, so callers get the wrapper that
     * owns the map marker. Returns null for a null list or no match. Equality is by equals, which
     * for LocationTaskesMarker means by bean.
     */
    private <T> T removeOneFromAssignedList(List<T> datas, T data) {
        if (datas == null)
            return null;
        T result = null;
        int index = datas.indexOf(data);
        if (index != -1) {
            result = datas.get(index);
            datas.remove(data);
        }
        return result;
    }

    /**
     * Like addOneToAssignedList, but only entries with trigger mode 0 or 1 are inserted. For other
     * modes nothing is inserted (the remove finds nothing, since contains was false), yet true is
     * returned. A matching entry is refreshed in place and false is returned.
     */
    private <T> boolean addOneToCardAssignedList(List<T> datas, T data) {
        if (datas == null)
            return false;
        boolean result = false;

        if (!datas.contains(data)) {// 不包含在列表中就添加到列表
            if (data instanceof LocationTaskesMarker) {
                LocationTaskesMarker markerData = (LocationTaskesMarker) data;
                LocationTaskBean oldLocationStatus = markerData.mLocationTaskBean;
                // Finds the first entry whose seq is greater than the new one, so equal seqs keep
                // arrival order. Seqs [1, 3, 3, 5] and a new 3 give index 3, just before the 5; an
                // empty list gives index 0.
                int i = 0;
                for (; i < datas.size(); i++) {
                    int seq = ((LocationTaskesMarker) datas.get(i)).mLocationTaskBean
                            .getSeq();
                    if (oldLocationStatus.getSeq() < seq)
                        break;
                }
                if (markerData.mLocationTaskBean.getTriggerMode() == 0 || markerData.mLocationTaskBean.getTriggerMode() == 1) {
                    datas.add(i, data);
                    result = true;
                } else {
                    datas.remove(data);
                    result = true;
                }

            } else {
                datas.add(data);

                result = true;
            }
        } else {// 包含在列表中再次添加就更新原来的数据
            if (data instanceof LocationTaskesMarker) {
                LocationTaskesMarker markerData = (LocationTaskesMarker) data;
                LocationTaskesMarker dataTemp = (LocationTaskesMarker) datas.get(datas.indexOf(data));
                dataTemp.updateLocationTasks(markerData.mLocationTaskBean);
            }
            result = false;
        }
        return result;
    }

    /**
     * Inserts LocationTaskesMarker entries in seq order and other types at the end, returning true
     * only for a real insert. parserStatus stores that return in hasNewClue.
     */
    private <T> boolean addOneToAssignedList(List<T> datas, T data) {
        if (datas == null)
            return false;
        boolean result = false;
        if (!datas.contains(data)) { // 不包含在列表中就添加到列表
            if (data instanceof LocationTaskesMarker) {
                LocationTaskesMarker markerData = (LocationTaskesMarker) data;
                LocationTaskBean oldLocationStatus = markerData.mLocationTaskBean;
                int i = 0;
                for (; i < datas.size(); i++) {
                    int seq = ((LocationTaskesMarker) datas.get(i)).mLocationTaskBean
                            .getSeq();
                    if (oldLocationStatus.getSeq() < seq)
                        break;
                }
                datas.add(i, data);
                result = true;
            } else {
                datas.add(data);
                result = true;
            }
        } else { // 包含在列表中再次添加就更新原来的数据
            if (data instanceof LocationTaskesMarker) {
                LocationTaskesMarker markerData = (LocationTaskesMarker) data;
                LocationTaskesMarker dataTemp = (LocationTaskesMarker) datas.get(datas.indexOf(data));
                dataTemp.updateLocationTasks(markerData.mLocationTaskBean);
            }
            result = false;
        }
        return result;
    }

    /**
     * obtain task details
     *
     * @param info
     */
    private void parserStatusOfLocationTaskes(String info) {
        // Parses the listAndStatus response. On code 0 it may replace the trip's task set, applies
        // per-id statuses, and then runs parserStatus. Codes 10000 and 10003 go to onTripFinished.
        // A missing code reads as -1.
        if (getTrip() == null) {
            return;
        }
        try {
            JSONObject jsObject = new JSONObject(info);
            int result = jsObject.optInt("code", -1);

            if (result == 0) {
                LongSparseArray<String> mapValues = new LongSparseArray<>();
                LongSparseArray<String> clueValues = new LongSparseArray<>();

                JSONObject data = jsObject.optJSONObject("data");
                if (data != null) {
                    // Only a non-empty list replaces the stored tasks: the old rows are deleted,
                    // every entry is rebuilt and saved, and the trip gets the new list. An empty
                    // or missing list keeps the cached tasks, and only the statuses below are
                    // applied.
                    JSONArray arry = data.optJSONArray("list");
                    if (arry != null && arry.length() > 0) {
                        // 先删除旧数据
                        DBManager.getInsatance().deleteLocationTaskes(getTrip().getLocationTasks());
                        long tripUpdateDate = data.optLong("updateDate", 0);

                        List<LocationTaskBean> tasks = new ArrayList<>();
                        for (int i = 0; i < arry.length(); i++) {
                            JSONObject aTask = arry.getJSONObject(i);
                            if (aTask.has("hasTasks")) {
                                JSONArray jsonArray = aTask.optJSONArray("hasTasks");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        // Before Gson sees each nested task, arModel is rewritten
                                        // through optString and an object-valued newARModel is
                                        // replaced by its JSON text, so both keys carry string
                                        // values.
                                        JSONObject obj = (JSONObject) jsonArray.get(j);
                                        if (obj != null) {
                                            if (obj.has("arModel")) {
                                                obj.put("arModel", obj.optString("arModel"));
                                            }
                                            if (obj.has("newARModel")) {
                                                JSONObject arModelObj = obj.optJSONObject("newARModel");
                                                if (arModelObj != null) {
                                                    obj.put("newARModel", arModelObj.toString());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if (aTask.has("preconditionTask")) {
                                JSONObject obj = aTask.optJSONObject("preconditionTask");
                                if (obj != null) {
                                    if (obj.has("arModel")) {
                                        obj.put("arModel", obj.optString("arModel"));
                                    }
                                    if (obj.has("newARModel")) {
                                        JSONObject arModelObj = obj.optJSONObject("newARModel");
                                        if (arModelObj != null) {
                                            obj.put("newARModel", arModelObj.toString());
                                        }
                                    }
                                }
                            }
                            LocationTaskBean locationTaskBean = TasktourApplication.getGson().fromJson(aTask.toString(), LocationTaskBean.class);

                            // If the payload has a preconditionTask object but Gson left the field
                            // null, the nested preconditionTask object is parsed as a TaskBean
                            // and used instead.
                            if ((arry.getJSONObject(i).optJSONObject("preconditionTask")) != null && locationTaskBean.preconditionTask == null) {
                                locationTaskBean.setPreconditionTask(TasktourApplication.getGson().fromJson(aTask.optJSONObject("preconditionTask").toString(), TaskBean.class));
                            }
                            // Every task is stamped with the list's updateDate. onSuccess later
                            // sends the first task's value back with getLocationTaskStatus.
                            locationTaskBean.setTripUpdateDate(tripUpdateDate);
                            // hasTasks is cleared on the bean after parsing. gps and unbind are
                            // read with optBoolean, so a missing key means false.
                            locationTaskBean.hasTasks = null;
                            boolean gps = aTask.optBoolean("gps");
                            boolean unbind = aTask.optBoolean("unbind");
                            locationTaskBean.setGps(gps);
                            locationTaskBean.setUnbind(unbind);
                            tasks.add(locationTaskBean);
                        }
                        getTrip().setLocationTasks(tasks);
                        DBManager.getInsatance().saveLocationTaskes(tasks);

                    }
                    data.optLong("serverTime", 0);

                    // The two status arrays become id-to-status maps, skipping id 0 and empty
                    // statuses. A repeated id keeps its last status because LongSparseArray.put
                    // replaces.
                    JSONArray statusData = data.optJSONArray("idAndStatusData");
                    JSONArray clueData = data.optJSONArray("clueTaskSet");
                    if (statusData != null) {
                        for (int i = 0; i < statusData.length(); i++) {
                            JSONObject aStatus = statusData.getJSONObject(i);

                            long id = aStatus.optLong("id", 0);
                            String status = aStatus.optString("status", "");
                            if (id != 0 && !StringUtils.isEmpty(status)) {
                                mapValues.put(id, status);
                            }
                        }
                    }

                    if (clueData != null) {
                        for (int i = 0; i < clueData.length(); i++) {
                            JSONObject aStatus = clueData.getJSONObject(i);

                            long id = aStatus.optLong("id", 0);
                            String status = aStatus.optString("status", "");
                            if (id != 0 && !StringUtils.isEmpty(status)) {
                                clueValues.put(id, status);
                            }
                        }
                    }

                    // updateLocationStatus returns the earliest update date among the changes. A
                    // positive value is handed to the listener to schedule a job at that time.
                    long minUpdatedDate = getTrip().updateLocationStatus(mapValues, clueValues);
                    if (minUpdatedDate > 0) {
                        if (mListener != null) {
                            mListener.scheduleJob(minUpdatedDate);
                        }
                    }
                }

                // 刷新行程任务列表

                parserStatus();
            } else if (result == 10000) {
                // Any other non-zero code falls through with no action.
                if (mListener != null) {
                    mListener.onTripFinished(10000);
                }
            } else if (result == 10003) {
                if (mListener != null) {
                    mListener.onTripFinished(10003);
                }
            }

        } catch (JSONException e) {
            // A parse error is printed and parserStatus is skipped, so the lists keep their
            // previous state.
            e.printStackTrace();
        }

    }

    /**
     * marker to display
     */
    public class LocationTaskesMarker {
        /**
         * mMarker is null until addMarker and after removeMarker. mAnimationShowed becomes true
         * when the drop animation ends. mGifCache holds decoded GIF frames per local file; an
         * empty list means decoding failed. mPeriod is the frame period passed to setPeriod for
         * multi-frame icons; it stays 300 until a GIF sets it.
         */
        public LocationTaskBean mLocationTaskBean;
        Marker mMarker;
        LatLng mLatLng;
        boolean mAnimationShowed;
        Map<String, ArrayList<BitmapDescriptor>> mGifCache = new ConcurrentHashMap<>();
        int mPeriod = 300;

        /**
         * Coordinates come from getLaititude and getLongtitude; updateLocationTasks recomputes
         * them when the bean changes.
         */
        LocationTaskesMarker(LocationTaskBean locationTaskBean) {
            this.mLocationTaskBean = locationTaskBean;
            this.mLatLng = new LatLng(this.mLocationTaskBean.getLaititude(),
                    this.mLocationTaskBean.getLongtitude());
        }

        /**
         * The marker is added hidden and becomes visible only through startDropDownMarker. Its
         * object is this wrapper, which is how onMarkerClick and autoTriggerPoint get back to the
         * location.
         */
        void addMarker() {
            mMarker = aMap.addMarker(new MarkerOptions()
                    .position(mLatLng)
                    .infoWindowEnable(false)
                    .visible(false)
                    .title(mLocationTaskBean.getLocationDesc()));
            if (mLocationTaskBean.isAnchorCenter())
                mMarker.setAnchor(0.5f, 0.5f);
            // A null list (no context, or GIF frames still decoding) leaves the marker with the
            // map's default icon until markerIconUpdate runs. One frame is set as a static icon;
            // several are set as an animation.
            ArrayList<BitmapDescriptor> markerBitmap = getMarkerBitmap(mMarker, false);
            if (markerBitmap != null) {
                if (markerBitmap.size() == 1)
                    mMarker.setIcon(markerBitmap.get(0));
                else {
                    mMarker.setIcons(markerBitmap);
                    mMarker.setPeriod(mPeriod);
                }
            }
            mMarker.setObject(this);

            if (mLocationTaskBean.isFinished()) {
                // 走过去的将图标的层级降底
                mMarker.setZIndex(-1000);
            }
        }

        /**
         * Chooses the icon in this order: the completed image for a finished location, the skin's
         * default marker when no icon is set, a placeholder while a custom icon downloads, GIF
         * frames, or a sampled bitmap. Skin images are read from the app's external "skin"
         * directory, under the skin id stored in MMKV, then "/UI_config" and the path from the
         * skin bean.
         */
        private ArrayList<BitmapDescriptor> getMarkerBitmap(Marker marker, boolean select) {
            if (getContext() == null) {
                return null;
            }
            ArrayList<BitmapDescriptor> bitmaps = new ArrayList<>();
            int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
            // Both branches return the same completed image, so the trip's finish state does not
            // change the result.
            if (getTrip() != null && !getTrip().isFinish() && mLocationTaskBean.isLocationtaskFinish()) { // 完成的
                bitmaps.add(BitmapDescriptorFactory.fromPath(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + SkinResourceLoader.getSkinBean().getMapUi().getMapUi().getMarkerCompleteImagePath()));
                return bitmaps;
            } else {
                if (mLocationTaskBean.isLocationtaskFinish()) { // 走过的
                    bitmaps.add(BitmapDescriptorFactory.fromPath(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + SkinResourceLoader.getSkinBean().getMapUi().getMapUi().getMarkerCompleteImagePath()));
                    return bitmaps;
                }
                String iconPath = mLocationTaskBean.getIcon();
                if (StringUtils.isEmpty(iconPath)) { // 没设置图标
                    Bitmap markerBitmap = BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + SkinResourceLoader.getSkinBean().getMapUi().getMapUi().getMarkerImagePath());
                    // The size is at least 40 dp, plus 10 when selected, and the default icon is
                    // scaled by size/40. Size 30 gives 40 and scale 1, so the image is used as is;
                    // selected, it gives 50 and scale 1.25. Icons for trigger modes other than 0
                    // and 1 are never scaled. After scaling, the source bitmap is recycled.
                    int sizeDP = Math.max(mLocationTaskBean.getSize(), 40);
                    if (select) {
                        //放大状态
                        sizeDP = sizeDP + 10;
                    } else {
                        sizeDP = Math.max(mLocationTaskBean.getSize(), 40);
                    }
                    float scaleWidthHeight = sizeDP / 40f;
                    if (scaleWidthHeight == 1 || !(mLocationTaskBean.getTriggerMode() == 0
                            || mLocationTaskBean.getTriggerMode() == 1)) {
                        bitmaps.add(BitmapDescriptorFactory.fromBitmap(markerBitmap));
                    } else {
                        Matrix matrix = new Matrix();
                        matrix.postScale(scaleWidthHeight, scaleWidthHeight);
                        int bitmapWidth = markerBitmap.getWidth();
                        int bitmapHeight = markerBitmap.getHeight();
                        Bitmap bt =
                                Bitmap.createBitmap(markerBitmap, 0, 0, bitmapWidth, bitmapHeight,
                                        matrix, false);
                        if (!markerBitmap.isRecycled()) {
                            markerBitmap.recycle();
                        }
                        bitmaps.add(BitmapDescriptorFactory.fromBitmap(bt));
                    }
                    return bitmaps;
                } else { // 设置图标
                    try {
                        // The icon URL is RequestHelper.imageUrl plus the icon path. Its local
                        // copy lives in the external "resource" directory under the trip model id,
                        // named by the URL's last segment, so two icons with the same last segment
                        // share one file.
                        String origin_url = RequestHelper.imageUrl + iconPath;
                        final String localSavePath = mActivity.getExternalFilesDir("resource").getPath() + "/" + getTrip().getMyTripModelId();
                        final String fileName = origin_url.substring(origin_url.lastIndexOf("/") + 1);
                        final String localFile = localSavePath + "/" + fileName;

                        // While the file is missing, the skin's default marker is returned. For an
                        // http or https URL the marker is recorded for a later refresh, and the
                        // download starts on a pooled thread only the first time that URL is seen.
                        if (!FileUtils.isFileExists(localFile)) {
                            if (origin_url.toLowerCase().startsWith("http://") || origin_url.toLowerCase().startsWith("https://")) {
                                needSetMarkerMap.put(marker, origin_url);
                                if (!downloadedUrls.contains(origin_url)) {
                                    downloadedUrls.add(origin_url);
                                    ThreadUtils.getCachedPool().execute(() -> DownloadManager3.getInstance().download(origin_url, localSavePath, fileName, new DownloadManager3.DownloadCallback() {
                                        @Override
                                        public void onDownloading(int progress) {

                                        }

                                        @Override
                                        public void onDownloadSuccess(File file) {
                                            // The success callback posts to the map view's UI
                                            // thread before touching markers. Entries are matched
                                            // by file name and removed through the iterator during
                                            // the loop.
                                            mapView.post(() -> {
                                                for (Iterator<Map.Entry<Marker, String>> it = needSetMarkerMap.entrySet().iterator(); it.hasNext(); ) {
                                                    Map.Entry<Marker, String> aPair = it.next();
                                                    if (aPair.getValue().substring(aPair.getValue().lastIndexOf("/") + 1).equals(file.getName())) {
                                                        markerIconUpdate(aPair.getKey());
                                                        it.remove();
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void onDownloadFailed(Exception e) {

                                        }
                                    }));
                                }
                            }

                            bitmaps.add(BitmapDescriptorFactory.fromPath(mActivity.getExternalFilesDir("skin")
                                    .getPath() + "/" + skinId + "/UI_config" + SkinResourceLoader.getSkinBean().getMapUi().getMapUi().getMarkerImagePath()));
                            return bitmaps;
                        } else {

                            // Cached frames are returned directly, and an empty cache as null.
                            // Otherwise the GIF is decoded on a new thread and the marker
                            // refreshed on the UI thread afterwards; null is returned meanwhile,
                            // so the current icon stays.
                            if (localFile.toLowerCase().endsWith(".gif")) {
                                ArrayList<BitmapDescriptor> gifCache = mGifCache.get(localFile);
                                if (gifCache != null) {
                                    return gifCache.isEmpty() ? null : gifCache;
                                } else {
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            transferGif(localFile);
                                            mapView.post(() -> markerIconUpdate(marker));
                                        }
                                    }.start();
                                    return null;
                                }

                            } else {
                                // Bounds are decoded first. inSampleSize is then the larger of
                                // round(height/target) and round(width/target), and the decoder
                                // rounds it down to a power of two. At 3 px per dp the target is
                                // 120 px: a 480x480 file gives 4 and decodes to 120x120, used as
                                // is. A 300x200 file gives max(3, 2) = 3, decodes at 2 to 150x100,
                                // and since 100 < 120 it is stretched to 120x120.
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(localFile, options);
                                int height = options.outHeight;
                                int width = options.outWidth;
                                int targetDp = Math.max(mLocationTaskBean.getSize(), 40);
                                if (select) {
                                    targetDp = targetDp + 10;
                                }
                                int targetPx = DensityUtil.dp2px(getContext(), targetDp);

                                int inSimpleSize = 1;
                                if (height > targetPx || width > targetPx) {

                                    float targetPxS = targetPx;
                                    inSimpleSize = Math.max(Math.round(height / targetPxS),
                                            Math.round(width / targetPxS));
                                }

                                options.inSampleSize = inSimpleSize;
                                options.inJustDecodeBounds = false;
                                Bitmap bitmap = BitmapFactory.decodeFile(localFile, options);
                                if (bitmap.getHeight() < targetPx || bitmap.getWidth() < targetPx) {
                                    Bitmap bt = Bitmap.createScaledBitmap(bitmap, targetPx, targetPx, false);

                                    bitmaps.add(BitmapDescriptorFactory.fromBitmap(bt));
                                    return bitmaps;
                                }

                                bitmaps.add(BitmapDescriptorFactory.fromBitmap(bitmap));
                                return bitmaps;
                            }
                        }
                    } catch (Exception e) {
                        // Any failure, such as an unreadable file, falls back to the skin's
                        // default marker.
                        e.printStackTrace();
                        bitmaps.add(BitmapDescriptorFactory.fromPath(mActivity.getExternalFilesDir("skin")
                                .getPath() + "/" + skinId + "/UI_config" + SkinResourceLoader.getSkinBean().getMapUi().getMapUi().getMarkerImagePath()));
                        return bitmaps;
                    }
                }
            }
        }

        /**
         * Loads the GIF bytes through Glide and blocks on the future, so it has to run off the UI
         * thread, as the caller's new Thread does. Null bytes cache an empty list, after which
         * getMarkerBitmap returns null for that file without decoding again.
         */
        private void transferGif(String localFile) {
            if (getContext() == null) {
                return;
            }
            if (localFile.toLowerCase().endsWith(".gif")) {
                byte[] bytes = null;
                Future future = Glide.with(getContext())
                        .as(byte[].class)
                        .load(localFile)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .submit(100, 100);
                try {
                    bytes = (byte[]) future.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bytes == null) {
                    mGifCache.put(localFile, new ArrayList<>());
                    return;
                }
                // Frames are decoded with Glide's StandardGifDecoder, backed by Glide's bitmap
                // pool. advance is called once before reading the first frame's delay and once
                // after each frame.
                GifBitmapProvider bitmapProvider =
                        new GifBitmapProvider(Glide.get(getContext()).getBitmapPool());
                StandardGifDecoder decoder = new StandardGifDecoder(bitmapProvider);

                decoder.read(bytes);
                decoder.advance();

                // Integer arithmetic. A decoder.getNextDelay() of 100 gives a period of 6.
                mPeriod = decoder.getNextDelay() * 60 / 1000;

                ArrayList<BitmapDescriptor> bitmapDescriptors = new ArrayList<>();

                // Each frame is scaled so its width matches the target size (40 dp, or the task
                // size when that is 40 or more), with height following proportionally; the
                // unscaled frame is recycled. A 60 px wide frame with a 120 px target is scaled by
                // 2. Null frames are skipped.
                for (int i = 0; i < decoder.getFrameCount(); i++) {
                    Bitmap bitmap = decoder.getNextFrame();
                    if (bitmap != null) {
                        int h = bitmap.getHeight();
                        int w = bitmap.getWidth();
                        int size = DensityUtil.dp2px(getContext(), 40);
                        if (mLocationTaskBean.getSize() >= 40) {
                            size = DensityUtil.dp2px(getContext(), mLocationTaskBean.getSize());
                        }
                        float scale = (float) size / (float) w;
                        if (scale != 1) {
                            Matrix matrix = new Matrix();
                            matrix.postScale(scale, scale);
                            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }

                            bitmapDescriptors.add(BitmapDescriptorFactory.fromBitmap(result));

                        } else {
                            bitmapDescriptors.add(BitmapDescriptorFactory.fromBitmap(bitmap));
                        }
                    }
                    decoder.advance();
                }
                // The frames are stored even when the list is empty, so later getMarkerBitmap
                // calls return them instead of decoding again.
                mGifCache.put(localFile, bitmapDescriptors);
            }
        }

        /**
         * Wrappers are equal when their beans are equal. This lets a fresh wrapper act as a lookup
         * key for the stored one in the list helpers and the pager lookups.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof LocationTaskesMarker) {
                LocationTaskesMarker ltMarker = (LocationTaskesMarker) obj;
                return mLocationTaskBean.equals(ltMarker.mLocationTaskBean);
            } else {
                return super.equals(obj);
            }
        }

        /**
         * False without a marker. The ripple loop in startSelectedMarkerAnimation stops once this
         * returns false.
         */
        boolean isVisible() {
            if (mMarker == null) {
                return false;
            }
            return mMarker.isVisible();
        }

        /**
         * 更新图标
         */
        void markerIconUpdate(Marker marker) {
            if (marker == null) {
                addMarker();
            }
            if (marker != null) {
                ArrayList<BitmapDescriptor> markerBitmap = getMarkerBitmap(marker, false);
                if (markerBitmap != null) {
                    if (markerBitmap.size() == 1)
                        marker.setIcon(markerBitmap.get(0));
                    else {
                        marker.setIcons(markerBitmap);
                        marker.setPeriod(mPeriod);
                    }
                }
                if (mLocationTaskBean.isFinished()) {
                    // 走过去的将图标的层级降底
                    marker.setZIndex(-10);
                } else {
                    marker.setToTop();
                }
            }
        }

        /**
         * marker选中时
         */
        void onMarkerSelect(boolean selected) {
            if (mMarker == null) {
                addMarker();
            }
            ArrayList<BitmapDescriptor> markerBitmap = getMarkerBitmap(mMarker, selected);
            if (markerBitmap != null) {
                if (markerBitmap.size() == 1)
                    mMarker.setIcon(markerBitmap.get(0));
                else {
                    mMarker.setIcons(markerBitmap);
                    mMarker.setPeriod(mPeriod);
                }
            }

        }

        /**
         * remove marker in map
         */
        void removeMarker() {
            if (mMarker == null) {
                return;
            }
            mMarker.remove();
            mMarker = null;
        }

        /**
         * 从屏幕顶部落下的动画
         */
        void startDropDownMarker(long aniTime) {
            if (!this.mMarker.isVisible()) {
                if (mAnimationShowed) {
                    this.mMarker.setVisible(true);
                } else {
                    mapView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dropNewLocation();
                        }
                    }, aniTime);
                }
            }

        }

        /**
         * Drops from the top edge. The target's screen point gets y = 0 and is turned back into a
         * LatLng. The marker starts there and slides to its real position in 500 ms with
         * acceleration, and the listener snaps it to mLatLng at the end and records that the drop
         * was shown.
         */
        private void dropNewLocation() {
            Point viewPoint = aMap.getProjection().toScreenLocation(mLatLng);
            viewPoint.y = 0;

            LatLng latLng = aMap.getProjection().fromScreenLocation(viewPoint);
            this.mMarker.setPosition(latLng);
            Animation ani = new TranslateAnimation(mLatLng);
            ani.setInterpolator(new AccelerateInterpolator());
            ani.setDuration(500);
            ani.setAnimationListener(new AMarkerAnimationListener());
            this.mMarker.setAnimation(ani);
            this.mMarker.startAnimation();
            this.mMarker.setVisible(true);
        }


        /**
         * Only the bean and coordinates change; the map marker keeps its position until
         * refreshMarkersToMap sets it.
         */
        void updateLocationTasks(LocationTaskBean newLocationStatus) {
            this.mLocationTaskBean = newLocationStatus;
            this.mLatLng = new LatLng(this.mLocationTaskBean.getLaititude(),
                    this.mLocationTaskBean.getLongtitude());
        }

        /**
         * Ends the drop: setting the position again leaves the marker exactly on mLatLng, and
         * mAnimationShowed stops later calls from dropping it a second time.
         */
        class AMarkerAnimationListener implements Animation.AnimationListener {

            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationEnd() {

                mMarker.setPosition(mLatLng);
                mAnimationShowed = true;
            }
        }

    }

    /**
     * The listener can only be supplied here; it is stored directly on the new fragment.
     */
    public static MapFragment newInstance(OnMapFragmentListener listener) {
        MapFragment fragment = new MapFragment();
        fragment.mListener = listener;
        return fragment;
    }

    /* 判断当前位置是否在目标点的范围内 */
    public boolean canStartLocation(LatLng endLatlng, long distance) {
        // With no known position this asks the listener to check permission and fails. Otherwise
        // the straight-line distance is truncated to whole metres and compared inclusively: with
        // distance 50, 50.9 m (truncated to 50) passes and 51.2 m (51) fails.
        if (myGPSLocation == null) {
            if (mListener != null)
                mListener.requestCheckPermission();
            return false;
        }
        if (endLatlng == null) {
            return false;
        }
        boolean result = false;

        // 距离计算
        int lineDistance = (int) AMapUtils.calculateLineDistance(myGPSLocation,
                endLatlng);
        if (distance >= lineDistance) {
            result = true;
        }

        return result;
    }

    /**
     * Returns the live list, so callers see later parses, and changes they make affect this
     * fragment.
     */
    public List<TaskBean> getClueList() {
        return mClueList;
    }

    @Override
    public void setParameters(Object... parameters) {
        if (parameters.length > 0) {
            mTaskBean = (TaskBean) parameters[0];
        } else {
            mTaskBean = null;
        }
    }

    /**
     * obtain data, initialize data
     */
    @Override
    public void getData() {
        // Single-task mode hides the card and progress widgets and draws mTaskBean. Otherwise it
        // loads location tasks from the database when the trip has none and, for an unfinished
        // trip, requests the story and team progress, whose responses drive the rest.
        super.getData();
        if (rootView == null)
            return;
        // initMap normally already ran in init; this covers a trip that became available later.
        if (!mapIninted) {
            initMap();
        }
        if (mTaskBean != null) {
            // 显示单任务模式
            location_taskes_pager.setVisibility(View.GONE);
            tv_progress.setVisibility(View.GONE);
            title_ll.setVisibility(View.GONE);
            pb.setVisibility(View.GONE);
            gps_test_tv.setVisibility(View.GONE);

            showTasklayer(SHOW_TYPE_BASE_TASKS);
        } else {
            if (taskMarker != null) {
                taskMarker.remove();
                taskMarker = null;
            }

            tv_progress.setVisibility(View.VISIBLE);
            title_ll.setVisibility(View.VISIBLE);
            pb.setVisibility(View.VISIBLE);
            // Without a trip or a default team id nothing is requested, and the map keeps its
            // previous state.
            if (getTrip() == null || getDefaultTeamId() == null) {
                return;
            } else {
                if (getTrip().getLocationTasks() != null) {
                    if (getTrip().getLocationTasks().size() == 0) {
                        getTrip().setLocationTasks(DBManager.getInsatance().getAllLocatontasksByModelId(getTrip().getMyTripModelId()));

                    }
                } else {
                    getTrip().setLocationTasks(DBManager.getInsatance().getAllLocatontasksByModelId(getTrip().getMyTripModelId()));
                }

                // The story request is skipped while the plot dialog is on screen. Because only
                // the story response requests the location list, the markers are not refreshed by
                // this call in that case. The progress summary is requested either way, and
                // time-race trips hide the title row.
                if (!getTrip().isFinish()) {
                    if (!isShowPlotDialog()) {
                        RequestHelper.getInstance().getTaskStoryGo(getTrip().getId(), getMyTeam().getId(), this);
                    }
                    RequestHelper.getInstance().getMyTeamTaskProgress(getTrip(), getMyTeam(), this);
                    if (getTrip().isTimeRace()) {
                        title_ll.setVisibility(View.INVISIBLE);
                    }
                }

            }

        }

    }

    /**
     * True only when a fragment tagged "PlotDialogFragment" is in the parent manager, added and
     * visible.
     */
    private boolean isShowPlotDialog() {
        PlotDialogFragment plotDialogFragment = (PlotDialogFragment) getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
        if (plotDialogFragment == null) {
            return false;
        } else if (plotDialogFragment.isAdded()) {
            if (plotDialogFragment.isVisible()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 刷新所有显示的Marker到地图上
     */
    private void refreshMarkersToMap() {
        // Puts every visible location on the map and frames the camera on them. It stops early
        // without a list or context.
        if (mVisibleLocationMarkers == null || getContext() == null)
            return;

        if (taskMarker != null) { // 移除单任务的marker
            taskMarker.remove();
            taskMarker = null;
        }
        // The ripple is hidden unless the task layer is showing.
        if (mScaleMarker != null) {
            if (tasks_layer.getVisibility() != View.VISIBLE) {
                mScaleMarker.setVisible(false);
            }
        }

        // 景点图标
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        // New wrappers get a marker; existing ones get a fresh icon and their possibly updated
        // position. Only shown, unfinished locations extend the camera bounds.
        for (LocationTaskesMarker taskesMarker : mVisibleLocationMarkers) {
            if (taskesMarker.mMarker == null) {
                taskesMarker.addMarker();
            } else {
                taskesMarker.markerIconUpdate(taskesMarker.mMarker);
                taskesMarker.mMarker.setPosition(taskesMarker.mLatLng);
            }
            if (taskesMarker.mLocationTaskBean.iconShow() && !taskesMarker.mLocationTaskBean.isFinished()) {
                b.include(taskesMarker.mLatLng);
            }
        }

        if (getTrip() != null && getTrip().getTripConfigBean().getShowMe()) {
            getTrip().getTripConfigBean().getStopLarge();
        }

        LatLngBounds bounds = b.build();
        // With visible markers, the camera frames the bounds and leaves extra bottom room for the
        // cards: 320 dp with the pager shown, 180 dp without. The reveal animation starts 250 ms
        // later, and the return skips the fallback below.
        if (bounds != null) {
            if (mVisibleLocationMarkers != null && mVisibleLocationMarkers.size() > 0) {
                directionOverlay.setVisibility(View.VISIBLE);
                if (location_taskes_pager.getVisibility() == View.VISIBLE) {
                    aMap.animateCamera(
                            CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400,
                                    DensityUtil.dp2px(getContext(), 320)),
                            null);
                } else {
                    aMap.animateCamera(
                            CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400,
                                    DensityUtil.dp2px(getContext(), 180)),
                            null);
                }
                mapView.postDelayed(() -> moveLocationTaskAnimation(bounds), 250);
                return;
            }
        }

        // 如果没有marker隐藏方向引导图层
        directionOverlay.post(() -> directionOverlay.setVisibility(View.GONE));
        // Fallback when nothing was framed: centre on the user's position if known, and zoom to
        // level 16 either way.
        if (myGPSLocation != null) {
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(myGPSLocation));
        }
        aMap.animateCamera(CameraUpdateFactory.zoomTo(16));

    }

    /**
     * Converts each icon-shown can-do location to a screen point. It skips points left of the
     * screen, above it, or right of point.x plus half the screen width, which is the right edge
     * when point is the screen centre. For the rest it computes a bottom limit 20 dp above the
     * lower half.
     */
    private void refreshCanDoLocationView(Point point) {
        int w = ScreenUtils.getScreenWidth() / 2;
        int h = ScreenUtils.getScreenHeight() / 2;
        for (LocationTaskesMarker mLocationTaskesMarker : mCanDoLocationTaskBeans) {
            boolean iconShow = mLocationTaskesMarker.mLocationTaskBean.iconShow();
            if (iconShow) {
                Point p = aMap.getProjection().toScreenLocation(mLocationTaskesMarker.mLatLng);
                if (p.x < 0
                        || p.x > point.x + w
                        || p.y < 0) {
                    continue;
                }
                int bottomLimit = point.y + h - SizeUtils.dp2px(20);
            }
        }
    }

    /**
     * 过滤出当前屏幕内的任务点
     *
     * @return
     */
    private List<LocationTaskesMarker> getInWindowLocationTasks() {
        // Every visible wrapper inside the current visible region, whether or not its icon is
        // shown.
        List<LocationTaskesMarker> destMarkers = new ArrayList<>();
        LatLngBounds bounds = aMap.getProjection().getVisibleRegion().latLngBounds;
        for (LocationTaskesMarker inWindowMarker : mVisibleLocationMarkers) {
            if (bounds.contains(inWindowMarker.mLatLng)) {
                destMarkers.add(inWindowMarker);
            }
        }
        return destMarkers;
    }

    /**
     * 过滤出当前屏幕外的任务点
     *
     * @return
     */
    private List<LocationTaskesMarker> getNotInWindowLocationTasks() {
        // Visible wrappers outside the visible region whose icon is shown; these are the
        // candidates for the direction tour.
        List<LocationTaskesMarker> destMarkers = new ArrayList<>();
        LatLngBounds bounds = aMap.getProjection().getVisibleRegion().latLngBounds;
        for (LocationTaskesMarker inWindowMarker : mVisibleLocationMarkers) {
            if (!bounds.contains(inWindowMarker.mLatLng)) {
                boolean iconShow = inWindowMarker.mLocationTaskBean.iconShow();
                if (iconShow) {
                    destMarkers.add(inWindowMarker);
                }
            }
        }
        return destMarkers;
    }

    /**
     * 选择上左下右四个方向中最远的屏幕外任务点
     *
     * @param handScreenPoint
     * @return
     */
    private Set<LocationTaskesMarker> getDirectionLocationTask(Point handScreenPoint) {
        // Sorts each off-screen location into the first side that matches, in this order: left (x
        // < 0), right (beyond centre plus half width), top (y < 0), bottom (below centre plus half
        // height minus 20 dp). It keeps the farthest point on each side, so at most four come
        // back. A point both left and above counts only as left. Of two points at x = -50 and x =
        // -300, the one at -300 is kept.
        LocationTaskesMarker left = null;
        LocationTaskesMarker top = null;
        LocationTaskesMarker right = null;
        LocationTaskesMarker bottom = null;

        int w = ScreenUtils.getScreenWidth() / 2;
        int h = ScreenUtils.getScreenHeight() / 2;
        List<LocationTaskesMarker> destMarkers = getNotInWindowLocationTasks();

        for (LocationTaskesMarker outWindowMarker : destMarkers) {
            Point markerScreenPoint = aMap.getProjection().toScreenLocation(outWindowMarker.mLatLng);
            if (markerScreenPoint.x < 0) {
                if (left == null) {
                    left = outWindowMarker;
                } else {
                    Point temp = aMap.getProjection().toScreenLocation(left.mLatLng);
                    if (markerScreenPoint.x < temp.x) {
                        left = outWindowMarker;
                    }
                }
            } else if (markerScreenPoint.x > handScreenPoint.x + w) {

                if (right == null) {
                    right = outWindowMarker;
                } else {
                    Point temp = aMap.getProjection().toScreenLocation(right.mLatLng);
                    if (markerScreenPoint.x > temp.x) {
                        right = outWindowMarker;
                    }
                }
            } else if (markerScreenPoint.y < 0) {
                if (top == null) {
                    top = outWindowMarker;
                } else {
                    Point temp = aMap.getProjection().toScreenLocation(top.mLatLng);
                    if (markerScreenPoint.y < temp.y) {
                        top = outWindowMarker;
                    }
                }

            } else if (markerScreenPoint.y > handScreenPoint.y + h - SizeUtils.dp2px(20)) {
                if (bottom == null) {
                    bottom = outWindowMarker;
                } else {
                    Point temp = aMap.getProjection().toScreenLocation(bottom.mLatLng);
                    if (markerScreenPoint.y > temp.y) {
                        bottom = outWindowMarker;
                    }
                }

            }
        }

        Set<LocationTaskesMarker> results = new HashSet<>();
        if (left != null) {
            results.add(left);
        }
        if (right != null) {
            results.add(right);
        }
        if (top != null) {
            results.add(top);
        }
        if (bottom != null) {
            results.add(bottom);
        }
        return results;
    }

    /**
     * init Location
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        // The location button pans to the known position. Without one it tries the map's own
        // location; zero coordinates count as not yet located and show a toast.
        location_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (myGPSLocation != null) {
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(myGPSLocation));
                } else {
                    Location mCurLocation = aMap.getMyLocation();
                    if (mCurLocation == null || mCurLocation.getLongitude() == 0.0 || mCurLocation.getLatitude() == 0.0) {
                        ToastHelper.showCenterToast(getString(R.string.app_is_ready_to_locate));
                    } else {
                        myGPSLocation = new LatLng(mCurLocation.getLatitude(), mCurLocation.getLongitude());
                        aMap.animateCamera(CameraUpdateFactory.changeLatLng(myGPSLocation));
                    }
                }

            }
        });

        // The edit point button plays sound 22 and asks for fine and coarse location. Only with
        // both granted and a selected location does it open SpotSingleActivity. The show
        // coordinates are always the plain ones, while locationLat and locationLon use the V
        // coordinates for GPS locations.
        edit_point.setOnClickListener(v -> {
            SoundManager.getInstance(this.mActivity).playSound(22);
            XXPermissions.with(mActivity).permission("android.permission.ACCESS_FINE_LOCATION").permission("android.permission.ACCESS_COARSE_LOCATION").request(new OnPermissionCallback() {
                @Override
                public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                    OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                    PopupUtils.showPermissionRefuseDialog(mActivity, permissions, doNotAskAgain);
                }

                @Override
                public void onGranted(List<String> permissions, boolean allGranted) {
                    if (!allGranted) {
                        return;
                    }

                    if (mSelectedLocationTaskesMarker == null) {
                        return;
                    }
                    LocationTaskBean mLocationTaskBean = mSelectedLocationTaskesMarker.mLocationTaskBean;
                    if (mLocationTaskBean == null)
                        return;
                    Intent intent = new Intent(mActivity, SpotSingleActivity.class);
                    intent.putExtra("share_to_eaccount", getTrip().getShare_to_eaccount());
                    intent.putExtra("tripId", getTrip().getMyTripModelId()); // 行程id
                    intent.putExtra("locationId", mLocationTaskBean.getId()); // 位置点id
                    intent.putExtra("locationName", mLocationTaskBean.getTitle()); //title
                    intent.putExtra("showLocationLat", mLocationTaskBean.getLaititude());

                    intent.putExtra("showLocationLon", mLocationTaskBean.getLongtitude());

                    boolean isGps = mLocationTaskBean.isGps();
                    if (isGps) {
                        intent.putExtra("locationLat", mLocationTaskBean.getVLatitude());
                        intent.putExtra("locationLon", mLocationTaskBean.getVLongitude());
                    } else {
                        intent.putExtra("locationLat", mLocationTaskBean.getLaititude());
                        intent.putExtra("locationLon", mLocationTaskBean.getLongtitude());
                    }

                    intent.putExtra("gps", mLocationTaskBean.isGps());
                    intent.putExtra("unbind", mLocationTaskBean.isUnbind());
                    intent.putExtra("seq", mLocationTaskBean.getSeq());
                    intent.putExtra("mapStyle", getTrip().getMapStyle());
                    intent.putExtra("tripStyle", getTrip().getPlatform());

                    startActivity(intent);

                }
            });
        });
    }

    /**
     * Guards initMap so map setup, listeners and overlays are added once per fragment instance. It
     * is set only after a run that had a context and a trip.
     */
    private boolean mapIninted = false;

    /**
     * Once a trip is known, this applies gesture and style settings, the location dot style, zoom
     * limits on load, image overlays and the region limit.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // This camera move runs on every call, even when the rest of the method is skipped for a
        // missing context or trip or an earlier run.
        aMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(31.230525, 121.473667)));

        if (getContext() == null || getTrip() == null || mapIninted) {
            return;
        }
        if (getTrip() != null) {
            initMapSetting(getTrip());
            aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位

            // The fragment itself handles marker and map clicks, through the AMap interfaces it
            // implements.
            aMap.setOnMarkerClickListener(this); // 设置点击事件监听
            aMap.setOnMapClickListener(this); // 设置地图点击监听

            // 定位蓝点样式设置
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(5);
            int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
            // The location dot icon and its circle stroke colour, width and fill come from the
            // skin. The dot and the location button are shown only when the trip config's showMe
            // is on.
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromPath(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + SkinResourceLoader.getSkinBean().getMapUi().getMapUi().getMyLocationImagePath()));// 设置定位蓝点的图标
            myLocationStyle.strokeColor(Color.parseColor(SkinResourceLoader.getSkinBean().getMapUi().getMapUi().getStrokeColor()));// 设置定位圆形边框颜色
            myLocationStyle.strokeWidth(SkinResourceLoader.getSkinBean().getMapUi().getMapUi().getStrokeWidth().intValue());
            myLocationStyle.radiusFillColor(Color.parseColor(SkinResourceLoader.getSkinBean().getMapUi().getMapUi().getRadiusFillColor()));// 设置定位圆形定位区域的填充色

            myLocationStyle.showMyLocation(getTrip().getTripConfigBean().getShowMe());// 设置是否显示定位小蓝点

            if (getTrip().getTripConfigBean().getShowMe()) {
                location_btn.setVisibility(View.VISIBLE);
            } else {
                location_btn.setVisibility(View.INVISIBLE);
            }

            aMap.setMyLocationStyle(myLocationStyle);// 设置定位蓝点的Style

            // Zoom limits are set once the map has loaded. With a show region, stopLarge locks the
            // maximum to the loaded zoom. Otherwise largestZoom 2, 4, 8 or 16 allows 1 to 4 more
            // levels, each level doubling the scale: loaded zoom 15 with largestZoom 8 gives 18.
            // Null, 0 or other values keep the map's own maximum.
            aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    if (!StringUtils.isEmpty(getTrip().getTripConfigBean().getShowRegion())) {
                        float zoomLevel = aMap.getCameraPosition().zoom;
                        if (getTrip() == null || getTrip().getTripConfigBean() == null || getTrip().getTripConfigBean().getStopLarge()) {
                            aMap.setMaxZoomLevel(zoomLevel);
                        } else {
                            Integer overlookZoom = getTrip().getTripConfigBean().getLargestZoom();
                            if (overlookZoom == null) {
                                aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                            } else {
                                if (overlookZoom == 0) {
                                    aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                                } else if (overlookZoom == 2) {
                                    aMap.setMaxZoomLevel(zoomLevel + 1);
                                } else if (overlookZoom == 4) {
                                    aMap.setMaxZoomLevel(zoomLevel + 2);
                                } else if (overlookZoom == 8) {
                                    aMap.setMaxZoomLevel(zoomLevel + 3);
                                } else if (overlookZoom == 16) {
                                    aMap.setMaxZoomLevel(zoomLevel + 4);
                                } else {
                                    aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                                }
                            }
                        }
                    } else {
                        aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                    }
                }
            });

            // 设置地图显示
            if (!StringUtils.isEmpty(getTrip().getMapImage())) {
                try {
                    JSONArray jsonArray = new JSONArray(getTrip().getMapImage());
                    double img_lat_lng_start_min = 180;
                    double img_lat_lng_start_max = 180;
                    double img_lat_lng_end_min = 0;
                    double img_lat_lng_end_max = 0;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonResult = jsonArray.getJSONObject(i);
                        String url = jsonResult.optString("image", "");
                        if (!StringUtils.isEmpty(url)) {
                            JSONObject startData = jsonResult.getJSONObject("start");
                            JSONObject endData = jsonResult.getJSONObject("end");

                            double startLng = startData.optDouble("lng", 0);
                            double startLat = startData.optDouble("lat", 0);

                            double endLng = endData.optDouble("lng", 0);
                            double endLat = endData.optDouble("lat", 0);

                            if (img_lat_lng_start_min > startLng) {
                                img_lat_lng_start_min = startLng;
                            }
                            if (img_lat_lng_start_max > startLat) {
                                img_lat_lng_start_max = startLat;
                            }
                            if (img_lat_lng_end_min < Math.abs(endLng)) {
                                img_lat_lng_end_min = endLng;
                            }
                            if (img_lat_lng_end_max < Math.abs(endLat)) {
                                img_lat_lng_end_max = endLat;
                            }
                            LatLng southwest = new LatLng(startLat, startLng);
                            LatLng northeast = new LatLng(endLat, endLng);
                            LatLngBounds bounds = new LatLngBounds.Builder()
                                    .include(southwest)
                                    .include(northeast).build();
                            final String fileName = url.substring(url.lastIndexOf("/") + 1);
                            final String dir = mActivity.getExternalFilesDir("resource").getPath() + "/" + getTrip().getMyTripModelId();
                            final String filePath = dir + "/" + fileName;
                            File file = new File(filePath);
                            if (FileUtils.isFileExists(file)) {
                                aMap.addGroundOverlay(new GroundOverlayOptions()
                                        .anchor(0.5f, 0.5f)
                                        .transparency(0f)
                                        .image(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeFile(file.getAbsolutePath())))
                                        .positionFromBounds(bounds));
                            } else {
                                // The Glide listener returns false, so Glide continues its own
                                // handling after the overlay is added.
                                Glide.with(getContext()).downloadOnly().load(CommonUtil.getImagePath(url, null, -1)).listener(new RequestListener<File>() {
                                    @Override
                                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                                        aMap.addGroundOverlay(new GroundOverlayOptions()
                                                .anchor(0.5f, 0.5f)
                                                .transparency(0f)
                                                .image(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeFile(resource.getAbsolutePath())))
                                                .positionFromBounds(bounds));
                                        ImageCacheUtils.copyFile(resource, dir, fileName);
                                        return false;
                                    }

                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                                        ToastHelper.showCenterToast(getString(R.string.layer_loading_failed));
                                        return false;
                                    }
                                }).preload();
                            }
                        }
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();

                }
            }

            // 地图显示区域限制设置
            if (!StringUtils.isEmpty(getTrip().getTripConfigBean().getShowRegion())) {
                try {
                    JSONObject jsonResult = new JSONObject(getTrip().getTripConfigBean().getShowRegion());
                    JSONObject startData = jsonResult.getJSONObject("start");
                    JSONObject endData = jsonResult.getJSONObject("end");

                    double startLng = startData.optDouble("lng", 0);
                    double startLat = startData.optDouble("lat", 0);

                    double endLng = endData.optDouble("lng", 0);
                    double endLat = endData.optDouble("lat", 0);
                    if (!(180 > startLng)) {
                        startLng = 180;
                    }
                    if (!(180 > startLat)) {
                        startLat = 180;
                    }
                    if (!(0 < Math.abs(endLng))) {
                        endLng = 0;
                    }
                    if (!(0 < Math.abs(endLat))) {
                        endLat = 0;
                    }

                    if (endLat != 0) {
                        LatLng southwest = new LatLng(startLat, startLng);
                        LatLng northeast = new LatLng(endLat, endLng);
                        LatLngBounds bounds = new LatLngBounds.Builder()
                                .include(southwest)
                                .include(northeast).build();
                        aMap.setMapStatusLimits(bounds);//将地图显示限制为边界。

                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }


        }
        // Set even when overlay or region parsing failed, since those errors are caught above.
        mapIninted = true;

    }

    /**
     * Disables rotate and tilt, keeps scrolling, and leaves zoom gestures on unless the trip
     * config sets stopLarge. A null or negative mapStyle becomes 1 before the custom style is
     * built. POI text follows showPoi, textOverLayer pushes map text to z-index -1000, indoor maps
     * are off, and the logo goes to position 0.
     */
    private void initMapSetting(TripBean tripBean) {
        if (tripBean == null) {
            //禁用旋转手势。
            aMap.getUiSettings().setRotateGesturesEnabled(false);
            //禁用倾斜手势。
            aMap.getUiSettings().setTiltGesturesEnabled(false);
            //启用地图的滑动手势。
            aMap.getUiSettings().setScrollGesturesEnabled(true);
            //启用地图的缩放手势。
            aMap.getUiSettings().setZoomGesturesEnabled(true);
            //隐藏缩放按钮。
            aMap.getUiSettings().setZoomControlsEnabled(false);
        } else {
            //禁用旋转手势。
            aMap.getUiSettings().setRotateGesturesEnabled(false);
            //禁用倾斜手势。
            aMap.getUiSettings().setTiltGesturesEnabled(false);
            //启用地图的滑动手势。
            aMap.getUiSettings().setScrollGesturesEnabled(true);
            //地图的缩放手势。
            aMap.getUiSettings().setZoomGesturesEnabled(!tripBean.getTripConfigBean().getStopLarge());
            //隐藏缩放按钮。
            aMap.getUiSettings().setZoomControlsEnabled(false);

            // 自定义地图
            Integer mapStyle = tripBean.getMapStyle();
            if (mapStyle == null || mapStyle < 0) {
                mapStyle = 1;
            }
            CustomMapStyleOptions customMapStyleOptions = CommonUtil.getMapCustomStyleOption(getContext(), mapStyle);
            aMap.setCustomMapStyle(customMapStyleOptions);

        }
        if (tripBean != null) {
            aMap.showMapText(tripBean.getTripConfigBean().getShowPoi()); //设置地图中的文字是否显示
            if ((tripBean.getTripConfigBean().getTextOverLayer())) {
                aMap.setMapTextZIndex(-1000);
            }
        }
        aMap.showIndoorMap(false); // 不显示室内地图

        // 设置Logo位置
        aMap.getUiSettings().setLogoPosition(0);
    }

    @Override
    public boolean getLocationPagerVisibility() {
        // Reports whether cards are on screen: both the pager and its task layer must be visible.
        // Returns false before the views exist.
        if (location_taskes_pager == null || tasks_layer == null)
            return false;
        return location_taskes_pager.getVisibility() == View.VISIBLE
                && tasks_layer.getVisibility() == View.VISIBLE;
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        // Always reports the EXIT_BACK back icon on top of the base class's info.
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.EXIT_BACK;

        return mTopBarInfo;
    }

    /**
     * Called after a location task finishes; hides the pager and, without animation, the task
     * layer.
     */
    public void hideLoactionTaskPagerAfterLocationTaskFinished() {
        location_taskes_pager.setVisibility(View.GONE);
        showOrHideTaskLayer(false, false);

    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {

        // Returns no view when the fragment has no context. The AMap privacy and terrain calls
        // come before mapView.onCreate, so they are in place when the map is created.
        if (getContext() == null) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_map, container, false);

        mapView = rootView.findViewById(R.id.map);
        // 隐私合规接口调用
        MapsInitializer.updatePrivacyShow(mActivity, true, true);
        MapsInitializer.updatePrivacyAgree(mActivity, true);

        // 禁用地形图
        MapsInitializer.setTerrainEnable(false);

        mapView.onCreate(savedInstanceState); // 此方法必须重写

        tasks_layer = (RelativeLayout) rootView
                .findViewById(R.id.tasks_layer);
        // Called before the buttons are looked up, so only tasks_layer changes here; the null
        // checks inside skip the other views.
        showOrHideTaskLayer(false, false);

        location_taskes_pager = (ViewPager) rootView
                .findViewById(R.id.location_taskes_pager);
        // Keeps three pages alive on each side of the current one, spaced 12 dp apart and scaled
        // by ScalePagerTransformer. The pager stays hidden until a card is needed.
        location_taskes_pager.setOffscreenPageLimit(3);
        location_taskes_pager.setPageMargin(DensityUtil.dp2px(getContext(), 12));
        location_taskes_pager.setPageTransformer(false, new ScalePagerTransformer()); // 增加滑动动效
        location_taskes_pager.addOnPageChangeListener(new LocationTaskPageChangeListener());
        location_taskes_pager.setVisibility(View.GONE);
        location_btn = (ImageView) rootView.findViewById(R.id.location_btn);
        edit_point = (LinearLayout) rootView.findViewById(R.id.edit_point);

        directionOverlay = rootView.findViewById(R.id.directionOverlay);
        clue_layer_tip_rl = (RelativeLayout) rootView.findViewById(R.id.clue_layer_tip_rl);
        clue_layer_tip = (RelativeLayout) rootView.findViewById(R.id.clue_layer_tip);
        clue_btn_tip = (ImageView) rootView.findViewById(R.id.clue_btn_tip);
        clue_text_tip = (TextView) rootView.findViewById(R.id.clue_text_tip);
        tv_clue_count_tip = (TextView) rootView.findViewById(R.id.tv_clue_count_tip);
        clue_layer_tip_rl.setVisibility(View.GONE);

        help_get_task_iv = (ImageView) rootView.findViewById(R.id.help_get_task_iv);
        help_get_task_iv.setVisibility(View.GONE);

        clue_layer = (RelativeLayout) rootView.findViewById(R.id.clue_layer);
        clue_btn = (ImageView) rootView.findViewById(R.id.clue_btn);
        clue_btn_copy = (ImageView) rootView.findViewById(R.id.clue_btn_copy);
        clue_text = (TextView) rootView.findViewById(R.id.clue_text);
        clue_anim_view = rootView.findViewById(R.id.clue_anim_view);
        clue_anim = (ImageView) rootView.findViewById(R.id.clue_anim);
        clue_anim_view.setVisibility(View.GONE);
        clue_anim.setVisibility(View.GONE);
        clue_layer.setVisibility(View.GONE);

        // 分数显示
        title_ll = (LinearLayout) rootView.findViewById(R.id.title_ll);
        scoreIv = (ImageView) rootView.findViewById(R.id.scoreIv);
        user_score_text = (TextView) rootView.findViewById(R.id.user_score_text);
        tv_progress = (TextView) rootView.findViewById(R.id.tv_progress);
        tv_clue_count = (TextView) rootView.findViewById(R.id.tv_clue_count);
        pb = (ZzHorizontalProgressBar) rootView.findViewById(R.id.pb);
        gps_status_tips_tv = (TextView) rootView.findViewById(R.id.gps_status_tips_tv);
        gps_test_tv = (TextView) rootView.findViewById(R.id.gps_test_tv);

        // With a trip, the task layer and help icon are sized and placed from screen metrics and
        // the top bar is skinned. Without one, the layout defaults stay.
        if (getTrip() != null) {

            // dw is 55.2% of the smaller of two values: 90.4% of ScreenUtils.getScreenWidth(), and the result of
            // XPopupUtils.dp2px for 375.96. With values of 1080 and 1128, that is 976 and
            // then 538.
            int dw = (int) (Math.min((int) (ScreenUtils.getScreenWidth() * 0.904),
                    XPopupUtils.dp2px(mActivity, 375.96f)) * 0.552);

            ViewSizeUtil.setSize(tasks_layer, 0, dw);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tasks_layer.getLayoutParams();
            // The bottom margin is 9.2% of ScreenUtils.getScreenHeight() minus BarUtils.getStatusBarHeight(). help_get_task_iv gets the same
            // margin so that it lines up with the task layer.
            layoutParams.bottomMargin = (int) ((ScreenUtils.getScreenHeight() - BarUtils.getStatusBarHeight()) * 0.092);

            tasks_layer.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layoutHelpParams = (RelativeLayout.LayoutParams) help_get_task_iv.getLayoutParams();
            layoutHelpParams.bottomMargin = (int) ((ScreenUtils.getScreenHeight() - BarUtils.getStatusBarHeight()) * 0.092);
            help_get_task_iv.setLayoutParams(layoutHelpParams);

            {
                // 换肤
                SkinBean mSkinBean = SkinResourceLoader.getSkinBean();
                // Skin paths and colours come from SkinResourceLoader's current skin bean.
                // Color.parseColor needs the skin's colour strings to be valid colour specs.
                SkinResourceLoader.setSkinImage(clue_anim, mSkinBean.getMapUi().getTopUi().getNewClue().getClueImagePath());
                SkinResourceLoader.setSkinImage(scoreIv, mSkinBean.getMapUi().getTopUi().getScore().getScoreImagepath());
                SkinResourceLoader.applySkinTextStyle(user_score_text, mSkinBean.getMapUi().getTopUi().getScore().getScoreText().getTextType(), mSkinBean.getMapUi().getTopUi().getScore().getScoreText().getTextColor());
                SkinResourceLoader.applySkinTextStyle(tv_progress, mSkinBean.getMapUi().getTopUi().getProgress().getProgressText().getTextType(), mSkinBean.getMapUi().getTopUi().getProgress().getProgressText().getTextColor());
                pb.setBgColor(Color.parseColor(mSkinBean.getMapUi().getTopUi().getProgress().getBacResourceColor()));
                pb.setProgressColor(Color.parseColor(mSkinBean.getMapUi().getTopUi().getProgress().getFrontResourceColor()));
                SkinResourceLoader.setSkinBackground(clue_layer, mSkinBean.getMapUi().getTopUi().getNewClue().getClueBacResourcePath());
                SkinResourceLoader.setSkinImage(clue_btn, mSkinBean.getMapUi().getTopUi().getNewClue().getClueImagePath());
                SkinResourceLoader.applySkinTextStyle(clue_text, mSkinBean.getMapUi().getTopUi().getNewClue().getClueDesText().getTextType(), mSkinBean.getMapUi().getTopUi().getNewClue().getClueDesText().getTextColor());
                SkinResourceLoader.applySkinTextStyle(tv_clue_count, mSkinBean.getMapUi().getTopUi().getNewClue().getClueNumText().getTextType(), mSkinBean.getMapUi().getTopUi().getNewClue().getClueNumText().getTextColor());
                SkinResourceLoader.setSkinImage(location_btn, mSkinBean.getMapUi().getMapUi().getNavigationImagePath());
            }
        }

        // Map setup needs a trip, so without one it waits for getData; listeners are attached
        // either way.
        if (getTrip() != null) {
            initMap();
        }
        initListener();

        return rootView;
    }

    /**
     * Reads the trip config without a null check, so it needs a trip. When the trip hides the
     * user's position, the GPS status text is shown only if some can-do location is a GPS
     * location.
     */
    public void onLocationChange(AMapLocation location) {
        if (!getTrip().getTripConfigBean().getShowMe()) {
            boolean gpsResult = false;
            for (LocationTaskesMarker mLocationTaskesMarker : mCanDoLocationTaskBeans) {
                if (mLocationTaskesMarker.mLocationTaskBean.isGps()) {
                    gpsResult = true;
                    break;
                }
            }// 如果存在可做的gps点
            if (gpsResult) {
                GpsStatusHelper.getInstance().update(location, gps_status_tips_tv, gps_test_tv);
            } else {
                gps_status_tips_tv.setVisibility(View.GONE);

            }
        }


        // A null location or a zero coordinate counts as no position and only shows a toast while
        // the fragment is resumed. A valid one replaces myGPSLocation and is passed to the card
        // adapter.
        if (location == null || location.getLongitude() == 0.0
                || location.getLatitude() == 0.0) {
            if (isShowLocationTip) {
                ToastHelper.showCenterToast(getString(R.string.abnormal_positioning));
            }
        } else {
            myGPSLocation = new LatLng(location.getLatitude(), location.getLongitude());
            if (!firstLocation) {
                firstLocation = true;
            }

            if (mPagerAdapter != null) {
                mPagerAdapter.updateLocation(myGPSLocation);
            }


        }
    }

    /**
     * Opens the "compass" screen towards the location, using the V coordinates when both are
     * non-zero; range is the location's workRange. The task layer is shown afterwards in every
     * case.
     */
    @Override
    public void onCompassClicked(LocationTaskBean locationTaskBean) {
        if (mFragmentAppearListener != null && locationTaskBean != null && getTrip() != null) {
            LocationInfo locationInfo = new LocationInfo();
            locationInfo.currentLocation = myGPSLocation;
            if (locationTaskBean.getVLatitude() != 0 && locationTaskBean.getVLongitude() != 0) {
                locationInfo.targetLocation = new LatLng(locationTaskBean.getVLatitude(), locationTaskBean.getVLongitude());
            } else {
                locationInfo.targetLocation = new LatLng(locationTaskBean.laititude, locationTaskBean.longtitude);
            }
            locationInfo.targetAddress = locationTaskBean.getLocationDesc();
            locationInfo.targetName = "";
            locationInfo.range = locationTaskBean.workRange;
            mFragmentAppearListener.requestAppear("compass", true, false, locationInfo, locationTaskBean, this);
        }
        showTasklayer();
    }

    @Override
    public void onDetailClicked(boolean full) {
        if (full) {
            showTasklayer(SHOW_TYPE_LOCATION_TASKS_FULL);
        } else {
            showTasklayer(SHOW_TYPE_LOCATION_TASKS);
        }
    }

    @Override
    public void onPause() {
        // The compass listener runs only while the fragment is resumed, and location toasts are
        // suppressed while it is paused.
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
        isShowLocationTip = false;
        CompassManager.getInstance().stopListening();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }

        isShowLocationTip = true;

        CompassManager.getInstance().startListening();


    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }

    }

    @Override
    public void onHelpClick(int resource) {
        // Resource 0 acts like tapping the clue layer. Other values go to the card adapter, which
        // exists only after the first location list response.
        if (resource == 0) {
            clue_layer.performClick();
        } else {
            mPagerAdapter.onHelpClick(resource);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * destroy
     */
    @Override
    public void onDestroy() {
        // Destroying the timer shuts down its executor and clears the field.
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (autoReceiveLocationTimer != null) {
            autoReceiveLocationTimer.destroy();
        }
    }

    /**
     * 显示或隐藏任务图层
     *
     * @param isVisible
     */
    private void showOrHideTaskLayer(boolean isVisible, boolean animation) {
        // Shows or hides the card layer and moves the buttons that sit above it. When the layer is
        // hidden, the selection highlight and ripple state are reset.
        if (isVisible) {
            if (animation) {
                AnimationHelper.showFromBottom(tasks_layer);
            } else {
                tasks_layer.setVisibility(View.VISIBLE);
            }

            if (getTrip() == null) {
                help_get_task_iv.setVisibility(View.GONE);
            } else {
                // The enter-task help icon bounces 500 ms after the layer appears, until
                // USER_HELP_ENTER_LT_ is stored for this trip model. onLocationSelected stores it
                // the first time it dismisses the icon.
                boolean isHelpEnterLt = MMKV.mmkvWithID("tip").decodeBool("USER_HELP_ENTER_LT_" + getTrip().getMyTripModelId());
                if (isHelpEnterLt) {
                    help_get_task_iv.setVisibility(View.GONE);
                } else {
                    help_get_task_iv.postDelayed(() -> {
                        help_get_task_iv.setVisibility(View.VISIBLE);
                        AnimationHelper.startBouncing(help_get_task_iv, null);
                    }, 500);
                }
            }
        } else {
            if (help_get_task_iv != null) {
                help_get_task_iv.clearAnimation();
                help_get_task_iv.setVisibility(View.GONE);
            }
            // Resetting markerSelectId to 0 lets a tap on the same marker open it again. Nulling
            // animationSet ends the ripple loop, because its end listener restarts only while the
            // set is non-null.
            if (mScaleMarker != null) {
                mScaleMarker.setVisible(false);
                markerSelectId = 0L;
                animationSet = null;
                scaleAnimation = null;
                alphaAnimation = null;
            }
            if (mSelectedLocationTaskesMarker != null) {
                mSelectedLocationTaskesMarker.onMarkerSelect(false);
            }
            if (animation) {
                AnimationHelper.hideToBottom(tasks_layer);

            } else {
                tasks_layer.setVisibility(View.GONE);
            }
        }

        if (isVisible) {
            if (getContext() != null && location_btn != null) {
                RelativeLayout.LayoutParams layoutHelpParams = (RelativeLayout.LayoutParams) location_btn.getLayoutParams();
                // Heights are known only after layout, so the margins are set in a post. The
                // button ends up the layer height plus four thirds of its own height above the
                // bottom: a 500 px layer and a 90 px button give 620 px.
                tasks_layer.post(() -> {
                    layoutHelpParams.bottomMargin = tasks_layer.getHeight() + location_btn.getHeight() * 4 / 3;
                    location_btn.setLayoutParams(layoutHelpParams);
                });
            }
            if (getContext() != null && edit_point != null) {
                // The edit point button appears only for a test team whose current user created
                // the trip model; it takes the same margin as the location button.
                if (getMyTeam().isTest() && String.valueOf(UserInfoBean.getMyInfo().getId()).equals(getTrip().getTripModelCreateBy())) {
                    edit_point.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutHelpParams = (RelativeLayout.LayoutParams) edit_point.getLayoutParams();
                    tasks_layer.post(() -> {

                        layoutHelpParams.bottomMargin = tasks_layer.getHeight() + location_btn.getHeight() * 4 / 3;
                        edit_point.setLayoutParams(layoutHelpParams);
                    });
                } else {
                    edit_point.setVisibility(View.GONE);
                }
            }

        } else {
            if (getContext() != null && edit_point != null) {
                edit_point.setVisibility(View.GONE);
            }
            if (getContext() != null && location_btn != null) {
                RelativeLayout.LayoutParams layoutHelpParams = (RelativeLayout.LayoutParams) location_btn.getLayoutParams();
                // With the layer hidden, the button sits at 11% of ScreenUtils.getScreenHeight() from the bottom.
                layoutHelpParams.bottomMargin = (int) (0.11 * ScreenUtils.getScreenHeight());
                location_btn.setLayoutParams(layoutHelpParams);
            }
        }

    }

    /**
     * marker click
     *
     * @param marker
     * @return
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Handles taps on location markers. Markers without an object, or with an object that is
        // not a wrapper, are ignored. Returning true tells AMap the tap was handled.
        if (marker == null)
            return false;
        SoundManager.getInstance(this.mActivity).playSound(22);

        Object markerObj = marker.getObject();
        if (markerObj == null)
            return false;
        LocationTaskesMarker locationTaskMarker = null;

        if (markerObj instanceof LocationTaskesMarker) { // 自定义的Marker
            locationTaskMarker = (LocationTaskesMarker) markerObj;
        }
        if (locationTaskMarker == null)
            return true;

        // 当前可自动触发的地点集合
        List<LocationTaskesMarker> autoLocationPosition = getAutoLocationPosition();
        // While any automatic location is currently reachable, manual taps on every marker are
        // swallowed.
        if (autoLocationPosition.size() > 0) {
            return true;
        }


        final LocationTaskBean locationTaskBean = locationTaskMarker.mLocationTaskBean;

        // Finished locations with content mode 2 or 3 or trigger mode 3 ignore taps. So do
        // unfinished trigger mode 3 locations, which only the timer starts.
        if (locationTaskBean.isFinished()) {
            // 已经走过的任务
            if (locationTaskBean.getContentMode() == 2
                    || locationTaskBean.getContentMode() == 3
                    || locationTaskBean.getTriggerMode() == 3) {
                return true;
            }
        } else {
            // 未走过的自动领取不作处理
            if (locationTaskBean.getTriggerMode() == 3) {
                return true;
            }
        }

        if (mSelectedLocationTaskesMarker != null) {
            mSelectedLocationTaskesMarker.onMarkerSelect(false);
        }

        // Hidden-icon locations are handled at once. For shown icons the camera first pans over
        // 200 ms so the point sits 0.00024 degrees of latitude north of the centre, and the tap is
        // handled when the pan finishes; a cancelled pan drops the tap.
        if (!locationTaskBean.iconShow()) {
            final LocationTaskesMarker finalLocationTaskMarker = locationTaskMarker;
            onMarkerClick(finalLocationTaskMarker, locationTaskBean);
        } else {
            final LocationTaskesMarker finalLocationTaskMarker = locationTaskMarker;
            LatLng position = marker.getPosition();
            LatLng target = new LatLng(position.latitude - 0.00024, position.longitude);
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(target), 200, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    onMarkerClick(finalLocationTaskMarker, locationTaskBean);
                }

                @Override
                public void onCancel() {

                }
            });

        }
        return true;
    }

    /**
     * 自动触发地点任务的timer类
     */
    private class AutoReceiveLocationTimer {
        /**
         * interval is the polling period in ms. isRunning prevents a second schedule on the same
         * executor. isPaused is volatile because it is written and read on both the executor
         * thread and the main thread.
         */
        private final Runnable runnable;
        private final ScheduledExecutorService executorService;
        private final long interval;
        private boolean isRunning;
        private volatile boolean isPaused;

        public AutoReceiveLocationTimer(long time) {
            interval = time;

            executorService = Executors.newSingleThreadScheduledExecutor();
            isRunning = false;
            // Runs on the executor thread; the marker lists are read on the main thread, so the
            // location check is posted there. While the task list, detail or
            // history screen is current, the timer destroys itself instead of triggering a
            // location, and a later call to startAutoReceiveLocationTimer is needed to resume
            // polling.
            runnable = () -> {
                if (isPaused) {
                    return;
                }
                Fragment currentFragment = GameNewActivity.getCurrentFragment();
                if (currentFragment != null) {
                    String fragmentTag = currentFragment.getTag();
                    if ("task_list".equalsIgnoreCase(fragmentTag)
                            || "task_detail".equalsIgnoreCase(fragmentTag)
                            || "task_history".equalsIgnoreCase(fragmentTag)) {
                        destroy();
                    } else {
                        new Handler(Looper.getMainLooper()).post(() -> { if (!isPaused) processLocationTasks(); });
                    }
                } else {
                    new Handler(Looper.getMainLooper()).post(() -> { if (!isPaused) processLocationTasks(); });
                }
            };
        }

        /**
         * Each coordinate falls back to the plain value on its own, so a non-zero V latitude with
         * a zero V longitude mixes the two sources.
         */
        private LatLng getLatLng(LocationTaskBean bean) {
            double latitude, longitude;
            if (bean.getVLatitude() != 0) {
                latitude = bean.getVLatitude();
            } else {
                latitude = bean.getLaititude();
            }
            if (bean.getVLongitude() != 0) {
                longitude = bean.getVLongitude();
            } else {
                longitude = bean.getLongtitude();
            }
            return new LatLng(latitude, longitude);
        }

        /**
         * Rebuilds the eligible set. Unfinished trigger mode 3 locations qualify; when real
         * location is limited, GPS ones must also be within workRange. Any others are removed. If
         * any qualify, the lowest seq is triggered and the timer destroyed, so each timer triggers
         * at most one location.
         */
        private void processLocationTasks() {
            for (LocationTaskesMarker marker : mCanDoLocationTaskBeans) {
                LocationTaskBean locationTask = marker.mLocationTaskBean;

                if (locationTask.getTriggerMode() == 3 && !locationTask.isFinished()) {
                    if (BundleStore.getInstance().realLocationLimited) {
                        if (locationTask.isGps()) {
                            boolean canStart = canStartLocation(getLatLng(locationTask), locationTask.workRange);
                            if (canStart) {
                                if (!mAutoReceiveLocationTaskBeans.contains(marker)) {
                                    mAutoReceiveLocationTaskBeans.add(marker);
                                }
                            } else {
                                mAutoReceiveLocationTaskBeans.remove(marker);
                            }
                        } else {
                            if (!mAutoReceiveLocationTaskBeans.contains(marker)) {
                                mAutoReceiveLocationTaskBeans.add(marker);
                            }
                        }
                    } else {
                        if (!mAutoReceiveLocationTaskBeans.contains(marker)) {
                            mAutoReceiveLocationTaskBeans.add(marker);
                        }
                    }
                } else {
                    mAutoReceiveLocationTaskBeans.remove(marker);
                }
            }


            // Sorted before picking, so seqs 7, 2 and 5 trigger seq 2. If the chosen wrapper's
            // marker is null, autoTriggerPoint returns and nothing opens.
            if (mAutoReceiveLocationTaskBeans.size() > 0) {
                mAutoReceiveLocationTaskBeans.sort(new Comparator<LocationTaskesMarker>() {
                    @Override
                    public int compare(LocationTaskesMarker marker1, LocationTaskesMarker marker2) {
                        return Integer.compare(marker1.mLocationTaskBean.getSeq(), marker2.mLocationTaskBean.getSeq());
                    }
                });
                autoTriggerPoint(mAutoReceiveLocationTaskBeans.get(0).mMarker);
                destroy();
            }
        }

        /**
         * A shut-down executor cannot be rescheduled, so the field is cleared and the next start
         * builds a new timer. Setting isPaused first stops checks already posted to the main
         * thread.
         */
        public void destroy() {
            isPaused = true;
            isRunning = false;
            executorService.shutdown();
            mAutoReceiveLocationTaskBeans.clear();
            autoReceiveLocationTimer = null;
        }

        public void pause() {
            isPaused = true;
        }

        /**
         * The first check comes after 500 ms, then one every interval ms at a fixed rate.
         */
        public void start() {
            this.isPaused = false;
            this.isRunning = true;
            executorService.scheduleAtFixedRate(runnable, 500, interval, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Treats the marker as tapped after 500 ms, first closing the compass and compass help
     * screens. Unlike a real tap, it skips the sound, the camera pan and the tap filters.
     */
    private void autoTriggerPoint(Marker mMarker) {
        if (mMarker == null)
            return;
        Object markerObj = mMarker.getObject();
        if (markerObj == null)
            return;
        LocationTaskesMarker locationTaskMarker = null;

        if (markerObj instanceof LocationTaskesMarker) { // 自定义的Marker
            locationTaskMarker = (LocationTaskesMarker) markerObj;
        }
        if (locationTaskMarker == null)
            return;
        final LocationTaskBean locationTaskBean = locationTaskMarker.mLocationTaskBean;
        if (mSelectedLocationTaskesMarker != null) {
            mSelectedLocationTaskesMarker.onMarkerSelect(false);
        }

        final LocationTaskesMarker finalLocationTaskMarker = locationTaskMarker;
        mapView.postDelayed(() -> {
            if (mFragmentAppearListener != null) {
                mFragmentAppearListener.requestDisappear("compass_help", false);
                mFragmentAppearListener.requestDisappear("compass", false);
            }
            onMarkerClick(finalLocationTaskMarker, locationTaskBean);
        }, 500);
    }

    /**
     * Applies the same eligibility rules as the timer's check, into a fresh list; used to block
     * manual taps while an automatic location is reachable. With no known position,
     * canStartLocation also asks for permission.
     */
    private List<LocationTaskesMarker> getAutoLocationPosition() {
        List<LocationTaskesMarker> locationTaskBeans = new ArrayList<>();
        for (LocationTaskesMarker marker : mCanDoLocationTaskBeans) {
            LocationTaskBean locationTask = marker.mLocationTaskBean;

            if (locationTask.getTriggerMode() == 3 && !locationTask.isFinished()) {
                if (BundleStore.getInstance().realLocationLimited) {
                    if (locationTask.isGps()) {
                        double latitude, longitude;
                        if (locationTask.getVLatitude() != 0) {
                            latitude = locationTask.getVLatitude();
                        } else {
                            latitude = locationTask.getLaititude();
                        }
                        if (locationTask.getVLongitude() != 0) {
                            longitude = locationTask.getVLongitude();
                        } else {
                            longitude = locationTask.getLongtitude();
                        }

                        boolean canStart = canStartLocation(new LatLng(latitude, longitude), locationTask.workRange);
                        if (canStart) {
                            if (!locationTaskBeans.contains(marker)) {
                                locationTaskBeans.add(marker);
                            }
                        } else {
                            locationTaskBeans.remove(marker);
                        }
                    } else {
                        if (!locationTaskBeans.contains(marker)) {
                            locationTaskBeans.add(marker);
                        }
                    }
                } else {
                    if (!locationTaskBeans.contains(marker)) {
                        locationTaskBeans.add(marker);
                    }
                }
            } else {
                locationTaskBeans.remove(marker);
            }
        }
        return locationTaskBeans;
    }

    /**
     * One timer at a time, polling every 2000 ms; calling again while it runs changes nothing.
     */
    public void startAutoReceiveLocationTimer() {
        if (autoReceiveLocationTimer == null) {
            autoReceiveLocationTimer = new AutoReceiveLocationTimer(2000);
        }
        if (!autoReceiveLocationTimer.isRunning) {
            autoReceiveLocationTimer.start();
        }
    }

    /**
     * 点击地图空白处回调
     */
    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map hides the card layer with animation, hides the ripple and clears the
        // selection.
        if (getContext() == null) {
            return;
        }
        if (tasks_layer.getVisibility() == View.VISIBLE) {
            // 点击空白地方任务图层进行移除
            showOrHideTaskLayer(false, true);
            if (mScaleMarker != null) {
                mScaleMarker.setVisible(false);
            }
        }
        if (mSelectedLocationTaskesMarker != null) {
            mSelectedLocationTaskesMarker.onMarkerSelect(false);
            mSelectedLocationTaskesMarker = null;
        }
    }

    /**
     * Core marker handling for taps, swipes and automatic triggers. It highlights the marker,
     * starts the ripple for unfinished trigger mode 0 or 1, and stops it for modes 2 and 3. Mode 0
     * or 1 then opens the card pager at the location's card, or the task list when there is no
     * card or the location is finished. Modes 2 and 3 hide the layer and go through
     * onLocationSelected, except that a finished location with content mode 0 or 1 opens the task
     * list.
     */
    private void onMarkerClick(final LocationTaskesMarker locationTaskesMarker,
                               final LocationTaskBean locationTaskBean) {

        locationTaskesMarker.onMarkerSelect(true);
        mSelectedLocationTaskesMarker = locationTaskesMarker;

        if (locationTaskBean.getTriggerMode() == 0 || locationTaskBean.getTriggerMode() == 1) {
            if (!locationTaskBean.isFinished()) {
                startSelectedMarkerAnimation(locationTaskesMarker);
            }
        } else if (locationTaskBean.getTriggerMode() == 2 || locationTaskBean.getTriggerMode() == 3) {
            markerSelectId = 0;
            if (mScaleMarker != null) {
                mScaleMarker.setVisible(false);
            }
        }

        // markerSelectId filters repeats: a second call for the same unfinished location returns
        // here, for example tapping the same marker twice while its card shows. Finished locations
        // always go on, and hiding the layer resets the id to 0.
        long id = locationTaskBean.getId();
        if (locationTaskBean.isFinished()) {
            markerSelectId = locationTaskBean.getId();
        } else {
            if (id == markerSelectId) {
                return;
            }
            markerSelectId = locationTaskBean.getId();
        }


        if (locationTaskBean.getTriggerMode() == 0 || locationTaskBean.getTriggerMode() == 1) {
            if (locationTaskBean.isFinished()) {
                GameNewActivity.setCurrentLocationTask(locationTaskBean);
                if (mFragmentAppearListener != null) {
                    mFragmentAppearListener.requestAppear("task_list", true, true);
                    return;
                }
            }

            if (tasks_layer.getVisibility() != View.VISIBLE
                    || location_taskes_pager.getVisibility() != View.VISIBLE) {
                showOrHideTaskLayer(true, true);
                location_taskes_pager.setVisibility(View.VISIBLE);
            }

            // A location without a card opens the task list for that location instead.
            int index = mCanDoCardLocationTaskBeans.indexOf(locationTaskesMarker);

            if (index != -1) {
                location_taskes_pager.setCurrentItem(index, true);
                if (mPagerAdapter != null) {
                    mPagerAdapter.setCurrentLocationTaskBean(locationTaskBean);
                }
            } else {
                GameNewActivity.setCurrentLocationTask(locationTaskBean);
                if (mFragmentAppearListener != null) {
                    mFragmentAppearListener.requestAppear("task_list", true, true);
                }
            }
        } else if (locationTaskBean.getTriggerMode() == 2 || locationTaskBean.getTriggerMode() == 3) {
            // 隐藏任务图层
            if (tasks_layer.getVisibility() == View.VISIBLE) {
                showOrHideTaskLayer(false, true);
            }

            if (locationTaskBean.getContentMode() == 0
                    || locationTaskBean.getContentMode() == 1) {
                if (locationTaskBean.isFinished()) {
                    GameNewActivity.setCurrentLocationTask(locationTaskBean);
                    if (mFragmentAppearListener != null) {
                        mFragmentAppearListener.requestAppear("task_list", true, true);
                        return;
                    }
                }
                // If the appear listener is missing, a finished location falls through to
                // onLocationSelected.
                onLocationSelected(locationTaskBean);
            } else if (locationTaskBean.getContentMode() == 2
                    || locationTaskBean.getContentMode() == 3) {
                onLocationSelected(locationTaskBean);
            }
        }
    }

    /**
     * Swiping to a card acts like tapping its marker, with sound and camera pan. The equals check
     * prevents a loop when onMarkerClick itself scrolled the pager. A card whose marker is not yet
     * added passes null and is ignored.
     */
    private class LocationTaskPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (position >= mCanDoCardLocationTaskBeans.size()) {
                return;
            }
            LocationTaskesMarker taskesMarker = mCanDoCardLocationTaskBeans.get(position);
            if (!taskesMarker.equals(mSelectedLocationTaskesMarker)) {
                onMarkerClick(taskesMarker.mMarker);
            }
        }
    }

    @Override
    public void onSuccess(String result, String url, int actionId) {
        super.onSuccess(result, url, actionId);
        // The story response is stored and triggers the location list request, which sends the
        // first stored task's tripUpdateDate, or 0 when there are no tasks.
        if (url.startsWith("api/mobile/story/getTaskStoryGo")) {
            if (getTrip() == null) {
                return;
            }
            taskStoryInfo = result;
            long currentTripUpdateDate = 0;

            if (getTrip().getLocationTasks() != null && getTrip().getLocationTasks().size() != 0) {
                LocationTaskBean temp = getTrip().getLocationTasks().get(0);
                currentTripUpdateDate = temp.getTripUpdateDate();
            }
            RequestHelper.getInstance().getLocationTaskStatus(getTrip(), getMyTeam(), currentTripUpdateDate, this);
        } else if (url.startsWith("api/mobile/location-tasks/getLocationTaskScore")) { // 完成任务返回分数
            // errorCode 0 carries the score as an integer in "message". An empty finishDesc is
            // replaced by the task-complete string before the listener is told.
            try {
                JSONObject jsonData = new JSONObject(result);
                int errorCode = jsonData.optInt("errorCode");
                String finishDesc = jsonData.optString("finishDesc", "");
                if (errorCode == 0) {
                    int score = jsonData.optInt("message");

                    if (taskSelectListener != null) {
                        if (StringUtils.isEmpty(finishDesc)) {
                            finishDesc = getString(R.string.task_complete);
                        }
                        taskSelectListener.onLocationFinished(getCurrentLocationTask(), finishDesc, score);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else if (url.startsWith("api/mobile/base-tasks/next")) { // 获取 Basetask 任务进行单任务展示
            // A next base task arrives in data. Its AR fields are turned into strings, and a
            // missing, "null" or empty status becomes "unlock". STORY tasks go to the task
            // listener; others open task_detail unless it is already the current screen. Missing
            // data asks for the next task again. Codes 10000 and 10003 are ignored, 10005 reloads
            // with getData, and any other code shows the server message.
            try {
                JSONObject jsonData = new JSONObject(result);
                int code = jsonData.optInt("code");
                if (code == 0) {
                    JSONObject data = jsonData.optJSONObject("data");
                    if (data != null) {
                        if (data.has("arModel")) {
                            data.put("arModel", data.optString("arModel"));
                        }
                        if (data.has("newARModel")) {
                            data.put("newARModel", data.optString("newARModel"));
                        }
                        TaskBean taskBean = TasktourApplication.getGson().fromJson(data.toString(), TaskBean.class);

                        if (taskBean.getStatus() == null || "null".equals(taskBean.getStatus()) || "".equals(taskBean.getStatus())) {
                            taskBean.setStatus("unlock");
                        }
                        if (taskSelectListener != null) {
                            if ("STORY".equals(taskBean.type)) {
                                taskSelectListener.onTaskSelected(taskBean);
                            } else {
                                // 任务详情已显示时不再重复弹出
                                Fragment currentFragment = GameNewActivity.getCurrentFragment();
                                if (currentFragment != null && "task_detail".equalsIgnoreCase(currentFragment.getTag())) {
                                    return;
                                }
                                mFragmentAppearListener.requestAppear("task_detail", true, false, taskBean);
                            }

                        }
                    } else {
                        RequestHelper.getInstance().getNextBaseTask(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), this);
                    }
                } else if (code != 10000 && code != 10003) {
                    if (code == 10005) {
                        getData();
                    } else {
                        ToastHelper.showCenterToast(jsonData.optString("message"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/team-task-progresses/create")) {// 创建位置任务
            // errorCode 1 means the progress was created. The selected location then opens the
            // task list (content mode 0 or 1) or fetches its next base task (2 or 3), unless the
            // trip syncs team progress, in which case it asks the server instead. errorCode 2
            // reloads. Any other code, including a missing one read as 0, routes the selected
            // location the same way without syncing.
            if (getTrip() == null || getMyTeam() == null) {
                return;
            }

            LocationTaskBean locationTaskBean = null;
            if (mSelectedLocationTaskesMarker != null) {
                locationTaskBean = mSelectedLocationTaskesMarker.mLocationTaskBean;
            }

            try {
                JSONObject mJsonObject = new JSONObject(result);
                int errorCode = mJsonObject.optInt("errorCode", 0);
                if (errorCode == 1) {
                    JSONObject data = mJsonObject.optJSONObject("data");
                    if (data != null) {
                        data.optInt("taskLocationId", 0);

                        if (locationTaskBean != null) {
                            if (locationTaskBean.getContentMode() == 0
                                    || locationTaskBean.getContentMode() == 1) {
                                if (getTrip().getSyncTeamLt()) {
                                    RequestHelper.getInstance().syncTeamTaskProgress(getTrip(), getMyTeam(), false, this);
                                } else {

                                    GameNewActivity.setCurrentLocationTask(locationTaskBean);
                                    // 直接进入任务列表界面
                                    if (mFragmentAppearListener != null) {
                                        mFragmentAppearListener.requestAppear("task_list", true, false);
                                    }
                                }
                            } else if (locationTaskBean.getContentMode() == 2 || locationTaskBean.getContentMode() == 3) {
                                if (getTrip().getSyncTeamLt()) {
                                    RequestHelper.getInstance().syncTeamTaskProgress(getTrip(), getMyTeam(), false, this);
                                } else {
                                    GameNewActivity.setCurrentLocationTask(locationTaskBean);
                                    RequestHelper.getInstance().getNextBaseTask(getTrip(), locationTaskBean.getId(), getMyTeam(), this);
                                }
                            }
                        }
                    }
                } else if (errorCode == 2) { // 更新状态
                    getData();
                } else {
                    if (locationTaskBean != null) {

                        GameNewActivity.setCurrentLocationTask(locationTaskBean);
                        if (locationTaskBean.getContentMode() == 0 || locationTaskBean.getContentMode() == 1) {
                            // 直接进入任务列表界面
                            if (mFragmentAppearListener != null) {
                                mFragmentAppearListener.requestAppear("task_list", true, false);
                            }
                        } else if (locationTaskBean.getContentMode() == 2 || locationTaskBean.getContentMode() == 3) {
                            RequestHelper.getInstance().getNextBaseTask(getTrip(), locationTaskBean.getId(), getMyTeam(), this);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else if (url.startsWith("api/mobile/team-task-progresses/sync")) {
            // errorCode 0 with a location id routes to that location after 0 ms, or after 2000 ms
            // when the request came from a non-leader tap, which leaves time for the refresh
            // toast. errorCode 1 starts the auto-trigger timer instead. The pending flag is
            // cleared whatever the code.
            try {
                if (getTrip() == null) {
                    return;
                }
                JSONObject mJsonObject = new JSONObject(result);
                int errorCode = mJsonObject.optInt("errorCode", -1);
                if (errorCode == 0) {
                    JSONObject data = mJsonObject.optJSONObject("data");
                    long locationTaskId = data.optLong("locationTaskId", 0);
                    if (locationTaskId != 0) {
                        long postDelayed = 0;
                        if (isGetLocationClick) {
                            rootView.post(() -> ToastHelper.showCenterToast(getString(R.string.pls_refresh_page)));
                            postDelayed = 2000;
                        }
                        rootView.postDelayed(() -> {
                            LocationTaskBean currentLocationTask = getTrip().findLocationById(locationTaskId);
                            GameNewActivity.setCurrentLocationTask(currentLocationTask);
                            if (currentLocationTask.getContentMode() == 0 || currentLocationTask.getContentMode() == 1) {
                                // 直接进入任务列表界面
                                if (mFragmentAppearListener != null) {
                                    mFragmentAppearListener.requestAppear("task_list", true, false);
                                }
                            } else if (currentLocationTask.getContentMode() == 2 || currentLocationTask.getContentMode() == 3) {
                                RequestHelper.getInstance().getNextBaseTask(getTrip(), currentLocationTask.getId(), getMyTeam(), this);
                            }
                        }, postDelayed);


                    }
                } else if (errorCode == 1) {

                    startAutoReceiveLocationTimer();
                }
                isGetLocationClick = false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/team-trip-summary")) {
            if (getTrip() == null || getMyTeam() == null) {
                return;
            }


            try {
                JSONObject json = new JSONObject(result);
                // lastTime is in seconds and may be fractional; 12.5 becomes 12500 ms for the race
                // timer.
                double lastTime = json.optDouble("lastTime");
                long lastTimeInMillis = (long) (lastTime * 1000);
                if (getTrip().isTimeRace()) {
                    if (mListener != null) {
                        mListener.onTimer(lastTimeInMillis);
                    }
                }

                int finish = json.optInt("finish");
                int ingore = json.optInt("ingore");
                int total = json.optInt("total");
                int score = json.optInt("score");
                user_score_text.setText(String.valueOf(score));


                if (total == 0) {
                    String finishStr = getString(R.string.task_process_number, "0%");
                    tv_progress.setText(finishStr);

                    pb.setMax(100);
                    pb.setProgress(0);
                    return;
                }

                // Ignored tasks count as done. The percentage is rounded half up by adding 0.5
                // before truncating: 1 of 3 gives 33.83 and shows 33%, and 2 of 3 gives 67.17 and
                // shows 67%. A total of 0 shows 0% and returns early.
                int f = finish + ingore;
                float rate = f * 100f / total + 0.5f;
                String showRate = (int) rate + "%";
                String finishStr = getString(R.string.task_process_number, showRate);
                tv_progress.setText(finishStr);

                // 进度条设置
                pb.setMax(total);
                pb.setProgress(f);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/location-tasks/listAndStatus")) {// 获取地点任务信息
            // After parsing, the card adapter is created once or given the refreshed list, markers
            // are redrawn, the selection is re-highlighted, and the listener is told. The stored
            // story then decides whether to reopen a pending task.
            if (getTrip() == null || getMyTeam() == null) {
                return;
            }

            // 解析数据
            parserStatusOfLocationTaskes(result);

            if (mPagerAdapter == null) {
                mPagerAdapter = new GamePageViewAdapter(getContext(),
                        mCanDoCardLocationTaskBeans, getMyTeam().isTest());
                mPagerAdapter.setTripBean(getTrip());
                mPagerAdapter.setOnLocationSelectListener(this);
                location_taskes_pager.setAdapter(mPagerAdapter);
            } else {
                mPagerAdapter.setDataList(mCanDoCardLocationTaskBeans);
                mPagerAdapter.notifyDataSetChanged();
            }

            // 刷新标记点信息
            refreshMarkersToMap();

            if (mSelectedLocationTaskesMarker != null) {
                mSelectedLocationTaskesMarker.onMarkerSelect(true);
            }

            if (mListener != null) {
                mListener.onRefreshDataFinished();
            }


            // 刷新完成后根据剧情信息进入任务
            if (taskStoryInfo == null || "null".equals(taskStoryInfo) || "".equals(taskStoryInfo)) {
                // No story means the normal flow: sync team progress right away when the trip
                // syncs, otherwise poll for automatic locations.
                if (getTrip().getSyncTeamLt()) {// 立即同步
                    RequestHelper.getInstance()
                            .syncTeamTaskProgress(getTrip(), getMyTeam(), false, this);
                } else { // 轮询自动触发
                    startAutoReceiveLocationTimer();
                }

                return;
            }
            // The story holds locationTaskId, taskId and status (default 1). Only status 0 with a
            // location id resumes that location. It opens task_detail when the precondition task
            // matches taskId, otherwise the task list, or fetches the next base task for content
            // mode 2 or 3.
            long locationTaskId = 0;
            long accepted = 0;
            long taskId = 0;
            try {
                JSONObject data = new JSONObject(taskStoryInfo);
                locationTaskId = data.optLong("locationTaskId", 0);

                taskId = data.optLong("taskId", 0);
                accepted = data.optLong("status", 1);
            } catch (JSONException e) {
                e.printStackTrace();
                if (getTrip().getSyncTeamLt()) {// 立即同步
                    RequestHelper.getInstance()
                            .syncTeamTaskProgress(getTrip(), getMyTeam(), false, this);
                } else { // 轮询自动触发
                    startAutoReceiveLocationTimer();
                }
                return;
            }
            if (accepted == 0 && locationTaskId != 0) {
                LocationTaskBean currentLocationTask = getTrip().findLocationById(locationTaskId);
                GameNewActivity.setCurrentLocationTask(currentLocationTask);
                if (currentLocationTask.getContentMode() == 0 || currentLocationTask.getContentMode() == 1) {
                    TaskBean taskBean = currentLocationTask.getPreconditionTask();
                    if (taskBean != null && taskBean.getId() == taskId) {
                        if (mFragmentAppearListener != null) {
                            mFragmentAppearListener.requestAppear("task_detail", true, false, taskBean);
                        }
                    } else {
                        if (mFragmentAppearListener != null) {
                            mFragmentAppearListener.requestAppear("task_list", true, false);
                        }
                    }
                } else if (currentLocationTask.getContentMode() == 2 || currentLocationTask.getContentMode() == 3) {
                    RequestHelper.getInstance().getNextBaseTask(getTrip(), currentLocationTask.getId(), getMyTeam(), this);
                }

            } else {
                if (getTrip().getSyncTeamLt()) {// 立即同步
                    RequestHelper.getInstance()
                            .syncTeamTaskProgress(getTrip(), getMyTeam(), false, this);
                } else { // 轮询自动触发
                    startAutoReceiveLocationTimer();
                }

            }
        }
    }

    /**
     * find data error
     */
    @Override
    public void onError(String error, String url, int actionId) {
        // A failed sync clears the pending flag, so the next non-leader tap can sync again.
        super.onError(error, url, actionId);
        if (url.startsWith("api/mobile/team-task-progresses/sync")) {
            isGetLocationClick = false;
        }
    }

    /**
     * on location select listener
     */
    @Override
    public void onLocationSelected(LocationTaskBean locationTaskBean) {
        // Starts a location after checks in this order: trip and team present, help icon
        // dismissal, a 1 s debounce, leader-only trips, platform 4 safety zones, and the distance
        // check. It then posts a new team task progress, whose response continues in onSuccess,
        // and hides the card layer.
        if (getTrip() == null || getMyTeam() == null) {
            return;
        }
        if (help_get_task_iv != null && help_get_task_iv.getVisibility() == View.VISIBLE) {
            help_get_task_iv.clearAnimation();
            help_get_task_iv.setVisibility(View.GONE);
            MMKV.mmkvWithID("tip").encode("USER_HELP_ENTER_LT_" + getTrip().getMyTripModelId(), true);
        }
        long currentClickTime = System.currentTimeMillis();
        if (currentClickTime - lastClickTime < INTERVAL_TIME) {  // 限制1秒内点击
            return;
        }
        lastClickTime = currentClickTime;
        // A non-leader gets a toast, and only when online with no sync pending is one sync request
        // sent.
        if (getTrip().getLeaderOnlyFlag() && !getMyTeam().amILeader()) {
            ToastHelper.showCenterToast(getString(R.string.only_leader_can_gettask));

            if (NetworkUtils.isConnected() && !isGetLocationClick) {
                RequestHelper.getInstance().syncTeamTaskProgress(getTrip(), getMyTeam(), true,
                        this);
                isGetLocationClick = true;
            }
            return;
        }

        if (getTrip().getPlatform() == 4 && locationTaskBean.getSafetyZone() == 1) {
            ToastHelper.showCenterToast(getString(R.string.no_tasks_at_location));
            return;
        }

        // Only GPS locations that are not triggered automatically are distance-checked, and only
        // when real location is limited; the target uses the V coordinates when both are non-zero.
        // Out of range shows a skinned dialog, re-shows the layer for content mode 0 or 1, and
        // stops.
        if (locationTaskBean.isGps()) {
            if (!(locationTaskBean.getTriggerMode() == 3)) {
                // 判断距离是否可以启动位置任务
                double latitude, longitude;
                if (locationTaskBean.getVLatitude() != 0 && locationTaskBean.getVLongitude() != 0) {
                    latitude = locationTaskBean.getVLatitude();
                    longitude = locationTaskBean.getVLongitude();
                } else {
                    latitude = locationTaskBean.getLaititude();
                    longitude = locationTaskBean.getLongtitude();
                }

                LatLng target = new LatLng(latitude, longitude); // 目标位置点
                if (BundleStore.getInstance().realLocationLimited) {
                    boolean canStart = canStartLocation(target, locationTaskBean.workRange);
                    if (!canStart) {
                        FrameLayout showContentBtn = PopupUtils.showContentBtn(mActivity, 1, "", getString(R.string.not_at_destination) + "\n" + getString(R.string.receive_task_only_at_destination), true, "", "", 165, 68);

                        RelativeLayout dialog_bac = (RelativeLayout) showContentBtn.getRootView().findViewById(R.id.dialog_bac);
                        TextView tv_content = (TextView) showContentBtn.getRootView().findViewById(R.id.tv_content);
                        TextView tv_confirm = (TextView) showContentBtn.getRootView().findViewById(R.id.tv_confirm);
                        tv_confirm.setText("");
                        SkinBean mSkinBean = SkinResourceLoader.getSkinBean();
                        SkinResourceLoader.setSkinBackground(dialog_bac, mSkinBean.getCommonUi().getDialogUi().getTipDialogUi().getBacPath());
                        SkinResourceLoader.setSkinBackground(tv_confirm, mSkinBean.getCommonUi().getDialogUi().getTipDialogUi().getIconPath());
                        SkinResourceLoader.applySkinTextStyle(tv_content, mSkinBean.getCommonUi().getDialogUi().getTipDialogUi().getText().getTextType(), mSkinBean.getCommonUi().getDialogUi().getTipDialogUi().getText().getTextColor());
                        if (locationTaskBean.getContentMode() == 0 || locationTaskBean.getContentMode() == 1) {
                            showTasklayer();
                        }

                        return;
                    }
                }
            }
            try {
                JSONObject jsonTask = new JSONObject();

                // The request body names the location, team, trip and user, with baseTaskId 0. The
                // current location task is set before the request, and later responses read it
                // through getCurrentLocationTask. Both branches build the same body.
                jsonTask.put("baseTaskId", 0);
                jsonTask.put("locationTaskId", locationTaskBean.getId());
                jsonTask.put("teamId", getTrip().getMyTeamId());
                jsonTask.put("tripId", getTrip().getId());
                jsonTask.put("userId", UserInfoBean.getMyInfo().getId());
                // 创建地点任务
                GameNewActivity.setCurrentLocationTask(locationTaskBean);
                RequestHelper.getInstance().createTeamTaskProgress(getTrip(), getMyTeam(), jsonTask, this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject jsonTask = new JSONObject();

                jsonTask.put("baseTaskId", 0);
                jsonTask.put("locationTaskId", locationTaskBean.getId());
                jsonTask.put("teamId", getTrip().getMyTeamId());
                jsonTask.put("tripId", getTrip().getId());
                jsonTask.put("userId", UserInfoBean.getMyInfo().getId());
                // 创建地点任务
                GameNewActivity.setCurrentLocationTask(locationTaskBean);
                RequestHelper.getInstance().createTeamTaskProgress(getTrip(), getMyTeam(), jsonTask, this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Reached only after the request is sent; the early returns above leave the layer as it
        // is.
        if (tasks_layer.getVisibility() == View.VISIBLE) {
            showOrHideTaskLayer(false, true);
        }
    }

    @Override
    public void needHelp(int resource) {
    }

    /**
     * 选中的marker点动画
     */
    Animation scaleAnimation, alphaAnimation;
    /**
     * The ripple animations are created once and reused on every loop; showOrHideTaskLayer nulls
     * them to stop the loop.
     */
    AnimationSet animationSet;

    /**
     * Moves the single ripple marker onto the selected location and plays a 1 s decelerating scale
     * from 0 to 1.5 with a fade from 1 to 0. The end listener restarts it while the location's
     * marker is visible and the set exists.
     */
    private void startSelectedMarkerAnimation(LocationTaskesMarker locationTaskesMarker) {
        if (mScaleMarker == null) {
            int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
            MarkerOptions options = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromPath(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId
                            + "/UI_config" + SkinResourceLoader.getSkinBean().getMapUi().getMapUi().getMarkerWaterRipple()))
                    .setFlat(true)
                    .zIndex(-100f)
                    .anchor(0.5f, 0.5f);
            mScaleMarker = aMap.addMarker(options);
            mScaleMarker.setClickable(false);
        }
        if (locationTaskesMarker == null) {
            mScaleMarker.setVisible(false);
            return;
        }
        mScaleMarker.setVisible(true);
        mScaleMarker.setPosition(locationTaskesMarker.mLatLng);
        mScaleMarker.setObject(locationTaskesMarker);
        if (animationSet == null) {
            scaleAnimation = new com.amap.api.maps.model.animation.ScaleAnimation(0f, 1.5f, 0f, 1.5f);
            alphaAnimation = new AlphaAnimation(1f, 0f);
            animationSet = new AnimationSet(true);
        }
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setDuration(1000);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd() {
                // 选中的marker仍可见时循环播放
                if (locationTaskesMarker.isVisible() && animationSet != null) {
                    startSelectedMarkerAnimation(locationTaskesMarker);
                }
            }

            @Override
            public void onAnimationStart() {
            }
        });
        mScaleMarker.setAnimation(animationSet);
        mScaleMarker.startAnimation();
    }


    /**
     * Id of the location last handled by onMarkerClick; 0 means none.
     */
    private long markerSelectId;

    /**
     * revise layers
     *
     * @param layer
     */
    private void showTasklayer(int layer) {
        // Does nothing without a context.
        if (getContext() == null) {
            return;
        }
        switch (layer) {
            case SHOW_TYPE_LOCATION_TASKS_FULL:
                tv_progress.setVisibility(View.VISIBLE);
                if (getTrip() != null) {
                    if (!getTrip().isTimeRace()) {
                        title_ll.setVisibility(View.VISIBLE);
                    }
                }
                pb.setVisibility(View.VISIBLE);
                location_taskes_pager.setVisibility(View.VISIBLE);

                break;
            case SHOW_TYPE_LOCATION_TASKS:
                tv_progress.setVisibility(View.VISIBLE);
                if (getTrip() != null) {
                    if (!getTrip().isTimeRace()) {
                        title_ll.setVisibility(View.VISIBLE);
                    }
                }
                pb.setVisibility(View.VISIBLE);
                if (tasks_layer.getVisibility() == View.GONE) {
                    showOrHideTaskLayer(true, true);
                }

                break;
            // Single-task mode removes every location marker from the map. Their wrappers stay
            // listed, so refreshMarkersToMap adds them back later. mTaskBean's own marker is drawn
            // only when both its coordinates are non-zero.
            case SHOW_TYPE_BASE_TASKS:
                showOrHideTaskLayer(true, true);
                if (mVisibleLocationMarkers != null) {
                    for (LocationTaskesMarker marker : mVisibleLocationMarkers) {
                        marker.removeMarker();
                    }
                }
                if (mTaskBean.getLaititude() != 0.0 && mTaskBean.getLongtitude() != 0.0) {
                    // 在地图上添加一个点
                    LatLng latLng = new LatLng(mTaskBean.getLaititude(), mTaskBean.getLongtitude());
                    if (taskMarker == null) {
                        taskMarker = aMap.addMarker(new MarkerOptions().position(latLng).infoWindowEnable(false)
                                .anchor(0.5f, 0.7f).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                                        R.drawable.basic_mission_normal))));
                    } else {
                        taskMarker.setPosition(latLng);
                    }

                    LatLngBounds.Builder b = new LatLngBounds.Builder();
                    b.include(latLng);
                    // The user's position joins the bounds only when the trip shows it and zooming
                    // is allowed; the camera moves without animation.
                    if (getTrip() != null) {
                        if (getTrip().getTripConfigBean().getShowMe()) {
                            // 显示时参与计算范围
                            if (!getTrip().getTripConfigBean().getStopLarge()) {
                                // 不缩放时参与计算范围
                                if (myGPSLocation != null) {
                                    b.include(myGPSLocation);
                                }
                            }
                        }
                    }
                    LatLngBounds bounds = b.build();
                    if (bounds != null) {
                        aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400,
                                DensityUtil.dp2px(getContext(), 350)));
                    }

                }
                // 执行完单任务之后
                mTaskBean = null;

                break;
            default:

                break;
        }
    }

    private void showTasklayer() {
        showTasklayer(SHOW_TYPE_LOCATION_TASKS);
    }

    /**
     * Registers the screenshot callback for this map.
     */
    public void setMapScreenShotLinstener(OnMapScreenShotLinstener mapScreenShotLinstener) {
        this.mScreenShotLinstener = mapScreenShotLinstener;
    }

    private OnMapScreenShotLinstener mScreenShotLinstener;

    public interface OnMapScreenShotLinstener {
        public void onScreenShort(Bitmap bitmap, boolean status);
    }

    /**
     * The task listener receives score results and STORY base tasks from onSuccess.
     */
    public void setOnTaskSelectListener(OnTaskSelectListener taskSelectListener) {
        this.taskSelectListener = taskSelectListener;
    }

    private OnTaskSelectListener taskSelectListener;

    /**
     * Working copy of the markers the camera tour visits; startAnimateItemData rebuilds it.
     */
    private List<LocationTaskesMarker> newLocationTaskBeans = new ArrayList<>();

    /**
     * @param bounds 动画结束之后用于切换地图位置
     */
    private void moveLocationTaskAnimation(final LatLngBounds bounds) {

        List<LocationTaskesMarker> inWindowLocationTasks = getInWindowLocationTasks();
        // 当前可视范围内任务个数不等于所有的任务个数，进行动画
        boolean isAnimation = false;
        if (mVisibleLocationMarkers != null && mVisibleLocationMarkers.size() != inWindowLocationTasks.size()) {
            isAnimation = true;
        }
        if (isAnimation && getTrip() != null && !StringUtils.isEmpty(getTrip().getTripConfigBean().getShowRegion())) {
            if (!isFirstShowAnimationTag) {
                // 判断当前可视范围内的任务点
                for (LocationTaskesMarker locationTaskesMarker : inWindowLocationTasks) {
                    if (locationTaskesMarker.mLocationTaskBean.iconShow())
                        locationTaskesMarker.startDropDownMarker(500);
                }
                // 选择地图中心点之外各方向的任务点位
                LatLng mapCenter = aMap.getCameraPosition().target;
                Point point = aMap.getProjection().toScreenLocation(mapCenter);
                Set<LocationTaskesMarker> locationTaskesMarker = getDirectionLocationTask(point);
                //  拿到之后进行动画
                startAnimateItemData(bounds, locationTaskesMarker);

            } else {
                Set<LocationTaskesMarker> locationTaskesMarkers = new HashSet<>();
                boolean hasOutTask = false;
                for (LocationTaskesMarker mapLocalTaskMarker : mVisibleLocationMarkers) {
                    // 过滤出未展示过动画的任务点
                    if (!mapLocalTaskMarker.mAnimationShowed) {
                        if (mapLocalTaskMarker.mLocationTaskBean.iconShow()) {
                            boolean contains = aMap.getProjection().getVisibleRegion().latLngBounds.contains(mapLocalTaskMarker.mLatLng);
                            if (!contains) {
                                hasOutTask = true;
                                locationTaskesMarkers.add(mapLocalTaskMarker);
                            } else {
                                mapLocalTaskMarker.startDropDownMarker(500);
                            }
                        }
                    }
                }
                if (locationTaskesMarkers.size() > 0) {
                    startAnimateItemData(bounds, locationTaskesMarkers);
                }
                if (!hasOutTask) {
                    directionOverlay.post(() -> directionOverlay.setVisibility(View.GONE));
                }

            }


        } else {
            directionOverlay.post(() -> directionOverlay.setVisibility(View.GONE));

            // 不移动视野，全部播放动画
            if (mVisibleLocationMarkers != null) {
                for (LocationTaskesMarker locationTaskesMarker : mVisibleLocationMarkers) {
                    if (locationTaskesMarker.mLocationTaskBean.iconShow())
                        locationTaskesMarker.startDropDownMarker(500);
                }
            }


        }
    }

    /**
     * Waits 1 s, copies the set into newLocationTaskBeans and starts the tour at index 0; the
     * visiting order follows HashSet iteration, which is not defined. An empty set just hides the
     * overlay.
     */
    private void startAnimateItemData(final LatLngBounds bounds, Set<LocationTaskesMarker> result) {


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 依次移动地图中心到这些点位
                if (newLocationTaskBeans == null) {
                    newLocationTaskBeans = new ArrayList<>();
                } else {
                    newLocationTaskBeans.clear();
                }
                newLocationTaskBeans.addAll(result);
                if (newLocationTaskBeans.size() > 0) {
                    currentIndex = 0;
                    animateItem(bounds);
                } else {
                    directionOverlay.post(() -> directionOverlay.setVisibility(View.GONE));
                }

            }
        }, 1000);

    }

    /**
     * Pans to each tour point over 1000 ms; finish and cancel both continue through loopAnimation.
     * Past the last point, the first tour ends by framing the bounds over 1000 ms and hiding the
     * overlay a second later, while later tours hide it at once. Each call also installs a camera
     * listener that drops in every shown marker entering the view.
     */
    private void animateItem(final LatLngBounds bounds) {
        if (currentIndex < newLocationTaskBeans.size()) {
            LatLng location = newLocationTaskBeans.get(currentIndex).mLatLng;
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(location), 1000, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    loopAnimation(bounds);
                }

                @Override
                public void onCancel() {
                    loopAnimation(bounds);
                }
            });

        } else {

            if (!isFirstShowAnimationTag) {
                isFirstShowAnimationTag = true;
                if (bounds != null) {
                    if (location_taskes_pager.getVisibility() == View.VISIBLE) {
                        aMap.animateCamera(
                                CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400,
                                        DensityUtil.dp2px(getContext(), 320)),
                                1000, null);
                    } else {
                        aMap.animateCamera(
                                CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400,
                                        DensityUtil.dp2px(getContext(), 180)),
                                1000, null);
                    }

                }

                // 隐藏方向引导图层
                directionOverlay.postDelayed(() -> directionOverlay.setVisibility(View.GONE), 1000);
            } else {
                // 隐藏方向引导图层
                directionOverlay.post(() -> directionOverlay.setVisibility(View.GONE));
            }
        }

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // 进入视野的点位播放落下动画
                LatLngBounds latLngBounds = aMap.getProjection().getVisibleRegion().latLngBounds;
                for (LocationTaskesMarker item : mVisibleLocationMarkers) {
                    if (item.mLocationTaskBean.iconShow()) {
                        boolean contains = latLngBounds.contains(item.mLatLng);
                        if (contains) {
                            item.startDropDownMarker(0);
                        }
                    }
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // 隐藏方向引导图层
                directionOverlay.post(() -> directionOverlay.setVisibility(View.GONE));

            }
        });
    }


    /**
     * Drops in the markers now on screen, then after 1 s advances currentIndex and calls
     * animateItem, so the tour pauses for a second at each point.
     */
    private void loopAnimation(final LatLngBounds bounds) {
        List<LocationTaskesMarker> currentVisibleLocationTasks = getInWindowLocationTasks();
        for (LocationTaskesMarker item : currentVisibleLocationTasks) {
            if (item.mLocationTaskBean.iconShow()) {
                item.startDropDownMarker(500);
            }
        }


        // 等待，然后寻找下一个点，动画
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                currentIndex++;
                animateItem(bounds);
            }
        }, 1000);
    }


}
