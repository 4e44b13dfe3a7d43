package cn.com.elnetor.app.mftg.cathchmore.fragment;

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
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceActivity;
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
import cn.com.elnetor.app.mftg.view.dialog.GrabTraceTaskDetailEquipDialog;
import cn.com.elnetor.app.mftg.view.dialog.SyntheticGrabTraceTaskDetailEquipDialog;
import cn.com.elnetor.app.mftg.view.dialog.TraceAnswerResultDialog;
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
import com.dueeeke.videoplayer.player.VideoView;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.util.SmartGlideImageLoader;
import com.lxj.xpopup.util.XPopupUtils;
import com.tencent.mmkv.MMKV;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import compass.LocationInfo;

import store.BundleStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestCallback;
import app.net.RequestHelper;

import anim.Rotate3dAnimation;

import com.lxj.xpopup.XPopup;

import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnImageViewerLongPressListener;

public class GrabTraceTaskDetailFragment extends BaseGameFragment implements NumbersWheelView.OnNumberChangeListener, View.OnClickListener {
    private static String TAG = GrabTraceTaskDetailFragment.class.getName();
    public static double discover_diatance;
    public static int maxTime = 1200;
    private TaskBean mTaskBean;
    public static double ditance = 0;
    private RelativeLayout task_detail_image_layer;
    private RelativeLayout task_detail_gridview_layer;
    private RelativeLayout rl_top_score;
    private RelativeLayout answer_qa_layer;
    private RelativeLayout answer_qa_selection_layer;
    private ImageView cover_img;
    private ImageView iv_ibeacon_icon;
    private IBeaconTraceWaveView waveView;
    private ImageView cover_img_video_play;
    private AudioView audio_main_layout;
    private Button answer_btn;
    private Button btn_qa_answer_submit;
    private DragFloatActionView model_location_btn;
    private ImageButton task_detail_aside;
    private TextView task_detail_skip_btn;
    private TextView task_view_detail_score;
    private TextView task_detail_compass_btn;
    private TextView task_detail_question;
    private TextView tv_title;
    private TextView tv_test_answer;
    private EditText et_qa_answer;
    private NumbersWheelView numbers_wheel_view;
    private TraceRadioGridView pic_selector;
    private GridView qa_selector;
    private List<DiffItemBean> diffItemBeanArrayList;
    private PictureSelectorAdapter pictureSelectorAdapter;
    private ScrollView scrollView;
    private boolean afterAsideShowed;
    private boolean afterAsideShowedTag;
    private boolean preAsideshowed;

    private View wrong_shake_view;
    private RelativeLayout task_detail_root_rl_view;
    private ListView selection_question_list;
    private BoundedQueue<Double> lqueue;
    private String macAddress;
    private List<TraceDragView> mDragItemList;
    private List<MessageTeamBean.ActionBean> newEquipList;
    private List<TextView> qaUnSelectedViewList;
    private List<TextView> qaSelectedViewList;
    private List<TextView> initialTextViewList;

    private boolean isCommonTask;
    private boolean isHasAside;
    private boolean isSetParameters;
    private boolean waitingResult;
    private boolean compassPressed;
    private TraceAnswerResultDialog rightAnswerResultDialog;
    private TraceAnswerResultDialog errorAnswerResultDialog;
    private Dialog equipDialog;
    private Dialog dialog;
    private long equipId;
    private OnTaskDetailListener mOnTaskDetailListener;
    private int photohuntColumns;
    private BluetoothAdapter adapter;
    private boolean mShowTest = false;
    private boolean isWaitingUserAnswer;
    private VideoView videoView;
    private int totalMill = 2000;
    private int mill = 500;
    public static SoundPlayer soundPoolUtil;
    private static final int REQUEST_CAPTURE_AR = 100;
    private static final int REQUEST_RECORD_VIDEO = 2002;
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_COARSE_LOCATION = 1;
    private int initBeaconFlag = -1;
    private boolean clickCoverImage;
    private boolean isNeedModelLocation;
    private Handler handler = new Handler();

