package cn.com.elnetor.app.mftg.catchone.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.CustomCaptureActivity;
import cn.com.elnetor.app.mftg.activity.TakePhotoNewActivity;
import cn.com.elnetor.app.mftg.activity.UnityPlayerActivity;
import cn.com.elnetor.app.mftg.activity.VideoRecorderActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.catchone.activity.TraceActivity;
import cn.com.elnetor.app.mftg.cathchmore.dialog.TraceAsideDialog;
import cn.com.elnetor.app.mftg.cathchmore.funbase.DisappearFragment;
import cn.com.elnetor.app.mftg.funbase.ArModel;
import cn.com.elnetor.app.mftg.funbase.AsideInfo;
import cn.com.elnetor.app.mftg.funbase.BeaconFind;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.funbase.WheelBean;
import cn.com.elnetor.app.mftg.util.ArSupportUtils;
import cn.com.elnetor.app.mftg.util.BoundedQueue;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.ExecutorHolder;
import cn.com.elnetor.app.mftg.util.ImageCacheUtils;
import cn.com.elnetor.app.mftg.util.LocaleUtils;
import cn.com.elnetor.app.mftg.util.RoundedCornersTransform;
import cn.com.elnetor.app.mftg.util.SoundPlayer;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.VideoPlayerHelper;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.view.AudioView;
import cn.com.elnetor.app.mftg.view.DragFloatActionView;
import cn.com.elnetor.app.mftg.view.IBeaconTraceWaveView;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.dialog.CamerPermissionDialog;
import cn.com.elnetor.app.mftg.view.dialog.SyntheticTraceTaskDetailEquipDialog;
import cn.com.elnetor.app.mftg.view.dialog.TraceAnswerResultDialog;
import cn.com.elnetor.app.mftg.view.dialog.TraceTaskDetailEquipDialog;
import cn.com.elnetor.app.mftg.view.game.NumbersWheelView;
import cn.com.elnetor.app.mftg.view.game.TraceDragView;
import cn.com.elnetor.app.mftg.view.game.different.DiffItemBean;
import cn.com.elnetor.app.mftg.view.game.different.ImagesUtil;
import cn.com.elnetor.app.mftg.view.game.different.TraceRadioGridView;
import cn.com.elnetor.app.mftg.view.game.different.TraceRatateItemView;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.TopBarInfo;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.mftg.view.plot.PlotBean;
import cn.com.elnetor.app.mftg.view.plot.PlotDialogFragment;
import cn.com.elnetor.app.mftg.view.plot.PlotFinishOrNoPlotEvent;
import cn.com.elnetor.app.mftg.view.plot.Story;
import cn.com.elnetor.app.mftg.view.scan.ScanResultBean;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dueeeke.videoplayer.player.VideoView;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnImageViewerLongPressListener;
import com.lxj.xpopup.util.SmartGlideImageLoader;
import com.lxj.xpopup.util.XPopupUtils;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestCallback;
import app.net.RequestHelper;

import compass.LocationInfo;

import anim.Rotate3dAnimation;

import store.BundleStore;

public class TraceTaskDetailFragment extends BaseGameFragment implements NumbersWheelView.OnNumberChangeListener, View.OnClickListener {

    public static double discover_diatance;
    private static String TAG = TraceTaskDetailFragment.class.getName();
    public static int maxTime = 1200;
    public static double ditance = 0;

    private BluetoothAdapter adapter;
    private TextView tv_title;
    private TextView tv_test_answer;
    private ImageButton task_detail_aside;
    private TextView task_detail_skip_btn;
    private TextView task_detail_compass_btn;
    public static SoundPlayer soundPoolUtil;
    private List<TextView> qaSelectedViewList;
    private List<TextView> qaUnSelectedViewList;
    private TextView task_view_detail_score, task_detail_question;
    private View wrong_shake_view;
    private NumbersWheelView numbers_wheel_view;
    private RelativeLayout answer_qa_layer;
    private RelativeLayout answer_qa_selection_layer;
    private Button btn_qa_answer_submit;
    private EditText et_qa_answer;
    private ImageView cover_img, cover_img_video_play;
    private Button answer_btn;
    private DragFloatActionView model_location_btn;
    private ListView selection_question_list;
    private ScrollView scrollView;
    private RelativeLayout task_detail_root_rl_view, task_detail_image_layer, rl_top_score, task_detail_gridview_layer;
    private ImageView iv_ibeacon_icon;
    private TraceRadioGridView pic_selector;
    private GridView qa_selector;
    private IBeaconTraceWaveView waveView;
    private AudioView audio_main_layout;
    private VideoView videoView;

    private List<DiffItemBean> diffItemBeanArrayList;
    private PictureSelectorAdapter pictureSelectorAdapter;
    private int photohuntColumns;
    private TaskBean mTaskBean;
    private Dialog dialog;
    private boolean isSetParameters;
    private String macAddress;
    private BoundedQueue<Double> lqueue;
    private boolean isWaitingUserAnswer;
    private boolean mShowTest = false;
    private OnTaskDetailListener mOnTaskDetailListener;
    private boolean isCommonTask = false;
    private boolean clickCoverImage;
    private boolean waitingResult;

    private List<TraceDragView> mDragItemList;

