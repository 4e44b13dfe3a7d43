package cn.com.elnetor.app.mftg.cathchmore.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.mftg.cathchmore.adapter.GrabTracePageViewAdapter;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabSaveDialog;
import cn.com.elnetor.app.mftg.cathchmore.funbase.FugitibeIbeaconBean;
import cn.com.elnetor.app.mftg.cathchmore.funbase.FugitiveBtnUnUseEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabFugitiveMapStatus;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.funbase.DangerLevelEvent;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.TeamUserLocationBean;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.mftg.funbase.TrackerBtnUnUseEvent;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.MessageAnimationEvent;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnLocationSelectListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import com.bumptech.glide.load.engine.GlideException;
import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestHelper;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

/**
 * Map screen for the trace game. It draws teammates, trackers, fugitives, mines and fences, and
 * routes each server response by its URL prefix.
 */
public class GrabTraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, OnLocationSelectListener, OnCompassFragmentListener {
    // 地图上看到的地点任务是选中状态
    private LocationTaskesMarker mSelectedLocationTaskesMarker;
    // 地图上点击到的地点任务是可操作状态
    private List<LocationTaskesMarker> mCanDoCardLocationTaskBeans = new ArrayList<>();
    private GrabTracePageViewAdapter mPagerAdapter;
    private Context mContext;
    private MapView mapView;
    private AMap aMap;
    private OnMapFragmentListener mListener;
    private GrabTraceRadarFragment traceRadarFragment;
    private ViewPager location_taskes_pager;
    private LatLng myGPSLocation;
    private Map<Integer, Marker> trackerMarkersMap = new ConcurrentHashMap<>();//跟踪者自己点
    private Map<Integer, Marker> fugitiveMarkersMap = new ConcurrentHashMap<>();//逃亡者自己点
    private int traceType;
    private List<TeamUserLocationBean.DataBean.ResultsBean> trackerLocationResultList = new ArrayList<>();//跟踪者的红点
    private Map<Integer, Marker> allTrackerMarkersMap = new ConcurrentHashMap<>();//跟踪者的红点
    private boolean isNeedAnimation;
    private List<Float> distanceList;
    private List<Integer> boomedTrackerMarkersMap = new ArrayList<>();
    private TraceTeamTripSummary traceTeamTripSummary;
    private boolean hasGameFence;//游戏围栏
    /**
     * These static maps are shared by every instance of this fragment.
     */
    public static Map<Integer, LatLng> fugitiveLocationMap = new ConcurrentHashMap<>();
    /**
     * -1 means no tracker is locked.
     */
    public static int lockTrackerId = -1;//锁了哪个跟踪者
    private int saftyTime;
    public int repair;
    private GrabSaveDialog saveDialog;
    public static Map<Integer, GrabFugitiveMapStatus> allFugitiveStatus = new ConcurrentHashMap<>();//逃亡者的状态
    private Map<Integer, Circle> fugitiveCatchedCircleList = new ConcurrentHashMap<>();//被抓住的逃亡者的安全区列表

    private Map<String, Marker> boomMarkersMap1 = new ConcurrentHashMap<>();
    private Map<String, Marker> boomMarkersMap = new ConcurrentHashMap<>();
    private Map<String, Circle> boomCirclesMap = new ConcurrentHashMap<>();
    /**
     * -1 means no tracker nearby, 0 within 200 m, 1 within 100 m.
     */
    private int dangerLevel = -1;
    private String taskStoryInfo;
    public static String hideCooling;
    private int cushionTime, mCreatedType;
    private OnTaskSelectListener taskSelectListener;
    /**
     * Defaults until the trip summary supplies values: contact radius and boomed radius in metres,
     * search interval in milliseconds.
     */
    private int touchRange = 20;
    private int boomedRange = 30;
    private int searchRate = 2000;

    private GeoFenceClient mGeoFenceClient;
    private int borderType, borderWidth, fillOpacity, borderOpacity;
    private String fillColor, borderColor;
    private Map<Integer, Integer> trackerBoomedMap = new ConcurrentHashMap<>();
    /**
     * Keyed by the user id string as sent by the server.
     */
    private Map<String, Long> serverCreateTimeMap = new ConcurrentHashMap<>();
    private TripBean mTrip;
    private Lock lock = new ReentrantLock();

