/*
 * Shows the end-of-game results screen for a trip: a two-tab pager with this team's results and
 * all teams' results, plus a countdown for the trip's safe zone. onCreate reads the trip and team
 * from BundleStore and the intent, builds the pages and asks for the team trip summary. onSuccess
 * then routes each server reply by its path prefix. The summary reply starts chained
 * CountDownTimers and requests the trip end or finish; the finish reply picks whether the
 * countdown or the finished text shows; a LEAVE reply clears stored state and closes the screen
 * after a delay. mCreatedType, read once from the intent, picks the countdown path when it is 0
 * and the test path for any other value.
 */
package cn.com.elnetor.app.mftg.cathchmore.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GameOverAllFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GameOverGroupFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.InfectGameOverAllFragment;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GameOverFinishEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceFinishBean;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceFinishBeanNew;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.view.dialog.TestClearDialog;
import cn.com.elnetor.app.mftg.view.dialog.TraceLoadingDialog;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import store.BundleStore;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Passes itself to every RequestHelper call, and the overridden onSuccess and onError handle the
 * replies by request path.
 */
public class GrabGameOverActivity extends BaseActivity {
    private ImageView backMap;
    private LinearLayout formalLl;
    private RelativeLayout center;
    private TextView textTitle;
    private TextView count_down_tv;
    private TextView trace_time_finish_tv;
    private TestClearDialog testClearDialog;
    private TextView testTv;
    private TraceLoadingDialog traceLoadingDialog;

    /**
     * Starts as the intent's traceType extra (-1 when the extra is missing), which is what the
     * fragments receive. A summary reply with code 0 replaces it with the server's myType, and
     * provideFugitiveEquip later uses that value.
     */
    private int traceType;

    private int fugitiveId = 0;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Pager pages, kept in the same order as tabs: index 0 holds this team's results and index 1
     * holds all teams' results.
     */
    List<Fragment> fragments = new ArrayList<>();

    private String[] tabs;
    /**
     * 0 shows formalLl, runs the countdown logic and ends the trip with endFugitiveTrip. Any other
     * value, including the -1 default, shows testTv, routes the back image through the keep/clear
     * dialog and uses finishFugitiveTrip.
     */
    private int mCreatedType;
    /**
     * The last parsed summary reply. The finish-trip branch reads the team size and end time from
     * it, so it must already be set when that reply arrives.
     */
    private TraceTeamTripSummary traceTeamTripSummary;
    private TripBean mTrip;
    private TeamInfoBean myTeam;

    /**
     * Every close runs through here, whether it comes from the back image, the back key, the clear
     * button or finishHandler, so each one gets the same exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.layout_center, R.anim.layout_up_down);
    }

    /**
     * safeAreaCloseTimer counts down to the moment the safe zone closes, and its onFinish starts
     * safeAreaOpenTimer for the last saftyTime minutes. The two timers replace each other and are
     * both cancelled in onDestroy.
     */
    private CountDownTimer safeAreaCloseTimer;
    private CountDownTimer safeAreaOpenTimer;

    /**
     * Copied from the summary data. saftyTime is treated as minutes, because every use multiplies
     * it by 60 * 1000.
     */
    private Date endTime;
    private Date cTime;
    private int saftyTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entry animation, paired with the exit animation in finish.
        overridePendingTransition(R.anim.layout_down_up, R.anim.layout_center);
        setContentView(R.layout.activity_grab_game_over);
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .statusBarColor(R.color.main_black)
                .init();
        // Tab titles. getPageTitle indexes this array by pager position, so its length must match
        // the fragments list.
        tabs = new String[]{getString(R.string.this_group), getString(R.string.all_group)};
        backMap = findViewById(R.id.backMap);
        center = findViewById(R.id.center);
        formalLl = findViewById(R.id.formalLl);
        testTv = findViewById(R.id.testTv);
        textTitle = findViewById(R.id.textTitle);
        count_down_tv = findViewById(R.id.count_down_tv);
        trace_time_finish_tv = findViewById(R.id.trace_time_finish_tv);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        // Below API 26 (Android 8.0) the countdown text is set to a fixed 16dp.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            count_down_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }

        // The trip and team are shared through BundleStore under these keys, not passed in the
        // intent. Either one may be null, and initView skips the summary request in that case.
        mTrip = (TripBean) BundleStore.getInstance().get("bundle.trip");
        myTeam = (TeamInfoBean) BundleStore.getInstance().get("bundle.my.team");
        traceType = getIntent().getIntExtra("traceType", -1);
        mCreatedType = getIntent().getIntExtra("mCreatedType", -1);
        for (int i = 0; i < tabs.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabs[i]));
        }
        // The group page is also given myTeam's id, so myTeam must be present by this point.
        fragments.add(GameOverGroupFragment.newInstance(mTrip, myTeam, traceType,mCreatedType,myTeam.getId()));

        // A "zombie" play model, in any letter case, gets the infect variant of the all-teams
        // page. Calling equalsIgnoreCase on the literal also makes a null model type fall through
        // to GameOverAllFragment.
        if("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())){
            fragments.add(InfectGameOverAllFragment.newInstance(mTrip, myTeam, traceType,mCreatedType));
        }else{
            fragments.add(GameOverAllFragment.newInstance(mTrip, myTeam, traceType,mCreatedType));
        }
        tabLayout.getTabAt(0).select();
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Pages come straight from the prebuilt fragments list, so the page count is always the
        // list size, which is two.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                super.destroyItem(container, position, object);

            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return tabs[position];
            }
        });
        // After this call the tabs come from the adapter's getPageTitle, so the titles follow the
        // tabs array by position.
        tabLayout.setupWithViewPager(viewPager);

        if (mCreatedType == 0) {
            formalLl.setVisibility(View.VISIBLE);
            testTv.setVisibility(View.GONE);
        } else {
            formalLl.setVisibility(View.GONE);
            testTv.setVisibility(View.VISIBLE);
        }
        // A tap returns early when ClickUtils.isFastClick reports true for an 800 ms window.
        // Otherwise mode 0 closes the screen directly, and the test mode first asks whether to
        // keep the test progress.
        backMap.setOnClickListener(view -> {
            if (ClickUtils.isFastClick(view, 800))
                return;
            if (mCreatedType == 0)
                finish();
            else
                showClearTestDialog();
        });
        initView();
    }

    /**
     * The summary request needs both the trip and the team. Without them, no timers start and none
     * of the follow-up requests in onSuccess are sent.
     */
    private void initView() {
        if (null != myTeam && null != mTrip)
            RequestHelper.getInstance().getFugitiveTeamTripSummary(mTrip, myTeam, 0, this);

    }

    /**
     * Cancelling stops further onTick and onFinish calls, so no timer updates views or sends end
     * requests after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (safeAreaCloseTimer != null) {
            safeAreaCloseTimer.cancel();
        }
        if (safeAreaOpenTimer != null) {
            safeAreaOpenTimer.cancel();
        }
    }


    /**
     * The dialog is created once and reused. Its buttons get new listeners on every call, so each
     * listener always sees the current fields.
     */
    private void showClearTestDialog() {
        if (testClearDialog == null) {
            testClearDialog = new TestClearDialog(this);
        }
        // The dialog can only be closed with one of its two buttons.
        testClearDialog.setCancelable(false);
        testClearDialog.setCanceledOnTouchOutside(false);
        TextView textView = testClearDialog.findViewById(R.id.text);
        Button keep = testClearDialog.findViewById(R.id.clear_btn);
        Button clear = testClearDialog.findViewById(R.id.ok_btn);
        // Closes the dialog and the screen without any request, so the test progress stays on the
        // server.
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testClearDialog.dismiss();
                finish();
            }
        });
        // Sends a LEAVE team action. The LEAVE branch of onSuccess closes both dialogs on success,
        // and onError closes the loading dialog on failure.
        keep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (traceLoadingDialog == null)
                    traceLoadingDialog = new TraceLoadingDialog(GrabGameOverActivity.this);
                // The loading dialog cannot be dismissed by the user. It closes when the LEAVE
                // response arrives or the request fails.
                traceLoadingDialog.setCancelable(false);
                traceLoadingDialog.setCanceledOnTouchOutside(false);
                // The isShowing check keeps repeated taps from showing the loading dialog again
                // over itself.
                if (!traceLoadingDialog.isShowing())
                    traceLoadingDialog.show();
                RequestHelper.getInstance().teamActionAsync("LEAVE", myTeam, mTrip, GrabGameOverActivity.this);
            }
        });
        textView.setText(R.string.keep_test_progress);

        testClearDialog.show();
    }

    /**
     * Runs for a failed request on any path, not only LEAVE, so any failure also closes an open
     * loading dialog.
     */
    @Override
    public void onError(String error, String path, int actionId) {
        super.onError(error, path, actionId);
        if (traceLoadingDialog != null && traceLoadingDialog.isShowing())
            traceLoadingDialog.dismiss();
    }

    private boolean isHasFugitive;
    /**
     * Delays the finish after a successful LEAVE. The message content is ignored, and any message
     * closes the screen.
     */
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            finish();
        }
    };

    /**
     * Replies are told apart by the prefix of their request path, and each reply goes to the first
     * branch whose prefix matches.
     */
    @Override
    public void onSuccess(String result, String path, int actionId) {
        super.onSuccess(result, path, actionId);
        if (path.startsWith("api/mobile/manyFugitives/trace-team-status")) {
            // team status responses are not handled here

        } else if (path.startsWith("api/mobile/manyFugitives/trace-team-trip-summary")) {
            LogUtils.json(result);
            // A reply with a code other than 0 is ignored, and no end or finish request follows
            // it.
            traceTeamTripSummary = new Gson().fromJson(result, TraceTeamTripSummary.class);
            if (traceTeamTripSummary.getCode() == 0) {
                TraceTeamTripSummary.DataBean data = traceTeamTripSummary.getData();
                traceType = data.getMyType();
                // Only mode 0 runs the countdown. The test mode goes straight to the finish
                // request below.
                if (mCreatedType == 0) {
                    endTime = data.getEndTime();
                    cTime = data.getcTime();
                    saftyTime = data.getSaftyTime();
                    // With no end time, no timer starts and the countdown area keeps its layout
                    // state.
                    if (endTime != null) {
                          /*获取开始时间或系统时间*/
                        long startMillis = 0;
                        if (null != cTime)
                            startMillis = TimeUtils.string2Millis(StringUtils.formatDateTime(cTime));
                        else
                            startMillis = TimeUtils.getNowMills();
                        /*距离结束的剩余时间*/
                        long currMillis = TimeUtils.string2Millis(StringUtils.formatDateTime(endTime)) - startMillis;
                        // Both values are the end time minus the start moment. For example, an end
                        // 40 minutes after cTime gives 2,400,000 ms, and with saftyTime 10 the
                        // close timer gets 2,400,000 - 600,000 = 1,800,000 ms.
                        long remainTripFormalMillis = TimeUtils.string2Millis(StringUtils.formatDateTime(endTime)) - startMillis;
                        /*计算安全区关闭时间*/
                        long safeAreaCloseMillis = remainTripFormalMillis - saftyTime * 60 * 1000;
                        // When the end time is at or before the start moment, no title or timer is
                        // set up here.
                        if (currMillis > 0) {
                            // More than saftyTime minutes are left, so the safe zone is still
                            // open: count down to its closing first. With 40 minutes left and
                            // saftyTime 10, this branch runs. With 5 minutes left it falls to the
                            // else branch.
                            if (currMillis > saftyTime * 60 * 1000) {
                                textTitle.setText(R.string.safe_zone_open);
                                if (safeAreaCloseMillis > 0) {
                                    // Ticks once per second. Each tick rebuilds the countdown text
                                    // from the milliseconds still left.
                                    safeAreaCloseTimer = new CountDownTimer(safeAreaCloseMillis, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            // Splits the remaining time into days, hours, minutes
                                            // and seconds. For example, 3,725,000 ms gives 0 days,
                                            // 1 hour (3,600,000), 2 minutes (120,000) and 5
                                            // seconds, which shows as "01:02:05".
                                            long day = millisUntilFinished / (24 * 60 * 60 * 1000);
                                            long hour = (millisUntilFinished - day * (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
                                            long min = ((millisUntilFinished - day * (24 * 60 * 60 * 1000)) - hour * (60 * 60 * 1000)) / (60 * 1000);
                                            long s = (((millisUntilFinished - day * (24 * 60 * 60 * 1000)) - hour * (60 * 60 * 1000)) - min * (60 * 1000)) / 1000;
                                            String dd2 = "";
                                            if (s > 9) {
                                                dd2 = String.valueOf(s);
                                            } else {
                                                dd2 = "0" + s;
                                            }
                                            String min1 = "";
                                            if (min > 9) {
                                                min1 = String.valueOf(min);
                                            } else {
                                                if (min != 0)
                                                    min1 = "0" + min;
                                                else
                                                    min1 = "00";
                                            }
                                            // With a day or more left, the days are folded into
                                            // the hours. For example, 90,061,000 ms is 1 day, 1
                                            // hour, 1 minute and 1 second, which shows as
                                            // "25:01:01".
                                            if (day > 0) {
                                                count_down_tv.setText((day * 24 + hour) + ":" + min1 + ":" + dd2);
                                            } else {
                                                if (hour > 0) {
                                                    if (hour > 9)
                                                        count_down_tv.setText(hour + ":" + min1 + ":" + dd2);
                                                    else
                                                        count_down_tv.setText("0" + hour + ":" + min1 + ":" + dd2);
                                                } else {
                                                    // Under an hour only minutes and seconds show. For
                                                    // example, 65,000 ms shows as "01:05".
                                                    if (min > 9)
                                                        count_down_tv.setText(min + ":" + dd2);
                                                    else
                                                        count_down_tv.setText("0" + min + ":" + dd2);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFinish() {
                                            if (safeAreaCloseTimer != null)
                                                safeAreaCloseTimer.cancel();
                                            textTitle.setText(R.string.safe_zone_close);
                                            // The safe zone has closed, so a second timer runs for
                                            // exactly saftyTime minutes. For example, saftyTime 10
                                            // gives 600,000 ms.
                                            long safeAreaOpenMillis = saftyTime * 60 * 1000;
                                            safeAreaOpenTimer = new CountDownTimer(safeAreaOpenMillis, 1000) {
                                                @Override
                                                public void onTick(long millisUntilFinished) {
                                                    long day = millisUntilFinished / (24 * 60 * 60 * 1000);
                                                    long hour = (millisUntilFinished - day * (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
                                                    long min = ((millisUntilFinished - day * (24 * 60 * 60 * 1000)) - hour * (60 * 60 * 1000)) / (60 * 1000);
                                                    long s = (((millisUntilFinished - day * (24 * 60 * 60 * 1000)) - hour * (60 * 60 * 1000)) - min * (60 * 1000)) / 1000;
                                                    String dd2 = "";
                                                    if (s > 9) {
                                                        dd2 = String.valueOf(s);
                                                    } else {
                                                        dd2 = "0" + s;
                                                    }
                                                    String min1 = "";
                                                    if (min > 9) {
                                                        min1 = String.valueOf(min);
                                                    } else {
                                                        if (min != 0)
                                                            min1 = "0" + min;
                                                        else
                                                            min1 = "00";
                                                    }
                                                    if (day > 0) {
                                                        count_down_tv.setText((day * 24 + hour) + ":" + min1 + ":" + dd2);
                                                    } else {
                                                        if (hour > 0) {
                                                            if (hour > 9)
                                                                count_down_tv.setText(hour + ":" + min1 + ":" + dd2);
                                                            else
                                                                count_down_tv.setText("0" + hour + ":" + min1 + ":" + dd2);
                                                        } else {
                                                            if (min > 9)
                                                                count_down_tv.setText(min + ":" + dd2);
                                                            else
                                                                count_down_tv.setText("0" + min + ":" + dd2);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFinish() {
                                                    // When the trip time is up, the countdown is hidden,
                                                    // the finished text is shown and a
                                                    // GameOverFinishEvent is posted before the end or
                                                    // finish request is sent.
                                                    center.setVisibility(View.GONE);
                                                    trace_time_finish_tv.setVisibility(View.VISIBLE);
                                                    EventBus.getDefault().post(new GameOverFinishEvent());
                                                    // Without a trip, the screen is updated but no
                                                    // request is sent.
                                                    if(mTrip==null)return;
                                                    if (mCreatedType == 0)
                                                        RequestHelper.getInstance().endFugitiveTrip(mTrip, GrabGameOverActivity.this);
                                                    else
                                                        RequestHelper.getInstance().finishFugitiveTrip(mTrip, myTeam, GrabGameOverActivity.this);
                                                }
                                            };
                                            safeAreaOpenTimer.start();
                                        }
                                    };
                                    safeAreaCloseTimer.start();
                                } else {
                                    // No closing interval remains, so the countdown is replaced by
                                    // the finished text right away.
                                    center.setVisibility(View.GONE);
                                    trace_time_finish_tv.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // At most saftyTime minutes remain, so the safe zone is already
                                // closed. One timer covers all the time that is left. For example,
                                // 5 minutes left with saftyTime 10 gives a single 300,000 ms
                                // timer.
                                if (safeAreaCloseTimer != null)
                                    safeAreaCloseTimer.cancel();
                                textTitle.setText(R.string.safe_zone_close);
                                safeAreaOpenTimer = new CountDownTimer(remainTripFormalMillis, 1000) {
                                    @Override
                                    public void onFinish() {
                                        center.setVisibility(View.GONE);
                                        trace_time_finish_tv.setVisibility(View.VISIBLE);
                                        EventBus.getDefault().post(new GameOverFinishEvent());
                                        if(mTrip==null)return;
                                        if (mCreatedType == 0) {
                                            RequestHelper.getInstance().endFugitiveTrip(mTrip, GrabGameOverActivity.this);
                                        } else {
                                            RequestHelper.getInstance().finishFugitiveTrip(mTrip, myTeam, GrabGameOverActivity.this);
                                        }
                                    }

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        long day = millisUntilFinished / (24 * 60 * 60 * 1000);
                                        long hour = (millisUntilFinished - day * (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
                                        long min = ((millisUntilFinished - day * (24 * 60 * 60 * 1000)) - hour * (60 * 60 * 1000)) / (60 * 1000);
                                        long s = (((millisUntilFinished - day * (24 * 60 * 60 * 1000)) - hour * (60 * 60 * 1000)) - min * (60 * 1000)) / 1000;
                                        String dd2 = "";
                                        if (s > 9) {
                                            dd2 = String.valueOf(s);
                                        } else {
                                            dd2 = "0" + s;
                                        }
                                        String min1 = "";
                                        if (min > 9) {
                                            min1 = String.valueOf(min);
                                        } else {
                                            if (min != 0)
                                                min1 = "0" + min;
                                            else
                                                min1 = "00";
                                        }

                                        if (day > 0) {
                                            count_down_tv.setText((day * 24 + hour) + ":" + min1 + ":" + dd2);
                                        } else {
                                            if (hour > 0) {
                                                if (hour > 9)
                                                    count_down_tv.setText(hour + ":" + min1 + ":" + dd2);
                                                else
                                                    count_down_tv.setText("0" + hour + ":" + min1 + ":" + dd2);
                                            } else {
                                                if (min > 9)
                                                    count_down_tv.setText(min + ":" + dd2);
                                                else
                                                    count_down_tv.setText("0" + min + ":" + dd2);
                                            }
                                        }
                                    }
                                };
                                safeAreaOpenTimer.start();
                                // Equipment is requested only in this already-closed case, and it
                                // uses the traceType taken from the summary.
                                if (mTrip != null && myTeam != null)
                                    RequestHelper.getInstance().provideFugitiveEquip(mTrip, myTeam, traceType, this);
                            }
                        }
                    }
                }
                // Sent as soon as a summary with code 0 arrives, in both modes, while any timers
                // started above keep running.
                if (mCreatedType == 0)
                    RequestHelper.getInstance().endFugitiveTrip(mTrip, this);
                else
                    RequestHelper.getInstance().finishFugitiveTrip(mTrip, myTeam, this);

            }

        } else if (path.startsWith("api/mobile/manyFugitives/trace-finish-trip")) {
            // The finish reply sets which parts of the screen show. isHasFugitive starts false and
            // becomes true as soon as any fugitive has status 0.
            LogUtils.json(result);
            isHasFugitive = false;
            GrabTraceFinishBeanNew grabTraceFinishBeanNew = TasktourApplication.getGson().fromJson(result, GrabTraceFinishBeanNew.class);
            if (grabTraceFinishBeanNew.getCode() == 0) {
                List<GrabTraceFinishBeanNew.DataBean> listTeam = grabTraceFinishBeanNew.getData();
                if (listTeam != null && listTeam.size() > 0) {
                    // Each team becomes a GrabTraceFinishBean titled with the team name, and each
                    // of its fugitives becomes a ChildBean.
                    for (GrabTraceFinishBeanNew.DataBean listTeamBean : listTeam) {
                        GrabTraceFinishBean traceFinishBean = new GrabTraceFinishBean();
                        traceFinishBean.setTitle(listTeamBean.getTeamName());
                        traceFinishBean.setTeamId(listTeamBean.getTeamId());
                        List<GrabTraceFinishBean.ChildBean> listChild = new ArrayList<>();
                        List<GrabTraceFinishBeanNew.DataBean.FugitivesBean> listFugitives = listTeamBean.getFugitives();
                        if (listFugitives.size() > 0) {
                            for (GrabTraceFinishBeanNew.DataBean.FugitivesBean fugitivesBean : listFugitives) {
                                GrabTraceFinishBean.ChildBean childBean = new GrabTraceFinishBean.ChildBean();
                                childBean.setImage(fugitivesBean.getImage());
                                childBean.setName(fugitivesBean.getName());
                                childBean.setUserId(fugitivesBean.getUserId());
                                childBean.setStatus(fugitivesBean.getStatus());
                                childBean.setCountTrackers(fugitivesBean.getCountTrackers());
                                // The tracker limit is the team's maximum size minus one. For
                                // example, teamMaxPeople 5 gives 4. This reads the stored summary,
                                // which must already be set.
                                childBean.setMaxTeamTrackers(traceTeamTripSummary.getData().getTeamMaxPeople()-1);
                                childBean.setCatchUserId(fugitivesBean.getCatchUserId());
                                childBean.setCatchName(fugitivesBean.getCatchName());
                                childBean.setCatchImage(fugitivesBean.getCatchImage());
                                if (fugitivesBean.getUserId() == fugitiveId) {
                                    int status = fugitivesBean.getStatus();
                                }
                                if (fugitivesBean.getStatus() == 0)
                                    isHasFugitive = true;
                                listChild.add(childBean);
                            }
                            traceFinishBean.setChildBeanList(listChild);
                        }

                    }

                    // For mode 0, the summary's end time is compared with the current clock time,
                    // not with cTime.
                    if (mCreatedType == 0) {
                        if (mTrip != null) {
                            // m is the time left before the end. For example, an end 90 seconds
                            // from now gives m = 90,000, so the countdown stays. An end in the
                            // past gives a negative m, so the trip is shown as finished.
                            long m = TimeUtils.string2Millis(StringUtils.formatDateTime(traceTeamTripSummary.getData().getEndTime())) - TimeUtils.getNowMills();
                            if (m > 0) {
                                // If a timer has already shown the finished text, this reply does
                                // not bring the countdown back.
                                if (trace_time_finish_tv.getVisibility() != View.VISIBLE) {
                                    center.setVisibility(View.VISIBLE);
                                    trace_time_finish_tv.setVisibility(View.GONE);
                                }
                            } else {
                                center.setVisibility(View.GONE);
                                trace_time_finish_tv.setVisibility(View.VISIBLE);
                                // Marks the trip FINISH in the local database. A failure is only
                                // printed, and the screen still shows the finished state.
                                try {
                                    DBManager.getInsatance().updateTrip(mTrip, "FINISH");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // The test mode always shows the countdown area after a finish reply.
                        center.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (path.startsWith("api/mobile/teams/action?type=LEAVE")) {
            // The LEAVE reply is read as raw JSON. A missing errorCode reads as 0 through optInt
            // and is treated as success.
            try {
                JSONObject json = new JSONObject(result);
                int jsonData = json.optInt("errorCode");
                // errorCode 0 means the team left. Any other value closes the loading dialog,
                // keeps the keep-progress dialog open and shows the failure toast.
                if (jsonData == 0) {
                    // Setting the fields to null after dismissing makes the next
                    // showClearTestDialog or keep tap build new dialogs.
                    if (traceLoadingDialog != null && traceLoadingDialog.isShowing()) {
                        traceLoadingDialog.dismiss();
                        traceLoadingDialog = null;
                    }
                    if (testClearDialog != null && testClearDialog.isShowing()) {
                        testClearDialog.dismiss();
                        testClearDialog = null;
                    }
                    // A failure to remove the trip from BundleStore is only printed, and the rest
                    // of the cleanup still runs.
                    try { BundleStore.getInstance().remove(mTrip);//移除创建trip的bundle参数
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Clears both preference files for the trip before the screen closes.
                    SPUtils.getInstance("TRACE_COMMAND").clear();
                    SPUtils.getInstance("FIRST_TASK_BRIEF").clear();
                    // The screen closes one second later through finishHandler.
                    finishHandler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    // The keep/clear dialog stays open, so the user can try again or clear
                    // instead.
                    if (traceLoadingDialog != null && traceLoadingDialog.isShowing())
                        traceLoadingDialog.dismiss();
                    XToastUtil.showTraceTextToast(GrabGameOverActivity.this, getString(R.string.clear_trip_fail));
                }
            } catch (JSONException e) {
                // A reply that is not valid JSON is only printed, and the loading dialog is left
                // as it is.
                e.printStackTrace();
            }
        }
    }



    /**
     * Only passes through to BaseActivity.
     */
    @Override
    public void onRequest(String path, boolean started, boolean silent) {
        super.onRequest(path, started, silent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The back key closes the screen directly in both modes, without the keep/clear dialog
        // that the back image shows. Returning false reports the key as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
