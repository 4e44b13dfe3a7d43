package cn.com.elnetor.app.mftg.cathchmore.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.net.RequestHelper;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabTrackerPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceNewClueFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceRadarFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceTeamPackageFragment;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabFugitiveMapStatus;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabShowFugitiveListCardEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabUseJammerEvent;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TraceEquipBean;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.message.MessageActivity;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.view.dialog.InterceptTipDialog;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.qiniu.droid.rtc.QNMicrophoneAudioTrack;
import com.qiniu.droid.rtc.QNRTCClient;
import java.util.List;
import store.BundleStore;
import org.greenrobot.eventbus.EventBus;
import receiver.NetChangeListener;

/**
 * 跟踪 抓捕玩法
 */
public class GrabTraceActivity extends BaseActivity implements AMapLocationListener,
        OnFragmentAppearListener, OnTaskSelectListener, OnTaskDetailListener, View.OnClickListener
        , OnMapFragmentListener, OnRequestClueInfoListener, OnCompassFragmentListener, Utils.OnAppStatusChangedListener, NetChangeListener {


    //自己跟踪队伍的信息
    private TraceTeamTripSummary myTraceTeamTrip;


    // home_bottom_view
    private RelativeLayout tracker_radar;
    private RelativeLayout tracker_package;
    private RelativeLayout tracker_intercept;
    private RelativeLayout fugitives_message_rl;//红点
    private RelativeLayout tracker_message_rl;
    private RelativeLayout fugitives_package;
    private TextView bomb_num_tv;

    private int countMine;

    //抓捕玩法 拦截对象 给定的type 0:追捕者 1:逃亡者
    private int traceType = 0;
    private String hideCooling;

    @SuppressLint("StaticFieldLeak")
    private static BaseGameFragment currentFragment;
    private static TeamInfoBean myTeam;//队伍信息
    private static TripBean mTrip;

    //追捕方使用锁定技能成功时返回 点开雷达后弹出逃亡方列表
    private long lockTrackerId = -1;
    /**
     * This is public and static, so it is set from outside this class. It decides whether the
     * radar checks lockTrackerId first.
     */
    public static boolean isCatchLockerFugitive = false;
    //技能
    private RelativeLayout radarMantle;
    private RelativeLayout radarMantleRl;
    private RelativeLayout jammerRl;
    private TraceEquipBean.DataBean jammerEquipBeanData;
    private RelativeLayout detectRl;
    private TraceEquipBean.DataBean detectEquipBeanData;
    private RelativeLayout eavesdropRl;
    private TraceEquipBean.DataBean eavesdropEquipBeanData;
    private RelativeLayout mineRl;
    private TraceEquipBean.DataBean mineEquipBeanData;

    /**
     * -1 leaves the skill button inert until a status of 0 or 2 is assigned.
     */
    private int jammerStatus = -1;
    private int detectStatus = -1;
    private int eavesdropStatus = -1;

    private long radarMill;
    private long packageMill;

    private Handler radarHandler;
    private Handler showTrackHandler;
    private Runnable showTrackIbeacon;

    private GrabUseJammerEvent useJammerEvent;//使用干扰道具监听

    private GrabPersonEscapeOrInterceptDialog personEscapeOrInterceptDialog;//逃亡者警告框
    private GrabTrackerPersonEscapeOrInterceptDialog trackerPersonEscapeOrInterceptDialog;//追捕者警告框

    private int repair;//是否在装备耐久

    // 七牛
    private QNRTCClient mClient;
    private QNMicrophoneAudioTrack mMicrophoneTrack;
    private boolean isJoinRoomSuccess;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        //逃亡者被抓后 这些按钮不可用
        if (traceType == 1 && (id == R.id.detectRl || id == R.id.eavesdropRl || id == R.id.fugitives_message_rl
                || id == R.id.tracker_message_rl || id == R.id.fugitives_package || id == R.id.jammerRl
                || id == R.id.mineRl)) {
            // Only a fugitive (traceType 1) who is marked arrested (fugitiveStatus 1) is blocked.
            // A user missing from allFugitiveStatus, or with a null entry, can still use these
            // buttons. The map is keyed by the int form of the user id.
            int myId = UserInfoBean.getMyInfo().getId().intValue();//用户自己id
            if (GrabTraceFragment.allFugitiveStatus.containsKey(myId)) {
                GrabFugitiveMapStatus fugitivesView = GrabTraceFragment.allFugitiveStatus.get(myId);
                if (fugitivesView != null && fugitivesView.getFugitiveStatus() == 1) {
                    XToastUtil.showTraceTextToast(this, getString(R.string.you_arrested) + "，" + getString(R.string.cannot_use_skills));
                    return;
                }
            }
        }
        // This switch is reached only if the arrested check above did not return.
        switch (v.getId()) {
            case R.id.fugitives_message_rl:
            case R.id.tracker_message_rl:
                // This drops a second tap on the same view within 800 ms.
                if (ClickUtils.isFastClick(v, 800))
                    return;
                SoundManager.getInstance(this).playSound(6);
                findViewById(R.id.red_dot).setVisibility(View.GONE);
                Intent intent = new Intent(this, MessageActivity.class);
                // The trip and team go to MessageActivity through BundleStore, not through intent
                // extras.
                BundleStore.getInstance().put("bundle.trip", mTrip);
                BundleStore.getInstance().put("bundle.my.team", myTeam);
                startActivity(intent);
                break;

            case R.id.tracker_radar:
                if (ClickUtils.isFastClick(v, 800))
                    return;
                // This is a second 800 ms gate on top of isFastClick. When it fails, the case ends
                // without doing anything.
                if (System.currentTimeMillis() - radarMill > 800) {
                    // Both 0 and -1 mean no fugitive is locked yet (-1 is the initial value). The
                    // list card event carries that id, and the radar stays closed.
                    if (isCatchLockerFugitive && (lockTrackerId == 0 || lockTrackerId == -1)) {
                        //未选择
                        EventBus.getDefault().post(new GrabShowFugitiveListCardEvent(lockTrackerId));
                        return;
                    }
                    // Once a fugitive is locked, a status other than 0 posts the card event with
                    // the status rather than the id, and the radar is not opened. If the locked id
                    // is not in the list, the loop ends without posting, and the radar opens as
                    // usual.
                    if (isCatchLockerFugitive) {
                        //已选择
                        List<TraceTeamTripSummary.DataBean.FugitivesBean> fugitivesList = myTraceTeamTrip.getData().getFugitives();
                        for (TraceTeamTripSummary.DataBean.FugitivesBean fugitive : fugitivesList) {
                            if (lockTrackerId == fugitive.getUserId()) {
                                if (fugitive.getStatus() != 0) {
                                    EventBus.getDefault().post(new GrabShowFugitiveListCardEvent(fugitive.getStatus()));
                                    return;
                                }
                                break;
                            }
                        }
                    }
                    // A non-zero repair blocks the radar, the tracker package and the intercept
                    // until repair is finished.
                    if (repair == 0) {
                        SoundManager.getInstance(this).playSound(6);
                        // The radar and the package share one slot. If the package is showing, it
                        // is swapped for the radar; if the radar is showing, it is closed;
                        // otherwise the radar is opened. The second removeFragment argument is
                        // true only when closing outright, and false when swapping.
                        if (currentFragment instanceof GrabTraceTeamPackageFragment) {
                            removeFragment("team_grab_trace_package", false);
                            showFragment("grab_compass_radar", false, new Object[]{myTraceTeamTrip, useJammerEvent});
                        } else {
                            if (currentFragment instanceof GrabTraceRadarFragment) {
                                removeFragment("grab_compass_radar", true);
                            } else {
                                showFragment("grab_compass_radar", false, new Object[]{myTraceTeamTrip, useJammerEvent});
                            }
                        }
                    } else {
                        XToastUtil.showTraceTextToast(this, getString(R.string.pls_wait_repair_success));
                    }
                    break;
                }
                break;

            case R.id.tracker_package:
                if (ClickUtils.isFastClick(v, 800))
                    return;
                if (System.currentTimeMillis() - packageMill > 800) {
                    if (repair == 0) {
                        SoundManager.getInstance(this).playSound(6);
                        if (currentFragment instanceof GrabTraceRadarFragment) {
                            removeFragment("grab_compass_radar", false);
                            // The package arguments are positional: traceType, GrabTraceFragment's
                            // static hideCooling (not this class's field), then countMine.
                            showFragment("team_grab_trace_package", false, new Object[]{traceType, GrabTraceFragment.hideCooling, countMine});
                        } else {
                            if (currentFragment instanceof GrabTraceTeamPackageFragment) {
                                removeFragment("team_grab_trace_package", true);
                            } else {
                                showFragment("team_grab_trace_package", false, new Object[]{traceType, GrabTraceFragment.hideCooling, countMine});
                            }
                        }
                    } else {
                        XToastUtil.showTraceTextToast(this, getString(R.string.pls_wait_repair_success));
                    }
                    break;
                }
                break;

            case R.id.tracker_intercept:
                if (ClickUtils.isFastClick(v, 800))
                    return;
                if (repair == 0) {
                    // No intercept tip is opened while either escape/intercept warning dialog is
                    // on screen.
                    if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing())
                        return;
                    if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
                        return;
                    }
                    SoundManager.getInstance(this).playSound(6);
                    Dialog interceptTipDialog = new InterceptTipDialog(this);
                    if (!interceptTipDialog.isShowing())
                        interceptTipDialog.show();
                } else {
                    XToastUtil.showTraceTextToast(this, getString(R.string.pls_wait_repair_success));
                }
                break;
            // Unlike tracker_package, this case has no repair check and no 800 ms millis gate.
            case R.id.fugitives_package:
                if (ClickUtils.isFastClick(v, 800))
                    return;
                SoundManager.getInstance(this).playSound(6);
                if (currentFragment instanceof GrabTraceRadarFragment) {
                    removeFragment("grab_compass_radar", false);
                    showFragment("team_grab_trace_package", false, new Object[]{traceType, GrabTraceFragment.hideCooling, countMine});
                } else {
                    if (currentFragment instanceof GrabTraceTeamPackageFragment) {
                        removeFragment("team_grab_trace_package", true);
                    } else {
                        showFragment("team_grab_trace_package", false, new Object[]{traceType, GrabTraceFragment.hideCooling, countMine});
                    }
                }
                break;
            case R.id.radarMantle:
                if (ClickUtils.isFastClick(v, 800))
                    return;
                SoundManager.getInstance(this).playSound(6);
                if (currentFragment instanceof GrabTraceTeamPackageFragment) {
                    removeFragment("team_grab_trace_package", false);
                    showFragment("grab_compass_radar", false, new Object[]{myTraceTeamTrip, useJammerEvent});
                } else {
                    if (currentFragment instanceof GrabTraceRadarFragment) {
                        removeFragment("grab_compass_radar", true);
                    } else {
                        showFragment("grab_compass_radar", false, new Object[]{myTraceTeamTrip, useJammerEvent});
                    }
                }

                // The first-radar flag is kept per trip, under the trip id in the "FIRST_RARDAR"
                // store.
                boolean isFistRadar = SPUtils.getInstance("FIRST_RARDAR").getBoolean(String.valueOf(mTrip.getId()));//第一次雷达
                if (!isFistRadar) {
                    // When the flag is false, the list card is always posted with lockTrackerId,
                    // even when it is -1 or 0.
                    EventBus.getDefault().post(new GrabShowFugitiveListCardEvent(lockTrackerId));
                } else {
                    // After the first radar, the card is posted only if there is no lock, or if
                    // the locked fugitive's status is non-zero. Here the event carries the id, not
                    // the status as in tracker_radar.
                    if (lockTrackerId > 0) {
                        if (myTraceTeamTrip != null) {
                            List<TraceTeamTripSummary.DataBean.FugitivesBean> fugitivesList = myTraceTeamTrip.getData().getFugitives();
                            for (TraceTeamTripSummary.DataBean.FugitivesBean fugitive : fugitivesList) {
                                if (lockTrackerId == fugitive.getUserId()) {
                                    if (fugitive.getStatus() != 0) {
                                        EventBus.getDefault().post(new GrabShowFugitiveListCardEvent(lockTrackerId));
                                    }
                                    break;
                                }
                            }
                        }
                    } else {
                        EventBus.getDefault().post(new GrabShowFugitiveListCardEvent(lockTrackerId));
                    }

                }
                // The flag is written with true after the checks above, so only the first tap in a
                // trip takes the false branch.
                SPUtils.getInstance("FIRST_RARDAR").put(String.valueOf(mTrip.getId()), true);

                // This stops message 1 on radarHandler and hides the mantle. The ibeacon runnable
                // is then posted 1000 ms later, and scanning starts at once.
                radarHandler.removeMessages(1);
                radarMantleRl.setVisibility(View.GONE);
                showTrackHandler.postDelayed(showTrackIbeacon, 1000);
                startScan();
                break;

            case R.id.jammerRl:
                if (ClickUtils.isFastClick(v, 800)) {
                    return;
                }
                // Status 0 opens the skill dialog and status 2 shows a cooling toast. Any other
                // value, including the initial -1, makes the tap do nothing.
                if (jammerStatus == 0) {
                    SoundManager.getInstance(this).playSound(6);
                    //干扰仪
                    if (jammerEquipBeanData != null) {
                        showSkillDialog(jammerEquipBeanData);
                    }
                } else if (jammerStatus == 2) {
                    XToastUtil.showTraceTextToast(GrabTraceActivity.this, getString(R.string.cooling_down));
                }
                break;
            case R.id.detectRl:
                if (ClickUtils.isFastClick(v, 800)) {
                    return;
                }
                if (detectStatus == 0) {
                    SoundManager.getInstance(this).playSound(6);
                    //高倍探测镜
                    if (detectEquipBeanData != null) {
                        showSkillDialog(detectEquipBeanData);
                    }
                } else if (detectStatus == 2) {
                    XToastUtil.showTraceTextToast(GrabTraceActivity.this, getString(R.string.cooling_down));
                }
                break;
            case R.id.eavesdropRl:
                if (ClickUtils.isFastClick(v, 800)) {
                    return;
                }
                // On this one base URL, eavesdrop opens its dialog without any voice checks. On
                // any other URL it needs the TRACE_IS_OPEN preference, a joined room, and a
                // non-null client and microphone track.
                if (RequestHelper.baseUrl.equals("https://v3.api-server.example/")) {
                    if (eavesdropStatus == 0) {
                        SoundManager.getInstance(this).playSound(6);
                        //千里耳
                        if (eavesdropEquipBeanData != null) {
                            showSkillDialog(eavesdropEquipBeanData);
                        }
                    } else if (eavesdropStatus == 2) {
                        XToastUtil.showTraceTextToast(GrabTraceActivity.this, getString(R.string.cooling_down));
                    }
                } else {
                    if (eavesdropStatus == 0) {
                        SoundManager.getInstance(this).playSound(6);
                        //千里耳
                        if (SPUtils.getInstance("TRACE_IS_OPEN").getBoolean("TRACE_IS_OPEN", false)) {
                            if (isJoinRoomSuccess) {
                                // If the client or the microphone track is null, the tap does
                                // nothing, with no toast.
                                if (mClient != null && mMicrophoneTrack != null) {
                                    // A muted track gets the plain dialog. An unmuted track gets
                                    // the dialog plus a description chosen by play mode: "zombie"
                                    // selects the mutants text, and any other mode selects the
                                    // tracker text.
                                    if (mMicrophoneTrack.isMuted()) {
                                        //关
                                        if (eavesdropEquipBeanData != null) {
                                            showSkillDialog(eavesdropEquipBeanData);
                                        }
                                    } else {
                                        //开
                                        if (eavesdropEquipBeanData != null) {
                                            String descTrackStr = "";
                                            if ("zombie".equals(mTrip.getTracePlayModelType())) {
                                                descTrackStr = getString(R.string.eavesdrop_desc_mutants);//变异者
                                            } else {
                                                descTrackStr = getString(R.string.eavesdrop_desc_tracker);//追捕者
                                            }
                                            showSkillDialog(eavesdropEquipBeanData, descTrackStr);
                                        }
                                    }
                                }
                            } else {
                                XToastUtil.showTraceTextToast(GrabTraceActivity.this, getString(R.string.initializing_voice));
                            }
                        } else {
                            XToastUtil.showTraceTextToast(GrabTraceActivity.this, getString(R.string.open_voice_tag));
                        }
                    } else if (eavesdropStatus == 2) {
                        XToastUtil.showTraceTextToast(GrabTraceActivity.this, getString(R.string.cooling_down));
                    }
                }
                break;
            case R.id.mineRl:
                if (ClickUtils.isFastClick(v, 800)) {
                    return;
                }
                SoundManager.getInstance(this).playSound(6);
                // The mine count is read back from the label, so the label must hold an integer.
                // Empty or non-numeric text makes parseInt throw NumberFormatException.
                int mineCount = Integer.parseInt(bomb_num_tv.getText().toString());
                // Only exactly 0 counts as none. Any other value, even a negative one, opens the
                // mine dialog when its data is set.
                if (mineCount != 0) {
                    //地雷
                    if (mineEquipBeanData != null) {
                        showSkillDialog(mineEquipBeanData);
                    }
                } else {
                    XToastUtil.showTraceTextToast(this, getString(R.string.mine_num_none));
                }
                break;
        }
    }

    @Override
    public void onClueChange() {
        // Clue changes refresh only the new-clue fragment; if another fragment is current, the
        // change is ignored here.
        if (currentFragment instanceof GrabTraceNewClueFragment) {
            currentFragment.refreshData();
        }
    }

}
