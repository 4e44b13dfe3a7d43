package cn.com.elnetor.app.mftg.cathchmore.fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabChangeTragetDialog;
import cn.com.elnetor.app.mftg.cathchmore.funbase.DisappearFragment;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceMineEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceMineTeamNotTraceOtherEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabUserMineEvent;
import cn.com.elnetor.app.mftg.funbase.DismissSkillDialogEvent;
import cn.com.elnetor.app.mftg.funbase.SetBombEvent;
import cn.com.elnetor.app.mftg.funbase.TraceEquipBean;
import cn.com.elnetor.app.mftg.funbase.TrackerBtnUnUseEvent;
import cn.com.elnetor.app.mftg.funbase.UseEquipEvent;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.MessageAnimationEvent;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnLocationSelectListener;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestCallback;
import app.net.RequestHelper;

/**
 * 夺宝的追踪
 */
public class GrabTraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, OnLocationSelectListener, OnCompassFragmentListener {

    /**
     * 记录(除自身外)当前所有显示的玩家的标记
     */
    private Map<Integer, Marker> allTrackerMarkersMap = new ConcurrentHashMap<>();
    /**
     * Holds user ids of other trackers caught by the latest mine; emptied on the next trigger with
     * trackers and 10 s after each trigger.
     */
    private List<Integer> boomedTrackerMarkersMap = new ArrayList<>();
    private AMap aMap;
    /**
     * 地雷树
     */
    private Map<String, Marker> boomMarkersMap1 = new ConcurrentHashMap<>();
    /**
     * 地雷树
     */
    private Map<String, Marker> boomMarkersMap = new ConcurrentHashMap<>();
    /**
     * 地雷范围圆
     */
    private Map<String, Circle> boomCirclesMap = new ConcurrentHashMap<>();
    /**
     * 触雷的追踪者标记
     */
    private Map<Integer, Integer> trackerBoomedMap = new ConcurrentHashMap<>();
    /**
     * 围栏  非追踪者判断是否触雷了
     */
    private GeoFenceClient mGeoFenceClient;

    private MapView mapView;
    /**
     * 显示追踪者的 范围圆的边框颜色 和 填充色
     */
    private String fillColor;
    private ImageView trace_locate_my_position;
    /**
     * 我的位置经纬度，避免划屏时导致没有经纬度可以
     */
    private LatLng myGPSLocation;
    public int repair;
    /**
     * 1 is the tracker side and 2 the non-tracker side, matching the branches in the event
     * handlers.
     */
    private int traceType;

    /**
     * Keys of the form tripId_teamId_equipId for which the flicker has already played; entries are
     * only added.
     */
    private final ArrayList<String> boomedEquipIdList = new ArrayList<>();
    /**
     * 撞击距离
     */
    private int touchRange = 20;
    /**
     * Radius in metres of the circle drawn after a mine is triggered.
     */
    private int boomedRange = 30;
    private GrabChangeTragetDialog pursuitOrderDialog;


