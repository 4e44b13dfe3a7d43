/*
 * Shows a non-dismissable confirm popup for a received notification and, when its "go to trip"
 * button is pressed, routes the user to the screen that matches the trip. uploadData stores the
 * open trip and the notification, then getTripInfo decides whether to fetch trip details before
 * initViews builds the popup. A TRACE trip shows a loading dialog and starts a trace request whose
 * responses arrive at httpRequestHelperListener. That listener branches on the response path and
 * trace type, may chain summary requests, and starts an activity. State passes between these steps
 * through scanedBean, teamInfoBean and loadingDialog, so scanedBean must be set before any trace
 * response is handled.
 */
package cn.com.elnetor.app.mftg.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.catchone.activity.GameOverActivity;
import cn.com.elnetor.app.mftg.catchone.activity.GroupListActivity;
import cn.com.elnetor.app.mftg.catchone.activity.TraceActivity;
import cn.com.elnetor.app.mftg.catchone.activity.TraceDetailActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabGameOverActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabGroupListActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceDetailActivity;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.event.EventDetailAty;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.receiver.NotificationReceiver;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.dialog.TraceLoadingDialog;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.List;

import store.BundleStore;

import app.net.RequestHelper;
import app.net.RequestCallback;

import com.bumptech.glide.request.RequestOptions;

import com.lxj.xpopup.XPopup;

/**
 * Holds the state of one notification popup and of the request chain it can start; the fields are
 * written by uploadData and the go-to-trip click and read later by asynchronous callbacks.
 */
public class XpopupNoticeOutSideDialog {

    /**
     * Used to build the popup, resolve strings and start activities; the no-fugitives toast casts
     * it to Activity, so that path needs an Activity context.
     */
    private Context context;
    private NotificationReceiver.NotificationInfo mNotificationBean;
    /**
     * Trip the caller already has open; its id is compared with the notification's tripId to
     * decide whether details must be fetched.
     */
    private TripBean mActivityTrip;
    /**
     * Created lazily on the first TRACE click and reused afterwards, so repeated clicks never
     * stack two loading dialogs.
     */
    private TraceLoadingDialog loadingDialog;
    /**
     * Team parsed from the teams response; the summary branches of the listener read it later to
     * fill BundleStore, extras and the test flag.
     */
    private TeamInfoBean teamInfoBean;
    /**
     * Trip whose trace request is running, set just before beginFugitiveTrace so that every
     * callback in the chain can read it.
     */
    private TripBean scanedBean;

