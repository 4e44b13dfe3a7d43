package cn.com.elnetor.app.mftg.cathchmore.fragment;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabSaveDialog;
import cn.com.elnetor.app.mftg.cathchmore.funbase.FugitiveBtnUnUseEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabBreakRuleEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabFugitiveMapStatus;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabRescue;
import cn.com.elnetor.app.mftg.funbase.DangerLevelEvent;
import cn.com.elnetor.app.mftg.funbase.DismissRadarEvent;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.TraceMineStatusEvent;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.MessageAnimationEvent;
import cn.com.elnetor.app.mftg.view.dialog.NetWorkNotGoodTrackerDialog;
import cn.com.elnetor.app.mftg.view.game.FullLocationTasksTrackView;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.TopBarInfo;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnLocationSelectListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.AlphaAnimation;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestHelper;

public class GrabTraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, OnLocationSelectListener, OnCompassFragmentListener {

    private int traceType;
    private AMap aMap;
    private MapView mapView;
    private boolean mapIninted;
    private GeoFenceClient mGeoFenceClient;//围栏api
    private OnMapFragmentListener mListener;

    private LatLng myGPSLocation;
    private TaskBean mTaskBean;
    private Marker taskMarker;

    private GrabSaveDialog saveDialog;
    private NetWorkNotGoodTrackerDialog netWorkNotGoodTrackerDialog;

    private RelativeLayout clue_layer;
    private RelativeLayout tasks_layer;
    private ViewPager location_taskes_pager;
    private FullLocationTasksTrackView pager_touch;

    private TextView triggerTrapCountTv;
    /*选中标记*/
    private Marker mScaleMarker;
    private Marker locMarker;

    /*任务地点列表*/
    private List<TaskBean> mClueList = new ArrayList<>();

    //逃犯MarkerMap
    private Map<Integer, Marker> fugitiveMarkersMap = new ConcurrentHashMap<>();
    //生死状态list
    public static Map<Integer, GrabFugitiveMapStatus> allFugitiveStatus = new ConcurrentHashMap<>();
    /**
     * Keyed by user id; an entry is removed when that fugitive is rescued.
     */
    private Map<Integer, Circle> fugitiveCatchedCircleList = new ConcurrentHashMap<>();

    /**
     * -1 is the value restored when the current user is rescued.
     */
    private int dangerLevel = -1;

    private LocationTaskesMarker mSelectedLocationTaskesMarker;

    /**
     * Radii are in meters: touchRange is used for every ordinary geofence, and boomedRange for the
     * "boomed_id" fence and the trap circle, so the drawn circle matches the fence size.
     */
    private int touchRange = 20;
    private int boomedRange = 30;

    /*延迟一秒后启动任务地点图标动画*/
    private void startAnimateItemData(LatLngBounds bounds, Set<LocationTaskesMarker> markers) {
        // The Handler binds to the calling thread's looper, so this must be called from a thread
        // that has one. It waits one second before running animateItemData.
        new Handler().postDelayed(() -> animateItemData(markers, bounds), 1000L);
    }

