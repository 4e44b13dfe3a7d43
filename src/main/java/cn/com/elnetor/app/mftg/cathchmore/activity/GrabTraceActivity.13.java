package cn.com.elnetor.app.mftg.cathchmore.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabCheckDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabTrackerPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTasksListTraceFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceFragment;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceTaskDetailFragment;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.MessageBaseBean;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.TripRankBean;
import cn.com.elnetor.app.mftg.funbase.UserLocalData;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;
import app.net.RequestCallback;
import app.net.RequestHelper;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.gyf.immersionbar.ImmersionBar;
import com.qiniu.droid.rtc.QNRTCClient;
import org.json.JSONException;
import org.json.JSONObject;

import receiver.NetChangeListener;

/**
 * 抓人追踪版界面
 */
public class GrabTraceActivity extends BaseActivity implements AMapLocationListener, OnFragmentAppearListener, OnTaskSelectListener, OnTaskDetailListener, OnMapFragmentListener, OnRequestClueInfoListener, OnCompassFragmentListener, View.OnClickListener, Utils.OnAppStatusChangedListener, NetChangeListener {

    /**
     * These fields are static, so they outlive any single instance of this activity and are shared
     * by every instance in the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static BaseGameFragment currentFragment;
    private static LocationTaskBean mCurrentLocationTaskBean;
    private static TripBean mTrip;
    private static LatLng msMyGPS;
    private GrabCheckDialog breakRuleDialog;
    private String fugitiveRoomToken;
    private QNRTCClient mClient;
    private TraceTeamTripSummary myTraceTeamTrip;
    private GrabPersonEscapeOrInterceptDialog personEscapeOrInterceptDialog;
    private RelativeLayout radarMantleRl;
    private GrabTraceFragment traceFragment;
    private GrabTrackerPersonEscapeOrInterceptDialog trackerPersonEscapeOrInterceptDialog;
    private String trackerRoomToken;
    private int eavesdropStatus = -1;
    private int traceType = 0;
    private Handler radarHandler;

    private long startScanedTime;
    private static TripRankBean mRankBean;

    private static TeamInfoBean myTeam;//我的队伍

    @Override
    protected void onResume() {
        super.onResume();
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.main_black)
                .init();
        // Rejoin the voice room on resume. Trace type 2 always uses the tracker room. Trace type 1
        // uses the tracker room only while eavesdropStatus is 1, and the fugitive room otherwise.
        // Any other trace type, including the default 0, joins nothing.
        if (isCanJoinRoom()) {
            //重新加入语音房间
            if (traceType == 2) {
                mClient.join(trackerRoomToken);
            } else if (traceType == 1) {
                if (eavesdropStatus == 1) {
                    mClient.join(trackerRoomToken);
                } else {
                    mClient.join(fugitiveRoomToken);
                }
            }
        }
        //犯规
        if (breakRuleDialog == null || !breakRuleDialog.isShowing()) {
            if (personEscapeOrInterceptDialog == null || !personEscapeOrInterceptDialog.isShowing()) {
                if (trackerPersonEscapeOrInterceptDialog == null || !trackerPersonEscapeOrInterceptDialog.isShowing()) {
                    checkBluetoothValid(true);
                }
            }
        }

        //犯规
        if (breakRuleDialog != null && breakRuleDialog.isShowing()) {
            breakRuleDialog.startProgress(true);
        }

        // The scan start time is reset on every resume, so any elapsed time is measured from this
        // point.
        startScanedTime = TimeUtils.getNowMills();
        if (radarMantleRl.getVisibility() == View.VISIBLE) {
            // Removing pending message 1 before posting a new one keeps at most one radar tick
            // queued. The next tick fires 1000 ms later.
            if (radarHandler != null) {
                radarHandler.removeMessages(1);
                radarHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
        if (currentFragment instanceof GrabTraceTaskDetailFragment) {
            ((GrabTraceTaskDetailFragment) currentFragment).checkCurrentTask();
        }
    }

    /**
     * super is not called, so only these five values go into the bundle. This method saves no
     * fragment or view state.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("mTrip", mTrip);
        outState.putParcelable("mRankBean", mRankBean);
        outState.putParcelable("myTeam", myTeam);
        outState.putParcelable("msMyGPS", msMyGPS);
        outState.putParcelable("myTraceTeamTrip", myTraceTeamTrip);
    }


    /**
     * Returns true when the message has been handled here. Any UserLocalData is consumed, even
     * when it belongs to another trip or no trip is loaded. A MessageTeamBean from another trip
     * returns false.
     */
    @Override
    public boolean onServiceMessage(MessageBaseBean msg) {
        if (msg instanceof UserLocalData) {
            //判断是否同一个TRIP
            if (mTrip != null && ((UserLocalData) msg).getTripid().equals(mTrip.getId())) {
                UserLocalData updateMsg = (UserLocalData) msg;
                // "gomap" matches no case in the switch below, so it only brings back the
                // full-screen map.
                if (updateMsg.getAction().equals("gomap")) {//返回全屏地图
                    showFragment(false, "grab_trace_map", true);
                }
                switch (updateMsg.getAction()) {
                    case "open":
                        // If a fragment is showing and a location task is already selected, a new
                        // "open" is ignored.
                        if (currentFragment != null) {
                            updateMsg.getLocationtaskid();
                            if (mCurrentLocationTaskBean != null) {
                                return true;
                            }
                        }
                        LocationTaskBean locationB = mTrip.findLocationById(updateMsg.getLocationTaskesId());
                        mCurrentLocationTaskBean = locationB;
                        // The id matched no location in the current trip, so nothing opens.
                        if (mCurrentLocationTaskBean == null) {
                            return true;
                        }
                        // Content modes 0 and 1 open the task list. Modes 2 and 3 fetch the next
                        // task for the location and select it directly. Any other mode does
                        // nothing.
                        if (mCurrentLocationTaskBean.getContentMode() == 0 || mCurrentLocationTaskBean.getContentMode() == 1) {
                            //跳转到任务列表界面
                            showFragment("grab_trace_task_list", true);
                        } else {
                            if (mCurrentLocationTaskBean.getContentMode() == 2 || mCurrentLocationTaskBean.getContentMode() == 3) {
                                //请求该地点的任务并直接选中
                                RequestHelper.getInstance().getNextBaseTask(
                                        getTrip(),
                                        mCurrentLocationTaskBean.getId(),
                                        getMyTeam(), new RequestCallback() {
                                            @Override
                                            public void onSuccess(String result, String info, int status) {
                                                try {
                                                    JSONObject retObj = new JSONObject(result);
                                                    if (retObj.optInt("code") == 0) {
                                                        JSONObject jobj = retObj.optJSONObject("data");
                                                        if (jobj != null) {
                                                            // The AR fields are rewritten as their string form
                                                            // before Gson parses the object. A nested JSON value
                                                            // becomes its JSON text.
                                                            if (jobj.has("arModel")) {
                                                                jobj.put("arModel", jobj.optString("arModel"));
                                                            }
                                                            if (jobj.has("newARModel")) {
                                                                jobj.put("newARModel", jobj.optString("newARModel"));
                                                            }
                                                            TaskBean temp = TasktourApplication.getGson().fromJson(jobj.toString(), TaskBean.class);
                                                            // A task fetched this way is always marked "unlock"
                                                            // before it is selected.
                                                            temp.setStatus("unlock");
                                                            onTaskSelected(temp);
                                                        } else {
                                                            // The request succeeded but returned no task data,
                                                            // so the map is refreshed instead.
                                                            requestMapRefresh();
                                                        }
                                                    } else {
                                                        ToastHelper.showToast(retObj.optString("message"));
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onError(String detail, String error, int statusCode) {

                                            }

                                            @Override
                                            public void onRequest(String url, boolean error, boolean showDialog) {

                                            }

                                            @Override
                                            public void onBadNetwork(String url) {

                                            }
                                        });
                            }
                        }
                        break;
                    // Every branch here returns true, so "ignore" never falls through to later
                    // handling. When no fragment is showing, the map is refreshed before the tip
                    // appears.
                    case "ignore":
                        //他人忽略任务
                        long ignoreTaskId = updateMsg.getTaskId();
                        if (currentFragment != null) {
                            if (currentFragment instanceof GrabTraceTaskDetailFragment) {
                                // The detail screen handles this only when it shows the same task.
                                // Otherwise a tip is shown.
                                if (((GrabTraceTaskDetailFragment) currentFragment).getTask() != null && ignoreTaskId == ((GrabTraceTaskDetailFragment) currentFragment).getTask().getId()) {
                                    ((GrabTraceTaskDetailFragment) currentFragment).checkIgnoreMessageAnswer(updateMsg.getHasStory());
                                    return true;
                                }
                            }
                            if (currentFragment instanceof GrabTasksListTraceFragment) {
                                ((GrabTasksListTraceFragment) currentFragment).refreshData();
                                showTipViews(updateMsg);
                                return true;
                            }
                            showTipViews(updateMsg);
                            return true;
                        } else {
                            requestMapRefresh();
                            showTipViews(updateMsg);
                            return true;
                        }
                    // An "error" result is shown only when the detail screen has that exact task
                    // open. Otherwise it is dropped.
                    case "error":
                        long baseTaskId = updateMsg.getBasetaskid();
                        if (currentFragment instanceof GrabTraceTaskDetailFragment) {
                            if (((GrabTraceTaskDetailFragment) currentFragment).getTask() != null && baseTaskId == ((GrabTraceTaskDetailFragment) currentFragment).getTask().getId()) {
                                ((GrabTraceTaskDetailFragment) currentFragment).showAnswerResultDialog(false, updateMsg.getScore(), updateMsg.getAnsweruser(), false, updateMsg.getStoryId(), "error", updateMsg.getHasStory());
                            }
                        }
                        break;
                    case "readstory":
                        long basetaskId = updateMsg.getBasetaskid();
                        if (currentFragment != null) {
                            if (currentFragment instanceof GrabTraceTaskDetailFragment) {
                                if (((GrabTraceTaskDetailFragment) currentFragment).getTask() != null && basetaskId == ((GrabTraceTaskDetailFragment) currentFragment).getTask().getId()) {
                                    String isSucess = updateMsg.getStoryId();
                                    // The task result is compared with "INGORE" as written,
                                    // ignoring case. The answer counts as a success when the story
                                    // id contains "ra".
                                    boolean isIgnore = "INGORE".equalsIgnoreCase(updateMsg.getTaskResult());
                                    ((GrabTraceTaskDetailFragment) currentFragment).showAnswerResultDialog(isSucess.contains("ra"), updateMsg.getScore(), updateMsg.getAnsweruser(), isIgnore, updateMsg.getStoryId(), "readstory", updateMsg.getHasStory());
                                }
                            }
                        }
                        break;
                    case "finish":
                        // A clue completion refreshes the trace screen first, whichever screen is
                        // active.
                        if (updateMsg.getIsclue()) {
                            if (traceFragment != null) {
                                traceFragment.refreshData();
                            }
                        }

                        long baseTaskid = updateMsg.getBasetaskid();
                        // A base task id of 0 means no task is attached, so only the map is
                        // refreshed.
                        if (baseTaskid != 0) {
                            if (currentFragment != null) {
                                if (currentFragment instanceof GrabTraceTaskDetailFragment) {
                                    if (((GrabTraceTaskDetailFragment) currentFragment).getTask() != null) {
                                        if (baseTaskid == ((GrabTraceTaskDetailFragment) currentFragment).getTask().getId()) {
                                            ((GrabTraceTaskDetailFragment) currentFragment).showAnswerResultDialog(true, updateMsg.getScore(), updateMsg.getAnsweruser(), false, updateMsg.getStoryId(), "finish", updateMsg.getHasStory());
                                        } else if (updateMsg.getLocationTaskesId() != 0) {
                                            if (updateMsg.getLocationTaskesId().equals(((GrabTraceTaskDetailFragment) currentFragment).getLocationTask().getId())) {
                                                if (baseTaskid == ((GrabTraceTaskDetailFragment) currentFragment).getTask().getId()) {
                                                    ((GrabTraceTaskDetailFragment) currentFragment).showAnswerResultDialog(true, updateMsg.getScore(), updateMsg.getAnsweruser(), false, updateMsg.getStoryId(), "finish", updateMsg.getHasStory());
                                                }
                                            }
                                        }
                                        currentFragment.refreshData();
                                    }
                                } else if (currentFragment instanceof GrabTasksListTraceFragment) {
                                    currentFragment.refreshData();
                                }
                            }
                            showTipViews(updateMsg);
                            traceFragment.refreshData();
                            break;
                        } else {
                            requestMapRefresh();
                        }
                        break;
                    // The current location is marked finished before its id is compared. This
                    // happens even when the event is for another location.
                    case "locationfinish":
                        long locationTaskId = updateMsg.getLocationtaskid();
                        LocationTaskBean curLocationTask = getCurrentLocationTaskBean();
                        //标记当前地点已完成
                        curLocationTask.setStatus("finish");
                        //只有当前地点的事件才进行处理
                        if (locationTaskId == curLocationTask.getId() && !isShowPlotDialog()) {
                            //当前为任务详情页
                            if (currentFragment instanceof GrabTraceTaskDetailFragment) {
                                RequestHelper.getInstance().getBaseTaskFinishStatus(getTrip().getId(), getMyTeam().getId(), ((GrabTraceTaskDetailFragment) currentFragment).getTask().getId(), new RequestCallback() {
                                    @Override
                                    public void onRequest(String url, boolean error, boolean showDialog) {

                                    }

                                    @Override
                                    public void onSuccess(String result, String info, int status) {
                                        // An empty body or the literal "null" leaves the screens
                                        // as they are.
                                        if (result == null || "null".equals(result) || "".equals(result)) {
                                            return;
                                        }
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            // The status defaults to 1 when it is absent, so only
                                            // an explicit -1 closes the task screens.
                                            long taskStatus = jsonObject.optLong("status", 1);
                                            if (taskStatus == -1) {
                                                // The detail, compass and help screens close at
                                                // once, and the list closes 500 ms later, so it is
                                                // the last to go.
                                                new Handler().postDelayed(() -> requestDisappear("grab_trace_task_list", false), 500);
                                                requestDisappear("grab_task_trace_detail", false);
                                                requestDisappear("grab_task_trace_compass", false);
                                                requestDisappear("trace_grab_compass_help", false);
                                                requestMapRefresh();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(String detail, String error, int statusCode) {
                                        XToastUtil.showTraceTextToast(GrabTraceActivity.this, getString(R.string.request_data_error_back_retry));
                                    }

                                    @Override
                                    public void onBadNetwork(String url) {

                                    }
                                });
                            } else if (currentFragment instanceof GrabTasksListTraceFragment) {
                                // The list screen stays open and is left unchanged.
                                return true;
                            } else {
                                new Handler().postDelayed(()->requestDisappear("grab_trace_task_list",false),500);
                                requestDisappear("grab_task_trace_detail", false);
                                requestDisappear("grab_task_trace_compass", false);
                                requestDisappear("trace_grab_compass_help", false);
                                requestMapRefresh();
                            }
                        }
                        break;
                }
            }
            return true;
        } else if (msg instanceof MessageTeamBean) {
            MessageTeamBean updateMsg = (MessageTeamBean) msg;
            Log.d("onServiceMessage", "onServiceMessage: MessageTeamBean" + updateMsg.getActionResult());

            // Team messages from another trip return false, so they are left unconsumed.
            if (updateMsg.getTripid() != mTrip.getId()) {
                return false;
            }
            // Equipment pickups matter only in trace type 1, and only when needShow is set. The
            // dialog opens only if the detail screen shows that task. Otherwise a tip is shown.
            if (updateMsg.getAction() != null && updateMsg.getAction().equals("equip") && msg.getNeedShow() && traceType == 1) {
                if (currentFragment instanceof GrabTraceTaskDetailFragment) {
                    if (((GrabTraceTaskDetailFragment) currentFragment).getTask().id == updateMsg.getTaskid()) {
                        setNewEquipDialog(updateMsg);
                    } else {
                        showTipViews(updateMsg);
                    }
                } else {
                    showTipViews(updateMsg);
                }
                return true;
            }
            // "equipuse" does not return here. It falls through the checks below and ends with
            // false.
            if (updateMsg.getAction() != null && updateMsg.getAction().equals("equipuse") && traceType == 1) {
                syncAndShowExchangeEquipTip(updateMsg);
            }
            //比赛结束
            if (updateMsg.getAction() != null && updateMsg.getAction().equals("tripfinish")) {
                showTripFinishOrTripEndDialog(10000);
                return true;
            }
            // "tripend" is consumed without any visible action.
            if (updateMsg.getAction() != null && updateMsg.getAction().equals("tripend")) {
                return true;
            }
            //scorechange
            if (updateMsg.getAction() != null && updateMsg.getAction().equals("scorechange")) {
                showTipViews(updateMsg);
                return true;
            }
        }
        return false;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered again every time the activity starts.
        registerReceiver();
    }

}
