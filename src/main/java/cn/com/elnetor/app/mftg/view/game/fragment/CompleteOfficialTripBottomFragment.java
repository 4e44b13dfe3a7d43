/*
 * Shows the end-of-trip summary as a list whose row 0 is a header (certificate, badges, score,
 * rank, avatars, QR code, task markers) and whose later rows each show one team media url.
 * getData, also reached through setParameters, requests the honorary data, the rank and the media
 * review. onSuccess stores each reply in a field and refreshes the adapter, whose header bind
 * parses the honorary JSON again. checkLoading closes the loading popup once the needed replies
 * exist. The share icon calls shareDialog, which branches on the final video's upload status, and
 * an EventBus subscription refetches honorary when an UploadFinishVideoEvent arrives.
 */
package cn.com.elnetor.app.mftg.view.game.fragment;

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
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.account.XtgRecordActivity;
import cn.com.elnetor.app.mftg.activity.JZMediaExo;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.event.GameNewActivity;
import cn.com.elnetor.app.mftg.funbase.CloudEvent;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.TripRankBean;
import cn.com.elnetor.app.mftg.funbase.UploadFinishVideoEvent;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.service.UploadFinishRecordFileService;
import cn.com.elnetor.app.mftg.service.UploadStatus;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.BitmapOverlayUtils;
import cn.com.elnetor.app.mftg.util.LocaleUtils;
import cn.com.elnetor.app.mftg.util.ImageLoader;
import com.blankj.utilcode.util.PathUtils;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.TripInviteShare;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.util.AppConstants;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.RoundImageView;
import cn.com.elnetor.app.mftg.view.TaskDetailJzvdStd;
import cn.com.elnetor.app.mftg.view.dialog.DialogHelper;
import cn.com.elnetor.app.mftg.view.dialog.GameOverShareBottomDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ScreenUtils;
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
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestCallback;
import app.net.RequestHelper;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.lxj.xpopup.XPopup;
import com.blankj.utilcode.util.ConvertUtils;
import com.lxj.xpopup.enums.PopupAnimation;

/**
 * 完成行程时显示的底部面板
 */
public class CompleteOfficialTripBottomFragment extends BaseGameFragment implements MapFragment.OnMapScreenShotLinstener {

    /**
     * 荣誉
     */
    private String honorary;
    /**
     * Raw JSON of the rank reply. checkLoading only tests it for emptiness. The parsed
     * TripRankBean goes to GameNewActivity.setTripRank, and the header reads the rank through
     * getTripRank.
     */
    private String rankData;
    /**
     * Created in init. getData calls notifyDataSetChanged on it without a null check, so init must
     * have run first.
     */
    private CompleteAdapter mAdapter;
    private RecyclerView recyclerview;
    /**
     * Full-screen popup shown for the FAILED upload status; onDestroyView dismisses it if it is
     * still showing.
     */
    private LoadingPopupView retryUploadFilePopupView;
    /**
     * Set on the first getData call so later calls do not show the loading popup again; nothing in
     * this class resets it.
     */
    private volatile boolean isShowLoadingDialog;
    private LoadingPopupView loadingView;
    /**
     * Guards the one-time header work: task markers, fade-ins, background, score and QR code. It
     * is a fragment field rather than a holder field, so a rebind or a later honorary reply does
     * not redo that work.
     */
    private boolean animationFlag;
    /**
     * Banner that opens a mini program; it stays hidden until an honorary reply carries a
     * showWxBanner object.
     */
    private RelativeLayout jumpWxXcxRl;
    /**
     * Loads the task marker bitmaps for the header. It is created at most once per fragment
     * because it sits behind animationFlag, and onDestroyView shuts it down.
     */
    private ImageLoader processor;
    /**
     * Uploaded final video url taken from the honorary JSON. Empty means no upload is known yet.
     * It picks the video tip image, the branch taken in shareDialog and the url posted by the
     * review button.
     */
    private String finishVideoUrl;
    private ImageView videoTipIv;
    /**
     * Share button. The first header bind with honorary data sets its tag to its own id, which
     * stops the reveal animation and the click listener from being set up again.
     */
    private ImageView shareIv;
    /**
     * Popup shown while the final video uploads. It is closed by a network loss, by an
     * UploadFinishVideoEvent reply that brings a video url, or by onDestroyView.
     */
    private LoadingPopupView loadingFilePopupView;
    private volatile boolean isNeedShowShareDialog;
    /**
     * Filtered media urls for rows 1 and up. It is null until a media review reply is handled, so
     * getData fetches while it is null and afterwards only redraws. An empty list leaves the
     * header as the only row.
     */
    private List<String> mediaDatas;
    /**
     * Time of the last accepted placeholder tap; a media refetch is allowed at most once per 2000
     * ms.
     */
    private long lastClickTime = 0L;
    /**
     * Network listener registered by shareDialog. It is held so the next shareDialog call or
     * onDestroyView can unregister it.
     */
    private NetworkUtils.OnNetworkStatusChangedListener shareNetworkListener;

    /**
     * Sets the inherited GAME_VIEW_TAG that names this view.
     */
    public CompleteOfficialTripBottomFragment() {
        GAME_VIEW_TAG = "trip_finish_bottom";
    }

    /**
     * Returns a new instance with no arguments; the data arrives later through setParameters and
     * getData.
     */
    public static CompleteOfficialTripBottomFragment newInstance() {
        return new CompleteOfficialTripBottomFragment();
    }

    /**
     * Closes loadingView when the replies needed for this trip exist. A chart trip with a non-test
     * team needs honorary and also a rank, either as raw rankData or as a cached getTripRank; any
     * other trip needs honorary alone. With no trip or no team the popup closes at once. Example:
     * on a chart trip, if honorary has arrived but rank has not and no rank is cached, the popup
     * stays until the rank reply calls this again.
     */
    private void checkLoading() {
        TripBean trip = getTrip();
        TeamInfoBean team = getMyTeam();
        if (trip != null && team != null) {
            if (trip.isShowCharts() && !team.isTest()) {
                if (!StringUtils.isEmpty(this.honorary) && (!StringUtils.isEmpty(rankData) || getTripRank() != null)) {
                    if (this.loadingView != null) {
                        this.loadingView.dismiss();
                    }
                }
            } else {
                if (!StringUtils.isEmpty(this.honorary)) {
                    if (this.loadingView != null) {
                        this.loadingView.dismiss();
                    }
                }
            }
        } else {
            if (this.loadingView != null) {
                this.loadingView.dismiss();
            }
        }
    }

    /**
     * True once a media review reply or error has arrived. A placeholder tap fetches again only
     * while it is true, and the tap clears it. onSuccess sets it for every action outside the
     * honorary and rank prefixes.
     */
    private boolean isRefreshComplete;

    /**
     * Fills mTopBarInfo through super, then sets the cancel-style back icon. When a trip exists,
     * its title becomes the bar title.
     */
    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();

        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.CANCEL_BACK;

