package cn.com.elnetor.app.mftg.cathchmore.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabCompassTraceFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceCompassHelpFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceRadarFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceTeamPackageFragment;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabUseJammerEvent;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.funbase.ShowScanBoxEvent;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TraceEquipBean;
import cn.com.elnetor.app.mftg.funbase.TraceMessageBean;
import cn.com.elnetor.app.mftg.funbase.TraceMessageEvent;
import cn.com.elnetor.app.mftg.funbase.TraceMineStatusEvent;
import cn.com.elnetor.app.mftg.funbase.TrackerBtnUnUseEvent;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.MessageAnimationEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.TraceMineEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.UseJammer;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.view.dialog.SkillPropsDialog;
import cn.com.elnetor.app.mftg.view.game.adapter.TraceMessageAdapter;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskSelectListener;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import receiver.NetChangeListener;

public class GrabTraceActivity extends BaseActivity implements AMapLocationListener, OnFragmentAppearListener, OnTaskSelectListener, OnTaskDetailListener, OnMapFragmentListener, OnRequestClueInfoListener, OnCompassFragmentListener, View.OnClickListener, Utils.OnAppStatusChangedListener, NetChangeListener {

    private ImageView backMap;
    private ImageView intercept_icon;
    private ImageView danger_iv;

    private RelativeLayout bacRl;
    private RecyclerView recyclerView;
    private TraceMessageAdapter mAdapter;
    private GrabInterceptDialog interceptDialog;
    private ImageView tracker_package_iv;
    private ImageView fugitives_package_iv;
    private Handler radarHandler;
    private RelativeLayout radarMantleRl;
    private ImageView radarIv;
    private ImageView scanGridIv;
    private TextView radarTv;
    private TextView tracker_package_tv;
    private int repair = 0;
    /**
     * Static, so the current panel outlives a single activity instance. It must be cleared or
     * replaced when panels change, or it keeps a stale fragment.
     */
    @SuppressLint("StaticFieldLeak")
    private static BaseGameFragment currentFragment;
    private static TripBean mTrip;
    private FragmentManager mFragmentManager;
    private int traceType = 0;
    private GrabUseJammerEvent useJammerEvent;
    private static TeamInfoBean myTeam;

    private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<>();

