package cn.com.elnetor.app.mftg.game_v2.fragment;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.JZMediaExo;
import cn.com.elnetor.app.mftg.event.GameActivity;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.game_v2.CommonAudioView;
import cn.com.elnetor.app.mftg.game_v2.IBeaconWaveView;
import cn.com.elnetor.app.mftg.game_v2.NumbersWheelView;
import cn.com.elnetor.app.mftg.util.BoundedQueue;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.SoundPlayer;
import cn.com.elnetor.app.mftg.util.ImageLoadUtils;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.view.DragFloatActionView;
import cn.com.elnetor.app.mftg.view.TaskDetailJzvdStd;
import cn.com.elnetor.app.mftg.view.game.different.RadioGridView;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.shapeofview.shapes.RoundRectView;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.util.SmartGlideImageLoader;
import com.lxj.xpopup.util.XPopupUtils;
import com.tencent.mmkv.MMKV;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import popupbuilder.PopupOptions;
import popupcallback.ImageLongPressListener;

/**
 * Shows one task and sets up its answer controls according to task.type. updateView() resets
 * shared views on every call, so each branch must set the visibility of every view it relies on.
 */
public class TaskDetailFragment extends BaseGameFragment implements GameActivity.TouchEventListener, NumbersWheelView.NumberChangeListener, View.OnClickListener {
    private TaskBean task;
    private LinearLayout bottomLayout2;
    private ListView listView;
    private RadioGridView radioGrid;
    private NumbersWheelView numbersWheel;
    private RelativeLayout answerQaLayer;
    private CommonAudioView audioView;
    private RelativeLayout bottomBar;
    private TaskDetailJzvdStd videoView;
    private RelativeLayout rankLayout;
    private RoundRectView roundRectView;
    private RelativeLayout mapLayout;
    private ImageButton menuButton;
    private TextView hintText;
    private TextView answerHintView;
    private TextView distanceText;
    private TextView descriptionText;
    private RelativeLayout answerLayout;
    private ImageButton backButton;
    private DragFloatActionView dragActionView;
    private ImageView backgroundImage;
    private ImageView scoreIcon;
    private ImageView actionIcon;
    private ImageView iconView;
    private ScrollView scrollView;
    View contentView;
    private RelativeLayout animatedLayout;
    private ImageView closeImage;
    private ImageView stampView;


    public static SoundPlayer activeBeaconHelper;

    private BluetoothAdapter bluetoothAdapter;
    private String answerCode;
    private IBeaconWaveView beaconWaveView;
    public static double circleSpeedThreshold;
    private ImageView compassButton;
    private boolean isPlotShown;
    private ImageView arrowImage;


    private boolean isReady;
    private View emptyView;

    private boolean imageZoomed;
    private boolean isMounted = false;

    /**
     * Sliding window of recent beacon readings. It is sized in updateView() from scanPeriod /
     * scanInterval, which gives 2000 / 500 = 4 entries.
     */
    private BoundedQueue<Double> rssiWindow;
    private int scanPeriod = 2000;
    private int scanInterval = 500;
    private Dialog dialog;
    private int columnCount;
    private boolean collectMode;
    private boolean hasAsideInfos;
    /**
     * -1 means no step has been saved. Only step 3 together with isPlotShown triggers the extra
     * beacon setup in the IB branch.
     */
    private int savedStep = -1;

    /**
     * Posted from the IB branch of updateView(). bluetoothAdapter must be non-null by the time
     * this runs, or startLeScan throws.
     */
    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            bluetoothAdapter.startLeScan(leScanCallback);
        }
    };


    private Handler scanHandler = new Handler();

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
                        new PopupOptions
                                .PopupBuilder(mActivity)
                                .isDestroyOnDismiss(true)
                                .asImageViewer(backgroundImage, CommonUtil.getImagePath(task.img, null, -1), false, Color.parseColor("#50f1f1f1"), -1,
                                        0, true, Color.BLACK, new SmartGlideImageLoader(R.drawable.place_holder_big), new ImageLongPressListener() {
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
                // The first qaList entry's answer has the form "code_threshold". For example,
                // "A1_1.5" gives answerCode "A1" and circleSpeedThreshold 1.5. Parts after the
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
                            answerCode = split[0];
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
                    int displayWidth = ScreenUtils.d();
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
                    int skinId = MMKV.mmkvWithID("skin").e("skinId");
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
}
