/*
 * Home-screen fragment that turns a scanned QR code or a WeChat-delivered trip code into joining a
 * trip, and also shows the last trip, an ad banner and AR support checks. A scan arrives as a
 * ScanResultBean event and is parsed into trip and team ids. requestTripInfo then hands these to
 * TripJoinCallback, which fills the shared trip field and testFlag and drives TeamCheckCallback,
 * the game-over and group-list callbacks, or this fragment's own handlers. The fragment is itself
 * the RequestCallback for team join, team creation, trip clearing and banner requests, which
 * onSuccess routes by path. The loadingDialog field is created by TripJoinCallback and closed by
 * every callback through dismissLoading.
 */
package cn.com.elnetor.app.mftg.mainfrag;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.activity.ChoseLoginActivity;
import cn.com.elnetor.app.mftg.activity.CoachWebActivity;
import cn.com.elnetor.app.mftg.activity.CustomCaptureActivity;
import cn.com.elnetor.app.mftg.activity.TripListActivity;
import cn.com.elnetor.app.mftg.activity.UnityPlayerTestActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.catchone.activity.TraceDetailActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceDetailActivity;
import cn.com.elnetor.app.mftg.cathchmore.funbase.SelectTripBean;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.event.EventDetailAty;
import cn.com.elnetor.app.mftg.funbase.AdBannerBean;
import cn.com.elnetor.app.mftg.funbase.CheckARIsSupportEvent;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.funbase.WxScanTripCodeBean;
import cn.com.elnetor.app.mftg.util.ArSupportUtils;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.LocaleUtils;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.AppConstants;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.WaveView;
import cn.com.elnetor.app.mftg.view.dialog.TraceLoadingDialog;
import cn.com.elnetor.app.mftg.view.scan.ScanResultBean;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.RomUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lihang.ShadowLayout;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.indicator.CircleIndicator;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import listener.OnJoinListener;

import app.net.RequestCallback;
import app.net.RequestHelper;

import com.lxj.xpopup.XPopup;

import store.BundleStore;
import com.blankj.utilcode.util.EncodeUtils;

/**
 * 主页面参加线索的Fragment
 */
public class JoinFragment extends BaseFragment {
  /**
   * Reusable loading popup built once in setLoadingView; shown and hidden around the trip detail
   * request from the bottom tip bar.
   */
  private LoadingPopupView loadingPopup2;

  //EventBus 订阅，进入任务详情 event
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void wxScanTripCodeEvent(WxScanTripCodeBean wxScanTripCodeBean) {
    // Sticky subscription, so an event posted before onCreate registers the fragment is still
    // delivered once registered. istest "1" gives testFlag 1; any other value, null included,
    // gives 0. The trip is then loaded as for a scan.
    testFlag = "1".equals(wxScanTripCodeBean.getIstest()) ? 1 : 0;
    requestTripInfo(wxScanTripCodeBean.getResult(), wxScanTripCodeBean.getTripid(),
        wxScanTripCodeBean.getTeamId(), wxScanTripCodeBean.getShareuserid());
  }


  /**
   * Shows each ad entry as a full-size, center-cropped image.
   */
  private class BannerImageAdapter extends BannerAdapter<AdBannerBean.Data, BannerImageAdapter.ImageHolder> {
    private Context context;

    public BannerImageAdapter(List<AdBannerBean.Data> mDatas, Context context) {
      super(mDatas);
      this.context = context;
    }

    //创建ViewHolder，可以用viewType这个字段来区分不同的ViewHolder
    @Override
    public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
      // The holder view is a plain ImageView filling the banner page; no layout is inflated.
      ImageView imageView = new ImageView(parent.getContext());
      imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      return new ImageHolder(imageView);
    }

    @Override
    public void onBindView(ImageHolder holder, AdBannerBean.Data data, int position, int size) {
      // Each bind loads the entry's image URL through Glide with an 800 ms cross-fade.
      DrawableTransitionOptions transitionOptions = DrawableTransitionOptions.withCrossFade(800);
      Glide.with(context)
          .load(data.getWxImgUrl())
          .transition(transitionOptions)
          .into(holder.imageView);
    }

    class ImageHolder extends RecyclerView.ViewHolder {
      ImageView imageView;

