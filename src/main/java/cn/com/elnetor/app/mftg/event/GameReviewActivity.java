/*
 * Drives the end-of-trip replay screen. It loads three server responses, rewrites each anchor's
 * task list into playable media, downloads missing files, and then replays the route on a static
 * map, revealing anchor markers and drawing the track one segment at a time, with badge,
 * certificate and narration views around it. The three responses, the icon preload, the downloads
 * and the avatar marker each call checkReadyAndRequestPermission, so whichever arrives last starts
 * a countdown, sometimes after a screen-capture grant. The countdown leads to an optional intro
 * video and then to a background thread that walks the anchors, posting marker and task steps to
 * mainHandler and sleeping through each anchor's computed duration. The volatile reviewStopped
 * flag lets that thread and the posted steps stop, and while recording ScreenCaptureService writes
 * video and PCM audio that FFmpeg merges before upload and gallery save.
 */
package cn.com.elnetor.app.mftg.event;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.funbase.AsideInfo;
import cn.com.elnetor.app.mftg.funbase.GameOverReviewBean;
import cn.com.elnetor.app.mftg.funbase.MessageBaseBean;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.service.ScreenCaptureService;
import cn.com.elnetor.app.mftg.service.UploadFinishRecordFileService;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.ResourceDownloader;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.FrameAnimator;
import cn.com.elnetor.app.mftg.util.ImageCacheUtils;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.SoundPlayer2;
import cn.com.elnetor.app.mftg.view.CornerLabelView;
import cn.com.elnetor.app.mftg.view.JzvdStdReview;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.dialog.ReviewAsideDialog;
import cn.jzvd.Jzvd;

import com.airbnb.lottie.LottieAnimationView;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.animation.AlphaAnimation;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.AnimationSet;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.load.DataSource;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.tencent.mmkv.MMKV;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import com.danikula.videocache.HttpProxyCacheServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestCallback;
import app.net.RequestHelper;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.CustomTarget;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.util.XPopupUtils;

public class GameReviewActivity extends BaseActivity implements View.OnClickListener, AMap.OnMapLoadedListener {

    /**
     * Weak reference to the live activity, set in onCreate and read by getInstance and getProxy;
     * being weak, it does not keep a finished activity alive.
     */
    private static WeakReference<GameReviewActivity> instanceRef;

    private long teamId;
    /**
     * Trip id from the launch intent. It goes with every request and status report, and it is part
     * of the record file names, the merged output name and the video proxy cache directory.
     */
    long tripId;
    MapView mapView;
    AMap aMap;
    /**
     * 轨迹点
     */
    List<LatLng> trackPoints = new ArrayList<>();
    /**
     * Route polyline, first created in onMapLoaded and replaced by initTrackAndMarker on each
     * replay.
     */
    Polyline trackLine;
    /**
     * Upper bound on the skin's track width: a skin width of 32 is drawn at 20, and a width of 8
     * stays 8.
     */
    private int trackMaxWidth = 20;
    /**
     * Visibility given to the avatar marker when playback begins in showDataAfterVideo.
     */
    private boolean markerVisible = true;
    /**
     * Avatar drawable kept from the Glide load in onMapLoaded, so initTrackAndMarker can rebuild
     * the avatar marker without loading it again; when it is null the default head image is used.
     */
    private Drawable myAvatar;
    /**
     * Avatar marker. Its creation in onMapLoaded is one of the readiness conditions;
     * showReviewResult destroys it before initTrackAndMarker recreates it.
     */
    Marker myMarker;
    private String tripName;

    boolean mapReady = true;
    /**
     * Set only in onDestroy; updateMarkerVisibility checks it because marker steps run after
     * delays and may arrive after the screen is gone.
     */
    boolean destroyed = false;
    /**
     * Volatile because playTrackAnimation reads it on trackThread while the main thread writes it.
     * showDataAfterVideo clears it; showReviewResult, onStop and onDestroy set it so that queued
     * steps and the thread stop.
     */
    volatile boolean reviewStopped;
    /**
     * Background thread running playTrackAnimation. Interrupting it wakes the current sleep, and
     * the loop then sees reviewStopped and returns.
     */
    private Thread trackThread;
    /**
     * Start and end of the next track segment. playTrackAnimation moves lastPoint to currentPoint
     * after each segment, and startTrackThread resets both to null.
     */
    private LatLng lastPoint;
    private LatLng currentPoint;
    /**
     * Icon bitmaps from ImagePreloader keyed by an integer id; the field stays null until the
     * preload callback runs, and that is one of the readiness conditions.
     */
    Map<Integer, Bitmap> iconBitmaps;
    /**
     * Map markers kept parallel to anchors by index; filled while the index response is handled,
     * with entries that MarkerIconTask may replace later.
     */
    private List<Marker> anchorMarkers = new ArrayList<>();
    /**
     * Trip model id. Local resources, map overlay images and AR captures are stored under a
     * directory named after it, and the resource downloader and narration dialog receive it.
     */
    long tripModelId;

    /**
     * Per-task durations keyed by task id, read by calcTotalDuration for OFFICIAL_VIDEO tasks;
     * applyMaps replaces the whole map with the preloader's map instead of filling this one.
     */
    Map<Integer, Long> durationByTask = new HashMap<>();

    /**
     * Region JSON from the map config. When it is non-empty it limits the map, and the camera
     * centres on the first anchor instead of fitting all anchors.
     */
    String showRegion;

    /**
     * 地图样式控制
     */
    private int mapStyle;
    /**
     * 片头视频地址
     */
    private String headVideoUrl;
    /**
     * 需要下载的文件url
     */
    private Set<String> downloadUrls = new HashSet<>();
    /**
     * Shown by initData; dismissed when a countdown's cloud animation completes or when a full
     * permission grant leads on to the screen-capture request.
     */
    private LoadingPopupView loadingPopup;
    /**
     * Raw JSON of the three responses; each must be non-empty before the review can start.
     * reviewJson holds the rewritten task lists, not the text the server sent.
     */
    private String reviewJson;
    /**
     * Read by showHonorary for the certificate and the badge levels.
     */
    private String honoraryJson;
    /**
     * Read by showAsideDialog as an array of narration entries.
     */
    private String asideJson;
    /**
     * Set once ResourceDownloader reports completion, however many of the downloads failed.
     */
    private boolean dataReady;
    /**
     * Timestamped outputs for ScreenCaptureService, set in onActivityResult; the audio file holds
     * raw PCM that mergeAudioAndVideo combines with the video.
     */
    private String recordVideoPath;
    private String recordAudioPath;

    /**
     * 缩放级别
     */
    private int zoomLevel = 10;
    /**
     * Animator sets are kept in fields so resetViews can cancel those still running; these three
     * form the step badge chain in showHonorary.
     */
    private AnimatorSet stepAnimSet;
    private AnimatorSet stepShrinkSet;
    private AnimatorSet stepRestoreSet;
    private AnimatorSet speedAnimSet;
    AnimatorSet moveUpAnimSet;
    AnimatorSet certificateAnimSet;
    private AnimatorSet correctAnimSet;
    AnimatorSet backgroundAnimSet;
    AnimatorSet recordAnimSet;
    private AnimatorSet skipAnimSet;
    ImageView backButton;
    ImageView skipButton;
    private LottieAnimationView lineAnimation;
    private LottieAnimationView flowerAnimation;
    TextView correctDesc;
    private ImageView correctImage;
    TextView correctText;
    private ImageView speedImage;
    TextView speedDesc;
    TextView speedText;
    private RelativeLayout moveUpLayout;
    private ImageView stepImage;
    /**
     * Created anew for each countdown and cleared in onStop and onDestroy; only tickCountDown
     * steps are posted on it.
     */
    private Handler countDownHandler;
    /**
     * Seconds still to show. The value 3 marks the first tick, which startCountDownAndCamera
     * schedules after 500 ms instead of 1000 ms.
     */
    private int countDownRemaining = 3; // 初始倒计时秒数
    ImageView recordButton;
    RelativeLayout rewardLayout;
    RelativeLayout resourceLayout;
    ImageView pictureImage;
    JzvdStdReview videoView;
    private RelativeLayout medalLayout;
    private TextView stepDesc;
    private TextView stepText;
    private RelativeLayout certificateLayout;
    private TextView certificateDateText;
    private TextView certificateText;
    private TextView certificateNameText;
    private RelativeLayout certificateBackLayout;
    LinearLayout correctLinear;
    private LinearLayout stepLinear;
    LinearLayout speedLinear;
    /**
     * Main-thread handler for delayed steps and for work sent from trackThread. Clearing it in
     * showReviewResult and onStop drops every pending step, and onDestroy sets it to null.
     */
    Handler mainHandler;
    private RelativeLayout stepLayout;
    RelativeLayout speedLayout;
    RelativeLayout correctLayout;
    private RelativeLayout countDownLayout;
    private TextView countDownText;
    private View loadingBackground;
    private ImageView cloudImage;
    private CornerLabelView cornerLabel;
    /**
     * From the isTest extra; in the code here it only decides whether the corner label is shown.
     */
    private boolean testMode;
    private LinearLayout markerLayout;
    private TextView markerNameText;
    private TextView tripNameText;
    private ImageView markerImage;
    /**
     * True from a granted screen capture until stopRecording runs.
     */
    private boolean recording;
    /**
     * From the isStartRecord extra. It makes the readiness check ask for permissions and screen
     * capture before playing, makes each countdown tick reframe the camera, and is passed on to
     * the upload service.
     */
    private boolean startRecordOnLaunch;
    /**
     * Marks a capture request made by the launch flow, so that a refused capture still starts the
     * countdown; after a record-button request a refusal leaves the screen as it is.
     */
    private boolean screenCapturePending;
    /**
     * Markers that showReviewResult hides and destroys before a replay.
     */
    List<Marker> routeMarkers = new ArrayList<>();
    /**
     * Translate view animations whose listeners resetViews detaches before it cancels them.
     */
    private TranslateAnimation upAnimation;
    private TranslateAnimation downAnimation;
    private View rewardView;
    /**
     * ExoPlayer for the intro video; playFinishVideo releases any earlier player before it builds
     * a new one.
     */
    private ExoPlayer player;
    private PlayerView playerView;
    private ReviewAsideDialog asideDialog;
    /**
     * Produces the screen-capture consent intent; screenDensity is passed on to
     * ScreenCaptureService with the consent data.
     */
    private MediaProjectionManager projectionManager;
    /**
     * Upload target settings from the launch intent, passed unchanged to
     * UploadFinishRecordFileService.
     */
    private String ossUrl;
    private String bucketName;
    private String endPoint;
    private int screenDensity;
    /**
     * Anchors from the index response after the task rewrite; every index-based loop pairs this
     * list with anchorMarkers.
     */
    List<GameOverReviewBean.Anchors> anchors = new ArrayList<>();
    /**
     * Built lazily by getProxy and shut down on a pool thread from onDestroy.
     */
    private HttpProxyCacheServer proxyServer;

