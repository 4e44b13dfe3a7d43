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

import org.greenrobot.eventbus.EventBus;

import app.constants.ApiCallback;
import app.constants.HttpRequestHelper;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import androidx.annotation.NonNull;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.view.game.listener.OnFragmentAppearListener;
import com.amap.api.maps.model.LatLng;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.util.ThreadPoolHelper;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.game.different.ImagesUtil;
import cn.jzvd.Jzvd;
import com.bumptech.glide.Glide;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import android.Manifest;
import android.widget.Adapter;
import cn.com.elnetor.app.mftg.activity.CustomCaptureActivity;
import cn.com.elnetor.app.mftg.activity.TakePhotoNewActivity;
import cn.com.elnetor.app.mftg.activity.UnityPlayerActivity;
import cn.com.elnetor.app.mftg.activity.VideoRecorderActivity;
import cn.com.elnetor.app.mftg.funbase.ArModel;
import cn.com.elnetor.app.mftg.util.LocaleHelper;
import com.amap.api.maps.AMapUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import store.BundleStore;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import cn.com.elnetor.app.mftg.activity.JZMediaExo;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.util.ImageLoadUtils;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.RequestManager;
import com.lxj.xpopup.util.SmartGlideImageLoader;
import com.lxj.xpopup.util.XPopupUtils;
import java.util.Arrays;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnImageViewerLongPressListener;
import cn.com.elnetor.app.mftg.view.game.fragment.TopBarInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.lxj.xpopup.impl.ConfirmPopupView;
import java.lang.reflect.Field;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import android.app.Activity;
import androidx.annotation.Nullable;
import com.blankj.utilcode.util.FileUtils;
import android.os.Vibrator;
import android.view.MotionEvent;
import cn.com.elnetor.app.mftg.funbase.RefreshTaskEvent;
import cn.com.elnetor.app.mftg.funbase.TaskFinishEvent;
import cn.com.elnetor.app.mftg.service.UploadARRecordFileService;
import cn.com.elnetor.app.mftg.util.PointPatternUtils;
import cn.com.elnetor.app.mftg.view.scan.ScanResultBean;
import com.blankj.utilcode.util.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import cn.com.elnetor.app.mftg.funbase.BeaconFind;
import cn.com.elnetor.app.mftg.funbase.UpdateTaskDetailAudioVideoBean;
import cn.com.elnetor.app.mftg.funbase.WheelBean;
import cn.com.elnetor.app.mftg.view.game.different.RatateItemView;
import java.util.Collections;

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
                                        .decodeBool(String.valueOf(nextTask.getId().longValue()));  // 旁白是否已经处理过
                                if (!asideInfos.isEmpty() && !getHandled) {  // 有旁白数据，跳转处理之后走
                                    EventBus.getDefault().post(new AsideEvent(TaskDetailFragment.this,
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
            if (bluetoothAdapter != null) {
                bluetoothAdapter.startLeScan(leScanCallback);
            }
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
                    EventBus.getDefault().post(new NewEquipNotifyEvent());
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

    private boolean pendingAnswer;
    private RadioGridView radioGridView;
    private List<TextView> selectedTextViews = new ArrayList<>();
    private List<TextView> optionTextViews;
    private EditText answerEditText;
    private ImageView submitImageView;
    private ScrollView contentScrollView;
    private RelativeLayout scrollHintLayout;
    private LinearLayout scrollHintArrow;
    private ImageButton imageButton;
    private RelativeLayout contentLayout;
    private RelativeLayout compassGuideLayout;
    private ImageView compassGuideImageView;
    private ImageView taskImageView;
    private TaskBean taskBean;

    /**
     * A null dragViews means there are no drag items to reset.
     */
    private void clearDragItemList() {
        if (dragViews == null) {
            return;
        }
        for (DragView dragView : dragViews) {
            dragView.reset();
        }
    }

    private void clickCompassBtn() {
        SoundManager.getInstance(getContext()).playSoundId(22);

        compassClicked = true;
        compassGuideImageView.clearAnimation();
        compassGuideLayout.setVisibility(View.GONE);
        // Remembers, per trip id, that the compass help was used, in the "tip" MMKV store.
        MMKV.mmkvWithID("tip").encode("USER_HELP_TASK_COMPASS_" + getTrip().getId(), true);
        if (mFragmentAppearListener != null) {
            if (taskBean != null) {
                // A coordinate of exactly 0 on either axis counts as no target, so the compass is
                // refused.
                if (taskBean.laititude == 0 || taskBean.longtitude == 0) {
                    mFragmentAppearListener.onRequestAutoHideDialog(getString(R.string.compass_is_unable));
                } else {
                    TaskCompassFragment.CompassParams compassParams = new TaskCompassFragment.CompassParams();
                    compassParams.myLatLng = getMyGps();
                    compassParams.targetLatLng = new LatLng(taskBean.laititude, taskBean.longtitude);
                    // Without a current location task, the compass title stays unset.
                    if (getCurrentLocationTask() != null) {
                        compassParams.title = getCurrentLocationTask().getTitle();
                    }
                    // An empty description falls back to the new_mission text.
                    if (StringUtils.isEmpty(taskBean.getDescription()))
                        compassParams.description = getString(R.string.new_mission);
                    else
                        compassParams.description = taskBean.getDescription();
                    mFragmentAppearListener.requestAppear("task_compass", true, false, compassParams);
                }
            } else {
                // The toast shows only when a listener exists but there is no task data.
                ToastHelper.showCenterToast(getString(R.string.pls_back_get_data_again));
            }
        }
    }

    /**
     * 取剧情中第一个故事的ID
     *
     * @param isShowAlert true Ra  false Wa
     */
    private String getFirstStoryId(boolean isShowAlert) {
        // storyInfo that is null, the literal text "null" or empty gives a null id. Only the first
        // entry of Ra (isShowAlert true) or Wa (false) is read.
        String storyInfo = taskBean.getStoryInfo();
        String storyId = null;
        Gson gosn = new Gson();
        if (storyInfo != null && !"null".equals(storyInfo) && !"".equals(storyInfo)) {
            PlotBean plotBean = gosn.fromJson(storyInfo, PlotBean.class);
            if (isShowAlert) {
                List<PlotBean.Ra> ra = plotBean.getRa();
                if (ra != null && ra.size() > 0) {
                    storyId = ra.get(0).getStoryId();
                }
            } else {
                List<PlotBean.Wa> wa = plotBean.getWa();
                if (wa != null && wa.size() > 0) {
                    storyId = wa.get(0).getStoryId();
                }
            }
        }
        return storyId;
    }

    /**
     * Looks up the typed answer in the qaList array of the task's answer JSON, whose entries hold
     * "answer" and "storyId". The match is exact and case-sensitive, and the first match wins.
     * With no match it falls back to the first Wa story id. A JSON parse error returns null.
     */
    private String getStoryIdByAnswer(String answer) {
        String answer1 = taskBean.getAnswer();
        String storyId = null;
        try {
            JSONObject jsonObject = new JSONObject(answer1);
            JSONArray qaList = jsonObject.optJSONArray("qaList");
            if (qaList != null && qaList.length() > 0) {
                for (int i = 0; i < qaList.length(); i++) {
                    JSONObject o = (JSONObject) qaList.get(i);
                    String answer2 = o.optString("answer");
                    if (answer.equals(answer2)) {
                        // optString gives "" rather than null when storyId is missing, so a
                        // matched entry without one skips the fallback below.
                        storyId = o.optString("storyId");
                        break;
                    }
                }
            }
            if (storyId == null) {
                storyId = getFirstStoryId(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return storyId;
    }

    private void initIbeacon() {

        startCircleScaleAnimation();
        ibeaconLayout.setVisibility(View.VISIBLE);
    }

    private void initQA() {

        answerEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v.equals(answerEditText) && hasFocus) {
                    // Users who may not answer lose focus at once, so they cannot type.
                    if (!canIAnswer()) {
                        ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
                        answerEditText.clearFocus();
                    }
                }
            }
        });
        submitImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The sound plays before the permission and throttle checks, so rejected taps
                // still play it.
                SoundManager.getInstance(mActivity).playSoundId(22);
                if (!canIAnswer()) {
                    ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
                    return;
                }
                // The submit goes ahead only when isFastClick(1000) returns true. A false result
                // is reported as clicking too often.
                if (!CommonUtil.isFastClick(1000)) {
                    ToastHelper.showCenterToast(getString(R.string.click_too_frequently));
                    return;
                }
                // The input is trimmed, so whitespace-only input counts as empty.
                String singleAnswer = answerEditText.getText().toString().trim();
                if (TextUtils.isEmpty(singleAnswer)) {
                    ToastHelper.showCenterToast(getString(R.string.pls_input_your_answer));
                    return;
                }

                String storyId = getStoryIdByAnswer(singleAnswer);
                checkAnswer(singleAnswer, false, storyId);
            }
        });

    }

    /**
     * 点击后自动填充到答案area中
     *
     * @return true 已经选完所有答案
     */
    private boolean isFinishQASelectionAnswer(String answer, TextView answer_text, int index) {
        TextView temp = null;
        for (TextView answerText : answerTextViews) {
            String ss = answerText.getText().toString();
            if (ss.isEmpty()) {
                answerText.setText(answer);
                temp = answerText;
                answerText.setTag(index);
                answer_text.setTag(index);
                break;
            }
        }
        if (temp == null) {
            return true;
        }
        if (!selectedTextViews.contains(temp)) {
            temp.setSelected(true);
            selectedTextViews.add(temp);
        }
        if (answerTextViews.size() != selectedTextViews.size()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * @param isShowAlert true Ra 显示  false Wa 显示
     * @param storyId     根据故事ID判断内容是不是符合要求
     */
    private boolean isShowAlert(boolean isShowAlert, String storyId) {
        String storyInfo = taskBean.getStoryInfo();
        boolean isShow = false;
        if (storyInfo != null && !"null".equals(storyInfo) && !"".equals(storyInfo)) {
            Gson gosn = new Gson();
            PlotBean plotBean = gosn.fromJson(storyInfo, PlotBean.class);
            boolean storyNoNull = storyId != null && !"null".equals(storyId) && !"".equals(storyId);
            if (isShowAlert) {
                List<PlotBean.Ra> ra = plotBean.getRa();
                if (ra != null && ra.size() > 0) {
                    for (PlotBean.Ra ra1 : ra) {
                        if (!storyNoNull) {
                            isShow=ra1.isShowAlert();
                            break;
                        } else {
                            if (ra1.getStoryId().equals(storyId)) {
                                isShow = ra1.isShowAlert();
                                break;
                            }
                        }

                    }
                }
            } else {
                List<PlotBean.Wa> wa = plotBean.getWa();
                if (wa != null && wa.size() > 0) {
                    for (PlotBean.Wa wa1 : wa) {
                        if (!storyNoNull) {
                            isShow=wa1.isShowAlert();
                            break;
                        } else {
                            if (wa1.getStoryId().equals(storyId)) {
                                isShow=wa1.isShowAlert();
                                break;
                            }
                        }

                    }
                }

            }


        }
        return isShow;
    }

    /**
     * Returns true only when a fragment tagged "PlotDialogFragment" exists, is added and is
     * visible.
     */
    private boolean isShowPlotDialog() {
        PlotDialogFragment plotDialogFragment = (PlotDialogFragment) getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
        if (plotDialogFragment == null) {
            return false;
        } else {

            if (plotDialogFragment.isAdded()) {

                if (plotDialogFragment.isVisible()) {
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Uses only the first Ra entry, its stories and its id. storyInfo must parse, or plotBean is
     * null.
     */
    private void jumpAlonePlot(TaskBean tastBean) {
        String storyInfo = tastBean.getStoryInfo();
        Gson gosn = new Gson();
        PlotBean plotBean = gosn.fromJson(storyInfo, PlotBean.class);
        List<PlotBean.Ra> ra = plotBean.getRa();
        if (ra != null && ra.size() > 0) {
            List<Story.Storys> storys = ra.get(0).getStorys();
            String storyId = ra.get(0).getStoryId();
            PlotDialogFragment plotDialogFragment = PlotDialogFragment.newInstance(storys, getTrip(), getMyTeam(),
                    getCurrentLocationTask(), tastBean, storyId, 2, 1, true, mFragmentAppearListener, getParentFragmentManager());
            // Posting delays showing the dialog until the current message on this thread's looper
            // has finished.
            new Handler().post(()->{
                showPlotDialogNow(plotDialogFragment);
            });

        }
    }

    /**
     * The tip record is sent before the popup is dismissed. If building the JSON throws, the popup
     * stays open.
     */
    private void onSuccessConfirm(BasePopupView confrimPopup, View v) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("answer", "2");
            obj.put("taskId", taskBean.id);
            obj.put("teamId", getDefaultTeamId());
            obj.put("tripId", getTrip().getId());
            HttpRequestHelper.getInstance().recordTips(obj, false, this);
            confrimPopup.dismiss();
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    private static void onSuccessDismiss(BasePopupView confrimPopup, View v) {
        confrimPopup.dismiss();
    }

    private void refreshMapAfterSuccess() {
        mFragmentAppearListener.requestMapRefresh();
    }

    /**
     * The result dialog is labelled with the current user's first name.
     */
    private void showResultForUser(int rightorfault1, String answer_text) {
        showAnswerResultDialog(false, rightorfault1, UserInfoBean.getMyInfo().firstName, false, answer_text, null, false);
    }

    private void checkPlotInfoAfterSuccess(String storyId) {
        checkPlotInfo(false, storyId);
    }

    private void checkPlotInfoAfterTask(String storyId) {
        checkPlotInfo(false, storyId);
    }

    private void hideAnswerBottomOnEnd() {
        if (!contentScrollView.canScrollVertically(1)) {
            scrollHintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The hint shows only when the content can still scroll down (direction 1). The listener hides
     * it again once the bottom is reached.
     */
    private void showAnswerBottomOnScroll() {
        if (contentScrollView.canScrollVertically(1)) {
            scrollHintLayout.setVisibility(View.VISIBLE);
            AnimationHelper.startFloating(mActivity, scrollHintArrow);
            contentScrollView.getViewTreeObserver().addOnScrollChangedListener(()->hideAnswerBottomOnEnd());
        }
    }

    private void onCompassClicked(View v) {
        clickCompassBtn();
    }

    private void pauseAudio() {
        if (audioView != null) {
            audioView.pause();
        }
    }

    /**
     * The loop breaks right after removing from selectedTextViews, because carrying on with the
     * for-each after a removal would throw ConcurrentModificationException. A slot matches when
     * its tag equals the tapped option's tag, and isFinishQASelectionAnswer sets that shared index
     * on both.
     */
    private void removeSelectedWord(TextView answer_text) {
        for (TextView textView : selectedTextViews)
            if (!textView.getText().toString().isEmpty()) {
                if (textView.getTag() != null && answer_text.getTag() != null) {
                    if (textView.getTag().equals(answer_text.getTag())) {
                        textView.setText("");
                        textView.setSelected(false);
                        selectedTextViews.remove(textView);
                        break;
                    }
                }
            }
    }

    /**
     * Empties and shows every answer slot and drops each one from the selection.
     */
    private void resetQASelection() {
        if (answerTextViews != null && selectedTextViews != null) {
            for (TextView tv : answerTextViews) {
                tv.setVisibility(View.VISIBLE);
                tv.setText("");
                selectedTextViews.remove(tv);
            }
        }
    }

    /**
     * Each file path is the skin dir, the skinId, "/UI_config" and then the icon name, joined with
     * no separator. For skinId 3 and "/a.png" this gives <skin dir>/3/UI_config/a.png, so icon
     * names must start with "/".
     */
    private void setBgDrawable(@NonNull TextView btn, String selectedIcon, String ppIcon, String unSelectedIcon, String enable) {

        int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");


        BitmapDrawable selected = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + selectedIcon));
        BitmapDrawable focused = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + ppIcon));
        BitmapDrawable disable = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + unSelectedIcon));
        BitmapDrawable normal = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + enable));

        // StateListDrawable uses the first state that matches. Pressed and selected therefore win
        // over focused and disabled, and the empty state set must stay last as the default.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] {android.R.attr.state_pressed}, selected);
        drawable.addState(new int[] {android.R.attr.state_selected}, selected);
        drawable.addState(new int[] {android.R.attr.state_focused}, focused);
        drawable.addState(new int[] {-android.R.attr.state_enabled}, disable);
        drawable.addState(new int[] {}, normal);
        //setCompoundDrawables 需要先设置边界
        drawable.setBounds(0, 0, DensityUtil.dp2px(mActivity, 40f), DensityUtil.dp2px(mActivity, 2f));
        btn.setCompoundDrawables(null, null, null, drawable);
    }
    private NumbersWheelView numbersWheel;
    private View emptyView;
    private RadioGridView radioGrid;
    private DiffItemAdapter diffAdapter;
    private int columnCount;
    private boolean isSubmitting;
    private ImageView backgroundImage;
    /**
     * This is static, so one threshold is shared by every instance of this fragment.
     */
    public static double circleSpeedThreshold;

    /**
     * Builds the guess-the-word panel. It stops with a toast when the selection text is empty or
     * the task has no answers, leaving the panel untouched.
     */
    private void setQASelection() {
        if (StringUtils.isEmpty(task.qaSelection)) {
            ToastHelper.showCenterToast(getString(R.string.qaSelection_content_empty));
            return;
        }
        if (task.getTaskAnswers() == null || task.getTaskAnswers().size() == 0) {
            ToastHelper.showCenterToast(getString(R.string.qaSelection_answer_empty));
            return;
        }

        answerLayout.setVisibility(View.VISIBLE);
        answerGridView.setAdapter(new GuessWordsAdapter(task.qaSelection));
        // All three lists are created together, so checking two of them covers answerTextViews as
        // well.
        if (answerViews == null || selectedViews == null) {
            answerViews = new ArrayList<>();
            selectedViews = new ArrayList<>();
            answerTextViews = new ArrayList<>();
        }
        // Clearing first keeps slots and selections from piling up when the panel is set up again
        // for a new task.
        answerViews.clear();
        selectedViews.clear();
        answerTextViews.clear();
        answerTextViews.add((TextView) rootView.findViewById(R.id.answer_text1));
        answerTextViews.add((TextView) rootView.findViewById(R.id.answer_text2));
        answerTextViews.add((TextView) rootView.findViewById(R.id.answer_text3));
        answerTextViews.add((TextView) rootView.findViewById(R.id.answer_text4));
        answerTextViews.add((TextView) rootView.findViewById(R.id.answer_text5));

        SkinBean skinBean = SkinResourceLoader.getSkinBean();
        setBgDrawable((TextView) rootView.findViewById(R.id.answer_text1),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getUnSelectShowIconPath());
        setBgDrawable((TextView) rootView.findViewById(R.id.answer_text2),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getUnSelectShowIconPath());
        setBgDrawable((TextView) rootView.findViewById(R.id.answer_text3),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getUnSelectShowIconPath());
        setBgDrawable((TextView) rootView.findViewById(R.id.answer_text4),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getUnSelectShowIconPath());
        setBgDrawable((TextView) rootView.findViewById(R.id.answer_text5),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getUnSelectShowIconPath());

        SkinResourceLoader.applySkinText((TextView) rootView.findViewById(R.id.answer_text1),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextType(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());

        SkinResourceLoader.applySkinText((TextView) rootView.findViewById(R.id.answer_text2),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextType(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());

        SkinResourceLoader.applySkinText((TextView) rootView.findViewById(R.id.answer_text3),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextType(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());

        SkinResourceLoader.applySkinText((TextView) rootView.findViewById(R.id.answer_text4),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextType(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());

        SkinResourceLoader.applySkinText((TextView) rootView.findViewById(R.id.answer_text5),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextType(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());

        //设置删除按钮样式
        SkinResourceLoader.setSkinImage((ImageView) rootView.findViewById(R.id.deleteIv),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getDeleteIconPath());
        // All five slots are hidden and emptied before only as many as the answer needs are shown
        // again.
        for (TextView answer : answerTextViews) {
            answer.setText("");
            answer.setVisibility(View.GONE);
        }
        // The slot count is the code point count of the first answer key, so a character outside
        // the Basic Multilingual Plane counts as one slot. Only five slots exist, so the key is
        // expected to be at most five characters. With several keys, the one returned first by the
        // map decides.
        int length = 0;
        for (String key : task.getTaskAnswers().keySet()) {
            length = key.codePointCount(0, key.length());
            break;
        }
        for (int i = 0; i < length; i++) {
            TextView answerView = answerTextViews.get(i);
            answerView.setVisibility(View.VISIBLE);
            answerViews.add(answerView);
        }
        for (TextView answerView : answerViews) {
            answerView.setVisibility(View.VISIBLE);
            answerView.setText("");
            // Tapping a filled slot empties it and takes it out of the selection order.
            answerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    answerView.setText("");
                    updateQaSelectedViewList(answerView);
                }
            });
        }
        // The delete button empties the most recently selected slot, the last entry in
        // selectedViews, and does nothing when nothing is selected.
        rootView.findViewById(R.id.deleteIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedViews.size() > 0) {
                    TextView last = selectedViews.get(selectedViews.size() - 1);
                    last.setText("");
                    updateQaSelectedViewList(last);
                }
            }
        });
    }

    /**
     * A null task is ignored. When the same task id arrives again, the queued action beans are
     * dropped before the view is rebuilt. Every new task clears isSubmitting, so answering is
     * possible again.
     */
    private void setTask(TaskBean task) {
        if (task == null) {
            return;
        }
        if (this.task != null && this.task.getId().equals(task.getId())) {
            if (actionBeans != null) {
                actionBeans.clear();
            }
        }
        this.task = task;
        this.taskBean = task;
        isSubmitting = false;
        updateView();
    }


    /**
     * Shows or hides the spot-the-difference grid. History uses the same background in both
     * branches.
     */
    private void setTypeDiff(boolean isDiff) {
        if (isDiff) {
            backgroundImage.setVisibility(View.GONE);
            diffLayout.setVisibility(View.VISIBLE);
            historyLayout.setBackgroundResource(R.drawable.common_circle_4_top_history_bg);
            // With no image or a lattice type of 0, the panel is shown but its grid is never
            // filled.
            if (task.img == null || task.latticeType == 0) {
                return;
            }
            // Glide's submit().get() blocks until the image is loaded, so this work runs on a pool
            // thread rather than the main thread.
            ThreadPoolHelper.execute2(new Runnable() {
                @Override
                public void run() {
                    try {
                        Drawable drawable = Glide.with(getContext())
                                .load(CommonUtil.getImagePath(task.img, null, -1)).submit().get();
                        Bitmap bitmap = CommonUtil.drawableToBitmap(drawable);

                        diffItems = ImagesUtil.createInitBitmaps(task.latticeType, bitmap, getContext());
                        if (diffItems == null) return;
                        diffAdapter = new DiffItemAdapter(diffItems);
                        // The adapter and column count are applied through the view's message
                        // queue, 100 ms later, because view changes must happen on the main
                        // thread.
                        radioGrid.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                radioGrid.setBackgroundResource(R.color.transparent);
                                radioGrid.setNumColumns(columnCount);
                                radioGrid.setAdapter(diffAdapter);
                            }
                        }, 100L);
                        radioGrid.setOnRadioItemClickListener(new RadioGridView.OnRadioItemClickListener() {
                            @Override
                            public void onItemClick(boolean selectYes, int whichOne) {
                                // A player who may not answer gets a toast, and the selection is
                                // never checked.
                                if (!canIAnswer()) {
                                    ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
                                    return;
                                }
                                if (selectYes) {
                                    // A tap is refused with a toast whenever
                                    // CommonUtil.isFastClick(1000) returns false.
                                    if (!CommonUtil.isFastClick(1000)) {
                                        ToastHelper.showCenterToast(getString(R.string.click_too_frequently));
                                        return;
                                    }
                                    // The grid index is zero-based while answers are one-based, so
                                    // item 0 is checked as answer "1".
                                    checkAnswer(String.valueOf(whichOne + 1), false, getStoryIdByAnswer(String.valueOf(whichOne + 1)));
                                }
                            }
                        }, canIAnswer());
                    } catch (InterruptedException | ExecutionException e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            diffLayout.setVisibility(View.GONE);
            historyLayout.setBackgroundResource(R.drawable.common_circle_4_top_history_bg);
        }

    }

    /**
     * emptyView is visible only while the shake animation runs and is hidden again when it ends.
     */
    private void shake() {
        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim);
        shake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                emptyView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rootView.startAnimation(shake);

    }

    private void showAnswer() {
        // These task types show no answer hint, and any earlier hint text is cleared.
        if ("PICTURE".equals(task.type) || "VIDEO".equals(task.type) || "AR".equals(task.type)
                || "NEWAR".equals(task.type) || "SIGNIN".equals(task.type)) {
            answerHintView.setVisibility(View.GONE);
            answerHintView.setText("");
            return;
        }
        if (task.getTaskAnswers() != null && task.getTaskAnswers().size() > 0) {
            String resultStr = getString(R.string.answer) + " : " + getString(R.string.score) + "\n";
            // Each line reads "key : value" under a header line. Entries with an empty key or a
            // null value are skipped.
            for (Map.Entry<String, ?> entry : task.getTaskAnswers().entrySet()) {
                if (StringUtils.isEmpty(entry.getKey()) || entry.getValue() == null) {
                    continue;
                }
                resultStr += entry.getKey() + " : " + entry.getValue() + "\n";
            }
            if (answerHintView != null) {
                answerHintView.setVisibility(View.VISIBLE);
                answerHintView.setText(resultStr);
            }
        } else {
            if (answerHintView != null) {
                answerHintView.setVisibility(View.GONE);
                answerHintView.setText("");
            }
        }
    }

    /**
     * A single-button notice: the left button is hidden and the right one only dismisses the
     * popup.
     */
    private void showConfirmDialog() {
        BasePopupView alert = PopupUtils.showContentCopyBtn(mActivity,
                "", getString(R.string.pls_skip_task), 165, 68);
        TextView tv_cancel = (TextView) alert.findViewById(R.id.tv_left);
        TextView tv_confirm = (TextView) alert.findViewById(R.id.tv_right);
        tv_cancel.setVisibility(View.GONE);
        tv_confirm.setText(R.string.get_it);
        tv_confirm.setOnClickListener(view -> {
            dismissPopupOnTap(alert, view);
        });
    }

    private void startCircleScaleAnimation() {
        // Without a context the fragment is detached, and dpToPx cannot be computed.
        if (getContext() == null) {
            return;
        }
        // above the threshold the wave duration follows a quadratic of the distance
        final long duration;

        // The curve is fitted for 0 to 20 m and turns negative beyond, so a farther beacon counts as 20 m.
        double fitted = Math.min(averageDistance, 20);
        if (averageDistance > circleSpeedThreshold) {
            // The result is in seconds and is cast to whole milliseconds, truncating. The
            // quadratic peaks at a distance of 10, where it gives 1.2 s, the same 1200 ms used
            // below the threshold. At a distance of 5 it gives about 0.9397 s, so the duration is
            // 939 ms. Past 10 the duration shrinks again, reaching about 158 ms at a distance of
            // 20.
            final double d = fitted * 0.2082465639316951 - 0.010412328196584757 * fitted * fitted + 0.15876718034152437;
            duration = (long) (d * 1000);
        } else {
            duration = 1200L;
        }

        beaconWaveView.setInitialRadius(DensityUtil.dp2px(getContext(), 10.0F));
        beaconWaveView.setMaxRadius(DensityUtil.dp2px(getContext(), 200.0F));
        beaconWaveView.setColor(Color.parseColor("#35A58D"));
        beaconWaveView.setCenterColor(Color.parseColor("#35A58D"));
        beaconWaveView.setStyle(Paint.Style.FILL);
        // Speed and duration are both given the same millisecond value.
        beaconWaveView.setSpeed((int) duration);
        beaconWaveView.setDuration(duration);

        // Starting only when not running lets repeated calls retune an active wave without
        // restarting it.
        if (!beaconWaveView.running) {
            beaconWaveView.start();
        }
    }

    private void stopAudioVideo() {
        // Audio is stopped only when the view reports it can play.
        if (audioView != null && audioView.getCanAudioPlay()) {
            audioView.stopPlayback();
        }
        if (videoView != null) {
            // Jzvd.goOnPlayOnPause is static and pauses whichever Jzvd player is current, not just
            // videoView.
            Jzvd.goOnPlayOnPause();
        }
    }

    private void stopScan() {
        bluetoothAdapter.stopLeScan(leScanCallback);
    }
    private View overlayView;
    // 是否正在答题
    private boolean submitting;
    // 是否是采集模式
    private boolean collectMode;

    /**
     * Starts the current task according to its type. The sound plays before any guard runs. The
     * method returns quietly when the trip, context, team or default team id is missing, and with
     * a toast when this user may not answer. VOICE, TIPS, PHOTOHUNT, BURN, ENDDING and unknown
     * types do nothing beyond setting answering.
     */
    private void toDoTask() {
        SoundManager.getInstance(getContext()).playSoundId(22);
        if (getTrip() == null || getContext() == null || getMyTeam() == null || getDefaultTeamId() == null) {
            return;
        }
        if(!canIAnswer()){
            ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
            return;
        }

        // answering is set before any permission prompt or launch happens.
        answering = true;
        switch (task.type) {
            case "QR":
                // 二维码识别
                XXPermissions.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                                PopupUtils.showPermissionRefuseDialog(getActivity(), permissions, never);
                            }

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // Only a full grant of every requested permission continues.
                                if (!all) return;
                                Intent qrIntent = new Intent(mActivity, CustomCaptureActivity.class);
                                qrIntent.putExtra("SOURCE", TaskDetailFragment.class.getSimpleName());
                                startActivity(qrIntent);
                                mActivity.overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.fake_anim);
                            }
                        });
                break;
            case "AR":
            case "NEWAR":
                // AR异地识别或二次扩展AR

                if (mActivity==null){
                    ToastHelper.showCenterToast(getString(R.string.back_retry));
                    return;
                }
                XXPermissions.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                                PopupUtils.showPermissionRefuseDialog(getActivity(), permissions, never);
                            }

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // A partial grant clears answering so the AR task can be started
                                // again.
                                if (!all) {
                                    answering = false;
                                    return;
                                }

                                String arModel = task.getArModel();
                                if (StringUtils.isEmpty(arModel)) {
                                    ToastHelper.showCenterToast(getString(R.string.ar_info_empty));
                                    return;
                                }
                                try {
                                    JSONObject jsonObject = new JSONObject(arModel);
                                    // Each array is replaced by its JSON text so ArModel receives
                                    // it as a string. getAndroidArFiles() is then parsed again
                                    // with new JSONArray below.
                                    JSONArray androidArFiles_old = jsonObject.optJSONArray("androidArFiles");
                                    JSONArray iosArFiles_old = jsonObject.optJSONArray("iosArFiles");
                                    if (androidArFiles_old != null) {
                                        jsonObject.put("androidArFiles", androidArFiles_old.toString());
                                    }
                                    if (iosArFiles_old != null) {
                                        jsonObject.put("iosArFiles", iosArFiles_old.toString());
                                    }

                                    // 校验资源信息 androidArFiles
                                    ArModel arModel1 = new Gson().fromJson(jsonObject.toString(), ArModel.class);
                                    String assetsInfo = arModel1.getAssetsInfo();
                                    // The literal string "null" counts as missing, the same as
                                    // null or empty.
                                    if (assetsInfo == null || "".equals(assetsInfo) || "null".equals(assetsInfo)) {
                                        ToastHelper.showCenterToast(getString(R.string.pls_check_ar_task));
                                        return;
                                    }
                                    ArrayList<String> androidArFiles = new ArrayList<>();
                                    String androidArFilesStr = arModel1.getAndroidArFiles();
                                    JSONArray androidArFiles_old_ = new JSONArray(androidArFilesStr);
                                    for (int i = 0; i < androidArFiles_old_.length(); i++) {
                                        androidArFiles.add(CommonUtil.getImagePath(androidArFiles_old_.get(i).toString(), null, -1));
                                    }

                                    // A resource list that parses to zero entries stops the launch
                                    // here.
                                    if (androidArFiles.size() <= 0) {
                                        ToastHelper.showCenterToast(getString(R.string.pls_check_ar_task_resource_empty));
                                        return;
                                    }
                                    JSONObject assetsInfoJsonObj = new JSONObject(assetsInfo);
                                    String scanMode = assetsInfoJsonObj.optString("scanMode");

                                    if (collectMode) {
                                        // Collect mode swaps each listed scan mode for its
                                        // "Collect" variant. A scan mode not listed here is sent
                                        // unchanged.
                                        if ("MegaTrack".equalsIgnoreCase(scanMode)) {
                                            assetsInfoJsonObj.put("scanMode", "MegaTrackCollect");
                                        } else if ("ImageTrack".equalsIgnoreCase(scanMode)) {
                                            assetsInfoJsonObj.put("scanMode", "ImageTrackCollect");
                                        } else if ("SMapTrack".equalsIgnoreCase(scanMode)) {
                                            assetsInfoJsonObj.put("scanMode", "SMapTrackCollect");
                                        } else if ("SpacePoint".equalsIgnoreCase(scanMode)) {
                                            assetsInfoJsonObj.put("scanMode", "SpacePointCollect");
                                        } else if ("PlaneTrack".equalsIgnoreCase(scanMode)) {
                                            boolean supportARCore = MMKV.mmkvWithID("supportARInfo").decodeBool("supportARCore");
                                            boolean supportAREngine = MMKV.mmkvWithID("supportARInfo").decodeBool("supportAREngine");
                                            // In collect mode, PlaneTrack depends on the device
                                            // flags stored under "supportARInfo". ARCore wins,
                                            // then AREngine, otherwise motion tracking. With
                                            // supportARCore false and supportAREngine true the
                                            // mode becomes "PlaneAREngineTrackCollect". Flags
                                            // never written decode as false, so the fallback is
                                            // "PlaneMotionTrackCollect".
                                            assetsInfoJsonObj.put("scanMode", supportARCore ? "PlaneTrackCollect" : supportAREngine ? "PlaneAREngineTrackCollect" : "PlaneMotionTrackCollect");
                                        } else if ("ImageMotionTrack".equalsIgnoreCase(scanMode)) {
                                            assetsInfoJsonObj.put("scanMode", "ImageMotionTrackCollect");
                                        }
                                    } else {
                                        // Outside collect mode only PlaneTrack is rewritten, with
                                        // the same device preference and no suffix.
                                        if ("PlaneTrack".equalsIgnoreCase(scanMode)) {
                                            boolean supportARCore = MMKV.mmkvWithID("supportARInfo").decodeBool("supportARCore");
                                            boolean supportAREngine = MMKV.mmkvWithID("supportARInfo").decodeBool("supportAREngine");
                                            assetsInfoJsonObj.put("scanMode", supportARCore ? "PlaneTrack" : supportAREngine ? "PlaneAREngineTrack" : "PlaneMotionTrack");
                                        }
                                    }
                                    // Both ids default to 0 if the trip is gone by the time
                                    // permission is granted.
                                    long myTripModelId = getTrip() == null ? 0 : getTrip().getMyTripModelId();
                                    assetsInfoJsonObj.put("lineID", myTripModelId);
                                    assetsInfoJsonObj.put("taskID", task.getId());
                                    // useCapture defaults to true only when the key is absent, so
                                    // an explicit false from the task is kept.
                                    if (!assetsInfoJsonObj.has("useCapture")) {
                                        assetsInfoJsonObj.put("useCapture", true);
                                    }
                                    assetsInfoJsonObj.put("lang", LocaleHelper.getLocaleCode());
                                    String newAssetsInfo = assetsInfoJsonObj.toString();
                                    long tripId = getTrip() != null ? getTrip().getId() : 0;
                                    Intent intent = new Intent(getContext(), UnityPlayerActivity.class);
                                    intent.putExtra("myTripModelId", myTripModelId);
                                    intent.putExtra("TRIP_ID", tripId);
                                    intent.putExtra("AR_TASK_ID", task.getId());
                                    intent.putExtra("USER_ID", UserInfoBean.getMyInfo().getId());
                                    intent.putExtra("SERVER_URL", HttpRequestHelper.baseUrl);
                                    intent.putStringArrayListExtra("resourceListTag", androidArFiles);
                                    intent.putExtra("assetsInfo", newAssetsInfo);
                                    intent.putExtra("TRIP_STYLE", 1);
                                    // Request code 100 marks the AR result, while video recording
                                    // uses 2002.
                                    startActivityForResult(intent, 100);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                break;
            case "VOICE":
                // 语音采集
                break;
            case "VIDEO":
                // 视频录制
                XXPermissions.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .permission(Manifest.permission.RECORD_AUDIO)
                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                                PopupUtils.showPermissionRefuseDialog(getActivity(), permissions, never);
                            }

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (!all) return;
                                Intent startVideoIntent = new Intent(getActivity(), VideoRecorderActivity.class);
                                // An empty description falls back to the new_mission text as the
                                // recording title.
                                startVideoIntent.putExtra("taskTitle", StringUtils.isEmpty(task.getDescription()) ? getString(R.string.new_mission) : task.getDescription());
                                startVideoIntent.putExtra("tripStyle", 1);
                                startVideoIntent.putExtra("tripLineId", getTrip().getMyTripModelId());
                                startVideoIntent.putExtra("tripSyncUpload", getTrip().getSyncUpload());
                                startVideoIntent.putExtra("tripId", getTrip().getId());
                                startVideoIntent.putExtra("teamId", getMyTeam().getId());
                                startVideoIntent.putExtra("ossUrl", getTrip().getOssUrl());
                                startVideoIntent.putExtra("endPoint", getTrip().getEndPoint());
                                startVideoIntent.putExtra("bucketName", getTrip().getBucketName());
                                startActivityForResult(startVideoIntent, 2002);
                                mActivity.overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.fake_anim);
                            }
                        });
                break;
            case "PICTURE":

                XXPermissions.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                                PopupUtils.showPermissionRefuseDialog(getActivity(), permissions, never);
                            }

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (!all) return;
                                if (TextUtils.isEmpty(task.description)) {
                                    // Upload info is set on TakePhotoNewActivity before start().
                                    // An empty description falls back to the new_mission text as
                                    // the title.
                                    TakePhotoNewActivity.setUploadInfo(getTrip().getId() + "", getDefaultTeamId() + "",
                                            getContext().getString(R.string.new_mission), getTrip().getOssUrl(), getTrip().getEndPoint(), getTrip().getBucketName());
                                } else {
                                    TakePhotoNewActivity.setUploadInfo(getTrip().getId() + "", getDefaultTeamId() + "",
                                            task.description, getTrip().getOssUrl(), getTrip().getEndPoint(), getTrip().getBucketName());
                                }

                                // The upload listener is set on TakePhotoNewActivity before
                                // start() so this upload reports back here. The result is dropped
                                // when taskDetailListener is null. On success the image URL is
                                // submitted as the answer, and on failure answering is cleared.
                                TakePhotoNewActivity.setOnPictureUpLoadListener(new TakePhotoNewActivity.OnPictureUploadListener() {
                                    @Override
                                    public void OnPictureUpLoad(boolean isSuccess, String imgUrl) {
                                        if (taskDetailListener!=null){
                                            if (isSuccess) {
                                                checkAnswer(imgUrl, false, getFirstStoryId(true));
                                            } else {
                                                answering = false;
                                                ToastHelper.showCenterToast(getString(R.string.picture_upload_failed));
                                            }
                                        }

                                    }
                                });

                                TakePhotoNewActivity.start(getContext(), 1, getTrip().getMyTripModelId(),getTrip().getSyncUpload());
                            }
                        });
                break;
            case "SIGNIN":
                String signInInfo = task.getSignInTask();
                if (signInInfo == null || "null".equals(signInInfo) || "".equals(signInInfo)) {
                    ToastHelper.showCenterToast(getString(R.string.sign_in_info_error));
                    return;
                }
                // With the location check off, every sign-in is submitted as correct with an empty
                // answer.
                if (BundleStore.getInstance().realLocationLimited) {
                    try {
                        JSONObject signIn = new JSONObject(signInInfo);
                        //签到位置
                        double latitude = signIn.optDouble("latitude");
                        double longitude = signIn.optDouble("longitude");
                        LatLng signInGps = new LatLng(latitude, longitude);
                        //签到范围
                        int radius = signIn.optInt("radius");
                        // A coordinate of exactly 0 on either axis is treated as unset rather than
                        // as a real location.
                        if (latitude == 0 || longitude == 0) {
                            ToastHelper.showCenterToast(getString(R.string.sign_in_coordinate_error));
                            return;
                        }
                        //计算当前与签到位置的距离
                        int distance = (int) AMapUtils.calculateLineDistance(getMyGps(), signInGps);
                        if (distance <= radius) {
                            checkAnswer("", false, getFirstStoryId(true));
                        } else {
                            // 展示结果的故事线
                            final String resultStoryId = getFirstStoryId(false);
                            if (isShowAlert(false, resultStoryId)) {
                                shake();
                                showAnswerResultDialog(false, task.getTopScore(), UserInfoBean.getMyInfo().firstName, false, resultStoryId, null, false);
                            } else {
                                // Posting with a delay of 0 still defers the call until the
                                // current message on this thread's looper has finished.
                                new Handler().postDelayed(() -> showDelayedAnswer(resultStoryId), 0);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    checkAnswer("", false, getFirstStoryId(true));
                }
                break;
            case "TIPS":

                break;
            case "PHOTOHUNT":
                break;
            case "BURN":


                break;
            case "ENDDING":


                break;
            default:
                break;
        }
    }



    /**
     * With null, every grid cell and every answer text view is reset to unselected, and the grid
     * cells get the spare skin. With a tagged view, it is removed from selectedViews and the grid
     * cell with the matching item id is reset. Nothing happens when selectedViews is empty or the
     * view has no tag.
     */
    private void updateQaSelectedViewList(TextView textView) {
        // 为空则清空所有选项
        if (textView == null) {
            int childCount = answerGridView.getAdapter().getCount();
            for (int i = 0; i < childCount; i++) {
                // Child index i is taken as adapter position i, which requires the grid to have
                // every item laid out starting from position 0.
                TextView childAt = (TextView) answerGridView.getChildAt(i);
                childAt.setSelected(false);
                SkinResourceLoader.setSkinBackground(childAt, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareNormalShowIconPath());
                SkinResourceLoader.applySkinText(childAt,
                        SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextType(),
                        SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextColor());
            }
            for (TextView selectedView : answerTextViews) {
                selectedView.setSelected(false);
            }
        } else {// 不为空时
            // 已有列表不为空时，将当前选项移出列表
            if (selectedViews != null && selectedViews.size() != 0) {
                if (textView.getTag() != null) {
                    textView.setSelected(false);
                    selectedViews.remove(textView);
                    // The tag must be an Integer item id. It is compared with the adapter's long
                    // item id narrowed to int.
                    int taskItemId = (int) textView.getTag();
                    Adapter adapter = answerGridView.getAdapter();
                    int childCount = adapter.getCount();
                    for (int i = 0; i < childCount; i++) {
                        // 如果任务选项id等于当前选项的id，则取消其选中状态
                        if (taskItemId == ((int) adapter.getItemId(i))) {
                            TextView childAt = (TextView) answerGridView.getChildAt(i);
                            childAt.setSelected(false);
                            SkinResourceLoader.setSkinBackground(childAt, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareNormalShowIconPath());
                            SkinResourceLoader.applySkinText(childAt,
                                    SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextType(),
                                    SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextColor());
                        }
                    }
                }
            }
        }
    }
    private LinearLayout bottomLayout2;
    private TextView hintText;
    private DragFloatActionView dragActionView;
    private String answerCode;


    private boolean isReady;
    private boolean isMounted = false;
    private Dialog dialog;
    /**
     * -1 means no step has been saved. Only step 3 together with isPlotShown triggers the extra
     * beacon setup in the IB branch.
     */
    private int savedStep = -1;

    /**
     * Rebuilds the whole task screen from task. It assumes task and all view fields are already
     * bound, because task.getAsideInfos() and the views are dereferenced without checks.
     */
    private void updateView() {
        Context mActivity = this.mActivity;
        // The location permission is only requested here, with request code 1. The method does not
        // wait for the result and carries on building the view.
        if (mActivity != null && mActivity.checkSelfPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    1);
        }
        visibleAllAnswerViews();
        bottomLayout2.setVisibility(View.VISIBLE);
        backgroundImage.setVisibility(View.GONE);
        List<?> asideInfos = task.getAsideInfos();
        if (!asideInfos.isEmpty()) {
            hasAsideInfos = true;
            menuButton.setVisibility(View.VISIBLE);
            SkinResourceLoader.setSkinImage(menuButton, SkinResourceLoader.getSkinBean().getTaskUi().getPreviouslyIconPath());
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击按钮声音
                    SoundManager.getInstance(getContext()).playSoundId(22);
                    if (task != null) {
                        // asideInfos is the list captured when the listener was set. An empty list
                        // here means the button does nothing.
                        if (!asideInfos.isEmpty()) {
                            stopAudioVideo();
                            // The beacon wave view is reset only for IB tasks with Bluetooth
                            // available, so its animation does not keep running behind the aside
                            // list.
                            if ("IB".equals(task.type) && bluetoothAdapter != null) {
                                beaconWaveView.reset();
                            }
                            if (mFragmentAppearListener != null) {
                                mFragmentAppearListener.requestAppear("tasks_aside_list", true, false, task);
                            }
                        }
                    }
                }
            });
        } else {
            hasAsideInfos = false;
            menuButton.setVisibility(View.GONE);
        }
        if (task.img != null) {
            if (StringUtils.isImageFile(task.img)) {
                rankLayout.setVisibility(View.GONE);
                SkinBean bean = SkinResourceLoader.getSkinBean();
                // A DIFF image hides the framed picture area entirely. The image is still loaded
                // into backgroundImage below, using the quick-spot placeholder.
                if ("DIFF".equals(task.type)){
                    roundRectView.setVisibility(View.GONE);
                    backgroundImage.setVisibility(View.GONE);
                    mapLayout.setVisibility(View.GONE);
                } else {
                    mapLayout.setVisibility(View.VISIBLE);
                    backgroundImage.setVisibility(View.VISIBLE);
                    roundRectView.setVisibility(View.VISIBLE);
                    // Color.parseColor throws IllegalArgumentException on a malformed skin color,
                    // so the skin must supply a valid color string.
                    roundRectView.setBorderColor(Color.parseColor(bean.getTaskUi().getPictureUi().getStroke().getLineColor()));
                    roundRectView.setBorderWidthDp(bean.getTaskUi().getPictureUi().getStroke().getLineWidth().intValue());
                    roundRectView.setTopLeftRadiusDp(bean.getTaskUi().getPictureUi().getCorners().intValue());
                    roundRectView.setTopRightRadiusDp(bean.getTaskUi().getPictureUi().getCorners().intValue());
                    roundRectView.setBottomLeftRadiusDp(bean.getTaskUi().getPictureUi().getCorners().intValue());
                    roundRectView.setBottomRightRadiusDp(bean.getTaskUi().getPictureUi().getCorners().intValue());
                }

                if (audioView.getVisibility() == View.VISIBLE) {
                    audioView.setVisibility(View.GONE);
                }
                videoView.setVisibility(View.GONE);
                backgroundImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Recorded so that a later updateView() on an IB task calls initIbeacon()
                        // again after the viewer closes.
                        imageZoomed = true;
                        new XPopup
                                .Builder(mActivity)
                                .isDestroyOnDismiss(true)
                                .asImageViewer(backgroundImage, CommonUtil.getImagePath(task.img, null, -1), false, Color.parseColor("#50f1f1f1"), -1,
                                        0, true, Color.BLACK, new SmartGlideImageLoader(R.drawable.place_holder_big), new OnImageViewerLongPressListener() {
                                            @Override
                                            public void onLongPressed(BasePopupView pop, int position) {

                                            }
                                        })
                                .show();
                    }
                });
                // A failed image load is only logged, so the rest of the screen is still built.
                try {
                    if ("DIFF".equals(task.type)){
                        ImageLoadUtils.loadImage(mActivity,getTrip().getMyTripModelId(),backgroundImage,CommonUtil.getImagePath(task.img, null, -1),
                                SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getQuickspotUi().getPlaceImagePath(),SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getQuickspotUi().getPlaceImagePath(),0);
                    }else {
                        ImageLoadUtils.loadImage(mActivity,getTrip().getMyTripModelId(),backgroundImage,CommonUtil.getImagePath(task.img, null, -1),SkinResourceLoader.getSkinBean().getTaskUi().getPictureUi().getPlaceImagePath(),SkinResourceLoader.getSkinBean().getTaskUi().getPictureUi().getPlaceImagePath(),0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (StringUtils.isAudioFile(task.img)) {
                mapLayout.setVisibility(View.VISIBLE);
                roundRectView.setVisibility(View.VISIBLE);
                rankLayout.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                backgroundImage.setVisibility(View.GONE);
                SkinBean bean = SkinResourceLoader.getSkinBean();
                roundRectView.setBorderColor(Color.parseColor(bean.getTaskUi().getMediaUi().getStroke().getLineColor()));
                roundRectView.setBorderWidthDp(bean.getTaskUi().getMediaUi().getStroke().getLineWidth().intValue());
                roundRectView.setTopLeftRadiusDp(bean.getTaskUi().getMediaUi().getCorners().intValue());
                roundRectView.setTopRightRadiusDp(bean.getTaskUi().getMediaUi().getCorners().intValue());
                roundRectView.setBottomLeftRadiusDp(bean.getTaskUi().getMediaUi().getCorners().intValue());
                roundRectView.setBottomRightRadiusDp(bean.getTaskUi().getMediaUi().getCorners().intValue());
                // The audio source is set only when the player is not already playable, so a
                // refresh does not restart audio in progress. The 300 ms delay defers the call
                // past the current layout pass.
                if (!audioView.getCanAudioPlay()) {
                    backgroundImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            audioView.setAudioSource(getTrip().getMyTripModelId(),task.img);
                        }
                    }, 300);
                }
            } else if (StringUtils.isVideoFile(task.img)) {
                rankLayout.setVisibility(View.VISIBLE);
                roundRectView.setVisibility(View.GONE);
                mapLayout.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                backgroundImage.setVisibility(View.GONE);
                audioView.setVisibility(View.GONE);
                SkinBean bean = SkinResourceLoader.getSkinBean();
                // Skin values are in dp and are converted to px here. For example, corners of 8 dp
                // at density 2.0 give a 16 px radius.
                int radiusPx = (int) (bean.getTaskUi().getMediaUi().getCorners().intValue() * mActivity.getResources().getDisplayMetrics().density);
                int borderWidthPx = (int) (bean.getTaskUi().getMediaUi().getStroke().getLineWidth().intValue() * mActivity.getResources().getDisplayMetrics().density);
                GradientDrawable drawable = new GradientDrawable();

                drawable.setCornerRadius(radiusPx);
                drawable.setGradientRadius(radiusPx);
                drawable.setStroke(borderWidthPx, Color.parseColor(bean.getTaskUi().getMediaUi().getStroke().getLineColor()));
                rankLayout.setBackground(drawable);
                // Padding equal to the stroke width keeps the video inside the drawn border
                // instead of covering it.
                rankLayout.setPadding(borderWidthPx, borderWidthPx, borderWidthPx, borderWidthPx);
                videoView.setRadius(radiusPx);
                String mediaUrl = task.img;
                // The player and the metadata retriever both read through the same proxy URL.
                final String proxyUrl = GameActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(mediaUrl, null, -1));
                videoView.setUp(proxyUrl, "");
                videoView.setMediaInterface(JZMediaExo.class);
                final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // Metadata and frame extraction may block on the network, so they run off the UI
                // thread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            retriever.setDataSource(proxyUrl);
                            // Missing rotation metadata makes parseInt throw. The exception is
                            // caught below, and the poster is then left unset.
                            int rotation = Integer.parseInt(retriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                            // 1000 microseconds is 1 ms into the video. OPTION_CLOSEST_SYNC
                            // returns the nearest key frame, not an exact frame.
                            Bitmap frame = retriever.getFrameAtTime(
                                    // us(microsecond)
                                    1000,
                                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            final Bitmap frame2 = rotation != 0 ? CommonUtil.adjustPhotoRotation(frame, rotation): frame;
                            final Drawable drawable = new BitmapDrawable(getResources(), frame2);
                            // Views may only be changed on the UI thread, so the poster is handed
                            // back through post().
                            videoView.post(() -> {
                                setPoster(drawable);
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            ToastHelper.showCenterToast(getString(R.string.error_video_uri));
                        } finally {
                            // In finally, so the retriever is released on success and on every
                            // failure alike.
                            retriever.release();
                        }
                    }

                    private void setPoster(Drawable drawable) {
                        final RequestManager rm = Glide.with(TaskDetailFragment.this.mActivity);
                        rm.load(drawable).into(videoView.posterImageView);
                    }
                }.start();
            }
        } else {
            if (audioView.getVisibility() == View.VISIBLE) {
                audioView.setVisibility(View.GONE);
            }
            backgroundImage.setVisibility(View.GONE);
            rankLayout.setVisibility(View.GONE);
            roundRectView.setVisibility(View.GONE);
            mapLayout.setVisibility(View.GONE);
        }
        // The literal string "null" is treated as no question.
        distanceText.setText("null".equals(task.question) ? "":task.question);
        // Time-race trips hide the score. Otherwise the top score is shown as text.
        if (getTrip() != null && getTrip().isTimeRace()) {
            hintText.setVisibility(View.GONE);
            scoreIcon.setVisibility(View.GONE);
        } else {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(task.topScore + "");
        }
        // An empty description leaves whatever text the view already holds.
        if (!TextUtils.isEmpty(task.description)) {
            descriptionText.setText(task.description);
        }

        dragActionView.setVisibility(View.GONE);
        switch (task.type) {
            case "IB":
                checkBluetoothValid();
                // The first qaList entry's answer has the form "mac_threshold". For example,
                // "AA:BB:CC:DD:EE:FF_1.5" gives beaconAddress "AA:BB:CC:DD:EE:FF" (the beacon the
                // scan callback listens for) and circleSpeedThreshold 1.5. Parts after the
                // second are ignored. Without a second part, the static threshold keeps its
                // previous value.
                String answer = task.getAnswer();
                JSONArray array = null;
                try {
                    array = new JSONObject(answer).optJSONArray("qaList");
                    JSONObject jsonObject = (JSONObject) array.get(0);
                    String s = jsonObject.optString("answer");
                    String[] split = s.split("_");
                    for (int i = 0; i < split.length; i++) {
                        if (i == 0) {
                            beaconAddress = split[0];
                        } else if (i == 1) {
                            circleSpeedThreshold = Double.parseDouble(split[1]);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setTypeDiff(false);
                // A new window is created on every refresh, so old readings do not carry over.
                rssiWindow = new BoundedQueue<>(scanPeriod / scanInterval);
                activeBeaconHelper = SoundPlayer.getInstance(mActivity);
                scanHandler.post(scanRunnable);
                if (!hasAsideInfos) {
                    initIbeacon();
                }
                // A second setup path runs after the image viewer was opened, or when step 3 was
                // saved with the plot shown.
                if (imageZoomed || (savedStep == 3 && isPlotShown)) {
                    initIbeacon();
                }
                break;
            case "QA":
                // With no answers, the method returns here and skips the answer hint and the
                // scroll setup at the end.
                if (task.getTaskAnswers() == null || task.getTaskAnswers().size() == 0) {
                    ToastHelper.showCenterToast(getString(R.string.qa_answer_empty));
                    return;
                }
                answerQaLayer.setVisibility(View.VISIBLE);
                setTypeDiff(false);
                break;
            case "SELECTIONQA":
                setQASelection();
                setTypeDiff(false);
                break;
            case "PICTURE":
                actionIcon.setVisibility(View.VISIBLE);
                SkinResourceLoader.setSkinImage(actionIcon, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getTakePhotoUi().getTakePhotoIconPath());
                setTypeDiff(false);
                break;
            case "QR":
                // Unlike QA, an empty QR answer only warns, and the scan icon is still shown.
                if (task.getTaskAnswers() == null || task.getTaskAnswers().size() == 0) {
                    ToastHelper.showCenterToast(getString(R.string.qr_content_empty));
                }
                actionIcon.setVisibility(View.VISIBLE);
                SkinResourceLoader.setSkinImage(actionIcon, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getQrCodeUi().getQrIconPath());
                setTypeDiff(false);
                break;
            case "AR":
            case "NEWAR":
                actionIcon.setVisibility(View.VISIBLE);
                SkinResourceLoader.setSkinImage(actionIcon, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getArUi().getArIconPath());
                TeamInfoBean myTeam = getMyTeam();
                // The drag button appears only for a test team whose AR scan mode is listed in
                // notify_ar_location_array and whose user holds ROLE_USERDESIGN.
                if (myTeam != null && myTeam.isTest()) {
                    String arModel = task.getArModel();
                    if (!StringUtils.isEmpty(arModel)) {
                        try {
                            JSONObject obj = new JSONObject(arModel);
                            String assetsInfo = obj.optString("assetsInfo");
                            if (!StringUtils.isEmpty(assetsInfo)) {
                                JSONObject jsonObject = new JSONObject(assetsInfo);
                                String scanMode = jsonObject.optString("scanMode");
                                if (Arrays.asList(getResources().getStringArray(R.array.notify_ar_location_array)).contains(scanMode)) {
                                    List<String> authorities = UserInfoBean.getMyInfo().authorities;
                                    if (authorities != null && authorities.contains("ROLE_USERDESIGN")) {
                                        dragActionView.setVisibility(View.VISIBLE);
                                        dragActionView.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // The click goes ahead only when isFastClick(1000)
                                                // returns true.
                                                if (!CommonUtil.isFastClick(1000)) {
                                                    return;
                                                }
                                                // A bomb_lead model shows a confirmation dialog
                                                // instead of entering collect mode. Empty, the
                                                // literal "null" or unparsable models fall through
                                                // to collect mode.
                                                if (task.getNewARModel() != null && !"".equals(task.getNewARModel()) && !"null".equals(task.getNewARModel())) {
                                                    JSONObject jsonObject;
                                                    try {
                                                        jsonObject = new JSONObject(task.getNewARModel());
                                                        String ar_model_type = jsonObject.optString("ar_model_type");
                                                        if (ar_model_type.equals("bomb_lead")) {
                                                            showConfirmDialog();
                                                            return;
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                collectMode = true;
                                                toDoTask();

                                            }
                                        });
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                setTypeDiff(false);
                break;
            case "VIDEO":
                actionIcon.setVisibility(View.VISIBLE);
                SkinResourceLoader.setSkinImage(actionIcon, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getTakeVideoeUi().getTakeVideoIconPath());
                break;
            case "VOICE":
                actionIcon.setVisibility(View.VISIBLE);
                SkinResourceLoader.setSkinImage(actionIcon, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getTakeVideoeUi().getTakeVideoIconPath());
                setTypeDiff(false);
                break;
            case "NUMPWD":
                if (task.getTaskAnswers() == null || task.getTaskAnswers().size() == 0) {
                    return;
                }
                int passcodeLength = 0;
                // The passcode length is taken from the first answer key only. An empty first key
                // leaves the length at 0, and the wheel is not set up.
                for (String str : task.getTaskAnswers().keySet()) {
                    passcodeLength = str.length();
                    break;
                }
                if (passcodeLength != 0) {
                    //计算wheelView的尺寸: 屏幕宽度的78%，在428dp到713dp之间时取428dp，大于713dp时取713dp的60%
                    int displayWidth = ScreenUtils.getScreenWidth();
                    // The size starts at 78% of the screen width. Values from 428dp to 713dp snap
                    // to 428dp. Values above 713dp become 0.6 × 713dp, about 427.8dp. Smaller
                    // values stay as they are. For example, 1080 px at density 3 gives 842 px,
                    // below 428dp = 1284 px, so it is kept.
                    int result = (int) (displayWidth * 0.78);
                    int width428Dp = XPopupUtils.dp2px(getContext(), 428);
                    int width713Dp = XPopupUtils.dp2px(getContext(), 713);
                    if (result >= width428Dp && result <= width713Dp) {
                        result = width428Dp;
                    }else if (result > width713Dp) {
                        result = (int) (width713Dp * 0.6);
                    }
                    // The wheel is sized to 66% of the computed result.
                    int length = (int) (result * 0.66);
                    ViewSizeUtil.setSize(numbersWheel, 0, length);
                    //显示不同位数的背景图
                    if (passcodeLength == 2) {
                        SkinResourceLoader.setSkinBackground(numbersWheel, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getNumWheelUi().getBacResourceImagePath().getTwoBacPath());
                    } else if (passcodeLength == 3) {
                        SkinResourceLoader.setSkinBackground(numbersWheel, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getNumWheelUi().getBacResourceImagePath().getThreeBacPath());
                    } else if (passcodeLength == 4) {
                        SkinResourceLoader.setSkinBackground(numbersWheel, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getNumWheelUi().getBacResourceImagePath().getFourBacPath());
                    } else if (passcodeLength == 5) {
                        SkinResourceLoader.setSkinBackground(numbersWheel, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getNumWheelUi().getBacResourceImagePath().getFiveBacPath());
                    }
                    int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
                    numbersWheel.configure(skinId, passcodeLength);
                    numbersWheel.buildWheels(false, skinId, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getNumWheelUi().getTipText().getTextType(), SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getNumWheelUi().getTipText().getTextColor());
                }
                setTypeDiff(false);
                break;
            case "SELECTION":
                listView.setVisibility(View.VISIBLE);
                listView.setAdapter(new SelectionAdapter());
                setTypeDiff(false);
                break;
            case "ENDDING":
                break;
            case "SIGNIN":
                actionIcon.setVisibility(View.VISIBLE);
                SkinResourceLoader.setSkinImage(actionIcon, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getSignInUi().getSignInPath());
                setTypeDiff(false);
                break;
            case "STAMP":
                stampView.setVisibility(View.VISIBLE);
                // The status is compared case-insensitively, so "FINISH" also counts as finished.
                if ("finish".equalsIgnoreCase(task.getStatus())) {
                    //已完成
                    SkinResourceLoader.setSkinImage(stampView, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getStampUi().getStampSelectedPath());
                } else {
                    //未完成
                    SkinResourceLoader.setSkinImage(stampView, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getStampUi().getStampNormalPath());
                }
                setTypeDiff(false);
                break;
            case "AUDIO":

                break;

            case "TIPS":

                break;

            case "BURN":

                break;
            case "DIFF"://找不同
                // An empty DIFF image only warns. The grid is still shown.
                if (StringUtils.isEmpty(task.getImg())) {
                    ToastHelper.showCenterToast(getString(R.string.diff_image_empty));

                }
                // The grid column count comes from the task's latticeType.
                columnCount = task.latticeType;
                radioGrid.setBackgroundResource(R.drawable.zct);
                radioGrid.setVisibility(View.VISIBLE);
                setTypeDiff(true);
                break;
        }
        // IB tasks stop here and never show the answer hint or set up the scroll listener.
        if ("IB".equals(task.type)) {
            return;
        }
        //判断团队类型.
        if (getMyTeam() != null && !getMyTeam().isNormal()) {
            showAnswer();
            answerHintView.setVisibility(View.VISIBLE);
        } else if (isMounted && task != null) {
            answerHintView.setVisibility(View.VISIBLE);
        } else {
            answerHintView.setVisibility(View.GONE);
        }
        // Both run after layout, once the scroll view and content have their sizes.
        scrollView.post(() -> adjustScrollView());
        contentView.post(() -> initScrollListener());
    }
    private boolean isParamsSet;

    /**
     * Resets the answer area before a task is shown: it clears the input, hides every answer
     * widget, then sets the close, arrow and compass visibility. The compass margins read the
     * close and arrow visibility, so those two must be set first.
     */
    private void visibleAllAnswerViews() {
        if (getTrip() == null) return;
        // 清除answerInput里的内容
        answerInput.setText("");
        // 文本框，文本按钮（写故事），位置，图片，所有控件隐藏
        bottomLayout2.setVisibility(View.GONE);
        answerQaLayer.setVisibility(View.GONE);
        actionIcon.setVisibility(View.GONE);
        stampView.setVisibility(View.GONE);
        answerLayout.setVisibility(View.GONE);
        numbersWheel.setVisibility(View.GONE);
        numbersWheel.clearFocus();
        radioGrid.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        // The close button shows only when the task is not a pre-task, the trip is not a time
        // race, and the task has canIgnore set.
        if (task.isPreTask || getTrip().isTimeRace()) {
            closeImage.setVisibility(View.GONE);
        } else {
            if (task.canIgnore) {
                closeImage.setVisibility(View.VISIBLE);
            } else {
                closeImage.setVisibility(View.GONE);
            }
        }
        if (getTrip().isTimeRace()) {
            arrowImage.setVisibility(View.GONE);
        } else {
            if (StringUtils.isEmpty(task.getTips())) {
                arrowImage.setVisibility(View.GONE);
            } else {
                arrowImage.setVisibility(View.VISIBLE);
            }
        }

        // A task with a zero longitude or zero latitude counts as having no location, so the
        // compass and the bottom bar are hidden.
        if (task.getLongtitude() != 0 && task.getLaititude() != 0) {
            if (compassClicked) {
                compassButton.setVisibility(View.VISIBLE);
            } else {
                // Stops any running blink before the delayed restart, so repeat calls don't stack
                // animations.
                compassButton.clearAnimation();
                compassButton.setVisibility(View.GONE);
                Animation animation = AnimationHelper.createBlinkAnimation(0.9f, 1.1f, 1000);
                // After the first tap the compass shows at once. Until then it appears 500 ms
                // later with a blink between scales 0.9 and 1.1.
                compassButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        compassButton.setVisibility(View.VISIBLE);
                        compassButton.startAnimation(animation);
                    }
                }, 500);
            }
            if (getTrip() != null) {
                MMKV mmkv = MMKV.mmkvWithID("tip");
                // The bottom bar is shown only when this call returns false for this trip's key.
                if (!mmkv.c("USER_HELP_TASK_COMPASS_" + getTrip().getId())) {
                    RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
                    // The icon's end margin depends on which buttons show: 88dp when both close
                    // and arrow are visible, 38dp when only one is, and -2dp when neither is.
                    if (closeImage.getVisibility() == View.VISIBLE) {
                        if (arrowImage.getVisibility() == View.VISIBLE) {
                            iconLayoutParams.setMarginEnd(DensityUtil.dp2px(getContext(), 88));
                        } else {
                            iconLayoutParams.setMarginEnd(DensityUtil.dp2px(getContext(), 38));
                        }
                    } else {
                        if (arrowImage.getVisibility() == View.VISIBLE) {
                            iconLayoutParams.setMarginEnd(DensityUtil.dp2px(getContext(), 38));
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) arrowImage.getLayoutParams();
                            layoutParams.setMarginEnd(DensityUtil.dp2px(getContext(), 0));
                            arrowImage.setLayoutParams(layoutParams);
                        } else {
                            iconLayoutParams.setMarginEnd(DensityUtil.dp2px(getContext(), -2));
                        }
                    }
                    iconView.setLayoutParams(iconLayoutParams);
                    bottomBar.setVisibility(View.VISIBLE);
                    AnimationHelper.startBouncing(iconView, null);
                    iconView.setOnClickListener(this::onCompassIconClick);
                } else {
                    bottomBar.setVisibility(View.GONE);
                }
            } else {
                bottomBar.setVisibility(View.GONE);
            }
        } else {
            compassButton.clearAnimation();
            compassButton.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);

        }
        // The bottom padding is always 61dp, whatever is visible.
        answerArea.setPadding(0, 0, 0, DensityUtil.dp2px(getContext(), 61));
    }

    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();
    }

    @Override
    protected void afterDisappear() {
        super.afterDisappear();
        if (dialog != null && dialog.isShowing()) {
            // The dismiss listener is dropped first, so closing the dialog during teardown does
            // not run its callback.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
        descriptionText.setText("");
        pauseAudio();
        // This listener is static, so it is cleared to stop upload callbacks from reaching a
        // fragment that has disappeared.
        TakePhotoNewActivity.setOnPictureUpLoadListener(null);
        // Reset so the next appearance plays the delayed compass blink again.
        compassClicked = false;
    }

    @Override
    public Animation appearAnimation() {
        // Returns null in both branches because the animation is started here, not by the caller.
        if (animateDisappear) {
            rootView.post(this::playAppearAnimation);
        } else {
            animatedLayout.setVisibility(View.VISIBLE);
            animatedLayout.startAnimation(AnimationHelper.createSlideInFromRight(500, this));
        }
        return null;
    }

    @Override
    protected void beforeAppearAnimation() {
        if (task != null && !TextUtils.isEmpty(task.description)) {
            descriptionText.setText(task.description);
        }
    }

    public void checkCurrentTask() {

    }

    // 任务跳过处理
    public void checkIgnoreMessageAnswer(boolean skip) {
        // The task is marked before the skip check, so it is marked even when skip is true.
        task.setStatus("ingore");

        if (skip) return;

        String showStoryId = task.getSkipShowStoryId();

        // "-1" means there is no story to show after skipping.
        if (!"-1".equals(showStoryId)) { // 有剧情需要显示
            if (isShowAlert(true, showStoryId)) {
                showAnswerResultDialog(true, 0, UserInfoBean.getMyInfo().firstName, true, showStoryId
                        , null, false);
            } else {
                checkPlotInfo(true, showStoryId);
            }
        } else { // 没有剧情需要显示
            if (getCurrentLocationTask() != null) {
                // 判断进度条当前点位的完成状态
                switch (getCurrentLocationTask().getContentMode()) {
                    // Modes 0 and 1 close the fragment here. Modes 2 and 3 ask the server for the
                    // next base task. Any other mode leaves answering unchanged and the fragment
                    // open.
                    case 0:
                    case 1:
                        answering = false;
                        playDisappearThenHide();
                        break;
                    case 2:
                    case 3:
                        answering = false;
                        if (getTrip() == null || getMyTeam() == null) {
                            ToastHelper.showCenterToast(getString(R.string.line_info_error_back_retry));
                            return;
                        } else {
                            HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), networkCallback);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                answering = false;
                playDisappearThenHide();
            }
        }

    }

    @Override
    public void disappear(Object... os) {
        // When the video player handles the back press, the fragment stays as it is.
        if (Jzvd.backPress()) return;
        answering = false;
        super.disappear(os);
    }

    @Override
    public Animation disappearAnimation() {
        super.disappearAnimation();
        if (diffItems != null) {
            diffItems.clear();
            // The adapter is notified after the clear so the list does not keep showing removed
            // items.
            diffAdapter.notifyDataSetChanged();
        }
        if (dragViews != null) {
            dragViews.clear();
        }
        return AnimationHelper.createSlideOutToRight(500, this);
    }

    public void getANewEquip(MessageTeamBean.ActionBean actionBean) {
        if (actionBean == null) {
            return;
        }
        // Only actions named "equip" are passed on.
        if (!actionBean.action.equals("equip")) {
            return;
        }
        addANewEquip(actionBean);
    }

    @Override
    protected void getData() {
        super.getData();
        if (rootView != null && this.task != null) {
            setTask(this.task);
            beforeAppearAnimation();
            // The flag is one-shot. It is reset before the request, so the finish status is
            // fetched once each time it is set.
            if (isParamsSet) {
                isParamsSet = false;
                if (getTrip() != null && getMyTeam() != null) {
                    HttpRequestHelper.getInstance().getBaseTaskFinishStatus(getTrip().getId(), getMyTeam().getId(), task.getId(), this);
                }
            }

        }
    }

    public double getDistance() {
        return averageDistance;
    }

    public TaskBean getTask() {
        return task;
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        LocationTaskBean currentLocationTask = getCurrentLocationTask();
        // The location task title is used only when the current location task is the one this task
        // belongs to.
        if (currentLocationTask != null && currentLocationTask.getId().longValue() == task.getMyLocationTaskId())
            mTopBarInfo.title = currentLocationTask.getTitle();
        return mTopBarInfo;
    }

    @Override
    public boolean handleBack() {
        // Returning false lets the back press go on to the caller, and returning true consumes it.
        if (super.handleBack()) return true;
        if (task == null) return false;
        if (task.getIsPreTask()) {
            disappear(true);
            return true;
        }
        if (this.isHidden()) {
            mFragmentAppearListener.requestAppear(getViewTag(), true, false);
        } else {
            LocationTaskBean currentLocationTask = getCurrentLocationTask();
            if (currentLocationTask == null) {
                disappear(true);
                return true;
            }
            switch (currentLocationTask.getContentMode()) {
                case 0:
                case 1:
                    disappear(true);
                    break;
                case 2:
                case 3:
                    // In modes 2 and 3, back is blocked unless the trip allows it. When the team
                    // is synced, only the leader may go back. Trigger mode 3 always blocks back.
                    if (!getTrip().getLtWipNotLimit()) {
                        return false;
                    }
                    if (getTrip().getSyncTeamLt()) {
                        if (getMyTeam() == null || UserInfoBean.getMyInfo().getId().longValue() != getMyTeam().getLeaderId()) {
                            return false;
                        } else {
                            if (currentLocationTask.getTriggerMode() == 3) {
                                return false;
                            } else {
                                playDisappearThenHide();
                            }
                        }
                    } else {
                        if (currentLocationTask.getTriggerMode() == 3) {
                            return false;
                        } else {
                            playDisappearThenHide();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }
    private ImageView compassImage;
    private RelativeLayout gridViewLayer, videoLayout, batchList, compassLayout;
    private boolean submitLocked;

    /**
     * Builds the root view, sizes its children, applies the skin and wires the handlers. Nearly
     * every size comes from one clamped width, so the views scale together.
     */
    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_game_task_detail, container, false);
        answerArea = rootView.findViewById(R.id.task_detail_root_rl_view);
        backButton = rootView.findViewById(R.id.back);
        animatedLayout = rootView.findViewById(R.id.rootViewBacRl);
        contentView = rootView.findViewById(R.id.hdColorView);
        compassLayout = rootView.findViewById(R.id.compass_rl);
        compassImage = rootView.findViewById(R.id.compass_iv);
        compassGuideLayout = compassLayout;
        bottomBar = compassLayout;
        compassGuideImageView = compassImage;
        iconView = compassImage;
        hintText = rootView.findViewById(R.id.task_view_detail_score);
        scoreIcon = rootView.findViewById(R.id.task_view_detail_score_iv);
        menuButton = rootView.findViewById(R.id.task_detail_aside);
        arrowImage = rootView.findViewById(R.id.tip_btn);
        closeImage = rootView.findViewById(R.id.task_detail_skip_btn);
        compassButton = rootView.findViewById(R.id.task_detail_compass_btn);
        bottomLayout2 = rootView.findViewById(R.id.task_detail_image_layer);
        gridViewLayer = rootView.findViewById(R.id.task_detail_gridview_layer);
        diffLayout = gridViewLayer;
        rankLayout = rootView.findViewById(R.id.rl_top_score);
        historyLayout = rankLayout;
        distanceText = rootView.findViewById(R.id.task_detail_question);
        backgroundImage = rootView.findViewById(R.id.cover_img);
        descriptionText = rootView.findViewById(R.id.tv_title);
        infoLayout = rootView.findViewById(R.id.menu_layer);
        actionIcon = rootView.findViewById(R.id.answer_btn);
        stampView = rootView.findViewById(R.id.stamp_btn);
        mapLayout = rootView.findViewById(R.id.rl);
        dragActionView = rootView.findViewById(R.id.model_location_btn);
        answerLayout = rootView.findViewById(R.id.answer_qa_selection_layer);
        scrollView = rootView.findViewById(R.id.scrollView);
        rootLayout = rootView.findViewById(R.id.wipe_up_rl);
        bottomLayout = rootView.findViewById(R.id.wipe_up_ll);
        batchList = rootView.findViewById(R.id.rl);
        roundRectView = rootView.findViewById(R.id.roundRectView);
        videoLayout = rootView.findViewById(R.id.videoRl);
        answerQaLayer = rootView.findViewById(R.id.answer_qa_layer);
        answerInput = rootView.findViewById(R.id.et_qa_answer);
        answerEditText = answerInput;
        alertImage = rootView.findViewById(R.id.btn_qa_answer_submit);
        submitImageView = alertImage;
        numbersWheel = rootView.findViewById(R.id.numbers_wheel_view);
        listView = rootView.findViewById(R.id.selection_question_list);
        radioGrid = rootView.findViewById(R.id.pic_selector);
        answerGridView = rootView.findViewById(R.id.qa_selector);
        numbersWheel.setOnNumberChangeListener(this);
        emptyView = rootView.findViewById(R.id.wrong_shake_view);
        videoView = rootView.findViewById(R.id.jz_video);
        audioView = rootView.findViewById(R.id.audio_main_layout);
        answerHintView = rootView.findViewById(R.id.tv_test_answer);
        ibeaconLayout = rootView.findViewById(R.id.ibeaconRl);
        beaconWaveView = rootView.findViewById(R.id.iv_scale_img);
        beaconWaveView.setTaskDetailFragment(this);
        beaconIcon = rootView.findViewById(R.id.iv_ibeacon_icon);
        int screenWidth = ScreenUtils.getScreenWidth();
        int minWidth = XPopupUtils.dp2px(mActivity, 428.0F);
        int maxWidth = XPopupUtils.dp2px(mActivity, 713.0F);
        // medium widths are clamped to the minimum, very wide screens use 60% of the maximum
        if ((screenWidth >= minWidth) && (screenWidth <= maxWidth)) {
            screenWidth = minWidth;
        } else if (screenWidth > maxWidth) {
            // The 0.6 factor brings 713 down to about 427.8, just under the 428 used for the
            // minimum.
            screenWidth = (int) (0.6 * maxWidth);
        }
        // Example: with screenWidth 1000, defaultWidth is 880 and emptyHeight is 207. The spacer
        // then gets 207 plus ConvertUtils.dp2px(95.0F).
        int defaultWidth = (int) (screenWidth * 0.88);
        int emptyHeight = (int) (defaultWidth * 0.236);
        ViewSizeUtil.setSize(rootView.findViewById(R.id.emptyView), 0, emptyHeight + ConvertUtils.dp2px(95.0F));
        // This square uses the raw ScreenUtils.getScreenWidth() value, not the clamped screenWidth that every other
        // size here uses.
        ViewSizeUtil.setSize(ibeaconLayout, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenWidth());
        RelativeLayout.LayoutParams beaconLayoutParams = (RelativeLayout.LayoutParams) beaconIcon.getLayoutParams();
        beaconLayoutParams.topMargin = ScreenUtils.getScreenWidth() / 2 + beaconIcon.getHeight() / 2;
        beaconIcon.setLayoutParams(beaconLayoutParams);
        ViewSizeUtil.setSize(radioGrid, (int) (screenWidth * 0.78), (int) (screenWidth * 0.78));
        ViewSizeUtil.setSize(animatedLayout, (int) (screenWidth * 0.888), 0);
        ViewSizeUtil.setSize(scrollView, (int) (screenWidth * 0.888), 0);
        ViewSizeUtil.setSize(emptyView, (int) (screenWidth * 0.888), 0);
        // The height is about 10.3% of the row width. With screenWidth 1000 the row is 780 by 80.
        ViewSizeUtil.setSize(rankLayout, (int) (screenWidth * 0.78), (int) (screenWidth * 0.78 * 0.103244837758));
        ViewSizeUtil.setSize(listView, (int) (screenWidth * 0.78), (int) (screenWidth * 0.78 * 0.56));
        ViewSizeUtil.setSize(answerQaLayer, (int) (screenWidth * 0.78), (int) (screenWidth * 0.78 * 0.118));
        // The width is 22% of the answer row, and the height is 77.6% of that row's height. With
        // screenWidth 1000 the row is 780 by 92 and this image is 171 by 71.
        ViewSizeUtil.setSize(alertImage, (int) (screenWidth * 0.78 * 0.22), (int) (screenWidth * 0.78 * 0.118 * 0.776));
        // These six views share one 780 by 400 box at screenWidth 1000. Keep their factors equal
        // so the picture, video, audio and frame layers line up.
        ViewSizeUtil.setSize(backgroundImage, (int) (screenWidth * 0.78), (int) (screenWidth * 0.78 * 0.513));
        ViewSizeUtil.setSize(videoView, (int) (screenWidth * 0.78), (int) (screenWidth * 0.78 * 0.513));
        ViewSizeUtil.setSize(audioView, (int) (screenWidth * 0.78), (int) (screenWidth * 0.78 * 0.513));
        ViewSizeUtil.setSize(roundRectView, (int) (screenWidth * 0.78), (int) (screenWidth * 0.78 * 0.513));
        ViewSizeUtil.setSize(videoLayout, (int) (screenWidth * 0.78), (int) (screenWidth * 0.78 * 0.513));
        ViewSizeUtil.setSize(batchList, (int) (screenWidth * 0.78), (int) (screenWidth * 0.78 * 0.513));
        ViewSizeUtil.setSize(actionIcon, (int) (screenWidth * 0.78 * 0.2), (int) (screenWidth * 0.78 * 0.2));
        ViewSizeUtil.setSize(stampView, (int) (screenWidth * 0.78 * 0.484), (int) (screenWidth * 0.78 * 0.484));
        SkinBean skinBean = SkinResourceLoader.getSkin();
        // Every side is padded by the skin's picture stroke width.
        batchList.setPadding(skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth(), skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth(), skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth(), skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth());
        SkinResourceLoader.setBackgroundImage(rootView.findViewById(R.id.rootViewBacRl), skinBean.getTaskUi().getPreviouslyUi().getListBac());
        SkinResourceLoader.loadImage(backButton, skinBean.getTaskUi().getExitBtnPath());
        SkinResourceLoader.loadImage(scoreIcon, skinBean.getTaskUi().getTaskTitleUi().getScoreIconPath());
        SkinResourceLoader.loadImage(arrowImage, skinBean.getTaskUi().getTipIconPath());
        SkinResourceLoader.loadImage(closeImage, skinBean.getTaskUi().getSkipIconPath());
        SkinResourceLoader.loadImage(compassButton, skinBean.getTaskUi().getCompassIconPath());
        SkinResourceLoader.setBackgroundImage(answerQaLayer, skinBean.getTaskUi().getAnswerUi().getQaUi().getQaIconPath());
        SkinResourceLoader.loadImage(alertImage, skinBean.getTaskUi().getAnswerUi().getQaUi().getConfirmIconPath());
        //光标颜色和宽度
        SkinResourceLoader.applyTextStyle(answerInput, SkinResourceLoader.getSkin().getTaskUi().getAnswerUi().getQaUi().getFormalText().getTextType(), SkinResourceLoader.getSkin().getTaskUi().getAnswerUi().getQaUi().getFormalText().getTextColor());
        // Color.parseColor throws IllegalArgumentException for an unparseable string. The skin's
        // colour values must be valid colour strings.
        answerInput.setHintTextColor(Color.parseColor(SkinResourceLoader.getSkin().getTaskUi().getAnswerUi().getQaUi().getTipText().getTextColor()));
        // The cast requires editext_cursor to be a shape drawable. Otherwise it throws
        // ClassCastException.
        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.editext_cursor);
        drawable.setColor(Color.parseColor(SkinResourceLoader.getSkin().getTaskUi().getAnswerUi().getQaUi().getCursorColor()));
        // GradientDrawable.setSize takes pixels, so the cursor is 6 by 12 pixels on every density.
        drawable.setSize(6, 12);

        // TextView.setTextCursorDrawable exists only from API 29.
        if (Build.VERSION.SDK_INT >= 29) {
            answerInput.setTextCursorDrawable(drawable);
        } else {
            // older platforms have no public setter for the cursor drawable
            try {
                Field mCursorField = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorField.setAccessible(true);
                mCursorField.setInt(answerInput, R.drawable.editext_cursor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SkinResourceLoader.applyTextStyle(descriptionText, SkinResourceLoader.getSkin().getTaskUi().getTaskTitleUi().getNameText().getTextType(), SkinResourceLoader.getSkin().getTaskUi().getTaskTitleUi().getNameText().getTextColor());
        SkinResourceLoader.applyTextStyle(hintText, SkinResourceLoader.getSkin().getTaskUi().getTaskTitleUi().getScoreText().getTextType(), SkinResourceLoader.getSkin().getTaskUi().getTaskTitleUi().getScoreText().getTextColor());
        SkinResourceLoader.applyTextStyle(distanceText, SkinResourceLoader.getSkin().getTaskUi().getTaskContentText().getTextType(), SkinResourceLoader.getSkin().getTaskUi().getTaskContentText().getTextColor());
        SkinResourceLoader.applyTextStyle(answerHintView, SkinResourceLoader.getSkin().getTaskUi().getTaskContentText().getTextType(), "");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance(mActivity)
                        .playSound(38);
                mActivity.onBackPressed();
            }
        });
        rootView.findViewById(R.id.rl1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cursor is hidden only when o.g returns true. Tapping the answer field makes
                // it visible again.
                if (KeyboardUtils.isSoftInputVisible(mActivity)) {
                    KeyboardUtils.hideSoftInput(mActivity);
                    if (answerInput != null) {
                        answerInput.setCursorVisible(false);
                    }
                }
            }
        });

        answerInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerInput.setCursorVisible(true);
            }
        });

        actionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler goes on only when isFastClick(1000) returns true. The other buttons
                // return early when ClickUtil.isFastDoubleClick returns true.
                if (!CommonUtil.isFastClick(1000)) {
                    return;
                }
                // Null, an empty string and the literal text "null" all count as no AR model.
                // Unparseable JSON is logged and falls through to the normal task start.
                if (task.getNewARModel() != null && !"".equals(task.getNewARModel()) && !"null".equals(task.getNewARModel())) {
                    try {
                        JSONObject jsonObject = new JSONObject(task.getNewARModel());
                        String arType = jsonObject.optString("ar_model_type");
                        // Only "bomb_lead" opens the confirm dialog, and it returns before
                        // collectMode is cleared. optString returns an empty string for a missing
                        // key, so equals cannot hit null here.
                        if (arType.equals("bomb_lead")) {
                            showConfirmDialog();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                collectMode = false;
                toDoTask();
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the same view within 800 ms are ignored.
                if (ClickUtils.isFastClick(view, 800L)) {
                    return;
                }
                SoundManager.getInstance(getContext()).playSound(22);
                // The first failing check picks the message. A caller that fails canIAnswer() sees
                // that toast even when task is null. canIgnore is read only once task is known to
                // be non-null.
                if (!canIAnswer()) {
                    ToastHelper.show(getString(R.string.only_leader_can_skip));
                } else if (task == null) {
                    ToastHelper.show(getString(R.string.task_data_error_back_retry));
                } else if (!task.canIgnore) {
                    if (null != mFragmentAppearListener) {
                        mFragmentAppearListener.onRequestAutoHideDialog(getString(R.string.can_not_skip));
                    }
                } else {
                    int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
                    int widthMax = XPopupUtils.dp2px(mActivity, 342.4f);

                    // 0.53666… is 161/300, so the popup keeps a 300 by 161 shape. The margins
                    // below use the same 300 and 161 grid, so the text and buttons scale with the
                    // box. For example, a width of 800 gives a height of 429.
                    int height = (int) (width * 0.53666666666666667);
                    int heightMax = (int) (widthMax * 0.53666666666666667);
                    ConfirmPopupView dialog = new XPopup.Builder(mActivity).dismissOnBackPressed(false).popupWidth(width).maxWidth(widthMax).
                            popupHeight(height).maxHeight(heightMax).isDestroyOnDismiss(true).dismissOnTouchOutside(false).customAnimator(new PopupUtils.TranslationAnimator()).asConfirm("", getString(R.string.skip_warning_message),
                            "", "", new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // A STAMP task submits the first qaList entry's answer through
                                    // the skip path. Every other type submits an empty answer. If
                                    // the answer JSON is unparseable, or qaList is missing or
                                    // empty, nothing is submitted.
                                    if ("STAMP".equals(task.type)) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(task.getAnswer());
                                            JSONArray qaList = jsonObject.optJSONArray("qaList");
                                            if (qaList != null && qaList.length() > 0) {
                                                // The first entry must be a JSON object. The cast's
                                                // ClassCastException is not caught by the
                                                // JSONException handler.
                                                JSONObject questionJsonObject = (JSONObject) qaList.get(0);
                                                String answerValue = questionJsonObject.optString("answer");
                                                //这里的问答题的跳过就自动把答案填进去吧
                                                checkAnswer(answerValue, true, task.getSkipShowStoryId());
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        checkAnswer("", true, task.getSkipShowStoryId());
                                    }
                                }
                            }, new OnCancelListener() {
                                @Override
                                public void onCancel() {
                                }
                            }, false, R.layout.xpopup_common_content_button_dialog);
                    dialog.show();
                    View rootView = dialog.getRootView();
                    RelativeLayout dialogBacRl = rootView.findViewById(R.id.dialog_bac);
                    SkinBean skinBean = SkinResourceLoader.getSkin();
                    SkinResourceLoader.setBackgroundImage(dialogBacRl, skinBean.getTaskUi().getAnswerUi().getSkipConfirmDialogUi().getBacPath());
                    TextView tvContent = rootView.findViewById(R.id.tv_content);
                    RelativeLayout.LayoutParams lpContent = (RelativeLayout.LayoutParams) tvContent.getLayoutParams();
                    // Math.min matches these margins to the popup's capped size rather than the
                    // requested one. Multiplying before dividing keeps integer truncation to one
                    // step. At 800 by 429 the top margin is 53, the side margins are 80 and the
                    // text height is 175.
                    lpContent.topMargin = Math.min(height, heightMax) * 20 / 161;
                    lpContent.leftMargin = Math.min(width, widthMax) * 30 / 300;
                    lpContent.rightMargin = Math.min(width, widthMax) * 30 / 300;
                    lpContent.height = Math.min(height, heightMax) * 66 / 161;
                    tvContent.setLayoutParams(lpContent);
                    SkinResourceLoader.applyTextStyle(tvContent, skinBean.getTaskUi().getAnswerUi().getSkipConfirmDialogUi().getText().getTextType(), skinBean.getTaskUi().getAnswerUi().getSkipConfirmDialogUi().getText().getTextColor());
                    LinearLayout bottomLl = dialog.getPopupContentView().findViewById(R.id.bottomLl);
                    RelativeLayout.LayoutParams lpllType = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
                    lpllType.leftMargin = Math.min(width, widthMax) * 30 / 300;
                    lpllType.rightMargin = Math.min(width, widthMax) * 30 / 300;
                    lpllType.bottomMargin = Math.min(height, heightMax) * 20 / 161;
                    // At 800 by 429 the button row is 640 by 111, with 53 below it. Its 30 + 240 +
                    // 30 horizontal parts add up to the full 300-wide grid.
                    lpllType.width = Math.min(width, widthMax) * 240 / 300;
                    lpllType.height = Math.min(height, heightMax) * 42 / 161;
                    lpllType.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    bottomLl.setLayoutParams(lpllType);
                    TextView tvCancel = dialog.getPopupContentView().findViewById(R.id.tv_cancel);
                    TextView tvConfirm = dialog.getPopupContentView().findViewById(R.id.tv_confirm);

                    // The labels are cleared so that only the skin background images show on the
                    // two buttons.
                    tvCancel.setText("");
                    tvConfirm.setText("");
                    SkinResourceLoader.setBackgroundImage(tvCancel, skinBean.getTaskUi().getAnswerUi().getSkipConfirmDialogUi().getGuessIconPath());
                    SkinResourceLoader.setBackgroundImage(tvConfirm, skinBean.getTaskUi().getAnswerUi().getSkipConfirmDialogUi().getSkipIconPath());
                }
            }
        });

        compassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(v, 800L)) {
                    return;
                }
                clickCompassBtn();
            }
        });

        arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isFastClick(view, 800L)) {
                    return;
                }
                // task is dereferenced here without the null check the skip button has, so it must
                // be set before this button is tapped. An empty tips value only shows a toast and
                // sends no request.
                if (!StringUtils.isEmpty(task.getTips())) {
                    JSONObject postData = new JSONObject();
                    try {
                        postData.put("answer", "1");
                        postData.put("taskId", task.id);
                        postData.put("teamId", getDefaultTeamId());
                        postData.put("tripId", getTrip().getId());
                        // This fragment is passed in as the callback for the response.
                        HttpRequestHelper.getInstance().useTaskTip(postData, false, TaskDetailFragment.this);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastHelper.show(getString(R.string.prompt_is_empty));
                }
            }
        });
        initLruCache();
        initQA();
        // Clicks on these two views go to this fragment's own onClick.
        rankLayout.setOnClickListener(this);
        distanceText.setOnClickListener(this);
        return rootView;
    }

    private static final int REQUEST_CANCEL_SIMILAR = 2002;

    private Dialog destroyDialog;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call is paired with the one in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (task == null)
            return;
        if (task.type.equals("IB") && beaconWaveView != null) {
            beaconWaveView.reset();
            // For IB tasks the wave view and scanning are stopped whenever the fragment leaves the
            // screen.
            beaconWaveView.running = false;
        }
        if (task.type.equals("IB") && bluetoothAdapter != null) {
            stopScan();
        }
        if(task.type.equals("IB") && activeBeaconHelper != null)
        {
            activeBeaconHelper.release();
            activeBeaconHelper = null;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pauses the video player together with the fragment.
        Jzvd.goOnPlayOnPause();
        if (audioView != null && audioView.getCanAudioPlay())
        {
            audioView.pause();
        }
        if (dialog != null && dialog.isShowing()) {
            // The dismiss listener is cleared first so that dismissing during pause does not run
            // its callback.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (destroyDialog != null && destroyDialog.isShowing()) {
            // The listener is cleared before dismissing so that its callback does not run while
            // the fragment is being destroyed.
            destroyDialog.setOnDismissListener(null);
            destroyDialog.dismiss();
        }
        // After this, task is null. onStop and onError check for that before using it.
        task = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onError(String requestTag, String url, int error) {
        super.onError(requestTag, url, error);
        if (url.startsWith("api/mobile/base-tasks/clientCheckTask")) {
            // Only a failed clientCheckTask request clears answerSubmitting, allowing the answer
            // to be sent again. For SELECTION tasks the dragged items also go back to their start
            // positions.
            answerSubmitting = false;
            if (task == null) {
                return;
            }
            switch (task.type) {
                case "SELECTION":
                    if (dragViews == null) {
                        return;
                    }
                    for (DragView dragView : dragViews) {
                        if (dragView != null)
                            dragView.resetPosition();
                    }
                    break;
            }
        }
    }

    @Override
    public void onHelpClick(int index) {
        super.onHelpClick(index);
        // Help index 3 acts like a tap on the compass button, so compassButton must already be
        // set.
        if (index == 3) {
            compassButton.performClick();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks that state was saved.
        savedStep = 3;
    }

    @Override
    public void onNumberChange(String text) {
        // When canIAnswer() is false, a toast is shown and the input is ignored.
        if (!canIAnswer()) {
            ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
            return;
        }
        if (StringUtils.isEmpty(text))
            return;
        // Only text that exactly matches a key of the task answers is checked. Other input is
        // dropped without feedback.
        if (task != null && task.getTaskAnswers() != null && task.getTaskAnswers().containsKey(text)) {
            checkAnswer(text, false, getStoryIdByAnswer(text));

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden){
            if (audioView != null && audioView.getCanAudioPlay())
            {
                // Audio is hidden and stopped only when it can play. When shown again it is made
                // visible but not restarted.
                audioView.setVisibility(View.GONE);
                audioView.stopPlayback();
            }
        }else {
            if (audioView != null && audioView.getCanAudioPlay())
            {
                audioView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_top_score || id == R.id.task_detail_question) {
            // radioGrid must be set before any click arrives. Selections are reset only while it
            // is visible.
            if (radioGrid.getVisibility() == View.VISIBLE) {
                radioGrid.resetAllItem();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result's "output_path" is submitted as the answer. A cancel or missing data clears
        // answering so another attempt can start.
        if (requestCode == REQUEST_CANCEL_SIMILAR) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String url = data.getStringExtra("output_path");
                checkAnswer(url, false, getFirstStoryId(true));
            } else {
                // canceled handle
                answering = false;
            }
            return;
        } else if (requestCode == 100) {
            // ar interface return
            if (resultCode != Activity.RESULT_OK) {
                // result cancel
                answering = false;
                return;
            }
            // An UPDATE_MODEL result only merges edited model placement into the task's AR model
            // and returns; it never submits an answer or resets answering.
            if (data.hasExtra("UPDATE_MODEL"))
            {
                if (data.getBooleanExtra("UPDATE_MODEL",false))
                {
                    String arInfo = task.getArModel();
                    if (!StringUtils.isEmpty(arInfo))
                    {
                        try {
                            String updateModelMsg = data.getStringExtra("updateModelMsg");
                            JSONObject updateModelMsgObj = new JSONObject(updateModelMsg);
                            JSONArray modelDataArr = updateModelMsgObj.optJSONArray("data");
                            if (modelDataArr != null && modelDataArr.length() > 0 )
                            {
                                JSONObject arInfoJson = new JSONObject(arInfo);
                                String assetsInfo = arInfoJson.optString("assetsInfo");
                                JSONObject assetsInfoJson = new JSONObject(assetsInfo);
                                JSONArray assetsArr = assetsInfoJson.optJSONArray("assets");
                                if (assetsArr != null && assetsArr.length() > 0) {
                                    for(int i=0;i<assetsArr.length();i++){
                                        JSONObject assetsObj = (JSONObject) assetsArr.get(i);
                                        String assetName = assetsObj.optString("assetName");
                                        for (int j =0;j<modelDataArr.length();j++)
                                        {
                                            JSONObject updateModelObj = modelDataArr.getJSONObject(j);
                                            String updateAssetName = updateModelObj.optString("assetName");
                                            if (updateAssetName.equals(assetName))
                                            {
                                                String position = updateModelObj.optString("position");
                                                String rotation = updateModelObj.optString("rotation");
                                                String scale = updateModelObj.optString("scale");
                                                if (updateModelObj.has("sizeRule"))
                                                {
                                                    if (assetsObj.has("assetInfo"))
                                                    {
                                                        JSONObject assetInfo = assetsObj.optJSONObject("assetInfo");
                                                        // sizeRule is only overwritten when the stored
                                                        // assetInfo already has one, so a sizeRule is never
                                                        // added to an asset that lacked it.
                                                        if (assetInfo.has("sizeRule"))
                                                        {
                                                            assetInfo.put("sizeRule",updateModelObj.optString("sizeRule"));
                                                        }

                                                    }

                                                }
                                                assetsObj.put("position",position);
                                                assetsObj.put("rotation",rotation);
                                                assetsObj.put("scale",scale);
                                                // assetsInfo is stored inside the AR model as a JSON
                                                // string, not a nested object, so it is written back
                                                // with toString(). The whole model is re-saved after
                                                // each matched asset.
                                                assetsInfoJson.put("assets",assetsArr);
                                                arInfoJson.put("assetsInfo",assetsInfoJson.toString());
                                                task.setArModel(arInfoJson.toString());
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A JSONException stops the merge. Assets already matched stay saved
                            // in the task, and later ones are skipped.
                            e.printStackTrace();
                        }
                    }
                }
                return;
            }
            // The checks run in this order: UPDATE_MODEL, UNITY_BROKEN, UNITY_ERROR,
            // START_TIMEOUT, then the plain result. Each of these early branches returns with
            // answering unchanged.
            if (data.hasExtra("UNITY_BROKEN"))
            {
                ToastHelper.showCenterToast(getString(R.string.unsupport_mega_ar));
                return;
            }
            if (data.hasExtra("UNITY_ERROR"))
            {
                String UNITYERROREXTRA = data.getStringExtra("UNITY_ERROR");
                View popView = PopupUtils.showContentBtn(mActivity, 1, "", "\n" + UNITYERROREXTRA, true, "",  "",
                        165, 68);
                RelativeLayout dialogBacLayout = popView.getRootView().findViewById(R.id.dialog_bac);
                TextView contentTv = popView.getRootView().findViewById(R.id.tv_content);
                TextView confirmbtn = popView.getRootView().findViewById(R.id.tv_confirm);
                confirmbtn.setText("");
                SkinBean skinBean = SkinResourceLoader.getSkinBean();
                SkinResourceLoader.setSkinBackground(dialogBacLayout, skinBean.getCommonUi().getDialogUi().getTipDialogUi().getBacPath());
                SkinResourceLoader.setSkinBackground(confirmbtn, skinBean.getCommonUi().getDialogUi().getTipDialogUi().getIconPath());
                SkinResourceLoader.applySkinText(contentTv, skinBean.getCommonUi().getDialogUi().getTipDialogUi().getText().getTextType(),
                        skinBean.getCommonUi().getDialogUi().getTipDialogUi().getText().getTextColor());
                return;

            }
            if (data.hasExtra("START_TIMEOUT"))
            {
                BasePopupView popView = PopupUtils.showIconContentSinglePopup(mActivity, R.drawable.ar_not_supported_icon, getString(R.string.device_ar_out_time), getString(R.string.i_got_it), "");
                TextView singleText = popView.findViewById(R.id.tv_left);
                TextView noT = popView.findViewById(R.id.tv_right);
                noT.setVisibility(View.GONE);
                int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int maxW = XPopupUtils.dp2px(mActivity, 342.4f);
                // Uses the smaller of 80% of ScreenUtils.getScreenWidth() and the XPopupUtils.dp2px value.
                int smalllerLength = Math.min(width,maxW);
                LinearLayout bottomll = popView.getRootView().findViewById(R.id.bottomLl);
                RelativeLayout.LayoutParams rightTvLp = (RelativeLayout.LayoutParams) bottomll.getLayoutParams();
                // The bottom row keeps a 155:292 width ratio to the popup. For example, a smaller
                // length of 584 gives 310. Multiplying before dividing avoids integer truncation
                // to zero.
                rightTvLp.width = 155 * smalllerLength / 292;
                bottomll.setLayoutParams(rightTvLp);
                singleText.setOnClickListener(view -> dismissPopupOnClick(popView,view));
                String assetsInfo = data.getStringExtra("assetsInfo");
                return;
            }
            boolean result = data.getBooleanExtra("result", false);

            // When "ignore" is present, a successful result submits an empty answer with that
            // flag, and a failed one lets the user try again.
            if (data.hasExtra("ignore")) {
                boolean ignore = data.getBooleanExtra("ignore", false);
                if (result) {
                    checkAnswer("", ignore, getFirstStoryId(true));
                } else {
                    answering = false;
                }
            } else {
                if (result) {
                    // With syncUpload 0 the local capture is submitted as the answer. For example,
                    // trip model 12 and task 34 give Captures/12/34.mp4 under the app's external
                    // files directory.
                    if (getTrip().getSyncUpload() == 0){
                        String path = "";
                        long tripModelId = getTrip() == null? 0 :getTrip().getMyTripModelId();
                        path = mActivity.getExternalFilesDir("Captures").getPath() + "/"+tripModelId+"/" + task.getId()+".mp4";
                        // If FileUtils.isFileExists(path) is false, nothing is submitted and answering is left as
                        // it is.
                        if (!FileUtils.isFileExists(path))
                            return;
                        checkAnswer(path, false, getFirstStoryId(true));
                    }else {
                        // success
                        checkAnswer("", false, getFirstStoryId(true));
                    }
                } else {
                    // failed
                    answering = false;
                }
            }

        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshTaskEvent(RefreshTaskEvent event) {
        checkCurrentTask();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(ScanResultBean scanResultBean) {
        // Scan results are shared over the bus. Only results whose source matches this class's
        // simple name are checked here.
        if (scanResultBean.getSource().equals(this.getClass().getSimpleName())) {
            checkAnswer(scanResultBean.getResult(), false, getStoryIdByAnswer(scanResultBean.getResult()));
        }
    }
    private Dialog popupDialog;
    private ImageView compassIcon;
    private boolean isFinishPending;
    private boolean isAnswerShowing = false;

    public void setOnTaskDetailListener(OnTaskDetailListener listener) {
        this.taskDetailListener = listener;
    }

    /**
     * Every call resets the plot, submit and finish flags. The task and answering state change
     * only when the first argument is a TaskBean, and animateDisappear keeps its earlier value
     * unless a Boolean is given second.
     */
    @Override
    public void setParameters(Object... args) {
        this.isParamsSet = true;
        this.compassClicked = false;
        this.isPlotShown = false;
        this.isSubmitting = false;
        this.isFinishPending = false;
        if (args.length > 0 && args[0] instanceof TaskBean) {
            this.task = (TaskBean) args[0];
            this.answering = false;
        }

        if (args.length > 1 && args[1] instanceof Boolean) {
            this.animateDisappear = (Boolean) args[1];
        }

    }

    @Override
    public void onSuccess(String response, String url, int code) {
        super.onSuccess(response, url, code);
        if (url.startsWith("api/mobile/base-tasks/recordTips")) {
            // The tip content, score and avatar come from the task's own tips JSON. The response
            // provides only the code and message.
            String tips = this.task.getTips();
            if (!StringUtils.isEmpty(tips)) {
                try {
                    JSONObject object = new JSONObject(response);
                    int result = object.optInt("code");
                    String msg = object.optString("message");
                    JSONObject obj = new JSONObject(tips);
                    int score = obj.optInt("score");
                    String content = obj.optString("content");
                    String avater = obj.optString("avatar");
                    // Code 0 shows a confirm dialog with the score. Codes 200 and -100 show the
                    // content without a score. Any other code shows the server message as a toast.
                    if (result == 0) {
                        BasePopupView bpv = PopupUtils.tipConfirmDialog(this.getActivity(), 1, this.getTrip(), score, CommonUtil.getImagePath(avater, null, -1), content);
                        TextView confirm = bpv.getPopupContentView().findViewById(R.id.tv_tip_confirm);
                        confirm.setOnClickListener((view) -> {
                            bpv.dismiss();
                        });
                        TextView cancel = bpv.getPopupContentView().findViewById(R.id.tv_tip_cancel);
                        cancel.setOnClickListener((view) -> {
                            bpv.dismiss();
                        });
                    } else if (result != 200 && result != -100) {
                        ToastHelper.showCenterToast(msg);
                    } else {
                        PopupUtils.tipContentDialog(this.getActivity(), 1, this.getTrip(), CommonUtil.getImagePath(avater, null, -1), content);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (url.startsWith("api/mobile/base-task-finishstatus")) {
            // The literal body "null" is treated the same as an empty body and ignored.
            if (response != null && !"null".equals(response) && !"".equals(response)) {
                try {
                    JSONObject object = new JSONObject(response);
                    // A missing status counts as 1, which asks the server for the next story.
                    // Status 0 opens the returned story. Status -1 only closes a dialog that is
                    // still showing.
                    long status = object.optLong("status", 1L);
                    if (status == 0L) {
                        String storyId = object.optString("storyId", "");
                        this.checkPlotInfo(true, storyId);
                    } else if (status == 1L) {
                        HttpRequestHelper.getInstance().getTaskStoryGo(this.getTrip().getId(), this.getMyTeam().getId(), this);
                    } else if (status == -1L && this.dialog != null && this.dialog.isShowing()) {
                        this.dialog.dismiss();
                        this.dialog = null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (url.startsWith("api/mobile/story/getTaskStoryGo")) {
            try {
                JSONObject object = new JSONObject(response);
                // Any status other than 0, and any unparsable body, is handled as "no plot" so the
                // task flow continues.
                if (object.optLong("status", 1L) == 0L) {
                    String storyId = object.optString("storyId", "");
                    this.checkPlotInfo(true, storyId);
                } else {
                    this.plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
                }
            } catch (JSONException e) {
                this.plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
            }
        } else if (url.startsWith("api/mobile/location-tasks/getLocationTaskScore")) {
            try {
                JSONObject responseJSONObject = new JSONObject(response);
                // optInt returns 0 when errorCode is missing, so a response without that field is
                // treated as success.
                if (responseJSONObject.optInt("errorCode") == 0) {
                    this.playDisappearThenHide();
                    if (this.mFragmentAppearListener != null) {
                        this.mFragmentAppearListener.requestMapRefresh();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/base-tasks/userAnswer")) {
            try {
                JSONArray jsonArray = new JSONArray(response);
                int i = 0;
                // Every FINISH or INGORE entry hides the page, so a list with several such entries
                // calls playDisappearThenHide several times.
                for (int length = jsonArray.length(); i < length; i++) {
                    String result = jsonArray.getJSONObject(i).optString("taskResult");
                    if ("FINISH".equalsIgnoreCase(result) || "INGORE".equalsIgnoreCase(result)) {
                        this.playDisappearThenHide();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/base-tasks/clientCheckTask")) {
            // The submit lock is released and the timer restarted before parsing, so a malformed
            // response still leaves the screen answerable.
            this.answerSubmitting = false;
            if (this.taskDetailListener != null) {
                this.taskDetailListener.onTimerStart();
            }

            try {
                JSONObject resultObject = new JSONObject(response);
                String storyId = resultObject.optString("storyId");
                int score = resultObject.optInt("score");
                String result = resultObject.optString("taskResult");
                int errorCode = resultObject.optInt("errorCode");
                // A team that no longer exists ends handling here. No equipment, status or dialog
                // below is applied.
                if (errorCode == -1) {
                    ToastHelper.showCenterToast(this.getString(R.string.team_dismiss_intrip_msg));
                    this.mFragmentAppearListener.requestGoBackToMainActivity();
                    return;
                }

                // Equipment granted by the answer is added before the result is evaluated,
                // whatever the result turns out to be.
                JSONArray equip = resultObject.optJSONArray("equipFromTripTeamTask");
                if (equip != null) {
                    for (int i = 0; i < equip.length(); i++) {
                        JSONObject obj = (JSONObject) equip.get(i);
                        if (obj != null) {
                            MessageTeamBean.ActionBean value = TasktourApplication.h().fromJson(obj.toString(), MessageTeamBean.ActionBean.class);
                            this.addANewEquip(value);
                        }
                    }
                }

                if (resultObject.has("finishedCons")) {
                    JSONArray finishedCons = resultObject.optJSONArray("finishedCons");
                    if (finishedCons != null && finishedCons.length() > 0) {
                        TripBean trip = this.getTrip();
                        if (trip != null && trip.getLtWipNotLimit()) {
                            LocationTaskBean currentLocationTask = this.getCurrentLocationTask();
                            if (currentLocationTask != null) {
                                int baseTaskCount = currentLocationTask.getTriggerMode();
                                // Only trips with ltWipNotLimit and a location task whose trigger
                                // mode is 1 or 2 return to the map. The 500 ms delay lets the
                                // result handling below run first.
                                if (baseTaskCount == 1 || baseTaskCount == 2) {
                                    (new Handler()).postDelayed(() -> {
                                        if (this.mFragmentAppearListener != null) {
                                            this.mFragmentAppearListener.requestAppear("map", false, true);
                                        }
                                    }, 500L);
                                }
                            }
                        }
                    }
                }

                // An "overswer" result is rewritten to "finish" here, so every check below treats
                // it as a finished task, including the pre-task location switch.
                if ("overswer".equalsIgnoreCase(result)) {
                    result = "finish";
                }

                // After a finished or skipped pre-task, the current location task becomes the
                // trip's entry whose id equals this task's own location task id. If no entry
                // matches, the current one stays unchanged.
                if (this.task.isPreTask && ("finish".equalsIgnoreCase(result) || "ingore".equalsIgnoreCase(result))) {
                    List<LocationTaskBean> locationTaskBean = this.getTrip().getLocationTasks();
                    if (locationTaskBean != null && locationTaskBean.size() != 0) {
                        Iterator<LocationTaskBean> iterator = locationTaskBean.iterator();

                        while (iterator.hasNext()) {
                            LocationTaskBean lt = iterator.next();
                            if (lt.getId() == this.task.getMyLocationTaskId()) {
                                GameActivity.setCurrentLocationTask(lt);
                                break;
                            }
                        }
                    }
                }

                if ("error".equalsIgnoreCase(result)) {
                    if ("SELECTION".equals(this.task.type)) {
                        this.clearDragItemList();
                    }

                    if ("SELECTIONQA".equals(this.task.type)) {
                        this.resetQASelection();
                        this.updateQaSelectedViewList(null);
                    }

                    // The grid is reset only while it is visible.
                    if ("DIFF".equals(this.task.type) && this.radioGrid.getVisibility() == View.VISIBLE) {
                        this.radioGrid.resetAllItem();
                    }

                    // On a wrong answer with an alert, the device shakes and the dialog shows the
                    // score 200 ms later. Without an alert, the dialog shows a score of 0 and is
                    // posted for the next main-loop pass.
                    if (this.isShowAlert(false, storyId)) {
                        this.shake();
                        this.alertImage.postDelayed(() -> {
                            this.showAnswerResultDialog(false, score, UserInfoBean.getMyInfo().firstName, false, storyId, null, true);
                        }, 200L);
                    } else {
                        new Handler().postDelayed(() -> {
                            this.showAnswerResultDialog(false, 0L, UserInfoBean.getMyInfo().firstName, false, storyId, null, true);
                        }, 0L);
                    }

                    // Cleared so the player can answer again after an error.
                    this.answering = false;
                } else if ("finish".equalsIgnoreCase(result)) {
                    if (this.getTrip().getSyncUpload() == 1 && ("NEWAR".equalsIgnoreCase(this.task.type) || "AR".equalsIgnoreCase(this.task.type))) {
                        String trailFilePath;
                        if (this.getTrip() == null) {
                            trailFilePath = "0";
                        } else {
                            trailFilePath = String.valueOf(this.getTrip().getMyTripModelId());
                        }

                        // The recording is expected at Captures/<trip model id>/<task id>.mp4. If
                        // the trip is null, "0" is used as the folder name.
                        String filePath = this.mActivity.getExternalFilesDir("Captures").getPath() + "/" + trailFilePath + "/" + this.task.getId() + ".mp4";
                        if (FileUtils.isFileExists(filePath)) {
                            // A timestamp is appended so the file being uploaded gets a unique
                            // name. For example, task 42 gives "42_1700000000000.mp4". If the
                            // rename fails, the original path is uploaded instead.
                            String rename = this.task.getId() + "_" + System.currentTimeMillis() + ".mp4";
                            if (FileUtils.rename(filePath, rename)) {
                                filePath = this.mActivity.getExternalFilesDir("Captures").getPath() + "/" + trailFilePath + "/" + rename;
                            }

                            Intent intent = new Intent(this.mActivity, UploadARRecordFileService.class);
                            intent.putExtra("filePath", filePath);
                            intent.putExtra("tripId", this.getTrip().getId());
                            intent.putExtra("teamId", this.getMyTeam().getId());
                            intent.putExtra("taskId", this.task.getId());
                            intent.putExtra("ossUrl", this.getTrip().getOssUrl());
                            intent.putExtra("endPoint", this.getTrip().getEndPoint());
                            intent.putExtra("bucketName", this.getTrip().getBucketName());
                            this.mActivity.startService(intent);
                        }
                    }

                    // The status is set before the dialog or plot opens, so handlers triggered
                    // from them already see the task as finished.
                    this.task.setStatus("finish");
                    if (this.isShowAlert(true, storyId)) {
                        this.showAnswerResultDialog(true, score, UserInfoBean.getMyInfo().firstName, false, storyId, null, false);
                    } else {
                        this.checkPlotInfo(true, storyId);
                    }
                } else if ("overswer".equalsIgnoreCase(result)) {
                    ToastHelper.showCenterToast(this.getString(R.string.exceeded_number_answers));
                    this.answering = false;
                    this.playDisappearThenHide();
                    this.task.setStatus("finish");
                } else if ("ingore".equalsIgnoreCase(result)) {
                    this.task.setStatus("ingore");
                    String skipShowStoryId = this.task.getSkipShowStoryId();
                    // A skip story id other than "-1" shows that story and ends handling. The
                    // content-mode logic below runs only when there is no such story.
                    if (!"-1".equals(skipShowStoryId)) {
                        if (this.isShowAlert(true, skipShowStoryId)) {
                            this.showAnswerResultDialog(true, 0L, UserInfoBean.getMyInfo().firstName, true, skipShowStoryId, null, false);
                        } else {
                            this.checkPlotInfo(true, skipShowStoryId);
                        }
                        return;
                    }

                    if (this.getCurrentLocationTask() != null) {
                        int nextContentMode = this.getCurrentLocationTask().getContentMode();
                        // Modes 0 and 1 close this page. Modes 2 and 3 load the next base task of
                        // the same location. For any other mode nothing happens and answering
                        // stays set.
                        switch (nextContentMode) {
                            case 0:
                            case 1:
                                this.answering = false;
                                this.playDisappearThenHide();
                                break;
                            case 2:
                            case 3:
                                this.answering = false;
                                if (this.getTrip() != null && this.getMyTeam() != null) {
                                    HttpRequestHelper.getInstance().getNextBaseTask(this.getTrip(), this.getCurrentLocationTask().getId(), this.getMyTeam(), this.networkCallback);
                                } else {
                                    ToastHelper.showCenterToast(this.getString(R.string.line_info_error_back_retry));
                                }
                                break;
                        }
                    } else {
                        this.answering = false;
                        this.playDisappearThenHide();
                    }
                } else if ("trip-finish".equalsIgnoreCase(result)) {
                    this.answering = false;
                    // The two codes passed to onTripFinished tell a finished trip apart from an
                    // ended one.
                    this.mFragmentAppearListener.onTripFinished(10000);
                } else if ("trip-end".equalsIgnoreCase(result)) {
                    this.answering = false;
                    this.mFragmentAppearListener.onTripFinished(10003);
                } else if ("location_task_miss".equalsIgnoreCase(result)) {
                    this.answering = false;
                    this.mFragmentAppearListener.requestAppear("map", false, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        if (task != null && "STAMP".equals(task.getType())) {
            int action = event.getActionMasked();
            int pointerIndex = event.getActionIndex();
            int pointerId = event.getPointerId(pointerIndex);
            float x = event.getX(pointerIndex);
            float y = event.getY(pointerIndex);

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:

                    // 新的触点按下
                    pointerPositions.put(pointerId, new PointF(x, y));
                    break;
                case MotionEvent.ACTION_MOVE:

                    // 更新所有触点位置
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        int id = event.getPointerId(i);
                        PointF pos = pointerPositions.get(id);
                        // Only pointers recorded at their down event are moved. Unknown ids are
                        // ignored rather than added.
                        if (pos != null) {
                            pos.set(event.getX(i), event.getY(i));
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    // 触点抬起或取消
                    pointerPositions.clear();
                    // Lifting the last finger or cancelling re-arms the stamp check for the next
                    // press.
                    isAnswerShowing = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP:

                    // 单个触点抬起
                    pointerPositions.remove(pointerId);
                    break;
            }

            // The pattern is parsed again on every touch event. An answer check starts only when
            // exactly as many fingers are down as the pattern has points and no check is already
            // running for this press.
            List<PointF> allPoints = PointPatternUtils.parsePoints(mActivity, task.qaSelection);
            if (pointerPositions.size() == allPoints.size() && !isAnswerShowing) {
                // Set before any check so that further move events with the same finger count do
                // not submit again. It is cleared only when the last finger lifts or the gesture
                // is cancelled, on a shape mismatch, or on the permission failure below.
                isAnswerShowing = true;
                if (!canIAnswer()) {
                    // Cleared again, so every later event with the matching finger count shows
                    // this toast once more.
                    isAnswerShowing = false;
                    ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
                    return;
                }

                if (PointPatternUtils.isSameShape(allPoints, PointPatternUtils.toList(pointerPositions))) {
                    pointerPositions.clear();
                    SkinResourceLoader.setSkinImage(stampView, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getStampUi().getStampSelectedPath());
                    SoundManager.getInstance(mActivity).playSoundId(34);
                    Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(50);
                    try {
                        JSONObject answer = new JSONObject(task.getAnswer());
                        JSONArray array = answer.optJSONArray("qaList");
                        if (array != null && array.length() > 0) {
                            JSONObject obj = (JSONObject) array.get(0);
                            // Only the first qaList entry is sent. If qaList is missing or empty,
                            // nothing is submitted and isAnswerShowing stays set until the fingers
                            // lift.
                            checkAnswer(obj.optString("answer"), false, getFirstStoryId(true));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    isAnswerShowing = false;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void plotFinishOrNoPlot(PlotFinishOrNoPlotEvent event) {
        // Only appear mode 1 continues the flow. answering is cleared even when no appear listener
        // is set.
        if (event.getAppearMode() == 1) {
            this.answering = false;
            if (this.mFragmentAppearListener != null) {
                // A pre-task refreshes the map and closes this page. Otherwise the current
                // location task's content mode decides the next step, the same way as for a
                // skipped task.
                if (this.task.getIsPreTask()) {
                    this.mFragmentAppearListener.requestMapRefresh();
                    this.playDisappearThenHide();
                } else if (this.getCurrentLocationTask() != null) {
                    int contentMode = this.getCurrentLocationTask().getContentMode();
                    switch (contentMode) {
                        case 0:
                        case 1:
                            // Modes 0 and 1 announce the finished task on the bus before closing
                            // this page.
                            EventBus.getDefault().post(new TaskFinishEvent(this.task.getId()));
                            this.playDisappearThenHide();
                            break;
                        case 2:
                        case 3:
                            if (this.getTrip() != null && this.getMyTeam() != null) {
                                HttpRequestHelper.getInstance().getNextBaseTask(this.getTrip(), this.getCurrentLocationTask().getId(), this.getMyTeam(), this.networkCallback);
                            } else {
                                ToastHelper.showCenterToast(this.getString(R.string.line_info_error_back_retry));
                            }
                            break;
                    }
                } else {
                    // Without a current location task the flow cannot continue, so only an error
                    // toast is shown.
                    ToastHelper.showCenterToast(this.getString(R.string.location_info_error_back_retry));
                }
            }
        }
    }

    private boolean resultShown;

    /**
     * Handles an answer result. huodong_type picks the flow: "finish" skips tasks already done,
     * "readstory" records the chosen story, "error" shakes. Every path returns early when there is
     * no trip.
     */
    public void showAnswerResultDialog(final boolean answerResult, final long time, final String gameTag, final boolean cancel, final String chooseAnswer,final String huodong_type,final boolean isFinishTask) {
        if(getTrip() ==null){
            return;
        }

        if(huodong_type!=null){
            switch (huodong_type)
            {
                case "finish":

                    //如果已经完成了此任务，则跳过
                    if(isFinishTask){
                        return;
                    }

                    if(!isShowAlert(answerResult,chooseAnswer))
                    {
                        // A zero delay still runs the plot check only after this call has
                        // returned, on this thread's looper. The method then exits without showing
                        // any result dialog.
                        new Handler().postDelayed(() -> {
                            checkPlotInfoWithFinish(answerResult,chooseAnswer);
                        }, 0L);
                        return;
                    }
                    break;
                case "readstory":
                    if(!isShowAlert(answerResult,chooseAnswer))
                    {
                        new Handler().postDelayed(() -> {
                            checkPlotInfoSilently(answerResult,chooseAnswer);
                        }, 0L);
                        return;
                    }

                    if (!answerResult)
                    {
                        shake();
                    }

                    LocationTaskBean taskBean=getCurrentLocationTask();

                    //兼容多个地点，找到对应的地点任务
                    if(taskBean==null)
                    {
                        long currLocationTaskId=task.getMyLocationTaskId();
                        taskBean=getTrip().findLocationById(currLocationTaskId);
                    }

                    HttpRequestHelper.getInstance().recordStoryTaskGo(getTrip().getId(),getMyTeam().getId(),getTrip().getMyTripModelId(),taskBean.getId(),task.getId(),chooseAnswer,0,this);
                    break;
                // "error" only shakes, then falls through to the normal result dialog. A null or
                // unknown type also goes straight to the dialog.
                case "error":
                    shake();
                    break;
            }
        }

        // Only one dialog at a time: nothing is shown while a plot dialog or an earlier result
        // popup is visible.
        if( isShowPlotDialog()){
            return;
        }
        if(popupView != null && popupView.isShow()){
            return;
        }

        if (answerResult) {
            stopAudioVideo();

            if (task.getIsPreTask()) {
                // The clue counter is kept per trip id and clamped at zero, so a stored 0 stays 0
                // instead of going to -1.
                int cSize= MMKV.mmkvWithID("clue").decodeInt("clueSize_"+getTrip().getId(),0);
                cSize--;
                cSize = cSize>0? cSize:0;
                MMKV.mmkvWithID("clue").encode("clueSize_"+getTrip().getId(),cSize);
            }

            SoundManager.getInstance(getContext()).playSoundId(23);
            // When cancelled, the dialog gets 0 as the time instead of the elapsed time.
            popupView = PopupUtils.showTaskSuccessDialog(mActivity, getTrip().isTimeRace(), cancel ? 0 : time, "", 70, 25);
            SkinResourceLoader.setSkinBackground(popupView.findViewById(R.id.dialog_bac),SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getBacPath());
            SkinResourceLoader.setSkinBackground(popupView.findViewById(R.id.continueTv),SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getBtnPath());
            SkinResourceLoader.setSkinImage((ImageView)popupView.getRootView().findViewById(R.id.image_iv),SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getCorrectIconPath());
            SkinResourceLoader.setSkinImage((ImageView)popupView.getRootView().findViewById(R.id.scoreIv),SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getScoreIconPath());
            SkinResourceLoader.applySkinText((TextView)popupView.getRootView().findViewById(R.id.tv_content),SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getScoreText().getTextType(),SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getScoreText().getTextColor());

            // The plot dialog opens only after the success popup is dismissed, so the two never
            // overlap.
            popupView.getRootView().findViewById(R.id.continueTv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupView.dismiss();
                    //剧情弹窗
                    checkPlotInfo(true,chooseAnswer);
                }
            });
        } else {
            stopAudioVideo();
            SoundManager.getInstance(getContext()).playSoundId(24);
            popupView = PopupUtils.showTaskFailDialog(mActivity, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getFailUi().getBacPath(),SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getFailUi().getFailIconPath());
            // The fail popup is not dismissed here. The plot check follows after 1000 ms whatever
            // the user does.
            new Handler().postDelayed(() -> {
                checkPlotInfoNoFinish(chooseAnswer);
            }, 1*1000);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateIbeanconView(BeaconFind beaconfind) {
        // Once a beacon is found, scanning and the wave animation stop, and an empty answer is
        // submitted with the first story id.
        stopScan();
        beaconWaveView.stop();
        checkAnswer("", false,getFirstStoryId(true));
    }

    /**
     * 刷新任务详情页的音频UI
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTaskDetailAudioVideoEvent(UpdateTaskDetailAudioVideoBean bean){
        //停止视频, 重置视频UI
        Jzvd.goOnPlayOnPause();

        //停止音频
        if(audioView!=null && audioView.getCanAudioPlay())
        {
            audioView.pause();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wheelBeanEvent(WheelBean bean) {
        // Asks the views above the ScrollView not to intercept the current gesture, so the number
        // wheel keeps its drag.
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    private class GuessWordsAdapter extends BaseAdapter {

        List<String> chars;

        GuessWordsAdapter(String answer) {
            chars = new ArrayList<>();
            // The answer is split by code point, not by char, so a surrogate pair stays one tile.
            // "春天" gives two tiles in random order.
            answer.codePoints().forEach(this::addCodePoint);
            Collections.shuffle(chars);
        }

        private void addCodePoint(int codePoint) {
            String ch = new String(Character.toChars(codePoint));
            chars.add(ch);
        }

        @Override
        public int getCount() {
            return chars.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                TextView textView = new TextView(getContext());
                view = textView;
                SkinBean skinBean = SkinResourceLoader.getSkinBean();
                SkinResourceLoader.setSkinBackground(view, skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSpareNormalShowIconPath());

                view.setSelected(false);

                // Tile side is the screen width minus 84dp, split six ways and capped at 110px.
                // For example, 720px at density 2 gives (720 - 168) / 6 = 92px, while 1080px at
                // density 3 gives 138px, which is capped to 110px.
                int size = Math.min(110,(getContext().getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(getContext(), 84.0F)) /6);
                textView.setLines(1);
                textView.setTextSize(16);
                SkinResourceLoader.applySkinText(textView, skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextType(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextColor());
                textView.setGravity(Gravity.CENTER);
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));

                textView.setText(chars.get(i));

                View finalView = view;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click sound plays before the leader check, so non-leaders hear it
                        // too.
                        SoundManager.getInstance(mActivity).playSoundId(22);
                        // 检查是否为队长
                        if (!canIAnswer()) {
                            ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
                            return;
                        }

                        // Tapping toggles the tile. Selecting places its character, and
                        // unselecting removes it from the answer slots.
                        if (!finalView.isSelected()) {
                            finalView.setSelected(true);
                            SkinResourceLoader.setSkinBackground(finalView, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareSelectShowIconPath());
                            SkinResourceLoader.applySkinText((TextView) finalView, "", skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());
                            String character = ((TextView)v).getText().toString();

                            // When the slots are full, the answer is the trimmed slot texts joined
                            // in slot order, and the story id is looked up from that string.
                            if (isFinishQASelectionAnswer(character, (TextView) finalView, i)) {
                                // 上传结果的逻辑
                                StringBuilder answer = new StringBuilder();
                                for (TextView answerTextView : answerTextViews) {
                                    answer.append(answerTextView.getText().toString().trim());
                                }
                                checkAnswer(answer.toString(),false,getStoryIdByAnswer(answer.toString()));
                            }
                        } else {
                            finalView.setSelected(false);
                            SkinResourceLoader.setSkinBackground(finalView, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareNormalShowIconPath());
                            SkinResourceLoader.applySkinText((TextView) finalView, "", skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextColor());
                            removeSelectedWord((TextView) finalView);
                        }
                    }
                });
            }
            return view;
        }
    }

    private class DiffItemAdapter extends BaseAdapter {

        private List<DiffItemBean> items;

        DiffItemAdapter(List<DiffItemBean> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // The cell count is latticeType squared (3 gives 9), not the item count, so cells past
            // the end of items stay blank and get no layout params.
            return task.latticeType * task.latticeType;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = new RatateItemView(getContext());
                if (i < items.size()) {
                    ((RatateItemView) view).setImage(items.get(i));
                    // Widths from 428dp to 713dp are pinned to 428dp, and wider screens use 60% of
                    // 713dp; narrower screens keep their own width. At density 3 a 1080px screen
                    // stays 1080px, so with 3 columns each cell is 1080 * 0.78 / 3 = 280px.
                    int width = ScreenUtils.getScreenWidth();
                    //若超过手机宽度则最多取
                    int minWidth = XPopupUtils.dp2px(mActivity, 428.0F);
                    int maxWidth = XPopupUtils.dp2px(mActivity, 713.0F);
                    if (width >= minWidth && width <= maxWidth) {
                        width = minWidth;
                    } else if (width > maxWidth) {
                        width = (int) (maxWidth * 0.6);
                    }
                    int size = (int) (width * 0.78 / columnCount);
                    view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                }
            }
            return view;
        }
    }

    private class SelectionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null selection list shows zero rows.
            return task.getSelectionList() !=null? task.getSelectionList().size():0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            DragView dragView;
            if (view != null) {
                dragView = (DragView) view;
            } else {
                view = LayoutInflater.from(getContext()).inflate(R.layout.layout_drag_game_view, null);
                ImageView rightImg = view.findViewById(R.id.scroll_right_thumb);
                SkinBean skinBean = SkinResourceLoader.getSkinBean();
                SkinResourceLoader.setSkinBackground(view, skinBean.getTaskUi().getAnswerUi().getChoiceQuestionUi().getOptionBacImagePath());
                SkinResourceLoader.setSkinImage(rightImg, skinBean.getTaskUi().getAnswerUi().getChoiceQuestionUi().getRightSlipIconPath());
                dragView = (DragView) view;
            }
            // Each option is a JSON string with "qt" as its text and "storyId". A missing key
            // gives an empty string, and a parse failure leaves both null.
            String item = (String) task.getSelectionList().get(i);
            String content = null;
            String storyId = null;
            try {
                JSONObject object = new JSONObject(item);
                content = object.optString("qt");
                storyId = object.optString("storyId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Rows are recycled, so the drag state is reset and the text and listener are set
            // again on every bind.
            dragView.reset();
            dragView.setMidText(content);
            String finalStoryId = storyId;
            String finalContent = content;
            // Whether the drag is enabled is taken from canIAnswer() at bind time, so the leader
            // is checked again when the answer is submitted.
            dragView.setAnswerListener(new DragView.AnswerSubmitListener() {
                @Override
                public void onAnswerSubmit() {
                    SoundManager.getInstance(mActivity).playSoundId(22);

                    // 检查是否是队长在回答
                    if (!canIAnswer()) {
                        ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
                        return;
                    }

                    // The row position is passed with the text and story id.
                    checkSelectionAnswer(finalContent, finalStoryId,i);
                }
            },canIAnswer());

            addDragView(dragView);

            return view;
        }
    }
}
