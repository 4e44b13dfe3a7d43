/*
 * Shows a task compass: the device's compass heading turns the whole dial, and an arrow turns
 * toward a target coordinate with the straight-line distance to it. Accelerometer and magnetometer
 * readings come in through onSensorChanged, which drives getValue while the fragment is resumed;
 * location updates drive angleFromCoordinate through updateMyLocation. The target and current
 * position live in mInfo, which setParameters supplies or getData creates from the device GPS, so
 * init and getData must run before location updates have any effect. The navigation button opens a
 * chooser for installed map apps, or else hands the target to the listener.
 */
package cn.com.elnetor.app.mftg.view.game.fragment;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.view.XpopupBottomChooseMap;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;

import compass.LocationInfo;

import com.lxj.xpopup.XPopup;

/**
 * 任务罗盘
 */
public class TaskCompassFragment extends BaseGameFragment implements SensorEventListener {

    private ImageView iv_back, target_arrow, bacIv;
    private RelativeLayout whole_compass, compass_bac;
    private RelativeLayout compass_view;
    private RelativeLayout compass_text_view_rl;
    private TextView distance_text, locationDes, unit_text;
    private Button start_btn;

    private SensorManager mSensorManager;
    /**
     * Last heading angle of the dial in degrees, kept in (-360, 0]; each new dial animation starts
     * from it so the dial turns smoothly instead of snapping back to zero.
     */
    private float currentDegree = 0f;
    /**
     * Last bearing given to the target arrow, in [0, 360); it is the start angle of the next arrow
     * animation.
     */
    private float currentDestinationDegree = 0f;
    /**
     * Working buffers for SensorManager, allocated in onResume with sizes 3, 3, 9 and 3
     * (orientation, accelerometer, rotation matrix, magnetometer).
     */
    private float[] values, gravity, rotationMatrix, geomagnetic;
    private ImageView compass_image;
    //请求导航的回调
    private OnCompassFragmentListener mListener;
    //目标经纬度
    private LocationInfo mInfo;

    private RelativeLayout rootViewBacRl;

    public TaskCompassFragment() {
        super();
        GAME_VIEW_TAG = "task_compass";
    }

    /**
     * The listener is stored on the instance, not in arguments; it is only used when no supported
     * map app is installed.
     */
    public static TaskCompassFragment newInstance(OnCompassFragmentListener listener) {
        TaskCompassFragment fragment = new TaskCompassFragment();
        fragment.mListener = listener;
        return fragment;
    }

    /**
     * 根据经纬度计算角度
     */
    private void angleFromCoordinate() {
        // Relies on mInfo already being set; without both ends there is neither a bearing nor a
        // distance, so the arrow and text keep their last values.
        if (mInfo.currentLocation == null || mInfo.targetLocation == null) {
            return;
        }
        double angle = getRotate(mInfo.currentLocation, mInfo.targetLocation);

        // getRotate returns (-180, 180]; adding 360 to negatives maps it onto [0, 360), e.g. -135
        // becomes 225.
        if (angle < 0) {
            angle = angle + 360;
        }

        // Truncated to whole metres, so 9.8 m counts as 9 and takes the "less than" branch below.
        int distance = (int) AMapUtils.calculateLineDistance(mInfo.currentLocation, mInfo.targetLocation);
        String[] s = StringUtils.formatDistance(distance);
        // Under 10 m the number from formatDistance is replaced by "<" and the formatted string,
        // but the unit from s[1] is still shown.
        if (distance < 10) {
//            距离目的地<10m
            distance_text.setText("<" + getContext().getString(R.string.less_than_10m, 10));
        } else {
            distance_text.setText(s[0]);
        }
        unit_text.setText(s[1]);
        targetArrowChange((float) angle);
    }

