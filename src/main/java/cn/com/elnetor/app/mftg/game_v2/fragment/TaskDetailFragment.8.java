package cn.com.elnetor.app.mftg.game_v2.fragment;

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
import cn.com.elnetor.app.mftg.event.GameActivity;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.game_v2.CommonAudioView;
import cn.com.elnetor.app.mftg.game_v2.DragView;
import cn.com.elnetor.app.mftg.game_v2.IBeaconWaveView;
import cn.com.elnetor.app.mftg.game_v2.NumbersWheelView;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.SoundPlayer;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.game.different.RadioGridView;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.jzvd.Jzvd;
import com.blankj.utilcode.util.j_2;
import com.blankj.utilcode.util.y_2;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.util.a_2;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * task detail fragment
 */
public class TaskDetailFragment extends BaseGameFragment implements GameActivity.TouchEventListener, NumbersWheelView.NumberChangeListener, View.OnClickListener {

    private static final int REQUEST_CANCEL_SIMILAR = 2002;

    /** task bean **/
    private TaskBean task;

    private List<DragView> dragViews;

    private BluetoothAdapter bluetoothAdapter;

    private RadioGridView radioGrid;

    private ImageView compassButton;

    private boolean answering;


    /** 防止重复提交 */
    private boolean answerSubmitting;

    /** fragment state **/
    private int savedStep = -1;

    private Dialog destroyDialog;

    private Dialog dialog;

    /**
     * This is static, so it is shared across instances. onStop releases it and sets it to null for
     * IB tasks.
     */
    public static SoundPlayer activeBeaconHelper;

    private CommonAudioView audioView;

    private IBeaconWaveView beaconWaveView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call is paired with the one in onDestroy.
        j7.c_2.c().p(this);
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
        j7.c_2.c().r(this);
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
                int width = (int) (y_2.d() * 0.8);
                int maxW = a_2.a(mActivity, 342.4f);
                // Uses the smaller of 80% of y_2.d() and the a_2.a value.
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
                        // If j_2.s(path) is false, nothing is submitted and answering is left as
                        // it is.
                        if (!j_2.s(path))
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

}