    /**
     * Each branch is chosen by the URL prefix of the response. The base class sees the response
     * first.
     */
    @SuppressLint("CheckResult")
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onSuccess(final String info, String url, int tag) {
        super.onSuccess(info, url, tag);
        if (url.startsWith("api/mobile/trips/simpleTripDetail")) {
            mTrip = new Gson().fromJson(info, TripBean.class);
            if (mPagerAdapter != null && mTrip != null) {
                mPagerAdapter.setTripBean(mTrip);
            }
        } else if (url.startsWith(RequestHelper.teamUsersLocationUrlAlt)) {
            // One lock serialises every location response, so two overlapping responses cannot
            // interleave their updates to the marker maps, serverCreateTimeMap, distanceList and
            // dangerLevel. The finally block at the end releases it on every path, including the
            // early returns in this branch.
            lock.lock();
            try {
                // Once the trip is finished, location responses are ignored.
                if (mTrip != null && mTrip.getFinish()) {
                    return;
                }
                TeamUserLocationBean trackerLocationBean = new Gson().fromJson(info, TeamUserLocationBean.class);
                // This endpoint signals success with code 200, while the others in this method use
                // 0.
                if (trackerLocationBean.getCode() == 200) {
                    final List<TeamUserLocationBean.DataBean.ResultsBean> resultsBeans = trackerLocationBean.getData().getResults();
                    // An empty DataBean event is posted on every successful location response,
                    // whatever it contains.
                    EventBus.getDefault().post(new TeamUserLocationBean.DataBean());
                    if (traceType == 2) { //跟踪者模式刷新队友的点
                        if (resultsBeans != null && resultsBeans.size() > 0) {
                            for (TeamUserLocationBean.DataBean.ResultsBean resultsBean : resultsBeans) {
                                if (resultsBean == null) {
                                    continue;
                                }
                                String props = resultsBean.getProps();
                                JSONObject jsonObject = new JSONObject(props);
                                // This local traceType shadows the field. The field (this user's
                                // role) picks the branch above. The local is the other player's
                                // role, read as text. A missing key reads as 0, becomes "0" and is
                                // skipped below.
                                String traceType = String.valueOf(jsonObject.optInt("traceType"));
                                String userName = jsonObject.optString("userName");
                                String oid = jsonObject.optString("oid");
                                int lockTrackerId = jsonObject.optInt("lockTrackerId");
                                LatLng latLng = new LatLng(Double.parseDouble(resultsBean.getLatitude()), Double.parseDouble(resultsBean.getLongitude()));
                                String userId = resultsBean.getUserid();
                                // Every parsed position is written here before the staleness, self
                                // and traceType checks. The shared map therefore also receives
                                // stale records and this user's own position.
                                fugitiveLocationMap.put(Integer.parseInt(userId), latLng);
                                // serverCreateTimeMap keeps the newest server receive time seen
                                // per user id. A record older than that is skipped; an equal one
                                // is still drawn. A zero time is never stored. Example: stored
                                // 5000, incoming 4000 is skipped, 5000 is redrawn, 6000 is drawn
                                // and stored. Once a time is stored, a later zero-time record is
                                // skipped because 0 is below it.
                                if (serverCreateTimeMap.containsKey(userId)) {
                                    long serverCreateTime = serverCreateTimeMap.get(userId);
                                    if (resultsBean.getServerrecvtime() < serverCreateTime) {
                                        continue;
                                    }
                                    if (resultsBean.getServerrecvtime() != 0) {
                                        serverCreateTimeMap.put(userId, resultsBean.getServerrecvtime());
                                    }
                                } else {
                                    if (resultsBean.getServerrecvtime() != 0) {
                                        serverCreateTimeMap.put(userId, resultsBean.getServerrecvtime());
                                    }
                                }
                                // Id "0" and this user's own id are never drawn as markers.
                                if (userId.equals("0") || userId.equals(String.valueOf(UserInfoBean.getMyInfo().id))) {
                                    continue;
                                }
                                // In tracker mode a fugitive's point is not drawn. Only the radar
                                // is refreshed, with this user's own location.
                                if (traceType.equals("1")) {
                                    traceRadarFragment.updateMyLocation(myGPSLocation);
                                    continue;
                                }
                                if (traceType.equals("-1") || traceType.equals("0")) {
                                    continue;
                                }
                                final String finalUserId = userId;
                                // A new tracker marker is only added inside the image callbacks,
                                // once the avatar is known. Each callback rechecks the map because
                                // it may run after the lock is released, and a later response may
                                // already have added a marker for the same user. The recheck keeps
                                // one marker per user.
                                if (!trackerMarkersMap.containsKey(Integer.parseInt(userId))) {
                                    final MarkerOptions markerOption = new MarkerOptions();
                                    markerOption.position(latLng);
                                    final View marketView = LayoutInflater.from(mContext).inflate(R.layout.tracker_map_avatar_marker, mapView, false);
                                    final CircleImageView imageView = marketView.findViewById(R.id.markerIcon);
                                    ImageView small_mic_icon = marketView.findViewById(R.id.small_mic_icon);
                                    small_mic_icon.setVisibility(View.INVISIBLE);
                                    TextView name = marketView.findViewById(R.id.name);
                                    TextView oidTv = marketView.findViewById(R.id.oidTv);
                                    // A teammate whose lockTrackerId differs from this user's is
                                    // drawn at half opacity with zIndex -8. A matching one is
                                    // drawn fully opaque with zIndex -10.
                                    if (GrabTraceFragment.lockTrackerId != lockTrackerId) {
                                        marketView.setAlpha(0.5f);
                                        markerOption.zIndex(-8);
                                    } else {
                                        marketView.setAlpha(1.0f);
                                        markerOption.zIndex(-10);
                                    }
                                    name.setText(userName);
                                    oidTv.setText(oid);
                                    String absoluteUrl = CommonUtil.getMainLandImagePath(resultsBean.getHeadurl(), null, 0);
                                    // The literal strings "null" and "(null)" are treated like an
                                    // empty path, and the default head is shown.
                                    if (absoluteUrl.equals("null") || absoluteUrl.equals("") || absoluteUrl.equals("(null)")) {
                                        if (trackerMarkersMap != null && !trackerMarkersMap.containsKey(Integer.parseInt(finalUserId))) {
                                            imageView.setImageResource(R.drawable.ic_default_head);
                                            markerOption.icon(BitmapDescriptorFactory.fromView(marketView));
                                            markerOption.setFlat(true);
                                            Marker addMarker = aMap.addMarker(markerOption);
                                            trackerMarkersMap.put(Integer.parseInt(finalUserId), addMarker);
                                        }
                                    } else {
                                        // When isDestroy reports the activity gone, no marker is
                                        // created in this pass. The user id stays absent from
                                        // trackerMarkersMap, so the next response tries again.
                                        if (!isDestroy(mActivity)) {
                                            Glide.with(mContext).
                                                    load(absoluteUrl).
                                                    listener(new RequestListener<Drawable>() {
                                                        @Override
                                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                            if (trackerMarkersMap != null && !trackerMarkersMap.containsKey(Integer.parseInt(finalUserId))) {
                                                                imageView.setImageResource(R.drawable.ic_default_head);
                                                                markerOption.icon(BitmapDescriptorFactory.fromView(marketView));
                                                                markerOption.setFlat(true);
                                                                Marker addMarker = aMap.addMarker(markerOption);
                                                                trackerMarkersMap.put(Integer.parseInt(finalUserId), addMarker);
                                                            }
                                                            // Returning false lets Glide continue its normal
                                                            // handling and deliver the result to the imageView
                                                            // target.
                                                            return false;
                                                        }

                                                        @Override
                                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                            if (trackerMarkersMap != null && !trackerMarkersMap.containsKey(Integer.parseInt(finalUserId))) {
                                                                imageView.setImageDrawable(resource);
                                                                markerOption.icon(BitmapDescriptorFactory.fromView(marketView));
                                                                markerOption.setFlat(true);
                                                                Marker addMarker = aMap.addMarker(markerOption);
                                                                trackerMarkersMap.put(Integer.parseInt(finalUserId), addMarker);
                                                            }
                                                            return false;
                                                        }
                                                    }).into(imageView);
                                        }
                                    }
                                } else {
                                    // The icon is rebuilt from a freshly inflated view on every
                                    // update, so the mic badge and avatar follow the latest state.
                                    // BitmapDescriptorFactory.fromView snapshots the view, so the
                                    // image has to be set before each fromView call.
                                    Marker marker = trackerMarkersMap.get(Integer.parseInt(userId));
                                    if (marker != null) {
                                        Map<String, Double> voiceMap = GrabTraceActivity.getVoiceMap();
                                        View marketView = LayoutInflater.from(mContext).inflate(R.layout.tracker_map_avatar_marker, mapView, false);
                                        final CircleImageView imageView = marketView.findViewById(R.id.markerIcon);
                                        TextView name = marketView.findViewById(R.id.name);
                                        ImageView small_mic_icon = marketView.findViewById(R.id.small_mic_icon);
                                        TextView oidTv = marketView.findViewById(R.id.oidTv);
                                        name.setText(userName);
                                        oidTv.setText(oid);
                                        if (GrabTraceFragment.lockTrackerId != lockTrackerId) {
                                            marketView.setAlpha(0.5f);
                                            small_mic_icon.setVisibility(View.INVISIBLE);
                                        } else {
                                            marketView.setAlpha(1.0f);
                                            // The mic badge shows only for a teammate sharing this
                                            // user's locked tracker whose voice level is at least
                                            // 0.25. A missing or null level hides it.
                                            if (voiceMap != null && voiceMap.containsKey(userId)) {
                                                Double aDouble = voiceMap.get(userId);
                                                if (aDouble != null && aDouble >= 0.25) {
                                                    small_mic_icon.setVisibility(View.VISIBLE);
                                                } else {
                                                    small_mic_icon.setVisibility(View.INVISIBLE);
                                                }
                                            } else {
                                                small_mic_icon.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                        String absoluteUrl = CommonUtil.getMainLandImagePath(resultsBean.getHeadurl(), null, 0);
                                        if (absoluteUrl.equals("null") || absoluteUrl.equals("") || absoluteUrl.equals("(null)")) {
                                            imageView.setImageResource(R.drawable.ic_default_head);
                                            marker.setIcon(BitmapDescriptorFactory.fromView(marketView));
                                        } else {
                                            if (!isDestroy(mActivity)) {
                                                Glide.with(mContext).
                                                        load(absoluteUrl).
                                                        listener(new RequestListener<Drawable>() {
                                                            @Override
                                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                                imageView.setImageResource(R.drawable.ic_default_head);
                                                                marker.setIcon(BitmapDescriptorFactory.fromView(marketView));
                                                                return false;
                                                            }

                                                            @Override
                                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                                imageView.setImageDrawable(resource);
                                                                marker.setIcon(BitmapDescriptorFactory.fromView(marketView));
                                                                return false;
                                                            }
                                                        }).into(imageView);
                                            }
                                        }
                                        // The marker slides to the new point over one second.
                                        // onAnimationEnd then pins the final position with
                                        // setPosition.
                                        final Animation animation = new TranslateAnimation(latLng);
                                        animation.setDuration(1000);
                                        animation.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart() {

                                            }

                                            @Override
                                            public void onAnimationEnd() {
                                                marker.setPosition(latLng);
                                            }
                                        });
                                        marker.setAnimation(animation);
                                        marker.startAnimation();
                                    }
                                }
                            }
                        }
                    } else if (traceType == 1) { //逃亡者模式
                        // In fugitive mode the distance list and tracker list are rebuilt from
                        // this response alone. The danger level below therefore reflects only
                        // trackers reported this time.
                        if (distanceList == null) {
                            distanceList = new ArrayList<>();
                        }
                        distanceList.clear();
                        if (trackerLocationResultList != null) {
                            trackerLocationResultList.clear();
                        }
                        if (resultsBeans != null && resultsBeans.size() > 0) {
                            for (TeamUserLocationBean.DataBean.ResultsBean resultsBean : resultsBeans) {
                                if (resultsBean == null) {
                                    continue;
                                }
                                String props = resultsBean.getProps();
                                JSONObject jsonObject = new JSONObject(props);
                                String traceType = String.valueOf(jsonObject.optInt("traceType"));
                                String userName = jsonObject.optString("userName");
                                String oid = jsonObject.optString("oid");
                                String userId = resultsBean.getUserid();
                                fugitiveLocationMap.put(Integer.parseInt(userId), new LatLng(Double.parseDouble(resultsBean.getLatitude()), Double.parseDouble(resultsBean.getLongitude())));
                                long curent = TimeUtils.getNowMills();
                                // Offline means the server received the point more than 20 s
                                // before the device's current time. Example: now 100000 ms and
                                // received 79000 ms gives 21000 > 20000, so offline. Only users
                                // already in allFugitiveStatus are flagged. The flag is updated
                                // before the staleness check, so even skipped records refresh it.
                                if ((curent - resultsBean.getServerrecvtime()) > 20 * 1000) {
                                    if (allFugitiveStatus.containsKey(Integer.parseInt(userId))) {
                                        GrabFugitiveMapStatus grabFugitiveMapStatus = allFugitiveStatus.get(Integer.parseInt(userId));
                                        if (grabFugitiveMapStatus != null) {
                                            grabFugitiveMapStatus.setOffline(true);
                                        }
                                    }
                                } else {
                                    if (allFugitiveStatus.containsKey(Integer.parseInt(userId))) {
                                        GrabFugitiveMapStatus grabFugitiveMapStatus = allFugitiveStatus.get(Integer.parseInt(userId));
                                        if (grabFugitiveMapStatus != null) {
                                            grabFugitiveMapStatus.setOffline(false);
                                        }
                                    }
                                }
                                if (serverCreateTimeMap.containsKey(userId)) {
                                    long serverCreateTime = serverCreateTimeMap.get(userId);
                                    if (resultsBean.getServerrecvtime() < serverCreateTime) {
                                        continue;
                                    }
                                    if (resultsBean.getServerrecvtime() != 0) {
                                        serverCreateTimeMap.put(userId, resultsBean.getServerrecvtime());
                                    }
                                } else {
                                    if (resultsBean.getServerrecvtime() != 0) {
                                        serverCreateTimeMap.put(userId, resultsBean.getServerrecvtime());
                                    }
                                }
                                if (userId.equals("0") || userId.equals(String.valueOf(UserInfoBean.getMyInfo().id))) {
                                    continue;
                                }
                                if (traceType.equals("-1") || traceType.equals("0")) {
                                    continue;
                                }
                                LatLng latLng = new LatLng(Double.parseDouble(resultsBean.getLatitude()), Double.parseDouble(resultsBean.getLongitude()));
                                if (traceType.equals("2")) {//是跟踪者的点
                                    if (!trackerLocationResultList.contains(resultsBean)) {
                                        trackerLocationResultList.add(resultsBean);
                                    }
                                    // Each tracker's straight-line distance in metres from
                                    // myGPSLocation feeds both marker visibility and the danger
                                    // level computed after the loop.
                                    float mDistance = AMapUtils.calculateLineDistance(myGPSLocation, latLng);
                                    distanceList.add(mDistance);
                                    if (!allTrackerMarkersMap.containsKey(Integer.parseInt(userId))) {
                                        final MarkerOptions markerOption = new MarkerOptions();
                                        markerOption.position(latLng);
                                        final View marketView = LayoutInflater.from(mActivity).inflate(R.layout.grab_tracker_map_red_marker, mapView, false);
                                        final ImageView flagIv = marketView.findViewById(R.id.tracker_point_flag);
                                        flagIv.setVisibility(View.GONE);
                                        if (trackerBoomedMap.containsKey(Integer.parseInt(userId))) {
                                            if (trackerBoomedMap.get(Integer.parseInt(userId)) == 0) {
                                                flagIv.setVisibility(View.GONE);
                                            } else {
                                                flagIv.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        markerOption.icon(BitmapDescriptorFactory.fromView(marketView));
                                        markerOption.setFlat(true);
                                        markerOption.anchor(0.5f, 0.5f);
                                        markerOption.zIndex(4);
                                        // The marker is added hidden and then shown by the rule
                                        // below: always while isNeedAnimation is set, otherwise
                                        // within 100 m, or at any distance once the tracker is in
                                        // boomedTrackerMarkersMap.
                                        markerOption.visible(false);
                                        Marker addMarker = aMap.addMarker(markerOption);
                                        allTrackerMarkersMap.put(Integer.parseInt(userId), addMarker);
                                        //需要动画时可见，不炸的时候100米内可见，炸了的时候是一直可见的
                                        if (isNeedAnimation) {
                                            addMarker.setVisible(true);
                                        } else {
                                            if (mDistance <= 100) {
                                                addMarker.setVisible(true);
                                            } else {//不在100米内的时候要看是否是炸了的
                                                if (boomedTrackerMarkersMap.contains(Integer.parseInt(userId))) {
                                                    addMarker.setVisible(true);
                                                } else {
                                                    addMarker.setVisible(false);
                                                }
                                            }
                                        }
                                        final Animation animation = new TranslateAnimation(latLng);
                                        animation.setDuration(1000);
                                        addMarker.setAnimation(animation);
                                        addMarker.startAnimation();
                                    } else {
                                        Marker marker = allTrackerMarkersMap.get(Integer.parseInt(userId));
                                        if (marker != null) {
                                            marker.setPosition(latLng);
                                            marker.setZIndex(4);
                                            final View marketView = LayoutInflater.from(mActivity).inflate(R.layout.grab_tracker_map_red_marker, mapView, false);
                                            final ImageView flagIv = marketView.findViewById(R.id.tracker_point_flag);
                                            flagIv.setVisibility(View.GONE);
                                            if (trackerBoomedMap.containsKey(Integer.parseInt(userId))) {
                                                if (trackerBoomedMap.get(Integer.parseInt(userId)) == 0) {
                                                    flagIv.setVisibility(View.GONE);
                                                } else {
                                                    flagIv.setVisibility(View.VISIBLE);
                                                }
                                            }
                                            marker.setIcon(BitmapDescriptorFactory.fromView(marketView));
                                            //需要动画时可见，不炸的时候100米内可见，炸了的时候是一直可见的
                                            if (isNeedAnimation) {
                                                marker.setVisible(true);
                                            } else {
                                                if (mDistance <= 100) {
                                                    marker.setVisible(true);
                                                } else {//不在100米内的时候要看是否是炸了的
                                                    if (boomedTrackerMarkersMap.contains(Integer.parseInt(userId))) {
                                                        marker.setVisible(true);
                                                    } else {
                                                        marker.setVisible(false);
                                                    }
                                                }
                                            }
                                            final Animation animation = new TranslateAnimation(latLng);
                                            animation.setDuration(1000);
                                            marker.setAnimation(animation);
                                            marker.startAnimation();
                                        }
                                    }
                                } else if (traceType.equals("1")) {//是逃亡者的点
                                    if (saveDialog != null && saveDialog.isShowing()) {
                                        boolean canHelp = false;
                                        int fugitiveId = saveDialog.getFugitiveId();
                                        String helpMsg = "";
                                        if (fugitiveId == Integer.parseInt(userId) && Integer.parseInt(traceType) == 1) {
                                            if (fugitiveCatchedCircleList.containsKey(fugitiveId)) {
                                                Circle circle = fugitiveCatchedCircleList.get(fugitiveId);
                                                if (latLng.latitude != 0.0 && latLng.longitude != 0.0 && circle != null && circle.contains(latLng)) {
                                                    canHelp = true;
                                                }
                                            }
                                            Collection<FugitibeIbeaconBean> fugitibeIbeaconBeanCollection = GrabTraceActivity.fugitibeIbeaconBeanMap.values();
                                            boolean inBeaconScaned = false;
                                            // Only the first beacon entry for this fugitive
                                            // decides the result; the loop breaks on it. An rssi
                                            // outside 1..75 makes it false even when the scan is
                                            // recent.
                                            for (FugitibeIbeaconBean fugitiveIbeaconBean : fugitibeIbeaconBeanCollection) {
                                                if (fugitiveIbeaconBean.getUserId() == fugitiveId) {
                                                    if (fugitiveIbeaconBean.getRssi() > 0 && fugitiveIbeaconBean.getRssi() <= 75) {
                                                        if (TimeUtils.getNowMills() - fugitiveIbeaconBean.getStartScanedTime() <= 5000) {
                                                            inBeaconScaned = true;
                                                        }
                                                    } else {
                                                        inBeaconScaned = false;
                                                    }
                                                    break;
                                                }
                                            }
                                            // Inside the circle without a beacon gives "too far".
                                            // Outside the circle gives one of two warnings
                                            // depending on the beacon, and rescue stays disabled.
                                            if (canHelp) {//已经安全区内了
                                                if (inBeaconScaned) {//已扫描到，不需弹框
                                                    helpMsg = "";
                                                    canHelp = true;
                                                } else {
                                                    helpMsg = getString(R.string.distance_too_far);
                                                    canHelp = false;
                                                }
                                            } else {
                                                if (inBeaconScaned) {
                                                    helpMsg = getString(R.string.revive_warning);
                                                } else {
                                                    helpMsg = getString(R.string.revive_and_approach_warning);
                                                }
                                            }
                                            saveDialog.updateView(canHelp, helpMsg);
                                        }
                                    }
                                    if (!fugitiveMarkersMap.containsKey(Integer.parseInt(userId))) {
                                        // This is a return, not a continue. A fugitive with no
                                        // known status ends handling of the whole response, so the
                                        // remaining results and the danger-level step below are
                                        // skipped. The finally block still releases the lock.
                                        if (allFugitiveStatus.get(Integer.parseInt(userId)) == null) {
                                            return;
                                        }
                                        final MarkerOptions markerOption = new MarkerOptions();
                                        markerOption.position(latLng);
                                        final View marketView = LayoutInflater.from(mContext).inflate(R.layout.grab_fugitive_map_avatar_marker, mapView, false);
                                        final CircleImageView imageView = marketView.findViewById(R.id.markerIcon);
                                        TextView name = marketView.findViewById(R.id.name);
                                        ImageView small_mic_icon = marketView.findViewById(R.id.small_mic_icon);
                                        TextView oidTv = marketView.findViewById(R.id.oidTv);
                                        small_mic_icon.setVisibility(View.INVISIBLE);
                                        name.setText(userName);
                                        oidTv.setText(oid);
                                        RelativeLayout offline_Rl = marketView.findViewById(R.id.offlineRl);
                                        TextView offlineTv = marketView.findViewById(R.id.offlineTv);
                                        View offline_line = marketView.findViewById(R.id.offlineView);
                                        TextView cathchedTv = marketView.findViewById(R.id.cathchedTv);
                                        String absoluteUrl = CommonUtil.getMainLandImagePath(resultsBean.getHeadurl(), null, 0);
                                        if (absoluteUrl.equals("null") || absoluteUrl.equals("") || absoluteUrl.equals("(null)")) {
                                            if (fugitiveMarkersMap != null && !fugitiveMarkersMap.containsKey(Integer.parseInt(userId))) {
                                                imageView.setImageResource(R.drawable.ic_default_head);
                                                markerOption.icon(BitmapDescriptorFactory.fromView(marketView));
                                                markerOption.setFlat(true);
                                                Marker addMarker = aMap.addMarker(markerOption);
                                                markerOption.zIndex(-8);
                                                fugitiveMarkersMap.put(Integer.parseInt(userId), addMarker);
                                            }
                                        } else {
                                            if (!isDestroy(mActivity)) {
                                                Glide.with(mContext).
                                                        load(absoluteUrl).
                                                        listener(new RequestListener<Drawable>() {
                                                            @Override
                                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                                if (fugitiveMarkersMap != null && !fugitiveMarkersMap.containsKey(Integer.parseInt(userId))) {
                                                                    imageView.setImageResource(R.drawable.ic_default_head);
                                                                    markerOption.icon(BitmapDescriptorFactory.fromView(marketView));
                                                                    markerOption.setFlat(true);
                                                                    Marker addMarker = aMap.addMarker(markerOption);
                                                                    markerOption.zIndex(-8);
                                                                    fugitiveMarkersMap.put(Integer.parseInt(userId), addMarker);
                                                                }
                                                                return false;
                                                            }

                                                            @Override
                                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                                if (fugitiveMarkersMap != null && !fugitiveMarkersMap.containsKey(Integer.parseInt(userId))) {
                                                                    imageView.setImageDrawable(resource);
                                                                    markerOption.icon(BitmapDescriptorFactory.fromView(marketView));
                                                                    markerOption.setFlat(true);
                                                                    markerOption.zIndex(-8);
                                                                    Marker addMarker = aMap.addMarker(markerOption);
                                                                    fugitiveMarkersMap.put(Integer.parseInt(userId), addMarker);
                                                                }
                                                                return false;
                                                            }
                                                        }).into(imageView);
                                            }
                                        }
                                        if (allFugitiveStatus.containsKey(Integer.parseInt(userId))) {
                                            GrabFugitiveMapStatus grabFugitiveMapStatus = allFugitiveStatus.get(Integer.parseInt(userId));
                                            if (grabFugitiveMapStatus != null) {
                                                // Status codes as styled here: 0 fleeing, 1 caught,
                                                // 2 escaped (kept on the map), 3 to 5 violation, and
                                                // 6 and 7 greyed with the offline bar. In the
                                                // "zombie" play model, statuses 1 and 3 to 7 are
                                                // hidden instead.
                                                if (grabFugitiveMapStatus.getFugitiveStatus() == 0) {//逃亡中
                                                    cathchedTv.setVisibility(View.GONE);
                                                    offlineTv.setVisibility(View.GONE);
                                                    offline_line.setVisibility(View.GONE);
                                                    offline_Rl.setBackgroundResource(R.mipmap.outline);
                                                    oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
                                                    name.setText(userName);
                                                    imageView.setBorderColor(Color.parseColor("#1E8CCE"));
                                                } else if (grabFugitiveMapStatus.getFugitiveStatus() == 1) {//被抓捕
                                                    if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                                                        markerOption.visible(false);
                                                    } else {
                                                        offline_Rl.setBackgroundResource(R.mipmap.catch_bac);
                                                        oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
                                                        name.setText(R.string.click_to_save_me);
                                                        if (grabFugitiveMapStatus.isOffline()) {
                                                            offlineTv.setVisibility(View.VISIBLE);
                                                            offline_line.setVisibility(View.VISIBLE);
                                                            imageView.setBorderColor(Color.parseColor("#8891AB"));
                                                            ColorMatrix cm = new ColorMatrix();
                                                            cm.setSaturation(0);
                                                            imageView.setColorFilter(new ColorMatrixColorFilter(cm));
                                                        } else {
                                                            offlineTv.setVisibility(View.GONE);
                                                            offline_line.setVisibility(View.GONE);
                                                            imageView.setBorderColor(Color.parseColor("#1E8CCE"));
                                                        }
                                                        cathchedTv.setVisibility(View.VISIBLE);
                                                        cathchedTv.setBackgroundResource(R.drawable.catched_bac);
                                                        cathchedTv.setText(R.string.arrest);
                                                    }
                                                } else if (grabFugitiveMapStatus.getFugitiveStatus() == 2) {//逃亡成功，就在地图上保持显示状态
                                                    offlineTv.setVisibility(View.GONE);
                                                    offline_line.setVisibility(View.GONE);
                                                    name.setText(userName);
                                                    offline_Rl.setBackgroundResource(R.mipmap.outline);
                                                    oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
                                                    imageView.setBorderColor(Color.parseColor("#1E8CCE"));
                                                    cathchedTv.setVisibility(View.VISIBLE);
                                                    cathchedTv.setBackgroundResource(R.drawable.escape_bac);
                                                    cathchedTv.setText(R.string.escape);
                                                } else if (grabFugitiveMapStatus.getFugitiveStatus() == 3 || grabFugitiveMapStatus.getFugitiveStatus() == 4 || grabFugitiveMapStatus.getFugitiveStatus() == 5) {//违规
                                                    if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                                                        markerOption.visible(false);
                                                    } else {
                                                        cathchedTv.setVisibility(View.GONE);
                                                        offlineTv.setVisibility(View.VISIBLE);
                                                        offline_line.setVisibility(View.VISIBLE);
                                                        offlineTv.setText(R.string.violation);
                                                        offline_Rl.setBackgroundResource(R.mipmap.offline_bac);
                                                        oidTv.setBackgroundResource(R.drawable.oid_grey_bac_shape);
                                                        name.setText(userName);
                                                        imageView.setBorderColor(Color.parseColor("#8891AB"));
                                                        ColorMatrix cm = new ColorMatrix();
                                                        cm.setSaturation(0);
                                                        imageView.setColorFilter(new ColorMatrixColorFilter(cm));
                                                    }
                                                } else if (grabFugitiveMapStatus.getFugitiveStatus() == 6 || grabFugitiveMapStatus.getFugitiveStatus() == 7) {
                                                    if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                                                        markerOption.visible(false);
                                                    } else {
                                                        cathchedTv.setVisibility(View.GONE);
                                                        offlineTv.setVisibility(View.VISIBLE);
                                                        offline_line.setVisibility(View.VISIBLE);
                                                        name.setText(userName);
                                                        offline_Rl.setBackgroundResource(R.mipmap.offline_bac);
                                                        oidTv.setBackgroundResource(R.drawable.oid_grey_bac_shape);
                                                        imageView.setBorderColor(Color.parseColor("#8891AB"));
                                                        ColorMatrix cm = new ColorMatrix();
                                                        cm.setSaturation(0);
                                                        imageView.setColorFilter(new ColorMatrixColorFilter(cm));
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        Marker marker = fugitiveMarkersMap.get(Integer.parseInt(userId));
                                        if (marker != null) {
                                            Map<String, Double> voiceMap = GrabTraceActivity.getVoiceMap();
                                            View marketView = LayoutInflater.from(mContext).inflate(R.layout.grab_fugitive_map_avatar_marker, mapView, false);
                                            final CircleImageView imageView = marketView.findViewById(R.id.markerIcon);
                                            RelativeLayout offline_Rl = marketView.findViewById(R.id.offlineRl);
                                            TextView offlineTv = marketView.findViewById(R.id.offlineTv);
                                            View offline_line = marketView.findViewById(R.id.offlineView);
                                            TextView name = marketView.findViewById(R.id.name);
                                            TextView cathchedTv = marketView.findViewById(R.id.cathchedTv);
                                            ImageView small_mic_icon = marketView.findViewById(R.id.small_mic_icon);
                                            TextView oidTv = marketView.findViewById(R.id.oidTv);
                                            oidTv.setText(oid);
                                            if (allFugitiveStatus.containsKey(Integer.parseInt(userId))) {
                                                GrabFugitiveMapStatus grabFugitiveMapStatus = allFugitiveStatus.get(Integer.parseInt(userId));
                                                if (grabFugitiveMapStatus != null) {
                                                    marker.setObject(grabFugitiveMapStatus);
                                                    marker.setZIndex(-8);
                                                    // The offline-and-fleeing case has to be tested
                                                    // before the plain status-0 case. Otherwise an
                                                    // offline fleeing fugitive would get the normal
                                                    // fleeing style.
                                                    if (grabFugitiveMapStatus.isOffline() && grabFugitiveMapStatus.getFugitiveStatus() == 0) {//逃亡中状态,显示离线状态
                                                        cathchedTv.setVisibility(View.GONE);
                                                        offlineTv.setVisibility(View.VISIBLE);
                                                        offline_line.setVisibility(View.VISIBLE);
                                                        offline_Rl.setBackgroundResource(R.mipmap.offline_bac);
                                                        oidTv.setBackgroundResource(R.drawable.oid_grey_bac_shape);
                                                        name.setText(userName);
                                                        imageView.setBorderColor(Color.parseColor("#8891AB"));
                                                        ColorMatrix cm = new ColorMatrix();
                                                        cm.setSaturation(0);
                                                        imageView.setColorFilter(new ColorMatrixColorFilter(cm));
                                                    } else if (grabFugitiveMapStatus.getFugitiveStatus() == 0) {//逃亡中
                                                        cathchedTv.setVisibility(View.GONE);
                                                        offlineTv.setVisibility(View.GONE);
                                                        offline_line.setVisibility(View.GONE);
                                                        offline_Rl.setBackgroundResource(R.mipmap.outline);
                                                        oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
                                                        name.setText(userName);
                                                        imageView.setBorderColor(Color.parseColor("#1E8CCE"));
                                                    } else if (grabFugitiveMapStatus.getFugitiveStatus() == 1) {//被抓捕
                                                        if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                                                            marker.setVisible(false);
                                                        } else {
                                                            offline_Rl.setBackgroundResource(R.mipmap.catch_bac);
                                                            oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
                                                            name.setText(R.string.click_to_save_me);
                                                            if (grabFugitiveMapStatus.isOffline()) {
                                                                offlineTv.setVisibility(View.VISIBLE);
                                                                offline_line.setVisibility(View.VISIBLE);
                                                                imageView.setBorderColor(Color.parseColor("#8891AB"));
                                                                ColorMatrix cm = new ColorMatrix();
                                                                cm.setSaturation(0);
                                                                imageView.setColorFilter(new ColorMatrixColorFilter(cm));
                                                            } else {
                                                                offlineTv.setVisibility(View.GONE);
                                                                offline_line.setVisibility(View.GONE);
                                                                imageView.setBorderColor(Color.parseColor("#1E8CCE"));
                                                            }
                                                            cathchedTv.setVisibility(View.VISIBLE);
                                                            cathchedTv.setBackgroundResource(R.drawable.catched_bac);
                                                            cathchedTv.setText(R.string.arrest);
                                                            // A caught fugitive is raised from -8 to zIndex 2,
                                                            // above the other fugitive markers, so its "click to
                                                            // save me" label sits on top.
                                                            marker.setZIndex(2);
                                                        }
                                                    } else if (grabFugitiveMapStatus.getFugitiveStatus() == 2) {//逃亡成功，就在地图上保持显示状态
                                                        offlineTv.setVisibility(View.GONE);
                                                        offline_line.setVisibility(View.GONE);
                                                        name.setText(userName);
                                                        offline_Rl.setBackgroundResource(R.mipmap.outline);
                                                        oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
                                                        imageView.setBorderColor(Color.parseColor("#1E8CCE"));
                                                        cathchedTv.setBackgroundResource(R.drawable.escape_bac);
                                                        cathchedTv.setVisibility(View.VISIBLE);
                                                        cathchedTv.setText(R.string.escape);
                                                    } else if (grabFugitiveMapStatus.getFugitiveStatus() == 3 || grabFugitiveMapStatus.getFugitiveStatus() == 4 || grabFugitiveMapStatus.getFugitiveStatus() == 5) {//违规
                                                        if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                                                            marker.setVisible(false);
                                                        } else {
                                                            cathchedTv.setVisibility(View.GONE);
                                                            offlineTv.setVisibility(View.VISIBLE);
                                                            offline_line.setVisibility(View.VISIBLE);
                                                            offlineTv.setText(R.string.violation);
                                                            name.setText(userName);
                                                            offline_Rl.setBackgroundResource(R.mipmap.offline_bac);
                                                            oidTv.setBackgroundResource(R.drawable.oid_grey_bac_shape);
                                                            imageView.setBorderColor(Color.parseColor("#8891AB"));
                                                            ColorMatrix cm = new ColorMatrix();
                                                            cm.setSaturation(0);
                                                            imageView.setColorFilter(new ColorMatrixColorFilter(cm));
                                                        }
                                                    } else if (grabFugitiveMapStatus.getFugitiveStatus() == 6 || grabFugitiveMapStatus.getFugitiveStatus() == 7) {
                                                        if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                                                            marker.setVisible(false);
                                                        } else {
                                                            cathchedTv.setVisibility(View.GONE);
                                                            offlineTv.setVisibility(View.VISIBLE);
                                                            offline_line.setVisibility(View.VISIBLE);
                                                            name.setText(userName);
                                                            offlineTv.setText(R.string.violation);
                                                            offline_Rl.setBackgroundResource(R.mipmap.offline_bac);
                                                            oidTv.setBackgroundResource(R.drawable.oid_grey_bac_shape);
                                                            imageView.setBorderColor(Color.parseColor("#8891AB"));
                                                            ColorMatrix cm = new ColorMatrix();
                                                            cm.setSaturation(0);
                                                            imageView.setColorFilter(new ColorMatrixColorFilter(cm));
                                                        }
                                                    }
                                                }
                                            }
                                            if (voiceMap != null && voiceMap.containsKey(userId)) {
                                                Double aDouble = voiceMap.get(userId);
                                                if (aDouble != null && aDouble >= 0.25) {
                                                    small_mic_icon.setVisibility(View.VISIBLE);
                                                } else {
                                                    small_mic_icon.setVisibility(View.INVISIBLE);
                                                }
                                            } else {
                                                small_mic_icon.setVisibility(View.INVISIBLE);
                                            }

                                            String absoluteUrl = CommonUtil.getMainLandImagePath(resultsBean.getHeadurl(), null, 0);
                                            if (absoluteUrl.equals("null") || absoluteUrl.equals("") || absoluteUrl.equals("(null)")) {
                                                imageView.setImageResource(R.drawable.ic_default_head);
                                                marker.setIcon(BitmapDescriptorFactory.fromView(marketView));
                                            } else {
                                                if (!isDestroy(mActivity)) {
                                                    Glide.with(mContext).
                                                            load(absoluteUrl).
                                                            listener(new RequestListener<Drawable>() {
                                                                @Override
                                                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                                    imageView.setImageResource(R.drawable.ic_default_head);
                                                                    marker.setIcon(BitmapDescriptorFactory.fromView(marketView));
                                                                    return false;
                                                                }

                                                                @Override
                                                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                                    imageView.setImageDrawable(resource);
                                                                    marker.setIcon(BitmapDescriptorFactory.fromView(marketView));
                                                                    return false;
                                                                }
                                                            }).into(imageView);
                                                }
                                            }
                                            if (allFugitiveStatus.containsKey(Integer.parseInt(userId))) {
                                                GrabFugitiveMapStatus grabFugitiveMapStatus = allFugitiveStatus.get(Integer.parseInt(userId));
                                                if (grabFugitiveMapStatus != null) {
                                                    // Only fleeing (0) and caught (1) fugitives are
                                                    // moved. Escaped and violation markers stay at their
                                                    // last position.
                                                    if (grabFugitiveMapStatus.getFugitiveStatus() == 0 || grabFugitiveMapStatus.getFugitiveStatus() == 1) {//需要移动位置
                                                        final Animation animation = new TranslateAnimation(latLng);
                                                        animation.setDuration(1000);
                                                        animation.setAnimationListener(new Animation.AnimationListener() {
                                                            @Override
                                                            public void onAnimationStart() {

                                                            }

                                                            @Override
                                                            public void onAnimationEnd() {
                                                                marker.setPosition(latLng);
                                                            }
                                                        });
                                                        marker.setAnimation(animation);
                                                        marker.startAnimation();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // An empty or missing result list clears the danger level.
                            EventBus.getDefault().post(new DangerLevelEvent(-1));
                            dangerLevel = -1;
                        }
                        // Math.toIntExact throws ArithmeticException if this user's id does not
                        // fit in an int.
                        int useId = Math.toIntExact(UserInfoBean.getMyInfo().getId());
                        if (allFugitiveStatus.containsKey(useId)) {//逃亡者的判断状态
                            GrabFugitiveMapStatus grabFugitiveMapStatus = allFugitiveStatus.get(useId);
                            // A fugitive who is already caught gets no proximity warnings, so the
                            // method returns before the distance check.
                            if (grabFugitiveMapStatus != null && grabFugitiveMapStatus.getFugitiveStatus() == 1) {//已经被捕获了，不用管距离
                                return;
                            }
                        }
                        if (distanceList == null || distanceList.size() <= 0) {
                            EventBus.getDefault().post(new DangerLevelEvent(-1));
                            dangerLevel = -1;
                        } else {
                            // Only the nearest tracker counts. A distance in 0..100 (0 excluded)
                            // gives level 1. A distance strictly between 100 and 200 gives level
                            // 0. A distance above 200 gives -1. Exactly 0 or 200 leaves the level
                            // unchanged. Example: a minimum of 150 m sets level 0.
                            float mDangerDistance = Collections.min(distanceList);
                            if (mDangerDistance > 100 && mDangerDistance < 200) {//200米内
                                String mDesc;
                                if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                                    mDesc = getString(R.string.look_out_mutants_distance_from_you) + "\n" + "200" + "m";
                                } else {
                                    mDesc = getString(R.string.look_out_tracker_distance_from_you) + "\n" + "200" + "m";
                                }
                                // Events are posted only when the level changes, so a player who
                                // stays in the same band is not re-alerted on every refresh.
                                if (dangerLevel == -1) {
                                    EventBus.getDefault().post(new DangerLevelEvent(0));
                                    dangerLevel = 0;
                                    MessageAnimationEvent event = new MessageAnimationEvent("two_hundred_meter", mDesc);
                                    EventBus.getDefault().post(event);
                                } else if (dangerLevel == 1) {
                                    EventBus.getDefault().post(new DangerLevelEvent(0));
                                    dangerLevel = 0;
                                    MessageAnimationEvent event = new MessageAnimationEvent("two_hundred_meter", mDesc);
                                    EventBus.getDefault().post(event);
                                }
                            } else if (mDangerDistance > 0 && mDangerDistance <= 100) {//100米内
                                String mDesc;
                                if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                                    mDesc = getString(R.string.hurry_up_mutants_distance_from_you) + "\n" + "100" + "m";
                                } else {
                                    mDesc = getString(R.string.hurry_up_tracker_distance_from_you) + "\n" + "100" + "m";
                                }
                                if (dangerLevel == -1) {
                                    MessageAnimationEvent event = new MessageAnimationEvent("one_hundred_meter", mDesc);
                                    EventBus.getDefault().post(event);
                                    EventBus.getDefault().post(new DangerLevelEvent(1));
                                    dangerLevel = 1;
                                } else if (dangerLevel == 0) {
                                    MessageAnimationEvent event = new MessageAnimationEvent("one_hundred_meter", mDesc);
                                    EventBus.getDefault().post(event);
                                    EventBus.getDefault().post(new DangerLevelEvent(1));
                                    dangerLevel = 1;
                                }
                            } else if (mDangerDistance > 200) {
                                EventBus.getDefault().post(new DangerLevelEvent(-1));
                                dangerLevel = -1;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        } else if (url.startsWith("api/mobile/location-tasks/getLocationTaskScore")) {
            try {
                JSONObject mJsonObject = new JSONObject(info);
                int errorCode = mJsonObject.optInt("errorCode");
                String finishDesc = mJsonObject.optString("finishDesc", "");
                if (errorCode == 0) {
                    int earnedIntegral = mJsonObject.optInt("message");
                    if (taskSelectListener != null) {
                        String des = StringUtils.isEmpty(finishDesc) ? getString(R.string.task_complete) : finishDesc;
                        taskSelectListener.onLocationFinished(getCurrentLocationTask(), des, earnedIntegral);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/base-tasks/next")) {
            try {
                JSONObject mJsonObject = new JSONObject(info);
                int code = mJsonObject.optInt("code");
                if (code == 0) {//成功
                    JSONObject data = mJsonObject.optJSONObject("data");
                    if (data != null) {
                        // optString returns the text form of any value, so a nested object or
                        // number under these keys is put back as a JSON string before Gson maps it
                        // into TaskBean.
                        if (data.has("arModel")) {
                            String arModel = data.optString("arModel");
                            data.put("arModel", arModel);
                        }
                        if (data.has("newARModel")) {
                            String newARModel = data.optString("newARModel");
                            data.put("newARModel", newARModel);
                        }
                        TaskBean currentTask = TasktourApplication.getGson().fromJson(data.toString(), TaskBean.class);
                        // A missing, empty or literal "null" status is treated as "unlock".
                        if (currentTask.getStatus() == null || "null".equals(currentTask.getStatus()) || "".equals(currentTask.getStatus())) {
                            currentTask.setStatus("unlock");
                        }
                        if (taskSelectListener != null) {
                            if ("STORY".equals(currentTask.type)) {
                                taskSelectListener.onTaskSelected(currentTask);
                            } else {
                                // If the task detail fragment is already showing, it is not opened
                                // a second time.
                                Fragment mFragment = GrabTraceActivity.getCurrentFragment();
                                if (mFragment != null) {
                                    String fragmentTag = mFragment.getTag();
                                    if ("grab_task_trace_detail".equalsIgnoreCase(fragmentTag)) {
                                        return;
                                    }
                                }
                                mFragmentAppearListener.requestAppear("grab_task_trace_detail", true, false, currentTask);
                            }
                        }
                    } else {
                        // A success with no data means no further base task exists, so the
                        // location task's score is requested instead.
                        RequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), this);
                    }
                } else {
                    // Codes 10000 and 10003 are ignored silently. 10005 reloads the task list. Any
                    // other code shows the server's message.
                    if (code == 10000 || code == 10003) {
                        // nothing to do for these codes
                    } else if (code == 10005) {
                        getData();//刷新任务列表
                    } else {
                        ToastHelper.showCenterToast(mJsonObject.optString("message"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/team-task-progresses/create")) {
            if (getTrip() == null || getMyTeam() == null) {
                return;
            }
            LocationTaskBean mLocationTaskBean = null;
            if (mSelectedLocationTaskesMarker != null) {
                mLocationTaskBean = mSelectedLocationTaskesMarker.mLocationTaskBean;
            }
            try {
                JSONObject mJsonObject = new JSONObject(info);
                // A missing errorCode reads as 0 and falls into the last branch, which selects the
                // location task without needing a data object.
                int errorCode = mJsonObject.optInt("errorCode", 0);
                if (errorCode == 1) {
                    JSONObject model = mJsonObject.optJSONObject("data");
                    if (model != null) {
                        model.optInt("taskLocationId", 0);
                        if (mLocationTaskBean != null) {
                            GrabTraceActivity.setCurrentLocationTask(mLocationTaskBean);
                            // Content modes 0 and 1 open the task list. Modes 2 and 3 ask the
                            // server for the next base task. Other modes only set the current
                            // location task.
                            if (mLocationTaskBean.getContentMode() == 0 || mLocationTaskBean.getContentMode() == 1) {
                                if (mFragmentAppearListener != null) {
                                    mFragmentAppearListener.requestAppear("grab_trace_task_list", true, false);
                                }
                            } else if (mLocationTaskBean.getContentMode() == 2 || mLocationTaskBean.getContentMode() == 3) {
                                RequestHelper.getInstance().getNextBaseTask(getTrip(), mLocationTaskBean.getId(), getMyTeam(), this);
                            }
                        }
                    }
                } else if (errorCode == 2) {//需要刷新所有地图点任务状态
                    getData();
                } else {
                    if (mLocationTaskBean != null) {
                        GrabTraceActivity.setCurrentLocationTask(mLocationTaskBean);
                        if (mLocationTaskBean.getContentMode() == 0 || mLocationTaskBean.getContentMode() == 1) {
                            if (mFragmentAppearListener != null) {
                                mFragmentAppearListener.requestAppear("grab_trace_task_list", true, false);
                            }
                        } else if (mLocationTaskBean.getContentMode() == 2 || mLocationTaskBean.getContentMode() == 3) {
                            RequestHelper.getInstance().getNextBaseTask(getTrip(), mLocationTaskBean.getId(), getMyTeam(), this);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/team-task-progresses/sync")) {
            try {
                if (getTrip() == null) {
                    return;
                }
                JSONObject mJsonObject = new JSONObject(info);
                // A missing errorCode reads as -1 and does nothing. Code 1 restarts the
                // auto-receive timer.
                int errorCode = mJsonObject.optInt("errorCode", -1);
                if (errorCode == 0) {//成功
                    JSONObject model = mJsonObject.optJSONObject("data");
                    long userLocationTaskId = model.optLong("locationTaskId", 0);
                    if (userLocationTaskId != 0) {
                        LocationTaskBean lb = getTrip().findLocationById(userLocationTaskId);
                        GrabTraceActivity.setCurrentLocationTask(lb);
                        if (lb.getContentMode() == 0 || lb.getContentMode() == 1) {
                            if (mFragmentAppearListener != null) {
                                mFragmentAppearListener.requestAppear("grab_trace_task_list", true, false);
                            }
                        } else if (lb.getContentMode() == 2 || lb.getContentMode() == 3) {
                            RequestHelper.getInstance().getNextBaseTask(getTrip(), lb.getId(), getMyTeam(), this);
                        }
                    }
                } else if (errorCode == 1) {
                    startAutoReceiveLocationTimer();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/location-tasks/listAndStatus")) {
            if (getTrip() == null || getMyTeam() == null) {
                return;
            }
            // Rebuilds mCanDoCardLocationTaskBeans before it is handed to the adapter.
            parserStatusOfLocationTaskes(info);
            // The adapter is created once and then only refreshed. The trip bean is attached here
            // too, because the trip detail response may have arrived before the adapter existed.
            if (mPagerAdapter == null) {
                mPagerAdapter = new GrabTracePageViewAdapter(getContext(), mCanDoCardLocationTaskBeans, saftyTime, mCreatedType);
                if (mTrip != null) {
                    mPagerAdapter.setTripBean(mTrip);
                }
                mPagerAdapter.setOnLocationSelectListener(this);
                location_taskes_pager.setAdapter(mPagerAdapter);
            } else {
                mPagerAdapter.setDataList(mCanDoCardLocationTaskBeans);
                mPagerAdapter.notifyDataSetChanged();
            }
            // Tracker roles (0 or 2) refresh tracker markers. Any other role redraws the location
            // task markers.
            if (traceType == 0 || traceType == 2) {
                refreshTrackerMarker();
            } else {
                refreshMarkersToMap();
            }
            if (mListener != null) {
                mListener.onRefreshDataFinished();
            }
            // taskStoryInfo comes from the getTaskStoryGo response that requested this list. A
            // story in progress (status 0 with a location task) is resumed, and the method returns
            // without starting the auto-receive timer. A missing status reads as 1, which resumes
            // nothing.
            if (taskStoryInfo != null && !"null".equals(taskStoryInfo) && !"".equals(taskStoryInfo)) {
                try {
                    JSONObject mJsonObject = new JSONObject(taskStoryInfo);
                    long locationTaskId = mJsonObject.optLong("locationTaskId", 0);
                    long taskId = mJsonObject.optLong("taskId", 0);
                    long status = mJsonObject.optLong("status", 1);
                    if (status == 0 && locationTaskId != 0) {
                        LocationTaskBean lb = getTrip().findLocationById(locationTaskId);
                        GrabTraceActivity.setCurrentLocationTask(lb);
                        if (lb.getContentMode() == 0 || lb.getContentMode() == 1) {
                            TaskBean tb = lb.getPreconditionTask();
                            // If the story's task is the location's precondition task, its detail
                            // opens directly. Otherwise the task list opens.
                            if (tb != null && tb.getId() == taskId) {
                                if (mFragmentAppearListener != null) {
                                    mFragmentAppearListener.requestAppear("grab_task_trace_detail", true, false, tb);
                                }
                            } else {
                                if (mFragmentAppearListener != null) {
                                    mFragmentAppearListener.requestAppear("grab_trace_task_list", true, false);
                                }
                            }
                        } else if (lb.getContentMode() == 2 || lb.getContentMode() == 3) {
                            RequestHelper.getInstance().getNextBaseTask(getTrip(), lb.getId(), getMyTeam(), this);
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            startAutoReceiveLocationTimer();
        } else if (url.startsWith("api/mobile/manyFugitives/trace-team-trip-summary")) {
            if (getTrip() != null) {
                // Location tasks are loaded from the local database when the trip has none. The
                // getTaskStoryGo response reads the first location task's update date.
                if (getTrip().getLocationTasks() == null || getTrip().getLocationTasks().size() == 0) {
                    getTrip().setLocationTasks(DBManager.getInsatance().getAllLocatontasksByModelId(getTrip().getMyTripModelId()));
                }
                // The chain after this request is getTaskStoryGo, then location task status, then
                // listAndStatus. It is skipped while the plot dialog is showing.
                if (!isShowPlotDialog()) {
                    RequestHelper.getInstance().getTaskStoryGo(getTrip().getId(), getMyTeam().getId(), this);
                }
            }
            traceTeamTripSummary = new Gson().fromJson(info, TraceTeamTripSummary.class);
            if (traceTeamTripSummary.getCode() == 0) {
                TraceTeamTripSummary.DataBean dataBeans = traceTeamTripSummary.getData();
                traceType = dataBeans.getMyType();
                saftyTime = dataBeans.getSaftyTime();
                if (mPagerAdapter != null) {
                    mPagerAdapter.setSaftyTime(saftyTime);
                }
                hideCooling = dataBeans.getHideCooling();
                // A zero radius from the server falls back to the defaults: 30 m for the boomed
                // area and 20 m for mine contact.
                boomedRange = dataBeans.getL_radis();
                if (boomedRange == 0) {
                    boomedRange = 30;
                }
                touchRange = dataBeans.getT_radis();
                if (touchRange == 0) {
                    touchRange = 20;
                }
                // The server rate is in seconds and is kept in milliseconds. Example: r_rate 3
                // gives 3000. A non-positive rate becomes 1000 ms.
                searchRate = dataBeans.getR_rate() * 1000;
                if (searchRate <= 0) {
                    searchRate = 1000;
                }
                searchHandler.sendEmptyMessage(1);
                // The fence is drawn at most once. hasGameFence is set only after a polygon of at
                // least three points is drawn, and only while cushionTime is not positive.
                if (!hasGameFence) {
                    String mapPen = dataBeans.getMapPen();
                    if (mapPen != null && cushionTime <= 0) {/** pen 坐标 x,y 逆转 borderColor 边框颜色 fillColor 填充颜色 borderOpacity 边框透明度 fillOpacity 填充透明度 borderWidth 边框宽度 borderType 边框类型 **/
                        try {
                            JSONObject mFenceJsonObject = new JSONObject(mapPen);
                            if (mFenceJsonObject.has("pen")) {
                                JSONArray penList = mFenceJsonObject.optJSONArray("pen");
                                if (penList != null && penList.length() >= 3) {
                                    List<DPoint> dPoints = new ArrayList<>();
                                    for (int i = 0; i < penList.length(); i++) {
                                        JSONArray mJSONArray = (JSONArray) penList.get(i);
                                        // Each pen point is stored with longitude first. Example:
                                        // [120.5, 30.2] becomes DPoint(30.2, 120.5), which takes
                                        // latitude then longitude.
                                        double mY = (double) mJSONArray.get(0);
                                        double mX = (double) mJSONArray.get(1);
                                        dPoints.add(new DPoint(mX, mY));
                                    }
                                    borderColor = mFenceJsonObject.optString("borderColor");
                                    fillColor = mFenceJsonObject.optString("fillColor");
                                    borderOpacity = mFenceJsonObject.optInt("borderOpacity");
                                    fillOpacity = mFenceJsonObject.optInt("fillOpacity");
                                    borderWidth = mFenceJsonObject.optInt("borderWidth");
                                    borderType = mFenceJsonObject.optInt("borderType");
                                    cushionTime = mFenceJsonObject.optInt("cushionTime");
                                    drawPolygon(dPoints);//画围栏
                                    hasGameFence = true;
                                }
                            }
                        } catch (JSONException e) {
                            XToastUtil.showTextToast(mActivity, getString(R.string.fence_data_loading_failed));
                            e.printStackTrace();
                        }
                    }
                }
                List<TraceTeamTripSummary.DataBean.TrackerBean> trackers = dataBeans.getTracker();
                if (trackers != null && trackers.size() > 0) {
                    for (TraceTeamTripSummary.DataBean.TrackerBean trackerBean : trackers) {
                        // The repair value per tracker is kept for the flag shown on tracker
                        // markers.
                        trackerBoomedMap.put(trackerBean.getUserId(), trackerBean.getRepair());
                    }
                }
                if (traceType == 1) {//逃亡者
                    List<TraceTeamTripSummary.DataBean.FugitivesBean> fugitivesBeans = dataBeans.getFugitives();
                    for (TraceTeamTripSummary.DataBean.FugitivesBean fugitivesBean : fugitivesBeans) {
                        if (fugitivesBean.getCatchLat() != null && fugitivesBean.getCatchLon() != null) {
                            // Catch coordinates are stored only when both are present.
                            allFugitiveStatus.put(fugitivesBean.getUserId(), new GrabFugitiveMapStatus(fugitivesBean.getUserId(), fugitivesBean.getName(), fugitivesBean.getOid(), fugitivesBean.getImage(), fugitivesBean.getStatus()
                                    , Double.parseDouble(fugitivesBean.getCatchLat()), Double.parseDouble(fugitivesBean.getCatchLon())));
                        } else {
                            allFugitiveStatus.put(fugitivesBean.getUserId(), new GrabFugitiveMapStatus(fugitivesBean.getUserId(), fugitivesBean.getName(), fugitivesBean.getOid(), fugitivesBean.getImage(), fugitivesBean.getStatus()));
                        }
                        if (fugitivesBean.getStatus() == 1) {
                            if ("rescue".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                                if (!fugitiveCatchedCircleList.containsKey(fugitivesBean.getUserId())) {
                                    Circle circle = aMap.addCircle(new CircleOptions().center(new LatLng(Double.parseDouble(fugitivesBean.getCatchLat()), Double.parseDouble(fugitivesBean.getCatchLon()))).radius(20)
                                            .setStrokeDottedLineType(1).strokeColor(getResources().getColor(R.color.red_bg_FF6868)).fillColor(getResources().getColor(R.color.red_bg_30FF6868)).strokeWidth(18));
                                    fugitiveCatchedCircleList.put(fugitivesBean.getUserId(), circle);
                                }
                                // When the caught fugitive is this user, events announce the
                                // capture, raise the danger state and post a
                                // FugitiveBtnUnUseEvent.
                                if (fugitivesBean.getUserId() == UserInfoBean.getMyInfo().getId()) { //是我
                                    MessageAnimationEvent event = new MessageAnimationEvent("fugitive_be_catched", getString(R.string.pls_wait_for_rescue) + "\n" + getString(R.string.cannot_be_rescued_outside));
                                    EventBus.getDefault().post(event);
                                    EventBus.getDefault().post(new DangerLevelEvent(true));
                                    EventBus.getDefault().post(new FugitiveBtnUnUseEvent(true));
                                }
                            }
                        }
                    }
                    List<TraceTeamTripSummary.DataBean.MinesBean> mines = dataBeans.getMines();
                    if (mines != null && mines.size() > 0) {
                        for (TraceTeamTripSummary.DataBean.MinesBean minesBean : mines) {
                            // Mines with status 1 or 2 are neither drawn nor given a contact
                            // circle.
                            if (minesBean.getStatus() == 1 || minesBean.getStatus() == 2) {
                                continue;
                            }
                            // Each mine id gets one static marker and one contact circle of
                            // touchRange metres. Both are created only on the first summary that
                            // lists it.
                            if (!boomMarkersMap.containsKey(minesBean.getEquipId())) {//炸弹用静态图标展示
                                final MarkerOptions markerOption = new MarkerOptions();
                                markerOption.position(new LatLng(minesBean.getLat(), minesBean.getLon()));
                                final View marketView = LayoutInflater.from(mActivity).inflate(R.layout.tracker_map_marker, mapView, false);
                                final ImageView imageView = marketView.findViewById(R.id.markerIcon);
                                imageView.setImageResource(R.mipmap.ic_boom);
                                markerOption.icon(BitmapDescriptorFactory.fromView(marketView));
                                markerOption.setFlat(false);
                                markerOption.anchor(0.5f, 0.5f);
                                markerOption.zIndex(-12);
                                Marker addMarker = aMap.addMarker(markerOption);
                                boomMarkersMap.put(minesBean.getEquipId(), addMarker);
                                if (!boomMarkersMap1.containsKey(minesBean.getEquipId())) {
                                    boomMarkersMap1.put(minesBean.getEquipId(), addMarker);
                                }
                            }
                            String equipId = minesBean.getEquipId();
                            if (!boomCirclesMap.containsKey(equipId)) {//画深坑碰触的区域
                                final LatLng mLatLng = new LatLng(minesBean.getLat(), minesBean.getLon());
                                Circle circle = aMap.addCircle(new CircleOptions().center(mLatLng).radius(touchRange)
                                        .strokeColor(getResources().getColor(R.color.red_bg_1594F)).fillColor(getResources().getColor(R.color.red_bg_1594F)).strokeWidth(0.5f));
                                boomCirclesMap.put(equipId, circle);
                            }
                        }
                    }
                } else if (traceType == 2) {
                    // The static lockTrackerId is what teammate markers are compared against when
                    // choosing their opacity.
                    lockTrackerId = (int) dataBeans.getLockTracker();
                    repair = dataBeans.getRepair();
                    // A positive repair value means this tracker touched a mine. The fence
                    // position starts from the last saved coordinates and is replaced by the first
                    // mine whose touchers include this user.
                    if (repair > 0) {
                        TrackerBtnUnUseEvent trackerBtnUnUseEvent = new TrackerBtnUnUseEvent();
                        trackerBtnUnUseEvent.setRepair(1);
                        EventBus.getDefault().post(trackerBtnUnUseEvent);
                        double mViewLat = 0.0, mViewLon = 0.0;
                        if (SPUtils.getInstance("BOOMED_GEOFENCE").contains("BOOMED_GEOFENCE_LAT")) {
                            mViewLat = Double.parseDouble(SPUtils.getInstance("BOOMED_GEOFENCE").getString("BOOMED_GEOFENCE_LAT"));
                        }
                        if (SPUtils.getInstance("BOOMED_GEOFENCE").contains("BOOMED_GEOFENCE_LON")) {
                            mViewLon = Double.parseDouble(SPUtils.getInstance("BOOMED_GEOFENCE").getString("BOOMED_GEOFENCE_LON"));
                        }
                        List<TraceTeamTripSummary.DataBean.MinesBean> minesMarkBeans = dataBeans.getMines();
                        for (TraceTeamTripSummary.DataBean.MinesBean mine : minesMarkBeans) {
                            String touchers = mine.getTouchers();
                            if (touchers != null && !touchers.equals("null") && !touchers.equals("")) {
                                // touchers is a comma-separated id list compared as whole strings,
                                // so "12" does not match "123".
                                List<String> mStrings = Arrays.asList(touchers.split(","));
                                long userId = UserInfoBean.getMyInfo().getId();
                                if (mStrings.contains(String.valueOf(userId))) {//把栅栏放到自己碰到的坑上
                                    mViewLat = mine.getLat();
                                    mViewLon = mine.getLon();
                                    MessageAnimationEvent mMessageEvent = new MessageAnimationEvent("tracemine", getString(R.string.contact_mine) + "\n" + getString(R.string.pls_repair_red_circle), mine.getEquipId());
                                    Message boomMsg = Message.obtain();
                                    boomMsg.what = 1;
                                    Bundle bundle = new Bundle();
                                    bundle.putDouble("lat", mViewLat);
                                    bundle.putDouble("lon", mViewLon);
                                    boomMsg.setData(bundle);
                                    boomBoundsHandler.sendMessage(boomMsg);
                                    EventBus.getDefault().post(mMessageEvent);
                                    break;
                                }
                            }
                        }
                        // The boomed fence is added only when both coordinates are positive. The
                        // 0.0 defaults, and any point with a negative latitude or longitude, add
                        // nothing.
                        if (mViewLat > 0.0 && mViewLon > 0.0) {
                            DPoint centerPoint = new DPoint();
                            centerPoint.setLatitude(mViewLat);
                            centerPoint.setLongitude(mViewLon);
                            if (mGeoFenceClient != null) {
                                mGeoFenceClient.addGeoFence(centerPoint, boomedRange, "boomed_id");
                            }
                        }
                    }
                    List<TraceTeamTripSummary.DataBean.MinesBean> minesMarkBeans = dataBeans.getMines();
                    if (minesMarkBeans != null && minesMarkBeans.size() > 0) {
                        for (TraceTeamTripSummary.DataBean.MinesBean mine : minesMarkBeans) {
                            // Only status 1 is skipped here, so status 2 mines still get a contact
                            // geofence keyed by their id.
                            if (mine.getStatus() == 1) {//不做处理
                                continue;
                            }
                            DPoint centerPoint = new DPoint();
                            centerPoint.setLatitude(mine.getLat());
                            centerPoint.setLongitude(mine.getLon());
                            String mIndex = mine.getEquipId();
                            if (mGeoFenceClient != null) {
                                mGeoFenceClient.addGeoFence(centerPoint, touchRange, mIndex);
                            }
                        }

                    }
                }
            }

            // A mine recorded as not yet exploded for this trip is requested again after every
            // summary response, using its stored id and position.
            if (getTrip() != null && MMKV.mmkvWithID("trace_mine_not_boom").contains("isTraceMine_" + getTrip().getId())) {
                String customId = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("isTraceMine_" + getTrip().getId(), "");
                if (!"".equals(customId) && !"null".equals(customId)) {
                    String values = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("trace_mine_not_boom_" + customId);
                    if (values != null) {
                        try {
                            JSONObject mJsonObject = new JSONObject(values);
                            requestTraceMine(mJsonObject.optString("customId"), mJsonObject.optDouble("lat"), mJsonObject.optDouble("lon"), "serverPoint");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else if (url.startsWith("api/mobile/story/getTaskStoryGo")) {
            if (getTrip() == null) {
                return;
            }
            taskStoryInfo = info;
            // The update date of the first location task is sent with the request. It is 0 when
            // the trip has no location tasks.
            long tripUpdateDate = 0;
            if (getTrip().getLocationTasks() != null && getTrip().getLocationTasks().size() != 0) {
                LocationTaskBean lt = getTrip().getLocationTasks().get(0);
                tripUpdateDate = lt.getTripUpdateDate();
            }
            RequestHelper.getInstance().getLocationTaskStatus(getTrip(), getMyTeam(), tripUpdateDate, this);
        }
    }
}
