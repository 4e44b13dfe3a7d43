package cn.com.elnetor.app.mftg.cathchmore.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabCheckDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabNetWorkDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabTrackerPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.InfectGameOverDialog;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTasksListTraceFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceRadarFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceTaskDetailFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceTeamPackageFragment;
import cn.com.elnetor.app.mftg.cathchmore.funbase.CatchFugitiveEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.FugitiveBtnUnUseEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabRescue;
import cn.com.elnetor.app.mftg.cathchmore.funbase.InfectGameOverEvent;
import cn.com.elnetor.app.mftg.funbase.DismissRadarEvent;
import cn.com.elnetor.app.mftg.funbase.GameBorderStatusEvent;
import cn.com.elnetor.app.mftg.funbase.GeoFenceStatusEvent;
import cn.com.elnetor.app.mftg.funbase.GeofenceStatusEventBus;
import cn.com.elnetor.app.mftg.funbase.JumpFinishFragmentEvent;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TraceMessageBean;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.receiver.NotificationReceiver;
import cn.com.elnetor.app.mftg.view.WaveProgressView;
import cn.com.elnetor.app.mftg.view.dialog.GrabEquipTraceDialog;
import cn.com.elnetor.app.mftg.view.dialog.TraceCheckDialog;
import cn.com.elnetor.app.mftg.view.game.adapter.TraceMessageAdapter;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskSelectListener;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.danikula.videocache.HttpProxyCacheServer;

import store.BundleStore;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import network.NetChangeListener;

import timer.CountdownTimer;

/**
 * 抓捕玩法
 *
 */
public class GrabTraceActivity extends BaseActivity implements AMapLocationListener, OnFragmentAppearListener, OnTaskSelectListener, OnTaskDetailListener, OnMapFragmentListener, OnRequestClueInfoListener, OnCompassFragmentListener, View.OnClickListener, Utils.OnAppStatusChangedListener, NetChangeListener {




    /**
     * 0 until set. It is passed on to the game-over page, and 2 switches the rescue counter.
     */
    private int traceType = 0;


    private int mCreatedType;

    private ImageView game_border_iv;//超出界限,扭曲的图像
    private RelativeLayout  game_border_rl;//超出界限的进度条
    private ProgressBar gameBorderProgress;//超出界限的进度条
    private TextView gameBorderProgressTv;  //超出界限的进度条
    private TextView bomb_num_tv;
    /**
     * 0 before any border event, 1 inside, 2 outside.
     */
    private int gameBorderStatus;

    private Handler gameBorderProgressHandler, showTrackHandler;
    private Runnable showTrackIbeacon;

    /**
     * Held weakly so the static reference does not keep a finished activity alive. Callers must
     * handle get() returning null.
     */
    private static WeakReference<GrabTraceActivity> instance;

    /**
     * 当前的Fragment
     */
    @SuppressLint("StaticFieldLeak")
    private static BaseGameFragment currentFragment;

    private GrabTraceFragment traceFragment;


    private TraceMessageAdapter mAdapter;
    private RecyclerView recyclerView;

    /**
     * 当前位置任务
     */
    private static LocationTaskBean mCurrentLocationTaskBean;

    /**
     * 本人所属队伍
     */
    private static TeamInfoBean myTeam;

    /**
     * 本次游戏启动参数
     */
    private static TripBean mTrip;

    private static LatLng msMyGPS;
    private float accuracy;

    private TraceTeamTripSummary myTraceTeamTrip;
    /**
     * -1 until the first geofence status event.
     */
    private int boomed_id_status = -1;
    private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<>();

    private ImageView mine_iv;
    private TextView tracker_num_tv;
    private TextView tracker_tv1;


    private TraceCheckDialog trackerBlueDialog;
    private GrabEquipTraceDialog equipNewdialog;
    private GrabInterceptDialog interceptDialog;
    private GrabPersonEscapeOrInterceptDialog personEscapeOrInterceptDialog;
    private GrabTrackerPersonEscapeOrInterceptDialog trackerPersonEscapeOrInterceptDialog;


