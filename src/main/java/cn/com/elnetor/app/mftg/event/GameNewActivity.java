/*
 * Hosts the in-game screen of a trip. A map page always stays at the base of the fragment
 * container, and other pages such as clues, tasks, compass, team package, messages and trip end
 * are added above it by string tag. The trip, team, last GPS fix, rank, current location task and
 * top page are held in static fields so pages can read them through static getters. showFragment
 * and removeFragment keep currentFragment, the visible fragments and the top and bottom bars in
 * step, and pages drive them through requestAppear and requestDisappear. AMap location updates go
 * to compass pages and the map, while EventBus events, server pushes and a countdown end the trip,
 * open the review screen or reload the team.
 */
package cn.com.elnetor.app.mftg.event;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.activity.MainActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.funbase.CloudEvent;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.TTLocationBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.TripRankBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.NavigationBarHelper;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.CompassFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.CompassHelpFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.CompleteOfficialTripBottomFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.CompleteOfficialTripFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.LocationTaskFinishFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.MapFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.NewClueFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.TaskCompassFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.TaskDetailFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.TaskHistoryFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.TasksListFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.TeamCompleteDetailFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.TeamPackageFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.TopBarInfo;
import cn.com.elnetor.app.mftg.view.game.fragment.TripEndFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.TripMessageFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.mftg.view.plot.PlotBean;
import cn.com.elnetor.app.mftg.view.plot.PlotDialogFragment;
import cn.com.elnetor.app.mftg.view.plot.Story;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.FileUtils;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.List;

import app.net.RequestHelper;
import store.BundleStore;