    /**
     * 获取下一个任务的回调
     */
    private RequestCallback nextTaskListener = new RequestCallback() {
        @Override
        public void onSuccess(String result, String path, int actionId) {
            if (path.startsWith("api/mobile/base-tasks/next")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            if (data.has("arModel")) {
                                data.put("arModel", data.optString("arModel"));
                            }
                            if (data.has("newARModel")) {
                                data.put("newARModel", data.optString("newARModel"));
                            }
                            TaskBean taskBean = TasktourApplication.getGson().fromJson(data.toString(), TaskBean.class);
                            taskBean.setStatus("unlock");
                            if ("STORY".equals(taskBean.type)) {
                                jumpAlonePlot(taskBean);
                                disappear();
                            } else if (mFragmentAppearListener != null) {
                                mFragmentAppearListener.requestAppear("grab_task_trace_detail", false, true, taskBean);
                            }
                        } else {
                            RequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(),
                                    getCurrentLocationTask().getId(), GrabTraceTaskDetailFragment.this);
                        }
                    } else if (code == 10000 || code == 10003) {
                        RequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(),
                                getCurrentLocationTask().getId(), GrabTraceTaskDetailFragment.this);
                    } else if (code == 10005) {
                        disappear();
                        if (mFragmentAppearListener != null) {
                            new Handler().postDelayed(() -> mFragmentAppearListener.requestMapRefresh(), 100L);
                        }
                    } else {
                        String message = jsonObject.optString("message");
                        XToastUtil.showTraceTextToast(mActivity, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onBadNetwork(String path) {
        }

        @Override
        public void onError(String result, String path, int actionId) {
        }

        @Override
        public void onRequest(String path, boolean started, boolean silent) {
        }
    };

    @NonNull
    public static GrabTraceTaskDetailFragment newInstance() {
        return new GrabTraceTaskDetailFragment();
    }

    public GrabTraceTaskDetailFragment() {
        super();
        GAME_VIEW_TAG = "grab_task_trace_detail";
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_grab_trace_task_detail, container, false);
        EventBus.getDefault().register(this);
        rootView.setBackgroundResource(R.drawable.person_record_bac);
        task_view_detail_score = rootView.findViewById(R.id.task_view_detail_score);
        task_detail_root_rl_view = rootView.findViewById(R.id.task_detail_root_rl_view);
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
            public void onClick(View v) {
                if (!CommonUtil.isFastClick(1000)) {
                    return;
                }
                if (mTaskBean.getNewARModel() != null && !"".equals(mTaskBean.getNewARModel()) && !"null".equals(mTaskBean.getNewARModel())) {
                    try {
                        JSONObject newArModelObject = new JSONObject(mTaskBean.getNewARModel());
                        String ar_model_type = newArModelObject.optString("ar_model_type");
                        if (ar_model_type.equals("bomb_lead")) {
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
                if (ClickUtils.isFastClick(v, 800L)) {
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
                int maxWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int maxWidthBack = XPopupUtils.dp2px(mActivity, 342.4f);
                int maxHeight = (int) (maxWidth * 0.5366666666666667);
                int maxHeightBack = (int) (maxWidthBack * 0.5366666666666667);
                ConfirmPopupView confirmPopupView = new XPopup.Builder(mActivity)
                        .dismissOnBackPressed(Boolean.FALSE)
                        .maxWidth(maxWidth)
                        .popupWidth(maxWidthBack)
                        .maxHeight(maxHeight)
                        .popupHeight(maxHeightBack)
                        .isDestroyOnDismiss(true)
                        .dismissOnTouchOutside(Boolean.FALSE)
                        .customAnimator(new PopupUtils.TranslationAnimator())
                        .asConfirm("", getString(R.string.skip_warning_message), getString(R.string.let_me_see),
                                getString(R.string.skip), new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                checkAnswer("", true, mTaskBean.getSkipShowStoryId());
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        }, false, R.layout.xpopup_common_content_button_dialog);
                confirmPopupView.show();
                RelativeLayout dialog_bac = confirmPopupView.getRootView().findViewById(R.id.dialog_bac);
                dialog_bac.setBackgroundResource(R.drawable.trace_common_dialog_bac);
                TextView contentTextView = confirmPopupView.getRootView().findViewById(R.id.tv_content);
                contentTextView.setTextColor(Color.WHITE);
                RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) contentTextView.getLayoutParams();
                contentLp.topMargin = Math.min(maxHeight, maxHeightBack) * 20 / 161;
                contentLp.leftMargin = Math.min(maxWidth, maxWidthBack) * 30 / 300;
                contentLp.rightMargin = Math.min(maxWidth, maxWidthBack) * 30 / 300;
                contentLp.height = Math.min(maxHeight, maxHeightBack) * 66 / 161;
                contentTextView.setLayoutParams(contentLp);
                LinearLayout bottomLl = confirmPopupView.getPopupContentView().findViewById(R.id.bottomLl);
                RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
                bottomLp.leftMargin = Math.min(maxWidth, maxWidthBack) * 30 / 300;
                bottomLp.rightMargin = Math.min(maxWidth, maxWidthBack) * 30 / 300;
                bottomLp.bottomMargin = Math.min(maxHeight, maxHeightBack) * 20 / 161;
                bottomLp.width = Math.min(maxWidth, maxWidthBack) * 240 / 300;
                bottomLp.height = Math.min(maxHeight, maxHeightBack) * 44 / 161;
                bottomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomLl.setLayoutParams(bottomLp);
            }
        });
        task_detail_compass_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(v, 800L)) {
                    return;
                }
                SoundManager.getInstance(mActivity).playSound(6);
                compassPressed = true;
                task_detail_compass_btn.clearAnimation();
                if (mFragmentAppearListener != null) {
                    if (mTaskBean.laititude != 0D && mTaskBean.longtitude != 0D) {
                        LocationInfo locationInfo = new LocationInfo();
                        locationInfo.currentLocation = getMyGps();
                        locationInfo.targetLocation = new LatLng(mTaskBean.laititude, mTaskBean.longtitude);
                        if (getCurrentLocationTask() != null) {
                            locationInfo.targetAddress = getCurrentLocationTask().getTitle();
                        }
                        if (StringUtils.isEmpty(mTaskBean.getDescription())) {
                            locationInfo.targetName = getString(R.string.new_mission);
                        } else {
                            locationInfo.targetName = mTaskBean.getDescription();
                        }
                        mFragmentAppearListener.requestAppear("grab_task_trace_compass", true, false, locationInfo);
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

    protected void showPermissionDialog() {
        CamerPermissionDialog dialog = new CamerPermissionDialog(getContext());
        dialog.setCancelable(false);
        dialog.setDialogButtonText(getContext().getString(R.string.msg_no_thanks), getContext().getString(R.string.msg_app_setting_open));
        dialog.setNeedConfirm(true);
        dialog.uploadData(getContext().getString(R.string.msg_no_camera_permission), getContext().getString(R.string.msg_to_open_camera_permission), 0, false);
        dialog.setOnTipClickListener(new CamerPermissionDialog.OnTipClickListener() {
            @Override
            public void onRedButtonClick() {
                //跳转到应用设置界面
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                intent.setData(uri);
                getContext().startActivity(intent);
            }

            @Override
            public void onWhiteButtonClick() {
            }
        });
        dialog.show();
    }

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
        GridView gridView = qa_selector;
        QaSelectorAdapter qaSelectorAdapter = new QaSelectorAdapter(mTaskBean.qaSelection);
        gridView.setAdapter(qaSelectorAdapter);
        if (qaUnSelectedViewList == null || qaSelectedViewList == null) {
            qaUnSelectedViewList = new ArrayList<>();
            qaSelectedViewList = new ArrayList<>();
            initialTextViewList = new ArrayList<>();
        }
        qaUnSelectedViewList.clear();
        qaSelectedViewList.clear();
        initialTextViewList.clear();
        initialTextViewList.add((TextView) rootView.findViewById(R.id.answer_text1));
        initialTextViewList.add((TextView) rootView.findViewById(R.id.answer_text2));
        initialTextViewList.add((TextView) rootView.findViewById(R.id.answer_text3));
        initialTextViewList.add((TextView) rootView.findViewById(R.id.answer_text4));
        initialTextViewList.add((TextView) rootView.findViewById(R.id.answer_text5));
        for (TextView textView : initialTextViewList) {
            textView.setText("");
            textView.setVisibility(View.GONE);
        }

        Iterator iterator = mTaskBean.getTaskAnswers().keySet().iterator();
        int length = 0;
        if (iterator.hasNext()) {
            length = ((String) iterator.next()).length();
        }
        for (int i = 0; i < length; i++) {
            TextView textView = initialTextViewList.get(i);
            textView.setVisibility(View.VISIBLE);
            qaUnSelectedViewList.add(textView);
        }
        for (TextView qatext : qaUnSelectedViewList) {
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
                    TextView qatext = qaSelectedViewList.get(qaSelectedViewList.size() - 1);
                    qatext.setText("");
                    updateQaSelectedViewList(qatext);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        rightAnswerResultDialog = null;
        errorAnswerResultDialog = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.release();
        }
        if (equipDialog != null && equipDialog.isShowing()) {
            equipDialog.setOnDismissListener(null);
            equipDialog.dismiss();
        }
        mTaskBean = null;
        EventBus.getDefault().unregister(this);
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
        if (mTaskBean.isPreTask || getTrip().isTimeRace()) {
            task_detail_skip_btn.setVisibility(View.GONE);
        } else {
            if (mTaskBean.canIgnore) {
                task_detail_skip_btn.setVisibility(View.VISIBLE);
            } else {
                task_detail_skip_btn.setVisibility(View.GONE);
            }
        }
        if (mTaskBean.getLongtitude() != 0D && mTaskBean.getLaititude() != 0D) {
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
            task_detail_root_rl_view.setPadding(0, 0, 0, DensityUtil.dp2px(mActivity, 10));
        } else {
            task_detail_root_rl_view.setPadding(0, 0, 0, DensityUtil.dp2px(mActivity, 61));
        }
    }

    private void setTypeDiff(boolean isDiff) {
        if (isDiff) {
            cover_img.setVisibility(View.GONE);
            task_detail_gridview_layer.setVisibility(View.VISIBLE);
            rl_top_score.setBackgroundResource(R.drawable.bg_task_detail_round);
            if (mTaskBean.img != null && mTaskBean.latticeType != 0) {
                ExecutorHolder.execute2(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bitmap bitmap = CommonUtil.drawableToBitmap(
                                    (Drawable) Glide.with(getContext())
                                            .load(CommonUtil.getImagePath(mTaskBean.img, null, -1))
                                            .submit().get());
                            diffItemBeanArrayList = ImagesUtil.createInitBitmaps(mTaskBean.latticeType, bitmap, getContext());
                            if (diffItemBeanArrayList == null) {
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
                                public void onItemClick(boolean isSuccess, int position) {
                                    if (!canIAnswer()) {
                                        ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
                                        return;
                                    }
                                    if (isSuccess) {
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

    /**
     * 显示任务答案
     */
    private void showAnswer() {
        if ("PICTURE".equals(mTaskBean.type) || "VIDEO".equals(mTaskBean.type)
                || "AR".equals(mTaskBean.type) || "NEWAR".equals(mTaskBean.type)
                || "SIGNIN".equals(mTaskBean.type)) {
            tv_test_answer.setVisibility(View.GONE);
            tv_test_answer.setText("");
        } else {
            if (mTaskBean.getTaskAnswers() != null && mTaskBean.getTaskAnswers().size() > 0) {
                String answerText = getString(R.string.answer) + " : " + getString(R.string.score) + "\n";
                for (Map.Entry<String, ?> entry : mTaskBean.getTaskAnswers().entrySet()) {
                    if (!StringUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                        answerText += entry.getKey() + " : " + entry.getValue() + "\n";
                    }
                }
                if (tv_test_answer != null) {
                    tv_test_answer.setVisibility(View.VISIBLE);
                    tv_test_answer.setText(answerText);
                }
            } else {
                if (tv_test_answer != null) {
                    tv_test_answer.setVisibility(View.GONE);
                    tv_test_answer.setText("");
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        initBeaconFlag = 3;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void jumpAlonePlot(TaskBean taskBean) {
        String storyInfo = taskBean.getStoryInfo();
        Gson gson = new Gson();
        PlotBean plotBean = gson.fromJson(storyInfo, PlotBean.class);
        List<PlotBean.Ra> ras = plotBean.getRa();
        if (ras != null && ras.size() > 0) {
            List<Story.Storys> storys = ras.get(0).getStorys();
            String currentStoryId = ras.get(0).getStoryId();
            PlotDialogFragment plotDialogFragment = PlotDialogFragment.newInstance(storys, getTrip(), getMyTeam(), getCurrentLocationTask(), taskBean, currentStoryId, 2, 3, true, mFragmentAppearListener, getParentFragmentManager());
            new Handler().post(() -> plotDialogFragment.show(getParentFragmentManager(), "PlotDialogFragment"));
        }
    }

    /**
     * 根据anwser获取storyId
     */
    private String getStoryIdByAnswer(String answer) {
        String answerObj = mTaskBean.getAnswer();
        String storyId = null;
        try {
            JSONObject answerJsonObject = new JSONObject(answerObj);
            JSONArray jsonArray = answerJsonObject.optJSONArray("qaList");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = (JSONObject) jsonArray.get(i);
                    if (answer.equals(json.optString("answer"))) {
                        storyId = json.optString("storyId");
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
     * 根据storyId获取story
     */
    private List<Story.Storys> getStoryList(String storyId) {
        if (storyId == null || "".equals(storyId) || "null".equals(storyId)) {
            return null;
        }
        List<Story.Storys> stroys = null;
        String storyInfo = mTaskBean.getStoryInfo();
        Gson gson = new Gson();
        if (storyInfo != null && !"null".equals(storyInfo) && !"".equals(storyInfo)) {
            boolean isra = storyId.contains("ra");
            PlotBean plotBean = gson.fromJson(storyInfo, PlotBean.class);
            if (isra) {
                List<PlotBean.Ra> ras = plotBean.getRa();
                if (ras != null && ras.size() > 0) {
                    for (PlotBean.Ra storyGroup : ras) {
                        if (storyGroup.getStoryId().equals(storyId)) {
                            stroys = storyGroup.getStorys();
                            break;
                        }
                    }
                }
            } else {
                List<PlotBean.Wa> was = plotBean.getWa();
                if (was != null && was.size() > 0) {
                    for (PlotBean.Wa storyGroup : was) {
                        if (storyGroup.getStoryId().equals(storyId)) {
                            stroys = storyGroup.getStorys();
                            break;
                        }
                    }
                }
            }
        }
        return stroys;
    }

    /**
     * 获取第一个story StoryId
     */
    private String getFirstStoryId(boolean isra) {
        String storyInfo = mTaskBean.getStoryInfo();
        String storyId = null;
        Gson gson = new Gson();
        if (storyInfo != null && !"null".equals(storyInfo) && !"".equals(storyInfo)) {
            PlotBean plotBean = gson.fromJson(storyInfo, PlotBean.class);
            if (isra) {
                List<PlotBean.Ra> ras = plotBean.getRa();
                if (ras != null && ras.size() > 0) {
                    storyId = ras.get(0).getStoryId();
                }
            } else {
                List<PlotBean.Wa> was = plotBean.getWa();
                if (was != null && was.size() > 0) {
                    storyId = was.get(0).getStoryId();
                }
            }
        }
        return storyId;
    }

    /**
     * 检查是否显示答题结果弹框
     */
    private boolean isShowAlert(boolean isra, String storyId) {
        boolean isalert = false;
        String storyInfo = mTaskBean.getStoryInfo();
        Gson gson = new Gson();
        if (storyInfo != null && !"null".equals(storyInfo) && !"".equals(storyInfo)) {
            PlotBean plotBean = gson.fromJson(storyInfo, PlotBean.class);
            boolean hasStoryId = storyId != null && !"null".equals(storyId) && !"".equals(storyId);
            if (isra) {
                List<PlotBean.Ra> ras = plotBean.getRa();
                if (ras != null && ras.size() > 0) {
                    for (PlotBean.Ra storyGroup : ras) {
                        if (!hasStoryId) {
                            isalert = storyGroup.isShowAlert();
                            break;
                        }
                        if (storyGroup.getStoryId().equals(storyId)) {
                            isalert = storyGroup.isShowAlert();
                            break;
                        }
                    }
                }
            } else {
                List<PlotBean.Wa> was = plotBean.getWa();
                if (was != null && was.size() > 0) {
                    for (PlotBean.Wa storyGroup : was) {
                        if (!hasStoryId) {
                            isalert = storyGroup.isShowAlert();
                            break;
                        }
                        if (storyGroup.getStoryId().equals(storyId)) {
                            isalert = storyGroup.isShowAlert();
                            break;
                        }
                    }
                }
            }
        }
        return isalert;
    }

    private void updateView() {
        if (mActivity != null && mActivity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_COARSE_LOCATION);
        }
        visibleAllAnswerViews();
        task_detail_image_layer.setVisibility(View.VISIBLE);
        cover_img.setVisibility(View.GONE);
        final List<AsideInfo> asideInfos = mTaskBean.getAsideInfos();
        if (!asideInfos.isEmpty()) {
            isHasAside = true;
            task_detail_aside.setVisibility(View.VISIBLE);
            ImageCacheUtils.loadCachedImage(mActivity, getTrip() == null ? 0L : getTrip().getMyTripModelId(),
                    task_detail_aside, asideInfos.get(0).getAvatar(), R.drawable.invalid_avatar, R.drawable.invalid_avatar);
            task_detail_aside.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopAudioVideo();
                    SoundManager.getInstance(mActivity).playSound(6);
                    if (mTaskBean == null || asideInfos.isEmpty()) {
                        return;
                    }
                    dialog = new TraceAsideDialog(getContext(), 3, getTrip() == null ? 0L : getTrip().getMyTripModelId());
                    ((TraceAsideDialog) dialog).setAsideData(asideInfos);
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
                                .asImageViewer(
                                        cover_img,
                                        CommonUtil.getImagePath(mTaskBean.img, null, -1),
                                        false, Color.parseColor("#50f1f1f1"), -1, 0,
                                        true, Color.BLACK, new SmartGlideImageLoader(R.drawable.place_holder_big), new OnImageViewerLongPressListener() {
                                            @Override
                                            public void onLongPressed(BasePopupView popupView, int position) {
                                            }
                                        }).show();
                    }
                });
                int w = getResources().getIdentifier("photo_zw_small", "drawable", mActivity.getPackageName());
                if ("DIFF".equals(mTaskBean.type)) {
                    Glide
                            .with(this).load(CommonUtil.getImagePath(mTaskBean.img, null, -1))
                            .placeholder(w)
                            .error(w)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true).into(cover_img);
                } else {
                    Glide
                            .with(this).load(CommonUtil.getImagePath(mTaskBean.img, null, -1))
                            .transform(new RoundedCornersTransform(mActivity, 3))
                            .placeholder(w)
                            .error(w)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true).into(cover_img);
                }
            } else if (StringUtils.isAudioFile(mTaskBean.img)) {
                videoView.setVisibility(View.GONE);
                cover_img.setVisibility(View.GONE);
                cover_img.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        audio_main_layout.initAudioView(3, getTrip().getMyTripModelId(), mTaskBean.img);
                    }
                }, 300);
            } else if (StringUtils.isVideoFile(mTaskBean.img)) {
                videoView.setVisibility(View.VISIBLE);
                cover_img.setVisibility(View.GONE);
                cover_img_video_play.setVisibility(View.GONE);
                audio_main_layout.setVisibility(View.GONE);
                CommonUtil.showLocalImage(getContext(), cover_img, R.drawable.place_holder_big);
                ViewGroup.LayoutParams layoutParamsNew = cover_img.getLayoutParams();
                layoutParamsNew.width = (int) (DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(), 18) * 2);
                if ("DIFF".equals(mTaskBean.type)) {
                    layoutParamsNew.height = layoutParamsNew.width;
                } else {
                    layoutParamsNew.height = layoutParamsNew.width / 2;
                }
                cover_img.setLayoutParams(layoutParamsNew);
                String finalVideoUrl = "";
                if (mTaskBean.img.toLowerCase().startsWith("http://") || mTaskBean.img.toLowerCase().startsWith("https://")) {
                    finalVideoUrl = mTaskBean.img;
                } else {
                    finalVideoUrl = RequestHelper.imageUrl + mTaskBean.img;
                }
                String proxyUrl = GrabTraceActivity.getInstance().getProxy().getProxyUrl(finalVideoUrl);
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
            task_view_detail_score.setText(String.valueOf(mTaskBean.topScore));
        }
        if (!TextUtils.isEmpty(mTaskBean.description)) {
            tv_title.setText(mTaskBean.description);
        }
        model_location_btn.setVisibility(View.GONE);
        //按任务类型显示作答控件
        switch (mTaskBean.type) {
            case "IB":
                XToastUtil.showTraceTextToast(mActivity, getString(R.string.task_type_is_not_supported));
                return;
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
                SelectionQuestionListAdapter adapter = new SelectionQuestionListAdapter();
                selection_question_list.setAdapter(adapter);
                setTypeDiff(false);
                break;
            case "SELECTIONQA":
                setQASelection();
                setTypeDiff(false);
                break;
            case "NUMPWD":
                if (mTaskBean.getTaskAnswers() == null || mTaskBean.getTaskAnswers().size() == 0) {
                    return;
                }

                int num = 0;
                Iterator iterator = mTaskBean.getTaskAnswers().keySet().iterator();
                if (iterator.hasNext()) {
                    String answer = (String) iterator.next();
                    num = answer.length();
                }
                if (num != 0) {
                    numbers_wheel_view.setColumnNumber(-1, num);
                    numbers_wheel_view.show(true, -1, "", "");
                }
                setTypeDiff(false);
                break;
            case "NEWAR":
            case "AR": {
                answer_btn.setVisibility(View.VISIBLE);
                answer_btn.setBackgroundResource(R.mipmap.trace_ar);
                TeamInfoBean teamInfoBean = getMyTeam();
                if (teamInfoBean != null && teamInfoBean.isTest()) {
                    String arModel = mTaskBean.getArModel();
                    if (!StringUtils.isEmpty(arModel)) {
                        try {
                            JSONObject jsonObject = new JSONObject(arModel);
                            String assetsInfo = jsonObject.optString("assetsInfo");
                            if (!StringUtils.isEmpty(assetsInfo)) {
                                JSONObject assetsInfoJson = new JSONObject(assetsInfo);
                                String scanMode = assetsInfoJson.optString("scanMode");
                                String[] sources = getResources().getStringArray(R.array.notify_ar_location_array);
                                List<String> mArSources = Arrays.asList(sources);
                                if (mArSources.contains(scanMode)) {
                                    List<String> authorities = UserInfoBean.getMyInfo().authorities;
                                    if (authorities != null && authorities.contains("ROLE_USERDESIGN")) {
                                        model_location_btn.setVisibility(View.VISIBLE);
                                        model_location_btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (!CommonUtil.isFastClick(1000)) {
                                                    return;
                                                }
                                                if (mTaskBean.getNewARModel() != null && !"".equals(mTaskBean.getNewARModel()) && !"null".equals(mTaskBean.getNewARModel())) {
                                                    try {
                                                        JSONObject newArModelObject = new JSONObject(mTaskBean.getNewARModel());
                                                        String ar_model_type = newArModelObject.optString("ar_model_type");
                                                        if (ar_model_type.equals("bomb_lead")) {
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
            }
            setTypeDiff(false);
            break;
            case "VOICE":
                answer_btn.setVisibility(View.VISIBLE);
                answer_btn.setBackgroundResource(R.drawable.btn_record);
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
            case "VIDEO":
                answer_btn.setBackgroundResource(R.mipmap.trace_btn_take_pic);
                answer_btn.setVisibility(View.VISIBLE);
                setTypeDiff(false);
                break;
            case "SIGNIN":
                answer_btn.setVisibility(View.VISIBLE);
                answer_btn.setBackgroundResource(R.mipmap.trace_btn_sign_in);
                setTypeDiff(false);
                break;
            case "PICTURE":
                answer_btn.setVisibility(View.VISIBLE);
                answer_btn.setBackgroundResource(R.mipmap.trace_recording_normal);
                setTypeDiff(false);
                break;
            case "DIFF":
                if (StringUtils.isEmpty(mTaskBean.getImg())) {
                    ToastHelper.showCenterToast(getString(R.string.diff_image_empty));
                }
                photohuntColumns = mTaskBean.latticeType;
                setTypeDiff(true);
                pic_selector.setBackgroundResource(R.drawable.photo_loading);
                pic_selector.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        if (!"IB".equals(mTaskBean.type)) {
            if (getMyTeam() != null && !getMyTeam().isNormal()) {
                showAnswer();
                tv_test_answer.setVisibility(View.VISIBLE);
            } else {
                if (mShowTest && mTaskBean != null) {
                    //显示答案。
                    tv_test_answer.setVisibility(View.VISIBLE);
                } else {
                    tv_test_answer.setVisibility(View.GONE);
                }
            }
        }
    }

    private void stopAudioVideo() {
        if (audio_main_layout != null) {
            if (audio_main_layout.getCanAudioPlay()) {
                audio_main_layout.stopAudio();
            }
        }
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    private void initQA() {
        et_qa_answer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v.equals(et_qa_answer)) {
                    if (hasFocus) {
                        if (!canIAnswer()) {
                            ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
                            et_qa_answer.clearFocus();
                        }
                    }
                }
            }
        });
        btn_qa_answer_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        }
        if (isHidden()) {
            mFragmentAppearListener.requestAppear(getViewTag(), true, false);
        } else {
            if (getCurrentLocationTask() != null && getCurrentLocationTask().getTriggerMode() == 3 && (getCurrentLocationTask().getContentMode() == 2 || getCurrentLocationTask().getContentMode() == 3)) {
                return false;
            }
            disappear(true);
        }
        return true;
    }

    public LocationTaskBean getLocationTask() {
        return getCurrentLocationTask();
    }

    public TaskBean getTask() {
        return mTaskBean;
    }

    private boolean canIAnswer() {
        return getTrip() != null && getMyTeam() != null && (!getTrip().getLeaderOnlyFlag() || getMyTeam().amILeader());
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        this.mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
        return mTopBarInfo;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RECORD_VIDEO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String path = data.getStringExtra("output_path");
                checkAnswer(path, false, getFirstStoryId(true));
            } else {
                isWaitingUserAnswer = false;
            }
        } else if (requestCode == REQUEST_CAPTURE_AR) {
            if (resultCode != Activity.RESULT_OK) {
                isWaitingUserAnswer = false;
                return;
            }
            boolean success;
            if (data.hasExtra("UPDATE_MODEL")) {
                success = data.getBooleanExtra("UPDATE_MODEL", false);
                if (success) {
                    String arModel = mTaskBean.getArModel();
                    if (!StringUtils.isEmpty(arModel)) {
                        try {
                            String updatrAssetInfo = data.getStringExtra("updateModelMsg");
                            JSONObject josn = new JSONObject(updatrAssetInfo);
                            JSONArray assets = josn.optJSONArray("data");
                            if (assets != null && assets.length() > 0) {
                                JSONObject jsonObject = new JSONObject(arModel);
                                String assetsInfo = jsonObject.optString("assetsInfo");
                                JSONObject assInfoJson = new JSONObject(assetsInfo);
                                JSONArray assetsJsonarray = assInfoJson.optJSONArray("assets");
                                if (assetsJsonarray != null && assetsJsonarray.length() > 0) {
                                    for (int i = 0; i < assetsJsonarray.length(); i++) {
                                        JSONObject jsonarrayJsonObject = (JSONObject) assetsJsonarray.get(i);
                                        String assetName = jsonarrayJsonObject.optString("assetName");
                                        for (int j = 0; j < assets.length(); j++) {
                                            JSONObject assetJsonObject = assets.getJSONObject(j);
                                            String assName = assetJsonObject.optString("assetName");
                                            if (assName.equals(assetName)) {
                                                String position = assetJsonObject.optString("position");
                                                String rotation = assetJsonObject.optString("rotation");
                                                String scale = assetJsonObject.optString("scale");
                                                if (assetJsonObject.has("sizeRule")) {
                                                    jsonarrayJsonObject.put("sizeRule", assetJsonObject.optString("sizeRule"));
                                                }
                                                jsonarrayJsonObject.put("position", position);
                                                jsonarrayJsonObject.put("rotation", rotation);
                                                jsonarrayJsonObject.put("scale", scale);
                                                assInfoJson.put("assets", assetsJsonarray);
                                                jsonObject.put("assetsInfo", assInfoJson.toString());
                                                mTaskBean.setArModel(jsonObject.toString());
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
            } else if (data.hasExtra("UNITY_BROKEN")) {
                ToastHelper.showCenterToast(getString(R.string.unsupport_mega_ar));
            } else if (data.hasExtra("START_TIMEOUT")) {
                BasePopupView basePopupView = PopupUtils.showIconContentSinglePopup(
                        mActivity,
                        R.drawable.ar_not_supported_icon, getString(R.string.device_not_support),
                        getString(R.string.i_got_it), "");
                TextView left = basePopupView.findViewById(R.id.tv_left);
                TextView right = basePopupView.findViewById(R.id.tv_right);
                left.setBackgroundResource(R.drawable.tv_cancel_jszz_shape);
                right.setBackgroundResource(R.drawable.tv_confirm_jszz_shape);
                right.setVisibility(View.GONE);
                int maxWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
                int maxWidthBack = XPopupUtils.dp2px(mActivity, 342.4f);
                LinearLayout bottomLl = basePopupView.getRootView().findViewById(R.id.bottomLl);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
                layoutParams.width = Math.min(maxWidth, maxWidthBack) * 155 / 292;
                bottomLl.setLayoutParams(layoutParams);
                left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        basePopupView.dismiss();
                    }
                });
                String scanMode = data.getStringExtra("scanMode");
                if (!StringUtils.isEmpty(scanMode) && scanMode.toLowerCase().contains("arcore")) {
                    String result = ArSupportUtils.getArCoreAvailabilityTag(mActivity);
                    if (!StringUtils.isEmpty(result)) {
                        MMKV arSupportInfo = MMKV.mmkvWithID("supportARInfo");
                        arSupportInfo.encode("supportARCore", false);
                        MMKV arBlackMmkv = MMKV.mmkvWithID("ARBlackList");
                        arBlackMmkv.encode("ARCoreBlack", true);
                        RequestHelper.getInstance().getBlacklist(DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel(), result, null);
                    }
                }
            } else {
                success = data.getBooleanExtra("result", false);
                if (data.hasExtra("ignore")) {
                    boolean ignore = data.getBooleanExtra("ignore", false);
                    if (success) {
                        checkAnswer("", ignore, getFirstStoryId(true));
                    } else {
                        isWaitingUserAnswer = false;
                    }
                } else if (success) {
                    checkAnswer("", false, getFirstStoryId(true));
                } else {
                    isWaitingUserAnswer = false;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_top_score || id == R.id.task_detail_question) {
            if (pic_selector.getVisibility() == View.VISIBLE) {
                pic_selector.resetAllItem();
            }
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

    private void scaleTo(View view, float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    /**
     * 按下时缩小，抬起或移出时恢复
     */
    private void setCanZoomView(View view) {
        if (view != null) {
            view.setOnTouchListener(new View.OnTouchListener() {
                boolean cancelled;
                Rect rect = new Rect();

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            scaleTo(v, 0.9f);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (rect.isEmpty()) {
                                v.getDrawingRect(rect);
                            }
                            if (!rect.contains((int) event.getX(), (int) event.getY())) {
                                scaleTo(v, 1.0f);
                                cancelled = true;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (!cancelled) {
                                scaleTo(v, 1.0f);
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

    private void startCircleScaleAnimation() {
        if (getContext() == null) {
            return;
        }
        long duration = 1200;

        // The curve is fitted for 0 to 20 m and turns negative beyond, so a farther beacon counts as 20 m.
        double fitted = Math.min(ditance, 20);
        if (ditance > discover_diatance) {
            duration = (long) ((-0.010412328196584757 * fitted * fitted + fitted * 0.2082465639316951 + 0.15876718034152437) * 1000);
        }
        waveView.setInitialRadius(DensityUtil.dp2px(getContext(), 10f));
        waveView.setMaxRadius(DensityUtil.dp2px(getContext(), 200f));
        waveView.setColor(Color.parseColor("#35A58D"));
        waveView.setCenterColor(Color.parseColor("#35A58D"));
        waveView.setStyle(Paint.Style.FILL);
        waveView.setSpeed((int) duration);
        waveView.setDuration(duration);
        if (!waveView.mIsRunning)
            waveView.start();
    }

    /**
     * 指南针
     */
    @Override
    public void onHelpClick(int helpType) {
        super.onHelpClick(helpType);
        switch (helpType) {
            case 3:
                task_detail_compass_btn.performClick();
                break;
        }
    }

    /**
     * 收到关闭事件时返回
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEquip(DisappearFragment disappearFragment) {
        mActivity.onBackPressed();
    }

    public void getANewEquip(MessageTeamBean.ActionBean actionBean) {
        if (actionBean == null) {
            return;
        }
        if (!actionBean.action.equals("equip")) return;
        addANewEquip(actionBean);
    }

    /**
     * 记录新获得的装备
     */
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
            TraceAsideDialog asideDialog = new TraceAsideDialog(getContext(), 3, getTrip() == null ? 0L : getTrip().getMyTripModelId());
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
            final MessageTeamBean.ActionBean actionBean = newEquipList.remove(0);
            if (actionBean != null) {
                if (actionBean.compoundid != 0L) {
                    SyntheticGrabTraceTaskDetailEquipDialog equipDialog = new SyntheticGrabTraceTaskDetailEquipDialog(getContext());
                    equipDialog.setTripAndTeam(getTrip(), getMyTeam());
                    equipDialog.setOnCancelListener((DialogInterface.OnCancelListener) dialog -> checkEquipDialogShow());
                    equipDialog.setData(actionBean);
                    equipDialog.show();
                    this.equipDialog = equipDialog;
                } else {
                    if (equipId == 0) {
                        equipId = actionBean.getids.get(0);
                    } else {
                        if (equipId == actionBean.getids.get(0)) {
                            checkEquipDialogShow();
                            return;
                        }
                    }
                    GrabTraceTaskDetailEquipDialog equipDialog = new GrabTraceTaskDetailEquipDialog(getContext());
                    equipDialog.setTripAndTeam(getTrip(), getMyTeam());
                    equipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            checkEquipDialogShow();
                        }
                    });
                    equipDialog.setData(actionBean);
                    equipDialog.show();
                    this.equipDialog = equipDialog;
                }
            }
        } else {
            isWaitingUserAnswer = false;
            if (mFragmentAppearListener != null) {
                if (mTaskBean.getIsPreTask()) {
                    mFragmentAppearListener.requestMapRefresh();
                    disappear();
                } else {
                    if (getCurrentLocationTask() != null) {
                        int contentMode = getCurrentLocationTask().getContentMode();
                        if (contentMode == 0 || contentMode == 1) {
                            disappear();
                        } else if (contentMode == 2 || contentMode == 3) {
                            if (getTrip() == null || getMyTeam() == null) {
                                XToastUtil.showTraceTextToast(mActivity, getString(R.string.line_info_error_back_retry));
                                return;
                            }
                            RequestHelper.getInstance().getNextBaseTask(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), nextTaskListener);
                        }
                    } else {
                        XToastUtil.showTraceTextToast(mActivity, getString(R.string.location_info_error_back_retry));
                        return;
                    }
                }
            }
        }
    }

    public void checkIgnoreMessageAnswer(boolean isAutoCheckLast) {
        mTaskBean.setStatus("ingore");
        if (isAutoCheckLast) {
            return;
        }
        String skipStoryId = mTaskBean.getSkipShowStoryId();
        if (!"-1".equals(skipStoryId)) {
            if (isShowAlert(true, skipStoryId)) {
                showAnswerResultDialog(true, 0, UserInfoBean.getMyInfo().firstName, true, skipStoryId, null, false);
            } else {
                checkPlotInfo(true, skipStoryId);
            }
        } else {

            if (getCurrentLocationTask() != null) {
                int contentMode = getCurrentLocationTask().getContentMode();
                if (contentMode == 0 || contentMode == 1) {
                    isWaitingUserAnswer = false;
                    disappear();
                } else if (contentMode == 2 || contentMode == 3) {
                    isWaitingUserAnswer = false;
                    if (getTrip() == null || getMyTeam() == null) {
                        ToastHelper.showCenterToast(getString(R.string.line_info_error_back_retry));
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

    public void checkCurrentTask() {

    }

    private void checkAnswer(String answer, boolean ignore, String storyId) {
        if (waitingResult) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            if (getTrip() == null || getMyTeam() == null) {
                return;
            }
            TaskBean.AnswerResult result;
            if (ignore) {
                result = new TaskBean.AnswerResult();
                result.status = "IGNORE";
                result.score = 0;
            } else {
                result = mTaskBean.checkAnswer(answer);
            }
            if (storyId == null || "".equals(storyId) || "null".equals(storyId)) {
                storyId = "-1";
            }
            if (result != null) {
                //正确剧情对应的答案若校验为错误，则拒绝提交
                if (storyId.contains("ra") && "ERROR".equalsIgnoreCase(result.status)) {
                    ToastHelper.showCenterToast(getString(R.string.answer_format_error_back_retry));
                    return;
                }
                jsonObject.put("answer", answer);
                jsonObject.put("taskId", mTaskBean.id);
                jsonObject.put("teamId", getDefaultTeamId());
                jsonObject.put("tripId", getTrip().getId());
                jsonObject.put("taskStatus", result.status);
                jsonObject.put("score", result.score);
                jsonObject.put("storyId", storyId);
                waitingResult = true;
                RequestHelper.getInstance().checkClientTask(getTrip(), getMyTeam(), jsonObject, this);
            } else {
                ToastHelper.showCenterToast(getString(R.string.answer_incorrect_network_problem));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void checkSelectionAnswer(String answer, String storyId, int postion) {
        if (waitingResult) {
            return;
        }
        try {
            if (getTrip() == null || getMyTeam() == null) {
                return;
            }
            JSONObject answerObj = new JSONObject(mTaskBean.getAnswer());
            JSONArray asArray = answerObj.optJSONArray("qaList");
            if (asArray != null) {
                JSONObject jsonObject = asArray.getJSONObject(postion - (4 - asArray.length()));
                String checkStoryId = jsonObject.optString("storyId", "");
                String socre = jsonObject.optString("score", "");
                TaskBean.AnswerResult result = new TaskBean.AnswerResult();
                if (checkStoryId.startsWith("ra")) {
                    result.status = "CORRECT";
                } else {
                    result.status = "ERROR";
                }
                result.score = Integer.parseInt(socre);
                if (storyId == null || "".equals(storyId) || "null".equals(storyId)) {
                    storyId = "-1";
                }
                JSONObject answerObject = new JSONObject();
                answerObject.put("answer", answer);
                answerObject.put("taskId", mTaskBean.id);
                answerObject.put("teamId", getDefaultTeamId());
                answerObject.put("tripId", getTrip().getId());
                answerObject.put("taskStatus", result.status);
                answerObject.put("score", result.score);
                answerObject.put("storyId", storyId);
                waitingResult = true;
                RequestHelper.getInstance().checkClientTask(getTrip(), getMyTeam(), answerObject, this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(String result, String path, int actionId) {
        super.onSuccess(result, path, actionId);
        if (path.startsWith("api/mobile/base-task-finishstatus")) {
            if (result != null && !"null".equals(result) && !"".equals(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    long status = jsonObject.optLong("status", 1L);
                    if (status == 0) {
                        checkPlotInfo(true, jsonObject.optString("storyId", ""));
                    } else if (status == 1) {
                        RequestHelper.getInstance().submitUserAnswer(getTrip(), getMyTeam(), mTaskBean.getId(), this);
                    } else if (status == -1) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        final List<AsideInfo> asideInfos = mTaskBean.getAsideInfos();
                        if (mTaskBean != null && !asideInfos.isEmpty() && !preAsideshowed
                                && !mTaskBean.status.equalsIgnoreCase("ingore")
                                && !mTaskBean.status.equalsIgnoreCase("finish")) {
                            TraceAsideDialog asideDialog = new TraceAsideDialog(getContext(), 3, getTrip() == null ? 0L : getTrip().getMyTripModelId());
                            asideDialog.setAsideData(asideInfos);
                            asideDialog.show();
                            asideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if ("IB".equals(mTaskBean.type)) {
                                        initIbeacon();
                                    }
                                    preAsideshowed = true;
                                }
                            });
                            dialog = asideDialog;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (path.startsWith("api/mobile/story/getTaskStoryGo")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                long status = jsonObject.optLong("status", 1L);
                if (status == 0) {
                    checkPlotInfo(true, jsonObject.optString("storyId", ""));
                } else {
                    PlotFinishOrNoPlotEvent event = new PlotFinishOrNoPlotEvent(1);
                    plotFinishOrNoPlot(event);
                }
            } catch (JSONException e) {
                PlotFinishOrNoPlotEvent event = new PlotFinishOrNoPlotEvent(1);
                plotFinishOrNoPlot(event);
            }
        } else if (path.startsWith("api/mobile/location-tasks/getLocationTaskScore")) {
            try {
                JSONObject resultObj = new JSONObject(result);
                long errorCode = resultObj.optInt("errorCode");
                if (errorCode == 0) {
                    disappear();
                    if (mFragmentAppearListener != null) {
                        mFragmentAppearListener.requestMapRefresh();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (path.startsWith("api/mobile/base-tasks/userAnswer")) {
            try {
                JSONArray answerJsonArray = new JSONArray(result);
                int len = answerJsonArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject answerJson = answerJsonArray.getJSONObject(i);
                    String taskResult = answerJson.optString("taskResult");
                    if ("FINISH".equalsIgnoreCase(taskResult) || "INGORE".equalsIgnoreCase(taskResult)) {
                        disappear();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            waitingResult = false;
            try {
                JSONObject jsonObject = new JSONObject(result);
                String storyId = jsonObject.optString("storyId");
                int score = jsonObject.optInt("score");
                String taskResult = jsonObject.optString("taskResult");
                if (jsonObject.optInt("errorCode") == -1) {
                    ToastHelper.showCenterToast(getString(R.string.team_dismiss_intrip_msg));
                    mFragmentAppearListener.requestGoBackToMainActivity();
                    return;
                }
                JSONArray jsonArray = jsonObject.optJSONArray("equipFromTripTeamTask");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectChild = (JSONObject) jsonArray.get(i);
                        if (jsonObjectChild != null) {
                            addANewEquip(TasktourApplication.getGson().fromJson(jsonObjectChild.toString(), MessageTeamBean.ActionBean.class));
                        }
                    }
                }
                if ("overswer".equalsIgnoreCase(taskResult)) {
                    taskResult = "finish";
                }
                if (mTaskBean.isPreTask && ("finish".equalsIgnoreCase(taskResult) || "ingore".equalsIgnoreCase(taskResult))) {
                    List<LocationTaskBean> locationTaskList = getTrip().getLocationTasks();
                    if (locationTaskList != null && locationTaskList.size() != 0) {
                        for (LocationTaskBean bean : locationTaskList) {
                            if (bean.getId() == mTaskBean.getMyLocationTaskId()) {
                                GrabTraceActivity.setCurrentLocationTask(bean);
                                break;
                            }
                        }
                    }
                }
                if ("error".equalsIgnoreCase(taskResult)) {
                    //选择题检测答案
                    if ("SELECTION".equals(mTaskBean.type)) {
                        clearDragItemList();
                    }
                    //选择字母检测答案
                    if ("SELECTIONQA".equals(mTaskBean.type)) {
                        resetQASelection();
                        updateQaSelectedViewList(null);
                    }
                    if ("DIFF".equals(mTaskBean.type)) {
                        if (pic_selector.getVisibility() == View.VISIBLE) {
                            pic_selector.resetAllItem();
                        }
                    }
                    boolean isShowAlert = isShowAlert(false, storyId);
                    if (isShowAlert) {
                        shake();
                        btn_qa_answer_submit.postDelayed(() -> {
                            showAnswerResultDialog(false, score, UserInfoBean.getMyInfo().firstName, false, storyId, null, false);
                        }, 200L);
                    } else {
                        new Handler().postDelayed(() -> {
                            checkPlotInfo(false, storyId);
                        }, 0L);
                    }
                    isWaitingUserAnswer = false;
                } else if ("finish".equalsIgnoreCase(taskResult)) {
                    mTaskBean.setStatus("finish");
                    boolean isShowAlert = isShowAlert(true, storyId);
                    if (isShowAlert) {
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
                    String skipStoryId = mTaskBean.getSkipShowStoryId();
                    if (!"-1".equals(skipStoryId)) {
                        if (isShowAlert(true, skipStoryId)) {
                            showAnswerResultDialog(true, 0, UserInfoBean.getMyInfo().firstName, true, skipStoryId, null, false);
                        } else {
                            checkPlotInfo(true, skipStoryId);
                        }
                        return;
                    }
                    if (getCurrentLocationTask() != null) {
                        int contentMode = getCurrentLocationTask().getContentMode();
                        if (contentMode == 0 || contentMode == 1) {
                            isWaitingUserAnswer = false;
                            disappear();
                        } else if (contentMode == 2 || contentMode == 3) {
                            isWaitingUserAnswer = false;
                            if (getTrip() == null || getMyTeam() == null) {
                                XToastUtil.showTraceTextToast(mActivity, getString(R.string.line_info_error_back_retry));
                                return;
                            }
                            RequestHelper.getInstance().getNextBaseTask(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), nextTaskListener);
                        }
                    } else {
                        isWaitingUserAnswer = false;
                        disappear();
                    }
                } else if ("trip-finish".equalsIgnoreCase(taskResult)) {
                    isWaitingUserAnswer = false;
                    mFragmentAppearListener.onTripFinished(10000);
                    return;
                } else if ("trip-end".equalsIgnoreCase(taskResult)) {
                    isWaitingUserAnswer = false;
                    mFragmentAppearListener.onTripFinished(10003);
                    return;
                } else if ("location_task_miss".equalsIgnoreCase(taskResult)) {
                    isWaitingUserAnswer = false;
                    mFragmentAppearListener.requestAppear("grab_trace_map", false, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String result, String path, int actionId) {
        super.onError(result, path, actionId);
        waitingResult = false;
    }

    @Override
    public void onBadNetwork(String path) {
        super.onBadNetwork(path);
        waitingResult = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wheelBeanEvent(WheelBean event) {
        scrollView.requestDisallowInterceptTouchEvent(true);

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

    @Override
    public void setParameters(Object... objects) {
        isSetParameters = true;
        isCommonTask = false;
        compassPressed = false;
        preAsideshowed = false;
        afterAsideShowed = false;
        afterAsideShowedTag = false;
        if (objects.length > 0 && objects[0] instanceof TaskBean) {
            mTaskBean = (TaskBean) objects[0];
            isWaitingUserAnswer = false;
        }
        if (objects.length > 1 && objects[1] instanceof Boolean) {
            isCommonTask = (Boolean) objects[1];
        }
    }

    public void startNextTask(final TaskBean taskBean) {
        if (errorAnswerResultDialog != null) {
            errorAnswerResultDialog = null;
        }
        if (rightAnswerResultDialog != null) {
            rightAnswerResultDialog = null;
        }
        isCommonTask = true;
        AnimationSet appearAnimation = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f / 2.4f, 1.0f, 0.328125f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        Rotate3dAnimation rotation = new Rotate3dAnimation();
        rotation.setDegrees(0f, 90f);
        appearAnimation.setInterpolator(new DecelerateInterpolator());
        appearAnimation.addAnimation(scaleAnimation);
        appearAnimation.addAnimation(rotation);
        appearAnimation.setDuration(200);
        appearAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setTask(taskBean);
                preAsideshowed = false;
                beforeAppearAnimation();
                Animation animation2 = appearAnimation();
                rootView.startAnimation(animation2);
            }
        });
        rootView.startAnimation(appearAnimation);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateIbeanconView(BeaconFind beaconFind) {
        stopScan();
        waveView.stop();
        checkAnswer("", false, getFirstStoryId(true));
    }

    public void showAnswerResultDialog(boolean isRight, long num, String name, boolean isIgnore, String storyId, String taskResult, boolean isAutoCheckLast) {
        if (getTrip() == null) {
            return;
        }
        if (taskResult != null) {
            if ("finish".equals(taskResult)) {
                if (isAutoCheckLast) {
                    return;
                }
                if (!isShowAlert(isRight, storyId)) {
                    new Handler().postDelayed(() -> {
                        checkPlotInfo(isRight, storyId);
                    }, 0L);
                    return;
                }
            } else if ("readstory".equals(taskResult)) {
                if (!isShowAlert(isRight, storyId)) {
                    new Handler().postDelayed(() -> {
                        checkPlotInfo(isRight, storyId);
                    }, 0L);
                    return;
                } else {
                    if (!isRight) {
                        shake();
                    }
                    LocationTaskBean locationTaskBean = getCurrentLocationTask();
                    if (locationTaskBean == null) {
                        long locationId = mTaskBean.getMyLocationTaskId();
                        locationTaskBean = getTrip().findLocationById(locationId);
                    }
                    RequestHelper.getInstance().recordTaskStoryGo(getTrip().getId(), getMyTeam().getId(), getTrip().getMyTripModelId(), locationTaskBean.getId(), mTaskBean.getId(), storyId, 0, this);
                }
            } else if ("error".equals(taskResult)) {
                shake();
            }
        }
        if (isShowPlotDialog()) {
            return;
        }
        if (rightAnswerResultDialog != null && rightAnswerResultDialog.isShowing()) {
            return;
        }
        TraceAnswerResultDialog.Builder builder = new TraceAnswerResultDialog.Builder(getContext());
        if (isRight) {
            stopAudioVideo();
            SoundManager.getInstance(getContext()).playSound(23);
            if (rightAnswerResultDialog == null) {
                builder.userName(name);
                builder.setTimeRace(getTrip().isTimeRace());
                builder.setCenterImg(R.drawable.ic_correct);
                builder.setScore(isIgnore ? 0 : num);
                builder.setCountTime(1500);
                builder.setSuccess(true);
                builder.setDialogDismiss(new TraceAnswerResultDialog.OnDialogdimissListener() {
                    @Override
                    public void OnDialogDismiss(boolean isConfirm, TraceAnswerResultDialog dialog) {
                        checkPlotInfo(true, storyId);
                    }
                });
                rightAnswerResultDialog = builder.create();
            }
            rightAnswerResultDialog.show();
        } else {
            stopAudioVideo();
            SoundManager.getInstance(getContext()).playSound(24);
            if (errorAnswerResultDialog == null) {
                if (rightAnswerResultDialog == null || !rightAnswerResultDialog.isShowing()) {
                    builder.userName(name);
                    builder.setTaskBean(mTaskBean);
                    builder.setCenterImg(R.drawable.ic_wrong);
                    builder.setRemainCount(num / 2 + "");
                    builder.setCountTime(1500);
                    builder.setDialogDismiss(new TraceAnswerResultDialog.OnDialogdimissListener() {
                        @Override
                        public void OnDialogDismiss(boolean isSuccess, TraceAnswerResultDialog dialog) {
                            errorAnswerResultDialog = null;
                            isWaitingUserAnswer = false;
                            checkPlotInfo(false, storyId);
                        }
                    });
                    errorAnswerResultDialog = builder.create();
                }
            }
            errorAnswerResultDialog.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void plotFinishOrNoPlot(PlotFinishOrNoPlotEvent plotFinishOrNoPlotEvent) {
        if (plotFinishOrNoPlotEvent.getAppearMode() == 1) {
            isWaitingUserAnswer = false;
            if (mFragmentAppearListener != null) {
                if (mTaskBean.getIsPreTask()) {
                    mFragmentAppearListener.requestMapRefresh();
                    disappear();
                } else {
                    if (getCurrentLocationTask() != null) {
                        int contentMode = getCurrentLocationTask().getContentMode();
                        if (contentMode == 0 || contentMode == 1) {
                            disappear();
                        } else if (contentMode == 2 || contentMode == 3) {
                            if (getTrip() == null || getMyTeam() == null) {
                                ToastHelper.showCenterToast(getString(R.string.line_info_error_back_retry));
                                return;
                            }
                            RequestHelper.getInstance().getNextBaseTask(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), nextTaskListener);
                        }
                    } else {
                        ToastHelper.showCenterToast(getString(R.string.location_info_error_back_retry));
                        return;
                    }
                }
            }
        }
    }

    public void setOnTaskDetailListener(OnTaskDetailListener listener) {
        mOnTaskDetailListener = listener;
    }

    private void showConfirmDialog() {
        BasePopupView basePopupView = PopupUtils.showContentCopyBtn(
                mActivity, "", getString(R.string.pls_skip_task), 165, 68);
        TextView left = basePopupView.findViewById(R.id.tv_left);
        TextView right = basePopupView.findViewById(R.id.tv_right);
        right.setBackgroundResource(R.drawable.tv_confirm_jszz_shape);
        left.setVisibility(View.GONE);
        right.setText(getString(R.string.i_got_it));
        right.setOnClickListener(v -> basePopupView.dismiss());
    }

    private void initIbeacon() {
        startCircleScaleAnimation();
        waveView.setVisibility(View.VISIBLE);
        iv_ibeacon_icon.setVisibility(View.VISIBLE);
    }

    private void pauseAudio() {
        if (audio_main_layout != null) {//暂停播放的音频
            audio_main_layout.pauseAudio();
        }
        if (audio_main_layout != null) {
            audio_main_layout.showWave(false);
        }
    }

    @Override
    public Animation appearAnimation() {
        AnimationSet appearAnimation = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f / 2.4f, 1.0f, 0.328125f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        Rotate3dAnimation rotation = new Rotate3dAnimation();
        rotation.setDegrees(-90f, 0f);
        appearAnimation.setInterpolator(new DecelerateInterpolator());
        appearAnimation.addAnimation(scaleAnimation);
        appearAnimation.addAnimation(rotation);
        appearAnimation.setDuration(200);
        appearAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                afterAppearAnimation();
            }
        });
        return appearAnimation;
    }

    @Override
    public void disappear(Object... objects) {
        super.disappear(objects);
        isWaitingUserAnswer = false;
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
        return AnimationHelper.createSlideDownAnimation();
    }

    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();
    }

    @Override
    protected void beforeAppearAnimation() {
        if (mTaskBean != null && !TextUtils.isEmpty(mTaskBean.description)) {
            tv_title.setText(mTaskBean.description);
        }
        if (audio_main_layout != null) {
            audio_main_layout.showWave(true);
        }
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


    private void checkPlotInfo(boolean isRight, String storyId) {
        String storyInfo = mTaskBean.getStoryInfo();
        if (storyInfo == null || "null".equals(storyInfo) || "".equals(storyInfo) || storyId == null || mFragmentAppearListener == null) {
            if (isRight) {
                PlotFinishOrNoPlotEvent event = new PlotFinishOrNoPlotEvent(1);
                plotFinishOrNoPlot(event);
            }
            return;
        }
        try {
            Gson gson = new Gson();
            PlotBean plotBean = gson.fromJson(storyInfo, PlotBean.class);
            List<PlotBean.Wa> was = plotBean.getWa();
            List<PlotBean.Ra> ras = plotBean.getRa();
            List<Story.Storys> storys = null;
            boolean type = false;
            if (was != null && was.size() > 0) {
                for (PlotBean.Wa storyGroup : was) {
                    if (storyGroup.getStoryId().equals(storyId)) {
                        storys = storyGroup.getStorys();
                        type = false;
                        break;
                    }
                }
            }
            if (ras != null && ras.size() > 0) {
                for (PlotBean.Ra storyGroup : ras) {
                    if (storyGroup.getStoryId().equals(storyId)) {
                        storys = storyGroup.getStorys();
                        type = true;
                        break;
                    }
                }
            }
            if (storys == null || storys.size() <= 0) {
                if (isRight) {
                    PlotFinishOrNoPlotEvent event = new PlotFinishOrNoPlotEvent(1);
                    plotFinishOrNoPlot(event);
                }
            } else {
                if (!isShowPlotDialog()) {
                    LocationTaskBean locationTaskBean = getCurrentLocationTask();
                    if (locationTaskBean == null) {
                        long locationId = mTaskBean.getMyLocationTaskId();
                        locationTaskBean = getTrip().findLocationById(locationId);
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    PlotDialogFragment plotDialogFragment = PlotDialogFragment.newInstance(storys, getTrip(), getMyTeam(), locationTaskBean, mTaskBean, storyId, 1, 3, type, mFragmentAppearListener, getParentFragmentManager());
                    new Handler().post(() -> plotDialogFragment.show(getParentFragmentManager(), "PlotDialogFragment"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isShowPlotDialog() {
        PlotDialogFragment plotDialogFragment = (PlotDialogFragment) getParentFragmentManager().findFragmentByTag("PlotDialogFragment");
        if (plotDialogFragment == null) {
            return false;
        }
        if (plotDialogFragment.isAdded()) {
            if (plotDialogFragment.isVisible()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private void setCoverImageHeight() {
        ViewGroup.LayoutParams layoutParams = cover_img.getLayoutParams();
        layoutParams.width = (int) (DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(), 18) * 2);
        if ("DIFF".equals(mTaskBean.type)) {
            layoutParams.height = layoutParams.width;
        } else {
            layoutParams.height = layoutParams.width / 2;
        }
        cover_img.setLayoutParams(layoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            videoView.resume();
        }
    }

    private void setTask(TaskBean taskBean) {
        if (taskBean == null) {
            return;
        }
        if (mTaskBean != null && mTaskBean.getId().equals(taskBean.getId())) {
            if (newEquipList != null) newEquipList.clear();
        }
        this.mTaskBean = taskBean;
        afterAsideShowed = false;
        updateView();
    }

    /**
     * 按信号强度估算距离
     */
    public static double calcDistByRSSI(int rssi) {

        double power = (Math.abs(rssi) - 65) / (10.0 * 3.5);

        return Math.pow(10, power);

    }

    private void stopScan() {
        adapter.stopLeScan(leScanCallback);
    }

    private void checkBluetoothValid() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            new AlertDialog.Builder(mActivity).setTitle(getString(R.string.error))
                    .setMessage(getString(R.string.device_not_support_bluetooth)).create().show();
            return;
        }
        if (!adapter.isEnabled()) {
            new AlertDialog.Builder(mActivity).setTitle(getString(R.string.hint))
                    .setMessage(getString(R.string.bluetooth_not_open))
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                            startActivityForResult(intent, REQUEST_ENABLE_BT);
                        }
                    }).create().show();
        }
    }

    private Runnable startScan = new Runnable() {

        @Override
        public void run() {
            adapter.startLeScan(leScanCallback);
        }
    };


    // 设备扫描回调, 每当有设备被搜索到，就会被调用
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 按目标设备的信号强度更新平均距离
                    if (device.getAddress().equalsIgnoreCase(macAddress)) {
                        lqueue.offer(calcDistByRSSI(rssi));
                        double ditace = 0;
                        for (Object item : lqueue.getQueue()) {
                            ditace += (Double) item;
                        }
                        ditance = ditace / lqueue.size();
                    }
                }
            });
        }
    };

    private void setIbeaconWave() {
        long duration = 1200;
        // The curve is fitted for 0 to 20 m and turns negative beyond, so a farther beacon counts as 20 m.
        double fitted = Math.min(ditance, 20);
        if (ditance > discover_diatance) {

            duration = (long) ((-0.010412328196584757 * fitted * fitted + fitted * 0.2082465639316951 + 0.15876718034152437) * 1000);//取得的值的单位是s，乘以1000变ms
        }

        waveView.setSpeed((int) duration);
        waveView.setDuration(duration);
        waveView.start();
        waveView.setVisibility(View.VISIBLE);
        iv_ibeacon_icon.setVisibility(View.VISIBLE);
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
                int w = DensityUtil.dp2px(getContext(), 324) / photohuntColumns;
                itemView.setLayoutParams(new AbsListView.LayoutParams(w, w));
            }
            return itemView;
        }
    }

    private class SelectionQuestionListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (mTaskBean.getSelectionList() != null) {
                return mTaskBean.getSelectionList().size();
            }
            return 0;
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
            TraceDragView dragView;
            if (convertView != null) {
                dragView = (TraceDragView) convertView;
            } else {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.trace_layout_drag_view, null);
                dragView = (TraceDragView) convertView;
            }
            String selection = (String) mTaskBean.getSelectionList().get(position);
            String answer = null, storyId = null;
            try {
                JSONObject selectionJson = new JSONObject(selection);
                answer = selectionJson.optString("qt");
                storyId = selectionJson.optString("storyId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dragView.setMidText(answer);
            String finalAnswer = answer;
            String finalStoryId = storyId;
            dragView.setOnAnswerSubmitListener(new TraceDragView.OnAnswerSubmitListener() {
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
            addDragItemList(dragView);
            return convertView;
        }
    }

    private class QaSelectorAdapter extends BaseAdapter {

        List<String> letterList;

        QaSelectorAdapter(String qaSelection) {
            char[] chars = qaSelection.toCharArray();
            letterList = new ArrayList<>();
            for (char qaChar : chars) {
                letterList.add(String.valueOf(qaChar));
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
            TextView textView = new TextView(getContext());
            convertView = textView;
            final View finalConvertView = convertView;
            convertView.setBackgroundResource(R.drawable.trace_bg_qa_selection_item);
            convertView.setSelected(false);
            int w = (getContext().getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(getContext(), 89)) / 6;
            textView.setLines(1);
            textView.setTextSize(14);
            textView.setTextColor(GrabTraceTaskDetailFragment.this.getResources().getColor(R.color.white));
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(new AbsListView.LayoutParams(w, w));
            textView.setText(letterList.get(position));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.getInstance(mActivity).playSound(6);
                    if (!canIAnswer()) {
                        ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
                        return;
                    }
                    if (!finalConvertView.isSelected()) {
                        finalConvertView.setSelected(true);
                        ((TextView) finalConvertView).setTextColor(Color.parseColor("#3d6071"));
                        String word = ((TextView) v).getText().toString();
                        if (isFinishQASelectionAnswer(word, (TextView) finalConvertView, position)) {
                            StringBuilder answer = new StringBuilder();
                            for (TextView textView : initialTextViewList) {
                                String text = textView.getText().toString().trim();
                                answer.append(text);
                            }
                            checkAnswer(answer.toString(), false, getStoryIdByAnswer(answer.toString()));
                        }
                    } else {
                        finalConvertView.setSelected(false);
                        ((TextView) finalConvertView).setTextColor(Color.parseColor("#ffffff"));
                        removeSelectedWord((TextView) finalConvertView);
                    }
                }
            });
            return convertView;
        }
    }

    private boolean isFinishQASelectionAnswer(String word, TextView qaSelectedTextView, int position) {
        TextView qaTextView = null;
        for (TextView qatext : qaUnSelectedViewList) {
            if (qatext.getText().toString().isEmpty()) {
                qaTextView = qatext;
                qatext.setText(word);
                qaTextView.setTag(position);
                qaSelectedTextView.setTag(position);
                break;
            }
        }
        if (qaTextView == null) {
            return true;
        }
        if (!qaSelectedViewList.contains(qaTextView)) {
            qaSelectedViewList.add(qaTextView);
        }
        if (qaUnSelectedViewList.size() == qaSelectedViewList.size()) {
            return true;
        }
        return false;
    }

    private void removeSelectedWord(TextView qaSelectedTextView) {
        for (TextView qatext : qaSelectedViewList) {
            if (!qatext.getText().toString().isEmpty()) {
                if (qatext.getTag() != null) {
                    if (qaSelectedTextView.getTag() != null) {
                        if (qatext.getTag().equals(qaSelectedTextView.getTag())) {
                            qatext.setText("");
                            break;
                        }
                    }
                }
            }
        }
    }

    private void updateQaSelectedViewList(TextView qaUnSelectedTextView) {
        if (qaUnSelectedTextView == null) {
            ListAdapter adapter = qa_selector.getAdapter();
            int childTotalCount = adapter.getCount();
            for (int i = 0; i < childTotalCount; i++) {
                TextView view = (TextView) qa_selector.getChildAt(i);
                view.setSelected(false);
                view.setTextColor(Color.parseColor("#ffffff"));
            }
        } else {
            if (qaSelectedViewList == null || qaSelectedViewList.size() == 0 || qaUnSelectedTextView.getTag() == null) {
                return;
            }
            qaSelectedViewList.remove(qaUnSelectedTextView);
            int position = (int) qaUnSelectedTextView.getTag();
            ListAdapter adapter = qa_selector.getAdapter();
            int childTotalCount = adapter.getCount();
            for (int i = 0; i < childTotalCount; i++) {
                int itemId = (int) adapter.getItemId(i);
                if (position == itemId) {
                    TextView view = (TextView) qa_selector.getChildAt(i);
                    view.setSelected(false);
                    view.setTextColor(Color.parseColor("#ffffff"));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(ScanResultBean scanResultBean) {
        if (scanResultBean.getSource().equals(GrabTraceTaskDetailFragment.this.getClass().getSimpleName())) {
            String result = scanResultBean.getResult();
            checkAnswer(result, false, getStoryIdByAnswer(result));
        }
    }

    private void shake() {
        Animation nopeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim);
        nopeAnimation.setAnimationListener(new Animation.AnimationListener() {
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
        wrong_shake_view.startAnimation(nopeAnimation);
    }

    @Override
    public void onNumberChange(String numberString) {
        if (!canIAnswer()) {
            ToastHelper.showCenterToast(getString(R.string.only_leader_can_answer));
            return;
        }

        if (StringUtils.isEmpty(numberString)) {
            return;
        }
        if (mTaskBean != null && mTaskBean.getTaskAnswers() != null) {
            if (mTaskBean.getTaskAnswers().containsKey(numberString)) {
                checkAnswer(numberString, false, getStoryIdByAnswer(numberString));
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mTaskBean == null) {
            return;
        }
        if (mTaskBean.type.equals("IB")) {
            if (waveView != null) {
                waveView.stopImmediately();
                waveView.mIsRunning = false;
            }
        }
        if (mTaskBean.type.equals("IB") && adapter != null) {
            stopScan();
        }
        if (mTaskBean.type.equals("IB")) {
            if (soundPoolUtil != null) {
                soundPoolUtil.release();
                soundPoolUtil = null;
            }
        }
    }

    private void addDragItemList(TraceDragView dragView) {
        if (mDragItemList == null) {
            mDragItemList = new ArrayList<>();
        }
        if (!mDragItemList.contains(dragView)) {
            mDragItemList.add(dragView);
            dragView.setOnQqClickListener(new TraceDragView.OnQqClickListener() {
                @Override
                public void onQqClickL() {
                    SoundManager.getInstance(mActivity).playSound(6);
                    dragView.setVisibility(View.VISIBLE);
                    resetDragItemList(dragView);
                }
            });
        }
    }

    private void clearDragItemList() {
        if (mDragItemList == null) {
            return;
        }
        for (TraceDragView traceDragView : mDragItemList) {
            traceDragView.resetDragState();
        }
    }

    private void resetDragItemList(TraceDragView selectedDragView) {
        if (mDragItemList == null) {
            return;
        }
        for (TraceDragView traceDragView : mDragItemList) {
            if (traceDragView == selectedDragView) {
                continue;
            }
            traceDragView.resetDragState();
        }
    }

    private void resetQASelection() {
        if (qaUnSelectedViewList == null || qaSelectedViewList == null) {

        } else {
            for (TextView qatext : qaUnSelectedViewList) {
                qatext.setVisibility(View.VISIBLE);
                qatext.setText("");
                qaSelectedViewList.remove(qatext);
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
        int type;
        switch (mTaskBean.type) {
            case "PICTURE":
                type = 0;
                break;
            case "QR":
                type = 1;
                break;
            case "AR":
                type = 2;
                break;
            case "NEWAR":
                type = 3;
                break;
            case "VOICE":
                type = 4;
                break;
            case "VIDEO":
                type = 5;
                break;
            case "SIGNIN":
                type = 6;
                break;
            case "PHOTOHUNT":
                type = 7;
                break;
            case "TIPS":
                type = 8;
                break;
            case "ENDDING":
                type = 9;
                break;
            case "BURN":
                type = 10;
                break;
            default:
                type = -1;
                break;
        }
        if (type == 0) {
            XXPermissions.with(this)
                    .permission("android.permission.CAMERA")
                    .permission("android.permission.READ_EXTERNAL_STORAGE")
                    .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                    .request(new OnPermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (!all) {
                                return;
                            }
                            if (TextUtils.isEmpty(mTaskBean.description)) {
                                TakePhotoNewActivity.setUploadParams(getTrip().getId() + "", String.valueOf(getDefaultTeamId())
                                        , getContext().getString(R.string.new_mission), getTrip().getOssUrl(), getTrip().getEndPoint(), getTrip().getBucketName());
                            } else {
                                TakePhotoNewActivity.setUploadParams(getTrip().getId() + "", String.valueOf(getDefaultTeamId())
                                        , mTaskBean.description, getTrip().getOssUrl(), getTrip().getEndPoint(), getTrip().getBucketName());
                            }
                            TakePhotoNewActivity.setOnPictureUpLoadListener(new TakePhotoNewActivity.PictureUploadListener() {
                                @Override
                                public void OnPictureUpLoad(boolean isSuccess, String url) {
                                    if (mOnTaskDetailListener != null) {
                                        if (isSuccess) {
                                            checkAnswer(url, false, getFirstStoryId(true));
                                        } else {
                                            isWaitingUserAnswer = false;
                                            ToastHelper.showCenterToast(getString(R.string.picture_upload_failed));
                                        }
                                    }
                                }
                            });
                            TakePhotoNewActivity.launch(getContext(), 3, getTrip().getMyTripModelId(), getTrip().getSyncUpload());

                        }

                        @Override
                        public void onDenied(List<String> permissions,
                                             boolean doNotAskAgain) {
                            OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                            PopupUtils.showPermissionRefuseDialog(getActivity(), permissions, doNotAskAgain);
                        }

                    });
        } else if (type == 1) {
            XXPermissions.with(this)
                    .permission("android.permission.CAMERA")
                    .request(new OnPermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (!all) {
                                return;
                            }
                            Intent intent = new Intent(mActivity, CustomCaptureActivity.class);
                            intent.putExtra("SOURCE", GrabTraceTaskDetailFragment.class.getSimpleName());
                            startActivity(intent);
                            mActivity.overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.fake_anim);
                        }

                        @Override
                        public void onDenied(List<String> permissions,
                                             boolean doNotAskAgain) {
                            OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                            PopupUtils.showPermissionRefuseDialog(getActivity(), permissions, doNotAskAgain);
                        }

                    });
        } else if (type == 2 || type == 3) {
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
                        public void onGranted(List<String> permissions, boolean all) {
                            if (!all) {
                                isWaitingUserAnswer = false;
                                return;
                            }
                            String arModelStr = mTaskBean.getArModel();
                            if (StringUtils.isEmpty(arModelStr)) {
                                ToastHelper.showCenterToast(getString(R.string.ar_info_empty));
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(arModelStr);

                                JSONArray androidArray = jsonObject.optJSONArray("androidArFiles");
                                JSONArray iosArray = jsonObject.optJSONArray("iosArFiles");
                                if (androidArray != null) {
                                    jsonObject.put("androidArFiles", androidArray.toString());
                                }
                                if (iosArray != null) {
                                    jsonObject.put("iosArFiles", iosArray.toString());
                                }
                                Gson gson = new Gson();
                                ArModel arModel = gson.fromJson(jsonObject.toString(), ArModel.class);
                                String assetsInfo = arModel.getAssetsInfo();
                                if (assetsInfo == null || "".equals(assetsInfo) || "null".equals(assetsInfo)) {
                                    ToastHelper.showCenterToast(getString(R.string.pls_check_ar_task));
                                    return;
                                }
                                String androidArFiles = arModel.getAndroidArFiles();
                                JSONArray jsonArray = new JSONArray(androidArFiles);
                                ArrayList<String> stringArrayList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String jsonUrl = jsonArray.get(i).toString();
                                    stringArrayList.add(CommonUtil.getImagePath(jsonUrl, null, -1));
                                }
                                if (stringArrayList.size() <= 0) {
                                    ToastHelper.showCenterToast(getString(R.string.pls_check_ar_task_resource_empty));
                                    return;
                                }
                                JSONObject assetsInfoJson = new JSONObject(assetsInfo);
                                String scanMode = assetsInfoJson.optString("scanMode");
                                if (isNeedModelLocation) {
                                    if ("MegaTrack".equalsIgnoreCase(scanMode)) {
                                        assetsInfoJson.put("scanMode", "MegaTrackCollect");
                                    } else if ("ImageTrack".equalsIgnoreCase(scanMode)) {
                                        assetsInfoJson.put("scanMode", "ImageTrackCollect");
                                    } else if ("SMapTrack".equalsIgnoreCase(scanMode)) {
                                        assetsInfoJson.put("scanMode", "SMapTrackCollect");
                                    } else if ("PlaneTrack".equalsIgnoreCase(scanMode)) {
                                        MMKV arSupportInfo = MMKV.mmkvWithID("supportARInfo");
                                        boolean isSupportArCore = arSupportInfo.decodeBool("supportARCore");
                                        boolean isSupportAREngine = arSupportInfo.decodeBool("supportAREngine");
                                        assetsInfoJson.put("scanMode", isSupportArCore ? "PlaneTrackCollect" : isSupportAREngine ?
                                                "PlaneAREngineTrackCollect" : "PlaneMotionTrackCollect");
                                    } else if ("ImageMotionTrack".equalsIgnoreCase(scanMode)) {
                                        assetsInfoJson.put("scanMode", "ImageMotionTrackCollect");
                                    }
                                } else if ("PlaneTrack".equalsIgnoreCase(scanMode)) {
                                    MMKV arSupportInfo = MMKV.mmkvWithID("supportARInfo");
                                    boolean isSupportArCore = arSupportInfo.decodeBool("supportARCore");
                                    boolean isSupportAREngine = arSupportInfo.decodeBool("supportAREngine");
                                    assetsInfoJson.put("scanMode", isSupportArCore ? "PlaneTrack" : isSupportAREngine ? "PlaneAREngineTrack"
                                            : "PlaneMotionTrack");
                                }
                                long lineId = getTrip() == null ? 0L : getTrip().getMyTripModelId();
                                assetsInfoJson.put("lineID", lineId);
                                assetsInfoJson.put("taskID", mTaskBean.getId());
                                if (!assetsInfoJson.has("useCapture")) {
                                    assetsInfoJson.put("useCapture", true);
                                }
                                assetsInfoJson.put("lang", LocaleUtils.getLocaleCode());
                                String assetsInfoString = assetsInfoJson.toString();
                                long tripId = getTrip() == null ? 0L : getTrip().getId();
                                Intent intent = new Intent(getContext(), UnityPlayerActivity.class);
                                intent.putExtra("myTripModelId", lineId);
                                intent.putExtra("TRIP_ID", tripId);
                                intent.putExtra("AR_TASK_ID", mTaskBean.getId());
                                intent.putExtra("USER_ID", UserInfoBean.getMyInfo().getId());
                                intent.putExtra("SERVER_URL", RequestHelper.baseUrl);
                                intent.putStringArrayListExtra("resourceListTag", stringArrayList);
                                intent.putExtra("assetsInfo", assetsInfoString);
                                intent.putExtra("TRIP_STYLE", 3);
                                startActivityForResult(intent, REQUEST_CAPTURE_AR);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions,
                                             boolean doNotAskAgain) {
                            OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                            PopupUtils.showPermissionRefuseDialog(getActivity(), permissions, doNotAskAgain);
                        }
                    });
        } else if (type == 5) {
            XXPermissions.with(this)
                    .permission("android.permission.CAMERA")
                    .permission("android.permission.RECORD_AUDIO")
                    .permission("android.permission.READ_EXTERNAL_STORAGE")
                    .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                    .request(new OnPermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (!all) {
                                return;
                            }
                            Intent taskIntent = new Intent(mActivity, VideoRecorderActivity.class);
                            taskIntent.putExtra("taskTitle", StringUtils.isEmpty(mTaskBean.getDescription()) ? getString(R.string.new_mission) : mTaskBean.getDescription());
                            taskIntent.putExtra("tripStyle", 3);
                            taskIntent.putExtra("tripLineId", getTrip().getMyTripModelId());
                            taskIntent.putExtra("tripSyncUpload", getTrip().getSyncUpload());
                            taskIntent.putExtra("tripId", getTrip().getId());
                            taskIntent.putExtra("teamId", getMyTeam().getId());
                            taskIntent.putExtra("ossUrl", getTrip().getOssUrl());
                            taskIntent.putExtra("endPoint", getTrip().getEndPoint());
                            taskIntent.putExtra("bucketName", getTrip().getBucketName());
                            startActivityForResult(taskIntent, REQUEST_RECORD_VIDEO);
                            mActivity.overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.fake_anim);

                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                            OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                            PopupUtils.showPermissionRefuseDialog(getActivity(), permissions, doNotAskAgain);
                        }

                    });
        } else if (type == 6) {
            String signInTask = mTaskBean.getSignInTask();
            if (signInTask != null && !"null".equals(signInTask) && !"".equals(signInTask)) {
                //需要校验签到位置时，判断当前位置是否在签到范围内
                if (BundleStore.getInstance().realLocationLimited) {
                    try {
                        JSONObject signInJson = new JSONObject(signInTask);
                        double latitude = signInJson.optDouble("latitude");
                        double longitude = signInJson.optDouble("longitude");
                        int radius = signInJson.optInt("radius");
                        if (latitude == 0.0 || longitude == 0.0) {
                            XToastUtil.showTraceTextToast(mActivity, getString(R.string.sign_in_coordinate_error));
                            return;
                        }
                        if ((int) AMapUtils.calculateLineDistance(getMyGps(), new LatLng(latitude, longitude)) <= radius) {
                            checkAnswer("", false, getFirstStoryId(true));
                        } else {
                            String firstStoryId = getFirstStoryId(false);
                            if (isShowAlert(false, firstStoryId)) {
                                shake();
                                showAnswerResultDialog(false, mTaskBean.getTopScore(), UserInfoBean.getMyInfo().firstName,
                                        false, firstStoryId, null, false);
                            } else {
                                new Handler().postDelayed(() -> checkPlotInfo(false, firstStoryId), 0L);
                            }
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
        }

    }
}
