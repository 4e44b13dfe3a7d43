package cn.com.elnetor.app.mftg.cathchmore.activity;


import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.net.RequestHelper;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.activity.MainActivity;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceFragment;
import cn.com.elnetor.app.mftg.funbase.CheckEvent;
import cn.com.elnetor.app.mftg.funbase.DangerLevelEvent;
import cn.com.elnetor.app.mftg.funbase.FugitivesTrackerMarkersEvent;
import cn.com.elnetor.app.mftg.funbase.RadarMantleEvent;
import cn.com.elnetor.app.mftg.funbase.RepairStatusEvent;
import cn.com.elnetor.app.mftg.funbase.RequestRepairEvent;
import cn.com.elnetor.app.mftg.funbase.SafeAreaClosedEvent;
import cn.com.elnetor.app.mftg.funbase.SetBombEvent;
import cn.com.elnetor.app.mftg.funbase.SetDetectEvent;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.mftg.funbase.TrackerBtnUnUseEvent;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.SoundPlayer2;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.view.RoundProgressBar;
import cn.com.elnetor.app.mftg.view.WaveProgressView;
import cn.com.elnetor.app.mftg.view.dialog.NetWorkNotGoodTrackerDialog;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import receiver.NetChangeListener;

/**
 * 比赛界面
 */
public class GrabTraceActivity extends BaseActivity implements AMapLocationListener, OnFragmentAppearListener, OnTaskSelectListener, OnTaskDetailListener, OnMapFragmentListener, OnRequestClueInfoListener, OnCompassFragmentListener, View.OnClickListener, Utils.OnAppStatusChangedListener, NetChangeListener {

    private ImageView fugitives_package_iv;
    private ImageView tracker_package_iv;
    /**
     * Static so other classes can read the icon's screen position without this activity; index 0
     * is x, index 1 is y.
     */
    public static int[] position = new int[2];
    public static int[] trackerPosition = new int[2];
    private GrabTraceFragment traceFragment;
    private RelativeLayout radarMantleRl;
    private RelativeLayout radarMantle;
    private RelativeLayout detectWaveProgressRl;
    private WaveProgressView detectWaveProgress;
    private RoundProgressBar detectCountView;
    private TextView detectTv;
    private RelativeLayout mine_message_rl;
    private ImageView danger_iv;
    private Animation danger_orange_animation;
    private Animation danger_red_animation;
    private TextView bomb_num_tv;
    private NetWorkNotGoodTrackerDialog netWorkNotGoodTrackerDialog;
    private GrabPersonEscapeOrInterceptDialog personEscapeOrInterceptDialog;
    private TraceTeamTripSummary myTraceTeamTrip;
    private int repair;
    private int detectStatus = -1;
    /**
     * 当前队伍的类型，1.抓捕，2.跟踪
     */
    private int traceType = 0;
    private int progress=1;
    private int dangerLevel = -1;
    private int boomed_id_status = -1;
    /**
     * 是否注册了应用状态改变的监听
     */
    private boolean isRegisterAppStatusChangedListener;
    private Handler radarHandler;
    private Handler dangerLevelHandler;

    @Override
    public void onTaskSelected(TaskBean bean) {
        if (bean != null) {
			if ("STORY".equals(bean.type)) {
				// Story tasks open the plot only when no plot dialog is already showing.
				if (!isShowPlotDialog()) {
					jumpAlonePlot(bean);
				}
			} else {
				// Status checks ignore case; tasks with any other status open nothing.
				if ("ingore".equalsIgnoreCase(bean.status) || "finish".equalsIgnoreCase(bean.status)) {
					showFragment("task_grab_trace_history", false, new Object[]{bean});
				} else if ("unlock".equalsIgnoreCase(bean.status)) {
					showFragment("grab_task_trace_detail", false, new Object[]{bean});
				}
			}
        }
    }

    @Override
    public void onTripFinished(int gameTipType) {
        showTripFinishOrTripEndDialog(gameTipType);
    }
    private static TripBean mTrip;

