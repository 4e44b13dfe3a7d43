package cn.com.elnetor.app.mftg.view.game.fragment;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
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
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.JZMediaExo;
import cn.com.elnetor.app.mftg.event.GameNewActivity;
import cn.com.elnetor.app.mftg.funbase.AsideInfo;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.ImageCacheUtils;
import cn.com.elnetor.app.mftg.util.BoundedQueue;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.SoundPlayer;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.view.CommonAudioView;
import cn.com.elnetor.app.mftg.view.DragFloatActionView;
import cn.com.elnetor.app.mftg.view.IBeaconWaveView;
import cn.com.elnetor.app.mftg.view.TaskDetailJzvdStd;
import cn.com.elnetor.app.mftg.view.dialog.AsideDialog;
import cn.com.elnetor.app.mftg.view.game.NumbersWheelView;
import cn.com.elnetor.app.mftg.view.game.different.RadioGridView;
import cn.com.elnetor.app.mftg.view.shapeofview.shapes.RoundRectView;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.lxj.xpopup.util.SmartGlideImageLoader;
import com.tencent.mmkv.MMKV;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lxj.xpopup.interfaces.OnImageViewerLongPressListener;
import com.lxj.xpopup.XPopup;

/**
 * Detail screen for one game task. It picks media, answer views and the beacon scan from the task
 * type and the current skin.
 */
public class TaskDetailFragment extends BaseGameFragment implements GameNewActivity.TouchListener, NumbersWheelView.OnNumberChangeListener, View.OnClickListener {

    /**
     * Static, so it is shared by every instance and survives between tasks.
     */
    public static double discover_diatance;
    private String macAddress;
    public static SoundPlayer soundPoolUtil;
    private BoundedQueue< Double > lqueue;
    private RoundRectView roundRectView;
    private RelativeLayout rl;
    private RelativeLayout videoRl;
    private boolean isHasAside;
    private BluetoothAdapter adapter;
    private Dialog dialog;
    private boolean mShowTest = false;// 显示答案按钮
    private int totalMill = 2000;
    private int mill = 500;
    /**
     * Compared with 3 in updateView to decide whether the beacon view starts after the aside.
     */
    private int initBeaconFlag = -1;
    private TaskBean mTaskBean;
    private int photohuntColumns;

    private Runnable startScan = new Runnable() {
        @Override
        public void run() {
            adapter.startLeScan(leScanCallback);
        }
    };
    private Handler handler = new Handler();

    private LinearLayout task_detail_image_layer;
    private ImageView cover_img;
    private ImageButton task_detail_aside;
    private IBeaconWaveView waveView;
    private TaskDetailJzvdStd jz_video;
    private CommonAudioView audio_main_layout;
    private TextView task_detail_question;
    private   TextView task_view_detail_score;
    private ImageView task_view_detail_score_iv;
    private TextView tv_title;

    private ImageView answer_btn, stamp_btn;
    private TextView tv_test_answer;

    private NumbersWheelView numbers_wheel_view;
    private RelativeLayout answer_qa_layer;
    private ListView selection_question_list;
    private RadioGridView pic_selector;

    private DragFloatActionView model_location_btn;
    private boolean isNeedModelLocation;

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
            if (StringUtils.isImageUrl(mTaskBean.img)) {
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
            } else if (StringUtils.isAudioUrl(mTaskBean.img)) {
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
            } else if (StringUtils.isVideoUrl(mTaskBean.img)) {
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
                            mediaMetadataRetriever.release();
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
                    if(!StringUtils.isBlank(json)) {
                        try {
                            JSONObject jsonObject=new JSONObject(json);
                            // assetsInfo is itself a JSON string, so it is parsed a second time to
                            // reach scanMode.
                            json=jsonObject.optString("assetsInfo");
                            if(!StringUtils.isBlank(json)) {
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
                if (StringUtils.isBlank(mTaskBean.getImg())) {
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

}
