/*
 * Shows a compass screen that turns a dial to the device heading, points a separate arrow at a
 * destination, and shows the distance to it. init inflates the layout, sizes each view from the
 * screen width, applies skin images and text styles, and picks what is visible from the trip
 * configuration. Between onResume and onPause the fragment is registered with the
 * CompassSensorManager singleton, which drives onMyAngleChange and onTargeAngleChange.
 * setParameters supplies the CompassParams, the location task and the select listener;
 * updateMyLocation pushes each new position into those params and back to the sensor manager. The
 * start button opens an installed map app or hands the destination to compassListener, and the
 * arrival tip reports the location task once the distance falls within range.
 */
package cn.com.elnetor.app.mftg.game_v2.fragment;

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
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.view.XpopupBottomChooseMap;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.TopBarInfo;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnLocationSelectListener;

import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.core.BasePopupView;

import java.util.concurrent.ScheduledExecutorService;

import com.lxj.xpopup.XPopup;

import compass.CompassParams;
import compass.CompassSensorManager;

import intercom.AppearStateHandler;

/**
 * 指南针fragment
 */
public class CompassFragment extends BaseGameFragment implements CompassSensorManager.CompassAngleListener {

    //整个指南针背景的根布局
    private RelativeLayout wholeCompassLayout;
    //指南针内部指南项的偏转控制布局
    private RelativeLayout compassViewLayout;
    //指南针中间文字布局
    private RelativeLayout compassTextLayout;
    //指南针背景布局
    private RelativeLayout compassBacLayout;
    //目标距离值
    private TextView distanceText;
    //目标距离单位
    private TextView unitText;
    //开始导航按钮
    private Button startButton;
    //导航目标位置信息值
    private TextView infoText;
    //方向提示文字
    private TextView tipGoView;
    //目标点位导航数据信息
    private CompassParams navInfo;
    /**
     * Set only through newInstance; receives the destination when none of the three checked map
     * apps is installed, and every use is null-guarded.
     */
    private OnCompassFragmentListener compassListener;
    //地图选择三方地图弹框
    private BasePopupView mapPopup;
    //目标方向指示箭头
    private ImageView targetArrowView;

    /**
     * Full-width background image, sized in init to the screen width by 1.4347 times that width.
     */
    private ImageView bacImageView;
    private ImageView back;
    private ImageView compassImage;
    //到目标的距离
    private int targetAngle;
    private ScheduledExecutorService scheduledExecutor;
    //角度修正系数
    private float angleFactor;
    /**
     * onDestroy stops the player when one is held and, when an audio manager is held, sets the
     * music stream back to savedVolume.
     */
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    private int savedVolume; // 保存的音量值

    /**
     * Second value of setParameters; handed to locationSelectListener when the arrival tip is
     * tapped.
     */
    private LocationTaskBean locationTask;
    private OnLocationSelectListener locationSelectListener;

    /**
     * Told (false, true) when the entrance starts and (true, true) just before the exit animation.
     */
    private AppearStateHandler appearListener;

    /**
     * Backdrop view whose background is made transparent before each exit, both in
     * beforeDisappearAnimation and handleBack.
     */
    private View bacView;
    private RelativeLayout bacRootLayout;

    /**
     * Start angles for the next rotation; each animation begins where the previous one ended.
     * lastTargetAngle also feeds the angle correction factor in onMyAngleChange.
     */
    private float lastMyAngle = 0;
    private float lastTargetAngle = 0;

    /**
     * Pulse effect started on the arrival tip while within arrival distance and cancelled once
     * outside it.
     */
    private AnimationSet tipAnimation;


    /**
     * Sets the inherited view tag to "compass"; handleBack passes getViewTag() when asking to be
     * removed.
     */
    public CompassFragment(){
        GAME_VIEW_TAG = "compass";
    }

    /**
     * Only this factory attaches compassListener; an instance made by the no-arg constructor alone
     * keeps it null, which the start button tolerates.
     */
    public static CompassFragment newInstance(OnCompassFragmentListener compassListener){
        CompassFragment fragment = new CompassFragment();
        fragment.compassListener = compassListener;
        return fragment;
    }

    @Override
    public void afterDisappear() {
        super.afterDisappear();
    }

    /**
     * The entrance is run by playAppear on bacView and compassBacLayout, and null is returned as
     * the Animation.
     */
    @Override
    protected Animation appearAnimation() {
        if (appearListener != null) {
            appearListener.onAppearStateChanged(false, true);
        }
        playAppear(bacView, compassBacLayout, null,true, null);
        return null;
    }

