/*
 * Shows a trip's location tasks as markers on an AMap map and turns taps, card swipes and location
 * polling into task starts. getData asks for the story state and the team summary. The story reply
 * triggers a listAndStatus request, whose reply rebuilds allTasks, unlockedTasks, cardTasks and
 * clueList, feeds the card pager and redraws the markers; the camera then tours tasks that lie off
 * screen. Marker taps, card swipes and the poll timer all lead to selectLocationTask, which opens
 * a card or the task list, or calls onLocationSelected to send a progress request. That request's
 * reply opens the task list, a task detail, a story or the next base task. selectedTask,
 * currentTaskId and the per-trip MMKV tip flags are shared by these paths, and the finger guides,
 * clue badge and ripple react to them.
 */
package cn.com.elnetor.app.mftg.game_v2.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.Button;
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
import cn.com.elnetor.app.mftg.event.GameActivity;
import cn.com.elnetor.app.mftg.funbase.AsideInfo;
import cn.com.elnetor.app.mftg.funbase.FingerEvent;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.game_v2.adapter.GamePageViewAdapter;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.util.GpsStatusHelper;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.DownloadManager3;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.ImageLoadUtils;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.ZzHorizontalProgressBar;
import cn.com.elnetor.app.mftg.view.game.ScalePagerTransformer;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.TopBarInfo;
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
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.util.XPopupUtils;
import com.tencent.mmkv.MMKV;

import compass.CompassParams;
import compass.CompassSensorManager;

import aside.AsideEvent;

import store.BundleStore;

import app.constants.HttpRequestHelper;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import com.bumptech.glide.load.DataSource;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

/**
 * Registers itself for map marker taps and map taps, and is given to the card adapter as its
 * location-select listener, so all three paths end in selectLocationTask or onLocationSelected.
 * getTrip, getMyTeam, rootView, mActivity and mFragmentAppearListener are not declared here and
 * come from the base class chain.
 */
