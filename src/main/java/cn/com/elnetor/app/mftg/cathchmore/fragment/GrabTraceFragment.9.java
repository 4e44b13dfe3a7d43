package cn.com.elnetor.app.mftg.cathchmore.fragment;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.RelativeLayout;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabChangeTragetDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabSaveDialog;
import cn.com.elnetor.app.mftg.cathchmore.funbase.FugitiveBtnUnUseEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.FugitiveDataBean;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabFugitiveMapStatus;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabMsgToTracker;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabNewFugitiverJoinEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabNewTrackerJoinEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceCatchUserEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceFinishScapeEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.fugitiveBean;
import cn.com.elnetor.app.mftg.funbase.DangerLevelEvent;
import cn.com.elnetor.app.mftg.funbase.RefreshBoomEvent;
import cn.com.elnetor.app.mftg.funbase.RepairStatusEvent;
import cn.com.elnetor.app.mftg.funbase.RequestRepairEvent;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummaryEventBus;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.MessageAnimationEvent;
import cn.com.elnetor.app.mftg.view.dialog.DialogHelper;
import cn.com.elnetor.app.mftg.view.dialog.TrackerSafeAreaTipDialog;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnLocationSelectListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.lxj.xpopup.impl.LoadingPopupView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestCallback;
import app.net.RequestHelper;

