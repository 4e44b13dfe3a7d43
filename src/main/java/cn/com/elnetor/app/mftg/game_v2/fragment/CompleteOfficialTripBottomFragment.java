package cn.com.elnetor.app.mftg.game_v2.fragment;

import cn.com.elnetor.app.mftg.service.UploadStatus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.account.XtgRecordActivity;
import cn.com.elnetor.app.mftg.activity.JZMediaExo;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.event.GameActivity;
import cn.com.elnetor.app.mftg.funbase.AsideInfo;
import cn.com.elnetor.app.mftg.funbase.CloudEvent;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.TripRankBean;
import cn.com.elnetor.app.mftg.funbase.UploadFinishVideoEvent;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.service.UploadFinishRecordFileService;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.AppConstants;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.ImageLoader;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.LocaleHelper;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.RoundImageView;
import cn.com.elnetor.app.mftg.view.TaskDetailJzvdStd;
import cn.com.elnetor.app.mftg.view.dialog.BottomAsideDialog;
import cn.com.elnetor.app.mftg.view.dialog.DialogHelper;
import cn.com.elnetor.app.mftg.view.dialog.GameOverShareBottomDialog;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.TopBarInfo;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

import com.lxj.xpopup.XPopup;

import com.lxj.xpopup.enums.PopupAnimation;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.constants.ApiCallback;
import app.constants.HttpRequestHelper;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * getData, the retry tap and the feedback confirm all pass this fragment as the callback to
 * HttpRequestHelper, so replies to those requests land in onSuccess or onError of this class.
 */
public class CompleteOfficialTripBottomFragment extends BaseGameFragment implements MapFragment.FragmentCallback {
    /**
     * The share icon's tag is set to its own view id the first time the header binds with honorary
     * data. That marks its fade-in and its click listener as already set up.
     */
    private  ImageView shareView;
    private RecyclerView recyclerView;
    private CompleteAdapter adapter;

    /**
     * Raw body of the latest honorary reply, written by onSuccess and by the callback in
     * uploadFinishVideoEvent. The header re-parses it on every bind, and checkLoading treats any
     * non-empty value as loaded.
     */
    private String honoraryJson;
    /**
     * Built by setLoadingView during init, shown on the first getData call, and closed by
     * checkLoading, including its early exit when trip or team is missing.
     */
    private LoadingPopupView loadingPopup;
    /**
     * Full-screen popups that shareDialog creates anew for the uploading and failed-upload states;
     * onDestroyView dismisses whichever is still showing.
     */
    private LoadingPopupView uploadingPopup;
    private LoadingPopupView uploadFailPopup;
    /**
     * URL of the uploaded final video. An empty or null value means no uploaded video is known,
     * which sends sharing down the upload path instead of the image share. It is set from honorary
     * JSON in the header bind and in uploadFinishVideoEvent.
     */
    private String finishVideoUrl;

    /**
     * Paths for the rows below the header. It stays null until the first media reply, so getData
     * can tell never loaded (null, so request it) from loaded but empty (just rebind).
     */
    private List<String> mediaPaths;
    private RelativeLayout wxJumpLayout;
    private RelativeLayout feedbackLayout;
    /**
     * Kept only so checkLoading can see that a rank reply has arrived; the parsed rank itself is
     * stored through GameActivity.setTripRank.
     */
    private String rankJson;
    /**
     * Gates the placeholder retry tap. It is set true when a media reply or a media-request error
     * arrives and cleared when a retry goes out, so taps cannot stack a second retry on one still
     * pending.
     */
    private boolean retryAllowed;
    /**
     * Keeps the NPC aside dialog to one showing per fragment instance, even though honorary
     * replies can arrive several times.
     */
    private boolean asideShown;
    /**
     * Epoch milliseconds of the last retry sent from a placeholder row; taps less than 2000 ms
     * later are ignored.
     */
    private long lastRetryTime = 0;
    /**
     * Builds the task collage bitmaps for the header. It is created in the header's one-shot block
     * and shut down in onDestroyView.
     */
    private ImageLoader collageBuilder;
    private ImageView videoTipView;
    /**
     * Last rating dialog created, dropped in onDestroyView. The fragment-tag check in
     * showSwipeRatingDialog, not this field, is what prevents a second dialog.
     */
    private SwipeRatingDialog ratingDialog;
    /**
     * Set by the first getData call that passes its checks, so the loading popup shows only on
     * that first load and later refreshes fetch without it.
     */
    private volatile boolean loadStarted;
    /**
     * Lets the header's one-shot block (collage, fade-ins, background, score, QR code) run on the
     * first bind that has honorary data and not again for this fragment instance.
     */
    private boolean taskListShown;
    /**
     * The single network listener registered by shareDialog. A new call unregisters the previous
     * one first, and onDestroyView unregisters the last one.
     */
    private NetworkUtils.OnNetworkStatusChangedListener shareNetworkListener;

    /**
     * Fetches everything the screen needs. It returns at once unless the view, team, trip and
     * context all exist, and it relies on init having built loadingPopup. When a step count is
     * cached in the MMKV "step" store, that count is posted first and the honorary request is sent
     * from the steps reply or error rather than here, so honorary data is fetched only after the
     * step upload has been tried.
     */
    @Override
    protected void getData() {
        if (rootView == null || getMyTeam() == null || getTrip() == null || getContext() == null) {
            return;
        }

        // Only the first load shows the popup; later calls, for example through setParameters,
        // refresh the data silently.
        if (!loadStarted) {
            loadStarted = true;
            if (!loadingPopup.isShow()){
                loadingPopup.show();
            }
        }

        // Example: trip id 42 gives the key "step_42". The stored count is removed only after the
        // server answers code 0, so a count that did not get through is sent again on the next
        // getData.
        String key = "step_" + getTrip().getId();
        if (MMKV.mmkvWithID("step").contains(key)) {
            int step = MMKV.mmkvWithID("step").decodeInt(key);
            HttpRequestHelper.getInstance().postFinishSteps(getTrip().getId(), getMyTeam().getId(), step, this);
        }else {
            HttpRequestHelper.getInstance().getFinishHonorary(getTrip().getId(), getMyTeam().getId(), this);
        }

        // The rank is requested only when the trip shows charts, the team is not a test team, and
        // no rank is cached yet. checkLoading waits for rankJson or the cached rank under the same
        // condition, so the
        // two checks must stay identical or the loading popup closes too early or never.
        if (getTripRank() == null) {
            TripBean trip = getTrip();
            TeamInfoBean myTeam = getMyTeam();
            if (trip != null && myTeam != null) {
                if (trip.isShowCharts() && !myTeam.isTest()){
                    HttpRequestHelper.getInstance().getTripFinishRank(trip, getMyTeam(), this);
                }
            }
        }
        // A non-null mediaPaths, even an empty one, means a media reply has already arrived, so
        // only a rebind is done. The list comes from the network only until that first reply.
        if (mediaPaths == null) {
            HttpRequestHelper.getInstance().getTeamDataMediaReview(getTrip(), getMyTeam(), this);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts from the base class's bar info, switches the back icon to the cancel style and uses
     * the trip title when a trip is present; without a trip the base title stays.
     */
    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.CANCEL_BACK;
        if (getTrip() != null) {
            mTopBarInfo.title = getTrip().getTitle();
        }
        return mTopBarInfo;
    }

    @Override
    public boolean handleBack() {
        return false;
    }

    public CompleteOfficialTripBottomFragment() {
        super();
        //note 记得必须命名标签名
        GAME_VIEW_TAG = "trip_finish_bottom";
    }

    public static CompleteOfficialTripBottomFragment newInstance() {
        return new CompleteOfficialTripBottomFragment();
    }

    /**
     * Builds the view and its fixed parts: the recycler with CompleteAdapter, the skin background,
     * the share icon and the width rule that both view holders repeat. Data arrives later through
     * getData and the response callbacks.
     */
    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_official_complete_bottom, container, false);
        // Registered here and unregistered in onDestroyView. Between the two calls,
        // UploadFinishVideoEvent posts reach uploadFinishVideoEvent on the main thread.
        EventBus.getDefault().register(this);

