package cn.com.elnetor.app.mftg.game_v2.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.CustomCaptureActivity;
import cn.com.elnetor.app.mftg.activity.TakePhotoNewActivity;
import cn.com.elnetor.app.mftg.activity.UnityPlayerActivity;
import cn.com.elnetor.app.mftg.activity.VideoRecorderActivity;
import cn.com.elnetor.app.mftg.event.GameActivity;
import cn.com.elnetor.app.mftg.funbase.ArModel;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.game_v2.NumbersWheelView;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.LocaleHelper;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.mftg.view.shapeofview.shapes.RoundRectView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import store.BundleStore;

import app.constants.HttpRequestHelper;

/**
 * Task detail screen inside the game. It also receives touch events, number-wheel changes and
 * clicks.
 */
public class TaskDetailFragment extends BaseGameFragment
        implements GameActivity.TouchEventListener, NumbersWheelView.NumberChangeListener, View.OnClickListener {

    private RelativeLayout animatedLayout, answerArea, answerQaLayer;
    private LinearLayout bottomLayout;
    private ImageView scoreIcon;
    private ImageView taskImageView;
    View contentView;
    private View overlayView;
    private GridView answerGridView;
    private List<TextView> answerTextViews;
    private List<TextView> selectedViews;
    private ImageButton backButton;
    // 是否正在答题
    private boolean answering,submitting;
    // 是否是采集模式
    private boolean collectMode;
    private TaskBean task;
    private RoundRectView roundRectView;
    private OnTaskDetailListener taskDetailListener;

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

}
