/*
 * Shows a full-screen, non-cancelable dialog for one target player, with their avatar, name and
 * oid, a looping Lottie animation, and a repeating vibrate-and-sound tick while it is open.
 * Tapping the icon reads the player's last position from GrabTraceFragment.fugitiveLocationMap and
 * sends a status-change request through the shared listener. The listener's reply posts one of
 * three EventBus events, chosen by fugitiveStatus. requestInterceptTag blocks a second request
 * until the first one ends. dismiss() stops the tick, zeroes every rssi in
 * GrabTraceActivity.fugitibeIbeaconBeanMap and releases ImmersionBar. setInfo lets one instance be
 * reused for another player.
 */
package cn.com.elnetor.app.mftg.cathchmore.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceFragment;
import cn.com.elnetor.app.mftg.cathchmore.funbase.FugitibeIbeaconBean;
import cn.com.elnetor.app.mftg.cathchmore.view.discussionavatar.DiscussionAvatarView;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TeamUserLocationBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.BreakRuleEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.TraceCatchUserEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.TraceFinishScapeEvent;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.ToastHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

import app.net.RequestCallback;
import app.net.RequestHelper;

public class GrabInterceptDialog extends Dialog {
    /**
     * Kept as an Activity because ImmersionBar.destroy in dismiss() takes it, and it also supplies
     * system services and strings.
     */
    private Activity mContext;
    private TripBean mTrip;
    private TeamInfoBean mTeam;
    /**
     * Read only by the click handler: null, the literal text "null" or an empty string stops the
     * request there.
     */
    private String trackerIbeacon;
    /**
     * Keys the fugitiveLocationMap lookup and is compared, as a string, with each userid in a
     * team-location reply.
     */
    private int userId;
    private String name;
    private String oid;
    private String avatar;

    private DiscussionAvatarView daview;
    private TextView nameTv;
    private TextView oidTv;
    private TextView interceptDesc;
    /**
     * Set true on a tap and cleared on every early return in the click handler. It is also cleared
     * when the listener gets an error or reply whose URL starts with either change-status path.
     * While it is true, taps do nothing.
     */
    private boolean requestInterceptTag;
    private LottieAnimationView bling;