    /**
     * The backdrop is cleared before the exit animation so the tint does not stay behind during
     * it.
     */
    @Override
    protected void beforeDisappearAnimation() {
        super.beforeDisappearAnimation();
        if (appearListener != null) {
            appearListener.onAppearStateChanged(true, true);
        }
        bacView.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    /**
     * Returns early until init has built the view. If setParameters gave no CompassParams, a fresh
     * one holding only the current GPS position is made. The place name is written into infoText,
     * but the view is set GONE in every case.
     */
    @Override
    protected void getData() {
        super.getData();
        if (rootView == null) {
            return;
        }
        if(navInfo==null) {
            navInfo = new CompassParams();
            //置位自己当前位置
            navInfo.myLocation = getMyGps();
        }

        if(TextUtils.isEmpty(navInfo.placeName)){
            infoText.setText("");
        }else {
            infoText.setText(navInfo.placeName);
        }
        infoText.setVisibility(View.GONE);
    }

    /**
     * The top bar back icon is hidden; this screen closes through its own back image instead.
     */
    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        return mTopBarInfo;
    }

    /**
     * If the base class does not consume back and an appear listener exists, clears the backdrop
     * and asks for this fragment's removal by tag, returning true; otherwise returns false.
     */
    @Override
    public boolean handleBack() {
        if (!super.handleBack()) {
            if (mFragmentAppearListener != null) {
                bacView.setBackgroundColor(getResources().getColor(R.color.transparent));
                mFragmentAppearListener.requestDisappear(getViewTag(), true);
                return true;
            }
        }
        return false;
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_compass_layout, container, false);
        bacRootLayout = rootView.findViewById(R.id.rootViewBacRl);
        bacView =  rootView.findViewById(R.id.bacView);
        compassBacLayout = rootView.findViewById(R.id.compass_bac);
        bacImageView = rootView.findViewById(R.id.bacIv);
        targetArrowView = rootView.findViewById(R.id.target_arrow);
        back = rootView.findViewById(R.id.iv_back);

        wholeCompassLayout = rootView.findViewById(R.id.whole_compass);
        compassViewLayout = rootView.findViewById(R.id.compass_view);
        compassTextLayout = rootView.findViewById(R.id.compass_text_view_rl);
        distanceText = rootView.findViewById(R.id.distance_text);
        infoText = rootView.findViewById(R.id.text_info);
        unitText = rootView.findViewById(R.id.unit_text);

        startButton = rootView.findViewById(R.id.start_btn);

