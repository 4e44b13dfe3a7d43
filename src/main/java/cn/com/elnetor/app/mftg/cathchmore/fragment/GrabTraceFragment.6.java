package cn.com.elnetor.app.mftg.cathchmore.fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabChangeTragetDialog;
import cn.com.elnetor.app.mftg.cathchmore.funbase.FugitiveDataBean;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabShowFugitiveListCardEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceMineEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceMineTeamNotTraceOtherEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceRepairEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabUseMineTraceMine;
import cn.com.elnetor.app.mftg.cathchmore.funbase.LockFugitiveEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.fugitiveBean;
import cn.com.elnetor.app.mftg.funbase.JammerFinishEvent;
import cn.com.elnetor.app.mftg.funbase.NetChangeEvent;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.SoundPlayer;
import cn.com.elnetor.app.mftg.view.game.FullLocationTasksTrackView;
import cn.com.elnetor.app.mftg.view.game.ScalePagerTransformer;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnLocationSelectListener;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptorFactory;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestCallback;
import app.net.RequestHelper;

/**
 * Map screen of the grab-trace game, showing mine markers and trigger circles, the fugitive list
 * dialog and the per-round task pager.
 */
public class GrabTraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, OnLocationSelectListener, OnCompassFragmentListener {

    private Context mContext;
    private AMap aMap;

    private MapView mapView;
    private Marker locMarker;

    private GrabChangeTragetDialog pursuitOrderDialog;
    /**
     * The marker and circle maps are all keyed by mine equipId.
     */
    private Map<String, Marker> boomMarkersMap1 = new ConcurrentHashMap();
    private Map<String, Marker> boomMarkersMap = new ConcurrentHashMap<>();
    private Map<String, Circle> boomCirclesMap = new ConcurrentHashMap();
    private View directionOverlay;

    private FullLocationTasksTrackView pager_touch;
    private TraceTeamTripSummary traceTeamTripSummary;
    private GrabTraceRadarFragment traceRadarFragment;

    private Map<Integer, Integer> trackerBoomedMap = new ConcurrentHashMap<>();
    /**
     * Radius in metres of each mine's trigger circle.
     */
    private int touchRange = 20;
    private TextView searchTimes;
    private TextView gps_status_tips_tv;
    private volatile boolean isTouchBoom;

    private LatLng myGPSLocation;
    private RelativeLayout tasks_layer;
    private RelativeLayout clue_layer;
    private ImageView clue_btn;
    private View clue_anim_view;
    private ImageView clue_anim;
    private TextView triggerTrapCountTv, tv_clue_count;
    private ImageView trace_locate_my_position;
    private ViewPager location_taskes_pager;
    private SoundPlayer soundPoolUtil;
    /**
     * Static, so the map is shared by all instances and outlives the fragment for the life of the
     * process.
     */
    public static Map<Integer, LatLng> fugitiveLocationMap = new ConcurrentHashMap<>();
    /**
     * Static and -1 when no fugitive is locked; it is also read when the fugitive list is ordered.
     */
    public static int lockTrackerId = -1;
    private int traceType;

