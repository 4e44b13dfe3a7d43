/*
 * Shows the settlement screen after a chase. It loads the team-trip summary for the trip and team
 * left in BundleStore, asks the server to finish the trip, and lists each team's fugitives and
 * their outcome in a RecyclerView. The summary response drives the rest: it replaces traceType
 * with the server's role, starts the two-stage safe-zone countdown for a formal trip (mCreatedType
 * 0), and sends the finish request. The finish response fills finishList and chooses between the
 * countdown block and the time-over text. On a test trip the back button opens a dialog whose
 * LEAVE request clears local trip state before closing.
 */
package cn.com.elnetor.app.mftg.catchone.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.cathchmore.adapter.GrabTraceFinishAdapter;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceFinishBean;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceFinishBeanNew;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.view.dialog.TestClearDialog;
import cn.com.elnetor.app.mftg.view.dialog.TraceLoadingDialog;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import store.BundleStore;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestHelper;

/**
 * 追捕结算（单逃犯）：正式行动显示安全区倒计时；下方为各队逃犯结果
 */
public class GameOverActivity extends BaseActivity {
    /**
     * Holds the countdown block; it is hidden and replaced by trace_time_finish_tv once time is
     * over.
     */
    private View center;
    private TextView textTitle;
    private TextView count_down_tv;
    private TextView trace_time_finish_tv;
    private TestClearDialog testClearDialog;
    private TraceLoadingDialog traceLoadingDialog;

    /**
     * Role in the chase. It starts as the intent's value (-1 when absent), is overwritten by
     * myType from the summary, and is then sent with provideTraceEquip.
     */
    private int traceType;
    /**
     * 0 marks a formal trip with countdowns; any other value, including the -1 default, is handled
     * as a test trip.
     */
    private int mCreatedType;
    /**
     * Set from the summary and read again by the finish-trip handler for teamMaxPeople and
     * endTime. That handler relies on the summary having arrived, which holds because
     * requestFinish is only called after a successful summary or from a timer that such a summary
     * started.
     */
    private TraceTeamTripSummary traceTeamTripSummary;
    private TripBean mTrip;
    private TeamInfoBean myTeam;

    private RecyclerView recyclerView;
    /**
     * Reused across finish-trip responses: it is cleared and refilled in place, so the adapter
     * built on it sees the new rows after notifyDataSetChanged.
     */
    private final List<GrabTraceFinishBean> finishList = new ArrayList<>();
    private GrabTraceFinishAdapter adapter;

    /**
     * The first-stage timer counts down to the closed stage, and the second runs until the end
     * time; both are cancelled in onDestroy so no tick touches a destroyed view.
     */
    private CountDownTimer safeAreaCloseTimer;
    private CountDownTimer safeAreaOpenTimer;

    @Override
    public void finish() {
        super.finish();
        // This exit animation pairs with the enter animation set in onCreate.
        overridePendingTransition(R.anim.layout_center, R.anim.layout_up_down);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.layout_down_up, R.anim.layout_center);
        setContentView(R.layout.activity_game_over);
        ImmersionBar.with(this).statusBarDarkFont(false).statusBarColor(R.color.main_black).init();
        View backMap = findViewById(R.id.backMap);
        center = findViewById(R.id.center);
        View formalLl = findViewById(R.id.formalLl);
        View testTv = findViewById(R.id.testTv);
        textTitle = findViewById(R.id.textTitle);
        count_down_tv = findViewById(R.id.count_down_tv);
        trace_time_finish_tv = findViewById(R.id.trace_time_finish_tv);
        recyclerView = findViewById(R.id.recyclerView);

