/*
 * Shows one trip's detail page and drives the whole path from pressing the start button to
 * entering the game. The trip is refetched on every onResume, and replies that use the activity
 * itself as callback are sorted by path prefix in onSuccess, which fills trip, team, teamType,
 * cacheFileBeans and cacheFileState. Pressing start runs requestStartPermissions, then
 * PermissionCallback, then startTrip, then an optional route-file download, then
 * loadSkinResources, which downloads the skin zip through DownloadTask or unzips it with
 * unzipSkin. After unzipping, checkTeamMembership, the remaining-players check,
 * checkStartConditions, startWithCodeCheck and proceedStart lead to goToGame.
 */
package cn.com.elnetor.app.mftg.event;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.account.LoginActivity;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.activity.JZMediaExo;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.funbase.CacheFilesBean;
import cn.com.elnetor.app.mftg.funbase.CoverConfig;
import cn.com.elnetor.app.mftg.funbase.MessageBaseBean;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.receiver.NotificationReceiver;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.FileDownloadManager;
import cn.com.elnetor.app.mftg.util.DownloadManager3;
import com.blankj.utilcode.util.SpanUtils;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ThemeShowLauncher;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.zip.IZipCallback;
import cn.com.elnetor.app.mftg.util.zip.ZipManager;
import cn.com.elnetor.app.mftg.view.CircleProgressView;
import cn.com.elnetor.app.mftg.view.CornerLabelView;
import cn.com.elnetor.app.mftg.view.DragFloatActionView;
import cn.com.elnetor.app.mftg.view.MarqueeTextView;
import cn.com.elnetor.app.mftg.view.MyJzvdStd;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.dialog.DialogHelper;
import cn.com.elnetor.app.mftg.view.game.CreateTeamView;
import cn.com.elnetor.app.mftg.view.game.MyTeamView;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;
import cn.jzvd.Jzvd;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.net.RequestCallback;
import app.net.RequestHelper;

import com.danikula.videocache.HttpProxyCacheServer;

import store.BundleStore;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import com.lxj.xpopup.XPopup;

import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Description:  赛事详情
 */
