package cn.com.elnetor.app.mftg.view.game.fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.CustomCaptureActivity;
import cn.com.elnetor.app.mftg.activity.TakePhotoNewActivity;
import cn.com.elnetor.app.mftg.activity.UnityPlayerActivity;
import cn.com.elnetor.app.mftg.activity.VideoRecorderActivity;
import cn.com.elnetor.app.mftg.event.GameNewActivity;
import cn.com.elnetor.app.mftg.funbase.ArModel;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.LocaleUtils;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.view.CommonAudioView;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.TaskDetailJzvdStd;
import cn.com.elnetor.app.mftg.view.game.NumbersWheelView;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskDetailListener;
import cn.jzvd.Jzvd;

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

import app.net.RequestHelper;

import store.BundleStore;

/**
 * 任务详情
 */
public class TaskDetailFragment extends BaseGameFragment implements GameNewActivity.TouchListener, NumbersWheelView.OnNumberChangeListener, View.OnClickListener {

    private GridView qa_selector;
    private TaskBean mTaskBean;

    private TaskDetailJzvdStd jz_video;
    private CommonAudioView audio_main_layout;
    private boolean isWaitingUserAnswer;
    private boolean isNeedModelLocation;

    private OnTaskDetailListener mOnTaskDetailListener;
    private List<TextView> initialTextViewList;
    private List<TextView> qaSelectedViewList;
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
        // The tracking event is sent before the guards, so it is counted even when the method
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
                                new Handler().postDelayed(() -> showStoryDialog(storyId), 0);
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

}