    /**
     * Treats latitude and longitude as flat x/y axes and returns the bearing in degrees clockwise
     * from north: atan2(dLon, dLat). Due east (dLat 0, dLon > 0) gives 90, due south gives 180,
     * south-west (-1, -1) gives -135.
     */
    private float getRotate(LatLng currentLocation, LatLng targetLocation) {
        if (currentLocation == null || targetLocation == null) {
            return 0;
        }

        double x = currentLocation.latitude;
        double y = currentLocation.longitude;
        double x1 = targetLocation.latitude;
        double y1 = targetLocation.longitude;
        return (float) (Math.atan2(y1 - y, x1 - x) / Math.PI * 180f);
    }

    /**
     * Turns the latest gravity and magnetic readings into a rotation matrix, then into an azimuth
     * in radians (values[0], -π..π), and rotates the dial the opposite way so its north mark keeps
     * pointing north.
     */
    private void getValue() {
        SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
        SensorManager.getOrientation(rotationMatrix, values);
        int degree = (int) Math.toDegrees(values[0]);

        // Negates the heading into (-360, 0]: a heading of 90 gives -90, a heading of -90 (west)
        // gives -(360 - 90) = -270, and 0 stays 0.
        degree = degree < 0 ? -1 * (360 + (degree)) : -1 * degree;

        // Pivot at the view's centre (0.5 of its own width and height); fillAfter keeps the final
        // angle on screen, since a view animation does not change the view's own rotation.
        RotateAnimation ra = new RotateAnimation(currentDegree, degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(200);
        ra.setFillAfter(true);
        if (whole_compass != null) {
            whole_compass.startAnimation(ra);
        }
        // Saved after starting the animation so the next reading animates from where this one
        // ends.
        currentDegree = degree;
    }

    /**
     * Rotates the target arrow from the last bearing to the new one about its centre over 200 ms,
     * the same way the dial is turned.
     */
    private void targetArrowChange(float degree) {

        RotateAnimation ra = new RotateAnimation(currentDestinationDegree, degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(200);
        ra.setFillAfter(true);
        target_arrow.startAnimation(ra);
        currentDestinationDegree = degree;//指南针的偏转角度;
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
        return mTopBarInfo;
    }

    @Override
    public boolean handleBack() {
        // Whatever the base class decides, back is reported as handled; when the base did not
        // consume it, the dim backdrop is cleared and the fragment closes itself.
        boolean handle = super.handleBack();
        if (!handle) {
            rootViewBacRl.setBackgroundColor(getResources().getColor(R.color.transparent));
            disappear();
            return true;
        }
        return true;
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle state) {
        rootView = inflater.inflate(R.layout.fragment_task_compass, container, false);
        rootViewBacRl = rootView.findViewById(R.id.rootViewBacRl);
        iv_back = rootView.findViewById(R.id.iv_back);
        target_arrow = rootView.findViewById(R.id.target_arrow);
        compass_bac = rootView.findViewById(R.id.compass_bac);
        bacIv = rootView.findViewById(R.id.bacIv);
        whole_compass = rootView.findViewById(R.id.whole_compass);
        compass_view = rootView.findViewById(R.id.compass_view);
        compass_text_view_rl = rootView.findViewById(R.id.compass_text_view_rl);
        distance_text = rootView.findViewById(R.id.distance_text);
        locationDes = rootView.findViewById(R.id.text_info);
        unit_text = rootView.findViewById(R.id.unit_text);
        start_btn = rootView.findViewById(R.id.start_btn);
        mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        compass_image = rootView.findViewById(R.id.compass_image);
        // Layout by trip config: with direction on, the dial is shown and the distance block is at
        // normal scale, hidden with INVISIBLE so it keeps its space; with direction off, the dial
        // is GONE and the distance block, if shown, is enlarged 1.5 times to fill the area.
        if (getTrip() != null) {
            boolean showDirection = getTrip().getTripConfigBean().getShowDirection();
            boolean showDistance = getTrip().getTripConfigBean().getShowDistance();
            boolean permitNav = getTrip().getTripConfigBean().getPermitNav();
            if (showDirection) {
                whole_compass.setVisibility(View.VISIBLE);
                compass_text_view_rl.setScaleX(1f);
                compass_text_view_rl.setScaleY(1f);
                if (showDistance) {
                    compass_text_view_rl.setVisibility(View.VISIBLE);
                } else {
                    compass_text_view_rl.setVisibility(View.INVISIBLE);
                }
            } else {
                whole_compass.setVisibility(View.GONE);
                if (showDistance) {
                    compass_text_view_rl.setScaleX(1.5f);
                    compass_text_view_rl.setScaleY(1.5f);
                    compass_text_view_rl.setVisibility(View.VISIBLE);
                } else {
                    compass_text_view_rl.setScaleX(1f);
                    compass_text_view_rl.setScaleY(1f);
                    compass_text_view_rl.setVisibility(View.GONE);
                }
            }
            // INVISIBLE rather than GONE keeps the button's slot in the layout when navigation is
            // not permitted.
            start_btn.setVisibility(permitNav ? View.VISIBLE : View.INVISIBLE);

        }
        TextView help_icon = rootView.findViewById(R.id.tv_compass_help);
        help_icon.setOnClickListener(v -> {
            if (mFragmentAppearListener != null) {
                mFragmentAppearListener.requestAppear("compass_help", true, false);
            }
        });


        iv_back.setOnClickListener(v -> {
            disappear();
        });


        start_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks the package names of three map apps; any that is installed gets an entry
                // in the chooser.
                boolean gaoDeMapExist = CommonUtil.checkMapAppsIsExist(mActivity, "com.autonavi.minimap");
                boolean baiduMapExist = CommonUtil.checkMapAppsIsExist(mActivity, "com.baidu.BaiduMap");
                boolean txMapExist = CommonUtil.checkMapAppsIsExist(mActivity, "com.tencent.map");

                if (gaoDeMapExist || baiduMapExist || txMapExist) {
                    new XPopup.Builder(mActivity).isDestroyOnDismiss(true).isViewMode(true)
                            .asCustom(new XpopupBottomChooseMap(mActivity, gaoDeMapExist, baiduMapExist, txMapExist, new XpopupBottomChooseMap.OnTipClickListener() {
                                @Override
                                public void onCancelClick() {

                                }

                                @Override
                                public void onBaiduMapClick() {
                                    // Each map choice checks the target first and then the current
                                    // position, showing a toast and stopping if either is missing.
                                    if (mInfo == null || mInfo.targetLocation == null) {
                                        ToastHelper.showCenterToast(getString(R.string.navigation_info_empty));
                                        return;
                                    }
                                    LatLng currentLocation = mInfo.currentLocation;
                                    if (currentLocation == null) {
                                        ToastHelper.showCenterToast(getString(R.string.location_info_empty));
                                        return;
                                    }
                                    CommonUtil.openBaiDuNavi(mActivity, currentLocation.latitude, currentLocation.longitude
                                            , getString(R.string.my_location),
                                            mInfo.targetLocation.latitude, mInfo.targetLocation.longitude,
                                            mInfo.targetAddress);
                                }

                                @Override
                                public void onGaodeMapClick() {
                                    if (mInfo == null || mInfo.targetLocation == null) {
                                        ToastHelper.showCenterToast(getString(R.string.navigation_info_empty));
                                        return;
                                    }
                                    LatLng currentLocation = mInfo.currentLocation;
                                    if (currentLocation == null) {
                                        ToastHelper.showCenterToast(getString(R.string.location_info_empty));
                                        return;
                                    }
                                    CommonUtil.openGaoDeNavi(mActivity, currentLocation.latitude
                                            , currentLocation.longitude,
                                            getString(R.string.my_location),
                                            mInfo.targetLocation.latitude, mInfo.targetLocation.longitude,
                                            mInfo.targetAddress);
                                }

                                @Override
                                public void onTxMapClick() {

                                    if (mInfo == null || mInfo.targetLocation == null) {
                                        ToastHelper.showCenterToast(getString(R.string.navigation_info_empty));
                                        return;
                                    }
                                    LatLng currentLocation = mInfo.currentLocation;
                                    if (currentLocation == null) {
                                        ToastHelper.showCenterToast(getString(R.string.location_info_empty));
                                        return;
                                    }
                                    CommonUtil.openTencentMap(mActivity,
                                            currentLocation.latitude
                                            , currentLocation.longitude,
                                            getString(R.string.my_location),
                                            mInfo.targetLocation.latitude
                                            , mInfo.targetLocation.longitude,
                                            mInfo.targetAddress);
                                }
                            })).show();


                    return;
                }
                // Reached only when none of the three map apps is installed: the target is passed
                // to the listener, and nothing happens if no listener was given.
                if (mListener != null) {
                    mListener.onRequestNavigation(mInfo.targetLocation);
                }

            }
        });