    /**
     * Fetches the fugitive list for my team and trip and shows it in the target dialog, with the
     * locked fugitive first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void grabShowFugitiveListCardEvent(GrabShowFugitiveListCardEvent grabShowFugitiveListCardEvent) {
        if (getTrip() == null
                || getMyTeam() == null) {
            XToastUtil.showTraceTextToast(mActivity, getString(R.string.fugitive_data_error));
            return;
        }
        RequestHelper.getInstance().getFugitiveList(getMyTeam().getId(), getTrip().getId(), new RequestCallback() {
            @Override
            public void onBadNetwork(String s) {
                XToastUtil.showTraceTextToast(mActivity, getString(R.string.network_not_good_request_error));
            }

            @Override
            public void onRequest(String s, boolean showLoading, boolean success) {

            }

            @Override
            public void onSuccess(String value, String url, int code) {
                fugitiveBean fugitiveBean = new Gson().fromJson(value, fugitiveBean.class);
                if (fugitiveBean.getCode() == 0) {
                    List<fugitiveBean.DataBean> dataBeanList = fugitiveBean.getData();
                    // An empty fugitive list does nothing, with no toast and no dialog.
                    if (dataBeanList.size() > 0) {

                        List<FugitiveDataBean> fugitiveDataBeanList = new ArrayList<>();
                        for (fugitiveBean.DataBean tempData:dataBeanList) {
                            // The distance is measured from my position to the last location
                            // stored for this user id in the static fugitiveLocationMap.
                            float distance = AMapUtils.calculateLineDistance(getMyGps(), fugitiveLocationMap.get(tempData.getUserid()));
                            // The locked fugitive is inserted at index 0 so it heads the dialog
                            // list, while the others keep the order the server sent.
                            if(tempData.getUserid()== lockTrackerId){
                                fugitiveDataBeanList.add(0,new FugitiveDataBean(tempData.getUserid(),tempData.getAvatar(),tempData.getUsername(),tempData.getOid(),
                                        tempData.getStatus(),tempData.isIsHide(),distance,tempData.getTrackerList()));
                            }else {
                                fugitiveDataBeanList.add(new FugitiveDataBean(tempData.getUserid(),tempData.getAvatar(),tempData.getUsername(),tempData.getOid(),
                                        tempData.getStatus(),tempData.isIsHide(),distance,tempData.getTrackerList()));
                            }
                        }

                        //从中获取是否配置了雷达列表的数量;
                        if (traceTeamTripSummary != null) {
                            String terrainDiff = traceTeamTripSummary.getData().getTerrainDiff();
                            // The literal text "null" is treated the same as an absent or empty
                            // value.
                            if(terrainDiff != null && !terrainDiff.equals("null") && !terrainDiff.equals("")){
                                String[] terrainDiffs = terrainDiff.split(",");
                                // terrainDiff must hold at least three comma-separated integers,
                                // "base,multiply,max", or parseInt or the array index throws. For
                                // example, "100,50,300" with 2 trackers gives 100+2*50=200, and
                                // min(200,300)=200; with 5 trackers 350 is capped to 300. A value
                                // stored under TRACE_RADAR_DISTANCE overrides this computed
                                // default.
                                int baseValue = Integer.parseInt(terrainDiffs[0]);
                                int multiplyValue = Integer.parseInt(terrainDiffs[1]);
                                int maxvalue = Integer.parseInt(terrainDiffs[2]);
                                int currentCount = traceTeamTripSummary.getData().getTracker().size();
                                int newMultiplyValue = baseValue+(currentCount*multiplyValue);
                                int radarDistanceCount = SPUtils.getInstance("TRACE_RADAR_DISTANCE").getInt("TRACE_RADAR_DISTANCE", Math.min(newMultiplyValue,maxvalue));
                                //先清除之前的对话框; 再显示;
                                if(pursuitOrderDialog!=null && pursuitOrderDialog.isShowing()){
                                    pursuitOrderDialog.dismiss();
                                    pursuitOrderDialog = null;
                                }

                                pursuitOrderDialog = new GrabChangeTragetDialog(mActivity, fugitiveDataBeanList, traceTeamTripSummary.getData().getTripId(),
                                        traceTeamTripSummary.getData().getTeamId(), radarDistanceCount,terrainDiff,grabShowFugitiveListCardEvent.getLockTrackerId(),getTrip().getTracePlayModelType());

                                if(!pursuitOrderDialog.isShowing()){
                                    pursuitOrderDialog.show();
                                }else{
                                    pursuitOrderDialog.setData(fugitiveDataBeanList,radarDistanceCount);
                                }
                                // The listener returns true only for back-key events, which
                                // consumes them so back cannot close the dialog, while other keys
                                // pass through.
                                pursuitOrderDialog.setOnKeyListener((dialog, keyCode, event) -> event.getKeyCode() == KeyEvent.KEYCODE_BACK);
                            }
                        }else{
                            // Shown when no trip summary is loaded, because the dialog needs its
                            // trip id, team id and terrainDiff.
                            XToastUtil.showTraceTextToast(mActivity, getString(R.string.request_data_error));
                        }
                    }
                } else {
                    XToastUtil.showTraceTextToast(mActivity, getString(R.string.fugitive_data_error));
                }
            }

            @Override
            public void onError(String value, String url, int code) {
                XToastUtil.showTraceTextToast(mActivity, getString(R.string.server_request_error));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void grabTraceRepairEvent(GrabTraceRepairEvent grabTraceRepairEvent) {
        // Only in traceType 1, a repair resets this tracker's entry to 0, keyed by the tracker's
        // user id.
        if(traceType == 1 ) {
            trackerBoomedMap.put(grabTraceRepairEvent.getActiondata().getTracker().getUserid(), 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void grabUseMineTraceMine(GrabUseMineTraceMine grabTraceRepairEvent) {
        if(getTrip()==null
                || getMyTeam()==null){
            return;
        }
        // Mine events are ignored once the trip is finished.
        if ( getTrip().getFinish()) {
            return;
        }
        Gson gson = new Gson();
        try {
            List<GrabUseMineTraceMine.ActiondataBean.TrackerListBean> trackerList = grabTraceRepairEvent.getActiondata().getTrackerList();
            JSONArray jsonArray = new JSONArray();
            boolean isMineGame = false;
            // Every tracker is copied into the JSON array, and isMineGame records whether the
            // current user is one of them.
            for (GrabUseMineTraceMine.ActiondataBean.TrackerListBean trackerListBean : trackerList) {
                if(trackerListBean.getUserid() == UserInfoBean.getMyInfo().getId()){
                    isMineGame = true;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("username", trackerListBean.getUsername());
                jsonObject.put("oid", trackerListBean.getOid());
                jsonObject.put("avatar", trackerListBean.getAvatar());
                jsonObject.put("lon", trackerListBean.getLon());
                jsonObject.put("lat",trackerListBean.getLat() );
                jsonObject.put("userId", trackerListBean.getUserid());
                jsonArray.put(jsonObject);
            }
            JSONObject jsonObject = new JSONObject();
                // Only traceType 1 draws the mine on the map. traceType 2 only updates the mine
                // status and forwards events.
                if (traceType == 1) {
                    String mineid = grabTraceRepairEvent.getActiondata().getMine().getEquipId();
                    if(mineid!= null){

                        // Place the mine marker and its trigger range at my position
                        MarkerOptions markerOptions = new MarkerOptions();
                        // The mine is placed at my last GPS fix, so myGPSLocation must be set
                        // before this event arrives.
                        markerOptions.position(myGPSLocation);
                        View markerView = LayoutInflater.from(mActivity).inflate(R.layout.tracker_map_marker, mapView, false);
                        ((ImageView) markerView.findViewById(R.id.markerIcon)).setImageResource(R.mipmap.ic_boom);
                        markerOptions.icon(BitmapDescriptorFactory.fromView(markerView));
                        markerOptions.setFlat(false);
                        markerOptions.anchor(0.5f,0.5f);
                        // A negative zIndex draws the mine below markers with a higher zIndex.
                        markerOptions.zIndex(-12);
                        Marker newMarker = aMap.addMarker(markerOptions);
                        // This if has no braces, so it guards only the next put. Each map keeps
                        // only the first marker for a mine id, and a later event with the same id
                        // does not replace it.
                        if(!boomMarkersMap.containsKey(mineid))
                            boomMarkersMap.put(mineid, newMarker);
                            if(!boomMarkersMap1.containsKey(mineid))
                                boomMarkersMap1.put(mineid,newMarker);
                            // One red circle per mine id, of radius touchRange metres, is centred
                            // on my position.
                            if(!boomCirclesMap.containsKey(mineid)){
                                LatLng latLng = new LatLng(myGPSLocation.latitude,myGPSLocation.longitude);
                                Circle circle = aMap.addCircle(new CircleOptions()
                                        .center(latLng)
                                        .radius(touchRange)
                                        .strokeColor(getResources().getColor(R.color.red_bg_1594F))
                                        .fillColor(getResources().getColor(R.color.red_bg_1594F))
                                        .strokeWidth(0.5f));
                                boomCirclesMap.put(mineid,circle);
                            }
                        }
                    Gson gson1 = new Gson();
                    // The Gson round trip copies the incoming event into a GrabTraceMineEvent by
                    // matching JSON field names, before its action is overwritten.
                    GrabTraceMineEvent grabTraceMineEvent = gson1.fromJson(gson1.toJson(grabTraceRepairEvent),GrabTraceMineEvent.class);
                    grabTraceMineEvent.getActiondata().setAction("manyFugitives_tracemine");
                    EventBus.getDefault().post(grabTraceMineEvent);
                }else if (traceType == 2) {
                    if(isMineGame){
                        traceMineStatus(true,"",0,0,"");
                        Gson gson1 = new Gson();
                        GrabTraceMineEvent grabTraceMineEvent = gson1.fromJson(gson1.toJson(grabTraceRepairEvent),GrabTraceMineEvent.class);
                        grabTraceMineEvent.getActiondata().setAction("manyFugitives_tracemine");
                        EventBus.getDefault().post(grabTraceMineEvent);
                    }else{
                        if(getTrip()!=null){
                            // The record stored for this trip names a tracker whose record holds a
                            // customId. If that id equals this mine's equipId, the mine status is
                            // set. An empty or "null" tracker id, or a missing record, clears the
                            // whole store.
                            if(MMKV.mmkvWithID("trace_mine_not_boom").contains("isTraceMine_"+getTrip().getId())){
                                String boomTrackerId = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("isTraceMine_"+getTrip().getId(),"");
                                if(!"".equals(boomTrackerId)&& !"null".equals(boomTrackerId)){
                                    String trace_mine_not_boom_Modle = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("trace_mine_not_boom_"+boomTrackerId);
                                    if(trace_mine_not_boom_Modle!=null){
                                        try {
                                            String customId = new JSONObject(trace_mine_not_boom_Modle).optString("customId");
                                            if(grabTraceRepairEvent.getActiondata().getMine().getEquipId().equals(customId)){
                                                traceMineStatus(true,"",0,0,"");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }else{
                                        MMKV.mmkvWithID("trace_mine_not_boom").clearAll();
                                    }
                                }else{
                                    MMKV.mmkvWithID("trace_mine_not_boom").clearAll();
                                }
                            }
                        }
                    jsonObject.put("tripid", grabTraceRepairEvent.getTripid());
                    jsonObject.put("teamid", grabTraceRepairEvent.getTeamid());
                    JSONObject jsonActiondata = new JSONObject();
                    jsonActiondata.put("action", "tracemine_team_not_other");
                    jsonActiondata.put("trackers", jsonArray);
                    jsonObject.put("actiondata", jsonActiondata);

                    GrabTraceMineTeamNotTraceOtherEvent grabTraceMineTeamNotTraceOtherEvent =
                            gson.fromJson(jsonObject.toString(), GrabTraceMineTeamNotTraceOtherEvent.class);
                    EventBus.getDefault().post(grabTraceMineTeamNotTraceOtherEvent);
                    }
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    public void hideLoactionTaskPagerAfterLocationTaskFinished() {
        location_taskes_pager.setVisibility(View.GONE);
        showOrHideTaskLayer(false, false);
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view is built while the fragment is detached from a context.
        if (getContext() == null) return null;
        rootView = inflater.inflate(R.layout.fragment_grab_trace, container, false);
        mapView = rootView.findViewById(R.id.map);
        // 启动的时候调用更新、隐私合规解除
        MapsInitializer.updatePrivacyShow(mActivity, true, true);
        MapsInitializer.updatePrivacyAgree(mActivity, true);
        // MapView has to receive the lifecycle call with the saved state before it is used.
        mapView.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        traceRadarFragment = GrabTraceRadarFragment.newInstance(this);
        tasks_layer = rootView.findViewById(R.id.tasks_layer);
        showOrHideTaskLayer(false, false);
        searchTimes = rootView.findViewById(R.id.searchTimes);
        // 每一轮的任务点
        location_taskes_pager = rootView.findViewById(R.id.location_taskes_pager);
        // Three pages on each side stay alive, so swiping nearby task points does not rebuild
        // them.
        location_taskes_pager.setOffscreenPageLimit(3);
        location_taskes_pager.setPageMargin(DensityUtil.dp2px(getContext(), 12));
        location_taskes_pager.setPageTransformer(false, new ScalePagerTransformer());
        location_taskes_pager.addOnPageChangeListener(new LocationTaskPageChangeListener());
        location_taskes_pager.setVisibility(View.GONE);
        triggerTrapCountTv = rootView.findViewById(R.id.triggerTrapCountTv);
        trace_locate_my_position = rootView.findViewById(R.id.trace_locate_my_position);
        // 线索液晶屏
        clue_layer = rootView.findViewById(R.id.clue_layer);
        clue_btn = rootView.findViewById(R.id.clue_btn);
        clue_anim_view = rootView.findViewById(R.id.clue_anim_view);
        clue_anim = rootView.findViewById(R.id.clue_anim);
        clue_anim.setVisibility(View.GONE);
        clue_anim_view.setVisibility(View.GONE);
        CommonUtil.showLocalImage(getContext(), clue_anim, R.mipmap.trace_big_clue);
        clue_layer.setVisibility(View.GONE);
        tv_clue_count = rootView.findViewById(R.id.tv_clue_count);
        directionOverlay = rootView.findViewById(R.id.directionOverlay);
        // 点击任务点
        pager_touch = rootView.findViewById(R.id.pager_touch);
        // The cast requires pager_touch to sit inside a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pager_touch.getLayoutParams();
        layoutParams.height = (int) DensityUtil.getScreenWidth();
        pager_touch.setLayoutParams(layoutParams);
        pager_touch.setVisibility(View.GONE);
        pager_touch.setOnLocationSelectListener(this, getTrip());
        gps_status_tips_tv = rootView.findViewById(R.id.gps_status_tips_tv);
        soundPoolUtil = SoundPlayer.getInstance(mActivity);
        initListener();
        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void jammerFinishEvent(JammerFinishEvent jammerFinishEvent) {
        if (jammerFinishEvent.isJammerFinsh()) {
            // When the jammer has finished, the pending message 1 is cancelled and my location
            // marker is removed; otherwise message 1 is sent.
            hideHandler.removeMessages(1);
            if (locMarker != null) {
                locMarker.remove();
            }
            locMarker = null;
        }else{
            hideHandler.sendEmptyMessage(1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void lockFugitiveEvent(LockFugitiveEvent lockFugitiveEvent) {
        lockTrackerId = (int) lockFugitiveEvent.getUserId();
    }

    @Override
    public void needHelp(int isCanHelp) {
        // The request is forwarded only while the task pager is visible.
        if (mFragmentAppearListener != null && location_taskes_pager.getVisibility()==View.VISIBLE) {
            mFragmentAppearListener.onNeedHelp(isCanHelp);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netChangeEvent(NetChangeEvent event){
        // Both branches leave isTouchBoom false, so any network change clears it.
        if(event.isAvailable()){
            if(isTouchBoom){
                isTouchBoom = false;
            }
        }else{
            isTouchBoom = false;
        }
    }

    /**
     * Keeps the selected map marker in step with the task page that is shown.
     */
    private class LocationTaskPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            // Pages beyond the current task list are ignored.
            if (i >= mCanDoCardLocationTaskBeans.size()) {
                return;
            }
            LocationTaskesMarker locationTaskesMarker = mCanDoCardLocationTaskBeans.get(i);
            // Paging onto the marker that is already selected triggers nothing.
            if (!locationTaskesMarker.equals(mSelectedLocationTaskesMarker)) {
                onMarkerClick(locationTaskesMarker.mMarker);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

}
