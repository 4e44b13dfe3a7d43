package cn.com.elnetor.app.mftg.view.game.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.event.GameNewActivity;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.util.ArSupportUtils;
import cn.com.elnetor.app.mftg.util.SoundPlayer;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.CommonAudioView;
import cn.com.elnetor.app.mftg.view.IBeaconWaveView;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.game.NumbersWheelView;
import cn.com.elnetor.app.mftg.view.game.different.RadioGridView;
import cn.jzvd.Jzvd;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.tencent.mmkv.MMKV;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestHelper;

public class TaskDetailFragment extends BaseGameFragment implements GameNewActivity.TouchListener, NumbersWheelView.OnNumberChangeListener, View.OnClickListener {
    private RadioGridView pic_selector;

    private  TaskBean mTaskBean;
   public  static SoundPlayer soundPoolUtil;
    private IBeaconWaveView waveView;
    private int initBeaconFlag = -1;
    private CommonAudioView audio_main_layout;
    private BluetoothAdapter adapter;
    private Dialog equipDialog;
    private  Dialog dialog;

    private  boolean isWaitingUserAnswer;
    private ImageView task_detail_compass_btn;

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
                ToastHelper.show(getString(R.string.unsupport_mega_ar));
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
                tv_common_left.setOnClickListener((view) -> onArTimeoutConfirmClick(popupView, view));
                String scanMode=data.getStringExtra("scanMode");
                // Only an ARCore scan with a non-empty support report marks the device as
                // unsupported in persistent MMKV storage and sends its manufacturer and model to
                // the server.
                if(!StringUtils.isEmpty(scanMode)&&scanMode.toLowerCase().contains("arcore")){
                    String message= ArSupportUtils.getArCoreReportInfo(mActivity);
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
            ToastHelper.show(getString(R.string.only_leader_can_answer));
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


}
