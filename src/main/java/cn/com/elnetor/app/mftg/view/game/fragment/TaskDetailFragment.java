package cn.com.elnetor.app.mftg.view.game.fragment;
import android.app.Dialog;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.event.GameNewActivity;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.view.CommonAudioView;
import cn.com.elnetor.app.mftg.view.game.DragView;
import cn.com.elnetor.app.mftg.view.game.NumbersWheelView;
import cn.com.elnetor.app.mftg.view.plot.PlotBean;
import cn.com.elnetor.app.mftg.view.plot.PlotDialogFragment;
import cn.com.elnetor.app.mftg.view.plot.PlotFinishOrNoPlotEvent;
import cn.com.elnetor.app.mftg.view.plot.Story;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;
import com.tencent.mmkv.MMKV;
import compass.LocationInfo;
import app.net.RequestCallback;
import app.net.RequestHelper;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import androidx.annotation.NonNull;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.ExecutorHolder;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.view.IBeaconWaveView;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.game.different.DiffItemBean;
import cn.com.elnetor.app.mftg.view.game.different.ImagesUtil;
import cn.com.elnetor.app.mftg.view.game.different.RadioGridView;
import com.bumptech.glide.Glide;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListAdapter;
import cn.com.elnetor.app.mftg.activity.CustomCaptureActivity;
import cn.com.elnetor.app.mftg.activity.TakePhotoNewActivity;
import cn.com.elnetor.app.mftg.activity.UnityPlayerActivity;
import cn.com.elnetor.app.mftg.activity.VideoRecorderActivity;
import cn.com.elnetor.app.mftg.funbase.ArModel;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.LocaleUtils;
import cn.com.elnetor.app.mftg.view.TaskDetailJzvdStd;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskDetailListener;
import cn.jzvd.Jzvd;
import com.amap.api.maps.AMapUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import store.BundleStore;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import cn.com.elnetor.app.mftg.activity.JZMediaExo;
import cn.com.elnetor.app.mftg.funbase.AsideInfo;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.util.ImageCacheUtils;
import cn.com.elnetor.app.mftg.util.BoundedQueue;
import cn.com.elnetor.app.mftg.util.SoundPlayer;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.view.DragFloatActionView;
import cn.com.elnetor.app.mftg.view.dialog.AsideDialog;
import cn.com.elnetor.app.mftg.view.shapeofview.shapes.RoundRectView;
import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.util.XPopupUtils;
import com.lxj.xpopup.util.SmartGlideImageLoader;
import java.util.Arrays;
import com.lxj.xpopup.interfaces.OnImageViewerLongPressListener;
import com.lxj.xpopup.XPopup;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ScrollView;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.lxj.xpopup.impl.ConfirmPopupView;
import java.lang.reflect.Field;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import android.app.Activity;
import androidx.annotation.Nullable;
import cn.com.elnetor.app.mftg.util.ArSupportUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileUtils;
import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.graphics.PointF;
import android.os.Vibrator;
import android.util.SparseArray;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.funbase.RefreshTaskEvent;
import cn.com.elnetor.app.mftg.service.UploadARRecordFileService;
import cn.com.elnetor.app.mftg.util.PointSetMatcher;
import cn.com.elnetor.app.mftg.view.scan.ScanResultBean;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import cn.com.elnetor.app.mftg.funbase.BeaconFind;
import cn.com.elnetor.app.mftg.funbase.UpdateTaskDetailAudioVideoBean;
import cn.com.elnetor.app.mftg.funbase.WheelBean;
import cn.com.elnetor.app.mftg.view.dialog.CamerPermissionDialog;
import cn.com.elnetor.app.mftg.view.dialog.EquipNewDialog;
import cn.com.elnetor.app.mftg.view.dialog.SyntheticEquipDialog;
import cn.com.elnetor.app.mftg.view.game.different.RatateItemView;
import java.util.Collections;
import anim.Rotate3dAnimation;

public class TaskDetailFragment extends BaseGameFragment implements GameNewActivity.TouchListener, NumbersWheelView.OnNumberChangeListener, View.OnClickListener {

    private Dialog dialog;
    private EditText et_qa_answer;
    private TaskBean mTaskBean;


    private CommonAudioView audio_main_layout;
    private List<TextView> qaUnSelectedViewList;
    private List<TextView> qaSelectedViewList;
    private ImageView btn_qa_answer_submit;
    private List<DragView> mDragItemList;
    private ImageView compass_iv;
    private RelativeLayout compass_rl;
    private boolean compassPressed;
    private boolean waitingResult;


    private RelativeLayout ibeaconRl;

    private static String TAG = TaskDetailFragment.class.getName();
    public static int maxTime = 1200;

    public static double calcDistByRSSI(int rssi) {
        int iRssi = Math.abs(rssi);
        double power = (iRssi - 65) / (10 * 3.5);
        return Math.pow(10, power);
    }