    //story变量
    private List<TextView> initialTextViewList;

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
                                    mFragmentAppearListener.requestAppear("task_trace_detail", false, true, taskBean);
                                }
                            }
                        } else {
                            RequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), TraceTaskDetailFragment.this);
                        }
                    } else if (errorCode == 10000 || errorCode == 10003) {
                        RequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), TraceTaskDetailFragment.this);
                    } else if (errorCode == 10005) {
                        disappear();
                        if (mFragmentAppearListener != null) {
                            new Handler().postDelayed(() -> mFragmentAppearListener.requestMapRefresh(), 100);
                        }
                    } else {
                        String s = jsonObject.optString("message");
                        XToastUtil.showTraceTextToast(mActivity, s);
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

    private boolean isHasAside;
    private boolean preAsideshowed;
    private boolean afterAsideShowed;
    private boolean afterAsideShowedTag;
    private int totalMill = 2000;
    private int mill = 500;
    private int initBeaconFlag = -1;

    private boolean isNeedModelLocation;

    public TraceTaskDetailFragment() {
        GAME_VIEW_TAG = "task_trace_detail";
    }

    public static TraceTaskDetailFragment newInstance() {
        return new TraceTaskDetailFragment();
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trace_task_detail, container, false);
        EventBus.getDefault().register(this);
        rootView.setBackgroundResource(R.drawable.person_record_bac);

        task_detail_root_rl_view = rootView.findViewById(R.id.task_detail_root_rl_view);
        task_view_detail_score = rootView.findViewById(R.id.task_view_detail_score);
        task_detail_aside = rootView.findViewById(R.id.task_detail_aside);

        task_detail_skip_btn = rootView.findViewById(R.id.task_detail_skip_btn);
        task_detail_compass_btn = rootView.findViewById(R.id.task_detail_compass_btn);

        task_detail_image_layer = rootView.findViewById(R.id.task_detail_image_layer);
        task_detail_gridview_layer = rootView.findViewById(R.id.task_detail_gridview_layer);
        rl_top_score = rootView.findViewById(R.id.rl_top_score);

        task_detail_question = rootView.findViewById(R.id.task_detail_question);
        cover_img = rootView.findViewById(R.id.cover_img);
        cover_img_video_play = rootView.findViewById(R.id.cover_img_video_play);
        tv_title = rootView.findViewById(R.id.tv_title);
        answer_btn = rootView.findViewById(R.id.answer_btn);
        model_location_btn = rootView.findViewById(R.id.model_location_btn);
        answer_qa_selection_layer = rootView.findViewById(R.id.answer_qa_selection_layer);
        answer_qa_layer = rootView.findViewById(R.id.answer_qa_layer);
        et_qa_answer = rootView.findViewById(R.id.et_qa_answer);
        btn_qa_answer_submit = rootView.findViewById(R.id.btn_qa_answer_submit);
        numbers_wheel_view = rootView.findViewById(R.id.numbers_wheel_view);
        selection_question_list = rootView.findViewById(R.id.selection_question_list);
        scrollView = rootView.findViewById(R.id.scrollView);
        pic_selector = rootView.findViewById(R.id.pic_selector);
        qa_selector = rootView.findViewById(R.id.qa_selector);

        numbers_wheel_view.setOnNumberChangeListener(this);
        wrong_shake_view = rootView.findViewById(R.id.wrong_shake_view);
        audio_main_layout = rootView.findViewById(R.id.audio_main_layout);
        videoView = rootView.findViewById(R.id.videoView);
        tv_test_answer = rootView.findViewById(R.id.tv_test_answer);
        waveView = rootView.findViewById(R.id.iv_scale_img);
        iv_ibeacon_icon = rootView.findViewById(R.id.iv_ibeacon_icon);

        answer_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CommonUtil.isFastClick(1000)) {
                    return;
                }
                //bomb_lead类型的AR模型，弹出提示文本
                if (mTaskBean.getNewARModel() != null && !"".equals(mTaskBean.getNewARModel()) && !"null".equals(mTaskBean.getNewARModel())) {
                    try {
                        JSONObject object = new JSONObject(mTaskBean.getNewARModel());
                        String type = object.optString("ar_model_type");
                        if (type.equals("bomb_lead")) {
                            showConfirmDialog();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                isNeedModelLocation = false;
                toDoTask();
            }
        });
        task_detail_skip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(v, 800)) {
                    return;
                }
                SoundManager.getInstance(mActivity).playSound(6);
                if (!canIAnswer()) {
                    ToastHelper.showCenterToast(getString(R.string.only_leader_can_skip));
                    return;
                }
                if (!mTaskBean.canIgnore) {
                    if (mFragmentAppearListener != null) {
                        mFragmentAppearListener.onRequestAutoHideDialog(getString(R.string.can_not_skip));
                    }
                    return;
                }
                int clWidth = (int) (0.8 * ScreenUtils.getScreenWidth());
                int clMaxWidth = XPopupUtils.dp2px(mActivity, 342.4F);
                int clHeight = (int) (clWidth * 0.5366666666666667);
                int clMaxHeight = (int) (clMaxWidth * 0.5366666666666667);

                ConfirmPopupView popupView = new XPopup.Builder(mActivity)
                        .autoOpenSoftInput(false)
                        .popupWidth(clWidth)
                        .maxWidth(clMaxWidth)
                        .popupHeight(clHeight)
                        .maxHeight(clMaxHeight)
                        .isDestroyOnDismiss(true)
                        .dismissOnTouchOutside(false)
                        .customAnimator(new PopupUtils.TranslationAnimator())
                        .asConfirm("", getString(R.string.skip_warning_message), getString(R.string.let_me_see), getString(R.string.skip),
                                new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        checkAnswer("", true, mTaskBean.getSkipShowStoryId());
                                    }
                                }, new OnCancelListener() {
                                    @Override
                                    public void onCancel() {
                                    }
                                }, false, R.layout.xpopup_common_content_button_dialog);
                popupView.show();

                RelativeLayout dialog_bac = popupView.getRootView().findViewById(R.id.dialog_bac);
                dialog_bac.setBackgroundResource(R.drawable.trace_common_dialog_bac);

                TextView contentTv = popupView.getRootView().findViewById(R.id.tv_content);
                contentTv.setTextColor(Color.WHITE);
                RelativeLayout.LayoutParams contentParamsLayoutParams = (RelativeLayout.LayoutParams) contentTv.getLayoutParams();

                contentParamsLayoutParams.topMargin = Math.min(clHeight, clMaxHeight) * 20 / 161;
                contentParamsLayoutParams.leftMargin = Math.min(clWidth, clMaxWidth) * 30 / 300;
                contentParamsLayoutParams.rightMargin = Math.min(clWidth, clMaxWidth) * 30 / 300;
                contentParamsLayoutParams.height = Math.min(clHeight, clMaxHeight) * 66 / 161;
                contentTv.setLayoutParams(contentParamsLayoutParams);

                LinearLayout bottomLayout = popupView.getPopupContentView().findViewById(R.id.bottomLl);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                params.leftMargin = Math.min(clWidth, clMaxWidth) * 30 / 300;
                params.rightMargin = Math.min(clWidth, clMaxWidth) * 30 / 300;
                params.bottomMargin = Math.min(clHeight, clMaxHeight) * 20 / 161;
                params.width = Math.min(clWidth, clMaxWidth) * 240 / 300;
                params.height = Math.min(clHeight, clMaxHeight) * 40 / 161;
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomLayout.setLayoutParams(params);
            }
        });
        task_detail_compass_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(v, 800)) {
                    return;
                }
                SoundManager.getInstance(mActivity).playSound(6);
                compassPressed = true;
                task_detail_compass_btn.clearAnimation();
                if (null != mFragmentAppearListener) {
                    if (mTaskBean.laititude != 0 && mTaskBean.longtitude != 0) {
                        LocationInfo locationInfo = new LocationInfo();
                        locationInfo.currentLocation = getMyGps();
                        locationInfo.targetLocation = new LatLng(mTaskBean.laititude, mTaskBean.longtitude);
                        if (null != getCurrentLocationTask()) {
                            locationInfo.targetAddress = getCurrentLocationTask().getTitle();
                        }
                        if (StringUtils.isEmpty(mTaskBean.getDescription())) {
                            locationInfo.targetName = getString(R.string.new_mission);
                        } else {
                            locationInfo.targetName = mTaskBean.getDescription();
                        }
                        mFragmentAppearListener.requestAppear("task_trace_compass", true, false, locationInfo);
                    } else {
                        mFragmentAppearListener.onRequestAutoHideDialog(getString(R.string.compass_is_unable));
                    }
                }
            }
        });

        initLruCache();
        initQA();

        rl_top_score.setOnClickListener(this);
        task_detail_question.setOnClickListener(this);
        return rootView;
    }

    private boolean compassPressed;

    public void checkCurrentTask() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setParameters(Object... parameters) {
        isSetParameters = true;
        isCommonTask = false;
        compassPressed = false;
        preAsideshowed = false;
        afterAsideShowed = false;
        afterAsideShowedTag = false;
        if (parameters.length > 0 && parameters[0] instanceof TaskBean) {
            mTaskBean = (TaskBean) parameters[0];
            isWaitingUserAnswer = false;
        }
        if (parameters.length > 1 && parameters[1] instanceof Boolean) {
            isCommonTask = (boolean) parameters[1];
        }
    }

    @Override
    protected void getData() {
        super.getData();
        if (rootView != null && mTaskBean != null) {
            setTask(mTaskBean);
            beforeAppearAnimation();

            if (isSetParameters) {
                isSetParameters = false;
                if (getTrip() != null && getMyTeam() != null) {
                    RequestHelper.getInstance().getBaseTaskFinishStatus(getTrip().getId(), getMyTeam().getId(), mTaskBean.getId(), this);
                }
            }
        }
    }

    @Override
    public void disappear(Object... parameters) {
        super.disappear(parameters);
        isWaitingUserAnswer = false;
    }

    @Override
    protected void beforeAppearAnimation() {

        if (mTaskBean != null) {
            if (!TextUtils.isEmpty(mTaskBean.description)) {
                tv_title.setText(mTaskBean.description);
            }
        }
        if (audio_main_layout != null) {
            audio_main_layout.showWave(true);
        }
    }

    /**
     * 问答题输入内容后，相匹配的story
     */
    private String getStoryIdByAnswer(String answer) {
        String answers = mTaskBean.getAnswer();
        String storyId = null;
        try {
            JSONObject jsonObjectData = new JSONObject(answers);
            JSONArray jsonArrayData = jsonObjectData.optJSONArray("qaList");
            if (jsonArrayData != null && jsonArrayData.length() > 0) {
                for (int i = 0; i < jsonArrayData.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArrayData.get(i);
                    if (answer.equals(jsonObject.optString("answer"))) {
                        storyId = jsonObject.optString("storyId");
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

    public TaskBean getTask() {
        return mTaskBean;
    }

    private void scaleTo(View view, float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    private void setCanZoomView(View view) {
        if (view != null) {
            view.setOnTouchListener(new View.OnTouchListener() {

                boolean cancelled = false;
                Rect rect = new Rect();

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            scaleTo(view, 0.9f);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (rect.isEmpty()) {
                                view.getDrawingRect(rect);
                            }
                            if (!rect.contains((int) event.getX(), (int) event.getY())) {
                                scaleTo(view, 1.0f);
                                cancelled = true;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (!cancelled) {
                                scaleTo(view, 1.0f);
                            } else {
                                cancelled = false;
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }
    }

    private class PictureSelectorAdapter extends BaseAdapter {

        private List<DiffItemBean> mDiffItemBeanArrayList;

        PictureSelectorAdapter(List<DiffItemBean> diffItemBeanArrayList) {
            mDiffItemBeanArrayList = diffItemBeanArrayList;
        }

        @Override
        public int getCount() {
            return mTaskBean.latticeType * mTaskBean.latticeType;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TraceRatateItemView itemView = new TraceRatateItemView(getContext());
            if (position < mDiffItemBeanArrayList.size()) {
                itemView.setImage(mDiffItemBeanArrayList.get(position));
                int margin = DensityUtil.dp2px(getContext(), 324);
                itemView.setLayoutParams(new AbsListView.LayoutParams(margin / photohuntColumns, margin / photohuntColumns));
            }
            return itemView;
        }
    }

    private class QaSelectorAdapter extends BaseAdapter {

        List<String> letterList;

        QaSelectorAdapter(String qaSelection) {
            char[] chars = qaSelection.toCharArray();
            letterList = new ArrayList<>();
            int length = chars.length;
            for (char aChar : chars) {
                letterList.add(String.valueOf(aChar));
            }
            Collections.shuffle(letterList);
        }

        @Override
        public int getCount() {
            return letterList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TextView textView = new TextView(getContext());
            final View finalConvertView = textView;
            textView.setBackgroundResource(R.drawable.trace_bg_qa_selection_item);
            textView.setSelected(false);

            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            int margin = DensityUtil.dp2px(getContext(), 89);
            int size = (screenWidth - margin) / 6;
            textView.setLines(1);
            textView.setTextSize(14);
            textView.setTextColor(getResources().getColor(R.color.white));
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            textView.setText(letterList.get(position));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.getInstance(mActivity).playSound(6);
                    if (!canIAnswer()) {
                        ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
                        return;
                    }
                    if (!finalConvertView.isSelected()) {
                        finalConvertView.setSelected(true);
                        textView.setTextColor(Color.parseColor("#3d6071"));
                        TextView textView1 = (TextView) v;
                        String text = textView1.getText().toString();
                        if (isFinishQASelectionAnswer(text, textView, position)) {//答案输入框满了
                            StringBuilder builder = new StringBuilder();
                            for (TextView textView2 : initialTextViewList) {
                                String s = textView2.getText().toString().trim();
                                builder.append(s);
                            }
                            checkAnswer(builder.toString(), false, getStoryIdByAnswer(builder.toString()));
                        }
                    } else {
                        finalConvertView.setSelected(false);
                        textView.setTextColor(Color.parseColor("#ffffff"));
                        removeSelectedWord(textView);
                    }
                }
            });
            return textView;
        }
    }

    private class TextSelectorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTaskBean.getSelectionList() != null ? mTaskBean.getSelectionList().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TraceDragView traceDragView;
            if (convertView != null) {
                traceDragView = (TraceDragView) convertView;
            } else {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.trace_layout_drag_view, null);
                traceDragView = (TraceDragView) convertView;
            }

            String answer = (String) mTaskBean.getSelectionList().get(position);
            String answer1 = null;
            String storyId = null;
            try {
                JSONObject json = new JSONObject(answer);
                answer1 = json.optString("qt");
                storyId = json.optString("storyId");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            traceDragView.setMidText(answer1);
            String finalAnswer = answer1;
            String finalStoryId = storyId;
            traceDragView.setOnAnswerSubmitListener(new TraceDragView.OnAnswerSubmitListener() {
                @Override
                public void onAnswerSubmit() {
                    SoundManager.getInstance(mActivity).playSound(6);
                    if (!canIAnswer()) {
                        ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
                        return;
                    }
                    checkSelectionAnswer(finalAnswer, finalStoryId, position);
                }
            }, canIAnswer());
            addDragItemList(traceDragView);
            return convertView;
        }
    }

    private Runnable startScan = new Runnable() {
        @Override
        public void run() {
            adapter.startLeScan(leScanCallback);
        }
    };
    private Handler handler = new Handler();

    private void startCircleScaleAnimation() {
        //圆心向外扩散动画
        if (getContext() == null) return;
        long speedMs = 1200;
        // The curve is fitted for 0 to 20 m and turns negative beyond, so a farther beacon counts as 20 m.
        double fitted = Math.min(ditance, 20);
        if (ditance > discover_diatance)
            speedMs = (long) ((-0.010412328196584757 * fitted * fitted + 0.2082465639316951 * fitted + 0.15876718034152437) * 1000);
        waveView.setInitialRadius(DensityUtil.dp2px(getContext(), 10));
        waveView.setMaxRadius(DensityUtil.dp2px(getContext(), 200));
        waveView.setColor(Color.parseColor("#35A58D"));
        waveView.setCenterColor(Color.parseColor("#35A58D"));
        waveView.setStyle(Paint.Style.FILL);
        waveView.setSpeed((int) speedMs);
        waveView.setDuration(speedMs);
        if (!waveView.mIsRunning)
            waveView.start();
    }

    private void setIbeaconWave() {
        long speedMs = 1200;
        // The curve is fitted for 0 to 20 m and turns negative beyond, so a farther beacon counts as 20 m.
        double fitted = Math.min(ditance, 20);
        if (ditance > discover_diatance)
            speedMs = (long) ((-0.010412328196584757 * fitted * fitted + 0.2082465639316951 * fitted + 0.15876718034152437) * 1000);
        waveView.setSpeed((int) speedMs);
        waveView.setDuration(speedMs);
        waveView.start();
        waveView.setVisibility(View.VISIBLE);
        iv_ibeacon_icon.setVisibility(View.VISIBLE);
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

    private void stopScan() {
        adapter.stopLeScan(leScanCallback);
    }

    private void initIbeacon() {
        startCircleScaleAnimation();
        waveView.setVisibility(View.VISIBLE);
        iv_ibeacon_icon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (equipDialog != null && equipDialog.isShowing()) {
            equipDialog.setOnDismissListener(null);
            equipDialog.dismiss();
        }
        if (videoView != null) {
            videoView.release();
        }
        mTaskBean = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            if (videoView.getVisibility() == View.VISIBLE) {
                videoView.resume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mTaskBean != null && mTaskBean.type.equals("IB")) {
            if (waveView != null) {
                waveView.stopImmediately();
                waveView.mIsRunning = false;
            }
        }
        if (mTaskBean != null && mTaskBean.type.equals("IB") && adapter != null) {
            stopScan();
        }
        if (mTaskBean != null && mTaskBean.type.equals("IB")) {
            if (TraceTaskDetailFragment.soundPoolUtil != null) {
                TraceTaskDetailFragment.soundPoolUtil.release();
                TraceTaskDetailFragment.soundPoolUtil = null;
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        initBeaconFlag = 3;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        rightAnswerResultDialog = null;
        errorAnswerResultDialog = null;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if ((id == R.id.rl_top_score || id == R.id.task_detail_question) && pic_selector.getVisibility() == View.VISIBLE) {
            pic_selector.resetAllItem();
        }
    }

    @Override
    public void onHelpClick(int type) {
        super.onHelpClick(type);
        if (type == 3) {
            task_detail_compass_btn.performClick();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (audio_main_layout != null && audio_main_layout.getCanAudioPlay()) {
                audio_main_layout.setVisibility(View.GONE);
                audio_main_layout.stopAudio();
                audio_main_layout.showWave(false);
            }
        } else {
            if (audio_main_layout != null && audio_main_layout.getCanAudioPlay()) {
                audio_main_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setTask(TaskBean taskBean) {
        if (taskBean == null) {
            return;
        }
        if (mTaskBean != null && mTaskBean.getId().equals(taskBean.getId())) {
            if (newEquipList != null) {
                newEquipList.clear();
            }
        }
        mTaskBean = taskBean;
        afterAsideShowed = false;
        updateView();
    }

    private void setCoverImageHeight() {
        ViewGroup.LayoutParams params = cover_img.getLayoutParams();
        params.width = (int) (DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(), 18) * 2);
        if ("DIFF".equals(mTaskBean.type)) {
            params.height = params.width;
        } else {
            params.height = params.width / 2;
        }
        cover_img.setLayoutParams(params);
    }

    private void pauseAudio() {
        if (audio_main_layout != null) {
            audio_main_layout.pauseAudio();
        }
        if (audio_main_layout != null) {
            audio_main_layout.showWave(false);
        }
    }

    private void stopAudioVideo() {
        if (audio_main_layout != null && audio_main_layout.getCanAudioPlay()) {
            audio_main_layout.stopAudio();
        }
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    private void visibleAllAnswerViews() {
        if (getTrip() == null) {
            return;
        }
        et_qa_answer.setText("");
        task_detail_image_layer.setVisibility(View.GONE);
        answer_qa_layer.setVisibility(View.GONE);
        answer_btn.setVisibility(View.GONE);
        answer_qa_selection_layer.setVisibility(View.GONE);
        numbers_wheel_view.setVisibility(View.GONE);
        numbers_wheel_view.clearFocus();
        pic_selector.setVisibility(View.GONE);
        selection_question_list.setVisibility(View.GONE);
        wrong_shake_view.setVisibility(View.GONE);
        cover_img_video_play.setVisibility(View.GONE);
        if (!mTaskBean.isPreTask && !getTrip().isTimeRace()) {
            if (mTaskBean.canIgnore) {
                task_detail_skip_btn.setVisibility(View.VISIBLE);
            } else {
                task_detail_skip_btn.setVisibility(View.GONE);
            }
        } else {
            task_detail_skip_btn.setVisibility(View.GONE);
        }
        if (mTaskBean.getLongtitude() != 0 && mTaskBean.getLaititude() != 0) {
            if (!compassPressed) {
                task_detail_compass_btn.clearAnimation();
                task_detail_compass_btn.setVisibility(View.GONE);
                Animation animation = AnimationHelper.createPulseAnimation(0.9f, 1.1f, 1000);
                task_detail_compass_btn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        task_detail_compass_btn.setVisibility(View.VISIBLE);
                        task_detail_compass_btn.startAnimation(animation);
                    }
                }, 500);
            } else {
                task_detail_compass_btn.setVisibility(View.VISIBLE);
            }
            if (mFragmentAppearListener != null) {
                mFragmentAppearListener.onNeedHelp(3, task_detail_skip_btn.getVisibility() != View.VISIBLE);
            }
        } else {
            task_detail_compass_btn.clearAnimation();
            task_detail_compass_btn.setVisibility(View.GONE);
        }
        if (isCommonTask) {
            task_detail_root_rl_view.setPadding(0, 0, 0, DensityUtil.dp2px(getContext(), 10));
        } else {
            task_detail_root_rl_view.setPadding(0, 0, 0, DensityUtil.dp2px(getContext(), 61));
        }
    }

    private void updateView() {
        Activity activity = mActivity;
        if (activity != null && activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }

        visibleAllAnswerViews();
        task_detail_image_layer.setVisibility(View.VISIBLE);
        cover_img.setVisibility(View.GONE);

        List<AsideInfo> asides = mTaskBean.getAsideInfos();

        if (!asides.isEmpty()) {
            isHasAside = true;
            task_detail_aside.setVisibility(View.VISIBLE);
            ImageCacheUtils.loadCachedImage(mActivity, getTrip() == null ? 0 : getTrip().getMyTripModelId(), task_detail_aside, asides.get(0).getAvatar(), R.drawable.invalid_avatar, R.drawable.invalid_avatar);

            task_detail_aside.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.getInstance(mActivity).playSound(6);
                    if (mTaskBean != null && !asides.isEmpty()) {
                        stopAudioVideo();
                        dialog = new TraceAsideDialog(getContext(), 2, getTrip() == null ? 0 : getTrip().getMyTripModelId());
                        ((TraceAsideDialog) dialog).setAsideData(asides);
                        dialog.show();
                        if ("IB".equals(mTaskBean.type)) {
                            if (adapter != null) {
                                waveView.stopImmediately();
                            }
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
                }
            });
        } else {
            isHasAside = false;
            task_detail_aside.setVisibility(View.GONE);
        }

        if (mTaskBean.img != null) {
            if (StringUtils.isImageFile(mTaskBean.img)) {
                cover_img.setVisibility(View.VISIBLE);
                if (audio_main_layout.getVisibility() == View.VISIBLE) {
                    audio_main_layout.setVisibility(View.GONE);
                }
                videoView.setVisibility(View.GONE);
                setCoverImageHeight();
                cover_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        clickCoverImage = true;
                        new XPopup.Builder(mActivity)
                                .isDestroyOnDismiss(true)
                                .asImageViewer(cover_img, CommonUtil.getImagePath(mTaskBean.img, null, -1),
                                        false, Color.parseColor("#50f1f1f1"), -1, 0, true,
                                        -16777216, new SmartGlideImageLoader(R.drawable.place_holder_big), new OnImageViewerLongPressListener() {
                                            @Override
                                            public void onLongPressed(BasePopupView popupView, int position) {
                                            }
                                        }).show();
                    }
                });

                int imgId = getResources().getIdentifier("photo_zw_small", "drawable", mActivity.getPackageName());
                if ("DIFF".equals(mTaskBean.type)) {
                    Glide.with(this)
                            .load(CommonUtil.getImagePath(mTaskBean.img, null, -1))
                            .placeholder(imgId)
                            .error(imgId)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(cover_img);

                } else {
                    Glide.with(this)
                            .load(CommonUtil.getImagePath(mTaskBean.img, null, -1))
                            .transform(new RoundedCornersTransform(mActivity, 3))
                            .placeholder(imgId)
                            .error(imgId)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(cover_img);
                }
            } else if (StringUtils.isAudioFile(mTaskBean.img)) {
                videoView.setVisibility(View.GONE);
                cover_img.setVisibility(View.GONE);
                cover_img.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        audio_main_layout.initAudioView(2, getTrip().getMyTripModelId(), mTaskBean.img);
                    }
                }, 300);
            } else if (StringUtils.isVideoFile(mTaskBean.img)) {
                videoView.setVisibility(View.VISIBLE);
                cover_img.setVisibility(View.GONE);
                cover_img_video_play.setVisibility(View.GONE);
                audio_main_layout.setVisibility(View.GONE);
                CommonUtil.showLocalImage(getContext(), cover_img, R.drawable.place_holder_big);
                ViewGroup.LayoutParams params = cover_img.getLayoutParams();
                params.width = (int) (DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(), 18) * 2);
                if ("DIFF".equals(mTaskBean.type)) {
                    params.height = params.width;
                } else {
                    params.height = params.width / 2;
                }
                cover_img.setLayoutParams(params);
                String url;
                if (mTaskBean.img.toLowerCase().startsWith("http://") || mTaskBean.img.toLowerCase().startsWith("https://")) {
                    url = mTaskBean.img;
                } else {
                    url = RequestHelper.imageUrl + mTaskBean.img;
                }
                String proxyUrl = TraceActivity.getInstance().getProxy().getProxyUrl(url);
                VideoPlayerHelper.setupVideoPlayer(getContext(), videoView, proxyUrl);
            }
        } else {
            if (audio_main_layout.getVisibility() == View.VISIBLE) {
                audio_main_layout.setVisibility(View.GONE);
            }
            cover_img.setVisibility(View.GONE);
        }
        task_detail_question.setText("null".equals(mTaskBean.question) ? "" : mTaskBean.question);
        if (getTrip() != null && getTrip().isTimeRace()) {
            task_view_detail_score.setVisibility(View.GONE);
        } else {
            task_view_detail_score.setVisibility(View.GONE);
            task_view_detail_score.setText(mTaskBean.topScore + "");
        }

        if (!TextUtils.isEmpty(mTaskBean.description)) {
            tv_title.setText(mTaskBean.description);
        }

        model_location_btn.setVisibility(View.GONE);

        switch (mTaskBean.type) {
            case "IB"://蓝牙
                XToastUtil.showTraceTextToast(mActivity, getString(R.string.task_type_is_not_supported));
                break;

            case "QA":
                if (mTaskBean.getTaskAnswers() == null || mTaskBean.getTaskAnswers().size() == 0) {
                    ToastHelper.showCenterToast(getString(R.string.qa_answer_empty));
                    return;

                }
                answer_qa_layer.setVisibility(View.VISIBLE);
                setTypeDiff(false);
                break;

            case "SELECTION":
                selection_question_list.setVisibility(View.VISIBLE);
                selection_question_list.setAdapter(new TextSelectorAdapter());
                setTypeDiff(false);
                break;

            case "PICTURE":
                answer_btn.setVisibility(View.VISIBLE);
                answer_btn.setBackgroundResource(R.mipmap.trace_recording_normal);
                setTypeDiff(false);
                break;

            case "QR":
                if (mTaskBean.getTaskAnswers() == null || mTaskBean.getTaskAnswers().size() == 0) {
                    ToastHelper.showCenterToast(getString(R.string.qr_content_empty));
                }
                answer_btn.setVisibility(View.VISIBLE);
                answer_btn.setBackgroundResource(R.mipmap.trace_task_qr);
                setTypeDiff(false);
                break;

            case "NEWAR":
            case "AR":
                answer_btn.setVisibility(View.VISIBLE);
                answer_btn.setBackgroundResource(R.mipmap.trace_ar);
                TeamInfoBean teamInfoBeanAR = getMyTeam();
                if (teamInfoBeanAR != null && teamInfoBeanAR.isTest()) {
                    String arModelAR = mTaskBean.getArModel();
                    if (!StringUtils.isEmpty(arModelAR)) {
                        try {
                            JSONObject object = new JSONObject(arModelAR);
                            String assetsInfoAR = object.optString("assetsInfo");
                            if (!StringUtils.isEmpty(assetsInfoAR)) {
                                JSONObject object1 = new JSONObject(assetsInfoAR);
                                String scanMode = object1.optString("scanMode");
                                String[] scanModes = getResources().getStringArray(R.array.notify_ar_location_array);
                                if (Arrays.asList(scanModes).contains(scanMode)) {
                                    List<String> authorities = UserInfoBean.getMyInfo().authorities;
                                    if (authorities != null && authorities.contains("ROLE_USERDESIGN")) {
                                        model_location_btn.setVisibility(View.VISIBLE);
                                        model_location_btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (!CommonUtil.isFastClick(1000)) {
                                                    return;
                                                }
                                                //bomb_lead类型的AR模型，弹出提示文本
                                                if (mTaskBean.getNewARModel() != null && !"".equals(mTaskBean.getNewARModel()) && !"null".equals(mTaskBean.getNewARModel())) {
                                                    try {
                                                        JSONObject object = new JSONObject(mTaskBean.getNewARModel());
                                                        String type = object.optString("ar_model_type");
                                                        if (type.equals("bomb_lead")) {
                                                            showConfirmDialog();
                                                            return;
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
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

            case "VOICE"://语音
                answer_btn.setVisibility(View.VISIBLE);
                answer_btn.setBackgroundResource(R.drawable.btn_record);
                setTypeDiff(false);
                break;

            case "NUMPWD":
                if (mTaskBean.getTaskAnswers() == null || mTaskBean.getTaskAnswers().size() == 0) {
                    return;
                }
                int firstKeyLength = 0;
                Set<String> stringSet = mTaskBean.getTaskAnswers().keySet();
                Iterator<String> keys = stringSet.iterator();
                if (keys.hasNext()) {
                    firstKeyLength = keys.next().length();
                }
                if (firstKeyLength != 0) {
                    numbers_wheel_view.setColumnNumber(-1, firstKeyLength);
                    numbers_wheel_view.show(true, -1L, "", "");
                }
                setTypeDiff(false);
                break;

            case "SELECTIONQA":
                setQASelection();
                setTypeDiff(false);
                break;

            case "DIFF"://拼图
                if (StringUtils.isEmpty(mTaskBean.getImg())) {
                    ToastHelper.showCenterToast(getString(R.string.diff_image_empty));
                }
                photohuntColumns = mTaskBean.latticeType;
                setTypeDiff(true);
                pic_selector.setBackgroundResource(R.drawable.photo_loading);
                pic_selector.setVisibility(View.VISIBLE);
                break;

            case "VIDEO"://视频
                answer_btn.setBackgroundResource(R.mipmap.trace_btn_take_pic);
                answer_btn.setVisibility(View.VISIBLE);
                break;

            case "SIGNIN"://签到
                answer_btn.setVisibility(View.VISIBLE);
                answer_btn.setBackgroundResource(R.mipmap.trace_btn_sign_in);
                setTypeDiff(false);
                break;

            default:
                break;
        }

        if ("IB".equals(mTaskBean.type)) {
            return;
        }

        if (getMyTeam() != null && !getMyTeam().isNormal()) {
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

    /**
     * 设置问答题answer layout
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
            public void onClick(View view) {
                SoundManager.getInstance(mActivity).playSound(6);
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
                }
                checkAnswer(answer, false, getStoryIdByAnswer(answer));
            }
        });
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

    private void checkAfterAside() {
        if (mTaskBean == null) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        List<AsideInfo> asideAfterInfos = mTaskBean.getAsideAfterInfos();
        if (!asideAfterInfos.isEmpty() && !afterAsideShowed && !afterAsideShowedTag) {
            TraceAsideDialog asideDialog = new TraceAsideDialog(getContext(), 2, getTrip() == null ? 0 : getTrip().getMyTripModelId());
            asideDialog.setAsideData(asideAfterInfos);
            asideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    checkEquipDialogShow();
                }
            });
            asideDialog.show();
            afterAsideShowed = true;
            afterAsideShowedTag = true;
            dialog = asideDialog;
        } else {
            checkEquipDialogShow();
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
                    SyntheticTraceTaskDetailEquipDialog dialog = new SyntheticTraceTaskDetailEquipDialog(getContext());
                    dialog.setTripAndTeam(getTrip(), getMyTeam());
                    dialog.setOnCancelListener(dialog1 -> checkEquipDialogShow());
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
                    TraceTaskDetailEquipDialog dialog = new TraceTaskDetailEquipDialog(getContext());
                    dialog.setTripAndTeam(getTrip(), getMyTeam());
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog1) {
                            checkEquipDialogShow();
                        }
                    });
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
                                XToastUtil.showTraceTextToast(mActivity, getString(R.string.line_info_error_back_retry));
                                return;
                            }
                            RequestHelper.getInstance().getNextBaseTask(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), nextTaskListener);
                            break;
                    }
                } else {
                    XToastUtil.showTraceTextToast(mActivity, getString(R.string.location_info_error_back_retry));
                }
            }
        }
    }

    public void getANewEquip(MessageTeamBean.ActionBean actionBean) {
        if (actionBean == null) {
            return;
        }
        if (!actionBean.action.equals("equip")) {
            return;
        }
        addANewEquip(actionBean);
    }

    private TraceAnswerResultDialog rightAnswerResultDialog, errorAnswerResultDialog;
    private Dialog equipDialog;
    private List<MessageTeamBean.ActionBean> newEquipList;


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

    public void checkIgnoreMessageAnswer(boolean ingore) {
        mTaskBean.setStatus("ingore");
        if (ingore) {
            return;
        }
        String skipShowStoryId = mTaskBean.getSkipShowStoryId();
        if (!"-1".equals(skipShowStoryId)) {
            if (isShowAlert(true, skipShowStoryId)) {
                showAnswerResultDialog(true, 0, UserInfoBean.getMyInfo().firstName, true, skipShowStoryId, null, false);
            } else {
                checkPlotInfo(true, skipShowStoryId);
            }
        } else {
            if (getCurrentLocationTask() != null) {
                switch (getCurrentLocationTask().getContentMode()) {
                    case 0:
                    case 1:
                        isWaitingUserAnswer = false;
                        disappear();
                        break;
                    case 2:
                    case 3:
                        isWaitingUserAnswer = false;
                        if (getTrip() == null || getMyTeam() == null) {
                            ToastHelper.showCenterToast(getString(R.string.line_info_error_back_retry));
                            return;
                        }
                        RequestHelper.getInstance().getNextBaseTask(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), nextTaskListener);
                        break;
                }
            } else {
                isWaitingUserAnswer = false;
                disappear();
            }
        }
    }

    /**
     * 根据story字符串内容，来判断该显示哪一种故事
     */
    private void checkPlotInfo(boolean isStoryGroup, String storyId) {
        String storyInfo = mTaskBean.getStoryInfo();
        if (storyInfo == null || "null".equals(storyInfo) || "".equals(storyInfo) || storyId == null || mFragmentAppearListener == null) {
            if (isStoryGroup) {
                plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
            }
            return;
        }
        List<Story.Storys> storyList = null;
        try {
            PlotBean plotBean = new Gson().fromJson(storyInfo, PlotBean.class);
            List<PlotBean.Ra> raList = plotBean.getRa();
            List<PlotBean.Wa> waList = plotBean.getWa();
            if (waList != null && waList.size() > 0) {
                for (PlotBean.Wa wa : waList) {
                    if (wa.getStoryId().equals(storyId)) {
                        storyList = wa.getStorys();
                        break;
                    }
                }
            }
            boolean isRaStory = false;
            if (raList != null && raList.size() > 0) {
                for (PlotBean.Ra ra : raList) {
                    if (ra.getStoryId().equals(storyId)) {
                        storyList = ra.getStorys();
                        isRaStory = true;
                        break;
                    }
                }
            }

            if (storyList != null && storyList.size() > 0) {
                if (!isShowPlotDialog()) {
                    LocationTaskBean currentLocationTask = getCurrentLocationTask();
                    if (null == currentLocationTask) {
                        long myLocationTaskId = mTaskBean.getMyLocationTaskId();
                        currentLocationTask = getTrip().findLocationById(myLocationTaskId);
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }

                    PlotDialogFragment plotDialogFragment = PlotDialogFragment.newInstance(storyList, getTrip(), getMyTeam(), currentLocationTask, mTaskBean, storyId, 1, 2, isRaStory, mFragmentAppearListener, getParentFragmentManager());
                    new Handler().post(() -> plotDialogFragment.show(getParentFragmentManager(), "PlotDialogFragment"));
                }
            } else {
                if (isStoryGroup) {
                    plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void jumpAlonePlot(TaskBean taskBean) {
        String storyInfo = taskBean.getStoryInfo();
        List<PlotBean.Ra> raList = new Gson().fromJson(storyInfo, PlotBean.class).getRa();
        if (raList != null && raList.size() > 0) {
            List<Story.Storys> storyList = raList.get(0).getStorys();
            String storyId = raList.get(0).getStoryId();
            PlotDialogFragment plotDialogFragment = PlotDialogFragment.newInstance(storyList, getTrip(), getMyTeam(), getCurrentLocationTask(), taskBean, storyId, 2, 2, true, mFragmentAppearListener, getParentFragmentManager());
            new Handler().post(() -> plotDialogFragment.show(getParentFragmentManager(), "PlotDialogFragment"));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void plotFinishOrNoPlot(PlotFinishOrNoPlotEvent event) {
        if (event.getAppearMode() == 1) {
            isWaitingUserAnswer = false;
            if (mFragmentAppearListener != null) {
                if (mTaskBean.getIsPreTask()) {
                    mFragmentAppearListener.requestMapRefresh();
                    disappear();
                } else {
                    if (null != getCurrentLocationTask()) {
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
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(ScanResultBean bean) {
        if (bean.getSource().equals(getClass().getSimpleName())) {
            checkAnswer(bean.getResult(), false, getStoryIdByAnswer(bean.getResult()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateIbeanconView(BeaconFind find) {
        stopScan();
        waveView.stop();
        checkAnswer("", false, getFirstStoryId(true));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEquip(DisappearFragment fragment) {
        mActivity.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wheelBeanEvent(WheelBean bean) {
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    private boolean isShowPlotDialog() {
        PlotDialogFragment fragment = (PlotDialogFragment) getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
        if (fragment == null) {
            return false;
        }

        if (fragment.isAdded()) {
            if (fragment.isVisible()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public void showAnswerResultDialog(boolean isStoryGroup, long score, String userName, boolean ingore, String storyId, String resultStatus, boolean storyGroupBool) {

        if (getTrip() == null) {
            return;
        }
        if (resultStatus != null) {
            if ("finish".equals(resultStatus)) {
                if (storyGroupBool) {
                    return;
                } else {
                    if (!isShowAlert(isStoryGroup, storyId)) {
                        new Handler().postDelayed(() -> checkPlotInfo(isStoryGroup, storyId), 0);
                        return;
                    }
                }
            } else if ("readstory".equals(resultStatus)) {
                if (!isShowAlert(isStoryGroup, storyId)) {
                    new Handler().postDelayed(() -> checkPlotInfo(isStoryGroup, storyId), 0);
                    return;
                } else {
                    if (!isStoryGroup) {
                        shake();
                    }
                    LocationTaskBean currentLocationTask = getCurrentLocationTask();
                    if (null == currentLocationTask) {
                        long myLocationTaskId = mTaskBean.getMyLocationTaskId();
                        currentLocationTask = getTrip().findLocationById(myLocationTaskId);
                    }
                    RequestHelper.getInstance().recordTaskStoryGo(getTrip().getId(), getMyTeam().getId(), getTrip().getMyTripModelId(), currentLocationTask.getId(), mTaskBean.getId(), storyId, 0, this);
                }
            } else if ("error".equals(resultStatus)) {//任务未完成
                shake();
            }
        }
        if (isShowPlotDialog()) return;

        if (rightAnswerResultDialog != null && rightAnswerResultDialog.isShowing()) {
            return;
        }
        TraceAnswerResultDialog.Builder builder1 = new TraceAnswerResultDialog.Builder(getContext());
        if (isStoryGroup) {
            stopAudioVideo();
            SoundManager.getInstance(getContext()).playSound(23);
            if (rightAnswerResultDialog == null) {
                builder1.userName(userName);
                builder1.setTimeRace(getTrip().isTimeRace());
                builder1.setCenterImg(R.drawable.ic_correct);
                builder1.setScore(ingore ? 0 : score);
                builder1.setCountTime(1500);
                builder1.setSuccess(true);
                builder1.setDialogDismiss(new TraceAnswerResultDialog.OnDialogdimissListener() {
                    @Override
                    public void OnDialogDismiss(boolean canShowDialog, TraceAnswerResultDialog dialog) {
                        checkPlotInfo(isStoryGroup, storyId);
                    }
                });
                rightAnswerResultDialog = builder1.create();
            }
            rightAnswerResultDialog.show();
        } else {
            stopAudioVideo();
            SoundManager.getInstance(getContext()).playSound(24);
            if (rightAnswerResultDialog == null || !rightAnswerResultDialog.isShowing()) {
                if (errorAnswerResultDialog == null) {
                    builder1.userName(userName).setTaskBean(mTaskBean).setCenterImg(R.drawable.ic_wrong).setRemainCount(score / 2 + "").setCountTime(1500).setDialogDismiss(new TraceAnswerResultDialog.OnDialogdimissListener() {
                        @Override
                        public void OnDialogDismiss(boolean canShowDialog, TraceAnswerResultDialog dialog) {
                            errorAnswerResultDialog = null;
                            isWaitingUserAnswer = false;
                            checkPlotInfo(isStoryGroup, storyId);
                        }
                    });
                    errorAnswerResultDialog = builder1.create();
                }
            }
            errorAnswerResultDialog.show();
        }
    }

    protected void showPermissionDialog() {
        CamerPermissionDialog permissionDialog = new CamerPermissionDialog(getContext());
        permissionDialog.setCancelable(false);
        permissionDialog.setDialogButtonText(getContext().getString(R.string.msg_no_thanks), getContext().getString(R.string.msg_app_setting_open));
        permissionDialog.setNeedConfirm(true);
        permissionDialog.uploadData(getContext().getString(R.string.msg_no_camera_permission), getContext().getString(R.string.msg_to_open_camera_permission), 0, false);
        permissionDialog.setOnTipClickListener(new CamerPermissionDialog.OnTipClickListener() {
            @Override
            public void onRedButtonClick() {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                getContext().startActivity(intent);
            }

            @Override
            public void onWhiteButtonClick() {
            }
        });
        permissionDialog.show();
    }

    /**
     * 选择题答题，storyId为空时使用-1
     */
    private void checkSelectionAnswer(String answer, String storyId, int position) {
        if (waitingResult) return;
        try {
            if (getTrip() == null || getMyTeam() == null) {
                return;
            }

            JSONObject jsonObjectData = new JSONObject(mTaskBean.getAnswer());
            JSONArray jsonArrayData = jsonObjectData.optJSONArray("qaList");
            if (jsonArrayData != null) {
                JSONObject jsonObject = jsonArrayData.getJSONObject(position - (4 - jsonArrayData.length()));
                String answerStoryId = jsonObject.optString("storyId", "");
                String score1 = jsonObject.optString("score", "");

                TaskBean.AnswerResult answerResult = new TaskBean.AnswerResult();
                if (answerStoryId.startsWith("ra")) {
                    answerResult.status = "CORRECT";
                } else {
                    answerResult.status = "ERROR";
                }
                answerResult.score = (int) jsonObject.optDouble("score", 0);

                if (storyId != null) {
                    if ("".equals(storyId) || "null".equals(storyId)) {
                        storyId = "-1";
                    }
                } else {
                    storyId = "-1";
                }

                JSONObject json = new JSONObject();
                json.put("answer", answer);
                json.put("taskId", mTaskBean.id);
                json.put("teamId", getDefaultTeamId());
                json.put("tripId", getTrip().getId());
                json.put("taskStatus", answerResult.status);
                json.put("score", answerResult.score);
                json.put("storyId", storyId);
                waitingResult = true;
                RequestHelper.getInstance().checkClientTask(getTrip(), getMyTeam(), json, this);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 得到story的第一个id
     */
    private String getFirstStoryId(boolean isStoryGroup) {
        String storyId = null;
        String storyInfo = mTaskBean.getStoryInfo();
        Gson gson = new Gson();
        if (storyInfo != null && !"null".equals(storyInfo) && !"".equals(storyInfo)) {
            PlotBean plotBean = gson.fromJson(storyInfo, PlotBean.class);
            if (isStoryGroup) {
                List<PlotBean.Ra> raList = plotBean.getRa();
                if (raList != null && raList.size() > 0) {
                    storyId = raList.get(0).getStoryId();
                }
            } else {
                List<PlotBean.Wa> waList = plotBean.getWa();
                if (waList != null && waList.size() > 0) {
                    storyId = waList.get(0).getStoryId();
                }
            }
        }
        return storyId;
    }

    private List<Story.Storys> getStoryList(String storyId) {
        if (storyId != null) {
            if ("".equals(storyId) || "null".equals(storyId)) {
                return null;
            }
        } else {
            return null;
        }
        String storyInfo = mTaskBean.getStoryInfo();
        Gson gson = new Gson();
        if (storyInfo != null && !"null".equals(storyInfo) && !"".equals(storyInfo)) {
            boolean isStoryGroup = storyId.contains("ra");
            PlotBean plotBean = gson.fromJson(storyInfo, PlotBean.class);
            if (isStoryGroup) {
                List<PlotBean.Ra> raList = plotBean.getRa();
                if (raList != null && raList.size() > 0) {
                    for (PlotBean.Ra ra : raList) {
                        if (ra.getStoryId().equals(storyId)) {
                            return ra.getStorys();
                        }
                    }
                }
            } else {
                List<PlotBean.Wa> waList = plotBean.getWa();
                if (waList != null && waList.size() > 0) {
                    for (PlotBean.Wa wa : waList) {
                        if (wa.getStoryId().equals(storyId)) {
                            return wa.getStorys();
                        }
                    }
                }
            }
        }
        return null;
    }

    private boolean isShowAlert(boolean isStoryGroup, String storyId) {
        String storyInfo = mTaskBean.getStoryInfo();
        if (storyInfo == null || "null".equals(storyInfo) || "".equals(storyInfo)) {
            return false;
        }
        PlotBean plotBean = new Gson().fromJson(storyInfo, PlotBean.class);
        boolean isShowAlert = false;
        boolean hasStoryId = (storyId != null && !"null".equals(storyId) && !"".equals(storyId));
        if (isStoryGroup) {
            List<PlotBean.Ra> raList = plotBean.getRa();
            if (raList != null && raList.size() > 0) {
                for (PlotBean.Ra group : raList) {
                    if (!hasStoryId) {
                        isShowAlert = group.isShowAlert();
                        break;
                    }
                    if (group.getStoryId().equals(storyId)) {
                        isShowAlert = group.isShowAlert();
                        break;
                    }
                }
            }
        } else {
            List<PlotBean.Wa> waList = plotBean.getWa();
            if (waList != null && waList.size() > 0) {
                for (PlotBean.Wa group : waList) {
                    if (!hasStoryId) {
                        isShowAlert = group.isShowAlert();
                        break;
                    }
                    if (group.getStoryId().equals(storyId)) {
                        isShowAlert = group.isShowAlert();
                        break;
                    }
                }
            }
        }
        return isShowAlert;
    }

    public void startNextTask(TaskBean taskBean) {
        if (errorAnswerResultDialog != null) {
            errorAnswerResultDialog = null;
        }
        if (rightAnswerResultDialog != null) {
            rightAnswerResultDialog = null;
        }

        isCommonTask = true;

        AnimationSet disAnimationSet = new AnimationSet(true);
        ScaleAnimation scalDisAnimation = new ScaleAnimation(1f, 0.4166667f, 1f, 0.328125f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        final Rotate3dAnimation roteDisAnimation = new Rotate3dAnimation();
        roteDisAnimation.setDegrees(0.0f, 90.0f);
        disAnimationSet.setInterpolator(new DecelerateInterpolator());
        disAnimationSet.addAnimation(scalDisAnimation);
        disAnimationSet.addAnimation(roteDisAnimation);
        disAnimationSet.setDuration(200);
        disAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setTask(taskBean);
                preAsideshowed = false;
                beforeAppearAnimation();
                Animation animation1 = appearAnimation();
                rootView.startAnimation(animation1);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        rootView.startAnimation(disAnimationSet);
    }

    /**
     * 设置问答题
     */
    private void setQASelection() {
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
        for (TextView textView1 : initialTextViewList) {
            textView1.setText("");
            textView1.setVisibility(View.GONE);
        }


        int answerLength = 0;
        Set<String> stringSet = mTaskBean.getTaskAnswers().keySet();
        Iterator<String> keys = stringSet.iterator();
        if (keys.hasNext()) {
            answerLength = keys.next().length();
        }
        for (int i = 0; i < answerLength; i++) {
            TextView textView1 = initialTextViewList.get(i);
            textView1.setVisibility(View.VISIBLE);
            qaUnSelectedViewList.add(textView1);
        }


        for (final TextView qatext : qaUnSelectedViewList) {
            qatext.setVisibility(View.VISIBLE);
            qatext.setText("");
            qatext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qatext.setText("");
                    updateQaSelectedViewList(qatext);
                }
            });
        }
        rootView.findViewById(R.id.deleteIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qaSelectedViewList.size() > 0) {
                    TextView textView = qaSelectedViewList.get(qaSelectedViewList.size() - 1);
                    textView.setText("");
                    updateQaSelectedViewList(textView);
                }
            }
        });

    }

    /**
     * 把选中的字填入第一个空的答案框，答案框全部填满时返回true
     */
    private boolean isFinishQASelectionAnswer(String text, TextView textView, int position) {
        TextView emptyView = null;
        for (TextView unSelectedView : qaUnSelectedViewList) {
            if (unSelectedView.getText().toString().isEmpty()) {
                unSelectedView.setText(text);
                unSelectedView.setTag(position);
                textView.setTag(position);
                emptyView = unSelectedView;
                break;
            }
        }
        if (emptyView == null) {
            return true;
        }
        if (!qaSelectedViewList.contains(emptyView)) {
            qaSelectedViewList.add(emptyView);
        }
        return qaUnSelectedViewList.size() == qaSelectedViewList.size();
    }

    private void removeSelectedWord(TextView textView) {
        for (TextView selectedView : qaSelectedViewList) {
            if (!selectedView.getText().toString().isEmpty() && selectedView.getTag() != null && textView.getTag() != null
                    && selectedView.getTag().equals(textView.getTag())) {
                selectedView.setText("");
                break;
            }
        }
    }

    private void updateQaSelectedViewList(@Nullable TextView textView) {
        if (textView == null) {//初始化
            int count = qa_selector.getAdapter().getCount();
            for (int i = 0; i < count; i++) {
                View childAt = qa_selector.getChildAt(i);
                TextView child = (TextView) childAt;
                child.setSelected(false);
                child.setTextColor(Color.parseColor("#ffffff"));
            }
        } else {
            if (qaSelectedViewList != null && qaSelectedViewList.size() != 0) {
                if (textView.getTag() != null) {
                    qaSelectedViewList.remove(textView);
                    int int_position = (int) textView.getTag();
                    ListAdapter adapter = qa_selector.getAdapter();
                    int count = adapter.getCount();
                    for (int i = 0; i < count; i++) {
                        long itemId = adapter.getItemId(i);
                        if (int_position == (int) itemId) {
                            View childAt = qa_selector.getChildAt(i);
                            TextView child = (TextView) childAt;
                            child.setSelected(false);
                            child.setTextColor(Color.parseColor("#ffffff"));
                        }
                    }
                }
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

    private void showAnswer() {
        if (!"PICTURE".equals(mTaskBean.type) &&
                !"VIDEO".equals(mTaskBean.type) &&
                !"AR".equals(mTaskBean.type) &&
                !"NEWAR".equals(mTaskBean.type) &&
                !"SIGNIN".equals(mTaskBean.type)) {

            if (mTaskBean.getTaskAnswers() != null && mTaskBean.getTaskAnswers().size() > 0) {
                String answer = getString(R.string.answer) + " : " + getString(R.string.score) + "\n";
                for (Map.Entry<String, ?> entry : mTaskBean.getTaskAnswers().entrySet()) {
                    if (!StringUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                        answer += entry.getKey() + " : " + entry.getValue() + "\n";
                    }
                }
                if (null != tv_test_answer) {
                    tv_test_answer.setVisibility(View.VISIBLE);
                    tv_test_answer.setText(answer);
                }
            } else {
                if (null != tv_test_answer) {
                    tv_test_answer.setVisibility(View.GONE);
                    tv_test_answer.setText("");
                }
            }
        } else {
            tv_test_answer.setVisibility(View.GONE);
            tv_test_answer.setText("");
        }
    }

    private void showConfirmDialog() {
        BasePopupView dialog = PopupUtils.showContentCopyBtn(mActivity, "", getString(R.string.pls_skip_task), 165, 68);
        TextView tv_left = dialog.findViewById(R.id.tv_left);
        TextView tv_right = dialog.findViewById(R.id.tv_right);
        tv_left.setVisibility(View.GONE);

        tv_right.setBackgroundResource(R.drawable.tv_confirm_jszz_shape);
        tv_right.setText(getString(R.string.i_got_it));
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void setTypeDiff(boolean isDiff) {
        if (isDiff) {
            cover_img.setVisibility(View.GONE);
            task_detail_gridview_layer.setVisibility(View.VISIBLE);
            rl_top_score.setBackgroundResource(R.drawable.bg_task_detail_round);
            if (null != mTaskBean.img) {
                if (mTaskBean.latticeType == 0) {
                    return;
                }
                ExecutorHolder.execute2(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bitmap bitmap = CommonUtil.drawableToBitmap((Drawable) Glide.with(getContext())
                                    .load(CommonUtil.getImagePath(mTaskBean.img, null, -1))
                                    .submit()
                                    .get());

                            diffItemBeanArrayList = ImagesUtil.createInitBitmaps(mTaskBean.latticeType, bitmap, getContext());

                            if (null == diffItemBeanArrayList) {
                                return;
                            }
                            pictureSelectorAdapter = new PictureSelectorAdapter(diffItemBeanArrayList);
                            pic_selector.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pic_selector.setBackgroundResource(R.color.transparent);
                                    pic_selector.setNumColumns(photohuntColumns);
                                    pic_selector.setAdapter(pictureSelectorAdapter);
                                }
                            }, 100);

                            pic_selector.setOnRadioItemClickListener(new TraceRadioGridView.OnRadioItemClickListener() {
                                @Override
                                public void onItemClick(boolean isSelected, int position) {
                                    if (!canIAnswer()) {
                                        ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
                                        return;
                                    }
                                    if (isSelected) {
                                        if (!CommonUtil.isFastClick(1000)) {
                                            ToastHelper.showCenterToast(getString(R.string.click_too_frequently));
                                            return;
                                        }
                                        checkAnswer(String.valueOf(position + 1), false, getStoryIdByAnswer(String.valueOf(position + 1)));
                                    }
                                }
                            }, canIAnswer());
                        } catch (InterruptedException | ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            task_detail_gridview_layer.setVisibility(View.GONE);
            rl_top_score.setBackgroundResource(R.drawable.bg_task_detail_top_round);
        }

    }

    private void addDragItemList(TraceDragView view) {
        if (mDragItemList == null) {
            mDragItemList = new ArrayList<>();
        }
        if (mDragItemList.contains(view)) {
            return;
        }
        mDragItemList.add(view);
        view.setOnQqClickListener(new TraceDragView.OnQqClickListener() {
            @Override
            public void onQqClickL() {
                SoundManager.getInstance(mActivity).playSound(6);
                view.setVisibility(View.VISIBLE);
                resetDragItemList(view);
            }
        });
    }

    /**
     * 列表中只能有一项被选中
     */
    private void resetDragItemList(TraceDragView dragItemSelected) {
        if (mDragItemList == null) {
            return;
        }
        for (TraceDragView item : mDragItemList) {
            if (item != dragItemSelected) {
                item.resetDragState();
            }
        }
    }

    /**
     * 清除选择，只用在做题错误后，进行操作
     */
    private void clearDragItemList() {
        if (mDragItemList == null) {
            return;
        }
        for (TraceDragView item : mDragItemList) {
            item.resetDragState();
        }
    }

    @Override
    public void onSuccess(String result, String url, int actionId) {
        super.onSuccess(result, url, actionId);
        if (url.startsWith("api/mobile/base-task-finishstatus")) {
            if (result != null && !"null".equals(result) && !"".equals(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    long status = jsonObject.optLong("status", 1);
                    if (status == 0) {
                        checkPlotInfo(true, jsonObject.optString("storyId", ""));
                    } else if (status == 1) {
                        RequestHelper.getInstance().getTaskStoryGo(getTrip().getId(), getMyTeam().getId(), this);
                    } else if (status == -1) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }

                        List<AsideInfo> asideInfos = mTaskBean != null ? mTaskBean.getAsideInfos() : null;
                        if (mTaskBean != null && !asideInfos.isEmpty() && !preAsideshowed && !mTaskBean.status.equalsIgnoreCase("ingore") &&
                                !mTaskBean.status.equalsIgnoreCase("finish")) {
                            dialog = new TraceAsideDialog(getContext(), 2, getTrip() != null ? getTrip().getMyTripModelId() : 0);
                            ((TraceAsideDialog) dialog).setAsideData(asideInfos);
                            dialog.show();
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if ("IB".equals(mTaskBean.type)) {
                                        initIbeacon();
                                    }
                                    preAsideshowed = true;
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (url.startsWith("api/mobile/story/getTaskStoryGo")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                long status = jsonObject.optLong("status", 1);
                if (status == 0) {
                    checkPlotInfo(true, jsonObject.optString("storyId", ""));
                } else {
                    plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
                }
            } catch (JSONException e) {
                plotFinishOrNoPlot(new PlotFinishOrNoPlotEvent(1));
            }
        } else if (url.startsWith("api/mobile/location-tasks/getLocationTaskScore")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int erroCode = jsonObject.optInt("errorCode");
                if (erroCode == 0) {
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
                JSONArray jsonArray = new JSONArray(result);
                int j = jsonArray.length();
                for (int i = 0; i < j; i++) {
                    JSONObject jso = jsonArray.getJSONObject(i);
                    String taskResult = jso.optString("taskResult");
                    if ("FINISH".equalsIgnoreCase(taskResult) || "INGORE".equalsIgnoreCase(taskResult)) {
                        disappear();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {//答题结果
            waitingResult = false;
            try {
                JSONObject jsonObject = new JSONObject(result);
                String storyId = jsonObject.optString("storyId");
                int score = jsonObject.optInt("score");
                String taskResult = jsonObject.optString("taskResult");
                int errorCode = jsonObject.optInt("errorCode");
                if (errorCode == -1) {
                    ToastHelper.showCenterToast(getString(R.string.team_dismiss_intrip_msg));
                    mFragmentAppearListener.requestGoBackToMainActivity();
                    return;
                }

                JSONArray equipFromTripTeamTask = jsonObject.optJSONArray("equipFromTripTeamTask");
                if (equipFromTripTeamTask != null) {
                    for (int i = 0; i < equipFromTripTeamTask.length(); i++) {
                        Object val = equipFromTripTeamTask.get(i);
                        if (val != null) {
                            JSONObject jsonObjectToString = (JSONObject) val;
                            String toStr = jsonObjectToString.toString();
                            MessageTeamBean.ActionBean actionBean = TasktourApplication.getGson().fromJson(toStr, MessageTeamBean.ActionBean.class);
                            addANewEquip(actionBean);
                        }
                    }
                }
                if ("overswer".equalsIgnoreCase(taskResult)) {
                    taskResult = "finish";
                }
                if (mTaskBean.isPreTask) {
                    if ("finish".equalsIgnoreCase(taskResult) || "ingore".equalsIgnoreCase(taskResult)) {
                        List<LocationTaskBean> locationTaskBeans = getTrip().getLocationTasks();
                        if (locationTaskBeans != null && locationTaskBeans.size() != 0) {
                            for (LocationTaskBean bean : locationTaskBeans) {
                                if (bean.getId() == mTaskBean.getMyLocationTaskId()) {
                                    TraceActivity.setCurrentLocationTask(bean);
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

                    if ("DIFF".equals(mTaskBean.type) &&
                            pic_selector.getVisibility() == View.VISIBLE) {
                        pic_selector.resetAllItem();
                    }

                    boolean showAlert = isShowAlert(false, storyId);
                    if (showAlert) {
                        shake();
                        btn_qa_answer_submit.postDelayed(() -> showAnswerResultDialog(false, score, UserInfoBean.getMyInfo().firstName, false, storyId, null, false), 200);
                    } else
                        new Handler().postDelayed(() -> checkPlotInfo(false, storyId), 0);

                    isWaitingUserAnswer = false;
                } else if ("finish".equalsIgnoreCase(taskResult)) {

                    mTaskBean.setStatus("finish");
                    boolean showAlert = isShowAlert(true, storyId);
                    if (showAlert)
                        showAnswerResultDialog(true, score, UserInfoBean.getMyInfo().firstName, false, storyId, null, false);
                    else
                        checkPlotInfo(true, storyId);
                } else if ("overswer".equalsIgnoreCase(taskResult)) {//超过最大尝试次数
                    ToastHelper.showCenterToast(getString(R.string.exceeded_number_answers));
                    isWaitingUserAnswer = false;

                    disappear();
                    mTaskBean.setStatus("finish");
                } else if ("ingore".equalsIgnoreCase(taskResult)) {//跳过任务
                    mTaskBean.setStatus("ingore");
                    String skipShowStoryId = mTaskBean.getSkipShowStoryId();
                    if (!"-1".equals(skipShowStoryId)) {
                        boolean showAlert = isShowAlert(true, skipShowStoryId);
                        if (showAlert)
                            showAnswerResultDialog(true, 0, UserInfoBean.getMyInfo().firstName, true, skipShowStoryId, null, false);
                        else
                            checkPlotInfo(true, skipShowStoryId);
                    } else {
                        if (getCurrentLocationTask() != null) {
                            switch (getCurrentLocationTask().getContentMode()) {
                                case 0:
                                case 1:
                                    isWaitingUserAnswer = false;
                                    disappear();
                                    break;
                                case 2:
                                case 3:
                                    isWaitingUserAnswer = false;
                                    if (getTrip() == null || getMyTeam() == null) {
                                        XToastUtil.showTraceTextToast(mActivity, getString(R.string.line_info_error_back_retry));
                                        return;
                                    }
                                    RequestHelper.getInstance().getNextBaseTask(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), nextTaskListener);
                                    break;
                            }
                        } else {
                            isWaitingUserAnswer = false;
                            disappear();
                        }
                    }
                } else if ("trip-finish".equalsIgnoreCase(taskResult)) {//行程结束
                    isWaitingUserAnswer = false;
                    mFragmentAppearListener.onTripFinished(10000);
                } else if ("trip-end".equalsIgnoreCase(taskResult)) {
                    isWaitingUserAnswer = false;
                    mFragmentAppearListener.onTripFinished(10003);
                } else if ("location_task_miss".equalsIgnoreCase(taskResult)) {
                    isWaitingUserAnswer = false;
                    mFragmentAppearListener.requestAppear("trace_map", false, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBadNetwork(String url) {
        super.onBadNetwork(url);
        waitingResult = false;
    }

    @Override
    public void onError(String error, String url, int actionId) {
        super.onError(error, url, actionId);
        waitingResult = false;
    }

    private void shake() {
        Animation shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim);
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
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

        wrong_shake_view.startAnimation(shakeAnimation);
    }

    @Override
    public Animation appearAnimation() {

        AnimationSet appearAnimationSet = new AnimationSet(true);
        ScaleAnimation scalAppearAnimation = new ScaleAnimation(0.4166667f, 1f, 0.328125f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        final Rotate3dAnimation roteAppearAnimation = new Rotate3dAnimation();
        roteAppearAnimation.setDegrees(-90.0f, 0.0f);
        appearAnimationSet.setInterpolator(new DecelerateInterpolator());
        appearAnimationSet.addAnimation(scalAppearAnimation);
        appearAnimationSet.addAnimation(roteAppearAnimation);
        appearAnimationSet.setDuration(200);
        appearAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                afterAppearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return appearAnimationSet;
    }

    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();
    }

    @Override
    protected void afterDisappear() {
        super.afterDisappear();
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
        tv_title.setText("");
        pauseAudio();
        TakePhotoNewActivity.setOnPictureUpLoadListener(null);

        compassPressed = false;
    }

    @Override
    public Animation disappearAnimation() {
        super.disappearAnimation();
        if (diffItemBeanArrayList != null) {
            diffItemBeanArrayList.clear();
            pictureSelectorAdapter.notifyDataSetChanged();
        }
        if (mDragItemList != null) {
            mDragItemList.clear();
        }
        return AnimationHelper.createSlideInFromRight(500, this);
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
        return mTopBarInfo;
    }

    @Override
    public boolean handleBack() {
        if (super.handleBack()) {
            return true;
        }
        if (mTaskBean == null) {
            return false;
        }

        if (mTaskBean.getIsPreTask()) {
            disappear(true);
            return true;
        } else if (isHidden()) {
            mFragmentAppearListener.requestAppear(getViewTag(), true, false);
        } else {
            if (null != getCurrentLocationTask() && getCurrentLocationTask().getTriggerMode() == 3 && (getCurrentLocationTask().getContentMode() == 2 || getCurrentLocationTask().getContentMode() == 3)) {
                return false;
            } else {
                disappear(true);
                return true;
            }
        }
        return true;
    }

    public void setOnTaskDetailListener(OnTaskDetailListener onTaskDetailListener) {
        mOnTaskDetailListener = onTaskDetailListener;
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2002) {   //视频
            if (resultCode == Activity.RESULT_OK && data != null) {
                checkAnswer(data.getStringExtra("output_path"), false, getFirstStoryId(true));
            } else {
                isWaitingUserAnswer = false;
            }
        } else if (requestCode == 100) {   //AR

            if (resultCode == Activity.RESULT_OK) {
                if (data.hasExtra("UPDATE_MODEL")) {//AR模型排列数据

                    boolean UPDATE_MODEL = data.getBooleanExtra("UPDATE_MODEL", false);
                    if (UPDATE_MODEL) {
                        String arModel = mTaskBean.getArModel();
                        if (!StringUtils.isEmpty(arModel)) {
                            try {
                                String updateModelMsg = data.getStringExtra("updateModelMsg");
                                JSONObject msgObj = new JSONObject(updateModelMsg);
                                JSONArray json = msgObj.optJSONArray("data");
                                if (json != null && json.length() > 0) {
                                    JSONObject object = new JSONObject(arModel);
                                    String assetsInfo = object.optString("assetsInfo");
                                    JSONObject object1 = new JSONObject(assetsInfo);
                                    JSONArray assets = object1.optJSONArray("assets");
                                    if (assets != null && assets.length() > 0) {
                                        for (int i = 0; i < assets.length(); i++) {
                                            JSONObject assetObj = (JSONObject) assets.get(i);
                                            String assetName = assetObj.optString("assetName");

                                            for (int j = 0; j < json.length(); j++) {
                                                JSONObject jsonObject = json.getJSONObject(j);
                                                if (jsonObject.optString("assetName").equals(assetName)) {//找到了排列数据中的同名
                                                    String position = jsonObject.optString("position");
                                                    String rotation = jsonObject.optString("rotation");
                                                    String scale = jsonObject.optString("scale");
                                                    if (jsonObject.has("sizeRule")) {
                                                        String sizeRule = jsonObject.optString("sizeRule");
                                                        assetObj.put("sizeRule", sizeRule);
                                                    }
                                                    assetObj.put("position", position);
                                                    assetObj.put("rotation", rotation);
                                                    assetObj.put("scale", scale);
                                                    object1.put("assets", assets);
                                                    object.put("assetsInfo", object1.toString());

                                                    mTaskBean.setArModel(object.toString());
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
                }

                if (data.hasExtra("UNITY_BROKEN")) {
                    ToastHelper.showCenterToast(getString(R.string.unsupport_mega_ar));
                    return;
                }

                if (data.hasExtra("START_TIMEOUT")) {
                    BasePopupView dialog = PopupUtils.showIconContentSinglePopup(mActivity, R.drawable.ar_not_supported_icon, getString(R.string.device_not_support), getString(R.string.i_got_it), "");
                    TextView tv_left = dialog.findViewById(R.id.tv_left);
                    TextView tv_right = dialog.findViewById(R.id.tv_right);
                    tv_left.setBackgroundResource(R.drawable.tv_cancel_jszz_shape);
                    tv_right.setBackgroundResource(R.drawable.tv_confirm_jszz_shape);
                    tv_right.setVisibility(View.GONE);

                    int clWidth = (int) (0.8 * ScreenUtils.getScreenWidth());
                    int clMaxWidth = XPopupUtils.dp2px(mActivity, 342.4F);

                    LinearLayout bottomLayout = dialog.getRootView().findViewById(R.id.bottomLl);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                    params.width = Math.min(clWidth, clMaxWidth) * 155 / 292;
                    bottomLayout.setLayoutParams(params);
                    tv_left.setOnClickListener((v) -> {
                        dialog.dismiss();
                    });
                    String scanMode = data.getStringExtra("scanMode");
                    if (!StringUtils.isEmpty(scanMode) && scanMode.toLowerCase().contains("arcore")) {//arcore error
                        String tag = ArSupportUtils.getArCoreAvailabilityTag(mActivity);
                        if (!StringUtils.isEmpty(tag)) {
                            //记录aRCore 不支持
                            MMKV.mmkvWithID("supportARInfo").encode("supportARCore", false);
                            //记录黑名单
                            MMKV.mmkvWithID("ARBlackList").encode("ARCoreBlack", true);
                            RequestHelper.getInstance().getBlacklist(DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel(), tag, null);
                        }
                    }
                    return;
                }

                boolean result = data.getBooleanExtra("result", false);
                if (data.hasExtra("ignore")) {
                    boolean ignore = data.getBooleanExtra("ignore", false);
                    if (result) {
                        checkAnswer("", ignore, getFirstStoryId(true));
                    } else {
                        isWaitingUserAnswer = false;
                    }
                } else {
                    if (result) {
                        checkAnswer("", false, getFirstStoryId(true));
                    } else {
                        isWaitingUserAnswer = false;
                    }
                }
            } else {
                isWaitingUserAnswer = false;
            }
        }
    }

    private void toDoTask() {
        SoundManager.getInstance(mActivity).playSound(6);
        if (getTrip() == null || getContext() == null || getMyTeam() == null || getDefaultTeamId() == null) {
            return;
        }
        if (!canIAnswer()) {
            ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
            return;
        }
        isWaitingUserAnswer = true;
        int id = -1;
        switch (mTaskBean.type) {
            case "PICTURE":
                id = 0;
                break;
            case "QR":
                id = 1;
                break;
            case "AR":
                id = 2;
                break;
            case "NEWAR":
                id = 3;
                break;
            case "VOICE":
                id = 4;
                break;
            case "VIDEO":
                id = 5;
                break;
            case "SIGNIN":
                id = 6;
                break;
            case "PHOTOHUNT":
                id = 7;
                break;
            case "TIPS":
                id = 8;
                break;
            case "ENDDING":
                id = 9;
                break;
            case "BURN":
                id = 10;
                break;
            default:
                return;
        }
        switch (id) {
            case 0://拍照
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
                                if (!all) {
                                    return;
                                }

                                if (TextUtils.isEmpty(mTaskBean.description)) {
                                    TakePhotoNewActivity.setUploadParams(getTrip().getId() + "", String.valueOf(getDefaultTeamId()),
                                            getContext().getString(R.string.new_mission), getTrip().getOssUrl(),
                                            getTrip().getEndPoint(), getTrip().getBucketName());
                                } else {
                                    TakePhotoNewActivity.setUploadParams(getTrip().getId() + "", String.valueOf(getDefaultTeamId()),
                                            mTaskBean.description, getTrip().getOssUrl(),
                                            getTrip().getEndPoint(), getTrip().getBucketName());
                                }
                                TakePhotoNewActivity.setOnPictureUpLoadListener(new TakePhotoNewActivity.PictureUploadListener() {
                                    @Override
                                    public void OnPictureUpLoad(boolean result, String answer) {
                                        if (mOnTaskDetailListener != null) {
                                            if (result) {
                                                checkAnswer(answer, false, getFirstStoryId(true));
                                            } else {
                                                isWaitingUserAnswer = false;
                                                ToastHelper.showCenterToast(getString(R.string.picture_upload_failed));
                                            }
                                        }
                                    }
                                });
                                TakePhotoNewActivity.launch(getContext(), 2, getTrip().getMyTripModelId(),
                                        getTrip().getSyncUpload());
                            }
                        });
                break;

            case 1://扫码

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
                                if (!all) {
                                    return;
                                }

                                Intent intent1 = new Intent(mActivity, CustomCaptureActivity.class);
                                intent1.putExtra("SOURCE", TraceTaskDetailFragment.class.getSimpleName());
                                startActivity(intent1);
                                mActivity.overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.fake_anim);
                            }
                        });
                break;
            case 5://视频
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
                                if (!all) {
                                    return;
                                }
                                Intent intent1 = new Intent(mActivity, VideoRecorderActivity.class);
                                intent1.putExtra("taskTitle", StringUtils.isEmpty(mTaskBean.getDescription()) ? getString(R.string.new_mission) : mTaskBean.getDescription());
                                intent1.putExtra("tripStyle", 2);
                                intent1.putExtra("tripLineId", getTrip().getMyTripModelId());
                                intent1.putExtra("tripSyncUpload", getTrip().getSyncUpload());
                                intent1.putExtra("tripId", getTrip().getId());
                                intent1.putExtra("teamId", getMyTeam().getId());
                                intent1.putExtra("ossUrl", getTrip().getOssUrl());
                                intent1.putExtra("endPoint", getTrip().getEndPoint());
                                intent1.putExtra("bucketName", getTrip().getBucketName());
                                startActivityForResult(intent1, 2002);
                                mActivity.overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.fake_anim);
                            }
                        });
                break;
            case 2://AR
            case 3://AR
                if (mActivity == null) {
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
                                if (!all) {
                                    isWaitingUserAnswer = false;
                                    return;
                                }

                                String arModel = mTaskBean.getArModel();
                                if (StringUtils.isEmpty(arModel)) {
                                    ToastHelper.showCenterToast(getString(R.string.ar_info_empty));
                                    return;
                                }
                                try {
                                    JSONObject object = new JSONObject(arModel);
                                    JSONArray jsonArrayAndroid = object.optJSONArray("androidArFiles");
                                    JSONArray jsonArrayIos = object.optJSONArray("iosArFiles");
                                    if (jsonArrayAndroid != null) {
                                        object.put("androidArFiles", jsonArrayAndroid.toString());
                                    }
                                    if (jsonArrayIos != null) {
                                        object.put("iosArFiles", jsonArrayIos.toString());
                                    }
                                    ArModel arModel1 = new Gson().fromJson(object.toString(), ArModel.class);
                                    String assetsInfo = arModel1.getAssetsInfo();

                                    if (assetsInfo == null || "".equals(assetsInfo) || "null".equals(assetsInfo)) {
                                        ToastHelper.showCenterToast(getString(R.string.pls_check_ar_task));
                                        return;
                                    }
                                    String androidArFiles = arModel1.getAndroidArFiles();
                                    ArrayList<String> resourseList = new ArrayList<>();
                                    JSONArray jsonArray = new JSONArray(androidArFiles);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        String imgUrl = jsonArray.get(i).toString();
                                        resourseList.add(CommonUtil.getImagePath(imgUrl, null, -1));
                                    }
                                    if (resourseList.size() > 0) {
                                        JSONObject obj = new JSONObject(assetsInfo);
                                        String scanMode = obj.optString("scanMode");
                                        if (isNeedModelLocation) {//需要软定位
                                            if ("MegaTrack".equalsIgnoreCase(scanMode)) {
                                                obj.put("scanMode", "MegaTrackCollect");
                                            } else if ("ImageTrack".equalsIgnoreCase(scanMode)) {
                                                obj.put("scanMode", "ImageTrackCollect");
                                            } else if ("SMapTrack".equalsIgnoreCase(scanMode)) {
                                                obj.put("scanMode", "SMapTrackCollect");
                                            } else if ("PlaneTrack".equalsIgnoreCase(scanMode)) {
                                                boolean supportARCore = MMKV.mmkvWithID("supportARInfo").decodeBool("supportARCore");
                                                boolean supportAREngine = MMKV.mmkvWithID("supportARInfo").decodeBool("supportAREngine");
                                                if (supportARCore) {
                                                    obj.put("scanMode", "PlaneTrackCollect");
                                                } else if (supportAREngine) {
                                                    obj.put("scanMode", "PlaneAREngineTrackCollect");
                                                } else {//最基础的ar识别模式
                                                    obj.put("scanMode", "PlaneMotionTrackCollect");
                                                }
                                            } else if ("ImageMotionTrack".equalsIgnoreCase(scanMode)) {
                                                obj.put("scanMode", "ImageMotionTrackCollect");
                                            }
                                        } else {
                                            if ("PlaneTrack".equalsIgnoreCase(scanMode)) {
                                                boolean supportARCore = MMKV.mmkvWithID("supportARInfo").decodeBool("supportARCore");
                                                boolean supportAREngine = MMKV.mmkvWithID("supportARInfo").decodeBool("supportAREngine");
                                                if (supportARCore) {
                                                    obj.put("scanMode", "PlaneTrack");
                                                } else if (supportAREngine) {
                                                    obj.put("scanMode", "PlaneAREngineTrack");
                                                } else {//最基础的ar识别模式
                                                    obj.put("scanMode", "PlaneMotionTrack");
                                                }
                                            }
                                        }

                                        obj.put("lineID", getTrip() == null ? 0 : getTrip().getMyTripModelId());
                                        obj.put("taskID", mTaskBean.getId());
                                        if (!obj.has("useCapture")) {
                                            obj.put("useCapture", true);
                                        }
                                        obj.put("lang", LocaleUtils.getLocaleCode());
                                        String assetsInfoNew = obj.toString();
                                        Intent intent = new Intent(getContext(), UnityPlayerActivity.class);
                                        intent.putExtra("myTripModelId", getTrip() == null ? 0 : getTrip().getMyTripModelId());
                                        intent.putExtra("TRIP_ID", getTrip() == null ? 0 : getTrip().getId());
                                        intent.putExtra("AR_TASK_ID", mTaskBean.getId());
                                        intent.putExtra("USER_ID", UserInfoBean.getMyInfo().getId());
                                        intent.putExtra("SERVER_URL", RequestHelper.baseUrl);
                                        intent.putStringArrayListExtra("resourceListTag", resourseList);
                                        intent.putExtra("assetsInfo", assetsInfoNew);
                                        intent.putExtra("TRIP_STYLE", 2);
                                        startActivityForResult(intent, 100);
                                    } else {
                                        ToastHelper.showCenterToast(getString(R.string.pls_check_ar_task_resource_empty));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                break;

            case 6://签到
                String signInTask = mTaskBean.getSignInTask();
                if (signInTask != null && !"null".equals(signInTask) && !"".equals(signInTask)) {
                    //检测地址是否合法
                    if (BundleStore.getInstance().realLocationLimited) {
                        try {
                            JSONObject object = new JSONObject(signInTask);
                            double latitude = object.optDouble("latitude");
                            double longitude = object.optDouble("longitude");
                            int radius = object.optInt("radius");
                            if (latitude != 0 && longitude != 0) {
                                int distanceMeter = (int) AMapUtils.calculateLineDistance(getMyGps(), new LatLng(latitude, longitude));
                                if (distanceMeter <= radius) {
                                    checkAnswer("", false, getFirstStoryId(true));
                                } else {
                                    String storyId = getFirstStoryId(false);
                                    if (isShowAlert(false, storyId)) {
                                        shake();
                                        showAnswerResultDialog(false, mTaskBean.getTopScore(), UserInfoBean.getMyInfo().firstName, false, storyId, null, false);
                                    } else {
                                        new Handler().postDelayed(() -> checkPlotInfo(false, storyId), 0);
                                    }
                                }
                                return;
                            } else {
                                XToastUtil.showTraceTextToast(mActivity, getString(R.string.sign_in_coordinate_error));
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        checkAnswer("", false, getFirstStoryId(true));
                    }
                } else {
                    XToastUtil.showTraceTextToast(mActivity, getString(R.string.sign_in_info_error));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onNumberChange(String answer) {
        if (!canIAnswer()) {
            ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
            return;
        }
        if (StringUtils.isEmpty(answer)) {
            return;
        }
        if (mTaskBean != null && mTaskBean.getTaskAnswers() != null) {
            if (mTaskBean.getTaskAnswers().containsKey(answer)) {
                checkAnswer(answer, false, getStoryIdByAnswer(answer));
            }
        }
    }

}
