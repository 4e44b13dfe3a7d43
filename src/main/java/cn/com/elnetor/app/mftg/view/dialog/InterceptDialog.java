/*
 * Shows a full-screen, non-cancelable intercept alert. From the moment it is shown, it loops a
 * Lottie animation and, every 500 ms, vibrates and plays sound 8 until it is dismissed. Tapping
 * the icon asks RequestHelper to change the trace status of the stored trip and team for userId,
 * but only when the trip, the team and a usable trackerIbeacon are set. listener parses the reply
 * and turns a code-1 reply into a catch, finished-escape or rule-break event posted on EventBus.
 * The constructor or setInfo must supply the trip and team before a tap, and dismiss is what ends
 * the vibration loop.
 */
package cn.com.elnetor.app.mftg.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import app.net.RequestCallback;
import app.net.RequestHelper;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.BreakRuleEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.TraceCatchUserEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.TraceFinishScapeEvent;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.ToastHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.gyf.immersionbar.ImmersionBar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class InterceptDialog extends Dialog {
    private Vibrator vibrator;
    private Activity mContext;
    private ImageView intercept_icon;
    private LottieAnimationView bling;
    private RelativeLayout tracker_intercept;
    private TripBean mTrip;
    private TeamInfoBean mTeam;
    private int userId;
    private String trackerIbeacon;

    // 每500毫秒振动一次并重新发送消息，直到弹窗关闭
    private Handler interceptHandler = new Handler() {
        // The no-argument Handler runs this on the looper of the thread that built the dialog. It
        // vibrates for 20 ms and plays sound 8 first, then queues the next message, so the ticks
        // come 500 ms apart after the first one, which show sends with no delay.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            vibrator = (Vibrator) mContext.getSystemService(Service.VIBRATOR_SERVICE);
            vibrator.vibrate(20);
            SoundManager.getInstance(mContext).playSound(8);
            interceptHandler.sendEmptyMessageDelayed(1, 500);
        }
    };


    /**
     * Views are inflated here, so the icon listener and the Lottie view exist before show. The
     * trip, team, tracker id and user id given here can later be replaced by setInfo.
     */
    public InterceptDialog(Activity context, TripBean mTrip, TeamInfoBean mTeam, String trackerIbeacon,int userId) {
        super(context, R.style.CustomeDialog);
        this.mContext = context;
        this.mTrip = mTrip;
        this.mTeam = mTeam;
        this.trackerIbeacon = trackerIbeacon;
        this.userId=userId;
        initViews();
    }

    private void fullScreenImmersive(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION     //隐藏导航栏
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN   //全屏
                    | View.SYSTEM_UI_FLAG_FULLSCREEN   //状态栏隐藏
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION //布局中隐藏导航栏
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;   //滑动时临时显示系统栏
            view.setSystemUiVisibility(uiOptions);
        }
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_intercept, null);
        setContentView(view);
        // Touching outside does not close the dialog, but the back key still does. onBackPressed
        // below calls cancel directly, and cancel ends in dismiss, which stops the vibration loop.
        setCancelable(false);
        bling = (LottieAnimationView) view.findViewById(R.id.bling);
        tracker_intercept = (RelativeLayout) view.findViewById(R.id.tracker_intercept);
        intercept_icon = (ImageView) view.findViewById(R.id.intercept_icon);

        intercept_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ClickUtils judges too quick within a 2000 ms window are dropped, so
                // the status request is not sent twice in a row.
                if (ClickUtils.isFastClick(v, 2000)) return;
                // The tracker id is only checked here, not sent. Null, the literal text "null" and
                // an empty string all make the tap do nothing, and so does a missing trip or team.
                if (mTrip != null && mTeam != null && trackerIbeacon != null && !trackerIbeacon.equals("null") && !trackerIbeacon.equals("")) {
                    // The reply, or a network error, is handled by listener below.
                    RequestHelper.getInstance().changeTraceStatus(mTrip, mTeam, userId, 1, false, listener);

                }
            }
        });
    }

    @Override
    public void dismiss() {
        // Pending message 1 is removed after the window closes, which is what stops the repeating
        // vibration and sound. ImmersionBar then frees the state it keeps for this dialog and
        // activity.
        super.dismiss();
        interceptHandler.removeMessages(1);
        ImmersionBar.destroy(mContext, this);
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * This only updates fields. The next tap and the next reply read them, so a reply that arrives
     * after setInfo reports the new trip and team ids.
     */
    public void setInfo(TripBean trip, TeamInfoBean team, String trackerIbeacon,int userId) {
        this.mTrip = trip;
        this.mTeam = team;
        this.trackerIbeacon = trackerIbeacon;
        this.userId=userId;
    }

    @Override
    public void show() {
        // The window must exist before the animation and size changes apply, so super.show runs
        // first. The animation then loops at double speed, and sendEmptyMessage starts the
        // vibration chain at once.
        super.show();
        bling.setAnimation("bling.json");
        bling.loop(true);
        bling.setSpeed(2);
        bling.playAnimation();
        interceptHandler.sendEmptyMessage(1);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Both sides are MATCH_PARENT. params is the same attributes object, so the width
        // and height assigned below override it before setAttributes.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bling.getLayoutParams();
        // A negative margin of 62 pixels pushes the animation past the bottom edge of its parent.
        layoutParams.bottomMargin = -62;
        bling.setLayoutParams(layoutParams);

        Resources resources = mContext.getResources();
        // getIdentifier returns 0 when the system has no such integer; the height then stays
        // MATCH_PARENT and only the width is replaced. Otherwise, on a 2400-pixel screen with a
        // 48-pixel navigation bar in mode 2, the height becomes 2352; any other mode uses the app
        // screen height.
        int resourceId = resources.getIdentifier("config_navBarInteractionMode","integer","android");
        if (resourceId != 0) {
            int mode = resources.getInteger(resourceId);
            // 手势模式
            if (mode == 2) {
                params.height = ScreenUtils.getScreenHeight()-BarUtils.getNavBarHeight();
            } else {
                // 非手势模式
                params.height = ScreenUtils.getAppScreenHeight();
            }
        }
        params.width = ScreenUtils.getScreenWidth();

        window.setAttributes(params);
    }


    /**
     * Handles the reply to the status request. Only code 1 with a data object leads to an event.
     * Codes 0, -2 and -3 are just logged, and any other code is ignored.
     */
    private RequestCallback listener = new RequestCallback() {
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void onSuccess(String data, String url, int actionId) {
            // Malformed data throws JSONException here, which is printed and otherwise swallowed,
            // so no event is posted.
            try {
                JSONObject json = new JSONObject(data);
                // optInt yields 0 when "code" is absent, so such a reply takes the code-0 branch
                // and is only logged.
                int code = json.optInt("code");
                if (code == 0) {//请求成功
                    LogUtils.e("请求成功");

                } else if (code == 1) {//成功
                    JSONObject json_data = json.optJSONObject("data");
                    if (json_data != null) {
                        // A missing fugitiveStatus reads as 0 and, like any value outside 1 to 7,
                        // posts no event.
                        int fugitiveStatus = json_data.optInt("fugitiveStatus");//1抓捕成功, 2完成活动, 3-7违规
                        String fugitiveName = json_data.optString("fugitiveName");            //兔子的用户名
                        String fugitiveImg = json_data.optString("fugitiveImage");
                        // Only the catch event adds the catcher's name and image; the
                        // finished-escape and rule-break events carry just the fugitive's.
                        if (fugitiveStatus == 1) {
                            String catchName = json_data.optString("catchName");            //抓捕者的用户名
                            String catchImg = json_data.optString("catchImage");
                            TraceCatchUserEvent bean = new TraceCatchUserEvent();
                            // Math.toIntExact throws ArithmeticException if an id does not fit in
                            // an int, and it needs API 24, hence the RequiresApi mark. mTrip and
                            // mTeam are read when the reply arrives, not when the tap happened.
                            bean.setTripid(Math.toIntExact(mTrip.getId()));
                            bean.setTeamid(Math.toIntExact(mTeam.getId()));
                            TraceCatchUserEvent.ActiondataBean actiondata_bean = new TraceCatchUserEvent.ActiondataBean();
                            actiondata_bean.setAction("tracecatchuser");
                            actiondata_bean.setAvatar(fugitiveImg);
                            actiondata_bean.setUsername(fugitiveName);
                            actiondata_bean.setTrackerUsername(catchName);
                            actiondata_bean.setTrackerAvatar(catchImg);
                            bean.setActiondata(actiondata_bean);
                            EventBus.getDefault().post(bean);

                        } else if (fugitiveStatus == 2) {
                            TraceFinishScapeEvent bean = new TraceFinishScapeEvent();
                            bean.setTripid(Math.toIntExact(mTrip.getId()));
                            bean.setTeamid(Math.toIntExact(mTeam.getId()));
                            TraceFinishScapeEvent.ActiondataBean actiondata_bean = new TraceFinishScapeEvent.ActiondataBean();
                            actiondata_bean.setAction("tracefinishescape");
                            actiondata_bean.setAvatar(fugitiveImg);
                            actiondata_bean.setUsername(fugitiveName);
                            bean.setActiondata(actiondata_bean);
                            EventBus.getDefault().post(bean);
                        } else if (fugitiveStatus == 3 || fugitiveStatus == 4 || fugitiveStatus == 5 || fugitiveStatus == 6 || fugitiveStatus == 7) {
                            BreakRuleEvent bean = new BreakRuleEvent();
                            bean.setTripid(Math.toIntExact(mTrip.getId()));
                            bean.setTeamid(Math.toIntExact(mTeam.getId()));
                            BreakRuleEvent.ActiondataBean actiondata_bean = new BreakRuleEvent.ActiondataBean();
                            actiondata_bean.setAction("tracefinishwrong");
                            actiondata_bean.setAvatar(fugitiveImg);
                            actiondata_bean.setUsername(fugitiveName);
                            bean.setActiondata(actiondata_bean);
                            EventBus.getDefault().post(bean);
                        }
                    }

                } else if (code == -2) {  //兔子已经被抓捕
                    LogUtils.e("兔子已经被抓捕");

                } else if (code == -3) {  //兔子已完成活动
                    LogUtils.e("兔子已完成活动");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBadNetwork(String url) {

        }

        @Override
        public void onError(String error, String url, int actionId) {
            // Only onError shows feedback, as a centered toast; onBadNetwork and onRequest do
            // nothing.
            ToastHelper.showCenterToast(mContext.getString(R.string.arrest_failed_network_error));

        }

        @Override
        public void onRequest(String url, boolean started, boolean silent) {

        }
    };
}
