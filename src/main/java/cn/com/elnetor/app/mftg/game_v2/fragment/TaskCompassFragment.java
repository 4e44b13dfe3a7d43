/*
 * Shows a full-screen compass that turns with the device heading, with an arrow aimed at a target
 * point, the distance to that point, and a button that hands the route to an installed map app.
 * Magnetometer and accelerometer readings arrive in onSensorChanged and are combined in getValue
 * into an azimuth that rotates the compass layout. Location updates come in through
 * updateMyLocation, which recomputes bearing and distance and turns the target arrow. Both
 * rotations animate from the last angle stored in currentRotation and currentArrowRotation. The
 * target data in navigationInfo comes from setParameters or is built in getData, and onResume
 * allocates the sensor work arrays before readings are handled.
 */
package cn.com.elnetor.app.mftg.game_v2.fragment;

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
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.XpopupBottomChooseMap;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.TopBarInfo;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;

import com.lxj.xpopup.XPopup;

import model.CompassParams;

import listener.AppearStateHandler;

/**
 * Registers itself as the sensor listener, so the same instance receives both magnetic and
 * accelerometer events and must be unregistered in onPause.
 */
public class TaskCompassFragment extends BaseGameFragment implements SensorEventListener {
    private ImageView iv_back, compassBacImage,targetArrowImage;
    private RelativeLayout compassViewLayout,compassTextLayout, compassBacLayout, wholeCompassLayout, rootViewBacLayout;
    private View backgroundView;
    private TextView distanceText,unitText, infoText;
    private SensorManager sensorManager;
    private Button startButton;
    private CompassParams navigationInfo;
    private ImageView compassImage;
    private OnCompassFragmentListener compassListener;
    /**
     * Last target angle of the compass rotation; view animations leave the view's own rotation
     * unchanged, so the next animation has to start from this stored value.
     */
    private float currentRotation = 0;
    /**
     * Last target angle of the arrow rotation, kept for the same reason as currentRotation.
     */
    private float currentArrowRotation = 0;

    /**
     * Receives appear and disappear notifications when the compass shows and hides.
     */
    private AppearStateHandler intercomAppearListener;

    @Override
    public void setParameters(Object... objs) {
        // Only the first argument is read and cast to CompassParams; an empty call keeps whatever
        // navigationInfo already holds.
        if (objs.length > 0) {
            navigationInfo = (CompassParams) objs[0];
        }
    }

    public TaskCompassFragment() {
        // Tag under which the base fragment identifies this screen.
        GAME_VIEW_TAG = "task_compass";
    }

    @Override
    protected void getData() {
        super.getData();
        // Without an inflated view the text fields are null, so nothing is filled in.
        if (rootView == null)
            return;
        // With no parameters supplied, a default holder is created that knows only the current GPS
        // position; this keeps later code such as updateMyLocation from finding navigationInfo
        // null.
        if (navigationInfo == null) {
            navigationInfo = new CompassParams();
            navigationInfo.myLocation = getMyGps();
        }
        if (TextUtils.isEmpty(navigationInfo.targetName)) {
            infoText.setText("");
        } else {
            infoText.setText(navigationInfo.targetName);
        }
        // The place name is written into the view but stays hidden whether or not it is empty.
        infoText.setVisibility(View.GONE);
    }


    @Override
    protected Animation appearAnimation() {
        // Signals the listener before the appear transition starts.
        if(intercomAppearListener != null){
            intercomAppearListener.onAppearStateChanged(false,true);
        }
        // The appear effect runs on the background and compass container directly, and no
        // Animation object is handed back to the caller.
        playAppear(backgroundView, compassBacLayout, null, true, null);
        return null;
    }

    @Override
    protected void beforeAppearAnimation(){
        super.beforeAppearAnimation();
    }

    @Override
    protected void beforeDisappearAnimation(){
        super.beforeDisappearAnimation();
        // The dimmed background is cleared before the disappear transition, so the content behind
        // shows through while the compass leaves.
        backgroundView.setBackgroundColor(getResources().getColor(R.color.transparent));
        if(intercomAppearListener != null){
            intercomAppearListener.onAppearStateChanged(true,true);
        }
    }