public class GrabTraceFragment extends BaseGameFragment
    implements
        AMap.OnMarkerClickListener,
        AMap.OnMapClickListener,
        OnLocationSelectListener,
        OnCompassFragmentListener {

  private Marker mScaleMarker;

  private Map<Integer, Marker> fugitiveMarkersMap =
      new ConcurrentHashMap<Integer, Marker>();
  /**
   * Static, so it is shared by every instance and outlives this fragment.
   */
  public static Map<Integer, LatLng> fugitiveLocationMap =
      new ConcurrentHashMap<Integer, LatLng>();
  /**
   * Starts at -1; refreshCardData lists the fugitive with this id first.
   */
  public static int lockTrackerId = -1;
  /**
   * Fugitive status codes set in this class: 0 when they join, 1 when caught in rescue mode, 2
   * when their escape is finished.
   */
  public static Map<Integer, GrabFugitiveMapStatus> allFugitiveStatus =
      new ConcurrentHashMap<Integer, GrabFugitiveMapStatus>();

  private String fillColor;
  private Context mContext;
  private GeoFenceClient mGeoFenceClient;
  private RelativeLayout tasks_layer;
  private LatLng myGPSLocation;

  private GrabSaveDialog saveDialog;
  /**
   * Keyed by fugitive user id; a second catch of the same id replaces the map entry.
   */
  private Map<Integer, Circle> fugitiveCatchedCircleList =
      new ConcurrentHashMap<Integer, Circle>();
  /**
   * Holds at most the circle under "boomed_id", the same key used as the matching geofence custom
   * id.
   */
  private Map<String, Circle> boomedCirclesMap =
      new ConcurrentHashMap<String, Circle>();
  private volatile boolean isTouchBoom;

  private GrabChangeTragetDialog pursuitOrderDialog;

  /**
   * Radius in meters given to each geofence that is re-added after a successful repair.
   */
  private int touchRange = 20;
  public int repair;
  private int traceType;
  private OnTaskSelectListener taskSelectListener;
  private TripBean mTrip;
  private TraceTeamTripSummary traceTeamTripSummary;
  private int mapStyle;
  private int mCreatedType;
  private AMap aMap;
  protected LoadingPopupView mDialog;
  private LocationTaskesMarker mSelectedLocationTaskesMarker;

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void refreshBoomEvent(RefreshBoomEvent event) {

    getData();
  }

  public void refreshCardData() {
    // The list is fetched only while the pursuit dialog is open, so callers can invoke this at any
    // time.
    if (pursuitOrderDialog != null && pursuitOrderDialog.isShowing()) {
      RequestHelper.getInstance()
          .getFugitiveList(
              getMyTeam().getId(),
              getTrip().getId(),
              new RequestCallback() {
                @Override
                public void onRequest(
                    String tag, boolean isCache, boolean isMutiLogin) {
                }

                @Override
                public void onSuccess(String msg, String tag, int flag) {
                  fugitiveBean fu = new Gson().fromJson(msg, fugitiveBean.class);
                  if (fu.getCode() == 0) {
                    List<fugitiveBean.DataBean> list = fu.getData();
                    // An empty list leaves the dialog content as it was.
                    if (list.size() > 0) {
                      List<FugitiveDataBean> fugitiveList = new ArrayList<>();
                      for (fugitiveBean.DataBean bean : list) {
                        // Distance runs from my GPS point to the fugitive's last point in the
                        // shared static location map.
                        float distance =
                            AMapUtils.calculateLineDistance(
                                getMyGps(),
                                fugitiveLocationMap.get(bean.getUserid()));
                        // the locked target is shown first
                        if (bean.getUserid() == lockTrackerId) {
                          // Only the fugitive whose id equals lockTrackerId goes to index 0; all
                          // others keep server order after it.
                          fugitiveList.add(
                              0,
                              new FugitiveDataBean(
                                  bean.getUserid(),
                                  bean.getAvatar(),
                                  bean.getUsername(),
                                  bean.getOid(),
                                  bean.getStatus(),
                                  bean.isIsHide(),
                                  distance,
                                  bean.getTrackerList()));
                        } else {
                          fugitiveList.add(
                              new FugitiveDataBean(
                                  bean.getUserid(),
                                  bean.getAvatar(),
                                  bean.getUsername(),
                                  bean.getOid(),
                                  bean.getStatus(),
                                  bean.isIsHide(),
                                  distance,
                                  bean.getTrackerList()));
                        }
                      }
                      // Without a team summary the list built above is dropped and the open dialog
                      // keeps its old data.
                      if (traceTeamTripSummary == null) {
                        return;
                      }
                      String terrainDiff = traceTeamTripSummary.getData().getTerrainDiff();
                      // The literal text "null" is treated the same as a missing value.
                      if (terrainDiff == null
                          || terrainDiff.equals("null")
                          || terrainDiff.equals("")) {
                        return;
                      }
                      // terrainDiff: base,per tracker,max
                      String[] arr = terrainDiff.split(",");
                      // terrainDiff must hold at least three comma-separated integers, or this
                      // parse fails.
                      int defaultValue = Integer.parseInt(arr[0]);
                      int area = Integer.parseInt(arr[1]);
                      int maxArea = Integer.parseInt(arr[2]);
                      // A radar distance saved under "TRACE_RADAR_DISTANCE" always wins; the
                      // formula is only the fallback. For example, "100,50,300" with 3 trackers
                      // gives min(100 + 3 * 50, 300) = 250, and with 5 trackers min(350, 300) =
                      // 300.
                      int distance =
                          SPUtils.getInstance("TRACE_RADAR_DISTANCE")
                              .getInt(
                                  "TRACE_RADAR_DISTANCE",
                                  Math.min(
                                      defaultValue
                                          + traceTeamTripSummary.getData().getTracker().size()
                                              * area,
                                      maxArea));
                      pursuitOrderDialog.setData(fugitiveList, distance);

                    }
                  } else {
                    XToastUtil.showTraceTextToast(
                        mActivity, getString(R.string.fugitive_data_error));
                  }
                }

                @Override
                public void onError(String msg, String tag, int flag) {
                }

                @Override
                public void onBadNetwork(String tag) {
                }
              });
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void requestRepairEvent(final RequestRepairEvent event) {

    // Dismiss any loading dialog left over from an earlier request before starting a new one.
    if (mDialog != null) {
      mDialog.dismiss();
    }
    if (getTrip() == null || getMyTeam() == null) {
      return;
    }
    RequestHelper.getInstance()
        .repairFugitiveEquip(
            getTrip(),
            getMyTeam(),
            event.getCustomId(),
            new RequestCallback() {
              @Override
              public void onRequest(
                  String tag, boolean isCache, boolean isMutiLogin) {
                // A newly created dialog is not shown here; show() runs only for an existing one
                // that is hidden.
                if (mDialog == null) {
                  mDialog =
                      DialogHelper.getInstance().getTraceLoadingDialog(getActivity());

                } else if (!mDialog.isShow()) {
                  mDialog.show();
                }
              }

              @Override
              public void onSuccess(String msg, String tag, int flag) {

                try {
                  if (mDialog != null) {
                    mDialog.dismiss();
                  }
                  JSONObject jsonObject = new JSONObject(msg);
                  int code = jsonObject.optInt("code");
                  if (code == 0) {
                    // Resetting these lets a new boom be registered after the repair.
                    repair = 0;
                    isTouchBoom = false;
                    XToastUtil.showTraceTextToast(
                        mActivity, getString(R.string.repair_success));
                    EventBus.getDefault().post(new RepairStatusEvent(true));
                    // All stored boomed-geofence data is cleared, not just this trip's, while
                    // repair progress is removed only for the current trip.
                    SPUtils.getInstance("BOOMED_GEOFENCE").clear();
                    SPUtils.getInstance("TRACKER_REPARE").remove("TRACKER_REPARE_PROGRESS_" + getTrip().getId());
                    if (boomedCirclesMap != null
                        && boomedCirclesMap.containsKey("boomed_id")) {
                      Circle circle = (Circle) boomedCirclesMap.get("boomed_id");
                      circle.remove();
                      boomedCirclesMap.remove("boomed_id");
                    }

                    List<GeoFence> geoFenceList =
                        mGeoFenceClient.getAllGeoFence();
                    if (geoFenceList != null && geoFenceList.size() > 0) {
                      for (GeoFence bean : geoFenceList) {

                        // 移除 boomed 围栏，其余围栏按 touchRange 重新添加
                        if (bean.getCustomId().equals("boomed_id")) {
                          mGeoFenceClient.removeGeoFence(bean);
                        } else {
                          // Center and custom id are read before removal so the fence can be
                          // re-added with the same identity.
                          DPoint dPoint = bean.getCenter();
                          String customId = bean.getCustomId();
                          mGeoFenceClient.removeGeoFence(bean);
                          mGeoFenceClient.addGeoFence(
                              dPoint, touchRange, customId);
                        }
                      }
                    }
                  } else {
                    // Server failures pass on the real code and message.
                    String errorMessage = jsonObject.optString("message");
                    EventBus.getDefault().post(new RepairStatusEvent(false, code, errorMessage));
                    LogUtils.e(errorMessage);
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }

              @Override
              public void onError(String msg, String tag, int flag) {
                if (mDialog != null) {
                  mDialog.dismiss();
                }
                // -1000 marks a request error and -2000 a bad network; both carry the fence custom
                // id in the message slot instead of server text.
                EventBus.getDefault().post(new RepairStatusEvent(false, -1000,event.getCustomId()));
              }

              @Override
              public void onBadNetwork(String tag) {
                if (mDialog != null) {
                  mDialog.dismiss();
                }
                EventBus.getDefault().post(new RepairStatusEvent(false, -2000, event.getCustomId()));
              }
            });
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void setNewFugitiver(GrabNewFugitiverJoinEvent bean) {
    if (mTrip == null) return;
    if (bean.getTripid() == mTrip.getId()
        && bean.getTeamid() == getMyTeam().getId()) {
      if (traceType == 1) {

        // 截魂追逃模式中有新的逃亡加入
        GrabNewFugitiverJoinEvent.ActiondataBean.FugitiveBean fugitiveBean = bean
                .getActiondata()
                .getFugitive();
        // Only mode 1 tracks joined fugitives; a new entry starts with status 0.
        allFugitiveStatus.put(
                fugitiveBean.getUserid(),
                new GrabFugitiveMapStatus(
                        fugitiveBean.getUserid(),
                        fugitiveBean.getUsername(),
                        fugitiveBean.getOid(),
                        fugitiveBean.getAvatar(),
                        0));

      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void setNewTrackerJoin(GrabNewTrackerJoinEvent bean) {
    if (getTrip() == null || getMyTeam() == null) {
      return;
    }
    if (bean.getTripid() == getTrip().getId()
            && bean.getTeamid() == getMyTeam().getId()
    ) {
      // The summary is fetched again because its tracker count feeds the radar distance in
      // refreshCardData.
      RequestHelper.getInstance().getFugitiveTeamTripSummary(getTrip(), getMyTeam(), 0, this);

    }
  }

  public void setOnTaskSelectListener(OnTaskSelectListener listener) {
    this.taskSelectListener = listener;
  }

  @Override
  public void setParameters(Object... args) {
    if (args.length > 0) {
      // Arguments are positional: trace type, then map style, then created type. Missing ones keep
      // their earlier values, and each must be an Integer for the cast.
      traceType = (int) args[0];
    }
    if (args.length > 1) {
      mapStyle = (int) args[1];
    }
    if (args.length > 2) mCreatedType = (int) args[2];
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void setTraceTeamTripSummary(TraceTeamTripSummaryEventBus bean) {
    // The previous summary is replaced in full.
    TraceTeamTripSummary traceTeamTripSummary = bean.getTraceTeamTripSummary();
    this.traceTeamTripSummary = traceTeamTripSummary;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void setTrackerSafeArea(GrabMsgToTracker bean) {
    if (getTrip() == null || getMyTeam() == null) {
      return;
    }
    if (bean.getTripid() == getTrip().getId()
            && bean.getTeamid() == getMyTeam().getId()
    ) {
      if (traceType == 2) {

        // A new dialog is built for every message, so this check always passes and every message
        // vibrates for 1500 ms.
        TrackerSafeAreaTipDialog trackerSafeAreaTipDialog = new TrackerSafeAreaTipDialog(mContext);
        if (!trackerSafeAreaTipDialog.isShowing()) {
          Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
          vibrator.vibrate(1500);
          trackerSafeAreaTipDialog.show();
        }
      }
    }
  }

  private AutoReceiveLocationTimer autoReceiveLocationTimer;
  public void startAutoReceiveLocationTimer(){
    // The timer is created once and reused; start is skipped while it is running, so repeated
    // calls never start it twice.
    if (autoReceiveLocationTimer==null){
       autoReceiveLocationTimer =new AutoReceiveLocationTimer(2000L);
    }
    if(!autoReceiveLocationTimer.isRunning){
      autoReceiveLocationTimer.start();
    }

  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void traceCatchUserEvent(GrabTraceCatchUserEvent bean) {
    if (getTrip() == null || getMyTeam() == null) {
      return;
    }
    if (bean.getTripid() == getTrip().getId()
            && bean.getTeamid() == getMyTeam().getId()
    ) {
      if (traceType == 1) {
        // zombie mode: a caught fugitive leaves the map
        if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
          int userId = bean.getActiondata().getFugitive().getUserid();
          if (userId != UserInfoBean.getMyInfo().getId().longValue()) {
            if (fugitiveMarkersMap.containsKey(userId)) {
              Marker marker = fugitiveMarkersMap.get(userId);
              if (marker != null) {
                marker.setVisible(false);
                // The marker is hidden before it is destroyed, and then dropped from both maps so
                // later events cannot find it.
                marker.destroy();
              }
              fugitiveMarkersMap.remove(userId);
            }
            allFugitiveStatus.remove(userId);
          }
        }
        // rescue mode: a caught fugitive waits for rescue inside a circle
        if ("rescue".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
          // In rescue mode the catch point is saved on the status, so it stays available after the
          // event.
          GrabFugitiveMapStatus status =
                  allFugitiveStatus.get(bean.getActiondata().getFugitive().getUserid());
          if (status != null) {
            status.setFugitiveStatus(1);
            status.setLat(bean.getActiondata().getFugitive().getLat());
            status.setLon(bean.getActiondata().getFugitive().getLon());
          }
          // A circle is drawn only for fugitives already known in allFugitiveStatus.
          if (allFugitiveStatus.containsKey(bean.getActiondata().getFugitive().getUserid())) {
            if (bean.getActiondata().getFugitive().getUserid()
                    == UserInfoBean.getMyInfo().getId().longValue()) {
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
              // The scale marker is hidden only when the task layer was visible.
              if (tasks_layer.getVisibility() == View.VISIBLE) {
                showOrHideTaskLayer(false, true);
                mScaleMarker.setVisible(false);
              }
              if (mSelectedLocationTaskesMarker != null) {
                mSelectedLocationTaskesMarker.onMarkerSelect(false);
                mSelectedLocationTaskesMarker = null;
              }
              // The camera recenters on my last GPS point at zoom 18 over 500 ms.
              CameraUpdate cameraUpdate =
                      CameraUpdateFactory.newCameraPosition(
                              new CameraPosition(myGPSLocation, 18.0F, 0.0F, 0.0F));
              aMap.animateCamera(
                      cameraUpdate,
                      500L,
                      new AMap.CancelableCallback() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onFinish() {
                        }
                      });
              MessageAnimationEvent messageAnimationEvent =
                      new MessageAnimationEvent(
                              "fugitive_be_catched",
                              getString(R.string.pls_wait_for_rescue)
                                      + "\n"
                                      + getString(R.string.cannot_be_rescued_outside));
              EventBus.getDefault().post(messageAnimationEvent);
              EventBus.getDefault().post(new DangerLevelEvent(true));
              EventBus.getDefault().post(new FugitiveBtnUnUseEvent(true));
              Circle circle =
                      aMap.addCircle(
                              new CircleOptions()
                                      .center(
                                              new LatLng(
                                                      bean.getActiondata().getFugitive().getLat(),
                                                      bean.getActiondata().getFugitive().getLon()))
                                      .radius(20.0)
                                      .setStrokeDottedLineType(1)
                                      .strokeColor(getResources().getColor(R.color.red_bg_FF6868))
                                      .fillColor(getResources().getColor(R.color.red_bg_30FF6868))
                                      .strokeWidth(18.0F));
              fugitiveCatchedCircleList.put(bean.getActiondata().getFugitive().getUserid(), circle);
            } else {
              Circle circle =
                      aMap.addCircle(
                              new CircleOptions()
                                      .center(
                                              new LatLng(
                                                      bean.getActiondata().getFugitive().getLat(),
                                                      bean.getActiondata().getFugitive().getLon()))
                                      .radius(20.0)
                                      .setStrokeDottedLineType(1)
                                      .strokeColor(getResources().getColor(R.color.red_bg_FF6868))
                                      .fillColor(getResources().getColor(R.color.red_bg_30FF6868))
                                      .strokeWidth(18.0F));
              fugitiveCatchedCircleList.put(bean.getActiondata().getFugitive().getUserid(), circle);
            }
          }
        }
        // Once no fugitives remain, the collected state is cleared; this check runs after the
        // per-mode handling above.
        if (bean.getActiondata().getAllFugitiveNum() == 0) {
          clearCollection();
        }
      } else if (traceType == 2) {
        if (bean.getActiondata().getAllFugitiveNum() == 0) {
          clearCollection();
        }
        // In mode 2 the cards are refreshed only if the pursuit dialog is open; see
        // refreshCardData.
        refreshCardData();
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void traceFinishScapeEvent(GrabTraceFinishScapeEvent bean) {
    if (getTrip() == null || getMyTeam() == null) {
      return;
    }
    if (bean.getTripid() == getTrip().getId()
            && bean.getTeamid() == getMyTeam().getId()
    ) {
      if (traceType == 1) {
        if (allFugitiveStatus.containsKey(bean.getActiondata().getFugitive().getUserid())) {
          GrabFugitiveMapStatus status =
                  allFugitiveStatus.get(bean.getActiondata().getFugitive().getUserid());
          if (status != null) {
            // Status 2 marks a finished escape; unknown fugitives are ignored.
            status.setFugitiveStatus(2);
          }
        }
        if (bean.getActiondata().getAllFugitiveNum() == 0) {
          clearCollection();
        }
      } else if (traceType == 2) {
        if (bean.getActiondata().getAllFugitiveNum() == 0) {
          clearCollection();
        }
        refreshCardData();
      }
    }
  }
}
