/*
 * Shows a modal countdown that asks the player to turn on an iBeacon, Bluetooth or GPS check
 * before time runs out. A Handler runnable takes one second off the remaining time on each tick.
 * The remaining seconds and a pause timestamp are kept in SPUtils under keys that carry the team
 * id, so a new dialog can resume the count. When the count reaches zero, a fugitive status change
 * is sent, and a successful reply closes the dialog. Tapping the panel while time remains posts a
 * CheckEvent for the current check type.
 */
package cn.com.elnetor.app.mftg.cathchmore.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceFragment;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabFugitiveMapStatus;
import cn.com.elnetor.app.mftg.funbase.CheckEvent;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.GpsStateMonitor;
import cn.com.elnetor.app.mftg.view.dialog.TraceLoadingDialog;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestHelper;
import app.net.RequestCallback;

public class GrabCheckDialog extends Dialog {
    private Handler handler = new Handler();
    private ImageView checkIv;
    private TextView checkTextTv;
    private ProgressBar checkProgress;
    private RelativeLayout checkRl;
    private TextView count_down_tv;

    /**
     * Read once from a static field when the dialog is built, so later changes to
     * GrabTraceActivity.violationsTime do not affect this dialog.
     */
    private int totalTime = GrabTraceActivity.violationsTime;
    /**
     * Remaining seconds, counting down from totalTime to 0; it is also the value saved to
     * preferences on pause and dismiss.
     */
    private int progress;
    private Context mContext;
    private TripBean mTrip;
    private TeamInfoBean mTeam;
    private String checkText;
    private int checkType;
    /**
     * Status code sent to changeFugitiveStatus, derived from checkType; an unlisted checkType
     * leaves it at 0.
     */
    private int status;
    private boolean isAddTimeDifference;
    private TraceLoadingDialog traceLoadingDialog;
    private String fugitiveAvatar;
    private String fugitiveName;

    /**
     * Stays true while a status request is in flight, so the runnable, which keeps firing every
     * second at zero, does not send duplicates.
     */
    private boolean isRequest;

    public GrabCheckDialog(final Context mContext, TripBean trip, TeamInfoBean team, int checkType,boolean isAddTimeDifference, String fugitiveAvatar, String fugitiveName) {
        super(mContext, R.style.CustomeDialog);
        this.mContext = mContext;
        this.mTrip = trip;
        this.mTeam = team;
        this.checkType = checkType;
        this.isAddTimeDifference = isAddTimeDifference;
        // checkType 1: iBeacon, 2: bluetooth, 3: GPS
        if (checkType == 1){
            status = 5;
        }else if (checkType == 2){
            status = 3;
        }else if (checkType == 3){
            status = 4;
        }
        this.fugitiveAvatar = fugitiveAvatar;
        this.fugitiveName = fugitiveName;
        // Views are built and the countdown is started here in the constructor, so ticks run even
        // if show() later declines to display the dialog.
        initViews();
    }