      public ImageHolder(@NonNull ImageView view) {
        super(view);
        this.imageView = view;
      }
    }
  }

  /**
   * WeChat openMiniProgram
   */

  private void openMiniProgram(Object data, int position) {
    // Used as the banner click listener, so data is the clicked AdBannerBean.Data entry. If WeChat
    // is not installed, only a toast is shown.
    AdBannerBean.Data clickData = (AdBannerBean.Data) data;
    IWXAPI api = WXAPIFactory.createWXAPI(requireActivity(), AppConstants.appId);
    boolean result = api.isWXAppInstalled();
    if (result) {
      // The mini program id, page path and build type all come from the clicked ad entry.
      WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
      req.userName = clickData.getWxAppUserName(); // 填小程序原始id
      req.path = clickData.getWxPath();               //填小程序页面路径
      req.miniprogramType = clickData.getWxType();//可选打开 开发版，体验版和正式版
      api.sendReq(req);
    } else {
      ToastHelper.showCenterToast(getString(R.string.please_to_install_wechat));
    }
  }

  /**
   * Host listener set by newInstance and cleared in onDetach; told when there is no last trip to
   * show.
   */
  private OnJoinListener joinListener;

  /**
   * 最近一次扫码结果
   */
  private String scanResult;
  private WaveView scaleWave;
  /**
   * Test-mode flag, 1 for a test scan and 0 otherwise. The scan and WeChat handlers set it,
   * TripJoinCallback and the team callbacks read it, and TeamCheckCallback resets it to 0 when the
   * team type is 0.
   */
  int testFlag = 0;

  public static JoinFragment newInstance(OnJoinListener listener) {

    JoinFragment fragment = new JoinFragment();
    fragment.joinListener = listener;
    return fragment;
  }

  /**
   * 团队相关
   */
  //当前任务数据
  TripBean trip;

  /**
   * Fetches the team and, if it has room, asks the server to add the user through the app-qr-join
   * URL with this fragment as callback, so the answer arrives in onSuccess. With isInvite the only
   * limit is teamMaxpeople; without it, the limit applies only when the trip limits team size.
   * Example: teamMaxpeople 4 with 3 members joins; with 4 members the team-full toast is shown.
   */
  final void requestTeamJoin(TripBean trip, String url, String tripId, String teamId, boolean isInvite) {
    RequestHelper.getInstance().getTeam(trip, Long.parseLong(teamId),
        new RequestCallback() {
          @Override
          public void onRequest(String path, boolean started, boolean silent) {

          }

          @Override
          public void onSuccess(String body, String path, int actionId) {
            //加入任务
            TeamInfoBean teamInfoBean =
                TasktourApplication.getGson().fromJson(body, TeamInfoBean.class);
            int teamMaxpeople = trip.getTeamMaxpeople();
            List<UserInfoBean> teamUsers = teamInfoBean.hasMembers;
            if (isInvite) {
              if (teamUsers == null || teamUsers.size() < teamMaxpeople) {
                // The team id must be non-empty, not "0" and all digits before a join URL is
                // built; otherwise a team-not-found toast ends the flow.
                if (StringUtils.isEmpty(teamId) || "0".equals(teamId)
                    || !TextUtils.isDigitsOnly(teamId)) {

                  ToastHelper.showCenterToast(getString(R.string.team_info_not_exist));
                  return;
                }

                String teamUrl =
                    RequestHelper.baseUrl + "api/mobile/teams/app-qr-join?teamId=" + teamId + "&tripId=" + tripId;
                RequestHelper.getInstance().requestRelativeUrl(teamUrl, JoinFragment.this);
              } else {
                ToastHelper.showCenterToast(getString(R.string.team_full_msg));
              }
            } else {
              // Room is assumed when the trip does not limit team size or the member list is
              // missing; only a limited trip with a full list is refused.
              if (!trip.getLimitTeampeople() || teamUsers == null ||
                  (trip.getLimitTeampeople() && teamUsers.size() < teamMaxpeople)) {
                if (StringUtils.isEmpty(teamId) || "0".equals(teamId)
                    || !TextUtils.isDigitsOnly(teamId)) {
                  ToastHelper.showCenterToast(getString(R.string.team_info_not_exist));
                  return;
                }
                String teamUrl =
                    RequestHelper.baseUrl + "api/mobile/teams/app-qr-join?teamId=" + teamId + "&tripId=" + tripId;
                RequestHelper.getInstance().requestRelativeUrl(teamUrl, JoinFragment.this);
              } else {
                ToastHelper.showCenterToast(getString(R.string.team_full_msg));
              }
            }
          }

          @Override
          public void onBadNetwork(String path) {
          }

          @Override
          public void onError(String error, String path, int actionId) {
            ToastHelper.showCenterToast(getString(R.string.request_team_info_error));
          }
        });
  }

  /**
   * Every trip load goes through TripJoinCallback, which keeps the scanned text so invite links
   * can be recognised later.
   */
  private void requestTripInfo(String result, String tripId, String teamId, String shareUserId) {
    RequestHelper.getInstance().getTripDetailFrom(tripId, "app",
        new TripJoinCallback(this, result, tripId, teamId));
  }

  /**
   * 扫码
   */
  private void openScanner() {
    // The SOURCE extra is the fragment's simple class name; scanResultEvent drops results with any
    // other source, so scans started by other screens are not handled here.
    Intent openCameraIntent = new Intent(getActivity(), CustomCaptureActivity.class);
    openCameraIntent.putExtra("SOURCE", getClass().getSimpleName());
    startActivity(openCameraIntent);
    requireActivity().overridePendingTransition(R.anim.base_slide_bottom_in,
        R.anim.fake_anim);
  }

  private TextView tripDesText;
  private TextView statusText;
  private ImageView coverImage;
  private RelativeLayout bottomLayout;
  private RelativeLayout tipLayout;
  private Banner banner;
  private TextView serverText;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered here and unregistered in onDestroy, so scan and AR events reach the fragment for
    // its whole lifetime, including while its view is gone.
    EventBus.getDefault().register(this);
    ImmersionBar.with(this)
        .navigationBarColor(R.color.white)
        .statusBarDarkFont(true)
        .init();

    // The loading popup is built before any view exists, so it is ready before the tip bar can be
    // tapped.
    setLoadingView();
  }

  private void setLoadingView() {
    // Width is 24 % of the screen width and height is 102.72 dp; example: a 1080 px screen gives a
    // popup 259 px wide.
    int dialogWH = (int) (ScreenUtils.getScreenWidth() * 0.24);
    int dialogHeight = XPopupUtils.dp2px(getActivity(), 102.720f);
    XPopup.Builder builder = new XPopup.Builder(getActivity())
        .maxWidth(dialogWH)
        .maxHeight(dialogHeight)
        .popupWidth(dialogWH)
        .popupHeight(dialogHeight)
        .shadowBgColor(Color.parseColor("#40000000"));
    // Not destroyed on dismiss, so the same popup can be shown again; back press and outside taps
    // cannot close it.
    loadingPopup2 = builder.dismissOnBackPressed(false)
        .isDestroyOnDismiss(false)
        .dismissOnTouchOutside(false)
        .hasShadowBg(true)
        .hasBlurBg(false)
        .asLoading(null, R.layout.xpopup_loading_dialog);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Requests the WeChat banner settings; onSuccess handles the reply under the wxShopShow path.
    RequestHelper.getInstance().getWxShop(this);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Each start shows the last stored trip; with none, the bottom bar is hidden and the host is
    // told the list is empty.
    TripBean bundleTrip = BundleStore.getInstance().getLastTrip();
    if (bundleTrip != null) {
      showTripStatus(bundleTrip);
    } else {
      bottomLayout.setVisibility(View.INVISIBLE);
      if (joinListener != null) {
        joinListener.onTripsEmpty();
      }
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Without a context no view is created and null is returned.
    if (getContext() == null) {
      return null;
    }

    View contentView = inflater.inflate(R.layout.fragment_join, container, false);
    banner = contentView.findViewById(R.id.banner);
    ImageView ivScanIcon = contentView.findViewById(R.id.iv_scan_icon_big);
    bottomLayout = contentView.findViewById(R.id.bottomRl);
    ShadowLayout shadowLayout = contentView.findViewById(R.id.shadowLayout);
    tipLayout = contentView.findViewById(R.id.rl_bottom_tip);
    tripDesText = contentView.findViewById(R.id.tv_trip_des);
    statusText = contentView.findViewById(R.id.tv_bottom_trip_status);
    scaleWave = contentView.findViewById(R.id.iv_scale_img);
    coverImage = contentView.findViewById(R.id.cover_image);
    serverText = contentView.findViewById(R.id.serverTv);
    //动态计算广告图片的宽高
    int bannerW = (int) (ScreenUtils.getScreenWidth() * 0.925);
    // Example at 1080 px width and density 3: bannerW = 999, w1 = 1284 and w2 = 2139, so 999 is
    // kept and bannerH = 218. Widths between w1 and w2 are clamped to w1, wider ones are cut to 60
    // %, and the height is always 21.9 % of the final width.
    int w1 = XPopupUtils.dp2px(getContext(), 428);
    int w2 = XPopupUtils.dp2px(getContext(), 713);
    if (bannerW >= w1 && bannerW <= w2) {
      bannerW = w1;
    } else if (bannerW > w2) {
      bannerW = (int) (bannerW * 0.6);
    }
    int bannerH = (int) (bannerW * 0.219);
    RelativeLayout.LayoutParams layoutParams =
        (RelativeLayout.LayoutParams) banner.getLayoutParams();
    layoutParams.width = bannerW;
    layoutParams.height = bannerH;
    layoutParams.topMargin = XPopupUtils.dp2px(getContext(), 40);
    banner.setLayoutParams(layoutParams);


    // Away from the v3 server, the server label gets a vertical blue gradient and text naming the
    // environment: a fixed label for the deve server, otherwise a prefix plus the base URL. On v3
    // the label keeps its layout text.
    if(!RequestHelper.baseUrl.equals("https://v3.gameserver.example/")){
      //创建LinearGradient对象
      LinearGradient gradient = new LinearGradient(0, 0, 0, serverText.getTextSize(),
          Color.parseColor("#517CF8"), Color.parseColor("#2259F8"),
          android.graphics.Shader.TileMode.CLAMP);
      //创建画笔对象
      Paint paint = new Paint();
      //设置画笔的渐变效果
      paint.setShader(gradient);
      //绘制文本
      serverText.getPaint().setShader(gradient);

      if(RequestHelper.baseUrl.equals("https://deve.gameserver.example/")){
        serverText.setText(R.string.public_csf);
      }else{
        serverText.setText(getString(R.string.public_local_fwq)+RequestHelper.baseUrl);
      }
    }

    ivScanIcon.setImageResource(R.drawable.home_scan_icon_big);

    ivScanIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Taps within 800 ms of the previous one are ignored.
        if (ClickUtils.isFastClick(view, 800)) {
          return;
        }
        // Logged-out users go to login. Logged-in users must grant the camera permission, and the
        // scanner opens only when every requested permission was granted.
        if (CommonUtil.isLogin()) {
          XXPermissions.with(JoinFragment.this)
              .permission(Manifest.permission.CAMERA)
              .request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                  if (!all) {
                    return;
                  }
                  openScanner();
                }

                @Override
                public void onDenied(List<String> permissions, boolean never) {
                  // never tells the refusal dialog whether the permission was denied permanently.
                  OnPermissionCallback.super.onDenied(permissions, never);
                  PopupUtils.showPermissionRefuseDialog(getActivity(), permissions, never);
                }
              });
        } else {
          startActivity(new Intent(getContext(), ChoseLoginActivity.class));
        }
      }
    });

    // The check-all link opens the full trip list for logged-in users, otherwise the login screen.
    contentView.findViewById(R.id.check_all).setOnClickListener(this::onCheckAllClick);
    startCircleScaleAnimation();
    return contentView;
  }

  private void onCheckAllClick(View view) {
    if (CommonUtil.isLogin()) {
      Intent it = new Intent(getContext(), TripListActivity.class);
      it.putExtra("SHOW_ALL", true);
      startActivity(it);
    } else {
      startActivity(new Intent(getContext(), ChoseLoginActivity.class));
    }
  }

  private void startCircleScaleAnimation() {
    if (getContext() == null) {
      return;
    }
    // The wave grows from 80 dp to 140 dp as a solid yellow fill; speed 1000 is passed to WaveView
    // unchanged.
    scaleWave.setInitialRadius(DensityUtil.dp2px(getContext(), 80));
    scaleWave.setMaxRadius(DensityUtil.dp2px(getContext(), 140));
    scaleWave.setColor(Color.parseColor("#FCDA02"));
    scaleWave.setStyle(Paint.Style.FILL);
    scaleWave.setSpeed(1000);
    scaleWave.start();
  }

  /**
   * AR 设备支持检测
   *
   * @param checkTrip 任务数据
   * @param flag      来源标记
   * @return 需要等待检测结果或设备不支持时返回 true
   */
  final boolean checkArSupport(TripBean checkTrip, int flag) {
    // Trips with no mega, plane, spatial or motion task need no AR, so false lets the caller go
    // on.
    if (!checkTrip.getIsHasMegaTask() && !checkTrip.getIsHasPlaneTask()
        && !checkTrip.getIsHasSpatialTask() && !checkTrip.isHasMotionTask()) {
      return false;
    }

    // When all three AR back ends are blacklisted on this device, the unsupported result is shown
    // at once.
    boolean isARCoreBlack =
        MMKV.mmkvWithID("ARBlackList").decodeBool("ARCoreBlack", false);
    boolean isAREngineBlack =
        MMKV.mmkvWithID("ARBlackList").decodeBool("AREngineBlack", false);
    boolean isARMotionTrackerBlack =
        MMKV.mmkvWithID("ARBlackList").decodeBool("ARMotionTrackerBlack", false);
    if (isARCoreBlack && isAREngineBlack && isARMotionTrackerBlack) {
      ArSupportUtils.showArSupportResult(getActivity(), false, flag, checkTrip);
      return true;
    }
    //api < 26时
    if (checkTrip.getIsHasMegaTask() || checkTrip.getIsHasPlaneTask()) {
      // Mega and plane tasks are refused below API 26 (Android O) without running a check.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        ArSupportUtils.showArSupportResult(getActivity(), false, flag, checkTrip);
        return true;
      }
    }

    // A stored isSupportAR key wipes the whole supportARInfo store, device fingerprint included,
    // so the lookup below then finds nothing and a fresh check runs.
    if (MMKV.mmkvWithID("supportARInfo").contains("isSupportAR")) {
      MMKV.mmkvWithID("supportARInfo").clearAll();
    }
    //判断是否有空间任务
    MMKV.mmkvWithID("supportARInfo").encode("isHasSpecialARTask", true);
    // The cached fingerprint is compared, ignoring case, with SDK version name, ROM version, app
    // version code and installed ARCore version code joined by underscores; only a match lets the
    // cached answer be used.
    String supportDeviceInfo =
        MMKV.mmkvWithID("supportARInfo").decodeString("supportARInfo");
    if (!StringUtils.isEmpty(supportDeviceInfo)) {
      String deviceId = DeviceUtils.getSDKVersionName();
      String stringBuilder =
          deviceId + "_" + RomUtils.getRomInfo().getVersion() + "_" + AppUtils.getAppVersionCode() + "_" + AppUtils.getAppVersionCode(
              "com.google.ar.core");
      if (stringBuilder.equalsIgnoreCase(supportDeviceInfo)) {

        boolean isCurrentDeviceSupportMegaAR =
            MMKV.mmkvWithID("supportARInfo").contains("isSupportMegaAR");

        boolean isCurrentDeviceSupportAR;
        boolean isCurrentDeviceSupportOtherAR =
            MMKV.mmkvWithID("supportARInfo").contains("isSupportOtherAR");

        // Mega tasks read isSupportMegaAR and all other AR tasks read isSupportOtherAR. If the
        // matching key was never stored, a fresh ARCore check runs and true is returned.
        if (checkTrip.getIsHasMegaTask()) {
          if (!isCurrentDeviceSupportMegaAR) {
            ArSupportUtils.checkArCore(getActivity(), flag, checkTrip);
            return true;
          }
          isCurrentDeviceSupportAR =
              MMKV.mmkvWithID("supportARInfo").decodeBool("isSupportMegaAR");
        } else {
          if (!isCurrentDeviceSupportOtherAR) {
            ArSupportUtils.checkArCore(getActivity(), flag, checkTrip);
            return true;
          }
          isCurrentDeviceSupportAR =
              MMKV.mmkvWithID("supportARInfo").decodeBool("isSupportOtherAR");
        }

        // A cached no shows the unsupported dialog and returns true; a cached yes returns false so
        // the caller continues.
        if (!isCurrentDeviceSupportAR) {
          ArSupportUtils.showArSupportResult(getActivity(), false, flag, checkTrip);
        }
        return !isCurrentDeviceSupportAR;
      } else {
        // A changed fingerprint (OS, ROM, app or ARCore version) drops every cached entry before a
        // new check.
        MMKV.mmkvWithID("supportARInfo").clearAll();
      }
    }

    // Every case without a usable cached answer ends here: the check starts and the caller must
    // stop.
    ArSupportUtils.checkArCore(getActivity(), flag, checkTrip);
    return true;
  }

  private void showTripStatus(TripBean trip) {
    // bottomLayout is null before onCreateView, so calls that early do nothing.
    if (bottomLayout == null) return;
    if (trip == null) {
      bottomLayout.setVisibility(View.INVISIBLE);
    } else {
      bottomLayout.setVisibility(View.VISIBLE);
      tripDesText.setText(trip.getTitle());

      // TRACE trips derive the badge from their own fields: finished gives 2, the sign-up states
      // give 1, FINISH gives 2, and a start time still in the future forces 1 over all of them.
      // Example: finish true but a start time tomorrow shows not started.
      int status = 0; //0 进行中 1 未开始 2 已结束
      if ("TRACE".equals(trip.getAttribute())) {
        if (trip.getFinish()) {
          status = 2;
        } else if ("SIGN_UP_NOW".equals(trip.getTripStatus())
            || "SIGN_UP_OVER".equals(trip.getTripStatus())) {
          status = 1;
        } else if ("FINISH".equals(trip.getTripStatus())) {
          status = 2;
        }
        if (trip.getStartTime().after(new Date())) {
          status = 1;
        }
        if (status != 0) {
          if (status == 1) {
            statusText.setText(R.string.trip_is_not_start);
            statusText.setBackgroundResource(R.drawable.circle_100_blue_gradient);
          } else if (status == 2) {
            statusText.setText(R.string.trip_is_finish);
            statusText.setBackgroundResource(R.drawable.circle_100_gray);
          }
        } else {
          statusText.setText(R.string.trip_is_in_progress);
          statusText.setBackgroundResource(R.drawable.circle_100_red_gradient);
        }
      } else {
        // Other trips use the locally stored status; a value outside 0 to 2 leaves the badge
        // unchanged.
        switch (trip.getLocalTripStatus()) {
          case 0:
            statusText.setText(R.string.trip_is_in_progress);
            statusText.setBackgroundResource(R.drawable.circle_100_red_gradient);
            break;
          case 1:
            statusText.setText(R.string.trip_is_not_start);
            statusText.setBackgroundResource(R.drawable.circle_100_blue_gradient);
            break;
          case 2:
            statusText.setText(R.string.trip_is_finish);
            statusText.setBackgroundResource(R.drawable.circle_100_gray);
            break;
        }
      }

      // TRACE trips use a fixed cover; others load getOssUrl plus getCoverImg through Glide with a
      // placeholder.
      if ("TRACE".equalsIgnoreCase(trip.getAttribute())) {
        coverImage.setImageResource(R.drawable.trace_item_bac);
      } else {
        ((RequestBuilder) Glide.with(getActivity())
            .load(trip.getOssUrl() + trip.getCoverImg())
            .placeholder(R.drawable.place_holder_big))
            .into(coverImage);
      }
      // Tapping the bar reloads the trip by id. The listener is replaced each time the status is
      // shown, so it targets the trip passed to this call.
      tipLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          RequestHelper.getInstance().getTripDetailByCode(String.valueOf(trip.getId()),
              new RequestCallback() {
                @Override
                public void onRequest(String path, boolean started, boolean silent) {
                  // Shown only if not already visible, since one popup object is reused.
                  if (!loadingPopup2.isShow()) {
                    loadingPopup2.show();
                  }
                }


                @Override
                public void onSuccess(String body, String path, int actionId) {
                  // The popup is closed on the UI thread before the reply is used.
                  getActivity().runOnUiThread(() -> {
                    dismissWaitWhenOnSuccess();
                  });

                  TripBean tripBean = TasktourApplication.getGson().fromJson(body,
                      TripBean.class);

                  // Basic-platform trips the user cannot enter stop with a toast. The AR check
                  // then runs with source flag 1, and only a trip that passes is posted as
                  // SelectTripBean.
                  if (TripBean.PLATFORM_BASIC.equals(tripBean.getPlatform())
                      && !tripBean.isCanIntoBase()) {
                    ToastHelper.showCenterToast(getString(R.string.base_trip_not_be));
                    return;
                  }
                  if (checkArSupport(tripBean, 1)) return;
                  EventBus.getDefault().post(new SelectTripBean(tripBean));
                }

                @Override
                public void onBadNetwork(String path) {
                  getActivity().runOnUiThread(() -> dismissWaitWhenBadNet());
                }

                @Override
                public void onError(String error, String path, int actionId) {
                  getActivity().runOnUiThread(() -> {
                    dismissWaitWhenOnError();
                  });
                  ToastHelper.showCenterToast(getString(R.string.request_data_failed));
                }
              });
        }
      });
    }
  }

  private void dismissWaitWhenBadNet() {
    loadingPopup2.dismiss();
  }

  private void dismissWaitWhenOnSuccess() {
    loadingPopup2.dismiss();
  }

  private void dismissWaitWhenOnError() {
    loadingPopup2.dismiss();
  }


  /**
   * Offers to leave the current team and join the official event. On confirm the LEAVE action is
   * sent. On errorCode 0 the local trip is reset to SIGN_UP_NOW, the TRACE_COMMAND store is
   * cleared, and the detail screen for the trace type opens with testFlag and the raw trip JSON
   * dataDetail.
   */
  final void showJoinEventDialog(TripBean trip, final TeamInfoBean team, int testFlag,
                                 String dataDetail) {
    final BasePopupView popupView = PopupUtils.showContentCopyBtn(getContext(), "",
        getString(R.string.home_detect_event_content), 240, 30);
    TextView leftBtn = popupView.findViewById(R.id.tv_left);
    TextView rightBtn = popupView.findViewById(R.id.tv_right);
    leftBtn.setText(R.string.cancel);
    rightBtn.setText(R.string.home_join_official_event);

    leftBtn.setOnClickListener(v -> popupView.dismiss());
    rightBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        popupView.dismiss();
        // Held in a one-element array so the anonymous callback can null it after dismissing; this
        // local dialog is separate from the loadingDialog field.
        TraceLoadingDialog[] loadingDialog = {new TraceLoadingDialog(getActivity())};
        loadingDialog[0].setCancelable(false);
        loadingDialog[0].setCanceledOnTouchOutside(false);
        if (!loadingDialog[0].isShowing()) {
          loadingDialog[0].show();
        }
        //离开任务
        RequestHelper.getInstance().teamActionSilent("LEAVE", team, trip,
            new RequestCallback() {
              @Override
              public void onBadNetwork(String path) {
                if (loadingDialog[0] != null && loadingDialog[0].isShowing()) {
                  loadingDialog[0].dismiss();
                  loadingDialog[0] = null;
                }
              }

              @Override
              public void onError(String error, String path, int actionId) {
                if (loadingDialog[0] != null && loadingDialog[0].isShowing()) {
                  loadingDialog[0].dismiss();
                  loadingDialog[0] = null;
                }
              }

              @Override
              public void onRequest(String path, boolean started, boolean silent) {

              }

              @Override
              public void onSuccess(String body, String path, int actionId) {
                try {
                  JSONObject res = new JSONObject(body);
                  int errorCode = res.optInt("errorCode");
                  if (errorCode != 0) {
                    ToastHelper.showCenterToast(getString(R.string.clear_trip_fail));
                  } else {
                    // A database failure is only logged, so the detail screen still opens.
                    try {
                      //更新任务状态为报名
                      DBManager.getInsatance().updateTrip(trip, "SIGN_UP_NOW");
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                    // Clearing TRACE_COMMAND drops every tripId_userId live-trace flag, so
                    // TeamCheckCallback then finds no flag for this trip and takes the group-list
                    // path.
                    SPUtils.getInstance("TRACE_COMMAND").clear();
                    Intent intent = new Intent();
                    if (trip.getTraceType() == 1) {//抢夺模式
                      intent.setClass(getActivity(), GrabTraceDetailActivity.class);
                    } else if (trip.getTraceType() == 0) {//追捕模式
                      intent.setClass(getActivity(), TraceDetailActivity.class);
                    }
                    intent.putExtra("mCreatedType", testFlag);
                    intent.putExtra("data", dataDetail);
                    startActivity(intent);
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                  return;
                }
                //隐藏dialog
                if (loadingDialog[0] != null && loadingDialog[0].isShowing()) {
                  loadingDialog[0].dismiss();
                  loadingDialog[0] = null;
                }
              }
            });
      }
    });
  }

  /**
   * Closes the shared dialog created by TripJoinCallback; does nothing when it was never created
   * or is already hidden.
   */
  final void dismissLoading() {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
  }

  /**
   * Created on first use by TripJoinCallback for the in-team TRACE path and reused afterwards;
   * null until then.
   */
  TraceLoadingDialog loadingDialog;


  /**
   * Unlike onStart, which reads getLastTrip, this reads getTrip from BundleStore.
   */
  public void refreshTrip() {
    TripBean trip = BundleStore.getInstance().getTrip();
    showTripStatus(trip);
  }

  /**
   * Toast
   */
  protected void showToast(String message) {
    // Message popup that closes itself after 1500 ms.
    PopupUtils.showOnlyContent(getContext(), message).delayDismiss(1500);
  }

  /**
   * 扫码事件
   *
   * @param scanResultBean
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void scanResultEvent(ScanResultBean scanResultBean) {
    // Only results from the scanner this fragment opened are handled.
    if (!scanResultBean.getSource().equals(getClass().getSimpleName())) {
      return;
    }
    // The raw text is saved before the login check, so flag 1 of checkARIsSupportEvent can replay
    // the same scan.
    scanResult = scanResultBean.getResult();
    String scanCode = scanResultBean.getResult();
    if (!CommonUtil.isLogin()) {
      startActivity(new Intent(getContext(), ChoseLoginActivity.class));
      return;
    }
    if (StringUtils.isEmpty(scanCode)) {
      return;
    }

    // One fixed URL is opened in an external viewer instead of being parsed.
    if ("https://www.pgyer.com/QqBg".equals(scanCode)) {
      Uri uri = Uri.parse(scanCode);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      startActivity(intent);
      return;
    }

    // Coach team join codes are not accepted here; the user gets a toast.
    if (scanCode.startsWith("https://deve.gameserver.example/api/mobile/coach-teams-qr-join")
        || scanCode.startsWith("https://v3.gameserver.example/api/mobile/coach-teams-qr-join")
    ) {
      ToastHelper.showCenterToast(getString(R.string.home_scan_monitor));
      return;
    }

    if (scanCode.startsWith("https://www.gameserver.example/cd")
        || scanCode.startsWith("https://www.gameserver.example/coach")
    ) {
      // Coach web codes: the query is split into pairs with '#' removed, keys are lower-cased, and
      // pairs without a value are skipped. Example: "?appSource=2&x" gives {appsource=2}.
      String[] params = scanCode.split("\\?");
      String paramString = params.length > 1 ? params[1] : "";
      if (paramString.contains("#")) {
        paramString = paramString.replace("#", "");
      }
      String[] paramStrArr = paramString.split("&");
      Map<String, String> data = new HashMap<>();
      if (paramStrArr.length > 0) {
        for (String s : paramStrArr) {
          String[] keyValue = s.split("=");
          if (keyValue.length > 1) {
            String value = keyValue[1];
            data.put(keyValue[0].toLowerCase(), value);
          }
        }
      }

      // A missing appSource is allowed; any value other than "2" is refused.
      String appSource = data.get("appsource");
      if (appSource != null && !"2".equals(appSource)) {
        ToastHelper.showCenterToast(getString(R.string.invalid_string));
        return;
      }

      // The user needs a non-empty authority list containing one that canEnterCoachWeb accepts; an
      // empty list asks for a fresh login.
      List<String> authorities = UserInfoBean.getMyInfo().authorities;

      if (authorities == null || authorities.size() == 0) {
        ToastHelper.showCenterToast(getString(R.string.relogin_account_error));
        return;
      }

      if (CommonUtil.canEnterCoachWeb(authorities)) {
        openCoachWeb(scanCode);
      } else {
        ToastHelper.showCenterToast(getString(R.string.authority_qr_code));
      }
      return;

    }
    //不是平台内的二维码
    if (!(scanCode.toLowerCase().contains("mobile/official-trip-c.html?")
        || scanCode.contains("mobile/official-trip-invite.html"))
    ) {
      // Codes that are neither trip code pages nor invite pages are refused; the toast is posted
      // through the wave view after 500 ms.
      scaleWave.postDelayed(new Runnable() {
        @Override
        public void run() {
          ToastHelper.showCenterToast(getString(R.string.invalid_string));
        }
      }, 500);
      return;
    }

    // A code must match the app's server: on v3, deve codes are refused; on any other base URL, v3
    // codes are refused.
    if (RequestHelper.baseUrl.equals("https://v3.gameserver.example/")) {
      if (scanCode.startsWith("https://deve.gameserver.example/")) {
        ToastHelper.showCenterToast(getString(R.string.invalid_string));
        return;
      }
    } else {
      if (scanCode.startsWith("https://v3.gameserver.example/")) {
        ToastHelper.showCenterToast(getString(R.string.invalid_string));
        return;
      }
    }

    // Keys are lower-cased, so tripId is stored as tripid. Example:
    // "?tripId=123&teamId=45&isTest=1" gives tripid 123, teamid 45 and testFlag 1.
    String[] urlParts = scanCode.split("\\?");
    String urlParams = urlParts.length > 1 ? urlParts[1] : "";
    if (urlParams.contains("#")) {
      urlParams = urlParams.replace("#", "");
    }
    String[] urlParamArr = urlParams.split("&");
    Map<String, String> data = new HashMap<>();
    if (urlParamArr.length > 0) {
      for (String s : urlParamArr) {
        String[] param = s.split("=");
        if (param.length > 1) {
          String value = "";

          // Values that parse as a long are kept as they are; any other value is Base64-decoded
          // and cut at the first '@'.
          try {
            Long.parseLong(param[1]);
            value = param[1];
          } catch (Exception e) {
            // 非数字参数需先解码，取 @ 之前的部分
            value = new String(EncodeUtils.base64Decode(param[1]));
            if (value.contains("@")) {
              value = value.substring(0, value.indexOf("@"));
            }
          }
          data.put(param[0].toLowerCase(), value);
        }
      }
    }
    // The short keys trip and team win; tripid and teamid are used only when those are empty.
    String tripId = data.get("trip");
    if (StringUtils.isEmpty(tripId)) {
      tripId = data.get("tripid");
    }
    String teamId = data.get("team");
    if (StringUtils.isEmpty(teamId)) {
      teamId = data.get("teamid");
    }
    String testStr = data.get("istest");

    // The trip id must be non-empty, not "0" and all digits.
    if (StringUtils.isEmpty(tripId) || "0".equals(tripId) || !TextUtils.isDigitsOnly(tripId)) {
      ToastHelper.showCenterToast(getString(R.string.home_scan_trip_not_exist));
      return;
    }

    Long.parseLong(tripId);
    // Only isTest "1" makes testFlag 1; empty or any other value gives 0.
    testFlag = StringUtils.isEmpty(testStr) ? 0 : "1".equals(testStr) ? 1 : 0;
    String shareUserId = data.get("shareuserid");
    requestTripInfo(scanCode, tripId, teamId, shareUserId);
  }

  /**
   * 打开教练端网页
   *
   * @param scanCode
   */
  private void openCoachWeb(final String scanCode) {
    // A login token is required because it is appended to the URL.
    String token = CommonUtil.getToken();
    if (StringUtils.isEmpty(token)) {
      ToastHelper.showCenterToast(getString(R.string.token_error));
      return;
    }
    // 校验环境与二维码短码是否匹配
    if(RequestHelper.baseUrl.equals("https://v3.gameserver.example/") ){
      // The short-code prefix must match the server: on v3 the cd prefix is refused, elsewhere the
      // coach prefix.
      if(scanCode.startsWith("https://www.gameserver.example/cd")){
        ToastHelper.showCenterToast(getString(R.string.invalid_string));
        return;
      }
    }else{
      if(scanCode.startsWith("https://www.gameserver.example/coach")){
        ToastHelper.showCenterToast(getString(R.string.invalid_string));
        return;
      }
    }

    String targetUrl;
    // at, platform and lang are added after ? or &, depending on whether a query already exists.
    // Example: a code without ? becomes code?at=T_coach&platform=android&lang=L.
    if (scanCode.contains("?")) {
      targetUrl = scanCode + "&at=" + token + "_coach&platform=android&lang="
          + LocaleUtils.getLocaleCode();
    } else {
      targetUrl = scanCode + "?at=" + token + "_coach&platform=android&lang="
          + LocaleUtils.getLocaleCode();
    }
    // appSource=2 is added only when no appSource= is present yet.
    if (!targetUrl.contains("appSource=")) {
      // 标记是哪个渠道的流程
      targetUrl = targetUrl + "&appSource=2";
    }
    startActivity(new Intent(getContext(), CoachWebActivity.class).putExtra("url_key", targetUrl));
  }

  /**
   * AR 支持检测结果事件
   *
   * @param checkARResultEvent
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void checkARIsSupportEvent(CheckARIsSupportEvent checkARResultEvent) {
    // Case 0 launches the Unity test screen for the checked trip, case 1 replays the last scan,
    // and case 2 posts the trip as selected; other flags do nothing.
    switch (checkARResultEvent.getFlag()) {
      case 0:
        final TripBean tripBean = checkARResultEvent.getTripBean();
        if (tripBean == null) {
          ToastHelper.showCenterToast(getString(R.string.trip_data_empty));
          return;
        }
        // The Unity screen gets the AR task kinds, the scan asset info, the user id, the base URL
        // and the trip itself, and reports back under request code 10000.
        Intent intent = new Intent(getContext(), UnityPlayerTestActivity.class);
        intent.putExtra("assetInfo", tripBean.getArMegaScanInfo());
        intent.putExtra("isHasMegaTask", tripBean.getIsHasMegaTask());
        intent.putExtra("isHasPlaneTask", tripBean.getIsHasPlaneTask());
        intent.putExtra("isHasSpatialTask", tripBean.getIsHasSpatialTask());
        intent.putExtra("isHasMotionTask", tripBean.isHasMotionTask());
        intent.putExtra("from", checkARResultEvent.getFrom());
        intent.putExtra("USER_ID", UserInfoBean.getMyInfo().getId());
        intent.putExtra("SERVER_URL", RequestHelper.baseUrl);
        intent.putExtra("checkTrip", tripBean);
        startActivityForResult(intent, 10000);
        break;
      case 1:
        /*开始请求扫描的任务*/
        ScanResultBean scanResultBean = new ScanResultBean();
        scanResultBean.setResult(scanResult);
        scanResultBean.setSource(getClass().getSimpleName());
        scanResultEvent(scanResultBean);
        break;
      case 2:
        TripBean tripBean2 = checkARResultEvent.getTripBean();
        if (tripBean2 != null) {
          EventBus.getDefault().post(new SelectTripBean(tripBean2));
        }
        break;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the Unity AR test result is handled; a canceled or empty result changes nothing.
    if (requestCode == 10000) {
      if (resultCode != Activity.RESULT_OK) {
        return;
      }
      if (data == null) {
        return;
      }
      boolean result = data.getBooleanExtra("result", false);
      String msg = data.getStringExtra("msg");
      int from = data.getIntExtra("from", -1);
      TripBean checkTrip = data.getParcelableExtra("checkTrip");

      // Success records ARCore support and shows the supported dialog. Failure falls back to the
      // AR Engine check; when ARCore also reports an availability tag, ARCore is marked as
      // blacklisted and "manufacturer model" is passed to getBlacklist.
      if (result) {
        MMKV.mmkvWithID("supportARInfo").encode("supportARCore", true);
        ArSupportUtils.showArSupportResult(getActivity(), true, from, checkTrip);
      } else {
        ArSupportUtils.checkArEngine(getActivity(), from, checkTrip);

        final String availability = ArSupportUtils.getArCoreAvailabilityTag(getActivity());
        if (!StringUtils.isEmpty(availability)) {
          MMKV.mmkvWithID("supportARInfo").encode("supportARCore", false);
          MMKV.mmkvWithID("ARBlackList").encode("ARCoreBlack", true);

          final RequestHelper instance = RequestHelper.getInstance();
          String manufacturer = DeviceUtils.getManufacturer();
          String build_model = DeviceUtils.getModel();
          String deviceInfo = manufacturer + " " + build_model;
          instance.getBlacklist(deviceInfo, availability, null);
        }
      }
    }
  }

  /**
   * 加入队伍后进入任务详情
   *
   * @param teamId
   */
  public void joinTeam(String teamId) {
    // Called after a successful app-qr-join. currentTrip is cleared before each start of the
    // detail screen.
    RequestHelper.getInstance().getTeam(trip, Long.parseLong(teamId),
        new RequestCallback() {
          @Override
          public void onRequest(String path, boolean started, boolean silent) {
          }

          @Override
          public void onSuccess(String body, String path, int actionId) {
            //加入任务

            TeamInfoBean teamInfoBean =
                TasktourApplication.getGson().fromJson(body, TeamInfoBean.class);

            // A one-person team trip opens the detail screen at once. Otherwise a leader first
            // sees the captain popup and opens the screen from its button, and other members open
            // it directly.
            if (trip.getTeamMaxpeople() == 1) {//单人组队直接进入详情页
              BundleStore.getInstance().currentTrip = null;
              EventDetailAty.start2(getActivity(), String.valueOf(trip.getId()));
            } else {
              if (teamInfoBean.amILeader()) {
                final BasePopupView popupView =
                    PopupUtils.showIconContentPopup(getActivity(),
                        R.drawable.team_you_are_the_captain,
                        getString(R.string.team_be_leader_msg));
                TextView leftBtn = popupView.findViewById(R.id.tv_left);
                TextView rightBtn = popupView.findViewById(R.id.tv_right);
                leftBtn.setVisibility(View.GONE);
                rightBtn.setText(getString(R.string.i_got_it));

                rightBtn.setOnClickListener(v -> {
                  popupView.dismiss();
                  BundleStore.getInstance().currentTrip = null;
                  EventDetailAty.start2(getActivity(), String.valueOf(trip.getId()));
                });
              } else {
                BundleStore.getInstance().currentTrip = null;
                EventDetailAty.start2(getActivity(), String.valueOf(trip.getId()));
              }
              // The team id is saved on the trip at once, even while the leader popup is still
              // open.
              trip.setMyTeamId(teamInfoBean.id);
              BundleStore.getInstance().saveTrip(trip);
            }
          }

          @Override
          public void onBadNetwork(String path) {
          }

          @Override
          public void onError(String error, String path, int actionId) {
            ToastHelper.showCenterToast(getString(R.string.request_team_info_error));
          }
        });
  }

  /**
   * 还原状态
   */
  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so onStart does not call back into a detached host.
    joinListener = null;
  }

  @Override
  public void onSuccess(String body, String path, int requestCode) {
    super.onSuccess(body, path, requestCode);
    // Replies are told apart by path prefix. app-qr-join and teams/create/new must be tested
    // before the plain api/mobile/teams prefix, which also matches them.
    if (path.startsWith("api/mobile/teams/app-qr-join")) {
      try {
        JSONObject resObj = new JSONObject(body);
        String msg = resObj.optString("message");

        if (resObj.optInt("errorCode") == 0) {
          // On errorCode 0 with a positive tripId, the team id from the reply is used to load the
          // team and open the trip; other replies show the server message.
          long tripId = resObj.optLong("tripId");
          if (tripId > 0) {
            String teamName = resObj.optString("teamName");
            String joinTeamId = resObj.optString("teamId");

            //跳转到任务详情页面
            joinTeam(joinTeamId);
          }
        } else {
          showToast(msg);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else if (path.startsWith("api/mobile/teams/create/new")) {
      try {
        JSONObject resObj = new JSONObject(body);
        // A new team shows the creation dialog only when the host is a BaseActivity; an error
        // shows the server message.
        if (resObj.optInt("errorCode") == 0) {
          // 获取团队信息
          TeamInfoBean teamInfoBean =
              TasktourApplication.getGson().fromJson(body, TeamInfoBean.class);

          if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).createTeamSuccessDialog(trip, teamInfoBean);
          }
        } else {
          showToast(resObj.optString("message"));
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else if (path.startsWith("api/mobile/teams")) {
      // Other team replies, such as getMyTeam after trip data was cleared, also show the team
      // dialog.
      TeamInfoBean teamInfoBean = TasktourApplication.getGson().fromJson(body, TeamInfoBean.class);
      if (teamInfoBean != null) {
        ((BaseActivity) getContext()).createTeamSuccessDialog(trip, teamInfoBean);
      }
    } else if (path.startsWith("api/mobile/trips/deleteall")) {
      //清除任务数据
      try {
        JSONObject resObj = new JSONObject(body);
        // A missing errorCode reads as -1 and is appended to the failure toast; 0 reloads my team
        // for the trip.
        long errorCode = resObj.optInt("errorCode", -1);
        if (errorCode == 0) {
          RequestHelper.getInstance().getMyTeam(trip, this);
        } else {
          ToastHelper.showCenterToast(getString(R.string.clear_trip_data_failed) + errorCode);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else if (path.startsWith("api/mobile/wxShopShow")) {
      //微信广告
      AdBannerBean adBannerBean = new Gson().fromJson(body, AdBannerBean.class);
      // When sharing banners are allowed, the server label is shown; the banner is shown only if
      // the list has entries, and tapping it opens the entry's WeChat mini program.
      if (adBannerBean.isWxShowShareBanner()) {
        serverText.setVisibility(View.VISIBLE);
        banner.setVisibility(View.VISIBLE);
        List<AdBannerBean.Data> dataList = adBannerBean.getData();
        if (dataList != null && dataList.size() > 0) {
          banner.addBannerLifecycleObserver(this)//添加生命周期观察者
              .setAdapter(new BannerImageAdapter(dataList, getActivity()))
              .setIndicator(new CircleIndicator(getActivity()))
              .setOnBannerListener(this::openMiniProgram);

        } else {
          banner.setVisibility(View.GONE);
        }
      } else {
        banner.setVisibility(View.GONE);
      }

    }
  }
}
