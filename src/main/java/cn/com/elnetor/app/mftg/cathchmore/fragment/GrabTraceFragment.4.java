package cn.com.elnetor.app.mftg.cathchmore.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.GeofenceStatusEventBus;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.TrackerBtnUnUseEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.MessageAnimationEvent;
import cn.com.elnetor.app.mftg.util.AnimationFactory;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.view.dialog.DialogHelper;
import cn.com.elnetor.app.mftg.view.dialog.NetWorkNotGoodTrackerDialog;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnLocationSelectListener;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.LogUtils;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestCallback;
import app.net.RequestHelper;

/**
 * Map-based tracing screen: it shows task markers, fits the camera to them, animates newly found
 * clues, and reports stepping into a mine geofence.
 */
public class GrabTraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, OnLocationSelectListener, OnCompassFragmentListener {
    public int repair;

    private GeoFenceClient mGeoFenceClient;
    private List<String> safeAreaList;

    //Dialog
    protected LoadingPopupView mDialog;

    private boolean hasNewClue;

    private int traceType;
    private List<LocationTaskesMarker> mVisibleLocationMarkers = new ArrayList<>();
    private List<TaskBean> mClueList = new ArrayList<>();
    private String markerSelectId = "";

    //UI components
    private RelativeLayout clue_layer;
    private ImageView clue_anim;

    private TextView tv_clue_count;
    private View clue_anim_view;
    private ImageView clue_btn;
    private ImageView trace_locate_my_position;

    private MapView mapView;
    private LatLng myGPSLocation;
    private AMap aMap;                  //地图
    private Marker mScaleMarker;
    private Marker taskMarker;

    private RelativeLayout tasks_layer;
    private ViewPager location_taskes_pager;
    private View directionOverlay;

    private CountDownTimer areaTimer;
    /**
     * Guard that allows only one mine report at a time. It is set before the request and cleared
     * by failures and by codes 1 and 2, but it stays set after code 0.
     */
    private volatile boolean isTouchBoom;
    /**
     * Fence radius passed to addGeoFence when fences are rebuilt after a code 1 reply; boomedRange
     * is the radius of the single "boomed_id" fence.
     */
    private int touchRange = 20;
    private int boomedRange = 30;
    private NetWorkNotGoodTrackerDialog netWorkNotGoodTrackerDialog;

