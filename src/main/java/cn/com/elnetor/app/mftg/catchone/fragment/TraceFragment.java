/*
 * Shows a trip's location tasks as markers on a map and turns a marker tap into either a task-list
 * screen or a server request for the next task. getData asks the server for location-task status.
 * onSuccess parses that reply into the trip's location task beans and statuses, then rebuilds
 * every marker from those beans. Tapping a marker stores the bean on TraceActivity and, depending
 * on its content mode, asks the appear listener for the list view or requests the next base task,
 * whose reply opens a story or detail screen. The map's lifecycle follows the fragment's, and the
 * camera centres only once, on the first location received.
 */
package cn.com.elnetor.app.mftg.catchone.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.util.LongSparseArray;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.catchone.activity.TraceActivity;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskSelectListener;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestHelper;

/**
 * 追捕地图：地点任务标记；点击标记进入任务列表或任务详情
 */
public class TraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener {

    private MapView mapView;
    private AMap aMap;
    private OnTaskSelectListener taskSelectListener;
    /**
     * Each wrapper pairs a location task bean with the marker drawn for it; refreshMarkersToMap
     * empties and refills the list, removing the old markers from the map first.
     */
    private final List<LocationTaskesMarker> markers = new ArrayList<>();
    /**
     * Set on the first usable location, so later location updates leave the camera where it is.
     */
    private boolean cameraMoved;

    public TraceFragment() {
        GAME_VIEW_TAG = "trace_map";
    }

    public static TraceFragment newInstance(OnFragmentAppearListener listener) {
        return new TraceFragment();
    }

    public void setOnTaskSelectListener(OnTaskSelectListener listener) {
        this.taskSelectListener = listener;
    }

