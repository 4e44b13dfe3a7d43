package cn.com.elnetor.app.mftg.cathchmore.fragment;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.mftg.cathchmore.adapter.GrabTracePageViewAdapter;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabSaveDialog;
import cn.com.elnetor.app.mftg.cathchmore.funbase.FugitibeIbeaconBean;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabFugitiveMapStatus;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.SoundPlayer;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.game.FullLocationTasksTrackView;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnLocationSelectListener;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.SPUtils;
import compass.LocationInfo;
import app.net.RequestHelper;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import store.BundleStore;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GrabTraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener, AMap.OnMapClickListener,
        OnLocationSelectListener, OnCompassFragmentListener {
    private AutoReceiveLocationTimer autoReceiveLocationTimer;
    /**
     * These maps are static, so all instances share them. They are keyed by user id, and
     * ConcurrentHashMap rejects null keys and values.
     */
    public static Map<Integer, LatLng> fugitiveLocationMap = new ConcurrentHashMap<>();
    public static Map<Integer, GrabFugitiveMapStatus> allFugitiveStatus = new ConcurrentHashMap<>();
    public int repair;


    private MapView mapView;

    private AMap aMap;
    private AMapLocation aMapLocation;
    private LatLng myGPSLocation;
    private Marker locMarker;

    /**
     * 与本实例相关的各种Marker的容器
     */
    private Map<Integer, Marker> trackerMarkersMap = new ConcurrentHashMap<>();
    /**
     * Catch circles are keyed by fugitive user id.
     */
    private Map<Integer, Circle> fugitiveCatchedCircleList = new ConcurrentHashMap<>();
    private Marker mScaleMarker;                           //跳动的marker

    /**
     * 控件
     */
    private FullLocationTasksTrackView pager_touch;
    private RelativeLayout tasks_layer;
    private RelativeLayout clue_layer;
    private GrabTracePageViewAdapter mPagerAdapter;
    private int mCreatedType;
    private boolean firstLocation;
    private LocationTaskesMarker mSelectedLocationTaskesMarker;

    /**
     * 地理围栏相关
     */
    private GeoFenceClient mGeoFenceClient;
    // 警报震动
    public static Vibrator gameFenceVibrator = null;

    private int traceType;
    private TripBean mTrip;
    private TraceTeamTripSummary traceTeamTripSummary;
    private int saftyTime;
    private CountDownTimer areaTimer;
    private GrabSaveDialog saveDialog;

    private List<String> safeAreaList;
    private SoundPlayer soundPoolUtil;
    private int dangerLevel = -1;

    @Override
    public void onCompassClicked(LocationTaskBean weakReference) {
        if(mFragmentAppearListener!=null&&weakReference!=null&&getTrip()!=null) {
            LocationInfo info = new LocationInfo();
            info.myLocation=myGPSLocation;
            // Virtual coordinates win only when both are nonzero. Otherwise the real latitude and
            // longitude are used.
            if(weakReference.getVLatitude()!=0&&weakReference.getVLongitude()!=0) {
                info.targetLocation = new LatLng(weakReference.getVLatitude(),weakReference.getVLongitude());
            }else {
                info.targetLocation = new LatLng(weakReference.laititude, weakReference.longtitude);
            }
            info.desc=weakReference.getLocationDesc();
            info.title="";
            info.range=weakReference.workRange;
            // saftyTime is in minutes. For example, 10 gives 600,000 ms.
            long safeTime = (long) saftyTime * 60 * 1000;
            Date endTime=getTrip().getEndTime();
            // The trip's end time falls back to the team summary's end time. The compass opens
            // only if one of them is set.
            if (endTime==null)
                endTime=traceTeamTripSummary.getData().getEndTime();
            if (endTime==null){
                XToastUtil.showTraceTextToast(mActivity, getString(R.string.back_retry));
                return;
            }
            // Milliseconds left before the safety window at the end. For example, with the end 30
            // min away and saftyTime 10, this gives 1,200,000 ms. The value is negative once the
            // current time is inside the safety window.
            long gameTime =  TimeUtils.date2Millis(endTime)- safeTime -TimeUtils.getNowMills();
            mFragmentAppearListener.requestAppear("compass", true, false,info, weakReference, mCreatedType, gameTime,this);
        }
        // This runs on every path except a missing end time, including when the guard above skips
        // the compass.
        showTasklayer();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mGeoFenceClient == null) {
            mGeoFenceClient = new GeoFenceClient(TasktourApplication.getInstance());
        }
        // 创建pendingIntent
        mGeoFenceClient.setActivateAction(GeoFenceClient.GEOFENCE_IN | GeoFenceClient.GEOFENCE_OUT
                | GeoFenceClient.GEOFENCE_STAYED);
        mGeoFenceClient.setGeoFenceListener(geoFenceListener);
        // This action string must match the one added to the receiver's filter, or geofence
        // broadcasts are not delivered.
        mGeoFenceClient.createPendingIntent("com.location.apis.geofencedemo.broadcast");

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.location.apis.geofencedemo.broadcast");
        // The receiver is registered here and unregistered in onDestroy, which keeps the pair on
        // the same lifecycle level.
        mActivity.registerReceiver(mGeoFenceReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (autoReceiveLocationTimer != null) {
            autoReceiveLocationTimer.destroy();
        }

        // 关掉警告提示的震动
        if (gameFenceVibrator != null) {
            gameFenceVibrator.cancel();
            // The vibrator is static, so it is nulled to stop any instance from reusing a
            // cancelled one.
            gameFenceVibrator = null;
        }
        hideHandler.removeMessages(1);
        boomBoundsHandler.removeMessages(1);

        if (locMarker != null) {
            locMarker.remove();
        }
        // If unregisterReceiver throws, the geofence removal in the same try block is skipped as
        // well.
        try {
            mActivity.unregisterReceiver(mGeoFenceReceiver);
            if (mGeoFenceClient != null) {
                mGeoFenceClient.removeGeoFence();
                mGeoFenceClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mapView != null)
            mapView.onDestroy();
        if (safeAreaOpenHandler != null) {
            safeAreaOpenHandler.removeMessages(1);
        }
        if (areaTimer != null) {
            areaTimer.cancel();
        }
        if (safeAreaList != null) {
            safeAreaList.clear();
        }
        EventBus.getDefault().unregister(this);
        if (soundPoolUtil != null) {
            soundPoolUtil.release();
            soundPoolUtil = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDetailClicked(boolean hideClue) {
        if (hideClue)
            showTasklayer(3);
        else {
            showTasklayer(1);
        }
    }

    @Override
    public void onHelpClick(int position) {
        if (position == 0) {
            clue_layer.performClick();
        } else {
            mPagerAdapter.onHelpClick(position);
        }
    }

    public void onLocationChange(AMapLocation mlocation) {
        if (mlocation == null) {
            return;
        }
        this.aMapLocation = mlocation;
        // aMapLocation is stored before this filter, but myGPSLocation only takes fixes with
        // accuracy from 0 up to, but not including, 66 m.
        if (mlocation.getAccuracy() < 0 || mlocation.getAccuracy() >= 66)
            return;
        LatLng tempLocation = new LatLng(mlocation.getLatitude(), mlocation.getLongitude());
        myGPSLocation = tempLocation;
        if (!firstLocation) {
            firstLocation = true;
        }
        if (mPagerAdapter != null)
            mPagerAdapter.updateLocation(tempLocation);
        if (pager_touch!=null&&pager_touch.getVisibility() == View.VISIBLE) {
            pager_touch.updateLocation(myGPSLocation);
        }
        if (mSelectedLocationTaskesMarker != null) {
            LatLng myLoc = new LatLng(mlocation.getLatitude(), mlocation.getLongitude());
            // The distance in metres is truncated to int. Being at or beyond workRange sends help
            // code 1, and being strictly inside sends 4.
            int disBetween = (int) AMapUtils.calculateLineDistance(myLoc, mSelectedLocationTaskesMarker.mLatLng);
            if (mSelectedLocationTaskesMarker.mLocationTaskBean.getWorkRange() <= disBetween) {
                mFragmentAppearListener.onNeedHelp(1);
            } else {
                mFragmentAppearListener.onNeedHelp(4);
            }
        }
    }

    @Override
    public void onLocationSelected( LocationTaskBean locationTaskBean) {
        if (getTrip()==null||getMyTeam()==null){
            return;
        }
        if (locationTaskBean.getTriggerMode() != 3) {//实时任务不要靠近验证
            LatLng locationLatlng;
            if(locationTaskBean.getVLatitude()!=0 && locationTaskBean.getVLongitude()!=0) {
                locationLatlng = new LatLng(locationTaskBean.getVLatitude(), locationTaskBean.getVLongitude());
            }else {
                locationLatlng = new LatLng(locationTaskBean.getLaititude(), locationTaskBean.getLongtitude());
            }
            // The proximity check applies only when the global flag is on. On failure, content
            // modes 0 and 1 reopen the task layer.
            if (BundleStore.getInstance().realLocationLimited && !canStartLocation(locationLatlng, locationTaskBean.workRange)) {
                PopupUtils.showContentBtn(mActivity,3, "", getString(R.string.not_at_destination) + "\n" + getString(R.string.receive_task_only_at_destination)
                        , true, "", getString(R.string.i_got_it), 165, 68);
                if(locationTaskBean.getContentMode()==0||locationTaskBean.getContentMode()==1){
                    showTasklayer();
                }
                return;
            }

        }
        try {
            JSONObject param = new JSONObject();

            param.put("baseTaskId", 0);
            param.put("locationTaskId", locationTaskBean.getId());
            param.put("teamId", getTrip().getMyTeamId());
            param.put("tripId", getTrip().getId());
            param.put("userId", UserInfoBean.getMyInfo().getId());
            // The current task is recorded before either request is sent.
            GrabTraceActivity.setCurrentLocationTask(locationTaskBean);

            // A task with a trace start time begins the trace and stores its id under a key that
            // embeds the trip id and team id. Other tasks go through the normal receive-task
            // request.
            if(locationTaskBean.getTraceStartTime()>0){
                SPUtils.getInstance("TRACE_ESCAPE_SAFE_AREA_LOCATION_ID").put("TRACE_ESCAPE_SAFE_AREA_LOCATION_ID"+"_"+mTrip.getId()+"_"+ getMyTeam().getId(),locationTaskBean.getId());
                // Math.toIntExact throws ArithmeticException for ids outside the int range, and
                // the JSONException catch below does not handle it.
                final int id = Math.toIntExact(UserInfoBean.getMyInfo().getId());
                RequestHelper.getInstance().changeFugitiveStatusWithTask(getTrip(),getMyTeam(),id,  2, 0.0, 0.0, GrabTraceActivity.fugitiveAvatar, GrabTraceActivity.fugitiveName,locationTaskBean.getId(),false, GrabTraceFragment.this);

            }else {
                RequestHelper.getInstance().createTeamTaskProgress(getTrip(),getMyTeam(),  param,   GrabTraceFragment.this);
            }
            if (tasks_layer.getVisibility() == View.VISIBLE) {
                showOrHideTaskLayer(false, true);
                mScaleMarker.setVisible(false);
            }
            if (pager_touch.getVisibility() == View.VISIBLE)
                AnimationHelper.hideToBottom(pager_touch);
            if (mSelectedLocationTaskesMarker != null)
                mSelectedLocationTaskesMarker.onMarkerSelect(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapClick(LatLng arg0) {
        if (getContext() == null)
            return;
        // The task layer and the pulsing marker are hidden together.
        if (tasks_layer.getVisibility() == View.VISIBLE) {
            showOrHideTaskLayer(false, true);
            mScaleMarker.setVisible(false);
        }
        if (mSelectedLocationTaskesMarker != null) {
            mSelectedLocationTaskesMarker.onMarkerSelect(false);
            mSelectedLocationTaskesMarker = null;
        }
    }


    @Override
    public boolean onMarkerClick(final Marker marker) {
        if (marker == null)
            return false;
        if (marker.getObject() == null) {
            return false;
        }
        final LocationTaskBean locationTaskBean;
        // In trace type 1, a player whose own status is 1 has every marker click consumed with the
        // arrested toast.
        if (traceType==1) {
            int myId=  UserInfoBean.getMyInfo().getId().intValue();
            if (allFugitiveStatus.containsKey(myId)) {
                GrabFugitiveMapStatus temp = allFugitiveStatus.get(myId);
                if(temp!=null)
                if (temp.getFugitiveStatus()==1){
                    XToastUtil.showTraceTextToast(  mActivity,getString(R.string.arrested_cannot_click));
                    return true;
                }
            }
        }
        if (marker.getObject() instanceof GrabFugitiveMapStatus) {
            GrabFugitiveMapStatus sta = (GrabFugitiveMapStatus) marker.getObject();
            // An offline fugitive's marker is always consumed. The toast appears only in rescue
            // play mode.
            if (sta.isOffline()) {
                if ("rescue".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
                    XToastUtil.showTraceTextToast(  mActivity,getString(R.string.offine_cannot_rescued));
                }
                return true;
            } else {
                if (sta.getFugitiveStatus() == 1) {
                    boolean isRevive = false;
                    String text;
                    // isRevive is true only when the fugitive's last known location lies inside
                    // that fugitive's catch circle. A latitude or longitude of exactly 0 counts as
                    // no location.
                    if (fugitiveCatchedCircleList.containsKey(sta.getUserId())) {
                        Circle catchedCircle = fugitiveCatchedCircleList.get(sta.getUserId());
                        LatLng fugitiveLocation;
                        if (fugitiveLocationMap.containsKey(sta.getUserId())) {
                            fugitiveLocation = fugitiveLocationMap.get(sta.getUserId());
                            if (fugitiveLocation != null && fugitiveLocation.latitude != 0 && fugitiveLocation.longitude != 0 && catchedCircle != null)
                                if (catchedCircle.contains(fugitiveLocation))
                                    isRevive = true;
                        }

                    }
                    boolean canBeSave = false;
                    // canBeSave needs a beacon record for this user with RSSI in the range 1..75
                    // that was scanned within the last 5000 ms. Only the first record matching the
                    // user is checked, because the loop breaks on it even when the record fails.
                    for (FugitibeIbeaconBean bean: GrabTraceActivity.fugitibeIbeaconBeanMap.values()) {
                        if(bean.getUserId()==sta.getUserId()){
                             if( bean.getRssi()>0&&bean.getRssi()<= 75){
                                    if (TimeUtils.getNowMills() - bean.getStartScanedTime() <= 5 * 1000) {
                                        canBeSave=true;
                                    }
                             }
                            break;
                        }
                    }
                    // Text by case: in circle and near gives empty text, in circle but far gives
                    // distance_too_far, near but outside gives revive_warning, and neither gives
                    // revive_and_approach_warning.
                    if (isRevive) {
                        if (canBeSave) {
                            text = "";
                        } else {
                            text = getString(R.string.distance_too_far);
                        }
                    } else {
                        if (canBeSave) {
                            text = getString(R.string.revive_warning);
                        } else {
                            text = getString(R.string.revive_and_approach_warning);
                        }
                    }
                    // A dialog that is already showing is updated in place, so repeated marker
                    // taps do not stack dialogs.
                    if (isRevive && canBeSave) {
                        if (saveDialog != null && saveDialog.isShowing()) {
                            saveDialog.updateView(true, text);
                        } else {
                            saveDialog = new GrabSaveDialog(mActivity, getTrip(), getMyTeam(), sta.getUserId(), sta.getName(), sta.getOid(), sta.getAvatar(), true);
                        }
                    } else {
                        if (saveDialog != null && saveDialog.isShowing())
                            saveDialog.updateView(false, text);
                        else {
                            saveDialog = new GrabSaveDialog(mActivity, getTrip(), getMyTeam(), sta.getUserId(), sta.getName(), sta.getOid(), sta.getAvatar(), false, text);
                        }
                    }
                    if (!saveDialog.isShowing()) {
                        saveDialog.show();
                    }
                    // Consume the back key so the dialog is not dismissed by it
                    saveDialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> keyCode == KeyEvent.KEYCODE_BACK);
                }
            }
            return true;
        } else if (marker.getObject() instanceof LocationTaskesMarker) {
            LocationTaskesMarker marker_temp = (LocationTaskesMarker) marker.getObject();
            // Marker taps are ignored while any auto-location positions are pending.
            if (getAutoLocationPosition().size() > 0)
                return true;
            locationTaskBean = marker_temp.mLocationTaskBean;
            // Finished tasks with content mode 2 or 3, and any task with trigger mode 3, are not
            // opened from the map.
            if (locationTaskBean.isFinished()) {
                if (locationTaskBean.getContentMode() == 2 || locationTaskBean.getContentMode() == 3
                        || locationTaskBean.getTriggerMode() == 3)
                    return true;
            } else {
                if (locationTaskBean.getTriggerMode() == 3) {
                    return true;
                }
            }
            if (mSelectedLocationTaskesMarker != null) {
                mSelectedLocationTaskesMarker.onMarkerSelect(false);
            }
            // Moving the camera target 0.00024° south (about 27 m) puts the marker above the
            // screen centre. The selection runs only when the animation finishes, so a cancelled
            // animation drops the click.
            if (locationTaskBean.iconShow()) {
                LatLng target = marker.getPosition();
                LatLng newTarget = new LatLng(target.latitude - 0.00024, target.longitude);
                final LocationTaskesMarker finalLocationTaskMarker = marker_temp;
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(newTarget), 200, new AMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        onMarkerClick(marker, finalLocationTaskMarker, locationTaskBean);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                onMarkerClick(marker, marker_temp, locationTaskBean);
            }
            return true;
        }

        // Marker objects of any other type are consumed without action.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (searchHandler != null) {
            searchHandler.removeMessages(1);

        }
        // Tracker markers are removed from the map as well as the map container.
        if (trackerMarkersMap != null && trackerMarkersMap.size() > 0) {
            for (Marker mar : trackerMarkersMap.values()) {
                mar.remove();
            }
            trackerMarkersMap.clear();
        }
        // The sound player is released on pause only when repair > 0. Otherwise it lives until
        // onDestroyView.
        if(repair>0)
        if (soundPoolUtil != null) {
            soundPoolUtil.release();
            soundPoolUtil = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null)
            mapView.onResume();
        if (searchHandler != null) {
            // Removing first keeps at most one message 1 in the queue before the search restarts.
            searchHandler.removeMessages(1);
            searchHandler.sendEmptyMessage(1);
        }
        // The danger level is reset to its initial value on every resume.
        dangerLevel = -1;

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null)
            mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
