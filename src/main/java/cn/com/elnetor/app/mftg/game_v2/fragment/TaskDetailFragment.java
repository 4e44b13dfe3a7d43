package cn.com.elnetor.app.mftg.game_v2.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.event.GameActivity;
import cn.com.elnetor.app.mftg.funbase.AsideInfo;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.funbase.NewEquipNotifyEvent;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.game_v2.CommonAudioView;
import cn.com.elnetor.app.mftg.game_v2.DragView;
import cn.com.elnetor.app.mftg.game_v2.IBeaconWaveView;
import cn.com.elnetor.app.mftg.game_v2.NumbersWheelView;
import cn.com.elnetor.app.mftg.util.BoundedQueue;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.SoundPlayer;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.DragFloatActionView;
import cn.com.elnetor.app.mftg.view.TaskDetailJzvdStd;
import cn.com.elnetor.app.mftg.view.game.different.DiffItemBean;
import cn.com.elnetor.app.mftg.view.game.different.RadioGridView;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.mftg.view.plot.PlotBean;
import cn.com.elnetor.app.mftg.view.plot.PlotDialogFragment;
import cn.com.elnetor.app.mftg.view.plot.PlotFinishOrNoPlotEvent;
import cn.com.elnetor.app.mftg.view.plot.Story;
import cn.com.elnetor.app.mftg.view.shapeofview.shapes.RoundRectView;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import aside.AsideEvent;

import eventbus.EventHub;

import app.constants.ApiCallback;
import app.constants.HttpRequestHelper;

