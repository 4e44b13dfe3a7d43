package cn.com.elnetor.app.mftg.cathchmore.fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Handler;
import android.os.Vibrator;
import android.util.LongSparseArray;
import android.view.KeyEvent;
import android.view.View;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.LocaleUtils;
import cn.com.elnetor.app.mftg.view.dialog.NetWorkNotGoodTrackerDialog;
import cn.com.elnetor.app.mftg.view.dialog.SafeAreaTipDialog;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnLocationSelectListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.mftg.view.plot.PlotDialogFragment;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.blankj.utilcode.util.SPUtils;
import com.tencent.mmkv.MMKV;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestHelper;

/**
 * Map fragment for the trace and grab game. It keeps three marker lists: visible (unlocked),
 * doable (unlocked and not finished), and card-bearing. It also keeps a clue list of precondition
 * tasks.
 */
public class GrabTraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener,
        AMap.OnMapClickListener,
        OnLocationSelectListener,
        OnCompassFragmentListener {

    private OnMapFragmentListener mListener;

    private Context mContext;

    private AMap aMap;

    private View directionOverlay;

    //可以做的任务点
    private List<LocationTaskesMarker> mCanDoLocationTaskBeans = new ArrayList<>();
    //带卡的任务点
    private List<LocationTaskesMarker> mCanDoCardLocationTaskBeans = new ArrayList<>();
    private List<LocationTaskesMarker> mVisibleLocationMarkers = new ArrayList<>();
    private List<TaskBean> mClueList = new ArrayList<>();
    private boolean hasNewClue;

    //通过反射检查LocalBroadcastManager中是否已注册该action
    private boolean isRegister(String action) {
        boolean registered = false;
        //拿到本地广播管理器的实例
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mActivity);

        try {
            // This reads the private "mReceivers" field, a map from each receiver to its list of
            // IntentFilters. If the field is not found, the NoSuchFieldException is caught and the
            // method reports false.
            Field mReceiversField = lbm.getClass().getDeclaredField("mReceivers");
            mReceiversField.setAccessible(true);  //私有属性设置操作权限
            HashMap mReceivers = (HashMap)mReceiversField.get(lbm);

            for (Object o : mReceivers.keySet()) {
                BroadcastReceiver br = (BroadcastReceiver)o;
                ArrayList<IntentFilter> iFilters = (ArrayList<IntentFilter>)mReceivers.get(br);
                for (int i = 0; i < iFilters.size(); i++) {
                    IntentFilter iFilter = iFilters.get(i);

                    // The filter's action names are also read through a private field
                    // ("mActions"). A match on any filter of any receiver counts as registered.
                    Field mActionsField = iFilter.getClass().getDeclaredField("mActions");
                    mActionsField.setAccessible(true);  //私有属性设置操作权限
                    ArrayList<String> mActions = (ArrayList<String>)mActionsField.get(iFilter);

                    for (int k = 0; k < mActions.size(); k++) {
                        if (mActions.get(k).equals(action)) {
                            registered = true;
                            // This only leaves the action loop. Scanning goes on, but registered
                            // can no longer go back to false.
                            break;
                        }

                    }

                }
            }


        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return registered;
    }

    /**
     * Markers waiting for the step-by-step animation. currentIndex walks through this list.
     */
    private List<LocationTaskesMarker> newLocationTaskBeans = new ArrayList<>();

    private void parserStatus() {
        if (getTrip() == null) {
            return;
        }
        //解析状态更新icon
        List<LocationTaskBean> locationTasks = getTrip().getLocationTasks();

        // The list is rebuilt on every pass, so it mirrors the trip's current tasks.
        if (safeAreaList != null) {
            safeAreaList.clear();
        } else {
            safeAreaList = new ArrayList<>();
        }

        if (locationTasks != null) {
            for (LocationTaskBean locationTaskBean : locationTasks) {
                int traceStartTime = locationTaskBean.getTraceStartTime();
                String safeAreaStr = locationTaskBean.getId() + "_" + traceStartTime + "_" + locationTaskBean.getTitle();
                // Only tasks with a started trace enter the safe area list. Each entry is
                // "id_start_title", for example id 12, start 300, title "A" gives "12_300_A".
                // Duplicates are skipped.
                if (traceStartTime != 0) {
                    if (safeAreaList.size() > 0) {
                        if (!safeAreaList.contains(safeAreaStr)) {
                            safeAreaList.add(safeAreaStr);
                        }
                    } else {
                        safeAreaList.add(safeAreaStr);
                    }
                }

                //更新线索列表
                if (locationTaskBean.preconditionTask != null) {
                    // A precondition task is a clue only while it needs an answer and the
                    // location's status is "unlock" (any case). Otherwise it is removed, and the
                    // listener hears about it only when something was actually removed.
                    if (locationTaskBean.preconditionTask.needAnswer() && "unlock".equalsIgnoreCase(locationTaskBean.getStatus())) {
                        //把前置任务作为线索加入线索列表
                        ///说明有新的线索更新了
                        hasNewClue = addOneToAssignedList(mClueList, locationTaskBean.preconditionTask);
                    } else if (removeOneFromAssignedList(mClueList, locationTaskBean.preconditionTask) != null) {
                        //把前置任务从线索列表移除
                        if (mListener != null) {
                            mListener.onClueChange();
                        }
                    }
                }

                LocationTaskesMarker locationTaskesMarker = new LocationTaskesMarker(locationTaskBean);
                if (locationTaskBean.isUnlock()) {
                    //加入到可见任务点
                    addOneToAssignedList(mVisibleLocationMarkers, locationTaskesMarker);
                    if (locationTaskBean.isFinished()) {
                        //已完成的
                        removeOneFromAssignedList(mCanDoLocationTaskBeans, locationTaskesMarker);
                        removeOneFromAssignedList(mCanDoCardLocationTaskBeans, locationTaskesMarker);
                    } else {
                        //加入到任务点
                        addOneToAssignedList(mCanDoLocationTaskBeans, locationTaskesMarker);
                        //卡牌任务点
                        addOneToCardAssignedList(mCanDoCardLocationTaskBeans, locationTaskesMarker);
                    }

                } else {

                    //移除未开启的
                    LocationTaskesMarker removedMarker = removeOneFromAssignedList(mVisibleLocationMarkers, locationTaskesMarker);
                    // Prefer the instance that was already in the visible list, so the later
                    // removals work on the same object that was added. Fall back to the new
                    // wrapper when nothing was there.
                    locationTaskesMarker = removedMarker == null ? locationTaskesMarker : removedMarker;
                    removeOneFromAssignedList(mCanDoLocationTaskBeans, locationTaskesMarker);
                    removeOneFromAssignedList(mCanDoCardLocationTaskBeans, locationTaskesMarker);
                }
            }
        }


        if (mCanDoCardLocationTaskBeans != null) {
            for (LocationTaskesMarker locationTaskesMarker : mCanDoCardLocationTaskBeans) {
                if ("unlock".equalsIgnoreCase(locationTaskesMarker.mLocationTaskBean.getStatus())) {

                    // The tip needs a start time above 0, while the safe area list above takes any
                    // non-zero value.
                    if (locationTaskesMarker.mLocationTaskBean.getTraceStartTime() > 0) {
                        //安全区域提示
                        if (traceType == 1 && getMyTeam() != null && !SPUtils.getInstance("SAFE_AREA_TIP").getBoolean("SAFE_AREA_TIP_" + getMyTeam().getId() + "_" + locationTaskesMarker.mLocationTaskBean.getId(), false)) {

                            // The dialog and the vibration are posted to the UI thread. The flag
                            // and the tracker message below run right away on the calling thread.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Chinese locales show the task title. Other locales show the
                                    // generic safe zone string followed by a space.
                                    SafeAreaTipDialog safeAreaTipDialog = new SafeAreaTipDialog(mContext, 1, LocaleUtils.isChinese() ? locationTaskesMarker.mLocationTaskBean.getTitle() : getString(R.string.safe_zone) + " ");
                                    if (!safeAreaTipDialog.isShowing()) {
                                        Vibrator vibrator = (Vibrator)mActivity.getSystemService(Context.VIBRATOR_SERVICE);
                                        vibrator.vibrate(1500);
                                        safeAreaTipDialog.show();
                                    }

                                }
                            });


                            RequestHelper.getInstance().sendFugitiveMsgToTracker(getTrip(), getMyTeam(), null);

                            // The flag is written as soon as the tip is queued, so the tip and the
                            // tracker message are not repeated for this team and task.
                            SPUtils.getInstance("SAFE_AREA_TIP").put("SAFE_AREA_TIP_" + getMyTeam().getId() + "_" + locationTaskesMarker.mLocationTaskBean.getId(), true);

                        }

                    }
                }
            }
        }

        if (traceType == 1) {
            refreshClueView();
        }

        // With no doable tasks and no clues left, the trip ends with the same 10000 code the
        // server uses for a finished trip.
        if (mCanDoLocationTaskBeans.size() == 0 && (mClueList == null || mClueList.size() == 0)) {
            //结束了
            if (mListener != null) {
                mListener.onTripFinished(10000);
            }
        }
    }

    private void parserStatusOfLocationTaskes(String content) {
        if (getTrip() == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(content);

            int code = object.optInt("code", -1);

            if (code == 0) {
                //成功
                LongSparseArray<String> statusQueryTaskEntities = new LongSparseArray<>();
                LongSparseArray<String> clueStatus = new LongSparseArray<>();

                JSONObject dataJSONObject = object.optJSONObject("data");
                if (dataJSONObject != null) {
                    JSONArray jsonArray = dataJSONObject.optJSONArray("list");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // Stored location tasks are deleted before the new list is parsed. They
                        // are only replaced when "list" is present and non-empty; otherwise the
                        // trip keeps its current tasks.
                        DBManager.getInsatance().deleteLocationTaskes(getTrip().getLocationTasks());
                        // Every bean in this batch is stamped with the same updateDate, which is 0
                        // when the key is absent.
                        long updateDate = dataJSONObject.optLong("updateDate", 0);


                        List<LocationTaskBean> tempLocationTaskBeans = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            if (jsonObject.has("hasTasks")) {
                                JSONArray hasTasks = jsonObject.optJSONArray("hasTasks");
                                if (hasTasks != null && hasTasks.length() > 0) {
                                    for (int j = 0; j < hasTasks.length(); j++) {
                                        JSONObject hasTask = (JSONObject)hasTasks.get(j);
                                        if (hasTask != null) {
                                            if (hasTask.has("arModel")) {
                                                // Nested arModel and newARModel objects are turned
                                                // into their JSON text before Gson runs, so the bean
                                                // receives them as strings rather than objects.
                                                hasTask.put("arModel", hasTask.optString("arModel"));
                                            }

                                            if (hasTask.has("newARModel")) {
                                                JSONObject arModel = hasTask.optJSONObject("newARModel");

                                                if (arModel != null) {
                                                    hasTask.put("newARModel", arModel.toString());
                                                }

                                            }

                                        }

                                    }
                                }
                            }

                            if (jsonObject.has("preconditionTask")) {
                                JSONObject arModel = jsonObject.optJSONObject("preconditionTask");

                                if (arModel != null) {
                                    if (arModel.has("arModel")) {
                                        arModel.put("arModel", arModel.optString("arModel"));
                                    }

                                    if (arModel.has("newARModel")) {
                                        JSONObject newArModel = arModel.optJSONObject("newARModel");

                                        if (newArModel != null) {
                                            arModel.put("newARModel", newArModel.toString());
                                        }
                                    }
                                }
                            }


                            LocationTaskBean locationTaskBean = TasktourApplication.getGson().fromJson(jsonObject.toString(), LocationTaskBean.class);
                            // Fallback for when Gson left preconditionTask null although the item
                            // has one. The TaskBean here is parsed from the whole item object, not
                            // from the nested "preconditionTask" object.
                            if (jsonArray.getJSONObject(i).optJSONObject("preconditionTask") != null && locationTaskBean.preconditionTask == null) {
                                //添加前置任务
                                locationTaskBean.setPreconditionTask(TasktourApplication.getGson().fromJson(jsonObject.toString(), TaskBean.class));
                            }
                            locationTaskBean.setTripUpdateDate(updateDate);
                            // hasTasks is still parsed, which is why it was flattened above, but
                            // it is not kept on the bean.
                            locationTaskBean.hasTasks = null;

                            // Missing "gps" or "unbind" keys give false.
                            boolean mGps = jsonObject.optBoolean("gps");
                            boolean mUnbind = jsonObject.optBoolean("unbind");
                            locationTaskBean.setGps(mGps);
                            locationTaskBean.setUnbind(mUnbind);
                            tempLocationTaskBeans.add(locationTaskBean);
                        }

                        getTrip().setLocationTasks(tempLocationTaskBeans);

                        DBManager.getInsatance().saveLocationTaskes(tempLocationTaskBeans);
                    }


                    //服务器当前时间
                    long serverTime = dataJSONObject.optLong("serverTime", 0);

                    JSONArray idAndStatusData = dataJSONObject.optJSONArray("idAndStatusData");
                    JSONArray clueTaskSet = dataJSONObject.optJSONArray("clueTaskSet");
                    if (idAndStatusData != null) {
                        for (int i = 0; i < idAndStatusData.length(); i++) {
                            JSONObject statusQueryTaskEntityObject = idAndStatusData.getJSONObject(i);
                            long id = statusQueryTaskEntityObject.optLong("id", 0);
                            String status = statusQueryTaskEntityObject.optString("status", "");
                            // Entries with id 0 or an empty status are dropped. For example,
                            // {"id":0,"status":"unlock"} never reaches the status map.
                            if (id != 0 && !StringUtils.isEmpty(status)) {
                                statusQueryTaskEntities.put(id, status);
                            }
                        }
                    }

                    if (clueTaskSet != null) {
                        for (int i = 0; i < clueTaskSet.length(); i++) {
                            JSONObject statusQueryTaskEntityObject = clueTaskSet.getJSONObject(i);
                            long id = statusQueryTaskEntityObject.optLong("id", 0);
                            String status = statusQueryTaskEntityObject.optString("status", "");
                            if (id != 0 && !StringUtils.isEmpty(status)) {
                                clueStatus.put(id, status);
                            }
                        }
                    }
                    //更新位置数据
                    long mNextQueryTime = getTrip().updateLocationStatus(statusQueryTaskEntities, clueStatus);
                    // A positive time from the trip schedules the next status query. A value of
                    // zero or less schedules nothing.
                    if (mNextQueryTime > 0) {
                        //有下次查询时间，则提交下次启动任务
                        if (null != mListener) {
                            mListener.scheduleJob(mNextQueryTime);
                        }
                    }

                }
                // This runs after every code 0 response, even when data or list is missing, so
                // markers and clues are refreshed from whatever tasks the trip holds.
                parserStatus();

            } else if (code == 10000) {
                //结束了
                if (null != mListener) {
                    mListener.onTripFinished(code);
                }

            } else if (code == 10003) {
                if (null != mListener) {
                    mListener.onTripFinished(code);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static GrabTraceFragment newInstance(final OnMapFragmentListener listener) {
        GrabTraceFragment pageFragment = new GrabTraceFragment();
        pageFragment.mListener = listener;
        return pageFragment;
    }

    private boolean isFirstShowAnimationTag = false;
    private int currentIndex;
    private NetWorkNotGoodTrackerDialog netWorkNotGoodTrackerDialog;
    /**
     * Value 1 turns on the safe area tip and the clue view refresh.
     */
    private int traceType;
    private List<String> safeAreaList;


    private void animateNewLocationTasks(final Set<GrabTraceFragment.LocationTaskesMarker> mLocationTaskesMarkers, final LatLngBounds latLngBounds) {
        if (newLocationTaskBeans == null) {
            newLocationTaskBeans = new ArrayList<>();
        } else {
            newLocationTaskBeans.clear();
        }

        // The animation order follows the iteration order of the given set.
        newLocationTaskBeans.addAll(mLocationTaskesMarkers);

        if (newLocationTaskBeans.size() > 0) {
            currentIndex = 0;

            animateItem(latLngBounds);

        } else {
            // With nothing to animate, the direction arrow is hidden on the view's thread.
            directionOverlay.post(() -> hideDirectionOverlayAfterStart());
        }

    }

    //移动任务点数据动画
    private void moveLocationTaskAnimation(LatLngBounds latLngBounds) {
        List<GrabTraceFragment.LocationTaskesMarker> inWindowLocationTasks = getInWindowLocationTasks();

        boolean isNeedUpdate = false;

        if (mVisibleLocationMarkers != null) {
            //地图视窗内的任务点与可见任务点数量不同时，执行动画
            isNeedUpdate = mVisibleLocationMarkers.size() != inWindowLocationTasks.size();
        }

        // With an unchanged marker count, no trip, or an empty show region, there is no arrow
        // animation. Every visible marker with an icon just plays its drop.
        if (!isNeedUpdate || getTrip() == null || StringUtils.isEmpty(getTrip().getTripConfigBean().getShowRegion())) {
            directionOverlay.post(() -> directionOverlay.setVisibility(View.GONE));
            //还要进行掉落动画播放
            if (mVisibleLocationMarkers != null) {
                for (GrabTraceFragment.LocationTaskesMarker mVisibleLocationMarker : mVisibleLocationMarkers) {
                    if (mVisibleLocationMarker.mLocationTaskBean.iconShow()) {
                        mVisibleLocationMarker.startDropDownMarker(500);
                    }
                }

            }
            return;
        }

        if (!isFirstShowAnimationTag) {

            for (GrabTraceFragment.LocationTaskesMarker locationTaskesMarker : inWindowLocationTasks) {
                if (locationTaskesMarker.mLocationTaskBean.iconShow()) {
                    locationTaskesMarker.startDropDownMarker(500);
                }
            }

            // Look for tasks lying in a direction from the screen point of the camera target.
            LatLng latLng = aMap.getCameraPosition().target;
            Point screenPosition = aMap.getProjection().toScreenLocation(latLng);
            Set<GrabTraceFragment.LocationTaskesMarker> mLocationTaskesMarkers = getDirectionLocationTask(screenPosition);
            startAnimateItemData(latLngBounds, mLocationTaskesMarkers);


        } else {
            //先找出不在地图可视范围内的点
            boolean haveItemIsNotInBound = false;
            Set<LocationTaskesMarker> mLocationTaskesMarkers = new HashSet<>();
            for (LocationTaskesMarker locationTaskesMarker : mVisibleLocationMarkers) {
                // Only markers that have not played their animation and show an icon are handled.
                // Off-screen ones go to the arrow animation; on-screen ones drop in place.
                if (!locationTaskesMarker.mAnimationShowed && locationTaskesMarker.mLocationTaskBean.iconShow()) {
                    if (!aMap.getProjection().getVisibleRegion().latLngBounds.contains(locationTaskesMarker.mLatLng)) {
                         //不在范围内
                        //且没有标记
                        mLocationTaskesMarkers.add(locationTaskesMarker);
                    } else{
                        locationTaskesMarker.startDropDownMarker(500);
                    }
                }

                if (mLocationTaskesMarkers.size() > 0) {
                    haveItemIsNotInBound = true;
                    //找到地图视窗外的，就进去
                    startAnimateItemData(latLngBounds, mLocationTaskesMarkers);
                }
            }

            if (!haveItemIsNotInBound) {
                //关闭箭头
                directionOverlay.post(() -> directionOverlay.setVisibility(View.GONE));
            }

        }
    }


    /**
     * True only when a fragment tagged "PlotDialogFragment" in the parent manager is both added
     * and visible.
     */
    private boolean isShowPlotDialog() {
        PlotDialogFragment plotDialogFragment = (PlotDialogFragment)getParentFragmentManager().findFragmentByTag("PlotDialogFragment");

        if (plotDialogFragment == null) {
            return false;
        }

        if (plotDialogFragment.isAdded()) {
            if (plotDialogFragment.isVisible())
                return true;
        }


        return false;
    }


    //关闭箭头
    private void hideDirectionOverlay() {
        directionOverlay.setVisibility(View.GONE);
    }


    //关闭箭头
    private void hideDirectionOverlayAgain() {
        directionOverlay.setVisibility(View.GONE);
    }

    //隐藏指南针相关界面后打开标记点
    private void hideCompassHelpAndOpenMarker(final Marker marker, LocationTaskesMarker locationTaskesMarker, LocationTaskBean locationTaskBean) {

        // The compass help and the compass are closed before the marker is opened.
        if (mFragmentAppearListener != null) {
            mFragmentAppearListener.requestDisappear("trace_grab_compass_help", false);
            mFragmentAppearListener.requestDisappear("compass", false);
        }

        onMarkerClick(marker, locationTaskesMarker, locationTaskBean);
    }

    private void hideDirectionOverlayAfterRefresh() {
        directionOverlay.setVisibility(View.GONE);
    }

    private void refreshMarkerWithBuilder(LatLngBounds.Builder builder) {
        refreshMarker(builder);

    }

    private void refreshMarkerWithBuilderAgain(LatLngBounds.Builder builder) {
        refreshMarker(builder);

    }

    private void moveLocationTaskAnimationFromRefresh(LatLngBounds latLngBounds) {
        moveLocationTaskAnimation(latLngBounds);
    }

    private void hideDirectionOverlayAfterStart() {
        directionOverlay.setVisibility(View.GONE);
    }


    /**
     * This behaves the same as isBackKey.
     */
    private static boolean isBackKeyAgain(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }


    private void loopAnimation(LatLngBounds latLngBounds) {
        List<GrabTraceFragment.LocationTaskesMarker> inWindowLocationTaskes = getInWindowLocationTasks();
        for (GrabTraceFragment.LocationTaskesMarker inWindowLocationTaske : inWindowLocationTaskes) {
            if (inWindowLocationTaske.mLocationTaskBean.iconShow()) {
                inWindowLocationTaske.startDropDownMarker(500);

            }
        }

        // The no-argument Handler binds to the calling thread's looper, so this must run on a
        // looper thread. After 1 s the next queued marker is animated.
        new Handler().postDelayed(() -> {
            currentIndex++;
            animateItem(latLngBounds);
        }, 1000);

    }


    private void traceMineStatusBody(String lastCustomId, String serverPoint, double latitude, double longitude) {
        if (getTrip() != null) {
            // Cached coordinates are used only when the trip has a stored status under
            // "isTraceMine_<tripId>" (for example "isTraceMine_5") that is neither "" nor "null",
            // and an entry exists for lastCustomId. In every other case the passed values are
            // sent.
            if (MMKV.mmkvWithID("trace_mine_not_boom").contains("isTraceMine_" + getTrip().getId())) {
                String traceMineLocalStatus = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("isTraceMine_" + getTrip().getId(), "");

                if (!"".equals(traceMineLocalStatus) && !"null".equals(traceMineLocalStatus)) {
                    String lastString = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("trace_mine_not_boom_" + lastCustomId);

                    if (lastString != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(lastString);

                            String customId = jsonObject.optString("customId");
                            // A cached entry without lat or lon gives NaN for that value.
                            double lon = jsonObject.optDouble("lon");
                            double lat = jsonObject.optDouble("lat");

                            requestTraceMine(customId, lat, lon, serverPoint);

                        } catch (JSONException e) {
                            // Unreadable cached JSON sends no request at all. It is only logged.
                            e.printStackTrace();
                        }
                    } else {
                        requestTraceMine(lastCustomId, latitude, longitude, serverPoint);
                    }

                } else {
                    requestTraceMine(lastCustomId, latitude, longitude, serverPoint);
                }
            } else {
                requestTraceMine(lastCustomId, latitude, longitude, serverPoint);
            }
        } else {
            requestTraceMine(lastCustomId, latitude, longitude, serverPoint);
        }

        // The dialog is dismissed on every path, so it must already exist when this is called.
        netWorkNotGoodTrackerDialog.dismiss();
    }

    /**
     * Any back key event, down or up, counts as handled, so the back key does not close the
     * dialog.
     */
    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }


}