    @Override
    protected void onUpdateData(Object data) {
        if (data == null) {
            return;
        }

        if (data instanceof String) {
            String d = (String) data;
            // A string update refetches the team only when it mentions "teamid" and a trip is
            // known.
            if (d.contains("teamid") && mTrip != null) {
                RequestHelper.getInstance().getMyTeam(mTrip, this);
            }
        } else if (data instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) data;
            // A missing teamid reads as 0, and the team is refetched only when the id matches this
            // trip's team.
            Long teamid = jsonObject.optLong("teamid", 0l);
            if (teamid.equals(mTrip.getMyTeamId())) {
                RequestHelper.getInstance().getMyTeam(mTrip, this);
            }

        }

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Positions are taken here because layout is complete once the window has focus; they are
        // refreshed on every focus change.
        fugitives_package_iv.getLocationOnScreen(position);
        tracker_package_iv.getLocationOnScreen(trackerPosition);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void radarMantle(RadarMantleEvent radarMantleEvent) {
        // The mantle applies only to a tracking team (type 2), and only while repair is 0 or less
        // and it has not been shown yet.
        if (traceType == 2) {
            if (repair > 0) {
                radarMantleRl.setVisibility(View.GONE);
            } else {
                if (radarMantleIsShowEd()) {
                    radarMantleRl.setVisibility(View.GONE);
                } else {
                    radarMantleRl.setVisibility(View.VISIBLE);
                    if (radarHandler != null) {
                        // Removing first keeps at most one pending message 1, so repeated events
                        // restart the one-second delay instead of stacking.
                        radarHandler.removeMessages(1);
                        radarHandler.sendEmptyMessageDelayed(1, 1 * 1000);
                    }
                }
            }
        }
    }

    private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<MyTouchListener>();