        SkinBean pageSkinBean = SkinResourceLoader.getSkinBean();
        // Title area height: 60 dp minus the status bar, e.g. 180 px - 72 px = 108 px at density
        // 3.
        int topTitleHeight = DensityUtil.dp2px(mActivity, 60f) - BarUtils.getStatusBarHeight();
        int screenWidth = ScreenUtils.getScreenWidth();
        // The background keeps a fixed height-to-width ratio: a 1080 px wide screen gives 1549 px.
        int bacImageHeight = (int) (1.4347 * screenWidth);
        // 罗盘区域高度 = 背景图高度(不超过屏幕高度的90%) + 顶部标题高度
        int compass_height = (int) Math.min(bacImageHeight, ScreenUtils.getScreenHeight() * 0.90) + topTitleHeight;
        ViewSizeUtil.setSize(compass_bac, screenWidth, compass_height);

        ViewSizeUtil.setSize(bacIv, screenWidth, bacImageHeight);
        SkinResourceLoader.setSkinBackground(bacIv, pageSkinBean.getMapUi().getCompassUi().getBacImagePath());

        // Arrow side is the smaller of 92% of the width and 70% of the area height: min(993, 1159)
        // = 993 px in the example, and the dial and text block take 80% of that (794 px).
        int sideLength = (int) (screenWidth * 0.92);
        int sideHeight = (int) (compass_height * 0.70);
        int arrowSideLength = Math.min(sideLength, sideHeight);
        int compass_image_view_width = (int) (arrowSideLength * 0.8);
        ViewSizeUtil.setSize(target_arrow, arrowSideLength, arrowSideLength);

