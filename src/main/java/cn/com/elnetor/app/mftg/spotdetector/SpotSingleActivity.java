/*
 * Lets the user move a map under a fixed pin to pick a new position for one saved trip point,
 * rename it and submit it. onCreate reads the point and trip data from the launching Intent, then
 * init wires up the map, location, camera and reverse-geocode listeners. Once the map has loaded,
 * the camera flies to the stored point and a pin is placed at that screen spot. Each time the
 * camera stops, the pin bounces, a reverse geocode refreshes address, and the coordinate and
 * distance labels refresh when the info panel is visible. Saving reads the coordinates back from
 * those labels and posts them through editPoint, after a confirmation popup when the gps extra is
 * false.
 */
package cn.com.elnetor.app.mftg.spotdetector;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.util.ByteLengthFilter;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.TextLengthUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.PopupUtils;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestCallback;
import app.net.RequestHelper;

import com.lxj.xpopup.XPopup;

import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * Listens for the map's own my-location updates to track the user and show accuracy, and for
 * reverse-geocode results to keep address current for the save request.
 */
public class SpotSingleActivity extends BaseActivity implements AMap.OnMyLocationChangeListener, GeocodeSearch.OnGeocodeSearchListener {
    private EditText editPointEt;
    private MapView mapView;
    private TextView distanceTv_desc, latTv_desc, lonTv_desc, distanceTv, latTv, lonTv, savePointTv, position_accuracy;
    private AMap aMap;
    /**
     * Alpha 0 makes both colours fully transparent, so the accuracy circle around the my-location
     * icon is not visibly drawn.
     */
    private final int STROKE_COLOR = Color.argb(0, 0, 0, 0);
    private final int FILL_COLOR = Color.argb(0, 0, 0, 0);
    private int mapStyle;
    private int tripStyle;
    private String locationName;
    private String address;
    private double locationLat;
    private double locationLon;
    private long locationId;
    private int seq;
    /**
     * These two Intent flags decide which coordinate pairs editPoint sends; see the save click
     * handler.
     */
    private boolean gps;
    private boolean unbind;
    /**
     * Original point position, sent as the new lat/lon only when gps and unbind are both true.
     */
    private double showLocationLat;
    private double showLocationLon;
    /**
     * True between onCameraChange and onCameraChangeFinish; saving is refused while it is set and
     * the pin is visible.
     */
    private boolean cameraIsChange;
    /**
     * A non-empty value blocks saving and triggers a notice once the map has loaded.
     */
    private String share_to_eaccount;

