package cn.com.elnetor.app.mftg.cathchmore.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import app.net.RequestHelper;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabTrackerPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTasksListTraceFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceTaskDetailFragment;
import cn.com.elnetor.app.mftg.cathchmore.funbase.FugitibeIbeaconBean;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceCatchUserEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceMineTeamNotTraceOtherEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.InfectJoinTrackerEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.LockFugitiveEvent;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.view.dialog.SkillPropsDialog;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.LogUtils;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import receiver.NetChangeListener;

public class GrabTraceActivity extends BaseActivity implements
        AMapLocationListener,
        OnFragmentAppearListener, OnTaskSelectListener, OnTaskDetailListener,
        OnMapFragmentListener, OnRequestClueInfoListener, OnCompassFragmentListener,
        View.OnClickListener, Utils.OnAppStatusChangedListener, NetChangeListener {

    /**
     * This field is static, so the current fragment is shared by all instances and outlives a
     * single activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static BaseGameFragment currentFragment;
    /**
     * This map is static and public, so its beacon entries are shared beyond this activity
     * instance.
     */
    public static Map<String, FugitibeIbeaconBean> fugitibeIbeaconBeanMap = new HashMap<>();
    private TextView infect_fugitive_num_tv;
    private TextView infect_tracker_num_tv;
    private GrabTraceFragment traceFragment;
    private Handler showTrackHandler;
    private Runnable showTrackIbeacon;

    private GrabInterceptDialog interceptDialog; //拦截对话框
    private GrabPersonEscapeOrInterceptDialog personEscapeOrInterceptDialog;
    private GrabTrackerPersonEscapeOrInterceptDialog trackerPersonEscapeOrInterceptDialog;
    private TraceTeamTripSummary myTraceTeamTrip;
    private TextView tracker_tv1;
    private TextView tracker_num_tv;

    private boolean isRegisterAppStatusChangedListener;
    private SkillPropsDialog skillPropsDialog;  //道具对话框


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void grabTraceCatchUserEvent(GrabTraceCatchUserEvent event1) {

        final GrabTraceCatchUserEvent.ActiondataBean actiondata = event1.getActiondata();

        // Nothing is done until the team is known. mTrip is read just below without a null check,
        // so it must already be set.
        if (myTeam == null) {
            return;
        }
        long currentTripId = mTrip.getId();
        long currentTeamId = myTeam.getId();
        // The counters are refreshed before the trip and team check, so every caught event updates
        // them, even one from another trip.
        infect_fugitive_num_tv.setText(String.valueOf(event1.getActiondata().getAllFugitiveNum()));
        infect_tracker_num_tv.setText(String.valueOf(event1.getActiondata().getAllTrackerNum()));


        // Events for another trip or another team stop here. A catch by another team in the same
        // trip only shows a toast, and the toast style depends on whether the trip is in zombie
        // mode.
        if (currentTripId != event1.getTripid() || currentTeamId != event1.getTeamid()) {
            if (currentTripId == event1.getTripid() && currentTeamId != event1.getTeamid()) {
                if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
                    XToastUtil.showInfectFugitiveCaughtToast(
                            this,
                            CommonUtil.getMainLandImagePath(event1.getActiondata().getFugitive().getAvatar(), null, 0),
                            event1.getActiondata().getFugitive().getUsername(),
                            event1.getActiondata().getFugitive().getOid()
                    );
                } else {
                    XToastUtil.showFigutiveCaughtToast(
                            this,
                            CommonUtil.getMainLandImagePath(event1.getActiondata().getFugitive().getAvatar(), null, 0),
                            event1.getActiondata().getFugitive().getUsername(),
                            event1.getActiondata().getFugitive().getOid()
                    );
                }
            }
            return;
        }

        if (traceType == 1) {   //如果我在逃犯模式

            long userId = UserInfoBean.getMyInfo().getId();

            if (actiondata.getFugitive().getUserid() == userId) {   //被抓的逃犯是我

                // Props can no longer be used once this player is caught, so the props dialog is
                // closed and dropped.
                if (skillPropsDialog != null && skillPropsDialog.isShowing()) {
                    skillPropsDialog.dismiss();
                    skillPropsDialog = null;
                }


                // If the result dialog is already up, a repeated catch event does not stack a
                // second one. Returning here also skips the setFinish call below.
                if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
                    return;
                }

                personEscapeOrInterceptDialog = new GrabPersonEscapeOrInterceptDialog(
                        getTrip(),
                        getMyTeam(),
                        this,
                        actiondata.getFugitive().getUserid(),
                        actiondata.getFugitive().getAvatar(),
                        actiondata.getTracker().getAvatar(),
                        actiondata.getFugitive().getUsername(),
                        actiondata.getFugitive().getOid(),
                        actiondata.getTracker().getUsername(),
                        1,
                        -1,
                        actiondata.getAllFugitiveNum(),
                        actiondata.getWinnerObj()
                );

                if (!personEscapeOrInterceptDialog.isShowing()) {
                    personEscapeOrInterceptDialog.show();
                }
                // The listener is attached after show() and swallows the back key, so the player
                // cannot dismiss the result dialog that way.
                personEscapeOrInterceptDialog.setOnKeyListener((dialog, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                });

                // The trip counts as finished only when no fugitive is left at large.
                if (actiondata.getAllFugitiveNum() == 0) {
                    mTrip.setFinish(true);
                }

            } else {   //被抓的逃犯不是我
                //所有逃犯都被抓
                if (actiondata.getAllFugitiveNum() == 0) {
                    // The last fugitive was caught by someone else. Any result dialog already
                    // showing is replaced by one for the final catch.
                    if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
                        personEscapeOrInterceptDialog.dismiss();
                    }
                    personEscapeOrInterceptDialog = new GrabPersonEscapeOrInterceptDialog(
                            getTrip(),
                            getMyTeam(),
                            this,
                            actiondata.getFugitive().getUserid(),
                            actiondata.getFugitive().getAvatar(),
                            actiondata.getTracker().getAvatar(),
                            actiondata.getFugitive().getUsername(),
                            actiondata.getFugitive().getOid(),
                            actiondata.getTracker().getUsername(),
                            1,
                            -1,
                            actiondata.getAllFugitiveNum(),
                            actiondata.getWinnerObj()

                    );
                    if (!personEscapeOrInterceptDialog.isShowing()) {
                        personEscapeOrInterceptDialog.show();
                    }
                    personEscapeOrInterceptDialog.setOnKeyListener((dialog, keyCode, event) -> {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        }
                        return false;
                    });
                    mTrip.setFinish(true);

                } else {
                    if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
                        XToastUtil.showInfectFugitiveCaughtToast(
                                this,
                                CommonUtil.getMainLandImagePath(actiondata.getFugitive().getAvatar(), null, 0),
                                actiondata.getFugitive().getUsername(),
                                actiondata.getFugitive().getOid()
                        );
                    } else {
                        //其他逃犯被抓
                        XToastUtil.showFigutiveCaughtToast(
                                this,
                                CommonUtil.getMainLandImagePath(actiondata.getFugitive().getAvatar(), null, 0),
                                actiondata.getFugitive().getUsername(),
                                actiondata.getFugitive().getOid()
                        );
                    }
                }

            }
        } else if (traceType == 2) {

            // A static flag picks how the intercept dialog is matched. It is matched against the
            // locked fugitive id when the flag is set, and against the dialog's own user id when
            // it is not.
            if (GrabTraceActivity.isCatchLockerFugitive) {
                if (event1.getActiondata().getFugitive().getUserid() == lockTrackerId) {
                    if (interceptDialog != null && interceptDialog.isShowing()) {
                        interceptDialog.dismiss();
                        interceptDialog = null;
                    }
                }
            } else {
                //该逃犯的在逃信号解除
                if (interceptDialog != null && interceptDialog.isShowing() && actiondata.getFugitive().getUserid() == interceptDialog.getUserId()) {
                    if (interceptDialog != null && interceptDialog.isShowing()) {
                        interceptDialog.dismiss();
                        interceptDialog = null;
                    }
                }
            }


            tracker_tv1.setText(R.string.on_the_run_num);
            tracker_num_tv.setText(String.valueOf(event1.getActiondata().getAllFugitiveNum()));

            // The first summary entry for the caught fugitive is marked with status 1.
            // myTraceTeamTrip must already be loaded before a tracker-side catch event arrives.
            List<TraceTeamTripSummary.DataBean.FugitivesBean> dataBeans = myTraceTeamTrip.getData().getFugitives();
            for (TraceTeamTripSummary.DataBean.FugitivesBean dataBean : dataBeans) {
                if (dataBean.getUserId() == event1.getActiondata().getFugitive().getUserid()) {
                    dataBean.setStatus(1);
                    break;
                }
            }
            if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
                trackerPersonEscapeOrInterceptDialog.dismiss();
            }
            trackerPersonEscapeOrInterceptDialog = new GrabTrackerPersonEscapeOrInterceptDialog(
                    getTrip(),
                    getMyTeam(),
                    this,
                    actiondata.getFugitive().getAvatar(),
                    actiondata.getTracker().getAvatar(),
                    actiondata.getFugitive().getUsername(),
                    actiondata.getFugitive().getOid(),
                    actiondata.getTracker().getUsername(),
                    1,
                    -1,
                    actiondata.getAllFugitiveNum(),
                    actiondata.getFugitive().getUserid(),
                    actiondata.getWinnerObj()
            );
            if (!trackerPersonEscapeOrInterceptDialog.isShowing()) {
                trackerPersonEscapeOrInterceptDialog.show();
            }
            trackerPersonEscapeOrInterceptDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            });

            // The lock is cleared to -1 only in zombie mode. In other modes the id of the caught
            // fugitive stays locked.
            if (event1.getActiondata().getFugitive().getUserid() == lockTrackerId) {
                //当前锁定的逃犯被抓
                if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
                    lockTrackerId = -1;
                }
            }

            if (actiondata.getAllFugitiveNum() == 0) {
                mTrip.setFinish(true);
                closeInterceptDialog();
            }


        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void grabTraceMineTeamNotTraceOtherEvent(GrabTraceMineTeamNotTraceOtherEvent grabTraceCatchEvent) {
        // Events for another trip or team are ignored, and so are events that arrive after the
        // trip has finished. myTeam is unboxed here without a null check.
        if (grabTraceCatchEvent.getTripid() != mTrip.getId().longValue() || grabTraceCatchEvent.getTeamid() != myTeam.getId().longValue()) {
            return;
        }

        if (mTrip.getFinish()) {
            return;
        }
        long currentUpTime = SystemClock.uptimeMillis();
        List<GrabTraceMineTeamNotTraceOtherEvent.ActiondataBean.TrackersBean> trackerBeans = grabTraceCatchEvent.getActiondata().getTrackers();
        if (trackerBeans != null && trackerBeans.size() > 0) {
            for (int i = 0, size = trackerBeans.size(); i < size; i++) {
                Message msg = Message.obtain();
                msg.obj = trackerBeans.get(i);
                msg.what = 1;
                // Each tracker gets its own message 1500 ms after the previous one, so the entries
                // appear one after another. For example, the third tracker (i = 2) fires at
                // currentUpTime + 3000 ms. The base time has to come from
                // SystemClock.uptimeMillis, because sendMessageAtTime counts on that clock.
                traceMineTeamNotTraceOtherHandle.sendMessageAtTime(msg, currentUpTime + i * 1500);
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void joinTrackerEvent(InfectJoinTrackerEvent infectJoinTrackerEvent) {

        Intent it1 = new Intent(GrabTraceActivity.this, InfectMiddlePageActivity.class);

        // The trip id is sent as a string extra.
        long tripId = GrabTraceActivity.mTrip.getId();

        it1.putExtra("mCreatedType", mCreatedType);
        it1.putExtra("tripId", String.valueOf(tripId));
        GrabTraceActivity.this.startActivity(it1);
        // This activity is closed so that back does not return to the trace screen after joining
        // the trackers.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void lockFugitiveEvent(LockFugitiveEvent lockFugitiveEvent) {
        lockTrackerId = lockFugitiveEvent.getUserId();
        if (interceptDialog != null && interceptDialog.isShowing()) {
            interceptDialog.dismiss();
            interceptDialog = null;
            // Beacon signal strengths are reset to 0 only when an open intercept dialog was
            // closed.
            for (FugitibeIbeaconBean bean1 : fugitibeIbeaconBeanMap.values()) {
                if (bean1 != null) {
                    bean1.setRssi(0);
                }
            }
        }
        // Removing the pending callback first keeps at most one showTrackIbeacon queued. The post
        // then runs it again right away.
        showTrackHandler.removeCallbacks(showTrackIbeacon);
        showTrackHandler.post(showTrackIbeacon);

        // A fugitive requests a token with mode 2 and its own id. A tracker requests one with mode
        // 1 and the locked fugitive id. Both ids are narrowed to int.
        if (traceType == 1) {
            RequestHelper.getInstance().getFugitiveQiniuToken(mTrip.getId(), myTeam.getId(), 2, (int) UserInfoBean.getMyInfo().getId().intValue(), lockFugitiveGetQiNiuToken);
        } else if (traceType == 2) {
            RequestHelper.getInstance().getFugitiveQiniuToken(mTrip.getId(), myTeam.getId(), 1, (int) lockTrackerId, lockFugitiveGetQiNiuToken);
        }

    }


    /**
     * 1 means this player is a fugitive, 2 means a tracker. Any other value, including the default
     * 0, skips the role-specific handling.
     */
    private int traceType = 0;
    public static boolean isCatchLockerFugitive;
    /**
     * -1 means no fugitive is locked.
     */
    private long lockTrackerId = -1L;  //锁定的逃犯的id
    private static TeamInfoBean myTeam;
    private static TripBean mTrip;
    private int mCreatedType;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 ends the activity when cancelled and starts scanning when accepted. Every
        // result is still forwarded to the current fragment.
        if (requestCode == 1 && resultCode == android.app.Activity.RESULT_CANCELED) {
            finish();
        } else if (requestCode == 1 && resultCode == android.app.Activity.RESULT_OK) {
            startScan();
        }
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        boolean isDeal = false;
        if (null != currentFragment) {
            isDeal = currentFragment.handleBack();
        }
        // The auto location timer restarts when leaving the task list (content modes 0 and 1) or
        // the task detail (content modes 2 and 3), unless the trigger mode is 3. This happens even
        // when the fragment consumed the back press.
        LocationTaskBean bean = getCurrentLocationTaskBean();
        if (null != bean && bean.getTriggerMode() != 3) {
            if (bean.getContentMode() == 0 || bean.getContentMode() == 1) {
                if (currentFragment instanceof GrabTasksListTraceFragment) {
                    if (traceFragment != null) {
                        traceFragment.startAutoReceiveLocationTimer();
                    }

                }
            } else if (bean.getContentMode() == 2 || bean.getContentMode() == 3) {
                if (currentFragment instanceof GrabTraceTaskDetailFragment) {
                    if (traceFragment != null) {
                        traceFragment.startAutoReceiveLocationTimer();
                    }
                }
            }
        }

        if (isDeal) {
            return;
        }
        // A non-zero created type shows the clear-test dialog instead of leaving.
        if (mCreatedType != 0) {
            showClearTestDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackground(Activity activity) {
        LogUtils.e("后台");
        // Going to the background clears the registration flag.
        isRegisterAppStatusChangedListener = false;
    }


    private boolean isUploadLocation;
    private Handler noNetHandler = new Handler();

    @Override
    public void onBadNetwork(String url) {
        super.onBadNetwork(url);
        if (traceType != 1) {
            return;
        }
        // This applies only to fugitives and only to location-upload requests. isUploadLocation
        // keeps a single 10 000 ms noNetRunnable pending at a time.
        if (url.startsWith(RequestHelper.userLocationSetUrlAlt)) {
            if (!isUploadLocation) {
                isUploadLocation = true;
                noNetHandler.removeCallbacks(noNetRunnable);
                noNetHandler.postDelayed(noNetRunnable, 10 * 1000);
            }
        }
    }

}