    private RequestCallback nextTaskListener = new RequestCallback() {
        @Override
        public void onRequest(String url, boolean started, boolean silent) {

        }

        @Override
        public void onSuccess(String result, String url, int actionId) {
            if (url.startsWith("api/mobile/base-tasks/next")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errorCode = jsonObject.optInt("code");
                    if (errorCode == 0) {
                        JSONObject jsonObjectData = jsonObject.optJSONObject("data");
                        if (jsonObjectData != null) {
                            if (jsonObjectData.has("arModel")) {
                                jsonObjectData.put("arModel", jsonObjectData.optString("arModel"));
                            }
                            if (jsonObjectData.has("newARModel")) {
                                jsonObjectData.put("newARModel", jsonObjectData.optString("newARModel"));
                            }
                            TaskBean taskBean = TasktourApplication.getGson().fromJson(jsonObjectData.toString(), TaskBean.class);
                            taskBean.setStatus("unlock");
                            if ("STORY".equals(taskBean.type)) {
                                jumpAlonePlot(taskBean);
                                disappear();
                            } else {
                                if (mFragmentAppearListener != null) {
                                    mFragmentAppearListener.requestAppear("task_detail", false, true, taskBean);
                                }
                            }
                        } else {
                            RequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), TaskDetailFragment.this);
                        }
                    } else if (errorCode == 10000 || errorCode == 10003) {
                        RequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), TaskDetailFragment.this);
                    } else if (errorCode == 10005) {
                        disappear();
                        if (mFragmentAppearListener != null) {
                            new Handler().postDelayed(() -> mFragmentAppearListener.requestMapRefresh(), 100);
                        }
                    } else {
                        String s = jsonObject.optString("message");
                        ToastHelper.showCenterToast(s);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onBadNetwork(String url) {

        }

        @Override
        public void onError(String error, String url, int actionId) {

        }
    };

    public TaskDetailFragment() {
        GAME_VIEW_TAG = "task_detail";
    }

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (device.getAddress().equalsIgnoreCase(macAddress)) {
                        lqueue.offer(calcDistByRSSI(rssi));
                        double sumLength = 0;
                        for (double d : lqueue.getQueue()) {
                            sumLength += d;
                        }
                        ditance = sumLength / lqueue.size();
                    }

                }
            });
        }
    };

    private void checkBluetoothValid() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            new AlertDialog.Builder(mActivity).setTitle(getString(R.string.error)).setMessage(getString(R.string.device_not_support_bluetooth))
                    .create().show();
            return;
        }
        if (!adapter.isEnabled()) {
            new AlertDialog.Builder(mActivity).setTitle(getString(R.string.hint)).setMessage(getString(R.string.bluetooth_not_open)).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(mIntent, 1);
                }
            }).create().show();
        }
    }

    private long equipId;

    private void addANewEquip(MessageTeamBean.ActionBean actionBean) {
        if (actionBean == null) {
            return;
        }
        if (newEquipList == null) {
            newEquipList = new ArrayList<>();
        }
        if (newEquipList.contains(actionBean)) {
            return;
        }
        newEquipList.add(actionBean);
        if (mFragmentAppearListener != null) {
            mFragmentAppearListener.onNeedHelp(5);
        }
    }

    private void checkEquipDialogShow() {
        if (getTrip() == null || getDefaultTeamId() == null || getContext() == null) {
            return;
        }
        if (newEquipList != null && newEquipList.size() > 0) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            MessageTeamBean.ActionBean actionBean = newEquipList.remove(0);
            if (actionBean != null) {
                if (actionBean.compoundid != 0) {
                    SyntheticEquipDialog dialog = new SyntheticEquipDialog(getContext());
                    dialog.setTripAndTeam(getTrip(), getMyTeam());
                    dialog.setOnDismissListener(this::onEquipDialogDismiss);
                    dialog.setData(actionBean);
                    dialog.show();
                    equipDialog = dialog;
                } else {
                    if (equipId == 0) {
                        equipId = actionBean.getids.get(0);
                    } else {
                        if (equipId == actionBean.getids.get(0)) {
                            checkEquipDialogShow();
                            return;
                        }
                    }
                    EquipNewDialog dialog = new EquipNewDialog(getContext());
                    dialog.setTripAndTeam(getTrip(), getMyTeam());
                    dialog.setOnDismissListener(this::onEquipDialogDismiss);
                    dialog.setData(actionBean);
                    dialog.show();
                    equipDialog = dialog;
                }
            }
        } else {
            isWaitingUserAnswer = false;
            if (mFragmentAppearListener != null) {
                if (getCurrentLocationTask() != null) {
                    switch (getCurrentLocationTask().getContentMode()) {
                        case 0:
                        case 1:
                            disappear();
                            break;
                        case 2:
                        case 3:
                            if (getTrip() == null || getMyTeam() == null) {
                                ToastHelper.showCenterToast(getString(R.string.line_info_error_back_retry));
                                return;
                            }
                            RequestHelper.getInstance().getNextBaseTask(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), nextTaskListener);
                            break;
                    }
                } else {
                    ToastHelper.showCenterToast(getString(R.string.location_info_error_back_retry));
                }
            }
        }
    }

    private void checkAnswer(String answer, boolean ingore, String storyId) {
        if (waitingResult) return;
        JSONObject json = new JSONObject();
        try {
            if (getTrip() == null || getMyTeam() == null) {
                return;
            }
            TaskBean.AnswerResult answerResult;
            if (ingore) {
                answerResult = new TaskBean.AnswerResult();
                answerResult.status = "IGNORE";
                answerResult.score = 0;
            } else {
                answerResult = mTaskBean.checkAnswer(answer);
            }
            if (storyId != null) {
                if ("".equals(storyId) || "null".equals(storyId)) {
                    storyId = "-1";
                }
            } else {
                storyId = "-1";
            }
            if (answerResult != null) {
                if (storyId.contains("ra") && "ERROR".equalsIgnoreCase(answerResult.status)) {
                    ToastHelper.showCenterToast(getString(R.string.answer_format_error_back_retry));
                    return;
                }
                json.put("answer", answer);
                json.put("taskId", mTaskBean.id);
                json.put("teamId", getDefaultTeamId());
                json.put("tripId", getTrip().getId());
                json.put("taskStatus", answerResult.status);
                json.put("score", answerResult.score);
                json.put("storyId", storyId);
                waitingResult = true;
                RequestHelper.getInstance().checkClientTask(getTrip(), getMyTeam(), json, this);
            } else {
                ToastHelper.showCenterToast(getString(R.string.answer_incorrect_network_problem));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addDragItemList(DragView view) {
        if (mDragItemList == null) {
            mDragItemList = new ArrayList<>();
        }
        if (mDragItemList.contains(view)) {
            return;
        }
        mDragItemList.add(view);
        view.setOnQqClickListener(new DragView.OnQqClickListener() {
            @Override
            public void onQqClickL() {
                SoundManager.getInstance(mActivity).playSound(6);
                view.setVisibility(View.VISIBLE);
                resetDragItemList(view);
            }
        });
    }

    /**
     * 行程只允许队长答题时，只有队长可以答题
     */
    private boolean canIAnswer() {
        if (getTrip() == null || getMyTeam() == null) {
            return false;
        }
        if (getTrip().getLeaderOnlyFlag()) {
            if (!getMyTeam().amILeader()) {
                return false;
            }
        }
        return true;

    }

    /**
     * 根据storyId查找剧情并弹出剧情框，没有剧情时按需结束。
     *
     * @param finishIfNoPlot 没有剧情时是否发送结束事件
     */
    private void checkPlotInfo(boolean finishIfNoPlot, String storyId) {
        String storyJson = mTaskBean.getStoryInfo();
        if (storyJson != null && !"null".equals(storyJson) && !"".equals(storyJson) && storyId != null
                && mFragmentAppearListener != null) {
            try {
                PlotBean plotBean = new Gson().fromJson(storyJson, PlotBean.class);
                List<PlotBean.Ra> raList = plotBean.getRa();
                List<PlotBean.Wa> waList = plotBean.getWa();
                List<Story.Storys> storys = null;
                if (waList != null && waList.size() > 0) {
                    for (PlotBean.Wa wa : waList) {
                        if (wa.getStoryId().equals(storyId)) {
                            storys = wa.getStorys();
                            break;
                        }
                    }
                }
                //Ra中找到时覆盖Wa的结果
                boolean isRa = false;
                if (raList != null && raList.size() > 0) {
                    for (PlotBean.Ra ra : raList) {
                        if (ra.getStoryId().equals(storyId)) {
                            storys = ra.getStorys();
                            isRa = true;
                            break;
                        }
                    }
                }
                if (storys != null && storys.size() > 0) {
                    if (!isShowPlotDialog()) {
                        LocationTaskBean currentLocationTask = getCurrentLocationTask();
                        if (currentLocationTask == null) {
                            long myLocationTaskId = mTaskBean.getMyLocationTaskId();
                            currentLocationTask = getTrip().findLocationById(myLocationTaskId);
                        }
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        PlotDialogFragment plotDialogFragment = PlotDialogFragment.newInstance(storys, getTrip(), getMyTeam(), currentLocationTask, mTaskBean, storyId, 1, 1, isRa, mFragmentAppearListener, getParentFragmentManager());
                        new Handler().post(() -> showCheckedPlotDialog(plotDialogFragment));
                    }
                } else if (finishIfNoPlot) {
                    plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        if (finishIfNoPlot) {
            plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
        }
    }

    private void checkSelectionAnswer(String answer, String storyId, int index) {
        if (waitingResult) {
            return;
        }
        try {
            if (getTrip() == null || getMyTeam() == null) {
                return;
            }
            JSONArray qaList = new JSONObject(mTaskBean.getAnswer()).optJSONArray("qaList");
            if (qaList != null) {
                //选项下标按4个位置对齐到qaList
                JSONObject qaItem = qaList.getJSONObject(index - (4 - qaList.length()));
                String itemStoryId = qaItem.optString("storyId", "");
                String itemScore = qaItem.optString("score", "");
                TaskBean.AnswerResult result = new TaskBean.AnswerResult();
                if (itemStoryId.startsWith("ra")) {
                    result.status = "CORRECT";
                } else {
                    result.status = "ERROR";
                }
                result.score = Integer.parseInt(itemScore);
                String sendStoryId = storyId == null || "".equals(storyId) || "null".equals(storyId) ? "-1" : storyId;
                JSONObject params = new JSONObject();
                params.put("answer", answer);
                params.put("taskId", mTaskBean.id);
                params.put("teamId", getDefaultTeamId());
                params.put("tripId", getTrip().getId());
                params.put("taskStatus", result.status);
                params.put("score", result.score);
                params.put("storyId", sendStoryId);
                waitingResult = true;
                RequestHelper.getInstance().checkClientTask(getTrip(), getMyTeam(), params, this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void clearDragItemList() {
        if (mDragItemList == null) {
            return;
        }
        for (DragView dragView : mDragItemList) {
            dragView.resetDragState();
        }
    }

    private void clickCompassBtn() {
        SoundManager.getInstance(getContext()).playSound(22);
        compassPressed = true;
        compass_iv.clearAnimation();
        compass_rl.setVisibility(View.GONE);
        MMKV instance = MMKV.mmkvWithID("tip");
        instance.encode("USER_HELP_TASK_COMPASS_" + getTrip().getMyTripModelId(), true);
        if (mFragmentAppearListener != null) {
            if (mTaskBean != null) {
                if (mTaskBean.laititude != 0.0 && mTaskBean.longtitude != 0.0) {
                    //地图类型弹出罗盘
                    LocationInfo locationInfo = new LocationInfo();
                    locationInfo.currentLocation = getMyGps();
                    locationInfo.targetLocation = new LatLng(mTaskBean.laititude, mTaskBean.longtitude);
                    if (getCurrentLocationTask() != null) {
                        locationInfo.targetAddress = getCurrentLocationTask().getTitle();
                    }
                    if (StringUtils.isEmpty(mTaskBean.getDescription())) {//Task内容为空的情况下，使用默认标题
                        locationInfo.targetName = getString(R.string.new_mission);
                    } else {
                        locationInfo.targetName = mTaskBean.getDescription();
                    }
                    mFragmentAppearListener.requestAppear("task_compass", true, false, locationInfo);
                } else {
                    mFragmentAppearListener.onRequestAutoHideDialog(getString(R.string.compass_is_unable));
                }
            } else {
                ToastHelper.showCenterToast(getString(R.string.pls_back_get_data_again));
            }
        }
    }

    /**
     * 初始化qa答案。
     */
    private void initQA() {
        et_qa_answer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v.equals(et_qa_answer) && hasFocus) {
                    if (!canIAnswer()) {
                        ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
                        et_qa_answer.clearFocus();
                    }
                }
            }
        });


        btn_qa_answer_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(mActivity).playSound(22);
                if (!canIAnswer()) {
                    ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
                    return;
                }

                if (!CommonUtil.isFastClick(1000)) {
                    ToastHelper.showCenterToast(getString(R.string.click_too_frequently));
                    return;
                }
                String answer = et_qa_answer.getText().toString().trim();
                if (TextUtils.isEmpty(answer)) {
                    ToastHelper.showCenterToast(getString(R.string.pls_input_your_answer));
                    return;
                } else {
                    checkAnswer(answer, false, getStoryIdByAnswer(answer));
                }
            }
        });
    }

    private void initIbeacon() {
        startCircleScaleAnimation();
        ibeaconRl.setVisibility(View.VISIBLE);
    }

    /**
     * 获取第一个剧情对应的storyId。
     *
     * @param isStoryGroup true表示返回答对后的Ra中的storyId，false表示返回答错后的Wa中的storyId
     */
    private String getFirstStoryId(boolean isStoryGroup) {

        String storyJson = mTaskBean.getStoryInfo();
        Gson gson = new Gson();
        String storyId = null;
        if (storyJson != null && !"null".equals(storyJson) && !"".equals(storyJson)) {
            PlotBean plotBean = gson.fromJson(storyJson, PlotBean.class);
            if (isStoryGroup) {
                List<PlotBean.Ra> raList = plotBean.getRa();
                if (raList != null && raList.size() > 0) {
                    for (PlotBean.Ra ra : raList) {
                        storyId = ra.getStoryId();
                        break;
                    }

                }
            } else {
                List<PlotBean.Wa> waList = plotBean.getWa();
                if (waList != null && waList.size() > 0) {
                    for (PlotBean.Wa wa : waList) {
                        storyId = wa.getStoryId();
                        break;
                    }

                }
            }
        }
        return storyId;
    }

    /**
     * 根据输入的答案获取qaList中对应的storyId，找不到时取Wa中的第一个。
     */
    private String getStoryIdByAnswer(String answer) {
        String answerJson = mTaskBean.getAnswer();
        String storyId = null;
        try {
            JSONArray qaList = new JSONObject(answerJson).optJSONArray("qaList");
            if (qaList != null && qaList.length() > 0) {
                for (int i = 0; i < qaList.length(); i++) {
                    JSONObject qaItem = (JSONObject) qaList.get(i);
                    if (answer.equals(qaItem.optString("answer"))) {
                        storyId = qaItem.optString("storyId");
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


    /**
     * 判断是否需要显示弹框
     *
     * @param isStoryGroup true表示判断答对后的Ra，false表示判断答错后的Wa
     */
    private boolean isShowAlert(boolean isStoryGroup, String storyId) {
        String storyJson = mTaskBean.getStoryInfo();
        boolean isShowAlert = false;
        Gson gson = new Gson();
        if (storyJson != null && !"null".equals(storyJson) && !"".equals(storyJson)) {
            PlotBean plotBean = gson.fromJson(storyJson, PlotBean.class);

            boolean isHasStoryId = storyId != null && !"null".equals(storyId) && !"".equals(storyId);

            if (isStoryGroup) {
                List<PlotBean.Ra> raList = plotBean.getRa();
                if (raList != null && raList.size() > 0) {
                    for (PlotBean.Ra ra : raList) {
                        //没有storyId时取第一个的isShowAlert值
                        if (!isHasStoryId) {
                            isShowAlert = ra.isShowAlert();
                            break;
                        }
                        //如果storyId相同获取对应的isShowAlert值
                        if (ra.getStoryId().equals(storyId)) {
                            isShowAlert = ra.isShowAlert();
                            break;
                        }
                    }

                }
            } else {
                List<PlotBean.Wa> waList = plotBean.getWa();
                if (waList != null && waList.size() > 0) {
                    for (PlotBean.Wa wa : waList) {
                        //没有storyId时取第一个的isShowAlert值
                        if (!isHasStoryId) {
                            isShowAlert = wa.isShowAlert();
                            break;
                        }
                        //如果storyId相同获取对应的isShowAlert值
                        if (wa.getStoryId().equals(storyId)) {
                            isShowAlert = wa.isShowAlert();
                            break;
                        }
                    }

                }
            }
        }
        return isShowAlert;
    }

    /**
     * 把选中的字填入第一个空位，所有空位都填满时返回true。
     */
    private boolean isFinishQASelectionAnswer(String word, TextView wordView, int index) {
        Iterator<TextView> iterator = qaUnSelectedViewList.iterator();
        TextView filledView;
        while (true) {
            if (!iterator.hasNext()) {
                filledView = null;
                break;
            }
            filledView = iterator.next();
            if (filledView.getText().toString().isEmpty()) {
                filledView.setText(word);
                filledView.setTag(Integer.valueOf(index));
                wordView.setTag(Integer.valueOf(index));
                break;
            }
        }
        if (filledView == null) {
            return true;
        }
        if (!qaSelectedViewList.contains(filledView)) {
            filledView.setSelected(true);
            qaSelectedViewList.add(filledView);
        }
        return qaUnSelectedViewList.size() == qaSelectedViewList.size();
    }

    private boolean isShowPlotDialog() {
        Fragment fragment = (PlotDialogFragment) getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
        if (fragment == null) {
            return false;
        }
        if (fragment.isAdded()) {
            return fragment.isVisible();
        }
        return false;
    }

    private void pauseAudio() {
        if (audio_main_layout == null)
            return;
        audio_main_layout.pauseAudio();

    }

    /**
     * 根据storyId获取对应的剧情列表
     */
    private List<Story.Storys> getStoryList(String inputStoryId) {

        List<Story.Storys> storyList = null;
        if (inputStoryId == null || "".equals(inputStoryId) || "null".equals(inputStoryId)) {
            return null;
        }

        String storyJson = mTaskBean.getStoryInfo();
        Gson gson = new Gson();
        if (storyJson != null && !"null".equals(storyJson) && !"".equals(storyJson)) {
            boolean isStoryGroup = inputStoryId.contains("ra");
            PlotBean plotBean = gson.fromJson(storyJson, PlotBean.class);
            if (isStoryGroup) {
                List<PlotBean.Ra> raList = plotBean.getRa();
                if (raList != null && raList.size() > 0) {
                    for (PlotBean.Ra ra : raList) {
                        //如果storyId相同获取对应的剧情列表
                        if (ra.getStoryId().equals(inputStoryId)) {
                            storyList = ra.getStorys();
                            break;
                        }
                    }

                }
            } else {
                List<PlotBean.Wa> waList = plotBean.getWa();
                if (waList != null && waList.size() > 0) {
                    for (PlotBean.Wa wa : waList) {
                        //如果storyId相同获取对应的剧情列表
                        if (wa.getStoryId().equals(inputStoryId)) {
                            storyList = wa.getStorys();
                            break;
                        }
                    }

                }
            }
        }
        return storyList;
    }

    //跳转单独的Plot数据
    private void jumpAlonePlot(TaskBean taskBean) {
        String storyJson = taskBean.getStoryInfo();
        Gson gson = new Gson();
        PlotBean plotBean = gson.fromJson(storyJson, PlotBean.class);
        List<PlotBean.Ra> raList = plotBean.getRa();
        if (raList != null && raList.size() > 0) {
            List<Story.Storys> storys = raList.get(0).getStorys();
            String firstStoryId = raList.get(0).getStoryId();
            PlotDialogFragment plotDialogFragment = PlotDialogFragment.newInstance(storys, getTrip(), getMyTeam(), getCurrentLocationTask(), taskBean, firstStoryId, 2, 1, true, mFragmentAppearListener,getParentFragmentManager());
            new Handler().post(() -> showAlonePlotDialog(plotDialogFragment));
        }
    }

    private void onEquipDialogDismiss(DialogInterface dialogInterface) {
        checkEquipDialogShow();
    }

    private void showCheckedPlotDialog(PlotDialogFragment plotDialogFragment) {
        plotDialogFragment.show(getParentFragmentManager(), "PlotDialogFragment");
    }

    private void showAlonePlotDialog(PlotDialogFragment plotDialogFragment) {
        plotDialogFragment.show(getParentFragmentManager(), "PlotDialogFragment");
    }

    private static void dismissActivityResultPopup(BasePopupView popupView, View view) {
        popupView.dismiss();
    }

    private void onAnswerPopupConfirm(BasePopupView popupView, View view) {
        JSONObject params = new JSONObject();
        try {
            params.put("answer", "2");
            params.put("taskId", mTaskBean.id);
            params.put("teamId", getDefaultTeamId());
            params.put("tripId", getTrip().getId());
            RequestHelper.getInstance().recordTips(params, false, this);
            popupView.dismiss();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void dismissAnswerPopup(BasePopupView popupView, View view) {
        popupView.dismiss();
    }

    private void showFailedAnswerResult(int score, String storyId) {
        showAnswerResultDialog(false, score, UserInfoBean.getMyInfo().firstName, false, storyId, null, false);
    }

    private void checkPlotAfterAnswer(String storyId) {
        checkPlotInfo(false, storyId);
    }

    private void recheckPlotOnResult(boolean finishIfNoPlot, String storyId) {
        checkPlotInfo(finishIfNoPlot, storyId);
    }

    private void checkWrongPlotOnResult(String storyId) {
        checkPlotInfo(false, storyId);
    }

    private void checkPlotOnResult(boolean finishIfNoPlot, String storyId) {
        checkPlotInfo(finishIfNoPlot, storyId);
    }

    private static void dismissConfirmPopup(BasePopupView popupView, View view) {
        popupView.dismiss();
    }

    private void checkTaskPlot(String storyId) {
        checkPlotInfo(false, storyId);
    }

    private void onCompassClick(View view) {
        clickCompassBtn();
    }

    public static TaskDetailFragment newInstance() {
        return new TaskDetailFragment();
    }

    private void removeSelectedWord(TextView wordView) {
        for (TextView selectedView : qaSelectedViewList) {
            if (!selectedView.getText().toString().isEmpty() && selectedView.getTag() != null && wordView.getTag() != null
                    && selectedView.getTag().equals(wordView.getTag())) {
                selectedView.setText("");
                selectedView.setSelected(false);
                qaSelectedViewList.remove(selectedView);
                break;
            }
        }
    }

    private void resetDragItemList(DragView exceptView) {
        if (mDragItemList == null) {
            return;
        }
        for (DragView dragView : mDragItemList) {
            if (dragView != exceptView) {
                dragView.resetDragState();
            }
        }
    }

    private void resetQASelection() {
        if (qaUnSelectedViewList != null && qaSelectedViewList != null) {
            for (TextView textView : qaUnSelectedViewList) {
                textView.setVisibility(View.VISIBLE);
                textView.setText("");
                qaSelectedViewList.remove(textView);
            }
        }
    }

    private void scaleTo(View view, float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    private boolean afterAsideShowed;
    private RadioGridView pic_selector;
    private GridView qa_selector;
    private int photohuntColumns;
    private RelativeLayout task_detail_gridview_layer;
    private RelativeLayout answer_qa_selection_layer;
    private TextView tv_test_answer;
    private List<TextView> initialTextViewList;
    private ImageView cover_img;
    private RelativeLayout rl_top_score;
    private IBeaconWaveView waveView;
    /**
     * Starting at 0 means the waves use the default 1200 ms until a distance above
     * discover_diatance is set.
     */
    private double ditance = 0;
    /**
     * This field is static, so its value is shared by every instance of this fragment.
     */
    public static double discover_diatance;
    private List<DiffItemBean> diffItemBeanArrayList;
    private PictureSelectorAdapter pictureSelectorAdapter;
    private List<MessageTeamBean.ActionBean> newEquipList;
    private View wrong_shake_view;


    /**
     * 调整皮肤相关的背景
     */
    private void setBgDrawable(@NonNull TextView qaAnswerText, String drawableIdSelected, String drawableIdSelected2, String drawableIdSelected3, String drawableIdUnselected) {
        //1. 获取当前是哪个皮肤
        int currentSkinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
        //2 .搞一个容器装要改变状态的图片
        Drawable btn_normal = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + currentSkinId + "/UI_config" + drawableIdUnselected));
        Drawable btn_pressed = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + currentSkinId + "/UI_config" + drawableIdSelected));
        Drawable btn_focused = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + currentSkinId + "/UI_config" + drawableIdSelected2));
        Drawable btn_unable = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + currentSkinId + "/UI_config" + drawableIdSelected3));

        //3、把这个容器放到StateListDrawable里
        StateListDrawable drawable = new StateListDrawable();
        //4.当按钮处于被按下或选中状态时，显示btn_pressed背景图
        drawable.addState(new int[]{android.R.attr.state_pressed}, btn_pressed);
        // The selected state uses the same image as the pressed state.
        drawable.addState(new int[]{android.R.attr.state_selected}, btn_pressed);
        //5.当按钮获得焦点状态时，显示btn_focused背景图
        drawable.addState(new int[]{android.R.attr.state_focused}, btn_focused);
        //6.当按钮不可用时，显示btn_unable背景图
        drawable.addState(new int[]{-android.R.attr.state_enabled}, btn_unable);
        //7. 默认状态
        drawable.addState(new int[]{}, btn_normal);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds have to be set
        // first. Here that is a 40dp by 2dp strip under the text.
        drawable.setBounds(0,0, DensityUtil.dp2px(mActivity, 40),DensityUtil.dp2px(mActivity, 2));
        qaAnswerText.setCompoundDrawables(null, null, null, drawable);
    }

    /**
     * 任务详情页可点击放大和缩小的view
     */
    private void setCanZoomView(View view) {
        if (view != null) {
            view.setOnTouchListener(new View.OnTouchListener() {
                boolean cancelled = false;
                Rect rect = new Rect();

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The listener returns false for every event, so clicks and other touch
                    // handling on the view still receive the gesture.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            // The rect is filled once, in the view's own coordinates, which match
                            // event.getX and event.getY.
                            if (rect.isEmpty()) {
                                v.getDrawingRect(rect);
                            }
                            // When the finger leaves the view, the scale is restored at once and
                            // UP is told to skip it. The flag is then reset on UP so the next
                            // gesture starts clean.
                            if (!rect.contains((int) event.getX(), (int) event.getY())) {
                                scaleTo(v, 1.0f);
                                cancelled = true;
                            }
                            break;
                        case MotionEvent.ACTION_DOWN:
                            scaleTo(v, 0.9f);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            if (!cancelled) {
                                scaleTo(v, 1.0f);
                            } else {
                                cancelled = false;
                            }
                            break;
                    }
                    return false;
                }
            });
        }
    }


    /**
     * 设置ibeacon雷达波
     */
    private void setIbeaconWave() {
        long time = 1200;
        // The curve is fitted for 0 to 20 m and turns negative beyond, so a farther beacon counts as 20 m.
        double fitted = Math.min(ditance, 20);
        if (ditance > discover_diatance) {
            // Beyond the discover distance the wave period follows a downward parabola in the
            // distance, in milliseconds. For example, a distance of 10 gives 1200 ms, the same as
            // the default, and a distance of 15 gives about 939 ms. Keep this formula identical to
            // the one in startCircleScaleAnimation so both waves run at the same pace.
            time = (long) ((-0.010412328196584757 * fitted * fitted + fitted * 0.2082465639316951 + 0.15876718034152437) * 1000);
        }
        waveView.setSpeed((int) time);
        waveView.setDuration(time);
        waveView.start();
        ibeaconRl.setVisibility(View.VISIBLE);
    }

    /**
     * 设置随机填字类型的界面
     */
    private void setQASelection() {

        // With no selection content or no answers, a toast is shown and the answer layer stays
        // hidden.
        if (StringUtils.isEmpty(mTaskBean.qaSelection)) {
            ToastHelper.showCenterToast(getString(R.string.qaSelection_content_empty));
            return;
        }

        if (mTaskBean.getTaskAnswers() == null || mTaskBean.getTaskAnswers().size() == 0) {
            ToastHelper.showCenterToast(getString(R.string.qaSelection_answer_empty));
            return;
        }

        answer_qa_selection_layer.setVisibility(View.VISIBLE);
        qa_selector.setAdapter(new QaSelectorAdapter(mTaskBean.qaSelection));
        // All three lists are created together, so checking two of them is enough to know whether
        // they exist.
        if (qaUnSelectedViewList == null || qaSelectedViewList == null) {
            qaUnSelectedViewList = new ArrayList<>();
            qaSelectedViewList = new ArrayList<>();
            initialTextViewList = new ArrayList<>();
        }
        qaUnSelectedViewList.clear();
        qaSelectedViewList.clear();
        initialTextViewList.clear();
        initialTextViewList.add(rootView.findViewById(R.id.answer_text1));
        initialTextViewList.add(rootView.findViewById(R.id.answer_text2));
        initialTextViewList.add(rootView.findViewById(R.id.answer_text3));
        initialTextViewList.add(rootView.findViewById(R.id.answer_text4));
        initialTextViewList.add(rootView.findViewById(R.id.answer_text5));
        SkinBean skinBean = SkinResourceLoader.getSkinBean();
        //设置答案格子的背景
        setBgDrawable(rootView.findViewById(R.id.answer_text1), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getUnSelectShowIconPath());
        setBgDrawable(rootView.findViewById(R.id.answer_text2), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getUnSelectShowIconPath());
        setBgDrawable(rootView.findViewById(R.id.answer_text3), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getUnSelectShowIconPath());
        setBgDrawable(rootView.findViewById(R.id.answer_text4), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getUnSelectShowIconPath());
        setBgDrawable(rootView.findViewById(R.id.answer_text5), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getUnSelectShowIconPath());

        //设置文字颜色
        SkinResourceLoader.applySkinTextStyle(rootView.findViewById(R.id.answer_text1), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextType(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());
        SkinResourceLoader.applySkinTextStyle(rootView.findViewById(R.id.answer_text2), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextType(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());
        SkinResourceLoader.applySkinTextStyle(rootView.findViewById(R.id.answer_text3), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextType(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());
        SkinResourceLoader.applySkinTextStyle(rootView.findViewById(R.id.answer_text4), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextType(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());
        SkinResourceLoader.applySkinTextStyle(rootView.findViewById(R.id.answer_text5), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextType(), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());


        SkinResourceLoader.setSkinImage(rootView.findViewById(R.id.deleteIv), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getDeleteIconPath());

        // Every box is first hidden and emptied, so boxes beyond the answer length stay GONE and
        // are never added to the unselected list.
        for (TextView textView : initialTextViewList) {
            textView.setText("");
            textView.setVisibility(View.GONE);
        }

        // 答案格子数量取第一个答案的长度
        int r = 0;
        Iterator<String> iterator = mTaskBean.getTaskAnswers().keySet().iterator();
        if (iterator.hasNext()) {
            r = iterator.next().length();
        }
        for (int i = 0; i < r; i++) {
            TextView textView = initialTextViewList.get(i);
            textView.setVisibility(View.VISIBLE);
            qaUnSelectedViewList.add(textView);
        }

        for (TextView qatext : qaUnSelectedViewList) {
            qatext.setVisibility(View.VISIBLE);
            qatext.setText("");
            // setOnClickListener replaces any earlier listener, so calling this method again does
            // not stack click handlers.
            qatext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    qatext.setText("");
                    updateQaSelectedViewList(qatext);
                }
            });
        }


        rootView.findViewById(R.id.deleteIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete clears the most recently added entry in qaSelectedViewList; with no
                // entries it does nothing.
                if (qaSelectedViewList.size() > 0) {
                    TextView textView = qaSelectedViewList.get(qaSelectedViewList.size() - 1);
                    textView.setText("");
                    updateQaSelectedViewList(textView);
                }


            }
        });


    }


    /**
     * 切换任务
     */
    private void setTask(TaskBean currentTask) {
        if (currentTask == null) {
            return;
        }
        // A scan left from an earlier IB task is stopped; updateView starts it again for an IB task.
        if (adapter != null) {
            handler.removeCallbacks(startScan);
            stopScan();
        }
        // Reopening the same task id clears the pending equipment list. The current task's id is
        // assumed to be non-null.
        if (mTaskBean != null && mTaskBean.getId().equals(currentTask.getId())) {
            if (newEquipList != null) {
                newEquipList.clear();
            }
        }
        mTaskBean = currentTask;

        // Reset so the aside can be shown again for the new task.
        afterAsideShowed = false;
        updateView();
    }

    /**
     * 拼图类型
     */
    private void setTypeDiff(boolean isShow) {
        if (isShow) {
            cover_img.setVisibility(View.GONE);
            task_detail_gridview_layer.setVisibility(View.VISIBLE);
            rl_top_score.setBackgroundResource(R.drawable.common_circle_4_top_history_bg);
            // Without an image or a lattice type the grid layer stays visible but empty.
            if (mTaskBean.img == null || mTaskBean.latticeType == 0) {
                return;
            }
            // This runs on the executor because Glide's submit().get() blocks until the image is
            // loaded, which must not happen on the main thread.
            ExecutorHolder.execute2(() -> {
                try {
                    Bitmap bitmap = CommonUtil.drawableToBitmap(Glide.with(getContext()).load(CommonUtil.getImagePath(mTaskBean.img, null, -1)).submit().get());
                    diffItemBeanArrayList = ImagesUtil.createInitBitmaps(mTaskBean.latticeType, bitmap, getContext());
                    if (diffItemBeanArrayList == null) {
                        return;
                    }
                    pictureSelectorAdapter = new PictureSelectorAdapter(diffItemBeanArrayList);

                    // The adapter and column count are posted back through the view so they are
                    // applied on the UI thread, 100 ms later.
                    pic_selector.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pic_selector.setBackgroundResource(R.color.transparent);
                            pic_selector.setNumColumns(photohuntColumns);
                            pic_selector.setAdapter(pictureSelectorAdapter);
                        }
                    }, 100);
                    pic_selector.setOnRadioItemClickListener(new RadioGridView.OnRadioItemClickListener() {
                        @Override
                        public void onItemClick(boolean status, int id) {
                            if (!canIAnswer()) {
                                ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
                                return;
                            }
                            // A false status means the item was not selected, so nothing is
                            // checked.
                            if (!status) {
                                return;
                            }
                            // When isFastClick(1000) reports false, the tap is refused with the
                            // too-frequent toast and no answer is sent.
                            if (!CommonUtil.isFastClick(1000)) {
                                ToastHelper.showCenterToast(getString(R.string.click_too_frequently));
                                return;
                            }
                            // Grid item ids start at 0 while answers start at "1", so id 0 is
                            // checked as answer "1".
                            checkAnswer(String.valueOf(id + 1), false, getStoryIdByAnswer(String.valueOf(id + 1)));
                        }
                    }, canIAnswer());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            });
        } else {
            task_detail_gridview_layer.setVisibility(View.GONE);
            rl_top_score.setBackgroundResource(R.drawable.common_circle_4_top_history_bg);

        }
    }


    /**
     * 过程型动效
     */
    private void startCircleScaleAnimation() {
        // dp2px needs a context, so nothing happens once the fragment is detached.
        if (getContext() == null) {
            return;
        }

        long time = 1200;
        // The curve is fitted for 0 to 20 m and turns negative beyond, so a farther beacon counts as 20 m.
        double fitted = Math.min(ditance, 20);
        if (ditance > discover_diatance) {
            // This is the same distance-to-period formula as in setIbeaconWave. For example, a
            // distance of 10 gives 1200 ms and a distance of 15 gives about 939 ms.
            time = (long) ((-0.010412328196584757 * fitted * fitted + fitted * 0.2082465639316951 + 0.15876718034152437) * 1000);
        }
        waveView.setInitialRadius(DensityUtil.dp2px(getContext(), 10));
        waveView.setMaxRadius(DensityUtil.dp2px(getContext(), 200));
        waveView.setColor(Color.parseColor("#35A58D"));
        waveView.setCenterColor(Color.parseColor("#35A58D"));
        waveView.setStyle(Paint.Style.FILL);
        waveView.setSpeed((int) time);
        waveView.setDuration(time);
        // Only start when idle, so repeated calls update the settings without restarting a running
        // wave.
        if (!waveView.mIsRunning) {
            waveView.start();
        }
    }




    /**
     * 震动效果
     */
    private void shake() {
        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim);
        shake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The wrong-answer overlay is visible only while the shake animation on the root
                // view runs.
                wrong_shake_view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                wrong_shake_view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rootView.startAnimation(shake);

    }


    /**
     * 做测试时可以查看答案分值
     */
    private void showAnswer() {
        // These task types have no answers to show, so the test answer view is hidden and cleared.
        if ("PICTURE".equals(mTaskBean.type) || "VIDEO".equals(mTaskBean.type)
                || "AR".equals(mTaskBean.type) || "NEWAR".equals(mTaskBean.type)
                || "SIGNIN".equals(mTaskBean.type)) {
            tv_test_answer.setVisibility(View.GONE);
            tv_test_answer.setText("");
            return;
        }
        if (mTaskBean.getTaskAnswers() != null
                && mTaskBean.getTaskAnswers().size() > 0) {
            String text = "";
            text += getString(R.string.answer);
            text += " : ";
            text += getString(R.string.score);
            text += "\n";
            // Entries with an empty key or a null value are skipped. For example, {"ABC": 10}
            // produces the header line followed by "ABC : 10".
            for (Map.Entry<String, ?> entry : mTaskBean.getTaskAnswers().entrySet()) {
                if (StringUtils.isEmpty(entry.getKey()))
                    continue;
                if (entry.getValue() == null)
                    continue;

                text += entry.getKey();
                text += " : ";
                text += entry.getValue();
                text += "\n";
            }
            if (tv_test_answer != null) {
                tv_test_answer.setVisibility(View.VISIBLE);
                tv_test_answer.setText(text);
            }
        } else {
            if (tv_test_answer != null) {
                tv_test_answer.setVisibility(View.GONE);
                tv_test_answer.setText("");
            }
        }

    }



    /**
     * 弹出确定弹窗
     */
    private void showConfirmDialog() {
        BasePopupView dialog = PopupUtils.showContentCopyBtn(mActivity, "", getString(R.string.pls_skip_task),
                165,
                68);
        // The left button is hidden, so the single right button only closes the dialog.
        TextView tv_left = dialog.findViewById(R.id.tv_left);
        TextView tv_right = dialog.findViewById(R.id.tv_right);
        tv_left.setVisibility(View.GONE);
        tv_right.setText(R.string.get_it);
        tv_right.setOnClickListener(v -> dialog.dismiss());
    }




    private TaskDetailJzvdStd jz_video;
    private boolean isWaitingUserAnswer;
    private boolean isNeedModelLocation;

    private OnTaskDetailListener mOnTaskDetailListener;
    private BluetoothAdapter adapter;

    /**
     * Audio is stopped only when the audio view reports it can play. Jzvd.goOnPlayOnPause is
     * static and is called only when this fragment has a video view.
     */
    private void stopAudioVideo() {
        if (audio_main_layout != null && audio_main_layout.getCanAudioPlay()) {
            audio_main_layout.stopAudio();
        }
        if (jz_video != null) {
            Jzvd.goOnPlayOnPause();
        }
    }

    private void stopScan() {
        this.adapter.stopLeScan(leScanCallback);
    }

    private void toDoTask() {
        // The click sound plays before the guards, so it is heard even when the method
        // returns early.
        SoundManager.getInstance(getContext()).playSound(22);
        if (getTrip() == null || getContext() == null || getMyTeam() == null || getDefaultTeamId() == null) {
            return;
        }
        // When canIAnswer() is false, the user gets a toast and the waiting flag is not set.
        if (!canIAnswer()) {
            ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
            return;
        }
        // The flag is set before any task type is dispatched. Only the AR permission refusal and a
        // failed picture upload clear it here. VOICE, TIPS, ENDDING, PHOTOHUNT and unknown types
        // leave it set without launching anything.
        isWaitingUserAnswer = true;
        switch (mTaskBean.type) {
            case "PICTURE":
                XXPermissions.with(this)
                        .permission("android.permission.CAMERA")
                        .permission("android.permission.READ_EXTERNAL_STORAGE")
                        .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                if (!allGranted) {
                                    return;
                                }
                                // An empty description falls back to the generic new-mission title
                                // for the upload.
                                if (TextUtils.isEmpty(mTaskBean.description)) {
                                    TakePhotoNewActivity.setUploadParams("" + getTrip().getId(), "" + getDefaultTeamId(),
                                            getContext().getString(R.string.new_mission), getTrip().getOssUrl(), getTrip().getEndPoint(), getTrip().getBucketName());
                                } else {
                                    TakePhotoNewActivity.setUploadParams("" + getTrip().getId(), "" + getDefaultTeamId(), mTaskBean.description,
                                            getTrip().getOssUrl(), getTrip().getEndPoint(), getTrip().getBucketName());
                                }

                                // The upload parameters and the listener are set statically on
                                // TakePhotoNewActivity, so they must be set before launch.
                                TakePhotoNewActivity.setOnPictureUpLoadListener(new TakePhotoNewActivity.PictureUploadListener() {

                                    @Override
                                    public void OnPictureUpLoad(boolean isSuccess, String path) {
                                        // When no task-detail listener is attached, the upload
                                        // result is ignored and the waiting flag is left
                                        // unchanged.
                                        if (null != mOnTaskDetailListener) {
                                            if (isSuccess) {
                                                // true is passed to getFirstStoryId on the success
                                                // path and false on the failure path, as in the
                                                // sign-in branch.
                                                checkAnswer(path, false, getFirstStoryId(true));
                                            } else {
                                                isWaitingUserAnswer = false;
                                                ToastHelper.showCenterToast(getString(R.string.picture_upload_failed));
                                            }
                                        }
                                    }
                                });
                                TakePhotoNewActivity.launch(getContext(), 1, getTrip().getMyTripModelId(), getTrip().getSyncUpload());
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                                PopupUtils.showPermissionRefuseDialog(getActivity(), permissions, never);
                            }
                        });
                break;
            case "QR":
                XXPermissions.with(this)
                        .permission("android.permission.CAMERA")
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                if (!allGranted) {
                                    return;
                                }
                                Intent intent = new Intent(mActivity, CustomCaptureActivity.class);
                                // SOURCE tells the scanner which screen started it.
                                intent.putExtra("SOURCE", TaskDetailFragment.class.getSimpleName());
                                startActivity(intent);
                                mActivity.overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.fake_anim);
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                                PopupUtils.showPermissionRefuseDialog(getActivity(), permissions, never);
                            }
                        });
                break;
            case "AR":
            case "NEWAR":
                // A missing host activity stops the AR flow before any permission prompt is shown.
                if (mActivity == null) {
                    ToastHelper.showCenterToast(getString(R.string.back_retry));
                    return;
                }
                XXPermissions.with(this)
                        .permission("android.permission.CAMERA")
                        .permission("android.permission.READ_EXTERNAL_STORAGE")
                        .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                if (!allGranted) {
                                    isWaitingUserAnswer = false;
                                    return;
                                }
                                String android_arFiles;
                                String arModel = mTaskBean.getArModel();
                                if (StringUtils.isEmpty(arModel)) {
                                    ToastHelper.showCenterToast(getString(R.string.ar_info_empty));
                                    return;
                                }
                                try {
                                    ArModel model;
                                    JSONObject m = new JSONObject(arModel);
                                    JSONArray android_ar = m.optJSONArray("androidArFiles");
                                    JSONArray ios_ar = m.optJSONArray("iosArFiles");
                                    if (android_ar != null) {
                                        m.put("androidArFiles", android_ar.toString());
                                    }
                                    if (ios_ar != null) {
                                        m.put("iosArFiles", ios_ar.toString());
                                    }
                                    model = new Gson().fromJson(m.toString(), ArModel.class);
                                    String assetsInfo = model.getAssetsInfo();
                                    // The literal text "null" is rejected along with null and the
                                    // empty string, because the server value may be stored as that
                                    // word.
                                    if (assetsInfo == null || "".equals(assetsInfo) || "null".equals(assetsInfo)) {
                                        ToastHelper.showCenterToast(getString(R.string.pls_check_ar_task));
                                        return;
                                    }
                                    android_arFiles = model.getAndroidArFiles();
                                    ArrayList<String> strings = new ArrayList<>();
                                    JSONArray jsonArray = new JSONArray(android_arFiles);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        strings.add(CommonUtil.getImagePath(jsonArray.get(i).toString(), null, -1));
                                    }
                                    // An empty Android resource list is refused before the AR
                                    // screen starts.
                                    if (strings.size() <= 0) {
                                        ToastHelper.showCenterToast(getString(R.string.pls_check_ar_task_resource_empty));
                                        return;
                                    }
                                    JSONObject jsonObject = new JSONObject(assetsInfo);
                                    String scanMode = jsonObject.optString("scanMode");
                                    // With model location on, each known scan mode gets its
                                    // "Collect" variant. Modes not listed pass through unchanged.
                                    // Matching ignores case, but the values written back always
                                    // use this fixed casing.
                                    if (isNeedModelLocation) {
                                        if ("MegaTrack".equalsIgnoreCase(scanMode)) {
                                            jsonObject.put("scanMode", "MegaTrackCollect");
                                        } else if ("ImageTrack".equalsIgnoreCase(scanMode)) {
                                            jsonObject.put("scanMode", "ImageTrackCollect");
                                        } else if ("SMapTrack".equalsIgnoreCase(scanMode)) {
                                            jsonObject.put("scanMode", "SMapTrackCollect");
                                        } else if ("PlaneTrack".equalsIgnoreCase(scanMode)) {
                                            // For plane tracking the flags stored under
                                            // "supportARInfo" pick the backend: ARCore first, then
                                            // AR Engine, otherwise motion tracking.
                                            boolean isSupportARCore = MMKV.mmkvWithID("supportARInfo").decodeBool("supportARCore");
                                            boolean isSupportAREngine = MMKV.mmkvWithID("supportARInfo").decodeBool("supportAREngine");

                                            jsonObject.put("scanMode", isSupportARCore ? "PlaneTrackCollect" : isSupportAREngine ?
                                                    "PlaneAREngineTrackCollect" : "PlaneMotionTrackCollect");
                                        } else if ("ImageMotionTrack".equalsIgnoreCase(scanMode)) {
                                            jsonObject.put("scanMode", "ImageMotionTrackCollect");
                                        }
                                    } else {
                                        // Without model location only PlaneTrack is rewritten. For
                                        // example, "planetrack" with neither flag set becomes
                                        // "PlaneMotionTrack", and with only the AR Engine flag it
                                        // becomes "PlaneAREngineTrack".
                                        if ("PlaneTrack".equalsIgnoreCase(scanMode)) {
                                            boolean isSupportARCore = MMKV.mmkvWithID("supportARInfo").decodeBool("supportARCore");
                                            boolean isSupportAREngine = MMKV.mmkvWithID("supportARInfo").decodeBool("supportAREngine");

                                            jsonObject.put("scanMode",
                                                    !isSupportARCore ? (isSupportAREngine ? "PlaneAREngineTrack" : "PlaneMotionTrack") : "PlaneTrack");
                                        }
                                    }

                                    long myTripModelId = getTrip() == null ? 0 : getTrip().getMyTripModelId();
                                    jsonObject.put("lineID", myTripModelId);
                                    jsonObject.put("taskID", mTaskBean.getId());

                                    // useCapture defaults to true and is only added when the
                                    // task's assets info leaves it out.
                                    if (!jsonObject.has("useCapture")) {
                                        jsonObject.put("useCapture", true);
                                    }

                                    jsonObject.put("lang", LocaleUtils.getLocaleCode());
                                    String assetsInfoJson = jsonObject.toString();

                                    TripBean myTrip = getTrip();
                                    long id = myTrip == null ? 0 : myTrip.getId().longValue();
                                    Intent intent = new Intent(getContext(), UnityPlayerActivity.class);
                                    intent.putExtra("myTripModelId", myTripModelId);
                                    intent.putExtra("TRIP_ID", id);
                                    intent.putExtra("AR_TASK_ID", mTaskBean.getId());
                                    intent.putExtra("USER_ID", UserInfoBean.getMyInfo().getId());
                                    intent.putExtra("SERVER_URL", RequestHelper.baseUrl);
                                    intent.putStringArrayListExtra("resourceListTag", strings);
                                    intent.putExtra("assetsInfo", assetsInfoJson);
                                    intent.putExtra("TRIP_STYLE", 1);
                                    // The AR result comes back with request code 100.
                                    startActivityForResult(intent, 100);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                                PopupUtils.showPermissionRefuseDialog(getActivity(), permissions, never);
                            }
                        });
                break;
            case "VOICE":
                break;
            case "VIDEO":
                XXPermissions.with(this)
                        .permission("android.permission.CAMERA")
                        .permission("android.permission.RECORD_AUDIO")
                        .permission("android.permission.READ_EXTERNAL_STORAGE")
                        .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                if (!allGranted) {
                                    return;
                                }
                                Intent intent = new Intent(getActivity(), VideoRecorderActivity.class);
                                intent.putExtra("taskTitle", StringUtils.isEmpty(mTaskBean.getDescription()) ? getString(R.string.new_mission) : mTaskBean.getDescription());
                                intent.putExtra("tripStyle", 1);
                                intent.putExtra("tripLineId", getTrip().getMyTripModelId());
                                intent.putExtra("tripSyncUpload", getTrip().getSyncUpload());
                                intent.putExtra("tripId", getTrip().getId());
                                intent.putExtra("teamId", getMyTeam().getId());
                                intent.putExtra("ossUrl", getTrip().getOssUrl());
                                intent.putExtra("endPoint", getTrip().getEndPoint());
                                intent.putExtra("bucketName", getTrip().getBucketName());
                                // The recording result comes back with request code 2002.
                                startActivityForResult(intent, 2002);
                                mActivity.overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.fake_anim);
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                                PopupUtils.showPermissionRefuseDialog(getActivity(), permissions, never);
                            }
                        });
                break;
            case "TIPS":
                break;
            case "ENDDING":
                break;
            case "PHOTOHUNT":
                break;
            case "SIGNIN":
                String signInTask = mTaskBean.getSignInTask();
                if (signInTask == null || "null".equals(signInTask) || "".equals(signInTask)) {
                    ToastHelper.showCenterToast(getString(R.string.sign_in_info_error));
                    return;
                }
                // Only check the distance to the sign-in point when the location check is on
                if (BundleStore.getInstance().realLocationLimited) {
                    try {

                        JSONObject jsonObject = new JSONObject(signInTask);
                        double latitude = jsonObject.optDouble("latitude");
                        double longitude = jsonObject.optDouble("longitude");
                        int radius = jsonObject.optInt("radius");

                        // A zero latitude or longitude is taken as a missing coordinate and stops
                        // the sign-in.
                        if (latitude == 0 || longitude == 0) {
                            ToastHelper.showCenterToast(getString(R.string.sign_in_coordinate_error));
                            return;
                        }

                        // The distance is truncated to whole metres before it is compared. For
                        // example, 50.9 m becomes 50, which passes a radius of 50. A missing
                        // "radius" reads as 0, so only a distance under 1 m passes.
                        int walkLineRange = (int) AMapUtils.calculateLineDistance(getMyGps(), new LatLng(latitude, longitude));
                        if (walkLineRange <= radius) {
                            checkAnswer("", false, getFirstStoryId(true));
                        } else {
                            String storyId = getFirstStoryId(false);
                            if (isShowAlert(false, storyId)) {
                                shake();
                                showAnswerResultDialog(false, mTaskBean.getTopScore(),
                                        UserInfoBean.getMyInfo().firstName, false, storyId, null, false);
                            } else {
                                // Posting with zero delay runs the story dialog on a later pass of
                                // the main loop, after the current call has returned.
                                new Handler().postDelayed(() -> checkTaskPlot(storyId), 0);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // With the location check off, the sign-in is always submitted as reached.
                    checkAnswer("", false, getFirstStoryId(true));
                }
                break;
            default:
                break;
        }
    }

    /**
     * A null argument clears every selector cell and every initial text view. Otherwise only the
     * given view is deselected and removed, and its grid cell is reset.
     */
    private void updateQaSelectedViewList(TextView currentSelectedView) {
        if (currentSelectedView == null) {
            // The loop reads the adapter's count but takes the cells from the grid's children.
            int count = qa_selector.getAdapter().getCount();
            for (int i = 0; i < count; i++) {
                TextView current = (TextView) qa_selector.getChildAt(i);
                current.setSelected(false);
                SkinResourceLoader.setSkinBackground(current, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareNormalShowIconPath());
                SkinResourceLoader.applySkinTextStyle(current, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextType(),
                        SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextColor());
            }
            for (TextView textView : initialTextViewList) {
                textView.setSelected(false);
            }
            return;
        }
        // With nothing selected there is nothing to undo, so the given view is left as it is.
        if (qaSelectedViewList == null || qaSelectedViewList.size() == 0) {
            return;
        }
        if (currentSelectedView != null && currentSelectedView.getTag() != null) {
            currentSelectedView.setSelected(false);
            qaSelectedViewList.remove(currentSelectedView);
            // The tag must hold an Integer item id, because it is unboxed here.
            int pos = (int) currentSelectedView.getTag();
            ListAdapter adapter = qa_selector.getAdapter();
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                // A match on item id is looked up by adapter position i, which is also used as the
                // child index, so this relies on child i showing item i.
                if (pos == (int) adapter.getItemId(i)) {
                    TextView child = (TextView) qa_selector.getChildAt(i);
                    child.setSelected(false);
                    SkinResourceLoader.setSkinBackground(child, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareNormalShowIconPath());
                    SkinResourceLoader.applySkinTextStyle(child, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextType(),
                            SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextColor());
                }
            }
        }
    }


    /**
     * Static, so it is shared by every instance and survives between tasks.
     */
    private String macAddress;
    public static SoundPlayer soundPoolUtil;
    private BoundedQueue< Double > lqueue;
    private RoundRectView roundRectView;
    private RelativeLayout rl;
    private RelativeLayout videoRl;
    private boolean isHasAside;
    private boolean mShowTest = false;// 显示答案按钮
    private int totalMill = 2000;
    private int mill = 500;
    /**
     * Compared with 3 in updateView to decide whether the beacon view starts after the aside.
     */
    private int initBeaconFlag = -1;

    private Runnable startScan = new Runnable() {
        @Override
        public void run() {
            if (adapter != null) {
                adapter.startLeScan(leScanCallback);
            }
        }
    };
    private Handler handler = new Handler();

    private LinearLayout task_detail_image_layer;
    private ImageButton task_detail_aside;
    private TextView task_detail_question;
    private   TextView task_view_detail_score;
    private ImageView task_view_detail_score_iv;
    private TextView tv_title;

    private ImageView answer_btn, stamp_btn;

    private NumbersWheelView numbers_wheel_view;
    private RelativeLayout answer_qa_layer;
    private ListView selection_question_list;

    private DragFloatActionView model_location_btn;

    private boolean preAsideshowed;

    private boolean clickCoverImage;

    /**
     * Rebuilds the screen from mTaskBean, which must be set and must have a non-null type. Views
     * must already be bound.
     */
    private void updateView() {

        if(null != mActivity) {
            // Bluetooth LE scanning needs location permission on Android. The request is
            // asynchronous, and the code below does not wait for the result.
            int permissionCheck = mActivity.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION");
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 1);
            }
        }

        visibleAllAnswerViews();

        task_detail_image_layer.setVisibility(View.VISIBLE);
        // Hidden by default. Only the image branch below shows it again, and only for non-DIFF
        // tasks.
        cover_img.setVisibility(View.GONE);
        final List< AsideInfo > asides = mTaskBean.getAsideInfos();
        if (!asides.isEmpty()) {
            isHasAside = true;
            task_detail_aside.setVisibility(View.VISIBLE);
            // With no trip, model id 0 is used. The avatar always comes from the first aside.
            ImageCacheUtils.loadCachedImage(mActivity, getTrip() == null ? 0 : getTrip().getMyTripModelId(),
                    task_detail_aside, asides.get(0).getAvatar(), R.drawable.invalid_avatar, R.drawable.invalid_avatar);

            //旁白弹窗
            task_detail_aside.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.getInstance(getContext()).playSound(22);
                    if (mTaskBean == null) {
                        return;
                    }
                    // asides is the list captured when the listener was set, not a fresh read of
                    // mTaskBean.
                    if (asides.isEmpty()) {
                        return;
                    }
                    stopAudioVideo();
                    dialog = new AsideDialog(getContext(), getTrip() == null ? 0 : getTrip().getMyTripModelId(), true);
                    ((AsideDialog) dialog).setAsideData(asides);
                    dialog.show();
                    // The wave is stopped only when an adapter exists, but dismissal always
                    // restarts it for IB tasks.
                    if ("IB".equals(mTaskBean.type) && null != adapter) {
                        waveView.stopImmediately();
                    }
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if ("IB".equals(mTaskBean.type)) {
                                setIbeaconWave();
                            }
                        }
                    });
                }
            });
        } else {
            isHasAside=false;
            task_detail_aside.setVisibility(View.GONE);
        }

        if (mTaskBean.img != null) {
            if (StringUtils.isImageFile(mTaskBean.img)) {
                videoRl.setVisibility(View.GONE);
                SkinBean skinBean = SkinResourceLoader.getSkinBean();
                // DIFF hides the framed cover but still loads the image into cover_img below,
                // using the quickspot placeholder.
                if ("DIFF".equals(mTaskBean.type)) {
                    roundRectView.setVisibility(View.GONE);
                    cover_img.setVisibility(View.GONE);
                    rl.setVisibility(View.GONE);
                } else {
                    rl.setVisibility(View.VISIBLE);
                    cover_img.setVisibility(View.VISIBLE);
                    roundRectView.setVisibility(View.VISIBLE);
                    roundRectView.setBorderColor(Color.parseColor(skinBean.getTaskUi().getPictureUi().getStroke().getLineColor()));
                    roundRectView.setBorderWidthDp(skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth().intValue());
                    roundRectView.setTopLeftRadiusDp(skinBean.getTaskUi().getPictureUi().getCorners().intValue());
                    roundRectView.setTopRightRadiusDp(skinBean.getTaskUi().getPictureUi().getCorners().intValue());
                    roundRectView.setBottomLeftRadiusDp(skinBean.getTaskUi().getPictureUi().getCorners().intValue());
                    roundRectView.setBottomRightRadiusDp(skinBean.getTaskUi().getPictureUi().getCorners().intValue());
                }

                if (audio_main_layout.getVisibility() == View.VISIBLE) {
                    audio_main_layout.setVisibility(View.GONE);
                }

                jz_video.setVisibility(View.GONE);
                cover_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickCoverImage = true;
                        new XPopup.Builder(mActivity)
                                .isDestroyOnDismiss(true)
                                .asImageViewer(cover_img, CommonUtil.getImagePath(mTaskBean.img, null, -1), false, Color.parseColor("#50f1f1f1"), -1, 0, true, Color.BLACK, new SmartGlideImageLoader(R.drawable.place_holder_big), new OnImageViewerLongPressListener() {
                                    @Override
                                    public void onLongPressed(BasePopupView popupView, int position) {//空子弹框是为了阻断长按事件默认操作
                                    }
                                })
                                .show();
                    }
                });
                // Any exception from the trip or skin lookups is caught and logged. Setup then
                // continues with the image unloaded.
                try {
                    if ("DIFF".equals(mTaskBean.type)) {
                        ImageCacheUtils.loadCachedImageWithFallback(mActivity, getTrip().getMyTripModelId(), cover_img,
                                CommonUtil.getImagePath(mTaskBean.img, null, -1),
                                SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getQuickspotUi().getPlaceImagePath(),
                                SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getQuickspotUi().getPlaceImagePath(),
                                0);
                    } else {
                        ImageCacheUtils.loadCachedImageWithFallback(mActivity, getTrip().getMyTripModelId(), cover_img,
                                CommonUtil.getImagePath(mTaskBean.img, null, -1),
                                SkinResourceLoader.getSkinBean().getTaskUi().getPictureUi().getPlaceImagePath(),
                                SkinResourceLoader.getSkinBean().getTaskUi().getPictureUi().getPlaceImagePath(),
                                0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (StringUtils.isAudioFile(mTaskBean.img)) {
                rl.setVisibility(View.VISIBLE);
                roundRectView.setVisibility(View.VISIBLE);
                videoRl.setVisibility(View.GONE);
                jz_video.setVisibility(View.GONE);
                cover_img.setVisibility(View.GONE);
                SkinBean skinBean = SkinResourceLoader.getSkinBean();
                roundRectView.setBorderColor(Color.parseColor(skinBean.getTaskUi().getMediaUi().getStroke().getLineColor()));
                roundRectView.setBorderWidthDp(skinBean.getTaskUi().getMediaUi().getStroke().getLineWidth().intValue());
                roundRectView.setTopLeftRadiusDp(skinBean.getTaskUi().getMediaUi().getCorners().intValue());
                roundRectView.setTopRightRadiusDp(skinBean.getTaskUi().getMediaUi().getCorners().intValue());
                roundRectView.setBottomLeftRadiusDp(skinBean.getTaskUi().getMediaUi().getCorners().intValue());
                roundRectView.setBottomRightRadiusDp(skinBean.getTaskUi().getMediaUi().getCorners().intValue());
                // The audio view is only initialised when it cannot already play. The 300 ms delay
                // defers it past the current layout pass.
                if (!audio_main_layout.getCanAudioPlay()) {
                    cover_img.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            audio_main_layout.initAudioView(getTrip().getMyTripModelId(), mTaskBean.img);
                        }
                    }, 300);
                }
            } else if (StringUtils.isVideoFile(mTaskBean.img)) {
                videoRl.setVisibility(View.VISIBLE);
                roundRectView.setVisibility(View.GONE);
                rl.setVisibility(View.GONE);
                jz_video.setVisibility(View.VISIBLE);
                cover_img.setVisibility(View.GONE);

                audio_main_layout.setVisibility(View.GONE);
                SkinBean skinBean = SkinResourceLoader.getSkinBean();
                float density = mActivity.getResources().getDisplayMetrics().density;
                // Skin sizes are multiplied by density to get pixels. For example, corners 8 at
                // density 2.75 gives 22 px.
                int radius = (int) (skinBean.getTaskUi().getMediaUi().getCorners().intValue() * density);
                int stroke = (int) (skinBean.getTaskUi().getMediaUi().getStroke().getLineWidth().intValue() * density);

                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(radius);
                drawable.setGradientRadius(radius);
                drawable.setStroke(stroke, Color.parseColor(skinBean.getTaskUi().getMediaUi().getStroke().getLineColor()));
                videoRl.setBackground(drawable);
                // Padding by the stroke width keeps the video inside the drawn border.
                videoRl.setPadding(stroke, stroke, stroke, stroke);

                jz_video.setRadius(radius);
                String finalOutputFromFile = CommonUtil.getImagePath(mTaskBean.img, null, -1);

                final String finalPath = GameNewActivity.getInstance().getProxy().getProxyUrl(finalOutputFromFile);

                jz_video.setUp(finalPath, "");
                jz_video.setMediaInterface(JZMediaExo.class);
                final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                Thread thread = new Thread() {

                    @Override
                    public void run() {
                        super.run();
                        try {
                            mediaMetadataRetriever.setDataSource(finalPath);
                            // The rotation value is parsed before any frame is taken. If the
                            // metadata has no rotation entry, the parse throws, no poster is set,
                            // and the error toast below is shown.
                            int degress = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                            // The time is in microseconds, so 1000 asks for a frame near 1 ms.
                            // OPTION_CLOSEST_SYNC returns the nearest sync frame, not an exact
                            // one.
                            Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            if (degress != 0) {
                                bitmap = CommonUtil.adjustPhotoRotation(bitmap, degress);
                            }

                            final Bitmap finalBitmap = bitmap;
                            Drawable drawable = new BitmapDrawable(getResources(), finalBitmap);

                            // This runs on a background thread, so the poster load is posted back
                            // to the video view's thread before Glide touches the view.
                            jz_video.post(() -> Glide.with(mActivity).load(drawable).into(jz_video.posterImageView));
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastHelper.showCenterToast(getString(R.string.error_video_uri));
                        } finally {
                            // Runs on success and on failure alike, so the retriever is always
                            // released once the thread ends.
                            try { mediaMetadataRetriever.release(); } catch (Exception ignored) { }
                        }
                    }
                };
                thread.start();
            }
        } else {
            if (audio_main_layout.getVisibility() == View.VISIBLE) {
                audio_main_layout.setVisibility(View.GONE);
            }

            cover_img.setVisibility(View.GONE);
            videoRl.setVisibility(View.GONE);
            roundRectView.setVisibility(View.GONE);
            rl.setVisibility(View.GONE);
        }

        // The literal text "null" from the task data is shown as empty.
        task_detail_question.setText("null".equals(mTaskBean.question) ? "" : mTaskBean.question);

        // In time-race trips the score and its icon are hidden. Otherwise only the score text is
        // made visible.
        if(null != getTrip()&&getTrip().isTimeRace()) {
            task_view_detail_score.setVisibility(View.GONE);
            task_view_detail_score_iv.setVisibility(View.GONE);
        } else {
            task_view_detail_score.setVisibility(View.VISIBLE);
            task_view_detail_score.setText("" + mTaskBean.topScore);
        }
        // An empty description leaves the title as it was.
        if (!TextUtils.isEmpty(mTaskBean.description))
            tv_title.setText(mTaskBean.description);

        model_location_btn.setVisibility(View.GONE);
        // Types not listed keep -1 and match no branch below. Types 14 to 17 also have no branch,
        // so they get only the shared media, score and answer-label handling.
        int flag = -1;
        switch (mTaskBean.type) {
            case "IB":
                flag = 0;
                break;
            case "QA":
                flag = 1;
                break;
            case "SELECTION":
                flag = 2;
                break;
            case "PICTURE":
                flag = 3;
                break;
            case "QR":
                flag = 4;
                break;
            case "NEWAR":
                flag = 5;
                break;
            case "AR":
                flag = 6;
                break;
            case "VOICE":
                flag = 7;
                break;
            case "NUMPWD":
                flag = 8;
                break;
            //选择题选项+问题描素
            case "SELECTIONQA":
                flag = 9;
                break;
            case "DIFF":
                flag = 10;
                break;
            case "VIDEO":
                flag = 11;
                break;
            case "SIGNIN":
                flag = 12;
                break;
            case "STAMP":
                flag = 13;
                break;
            case "AUDIO":
                flag = 14;
                break;
            case "TIPS":
                flag = 15;
                break;
            case "ENDDING":
                flag = 16;
                break;
            case "BURN":
                flag = 17;
                break;
        }

        switch (flag) {
            case 0:
                checkBluetoothValid();
                String answerJson = mTaskBean.getAnswer();
                try {
                    JSONObject jsonObject = new JSONObject(answerJson);
                    JSONArray jsonArray = jsonObject.optJSONArray("qaList");
                    // Only the first qaList entry is read. The answer JSON must hold a non-empty
                    // qaList.
                    JSONObject json = (JSONObject) jsonArray.get(0);
                    String mac_discover_diatance = json.optString("answer");
                    // The IB answer is "<mac>_<distance>". The part before the first '_' becomes
                    // macAddress and the second part becomes discover_diatance. Any further parts
                    // are ignored. With no second part, the static distance keeps whatever value
                    // it already had.
                    String[] mac_discover_array = mac_discover_diatance.split("_");
                    for (int j = 0; j < mac_discover_array.length; j++) {
                        if (j == 0) {
                            macAddress = mac_discover_array[0];
                        } else if (j == 1) {
                            discover_diatance = Double.parseDouble(mac_discover_array[1]);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setTypeDiff(false);
                // Capacity is totalMill / mill. With 2000 and 500 that is 4 entries.
                lqueue = new BoundedQueue< Double >(totalMill / mill);
                soundPoolUtil = SoundPlayer.getInstance(mActivity);
                handler.post(startScan);
                // Scanning starts right away. The beacon view starts at once only when the task
                // has no aside. Otherwise it waits for a cover click, or for initBeaconFlag 3
                // after the aside was shown.
                if(!isHasAside) {
                    initIbeacon();
                }
                if(clickCoverImage || (initBeaconFlag==3&&preAsideshowed)) {
                    initIbeacon();
                }
                break;
            case 1:
                // With no answers this returns before the test-answer handling at the end, leaving
                // the QA layer hidden.
                if (mTaskBean.getTaskAnswers() == null || mTaskBean.getTaskAnswers().size() == 0) {
                    ToastHelper.showCenterToast(getString(R.string.qa_answer_empty));
                    return;
                }
                answer_qa_layer.setVisibility(View.VISIBLE);
                setTypeDiff(false);
                break;
            case 2:
                selection_question_list.setVisibility(View.VISIBLE);
                TextSelectorAdapter textSelectorAdapter = new TextSelectorAdapter();
                selection_question_list.setAdapter(textSelectorAdapter);
                setTypeDiff(false);
                break;
            case 3:
                answer_btn.setVisibility(View.VISIBLE);
                SkinResourceLoader.setSkinImage(answer_btn, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getTakePhotoUi().getTakePhotoIconPath());
                setTypeDiff(false);
                break;
            case 4:
                // Unlike QA, an empty QR answer only shows a toast. The scan button is still
                // shown.
                if (mTaskBean.getTaskAnswers() == null || mTaskBean.getTaskAnswers().size() == 0) {
                    ToastHelper.showCenterToast(getString(R.string.qr_content_empty));
                }
                answer_btn.setVisibility(View.VISIBLE);
                SkinResourceLoader.setSkinImage(answer_btn, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getQrCodeUi().getQrIconPath());
                setTypeDiff(false);
                break;
            case 5:
            case 6:
                answer_btn.setVisibility(View.VISIBLE);
                SkinResourceLoader.setSkinImage(answer_btn, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getArUi().getArIconPath());
                final TeamInfoBean team=getMyTeam();
                // The model-location button appears only when four things hold: the team is a test
                // team, the AR model's assetsInfo.scanMode is listed in notify_ar_location_array,
                // and the user has ROLE_USERDESIGN.
                if(null != team && team.isTest()) {
                    String json=mTaskBean.getArModel();
                    if(!StringUtils.isEmpty(json)) {
                        try {
                            JSONObject jsonObject=new JSONObject(json);
                            // assetsInfo is itself a JSON string, so it is parsed a second time to
                            // reach scanMode.
                            json=jsonObject.optString("assetsInfo");
                            if(!StringUtils.isEmpty(json)) {
                                jsonObject=new JSONObject(json);
                                json=jsonObject.optString("scanMode");
                                final String[] paArr=getResources().getStringArray(R.array.notify_ar_location_array);
                                if(Arrays.asList(paArr).contains(json)) {
                                    final List< String > authorities = UserInfoBean.getMyInfo().authorities;
                                    if(null != authorities && authorities.contains("ROLE_USERDESIGN")) {
                                        model_location_btn.setVisibility(View.VISIBLE);
                                        model_location_btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The click is dropped whenever
                                                // CommonUtil.isFastClick(1000) returns false.
                                                if (!CommonUtil.isFastClick(1000)) {
                                                    return;
                                                }
                                                if (mTaskBean.getNewARModel() != null && !"".equals(mTaskBean.getNewARModel()) && !"null".equals(mTaskBean.getNewARModel())) {
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(mTaskBean.getNewARModel());
                                                        String ar_model_type = jsonObject.optString("ar_model_type");
                                                        // A bomb_lead model goes to the confirm dialog
                                                        // instead of model location. A parse error falls
                                                        // through to model location.
                                                        if (ar_model_type.equals("bomb_lead")) {
                                                            showConfirmDialog();
                                                            return;
                                                        }
                                                    } catch (JSONException e2) {
                                                        e2.printStackTrace();
                                                    }
                                                }

                                                isNeedModelLocation = true;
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
            case 7:
                answer_btn.setVisibility(View.VISIBLE);
                SkinResourceLoader.setSkinImage(answer_btn, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getTakeVideoeUi().getTakeVideoIconPath());
                setTypeDiff(false);
                break;
            case 8:
                // With no answers the wheel is not set up, and the test-answer handling at the end
                // is skipped.
                if (mTaskBean.getTaskAnswers() == null || mTaskBean.getTaskAnswers().size() == 0) {
                    return;
                }
                // The digit count comes from the length of the first key in the answers map. All
                // keys are assumed to have the same length.
                Iterator< String > iterator = mTaskBean.getTaskAnswers().keySet().iterator();
                int keyLength=0;
                if(iterator.hasNext()) {
                    String key = iterator.next();
                    keyLength=key.length();
                }
                if(keyLength!=0) {
                    // The size starts as 0.904 of ScreenUtils.getScreenWidth(). Between the two bounds it drops to the
                    // lower bound. Above the upper bound it becomes 0.6 of the upper bound. Below
                    // the lower bound it is kept. With bounds 428 and 713, a size of 904 becomes
                    // (int)(713 * 0.6) = 427, and the wheel height becomes (int)(427 * 0.66) =
                    // 281.
                    int size = (int) (ScreenUtils.getScreenWidth() * 0.904);
                    int btnwidthdpmin = XPopupUtils.dp2px(getContext(), (float) 428);
                    int btnwidthdpmax= XPopupUtils.dp2px(getContext(), (float) 713);
                    if (size >= btnwidthdpmin && size <= btnwidthdpmax) {
                        size = btnwidthdpmin;
                    }
                    else if(size>btnwidthdpmax){
                        size = (int)(btnwidthdpmax * 0.6);
                    }
                    ViewSizeUtil.setSize(numbers_wheel_view, 0, (int) (size * 0.66));
                    // Only lengths 2 to 5 have a skin background. Other lengths keep the current
                    // background but still set the column count.
                    if (keyLength == 2) {
                        SkinResourceLoader.setSkinBackground(numbers_wheel_view, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getNumWheelUi().getBacResourceImagePath().getTwoBacPath());
                    } else if (keyLength == 3) {
                        SkinResourceLoader.setSkinBackground(numbers_wheel_view, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getNumWheelUi().getBacResourceImagePath().getThreeBacPath());
                    } else if (keyLength == 4) {
                        SkinResourceLoader.setSkinBackground(numbers_wheel_view, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getNumWheelUi().getBacResourceImagePath().getFourBacPath());
                    } else if (keyLength == 5) {
                        SkinResourceLoader.setSkinBackground(numbers_wheel_view, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getNumWheelUi().getBacResourceImagePath().getFiveBacPath());
                    }

                    int currentSkinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
                    numbers_wheel_view.setColumnNumber(currentSkinId, keyLength);

                    numbers_wheel_view.show(false, currentSkinId, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getNumWheelUi().getTipText().getTextType(), SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getNumWheelUi().getTipText().getTextColor());
                }

                setTypeDiff(false);
                break;
            case 9:
                setQASelection();
                setTypeDiff(false);
                break;
            case 10:
                // A blank image only shows a toast. The grid is still shown.
                if (StringUtils.isEmpty(mTaskBean.getImg())) {
                    ToastHelper.showCenterToast(getString(R.string.diff_image_empty));
                }
                // latticeType is kept as the grid count used to check answers.
                photohuntColumns = mTaskBean.latticeType;//得到检验用的格子数
                pic_selector.setBackgroundResource(R.drawable.zct);
                pic_selector.setVisibility(View.VISIBLE);
                setTypeDiff(true);
                break;
            case 11:
                SkinResourceLoader.setSkinImage(answer_btn, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getTakeVideoeUi().getTakeVideoIconPath());
                answer_btn.setVisibility(View.VISIBLE);
                break;
            case 12:
                answer_btn.setVisibility(View.VISIBLE);
                SkinResourceLoader.setSkinImage(answer_btn, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getSignInUi().getSignInPath());
                setTypeDiff(false);
                break;
            case 13:
                stamp_btn.setVisibility(View.VISIBLE);
                // A finished task shows the selected stamp image. Any other status shows the
                // normal one.
                if ("finish".equalsIgnoreCase(mTaskBean.getStatus())) {
                    SkinResourceLoader.setSkinImage(stamp_btn, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getStampUi().getStampSelectedPath());
                } else {
                    SkinResourceLoader.setSkinImage(stamp_btn, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getStampUi().getStampNormalPath());
                }
                setTypeDiff(false);
                break;
        }

        // IB tasks stop here, so the test-answer label is never changed for them.
        if("IB".equals(mTaskBean.type)) {
            return;
        }

        // Any team that is not normal always sees the answer and its label, whatever mShowTest
        // says.
        if(null != getMyTeam() && !getMyTeam().isNormal()) {
            showAnswer();
            tv_test_answer.setVisibility(View.VISIBLE);
        } else {
            if (mShowTest && mTaskBean != null) {
                tv_test_answer.setVisibility(View.VISIBLE);
            } else {
                tv_test_answer.setVisibility(View.GONE);
            }
        }
    }


    private RelativeLayout task_detail_root_rl_view;
    //用于做题目选择的
    //填充式或图层式题目






    private boolean isCommonTask;


    private ImageView task_detail_skip_btn;
    private ImageView tip_btn, task_detail_compass_btn;
    private boolean isSetParameters;


    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();
    }

    @Override
    protected void afterDisappear() {
        super.afterDisappear();
        // The dismiss listener is cleared first so dismissing during teardown does not run its
        // callback; the field is nulled so the next appearance builds a new dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }

        tv_title.setText("");
        pauseAudio();
        // Clears the upload listener set on the photo activity class, so an upload finishing later
        // does not call back into this hidden fragment.
        TakePhotoNewActivity.setOnPictureUpLoadListener(null);
        compassPressed = false;
    }


    @Override
    public Animation appearAnimation() {
        // Grows from a smaller size to full around the view centre while turning from -90 to 0
        // degrees, over 250 ms with deceleration.
        Animation scaleAnim = new ScaleAnimation(0.4166667f, 1.0f, 0.328125f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.Rotate3dAnimation rotation = new anim.Rotate3dAnimation();
        rotation.setDegrees(-90f, 0f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.addAnimation(scaleAnim);
        animationSet.addAnimation(rotation);
        animationSet.setDuration(250);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Signals the subclass hook only once the combined scale and rotation set has
                // finished.
                afterAppearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return animationSet;
    }

    @Override
    protected void beforeAppearAnimation() {
        if (mTaskBean != null && !TextUtils.isEmpty(mTaskBean.description)) {
            tv_title.setText(mTaskBean.description);
        }
    }






    /**
     * 忽略做题回答
     */
    public void checkIgnoreMessageAnswer(boolean firstKey) {
        // The status is set before any branch, so it is marked even on the firstKey path, which
        // does nothing else.
        mTaskBean.setStatus("ingore");
        if (firstKey) {
        } else {
            String storyIdStr = mTaskBean.getSkipShowStoryId();
            // A skip story id of "-1" means no story follows the skip, so the flow moves on to the
            // location task.
            if (!"-1".equals(storyIdStr)) {
                if (isShowAlert(true, storyIdStr)) {
                    showAnswerResultDialog(true, 0L, UserInfoBean.getMyInfo().firstName, true, storyIdStr, null, false);

                } else {
                    checkPlotInfo(true, storyIdStr);
                }
            } else {
                if (getCurrentLocationTask() != null) { //某些时刻,getCurrentLocationTask()为null
                    int contentMode = getCurrentLocationTask().getContentMode();
                    if (contentMode == 0) {
                        isWaitingUserAnswer = false;
                        disappear();
                    } else if (contentMode == 1) {
                        isWaitingUserAnswer = false;
                        disappear();
                    } else if (contentMode == 2 || contentMode == 3) {
                        isWaitingUserAnswer = false;
                        // Without a trip or team only a toast is shown; the fragment stays open
                        // with isWaitingUserAnswer already false.
                        if(getTrip() == null || getMyTeam() == null){
                            String message = getString(R.string.line_info_error_back_retry);
                            ToastHelper.showCenterToast(message);
                            return;
                        }
                        RequestHelper.getInstance().getNextBaseTask(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), nextTaskListener);
                    }
                } else {
                    isWaitingUserAnswer = false;
                    disappear();
                }
            }
        }
    }


    private void visibleAllAnswerViews() {
        // With no trip every answer view keeps its previous state.
        if(getTrip() == null){
            return;
        }
        et_qa_answer.setText("");
        task_detail_image_layer.setVisibility(View.GONE);
        answer_qa_layer.setVisibility(View.GONE);

        answer_btn.setVisibility(View.GONE);
        stamp_btn.setVisibility(View.GONE);
        answer_qa_selection_layer.setVisibility(View.GONE);

        numbers_wheel_view.setVisibility(View.GONE);
        numbers_wheel_view.clearFocus();

        pic_selector.setVisibility(View.GONE);

        selection_question_list.setVisibility(View.GONE);

        wrong_shake_view.setVisibility(View.GONE);

        // Pre-tasks and time races hide the skip button even when canIgnore is true.
        if (mTaskBean.isPreTask || getTrip().isTimeRace()) { //倒计时的场合是不能点忽略按键的
            task_detail_skip_btn.setVisibility(View.GONE);
        } else if (mTaskBean.canIgnore == true) {
            task_detail_skip_btn.setVisibility(View.VISIBLE);
        } else {
            task_detail_skip_btn.setVisibility(View.GONE);
        }

        if (getTrip().isTimeRace()) {
            tip_btn.setVisibility(View.GONE);
        } else if (StringUtils.isEmpty(mTaskBean.getTips())) {
            tip_btn.setVisibility(View.GONE);
        } else {
            tip_btn.setVisibility(View.VISIBLE);
        }
        // The compass appears only when both coordinates are non-zero; a zero in either hides it
        // and its hint.
        if(mTaskBean.getLongtitude() !=0 && mTaskBean.getLaititude() != 0){
            if(!compassPressed){
                task_detail_compass_btn.clearAnimation();
                task_detail_compass_btn.setVisibility(View.GONE);

                // Hidden first, then shown 500 ms later with a scale blink between 0.9 and 1.1
                // over 1000 ms, until the user has pressed it.
                Animation animation = AnimationHelper.createBlinkAnimation(0.9f,1.1f,1000);
                task_detail_compass_btn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        task_detail_compass_btn.setVisibility(View.VISIBLE);
                        task_detail_compass_btn.startAnimation(animation);
                    }
                }, 500);
            }else{
                task_detail_compass_btn.setVisibility(View.VISIBLE);
            }

            if(getTrip() != null){
                MMKV mmkv = MMKV.mmkvWithID("tip");
                // The hint is tracked per trip model id, so each trip model can show it again.
                boolean hasShow = mmkv.decodeBool("USER_HELP_TASK_COMPASS_" + getTrip().getMyTripModelId());
                if(!hasShow){
                    // The hint margin follows the skip and tip visibility set above, so those
                    // checks must run first: both shown 110 dp, one shown 60 dp, none 20 dp.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) compass_iv.getLayoutParams();
                    if(task_detail_skip_btn.getVisibility() == View.VISIBLE){
                        if(tip_btn.getVisibility() == View.VISIBLE){
                            layoutParams.setMarginEnd(DensityUtil.dp2px(getContext(),110));
                        }else{
                            layoutParams.setMarginEnd(DensityUtil.dp2px(getContext(),60));
                        }
                    }else if(tip_btn.getVisibility() == View.VISIBLE){
                        layoutParams.setMarginEnd(DensityUtil.dp2px(getContext(),60));
                        // This cast requires the tip button's parent to be a LinearLayout.
                        LinearLayout.LayoutParams tipLayoutParams = (LinearLayout.LayoutParams) tip_btn.getLayoutParams();
                        tipLayoutParams.setMarginEnd(DensityUtil.dp2px(getContext(),0));
                        tip_btn.setLayoutParams(tipLayoutParams);
                    }else{
                        layoutParams.setMarginEnd(DensityUtil.dp2px(getContext(),20));
                    }

                    compass_iv.setLayoutParams(layoutParams);
                    compass_rl.setVisibility(View.VISIBLE);
                    AnimationHelper.startBouncing(compass_iv,null);
                    compass_iv.setOnClickListener(this::onCompassClick);
                }else{
                    compass_rl.setVisibility(View.GONE);
                }

            }else{
                compass_rl.setVisibility(View.GONE);
            }
        }else{
            task_detail_compass_btn.clearAnimation();
            task_detail_compass_btn.setVisibility(View.GONE);
            compass_rl.setVisibility(View.GONE);
        }

        // Common tasks get 10 dp of bottom padding, all other tasks 61 dp.
        if(isCommonTask){
            task_detail_root_rl_view.setPadding(0,0,0, DensityUtil.dp2px(getContext(),10));
        }else{
            task_detail_root_rl_view.setPadding(0,0,0,DensityUtil.dp2px(getContext(),61));
        }
    }

    @Override
    public void disappear(Object... args) {
        // When the video player consumes the back press, only the player closes and the fragment
        // stays.
        if (cn.jzvd.Jzvd.backPress()) { //尝试关闭播放页面
            return;
        }
        // Closes without the exit animation.
        super.disappearNoAnimation(args);
        isWaitingUserAnswer = false;
    }

    @Override
    public Animation disappearAnimation() {
        super.disappearAnimation();
        // The adapter must exist whenever this list does, since it is told the list was emptied.
        if (diffItemBeanArrayList != null) {
            diffItemBeanArrayList.clear();
            pictureSelectorAdapter.notifyDataSetChanged();
        }
        if (mDragItemList != null) {
            mDragItemList.clear();
        }
        return AnimationHelper.createSlideInFromRight(500, this);
    }

    /**
     * 显示本任务的到达取得的装备
     */
    public void getANewEquip(MessageTeamBean.ActionBean actionBean) {
        if (null == actionBean) return;
        if (!actionBean.action.equals("equip")) {
            return;
        }
        addANewEquip(actionBean);
    }

    @Override
    protected void getData() {
        super.getData();
        if (rootView == null) {
            return;
        }
        if (mTaskBean != null) {
            setTask(mTaskBean);
            beforeAppearAnimation();
            // The flag is reset before the request so the finish status is fetched once per
            // setParameters call.
            if (isSetParameters) {
                isSetParameters = false;
                if (getTrip() != null && getMyTeam() != null) {
                    app.net.RequestHelper.getInstance().getBaseTaskFinishStatus(getTrip().getId(), getMyTeam().getId(), mTaskBean.getId(), this);
                }
            }
        }
    }

    public double getDistance() {
        return ditance;
    }

    public TaskBean getTask() {
        return mTaskBean;
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
        return mTopBarInfo;
    }

    @Override
    public boolean handleBack() {
        // Returning true means the back press was consumed.
        if (super.handleBack()) {
            return true;
        }
        if (mTaskBean == null) {
            return false;
        }

        // Pre-tasks always close on back.
        if (mTaskBean.getIsPreTask()) {
            disappear(true);
            return true;
        }

        if(isHidden()){
            // A hidden fragment is brought back to the front instead of closing.
            mFragmentAppearListener.requestAppear(getViewTag(), true, false);
        }else{
            LocationTaskBean locationTaskBean = getCurrentLocationTask();
            if (getTrip() != null && getMyTeam() != null && getTrip().getLtWipNotLimit() && getMyTeam().amILeader()) {
                if (locationTaskBean == null) {
                    return false;
                } else if (locationTaskBean.getContentMode() == 0 || locationTaskBean.getContentMode() == 1) {
                    disappear(true);
                    return true;
                } else if (locationTaskBean.getContentMode() == 2 || locationTaskBean.getContentMode() == 3) {
                    // For a leader on a trip without the location-task limit, modes 2 and 3 close
                    // unless the trigger mode is 3.
                    if (locationTaskBean.getTriggerMode() == 3) {
                        return false;
                    } else {
                        disappear(true);
                        return true;
                    }
                }
            } else {
                if (locationTaskBean == null) {
                    return false;
                } else if (locationTaskBean.getContentMode() == 0 || locationTaskBean.getContentMode() == 1) {
                    disappear(true);
                    return true;
                } else if (locationTaskBean.getContentMode() == 2
                        || locationTaskBean.getContentMode() == 3) {
                    // Other users cannot leave a mode 2 or 3 task with back.
                    return false;
                }
            }
        }
        // Content modes other than 0 to 3 consume the back press without closing.
        return true;
    }





    private ScrollView scrollView;

    private ImageView iv_ibeacon_icon;

    private LinearLayout menu_layer;






    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_task_detail, container, false);
        compass_rl = (RelativeLayout) rootView.findViewById(R.id.compass_rl);
        compass_iv = (ImageView) rootView.findViewById(R.id.compass_iv);

        task_detail_root_rl_view = (RelativeLayout) rootView.findViewById(R.id.task_detail_root_rl_view);
        task_view_detail_score = (TextView) rootView.findViewById(R.id.task_view_detail_score);
        task_view_detail_score_iv = (ImageView) rootView.findViewById(R.id.task_view_detail_score_iv);
        task_detail_aside = (ImageButton) rootView.findViewById(R.id.task_detail_aside);
        tip_btn = (ImageView) rootView.findViewById(R.id.tip_btn);
        task_detail_skip_btn = (ImageView) rootView.findViewById(R.id.task_detail_skip_btn);
        task_detail_compass_btn = (ImageView) rootView.findViewById(R.id.task_detail_compass_btn);
        task_detail_image_layer = (LinearLayout) rootView.findViewById(R.id.task_detail_image_layer);
        task_detail_gridview_layer = (RelativeLayout) rootView.findViewById(R.id.task_detail_gridview_layer);
        rl_top_score = (RelativeLayout) rootView.findViewById(R.id.rl_top_score);
        task_detail_question = (TextView) rootView.findViewById(R.id.task_detail_question);
        cover_img = (ImageView) rootView.findViewById(R.id.cover_img);
        tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        menu_layer = (LinearLayout) rootView.findViewById(R.id.menu_layer);
        answer_btn = (ImageView) rootView.findViewById(R.id.answer_btn);
        stamp_btn = (ImageView) rootView.findViewById(R.id.stamp_btn);
        model_location_btn = (DragFloatActionView) rootView.findViewById(R.id.model_location_btn);
        answer_qa_selection_layer = (RelativeLayout) rootView.findViewById(R.id.answer_qa_selection_layer);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        rl = (RelativeLayout) rootView.findViewById(R.id.rl);
        roundRectView = (RoundRectView) rootView.findViewById(R.id.roundRectView);
        videoRl = (RelativeLayout) rootView.findViewById(R.id.videoRl);
        answer_qa_layer = (RelativeLayout) rootView.findViewById(R.id.answer_qa_layer);

        et_qa_answer = (EditText) rootView.findViewById(R.id.et_qa_answer);
        btn_qa_answer_submit = (ImageView) rootView.findViewById(R.id.btn_qa_answer_submit);

        numbers_wheel_view = (NumbersWheelView) rootView.findViewById(R.id.numbers_wheel_view);
        selection_question_list = (ListView) rootView.findViewById(R.id.selection_question_list);
        pic_selector = (RadioGridView) rootView.findViewById(R.id.pic_selector);
        qa_selector = (GridView) rootView.findViewById(R.id.qa_selector);

        // Number changes from the wheel are delivered to this fragment.
        numbers_wheel_view.setOnNumberChangeListener(this);
        wrong_shake_view = rootView.findViewById(R.id.wrong_shake_view);
        jz_video = (TaskDetailJzvdStd) rootView.findViewById(R.id.jz_video);
        audio_main_layout = (CommonAudioView) rootView.findViewById(R.id.audio_main_layout);
        tv_test_answer = (TextView) rootView.findViewById(R.id.tv_test_answer);

        ibeaconRl = (RelativeLayout) rootView.findViewById(R.id.ibeaconRl);
        waveView = (IBeaconWaveView) rootView.findViewById(R.id.iv_scale_img);
        // The wave view holds a reference back to this fragment.
        waveView.setTaskDetailFragment(this);
        iv_ibeacon_icon = (ImageView) rootView.findViewById(R.id.iv_ibeacon_icon);


        // The question width is 0.904 of the value from ScreenUtils.getScreenWidth(). It is then clamped against the
        // two XPopupUtils.dp2px values. Example: 1080 gives 976. With bounds 900 and 1500 this becomes 900.
        // Anything above 1500 becomes 1500 * 0.6 = 900. Anything below 900 is kept.
        int questionImageWidth = (int) (ScreenUtils.getScreenWidth() * 0.904); //题目图片宽度
        int normalWidth = XPopupUtils.dp2px(getContext(), 428.0f);
        int normalHeight = XPopupUtils.dp2px(getContext(), 713.0f);
        //根据屏幕比例计算题目图片的宽度
        if (questionImageWidth >= normalWidth && questionImageWidth <= normalHeight) {
            questionImageWidth = normalWidth;
        } else if (questionImageWidth > normalHeight) {
            questionImageWidth = (int) (normalHeight * 0.6);
        }
        // The beacon area is a square whose side is the value from ScreenUtils.getScreenWidth(). The icon's top margin
        // is half that side plus half the icon's height. For example, 1080 gives 540 plus half the
        // icon's height.
        ViewSizeUtil.setSize(ibeaconRl, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenWidth());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_ibeacon_icon.getLayoutParams();
        int h = ScreenUtils.getScreenWidth() / 2;
        params.topMargin = h + iv_ibeacon_icon.getHeight() / 2;
        iv_ibeacon_icon.setLayoutParams(params);
        //底部答题
        ViewSizeUtil.setSize(pic_selector, questionImageWidth, questionImageWidth);
        //前面内容
        ViewSizeUtil.setSize(scrollView, questionImageWidth, 0);
        //积分
        ViewSizeUtil.setSize(rl_top_score, questionImageWidth, (int) (questionImageWidth * 0.103244837758));
        //多选
        ViewSizeUtil.setSize(selection_question_list, questionImageWidth, (int) (questionImageWidth * 0.56));
        //文本问答
        double qaLayerHeight = questionImageWidth * 0.118;
        ViewSizeUtil.setSize(answer_qa_layer, questionImageWidth, (int) qaLayerHeight);
        ViewSizeUtil.setSize(btn_qa_answer_submit, (int) (questionImageWidth * 0.22), (int) (qaLayerHeight * 0.776));
        int mediaHeight = (int) (questionImageWidth * 0.513);
        //大图片
        ViewSizeUtil.setSize(cover_img, questionImageWidth, mediaHeight);
        //视频
        ViewSizeUtil.setSize(jz_video, questionImageWidth, mediaHeight);
        //音频
        ViewSizeUtil.setSize(audio_main_layout, questionImageWidth, mediaHeight);
        //任务卡片
        ViewSizeUtil.setSize(roundRectView, questionImageWidth, mediaHeight);
        //闯关视频
        ViewSizeUtil.setSize(videoRl, questionImageWidth, mediaHeight);
        //逛景点和探秘的图片
        ViewSizeUtil.setSize(rl, questionImageWidth, mediaHeight);

        ViewSizeUtil.setSize(answer_btn, (int) (questionImageWidth * 0.2), (int) (questionImageWidth * 0.2));

        ViewSizeUtil.setSize(stamp_btn, (int) (questionImageWidth * 0.484), (int) (questionImageWidth * 0.484));

        SkinBean skinBean = SkinResourceLoader.getSkinBean();
        // The skin border width is applied as padding on all four sides, so the picture sits
        // inside the stroke.
        rl.setPadding(skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth(),
                skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth(),
                skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth(),
                skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth());
        SkinResourceLoader.setSkinBackground(rootView, skinBean.getTaskUi().getBacResourceImagePath());//1任务详情-背景图

        SkinResourceLoader.setSkinImage(task_view_detail_score_iv, skinBean.getTaskUi().getTaskTitleUi().getScoreIconPath());
        SkinResourceLoader.setSkinImage(tip_btn, skinBean.getTaskUi().getTipIconPath());
        SkinResourceLoader.setSkinImage(task_detail_skip_btn, skinBean.getTaskUi().getSkipIconPath());
        SkinResourceLoader.setSkinImage(task_detail_compass_btn, skinBean.getTaskUi().getCompassIconPath());


        SkinResourceLoader.setSkinBackground(answer_qa_layer, skinBean.getTaskUi().getAnswerUi().getQaUi().getQaIconPath());
        SkinResourceLoader.setSkinImage(btn_qa_answer_submit, skinBean.getTaskUi().getAnswerUi().getQaUi().getConfirmIconPath());
        SkinResourceLoader.applySkinTextStyle(et_qa_answer, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getQaUi().getFormalText().getTextType(),
                SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getQaUi().getFormalText().getTextColor());
        //设置文本问答的提示符颜色
        et_qa_answer.setHintTextColor(Color.parseColor(SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getQaUi().getTipText().getTextColor()));
        //设置光标的颜色
        GradientDrawable shapeDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.editext_cursor);
        shapeDrawable.setColor(Color.parseColor(SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getQaUi().getCursorColor())); // 改变光标颜色
        shapeDrawable.setSize(6, 12);

        // setTextCursorDrawable exists only from API 29. Older releases take the reflection path
        // below. Any failure there is printed and swallowed, so the field keeps its default
        // cursor.
        if (Build.VERSION.SDK_INT >= 29) {
            et_qa_answer.setTextCursorDrawable(shapeDrawable);
        } else {
            //低版本通过反射设置光标
            try {
                Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
                field.setAccessible(true);
                field.setInt(et_qa_answer, R.drawable.editext_cursor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        //任务标题栏
        SkinResourceLoader.applySkinTextStyle(tv_title, SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextType(),
                SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getNameText().getTextColor());
        SkinResourceLoader.applySkinTextStyle(task_view_detail_score, SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getScoreText().getTextType(),
                SkinResourceLoader.getSkinBean().getTaskUi().getTaskTitleUi().getScoreText().getTextColor());
        //任务详情文本
        SkinResourceLoader.applySkinTextStyle(task_detail_question, SkinResourceLoader.getSkinBean().getTaskUi().getTaskContentText().getTextType(),
                SkinResourceLoader.getSkinBean().getTaskUi().getTaskContentText().getTextColor());

        // Only the text type is taken from the skin here, and an empty colour string is passed.
        SkinResourceLoader.applySkinTextStyle(tv_test_answer, SkinResourceLoader.getSkinBean().getTaskUi().getTaskContentText().getTextType(),
                "");



        rootView.findViewById(R.id.rl1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cursor is hidden only when KeyboardUtils.isSoftInputVisible(mActivity) is true, after calling KeyboardUtils.hideSoftInput. The
                // click handler on et_qa_answer shows the cursor again.
                if (KeyboardUtils.isSoftInputVisible(mActivity)) {
                    KeyboardUtils.hideSoftInput(mActivity);
                    if (et_qa_answer != null) {
                        et_qa_answer.setCursorVisible(false);
                    }
                }
            }
        });
        et_qa_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_qa_answer.setCursorVisible(true);
            }
        });
        answer_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sense is the reverse of ClickUtils below. Here a false result from
                // CommonUtil.isFastClick ends the click, while there a true result does.
                if (!CommonUtil.isFastClick(1000)) {
                    return;
                }
                if (mTaskBean.getNewARModel() != null && !"".equals(mTaskBean.getNewARModel()) && !"null".equals(mTaskBean.getNewARModel())) { //新建3D炸弹任务
                    try {
                        JSONObject obj = new JSONObject(mTaskBean.getNewARModel());
                        // optString returns an empty string for a missing key, so this equals call
                        // cannot meet null.
                        if (obj.optString("ar_model_type").equals("bomb_lead")) {
                            showConfirmDialog(); //去答题前先弹框
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // This path always clears the model-location flag before starting the task.
                isNeedModelLocation = false;
                toDoTask();
            }
        });
        //跳过按钮
        task_detail_skip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(v, 800L)) {
                    return;
                }

                //记录跳过的埋点
                SoundManager.getInstance(getContext()).playSound(22);

                // The order is leader check, then task data, then whether the task allows
                // skipping. canIAnswer runs before mTaskBean is null-checked.
                if (!canIAnswer()) {
                    ToastHelper.showCenterToast(getString(R.string.only_leader_can_skip));
                    return;
                }
                if (mTaskBean == null) {
                    ToastHelper.showCenterToast(getString(R.string.task_data_error_back_retry));
                    return;
                }

                // With no appear listener set, a task that cannot be skipped gives no feedback at
                // all.
                if (!mTaskBean.canIgnore) {
                    if (mFragmentAppearListener != null) {
                        mFragmentAppearListener.onRequestAutoHideDialog(getString(R.string.can_not_skip));
                    }
                    return;
                }

                // Worked example with the dialog sizes: a value of 1080 from ScreenUtils.getScreenWidth() gives a width
                // of 864. Take 900 as the height from XPopupUtils.dp2px. The title box is then 463 by 483,
                // since both are scaled by 0.5366….
                int p1_setting_skip_warning_dialog_width = (int) (ScreenUtils.getScreenWidth() * 0.8); //跳过警告对话框宽
                int p1_setting_skip_warning_dialog_height = XPopupUtils.dp2px(mActivity, 342.4f); //跳过警告对话框高
                int p1_setting_skip_dialog_title_width = (int) (p1_setting_skip_warning_dialog_width * 0.5366666666666667);
                int p1_setting_skip_dialog_title_height = (int) (p1_setting_skip_warning_dialog_height * 0.5366666666666667);

                ConfirmPopupView dialog = new XPopup.Builder(mActivity)
                        .dismissOnTouchOutside(Boolean.FALSE)
                        .popupWidth(p1_setting_skip_warning_dialog_width)
                        .maxWidth(p1_setting_skip_warning_dialog_height)
                        .popupHeight(p1_setting_skip_dialog_title_width)
                        .maxHeight(p1_setting_skip_dialog_title_height)
                        .hasShadowBg(true)
                        .dismissOnBackPressed(Boolean.FALSE)
                        .customAnimator(new PopupUtils.TranslationAnimator())
                        .asConfirm("",
                                getString(R.string.skip_warning_message),
                                "", "", new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // A STAMP task is skipped by submitting the first answer
                                        // from the qaList in its answer JSON. If qaList is missing
                                        // or empty, or the JSON fails to parse, checkAnswer is not
                                        // called and the skip does nothing. Every other type
                                        // submits an empty answer. All skips pass true and the
                                        // skip story id.
                                        if ("STAMP".equals(mTaskBean.type)) {
                                            try {
                                                JSONObject obj = new JSONObject(mTaskBean.getAnswer());
                                                JSONArray qaList = obj.optJSONArray("qaList");
                                                if (qaList != null && qaList.length() > 0) {
                                                    String answer = ((JSONObject) qaList.get(0)).optString("answer");
                                                    checkAnswer(answer, true, mTaskBean.getSkipShowStoryId());
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        } else {
                                            checkAnswer("", true, mTaskBean.getSkipShowStoryId());
                                        }

                                    }
                                }, new OnCancelListener() {
                                    // Cancel runs no action of its own.
                                    @Override
                                    public void onCancel() {
                                    }
                                }, false, R.layout.xpopup_common_content_button_dialog);
                dialog.show();
                RelativeLayout dialogBac = (RelativeLayout) dialog.getRootView().findViewById(R.id.dialog_bac);
                SkinBean skinBean = SkinResourceLoader.getSkinBean();

                SkinResourceLoader.setSkinBackground(dialogBac, skinBean.getTaskUi().getAnswerUi().getSkipConfirmDialogUi().getBacPath());//1获取全局背景
                //设置skip对话框的尺寸
                TextView tv_content = (TextView) dialog.getRootView().findViewById(R.id.tv_content); //正文
                RelativeLayout.LayoutParams tv_content_layoutParams = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
                // Margins multiply before dividing, so integer division truncates only once. With
                // the numbers above, the top margin is 463 * 20 / 161 = 57. The side margins are
                // 864 * 30 / 300 = 86, and the text height is 463 * 66 / 161 = 189.
                tv_content_layoutParams.topMargin = Math.min(p1_setting_skip_dialog_title_width, p1_setting_skip_dialog_title_height) * 20 / 161;
                tv_content_layoutParams.leftMargin = Math.min(p1_setting_skip_warning_dialog_width, p1_setting_skip_warning_dialog_height) * 30 / 300;
                tv_content_layoutParams.rightMargin = Math.min(p1_setting_skip_warning_dialog_width, p1_setting_skip_warning_dialog_height) * 30 / 300;
                tv_content_layoutParams.height = Math.min(p1_setting_skip_dialog_title_width, p1_setting_skip_dialog_title_height) * 66 / 161;
                tv_content.setLayoutParams(tv_content_layoutParams);

                //设置正文文字的样式
                SkinResourceLoader.applySkinTextStyle(tv_content, skinBean.getTaskUi().getAnswerUi().getSkipConfirmDialogUi().getText().getTextType(),
                        skinBean.getTaskUi().getAnswerUi().getSkipConfirmDialogUi().getText().getTextColor());
                LinearLayout bottomLl = (LinearLayout) dialog.getPopupContentView().findViewById(R.id.bottomLl); //底部Ll
                RelativeLayout.LayoutParams bottomLl_ayoutParams = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
                bottomLl_ayoutParams.leftMargin = Math.min(p1_setting_skip_warning_dialog_width, p1_setting_skip_warning_dialog_height) * 30 / 300;
                bottomLl_ayoutParams.rightMargin = Math.min(p1_setting_skip_warning_dialog_width, p1_setting_skip_warning_dialog_height) * 30 / 300;
                bottomLl_ayoutParams.bottomMargin = Math.min(p1_setting_skip_dialog_title_width, p1_setting_skip_dialog_title_height) * 20 / 161;
                // With the same numbers, the button row is 864 * 240 / 300 = 691 wide and 463 * 42
                // / 161 = 120 high. It is pinned to the dialog bottom.
                bottomLl_ayoutParams.width = Math.min(p1_setting_skip_warning_dialog_width, p1_setting_skip_warning_dialog_height) * 240 / 300;
                bottomLl_ayoutParams.height = Math.min(p1_setting_skip_dialog_title_width, p1_setting_skip_dialog_title_height) * 42 / 161;
                bottomLl_ayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomLl.setLayoutParams(bottomLl_ayoutParams);

                TextView cancelTv = (TextView) dialog.getPopupContentView().findViewById(R.id.tv_cancel);
                TextView confirmTv = (TextView) dialog.getPopupContentView().findViewById(R.id.tv_confirm);
                // Both button labels are cleared so the skin images set next are the only visible
                // content. Cancel shows the guess icon and confirm shows the skip icon.
                cancelTv.setText("");
                confirmTv.setText("");
                SkinResourceLoader.setSkinBackground(cancelTv, skinBean.getTaskUi().getAnswerUi().getSkipConfirmDialogUi().getGuessIconPath());
                SkinResourceLoader.setSkinBackground(confirmTv, skinBean.getTaskUi().getAnswerUi().getSkipConfirmDialogUi().getSkipIconPath());
            }
        });
        //指南针
        task_detail_compass_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ClickUtils.isFastClick(v, 800L)) {
                    return;
                }

                clickCompassBtn();
            }
        });
        //帮助 提示按钮
        tip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(v, 800L)) {
                    return;
                }

                // A non-empty tip records its use on the server with answer "1", the task, the
                // default team and the trip id. The result comes back to this fragment. Empty tips
                // only show a toast.
                if (!StringUtils.isEmpty(mTaskBean.getTips())) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("answer", "1");
                        obj.put("taskId", mTaskBean.id);
                        obj.put("teamId", getDefaultTeamId());
                        obj.put("tripId", getTrip().getId());
                        RequestHelper.getInstance().recordTips(obj, false, TaskDetailFragment.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastHelper.showCenterToast(getString(R.string.prompt_is_empty));
                }
            }
        });

        // These run last, after every view has been bound, sized and skinned.
        initLruCache();
        initQA();

        // Both views share this fragment's own onClick.
        rl_top_score.setOnClickListener(this);
        task_detail_question.setOnClickListener(this);

        return rootView;
    }

    private Dialog equipDialog;


    /**
     * Handles capture results (2002) and AR scene results (100). Each branch either submits an
     * answer through checkAnswer or releases isWaitingUserAnswer.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture with data submits the recorded path. Any other outcome clears
        // isWaitingUserAnswer so the user can try again.
        if (requestCode == 2002) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String videoPath = data.getStringExtra("output_path");
                checkAnswer(videoPath, false, getFirstStoryId(true));

            } else {
                isWaitingUserAnswer = false;
            }
        } else if (requestCode == 100) {

            // A cancelled or failed request 100 clears the waiting flag before any extra is read.
            if (resultCode != Activity.RESULT_OK) {
                isWaitingUserAnswer = false;
                return;
            }
            // Merges position, rotation and scale (and sizeRule only when sent) from each update
            // entry into the arModel asset with the same assetName. The arModel is rewritten after
            // every match. This branch returns without clearing isWaitingUserAnswer.
            if (data.hasExtra("UPDATE_MODEL")) {
                boolean needUpdate = data.getBooleanExtra("UPDATE_MODEL", false);
                if (needUpdate) {
                    String arModel = mTaskBean.getArModel();
                    if (!StringUtils.isEmpty(arModel)) {
                        try {
                            String updateModelStr = data.getStringExtra("updateModelMsg");
                            JSONArray jsonArray = new JSONObject(updateModelStr).optJSONArray("data");
                            if (jsonArray != null && jsonArray.length() > 0) {

                                JSONObject arJson = new JSONObject(arModel);
                                String assetsInfo = arJson.optString("assetsInfo");
                                JSONObject assetsInfoObj = new JSONObject(assetsInfo);
                                JSONArray assets = assetsInfoObj.optJSONArray("assets");
                                if (assets != null && assets.length() > 0) {
                                    for (int i = 0; i < assets.length(); i++) {
                                        JSONObject json = (JSONObject) assets.get(i);
                                        String assetName = json.optString("assetName");
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            JSONObject updateObj = jsonArray.getJSONObject(j);
                                            String targetName = updateObj.optString("assetName");
                                            if (targetName.equals(assetName)) {
                                                String position = updateObj.optString("position");
                                                String scale = updateObj.optString("scale");
                                                String rotation = updateObj.optString("rotation");
                                                if (updateObj.has("sizeRule")) {
                                                    json.put("sizeRule", updateObj.optString("sizeRule"));
                                                }
                                                json.put("position", position);
                                                json.put("rotation", rotation);
                                                json.put("scale", scale);
                                                assetsInfoObj.put("assets", assets);
                                                // assetsInfo is stored back as a JSON string, not a
                                                // nested object, because it is read with optString
                                                // and parsed separately.
                                                arJson.put("assetsInfo",assetsInfoObj.toString());
                                                mTaskBean.setArModel(arJson.toString());
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return;
            } else if (data.hasExtra("UNITY_BROKEN")) {
                ToastHelper.showCenterToast(getString(R.string.unsupport_mega_ar));
                return;
            } else if (data.hasExtra("START_TIMEOUT")) {    //最大等待时间内Unity未绘制第一帧

                final BasePopupView popupView = PopupUtils.showIconContentSinglePopup(mActivity, R.drawable.ar_not_supported_icon, getString(R.string.device_not_support),
                        getString(R.string.i_got_it), "");
                TextView tv_common_left = popupView.findViewById(R.id.tv_left);
                TextView tv_common_right = popupView.findViewById(R.id.tv_right);
                tv_common_right.setVisibility(View.GONE);

                int screenW = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int maxW = XPopupUtils.dp2px(mActivity, 342.4f);

                LinearLayout bottomLl = popupView.getRootView().findViewById(R.id.bottomLl);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
                // Width of the bottom bar is the dialog width (80% of the screen, capped at
                // 342.4dp) scaled by 155/292. Multiplying before dividing keeps integer precision:
                // a 1080px screen gives 864, and 864 * 155 / 292 = 458.
                layoutParams.width = Math.min(screenW, maxW) * (292 - 137) / 292;
                bottomLl.setLayoutParams(layoutParams);
                tv_common_left.setOnClickListener((view) -> dismissActivityResultPopup(popupView, view));
                String scanMode=data.getStringExtra("scanMode");
                // Only an ARCore scan with a non-empty support report marks the device as
                // unsupported in persistent MMKV storage and sends its manufacturer and model to
                // the server.
                if(!StringUtils.isEmpty(scanMode)&&scanMode.toLowerCase().contains("arcore")){
                    String message= ArSupportUtils.getArCoreAvailabilityTag(mActivity);
                    if(!StringUtils.isEmpty(message)){
                        MMKV.mmkvWithID("supportARInfo").encode("supportARCore",false);
                        MMKV.mmkvWithID("ARBlackList").encode("ARCoreBlack",true);
                        RequestHelper.getInstance().getBlacklist(DeviceUtils.getManufacturer()+" "+DeviceUtils.getModel(), message, null);
                    }
                }
                return;
            }
            // A missing "result" extra counts as a failed attempt.
            boolean result = data.getBooleanExtra("result", false);

            // When "ignore" is present, a successful result submits an empty answer carrying the
            // ignore flag.
            if (data.hasExtra("ignore")) {  //忽略
                boolean ignore = data.getBooleanExtra("ignore", false);
                if (result) {
                    checkAnswer("", ignore, getFirstStoryId(true));
                } else {
                    isWaitingUserAnswer = false;
                }

            } else {
                if (result) {
                    // With syncUpload 0 the answer is the local capture file
                    // Captures/<tripModelId>/<taskId>.mp4, for example Captures/12/34.mp4. If that
                    // file is missing, no answer is sent and isWaitingUserAnswer is left
                    // unchanged.
                    if (getTrip().getSyncUpload() == 0) {
                        long myTripModelId = getTrip() == null ? 0 : getTrip().getMyTripModelId();
                        String videoPath = mActivity.getExternalFilesDir("Captures").getPath() + "/" + myTripModelId + "/" + mTaskBean.getId() + ".mp4";
                        if (FileUtils.isFileExists(videoPath)) {
                            checkAnswer(videoPath, false, getFirstStoryId(true));
                        }
                    } else {
                        checkAnswer("", false, getFirstStoryId(true));
                    }

                } else {
                    isWaitingUserAnswer = false;
                }
            }

        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.task_detail_question:
            case R.id.rl_top_score:
                // Tapping the question or score area clears picture selections, but only while the
                // selector is shown.
                if (pic_selector.getVisibility() == View.VISIBLE) {
                    pic_selector.resetAllItem();
                }
                break;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Registration here is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (equipDialog != null && equipDialog.isShowing()) {
            // The dismiss listener is cleared first so its handling does not run during teardown.
            equipDialog.setOnDismissListener(null);
            equipDialog.dismiss();
        }

        mTaskBean = null;
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onHelpClick(int position) {
        super.onHelpClick(position);
        switch (position) {
            case 3:
                // Help entry 3 behaves exactly like tapping the compass button.
                task_detail_compass_btn.performClick();
                break;
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {


            // Audio is stopped on hide but only made visible again on show, not restarted.
            if (audio_main_layout != null && audio_main_layout.getCanAudioPlay()) {
                audio_main_layout.setVisibility(View.GONE);
                audio_main_layout.stopAudio();
            }
        } else {
            if (audio_main_layout != null && audio_main_layout.getCanAudioPlay()) {
                audio_main_layout.setVisibility(View.VISIBLE);

            }

        }
    }

    @Override
    public void onNumberChange(String value) {
        if (!canIAnswer()){
            ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
            return;
        }
        if (StringUtils.isEmpty(value)) {
            return;
        }
        // Only values that are keys of taskAnswers are submitted. Other wheel values are ignored
        // without feedback.
        if (mTaskBean != null && mTaskBean.getTaskAnswers() != null && mTaskBean.getTaskAnswers().containsKey(value)) {
            checkAnswer(value, false, getStoryIdByAnswer(value));

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Jzvd.goOnPlayOnPause();

        if (audio_main_layout != null && audio_main_layout.getCanAudioPlay()) {
            audio_main_layout.pauseAudio();
        }
        if (dialog != null && dialog.isShowing()) {
            // The dismiss listener is cleared first so pausing does not trigger the dismiss
            // handling.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
    }



    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        initBeaconFlag = 3;
    }



    @Override
    public void onStop() {
        super.onStop();

            // mTaskBean is null after onDestroy, so stopping has nothing to release.
            if(mTaskBean==null)return;
            if(mTaskBean.type.equals("IB")){
                if(waveView!=null){
                    waveView.stopImmediately();
                    waveView.mIsRunning=false;
                }
            }

        if(mTaskBean.type.equals("IB") && adapter != null){
            stopScan();
        }



        // soundPoolUtil is static and shared, so it is set to null after release, and a later
        // instance never reuses the released player.
        if (mTaskBean.type.equals("IB") && soundPoolUtil!=null) {
            soundPoolUtil.release();
            soundPoolUtil=null;

        }

    }



    private boolean afterAsideShowedTag;

    private SparseArray<PointF> activePointers = new SparseArray<>();
    private boolean stampEventLogged = false;//避免印章事件重复处理

    /**
     * Responses are routed by URL prefix. Any URL not matched by an earlier prefix falls through
     * to the last branch and is read as the result of an answer submission.
     */
    @Override
    public void onSuccess(String response, String url, int actionId) {
        super.onSuccess(response, url, actionId);
        if (url.startsWith("api/mobile/base-tasks/recordTips")) {
            String tips = mTaskBean.getTips();
            if (!StringUtils.isEmpty(tips)) {
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    String msg = json.optString("message");
                    JSONObject tipsObj = new JSONObject(tips);
                    int score = tipsObj.optInt("score");
                    String tipsContent = tipsObj.optString("content");
                    String tipsAvatar = tipsObj.optString("avatar");
                    // A code of 0 opens the confirm dialog with the tip's score. A code of 200 or
                    // -100 shows only the tip content, and any other code shows the server
                    // message.
                    if (code == 0) {
                        BasePopupView dialog = PopupUtils.tipConfirmDialog(getActivity(), 1, getTrip(), score,
                                CommonUtil.getImagePath(tipsAvatar, null, -1), tipsContent);
                        ((TextView) dialog.getPopupContentView().findViewById(R.id.tv_tip_confirm)).setOnClickListener(v -> onAnswerPopupConfirm(dialog, v));
                        ((TextView) dialog.getPopupContentView().findViewById(R.id.tv_tip_cancel)).setOnClickListener(v -> dismissAnswerPopup(dialog, v));
                    } else if (code == 200 || code == -100) {
                        PopupUtils.tipContentDialog(getActivity(), 1, getTrip(), CommonUtil.getImagePath(tipsAvatar, null, -1),tipsContent);
                    } else {
                        ToastHelper.showCenterToast(msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (url.startsWith("api/mobile/base-task-finishstatus")) {
            // A literal "null" body or an empty body is ignored. No dialog, plot or request
            // follows.
            if (response != null && !"null".equals(response) && !"".equals(response)) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing status defaults to 1, so an incomplete reply still goes on to the
                    // story-go request.
                    long status = json.optLong("status", 1);
                    if (status == 0) {
                        //有剧情
                        checkPlotInfo(true, json.optString("storyId", ""));
                    } else if (status == 1) {
                        //go 接口
                        RequestHelper.getInstance().getTaskStoryGo(getTrip().getId(), getMyTeam().getId(), this);
                    } else if (status == -1) {
                        // Any earlier dialog is closed first, so at most one dialog is kept in
                        // this field.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        List<AsideInfo> list = mTaskBean == null ? null : mTaskBean.getAsideInfos();
                        // The aside is shown once per task. It is skipped once preAsideshowed is
                        // set, which setParameters clears, and it is skipped for ignored or
                        // finished tasks.
                        if (mTaskBean == null || list.isEmpty() || preAsideshowed || mTaskBean.status.equalsIgnoreCase("ingore") || mTaskBean.status.equalsIgnoreCase("finish")) {
                            return;
                        }
                        AsideDialog asideDialog = new AsideDialog(getContext(), getTrip() == null ? 0 : getTrip().getMyTripModelId(), true);
                        asideDialog.setAsideData(list);
                        asideDialog.show();
                        asideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // For IB tasks, beacon setup waits until the aside is closed.
                                if ("IB".equals(mTaskBean.type)) {
                                    initIbeacon();
                                }
                                preAsideshowed = true;
                            }
                        });
                        dialog = asideDialog;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else if (url.startsWith("api/mobile/story/getTaskStoryGo")) {
            try {
                JSONObject json = new JSONObject(response);
                // Every status other than 0, and any parse failure, ends the same way as "no
                // plot".
                long status = json.optLong("status", 1);
                if (status == 0) {
                    //有剧情
                    checkPlotInfo(true, json.optString("storyId", ""));
                } else {
                    plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
                }
            } catch (JSONException e) {
                plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
            }
        } else if (url.startsWith("api/mobile/location-tasks/getLocationTaskScore")) {
            try {
                JSONObject json = new JSONObject(response);
                int errorCode = json.optInt("errorCode");
                // Only errorCode 0 closes the fragment and refreshes the map. Other codes change
                // nothing.
                if (errorCode == 0) {
                    disappear();
                    if (mFragmentAppearListener != null) {
                        mFragmentAppearListener.requestMapRefresh();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/base-tasks/userAnswer")) {
            try {
                JSONArray jar = new JSONArray(response);
                JSONObject resultJson;
                String taskResult;
                // Any entry marked finished or ignored closes the fragment.
                for (int i = 0, size = jar.length(); i < size; i++) {
                    resultJson = jar.getJSONObject(i);
                    taskResult = resultJson.optString("taskResult");
                    if ("FINISH".equalsIgnoreCase(taskResult) || "INGORE".equalsIgnoreCase(taskResult)) {
                        disappear();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // This flag is cleared and the timer restarted before parsing, so both happen even if
            // the body is not valid JSON.
            waitingResult = false;

            if (mOnTaskDetailListener != null) {
                mOnTaskDetailListener.onTimerStart();
            }
            try {
                JSONObject json = new JSONObject(response);
                String storyId = json.optString("storyId");
                int score = json.optInt("score");
                String taskResult = json.optString("taskResult");
                // A -1 errorCode returns to the main screen before any equipment or task result is
                // applied.
                if (json.optInt("errorCode") == -1) {
                    ToastHelper.showCenterToast(getString(R.string.team_dismiss_intrip_msg));
                    this.mFragmentAppearListener.requestGoBackToMainActivity();
                    return;
                }

                // API返回有可能包含了装备更新，在此添加到背包里
                JSONArray changeList = json.optJSONArray("equipFromTripTeamTask");
                if (changeList != null) {
                    for (int index = 0; index < changeList.length(); index++) {
                        JSONObject actionJson = (JSONObject) changeList.get(index);
                        if (actionJson != null) {
                            MessageTeamBean.ActionBean messageAction = TasktourApplication.getGson().fromJson(actionJson.toString(), MessageTeamBean.ActionBean.class);
                            addANewEquip(messageAction);
                        }
                    }
                }

                // From here on, an over-answered result is handled the same as finish.
                if ("overswer".equalsIgnoreCase(taskResult)) {
                    taskResult = "finish";
                }

                // When a pre-task ends, the trip's location task with the matching id becomes
                // current. If none matches, the current one is left as it is.
                if (mTaskBean.isPreTask) {
                    if ("finish".equalsIgnoreCase(taskResult) || "ingore".equalsIgnoreCase(taskResult)) {
                        List<LocationTaskBean> locationTasks = getTrip().getLocationTasks();
                        if (locationTasks != null && !(locationTasks.size() == 0)) {
                            for (LocationTaskBean locationTask : locationTasks) {
                                if (locationTask.getId().longValue() == mTaskBean.getMyLocationTaskId()) {
                                    GameNewActivity.setCurrentLocationTask(locationTask);
                                    break;
                                }
                            }
                        }
                    }
                }
                if ("error".equalsIgnoreCase(taskResult)) {
                    if ("SELECTION".equals(mTaskBean.type)) {
                        clearDragItemList();
                    }
                    if ("SELECTIONQA".equals(mTaskBean.type)) {
                        resetQASelection();
                        updateQaSelectedViewList(null);
                    }
                    // The DIFF selector is reset only while it is visible.
                    if ("DIFF".equals(mTaskBean.type) && pic_selector.getVisibility() == View.VISIBLE) {
                        pic_selector.resetAllItem();
                    }
                    if (isShowAlert(false, storyId)) {
                        shake();
                        // The retry runs 200 ms after the shake starts.
                        btn_qa_answer_submit.postDelayed(() -> showFailedAnswerResult(score, storyId), 200);
                    } else {
                        // A zero delay still defers the message until the current response
                        // handling has returned.
                        new Handler().postDelayed(() -> checkWrongPlotOnResult(storyId), 0);
                    }
                    isWaitingUserAnswer = false;
                } else if ("finish".equalsIgnoreCase(taskResult)) {
                    if (getTrip().getSyncUpload() == 1 && ("NEWAR".equalsIgnoreCase(mTaskBean.type)
                            || "AR".equalsIgnoreCase(mTaskBean.type))) {

                        // The capture folder uses the trip model id, while the upload intent
                        // carries the trip id.
                        long tripId = getTrip() != null ? getTrip().getMyTripModelId() : 0;

                        String path = mActivity.getExternalFilesDir("Captures").getPath() + "/" + tripId + "/" + mTaskBean.getId() + ".mp4";

                        if (FileUtils.isFileExists(path)) {
                            // The file is renamed with a timestamp, for example 42.mp4 becomes
                            // 42_<millis>.mp4. If the rename fails, the upload uses the original
                            // path.
                            String fileName2 = (mTaskBean.getId() + "_" + System.currentTimeMillis() + ".mp4");
                            if (FileUtils.rename(path, fileName2)) {
                                path = mActivity.getExternalFilesDir("Captures").getPath() + "/" + tripId + "/" + fileName2;
                            }

                            Intent intent = new Intent(mActivity, UploadARRecordFileService.class);
                            intent.putExtra("filePath", path);
                            intent.putExtra("tripId", getTrip().getId());
                            intent.putExtra("teamId", getMyTeam().getId());
                            intent.putExtra("taskId", mTaskBean.getId());
                            intent.putExtra("ossUrl", getTrip().getOssUrl());
                            intent.putExtra("endPoint", getTrip().getEndPoint());
                            intent.putExtra("bucketName", getTrip().getBucketName());
                            mActivity.startService(intent);
                        }
                    }

                    // The status is set before the dialog or plot check, so code run from either
                    // sees the task as finished.
                    mTaskBean.setStatus("finish");
                    if (isShowAlert(true, storyId)) {
                        showAnswerResultDialog(true, score, UserInfoBean.getMyInfo().firstName, false, storyId, null, false);
                    } else {
                        checkPlotInfo(true, storyId);
                    }
                } else if ("overswer".equalsIgnoreCase(taskResult)) {
                    ToastHelper.showCenterToast(getString(R.string.exceeded_number_answers));
                    isWaitingUserAnswer = false;
                    disappear();
                    mTaskBean.setStatus("finish");
                } else if ("ingore".equalsIgnoreCase(taskResult)) {
                    mTaskBean.setStatus("ingore");
                    String skipShowStoryId = mTaskBean.getSkipShowStoryId();
                    // A skip story id of "-1" means no story is shown. The next step then depends
                    // on the location task's content mode.
                    if ("-1".equals(skipShowStoryId)) {
                        if (getCurrentLocationTask() != null) {

                            // Modes 2 and 3 fetch the next task in the line, and modes 0 and 1
                            // close the fragment. Any other mode leaves both the fragment and the
                            // waiting flag unchanged.
                            switch (getCurrentLocationTask().getContentMode()) {
                                case 2:
                                case 3:
                                    //流水线模式，请求下一个任务
                                    isWaitingUserAnswer = false;
                                    if (getTrip() == null || getMyTeam() == null) {
                                        ToastHelper.showCenterToast(getString(R.string.line_info_error_back_retry));
                                        return;
                                    }
                                    RequestHelper.getInstance().getNextBaseTask(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), nextTaskListener);
                                    break;
                                case 0:
                                case 1:
                                    isWaitingUserAnswer = false;
                                    disappear();
                                    break;
                                default:
                                    break;
                            }

                        } else {
                            isWaitingUserAnswer = false;
                            disappear();
                        }
                    } else {
                        if (isShowAlert(true, skipShowStoryId)) {
                            showAnswerResultDialog(true, 0, UserInfoBean.getMyInfo().firstName, true, skipShowStoryId, null, false);
                        } else {
                            checkPlotInfo(true, skipShowStoryId);
                        }
                    }
                } else if ("trip-finish".equalsIgnoreCase(taskResult)) {
                    isWaitingUserAnswer = false;
                    // Trip finish and trip end pass different codes to the same listener.
                    this.mFragmentAppearListener.onTripFinished(10000);
                } else if ("trip-end".equalsIgnoreCase(taskResult)) {
                    isWaitingUserAnswer = false;
                    this.mFragmentAppearListener.onTripFinished(10003);
                } else if ("location_task_miss".equalsIgnoreCase(taskResult)) {
                    isWaitingUserAnswer = false;
                    this.mFragmentAppearListener.requestAppear("map", false, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This only acts on STAMP tasks. Each touching finger is tracked by pointer id with its latest
     * position.
     */
    @Override
    public void onTouchEvent(MotionEvent event) {
        if (mTaskBean != null && "STAMP".equals(mTaskBean.getType())) {
            final int action = event.getActionMasked();
            final int actionIndex = event.getActionIndex();
            final int pointerId = event.getPointerId(actionIndex);
            final float x = event.getX(actionIndex);
            final float y = event.getY(actionIndex);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    activePointers.put(pointerId, new PointF(x, y));
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only pointers already tracked are updated. A move never adds a new one.
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        int id = event.getPointerId(i);
                        PointF point = activePointers.get(id);
                        if (point != null) {
                            point.set(event.getX(i), event.getY(i));
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    activePointers.remove(pointerId);
                    // On the last finger up, all pointers are dropped and the stamp check is
                    // re-armed for the next gesture.
                    activePointers.clear();
                    stampEventLogged = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    activePointers.remove(pointerId);
                    break;
                case MotionEvent.ACTION_CANCEL: {
                    activePointers.clear();
                    stampEventLogged = false;
                    break;
                }
                default:
                    break;
            }
            // The expected points are parsed again on every touch event.
            List<PointF> pointFS = PointSetMatcher.parsePoints(mActivity, mTaskBean.qaSelection);
            // The check runs once the number of fingers down equals the number of expected points.
            // For example, a four-point stamp is checked when the fourth finger lands. The flag
            // keeps it to one check until it is re-armed.
            if (activePointers.size() == pointFS.size() && !stampEventLogged) {
                stampEventLogged = true;
                if (canIAnswer()) {
                    List<PointF> userPoint = PointSetMatcher.toPointList(activePointers);
                    if (PointSetMatcher.matchPointSets(pointFS, userPoint)) {
                        // Clearing after a match stops the count from matching again within the
                        // same gesture.
                        activePointers.clear();
                        SkinResourceLoader.setSkinImage(stamp_btn, SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getStampUi().getStampSelectedPath());
                        SoundManager.getInstance(mActivity).playSound(34);
                        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(50);
                        try {
                            JSONObject answerJson = new JSONObject(mTaskBean.getAnswer());
                            JSONArray qaList = answerJson.optJSONArray("qaList");
                            //印章作为特殊模式，直接取第一个答案来验证
                            if (qaList != null && qaList.length() > 0) {
                                // For a stamp, only the first qaList answer is submitted.
                                String answer = ((JSONObject) qaList.get(0)).optString("answer");
                                checkAnswer(answer, false, getFirstStoryId(true));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A mismatch re-arms the check, so later move events try again with the
                        // updated positions.
                        stampEventLogged = false;
                    }
                } else {
                    stampEventLogged = false;
                    ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void plotFinishOrNoPlot(PlotFinishOrNoPlotEvent event) {
        if (event.getAppearMode() == 1) {
            isWaitingUserAnswer = false;
            if (mFragmentAppearListener != null) {
                // A pre-task refreshes the map and closes the fragment. Other tasks follow the
                // location task's content mode.
                if (mTaskBean.getIsPreTask()) {
                    mFragmentAppearListener.requestMapRefresh();
                    disappear();
                } else {
                    if (getCurrentLocationTask() != null) {
                        switch (getCurrentLocationTask().getContentMode()) {
                            case 2:
                            case 3:
                                //流水线模式，请求下一个任务
                                if (getTrip() == null || getMyTeam() == null) {
                                    ToastHelper.showCenterToast(getString(R.string.line_info_error_back_retry));
                                    return;
                                }
                                RequestHelper.getInstance().getNextBaseTask(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), nextTaskListener);
                                break;
                            case 0:
                            case 1:
                                disappear();
                                break;
                            default:
                                break;
                        }
                    } else {
                        // Without a current location task, only the toast is shown and the
                        // fragment stays open.
                        ToastHelper.showCenterToast(getString(R.string.location_info_error_back_retry));
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshTaskEvent(RefreshTaskEvent event) {
        checkCurrentTask();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(ScanResultBean event) {
        // Only scan results tagged with this class's simple name are handled.
        if (event.getSource().equals(getClass().getSimpleName())) {
            checkAnswer(event.getResult(), false, getStoryIdByAnswer(event.getResult()));
        }
    }

    public void setOnTaskDetailListener(OnTaskDetailListener listener) {
        mOnTaskDetailListener = listener;
    }

    /**
     * The flags are reset for each new task. objs[0] is used only when it is a TaskBean, and
     * objs[1] only when it is a Boolean. Other positions and types are ignored.
     */
    @Override
    public void setParameters(Object... objs) {
        isSetParameters = true;
        int len = objs.length;
        isCommonTask = false;
        compassPressed = false;
        preAsideshowed = false;
        afterAsideShowed = false;
        afterAsideShowedTag = false;
        for (int i = 0; i < len; i++) {
            // If objs[0] is not a TaskBean, the previous task and waiting flag are kept.
            if (i == 0 && objs[i] instanceof TaskBean) {
                mTaskBean = (TaskBean) objs[i];
                isWaitingUserAnswer = false;
            } else if (i == 1 && objs[i] instanceof Boolean) {
                // isCommonTask stays false unless a Boolean is passed second.
                isCommonTask = (Boolean) objs[i];
            }
        }
    }



    private BasePopupView taskDialog;



    private class PictureSelectorAdapter extends BaseAdapter {
        private List<DiffItemBean> mDiffItemBeanArrayList;

        PictureSelectorAdapter(List<DiffItemBean> list) {
            mDiffItemBeanArrayList = list;
        }

        @Override
        public int getCount() {
            // The grid always has latticeType squared cells, whatever the list size. A latticeType
            // of 3 gives 9 cells.
            return mTaskBean.latticeType * mTaskBean.latticeType;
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
                RatateItemView ratateItemView = new RatateItemView(getContext());
                view = ratateItemView;
                // Only cells whose index is inside the list get an image and a fixed size. Extra
                // cells stay as bare views.
                if (i < mDiffItemBeanArrayList.size()) {
                    ratateItemView.setImage(mDiffItemBeanArrayList.get(i));
                    // The cell side is 0.904 times ScreenUtils.getScreenWidth(), clamped against two dp bounds and then
                    // split across photohuntColumns. With a density of 2, 428dp is 856px and 713dp
                    // is 1426px. A value of 1000 becomes 856, 1600 becomes 855 (1426 * 0.6 =
                    // 855.6, truncated), and 700 stays 700. With 3 columns, 856 gives square cells
                    // of 285px.
                    int screenWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
                    int paddintWidth = XPopupUtils.dp2px(mActivity, 428);
                    int paddintMaxWidth = XPopupUtils.dp2px(mActivity, 713);
                    if (screenWidth >= paddintWidth && screenWidth <= paddintMaxWidth) {
                        screenWidth = paddintWidth;
                    } else {
                        if (screenWidth > paddintMaxWidth) {
                            screenWidth = (int) (paddintMaxWidth * 0.6);
                        }
                    }
                    // photohuntColumns must be non-zero here, or the integer division throws
                    // ArithmeticException.
                    screenWidth /= photohuntColumns;
                    view.setLayoutParams(new AbsListView.LayoutParams(screenWidth, screenWidth));
                }
            }
            return view;
        }

    }

    private class TextSelectorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null selection list shows no options.
            if (mTaskBean.getSelectionList() != null)
                return mTaskBean.getSelectionList().size();
            return 0;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            DragView dragView;
            if (convertView != null) {
                dragView = (DragView) convertView;
            } else {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.layout_drag_view, null);
                ImageView iv = (ImageView) convertView.findViewById(R.id.scroll_right_thumb);
                SkinBean skinBean = SkinResourceLoader.getSkinBean();
                SkinResourceLoader.setSkinBackground(convertView,
                        skinBean.getTaskUi().getAnswerUi().getChoiceQuestionUi().getOptionBacImagePath());
                SkinResourceLoader.setSkinImage(iv,
                        skinBean.getTaskUi().getAnswerUi().getChoiceQuestionUi().getRightSlipIconPath());
                dragView = (DragView) convertView;
            }
            // Each option is a JSON string. "qt" is the text shown and "storyId" goes with the
            // submission. If parsing fails, both stay null. A missing key yields an empty string
            // from optString.
            String json = (String) mTaskBean.getSelectionList().get(position);
            String answer = null;
            String storyId = null;
            try {
                JSONObject jsonObject = new JSONObject(json);
                answer = jsonObject.optString("qt");
                storyId = jsonObject.optString("storyId");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            dragView.setLeftBitmap();
            dragView.setMidText(answer);
            final String finalStr = answer;
            final String finalStoryId = storyId;
            dragView.setOnAnswerSubmitListener(new DragView.OnAnswerSubmitListener() {
                @Override
                public void onAnswerSubmit() {
                    SoundManager.getInstance(mActivity).playSound(22);
                    // Permission is checked again at submit time, not only when the view is bound,
                    // since it can change while the list is showing.
                    if (!canIAnswer()) {
                        ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
                        return;
                    }
                    checkSelectionAnswer(finalStr, finalStoryId, position);
                }
            }, canIAnswer());
            addDragItemList(dragView);


            return convertView;
        }
    }

    private class QaSelectorAdapter extends BaseAdapter {

        List<String> letterList;

        @Override
        public int getCount() {
            return letterList.size();
        }

        /**
         * There is one tile per character of the answer, with repeats kept and the order shuffled.
         * An empty answer gives no tiles, and a null answer throws.
         */
        QaSelectorAdapter(String answer) {
            char[] answerStr = answer.toCharArray();
            int length = answerStr.length;
            letterList = new ArrayList<>();
            for (char c : answerStr) {
                letterList.add(String.valueOf(c));
            }
            Collections.shuffle(letterList);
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                TextView textView = new TextView(getContext());
                convertView = textView;
                SkinBean skinBean = SkinResourceLoader.getSkinBean();
                SkinResourceLoader.setSkinBackground(convertView,
                        skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSpareNormalShowIconPath());
                convertView.setSelected(false);
                // The tile side is a sixth of the display width after 84dp, capped at 120px. At
                // 1080px and density 3: (1080 - 252) / 6 = 138, capped to 120.
                int widthItem = Math.min(120, (getContext().getResources()
                        .getDisplayMetrics().widthPixels - DensityUtil.dp2px(getContext(), 84)) / 6);
                textView.setLines(1);
                textView.setTextSize(16);
                SkinResourceLoader.applySkinTextStyle(textView,
                        skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextType(),
                        skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextColor());
                textView.setGravity(Gravity.CENTER);
                convertView.setLayoutParams(new AbsListView.LayoutParams(widthItem, widthItem));
                textView.setText(letterList.get(position));
                final View finalConvertView = convertView;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundManager.getInstance(mActivity).playSound(22);
                        if (!canIAnswer()) {
                            ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
                            return;
                        }
                        // The selected flag is the only record of whether this tile is in the
                        // answer. Selecting it adds the tile, and deselecting it calls
                        // removeSelectedWord.
                        if (!finalConvertView.isSelected()) {
                            finalConvertView.setSelected(true);
                            SkinResourceLoader.setSkinBackground(finalConvertView,
                                    SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareSelectShowIconPath());
                            SkinResourceLoader.applySkinTextStyle((TextView) finalConvertView, "",
                                    skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());
                            String str = ((TextView) v).getText().toString();
                            // This is true once the answer slots are full. The guess is then the
                            // trimmed text of every slot, joined in slot order.
                            if (isFinishQASelectionAnswer(str, (TextView) finalConvertView, position)) {
                                StringBuilder builder = new StringBuilder();
                                for (TextView tv : initialTextViewList) {
                                    builder.append(tv.getText().toString().trim());
                                }
                                checkAnswer(builder.toString(), false, getStoryIdByAnswer(builder.toString()));
                            }
                        } else {
                            finalConvertView.setSelected(false);
                            SkinResourceLoader.setSkinBackground(finalConvertView,
                                    SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareNormalShowIconPath());
                            SkinResourceLoader.applySkinTextStyle((TextView) finalConvertView, "",
                                    skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextColor());
                            removeSelectedWord((TextView) finalConvertView);
                        }
                    }
                });
            }
            return convertView;
        }
    }

    public void showAnswerResultDialog(final boolean isRight, final long answerTime, final String answerMessage, boolean isTimeOut,
                                       String gotoModel, String ChallengeModel, boolean isRaceFinishAll) {
        if (getTrip() == null) return;
        if (null != ChallengeModel) {
            if ("finish".equals(ChallengeModel)) {
                // When the whole race is finished, no result dialog and no plot check follow.
                if (isRaceFinishAll)
                    return;
                if (!isShowAlert(isRight, gotoModel)) {
                    final String finalGotoModel = gotoModel;
                    // A zero delay still defers checkPlotInfo to a later message on this thread's
                    // looper, so it runs after the current call returns. new Handler() binds to
                    // the calling thread's looper, so this method must run on a thread that has
                    // one.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkPlotInfo(isRight, finalGotoModel);
                        }
                    }, 0);
                    return;
                }
            } else if ("readstory".equals(ChallengeModel)) {
                if (!isShowAlert(isRight, gotoModel)) {
                    final String finalGotoModel1 = gotoModel;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkPlotInfo(isRight, finalGotoModel1);
                        }
                    }, 0);
                    return;
                } else if (!isRight)
                    shake();
                // This falls back to looking up the location by the task's own location id when
                // there is no current location task. The story choice is then recorded with
                // gotoModel and this fragment as the callback.
                LocationTaskBean myLocationTaskBean = getCurrentLocationTask();
                if (myLocationTaskBean == null) {
                    long myLocationTaskBeanId = mTaskBean.getMyLocationTaskId();
                    myLocationTaskBean = getTrip().findLocationById(myLocationTaskBeanId);
                }
                RequestHelper.getInstance().recordTaskStoryGo(getTrip()
                        .getId(), getMyTeam().getId(), getTrip().getMyTripModelId(), myLocationTaskBean.getId(), mTaskBean.getId(), gotoModel, 0, this);
            } else if ("error".equals(ChallengeModel)) {
                shake();
            }
        }
        // After the challenge handling, an open plot dialog or a result dialog already showing
        // suppresses a second result dialog.
        if (isShowPlotDialog())
            return;
        if (taskDialog != null && taskDialog.isShow())
            return;
        if (isRight) {
            stopAudioVideo();
            if (mTaskBean.getIsPreTask()) {
                // one clue fewer left for this trip, never below zero
                int clueSize = MMKV.mmkvWithID("clue").decodeInt("clueSize_" + getTrip().getId(), 0);
                clueSize--;
                if (clueSize <= 0)
                    clueSize = 0;
                MMKV.mmkvWithID("clue").encode("clueSize_" + getTrip().getId(), clueSize);
            }
            SoundManager.getInstance(getContext()).playSound(23);
            taskDialog = PopupUtils.showTaskSuccessDialog(mActivity, getTrip().isTimeRace(),
                    isTimeOut ? 0 : answerTime,
                    "",
                    70,
                    25);
            SkinResourceLoader.setSkinBackground(taskDialog.findViewById(R.id.dialog_bac),
                    SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getBacPath());
            SkinResourceLoader.setSkinBackground(taskDialog.findViewById(R.id.continueTv),
                    SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getBtnPath());
            SkinResourceLoader.setSkinImage((ImageView) taskDialog.getRootView().findViewById(R.id.image_iv),
                    SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getCorrectIconPath());
            SkinResourceLoader.setSkinImage((ImageView) taskDialog.getRootView().findViewById(R.id.scoreIv),
                    SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getScoreIconPath());
            SkinResourceLoader.applySkinTextStyle((TextView) taskDialog.getRootView().findViewById(R.id.tv_content),
                    SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getScoreText().getTextType(),
                    SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getScoreText().getTextColor());
            final String finalGotoModel2 = gotoModel;
            View view = taskDialog.getRootView().findViewById(R.id.continueTv);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before checkPlotInfo runs, so any plot view opened
                    // next is not stacked under the success dialog.
                    taskDialog.dismiss();
                    checkPlotInfo(isRight, finalGotoModel2);
                }
            });
        } else {
            stopAudioVideo();
            SoundManager.getInstance(getContext()).playSound(24);
            taskDialog = PopupUtils.showTaskFailDialog(mActivity,
                    SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getFailUi().getBacPath(),
                    SkinResourceLoader.getSkinBean().getTaskUi().getAnswerUi().getResultDialogUi().getFailUi().getFailIconPath());
            final String finalGotoModel3 = gotoModel;
            // On a wrong answer, the fail dialog is not waited on. checkPlotInfo runs 1000ms later
            // on this thread whether or not the dialog is still open.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPlotInfo(isRight, finalGotoModel3);
                }
            }, 1000);
        }
    }

    protected void showPermissionDialog() {
        final CamerPermissionDialog dialog = new CamerPermissionDialog(getContext());
        // The dialog cannot be cancelled by back or outside touch. Only the red button acts,
        // opening this app's system details page so the camera permission can be granted there.
        dialog.setCancelable(false);
        dialog.setDialogButtonText(getContext().getString(R.string.msg_no_thanks), getContext().getString(R.string.msg_app_setting_open));
        dialog.setNeedConfirm(true);
        dialog.uploadData(getContext().getString(R.string.msg_no_camera_permission), getContext().getString(R.string.msg_to_open_camera_permission), 0, false);
        dialog.setOnTipClickListener(new CamerPermissionDialog.OnTipClickListener() {
            @Override
            public void onWhiteButtonClick() {

            }

            @Override
            public void onRedButtonClick() {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package" scheme with this app's package name targets the details page of
                // this app, not the global settings list.
                Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                intent.setData(uri);
                getContext().startActivity(intent);
            }
        });
        dialog.show();
    }

    public void checkCurrentTask() {
    }

    public void startNextTask(final TaskBean nextTask) {
        // This is set before the animation starts, so the flag already holds while the old task
        // turns away.
        isCommonTask = true;
        AnimationSet animationSet = new AnimationSet(true);
        // This shrinks the view around its centre to 1 - 0.5833333 = 0.4166667 of its width and 1
        // - 0.671875 = 0.328125 of its height. Together with the 0 to 90 degree turn, the view
        // ends edge-on after 200ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1 - 0.5833333f, 1, 1 - 0.671875f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Rotate3dAnimation rotate3dAnimation = new Rotate3dAnimation();
        rotate3dAnimation.setDegrees(0, 90);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(rotate3dAnimation);
        animationSet.setDuration(200);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The task is swapped only when the outgoing animation ends, so the new content is
                // bound while the view is turned edge-on. The appear animation then starts from
                // the state that beforeAppearAnimation prepares.
                setTask(nextTask);
                // Reset for the incoming task, so its pre-aside handling starts fresh.
                preAsideshowed = false;
                beforeAppearAnimation();
                Animation animation1 = appearAnimation();
                rootView.startAnimation(animation1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rootView.startAnimation(animationSet);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateIbeanconView(BeaconFind beaconFind) {
        // Scanning and the wave view are stopped before the answer is sent, so a later beacon does
        // not trigger a second submission from this view. A found beacon counts as the answer,
        // with empty text and the first story id.
        stopScan();
        waveView.stop();
        checkAnswer("", false, getFirstStoryId(true));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTaskDetailAudioVideoEvent(UpdateTaskDetailAudioVideoBean bean) {
        // This pauses the jzvd player currently playing. Audio is paused only when the audio view
        // exists and reports it can play.
        Jzvd.goOnPlayOnPause();
        if (audio_main_layout != null && audio_main_layout.getCanAudioPlay()) {
            audio_main_layout.pauseAudio();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wheelBeanEvent(WheelBean bean) {
        // Called on the scroll view, this sets the disallow flag on it and its ancestors, so none
        // of them take over the current gesture from the wheel. The flag clears when the gesture
        // ends.
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

}
