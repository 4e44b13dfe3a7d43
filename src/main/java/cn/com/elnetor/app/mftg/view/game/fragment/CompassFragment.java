/*
 * Shows a compass card that points the player toward a target location and shows the remaining
 * distance. init inflates the views, sizes them from the screen width, and applies skin images and
 * text styles. setParameters supplies the LocationInfo, the task bean and a selection listener.
 * Between onResume and onPause the fragment is registered with the CompassManager singleton, whose
 * callbacks rotate the dial and target arrow, update the distance, and reveal a claim tip once the
 * distance is within mInfo.range. Tapping the claim tip hands locationTaskBean to the selection
 * listener and closes the card. The navigation button opens an installed map app, or asks
 * mListener to switch to navigation when none is installed.
 */
package cn.com.elnetor.app.mftg.view.game.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.view.XpopupBottomChooseMap;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnLocationSelectListener;

import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.tencent.mmkv.MMKV;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import compass.CompassManager;
import compass.LocationInfo;

import com.lxj.xpopup.XPopup;

//指南针游戏界面
public class CompassFragment extends BaseGameFragment
        implements CompassManager.CompassAngleListener {

    /**
     * Dial group rotated by onMyAngleChange; it is shown only when the trip config enables
     * direction display.
     */
    private RelativeLayout whole_compass;
    private RelativeLayout compass_text_view_rl;

    private ImageView target_arrow;
    /**
     * A single pulse set is built once in init and reused. This lets onTargeAngleChange compare it
     * with tv_tip_go.getAnimation() to tell whether the pulse is already running.
     */
    private AnimationSet animationSet;
    private ImageView bacIv;
    private RelativeLayout compass_bac; // 指南针背景
    private TextView distance_text; // 距离
    private TextView locationDes; // 目标地点描述
    private TextView unit_text; // unit
    private RelativeLayout compass_view;
    private Button start_btn; // 导航用
    private ImageView compass_image; // 指南针 图片素材
    private TextView tv_tip_go; // 提示点击
    private ImageView iv_back; // 退出返回
    /**
     * Set only by the third argument of setParameters. While it is null, tapping the claim tip
     * plays the sound but neither reports the task nor closes the card.
     */
    private OnLocationSelectListener locationSelectListener; // 选择后的回调
    private RelativeLayout rootViewBacRl; // 指南针
    /**
     * Assigned by newInstance; it receives the target location when no supported map app is
     * installed.
     */
    protected OnCompassFragmentListener mListener;
    private AudioManager mAudioManager;
    private MediaPlayer mMediaPlayer;
    private int maxVolume; // 设备声音最大值
    /**
     * Stream volume captured in executeFixedRate before any change, and written back in onDestroy.
     */
    private int currentVolume; // 记录下原来的本地音量
    /**
     * Last distance in meters from onTargeAngleChange; the sound task reads it on the executor
     * thread every tick.
     */
    private int meter; //存储当前的距离单位：米
    /**
     * Factor from 0 to 1, set in onMyAngleChange and multiplied into the volume in showSound.
     */
    private float soundPercentage; // 声音百分比 记录当前的角度转化成 音量

    /**
     * Last target-arrow angle; it is the start of the next arrow rotation and the reference for
     * soundPercentage.
     */
    private float currentDestinationDegree = 0f;
    /**
     * Start angle for the next dial rotation, so each 200 ms animation continues from where the
     * previous one ended.
     */
    private float currentDegree = 0f;

    /**
     * Target data and current position. It is read by the range check, by the navigation handlers
     * and by updateMyLocation.
     */
    private LocationInfo mInfo;
    private LocationTaskBean locationTaskBean;

    /**
     * The listener is stored on the new instance; the location data and the selection listener
     * arrive later through setParameters.
     */
    public static CompassFragment newInstance(OnCompassFragmentListener listener) {
        CompassFragment fragment = new CompassFragment();
        fragment.mListener = listener;
        return fragment;
    }

    public CompassFragment() {
        GAME_VIEW_TAG = "compass";
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        // The base call runs first, so hiding the back icon overrides whatever it set; the card
        // closes through iv_back instead.
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        return mTopBarInfo;
    }

    @Override
    protected void getData() {
        super.getData();
        // locationDes is bound in init, so nothing is done before the views exist.
        if (rootView == null) {
            return;
        }

        // With no LocationInfo from setParameters, one is created holding only the current GPS
        // position as its start point.
        if (mInfo == null) {
            mInfo = new LocationInfo();
            mInfo.currentLocation = getMyGps();
        }

        // A null or empty address clears the text, so a value from an earlier target is not left
        // behind.
        if (TextUtils.isEmpty(mInfo.targetAddress)){
            locationDes.setText("");
        }else {
            locationDes.setText(mInfo.targetAddress);
        }

        // The address text is filled in but always kept hidden.
        locationDes.setVisibility(View.GONE);
    }

    @Override
    public void onCompassInfoError(){
        // A compass error hides the claim tip; the next in-range target update shows it again.
        tv_tip_go.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setParameters(Object... parameters) {
        // Arguments are positional and each is optional; a wrong type fails the cast with
        // ClassCastException. For example, one argument replaces only mInfo and leaves the task
        // bean and listener as they were.
        if (parameters.length > 0) {
            mInfo = (LocationInfo) parameters[0];
        }
        if (parameters.length > 1) {
            locationTaskBean = (LocationTaskBean) parameters[1];
        }
        if (parameters.length > 2) {
            locationSelectListener = (OnLocationSelectListener) parameters[2];
        }
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_full_compass, container, false);
        rootViewBacRl = rootView.findViewById(R.id.rootViewBacRl);
        compass_bac = (RelativeLayout) rootView.findViewById(R.id.compass_bac);
        bacIv = rootView.findViewById(R.id.bacIv);
        target_arrow = (ImageView) rootView.findViewById(R.id.target_arrow); // 箭头
        iv_back = rootView.findViewById(R.id.iv_back);
        whole_compass = (RelativeLayout) rootView.findViewById(R.id.whole_compass);
        compass_view = (RelativeLayout) rootView.findViewById(R.id.compass_view);
        compass_text_view_rl = (RelativeLayout) rootView.findViewById(R.id.compass_text_view_rl);
        distance_text = (TextView) rootView.findViewById(R.id.distance_text);
        locationDes = (TextView) rootView.findViewById(R.id.text_info);
        unit_text = (TextView) rootView.findViewById(R.id.unit_text);
        start_btn = (Button) rootView.findViewById(R.id.start_btn);
        // The help wave is shown once per trip model. It appears while the flag in the "tip" MMKV
        // store, keyed by model id, is still false. It stays hidden when there is no trip.
        if (getTrip() != null){
            boolean flag= MMKV.mmkvWithID("tip").decodeBool("USER_HELP_COMPASS_CANCEL_"+getTrip().getMyTripModelId());
            if (!flag) {
                rootView.findViewById(R.id.waveRl).setVisibility(View.VISIBLE);
                AnimationHelper.startBouncing(rootView.findViewById(R.id.help), rootView.findViewById(R.id.wave));
                rootView.findViewById(R.id.waveRl).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rootView.findViewById(R.id.help).clearAnimation();
                        rootView.findViewById(R.id.wave).clearAnimation();
                        rootView.findViewById(R.id.waveRl).setVisibility(View.GONE);
                        // The flag is stored before closing, so the wave does not come back for
                        // this trip model.
                        MMKV.mmkvWithID("tip").encode("USER_HELP_COMPASS_CANCEL_"+getTrip().getMyTripModelId(), true);
                        disappear();
                    }
                });
            }else{
                rootView.findViewById(R.id.waveRl).setVisibility(View.GONE);
            }
        }else{
            rootView.findViewById(R.id.waveRl).setVisibility(View.GONE);
        }

        tv_tip_go = (TextView) rootView.findViewById(R.id.tv_tip_go);// 提示点击
        // The tip stays hidden until onTargeAngleChange finds the distance within range.
        tv_tip_go.setVisibility(View.INVISIBLE);
        tv_tip_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sound plays on every tap, even when no selection listener is set.
                SoundManager.getInstance(mActivity).playSound(22);
                // 告有点位可以领取 点击这个的时候
                if (locationSelectListener != null) {
                    locationSelectListener.onLocationSelected(locationTaskBean);
                    disappear();
                }
            }
        });
        compass_image = (ImageView) rootView.findViewById(R.id.compass_image);

        // With direction on, the dial shows at normal scale and the distance box is visible or
        // INVISIBLE (its space is kept). With direction off, the distance box is shown alone at
        // 1.5x, or hidden with GONE. Without a trip, the layout defaults stay.
        if (getTrip() != null) {
            //是否显示方向
            boolean showDirection = getTrip().getTripConfigBean().getShowDirection();
            //是否显示距离
            boolean showDistance = getTrip().getTripConfigBean().getShowDistance();
            //是否允许导航
            boolean permitNav = getTrip().getTripConfigBean().getPermitNav();

            if (showDirection){
                whole_compass.setVisibility(View.VISIBLE);
                compass_text_view_rl.setScaleX(1.0f);
                compass_text_view_rl.setScaleY(1.0f);
                if (showDistance){
                    compass_text_view_rl.setVisibility(View.VISIBLE);
                }else {
                    compass_text_view_rl.setVisibility(View.INVISIBLE);
                }
            }else {
                whole_compass.setVisibility(View.GONE);
                if (showDistance){
                    compass_text_view_rl.setScaleX(1.5f);
                    compass_text_view_rl.setScaleY(1.5f);
                    compass_text_view_rl.setVisibility(View.VISIBLE);
                }else {
                    compass_text_view_rl.setScaleX(1.0f);
                    compass_text_view_rl.setScaleY(1.0f);
                    compass_text_view_rl.setVisibility(View.GONE);
                }
            }
            // INVISIBLE keeps the button's layout space, so the other controls do not shift.
            start_btn.setVisibility(permitNav ? View.VISIBLE:View.INVISIBLE);
        }

        start_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹窗显示 嗲的软件列表
                // 先判断那些地图是否有
                boolean isAutonavi = CommonUtil.checkMapAppsIsExist(mActivity, "com.autonavi.minimap");
                // The popup receives which of the three apps exist, so it can offer only the
                // installed ones.
                boolean isBaidumap = CommonUtil.checkMapAppsIsExist(mActivity, "com.baidu.BaiduMap");
                boolean isTencentmap = CommonUtil.checkMapAppsIsExist(mActivity, "com.tencent.map");
                if (isAutonavi || isBaidumap || isTencentmap) {
                    // 显示地图，选项
                    XPopup.Builder builder = new XPopup.Builder(mActivity);
                    builder.dismissOnBackPressed(true)
                            .dismissOnTouchOutside(true)
                            .asCustom(
                                    new XpopupBottomChooseMap(mActivity, isAutonavi, isBaidumap, isTencentmap,
                                            new XpopupBottomChooseMap.OnTipClickListener() {
                                                @Override
                                                public void onBaiduMapClick() {
                                                    // Each map handler stops with a toast when mInfo or
                                                    // its current location is missing, before it reads
                                                    // any coordinates.
                                                    if (mInfo == null){
                                                        ToastHelper.showCenterToast(getString(R.string.navigation_info_empty));
                                                        return;
                                                    }

                                                    LatLng startLatLng = mInfo.currentLocation;
                                                    if (startLatLng == null){
                                                        ToastHelper.showCenterToast(getString(R.string.location_info_empty));
                                                        return;
                                                    }

                                                    CommonUtil.openBaiDuNavi(mActivity,
                                                            startLatLng.latitude,
                                                                            startLatLng.longitude,
                                                                            getString(R.string.my_location),
                                                            mInfo.targetLocation.latitude, mInfo.targetLocation.longitude,
                                                                            getString(R.string.destination));
                                                }

                                                @Override
                                                public void onGaodeMapClick() {
                                                    if (mInfo == null){
                                                        ToastHelper.showCenterToast(getString(R.string.navigation_info_empty));
                                                        return;
                                                    }

                                                    LatLng startLatLng = mInfo.currentLocation;
                                                    if (startLatLng == null){
                                                        ToastHelper.showCenterToast(getString(R.string.location_info_empty));
                                                        return;
                                                    }

                                                    CommonUtil.openGaoDeNavi(mActivity,
                                                            startLatLng.latitude,
                                                            startLatLng.longitude,
                                                            getString(R.string.my_location),
                                                            mInfo.targetLocation.latitude,
                                                            mInfo.targetLocation.longitude,
                                                            getString(R.string.destination));
                                                }

                                                @Override
                                                public void onCancelClick() {

                                                }

                                                @Override
                                                public void onTxMapClick() {
                                                    if (mInfo == null){
                                                        ToastHelper.showCenterToast(getString(R.string.navigation_info_empty));
                                                        return;
                                                    }

                                                    LatLng startLatLng = mInfo.currentLocation;
                                                    if (startLatLng == null){
                                                        ToastHelper.showCenterToast(getString(R.string.location_info_empty));
                                                        return;
                                                    }

                                                    CommonUtil.openTencentMap(mActivity,
                                                            startLatLng.latitude,
                                                            startLatLng.longitude,
                                                            getString(R.string.my_location),
                                                            mInfo.targetLocation.latitude,
                                                            mInfo.targetLocation.longitude,
                                                            getString(R.string.destination));
                                                }
                                            }))
                            .show();
                } else {
                    // 切换到导航游戏卡
                    if (mListener != null) {
                        // With no map app installed, the target is handed to mListener to switch
                        // cards. Nothing happens if mListener is null.
                        mListener.onRequestNavigation(mInfo.targetLocation);
                    }
                }
            }
        });

        TextView helpView = (TextView) rootView.findViewById(R.id.tv_compass_help);
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help card opens through the appear listener under the tag "compass_help".
                if (mFragmentAppearListener != null){
                    mFragmentAppearListener.requestAppear("compass_help",true,false);
                }
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disappear();
            }
        });

        animationSet = AnimationHelper.createPulseSetAnimation();

        SkinBean skinBean = SkinResourceLoader.getSkinBean();
        //设置大小
        int screenWidthInt = Math.toIntExact(ScreenUtils.getScreenWidth());

        // The background keeps a 1.4347 height-to-width ratio, capped at 0.9 of ScreenUtils.getScreenHeight(). Example:
        // width 1080 gives 1549; with ScreenUtils.getScreenHeight() at 1600 the cap is 1440. 60 dp is then added and
        // BarUtils.getStatusBarHeight() subtracted.
        int bacHeight = (int)(1.4347 * screenWidthInt);
        bacHeight = (int)Math.min(bacHeight, ScreenUtils.getScreenHeight()*0.9);

        bacHeight += DensityUtil.dp2px(mActivity,60);
        bacHeight -= BarUtils.getStatusBarHeight();
        // compass_bac takes the full width and the adjusted height computed above.
        ViewSizeUtil.setSize(compass_bac, screenWidthInt, bacHeight);

        // The image keeps the uncapped ratio. For example, width 1080 gives 1549, even when its
        // container was capped to a smaller height.
        int imgH = (int)(1.4347 * screenWidthInt);
        ViewSizeUtil.setSize(bacIv, screenWidthInt, imgH);

        SkinResourceLoader.setSkinBackground(bacIv, skinBean.getMapUi().getCompassUi().getBacImagePath());

        // The dial is the smaller of 92% of the width and 70% of bacHeight. For example, width
        // 1080 gives 993 and bacHeight 1500 gives 1050, so the arrow is 993 px and the compass and
        // text box are (int)(993*0.8) = 794.
        int maxSize = (int) (screenWidthInt * 0.92);
        int maxSize2 = (int)(bacHeight * 0.7);
        maxSize = Math.min(maxSize, maxSize2) ;

        ViewSizeUtil.setSize(target_arrow, maxSize, maxSize);
        ViewSizeUtil.setSize(compass_image, (int)(maxSize*0.8), (int)(maxSize*0.8));
        ViewSizeUtil.setSize(compass_text_view_rl, (int)(maxSize*0.8), (int)(maxSize*0.8));

        // The help, close and start sizes come from the width capped at 834 dp. For example, 1080
        // px below the cap gives help and start 172 x 74 (16%, then 0.433 of that) and close 86
        // square (8%).
        double helpW = Math.min(screenWidthInt, DensityUtil.dp2px(mActivity, 834)) * 0.16;
        double helpH = helpW * 0.433;
        ViewSizeUtil.setSize(helpView, (int)helpW, (int)helpH);

        double closeW = Math.min(screenWidthInt, DensityUtil.dp2px(mActivity, 834)) * 0.08;
        ViewSizeUtil.setSize(iv_back, (int)closeW, (int)closeW);

        double startW = Math.min(screenWidthInt, DensityUtil.dp2px(mActivity, 834)) * 0.16;
        double startH = startW * 0.433;
        ViewSizeUtil.setSize(start_btn, (int)startW, (int)startH);

        SkinResourceLoader.setSkinBackground(helpView, skinBean.getMapUi().getCompassUi().getHelpIconPath());
        SkinResourceLoader.setSkinImage(iv_back, skinBean.getMapUi().getCompassUi().getCloseIconPath());

        SkinResourceLoader.setSkinImage(target_arrow, skinBean.getMapUi().getCompassUi().getTargetDirectionImagePath());
        SkinResourceLoader.setSkinImage(compass_image, skinBean.getMapUi().getCompassUi().getCompassImagePath());

        SkinResourceLoader.setSkinBackground(start_btn, skinBean.getMapUi().getCompassUi().getNavigationIconPath());

        //目的地文本样式设置
        SkinResourceLoader.applySkinTextStyle(locationDes,skinBean.getMapUi().getCompassUi().getPlaceText().getTextType(),skinBean.getMapUi().getCompassUi().getPlaceText().getTextColor());
        SkinResourceLoader.applySkinTextStyle(rootView.findViewById(R.id.targetTv),skinBean.getMapUi().getCompassUi().getDestinationText().getTextType(),skinBean.getMapUi().getCompassUi().getDestinationText().getTextColor());

        SkinResourceLoader.applySkinTextStyle(distance_text,skinBean.getMapUi().getCompassUi().getDistanceText().getTextType(),skinBean.getMapUi().getCompassUi().getDistanceText().getTextColor());
        SkinResourceLoader.applySkinTextStyle(unit_text,skinBean.getMapUi().getCompassUi().getUnitText().getTextType(),skinBean.getMapUi().getCompassUi().getUnitText().getTextColor());

        // The claim tip reuses the location card's enabled receive-button image.
        SkinResourceLoader.setSkinBackground(tv_tip_go, skinBean.getMapUi().getLocationCardUi().getReceiveBtn().getReceiveBtnEnableImagePath());

        return rootView;
    }

    @Override
    protected void beforeDisappearAnimation() {
        super.beforeDisappearAnimation();
        // The dim is cleared before the exit animation, and afterAppearAnimation adds the 50%
        // black only after the entrance ends, so the overlay never animates with the card.
        rootViewBacRl.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();
        rootViewBacRl.setBackgroundColor(getResources().getColor(R.color.black_50));
    }

    @Override
    public void afterDisappear() {
        super.afterDisappear();
    }

    @Override
    public boolean handleBack() {
        // The base handler gets the first chance. Otherwise the card asks to be removed by its tag
        // and consumes the event; it returns false only when no appear listener exists.
        if (super.handleBack()) {
            return true;
        }
        if (mFragmentAppearListener != null) {
            rootViewBacRl.setBackgroundColor(getResources().getColor(R.color.transparent));
            mFragmentAppearListener.requestDisappear(getViewTag(), true);
            return true;
        }
        return false;
    }

    /**
     * 指南针的方向
     */
    @Override
    public void onMyAngleChange(float angle) {
        // Dropping the sign with abs folds the heading before comparing it with the target angle.
        // For example, target 90 and heading 90 gives difference 0, then |180-0| = 180, so the
        // factor is 1.0. Target 90 and heading 270 gives 180, then 0, so the factor is 0.0.
        float myAngle = Math.abs(angle);
        float differAngle = Math.abs(currentDestinationDegree - myAngle);
        differAngle = Math.abs(180.0f - differAngle);
        soundPercentage = differAngle / 180.0f;

        // Rotates about the view's center from the previous angle. setFillAfter keeps the final
        // orientation after the 200 ms run instead of snapping back.
        RotateAnimation ra = new RotateAnimation(
                currentDegree,
                angle,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(200);
        ra.setFillAfter(true);
        if (whole_compass != null){
            whole_compass.startAnimation(ra); // 开始
        }
        currentDegree = angle;
    }

    /**
     * 指南针的目标方向
     */
    @Override
    public void onTargeAngleChange(int dis, float angle) {
        // The distance is stored before the UI work so the sound task sees the newest value.
        this.meter = dis;
        RotateAnimation ra = new RotateAnimation(
                currentDestinationDegree,
                angle,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(200);
        ra.setFillAfter(true);
        target_arrow.startAnimation(ra);

        currentDestinationDegree = angle;
        // formatDistance gives the number at index 0 and the unit at index 1. Below 10 m the
        // number is replaced by "<" plus the formatted 10 m string, and the unit still comes from
        // index 1.
        String disStr[] = StringUtils.formatDistance(dis);
        if (dis < 10) {
            StringBuilder sb = new StringBuilder("<");
            sb.append(getContext().getString(R.string.less_than_10m, 10));
            distance_text.setText(sb.toString());
        } else {
            distance_text.setText(disStr[0]);
        }
        unit_text.setText(disStr[1]);

        // The claim tip shows only while the distance in meters is at or below mInfo.range. A
        // larger distance hides it and cancels a running pulse.
        if (mInfo.range < meter) {
            tv_tip_go.setVisibility(View.INVISIBLE);
            // The pulse is cancelled only if it has started, so an out-of-range update with no
            // pulse running changes nothing but visibility.
            if (animationSet != null && (animationSet.hasStarted())){
                animationSet.cancel();
            }
        } else {
            tv_tip_go.setVisibility(View.VISIBLE);
            // The pulse restarts only when the tip is not already running this set or the set has
            // ended, so repeated in-range updates don't restart it every callback.
            if (animationSet != null && (tv_tip_go.getAnimation() != animationSet || animationSet.hasEnded())) {
                tv_tip_go.startAnimation(animationSet);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping and unregistering on pause keeps angle callbacks from touching the views while
        // hidden; onResume starts listening and registers again.
        CompassManager.getInstance().stopListening();
        CompassManager.getInstance().setOnCompassAngleChangeListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        CompassManager.getInstance().startListening();
        CompassManager.getInstance().setOnCompassAngleChangeListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Each run passes the current meter field to showSound, so each tick uses the latest distance.
     */
    class SoundRunnable implements Runnable {

        @Override
        public void run() {
            showSound(meter);
        }
    }

    private ScheduledExecutorService executor;

    /**
     * Runs at most once per fragment because of the executor null check. It records the max and
     * original music volume before any change, then runs showSound every 100 ms with no initial
     * delay on a single thread.
     */
    public void executeFixedRate() {
        if (executor == null) {
            mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            executor = Executors.newScheduledThreadPool(1);
            SoundRunnable runnable = new SoundRunnable();
            executor.scheduleAtFixedRate(runnable, 0, 100, TimeUnit.MILLISECONDS);
        }

    }

    /**
     * 有声音的
     */
    private void showSound(int meter) {
        // 如果米数 在100米内 开始播放音乐
        if (meter <= 100) {
            // Playback starts only when a player exists and is not already playing, so ticks
            // within 100 m don't restart it.
            if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
            }
            // 声音大小 在 距离 100 -- 0 之间 最大值在与 maxVolume 最大值
            float tempVolume = (float) (100 - meter) / 100 * maxVolume;
            // 根据角度获取 音量
            tempVolume = tempVolume * soundPercentage;
            // Volume grows as the distance shrinks and is scaled by heading. For example, meter 40
            // and maxVolume 15 give 60/100*15 = 9; with soundPercentage 0.5 that becomes 4.5, and
            // 4 is set.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) tempVolume, 4);
        } else {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is stopped and the reference dropped before the volume is restored and the
        // sound task is shut down.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer = null;
        }

        // mAudioManager is set only in executeFixedRate, so the volume is restored only if the
        // sound task was started.
        if (mAudioManager != null) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 4);
        }

        if (executor != null) {
            // shutdown prevents further ticks from being scheduled.
            executor.shutdown();
        }

    }

    @Override
    public void onHelpClick(int index) {
        super.onHelpClick(index);
        // Help index 2 also closes the card; other indexes get only the base behavior.
        if (index == 2) {
            disappear();
        }
    }

    /** ***********  对外接口 **************** */

    // 改变我的位置，我的坐标
    public void updateMyLocation(LatLng myLatlng) {
        // Updates are dropped until init has created rootView. After that, the new position
        // replaces the start point that the navigation handlers read, and the whole mInfo is
        // passed to CompassManager.
        if (this.rootView != null) {
            mInfo.currentLocation = myLatlng;
            CompassManager.getInstance().onTargetUpdate(mInfo);
        }
    }

    /** ******************************* 对外接口 ******************** */
}
