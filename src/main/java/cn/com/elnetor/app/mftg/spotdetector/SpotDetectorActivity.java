/*
 * Shows one trip's collection points on a map and lets the user add, move and delete them by
 * panning the map under a fixed centre pin. onCreate reads the intent extras, init sets up the
 * map, any image overlays, reverse geocoding, a one-shot location fix and the carousel, and
 * clickMethod wires the buttons; only the "modify" mode then fetches the existing points from the
 * server. Every point lives in spotPointList, which backs both the bottom card carousel and the
 * side list, and each bean holds its own map marker, also kept in markerMap by id. When the camera
 * settles, the address and the coordinate and distance fields are refreshed from the map centre,
 * and saving sends those field values to the server. A non-empty share account blocks adding,
 * saving, adjusting and deleting.
 */
package cn.com.elnetor.app.mftg.spotdetector;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.ByteLengthFilter;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.TextLengthUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.view.PopupUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.listener.OnPageChangeListener;
import com.youth.banner.util.BannerUtils;

import app.net.RequestCallback;
import app.net.RequestHelper;

import java.io.File;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import com.lxj.xpopup.XPopup;

import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.util.XPopupUtils;

/**
 * The activity is its own listener for marker clicks, map clicks, my-location updates, location
 * client fixes and geocoder results; init registers each of them.
 */
