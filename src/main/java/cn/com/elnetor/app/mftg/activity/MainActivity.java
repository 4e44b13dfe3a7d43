/*
 * The app's home screen. It hosts two bottom tabs, routes incoming deep links, and turns network
 * replies into team creation or into the right trip screen. onCreate builds the tabs, starts
 * EasyAR setup on an IO thread, checks for updates and uploads client info, then passes the launch
 * Uri to handleDeepLink. Requests that pass this activity as the callback are answered in
 * onSuccess, which branches on the api path. TRACE trips go instead through the requestCallback
 * field, which chains trip detail, my team and summary requests before opening a screen. These
 * paths share the BundleStore singleton (currentTrip, pendingUri and keyed entries) and the trip,
 * team and isWebCreated fields.
 */
package cn.com.elnetor.app.mftg.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.account.XtgRecordActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.catchone.activity.GameOverActivity;
import cn.com.elnetor.app.mftg.catchone.activity.GroupListActivity;
import cn.com.elnetor.app.mftg.catchone.activity.TraceActivity;
import cn.com.elnetor.app.mftg.catchone.activity.TraceDetailActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabGameOverActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabGroupListActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceDetailActivity;
import cn.com.elnetor.app.mftg.cathchmore.funbase.SelectTripBean;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.event.EventDetailAty;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UpdateInfo;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.funbase.WxScanTripCodeBean;
import cn.com.elnetor.app.mftg.mainfrag.BaseFragment;
import cn.com.elnetor.app.mftg.mainfrag.JoinFragment;
import cn.com.elnetor.app.mftg.mainfrag.MyFragment;
import cn.com.elnetor.app.mftg.message.MessageActivity;
import cn.com.elnetor.app.mftg.update.XUpdate;
import cn.com.elnetor.app.mftg.update.entity.UpdateEntity;
import cn.com.elnetor.app.mftg.update.listener.IUpdateParseCallback;
import cn.com.elnetor.app.mftg.update.proxy.IUpdateParser;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.dialog.DialogHelper;
import cn.com.elnetor.app.mftg.view.dialog.TraceLoadingDialog;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;
import cn.easyar.ARCoreDeviceListDownloader;
import cn.easyar.CalibrationDownloader;
import cn.easyar.Engine;
import cn.easyar.ImmediateCallbackScheduler;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import store.BundleStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestHelper;
import app.net.RequestCallback;

import listener.MainListener;
import listener.OnJoinListener;

/**
 * Replies to requests that pass this activity as the callback arrive in the onSuccess override
 * below, which branches on the api path. The listener interfaces let the fragments and the trip
 * list call back into this screen.
 */
public class MainActivity extends BaseActivity implements MainListener, OnJoinListener, MyFragment.TripsEmptyListener {

    /**
     * Set in onCreate; switchFragment fetches it again if it is still null.
     */
    private FragmentManager fragmentManager;

    /**
     * After the activity is recreated, onCreate fills this and joinFragment from the fragment
     * manager by tag. switchFragment then reuses those instances instead of adding a second copy.
     */
    private MyFragment myFragment;
    private JoinFragment joinFragment;
    //当前显示的fragment
    private Fragment currentFragment;
    /**
     * True only when the last createteam link carried isweb=1. onSuccess then creates a web team
     * of type 2. Closing the already-joined dialog clears it.
     */
    private boolean isWebCreated;
    /**
     * Created lazily and shared by every TRACE flow. It is made non-cancelable so the user cannot
     * leave while the request chain runs, and dismissLoadingDialog closes it.
     */
    private TraceLoadingDialog loadingDialog;

    /**
     * Reloads every trip the user has joined. The reply lands in the user-trip/all branch of
     * onSuccess, which stores the trips and refreshes both fragments.
     */
    @Override
    public void onTripsEmpty() {
        // 所有活动里加入的都刷新一下
        RequestHelper.getInstance().getAllUserTrips(true, this);
    }

