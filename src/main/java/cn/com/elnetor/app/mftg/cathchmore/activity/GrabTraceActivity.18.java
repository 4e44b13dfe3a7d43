package cn.com.elnetor.app.mftg.cathchmore.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;
import app.net.RequestCallback;
import app.net.RequestHelper;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabTrackerPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceTaskDetailFragment;
import cn.com.elnetor.app.mftg.cathchmore.funbase.FugitibeIbeaconBean;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GameEndBean;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabNewFugitiverJoinEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceFinishScapeEvent;
import cn.com.elnetor.app.mftg.funbase.SocketConnectionEvent;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummaryEventBus;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.receiver.NotificationReceiver;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.view.PopupUtils;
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
import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import store.BundleStore;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import receiver.NetChangeListener;

/**
 * This is the trace game screen. It reacts to join, escape, summary, notification and game-end
 * events differently depending on traceType: 1 for fugitive, 2 for tracker.
 */
public class GrabTraceActivity extends BaseActivity implements AMapLocationListener, OnFragmentAppearListener,
        OnTaskSelectListener, OnTaskDetailListener, OnMapFragmentListener, OnRequestClueInfoListener,
        OnCompassFragmentListener, View.OnClickListener, Utils.OnAppStatusChangedListener, NetChangeListener {

    @SuppressLint("StaticFieldLeak")
    private static BaseGameFragment currentFragment;
    private GrabTraceFragment traceFragment;
    private TextView socketStatusTv, infect_fugitive_num_tv, infect_tracker_num_tv, tracker_num_tv, tracker_tv1;

    private int mCreatedType;
    private GrabPersonEscapeOrInterceptDialog personEscapeOrInterceptDialog;


    public static boolean isCatchLockerFugitive;
    private static TripBean mTrip;
    private static TeamInfoBean myTeam;
    /**
     * This is keyed by upper-cased beacon id and shared across instances. Entries are only added
     * here, never removed.
     */
    public static Map<String, FugitibeIbeaconBean> fugitibeIbeaconBeanMap = new HashMap<>();
    private TraceTeamTripSummary myTraceTeamTrip;
    private int traceType = 0;//1代表逃犯,2代表追捕者


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setNewFugitiver(GrabNewFugitiverJoinEvent grabNewFugitiverJoinEvent) {
        // Joins that arrive before a trip is set are dropped.
        if (mTrip == null) return;
        // Joins are applied only for this trip and this team, and only while the trip is not
        // finished.
        if (grabNewFugitiverJoinEvent.getTripid() == mTrip.getId()
                && grabNewFugitiverJoinEvent.getTeamid() == myTeam.getId() &&
                !mTrip.getFinish()) {
            // The summary is fetched again instead of trusting the event, so the counts shown come
            // from the server's fugitive list.
            RequestHelper.getInstance().getFugitiveTeamTripSummary(mTrip, myTeam, 0, new RequestCallback() {
                @Override
                public void onError(String response, String message, int code) {

                }

                @Override
                public void onBadNetwork(String response) {

                }

                @Override
                public void onSuccess(String response, String message, int code) {
                    LogUtils.e(response);
                    Gson gson = new Gson();
                    myTraceTeamTrip = gson.fromJson(response, TraceTeamTripSummary.class);
                    if (myTraceTeamTrip.getCode() == 0) {
                        List<TraceTeamTripSummary.DataBean.FugitivesBean> allFugitives = myTraceTeamTrip.getData().getFugitives();
                        // One animation instance is shared by both count views.
                        Animation animation = AnimationHelper.createPulseAnimation(1f, 5f, 200);
                        infect_fugitive_num_tv.setText(String.valueOf(allFugitives.size()));
                        infect_fugitive_num_tv.startAnimation(animation);
                        if (traceType == 1) {
                            //逃犯
                            if (grabNewFugitiverJoinEvent.getActiondata().getFugitive().getUserid() != UserInfoBean.getMyInfo().getId()) {
                                String avatarPriorHttpPre = CommonUtil.getMainLandImagePath(grabNewFugitiverJoinEvent.getActiondata().
                                        getFugitive().getAvatar(), null, -1);
                                XToastUtil.showAddFigitiveToast(GrabTraceActivity.this, avatarPriorHttpPre, grabNewFugitiverJoinEvent.getActiondata().
                                        getFugitive().getUsername(), grabNewFugitiverJoinEvent.getActiondata().
                                        getFugitive().getOid());
                            }
                        } else if (traceType == 2) {
                            tracker_num_tv.setText(String.valueOf(allFugitives.size()));
                            tracker_num_tv.startAnimation(animation);
                        }
                        for (TraceTeamTripSummary.DataBean.FugitivesBean fugitive : allFugitives) {
                            // Beacon ids are upper-cased for both the check and the key, so
                            // lookups ignore case. Beacons already in the map are not replaced, so
                            // the values stored for them survive each refresh; only new fugitives
                            // get an entry starting at 0, 0, 0.
                            if (!fugitibeIbeaconBeanMap.containsKey(fugitive.getIbeacon().toUpperCase())
                            ) {
                                fugitibeIbeaconBeanMap.put(fugitive.getIbeacon().toUpperCase(), new FugitibeIbeaconBean(fugitive.getUserId(), fugitive.getName(),
                                        fugitive.getOid(), fugitive.getImage(),
                                        fugitive.getIbeacon().toUpperCase(), 0, 0, 0));
                            }
                        }
                    }

                }

                @Override
                public void onRequest(String response, boolean islocal, boolean isBad) {

                }
            });

        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setTraceTeamTripSummary(TraceTeamTripSummaryEventBus traceTeamTripSummaryEventBus) {
        // This cached summary is the one the tracker path updates when a fugitive escapes.
        this.myTraceTeamTrip = traceTeamTripSummaryEventBus.getTraceTeamTripSummary();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setTrackerSafeArea(GameEndBean mGameEndBean) {
        // The ids are compared as int values, not as boxed objects.
        if (mGameEndBean.getTripid().intValue() == mTrip.getId().intValue()) {
            // The trip and team are handed over through BundleStore, not the intent. The next
            // screen has to read them under these same keys.
            BundleStore.getInstance().put("bundle.trip", mTrip);
            BundleStore.getInstance().put("bundle.my.team", myTeam);
            Intent intent = new Intent(GrabTraceActivity.this, cn.com.elnetor.app.mftg.cathchmore.activity.GrabGameOverActivity.class);
            intent.putExtra("traceType", traceType);
            intent.putExtra("mCreatedType", mCreatedType);
            startActivity(intent);
            // This activity finishes so that back does not return to the ended game.
            GrabTraceActivity.this.finish();
        }
    }

    @Override
    protected void showNotificationDialog(NotificationReceiver.NotificationInfo mNotificationInfo) {

        // A popup cannot be shown on a destroyed or finishing activity.
        if (this.isDestroyed() || this.isFinishing()) {
            return;
        }
        if (mNotificationInfo == null) {
            return;
        }

        if (GrabTraceActivity.this.getTrip() == null) {
            return;
        }

        // Notifications for other trips are ignored.
        if (mNotificationInfo.tripId != GrabTraceActivity.this.getTrip().getId()) {
            return;
        }
        final BasePopupView informationDialog = PopupUtils.showInsideNoticeDialog(GrabTraceActivity.this, mNotificationInfo.title, mNotificationInfo.content, getString(cn.com.elnetor.app.mftg.R.string.i_got_it));
        TextView popContinueTv = informationDialog.getPopupContentView().findViewById(cn.com.elnetor.app.mftg.R.id.tv_continue);
        popContinueTv.setBackgroundResource(cn.com.elnetor.app.mftg.R.drawable.tv_confirm_jszz_shape);
        informationDialog.getRootView().findViewById(cn.com.elnetor.app.mftg.R.id.tv_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                informationDialog.dismiss();
                // After dismissal, an open task detail closes only if it shows the notified task.
                // Any other fragment is refreshed. When no fragment is current, the trace fragment
                // is refreshed instead.
                if (currentFragment != null) {
                    if (currentFragment instanceof GrabTraceTaskDetailFragment) {
                        //当前打开的是任务详情
                        if (((GrabTraceTaskDetailFragment) currentFragment).getTask().getId().longValue() == mNotificationInfo.taskId) {
                            currentFragment.disappear();
                        }
                    } else {
                        currentFragment.refreshData();
                    }
                } else {
                    if (traceFragment != null) {
                        traceFragment.refreshData();
                    }

                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void socketStatusEvent(SocketConnectionEvent socketConnectionEvent) {
        socketStatusTv.setText(socketConnectionEvent.getStatus());
    }


    private GrabTrackerPersonEscapeOrInterceptDialog trackerPersonEscapeOrInterceptDialog;

    /**
     * -1 means nothing is locked.
     */
    private long lockTrackerId = -1;//当前锁定追捕者Id，默认为-1

    private GrabInterceptDialog interceptDialog;
    private SkillPropsDialog skillPropsDialog;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceFinishScapeEvent(GrabTraceFinishScapeEvent grabTraceFinishScapeEvent) {
        GrabTraceFinishScapeEvent.ActiondataBean actiondataBean = grabTraceFinishScapeEvent.getActiondata();
        // Escape events are dropped while no team is set.
        if (myTeam == null) return;
        long currentTripId = mTrip.getId();
        long currentTeamId = myTeam.getId();
        //更新正在抓逃犯人数和追捕者人数
        infect_fugitive_num_tv.setText(String.valueOf(grabTraceFinishScapeEvent.getActiondata().getAllFugitiveNum()));
        infect_tracker_num_tv.setText(String.valueOf(grabTraceFinishScapeEvent.getActiondata().getAllTrackerNum()));

        // There are three cases: my own team reacts fully, another team in the same trip only gets
        // a toast, and any other trip is ignored after the count update.
        if (currentTripId == grabTraceFinishScapeEvent.getTripid() && currentTeamId == grabTraceFinishScapeEvent.getTeamid()) {
            if (traceType == 1) {
                if (grabTraceFinishScapeEvent.getActiondata().getFugitive().getUserid() == UserInfoBean.getMyInfo().getId()) {
                    if (skillPropsDialog != null && skillPropsDialog.isShowing()) {
                        skillPropsDialog.dismiss();
                        skillPropsDialog = null;
                    }
                    // If a result dialog is already up, return at once. The trip is not marked
                    // finished again and no dialog is intercepted.
                    if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
                        return;
                    }
                    personEscapeOrInterceptDialog = new GrabPersonEscapeOrInterceptDialog(getTrip(), getMyTeam(), this, grabTraceFinishScapeEvent.getActiondata().getFugitive().getUserid(), grabTraceFinishScapeEvent.getActiondata().getFugitive().getAvatar(), "",
                            grabTraceFinishScapeEvent.getActiondata().getFugitive().getUsername(), grabTraceFinishScapeEvent.getActiondata().getFugitive().getOid(),
                            "", 2, -1, grabTraceFinishScapeEvent.getActiondata().getAllFugitiveNum(), grabTraceFinishScapeEvent.getActiondata().getWinnerObj());
                    if (!personEscapeOrInterceptDialog.isShowing()) {
                        personEscapeOrInterceptDialog.show();
                    }
                    //对话框监听后退按钮屏蔽按钮
                    personEscapeOrInterceptDialog.setOnKeyListener((dialog1, keyCode, event) -> {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                return true;
                        }
                        return false;
                    });
                    // Marking the trip finished makes setNewFugitiver ignore any later join
                    // events.
                    mTrip.setFinish(true);
                    closeInterceptDialog();
                } else {
                    // Another fugitive on my team escaped. With none left running, the game ends
                    // for this fugitive too and the result dialog is shown. While fugitives
                    // remain, only a toast appears.
                    if (grabTraceFinishScapeEvent.getActiondata().getAllFugitiveNum() == 0) {
                        // A result dialog is already showing, so only a toast is added for this
                        // escape.
                        if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
                            String avatarPriorHttpPre = CommonUtil.getMainLandImagePath(grabTraceFinishScapeEvent.getActiondata().
                                    getFugitive().getAvatar(), null, -1);
                            XToastUtil.showFigutiveEscapeToast(this, avatarPriorHttpPre, grabTraceFinishScapeEvent.getActiondata().
                                    getFugitive().getUsername(), grabTraceFinishScapeEvent.getActiondata().
                                    getFugitive().getOid());
                            return;
                        }
                        personEscapeOrInterceptDialog = new GrabPersonEscapeOrInterceptDialog(getTrip(), getMyTeam(), this, grabTraceFinishScapeEvent.getActiondata().getFugitive().getUserid(), grabTraceFinishScapeEvent.getActiondata().getFugitive().getAvatar(), "",
                                grabTraceFinishScapeEvent.getActiondata().getFugitive().getUsername(), grabTraceFinishScapeEvent.getActiondata().getFugitive().getOid(),
                                "", 2, -1, grabTraceFinishScapeEvent.getActiondata().getAllFugitiveNum(), grabTraceFinishScapeEvent.getActiondata().getWinnerObj());
                        if (!personEscapeOrInterceptDialog.isShowing()) {
                            personEscapeOrInterceptDialog.show();
                        }
                        //对话框监听后退按钮屏蔽按钮
                        personEscapeOrInterceptDialog.setOnKeyListener((dialog1, keyCode, event) -> {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_BACK:

                                    return true;
                            }
                            return false;
                        });
                        //游戏结束
                        mTrip.setFinish(true);
                        closeInterceptDialog();
                    } else {
                        String avatarPriorHttpPre = CommonUtil.getMainLandImagePath(grabTraceFinishScapeEvent.getActiondata().
                                getFugitive().getAvatar(), null, -1);
                        XToastUtil.showFigutiveEscapeToast(this, avatarPriorHttpPre, grabTraceFinishScapeEvent.getActiondata().
                                getFugitive().getUsername(), grabTraceFinishScapeEvent.getActiondata().
                                getFugitive().getOid());
                    }

                }
            } else if (traceType == 2) {
                //锁定追捕者，如果追捕的逃犯正好是当前锁定的逃犯
                if (isCatchLockerFugitive) {
                    // lockTrackerId is compared with the escaped fugitive's user id. The intercept
                    // dialog is closed only when the locked one is the one who got away.
                    if (grabTraceFinishScapeEvent.getActiondata().getFugitive().getUserid() == lockTrackerId) {
                        if (interceptDialog != null && interceptDialog.isShowing()) {
                            interceptDialog.dismiss();
                            interceptDialog = null;
                        }
                    }
                } else {
                    //未锁定追捕者，如果追捕到的逃犯是当前出现追捕框的逃犯
                    if (interceptDialog != null && interceptDialog.isShowing() && actiondataBean.getFugitive().getUserid() == interceptDialog.getUserId()) {
                        if (interceptDialog != null && interceptDialog.isShowing()) {
                            interceptDialog.dismiss();
                            interceptDialog = null;
                        }
                    }
                }
                tracker_tv1.setText(cn.com.elnetor.app.mftg.R.string.on_the_run_num);
                tracker_num_tv.setText(String.valueOf(grabTraceFinishScapeEvent.getActiondata().getAllFugitiveNum()));
                // Relies on myTraceTeamTrip having already been set, either by
                // setTraceTeamTripSummary or by a successful join refresh in setNewFugitiver.
                List<TraceTeamTripSummary.DataBean.FugitivesBean> allFugitives = myTraceTeamTrip.getData().getFugitives();
                for (TraceTeamTripSummary.DataBean.FugitivesBean findFugitive : allFugitives) {
                    if (findFugitive.getUserId() == grabTraceFinishScapeEvent.getActiondata().getFugitive().getUserid()) {
                        // Sets status 2 on the first fugitive in the cached summary whose user id
                        // matches. Other entries are left unchanged.
                        findFugitive.setStatus(2);
                        break;
                    }
                }
                // Each escape replaces the tracker's previous result dialog with one for the
                // newest fugitive.
                if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
                    trackerPersonEscapeOrInterceptDialog.dismiss();
                }

                trackerPersonEscapeOrInterceptDialog = new GrabTrackerPersonEscapeOrInterceptDialog(getTrip(),
                        getMyTeam(),
                        this,
                        grabTraceFinishScapeEvent.getActiondata().getFugitive().getAvatar(),
                        "",
                        grabTraceFinishScapeEvent.getActiondata().getFugitive().getUsername(),
                        grabTraceFinishScapeEvent.getActiondata().getFugitive().getOid(),
                        "", 2, -1, grabTraceFinishScapeEvent.getActiondata().getAllFugitiveNum(), actiondataBean.getFugitive().getUserid(), actiondataBean.getWinnerObj());
                if (!trackerPersonEscapeOrInterceptDialog.isShowing()) {
                    trackerPersonEscapeOrInterceptDialog.show();
                }
                //对话框监听后退按钮屏蔽按钮
                trackerPersonEscapeOrInterceptDialog.setOnKeyListener((dialog1, keyCode, event) -> {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            return true;
                    }
                    return false;
                });
                // The lock is cleared only in the "zombie" play model. In other models it stays on
                // the escaped user.
                if (actiondataBean.getFugitive().getUserid() == lockTrackerId) {
                    if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType()))
                        lockTrackerId = -1;
                }
                //游戏结束
                if (actiondataBean.getAllFugitiveNum() == 0) {
                    mTrip.setFinish(true);
                }

            }
        } else if (currentTripId == grabTraceFinishScapeEvent.getTripid() && currentTeamId != grabTraceFinishScapeEvent.getTeamid()) {
            //队伍不相同，只弹窗提示
            String avatarPriorHttpPre = CommonUtil.getMainLandImagePath(grabTraceFinishScapeEvent.getActiondata().
                    getFugitive().getAvatar(), null, -1);
            XToastUtil.showFigutiveEscapeToast(this, avatarPriorHttpPre, grabTraceFinishScapeEvent.getActiondata().
                    getFugitive().getUsername(), grabTraceFinishScapeEvent.getActiondata().
                    getFugitive().getOid());
        }
    }

}