        if (getTrip() != null)
            mTopBarInfo.title = getTrip().getTitle();
        return mTopBarInfo;
    }

    /**
     * Starts the three loads. Each reply comes back to onSuccess or onError because this fragment
     * is passed as the callback. It returns early until the view, team, trip and context all
     * exist, so calls made before init do nothing.
     */
    @Override
    protected void getData() {
        if (rootView == null ||
                getMyTeam() == null ||
                getTrip() == null ||
                getContext() == null)
            return;

        // Only the first call shows the popup; the isShow check avoids showing it a second time
        // while it is already up.
        if (!isShowLoadingDialog) {
            isShowLoadingDialog = true;
            if (!loadingView.isShow()) {
                loadingView.show();
            }
        }

        // Honorary is requested on every call, so each getData refreshes the certificate data.
        RequestHelper.getInstance().getHonorary(getTrip().getId(),
                getMyTeam().getId(),
                this);
        // Rank is fetched only when none is cached, and only for a chart trip with a non-test
        // team. This matches the rule checkLoading applies.
        if (getTripRank() == null) {
            TripBean trip = getTrip();
            TeamInfoBean team = getMyTeam();
            if (trip != null && team != null) {
                if (trip.isShowCharts() && !team.isTest()) {
                    RequestHelper.getInstance().getFinishRankNew(trip, getMyTeam(), this);
                }
            }
        }
        // Media is fetched until a reply has been handled; after that, calls reuse mediaDatas and
        // only redraw. A failed request leaves it null, so the next getData tries again.
        if (mediaDatas == null) {
            RequestHelper.getInstance().getTeamMediaReview(getTrip(), getMyTeam(), this);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Inflates the panel and registers with EventBus for uploadFinishVideoEvent; onDestroyView
     * undoes the registration. It then sets up the list and adapter, builds the loading popup and
     * applies the skin.
     */
    @Override
    protected View init(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_official_complete_bottom, container, false);
        EventBus.getDefault().register(this);
        shareIv = rootView.findViewById(R.id.shareIv);
        recyclerview = rootView.findViewById(R.id.recyclerview);
        jumpWxXcxRl = rootView.findViewById(R.id.jumpWxXcxRl);
        videoTipIv = rootView.findViewById(R.id.videoTipIv);
        recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new CompleteAdapter();
        recyclerview.setAdapter(mAdapter);
        // Passes each vertical scroll delta to scrollVideoView from the base class.
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollVideoView(dy);
            }
        });

        // Must come before any getData call, because getData calls isShow and show on loadingView.
        setLoadingView();

        // The panel background and the share icon image come from the game-over part of the
        // current skin.
        SkinResourceLoader.setSkinBackground(rootView.findViewById(R.id.rootViewBacRl), SkinResourceLoader.getSkinBean().getGameOverUi().getBacPath());
        SkinResourceLoader.setSkinImage(shareIv, SkinResourceLoader.getSkinBean().getGameOverUi().getSummaryPage().getShareIcon());
        //初始颜色滤镜，半透明黑色
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(Color.argb(150, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        // Starts the share icon dimmed with alpha 150. The header bind animates this same alpha
        // from 150 down to 0, so the reveal starts from this shade.
        shareIv.setColorFilter(colorFilter);
        // List width is 0.904 of ScreenUtils.getScreenWidth(), then clamped. If it falls between dp428 and dp713 it
        // becomes exactly dp428; above dp713 it drops to 60%. For example, 1500 gives 1356, and if
        // that exceeds dp713 the result is 813. The same clamp is repeated in both view holders
        // and must stay in step with this one.
        int screenWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
        int dp428 = XPopupUtils.dp2px(mActivity, 428.0f);
        int dp713 = XPopupUtils.dp2px(mActivity, 713.0f);
        if (screenWidth >= dp428 && screenWidth <= dp713) {
            screenWidth = dp428;
        } else if (screenWidth > dp713) {
            screenWidth = (int) (screenWidth * 0.6);
        }
        ViewSizeUtil.setSize(recyclerview, screenWidth, 0);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Undoes the side effects of init and shareDialog: the EventBus registration, any open upload
     * popups, the marker loader and the network listener.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (loadingFilePopupView != null && loadingFilePopupView.isShow()) {
            loadingFilePopupView.dismiss();
        }
        if (this.retryUploadFilePopupView != null && this.retryUploadFilePopupView.isShow()) {
            this.retryUploadFilePopupView.dismiss();
        }
        if (processor != null) {
            processor.shutdown();
        }
        if (shareNetworkListener != null) {
            NetworkUtils.unregisterNetworkStatusChangedListener(shareNetworkListener);
            shareNetworkListener = null;
        }
    }

    /**
     * Only the media review action reopens the placeholder retry. Errors for other actions change
     * nothing here beyond the base handling.
     */
    @Override
    public void onError(String error, String action, int actionId) {
        super.onError(error, action, actionId);
        if (action.startsWith("api/mobile/trips/finish/team-data-media/review")) {
            isRefreshComplete = true;
        }
    }

    /**
     * Wraps a layout capture. onPreSave runs before drawing and onPostSave receives the save
     * result; saveLayoutAsImage calls both on the calling thread.
     */
    private abstract interface SaveImageCallback {
        void onPreSave();  // 保存前执行
        void onPostSave(boolean success);  // 保存后执行
    }

    /**
     * Called with a map screenshot or null. It takes rootView's drawing cache and lays it over the
     * map bitmap with BitmapOverlayUtils.overlay when one is given. It then writes a PNG under the
     * storage root in iTaskTour/screenImage and asks the media scanner to index it. A share
     * request opens TripInviteShare instead of showing the path toast. Any exception, including
     * one from a null drawing cache, is printed and dropped.
     */
    @Override
    public void onScreenShort(Bitmap bitmap, boolean fromShare) {
        rootView.setDrawingCacheEnabled(true);
        Bitmap bm = rootView.getDrawingCache();
        if (bitmap != null)
            bm = BitmapOverlayUtils.overlay(bitmap, bm);


        String folderPath = PathUtils.getRootPath() + "/iTaskTour/screenImage";

        // Files are named to the second, so two captures in the same second write the same file.
        // createNewFile is skipped when the file exists, and the stream overwrites it.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        //現在日時をStringに変換
        try {
            File folder = new File(folderPath);
            String name = folderPath + "/" + formatter.format(new Date()) + ".png";
            File file = new File(name);
            if (!folder.exists())
                folder.mkdirs();
            if (!file.exists())
                file.createNewFile();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so Bitmap.compress ignores the quality value 90.
                bm.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
            }
            if (!fromShare) {
                ToastHelper.showCenterToast(getString(R.string.screen_capture_files_path));
            }

            // The scan broadcast lets gallery apps see the new file.
            mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + name)));
            if (fromShare) {
                TripInviteShare tripInviteShare = new TripInviteShare(mActivity);
                tripInviteShare.showShareDialog();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false so back presses are not consumed here.
     */
    @Override
    public boolean handleBack() {
        return false;
    }

    /**
     * Routes replies by action prefix: honorary, rank, and everything else, which is treated as
     * the media review. Each branch stores its data in a field. The adapter is refreshed at the
     * end for every reply, so the header rebinds from the newest fields.
     */
    @Override
    public void onSuccess(String data, String action, int actionId) {
        super.onSuccess(data, action, actionId);
        if (action.startsWith("api/mobile/finishtrippage/honorary")) {
            // Stored before parsing, so the header gets the data even if the banner part below
            // throws.
            this.honorary = data;
            try {
                JSONObject honoraryJO = new JSONObject(honorary);

                // A reply without a banner object throws here and leaves the banner hidden.
                JSONObject showWxBannerJO = honoraryJO.getJSONObject("showWxBanner");
                String wxAppUserName = showWxBannerJO.optString("wxAppUserName");
                String wxPath = showWxBannerJO.optString("wxPath");
                // Fades the banner in only the first time it turns visible; later honorary replies
                // just replace the click listener.
                if (jumpWxXcxRl.getVisibility() != View.VISIBLE) {
                    jumpWxXcxRl.clearAnimation();
                    jumpWxXcxRl.startAnimation(AnimationHelper.createFadeAnimation(0.0f, 1.0f, 800));
                    jumpWxXcxRl.setVisibility(View.VISIBLE);
                }

                // The listener keeps wxAppUserName, wxPath and showWxBannerJO from this reply. A
                // tap logs action 7, then launches the mini program through IWXAPI if that app is
                // installed; otherwise it shows a toast.
                jumpWxXcxRl.setOnClickListener(v -> {

                    finishLog(7);

                    String appId = AppConstants.appId; // 填应用AppId
                    IWXAPI api = WXAPIFactory.createWXAPI(requireActivity(), appId);
                    if (api.isWXAppInstalled()) {
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = wxAppUserName; // 填小程序原始id
                        req.path = wxPath;                  // 填小程序页面路径
                        // optInt gives 0 when wxType is missing, empty or not a number.
                        req.miniprogramType = showWxBannerJO.optInt("wxType");// 可选打开 开发版，体验版和正式版
                        api.sendReq(req);
                    } else {
                        ToastHelper.showCenterToast(getString(R.string.please_to_install_wechat));
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Runs whether or not the banner parse succeeded, because the catch closes before it.
            checkLoading();
        } else if (action.startsWith("api/mobile/trips/finish/rank/new")) {
            // The raw data is kept so checkLoading sees a rank reply before the body is parsed
            // into TripRankBean with the app's Gson instance.
            rankData = data;
            checkLoading();
            GameNewActivity.setTripRank(TasktourApplication.getGson().fromJson(data, TripRankBean.class));
        } else {
            // Every action outside the two prefixes lands here and is parsed as a media review
            // reply with a data array.
            isRefreshComplete = true;
            try {
                if (mediaDatas == null)
                    mediaDatas = new ArrayList<>();
                // Cleared first so a refetch from the placeholder replaces the list rather than
                // appending to it.
                mediaDatas.clear();
                JSONArray datas = new JSONObject(data).getJSONArray("data");
                if (datas != null && datas.length() != 0) {
                    for (int i = 0; i < datas.length(); i++) {
                        String url = datas.getString(i);
                        // Drops empty urls and urls containing any of the three recording-output
                        // markers. Example: a.jpg, an empty string and
                        // x/videorecording_output/1.mp4 leave only a.jpg, which gives two rows
                        // counting the header.
                        if (StringUtils.isEmpty(url) || url.contains("videorecording_output") || url.contains("arrecording_output") || url.contains("imagerecording_output"))
                            continue;
                        // Urls containing the app package are local paths and are kept only when
                        // FileUtils.isFileExists accepts them; all other urls are kept as they are.
                        if (url.contains("cn.com.elnetor.app.mftg")) {
                            if (FileUtils.isFileExists(url)) {
                                mediaDatas.add(url);
                            }
                        } else {
                            mediaDatas.add(url);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Null only before init has created the adapter.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shrinks a TextView's font until its text fits in maxLines, but not below minTextSizeDp. The
     * work is posted so it runs after layout, when getWidth is known. Each pass lowers the size by
     * 1 px and rebuilds a StaticLayout at the view width minus padding.
     */
    private void adjustTextSize(TextView textView, int maxLines, float minTextSizeDp) {
        textView.post(() -> {
            int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
            float currentTextSize = textView.getTextSize();  // 初始文字大小
            // Example: 11.5 dp at density 2 is 23 px, so a 40 px text steps through 39, 38 and so
            // on until it fits or reaches 23.
            float minTextSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minTextSizeDp, textView.getResources().getDisplayMetrics());

            // A copy of the paint is measured, so the view's own paint stays unchanged until
            // setTextSize.
            TextPaint textPaint = new TextPaint(textView.getPaint());
            String text = textView.getText().toString();

            StaticLayout staticLayout = new StaticLayout(text, textPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

            // 循环缩小字体，直到文字不超过最大行数
            while (staticLayout.getLineCount() > maxLines && currentTextSize > minTextSizePx) {
                // Example of the floor: at 23.5 px with a 23 px minimum, one more pass is allowed
                // and gives 22.5. The final Math.max lifts it back to 23.
                currentTextSize--;
                textPaint.setTextSize(currentTextSize);
                staticLayout = new StaticLayout(text, textPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            }

            // 设置最终的字体大小，确保不小于最小字体大小
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(currentTextSize, minTextSizePx));

        });
    }

    /**
     * Position 0 is the header, and position n of 1 or more shows mediaDatas[n − 1]. The header
     * row exists even with no media, so the count is 1 for a null or empty list and size + 1
     * otherwise; for example, three urls give four rows.
     */
    public class CompleteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // View type 0 inflates the header layout and any other value inflates the media row,
            // matching getItemViewType.
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_official_complete_header_item, parent, false);
                return new ViewHolderHeader(view);
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_official_complete_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return 0;
            return 1;
        }

        @Override
        public int getItemCount() {
            if (mediaDatas == null || mediaDatas.size() == 0)
                return 1;
            return mediaDatas.size() + 1;
        }

        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            if (holder.getItemViewType() == 0) {
                ViewHolderHeader header = (ViewHolderHeader) holder;
                // The name and avatar come from the signed-in user's info, not from the team.
                header.user_name.setText(UserInfoBean.getMyInfo().getFirstName());
                // Posted so the avatar has its laid-out size, which Glide uses as the exact target
                // size before center cropping.
                header.user_avatar.post(() -> {
                    int viewWidth = header.user_avatar.getWidth();
                    int viewHeight = header.user_avatar.getHeight();
                    Glide.with(mActivity)
                            .asBitmap()
                            .load(CommonUtil.getMainLandImagePath(UserInfoBean.getMyInfo().getAvatar(), null, -1))
                            .override(viewWidth, viewHeight)
                            .centerCrop()
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    header.user_avatar.setImageBitmap(resource);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }
                            });
                });

                // Until an honorary reply arrives, this bind fills only the name, the avatar, the
                // rank, the listeners and the member avatars below.
                if (!StringUtils.isEmpty(honorary)) {
                    try {
                        JSONObject honoraryJO = new JSONObject(honorary);
                        String honoraryTime = honoraryJO.optString("honoraryTime");
                        String honoraryStep = honoraryJO.optString("honoraryStep");
                        String honoraryScore = honoraryJO.optString("honoraryScore");
                        String titleTime1 = honoraryJO.optString("titleTime1");
                        String titleTime2 = honoraryJO.optString("titleTime2");
                        String titleStep1 = honoraryJO.optString("titleStep1");
                        String titleStep2 = honoraryJO.optString("titleStep2");
                        String titleScore1 = honoraryJO.optString("titleScore1");
                        String titleScore2 = honoraryJO.optString("titleScore2");
                        String honoraryText = honoraryJO.optString("honoraryText");
                        honoraryJO.optString("honoraryCompany");
                        honoraryJO.optString("honoraryTxt");
                        String honoraryDate = honoraryJO.optString("honoraryDate");//行程完成时间
                        // Refreshed on every bind with honorary data, so the share flow and the
                        // review button see the newest value.
                        finishVideoUrl = honoraryJO.optString("finishVideoUrl");//完成后的视频地址
                        // Share page url with the language code appended; it feeds the QR code and
                        // shareDialog. A missing h5url gives an empty string from optString, so
                        // url becomes &lang= followed by the code.
                        String url = honoraryJO.optString("h5url") + "&lang=" + LocaleUtils.getLocaleCode();//分享的完成页面
                        honoraryJO.optString("username");
                        String poiName = honoraryJO.optString("poiName");//地点名
                        int countTasks = honoraryJO.optInt("countTasks");//完成的任务数量
                        // Badge images are picked by a case-insensitive match of the reply's text
                        // against localized level strings 1 to 5. When nothing matches, the image
                        // is left as it was. The score and speed badges below follow the same
                        // rule.
                        if (getString(R.string.step_level1).equalsIgnoreCase(honoraryStep)) {
                            header.stepIv.setImageResource(R.drawable.step_level1);
                        } else if (getString(R.string.step_level2).equalsIgnoreCase(honoraryStep)) {
                            header.stepIv.setImageResource(R.drawable.step_level2);
                        } else if (getString(R.string.step_level3).equalsIgnoreCase(honoraryStep)) {
                            header.stepIv.setImageResource(R.drawable.step_level3);
                        } else if (getString(R.string.step_level4).equalsIgnoreCase(honoraryStep)) {
                            header.stepIv.setImageResource(R.drawable.step_level4);
                        } else if (getString(R.string.step_level5).equalsIgnoreCase(honoraryStep)) {
                            header.stepIv.setImageResource(R.drawable.step_level5);
                        }
                        if (getString(R.string.score_level1).equalsIgnoreCase(honoraryScore)) {
                            header.correctIv.setImageResource(R.drawable.score_level1);
                        } else if (getString(R.string.score_level2).equalsIgnoreCase(honoraryScore)) {
                            header.correctIv.setImageResource(R.drawable.score_level2);
                        } else if (getString(R.string.score_level3).equalsIgnoreCase(honoraryScore)) {
                            header.correctIv.setImageResource(R.drawable.score_level3);
                        } else if (getString(R.string.score_level4).equalsIgnoreCase(honoraryScore)) {
                            header.correctIv.setImageResource(R.drawable.score_level4);
                        } else if (getString(R.string.score_level5).equalsIgnoreCase(honoraryScore)) {
                            header.correctIv.setImageResource(R.drawable.score_level5);
                        }
                        if (getString(R.string.speed_level1).equalsIgnoreCase(honoraryTime)) {
                            header.speedIv.setImageResource(R.drawable.speed_level1);
                        } else if (getString(R.string.speed_level2).equalsIgnoreCase(honoraryTime)) {
                            header.speedIv.setImageResource(R.drawable.speed_level2);
                        } else if (getString(R.string.speed_level3).equalsIgnoreCase(honoraryTime)) {
                            header.speedIv.setImageResource(R.drawable.speed_level3);
                        } else if (getString(R.string.speed_level4).equalsIgnoreCase(honoraryTime)) {
                            header.speedIv.setImageResource(R.drawable.speed_level4);
                        } else if (getString(R.string.speed_level5).equalsIgnoreCase(honoraryTime)) {
                            header.speedIv.setImageResource(R.drawable.speed_level5);
                        } else if (getString(R.string.over_time).equalsIgnoreCase(honoraryTime) || getString(R.string.speed_level_over_time).equalsIgnoreCase(honoraryTime)) {
                            //超时
                            header.speedIv.setImageResource(R.drawable.out_time);
                        }
                        // Runs on the first bind with honorary data only. It tags shareIv with its
                        // id, starts the reveal and installs the click listener. The tag lives on
                        // shareIv, which belongs to the fragment, so it survives header rebinds.
                        if ((shareIv.getTag() == null || !shareIv.getTag().equals(shareIv.getId()))) {
                            shareIv.setTag(shareIv.getId());
                            // Animates the dim filter's alpha from 150 to 0 over 500 ms, building
                            // a new filter on each frame. When the animation ends, the filter is
                            // removed.
                            ValueAnimator valueAnimator = ValueAnimator.ofInt(150, 0);
                            valueAnimator.setDuration(500);
                            valueAnimator.addUpdateListener(animation -> {
                                int currentAlpha = (Integer) animation.getAnimatedValue();
                                //更新颜色滤镜的透明度
                                PorterDuffColorFilter newColorFilter = new PorterDuffColorFilter(Color.argb(currentAlpha, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                                shareIv.setColorFilter(newColorFilter);

                            });
                            valueAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    shareIv.setColorFilter(null);
                                    // Picks the video tip. The completed-video image at 130.8 ×
                                    // 38.4 dp shows when a video url exists or the local final
                                    // video file exists. Otherwise the uncompleted image shows at
                                    // 114 × 38.4 dp. Both use an 18 dp right margin and a 500 ms
                                    // fade-in.
                                    if (StringUtils.isEmpty(finishVideoUrl)) {
                                        // No uploaded video yet: the local final video is
                                        // finallyVideo_<tripId>.mp4 in the record directory.
                                        String filePath = mActivity.getExternalFilesDir("record").getPath() + "/" + "finallyVideo_" + getTrip().getId() + ".mp4";
                                        if (FileUtils.isFileExists(filePath)) {
                                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoTipIv.getLayoutParams();
                                            layoutParams.width = ConvertUtils.dp2px(130.8f);
                                            layoutParams.height = ConvertUtils.dp2px(38.4f);
                                            layoutParams.rightMargin = ConvertUtils.dp2px(18.0f);
                                            videoTipIv.setLayoutParams(layoutParams);
                                            SkinResourceLoader.setSkinImage(videoTipIv, SkinResourceLoader.getSkinBean().getGameOverUi().getSummaryPage().getShareTipsCompletedVideo());
                                            videoTipIv.clearAnimation();
                                            videoTipIv.startAnimation(AnimationHelper.createFadeAnimation(0.0f, 1.0f, 500));
                                        } else {
                                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoTipIv.getLayoutParams();
                                            layoutParams.width = ConvertUtils.dp2px(114.0f);
                                            layoutParams.height = ConvertUtils.dp2px(38.4f);
                                            layoutParams.rightMargin = ConvertUtils.dp2px(18.0f);
                                            videoTipIv.setLayoutParams(layoutParams);
                                            SkinResourceLoader.setSkinImage(videoTipIv, SkinResourceLoader.getSkinBean().getGameOverUi().getSummaryPage().getShareTipsUnCompletedVideo());
                                            videoTipIv.clearAnimation();
                                            videoTipIv.startAnimation(AnimationHelper.createFadeAnimation(0.0f, 1.0f, 500));
                                        }
                                    } else {
                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoTipIv.getLayoutParams();
                                        layoutParams.width = ConvertUtils.dp2px(130.8f);
                                        layoutParams.height = ConvertUtils.dp2px(38.4f);
                                        layoutParams.rightMargin = ConvertUtils.dp2px(18.0f);
                                        videoTipIv.setLayoutParams(layoutParams);
                                        SkinResourceLoader.setSkinImage(videoTipIv, SkinResourceLoader.getSkinBean().getGameOverUi().getSummaryPage().getShareTipsCompletedVideo());
                                        videoTipIv.clearAnimation();
                                        videoTipIv.startAnimation(AnimationHelper.createFadeAnimation(0.0f, 1.0f, 500));
                                    }
                                }
                            });
                            valueAnimator.start();
                            // Taps closer than 800 ms apart are ignored. Each accepted tap logs
                            // action 6, reads the current upload status and passes the header
                            // views, plus url and poiName from this bind, to shareDialog.
                            shareIv.setOnClickListener(v -> {
                                if (ClickUtils.isFastClick(v, 800)) return;

                                finishLog(6);
                                UploadStatus uploadStatus = UploadFinishRecordFileService.getUploadStatus(mActivity);
                                shareDialog(header.modifyRecordIv, header.reviewIv, header.shareRl, header.bacRl, uploadStatus, url, poiName);
                            });
                        }

                        // The two step title parts are joined by one space, so A and B give A B.
                        header.stepTv.setText(String.format("%s %s", titleStep1, titleStep2));
                        header.stepDesc.setText(honoraryStep);
                        // Chinese shows titleTime1 then titleTime2, adding the space only when
                        // titleTime1 is not empty. Other locales show titleTime2, a space, then
                        // titleTime1, and the score parts are swapped the same way. Example: an
                        // empty titleTime1 and a titleTime2 of X give X in Chinese and X followed
                        // by a space elsewhere.
                        if (LocaleUtils.isChinese()) {
                            header.speedTv.setText(String.format("%s%s", StringUtils.isEmpty(titleTime1) ? titleTime1 : (titleTime1 + " "), titleTime2));
                            header.correctTv.setText(String.format("%s %s", titleScore1, titleScore2));
                        } else {
                            header.speedTv.setText(String.format("%s%s", titleTime2 + " ", titleTime1));
                            header.correctTv.setText(String.format("%s %s", titleScore2, titleScore1));
                        }
                        header.speedDesc.setText(honoraryTime);
                        header.correctDesc.setText(honoraryScore);
                        header.certificateNameTv.setText(R.string.finishing_comments);
                        header.certificateTv.setText(honoraryText);
                        header.certificateDateTv.setText(honoraryDate);
                        header.title_tv.setText(getTrip().getTitle());
                        header.location_tv.setText(poiName);
                        // countTasks is 0 when the reply lacks it, because optInt returns 0 in
                        // that case.
                        header.task_tv.setText(String.format(getString(R.string.task_completed), countTasks));

                        // Runs once per fragment instance, on the first bind that has honorary
                        // data. Later replies do not redo the markers, fades, background, score or
                        // QR code.
                        if (!animationFlag) {
                            animationFlag = true;
                            // At most nine markers are placed, since addRandomMarkerLayout has
                            // slot tables only for counts 1 to 9. Example: 12 entries are cut to
                            // the first 9, and 9 is the count passed on.
                            JSONArray markersJA = honoraryJO.optJSONArray("showtasks");
                            if (markersJA != null && markersJA.length() > 0) {
                                if (markersJA.length() > 9) {
                                    JSONArray temp = new JSONArray();
                                    for (int i = 0; i < 9; i++) {
                                        temp.put(markersJA.opt(i));
                                    }
                                    markersJA = temp;
                                }
                                processor = new ImageLoader();
                                JSONArray finalMarkersJA = markersJA;
                                // The loader calls back with each bitmap and its index. The capped
                                // length selects the slot table.
                                processor.loadImages(markersJA, (marker, index) -> {
                                    addRandomMarkerLayout(header.reviewRl, marker, finalMarkersJA.length(), index);
                                });
                            }
                            // The certificate title is shrunk to fit one line, at no less than
                            // 11.5 dp.
                            adjustTextSize(header.certificateNameTv, 1, 11.5f);
                            header.medalLl.startAnimation(AnimationHelper.createFadeAnimation(0.0f, 1.0f, 500));
                            header.medalLl.setVisibility(View.VISIBLE);
                            header.certificateRl.startAnimation(AnimationHelper.createFadeAnimation(0.0f, 1.0f, 500));
                            header.certificateRl.setVisibility(View.VISIBLE);
                            header.badgeRl.startAnimation(AnimationHelper.createFadeAnimation(0.0f, 1.0f, 500));
                            header.badgeRl.setVisibility(View.VISIBLE);
                            header.headRl.startAnimation(AnimationHelper.createFadeAnimation(0.0f, 1.0f, 500));
                            header.headRl.setVisibility(View.VISIBLE);
                            shareIv.startAnimation(AnimationHelper.createBlinkAnimation(1.0f, 1.3f, 1000));
                            // The background is the reply's finishBgImgUrl when that is present
                            // and non-empty; otherwise it is the skin's track background.
                            if (honoraryJO.has("finishBgImgUrl")) {
                                String finishBgImgUrl = honoraryJO.optString("finishBgImgUrl");
                                if (!StringUtils.isEmpty(finishBgImgUrl)) {
                                    Glide.with(mActivity).load(CommonUtil.getImagePath(finishBgImgUrl, null, -1)).into(header.finishBgIv);
                                } else {
                                    SkinBean.GameOverUiBean gameOverUi = SkinResourceLoader.getSkinBean().getGameOverUi();
                                    SkinResourceLoader.setSkinImage(header.finishBgIv, gameOverUi.getSummaryPage().getGuijiBac());
                                }
                            } else {
                                SkinBean.GameOverUiBean gameOverUi = SkinResourceLoader.getSkinBean().getGameOverUi();
                                SkinResourceLoader.setSkinImage(header.finishBgIv, gameOverUi.getSummaryPage().getGuijiBac());
                            }
                            header.reviewRl.startAnimation(AnimationHelper.createFadeAnimation(0.0f, 1.0f, 500));
                            header.reviewRl.setVisibility(View.VISIBLE);
                            // score is read even for time races, because the score tap passes it
                            // on.
                            int score = honoraryJO.optInt("score");
                            // Time races show spendTime formatted by StringUtils.formatDurationHms
                            // under the time label. Other trips show the score under the score
                            // label.
                            if (getTrip().isTimeRace()) {
                                int spendTime = honoraryJO.optInt("spendTime");
                                String spendTimeStr = StringUtils.formatDurationHms(spendTime);
                                header.score.setText(spendTimeStr);
                                header.score_text.setText(R.string.task_cost_time);
                            } else {
                                header.score.setText(String.valueOf(score));
                                header.score_text.setText(R.string.task_get_score);
                            }
                            // The tap asks the host to show team_rank_detail with the team id,
                            // position + 1 (1 for the header), the score and the team name. The
                            // listener is set only once, so it keeps the score from this bind.
                            header.score_layer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mFragmentAppearListener != null) {
                                        mFragmentAppearListener.requestAppear("team_rank_detail", true, false, getMyTeam().getId(), position + 1, score, getMyTeam().getName());
                                    }
                                }
                            });
                            // Builds a 700 × 700 QR bitmap of url with ScanUtil, black on white,
                            // with margin 2 and error correction level L. On WriterException the
                            // QR view stays empty.
                            int qrcodeColor = Color.parseColor("#000000");
                            HmsBuildBitmapOption qrOptions = new HmsBuildBitmapOption.Creator()
                                    .setBitmapMargin(2)
                                    .setQRErrorCorrection(HmsBuildBitmapOption.ErrorCorrectionLevel.L)
                                    .setBitmapColor(qrcodeColor)
                                    .setBitmapBackgroundColor(Color.parseColor("#FFFFFFFF"))
                                    .create();
                            try {
                                Bitmap qrCodeBitmap = ScanUtil.buildBitmap(url, HmsScanBase.QRCODE_SCAN_TYPE, 700, 700, qrOptions);
                                Glide.with(requireActivity()).load(qrCodeBitmap).fitCenter().into(header.iv_qr_code);
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The rank and the parts below run with or without honorary data. A missing team
                // or trip returns here, which also skips the listeners and the member avatars.
                TeamInfoBean team = getMyTeam();
                if (team == null || getTrip() == null)
                    return;

                //显示排名信息
                TripRankBean tripRank = getTripRank();
                // The rank text is over_time for a test team, for rank -1, or when no rank bean
                // exists; otherwise it is the number. The label is final_rank when the trip's end
                // time is before now, else current_rank. Example: rank 3 with an end time already
                // past shows 3 with the final label.
                if (tripRank != null) {
                    if (team.isTest()) {
                        header.rank.setText(R.string.over_time);
                    } else {
                        if (tripRank.getRank() == -1) {//超时队伍，不显示排名，显示超时
                            header.rank.setText(R.string.over_time);
                        } else {//有排名的，非超时队伍
                            header.rank.setText(String.valueOf(tripRank.getRank()));
                        }
                    }
                    if (getTrip().getEndTime() != null) {
                        Date nowTime = new Date();
                        Date endTime = getTrip().getEndTime();
                        if (endTime != null && endTime.before(nowTime)) {//结束的任务
                            //如果是结束的任务，则显示最终才排名
                            header.rank_text.setText(R.string.final_rank);
                        } else {
                            //进行中的任务显示团队实时排名
                            header.rank_text.setText(R.string.current_rank);
                        }
                    } else {
                        header.rank_text.setText(R.string.current_rank);
                    }
                } else {
                    header.rank.setText(R.string.over_time);
                }
                // Tapping the rank asks the host to show the trip_finish view.
                header.rank_layer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mFragmentAppearListener != null) {
                            mFragmentAppearListener.requestAppear("trip_finish", true, false);
                        }
                    }
                });
                // Saving the certificate asks for both storage permissions and continues only when
                // all are granted. The save button is hidden before the drawing so it is left out
                // of the image, then shown again with a result toast.
                header.saveCertificateIv.setOnClickListener(view -> {
                    XXPermissions.with(mActivity)
                            .permission("android.permission.READ_EXTERNAL_STORAGE")
                            .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                                    if (!allGranted) {
                                        return;
                                    }
                                    saveLayoutAsImage(header.certificateRl, header.saveCertificateIv, new SaveImageCallback() {
                                        @Override
                                        public void onPreSave() {
                                            header.saveCertificateIv.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onPostSave(boolean success) {
                                            header.saveCertificateIv.setVisibility(View.VISIBLE);
                                            if (success) {
                                                ToastUtils.showShort(getString(R.string.certificate_saved_success));
                                            } else {
                                                ToastUtils.showShort(getString(R.string.certificate_saved_failed));
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                                    OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                                    // A denial shows PopupUtils' refusal dialog with the denied
                                    // permissions and the never-ask flag.
                                    PopupUtils.showPermissionRefuseDialog(getActivity(), permissions, doNotAskAgain);
                                }
                            });
                });
                //显示队员信息。
                for (ImageView imageView : header.headers) {
                    // All three slots are hidden first, so a rebind with fewer members leaves no
                    // stale avatar.
                    imageView.setVisibility(View.GONE);
                }

                // Changes the team's member list in place. The signed-in user is removed, with
                // List.remove matching by equals, and put back first, so that user's avatar takes
                // the first slot.
                List<UserInfoBean> members = team.hasMembers;
                if (members != null) {
                    members.remove(UserInfoBean.getMyInfo());
                    members.add(0, UserInfoBean.getMyInfo());
                    for (int i = 0; i < members.size(); i++) {
                        // Stops when the slots run out, so with three slots at most three avatars
                        // show. Example: five members show indices 0, 1 and 2.
                        if (i >= header.headers.size() || (i == 3 && members.size() > 4)) {
                            break;
                        }
                        UserInfoBean u = members.get(i);
                        ImageView imageView = header.headers.get(i);
                        imageView.setVisibility(View.VISIBLE);
                        Glide.with(mActivity)
                                .load(CommonUtil.getMainLandImagePath(u.getAvatar(), null, -1))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .fitCenter()
                                .dontAnimate()
                                .placeholder(R.drawable.ic_default_head)
                                .into(imageView);
                    }
                }
            } else {
                // Media rows read the url at position − 1, since row 0 is the header.
                ViewHolder holderItem = (ViewHolder) holder;

                final String picture = mediaDatas.get(position - 1);
                if (!StringUtils.isEmpty(picture)) {
                    // StringUtils decides whether the url is an image or a video; a url that is
                    // neither changes nothing in the holder.
                    if (StringUtils.isImageFile(picture)) {
                        // The url stored in the picture's tag skips reloading when a holder is
                        // rebound to the same image. A recycled holder with another url loads
                        // again.
                        if (holderItem.picture.getTag() == null || !holderItem.picture.getTag().equals(picture)) {
                            holderItem.picture.setTag(picture);
                            holderItem.jz_video.setVisibility(View.GONE);
                            holderItem.picture.setVisibility(View.VISIBLE);
                            holderItem.placeholderRl.setVisibility(View.GONE);
                            holderItem.picture.setBackgroundColor(getResources().getColor(R.color.white));
                            // CommonUtil loads the image with the place_holder_big placeholder and
                            // reports a width and height through onLoaded.
                            CommonUtil.showNetImageWithListener(getContext(), getTrip(), holderItem.picture, R.drawable.place_holder_big, picture, new CommonUtil.ImageLoadCallback() {
                                @Override
                                public void onLoaded(int width, int height) {
                                    ViewGroup.LayoutParams layoutParams = holderItem.picture.getLayoutParams();

                                    // Portrait images (width < height) get a fixed height of 1600
                                    // px, and landscape images keep the current height. Example:
                                    // 1080 × 1920 gets a height of 1600.
                                    if (width < height) {
                                        layoutParams.height = 1600;
                                    }
                                    holderItem.picture.setLayoutParams(layoutParams);
                                }
                            });

                            holderItem.mView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the full-screen single image; the model id falls back
                                    // to 0 when no trip is set.
                                    PopupUtils.showSingleImage(mActivity, holderItem.picture, picture, getTrip() == null ? 0 : getTrip().getMyTripModelId());
                                }
                            });
                        }
                    } else if (StringUtils.isVideoFile(picture)) {
                        // Clearing the picture tag makes a later image bind on this holder load
                        // afresh.
                        holderItem.picture.setTag(null);
                        if (holderItem.jz_video.getTag() == null || !holderItem.jz_video.getTag().equals(picture)) {
                            holderItem.jz_video.setTag(picture);
                            holderItem.jz_video.setVisibility(View.VISIBLE);
                            holderItem.picture.setVisibility(View.GONE);
                            holderItem.placeholderRl.setVisibility(View.GONE);
                            // A url that is an existing local file plays directly. Anything else
                            // goes through CommonUtil.getImagePath and then the GameNewActivity
                            // proxy.
                            String proxyUrl = picture;
                            File file = new File(picture);
                            if (!file.exists() || !file.isFile()) {
                                proxyUrl = GameNewActivity.getInstance().getProxy().getProxyUrl(CommonUtil.getImagePath(picture, null, -1));
                            }
                            // 开启子线程来执行耗时操作
                            final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            MediaMetadataRetriever finalRetriever = retriever;
                            String finalUrl = proxyUrl;
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        finalRetriever.setDataSource(finalUrl);
                                        Bitmap pic = finalRetriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                                        Drawable drawable = new BitmapDrawable(getResources(), pic);
                                        holderItem.jz_video.post(() -> {
                                            Glide.with(mActivity).load(drawable).into(holderItem.jz_video.posterImageView);
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ToastHelper.showCenterToast(getString(R.string.error_video_uri));
                                    } finally {
                                        try {
                                            finalRetriever.release();
                                        } catch (IOException e) {
                                            throw new RuntimeException(e);
                                        }
                                    }
                                }
                            }.start();
                            // The player is set up with the same url as the poster and an empty
                            // title, with JZMediaExo as its media interface.
                            holderItem.jz_video.setUp(
                                    proxyUrl, ""
                            );
                            holderItem.jz_video.setMediaInterface(JZMediaExo.class);
                            holderItem.contentBacRl.setBackgroundColor(getResources().getColor(R.color.white));
                        }

                    }
                } else {
                    // An empty url shows the placeholder and a toast. Tapping the placeholder
                    // refetches the media only when 2000 ms have passed since the last accepted
                    // tap and the previous request has answered. Example: a tap 1500 ms after the
                    // last accepted one is ignored even if the reply has already come back.
                    holderItem.jz_video.setVisibility(View.GONE);
                    holderItem.picture.setVisibility(View.GONE);
                    holderItem.placeholderRl.setVisibility(View.VISIBLE);
                    ToastHelper.showCenterToast(getString(R.string.error_resource));
                    holderItem.contentBacRl.setBackgroundColor(getResources().getColor(R.color.white));
                    holderItem.placeholderIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (System.currentTimeMillis() - lastClickTime >= 2000 && isRefreshComplete) {
                                RequestHelper.getInstance().getTeamMediaReview(getTrip(), getMyTeam(), CompleteOfficialTripBottomFragment.this);
                                lastClickTime = System.currentTimeMillis();
                                isRefreshComplete = false;
                            }
                        }
                    });
                }
            }

        }

        /**
         * Media row. Its root gets the clamped list width, and both the player and the placeholder
         * get a height of width × 0.513; for example, 856 px gives 439 px.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            final View mView;
            final ImageView picture;
            final TaskDetailJzvdStd jz_video;
            final RelativeLayout contentBacRl;
            final ImageView placeholderIv;
            final RelativeLayout placeholderRl;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                contentBacRl = view.findViewById(R.id.contentBacRl);
                picture = view.findViewById(R.id.picture);
                jz_video = view.findViewById(R.id.jz_video);
                placeholderRl = view.findViewById(R.id.placeholderRl);
                placeholderIv = view.findViewById(R.id.placeholderIv);
                int screenWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
                int dp428 = XPopupUtils.dp2px(mActivity, 428.0f);
                int dp713 = XPopupUtils.dp2px(mActivity, 713.0f);
                if (screenWidth >= dp428 && screenWidth <= dp713) {
                    screenWidth = dp428;
                } else if (screenWidth > dp713) {
                    screenWidth = (int) (screenWidth * 0.6);
                }
                ViewSizeUtil.setSize(view.findViewById(R.id.rootViewBacLl), screenWidth, 0);

                int viewHeight = (int) (screenWidth * 0.513);
                ViewSizeUtil.setSize(jz_video, screenWidth, viewHeight);
                ViewSizeUtil.setSize(placeholderRl, screenWidth, viewHeight);
            }
        }

        /**
         * Header row. The constructor binds every view, applies skin images and text styles, sizes
         * the parts as fractions of the clamped list width and sets up the review and record
         * buttons. Skin values are read once here, so a skin change shows only in new holders.
         */
        public class ViewHolderHeader extends RecyclerView.ViewHolder {
            final View mView;
            final TextView ta_tv;
            final RoundImageView iv_qr_code;
            final RelativeLayout shareRl;
            final RelativeLayout headRl;
            final RelativeLayout bacRl;
            final RelativeLayout certificateRl;
            final TextView certificateBottomTv;
            final ImageView guijiIv;
            final TextView rank;
            final TextView rank_text;
            final RelativeLayout rank_layer;
            final TextView score;
            final TextView score_text;
            final RelativeLayout medalLl;
            final RelativeLayout badgeRl;
            final ImageView reviewIv;
            final RelativeLayout reviewRl;
            final TextView stepTv;
            final TextView speedTv;
            final TextView correctTv;
            final TextView stepDesc;
            final TextView speedDesc;
            final TextView correctDesc;
            final TextView certificateTv;
            final TextView certificateNameTv;
            final TextView certificateDateTv;
            final RelativeLayout score_layer;
            final ImageView stepIv;
            final ImageView speedIv;
            final ImageView correctIv;
            final TextView tv_team_name;
            final RoundImageView user_avatar;
            final TextView user_name;
            /**
             * Three avatar slots in display order; onBindViewHolder fills them from the team's
             * members.
             */
            final List<ImageView> headers;
            final RoundImageView finishBgIv;
            final ImageView saveCertificateIv;
            final ImageView fingerIv;
            final TextView longPressOCRTv;
            final ImageView badgeIconBac;
            final ImageView modifyRecordIv;
            final ImageView title_iv, location_iv, task_iv;

            final TextView title_tv;
            final TextView location_tv;
            final TextView task_tv;
            final ImageView scoreIv;
            final ImageView rankIv;
            final ImageView scoreArrowIv;
            final ImageView rankArrowIv;
            final TextView activityAlbumTitleTv;

            public ViewHolderHeader(View view) {
                super(view);
                mView = view;
                shareRl = view.findViewById(R.id.shareRl);
                iv_qr_code = view.findViewById(R.id.iv_qr_code);
                headRl = view.findViewById(R.id.headRl);
                bacRl = view.findViewById(R.id.bacRl);
                certificateRl = view.findViewById(R.id.certificateRl);
                certificateBottomTv = view.findViewById(R.id.certificateBottomTv);
                guijiIv = view.findViewById(R.id.guijiIv);
                rank = view.findViewById(R.id.rank);
                rank_text = view.findViewById(R.id.rank_text);
                rank_layer = view.findViewById(R.id.rank_layer);
                score = view.findViewById(R.id.score);
                score_text = view.findViewById(R.id.score_text);
                medalLl = view.findViewById(R.id.medalLl);
                badgeRl = view.findViewById(R.id.badgeRl);
                reviewIv = view.findViewById(R.id.reviewIv);
                reviewRl = view.findViewById(R.id.reviewRl);
                stepTv = view.findViewById(R.id.stepTv);
                speedTv = view.findViewById(R.id.speedTv);
                correctTv = view.findViewById(R.id.correctTv);
                stepDesc = view.findViewById(R.id.stepDesc);
                speedDesc = view.findViewById(R.id.speedDesc);
                correctDesc = view.findViewById(R.id.correctDesc);
                certificateTv = view.findViewById(R.id.certificateTv);
                badgeIconBac = view.findViewById(R.id.badgeIconBac);
                certificateNameTv = view.findViewById(R.id.certificateNameTv);
                certificateDateTv = view.findViewById(R.id.certificateDateTv);
                saveCertificateIv = view.findViewById(R.id.saveCertificateIv);
                score_layer = view.findViewById(R.id.score_layer);
                stepIv = view.findViewById(R.id.stepIv);
                speedIv = view.findViewById(R.id.speedIv);
                correctIv = view.findViewById(R.id.correctIv);
                tv_team_name = view.findViewById(R.id.tv_team_name);
                user_avatar = view.findViewById(R.id.user_avatar);
                user_name = view.findViewById(R.id.user_name);
                headers = new ArrayList<>();
                headers.add(view.findViewById(R.id.team_member_1));
                headers.add(view.findViewById(R.id.team_member_2));
                headers.add(view.findViewById(R.id.team_member_3));
                finishBgIv = view.findViewById(R.id.finishBgIv);
                fingerIv = view.findViewById(R.id.fingerIv);
                longPressOCRTv = view.findViewById(R.id.longPressOCRTv);
                ta_tv = view.findViewById(R.id.ta_tv);
                modifyRecordIv = view.findViewById(R.id.modifyRecordIv);
                title_iv = view.findViewById(R.id.title_iv);
                location_iv = view.findViewById(R.id.location_iv);
                task_iv = view.findViewById(R.id.task_iv);
                title_tv = view.findViewById(R.id.title_tv);
                location_tv = view.findViewById(R.id.location_tv);
                task_tv = view.findViewById(R.id.task_tv);
                scoreIv = view.findViewById(R.id.scoreIv);
                rankIv = view.findViewById(R.id.rankIv);
                scoreArrowIv = view.findViewById(R.id.scoreArrowIv);
                rankArrowIv = view.findViewById(R.id.rankArrowIv);
                activityAlbumTitleTv = view.findViewById(R.id.activityAlbumTitleTv);
                SkinBean.GameOverUiBean gameOverUi = SkinResourceLoader.getSkinBean().getGameOverUi();
                SkinBean.GameOverUiBean.ShareUi.PictureShareUi pictureShareUi = gameOverUi.getShareUi().getPictureShareUi();
                SkinResourceLoader.setSkinBackground(bacRl, gameOverUi.getSummaryPage().getCompleteBac());
                SkinResourceLoader.setSkinImage(fingerIv, pictureShareUi.getFingerIcon());
                SkinResourceLoader.applySkinTextStyle(longPressOCRTv, pictureShareUi.getLongPressOCRText().getTextType(), pictureShareUi.getLongPressOCRText().getTextColor());

                SkinResourceLoader.applySkinTextStyle(ta_tv, pictureShareUi.getLongPressCompleteContentText().getTextType(), pictureShareUi.getLongPressCompleteContentText().getTextColor());
                SkinResourceLoader.setSkinImage(badgeIconBac, gameOverUi.getSummaryPage().getCompleteTimeTextBac());

                SkinResourceLoader.setSkinImage(title_iv, gameOverUi.getSummaryPage().getTripTitleSmallIcon());
                SkinResourceLoader.setSkinImage(location_iv, gameOverUi.getSummaryPage().getTripLocationSmallIcon());
                SkinResourceLoader.setSkinImage(task_iv, gameOverUi.getSummaryPage().getTripTaskSmallIcon());
                SkinResourceLoader.applySkinTextStyle(user_name, gameOverUi.getSummaryPage().getUserNameText().getTextType(), gameOverUi.getSummaryPage().getUserNameText().getTextColor());
                SkinResourceLoader.applySkinTextStyle(tv_team_name, gameOverUi.getSummaryPage().getTeamNameText().getTextType(), gameOverUi.getSummaryPage().getTeamNameText().getTextColor());

                SkinResourceLoader.applySkinTextStyle(title_tv, gameOverUi.getSummaryPage().getTripLocationTaskText().getTextType(), gameOverUi.getSummaryPage().getTripLocationTaskText().getTextColor());
                SkinResourceLoader.applySkinTextStyle(location_tv, gameOverUi.getSummaryPage().getTripLocationTaskText().getTextType(), gameOverUi.getSummaryPage().getTripLocationTaskText().getTextColor());
                SkinResourceLoader.applySkinTextStyle(task_tv, gameOverUi.getSummaryPage().getTripLocationTaskText().getTextType(), gameOverUi.getSummaryPage().getTripLocationTaskText().getTextColor());


                SkinResourceLoader.setSkinImage(guijiIv, gameOverUi.getSummaryPage().getGuiji());
                SkinResourceLoader.setSkinImage(reviewIv, gameOverUi.getSummaryPage().getGuijiBtnIcon());
                SkinResourceLoader.setSkinImage(saveCertificateIv, gameOverUi.getSummaryPage().getCertificateDownLoadIcon());
                SkinResourceLoader.setSkinImage(scoreIv, gameOverUi.getSummaryPage().getScoreIcon());
                SkinResourceLoader.setSkinImage(rankIv, gameOverUi.getSummaryPage().getRankIcon());
                SkinResourceLoader.setSkinImage(scoreArrowIv, gameOverUi.getSummaryPage().getScoreDetail());
                SkinResourceLoader.setSkinImage(rankArrowIv, gameOverUi.getSummaryPage().getRankDetail());

                // The share panel background is the share_rl_bac shape tinted with the skin's QR
                // background color. Color.parseColor throws IllegalArgumentException on a string
                // it cannot read.
                GradientDrawable sharebgDrawable = (GradientDrawable) ContextCompat.getDrawable(mActivity, R.drawable.share_rl_bac);
                if (sharebgDrawable != null) {
                    sharebgDrawable.setColor(Color.parseColor(gameOverUi.getShareUi().getPictureShareUi().getQrCodeBacColor()));
                    shareRl.setBackground(sharebgDrawable);
                }
                SkinResourceLoader.applySkinTextStyle(speedDesc, gameOverUi.getSummaryPage().getBadgeNameText().getTextType(), gameOverUi.getSummaryPage().getBadgeNameText().getTextColor());
                SkinResourceLoader.applySkinTextStyle(correctDesc, gameOverUi.getSummaryPage().getBadgeNameText().getTextType(), gameOverUi.getSummaryPage().getBadgeNameText().getTextColor());
                SkinResourceLoader.applySkinTextStyle(stepDesc, gameOverUi.getSummaryPage().getBadgeNameText().getTextType(), gameOverUi.getSummaryPage().getBadgeNameText().getTextColor());

                SkinResourceLoader.applySkinTextStyle(speedTv, gameOverUi.getSummaryPage().getBadgeConditionNameText().getTextType(), gameOverUi.getSummaryPage().getBadgeConditionNameText().getTextColor());
                SkinResourceLoader.applySkinTextStyle(correctTv, gameOverUi.getSummaryPage().getBadgeConditionNameText().getTextType(), gameOverUi.getSummaryPage().getBadgeConditionNameText().getTextColor());
                SkinResourceLoader.applySkinTextStyle(stepTv, gameOverUi.getSummaryPage().getBadgeConditionNumberText().getTextType(), gameOverUi.getSummaryPage().getBadgeConditionNumberText().getTextColor());

                SkinResourceLoader.applySkinTextStyle(certificateNameTv, gameOverUi.getSummaryPage().getCertificateTitleText().getTextType(), gameOverUi.getSummaryPage().getCertificateTitleText().getTextColor());
                SkinResourceLoader.applySkinTextStyle(certificateTv, gameOverUi.getSummaryPage().getCertificateText().getTextType(), gameOverUi.getSummaryPage().getCertificateText().getTextColor());
                SkinResourceLoader.applySkinTextStyle(certificateDateTv, gameOverUi.getSummaryPage().getCompleteTimeText().getTextType(), gameOverUi.getSummaryPage().getCompleteTimeText().getTextColor());
                SkinResourceLoader.applySkinTextStyle(certificateBottomTv, gameOverUi.getSummaryPage().getCertificateText().getTextType(), gameOverUi.getSummaryPage().getCertificateText().getTextColor());

                // The labels and the score and rank layout are chosen from the trip. Without
                // charts, the rank layer is hidden and the score gets the long background.
                TripBean trip = getTrip();
                TeamInfoBean team = getMyTeam();
                // The team name falls back to an empty string when no team is set.
                tv_team_name.setText(team != null ? team.getName() : "");
                if (trip != null) {
                    if (trip.isTimeRace()) {
                        score_text.setText(R.string.task_cost_time);
                    } else {
                        score_text.setText(R.string.task_get_score);
                    }
                    if (trip.isShowCharts()) {
                        rank_layer.setVisibility(View.VISIBLE);
                        SkinResourceLoader.setSkinBackground(score_layer, SkinResourceLoader.getSkinBean().getGameOverUi().getSummaryPage().getScoreBac());
                        SkinResourceLoader.setSkinBackground(rank_layer, SkinResourceLoader.getSkinBean().getGameOverUi().getSummaryPage().getRankBac());
                    } else {
                        SkinResourceLoader.setSkinBackground(score_layer, SkinResourceLoader.getSkinBean().getGameOverUi().getSummaryPage().getScoreLongBac());
                        rank_layer.setVisibility(View.GONE);
                    }
                }

                SkinResourceLoader.applySkinTextStyle(score_text, gameOverUi.getSummaryPage().getScoreTitleText().getTextType(), gameOverUi.getSummaryPage().getScoreTitleText().getTextColor());
                SkinResourceLoader.applySkinTextStyle(score, gameOverUi.getSummaryPage().getScoreNumText().getTextType(), gameOverUi.getSummaryPage().getScoreNumText().getTextColor());
                SkinResourceLoader.applySkinTextStyle(rank_text, gameOverUi.getSummaryPage().getRankTitleText().getTextType(), gameOverUi.getSummaryPage().getRankTitleText().getTextColor());
                SkinResourceLoader.applySkinTextStyle(rank, gameOverUi.getSummaryPage().getRankNumText().getTextType(), gameOverUi.getSummaryPage().getRankNumText().getTextColor());
                SkinResourceLoader.applySkinTextStyle(activityAlbumTitleTv, gameOverUi.getSummaryPage().getActivityAlbumTitleText().getTextType(), gameOverUi.getSummaryPage().getActivityAlbumTitleText().getTextColor());
                SkinResourceLoader.setSkinImage(modifyRecordIv, SkinResourceLoader.getSkinBean().getGameOverUi().getSummaryPage().getModifyXtgRecordImagePath());
                int screenWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
                int dp428 = XPopupUtils.dp2px(mActivity, 428.0f);
                int dp713 = XPopupUtils.dp2px(mActivity, 713.0f);
                if (screenWidth >= dp428 && screenWidth <= dp713) {
                    screenWidth = dp428;
                } else if (screenWidth > dp713) {
                    screenWidth = (int) (screenWidth * 0.6);
                }

                // Sizes are fractions of the clamped width w. Example with w = 856: track image
                // 466 × 231, background 856 × 1914, review area 744 × 558, head area 744 × 326,
                // avatar 248 × 326, medal area 828 × 375.
                ViewSizeUtil.setSize(guijiIv, (int) (screenWidth * 0.545), (int) (screenWidth * 0.27));
                ViewSizeUtil.setSize(view.findViewById(R.id.rootViewBacLl), screenWidth, 0);
                ViewSizeUtil.setSize(view.findViewById(R.id.bacRl), screenWidth, (int) ((double) screenWidth * 2.236));
                ViewSizeUtil.setSize(view.findViewById(R.id.reviewRl), (int) (screenWidth * 0.87), (int) (screenWidth * 0.6525));
                ViewSizeUtil.setSize(view.findViewById(R.id.headRl), (int) (screenWidth * 0.87), (int) (screenWidth * 0.382));
                ViewSizeUtil.setSize(view.findViewById(R.id.user_avatar), (int) (screenWidth * 0.29), (int) (screenWidth * 0.382));
                ViewSizeUtil.setSize(view.findViewById(R.id.medalLl), (int) (screenWidth * 0.9677), (int) (screenWidth * 0.43869));
                RelativeLayout.LayoutParams guijiIvLp = (RelativeLayout.LayoutParams) guijiIv.getLayoutParams();
                // For w = 856, the track image sits 136 px down, the certificate title has 222 px
                // side margins and the certificate text has a 25 px top margin.
                guijiIvLp.topMargin = (int) (screenWidth * 0.16);
                guijiIv.setLayoutParams(guijiIvLp);
                RelativeLayout.LayoutParams certificateNameTvLp = (RelativeLayout.LayoutParams) certificateNameTv.getLayoutParams();
                certificateNameTvLp.topMargin = (int) (screenWidth * 0.55) * 0;
                certificateNameTvLp.leftMargin = certificateNameTvLp.rightMargin = (int) (screenWidth * 0.26);
                certificateNameTv.setLayoutParams(certificateNameTvLp);
                RelativeLayout.LayoutParams certificateTvLp = (RelativeLayout.LayoutParams) certificateTv.getLayoutParams();
                certificateTvLp.topMargin = (int) (screenWidth * 0.03);
                certificateTv.setLayoutParams(certificateTvLp);


                //查看回顾
                reviewIv.setOnClickListener(v -> {
                    // The review tap logs action 5 and posts a CloudEvent with finishVideoUrl as
                    // it is at tap time, not as it was when the holder was built.
                    finishLog(5);
                    EventBus.getDefault().post(new CloudEvent(false, finishVideoUrl, 2));
                });

                //修改记录
                modifyRecordIv.setOnClickListener(v -> {
                    // Opens the record screen with isBack set; it slides in from the right while
                    // this screen stays.
                    Intent intent = new Intent(mActivity, XtgRecordActivity.class);
                    intent.putExtra("isBack", true);
                    startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
                });
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }
    }

    /**
     * Rounds dp × density. Example: at density 2.75, 44 dp is 121 px and 40 dp is 110 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) Math.round(dp * density);
    }

    /**
     * Places one marker at a fixed slot in the review area. Nine anchor points are fractions of
     * the parent's size, and markerCount picks a table that maps markersIndex to one of them. Each
     * marker is 44 × 40 dp, with its left and top margins set to that point.
     */
    private void addRandomMarkerLayout(RelativeLayout parent, Bitmap marker, int markerCount, int markersIndex) {
        // Returns without adding anything once the fragment has no activity.
        if (getActivity() == null) return;
        // Inflated without a parent, so only the params built below apply.
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.resource_marker_icon, null);
        RoundImageView iv = inflate.findViewById(R.id.iv);
        RelativeLayout markerBac = inflate.findViewById(R.id.markerBac);
        SkinResourceLoader.setSkinBackground(markerBac, SkinResourceLoader.getSkinBean().getGameOverUi().getSummaryPage().getGuijiPicVideoBac());
        iv.setImageBitmap(marker);
        int sizePx = dpToPx(44);
        int sizePy = dpToPx(40);
        // The size is read when the callback runs. If the parent has no layout yet, both are 0 and
        // every margin comes out as 0.
        int w = parent.getWidth();
        int h = parent.getHeight();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(sizePx, sizePy);

        // Example with a 744 × 558 parent: a1, b1 are 99, 36 and a9, b9 are 535, 198.
        int a1 = (int) (w * 0.134);
        int b1 = (int) (h * 0.065);

        int a2 = (int) (w * 0.235);
        int b2 = (int) (h * 0.084);

        int a3 = (int) (w * 0.323);
        int b3 = (int) (h * 0.078);

        int a4 = (int) (w * 0.392);
        int b4 = (int) (h * 0.2);

        int a5 = (int) (w * 0.436);
        int b5 = (int) (h * 0.3177);

        int a6 = (int) (w * 0.445);
        int b6 = (int) (h * 0.165);

        int a7 = (int) (w * 0.543);
        int b7 = (int) (h * 0.4);

        int a8 = (int) (w * 0.6);
        int b8 = (int) (h * 0.337);

        int a9 = (int) (w * 0.72);
        int b9 = (int) (h * 0.355);
        int leftMargin = 0;
        int topMargin = 0;
        // 按标记总数选择布局，再按序号取位置
        if (markerCount == 1 || markerCount == 2 || markerCount == 3 || markerCount == 4) {
            if (markersIndex == 0) {
                leftMargin = a9;
                topMargin = b9;
            } else if (markersIndex == 1) {
                leftMargin = a1;
                topMargin = b1;
            } else if (markersIndex == 2) {
                leftMargin = a4;
                topMargin = b4;
            } else if (markersIndex == 3) {
                leftMargin = a7;
                topMargin = b7;
            }
        } else if (markerCount == 5) {
            if (markersIndex == 0) {
                leftMargin = a9;
                topMargin = b9;
            } else if (markersIndex == 1) {
                leftMargin = a1;
                topMargin = b1;
            } else if (markersIndex == 2) {
                leftMargin = a6;
                topMargin = b6;
            } else if (markersIndex == 3) {
                leftMargin = a7;
                topMargin = b7;
            } else if (markersIndex == 4) {
                leftMargin = a2;
                topMargin = b2;
            }
        } else if (markerCount == 6) {
            if (markersIndex == 0) {
                leftMargin = a9;
                topMargin = b9;
            } else if (markersIndex == 1) {
                leftMargin = a1;
                topMargin = b1;
            } else if (markersIndex == 2) {
                leftMargin = a3;
                topMargin = b3;
            } else if (markersIndex == 3) {
                leftMargin = a4;
                topMargin = b4;
            } else if (markersIndex == 4) {
                leftMargin = a5;
                topMargin = b5;
            } else if (markersIndex == 5) {
                leftMargin = a7;
                topMargin = b7;
            }
        } else if (markerCount == 7) {
            if (markersIndex == 0) {
                leftMargin = a9;
                topMargin = b9;
            } else if (markersIndex == 1) {
                leftMargin = a1;
                topMargin = b1;
            } else if (markersIndex == 2) {
                leftMargin = a3;
                topMargin = b3;
            } else if (markersIndex == 3) {
                leftMargin = a2;
                topMargin = b2;
            } else if (markersIndex == 4) {
                leftMargin = a4;
                topMargin = b4;
            } else if (markersIndex == 5) {
                leftMargin = a5;
                topMargin = b5;
            } else if (markersIndex == 6) {
                leftMargin = a7;
                topMargin = b7;
            }
        } else if (markerCount == 8) {
            if (markersIndex == 0) {
                leftMargin = a8;
                topMargin = b8;
            } else if (markersIndex == 1) {
                leftMargin = a9;
                topMargin = b9;
            } else if (markersIndex == 2) {
                leftMargin = a1;
                topMargin = b1;
            } else if (markersIndex == 3) {
                leftMargin = a3;
                topMargin = b3;
            } else if (markersIndex == 4) {
                leftMargin = a2;
                topMargin = b2;
            } else if (markersIndex == 5) {
                leftMargin = a4;
                topMargin = b4;
            } else if (markersIndex == 6) {
                leftMargin = a6;
                topMargin = b6;
            } else if (markersIndex == 7) {
                leftMargin = a7;
                topMargin = b7;
            }
        } else if (markerCount == 9) {
            if (markersIndex == 0) {
                leftMargin = a8;
                topMargin = b8;
            } else if (markersIndex == 1) {
                leftMargin = a9;
                topMargin = b9;
            } else if (markersIndex == 2) {
                leftMargin = a1;
                topMargin = b1;
            } else if (markersIndex == 3) {
                leftMargin = a3;
                topMargin = b3;
            } else if (markersIndex == 4) {
                leftMargin = a5;
                topMargin = b5;
            } else if (markersIndex == 5) {
                leftMargin = a2;
                topMargin = b2;
            } else if (markersIndex == 6) {
                leftMargin = a4;
                topMargin = b4;
            } else if (markersIndex == 7) {
                leftMargin = a6;
                topMargin = b6;
            } else if (markersIndex == 8) {
                leftMargin = a7;
                topMargin = b7;
            }
        }
        lp.leftMargin = leftMargin;
        lp.topMargin = topMargin;
        parent.addView(inflate, lp);
    }

    /**
     * 将 RelativeLayout 绘制为图片并保存到指定路径
     */
    private boolean saveRelativeLayoutAsImage(RelativeLayout layout, String destinationFileName) {
        // 根据屏幕密度计算缩放因子，最大1.2倍
        float scaleFactor = Math.min(layout.getContext().getResources().getDisplayMetrics().density * 2, 1.2f);
        // The factor min(density × 2, 1.2) is 1.2 for any density of 0.6 or more. Example: an 856
        // × 1914 layout becomes 1027 × 2296, and the canvas scale makes the layout draw at that
        // size.
        int width = (int) (layout.getWidth() * scaleFactor);
        int height = (int) (layout.getHeight() * scaleFactor);

        // 从RelativeLayout中绘制Bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scaleFactor, scaleFactor);
        layout.draw(canvas);

        // 目标文件
        File destinationFile = new File(destinationFileName);
        File destinationDir = destinationFile.getParentFile();
        // If the directory cannot be created, the save ends with false before any file is opened.
        if (destinationDir != null && !destinationDir.exists()) {
            if (!destinationDir.mkdirs()) {
                return false;  // 如果无法创建目录，则返回失败
            }
        }

        // 使用FileOutputStream保存Bitmap
        try (FileOutputStream fos = new FileOutputStream(destinationFile)) {
            // Returns what compress reports; an IOException also gives false.
            boolean success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);  // 使用PNG格式以保存为无损图像
            fos.flush();
            return success;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Saves to the public Pictures folder on versions below Q. The file is named
     * certificate_image_ plus the current millis, the PNG is written directly, and a media scan
     * broadcast follows. Any exception is printed and returns false, and the stream is closed in
     * finally.
     */
    private boolean saveBitmapToGallery(Bitmap bitmap) {
        String fileName = "certificate_image_" + System.currentTimeMillis() + ".png";

        FileOutputStream fos = null;
        try {

            File imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File imageFile = new File(imagesDir.toString(), fileName);

            // 准备文件输出流
            fos = new FileOutputStream(imageFile);

            // 将位图压缩为PNG格式并写入文件
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();

            // 扫描新图像文件，以便其他应用可以看到它
            mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));


            return true;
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
    }

    /**
     * On Q and later, inserts a MediaStore image row with the name, the PNG type and Pictures as
     * the relative path, then writes through the resolver's stream. A null uri or any exception
     * returns false.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private boolean saveBitmapToGalleryForApi29(Bitmap bitmap) {
        String fileName = "certificate_image_" + System.currentTimeMillis() + ".png";
        OutputStream fos = null;
        try {

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

            Uri uri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (uri != null) {
                fos = mActivity.getContentResolver().openOutputStream(uri);

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Draws the layout at its own size into a bitmap on the calling thread, then saves it through
     * the path for the running API level. onPreSave runs before the drawing, and a view set to
     * GONE there is not drawn.
     */
    private void saveLayoutAsImage(RelativeLayout layout, View captureView, SaveImageCallback saveImageCallback) {
        saveImageCallback.onPreSave();  // 在截屏前执行的操作

        // The layout must already have a non-zero size, because Bitmap.createBitmap rejects a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        layout.draw(canvas);

        boolean success;
        // Build.VERSION_CODES.Q is API 29, which saveBitmapToGalleryForApi29 is annotated to
        // require.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            success = saveBitmapToGalleryForApi29(bitmap);
        } else {
            success = saveBitmapToGallery(bitmap);
        }

        saveImageCallback.onPostSave(success);  // 在截屏完成后执行的操作
    }

    // 异步保存 RelativeLayout 图片的结果回调
    public interface SaveCallback {
        void onResult(boolean success);
    }

    /**
     * Runs saveRelativeLayoutAsImage on a new single-thread executor and posts the result to the
     * main looper. Calling shutdown right after execute still lets the queued task finish; it only
     * refuses new tasks.
     */
    public void saveRelativeLayoutAsync(RelativeLayout layout, String path, SaveCallback callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            boolean result = saveRelativeLayoutAsImage(layout, path);
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
        });
        executor.shutdown();
    }

    /**
     * 根据完成视频的上传状态显示对应的分享弹窗
     */
    private void shareDialog(ImageView modifyRecordIv, ImageView reviewIv, RelativeLayout shareRl, RelativeLayout bacRl, UploadStatus uploadStatus, String shareUrl, String poiName) {
        // Each call replaces the previous listener. If the network drops while the uploading
        // popup is up, it closes it and re-checks the status after 300 ms.
        if (shareNetworkListener != null) {
            NetworkUtils.unregisterNetworkStatusChangedListener(shareNetworkListener);
        }
        shareNetworkListener = new NetworkUtils.OnNetworkStatusChangedListener() {
            @Override
            public void onDisconnected() {
                if (loadingFilePopupView != null && loadingFilePopupView.isShow()) {
                    loadingFilePopupView.dismiss();
                    reviewIv.postDelayed(() -> {
                        UploadStatus uploadStatus1 = UploadFinishRecordFileService.getUploadStatus(mActivity);
                        shareDialog(modifyRecordIv, reviewIv, shareRl, bacRl, uploadStatus1, shareUrl, poiName);
                    }, 300);
                }
            }

            @Override
            public void onConnected(NetworkUtils.NetworkType networkType) {

            }
        };
        // Registered before the switch, so the listener is active whatever the status is.
        NetworkUtils.registerNetworkStatusChangedListener(shareNetworkListener);
        // SUCCESS and NOT_STARTED lead to the share flow after a permission check. FAILED shows a
        // retry popup, and the three uploading states show a progress popup. Any other status
        // value only registers the listener above.
        switch (uploadStatus) {
            case SUCCESS:
            case NOT_STARTED:
                XXPermissions.with(mActivity)
                        .permission("android.permission.READ_EXTERNAL_STORAGE")
                        .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                if (!allGranted) {
                                    // A partial grant stops here without any message.
                                    return;
                                }
                                // With no video url, a local final video starts the upload service
                                // with isStartRecord false. When there is no local file either, a
                                // CloudEvent with the empty url is posted.
                                if (StringUtils.isEmpty(finishVideoUrl)) {
                                    String filePath = mActivity.getExternalFilesDir("record").getPath() + "/" + "finallyVideo_" + getTrip().getId() + ".mp4";
                                    if (FileUtils.isFileExists(filePath)) {
                                        // The upload service receives the file path, the trip and
                                        // team ids and the trip's storage settings as extras.
                                        Intent uploadIntent = new Intent(mActivity, UploadFinishRecordFileService.class);
                                        uploadIntent.putExtra("filePath", filePath);
                                        uploadIntent.putExtra("tripId", getTrip().getId());
                                        uploadIntent.putExtra("teamId", getMyTeam().getId());
                                        uploadIntent.putExtra("ossUrl", getTrip().getOssUrl());
                                        uploadIntent.putExtra("endPoint", getTrip().getEndPoint());
                                        uploadIntent.putExtra("bucketName", getTrip().getBucketName());
                                        uploadIntent.putExtra("isStartRecord", false);
                                        mActivity.startService(uploadIntent);
                                    } else {
                                        EventBus.getDefault().post(new CloudEvent(true, finishVideoUrl, 1));
                                    }
                                } else {
                                    // With a video url, the share image is made. A loading dialog
                                    // and a toast show, and the record and review buttons are
                                    // hidden while the QR panel is shown, so the capture has the
                                    // QR code and not the buttons. Any old sharePic.png is deleted
                                    // first.
                                    mDialog = DialogHelper.getInstance().getLoadingDialog(getContext());
                                    mDialog.show();
                                    ToastHelper.showCenterToast(getString(R.string.sharing_image));
                                    modifyRecordIv.setVisibility(View.GONE);
                                    reviewIv.setVisibility(View.GONE);
                                    shareRl.setVisibility(View.VISIBLE);
                                    // The image goes to resource/<tripId>/sharePic.png under the
                                    // app's external files.
                                    String picPath = mActivity.getExternalFilesDir("resource").getPath() + "/" + getTrip().getId() + "/" + "sharePic.png";
                                    if (FileUtils.isFileExists(picPath)) {
                                        FileUtils.delete(picPath);
                                    }
                                    // The callback runs on the main thread. It restores the three
                                    // views and closes the dialog. On success it reads
                                    // finishVideoUrl again: if empty, it posts a CloudEvent;
                                    // otherwise GameOverShareBottomDialog opens.
                                    saveRelativeLayoutAsync(bacRl, picPath, success -> {
                                        modifyRecordIv.setVisibility(View.VISIBLE);
                                        reviewIv.setVisibility(View.VISIBLE);
                                        shareRl.setVisibility(View.GONE);
                                        if (mDialog != null && mDialog.isShow()) {
                                            mDialog.dismiss();
                                        }
                                        if (success) {
                                            if (StringUtils.isEmpty(finishVideoUrl)) {
                                                EventBus.getDefault().post(new CloudEvent(true, finishVideoUrl, 1));
                                            } else {
                                                new GameOverShareBottomDialog(
                                                        (FragmentActivity) mActivity,
                                                        finishVideoUrl,
                                                        shareUrl,
                                                        poiName,
                                                        getTrip().getTitle(),
                                                        getTrip().getId(),
                                                        getMyTeam().getId()).show();
                                            }
                                        } else {
                                            ToastUtils.showShort(getString(R.string.sharing_error));
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                                OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                                PopupUtils.showPermissionRefuseDialog(mActivity, permissions, doNotAskAgain);
                            }
                        });
                break;
            case FAILED:

                // FAILED shows a full-screen popup built from upload_fail_file_layout and styled
                // from the skin. Back closes it; touches outside do not.
                retryUploadFilePopupView = (LoadingPopupView) new XPopup.Builder(mActivity)
                        .popupWidth(ScreenUtils.getScreenWidth())
                        .maxWidth(ScreenUtils.getScreenWidth())
                        .popupHeight(ScreenUtils.getScreenHeight())
                        .maxHeight(ScreenUtils.getScreenHeight())
                        .dismissOnBackPressed(Boolean.TRUE)
                        .dismissOnTouchOutside(Boolean.FALSE)
                        .isRequestFocus(true)
                        .isViewMode(false)
                        .popupAnimation(PopupAnimation.NoAnimation)
                        .asLoading(null, R.layout.upload_fail_file_layout)
                        .show();
                ImageView wrongIv = retryUploadFilePopupView.findViewById(R.id.wrongIv);
                TextView retryTxtTv = retryUploadFilePopupView.findViewById(R.id.retryTxtTv);
                TextView retryTv = retryUploadFilePopupView.findViewById(R.id.retryTv);
                SkinBean.GameOverUiBean gameOverUi = SkinResourceLoader.getSkinBean().getGameOverUi();
                SkinResourceLoader.applySkinTextStyle(retryTxtTv, gameOverUi.getShareUi().getUploadText().getTextType(), gameOverUi.getShareUi().getUploadText().getTextColor());
                SkinResourceLoader.setSkinImage(wrongIv, gameOverUi.getShareUi().getUploadFailIcon());
                SkinResourceLoader.setSkinBackground(retryTv, gameOverUi.getShareUi().getUploadRetryIcon());

                retryTv.setOnClickListener(v -> {
                    if (NetworkUtils.isConnected()) {
                        // isStartRecord is true when no video url is known yet.
                        boolean isStartRecord = StringUtils.isEmpty(finishVideoUrl);
                        String filePath = mActivity.getExternalFilesDir("record").getPath() + "/" + "finallyVideo_" + getTrip().getId() + ".mp4";
                        Intent dropIntent = new Intent(mActivity, UploadFinishRecordFileService.class);
                        // Stopping the service before starting it ends any running instance, so
                        // the upload starts over with the new extras.
                        mActivity.stopService(dropIntent);
                        Intent uploadIntent = new Intent(mActivity, UploadFinishRecordFileService.class);
                        uploadIntent.putExtra("filePath", filePath);
                        uploadIntent.putExtra("tripId", getTrip().getId());
                        uploadIntent.putExtra("teamId", getMyTeam().getId());
                        uploadIntent.putExtra("ossUrl", getTrip().getOssUrl());
                        uploadIntent.putExtra("endPoint", getTrip().getEndPoint());
                        uploadIntent.putExtra("bucketName", getTrip().getBucketName());
                        uploadIntent.putExtra("isStartRecord", isStartRecord);
                        mActivity.startService(uploadIntent);

                        // After 300 ms the status is read again and shareDialog runs again, so the
                        // next popup follows what the service reports.
                        retryUploadFilePopupView.dismiss();
                        reviewIv.postDelayed(() -> {
                            UploadStatus uploadStatus1 = UploadFinishRecordFileService.getUploadStatus(mActivity);
                            shareDialog(modifyRecordIv, reviewIv, shareRl, bacRl, uploadStatus1, shareUrl, poiName);
                        }, 300);
                    } else {
                        // Without a network, only a toast shows and the popup stays open.
                        ToastUtils.showShort(getString(R.string.no_network_available));
                    }
                });
                break;
            case UPLOADING_ALI_STS:
            case UPLOADING_UPLOAD_FILE:
            case UPLOADING_UPLOAD_URL:
                // The uploading states show a full-screen progress popup styled from the skin.
                loadingFilePopupView = (LoadingPopupView) new XPopup.Builder(mActivity)
                        .popupWidth(ScreenUtils.getScreenWidth())
                        .maxWidth(ScreenUtils.getScreenWidth())
                        .popupHeight(ScreenUtils.getScreenHeight())
                        .maxHeight(ScreenUtils.getScreenHeight())
                        .dismissOnBackPressed(Boolean.TRUE)
                        .dismissOnTouchOutside(Boolean.FALSE)
                        .isRequestFocus(true)
                        .isViewMode(false)
                        .popupAnimation(PopupAnimation.NoAnimation)
                        .asLoading(null, R.layout.uploading_file_layout)
                        .show();
                TextView loadingFileTv = loadingFilePopupView.findViewById(R.id.loadingFileTv);
                SkinBean.GameOverUiBean gameOverUi2 = SkinResourceLoader.getSkinBean().getGameOverUi();
                SkinResourceLoader.applySkinTextStyle(loadingFileTv, gameOverUi2.getShareUi().getUploadText().getTextType(), gameOverUi2.getShareUi().getUploadText().getTextColor());

                LottieAnimationView lottieAnimationView = loadingFilePopupView.findViewById(R.id.lottie);
                RelativeLayout dialogBac = loadingFilePopupView.findViewById(R.id.dialog_bac);
                SkinResourceLoader.setSkinBackground(dialogBac, gameOverUi2.getShareUi().getUploadBac());
                try {
                    // The skin id comes from the skin MMKV store. The Lottie file path joins the
                    // skin folder, that id, UI_config and the skin's upload Lottie path by plain
                    // concatenation. The id also serves as the composition's cache key.
                    MMKV mmkvSKin = MMKV.mmkvWithID("skin");
                    int skinId = mmkvSKin.decodeInt("skinId");
                    String resourceLottiePath = mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/" + "UI" + "_" + "config" + SkinResourceLoader.getSkinBean().getGameOverUi().getShareUi().getUploadLottie();
                    File lottieFile = FileUtils.getFileByPath(resourceLottiePath);
                    InputStream lottieInputStream = new FileInputStream(lottieFile);
                    LottieCompositionFactory.fromJsonInputStream(lottieInputStream, String.valueOf(skinId))
                            .addListener(composition -> {
                                lottieAnimationView.setComposition(composition);
                                // A repeat count of LottieDrawable.INFINITE loops the animation indefinitely.
                                lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
                                lottieAnimationView.playAnimation();
                            }).addFailureListener(throwable -> {
                                // A parse failure falls back to the bundled loading.json, as does
                                // a missing file in the catch below.
                                lottieAnimationView.setAnimation("loading.json");
                                lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
                                lottieAnimationView.playAnimation();
                            });
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    lottieAnimationView.setAnimation("loading.json");
                    lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
                    lottieAnimationView.playAnimation();
                }
                break;
        }
    }

    /**
     * Runs on the main thread when an upload ends. It refetches honorary with its own callback, so
     * onSuccess is not used and the adapter is not refreshed. A reply with a video url stores it,
     * shows the completed-video tip and closes the uploading popup. An empty body is stored and
     * ends the handling, and request failures change nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void uploadFinishVideoEvent(UploadFinishVideoEvent event) {
        event.isStartRecord();
        RequestHelper
                .getInstance()
                .getHonorary(getTrip().getId(),
                        getMyTeam().getId(),
                        new RequestCallback() {

                            @Override
                            public void onRequest(String action, boolean started, boolean silent) {

                            }

                            @Override
                            public void onSuccess(String data, String action, int actionId) {
                                honorary = data;
                                if (StringUtils.isEmpty(honorary))
                                    return;
                                try {
                                    JSONObject honoraryJO = new JSONObject(honorary);
                                    finishVideoUrl = honoraryJO.optString("finishVideoUrl");//完成后的视频地址
                                    if (!StringUtils.isEmpty(finishVideoUrl)) {
                                        if (videoTipIv != null) {
                                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoTipIv.getLayoutParams();
                                            layoutParams.width = ConvertUtils.dp2px(130.8f);
                                            layoutParams.height = ConvertUtils.dp2px(38.4f);
                                            videoTipIv.setLayoutParams(layoutParams);
                                            SkinResourceLoader.setSkinImage(videoTipIv, SkinResourceLoader.getSkinBean().getGameOverUi().getSummaryPage().getShareTipsCompletedVideo());
                                            videoTipIv.clearAnimation();
                                            videoTipIv.setVisibility(View.VISIBLE);
                                            videoTipIv.startAnimation(AnimationHelper.createFadeAnimation(0.0f, 1.0f, 500));
                                        }
                                        if (loadingFilePopupView != null && loadingFilePopupView.isShow()) {
                                            loadingFilePopupView.dismiss();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onBadNetwork(String action) {

                            }

                            @Override
                            public void onError(String error, String action, int actionId) {

                            }

                        });
    }

    /**
     * The arguments are ignored; every call reloads through getData.
     */
    @Override
    public void setParameters(Object... objects) {
        getData();
    }

    /**
     * The loading popup is sized once, at 0.24 of ScreenUtils.getScreenWidth() wide. Its #40000000 backdrop is black at
     * alpha 64/255, about 25%.
     */
    private void setLoadingView() {
        int height;
        // Example: a 1080 px wide screen gives 259 px for both popupWidth and popupHeight, while
        // 102.72 dp is passed as the max width and height. The popup is only built here; getData
        // shows it.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.24);
        height = XPopupUtils.dp2px(getActivity(), 102.72f);
        loadingView = new XPopup.Builder(getActivity())
                .popupWidth(width)
                .maxWidth(height)
                .popupHeight(width)
                .maxHeight(height)
                .shadowBgColor(Color.parseColor("#40000000"))
                .hasShadowBg(Boolean.FALSE)
                .dismissOnBackPressed(Boolean.TRUE)
                .dismissOnTouchOutside(Boolean.FALSE)
                .isRequestFocus(true)
                .isViewMode(false)
                .asLoading(null, R.layout.xpopup_loading_dialog);
    }

    /**
     * 操作记录
     *
     * @param action
     */
    private void finishLog(int action) {
        TripBean trip = getTrip();
        if (trip != null) {
            // Logs a finish-page action code with no callback, so the reply is ignored; nothing is
            // sent without a trip. The codes used in this class are 5 for review, 6 for share and
            // 7 for the banner.
            RequestHelper.getInstance().getFinishLog(trip.getId(), action, null);
        }
    }
}