    @Override
    public void afterDisappear(){
        super.afterDisappear();
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looks up every view once here; later methods such as getData and angleFromCoordinate
        // rely on these fields and check only rootView before using them.
        rootView = inflater.inflate(R.layout.fragment_task_compass_layout, container, false);
        rootViewBacLayout = rootView.findViewById(R.id.rootViewBacRl);
        backgroundView = rootView.findViewById(R.id.bacView);
        iv_back = rootView.findViewById(R.id.iv_back);
        targetArrowImage = rootView.findViewById(R.id.target_arrow);
        compassBacLayout = rootView.findViewById(R.id.compass_bac);
        compassBacImage = rootView.findViewById(R.id.bacIv);
        wholeCompassLayout = rootView.findViewById(R.id.whole_compass);
        compassViewLayout = rootView.findViewById(R.id.compass_view);
        compassTextLayout = rootView.findViewById(R.id.compass_text_view_rl);
        distanceText = rootView.findViewById(R.id.distance_text);
        infoText = rootView.findViewById(R.id.text_info);
        unitText = rootView.findViewById(R.id.unit_text);
        startButton = rootView.findViewById(R.id.start_btn);
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        compassImage = rootView.findViewById(R.id.compass_image);

        // Trip configuration decides which parts show. If the direction is shown, the compass is
        // visible at normal scale and the text block is VISIBLE or INVISIBLE (keeping its space)
        // depending on the distance flag. If the direction is hidden, the compass is GONE and the
        // distance text, when allowed, is enlarged to 1.5x to fill the screen; otherwise the text
        // is GONE too.
        if(getTrip() != null){
            boolean show_direction = getTrip().getTripConfigBean().getShowDirection();
            boolean show_distance = getTrip().getTripConfigBean().getShowDistance();
            boolean permit_nav = getTrip().getTripConfigBean().getPermitNav();

            if(show_direction){
                wholeCompassLayout.setVisibility(View.VISIBLE);
                compassTextLayout.setScaleX(1f);
                compassTextLayout.setScaleY(1f);
                if(show_distance){
                    compassTextLayout.setVisibility(View.VISIBLE);
                }else{
                    compassTextLayout.setVisibility(View.INVISIBLE);
                }
            }else{
                wholeCompassLayout.setVisibility(View.GONE);
                if(show_distance){
                    compassTextLayout.setScaleX(1.5f);
                    compassTextLayout.setScaleY(1.5f);
                    compassTextLayout.setVisibility(View.VISIBLE);
                }else{
                    compassTextLayout.setScaleX(1f);
                    compassTextLayout.setScaleY(1f);
                    compassTextLayout.setVisibility(View.GONE);
                }
            }
            // INVISIBLE rather than GONE keeps the layout stable when navigation is not permitted.
            startButton.setVisibility(permit_nav ? View.VISIBLE : View.INVISIBLE);
        }

        View tvHelp = rootView.findViewById(R.id.tv_compass_help);
        // Asks the host to bring up the help screen through the shared appear listener.
        tvHelp.setOnClickListener(v -> {
            if (mFragmentAppearListener != null) {
                mFragmentAppearListener.requestAppear("compass_task_help", true, false);
            }
        });

        iv_back.setOnClickListener(v -> disappear());

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks three map apps by package name; the popup receives all three flags so it
                // can offer only the apps that are present.
                boolean isAutonaviExist = CommonUtil.checkMapAppsIsExist(mActivity, "com.autonavi.minimap");
                boolean isBaiduExist = CommonUtil.checkMapAppsIsExist(mActivity, "com.baidu.BaiduMap");
                boolean isTencentExist = CommonUtil.checkMapAppsIsExist(mActivity, "com.tencent.map");
                if (isAutonaviExist || isBaiduExist || isTencentExist) {

                    new XPopup.Builder(mActivity)
                            .isDestroyOnDismiss(true)
                            .isViewMode(true)
                            .asCustom(new XpopupBottomChooseMap(mActivity, isAutonaviExist, isBaiduExist, isTencentExist, new XpopupBottomChooseMap.OnTipClickListener() {
                                @Override
                                public void onBaiduMapClick() {
                                    // Each map callback refuses to start navigation if there is no
                                    // target holder or no current location, and shows a toast
                                    // instead.
                                    if (navigationInfo == null) {
                                        ToastHelper.showCenterToast(getString(R.string.navigation_info_empty));
                                        return;
                                    }
                                    LatLng fromLatLng = navigationInfo.myLocation;
                                    if (fromLatLng == null) {
                                        ToastHelper.showCenterToast(getString(R.string.location_info_empty));
                                        return;
                                    }
                                    // Passes the current position as the start point, labelled
                                    // with the localized "my location" string, and the target
                                    // coordinates and name as the destination.
                                    CommonUtil.openBaiDuNavi(mActivity,
                                            fromLatLng.latitude,
                                            fromLatLng.longitude,
                                            getString(R.string.my_location),
                                            navigationInfo.targetLocation.latitude,
                                            navigationInfo.targetLocation.longitude,
                                            navigationInfo.targetName);
                                }

                                @Override
                                public void onGaodeMapClick() {
                                    if (navigationInfo == null) {
                                        ToastHelper.showCenterToast(getString(R.string.navigation_info_empty));
                                        return;
                                    }
                                    LatLng fromLatLng = navigationInfo.myLocation;
                                    if (fromLatLng == null) {
                                        ToastHelper.showCenterToast(getString(R.string.location_info_empty));
                                        return;
                                    }
                                    CommonUtil.openGaoDeNavi(mActivity,
                                            fromLatLng.latitude,
                                            fromLatLng.longitude,
                                            getString(R.string.my_location),
                                            navigationInfo.targetLocation.latitude,
                                            navigationInfo.targetLocation.longitude,
                                            navigationInfo.targetName);
                                }

                                @Override
                                public void onTxMapClick() {
                                    if (navigationInfo == null) {
                                        ToastHelper.showCenterToast(getString(R.string.navigation_info_empty));
                                        return;
                                    }
                                    LatLng fromLatLng = navigationInfo.myLocation;
                                    if (fromLatLng == null) {
                                        ToastHelper.showCenterToast(getString(R.string.location_info_empty));
                                        return;
                                    }
                                    CommonUtil.openTencentMap(mActivity,
                                            fromLatLng.latitude,
                                            fromLatLng.longitude,
                                            getString(R.string.my_location),
                                            navigationInfo.targetLocation.latitude,
                                            navigationInfo.targetLocation.longitude,
                                            navigationInfo.targetName);
                                }

                                // Cancelling closes the popup and does nothing else.
                                @Override
                                public void onCancelClick() {
                                }
                            }))
                            .show();
                } else {
                    //如果没有安装地图
                    if (compassListener != null) compassListener.onRequestNavigation(navigationInfo.targetLocation);
                }
            }
        });

        SkinBean skinBean = SkinResourceLoader.getSkinBean();

        // All sizes below derive from the screen width in pixels so the layout scales across
        // devices.
        final int screenWidth = ScreenUtils.getScreenWidth();
        // The background is 1.4347 times the screen width, capped at 90% of ScreenUtils.getScreenHeight(), then 60 dp is
        // added and BarUtils.getStatusBarHeight() subtracted. At width 1080 the uncapped value is 1549.
        int backHeight = (int) (screenWidth * 1.4347);
        int fullHeight = (int) (ScreenUtils.getScreenHeight()*0.9);
        backHeight = Math.min(backHeight,fullHeight);
        // Continuing the width-1080 example with a 2340 screen height, the cap is 2106, so 1549
        // stays; at density 3 with a 72 px status bar it becomes 1549 + 180 - 72 = 1657.
        backHeight = backHeight + DensityUtil.dp2px(mActivity, 60) - BarUtils.getStatusBarHeight();
        ViewSizeUtil.setSize(compassBacLayout, screenWidth, backHeight);
        // The background image keeps the uncapped height, so it can be taller or shorter than its
        // container.
        ViewSizeUtil.setSize(compassBacImage, screenWidth, (int) (screenWidth * 1.4347));

        SkinResourceLoader.setSkinBackground(compassBacImage, skinBean.getMapUi().getCompassUi().getBacImagePath());
        // The arrow is fitted into a square no larger than 92% of the width or 70% of the
        // container height; with width 1080 and height 1657 that is min(993, 1159) = 993 px.
        int imageWidth = (int) (screenWidth * 0.92);
        int imageHeight = (int)(backHeight*0.7);
        imageWidth = Math.min(imageWidth,imageHeight);
        imageHeight = Math.min(imageWidth,imageHeight);
        // The compass dial and the distance text get 80% of the arrow square, 794 px in the
        // example, so they sit inside the arrow ring.
        int innerWidth = (int) (imageWidth * 0.8);
        int innerHeight = (int) (imageHeight * 0.8);
        ViewSizeUtil.setSize(targetArrowImage, imageWidth, imageHeight);
        ViewSizeUtil.setSize(compassImage, innerWidth, innerHeight);
        ViewSizeUtil.setSize(compassTextLayout, innerWidth, innerHeight);
        // Icon sizes use the screen width capped at 834 dp; at width 1080 and density 3 the cap is
        // 2502, so the help button is 172 by 74 px, the back icon 86 px square, and the start
        // button matches the help button.
        ViewSizeUtil.setSize(tvHelp, (int) ((Math.min(screenWidth, DensityUtil.dp2px(mActivity, 834))) * 0.16), (int) ((Math.min(screenWidth, DensityUtil.dp2px(mActivity, 834))) * 0.16 * 0.433));
        ViewSizeUtil.setSize(iv_back, (int) ((Math.min(screenWidth, DensityUtil.dp2px(mActivity, 834))) * 0.08), (int) ((Math.min(screenWidth, DensityUtil.dp2px(mActivity, 834))) * 0.08));
        ViewSizeUtil.setSize(startButton, (int) ((Math.min(screenWidth, DensityUtil.dp2px(mActivity, 834))) * 0.16), (int) ((Math.min(screenWidth, DensityUtil.dp2px(mActivity, 834))) * 0.16 * 0.433));
        // Both the container and its image view receive the same skin background path.
        SkinResourceLoader.setSkinBackground(compassBacLayout, skinBean.getMapUi().getCompassUi().getBacImagePath());
        SkinResourceLoader.setSkinBackground(tvHelp, skinBean.getMapUi().getCompassUi().getHelpIconPath());
        SkinResourceLoader.setSkinImage(iv_back, skinBean.getMapUi().getCompassUi().getCloseIconPath());
        SkinResourceLoader.setSkinImage(targetArrowImage, skinBean.getMapUi().getCompassUi().getTargetDirectionImagePath());
        SkinResourceLoader.setSkinImage(compassImage, skinBean.getMapUi().getCompassUi().getCompassImagePath());
        SkinResourceLoader.setSkinBackground(startButton, skinBean.getMapUi().getCompassUi().getNavigationIconPath());
        SkinResourceLoader.applySkinText(infoText,skinBean.getMapUi().getCompassUi().getPlaceText().getTextType(),skinBean.getMapUi().getCompassUi().getPlaceText().getTextColor());
        // Fonts and colours for the place, destination, distance and unit texts come from the
        // skin's compass section.
        TextView targetTv = rootView.findViewById(R.id.targetTv);
        SkinResourceLoader.applySkinText(targetTv,skinBean.getMapUi().getCompassUi().getDestinationText().getTextType(),skinBean.getMapUi().getCompassUi().getDestinationText().getTextColor());
        SkinResourceLoader.applySkinText(distanceText,skinBean.getMapUi().getCompassUi().getDistanceText().getTextType(),skinBean.getMapUi().getCompassUi().getDistanceText().getTextColor());
        SkinResourceLoader.applySkinText(unitText,skinBean.getMapUi().getCompassUi().getUnitText().getTextType(),skinBean.getMapUi().getCompassUi().getUnitText().getTextColor());

        return rootView;
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        // Hides the shared top bar's back icon because this screen draws its own close button.
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        return mTopBarInfo;
    }

    public static TaskCompassFragment newInstance(OnCompassFragmentListener listener) {
        TaskCompassFragment instance = new TaskCompassFragment();
        // The listener is set directly on the new instance; it is used only when no supported map
        // app is installed.
        instance.compassListener = listener;
        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-fetches the sensor service if init has not set it.
        if (sensorManager == null) {
            sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        }

        // Either sensor may be missing on a device; only the ones present are registered, both at
        // game rate.
        Sensor magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        if (magneticSensor != null) {
            // 绑定监听
            sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_GAME);
        }

        if (accelerometerSensor != null) {
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
        }

        // Fresh work arrays are allocated on every resume; getValue writes into rotationMatrix and
        // orientationAngles, so these must be non-null before it runs.
        orientationAngles = new float[3];
        accelerometerValues = new float[3];
        rotationMatrix = new float[9];
        magneticFieldValues = new float[3];
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters from every sensor at once, matching the registrations made in onResume.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Magnetic readings are only stored; the heading is recomputed when an accelerometer
        // reading arrives, so the update rate follows the accelerometer.
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magneticFieldValues = event.values;
        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accelerometerValues = event.values;
            getValue();
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private float[] accelerometerValues;
    private float[] magneticFieldValues;
    private float[] rotationMatrix;
    private float[] orientationAngles;

    /**
     * Combines the latest accelerometer and magnetic readings into a rotation matrix, takes the
     * azimuth, and rotates the whole compass opposite to the heading so the dial's north keeps
     * pointing north.
     */
    private void getValue() {
        // 旋转矩阵，用来保存磁场和加速度的数据
        SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magneticFieldValues);
        // 计算方向
        SensorManager.getOrientation(rotationMatrix, orientationAngles);
        // 弧度转角度
        int degree = (int) Math.toDegrees(orientationAngles[0]);
        // The azimuth in degrees lies between -180 and 180, and this maps it onto 0 to 359; for
        // example -90 becomes 270.
        degree = (degree + 360) % 360;
        // Negating turns the dial against the device rotation; a heading of 270 gives a target
        // angle of -270.
        final float toDegrees = -degree;
        // Rotates about the view's centre, from the previous angle to the new one.
        RotateAnimation rotateAnimation = new RotateAnimation(currentRotation, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setDuration(200);
        // Fill-after keeps the view at the end angle once the 200 ms animation finishes, instead
        // of snapping back.
        rotateAnimation.setFillAfter(true);
        if (wholeCompassLayout != null) {
            wholeCompassLayout.startAnimation(rotateAnimation);
        }
        // Stores the end angle so the next animation starts where this one stopped.
        currentRotation = toDegrees;
    }

    //根据经纬度换算角度
    private void angleFromCoordinate() {
        // Both positions are needed; without one, neither the arrow nor the text changes.
        if (navigationInfo.myLocation != null && navigationInfo.targetLocation != null) {
            double dRotateAngle = getRotate(navigationInfo.myLocation, navigationInfo.targetLocation);
            // Shifts the bearing from -180..180 onto 0..360; a target due west gives -90, which
            // becomes 270.
            if (dRotateAngle < 0) {
                dRotateAngle = dRotateAngle + 360;
            }
            // Straight-line distance in metres from the AMap utility, truncated to a whole number.
            int distance = (int) AMapUtils.calculateLineDistance(navigationInfo.myLocation, navigationInfo.targetLocation);
            String[] distArray = StringUtils.formatDistance(distance);
            // Under 10 m the number is replaced by a localized "less than 10 m" text with a "<" in
            // front, while the unit still comes from the formatted result.
            if (distance < 10) {
                distanceText.setText("<" + getContext().getString(R.string.less_than_10m, 10));
            } else {
                distanceText.setText(distArray[0]);
            }
            unitText.setText(distArray[1]);
            // The arrow turns to an absolute bearing measured clockwise from north.
            targetArrowChange((float) dRotateAngle);
        }
    }

    /*
     * 根据经纬度计算角度
     * @param from 中心点
     * @param to 目标点
     * @return 顺时针旋转的角度
     */
    private float getRotate(LatLng from, LatLng to) {
        // A missing point gives a bearing of 0.
        if (null == from || null == to) {
            return 0;
        }
        // Latitude is treated as x and longitude as y on a flat plane, so atan2(deltaY, deltaX)
        // measures the angle clockwise from north.
        double x1 = from.latitude;
        double y1 = from.longitude;
        double x2 = to.latitude;
        double y2 = to.longitude;
        //用直角三角形的tan求角度
        double deltaX = x2 - x1;
        double deltaY = y2 - y1;
        // For a target due east deltaX is 0 and deltaY is positive, so atan2 gives pi/2, which
        // converts to 90 degrees.
        double angle = Math.atan2(deltaY, deltaX);
        float rotate = (float) (angle / Math.PI * 180);
        return rotate;
    }

    /**
     * Animates the target arrow the same way as the compass dial, starting from the last stored
     * arrow angle.
     */
    private void targetArrowChange(float dRotateAngle) {
        RotateAnimation rotateAnimation = new RotateAnimation(currentArrowRotation, dRotateAngle,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setDuration(200);
        rotateAnimation.setFillAfter(true);
        targetArrowImage.startAnimation(rotateAnimation);
        currentArrowRotation = dRotateAngle;
    }

    @Override
    public boolean handleBack() {
        // Back is always consumed: if the base class does not handle it, the background is cleared
        // and the compass closes; otherwise the base class has already handled it.
        if (!super.handleBack()) {
            backgroundView.setBackgroundColor(getResources().getColor(R.color.transparent));
            disappear();
            return true;
        }
        return true;
    }

    public void updateMyLocation(LatLng location) {
        // Updates are ignored until the view exists; navigationInfo must be non-null here, which
        // getData ensures once the view is created.
        if (rootView != null) {
            navigationInfo.myLocation = location;
            angleFromCoordinate();
        }
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void setOnIntercomAppearListener(AppearStateHandler listener){
        this.intercomAppearListener = listener;
    }
}