public class TaskDetailFragment extends BaseGameFragment implements GameActivity.TouchEventListener, NumbersWheelView.NumberChangeListener ,View.OnClickListener{
    public static double beaconRate;
    public static int maxDistance = 1200;
    public static SoundPlayer activeBeaconHelper;
    private TaskBean task;
    private BluetoothAdapter bluetoothAdapter;
    private boolean animateDisappear;
    private int quickIndex;
    private long lastScanTime;
    private List<MessageTeamBean.ActionBean> actionBeans;
    private List<TextView> answerViews;
    private List<TextView> selectedViews;
    private List<TextView> answerTextViews;
    private EditText answerInput;
    private ImageView diffImage;
    private ScrollView scrollView;
    private RelativeLayout rootLayout;
    private LinearLayout bottomLayout;
    private RelativeLayout justErrorLayout;
    private RoundRectView roundRectView;
    private RelativeLayout diffLayoutTop;
    private boolean compassClicked;
    private boolean imageZoomed;
    private boolean hasAsideInfos;
    private LinearLayout answerQaLayer;
    private Dialog plotDialog;
    private Dialog tipDialog;
    private boolean answerSubmitting;
    private ImageButton menuButton;
    private TextView distanceText;
    private RelativeLayout answerArea;
    private RelativeLayout bottomBar;
    private ImageButton backButton;
    private List<DragView> dragViews;
    private RelativeLayout animatedLayout;
    private List<DiffItemBean> diffItems;
    View contentView;
    private DiffItemAdapter adapter;
    private RelativeLayout mapLayout;
    private ImageView alertImage;
    private CommonAudioView audioView;
    private RelativeLayout rankLayout;
    private TaskDetailJzvdStd videoView;
    private TextView descriptionText;
    private ImageView closeImage;
    private TextView hintView;
    private ImageView compassButton;
    private boolean answering;
    private ImageView arrowImage;
    private boolean isFirstFindBeacon;
    private ImageView scoreIcon;
    private LinearLayout infoLayout;
    private TextView answerHintView;
    private BoundedQueue<Double> rssiWindow;
    private RadioGridView gridView;
    private String beaconAddress;
    private GridView answerGridView;
    private RelativeLayout ibeaconLayout;
    private ImageView iconView;
    private IBeaconWaveView beaconWaveView;
    private ImageView stampView;
    private ImageView beaconIcon;
    private boolean isScanning;
    private DragFloatActionView imView;
    private boolean isPlotShown;
    private RelativeLayout diffLayout;
    private NumbersWheelView tbWheel;
    private boolean diffFinished;
    private RelativeLayout historyLayout;
    private boolean viewPaused;
    private ListView listView;
    private ImageView actionIcon;
    private OnTaskDetailListener taskDetailListener;
    private View answerLayout;
    private BasePopupView popupView;
    private boolean isLoaded = false;
    private int scanPeriod = 2000;
    private int scanInterval = 500;
    private int selectedPosition = -1;
    private SparseArray<PointF> pointerPositions = new SparseArray<>();
    private boolean touchHandled = false;
    private ApiCallback networkCallback = new ApiCallback() {
        private void refreshMap() {
            mFragmentAppearListener.requestMapRefresh();
        }

        @Override
        public void onSuccess(String data, String route, int requestId) {
            if (route.startsWith("api/mobile/base-tasks/next")) {
                try {
                    JSONObject json = new JSONObject(data);
                    int code = json.optInt("code");
                    if (code == 0) {
                        JSONObject taskJson = json.optJSONObject("data");
                        if (taskJson != null) {
                            if (taskJson.has("arModel")) {
                                taskJson.put("arModel", taskJson.optString("arModel"));
                            }
                            if (taskJson.has("newARModel")) {
                                taskJson.put("newARModel", taskJson.optString("newARModel"));
                            }
                            TaskBean nextTask = TasktourApplication.getGson().fromJson(taskJson.toString(), TaskBean.class);
                            nextTask.setStatus("unlock");
                            if ("STORY".equals(nextTask.type)) {  //判断下一个任务的task是否是story的task
                                jumpAlonePlot(nextTask);
                                playDisappearThenHide();
                            } else {
                                List<AsideInfo> asideInfos = nextTask.getAsideInfos();  // 有旁白数据
                                boolean getHandled = MMKV.mmkvWithID("asideHandled_" + getTrip().getId())
                                        .c(String.valueOf(nextTask.getId().longValue()));  // 旁白是否已经处理过
                                if (!asideInfos.isEmpty() && !getHandled) {  // 有旁白数据，跳转处理之后走
                                    EventHub.getDefault().post(new AsideEvent(TaskDetailFragment.this,
                                            nextTask, asideInfos, 0, nextTask.getId()));
                                } else if (mFragmentAppearListener != null) {
                                    mFragmentAppearListener.requestAppear("task_detail", false, true,
                                            nextTask, Boolean.TRUE);
                                }
                            }
                        } else {
                            HttpRequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), TaskDetailFragment.this);
                        }
                    } else if (code == 10000 || code == 10003) {
                        HttpRequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), TaskDetailFragment.this);
                    } else if (code == 10005) {
                        playDisappearThenHide();
                        if (mFragmentAppearListener != null) {
                            //延迟100ms刷新地图
                            new Handler().postDelayed(() -> refreshMap(), 100L);
                        }
                    } else {
                        ToastHelper.showCenterToast(json.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onBadNetwork(String s) {

        }

        @Override
        public void onError(String data, String route, int errorStatusCode) {

        }

        @Override
        public void onRequest(String data, boolean offline, boolean isCache) {

        }
    };
    private double averageDistance = 0.0;
    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            bluetoothAdapter.startLeScan(leScanCallback);
        }
    };
    private Handler scanHandler = new Handler();
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (device.getAddress().equalsIgnoreCase(beaconAddress)) {
                            lastScanTime = System.currentTimeMillis();
                            rssiWindow.offer(calcDistByRSSI(rssi));
                            // 取最近几次距离的平均值
                            Iterator iterator = rssiWindow.getAll().iterator();
                            double sum = 0.0;
                            while (iterator.hasNext()) {
                                sum += (Double) iterator.next();
                            }
                            averageDistance = sum / rssiWindow.size();
                        }
                        // 超过2秒没有扫描到，视为没有信号
                        if (System.currentTimeMillis() - lastScanTime > 2000L) {
                            averageDistance = 0.0;
                        }
                    }
                });
            }
        }
    };

    public TaskDetailFragment() {
        GAME_VIEW_TAG = "task_detail";
    }

    private void addDragView(DragView dragView) {
        if (dragViews == null) {
            dragViews = new ArrayList<>();
        }
        if (!dragViews.contains(dragView)) {
            dragViews.add(dragView);
            dragView.setOnQqClickListener(new DragView.QqClickListener() {
                @Override
                public void onQqClickL() {
                    SoundManager.getInstance(mActivity).playSoundId(22);
                    dragView.setVisibility(View.VISIBLE);
                    hideOtherDragViews(dragView);
                }
            });
        }
    }

    private void playDisappearThenHide() {
        if (animateDisappear) {
            playDisappear(rootView, animatedLayout, () -> hideNoAnimation(this));
        } else {
            disappear(Boolean.TRUE);
        }
    }

    private void playAppearAnimation() {
        playAppear(rootView, animatedLayout, SkinResourceLoader.getInstance().getTaskListUi().getBacResourceImagePath(), false, null);
    }

    private void showPlotDialog(PlotDialogFragment fragment) {
        fragment.show(getParentFragmentManager(), "PlotDialogFragment");
    }

    private static void hideNoAnimation(TaskDetailFragment fragment) {
        fragment.disappearNoAnimation();
    }

    private void showStoryPlotDialog(PlotDialogFragment fragment) {
        fragment.show(getParentFragmentManager(), "PlotDialogFragment");
    }

    private static void dismissPopup(BasePopupView popupView, View view) {
        popupView.dismiss();
    }

    private void checkPlotInfoSilently(boolean plotNoFinish, String s) {
        checkPlotInfo(plotNoFinish, s);
    }

    private void checkPlotInfoWithFinish(boolean plotHasFinish, String s) {
        checkPlotInfo(plotHasFinish, s);
    }

    private void checkPlotInfoNoFinish(String s) {
        checkPlotInfo(false, s);
    }

    private static void dismissTipPopup(BasePopupView popupView, View view) {
        popupView.dismiss();
    }

    private void setupScrollListener() {
        int height = contentView.getHeight();
        scrollView.setOnScrollChangeListener(new TaskDetailScrollListener(this, height));
    }

    public static TaskDetailFragment createFragment() {
        return new TaskDetailFragment();
    }

    private void hideOtherDragViews(DragView dragViewCurrent) {
        List<DragView> views = dragViews;
        if (views == null) return;
        for (DragView dragView : views) {
            if (dragView != dragViewCurrent) {
                dragView.reset();
            }
        }
    }

    private void addANewEquip(MessageTeamBean.ActionBean action) {
        if (action == null) return;
        if (actionBeans == null) actionBeans = new ArrayList<>();
        if (actionBeans.contains(action)) return;
        actionBeans.add(action);
        if (mFragmentAppearListener != null) {
            TripBean trip = getTrip();
            if (trip != null) {
                // 每个行程只通知一次有新的装备
                String tripKey = "NewEquipNotify" + trip.getId();
                if (!SPUtils.getInstance("NewEquipNotify").contains(tripKey)) {
                    SPUtils.getInstance("NewEquipNotify").put(tripKey, true);
                    EventHub.getDefault().post(new NewEquipNotifyEvent());
                }
            }
        }
    }

    // 根据信号强度估算距离（米）
    public static double calcDistByRSSI(int rssi) {
        return Math.pow(10.0, (Math.abs(rssi) - 65.0) / 35.0);
    }

    private boolean canIAnswer() {
        if (getTrip() != null && getMyTeam() != null) {
            return !getTrip().getLeaderOnlyFlag() || getMyTeam().amILeader();
        }
        return false;
    }

    private void checkAnswer(String input, boolean isNormal, String storyId) {
        if (answerSubmitting) return;
        JSONObject mData = new JSONObject();
        try {
            if (getTrip() == null || getMyTeam() == null) {
                return;
            }
            TaskBean.AnswerResult result;
            if (isNormal) {
                result = new TaskBean.AnswerResult();
                result.status = "IGNORE";
                result.score = 0;
            } else {
                result = task.checkAnswer(input);
            }
            if (storyId == null || "".equals(storyId) || "null".equals(storyId)) {
                storyId = "-1";
            }
            if (result != null) {
                if (storyId.contains("ra") && "ERROR".equalsIgnoreCase(result.status)) {
                    ToastHelper.showCenterToast(getString(R.string.answer_format_error_back_retry));
                    return;
                }
                mData.put("answer", input);
                mData.put("taskId", task.id);
                mData.put("teamId", getDefaultTeamId());
                mData.put("tripId", getTrip().getId());
                mData.put("taskStatus", result.status);
                mData.put("score", result.score);
                mData.put("storyId", storyId);
                answerSubmitting = true;
                HttpRequestHelper.getInstance().clientCheckTask(getTrip(), getMyTeam(), mData, this);
            } else {
                ToastHelper.showCenterToast(getString(R.string.answer_incorrect_network_problem));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void checkBluetoothValid() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            new AlertDialog.Builder(mActivity).setTitle(getString(R.string.error))
                    .setMessage(getString(R.string.device_not_support_bluetooth)).create().show();
        } else if (!bluetoothAdapter.isEnabled()) {
            new AlertDialog.Builder(mActivity)
                    .setTitle(getString(R.string.hint))
                    .setMessage(getString(R.string.bluetooth_not_open))
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(intent, 1);
                        }
                    }).create().show();
        }
    }

    private void checkPlotInfo(boolean hasPlotNoFinish, String answerString) {
        String plotInfo = task.getStoryInfo();
        if (plotInfo != null && !"null".equals(plotInfo) && !"".equals(plotInfo) && answerString != null
                && mFragmentAppearListener != null) {
            try {
                PlotBean plotBean = new Gson().fromJson(plotInfo, PlotBean.class);
                List<PlotBean.Ra> ras = plotBean.getRa();
                List<PlotBean.Wa> was = plotBean.getWa();
                List<Story.Storys> storys = null;
                boolean alert = false;
                if (was != null && was.size() > 0) {
                    for (PlotBean.Wa storyGroup : was) {
                        if (storyGroup.getStoryId().equals(answerString)) {
                            alert = false;
                            storys = storyGroup.getStorys();
                            break;
                        }
                    }
                }
                if (ras != null && ras.size() > 0) {
                    for (PlotBean.Ra plotBean1 : ras) {
                        if (plotBean1.getStoryId().equals(answerString)) {
                            alert = true;
                            storys = plotBean1.getStorys();
                            break;
                        }
                    }
                }
                if (storys != null && storys.size() > 0) {
                    if (!isShowPlotDialog()) {//正在展示剧情的时候 不去弹出任务的剧情
                        LocationTaskBean proximityTask = getCurrentLocationTask();
                        if (proximityTask == null) {
                            long currentProximityTaskId = task.getMyLocationTaskId();
                            proximityTask = getTrip().findLocationById(currentProximityTaskId);
                        }
                        if (plotDialog != null && plotDialog.isShowing()) {
                            plotDialog.dismiss();
                            plotDialog = null;
                        }
                        PlotDialogFragment plotDialogFragment = PlotDialogFragment.newInstance(storys, getTrip(), getMyTeam(), proximityTask, task, answerString, 1, 1, alert, mFragmentAppearListener,getParentFragmentManager());
                        new Handler().post(() -> showPlotDialog(plotDialogFragment));
                    }
                } else {
                    if (hasPlotNoFinish) {
                        plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
                    }
                }
            } catch (Exception j) {
                j.printStackTrace();
            }
            return;
        }
        if (hasPlotNoFinish) {
            plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
        }
    }

    private void checkSelectionAnswer(String input, String storyId, int index) {
        if (answerSubmitting) return;
        try {
            if (getTrip() == null || getMyTeam() == null) {
                return;
            }
            JSONArray qaList = new JSONObject(task.getAnswer()).optJSONArray("qaList");
            if (qaList != null) {
                // 选项不足4个时，选项从后往前排列
                JSONObject qa = qaList.getJSONObject(index - (4 - qaList.length()));
                String qaStoryId = qa.optString("storyId", "");
                String qaScore = qa.optString("score", "");
                TaskBean.AnswerResult result = new TaskBean.AnswerResult();
                if (qaStoryId.startsWith("ra")) {
                    result.status = "CORRECT";
                } else {
                    result.status = "ERROR";
                }
                result.score = Integer.parseInt(qaScore);
                String finalStoryId = storyId == null || "".equals(storyId) || "null".equals(storyId) ? "-1" : storyId;
                JSONObject mData = new JSONObject();
                mData.put("answer", input);
                mData.put("taskId", task.id);
                mData.put("teamId", getDefaultTeamId());
                mData.put("tripId", getTrip().getId());
                mData.put("taskStatus", result.status);
                mData.put("score", result.score);
                mData.put("storyId", finalStoryId);
                answerSubmitting = true;
                HttpRequestHelper.getInstance().clientCheckTask(getTrip(), getMyTeam(), mData, this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