        ViewSizeUtil.setSize(compass_image, compass_image_view_width, compass_image_view_width);


        ViewSizeUtil.setSize(compass_text_view_rl, compass_image_view_width, compass_image_view_width);

        // Icon sizes scale with the screen width capped at 834 dp; on a 1080 px phone the help and
        // navigation buttons are 172 x 74 px and the close icon 86 x 86 px.
        ViewSizeUtil.setSize(help_icon, (int) (Math.min(screenWidth, DensityUtil.dp2px(mActivity, 834f)) * 0.16),
                (int) (Math.min(screenWidth, DensityUtil.dp2px(mActivity, 834f)) * 0.16 * 0.433));

        ViewSizeUtil.setSize(iv_back, (int) (Math.min(screenWidth, DensityUtil.dp2px(mActivity, 834f)) * 0.08),
                (int) (Math.min(screenWidth, DensityUtil.dp2px(mActivity, 834f)) * 0.08));

        ViewSizeUtil.setSize(start_btn, (int) (Math.min(screenWidth, DensityUtil.dp2px(mActivity, 834f)) * 0.16),
                (int) (Math.min(screenWidth, DensityUtil.dp2px(mActivity, 834f)) * 0.16 * 0.433));


        SkinResourceLoader.setSkinBackground(compass_bac, pageSkinBean.getMapUi().getCompassUi().getBacImagePath());
        SkinResourceLoader.setSkinBackground(help_icon, pageSkinBean.getMapUi().getCompassUi().getHelpIconPath());
        SkinResourceLoader.setSkinImage(iv_back, pageSkinBean.getMapUi().getCompassUi().getCloseIconPath());