        // Trip and team come only from BundleStore, where TraceActivity.jumpToGameOver puts them;
        // if either is missing no summary is requested and the screen stays empty.
        mTrip = (TripBean) BundleStore.getInstance().get("bundle.trip");
        myTeam = (TeamInfoBean) BundleStore.getInstance().get("bundle.my.team");
        traceType = getIntent().getIntExtra("traceType", -1);
        mCreatedType = getIntent().getIntExtra("mCreatedType", -1);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // 0 为正式行动，显示倒计时；其他（含缺省 -1）为测试
        if (mCreatedType == 0) {
            formalLl.setVisibility(View.VISIBLE);
            testTv.setVisibility(View.GONE);
        } else {
            formalLl.setVisibility(View.GONE);
            testTv.setVisibility(View.VISIBLE);
        }
        // 800 ms fast-click guard. A formal trip just closes; a test trip asks through
        // showClearTestDialog first.
        backMap.setOnClickListener(view -> {
            if (ClickUtils.isFastClick(view, 800))
                return;
            if (mCreatedType == 0)
                finish();
            else
                showClearTestDialog();
        });
        if (null != myTeam && null != mTrip)
            RequestHelper.getInstance().getTraceTeamTripSummary(mTrip, myTeam, 0, this);
    }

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
     * The dialog is built once and reused, but both click listeners are set again on every call.
     * The button held as keep (id clear_btn) shows a non-cancelable loading dialog and sends a
     * LEAVE team action, which onSuccess answers. The button held as clear (id ok_btn) only
     * dismisses the dialog and closes the screen.
     */
    private void showClearTestDialog() {
        if (testClearDialog == null) {
            testClearDialog = new TestClearDialog(this);
        }
        testClearDialog.setCancelable(false);
        testClearDialog.setCanceledOnTouchOutside(false);
        TextView textView = testClearDialog.findViewById(R.id.text);
        Button keep = testClearDialog.findViewById(R.id.clear_btn);
        Button clear = testClearDialog.findViewById(R.id.ok_btn);
        clear.setOnClickListener(v -> {
            testClearDialog.dismiss();
            finish();
        });
        keep.setOnClickListener(v -> {
            if (traceLoadingDialog == null)
                traceLoadingDialog = new TraceLoadingDialog(GameOverActivity.this);
            traceLoadingDialog.setCancelable(false);
            traceLoadingDialog.setCanceledOnTouchOutside(false);
            if (!traceLoadingDialog.isShowing())
                traceLoadingDialog.show();
            RequestHelper.getInstance().teamActionAsync("LEAVE", myTeam, mTrip, GameOverActivity.this);
        });
        textView.setText(R.string.keep_test_progress);
        testClearDialog.show();
    }

    /**
     * 正式行动请求 finishTraceTrip，测试行动请求本队的 finishTrace
     */
    private void requestFinish() {
        // Without a trip nothing is sent; for a test trip myTeam is passed as it stands.
        if (mTrip == null) return;
        if (mCreatedType == 0)
            RequestHelper.getInstance().finishTraceTrip(mTrip, this);
        else
            RequestHelper.getInstance().finishTrace(mTrip, myTeam, this);
    }

    /**
     * Swaps the countdown block for the time-over text. The finish-trip handler checks this
     * visibility, so a later response does not bring the countdown back.
     */
    private void showTimeOver() {
        center.setVisibility(View.GONE);
        trace_time_finish_tv.setVisibility(View.VISIBLE);
    }

    /**
     * Splits the time left into an open stage and a closed stage of saftyTime minutes, counting
     * from the summary's cTime when present and from the device clock otherwise. Example: endTime
     * minus start of 30 min with saftyTime 10 gives remain 1,800,000 and safeMillis 600,000, so
     * the open timer runs 1,200,000 ms and then startSafeAreaClosed runs 600,000 ms. With 5 min
     * left only the closed timer runs, for 300,000 ms. A missing end time, or a remain of zero or
     * less, starts nothing.
     */
    private void startCountDown(TraceTeamTripSummary.DataBean data) {
        if (data.getEndTime() == null) return;
        long startMillis = data.getcTime() != null
                ? TimeUtils.string2Millis(StringUtils.formatDateTime(data.getcTime())) : TimeUtils.getNowMills();
        long remain = TimeUtils.string2Millis(StringUtils.formatDateTime(data.getEndTime())) - startMillis;
        long safeMillis = data.getSaftyTime() * 60L * 1000L;
        if (remain <= 0) return;
        if (remain > safeMillis) {
            // 安全区开放阶段，结束后进入安全区关闭阶段
            textTitle.setText(R.string.safe_zone_open);
            safeAreaCloseTimer = new CountDownTimer(remain - safeMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    count_down_tv.setText(TraceActivity.formatMillis(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    startSafeAreaClosed(safeMillis);
                }
            }.start();
        } else {
            // provideTraceEquip is requested only when the screen opens already inside the closed
            // stage, using the role taken from the summary.
            startSafeAreaClosed(remain);
            if (mTrip != null && myTeam != null)
                RequestHelper.getInstance().provideTraceEquip(mTrip, myTeam, traceType, this);
        }
    }

    /**
     * When this timer ends it hides the countdown and sends the finish request again, so the
     * result list is refreshed once time is over.
     */
    private void startSafeAreaClosed(long millis) {
        textTitle.setText(R.string.safe_zone_close);
        safeAreaOpenTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                count_down_tv.setText(TraceActivity.formatMillis(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                showTimeOver();
                requestFinish();
            }
        }.start();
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
        // Responses are told apart by URL prefix.
        if (url.startsWith("api/mobile/trace-team-trip-summary")) {
            LogUtils.json(result);
            traceTeamTripSummary = new Gson().fromJson(result, TraceTeamTripSummary.class);
            if (traceTeamTripSummary.getCode() == 0) {
                TraceTeamTripSummary.DataBean data = traceTeamTripSummary.getData();
                // 服务器的 myType 取代 intent 中的 traceType
                traceType = data.getMyType();
                if (mCreatedType == 0) {
                    startCountDown(data);
                }
                // The finish request is sent for both trip kinds once the summary is parsed; a
                // summary with a non-zero code sends nothing further.
                requestFinish();
            }
        } else if (url.startsWith("api/mobile/trace-finish-trip")) {
            LogUtils.json(result);
            GrabTraceFinishBeanNew finishBean = TasktourApplication.getGson().fromJson(result, GrabTraceFinishBeanNew.class);
            // A non-zero code or missing data leaves the current list untouched.
            if (finishBean.getCode() != 0 || finishBean.getData() == null) return;
            finishList.clear();
            for (GrabTraceFinishBeanNew.DataBean team : finishBean.getData()) {
                GrabTraceFinishBean traceFinishBean = new GrabTraceFinishBean();
                traceFinishBean.setTitle(team.getTeamName());
                traceFinishBean.setTeamId(team.getTeamId());
                List<GrabTraceFinishBean.ChildBean> children = new ArrayList<>();
                if (team.getFugitives() != null) {
                    for (GrabTraceFinishBeanNew.DataBean.FugitivesBean fugitive : team.getFugitives()) {
                        GrabTraceFinishBean.ChildBean child = new GrabTraceFinishBean.ChildBean();
                        child.setImage(fugitive.getImage());
                        child.setName(fugitive.getName());
                        child.setUserId(fugitive.getUserId());
                        child.setStatus(fugitive.getStatus());
                        child.setCountTrackers(fugitive.getCountTrackers());
                        // Each row's tracker limit is one less than the summary's teamMaxPeople;
                        // for example, 5 gives 4.
                        child.setMaxTeamTrackers(traceTeamTripSummary.getData().getTeamMaxPeople() - 1);
                        child.setCatchUserId(fugitive.getCatchUserId());
                        child.setCatchName(fugitive.getCatchName());
                        child.setCatchImage(fugitive.getCatchImage());
                        children.add(child);
                    }
                }
                traceFinishBean.setChildBeanList(children);
                finishList.add(traceFinishBean);
            }
            if (adapter == null) {
                // 结束时间已过时，仍在逃的逃犯显示为安全区关闭未能逃脱
                adapter = new GrabTraceFinishAdapter(finishList, this, StringUtils.formatDateTime(traceTeamTripSummary.getData().getEndTime()));
                recyclerView.setAdapter(adapter);
            } else {
                // Later responses reuse the adapter, so the end time passed at construction is not
                // updated.
                adapter.notifyDataSetChanged();
            }
            if (mCreatedType == 0) {
                if (mTrip != null) {
                    // Here the time left is measured against the device clock, unlike
                    // startCountDown, which may start from cTime. While time remains, the
                    // countdown block is shown unless showTimeOver already ran. Otherwise the trip
                    // is marked FINISH in the local database, and any error there is only printed.
                    long m = TimeUtils.string2Millis(StringUtils.formatDateTime(traceTeamTripSummary.getData().getEndTime())) - TimeUtils.getNowMills();
                    if (m > 0) {
                        if (trace_time_finish_tv.getVisibility() != View.VISIBLE) {
                            center.setVisibility(View.VISIBLE);
                            trace_time_finish_tv.setVisibility(View.GONE);
                        }
                    } else {
                        showTimeOver();
                        try {
                            DBManager.getInsatance().updateTrip(mTrip, "FINISH");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Test trips have no countdown, so the block is always shown.
                center.setVisibility(View.VISIBLE);
            }
        } else if (url.startsWith("api/mobile/teams/action?type=LEAVE")) {
            // On errorCode 0, both dialogs close, the trip is removed from BundleStore, the
            // TRACE_COMMAND and FIRST_TASK_BRIEF preferences are cleared, and the screen closes
            // one second later on the main looper. Any other code closes only the loading dialog
            // and shows a failure toast. Malformed JSON is printed and leaves the dialogs as they
            // are.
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
                    new Handler(Looper.getMainLooper()).postDelayed(this::finish, 1000);
                } else {
                    if (traceLoadingDialog != null && traceLoadingDialog.isShowing()) {
                        traceLoadingDialog.dismiss();
                    }
                    XToastUtil.showTraceTextToast(GameOverActivity.this, getString(R.string.clear_trip_fail));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // 返回键直接关闭，不弹保留进度对话框
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