    /**
     * Handles a triggered mine for this trip and team: traceType 1 clears the mine and shows the
     * blast, and traceType 2 checks whether this user was caught. A finished trip or a missing
     * trip or team ignores the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceMineEvent(GrabTraceMineEvent event) {
        if (getTrip() != null && getMyTeam() != null) {
            if (getTrip().getFinish()) {
                return;
            }

            if (event.getTripid() == getTrip().getId() && event.getTeamid() == getMyTeam().getId()) {
                GrabTraceMineEvent.ActiondataBean.MineBean mine = event.getActiondata().getMine();
                String equipId = mine.getEquipId();
                if (traceType == 1) {//追踪者触雷
                    if (boomMarkersMap.containsKey(equipId)) {
                        Marker marker = boomMarkersMap.get(equipId);
                        if (marker != null) {
                            marker.remove();
                        }
                        // The entry is removed after the map object, so a later event for the same
                        // equipId finds nothing to remove. boomMarkersMap1 is not touched and
                        // still holds the marker.
                        boomMarkersMap.remove(equipId);
                    }
                    if (boomCirclesMap.containsKey(equipId)) {
                        Circle circle = boomCirclesMap.get(equipId);
                        if (circle != null) {
                            circle.remove();
                        }
                        boomCirclesMap.remove(equipId);
                    }

                    List<GrabTraceMineEvent.ActiondataBean.TrackerListBean> trackerList = event.getActiondata().getTrackerList();
                    List<GrabTraceMineEvent.ActiondataBean.TrackerListBean> boomed = new ArrayList<>();
                    if (trackerList != null && trackerList.size() > 0) {
                        // The list is reset only when trackers arrive. An empty or null tracker
                        // list keeps the previous ids until a delayed clear runs.
                        boomedTrackerMarkersMap.clear();
                        for (GrabTraceMineEvent.ActiondataBean.TrackerListBean trackerListBean : trackerList) {
                            // This user is left out, so the count in the message covers others
                            // only: three trackers including this user give "2".
                            if (trackerListBean.getUserid() != UserInfoBean.getMyInfo().getId()) {
                                trackerBoomedMap.put(trackerListBean.getUserid(), 1);
                                boomed.add(trackerListBean);
                                boomedTrackerMarkersMap.add(trackerListBean.getUserid());
                            }
                        }
                    }
                    MessageAnimationEvent messageAnimationEvent = new MessageAnimationEvent("trigger_mines"
                            , boomed.size() + " " + getString(R.string.people) + getString(R.string.contact_mine));
                    EventBus.getDefault().post(messageAnimationEvent);


                    // lat and lon arrive as strings, and a non-numeric value throws
                    // NumberFormatException out of this handler.
                    LatLng circleLatLng = new LatLng(Double.parseDouble(mine.getLat()), Double.parseDouble(mine.getLon()));
                    // The blast circle uses boomedRange (30 m) rather than the 20 m trigger
                    // radius. It is kept only in this local and removed by the delayed runnable,
                    // not through boomCirclesMap.
                    Circle circle = aMap.addCircle(new CircleOptions()
                            .center(circleLatLng)
                            .radius(boomedRange)
                            .strokeColor(getResources().getColor(R.color.red_bg_1594F))
                            .fillColor(getResources().getColor(R.color.red_bg_1594F))
                            .strokeWidth(0.5f));

                    // Markers of the caught trackers are made visible again even if they were
                    // hidden.
                    for (GrabTraceMineEvent.ActiondataBean.TrackerListBean boomBean : boomed) {
                        if (allTrackerMarkersMap != null && allTrackerMarkersMap.containsKey(boomBean.getUserid())) {
                            Marker marker = allTrackerMarkersMap.get(boomBean.getUserid());
                            if (marker != null) {
                                if (!marker.isVisible()) {
                                    marker.setVisible(true);
                                }
                            }
                        }
                    }
                    //触雷影响范围在10秒后消失
                    mapView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Each trigger schedules its own clear after 10000 ms, so an earlier
                            // trigger's runnable also empties the list filled by a later one.
                            if (circle != null) {
                                circle.remove();
                            }
                            boomedTrackerMarkersMap.clear();
                        }
                    }, 10000);


                } else if (traceType == 2) {//非追踪者触雷
                    // The pursuit dialog is dismissed and released first, so it is not left open
                    // over the mine result.
                    if (pursuitOrderDialog != null && pursuitOrderDialog.isShowing()) {
                        pursuitOrderDialog.dismiss();
                        pursuitOrderDialog = null;
                    }
                    // Drops the first fence whose customId equals the mine's equipId, so the same
                    // mine cannot trigger this device again.
                    List<GeoFence> fenceList = mGeoFenceClient.getAllGeoFence();
                    for (GeoFence geoFence : fenceList) {
                        if (geoFence.getCustomId().equals(equipId)) {
                            mGeoFenceClient.removeGeoFence(geoFence);
                            break;
                        }
                    }

                    List<GrabTraceMineEvent.ActiondataBean.TrackerListBean> trackerList = event.getActiondata().getTrackerList();

                    boolean is_include1 = false;//判断追踪者中是否包含自己
                    for (GrabTraceMineEvent.ActiondataBean.TrackerListBean trackerListBean : trackerList) {
                        if (trackerListBean.getUserid() == UserInfoBean.getMyInfo().getId()) {
                            is_include1 = true;
                            break;
                        }
                    }
                    // When this user is among the trackers, the mine position is stored and the
                    // status is set. The flicker plays once per key, and the method returns, so no
                    // GrabTraceMineTeamNotTraceOtherEvent is posted.
                    if (is_include1) {
                        SPUtils.getInstance("BOOMED_GEOFENCE").put("BOOMED_GEOFENCE_LAT", mine.getLat());
                        SPUtils.getInstance("BOOMED_GEOFENCE").put("BOOMED_GEOFENCE_LON", mine.getLon());
                        traceMineStatus(true, "", 0, 0, "");
                        // The key is scoped per trip and team: trip 12, team 3 and equipId "A7"
                        // give "12_3_A7", so a repeated event for the same mine does not replay
                        // the flicker.
                        String tripId_teamId_equipId = event.getTripid() + "_" + event.getTeamid() + "_" + equipId;
                        if (!boomedEquipIdList.contains(tripId_teamId_equipId)) {
                            setFlickerAnimation(Double.parseDouble(mine.getLat()), Double.parseDouble(mine.getLon()), equipId);
                            boomedEquipIdList.add(tripId_teamId_equipId);
                        }

                        return;
                    }
                    // Runs when the store holds a key for this trip. An empty or literal "null"
                    // value clears the whole store, and a missing JSON entry does too. A match on
                    // customId sets the mine status, and bad JSON is only logged. There is no
                    // return here, so the forwarded event below is still posted.
                    if (getTrip() != null &&
                            MMKV.mmkvWithID("trace_mine_not_boom").contains("isTraceMine_" + getTrip().getId())) {//非追踪者用上脉搏后断网重连后是否检测到触雷
                        String tripIdStr = MMKV.mmkvWithID("trace_mine_not_boom")
                                .decodeString("isTraceMine_" + getTrip().getId(), "");
                        if (!"".equals(tripIdStr) && !"null".equals(tripIdStr)) {
                            String jsonStr = MMKV.mmkvWithID("trace_mine_not_boom")
                                    .decodeString("trace_mine_not_boom_" + tripIdStr);
                            if (jsonStr != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(jsonStr);
                                    String customId = jsonObject.optString("customId");
                                    if (equipId.equals(customId)) {
                                        traceMineStatus(true, "", 0, 0, "");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                MMKV.mmkvWithID("trace_mine_not_boom").clearAll();
                            }
                        } else {
                            MMKV.mmkvWithID("trace_mine_not_boom").clearAll();
                        }
                    }

                    // Rebuilds the trackers as JSON with the field names
                    // GrabTraceMineTeamNotTraceOtherEvent expects, then lets Gson turn it into the
                    // typed event. Renaming a key here silently drops that field.
                    JSONObject newaBaseObj = new JSONObject();
                    try {
                        JSONArray trackersObj = new JSONArray();
                        for (GrabTraceMineEvent.ActiondataBean.TrackerListBean listBean1 : trackerList) {
                            JSONObject eJsonObject = new JSONObject();
                            eJsonObject.put("username", listBean1.getUsername());
                            eJsonObject.put("oid", listBean1.getOid());
                            eJsonObject.put("avatar", listBean1.getAvatar());
                            eJsonObject.put("lon", listBean1.getLon());
                            eJsonObject.put("lat", listBean1.getLat());
                            eJsonObject.put("userId", listBean1.getUserid());
                            trackersObj.put(eJsonObject);
                        }
                        newaBaseObj.put("tripid", event.getTripid());
                        newaBaseObj.put("teamid", event.getTeamid());
                        JSONObject actiondata = new JSONObject();
                        actiondata.put("action", "tracemine_team_not_other");
                        actiondata.put("trackers", trackersObj);
                        newaBaseObj.put("actiondata", actiondata);

                        GrabTraceMineTeamNotTraceOtherEvent traceMineTeamNotOtherEvent = new Gson().fromJson(newaBaseObj.toString(), GrabTraceMineTeamNotTraceOtherEvent.class);
                        EventBus.getDefault().post(traceMineTeamNotOtherEvent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        }

    }

    /**
     * repair 0 restores full opacity and drops pending message 1 from boomBoundsHandler. A
     * positive value dims the button to 0.8, and a negative one changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void trackerBtnUnUseEvent(TrackerBtnUnUseEvent trackerBtnUnUseEvent) {
        repair = trackerBtnUnUseEvent.getRepair();
        if (repair == 0) {
            trace_locate_my_position.setAlpha(1f);
            boomBoundsHandler.removeMessages(1);
        } else if (repair > 0) {
            trace_locate_my_position.setAlpha(0.8f);
        }
    }

    /**
     * Dispatches on the equipment type string, and unknown types do nothing. myGPSLocation must be
     * set before any equipment is used. For DETECT and MINE a zero coordinate only shows a toast,
     * and the request is still sent with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEquip(UseEquipEvent useEquipEvent) {
        TraceEquipBean.DataBean dataBean = useEquipEvent.getDataBean();
        if (dataBean.getType().equals("DETECT")) {//使用雷达
            if (myGPSLocation.latitude == 0 || myGPSLocation.longitude == 0) {
                XToastUtil.showTraceTextToast(mActivity, getString(R.string.equip_location_fail));
            }
            EventBus.getDefault().post(new DisappearFragment());

            RequestHelper.getInstance().useTraceEquip(getTrip(), getMyTeam(), dataBean.getEquipId(), myGPSLocation.longitude, myGPSLocation.latitude, userDetectListener);

        } else if (dataBean.getType().equals("JAMMER")) {//使用脉搏
            RequestHelper.getInstance().useTraceEquip(getTrip(), getMyTeam(), dataBean.getEquipId(), myGPSLocation.longitude, myGPSLocation.latitude, userEquipListener);

        } else if (dataBean.getType().equals("WIRETAP")) {//窃听
            RequestHelper.getInstance().useTraceEquip(getTrip(), getMyTeam(), dataBean.getEquipId(), myGPSLocation.longitude, myGPSLocation.latitude, userEavesdropListener);
        } else if (dataBean.getType().equals("MINE")) {//地雷
            if (myGPSLocation.latitude == 0 || myGPSLocation.longitude == 0) {
                XToastUtil.showTraceTextToast(mActivity, getString(R.string.equip_location_fail));
            }
            // The package view is hidden before the request, so failures are reported by toast and
            // by DismissSkillDialogEvent.
            beforeDisappearAnimation();
            if (mFragmentAppearListener != null) {
                mFragmentAppearListener.requestDisappear("team_grab_trace_package", true);
            }
            RequestHelper.getInstance().useTraceEquip(getTrip(), getMyTeam(), dataBean.getEquipId(), myGPSLocation.longitude, myGPSLocation.latitude, new RequestCallback() {
                @Override
                public void onRequest(String tag, boolean b, boolean b1) {
                }

                @Override
                public void onError(String e, String tag, int resultCode) {
                    XToastUtil.showTraceTextToast(mActivity, getString(R.string.network_fail_place_mine));
                    EventBus.getDefault().post(new DismissSkillDialogEvent(false));
                }

                @Override
                public void onBadNetwork(String tag) {
                    XToastUtil.showTraceTextToast(mActivity, getString(R.string.network_error_place_mine));
                    EventBus.getDefault().post(new DismissSkillDialogEvent(false));
                }

                @Override
                public void onSuccess(String result, String reqTag, int reqCode) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        int code = jsonObject.optInt("code");
                        // Only code 0 counts as success. Any other code shows the server message
                        // and dismisses the skill dialog.
                        if (code == 0) {
                            EventBus.getDefault().post(new DismissSkillDialogEvent(false));
                            CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(myGPSLocation
                                    , 18, 0F, 0F));
                            // The marker and circle are drawn only in onFinish, so if the 500 ms
                            // camera move is cancelled, the empty onCancel leaves the placed mine
                            // with no marker and no circle on this map.
                            aMap.animateCamera(update, 500, new AMap.CancelableCallback() {
                                @Override
                                public void onFinish() {
                                    JSONObject dataJson = jsonObject.optJSONObject("data");
                                    String mineEquipId = dataJson != null ? dataJson.optString("equipId") : null;
                                    // Without an equipId there is no toast and nothing is drawn.
                                    // When isMined is true the success toast and SetBombEvent
                                    // still go out, but no marker is added.
                                    if (!StringUtils.isEmpty(mineEquipId)) {
                                        XToastUtil.showTraceTextToast(mActivity, getString(R.string.placed_mine_success));
                                        EventBus.getDefault().post(new SetBombEvent());
                                    } else {
                                        return;
                                    }

                                    if (dataJson.optBoolean("isMined")) {
                                        return;
                                    }

                                    if (!boomMarkersMap.containsKey(mineEquipId)) {
                                        MarkerOptions markerOptions = new MarkerOptions();
                                        // myGPSLocation is read when the animation ends, not when
                                        // the request was sent, so a location update during the
                                        // 500 ms moves the marker away from the coordinates sent
                                        // to the server.
                                        markerOptions.position(myGPSLocation);
                                        View view = LayoutInflater.from(mActivity).inflate(R.layout.tracker_map_marker, mapView, false);
                                        ImageView markerIcon = view.findViewById(R.id.markerIcon);
                                        markerIcon.setImageResource(R.mipmap.ic_boom);
                                        markerOptions.icon(BitmapDescriptorFactory.fromView(view));
                                        markerOptions.setFlat(false);
                                        markerOptions.anchor(0.5f, 0.5f);
                                        // A negative zIndex keeps mine markers drawn beneath
                                        // markers at the default level.
                                        markerOptions.zIndex(-12f);
                                        Marker mineMarker = aMap.addMarker(markerOptions);
                                        // The same Marker instance goes into both maps, so
                                        // removing it from the map affects both entries.
                                        if (!boomMarkersMap.containsKey(mineEquipId)) {
                                            boomMarkersMap.put(mineEquipId, mineMarker);
                                        }

                                        if (!boomMarkersMap1.containsKey(mineEquipId)) {
                                            boomMarkersMap1.put(mineEquipId, mineMarker);
                                        }

                                        // A placed mine's circle uses touchRange, the same 20 m
                                        // radius that non-trackers get as a geofence.
                                        if (!boomCirclesMap.containsKey(mineEquipId)) {
                                            LatLng circleLatLng = new LatLng(myGPSLocation.latitude, myGPSLocation.longitude);
                                            Circle circle = aMap.addCircle(new CircleOptions()
                                                    .center(circleLatLng)
                                                    .radius(touchRange)
                                                    .strokeColor(getResources().getColor(R.color.red_bg_1594F))
                                                    .fillColor(getResources().getColor(R.color.red_bg_1594F))
                                                    .strokeWidth(0.5f));
                                            boomCirclesMap.put(mineEquipId, circle);
                                        }
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        } else {
                            String message = jsonObject.optString("message");
                            XToastUtil.showTraceTextToast(mActivity, message);
                            EventBus.getDefault().post(new DismissSkillDialogEvent(false));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

    }

    /**
     * For traceType 2 this adds a geofence around the mine. For traceType 1 it draws the mine
     * marker and circle once per equipId. Other values do nothing, and events for another trip or
     * team, or a finished trip, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void userMineEvent(GrabUserMineEvent event) {
        if (getTrip() != null && getMyTeam() != null) {
            if (getTrip().getFinish()) {
                return;
            }

            if (event.getTripid() == getTrip().getId() && event.getTeamid() == getMyTeam().getId()) {
                GrabUserMineEvent.ActiondataBean.FugitiveBean fugitive = event.getActiondata().getFugitive();
                GrabUserMineEvent.ActiondataBean.MineBean mine = event.getActiondata().getMine();
               if(traceType == 2){
                   MessageAnimationEvent messageAnimationEvent = new MessageAnimationEvent("manyFugitives_usemine"
                           , "「" + fugitive.getUsername() + "」", getString(R.string.landmines_be_careful), fugitive.getOid());
                   EventBus.getDefault().post(messageAnimationEvent);

                   DPoint centerPoint = new DPoint();
                   centerPoint.setLatitude(Double.parseDouble(mine.getLat()));
                   centerPoint.setLongitude(Double.parseDouble(mine.getLon()));
                   String customId = mine.getEquipId();
                   // The fence customId is the mine's equipId, which is what traceMineEvent
                   // matches when removing it.
                   mGeoFenceClient.addGeoFence(centerPoint, touchRange, customId);
               }else if(traceType == 1){
                   if (!boomMarkersMap.containsKey(mine.getEquipId())) {
                       MarkerOptions markerOptions = new MarkerOptions();
                       markerOptions.position(new LatLng(Double.parseDouble(mine.getLat()), Double.parseDouble(mine.getLon())));
                       View view = LayoutInflater.from(mActivity).inflate(R.layout.tracker_map_marker, mapView, false);
                       ImageView markerIcon = view.findViewById(R.id.markerIcon);
                       markerIcon.setImageResource(R.mipmap.ic_boom);
                       markerOptions.icon(BitmapDescriptorFactory.fromView(view));
                       markerOptions.setFlat(false);
                       markerOptions.anchor(0.5f, 0.5f);
                       markerOptions.zIndex(-12f);
                       Marker mineMarker = aMap.addMarker(markerOptions);

                       if (!boomMarkersMap.containsKey(mine.getEquipId())) {
                           boomMarkersMap.put(mine.getEquipId(), mineMarker);
                       }

                       if (!boomMarkersMap1.containsKey(mine.getEquipId())) {
                           boomMarkersMap1.put(mine.getEquipId(), mineMarker);
                       }

                       if (!boomCirclesMap.containsKey(mine.getEquipId())) {
                           LatLng circleLatLng = new LatLng(Double.parseDouble(mine.getLat()), Double.parseDouble(mine.getLon()));
                           Circle circle = aMap.addCircle(new CircleOptions()
                                   .center(circleLatLng)
                                   .radius(touchRange)
                                   .strokeColor(getResources().getColor(R.color.red_bg_1594F))
                                   .fillColor(getResources().getColor(R.color.red_bg_1594F))
                                   .strokeWidth(0.5f));
                           boomCirclesMap.put(mine.getEquipId(), circle);
                       }
                   }
               }
            }

        }
    }

}