    /**
     * 注册触摸事件监听
     */
    public void registerMyTouchListener(MyTouchListener listener) {
        // Listeners are appended in order; registering the same one twice adds it twice.
        myTouchListeners.add(listener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void repairStatusEvent(RepairStatusEvent repairStatusEvent) {
        if (repairStatusEvent.isRepairSuccess()) {//修复成功
            if (netWorkNotGoodTrackerDialog != null && netWorkNotGoodTrackerDialog.isShowing()) {
                netWorkNotGoodTrackerDialog.dismiss();
            }
            // Success resets repair state: progress back to 1, repair 0, boomed_id_status -1 and
            // the "REPARE_STATUS" store emptied.
            progress = 1;
            repair = 0;
            boomed_id_status = -1;
            SPUtils.getInstance("REPARE_STATUS").clear();
            if (radarMantleIsShowEd()) {
                radarMantleRl.setVisibility(View.GONE);
            } else {
                radarMantleRl.setVisibility(View.VISIBLE);
                if (radarHandler != null) {
                    radarHandler.removeMessages(1);
                    radarHandler.sendEmptyMessageDelayed(1, 1 * 1000);
                }
            }

            TrackerBtnUnUseEvent trackerBtnUnUseEvent = new TrackerBtnUnUseEvent();
            trackerBtnUnUseEvent.setRepair(0);
            EventBus.getDefault().post(trackerBtnUnUseEvent);
            // Applied here directly as well as posted, so this activity takes the repair-0 state
            // at once.
            trackerBtnUnUseEvent(trackerBtnUnUseEvent);
            SoundManager.getInstance(this).playSound(17);

            tracemineHandler.removeMessages(1);
            SoundPlayer2.stop();//声音停止

            mine_message_rl.setVisibility(View.GONE);
            danger_iv.setVisibility(View.GONE);
        } else {
            // Only codes -1000 and -2000 show the retry dialog; any other failure just closes it
            // if open.
            if (repairStatusEvent.getCode() == -1000 || repairStatusEvent.getCode() == -2000) {
                if (netWorkNotGoodTrackerDialog == null) {
                    // The dialog is built once and reused, so its retry callback keeps the message
                    // of the event that first built it.
                    netWorkNotGoodTrackerDialog = new NetWorkNotGoodTrackerDialog(GrabTraceActivity.this, 2, new NetWorkNotGoodTrackerDialog.OnTipClickListener() {
                        @Override
                        public void onItemRetry() {
                            EventBus.getDefault().post(new RequestRepairEvent(repairStatusEvent.getMessage()));
                            netWorkNotGoodTrackerDialog.dismiss();
                        }
                    });
                }
                if (!netWorkNotGoodTrackerDialog.isShowing()) {
                    netWorkNotGoodTrackerDialog.show();
                }
                // Returning true consumes every key, including Back, so this dialog only closes
                // through its own retry or a later event.
                netWorkNotGoodTrackerDialog.setOnKeyListener((dialog, keyCode, event) -> {
                    return true;
                });//不消失
            } else {
                if (netWorkNotGoodTrackerDialog != null && netWorkNotGoodTrackerDialog.isShowing()) {
                    netWorkNotGoodTrackerDialog.dismiss();
                }
            }
        }
    }

    public interface MyTouchListener {
        public boolean onTouchEvent(MotionEvent event);
    }

    @Override
    public void requestAppear(String tagName, boolean isInMenu, boolean addIntoStack, Object... datas) {
        showFragment(isInMenu, tagName, addIntoStack, datas);
    }

    @Override
    public void requestDisappear(String tagName, boolean allStack, Object... data) {
        removeFragment(tagName, allStack);
    }

    @Override
    public void requestGoBackToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // With both flags an existing MainActivity is brought forward and everything above it,
        // this activity included, is closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void requestCheckPermission() {
        // Both coarse and fine location must be granted; either one missing shows the permission
        // dialog.
        if (!(checkLocaPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                && checkLocaPermission(Manifest.permission.ACCESS_FINE_LOCATION))) {//检测权限
            showPermissionDialog(R.string.permission_location_not_permission);
        }
    }

    @Override
    public void requestMapRefresh() {
        if (traceFragment != null) {
            traceFragment.refreshData();
        }
    }

    @Override
    public void requestTopBarRefresh() {
        checkMenuViewVisiable();
    }

    @Override
    public List<TaskBean> requestClueInfo() {
        if (traceFragment != null) {
            return traceFragment.getClueList();
        }
        // Null when no trace fragment exists, so callers must allow for it.
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void safeAreaClosed(SafeAreaClosedEvent safeAreaClosedEvent) {
        if (myTraceTeamTrip != null) {
            // Only a capture team (type 1) shows the escape dialog, and only for the fugitive
            // entry whose user id is the current user; the first match wins.
            if (traceType == 1) {
                //找到自己对应的逃亡者信息
                for (TraceTeamTripSummary.DataBean.FugitivesBean bean : myTraceTeamTrip.getData().getFugitives()) {
                    if (bean != null && bean.getUserId() == UserInfoBean.getMyInfo().getId().longValue()) {
                        if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
                            personEscapeOrInterceptDialog.dismiss();
                        }
                        personEscapeOrInterceptDialog = new GrabPersonEscapeOrInterceptDialog(getTrip(), getMyTeam(), this, bean.getUserId(), bean.getImage(), "", bean.getName(), bean.getOid(), "", 3, -1, 0, "tracker");
                        if (!personEscapeOrInterceptDialog.isShowing()) {
                            personEscapeOrInterceptDialog.show();
                        }
                        personEscapeOrInterceptDialog.setOnKeyListener((dialog, keyCode, event) -> {
                            return true;
                        });//不消失
                        break;
                    }
                }
            }
            // The trip is marked finished for any team type once a summary is known.
            mTrip.setFinish(true);
            closeInterceptDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setDangerLevel(DangerLevelEvent dangerLevelEvent) {
        //比赛已结束
        if (mTrip.getFinish()) {
            if (dangerLevelHandler != null) {
                dangerLevelHandler.removeMessages(1);
                dangerLevelHandler.removeMessages(2);
            }
            danger_iv.setVisibility(View.GONE);
            stopPlayFromRawFile();
            return;
        }

        // Danger events are ignored until the app status listener has been registered.
        if (!isRegisterAppStatusChangedListener){
          return;
        }


        // Being caught overrides the reported level: running animations are cancelled and the icon
        // flickers at level 2, while dangerLevel keeps its old value.
        if (dangerLevelEvent.isCatched()) {

            stopPlayFromRawFile();
            if (dangerLevelHandler != null) {
                dangerLevelHandler.removeMessages(1);
                dangerLevelHandler.removeMessages(2);
            }
            danger_iv.setAlpha(1);
            danger_iv.setVisibility(View.VISIBLE);
            if (danger_orange_animation != null) {
                danger_orange_animation.cancel();
            }
            if (danger_red_animation != null) {
                danger_red_animation.cancel();
            }
            setFlickerAnimation(danger_iv, 2);
            return;
        }


        dangerLevel = dangerLevelEvent.getDangerLevel();
        // Level -1 means no danger: the icon is hidden and any pending danger messages are
        // dropped.
        if (dangerLevel == -1) {
            danger_iv.setAlpha(0);
            danger_iv.setVisibility(View.GONE);
            stopPlayFromRawFile();
            if (dangerLevelHandler != null) {
                dangerLevelHandler.removeMessages(1);
                dangerLevelHandler.removeMessages(2);
            }
            return;
        }

        danger_iv.setAlpha(1);
        danger_iv.setVisibility(View.VISIBLE);
        setFlickerAnimation(danger_iv, dangerLevel);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("MissingPermission")
    public void scanResultEvent(CheckEvent checkEvent) {
        // Type 2 asks the user to enable Bluetooth with request code 1, type 3 shows a GPS hint,
        // and type 1 does nothing.
        switch (checkEvent.getCheckType()) {
            case 1:

                break;
            case 2:
                Intent intentBlue = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intentBlue, 1);
                break;
            case 3:
                XToastUtil.showTraceTextToast(this, getString(R.string.pls_open_gps));
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setBombNum(SetBombEvent SetBombEvent) {
        // The count is read back from the label, so it must hold a plain integer or
        // Integer.parseInt throws. Example: "3" becomes "2"; "0" stays "0".
        String bombStr = bomb_num_tv.getText().toString();
        int bombNum = Integer.parseInt(bombStr);
        if (bombNum <= 0) {
            bombNum = 0;
        } else {
            bombNum = bombNum - 1;
        }
        bomb_num_tv.setText(String.valueOf(bombNum));
        SoundManager.getInstance(this).playSound(7);
    }

    @Override
    public void scheduleJob(long timeMillis) {
        startJobSchedule(timeMillis);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setDetectEvent(SetDetectEvent setDetectEvent) {
        String detect_over = setDetectEvent.getDetectOver();
        String detect_cooling = setDetectEvent.getDetectCooling();

        // A null value, the text "null" and the empty string are all treated as not set.
        if (detect_over == null || detect_over.equals("null") || detect_over.equals("")) {
            if (detect_cooling == null || detect_cooling.equals("null") || detect_cooling.equals("")) {
                detectStatus = 0;
                detectTv.setText(R.string.detect);
            } else {
                // Timestamps longer than 23 characters go through StringUtils.formatTimestamp
                // before parsing; shorter ones are parsed as they are. Cooling still in the future
                // shows the cooldown and stops here.
                if ((detect_cooling.length() > 23 ? TimeUtils.string2Millis(StringUtils.formatTimestamp(detect_cooling)) : TimeUtils.string2Millis(detect_cooling)) > TimeUtils.getNowMills()) {
                    setDetectCooling(detect_cooling);
                    return;
                } else {
                    detectStatus = 0;
                    detectTv.setText(R.string.detect);
                }
            }

        } else {
            long detect_over_stamp = detect_over.length() > 23 ? TimeUtils.string2Millis(StringUtils.formatTimestamp(detect_over)) : TimeUtils.string2Millis(detect_over);
            if (detect_over_stamp > TimeUtils.getNowMills()) {//探测中
                detectWaveProgressRl.setVisibility(View.VISIBLE);
                detectWaveProgress.setVisibility(View.VISIBLE);
                detectTv.setText(R.string.detecting);
                EventBus.getDefault().post(new FugitivesTrackerMarkersEvent(true));
            } else {

                if (detect_cooling == null || detect_cooling.equals("null") || detect_cooling.equals("")) {
                    detectStatus = 0;
                    detectTv.setText(R.string.detect);
                } else {
                    if ((detect_cooling.length() > 23 ? TimeUtils.string2Millis(StringUtils.formatTimestamp(detect_cooling)) : TimeUtils.string2Millis(detect_cooling)) > TimeUtils.getNowMills()) {
                        setDetectCooling(detect_cooling);
                        return;
                    } else {
                        detectStatus = 0;
                        detectTv.setText(R.string.detect);
                    }
                }
                // Past this point the detect end time is still in the future, so the progress
                // setup below only ever runs while detecting.
                return;
            }
            // The start time comes from the "DETECT_START" store, so totalTime and doTime are both
            // measured from that saved value.
            long detectStart = SPUtils.getInstance("DETECT_START").getLong("DETECT_START");
            long totalTime = detect_over_stamp - detectStart;
            long doTime = TimeUtils.getNowMills() - detectStart;
            // Long division runs before widening to double, so the fraction is dropped. Example:
            // start 0, over 60000, now 15000 gives total 60000, elapsed 15000, progress 25 and a
            // countdown of 45000 ms.
            double currentProgress = (doTime * 100) / totalTime;
            detectWaveProgress.setWaveColor("#99FF477A");
            detectWaveProgress.setMaxProgress(100);
            detectWaveProgress.setCurrent((int) currentProgress, "");
            detectCountView.setCountDownTimeMillis(totalTime - doTime);
            detectCountView.setProgressPercent((int) currentProgress);
            detectStatus = 1;
            detectCountView.start();

            detectCountView.setProgressChangeListener(new RoundProgressBar.ProgressChangeListener() {
                @Override
                public void onProgressChanged(int progress) {
                    // Progress 100 ends detecting: markers are switched off, the counter is hidden
                    // and cooling starts from the cooling string of the event that started this
                    // detection.
                    if (progress >= 0 && progress < 100) {
                        detectWaveProgress.setCurrent(progress, "");
                    } else if (progress == 100) {
                        EventBus.getDefault().post(new FugitivesTrackerMarkersEvent(false));
                        XToastUtil.showTraceTextToast(GrabTraceActivity.this, getString(R.string.detect_finish));
                        detectCountView.setVisibility(View.GONE);
                        setDetectCooling(detect_cooling);
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

}