    /**
     * Fetched again on every tick in interceptHandler rather than once in the constructor.
     */
    private Vibrator vibrator;
    private RelativeLayout tracker_intercept;
    private ImageView intercept_icon;
    /**
     * Each tick vibrates for 20 ms, plays sound 8 and re-posts itself 500 ms later. The
     * loop starts in show() and ends only when dismiss() removes what=1.
     */
    private Handler interceptHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(20);
            SoundManager.getInstance(mContext).playSound(8);
            interceptHandler.sendEmptyMessageDelayed(1, 500);
        }
    };
    /**
     * Passed to changeFugitiveStatus from both the click handler and the location branch below, so
     * every reply to those requests comes back here.
     */
    private RequestCallback listener = new RequestCallback() {
        @Override
        public void onRequest(String url, boolean started, boolean silent) {

        }

        @Override
        public void onError(String msg, String url, int actionId) {
            // The toast is shown for an error on any URL, but the flag is only cleared for the two
            // change-status paths.
            ToastHelper.showCenterToast(mContext.getString(R.string.arrest_failed_network_error));
            if (url.startsWith("api/mobile/manyFugitives/trace-change-status")
                    || url.startsWith("api/mobile/manyFugitives/zombie-fugitive-change-status")) {
                requestInterceptTag = false;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void onSuccess(String json, String url, int actionId) {
            // Acts only when the code is 200. It picks the first non-null result whose userid
            // equals String.valueOf(userId), so userId 42 matches "42". It then resends the
            // request with those coordinates. Double.parseDouble throws on text that is not a
            // number. If nothing matches, no request is sent and the flag is left alone.
            if (url.startsWith(RequestHelper.teamUsersLocationUrlAlt)) {
                TeamUserLocationBean teamUserLocationBean = new Gson().fromJson(json, TeamUserLocationBean.class);
                if (teamUserLocationBean.getCode() == 200) {
                    List<TeamUserLocationBean.DataBean.ResultsBean> results = teamUserLocationBean.getData().getResults();
                    for (TeamUserLocationBean.DataBean.ResultsBean resultsBean : results) {
                        if (resultsBean != null) {
                            if (resultsBean.getUserid().equals(String.valueOf(userId))) {
                                RequestHelper.getInstance().changeFugitiveStatus(mTrip, mTeam, userId, 1, Double.parseDouble(resultsBean.getLatitude()), Double.parseDouble(resultsBean.getLongitude()), avatar, name, false, listener);
                                break;
                            }
                        }
                    }
                }
            } else if (url.startsWith("api/mobile/manyFugitives/trace-change-status")
                    || url.startsWith("api/mobile/manyFugitives/zombie-fugitive-change-status")) {
                // Cleared before parsing, so a body that throws JSONException still lets the
                // player tap again.
                requestInterceptTag = false;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // optInt gives 0 when "code" is missing or not a number, so such a reply lands
                    // in case 0 and is only logged.
                    int error = jsonObject.optInt("code");
                    switch (error) {
                        case 0:
                            LogUtils.e("请求成功");
                            break;
                        case 1:
                            // A missing "data" object posts nothing. A missing fugitiveStatus
                            // reads as 0, which matches no branch.
                            JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                            if (jsonObject1 != null) {
                                int fugitiveStatus = jsonObject1.optInt("fugitiveStatus");
                                String fugitiveName = jsonObject1.optString("fugitiveName");
                                String fugitiveImage = jsonObject1.optString("fugitiveImage");
                                if (fugitiveStatus == 1) {
                                    String catchName = jsonObject1.optString("catchName");
                                    String catchImage = jsonObject1.optString("catchImage");
                                    TraceCatchUserEvent traceFugitiveCatchUserEvent = new TraceCatchUserEvent();
                                    // Math.toIntExact throws ArithmeticException if the id does
                                    // not fit in an int. The catch below does not handle it. This
                                    // call is why onSuccess is marked RequiresApi N.
                                    traceFugitiveCatchUserEvent.setTripid(Math.toIntExact(mTrip.getId()));
                                    traceFugitiveCatchUserEvent.setTeamid(Math.toIntExact(mTeam.getId()));
                                    TraceCatchUserEvent.ActiondataBean actiondataBean = new TraceCatchUserEvent.ActiondataBean();
                                    actiondataBean.setAction("tracecatchuser");
                                    actiondataBean.setAvatar(fugitiveImage);
                                    actiondataBean.setUsername(fugitiveName);
                                    actiondataBean.setTrackerUsername(catchName);
                                    actiondataBean.setTrackerAvatar(catchImage);
                                    traceFugitiveCatchUserEvent.setActiondata(actiondataBean);
                                    EventBus.getDefault().post(traceFugitiveCatchUserEvent);
                                } else if (fugitiveStatus == 2) {
                                    TraceFinishScapeEvent traceFugitiveFinishScapeEvent = new TraceFinishScapeEvent();
                                    traceFugitiveFinishScapeEvent.setTripid(Math.toIntExact(mTrip.getId()));
                                    traceFugitiveFinishScapeEvent.setTeamid(Math.toIntExact(mTeam.getId()));
                                    TraceFinishScapeEvent.ActiondataBean actiondataBean = new TraceFinishScapeEvent.ActiondataBean();
                                    actiondataBean.setAction("tracefinishescape");
                                    actiondataBean.setAvatar(fugitiveImage);
                                    actiondataBean.setUsername(fugitiveName);
                                    traceFugitiveFinishScapeEvent.setActiondata(actiondataBean);
                                    EventBus.getDefault().post(traceFugitiveFinishScapeEvent);
                                } else if (fugitiveStatus == 3 || fugitiveStatus == 4 || fugitiveStatus == 5 || fugitiveStatus == 6 || fugitiveStatus == 7) {
                                    BreakRuleEvent breakRuleEvent = new BreakRuleEvent();
                                    breakRuleEvent.setTripid(Math.toIntExact(mTrip.getId()));
                                    breakRuleEvent.setTeamid(Math.toIntExact(mTeam.getId()));
                                    BreakRuleEvent.ActiondataBean actiondataBean = new BreakRuleEvent.ActiondataBean();
                                    actiondataBean.setAction("tracefinishwrong");
                                    actiondataBean.setAvatar(fugitiveImage);
                                    actiondataBean.setUsername(fugitiveName);
                                    breakRuleEvent.setActiondata(actiondataBean);
                                    EventBus.getDefault().post(breakRuleEvent);
                                }
                            }
                            break;
                        // Codes -2 and -3 are only logged, and any other code is ignored.
                        case -2:
                            LogUtils.e("兔子已经被抓捕");
                            break;
                        case -3:
                            LogUtils.e("兔子已完成活动");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onBadNetwork(String url) {
        }
    };


    /**
     * Builds the views at once, so setInfo can be called before show(). initViews reads mTrip, so
     * trip must not be null.
     */
    public GrabInterceptDialog(Activity context, TripBean trip, TeamInfoBean team, String ibeacon, int userId, String name, String oid, String avatar) {
        super(context, R.style.CustomeDialog);
        this.mContext = context;
        this.mTrip = trip;
        this.mTeam = team;
        this.trackerIbeacon = ibeacon;
        this.userId = userId;
        this.name = name;
        this.oid = oid;
        this.avatar = avatar;
        initViews();
    }

    // Sticky immersive mode: hides the status and navigation bars
    private void fullScreenImmersive(View view) {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // On versions below KitKat no flags are applied at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            view.setSystemUiVisibility(uiOptions);
        }
    }


    /**
     * The icon and description are chosen by play mode only here; setInfo does not choose them
     * again.
     */
    private void initViews() {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_grab_intercept, null);
        setContentView(mView);
        setCancelable(false);
        daview = mView.findViewById(R.id.daview);
        nameTv = mView.findViewById(R.id.name);
        oidTv = mView.findViewById(R.id.oidTv);
        interceptDesc = mView.findViewById(R.id.interceptDesc);
        bling = mView.findViewById(R.id.bling);
        tracker_intercept = mView.findViewById(R.id.tracker_intercept);
        intercept_icon = mView.findViewById(R.id.intercept_icon);

        if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
            intercept_icon.setImageResource(R.drawable.icon_gr);
            interceptDesc.setText(R.string.infect_ta);
        } else {
            intercept_icon.setImageResource(R.drawable.intercept_samall_icon);
            interceptDesc.setText(R.string.can_capture_nearby);
        }

        intercept_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ClickUtils reports as too fast, with 2000 as its window, are dropped
                // before the flag is touched.
                if (ClickUtils.isFastClick(v, 2000)) {
                    return;
                }
                // The flag is raised before the checks. Each check that returns must lower it
                // again, or the icon stays locked.
                if (!requestInterceptTag) {
                    requestInterceptTag = true;
                    if (mTrip == null || mTeam == null) {
                        requestInterceptTag = false;
                        return;
                    }
                    if (trackerIbeacon == null || trackerIbeacon.equals("null") || trackerIbeacon.equals("")) {
                        requestInterceptTag = false;
                        return;
                    }
                    // This is a static map filled elsewhere and keyed by user id. A key with a
                    // null value is treated like a bad fix, not a missing one.
                    Map<Integer, LatLng> fugitiveLocationMap = GrabTraceFragment.fugitiveLocationMap;
                    if (fugitiveLocationMap.containsKey(userId)) {
                        LatLng fugitiveLatLng = fugitiveLocationMap.get(userId);
                        if (fugitiveLatLng != null) {
                            double latitude = fugitiveLatLng.latitude;
                            double longitude = fugitiveLatLng.longitude;
                            // A zero in either coordinate counts as no fix. For example, (0,
                            // 116.4) is rejected and the location-error toast is shown.
                            if (latitude != 0 && longitude != 0) {
                                // Returns with the flag still true; only the listener lowers it.
                                RequestHelper.getInstance().changeFugitiveStatus(mTrip, mTeam, userId, 1, latitude, longitude, avatar, name, false, listener);
                                return;
                            }
                        }
                        requestInterceptTag = false;
                        ToastHelper.showToast(mContext.getString(R.string.fugitive_location_info_error));
                    } else {
                        requestInterceptTag = false;
                        ToastHelper.showToast(mContext.getString(R.string.not_foundfugitive_location_info));
                    }
                }
            }
        });

        nameTv.setText(name);
        oidTv.setText(oid);
        oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
        ArrayList<String> mImgDatas = new ArrayList<>();
        mImgDatas.add(avatar);
        // The avatar view gets a one-item list holding just this player's avatar.
        daview.setRadius(100);
        daview.initDatas(mImgDatas, "#1E8CCE");

    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Every bean in the shared static map gets rssi 0, not only the one for this player.
        for (FugitibeIbeaconBean bean : GrabTraceActivity.fugitibeIbeaconBeanMap.values()) {
            bean.setRssi(0);
        }
        // Removing the pending what=1 message ends the tick loop; without it the phone keeps
        // buzzing after close.
        interceptHandler.removeMessages(1);
        ImmersionBar.destroy(mContext, this);
    }


    public int getUserId() {
        return userId;
    }

    /**
     * Calls cancel() directly, so the back key still closes the dialog even though
     * setCancelable(false) was set.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Replaces all player fields and refreshes the name, oid and avatar. The new ibeacon and
     * userId take effect on the next tap.
     */
    public void setInfo(TripBean trip, TeamInfoBean team, String ibeacon, int userId, String name, String oid, String avatar) {
        this.mTrip = trip;
        this.mTeam = team;
        this.trackerIbeacon = ibeacon;
        this.userId = userId;
        this.name = name;
        this.oid = oid;
        this.avatar = avatar;
        nameTv.setText(name);
        oidTv.setText(oid);
        oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
        ArrayList<String> mImgDatas = new ArrayList<>();
        mImgDatas.add(avatar);
        daview.setRadius(100);
        daview.initDatas(mImgDatas, "#1E8CCE");
    }

    @Override
    public void show() {
        super.show();
        // The animation asset is chosen again on each show(), so a reused dialog follows the
        // current trip's mode.
        if ("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
            bling.setAnimation("infect_bling.json");
        } else {
            bling.setAnimation("bling.json");
        }
        bling.loop(true);
        bling.setSpeed(2.0f);
        bling.playAnimation();
        // Starts the tick loop; each tick schedules the next one.
        interceptHandler.sendEmptyMessage(1);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bling.getLayoutParams();
        layoutParams.bottomMargin = -62;
        bling.setLayoutParams(layoutParams);
        Resources resources = this.mContext.getResources();
        // getIdentifier returns 0 when the platform has no such resource. Then params.height is
        // not set here, and the height stays as setLayout left it.
        int id = resources.getIdentifier("config_navBarInteractionMode", "integer", "android");
        if (id != 0) {
            int mode = resources.getInteger(id);
            // 2 = gesture navigation
            if (mode == 2) {
                params.height = ScreenUtils.getScreenHeight() - BarUtils.getNavBarHeight();
            } else {
                params.height = ScreenUtils.getAppScreenHeight();
            }
        }
        // Width is always the full screen width, whichever height branch ran.
        params.width = ScreenUtils.getScreenWidth();
        window.setAttributes(params);
    }
}