    private void initViews(){
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_grab_check, null);
        setContentView(view);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        checkIv = view.findViewById(R.id.check_icon);
        checkTextTv = view.findViewById(R.id.check_text);
        count_down_tv = view.findViewById(R.id.count_down_tv);
        checkRl = view.findViewById(R.id.checkRl);
        // Works through the dialog's own findViewById because setContentView has already been
        // called above.
        checkProgress = findViewById(R.id.checkProgress);
        if (checkType == 1){
            checkIv.setImageResource(R.drawable.ibeacon_check_icon);
            checkTextTv.setText(R.string.pls_open_beacon_less_distance);
        }else if (checkType == 2){
            checkIv.setImageResource(R.drawable.check_bluetooth_icon);
            checkTextTv.setText(R.string.pls_enable_bluetooth_or_fail);
        }else if (checkType == 3){
            checkIv.setImageResource(R.drawable.check_gps_icon);
            checkTextTv.setText(R.string.pls_enable_gps_or_fail);
        }
        startProgress(isAddTimeDifference);
        Window dialogWindow = getWindow();
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // Raw pixel padding of 120 on the left and right, not scaled by screen density.
        dialogWindow.getDecorView().setPadding(120, 0, 120, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        checkRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only posts once the count is below totalTime, so a tap while a full count is
                // still shown does nothing.
                if (progress < totalTime) {
                    EventBus.getDefault().post(new CheckEvent(checkType));
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // Besides closing, this stops the ticks, saves the remaining seconds and writes "0" as the
        // timestamp, so the next startProgress deducts no elapsed time.
        super.dismiss();
        if (traceLoadingDialog != null && traceLoadingDialog.isShowing()){
            traceLoadingDialog.dismiss();
            traceLoadingDialog = null;
        }
        handler.removeCallbacks(runnable);
        //保存进度 重置时间
        SPUtils.getInstance("TRACE_BREAK_RULE").put("TRACE_BREAK_RULE_PROGRESS_TIME_" + mTeam.getId(), progress);
        SPUtils.getInstance("TRACE_BREAK_RULE").put("TRACE_BREAK_RULE_BAC_TIME_" + mTeam.getId(), "0");

    }

    public int getCheckType(){
        return checkType;
    }

    @Override
    public void onBackPressed() {
        // cancel() still runs even though the dialog is not cancelable, and Dialog.cancel ends in
        // dismiss(), so progress is saved the same way.
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Saves the remaining seconds and the current time in milliseconds. A later
     * startProgress(true) can then subtract the time spent away, for example 40 left, resumed 15 s
     * later, gives 25.
     */
    public void pauseProgress(){
        SPUtils.getInstance("TRACE_BREAK_RULE").put("TRACE_BREAK_RULE_PROGRESS_TIME_" + mTeam.getId(), progress);
        SPUtils.getInstance("TRACE_BREAK_RULE").put("TRACE_BREAK_RULE_BAC_TIME_" + mTeam.getId(), String.valueOf(System.currentTimeMillis()));
        handler.removeCallbacks(runnable);
    }

    /**
     * Switches the check type and labels in place without restarting or resetting the countdown.
     * The iBeacon label is rewritten only if it does not already hold the i_got_it text.
     */
    public void setInfo(int checkType){
        this.checkType = checkType;
        if (checkType == 1) {
            status = 5;
        } else if (checkType == 2) {
            status = 3;
        } else if (checkType == 3) {
            status = 4;
        }
        if (checkType == 1){
            checkIv.setImageResource(R.drawable.ibeacon_check_icon);
            checkTextTv.setText(R.string.pls_open_beacon_less_distance);
            if (!count_down_tv.getText().toString().contains(mContext.getString(R.string.i_got_it))) {
                count_down_tv.setText(mContext.getString(R.string.i_got_it) + "(" + progress + ")");
            }
        }else if (checkType == 2){
            checkIv.setImageResource(R.drawable.check_bluetooth_icon);
            checkTextTv.setText(R.string.pls_enable_bluetooth_or_fail);
            count_down_tv.setText(mContext.getString(R.string.enable_bluetooth) + "(" + progress + ")");
        }else if (checkType == 3){
            checkIv.setImageResource(R.drawable.check_gps_icon);
            checkTextTv.setText(R.string.pls_enable_gps_or_fail);
            count_down_tv.setText(mContext.getString(R.string.enable_gps) + "(" + progress + ")");
        }
    }

    @Override
    public void show() {
        // Depends on the static status map holding an entry for the current user id. Without an
        // entry, or with a status other than 0, super.show() is skipped while the countdown keeps
        // running.
        if (GrabTraceFragment.allFugitiveStatus.containsKey(UserInfoBean.getMyInfo().getId().intValue())) {
            GrabFugitiveMapStatus statusBean = GrabTraceFragment.allFugitiveStatus.get(UserInfoBean.getMyInfo().getId().intValue());
            //在跑步中才显示
            if (statusBean != null && statusBean.getFugitiveStatus() == 0) {
                super.show();
            }
        }
    }

    public void startProgress(boolean isAddTimeDifference){
        this.isAddTimeDifference = isAddTimeDifference;
        checkProgress.setMax(totalTime);
        // With nothing stored, the count starts at the full totalTime.
        progress = SPUtils.getInstance("TRACE_BREAK_RULE").getInt("TRACE_BREAK_RULE_PROGRESS_TIME_" + mTeam.getId(), totalTime);
        // A saved value above totalTime is capped at totalTime.
        if(progress > totalTime){
            progress = totalTime;
        }else{
            if(progress < totalTime){
                // A stored value of zero or less is clamped to 0, and the timestamp check is
                // skipped, so the next tick sends the request.
                if (progress <= 0) {
                    progress = 0;
                } else {
                    // After dismiss() the stored string is "0", which means no elapsed time is
                    // deducted.
                    long memoryTimeStamp = Long.parseLong(SPUtils.getInstance("TRACE_BREAK_RULE").getString("TRACE_BREAK_RULE_BAC_TIME_" + mTeam.getId(), "0"));
                    if (memoryTimeStamp != 0) {
                        // Elapsed whole seconds, from integer division of the millisecond gap.
                        long timeDifference = (System.currentTimeMillis() - memoryTimeStamp) / 1000;
                        // When false, the time away is ignored and the saved count is used as is.
                        // When true, a saved 40 resumed 60 s later becomes -20 and is then clamped
                        // to 0.
                        if (this.isAddTimeDifference){
                            progress = progress - (int) timeDifference;
                        }
                        if (progress <= 0) {
                            progress = 0;
                        }
                    }
                }
            }
        }
        checkProgress.setProgress(progress);
        // For the iBeacon type, a label that already contains i_got_it keeps its old number until
        // the next tick rewrites it.
        if (checkType == 1){
            if (!count_down_tv.getText().toString().contains(mContext.getString(R.string.i_got_it))) {
                count_down_tv.setText(mContext.getString(R.string.i_got_it) + "(" + progress + ")");
            }
        }else if (checkType == 2){
            count_down_tv.setText(mContext.getString(R.string.enable_bluetooth) + "(" + progress + ")");
        }else if (checkType == 3){
            count_down_tv.setText(mContext.getString(R.string.enable_gps) + "(" + progress + ")");
        }
        // Removing before posting keeps a single chain of ticks when startProgress is called
        // again.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable,1000);
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // At zero the runnable does not stop; it keeps firing each second, and the request is
            // guarded by isRequest.
            if (progress <= 0){
                int darkType = checkType;
                if (checkType == 3){
                    // Stops GPS state callbacks registered under the activity class name, because
                    // a GPS check that has run out no longer needs them.
                    GpsStateMonitor.getInstance().removeListener(GrabTraceActivity.class.getName());
                }
                // isRequest is cleared after onError or onBadNetwork, so a failed status change is
                // sent again on a later tick.
                if (!isRequest) {
                    isRequest = true;
                    if (traceLoadingDialog == null){
                        traceLoadingDialog = new TraceLoadingDialog(mContext);
                    }
                    traceLoadingDialog.setCancelable(false);
                    traceLoadingDialog.setCanceledOnTouchOutside(false);
                    // The loading dialog is reused across retries unless a failure callback has
                    // cleared it.
                    if (!traceLoadingDialog.isShowing()) {
                        traceLoadingDialog.show();
                    }
                    // The user id is converted to int through its string form.
                    int fugitiveId = Integer.parseInt(String.valueOf(UserInfoBean.getMyInfo().getId()));
                    // The pending status is saved in a separate preferences file, and onSuccess
                    // clears that file.
                    SPUtils.getInstance("TRACE_BREAK_RULE_STATUS").put("TRACE_BREAK_RULE_STATUS", status);
                    // Sent with zero coordinates and false for the last flag, reporting the result
                    // to this dialog's listener.
                    RequestHelper.getInstance().changeFugitiveStatus(mTrip, mTeam, fugitiveId, status, 0.00, 0.00, fugitiveAvatar, fugitiveName, false, listener);
                }
            }else{
                progress --;
                checkProgress.setProgress(progress);
                if (checkType == 1){
                    count_down_tv.setText(mContext.getString(R.string.i_got_it)+ "(" + progress + ")");
                }else if (checkType == 2){
                    count_down_tv.setText(mContext.getString(R.string.enable_bluetooth)+ "(" + progress + ")");
                }else if (checkType == 3){
                    count_down_tv.setText(mContext.getString(R.string.enable_gps)+ "(" + progress + ")");
                }
            }
            // Reschedules itself on every run; only removeCallbacks in dismiss, pauseProgress or
            // startProgress ends the chain.
            handler.postDelayed(this, 1000);
        }
    };

    private RequestCallback listener = new RequestCallback() {
        @Override
        public void onBadNetwork(String url) {
            isRequest = false;
            // The loading dialog is set to null here, so a retry on a later tick builds a new one.
            if(traceLoadingDialog != null && traceLoadingDialog.isShowing()){
                traceLoadingDialog.dismiss();
                traceLoadingDialog = null;
            }
        }

        @Override
        public void onRequest(String url, boolean started, boolean silent) {

        }

        @Override
        public void onError(String error, String url, int actionId) {
            isRequest = false;
            if(traceLoadingDialog != null && traceLoadingDialog.isShowing()){
                traceLoadingDialog.dismiss();
                traceLoadingDialog = null;
            }
        }

        @Override
        public void onSuccess(String result, String url, int actionId) {
            try {
                // The saved status is cleared and the dialog is closed before the reply is parsed.
                // The dialog therefore closes whatever code comes back, and codes 0, -2 and -3 are
                // only logged.
                SPUtils.getInstance("TRACE_BREAK_RULE_STATUS").clear();
                dismiss();
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                if (code == 0){
                    LogUtils.e("请求成功");
                }else if (code == -2){
                    LogUtils.e("兔子已经被抓捕");
                }else if (code == -3){
                    LogUtils.e("兔子已完成活动");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