    public void unRegisterMyTouchListener(MyTouchListener listener) {
        myTouchListeners.remove(listener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceMessageEvent(TraceMessageEvent event) {
        // Events for another trip or team are dropped. mTrip and myTeam are static and must be set
        // before any event arrives, or this line throws.
        if (event.getTripid() != mTrip.getId().longValue() || event.getTeamid() != myTeam.getId().longValue()) {
            return;
        }
        String action = event.getAction();
        // Most actions match case-sensitively; only the last two ignore case. An unknown action
        // adds no row but still scrolls the list.
        if (action.equals("manyFugitives_newtracker_into")) {
            mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean(getString(R.string.new_tracker_joined), TimeUtils.getNowString()));
        } else if (action.equals("manyFugitives_newfugitive_into")) {
            mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean(getString(R.string.new_fugitive_joined), TimeUtils.getNowString()));
        } else if (action.equals("usemine")) {
            // The status suffix follows the last repair value from trackerBtnUnUseEvent: 0 reads
            // as normal, any other value as repairing.
            mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("\u9003\u4ea1\u8005\u4f7f\u7528\u5730\u96f7 \u72b6\u6001\uff1a" + getString(repair == 0 ? R.string.normal : R.string.repairing_in_progress), TimeUtils.getNowString()));
        } else if (action.equals("tracemine")) {
            StringBuilder tracker = new StringBuilder();
            TraceMineEvent traceMineEvent = new Gson().fromJson(event.getContent(), TraceMineEvent.class);
            TraceMineEvent.ActiondataBean actiondata = traceMineEvent.getActiondata();
            String equipId = actiondata.getEquipId();
            // Only traceType 1 lists the affected user ids, each followed by a space, so the list
            // ends with a trailing space. Type 2 and all other types get the same shorter text.
            if (traceType == 1) {
                List<TraceMineEvent.ActiondataBean.TrackersBean> trackers = actiondata.getTrackers();
                for (TraceMineEvent.ActiondataBean.TrackersBean bean : trackers) {
                    tracker.append(bean.getUserId()).append(" ");
                }
                String content = getString(R.string.tracker) + getString(R.string.contact_mine) + "\n\u70b8\u5f39Id\uff1a" + equipId + "\n\u88ab\u70b8\u4eba\u7684Id\uff1a" + tracker.toString();
                mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean(content, TimeUtils.getNowString()));
            } else if (traceType == 2) {
                mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean(getString(R.string.contact_mine) + "\n\u70b8\u5f39Id\uff1a" + equipId, TimeUtils.getNowString()));
            } else {
                mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean(getString(R.string.contact_mine) + "\n\u70b8\u5f39Id\uff1a" + equipId, TimeUtils.getNowString()));
            }
        } else if (action.equals("usejammer")) {
            mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("\u9003\u4ea1\u8005\u4f7f\u7528\u9690\u8eab", TimeUtils.getNowString()));
        } else if (action.equals("tracecatchuser")) {
            mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("IBeacon\u6293\u6355", TimeUtils.getNowString()));
        } else if (action.equals("tracefinishescape")) {
            mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean(getString(R.string.complete_escape), TimeUtils.getNowString()));
        } else if (action.equals("tracefinishwrong")) {
            mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean(getString(R.string.violation_operate), TimeUtils.getNowString()));
        } else if (action.equals("tracetripteamfinish")) {
            mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("\u6218\u961f\u5b8c\u8d5b", TimeUtils.getNowString()));
        } else if (action.equalsIgnoreCase("tracemine_team_not_other")) {
            mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("\u5176\u4ed6\u8ffd\u8e2a\u8005\u88ab\u70b8", TimeUtils.getNowString()));
        } else if (action.equalsIgnoreCase("msgToTracker")) {
            mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("\u5b89\u5168\u533a\u5df2\u7ecf\u89e3\u9501", TimeUtils.getNowString()));
        }
        // Keeps the newest message in view, since every row is appended at the end.
        if (recyclerView != null)
            recyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceMineStatusEvent(TraceMineStatusEvent event) {
        // The pending message 1 is always removed first, so at most one update is queued; a false
        // flag only cancels.
        if(event.isUpdateLocation()){
            if(updateLocationHandler !=null){
                updateLocationHandler.removeMessages(1);
                updateLocationHandler.sendEmptyMessage(1);
            }
        }else {
            if(updateLocationHandler !=null){
                updateLocationHandler.removeMessages(1);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void trackerBtnUnUseEvent(TrackerBtnUnUseEvent event) {
            // The value is stored before branching, so a negative repair changes no views but
            // still affects later status text in traceMessageEvent.
            repair = event.getRepair();
            if (repair == 0) {
                if("zombie".equalsIgnoreCase(GrabTraceActivity.getTrip().getTracePlayModelType())){
                    intercept_icon.setImageResource(R.drawable.infect_intercept_samall_icon);
                    danger_iv.setAlpha(1.0f);
                    danger_iv.setImageResource(R.mipmap.infect_tracker_game_bac);
                    danger_iv.setVisibility(View.VISIBLE);
                }else{
                    intercept_icon.setImageResource(R.drawable.intercept_samall_icon);
                }
                radarIv.setImageResource(R.mipmap.tracker_radar_icon);
                tracker_package_iv.setImageResource(R.mipmap.package_small_icon);
                radarTv.setAlpha(1.0f);
                tracker_package_tv.setAlpha(1.0f);
                // The radar mantle appears only if it has not been shown before. Otherwise it is
                // shown and message 1 is rescheduled for 1000 ms, with any earlier copy removed
                // first.
                if(radarMantleIsShowEd()){
                    radarMantleRl.setVisibility(View.GONE);
                }else {
                    radarMantleRl.setVisibility(View.VISIBLE);
                    if (radarHandler != null) {
                        radarHandler.removeMessages(1);
                        radarHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
            } else if (repair > 0) {
                // While repairing, the intercept dialog is closed and dropped, so a later use has
                // to build a new one.
                if (interceptDialog != null && interceptDialog.isShowing()) {
                    interceptDialog.dismiss();
                    interceptDialog = null;
                }
                if (radarMantleRl.getVisibility() == View.VISIBLE) {
                    radarMantleRl.setVisibility(View.GONE);
                    if (radarHandler != null) {
                        radarHandler.removeMessages(1);
                    }
                }
                // The package and radar panels are closed because their buttons are disabled
                // below.
                if (currentFragment instanceof GrabTraceTeamPackageFragment) {
                    removeFragment("team_grab_trace_package", true);
                }
                if (currentFragment instanceof GrabTraceRadarFragment) {
                    removeFragment("grab_compass_radar", true);
                }
                if("zombie".equalsIgnoreCase(GrabTraceActivity.getTrip().getTracePlayModelType())){
                    intercept_icon.setImageResource(R.drawable.infect_intercept_samall_icon_unable);
                }else{
                    intercept_icon.setImageResource(R.drawable.intercept_samall_icon_unable);
                }
                radarIv.setImageResource(R.mipmap.tracker_radar_icon_unable);
                tracker_package_iv.setImageResource(R.mipmap.package_small_icon_unable);
                radarTv.setAlpha(0.5f);
                tracker_package_tv.setAlpha(0.5f);
            }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void useJammerEvent(GrabUseJammerEvent event) {
        // Only jammer use in this trip and team counts, and nothing happens once the trip is
        // finished.
        if (event.getTripid()==mTrip.getId().longValue()&&event.getTeamid()==myTeam.getId().longValue()) {
            if(mTrip.getFinish()){
                return;
            }
            // The use is stored and may animate only when traceType is 2; other types ignore the
            // event.
            if(traceType == 2){
                long occurTime = TimeUtils.getNowMills();
                useJammerEvent = event;
                UseJammer useJammer = new UseJammer();
                useJammer.setId(null);
                useJammer.setTripid(event.getTripid());
                useJammer.setTeamid(event.getTeamid());
                useJammer.setAction(event.getActiondata().getAction());
                useJammer.setStartTime(occurTime);
                useJammer.setHideCooling(useJammerEvent.getActiondata().getFugitive().getHideCooling());
                useJammer.setHideOver(useJammerEvent.getActiondata().getFugitive().getHideOver());
                useJammer.setUserid((long) useJammerEvent.getActiondata().getFugitive().getUserid());
                useJammer.setUsername(useJammerEvent.getActiondata().getFugitive().getUsername());
                DBManager.getInsatance().saveUseJammer(useJammer);
                // The invisibility notice is shown only when the hidden fugitive is the one
                // currently locked.
                if(event.getActiondata().getFugitive().getUserid() == GrabTraceFragment.lockTrackerId){
                    setMessageAnimation(new MessageAnimationEvent("invisible", "\u300c" + event.getActiondata().getFugitive().getUsername() + "\u300d" + getString(R.string.already_invisible), " " + getString(R.string.unable_to_lock), event.getActiondata().getFugitive().getOid()));
                }
            }
        }
    }

    // Sweeps the scan grid from the bottom of the screen up and out of view
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEquip(final ShowScanBoxEvent event) {
        int sh = com.blankj.utilcode.util.ScreenUtils.getScreenHeight();
        int scanGridIvHeight = com.blankj.utilcode.util.ConvertUtils.dp2px(200f);

        // Moves only along Y, from sh down to minus the grid height, so the view ends fully above
        // its start. For example, sh 1920 and height 200 slide from 1920 to -200.
        Animation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, sh, Animation.ABSOLUTE, -scanGridIvHeight);
        translateAnimation.setDuration(1000);
        translateAnimation.setFillEnabled(true);
        // Fill-after holds the end position, so the grid does not jump back before onAnimationEnd
        // hides it.
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                scanGridIv.setVisibility(View.VISIBLE);
                SoundManager.getInstance(GrabTraceActivity.this).playSound(10);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scanGridIv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // startNow begins the sweep at once instead of waiting for the next layout pass.
        scanGridIv.setAnimation(translateAnimation);
        translateAnimation.startNow();

    }

    /**
     * Shows the panel for tag and updates the back button and menu icons. isPopWith removes the
     * other overlay panels instead of hiding them. Params go to the panel, whether it is new or
     * reused.
     */
    private void showFragment(boolean withAnimation, String tag, boolean isPopWith, Object... params) {
        // Starting a transaction on a finishing or destroyed activity would fail, so the request
        // is dropped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Tags compare ignoring case. Asking for the current panel again never stacks a second
        // one: it is shown if hidden, otherwise refreshed.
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

        BaseGameFragment fragment = findFragmentByTag(transaction, tag, true, params);
        // If no panel exists for the tag, the transaction is left uncommitted and nothing changes.
        if (null == fragment) {
            return;
        }

        fragment.setAppearWithAnimation(withAnimation);
        transaction.show(fragment);

        // Every panel except the base GrabTraceFragment is removed. Only the current one animates
        // out.
        if (currentFragment != null && isPopWith) {
            List<Fragment> fragmentList = mFragmentManager.getFragments();
            for (Fragment page : fragmentList) {
                if (page instanceof BaseGameFragment && !(page instanceof GrabTraceFragment)) {
                    if (page == currentFragment) {
                        ((BaseGameFragment) page).setDisappearWithAnimation(true);
                    } else {
                        ((BaseGameFragment) page).setDisappearWithAnimation(false);
                    }
                    transaction.remove(page);
                }
            }
        }
        if (fragment.getViewTag().equalsIgnoreCase("grab_compass_radar")) {
            radarIv.setImageResource(R.mipmap.tracker_radar_select_icon);
        }
        if (fragment.getViewTag().equalsIgnoreCase("team_grab_trace_package")) {
            if (traceType == 1) {
                fugitives_package_iv.setImageResource(R.mipmap.package_small_select_icon);
            } else if (traceType == 2) {
                tracker_package_iv.setImageResource(R.mipmap.package_small_select_icon);
            }
        }
        // The base map never becomes currentFragment. Without popping, currentFragment keeps the
        // hidden panel, so asking for its tag again re-shows it through the reuse branch above.
        if (fragment instanceof GrabTraceFragment) {
            backMap.setVisibility(View.VISIBLE);
            bacRl.setVisibility(View.GONE);
            List<Fragment> fragmentList = mFragmentManager.getFragments();
            for (Fragment page : fragmentList) {
                if (page instanceof BaseGameFragment && !(page instanceof GrabTraceFragment)) {
                    if (page == currentFragment) {
                        ((BaseGameFragment) page).setDisappearWithAnimation(true);
                    } else {
                        ((BaseGameFragment) page).setDisappearWithAnimation(false);
                    }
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
            // These four panels keep the back-to-map button; any other panel shows bacRl instead.
            if (fragment instanceof GrabTraceRadarFragment || fragment instanceof GrabTraceTeamPackageFragment
                    || fragment instanceof GrabCompassTraceFragment || fragment instanceof GrabTraceCompassHelpFragment) {
                backMap.setVisibility(View.VISIBLE);
                bacRl.setVisibility(View.GONE);
            } else {
                backMap.setVisibility(View.GONE);
                bacRl.setVisibility(View.VISIBLE);
            }
            currentFragment = fragment;
        }

        checkMenuViewVisiable();
        // Allowing state loss avoids an exception when this runs after the state is saved, at the
        // cost of losing the change if the activity is restored.
        transaction.commitAllowingStateLoss();

    }

    public interface MyTouchListener {
        boolean onTouchEvent(MotionEvent event);
    }

    private void showSkillDialog(TraceEquipBean.DataBean dataBean, String key) {
        SkillPropsDialog skillPropsDialog = new SkillPropsDialog(GrabTraceActivity.this, dataBean, key);
        if (!skillPropsDialog.isShowing()) {
            skillPropsDialog.show();
        }
    }

    /**
     * Required by an implemented listener; timer ticks need no action here.
     */
    @Override
    public void onTimer(long timer) {

    }

    @Override
    public void onTimerStart() {

    }

    @Override
    public void onRefreshDataFinished() {

    }
}