    private GrabCheckDialog breakRuleDialog;
    private InfectGameOverDialog infectGameOverDialog;//结束对话框
    private GrabNetWorkDialog netWorkDialog;

    private HttpProxyCacheServer proxy;

    private TextView progressTextTv;
    private CountdownTimer traceMineTimer;//地雷使用,倒计时

    private ImageView detectIv,eavesdropIv,fugitives_package_iv,jammer_iv;
    private RelativeLayout detectRl,eavesdropRl,fugitives_package,jammerRl,mineRl;
    private ProgressBar tipProgress;
    private WaveProgressView detectWaveProgress,jammerWaveProgress,eavesdropWaveProgress;










    /**
     * isCatch greys out every equipment icon and makes the buttons unclickable. Otherwise the
     * normal icons and clicks come back. The wave views are swapped too, but there is none for the
     * mine.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void FugitiveBtnUnUseEvent(FugitiveBtnUnUseEvent event) {
        if (event.isCatch()) {
            detectIv.setImageResource(R.mipmap.fugitives_detect_disable);
            jammer_iv.setImageResource(R.mipmap.fugitives_jammer_disable);
            mine_iv.setImageResource(R.mipmap.fugitives_mine_disable);
            eavesdropIv.setImageResource(R.mipmap.fugitives_eavesdrop_disable);
            fugitives_package_iv.setImageResource(R.mipmap.fugitives_package_disable);
            bomb_num_tv.setBackgroundResource(R.drawable.bomb_num_shape_disable);


            detectRl.setClickable(false);
            jammerRl.setClickable(false);
            mineRl.setClickable(false);
            eavesdropRl.setClickable(false);
            fugitives_package.setClickable(false);

            detectWaveProgress.setBackgroundBitmap(this.getResources().getDrawable(R.mipmap.fugitives_detect_disable));
            jammerWaveProgress.setBackgroundBitmap(this.getResources().getDrawable(R.mipmap.fugitives_jammer_disable));
            eavesdropWaveProgress.setBackgroundBitmap(this.getResources().getDrawable(R.mipmap.fugitives_eavesdrop_disable));



        } else {
            detectIv.setImageResource(R.mipmap.ic_detect_unuse);
            jammer_iv.setImageResource(R.mipmap.trace_people_invislbe);
            mine_iv.setImageResource(R.mipmap.trace_mine);
            eavesdropIv.setImageResource(R.mipmap.trace_eavesdrop);
            fugitives_package_iv.setImageResource(R.mipmap.package_small_icon);


            bomb_num_tv.setBackgroundResource(R.drawable.bomb_num_shape);

            detectRl.setClickable(true);
            jammerRl.setClickable(true);
            mineRl.setClickable(true);
            eavesdropRl.setClickable(true);
            fugitives_package.setClickable(true);


            detectWaveProgress.setBackgroundBitmap(this.getResources().getDrawable(R.mipmap.ic_detect_unuse));
            jammerWaveProgress.setBackgroundBitmap(this.getResources().getDrawable(R.mipmap.trace_people_invislbe));
            eavesdropWaveProgress.setBackgroundBitmap(this.getResources().getDrawable(R.mipmap.trace_eavesdrop));
        }
    }




    /**
     * 显示游戏结束对话框
     * @param event 游戏结束事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void InfectGameOverEvent(InfectGameOverEvent event) {
        // A second game-over event is dropped while the dialog is still up, so its winner data
        // does not replace the one on screen.
        if (infectGameOverDialog != null && infectGameOverDialog.isShowing() == true) {
            return;
        }
        infectGameOverDialog = new InfectGameOverDialog(getTrip(), getMyTeam(),  this, event.getTraceType(), event.getWinnerObj());
        if (!infectGameOverDialog.isShowing()) {
            infectGameOverDialog.show();
        }
        // The back key is consumed, so the dialog can only close through its own actions.
        infectGameOverDialog.setOnKeyListener((dialog, keyCode, event1) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {  // 拦截返回键
                return true;
            }
            return false;
        });
    }

    /**
     * 关闭对话框并跳转到游戏结束页面
     * @param event 加入跳转事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void JumpFinishFragmentEvent(JumpFinishFragmentEvent event) {

        if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
            personEscapeOrInterceptDialog.dismiss();
        }

        if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
            trackerPersonEscapeOrInterceptDialog.dismiss();
        }

        if (breakRuleDialog != null && breakRuleDialog.isShowing()){
            breakRuleDialog.dismiss();
            breakRuleDialog = null;
        }
        if (trackerBlueDialog != null && trackerBlueDialog.isShowing()){
            trackerBlueDialog.dismiss();
        }
        if (equipNewdialog != null && equipNewdialog.isShowing()){
            equipNewdialog.dismiss();
        }
        // Trip and team go through BundleStore under these keys. Only the two ints travel in the
        // Intent.
        BundleStore.getInstance().put("bundle.trip", mTrip);
        BundleStore.getInstance().put("bundle.my.team", myTeam);
        Intent intent = new Intent(GrabTraceActivity.this,GrabGameOverActivity.class);
        intent.putExtra("traceType",traceType);
        intent.putExtra("mCreatedType",mCreatedType);
        startActivity(intent);
        // Finishing keeps this screen off the back stack once the game-over page opens.
        finish();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void catchFugitiveEvent(CatchFugitiveEvent event) {
        if (interceptDialog != null && interceptDialog.isShowing()) {
            interceptDialog.dismiss();
            interceptDialog = null;
        }

        // Removing before posting leaves at most one pending run of showTrackIbeacon.
        showTrackHandler.removeCallbacks(showTrackIbeacon);
        showTrackHandler.post(showTrackIbeacon);
    }

    @Override
    protected void coachSkipTask(NotificationReceiver.NotificationInfo intent) {
        // Notifications for any other trip are ignored.
        if ((mTrip != null) && (mTrip.getId().longValue() == intent.tripId)) {
            long skipTaskId = intent.taskId;
            long currentLocationTaskId = intent.locationTaskId;
            if ((currentFragment instanceof GrabTraceTaskDetailFragment) && (((GrabTraceTaskDetailFragment) currentFragment).getTask() != null) && (skipTaskId == ((GrabTraceTaskDetailFragment) currentFragment).getTask().getId())) {
                currentFragment.disappear();
            } else if ((currentFragment instanceof GrabTasksListTraceFragment) &&  (currentLocationTaskId == mCurrentLocationTaskBean.getId())) {
               if (skipTaskId > 0L) {
                    currentFragment.refreshData();
                } else {
                    currentFragment.disappear();
                }
            }
            // Id 0 always refreshes the clues. Any other id refreshes only if it matches a clue,
            // and the first match returns.
            if (skipTaskId != 0L) {

                // 仅当跳过的任务属于当前线索时刷新
                for (TaskBean task : traceFragment.getClueList()) {
                    if (skipTaskId == task.getId()) {
                        traceFragment.refreshData(); //获取到最新的线索
                        return;
                    }
                }
            } else {
                traceFragment.refreshData(); //获取到最新的线索
            }
        }
    }


    /**
     * 消除雷达fragment
     * @param event DismissRadarEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dismissRadarEvent(DismissRadarEvent event) {
        // The two checks are independent. Only the fragment that is current gets removed, under
        // its own tag.
        if (currentFragment instanceof GrabTraceTeamPackageFragment) {
            removeFragment("team_grab_trace_package", true);
        }

        if (currentFragment instanceof GrabTraceRadarFragment) {
            removeFragment("grab_compass_radar", true);
        }
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Every listener sees every touch before normal dispatch, and their return values are
        // ignored.
        for (GrabTraceActivity.MyTouchListener listener : myTouchListeners) {
            listener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void gameBorderStatusEvent(GameBorderStatusEvent event) {

        // 2 means outside the border and 1 inside. The field starts at 0, so the first event
        // always gets through, and later repeats of the same side are ignored.
        int status = event.isOut() ? 2 : 1;
        if (status == gameBorderStatus) {
            return;
        }
        gameBorderStatus = status;
        if (event.isOut()) {
            // Only mCreatedType 0 ever shows the border warning. Every other type takes the hide
            // path.
            if (this.mCreatedType == 0){
                // The warning is shown only with a non-zero fix and an accuracy strictly between 0
                // and 60. Otherwise it is hidden, as if back inside, while gameBorderStatus stays
                // 2, so a better fix does not show it until an "in" event comes first.
                if ((msMyGPS != null) && (msMyGPS.longitude != 0.0D) && (msMyGPS.latitude != 0.0D) && (this.accuracy > 0.0F) && (this.accuracy < 60.0F)) {
                    game_border_rl.setVisibility(View.VISIBLE);
                    game_border_iv.setVisibility(View.VISIBLE);
                    game_border_iv.setBackgroundResource(R.mipmap.danger_red);

                    // A leftover value above 0 means an earlier countdown was interrupted, so it
                    // resumes from that value instead of restarting from the maximum.
                    if (gameBorderProgress.getProgress() > 0) {

                        gameBorderProgress.setMax(event.getMaxProgress());
                        gameBorderProgress.setProgress(gameBorderProgress.getProgress());

                        // mTrip must be set before any "out" event arrives here. A
                        // case-insensitive "zombie" model picks the infection wording, and any
                        // other model picks the violation wording.
                        if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())){
                            gameBorderProgressTv.setText(getString(R.string.about_to_be_infected) + "(" + gameBorderProgress.getProgress() + ")");

                        }else {
                            gameBorderProgressTv.setText(getString(R.string.about_to_violate) + "(" + gameBorderProgress.getProgress() + ")");

                        }

                    } else {
                        gameBorderProgress.setMax(event.getMaxProgress());
                        gameBorderProgress.setProgress(event.getMaxProgress());
                        if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())){
                            gameBorderProgressTv.setText(getString(R.string.about_to_be_infected) + "(" + event.getMaxProgress() + ")");
                        }else {
                            gameBorderProgressTv.setText(getString(R.string.about_to_violate) + "(" + event.getMaxProgress() + ")");
                        }

                        // Message 1 is sent only on a fresh start and carries the maximum in arg1.
                        // Message 2 is sent on both paths.
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.arg1 = event.getMaxProgress();
                        gameBorderProgressHandler.sendMessage(msg);
                    }

                    gameBorderProgressHandler.sendEmptyMessage(2);


                } else {
                    // Progress goes back to 0 and both message kinds are dropped, so the next
                    // "out" event starts again from the maximum.
                    game_border_rl.setVisibility(View.GONE);
                    game_border_iv.setVisibility(View.GONE);
                    gameBorderProgress.setProgress(0);
                    gameBorderProgressHandler.removeMessages(1);
                    gameBorderProgressHandler.removeMessages(2);
                }
            }else {
                game_border_rl.setVisibility(View.GONE);
                game_border_iv.setVisibility(View.GONE);
                gameBorderProgress.setProgress(0);
                gameBorderProgressHandler.removeMessages(1);
                gameBorderProgressHandler.removeMessages(2);
            }


        } else {
            game_border_rl.setVisibility(View.GONE);
            game_border_iv.setVisibility(View.GONE);
            gameBorderProgress.setProgress(0);
            gameBorderProgressHandler.removeMessages(1);
            gameBorderProgressHandler.removeMessages(2);
        }
    }

    /**
     * 添加地理围栏消息到消息列表
     * @param geofenceStatusEvent 地理围栏事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void geofenceStatusEventBus(GeofenceStatusEventBus geofenceStatusEvent) {

        TraceMessageBean traceMessageBean = new TraceMessageBean(geofenceStatusEvent.getContent(), TimeUtils.getNowString());

        // New messages are appended at the end, and the list then scrolls to the newest one.
        mAdapter.addData(mAdapter.getItemCount(),traceMessageBean);
        if (recyclerView != null){
            recyclerView.scrollToPosition(mAdapter.getItemCount()-1);

        }


    }




    /**
     * Null when no fragment has been made current.
     */
    @Override
    public String getCurrentFragmentTag() {
        if (currentFragment != null) {
            return currentFragment.getViewTag();
        }
        return null;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getGeoFenceStatus(GeoFenceStatusEvent geofenceStatusEvent) {
        int status = geofenceStatusEvent.getStatus();
        // The raw status is kept even when it is neither 1 nor 2, and -1 means no event yet.
        boomed_id_status = status;
        if (status == 1) {
            // While the network dialog is up, status 1 neither starts the mine timer nor changes
            // the progress bar.
            if (netWorkDialog != null && netWorkDialog.isShowing()) {
                return;
            }
            if (traceMineTimer != null){
                traceMineTimer.start();
            }
            tipProgress.setProgressDrawable(this.getResources().getDrawable(R.drawable.tip_progress_bar));


        } else if (status == 2) { //断开
            if (traceMineTimer != null) {
                traceMineTimer.cancel();
            }
            tipProgress.setProgressDrawable(this.getResources().getDrawable(R.drawable.tip_progress_shut_bar));
            progressTextTv.setText(R.string.repair_aborted);
        }

    }

    /**
     * 通过Map的value值获取key
     * @param map 传入map
     * @param value 传入value
     * @return 最后一个匹配的key，未找到时为0
     */
    public int getKey(Map map, String value) {
        // The last matching entry wins, and 0 is returned when none matches, so a real key of 0
        // looks the same as "not found". A null value throws, and a non-Integer key fails the
        // cast.
        int key = 0;
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            if (((String) entry.getValue()).equals(value)) {
                key = (int) entry.getKey();
            }
        }
        return key;
    }



