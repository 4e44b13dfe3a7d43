package cn.com.elnetor.app.mftg.catchone.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.activity.MainActivity;
import cn.com.elnetor.app.mftg.catchone.dialog.PursuitOrderDialog;
import cn.com.elnetor.app.mftg.catchone.fragment.TasksListTraceFragment;
import cn.com.elnetor.app.mftg.catchone.fragment.TraceFragment;
import cn.com.elnetor.app.mftg.catchone.fragment.TraceTaskDetailFragment;
import cn.com.elnetor.app.mftg.catchone.fragment.TraceTeamPackageFragment;
import cn.com.elnetor.app.mftg.catchone.funbase.ClickPursuitOrderContinueBean;
import cn.com.elnetor.app.mftg.funbase.CheckEvent;
import cn.com.elnetor.app.mftg.funbase.JumpFinishFragmentEvent;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.TripRankBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.BreakRuleEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.TraceCatchUserEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.TraceFinishScapeEvent;
import cn.com.elnetor.app.mftg.notification.NetBroadcastReceiver;
import cn.com.elnetor.app.mftg.receiver.NetChangeListener;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.GpsStateMonitor;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.view.dialog.CheckDialog;
import cn.com.elnetor.app.mftg.view.dialog.InterceptDialog;
import cn.com.elnetor.app.mftg.view.dialog.NetWorkDialog;
import cn.com.elnetor.app.mftg.view.dialog.PersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.mftg.view.dialog.TestClearDialog;
import cn.com.elnetor.app.mftg.view.dialog.TraceLoadingDialog;
import cn.com.elnetor.app.mftg.view.dialog.TrackerPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.mftg.view.plot.PlotBean;
import cn.com.elnetor.app.mftg.view.plot.PlotDialogFragment;
import cn.com.elnetor.app.mftg.view.plot.Story;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import store.BundleStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestHelper;

/**
 * 追捕游戏页（单逃犯）：地图、任务、背包；逃犯(traceType 1)与追捕者(traceType 2)
 */