    @Override
    public void setParameters(Object... params) {
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trace, container, false);
        mapView = rootView.findViewById(R.id.mapView);
        // The MapView needs onCreate with the saved state before getMap is used; resume, pause and
        // destroy are forwarded in the matching fragment callbacks below.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        // Registering the fragment sends every marker tap to onMarkerClick.
        aMap.setOnMarkerClickListener(this);
        return rootView;
    }

    @Override
    protected void getData() {
        super.getData();
        // Without a view, trip or team there is nothing to ask for; the reply is handled in
        // onSuccess under the listAndStatus url prefix.
        if (rootView == null || getTrip() == null || getMyTeam() == null) {
            return;
        }
        RequestHelper.getInstance().getLocationTaskStatus(getTrip(), getMyTeam(), 0, this);
    }

    /**
     * A null map or location returns before the flag is set, so the first usable fix still centres
     * the camera at zoom level 17.
     */
    public void onLocationChange(AMapLocation location) {
        if (aMap == null || location == null) return;
        if (!cameraMoved) {
            cameraMoved = true;
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 17));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) mapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the map together with the fragment's view; init builds a new MapView if the
        // view is created again.
        if (mapView != null) mapView.onDestroy();
    }

    /**
     * Removing the existing markers first keeps repeated status replies from stacking duplicates.
     * One marker is then added per bean, with its wrapper attached through setObject so
     * onMarkerClick can get the bean back. A null trip or task list leaves the map empty. The
     * method needs aMap to be set, which onSuccess checks before calling it.
     */
    private void refreshMarkersToMap() {
        for (LocationTaskesMarker m : markers) {
            if (m.mMarker != null) m.mMarker.remove();
        }
        markers.clear();
        if (getTrip() == null || getTrip().getLocationTasks() == null) return;
        for (LocationTaskBean bean : getTrip().getLocationTasks()) {
            LocationTaskesMarker m = new LocationTaskesMarker(bean);
            m.mMarker = aMap.addMarker(new MarkerOptions().position(m.mLatLng).title(bean.getTitle()));
            m.mMarker.setObject(m);
            markers.add(m);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A marker without a wrapper object is not handled here; returning false leaves the tap to
        // the map's own handling.
        if (!(marker.getObject() instanceof LocationTaskesMarker)) {
            return false;
        }
        LocationTaskBean bean = ((LocationTaskesMarker) marker.getObject()).mLocationTaskBean;
        TraceActivity.setCurrentLocationTask(bean);
        // 内容模式 0/1 打开任务列表；2/3 向服务器取下一个任务
        if (bean.getContentMode() == 0 || bean.getContentMode() == 1) {
            if (mFragmentAppearListener != null) {
                mFragmentAppearListener.requestAppear("trace_task_list", true, false);
            }
        } else if (bean.getContentMode() == 2 || bean.getContentMode() == 3) {
            RequestHelper.getInstance().getNextBaseTask(getTrip(), bean.getId(), getMyTeam(), this);
        }
        // Every wrapped marker's tap is consumed, including content modes other than 0 to 3, which
        // do nothing.
        return true;
    }

    @Override
    public void onSuccess(String result, String url, int tag) {
        super.onSuccess(result, url, tag);
        // Replies are told apart by url prefix. The status reply redraws markers only when the map
        // exists, because refreshMarkersToMap adds markers to aMap.
        if (url.startsWith("api/mobile/location-tasks/listAndStatus")) {
            parserStatusOfLocationTaskes(result);
            if (aMap != null) {
                refreshMarkersToMap();
            }
        } else if (url.startsWith("api/mobile/base-tasks/next")) {
            try {
                JSONObject json = new JSONObject(result);
                int code = json.optInt("code");
                if (code == 0) {
                    JSONObject data = json.optJSONObject("data");
                    // Code 0 with no data object means no next task is given, so the score of the
                    // current location task is requested instead, if one is set.
                    if (data == null) {
                        if (getCurrentLocationTask() != null) {
                            RequestHelper.getInstance().getLocationTaskScore(getTrip(), getMyTeam(), getCurrentLocationTask().getId(), this);
                        }
                        return;
                    }
                    // Writing these fields back in their string form means Gson receives strings
                    // for them, whatever JSON type arrived.
                    if (data.has("arModel")) data.put("arModel", data.optString("arModel"));
                    if (data.has("newARModel")) data.put("newARModel", data.optString("newARModel"));
                    TaskBean task = TasktourApplication.getGson().fromJson(data.toString(), TaskBean.class);
                    // A missing, literal "null" or empty status defaults to unlock.
                    if (task.getStatus() == null || "null".equals(task.getStatus()) || "".equals(task.getStatus())) {
                        task.setStatus("unlock");
                    }
                    // Story tasks go to the select listener; any other type opens the detail view
                    // with the task passed along.
                    if ("STORY".equals(task.type)) {
                        if (taskSelectListener != null) taskSelectListener.onTaskSelected(task);
                    } else if (mFragmentAppearListener != null) {
                        mFragmentAppearListener.requestAppear("task_trace_detail", true, false, task);
                    }
                } else if (code == 10005) {
                    getData();
                } else if (code != 10000 && code != 10003) {
                    ToastHelper.showCenterToast(json.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * listAndStatus：data.list 为地点任务，data.idAndStatusData / clueTaskSet 为各任务状态
     */
    private void parserStatusOfLocationTaskes(String content) {
        if (getTrip() == null) return;
        try {
            JSONObject object = new JSONObject(content);
            if (object.optInt("code", -1) != 0) return;
            JSONObject data = object.optJSONObject("data");
            if (data == null) return;
            JSONArray list = data.optJSONArray("list");
            // An absent or empty list keeps the trip's previous location tasks, but statuses below
            // are still applied.
            if (list != null && list.length() > 0) {
                List<LocationTaskBean> beans = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    // Removing hasTasks before parsing keeps Gson from mapping that key into the
                    // bean.
                    item.remove("hasTasks");
                    JSONObject precondition = item.optJSONObject("preconditionTask");
                    if (precondition != null) {
                        if (precondition.has("arModel")) precondition.put("arModel", precondition.optString("arModel"));
                        if (precondition.has("newARModel")) precondition.put("newARModel", precondition.optString("newARModel"));
                    }
                    LocationTaskBean bean = TasktourApplication.getGson().fromJson(item.toString(), LocationTaskBean.class);
                    // Every bean gets the same updateDate from the data object, or 0 when it is
                    // absent; gps and unbind come from the item itself and are false when missing.
                    bean.setTripUpdateDate(data.optLong("updateDate", 0));
                    bean.setGps(item.optBoolean("gps"));
                    bean.setUnbind(item.optBoolean("unbind"));
                    beans.add(bean);
                }
                getTrip().setLocationTasks(beans);
            }
            LongSparseArray<String> statuses = new LongSparseArray<>();
            LongSparseArray<String> clues = new LongSparseArray<>();
            readStatus(data.optJSONArray("idAndStatusData"), statuses);
            readStatus(data.optJSONArray("clueTaskSet"), clues);
            // Both maps are keyed by task id; a JSONException in either array skips this update.
            getTrip().updateLocationStatus(statuses, clues);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies id and status pairs into out, skipping entries whose id is 0 or missing or whose
     * status is empty. A later duplicate id replaces the earlier one, since put overwrites. A null
     * array adds nothing. A non-object element throws, and the caller catches the exception.
     */
    private static void readStatus(JSONArray array, LongSparseArray<String> out) throws JSONException {
        if (array == null) return;
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            long id = o.optLong("id", 0);
            String status = o.optString("status", "");
            if (id != 0 && !StringUtils.isEmpty(status)) {
                out.put(id, status);
            }
        }
    }

    /**
     * The position is read once, from the bean's coordinates at construction, so a change to those
     * coordinates shows only after the markers are rebuilt.
     */
    public class LocationTaskesMarker {
        public LocationTaskBean mLocationTaskBean;
        Marker mMarker;
        LatLng mLatLng;

        LocationTaskesMarker(LocationTaskBean locationTaskBean) {
            this.mLocationTaskBean = locationTaskBean;
            mLatLng = new LatLng(locationTaskBean.getLaititude(), locationTaskBean.getLongtitude());
        }
    }
}