    private Marker locationMarker;
    private GeocodeSearch geocoderSearch;
    /**
     * Camera target of the latest stop, read by geoAddress; null until the first stop.
     */
    private LatLonPoint searchLatlonPoint;
    private long tripId;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Latest fix from onMyLocationChange; while null, the recenter button does nothing and the
     * distance label is not updated.
     */
    private Location mLocation;
    private ImageView trace_locate_my_position;
    private int zoom = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_single);
        ImmersionBar.with(this).transparentStatusBar()
                .fitsSystemWindows(false)
                .navigationBarColor(R.color.white)
                .init();
        mapView = findViewById(R.id.map_view);
        // Privacy flags are set before mapView.onCreate so the map SDK sees consent when it
        // starts.
        MapsInitializer.updatePrivacyShow(this, true, true);
        MapsInitializer.updatePrivacyAgree(this, true);
        // MapView must receive the activity lifecycle calls, starting here and continuing in
        // onResume, onPause, onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);

        lonTv_desc = findViewById(R.id.lonTv_desc);
        latTv_desc = findViewById(R.id.latTv_desc);
        distanceTv_desc = findViewById(R.id.distanceTv_desc);

        distanceTv = findViewById(R.id.distanceTv);
        latTv = findViewById(R.id.latTv);
        lonTv = findViewById(R.id.lonTv);

        savePointTv = findViewById(R.id.savePointTv);

        editPointEt = findViewById(R.id.editPointEt);
        // Limits the name by byte length rather than by character count; the save handler checks
        // the 20 limit again with TextLengthUtils.
        editPointEt.setFilters(new InputFilter[]{new ByteLengthFilter(20)});

        position_accuracy = findViewById(R.id.position_accuracy);
        trace_locate_my_position = findViewById(R.id.trace_locate_my_position);


        lonTv_desc.setText(getString(R.string.colon_label, getString(R.string.longitude)));
        latTv_desc.setText(getString(R.string.colon_label, getString(R.string.latitude)));
        distanceTv_desc.setText(getString(R.string.colon_label, getString(R.string.distance)));

        Intent intent = getIntent();
        // Missing extras fall back to defaults: ids to 1, coordinates to 0, gps and unbind to
        // true. locationLat/locationLon is where the camera first flies.
        mapStyle = intent.getIntExtra("mapStyle", 1);
        tripId = intent.getLongExtra("tripId", 1L);
        locationId = intent.getLongExtra("locationId", 1L);
        locationName = intent.getStringExtra("locationName");
        showLocationLat = intent.getDoubleExtra("showLocationLat", 0);
        showLocationLon = intent.getDoubleExtra("showLocationLon", 0);
        locationLat = intent.getDoubleExtra("locationLat", 0);
        locationLon = intent.getDoubleExtra("locationLon", 0);
        tripStyle = intent.getIntExtra("tripStyle", 1);
        seq = intent.getIntExtra("seq", 0);
        gps = intent.getBooleanExtra("gps", true);
        unbind = intent.getBooleanExtra("unbind", true);
        share_to_eaccount = intent.getStringExtra("share_to_eaccount");

        // Runs after the extras are read, because init uses mapStyle and share_to_eaccount.
        editPointEt.setText(locationName);
        init();

        findViewById(R.id.cancelTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result 1 is returned on cancel as well as after a successful save.
                setResult(1);
                finish();
            }
        });

        trace_locate_my_position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps that come within 800 ms of the previous one.
                if (ClickUtils.isFastClick(v, 800)) {
                    return;
                }
                if (mLocation != null) {
                    // changeLatLng keeps the current zoom and only moves the center, over 500 ms.
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(mLocation.getLatitude(), mLocation.getLongitude())), 500, null);
                }
            }
        });
    }

    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);//地图定位按钮
        aMap.getUiSettings().setZoomPosition(zoom);
        aMap.getUiSettings().setLogoPosition(0);
        aMap.getUiSettings().setLogoBottomMargin(DensityUtil.dp2px(this, -120f));
        aMap.getUiSettings().setGestureScaleByMapCenter(true);//缩放基于中心点
        aMap.setOnMyLocationChangeListener(this);
        MyLocationStyle myLocationStyle = new MyLocationStyle();

        // Shows and rotates the location icon without recentering, so location updates, which
        // arrive about every 2000 ms, never pull the map away from the point being placed.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
        myLocationStyle.interval(2000);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.my_position));

        myLocationStyle.strokeColor(STROKE_COLOR);
        myLocationStyle.strokeWidth(3f);
        myLocationStyle.radiusFillColor(FILL_COLOR);
        myLocationStyle.showMyLocation(true);

        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);

        // The client is created only once, for a single high-accuracy fix; its privacy flags are
        // set before the constructor runs.
        if (mlocationClient == null) {
            //初始化client
            try {
                AMapLocationClient.updatePrivacyShow(this, true, true);
                AMapLocationClient.updatePrivacyAgree(this, true);
                mlocationClient = new AMapLocationClient(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置是否单次定位
            mLocationOption.setOnceLocation(true);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();//启动定位
        }

        try {
            geocoderSearch = new GeocodeSearch(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        geocoderSearch.setOnGeocodeSearchListener(this);

        // The pin can only be placed after the map has loaded, because converting the stored point
        // to screen pixels needs a working projection.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                addMarkerInScreenCenter();
                if (!StringUtils.isEmpty(share_to_eaccount)) {
                    ToastHelper.showCenterToast(getString(R.string.be_shared_cannot_be_saved));
                }
            }
        });

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                cameraIsChange = true;
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                cameraIsChange = false;
                // Converts the stopped target to screen pixels and makes that pixel the map's
                // center point.
                Point point = aMap.getProjection().toScreenLocation(cameraPosition.target); //获取屏幕中心点
                aMap.setPointToCenter(point.x, point.y);
                // Runs before searchLatlonPoint is reassigned below, so the query uses the target
                // of the previous stop. On the first stop the point is still null and no query is
                // sent.
                geoAddress();
                //坐标上下跳
                startJumpAnimation();

                searchLatlonPoint = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
                // The coordinate and distance labels refresh only while the info panel is visible.
                if (findViewById(R.id.pointInfoRl).getVisibility() == View.VISIBLE) {
                    updatePoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
                }
            }
        });

        savePointTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(v, 800)) {
                    return;
                }

                if (!StringUtils.isEmpty(share_to_eaccount)) {
                    ToastHelper.showCenterToast(getString(R.string.be_shared_cannot_save_point));
                    return;
                }

                // Blocks saving while the camera is still moving, since the labels would not yet
                // match the pin.
                if (locationMarker != null && locationMarker.isVisible() && cameraIsChange) {
                    ToastHelper.showCenterToast(getString(R.string.point_collectioning));
                    return;
                }

                String pointName = editPointEt.getText().toString();
                // An empty name is rejected here; the next branch rejects names over 20 by
                // TextLengthUtils' measure.
                if (pointName.equals("")) {
                    ToastHelper.showCenterToast(getString(R.string.pls_input_point_name));
                } else {
                    if (TextLengthUtils.isOverLength(pointName, 20)) {
                        ToastHelper.showCenterToast(getString(R.string.point_name_max_character));
                    } else {
                        // Coordinates are read back from the labels, which hold updatePoint's
                        // six-decimal values; Double.parseDouble throws NumberFormatException if a
                        // label holds non-numeric text.
                        double lat = Double.parseDouble(latTv.getText().toString());
                        double lon = Double.parseDouble(lonTv.getText().toString());
                        // With gps and unbind both true, the original position goes as lat/lon and
                        // the new one as the old pair. With gps alone, both pairs are the new
                        // position. Without gps, the user confirms first and the request goes out
                        // as gps true, unbind false.
                        if (gps) {
                            if (unbind) {
                                editPoint(showLocationLat, showLocationLon, lat, lon, pointName, true, true);
                            } else {
                                editPoint(lat, lon, lat, lon, pointName, true, false);
                            }
                        } else {
                            addGpsSignIn(lat, lon, pointName);
                        }
                    }
                }
            }
        });
        // Applied last, after the map and listeners are set up, using the style picked by the
        // mapStyle extra.
        CustomMapStyleOptions customMapStyleOptions = CommonUtil.getMapCustomStyleOption(this, mapStyle);
        aMap.setCustomMapStyle(customMapStyleOptions);
    }

    /**
     * Asks the user to confirm saving a point that has no GPS; on confirm it sends the same
     * request as the gps-without-unbind case. After show(), it resizes the dialog's text and
     * button row in proportion to the popup size.
     */
    private void addGpsSignIn(double lat, double lon, String pointName) {
        // Maximum width is 80% of ScreenUtils.getScreenWidth(), and maximum height is 342.4 dp converted through XPopupUtils.dp2px.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int height = XPopupUtils.dp2px(SpotSingleActivity.this, 342.4f);

        // The popup size is this fraction of the maximums; for example, on a 1080-pixel-wide
        // screen the width 864 gives minWidth 463 after truncation.
        int minWidth = (int) (width * 0.5366666666666667);
        int minHeight = (int) (height * 0.5366666666666667);

        ConfirmPopupView confirmPopupView = new XPopup.Builder(SpotSingleActivity.this)
                .dismissOnTouchOutside(false)
                .maxWidth(width)
                .maxHeight(height)
                .popupWidth(minWidth)
                .popupHeight(minHeight)
                .hasShadowBg(true)
                .hasStatusBar(false)
                .customAnimator(new PopupUtils.TranslationAnimator())
                .asConfirm("", getString(R.string.point_no_gps),
                        getString(R.string.cancel), getString(R.string.sure),
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                editPoint(lat, lon, lat, lon, pointName, true, false);
                            }
                        }, null, false, R.layout.xpopup_common_content_button_dialog);

        // The layout params below are changed after show() so that the views can be found in the
        // popup's root view.
        confirmPopupView.show();
        RelativeLayout backLayout = confirmPopupView.getRootView().findViewById(R.id.dialog_bac);
        backLayout.setBackgroundResource(R.drawable.xpopup_dialog_bac);

        TextView tv_content = confirmPopupView.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
        // Integer arithmetic truncates: with min(minWidth, minHeight) = 463, the top margin is
        // 20*463/161 = 57 pixels. Side margins are a tenth of the smaller maximum, e.g. 86 when
        // that is 864.
        contentParams.topMargin = 20 * (Math.min(minWidth, minHeight)) / 161;
        contentParams.leftMargin = 30 * (Math.min(width, height)) / 300;
        contentParams.rightMargin = 30 * (Math.min(width, height)) / 300;
        contentParams.height = 66 * (Math.min(minWidth, minHeight)) / 161;
        tv_content.setLayoutParams(contentParams);

        LinearLayout bottomLl = confirmPopupView.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
        bottomLp.leftMargin = 30 * (Math.min(width, height)) / 300;
        bottomLp.rightMargin = 30 * (Math.min(width, height)) / 300;
        bottomLp.bottomMargin = 20 * (Math.min(minWidth, minHeight)) / 161;
        // The button row is 240/300, or 80%, of the smaller maximum, e.g. 691 pixels for 864, and
        // is pinned to the parent's bottom.
        bottomLp.width = 240 * (Math.min(width, height)) / 300;
        bottomLp.height = 44 * (Math.min(minWidth, minHeight)) / 161;
        bottomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLl.setLayoutParams(bottomLp);
    }

    @Override
    public void onMyLocationChange(Location location) {
        // Every fix is kept for the distance label and the recenter button; the accuracy badge
        // becomes visible on the first fix.
        mLocation = location;
        float accuracy = mLocation.getAccuracy();
        if (position_accuracy.getVisibility() == View.GONE) {
            position_accuracy.setVisibility(View.VISIBLE);
        }
        // Accuracy is grouped into bands: up to 15 m is good, above 15 up to 30 m is general,
        // above 30 m is poor. For example, 22.6 m shows as 23m in the general style.
        if (accuracy <= 15) {
            position_accuracy.setBackgroundResource(R.drawable.positioning_accuracy_good);
            position_accuracy.setText(getString(R.string.positioning_accuracy) + ":" + Math.round(accuracy) + "m   " + getString(R.string.good));
        } else if (accuracy > 15 && accuracy <= 30) {
            position_accuracy.setBackgroundResource(R.drawable.positioning_accuracy_commonly);
            position_accuracy.setText(getString(R.string.positioning_accuracy) + ":" + Math.round(accuracy) + "m   " + getString(R.string.general));
        } else if (accuracy > 30) {
            position_accuracy.setBackgroundResource(R.drawable.positioning_accuracy_bad);
            position_accuracy.setText(getString(R.string.positioning_accuracy) + ":" + Math.round(accuracy) + "m   " + getString(R.string.poor));
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 45 dp at density 2.75 gives
     * 123.75 + 0.5 = 124.
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The location client is stopped before it is destroyed, and only if it was created.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();//停止定位
            mlocationClient.onDestroy();//销毁定位客户端
        }
        mlocationClient = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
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
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Only code 1000 stores a new address, and only when a formatted address is present;
        // otherwise the previous value stays. Any other code shows the raw code in a toast.
        if (rCode == 1000) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                LogUtils.e(address);
            }
        } else {
            ToastHelper.showCenterToast("error code is " + rCode);
        }
    }

    public void geoAddress() {
        if (searchLatlonPoint != null) {
            // Searches within 200 m of the point, given in the map's own coordinate system; the
            // result arrives in onRegeocodeSearched.
            RegeocodeQuery query = new RegeocodeQuery(searchLatlonPoint, 200, GeocodeSearch.AMAP);
            geocoderSearch.getFromLocationAsyn(query);
        }
    }

    /**
     * Flies the camera to the stored point at zoom 19 over 500 ms, then adds the pin at that
     * point's screen position. Positioning by pixels ties the pin to a screen spot rather than to
     * a map coordinate, so panning moves the map under it.
     */
    private void addMarkerInScreenCenter() {
        //将地图移动到定位点
        LatLng target = new LatLng(locationLat, locationLon);
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(target, 19, 0, 0));
        aMap.animateCamera(update, 500, new AMap.CancelableCallback() {
            @Override
            public void onFinish() {
                //获取定位点的屏幕坐标
                Point screenPosition = aMap.getProjection()
                        .toScreenLocation(target);
                //在将mark移动到当前帧下
                MarkerOptions markerOptions = new MarkerOptions();
                // Anchoring at the icon's bottom center puts the pin's tip on the point.
                markerOptions.anchor(0.5f, 1f);
                // The pin is created only when the fly-in finishes; if the fly-in is cancelled it
                // stays null, startJumpAnimation only logs, and the moving-camera check on save is
                // skipped.
                locationMarker = aMap.addMarker(markerOptions);

                //根据布局文件绘制一个View
                View view = LayoutInflater.from(SpotSingleActivity.this).inflate(R.layout.purple_pin_layout, mapView, false);
                //调用BitmapDescriptorFactory的fromView方法
                locationMarker.setIcon(BitmapDescriptorFactory.fromView(view));
                locationMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
                locationMarker.setZIndex(1.0f);
                locationMarker.setVisible(true);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 坐标执行上下跳动的动画
     */
    public void startJumpAnimation() {

        // Targets a point 45 dp above the pin on screen. The interpolator returns 0 at input 0,
        // 0.5 at input 0.5 and 0 again at input 1, so over 400 ms the pin rises and falls back to
        // where it started.
        if (locationMarker != null) {
            //根据屏幕距离计算需要移动的目标点
            final LatLng latLng = locationMarker.getPosition();
            Point point = aMap.getProjection().toScreenLocation(latLng);
            point.y -= dip2px(this, 45);
            LatLng target = aMap.getProjection()
                    .fromScreenLocation(point);
            //顺动动画效果
            Animation animation = new TranslateAnimation(target);
            animation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    //模拟重加速度的interpolator
                    if (input <= 0.5) {
                        // At input 0.25 this gives 0.5 - 2*0.0625 = 0.375; the falling branch at
                        // 0.75 gives 0.5 - sqrt(0.25*0.75), about 0.067.
                        return (float) (0.5f - 2 * (0.5 - input) * (0.5 - input));
                    } else {
                        return (float) (0.5f - Math.sqrt((input - 0.5f) * (1.5f - input)));
                    }
                }
            });
            //整个移动所需要的时间
            animation.setDuration(400);
            //设置动画
            locationMarker.setAnimation(animation);
            //开始动画
            locationMarker.startAnimation();

        } else {
            Log.e("ama", "screenMarker is null");
        }
    }

    private void updatePoint(double lat, double lon) {
        // Both coordinates are rounded half-up to six decimals before they are shown, e.g.
        // 31.2304567 becomes 31.230457. These rounded values are what the save handler parses
        // back.
        BigDecimal bd = BigDecimal.valueOf(lat);
        bd = bd.setScale(6, BigDecimal.ROUND_HALF_UP); // 保留6位小数
        lat = bd.doubleValue();
        bd = BigDecimal.valueOf(lon);
        bd = bd.setScale(6, BigDecimal.ROUND_HALF_UP);
        lon = bd.doubleValue();
        lonTv.setText(String.valueOf(lon));
        latTv.setText(String.valueOf(lat));
        // Without a fix, the distance label keeps its previous text.
        if (mLocation == null) {
            return;
        }
        float distance = AMapUtils.calculateLineDistance(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), new LatLng(lat, lon));
        // Under 1000 m the distance shows whole meters; otherwise kilometers to two decimals, e.g.
        // 2567 m gives 2.567, which shows as 2.57km.
        if (distance < 1000) {
            distanceTv.setText(Math.round(distance) + "m");
        } else {
            double d = (double) (distance / 1000);
            BigDecimal b = BigDecimal.valueOf(d); //四舍五入保留2位小数
            d = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            distanceTv.setText(d + "km");
        }
    }

    /**
     * Builds the save request from the given coordinates plus the trip id, point id, seq and
     * address fields, then posts it. The wait dialog shows when the request starts and is hidden
     * on every outcome.
     */
    private void editPoint(double lat, double lon, double oldLat, double oldLon, String title, boolean gps, boolean unbind) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("myTripModelId", tripId);
            jsonObject.put("laititude", lat);
            jsonObject.put("longtitude", lon);
            jsonObject.put("vLatitude", oldLat);
            jsonObject.put("vLongitude", oldLon);
            jsonObject.put("id", locationId);
            jsonObject.put("seq", seq);
            jsonObject.put("title", title);
            // address is filled only by reverse geocoding; while it is still null, JSONObject.put
            // drops the key instead of sending a value.
            jsonObject.put("locationDesc", address);
            jsonObject.put("gps", gps);
            jsonObject.put("unbind", unbind);

            RequestHelper.getInstance().saveAppLocationTaskItem(jsonObject, new RequestCallback() {
                @Override
                public void onRequest(String url, boolean started, boolean silent) {
                    showWaitDialog(R.string.pls_wait);
                }

                @Override
                public void onError(String error, String path, int actionId) {
                    hideWaitDialog();
                }

                @Override
                public void onSuccess(String result, String path, int actionId) {
                    hideWaitDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Code 0 means success and closes the screen with result 1; any other code
                        // shows the server's message in a popup and keeps the screen open.
                        if (jsonObject.optInt("code") == 0) {
                            ToastHelper.showCenterToast(getString(R.string.modify_point_success));
                            distanceTv.setText("0m");
                            setResult(1);
                            finish();
                        } else {
                            String message = jsonObject.optString("message");
                            canNotDeletePoint(message);
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON is only logged; the wait dialog is already
                        // hidden and the screen stays open.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBadNetwork(String url) {
                    hideWaitDialog();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the server message in a popup with a single acknowledge button.
     */
    private void canNotDeletePoint(String message) {
        PopupUtils.showContentBtn(this, 1, "", message,
                true, "", getString(R.string.i_got_it), 165, 68);
    }
}