        tipGoView = rootView.findViewById(R.id.tv_tip_go);
        // Hidden until onTargeAngleChange finds the distance within navInfo.arrivalDistance.
        tipGoView.setVisibility(View.INVISIBLE);
        tipGoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(mActivity).playSound(22);
                // Without a listener from the third setParameters value the tap only plays the
                // sound and the screen stays open.
                if (locationSelectListener != null) {
                    locationSelectListener.onLocationSelected(locationTask);
                    disappear();
                }
            }
        });

        compassImage = rootView.findViewById(R.id.compass_image);

        // Visibility follows the trip config. Example: direction off and distance on hides the
        // whole compass and enlarges the text block 1.5 times; both off make the text GONE.
        // INVISIBLE keeps the layout space, GONE drops it.
        if (getTrip() != null) {
            boolean isShowDirection = getTrip().getTripConfigBean().getShowDirection();
            boolean isShowDistance = getTrip().getTripConfigBean().getShowDistance();
            boolean isPermitNav = getTrip().getTripConfigBean().getPermitNav();

            if (isShowDirection) {
                wholeCompassLayout.setVisibility(View.VISIBLE);
                compassTextLayout.setScaleX(1f);
                compassTextLayout.setScaleY(1f);
                if (isShowDistance) {
                    compassTextLayout.setVisibility(View.VISIBLE);
                } else {
                    compassTextLayout.setVisibility(View.INVISIBLE);
                }

            } else {
                wholeCompassLayout.setVisibility(View.GONE);
                if (isShowDistance) {
                    compassTextLayout.setScaleX(1.5f);
                    compassTextLayout.setScaleY(1.5f);
                    compassTextLayout.setVisibility(View.VISIBLE);
                } else {
                    compassTextLayout.setScaleX(1f);
                    compassTextLayout.setScaleY(1f);
                    compassTextLayout.setVisibility(View.GONE);
                }
            }
            // Navigation is offered only when the trip permits it; INVISIBLE keeps the button's
            // place in the layout.
            if (isPermitNav) {
                startButton.setVisibility(View.VISIBLE);
            } else {
                startButton.setVisibility(View.INVISIBLE);
            }
        }


        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each map app is detected by its package name.
                boolean isInstallGaoDeMap = CommonUtil.checkMapAppsIsExist(mActivity, "com.autonavi.minimap");
                boolean isInstallBaiduMap = CommonUtil.checkMapAppsIsExist(mActivity, "com.baidu.BaiduMap");
                boolean isInstallTencentMap = CommonUtil.checkMapAppsIsExist(mActivity, "com.tencent.map");
                // With no map app the destination goes to compassListener; otherwise a bottom
                // popup lists only the installed apps.
                if (!isInstallGaoDeMap && !isInstallBaiduMap && !isInstallTencentMap) {
                    if (compassListener != null) {
                        compassListener.onRequestNavigation(navInfo.destination);
                    }
                } else {
                    //启动第三方地图
                    mapPopup = new XPopup.Builder(mActivity)
                            .dismissOnBackPressed(true)
                            .dismissOnTouchOutside(true)
                            .asCustom(new XpopupBottomChooseMap(mActivity, isInstallGaoDeMap, isInstallBaiduMap, isInstallTencentMap, new XpopupBottomChooseMap.OnTipClickListener() {
                                // The three map callbacks share one pattern: toast and stop if
                                // navInfo or myLocation is null, else open the app from myLocation
                                // to navInfo.destination with localized labels. The destination
                                // itself is not null-checked.
                                @Override
                                public void onGaodeMapClick() {
                                    if (navInfo == null) {
                                        ToastHelper.show(getString(R.string.navigation_info_empty));
                                        return;
                                    }
                                    LatLng st = navInfo.myLocation;
                                    if (st == null) {
                                        ToastHelper.show(getString(R.string.location_info_empty));
                                        return;
                                    }
                                    CommonUtil.openGaoDeNavi(mActivity,
                                            st.latitude, st.longitude, getString(R.string.my_location),
                                            navInfo.destination.latitude, navInfo.destination.longitude, getString(R.string.destination));
                                }

                                @Override
                                public void onBaiduMapClick() {
                                    if (navInfo == null) {
                                        ToastHelper.show(getString(R.string.navigation_info_empty));
                                        return;
                                    }
                                    LatLng st = navInfo.myLocation;
                                    if (st == null) {
                                        ToastHelper.show(getString(R.string.location_info_empty));
                                        return;
                                    }
                                    CommonUtil.openBaiDuNavi(mActivity, st.latitude, st.longitude, getString(R.string.my_location),
                                            navInfo.destination.latitude, navInfo.destination.longitude, getString(R.string.destination));
                                }

                                @Override
                                public void onTxMapClick() {
                                    if (navInfo == null) {
                                        ToastHelper.show(getString(R.string.navigation_info_empty));
                                        return;
                                    }
                                    LatLng st = navInfo.myLocation;
                                    if (st == null) {
                                        ToastHelper.show(getString(R.string.location_info_empty));
                                        return;
                                    }
                                    CommonUtil.openTencentMap(mActivity,
                                            st.latitude, st.longitude, getString(R.string.my_location),
                                            navInfo.destination.latitude, navInfo.destination.longitude, getString(R.string.destination));
                                }

                                @Override
                                public void onCancelClick() {

                                }
                            }))
                            .show();
                }
            }
        });

        // Opens the help screen by its tag "compass_help" through the appear listener.
        TextView help = rootView.findViewById(R.id.tv_compass_help);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragmentAppearListener != null) {
                    mFragmentAppearListener.requestAppear("compass_help", true, false);
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disappear();
            }
        });

        //初始化点击提示动画
        tipAnimation = AnimationHelper.createPulseSetAnimation();


        //设置皮肤样式
        SkinBean skinBean = SkinResourceLoader.getSkinBean();

        // Sizing example for a 1080 px width: compassHeight = (int)(1080 × 1.4347) = 1549. With a
        // 2400 px screen the cap is 2160, so 1549 is kept, then 60 dp is added (180 px at density
        // 3) and the status bar height is subtracted (say 72 px), giving a background height of
        // 1657.
        int compassWidth = ScreenUtils.getScreenWidth();
        int compassHeight = (int) (compassWidth * 1.4347);
        int compassBacLayoutHeight = (int) Math.min(compassHeight, ScreenUtils.getScreenHeight() * 0.9)
                + DensityUtil.dp2px(mActivity, 60f) - BarUtils.getStatusBarHeight();
        //背景指南针根布局尺寸设置
        ViewSizeUtil.setSize(compassBacLayout, compassWidth, compassBacLayoutHeight);

        ViewSizeUtil.setSize(bacImageView, compassWidth, compassHeight);
        SkinResourceLoader.loadBackground(bacImageView, skinBean.getMapUi().getCompassUi().getBacImagePath());

        // The arrow is square, taking the smaller of 92% of the width and 70% of the background
        // height. Continuing the example: min(993, 1159) = 993. The dial and text block take 80%
        // of that, 794 px, so they sit inside the arrow ring.
        int targetWidth = Math.min((int)(compassWidth * 0.92), (int) (compassBacLayoutHeight * 0.7));
        int targetHeight = Math.min((int)(compassWidth * 0.92), (int) (compassBacLayoutHeight * 0.7));
        int contentWidth = (int) (targetWidth * 0.80); // 内容宽度，可以根据指南针图片的比例来调整
        int contentHeight = (int) (targetHeight * 0.80);

        //中间动态指示项尺寸设置
        ViewSizeUtil.setSize(targetArrowView, targetWidth, targetHeight);

        //中间指南针尺寸设置
        ViewSizeUtil.setSize(compassImage, contentWidth, contentHeight);

        //中间文字框尺寸设置
        ViewSizeUtil.setSize(compassTextLayout, contentWidth, contentHeight);

        // Button sizes use the screen width capped at 834 dp, so they stop growing on wide
        // screens. At 1080 px and density 3 the cap is 2502, so the base stays 1080: help and
        // start get 172 × 74 (height ratio 0.433), and back gets a square of 86.
        ViewSizeUtil.setSize(help, (int)(Math.min(compassWidth, DensityUtil.dp2px(mActivity, 834f)) * 0.16), (int)(Math.min(compassWidth, DensityUtil.dp2px(mActivity, 834f)) * 0.16 * 0.433));

        ViewSizeUtil.setSize(back, (int)(Math.min(compassWidth, DensityUtil.dp2px(mActivity, 834f)) * 0.08), (int)(Math.min(compassWidth, DensityUtil.dp2px(mActivity, 834f)) * 0.08));

        ViewSizeUtil.setSize(startButton, (int)(Math.min(compassWidth, DensityUtil.dp2px(mActivity, 834f)) * 0.16), (int)(Math.min(compassWidth, DensityUtil.dp2px(mActivity, 834f)) * 0.16 * 0.433));

        SkinResourceLoader.loadBackground(help, skinBean.getMapUi().getCompassUi().getHelpIconPath());
        SkinResourceLoader.loadImage(back, skinBean.getMapUi().getCompassUi().getCloseIconPath());
        SkinResourceLoader.loadImage(targetArrowView, skinBean.getMapUi().getCompassUi().getTargetDirectionImagePath());
        SkinResourceLoader.loadImage(compassImage, skinBean.getMapUi().getCompassUi().getCompassImagePath());
        SkinResourceLoader.loadBackground(startButton, skinBean.getMapUi().getCompassUi().getNavigationIconPath());

        SkinResourceLoader.setTextStyle(infoText, skinBean.getMapUi().getCompassUi().getPlaceText().getTextType(), skinBean.getMapUi().getCompassUi().getPlaceText().getTextColor());
        SkinResourceLoader.setTextStyle((TextView)rootView.findViewById(R.id.targetTv), skinBean.getMapUi().getCompassUi().getDestinationText().getTextType(), skinBean.getMapUi().getCompassUi().getDestinationText().getTextColor());
        SkinResourceLoader.setTextStyle(distanceText, skinBean.getMapUi().getCompassUi().getDistanceText().getTextType(), skinBean.getMapUi().getCompassUi().getDistanceText().getTextColor());
        SkinResourceLoader.setTextStyle(unitText, skinBean.getMapUi().getCompassUi().getUnitText().getTextType(), skinBean.getMapUi().getCompassUi().getUnitText().getTextColor());
        // The arrival tip reuses the location card's receive button image.
        SkinResourceLoader.loadBackground(tipGoView, skinBean.getMapUi().getLocationCardUi().getReceiveBtn().getReceiveBtnEnableImagePath());


        return rootView;
    }

    /**
     * Called by the sensor manager on an error; only the arrival tip is hidden, and the dial and
     * arrow keep their last rotation.
     */
    @Override
    public void onCompassInfoError() {
        //隐藏到达提示
        tipGoView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Dismisses the map popup only if it is showing. The player, volume and executor are released
     * only when held.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapPopup != null && mapPopup.isShow()) {
            mapPopup.dismiss();
            mapPopup = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer = null;
        }
        if(audioManager!=null){
            //恢复音量
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND);
        }
        //释放执行线程资源
        if(scheduledExecutor!=null){
            scheduledExecutor.shutdown();
        }
    }

    /**
     * Type 2 closes this screen; other types only reach the base handler.
     */
    @Override
    public void onHelpClick(int type) {
        super.onHelpClick(type);
        if (type == 2) {
            disappear();
        }
    }

    /**
     * The correction factor compares the heading with the last target angle. Example: angle −30
     * and lastTargetAngle 90 give a difference of 60, corrected to |180 − 60| = 120, so the factor
     * is 0.667. It is 1 when the angles match and 0 when they differ by 180.
     */
    @Override
    public void onMyAngleChange(float angle) {
        //真实方向角度
        float absAngle = Math.abs(angle);
        //实际角度偏差
        float realDifference = Math.abs(lastTargetAngle - absAngle);
        //补正后的实际角度偏差
        float realCorrectDifference = Math.abs(180 - Math.abs(realDifference));
        //角度修正系数
        angleFactor = realCorrectDifference / 180;

        // The whole compass turns from the previous heading to the new one over 200 ms, pivoting
        // on its centre, and fillAfter keeps the final rotation in place until the next update.
        RotateAnimation animation = new RotateAnimation(lastMyAngle, angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);  //动画持续加载时间
        animation.setFillAfter(true); //动画结束后保持
        if(wholeCompassLayout!=null) {
            wholeCompassLayout.startAnimation(animation);
        }
        lastMyAngle = angle;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sensors stop while the screen is paused, and the listener is dropped so no callbacks
        // reach a hidden view.
        CompassSensorManager.getInstance().stop();
        CompassSensorManager.getInstance().setOnCompassAngleChangeListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers on each resume, so readings resume after every pause.
        CompassSensorManager.getInstance().start();
        CompassSensorManager.getInstance().setOnCompassAngleChangeListener(this);
    }

    /**
     * The first argument is used as the distance and the second as the arrow angle. The arrow
     * animates from lastTargetAngle in the same 200 ms way. StringUtils.formatDistance returns the
     * value in [0] and the unit in [1]. navInfo must already exist, from setParameters or getData.
     */
    @Override
    public void onTargeAngleChange(int useLocation, float targetAngle) {
        this.targetAngle = useLocation;
        RotateAnimation animation = new RotateAnimation(lastTargetAngle, targetAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);  //动画持续加载时间
        animation.setFillAfter(true); //动画结束后保持
        targetArrowView.startAnimation(animation);
        lastTargetAngle = targetAngle;
        //刷新目标位置状态
        String[] s = StringUtils.formatDistance(useLocation);
        // Below 10 the number is replaced by "<" plus the less_than_10m text, while the unit still
        // comes from formatDistance.
        if (useLocation < 10) {
            distanceText.setText("<" + getContext().getString(R.string.less_than_10m, 10));
        } else {
            distanceText.setText(s[0]);
        }
        unitText.setText(s[1]);
        // Example with arrivalDistance 50: a distance of 30 shows the tip and restarts the pulse
        // on every update; a distance of 80 hides it and cancels a pulse that has started.
        if (navInfo.arrivalDistance < useLocation) {
            tipGoView.setVisibility(View.INVISIBLE);
            if (tipAnimation != null && tipAnimation.hasStarted()) {
                tipAnimation.cancel();
            }
        } else {
            tipGoView.setVisibility(View.VISIBLE);
            if (tipAnimation != null) {
                tipGoView.startAnimation(tipAnimation);
            }
        }
    }

    /**
     * Stores the handler notified around appear and disappear; setting null turns those notices
     * off.
     */
    public void setOnIntercomAppearListener(AppearStateHandler listener) {
        appearListener = listener;
    }

    /**
     * The values are positional: CompassParams, then LocationTaskBean, then
     * OnLocationSelectListener. Fields whose values are not passed keep what they held, and a
     * value of the wrong type fails the cast with a ClassCastException.
     */
    @Override
    public void setParameters(Object... values) {
        if (values.length > 0) {
            navInfo = (CompassParams) values[0];
        }
        if (values.length > 1) {
            locationTask = (LocationTaskBean) values[1];
        }
        if (values.length > 2) {
            locationSelectListener = (OnLocationSelectListener) values[2];
        }
    }

    /**
     * Ignored until init has built the view. navInfo must be non-null here. The new position is
     * stored in the shared params, which are then handed back to the sensor manager.
     */
    public void updateMyLocation(LatLng myLocation) {
        if (rootView != null) {
            navInfo.myLocation = myLocation;
            CompassSensorManager.getInstance().updateParams(navInfo);
        }
    }
}