    public HttpProxyCacheServer getProxy() {
        // The proxy is created lazily and cached on the activity held by the static weak
        // reference, not on this. That reference must be set and still alive when this is called.
        if (instance.get().proxy == null) {
            instance.get().proxy = newProxy();
        }
        return instance.get().proxy;
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void grabRescueEvent(GrabRescue grabRescueEvent) {
        // Events come in before trip and team are known, or belong to another trip, and are
        // dropped.
        if ((this.getTrip() == null) || (this.getMyTeam() == null) || (this.getTrip().getId().longValue() != grabRescueEvent.getTripid())) {
            return;
        }


        // Only traceType 2 switches the counter to the number still on the run.
        if (this.traceType == 2)
        {
            tracker_tv1.setText(R.string.on_the_run_num);
            tracker_num_tv.setText(String.valueOf(grabRescueEvent.getActiondata().getAllFugitiveNum()));

        }


        // myTraceTeamTrip must already hold its data. Only the first fugitive with a matching user
        // id is reset to status 0.
        List<TraceTeamTripSummary.DataBean.FugitivesBean> fugitiveList = this.myTraceTeamTrip.getData().getFugitives();
        for (int i = 0; i < fugitiveList.size(); i++) {
            TraceTeamTripSummary.DataBean.FugitivesBean fugitive = fugitiveList.get(i);
            if (fugitive.getUserId() == grabRescueEvent.getActiondata().getFugitive().getUserid()) {
                fugitive.setStatus(0);
                break;
            }
        }

        startScan();


        showTrackHandler.removeCallbacks(showTrackIbeacon);
        showTrackHandler.post(showTrackIbeacon);
    }

    /**
     * Registered listeners receive each touch from dispatchTouchEvent, and what they return does
     * not affect dispatch.
     */
    public interface MyTouchListener {

        public boolean onTouchEvent(MotionEvent ev);
    }

}