    /**
     * Shared callback for the three requests. onSuccess branches on the request path; the error,
     * bad-network and request hooks are empty, so a request that never succeeds leaves its JSON
     * empty and the readiness check does not pass.
     */
    private RequestCallback proxyCallback = new RequestCallback() {
        // Preload callback: stores the icon bitmaps, swaps in the preloader's duration map, then
        // re-checks readiness.
        private void applyMaps(Map<Integer, Bitmap> iconBitmap, Map<Integer, Long> integerLongMap) {
            durationByTask.clear();
            iconBitmaps = iconBitmap;
            durationByTask = integerLongMap;
            checkReadyAndRequestPermission();
        }

        // Download completion marks the data ready even when some URLs failed; neither file set is
        // inspected.
        private void onDownloadsDone(Set<File> success, Set<String> unsuccessful) {
            dataReady = true;
            checkReadyAndRequestPermission();
        }

        @Override
        public void onSuccess(String json, String path, int actionId) {
            // Logs the whole response body at error level.
            LogUtils.e(json);
            // Index response: rewrites the task lists, queues downloads, styles the map, adds
            // image overlays and hidden anchor markers, and frames the camera.
            if (path.startsWith("api/mobile/finishtrippage/index")) {
                reviewJson = json;
                // The download set is rebuilt for each index response; being a set, a URL queued
                // twice is fetched once.
                downloadUrls.clear();
                GameOverReviewBean result = new Gson().fromJson(reviewJson, GameOverReviewBean.class);
                // Intro video URL, queued for download when present and read again below from the
                // same config.
                headVideoUrl = result.getMapinfo().getConfig().getFinishShowHeadVideoUrl();
                if (!StringUtils.isEmpty(headVideoUrl)) {
                    downloadUrls.add(CommonUtil.getImagePath(headVideoUrl, null, -1));
                }
                List<GameOverReviewBean.Anchors> mAnchors = result.getAnchors();
                if (mAnchors != null && !mAnchors.isEmpty()) {
                    for (GameOverReviewBean.Anchors anchors : mAnchors) {
                        List<GameOverReviewBean.Anchors.Tasks> tasks = anchors.getTasks();
                        if (tasks != null && !tasks.isEmpty()) {
                            // A ListIterator is used because tasks are removed and preview tasks
                            // are inserted while the list is being walked.
                            ListIterator<GameOverReviewBean.Anchors.Tasks> it = tasks.listIterator();
                            while (it.hasNext()) {
                                GameOverReviewBean.Anchors.Tasks task = it.next();
                                String url = task.getUrl();
                                String taskType = task.getTaskType();
                                // Only a non-empty URL that is not a recording output takes this
                                // branch; an empty URL or a recording output falls to the
                                // recorded-resource branch at the end.
                                if (!StringUtils.isEmpty(url) && (!url.contains("videorecording_output") && !url.contains("arrecording_output") && !url.contains("imagerecording_output"))) {//录制的不处理
                                    // URLs containing the app's package path point at files on
                                    // this device; any other URL is treated as remote.
                                    if (url.contains("cn.com.elnetor.app.mftg")) {//资源文件
                                        // Local file already present: only preview and AR-view
                                        // URLs may need queuing.
                                        if (FileUtils.isFileExists(url)) {//已存在
                                            // Picture or video with a preview: the preview is
                                            // queued and a new OFFICIAL_VIDEO task, copying
                                            // location, user, task id and date, is inserted in
                                            // front of the current task.
                                            if ("PICTURE".equalsIgnoreCase(taskType) || "VIDEO".equalsIgnoreCase(taskType)) {
                                                if (!StringUtils.isEmpty(task.getPreViewUrl())) {
                                                    addResourceDownload("OFFICIAL_VIDEO", task.getPreViewUrl());
                                                    GameOverReviewBean.Anchors.Tasks task1 = new GameOverReviewBean.Anchors.Tasks();
                                                    task1.setTaskType("OFFICIAL_VIDEO");
                                                    task1.setArViewUrl("");
                                                    task1.setPreViewUrl("");
                                                    task1.setUrl(task.getPreViewUrl());
                                                    task1.setLon(task.getLon());
                                                    task1.setLat(task.getLat());
                                                    task1.setUserId(task.getUserId());
                                                    task1.setTaskId(task.getTaskId());
                                                    task1.setCreateDate(task.getCreateDate());
                                                    // previous() steps back over the current task, add()
                                                    // inserts the copy before it, and next() returns the
                                                    // current task again, so the loop resumes after it
                                                    // and never visits the copy. With [A, B] at A the
                                                    // list becomes [copy, A, B] and the next step
                                                    // reaches B.
                                                    it.previous();
                                                    it.add(task1);
                                                    it.next();
                                                }
                                            } else if ("AR".equalsIgnoreCase(taskType)) {
                                                if (!StringUtils.isEmpty(task.getArViewUrl())) {
                                                    addResourceDownload("OFFICIAL_VIDEO", task.getArViewUrl());
                                                    task.setTaskType("OFFICIAL_VIDEO");
                                                    task.setUrl(task.getArViewUrl());
                                                }
                                                if (!StringUtils.isEmpty(task.getPreViewUrl())) {
                                                    addResourceDownload("OFFICIAL_VIDEO", task.getPreViewUrl());
                                                    GameOverReviewBean.Anchors.Tasks task1 = new GameOverReviewBean.Anchors.Tasks();
                                                    task1.setTaskType("OFFICIAL_VIDEO");
                                                    task1.setArViewUrl("");
                                                    task1.setPreViewUrl("");
                                                    task1.setUrl(task.getPreViewUrl());
                                                    task1.setLon(task.getLon());
                                                    task1.setLat(task.getLat());
                                                    task1.setUserId(task.getUserId());
                                                    task1.setTaskId(task.getTaskId());
                                                    task1.setCreateDate(task.getCreateDate());
                                                    it.previous();
                                                    it.add(task1);
                                                    it.next();
                                                }
                                            }

                                        } else {//未下载
                                            // Local file missing: a picture or video switches to
                                            // its preview, keeping its own type but queued under
                                            // VIDEO, or is removed when there is no preview.
                                            if ("PICTURE".equalsIgnoreCase(taskType) || "VIDEO".equalsIgnoreCase(taskType)) {
                                                if (StringUtils.isEmpty(task.getPreViewUrl())) {
                                                    it.remove();
                                                } else {
                                                    addResourceDownload("VIDEO", task.getPreViewUrl());
                                                    task.setUrl(task.getPreViewUrl());
                                                }
                                            } else if ("AR".equalsIgnoreCase(taskType)) {
                                                // Missing local AR, in order of preference: the AR
                                                // view (the task becomes OFFICIAL_VIDEO, with any
                                                // preview inserted ahead), then the preview queued
                                                // under AR, otherwise the task is removed.
                                                if (!StringUtils.isEmpty(task.getArViewUrl())) {
                                                    addResourceDownload("OFFICIAL_VIDEO", task.getArViewUrl());
                                                    task.setTaskType("OFFICIAL_VIDEO");
                                                    task.setUrl(task.getArViewUrl());
                                                    if (!StringUtils.isEmpty(task.getPreViewUrl())) {
                                                        addResourceDownload("OFFICIAL_VIDEO", task.getPreViewUrl());
                                                        GameOverReviewBean.Anchors.Tasks task1 = new GameOverReviewBean.Anchors.Tasks();
                                                        task1.setTaskType("OFFICIAL_VIDEO");
                                                        task1.setArViewUrl("");
                                                        task1.setPreViewUrl("");
                                                        task1.setUrl(task.getPreViewUrl());
                                                        task1.setLon(task.getLon());
                                                        task1.setLat(task.getLat());
                                                        task1.setUserId(task.getUserId());
                                                        task1.setTaskId(task.getTaskId());
                                                        task1.setCreateDate(task.getCreateDate());
                                                        it.previous();
                                                        it.add(task1);
                                                        it.next();
                                                    }
                                                } else if (!StringUtils.isEmpty(task.getPreViewUrl())) {
                                                    addResourceDownload("AR", task.getPreViewUrl());
                                                    task.setUrl(task.getPreViewUrl());
                                                } else {
                                                    it.remove();
                                                }
                                            }

                                        }
                                    } else {//远程文件
                                        // Remote picture or video: the original is queued under
                                        // its own type, and a preview, if any, is added as an
                                        // extra OFFICIAL_VIDEO task in front of it.
                                        if ("PICTURE".equalsIgnoreCase(taskType) || "VIDEO".equalsIgnoreCase(taskType)) {
                                            addResourceDownload(taskType, task.getUrl());
                                            if (!StringUtils.isEmpty(task.getPreViewUrl())) {
                                                addResourceDownload("OFFICIAL_VIDEO", task.getPreViewUrl());
                                                GameOverReviewBean.Anchors.Tasks task1 = new GameOverReviewBean.Anchors.Tasks();
                                                task1.setTaskType("OFFICIAL_VIDEO");
                                                task1.setArViewUrl("");
                                                task1.setPreViewUrl("");
                                                task1.setUrl(task.getPreViewUrl());
                                                task1.setLon(task.getLon());
                                                task1.setLat(task.getLat());
                                                task1.setUserId(task.getUserId());
                                                task1.setTaskId(task.getTaskId());
                                                task1.setCreateDate(task.getCreateDate());
                                                it.previous();
                                                it.add(task1);
                                                it.next();
                                            }
                                        } else if ("AR".equalsIgnoreCase(taskType)) {
                                            // Remote AR: an AR view turns the task into
                                            // OFFICIAL_VIDEO; otherwise the original URL is queued
                                            // under the AR captures directory. A preview is
                                            // inserted ahead in both cases.
                                            if (!StringUtils.isEmpty(task.getArViewUrl())) {
                                                addResourceDownload("OFFICIAL_VIDEO", task.getArViewUrl());
                                                task.setTaskType("OFFICIAL_VIDEO");
                                                task.setUrl(task.getArViewUrl());
                                            } else {
                                                addResourceDownload("AR", task.getUrl());
                                            }
                                            if (!StringUtils.isEmpty(task.getPreViewUrl())) {
                                                addResourceDownload("OFFICIAL_VIDEO", task.getPreViewUrl());
                                                GameOverReviewBean.Anchors.Tasks task1 = new GameOverReviewBean.Anchors.Tasks();
                                                task1.setTaskType("OFFICIAL_VIDEO");
                                                task1.setArViewUrl("");
                                                task1.setPreViewUrl("");
                                                task1.setUrl(task.getPreViewUrl());
                                                task1.setLon(task.getLon());
                                                task1.setLat(task.getLat());
                                                task1.setUserId(task.getUserId());
                                                task1.setTaskId(task.getTaskId());
                                                task1.setCreateDate(task.getCreateDate());
                                                it.previous();
                                                it.add(task1);
                                                it.next();
                                            }
                                        }
                                    }
                                } else {//已录制资源
                                    // Recorded output or empty URL: a picture or video plays its
                                    // preview, queued under VIDEO, or is removed when there is
                                    // none. Types other than PICTURE, VIDEO and AR pass through
                                    // every branch unchanged.
                                    if ("PICTURE".equalsIgnoreCase(taskType) || "VIDEO".equalsIgnoreCase(taskType)) {
                                        if (StringUtils.isEmpty(task.getPreViewUrl())) {
                                            it.remove();
                                        } else {
                                            task.setUrl(task.getPreViewUrl());
                                            addResourceDownload("VIDEO", task.getPreViewUrl());
                                        }
                                    } else if ("AR".equalsIgnoreCase(taskType)) {
                                        // Recorded AR follows the same order as a missing local AR
                                        // file: the AR view with an optional inserted preview,
                                        // else the preview under AR, else removal.
                                        if (!StringUtils.isEmpty(task.getArViewUrl())) {
                                            task.setTaskType("OFFICIAL_VIDEO");
                                            task.setUrl(task.getArViewUrl());
                                            addResourceDownload("OFFICIAL_VIDEO", task.getArViewUrl());
                                            if (!StringUtils.isEmpty(task.getPreViewUrl())) {
                                                addResourceDownload("OFFICIAL_VIDEO", task.getPreViewUrl());
                                                GameOverReviewBean.Anchors.Tasks task1 = new GameOverReviewBean.Anchors.Tasks();
                                                task1.setTaskType("OFFICIAL_VIDEO");
                                                task1.setArViewUrl("");
                                                task1.setPreViewUrl("");
                                                task1.setUrl(task.getPreViewUrl());
                                                task1.setLon(task.getLon());
                                                task1.setLat(task.getLat());
                                                task1.setUserId(task.getUserId());
                                                task1.setTaskId(task.getTaskId());
                                                task1.setCreateDate(task.getCreateDate());
                                                it.previous();
                                                it.add(task1);
                                                it.next();
                                            }
                                        } else if (!StringUtils.isEmpty(task.getPreViewUrl())) {
                                            addResourceDownload("AR", task.getPreViewUrl());
                                            task.setUrl(task.getPreViewUrl());
                                        } else {
                                            it.remove();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Serialised again after the rewrite, so reviewJson and the preloader work from
                // the edited task lists rather than the server's.
                reviewJson = new Gson().toJson(result);
                anchors = result.getAnchors();
                // ImagePreloader reads the rewritten JSON and reports icon bitmaps and per-task
                // durations through applyMaps.
                new ImagePreloader().processAnchors(reviewJson, (resIconMap, temDurationMap) -> applyMaps(resIconMap, temDurationMap));
                // Downloads every queued URL for this trip model; completion arrives in
                // onDownloadsDone.
                new ResourceDownloader(GameReviewActivity.this, tripModelId).downloadAll(downloadUrls, this::onDownloadsDone);
                // A negative style from the intent falls back to style 1; the default extra value
                // 0 is used as it is.
                if (mapStyle < 0) {
                    mapStyle = 1;
                }
                CustomMapStyleOptions customMapStyleOptions = CommonUtil.getMapCustomStyleOption(GameReviewActivity.this, mapStyle);
                aMap.setCustomMapStyle(customMapStyleOptions);
                // mapImage is a JSON array of entries holding an image plus start and end points;
                // each entry with an image becomes a ground overlay stretched from start as the
                // south-west corner to end as the north-east corner.
                String mapImage = result.getMapinfo().getMapImage();
                if (!StringUtils.isEmpty(mapImage)) {
                    try {
                        JSONArray array = new JSONArray(mapImage);
                        double maxLng = 0;
                        double maxLat = 0;
                        double minLng = 180;
                        double minLat = 180;
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            String image = jsonObject.optString("image", "");
                            if (!StringUtils.isEmpty(image)) {
                                JSONObject start = jsonObject.getJSONObject("start");
                                JSONObject end = jsonObject.getJSONObject("end");
                                double sLon = start.optDouble("lng", 0);
                                double sLat = start.optDouble("lat", 0);
                                double eLon = end.optDouble("lng", 0);
                                double eLat = end.optDouble("lat", 0);
                                if (minLng > sLon) {
                                    minLng = sLon;
                                }
                                if (minLat > sLat) {
                                    minLat = sLat;
                                }
                                if (maxLng < Math.abs(eLon)) {
                                    maxLng = eLon;
                                }
                                if (maxLat < Math.abs(eLat)) {
                                    maxLat = eLat;
                                }
                                LatLngBounds bounds = new LatLngBounds.Builder()
                                        .include(new LatLng(sLat, sLon))  // 左下角
                                        .include(new LatLng(eLat, eLon))  // 右上角
                                        .build();
                                // The cached copy is named after the last path segment of the
                                // image URL and lives under resource/<tripModelId>.
                                String name = image.substring(image.lastIndexOf("/") + 1);
                                String filePath = getExternalFilesDir("resource").getPath() + "/" + tripModelId;
                                String resultFile = filePath + "/" + name;
                                File imageFile = new File(resultFile);
                                // A cached image is added at once, below other layers at z-index
                                // -1. Otherwise Glide downloads the file, the overlay is added in
                                // its callback, and the file is copied into the cache for the next
                                // visit.
                                if (FileUtils.isFileExists(imageFile)) {
                                    aMap.addGroundOverlay(new GroundOverlayOptions()
                                            .anchor(0.5f, 0.5f).transparency(0f)
                                            .zIndex(-1)
                                            .image(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath())))
                                            .positionFromBounds(bounds));
                                } else {
                                    Glide.with(GameReviewActivity.this).downloadOnly().load(CommonUtil.getImagePath(image, null, -1)).listener(new RequestListener<File>() {
                                        @Override
                                        public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                                            aMap.addGroundOverlay(new GroundOverlayOptions()
                                                    .anchor(0.5f, 0.5f).transparency(0f)
                                                    .image(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeFile(resource.getAbsolutePath())))
                                                    .positionFromBounds(bounds));
                                            ImageCacheUtils.copyFile(resource, filePath, name);
                                            // Returning false lets Glide carry on with its normal
                                            // handling of the result.
                                            return false;
                                        }

                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                                            // A failed download shows a centred toast; the
                                            // remaining entries are unaffected.
                                            ToastHelper.showCenterToast(getString(R.string.layer_loading_failed));
                                            return false;
                                        }

                                    }).preload();
                                }
                            }
                        }
                    } catch (JSONException | NullPointerException e) {
                        // A malformed entry or a missing start or end object stops the loop here;
                        // overlays already added stay on the map.
                        e.printStackTrace();
                    }
                }
                // Of the config values, the region, intro URL, POI text and text-over-layer
                // settings are applied on this screen.
                GameOverReviewBean.Mapinfo.Config config = result.getMapinfo().getConfig();
                showRegion = config.getShowRegion();
                headVideoUrl = config.getFinishShowHeadVideoUrl();
                config.isShowMe();
                boolean showPoi = config.isShowPoi();
                config.isStopLarge();
                config.getLargestZoom();
                boolean textOverOverlay = config.isTextOverLayer();
                config.isShowDirection();
                config.isShowDistance();
                config.isPermitNav();
                config.getScoreIcon();
                aMap.showMapText(showPoi);
                if (textOverOverlay) {
                    aMap.setMapTextZIndex(-2);
                }
                if (!StringUtils.isEmpty(showRegion)) {
                    try {
                        // showRegion is a JSON object with start and end points. maxLat starts at
                        // 0 and takes eLat only when its absolute value is larger, so a missing or
                        // zero end latitude leaves the map unrestricted, while an end latitude of
                        // 31.2 limits the map to the start-to-end box.
                        JSONObject array = new JSONObject(showRegion);
                        JSONObject start = array.getJSONObject("start");
                        JSONObject end = array.getJSONObject("end");

                        double sLon = start.optDouble("lng", 0);
                        double sLat = start.optDouble("lat", 0);
                        double eLon = end.optDouble("lng", 0);
                        double eLat = end.optDouble("lat", 0);
                        double minLat = 180;
                        double minLng = 180;
                        double maxLat = 0;
                        double maxLng = 0;
                        if (minLat > sLat) {
                            minLat = sLat;
                        }
                        if (minLng > sLon) {
                            minLng = sLon;
                        }
                        if (maxLat < Math.abs(eLat)) {
                            maxLat = eLat;
                        }
                        if (maxLng < Math.abs(eLon)) {
                            maxLng = eLon;
                        }
                        if (maxLat != 0) {
                            LatLngBounds bounds = new LatLngBounds.Builder()
                                    .include(new LatLng(minLat, minLng))  // 左下角
                                    .include(new LatLng(maxLat, maxLng))  // 右上角
                                    .build();
                            aMap.setMapStatusLimits(bounds);
                        }
                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                // Recording is offered only when there is at least one anchor.
                recordButton.setVisibility(anchors.size() > 0 ? View.VISIBLE : View.INVISIBLE);
                // Pre-filled with nulls so each slot can be set by index, including by
                // MarkerIconTask when it completes later.
                anchorMarkers = new ArrayList<>(Collections.nCopies(anchors.size(), null));
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (int i = 0; i < (anchors.size()); i++) {
                    // Returning here also skips the camera framing and the readiness check at the
                    // end of onSuccess.
                    if (reviewStopped) {
                        return;
                    }
                    GameOverReviewBean.Anchors anchor = anchors.get(i);
                    LatLng position = new LatLng(anchor.getLat(), anchor.getLon());
                    builder.include(position);
                    // Without a custom icon the skin's marker image, read from
                    // skin/<skinId>/UI_config and stretched to the anchor's size in dp, is used.
                    // Markers start hidden and are revealed during playback.
                    if (StringUtils.isEmpty(anchor.getIcon())) {
                        int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
                        String iconPath = GameReviewActivity.this.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + SkinResourceLoader.getSkinBean().getMapUi().getMapUi().getMarkerImagePath();
                        Bitmap mapMarkerBitBmp = BitmapFactory.decodeFile(iconPath);
                        BitmapDescriptor iconBp = BitmapDescriptorFactory.fromBitmap(scaleBitmap(mapMarkerBitBmp, DensityUtil.dp2px(GameReviewActivity.this, anchor.getSize()), DensityUtil.dp2px(GameReviewActivity.this, anchor.getSize())));
                        MarkerOptions markerOne = new MarkerOptions().position(position).zIndex(2).icon(iconBp).visible(false); // 初始不显示
                        final Marker mapAnchors = aMap.addMarker(markerOne);
                        // Places either the centre or the bottom centre of the icon on the
                        // anchor's coordinate, per the anchor's flag.
                        if (anchor.isAnchorCenter()) {
                            mapAnchors.setAnchor(0.5f, 0.5f);
                        } else {
                            mapAnchors.setAnchor(0.5f, 1f);
                        }
                        anchorMarkers.set(i, mapAnchors);
                    } else {
                        // 先用皮肤图标占位，再加载网络图标
                        int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
                        String iconPath = GameReviewActivity.this.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + SkinResourceLoader.getSkinBean().getMapUi().getMapUi().getMarkerImagePath();
                        Bitmap mapMarkerBitBmp = BitmapFactory.decodeFile(iconPath);
                        BitmapDescriptor iconBp = BitmapDescriptorFactory.fromBitmap(scaleBitmap(mapMarkerBitBmp, DensityUtil.dp2px(GameReviewActivity.this, anchor.getSize()), DensityUtil.dp2px(GameReviewActivity.this, anchor.getSize())));
                        MarkerOptions markerOne = new MarkerOptions().position(position).zIndex(2).icon(iconBp).visible(false); // 初始不显示
                        final Marker mapAnchors = aMap.addMarker(markerOne);
                        if (anchor.isAnchorCenter()) {
                            mapAnchors.setAnchor(0.5f, 0.5f);
                        } else {
                            mapAnchors.setAnchor(0.5f, 1f);
                        }
                        anchorMarkers.set(i, mapAnchors);
                        // The skin icon is a placeholder here; MarkerIconTask downloads the custom
                        // icon and puts a replacement marker into the same slot.
                        new MarkerIconTask(position, i, anchor.isAnchorCenter(), anchor.getSize()).execute(anchor);
                    }
                }

                // Several anchors and no region: fit them all with 100 px left and right padding,
                // 120 dp top and 100 dp bottom, animated over 600 ms. Otherwise a single anchor,
                // or any configured region, centres the first anchor at zoomLevel.
                if (StringUtils.isEmpty(showRegion) && anchors.size() > 1) {
                    // 移动相机到包含所有Marker的视图，设置边距
                    aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(),
                            100, 100, DensityUtil.dp2px(GameReviewActivity.this, 120.0F), DensityUtil.dp2px(GameReviewActivity.this, 100.0F)), 600L, null);
                } else if (anchors.size() > 0) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(anchors.get(0).getLat(), anchors.get(0).getLon()), zoomLevel));
                }
            } else if (path.startsWith("api/mobile/finishtrippage/asideinfo")) {
                asideJson = json;
            } else if (path.startsWith("api/mobile/finishtrippage/honorary")) {
                honoraryJson = json;
            }
            // Runs after every response so the last of the three to arrive can start the review.
            checkReadyAndRequestPermission();
        }

        @Override
        public void onBadNetwork(String path) {

        }

        @Override
        public void onError(String path, String error, int actionId) {
        }

        @Override
        public void onRequest(String path, boolean started, boolean silent) {

        }
    };

    /**
     * End callback of the cloud frame animation when the countdown starts straight from the
     * readiness check: fades the countdown layout in over 200 ms and removes the loading popup and
     * background.
     */
    private void onCloudAnimDone() {
        countDownLayout.setVisibility(View.VISIBLE);
        countDownLayout.startAnimation(AnimationHelper.createFadeAnimation(0f, 1f, 200));
        loadingPopup.dismiss();
        loadingBackground.setVisibility(View.GONE);
    }

    /**
     * Second callback given to FrameAnimator.loadAndPlay; hides the cloud image.
     */
    private void hideCloudOverlay() {
        cloudImage.setVisibility(View.GONE);
    }

    /**
     * The screenshot result goes to MapScreenShotListener.
     */
    private void takeMapScreenShot() {
        aMap.getMapScreenShot(new MapScreenShotListener(this));
    }

    /**
     * Posted from animateMarker and skipped once the screen is destroyed. The marker is hidden
     * when the anchor has no icon display and no GPS flag, shown otherwise, and gets the bounce in
     * both cases.
     */
    private void updateMarkerVisibility(int iconShow, boolean gps, Marker marker, long markerDelay) {
        if (destroyed) {
            return;
        }
        if (iconShow == 0 && !gps) {
            marker.setVisible(false);
        } else {
            marker.setVisible(true);
        }
        bounceMarkerAlpha(marker, markerDelay);
    }

    /**
     * FFmpeg completion: return code 0 means the merged file was written, and it is uploaded and
     * saved; any other code is only logged. The capture service is stopped in both cases, after
     * the merge rather than before it.
     */
    private void onMergeFinished(String outputPath, long executionId, int returnCode) {
        if (returnCode == 0) {
            saveVideoAndUpload(outputPath);
        } else {
            LogUtils.e("FFmpeg", "\u5408\u5e76\u5931\u8d25" + returnCode);
        }
        stopScreenCaptureService();
    }

    /**
     * Same steps as onCloudAnimDone, used when the countdown starts after a refused screen
     * capture.
     */
    private void onCloudAnimDoneAfterCapture() {
        countDownLayout.setVisibility(View.VISIBLE);
        countDownLayout.startAnimation(AnimationHelper.createFadeAnimation(0f, 1f, 200));
        loadingPopup.dismiss();
        loadingBackground.setVisibility(View.GONE);
    }

    /**
     * Cloud hide callback for the refused-capture path.
     */
    private void hideCloudOverlayAfterCapture() {
        cloudImage.setVisibility(View.GONE);
    }

    /**
     * Reads the field once into a local, shuts that proxy down and clears the field; onDestroy
     * runs it on a CPU pool thread.
     */
    private void releaseProxy() {
        HttpProxyCacheServer proxy = proxyServer;
        if (proxy != null) {
            proxy.shutdown();
            proxyServer = null;
        }
    }

    /**
     * Rebuilds the route and the avatar marker for a replay, styling the line from the skin and
     * using the cached myAvatar or the default head. trackLine must already exist; that holds
     * because showReviewResult only continues once onMapLoaded has created myMarker, which it does
     * after trackLine.
     */
    private void initTrackAndMarker() {
        trackLine.remove();
        trackPoints.clear();
        trackLine = null;
        SkinBean.GameOverUiBean.ReviewVideoPageUi reviewUi = SkinResourceLoader.getSkinBean().getGameOverUi().getReviewVideoPageUi();
        int lineWidth = reviewUi.getMapTrack().getSportTrack().getLineWidth();
        trackLine = aMap.addPolyline(new PolylineOptions()
                .width(Math.min(lineWidth, trackMaxWidth))
                .setDottedLine(false)
                .zIndex(1)
                .lineCapType(PolylineOptions.LineCapType.LineCapRound)
                .lineJoinType(PolylineOptions.LineJoinType.LineJoinRound)
                .color(Color.parseColor(reviewUi.getMapTrack().getSportTrack().getLineColor())));
        // 创建MarkerOptions
        final MarkerOptions myOptions = new MarkerOptions();
        // 加载自定义CircleImageView
        View markerView = LayoutInflater.from(this).inflate(R.layout.review_avatar_marker, mapView, false);
        final CircleImageView iconImage = markerView.findViewById(R.id.markerIcon);
        if (myAvatar != null) {
            iconImage.setImageDrawable(myAvatar);
        } else {
            iconImage.setImageResource(R.drawable.ic_default_head);
        }
        myOptions.icon(BitmapDescriptorFactory.fromView(markerView));
        myOptions.setFlat(true); // 水平状态
        myOptions.visible(false);
        myOptions.anchor(0.5f, 0.5f);
        myMarker = aMap.addMarker(myOptions);
    }

    /**
     * Same steps as onCloudAnimDone, used by startCountDown on a replay.
     */
    private void onCloudAnimDoneFromStart() {
        countDownLayout.setVisibility(View.VISIBLE);
        countDownLayout.startAnimation(AnimationHelper.createFadeAnimation(0f, 1f, 200));
        loadingPopup.dismiss();
        loadingBackground.setVisibility(View.GONE);
    }

    /**
     * Cloud hide callback for the replay path.
     */
    private void hideCloudOverlayFromStart() {
        cloudImage.setVisibility(View.GONE);
    }

    /**
     * Replay countdown, posted by showReviewResult after 500 ms: fades the number in, resets the
     * count to 3, schedules the first tick and plays the cloud frame animation over the map.
     */
    private void startCountDown() {
        countDownText.setVisibility(View.VISIBLE);
        android.view.animation.Animation secondIntroAnim = AnimationHelper.createFadeAnimation(0f, 1f, 1000);
        countDownText.startAnimation(secondIntroAnim);
        countDownHandler = new Handler();
        countDownRemaining = 3;
        startCountDownAndCamera();
        cloudImage.setVisibility(View.VISIBLE);
        FrameAnimator.loadAndPlay(R.drawable.cloud_end_anim, cloudImage, this::onCloudAnimDoneFromStart, this::hideCloudOverlayFromStart);
    }

    /**
     * Delayed close after the narration dialog; skipped when the review was stopped in the
     * meantime, for example by onStop or a replay.
     */
    private void finishActivity() {
        if (reviewStopped) {
            return;
        }
        finish(); // 结束 Activity
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Ends the review when the narration dialog closes. It reports status 4 if a recording was
     * running, stops recording while keeping the files so they are merged and uploaded, reports
     * status 2 and closes the screen one second later. Nothing happens when the review was already
     * stopped.
     */
    private void onAsideDialogDismissed(DialogInterface dialog) {
        if (reviewStopped) {
            return;
        }
        if (recording) {
            reportRecordStatus(4);
        }
        stopRecording(false);
        if (reviewStopped) {
            return;
        }
        reportRecordStatus(2);
        mainHandler.postDelayed(this::finishActivity, 1000);
    }

    /**
     * One countdown step. For 3, 2 and 1 it shows the number, plays sound 31, shrinks the number
     * to 30% around its centre over 1 s and schedules the next step. Starting with the 500 ms
     * lead-in, the numbers appear at 0.5 s, 1.5 s and 2.5 s and this branch ends at 3.5 s.
     */
    private void tickCountDown() {
        if (countDownRemaining > 0) {
            countDownText.setText(String.valueOf(countDownRemaining));
            SoundManager.getInstance(this).playSound(31);
            // 创建缩小动画（以中心为锚点）
            ScaleAnimation scaleAnimation = new ScaleAnimation(
                    1.0f, 0.3f, // 从正常大小缩小到0.3倍
                    1.0f, 0.3f,
                    android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f, // 锚点X位置（中心）
                    android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f  // 锚点Y位置（中心）
            );
            scaleAnimation.setDuration(1000);
            scaleAnimation.setInterpolator(new DecelerateInterpolator()); // 减速插值器
            // 应用动画到目标View
            countDownText.startAnimation(scaleAnimation);
            countDownRemaining--;
            startCountDownAndCamera();
        } else {
            // At zero the countdown is hidden, the line animation and background music start, and
            // either the intro video plays or the track starts after 1 s.
            countDownLayout.clearAnimation();
            countDownLayout.setVisibility(View.GONE);
            countDownText.setVisibility(View.GONE);
            lineAnimation.setVisibility(View.VISIBLE);
            lineAnimation.playAnimation();
            SoundPlayer2.play(this, "review_bacground.mp3");
            if (StringUtils.isEmpty(headVideoUrl)) {
                playerView.setVisibility(View.GONE);
                mainHandler.postDelayed(this::showDataAfterVideo, 1000);
            } else {
                playerView.setVisibility(View.VISIBLE);
                playFinishVideo(headVideoUrl);
            }
        }
    }

    /**
     * Sine over half a period: 0 maps to 0, 0.5 to 1 and 1 to 0. A 1 to 1.2 scale driven by it
     * reaches 1.2 halfway and is back at 1 when it ends, giving an out-and-back bounce in one
     * animation.
     */
    private static float sineInterpolate(float input) {
        return (float) Math.sin(input * Math.PI);
    }

    /**
     * Runs on trackThread. For each anchor it posts the marker reveal and task playback (only the
     * task info for hidden anchors), draws a 1 s track segment from the previous visible anchor,
     * and sleeps long enough for those steps before moving on. Hidden anchors, with iconShow 0 and
     * no GPS flag, add no track point.
     */
    private void playTrackAnimation(long markerDelay, long trackStep) {
        for (int i = 0; i < anchors.size(); i++) {
            if (reviewStopped) {
                return;
            }
            Marker marker = anchorMarkers.get(i);
            GameOverReviewBean.Anchors anchor = anchors.get(i);
            int iconShow = anchor.getIconShow();
            boolean gps = anchor.isGps();
            boolean anchorCenter = anchor.isAnchorCenter();
            boolean last = i == anchors.size() - 1;
            List<GameOverReviewBean.Anchors.Tasks> tasks = anchor.getTasks();
            // Sleep per anchor in ms: the first visible anchor gets task time + 500 + 1000 (1000
            // per task when it has at most one), later visible anchors get 1700 instead of 500,
            // and hidden anchors task time + 1200. A later visible anchor with one 4500 ms task
            // sleeps 4500 + 1700 + 1000 = 7200.
            long sleepInterval;
            // First anchor: its steps start without delay, and when visible it becomes the first
            // track point.
            if (i == 0) {
                if (iconShow == 0 && !gps) {
                    sleepInterval = calcTotalDuration(tasks);
                    scheduleMarkerInfo(tasks, 0L, last);
                } else {
                    if (tasks.size() <= 1) {
                        sleepInterval = calcTotalDuration(tasks) + 500L + tasks.size() * 1000L;
                    } else {
                        sleepInterval = calcTotalDuration(tasks) + 500L + 1000L;
                    }
                    lastPoint = new LatLng(anchor.getLat(), anchor.getLon());
                    animateMarker(marker, iconShow, gps, anchorCenter, tasks, 0L, markerDelay, last);
                }
            } else if (iconShow == 0 && !gps) {
                sleepInterval = calcTotalDuration(tasks) + 1200L;
                scheduleMarkerInfo(tasks, 200L, last);
            } else {
                sleepInterval = tasks.size() <= 1 ? calcTotalDuration(tasks) + 1700L + tasks.size() * 1000L : calcTotalDuration(tasks) + 1700L + 1000L;
                // The first visible anchor after hidden ones becomes the start point; each later
                // visible anchor closes a segment from the previous one.
                if (lastPoint == null) {
                    lastPoint = new LatLng(anchor.getLat(), anchor.getLon());
                } else {
                    currentPoint = new LatLng(anchor.getLat(), anchor.getLon());
                }
                if (lastPoint != null && currentPoint != null) {
                    animateTrackSegment(lastPoint, currentPoint, trackStep);
                    lastPoint = currentPoint;
                }
                // The reveal waits 1200 ms, which is 200 ms after the 1000 ms segment drawn toward
                // this anchor has finished.
                animateMarker(marker, iconShow, gps, anchorCenter, tasks, 1200L, markerDelay, last);
            }
            // A visible anchor that is not the last waits another 350 ms plus 100 ms per task,
            // turning the 7200 above into 7650.
            if ((iconShow == 1 || gps) && !last) {
                sleepInterval = sleepInterval + 350L + tasks.size() * 100L;
            }
            // An anchor without tasks overrides all of the above: no wait for the first anchor, 1
            // s for any other.
            if (tasks.isEmpty()) {
                sleepInterval = i == 0 ? 0 : 1000;
            }
            // An interrupt from showReviewResult, onStop or onDestroy ends the sleep early; the
            // next iteration then sees reviewStopped and returns.
            try {
                Thread.sleep(sleepInterval);
            } catch (InterruptedException e) {
                LogUtils.e(e.getMessage());
            }
        }
    }

    /**
     * Same half-period sine as sineInterpolate, used by bounceMarker.
     */
    private static float bounceInterpolate(float input) {
        return (float) Math.sin(input * Math.PI);
    }

    /**
     * 合并音视频后上传
     *
     * @param targetFile 目标文件
     */
    private void uploadRecordedVideo(String targetFile) {
        // Any earlier merged file at the target is deleted first, since the FFmpeg command carries
        // no overwrite option.
        if (FileUtils.isFileExists(targetFile)) {
            FileUtils.delete(targetFile);
        }
        mergeAudioAndVideo(recordVideoPath, recordAudioPath, targetFile);
    }

    /**
     * Starts UploadFinishRecordFileService with the file and the upload settings, then copies the
     * file into the gallery. A failed copy skips the saved toast, but the upload service has
     * already been started.
     */
    private void saveVideoAndUpload(String videoFilePath) {
        Intent intent = new Intent(this, UploadFinishRecordFileService.class);
        intent.putExtra("filePath", videoFilePath);
        intent.putExtra("tripId", tripId);
        intent.putExtra("teamId", teamId);
        intent.putExtra("ossUrl", ossUrl);
        intent.putExtra("endPoint", endPoint);
        intent.putExtra("bucketName", bucketName);
        intent.putExtra("isStartRecord", startRecordOnLaunch);
        startService(intent);
        try {
            saveVideoToAlbum(this, videoFilePath, tripName + getString(R.string.event_video), tripName + getString(R.string.line_review));
            ToastUtils.showShort(getString(R.string.screen_record_saved_album));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from trackThread, so it only posts to mainHandler: the reveal after delayed ms, and
     * MarkerTaskPlayer 500 ms after that. markerDelay is handed to the bounce.
     */
    private synchronized void animateMarker(Marker marker, int iconShow, boolean gps, boolean anchorCenter, List<GameOverReviewBean.Anchors.Tasks> tasks, long delayed, long markerDelay, boolean last) {
        // 异步显示 Marker
        mainHandler.postDelayed(() -> updateMarkerVisibility(iconShow, gps, marker, markerDelay), delayed);
        // 异步播放任务
        mainHandler.postDelayed(new MarkerTaskPlayer(this, tasks, marker, anchorCenter, last), 500L + delayed);
    }

    /**
     * 用 FFmpeg 将录制的视频与 PCM 音频合成为一个文件
     */
    private void mergeAudioAndVideo(String videoPath, String audioPath, String outputPath) {
        // Raw PCM has no header, so its format is declared before the input: signed 16-bit
        // little-endian, 44.1 kHz, two channels. The video stream is copied as is, the audio is
        // encoded to AAC, and the result arrives in onMergeFinished.
        FFmpeg.executeAsync("-i " + videoPath + " -f s16le -ar 44100 -ac 2 -i " + audioPath
                + " -c:v copy -c:a aac -strict experimental " + outputPath, (executionId, returnCode) -> onMergeFinished(outputPath, executionId, returnCode));
    }

    /**
     * Restarts the review from a clean state. It waits for every readiness condition, frames the
     * camera, stops the thread and all queued steps, resets views and markers and pauses media. It
     * then starts the countdown at 500 ms and rebuilds track and avatar at 1000 ms, the same
     * moment the first tick lands, well before playback reaches the track.
     */
    private void showReviewResult() {
        if (StringUtils.isEmpty(reviewJson) ||
                StringUtils.isEmpty(honoraryJson) ||
                StringUtils.isEmpty(asideJson) ||
                iconBitmaps == null ||
                myMarker == null ||
                !dataReady) {
            return;
        }
        if (StringUtils.isEmpty(showRegion) && anchors.size() > 1) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (GameOverReviewBean.Anchors marker : anchors) {
                builder.include(new LatLng(marker.getLat(), marker.getLon())); // 包含所有Marker
                // 移动相机到包含所有Marker的视图，设置边距
                aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(),
                        100, 100, DensityUtil.dp2px(this, 120.0F), DensityUtil.dp2px(this, 100.0F)), 600L, null);
            }
        } else if (anchors.size() > 0) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(anchors.get(0).getLat(), anchors.get(0).getLon()), zoomLevel));
        }
        // Set before the interrupt so the woken thread sees it and stops.
        reviewStopped = true;
        if (trackThread != null) {
            trackThread.interrupt();
        }
        mainHandler.removeCallbacksAndMessages(null);
        if (countDownHandler != null) {
            countDownHandler.removeCallbacksAndMessages(null);
        }
        loadingBackground.setVisibility(View.VISIBLE);
        resetViews();
        if (asideDialog != null && asideDialog.isShowing()) {
            asideDialog.dismiss();
            asideDialog = null;
        }
        // Anchor markers are kept but hidden for reuse; route markers and the avatar marker are
        // destroyed, and initTrackAndMarker adds a new avatar marker.
        for (Marker anchorMarker : anchorMarkers) {
            anchorMarker.setVisible(false);
        }
        for (Marker anchorMarker : routeMarkers) {
            anchorMarker.setVisible(false);
            anchorMarker.destroy();
        }
        if (myMarker != null) {
            myMarker.setVisible(false);
            myMarker.destroy();
        }
        Jzvd.goOnPlayOnPause();
        SoundPlayer2.stop();
        mainHandler.postDelayed(this::initTrackAndMarker, 1000);
        mainHandler.postDelayed(this::startCountDown, 500);
    }

    /**
     * The popup is requested square at 24% of the screen width, with width and height each capped
     * at 102.72 dp; on a 1080 px screen at density 3 it asks for 259 px, under the 308 px cap.
     * Back dismisses it, outside touches do not.
     */
    private void initLoadingPopup() {
        // 弹框宽度为屏幕宽度的24%
        int targetWidth = (int) (ScreenUtils.getScreenWidth() * 0.24);
        int targetHeight = XPopupUtils.dp2px(this, 102.72f);

        loadingPopup = new XPopup.Builder(GameReviewActivity.this)
                // 设置弹框实际宽度
                .popupWidth(targetWidth)
                // 设置弹框实际高度
                .maxWidth(targetHeight)
                // 保持自定义LoadingView尺寸
                .popupHeight(targetWidth)
                .maxHeight(targetHeight)
                .shadowBgColor(Color.parseColor("#40000000"))
                .hasShadowBg(Boolean.FALSE)
                .dismissOnBackPressed(Boolean.TRUE)
                .dismissOnTouchOutside(Boolean.FALSE)
                .isRequestFocus(true)
                .isViewMode(false)
                .asLoading(null, R.layout.xpopup_loading_dialog);
    }

    /**
     * 展示旁白列表
     */
    final void showAsideDialog() {
        // Each array element is read as a string and decoded into AsideInfo, then shown in
        // ReviewAsideDialog, whose dismissal leads to onAsideDialogDismissed. An empty asideJson
        // or a parse error shows no dialog.
        if (reviewStopped) {
            return;
        }
        List<AsideInfo> data = new ArrayList<>();
        if (!StringUtils.isEmpty(asideJson)) {
            try {
                JSONArray array = new JSONArray(asideJson);
                for (int i = 0; i < array.length(); i++) {
                    data.add(TasktourApplication.getGson().fromJson(array.getString(i), AsideInfo.class));
                }
                asideDialog = new ReviewAsideDialog(this, tripModelId, 1, false);
                asideDialog.setAsideData(data);
                asideDialog.show();
                asideDialog.setOnDismissListener(dialog -> onAsideDialogDismissed(dialog));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 带倒计时显示移动层缩放
     */
    private void startCountDownAndCamera() {
        // In record-on-launch mode every tick frames the camera again, fitting all anchors or
        // centring the first one, as at load time.
        if (startRecordOnLaunch) {
            if (StringUtils.isEmpty(showRegion) && anchors.size() > 1) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (GameOverReviewBean.Anchors marker : anchors) {
                    builder.include(new LatLng(marker.getLat(), marker.getLon())); // 包含所有Marker
                }
                // 移动相机到包含所有Marker的视图，设置边距
                aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(),
                        100, 100, DensityUtil.dp2px(this, 120.0F), DensityUtil.dp2px(this, 100.0F)), 600L, null);
            } else if (anchors.size() > 0) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(anchors.get(0).getLat(), anchors.get(0).getLon()), zoomLevel));
            }
        }
        // The first tick comes after 500 ms, each later one after 1000 ms.
        countDownHandler.postDelayed(this::tickCountDown, countDownRemaining == 3 ? 500L : 1000L);
    }

    /**
     * 播放轨迹
     */
    private void startTrackThread() {
        // Clears the segment endpoints so the first visible anchor starts a fresh line, then runs
        // playTrackAnimation on a new thread with a 600 ms marker delay and 1000 ms segments.
        lastPoint = null;
        currentPoint = null;
        trackThread = new Thread(() -> playTrackAnimation(600L, 1000L));
        trackThread.start();
    }

    /**
     * Bounces the marker as bounceMarkerAlpha does, plays sound 28 and adds a 360 × 360 px Lottie
     * bubble to the content view, centred horizontally on the marker with its top 252 px above it.
     * A marker at screen point (500, 800) gives left margin 320 and top margin 548.
     */
    final void bounceMarker(Marker marker, boolean showBubble) {
        Animation animation = new AlphaAnimation(1, 1);
        // 放大动画
        com.amap.api.maps.model.animation.ScaleAnimation scaleAnimation = new com.amap.api.maps.model.animation.ScaleAnimation(1, 1.2f, 1, 1.2f);
        final AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(animation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setDuration(300);
        // 使用正弦插值实现弹跳效果
        animationSet.setInterpolator(input -> bounceInterpolate(input));
        marker.setAnimation(animationSet);
        marker.startAnimation();
        SoundManager.getInstance(this).playSound(28);
        // 获取 Marker 的位置
        LatLng position = marker.getPosition();

        // 将地图坐标转换为屏幕坐标
        Point p = aMap.getProjection().toScreenLocation(position);
        LottieAnimationView animationView = new LottieAnimationView(this);
        animationView.setAnimation("bubble.json");
        animationView.playAnimation();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(360, 360);
        ViewGroup rootView = findViewById(android.R.id.content);
        params.leftMargin = p.x - 180;
        if (showBubble) {
            params.topMargin = (int) (p.y - 360 * 0.7);
        } else {
            params.topMargin = (int) (p.y - 360 * 0.7);
        }
        rootView.addView(animationView, params);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd() {
                // After the 300 ms out-and-back, a 150 ms scale from 1.2 to 1 is started on the
                // marker.
                Animation fadeOutEndAnimation = new com.amap.api.maps.model.animation.ScaleAnimation(1.2f, 1f, 1.2f, 1f);
                animationSet.setInterpolator(input -> (float) Math.sin(input * Math.PI));
                fadeOutEndAnimation.setDuration(150);
                marker.setAnimation(fadeOutEndAnimation);
                marker.startAnimation();
            }

            @Override
            public void onAnimationStart() {
            }
        });
    }

    /**
     * 播放片头视频，本地存在则播放本地文件
     *
     * @param url 链接
     */
    private void playFinishVideo(String url) {
        // Controls and clicks are disabled on the player view. A copy stored under
        // resource/<tripModelId> with the URL's last segment is preferred over the remote path,
        // and STATE_ENDED hides the view and starts the track 1 s later through
        // showDataAfterVideo.
        playerView.setUseController(false);
        playerView.setClickable(false);
        // Releases a player left from an earlier replay before building another.
        if (player != null) {
            player.release();
            player = null;
        }
        try {
            player = new SimpleExoPlayer.Builder(this).build();
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            e.printStackTrace();
        }

        playerView.setPlayer(player);
        String filePath = getExternalFilesDir("resource").getPath() + "/" + tripModelId + "/" + url.substring(url.lastIndexOf("/") + 1);
        Uri uri;
        if (FileUtils.isFileExists(filePath)) {
            uri = Uri.fromFile(new File(filePath));
        } else {
            String relativePath = CommonUtil.getImagePath(url, null, -1);
            uri = Uri.parse(relativePath);
        }
        MediaItem mediaItem = MediaItem.fromUri(uri);
        player.setMediaItem(mediaItem);
        player.prepare();
        player.setPlayWhenReady(true);

        player.addListener(new Player.Listener() {
            private void finishPlayback() {
                showDataAfterVideo();
            }

            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_ENDED) {
                    playerView.setVisibility(View.GONE);
                    mainHandler.postDelayed(this::finishPlayback, 1000);
                }
            }
        });
    }

    /**
     * 停止录制
     */
    private void stopRecording(boolean isDelete) {
        // No-op unless recording. It restores the record icon and system bars and tells the
        // capture service to stop. With isDelete the back and skip buttons return and both capture
        // files are deleted; otherwise, when the video exists, it is merged and uploaded on
        // Android 10+ with an audio file, or uploaded as is.
        if (recording) {
            recording = false; // 更新状态
            SkinBean.GameOverUiBean.ReviewVideoPageUi reviewUi = SkinResourceLoader.getSkinBean().getGameOverUi().getReviewVideoPageUi();
            SkinResourceLoader.setSkinImage(recordButton, reviewUi.getMapTrack().getGenerateVideoIcon()); // 更新按钮图标
            ImmersionBar.with(this).reset();
            ImmersionBar.with(this).transparentStatusBar().navigationBarColor(R.color.white).init();
            stopRecordingService();

            if (isDelete) {
                backButton.setVisibility(View.VISIBLE);
                skipButton.setVisibility(View.VISIBLE);
                // 删除视频和音频文件
                File videoFile = new File(recordVideoPath);
                if (videoFile.exists()) {
                    boolean deleted = videoFile.delete();
                    if (deleted) {
                        LogUtils.e(getString(R.string.delete_recorded_video));
                    } else {
                        LogUtils.e(getString(R.string.delete_video_file_fail));
                    }
                }
                File audioFile = new File(recordAudioPath);
                if (audioFile.exists()) {
                    boolean deleted = audioFile.delete();
                    if (deleted) {
                        LogUtils.e(getString(R.string.delete_recorded_audio));
                    } else {
                        LogUtils.e(getString(R.string.delete_audio_file_fail));
                    }
                }
            } else if (FileUtils.isFileExists(recordVideoPath)) {
                // 上传文件处理
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && FileUtils.isFileExists(recordAudioPath)) {
                    String targetFile = getExternalFilesDir("record").getPath() + "/finallyVideo_" + tripId + ".mp4";
                    // Posted on a fresh Handler 500 ms later, so clearing mainHandler or
                    // countDownHandler does not cancel the merge.
                    new Handler().postDelayed(() -> uploadRecordedVideo(targetFile), 500);
                } else {
                    // With no audio to merge, the service is stopped at once and the bare video
                    // uploaded.
                    stopScreenCaptureService();
                    saveVideoAndUpload(recordVideoPath);
                }
            }
        }
    }

    /**
     * Called from trackThread; posting keeps the ValueAnimator on the main thread, which has the
     * looper it needs.
     */
    private void animateTrackSegment(final LatLng start, final LatLng end, final long duration) {
        mainHandler.post(() -> animateLine(duration, start, end));
    }

    /**
     * Stops the capture service outright; stopRecordingService only sends it the stop action.
     */
    private void stopScreenCaptureService() {
        Intent stopIntent = new Intent(this, ScreenCaptureService.class);
        stopIntent.putExtra("tripId", tripId);
        stopService(stopIntent);
    }

    private void initData() {
        // Fills the recording name label, then issues the three requests; every answer comes back
        // through proxyCallback.
        if (!loadingPopup.isShow()) {
            loadingPopup.show();
        }
        markerNameText.setText(UserInfoBean.getMyInfo().firstName);
        // 异步获取最新数据并刷新
        RequestHelper.getInstance().getFinishTripIndex(tripId, teamId, proxyCallback);
        RequestHelper.getInstance().getAsideInfo(tripId, teamId, proxyCallback);
        RequestHelper.getInstance().getHonorary(tripId, teamId, proxyCallback);
    }

    /**
     * 本地不存在对应资源时加入下载列表
     */
    private void addResourceDownload(String type, String url) {
        // Local copies are looked for under resource/<tripModelId> for pictures, videos and
        // official videos and under Captures/<tripModelId> for AR, named by the URL's last
        // segment; other types get no local path. Queued URLs are passed through
        // CommonUtil.getImagePath first.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        String localPath;
        if ("PICTURE".equalsIgnoreCase(type) || "VIDEO".equalsIgnoreCase(type) || "OFFICIAL_VIDEO".equalsIgnoreCase(type)) {
            localPath = getExternalFilesDir("resource").getPath() + "/" + tripModelId + "/" + url.substring(url.lastIndexOf("/") + 1);
        } else if ("AR".equalsIgnoreCase(type)) {
            localPath = getExternalFilesDir("Captures").getPath() + "/" + tripModelId + "/" + url.substring(url.lastIndexOf("/") + 1);
        } else {
            localPath = null;
        }
        if (!FileUtils.isFileExists(localPath)) {
            downloadUrls.add(CommonUtil.getImagePath(url, null, -1));
        }
    }

    /**
     * Inserts a MediaStore video row titled after the trip, copies the file into it 1 KB at a time
     * and asks the media scanner to index the source path. A null row skips the copy; any copy
     * error is rethrown unchecked so the caller skips its toast.
     */
    private void saveVideoToAlbum(Context context, String videoPath, String videoName, String videoDescription) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, videoName);
        values.put(MediaStore.Video.Media.DESCRIPTION, videoDescription);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DISPLAY_NAME, videoName);
        Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            File videoFile = new File(videoPath);
            try (InputStream inputStream = new FileInputStream(videoFile);
                 OutputStream outputStream = context.getContentResolver().openOutputStream(uri)) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
                // 通知相册更新
                MediaScannerConnection.scanFile(context, new String[]{videoPath}, null, null);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }

    private void autoSizeText(final TextView textView, final int maxLines, float minTextSizeSp) {
        // Deferred with post so the view has its laid-out width before it is measured.
        textView.post(() -> autoSizeTextStep(textView, minTextSizeSp, maxLines));
    }

    /**
     * 缓存文件名取 url 最后一段，去掉查询参数
     */
    private static String resolveCacheFileName(String url) {
        // The same file requested with different query values maps to one cache entry:
        // a/b/clip.mp4?x=1 and a/b/clip.mp4?x=2 both become clip.mp4.
        String tmpUrl = url.substring(url.lastIndexOf("/") + 1);
        return tmpUrl.contains("?") ? tmpUrl.substring(0, tmpUrl.indexOf("?")) : tmpUrl;
    }

    /**
     * Posts the map screenshot to the main thread; after onDestroy mainHandler is null and the
     * call does nothing.
     */
    final void mapScreenShort() {
        Handler handler = mainHandler;
        if (handler != null) {
            handler.post(this::takeMapScreenShot);
        }
    }

    private HttpProxyCacheServer newProxy() {
        // Proxy cache directory is resource/<tripId>, with files named by resolveCacheFileName.
        String path = getExternalFilesDir("resource").getPath() + "/" + tripId;
        return new HttpProxyCacheServer.Builder(this).cacheDirectory(FileUtils.getFileByPath(path)).fileNameGenerator(url -> resolveCacheFileName(url)).build();
    }

    /**
     * Gate reached from every asynchronous source: the three responses, the icon preload, the
     * downloads and the avatar marker. When all are in, record-on-launch asks for audio, location
     * and storage permissions and then screen capture; otherwise the countdown starts at once,
     * with the cloud animation over the map.
     */
    private void checkReadyAndRequestPermission() {
        if (!StringUtils.isEmpty(reviewJson) &&
                !StringUtils.isEmpty(honoraryJson) &&
                !StringUtils.isEmpty(asideJson) &&
                iconBitmaps != null &&
                myMarker != null &&
                dataReady) {
            if (startRecordOnLaunch) {
                // 请求录音和屏幕录制权限
                XXPermissions.with(this)
                        .permission("android.permission.RECORD_AUDIO")
                        .permission("android.permission.ACCESS_FINE_LOCATION")
                        .permission("android.permission.ACCESS_COARSE_LOCATION")
                        .permission("android.permission.READ_EXTERNAL_STORAGE")
                        .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onDenied(List<String> permissions, boolean doNotAsk) {
                                OnPermissionCallback.super.onDenied(permissions, doNotAsk);
                                PopupUtils.showPermissionRefuseDialog(GameReviewActivity.this, permissions, doNotAsk);
                            }

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // A partial grant neither requests capture nor starts the
                                // countdown.
                                if (!all) {
                                    return;
                                }
                                // Marks the capture request as coming from the launch flow, so a
                                // refusal in onActivityResult still starts the countdown.
                                screenCapturePending = true;
                                loadingPopup.dismiss();
                                requestScreenCapture();
                            }
                        });
            } else {
                countDownText.setVisibility(View.VISIBLE);
                android.view.animation.Animation anim = AnimationHelper.createFadeAnimation(0f, 1f, 1000);
                countDownText.startAnimation(anim);
                // 开始倒计时
                countDownHandler = new Handler();
                startCountDownAndCamera();
                cloudImage.setVisibility(View.VISIBLE);
                FrameAnimator.loadAndPlay(R.drawable.cloud_end_anim, cloudImage, this::onCloudAnimDone, this::hideCloudOverlay);
            }
        }
    }

    /**
     * 视频播放完成
     */
    private void showDataAfterVideo() {
        // Clears reviewStopped so the thread and the posted steps may run, and shows the avatar
        // marker. With no anchors it hides the buttons and goes straight to the reward layout and
        // badges; otherwise it starts the track thread.
        reviewStopped = false;
        if (null != myMarker) {
            myMarker.setVisible(markerVisible);
        }
        if (null == anchors || anchors.size() == 0) {
            recordButton.setVisibility(View.INVISIBLE);
            skipButton.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.INVISIBLE);
            rewardLayout.setVisibility(View.VISIBLE);
            android.view.animation.Animation fadeInAnim = AnimationHelper.createFadeAnimation(0f, 1f, 500);
            rewardLayout.startAnimation(fadeInAnim);
            showHonorary();
            return;
        }
        startTrackThread();
    }

    private void reportRecordStatus(int status) {
        // Sends a status code for this trip without a callback; this screen sends 2, 3 and 4.
        RequestHelper.getInstance().getFinishLog(tripId, status, null);
    }

    /**
     * Returns the activity registered by onCreate while it is still referenced; otherwise it
     * constructs and registers a new instance that has not been through onCreate.
     */
    public static GameReviewActivity getInstance() {
        if (instanceRef != null) {
            GameReviewActivity instance = instanceRef.get();
            if (instance != null) {
                return instance;
            }
        }
        GameReviewActivity instance = new GameReviewActivity();
        instanceRef = new WeakReference<>(instance);
        return instance;
    }

    /**
     * Stretches the bitmap to exactly newWidth × newHeight regardless of aspect ratio, with
     * filtering on; a 64 × 32 icon drawn at 96 × 96 is scaled 1.5 times across and 3 times down. A
     * null bitmap returns null.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        if (bitmap == null) return null;
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true); // 开启位图过滤
        // 绘制缩放后的图标（拉伸铺满目标尺寸）
        canvas.drawBitmap(
                bitmap,
                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(0, 0, newWidth, newHeight),
                paint
        );
        return scaledBitmap;
    }

    /**
     * Posts TaskPlayer for an anchor that has no visible marker; called from trackThread.
     */
    private synchronized void scheduleMarkerInfo(List<GameOverReviewBean.Anchors.Tasks> tasks, long delayMs, boolean isLast) {
        mainHandler.postDelayed(new TaskPlayer(this, tasks, isLast), delayMs);
    }

    /**
     * Fetches the map once, locks it into a static view, sets the location style and registers
     * onMapLoaded, which builds the track and the avatar marker.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        setupMapUi();
        aMap.setMyLocationEnabled(false);
        MyLocationStyle locationStyle = new MyLocationStyle();
        locationStyle.myLocationType(5);
        locationStyle.showMyLocation(true); // 显示定位蓝点
        aMap.setMyLocationStyle(locationStyle);
        aMap.setOnMapLoadedListener(this);
    }

    /**
     * Disables every gesture and the zoom controls so only code moves the camera, applies style 1
     * until the index response applies the trip's style, hides indoor maps and sets a negative 60
     * dp bottom margin on the logo.
     */
    private void setupMapUi() {
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setScrollGesturesEnabled(false);
        aMap.getUiSettings().setZoomGesturesEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        CustomMapStyleOptions option = CommonUtil.getMapCustomStyleOption(this, 1);
        aMap.setCustomMapStyle(option);
        aMap.showIndoorMap(false);
        aMap.getUiSettings().setLogoPosition(0);
        aMap.getUiSettings().setLogoBottomMargin(DensityUtil.dp2px(this, -60.0F));
    }

    /**
     * Runs a linear 0 to 1 animation over duration and hands each frame, with both endpoints, to
     * RouteMoveAnimatorUpdateListener.
     */
    private void animateLine(long duration, LatLng start, LatLng end) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new RouteMoveAnimatorUpdateListener(this, start, end));
        animator.start();
    }

    /**
     * Lowers the size one pixel at a time until the text fits in maxLines or the floor is reached;
     * the floor is converted as dp. With a floor of 11.5 dp at density 3 (34.5 px), a 40.2 px text
     * that never fits stops at 34.2 and is raised back to 34.5.
     */
    private static void autoSizeTextStep(TextView textView, float minTextSizeDp, int maxLines) {
        int availableWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        float currentTextSize = textView.getTextSize();
        float minTextSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minTextSizeDp, textView.getResources().getDisplayMetrics());
        TextPaint textPaint = new TextPaint(textView.getPaint());
        String text = textView.getText().toString();
        StaticLayout staticLayout = new StaticLayout(text, textPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        while (staticLayout.getLineCount() > maxLines && currentTextSize > minTextSizePx) {
            currentTextSize--;
            textPaint.setTextSize(currentTextSize);
            staticLayout = new StaticLayout(text, textPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        }
        float finalTextSize = Math.max(currentTextSize, minTextSizePx);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalTextSize);
    }

    /**
     * Grows the speed badge from 0 to 1.5 times while fading it in and spinning it once about the
     * Y axis over 1 s; TitleSlideAnimatorListener continues with the titles and level. Skipped
     * when the review stopped during the 500 ms delay set by showHonorary.
     */
    private void playSpeedBadge(String firstTitle, String secondTitle, String level) {
        if (reviewStopped) {
            return;
        }
        speedImage.setVisibility(View.VISIBLE);

        ObjectAnimator seSx = ObjectAnimator.ofFloat(speedLayout, "scaleX", 0, 1.5f);
        ObjectAnimator seSy = ObjectAnimator.ofFloat(speedLayout, "scaleY", 0, 1.5f);
        ObjectAnimator seAlpha = ObjectAnimator.ofFloat(speedLayout, "alpha", 0, 1f);
        ObjectAnimator seRot = ObjectAnimator.ofFloat(speedLayout, "rotationY", 0, 360f);
        speedAnimSet = new AnimatorSet();
        speedAnimSet.playTogether(seSx, seSy, seAlpha, seRot);
        speedAnimSet.setDuration(1000);
        speedAnimSet.start();
        // Adding the listener after start still catches the end, since both run on the main
        // thread.
        speedAnimSet.addListener(new TitleSlideAnimatorListener(this, firstTitle, secondTitle, level));
    }

    /**
     * Score badge counterpart of playSpeedBadge, posted 1000 ms after showHonorary starts and
     * continued by TitleSlideOutAnimatorListener.
     */
    private void playCorrectBadge(String firstTitle, String secondTitle, String level) {
        if (reviewStopped) {
            return;
        }
        correctImage.setVisibility(View.VISIBLE);

        ObjectAnimator correctSx = ObjectAnimator.ofFloat(correctLayout, "scaleX", 0, 1.5f);
        ObjectAnimator correctSy = ObjectAnimator.ofFloat(correctLayout, "scaleY", 0, 1.5f);
        ObjectAnimator correctAlpha = ObjectAnimator.ofFloat(correctLayout, "alpha", 0, 1f);
        ObjectAnimator correctRot = ObjectAnimator.ofFloat(correctLayout, "rotationY", 0, 360f);
        correctAnimSet = new AnimatorSet();
        correctAnimSet.playTogether(correctSx, correctSy, correctAlpha, correctRot);
        correctAnimSet.setDuration(1000);
        correctAnimSet.start();
        correctAnimSet.addListener(new TitleSlideOutAnimatorListener(this, firstTitle, secondTitle, level));
    }

    /**
     * Scales the marker up and back along the sine curve over 300 ms while AlphaAnimation(1, 1)
     * holds it fully opaque, then runs a 150 ms scale from 1.2 to 1. A null marker is ignored.
     */
    public void bounceMarkerAlpha(final Marker marker, long totalDuration) {
        if (null == marker) {
            return;
        }
        Animation animation = new AlphaAnimation(1, 1);
        // 放大动画
        com.amap.api.maps.model.animation.ScaleAnimation scaleAnimation = new com.amap.api.maps.model.animation.ScaleAnimation(1, 1.2f, 1, 1.2f);
        final AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(animation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setDuration(300);
        // 使用正弦插值实现弹跳效果
        animationSet.setInterpolator(input -> sineInterpolate(input));
        marker.setAnimation(animationSet);
        marker.startAnimation();
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd() {
                Animation fadeOutEndAnimation = new com.amap.api.maps.model.animation.ScaleAnimation(1.2f, 1f, 1.2f, 1f);
                animationSet.setInterpolator(input -> (float) Math.sin(input * Math.PI));
                fadeOutEndAnimation.setDuration(150);
                marker.setAnimation(fadeOutEndAnimation);
                marker.startAnimation();
            }

            @Override
            public void onAnimationStart() {
            }
        });

    }

    /**
     * The consent result returns to onActivityResult under request code 1001.
     */
    public void requestScreenCapture() {
        Intent captureIntent = projectionManager.createScreenCaptureIntent();
        startActivityForResult(captureIntent, 1001); // 请求码 1001
    }

    /**
     * Returns every overlay, badge, certificate and countdown view to its hidden starting state
     * and drops running animations, so a replay or a return to the screen begins clean.
     */
    public void resetViews() {
        moveUpLayout.clearAnimation();
        resourceLayout.clearAnimation();
        resourceLayout.setVisibility(View.GONE);
        pictureImage.clearAnimation();
        pictureImage.setVisibility(View.GONE);
        pictureImage.setImageDrawable(null);
        videoView.clearAnimation();
        videoView.setVisibility(View.GONE);
        rewardLayout.clearAnimation();
        rewardLayout.setVisibility(View.INVISIBLE);
        stepLayout.clearAnimation();
        stepLayout.setTranslationX(0f);
        stepLinear.clearAnimation();
        stepLinear.setVisibility(View.INVISIBLE);
        stepImage.clearAnimation();
        stepImage.setVisibility(View.INVISIBLE);
        stepDesc.clearAnimation();
        stepDesc.setVisibility(View.INVISIBLE);
        speedLayout.clearAnimation();
        speedLayout.setTranslationX(0f);
        speedLinear.clearAnimation();
        speedLinear.setVisibility(View.INVISIBLE);
        speedImage.clearAnimation();
        speedImage.setVisibility(View.INVISIBLE);
        speedDesc.clearAnimation();
        speedDesc.setVisibility(View.INVISIBLE);
        correctLayout.clearAnimation();
        correctLayout.setTranslationX(0f);
        correctLinear.clearAnimation();
        correctLinear.setVisibility(View.INVISIBLE);
        correctImage.clearAnimation();
        correctImage.setVisibility(View.INVISIBLE);
        correctDesc.clearAnimation();
        correctDesc.setVisibility(View.INVISIBLE);
        certificateLayout.clearAnimation();
        certificateLayout.setVisibility(View.INVISIBLE);
        if (flowerAnimation != null) {
            flowerAnimation.setVisibility(View.GONE);
            flowerAnimation.pauseAnimation();
            flowerAnimation.clearAnimation();
        }
        rewardView.clearAnimation();
        rewardView.setVisibility(View.GONE);
        countDownLayout.clearAnimation();
        countDownLayout.setVisibility(View.GONE);
        countDownText.clearAnimation();
        countDownText.setVisibility(View.GONE);

        // 释放动画
        if (stepAnimSet != null && stepAnimSet.isRunning()) {
            stepAnimSet.removeAllListeners();
            stepAnimSet.cancel(); // 取消动画
            stepAnimSet = null;
        }
        if (stepShrinkSet != null && stepShrinkSet.isRunning()) {
            stepShrinkSet.removeAllListeners();
            stepShrinkSet.cancel(); // 取消动画
            stepShrinkSet = null;
        }
        if (stepRestoreSet != null && stepRestoreSet.isRunning()) {
            stepRestoreSet.removeAllListeners();
            stepRestoreSet.cancel(); // 取消动画
            stepRestoreSet = null;
        }
        if (speedAnimSet != null && speedAnimSet.isRunning()) {
            speedAnimSet.removeAllListeners();
            speedAnimSet.cancel(); // 取消动画
            speedAnimSet = null;
        }
        if (moveUpAnimSet != null && moveUpAnimSet.isRunning()) {
            moveUpAnimSet.removeAllListeners();
            moveUpAnimSet.cancel(); // 取消动画
            moveUpAnimSet = null;
        }
        if (certificateAnimSet != null && certificateAnimSet.isRunning()) {
            certificateAnimSet.removeAllListeners();
            certificateAnimSet.cancel(); // 取消动画
            certificateAnimSet = null;
        }
        if (correctAnimSet != null && correctAnimSet.isRunning()) {
            correctAnimSet.removeAllListeners();
            correctAnimSet.cancel(); // 取消动画
            correctAnimSet = null;
        }
        if (backgroundAnimSet != null && backgroundAnimSet.isRunning()) {
            backgroundAnimSet.removeAllListeners();
            backgroundAnimSet.cancel(); // 取消动画
            backgroundAnimSet = null;
        }
        if (recordAnimSet != null && recordAnimSet.isRunning()) {
            recordAnimSet.removeAllListeners();
            recordAnimSet.cancel(); // 取消动画
            recordAnimSet = null;
        }
        if (skipAnimSet != null && skipAnimSet.isRunning()) {
            skipAnimSet.removeAllListeners();
            skipAnimSet.cancel(); // 取消动画
            skipAnimSet = null;
        }
        // View animations get their listeners detached before cancelling for the same reason.
        if (upAnimation != null) {
            upAnimation.setAnimationListener(null);
            upAnimation.cancel(); // 取消动画
            upAnimation = null;
        }
        if (downAnimation != null) {
            downAnimation.setAnimationListener(null);
            downAnimation.cancel(); // 取消动画
            downAnimation = null;
        }

    }

    public HttpProxyCacheServer getProxy() {
        // Builds the proxy lazily on the instance held by instanceRef and reuses it afterwards;
        // instanceRef must already be set, which onCreate does.
        return (instanceRef.get().proxyServer == null ? (instanceRef.get().proxyServer = newProxy()) : instanceRef.get().proxyServer);
    }

    /**
     * 停止录制
     */
    public void stopRecordingService() {
        // Sends the STOP_RECORDING action to the running capture service instead of stopping it;
        // stopScreenCaptureService stops the service after the merge or upload has been handed
        // off.
        Intent serviceIntent = new Intent(this, ScreenCaptureService.class);
        serviceIntent.setAction("STOP_RECORDING");
        serviceIntent.putExtra("tripId", tripId);
        startService(serviceIntent); // 发送停止指令
    }

    /**
     * Fills the certificate from honoraryJson and picks the badge images, then plays the step
     * badge at once, the speed badge after 500 ms and the score badge after 1000 ms.
     */
    public void showHonorary() {
        String honoraryTime = null;
        String honoraryStep = null;
        String honoraryScore = null;
        String titleTime1 = null;
        String titleTime2 = null;
        String titleStep1 = null;
        String titleStep2 = null;
        String titleScore1 = null;
        String titleScore2 = null;
        // optString gives an empty string for a missing key, and a level text that matches none of
        // the localised names leaves that badge image as it was.
        try {
            JSONObject honorary = new JSONObject(honoraryJson);
            honoraryTime = honorary.optString("honoraryTime");
            honoraryStep = honorary.optString("honoraryStep");
            honoraryScore = honorary.optString("honoraryScore");
            titleTime1 = honorary.optString("titleTime1");
            titleTime2 = honorary.optString("titleTime2");
            titleStep1 = honorary.optString("titleStep1");
            titleStep2 = honorary.optString("titleStep2");
            titleScore1 = honorary.optString("titleScore1");
            titleScore2 = honorary.optString("titleScore2");
            certificateNameText.setText(UserInfoBean.getMyInfo().firstName);
            certificateText.setText(honorary.optString("honoraryTxt"));
            certificateDateText.setText(honorary.optString("honoraryDate"));
            // The name must fit one line and the certificate text two, neither shrinking below
            // 11.5.
            autoSizeText(certificateNameText, 1, 11.5f);
            autoSizeText(certificateText, 2, 11.5f);
            // Level names are compared against localised strings, ignoring case, to choose among
            // five step images.
            if (getString(R.string.step_level1).equalsIgnoreCase(honoraryStep)) {
                stepImage.setImageResource(R.drawable.step_level1);
            } else if (getString(R.string.step_level2).equalsIgnoreCase(honoraryStep)) {
                stepImage.setImageResource(R.drawable.step_level2);
            } else if (getString(R.string.step_level3).equalsIgnoreCase(honoraryStep)) {
                stepImage.setImageResource(R.drawable.step_level3);
            } else if (getString(R.string.step_level4).equalsIgnoreCase(honoraryStep)) {
                stepImage.setImageResource(R.drawable.step_level4);
            } else if (getString(R.string.step_level5).equalsIgnoreCase(honoraryStep)) {
                stepImage.setImageResource(R.drawable.step_level5);
            }
            if (getString(R.string.score_level1).equalsIgnoreCase(honoraryScore)) {
                correctImage.setImageResource(R.drawable.score_level1);
            } else if (getString(R.string.score_level2).equalsIgnoreCase(honoraryScore)) {
                correctImage.setImageResource(R.drawable.score_level2);
            } else if (getString(R.string.score_level3).equalsIgnoreCase(honoraryScore)) {
                correctImage.setImageResource(R.drawable.score_level3);
            } else if (getString(R.string.score_level4).equalsIgnoreCase(honoraryScore)) {
                correctImage.setImageResource(R.drawable.score_level4);
            } else if (getString(R.string.score_level5).equalsIgnoreCase(honoraryScore)) {
                correctImage.setImageResource(R.drawable.score_level5);
            }
            if (getString(R.string.speed_level1).equalsIgnoreCase(honoraryTime)) {
                speedImage.setImageResource(R.drawable.speed_level1);
            } else if (getString(R.string.speed_level2).equalsIgnoreCase(honoraryTime)) {
                speedImage.setImageResource(R.drawable.speed_level2);
            } else if (getString(R.string.speed_level3).equalsIgnoreCase(honoraryTime)) {
                speedImage.setImageResource(R.drawable.speed_level3);
            } else if (getString(R.string.speed_level4).equalsIgnoreCase(honoraryTime)) {
                speedImage.setImageResource(R.drawable.speed_level4);
            } else if (getString(R.string.speed_level5).equalsIgnoreCase(honoraryTime)) {
                speedImage.setImageResource(R.drawable.speed_level5);
            } else if (getString(R.string.over_time).equalsIgnoreCase(honoraryTime) || getString(R.string.speed_level_over_time).equalsIgnoreCase(honoraryTime)) {
                speedImage.setImageResource(R.drawable.out_time);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (reviewStopped) {
            return;
        }
        stepImage.setVisibility(View.VISIBLE);

        ObjectAnimator stepSx = ObjectAnimator.ofFloat(stepLayout, "scaleX", 0, 1.5f);
        ObjectAnimator stepSy = ObjectAnimator.ofFloat(stepLayout, "scaleY", 0, 1.5f);
        ObjectAnimator stepAlpha = ObjectAnimator.ofFloat(stepLayout, "alpha", 0, 1f);
        ObjectAnimator stepRot = ObjectAnimator.ofFloat(stepLayout, "rotationY", 0, 360f);
        stepAnimSet = new AnimatorSet();
        stepAnimSet.playTogether(stepSx, stepSy, stepRot, stepAlpha);
        stepAnimSet.setDuration(1000);
        stepAnimSet.start();
        final String finalTitleStep1 = titleStep1;
        final String finalTitleStep2 = titleStep2;
        final String finalHonoraryStep = honoraryStep;
        stepAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Chain on end: sound 27, a 150 ms shrink from 1.5 to 0.8, a 230 ms return to 1,
                // then the titles and level fade in over 200 ms. Meanwhile the badge slides left
                // by 1.14 of its width over 300 ms, so a 200 px badge moves to -228 px.
                SoundManager.getInstance(GameReviewActivity.this).playSound(27);
                ObjectAnimator moveX = ObjectAnimator.ofFloat(stepLayout, "scaleX", 1.5f, 0.8f);
                ObjectAnimator moveY = ObjectAnimator.ofFloat(stepLayout, "scaleY", 1.5f, 0.8f);
                ObjectAnimator moveLeft = ObjectAnimator.ofFloat(stepLayout, "translationX", 0, -stepLayout.getWidth() * 1.14f);
                stepShrinkSet = new AnimatorSet();
                stepShrinkSet.playTogether(moveX, moveY);
                stepShrinkSet.setDuration(150);
                stepShrinkSet.setInterpolator(new AccelerateInterpolator());
                stepShrinkSet.start();
                stepShrinkSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(stepLayout, "scaleX", 0.8f, 1f);
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(stepLayout, "scaleY", 0.8f, 1f);
                        stepRestoreSet = new AnimatorSet();
                        stepRestoreSet.playTogether(scaleX, scaleY);
                        stepRestoreSet.setInterpolator(new AccelerateInterpolator());
                        stepRestoreSet.setDuration(230);
                        stepRestoreSet.start();
                        stepRestoreSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                android.view.animation.Animation stepText1 = AnimationHelper.createFadeAnimation(0f, 1f, 200);
                                stepText.setText(finalTitleStep1 + " " + finalTitleStep2);
                                stepDesc.setText(finalHonoraryStep);
                                stepLinear.startAnimation(stepText1);
                                stepDesc.startAnimation(stepText1);
                                stepLinear.setVisibility(View.VISIBLE);
                                stepDesc.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
                moveLeft.setDuration(300);
                moveLeft.start();
            }
        });
        final String finalTitleTime1 = titleTime1;
        final String finalTitleTime2 = titleTime2;
        final String finalHonoraryTime = honoraryTime;
        // Posted on the badge views themselves, so clearing mainHandler or countDownHandler does
        // not remove them; both badge methods check reviewStopped when they run.
        speedImage.postDelayed(() -> playSpeedBadge(finalTitleTime1, finalTitleTime2, finalHonoraryTime), 500);
        final String finalTitleScore1 = titleScore1;
        final String finalTitleScore2 = titleScore2;
        final String finalHonoraryScore = honoraryScore;
        correctImage.postDelayed(() -> playCorrectBadge(finalTitleScore1, finalTitleScore2, finalHonoraryScore), 1000);
    }

    /**
     * Sums the playing time of an anchor's tasks, used as milliseconds by playTrackAnimation: 4500
     * for the first task and 4000 for each later one, except that an OFFICIAL_VIDEO with a
     * positive known duration uses it (plus 500 when first). Example: [PICTURE, OFFICIAL_VIDEO of
     * 6000] gives 4500 + 6000 = 10500.
     */
    public long calcTotalDuration(List<GameOverReviewBean.Anchors.Tasks> tasks) {
        long total = 0;
        for (int i = 0; i < tasks.size(); i++) {
            GameOverReviewBean.Anchors.Tasks task = tasks.get(i);
            int taskId = task.getTaskId();
            long duration = i == 0 ? 4500 : 4000;
            if (task.getTaskType().equalsIgnoreCase("OFFICIAL_VIDEO")) {
                if (durationByTask != null && durationByTask.containsKey(taskId)) {
                    long videoDuration = durationByTask.get(taskId);
                    if (i == 0) {
                        duration = videoDuration > 0 ? videoDuration + 500 : 4500;
                    } else {
                        duration = videoDuration > 0 ? videoDuration : 4000;
                    }
                }
            }
            total += duration;
        }
        return total;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Screen-capture consent, the only request code handled here.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK && data != null) {
                long currentTimeMillis = System.currentTimeMillis();
                // Video and audio share one millisecond timestamp and the trip id, giving a
                // matched pair such as record/recorded_video_<ms>_<tripId>.mp4 and the .pcm beside
                // it.
                recordVideoPath = getExternalFilesDir("record").getPath() + "/recorded_video_" + currentTimeMillis + "_" + tripId + ".mp4";
                recordAudioPath = getExternalFilesDir("record").getPath() + "/recorded_audio_" + currentTimeMillis + "_" + tripId + ".pcm";
                Intent serviceIntent = new Intent(this, ScreenCaptureService.class);
                serviceIntent.putExtra("tripId", tripId);
                serviceIntent.putExtra("recordVideoPath", recordVideoPath);
                serviceIntent.putExtra("recordAudioPath", recordAudioPath);
                serviceIntent.putExtra("resultCode", resultCode);
                serviceIntent.putExtra("data", data);
                serviceIntent.putExtra("screenDensity", screenDensity);
                // On Android 8+ startForegroundService is used, which obliges the service to call
                // startForeground shortly after it starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(serviceIntent); // Android 8+ 启动前台服务
                } else {
                    startService(serviceIntent);
                }
                recording = true;
                ImmersionBar.with(this).transparentStatusBar().hideBar(BarHide.FLAG_HIDE_BAR).init();
                SkinBean.GameOverUiBean.ReviewVideoPageUi reviewUi = SkinResourceLoader.getSkinBean().getGameOverUi().getReviewVideoPageUi();
                SkinResourceLoader.setSkinImage(recordButton, reviewUi.getMapTrack().getRecordingVideoIcon());
                markerLayout.setVisibility(View.VISIBLE);
                recordButton.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.INVISIBLE);
                skipButton.setVisibility(View.INVISIBLE);
                reportRecordStatus(3);
                // Granting capture restarts the review from the beginning so the recording holds
                // the whole replay.
                showReviewResult();
            } else if (screenCapturePending) {
                countDownText.setVisibility(View.VISIBLE);
                android.view.animation.Animation anim = AnimationHelper.createFadeAnimation(0f, 1f, 1000);
                countDownText.startAnimation(anim);
                // 开始倒计时
                countDownHandler = new Handler();
                startCountDownAndCamera();
                cloudImage.setVisibility(View.VISIBLE);
                FrameAnimator.loadAndPlay(R.drawable.cloud_end_anim, cloudImage, this::onCloudAnimDoneAfterCapture, this::hideCloudOverlayAfterCapture);
            }
            // Cleared for every result so a later record-button refusal is not taken for the
            // launch flow.
            screenCapturePending = false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back and skip both discard a recording in progress before closing with a fade.
        if (id == R.id.backIv) {
            stopRecording(true);
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (id == R.id.recordIv) {
            // While recording the button cancels and deletes the capture; otherwise it asks for
            // permissions and then for consent, and a grant restarts the review in
            // onActivityResult.
            if (recording) {
                markerLayout.setVisibility(View.INVISIBLE);
                stopRecording(true);
                ToastUtils.showShort(getString(R.string.screen_record_cancel));
            } else {
                XXPermissions.with(this).permission("android.permission.RECORD_AUDIO").permission("android.permission.ACCESS_FINE_LOCATION").permission("android.permission.ACCESS_COARSE_LOCATION").permission("android.permission.READ_EXTERNAL_STORAGE").permission("android.permission.WRITE_EXTERNAL_STORAGE").request(new OnPermissionCallback() {
                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        OnPermissionCallback.super.onDenied(permissions, never);
                        PopupUtils.showPermissionRefuseDialog(GameReviewActivity.this, permissions, never);
                    }

                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        if (!allGranted) {
                            return;
                        }
                        GameReviewActivity.this.requestScreenCapture();
                    }
                });
            }
        } else if (id == R.id.skipIv) {
            stopRecording(true);
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_review);
        ImmersionBar.with(this).transparentStatusBar().navigationBarColor(R.color.white).init();
        mainHandler = new Handler();
        // Registered here for getInstance and getProxy.
        instanceRef = new WeakReference<>(this);

        tripId = getIntent().getLongExtra("tripId", 0L);
        teamId = getIntent().getLongExtra("teamId", 0L);
        tripModelId = getIntent().getLongExtra("tripModelId", 0L);
        ossUrl = getIntent().getStringExtra("ossUrl");
        endPoint = getIntent().getStringExtra("endPoint");
        bucketName = getIntent().getStringExtra("bucketName");
        // The default 0 is kept; onSuccess sets only negative values to 1.
        mapStyle = getIntent().getIntExtra("mapStyle", 0);
        tripName = getIntent().getStringExtra("tripName");
        testMode = getIntent().getBooleanExtra("isTest", false);
        startRecordOnLaunch = getIntent().getBooleanExtra("isStartRecord", false);
        playerView = findViewById(R.id.playerView);
        cornerLabel = findViewById(R.id.cornerLabelView);
        cloudImage = findViewById(R.id.cloudIv);
        loadingBackground = findViewById(R.id.loadingViewBac);
        countDownLayout = findViewById(R.id.countDownRl);
        countDownText = findViewById(R.id.countDownTv);
        lineAnimation = findViewById(R.id.lineAnimation);
        flowerAnimation = findViewById(R.id.flowerAnimationView);
        markerLayout = findViewById(R.id.markerLl);
        markerNameText = findViewById(R.id.markerNameTv);
        tripNameText = findViewById(R.id.tripNameTv);
        SkinBean skin = SkinResourceLoader.getSkinBean();
        SkinResourceLoader.applySkinTextStyle(tripNameText, skin.getNineGridUi().getLocationNameText().getTextType(), skin.getNineGridUi().getLocationNameText().getTextColor());
        tripNameText.setText(tripName);
        recordButton = findViewById(R.id.recordIv);
        skipButton = findViewById(R.id.skipIv);
        backButton = findViewById(R.id.backIv);
        resourceLayout = findViewById(R.id.resourceRl);
        pictureImage = findViewById(R.id.pictureIv);
        videoView = findViewById(R.id.jz_video);
        rewardLayout = findViewById(R.id.rewardRl);
        stepLayout = findViewById(R.id.stepRl);
        speedLayout = findViewById(R.id.speedRl);
        correctLayout = findViewById(R.id.correctRl);
        medalLayout = findViewById(R.id.medalLl);
        stepImage = findViewById(R.id.stepIv);
        stepText = findViewById(R.id.stepTv);
        stepDesc = findViewById(R.id.stepDesc);
        speedImage = findViewById(R.id.speedIv);
        correctImage = findViewById(R.id.correctIv);
        speedText = findViewById(R.id.speedTv);
        speedDesc = findViewById(R.id.speedDesc);
        correctText = findViewById(R.id.correctTv);
        correctDesc = findViewById(R.id.correctDesc);
        stepLinear = findViewById(R.id.stepLl);
        speedLinear = findViewById(R.id.speedLl);
        correctLinear = findViewById(R.id.correctLl);
        moveUpLayout = findViewById(R.id.moveUpRl);
        certificateLayout = findViewById(R.id.certificateRl);
        certificateBackLayout = findViewById(R.id.certificateBacRl);
        certificateNameText = findViewById(R.id.certificateNameTv);

        certificateText = findViewById(R.id.certificateTv);
        certificateDateText = findViewById(R.id.certificateDateTv);
        rewardView = findViewById(R.id.rewardView);
        markerImage = findViewById(R.id.markerIv);
        markerImage.setImageResource(R.drawable.marker_icon);
        cornerLabel.setVisibility(testMode ? View.VISIBLE : View.GONE);

        // Medal width is 87.2% of the screen. Between 428 dp and 713 dp it is pinned at 428 dp,
        // above 713 dp it becomes 60% of that width, and below 428 dp it is kept. A 2560 px screen
        // at density 2 gives 2232 px, over the 1426 px limit, so 1339 px.
        int medalWidth = (int) (ScreenUtils.getScreenWidth() * 0.872);
        int minSize = XPopupUtils.dp2px(this, 428.0F);
        int maxSize = XPopupUtils.dp2px(this, 713.0F);
        int newSize;
        if (medalWidth >= minSize && medalWidth <= maxSize) {
            newSize = minSize;
        } else if (medalWidth > maxSize) {
            newSize = (int) (medalWidth * 0.6);
        } else {
            newSize = medalWidth;
        }
        // Heights follow the medal width: medal 0.49, certificate 0.55 and the flower square 4.6
        // times, so 1339 px gives 656, 736 and 6159 px.
        ViewSizeUtil.setSize(medalLayout, newSize, (int) (newSize * 0.49));
        int certificateHeight = (int) (newSize * 0.55);
        ViewSizeUtil.setSize(certificateBackLayout, newSize, certificateHeight);
        int flowerSize = (int) (newSize * 4.6);
        ViewSizeUtil.setSize(flowerAnimation, flowerSize, flowerSize);
        ViewSizeUtil.setSize(lineAnimation, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        RelativeLayout.LayoutParams certificateNameTvParams = (RelativeLayout.LayoutParams) certificateNameText.getLayoutParams();
        // The certificate name sits 26.778% of the certificate height below its top, with side
        // margins of 26% of its width: 197 px and 348 px for the sizes above.
        certificateNameTvParams.topMargin = (int) (certificateHeight * 0.26778);
        certificateNameTvParams.leftMargin = certificateNameTvParams.rightMargin = (int) (newSize * 0.26);
        certificateNameText.setLayoutParams(certificateNameTvParams);
        SkinBean.GameOverUiBean.ReviewVideoPageUi reviewUi = SkinResourceLoader.getSkinBean().getGameOverUi().getReviewVideoPageUi();
        SkinResourceLoader.setSkinImage(backButton, reviewUi.getMapTrack().getBackIcon());
        SkinResourceLoader.setSkinImage(skipButton, reviewUi.getMapTrack().getSkipIcon());
        SkinResourceLoader.setSkinImage(recordButton, reviewUi.getMapTrack().getGenerateVideoIcon());
        SkinResourceLoader.setSkinBackground(certificateBackLayout, reviewUi.getCertificateUi().getCertificateBac());
        SkinResourceLoader.applySkinTextStyle(countDownText, reviewUi.getMapTrack().getTripTitleText().getTextType(), "#FFFFFFFF");
        SkinResourceLoader.applySkinTextStyle(tripNameText, reviewUi.getMapTrack().getTripTitleText().getTextType(), reviewUi.getMapTrack().getTripTitleText().getTextColor());
        SkinResourceLoader.applySkinTextStyle(speedDesc, reviewUi.getBadgeUi().getBadgeNameText().getTextType(), reviewUi.getBadgeUi().getBadgeNameText().getTextColor());
        SkinResourceLoader.applySkinTextStyle(correctDesc, reviewUi.getBadgeUi().getBadgeNameText().getTextType(), reviewUi.getBadgeUi().getBadgeNameText().getTextColor());
        SkinResourceLoader.applySkinTextStyle(stepDesc, reviewUi.getBadgeUi().getBadgeNameText().getTextType(), reviewUi.getBadgeUi().getBadgeNameText().getTextColor());
        SkinResourceLoader.applySkinTextStyle(speedText, reviewUi.getBadgeUi().getBadgeConditionNameText().getTextType(), reviewUi.getBadgeUi().getBadgeConditionNameText().getTextColor());
        SkinResourceLoader.applySkinTextStyle(correctText, reviewUi.getBadgeUi().getBadgeConditionNameText().getTextType(), reviewUi.getBadgeUi().getBadgeConditionNameText().getTextColor());
        SkinResourceLoader.applySkinTextStyle(stepText, reviewUi.getBadgeUi().getBadgeConditionNumberText().getTextType(), reviewUi.getBadgeUi().getBadgeConditionNumberText().getTextColor());
        SkinResourceLoader.applySkinTextStyle(certificateNameText, reviewUi.getCertificateUi().getCertificateText().getTextType(), reviewUi.getCertificateUi().getCertificateText().getTextColor());
        SkinResourceLoader.applySkinTextStyle(certificateText, reviewUi.getCertificateUi().getCertificateText().getTextType(), reviewUi.getCertificateUi().getCertificateText().getTextColor());
        SkinResourceLoader.applySkinTextStyle(certificateDateText, reviewUi.getCertificateUi().getCertificateText().getTextType(), reviewUi.getCertificateUi().getCertificateText().getTextColor());

        initLoadingPopup();
        mapView = findViewById(R.id.map);
        // Privacy consent for the map SDK is given before the map view is created.
        MapsInitializer.updatePrivacyShow(this, true, true);
        MapsInitializer.updatePrivacyAgree(this, true);
        mapView.onCreate(savedInstanceState);
        initMap();
        recordButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // 初始化屏幕录制参数
        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        screenDensity = getResources().getDisplayMetrics().densityDpi;
        // Runs last, once the map and the popup exist, because the request callbacks use both.
        initData();
    }

    @Override
    protected void onDestroy() {
        // Stops everything the screen started: marks it destroyed and stopped, interrupts the
        // thread, drops handler work, destroys the map, closes the dialog and releases video,
        // audio and the player.
        super.onDestroy();
        destroyed = true;
        reviewStopped = true;
        if (trackThread != null) {
            trackThread.interrupt();
        }
        if (countDownHandler != null) {
            countDownHandler.removeCallbacksAndMessages(null);
            countDownHandler = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        mapView.onDestroy();
        if (asideDialog != null && asideDialog.isShowing()) {
            asideDialog.dismiss();
            asideDialog = null;
        }
        // 释放 Jzvd 资源
        Jzvd.releaseAllVideos();
        SoundPlayer2.stop();
        // 释放播放器
        if (player != null) {
            player.pause();
            player.release();
            player = null;
        }
        // The proxy is shut down on a pool thread instead of the main thread.
        ThreadUtils.getCpuPool().execute(this::releaseProxy);
    }

    @Override
    public void onMapLoaded() {
        SkinBean.GameOverUiBean.ReviewVideoPageUi reviewUi = SkinResourceLoader.getSkinBean().getGameOverUi().getReviewVideoPageUi();
        // 设置路线样式
        int lineWidth = reviewUi.getMapTrack().getSportTrack().getLineWidth();
        trackLine = aMap.addPolyline(new PolylineOptions()
                .width(Math.min(lineWidth, trackMaxWidth))
                .setDottedLine(false)
                .zIndex(1)
                .lineCapType(PolylineOptions.LineCapType.LineCapRound)
                .lineJoinType(PolylineOptions.LineJoinType.LineJoinRound)
                .color(Color.parseColor(reviewUi.getMapTrack().getSportTrack().getLineColor())));
        // 创建MarkerOptions
        final MarkerOptions myOptions = new MarkerOptions();
        // 加载自定义CircleImageView
        View markerView = LayoutInflater.from(this).inflate(R.layout.review_avatar_marker, mapView, false);
        final CircleImageView iconImage = markerView.findViewById(R.id.markerIcon);
        // 异步加载头像
        if (!StringUtils.isEmpty(UserInfoBean.getMyInfo().getAvatar())) {
            Glide.with(this)
                    .load(CommonUtil.getMainLandImagePath(UserInfoBean.getMyInfo().getAvatar(), null, -1))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @io.reactivex.annotations.Nullable Transition<? super Drawable> transition) {
                            myAvatar = resource;
                            iconImage.setImageDrawable(resource);
                            // 设置Marker图标为自定义View的Bitmap
                            myOptions.icon(BitmapDescriptorFactory.fromView(markerView));
                            myOptions.setFlat(true); // 水平状态
                            myOptions.visible(false);
                            myOptions.anchor(0.5f, 0.5f);
                            myMarker = aMap.addMarker(myOptions);
                            checkReadyAndRequestPermission();
                        }

                        @Override
                        public void onLoadCleared(@io.reactivex.annotations.Nullable Drawable placeholder) {
                            // Also reached when loading fails. It does nothing once the screen is
                            // closing or a marker already exists, so a clear after a successful
                            // load adds no second marker; otherwise the default head is used.
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }
                            if (null != myMarker) {
                                return;
                            }
                            iconImage.setImageResource(R.drawable.ic_default_head);
                            myOptions.icon(BitmapDescriptorFactory.fromView(markerView));
                            myOptions.setFlat(true); // 水平状态
                            myOptions.visible(false);
                            myOptions.anchor(0.5f, 0.5f);
                            myMarker = aMap.addMarker(myOptions);
                            checkReadyAndRequestPermission();
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            onLoadCleared(errorDrawable);
                        }
                    });
        } else {
            iconImage.setImageResource(R.drawable.ic_default_head);
            myOptions.icon(BitmapDescriptorFactory.fromView(markerView));
            myOptions.setFlat(true); // 水平状态
            myOptions.visible(false);
            myOptions.anchor(0.5f, 0.5f);
            myMarker = aMap.addMarker(myOptions);
            checkReadyAndRequestPermission();
        }
    }

    @Override
    protected void onMessageServiceConnected() {
        super.onMessageServiceConnected();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onRestart() {
        // Returning to the screen restores the buttons and replays the review from the start, as
        // long as all data is ready.
        super.onRestart();
        if (anchors != null) {
            recordButton.setVisibility(anchors.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
        markerLayout.setVisibility(View.INVISIBLE);
        skipButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        showReviewResult();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public boolean onServiceMessage(MessageBaseBean message) {
        return super.onServiceMessage(message);
    }

    @Override
    protected void onStop() {
        // Leaving the screen pauses media, discards any recording, stops the capture service and
        // every pending step, and resets the views; onRestart replays from the beginning.
        super.onStop();
        Jzvd.goOnPlayOnPause();
        if (player != null) {
            player.pause();
        }
        playerView.setVisibility(View.GONE);
        // stopRecording(true) deletes the capture files, so a recording cut off here is neither
        // merged nor uploaded.
        stopRecording(true);
        stopScreenCaptureService();
        SoundPlayer2.stop();
        if (countDownHandler != null) {
            countDownHandler.removeCallbacksAndMessages(null);
            countDownHandler = null;
        }
        if (trackThread != null) {
            trackThread.interrupt();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        reviewStopped = true;
        resetViews();
        if (asideDialog != null && asideDialog.isShowing()) {
            asideDialog.dismiss();
            asideDialog = null;
        }
    }

    /**
     * Downloads an anchor's custom icon off the main thread, then on the main thread adds a hidden
     * marker with it, stretched to size dp square, into the anchor's slot.
     */
    private class MarkerIconTask extends AsyncTask<GameOverReviewBean.Anchors, Void, Bitmap> {
        private LatLng position;
        private int index;
        private boolean isAnchorCenter;
        private int size;

        public MarkerIconTask(LatLng position, int index, boolean isAnchorCenter, int size) {
            this.position = position;
            this.index = index;
            this.isAnchorCenter = isAnchorCenter;
            this.size = size;
        }

        @Override
        protected Bitmap doInBackground(GameOverReviewBean.Anchors... params) {
            GameOverReviewBean.Anchors anchors = params[0];
            Bitmap bitmap = null;
            HttpURLConnection connection = null;
            try {
                // The icon URL goes through the same path helper as other resources; any failure
                // leaves the bitmap null.
                URL url = new URL(CommonUtil.getImagePath(anchors.getIcon(), null, -1));
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                try (InputStream inputStream = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            BitmapDescriptor iconBp = BitmapDescriptorFactory.fromBitmap(scaleBitmap(bitmap, DensityUtil.dp2px(GameReviewActivity.this, size), DensityUtil.dp2px(GameReviewActivity.this, size)));
            MarkerOptions markerOne = new MarkerOptions().position(position).zIndex(2).icon(iconBp).visible(false); // 初始不显示
            final Marker mapAnchors = aMap.addMarker(markerOne);
            if (isAnchorCenter) {
                mapAnchors.setAnchor(0.5f, 0.5f);
            } else {
                mapAnchors.setAnchor(0.5f, 1f);
            }
            // Replacing the slot makes the reveals in playTrackAnimation act on this marker
            // instead of the placeholder.
            anchorMarkers.set(index, mapAnchors);
        }
    }
}