    private void refreshClueView() {
        if (null == mClueList || mClueList.size() <= 0) {
            clue_layer.setVisibility(View.GONE);
            return;
        }
        tv_clue_count.setText(getString(R.string.clue_info, mClueList.size()));
        //如果有新的线索------------------------做动画呀---------------------------------------------------------------------------------
        if (hasNewClue) {
            // INVISIBLE keeps the layer laid out while the clue icon pops in.
            clue_layer.setVisibility(View.INVISIBLE);
            ScaleAnimation scaleAnimation = new ScaleAnimation(
                    0, 1, 0, 1,
                    Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            scaleAnimation.setDuration(700);
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setInterpolator(new AccelerateInterpolator());
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    clue_layer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Rect fromRect = getViewPosRect(clue_anim);
                            Rect toRect = getViewPosRect(clue_btn);
                            Animation transitionAnimation = AnimationFactory.createTransitionAnimation(true, fromRect, toRect);
                            transitionAnimation.setDuration(700);
                            transitionAnimation.setFillAfter(true);
                            clue_anim.startAnimation(transitionAnimation);
                            clue_layer.setVisibility(View.VISIBLE);
                            transitionAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    clue_layer.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            clue_anim.clearAnimation();
                                            clue_anim_view.setVisibility(View.GONE);
                                            clue_anim.setVisibility(View.GONE);
                                            if (mFragmentAppearListener != null) {
                                                mFragmentAppearListener.onNeedHelp(0, mClueList.size());
                                            }
                                        }
                                    }, 250);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                    }, 250);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Timeline: a 500 ms wait, a 700 ms scale-in, a 250 ms pause, then a 700 ms move to
            // the clue button and another 250 ms pause. Listeners are told the clue count about
            // 2.4 s after the call.
            clue_anim.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clue_anim.setVisibility(View.VISIBLE);
                    clue_anim_view.setVisibility(View.VISIBLE);
                    clue_anim.startAnimation(scaleAnimation);
                }
            }, 500);
        } else {
            clue_layer.setVisibility(View.VISIBLE);
        }
        clue_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragmentAppearListener != null) {
                    //埋点：点击线索
                    SoundManager.getInstance(mActivity).playSound(6);
                    mFragmentAppearListener.requestAppear("grab_trace_clue", true, true);
                }
            }
        });

    }

    /**
     * Polls every 100 ms until a GPS fix exists. A latitude or longitude of exactly 0 counts as no
     * fix yet.
     */
    private void refreshMarker(LatLngBounds.Builder shareBuilder) {
        directionOverlay.post(() -> {
            refreshDirectionOverlay();
        });

        if (null == myGPSLocation) {
            mapView.postDelayed(() -> {
                waitForGpsThenRefresh(shareBuilder);
            }, 100L);
        } else {
            if (myGPSLocation.latitude == 0 || myGPSLocation.longitude == 0) {
                mapView.postDelayed(() -> {
                    waitForGpsValidThenRefresh(shareBuilder);
                }, 100L);
                return;
            }
            boolean largeStop = getTrip() != null && getTrip().getTripConfigBean().getShowMe() && getTrip().getTripConfigBean().getStopLarge();

            LatLngBounds bounds = shareBuilder.build();

            // With visible markers and traceType 1, the camera fits the bounds and shows the
            // direction overlay. Other trace types zoom to level 19 on the user's own position.
            if (null != bounds && mVisibleLocationMarkers != null && mVisibleLocationMarkers.size() > 0) {
                if (traceType == 1) {
                    //显示方向
                    directionOverlay.setVisibility(View.VISIBLE);
                    // The last padding grows from 180dp to 320dp while the task pager is visible,
                    // leaving room for it below the markers.
                    if (location_taskes_pager.getVisibility() == View.VISIBLE) {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400, DensityUtil.dp2px(getContext(), 320)), null);
                    } else {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400, DensityUtil.dp2px(getContext(), 180)), null);
                    }
                    // Runs 250 ms after the camera animation starts.
                    mapView.postDelayed(() -> {
                        showBoundsAfterAnimation(bounds);
                    }, 250);
                } else {
                    if (myGPSLocation != null) {
                        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(myGPSLocation, 19, 0, 0));
                        aMap.animateCamera(update, 500, null);
                    }
                }
            } else {
                if (myGPSLocation != null) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myGPSLocation, 19));
                }
            }
        }
    }

    /**
     * Markers are created on the first pass and afterwards only get a new icon and position. The
     * previous task marker is removed and the scaled selection marker is hidden before rebuilding.
     */
    private void refreshMarkersToMap() {
        if (mVisibleLocationMarkers != null && getContext() != null) {
            if (taskMarker != null) {
                taskMarker.remove();
                taskMarker = null;
            }
            if (mScaleMarker != null) {
                mScaleMarker.setVisible(false);
            }
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LocationTaskesMarker m : mVisibleLocationMarkers) {
                if (m.mMarker == null) {
                    m.addMarker();
                } else {
                    m.markerIconUpdate(m.mMarker);
                    m.mMarker.setPosition(m.mLatLng);
                }
                // only shown, unfinished tasks go into the camera bounds
                if (m.mLocationTaskBean.iconShow() && !m.mLocationTaskBean.isFinished()) {
                    builder.include(m.mLatLng);
                }
            }
            refreshMarker(builder);
        }
    }

    /**
     * Keeps retrying every 100 ms with no limit until a non-zero fix arrives, then centres at zoom
     * 19.
     */
    private void refreshTrackerMarker() {
        if (myGPSLocation == null) {
            mapView.postDelayed(() -> {
                refreshTrackerMarker();
            }, 100L);
        } else {
            if (myGPSLocation.latitude == 0 || myGPSLocation.longitude == 0) {
                mapView.postDelayed(() -> {
                    refreshTrackerMarker();
                }, 100L);
            } else {
                CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(myGPSLocation, 19, 0, 0));
                aMap.animateCamera(update, 500, new AMap.CancelableCallback() {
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

    /**
     * Returns the element held in the list that equals the target, or null when the list is null
     * or has no match. Only the first equal element is removed.
     */
    private <T> T removeOneFromAssignedList(List<T> list, T targetToRemove) {
        if (list == null) {
            return null;
        }
        int targetIndexInList;
        targetIndexInList = list.indexOf(targetToRemove);
        T result = null;
        if (targetIndexInList != -1) {
            result = list.get(targetIndexInList);
            list.remove(targetToRemove);
        }
        return result;
    }

    /**
     * Together with synchronized, the flag check drops reports that arrive while one is pending or
     * after a code 0 reply.
     */
    private synchronized void requestTraceMine(String customId, double lat, double lon, String serverPoint) {
        if (isTouchBoom) {
            return;
        }

        isTouchBoom = true;

        if (null != mDialog) {
            mDialog.dismiss();
        }

        //把mmkv中缓存的没爆的boom put进来
        if (getTrip() != null && MMKV.mmkvWithID("trace_mine_not_boom").contains("isTraceMine_" + getTrip().getId())) {
            String customId_mmkv = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("isTraceMine_" + getTrip().getId(), "");
            if (!"".equals(customId_mmkv) && !"null".equals(customId_mmkv)) {
                String tempData = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("trace_mine_not_boom_" + customId_mmkv);
                if (tempData != null) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(tempData);
                        customId = jsonObject1.optString("customId");
                        lat = jsonObject1.optDouble("lat");
                        lon = jsonObject1.optDouble("lon");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        //供失败时再回调
        final String finalCustomId = customId;
        final double finalLat = lat;
        final double finalLon = lon;

        RequestHelper.getInstance().reportTraceMine(getTrip(), getMyTeam(), customId, lat, lon, serverPoint, new RequestCallback() {
            @Override
            public void onRequest(String url, boolean isRecordOffline, boolean netWorkIsGood) {
                if (null == mDialog) {
                    mDialog = DialogHelper.getInstance().getTraceLoadingDialog(getActivity());
                } else {
                    if (!mDialog.isShow()) {
                        mDialog.show();
                    }
                }
                if (netWorkNotGoodTrackerDialog != null) {
                    if (netWorkNotGoodTrackerDialog.isShowing()) {
                        netWorkNotGoodTrackerDialog.dismiss();
                    }
                }
            }

            @Override
            public void onSuccess(String url, String msg, int code) {
                try {
                    if (null != mDialog) {
                        mDialog.dismiss();
                    }
                    traceMineStatus(true, finalCustomId, finalLat, finalLon, serverPoint);

                    // The response JSON is read from the first callback argument.
                    JSONObject jsonObject = new JSONObject(url);
                    int anInt = jsonObject.optInt("code");
                    // Code 0: the mine went off. Only the first fence whose custom id matches is
                    // removed.
                    if (anInt == 0) {
                        isTouchBoom = true;
                        //拿到boom
                        EventBus.getDefault().post(new GeofenceStatusEventBus(finalCustomId + getString(R.string.normal_boom)));
                        List<GeoFence> geoFenceList = mGeoFenceClient.getAllGeoFence();
                        if (geoFenceList != null && geoFenceList.size() > 0) {
                            for (GeoFence geofence : geoFenceList) {
                                String tempCustomId = geofence.getCustomId();
                                if (tempCustomId.equals(finalCustomId)) {
                                    mGeoFenceClient.removeGeoFence(geofence);
                                    break;
                                }
                            }
                        }
                    } else if (anInt == 1) {
                        isTouchBoom = false;

                        List<GeoFence> geoFenceList = mGeoFenceClient.getAllGeoFence();
                        if (geoFenceList != null && geoFenceList.size() > 0) {
                            for (GeoFence geofence : geoFenceList) {
                                String tempCustomId = geofence.getCustomId();
                                if (tempCustomId.equals(finalCustomId)) {
                                    mGeoFenceClient.removeGeoFence(geofence);
                                } else {
                                    DPoint centerPoint = geofence.getCenter();
                                    String customIdTemp = geofence.getCustomId();
                                    mGeoFenceClient.removeGeoFence(geofence);
                                    mGeoFenceClient.addGeoFence(centerPoint, touchRange, customIdTemp);
                                }
                            }
                        }
                        String message = jsonObject.optString("message");
                        EventBus.getDefault().post(new GeofenceStatusEventBus(finalCustomId + message));
                        LogUtils.e(message);
                    } else if (anInt == 2) {
                        isTouchBoom = false;
                        String message = jsonObject.optString("message");
                        EventBus.getDefault().post(new GeofenceStatusEventBus(finalCustomId + message));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onBadNetwork(String msg) {
                //失败时Boolean状态还原
                isTouchBoom = false;
                traceMineStatus(false, finalCustomId, finalLat, finalLon, serverPoint);

                if (null != mDialog) {
                    mDialog.dismiss();
                }
            }

            @Override
            public void onError(String msg, String url, int code) {
                //失败时Boolean状态还原
                isTouchBoom = false;
                traceMineStatus(false, finalCustomId, finalLat, finalLon, serverPoint);

                if (null != mDialog) {
                    mDialog.dismiss();
                }
            }
        });
    }

    private void searchByKeyWord() {
        if (getTrip() != null && getMyTeam() != null) {
            RequestHelper.getInstance().getTeamUsersLocationAlt(getTrip().getId(), getMyTeam().getId(), this);
        }
    }

    /**
     * Each item must look like "type_minute_areaId". For example, "1_5_A7" opens area A7 when 300
     * seconds remain before trip end. A non-numeric type or minute throws NumberFormatException.
     * The caller's list is consumed as areas open.
     */
    private void setAreaTimer(List<String> areaList) {
        if (getTrip() == null || getTrip().getEndTime() == null) {
            return;
        }

        Date tripEndTime = getTrip().getEndTime();
        if (null == tripEndTime || tripEndTime.equals("null") || tripEndTime.equals("")) {
            return;
        }
        String TripEndTimeString = StringUtils.formatDate(tripEndTime);
        long endTimeLong = TimeUtils.string2Millis(TripEndTimeString);

        long timeLong = endTimeLong - TimeUtils.getNowMills();

        // A trip that has already ended gets no new timer.
        if (timeLong > 0) {
            areaTimer = new CountDownTimer(timeLong, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (getTrip() == null) {
                        return;
                    }
                    //地理围栏------------------hunt完成，或者已经boom------------------------------------
                    if (getTrip().getFinish()) {
                        return;
                    }
                    // Whole seconds left, truncated. An area opens only on the tick where this
                    // equals minute * 60.
                    int secondSeconds = (int) (millisUntilFinished / 1000);

                    //判断是否开启区域
                    if (areaList.size() > 0) {
                        for (String item : areaList) {
                            String[] areaString = item.split("_");
                            int type = Integer.parseInt(areaString[0]);
                            int minute = Integer.parseInt(areaString[1]);
                            String areaId = String.valueOf(areaString[2]);
                            int second = minute * 60;

                            if (secondSeconds == second) {
                                //开启区域
                                Message msg = Message.obtain();
                                msg.what = 1;
                                msg.obj = areaId;
                                safeAreaOpenHandler.sendMessage(msg);
                                // Removing the item while iterating is only safe because of the
                                // break that follows. It also limits opening to one area per tick.
                                areaList.remove(item);
                                break;
                            }
                        }
                    } else {
                        // Once every area has opened, the timer stops itself.
                        if (null != areaTimer) {
                            areaTimer.cancel();
                        }
                    }
                }

                @Override
                public void onFinish() {
                }
            };
        }

        if (null != areaTimer) {
            areaTimer.start();
        }
    }

    //出现炸弹闪烁
    private void setFlickerAnimation(final double tempExplodeLat, final double tempExplodeLon, final String tempCustomId) {
        // Vibrates for 1.5 s on the calling thread. The UI and fence work are posted to the map
        // view.
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(1500);

        mapView.post(new Runnable() {
            @Override
            public void run() {

                //立即按钮改变
                TrackerBtnUnUseEvent event = new TrackerBtnUnUseEvent();
                event.setRepair(1);
                EventBus.getDefault().post(event);

                //boom范围
                if (tempExplodeLat > 0 && tempExplodeLon > 0) {
                    DPoint taskPoint = new DPoint();
                    taskPoint.setLatitude(tempExplodeLat);
                    taskPoint.setLongitude(tempExplodeLon);
                    if (mGeoFenceClient != null) {
                        mGeoFenceClient.addGeoFence(taskPoint, boomedRange, "boomed_id");
                    }
                }

                repair = 1;

                String type = getString(R.string.contact_mine) + "\n"
                        + getString(R.string.pls_repair_red_circle);
                MessageAnimationEvent animationEvent = new MessageAnimationEvent("tracemine", type, tempCustomId);
                Message msg = Message.obtain();
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putDouble("lat", tempExplodeLat);
                bundle.putDouble("lon", tempExplodeLon);
                msg.setData(bundle);
                // The blast coordinates travel in the message bundle under "lat" and "lon" for
                // boomBoundsHandler.
                boomBoundsHandler.sendMessage(msg);
                EventBus.getDefault().post(animationEvent);
            }
        });
    }

    private void showOrHideTaskLayer(boolean isShow, boolean isAnim) {
        if (isShow) {
            if (isAnim) {
                AnimationHelper.showFromBottom(tasks_layer);
            } else {
                tasks_layer.setVisibility(View.VISIBLE);
            }
        } else {
            if (mScaleMarker != null) {
                mScaleMarker.setVisible(false);
                // An empty id means no marker is selected. Hiding the layer therefore also clears
                // the selection.
                markerSelectId = "";
            }
            if (isAnim) {
                AnimationHelper.hideToBottom(tasks_layer);
            } else {
                tasks_layer.setVisibility(View.GONE);
            }
        }
        // The locate-me button is lifted to 240dp above the bottom when the task layer shows and
        // 90dp when it hides, so it stays clear of the layer.
        int visible = isShow ? DensityUtil.dp2px(getContext(), 240) : DensityUtil.dp2px(getContext(), 90);

        if (getContext() != null && trace_locate_my_position != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) trace_locate_my_position.getLayoutParams();
            layoutParams.bottomMargin = visible;
            trace_locate_my_position.setLayoutParams(layoutParams);
        }
    }

    private void showTasklayer() {
        showTasklayer(1);
    }
}