    public XpopupNoticeOutSideDialog(Context context) {
        this.context = context;
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so branches such as the
     * summary callback can call it twice in a row.
     */
    private void dismissLoadingDialog(){
        if (loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    /**
     * Entry point that shows the popup; the notification must be non-null because getTripInfo
     * reads its tripId and initViews its title and content.
     */
    public void uploadData(TripBean mActivityTrip, NotificationReceiver.NotificationInfo notification){
        this.mActivityTrip = mActivityTrip;
        this.mNotificationBean = notification;
        getTripInfo();
    }

    private void getTripInfo() {
        // A fetch happens when nothing is open and the notification names a trip, or when the open
        // trip differs. Example: open trip id 12 and tripId 12 skip the fetch and call
        // initViews(null), as does no open trip with tripId 0.
        if ( (mActivityTrip == null && mNotificationBean.tripId != 0)
                || (mActivityTrip != null && mActivityTrip.getId() != mNotificationBean.tripId)){
            RequestHelper.getInstance().getTripDetail(mNotificationBean.tripId, new RequestCallback() {
                @Override
                public void onSuccess(String response, String path, int actionId) {
                    // Parses the detail with the application's shared Gson and shows the popup
                    // with the trip's cover and title filled in.
                    TripBean tripBean= TasktourApplication.getGson().fromJson(response, TripBean.class);
                    initViews(tripBean);
                }

                // A bad network does nothing, so no popup appears, whereas onError still shows it
                // without trip details.
                @Override
                public void onBadNetwork(String path) {

                }

                @Override
                public void onError(String error, String path, int actionId) {
                    initViews(null);
                }

                @Override
                public void onRequest(String path, boolean started, boolean silent) {

                }
            });
            // Returning here keeps the fallback call below from opening a second popup while the
            // request is pending.
            return;
        }
        // Without fetched details tripBean is null, so the popup keeps the layout's default cover
        // and title and the go-to-trip button only shows the empty-info toast.
        initViews(null);
    }


    private void initViews(TripBean tripBean) {
        // Example: a 1080 px wide screen gives a maxWidth of 864, and maxHeight is 342.4 dp
        // converted to pixels for this device.
        int maxWidth = (int) (ScreenUtils.getScreenWidth() * .8);
        int maxHeight = XPopupUtils.dp2px(context, 342.4f);

        // Back presses and outside touches are disabled, so only the two buttons close the popup;
        // the custom layout supplies the views looked up below.
        BasePopupView popupView = new XPopup
                .Builder(context)
                .maxWidth(maxWidth)
                .maxHeight(maxHeight)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .hasShadowBg(true)
                .customAnimator(new PopupUtils.TranslationAnimator())
                .asConfirm(mNotificationBean.title,
                        mNotificationBean.content,
                        context.getString(R.string.go_to_trip),
                        context.getString(R.string.i_got_it),
                        null, null, true, R.layout.xpopup_notice_outside_dialog)
                .show();
        MaxHeightScrollView scrollView = popupView.getRootView().findViewById(R.id.scrollView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        // Margins scale with the smaller popup dimension against a 339-unit design, multiplying
        // before dividing so truncation comes last. Example: min 864 gives a left margin of
        // 864*24/339 = 61, a right margin of 25, and 5 on the text below.
        params.leftMargin = Math.min(maxWidth,maxHeight) *24/339;
        params.rightMargin = Math.min(maxWidth,maxHeight) *10/339;
        scrollView.setLayoutParams(params);
        TextView tvContent = popupView.getRootView().findViewById(R.id.tv_content);
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) tvContent.getLayoutParams();
        params1.rightMargin = Math.min(maxWidth,maxHeight) *2/339;
        tvContent.setLayoutParams(params1);
        tvContent.setText(mNotificationBean.content);
        // The view with id cancel_trip gets the go-to-trip label and handler, and the one with id
        // go_to_trip gets the got-it label. The texts are set here so each label matches its click
        // listener.
        TextView goTrip = popupView.findViewById(R.id.cancel_trip);
        TextView knowBtn = popupView.findViewById(R.id.go_to_trip);
        goTrip.setText(R.string.go_to_trip);
        knowBtn.setText(context.getString(R.string.i_got_it));
        TextView noticeTimeTv = popupView.findViewById(R.id.notice_time_tv);
        TextView activityTitle = popupView.findViewById(R.id.activity_title);
        // Cover and title are filled only when details were fetched.
        if (tripBean != null){
            RoundImageView iv = popupView.findViewById(R.id.activity_cover_img);
            RoundedCorners roundedCorners = new RoundedCorners(15);
            // Platform 4 trips use a bundled background. Other trips load the cover through Glide,
            // center-cropped with 15 px rounded corners and a placeholder shown while loading and
            // on error.
            if (tripBean.getPlatform() == 4){
                iv.setImageResource(R.drawable.trace_item_bac);
            }else {
                Glide.with(context)
                        .load(CommonUtil.getImagePath(tripBean.getCoverImg(), null, -1))
                        .centerCrop()
                        .placeholder(R.drawable.place_holder_big)
                        .error(R.drawable.place_holder_big)
                        .apply(RequestOptions.bitmapTransform(roundedCorners))
                        .into(iv);
            }
            activityTitle.setText(tripBean.getTitle());
        }
        // The got-it button only closes the popup and starts nothing.
        knowBtn.setOnClickListener(v -> {
            popupView.dismiss();
        });
        goTrip.setOnClickListener(v -> {
            // Without trip details there is no destination, so the user gets a toast and the popup
            // closes.
            if (tripBean == null){
                ToastHelper.showCenterToast(context.getString(R.string.event_info_empty));
                popupView.dismiss();
                return;
            }
            // TRACE trips need team and summary data first, so a non-cancelable loading dialog
            // covers the request chain handled by httpRequestHelperListener; other trips open the
            // event detail screen directly.
            if ("TRACE".equals(tripBean.getAttribute())) {
                scanedBean = tripBean;
                if (loadingDialog == null){
                    loadingDialog = new TraceLoadingDialog(context);
                }
                if (!loadingDialog.isShowing()){
                    loadingDialog.show();
                }
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                RequestHelper.getInstance().beginFugitiveTrace(tripBean, httpRequestHelperListener);
            }else{
                Intent intent = new Intent(context, EventDetailAty.class);
                // NEW_TASK lets the start succeed from a non-Activity context, and CLEAR_TOP
                // brings an existing detail screen forward instead of stacking another.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The detail screen gets the trip object through BundleStore and its id as a
                // string extra.
                BundleStore.getInstance().currentTrip = tripBean;
                intent.putExtra("bundle.trip.id", String.valueOf(tripBean.getId()));
                context.startActivity(intent);
            }
            // The popup closes at once in both branches; the loading dialog is separate and stays
            // up until a callback dismisses it.
            popupView.dismiss();
        });
    }


    /**
     * Shared callback for the trace request and for the finished-trip summary request, which
     * passes this listener back in. The response path picks the branch, and every failure path
     * hides the loading dialog.
     */
    private RequestCallback httpRequestHelperListener = new RequestCallback() {

        @Override
        public void onRequest(String url, boolean started, boolean silent) {
        }

        @Override
        public void onBadNetwork(String path) {
            dismissLoadingDialog();
        }

        @Override
        public void onError(String error, String path, int actionId) {
            dismissLoadingDialog();
        }

        @Override
        public void onSuccess(String response, String url, int actionId) {
            // Team response: the JSON is parsed, and a null result ends the chain with only the
            // dialog hidden.
            if (url.startsWith("api/mobile/teams")) {
                teamInfoBean = TasktourApplication.getGson().fromJson(response,
                        TeamInfoBean.class);
                if (teamInfoBean == null){
                    dismissLoadingDialog();
                    return;
                }
                // Example: a test team gives mCreatedType 1, which later sets isFormal false; a
                // formal team gives 0.
                int mCreatedType = teamInfoBean.isTest() ? 1 : 0;
                // A non-positive myTeamId means the user has no team yet, so the trace detail
                // screen opens with the raw team JSON as its data extra.
                if (scanedBean.getMyTeamId() <= 0) {

                    Intent intent = new Intent();
                    if (scanedBean.getTraceType() == 0) {
                        intent.setClass(context, TraceDetailActivity.class);
                    } else if (scanedBean.getTraceType() == 1) {
                        intent.setClass(context, GrabTraceDetailActivity.class);
                    }
                    intent.putExtra("mCreatedType",mCreatedType);
                    intent.putExtra("data", response);
                    context.startActivity(intent);
                    dismissLoadingDialog();
                } else {
                    try {
                        // Failures while renaming the locally stored trip are only printed, so
                        // navigation still proceeds.
                        DBManager.getInsatance()
                                .updateTripName(scanedBean, scanedBean.getTitle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mCreatedType == 0) {
                        BundleStore.getInstance().isFormal = true;
                    } else {
                        BundleStore.getInstance().isFormal = false;
                    }
                    // currentTrip is set before any branch below so the screens they open can read
                    // the trip from BundleStore.
                    BundleStore.getInstance().currentTrip = scanedBean;
                    if (scanedBean.getTraceType() == 0) {
                        // A finished single-chase trip requests its summary with this same
                        // listener, and the summary-path branch at the end then opens the
                        // game-over screen.
                        if (scanedBean.getFinish()) {
                            RequestHelper.getInstance().getTraceTeamTripSummary(scanedBean,
                                    teamInfoBean, 0, this);
                        } else {
                            // The seen flag lives in the TRACE_COMMAND preferences under the key
                            // tripId_userId and defaults to false. Example: trip 57 and user 9
                            // read key "57_9".
                            boolean isLook = SPUtils.getInstance("TRACE_COMMAND").
                                    getBoolean(scanedBean.getId()
                                            + "_" + UserInfoBean.getMyInfo().getId(), false);
                            // Unseen trips fetch the summary to learn the user's role, then open
                            // the group list; seen trips go straight to the trace map below.
                            if (!isLook) {
                                RequestHelper.getInstance().getTraceTeamTripSummary(scanedBean,
                                        teamInfoBean, 0, new RequestCallback() {
                                            @Override
                                            public void onRequest(String path, boolean started, boolean silent) {

                                            }

                                            @Override
                                            public void onBadNetwork(String path) {
                                                dismissLoadingDialog();
                                            }

                                            @Override
                                            public void onError(String error, String path, int actionId) {
                                                dismissLoadingDialog();
                                            }

                                            @Override
                                            public void onSuccess(String response, String url, int actionId) {
                                                TraceTeamTripSummary trip = new Gson()
                                                        .fromJson(response, TraceTeamTripSummary.class);
                                                // Only a response with code 0 navigates, and the
                                                // dismiss after the if hides the dialog in either
                                                // case.
                                                if (trip.getCode() == 0) {
                                                    int myType = trip.getData().getMyType();
                                                    Intent intent = new Intent();
                                                    if (scanedBean.getTraceType() == 0) {
                                                        intent.setClass(context, GroupListActivity.class);
                                                    } else if (scanedBean.getTraceType() == 1) {
                                                        intent.setClass(context, GrabGroupListActivity.class);
                                                    }
                                                    intent.putExtra("tripId", scanedBean.getId());
                                                    intent.putExtra("traceStyle", myType);
                                                    intent.putExtra("mCreatedType", mCreatedType);
                                                    intent.putExtra("data", new Gson().toJson(scanedBean));
                                                    context.startActivity(intent);
                                                    dismissLoadingDialog();
                                                }
                                                dismissLoadingDialog();
                                            }
                                        });
                            } else {
                                // Trip and team travel both through BundleStore and as extras,
                                // together with the trip's map style.
                                BundleStore.getInstance().put("bundle.trip",scanedBean);
                                BundleStore.getInstance().put("bundle.my.team",teamInfoBean);
                                Intent intent = new Intent();
                                if (scanedBean.getTraceType() == 0) {
                                    intent.setClass(context, TraceActivity.class);
                                } else if (scanedBean.getTraceType() == 1) {
                                    intent.setClass(context, GrabTraceActivity.class);
                                }
                                intent.putExtra("mCreatedType",mCreatedType);
                                intent.putExtra("bundle.trip", scanedBean);
                                intent.putExtra("bundle.my.team", teamInfoBean);
                                intent.putExtra("mapStyle", scanedBean.getMapStyle());
                                context.startActivity(intent);
                                dismissLoadingDialog();
                            }
                        }
                    } else if (scanedBean.getTraceType() == 1) {
                        // Grab-type trips (trace type 1) fetch the fugitive summary and choose the
                        // screen from the finish flag and the user's role.
                        RequestHelper.getInstance().getFugitiveTeamTripSummary(scanedBean, teamInfoBean, 0, new RequestCallback() {
                            @Override
                            public void onRequest(String path, boolean started, boolean silent) {

                            }

                            @Override
                            public void onBadNetwork(String path) {
                                dismissLoadingDialog();
                            }

                            @Override
                            public void onError(String error, String path, int actionId) {
                                dismissLoadingDialog();
                            }

                            @Override
                            public void onSuccess(String response, String url, int actionId) {
                                LogUtils.e(response);
                                TraceTeamTripSummary trip = new Gson().fromJson(response, TraceTeamTripSummary.class);
                                if (trip.getCode() == 0) {
                                    TraceTeamTripSummary.DataBean data = trip.getData();
                                    int myType = data.getMyType();
                                    List<TraceTeamTripSummary.DataBean.FugitivesBean> fugitives = data.getFugitives();
                                    // A finished trip opens the grab game-over screen whatever the
                                    // role, with the role as traceType and 1 for a test team.
                                    if (scanedBean.getFinish()){
                                        BundleStore.getInstance().put("bundle.trip",scanedBean);
                                        BundleStore.getInstance().put("bundle.my.team",teamInfoBean);
                                        int isTest = teamInfoBean.isTest() ? 1 : 0;
                                        Intent intent = new Intent();
                                        intent.setClass(context, GrabGameOverActivity.class);
                                        intent.putExtra("traceType", myType);
                                        intent.putExtra("mCreatedType", isTest);
                                        context.startActivity(intent);
                                        dismissLoadingDialog();
                                    }else if (myType == 1 ) {
                                        if (fugitives != null && fugitives.size() > 0) {
                                            // Find the current user's entry among the fugitives
                                            for (TraceTeamTripSummary.DataBean.FugitivesBean fugitivesBean : fugitives) {
                                                if (fugitivesBean.getUserId() == UserInfoBean.getMyInfo().getId()) {
                                                    if (fugitivesBean.getStatus() == 0 || fugitivesBean.getStatus()==1) {
                                                        boolean isLook = SPUtils.getInstance("TRACE_COMMAND")
                                                                .getBoolean(scanedBean.getId() + "_" + UserInfoBean.getMyInfo().getId(),false);
                                                        if (!isLook) {
                                                            Intent intent = new Intent();
                                                            intent.setClass(context, GrabGroupListActivity.class);
                                                            intent.putExtra("tripId", scanedBean.getId());
                                                            intent.putExtra("traceStyle", 1);
                                                            intent.putExtra("mCreatedType", mCreatedType);
                                                            intent.putExtra("data", new Gson().toJson(scanedBean));
                                                            context.startActivity(intent);
                                                            dismissLoadingDialog();
                                                            return;
                                                        } else {
                                                            BundleStore.getInstance().put("bundle.trip",scanedBean);
                                                            BundleStore.getInstance().put("bundle.my.team",teamInfoBean);
                                                            Intent intent = new Intent();
                                                            intent.setClass(context, GrabTraceActivity.class);
                                                            intent.putExtra("mCreatedType", mCreatedType);
                                                            intent.putExtra("bundle.trip", scanedBean);
                                                            intent.putExtra("bundle.my.team", teamInfoBean);
                                                            intent.putExtra("mapStyle", scanedBean.getMapStyle());
                                                            context.startActivity(intent);
                                                            dismissLoadingDialog();
                                                            return;
                                                        }
                                                    }
                                                    BundleStore.getInstance().put("bundle.trip",scanedBean);
                                                    BundleStore.getInstance().put("bundle.my.team",teamInfoBean);
                                                    int isTest = teamInfoBean.isTest() ? 1 : 0;
                                                    Intent intent = new Intent();
                                                    intent.setClass(context, GrabGameOverActivity.class);
                                                    intent.putExtra("traceType", myType);
                                                    intent.putExtra("mCreatedType", isTest);
                                                    context.startActivity(intent);
                                                    dismissLoadingDialog();
                                                    return;
                                                }
                                            }
                                        }
                                        // Reached when the list is empty or the user is absent
                                        // from it, so nothing opens and only the dialog closes.
                                        dismissLoadingDialog();
                                    } else if (myType == 2) {
                                        if (null != fugitives && fugitives.size() > 0) {
                                            BundleStore.getInstance().put("bundle.trip",scanedBean);
                                            BundleStore.getInstance().put("bundle.my.team",teamInfoBean);
                                            Intent intent = new Intent();
                                            intent.setClass(context, GrabTraceActivity.class);
                                            intent.putExtra("mCreatedType", mCreatedType);
                                            intent.putExtra("bundle.trip", scanedBean);
                                            intent.putExtra("bundle.my.team", teamInfoBean);
                                            intent.putExtra("mapStyle", scanedBean.getMapStyle());
                                            context.startActivity(intent);
                                        } else {
                                            XToastUtil.showTraceTextToast((Activity) context, context.getString(R.string.no_escapeesin_trip));
                                        }
                                        dismissLoadingDialog();
                                    }

                                }
                                // Covers a nonzero code and any role other than 1 or 2, which open
                                // nothing, so the dialog still closes.
                                dismissLoadingDialog();
                            }
                        });
                    }
                }
            }else if (url.startsWith("api/mobile/trace-team-trip-summary") || url.startsWith("api/mobile/manyFugitives/trace-team-trip-summary")){
                BundleStore.getInstance().put("bundle.trip",scanedBean);
                BundleStore.getInstance().put("bundle.my.team",teamInfoBean);
                TraceTeamTripSummary summary = new Gson().fromJson(response, TraceTeamTripSummary.class);
                if (summary.getCode() == 0) {
                    int myType = summary.getData().getMyType();
                    int isTest = teamInfoBean.isTest() ? 1 : 0;
                    // The intent starts out aimed at GameOverActivity, so a trace type other than
                    // 0 or 1 still has a target; type 1 switches it to the grab game-over screen.
                    Intent intent = new Intent(context, GameOverActivity.class);
                    if (scanedBean.getTraceType() == 0) {
                        intent.setClass(context, GameOverActivity.class);
                    } else if (scanedBean.getTraceType() == 1) {
                        intent.setClass(context, GrabGameOverActivity.class);
                    }
                    intent.putExtra("traceType", myType);
                    intent.putExtra("mCreatedType", isTest);

                    context.startActivity(intent);
                }
                // Runs whatever the response code, so a failed summary leaves no loading dialog
                // behind.
                dismissLoadingDialog();
            }

        }
    };
}