public class TraceActivity extends BaseActivity implements AMapLocationListener, OnFragmentAppearListener,
        OnTaskSelectListener, OnTaskDetailListener, View.OnClickListener, NetChangeListener {

    public static int[] position = new int[2];
    public static int[] trackerPosition = new int[2];
    public static int outLineTime;
    public static int violationsTime;

    private static WeakReference<TraceActivity> instance;
    private static TripBean mTrip;
    private static TeamInfoBean myTeam;
    private static LatLng msMyGPS;
    private static TripRankBean mRankBean;
    private static LocationTaskBean mCurrentLocationTaskBean;
    private static BaseGameFragment currentFragment;

    private HttpProxyCacheServer proxy;
    private FragmentManager mFragmentManager;
    private TraceFragment traceFragment;
    private final List<MyTouchListener> myTouchListeners = new ArrayList<>();

    private AMapLocationClient mLocationClient;
    private NetBroadcastReceiver netBroadcastReceiver;

    private int mCreatedType;
    private int mapStyle;
    private int traceType;
    private int saftyTime;
    private TraceTeamTripSummary myTraceTeamTrip;
    private boolean pursuitOrderShown;

    private View titleRl, backMap, bacRl, center, placeRl;
    private View formalLl;
    private TextView testTv, textTitle, count_down_tv, trace_time_finish_tv;
    private View fugitives_bottom_buttons, tracker_bottom_buttons;
    private ImageView fugitives_package_iv, tracker_package_iv;

    private CountDownTimer safeAreaCloseTimer;
    private CountDownTimer safeAreaOpenTimer;

    private CheckDialog checkDialog;
    private NetWorkDialog netWorkDialog;
    private InterceptDialog interceptDialog;
    private PersonEscapeOrInterceptDialog personEscapeOrInterceptDialog;
    private TrackerPersonEscapeOrInterceptDialog trackerPersonEscapeOrInterceptDialog;
    private TestClearDialog testClearDialog;
    private TraceLoadingDialog traceLoadingDialog;

    /**
     * 逃犯关闭 GPS 时开始违规倒计时（CheckDialog 类型 3）
     */
    private final GpsStateMonitor.GpsListener gpsListener = enable -> runOnUiThread(() -> {
        if (traceType != 1) return;
        if (!enable) {
            showCheckDialog(3);
        } else if (BluetoothAdapter.getDefaultAdapter() != null && !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            showCheckDialog(2);
        } else if (checkDialog != null && checkDialog.isShowing()) {
            checkDialog.dismiss();
        }
    });

    /**
     * 逃犯关闭蓝牙时开始违规倒计时（CheckDialog 类型 2）
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (traceType != 1) return;
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_OFF) {
                showCheckDialog(2);
            } else if (state == BluetoothAdapter.STATE_ON) {
                android.location.LocationManager lm = (android.location.LocationManager) getSystemService(LOCATION_SERVICE);
                if (lm != null && !lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                    showCheckDialog(3);
                } else if (checkDialog != null && checkDialog.isShowing()) {
                    checkDialog.dismiss();
                }
            }
        }
    };

    public static TraceActivity getInstance() {
        if (instance != null) {
            TraceActivity activity = instance.get();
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
        if (instance.get().proxy == null) {
            instance.get().proxy = newProxy();
        }
        return instance.get().proxy;
    }

    private HttpProxyCacheServer newProxy() {
        String cachePath = getExternalFilesDir("resource").getPath() + "/" + getTrip().getMyTripModelId();
        return new HttpProxyCacheServer.Builder(this)
                .cacheDirectory(FileUtils.getFileByPath(cachePath))
                .fileNameGenerator(proxyUrl -> {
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
        // "android:support:fragments").
        super.onCreate(null);
        setContentView(R.layout.activity_trace);
        instance = new WeakReference<>(this);
        ImmersionBar.with(this).statusBarDarkFont(false).init();
        EventBus.getDefault().register(this);

        mCreatedType = getIntent().getIntExtra("mCreatedType", 1);
        mapStyle = getIntent().getIntExtra("mapStyle", 1);

        try {
            AMapLocationClient.updatePrivacyShow(this, true, true);
            AMapLocationClient.updatePrivacyAgree(this, true);
            mLocationClient = new AMapLocationClient(this);
            mLocationClient.setLocationListener(this);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setInterval(1000);
            mLocationClient.setLocationOption(option);
            mLocationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }

        netBroadcastReceiver = new NetBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(netBroadcastReceiver, intentFilter);
        netBroadcastReceiver.setListener(this);
        registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        mFragmentManager = getSupportFragmentManager();
        titleRl = findViewById(R.id.titleRl);
        backMap = findViewById(R.id.backMap);
        bacRl = findViewById(R.id.bacRl);
        formalLl = findViewById(R.id.formalLl);
        testTv = findViewById(R.id.testTv);
        textTitle = findViewById(R.id.textTitle);
        center = findViewById(R.id.center);
        count_down_tv = findViewById(R.id.count_down_tv);
        trace_time_finish_tv = findViewById(R.id.trace_time_finish_tv);
        placeRl = findViewById(R.id.placeRl);
        fugitives_bottom_buttons = findViewById(R.id.fugitives_bottom_buttons);
        tracker_bottom_buttons = findViewById(R.id.tracker_bottom_buttons);
        fugitives_package_iv = findViewById(R.id.fugitives_package_iv);
        tracker_package_iv = findViewById(R.id.tracker_package_iv);
        findViewById(R.id.fugitives_package).setOnClickListener(this);
        findViewById(R.id.tracker_package).setOnClickListener(this);
        findViewById(R.id.tracker_intercept).setOnClickListener(this);
        backMap.setOnClickListener(view -> onBackPressed());
        bacRl.setOnClickListener(view -> onBackPressed());

        if (mCreatedType == 0) {
            testTv.setVisibility(View.GONE);
            formalLl.setVisibility(View.VISIBLE);
        } else {
            testTv.setVisibility(View.VISIBLE);
            formalLl.setVisibility(View.GONE);
        }

        // 行动与团队：先取 BundleStore，再取 intent
        mTrip = (TripBean) BundleStore.getInstance().get("bundle.trip");
        myTeam = (TeamInfoBean) BundleStore.getInstance().get("bundle.my.team");
        if (mTrip == null) {
            mTrip = getIntent().getParcelableExtra("bundle.trip");
        }
        if (myTeam == null) {
            myTeam = getIntent().getParcelableExtra("bundle.my.team");
        }
        if (mTrip == null) {
            mTrip = BundleStore.getInstance().currentTrip;
            if (mTrip == null) {
                String mTripId = (String) BundleStore.getInstance().get("bundle.trip.id");
                if (!StringUtils.isEmpty(mTripId)) {
                    RequestHelper.getInstance().getTripDetailByCode(mTripId, this);
                }
                return;
            }
        }
        if (myTeam == null) {
            RequestHelper.getInstance().getMyTeam(mTrip, this);
            return;
        }
        RequestHelper.getInstance().getTraceTeamTripSummary(mTrip, myTeam, 0, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GpsStateMonitor.getInstance().addListener(TraceActivity.class.getName(), gpsListener).register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GpsStateMonitor.getInstance().removeListener(TraceActivity.class.getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        try {
            unregisterReceiver(netBroadcastReceiver);
            unregisterReceiver(bluetoothReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        if (safeAreaCloseTimer != null) safeAreaCloseTimer.cancel();
        if (safeAreaOpenTimer != null) safeAreaOpenTimer.cancel();
        if (checkDialog != null) checkDialog.dismiss();
        if (netWorkDialog != null) netWorkDialog.dismiss();
        if (interceptDialog != null) interceptDialog.dismiss();
        if (proxy != null) proxy.shutdown();
        if (instance != null && this == instance.get()) {
            instance = null;
        }
        currentFragment = null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        fugitives_package_iv.getLocationOnScreen(position);
        tracker_package_iv.getLocationOnScreen(trackerPosition);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (MyTouchListener listener : myTouchListeners) {
            listener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void registerMyTouchListener(MyTouchListener listener) {
        myTouchListeners.add(listener);
    }

    public void unRegisterMyTouchListener(MyTouchListener listener) {
        myTouchListeners.remove(listener);
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick(v, 800)) return;
        SoundManager.getInstance(this).playSound(6);
        int id = v.getId();
        if (id == R.id.fugitives_package || id == R.id.tracker_package) {
            String hideCooling = myTraceTeamTrip != null ? myTraceTeamTrip.getData().getHideCooling() : null;
            showFragment(true, "team_trace_package", false, traceType, hideCooling);
        } else if (id == R.id.tracker_intercept) {
            // 追捕者拦截：以锁定目标为对象
            if (myTraceTeamTrip == null || myTraceTeamTrip.getData().getFugitives() == null
                    || myTraceTeamTrip.getData().getFugitives().isEmpty()) {
                return;
            }
            TraceTeamTripSummary.DataBean.FugitivesBean fugitive = myTraceTeamTrip.getData().getFugitives().get(0);
            if (interceptDialog == null) {
                interceptDialog = new InterceptDialog(this, mTrip, myTeam, fugitive.getIbeacon(), fugitive.getUserId());
            } else {
                interceptDialog.setInfo(mTrip, myTeam, fugitive.getIbeacon(), fugitive.getUserId());
            }
            if (!interceptDialog.isShowing()) {
                interceptDialog.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // 当前页自己处理返回（多为关闭自己）；未处理时测试行动询问是否保留进度
        if (currentFragment != null && currentFragment.handleBack()) {
            return;
        }
        if (mCreatedType != 0) {
            showClearTestDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showClearTestDialog() {
        if (testClearDialog == null) {
            testClearDialog = new TestClearDialog(this);
        }
        testClearDialog.setCancelable(false);
        testClearDialog.setCanceledOnTouchOutside(false);
        TextView textView = testClearDialog.findViewById(R.id.text);
        Button keep = testClearDialog.findViewById(R.id.clear_btn);
        Button leave = testClearDialog.findViewById(R.id.ok_btn);
        leave.setOnClickListener(v -> {
            testClearDialog.dismiss();
            finish();
        });
        keep.setOnClickListener(v -> {
            if (traceLoadingDialog == null) traceLoadingDialog = new TraceLoadingDialog(this);
            traceLoadingDialog.setCancelable(false);
            traceLoadingDialog.setCanceledOnTouchOutside(false);
            if (!traceLoadingDialog.isShowing()) traceLoadingDialog.show();
            RequestHelper.getInstance().teamActionAsync("LEAVE", myTeam, mTrip, this);
        });
        textView.setText(R.string.keep_test_progress);
        testClearDialog.show();
    }

    private void checkMenuViewVisiable() {
        if (isDestroyed() || isFinishing()) return;
        if (traceType == 1) {
            fugitives_bottom_buttons.setVisibility(View.VISIBLE);
            tracker_bottom_buttons.setVisibility(View.GONE);
        } else if (traceType == 2) {
            fugitives_bottom_buttons.setVisibility(View.GONE);
            tracker_bottom_buttons.setVisibility(View.VISIBLE);
        }
        titleRl.setVisibility(View.VISIBLE);
    }

    private BaseGameFragment createFragmentByTag(FragmentTransaction transaction, String tag) {
        BaseGameFragment fragment;
        switch (tag) {
            case "trace_map":
                traceFragment = TraceFragment.newInstance(this);
                traceFragment.setOnTaskSelectListener(this);
                fragment = traceFragment;
                break;
            case "trace_task_list": {
                TasksListTraceFragment taskListFragment = TasksListTraceFragment.newInstance();
                taskListFragment.setOnTaskSelectListener(this);
                fragment = taskListFragment;
                break;
            }
            case "task_trace_detail": {
                TraceTaskDetailFragment taskDetailFragment = TraceTaskDetailFragment.newInstance();
                taskDetailFragment.setOnTaskDetailListener(this);
                fragment = taskDetailFragment;
                break;
            }
            case "team_trace_package":
                fragment = TraceTeamPackageFragment.newInstance(this);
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

    private void showFragment(boolean withAnimation, String tag, boolean isPopWith, Object... params) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (currentFragment != null && currentFragment.getViewTag().equalsIgnoreCase(tag)) {
            currentFragment.setParameters(params);
            if (currentFragment.isHidden()) {
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.show(currentFragment);
                checkMenuViewVisiable();
                transaction.commitAllowingStateLoss();
            } else {
                currentFragment.refreshData();
            }
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        BaseGameFragment fragment = (BaseGameFragment) mFragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = createFragmentByTag(transaction, tag);
        }
        if (fragment == null) {
            return;
        }
        fragment.setParameters(params);
        fragment.setAppearWithAnimation(withAnimation);
        transaction.show(fragment);
        if (fragment instanceof TraceFragment) {
            // 地图是底层，回到地图时移除（或隐藏）其上的页面
            backMap.setVisibility(View.VISIBLE);
            bacRl.setVisibility(View.GONE);
            for (Fragment page : mFragmentManager.getFragments()) {
                if (page instanceof BaseGameFragment && !(page instanceof TraceFragment)) {
                    ((BaseGameFragment) page).setDisappearWithAnimation(page == currentFragment);
                    if (isPopWith) {
                        transaction.remove(page);
                    } else {
                        transaction.hide(page);
                    }
                }
            }
            if (isPopWith) {
                currentFragment = null;
            }
        } else {
            if (currentFragment != null && isPopWith) {
                for (Fragment page : mFragmentManager.getFragments()) {
                    if (page instanceof BaseGameFragment && !(page instanceof TraceFragment) && page != fragment) {
                        ((BaseGameFragment) page).setDisappearWithAnimation(page == currentFragment);
                        transaction.remove(page);
                    }
                }
            }
            if (fragment instanceof TraceTeamPackageFragment) {
                backMap.setVisibility(View.VISIBLE);
                bacRl.setVisibility(View.GONE);
                if (traceType == 1) {
                    fugitives_package_iv.setImageResource(R.mipmap.package_small_select_icon);
                } else if (traceType == 2) {
                    tracker_package_iv.setImageResource(R.mipmap.package_small_select_icon);
                }
            } else {
                backMap.setVisibility(View.GONE);
                bacRl.setVisibility(View.VISIBLE);
            }
            currentFragment = fragment;
        }
        checkMenuViewVisiable();
        transaction.commitAllowingStateLoss();
    }

    private void removeFragment(String tag, boolean animation) {
        if (isFinishing() || isDestroyed()) return;
        BaseGameFragment fragment = (BaseGameFragment) mFragmentManager.findFragmentByTag(tag);
        if (fragment == null) return;
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (fragment instanceof TraceTeamPackageFragment) {
            fugitives_package_iv.setImageResource(R.mipmap.package_small_icon);
            tracker_package_iv.setImageResource(R.mipmap.package_small_icon);
        }
        fragment.setDisappearWithAnimation(animation);
        transaction.remove(fragment);
        if (fragment instanceof TraceFragment) {
            traceFragment = null;
        }
        // 当前页被移除时，由上往下找下一个页面；到地图则回到地图
        if (currentFragment != null && currentFragment.getViewTag().equalsIgnoreCase(tag)) {
            currentFragment = null;
            backMap.setVisibility(View.VISIBLE);
            bacRl.setVisibility(View.GONE);
            List<Fragment> fragments = mFragmentManager.getFragments();
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment fra = fragments.get(i);
                if (fra instanceof BaseGameFragment && !((BaseGameFragment) fra).getViewTag().equalsIgnoreCase(tag)) {
                    if (!(fra instanceof TraceFragment)) {
                        currentFragment = (BaseGameFragment) fra;
                        currentFragment.setAppearWithAnimation(false);
                        transaction.show(currentFragment);
                        currentFragment.refreshData();
                        backMap.setVisibility(View.GONE);
                        bacRl.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }
        checkMenuViewVisiable();
        transaction.commitAllowingStateLoss();
    }

    private boolean isShowPlotDialog() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("PlotDialogFragment");
        return fragment != null && fragment.isAdded() && fragment.isVisible();
    }

    private void jumpAlonePlot(TaskBean taskBean) {
        PlotBean plotBean = new Gson().fromJson(taskBean.getStoryInfo(), PlotBean.class);
        List<PlotBean.Ra> raList = plotBean.getRa();
        if (raList != null && raList.size() > 0) {
            List<Story.Storys> storysList = raList.get(0).getStorys();
            String storyId = raList.get(0).getStoryId();
            PlotDialogFragment plotDialogFragment = PlotDialogFragment.newInstance(storysList, getTrip(), getMyTeam(),
                    getCurrentLocationTaskBean(), taskBean, storyId, 2, 2, true, this, getSupportFragmentManager());
            new Handler().post(() -> plotDialogFragment.show(getSupportFragmentManager(), "PlotDialogFragment"));
        }
    }

    private void showCheckDialog(int type) {
        if (mTrip == null || myTeam == null) return;
        if (checkDialog == null) {
            checkDialog = new CheckDialog(this, mTrip, myTeam, type, false);
        } else {
            checkDialog.setInfo(type);
            checkDialog.startProgress(false);
        }
        checkDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        if (!checkDialog.isShowing()) {
            checkDialog.show();
        }
    }

    private void jumpToGameOver() {
        BundleStore.getInstance().put("bundle.trip", mTrip);
        BundleStore.getInstance().put("bundle.my.team", myTeam);
        Intent intent = new Intent(this, GameOverActivity.class);
        intent.putExtra("traceType", traceType);
        intent.putExtra("mCreatedType", mCreatedType);
        startActivity(intent);
        finish();
    }

    /**
     * 只处理本行动本队的消息
     */
    private boolean isMyTeamEvent(int tripId, int teamId) {
        return mTrip != null && myTeam != null && mTrip.getId() == tripId && myTeam.getId() == teamId;
    }

    private void showResultDialog(String fugitiveAvatar, String trackerAvatar, String fugitiveName, String fugitiveOid,
                                  String trackerName, int style, int resultType) {
        if (traceType == 1) {
            if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) return;
            if (checkDialog != null && checkDialog.isShowing()) checkDialog.dismiss();
            personEscapeOrInterceptDialog = new PersonEscapeOrInterceptDialog(mTrip, myTeam, this, fugitiveAvatar,
                    trackerAvatar, fugitiveName, fugitiveOid, trackerName, style, resultType);
            personEscapeOrInterceptDialog.show();
        } else if (traceType == 2) {
            if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) return;
            if (interceptDialog != null && interceptDialog.isShowing()) interceptDialog.dismiss();
            trackerPersonEscapeOrInterceptDialog = new TrackerPersonEscapeOrInterceptDialog(mTrip, myTeam, this,
                    fugitiveAvatar, trackerAvatar, fugitiveName, fugitiveOid, trackerName, style, resultType);
            trackerPersonEscapeOrInterceptDialog.show();
        }
    }

    /**
     * 逃犯被抓：逃犯看到失败（1），追捕者看到成功（1）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceCatchUserEvent(TraceCatchUserEvent event) {
        if (!isMyTeamEvent(event.getTripid(), event.getTeamid())) return;
        TraceCatchUserEvent.ActiondataBean data = event.getActiondata();
        mTrip.setFinish(true);
        showResultDialog(data.getAvatar(), data.getTrackerAvatar(), data.getUsername(),
                data.getFugitive() != null ? data.getFugitive().getOid() : "", data.getTrackerUsername(), 1, -1);
    }

    /**
     * 逃犯逃脱成功：逃犯看到成功（2），追捕者看到失败（2）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceFinishScapeEvent(TraceFinishScapeEvent event) {
        if (!isMyTeamEvent(event.getTripid(), event.getTeamid())) return;
        TraceFinishScapeEvent.ActiondataBean data = event.getActiondata();
        mTrip.setFinish(true);
        showResultDialog(data.getAvatar(), data.getTrackerAvatar(), data.getUsername(),
                data.getFugitive() != null ? data.getFugitive().getOid() : "", data.getTrackerUsername(), 2, -1);
    }

    /**
     * 逃犯违规（resultType 3-7）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void breakRuleEvent(BreakRuleEvent event) {
        if (!isMyTeamEvent(event.getTripid(), event.getTeamid())) return;
        BreakRuleEvent.ActiondataBean data = event.getActiondata();
        int resultType = -1;
        try {
            resultType = Integer.parseInt(data.getResultType());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        mTrip.setFinish(true);
        showResultDialog(data.getAvatar(), data.getTrackerAvatar(), data.getUsername(),
                data.getFugitive() != null ? data.getFugitive().getOid() : "", data.getTrackerUsername(), 4, resultType);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void jumpFinishFragmentEvent(JumpFinishFragmentEvent event) {
        if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
            personEscapeOrInterceptDialog.dismiss();
        }
        if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
            trackerPersonEscapeOrInterceptDialog.dismiss();
        }
        jumpToGameOver();
    }

    /**
     * 违规弹窗上点击：重新检查，条件恢复则关闭
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkEvent(CheckEvent event) {
        if (event.getCheckType() == 2) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && adapter.isEnabled() && checkDialog != null && checkDialog.isShowing()) {
                checkDialog.dismiss();
            }
        } else if (event.getCheckType() == 3) {
            android.location.LocationManager lm = (android.location.LocationManager) getSystemService(LOCATION_SERVICE);
            if (lm != null && lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                    && checkDialog != null && checkDialog.isShowing()) {
                checkDialog.dismiss();
            }
        }
    }

    /**
     * 追捕令上“锁定”：进入地图
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clickPursuitOrderContinue(ClickPursuitOrderContinueBean event) {
        if (traceFragment == null) {
            showFragment(false, "trace_map", true, traceType, mapStyle, mCreatedType);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location == null) return;
        if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            msMyGPS = new LatLng(location.getLatitude(), location.getLongitude());
            if (traceFragment != null) {
                traceFragment.onLocationChange(location);
            }
            // 上传我的位置，供对方雷达与地图使用
            if (myTraceTeamTrip != null && mTrip != null && myTeam != null && msMyGPS.latitude != 0 && msMyGPS.longitude != 0) {
                JSONObject json = new JSONObject();
                try {
                    json.put("traceType", traceType);
                    json.put("userName", myTraceTeamTrip.getData().getName());
                    json.put("oid", myTraceTeamTrip.getData().getOid());
                    json.put("tripId", mTrip.getId());
                    json.put("teamId", myTeam.getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestHelper.getInstance().uploadUserLocation(mTrip.getId(), myTeam.getId(),
                        UserInfoBean.getMyInfo().getId(), myTraceTeamTrip.getData().getImage(),
                        System.currentTimeMillis(), String.format("%.6f", msMyGPS.latitude),
                        String.format("%.6f", msMyGPS.longitude), json, this);
            }
        } else {
            LogUtils.e("AmapError", "location Error, ErrCode:" + location.getErrorCode() + ", errInfo:" + location.getErrorInfo());
        }
    }

    /**
     * 逃犯断网：提示在 outLineTime 内恢复
     */
    @Override
    public void onNetChange(int netMobile) {
        if (traceType != 1) return;
        if (netMobile == -1) {
            if (netWorkDialog == null) {
                netWorkDialog = new NetWorkDialog(this);
            }
            if (!netWorkDialog.isShowing()) {
                netWorkDialog.show();
            }
        } else {
            if (netWorkDialog != null && netWorkDialog.isShowing()) {
                netWorkDialog.dismiss();
                netWorkDialog = null;
            }
            if (mTrip != null && myTeam != null) {
                RequestHelper.getInstance().getTraceTeamTripSummary(mTrip, myTeam, 0, this);
            }
        }
    }

    @Override
    public void onError(String error, String url, int actionId) {
        super.onError(error, url, actionId);
        if (traceLoadingDialog != null && traceLoadingDialog.isShowing()) {
            traceLoadingDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(String result, String url, int actionId) {
        super.onSuccess(result, url, actionId);
        if (url.startsWith("api/mobile/trace-team-trip-summary")) {
            LogUtils.e(result);
            TraceTeamTripSummary summary = new Gson().fromJson(result, TraceTeamTripSummary.class);
            if (summary == null || summary.getCode() != 0 || summary.getData() == null) {
                placeRl.setVisibility(View.GONE);
                return;
            }
            myTraceTeamTrip = summary;
            TraceTeamTripSummary.DataBean data = summary.getData();
            traceType = data.getMyType();
            // 违规时长为 0 时按 300 秒
            violationsTime = data.getViolationsTime() == 0 ? 300 : data.getViolationsTime();
            outLineTime = data.getOutLineTime();
            saftyTime = data.getSaftyTime();
            checkMenuViewVisiable();
            if (mTrip.getFinish()) {
                jumpToGameOver();
                return;
            }
            if (traceType == 1) {
                android.location.LocationManager lm = (android.location.LocationManager) getSystemService(LOCATION_SERVICE);
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null && !adapter.isEnabled()) {
                    showCheckDialog(2);
                } else if (lm != null && !lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                    showCheckDialog(3);
                }
            }
            if (traceFragment == null) {
                // 追捕者先看追捕令，锁定后进入地图
                if (traceType == 2 && !pursuitOrderShown && data.getFugitives() != null && !data.getFugitives().isEmpty()) {
                    pursuitOrderShown = true;
                    TraceTeamTripSummary.DataBean.FugitivesBean fugitive = data.getFugitives().get(0);
                    PursuitOrderDialog dialog = new PursuitOrderDialog(this, "TraceActivity", mTrip.getId(),
                            fugitive.getImage(), fugitive.getName(), fugitive.getOid(), null, mCreatedType);
                    dialog.show();
                } else {
                    showFragment(false, "trace_map", true, traceType, mapStyle, mCreatedType);
                }
            }
            if (mCreatedType == 0) {
                startCountDown(data);
            }
            placeRl.setVisibility(View.GONE);
        } else if (url.startsWith("api/mobile/trips/simpleTripDetail")) {
            mTrip = new Gson().fromJson(result, TripBean.class);
            if (mTrip != null) {
                RequestHelper.getInstance().getMyTeam(mTrip, this);
            }
        } else if (url.startsWith("api/mobile/teams/action?type=LEAVE")) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.optInt("errorCode") == 0) {
                    if (traceLoadingDialog != null && traceLoadingDialog.isShowing()) {
                        traceLoadingDialog.dismiss();
                        traceLoadingDialog = null;
                    }
                    if (testClearDialog != null && testClearDialog.isShowing()) {
                        testClearDialog.dismiss();
                        testClearDialog = null;
                    }
                    try {
                        BundleStore.getInstance().remove(mTrip);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SPUtils.getInstance("TRACE_COMMAND").clear();
                    SPUtils.getInstance("FIRST_TASK_BRIEF").clear();
                    finish();
                } else {
                    if (traceLoadingDialog != null && traceLoadingDialog.isShowing()) {
                        traceLoadingDialog.dismiss();
                    }
                    XToastUtil.showTraceTextToast(this, getString(R.string.clear_trip_fail));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/teams")) {
            TeamInfoBean team = new Gson().fromJson(result, TeamInfoBean.class);
            if (team != null && mTrip != null) {
                myTeam = team;
                RequestHelper.getInstance().getTraceTeamTripSummary(mTrip, myTeam, 0, this);
            }
        }
    }

    /**
     * 正式行动：安全区开放倒计时（到 结束时间-saftyTime 分钟），随后安全区关闭倒计时（到结束时间），结束进入结算
     */
    private void startCountDown(TraceTeamTripSummary.DataBean data) {
        if (safeAreaCloseTimer != null || safeAreaOpenTimer != null) return;
        if (data.getEndTime() == null) return;
        long remain = TimeUtils.date2Millis(data.getEndTime()) - TimeUtils.getNowMills();
        if (remain <= 0) {
            center.setVisibility(View.GONE);
            trace_time_finish_tv.setVisibility(View.VISIBLE);
            return;
        }
        long safeMillis = saftyTime * 60L * 1000L;
        if (remain > safeMillis) {
            textTitle.setText(R.string.safe_zone_open);
            safeAreaCloseTimer = new CountDownTimer(remain - safeMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    count_down_tv.setText(formatMillis(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    startSafeAreaClosed(safeMillis);
                }
            }.start();
        } else {
            startSafeAreaClosed(remain);
        }
    }

    private void startSafeAreaClosed(long millis) {
        textTitle.setText(R.string.safe_zone_close);
        safeAreaOpenTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                count_down_tv.setText(formatMillis(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                center.setVisibility(View.GONE);
                trace_time_finish_tv.setVisibility(View.VISIBLE);
                jumpToGameOver();
            }
        }.start();
    }

    /**
     * 90061000 毫秒显示 "25:01:01"；不足一小时显示 "mm:ss"
     */
    static String formatMillis(long millis) {
        long hours = millis / (60 * 60 * 1000);
        long minute = millis % (60 * 60 * 1000) / (60 * 1000);
        long second = millis % (60 * 1000) / 1000;
        String mm = minute > 9 ? String.valueOf(minute) : "0" + minute;
        String ss = second > 9 ? String.valueOf(second) : "0" + second;
        if (hours > 0) {
            return (hours > 9 ? String.valueOf(hours) : "0" + hours) + ":" + mm + ":" + ss;
        }
        return mm + ":" + ss;
    }

    @Override
    public void onTaskSelected(TaskBean bean) {
        if (bean == null) return;
        if ("STORY".equals(bean.type)) {
            if (!isShowPlotDialog()) {
                jumpAlonePlot(bean);
            }
        } else if ("unlock".equalsIgnoreCase(bean.status)) {
            showFragment(false, "task_trace_detail", false, bean);
        }
    }

    @Override
    public void onLocationFinished(LocationTaskBean locationTaskBean, String gameResult, int resultKarma) {
        showFragment(false, "trace_map", true);
        if (traceFragment != null) {
            traceFragment.refreshData();
        }
    }

    @Override
    public void onTimerStart() {
    }

    @Override
    public void requestAppear(String fragmentTag, boolean animate, boolean addToBackStack, Object... args) {
        showFragment(animate, fragmentTag, addToBackStack, args);
    }

    @Override
    public void requestDisappear(String fragmentTag, boolean animate, Object... args) {
        removeFragment(fragmentTag, animate);
    }

    @Override
    public void requestGoBackToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void requestTopBarRefresh() {
        checkMenuViewVisiable();
    }

    @Override
    public void onTripFinished(int code) {
        // 10000 for a fugitive marks the trip finished; other codes change nothing
        if (code == 10000 && traceType == 1 && mTrip != null) {
            mTrip.setFinish(true);
        }
    }

    @Override
    public void requestMapRefresh() {
        if (traceFragment != null) {
            traceFragment.refreshData();
        }
    }

    @Override
    public void onNeedHelp(int code, Object... args) {
    }

    @Override
    public String getCurrentFragmentTag() {
        return currentFragment != null ? currentFragment.getViewTag() : null;
    }

    @Override
    public void onRequestSmallScreenVideo() {
    }

    @Override
    public void onRequestFullScreenVideo(boolean smallVideoWithVConsole) {
    }

    @Override
    public void onRequestAutoHideDialog(String msg) {
        showAutoDismissDialog(msg);
    }

    public interface MyTouchListener {
        boolean onTouchEvent(MotionEvent event);
    }
}