public class EventDetailAty extends BaseActivity {
    //返回
    private RelativeLayout backLayout;
    //封面视频播放
    private MyJzvdStd videoPlayer;
    //封面图片
    private ImageView coverImage;
    //头部封面布局
    private RelativeLayout headLayout;
    //赛事名字
    private TextView titleText;
    //发布赛事标记
    private CornerLabelView cornerLabel;
    //发布赛事清除测试数据按钮
    private DragFloatActionView clearButton;
    //参赛团队
    private TextView teamSetNameText;
    //赛事时间
    private TextView dateText;
    //赛事地址
    private TextView locationText;
    //赛事说明
    private TextView instructionText;
    //团队按钮
    private TextView teamPlayerCountText;
    //开始赛事
    private TextView goButton;
    //底部按钮层
    private View joinedLayer;
    //封面图片上方的背景
    private View topBackView;
    //缓存文件状态(0=线路已更新,1=点击下载线路资源,2=点击更新线路资源)
    private int cacheFileState;
    //赛事详情
    TripBean trip;
    //赛事ID
    private String tripId;
    //团队
    private TeamInfoBean team;
    //团队类型(-1=未知,0=普通团队,1=测试团队)
    private int teamType = -1;
    //封面地址（图片或则视频）
    private String coverUrl;
    //当前页面实例
    private static WeakReference<EventDetailAty> instance;
    //是否需要刷新团队信息
    private boolean isNeedRefresh;
    //根据视频尺寸调整头部高度
    private Handler videoSizeHandler = new Handler() {
        // Runs on the main thread because the Handler is created together with the activity, and
        // receives the message built by extractVideoInfo, whose what code comes from the video's
        // width-to-height ratio. Case 1 (ratio above 1 and up to 2) crops to fill and scales the
        // head to screen width: a 1920x1080 video on a 1080-pixel-wide screen gives 1080*1080/1920
        // = 607. Case 2 (ratio 1 or less) asks for the raw video height, which animateHeadHeight
        // clamps. Case 3 (above 2) only changes the display type and leaves the head height alone.
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            ViewGroup.LayoutParams layoutParams = headLayout.getLayoutParams();
            Bundle bundle = msg.getData();
            float finalWidth = bundle.getFloat("videoWidth");
            float finalHeight = bundle.getFloat("videoHeight");
            switch (msg.what) {
                case 1:
                    Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_SCROP);
                    int height = (int) (finalHeight * ScreenUtils.getScreenWidth() / finalWidth);
                    animateHeadHeight(height);
                    break;
                case 2:
                    Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER);
                    // The raw height is written into the params here, but animateHeadHeight starts
                    // from the measured height and overwrites it on each frame after clamping: a
                    // 1080x1920 portrait video on a 1080-wide screen ends at 1080.
                    layoutParams.height = (int) finalHeight;
                    animateHeadHeight(layoutParams.height);
                    break;
                case 3:
                    Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Overlay panels for the current team and for team creation; onBackPressed closes whichever is
     * visible before the page itself.
     */
    private MyTeamView myTeamView;
    private CreateTeamView createTeamView;
    //视频缓存代理
    private HttpProxyCacheServer proxy;
    //最终预览图
    private Bitmap[] posterFrames = new Bitmap[1];
    //封面视频是否已开始播放
    boolean videoStarted;
	/**
	 * Dialog for the skin-pack stage, built in downloadResourcePack; downloadDialog below serves
	 * the route-file stage and is built in startTrip. dismissDialogs chooses between them with its
	 * two flags.
	 */
	private BasePopupView checkDialog;
	private BasePopupView downloadDialog;
	/**
	 * Package-visible so DownloadListener can push progress; it, dialogText and cancelText are
	 * rebound to whichever of the two dialogs was built most recently.
	 */
	CircleProgressView progressView;
	private MarqueeTextView dialogText;
	private TextView cancelText;
	/**
	 * File list from the cachefiles reply; startTrip, checkCacheFiles and prepareDownload read it,
	 * so they depend on that reply having arrived first.
	 */
	private CacheFilesBean cacheFileBeans;
	//缺失的线路资源文件
	private Set<String> missingFiles;
	/**
	 * Start-code input dialog from startWithCodeCheck, closed by verifyStartCode once the code
	 * matches.
	 */
	private BasePopupView startCodeDialog;
    /**
     * Spinner shown while trip details are refetched in startTrip; the later branches of the start
     * path dismiss it on the UI thread.
     */
    private LoadingPopupView loadingDialog;
    /**
     * Square loading popup at 24% of screen width, capped at 102.72 dp: on a 1080-pixel-wide
     * screen that is 259 px unless the cap is smaller.
     */
    private void initLoadingDialog() {
        int loadingSize = (int) (ScreenUtils.getScreenWidth() * 0.24);
        int loadingMaxSize = XPopupUtils.dp2px(this, 102.72f);
        loadingDialog = new XPopup.Builder(this).popupWidth(loadingSize).maxWidth(loadingMaxSize).popupHeight(loadingSize).maxHeight(loadingMaxSize).shadowBgColor(Color.parseColor("#40000000"))
                .hasShadowBg(false).dismissOnBackPressed(true).dismissOnTouchOutside(false).isRequestFocus(true).isViewMode(false)
                .asLoading(null, R.layout.xpopup_loading_dialog);
    }
    /**
     * Dismisses only popups that exist and are showing, so repeated calls do nothing extra; it
     * touches views and must run on the UI thread, which dismissDialogs arranges.
     */
    private void dismissPopups(boolean dismissDownload, boolean dismissCheck) {
        if (dismissDownload && downloadDialog != null && downloadDialog.isShow()) {
            downloadDialog.dismiss();
        }
        if (dismissCheck && checkDialog != null && checkDialog.isShow())
            checkDialog.dismiss();
    }
    private void bindClickListeners() {
        backLayout.setOnClickListener(v -> onBackClick(v));
        clearButton.setOnClickListener(v -> onClearClick(v));
        teamPlayerCountText.setOnClickListener(v -> onTeamClick(v));
        goButton.setOnClickListener(v -> requestStartPermissions(v));
    }
    /**
     * Back is consumed in this order: the video player first, when Jzvd.backPress reports it
     * handled the press, then the create-team panel, then the my-team panel; only when none of
     * these takes it does the page close.
     */
    @Override
    public void onBackPressed() {
        if (Jzvd.backPress()) {
            return;
        }
        if (createTeamView.getVisibility() == View.VISIBLE) {
            createTeamView.disappear();
            return;
        }
        if (myTeamView.getVisibility() == View.VISIBLE) {
            myTeamView.disappear();
            return;
        }
        super.onBackPressed();
    }
    /**
     * Package-visible entry for DownloadListener and the download callbacks, which may run off the
     * main thread; the first flag targets downloadDialog, the second checkDialog.
     */
    final void dismissDialogs(boolean dismissDownload, boolean dismissCheck) {
        runOnUiThread(() -> dismissPopups(dismissDownload, dismissCheck));
    }
    /**
     * Clamps the target to between half and the full screen width before animating: on a 1080
     * screen 300 becomes 540, 1500 becomes 1080 and 607 stays 607. In the first branch the target
     * already exceeds half the width, so Math.max leaves it as it is.
     */
    private void animateHeadHeight(int targetHeight) {
        if (targetHeight > ScreenUtils.getScreenWidth() / 2 && targetHeight <= ScreenUtils.getScreenWidth()) {
            targetHeight = Math.max(targetHeight, ScreenUtils.getScreenWidth() / 2);
        } else if (targetHeight > ScreenUtils.getScreenWidth()) {
            targetHeight = ScreenUtils.getScreenWidth();
        } else
            targetHeight = ScreenUtils.getScreenWidth() / 2;
        // Starts from the current measured height, so a second call begins from wherever the
        // previous animation left the head; each of the 400 ms of frames writes the height and
        // requests layout.
        ValueAnimator animator = ValueAnimator.ofInt(headLayout.getHeight(), targetHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = headLayout.getLayoutParams();
                layoutParams.height = value;
                headLayout.requestLayout();
            }
        });
        animator.setDuration(400);
        animator.start();
    }
    //启动赛事详情页
    public static void start2(Context context, String id) {
        // The id travels as the "bundle.trip.id" extra that onCreate reads into tripId. NEW_TASK
        // allows a non-Activity context to start the page, and CLEAR_TOP removes activities
        // stacked above an existing instance of it.
        Intent intent1 = new Intent(context, EventDetailAty.class);
        intent1.putExtra("bundle.trip.id", id);
        context.startActivity(intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // The slide-in transition can only be overridden from an Activity, so other contexts get
        // the default animation.
        if (context instanceof Activity)
            ((Activity) context).overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
    }
	/**
	 * Taps closer than 800 ms apart are dropped. Location and storage permissions are requested in
	 * every branch; ACTIVITY_RECOGNITION is added only when a step-counter sensor exists and the
	 * device runs Android 10 (API 29) or later, where it is a runtime permission.
	 * PermissionCallback calls startTrip only when every requested permission is granted.
	 */
	private void requestStartPermissions(View vi) {
        if (ClickUtils.isFastClick(vi, 800)) {
            return;
        }
        //1.获取SensorManager对象
        SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        String[] permissionsArr = null;
        if (sm == null) {
            LogUtils.e("SensorManager", "无法获取传感器服务");
            permissionsArr = new String[]{Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION, Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE};
        } else {
            //2.获取想要获取的传感器对象
            Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            if (sensor == null) {
                LogUtils.e("SensorCheck", "不支持步数传感器");
                permissionsArr = new String[]{Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION, Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE};
            } else {
                LogUtils.e("SensorCheck", "支持步数传感器");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    permissionsArr = new String[]{Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION, Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE, Permission.ACTIVITY_RECOGNITION};
                } else {
                    permissionsArr = new String[]{Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION, Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE};
                }
            }
        }
        //3.申请location权限
        XXPermissions.with(this)
                .permission(permissionsArr)
                .request(new PermissionCallback(this));
    }

    /**
     * Extracts the skin zip into its own directory; callers are loadSkinResources when the local
     * zip is current and DownloadListener after a fresh download. On success the flow continues to
     * checkTeamMembership when the trip has no route cache or its state is 0; when this press was
     * a download or update of route resources, the page stops instead, sets cacheFileState to 0
     * and relabels the button, so the user presses start again. On failure the zip is deleted and
     * the toast tells whether the deletion worked.
     */
    final void unzipSkin(String path, String name) {
		// dialogText belongs to checkDialog at this point, so the label is only changed while that
		// dialog is on screen.
		if (checkDialog != null && checkDialog.isShow())
			runOnUiThread(() -> showLoadingResourcePack());
        ZipManager.debug(true);
        ZipManager.unzip(path + "/" + name, path, new IZipCallback() {
            @Override
            public void onStart() {
            }
            @Override
            public void onFinish(boolean success, String targetPath) {
                // 解压完成
                // success 是否解压成功
                // targetPath 解压后的路径
                dismissDialogs(false, true);
                if (success) {
                    // Example: cachefile 1 with cacheFileState 2 takes the else branch; cachefile
                    // 0, or cachefile 1 with state 0, goes on to the membership check.
                    if (trip.getCachefile() == 0 || (trip.getCachefile() == 1 && cacheFileState == 0)) {
                        checkTeamMembership();
                    } else {
						runOnUiThread(() -> loadingDialog.dismiss());
                        cacheFileState = 0;
                        goButton.setText(R.string.trip_detail_start_activity);
                    }
                } else {
					runOnUiThread(() -> loadingDialog.dismiss());
                    // Removing the damaged zip makes the next loadSkinResources call download it
                    // again, since it looks for the file first.
                    boolean deleted = FileUtils.delete(path + "/" + name);
                    if (deleted) {
                        ToastHelper.showCenterToast(getString(R.string.pls_package_is_damaged));
                    } else {
                        ToastHelper.showCenterToast(getString(R.string.package_is_damaged_retry));
                    }
                }
            }
            @Override
            public void onProgress(int progress) {
                // 解压进度
                LogUtils.e(String.valueOf(progress));
            }
        });
    }
    //校验团队成员
    private void checkTeamMembership() {
        // Asks the server for the user's team in this trip with a private callback, so the reply
        // does not reach the activity's onSuccess. The user counts as a member when their id
        // equals any id in team.hasMembers. Members of a test team go straight to
        // checkStartConditions; others first request the remaining-player count, whose reply
        // arrives in onSuccess under "api/mobile/trips/remain". No team, or not being a member,
        // shows a toast and leaves the trip.
        RequestHelper.getInstance().getMyTeam(trip, new RequestCallback() { //查询用户当前团队，按赛事查询
            @Override
            public void onRequest(String path, boolean started, boolean silent) {
            }
            @Override
            public void onSuccess(String result, String path, int actionId) {
                runOnUiThread(() -> loadingDialog.dismiss());
                team = TasktourApplication.getGson().fromJson(result, TeamInfoBean.class);
                if (team != null) {
                    boolean hasInTeam = false;
                    List<UserInfoBean> userInfoBeanList = team.hasMembers;
                    for (UserInfoBean user : userInfoBeanList) {
                        if (UserInfoBean.getMyInfo().getId().equals(user.getId())) {
                            hasInTeam = true;
                            break;
                        }
                    }
                    if (hasInTeam) {
                        // 测试团队直接判断开赛条件，否则先校验剩余游玩时间
                        boolean isTest = team.isTest();
                        if (isTest) {
                            checkStartConditions();
                        } else {
                            RequestHelper.getInstance().getRemainTrips(trip.getId(), EventDetailAty.this);
                        }
                    } else {
                        ToastHelper.showCenterToast(getString(R.string.kicked_team));
                        exitTrip();
                    }
                } else {
                    ToastHelper.showCenterToast(getString(R.string.team_info_empty));
                    exitTrip();
                }
            }
            @Override
            public void onError(String errorData, String path, int actionId) {
				runOnUiThread(() -> loadingDialog.dismiss());
                // An error on exactly "api/mobile/teams/0" is handled like removal from the team;
                // errors on other paths only show a toast.
                if ("api/mobile/teams/0".equals(path)) {
                    ToastHelper.showCenterToast(getString(R.string.kicked_team));
                    exitTrip();
                } else {
                    ToastHelper.showCenterToast(getString(R.string.request_team_info_error));
                }
            }
            @Override
            public void onBadNetwork(String path) {
				runOnUiThread(() -> loadingDialog.dismiss());
            }
        });
    }
    //退出赛事
    private void exitTrip() {
        // 清除对应赛事接入码标识
        if (trip.getStartType() == 3) {
            // 赛事ID_用户ID
            String hash = trip.getId() + "_" + UserInfoBean.getMyInfo().getId();
            // Only trips with start type 3 use a start code; the flag under
            // "tripStartCode_<tripId>_<userId>" is the one startWithCodeCheck reads and
            // verifyStartCode writes, so removing it means the code is asked for again next time.
            MMKV tripStartCodeCache = MMKV.mmkvWithID("tripStartCode");
            tripStartCodeCache.remove("tripStartCode_" + hash);
        }
        // Drops the stored trip from BundleStore, then closes the page 300 ms later through
        // headLayout's message queue instead of at once.
        BundleStore.getInstance().clearTrip(trip);
        headLayout.postDelayed(this::finish, 300);
    }
    /**
     * Package-visible so PermissionCallback can call it, and it has two routes. When the trip
     * caches route files (cachefile 1) and cacheFileState is 1 or 2, the press downloads or
     * updates resources: free space must exceed the file size plus 100 MB, then checkCacheFiles
     * decides between loadSkinResources and prepareDownload, and the method returns. Otherwise it
     * needs more than 100 MB free, a team and a skin URL, refetches the trip and continues with
     * loadSkinResources.
     */
    final void startTrip() {
		if (trip == null) {
			ToastHelper.showCenterToast(getString(R.string.trip_data_error));
			return;
		}
		//获取手机剩余容量
		File dataDir = Environment.getDataDirectory();
		StatFs sf = new StatFs(dataDir.getPath());
		// Bytes available to this app on the data partition, measured once and used by both
		// routes.
		long total = sf.getAvailableBytes();
		if (trip.getCachefile() == 1 && (cacheFileState == 2 || cacheFileState == 1)) {
			// Example: 50 MB of route files needs more than 52,428,800 + 104,857,600 = 157,286,400
			// bytes free; at or below that the storage popup is shown and nothing downloads.
			if (total <= cacheFileBeans.getFilesSize() + 100 * 1024 * 1024) {
				String s = getString(R.string.phone_storage_less) + "\n" + getString(R.string.unable_to) + getString((cacheFileState == 2) ? R.string.trip_detail_update_line_resource : R.string.trip_detail_download_line_resource) + " ";
				PopupUtils.showContentBtn(this, 1, "", s, true, "", getString(R.string.i_got_it), 165, 68);
			} else {
				downloadDialog = DialogHelper.getInstance().getLoadingWithTextDialog(EventDetailAty.this);
				dialogText = (MarqueeTextView) downloadDialog.findViewById(R.id.tv_content);
				progressView = (CircleProgressView) downloadDialog.findViewById(R.id.circleProgress);
				cancelText = (TextView) downloadDialog.findViewById(R.id.tv_cancel_1);
                // The label reads downloading or updating depending on the state, followed in
                // orange by the total size when it is above zero.
                SpanUtils.with(dialogText).append(getString((cacheFileState == 1) ? R.string.downloading_resource : R.string.updating_resources)).append(cacheFileBeans.getFilesSize() > 0 ? "(" + CommonUtil.bytes2kb(cacheFileBeans.getFilesSize()) + ")" : "").setForegroundColor(0xFFFF8A00).create();
                progressView.setNormalColor(getColor(R.color.dialog_progress_normal_color));
                progressView.setProgressColor(Color.parseColor("#FFFFAA00"), Color.parseColor("#FFFF660C"), Color.parseColor("#FFFF660C"), Color.parseColor("#FFFFAA00"));
                progressView.setShowTick(false);
                // Cancel closes the route-file dialog and stops FileDownloadManager
                // asynchronously; prepareDownload later requests only files still missing, so
                // completed files are not fetched again.
                cancelText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissDialogs(true, false);
                        FileDownloadManager.getInstance().cancelAsync();
                    }
                });
                // checkCacheFiles appends to missingFiles, which the cachefiles reply created; a 0
                // result means nothing is missing or the saved record's date matches, so the route
                // stage is skipped.
                int status = checkCacheFiles(trip.getMyTripModelId());
                if (status == 0) { //不需要更多文件，
                    loadSkinResources();
                } else {
                    prepareDownload();
                }
            }
            return;
        }
        // Same 100 MB floor as above (104,857,600 bytes), here without any route-file size added.
        if (total <= 100 * 1024 * 1024) {    //手机剩余容量小于100M不能开赛
            PopupUtils.showContentBtn(this, 1, "", getString(R.string.phone_storage_less) + "\n" + getString(R.string.unable_to_start_activity), true, "", getString(R.string.i_got_it), 165, 68);
            return;
        }
        // A team id of 0 means the user has no team yet, so the create-team panel opens instead of
        // starting.
        if (trip.getMyTeamId() == 0) {
            ToastHelper.showCenterToast(getString(R.string.pls_create_team_first));
            createTeamView.appear(null, trip, teamType);
            return;
        }
        //先获取最新的皮肤更新信息
        if (trip.getSkinResourceUrl() != null && !"null".equals(trip.getSkinResourceUrl()) && !"".equals(trip.getSkinResourceUrl())) {
            if (!loadingDialog.isShow()) {
                loadingDialog.show();
            }
            // Refetches the trip with a private callback so the skin id and update time are
            // current before loadSkinResources compares them; the activity's onSuccess, and with
            // it team and cacheFileState, is not touched by this reply.
            RequestHelper.getInstance().getTripDetailOptional(String.valueOf(trip.getId()), false, new RequestCallback() {
                @Override
                public void onError(String errorData, String path, int actionId) {
                    XToastUtil.showNormalToast(EventDetailAty.this, getString(R.string.request_package_info_failed));
                    runOnUiThread(() -> loadingDialog.dismiss());
                }
                @Override
                public void onRequest(String path, boolean started, boolean silent) {
                }
                @Override
                public void onBadNetwork(String path) {
                    runOnUiThread(() -> loadingDialog.dismiss());
                }
                @Override
                public void onSuccess(String result, String path, int actionId) {
                    // Replaces trip wholesale while team keeps its earlier value; the loading
                    // spinner stays up until a later stage dismisses it.
                    trip = TasktourApplication.getGson().fromJson(result, TripBean.class);
                    loadSkinResources();
                }
            });
        } else {
            XToastUtil.showNormalToast(EventDetailAty.this, getString(R.string.packeage_info_no));
        }
    }
    //测试团队需先选择是否开启位置限制
    private void proceedStart() {
        // Only test teams choose the location limit through a dialog; every other team starts with
        // BundleStore.realLocationLimited set to true.
        if (team != null && team.isTest()) {
            showRealLocationDialog();
        } else {
            BundleStore.getInstance().realLocationLimited = true;
            skipLocationDialogAndGo();
        }
    }
    /**
     * XPopup's asConfirm takes the cancel label before the confirm label, so the button showing
     * msg_location_limit_off confirms and sets realLocationLimited to false, while the one showing
     * msg_location_limit_on cancels and sets it to true; both continue to the game. Width is 80%
     * of the screen and the other bounds come from 342.4 dp and the 0.5367 factor, for example 864
     * and 463 px on a 1080-wide screen at density 3.
     */
    private void showRealLocationDialog() {
        int w = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int h = XPopupUtils.dp2px(this, 342.4f);
        int titleWidth = (int) (w * 0.5366666666666667);
        int titleHeight = (int) (h * 0.5366666666666667);
        ConfirmPopupView dialog = new XPopup.Builder(EventDetailAty.this).autoOpenSoftInput(false).popupWidth(w).maxWidth(h).popupHeight(titleWidth).maxHeight(titleHeight).isDestroyOnDismiss(true).dismissOnTouchOutside(false)
                .customAnimator(new PopupUtils.TranslationAnimator())
                .asConfirm("", getString(R.string.msg_location_limit_set), getString(R.string.msg_location_limit_on), getString(R.string.msg_location_limit_off), new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        BundleStore.getInstance().realLocationLimited = false;
                        skipLocationDialogAndGo();
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        BundleStore.getInstance().realLocationLimited = true;
                        skipLocationDialogAndGo();
                    }
                }, false, R.layout.xpopup_common_content_button_dialog);
        dialog.show();
        // 设置 dialog_bac 背景
        RelativeLayout bgLayout = dialog.getRootView().findViewById(R.id.dialog_bac);
        bgLayout.setBackgroundResource(R.drawable.xpopup_dialog_bac);
        TextView title = (TextView) dialog.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
        // Margins and heights scale a 300 by 161 layout to the smaller of each pair: with 864 and
        // 1027 px for w and h and 463 and 551 for the title pair, the top margin is 463*20/161 =
        // 57, the side margins 864*30/300 = 86 and the title height 189.
        layoutParams.topMargin = Math.min(titleWidth, titleHeight) * 20 / 161;
        layoutParams.leftMargin = Math.min(w, h) * 30 / 300;
        layoutParams.rightMargin = Math.min(w, h) * 30 / 300;
        layoutParams.height = Math.min(titleWidth, titleHeight) * 66 / 161;
        title.setLayoutParams(layoutParams);
        // The button row gets 240/300 of the smaller side (691 px in that example) and 44/161 of
        // the smaller title value (126 px), and is pinned to the bottom.
        LinearLayout linear = (LinearLayout) dialog.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams linearLayoutParams = (RelativeLayout.LayoutParams) linear.getLayoutParams();
        linearLayoutParams.leftMargin = Math.min(w, h) * 30 / 300;
        linearLayoutParams.rightMargin = Math.min(w, h) * 30 / 300;
        linearLayoutParams.bottomMargin = Math.min(titleWidth, titleHeight) * 20 / 161;
        linearLayoutParams.width = Math.min(w, h) * 240 / 300;
        linearLayoutParams.height = Math.min(titleWidth, titleHeight) * 44 / 161;
        linearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        linear.setLayoutParams(linearLayoutParams);
    }
    private void skipLocationDialogAndGo() {
        if (myTeamView != null) myTeamView.disappearWithoutAnimation();
        goToGame();
    }
    //检查缓存文件，返回 1：资源包缺失 2： 资源包更新 0：资源包正常
    private int checkCacheFiles(long tripId) {
        // Returns 1 when no record is saved for this trip model and a listed file is absent
        // locally, 2 when a saved record has a different updateDate and a listed file is absent, 0
        // otherwise. Matching update dates return 0 without looking at the disk, and an outdated
        // record whose files all exist also returns 0. Absent entries are added to missingFiles,
        // which this method does not clear.
        CacheFilesBean oldCacheFileBeans = DBManager.getInsatance().getCacheFiles(tripId);
        if (oldCacheFileBeans != null) {
            if (!cacheFileBeans.getUpdateDate().equals(oldCacheFileBeans.getUpdateDate())) {
                List<String> itemList = cacheFileBeans.getData();
                if (itemList != null && itemList.size() > 0) {
                    for (String item : itemList) {
                        // Files are matched by the part after the last slash: an entry such as
                        // a/b/map.png is expected as resource/<modelId>/map.png under the app's
                        // external files directory.
                        String fileName = item.substring(item.lastIndexOf("/") + 1);
                        String path = getExternalFilesDir("resource").getPath() + "/" + trip.getMyTripModelId();
                        boolean exists = FileUtils.isFileExists(path + "/" + fileName);
                        if (!exists) {
                            missingFiles.add(item);
                        }
                    }
                    if (missingFiles.size() > 0) {
                        return 2;
                    }
                }
            }
        } else {
            List<String> itemList = cacheFileBeans.getData();
            if (itemList != null && itemList.size() > 0) {
                for (String item : itemList) {
                    String fileName = item.substring(item.lastIndexOf("/") + 1);
                    String path = getExternalFilesDir("resource").getPath() + "/" + trip.getMyTripModelId();
                    boolean exists = FileUtils.isFileExists(path + "/" + fileName);
                    if (!exists) {
                        missingFiles.add(item);
                    }
                }
                if (missingFiles.size() > 0) {
                    return 1;
                }
            }
        }
        return 0;
    }

    //校验皮肤包信息，有变化要返回更新包信息
    private int checkSkinVersion(int skinId) {
        // Returns 1 when the zip at skin/<id>/<id>.zip under external files is absent, 2 when it
        // exists but the skinTime_<id> value in the "skin" store differs from the trip's skin
        // update time, and 0 when they match; for skin 7 the file is skin/7/7.zip. A zip present
        // without any stored time returns 2, because decodeString then gives null.
        String skinPath = getExternalFilesDir("skin").getPath() + "/" + skinId;
        String skinName = skinId + ".zip";
        String skin = skinPath + "/" + skinName;
        boolean isMkSkinCache = FileUtils.isFileExists(skinPath);
        boolean isSkinVersion = false;
        if (isMkSkinCache) {
            if (FileUtils.isFileExists(skin)) {
                isSkinVersion = true;
            }
        }
        if (isSkinVersion) {
            // 判断和云上版本是否相同，如果不同进行下载
            MMKV repodb = MMKV.mmkvWithID("skin");
            String localVersion = repodb.decodeString("skinTime_" + skinId);
            if (trip.getSkinUpdateTime().equals(localVersion)) {
                //不需要任何操作
                return 0;
            } else {
                //更新皮肤包
                return 2;
            }
        } else {
            //全新下载皮肤包
            return 1;
        }
    }
    private void showLoadingResourcePack() {
        dialogText.setText(R.string.loading_resource_pack);
    }
    /**
     * Ensures the resource/<modelId> directory, rebuilds missingFiles from the current disk state
     * and hides the spinner; missing files go to downloadMissingFiles, otherwise the skin stage
     * starts at once. If the directory cannot be created, the flow stops after logging.
     */
    private void prepareDownload() {
        String path = getExternalFilesDir("resource").getPath() + "/" + trip.getMyTripModelId();
        boolean dirReady = FileUtils.createOrExistsDir(path);
        if (dirReady) {
            if (missingFiles == null) {
                missingFiles = new HashSet<>();
            }
            // Clearing drops entries a previous checkCacheFiles call added, so only files absent
            // right now are requested.
            missingFiles.clear();
            List<String> itemList = cacheFileBeans.getData();
            if (itemList != null && itemList.size() > 0) {
                for (String item : itemList) {
                    String fileName = item.substring(item.lastIndexOf("/") + 1);
                    boolean exists = FileUtils.isFileExists(path + "/" + fileName);
                    if (!exists) {
                        missingFiles.add(item);
                    }
                }
            }
			runOnUiThread(() -> loadingDialog.dismiss());
            if (missingFiles != null && missingFiles.size() > 0) {
                downloadMissingFiles(missingFiles, path);
            } else {
                loadSkinResources();
            }
        } else {
            LogUtils.e(getString(R.string.failed_create_file));
			runOnUiThread(() -> loadingDialog.dismiss());
        }
    }
    /**
     * Downloads each missing entry into path. A failure shows a reason toast unless the reason
     * starts with "Request failed unknown", deletes the file named after that URL in path and
     * closes the route dialog; a timeout also cancels the remaining downloads. onComplete saves or
     * updates the cacheFileBeans record, so the next checkCacheFiles compares against this update
     * date, then continues to the skin stage.
     */
    private void downloadMissingFiles(Set<String> missingFiles, String path) {
        FileDownloadManager.getInstance().download(
                missingFiles,
                FileUtils.getFileByPath(path),
                new FileDownloadManager.DownloadListener() {
                    private void updateProgress(int progress) {
                        progressView.setProgress(progress);
                    }
                    @Override
                    public void onSuccess(File file) {
                    }
                    @Override
                    public void onFailure(String downloadUrl, String reason) {
                        if (!reason.startsWith("Request failed unknown")) {
                            String string = "";
                            if ("Connection timed out".equals(reason)) {
                                string = getString(R.string.request_download_time_out);
                                FileDownloadManager.getInstance().cancelAsync();
                            } else if ("Connection refused".equals(reason)) {
                                string = getString(R.string.request_download_connection_abnormality);
                            } else if ("Certificate validation failed".equals(reason)) {
                                string = getString(R.string.request_download_certificate_verification_error);
                            } else {
                                string = getString(R.string.request_download_unknown_type_error);
                            }
                            ToastUtils.showShort(string);
                        }
                        String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
                        FileUtils.delete(path + "/" + fileName);
                        dismissDialogs(true, false);
                    }
                    @Override
                    public void onProgress(int progresses) {
                        // Progress is forwarded to the UI thread because progressView is a view.
                        runOnUiThread(() -> updateProgress(progresses));
                    }
                    @Override
                    public void onComplete() {
                        LogUtils.e("全部文件下载完成");
                        dismissDialogs(true, false);
						// The record is keyed by the trip model id, so an existing one is updated
						// rather than saved a second time.
						if (DBManager.getInsatance().getCacheFiles(trip.getMyTripModelId()) != null) {
                            DBManager.getInsatance().updateCacheFiles(cacheFileBeans);
                        } else {
                            DBManager.getInsatance().saveCacheFiles(cacheFileBeans);
                        }
                        loadSkinResources();
                    }
                }
        );
    }
    /**
     * Closes both dialogs, records the active skin id under "skinId" in the "skin" store and makes
     * sure skin/<id> exists. A local <id>.zip whose stored skinTime matches the trip's update time
     * is unzipped directly; a missing or outdated zip is downloaded first, and the download's
     * success path unzips it.
     */
    private void loadSkinResources() {
        dismissDialogs(true, true);
        // 将皮肤包存入sp
        MMKV repodb = MMKV.mmkvWithID("skin");
        repodb.encode("skinId", trip.getSkinId());

        String videoPath = getExternalFilesDir("skin").getPath() + "/" + trip.getSkinId();
        String videoName = trip.getSkinId() + ".zip";
        String path = videoPath + "/" + videoName;//皮肤包地址

        boolean dirReady = FileUtils.createOrExistsDir(videoPath);
        // create path first
        if (dirReady) {
            //检查本地是否有文件
            if (FileUtils.isFileExists(path)) {
                // 判断和云上版本是否相同，如果不同进行下载(只判断皮肤)
                String localVersion = repodb.decodeString("skinTime_" + trip.getSkinId());
                // A stored time of null never equals the trip's time, so it leads to a download.
                if (trip.getSkinUpdateTime().equals(localVersion)) {
                    //本地已经有文件了
                    LogUtils.e("本地和云上资源包相同");
                    unzipSkin(videoPath, videoName);
                } else {
                    //版本不同，需要重新下载皮肤包
                    LogUtils.e("下载资源包");
					runOnUiThread(() -> loadingDialog.dismiss());
                    downloadResourcePack(trip.getSkinResourceUrl(), videoPath, videoName);
                }
            } else {
                //本地没有文件，需要下载皮肤包
                LogUtils.e("下载资源包");
				runOnUiThread(() -> loadingDialog.dismiss());
                downloadResourcePack(trip.getSkinResourceUrl(), videoPath, videoName);
            }
        } else {
            LogUtils.e("文件夹创建失败");
			runOnUiThread(() -> loadingDialog.dismiss());
        }
    }
    private void showDownloadingText() {
		dialogText.setText(R.string.downloading_resource_pack);
	}
    /**
     * Builds checkDialog and rebinds dialogText, progressView and cancelText to it, so
     * DownloadListener's progress lands on this dialog. Cancel closes it and cancels
     * DownloadManager3's current call when one exists. The label starts as checking and is
     * switched to downloading through the UI queue; the download itself runs as a DownloadTask on
     * the IO thread pool.
     */
    private void downloadResourcePack(String dowloadUrl, String localPath,
            String fileName) {
		//将文件下载至手机缓存
		checkDialog = DialogHelper.getInstance().getLoadingWithTextDialog(this);
		dialogText = (MarqueeTextView) checkDialog.findViewById(R.id.tv_content);
		progressView = (CircleProgressView) checkDialog.findViewById(R.id.circleProgress);
		cancelText = (TextView) checkDialog.findViewById(R.id.tv_cancel_1);
		dialogText.setText(R.string.checking_resource_pack);
		progressView.setProgress(0);
		progressView.setNormalColor(getColor(R.color.dialog_progress_normal_color));
		progressView.setProgressColor(Color.parseColor("#FFFFAA00"),
				Color.parseColor("#FFFF660C"),
				Color.parseColor("#FFFF660C"),
				Color.parseColor("#FFFFAA00"));
		progressView.setShowTick(false);
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissDialogs(false, true);
				//取消下载任务
				Call call = DownloadManager3.getInstance().getCall();
				if (call != null)
					call.cancel();
			}
		});
		runOnUiThread(() -> showDownloadingText());
        //下载到皮肤包目录
        ThreadUtils.getIoPool().execute(new DownloadTask(this, dowloadUrl, localPath, fileName));
    }
    /**
     * Needs a loaded trip and a team; the server reply comes back to onSuccess under
     * "api/mobile/trips/deleteall", which wipes local progress for the trip.
     */
    private void clearTestData() {
        // 发布赛事清除测试数据
        if (trip == null) {
            ToastHelper.showCenterToast(getString(R.string.request_trip_failed_retry));
            return;
        }
        if (trip.getMyTeamId() == 0) {
            ToastHelper.showCenterToast(getString(R.string.join_team_no));
            return;
        }
        RequestHelper helper = RequestHelper.getInstance();
        helper.deleteAllTrips(trip, trip.getMyTeamId(), this);
    }
    /**
     * Registers this instance in the static reference before anything can call getProxy, builds
     * the loading dialog before any request can show it, and reads tripId plus the team type
     * stored under "bundle.team.type" (-1 when absent). The trip itself is loaded in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        instance = new WeakReference<>(this);
        ImmersionBar.with(this).transparentNavigationBar().fitsSystemWindows(false).navigationBarColor(R.color.white).init();
        initLoadingDialog();
        tripId = getIntent().getStringExtra("bundle.trip.id");
		Object object = BundleStore.getInstance().get("bundle.team.type");
		if (null == object)
			teamType = -1;
		else
			teamType = (int) object;
        initView();
    }
    /**
     * Caches proxied video in resource/<modelId>, the same directory as the route files, naming
     * each file after the last URL segment without its query: .../cover.mp4?v=2 becomes cover.mp4.
     * It reads trip, so a trip must be loaded first.
     */
    private HttpProxyCacheServer newProxy() {
        String path = getExternalFilesDir("resource").getPath() + "/" + trip.getMyTripModelId();
        return new HttpProxyCacheServer.Builder(this)
                .cacheDirectory(FileUtils.getFileByPath(path))
                .fileNameGenerator(url -> {
                    String name = url.substring(url.lastIndexOf("/") + 1);
                    if (name.contains("?")) {
                        return name.substring(0, name.indexOf("?"));
                    } else {
                        return name;
                    }
                }).build();
    }
    /**
     * Same sizing as showRealLocationDialog; here the confirm button carries
     * msg_clear_test_data_clear and runs clearTestData, and cancel only closes the dialog.
     */
    private void showClearTestDataDialog() {
        // 创建卡片弹窗
        int w = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int h = XPopupUtils.dp2px(this, 342.4f);
        int titleWidth = (int) (w * 0.5366666666666667);
        int titleHeight = (int) (h * 0.5366666666666667);
        ConfirmPopupView dialog = new XPopup.Builder(EventDetailAty.this).autoOpenSoftInput(false).popupWidth(w).maxWidth(h).popupHeight(titleWidth).maxHeight(titleHeight).isDestroyOnDismiss(true).dismissOnTouchOutside(false)
                .customAnimator(new PopupUtils.TranslationAnimator())
                .asConfirm("", getString(R.string.msg_clear_test_data_progress), getString(R.string.cancel), getString(R.string.msg_clear_test_data_clear),
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                clearTestData();
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                            }
                        }, false, R.layout.xpopup_common_content_button_dialog);
        dialog.show();
        // 设置 dialog_bac 背景
        RelativeLayout bgLayout = dialog.getRootView().findViewById(R.id.dialog_bac);
        bgLayout.setBackgroundResource(R.drawable.xpopup_dialog_bac);
        TextView title = (TextView) dialog.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
        layoutParams.topMargin = Math.min(titleWidth, titleHeight) * 20 / 161;
        layoutParams.leftMargin = Math.min(w, h) * 30 / 300;
        layoutParams.rightMargin = Math.min(w, h) * 30 / 300;
        layoutParams.height = Math.min(titleWidth, titleHeight) * 66 / 161;
        title.setLayoutParams(layoutParams);
        LinearLayout linear = (LinearLayout) dialog.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams linearLayoutParams = (RelativeLayout.LayoutParams) linear.getLayoutParams();
        linearLayoutParams.leftMargin = Math.min(w, h) * 30 / 300;
        linearLayoutParams.rightMargin = Math.min(w, h) * 30 / 300;
        linearLayoutParams.bottomMargin = Math.min(titleWidth, titleHeight) * 20 / 161;
        linearLayoutParams.width = Math.min(w, h) * 240 / 300;
        linearLayoutParams.height = Math.min(titleWidth, titleHeight) * 44 / 161;
        linearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        linear.setLayoutParams(linearLayoutParams);
    }
    /**
     * Creates the proxy lazily and keeps it on the instance the static weak reference points to,
     * which onCreate sets to the newest page.
     */
    public HttpProxyCacheServer getProxy() {
        if (instance.get().proxy == null) {
            instance.get().proxy = newProxy();
        }
        return instance.get().proxy;
    }
    //读取封面视频的尺寸与方向，并保存预览帧
    private void extractVideoInfo(String url) {
        // Reads metadata on a new thread so setDataSource, which may fetch over the network, stays
        // off the main thread. The frame at 1000 microseconds becomes posterFrames[0], reused in
        // onRestart. Width and height are swapped for 90 or 270 degree rotation, then the ratio,
        // rounded half-up to two decimals, picks the message: above 2 gives 3, 1 or below gives 2,
        // anything between gives 1. Example: 1920x1080 gives 1.78 and message 1; the same video
        // rotated 90 gives 0.56 and message 2.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        new Thread() {
            @Override
            public void run() {
                super.run();
                float duration = 0f;
                float videoWidth = 0f;
                float videoHeight = 0f;
                String rotation = null;
                try {
                    retriever.setDataSource(url);
                    LogUtils.e(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    posterFrames[0] = retriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST);
                    duration = Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    videoWidth = Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    rotation = String.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                    videoHeight = Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                } catch (Exception e) {
                    duration = 0f;
                    videoWidth = 0f;
                    ToastHelper.showCenterToast(getString(R.string.error_video_uri));
                } finally {
                    LogUtils.e("VideoMeta", "视频的宽：  " + videoWidth);
                    LogUtils.e("VideoMeta", "视频的高：  " + videoHeight);
                    LogUtils.e("VideoMeta", "视频的方向角度：  " + rotation);
                    LogUtils.e("VideoMeta", "视频的长度：  " + duration);
                    // Both sizes must be non-zero, which also keeps the BigDecimal division below
                    // from dividing by zero.
                    if (videoWidth != 0 && videoHeight != 0) {
                        // 竖向视频交换宽高
                        if ("90".equals(rotation) || "270".equals(rotation)) {
                            float temp = videoWidth;
                            videoWidth = videoHeight;
                            videoHeight = temp;
                        }
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putFloat("videoWidth", videoWidth);
                        bundle.putFloat("videoHeight", videoHeight);
                        message.setData(bundle);
                        double ratio = new BigDecimal(Double.toString(videoWidth))
                                .divide(new BigDecimal(Double.toString(videoHeight)), 2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        if (ratio > 2.0) {
                            message.what = 3;
                        } else if (ratio <= 1.0) {
                            message.what = 2;
                        } else if (ratio > 1.0 && ratio <= 1.5) {
                            message.what = 1;
                        } else if (ratio > 1.5 && ratio <= 2.0) {
                            message.what = 1;
                        }
                        videoSizeHandler.sendMessage(message);
                    }
                    // The retriever is released on every path, and a failing release is ignored.
                    try { retriever.release(); } catch (Exception ignored) { }
                }
            }
        }.start();
    }
    /**
     * Clears the static reference only if it still points to this page, since a newer instance may
     * have replaced it, then shuts the video proxy down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Jzvd.releaseAllVideos();
        if (instance != null && this == instance.get()) {
            instance.clear();
            instance = null;
        }
        if (proxy != null) {
            proxy.shutdown();
            proxy = null;
        }
    }
    @Override
    public void onBadNetwork(String path) {
        super.onBadNetwork(path);
    }
    @Override
    public void onError(String errorData, String path, int actionId) {
        super.onError(errorData, path, actionId);
    }
    @Override
    public void onRequest(String path, boolean started, boolean silent) {
        super.onRequest(path, started, silent);
    }
    /**
     * isNeedRefresh is cleared on leaving so the team panel auto-opens only after a result sets it
     * again; the system delivers onActivityResult before onResume, so that flag is in place when
     * the resumed reload reaches updateTeamButtons.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isNeedRefresh = false;
        Jzvd.goOnPlayOnPause();
    }
    /**
     * The player's poster is reset to the frame grabbed by extractVideoInfo when the page comes
     * back into view.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (videoPlayer != null) {
            if (posterFrames != null && posterFrames.length > 0) {
                videoPlayer.posterImageView.setImageBitmap(posterFrames[0]);
            }
        }
    }
    /**
     * Restores the id saved in onSaveInstanceState and requests the trip by code with the activity
     * as callback; onResume also reloads through tripId.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String tripUD = savedInstanceState.getString("bundle.trip.id");
        if (!TextUtils.isEmpty(tripUD)) {
            tripId = tripUD;
            RequestHelper.getInstance().getTripDetailByCode(tripUD, this);
        }
    }
    /**
     * The trip is reloaded on every resume, so changes made on other screens appear when the user
     * returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadTripDetail();
    }
    /**
     * Saved under the same key as the intent extra so onRestoreInstanceState can read it back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (trip != null) {
            outState.putString("bundle.trip.id", trip.getId() + "");
        }
    }
    @Override
    public boolean onServiceMessage(MessageBaseBean msg) {
        return super.onServiceMessage(msg);
    }
    /**
     * Routes replies by path prefix. The LEAVE action is tested before the broader
     * "api/mobile/teams" prefix; with the order swapped, a leave reply would be parsed as team
     * data.
     */
    @Override
    public void onSuccess(String result, String path, int actionId) {
        super.onSuccess(result, path, actionId);
        if (path.startsWith("api/mobile/teams/action?type=LEAVE")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // optInt gives 0 for a missing errorCode, so a reply without one counts as success
                // here.
                int errorCode = jsonObject.optInt("errorCode");
                String messages = jsonObject.optString("message");
                if (errorCode == 0) {
                    ToastHelper.showCenterToast(getString(R.string.leave_trip_success));
                    exitTrip();
                } else {
                    ToastHelper.showCenterToast(messages);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (path.startsWith("api/mobile/trips/simpleTripDetail")) {
            trip = TasktourApplication.getGson().fromJson(result, TripBean.class);
            if (trip == null)
                return;
            DBManager.getInsatance().saveTeamsInTrip(trip);
            BundleStore.getInstance().currentTrip = trip;
            if (trip.isFinish())
                trip.setCachefile(0);
            if (trip.getCachefile() == 1) {
                // 查询线路缓存文件信息
                try {
                    String updateDate = null;
                    CacheFilesBean oldCacheFileBeans = DBManager.getInsatance().getCacheFiles(trip.getMyTripModelId());
                    if (oldCacheFileBeans != null)
                        updateDate = oldCacheFileBeans.getUpdateDate();
                    RequestHelper.getInstance().getCacheFiles(trip.getMyTripModelId(), updateDate, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            team = trip.getMyTeam();
            //进来先判断团队类型
           refreshTripView(trip);
        } else if (path.startsWith("api/mobile/teams")) {
            team = TasktourApplication.getGson().fromJson(result, TeamInfoBean.class);
            if (team != null && trip != null) {
                if (team.isTest()) {
					teamType = 1;
                } else {
					teamType = 0;
                }
				trip.setMyTeam(team);
                BundleStore.getInstance().currentTrip = trip;
                BundleStore.getInstance().updateTrip(trip);
                updateTeamButtons(trip);
            }
        } else if (path.startsWith("api/mobile/trips/deleteall")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int errorCode = jsonObject.optInt("errorCode", -1);
                if (errorCode == 0) {
                    // 清除成功，全部删除
                    SPUtils.getInstance("THEME_VIDEO_PIC").remove(trip.getId() + "_" + trip.getMyTeamId() + "_" + teamType + "_" + UserInfoBean.getMyInfo().getId());
                    MMKV.mmkvWithID("clue").encode("clueSize_" + trip.getId(), 0);
                    MMKV.mmkvWithID("clue").encode("clueShow_" + trip.getId(), false);
                    MMKV.mmkvWithID("step").remove("step_" + trip.getId());
                    String videoPath = getExternalFilesDir("record").getPath() + "/finallyVideo_" + tripId + ".mp4";
                    if (FileUtils.isFileExists(videoPath))
                        FileUtils.delete(videoPath);
                    ToastHelper.showCenterToast(getString(R.string.clear_trip_detail_success));
                    RequestHelper.getInstance().getTripDetailByCode(trip.getId() + "", this);
                } else {
                    ToastHelper.showCenterToast(getString(R.string.clear_trip_fail));
                }
                // 赛事码清除
                if (trip.getStartType() == 3) {
                    // 赛事ID_用户ID
                    String hash = trip.getId() + "_" + UserInfoBean.getMyInfo().getId();
                    MMKV tripStartCodeCache = MMKV.mmkvWithID("tripStartCode");
                    tripStartCodeCache.remove("tripStartCode_" + hash);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (path.startsWith("api/mobile/trips/remain")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int errorCode = jsonObject.optInt("errorCode", -1);
                if (errorCode == 0) {
                    // 判断开启赛事，players >0 不可以开赛
                    long players = jsonObject.optLong("message", Long.MAX_VALUE);
                    if (players > 0) {
                        PopupUtils.showContentBtn(this, 1, "", getString(R.string.trip_has_not_start), true, "", getString(R.string.i_got_it), 165, 68);
                    } else {
                        // 判断开赛条件
                        checkStartConditions();
                    }
                } else if (errorCode == -2) {
                    showAutoDismissDialog(getString(R.string.trip_has_not_bind));
                } else if (errorCode == -3) {
                    showAutoDismissDialog(getString(R.string.trip_has_not_publish));
                }
            } catch (JSONException e) {
                showAutoDismissDialog(getString(R.string.trip_has_not_start));
                e.printStackTrace();
            }
        } else if (path.startsWith("api/mobile/cachefiles")) {
            cacheFileBeans = new Gson().fromJson(result, CacheFilesBean.class);
            missingFiles = new HashSet<>();
            int status = checkCacheFiles(trip.getMyTripModelId());
            int status1 = checkSkinVersion(trip.getSkinId()); // 获取皮肤状态
            if (status == 0 && status1 == 0) {
                cacheFileState = 0;
                goButton.setText(R.string.trip_detail_start_activity); // 资源包正常
            }
            if (status == 1 || status1 == 1) {
                cacheFileState = 1;
                goButton.setText(getString(R.string.trip_detail_download_line_resource) + (cacheFileBeans.getFilesSize() > 0 ? "(" + CommonUtil.bytes2kb(cacheFileBeans.getFilesSize()) + ")" : ""));
            }
            if (status == 2 || status1 == 2) {
                cacheFileState = 2;
                goButton.setText(getString(R.string.trip_detail_update_line_resource) + (cacheFileBeans.getFilesSize() > 0 ? "(" + CommonUtil.bytes2kb(cacheFileBeans.getFilesSize()) + ")" : ""));
            }
            joinedLayer.setVisibility(View.VISIBLE);
        }
    }
    /**
     * A String containing teamid triggers refreshTeam; a JSONObject whose teamid equals the trip's
     * team id re-fetches the team, but only while the team panel is open.
     */
    @Override
    protected void onUpdateData(Object data) {
        if (data == null) return;
        if (data instanceof String) {
            if (((String) data).contains("teamid")) {
                if (trip != null) {
                    refreshTeam();
                }
            }
        }
        if (data instanceof JSONObject) {
            Long id = ((JSONObject) data).optLong("teamid", 0L);
            if (trip != null && id.equals(trip.getMyTeamId())) {
				if (myTeamView.getVisibility() == View.VISIBLE) {
					RequestHelper.getInstance().getMyTeam(trip, this);
                }
            }
        }
    }

    /**
     * Package-visible for RefreshTeamTask; without a positive team id there is nothing to fetch,
     * and the reply lands in onSuccess under the teams prefix.
     */
    final void refreshTeam() {
        if (trip != null && trip.getMyTeamId() > 0) {
            RequestHelper.getInstance().getMyTeam(trip, this);
        }
    }
    /**
     * The reply comes back to this activity's onSuccess; with no id the page has nothing to show,
     * so it toasts and closes.
     */
    public void loadTripDetail() {
        if (!StringUtils.isEmpty(tripId)) {
            RequestHelper.getInstance().getTripDetailOptional(tripId, false, this);
        } else {
            ToastHelper.showCenterToast(getString(R.string.trip_id_empty));
            finish();
        }
    }
    /**
     * Stops when trip is missing, has id 0, or the page is closing. The cover URL's text after the
     * last dot picks image or video, and dates drop their last three characters. teamType -1
     * resolves from team; when team is also null, a positive team id starts an asynchronous team
     * request while the page is drawn as non-test, and no team id exits the trip. The test-team
     * corner label and clear button follow, then updateTeamButtons.
     */
    private void refreshTripView(TripBean trip) {
        if (trip == null) {
            return;
        }
        if (trip.getId() == 0) {
            return;
        }
        if (this.isDestroyed() || this.isFinishing()) {
            return;
        }
        coverUrl = trip.getCoverImg();
        if (coverUrl != null && !coverUrl.equals("null") && !coverUrl.equals("")) {
            // 判断这个文件格式是视频还是图片
            String fileFormat = coverUrl.substring(coverUrl.lastIndexOf('.') + 1);
            boolean isImageFormat = // 根据常见的图像文件格式列表进行匹配
                    "png".equalsIgnoreCase(fileFormat) || "jpg".equalsIgnoreCase(fileFormat) || "jpeg".equalsIgnoreCase(fileFormat) || "bmp".equalsIgnoreCase(fileFormat)
                            || "gif".equalsIgnoreCase(fileFormat)
                            || "webp".equalsIgnoreCase(fileFormat) || "tiff".equalsIgnoreCase(fileFormat) || "heif".equalsIgnoreCase(fileFormat);
            if (isImageFormat) {
                // 处理图片URL
                videoPlayer.setVisibility(View.GONE);
                coverImage.setVisibility(View.VISIBLE);
                topBackView.setVisibility(View.VISIBLE);
                try {
                    // getIdentifier finds the placeholder by name at run time and returns 0 if no
                    // such drawable exists.
                    int defaultImageResourceId = getResources().getIdentifier("place_holder_big", "drawable", getPackageName());
                    Glide.with(this).load(CommonUtil.getImagePath(trip.getCoverImg(), null, -1))
                            .placeholder(defaultImageResourceId) // 占位图resId
                            .error(defaultImageResourceId) // 加载失败图resId
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC) // 设置缓存
                            .skipMemoryCache(true) // 跳过内存缓存
                            .into(coverImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // 处理视频URL
                topBackView.setVisibility(View.GONE);
                // videoStarted keeps the reload on every onResume from restarting playback and
                // re-reading metadata.
                if (!videoStarted) {
                    // The player and extractVideoInfo both use the proxy URL, so the video is
                    // served through the local cache.
                    coverUrl = getProxy().getProxyUrl(CommonUtil.getImagePath(coverUrl, null, -1));
                    extractVideoInfo(coverUrl);
                    videoPlayer.setVisibility(View.VISIBLE);
                    coverImage.setVisibility(View.GONE);
                    videoPlayer.setUp(coverUrl, "");
                    videoPlayer.setMediaInterface(JZMediaExo.class);
                    videoPlayer.jzDataSource.looping = true;
                    videoPlayer.startVideo();
                    videoStarted = true;
                }
            }
        }
        titleText.setText(trip.getTitle());
        teamSetNameText.setVisibility(View.GONE);
        String startTime = StringUtils.formatDateTime(trip.getStartTime());
        String endTime = StringUtils.formatDateTime(trip.getEndTime());
        // With either time empty the date line is left as it was; start types 2 and 3 replace the
        // start time with a text instead of a time.
        if (startTime.length() > 0 && endTime.length() > 0) {
            startTime = startTime.substring(0, startTime.length() - 3); // 去掉秒钟
            endTime = endTime.substring(0, endTime.length() - 3);
            int startType = trip.getStartType();
            switch (startType) {
                case 1:
                    break;
                case 2:
                    startTime = getString(R.string.coach_start); // 教练指定开始
                    break;
                case 3:
                    startTime = getString(R.string.code_start); // 赛事接入码开始
                    break;
                default:
                    break;
            }
            dateText.setText(getString(R.string.trip_detail_date, startTime, endTime));
        }
        locationText.setText(trip.getStartLocation());
        instructionText.setText(trip.getDescription());

        boolean isTest;
        if (teamType == -1) {
            if (team == null) {
                if (trip.getMyTeamId() <= 0) {
                    ToastHelper.showCenterToast(getString(R.string.scan_again_kicked_out));
                    exitTrip();
                    return;
                }
                // 加载团队详情。
                RequestHelper.getInstance().getMyTeam(trip, new RequestCallback() { //查询用户当前团队，按赛事查询
                    @Override
                    public void onRequest(String path, boolean started, boolean silent) {
                    }
                    @Override
                    public void onError(String errorData, String path, int actionId) {
                        ToastHelper.showCenterToast(getString(R.string.request_trip_failed));
                    }
                    @Override
                    public void onBadNetwork(String path) {
                    }
                    @Override
                    public void onSuccess(String result, String path, int actionId) {
                        team = TasktourApplication.getGson().fromJson(result, TeamInfoBean.class);
                        if (team != null) {
                            if (team.isTest()) {
                                teamType = 1;
                                cornerLabel.setVisibility(View.VISIBLE);
                                clearButton.setVisibility(View.VISIBLE);
                            } else {
                                teamType = 0;
                                cornerLabel.setVisibility(View.GONE);
                                clearButton.setVisibility(View.GONE);
                            }
                        } else {
                            teamType = 0;
                            cornerLabel.setVisibility(View.GONE);
                            clearButton.setVisibility(View.GONE);
                        }
                        updateTeamButtons(trip);
                    }
                });
                // Until the team reply arrives the page is drawn as non-test; the reply then sets
                // teamType, the labels and the buttons itself.
                isTest = false;
            } else {
                isTest = team.isTest();
            }
        } else {
            // A known teamType of 1 means test team and 0 means regular.
            isTest = teamType != 0;
        }
        if (isTest) {
            cornerLabel.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
        } else {
            cornerLabel.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
        }
        updateTeamButtons(trip);
    }
    /**
     * A finished trip shows only the review button. Otherwise, with a team id, the trip's team is
     * bound to myTeamView, or fetched when the trip holds none, and that reply re-enters here
     * through onSuccess. Team data changes reload the trip by code, and leaving sends a LEAVE
     * action answered in onSuccess. Without a team, the create panel opens and the stored trip and
     * start-code flag are cleared. Only cachefile 0 sets the start label here; for cachefile 1 the
     * cachefiles reply sets it.
     */
    private void updateTeamButtons(TripBean trip) {
        // 更新底部按钮状态
        if (trip.getFinish()) {
            joinedLayer.setVisibility(View.VISIBLE);
            teamPlayerCountText.setVisibility(View.GONE);
            goButton.setVisibility(View.VISIBLE);
            goButton.setText(getString(R.string.trip_detail_review_trip));
            goButton.setBackgroundResource(R.drawable.review_trip_bac_shape);
        } else {
            goButton.setBackgroundResource(R.drawable.start_activity_bac_shape);
            boolean hasJoinedTeam = (trip.getMyTeamId() != 0);
            if (hasJoinedTeam) {
                TeamInfoBean teamInfoBean = trip.getMyTeam();
                // team is overwritten with the trip's team even when that is null, which
                // onLeaveTeam treats as the case that closes the page.
                this.team = teamInfoBean;
                if (teamInfoBean == null) {
                    RequestHelper.getInstance().getMyTeam(trip, this);
                } else {
                    myTeamView.setTeamData(this, trip, teamInfoBean);
                    myTeamView.setOnTeamDataChangeListener(new MyTeamView.OnTeamDataChangeListener() {
                        @Override
                        public void OnTeamDataChange() {
                            RequestHelper.getInstance().getTripDetailByCode(trip.getId() + "", EventDetailAty.this);
                        }
                        @Override
                        public void onLeaveTeam() {
                            if (team == null) {
                                finish();
                                return;
                            }
                            RequestHelper.getInstance().teamActionSilent("LEAVE", team, EventDetailAty.this.trip, EventDetailAty.this);
                        }
                    });
                    // Auto-opens the panel only after onActivityResult has set isNeedRefresh.
                    if (isNeedRefresh) {
                        myTeamView.appear();
                    }
                }
                this.teamPlayerCountText.setText(getString(R.string.trip_detail_my_team));
            } else {
                teamPlayerCountText.setText(R.string.trip_detail_team_up);
                myTeamView.disappear();
                createTeamView.appear(null, this.trip, teamType);
                BundleStore.getInstance().clearTrip(this.trip);
                // 退出赛事 清除赛事对应赛事接入码
                if (trip.getStartType() == 3) {
                    // 赛事ID_用户ID
                    String hash = this.trip.getId() + "_" + UserInfoBean.getMyInfo().getId();
                    MMKV tripStartCodeCache = MMKV.mmkvWithID("tripStartCode");
                    tripStartCodeCache.remove("tripStartCode_" + hash);
                }
            }
            teamPlayerCountText.setVisibility(View.VISIBLE);
            int cacheFileType = trip.getCachefile();
            if (cacheFileType == 0) {
                goButton.setText(R.string.trip_detail_start_activity);
                goButton.setBackgroundResource(R.drawable.start_activity_bac_shape);
                goButton.setVisibility(View.VISIBLE);
                joinedLayer.setVisibility(View.VISIBLE);
            }
        }
    }
    private void onBackClick(View view) {
        finish();
    }
    /**
     * With a team, the tap toggles the team panel, and opening it schedules a team refresh 500 ms
     * later. Without one, a logged-in user gets the create panel and others go to login.
     */
    private void onTeamClick(View view) {
        if (trip.getMyTeamId() > 0) {
			if (myTeamView.getVisibility() == View.VISIBLE) {
				myTeamView.disappear();
            } else {
				myTeamView.appear();
                myTeamView.postDelayed(new RefreshTeamTask(this), 500);
            }
        } else {
            if (CommonUtil.isLogin()) {
                createTeamView.appear(null, trip, teamType);
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        }
    }
    private void onClearClick(View view) {
        showClearTestDataDialog();
    }

    /**
     * Listeners are bound last because bindClickListeners uses the views found above.
     */
    private void initView() {
        cornerLabel = findViewById(R.id.cornerLabelView);
        joinedLayer = findViewById(R.id.joined_layer);
        headLayout = findViewById(R.id.headRl);
        coverImage = findViewById(R.id.iv_event_detail_img);
        videoPlayer = findViewById(R.id.jz_video);
        titleText = findViewById(R.id.tv_event_title);
        teamSetNameText = findViewById(R.id.teamSetName);
        dateText = findViewById(R.id.tv_event_date);
        locationText = findViewById(R.id.tv_event_start_location);
        backLayout = findViewById(R.id.rl_left);
        instructionText = findViewById(R.id.tv_event_instruction);
        teamPlayerCountText = findViewById(R.id.tv_team_player_count1);
        goButton = findViewById(R.id.tv_team_go);
        myTeamView = findViewById(R.id.view_myteam);
        createTeamView = findViewById(R.id.view_createteam);
        clearButton = findViewById(R.id.clear_event_btn);
        topBackView = findViewById(R.id.topBacView);
        bindClickListeners();
    }
    //进入游戏页面
    private void goToGame() {
        // ThemeShowLauncher.launchOnce receives the cover settings; GameNewActivity starts only
        // when it returns true and trip and team exist, with both passed through BundleStore as
        // "bundle.trip" and "bundle.my.team".
        CoverConfig coverConfig = trip.getCoverConfig();
        int coverType = coverConfig.getCoverType();
        String coverImg = coverConfig.getCoverImg();
        String coverAudio = coverConfig.getCoverAudio();
        String coverVideo = coverConfig.getCoverVideo();
        boolean coverSkip = coverConfig.getCoverSkip();
        if (ThemeShowLauncher.launchOnce(this, trip, team, teamType, "EventDetailAty", coverType, coverVideo, coverImg, coverAudio, coverSkip)
                && trip != null && team != null) {
            Intent intent = new Intent(this, GameNewActivity.class);
            BundleStore.getInstance().put("bundle.trip", trip);
            BundleStore.getInstance().put("bundle.my.team", team);
            startActivity(intent);
        }
    }
    /**
     * A finished trip goes straight to review. When team size is limited and isEnableStart is
     * false, the team must have exactly teamMaxpeople members: with a maximum of 4 and 3 members a
     * toast says the team is not full. Trips without the limit move on to the start-code check.
     */
    private void checkStartConditions() {
        if (trip.isFinish()) { // 查看赛事
            goToGame();
            return;
        }
        if (trip.getLimitTeampeople()) {
            if (trip.isEnableStart()) {
                startWithCodeCheck();
            } else {
                boolean teamFull = (team.hasMembers != null && !team.hasMembers.isEmpty() && team.hasMembers.size() == trip.getTeamMaxpeople());
                if (teamFull) {// 可以开赛 赛事码判断
                    startWithCodeCheck();
                } else {
                    ToastHelper.showCenterToast(getString(R.string.team_not_full));
                }
            }
        } else {
            // 可以开赛
            startWithCodeCheck();
        }
    }
    /**
     * Start type 3 requires a start code once per trip and user, and a stored flag skips the
     * dialog. The input dialog does not close on confirm by itself, so a wrong code leaves it open
     * for another try.
     */
    private void startWithCodeCheck() {
        // 本赛事是否可以用赛事码,且没有验证过
        if (trip.getStartType() == 3) {
            // 赛事ID_用户ID
            String hash = trip.getId() + "_" + UserInfoBean.getMyInfo().getId();
            MMKV tripStartCodeCache = MMKV.mmkvWithID("tripStartCode");
            boolean isStartCode = tripStartCodeCache.decodeBool("tripStartCode_" + hash, false);
            if (isStartCode) {
                proceedStart();
                return;
            }
            // 可以使用赛事码
            // 创建卡片弹窗
            int w = (int) (ScreenUtils.getScreenWidth() * 0.8);
            int h = XPopupUtils.dp2px(this, 342.4f);
            startCodeDialog = new XPopup.Builder(this).popupWidth(w).maxWidth(h).autoOpenSoftInput(true).autoDismiss(false).isDestroyOnDismiss(true).asInputConfirm(getString(R.string.pls_input_start_code), "", null, getString(R.string.pls_input_start_code), new OnInputConfirmListener() {
                @Override
                public void onConfirm(String text) {
                    verifyStartCode(text);
                }
            }, null, R.layout.xpopup_common_edit_dialog).show();
        } else {
            // 不可以使用赛事码
            proceedStart();
        }
    }
    /**
     * Empty input only toasts. The code is trimmed and compared exactly, case included, with
     * trip.getStartCode(); a match closes the dialog, stores the per-trip, per-user flag and
     * continues to proceedStart.
     */
    private void verifyStartCode(String startCode) {
        if (StringUtils.isEmpty(startCode)) {
            ToastHelper.showCenterToast(getString(R.string.pls_input_start_code));
            return;
        }
        startCode = startCode.trim();
        if (!startCode.equals(trip.getStartCode())) { // 赛事码错误
            ToastHelper.showCenterToast(getString(R.string.start_code_error));
            return;
        }
        if (startCodeDialog != null && startCodeDialog.isShow()) {
            startCodeDialog.dismiss();
        }
        // 验证赛事码标识 本地保存
        // 赛事ID_用户ID
        String hash = trip.getId() + "_" + UserInfoBean.getMyInfo().getId();
        MMKV tripStartCodeCache = MMKV.mmkvWithID("tripStartCode");
        tripStartCodeCache.encode("tripStartCode_" + hash, true);
        proceedStart();
    }
    /**
     * Shows an in-page notice only for notifications about the trip on screen, and only while the
     * page is alive and the trip is loaded.
     */
    @Override
    protected void showNotificationDialog(NotificationReceiver.NotificationInfo info) {
        if (this.isDestroyed() || this.isFinishing()) {
            return;
        }
        if (info == null) {
            return;
        }
        if (trip == null) {
            return;
        }
        if (info.tripId != trip.getId().longValue()) { // 不是同赛事的通知
            return;
        }
        // 创建并显示对话框
        BasePopupView dialog = PopupUtils.showInsideNoticeDialog(this, info.title, info.content, getString(R.string.i_got_it));
        // 获取对话框内的继续按钮并设置点击事件
        View continueButton = dialog.getRootView().findViewById(R.id.tv_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * For request code 4 with RESULT_OK, isNeedRefresh is set so the team panel opens on the
     * coming reload. A result key, when present, fetches the team from BundleStore and attaches it
     * to the trip; if the current user leads that team, a beleader team message is built and
     * shown, and the page redraws. With no key the trip detail is fetched again. RESULT_CANCELED
     * reopens the create panel. For request code 5 with RESULT_OK the team is again taken from
     * BundleStore and attached.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                isNeedRefresh = true;
                String result = null;
                if (data != null) {
                    result = data.getStringExtra("data");
                }
                if (!StringUtils.isEmpty(result)) {
                    team = (TeamInfoBean) BundleStore.getInstance().get(result);
                    trip.setMyTeam(team);
                    trip.setMyTeamId(team.getId());
                    BundleStore.getInstance().updateTrip(trip);
                    if (team.getLeaderId() == UserInfoBean.getMyInfo().getId().longValue()) {
                        MessageTeamBean teamBean = new MessageTeamBean();
                        teamBean.setLeadername(UserInfoBean.getMyInfo().getFirstName());
                        teamBean.setTeamid(team.getId());
                        teamBean.setTripid(trip.getId());
                        teamBean.setTeamname(team.getName());
                        teamBean.setLeaderId(UserInfoBean.getMyInfo().getId());
                        teamBean.createActionBean("beleader");
                        teamBean.getActiondata().username = UserInfoBean.getMyInfo().getFirstName();
                        teamBean.getActiondata().userid = UserInfoBean.getMyInfo().getId();
                        teamBean.parser();
                        showMessageTeamTipDialog(teamBean);
                    }
                    refreshTripView(trip);
                } else {
                    RequestHelper.getInstance().getTripDetail(trip.getId(), this);
                }
            }
            if (resultCode == RESULT_CANCELED) {
                createTeamView.appear(team, trip, teamType);
            }
        } else if (requestCode == 5) {
            if (resultCode == RESULT_OK && data != null) {
                String result = data.getStringExtra("data");
                if (!StringUtils.isEmpty(result))
                    team = (TeamInfoBean) BundleStore.getInstance().get(result);
                trip.setMyTeam(team);
                BundleStore.getInstance().currentTrip = trip;
            }
        }
    }
}
