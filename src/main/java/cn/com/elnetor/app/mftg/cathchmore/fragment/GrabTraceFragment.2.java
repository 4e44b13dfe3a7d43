package cn.com.elnetor.app.mftg.cathchmore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import androidx.annotation.Nullable;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.ImageCacheUtils;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnLocationSelectListener;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import store.BundleStore;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestHelper;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

public class GrabTraceFragment extends BaseGameFragment
        implements AMap.OnMarkerClickListener, AMap.OnMapClickListener,
        OnLocationSelectListener,
        OnCompassFragmentListener {

    private boolean mapIninted;

    private MyLocationStyle myLocationStyle;

    private Polygon polygon;

    private AMap aMap;
    private MapView mapView;
    private ImageView trace_locate_my_position;

    private LatLng myGPSLocation;

    private List<LocationTaskesMarker> mVisibleLocationMarkers = new ArrayList<>();

    private List<LocationTaskesMarker> mCanDoLocationTaskBeans = new ArrayList<>();

    private String borderColor;
    private String fillColor;
    private int fillOpacity;
    private int borderOpacity;
    private int borderWidth;
    private int borderType;

    private int mapStyle;

    private int traceType;

    private GeoFenceClient mGeoFenceClient;

    public int repair;

    private void drawPolygon(List<DPoint> points) {
        if (points == null || points.isEmpty()) {
            return;
        }
        // The outline is drawn only once. Later calls return early, even with different points,
        // because polygon is already set.
        if (polygon != null) {
            return;
        }
        List<LatLng> points2 = new ArrayList<>();
        PolygonOptions polygonOptions = new PolygonOptions();
        for (DPoint dPoint : points) {
            points2.add(new LatLng(dPoint.getLatitude(), dPoint.getLongitude()));
        }
        // The first point is repeated at the end so the separate border polyline closes the ring.
        points2.add(points2.get(0));
        polygonOptions.addAll(points2);
        // Opacity is pasted in as two hex digits, not scaled: 5 becomes "05" and 50 becomes "50"
        // (0x50, 80 of 255). Anything of 100 or more becomes "FF".
        String alphaHex = borderOpacity < 10 ? "0" + borderOpacity : String.valueOf(borderOpacity);
        String alphaHex2 = fillOpacity < 10 ? "0" + fillOpacity : String.valueOf(fillOpacity);
        // The visible border is this polyline, dotted when borderType is 0. The polygon below gets
        // no stroke of its own.
        aMap.addPolyline(new PolylineOptions()
                .addAll(points2)
                .width(DensityUtil.dp2px(mActivity, borderWidth))
                .setDottedLine(borderType == 0 ? true : false)
                .lineCapType(PolylineOptions.LineCapType.LineCapButt)
                .lineJoinType(PolylineOptions.LineJoinType.LineJoinMiter)
                .color(Color.parseColor("#" + (borderOpacity >= 100 ? "FF" : alphaHex) + borderColor)))
                .setGeodesic(true);
        polygonOptions.fillColor(Color
                .parseColor("#" + (fillOpacity >= 100 ? "FF" : alphaHex2) + fillColor));
        polygonOptions.usePolylineStroke(false);
        polygonOptions.strokeWidth(0);
        polygon = aMap.addPolygon(polygonOptions);
    }


    private List<LocationTaskesMarker> getAutoLocationPosition() {
        List<LocationTaskesMarker> canStartMarks = new ArrayList<>();
        LocationTaskesMarker mark1;
        LocationTaskBean task;
        // Only tasks with trigger mode 3 that are not finished qualify. The result keeps source
        // order and holds each marker once. The remove calls only matter when the same marker
        // appears more than once in the source list: a later entry that fails the check drops it
        // again.
        for (int i = 0; i < mCanDoLocationTaskBeans.size(); i++) {
            mark1 = mCanDoLocationTaskBeans.get(i);
            task = mark1.mLocationTaskBean;
            if (task.getTriggerMode() == 3 && !task.isFinished()) {
                // GPS tasks are range-checked only when checkGpsRange is set. Non-GPS tasks always
                // qualify.
                if (BundleStore.getInstance().realLocationLimited) {
                    if (task.isGps()) {
                        // A nonzero V coordinate takes precedence over the task's own coordinate,
                        // axis by axis.
                        double x = task.getVLatitude() != 0 ? task.getVLatitude() : task.getLaititude();
                        double y = task.getVLongitude() != 0 ? task.getVLongitude() : task.getLongtitude();
                        boolean inRange = canStartLocation(new LatLng(x, y), task.workRange);
                        if (inRange) {

                            if (!canStartMarks.contains(mark1)) {
                                canStartMarks.add(mark1);
                            }
                        } else {
                            canStartMarks.remove(mark1);
                        }
                    } else {
                        if (!canStartMarks.contains(mark1)) {
                            canStartMarks.add(mark1);
                        }
                    }
                } else {
                    if (!canStartMarks.contains(mark1)) {
                        canStartMarks.add(mark1);
                    }
                }
            } else {
                canStartMarks.remove(mark1);
            }
        }
        return canStartMarks;
    }

    /**
     * 获取方向上的任务
     */
    private Set<LocationTaskesMarker> getDirectionLocationTask(Point downPoint) {
        List<LocationTaskesMarker> allMarkers = getNotInWindowLocationTasks();
        Point point, point2;
        int w_half = ScreenUtils.getScreenWidth() / 2;
        int h_half = ScreenUtils.getScreenHeight() / 2;
        LocationTaskesMarker lTask = null;
        LocationTaskesMarker rTask = null;
        LocationTaskesMarker tTask = null;
        LocationTaskesMarker bTask = null;

        // Keeps one marker per side, the farthest out: smallest x on the left, largest x on the
        // right, smallest y on top, largest y at the bottom. The branches are exclusive and tested
        // in this order, so a marker off both the left and the top counts only as left.
        for (LocationTaskesMarker task : allMarkers) {
            point = aMap.getProjection().toScreenLocation(task.mLatLng);
            if (point.x < 0) {
                if (lTask != null) {
                    point2 = aMap.getProjection().toScreenLocation(lTask.mLatLng);
                    if (point.x < point2.x) {
                        lTask = task;
                    }
                } else {
                    lTask = task;
                }
            } else if (point.x > downPoint.x + w_half) {
                if (rTask != null) {
                    point2 = aMap.getProjection().toScreenLocation(rTask.mLatLng);
                    if (point.x > point2.x) {
                        rTask = task;
                    }
                } else {
                    rTask = task;
                }
            } else if (point.y < 0) {
                if (tTask != null) {
                    point2 = aMap.getProjection().toScreenLocation(tTask.mLatLng);
                    if (point.y < point2.y) {
                        tTask = task;
                    }
                } else {
                    tTask = task;
                }
            } else if (point.y > downPoint.y + h_half - SizeUtils.dp2px(20f)) {
                if (bTask != null) {
                    point2 = aMap.getProjection().toScreenLocation(bTask.mLatLng);
                    if (point.y > point2.y) {
                        bTask = task;
                    }
                } else {
                    bTask = task;
                }
            }
        }

        // Holds at most four markers. The same marker is never chosen for two sides.
        Set<LocationTaskesMarker> tasks = new HashSet<>();
        if (null != lTask) {
            tasks.add(lTask);
        }
        if (null != rTask) {
            tasks.add(rTask);
        }
        if (null != tTask) {
            tasks.add(tTask);
        }
        if (null != bTask) {
            tasks.add(bTask);
        }

        return tasks;
    }

    /**
     * 获取上下左右可见区域内的任务
     */
    private List<LocationTaskesMarker> getInWindowLocationTasks() {
        List<LocationTaskesMarker> list = new ArrayList<>();
        LatLngBounds visibleBound = aMap.getProjection().getVisibleRegion().latLngBounds;

        // Unlike getNotInWindowLocationTasks, this does not filter on iconShow().
        for (LocationTaskesMarker mark : mVisibleLocationMarkers) {
            if (visibleBound.contains(mark.mLatLng)) {
                list.add(mark);
            }
        }

        return list;
    }

    /**
     * 获取上下左右可见区域外的任务
     */
    private List<LocationTaskesMarker> getNotInWindowLocationTasks() {
        List<LocationTaskesMarker> list = new ArrayList<>();
        LatLngBounds visibleBound = aMap.getProjection().getVisibleRegion().latLngBounds;

        for (LocationTaskesMarker mark : mVisibleLocationMarkers) {
            if (!visibleBound.contains(mark.mLatLng) && mark.mLocationTaskBean.iconShow()) {
                list.add(mark);
            }
        }

        return list;
    }

    private Rect getViewPosRect(View view) {
        int[] location = new int[2];
        // The coordinates are relative to the window, not the screen.
        view.getLocationInWindow(location);

        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        if (getTrip() != null) {
            // String.valueOf never returns null, so the request is sent whenever a trip exists.
            // The result comes back to this fragment.
            String id = String.valueOf(getTrip().getId());
            if (!StringUtils.isEmpty(id)) {
                RequestHelper.getInstance().getTripDetailByCode(id, this);
            }
        }

        trace_locate_my_position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 800 ms of the previous one are ignored.
                if (ClickUtils.isFastClick(v, 800L)) return;
                // Type 1 always recenters. Type 2 recenters only while repair is 0 and shows a
                // wait toast otherwise. Any other type does nothing. Nothing moves until a GPS fix
                // is known.
                if (traceType == 1) {
                    if (myGPSLocation != null) {
                        SoundManager.getInstance(mActivity).playSound(6);
                        aMap.animateCamera(CameraUpdateFactory.changeLatLng(myGPSLocation), 500, null);
                    }

                } else if (traceType == 2) {
                    if (repair == 0) {
                        // 如果repair为0说明修复成功
                        if (myGPSLocation != null) {
                            SoundManager.getInstance(mActivity).playSound(6);
                            aMap.animateCamera(CameraUpdateFactory.changeLatLng(myGPSLocation), 500, null);
                        }
                    } else {
                        // 否则等待修复
                        XToastUtil.showTraceTextToast(mActivity, getString(R.string.pls_wait_repair_success));
                    }
                }

            }
        });

    }

    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // This fixed center is applied on every call, before the checks below. A repeat call
        // therefore jumps the camera back to it.
        aMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(31.230525, 121.473667)));

        // Returning here leaves mapIninted false, so a later call can still do the one-time setup.
        if (getContext() == null || getTrip() == null) {
            return;
        }

        if (mapIninted) {
            return;
        }

        if (getTrip() != null) {

            initMapSetting(getTrip());

            aMap.setMyLocationEnabled(true);
            aMap.setOnMarkerClickListener(this);
            aMap.setOnMapClickListener(this);
            myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(5);

            // The view is inflated with mapView as the parent for layout params but not attached.
            // It is used only as a bitmap for the location icon.
            View myPosView = LayoutInflater.from(mActivity).inflate(R.layout.trace_map_my_position, mapView, false);
            // View转成图标对象
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(myPosView));

            // Zero colors and width hide the accuracy circle and its border, leaving only the
            // icon.
            myLocationStyle.strokeColor(0);// 设置圆形的边框颜色
            myLocationStyle.strokeWidth(0f);// 设置圆形的边框粗细
            myLocationStyle.anchor(0.5f, 0.5f);
            // 设置定位的精度圈的填充颜色
            myLocationStyle.radiusFillColor(0);
            myLocationStyle.showMyLocation(getTrip().getTripConfigBean().getShowMe());

            if (getTrip().getTripConfigBean().getShowMe()) {
                trace_locate_my_position.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the button's layout space, so the other controls do not shift.
                trace_locate_my_position.setVisibility(View.INVISIBLE);
            }

            aMap.setMyLocationStyle(myLocationStyle);

            aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    // The zoom cap is relative to the zoom at load time. largestZoom 2, 4, 8 and
                    // 16 add 1 to 4 levels, the base-2 log. For example, load zoom 15 with 8 caps
                    // at 18. With stopLarge set the cap is the load zoom, so the user cannot zoom
                    // in. Null, 0, other values and a trip without a show region keep the map's
                    // own maximum.
                    if (!StringUtils.isEmpty(getTrip().getTripConfigBean().getShowRegion())) {
                        float zoom = aMap.getCameraPosition().zoom;
                        if (getTrip() != null && getTrip().getTripConfigBean() != null && !getTrip().getTripConfigBean().getStopLarge()) {
                            Integer largeZoom = getTrip().getTripConfigBean().getLargestZoom();
                            if (largeZoom == null) {
                                aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                            } else if (largeZoom == 0) {
                                aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                            } else if (largeZoom == 2) {
                                aMap.setMaxZoomLevel(zoom + 1);
                            } else if (largeZoom == 4) {
                                aMap.setMaxZoomLevel(zoom + 2);
                            } else if (largeZoom == 8) {
                                aMap.setMaxZoomLevel(zoom + 3);
                            } else if (largeZoom == 16) {
                                aMap.setMaxZoomLevel(zoom + 4);
                            } else {
                                aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                            }
                        } else {
                            aMap.setMaxZoomLevel(zoom);
                        }
                    } else {
                        aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                    }
                }
            });
            if (!StringUtils.isEmpty(getTrip().getMapImage())) {
                try {
                    // mapImage is a JSON array of objects with image, start and end. Entries with
                    // an empty image are skipped. A missing start or end throws JSONException,
                    // which is caught outside the loop and skips all remaining entries.
                    JSONArray array = new JSONArray(getTrip().getMapImage());
                    JSONObject imageJsObj, startObj, endObj;
                    String imageURL;
                    double x1 = 180, y1 = 180, x2 = 0, y2 = 0;
                    for (int i = 0; i < array.length(); i++) {
                        imageJsObj = array.getJSONObject(i);
                        imageURL = imageJsObj.optString("image", "");
                        if (!StringUtils.isEmpty(imageURL)) {

                            startObj = imageJsObj.getJSONObject("start");
                            endObj = imageJsObj.getJSONObject("end");
                            double lng1 = startObj.optDouble("lng", 0);
                            double lat1 = startObj.optDouble("lat", 0);
                            double lng2 = endObj.optDouble("lng", 0);
                            double lat2 = endObj.optDouble("lat", 0);
                            if (x1 > lng1) {
                                x1 = lng1;
                            }
                            if (y1 > lat1) {
                                y1 = lat1;
                            }
                            if (x2 < Math.abs(lng2)) {
                                x2 = lng2;
                            }
                            if (y2 < Math.abs(lat2)) {
                                y2 = lat2;
                            }


                            LatLngBounds bounds = new LatLngBounds.Builder().include(new LatLng(lat1, lng1)).include(new LatLng(lat2, lng2)).build();

                            String imageName = imageURL.substring(
                                    imageURL.lastIndexOf("/") + 1);
                            // Images are cached as resource/<model id>/<text after the last '/'>.
                            // Two URLs ending in the same file name share one cache file. A null
                            // external files dir ends in the NullPointerException caught below.
                            String filePath = mActivity.getExternalFilesDir("resource")
                                    .getPath() + "/" + getTrip().getMyTripModelId();
                            File imageFile = new File(filePath + "/" + imageName);
                            // When FileUtils.isFileExists accepts the cached file, it is decoded directly.
                            // Otherwise Glide downloads it, and the copy below lets the next start
                            // use the local file.
                            if (FileUtils.isFileExists(imageFile)) {
                                aMap.addGroundOverlay(new GroundOverlayOptions()
                                        .anchor(0.5f, 0.5f)
                                        .transparency(0f)
                                        .image(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath())))
                                        .positionFromBounds(bounds));
                            } else {
                                Glide.with(getContext())
                                        .downloadOnly()
                                        .load(CommonUtil.getImagePath(imageURL, null, -1))
                                        .listener(new RequestListener<File>() {

                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                                                ToastHelper.showCenterToast(getString(R.string.layer_loading_failed));
                                                // Returning false lets Glide continue with its
                                                // normal failure handling after the toast.
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                                                aMap.addGroundOverlay(new GroundOverlayOptions()
                                                        .anchor(0.5f, 0.5f)
                                                        .transparency(0f)
                                                        .image(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeFile(resource.getAbsolutePath())))
                                                        .positionFromBounds(bounds));
                                                ImageCacheUtils.copyFile(resource, filePath, imageName);
                                                return false;
                                            }
                                        })
                                        .preload();
                            }
                        }
                    }

                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }

            if (!StringUtils.isEmpty(getTrip().getTripConfigBean().getShowRegion())) {
                JSONObject startObj, endObj;
                try {
                    JSONObject regionJSONObject = new JSONObject(getTrip().getTripConfigBean().getShowRegion());
                    startObj = regionJSONObject.getJSONObject("start");
                    endObj = regionJSONObject.getJSONObject("end");
                    double lng1 = startObj.optDouble("lng", 0);
                    double lat1 = startObj.optDouble("lat", 0);
                    double lng2 = endObj.optDouble("lng", 0);
                    double lat2 = endObj.optDouble("lat", 0);
                    double x1 = 180, y1 = 180, x2 = 0, y2 = 0;
                    if (x1 > lng1) {
                        x1 = lng1;
                    }
                    if (y1 > lat1) {
                        y1 = lat1;
                    }
                    if (x2 < Math.abs(lng2)) {
                        x2 = lng2;
                    }
                    if (y2 < Math.abs(lat2)) {
                        y2 = lat2;
                    }

                    // The limit is applied only when the end latitude parsed to nonzero. A region
                    // that fails to parse only logs, and panning stays unlimited.
                    if (y2 != 0) {
                        LatLng ll1 = new LatLng(y1, x1);
                        LatLng ll2 = new LatLng(y2, x2);
                        LatLngBounds latLngBounds = new LatLngBounds.Builder().include(ll1).include(ll2).build();
                        aMap.setMapStatusLimits(latLngBounds);
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }

            }

            // Set only after all setup above has run. Later calls skip straight past the setup.
            mapIninted = true;
        }
    }

    private void initMapSetting(TripBean trip) {
        if (trip == null) {
            aMap.getUiSettings().setRotateGesturesEnabled(false);
            aMap.getUiSettings().setTiltGesturesEnabled(false);
            aMap.getUiSettings().setScrollGesturesEnabled(true);
            aMap.getUiSettings().setZoomGesturesEnabled(true);
            aMap.getUiSettings().setZoomControlsEnabled(false);
        } else {
            aMap.getUiSettings().setRotateGesturesEnabled(false);
            aMap.getUiSettings().setTiltGesturesEnabled(false);
            aMap.getUiSettings().setScrollGesturesEnabled(true);
            aMap.getUiSettings().setZoomGesturesEnabled(!(trip.getTripConfigBean().getStopLarge()));
            aMap.getUiSettings().setZoomControlsEnabled(false);

            Integer style = trip.getMapStyle();
            // A null or negative style falls back to style 1.
            if (style == null || style < 0) {
                style = 1;
            }

            CustomMapStyleOptions options = CommonUtil.getMapCustomStyleOption(getContext(), style);

            aMap.setCustomMapStyle(options);
        }

        if (trip != null) {
            aMap.showMapText(trip.getTripConfigBean().getShowPoi());
            // -1000 puts the map labels beneath the overlays when textOverLayer is set.
            if (trip.getTripConfigBean().getTextOverLayer()) {
                aMap.setMapTextZIndex(-1000);
            }
        }

        aMap.showIndoorMap(false);
        aMap.getUiSettings().setLogoPosition(0);

    }

    public static boolean isDestroy(Activity activity) {
        // Activity.isDestroyed exists only from API 17. Older devices rely on isFinishing alone.
        return activity == null || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed());
    }

    private boolean isHasCustomId(String customId) {
        boolean isHasCustomId = false;
        // Any exception, including a null client, fence list or customId, is logged and reported
        // as false.
        try {
            List<GeoFence> fences = mGeoFenceClient.getAllGeoFence();
            for (GeoFence fence : fences) {
                if (customId.equals(fence.getCustomId())) {
                    isHasCustomId = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isHasCustomId;
    }



}
