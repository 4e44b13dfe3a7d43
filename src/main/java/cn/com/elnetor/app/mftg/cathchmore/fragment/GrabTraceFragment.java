package cn.com.elnetor.app.mftg.cathchmore.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import androidx.annotation.RequiresApi;
import androidx.viewpager.widget.ViewPager;
import app.net.RequestCallback;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.AroundSearchBean;
import cn.com.elnetor.app.mftg.funbase.DismissSkillDialogEvent;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.SetDetectEvent;
import cn.com.elnetor.app.mftg.funbase.SetJammerEvent;
import cn.com.elnetor.app.mftg.funbase.TeamUserLocationBean;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.view.dialog.NetWorkNotGoodTrackerDialog;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnLocationSelectListener;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.SPUtils;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GrabTraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener, AMap.OnMapClickListener,
		OnLocationSelectListener, OnCompassFragmentListener {
	/**
	 * Static, so the last cooling value written by any instance is seen by all of them.
	 */
	public static String detectCooling;
	public static String hideCooling;
	//地图
	private AMap aMap;
	private MapView mapView;

	//任务点
	private ViewPager location_taskes_pager;
	private List<LocationTaskesMarker> mVisibleLocationMarkers = new ArrayList<>();
	//选中的锚点
	private LocationTaskesMarker mSelectedLocationTaskesMarker;
	private int currentIndex;

	private View directionOverlay;

	//角色数据
	private TripBean mTrip;
	private TraceTeamTripSummary traceTeamTripSummary;
	private List<Float> distanceList; // 距离点的距离

	//显示在地图上的 组队者 的点
	private Map<Integer, Marker> trackerMarkersMap = new ConcurrentHashMap<>(); //点
	private List<AroundSearchBean.DataBean.ResultsBean.LocationBean> trackerLocationList = new ArrayList<>(); //原始数据列表
	private List<TeamUserLocationBean.DataBean.ResultsBean> trackerLocationResultList = new ArrayList<>();//经过处理的数据列表
	private Map<Long, Circle> safeAreaCircleList = new ConcurrentHashMap<>(); //安全区
	private LatLng myGPSLocation; //我自己的定位点

	// 没网络的提示框
	private NetWorkNotGoodTrackerDialog netWorkNotGoodTrackerDialog;
	//安全区列表
	private List<String> safeAreaList;

	protected LoadingPopupView mDialog;

	private Map<String, Marker> boomMarkersMap1 = new ConcurrentHashMap<>();
	private Map<String, Marker> boomMarkersMap = new ConcurrentHashMap<>();
	private Map<String, Circle> boomCirclesMap = new ConcurrentHashMap<>();
	private Map<String, Circle> boomedCirclesMap = new ConcurrentHashMap<>();

	private Map<Integer, String> ibeaconMap = new ConcurrentHashMap<>(); // 存放一下扫描到的ibeacon信息

	private boolean isFirstShowAnimationTag;
	private List<LocationTaskesMarker> newLocationTaskBeans = new ArrayList<>();

	//探测技能请求回调
	private RequestCallback userDetectListener = new RequestCallback() {
		@Override
		public void onBadNetwork(String tag) {
			XToastUtil.showTraceTextToast(mActivity, getString(R.string.network_fail_detection));
			EventBus.getDefault().post(new DismissSkillDialogEvent(false));
		}

		@Override
		public void onError(String url, String errorMessage, int statusCode) {
			XToastUtil.showTraceTextToast(mActivity, getString(R.string.network_error_detection));
			EventBus.getDefault().post(new DismissSkillDialogEvent(false));
		}

		@Override
		@RequiresApi(api = 26)
		public void onSuccess(String result, String tag, int status) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Only code 0 counts as success. Any other code shows the server message and
				// dismisses the skill dialog with false.
				if (jsonObject.optInt("code") == 0) {
					EventBus.getDefault().post(new DismissSkillDialogEvent(true));
					// The start time is stored before "data" is read, so it is recorded even when
					// data is missing.
					long now = TimeUtils.getNowMills();
					SPUtils.getInstance("DETECT_START").put("DETECT_START", now);
					JSONObject data = jsonObject.optJSONObject("data");
					if (data != null) {
						String detectOver = data.optString("detectOver");
						detectCooling = data.optString("detectCooling");
						SPUtils.getInstance("DETECT_HIDE_START").put("DETECT_HIDE_START", detectOver);
						if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
							XToastUtil.showTraceTextToast(mActivity, getString(R.string.showing_mutants_position));
						} else {
							XToastUtil.showTraceTextToast(mActivity, getString(R.string.showing_trackers_position));
						}
						if (trackerLocationResultList != null && trackerLocationResultList.size() > 0) {
							//把所有追踪者（以及自己）的位置都显示在视野内
							LatLngBounds.Builder builder = new LatLngBounds.Builder();
							for (TeamUserLocationBean.DataBean.ResultsBean bean : trackerLocationResultList) {
								if (bean != null) {
									// Latitude and longitude must be numeric strings.
									// Double.parseDouble throws NumberFormatException otherwise,
									// which the JSONException catch below does not handle.
									builder.include(new LatLng(Double.parseDouble(bean.getLatitude()),
											Double.parseDouble(bean.getLongitude())));
								}
							}
							// Own position joins the bounds under the same showMe and stopLarge
							// rule as the mine framing.
							if (getTrip() != null && getTrip().getTripConfigBean().getShowMe()
									&& !getTrip().getTripConfigBean().getStopLarge() && myGPSLocation != null) {
								builder.include(myGPSLocation);
							}
							LatLngBounds bounds = builder.build();
							if (bounds != null) {
								aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds,
										200, 200, 400, DensityUtil.dp2px(getContext(), 180)));
							}
						} else if (myGPSLocation != null) {
							CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
									new CameraPosition(myGPSLocation, 16, 0, 0));
							aMap.animateCamera(cameraUpdate, 500, new AMap.CancelableCallback() {
								@Override
								public void onCancel() {
								}

								@Override
								public void onFinish() {
								}
							});
						}
						EventBus.getDefault().post(new SetDetectEvent(detectOver, detectCooling));
					}
				} else {
					String message = jsonObject.optString("message");
					XToastUtil.showTraceTextToast(mActivity, message);
					EventBus.getDefault().post(new DismissSkillDialogEvent(false));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onRequest(String url, boolean from, boolean isCache) {
		}
	};

	//隐身技能请求回调
	private RequestCallback userEquipListener = new RequestCallback() {
		@Override
		public void onBadNetwork(String tag) {
			XToastUtil.showTraceTextToast(mActivity, getString(R.string.network_fail_hide));
			EventBus.getDefault().post(new DismissSkillDialogEvent(false));
		}

		@Override
		public void onError(String url, String errorMessage, int statusCode) {
			XToastUtil.showTraceTextToast(mActivity, getString(R.string.network_error_hide));
			EventBus.getDefault().post(new DismissSkillDialogEvent(false));
		}

		@Override
		@RequiresApi(api = 26)
		public void onSuccess(String result, String tag, int status) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.optInt("code") == 0) {
					// Unlike the detect callback, success here dismisses the dialog with false.
					EventBus.getDefault().post(new DismissSkillDialogEvent(false));
					long now = TimeUtils.getNowMills();
					SPUtils.getInstance("HIDE_START").put("HIDE_START", now);
					JSONObject data = jsonObject.optJSONObject("data");
					if (data != null) {
						String hideOver = data.optString("hideOver");
						hideCooling = data.optString("hideCooling");
						SPUtils.getInstance("JAMMER_HIDE_START").put("JAMMER_HIDE_START", hideOver);
						XToastUtil.showTraceTextToast(mActivity, getString(R.string.hide_success_position_hided));
						if (myGPSLocation != null) {
							CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
									new CameraPosition(myGPSLocation, 18, 0, 0));
							aMap.animateCamera(cameraUpdate, 500, new AMap.CancelableCallback() {
								@Override
								public void onFinish() {
									// hideHandler is told only when the zoom finishes. A cancelled
									// animation sends nothing.
									hideHandler.sendEmptyMessage(1);
								}

								@Override
								public void onCancel() {
								}
							});
						}
						EventBus.getDefault().post(new SetJammerEvent(hideOver, hideCooling));
					}
				} else {
					String message = jsonObject.optString("message");
					XToastUtil.showTraceTextToast(mActivity, message);
					EventBus.getDefault().post(new DismissSkillDialogEvent(false));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onRequest(String url, boolean from, boolean isCache) {
		}
	};

	//每秒把视野调整到雷的位置（以及自己的位置），并再次发送自己
	private Handler boomBoundsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Bundle data = msg.getData();
				double lat = data.getDouble("lat");
				double lon = data.getDouble("lon");
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				builder.include(new LatLng(lat, lon));
				// Own position is added only when the trip shows me, stopLarge is off and a fix
				// exists. Otherwise the bounds hold just the mine.
				if (getTrip() != null && getTrip().getTripConfigBean().getShowMe()
						&& !getTrip().getTripConfigBean().getStopLarge() && myGPSLocation != null) {
					builder.include(myGPSLocation);
				}
				LatLngBounds bounds = builder.build();
				if (bounds != null) {
					aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 300, 300,
							DensityUtil.dp2px(getContext(), 360), DensityUtil.dp2px(getContext(), 180)));
				}
				Message next = Message.obtain();
				next.what = 1;
				Bundle bundle = new Bundle();
				bundle.putDouble("lat", lat);
				bundle.putDouble("lon", lon);
				next.setData(bundle);
				boomBoundsHandler.sendMessageDelayed(next, 1000);
			}
		}
	};

	/**
	 * The tag identifies this map among the game fragments.
	 */
	public GrabTraceFragment() {
		GAME_VIEW_TAG = "grab_trace_map";
	}

	/**
	 * Inserts a marker into a list sorted by seq and returns true only when it was added. If an
	 * equal element is already present, its task bean is updated in place and false is returned. A
	 * null list returns false, and items that are not LocationTaskesMarker are appended at the
	 * end.
	 */
	private <T> boolean addOneToAssignedList(List<T> locationmarkerList, T locationTaskesMarker) {
		if (locationmarkerList == null) return false;
		//如果不存在就添加
		if (!locationmarkerList.contains(locationTaskesMarker)) {
			if (locationTaskesMarker instanceof LocationTaskesMarker) {
				LocationTaskBean addLocationTaskBean = ((LocationTaskesMarker) locationTaskesMarker).mLocationTaskBean;

				int i = 0;
				for (; i < locationmarkerList.size(); i++) {
					LocationTaskesMarker locationTaskesMarker1 = (LocationTaskesMarker) locationmarkerList.get(i);
					LocationTaskBean locationTaskBean = locationTaskesMarker1.mLocationTaskBean;
					int seq = locationTaskBean.getSeq();
					// Strict less-than keeps the list sorted by seq with equal seqs in arrival
					// order: adding seq 3 to [1, 3, 5] stops at index 2 and gives [1, 3, 3, 5].
					if (addLocationTaskBean.getSeq() < seq) {
						//直到有序号大于当前的添加点
						break;
					}
				}
				locationmarkerList.add(i, locationTaskesMarker);
			} else {
				locationmarkerList.add(locationTaskesMarker);
			}
			return true;
		} else {
			if (locationTaskesMarker instanceof LocationTaskesMarker) {
				((LocationTaskesMarker) locationmarkerList.get(locationmarkerList.indexOf(locationTaskesMarker)))
						.updateLocationTasks(((LocationTaskesMarker) locationTaskesMarker).mLocationTaskBean);
			}
		}
		return false;
	}

	/**
	 * Same sorted insert as addOneToAssignedList, except that a new marker whose trigger mode is
	 * neither 0 nor 1 is never inserted, yet the call still returns true. Markers that are already
	 * present are updated whatever their trigger mode.
	 */
	private <T> boolean addOneToCardAssignedList(List<T> locationmarkerList, T locationTaskesMarker) {
		if (locationmarkerList == null) return false;
		//如果不存在就添加
		if (!locationmarkerList.contains(locationTaskesMarker)) {
			if (locationTaskesMarker instanceof LocationTaskesMarker) {
				LocationTaskBean addLocationTaskBean = ((LocationTaskesMarker) locationTaskesMarker).mLocationTaskBean;

				int i = 0;
				for (; i < locationmarkerList.size(); i++) {
					LocationTaskesMarker locationTaskesMarker1 = (LocationTaskesMarker) locationmarkerList.get(i);
					LocationTaskBean locationTaskBean = locationTaskesMarker1.mLocationTaskBean;
					int seq = locationTaskBean.getSeq();
					if (addLocationTaskBean.getSeq() < seq) {
						//直到有序号大于当前的添加点
						break;
					}
				}

				LocationTaskBean locationTaskBean = ((LocationTaskesMarker) locationTaskesMarker).mLocationTaskBean;
				if (locationTaskBean.getTriggerMode() != 0
						&& locationTaskBean.getTriggerMode() != 1) {
					locationmarkerList.remove(locationTaskesMarker);
					return true;
				}
				locationmarkerList.add(i, locationTaskesMarker);
			} else {
				locationmarkerList.add(locationTaskesMarker);
			}
			return true;
		} else {
			if (locationTaskesMarker instanceof LocationTaskesMarker) {
				((LocationTaskesMarker) locationmarkerList.get(locationmarkerList.indexOf(locationTaskesMarker)))
						.updateLocationTasks(((LocationTaskesMarker) locationTaskesMarker).mLocationTaskBean);
			}
		}
		return false;
	}

	// 地图中心点动画
	private void animateItem(LatLngBounds bounds) {
		// Steps through newLocationTaskBeans by currentIndex. Both finish and cancel hand back to
		// loopAnimation, so an interrupted move still continues the sequence.
		if (currentIndex < newLocationTaskBeans.size()) {
			LatLng latLng = newLocationTaskBeans.get(currentIndex).mLatLng;
			//动画将 地图 中心点移动到当前Item的锚点坐标
			aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng), 1000, new AMap.CancelableCallback() {
				@Override
				public void onFinish() {
					loopAnimation(bounds);
				}

				@Override
				public void onCancel() {
					loopAnimation(bounds);
				}
			});

		} else {
			//第一次 Item 移动完毕后将罗盘放大至中心位置
			if (!isFirstShowAnimationTag) {
				isFirstShowAnimationTag = true;
				if (bounds != null) {
					// A visible pager needs 320 dp of bottom padding instead of 180 dp so the
					// bounds are not hidden under it.
					if (location_taskes_pager.getVisibility() == View.VISIBLE) { //悬浮窗展示时，需要偏移，适应悬浮窗
						aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds,
								200, 200, 400, DensityUtil.dp2px(getContext(), 320)), 1000, null);
					} else { //悬浮窗不显示，需要默认的 偏移视角
						aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds,
								200, 200, 400, DensityUtil.dp2px(getContext(), 180)), 1000, null);
					}

				}

				directionOverlay.postDelayed(() -> directionOverlay.setVisibility(View.VISIBLE), 1000);
			} else {
				directionOverlay.post(() -> directionOverlay.setVisibility(View.VISIBLE));
			}

		}

		//地图移动时触发可见锚点的下坠动画，定格后隐藏方向遮罩
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				LatLngBounds latlngBounds = aMap.getProjection().getVisibleRegion().latLngBounds;
				for (LocationTaskesMarker locationTaskesMarker : mVisibleLocationMarkers) {
					boolean iconShow = locationTaskesMarker.mLocationTaskBean.iconShow();
					// Only markers whose icon is shown and that lie inside the visible region drop
					// down.
					if (iconShow && latlngBounds.contains(locationTaskesMarker.mLatLng))
						locationTaskesMarker.startDropDownMarker(0);
				}
			}

			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition) {
				// The overlay hides whenever the camera settles, including after the framing
				// animation above.
				directionOverlay.post(() -> directionOverlay.setVisibility(View.GONE));
			}
		});
	}

	/**
	 * Ignores markers without a LocationTaskesMarker object. The previous selection is cleared at
	 * once, while the trigger itself runs 500 ms later on the map view's queue.
	 */
	private void autoTriggerPoint(Marker marker) {
		if (marker == null) return;
		Object object = marker.getObject();
		if (object == null) return;
		LocationTaskesMarker locationTaskesMarker = null;
		if (object instanceof LocationTaskesMarker) {
			locationTaskesMarker = (LocationTaskesMarker) object;
		}
		if (locationTaskesMarker == null) return;

		LocationTaskBean bean = locationTaskesMarker.mLocationTaskBean;
		if (mSelectedLocationTaskesMarker != null) {
			//取消之前选中点位的选中状态
			mSelectedLocationTaskesMarker.onMarkerSelect(false);
		}
		LocationTaskesMarker finalLocationTaskesMarker = locationTaskesMarker;
		mapView.postDelayed(() -> onAutoTriggerPoint(marker, finalLocationTaskesMarker, bean), 500);
	}

	/**
	 * Requests the mines unless this store already holds a valid entry for the current trip. An
	 * empty or "null" trip id, or a missing per-trip entry, wipes the whole store before
	 * requesting. When both entries are present, nothing is requested.
	 */
	private void checkNativeBoom(String id, double latitude, double longitude, String status) {
		if (getTrip() == null) {
			return;
		}
		//判断用户有没标识说自己是否插过雷了，然后判断插过雷需不需要重新加载
		if(MMKV.mmkvWithID("trace_mine_not_boom").contains("isTraceMine_"+getTrip().getId())){
			String tripId = MMKV.mmkvWithID("trace_mine_not_boom").decodeString("isTraceMine_" + getTrip().getId(), "");
			if ("".equals(tripId) || "null".equals(tripId)) {
				//当前组队没有插过雷
				MMKV.mmkvWithID("trace_mine_not_boom").clearAll();
				requestTraceMine(id, latitude, longitude, status);
			} else {
				if (MMKV.mmkvWithID("trace_mine_not_boom").decodeString("trace_mine_not_boom_" + tripId) == null) {
					//被引爆过，需要清除所有缓存，并重新加载
					MMKV.mmkvWithID("trace_mine_not_boom").clearAll();
					requestTraceMine(id, latitude, longitude, status);
				}
			}
		}else{
			requestTraceMine(id, latitude, longitude, status);
		}
	}

	/**
	 * Map overlays are removed before their maps are cleared, otherwise they would stay drawn with
	 * no reference left to remove them.
	 */
	private void clearCollection() {
		traceTeamTripSummary = null;
		if (safeAreaCircleList != null && safeAreaCircleList.size() > 0) {
			for (Circle c : safeAreaCircleList.values()) {
				c.remove();
			}
			safeAreaCircleList.clear();
		}
		if (trackerMarkersMap != null && trackerMarkersMap.size() > 0) {
			for (Marker m : trackerMarkersMap.values()) {
				m.remove();
			}
			trackerMarkersMap.clear();
		}

		if (trackerLocationList != null) {
			trackerLocationList.clear();
		}

		if (trackerLocationResultList != null) {
			trackerLocationResultList.clear();
		}

		if (distanceList != null) {
			distanceList.clear();
		}

		if (boomMarkersMap1 != null && boomMarkersMap1.size() > 0) {
			for (Marker m : boomMarkersMap1.values()) {
				m.remove();
			}
			boomMarkersMap1.clear();
		}

		if (boomMarkersMap != null && boomMarkersMap.size() > 0) {
			for (Marker m : boomMarkersMap.values()) {
				m.remove();
			}
			boomMarkersMap.clear();
		}

		if (boomCirclesMap != null && boomCirclesMap.size() > 0) {
			for (Circle m : boomCirclesMap.values()) {
				m.remove();
			}
			boomCirclesMap.clear();
		}

		if (boomedCirclesMap != null && boomedCirclesMap.size() > 0) {
			for (Circle m : boomedCirclesMap.values()) {
				m.remove();
			}
			boomedCirclesMap.clear();
		}

		if (ibeaconMap != null)
			ibeaconMap.clear();
		if (safeAreaList != null) {
			safeAreaList.clear();
		}
		if (mDialog != null)
			mDialog.dismiss();

		if (netWorkNotGoodTrackerDialog != null && netWorkNotGoodTrackerDialog.isShowing()) {
			netWorkNotGoodTrackerDialog.dismiss();
			// The dialog reference is dropped only if it was showing. A hidden dialog keeps its
			// reference.
			netWorkNotGoodTrackerDialog = null;
		}
		// clear() on the same store that checkNativeBoom reads, so the next check requests the
		// mines again.
		MMKV.mmkvWithID("trace_mine_not_boom").clear();
		// mTrip is used without a null check, so this must run only after a trip has been set.
		mTrip.setFinish(true);
	}

}