        SkinResourceLoader.setSkinImage(target_arrow, pageSkinBean.getMapUi().getCompassUi().getTargetDirectionImagePath());

        SkinResourceLoader.setSkinImage(compass_image, pageSkinBean.getMapUi().getCompassUi().getCompassImagePath());
        SkinResourceLoader.setSkinBackground(start_btn, pageSkinBean.getMapUi().getCompassUi().getNavigationIconPath());

        SkinResourceLoader.applySkinTextStyle(locationDes, pageSkinBean.getMapUi().getCompassUi().getPlaceText().getTextType(), pageSkinBean.getMapUi().getCompassUi().getPlaceText().getTextColor());
        SkinResourceLoader.applySkinTextStyle((TextView) rootView.findViewById(R.id.targetTv), pageSkinBean.getMapUi().getCompassUi().getDestinationText().getTextType(), pageSkinBean.getMapUi().getCompassUi().getDestinationText().getTextColor());
        SkinResourceLoader.applySkinTextStyle(distance_text, pageSkinBean.getMapUi().getCompassUi().getDistanceText().getTextType(), pageSkinBean.getMapUi().getCompassUi().getDistanceText().getTextColor());

        SkinResourceLoader.applySkinTextStyle(unit_text, pageSkinBean.getMapUi().getCompassUi().getUnitText().getTextType(), pageSkinBean.getMapUi().getCompassUi().getUnitText().getTextColor());
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops sensor delivery while paused so the dial is not animated off screen.
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }


    }

    /**
     * Re-registers both sensors on every resume; a missing sensor is skipped, and without both the
     * dial has nothing to combine.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        }
        Sensor magneticSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor accelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (magneticSensor != null) {
            mSensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        if (accelerometerSensor != null) {
            mSensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        // Fresh buffers on each resume, so stale readings from before the pause are not mixed into
        // the first new computation.
        values = new float[3];
        gravity = new float[3];
        rotationMatrix = new float[9];
        geomagnetic = new float[3];
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Magnetic readings are only stored; the dial is recomputed on accelerometer events, which
        // pairs each new gravity reading with the latest magnetic one.
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values;
        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravity = event.values;
            getValue();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void afterDisappear() {
        super.afterDisappear();
    }

    @Override
    protected void beforeDisappearAnimation() {
        super.beforeDisappearAnimation();
        // Clears the 50% dim backdrop before the exit animation so it does not linger while the
        // content slides away.
        rootViewBacRl.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();
        // The dim backdrop is applied only after the enter animation has finished.
        rootViewBacRl.setBackgroundColor(getResources().getColor(R.color.black_50));
    }

    /**
     * 更新实时定位信息
     *
     * @param currentLocation 当前位置
     */
    public void updateMyLocation(LatLng currentLocation) {
        // Location updates that arrive before the view exists are dropped; after that they need
        // mInfo, which getData or setParameters provides.
        if (rootView == null) {
            return;
        }
        mInfo.currentLocation = currentLocation;
        angleFromCoordinate();
    }

    @Override
    protected void getData() {
        // Runs after the base class; before init has built rootView it does nothing.
        super.getData();
        if (rootView == null) {
            return;
        }
        // Without parameters from setParameters, a LocationInfo is created with only the GPS
        // position, so the target stays null until one is supplied.
        if (mInfo == null) {
            mInfo = new LocationInfo();
            mInfo.currentLocation = getMyGps();
        }
        if (TextUtils.isEmpty(mInfo.targetAddress)) {
            locationDes.setText("");
        } else {
            locationDes.setText(mInfo.targetAddress);
        }
        // The place text is filled but always hidden.
        locationDes.setVisibility(View.GONE);
    }

    @Override
    public void setParameters(Object... args) {
        // Only the first argument is used, as the LocationInfo carrying the target; an empty call
        // leaves mInfo unchanged.
        if (args.length > 0) {
            mInfo = (LocationInfo) args[0];
        }
    }


}