public class GameNewActivity extends BaseActivity implements OnFragmentAppearListener, OnMapFragmentListener,
        OnRequestClueInfoListener, OnCompassFragmentListener, OnTaskSelectListener, OnTaskDetailListener,
        AMapLocationListener, View.OnClickListener {

    /**
     * Pages that implement this receive every touch on the activity through dispatchTouchEvent,
     * before normal dispatch.
     */
    public interface TouchListener {
        void onTouchEvent(MotionEvent event);
    }

    /**
     * A weak reference lets static code reach the activity without keeping a destroyed one alive.
     * getInstance returns null once the activity is collected or after onDestroy clears it.
     */
    private static WeakReference<GameNewActivity> instance;
    /**
     * The static fields outlive any one activity. onCreate resets the rank, the current location
     * task and the current page, and reloads the trip and team. msMyGPS is never reset, so it
     * keeps the last fix until a new successful one arrives.
     */
    private static TripBean mTrip;
    private static TeamInfoBean myTeam;
    private static LatLng msMyGPS;
    private static TripRankBean mRankBean;
    private static LocationTaskBean mCurrentLocationTaskBean;
    /**
     * This is the topmost page other than the map, or null while only the map is showing;
     * refreshTopBar shows the bottom bar only when it is null.
     */
    private static BaseGameFragment currentFragment;
    /**
     * Both arrays receive the package icon's screen x and y in onWindowFocusChanged, so they hold
     * the same point.
     */
    public static int[] pivotPoint = new int[2];
    public static int[] popupLocation = new int[2];

    private FragmentManager mFragmentManager;
    private MapFragment mapFragment;
    private HttpProxyCacheServer proxy;
    private AMapLocationClient mLocationClient;
    private CountDownTimer tripTimer;
    /**
     * This flag ensures onTripFinished shows the end page only once per activity, whichever of the
     * server or the countdown reports first.
     */
    private boolean tripFinished;

    private View topBar;
    private ImageView backIv;
    private TextView titleTv;
    private TextView rightTv;
    private TextView timerTv;
    private View bottomBar;
    private ImageView packageIv;
    private ImageView messageIv;

    public static GameNewActivity getInstance() {
        if (instance != null) {
            GameNewActivity activity = instance.get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    public static TripBean getTrip() {
        return mTrip;
    }

    public static TeamInfoBean getMyTeam() {
        return myTeam;
    }

    public static LatLng getMyGPS() {
        return msMyGPS;
    }

    public static TripRankBean getTripRank() {
        return mRankBean;
    }

    public static void setTripRank(TripRankBean rankBean) {
        mRankBean = rankBean;
    }

    public static LocationTaskBean getCurrentLocationTaskBean() {
        return mCurrentLocationTaskBean;
    }

    public static void setCurrentLocationTask(LocationTaskBean locationTaskBean) {
        mCurrentLocationTaskBean = locationTaskBean;
    }

    public static Fragment getCurrentFragment() {
        return currentFragment;
    }

    public HttpProxyCacheServer getProxy() {
        // The proxy is read from and stored on the activity held by instance, so callers share one
        // cache server that is created on first use.
        if (instance.get().proxy == null) {
            instance.get().proxy = newProxy();
        }
        return instance.get().proxy;
    }

    private HttpProxyCacheServer newProxy() {
        // Each trip model gets its own cache folder under the app's external "resource" directory,
        // so a trip must be loaded before the first call.
        String cachePath = getExternalFilesDir("resource").getPath() + "/" + getTrip().getMyTripModelId();
        return new HttpProxyCacheServer.Builder(this)
                .cacheDirectory(FileUtils.getFileByPath(cachePath))
                .fileNameGenerator(proxyUrl -> {
                    // The cache file name is the URL's last path segment with any query removed.
                    // For example, ".../media/intro.mp4?t=5" becomes "intro.mp4", so URLs
                    // differing only in query or directory share one cached file.
                    String name = proxyUrl.substring(proxyUrl.lastIndexOf("/") + 1);
                    if (name.contains("?")) {
                        name = name.substring(0, name.indexOf("?"));
                    }
                    return name;
                })
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fragments are not restored (their state sits in the saved-state registry, not under
        // "android:support:fragments"): restored pages would lack their listeners and mapFragment.
        super.onCreate(null);
        // Although onCreate is given no saved state, the method still uses savedInstanceState;
        // fragments are recreated fresh from showFragment below.
        setContentView(R.layout.activity_game_new);
        instance = new WeakReference<>(this);
        // These statics may still hold values from an earlier game session, so they are cleared
        // before any page can read them.
        currentFragment = null;
        mCurrentLocationTaskBean = null;
        mRankBean = null;
        EventBus.getDefault().register(this);
        needJobSchedule();

        // The trip is taken from the "bundle.trip" entry first, falling back to BundleStore's
        // currentTrip.
        mTrip = (TripBean) BundleStore.getInstance().get("bundle.trip");
        if (mTrip == null) {
            mTrip = BundleStore.getInstance().currentTrip;
        }
        myTeam = (TeamInfoBean) BundleStore.getInstance().get("bundle.my.team");

        mFragmentManager = getSupportFragmentManager();
        topBar = findViewById(R.id.game_top_bar);
        backIv = findViewById(R.id.game_back_iv);
        titleTv = findViewById(R.id.game_title_tv);
        rightTv = findViewById(R.id.game_right_tv);
        timerTv = findViewById(R.id.game_timer_tv);
        bottomBar = findViewById(R.id.game_bottom_bar);
        packageIv = findViewById(R.id.game_package_iv);
        messageIv = findViewById(R.id.game_message_iv);
        backIv.setOnClickListener(this);
        rightTv.setOnClickListener(this);
        packageIv.setOnClickListener(this);
        messageIv.setOnClickListener(this);

        // The AMap location client must have privacy display and consent recorded before it is
        // constructed. Its constructor can throw, so all setup sits in one try block, and a
        // failure leaves mLocationClient null or unstarted.
        try {
            AMapLocationClient.updatePrivacyShow(this, true, true);
            AMapLocationClient.updatePrivacyAgree(this, true);
            mLocationClient = new AMapLocationClient(this);
            mLocationClient.setLocationListener(this);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // Updates are requested every 1000 ms in high-accuracy mode, and each arrives in
            // onLocationChanged.
            option.setInterval(1000);
            mLocationClient.setLocationOption(option);
            mLocationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This check runs after EventBus registration and location start, so finishing here still
        // depends on onDestroy to unregister and stop the client.
        if (mTrip == null || myTeam == null) {
            finish();
            return;
        }
        // The map is always the first page, shown without animation. It becomes mapFragment, and
        // currentFragment stays null.
        showFragment(false, "map", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (tripTimer != null) {
            tripTimer.cancel();
        }
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        // The statics are cleared only if they still point at this activity. A newer instance
        // created before this one is destroyed keeps its state.
        if (instance != null && this == instance.get()) {
            instance = null;
            currentFragment = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Screen coordinates are only valid once the window is laid out, which is why they are
        // taken when focus changes.
        packageIv.getLocationOnScreen(pivotPoint);
        packageIv.getLocationOnScreen(popupLocation);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are forwarded but not consumed: super.dispatchTouchEvent still runs for every
        // event.
        if (currentFragment instanceof TouchListener) {
            ((TouchListener) currentFragment).onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the top page first. If its handleBack declines, the page is removed. The
        // map is asked only when no page is on top, and the activity closes only if the map also
        // declines.
        if (currentFragment != null) {
            if (!currentFragment.handleBack()) {
                removeFragment(currentFragment.getViewTag(), true);
            }
            return;
        }
        if (mapFragment != null && mapFragment.handleBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.game_back_iv) {
            onBackPressed();
        } else if (id == R.id.game_right_tv) {
            // The top-right button belongs to the current page; while only the map shows, clicks
            // do nothing.
            if (currentFragment != null) {
                currentFragment.setOnTopRightIconClick();
            }
        } else if (id == R.id.game_package_iv) {
            showFragment(true, "team_package", false);
        } else if (id == R.id.game_message_iv) {
            showFragment(true, "team_message", false, mTrip);
        }
    }

    /**
     * This maps a tag to a new page and adds it to fragment_host under that tag in the caller's
     * transaction. "map" also sets mapFragment, and "trip_finish_bottom" registers the new page
     * for the map's screenshots. An unknown tag returns null and adds nothing.
     */
    private BaseGameFragment createFragmentByTag(FragmentTransaction transaction, String tag) {
        BaseGameFragment fragment;
        switch (tag) {
            case "map":
                mapFragment = MapFragment.newInstance(this);
                mapFragment.setOnTaskSelectListener(this);
                fragment = mapFragment;
                break;
            case "clue":
                fragment = NewClueFragment.newInstance(this);
                break;
            case "task_list": {
                TasksListFragment tasksListFragment = TasksListFragment.newInstance();
                tasksListFragment.setOnTaskSelectListener(this);
                fragment = tasksListFragment;
                break;
            }
            case "task_detail": {
                TaskDetailFragment taskDetailFragment = TaskDetailFragment.newInstance();
                taskDetailFragment.setOnTaskDetailListener(this);
                fragment = taskDetailFragment;
                break;
            }
            case "compass":
                fragment = CompassFragment.newInstance(this);
                break;
            case "task_compass":
                fragment = TaskCompassFragment.newInstance(this);
                break;
            case "compass_help":
                fragment = CompassHelpFragment.newInstance();
                break;
            case "team_rank_detail":
                fragment = TeamCompleteDetailFragment.newInstance();
                break;
            case "trip_finish":
                fragment = CompleteOfficialTripFragment.newInstance();
                break;
            case "trip_finish_bottom": {
                CompleteOfficialTripBottomFragment bottomFragment = CompleteOfficialTripBottomFragment.newInstance();
                if (mapFragment != null) {
                    mapFragment.setMapScreenShotLinstener(bottomFragment);
                }
                fragment = bottomFragment;
                break;
            }
            case "view_trip_end_dialog":
                fragment = TripEndFragment.newInstance();
                break;
            case "task_history":
                fragment = TaskHistoryFragment.newInstance();
                break;
            case "team_package":
                fragment = TeamPackageFragment.newInstance();
                break;
            case "team_message":
                fragment = TripMessageFragment.newInstance();
                break;
            case "locationtask_finish":
                fragment = LocationTaskFinishFragment.newInstance();
                break;
            default:
                fragment = null;
                break;
        }
        if (fragment != null) {
            transaction.add(R.id.fragment_host, fragment, tag);
        }
        return fragment;
    }

    /**
     * With create false, this only looks up an existing page. With create true, it creates the
     * page if missing and passes params to it, whether it was found or newly created.
     */
    private BaseGameFragment findFragmentByTag(FragmentTransaction transaction, String tag, boolean create, Object... params) {
        BaseGameFragment fragment = (BaseGameFragment) mFragmentManager.findFragmentByTag(tag);
        if (!create) {
            return fragment;
        }
        if (fragment == null) {
            fragment = createFragmentByTag(transaction, tag);
        }
        if (fragment != null) {
            fragment.setParameters(params);
        }
        return fragment;
    }

    /**
     * Two cases depend on isPopWith. Showing the map hides every other page, or removes them all
     * when isPopWith is true, and then clears currentFragment. Showing any other page makes it
     * current; with isPopWith and an existing current page, all other non-map pages are removed.
     * Without isPopWith, the previous page stays added and visible under the new one.
     */
    private void showFragment(boolean withAnimation, String tag, boolean isPopWith, Object... params) {
        // Transactions on a finishing or destroyed activity are skipped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Tags are compared ignoring case. Re-requesting the current page only updates its
        // parameters, then either unhides it or refreshes its data, so it is not added twice.
        if (currentFragment != null && currentFragment.getViewTag().equalsIgnoreCase(tag)) {
            currentFragment.setParameters(params);
            if (currentFragment.isHidden()) {
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.show(currentFragment);
                transaction.commitAllowingStateLoss();
            } else {
                currentFragment.refreshData();
            }
            refreshTopBar();
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        BaseGameFragment fragment = findFragmentByTag(transaction, tag, true, params);
        if (fragment == null) {
            return;
        }
        fragment.setAppearWithAnimation(withAnimation);
        transaction.show(fragment);
        if (fragment instanceof MapFragment) {
            for (Fragment page : mFragmentManager.getFragments()) {
                if (page instanceof BaseGameFragment && !(page instanceof MapFragment)) {
                    ((BaseGameFragment) page).setDisappearWithAnimation(page == currentFragment);
                    if (isPopWith) {
                        transaction.remove(page);
                    } else {
                        transaction.hide(page);
                    }
                }
            }
            currentFragment = null;
            // After a pop back to the map, the map reloads its data because the removed pages may
            // have changed it.
            if (isPopWith) {
                fragment.refreshData();
            }
        } else {
            // For example, onLocationFinished shows "locationtask_finish" with isPopWith true, so
            // any task detail or compass pages above the map are removed and only the map and the
            // finish page remain.
            if (currentFragment != null && isPopWith) {
                for (Fragment page : mFragmentManager.getFragments()) {
                    if (page instanceof BaseGameFragment && !(page instanceof MapFragment) && page != fragment) {
                        ((BaseGameFragment) page).setDisappearWithAnimation(page == currentFragment);
                        transaction.remove(page);
                    }
                }
            }
            currentFragment = fragment;
        }
        // commitAllowingStateLoss avoids an exception if this runs after the activity's state was
        // saved, at the cost of that change not being kept in the saved state.
        transaction.commitAllowingStateLoss();
        refreshTopBar();
    }

    private void removeFragment(String tag, boolean animation) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        BaseGameFragment fragment = findFragmentByTag(transaction, tag, false);
        // The map can never be removed this way, and unknown tags are ignored.
        if (fragment == null || fragment instanceof MapFragment) {
            return;
        }
        fragment.setDisappearWithAnimation(animation);
        transaction.remove(fragment);
        // When the removed page was on top, the last other page in the fragment list becomes
        // current. It is shown without animation and refreshed. If no other page remains,
        // currentFragment stays null and the map is the top page.
        if (currentFragment != null && currentFragment.getViewTag().equalsIgnoreCase(tag)) {
            currentFragment = null;
            List<Fragment> fragments = mFragmentManager.getFragments();
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment page = fragments.get(i);
                if (page instanceof BaseGameFragment && page != fragment && !(page instanceof MapFragment)) {
                    currentFragment = (BaseGameFragment) page;
                    currentFragment.setAppearWithAnimation(false);
                    transaction.show(currentFragment);
                    currentFragment.refreshData();
                    break;
                }
            }
        }
        transaction.commitAllowingStateLoss();
        refreshTopBar();
    }

    private void refreshTopBar() {
        // The top bar shows the current page's settings, or the map's when no page is on top.
        // Nothing changes if neither is available or the page returns no info.
        BaseGameFragment fragment = currentFragment != null ? currentFragment : mapFragment;
        if (fragment == null || topBar == null) {
            return;
        }
        TopBarInfo info = fragment.getTopBarInfo();
        if (info == null) {
            return;
        }
        backIv.setVisibility(info.backIconStatus == TopBarInfo.BackIconStatus.INVISIBLE ? View.INVISIBLE : View.VISIBLE);
        titleTv.setText(StringUtils.isEmpty(info.title) ? "" : info.title);
        rightTv.setVisibility(info.rightButtonVisiable ? View.VISIBLE : View.GONE);
        if (info.rightButtonText != null) {
            rightTv.setText(info.rightButtonText);
        }
        // The bottom bar with the package and message buttons is visible only while the map is the
        // top page.
        bottomBar.setVisibility(currentFragment == null ? View.VISIBLE : View.GONE);
    }

    private boolean isShowPlotDialog() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("PlotDialogFragment");
        if (fragment == null) {
            return false;
        }
        // A plot dialog counts as showing only if it is both added and visible, not merely found
        // by tag.
        return fragment.isAdded() && fragment.isVisible();
    }

    private void jumpAlonePlot(TaskBean taskBean) {
        // The task's story info is parsed as JSON, and only the first entry of its list is played.
        // If the list is missing or empty, no dialog opens.
        PlotBean plotBean = new Gson().fromJson(taskBean.getStoryInfo(), PlotBean.class);
        List<PlotBean.Ra> raList = plotBean.getRa();
        if (raList != null && raList.size() > 0) {
            List<Story.Storys> storysList = raList.get(0).getStorys();
            String storyId = raList.get(0).getStoryId();
            PlotDialogFragment plotDialogFragment = PlotDialogFragment.newInstance(storysList, getTrip(), getMyTeam(), getCurrentLocationTaskBean(), taskBean, storyId, 2, 1, true, this, getSupportFragmentManager());
            // Posting defers show() to a later turn of the calling thread's looper instead of
            // running inside the current callback.
            new Handler().post(() -> plotDialogFragment.show(getSupportFragmentManager(), "PlotDialogFragment"));
        }
    }

    /**
     * EventBus delivers this on the main thread. Type 0 opens the finish bottom page and pops
     * every other page. Type 2 opens the review screen with the trip's and team's details. Any
     * other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cloudEvent(CloudEvent event) {
        if (event.type == 0) {
            showFragment(true, "trip_finish_bottom", true);
        } else if (event.type == 2) {
            Intent intent = new Intent(this, GameReviewActivity.class);
            intent.putExtra("tripId", mTrip.getId());
            intent.putExtra("teamId", myTeam.getId());
            intent.putExtra("tripModelId", mTrip.getMyTripModelId());
            intent.putExtra("ossUrl", mTrip.getOssUrl());
            intent.putExtra("endPoint", mTrip.getEndPoint());
            intent.putExtra("bucketName", mTrip.getBucketName());
            intent.putExtra("mapStyle", mTrip.getMapStyle());
            intent.putExtra("tripName", mTrip.getTitle());
            intent.putExtra("isTest", myTeam.isTest());
            // isStartRecord is true exactly when the event carries an empty url.
            intent.putExtra("isStartRecord", StringUtils.isEmpty(event.url));
            startActivity(intent);
        }
    }

    @Override
    protected void onUpdateData(Object data) {
        if (data == null || mTrip == null) {
            return;
        }
        // Server pushes marked "over" are ignored. A push for this player's team triggers a
        // refetch of the team, whose reply arrives in onSuccess.
        if (data instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) data;
            if (jsonObject.optBoolean("over")) {
                return;
            }
            // A missing "teamid" reads as 0 and matches only a trip whose team id is 0.
            if (jsonObject.optLong("teamid", 0L) == mTrip.getMyTeamId()) {
                RequestHelper.getInstance().getMyTeam(mTrip, this);
            }
        }
    }

    @Override
    public void onSuccess(String content, String path, int id) {
        super.onSuccess(content, path, id);
        // Replies whose path starts with "api/mobile/teams/" replace myTeam. If parsing yields
        // null, the previous team is kept.
        if (path != null && path.startsWith("api/mobile/teams/")) {
            TeamInfoBean team = TasktourApplication.getGson().fromJson(content, TeamInfoBean.class);
            if (team != null) {
                myTeam = team;
            }
        }
    }

    @Override
    protected void onJobSchedule(Message msg) {
        super.onJobSchedule(msg);
        // Each scheduled job reloads the map's data.
        requestMapRefresh();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location == null) {
            return;
        }
        // Only a successful fix updates msMyGPS and the compass pages. The map below still
        // receives every location, including failed ones.
        if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            msMyGPS = new LatLng(location.getLatitude(), location.getLongitude());
            if (currentFragment instanceof CompassFragment) {
                ((CompassFragment) currentFragment).updateMyLocation(msMyGPS);
            } else if (currentFragment instanceof TaskCompassFragment) {
                ((TaskCompassFragment) currentFragment).updateMyLocation(msMyGPS);
            }
        }
        // The map is only given locations once its view exists, which avoids calls before it has
        // been created.
        if (mapFragment != null && mapFragment.getView() != null) {
            mapFragment.onLocationChange(location);
        }
    }

    @Override
    public void requestAppear(String fragmentTag, boolean animate, boolean addToBackStack, Object... args) {
        // The listener's addToBackStack flag is passed as isPopWith. When true, it removes other
        // pages; the FragmentManager back stack is not used.
        showFragment(animate, fragmentTag, addToBackStack, args);
    }

    @Override
    public void requestDisappear(String fragmentTag, boolean animate, Object... args) {
        removeFragment(fragmentTag, animate);
    }

    @Override
    public void requestGoBackToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // These flags return to the existing MainActivity below this one, finishing the activities
        // above it, including this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void requestTopBarRefresh() {
        refreshTopBar();
    }

    @Override
    public void onTripFinished(int code) {
        // Only codes 10000 and 10003 end the trip, and only once. The countdown uses 10003 when it
        // runs out.
        if ((code == 10000 || code == 10003) && !tripFinished) {
            tripFinished = true;
            if (mTrip != null) {
                mTrip.setFinish(true);
            }
            if (tripTimer != null) {
                tripTimer.cancel();
                tripTimer = null;
            }
            // The ending code is passed to the trip-end page as its parameter.
            showFragment(true, "view_trip_end_dialog", false, code);
        }
    }

    @Override
    public void requestMapRefresh() {
        if (mapFragment != null) {
            mapFragment.refreshData();
        }
    }

    @Override
    public void onNeedHelp(int code, Object... args) {
    }

    @Override
    public String getCurrentFragmentTag() {
        if (currentFragment != null) {
            return currentFragment.getViewTag();
        }
        return null;
    }

    @Override
    public void onRequestSmallScreenVideo() {
        // Leaving full-screen video brings back the top bar and the normal navigation bar
        // handling.
        topBar.setVisibility(View.VISIBLE);
        NavigationBarHelper.attach(this);
    }

    @Override
    public void onRequestFullScreenVideo(boolean smallVideoWithVConsole) {
        topBar.setVisibility(View.GONE);
        NavigationBarHelper.attachWithFlag(this, true);
    }

    @Override
    public void onRequestAutoHideDialog(String msg) {
        showAutoDismissDialog(msg);
    }

    @Override
    public void requestCheckPermission() {
        // The warning dialog appears if either the coarse or the fine location permission is
        // missing.
        if (!(checkLocaPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                && checkLocaPermission(Manifest.permission.ACCESS_FINE_LOCATION))) {
            showPermissionDialog(R.string.permission_location_not_permission);
        }
    }

    @Override
    public void scheduleJob(long timeDelay) {
        startJobSchedule(timeDelay);
    }

    @Override
    public void onClueChange() {
        if (currentFragment instanceof NewClueFragment) {
            currentFragment.refreshData();
        }
    }

    @Override
    public void onRefreshDataFinished() {
    }

    @Override
    public void onTimer(long hour) {
        // Any running countdown is cancelled first, so a finished trip also stops its timer before
        // returning.
        if (tripTimer != null) {
            tripTimer.cancel();
        }
        if (mTrip != null && mTrip.isFinish()) {
            return;
        }
        timerTv.setVisibility(View.VISIBLE);
        // The parameter's value is used as milliseconds. Negative values become 0, and then the
        // countdown finishes at once and ends the trip. Each tick shows whole seconds left:
        // 3725000 ms becomes 3725 seconds.
        tripTimer = new CountDownTimer(Math.max(hour, 0), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerTv.setText(StringUtils.formatDurationHms(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                timerTv.setText(StringUtils.formatDurationHms(0));
                // Running out of time ends the trip with code 10003; tripFinished stops this from
                // repeating a finish already reported by the server.
                onTripFinished(10003);
            }
        };
        tripTimer.start();
    }

    @Override
    public List<TaskBean> requestClueInfo() {
        // Clue pages get their task list from the map; the result is null while there is no map
        // page.
        if (mapFragment != null) {
            return mapFragment.getClueList();
        }
        return null;
    }

    @Override
    public void onRequestNavigation(LatLng position) {
        if (position != null) {
            // Navigation starts from the last GPS fix, labelled as the current location, or from
            // no start point if there has been no fix yet.
            CommonUtil.navigationTo(this, msMyGPS != null ?
                    new TTLocationBean(msMyGPS.latitude, msMyGPS.longitude, getString(R.string.current_location)) : null,
                    new TTLocationBean(position.latitude, position.longitude, ""));
        }
    }

    @Override
    public void onTaskSelected(TaskBean taskBean) {
        if (taskBean == null) {
            return;
        }
        // Story tasks open the plot dialog unless one is already showing. "ingore" and "finish"
        // tasks open history, and "unlock" tasks open details; any other status does nothing.
        if ("STORY".equals(taskBean.type)) {
            if (!isShowPlotDialog()) {
                jumpAlonePlot(taskBean);
            }
        } else if ("ingore".equalsIgnoreCase(taskBean.status) || "finish".equalsIgnoreCase(taskBean.status)) {
            showFragment(true, "task_history", false, taskBean);
        } else if ("unlock".equalsIgnoreCase(taskBean.status)) {
            showFragment(true, "task_detail", false, taskBean);
        }
    }

    @Override
    public void onLocationFinished(LocationTaskBean locationTaskBean, String gameResult, int resultKarma) {
        // The finish page pops all other pages. The map then reloads and hides its location-task
        // pager.
        showFragment(false, "locationtask_finish", true, gameResult, resultKarma);
        if (mapFragment != null) {
            mapFragment.refreshData();
            mapFragment.hideLoactionTaskPagerAfterLocationTaskFinished();
        }
    }

    @Override
    public void onTimerStart() {
        // Starting the trip timer also reloads the map.
        requestMapRefresh();
    }
}