    /**
     * 启动任务地点图标动画
     *
     * @see #startAnimateItemData
     */
    private void startSelectedMarkerAnimation(final LocationTaskesMarker lm) {

        // The pulse marker is created once, hidden, and reused for every selection, so repeated
        // calls never add more than one.
        if (mScaleMarker == null) {
            MarkerOptions mo = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.wave))).anchor(0.5f, 0.66f).zIndex(-14);
            mScaleMarker = aMap.addMarker(mo);
            mScaleMarker.setVisible(false);
        }
        // A null marker only hides the pulse; it does not remove it.
        if (lm == null) {
            mScaleMarker.setVisible(false);
            return;
        }
        mScaleMarker.setVisible(true);
        mScaleMarker.setPosition(lm.mLatLng);
        mScaleMarker.setObject(lm);

        mScaleMarker.setToTop();
        com.amap.api.maps.model.animation.ScaleAnimation scale = new com.amap.api.maps.model.animation.ScaleAnimation(0.3f, 1f, 0.3f, 1f);
        //透明度动画
        AlphaAnimation aa = new AlphaAnimation(1f, 0f);
        com.amap.api.maps.model.animation.AnimationSet as = new com.amap.api.maps.model.animation.AnimationSet(true);
        as.addAnimation(scale);
        as.addAnimation(aa);
        as.setInterpolator(new LinearInterpolator());
        as.setDuration(1000L);
        as.setAnimationListener(new com.amap.api.maps.model.animation.Animation.AnimationListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationEnd() {

                // Restarting on every end makes the pulse loop for as long as the selected marker
                // stays visible. Hiding that marker ends the loop after the current cycle.
                if (lm.isVisible() && as != null) {
                    startSelectedMarkerAnimation(lm);
                }
            }
        });
        mScaleMarker.setAnimation(as);
        mScaleMarker.startAnimation();
    }

    /*我的GPS图标动画*/
    private void startLocalMarkerMarkarAnimation(long duration) {

        // Created once; later calls only move it to the current GPS position and replay the
        // animation.
        if (locMarker == null) {
            BitmapDescriptor mo = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.oval));
            locMarker = aMap.addMarker(new MarkerOptions().icon(mo).setFlat(true).zIndex(-16).anchor(0.5f, 0.5f));
        }
        locMarker.setPosition(myGPSLocation);
        com.amap.api.maps.model.animation.ScaleAnimation scale = new com.amap.api.maps.model.animation.ScaleAnimation(0, 0.8f, 0, 0.8f);
        //透明度动画
        AlphaAnimation aa = new AlphaAnimation(1f, 0f);
        com.amap.api.maps.model.animation.AnimationSet as = new com.amap.api.maps.model.animation.AnimationSet(true);

        as.addAnimation(scale);
        as.addAnimation(aa);
        as.setInterpolator(new LinearInterpolator());
        as.setDuration(duration);
        as.setAnimationListener(new com.amap.api.maps.model.animation.Animation.AnimationListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationEnd() {
                // Each finished pulse sends message 1 to hideHandler.
                hideHandler.sendEmptyMessage(1);
            }
        });
        locMarker.setAnimation(as);
        locMarker.startAnimation();
    }

    private void triggerTrap(DPoint dpt) {
        EventBus.getDefault().post(new DismissRadarEvent());
        // The radar dismissal and the toast happen on every trigger, even when the guard below
        // returns early.
        XToastUtil.showTextToast(mActivity, getString(R.string.leave_five_minute));

        // While the countdown text is showing, further triggers add no marker, circle or timer.
        // This keeps one countdown at a time.
        if (triggerTrapCountTv.getVisibility() == View.VISIBLE) {
            return;
        }
        triggerTrapCountTv.setVisibility(View.VISIBLE);
        Marker triggerMarker = null;
        Circle triggerCircle = null;
        // With a null point, no marker or circle is drawn, and the timer below receives nulls for
        // both.
        if (dpt != null) {
            LatLng touchLatLng = new LatLng(dpt.getLatitude(), dpt.getLongitude());

            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(touchLatLng);
            View markerView = LayoutInflater.from(mActivity).inflate(R.layout.tracker_map_marker, mapView, false);
            ImageView markerIcon = markerView.findViewById(R.id.markerIcon);
            markerIcon.setImageResource(R.drawable.ic_boom);
            markerOption.icon(BitmapDescriptorFactory.fromView(markerView));
            markerOption.setFlat(false);
            markerOption.anchor(0.5f, 0.5f);
            markerOption.zIndex(-12);


            triggerMarker = aMap.addMarker(markerOption);
            triggerCircle = aMap.addCircle(new CircleOptions().center(touchLatLng).radius(boomedRange)
                    .strokeColor(getResources().getColor(R.color.red_bg_1594F))
                    .fillColor(getResources().getColor(R.color.red_bg_1594F))
                    .strokeWidth(0.5f));
            //动画移动到触雷位置
            CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(touchLatLng)
                    .zoom(19)
                    .bearing(0)
                    .tilt(0)
                    .build());
            aMap.animateCamera(mCameraUpdate, 500, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onCancel() {
                }
            });
        }

        // Six-second countdown ticking every second. The view, circle and marker are handed to the
        // timer, and the circle and marker may be null.
        new TriggerTrapCountTimer(6000L, 1000, triggerTrapCountTv, triggerCircle, triggerMarker).start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void BreakRuleEvent(GrabBreakRuleEvent event) {
        if (getTrip() == null || getMyTeam() == null) {
            return;
        }
        // Events for another trip or another team are ignored.
        if (event.getTripid() != getTrip().getId() || event.getTeamid() != getMyTeam().getId()) {
            return;
        }

        if (traceType == 1) {
            // In zombie mode a caught fugitive other than the current user loses both the map
            // marker and the status entry. Because the entry is removed, the status update below
            // then only applies to the current user.
            if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                int userid = event.getActiondata().getFugitive().getUserid();

                if (userid != UserInfoBean.getMyInfo().getId()) {
                    if (fugitiveMarkersMap.containsKey(userid)) {
                        Marker fugitiveMarker = fugitiveMarkersMap.get(userid);
                        if (fugitiveMarker != null) {
                            fugitiveMarker.setVisible(false);
                            fugitiveMarker.destroy();
                        }
                        fugitiveMarkersMap.remove(userid);
                    }
                    allFugitiveStatus.remove(userid);
                }
            }


            //不论是僵尸模式还是追踪模式都要改一下状态数据
            if (allFugitiveStatus.containsKey(event.getActiondata().getFugitive().getUserid())) {
                GrabFugitiveMapStatus fugitiveMapStatus = allFugitiveStatus.get(event.getActiondata().getFugitive().getUserid());
                if (fugitiveMapStatus != null) {
                    fugitiveMapStatus.setFugitiveStatus(event.getActiondata().getFugitive().getStatus());

                    //本人状态变化,关闭相关页面
                    if (fugitiveMapStatus.getUserId() == UserInfoBean.getMyInfo().getId()) {
                        if (saveDialog != null && saveDialog.isShowing()) {
                            saveDialog.dismiss();
                            saveDialog = null;
                        }

                        if (mFragmentAppearListener != null) {
                            mFragmentAppearListener.requestDisappear("team_grab_trace_package", true);
                            mFragmentAppearListener.requestDisappear("grab_trace_task_list", true);
                            mFragmentAppearListener.requestDisappear("grab_task_trace_detail", true);
                            mFragmentAppearListener.requestDisappear("task_grab_trace_history", true);
                            mFragmentAppearListener.requestDisappear("compass", true);
                            mFragmentAppearListener.requestDisappear("trace_grab_compass_help", true);
                        }
                        if (tasks_layer.getVisibility() == View.VISIBLE) {
                            showOrHideTaskLayer(false, true);
                            mScaleMarker.setVisible(false);
                        }

                        if (mSelectedLocationTaskesMarker != null) {
                            mSelectedLocationTaskesMarker.onMarkerSelect(false);
                            mSelectedLocationTaskesMarker = null;
                        }

                        CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                                .target(myGPSLocation)
                                .zoom(18)
                                .bearing(0)
                                .tilt(0)
                                .build());
                        aMap.animateCamera(mCameraUpdate, 500, new AMap.CancelableCallback() {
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
            // Once no fugitives remain, the collection is cleared.
            if (event.getActiondata().getAllFugitiveNum() == 0) {
                clearCollection();
            }
        } else if (traceType == 2) {
            if (event.getActiondata().getAllFugitiveNum() == 0) {
                clearCollection();
            }
            //刷新队伍状态
            refreshCardData();
        }
    }

    private void traceMineStatus(boolean boom, String customId, double lat, double lon, String tag) {
        // A successful trigger clears the whole "trace_mine_not_boom" store, which removes pending
        // entries for every trip and custom id.
        if (boom) {
            if (netWorkNotGoodTrackerDialog != null && netWorkNotGoodTrackerDialog.isShowing()) {
                netWorkNotGoodTrackerDialog.dismiss();
                netWorkNotGoodTrackerDialog = null;
            }
            EventBus.getDefault().post(new TraceMineStatusEvent(true));
            MMKV.mmkvWithID("trace_mine_not_boom").clear();
        } else {
            // The dialog and its retry callback are built only when the field is null. Later
            // failed calls reuse that dialog, and its callback keeps the arguments of the call
            // that created it until a successful trigger nulls the field.
            if (netWorkNotGoodTrackerDialog == null) {
                netWorkNotGoodTrackerDialog = new NetWorkNotGoodTrackerDialog(getActivity(), 1, () -> retryTraceMine(customId, tag, lat, lon));
            }
            if (!netWorkNotGoodTrackerDialog.isShowing()) {
                netWorkNotGoodTrackerDialog.show();
            }
            // The key listener is set again on every failed call.
            netWorkNotGoodTrackerDialog.setOnKeyListener((dialog, keyCode, event) -> onTraceMineDialogKey(dialog, keyCode, event));

            EventBus.getDefault().post(new TraceMineStatusEvent(false));
            JSONObject object = new JSONObject();
            try {
                object.put("customId", customId);
                object.put("lat", lat);
                object.put("lon", lon);
                // Two keys are written. For trip 7 and customId "a1", "isTraceMine_7" maps to
                // "a1", and "trace_mine_not_boom_a1" maps to {"customId":"a1","lat":…,"lon":…}.
                MMKV.mmkvWithID("trace_mine_not_boom").encode("isTraceMine_" + getTrip().getId(), customId);
                MMKV.mmkvWithID("trace_mine_not_boom").encode("trace_mine_not_boom_" + customId, object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void grabRescueEvent(GrabRescue event) {
        if (getTrip() == null || getMyTeam() == null) {
            return;
        }
        // Unlike the break-rule handler, this one filters only by trip, not by team.
        if (getTrip().getId() != event.getTripid()) {
            return;
        }

        GrabRescue.ActiondataBean.FugitiveBean fugitiveBean = event.getActiondata().getFugitive();
        if (traceType == 1) {
            if (allFugitiveStatus.containsKey(fugitiveBean.getUserid())) {
                GrabFugitiveMapStatus fugitiveMapStatus = allFugitiveStatus.get(fugitiveBean.getUserid());
                if (fugitiveMapStatus != null) {
                    // Status 0 is the value written when a fugitive is rescued.
                    fugitiveMapStatus.setFugitiveStatus(0);
                }
            }
            // The caught circle for that user is removed from the map and from the map of circles.
            if (fugitiveCatchedCircleList.containsKey(fugitiveBean.getUserid())) {
                Circle fugitiveCatchedCircle = fugitiveCatchedCircleList.get(fugitiveBean.getUserid());
                if (null != fugitiveCatchedCircle) {
                    fugitiveCatchedCircle.remove();
                }
                fugitiveCatchedCircleList.remove(fugitiveBean.getUserid());
            }
            MessageAnimationEvent messageAnimationEvent = new MessageAnimationEvent("fugitive_be_saved",
                    "「" + fugitiveBean.getUsername() + "」", getString(R.string.resurrected), fugitiveBean.getAvatar(), fugitiveBean.getOid());
            EventBus.getDefault().post(messageAnimationEvent);

            // When the current user is rescued, the danger state is reset, the top message is
            // dismissed, and the fugitive button is re-enabled.
            if (fugitiveBean.getUserid() == UserInfoBean.getMyInfo().getId()) {
                EventBus.getDefault().post(new DangerLevelEvent(false));
                dangerLevel = -1;
                EventBus.getDefault().post(new MessageAnimationEvent("fugitive_be_saved_dismiss_top_info"));
                //可用
                EventBus.getDefault().post(new FugitiveBtnUnUseEvent(false));
            }
            if (saveDialog != null && saveDialog.isShowing()) {
                saveDialog.dismiss();
                saveDialog = null;
            }
        } else if (traceType == 2) {
            MessageAnimationEvent messageAnimationEvent = new MessageAnimationEvent("fugitive_be_saved",
                    "「" + fugitiveBean.getUsername() + "」", getString(R.string.resurrected), fugitiveBean.getAvatar(), fugitiveBean.getOid());
            EventBus.getDefault().post(messageAnimationEvent);
            refreshCardData();
        }
    }


    /**
     * 是否在距离限制以内
     */
    public boolean canStartLocation(LatLng latLng, long warning_mimter) {
        // Without a GPS fix this always returns false and asks the listener to check permission.
        if (myGPSLocation == null) {
            if (null != mListener) {
                mListener.requestCheckPermission();
            }
            return false;
        }
        if (latLng == null) {
            return false;
        }
        // The distance is truncated to whole meters before the inclusive comparison. For example,
        // 49.9 m becomes 49, so a limit of 49 passes.
        long intDistanceMiter = (int) AMapUtils.calculateLineDistance(myGPSLocation, latLng);
        return warning_mimter >= intDistanceMiter;
    }


    public List<TaskBean> getClueList() {
        return mClueList;
    }

    @Override
    public boolean getLocationPagerVisibility() {
        // This is true only when both the pager and its layer exist and are visible.
        return location_taskes_pager != null && tasks_layer != null && location_taskes_pager.getVisibility() == View.VISIBLE && tasks_layer.getVisibility() == View.VISIBLE;
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.EXIT_BACK;
        return mTopBarInfo;
    }

    @Override
    public void getData() {
        super.getData();
        // Views have not been inflated yet, so nothing can be shown.
        if (rootView == null) {
            return;
        }
        // The map is initialized only once per fragment instance.
        if (!mapIninted) {
            initMap();
        }
        clue_layer.setVisibility(View.GONE);
        // With a selected task, only task layer mode 2 is shown. The summary request and the fence
        // rebuild below are skipped.
        if (mTaskBean != null) {
            location_taskes_pager.setVisibility(View.GONE);
            pager_touch.setVisibility(View.GONE);
            showTasklayer(2);
            return;
        } else {
            // Without a task, any leftover task marker is removed from the map.
            if (taskMarker != null) {
                taskMarker.remove();
                taskMarker = null;
            }
        }
        // Delayed 150 ms after the map setup above.
        mapView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getTrip() != null && getMyTeam() != null) {
                    RequestHelper.getInstance().getFugitiveTeamTripSummary(getTrip(), getMyTeam(), 1, GrabTraceFragment.this);
                }

                //围栏
                List<GeoFence> geoFenceList = mGeoFenceClient.getAllGeoFence();
                if (geoFenceList != null && geoFenceList.size() > 0) {
                    for (GeoFence geoFence : geoFenceList) {
                        String customId = geoFence.getCustomId();
                        DPoint dPoint = geoFence.getCenter();
                        mGeoFenceClient.removeGeoFence(geoFence);
                        if ("boomed_id".equals(customId)) {
                            mGeoFenceClient.addGeoFence(dPoint, boomedRange, customId);
                        } else {
                            mGeoFenceClient.addGeoFence(dPoint, touchRange, customId);
                        }
                    }
                }

            }
        }, 150);

    }
}