public class SpotDetectorActivity extends BaseActivity implements AMap.OnMarkerClickListener, AMap.OnMapClickListener,
        AMap.OnMyLocationChangeListener, AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Fetched from mapView once in init; every later map call relies on init having run first.
     */
    private AMap aMap;
    // spot进入地图时的缩放级别
    private int zoom = 16;
    private MapView mapView;

    /**
     * One list shared by reference with cardAdapter and PointListAdapter, so its order is both the
     * carousel page order and the list numbering. New points are appended, and the new point's seq
     * is sent as the list size plus one.
     */
    List<SpotPointBean> spotPointList = new LinkedList<>();
    // 地图中展示的所有点
    private Map<Integer, Marker> markerMap = new ConcurrentHashMap<>();
    /**
     * The one marker drawn with the selected icon, or null when none is selected; onMarkerSelect,
     * onMapClick and editPoint swap its icon back to the unselected layout before replacing or
     * clearing it.
     */
    private Marker mSelectedLocationMarker;
    private RelativeLayout spotPointRl;
    // 精度信息可视化控件
    private TextView position_accuracy;
    // 定位经纬度
    private Location mLocation;
    /**
     * Its bottom margin is recomputed whenever the carousel or the point-info panel is shown or
     * hidden, and after each save, so it stays above whichever panel is up.
     */
    private ImageView trace_locate_my_position;
    // 底部card轮播图
    private Banner banner;
    /**
     * Built in init over spotPointList; rebinding a card recomputes its distance from mLocation.
     */
    private MultipleTypesAdapter cardAdapter;
    // 调整聚合点经度、纬度、距离信息所在的父容器
    private RelativeLayout pointInfoRl;
    // 显示经纬度标签
    private TextView lonTv_desc, latTv_desc, distanceTv_desc;
    // 显示经纬度、距离的值
    private TextView lonTv, latTv, distanceTv;
    // 显示保存点位按钮
    private TextView savePointTv;
    /**
     * Limited to 20 bytes by a filter in onCreate; the save button checks the length again before
     * sending.
     */
    private EditText editPointEt;
    //控制地图展示的地图样式
    private int mapStyle = 1;
    // 任务线路样式,new-built新建任务模板,modify修改已存在的任务路线
    private String lineStyle;
    // 当前任务id
    private int tripId;
    // 任务平台类型
    private int tripStyle;
    // (分享后只能查看不能操作该任务),不为空说明是从分享的任务列表进入的该任务，
    private String share_to_eaccount;
    // spot滚屏显示点列表控件
    private ImageView spot_point_list_iv;
    // spot点列表顶层父容器
    private RelativeLayout pointListRl;
    private RecyclerView pointRec;
    /**
     * Side list adapter; its row highlight follows currentIndex.
     */
    private PointListAdapter adapter;

    // 经纬度搜索地址使用的
    private LatLonPoint searchLatlonPoint;
    /**
     * Its results arrive in onRegeocodeSearched, which fills address; that value is sent as
     * locationDesc on every create and update.
     */
    private GeocodeSearch geocoderSearch;

    // 高德定位参数设置
    private AMapLocationClient mlocationClient;
    /**
     * One-shot, high-accuracy options set in init; the client therefore reports a single fix to
     * onLocationChanged.
     */
    private AMapLocationClientOption mLocationOption = null;
    // 当前地址根据经纬度转换的地址
    private String address;
    // 新建一个点的Marker引用,用来刷新唯一那个编辑状态下的点
    private Marker editMarker;

    // 地图页面中心点位的Marker
    private Marker locationMarker;

    private TextView pointListNumTv;

    private TextView tripNameTv;
    // 任务名称
    private String tripName;
    // 图层图片的oss地址前缀
    private String ossUrl;
    private int maxSeq;

    /**
     * Created with the no-argument constructor while the activity object is built, so messages run
     * on that thread's looper. onMyLocationChange posts here to redraw the visible card with the
     * newest distance.
     */
    private Handler updateCardLocationHandle = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Rebinding only the current page is enough, since it is the only card on screen whose
            // distance text matters.
            cardAdapter.notifyItemChanged(banner.getCurrentItem());
        }
    };
    // 地图中心点位变化flag
    private boolean cameraIsChange;
    private View mantle;
    // 地图投影覆盖
    private GroundOverlay groundOverlay;
    // 点位锁定当前选中状态的前一个index和当前index,用于刷新item
    private int lastIndex;
    // 当前选中的index
    private int currentIndex = -1;

    /**
     * Issues an asynchronous reverse-geocode for searchLatlonPoint, which the camera listener sets
     * to the map centre each time the camera settles. With no point yet it returns without a
     * query.
     */
    public void geoAddress() {
        // 构造逆地理编码查询条件,lonPoint该参数表示一个Latlng(经纬度)，第一参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        if (searchLatlonPoint == null) {
            return;
        }
        RegeocodeQuery query = new RegeocodeQuery(searchLatlonPoint, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * 地址逆编码
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Code 1000 is treated as success; only a non-null formatted address overwrites address,
        // so a failed or empty lookup leaves the previous address to be sent with the next save.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                address = result.getRegeocodeAddress().getFormatAddress();
                LogUtils.e(address);
            }
        } else {
            // Any other code only shows the raw number to the user; address keeps its old value.
            ToastHelper.showCenterToast("error code is " + rCode);
        }
    }

    /**
     * 地址正编码
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int i) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views are bound before init uses them, init builds the adapters that
        // the click handlers and the point request rely on, and initData runs last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_detector);
        ImmersionBar.with(this).statusBarDarkFont(true).init();

        mapView = findViewById(R.id.map_view);
        // Privacy consent is reported to the map SDK before mapView.onCreate builds the map; the
        // location client receives the same two calls separately in init.
        MapsInitializer.updatePrivacyShow(this, true, true);
        MapsInitializer.updatePrivacyAgree(this, true);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mapView.onCreate(savedInstanceState);
        mantle = findViewById(R.id.mantle);
        spotPointRl = findViewById(R.id.spotPointRl);
        pointInfoRl = findViewById(R.id.pointInfoRl);
        lonTv_desc = findViewById(R.id.lonTv_desc);
        latTv_desc = findViewById(R.id.latTv_desc);
        distanceTv_desc = findViewById(R.id.distanceTv_desc);
        lonTv = findViewById(R.id.lonTv);
        latTv = findViewById(R.id.latTv);
        distanceTv = findViewById(R.id.distanceTv);
        savePointTv = findViewById(R.id.savePointTv);
        editPointEt = findViewById(R.id.editPointEt);
        // The filter counts bytes, not characters, with a limit of 20.
        editPointEt.setFilters(new InputFilter[]{new ByteLengthFilter(20)});
        banner = findViewById(R.id.banner);
        banner.addBannerLifecycleObserver(this);

        position_accuracy = findViewById(R.id.position_accuracy);
        trace_locate_my_position = findViewById(R.id.trace_locate_my_position);
        spot_point_list_iv = findViewById(R.id.spot_point_list_iv);
        pointListRl = findViewById(R.id.pointListRl);
        pointRec = findViewById(R.id.pointRec);
        pointListNumTv = findViewById(R.id.pointListNumTv);
        tripNameTv = findViewById(R.id.tripNameTv);

        // Each label is the localized word passed through one colon format string.
        lonTv_desc.setText(getString(R.string.colon_label, getString(R.string.longitude)));
        latTv_desc.setText(getString(R.string.colon_label, getString(R.string.latitude)));
        distanceTv_desc.setText(getString(R.string.colon_label, getString(R.string.distance)));

        // Defaults when an extra is absent: tripId 0, mapStyle 1, tripStyle 1; lineStyle then
        // stays null, so neither the "modify" fetch nor the "new-built" camera move in
        // onLocationChanged happens.
        tripId = getIntent().getIntExtra("tripId", 0);
        mapStyle = getIntent().getIntExtra("mapStyle", 1);
        lineStyle = getIntent().getStringExtra("lineStyle");
        tripStyle = getIntent().getIntExtra("tripStyle", 1);
        share_to_eaccount = getIntent().getStringExtra("share_to_eaccount");
        tripName = getIntent().getStringExtra("tripName");
        tripNameTv.setText(tripName);
        ossUrl = getIntent().getStringExtra("ossUrl");
        String mapImage = getIntent().getStringExtra("mapImage");
        boolean showPoi_ = getIntent().getBooleanExtra("showPoi", false);
        boolean textOverLayer_ = getIntent().getBooleanExtra("textOverLayer", false);

        // init must come before clickMethod and initData, because both rely on aMap, the adapters
        // and the listeners it sets up.
        init(mapImage, showPoi_, textOverLayer_);
        clickMethod();

        // Only the modify mode loads saved points; the new-built mode instead moves the camera to
        // the first location fix in onLocationChanged.
        if ("modify".equals(lineStyle)) {//修改已存在的任务线路
            initData();
        }
    }

    //http请求监听
    private RequestCallback listener = new RequestCallback() {
        @Override
        public void onError(String error, String path, int actionId) {
            hideWaitDialog();
        }

        @Override
        public void onBadNetwork(String url) {
            hideWaitDialog();
        }

        @Override
        public void onSuccess(String response, String url, int actionId) {
            LogUtils.e(response);
            hideWaitDialog();
            if (url.contains("api/mobile/user-app/location-tasks")) {
                Gson gson = new Gson();
                try {
                    // The body is a JSON array of points. Each element is turned into a
                    // SpotPointBean with Gson, then gets an unselected, non-draggable marker
                    // centred on its laititude and longtitude; the marker keeps the bean as its
                    // object so onMarkerClick can find it, and the bean keeps the marker for show
                    // and hide calls.
                    JSONArray jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        SpotPointBean mSpotPointBean = gson.fromJson(String.valueOf(jsonArray.get(i)), SpotPointBean.class);
                        MarkerOptions options = new MarkerOptions();
                        options.position(new LatLng(mSpotPointBean.getLaititude(), mSpotPointBean.getLongtitude()));
                        options.draggable(false);
                        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                                .decodeResource(getResources(), R.drawable.mission_undone)));
                        // Marker不贴地显示
                        options.setFlat(false);
                        Marker marker = aMap.addMarker(options);
                        marker.setAnchor(0.5f, 0.5f);
                        marker.setObject(mSpotPointBean);
                        mSpotPointBean.setMarker(marker);
                        //spot点集合
                        spotPointList.add(mSpotPointBean);

                        // Updated per element, so after the loop it shows the final list size, for
                        // example "(5)" after five points.
                        pointListNumTv.setText(getString(R.string.point_list) + " (" + spotPointList.size() + ")");
                        markerMap.put(mSpotPointBean.getId(), marker);
                    }
                    //轮播图刷新
                    cardAdapter.setDatas(spotPointList);
                    //将全部的点显示到屏幕内
                    setAllPointInScreen();

                } catch (JSONException e) {
                    // A parse failure ends the loop at the bad element; markers and beans added
                    // before it remain, but the carousel refresh and the camera fit after the loop
                    // are skipped.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onRequest(String url, boolean started, boolean silent) {
            showWaitDialog(R.string.pls_wait);
        }
    };

    /**
     * Configures the map and its listeners, loads overlay images from mapImage, sets up geocoding
     * and a one-shot location request, and builds the carousel and the side list over
     * spotPointList.
     */
    private void init(String mapImage, boolean showPoi, boolean textOverLayer) {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        //地图控件设置
        aMap.getUiSettings().setZoomControlsEnabled(false);// 设置缩放控件
        aMap.getUiSettings().setRotateGesturesEnabled(false);// 设置旋转手势
        aMap.getUiSettings().setTiltGesturesEnabled(false);// 设置倾斜手势
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.getUiSettings().setZoomPosition(zoom);
        aMap.getUiSettings().setLogoPosition(0);
        aMap.getUiSettings().setLogoBottomMargin(DensityUtil.dp2px(this, -120));
        aMap.getUiSettings().setGestureScaleByMapCenter(true);// 设置控件放大的时候是否按地图中心点放大
        aMap.setOnMyLocationChangeListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);

        // ROTATE_NO_CENTER draws the moving location dot without recentring the camera, and the
        // 2000 ms interval makes onMyLocationChange fire roughly every two seconds, which in turn
        // refreshes the accuracy badge and the card distance.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
        myLocationStyle.interval(2000);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.my_position));
        myLocationStyle.strokeColor(getColor(R.color.spot_stroke_color));
        myLocationStyle.strokeWidth(3f);
        myLocationStyle.radiusFillColor(getColor(R.color.spot_fill_color));
        myLocationStyle.showMyLocation(true);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false

        // mapImage is a JSON array of objects with an image name and start and end corners, each
        // holding lng and lat; entries with an empty image are skipped and the others become one
        // ground overlay each.
        if (!StringUtils.isEmpty(mapImage)) {
            try {
                //添加地图缩放覆盖层
                // 1.解析上传点位结构体为JsonArray
                JSONArray jsonArray = new JSONArray(mapImage);
                double minLng = 180d;
                double minLat = 180d;
                double maxLng = 0d;
                double maxLat = 0d;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String image = obj.optString("image", "");
                    if (StringUtils.isEmpty(image)) {
                        continue;
                    }
                    //解析经纬度值
                    JSONObject start = obj.getJSONObject("start");
                    JSONObject end = obj.getJSONObject("end");
                    double startLng = start.optDouble("lng", 0);
                    double startLat = start.optDouble("lat", 0);
                    double endLng = end.optDouble("lng", 0);
                    double endLat = end.optDouble("lat", 0);

                    if (minLng > startLng) {
                        minLng = startLng;
                    }
                    if (minLat > startLat) {
                        minLat = startLat;
                    }
                    if (maxLng < Math.abs(endLng)) {
                        maxLng = endLng;
                    }
                    if (maxLat < Math.abs(endLat)) {
                        maxLat = endLat;
                    }

                    // The two corners define the overlay rectangle; for example start lat 30.0,
                    // lng 120.0 and end lat 30.1, lng 120.1 stretch the image over that 0.1 by 0.1
                    // degree box.
                    LatLngBounds GROUND_OVERLAY_BOUNDS = new LatLngBounds.Builder()
                            .include(new LatLng(startLat, startLng))
                            .include(new LatLng(endLat, endLng))
                            .build();

                    // The file is downloaded asynchronously to Glide's cache by ossUrl plus the
                    // image name; when it is ready it is decoded and added as a fully opaque
                    // overlay, and groundOverlay is replaced with the overlay from each finished
                    // download. Returning false in both callbacks leaves Glide's normal handling
                    // in place.
                    Glide.with(this).downloadOnly()
                            .load(ossUrl + image)
                            .listener(new RequestListener<File>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                                    ToastHelper.showCenterToast(getString(R.string.layer_loading_failed));
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                                    groundOverlay = aMap.addGroundOverlay(new GroundOverlayOptions()
                                            .anchor(0.5f, 0.5f)
                                            .transparency(0)
                                            .image(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeFile(resource.getAbsolutePath())))
                                            .positionFromBounds(GROUND_OVERLAY_BOUNDS));
                                    return false;
                                }
                            })
                            .preload();

                }

            } catch (JSONException | NullPointerException e) {
                // A malformed entry stops the loop there; downloads started for earlier entries
                // still complete and add their overlays.
                e.printStackTrace();
            }
        }

        // showPoi toggles the base map labels; textOverLayer moves them to z-index -1000.
        aMap.showMapText(showPoi);
        if (textOverLayer) {
            aMap.setMapTextZIndex(-1000);
        }
        try {
            // The constructor can throw AMapException, which is caught here before the listener is
            // attached.
            geocoderSearch = new GeocodeSearch(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        geocoderSearch.setOnGeocodeSearchListener(this);
        // Runs only while no client exists. Consent is reported to the location SDK before the
        // client is built, and the single high-accuracy fix goes to onLocationChanged, separate
        // from the map's own location dot updates.
        if (mlocationClient == null) {
            try {
                AMapLocationClient.updatePrivacyShow(this, true, true);
                AMapLocationClient.updatePrivacyAgree(this, true);
                //初始化AMapLocationClient
                mlocationClient = new AMapLocationClient(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mLocationOption = new AMapLocationClientOption();
            //设置定位回调监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setOnceLocation(true);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            //启动定位
            mlocationClient.startLocation();
        }

        // cameraIsChange is true while the map is moving and false once it settles; the save
        // button refuses to save while the pin is visible and this flag is set.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            /**
             * 拖动地图时调用
             * @param cameraPosition 可点击事件目标位置
             */
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // 监听移动中
                cameraIsChange = true;
            }

            /**
             * 结束拖动地图时执行一个操作
             * @param cameraPosition 可点击事件目标位置
             */
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                //监听移动结束
                cameraIsChange = false;
                // 在中心位置处添加锚点Marker
                Point centerPoint = aMap.getProjection().toScreenLocation(cameraPosition.target);
                // Re-centres the map on the camera target's screen pixel when the movement ends.
                aMap.setPointToCenter(centerPoint.x, centerPoint.y);
                // 变换后显示遮罩
                mantle.setVisibility(View.VISIBLE);
                mantle.setClickable(false);

                // 进行反地理编码
                searchLatlonPoint = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
                geoAddress();
                startJumpAnimation();
                //自动更新经度、纬度、距离数值
                if (findViewById(R.id.pointInfoRl).getVisibility() == View.VISIBLE) {
                    updatePoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
                }
            }
        });

        // The centre pin is created only after the map has loaded; until then locationMarker is
        // null and startJumpAnimation only logs.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                addMarkerInScreenCenter();
                if (!StringUtils.isEmpty(share_to_eaccount)) {
                    ToastHelper.showCenterToast(getString(R.string.be_shared_cannot_be_saved));
                }
            }
        });

        //刷新地图样式
        CustomMapStyleOptions mapCustomStyleOption = CommonUtil.getMapCustomStyleOption(SpotDetectorActivity.this, mapStyle);
        // The style options come from mapStyle, the intent extra defaulting to 1.
        aMap.setCustomMapStyle(mapCustomStyleOption);

        //轮播图数据加载
        cardAdapter = new MultipleTypesAdapter(SpotDetectorActivity.this, spotPointList);
        banner.setAdapter(cardAdapter, false);
        banner.addBannerLifecycleObserver(this);
        banner.setBannerGalleryMZ(15, 0.88f);
        banner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (banner.getVisibility() == View.VISIBLE) {
                    // Swiping to a card selects its marker through onMarkerClick, but only while
                    // the carousel is visible; onMarkerClick then scrolls the carousel to that
                    // same page.
                    onMarkerClick(spotPointList.get(position).getMarker());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //左侧点列表
        pointListNumTv.setText(getString(R.string.point_list) + " (" + spotPointList.size() + ")");
        pointRec.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PointListAdapter(this, spotPointList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        pointRec.setLayoutManager(linearLayoutManager);
        pointRec.setAdapter(adapter);
    }

    /**
     * Side list of points numbered from 1 by layout position. The row at currentIndex gets the
     * selected background; tapping a row moves the selection, redraws the old and new rows,
     * selects the marker and slides the list away.
     */
    public class PointListAdapter extends BaseQuickAdapter<SpotPointBean, BaseViewHolder> {
        private Context context;

        public PointListAdapter(Context context, List<SpotPointBean> data) {
            super(R.layout.point_list_item, data);
            this.context = context;
        }

        @Override
        protected void convert(@NonNull final BaseViewHolder holder, final SpotPointBean spotPoint) {
            // The number is the position plus one, so the first row reads 1.
            holder.setText(R.id.pointNum, String.valueOf(holder.getLayoutPosition() + 1));
            holder.setText(R.id.pointName, spotPoint.getTitle());

            LinearLayout item_bac = (LinearLayout) holder.findView(R.id.item_bac);
            if (currentIndex == holder.getLayoutPosition()) {
                item_bac.setBackgroundResource(R.drawable.point_list_item_select);
            } else {
                item_bac.setBackgroundResource(R.drawable.point_list_item_bac);
            }
            item_bac.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The previous selection is kept so only two rows are redrawn; lastIndex is -1
                    // when nothing was selected, and no second redraw happens.
                    lastIndex = currentIndex;
                    currentIndex = holder.getLayoutPosition();
                    notifyItemChanged(currentIndex);
                    if (lastIndex >= 0) {
                        notifyItemChanged(lastIndex);
                    }
                    onMarkerClick(spotPoint.getMarker());
                    //收起点列表
                    AnimationHelper.slideOutToTop(pointListRl, 400, 0);
                }
            });

        }
    }

    /**
     * 按指定宽高缩放Bitmap
     */
    public static Bitmap imageScale(Bitmap bitmap, int dst_w, int dst_h) {
        // Scales width and height independently, so the aspect ratio can change: a 200 by 100
        // bitmap scaled to 100 by 100 uses factors 0.5 and 1.0. The result is a new filtered
        // bitmap; the input is left as it is.
        int src_w = bitmap.getWidth();
        int src_h = bitmap.getHeight();
        float scale_w = ((float) dst_w) / src_w; // 得到缩放因子
        float scale_h = ((float) dst_h) / src_h;
        Matrix matrix = new Matrix();
        matrix.postScale(scale_w, scale_h);
        Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, src_w, src_h, matrix, true);
        return dstbmp;
    }

    /**
     * Bounces the centre pin: the target is the point 45 dp above the pin on screen, converted
     * back to a map position, and the interpolator takes the marker up and back.
     */
    public void startJumpAnimation() {
        if (locationMarker != null) {
            final LatLng latLng = locationMarker.getPosition();
            Point startPoint = aMap.getProjection().toScreenLocation(latLng);
            startPoint.y -= dip2px(this, 45);
            LatLng endPoint = aMap.getProjection().fromScreenLocation(startPoint);
            TranslateAnimation translateAnimation = new TranslateAnimation(endPoint);
            translateAnimation.setInterpolator(new Interpolator() {
                // Progress rises from 0 to 0.5 over the first half, then falls back to 0: input
                // 0.25 gives 0.5 - 2 * 0.0625 = 0.375, input 0.75 gives 0.5 - sqrt(0.25 * 0.75),
                // about 0.067, and input 1 gives 0. So the pin climbs about half of the 45 dp and
                // lands where it started.
                @Override
                public float getInterpolation(float input) {
                    // 模拟重加速度的interpolator
                    if (input <= 0.5) {
                        return (float) (0.5f - 2 * (0.5 - input) * (0.5 - input));
                    } else {
                        return (float) (0.5 - Math.sqrt((input - 0.5f) * (1.5f - input)));
                    }
                }
            });
            translateAnimation.setDuration(400);
            locationMarker.setAnimation(translateAnimation);
            locationMarker.startAnimation();

        } else {
            Log.e("ama", "screenMarker is null");
        }
    }

    /**
     * Rounds to the nearest pixel: 45 dp at density 3 gives 135 + 0.5, truncated to 135.
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 在地图中心添加点位图片
     */
    private void addMarkerInScreenCenter() {
        // Places the pin at the screen pixel of the camera target and fixes it there with
        // setPositionByPixels, so the map pans under it. The anchor puts the bottom tip on the
        // point, z-index 1 keeps it above the point markers, and it stays hidden until editing
        // starts.
        LatLng latLng = aMap.getCameraPosition().target;
        Point screenPosition = aMap.getProjection().toScreenLocation(latLng);
        locationMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 1f));
        //设置Marker在屏幕上,不跟随地图移动
        View drawable = LayoutInflater.from(this).inflate(R.layout.purple_pin_layout, mapView, false);
        locationMarker.setIcon(BitmapDescriptorFactory.fromView(drawable));
        locationMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
        locationMarker.setZIndex(1);
        locationMarker.setVisible(false);
    }

    /**
     * The point request is posted 100 ms later on the map view; the response goes to the shared
     * listener, which adds markers and fits the camera.
     */
    private void initData() {
        //获取点列表
        mapView.postDelayed(new Runnable() {
            @Override
            public void run() {
                RequestHelper.getInstance().getAppLocationTask(tripId, listener);
            }
        }, 100);
    }

    /**
     * 进入spot页面时定位到当前位置
     */
    @Override
    public void onLocationChanged(final AMapLocation location) {
        // mLocation is stored even when the fix has an error code. Only a successful fix in the
        // new-built mode moves the camera, to that position at zoom 16 over 500 ms.
        if (location != null) {
            this.mLocation = location;
            if (location.getErrorCode() == 0) {
                final LatLng lng = new LatLng(location.getLatitude(), location.getLongitude());
                if ("new-built".equals(lineStyle)) {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(lng, zoom, 0, 0));
                    aMap.animateCamera(cameraUpdate, 500, new AMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            } else {
                LogUtils.e("AmapErr", getString(R.string.positioning_failed) + "," + location.getErrorCode() + ": " + location.getErrorInfo());
            }
        }
    }

    /**
     * 根据定位精度刷新精度提示
     */
    @Override
    public void onMyLocationChange(Location location) {
        // Every dot update replaces mLocation, which later distance calculations read, and asks
        // the handler to redraw the current card. Accuracy up to 15 m counts as good, above 15 up
        // to 30 m as general and above 30 m as poor; for example 22.6 m shows as 23m with the
        // general background.
        this.mLocation = location;
        updateCardLocationHandle.sendEmptyMessage(1);
        float accuracy = location.getAccuracy();
        if (position_accuracy.getVisibility() == View.GONE) {
            position_accuracy.setVisibility(View.VISIBLE);
        }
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
     * 点击地图空白处,取消点位选中并收起卡片
     */
    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map clears the list highlight, hides the keyboard if the point-info panel
        // is up, slides the carousel away and turns the selected marker back to the unselected
        // icon.
        currentIndex = -1;
        adapter.notifyDataSetChanged();
        if (pointInfoRl.getVisibility() == View.VISIBLE && KeyboardUtils.isSoftInputVisible(this)) {
            KeyboardUtils.hideSoftInput(this);
        }
        if (banner.getVisibility() == View.VISIBLE) {
            showOrHideTaskLayer("banner", banner, false, true);
        }
        if (mSelectedLocationMarker != null) {
            View drawable = LayoutInflater.from(this).inflate(R.layout.spot_unselect_point_layout, mapView, false);
            mSelectedLocationMarker.setIcon(BitmapDescriptorFactory.fromView(drawable));
            mSelectedLocationMarker = null;
        }
    }

    //已有的点切换为非选中状态
    private void onMarkerSelect(Marker marker, boolean isSelect) {
        // The old selection gets its unselected icon before the new marker gets the selected one;
        // both icons are inflated from layouts each time.
        if (mSelectedLocationMarker != null) {
            View drawable = LayoutInflater.from(this).inflate(R.layout.spot_unselect_point_layout, mapView, false);
            mSelectedLocationMarker.setIcon(BitmapDescriptorFactory.fromView(drawable));
        }
        View drawable = LayoutInflater.from(this).inflate(R.layout.spot_select_point_layout, mapView, false);
        marker.setIcon(BitmapDescriptorFactory.fromView(drawable));
        mSelectedLocationMarker = marker;
    }

    /**
     * 点击地图中任务行程中的点，轮播图展示出对应的card
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Markers without a bean, such as the centre pin, return false so the map handles the
        // click itself; point markers are handled here.
        if (marker == null) {
            return false;
        }
        if (marker.getObject() == null) {
            return false;
        }
        // Selecting a point ends any editing view: all markers are shown again, the point-info
        // panel and the pin are hidden, and the carousel slides in if it was hidden.
        setPointTaskMarkerIsVisible(true);
        pointInfoRl.setVisibility(View.GONE);
        locationMarker.setVisible(false);
        onMarkerSelect(marker, true);
        if (banner.getVisibility() != View.VISIBLE) {
            showOrHideTaskLayer("banner", banner, true, true);
        }
        SpotPointBean spotPointBean = (SpotPointBean) marker.getObject();
        // index drives the carousel and itemPosition the side list; both look up the same bean in
        // spotPointList.
        int index = spotPointList.indexOf(spotPointBean);
        LogUtils.e(index + "");

        lastIndex = currentIndex;
        int itemPosition = adapter.getItemPosition(spotPointBean);
        currentIndex = itemPosition;
        adapter.notifyItemChanged(itemPosition);
        if (lastIndex >= 0) {
            adapter.notifyItemChanged(lastIndex);
        }
        //轮播图展示点位的对应简介卡片
        banner.postDelayed(() -> banner.setCurrentItem(index, true), 100);
        // 将当前点作为中心点
        LatLng latLng1 = marker.getPosition();
        // The camera target is set 0.00024 degrees of latitude, about 27 m, south of the marker,
        // so the marker ends up a little above the map centre; returning true marks the click as
        // handled.
        LatLng latLng2 = new LatLng(latLng1.latitude - 0.00024, latLng1.longitude);
        CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(latLng2);
        aMap.animateCamera(cameraUpdate, 200, null);//动画移动
        return true;
    }

    @Override
    protected void onResume() {
        // Each lifecycle callback is forwarded to mapView in the same step of the activity
        // lifecycle.
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，重新绘制加载地图
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，暂停地图的绘制
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Besides the map, the location client is stopped and destroyed, and the field cleared so
        // nothing reuses it.
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
        mapView.onDestroy();
        if (null != mlocationClient) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();

        }
        mlocationClient = null;
    }

    /**
     * Wires every button on the screen; it needs init to have run, since the handlers use aMap,
     * the adapters and locationMarker.
     */
    private void clickMethod() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.cancelTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel restores all markers, exits editing and slides the point-info panel away,
                // which also moves the locate button back down.
                setPointTaskMarkerIsVisible(true);
                cancelEditPoint();
                showOrHideTaskLayer("pointInfoRl", pointInfoRl, false, true);
            }
        });

        //点击定位当前位置
        trace_locate_my_position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps closer than 800 ms apart are ignored; with no location yet the tap does
                // nothing.
                if (ClickUtils.isFastClick(v, 800)) return;
                if (mLocation != null) {
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(mLocation.getLatitude(), mLocation.getLongitude())), 500, null);
                }
            }
        });

        //点击spot轮播图列表拉起
        spot_point_list_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The point list slides in from the left over 400 ms; the two handlers below slide
                // it out.
                AnimationHelper.slideInFromLeft(pointListRl, 400, 0);
            }
        });

        ///点击spot轮播图列表收起
        findViewById(R.id.putAwayTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击轮播图进行收起
                AnimationHelper.slideOutToTop(pointListRl, 400, 0);
            }
        });
        ///点击spot轮播图列表收起
        findViewById(R.id.pointListTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击轮播图进行收起
                AnimationHelper.slideOutToTop(pointListRl, 400, 0);
            }
        });

        //点击添加点位按钮
        spotPointRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A shared trip cannot collect points, and without a location nothing happens,
                // because editPoint(null) reads mLocation directly.
                if (!StringUtils.isEmpty(share_to_eaccount)) {
                    // 已分享给他人，无法采集点位，给予提示信息
                    ToastHelper.showCenterToast(getString(R.string.be_shared_cannot_collecte_point));
                    return;
                }
                if (mLocation == null) {
                    return;
                }
                // All point markers are hidden first so only the centre pin marks the new spot
                // once the camera reaches the user.
                setPointTaskMarkerIsVisible(false);
                editPoint(null);
                showOrHideTaskLayer("pointInfoRl", pointInfoRl, true, true);
            }
        });

        //保存点位
        savePointTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(v, 800)) {
                    return;
                }
                // 分享后无法保存点位
                if (!StringUtils.isEmpty(share_to_eaccount)) {
                    ToastHelper.showCenterToast(getString(R.string.be_shared_cannot_save_point));
                    return;
                }

                // While the pin is shown and the camera is still moving, the fields may be stale,
                // so saving is refused with a toast.
                if (locationMarker.isVisible() && cameraIsChange) {
                    ToastHelper.showCenterToast(getString(R.string.point_collectioning));
                } else {
                    final String pointName = editPointEt.getText().toString();
                    // An empty name is rejected, then the name is checked again against the limit
                    // of 20.
                    if (pointName.equals("")) {
                        ToastHelper.showCenterToast(getString(R.string.pls_input_point_name));
                        return;
                    }
                    if (TextLengthUtils.isOverLength(pointName, 20)) {
                        ToastHelper.showCenterToast(getString(R.string.point_name_max_character));
                        return;
                    }

                    // The coordinates are read back from the on-screen fields, which hold values
                    // already rounded to six decimals by editPoint or updatePoint.
                    final double lat = Double.parseDouble(latTv.getText().toString());
                    final double lon = Double.parseDouble(lonTv.getText().toString());
                    // A null editMarker means a new point is being collected; otherwise
                    // editPoint(tag) has set it to the marker of the point being adjusted.
                    if (editMarker == null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("myTripModelId", tripId);
                            jsonObject.put("laititude", lat);
                            jsonObject.put("longtitude", lon);
                            jsonObject.put("vLatitude", lat);
                            jsonObject.put("vLongitude", lon);
                            // The new point is appended at the end: with 3 points saved it gets
                            // seq 4. The real and virtual coordinates are both the pin position,
                            // with gps true and unbind false.
                            jsonObject.put("seq", spotPointList.size() + 1);
                            jsonObject.put("title", pointName);
                            jsonObject.put("locationDesc", address);
                            jsonObject.put("gps", true);
                            jsonObject.put("unbind", false);

                            RequestHelper.getInstance().saveAppLocationTaskItem(jsonObject, new RequestCallback() {
                                @Override
                                public void onError(String error, String path, int actionId) {
                                    hideWaitDialog();
                                }

                                @Override
                                public void onBadNetwork(String url) {
                                    hideWaitDialog();
                                }

                                @Override
                                public void onSuccess(String result, String path, int actionId) {
                                    hideWaitDialog();
                                    try {
                                        JSONObject responseObj = new JSONObject(result);
                                        int code = responseObj.optInt("code");
                                        // Code 0 with data adds a marker at the locally entered
                                        // coordinates, appends the bean returned by the server and
                                        // registers it by id; any other code shows the server's
                                        // message.
                                        if (code == 0) {
                                            JSONObject jsonObject = responseObj.optJSONObject("data");
                                            Gson gson = new Gson();
                                            if (jsonObject != null) {
                                                SpotPointBean mSpotPointBean = gson.fromJson(jsonObject.toString(), SpotPointBean.class);
                                                MarkerOptions options = new MarkerOptions();
                                                options.position(new LatLng(lat, lon));
                                                options.draggable(false);
                                                options.icon(BitmapDescriptorFactory
                                                        .fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mission_undone)));
                                                options.setFlat(false);
                                                Marker marker = aMap.addMarker(options);
                                                marker.setAnchor(0.5f, 0.5f);
                                                marker.setObject(mSpotPointBean);
                                                mSpotPointBean.setMarker(marker);
                                                spotPointList.add(mSpotPointBean);

                                                markerMap.put(mSpotPointBean.getId(), marker);

                                                // editMarker briefly points at the new marker so
                                                // onMarkerClick can select it, then it is cleared so
                                                // the next save creates a point again.
                                                editMarker = marker;
                                                pointListNumTv.setText(getString(R.string.point_list) + " (" + spotPointList.size() + ")");
                                                ToastHelper.showCenterToast(getString(R.string.add_point_success));
                                                //为轮播图绑定更新数据
                                                banner.setDatas(spotPointList);

                                                setPointTaskMarkerIsVisible(true);
                                                cancelEditPoint();

                                                // 修改定位按钮的位置
                                                int marginBottom = spotPointRl.getHeight() + DensityUtil.dp2px(SpotDetectorActivity.this, 20);
                                                RelativeLayout.LayoutParams locationRlParams = (RelativeLayout.LayoutParams) trace_locate_my_position.getLayoutParams();
                                                locationRlParams.bottomMargin = marginBottom;
                                                trace_locate_my_position.setLayoutParams(locationRlParams);

                                                onMarkerClick(editMarker);
                                                editMarker = null;
                                                distanceTv.setText("0m");
                                            }
                                        } else {
                                            String message = responseObj.optString("message");
                                            canNotDeletePoint(message);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onRequest(String url, boolean started, boolean silent) {
                                    showWaitDialog(R.string.pls_wait);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // For a point with gps true and unbind true the stored real
                            // coordinates are kept and only the virtual ones change; for gps true
                            // without unbind both become the new position; a point without gps
                            // goes through a confirmation dialog first.
                            SpotPointBean tag = (SpotPointBean) editMarker.getObject();
                            if (tag.getGps() != null && tag.getGps()) {
                                if (tag.getUnbind()) {
                                    editPoint(tag, tag.getLaititude(), tag.getLongtitude(), lat, lon, true, true, pointName);
                                } else {
                                    editPoint(tag, lat, lon, lat, lon, true, false, pointName);
                                }
                            } else {
                                addGpsSignIn(tag, lat, lon, pointName);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks for confirmation before giving a point without GPS new coordinates; on confirm,
     * editPoint sends the position with gps true and unbind false.
     */
    private void addGpsSignIn(SpotPointBean tag, double lat, double lon, String pointName) {
        // The popup width is 80% of ScreenUtils.getScreenWidth(), capped below by maxWidth.
        int mWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int mRatioWidth = XPopupUtils.dp2px(this, 342.4f);
        // The popup is sized from 80% of the screen width, and the same factor gives the heights;
        // for example a 1080 px screen gives a width of 864 and a height of 463.
        int mHeight = (int) (mWidth * 0.5366666666666667);
        int mRatioHeight = (int) (mRatioWidth * 0.5366666666666667);
        ConfirmPopupView confirmPopupView = new XPopup.Builder(SpotDetectorActivity.this)
                .hasShadowBg(false)
                .popupWidth(mWidth)
                .maxWidth(mRatioWidth)
                .popupHeight(mHeight)
                .maxHeight(mRatioHeight)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(false)
                .customAnimator(new PopupUtils.TranslationAnimator())
                .asConfirm("", getString(R.string.point_no_gps), getString(R.string.cancel), getString(R.string.sure),
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                editPoint(tag, lat, lon, lat, lon, true, false, pointName);
                            }
                        }, null, false, R.layout.xpopup_common_content_button_dialog);
        confirmPopupView.show();
        RelativeLayout dialog_bac = (RelativeLayout) confirmPopupView.getRootView().findViewById(R.id.dialog_bac);
        dialog_bac.setBackgroundResource(R.drawable.xpopup_dialog_bac);

        TextView tv_content = (TextView) confirmPopupView.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams layoutParams_tv_content = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
        // Margins scale with the smaller size: with a width of 864 and a height of 463, the top
        // margin is 463 * 20 / 161 = 57 px and each side margin 864 * 30 / 300 = 86 px.
        layoutParams_tv_content.topMargin = (Math.min(mHeight, mRatioHeight) * 20) / 161;
        layoutParams_tv_content.leftMargin = (Math.min(mWidth, mRatioWidth) * 30) / 300;
        layoutParams_tv_content.rightMargin = (Math.min(mWidth, mRatioWidth) * 30) / 300;
        layoutParams_tv_content.height = (Math.min(mHeight, mRatioHeight) * 66) / 161;
        tv_content.setLayoutParams(layoutParams_tv_content);

        LinearLayout bottom = (LinearLayout) confirmPopupView.getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams rp_bottom = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
        rp_bottom.leftMargin = (Math.min(mWidth, mRatioWidth) * 30) / 300;
        rp_bottom.rightMargin = (Math.min(mWidth, mRatioWidth) * 30) / 300;
        rp_bottom.bottomMargin = (Math.min(mHeight, mRatioHeight) * 20) / 161;
        rp_bottom.width = (Math.min(mWidth, mRatioWidth) * 240) / 300;
        rp_bottom.height = (Math.min(mHeight, mRatioHeight) * 44) / 161;
        rp_bottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottom.setLayoutParams(rp_bottom);
    }

    /**
     * 点是否可以删除提示
     */
    private void canNotDeletePoint(String message) {
        // Shows any server message in a one-button popup; used for failed creates, updates and
        // deletes, not only deletes.
        PopupUtils.showContentBtn(SpotDetectorActivity.this, 1, "", message, true, "", getString(R.string.i_got_it), 165, 68);
    }

    /**
     * Shows or hides the marker of every bean in the list; every bean added by this screen has
     * been given a marker.
     */
    private void setPointTaskMarkerIsVisible(boolean isVisible) {
        for (SpotPointBean bean : spotPointList) {
            bean.getMarker().setVisible(isVisible);
        }
    }

    /**
     * 响应new spot
     * @param tag 以新建/以修改
     */
    private void editPoint(final SpotPointBean tag) {
        // Enters editing mode: the mantle becomes visible and clickable, the list button and
        // carousel go away, any selection is cleared, the overlay is hidden, back is swapped for
        // cancel and the point-info panel appears.
        mantle.setVisibility(View.VISIBLE);
        mantle.setClickable(true);
        spot_point_list_iv.setVisibility(View.GONE);
        banner.setVisibility(View.GONE);

        if (mSelectedLocationMarker != null) {
            View drawable = LayoutInflater.from(this).inflate(R.layout.spot_unselect_point_layout, mapView, false);
            mSelectedLocationMarker.setIcon(BitmapDescriptorFactory.fromView(drawable));
            mSelectedLocationMarker = null;
        }
        tripNameTv.setText(getString(R.string.collection_points));
        if (this.groundOverlay != null) {
            this.groundOverlay.setVisible(false);
        }
        findViewById(R.id.back).setVisibility(View.GONE);
        findViewById(R.id.cancelTv).setVisibility(View.VISIBLE);
        findViewById(R.id.pointInfoRl).setVisibility(View.VISIBLE);

        editPointEt = findViewById(R.id.editPointEt);
        if (tag != null) {
            double lat;
            double lon;
            // A point with gps true is edited at its virtual coordinates, otherwise at its real
            // ones. After the 500 ms camera move the pin appears and the point's own marker is
            // hidden, so only the pin shows the spot.
            if (Boolean.TRUE.equals(tag.getGps())) {
                lat = tag.getVLatitude();
                lon = tag.getVLongitude();
            } else {
                lat = tag.getLaititude();
                lon = tag.getLongtitude();
            }
            editMarker = tag.getMarker();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lon), zoom, 0, 0));
            aMap.animateCamera(cameraUpdate, 500, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    locationMarker.setVisible(true);
                    tag.getMarker().setVisible(false);
                }

                @Override
                public void onCancel() {
                }
            });

            // 保留小数点6位
            BigDecimal latDecimal = BigDecimal.valueOf(lat);
            // HALF_UP on six decimals: 31.2304162 becomes 31.230416 and 31.2304165 becomes
            // 31.230417.
            double updateLat = latDecimal.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
            BigDecimal lonDecimal = BigDecimal.valueOf(lon);
            double updateLon = lonDecimal.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();

            lonTv.setText(String.valueOf(updateLon));
            latTv.setText(String.valueOf(updateLat));
            editPointEt.setText(tag.getTitle());

            // 计算两点距离
            float distance = AMapUtils.calculateLineDistance(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()),
                    new LatLng(updateLat, updateLon));
            if (distance < 1000) {
                distanceTv.setText(Math.round(distance) + "m");
            } else {
                double newDis = (double) (distance / 1000);
                BigDecimal disDecimal = BigDecimal.valueOf(newDis);
                double newD = disDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                distanceTv.setText(newD + "km");
            }

        } else {
            // A new point starts at the current location with the default name; the pin appears
            // when the camera arrives.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), zoom, 0, 0));
            aMap.animateCamera(cameraUpdate, 500, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    locationMarker.setVisible(true);
                }

                @Override
                public void onCancel() {
                }
            });

            // 保留小数点6位
            BigDecimal latDecimal = BigDecimal.valueOf(mLocation.getLatitude());
            double updateLat = latDecimal.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
            BigDecimal lonDecimal = BigDecimal.valueOf(mLocation.getLongitude());
            double updateLon = lonDecimal.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();

            lonTv.setText(String.valueOf(updateLon));
            latTv.setText(String.valueOf(updateLat));
            editPointEt.setText(getString(R.string.new_point));
        }

    }

    /**
     * Called while the point-info panel is up and the camera settles: the fields take the centre
     * rounded to six decimals, and the distance uses the same metre and kilometre formatting as
     * editPoint.
     */
    private void updatePoint(final double latLength, final double lonLength) {
        // 保留小数点6位
        BigDecimal latDecimal = BigDecimal.valueOf(latLength);
        double lat = latDecimal.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
        BigDecimal lonDecimal = BigDecimal.valueOf(lonLength);
        double lon = lonDecimal.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();

        lonTv.setText(String.valueOf(lon));
        latTv.setText(String.valueOf(lat));
        // 计算两点距离
        float distance = AMapUtils.calculateLineDistance(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()),
                new LatLng(lat, lon));
        if (distance < 1000) {
            distanceTv.setText(Math.round(distance) + "m");
        } else {
            double newDis = (double) (distance / 1000);
            BigDecimal disDecimal = BigDecimal.valueOf(newDis);
            double newD = disDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            distanceTv.setText(newD + "km");
        }
    }

    /**
     * Undoes editPoint's screen changes; the distance field is reset to 0m after 150 ms and the
     * pin is hidden, but the carousel and editMarker are left as they are.
     */
    private void cancelEditPoint() {
        if (this.groundOverlay != null) {
            this.groundOverlay.setVisible(true);
        }
        tripNameTv.setText(tripName);
        spot_point_list_iv.setVisibility(View.VISIBLE);
        findViewById(R.id.back).setVisibility(View.VISIBLE);
        findViewById(R.id.cancelTv).setVisibility(View.GONE);
        findViewById(R.id.pointInfoRl).setVisibility(View.GONE);
        distanceTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                distanceTv.setText("0m");
            }
        }, 150);
        locationMarker.setVisible(false);
    }

    /**
     * Sends an update that keeps the point's id and seq. normalLat and normalLon become the stored
     * real coordinates and the marker position, and v_lat and v_lon the virtual ones.
     */
    private void editPoint(final SpotPointBean spotPointBean, final double normalLat, final double normalLon,
        final double v_lat, final double v_lon, final boolean gps, final boolean unbind, final String pointName) {
        try {
            int seq = spotPointBean.getSeq();
            LogUtils.e(seq + "___" + spotPointBean.getId());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("myTripModelId", tripId);
            jsonObject.put("laititude", normalLat);
            jsonObject.put("longtitude", normalLon);
            jsonObject.put("vLatitude", v_lat);
            jsonObject.put("vLongitude", v_lon);
            jsonObject.put("id", spotPointBean.getId());
            jsonObject.put("seq", seq);
            jsonObject.put("title", pointName);
            jsonObject.put("locationDesc", address);
            jsonObject.put("gps", gps);
            jsonObject.put("unbind", unbind);
            RequestHelper.getInstance().saveAppLocationTasks(jsonObject, new RequestCallback() {
                @Override
                public void onError(String error, String path, int actionId) {
                    hideWaitDialog();
                }

                @Override
                public void onBadNetwork(String url) {
                    hideWaitDialog();
                }

                @Override
                public void onSuccess(String result, String path, int actionId) {
                    hideWaitDialog();
                    try {
                        JSONObject responseObj = new JSONObject(result);
                        int code = responseObj.optInt("code");
                        if (code == 0) {
                            JSONObject jsonObject = responseObj.optJSONObject("data");
                            Gson gson = new Gson();
                            if (jsonObject != null) {
                                SpotPointBean mSpotPointBean = gson.fromJson(jsonObject.toString(), SpotPointBean.class);
                                // The edited marker moves to the real coordinates, then the
                                // server's values are copied into the bean in spotPointList with
                                // the same id, so the cards and the list show them.
                                editMarker.setPosition(new LatLng(normalLat, normalLon));
                                for (SpotPointBean bean : spotPointList) {
                                    if (bean.getId().equals(mSpotPointBean.getId())) {
                                        bean.setMarker(editMarker);
                                        bean.setGps(mSpotPointBean.getGps());
                                        bean.setUnbind(mSpotPointBean.getUnbind());
                                        bean.setTitle(mSpotPointBean.getTitle());
                                        bean.setLaititude(mSpotPointBean.getLaititude());
                                        bean.setLongtitude(mSpotPointBean.getLongtitude());
                                        bean.setVLatitude(mSpotPointBean.getVLatitude());
                                        bean.setVLongitude(mSpotPointBean.getVLongitude());
                                        markerMap.put(bean.getId(), bean.getMarker());
                                        break;
                                    }
                                }
                                setPointTaskMarkerIsVisible(true);
                                ToastHelper.showCenterToast(getString(R.string.modify_point_success));
                            }
                        } else {
                            // After either outcome the screen leaves editing and reselects
                            // editMarker, so a rejected update still returns to the normal view on
                            // that point.
                            String message = responseObj.optString("message");
                            canNotDeletePoint(message);
                        }
                        //为轮播图绑定更新数据
                        banner.setDatas(spotPointList);

                        setPointTaskMarkerIsVisible(true);
                        cancelEditPoint();
                        int marginBottom = spotPointRl.getHeight() + DensityUtil.dp2px(SpotDetectorActivity.this, 20);
                        RelativeLayout.LayoutParams locationRlParams = (RelativeLayout.LayoutParams) trace_locate_my_position.getLayoutParams();
                        locationRlParams.bottomMargin = marginBottom;
                        trace_locate_my_position.setLayoutParams(locationRlParams);
                        onMarkerClick(editMarker);
                        editMarker = null;
                        distanceTv.setText("0m");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequest(String url, boolean started, boolean silent) {
                    showWaitDialog(R.string.pls_wait);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param from              区分来源
     * @param targetView        目标View
     * @param isShow            当前显示状态,显示:true;
     *                          隐藏:false;
     * @param sliderAnimatorSet 是否显示动画
     */
    private void showOrHideTaskLayer(String from, View targetView, final boolean isShow, boolean sliderAnimatorSet) {
        // from picks the margin rule: after 160 ms the locate button sits 20 dp above the spot
        // button, or when showing, 10 dp above the carousel plus the spot button, or 10 dp above
        // the point-info panel. For example a 300 px carousel and a 150 px spot button at density
        // 3 give 300 + 150 + 30 = 480 px.
        if (isShow) {
            if (sliderAnimatorSet) {
                AnimationHelper.showFromBottom(targetView);
            } else {
                targetView.setVisibility(View.VISIBLE);
            }
        } else {
            if (sliderAnimatorSet) {
                AnimationHelper.hideToBottom(targetView);
            } else {
                targetView.setVisibility(View.GONE);
            }
        }
        // 修改定位按钮的位置
        trace_locate_my_position.postDelayed(new Runnable() {
            @Override
            public void run() {
                int locationRlMarginBottom = spotPointRl.getHeight() + DensityUtil.dp2px(SpotDetectorActivity.this, 20);
                if (isShow) {
                    if ("banner".equals(from)) {
                        locationRlMarginBottom = targetView.getHeight() + spotPointRl.getHeight() + DensityUtil.dp2px(SpotDetectorActivity.this, 10);
                    } else if ("pointInfoRl".equals(from)) {
                        locationRlMarginBottom = targetView.getHeight() + DensityUtil.dp2px(SpotDetectorActivity.this, 10);
                    }
                }
                RelativeLayout.LayoutParams locationRlParams = (RelativeLayout.LayoutParams) trace_locate_my_position.getLayoutParams();
                locationRlParams.bottomMargin = locationRlMarginBottom;
                trace_locate_my_position.setLayoutParams(locationRlParams);
            }
        }, 160);
    }

    /**
     * Carousel over spotPointList: each card shows the point's name and its distance from the
     * user, with buttons to delete the point or to start adjusting it.
     */
    public class MultipleTypesAdapter extends BannerAdapter<SpotPointBean, RecyclerView.ViewHolder> {
        private Activity context;

        public MultipleTypesAdapter(Activity context, List<SpotPointBean> spotPointList) {
            super(spotPointList);
            this.context = context;
        }

        //创建点位卡片的ViewHolder
        @Override
        public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            return new SpotCardHolder(BannerUtils.getView(parent, R.layout.spot_point_card_item));
        }

        @Override
        public void onBindView(RecyclerView.ViewHolder holder, final SpotPointBean data, final int position, int viewType) {
            final SpotCardHolder renderedHolder = (SpotCardHolder) holder;
            renderedHolder.pointName.setText(data.getTitle());

            LatLng latLng;
            // Cards measure distance from laititude and longtitude in every case.
            if (TripBean.PLATFORM_TRES.intValue() == tripStyle) {
                if (data.getVLatitude() == null || data.getVLongitude() == null) {
                    latLng = new LatLng(data.getLaititude(), data.getLongtitude());
                } else {
                    latLng = new LatLng(data.getLaititude(), data.getLongtitude());
                }
            } else {
                latLng = new LatLng(data.getLaititude(), data.getLongtitude());
            }

            // With no location yet the distance text is not set.
            if (mLocation != null) {
                float distance = AMapUtils.calculateLineDistance(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), latLng);
                if (distance < 1000) {
                    renderedHolder.distance.setText(getString(R.string.distance_from_you) + ":" + Math.round(distance) + "m");
                } else {
                    double newDis = (double) (distance / 1000);
                    BigDecimal disDecimal = BigDecimal.valueOf(newDis);
                    double newD = disDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    renderedHolder.distance.setText(getString(R.string.distance_from_you) + ":" + newD + "km");
                }
            }

            //删除点击事件
            renderedHolder.deleteIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps closer than 800 ms apart are ignored, and shared trips cannot delete.
                    if (ClickUtils.isFastClick(v, 800)) return;
                    if (!StringUtils.isEmpty(share_to_eaccount)) {
                        ToastHelper.showCenterToast(getString(R.string.be_shared_cannot_be_deleted));
                        return;
                    }
                    deletePoint(data, position);
                }
            });
            //调整此点
            renderedHolder.adjustPoint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 已分享给他人，不能调整点位，给予提示信息
                    if (!StringUtils.isEmpty(share_to_eaccount)) {
                        ToastHelper.showCenterToast(getString(R.string.be_shared_cannot_be_adjusted));
                        return;
                    }
                    editPoint(data);
                    setPointTaskMarkerIsVisible(false);
                }
            });
        }

        /**
         * 删除点位
         */
        private void deletePoint(final SpotPointBean data, final int position) {
            // Asks for confirmation, then deletes on the server; sizes follow the same rules as in
            // addGpsSignIn.
            int mWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
            int mRatioWidth = XPopupUtils.dp2px(SpotDetectorActivity.this, 342.4f);
            int mHeight = (int) (mWidth * 0.5366666666666667);
            int mRatioHeight = (int) (mRatioWidth * 0.5366666666666667);
            ConfirmPopupView confirmPopupView = new XPopup.Builder(SpotDetectorActivity.this)
                    .hasShadowBg(false)
                    .popupWidth(mWidth)
                    .maxWidth(mRatioWidth)
                    .popupHeight(mHeight)
                    .maxHeight(mRatioHeight)
                    .isDestroyOnDismiss(true)
                    .dismissOnTouchOutside(false)
                    .customAnimator(new PopupUtils.TranslationAnimator())
                    .asConfirm("", getString(R.string.confirm_delete) + "【" + data.getTitle() + "】" +
                            getString(R.string.doubt) + getString(R.string.delete_point_unrecoverable), getString(R.string.cancel), getString(R.string.delete), new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            RequestHelper.getInstance().deleteLocationTask(data.getId(), new RequestCallback() {
                                @Override
                                public void onError(String error, String path, int actionId) {
                                    hideWaitDialog();
                                }

                                @Override
                                public void onBadNetwork(String url) {
                                    hideWaitDialog();
                                }

                                @Override
                                public void onSuccess(String result, String path, int actionId) {
                                    hideWaitDialog();
                                    try {
                                        JSONObject obj = new JSONObject(result);

                                        int code = obj.optInt("code");
                                        // Code 0 removes the bean from the list and its marker
                                        // from the map by id, refreshes the carousel, clears the
                                        // list selection, hides the carousel, refits the camera
                                        // and updates the count. Code -1 shows a fixed message
                                        // about relations between points; other codes show the
                                        // server message.
                                        if (code == 0) {
                                            notifyItemRemoved(position);
                                            spotPointList.remove(data);
                                            markerMap.get(data.getId()).remove();
                                            //为轮播图绑定更新数据
                                            banner.setDatas(spotPointList);
                                            cardAdapter.notifyDataSetChanged();

                                            currentIndex = -1;
                                            adapter.notifyDataSetChanged();
                                            showOrHideTaskLayer("banner", banner, false, true);

                                            // 地图中点位自适应
                                            setAllPointInScreen();

                                            pointListNumTv.setText(getString(R.string.point_list) + " (" + spotPointList.size() + ")");
                                            ToastHelper.showCenterToast(getString(R.string.delete_point_success));
                                        } else if (code == -1) {
                                            obj.optString("message");
                                            canNotDeletePoint(getString(R.string.logical_relationship_at_points));
                                        } else {
                                            String message = obj.optString("message");
                                            canNotDeletePoint(message);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onRequest(String url, boolean started, boolean silent) {
                                    showWaitDialog(R.string.pls_wait);
                                }
                            });
                        }
                    }, null, false, R.layout.xpopup_common_content_button_dialog);
            confirmPopupView.show();
            RelativeLayout dialog_bac = (RelativeLayout) confirmPopupView.getRootView().findViewById(R.id.dialog_bac);
            dialog_bac.setBackgroundResource(R.drawable.xpopup_dialog_bac);

            TextView tv_content = (TextView) confirmPopupView.getRootView().findViewById(R.id.tv_content);
            RelativeLayout.LayoutParams rp_tv_content = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
            rp_tv_content.topMargin = (Math.min(mHeight, mRatioHeight) * 20) / 161;
            rp_tv_content.leftMargin = (Math.min(mWidth, mRatioWidth) * 30) / 300;
            rp_tv_content.rightMargin = (Math.min(mWidth, mRatioWidth) * 30) / 300;
            rp_tv_content.height = (Math.min(mHeight, mRatioHeight) * 66) / 161;
            tv_content.setLayoutParams(rp_tv_content);

            LinearLayout bottom = (LinearLayout) confirmPopupView.getPopupContentView().findViewById(R.id.bottomLl);
            RelativeLayout.LayoutParams rp_bottom = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
            rp_bottom.leftMargin = (Math.min(mWidth, mRatioWidth) * 30) / 300;
            rp_bottom.rightMargin = (Math.min(mWidth, mRatioWidth) * 30) / 300;
            rp_bottom.bottomMargin = (Math.min(mHeight, mRatioHeight) * 20) / 161;
            rp_bottom.width = (Math.min(mWidth, mRatioWidth) * 240) / 300;
            rp_bottom.height = (Math.min(mHeight, mRatioHeight) * 44) / 161;
            rp_bottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottom.setLayoutParams(rp_bottom);
        }

    }

    // 将全部的点显示到屏幕内
    private void setAllPointInScreen() {
        // Collects every point and, when known, the user's location into one bounds box, then
        // animates over 500 ms to fit it with 200 px padding on the left, right and top and 100 dp
        // at the bottom.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (SpotPointBean bean : spotPointList) {
            if (bean == null) {
                continue;
            }
            LatLng latLng = new LatLng(bean.getLaititude(), bean.getLongtitude());
            builder.include(latLng);
        }
        if (mLocation != null) {
            builder.include(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()));
        }
        LatLngBounds bounds = builder.build();
        if (bounds != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 200, DensityUtil.dp2px(this, 100));
            aMap.animateCamera(cameraUpdate, 500, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }
}