    @Override
    public void onBackPressed() {
        // The first press only shows a toast and arms exitPending. A second press before the
        // background thread clears the flag falls through to super.onBackPressed and leaves the
        // app.
        if (!exitPending) {
            ToastHelper.showCenterToast(getString(R.string.exit_app_click_one_more));
            exitPending = true;
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        // The window is 2000 ms, counted from the first press.
                        Thread.sleep(2000); //2秒钟内再按退出，即退出程序
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        // The reset sits in finally so the flag is cleared even if the sleep is
                        // interrupted. Otherwise every later press would exit at once.
                        exitPending = false;
                    }
                }
            };

            thread.start();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_main_new);
        // Registration lets selectTrip receive SelectTripBean events on the main thread. onDestroy
        // removes it.
        EventBus.getDefault().register(this);
        fragmentManager = getSupportFragmentManager();
        // The tag is the string resource id written as a decimal string. switchFragment builds the
        // same form with titleId + "", so both lookups match.
        joinFragment = (JoinFragment) fragmentManager.findFragmentByTag(String.valueOf(R.string.home_page));
        myFragment = (MyFragment) fragmentManager.findFragmentByTag(String.valueOf(R.string.my));
        if (savedInstanceState != null) {
            // Restores the tab the user was on; 0 means the join tab and 1 the my tab.
            selectedTab = savedInstanceState.getInt(KEY_SELECTED_TAB, 0);
        }
        // Engine setup and the two downloads run off the main thread, so they do not delay the
        // first frame.
        ThreadUtils.getIoPool().execute(this::initEasyAr);
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.bottom_tab);
        // The first custom tab starts with its selected icon because TabLayout marks the first tab
        // it adds as selected.
        tabLayout.setTabRippleColor(null);
        View tabs = getLayoutInflater().inflate(R.layout.customtab, null);
        tabs.findViewById(R.id.icon).setBackgroundResource(R.mipmap.ic_join_selected);
        tabLayout.addTab(tabLayout.newTab().setCustomView(tabs));

        // The second tab starts with its normal icon, and onTabSelected swaps the icon when the
        // tab is chosen.
        final View tabs1 = getLayoutInflater().inflate(R.layout.customtab, null);
        tabs1.findViewById(R.id.icon).setBackgroundResource(R.mipmap.ic_my_normal);
        tabLayout.addTab(tabLayout.newTab().setCustomView(tabs1));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Stored so that onSaveInstanceState can write it and onPostCreate can restore the
                // same fragment.
                selectedTab = tab.getPosition();
                switch (tab.getPosition()) {
                    case 0:
                        tabs.findViewById(R.id.icon).setBackgroundResource(R.mipmap.ic_join_selected);
                        switchFragment(R.string.home_page);
                        break;
                    case 1:
                        tabs1.findViewById(R.id.icon).setBackgroundResource(R.mipmap.ic_my_selected);
                        switchFragment(R.string.my);
                        break;
                }
            }

            //切换时处理，第一次无效
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Puts the unselected tab's icon back to normal, so at most one tab shows a
                // selected icon.
                switch (tab.getPosition()) {
                    case 0:
                        tabs.findViewById(R.id.icon).setBackgroundResource(R.mipmap.ic_join_normal);
                        break;
                    case 1:
                        tabs1.findViewById(R.id.icon).setBackgroundResource(R.mipmap.ic_my_normal);
                        break;
                }
            }

            //没有双击
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // TabLayout has already selected tab 0 while adding it. So for a saved value of 0 this
        // call only reaches the empty onTabReselected. For 1 it fires onTabSelected and switches
        // to the my fragment.
        tabLayout.getTabAt(selectedTab).select();
        // Posted so the tab views are laid out and screen width is known before the margins are
        // changed.
        tabLayout.post(() -> adjustTabPadding(tabLayout));

        // Called here with the saved state so the fragment for selectedTab is shown even when
        // select() changed nothing. For tab 1, switchFragment runs twice, and the second call
        // hides and shows the same fragment again.
        onPostCreate(savedInstanceState, null);
        // The launch intent may carry a deep link. Later links arrive through onNewIntent.
        handleDeepLink(getIntent());
        // 版本更新
        String url = RequestHelper.baseUrl + "api/mobile/client-versions/ANDROID_MAGIC";
        XUpdate.newBuild(this)
                .updateUrl(url)
                .updateParser(new UpdateInfoParser())
                .promptHeightRatio(0.6f)
                .update();
        //上传安卓版本信息
        if (UserInfoBean.getMyInfo().getId() > 0) {
            JSONObject jsonObject = new JSONObject();
            try {
                String deviceId = UserInfoBean.getMyInfo().deviceId;
                // A null or empty device id is sent as an empty string rather than being left out.
                jsonObject.put("deviceId", StringUtils.isEmpty(deviceId) ? "" : deviceId);
                UserInfoBean.getMyInfo().deviceId = deviceId;
                jsonObject.put("os", "Android");
                jsonObject.put("userId", UserInfoBean.getMyInfo().id);
                jsonObject.put("clientVersion", AppUtils.getAppVersionName());
                // The version field joins brand, model and OS release, for example a brand, a
                // model and "13" separated by spaces.
                jsonObject.put("version", Build.BRAND + " " + Build.MODEL + "  " + Build.VERSION.RELEASE);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestHelper.getInstance().uploadClientInfo(jsonObject, new RequestCallback() {
                @Override
                public void onError(String content, String api, int tag) {

                }

                @Override
                public void onSuccess(String content, String api, int tag) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(content);
                        // optBoolean gives false when the key is missing, so a reply without
                        // recordInfo also opens the record page.
                        boolean recordInfo = jsonObject1.optBoolean("recordInfo");
                        if (!recordInfo) {
                            // 未上报时打开记录页面
                            startActivity(new Intent(MainActivity.this, XtgRecordActivity.class));
                            overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequest(String path, boolean started, boolean silent) {

                }

                @Override
                public void onBadNetwork(String api) {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see this link rather than the
        // one that first launched the activity.
        setIntent(intent);
        handleDeepLink(intent);
    }

    /**
     * Each host is checked in its own if, but a Uri has one host, so at most one branch runs. When
     * the user is not logged in, the Uri is parked in BundleStore.pendingUri and the login screen
     * opens. A later call without data picks that Uri up and clears it, so it is handled only
     * once.
     */
    private void handleDeepLink(Intent deepLinkIntent) {
        if (deepLinkIntent == null) return;
        Uri data = deepLinkIntent.getData();
        if (!CommonUtil.isLogin()) {
            logoutAndClearToken();
            ChoseLoginActivity.start(this);
            if (data != null) {
                BundleStore.getInstance().pendingUri = data;
            }
            return;
        }
        if (data == null) {
            data = BundleStore.getInstance().pendingUri;
            BundleStore.getInstance().pendingUri = null;
        }
        if (data != null) {
            // Opens the message screen only when the fetched trip reports a team for this user.
            // The wait dialog appears through onRequest and closes on every reply path.
            if ("notification_message_activity".equals(data.getHost())) {
                // 从通知进，【异步】获取tripbean app内跳入
                String tripIdStr = data.getQueryParameter("tripid");
                if (!StringUtils.isEmpty(tripIdStr)) {
                    RequestHelper.getInstance().getTripDetailByCode(tripIdStr, new RequestCallback() {
                        @Override
                        public void onError(String content, String api, int tag) {
                            hideWaitDialog();
                        }

                        @Override
                        public void onSuccess(String content, String api, int tag) {
                            hideWaitDialog();
                            TripBean tripBean = TasktourApplication.getGson().fromJson(content, TripBean.class);
                            if (tripBean.getMyTeamId() > 0) {
                                BundleStore.getInstance().put("bundle.trip", tripBean);
                                startActivity(new Intent(MainActivity.this, MessageActivity.class));
                            }
                        }

                        @Override
                        public void onRequest(String path, boolean started, boolean silent) {
                            showWaitDialog(0);
                        }

                        @Override
                        public void onBadNetwork(String api) {
                            hideWaitDialog();
                        }
                    });
                }
            }
            // For a TRACE trip this shows the loading dialog and starts the requestCallback chain.
            // Any other trip opens the event detail page.
            if ("gototrip".equals(data.getHost())) {
                String tripId = data.getQueryParameter("tripid");
                if (!StringUtil.isEmpty(tripId)) {
                    // Clears any trip left from an earlier flow before the new trip id is stored
                    // under bundle.trip.id.
                    BundleStore.getInstance().currentTrip = null; // 避免遗留信息
                    BundleStore.getInstance().put("bundle.trip.id", tripId);
                    RequestHelper.getInstance().getTripDetailByCode(tripId, new RequestCallback() {
                        @Override
                        public void onError(String content, String api, int tag) {

                        }

                        @Override
                        public void onSuccess(String content, String api, int tag) {
                            TripBean tripBean = TasktourApplication.getGson().fromJson(content, TripBean.class);
                            if (tripBean == null)
                                return;
                            if ("TRACE".equals(tripBean.getAttribute())) {
                                // 追捕活动
                                if (loadingDialog == null) {
                                    loadingDialog = new TraceLoadingDialog(MainActivity.this);
                                }
                                if (!loadingDialog.isShowing()) {
                                    loadingDialog.show();
                                }
                                loadingDialog.setCancelable(false);
                                loadingDialog.setCanceledOnTouchOutside(false);
                                // The reply reaches the simpleTripDetail branch of
                                // requestCallback, not this activity's onSuccess.
                                RequestHelper.getInstance().getTripDetailFrom(tripId, "app", requestCallback);
                            } else {
                                // 普通锦囊活动
                                EventDetailAty.start2(MainActivity.this, String.valueOf(tripBean.getId()));
                            }
                        }

                        @Override
                        public void onRequest(String path, boolean started, boolean silent) {

                        }

                        @Override
                        public void onBadNetwork(String api) {

                        }
                    });
                }
            }
            if ("createteam".equals(data.getHost())) {
                // The test flag is reset on every createteam link, so a missing istest means a
                // normal team. isWebCreated is also reset here when isweb is missing.
                mCreatedByCoachtestCode = false; // 默认是0，【普通】
                // For example, createteam?tripid=12&istest=1 sets the test flag and clears
                // isWebCreated. A link with isweb=1 and no istest sets isWebCreated and keeps the
                // test flag false.
                String tripId = data.getQueryParameter("tripid");
                String istest = data.getQueryParameter("istest");
                String isweb = data.getQueryParameter("isweb");
                if (!StringUtils.isEmpty(istest)) mCreatedByCoachtestCode = istest.equals("1");
                isWebCreated = !StringUtils.isEmpty(isweb) && isweb.equals("1");
                if (!StringUtils.isEmpty(tripId)) {
                    try {
                        // A trip id that is not numeric is only logged and nothing is requested. A
                        // valid reply reaches onSuccess, which decides whether to create a team.
                        RequestHelper.getInstance().getTripDetail(Long.parseLong(tripId), this);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            if ("invite".equals(data.getHost())) {
                // 显示接受邀加入队伍的对话框
                String tripid = data.getQueryParameter("tripid");
                String teamid = data.getQueryParameter("teamid");
                String teamname = data.getQueryParameter("teamname");
                String leadername = data.getQueryParameter("leadername");

                // With both ids present, the user is asked whether to accept the invite. The ids
                // must parse as longs, or the method returns without showing a dialog.
                if (!StringUtils.isEmpty(tripid) && !StringUtils.isEmpty(teamid)) {
                    MessageTeamBean bean = new MessageTeamBean();
                    try {
                        bean.setTripid(Long.parseLong(tripid));
                        bean.setTeamid(Long.parseLong(teamid));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return;
                    }
                    bean.setTeamname(teamname);
                    bean.createActionBean("invite");
                    bean.setLeadername(leadername);
                    showOfferDialog(bean);
                } else if (!StringUtils.isEmpty(tripid) && StringUtils.isEmpty(teamid)) {
                    String istest = data.getQueryParameter("istest");
                    // With only a trip id, a scan event is posted instead. For tripid=5 and
                    // istest=1 the path is
                    // mobile/official-trip-c.html?tripId=5&version=2&istest=1.
                    String sbUrl = "mobile/official-trip-c.html?tripId=" + tripid + "&version=2&istest=" + istest;
                    EventBus.getDefault().post(new WxScanTripCodeBean(sbUrl, tripid, "", "", istest));
                }

            }
        }
    }

    /**
     * Reaches the LinearLayout that holds the tab views through TabLayout's private
     * slidingTabIndicator field. If the field is missing or unreadable, the method returns and
     * leaves the tabs as they are.
     */
    private void setTabMargins(TabLayout tabLayout, int marginStartDp, int marginEndDp) {
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return;
        }

        tabStrip.setAccessible(true);
        LinearLayout layout = null;
        try {
            layout = (LinearLayout) tabStrip.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return;
        }

        // Each tab gets zero padding, width 0 with weight 1 so all tabs share the row equally,
        // full height (-1), and dp margins on both sides.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View tabView = layout.getChildAt(i);
            tabView.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    0,
                    -1, 1
            );
            // The dp values are converted with the system display metrics; for example, 40 dp at
            // density 3 becomes 120 px.
            int startMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, marginStartDp, Resources.getSystem().getDisplayMetrics()
            );
            int endMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, marginEndDp, Resources.getSystem().getDisplayMetrics()
            );

            layoutParams.leftMargin = startMargin;
            layoutParams.rightMargin = endMargin;
            tabView.setLayoutParams(layoutParams);

            tabView.invalidate();
        }
    }

    /**
     * Written by the timer thread in onBackPressed and read on the main thread.
     */
    private boolean exitPending = false;
    private static final String KEY_SELECTED_TAB = "key_selected_tab";
    private int selectedTab = 0;


    /**
     * Shows the fragment that matches selectedTab. A value other than 0 or 1 shows nothing.
     */
    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        if (selectedTab == 0) {
            // i.e. home page
            switchFragment(R.string.home_page);
        } else if (selectedTab == 1) {
            switchFragment(R.string.my);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends manufacturer and model, separated by a space. The reply lands in the inBlacklist
        // branch of onSuccess, which updates the cached AR flags.
        RequestHelper.getInstance().checkBlacklist(DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel(), this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SELECTED_TAB, selectedTab);
    }

    /**
     * Creates each fragment on first use. It then hides whatever is showing and either adds the
     * chosen fragment under its tag or shows it if the tag is already present. An unknown titleId
     * returns with nothing changed.
     */
    private void switchFragment(int titleId) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        BaseFragment fragment = null;
        switch (titleId) {
            case R.string.home_page:
                if (joinFragment == null) {
                    joinFragment = JoinFragment.newInstance(this);
                }
                fragment = joinFragment;
                break;
            case R.string.my:
                if (myFragment == null) {
                    myFragment = MyFragment.newInstance(this);
                }
                fragment = myFragment;
                break;
            default:
                break;
        }
        if (fragment == null) {
            return;
        }
        final String tag = titleId + "";
        invalidateOptionsMenu();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (null != currentFragment) {
            fragmentTransaction.hide(currentFragment);
        }
        // The check uses the tag rather than the field, so a fragment restored by the fragment
        // manager is shown instead of being added twice.
        if (fragmentManager.findFragmentByTag(tag) == null) {
            fragmentTransaction.add(R.id.my_nav_host_fragment,
                    fragment, tag);
        } else {
            fragmentTransaction.show(fragment);
        }
        // commitAllowingStateLoss lets the switch run even after the state has been saved, at the
        // cost of the change not being kept in that saved state.
        fragmentTransaction.commitAllowingStateLoss();
        currentFragment = fragment;
    }

    @Override
    public void onSuccess(String content, String api, int tag) {
        super.onSuccess(content, api, tag);
        // The order of the branches matters because they test prefixes. teams/create/new must come
        // before the wider api/mobile/teams, or creation replies would reach the generic team
        // branch.
        if (api.startsWith("api/mobile/trips/simpleTripDetail") && !api.startsWith("api/mobile/trips/user-trip/all")) {
            TripBean tripBean = TasktourApplication.getGson().fromJson(content, TripBean.class);
            if (tripBean == null)
                return;
            // TRACE trips are handled by the requestCallback chain, so they are ignored here.
            if ("TRACE".equals(tripBean.getAttribute())) {
                // 追捕活动
                return;
            }
            BundleStore.getInstance().currentTrip = tripBean;
            // In a team already, the team is fetched and shown. Otherwise the team type is 2 when
            // the trip came from the web and 1 for a hidden trip (visibleFlag 0). For a trip that
            // is not team building, the type is 1 with the test flag and 0 without it. A
            // team-building trip opens its page instead.
            if (tripBean.getMyTeamId() > 0) {
                BundleStore.getInstance().currentTrip = tripBean;
                RequestHelper.getInstance().getMyTeam(tripBean, this);
            } else if (isWebCreated) {
                String nickName = UserInfoBean.getMyInfo().getFirstName();
                String message = getString(R.string.team_auto_create_web_team_msg, nickName);
                RequestHelper.getInstance().createTeam(message, tripBean, null, getString(R.string.team_s_name), 2, this);
            } else {
                if (tripBean.getVisibleFlag() == 0) {
                    // 创建团队
                    String nickName = UserInfoBean.getMyInfo().getFirstName();
                    String message = getString(R.string.team_auto_create_test_team_msg, nickName);
                    RequestHelper.getInstance().createTeam(message, tripBean, null, getString(R.string.test), 1, this);
                } else {
                    if (!tripBean.isTeamBuiling()) {
                        // 创建团队
                        if (mCreatedByCoachtestCode) {
                            String nickName = UserInfoBean.getMyInfo().getFirstName();
                            String message = getString(R.string.team_auto_create_test_team_msg, nickName);
                            RequestHelper.getInstance().createTeam(message, tripBean, null, getString(R.string.team_s_name), 1, this);
                        } else {
                            String nickName = UserInfoBean.getMyInfo().getFirstName();
                            String message = getString(R.string.team_auto_create_team_msg, nickName);
                            RequestHelper.getInstance().createTeam(message, tripBean, null, getString(R.string.team_s_name), 0, this);
                        }
                    } else {
                        if (mCreatedByCoachtestCode) {
                            // Records type 1 for a test link and 0 otherwise, to be read later
                            // from the bundle store.
                            BundleStore.getInstance().put("bundle.team.type", 1);
                        } else {
                            BundleStore.getInstance().put("bundle.team.type", 0);
                        }
                        BundleStore.getInstance().currentTrip = tripBean;
                        // 跳trip主页
                        EventDetailAty.start2(MainActivity.this, String.valueOf(tripBean.getId()));
                    }
                }
            }
        } else if (api.startsWith("api/mobile/teams/create/new")) {
            // Creation replies need the trip saved in currentTrip. Without it, the reply is
            // dropped.
            TripBean trip = BundleStore.getInstance().currentTrip;
            if (trip == null) return;
            try {
                JSONObject jsonObject = new JSONObject(content);
                // errorCode 0 shows the success dialog. -1 either fetches the existing team or
                // shows the already-joined dialog. Any other code shows the server message,
                // falling back to the white-list text.
                int errorCode = jsonObject.optInt("errorCode", 0);
                if (errorCode == 0) {
                    TeamInfoBean team = TasktourApplication.getGson().fromJson(content, TeamInfoBean.class);
                    createTeamSuccessDialog(trip, team);
                } else if (errorCode == -1) { //已加入过团队
                    if (trip.getMyTeamId() > 0) {
                        RequestHelper.getInstance().getMyTeam(trip, this);
                    } else {
                        showTeamAlreadyJoinDialog();
                    }
                } else if (errorCode == -2) { //不在白名单
                    showAutoDismissDialog(jsonObject.optString("message", getString(R.string.team_create_fail_white_list)));
                } else { //其他错误
                    showAutoDismissDialog(jsonObject.optString("message", getString(R.string.team_create_fail_white_list)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (api.startsWith("api/mobile/teams")) {
            TeamInfoBean team = TasktourApplication.getGson().fromJson(content, TeamInfoBean.class);
            TripBean trip = BundleStore.getInstance().currentTrip;
            if (team == null || trip == null) return;
            createTeamSuccessDialog(trip, team);
        } else if (api.startsWith("api/mobile/trips/user-trip/all")) {
            // An empty body leaves the stored trips and both fragments untouched.
            if (!StringUtils.isEmpty(content)) {
                ArrayList<TripBean> list = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(content);
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        TripBean tripBean = TasktourApplication.getGson().fromJson(jsonObject.toString(), TripBean.class);
                        // Duplicates are removed with TripBean equality, and the index is the
                        // position in the server array. For [A, B, A], the list becomes A with
                        // index 0 and B with index 1.
                        if (!list.contains(tripBean)) {
                            tripBean.setIndex(i);
                            tripBean.setLocalType("MY_JOINED");
                            list.add(tripBean);
                        }
                    }

                    DBManager.getInsatance().saveTrips(list);
                    // The join list is refreshed only when at least one trip came back. The trip
                    // count on the my page is refreshed whenever the array parses.
                    if (joinFragment != null && list.size() > 0)
                        joinFragment.refreshTrip();
                    if (myFragment != null) {
                        myFragment.refreshTripCount();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else if (api.startsWith("api/mobile/inBlacklist")) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                // Only code 200 is acted on. A changed list string clears the cached supportARInfo
                // so AR support is worked out again.
                if (jsonObject.optInt("code") == 200) {
                    String blackList = jsonObject.optString("data");
                    // 黑名单是否与缓存一致
                    boolean sameAsCache = com.blankj.utilcode.util.StringUtils.equals(MMKV.mmkvWithID("ARBlackList").decodeString("ARBlackListData"), blackList);
                    // 黑名单变化时删除AR能力缓存
                    if (!sameAsCache) {
                        MMKV.mmkvWithID("supportARInfo").remove("supportARInfo");
                    }

                    // Each flag is a substring test. For example, "arcore,armotiontrack" sets
                    // ARCoreBlack and ARMotionTrackerBlack true and AREngineBlack false.
                    if (!StringUtils.isEmpty(blackList)) {
                        MMKV.mmkvWithID("ARBlackList").encode("ARCoreBlack", blackList.contains("arcore"));
                        MMKV.mmkvWithID("ARBlackList").encode("AREngineBlack", blackList.contains("arengine"));
                        MMKV.mmkvWithID("ARBlackList").encode("ARMotionTrackerBlack", blackList.contains("armotiontrack"));
                    } else {
                        MMKV.mmkvWithID("ARBlackList").encode("ARCoreBlack", false);
                        MMKV.mmkvWithID("ARBlackList").encode("AREngineBlack", false);
                        MMKV.mmkvWithID("ARBlackList").encode("ARMotionTrackerBlack", false);
                    }
                    // The raw string is stored last, so the next reply is compared against this
                    // one.
                    MMKV.mmkvWithID("ARBlackList").encode("ARBlackListData", blackList);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * The left button closes the dialog and resets currentTrip and isWebCreated. The right button
     * opens the trip the team belongs to.
     */
    private void showTeamAlreadyJoinDialog() {
        final BasePopupView dialog = PopupUtils.showContentCopyBtn(this, "", getString(R.string.team_create_fail_already_join), 240, 30);
        final TextView leftBtnTv = dialog.findViewById(R.id.tv_left);
        final TextView rightBtnTv = dialog.findViewById(R.id.tv_right);
        leftBtnTv.setText(getString(R.string.i_got_it));
        rightBtnTv.setText(getString(R.string.go_look_detail));
        leftBtnTv.setOnClickListener(v -> {
            dismissAndReset(dialog, v);
        });
        rightBtnTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The trip moves from currentTrip into the bundle store, and currentTrip is
                // cleared unless my team is fetched below.
                TripBean trip = BundleStore.getInstance().currentTrip;
                if (trip != null) {
                    BundleStore.getInstance().currentTrip = null;
                    BundleStore.getInstance().put("bundle.trip", trip);
                    // A hidden, non-web trip fetches my team again. The reply goes through the
                    // api/mobile/teams branch, which needs currentTrip, so it is put back first.
                    // Other trips open the event detail page.
                    if (!isWebCreated && trip.getVisibleFlag() == 0) {
                        BundleStore.getInstance().currentTrip = trip;
                        RequestHelper.getInstance().getMyTeam(trip, MainActivity.this);
                    } else {
                        EventDetailAty.start2(MainActivity.this, String.valueOf(trip.getId()));
                    }
                }
                isWebCreated = false;
            }
        });
    }

    /**
     * Drives the TRACE flow. A trip detail reply fills the trip field, and a team reply fills
     * team. The team branch reads trip, so the detail reply must come first. traceType 0 opens the
     * non-Grab screens and 1 the Grab screens.
     */
    private final RequestCallback requestCallback = new RequestCallback() {
        @Override
        public void onError(String content, String api, int tag) {
            dismissLoadingDialog();
        }

        @Override
        public void onSuccess(String content, String api, int tag) {
            if (api.startsWith("api/mobile/trips/simpleTripDetail")) {
                trip = TasktourApplication.getGson().fromJson(content, TripBean.class);
                if (trip == null) {
                    dismissLoadingDialog();
                    return;
                }
                // A member's team is fetched with this same callback. A non-member goes to the
                // detail screen, with mCreatedType 1 for a trip flagged as a pre-trip test.
                if (trip.getMyTeamId() > 0) {
                    //如果已加入队伍，需要获取队伍信息
                    RequestHelper.getInstance().getMyTeam(trip, requestCallback);
                } else {
                    Intent intent = new Intent();
                    if (trip.getTraceType() == 0) {
                        intent.setClass(MainActivity.this, TraceDetailActivity.class);
                    } else if (trip.getTraceType() == 1) {
                        intent.setClass(MainActivity.this, GrabTraceDetailActivity.class);
                    }
                    intent.putExtra("mCreatedType", trip.isBeforeTripTest() ? 1 : 0);
                    intent.putExtra("data", content);
                    startActivity(intent);
                    dismissLoadingDialog();
                }
            } else if (api.startsWith("api/mobile/teams")) {
                team = TasktourApplication.getGson().fromJson(content, TeamInfoBean.class);
                if (team == null) {
                    dismissLoadingDialog();
                    return;
                }
                // testMode is 1 for a test team and 0 otherwise. It is passed on as mCreatedType
                // to every screen opened below.
                int testMode = team.isTest() ? 1 : 0;
                if (trip.getMyTeamId() <= 0) {
                    //说明没有加入队伍，需要跳转到活动详情页面
                    Intent intent = new Intent();
                    if (trip.getTraceType() == 0) {
                        intent.setClass(MainActivity.this, TraceDetailActivity.class);
                    } else if (trip.getTraceType() == 1) {
                        intent.setClass(MainActivity.this, GrabTraceDetailActivity.class);
                    }
                    intent.putExtra("mCreatedType", testMode);
                    intent.putExtra("data", content);
                    startActivity(intent);
                    dismissLoadingDialog();
                } else {
                    try{
                        // A failure to update the stored trip name is only logged and does not
                        // stop the navigation.
                        DBManager.getInsatance().updateTripName(trip,trip.getTitle());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if (testMode == 0) {
                        // The bundle store marks the team as official only when it is not a test
                        // team.
                        BundleStore.getInstance().officialTeam = true;
                    } else {
                        BundleStore.getInstance().officialTeam = false;
                    }
                    BundleStore.getInstance().currentTrip = trip;
                    if (trip.getTraceType() == 0) {
                        if (trip.getFinish()) {
                            // The summary reply returns through this callback's summary branch,
                            // which opens the game-over screen.
                            RequestHelper.getInstance().getTraceTeamTripSummary(trip, team, 0, requestCallback);
                        } else {
                            //判断是否还在等待被人
                            if (!SPUtils.getInstance("TRACE_COMMAND").getBoolean(trip.getId() + "_" + UserInfoBean.getMyInfo().getId(), false)) {
                                RequestHelper.getInstance().getTraceTeamTripSummary(trip, team, 0, new RequestCallback() {
                                    @Override
                                    public void onError(String content, String api, int tag) {
                                        dismissLoadingDialog();
                                    }

                                    @Override
                                    public void onSuccess(String content, String api, int tag) {
                                        TraceTeamTripSummary traceTeamTripSummary = new Gson().fromJson(content, TraceTeamTripSummary.class);
                                        if (traceTeamTripSummary.getCode() == 0) {
                                            int traceStyle = traceTeamTripSummary.getData().getMyType();
                                            Intent intent = new Intent();
                                            if (trip.getTraceType() == 0) {
                                                intent.setClass(MainActivity.this, GroupListActivity.class);
                                            } else if (trip.getTraceType() == 1) {
                                                intent.setClass(MainActivity.this, GrabGroupListActivity.class);
                                            }
                                            intent.putExtra("tripId", trip.getId());
                                            intent.putExtra("traceStyle", traceStyle);
                                            intent.putExtra("mCreatedType", testMode);
                                            intent.putExtra("data", new Gson().toJson(trip));
                                            startActivity(intent);
                                        }
                                        dismissLoadingDialog();
                                    }

                                    @Override
                                    public void onRequest(String path, boolean started, boolean silent) {

                                    }

                                    @Override
                                    public void onBadNetwork(String api) {
                                        dismissLoadingDialog();
                                    }
                                });
                                // Returning here skips the direct TraceActivity path below, which
                                // runs only once the flag is set.
                                return;
                            }
                            // The trip and team go both into the bundle store and into the intent
                            // extras.
                            BundleStore.getInstance().put("bundle.trip", trip);
                            BundleStore.getInstance().put("bundle.my.team", team);
                            Intent intent = new Intent();
                            if (trip.getTraceType() == 0) {
                                intent.setClass(MainActivity.this, TraceActivity.class);
                            } else if (trip.getTraceType() == 1) {
                                intent.setClass(MainActivity.this, GrabTraceActivity.class);
                            }
                            intent.putExtra("mCreatedType", testMode);
                            intent.putExtra("bundle.trip", trip);
                            intent.putExtra("bundle.my.team", team);
                            intent.putExtra("mapStyle", trip.getMapStyle());
                            startActivity(intent);
                            dismissLoadingDialog();
                        }
                    } else if (trip.getTraceType() == 1) {
                        // For Grab trips, the fugitive summary decides between game over, the
                        // group list and the play screen.
                        RequestHelper.getInstance().getFugitiveTeamTripSummary(trip, team, 0, new RequestCallback() {
                            @Override
                            public void onError(String content, String api, int tag) {
                                dismissLoadingDialog();
                            }

                            @Override
                            public void onSuccess(String content, String api, int tag) {
                                TraceTeamTripSummary traceTeamTripSummary = new Gson().fromJson(content, TraceTeamTripSummary.class);
                                if (traceTeamTripSummary.getCode() == 0) {
                                    TraceTeamTripSummary.DataBean data = traceTeamTripSummary.getData();
                                    int traceStyle = data.getMyType();
                                    //追捕者类型：1：逃跑者，2：追捕者
                                    List<TraceTeamTripSummary.DataBean.FugitivesBean> mFugitives = data.getFugitives();
                                    //追捕活动游戏结束
                                    if (trip.getFinish()) {
                                        BundleStore.getInstance().put("bundle.trip", trip);
                                        BundleStore.getInstance().put("bundle.my.team", team);
                                        int testMode = team.isTest() ? 1 : 0;
                                        Intent intent = new Intent();
                                        intent.setClass(MainActivity.this, GrabGameOverActivity.class);
                                        intent.putExtra("traceType", traceStyle);
                                        intent.putExtra("mCreatedType", testMode);
                                        startActivity(intent);
                                        dismissLoadingDialog();
                                        return;
                                    }
                                    //如果是逃跑者判断一下是否还在逃跑者名单中
                                    if (traceStyle == 1) {
                                        if (mFugitives != null && mFugitives.size() > 0) {
                                            boolean found = false;
                                            boolean hide = false;
                                            for (TraceTeamTripSummary.DataBean.FugitivesBean bean : mFugitives) {
                                                // The player is matched by comparing each fugitive's
                                                // user id with the logged-in id as an int.
                                                if (bean.getUserId() == UserInfoBean.getMyInfo().getId().intValue()) {
                                                    found = true;
                                                    // Status 0 or 1 keeps a fugitive in play; any other
                                                    // status counts as out and leads to game over.
                                                    if (bean.getStatus() == 0 || bean.getStatus() == 1) {
                                                        // 未逃跑 已上线
                                                        hide = false;
                                                    } else {
                                                        hide = true;
                                                    }
                                                    break;
                                                }
                                            }
                                            if (found && hide) {
                                                //如果已经被抓获了或者掉线，则进入游戏结束界面
                                                BundleStore.getInstance().put("bundle.trip", trip);
                                                BundleStore.getInstance().put("bundle.my.team", team);
                                                int testMode = team.isTest() ? 1 : 0;
                                                Intent intent = new Intent();
                                                intent.setClass(MainActivity.this, GrabGameOverActivity.class);
                                                intent.putExtra("traceType", traceStyle);
                                                intent.putExtra("mCreatedType", testMode);
                                                startActivity(intent);
                                            } else if (found) {
                                                //判断是否还在等待被人
                                                if (!SPUtils.getInstance("TRACE_COMMAND").getBoolean(trip.getId() + "_" + UserInfoBean.getMyInfo().getId(), false)) {
                                                    Intent intent = new Intent();
                                                    intent.setClass(MainActivity.this, GrabGroupListActivity.class);
                                                    intent.putExtra("tripId", trip.getId());
                                                    intent.putExtra("traceStyle", 1);
                                                    intent.putExtra("mCreatedType", testMode);
                                                    intent.putExtra("data", new Gson().toJson(trip));
                                                    startActivity(intent);
                                                    dismissLoadingDialog();
                                                    return;
                                                }
                                                //进入活动页面
                                                BundleStore.getInstance().put("bundle.trip", trip);
                                                BundleStore.getInstance().put("bundle.my.team", team);
                                                Intent intent = new Intent();
                                                intent.setClass(MainActivity.this, GrabTraceActivity.class);
                                                intent.putExtra("mCreatedType", testMode);
                                                intent.putExtra("bundle.trip", trip);
                                                intent.putExtra("bundle.my.team", team);
                                                intent.putExtra("mapStyle", trip.getMapStyle());
                                                startActivity(intent);
                                                dismissLoadingDialog();
                                            }
                                        }
                                        // This also runs after the branches above that started an
                                        // activity. A second call is harmless because
                                        // dismissLoadingDialog checks isShowing.
                                        dismissLoadingDialog();
                                    } else if (traceStyle == 2) {
                                        //判断是否还在等待被人
                                        if (!SPUtils.getInstance("TRACE_COMMAND").getBoolean(trip.getId() + "_" + UserInfoBean.getMyInfo().getId(), false)) {
                                            Intent intent = new Intent();
                                            intent.setClass(MainActivity.this, GrabGroupListActivity.class);
                                            intent.putExtra("tripId", trip.getId());
                                            intent.putExtra("traceStyle", traceStyle);
                                            intent.putExtra("mCreatedType", testMode);
                                            intent.putExtra("data", new Gson().toJson(trip));
                                            startActivity(intent);
                                            dismissLoadingDialog();
                                            return;
                                        }
                                        // Play starts only when there is at least one fugitive;
                                        // otherwise a toast says there is none.
                                        if (mFugitives != null && mFugitives.size() > 0) {
                                            BundleStore.getInstance().put("bundle.trip", trip);
                                            BundleStore.getInstance().put("bundle.my.team", team);
                                            Intent intent = new Intent();
                                            intent.setClass(MainActivity.this, GrabTraceActivity.class);
                                            intent.putExtra("mCreatedType", testMode);
                                            intent.putExtra("bundle.trip", trip);
                                            intent.putExtra("bundle.my.team", team);
                                            intent.putExtra("mapStyle", trip.getMapStyle());
                                            startActivity(intent);
                                        } else {
                                            XToastUtil.showTraceTextToast(MainActivity.this, getString(R.string.no_escapeesin_trip));
                                        }
                                        dismissLoadingDialog();
                                        return;
                                    } else {
                                        // A style other than 1 or 2 shows the empty-identity
                                        // toast.
                                        ToastHelper.showCenterToast(getString(R.string.your_identity_empty));
                                    }
                                }
                                // Reached for a non-zero summary code and after the toast, so the
                                // dialog never stays open there.
                                dismissLoadingDialog();
                            }

                            @Override
                            public void onRequest(String path, boolean started, boolean silent) {

                            }

                            @Override
                            public void onBadNetwork(String api) {
                                dismissLoadingDialog();
                            }
                        });
                    }
                }
            } else if (api.startsWith("api/mobile/trace-team-trip-summary") || api.startsWith("api/mobile/manyFugitives/trace-team-trip-summary")) {
                BundleStore.getInstance().put("bundle.trip", trip);
                BundleStore.getInstance().put("bundle.my.team", team);
                TraceTeamTripSummary traceTeamTripSummary = new Gson().fromJson(content, TraceTeamTripSummary.class);
                if (traceTeamTripSummary.getCode() == 0) {
                    int traceStyle = traceTeamTripSummary.getData().getMyType();
                    int testMode = team.isTest() ? 1 : 0;
                    Intent intent = new Intent();
                    if (trip.getTraceType() == 0) {
                        intent.setClass(MainActivity.this, GameOverActivity.class);
                    } else if (trip.getTraceType() == 1) {
                        intent.setClass(MainActivity.this, GrabGameOverActivity.class);
                    }
                    intent.putExtra("traceType", traceStyle);
                    intent.putExtra("mCreatedType", testMode);
                    startActivity(intent);
                }
                dismissLoadingDialog();
            }
        }

        @Override
        public void onRequest(String path, boolean started, boolean silent) {

        }

        @Override
        public void onBadNetwork(String api) {
            dismissLoadingDialog();
        }
    };

    /**
     * Set by the requestCallback detail reply and read by its team and summary branches.
     */
    private TripBean trip;

    private TeamInfoBean team;

    /**
     * The null and isShowing checks make repeated calls safe, and several branches above rely on
     * that.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * OTA is matched exactly, while TRACE is matched ignoring case. TRACE trips start the
     * requestCallback chain behind the loading dialog. Other trips clear currentTrip and open the
     * event detail page.
     */
    @Override
    public void onTripSelect(TripBean tripBean) {
        if ("OTA".equals(tripBean.getAttribute())) {
            ToastHelper.showCenterToast(getString(R.string.trip_not_supported));
        } else if ("TRACE".equalsIgnoreCase(tripBean.getAttribute())) {
            // 追捕活动
            if (loadingDialog == null) {
                loadingDialog = new TraceLoadingDialog(this);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadTripDetail(tripBean);
        } else {
            BundleStore.getInstance().currentTrip = null;
            EventDetailAty.start2(MainActivity.this, String.valueOf(tripBean.getId()));
        }
    }

    /**
     * The trip detail is requested with the source "app", and the reply goes to requestCallback.
     */
    private void loadTripDetail(TripBean tripBean) {
        RequestHelper.getInstance().getTripDetailFrom(String.valueOf(tripBean.getId()), "app", requestCallback);
    }

    /**
     * Also clears currentTrip so that a later team reply does not reuse this trip.
     */
    private void dismissAndReset(BasePopupView dialog, View v) {
        dialog.dismiss();
        BundleStore.getInstance().currentTrip = null;
        // 重置从web创建团队标志
        isWebCreated = false;
    }


    /**
     * Passed unchanged to Engine.initialize in initEasyAr.
     */
    private static final String XTG_LICENSE_KEY = "b7IXxGuhD9hzx52kZWN3vGcp8KAmuaBTvak/v1+AIe9rkCfyX50wvxDRLclLgC/pRYY23UOHJe5BhyvoWN0n8kfRaL9HkjfsU6AB+BT2JY2Vkbi/Blzv+ISUQv8BcX/qSZRr930pTuJZfMiauh2id9fFRgPVeFHtLYubb5mjDxWvpY3lX6PTgWmMCIbkfQwhE3Rxo9NNY/MXbpecLcRlj0fEX44674pmDBxh6Q+DFajt5Jt2GCHqx5OzOdoPeth0SHle933DyD1ZiifxM92W3HQNEV7LeWo0PIof8OJsNeOAeQOwFXDgv2+GQ+9Xqcu7NQ0j4n+dL/kZmMm6I0QcgIqRS/JScUO/CuU7+SNARpR7mmr5P9CoqMdRS/LAoVL/UwZ3+OVSOtF9psRiOFDM7DsUPcrLmfSxVB2t3x+lS/aWfnxeP1akzUwKR/SRbAH/KyF7+MFZTvYgyxsuR2S9/X7cMdZfqmI/WpI1+KXAOvFdusPWDJMv5kPlC55P7Sb5GFCbp1GoM/dguklpJ0Pga8rxBdnUzl7cU7ob1K+lGEtId5xfPBRr0BzGWu7wkCv6TrY++3tcE/uD3a+/KOPz+VhRDqqQ5A4ZLIEab1heNiRZubYsT3Xaf6uMWKHPyQL4EM3wm5sPCeZBsEArREtic1ecDgHrcI9aL1BJpCqRUIrmiKssR8Lmr4VQPxXRdBc5QkFPiXplY/ywioJxEKdno8fMHc0I9N1bW5DtnXvNZ/PAsLO/NmI8+SEBHtUtewhuMkBf/jDTWjTirvkjRE2s2g+gN/zLaGU+NKJq8IQTYeZYaMDyPXDu0riYSt6ysmm4ZVnj591HpR8HabmdN47R9WdRGy3Mjwc7KEra025IqO6IcqidJ80S0ZpBR/z9rcVgL5Nf0QqRAaXJkCVzORAk9HUJJhVMjkn4RRyc943UwT5GpnbeY07S+WORGk3nqgC7V28L/DfCkR2ElmjqL04D1G5oZfyFmM0rOaHpx0dIBh3G2FztuIMs+WagKm8P5JsnKJE22ILRQoqIwcGNHbDt4HcTBpcUd5d/U2TN2nqEFQ2QhRImRCV3aBQRCgsTuxl4Z2n4xuYgGb2X0PusR9159N+BSa6X3ZQeSg4h+38BIyFO9FQ7UAys700OTvpv9FxdZ50w12KSUc3435hxKtWm+5DSFn6ZpK+/G8l7d1zqTcZCtaLyT2Qwy6ZYN/rUaVWxP11t+d+wJlqJrN9gMlMlb2rRRo0Q1YkbPHFns9+GQ/iCcyZ8KR7jfRmVArSXavoEW1Kp552rPcuO26zjJ654+HZ2QtuHrOPXFIMl7wQuW21S1Qg3XAWvm6uCAecHdPOXOUCa3uXnP58C7Cw7RVYqs6hAAh4DukkdK7cf/My+Jo5Z52fmJ188+TL+V+lCaLgIMLQj5oNaS05S2Yy7OQTgo14TYj1CnZU3Wqma7CoTUK1S9Ai3LNWcg3otMClMgez6L98fuepOJ/eJnCBiKNaC/S8KEePVaV+/w26s+KKEUg7Sdl1lB1Wr/XmMRpnDjzarSwYj8silR/eO4O34J415+GlgDZ2jlMYdsw4wERftACK3lX/dJLvZB/SVsemKSVUrk/veL+XIA6x/RDlXdvgRnAJEGuESx1yaJ9GxxWAgQORPzsKxGMzM/tROnfn0g24/90qKjYsfmPPSrtFvhoA3sTiyeZRcRMEZ8DxKhnwkMtLDWcwkRMkwf+Qd7ss6Jnkl0CeXmCbq3U6qv+40XrIeU7h3Sr/q8D8HgKZb01g/v4eLjrTcXk30EAOLs+yfUzDMCqdFW2Ey8tJPPXgJdXlombn+QoPkP0gAC5aGVKRHv7cVFOKOEt0VW8ucf1U2okn+n9NK9agEvedYSZSABXtNjsFDz19+R+9Hiz9EJUi52IufNM1=";

    /**
     * Log sink for the calibration download result.
     */
    private static void logMotionTracker(int message, String str) {
        LogUtils.e("MotionTrackerDevice：" + message + "__" + str);
    }

    private static void logArCoreCamera(int message, String str) {
        LogUtils.e("ARCoreCameraDevice：" + message + "__" + str);
    }

    /**
     * Runs on the IO pool started in onCreate. The engine is initialized before the two downloads,
     * each with a limit of 3000. Their results are only logged.
     */
    private void initEasyAr() {
        Engine.initialize(MainActivity.this, XTG_LICENSE_KEY);
        CalibrationDownloader cldl = new CalibrationDownloader();
        cldl.download(3000, ImmediateCallbackScheduler.getDefault(), (message, str) -> logMotionTracker(message, str));
        ARCoreDeviceListDownloader arCoreDeviceListDownloader = new ARCoreDeviceListDownloader();
        arCoreDeviceListDownloader.download(3000, ImmediateCallbackScheduler.getDefault(), (message, str) -> logArCoreCamera(message, str));
    }

    private void adjustTabPadding(TabLayout tabLayout) {
        // The margin is half of a third of the screen width minus 60 dp, plus 10. For example,
        // with a 1080 px screen where 60 dp is 180 px: 360 − 180 = 180 px, which is 60 dp, halved
        // to 30, plus 10 gives 40 dp on each side.
        final int padding = DensityUtil.px2dp(MainActivity.this,
                DensityUtil.getScreenWidth() / 3.0f - DensityUtil.dp2px(MainActivity.this, 60.0f)) / 2 + 10;
        setTabMargins(tabLayout, padding, padding);
    }

    /**
     * Turns the version reply into an update entity. An update is offered only when the type
     * equals ANDROID_MAGIC ignoring case and the server version code is greater than the installed
     * one. For example, 121 against 120 offers it, and 120 against 120 does not. A reply that
     * parses to null yields null.
     */
    public class UpdateInfoParser implements IUpdateParser {
        private UpdateEntity parseUpdateInfo(String content) {
            UpdateEntity upd = null;
            UpdateInfo info = new Gson().fromJson(content, UpdateInfo.class);
            if (info != null) {
                upd = new UpdateEntity()
                        .setHasUpdate(info.type.equalsIgnoreCase("ANDROID_MAGIC") && info.versionCode > AppUtils.getAppVersionCode())
                        .setIsIgnorable(false)
                        .setForce(!info.canSkip)
                        .setVersionCode(info.versionCode)
                        .setVersionName(info.versionName)
                        .setUpdateContent(info.description)
                        .setDownloadUrl(info.apkUrl)
                        .setMd5(info.apkMd5)
                        .setSize(info.apkSize);
            }
            return upd;
        }

        @Override
        public UpdateEntity parseJson(String json) {
            return parseUpdateInfo(json);
        }

        @Override
        public void parseJson(String json, @NonNull IUpdateParseCallback callback) throws Exception {
            callback.onParseResult(parseUpdateInfo(json));
        }

        @Override
        public boolean isAsyncParser() {
            // Returning false marks this parser as synchronous.
            return false;
        }
    }

    /**
     * Returns null once the activity is finishing or destroyed. Otherwise it stores the helper's
     * loading dialog in mWaitDialog and returns it.
     */
    @Override
    public LoadingPopupView showWaitDialog(@StringRes int resid) {
        if (isFinishing() || isDestroyed()) {
            return null;
        }
        mWaitDialog = DialogHelper.getInstance().getLoadingDialog(this);
        return mWaitDialog;
    }

    /**
     * Triggered by a SelectTripBean event. A TRACE trip first needs audio, location and storage
     * permissions; without all of them nothing loads, and a denial shows the refusal dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void selectTrip(SelectTripBean bean) {
        TripBean tripBean = bean.getTrip();
        if ("OTA".equals(tripBean.getAttribute())) {
            ToastHelper.showCenterToast(getString(R.string.trip_not_supported));
        } else if ("TRACE".equalsIgnoreCase(tripBean.getAttribute())) {
            XXPermissions.with(this)
                    .permission(Manifest.permission.RECORD_AUDIO)
                    .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            OnPermissionCallback.super.onDenied(permissions, never);
                            PopupUtils.showPermissionRefuseDialog(MainActivity.this, permissions, never);
                        }

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // A partial grant is treated like a refusal, and the trip detail is
                            // not loaded.
                            if (!all) {
                                return;
                            }
                            if (loadingDialog == null) {
                                loadingDialog = new TraceLoadingDialog(MainActivity.this);
                            }
                            if (!loadingDialog.isShowing()) {
                                loadingDialog.show();
                            }
                            loadingDialog.setCancelable(false);
                            loadingDialog.setCanceledOnTouchOutside(false);
                            loadTripDetail(tripBean);
                        }
                    });
        } else {
            BundleStore.getInstance().currentTrip = null;
            EventDetailAty.start2(MainActivity.this, String.valueOf(tripBean.getId()));
        }
    }
}