public class MapFragment extends BaseGameFragment
        implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, OnLocationSelectListener {

    private static final int RIPPLE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int RIPPLE_SHADOW_COLOR = Color.argb(10, 0, 0, 180);
    MapView mapView;
    /**
     * Taken from mapView in initMap; init calls initMap only when a trip exists, and getData calls
     * it again while mapInitialized is false, so map calls elsewhere rely on one of those having
     * run.
     */
    private AMap aMap;

    /**
     * Bottom panel holding the card pager. Its visibility decides whether a map tap or a selection
     * hides it, and showOrHideTaskLayer is the only code that moves the location button relative
     * to it.
     */
    private RelativeLayout tasksLayer;
    /**
     * Pages through cardTasks; onPageSelected maps a page index straight back into cardTasks, so
     * the adapter's list and cardTasks must keep the same order.
     */
    private ViewPager locationPager;
    private ImageView locationButton;
    private LinearLayout editPointButton;

    RelativeLayout newClueFingerLayout;

    RelativeLayout clueLayer;
    private ImageView clueButton;
    ImageView clueButtonCopy;
    private TextView clueText;

    private TextView clueCountText;
    View clueAnimView;
    ImageView clueAnimImage;

    private LinearLayout titleLayout;
    private RelativeLayout scoreLayout;

    private ImageView scoreIcon;
    private TextView scoreText;

    private TextView progressText;
    private ZzHorizontalProgressBar progressBar;

    private TextView gpsStatusText;
    private TextView gpsTestText;

    private FragmentCallback callback;
    private OnTaskSelectListener taskSelectListener;

    /**
     * Set once showMarkerGuide has scheduled the first set of finger guides, so calls made before
     * fingerViews exists don't schedule it a second time.
     */
    private boolean guideShown;
    /**
     * Holds the result of the last clue insert in parserStatus, which is true only when that call
     * added a clue that was not yet in clueList.
     */
    private boolean clueAdded;

    /**
     * 临时设定任务，优先于全局任务显示
     */
    private TaskBean pendingTask;
    /**
     * Set only through newInstance. Every use is null-checked, so a fragment built with the
     * no-argument constructor skips these callbacks.
     */
    private OnMapFragmentListener mapListener;

    /**
     * Built on the first listAndStatus reply around cardTasks and reused afterwards.
     * cardSelectRunnable and onHelpClick call it without a null check, so they rely on that reply
     * having arrived.
     */
    private GamePageViewAdapter pageAdapter;
    /**
     * True between onResume and onPause; onLocationChange shows its toast about a bad fix only
     * while this is true.
     */
    private boolean resumed;
    /**
     * Set on the first valid fix in onLocationChange and never cleared.
     */
    private boolean located;

    /**
     * Single ring marker drawn under the selected card task. showRippleMarker creates it on first
     * use and afterwards only moves, shows or hides it.
     */
    private Marker rippleMarker;
    /**
     * Parts of the ripple animation. showOrHideTaskLayer nulls all three when hiding. That ends
     * the ripple loop, whose restart check needs rippleSet, and makes the next showRippleMarker
     * build fresh ones.
     */
    AnimationSet rippleSet = null;
    Animation rippleScale = null;
    Animation rippleAlpha = null;

    /**
     * Every unlocked location task, finished or not, kept in seq order. Marker drawing, the camera
     * bounds and the direction tour all read it.
     */
    private List<TaskMarker> allTasks = new ArrayList<>();
    /**
     * Unlocked, unfinished tasks in seq order. The auto-trigger checks, the finger guide and the
     * GPS tip read it; when both it and clueList are empty, parserStatus asks the server to finish
     * the trip.
     */
    private List<TaskMarker> unlockedTasks = new ArrayList<>();
    /**
     * Unfinished tasks shown as pager cards. addOneToCardAssignedList keeps out any task whose
     * trigger mode is not 0 or 1.
     */
    private List<TaskMarker> cardTasks = new ArrayList<>();

    /**
     * Scratch list that each timer check rebuilds; the timer empties it when it stops.
     */
    private List<TaskMarker> autoTriggerTasks = new ArrayList<>();
    /**
     * Maps a marker id to whether its grow-and-shrink pulse should keep looping.
     * stopMarkerAnimation writes false, and the next end of a grow then resets the scale instead
     * of shrinking.
     */
    private final Map<String, Boolean> pulsingMarkers = new HashMap<>();
    /**
     * Precondition tasks that need an answer while their location task's status is "unlock".
     * parserStatus adds and removes them, and the list size drives the clue badge.
     */
    private List<TaskBean> clueList = new ArrayList<>();
    /**
     * Last fix whose latitude and longitude were both non-zero. It is null until such a fix
     * arrives, and while it is null canStartLocation fails and asks the listener for a permission
     * check.
     */
    private LatLng myLatLng;

    /**
     * Marker currently drawn enlarged. A map tap clears it, and its icon is reset to normal before
     * another marker is selected.
     */
    TaskMarker selectedTask;

    /**
     * False until the camera tour has finished once and fitted all tasks into view. After that,
     * moveLocationTaskAnimation tours only markers that have not dropped in yet.
     */
    private boolean boundsAnimated;
    /**
     * Marks a pendingTask's point. showTasklayer(2) adds it, and getData or refreshMarkersToMap
     * removes it when the ordinary task markers return.
     */
    private Marker destinationMarker;

    /**
     * Shown while the camera tours the tasks and hidden at every way that tour can end.
     */
    private View directionOverlay;

    /**
     * Nulled by LocationPollTimer.stop, because a shut-down executor cannot be scheduled again;
     * startAutoReceiveLocationTimer then builds a new timer.
     */
    private LocationPollTimer locationTimer;
    /**
     * Time of the last onLocationSelected call that passed its 1000 ms debounce. For example, taps
     * at 0 ms and 600 ms keep only the first.
     */
    private long lastSelectTime = 0;
    /**
     * Id of the trigger mode 0/1 task whose card was opened last; 0 means none. Selecting the same
     * unfinished task again stops after the icon and ripple. Hiding the panel while the ripple
     * marker exists resets the value.
     */
    private long currentTaskId;

    /**
     * Body of the last getTaskStoryGo reply. It is read after the next listAndStatus reply to
     * decide which task to reopen, and it is not cleared after that.
     */
    private String pendingStoryJson;

    /**
     * Remote icon URLs whose download has already been started, so buildIconFrames does not start
     * another download for a URL that is still in the set.
     */
    private HashSet<String> downloadingUrls = new HashSet<>();
    /**
     * Records, for each marker, the remote icon URL it is waiting for.
     */
    Map<Marker, String> markerIconUrls = new HashMap<>();

    /**
     * Sets the inherited GAME_VIEW_TAG to "map".
     */
    public MapFragment() {
        GAME_VIEW_TAG = "map";
    }

    public interface FragmentCallback {

    }

    private void hideDirectionOverlay() {
        directionOverlay.setVisibility(View.GONE);
    }

    /**
     * Path used by auto-trigger: asks the host to remove the "compass_help" and "compass" views,
     * passing false for both, and then runs the same selection a tap would.
     */
    private void dismissCompassAndSelect(TaskMarker task, LocationTaskBean bean) {
        if (mFragmentAppearListener != null) {
            mFragmentAppearListener.requestDisappear("compass_help", false);
            mFragmentAppearListener.requestDisappear("compass", false);
        }
        selectLocationTask(task, bean);
    }

    private void setTaskLayerTopMargin(int tasksLayerHeight) {
        RelativeLayout.LayoutParams gpsParams =
                (RelativeLayout.LayoutParams) gpsStatusText.getLayoutParams();
        // The GPS status tip sits ConvertUtils.dp2px(85) below the top plus the passed offset. init passes
        // 23.6% of the task layer height it computes.
        gpsParams.topMargin = ConvertUtils.dp2px(85) + tasksLayerHeight;
        gpsStatusText.setLayoutParams(gpsParams);
    }

    /**
     * Click handler of the edit-point button, which showOrHideTaskLayer shows only to the trip
     * model's creator in a test team. It plays sound 22 and hands the permission result to
     * LocationPermissionCallback.
     */
    private void requestLocationPermission(View view) {
        SoundManager.getInstance(mActivity).playSoundId(22);
        XXPermissions.with(mActivity)
                .permission("android.permission.ACCESS_FINE_LOCATION")
                .permission("android.permission.ACCESS_COARSE_LOCATION")
                .request(new LocationPermissionCallback(this));
    }

    /**
     * Moves the camera tour on to the next queued marker. loopAnimation calls it 1000 ms after
     * each pan ends.
     */
    private void advanceAnimation(LatLngBounds bounds) {
        animationStep++;
        animateItem(bounds);
    }

    private void hideOverlayAfterMove() {
        directionOverlay.setVisibility(View.GONE);
    }

    /**
     * Re-entry guard for onMarkerClick. It is set on entry and cleared 100 ms after each pass,
     * through the finally block.
     */
    private boolean markerClickBusy = false;

    private void resetMarkerClickLock() {
        markerClickBusy = false;
    }

    /**
     * Entry point that refreshMarkersToMap posts 250 ms after it starts the fit-to-bounds camera
     * move.
     */
    private void startMoveLocationAnimation(LatLngBounds bounds) {
        moveLocationTaskAnimation(bounds);
    }

    /**
     * Inserts data when no equal element is present and returns true. A TaskMarker is placed after
     * every entry whose seq is not greater than its own; other types are appended. When an equal
     * TaskMarker is already stored, that entry takes the new task and position, keeps its map
     * marker, and the method returns false. Example: seqs 1, 3, 3, 5 and a new seq 3 give
     * insertIndex 3, so the new entry lands after both 3s.
     */
    private <T> boolean addOneToAssignedList(final List<T> list, final T data) {
        if (list == null) {
            return false;
        }
        if (!list.contains(data)) {
            if (data instanceof TaskMarker) {
                LocationTaskBean locationTaskBean = ((TaskMarker) data).task;
                int insertIndex = 0;
                // insertIndex ends one past the last leading entry whose seq is not greater than
                // the new one. The scan stops at the first larger seq, so the result is a correct
                // slot only when the list is already sorted.
                for (int i = 0; i < list.size(); i++) {
                    int seq = ((TaskMarker) list.get(i)).task.getSeq();
                    if (locationTaskBean.getSeq() < seq) {
                        break;
                    }
                    insertIndex = i + 1;
                }
                list.add(insertIndex, data);
                return true;
            } else {
                list.add(data);
            }
            return true;
        } else {
            if (data instanceof TaskMarker) {
                TaskMarker taskMarker = (TaskMarker) data;
                // The stored element is updated in place rather than replaced, so its map marker,
                // and any field such as selectedTask that holds the same instance, sees the new
                // task.
                TaskMarker exsist = (TaskMarker) list.get(list.indexOf(data));
                exsist.updateTask(taskMarker.task);
            }
        }
        return false;
    }

    /**
     * Uses the same sorted insert as addOneToAssignedList, but a new TaskMarker is added only for
     * trigger mode 0 or 1. For any other mode nothing is added and true is still returned. An
     * equal entry that is already stored is updated and false is returned, whatever its mode.
     */
    private <T> boolean addOneToCardAssignedList(final List<T> list, final T data) {
        if (list == null) {
            return false;
        }
        if (!list.contains(data)) {
            if (data instanceof TaskMarker) {
                TaskMarker taskMarker = (TaskMarker) data;
                LocationTaskBean locationTaskBean = taskMarker.task;
                int insertIndex = 0;
                for (int i = 0; i < list.size(); i++) {
                    int seq = ((TaskMarker) list.get(i)).task.getSeq();
                    if (locationTaskBean.getSeq() < seq) {
                        break;
                    }
                    insertIndex = i + 1;
                }
                if (taskMarker.task.getTriggerMode() == 0 ||
                        taskMarker.task.getTriggerMode() == 1) {
                    list.add(insertIndex, data);
                    return true;
                } else {
                    list.remove(data);
                    return true;
                }
            } else {
                list.add(data);
                return true;
            }
        } else {
            if (data instanceof TaskMarker) {
                TaskMarker taskMarker = (TaskMarker) data;
                TaskMarker exsist = (TaskMarker) list.get(list.indexOf(data));
                exsist.updateTask(taskMarker.task);
            }
        }
        return false;
    }

    /**
     * Index into animationQueue of the marker the camera tour has reached.
     */
    private int animationStep;

    /**
     * Pans to the queued marker at animationStep over 1000 ms. Either end of the pan calls
     * loopAnimation, which comes back here through advanceAnimation. Past the end of the queue,
     * the first completed tour fits all tasks into view, leaving 320 dp at the bottom when the
     * pager is visible and 180 dp otherwise, and hides the overlay 1000 ms later. Later tours only
     * hide the overlay.
     */
    private void animateItem(LatLngBounds bounds) {
        if (animationStep < animationQueue.size()) {
            TaskMarker taskMarker = animationQueue.get(animationStep);
            LatLng latLng = taskMarker.position;
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng),
                    1000, new AMap.CancelableCallback() {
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
            if (!boundsAnimated) {
                boundsAnimated = true;
                if (bounds != null) {
                    if (locationPager.getVisibility() == View.VISIBLE) {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200,
                                        400,
                                        DensityUtil.dp2px(getContext(), 320)),
                                1000, null);
                    } else {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200,
                                        400,
                                        DensityUtil.dp2px(getContext(), 180)),
                                1000, null);
                    }
                }
                directionOverlay.postDelayed(() -> {
                    directionOverlay.setVisibility(View.GONE);
                }, 1000L);
            } else {
                directionOverlay.post(this::hideDirectionOverlay);
            }

        }
        // Set on every call in place of the earlier camera listener. While the camera moves, any
        // shown-type task that enters the view is revealed with no delay, and the finger guides
        // follow their markers.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                LatLngBounds camBounds = aMap.getProjection().getVisibleRegion().latLngBounds;
                for (TaskMarker layer : allTasks) {
                    if (layer.task.iconShow() && camBounds.contains(layer.position))
                        layer.showWithDelay(0);
                }
                updateFingerPosition();
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                directionOverlay.post(() -> hideOverlay());
            }

            private void hideOverlay() {
                directionOverlay.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Timer-driven counterpart of a tap. It takes the TaskMarker stored as the marker's object,
     * resets the old selection's icon and selects this task 500 ms later. A null marker, a null
     * object or an object of another type is ignored.
     */
    private void autoTriggerPoint(Marker mKingKong) {
        if (mKingKong == null) {
            return;
        }
        Object kingkong = mKingKong.getObject();
        if (kingkong == null) {
            return;
        }

        TaskMarker locationTasksMarker = kingkong instanceof TaskMarker ? (TaskMarker) kingkong : null;
        if (locationTasksMarker == null) {
            return;
        }
        LocationTaskBean locationTaskBean = locationTasksMarker.task;
        if (selectedTask != null) {
            selectedTask.updateIcon(false);
        }
        mapView.postDelayed(() -> dismissCompassAndSelect(locationTasksMarker, locationTaskBean), 500L);

    }

    private void hideOverlayAfterRefresh() {
        directionOverlay.setVisibility(View.GONE);
    }

    /**
     * Becomes the clue layer's click handler only inside showClueTips, so onHelpClick(0) opens the
     * clue view only after that method has run.
     */
    private void onClueClicked(View v) {
        if (mFragmentAppearListener != null) {
            mFragmentAppearListener.requestAppear("clue",
                    true, true);
        }
    }

    /**
     * Places a finger guide on every unlocked, unfinished task, using the task's own latitude and
     * longitude rather than its virtual point.
     */
    private void showGuideForUnlockedTasks() {
        for (TaskMarker layer : unlockedTasks) {
            LocationTaskBean locationTaskBean = layer.task;
            LatLng latLng = new LatLng(locationTaskBean.laititude,
                    locationTaskBean.longtitude);
            markerHandAnimation(layer.marker, latLng, layer.task.isAnchorCenter());
        }
    }

    private void hideOverlayAfterEmpty() {
        directionOverlay.setVisibility(View.GONE);
    }

    /**
     * Reloads the tour queue from the given markers, in whatever order the set iterates, and
     * starts at step 0; an empty set only hides the overlay.
     */
    private void startAnimateTasks(Set<TaskMarker> taskMarkers, LatLngBounds bounds) {
        if (animationQueue == null) {
            animationQueue = new ArrayList<>();
        } else {
            animationQueue.clear();
        }
        animationQueue.addAll(taskMarkers);
        if (animationQueue.size() > 0) {
            animationStep = 0;
            animateItem(bounds);
        } else {
            directionOverlay.post(this::hideOverlayAfterEmpty);
        }
    }

    private final long refreshIntervalMs = 1000L;
    /**
     * Polls for auto-trigger tasks. A single-thread executor ticks every intervalMs after a first
     * wait of 500 ms, and each tick posts checkAutoLocation to the main thread. The timer stops
     * after the first trigger, when the current view is task_list, task_detail or task_history, or
     * when the fragment is destroyed.
     */
    private class LocationPollTimer {
        private final long intervalMs;
        /**
         * Volatile because onTick reads it on the executor thread, while stop can run on the main
         * thread from checkAutoLocation or onDestroy.
         */
        private volatile boolean stopped;

        private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        /**
         * Read by startAutoReceiveLocationTimer so that the same executor is not scheduled twice.
         */
        private boolean running = false;

        public LocationPollTimer(long intervalMs) {
            this.intervalMs = intervalMs;
        }

        /**
         * Rebuilds autoTriggerTasks from unlocked, unfinished trigger mode 3 tasks. When
         * BundleStore's realLocationLimited is set, a GPS task qualifies only inside its
         * workRange; otherwise every such task qualifies. The task with the lowest seq is
         * triggered and the timer stops. With no candidate the clue tips are refreshed instead,
         * which repeats on every tick until something triggers.
         */
        private void checkAutoLocation() {
            for (TaskMarker taskMarker : unlockedTasks) {
                LocationTaskBean bestLocationTaskBean = taskMarker.task;
                if (bestLocationTaskBean.getTriggerMode() == 3 &&
                        !bestLocationTaskBean.isFinished()) {
                    if (BundleStore.getInstance().realLocationLimited) {
                        if (bestLocationTaskBean.isGps()) {
                            LatLng locationLatLng = toLatLng(bestLocationTaskBean);
                            if (canStartLocation(locationLatLng, bestLocationTaskBean.workRange)) {
                                if (!autoTriggerTasks.contains(taskMarker))
                                    autoTriggerTasks.add(taskMarker);
                            } else {
                                autoTriggerTasks.remove(taskMarker);
                            }
                        } else {
                            if (!autoTriggerTasks.contains(taskMarker))
                                autoTriggerTasks.add(taskMarker);
                        }
                    } else {
                        if (!autoTriggerTasks.contains(taskMarker))
                            autoTriggerTasks.add(taskMarker);
                    }
                } else {
                    autoTriggerTasks.remove(taskMarker);
                }
            }
            // Sorted by seq, so when, for example, tasks with seq 7 and seq 2 are both eligible,
            // the one with seq 2 is triggered.
            if (autoTriggerTasks.size() > 0) {
                autoTriggerTasks.sort(new Comparator<TaskMarker>() {
                    @Override
                    public int compare(TaskMarker t1, TaskMarker t2) {
                        return Integer.compare(t1.task.getSeq(), t2.task.getSeq());
                    }
                });
                autoTriggerPoint(autoTriggerTasks.get(0).marker);
                this.stop();
            } else {
                mapView.post(MapFragment.this::showClueTips);
            }
        }

        /**
         * Runs on the executor thread, so it only reads the current fragment here and hands the
         * task checks to the main thread. The second stopped check drops a post that was queued
         * just before stop.
         */
        private void onTick() {
            if (stopped) {
                return;
            }
            Fragment fragment = GameActivity.getCurrentFragment();
            if (fragment != null) {
                String fragmentTag = fragment.getTag();
                if ("task_list".equalsIgnoreCase(fragmentTag)
                        || "task_detail".equalsIgnoreCase(fragmentTag)
                        || "task_history".equalsIgnoreCase(fragmentTag)) {
                    stop();
                    return;
                }
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!stopped) {
                    checkAutoLocation();
                }
            });
        }

        /**
         * Each coordinate falls back on its own: a virtual latitude of 0 uses the real latitude
         * even when the virtual longitude is set. onCompassClicked and onLocationSelected instead
         * use the virtual point only when both virtual values are non-zero.
         */
        private LatLng toLatLng(LocationTaskBean locationTaskBean) {
            double lat = locationTaskBean.getVLatitude() != 0 ?
                    locationTaskBean.getVLatitude() : locationTaskBean.getLaititude();
            double lng = locationTaskBean.getVLongitude() != 0 ?
                    locationTaskBean.getVLongitude() : locationTaskBean.getLongtitude();
            return new LatLng(lat, lng);
        }

        /**
         * Shuts the executor down, which cannot be restarted, and nulls the fragment's reference
         * so the next start builds a new timer; autoTriggerTasks is emptied as well.
         */
        public void stop() {
            stopped = true;
            running = false;
            executor.shutdown();
            autoTriggerTasks.clear();
            locationTimer = null;
        }

        /**
         * The first tick comes after 500 ms, then one every intervalMs, which is 2000 ms for
         * timers built by startAutoReceiveLocationTimer.
         */
        public void start3() {
            stopped = false;
            running = true;
            executor.scheduleAtFixedRate(
                    this::onTick, 500, intervalMs, TimeUnit.MILLISECONDS
            );
        }
    }

    /**
     * Time of the last marker tap that passed the 300 ms MARKER_CLICK_INTERVAL check; taps at 0 ms
     * and 250 ms keep only the first.
     */
    private long lastMarkerClickTime = 0;
    private static final long MARKER_CLICK_INTERVAL = 300;

    /**
     * From the showable markers outside the view, picks at most one per side. Left is the smallest
     * negative x. Right is the largest x beyond mapViewCenterPoint.x + mapViewWidth. Top is the
     * smallest negative y. Bottom is the largest y beyond mapViewCenterPoint.y + mapViewHeight -
     * SizeUtils.dp2px(20). The sides are tested in that order, so a marker off the left edge is never taken
     * as top or bottom. A marker inside both the horizontal range and the vertical band is
     * skipped. mapViewWidth and mapViewHeight are half of ScreenUtils.getScreenWidth() and ScreenUtils.getScreenHeight().
     */
    private Set<TaskMarker> getDirectionLocationTask(Point mapViewCenterPoint) {
        int mapViewWidth = ScreenUtils.getScreenWidth() / 2;
        int mapViewHeight = ScreenUtils.getScreenHeight() / 2;
        Set<TaskMarker> set = new HashSet<>();
        List<TaskMarker> notInWindowLocationTasks = getNotInWindowLocationTasks();
        TaskMarker leftTask = null;
        TaskMarker rightTask = null;
        TaskMarker topTask = null;
        TaskMarker bottomTask = null;
        for (TaskMarker taskMarker : notInWindowLocationTasks) {
            LatLng position = taskMarker.position;
            Point s = aMap.getProjection().toScreenLocation(position);
            if (s.x < 0) {
                if (leftTask == null) {
                    leftTask = taskMarker;
                } else {
                    if (s.x < aMap.getProjection().toScreenLocation(leftTask.position).x) {
                        leftTask = taskMarker;
                    }
                }
            } else {
                if (s.x > mapViewCenterPoint.x + mapViewWidth) {
                    if (rightTask == null) {
                        rightTask = taskMarker;
                    } else {
                        if (s.x > aMap.getProjection().toScreenLocation(rightTask.position).x) {
                            rightTask = taskMarker;
                        }
                    }
                } else {
                    if (s.y < 0) {
                        if (topTask == null) {
                            topTask = taskMarker;
                        } else {
                            if (s.y < aMap.getProjection().toScreenLocation(topTask.position).y) {
                                topTask = taskMarker;
                            }
                        }
                    } else {
                        if (s.y > (mapViewCenterPoint.y + mapViewHeight) - SizeUtils.dp2px(20)) {
                            if (bottomTask == null) {
                                bottomTask = taskMarker;
                            } else {
                                if (s.y > aMap.getProjection().toScreenLocation(bottomTask.position).y) {
                                    bottomTask = taskMarker;
                                }
                            }
                        }
                    }
                }
            }
        }
        // The side branches are exclusive, so each marker is assigned to at most one side and the
        // returned set holds at most four markers.
        if (leftTask != null) {
            set.add(leftTask);
        }
        if (rightTask != null) {
            set.add(rightTask);
        }
        if (topTask != null) {
            set.add(topTask);
        }
        if (bottomTask != null) {
            set.add(bottomTask);
        }
        return set;
    }

    /**
     * Unlike the off-screen list, this one also keeps tasks whose icon is hidden; callers filter
     * by iconShow themselves.
     */
    private List<TaskMarker> getInWindowLocationTasks() {
        List<TaskMarker> list = new ArrayList<>();
        LatLngBounds bounds = aMap.getProjection().getVisibleRegion().latLngBounds;
        for (TaskMarker taskMarker : allTasks) {
            if (bounds.contains(taskMarker.position)) {
                list.add(taskMarker);
            }
        }
        return list;
    }

    /**
     * Tasks with hidden icons are left out here, so they never become targets of the direction
     * tour.
     */
    private List<TaskMarker> getNotInWindowLocationTasks() {
        List<TaskMarker> list = new ArrayList<>();
        LatLngBounds bounds = aMap.getProjection().getVisibleRegion().latLngBounds;
        for (TaskMarker taskMarker : allTasks) {
            if (!bounds.contains(taskMarker.position) && taskMarker.task.iconShow()) {
                list.add(taskMarker);
            }
        }
        return list;
    }

    /**
     * Returns window coordinates; for example, a 100 x 50 view at (10, 20) gives Rect(10, 20, 110,
     * 70).
     */
    final Rect getViewPosRect(View v) {
        int[] location = new int[2];
        v.getLocationInWindow(location);
        int left = location[0], top = location[1];
        return new Rect(left, top, left + v.getWidth(), top + v.getHeight());
    }

    /**
     * Enlarges the icon and records the selection, then branches on trigger mode. For modes 0 and
     * 1 an unfinished task gets the ripple. Modes 2 and 3 clear currentTaskId and hide the ripple,
     * so the duplicate check below stops them only when the task id is itself 0.
     */
    private void selectLocationTask(TaskMarker locationTasksMarker, LocationTaskBean locationTaskBean) {
        locationTasksMarker.updateIcon(true);
        selectedTask = locationTasksMarker;
        if (locationTaskBean.getTriggerMode() == 0 ||
                locationTaskBean.getTriggerMode() == 1) {
            if (!locationTaskBean.isFinished()) {
                showRippleMarker(locationTasksMarker);
            }
        } else if (locationTaskBean.getTriggerMode() == 2 ||
                locationTaskBean.getTriggerMode() == 3) {
            currentTaskId = 0L;
            if (rippleMarker != null) {
                rippleMarker.setVisible(false);
            }
        }

        // A finished task always goes on. An unfinished task whose id is already in currentTaskId
        // stops here, so tapping the marker of the open card again only redraws its icon and
        // ripple.
        long newId = locationTaskBean.getId();
        if (locationTaskBean.isFinished()) {
            currentTaskId = locationTaskBean.getId();
        } else {
            if (newId == currentTaskId) {
                return;
            }
            currentTaskId = locationTaskBean.getId();
        }
        if (locationTaskBean.getTriggerMode() == 0 ||
                locationTaskBean.getTriggerMode() == 1) {
            // A finished mode 0/1 task opens the task list instead of a card, but only when the
            // host listener exists; without one it falls through to the card code.
            if (locationTaskBean.isFinished()) {
                GameActivity.setCurrentLocationTask(locationTaskBean);
                if (mFragmentAppearListener != null) {
                    mFragmentAppearListener.requestAppear("task_list", true, true);
                    return;
                }
            }
            if (tasksLayer.getVisibility() != View.VISIBLE || locationPager.getVisibility() != View.VISIBLE) {
                showOrHideTaskLayer(true, true);
                locationPager.setVisibility(View.VISIBLE);
            }
            // A marker not found among cardTasks gives index -1; it then becomes the current
            // location task and the task list is requested instead of paging.
            int index = cardTasks.indexOf(locationTasksMarker);
            if (index != -1) {
                locationPager.setCurrentItem(index, true);
                // onLocationCardSelected schedules this card's finger hint for 800 ms later.
                onLocationCardSelected(index);
                if (pageAdapter != null)
                    pageAdapter.setCurrentLocationTaskBean(locationTaskBean);
            } else {
                GameActivity.setCurrentLocationTask(locationTaskBean);
                if (mFragmentAppearListener != null) {
                    mFragmentAppearListener.requestAppear("task_list", true, true);
                }
            }
        } else if (locationTaskBean.getTriggerMode() == 2 ||
                locationTaskBean.getTriggerMode() == 3) {
            // Modes 2 and 3 use no card: the panel is hidden and the task starts through
            // onLocationSelected. The exception is a finished task with content mode 0 or 1, which
            // opens the task list when a listener exists.
            if (tasksLayer.getVisibility() == View.VISIBLE) {
                showOrHideTaskLayer(false, true);
            }
            if (locationTaskBean.getContentMode() == 0 ||
                    locationTaskBean.getContentMode() == 1) {
                if (locationTaskBean.isFinished()) {
                    GameActivity.setCurrentLocationTask(locationTaskBean);
                    if (mFragmentAppearListener != null) {
                        mFragmentAppearListener.requestAppear("task_list", true, true);
                        return;
                    }
                }
                onLocationSelected(locationTaskBean);
            } else if (locationTaskBean.getContentMode() == 2 ||
                    locationTaskBean.getContentMode() == 3) {
                onLocationSelected(locationTaskBean);
            }
        }
    }

    /**
     * Reveals every shown-type marker now in view 500 ms later, then steps the tour after 1000 ms,
     * so each stop lasts about two seconds counting its 1000 ms pan.
     */
    private void loopAnimation(LatLngBounds bounds) {
        for (TaskMarker taskMarker : getInWindowLocationTasks()) {
            if (taskMarker.task.iconShow()) {
                taskMarker.showWithDelay(500L);
            }
        }
        new Handler().postDelayed(() -> advanceAnimation(bounds), 1000L);
    }

    /**
     * Runs the direction tour only when some task lies outside the view and the trip config has a
     * showRegion. The first time, it reveals what is in view and tours the up to four outermost
     * markers from getDirectionLocationTask. Later it tours every shown-type marker still off
     * screen that has never dropped in, and reveals the in-view ones directly. In every other case
     * all shown-type markers are revealed in place and the overlay is hidden.
     */
    private void moveLocationTaskAnimation(LatLngBounds bounds) {
        List<TaskMarker> inWindowLocationTasks = getInWindowLocationTasks();
        boolean started = false;
        if (allTasks != null && allTasks.size() != inWindowLocationTasks.size() && getTrip() != null
                && !StringUtils.isEmpty(getTrip().getTripConfigBean().getShowRegion())) {
            if (!boundsAnimated) {
                for (TaskMarker taskMarker : inWindowLocationTasks) {
                    if (taskMarker.task.iconShow()) {
                        taskMarker.showWithDelay(500L);
                    }
                }
                LatLng target = aMap.getCameraPosition().target;
                startAnimateItemData(bounds, getDirectionLocationTask(aMap.getProjection().toScreenLocation(target)));
            } else {
                Set<TaskMarker> set = new HashSet<>();
                for (TaskMarker taskMarker : allTasks) {
                    if (!taskMarker.animated && taskMarker.task.iconShow()) {
                        if (!aMap.getProjection().getVisibleRegion().latLngBounds.contains(taskMarker.position)) {
                            set.add(taskMarker);
                        } else {
                            taskMarker.showWithDelay(500L);
                        }
                    }
                }
                if (set.size() > 0) {
                    startAnimateItemData(bounds, set);
                    started = true;
                }
                if (!started) {
                    directionOverlay.post(() -> directionOverlay.setVisibility(View.GONE));
                }
            }
        } else {
            directionOverlay.post(this::hideOverlayAfterMove);
            if (allTasks != null) {
                for (TaskMarker taskMarker : allTasks) {
                    if (taskMarker.task.iconShow()) {
                        taskMarker.showWithDelay(500L);
                    }
                }
            }
        }
    }

    /**
     * Handles a listAndStatus reply. With code 0 and a non-empty list, the trip's stored location
     * tasks are deleted from the database and replaced, both on the trip and in the database, by
     * the parsed ones. The status arrays then update the trip, and parserStatus rebuilds the
     * marker lists. Codes 10000 and 10003 end the trip through the listener, other codes do
     * nothing, and a JSON error is only logged.
     */
    private void parserStatusOfLocationTaskes(String json) {
        if (getTrip() == null) {
            return;
        }
        try {
            JSONObject jObject = new JSONObject(json);
            // A missing code reads as -1 and matches none of the branches.
            int errorCode = jObject.optInt("code", -1);

            if (errorCode == 0) {
                LongSparseArray<String> statuses = new LongSparseArray<>();
                LongSparseArray<String> cluess = new LongSparseArray<>();
                LongSparseArray<String> idAndStatuses = new LongSparseArray<>();
                JSONObject data = jObject.optJSONObject("data");
                if (data != null) {
                    // 解析任务点数据
                    JSONArray mTasks = data.optJSONArray("list");
                    if (mTasks != null && mTasks.length() > 0) {
                        // 更新List
                        DBManager.getInsatance().deleteLocationTaskes(getTrip().getLocationTasks());
                        // The list's updateDate is stamped on every task. The getTaskStoryGo
                        // handler later sends the first task's value back with the next
                        // listAndStatus request.
                        long tripTime = data.optLong("updateDate", 0);
                        List<LocationTaskBean> locationTaskes = new ArrayList<>();

                        for (int i = 0; i < mTasks.length(); i++) {
                            JSONObject locationJson = mTasks.getJSONObject(i);

                            // 解析 hasTasks 数组中的 arModel 等字段
                            if (locationJson.has("hasTasks")) {
                                JSONArray taskList = locationJson.optJSONArray("hasTasks");
                                if (taskList != null && taskList.length() > 0) {
                                    for (int j = 0; j < taskList.length(); j++) {
                                        JSONObject task = (JSONObject) taskList.get(j);
                                        if (task != null) {
                                            // Both fields are rewritten in place inside
                                            // locationJson: arModel as its string form and
                                            // newARModel as its JSON text. The Gson pass below
                                            // therefore sees them as JSON strings rather than
                                            // objects.
                                            if (task.has("arModel")) {
                                                String arModel = task.optString("arModel");
                                                task.put("arModel", arModel);
                                            }
                                            if (task.has("newARModel")) {
                                                JSONObject newARModel =
                                                        task.optJSONObject("newARModel");
                                                if (newARModel != null) {
                                                    task.put("newARModel",
                                                            newARModel.toString());
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // 解析任务点中 preconditionTask 数据
                            if (locationJson.has("preconditionTask")) {
                                JSONObject preconditionTask =
                                        locationJson.optJSONObject("preconditionTask");
                                if (preconditionTask != null) {
                                    if (preconditionTask.has("arModel")) {
                                        String arModel = preconditionTask.optString("arModel");
                                        preconditionTask.put("arModel", arModel);
                                    }
                                    if (preconditionTask.has("newARModel")) {
                                        JSONObject newARModel =
                                                preconditionTask.optJSONObject("newARModel");
                                        if (newARModel != null) {
                                            preconditionTask.put("newARModel",
                                                    newARModel.toString());
                                        }
                                    }
                                }
                            }

                            // If Gson produced no precondition task but the JSON holds one, the
                            // nested preconditionTask object is bound as a TaskBean and used as
                            // the precondition.
                            LocationTaskBean locationTaskBean =
                                    TasktourApplication.getGson().fromJson(locationJson.toString(),
                                            LocationTaskBean.class);
                            if (mTasks.getJSONObject(i).optJSONObject("preconditionTask") != null &&
                                    locationTaskBean.preconditionTask == null) {
                                locationTaskBean.setPreconditionTask(TasktourApplication.getGson()
                                        .fromJson(locationJson.optJSONObject("preconditionTask").toString(), TaskBean.class));
                            }
                            locationTaskBean.setTripUpdateDate(tripTime);
                            // The nested hasTasks list is dropped from the bean before it is kept
                            // and saved.
                            locationTaskBean.hasTasks = null;
                            // gps and unbind are read with optBoolean, so a missing key gives
                            // false, and they are set explicitly over whatever Gson produced.
                            boolean gps = locationJson.optBoolean("gps");
                            boolean unbind = locationJson.optBoolean("unbind");
                            locationTaskBean.setGps(gps);
                            locationTaskBean.setUnbind(unbind);

                            locationTaskes.add(locationTaskBean);
                        }
                        getTrip().setLocationTasks(locationTaskes);
                        DBManager.getInsatance().saveLocationTaskes(locationTaskes);
                    }

                    long serverTime = data.optLong("serverTime", 0);

                    JSONArray mLocationTasksStatuses = data.optJSONArray("idAndStatusData");
                    JSONArray clueStatuses = data.optJSONArray("clueTaskSet");
                    JSONArray idAndStatusSet = data.optJSONArray("finishConditionIdsData");

                    // Each status array fills a sparse array keyed by id. Entries with id 0 or an
                    // empty status are skipped, and a repeated id keeps the last status.
                    if (mLocationTasksStatuses != null) {
                        for (int i = 0; i < mLocationTasksStatuses.length(); i++) {
                            JSONObject localTaskStatus = mLocationTasksStatuses.getJSONObject(i);
                            long id = localTaskStatus.optLong("id", 0);
                            String status = localTaskStatus.optString("status", "");
                            if (id != 0 && !StringUtils.isEmpty(status)) {
                                statuses.put(id, status);
                            }
                        }
                    }

                    if (clueStatuses != null) {
                        for (int i = 0; i < clueStatuses.length(); i++) {
                            JSONObject clueTaskStatus = clueStatuses.getJSONObject(i);
                            long id = clueTaskStatus.optLong("id", 0);
                            String status = clueTaskStatus.optString("status", "");
                            if (id != 0 && !StringUtils.isEmpty(status)) {
                                cluess.put(id, status);
                            }
                        }
                    }


                    if (idAndStatusSet != null) {
                        for (int i = 0; i < idAndStatusSet.length(); i++) {
                            JSONObject idAndStatus = idAndStatusSet.getJSONObject(i);
                            long id = idAndStatus.optLong("id", 0);
                            String status = idAndStatus.optString("status", "");
                            if (id != 0 && !StringUtils.isEmpty(status)) {
                                idAndStatuses.put(id, status);
                            }
                        }
                    }
                    // A positive return value from updateLocationStatus is passed on to the
                    // listener's scheduleJob.
                    long inputLock = getTrip().updateLocationStatus(statuses, idAndStatuses, cluess);
                    if (inputLock > 0 && mapListener != null) {
                        mapListener.scheduleJob(inputLock);
                    }
                }

                // Runs for every code 0 reply, even one without a data object, so the lists are
                // rebuilt from whatever tasks the trip already holds.
                parserStatus();
            } else if (errorCode == 10000) {
                if (mapListener != null) {
                    mapListener.onTripFinished(10000);
                }
            } else if (errorCode == 10003) {
                if (mapListener != null) {
                    mapListener.onTripFinished(10003);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the lists from the trip's location tasks. Each bean is wrapped in a new TaskMarker,
     * but the insert helpers update an equal element that is already stored, so the stored
     * instances and their map markers are kept. Unlocked unfinished tasks join allTasks,
     * unlockedTasks and, for modes 0 and 1, cardTasks. Unlocked finished tasks stay only in
     * allTasks, and locked tasks leave all three lists.
     */
    private void parserStatus() {
        if (getTrip() == null) {
            return;
        }
        List<LocationTaskBean> locationTaskBeans = getTrip().getLocationTasks();
        if (locationTaskBeans != null) {
            for (LocationTaskBean bean : locationTaskBeans) {
                if (bean.preconditionTask != null) {
                    // A precondition task that needs an answer becomes a clue while its location
                    // task's status is "unlock", compared without case. Otherwise it is removed
                    // from the clues, and the listener is told only when something was actually
                    // removed.
                    if (bean.preconditionTask.needAnswer()
                            && "unlock".equalsIgnoreCase(bean.getStatus())) {
                        clueAdded = addOneToAssignedList(clueList, bean.preconditionTask);
                    } else {
                        TaskBean removedClue = removeOneFromAssignedList(clueList, bean.preconditionTask);
                        if (removedClue != null && mapListener != null) {
                            mapListener.onClueChange();
                        }
                    }
                }
                TaskMarker taskMarker = new TaskMarker(bean);
                if (bean.isUnlock()) {
                    addOneToAssignedList(allTasks, taskMarker);
                    if (bean.isFinished()) {
                        removeOneFromAssignedList(unlockedTasks, taskMarker);
                        removeOneFromAssignedList(cardTasks, taskMarker);
                    } else {
                        addOneToAssignedList(unlockedTasks, taskMarker);
                        addOneToCardAssignedList(cardTasks, taskMarker);
                    }
                } else {
                    TaskMarker exist = removeOneFromAssignedList(allTasks, taskMarker);
                    if (exist != null) {
                        taskMarker = exist;
                    }
                    removeOneFromAssignedList(unlockedTasks, taskMarker);
                    removeOneFromAssignedList(cardTasks, taskMarker);
                }
            }
        }
        refreshClueView();

        // 判断行程是否结束
        if (unlockedTasks.isEmpty() && (clueList == null || clueList.isEmpty())) {
            // The reply comes back under trips/finish, where code 0, or any error, ends the trip
            // through the listener.
            HttpRequestHelper.getInstance().getTripFinish(getTrip().getId(), getMyTeam().getId(),
                    this);
        }
    }

    /**
     * Sets a camera listener that only keeps the finger guides on their markers while the camera
     * moves. The listener from animateItem also reveals markers, and whichever was set last is the
     * one in effect.
     */
    private void refreshClueView() {
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                updateFingerPosition();
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
            }
        });
    }

    /**
     * Brings the markers in line with allTasks: existing markers get a fresh normal-size icon and
     * their position, and missing ones are created hidden. Finished tasks are shown only when
     * showFinishedIcon allows it, and unfinished shown-type tasks feed the bounds. With any task
     * in the list, the overlay is shown, the camera fits the bounds and the tour starts 250 ms
     * later. With no tasks, the camera centres on the last fix, if any, at zoom 16.
     */
    private void refreshMarkersToMap() {
        if (allTasks == null || getContext() == null) {
            return;
        }
        if (destinationMarker != null) {
            destinationMarker.remove();
            destinationMarker = null;
        }
        // The ring stays visible only while the card panel is visible.
        if (rippleMarker != null) {
            if (tasksLayer.getVisibility() != View.VISIBLE)
                rippleMarker.setVisible(false);
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (TaskMarker l : allTasks) {
            if (l.marker != null) {
                l.applyIcon(l.marker);
                l.marker.setPosition(l.position);
            } else {
                l.addToMap();
            }
            if (l.task.isFinished()) {
                if (l.marker.isVisible() != l.task.showFinishedIcon()) {
                    l.marker.setVisible(l.task.showFinishedIcon());
                }
            } else {
                if (l.task.iconShow()) {
                    builder.include(l.position);
                }
            }
        }

        if (getTrip() != null && getTrip().getTripConfigBean().getShowMe()) {
            if (getTrip().getTripConfigBean().getStopLarge()) {
            }
        }
        LatLngBounds bounds = builder.build();

        if (bounds != null && allTasks != null && allTasks.size() > 0) {
            directionOverlay.setVisibility(View.VISIBLE);
            if (locationPager.getVisibility() == View.VISIBLE) {
                aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400,
                                DensityUtil.dp2px(getContext(), 320)),
                        null);
            } else {
                aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400,
                                DensityUtil.dp2px(getContext(), 180)),
                        null);
            }
            mapView.postDelayed(() -> startMoveLocationAnimation(bounds), 250L);
        } else {
            directionOverlay.post(this::hideOverlayAfterRefresh);
            if (myLatLng != null) {
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(myLatLng));
            }
            aMap.animateCamera(CameraUpdateFactory.zoomTo(16));
        }
    }

    /**
     * Markers visited by the camera tour, filled by startAnimateTasks and indexed by
     * animationStep.
     */
    private List<TaskMarker> animationQueue = new ArrayList<>();

    /**
     * Removes the element equal to data and returns the list's own instance, or null when none is
     * equal. parserStatus keeps that instance for the removals that follow.
     */
    private <T> T removeOneFromAssignedList(List<T> list, T data) {
        if (list == null) {
            return null;
        }
        int i = list.indexOf(data);
        T result = null;
        if (i != -1) {
            result = list.get(i);
            list.remove(data);
        }
        return result;
    }

    /**
     * A 100 ms scale from 1 to 1 puts a marker back at normal size after its pulse has been
     * stopped mid-cycle.
     */
    private void resetMarkerScale(Marker marker) {
        if (marker == null) {
            return;
        }
        Animation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f);
        scaleAnimation.setDuration(100);
        marker.setAnimation(scaleAnimation);
        marker.startAnimation();
    }

    /**
     * Shows the clue badge. With no clues it hides the layer and moves on to the marker guide.
     * Otherwise the grow-in animation plays when the badge was never shown for this trip or the
     * clue count rose above the stored count, for example stored 2 and now 3. Both values are
     * saved first, so the next timer tick, which calls this again, skips the animation.
     */
    private void showClueTips() {
        if (clueList == null || clueList.isEmpty()) {
            clueLayer.setVisibility(View.GONE);
            showMarkerGuide();
            return;
        }
        clueCountText.setText(getString(R.string.clue_info, clueList.size()));
        clueLayer.setOnClickListener(this::onClueClicked);
        // 新线索大于0时，开启动画
        //查看线索表里面的线索高亮次数
        int clueSize =
                MMKV.mmkvWithID("clue").decodeInt(
                        "clueSize_" + getTrip().getId(), 0);
        boolean aBoolean = MMKV.mmkvWithID("clue").decodeBool("clueShow_" +
                getTrip().getId(), false);
        if (!aBoolean || clueList.size() > clueSize) {
            MMKV.mmkvWithID("clue").encode("clueSize_" + getTrip().getId(),
                    clueList.size());
            MMKV.mmkvWithID("clue").encode("clueShow_" + getTrip().getId(),
                    true);
            // Until the clue help tip is recorded, the layer stays invisible while the animation
            // runs; what happens at the end is up to ClueAnimationEndListener.
            if (!MMKV.mmkvWithID("tip").decodeBool("USER_HELP_CLUE_" + getTrip().getId())) {
                clueLayer.setVisibility(View.INVISIBLE);
            }
            android.view.animation.ScaleAnimation scaleAnimation =
                    new android.view.animation.ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                            android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f,
                            android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(700);
            //设置动画结束后保留结束状态
            scaleAnimation.setFillAfter(true);
            //设置动画的变化速率
            scaleAnimation.setInterpolator(new AccelerateInterpolator());
            scaleAnimation.setAnimationListener(new ClueAnimationEndListener(this));
            clueAnimImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clueAnimImage.setVisibility(View.VISIBLE);
                    clueAnimView.setVisibility(View.VISIBLE);
                    clueAnimImage.startAnimation(scaleAnimation);
                }
            }, 500);
        } else {
            // An unchanged count just shows the badge, and the marker guide follows only once the
            // clue help tip has been recorded.
            clueLayer.setVisibility(View.VISIBLE);
            if (MMKV.mmkvWithID("tip").decodeBool("USER_HELP_CLUE_" + getTrip().getId())) {
                showMarkerGuide();
            }
        }
    }

    /**
     * Runs only until the marker tip flag is stored for the trip, which onMarkerClick does on the
     * first tap while fingers are showing. Once fingerViews exists, only markers without a finger
     * get one. Before that, the first call schedules the whole set after 1000 ms and later calls
     * return.
     */
    private void showMarkerGuide() {
        if (!MMKV.mmkvWithID("tip").decodeBool("USER_HELP_MARKER_TIP_" + getTrip().getId())) {
            if (unlockedTasks != null && !unlockedTasks.isEmpty()) {
                if (fingerViews != null) {
                    for (TaskMarker layer : unlockedTasks) {
                        if (layer.marker != null && !fingerViews.containsKey(layer.marker)) {
                            LocationTaskBean lt = layer.task;
                            LatLng latLng = new LatLng(lt.laititude, lt.longtitude);
                            markerHandAnimation(layer.marker, latLng, layer.task.isAnchorCenter());
                        }
                    }
                } else {
                    if (guideShown) {
                        return;
                    }
                    guideShown = true;
                    mapView.postDelayed(this::showGuideForUnlockedTasks, 1000L);
                }
            }
        }


    }

    /**
     * Hiding also cancels both finger hints and the pending card hint, hides the ripple, resets
     * currentTaskId and the ripple parts, and shrinks the selected icon. Showing moves the
     * location button above the panel. init calls this to hide before the pager and buttons are
     * looked up, which the null checks allow.
     */
    private void showOrHideTaskLayer(boolean show, boolean smoothly) {
        if (show) {
            if (smoothly) {
                AnimationHelper.showFromBottom(tasksLayer);
            } else {
                tasksLayer.setVisibility(View.VISIBLE);
            }
        } else {
            EventBus.getDefault().post(new FingerEvent(0, false));
            EventBus.getDefault().post(new FingerEvent(1, false));
            if (locationPager != null && cardSelectRunnable != null) {
                locationPager.removeCallbacks(cardSelectRunnable);
            }
            if (rippleMarker != null) {
                rippleMarker.setVisible(false);
                currentTaskId = 0L;
                rippleSet = null;
                rippleScale = null;
                rippleAlpha = null;
            }
            if (selectedTask != null) {
                selectedTask.updateIcon(false);
            }
            if (smoothly) {
                AnimationHelper.hideToBottom(tasksLayer);
            } else {
                tasksLayer.setVisibility(View.GONE);
            }
        }

        if (show) {
            if (getContext() != null && locationButton != null) {
                RelativeLayout.LayoutParams mLocationButtonLayoutParams =
                        (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
                // Posted so the panel's height is measured first. For example, a 496 px panel and
                // a 48 px button give a bottom margin of 496 + 64 = 560 px.
                tasksLayer.post(() -> {
                    mLocationButtonLayoutParams.bottomMargin =
                            tasksLayer.getHeight() + locationButton.getHeight() * 4 / 3;
                    locationButton.setLayoutParams(mLocationButtonLayoutParams);
                });
            }

            if (getContext() != null && editPointButton != null) {
                // The edit-point button appears only in a test team when the user's id, as a
                // string, equals the trip model's creator. Its margin also uses the location
                // button's height.
                if (getMyTeam().isTest() && String.valueOf(UserInfoBean.getMyInfo().getId())
                        .equals(getTrip().getTripModelCreateBy())) {
                    editPointButton.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams mLocationButtonLayoutParams =
                            (RelativeLayout.LayoutParams) editPointButton.getLayoutParams();
                    tasksLayer.post(() -> {
                        mLocationButtonLayoutParams.bottomMargin =
                                tasksLayer.getHeight() + locationButton.getHeight() * 4 / 3;
                        editPointButton.setLayoutParams(mLocationButtonLayoutParams);
                    });
                } else {
                    editPointButton.setVisibility(View.GONE);
                }
            }
        } else {
            if (getContext() != null && editPointButton != null) {
                editPointButton.setVisibility(View.GONE);
            }

            if (getContext() != null && locationButton != null) {
                RelativeLayout.LayoutParams mLocationButtonLayoutParams =
                        (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
                // With the layer hidden, the button sits 11% of ScreenUtils.getScreenHeight() above the bottom.
                mLocationButtonLayoutParams.bottomMargin =
                        (int) ((ScreenUtils.getScreenHeight()) * 0.11);
                locationButton.setLayoutParams(mLocationButtonLayoutParams);
            }
        }
    }

    private void showTasklayer() {
        showTasklayer(1);
    }

    /**
     * Queues the tour 1000 ms later on a Handler bound to the calling thread's looper.
     */
    private void startAnimateItemData(LatLngBounds aroundBounds, Set<TaskMarker> taskMarkers) {

        new Handler()
                .postDelayed(() -> startAnimateTasks(taskMarkers, aroundBounds), 1000L);

    }

    /**
     * Marks the marker as pulsing and grows it to 1.1 over 512 ms. At the end it shrinks while the
     * flag is still set, or resets the scale once stopMarkerAnimation has cleared the flag.
     * Together with the 513 ms shrink, one cycle lasts 1025 ms.
     */
    private void startPulseAnimation(final Marker marker) {
        if (marker == null) {
            return;
        }
        pulsingMarkers.put(marker.getId(), true);
        // 创建放大动画
        Animation scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f);
        scaleAnimation.setDuration(512);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationEnd() {
                Boolean pulsing = pulsingMarkers.get(marker.getId());
                if (Boolean.TRUE.equals(pulsing)) {
                    startShrinkAnimation(marker);
                } else {
                    resetMarkerScale(marker);
                }
            }
        });
        marker.setAnimation(scaleAnimation);
        marker.startAnimation();
    }

    /**
     * The shrink half of the pulse; it grows again only while the flag is still true, so stopping
     * during a shrink leaves the marker at scale 1.0.
     */
    private void startShrinkAnimation(final Marker marker) {
        if (marker == null) {
            return;
        }
        // 创建缩小动画
        Animation shrinkAnimation = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f);
        shrinkAnimation.setDuration(513);
        shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                Boolean pulsing = pulsingMarkers.get(marker.getId());
                if (Boolean.TRUE.equals(pulsing)) {
                    startPulseAnimation(marker);
                }
            }
        });
        marker.setAnimation(shrinkAnimation);
        marker.startAnimation();
    }

    /**
     * Clears the flag that both halves of the pulse read and removes the marker's current
     * animation.
     */
    private void stopMarkerAnimation(final Marker marker) {
        if (marker == null) {
            return;
        }
        pulsingMarkers.put(marker.getId(), false);
        marker.setAnimation(null);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Swiping to a card selects its marker through onMarkerClick, which applies the same
         * debounce and filters as a tap, and then schedules the card hint. Indexes past the end of
         * cardTasks are ignored.
         */
        @Override
        public void onPageSelected(int arg0) {
            if (arg0 >= cardTasks.size()) {
                return;
            }
            TaskMarker layer = cardTasks.get(arg0);
            if (!layer.equals(selectedTask)) {
                onMarkerClick(layer.marker);
            }
            onLocationCardSelected(arg0);
        }
    }

    /**
     * Remembers the card and restarts the 800 ms timer for its finger hint, so only the card the
     * pager settles on gets a hint.
     */
    private void onLocationCardSelected(int index) {
        cardIndex = index;
        EventBus.getDefault().post(new FingerEvent(0, false));
        EventBus.getDefault().post(new FingerEvent(1, false));
        locationPager.removeCallbacks(cardSelectRunnable);
        locationPager.postDelayed(cardSelectRunnable, 800L);
    }

    /**
     * Card whose hint is pending; -1 until a card has been chosen.
     */
    private int cardIndex = -1;
    /**
     * Points a finger at the card's start button when the adapter reports the mission enabled and
     * the enter tip is unseen. When the mission is not enabled and the compass tip is unseen, it
     * points at the compass button instead. A null answer shows nothing. FingerEvent type 0 is the
     * start-button hint and type 1 the compass hint; onLocationSelected and onCompassClicked clear
     * them.
     */
    private final Runnable cardSelectRunnable = new Runnable() {
        @Override
        public void run() {
            int index = cardIndex;
            Boolean enable = pageAdapter.isCurrentMissionEnable(index);
            if (enable == null) {
                return;
            }
            if (enable) {
                if (getTrip() != null) {
                    if (!MMKV.mmkvWithID("tip").decodeBool("USER_HELP_ENTER_LT_" + getTrip().getId())) {
                        View layout = pageAdapter.getCurrentTargetView(index);
                        Button enter = layout.findViewById(R.id.start_mission_btn);
                        int[] location = new int[2];
                        enter.getLocationOnScreen(location);
                        int x = location[0];
                        int y = location[1];
                        EventBus.getDefault().post(new FingerEvent(0, true, x, y));
                    }
                }
            } else {
                if (!MMKV.mmkvWithID("tip").decodeBool("USER_HELP_COMPASS_CANCEL_" + getTrip().getId())) {
                    View layout = pageAdapter.getCurrentTargetView(index);
                    ImageView compass = layout.findViewById(R.id.compass_img_btn);
                    int[] location = new int[2];
                    compass.getLocationOnScreen(location);
                    int x = location[0];
                    int y = location[1];
                    EventBus.getDefault().post(new FingerEvent(1, true, x, y));
                }
            }
        }
    };

    /**
     * Forwards saved state to the MapView, which AMap needs along with the other lifecycle calls
     * forwarded below.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Inflates the layout, creates the MapView, finds the views, sizes the card panel, applies
     * skin images and colours and, when a trip exists, sets up the map. Returns null when there is
     * no context.
     */
    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getContext() == null) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_game_map, container, false);
        mapView = rootView.findViewById(R.id.map);
        // The privacy show and agree flags are set before mapView.onCreate, so the SDK has them
        // when the map is created.
        MapsInitializer.updatePrivacyShow(mActivity, true, true);
        // 确认隐私已同意
        MapsInitializer.updatePrivacyAgree(mActivity, true);
        // 禁用地形图层
        MapsInitializer.setTerrainEnable(false);

        mapView.onCreate(savedInstanceState);
        tasksLayer = rootView.findViewById(R.id.tasks_layer);
        // Runs before locationPager, locationButton and editPointButton are looked up, so the null
        // checks skip them; the call only hides the panel, resets selection state and posts the
        // hint-clearing events.
        showOrHideTaskLayer(false, false);
        locationPager = rootView.findViewById(R.id.location_taskes_pager);
        locationPager.setOffscreenPageLimit(3);
        locationPager.setPageMargin(DensityUtil.dp2px(getContext(), 12F));
        locationPager.setPageTransformer(false, new ScalePagerTransformer());
        locationPager.addOnPageChangeListener(new PageChangeListener());
        locationPager.setVisibility(View.GONE);

        locationButton = rootView.findViewById(R.id.location_btn);
        editPointButton = rootView.findViewById(R.id.edit_point);
        directionOverlay = rootView.findViewById(R.id.directionOverlay);

        newClueFingerLayout = rootView.findViewById(R.id.new_clue_finger_rl);

        clueLayer = rootView.findViewById(R.id.clue_layer);
        clueButton = rootView.findViewById(R.id.clue_btn);
        clueButtonCopy = rootView.findViewById(R.id.clue_btn_copy);
        clueText = rootView.findViewById(R.id.clue_text);

        clueAnimView = rootView.findViewById(R.id.clue_anim_view);
        clueAnimImage = rootView.findViewById(R.id.clue_anim);
        clueAnimView.setVisibility(View.GONE);
        clueAnimImage.setVisibility(View.GONE);

        clueLayer.setVisibility(View.GONE);

        scoreLayout = rootView.findViewById(R.id.scoreRl);
        titleLayout = rootView.findViewById(R.id.title_ll);
        scoreIcon = rootView.findViewById(R.id.scoreIv);
        scoreText = rootView.findViewById(R.id.user_score_text);
        progressText = rootView.findViewById(R.id.tv_progress);
        clueCountText = rootView.findViewById(R.id.tv_clue_count);
        progressBar = rootView.findViewById(R.id.pb);
        gpsStatusText = rootView.findViewById(R.id.gps_status_tips_tv);
        gpsTestText = rootView.findViewById(R.id.gps_test_tv);

        // minWidth and maxWidth come from XPopupUtils.a with 428 and 713. Below minWidth, w stays
        // the ScreenUtils.getScreenWidth() value; up to maxWidth it becomes minWidth; beyond that it becomes
        // 60% of maxWidth. For example, w of 400 gives 352 as height and an offset of (int)(352 *
        // 0.236) = 83.
        int w = ScreenUtils.getScreenWidth();
        int minWidth = XPopupUtils.dp2px(mActivity, 428);
        int maxWidth = XPopupUtils.dp2px(mActivity, 713);

        if (w < minWidth) {
        } else if (w <= maxWidth) {
            w = minWidth;
        } else {
            w = (int) (maxWidth * 0.6);
        }
        int tasksLayerHeight = (int) (w * 0.88);
        int gpsStatusTopMargin = (int) (tasksLayerHeight * 0.236);
        // Posted so that the GPS tip's layout params exist before they are changed.
        gpsStatusText.post(() -> setTaskLayerTopMargin(gpsStatusTopMargin));
        // 获取行程
        if (getTrip() != null) {
            // The task layer's height is 55.2% of the smaller of 90.4% of ScreenUtils.getScreenWidth() and
            // XPopupUtils.dp2px(mActivity, 375.96f). For example, 900 gives 496.
            int maxWidth375 = Math.min((int) (ScreenUtils.getScreenWidth() * 0.904),
                    XPopupUtils.dp2px(mActivity, 375.96f));
            int h = (int) (maxWidth375 * 0.552);
            ViewSizeUtil.setSize(tasksLayer, 0, h);
            // 设置底部间距
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) tasksLayer.getLayoutParams();
            // 设置底部间距为屏幕高度（减去状态栏）的 9.2%
            layoutParams.bottomMargin =
                    (int) ((ScreenUtils.getScreenHeight() - BarUtils.getStatusBarHeight()) * 0.092);
            // For example, a 2400 px screen with a 100 px status bar gives (2400 - 100) * 0.092 =
            // 211 px.
            tasksLayer.setLayoutParams(layoutParams);

            // Image paths come from the skin, and the progress colours go through
            // Color.parseColor, which throws on a string it cannot parse.
            SkinBean mSkinBean = SkinResourceLoader.getSkinBean();
            SkinResourceLoader.setSkinImage(clueAnimImage,
                    mSkinBean.getMapUi().getTopUi().getNewClue().getClueImagePath());
            SkinResourceLoader.setSkinImage(scoreIcon,
                    mSkinBean.getMapUi().getTopUi().getScore().getScoreImagepath());
            SkinResourceLoader.applySkinText(scoreText,
                    mSkinBean.getMapUi().getTopUi().getScore().getScoreText().getTextType(),
                    mSkinBean.getMapUi().getTopUi().getScore().getScoreText().getTextColor());
            SkinResourceLoader.applySkinText(progressText,
                    mSkinBean.getMapUi().getTopUi().getProgress().getProgressText().getTextType(),
                    mSkinBean.getMapUi().getTopUi().getProgress().getProgressText().getTextColor());
            progressBar.setBgColor(Color.parseColor(
                    mSkinBean.getMapUi().getTopUi().getProgress().getBacResourceColor()));
            progressBar.setProgressColor(Color.parseColor(
                    mSkinBean.getMapUi().getTopUi().getProgress().getFrontResourceColor()));
            SkinResourceLoader.setSkinBackground(clueLayer,
                    mSkinBean.getMapUi().getTopUi().getNewClue().getClueBacResourcePath());
            SkinResourceLoader.setSkinImage(clueButton,
                    mSkinBean.getMapUi().getTopUi().getNewClue().getClueImagePath());
            SkinResourceLoader.applySkinText(clueText,
                    mSkinBean.getMapUi().getTopUi().getNewClue().getClueDesText().getTextType(),
                    mSkinBean.getMapUi().getTopUi().getNewClue().getClueDesText().getTextColor());
            SkinResourceLoader.applySkinText(clueCountText,
                    mSkinBean.getMapUi().getTopUi().getNewClue().getClueNumText().getTextType(),
                    mSkinBean.getMapUi().getTopUi().getNewClue().getClueNumText().getTextColor());
            SkinResourceLoader.setSkinImage(locationButton,
                    mSkinBean.getMapUi().getMapUi().getNavigationImagePath());
        }
        // getData also calls initMap while mapInitialized is false, so a trip that is set later
        // still gets its map set up.
        if (getTrip() != null) {
            initMap();
        }
        initListener();
        return rootView;
    }

    /**
     * Set at the end of initMap's trip branch; after that, calls to initMap only fetch aMap again
     * and recentre.
     */
    private boolean mapInitialized;

    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        // Recentres on the last fix. Without one it uses the map's own location when both
        // coordinates are non-zero and saves it as myLatLng; otherwise it shows a toast that
        // locating is not ready yet.
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myLatLng != null) {
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(myLatLng));
                } else {
                    Location myLocation = aMap.getMyLocation();
                    if (myLocation == null || myLocation.getLongitude() == 0 || myLocation.getLatitude() == 0) {
                        ToastHelper.showCenterToast(getString(R.string.app_is_ready_to_locate));
                    } else {
                        myLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                        aMap.animateCamera(CameraUpdateFactory.changeLatLng(myLatLng));
                    }
                }
            }
        });
        editPointButton.setOnClickListener(v -> requestLocationPermission(v));
    }

    /**
     * Each call takes the map and centres it on a fixed point. The rest runs once, and only when
     * there is a context and a trip: gestures and style, the skinned my-location look, the
     * max-zoom rule applied once the map loads, the ground-overlay images and the showRegion
     * limit.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.animateCamera(
                CameraUpdateFactory.newLatLng(new LatLng(31.230525, 121.473667)));
        if (getContext() == null || getTrip() == null ||mapInitialized) {
            return;
        }
        if (getTrip() != null) {
            initMapSetting(getTrip());

            aMap.setMyLocationEnabled(true);
            aMap.setOnMarkerClickListener(this);
            aMap.setOnMapClickListener(this);

            // The my-location icon is read from the external "skin" folder under the stored
            // skinId, then "UI_config" plus the skin's path; the stroke and fill colours also come
            // from the skin.
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(5);
            int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromPath(
                    mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/" +
                            "UI_config" + SkinResourceLoader.getSkinBean().getMapUi().getMapUi().getMyLocationImagePath()));
            String myLocationMakerColor =
                    SkinResourceLoader.getSkinBean().getMapUi().getMapUi().getStrokeColor();
            myLocationStyle.strokeColor(Color.parseColor(myLocationMakerColor));
            myLocationStyle.strokeWidth(SkinResourceLoader.getSkinBean().getMapUi().getMapUi().getStrokeWidth().intValue());
            String radiusColor =
                    SkinResourceLoader.getSkinBean().getMapUi().getMapUi().getRadiusFillColor();
            myLocationStyle.radiusFillColor(Color.parseColor(radiusColor));

            // 显示我的位置
            myLocationStyle.showMyLocation(getTrip().getTripConfigBean().getShowMe());

            // When the trip hides the player's position, the recentre button keeps its place in
            // the layout but is invisible.
            if (getTrip().getTripConfigBean().getShowMe()) {
                locationButton.setVisibility(View.VISIBLE);
            } else {
                locationButton.setVisibility(View.INVISIBLE);
            }
            aMap.setMyLocationStyle(myLocationStyle);

            // 限制最大缩放级别
            aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                // Caps zoom only when the trip has a showRegion. stopLarge caps it at the zoom
                // seen when the map loads. largestZoom values 2, 4, 8 and 16 allow 1, 2, 3 and 4
                // levels above that zoom, so a loaded zoom of 15 with largestZoom 8 gives 18. A
                // null, 0 or any other value, or no showRegion, sets the map's own maximum.
                @Override
                public void onMapLoaded() {
                    if (!StringUtils.isEmpty(getTrip().getTripConfigBean().getShowRegion())) {
                        float zoom = aMap.getCameraPosition().zoom;

                        if (getTrip() != null
                                && getTrip().getTripConfigBean() != null
                                && !getTrip().getTripConfigBean().getStopLarge()) {
                            Integer largestZoom = getTrip().getTripConfigBean().getLargestZoom();

                            if (largestZoom == null) {
                                aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                                return;
                            }
                            if (largestZoom == 0) {
                                aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                            } else if (largestZoom == 2) {
                                aMap.setMaxZoomLevel(zoom + 1f);
                            } else if (largestZoom == 4) {
                                aMap.setMaxZoomLevel(zoom + 2f);
                            } else if (largestZoom == 8) {
                                aMap.setMaxZoomLevel(zoom + 3f);
                            } else if (largestZoom == 16) {
                                aMap.setMaxZoomLevel(zoom + 4f);
                            } else {
                                aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                            }
                        } else {
                            aMap.setMaxZoomLevel(zoom);
                        }
                    } else {
                        aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                        return;
                    }
                }
            });


            // json 转 对象
            if (!StringUtils.isEmpty(getTrip().getMapImage())) {
                try {

                    // Each entry with an image path needs start and end objects, whose corners
                    // give the overlay's bounds. A missing start or end throws, and the catch
                    // outside the loop then skips all remaining entries.
                    JSONArray mapImageList = new JSONArray(getTrip().getMapImage());
                    double minLat = 180;
                    double minLng = 180;
                    double maxLat = 0;
                    double maxLng = 0;
                    for (int i = 0; i < mapImageList.length(); i++) {
                        JSONObject mapImage = mapImageList.getJSONObject(i);
                        String path = mapImage.optString("image", "");
                        if (!StringUtils.isEmpty(path)) {
                            JSONObject startLatLng = mapImage.getJSONObject("start");
                            JSONObject endLatLng = mapImage.getJSONObject("end");
                            double startlongitude = startLatLng.optDouble("lng", 0D);
                            double startlatitude = startLatLng.optDouble("lat", 0D);
                            double endlongitude = endLatLng.optDouble("lng", 0D);
                            double endlatitude = endLatLng.optDouble("lat", 0D);
                            // 设置最大最小参数
                            if (minLng > startlongitude) {
                                minLng = startlongitude;
                            }
                            if (minLat > startlatitude) {
                                minLat = startlatitude;
                            }
                            if (maxLng < Math.abs(endlongitude)) {
                                maxLng = endlongitude;
                            }
                            if (maxLat < Math.abs(endlatitude)) {
                                maxLat = endlatitude;
                            }
                            LatLngBounds bounds = new LatLngBounds.Builder().include(new LatLng(startlatitude,
                                            startlongitude))
                                    .include(new LatLng(endlatitude, endlongitude))
                                    .build();
                            // The image is looked up as the external "resource" folder, then the
                            // trip model id, then the URL's last path segment. If the file is
                            // absent, Glide downloads it, the overlay is added from the download
                            // and the file is copied there for next time; a failed load shows a
                            // toast.
                            String fileName = path.substring(path.lastIndexOf("/") + 1);
                            String dir =
                                    mActivity.getExternalFilesDir("resource").getPath() + "/"
                                            + getTrip().getMyTripModelId();
                            String filePath = dir + "/" + fileName;
                            File file = new File(filePath);
                            if (FileUtils.isFileExists(file)) {
                                aMap.addGroundOverlay(new GroundOverlayOptions()
                                        .anchor(0.5f, 0.5f)
                                        .transparency(0)
                                        .image((BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()))))
                                        .positionFromBounds(bounds));
                            } else {
                                Glide.with(getContext()).downloadOnly().load(CommonUtil.getImagePath(path, null, -1))
                                        .listener(new RequestListener<File>() {

                                            @Override
                                            public boolean onResourceReady(File resource, Object model,
                                                                           Target<File> target,
                                                                           DataSource dataSource,
                                                                           boolean isFirstResource) {
                                                aMap.addGroundOverlay(new GroundOverlayOptions()
                                                        .anchor(0.5f, 0.5f).transparency(0)
                                                        .image((BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeFile(resource.getAbsolutePath()))))
                                                        .positionFromBounds(bounds));
                                                // 复制
                                                ImageLoadUtils.copyFile(resource, dir, fileName);
                                                return false;
                                            }

                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                                        Target<File> target, boolean isFirstResource) {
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
            // 限制地图区域边界
            if (!StringUtils.isEmpty(getTrip().getTripConfigBean().getShowRegion())) {
                try {
                    // The limit uses start as the south-west corner and end as the north-east
                    // corner. Because the running values start at 180 and 0, ordinary coordinates
                    // are taken over as they are: for example, start (31.20, 121.40) and end
                    // (31.30, 121.50) give exactly those corners. An end latitude of 0 sets no
                    // limit.
                    JSONObject showRegion =
                            new JSONObject(getTrip().getTripConfigBean().getShowRegion());
                    JSONObject startLatLng = showRegion.getJSONObject("start");
                    JSONObject endLatLng = showRegion.getJSONObject("end");
                    double startlongitude = startLatLng.optDouble("lng", 0D);
                    double startlatitude = startLatLng.optDouble("lat", 0D);
                    double endlongitude = endLatLng.optDouble("lng", 0D);
                    double endlatitude = endLatLng.optDouble("lat", 0D);
                    double minLat = 180;
                    double minLng = 180;
                    double maxLat = 0;
                    double maxLng = 0;
                    // 设置最大最小参数
                    if (minLng > startlongitude) {
                        minLng = startlongitude;
                    }
                    if (minLat > startlatitude) {
                        minLat = startlatitude;
                    }
                    if (maxLng < Math.abs(endlongitude)) {
                        maxLng = endlongitude;
                    }
                    if (maxLat < Math.abs(endlatitude)) {
                        maxLat = endlatitude;
                    }
                    if (maxLat != 0) {
                        LatLng southwest = new LatLng(minLat, minLng);
                        LatLng northeast = new LatLng(maxLat, maxLng);
                        LatLngBounds bounds =
                                new LatLngBounds.Builder().include(southwest).include(northeast).build();
                        aMap.setMapStatusLimits(bounds);
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
            // Reached only when a trip exists, so a call without a trip is retried on the next
            // getData.
            mapInitialized = true;
        }
    }

    /**
     * Rotate and tilt gestures are off, scrolling is on, and zoom gestures are off only when
     * stopLarge is set; the zoom buttons are hidden. A null or negative mapStyle falls back to
     * style 1. POI text follows showPoi, and textOverLayer sets the text z-index to -1000. Indoor
     * maps are turned off and the logo gets a bottom margin of -60 dp.
     */
    private void initMapSetting(TripBean tripBean) {
        if (tripBean == null) {
            aMap.getUiSettings().setRotateGesturesEnabled(false);
            aMap.getUiSettings().setTiltGesturesEnabled(false);
            // 拖动手势
            aMap.getUiSettings().setScrollGesturesEnabled(true);

            // 缩放手势
            aMap.getUiSettings().setZoomGesturesEnabled(true);
            aMap.getUiSettings().setZoomControlsEnabled(false);
        } else {
            aMap.getUiSettings().setRotateGesturesEnabled(false);
            aMap.getUiSettings().setTiltGesturesEnabled(false);

            // 拖动手势
            aMap.getUiSettings().setScrollGesturesEnabled(true);

            // 缩放手势
            aMap.getUiSettings().setZoomGesturesEnabled(!tripBean.getTripConfigBean().getStopLarge());
            aMap.getUiSettings().setZoomControlsEnabled(false);

            Integer level = tripBean.getMapStyle();
            if (level == null || level < 0) {
                level = 1;
            }

            CustomMapStyleOptions mapStyle = CommonUtil.getMapCustomStyleOption(getContext(), level);
            aMap.setCustomMapStyle(mapStyle);
        }
        if (tripBean != null) {
            aMap.showMapText(tripBean.getTripConfigBean().getShowPoi());
            if (tripBean.getTripConfigBean().getTextOverLayer()) {
                aMap.setMapTextZIndex(-1000);
            }
        }
        // 关闭室内地图
        aMap.showIndoorMap(false);

        // 设置Logo位置
        aMap.getUiSettings().setLogoPosition(0);
        aMap.getUiSettings().setLogoBottomMargin(DensityUtil.dp2px(mActivity, -60));
    }

    /**
     * True only when a PlotDialogFragment is found by tag in the parent manager and it is both
     * added and visible.
     */
    private boolean isShowPlotDialog() {
        PlotDialogFragment pdf = (PlotDialogFragment) getParentFragmentManager().findFragmentByTag(
                "PlotDialogFragment");
        if (pdf == null) {
            return false;
        }
        if (pdf.isAdded()) {
            if (pdf.isVisible()) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Hides the pager and the panel at once, without animation.
     */
    public void hideLoactionTaskPagerAfterLocationTaskFinished() {
        locationPager.setVisibility(View.GONE);
        showOrHideTaskLayer(false, false);
    }

    /**
     * Runs the base load, then map setup if it is still pending. With a pendingTask it hides the
     * progress header and pager and shows that task's destination. Otherwise it removes any
     * destination marker and loads location tasks from the database when the trip has none. For an
     * unfinished trip it then requests the story state, unless a plot dialog is visible, and the
     * team summary.
     */
    @Override
    public void getData() {
        super.getData();
        if (rootView == null) {
            return;
        }
        if (!mapInitialized) {
            initMap();
        }
        if (pendingTask != null) {
            locationPager.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            gpsTestText.setVisibility(View.GONE);
            showTasklayer(2);
        } else {
            if (destinationMarker != null) {
                destinationMarker.remove();
                destinationMarker = null;
            }
            progressText.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            if (getTrip() != null && getDefaultTeamId() != null) {
                if (getTrip().getLocationTasks() == null || getTrip().getLocationTasks().size() == 0) {
                    getTrip().setLocationTasks(DBManager.getInsatance().getAllLocatontasksByModelId(getTrip().getMyTripModelId()));
                }
                if (!getTrip().isFinish()) {
                    // The story reply is what triggers listAndStatus, so while a plot dialog is
                    // visible this call does not refresh the task list.
                    if (!isShowPlotDialog()) {
                        HttpRequestHelper.getInstance().getTaskStoryGo(getTrip().getId(),
                                getMyTeam().getId(), this);
                    }
                    HttpRequestHelper.getInstance().getTeamTripSummary(getTrip(), getMyTeam(),
                            this);
                    // In a timed race the title row is made invisible rather than gone, so it
                    // keeps its space in the layout.
                    if (getTrip().isTimeRace()) {
                        titleLayout.setVisibility(View.INVISIBLE);
                    }
                }

            }
        }
    }

    public void setCallback(FragmentCallback callback) {
        this.callback = callback;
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
     * The first parameter is cast to TaskBean, so any other type throws. getData reads it, and
     * showTasklayer(2) clears it.
     */
    @Override
    public void setParameters(Object... parameters) {
        if (parameters.length > 0) {
            this.pendingTask = (TaskBean) (parameters[0]);
        } else {
            this.pendingTask = null;
        }
    }

    @Override
    public void needHelp(int step) {

    }

    /**
     * Help step 0 clicks the clue layer, which does something only after showClueTips has set its
     * handler. Other steps go to pageAdapter, which must already exist.
     */
    @Override
    public void onHelpClick(int step) {
        if (step == 0) {
            clueLayer.performClick();
        } else {
            pageAdapter.onHelpClick(step);
        }
    }

    /**
     * Forward shows the card pager (type 3); back restores the header and the panel (type 1).
     */
    @Override
    public void onDetailClicked(boolean forward) {
        if (forward) {
            showTasklayer(3);
        } else {
            showTasklayer(1);
        }
    }

    /**
     * Clears the compass finger hint and records it as seen, then opens the compass. It passes the
     * player's last fix, which may still be null, the task point (the virtual one when both
     * virtual coordinates are non-zero) and workRange as the range, along with this fragment. The
     * panel is shown afterwards in either case.
     */
    @Override
    public void onCompassClicked(LocationTaskBean locationTaskBean) {
        EventBus.getDefault().post(new FingerEvent(1, false));
        MMKV.mmkvWithID("tip").encode("USER_HELP_COMPASS_CANCEL_" + getTrip().getId(), true);
        if (mFragmentAppearListener != null && locationTaskBean != null && getTrip() != null) {
            CompassParams compassParams = new CompassParams();
            compassParams.myLocation = myLatLng;
            LatLng taskLatLng;
            if (locationTaskBean.getVLatitude() != 0 && locationTaskBean.getVLongitude() != 0) {
                taskLatLng = new LatLng(locationTaskBean.getVLatitude(),
                        locationTaskBean.getVLongitude());
            } else {
                taskLatLng = new LatLng(locationTaskBean.laititude,
                        locationTaskBean.longtitude);
            }
            compassParams.target = taskLatLng;
            compassParams.description = locationTaskBean.getLocationDesc();
            compassParams.title = "";
            compassParams.range = locationTaskBean.workRange;
            mFragmentAppearListener.requestAppear("compass", true, false,
                    compassParams, locationTaskBean, MapFragment.this);
        }
        showTasklayer();
    }

    /**
     * True while a sync started by a non-leader's tap is in flight. It blocks further syncs from
     * taps and makes the sync reply wait 2000 ms after a refresh toast. A parsed sync reply or a
     * sync error clears it.
     */
    private boolean syncRequested;

    /**
     * Reuses the current timer unless stop has nulled it, and leaves a running timer alone, so
     * repeated calls don't add extra ticks.
     */
    public void startAutoReceiveLocationTimer() {
        if (locationTimer == null) {
            locationTimer = new LocationPollTimer(2000L);
        }
        if (!locationTimer.running)
            locationTimer.start3();
    }

    /**
     * When the trip hides the player's position, GpsStatusHelper drives the GPS tip only while
     * some unlocked task uses GPS; otherwise the tip is hidden. A fix with latitude or longitude
     * exactly 0 counts as missing: myLatLng keeps its old value and, while resumed, a toast
     * reports the positioning problem.
     */
    public void onLocationChange(AMapLocation location) {
        if (!getTrip().getTripConfigBean().getShowMe()) {
            boolean hasGpsTask = false;
            for (TaskMarker taskMarker : unlockedTasks) {
                if (taskMarker.task.isGps()) {
                    hasGpsTask = true;
                    break;
                }
            }
            if (hasGpsTask) {
                GpsStatusHelper.getInstance().updateStatus(location, gpsStatusText, gpsTestText);
            } else {
                gpsStatusText.setVisibility(View.GONE);
            }
        }
        if (location != null && location.getLongitude() != 0 && location.getLatitude() != 0) {
            myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (!located) {
                located = true;
            }
            if (pageAdapter != null) {
                pageAdapter.updateLocation(myLatLng);
            }
            return;
        }
        if (resumed) {
            ToastHelper.showCenterToast(getString(R.string.abnormal_positioning));
        }
    }

    /**
     * Routes replies by URL prefix. In the usual chain, the getTaskStoryGo reply stores its body
     * and asks for listAndStatus. That reply rebuilds tasks, cards and markers and then, using the
     * stored story, reopens a task or falls back to a team sync or the auto-trigger timer. Replies
     * to team-task-progresses create and sync lead on to the task list or the next base task,
     * whose reply opens a story, an aside or the task detail.
     */
    @Override
    public void onSuccess(String data, String url, int code) {
        super.onSuccess(data, url, code);

        if (url.startsWith("api/mobile/story/getTaskStoryGo")) {
            long updateDate;
            if (getTrip() == null) {
                return;
            }
            pendingStoryJson = data;
            // Sends back the first stored task's update date, or 0 when the trip holds no location
            // tasks.
            updateDate = getTrip().getLocationTasks() != null &&
                    getTrip().getLocationTasks().size() != 0 ?
                    getTrip().getLocationTasks().get(0).getTripUpdateDate() : 0L;
            HttpRequestHelper.getInstance().getLocationTasksListAndStatus(getTrip(),
                    getMyTeam(), updateDate, this);
        } else if (url.startsWith("api/mobile/location-tasks/getLocationTaskScore")) {
            try {
                JSONObject jObject = new JSONObject(data);
                // Only errorCode 0 is handled. The score is read from the message field, and an
                // empty finishDesc becomes the standard completion text.
                int errorCode = jObject.optInt("errorCode");
                String finishDesc = jObject.optString("finishDesc", "");
                if (errorCode == 0) {
                    int score = jObject.optInt("message");
                    if (taskSelectListener != null) {
                        if (StringUtils.isEmpty(finishDesc)) {
                            finishDesc = getString(R.string.task_complete);
                        }
                        taskSelectListener.onLocationFinished(getCurrentLocationTask(),
                                finishDesc, score);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/base-tasks/next")) {
            int code_task;
            try {
                JSONObject jObject = new JSONObject(data);
                code_task = jObject.optInt("code");
                if (code_task == 0) {
                    JSONObject dataJ = jObject.optJSONObject("data");
                    if (dataJ != null) {
                        // Both fields are replaced in place by their string forms before Gson
                        // binds the task.
                        if (dataJ.has("arModel")) {
                            String arModel = dataJ.optString("arModel");
                            dataJ.put("arModel", arModel);
                        }
                        if (dataJ.has("newARModel")) {
                            String newARModel =
                                    dataJ.optString("newARModel");
                            dataJ.put("newARModel", newARModel);
                        }
                        TaskBean taskBean =
                                TasktourApplication.getGson().fromJson(dataJ.toString(), TaskBean.class);
                        // A missing, empty or literal "null" status is treated as "unlock".
                        if (taskBean.getStatus() == null || "null".equals(taskBean.getStatus()) ||
                                "".equals(taskBean.getStatus())) {
                            taskBean.setStatus("unlock");
                        }
                        if (taskSelectListener != null) {
                            if ("STORY".equals(taskBean.type)) {
                                taskSelectListener.onTaskSelected(taskBean);
                            } else {
                                List<AsideInfo> aside = taskBean.getAsideInfos();
                                MMKV sharedPreferences =
                                        MMKV.mmkvWithID("asideHandled_" +
                                                getTrip().getId());
                                // The aside store is per trip and keyed by the task id. When the
                                // task has asides and this lookup is false, an AsideEvent is
                                // posted instead of opening the detail.
                                boolean asideHandle = sharedPreferences.c(String.valueOf(taskBean.getId().longValue()));
                                if (aside.isEmpty() || asideHandle) {
                                    Fragment fragment = GameActivity.getCurrentFragment();
                                    String currentTag = "";
                                    if (fragment != null) {
                                        currentTag = fragment.getTag();
                                    }
                                    // When task_detail is already the current view, the method
                                    // returns without requesting another one.
                                    if (fragment != null && "task_detail".equalsIgnoreCase(currentTag)) {
                                        return;
                                    } else {
                                        mFragmentAppearListener.requestAppear("task_detail",
                                                true, false,
                                                taskBean, true);
                                    }
                                } else {
                                    EventBus.getDefault().post(new AsideEvent(this, taskBean, aside, 0, taskBean.getId()));
                                }
                            }
                        }
                    } else {
                        // A code 0 reply without data means there is no next base task, so the
                        // score of the current location task is requested instead.
                        HttpRequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(),
                                getCurrentLocationTask().getId(), this);
                    }
                } else if (code_task == 10000 ||
                        code_task == 10003) {
                } else if (code_task == 10005) {
                    // Code 10005 reloads everything through getData. Codes 10000 and 10003 fall
                    // into the empty branch above, and any other code shows the reply's message
                    // field.
                    getData();
                } else {
                    ToastHelper.showCenterToast(jObject.optString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/team-task-progresses/create")) {
            // The reply is applied to selectedTask's task, not to an id read from the reply.
            // errorCode 1 continues: content modes 0 and 1 open the task list, and modes 2 and 3
            // fetch the next base task, both through a team sync first when the trip syncs
            // location tasks. errorCode 2 reloads through getData. Any other code continues the
            // same way but without the sync step.
            LocationTaskBean locationTaskBean = null;
            if (getTrip() == null || getMyTeam() == null) {
                return;
            }
            if (selectedTask != null) {
                locationTaskBean = selectedTask.task;
            }
            try {
                JSONObject jObject = new JSONObject(data);
                // A missing errorCode reads as 0, so it takes the last branch.
                int errorCode = jObject.optInt("errorCode", 0);
                if (errorCode == 1) {
                    JSONObject dataJ = jObject.optJSONObject("data");
                    if (dataJ != null) {
                        int mLocationTaskId = dataJ.optInt("taskLocationId", 0);
                        if (locationTaskBean != null) {
                            if (locationTaskBean.getContentMode() == 0 ||
                                    locationTaskBean.getContentMode() == 1) {
                                if (getTrip().getSyncTeamLt()) {
                                    HttpRequestHelper.getInstance().syncTeamTaskProgresses(getTrip(),
                                            getMyTeam(), false, this);
                                } else {
                                    GameActivity.setCurrentLocationTask(locationTaskBean);
                                    if (mFragmentAppearListener != null) {
                                        mFragmentAppearListener.requestAppear("task_list", true, false);
                                    }
                                }
                            } else if (locationTaskBean.getContentMode() == 2 ||
                                    locationTaskBean.getContentMode() == 3) {
                                if (getTrip().getSyncTeamLt()) {
                                    HttpRequestHelper.getInstance().syncTeamTaskProgresses(getTrip(),
                                            getMyTeam(), false, this);
                                } else {
                                    GameActivity.setCurrentLocationTask(locationTaskBean);
                                    HttpRequestHelper.getInstance().getNextBaseTask(getTrip(),
                                            locationTaskBean.getId(), getMyTeam(), this);
                                }
                            }
                        }
                    }
                } else if (errorCode == 2) {
                    getData();
                } else {
                    if (locationTaskBean != null) {
                        GameActivity.setCurrentLocationTask(locationTaskBean);
                        if (locationTaskBean.getContentMode() == 0 ||
                                locationTaskBean.getContentMode() == 1) {
                            if (mFragmentAppearListener != null) {
                                mFragmentAppearListener.requestAppear(
                                        "task_list", true
                                        , false);
                            }
                        } else if (locationTaskBean.getContentMode() == 2 ||
                                locationTaskBean.getContentMode() == 3) {
                            HttpRequestHelper.getInstance().getNextBaseTask(getTrip(),
                                    locationTaskBean.getId(), getMyTeam(), this);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/team-task-progresses/sync")) {
            // errorCode 0 with a location task id opens that task the same way the create reply
            // does, 2000 ms later and after a refresh toast when the sync came from a non-leader's
            // tap. errorCode 1 starts the auto-trigger timer instead.
            try {
                if (getTrip() == null) {
                    return;
                }
                JSONObject jObject = new JSONObject(data);
                int errorCode = jObject.optInt("errorCode", -1);
                if (errorCode == 0) {
                    JSONObject dataJ = jObject.optJSONObject("data");
                    long mLocationTaskId = dataJ.optLong("locationTaskId", 0L);
                    if (mLocationTaskId != 0) {
                        // 同步数据成功，发起获取数据
                        long time = syncRequested ? 2000L : 0;
                        if (syncRequested) {
                            rootView.post(() -> ToastHelper.showCenterToast(
                                    getString(R.string.pls_refresh_page)));
                        }
                        rootView.postDelayed(() -> {
                            LocationTaskBean locationTaskBean =
                                    getTrip().findLocationById(mLocationTaskId);
                            GameActivity.setCurrentLocationTask(locationTaskBean);
                            if (locationTaskBean.getContentMode() == 0 ||
                                    locationTaskBean.getContentMode() == 1) {
                                if (mFragmentAppearListener != null) {
                                    mFragmentAppearListener.requestAppear("task_list", true, false);
                                }
                            } else if (locationTaskBean.getContentMode() == 2 ||
                                    locationTaskBean.getContentMode() == 3) {
                                HttpRequestHelper.getInstance().getNextBaseTask(getTrip(),
                                        locationTaskBean.getId(), getMyTeam(), this);
                            }
                        }, time);
                    }
                } else if (errorCode == 1) {
                    startAutoReceiveLocationTimer();
                }
                syncRequested = false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/team-trip-summary")) {
            // lastTime is in seconds and is passed on in milliseconds for timed races; 12.5 gives
            // 12500. Progress counts finished plus ignored tasks and rounds half up: 3 finished
            // and 1 ignored out of 7 gives (int)(400 / 7 + 0.5) = 57%, with the bar at 4 of 7. A
            // total of 0 shows 0% with the bar at 0 of 100.
            if (getTrip() == null || getMyTeam() == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                double lastTime = jsonObject.optDouble("lastTime");
                long millis = (long) (lastTime * 1000);
                if (getTrip().isTimeRace()) {
                    if (mapListener != null) {
                        mapListener.onTimer(millis);
                    }
                }
                int finish = jsonObject.optInt("finish");
                int ingore = jsonObject.optInt("ingore");
                int total = jsonObject.optInt("total");
                int score = jsonObject.optInt("score");
                scoreText.setText(String.valueOf(score));
                if (total == 0) {
                    String percent = getString(R.string.task_process_number, 0 + "%");
                    progressText.setText(percent);
                    progressBar.setMax(100);
                    progressBar.setProgress(0);
                } else {
                    int finished = finish + ingore;
                    int percent = (int) (finished * 100f / total + 0.5f);
                    String p = getString(R.string.task_process_number, percent + "%");
                    progressText.setText(p);
                    progressBar.setMax(total);
                    progressBar.setProgress(finished);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/location-tasks/listAndStatus")) {
            // Parsing comes first so the adapter, the markers and the selection see the rebuilt
            // lists; the adapter is built once around cardTasks and reused afterwards.
            if (getTrip() == null || getMyTeam() == null) {
                return;
            }
            parserStatusOfLocationTaskes(data);
            if (pageAdapter == null) {
                pageAdapter = new GamePageViewAdapter(getContext(), cardTasks,
                        getMyTeam().isTest());
                pageAdapter.setTripBean(getTrip());
                pageAdapter.setOnLocationSelectListener(this);
                locationPager.setAdapter(pageAdapter);
            } else {
                pageAdapter.setDataList(cardTasks);
                pageAdapter.notifyDataSetChanged();
            }
            refreshMarkersToMap();
            // Enlarges the selected icon again, because refreshMarkersToMap has just redrawn every
            // marker at normal size.
            if (selectedTask != null) {
                selectedTask.updateIcon(true);
            }
            if (mapListener != null) {
                mapListener.onRefreshDataFinished();
            }
            // A stored story with status 0 and a location task id reopens that task. For content
            // mode 0/1 it shows the precondition task's detail when that task's id equals taskId,
            // and the task list otherwise; for modes 2/3 it fetches the next base task. Any other
            // story, a missing one or unparsable JSON falls back to a team sync when the trip
            // syncs location tasks, or else to the auto-trigger timer.
            if (pendingStoryJson != null && !"null".equals(pendingStoryJson) &&
                    !"".equals(pendingStoryJson)) {
                try {
                    JSONObject jObject = new JSONObject(pendingStoryJson);

                    long locationTaskId = jObject.optLong("locationTaskId", 0L);
                    long taskId = jObject.optLong("taskId", 0L);
                    // status defaults to 1, so a story without that field takes the fallback.
                    long flag = jObject.optLong("status", 1L);

                    if ((!(flag == 0)) || locationTaskId == 0) {
                        if (getTrip().getSyncTeamLt()) {
                            HttpRequestHelper.getInstance().syncTeamTaskProgresses(getTrip(),
                                    getMyTeam(), false, this);
                        } else {
                            startAutoReceiveLocationTimer();
                        }
                    } else {
                        LocationTaskBean locationTaskBean =
                                getTrip().findLocationById(locationTaskId);
                        GameActivity.setCurrentLocationTask(locationTaskBean);
                        if (locationTaskBean.getContentMode() == 0 ||
                                locationTaskBean.getContentMode() == 1) {
                            TaskBean detailsTask = locationTaskBean.getPreconditionTask();
                            if (detailsTask != null &&
                                    detailsTask.getId().longValue() == taskId) {
                                if (mFragmentAppearListener != null) {
                                    mFragmentAppearListener.requestAppear("task_detail", true, false, detailsTask);
                                }
                            } else {
                                if (mFragmentAppearListener != null) {
                                    mFragmentAppearListener.requestAppear("task_list", true, false);
                                }
                            }
                        } else if (locationTaskBean.getContentMode() == 2 ||
                                locationTaskBean.getContentMode() == 3) {
                            HttpRequestHelper.getInstance().getNextBaseTask(getTrip(),
                                    locationTaskBean.getId(),
                                    getMyTeam(), this);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (getTrip().getSyncTeamLt()) {
                        HttpRequestHelper.getInstance().syncTeamTaskProgresses(getTrip(),
                                getMyTeam(), false, this);
                    } else {
                        startAutoReceiveLocationTimer();
                    }
                }
            } else {
                if (getTrip().getSyncTeamLt()) {
                    HttpRequestHelper.getInstance().syncTeamTaskProgresses(getTrip(),
                            getMyTeam(), false, this);
                } else {
                    startAutoReceiveLocationTimer();
                }
            }
        } else if (url.startsWith("api/mobile/trips/finish")) {
            // Code 0 ends the trip with 10000, and a reply that is not JSON is rethrown as a
            // RuntimeException.
            try {
                JSONObject jObject = new JSONObject(data);
                int errorCode = jObject.optInt("code");
                if (errorCode == 0) {
                    if (mapListener != null) {
                        mapListener.onTripFinished(10000);
                    }
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * A failed sync clears syncRequested so that taps can sync again; a failed trip-finish call
     * ends the trip just as a successful one does.
     */
    @Override
    public void onError(String data, String url, int code) {
        super.onError(data, url, code);
        if (url.startsWith("api/mobile/team-task-progresses/sync")) {
            syncRequested = false;
        } else if (url.startsWith("api/mobile/trips/finish")) {
            if (mapListener != null) {
                mapListener.onTripFinished(10000);
            }
        }

    }

    /**
     * Type 1 restores the progress header, with the title only outside timed races, and slides the
     * panel in if it is gone. Type 2 shows the panel for pendingTask, removes every task marker
     * from the map and marks that task's point. Type 3 restores the header and shows the card
     * pager. Other types do nothing.
     */
    private void showTasklayer(int type) {
        if (getContext() == null) {
            return;
        }
        switch (type) {
            case 1:
                progressText.setVisibility(View.VISIBLE);
                if (getTrip() != null) {
                    if (!getTrip().isTimeRace()) {
                        titleLayout.setVisibility(View.VISIBLE);
                    }
                }
                progressBar.setVisibility(View.VISIBLE);
                if (tasksLayer.getVisibility() == View.GONE) {
                    showOrHideTaskLayer(true, true);
                }
                break;
            case 2:
                showOrHideTaskLayer(true, true);
                if (allTasks != null) {
                    for (TaskMarker l : allTasks) {
                        l.removeMarker();
                    }
                }
                // Both coordinates must be non-zero. The camera jumps without animation to fit the
                // point, plus the player when showMe is on, stopLarge is off and a fix exists, and
                // leaves 350 dp at the bottom.
                if (pendingTask.getLaititude() != 0 && pendingTask.getLongtitude() != 0) {
                    LatLng latLng = new LatLng(pendingTask.getLaititude(),
                            pendingTask.getLongtitude());
                    if (destinationMarker == null) {
                        destinationMarker = aMap.addMarker(new MarkerOptions().position(latLng)
                                .infoWindowEnable(false)
                                .anchor(0.5f, 0.7f)
                                .icon(BitmapDescriptorFactory.fromBitmap(
                                        BitmapFactory.decodeResource(getResources(),
                                                R.drawable.basic_mission_normal))));
                    } else {
                        destinationMarker.setPosition(latLng);
                    }
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(latLng);
                    if (getTrip() != null) {
                        if (getTrip().getTripConfigBean().getShowMe()) {
                            if (!getTrip().getTripConfigBean().getStopLarge()) {
                                if (myLatLng != null) {
                                    builder.include(myLatLng);
                                }

                            }
                        }
                    }
                    // 获取包括任务点和我的位置坐标矩形的边界大小，展示时候放入该范围即可
                    LatLngBounds bounds = builder.build();
                    if (bounds != null) {
                        aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200,
                                400,
                                DensityUtil.dp2px(getContext(), 350)));
                    }
                }
                // Cleared in every case, so the next getData takes the normal path; in that path
                // refreshMarkersToMap later recreates the removed markers.
                this.pendingTask = null;
                break;
            case 3:
                progressText.setVisibility(View.VISIBLE);
                if (getTrip() != null) {
                    if (!getTrip().isTimeRace()) {
                        titleLayout.setVisibility(View.VISIBLE);
                    }
                }
                progressBar.setVisibility(View.VISIBLE);
                locationPager.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Sets the back icon on the base class's top bar info to the exit style.
     */
    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.EXIT_BACK;
        return mTopBarInfo;
    }

    public void setOnTaskSelectListener(OnTaskSelectListener listener) {
        this.taskSelectListener = listener;
    }

    /**
     * The listener is kept only in this field.
     */
    public static MapFragment newInstance(OnMapFragmentListener listener) {
        MapFragment mapFragment = new MapFragment();
        mapFragment.mapListener = listener;
        return mapFragment;
    }

    /**
     * Uses the same eligibility rule as LocationPollTimer.checkAutoLocation but builds a fresh,
     * unsorted list; onMarkerClick ignores taps while this list is not empty.
     */
    private List<TaskMarker> getAutoLocationPosition() {
        List<TaskMarker> autoLocationMarkers = new ArrayList<>();
        for (TaskMarker taskMarker : unlockedTasks) {
            LocationTaskBean bestLocationTaskBean = taskMarker.task;
            if (bestLocationTaskBean.getTriggerMode() == 3 &&
                    !bestLocationTaskBean.isFinished()) {
                if (BundleStore.getInstance().realLocationLimited) {
                    boolean gps = bestLocationTaskBean.isGps();
                    if (gps) {
                        double lat = bestLocationTaskBean.getVLatitude() != 0 ?
                                bestLocationTaskBean.getVLatitude() :
                                bestLocationTaskBean.getLaititude();
                        double lng = bestLocationTaskBean.getVLongitude() != 0 ?
                                bestLocationTaskBean.getVLongitude() :
                                bestLocationTaskBean.getLongtitude();
                        LatLng locationLatLng = new LatLng(lat, lng);
                        if (canStartLocation(locationLatLng, bestLocationTaskBean.workRange)) {
                            if (!autoLocationMarkers.contains(taskMarker))
                                autoLocationMarkers.add(taskMarker);
                        } else {
                            autoLocationMarkers.remove(taskMarker);
                        }
                    } else {
                        if (!autoLocationMarkers.contains(taskMarker))
                            autoLocationMarkers.add(taskMarker);
                    }
                } else {
                    if (!autoLocationMarkers.contains(taskMarker))
                        autoLocationMarkers.add(taskMarker);
                }
            } else {
                autoLocationMarkers.remove(taskMarker);
            }
        }
        return autoLocationMarkers;
    }

    /**
     * Compares the straight-line distance, truncated to whole metres, with radius, and counts
     * equality as in range. With radius 50, a distance of 50.9 m becomes 50 and passes, while 51.2
     * m fails. Without a fix it asks the listener for a permission check and returns false.
     */
    public boolean canStartLocation(LatLng locationLatLng, long radius) {
        if (myLatLng == null) {
            if (mapListener != null) {
                mapListener.requestCheckPermission();
            }
            return false;
        }
        if (locationLatLng == null) {
            return false;
        }
        int distance = (int) AMapUtils.calculateLineDistance(myLatLng, locationLatLng);
        return radius >= distance;
    }

    /**
     * Starts a location task. The enter tip is marked before the 1000 ms debounce, so even a
     * dropped tap sets it. A non-leader in a leader-only trip gets a toast, plus a team sync when
     * NetworkUtils.isConnected() holds and no sync is pending; syncRequested stays true until the reply or
     * an error. Platform 4 points with safety zone 1 are refused. GPS tasks outside trigger mode 3
     * are checked against workRange only while GameState is enabled. Out of range shows a skinned
     * tip and, for content mode 0/1, reopens the task layer. The progress request always sends
     * baseTaskId 0 and sets the current location task before sending. Its reply arrives under
     * team-task-progresses/create.
     */
    @Override
    public void onLocationSelected(LocationTaskBean locationTaskBean) {
        // Every call that has a trip and a team clears the start-button hint and records it as
        // seen.
        if (getTrip() != null && getMyTeam() != null) {
            EventBus.getDefault().post(new FingerEvent(0, false));
            MMKV.mmkvWithID("tip").encode("USER_HELP_ENTER_LT_" + getTrip().getId(), true);
            // 定时不允许连续触发
            long now = System.currentTimeMillis();
            if (now - lastSelectTime < 1000) {
                return;
            }
            lastSelectTime = now;
            if (getTrip().getLeaderOnlyFlag() && !getMyTeam().amILeader()) {
                ToastHelper.showCenterToast(getString(R.string.only_leader_can_gettask));
                // 尝试同步
                if (NetworkUtils.isConnected() && !syncRequested) {
                    HttpRequestHelper.getInstance().syncTeamTaskProgresses(getTrip(), getMyTeam(),
                            true, this);
                    syncRequested = true;
                }
                return;
            } else {
                // 4平台安全岛
                if (getTrip().getPlatform() == 4 && locationTaskBean.getSafetyZone() == 1) {
                    ToastHelper.showCenterToast(getString(R.string.no_tasks_at_location));
                    return;
                }
                // GPS tasks in trigger mode 3 and all non-GPS tasks skip the distance check, and
                // both branches then send the same request.
                if (locationTaskBean.isGps()) {
                    if (locationTaskBean.getTriggerMode() != 3) {
                        LatLng locationLatLng;
                        if (locationTaskBean.getVLatitude() != 0 &&
                                locationTaskBean.getVLongitude() != 0) {
                            locationLatLng = new LatLng(locationTaskBean.getVLatitude(),
                                    locationTaskBean.getVLongitude());
                        } else {
                            locationLatLng = new LatLng(locationTaskBean.getLaititude(),
                                    locationTaskBean.getLongtitude());
                        }
                        if (BundleStore.getInstance().realLocationLimited) {
                            if (!canStartLocation(locationLatLng, locationTaskBean.workRange)) {
                                // The out-of-range dialog has its confirm text emptied, and its
                                // background, button and text are restyled from the skin's tip
                                // dialog settings.
                                View dialog = PopupUtils.showContentBtn(mActivity,
                                        1,
                                        "", getString(R.string.not_at_destination) + "\n" + getString(R.string.receive_task_only_at_destination), true, "", "", 165, 68);
                                RelativeLayout rlBackground =
                                        dialog.getRootView().findViewById(R.id.dialog_bac);
                                TextView tvContent =
                                        dialog.getRootView().findViewById(R.id.tv_content);
                                TextView tvConfirm =
                                        dialog.getRootView().findViewById(R.id.tv_confirm);
                                tvConfirm.setText("");
                                SkinBean mSkinBean = SkinResourceLoader.getSkinBean();
                                SkinResourceLoader.setSkinBackground(rlBackground,
                                        mSkinBean.getCommonUi().getDialogUi().getTipDialogUi().getBacPath());
                                SkinResourceLoader.setSkinBackground(tvConfirm,
                                        mSkinBean.getCommonUi().getDialogUi().getTipDialogUi().getIconPath());
                                SkinResourceLoader.applySkinText(tvContent, mSkinBean.getCommonUi().getDialogUi().getTipDialogUi().getText().getTextType(), mSkinBean.getCommonUi().getDialogUi().getTipDialogUi().getText().getTextColor());

                                if (locationTaskBean.getContentMode() == 0 ||
                                        locationTaskBean.getContentMode() == 1) {
                                    showTasklayer();
                                }
                                return;
                            }
                        }
                    }
                    try {
                        JSONObject jObject = new JSONObject();
                        jObject.put("baseTaskId", 0);
                        jObject.put("locationTaskId", locationTaskBean.getId());
                        jObject.put("teamId", getTrip().getMyTeamId());
                        jObject.put("tripId", getTrip().getId());
                        jObject.put("userId", UserInfoBean.getMyInfo().getId());
                        GameActivity.setCurrentLocationTask(locationTaskBean);
                        HttpRequestHelper.getInstance().createTeamTaskProgress(getTrip(), getMyTeam()
                                , jObject,
                                this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject jObject = new JSONObject();
                        jObject.put("baseTaskId", 0);
                        jObject.put("locationTaskId", locationTaskBean.getId());
                        jObject.put("teamId", getTrip().getMyTeamId());
                        jObject.put("tripId", getTrip().getId());
                        jObject.put("userId", UserInfoBean.getMyInfo().getId());
                        GameActivity.setCurrentLocationTask(locationTaskBean);
                        HttpRequestHelper.getInstance().createTeamTaskProgress(getTrip(), getMyTeam(),
                                jObject,
                                this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached only after the request path; each early return above leaves the panel as it
            // was.
            if (tasksLayer.getVisibility() == View.VISIBLE) {
                showOrHideTaskLayer(false, true);
            }
        } else {
            // Without a trip or a team nothing is sent, and a retry toast is shown.
            ToastHelper.showCenterToast(getString(R.string.line_info_error_back_retry));
        }
    }

    /**
     * Consumes the tap in every case except a null marker or a marker without an object, which
     * return false. A tap clears all finger guides and records the marker tip as seen. Taps are
     * ignored while any auto-trigger task is eligible, and for finished or trigger mode 3 tasks. A
     * shown-type marker is first panned to over 200 ms, aiming 0.00024 degrees south of it so that
     * it sits above centre; it is selected when the pan finishes, and a cancelled pan selects
     * nothing.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {

        long currentTime = System.currentTimeMillis();
        // The 300 ms window applies first. The busy flag is released in the finally block 100 ms
        // after each pass, whether the method returned early or not.
        if (currentTime - lastMarkerClickTime < MARKER_CLICK_INTERVAL) {
            return true;
        }
        lastMarkerClickTime = currentTime;
        if (markerClickBusy) {
            return true;
        }
        markerClickBusy = true;
        try {
            if (marker == null) {
                ToastHelper.showCenterToast("marker is null");
                return false;
            }
            SoundManager.getInstance(mActivity).playSoundId(22);
            TaskMarker locationTasksMarker = null;
            Object kingkong = marker.getObject();

            if (kingkong == null) {
                return false;
            }
            if (fingerViews != null && !fingerViews.isEmpty()) {
                MMKV.mmkvWithID("tip").encode("USER_HELP_MARKER_TIP_" + getTrip().getId(), true);
                for (Map.Entry<Marker, FrameLayout> entry : fingerViews.entrySet()) {
                    FrameLayout finger = entry.getValue();
                    finger.setVisibility(View.GONE);
                }
                fingerViews.clear();
            }

            locationTasksMarker = kingkong instanceof TaskMarker ? (TaskMarker) kingkong : null;
            if (locationTasksMarker == null) {
                ToastHelper.showCenterToast("locationTasksMarker is null");
                return true;
            }


            if (getAutoLocationPosition().size() > 0 ) {
                return true;
            }
            LocationTaskBean locationTaskBean = locationTasksMarker.task;
            if (locationTaskBean.isFinished()) {
                return true;
            }

            if (locationTaskBean.getTriggerMode() == 3) {
                return true;
            }
            if (selectedTask != null) {
                selectedTask.updateIcon(false);
            }
            LatLng mLat = marker.getPosition();
            if (locationTaskBean.iconShow()) {
                final TaskMarker finalLocationTasksMarker = locationTasksMarker;
                LatLng newLatLng =
                        new LatLng(mLat.latitude - 0.00024, mLat.longitude);
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(newLatLng), 200,
                        new AMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                                selectLocationTask(finalLocationTasksMarker, locationTaskBean);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            } else {
                selectLocationTask(locationTasksMarker, locationTaskBean);
            }
        } finally {
            new Handler(Looper.getMainLooper()).postDelayed(this::resetMarkerClickLock, 100L);
        }

        return true;
    }

    /**
     * Pauses the MapView and the compass sensor; setting resumed to false silences the
     * location-error toast.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
        resumed = false;
        CompassSensorManager.getInstance().stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        resumed = true;
        CompassSensorManager.getInstance().start();
    }

    public List<TaskBean> getClueList() {
        return clueList;
    }

    /**
     * Destroys the MapView and stops the poll timer if one exists, so no further ticks are
     * scheduled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (locationTimer != null) {
            locationTimer.stop();
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // 地图点击，自动隐藏任务层
        if (getContext() == null) {
            return;
        }
        if (tasksLayer.getVisibility() == View.VISIBLE) {
            showOrHideTaskLayer(false, true);
            if (rippleMarker != null) {
                rippleMarker.setVisible(false);
            }
        }
        // The selected icon shrinks back and the selection is forgotten even when the panel was
        // already hidden.
        if (selectedTask != null) {
            selectedTask.updateIcon(false);
            selectedTask = null;
        }
    }

    /**
     * Creates the shared ring marker on first use: flat, at z-index -100, not clickable, with its
     * icon from the skin. A null layer hides it. Otherwise the ring moves to the task and plays a
     * 1000 ms grow to 1.5 with a fade to 0, restarting at each end while the task's marker is
     * visible and rippleSet still exists.
     */
    private void showRippleMarker(TaskMarker layer) {
        if (rippleMarker == null) {
            int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
            MarkerOptions rippleMarkerOptions = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromPath(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/" +
                            "UI_config" + SkinResourceLoader.getSkinBean().getMapUi().getMapUi().getMarkerWaterRipple()))
                    .setFlat(true)
                    .zIndex(-100)
                    .anchor(0.5f, 0.5f);

            rippleMarker = aMap.addMarker(rippleMarkerOptions);
            rippleMarker.setClickable(false);
        }
        if (layer == null) {
            rippleMarker.setVisible(false);
            return;
        }
        rippleMarker.setVisible(true);
        rippleMarker.setPosition(layer.position);
        rippleMarker.setObject(layer);
        if (rippleSet == null) {
            rippleScale = new ScaleAnimation(0f, 1.5f, 0f, 1.5f);
            rippleAlpha = new AlphaAnimation(1.0f, 0.0f);
            rippleSet = new AnimationSet(true);
        }
        // The set is reused across restarts and is given the scale and alpha parts again on each
        // call.
        rippleSet.addAnimation(rippleScale);
        rippleSet.addAnimation(rippleAlpha);
        rippleSet.setInterpolator(new DecelerateInterpolator());
        rippleSet.setDuration(1000);
        rippleSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationEnd() {
                if (layer.isMarkerVisible() && rippleSet != null) {
                    showRippleMarker(layer);
                }
            }
        });
        rippleMarker.setAnimation(rippleSet);
        rippleMarker.startAnimation();
    }

    /**
     * Placement waits for a post so the projection and container are laid out, and any finger
     * already on this marker is removed first. The finger is ConvertUtils.dp2px(76 * 0.875) wide and ConvertUtils.dp2px(76)
     * tall. It is centred on a centre-anchored marker's point and raised by ConvertUtils.dp2px(20) for other
     * markers, the same rule updateFingerPosition uses.
     */
    private void markerHandAnimation(Marker marker, LatLng latLng, boolean anchorCenter) {
        if (marker == null || rootView == null || getActivity() == null) {
            return;
        }
        if (fingerViews == null) {
            fingerViews = new HashMap<>();
        }
        RelativeLayout containerView =
                rootView.findViewById(R.id.fl_map_container);
        if (containerView == null) {
            return;
        }

        // 关闭容器裁剪，使手指提示在边缘处也能完整显示
        containerView.setClipChildren(false);
        containerView.setClipToPadding(false);

        // 在布局完成后根据标记点的屏幕位置放置手指提示
        containerView.post(() -> {
            if (getActivity() == null) {
                return;
            }

            FrameLayout finger = fingerViews.get(marker);
            if (finger != null) {
                containerView.removeView(finger);
            }

            Point screenPoint = aMap.getProjection().toScreenLocation(latLng);

            int targetWidth = ConvertUtils.dp2px(76 * 0.875f);
            int targetHeight = ConvertUtils.dp2px(76);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(targetWidth, targetHeight);
            finger = new FrameLayout(getActivity());

            ImageView image = new ImageView(getActivity());
            // The image starts at alpha 0 and is stretched to fill the finger frame.
            image.setAlpha(0.0f);
            image.setImageResource(R.drawable.finger);
            image.setScaleType(ImageView.ScaleType.FIT_XY);

            FrameLayout.LayoutParams imageParams =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            finger.addView(image, imageParams);

            finger.setClipChildren(false);
            finger.setClipToPadding(false);

            containerView.addView(finger, params);

            int offsetY = anchorCenter ? 0 : ConvertUtils.dp2px(20);
            finger.setX(screenPoint.x - targetWidth / 2f);
            finger.setY(screenPoint.y - offsetY);
            // Registered in fingerViews so updateFingerPosition can move it with the camera and
            // onMarkerClick can hide it.
            fingerViews.put(marker, finger);

            // Bouncing starts after one more post, and is skipped if the image has been detached
            // by then.
            finger.post(() -> {
                if (image.getParent() == null) {
                    return;
                }
                AnimationHelper.startBouncing(image, null);
            });
        });
    }

    /**
     * Null until the first guide is placed; showMarkerGuide uses that null to schedule the first
     * set, and onMarkerClick empties the map but leaves it non-null.
     */
    Map<Marker, FrameLayout> fingerViews;


    /**
     * Called on each camera change. It uses the finger's measured width and treats an anchorV of
     * 0.5 as a centre anchor, which matches the anchor addToMap sets for isAnchorCenter tasks.
     */
    private void updateFingerPosition() {
        if (fingerViews == null || fingerViews.isEmpty()) {
            return;
        }
        for (Map.Entry<Marker, FrameLayout> entry : fingerViews.entrySet()) {
            Marker key = entry.getKey();
            FrameLayout finger = entry.getValue();
            Point point = aMap.getProjection().toScreenLocation(key.getPosition());
            finger.setX(point.x - finger.getWidth() / 2f);
            if (key.getAnchorV() == 0.5f) {
                finger.setY(point.y);
            } else {
                finger.setY(point.y - ConvertUtils.dp2px(20));
            }
        }
    }

    /**
     * True only when both the panel and the pager are visible, and false before the views exist.
     */
    @Override
    public boolean getLocationPagerVisibility() {
        return locationPager != null && tasksLayer != null && locationPager.getVisibility() == View.VISIBLE && tasksLayer.getVisibility() == View.VISIBLE;
    }

    /**
     * Pairs a location task with its AMap marker. equals compares only the tasks, which is how the
     * list helpers find the stored instance for a freshly parsed bean. position uses the real
     * coordinates, not the virtual ones.
     */
    public class TaskMarker {

        public LocationTaskBean task;
        LatLng position;
        Marker marker;
        /**
         * Set once the drop animation has finished; after that showWithDelay only toggles
         * visibility.
         */
        boolean animated;
        /**
         * Decoded GIF frames keyed by local path, filled by loadGifFrames on a background thread.
         */
        Map<String, ArrayList<BitmapDescriptor>> gifFrames = new HashMap<>();
        /**
         * Passed to setPeriod for multi-frame icons; it stays 300 until a GIF's first-frame delay
         * replaces it.
         */
        int framePeriod = 300;

        TaskMarker(LocationTaskBean task) {
            this.task = task;
            position = new LatLng(task.getLaititude(), task.getLongtitude());
        }

        /**
         * Returns the icon frames for this task, or null when there is no context or a GIF is
         * still being decoded, in which case callers keep the current icon. A finished location
         * task always gets the skin's complete icon. Otherwise the result is the skin marker
         * scaled by size, a locally stored custom icon, or the skin marker while a missing remote
         * icon downloads.
         */
        private ArrayList<BitmapDescriptor> buildIconFrames(Marker _mk, boolean scale) {
            if (getContext() == null) {
                return null;
            }
            ArrayList<BitmapDescriptor> ret = new ArrayList<>();
            int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
            // By precedence this is (trip set and not finished) or (task not finished). It is
            // false only for a finished task in a finished or missing trip, and both outcomes give
            // a finished task the complete icon.
            boolean completeTask =
                    getTrip() != null && !getTrip().isFinish() || !task.isLocationtaskFinish();
            if (completeTask) {
                if (task.isLocationtaskFinish()) {
                    ret.add(BitmapDescriptorFactory.fromPath(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/" +
                            "UI_config" + SkinResourceLoader.getSkinBean().getMapUi().getMapUi().getMarkerCompleteImagePath()));
                    return ret;
                }
                String icon = task.getIcon();
                if (StringUtils.isEmpty(icon)) {
                    Bitmap b =
                            BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/" +
                                    "UI_config" + SkinResourceLoader.getSkinBean().getMapUi().getMapUi().getMarkerImagePath());
                    // The size has a floor of 40 and gets +10 when enlarged. The skin bitmap is
                    // scaled by w / 40 only for trigger modes 0 and 1: size 30 when selected gives
                    // 50 and a factor of 1.25, while size 40 unselected gives 1 and no copy.
                    int w = Math.max(task.getSize(), 40);
                    if (scale) {
                        w += 10;
                    } else {
                        w = Math.max(task.getSize(), 40);
                    }
                    float s = w / 40f;
                    if (s != 1f && (task.getTriggerMode() == 0 || task.getTriggerMode() == 1)) {
                        Matrix mx = new Matrix();
                        mx.postScale(s, s);
                        Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), mx,
                                true);
                        if (!b.isRecycled()) {
                            b.recycle();
                        }
                        ret.add(BitmapDescriptorFactory.fromBitmap(b2));
                    } else {
                        ret.add(BitmapDescriptorFactory.fromBitmap(b));
                    }
                } else {
                    try {
                        String url = HttpRequestHelper.imageBaseUrl + icon;
                        String parentDir = mActivity.getExternalFilesDir("resource").getPath() + "/" + getTrip().getMyTripModelId();
                        String iconFileName = url.substring(url.lastIndexOf("/") + 1);
                        String localPath = parentDir + "/" + iconFileName;

                        // The local copy is the external "resource" folder, then the trip model
                        // id, then the URL's last segment. Only http or https URLs are downloaded,
                        // on the cached thread pool and not again while the URL is in
                        // downloadingUrls; the skin marker is used meanwhile.
                        if (!FileUtils.isFileExists(localPath)) {
                            // 本地没有图标文件且为网络地址时，异步下载，先显示默认图标
                            if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                                markerIconUrls.put(_mk, url);
                                if (!downloadingUrls.contains(url)) {
                                    downloadingUrls.add(url);
                                    ThreadUtils.getCachedPool().execute(() -> downloadIcon(url, parentDir, iconFileName));
                                }
                            }
                            ret.add(BitmapDescriptorFactory.fromPath(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/" +
                                    "UI_config" + SkinResourceLoader.getSkinBean().getMapUi().getMapUi().getMarkerImagePath()));
                            return ret;
                        }


                        // GIF icons come from gifFrames once decoded. Until then a new thread
                        // decodes them and applies the icon again, and null is returned for now.
                        if (localPath.toLowerCase().endsWith(".gif")) {
                            ArrayList<BitmapDescriptor> bmps = gifFrames.get(localPath);
                            if (bmps != null) {
                                return bmps;
                            }
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    loadGifFrames(localPath);
                                    ArrayList<BitmapDescriptor> loaded = gifFrames.get(localPath);
                                    if (loaded != null && !loaded.isEmpty()) {
                                        applyIcon(_mk);
                                    }
                                }
                            }.start();
                            return null;

                        } else {
                            // The bounds are decoded first to choose a sample size: a 300 x 200
                            // icon with a 100 px target gives max(round(2.0), round(3.0)) = 3. An
                            // icon smaller than the target on either side, judged by its original
                            // size, is then scaled to a square with the target as its side,
                            // without filtering.
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(localPath, opts);
                            int iconHeight = opts.outHeight;
                            int iconWidth = opts.outWidth;
                            int w = Math.max(task.getSize(), 40);
                            if (scale) {
                                w += 10;
                            }
                            int targetIconSize = DensityUtil.dp2px(getContext(), w);
                            int inSampleSize = 1;
                            if (iconHeight > targetIconSize || iconWidth > targetIconSize) {
                                final float target = targetIconSize;
                                inSampleSize = Math.max(Math.round(iconHeight / target), Math.round(iconWidth / target));
                            }
                            opts.inSampleSize = inSampleSize;
                            opts.inJustDecodeBounds = false;
                            Bitmap iconBitmap = BitmapFactory.decodeFile(localPath, opts);
                            if (iconHeight < targetIconSize || iconWidth < targetIconSize) {
                                iconBitmap =
                                        Bitmap.createScaledBitmap(iconBitmap, targetIconSize, targetIconSize,
                                                false);
                            }
                            ret.add(BitmapDescriptorFactory.fromBitmap(iconBitmap));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ret.add(BitmapDescriptorFactory.fromPath(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/" +
                                "UI_config" + SkinResourceLoader.getSkinBean().getMapUi().getMapUi().getMarkerImagePath()));
                    }
                }
            } else {
                ret.add(BitmapDescriptorFactory.fromPath(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/" +
                        "UI_config" + SkinResourceLoader.getSkinBean().getMapUi().getMapUi().getMarkerCompleteImagePath()));
                return ret;
            }
            return ret;
        }

        /**
         * Runs on the cached pool, and MarkerDownloadCallback receives this TaskMarker.
         */
        private void downloadIcon(
                final String icon, final String parentDir, final String iconFileName) {

            DownloadManager3.getInstance().download(icon, parentDir, iconFileName,
                    new MarkerDownloadCallback(this));
        }

        // GIF动画图像相关
        private void loadGifFrames(String gifLocalPath) {
            // Waits on Glide's future for the file's bytes, so it runs on the thread that
            // buildIconFrames starts. Each frame is scaled so its width becomes max(size, 40) dp,
            // with the height in proportion: at density 3 and size 40, a 60 px wide frame is
            // doubled.
            if (getContext() == null) {
                return;
            }
            if (!gifLocalPath.toLowerCase().endsWith(".gif")) {
                return;
            }
            byte[] gifData = null;
            Future<byte[]> future =
                    Glide.with(getContext()).as(byte[].class).load(gifLocalPath).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).submit(100, 100);
            try {
                gifData = future.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (gifData == null) {
                return;
            }
            GifBitmapProvider provider =
                    new GifBitmapProvider(Glide.get(getContext()).getBitmapPool());
            StandardGifDecoder gifDecoder = new StandardGifDecoder(provider);
            gifDecoder.read(gifData);
            gifDecoder.advance();// move to first frame
            // The first frame's delay times 60 / 1000, rounded; a delay of 100 ms gives 6.
            framePeriod = Math.round(gifDecoder.getNextDelay() * 60 / 1000f);
            ArrayList<BitmapDescriptor> frames = new ArrayList<>();
            // Frames that decode as null are skipped, so the list can be shorter than the frame
            // count.
            for (int i = 0; i < gifDecoder.getFrameCount(); i++) {
                Bitmap frame = gifDecoder.getNextFrame();
                if (frame != null) {
                    int h = frame.getHeight();
                    int w = frame.getWidth();
                    int size = task.getSize() < 40 ? 40 : task.getSize();
                    float scale = (float) DensityUtil.dp2px(getContext(), size) / w;
                    if (scale != 1f) {
                        Matrix mx = new Matrix();
                        mx.postScale(scale, scale);
                        Bitmap b2 = Bitmap.createBitmap(frame, 0, 0, w, h, mx, false);
                        if (!frame.isRecycled()) {
                            frame.recycle();
                        }
                        frames.add(BitmapDescriptorFactory.fromBitmap(b2));
                    } else {
                        frames.add(BitmapDescriptorFactory.fromBitmap(frame));
                    }
                }
                gifDecoder.advance();
            }
            gifFrames.put(gifLocalPath, frames);
        }

        /**
         * Creates the marker hidden, to be revealed later by showWithDelay, and links it back to
         * this object so taps resolve to the task. Finished tasks sit at z-index -1000, and a null
         * icon result leaves the map's default icon.
         */
        void addToMap() {
            marker = aMap.addMarker(new MarkerOptions().position(position)
                    .title(task.getLocationDesc())
                    .visible(false)
                    .infoWindowEnable(false));
            if (task.isAnchorCenter()) {
                marker.setAnchor(0.5f, 0.5f);
            }
            ArrayList<BitmapDescriptor> icons = buildIconFrames(marker, false);
            if (icons != null) {
                if (icons.size() == 1) {
                    marker.setIcon(icons.get(0));
                } else {
                    marker.setIcons(icons);
                    marker.setPeriod(framePeriod);
                }
            }
            marker.setObject(this);
            if (task.isFinished()) {
                marker.setZIndex(-1000);
            }
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof TaskMarker) {
                TaskMarker layer = (TaskMarker) o;
                return task.equals(layer.task);
            }
            return super.equals(o);
        }


        boolean isMarkerVisible() {
            return marker == null ? false : marker.isVisible();
        }

        /**
         * Used on refresh for an existing marker: it sets new normal-size icon frames, then drops
         * finished tasks to z-index -10 and brings the others to the top. With a null m, addToMap
         * creates and dresses this object's marker and nothing else runs.
         */
        void applyIcon(Marker m) {
            if (m == null) {
                addToMap();
            }
            if (m != null) {
                ArrayList<BitmapDescriptor> icons = buildIconFrames(m, false);
                if (icons != null) {
                    if (icons.size() == 1) {
                        m.setIcon(icons.get(0));
                    } else {
                        m.setIcons(icons);
                        m.setPeriod(framePeriod);
                    }
                }
                if (task.isFinished()) {
                    m.setZIndex(-10);
                } else {
                    m.setToTop();
                }
            }
        }

        /**
         * Redraws the icon enlarged (true) or at normal size, creating the marker first when there
         * is none.
         */
        void updateIcon(boolean scale) {
            if (marker == null) {
                addToMap();
            }
            ArrayList<BitmapDescriptor> icons = buildIconFrames(marker, scale);
            if (icons != null) {
                if (icons.size() == 1) {
                    marker.setIcon(icons.get(0));
                } else {
                    marker.setIcons(icons);
                    marker.setPeriod(framePeriod);
                }
            }
        }

        /**
         * Takes the marker off the map and forgets it, so the next refresh or icon update creates
         * a new hidden one.
         */
        void removeMarker() {
            if (marker == null) {
                return;
            }
            marker.remove();
            marker = null;
        }

        /**
         * Places the marker at the top screen edge above its point, then slides it down to the
         * real position over 500 ms, accelerating. At the end it pins the exact position, sets
         * animated and starts the pulse loop. Visibility is set when the slide starts, following
         * showFinishedIcon or iconShow.
         */
        private void animateDrop() {
            Point sp = aMap.getProjection().toScreenLocation(position);
            sp.y = 0;
            LatLng ll = aMap.getProjection().fromScreenLocation(sp);
            marker.setPosition(ll);
            Animation tAnim = new TranslateAnimation(position);
            tAnim.setInterpolator(new AccelerateInterpolator());
            tAnim.setDuration(500);
            tAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart() {
                }

                @Override
                public void onAnimationEnd() {
                    marker.setPosition(position);
                    animated = true;
                    startPulseAnimation(marker);
                }
            });
            marker.setAnimation(tAnim);
            marker.startAnimation();
            if (task.isFinished()) {
                marker.setVisible(task.showFinishedIcon());
            } else {
                marker.setVisible(task.iconShow());
            }
        }

        /**
         * Requires the marker to exist. A hidden marker that has dropped before is simply shown by
         * the task's rule, and one that has not drops after delay ms. An already visible finished
         * marker stops pulsing.
         */
        void showWithDelay(long delay) {
            if (!marker.isVisible()) {
                if (animated) {
                    if (task.isFinished()) {
                        marker.setVisible(task.showFinishedIcon());
                    } else {
                        marker.setVisible(task.iconShow());
                    }
                } else {
                    mapView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animateDrop();
                        }
                    }, delay);
                }
            } else {
                if (task.isFinished()) {
                    stopMarkerAnimation(marker);
                }
            }
        }

        /**
         * Replaces the task and recomputes the point; the map marker moves only when
         * refreshMarkersToMap next sets its position.
         */
        void updateTask(LocationTaskBean locationTasks) {
            this.task = locationTasks;
            position = new LatLng(task.getLaititude(), task.getLongtitude());
        }

    }
}