        shareView = rootView.findViewById(R.id.shareIv);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        wxJumpLayout = rootView.findViewById(R.id.jumpWxXcxRl);
        feedbackLayout = rootView.findViewById(R.id.qpjRl);
        videoTipView = rootView.findViewById(R.id.videoTipIv);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CompleteAdapter();
        recyclerView.setAdapter(adapter);
        // Each vertical scroll step passes its dy to scrollVideoView.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                scrollVideoView(dy);
            }
        });

        // Must run before getData, which calls loadingPopup.isShow() without a null check.
        setLoadingView();

        SkinResourceLoader.setBackground(rootView.findViewById(R.id.rootViewBacRl), SkinResourceLoader.getSkin().getGameOverUi().getBacPath());
        SkinResourceLoader.setImage(shareView, SkinResourceLoader.getSkin().getGameOverUi().getSummaryPage().getShareIcon());
        // The share icon starts dimmed by a black overlay with alpha 150 of 255. Once honorary
        // data is present, the header bind animates that alpha to 0 and then removes the filter.
        PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(Color.argb(150, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        shareView.setColorFilter(porterDuffColorFilter);
        // 宽度：屏宽 90.4%；落在 [428dp, 713dp] 内时取 428dp，超过 713dp 时取其 60%
        int layoutWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
        final int MIN_WIDTH_DP   = 428;
        final int MAX_WIDTH_DP   = 713;
        int minWidthPx = XPopupUtils.dp2px(mActivity, (float) MIN_WIDTH_DP);
        int maxWidthPx = XPopupUtils.dp2px(mActivity, (float) MAX_WIDTH_DP);
        // Worked example at density 2, where min is 856 px and max is 1426 px. A 900 px screen
        // gives 813, below the range, and stays 813. A 1080 px screen gives 976, in range, and
        // becomes 856. A 1560 px screen gives 1410, also 856. A 1600 px screen gives 1446, above
        // the range, and becomes 867. A 2560 px screen gives 2314 and becomes 1388.
        if (layoutWidth >= minWidthPx && layoutWidth <= maxWidthPx) {
            layoutWidth = minWidthPx;
        } else if (layoutWidth > maxWidthPx) {
            layoutWidth = (int) (layoutWidth * 0.6);
        }

        // Applies the computed width to the recycler so the list column matches the rows, which
        // the view holders size with the same rule.
        ViewSizeUtil.setSize(recyclerView, layoutWidth, 0);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Builds the loading popup but does not show it. Width and height are both 24% of the screen
     * width and both capped at 102.72 dp. Example: a 1080 px screen at density 2.625 gives 259 px,
     * under the cap of about 270 px, so the popup is a 259 px square. Back press closes it;
     * touches outside do not.
     */
    private void setLoadingView() {
        int width = (int) (ScreenUtils.getScreenWidth() * 0.24);
        int height = XPopupUtils.dp2px(getActivity(), 102.72f);
        loadingPopup = new XPopup.Builder(getActivity())
                .popupWidth(width)
                .maxWidth(height)
                .popupHeight(width)
                .maxHeight(height)
                .shadowBgColor(Color.parseColor("#40000000"))
                .hasShadowBg(false)
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(false)
                .isRequestFocus(true)
                .isViewMode(false)
                .asLoading(null, R.layout.xpopup_loading_dialog);

    }

    /**
     * Releases what this view registered or started: the EventBus subscription, the upload popups,
     * the collage builder's work and the network listener.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        ratingDialog = null;
        if (uploadingPopup != null && uploadingPopup.isShow()){
            uploadingPopup.dismiss();
        }
        if (uploadFailPopup != null && uploadFailPopup.isShow()){
            uploadFailPopup.dismiss();
        }
        if (collageBuilder != null){
            collageBuilder.shutdown();
        }
        if (shareNetworkListener != null){
            NetworkUtils.unregisterNetworkStatusChangedListener(shareNetworkListener);
            shareNetworkListener = null;
        }
    }

    /**
     * The parameters are ignored. A call simply re-runs getData, which after the first load
     * refreshes without the loading popup.
     */
    @Override
    public void setParameters(Object... parameters) {
        getData();
    }

    /**
     * Routes each reply by the request path in url. Branches are tested in order, and the final
     * else treats any unmatched path as the media list, so a new request that reports to this
     * fragment needs its own branch above it. After any branch the adapter is rebound, which
     * re-runs the header bind with the latest fields.
     */
    @Override
    public void onSuccess(String t, String url, int errorNo) {
        super.onSuccess(t, url, errorNo);
        // A code of 0 means the rating was saved: the feedback button fades out over 800 ms and a
        // success toast appears. Other codes leave the button as it is.
        if (url.startsWith("api/mobile/saveFeedbackLog")){
            JSONObject jsonObject = parseResponse(t);
            if (jsonObject != null && jsonObject.optInt("code") == 0){
                if (feedbackLayout.getVisibility() == View.VISIBLE){
                    feedbackLayout.clearAnimation();
                    feedbackLayout.startAnimation(AnimationHelper.createFadeAnimation(1, 0, 800));
                    feedbackLayout.setVisibility(View.INVISIBLE);
                }
                ToastHelper.show(getString(R.string.pj_commit_success));
            }
        }else if (url.startsWith("api/mobile/finishtrippage/honorary")) {
            // The body is stored before parsing, so the header and checkLoading see it even if
            // parsing fails part way.
            honoraryJson = t;
            try {
                JSONObject jsonObject = new JSONObject(honoraryJson);
                // The banner object is optional. When it is absent, the banner keeps its current
                // visibility and any click listener from an earlier reply.
                JSONObject wxJsonObject = jsonObject.optJSONObject("showWxBanner");
                if (wxJsonObject != null) {
                String wxAppUserName = wxJsonObject.optString("wxAppUserName");
                String wxPath = wxJsonObject.optString("wxPath");
                String wxType = wxJsonObject.optString("wxType");
                if (wxJumpLayout.getVisibility() != View.VISIBLE){
                    wxJumpLayout.clearAnimation();
                    wxJumpLayout.startAnimation(AnimationHelper.createFadeAnimation(0, 1, 800));
                    wxJumpLayout.setVisibility(View.VISIBLE);
                }
                // Each tap logs behaviour 7, then launches the mini program through IWXAPI when
                // the app is installed and shows an install hint otherwise. The username and path
                // are captured from this reply.
                wxJumpLayout.setOnClickListener(v->{
                    finishLog(7);
                    IWXAPI api = WXAPIFactory.createWXAPI(requireActivity(), AppConstants.appId);
                    boolean wxAppInstalled = api.isWXAppInstalled();
                    if (wxAppInstalled) {
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = wxAppUserName; // 填小程序原始id
                        req.path = wxPath; //跳转路径
                        // optInt reads wxType as an integer and gives 0 when it is missing,
                        // empty or non-numeric.
                        req.miniprogramType = wxJsonObject.optInt("wxType");
                        api.sendReq(req);
                    }else {
                        ToastHelper.show(getString(R.string.please_to_install_wechat));
                    }
                });
                }
                // feedBacked reads as 0 when it is missing. Test teams never get the button; for
                // other teams 0 shows it and any other value hides it.
                int feedbacked = jsonObject.optInt("feedBacked");
                if (getMyTeam().isTest()) {
                    // 体验团队不显示反馈按钮
                    if (feedbackLayout.getVisibility() == View.VISIBLE){
                        feedbackLayout.clearAnimation();
                        feedbackLayout.startAnimation(AnimationHelper.createFadeAnimation(1, 0, 800));
                        feedbackLayout.setVisibility(View.INVISIBLE);
                    }
                }else {
                    if (feedbacked == 0){
                        if (feedbackLayout.getVisibility() != View.VISIBLE){
                            feedbackLayout.clearAnimation();
                            feedbackLayout.startAnimation(AnimationHelper.createFadeAnimation(0, 1, 800));
                            feedbackLayout.setVisibility(View.VISIBLE);
                        }
                        JSONObject feedBackDataJson = jsonObject.optJSONObject("feedBackData");
                        // The aside dialog appears at most once per fragment. Dismissing it opens
                        // the rating dialog, so the user reads the comments first and then rates.
                        if (feedBackDataJson != null && !asideShown) {
                            asideShown = true;// 旁白只显示一次
                            showAsideDialog(feedBackDataJson);
                        }

                        // The listener is replaced on every honorary reply and captures that
                        // reply's feedBackData; without that object a tap does nothing.
                        feedbackLayout.setOnClickListener(v->{
                            if (feedBackDataJson != null) {
                                showSwipeRatingDialog(feedBackDataJson);
                            }
                        });
                    }else {
                        if (feedbackLayout.getVisibility() == View.VISIBLE){
                            feedbackLayout.clearAnimation();
                            feedbackLayout.startAnimation(AnimationHelper.createFadeAnimation(1, 0, 800));
                            feedbackLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even after a parse error, because honoraryJson is already set and can still let
            // the popup close.
            checkLoading();
        } else if (url.startsWith("api/mobile/trips/finish/rank/new")) {
            // rankJson is set before checkLoading so the check sees that the rank arrived. The
            // body is then parsed with Gson and stored through GameActivity.setTripRank.
            rankJson = t;
            checkLoading();
            TripRankBean tripRankBean = TasktourApplication.getGson().fromJson(t, TripRankBean.class);
            GameActivity.setTripRank(tripRankBean);
        } else if (url.startsWith("api/mobile/finishtrippage/steps")) {
            // The cached step count is removed only on code 0. Honorary data is requested in every
            // case, so the header still loads when the step post was rejected, and a kept count is
            // sent again by the next getData.
            JSONObject jo = parseResponse(t);
            if (jo != null && jo.optInt("code") == 0){
                String key = "step_" + getTrip().getId();
                MMKV.mmkvWithID("step").remove(key);
            }
            HttpRequestHelper.getInstance().getFinishHonorary(getTrip().getId(),getMyTeam().getId(), this);
        } else {
            // Media list reply, or any path not matched above. The same list object is cleared and
            // refilled rather than replaced. If "data" is missing, getJSONArray throws, the catch
            // logs it and the list stays empty, so only the header shows.
            retryAllowed = true;
            try {
                if (mediaPaths == null) {
                    mediaPaths = new ArrayList<>();
                }
                mediaPaths.clear();
                JSONObject jsonObject = new JSONObject(t);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray != null && jsonArray.length() != 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String path = jsonArray.getString(i);
                        // Empty paths and paths naming a recording output are dropped. Paths
                        // containing the app's package name are taken as local files and kept only
                        // if the file exists. All other paths are kept as they are. Example: ["",
                        // "x/videorecording_output.mp4", ".../cn.com.elnetor.app.mftg/files/a.jpg"
                        // (file missing), "trip/b.jpg"] keeps only "trip/b.jpg".
                        if (!StringUtils.isEmpty(path)
                                && !path.contains("videorecording_output")
                                && !path.contains("arrecording_output")
                                && !path.contains("imagerecording_output")) {
                            if (path.contains("cn.com.elnetor.app.mftg")) {
                                if (FileUtils.isFileExists(path)) {
                                    mediaPaths.add(path);
                                }
                            }else {
                                mediaPaths.add(path);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Rebinds every row, header included, after each reply routed here.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null when the body is not a JSON object, so callers test for null before reading the
     * code field.
     */
    private static JSONObject parseResponse(String t) {
        try {
            return new JSONObject(t);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Here the second argument is matched against request paths, as url is in onSuccess. A failed
     * media request re-enables the retry tap. A failed steps post still requests honorary data, so
     * the page does not wait on the step upload.
     */
    @Override
    public void onError(String t, String message, int errorNo) {
        super.onError(t, message, errorNo);
        if (message.startsWith("api/mobile/trips/finish/team-data-media/review")) {
            retryAllowed = true;
        }else if (message.startsWith("api/mobile/finishtrippage/steps")){
            HttpRequestHelper.getInstance().getFinishHonorary(getTrip().getId(),getMyTeam().getId(), this);
        }
    }

    /**
     * Each npcComment element is read with getString, which gives the JSON text of an object
     * element, and Gson parses it into an AsideInfo. Without npcComment the method returns and no
     * rating dialog follows automatically; a parse error also stops before the dialog is built.
     */
    private void showAsideDialog(JSONObject feedBackDataJson) {
        List<AsideInfo> asideInfos = new ArrayList<>();
        JSONArray jsonArray = feedBackDataJson.optJSONArray("npcComment");
        if (jsonArray == null) {
            return;
        }
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                AsideInfo asideInfo = TasktourApplication.getGson().fromJson(jsonArray.getString(i), AsideInfo.class);
                asideInfos.add(asideInfo);
            }
            BottomAsideDialog dialog = new BottomAsideDialog(mActivity,getTrip().getMyTripModelId(),false);
            dialog.setAsideData(asideInfos);
            dialog.show();
            // The listener is attached after show. Dismissal chains into the rating dialog with
            // the same feedBackData.
            dialog.setOnDismissListener(v->{
                showSwipeRatingDialog(feedBackDataJson);
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showSwipeRatingDialog(JSONObject ratingJson) {
        // 防止重复显示
        FragmentManager fm = getParentFragmentManager();
        // Pending transactions run first so that a dialog whose show was just committed can
        // already be found by tag; otherwise two quick calls could both pass the check. The tag
        // "SwipeRatingDialog" must match the one passed to show below.
        fm.executePendingTransactions();
        if (fm.findFragmentByTag("SwipeRatingDialog") != null) return;

        ratingDialog = new SwipeRatingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("feedBackData",ratingJson.toString());
        ratingDialog.setArguments(bundle);
        // Cancel sends nothing. Confirm posts the four scores and the total with this fragment as
        // callback, so the reply arrives in the saveFeedbackLog branch of onSuccess, which hides
        // the feedback button.
        ratingDialog.setOnClickListener(new SwipeRatingDialog.RatingCallback() {
            @Override
            public void onCancel(String sceneryScore, String playScore, String aiGuideScore, String collectionScore, double total) {

            }

            @Override
            public void onConfirm(String sceneryScore, String playScore, String aiGuideScore, String collectionScore, double total) {
                HttpRequestHelper.getInstance().saveFeedbackLog(UserInfoBean.getMyInfo().getId(),
                        getMyTeam().getId(), getTrip().getMyTripModelId(),
                        getTrip().getId(),
                        sceneryScore,
                        playScore,
                        aiGuideScore,
                        collectionScore,
                        total,
                        "android",CompleteOfficialTripBottomFragment.this);
            }
        });
        ratingDialog.show(getParentFragmentManager(), "SwipeRatingDialog");

    }

    /**
     * Closes the loading popup once everything it waits for is present. Without a trip or team
     * there is nothing to wait for, so it closes at once. With charts shown and a non-test team,
     * the honorary JSON and a rank (fresh JSON or the cached one) are needed. Otherwise the
     * honorary JSON alone is enough.
     */
    private void checkLoading() {
        TripBean trip = getTrip();
        TeamInfoBean myTeam = getMyTeam();
        if (trip == null || myTeam == null){
            if (loadingPopup != null){
                loadingPopup.dismiss();
            }
            return;
        }
        // Example for a charts trip of a non-test team with no cached rank: the honorary reply
        // alone leaves the popup up, and whichever of honorary and rank arrives second closes it.
        if (trip.isShowCharts() && !myTeam.isTest()){
            if (!StringUtils.isEmpty(honoraryJson) && (!StringUtils.isEmpty(rankJson) || getTripRank() != null)){
                if (loadingPopup != null){
                    loadingPopup.dismiss();
                }
            }
        } else {
            if (!StringUtils.isEmpty(honoraryJson)){
                if (loadingPopup != null){
                    loadingPopup.dismiss();
                }
            }
        }
    }

    /**
     * Adds one task marker, 44 by 40 dp, to the review area at a fixed spot chosen by the task
     * count size and the marker index pos. It reads the container's current width and height, so
     * the container must already be laid out. A size outside 1 to 9, or a pos with no case, leaves
     * the margins at 0 and puts the marker in the top-left corner. This method only adds markers.
     */
    private void addRandomMarkerLayout(RelativeLayout relativeLayout, Bitmap bitmap, int size, int pos) {
        if (getActivity() == null) {
            return;
        }

        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated without a parent; its size and position come from the LayoutParams passed to
        // addView below.
        final View markerLayout = inflater.inflate(R.layout.resource_marker_icon, null);

        RoundImageView img = (RoundImageView) markerLayout.findViewById(R.id.iv);
        RelativeLayout markerBac = markerLayout.findViewById(R.id.markerBac);
        SkinResourceLoader.setBackground(markerBac, SkinResourceLoader.getSkin().getGameOverUi().getSummaryPage().getGuijiPicVideoBac());
        img.setImageBitmap(bitmap);

        // 卡片固定尺寸（dp → px）
        int markerWidth  = dpToPx(44);
        int markerHeight = dpToPx(40);

        // 画布尺寸
        int relativeLayoutWidth  = relativeLayout.getWidth();
        int relativeLayoutHeight = relativeLayout.getHeight();

        // 组装布局参数
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(markerWidth, markerHeight);

        // Nine anchor points given as fractions of the container size and truncated to int.
        // Example for a 940 by 705 px container: before8 is (676, 250) and before0 is (125, 45).
        int[] before0 = {(int) (relativeLayoutWidth * 0.134), (int) (relativeLayoutHeight * 0.065)};
        int[] before1 = {(int) (relativeLayoutWidth * 0.235), (int) (relativeLayoutHeight * 0.084)};
        int[] before2 = {(int) (relativeLayoutWidth * 0.323), (int) (relativeLayoutHeight * 0.078)};
        int[] before3 = {(int) (relativeLayoutWidth * 0.392), (int) (relativeLayoutHeight * 0.200)};
        int[] before4 = {(int) (relativeLayoutWidth * 0.436), (int) (relativeLayoutHeight * 0.3177)};
        int[] before5 = {(int) (relativeLayoutWidth * 0.445), (int) (relativeLayoutHeight * 0.165)};
        int[] before6 = {(int) (relativeLayoutWidth * 0.543), (int) (relativeLayoutHeight * 0.400)};
        int[] before7 = {(int) (relativeLayoutWidth * 0.600), (int) (relativeLayoutHeight * 0.337)};
        int[] before8 = {(int) (relativeLayoutWidth * 0.720), (int) (relativeLayoutHeight * 0.355)};

        // 根据 size 与 pos 放到不同位置
        switch (size) {
            case 1:
            case 2:
            case 3:
            case 4:
                switch (pos) {
                    case 0:
                        layoutParams.setMargins(before8[0], before8[1], 0, 0);
                        break;
                    case 1:
                        layoutParams.setMargins(before0[0], before0[1], 0, 0);
                        break;
                    case 2:
                        layoutParams.setMargins(before3[0], before3[1], 0, 0);
                        break;
                    case 3:
                        layoutParams.setMargins(before6[0], before6[1], 0, 0);
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                switch (pos) {
                    case 0:
                        layoutParams.setMargins(before8[0], before8[1], 0, 0);
                        break;
                    case 1:
                        layoutParams.setMargins(before0[0], before0[1], 0, 0);
                        break;
                    case 2:
                        layoutParams.setMargins(before5[0], before5[1], 0, 0);
                        break;
                    case 3:
                        layoutParams.setMargins(before6[0], before6[1], 0, 0);
                        break;
                    case 4:
                        layoutParams.setMargins(before1[0], before1[1], 0, 0);
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                switch (pos) {
                    case 0:
                        layoutParams.setMargins(before8[0], before8[1], 0, 0);
                        break;
                    case 1:
                        layoutParams.setMargins(before0[0], before0[1], 0, 0);
                        break;
                    case 2:
                        layoutParams.setMargins(before2[0], before2[1], 0, 0);
                        break;
                    case 3:
                        layoutParams.setMargins(before3[0], before3[1], 0, 0);
                        break;
                    case 4:
                        layoutParams.setMargins(before4[0], before4[1], 0, 0);
                        break;
                    case 5:
                        layoutParams.setMargins(before6[0], before6[1], 0, 0);
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                switch (pos) {
                    case 0:
                        layoutParams.setMargins(before8[0], before8[1], 0, 0);
                        break;
                    case 1:
                        layoutParams.setMargins(before0[0], before0[1], 0, 0);
                        break;
                    case 2:
                        layoutParams.setMargins(before2[0], before2[1], 0, 0);
                        break;
                    case 3:
                        layoutParams.setMargins(before1[0], before1[1], 0, 0);
                        break;
                    case 4:
                        layoutParams.setMargins(before3[0], before3[1], 0, 0);
                        break;
                    case 5:
                        layoutParams.setMargins(before4[0], before4[1], 0, 0);
                        break;
                    case 6:
                        layoutParams.setMargins(before6[0], before6[1], 0, 0);
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                switch (pos) {
                    case 0:
                        layoutParams.setMargins(before7[0], before7[1], 0, 0);
                        break;
                    case 1:
                        layoutParams.setMargins(before8[0], before8[1], 0, 0);
                        break;
                    case 2:
                        layoutParams.setMargins(before0[0], before0[1], 0, 0);
                        break;
                    case 3:
                        layoutParams.setMargins(before2[0], before2[1], 0, 0);
                        break;
                    case 4:
                        layoutParams.setMargins(before1[0], before1[1], 0, 0);
                        break;
                    case 5:
                        layoutParams.setMargins(before3[0], before3[1], 0, 0);
                        break;
                    case 6:
                        layoutParams.setMargins(before5[0], before5[1], 0, 0);
                        break;
                    case 7:
                        layoutParams.setMargins(before6[0], before6[1], 0, 0);
                        break;
                    default:
                        break;
                }
                break;
            case 9:
                switch (pos) {
                    case 0:
                        layoutParams.setMargins(before7[0], before7[1], 0, 0);
                        break;
                    case 1:
                        layoutParams.setMargins(before8[0], before8[1], 0, 0);
                        break;
                    case 2:
                        layoutParams.setMargins(before0[0], before0[1], 0, 0);
                        break;
                    case 3:
                        layoutParams.setMargins(before2[0], before2[1], 0, 0);
                        break;
                    case 4:
                        layoutParams.setMargins(before4[0], before4[1], 0, 0);
                        break;
                    case 5:
                        layoutParams.setMargins(before1[0], before1[1], 0, 0);
                        break;
                    case 6:
                        layoutParams.setMargins(before3[0], before3[1], 0, 0);
                        break;
                    case 7:
                        layoutParams.setMargins(before5[0], before5[1], 0, 0);
                        break;
                    case 8:
                        layoutParams.setMargins(before6[0], before6[1], 0, 0);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        relativeLayout.addView(markerLayout, layoutParams);
    }

    /**
     * Rounds to the nearest pixel. At density 2.625, 44 dp is 115.5 and rounds to 116, and 40 dp
     * gives 105.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /** 截取布局并保存到相册 */
    final void saveLayoutWithCallbacks(RelativeLayout bacLayout, View iconView, SaveCallback callback) {
        // Draws the layout at its current size into an ARGB bitmap on the calling thread, saves it
        // to the public Pictures collection and reports the result. onPreSave runs before drawing
        // and onPostSave after saving, which lets the caller hide the save icon so it is not in
        // the picture. The layout must already be measured, because a zero width or height makes
        // Bitmap.createBitmap throw.
        callback.onPreSave(); // 截图之前调用onPreSave()方法
        // 创建一个Bitmap对象，并将RelativeLayout绘制到Bitmap
        Bitmap bitmap = Bitmap.createBitmap(bacLayout.getWidth(), bacLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        bacLayout.draw(canvas);

        // 存储Bitmap对象到手机相册
        boolean saveSuccess;
        // From Android 10 (API 29) the MediaStore insert is used; older versions write the file
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveSuccess = saveBitmapToGalleryForApi29(bitmap);
        } else {
            saveSuccess = saveBitmapToGallery(bitmap);
        }
        callback.onPostSave(saveSuccess);
    }

    // 适用于Android 10以下的保存方法
    private boolean saveBitmapToGallery(Bitmap bitmap) {
        // Writes a PNG named certificate_image_<millis>.png into the public Pictures folder and
        // asks the media scanner to index it so it shows in the gallery. It returns false on any
        // exception and true otherwise, and the stream is closed in finally on both paths.
        FileOutputStream fos = null;
        try {
            String directoryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
            File file = new File(directoryPath, "certificate_image_" + System.currentTimeMillis() + ".png");
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    // 适用于Android 10及以上的保存方法
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private boolean saveBitmapToGalleryForApi29(Bitmap bitmap) {
        // Inserts a MediaStore row with the name, the PNG type and the Pictures relative path,
        // then writes the bitmap through the row's URI. It returns true after compress, and false
        // when the insert gives no URI or any step throws. The finally block closes the stream
        // before either return completes.
        OutputStream outputStream = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "certificate_image_" + System.currentTimeMillis() + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

            Uri uri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                outputStream = mActivity.getContentResolver().openOutputStream(uri);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    interface SaveCallback {
        void onPreSave();            // 截图之前调用
        void onPostSave(boolean success); // 截图之后调用
    }

    /**
     * Runs the render and file write on a new single-thread executor. saveLayoutAndNotify hands
     * the result back by posting to the main looper, so callback.onResult runs on the main thread.
     */
    public void saveLayoutAsync(RelativeLayout relativeLayout, String path, ResultCallback callback) {
        Executors.newSingleThreadExecutor().execute(() -> saveLayoutAndNotify(relativeLayout, path, callback));
    }

    private void saveLayoutAndNotify(RelativeLayout relativeLayout, String path, ResultCallback callback) {
        boolean result = saveRelativeLayoutAsImage(relativeLayout, path);
        new Handler(Looper.getMainLooper()).post(() -> notifyResult(callback, result));
    }

    /**
     * Renders the layout into a scaled bitmap and writes it as a PNG to path. The scale is twice
     * the density capped at 1.2: at density 2.625 it is min(5.25, 1.2) = 1.2, so a 976 by 2182 px
     * layout becomes a 1171 by 2618 px image, and any density of 0.6 or more gives 1.2. Missing
     * parent folders are created, a failure to create them returns false, and otherwise the result
     * is compress's own return value.
     */
    private boolean saveRelativeLayoutAsImage(RelativeLayout relativeLayout, String path) {
        float scale = 2.0f * relativeLayout.getContext().getResources().getDisplayMetrics().density;
        scale = Math.min(scale, 1.2f); // 设置最大缩放比例为 1.2

        int width = (int) (relativeLayout.getWidth() * scale);
        int height = (int) (relativeLayout.getHeight() * scale);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The scale makes the layout draw at its normal coordinates onto the larger bitmap.
        canvas.scale(scale, scale);
        relativeLayout.draw(canvas);

        File file = new File(path);
        File parentDir = file.getParentFile();
        if (parentDir != null && !parentDir.exists() && !parentDir.mkdirs()) {
            return false;
        }

        try (FileOutputStream fos = new FileOutputStream(file)) {
            boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            return saved;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void notifyResult(ResultCallback callback, boolean result) {
        callback.onResult(result);
    }

    /**
     * saveLayoutAndNotify calls this on the main thread with true when the PNG was written.
     */
    public interface ResultCallback {
        void onResult(boolean success);
    }

    /**
     * Runs on the main thread for each UploadFinishVideoEvent. It refetches honorary data with its
     * own callback, so the reply bypasses onSuccess: neither checkLoading nor the adapter rebind
     * runs, and errors are ignored. A non-empty finishVideoUrl in the reply shows the
     * completed-video tip and closes the uploading popup if it is showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void uploadFinishVideoEvent(UploadFinishVideoEvent event) {
        event.isStartRecord();
        HttpRequestHelper.getInstance().getFinishHonorary(getTrip().getId(),getMyTeam().getId(), new ApiCallback() {

            @Override
            public void onBadNetwork(String s) {

            }

            @Override
            public void onError(String t, String message, int errorNo) {

            }

            @Override
            public void onRequest(String t, boolean success, boolean cancel) {

            }

            @Override
            public void onSuccess(String t, String url, int errorNo) {
                honoraryJson = t;
                if (!StringUtils.isEmpty(honoraryJson)){
                    try {
                        JSONObject jsonObject = new JSONObject(honoraryJson);
                        // optString gives an empty string when the field is missing, so such a
                        // reply clears finishVideoUrl and sends the next share down the upload
                        // path again.
                        finishVideoUrl = jsonObject.optString("finishVideoUrl");
                        if (!StringUtils.isEmpty(finishVideoUrl)){
                            if (videoTipView != null){
                                // Resized to 130.8 by 38.4 dp, the same size the header bind uses
                                // for the completed-video tip.
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoTipView.getLayoutParams();
                                layoutParams.width = SizeUtils.dp2px(  130.8f);
                                layoutParams.height = SizeUtils.dp2px(  38.4f);
                                videoTipView.setLayoutParams(layoutParams);
                                SkinResourceLoader.setImage(videoTipView, SkinResourceLoader.getSkin().getGameOverUi().getSummaryPage().getShareTipsCompletedVideo());
                                videoTipView.clearAnimation();
                                videoTipView.setVisibility(View.VISIBLE);
                                videoTipView.startAnimation(AnimationHelper.createFadeAnimation(0, 1, 500));
                            }
                            if (uploadingPopup != null && uploadingPopup.isShow()) {
                                uploadingPopup.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Position 0 is always the header, and mediaPaths index i shows at position i + 1. The count
     * is 1 while mediaPaths is null, so the header appears before any media arrives.
     */
    public class CompleteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return mediaPaths == null ? 1 : mediaPaths.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }
            return 1;
        }

        /**
         * The header is rebound on every notifyDataSetChanged, so this code must tolerate running
         * many times. One-shot work is guarded by the shareView tag and by taskListShown.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, @SuppressLint("RecyclerView") int position) {
            if (vh.getItemViewType() == 0) {
                ViewHolderHeader viewHolderHeader = (ViewHolderHeader) vh;

                viewHolderHeader.userNameView.setText(UserInfoBean.getMyInfo().getFirstName());

                // Posted so the avatar view is laid out and loadAvatar can size the image request
                // to the view's real width and height.
                viewHolderHeader.userAvatarView.post((()->{
                    loadAvatar(viewHolderHeader);
                }));

                // Without honorary data the texts, badges, share setup and one-shot block are
                // skipped, but rank, members and the save button below still bind.
                if (!StringUtils.isEmpty(honoraryJson)) {
                    try {
                        JSONObject jsonObject = new JSONObject(honoraryJson);
                        String honoraryTime = jsonObject.optString("honoraryTime");
                        String honoraryStep = jsonObject.optString("honoraryStep");
                        String honoraryScore = jsonObject.optString("honoraryScore");
                        String titleTime01 = jsonObject.optString("titleTime1");
                        String titleTime02 = jsonObject.optString("titleTime2");
                        String titleStep01  = jsonObject.optString("titleStep1");
                        String titleStep02 = jsonObject.optString("titleStep2");
                        String titleScore01  = jsonObject.optString("titleScore1");
                        String titleScore02 = jsonObject.optString("titleScore2");
                        String honoraryText = jsonObject.optString("honoraryText");
                        String honoraryCompany = jsonObject.optString("honoraryCompany");
                        String honoraryTxt = jsonObject.optString("honoraryTxt");
                        String honoraryDate = jsonObject.optString("honoraryDate");
                        finishVideoUrl = jsonObject.optString("finishVideoUrl");
                        String ossUrl = jsonObject.optString("h5url");
                        // The language is added as one more query parameter. For example, an h5url
                        // of "page?id=5" with language "en" becomes "page?id=5&lang=en". This URL
                        // is both the QR code's content and the link passed to the share dialog.
                        String h5Url = ossUrl + "&lang=" + LocaleHelper.getLanguage();
                        String userName = jsonObject.optString("username");
                        String tripTitle = jsonObject.optString("poiName");
                        int taskSize = jsonObject.optInt("countTasks");

                        // Each level name from the server is compared, ignoring case, with the
                        // localized level strings to choose an icon. A value that matches none
                        // leaves whatever icon the view already shows.
                        if (getString(R.string.step_level1).equalsIgnoreCase(honoraryStep)){
                            viewHolderHeader.stepIcon.setImageResource(R.drawable.step_level1);
                        }else if (getString(R.string.step_level2).equalsIgnoreCase(honoraryStep)){
                            viewHolderHeader.stepIcon.setImageResource(R.drawable.step_level2);
                        }else if (getString(R.string.step_level3).equalsIgnoreCase(honoraryStep)){
                            viewHolderHeader.stepIcon.setImageResource(R.drawable.step_level3);
                        }else if (getString(R.string.step_level4).equalsIgnoreCase(honoraryStep)){
                            viewHolderHeader.stepIcon.setImageResource(R.drawable.step_level4);
                        }else if (getString(R.string.step_level5).equalsIgnoreCase(honoraryStep)){
                            viewHolderHeader.stepIcon.setImageResource(R.drawable.step_level5);
                        }
                        if (getString(R.string.score_level1).equalsIgnoreCase(honoraryScore)){
                            viewHolderHeader.correctIcon.setImageResource(R.drawable.score_level1);
                        }else if (getString(R.string.score_level2).equalsIgnoreCase(honoraryScore)){
                            viewHolderHeader.correctIcon.setImageResource(R.drawable.score_level2);
                        }else if (getString(R.string.score_level3).equalsIgnoreCase(honoraryScore)){
                            viewHolderHeader.correctIcon.setImageResource(R.drawable.score_level3);
                        }else if (getString(R.string.score_level4).equalsIgnoreCase(honoraryScore)){
                            viewHolderHeader.correctIcon.setImageResource(R.drawable.score_level4);
                        }else if (getString(R.string.score_level5).equalsIgnoreCase(honoraryScore)){
                            viewHolderHeader.correctIcon.setImageResource(R.drawable.score_level5);
                        }
                        // Two different time strings, over_time and speed_level_over_time, both
                        // map to the out_time icon.
                        if (getString(R.string.speed_level1).equalsIgnoreCase(honoraryTime)){
                            viewHolderHeader.speedIcon.setImageResource(R.drawable.speed_level1);
                        }else if (getString(R.string.speed_level2).equalsIgnoreCase(honoraryTime)){
                            viewHolderHeader.speedIcon.setImageResource(R.drawable.speed_level2);
                        }else if (getString(R.string.speed_level3).equalsIgnoreCase(honoraryTime)){
                            viewHolderHeader.speedIcon.setImageResource(R.drawable.speed_level3);
                        }else if (getString(R.string.speed_level4).equalsIgnoreCase(honoraryTime)){
                            viewHolderHeader.speedIcon.setImageResource(R.drawable.speed_level4);
                        }else if (getString(R.string.speed_level5).equalsIgnoreCase(honoraryTime)){
                            viewHolderHeader.speedIcon.setImageResource(R.drawable.speed_level5);
                        }else if (getString(R.string.over_time).equalsIgnoreCase(honoraryTime)){
                            viewHolderHeader.speedIcon.setImageResource(R.drawable.out_time);
                        }else if (getString(R.string.speed_level_over_time).equalsIgnoreCase(honoraryTime)){
                            viewHolderHeader.speedIcon.setImageResource(R.drawable.out_time);
                        }

                        // The tag check lets this block run on the first bind with honorary data.
                        // The icon's dark overlay fades from alpha 150 to 0 over 500 ms, and then
                        // the video tip appears. The share click listener is set only here, so the
                        // share icon does nothing until honorary data arrives.
                        if (shareView.getTag() == null || !shareView.getTag().equals(shareView.getId())) {
                            shareView.setTag(shareView.getId());
                            ValueAnimator colorAnimator = ValueAnimator.ofInt(150, 0);
                            colorAnimator.setDuration(500);
                            colorAnimator.addUpdateListener(animation -> {
                                int alpha = (int) animation.getAnimatedValue();
                                PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(Color.argb(alpha, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                                shareView.setColorFilter(colorFilter);
                            });
                            colorAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // 清除颜色过滤效果，显示原始图标
                                    shareView.setColorFilter(null);
                                    // With no uploaded video URL, an existing local final video
                                    // gives the completed-video tip (130.8 dp wide) and a missing
                                    // file gives the uncompleted-video tip (114 dp wide). An
                                    // uploaded URL gives the completed tip. The local path must
                                    // match the one that shareDialog and the retry button upload,
                                    // for example record/finallyVideo_42.mp4 under the app's
                                    // external files for trip 42.
                                    if (StringUtils.isEmpty(finishVideoUrl)){
                                        String recordVideoPath = mActivity.getExternalFilesDir("record").getPath() +"/";
                                        String fileName = "finallyVideo_" + getTrip().getId() + ".mp4";
                                        String localVideoPath = recordVideoPath + fileName;
                                        boolean fileExists = FileUtils.isFileExists(localVideoPath);
                                        if (fileExists){
                                            // 分享页视频提示
                                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoTipView.getLayoutParams();
                                            layoutParams.width = SizeUtils.dp2px(  130.8f);
                                            layoutParams.height = SizeUtils.dp2px(  38.4f);
                                            layoutParams.rightMargin = SizeUtils.dp2px(  18f);
                                            videoTipView.setLayoutParams(layoutParams);
                                            SkinResourceLoader.setImage(videoTipView, SkinResourceLoader.getSkin().getGameOverUi().getSummaryPage().getShareTipsCompletedVideo());
                                            videoTipView.clearAnimation();
                                            videoTipView.startAnimation(AnimationHelper.createFadeAnimation(0, 1, 500));
                                        }else {
                                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoTipView.getLayoutParams();
                                            layoutParams.width = SizeUtils.dp2px( 114f);
                                            layoutParams.height = SizeUtils.dp2px(  38.4f);
                                            layoutParams.rightMargin = SizeUtils.dp2px( 18f);
                                            videoTipView.setLayoutParams(layoutParams);
                                            SkinResourceLoader.setImage(videoTipView, SkinResourceLoader.getSkin().getGameOverUi().getSummaryPage().getShareTipsUnCompletedVideo());
                                            videoTipView.clearAnimation();
                                            videoTipView.startAnimation(AnimationHelper.createFadeAnimation(0, 1, 500));
                                        }
                                    }else {
                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoTipView.getLayoutParams();
                                        layoutParams.width = SizeUtils.dp2px(  130.8f);
                                        layoutParams.height = SizeUtils.dp2px(  38.4f);
                                        layoutParams.rightMargin = SizeUtils.dp2px(18f);
                                        videoTipView.setLayoutParams(layoutParams);
                                        SkinResourceLoader.setImage(videoTipView, SkinResourceLoader.getSkin().getGameOverUi().getSummaryPage().getShareTipsCompletedVideo());
                                        videoTipView.clearAnimation();
                                        videoTipView.startAnimation(AnimationHelper.createFadeAnimation(0, 1, 500));
                                    }
                                }
                            });
                            colorAnimator.start();
                            // The listener captures h5Url and tripTitle from this first bind;
                            // later honorary replies do not change them.
                            shareView.setOnClickListener(v -> onShareClicked(viewHolderHeader, h5Url, tripTitle, v));
                        }

                        String stepFormat = String.format("%s %s", titleStep01, titleStep02);
                        viewHolderHeader.stepText.setText(stepFormat);
                        viewHolderHeader.stepDescText.setText(honoraryStep);
                        // In Chinese, titleTime01 comes first, followed by a space only when it is
                        // non-empty, and titleScore01 precedes titleScore02. Other languages
                        // reverse both pairs. Example: titleTime01 "A" and titleTime02 "B" give "A
                        // B" in Chinese and "B A" otherwise.
                        if (LocaleHelper.isChinese()) {
                            viewHolderHeader.speedText.setText(String.format("%s%s",
                                        StringUtils.isEmpty(titleTime01) == true ? titleTime01 : titleTime01 + " ", titleTime02));


                            String scoreFormat = String.format("%s %s", titleScore01, titleScore02);
                            viewHolderHeader.correctText.setText(scoreFormat);
                        }else {
                            viewHolderHeader.speedText.setText(String.format("%s%s", titleTime02 + " ", titleTime01));

                            String scoreFormat = String.format("%s %s", titleScore02, titleScore01);
                            viewHolderHeader.correctText.setText(scoreFormat);
                        }

                        viewHolderHeader.speedDescText.setText(honoraryTime);
                        viewHolderHeader.correctDescText.setText(honoraryScore);
                        viewHolderHeader.certificateNameText.setText(R.string.finishing_comments);
                        viewHolderHeader.certificateText.setText(honoraryText);
                        viewHolderHeader.certificateDateText.setText(honoraryDate);
                        viewHolderHeader.titleView.setText(getTrip().getTitle());
                        viewHolderHeader.locationView.setText(tripTitle);
                        // task_completed is a format string that takes the task count; countTasks
                        // reads as 0 when it is missing.
                        String tripTaskCount = String.format(getString(R.string.task_completed), taskSize);
                        viewHolderHeader.taskView.setText(tripTaskCount);

                        if (!taskListShown) {
                            taskListShown = true;
                            JSONArray tasksJson = jsonObject.optJSONArray("showtasks");
                            // At most nine tasks are kept because addRandomMarkerLayout has anchor
                            // tables only for counts up to nine. For example, 12 tasks keep
                            // indexes 0 to 8.
                            if (tasksJson != null && tasksJson.length() > 0){
                                if (tasksJson!=null && tasksJson.length() > 9) {
                                    JSONArray sub = new JSONArray();
                                    for (int i = 0; i < 9; i++) {
                                        sub.put(tasksJson.opt(i));
                                    }
                                    tasksJson = sub;
                                }
                                JSONArray finalTasksJson = tasksJson;
                                collageBuilder = new ImageLoader();
                                // buildCollage reports each task bitmap with its index. Every
                                // marker is placed with the trimmed length as its count, so the
                                // anchor table matches the number of markers.
                                collageBuilder.buildCollage(tasksJson, (carteBitmaps,pos) -> {
                                    addRandomMarkers(viewHolderHeader, finalTasksJson, carteBitmaps,pos);
                                });
                            }
                            // Shrinks the certificate title until it fits on one line or reaches
                            // 11.5 sp.
                            adjustTextSize(viewHolderHeader.certificateNameText,1,11.5f);
                            viewHolderHeader.medalLayout.startAnimation(AnimationHelper.createFadeAnimation(0, 1, 500));
                            viewHolderHeader.medalLayout.setVisibility(View.VISIBLE);
                            viewHolderHeader.certificateLayout.startAnimation(AnimationHelper.createFadeAnimation(0, 1, 500));
                            viewHolderHeader.certificateLayout.setVisibility(View.VISIBLE);
                            viewHolderHeader.badgeLayout.startAnimation(AnimationHelper.createFadeAnimation(0, 1, 500));
                            viewHolderHeader.badgeLayout.setVisibility(View.VISIBLE);
                            viewHolderHeader.headLayout.startAnimation(AnimationHelper.createFadeAnimation(0, 1, 500));
                            viewHolderHeader.headLayout.setVisibility(View.VISIBLE);
                            shareView.startAnimation(AnimationHelper.createBlinkAnimation(1.0f, 1.3f, 1000));
                            // A non-empty finishBgImgUrl loads that image; a missing or empty
                            // value falls back to the skin's background image.
                            if(jsonObject.has("finishBgImgUrl")){
                                String finishBgImgUrl = jsonObject.optString("finishBgImgUrl");
                                if (!StringUtils.isEmpty(finishBgImgUrl)){
                                    Glide.with(mActivity)
                                            .load(CommonUtil.getImagePath(finishBgImgUrl, null, -1))
                                            .into(viewHolderHeader.finishBgView);
                                }else {
                                    ImageView bac = viewHolderHeader.finishBgView;
                                    SkinBean.GameOverUiBean gameOverUiBean = SkinResourceLoader.getSkin().getGameOverUi();
                                    SkinResourceLoader.setImage(bac, gameOverUiBean.getSummaryPage().getGuijiBac());
                                }
                            }else {
                                ImageView bac = viewHolderHeader.finishBgView;
                                SkinBean.GameOverUiBean gameOverUiBean = SkinResourceLoader.getSkin().getGameOverUi();
                                SkinResourceLoader.setImage(bac, gameOverUiBean.getSummaryPage().getGuijiBac());
                            }
                            viewHolderHeader.reviewLayout.startAnimation(AnimationHelper.createFadeAnimation(0, 1, 500));
                            viewHolderHeader.reviewLayout.setVisibility(View.VISIBLE);

                            int score = jsonObject.optInt("score");
                            // The header's position is 0, so position + 1 passes 1. score is
                            // captured from this first bind.
                            viewHolderHeader.scoreLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (mFragmentAppearListener != null){
                                        mFragmentAppearListener.requestAppear("team_rank_detail",true, false, getMyTeam().getId(), position + 1, score, getMyTeam().getName());
                                    }
                                }
                            });

                            // Time-race trips show spendTime, formatted by formatDurationHms, with
                            // the cost-time label; other trips show the score. This matches the
                            // label chosen in the holder's constructor.
                            if (getTrip().isTimeRace()){
                                int cost = jsonObject.optInt("spendTime");
                                viewHolderHeader.scoreView.setText(StringUtils.formatDurationHms(cost));
                                viewHolderHeader.scoreTextView.setText(R.string.task_cost_time);
                            }else {
                                viewHolderHeader.scoreView.setText(String.valueOf(score));
                                viewHolderHeader.scoreTextView.setText(R.string.task_get_score);
                            }

                            // 创建 HmsBuildBitmapOption 对象，并设置参数
                            try {
                                // Builds a 700 by 700 QR code of h5Url, black on white with a
                                // margin of 2 and error-correction level L, and loads it through
                                // Glide. If encoding throws WriterException, the QR view stays
                                // empty. The code is built once, so it holds the first h5Url.
                                int qrColor = Color.parseColor("#000000");

                                HmsBuildBitmapOption options = new HmsBuildBitmapOption.Creator()
                                        .setBitmapMargin(2)
                                        .setQRErrorCorrection(HmsBuildBitmapOption.ErrorCorrectionLevel.L) // 纠错等级 L
                                        .setBitmapColor(qrColor) // 设置前景色
                                        .setBitmapBackgroundColor(Color.parseColor("#FFFFFFFF")) // 设置背景色
                                        .create();

                                // 生成 QR 码
                                Bitmap srcBitmap = ScanUtil.buildBitmap(h5Url, HmsScanBase.QRCODE_SCAN_TYPE, 700, 700, options);

                                Glide.with(requireActivity())
                                        .load(srcBitmap)
                                        .dontAnimate()
                                        .into(viewHolderHeader.qrCodeView);
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Rank and members bind on every call, even before honorary data exists; without
                // team or trip the rest is skipped.
                TeamInfoBean myTeam = getMyTeam();
                if (myTeam == null || getTrip() == null) {
                    return;
                }

                // Test teams, a rank of -1 and a missing rank all show the over_time string. The
                // label reads final rank once the trip's end time has passed, and current rank
                // when the end time is still ahead or unknown.
                TripRankBean tripRankBean = getTripRank();
                if (tripRankBean != null) {
                    if (myTeam.isTest()){
                        viewHolderHeader.rankView.setText(R.string.over_time);
                    }else {
                        if (tripRankBean.getRank() == -1){
                            viewHolderHeader.rankView.setText(R.string.over_time);
                        }else {
                            viewHolderHeader.rankView.setText(String.valueOf(tripRankBean.getRank()));
                        }
                    }
                    if (getTrip().getEndTime() != null){
                        if (getTrip().getEndTime().before(new Date())) {
                            viewHolderHeader.rankTextView.setText(R.string.final_rank);
                        }else {
                            viewHolderHeader.rankTextView.setText(R.string.current_rank);
                        }
                    }else {
                        viewHolderHeader.rankTextView.setText(R.string.current_rank);
                    }
                } else {
                    viewHolderHeader.rankView.setText(R.string.over_time);
                }

                // Tapping the rank area asks the host to show the "trip_finish" view.
                viewHolderHeader.rankLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mFragmentAppearListener != null) {
                            mFragmentAppearListener.requestAppear("trip_finish", true, false);
                        }
                    }
                });

                // Saving goes through the storage permission request in requestStoragePermission.
                viewHolderHeader.saveCertificateIcon.setOnClickListener(v->{
                    requestStoragePermission(viewHolderHeader,v);
                });

                // All three avatar slots are hidden first, so a smaller team on a rebind leaves no
                // stale avatars visible.
                for (ImageView imageView : viewHolderHeader.memberViews) {
                    imageView.setVisibility(View.GONE);
                }

                // Moves the current user to the front by removing any entry equal to them and
                // inserting them at index 0. This changes the team's own member list in place.
                List<UserInfoBean> men = myTeam.hasMembers;
                if (men != null) {
                    men.remove(UserInfoBean.getMyInfo());
                    men.add(0, UserInfoBean.getMyInfo());

                    for (int i = 0; i < men.size(); i++) {
                        // Both checks end the loop at index 3, so at most three avatars show, the
                        // current user first. With five members, indexes 0 to 2 are shown.
                        if (i == 3 && men.size() > 4) {
                            break;
                        }
                        if (i >= viewHolderHeader.memberViews.size()) {
                            break;
                        }

                        UserInfoBean user = men.get(i);
                        ImageView imageView = viewHolderHeader.memberViews.get(i);
                        imageView.setVisibility(View.VISIBLE);
                        // Glide caches both source and result on disk and shows the default head
                        // while the avatar loads.
                        Glide.with(mActivity)
                                .load(CommonUtil.getMainLandImagePath(user.getAvatar(), null, -1))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .dontAnimate()
                                .dontTransform()
                                .placeholder(R.drawable.ic_default_head)
                                .into(imageView);
                    }
                }

            } else {
                // Media rows map to mediaPaths[position - 1].
                ViewHolder viewHolder = (ViewHolder) vh;
                String imagePath = mediaPaths.get(position - 1);
                if (!StringUtils.isEmpty(imagePath)) {
                    if (StringUtils.isImageFile(imagePath)) {
                        // The view's tag remembers the loaded path, so a rebind with the same path
                        // neither reloads the image nor resets its listener.
                        if (viewHolder.pictureView.getTag() == null || !viewHolder.pictureView.getTag().equals(imagePath)) {
                            viewHolder.pictureView.setTag(imagePath);
                            viewHolder.videoView.setVisibility(View.GONE);
                            viewHolder.pictureView.setVisibility(View.VISIBLE);
                            viewHolder.placeholderLayout.setVisibility(View.GONE);
                            viewHolder.pictureView.setBackgroundColor(getResources().getColor(R.color.white));
                            CommonUtil.showNetImageWithListener(getContext(), getTrip(), viewHolder.pictureView,R.drawable.place_holder_big, imagePath, new CommonUtil.ImageLoadListener(){
                                @Override
                                public void onLoaded(int width, int height) {
                                    ViewGroup.LayoutParams layoutParams = viewHolder.pictureView.getLayoutParams();
                                    // Portrait images get a fixed height of 1600 px; landscape
                                    // images keep the current layout height.
                                    if (width<height) {
                                        layoutParams.height = 1600;
                                    }
                                    viewHolder.pictureView.setLayoutParams(layoutParams);
                                }
                            });
                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    PopupUtils.showSingleImage(mActivity, viewHolder.pictureView, imagePath, getTrip()==null?0:getTrip().getMyTripModelId());
                                }
                            });
                        }
                    } else if (StringUtils.isVideoFile(imagePath)) {
                        // Clearing the picture tag makes the image load again if this holder later
                        // shows a picture.
                        viewHolder.pictureView.setTag(null);
                        if (viewHolder.videoView.getTag() == null || !viewHolder.videoView.getTag().equals(imagePath)) {
                            viewHolder.videoView.setTag(imagePath);
                            viewHolder.videoView.setVisibility(View.VISIBLE);
                            viewHolder.pictureView.setVisibility(View.GONE);
                            viewHolder.placeholderLayout.setVisibility(View.GONE);
                            File file = new File(imagePath);
                            String videoUrl = imagePath;
                            // A path that is not an existing local file is treated as remote:
                            // CommonUtil.getImagePath builds its full URL, and the result goes
                            // through GameActivity's proxy.
                            if (!file.exists() || !file.isFile()) {
                                videoUrl = GameActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(imagePath, null, -1));
                            }
                            // The poster is read on a background thread as the sync frame nearest
                            // to 1000 microseconds, then posted to the video view and loaded into
                            // posterImageView. The retriever is released in finally whether or not
                            // the read worked.
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            String tempVideoUrl = videoUrl;
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        retriever.setDataSource(tempVideoUrl);
                                        // 获取视频首帧
                                        Bitmap bitmap = retriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                                        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                                        viewHolder.videoView.post(() -> {
                                            showPoster(drawable, viewHolder);
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ToastHelper.show(getString(R.string.error_video_uri));
                                    } finally {
                                        retriever.release();
                                    }
                                }

                                private void showPoster(Drawable resource, ViewHolder holder) {
                                    Glide.with(mActivity)
                                            .load(resource)
                                            .into(holder.videoView.posterImageView);
                                }
                            }.start();

                            // The player is set up at once with the local path or proxy URL while
                            // the poster loads in parallel, and JZMediaExo is set as its media
                            // interface.
                            viewHolder.videoView.setUp(videoUrl, "");
                            viewHolder.videoView.setMediaInterface(JZMediaExo.class);
                            viewHolder.contentBacLayout.setBackgroundColor(getResources().getColor(R.color.white));
                        }
                    }
                } else {
                    // An empty path shows the placeholder and a toast each time the row binds.
                    viewHolder.videoView.setVisibility(View.GONE);
                    viewHolder.pictureView.setVisibility(View.GONE);
                    viewHolder.placeholderLayout.setVisibility(View.VISIBLE);
                    ToastHelper.show(getString(R.string.error_resource));
                    viewHolder.contentBacLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    viewHolder.placeholderIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            long currentTimeMillis = System.currentTimeMillis();
                            //通过时间差，限制频繁操作
                            if (currentTimeMillis - lastRetryTime >= 2000) {
                                // A tap sends a new media request only when 2000 ms have passed
                                // since the last retry and that request has answered. Example:
                                // after a retry at t = 0 ms, a tap at 1500 is ignored, and a tap
                                // at 2500 works only if a reply or error for the first request has
                                // come back.
                                if (retryAllowed) {
                                    HttpRequestHelper.getInstance().getTeamDataMediaReview(getTrip(), getMyTeam(), CompleteOfficialTripBottomFragment.this);
                                    lastRetryTime = currentTimeMillis;
                                    retryAllowed = false;
                                }
                            }
                        }
                    });
                }
            }
        }

        /**
         * View type 0 inflates the header layout; any other type inflates the media item layout.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_official_complete_header_item, parent, false);
                return new ViewHolderHeader(headerView);
            } else {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_official_complete_item, parent, false);
                return new ViewHolder(itemView);
            }
        }

        // 逐步缩小字号，直到行数不超过 maxLines 或到达最小字号 minTextSize（sp）
        private void adjustTextSize(TextView textView, int maxLines, float minTextSize) {
            // Posted so the view has a width. Each step lowers the size by 1 px on a copy of the
            // paint and measures again with StaticLayout. Example at density 2: 14 sp is 28 px and
            // the 11.5 sp floor is 23 px, so at most five steps run. Math.max keeps the final size
            // from going below the floor.
            textView.post(() -> {
                int availableWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                float textSize = textView.getTextSize();
                float minTextSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, minTextSize, textView.getResources().getDisplayMetrics());

                TextPaint textPaint = new TextPaint(textView.getPaint());
                String text = textView.getText().toString();

                StaticLayout staticLayout = new StaticLayout(text, textPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                while (staticLayout.getLineCount() > maxLines && textSize > minTextSizePx) {
                    textSize--;
                    textPaint.setTextSize(textSize);
                    staticLayout = new StaticLayout(text, textPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                }

                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(textSize, minTextSizePx));
            });
        }

        /**
         * Requests a bitmap sized to the avatar view and center-cropped, then replaces the plain
         * bitmap set by super.setResource with a circular RoundedBitmapDrawable. It is called from
         * a post in the bind, so width and height are laid-out values.
         */
        private void loadAvatar(ViewHolderHeader viewHolderHeader) {
            int width = viewHolderHeader.userAvatarView.getWidth();
            int height = viewHolderHeader.userAvatarView.getHeight();

            // 使用 Glide 加载图片并动态调整大小
            Glide.with(mActivity)
                    .asBitmap()
                    .load(CommonUtil.getMainLandImagePath(UserInfoBean.getMyInfo().getAvatar(), null, -1))
                    .override(width, height) // 根据实际尺寸调整图片分辨率
                    .centerCrop()
                    .into(new BitmapImageViewTarget(viewHolderHeader.userAvatarView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            super.setResource(resource);
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(mActivity.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            viewHolderHeader.userAvatarView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }

        /**
         * Passes the trimmed task count as size and the collage index as pos.
         */
        private void addRandomMarkers(@NonNull ViewHolderHeader viewHolderHeader, JSONArray finalTasksJson, Bitmap carteBitmaps, int pos) {
            addRandomMarkerLayout(viewHolderHeader.reviewLayout, carteBitmaps, finalTasksJson.length(), pos);
        }

        /**
         * Ignores taps within 800 ms of the previous one, logs behaviour 6, then opens shareDialog
         * with the upload status read from UploadFinishRecordFileService at tap time.
         */
        private void onShareClicked(ViewHolderHeader viewHolderHeader, String h5Url, String tripTitle, View v) {
            if (ClickUtils.isFastClick(v, 800)){
                return;
            }
            finishLog(6);
            UploadStatus uploadStatus = UploadFinishRecordFileService.getUploadStatus(mActivity);
            shareDialog(viewHolderHeader.modifyRecordView, viewHolderHeader.reviewIcon, viewHolderHeader.shareLayout, viewHolderHeader.bacLayout,uploadStatus, h5Url, tripTitle);
        }

        // 申请存储权限后，将证书区域保存到相册
        private void requestStoragePermission(ViewHolderHeader viewHolderHeader, View v) {
            XXPermissions.with(mActivity)
                    .permission("android.permission.READ_EXTERNAL_STORAGE")
                    .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                    .request(new OnPermissionCallback() {
                        // Saving runs only when every requested permission was granted, and a
                        // partial grant does nothing. On denial the library's default runs first
                        // and then the app's refusal dialog is shown.
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (!all) {
                                return;
                            }
                            // The tapped save icon is hidden during capture so it stays out of the
                            // saved image, and it is shown again afterwards.
                            saveLayoutWithCallbacks(viewHolderHeader.certificateLayout, v, new SaveCallback() {
                                @Override
                                public void onPreSave() {
                                    v.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onPostSave(boolean success) {
                                    v.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            OnPermissionCallback.super.onDenied(permissions, never);
                            PopupUtils.showPermissionRefuseDialog(mActivity, permissions,never);
                        }
                    });
        }

        /**
         * Holds the header views. The constructor applies skin styles and sizes once per holder,
         * reads the trip and team at that moment for the team name and the score and rank areas,
         * and wires the review and record buttons.
         */
        public class ViewHolderHeader extends RecyclerView.ViewHolder {
            final RoundImageView userAvatarView;
            final ImageView modifyRecordView;
            final TextView userNameView;
            final TextView teamNameView;
            final ImageView titleIconView;
            final ImageView locationIconView;
            final ImageView taskIconView;
            final TextView titleView;
            final TextView locationView;
            final TextView taskView;
            final TextView scoreView;
            final TextView rankView;
            final List<ImageView> memberViews;
            final RelativeLayout bacLayout;
            final RelativeLayout headLayout;
            final RelativeLayout certificateLayout;
            final TextView stepText;
            final TextView speedText;
            final TextView correctText;
            final TextView stepDescText;
            final TextView speedDescText;
            final TextView correctDescText;
            final TextView certificateText;
            final TextView certificateNameText;
            final TextView certificateDateText;
            final ImageView reviewIcon;
            final RelativeLayout shareLayout;
            final RelativeLayout reviewLayout;
            final RelativeLayout scoreLayout;
            final RelativeLayout rankLayout;
            final RelativeLayout medalLayout;
            final RelativeLayout badgeLayout;
            final ImageView guijiView;
            final RoundImageView finishBgView;
            final RoundImageView qrCodeView;
            final ImageView fingerView;
            final ImageView speedIcon;
            final ImageView stepIcon;
            final ImageView correctIcon;
            final ImageView badgeIconBg;
            final TextView longPressOcrText;
            final TextView tipTextView;
            final TextView scoreTextView;
            final TextView rankTextView;
            final TextView certificateBottomText;
            final ImageView saveCertificateIcon;
            final ImageView scoreIcon;
            final ImageView rankIcon;
            final ImageView scoreArrowIcon;
            final ImageView rankArrowIcon;
            final TextView activityAlbumTitleText;
            final View itemView;

            @Override
            public String toString() {
                return super.toString();
            }

            public ViewHolderHeader(View itemView) {
                super(itemView);
                this.itemView = itemView;
                this.shareLayout = itemView.findViewById(R.id.shareRl);
                this.qrCodeView = itemView.findViewById(R.id.iv_qr_code);
                this.fingerView = itemView.findViewById(R.id.fingerIv);
                this.longPressOcrText = itemView.findViewById(R.id.longPressOCRTv);
                this.tipTextView = itemView.findViewById(R.id.ta_tv);
                this.finishBgView = itemView.findViewById(R.id.finishBgIv);
                this.guijiView = itemView.findViewById(R.id.guijiIv);
                this.reviewLayout = itemView.findViewById(R.id.reviewRl);
                this.userAvatarView = itemView.findViewById(R.id.user_avatar);
                this.modifyRecordView = itemView.findViewById(R.id.modifyRecordIv);
                this.userNameView = itemView.findViewById(R.id.user_name);
                this.teamNameView = itemView.findViewById(R.id.tv_team_name);
                this.titleIconView = itemView.findViewById(R.id.title_iv);
                this.locationIconView = itemView.findViewById(R.id.location_iv);
                this.taskIconView = itemView.findViewById(R.id.task_iv);
                this.titleView = itemView.findViewById(R.id.title_tv);
                this.locationView = itemView.findViewById(R.id.location_tv);
                this.taskView = itemView.findViewById(R.id.task_tv);

                this.scoreView = itemView.findViewById(R.id.score);
                this.rankView = itemView.findViewById(R.id.rank);
                ImageView memberView1 = itemView.findViewById(R.id.team_member_1);
                ImageView memberView2 = itemView.findViewById(R.id.team_member_2);
                ImageView memberView3 = itemView.findViewById(R.id.team_member_3);
                this.memberViews = new ArrayList<>();
                this.memberViews.add(memberView1);
                this.memberViews.add(memberView2);
                this.memberViews.add(memberView3);

                this.scoreLayout = itemView.findViewById(R.id.score_layer);
                this.rankLayout = itemView.findViewById(R.id.rank_layer);
                this.rankTextView = itemView.findViewById(R.id.rank_text);
                this.scoreTextView = itemView.findViewById(R.id.score_text);

                this.medalLayout = itemView.findViewById(R.id.medalLl);
                this.bacLayout = itemView.findViewById(R.id.bacRl);
                this.headLayout = itemView.findViewById(R.id.headRl);
                this.certificateLayout = itemView.findViewById(R.id.certificateRl);
                this.certificateBottomText = itemView.findViewById(R.id.certificateBottomTv);

                this.reviewIcon = itemView.findViewById(R.id.reviewIv);
                this.stepText = itemView.findViewById(R.id.stepTv);
                this.speedText = itemView.findViewById(R.id.speedTv);
                this.correctText = itemView.findViewById(R.id.correctTv);

                this.stepIcon = itemView.findViewById(R.id.stepIv);
                this.speedIcon = itemView.findViewById(R.id.speedIv);
                this.correctIcon = itemView.findViewById(R.id.correctIv);

                this.stepDescText = itemView.findViewById(R.id.stepDesc);
                this.speedDescText = itemView.findViewById(R.id.speedDesc);
                this.correctDescText = itemView.findViewById(R.id.correctDesc);
                this.certificateText = itemView.findViewById(R.id.certificateTv);
                this.badgeIconBg = itemView.findViewById(R.id.badgeIconBac);

                this.certificateNameText = itemView.findViewById(R.id.certificateNameTv);
                this.certificateDateText = itemView.findViewById(R.id.certificateDateTv);
                this.saveCertificateIcon = itemView.findViewById(R.id.saveCertificateIv);
                this.badgeLayout = itemView.findViewById(R.id.badgeRl);
                this.scoreIcon = itemView.findViewById(R.id.scoreIv);
                this.rankIcon = itemView.findViewById(R.id.rankIv);
                this.scoreArrowIcon = itemView.findViewById(R.id.scoreArrowIv);
                this.rankArrowIcon = itemView.findViewById(R.id.rankArrowIv);

                this.activityAlbumTitleText = itemView.findViewById(R.id.activityAlbumTitleTv);

                SkinBean.GameOverUiBean gameOverUiBean = SkinResourceLoader.getSkin().getGameOverUi();
                SkinBean.GameOverUiBean.ShareUi.PictureShareUi pictureShareUi = gameOverUiBean.getShareUi().getPictureShareUi();
                SkinResourceLoader.setBackground(bacLayout, gameOverUiBean.getSummaryPage().getCompleteBac());
                SkinResourceLoader.setImage(fingerView, pictureShareUi.getFingerIcon());
                SkinResourceLoader.setTextStyle(longPressOcrText, pictureShareUi.getLongPressOCRText().getTextType(), pictureShareUi.getLongPressOCRText().getTextColor());
                SkinResourceLoader.setTextStyle(tipTextView, pictureShareUi.getLongPressCompleteContentText().getTextType(), pictureShareUi.getLongPressCompleteContentText().getTextColor());
                SkinResourceLoader.setImage(badgeIconBg, gameOverUiBean.getSummaryPage().getCompleteTimeTextBac());
                SkinResourceLoader.setImage(titleIconView, gameOverUiBean.getSummaryPage().getTripTitleSmallIcon());
                SkinResourceLoader.setImage(locationIconView, gameOverUiBean.getSummaryPage().getTripLocationSmallIcon());
                SkinResourceLoader.setImage(taskIconView, gameOverUiBean.getSummaryPage().getTripTaskSmallIcon());
                SkinResourceLoader.setTextStyle(userNameView, gameOverUiBean.getSummaryPage().getUserNameText().getTextType(), gameOverUiBean.getSummaryPage().getUserNameText().getTextColor());
                SkinResourceLoader.setTextStyle(teamNameView, gameOverUiBean.getSummaryPage().getTeamNameText().getTextType(), gameOverUiBean.getSummaryPage().getTeamNameText().getTextColor());
                SkinResourceLoader.setTextStyle(titleView, gameOverUiBean.getSummaryPage().getTripLocationTaskText().getTextType(), gameOverUiBean.getSummaryPage().getTripLocationTaskText().getTextColor());
                SkinResourceLoader.setTextStyle(locationView, gameOverUiBean.getSummaryPage().getTripLocationTaskText().getTextType(), gameOverUiBean.getSummaryPage().getTripLocationTaskText().getTextColor());
                SkinResourceLoader.setTextStyle(taskView, gameOverUiBean.getSummaryPage().getTripLocationTaskText().getTextType(), gameOverUiBean.getSummaryPage().getTripLocationTaskText().getTextColor());
                SkinResourceLoader.setImage(guijiView, gameOverUiBean.getSummaryPage().getGuiji());
                SkinResourceLoader.setImage(reviewIcon, gameOverUiBean.getSummaryPage().getGuijiBtnIcon());
                SkinResourceLoader.setImage(saveCertificateIcon, gameOverUiBean.getSummaryPage().getCertificateDownLoadIcon());
                SkinResourceLoader.setImage(scoreIcon, gameOverUiBean.getSummaryPage().getScoreIcon());
                SkinResourceLoader.setImage(rankIcon, gameOverUiBean.getSummaryPage().getRankIcon());
                SkinResourceLoader.setImage(scoreArrowIcon, gameOverUiBean.getSummaryPage().getScoreDetail());
                SkinResourceLoader.setImage(rankArrowIcon, gameOverUiBean.getSummaryPage().getRankDetail());
                // The skin's QR background colour must be a string that Color.parseColor accepts;
                // otherwise parseColor throws IllegalArgumentException here.
                GradientDrawable shareBgDrawable = (GradientDrawable) ContextCompat.getDrawable(mActivity, R.drawable.share_rl_bac);
                if (shareBgDrawable != null) {
                    shareBgDrawable.setColor(Color.parseColor(gameOverUiBean.getShareUi().getPictureShareUi().getQrCodeBacColor()));
                    shareLayout.setBackground(shareBgDrawable);
                }

                SkinResourceLoader.setTextStyle(speedDescText, gameOverUiBean.getSummaryPage().getBadgeNameText().getTextType(), gameOverUiBean.getSummaryPage().getBadgeNameText().getTextColor());
                SkinResourceLoader.setTextStyle(correctDescText, gameOverUiBean.getSummaryPage().getBadgeNameText().getTextType(), gameOverUiBean.getSummaryPage().getBadgeNameText().getTextColor());
                SkinResourceLoader.setTextStyle(stepDescText, gameOverUiBean.getSummaryPage().getBadgeNameText().getTextType(), gameOverUiBean.getSummaryPage().getBadgeNameText().getTextColor());
                SkinResourceLoader.setTextStyle(speedText, gameOverUiBean.getSummaryPage().getBadgeConditionNameText().getTextType(), gameOverUiBean.getSummaryPage().getBadgeConditionNameText().getTextColor());
                SkinResourceLoader.setTextStyle(correctText, gameOverUiBean.getSummaryPage().getBadgeConditionNameText().getTextType(), gameOverUiBean.getSummaryPage().getBadgeConditionNameText().getTextColor());
                SkinResourceLoader.setTextStyle(stepText, gameOverUiBean.getSummaryPage().getBadgeConditionNumberText().getTextType(), gameOverUiBean.getSummaryPage().getBadgeConditionNumberText().getTextColor());
                SkinResourceLoader.setTextStyle(certificateNameText, gameOverUiBean.getSummaryPage().getCertificateTitleText().getTextType(), gameOverUiBean.getSummaryPage().getCertificateTitleText().getTextColor());
                SkinResourceLoader.setTextStyle(certificateText, gameOverUiBean.getSummaryPage().getCertificateText().getTextType(), gameOverUiBean.getSummaryPage().getCertificateText().getTextColor());
                SkinResourceLoader.setTextStyle(certificateDateText, gameOverUiBean.getSummaryPage().getCompleteTimeText().getTextType(), gameOverUiBean.getSummaryPage().getCompleteTimeText().getTextColor());
                SkinResourceLoader.setTextStyle(certificateBottomText, gameOverUiBean.getSummaryPage().getCertificateText().getTextType(), gameOverUiBean.getSummaryPage().getCertificateText().getTextColor());

                // The team name, score label and rank area are set once here from the trip and
                // team as they are at creation. A trip without charts hides the rank area and uses
                // the long score background.
                TripBean tripBean = getTrip();
                TeamInfoBean teamInfoBean = getMyTeam();
                if (teamInfoBean != null) {
                    teamNameView.setText(teamInfoBean.getName());
                }else {
                    teamNameView.setText("");
                }
                if (tripBean != null) {
                    if (tripBean.isTimeRace()){
                        scoreTextView.setText(R.string.task_cost_time);
                    }else {
                        scoreTextView.setText(R.string.task_get_score);
                    }
                    if (tripBean.isShowCharts()){
                        rankLayout.setVisibility(View.VISIBLE);
                        SkinResourceLoader.setBackground(scoreLayout, SkinResourceLoader.getSkin().getGameOverUi().getSummaryPage().getScoreBac());
                        SkinResourceLoader.setBackground(rankLayout, SkinResourceLoader.getSkin().getGameOverUi().getSummaryPage().getRankBac());
                    }else {
                        SkinResourceLoader.setBackground(scoreLayout, SkinResourceLoader.getSkin().getGameOverUi().getSummaryPage().getScoreLongBac());
                        rankLayout.setVisibility(View.GONE);
                    }
                }
                SkinResourceLoader.setTextStyle(scoreTextView, gameOverUiBean.getSummaryPage().getScoreTitleText().getTextType(), gameOverUiBean.getSummaryPage().getScoreTitleText().getTextColor());
                SkinResourceLoader.setTextStyle(scoreView, gameOverUiBean.getSummaryPage().getScoreNumText().getTextType(), gameOverUiBean.getSummaryPage().getScoreNumText().getTextColor());
                SkinResourceLoader.setTextStyle(rankTextView, gameOverUiBean.getSummaryPage().getRankTitleText().getTextType(), gameOverUiBean.getSummaryPage().getRankTitleText().getTextColor());
                SkinResourceLoader.setTextStyle(rankView, gameOverUiBean.getSummaryPage().getRankNumText().getTextType(), gameOverUiBean.getSummaryPage().getRankNumText().getTextColor());


                SkinResourceLoader.setTextStyle(activityAlbumTitleText, gameOverUiBean.getSummaryPage().getActivityAlbumTitleText().getTextType(), gameOverUiBean.getSummaryPage().getActivityAlbumTitleText().getTextColor());
                SkinResourceLoader.setImage(modifyRecordView, SkinResourceLoader.getSkin().getGameOverUi().getSummaryPage().getModifyXtgRecordImagePath());

                // 布局宽度
                // 宽度：屏宽 90.4%；落在 [428dp, 713dp] 内时取 428dp，超过 713dp 时取其 60%
                int layoutWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
                final int MIN_WIDTH_DP   = 428;
                final int MAX_WIDTH_DP   = 713;

                int minWidthPx = XPopupUtils.dp2px(mActivity, (float) MIN_WIDTH_DP);
                int maxWidthPx = XPopupUtils.dp2px(mActivity, (float) MAX_WIDTH_DP);

                if (layoutWidth >= minWidthPx && layoutWidth <= maxWidthPx) {
                    layoutWidth = minWidthPx;
                } else if (layoutWidth > maxWidthPx) {
                    layoutWidth = (int) (layoutWidth * 0.6);
                }

                // Each header part is sized as a fraction of layoutWidth. With 856 px, bacRl is
                // 856 by 1914, reviewRl is 744 by 558 and guijiView is 466 by 231.
                ViewSizeUtil.setSize(guijiView, (int) (layoutWidth * 0.545), (int) (layoutWidth * 0.27));
                ViewSizeUtil.setSize(itemView.findViewById(R.id.rootViewBacLl), layoutWidth, 0);
                ViewSizeUtil.setSize(itemView.findViewById(R.id.bacRl),  layoutWidth, (int) (layoutWidth * 2.236));
                ViewSizeUtil.setSize(itemView.findViewById(R.id.reviewRl),(int) (layoutWidth * 0.87), (int) (layoutWidth * 0.6525));
                ViewSizeUtil.setSize(itemView.findViewById(R.id.headRl), (int) (layoutWidth * 0.87), (int) (layoutWidth * 0.382));
                ViewSizeUtil.setSize(itemView.findViewById(R.id.user_avatar), (int) (layoutWidth * 0.29), (int) (layoutWidth * 0.382));
                ViewSizeUtil.setSize(itemView.findViewById(R.id.medalLl), (int) (layoutWidth * 0.9677), (int) (layoutWidth * 0.43869));
                RelativeLayout.LayoutParams guijiLayoutParams = (RelativeLayout.LayoutParams) guijiView.getLayoutParams();
                guijiLayoutParams.topMargin = (int) (layoutWidth * 0.16);
                guijiView.setLayoutParams(guijiLayoutParams);
                RelativeLayout.LayoutParams certificateNamelayoutParams = (RelativeLayout.LayoutParams)certificateNameText.getLayoutParams();
                int topMargin = 0 * (int) (layoutWidth * 0.55);
                certificateNamelayoutParams.topMargin = topMargin;
                certificateNamelayoutParams.leftMargin = certificateNamelayoutParams.rightMargin = (int) (layoutWidth * 0.26);
                certificateNameText.setLayoutParams(certificateNamelayoutParams);

                RelativeLayout.LayoutParams reviewTxtlayoutParams = (RelativeLayout.LayoutParams)certificateText.getLayoutParams();
                reviewTxtlayoutParams.topMargin = (int) (layoutWidth * 0.03);
                certificateText.setLayoutParams(reviewTxtlayoutParams);

                // Logs behaviour 5 and posts a CloudEvent with the finishVideoUrl that is current
                // at tap time.
                reviewIcon.setOnClickListener(v -> {
                    finishLog(5);
                    EventBus.getDefault().post(new CloudEvent(false,finishVideoUrl,2));
                });

                modifyRecordIconOnClick(modifyRecordView);
            }

            /**
             * Opens XtgRecordActivity with isBack set to true and replaces the default transition
             * with a slide-in from the right.
             */
            private void modifyRecordIconOnClick(ImageView modifyRecordView) {
                modifyRecordView.setOnClickListener(v -> {
                    Intent intent = new Intent(mActivity, XtgRecordActivity.class);
                    intent.putExtra("isBack", true);
                    startActivity(intent);
                    // 设置转场动画
                    mActivity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
                });
            }
        }

        /**
         * Holds a media row, whose width follows the same rule as the header.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            final RelativeLayout contentBacLayout;
            final ImageView pictureView;
            final TaskDetailJzvdStd videoView;
            final RelativeLayout placeholderLayout;
            final ImageView placeholderIcon;
            final View itemView;

            public ViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                this.contentBacLayout = itemView.findViewById(R.id.contentBacRl);
                this.pictureView = itemView.findViewById(R.id.picture);
                this.videoView = itemView.findViewById(R.id.jz_video);
                this.placeholderLayout = itemView.findViewById(R.id.placeholderRl);
                this.placeholderIcon = itemView.findViewById(R.id.placeholderIv);

                // 定义常量，用于最小和最大宽度
                // 宽度：屏宽 90.4%；落在 [428dp, 713dp] 内时取 428dp，超过 713dp 时取其 60%
                int layoutWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
                final int MIN_WIDTH_DP   = 428;
                final int MAX_WIDTH_DP   = 713;

                int minWidthPx = XPopupUtils.dp2px(mActivity, (float) MIN_WIDTH_DP);
                int maxWidthPx = XPopupUtils.dp2px(mActivity, (float) MAX_WIDTH_DP);

                if (layoutWidth >= minWidthPx && layoutWidth <= maxWidthPx) {
                    layoutWidth = minWidthPx;
                } else if (layoutWidth > maxWidthPx) {
                    layoutWidth = (int) (layoutWidth * 0.6);
                }

                ViewSizeUtil.setSize(itemView.findViewById(R.id.rootViewBacLl), layoutWidth, 0);
                // The video and placeholder are 0.513 of the row width tall; for example, an 856
                // px row gives 439 px.
                int height = (int) (layoutWidth * 0.513);
                ViewSizeUtil.setSize(videoView, layoutWidth, height);
                ViewSizeUtil.setSize(placeholderLayout, layoutWidth, height);
            }
        }
    }

    /**
     * Opens the share flow for the final video's upload status. A network listener is swapped in
     * first: a disconnect while the uploading popup shows closes it and reopens this flow 300 ms
     * later with a freshly read status. Finished or not-started uploads ask for storage permission
     * and then upload the video or render the share image. The uploading states show progress, and
     * a failed upload shows a retry popup.
     */
    private void shareDialog(ImageView modifyView, ImageView reviewIcon, RelativeLayout shareLayout, RelativeLayout bacLayout,UploadStatus uploadStatus, String shareUrl, String poiName) {
        NetworkUtils.OnNetworkStatusChangedListener networkListener = new NetworkUtils.OnNetworkStatusChangedListener() {
            @Override
            public void onDisconnected() {
                if (uploadingPopup != null && uploadingPopup.isShow()){
                    uploadingPopup.dismiss();
                    reviewIcon.postDelayed(() -> {
                        UploadStatus uStatus = UploadFinishRecordFileService.getUploadStatus(mActivity);
                        shareDialog(modifyView, reviewIcon, shareLayout, bacLayout, uStatus, shareUrl, poiName);
                    }, 300);

                }
            }
            @Override
            public void onConnected(NetworkUtils.NetworkType networkType) {
            }
        };
        // Keeps one listener registered: the previous one is removed before the new one is added,
        // and onDestroyView removes the last.
        if (shareNetworkListener != null) {
            NetworkUtils.unregisterNetworkStatusChangedListener(shareNetworkListener);
        }
        shareNetworkListener = networkListener;
        NetworkUtils.registerNetworkStatusChangedListener(networkListener);
        switch (uploadStatus){
            case SUCCESS:
            case NOT_STARTED:
                XXPermissions.with(mActivity)
                        .permission("android.permission.READ_EXTERNAL_STORAGE")
                        .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (all) {
                                }else {
                                    return;
                                }
                                // With no uploaded video, an existing local final video starts the
                                // upload service with the trip, team and storage settings and
                                // isStartRecord false; otherwise a CloudEvent is posted with the
                                // empty URL.
                                if (StringUtils.isEmpty(finishVideoUrl)){
                                    String recordVideoPath = mActivity.getExternalFilesDir("record").getPath() +"/";
                                    String fileName = "finallyVideo_" + getTrip().getId() + ".mp4";
                                    String localVideoPath = recordVideoPath  + fileName;
                                    boolean fileExists = FileUtils.isFileExists(localVideoPath);
                                    if (fileExists){
                                        // 首次分享，启动服务上传 FinallyVideo
                                        Intent intent = new Intent(mActivity, UploadFinishRecordFileService.class);
                                        intent.putExtra("filePath",localVideoPath);
                                        intent.putExtra("tripId",getTrip().getId());
                                        intent.putExtra("teamId", getMyTeam().getId());
                                        intent.putExtra("ossUrl", getTrip().getOssUrl());
                                        intent.putExtra("endPoint", getTrip().getEndPoint());
                                        intent.putExtra("bucketName",getTrip().getBucketName());
                                        intent.putExtra("isStartRecord",false);
                                        mActivity.startService(intent);
                                    }else {
                                        EventBus.getDefault().post(new CloudEvent(true,finishVideoUrl,1));
                                    }
                                }else {
                                    // With an uploaded video, the buttons are hidden and the QR
                                    // area is shown, so the rendered image carries the QR code
                                    // instead of the buttons. showShareResult undoes this when
                                    // rendering ends.
                                    mDialog = DialogHelper.getInstance().getLoadingDialog(getContext());
                                    mDialog.show();
                                    ToastHelper.show(getString(R.string.sharing_image));
                                    modifyView.setVisibility(View.GONE);
                                    reviewIcon.setVisibility(View.GONE);
                                    shareLayout.setVisibility(View.VISIBLE);
                                    String resourcePath = mActivity.getExternalFilesDir("resource").getPath() +"/";
                                    // Example for trip 42: resource/42/sharePic.png under the
                                    // app's external files. Any older file is deleted first, so
                                    // only this render's output can end up there.
                                    String shareFilePath = resourcePath + getTrip().getId() + "/"
                                            + "sharePic" + ".png";
                                    if (FileUtils.isFileExists(shareFilePath)) {
                                        FileUtils.delete(shareFilePath);
                                    }
                                    // The lambda runs on the main thread after the background
                                    // render, which lets showShareResult touch views.
                                    saveLayoutAsync(bacLayout, shareFilePath, result ->{
                                        showShareResult(modifyView, reviewIcon, shareLayout, shareUrl, poiName, result);
                                    });
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                                PopupUtils.showPermissionRefuseDialog(mActivity, permissions,never);
                            }

                            // Restores the buttons, hides the QR area and closes the loading
                            // dialog. If the image was saved, it opens GameOverShareBottomDialog
                            // when finishVideoUrl is set and posts a CloudEvent when the URL has
                            // become empty; if saving failed, it shows an error toast.
                            private void showShareResult(ImageView modifyView, ImageView reviewIcon, RelativeLayout shareLayout, String shareUrl, String poiName, boolean success) {
                                modifyView.setVisibility(View.VISIBLE);
                                reviewIcon.setVisibility(View.VISIBLE);
                                shareLayout.setVisibility(View.GONE);
                                if (mDialog != null && mDialog.isShow()){
                                    mDialog.dismiss();
                                }
                                if (success) {
                                    if (StringUtils.isEmpty(finishVideoUrl)) {
                                        EventBus.getDefault().post(new CloudEvent(true, finishVideoUrl, 1));
                                    } else {
                                        GameOverShareBottomDialog shareBottomDialog = new GameOverShareBottomDialog((FragmentActivity) mActivity, finishVideoUrl, shareUrl, poiName, getTrip().getTitle(),
                                                getTrip().getId(), getMyTeam().getId());
                                        shareBottomDialog.show();
                                    }
                                } else {
                                    ToastUtils.showShort(getString(R.string.sharing_error));
                                }
                            }
                        });
                break;
            case UPLOADING_ALI_STS:
            case UPLOADING_UPLOAD_FILE:
            case UPLOADING_UPLOAD_URL:
                // Full-screen popup with no animation, whose text and background come from the
                // skin.
                uploadingPopup = (LoadingPopupView) new XPopup.Builder(mActivity)
                        .popupWidth(ScreenUtils.getScreenWidth())
                        .maxWidth(ScreenUtils.getScreenWidth())
                        .popupHeight(ScreenUtils.getScreenHeight())
                        .maxHeight(ScreenUtils.getScreenHeight())
                        .dismissOnBackPressed(true)
                        .dismissOnTouchOutside(false)
                        .isRequestFocus(true)
                        .isViewMode(false)
                        .popupAnimation(PopupAnimation.NoAnimation)
                        .asLoading(null, R.layout.uploading_file_layout)
                        .show();
                TextView loadingFileTv = uploadingPopup.findViewById(R.id.loadingFileTv);
                SkinBean.GameOverUiBean gameOverUiBean = SkinResourceLoader.getSkin().getGameOverUi();
                SkinResourceLoader.setTextStyle(loadingFileTv, gameOverUiBean.getShareUi().getUploadText().getTextType(), gameOverUiBean.getShareUi().getUploadText().getTextColor());

                LottieAnimationView lottie = uploadingPopup.findViewById(R.id.lottie);
                RelativeLayout bac = uploadingPopup.findViewById(R.id.dialog_bac);
                SkinResourceLoader.setBackground(bac, gameOverUiBean.getShareUi().getUploadBac());
                // 从皮肤目录加载上传动画，失败时使用默认动画
                try {
                    // The animation is read from skin/<skinId>/UI_config followed by the skin's
                    // upload Lottie path under the app's external files, with the skin id as the
                    // cache key. A missing file throws FileNotFoundException before any listener
                    // is added, so the Lottie view keeps its layout state. A file that fails to
                    // load plays the bundled loading.json instead.
                    int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
                    String lottiePath= mActivity.getExternalFilesDir("skin").getPath() +"/";
                    String lottieDir = lottiePath +skinId + "/" +"UI_config"+ SkinResourceLoader.getSkin().getGameOverUi().getShareUi().getUploadLottie();
                    FileInputStream fileInputStream = new FileInputStream(FileUtils.getFileByPath(lottieDir));
                    LottieCompositionFactory.fromInputStream(fileInputStream, String.valueOf(skinId))
                            .addListener(result -> {
                                // 加载成功时调用，result 是加载好的 LottieComposition
                                lottie.setComposition(result);
                                lottie.setRepeatCount(ValueAnimator.INFINITE);
                                lottie.playAnimation();
                            })
                            .addFailureListener(result -> {
                                lottie.setAnimation("loading.json");
                                lottie.setRepeatCount(ValueAnimator.INFINITE);
                                lottie.playAnimation();
                            });
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case FAILED:
                // Full-screen popup for a failed upload, with a skinned icon, text and retry
                // button.
                uploadFailPopup = (LoadingPopupView) new XPopup.Builder(mActivity)
                        .popupWidth(ScreenUtils.getScreenWidth())
                        .maxWidth(ScreenUtils.getScreenWidth())
                        .popupHeight(ScreenUtils.getScreenHeight())
                        .maxHeight(ScreenUtils.getScreenHeight())
                        .dismissOnBackPressed(true)
                        .dismissOnTouchOutside(false)
                        .isRequestFocus(true)
                        .isViewMode(false)
                        .popupAnimation(PopupAnimation.NoAnimation)
                        .asLoading(null, R.layout.upload_fail_file_layout)
                        .show();
                ImageView wrongIv = uploadFailPopup.findViewById(R.id.wrongIv);
                TextView retryTxtTv = uploadFailPopup.findViewById(R.id.retryTxtTv);
                TextView retryTv = uploadFailPopup.findViewById(R.id.retryTv);
                SkinBean.GameOverUiBean gameOverUiBean2 = SkinResourceLoader.getSkin().getGameOverUi();
                SkinResourceLoader.setTextStyle(retryTxtTv, gameOverUiBean2.getShareUi().getUploadText().getTextType(), gameOverUiBean2.getShareUi().getUploadText().getTextColor());
                SkinResourceLoader.setImage(wrongIv, gameOverUiBean2.getShareUi().getUploadFailIcon());
                SkinResourceLoader.setBackground(retryTv, gameOverUiBean2.getShareUi().getUploadRetryIcon());
                // Retry works only while connected. It stops the running upload service and starts
                // it again for the same local final video, with isStartRecord true when no video
                // URL is known. It then closes the popup and reopens the share flow 300 ms later
                // with the new status.
                retryTv.setOnClickListener(v->{
                    if (NetworkUtils.isConnected()){
                        Intent intent = new Intent(mActivity, UploadFinishRecordFileService.class);
                        // 重试，先停止上一个上传服务
                        mActivity.stopService(intent);
                        // 重试，重新启动服务上传 FinallyVideo

                        // 判断更新finallyVideo还是recordVideo
                        boolean isStartRecord = StringUtils.isEmpty(finishVideoUrl);
                        String recordVideoPath = mActivity.getExternalFilesDir("record").getPath() +"/";
                        String finishVideoPath = recordVideoPath +
                                "finallyVideo_" + getTrip().getId()+ ".mp4";
                        Intent intent2 = new Intent(mActivity, UploadFinishRecordFileService.class);
                        intent2.putExtra("filePath",finishVideoPath);
                        intent2.putExtra("tripId",getTrip().getId());
                        intent2.putExtra("teamId", getMyTeam().getId());
                        intent2.putExtra("ossUrl", getTrip().getOssUrl());
                        intent2.putExtra("endPoint", getTrip().getEndPoint());
                        intent2.putExtra("bucketName",getTrip().getBucketName());
                        intent2.putExtra("isStartRecord",isStartRecord);
                        mActivity.startService(intent2);
                        uploadFailPopup.dismiss();
                        reviewIcon.postDelayed(() -> {
                            UploadStatus uStatus = UploadFinishRecordFileService.getUploadStatus(mActivity);
                            shareDialog(modifyView, reviewIcon, shareLayout, bacLayout, uStatus, shareUrl, poiName);
                        }, 300);

                    }else {
                        ToastUtils.showShort(getString(R.string.no_network_available));
                    }
                });

                break;
            default:
                break;
        }


    }

    /**
     * Sends a behaviour code for the current trip with no callback, so the reply is ignored;
     * without a trip nothing is sent. This file uses 5 for the review icon, 6 for sharing and 7
     * for the mini-program banner.
     */
    private void finishLog(int behit) {
        TripBean tripBean = getTrip();
        if (tripBean != null) {
            HttpRequestHelper.getInstance().getFinishLog(tripBean.getId(), behit,null);
        }
    }
}
