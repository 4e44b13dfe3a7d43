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
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.widget.ImageView;
import androidx.annotation.Nullable;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.ImageCacheUtils;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ToastHelper;
import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import android.content.Intent;
import cn.com.elnetor.app.mftg.funbase.SetEavesdropEvent;
import com.amap.api.location.DPoint;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import store.BundleStore;
import org.json.JSONArray;
import app.net.RequestHelper;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Vibrator;
import android.util.LongSparseArray;
import android.view.KeyEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.db.DBManager;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.util.LocaleUtils;
import cn.com.elnetor.app.mftg.view.dialog.SafeAreaTipDialog;
import cn.com.elnetor.app.mftg.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.mftg.view.plot.PlotDialogFragment;
import java.lang.reflect.Field;
import java.util.HashMap;
import android.os.CountDownTimer;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.com.elnetor.app.mftg.funbase.GeofenceStatusEventBus;
import cn.com.elnetor.app.mftg.funbase.TrackerBtnUnUseEvent;
import cn.com.elnetor.app.mftg.funbase.traceMessageEvent.MessageAnimationEvent;
import cn.com.elnetor.app.mftg.util.AnimationFactory;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.view.dialog.DialogHelper;
import com.blankj.utilcode.util.LogUtils;
import java.util.Date;
import android.view.animation.LinearInterpolator;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabSaveDialog;
import cn.com.elnetor.app.mftg.cathchmore.funbase.FugitiveBtnUnUseEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabBreakRuleEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabFugitiveMapStatus;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabRescue;
import cn.com.elnetor.app.mftg.funbase.DangerLevelEvent;
import cn.com.elnetor.app.mftg.funbase.DismissRadarEvent;
import cn.com.elnetor.app.mftg.funbase.TraceMineStatusEvent;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.view.game.FullLocationTasksTrackView;
import cn.com.elnetor.app.mftg.view.game.fragment.TopBarInfo;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.MarkerOptions;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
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
import cn.com.elnetor.app.mftg.util.SoundPlayer;
import cn.com.elnetor.app.mftg.view.game.ScalePagerTransformer;
import com.amap.api.maps.MapsInitializer;
import com.google.gson.Gson;
import android.net.ConnectivityManager;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.mftg.cathchmore.adapter.GrabTracePageViewAdapter;
import cn.com.elnetor.app.mftg.cathchmore.funbase.FugitibeIbeaconBean;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import com.amap.api.location.AMapLocation;
import compass.LocationInfo;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import androidx.fragment.app.Fragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskSelectListener;
import de.hdodenhof.circleimageview.CircleImageView;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabMsgToTracker;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabNewFugitiverJoinEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabNewTrackerJoinEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceCatchUserEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabTraceFinishScapeEvent;
import cn.com.elnetor.app.mftg.funbase.RefreshBoomEvent;
import cn.com.elnetor.app.mftg.funbase.RepairStatusEvent;
import cn.com.elnetor.app.mftg.funbase.RequestRepairEvent;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummaryEventBus;
import cn.com.elnetor.app.mftg.view.dialog.TrackerSafeAreaTipDialog;
import cn.com.elnetor.app.mftg.cathchmore.funbase.DisappearFragment;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabUserMineEvent;
import cn.com.elnetor.app.mftg.funbase.SetBombEvent;
import cn.com.elnetor.app.mftg.funbase.TraceEquipBean;
import cn.com.elnetor.app.mftg.funbase.UseEquipEvent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import cn.com.elnetor.app.mftg.funbase.FugitivesTrackerMarkersEvent;
import com.blankj.utilcode.util.ThreadUtils;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import android.view.animation.AlphaAnimation;
import cn.com.elnetor.app.mftg.util.DownloadManager3;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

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

	private Map<Integer, String> ibeaconMap = new ConcurrentHashMap<>(); // 存放一下扫描到的ibeacon信息
	private List<LocationTaskesMarker> newLocationTaskBeans = new ArrayList<>();

	//探测技能请求回调
	private RequestCallback userDetectListener = new RequestCallback() {
		@Override
		public void onBadNetwork(String path) {
			XToastUtil.showTraceTextToast(mActivity, getString(R.string.network_fail_detection));
			EventBus.getDefault().post(new DismissSkillDialogEvent(false));
		}

		@Override
		public void onError(String errorMessage, String url, int actionId) {
			XToastUtil.showTraceTextToast(mActivity, getString(R.string.network_error_detection));
			EventBus.getDefault().post(new DismissSkillDialogEvent(false));
		}

		@Override
		@RequiresApi(api = 26)
		public void onSuccess(String result, String path, int actionId) {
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
		public void onRequest(String url, boolean started, boolean silent) {
		}
	};

	//隐身技能请求回调
	private RequestCallback userEquipListener = new RequestCallback() {
		@Override
		public void onBadNetwork(String path) {
			XToastUtil.showTraceTextToast(mActivity, getString(R.string.network_fail_hide));
			EventBus.getDefault().post(new DismissSkillDialogEvent(false));
		}

		@Override
		public void onError(String errorMessage, String url, int actionId) {
			XToastUtil.showTraceTextToast(mActivity, getString(R.string.network_error_hide));
			EventBus.getDefault().post(new DismissSkillDialogEvent(false));
		}

		@Override
		@RequiresApi(api = 26)
		public void onSuccess(String result, String path, int actionId) {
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
		public void onRequest(String url, boolean started, boolean silent) {
		}
	};

	//窃听技能请求回调
	private RequestCallback userEavesdropListener = new RequestCallback() {
		@Override
		public void onBadNetwork(String path) {
			XToastUtil.showTraceTextToast(mActivity, getString(R.string.network_fail_eavesdrop));
			EventBus.getDefault().post(new DismissSkillDialogEvent(false));
		}

		@Override
		public void onError(String errorMessage, String url, int actionId) {
			XToastUtil.showTraceTextToast(mActivity, getString(R.string.network_error_eavesdrop));
			EventBus.getDefault().post(new DismissSkillDialogEvent(false));
		}

		@Override
		public void onSuccess(String result, String path, int actionId) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.optInt("code") == 0) {
					EventBus.getDefault().post(new DismissSkillDialogEvent(true));
					JSONObject data = jsonObject.optJSONObject("data");
					if (data != null) {
						String wiretapOver = data.optString("wiretapOver");
						String wiretapCooling = data.optString("wiretapCooling");
						SPUtils.getInstance("EAVESDROP_COOLING_START").put("EAVESDROP_COOLING_START", wiretapOver);
						EventBus.getDefault().post(new SetEavesdropEvent(wiretapOver, wiretapCooling, true));
					}
				} else {
					XToastUtil.showTraceTextToast(mActivity, jsonObject.optString("message"));
					EventBus.getDefault().post(new DismissSkillDialogEvent(false));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onRequest(String url, boolean started, boolean silent) {
		}
	};

	//隐身时每次我的位置脉冲结束后再脉冲一次
	private Handler hideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 && myGPSLocation != null && aMap != null) {
				startLocalMarkerMarkarAnimation(1500);
			}
		}
	};

	//安全区开启时刷新地图（msg.obj 是区域 id）
	private Handler safeAreaOpenHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 && isAdded()) {
				refreshData();
			}
		}
	};

	//每 searchRate 毫秒取一次队友位置
	private Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				searchByKeyWord();
				removeMessages(1);
				sendEmptyMessageDelayed(1, searchRate);
			}
		}
	};

	private GeoFenceListener geoFenceListener = (geoFenceList, errorCode, customId) -> LogUtils.d("geofence created: " + customId + " " + errorCode);

	//追捕者走进地雷的围栏时上报地雷
	private BroadcastReceiver mGeoFenceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!"com.location.apis.geofencedemo.broadcast".equals(intent.getAction()) || intent.getExtras() == null) {
				return;
			}
			Bundle bundle = intent.getExtras();
			int fenceStatus = bundle.getInt(GeoFence.BUNDLE_KEY_FENCESTATUS);
			String customId = bundle.getString(GeoFence.BUNDLE_KEY_CUSTOMID);
			if (fenceStatus == GeoFence.STATUS_IN && traceType == 2 && customId != null
					&& !"boomed_id".equals(customId) && myGPSLocation != null) {
				checkNativeBoom(customId, myGPSLocation.latitude, myGPSLocation.longitude, "0");
			}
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
		mapView.postDelayed(() -> hideCompassHelpAndOpenMarker(marker, finalLocationTaskesMarker, bean), 500);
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
		// Skipped while the trip detail has not been loaded.
		if (mTrip != null) {
			mTrip.setFinish(true);
		}
	}


    private boolean mapIninted;

    private MyLocationStyle myLocationStyle;

    private Polygon polygon;
    private ImageView trace_locate_my_position;

    private List<LocationTaskesMarker> mCanDoLocationTaskBeans = new ArrayList<>();

    private String borderColor;
    private String fillColor;
    private int fillOpacity;
    private int borderOpacity;
    private int borderWidth;
    private int borderType;

    private int mapStyle;

    private int traceType;

    private GeoFenceClient mGeoFenceClient;

    public int repair;

    private void drawPolygon(List<DPoint> points) {
        if (points == null || points.isEmpty()) {
            return;
        }
        // The outline is drawn only once. Later calls return early, even with different points,
        // because polygon is already set.
        if (polygon != null) {
            return;
        }
        List<LatLng> points2 = new ArrayList<>();
        PolygonOptions polygonOptions = new PolygonOptions();
        for (DPoint dPoint : points) {
            points2.add(new LatLng(dPoint.getLatitude(), dPoint.getLongitude()));
        }
        // The first point is repeated at the end so the separate border polyline closes the ring.
        points2.add(points2.get(0));
        polygonOptions.addAll(points2);
        // Opacity is pasted in as two hex digits, not scaled: 5 becomes "05" and 50 becomes "50"
        // (0x50, 80 of 255). Anything of 100 or more becomes "FF".
        String alphaHex = borderOpacity < 10 ? "0" + borderOpacity : String.valueOf(borderOpacity);
        String alphaHex2 = fillOpacity < 10 ? "0" + fillOpacity : String.valueOf(fillOpacity);
        // The visible border is this polyline, dotted when borderType is 0. The polygon below gets
        // no stroke of its own.
        aMap.addPolyline(new PolylineOptions()
                .addAll(points2)
                .width(DensityUtil.dp2px(mActivity, borderWidth))
                .setDottedLine(borderType == 0 ? true : false)
                .lineCapType(PolylineOptions.LineCapType.LineCapButt)
                .lineJoinType(PolylineOptions.LineJoinType.LineJoinMiter)
                .color(Color.parseColor("#" + (borderOpacity >= 100 ? "FF" : alphaHex) + borderColor)))
                .setGeodesic(true);
        polygonOptions.fillColor(Color
                .parseColor("#" + (fillOpacity >= 100 ? "FF" : alphaHex2) + fillColor));
        polygonOptions.usePolylineStroke(false);
        polygonOptions.strokeWidth(0);
        polygon = aMap.addPolygon(polygonOptions);
    }


    private List<LocationTaskesMarker> getAutoLocationPosition() {
        List<LocationTaskesMarker> canStartMarks = new ArrayList<>();
        LocationTaskesMarker mark1;
        LocationTaskBean task;
        // Only tasks with trigger mode 3 that are not finished qualify. The result keeps source
        // order and holds each marker once. The remove calls only matter when the same marker
        // appears more than once in the source list: a later entry that fails the check drops it
        // again.
        for (int i = 0; i < mCanDoLocationTaskBeans.size(); i++) {
            mark1 = mCanDoLocationTaskBeans.get(i);
            task = mark1.mLocationTaskBean;
            if (task.getTriggerMode() == 3 && !task.isFinished()) {
                // GPS tasks are range-checked only when checkGpsRange is set. Non-GPS tasks always
                // qualify.
                if (BundleStore.getInstance().realLocationLimited) {
                    if (task.isGps()) {
                        // A nonzero V coordinate takes precedence over the task's own coordinate,
                        // axis by axis.
                        double x = task.getVLatitude() != 0 ? task.getVLatitude() : task.getLaititude();
                        double y = task.getVLongitude() != 0 ? task.getVLongitude() : task.getLongtitude();
                        boolean inRange = canStartLocation(new LatLng(x, y), task.workRange);
                        if (inRange) {

                            if (!canStartMarks.contains(mark1)) {
                                canStartMarks.add(mark1);
                            }
                        } else {
                            canStartMarks.remove(mark1);
                        }
                    } else {
                        if (!canStartMarks.contains(mark1)) {
                            canStartMarks.add(mark1);
                        }
                    }
                } else {
                    if (!canStartMarks.contains(mark1)) {
                        canStartMarks.add(mark1);
                    }
                }
            } else {
                canStartMarks.remove(mark1);
            }
        }
        return canStartMarks;
    }

    /**
     * 获取方向上的任务
     */
    private Set<LocationTaskesMarker> getDirectionLocationTask(Point downPoint) {
        List<LocationTaskesMarker> allMarkers = getNotInWindowLocationTasks();
        Point point, point2;
        int w_half = ScreenUtils.getScreenWidth() / 2;
        int h_half = ScreenUtils.getScreenHeight() / 2;
        LocationTaskesMarker lTask = null;
        LocationTaskesMarker rTask = null;
        LocationTaskesMarker tTask = null;
        LocationTaskesMarker bTask = null;

        // Keeps one marker per side, the farthest out: smallest x on the left, largest x on the
        // right, smallest y on top, largest y at the bottom. The branches are exclusive and tested
        // in this order, so a marker off both the left and the top counts only as left.
        for (LocationTaskesMarker task : allMarkers) {
            point = aMap.getProjection().toScreenLocation(task.mLatLng);
            if (point.x < 0) {
                if (lTask != null) {
                    point2 = aMap.getProjection().toScreenLocation(lTask.mLatLng);
                    if (point.x < point2.x) {
                        lTask = task;
                    }
                } else {
                    lTask = task;
                }
            } else if (point.x > downPoint.x + w_half) {
                if (rTask != null) {
                    point2 = aMap.getProjection().toScreenLocation(rTask.mLatLng);
                    if (point.x > point2.x) {
                        rTask = task;
                    }
                } else {
                    rTask = task;
                }
            } else if (point.y < 0) {
                if (tTask != null) {
                    point2 = aMap.getProjection().toScreenLocation(tTask.mLatLng);
                    if (point.y < point2.y) {
                        tTask = task;
                    }
                } else {
                    tTask = task;
                }
            } else if (point.y > downPoint.y + h_half - SizeUtils.dp2px(20f)) {
                if (bTask != null) {
                    point2 = aMap.getProjection().toScreenLocation(bTask.mLatLng);
                    if (point.y > point2.y) {
                        bTask = task;
                    }
                } else {
                    bTask = task;
                }
            }
        }

        // Holds at most four markers. The same marker is never chosen for two sides.
        Set<LocationTaskesMarker> tasks = new HashSet<>();
        if (null != lTask) {
            tasks.add(lTask);
        }
        if (null != rTask) {
            tasks.add(rTask);
        }
        if (null != tTask) {
            tasks.add(tTask);
        }
        if (null != bTask) {
            tasks.add(bTask);
        }

        return tasks;
    }

    /**
     * 获取上下左右可见区域内的任务
     */
    private List<LocationTaskesMarker> getInWindowLocationTasks() {
        List<LocationTaskesMarker> list = new ArrayList<>();
        LatLngBounds visibleBound = aMap.getProjection().getVisibleRegion().latLngBounds;

        // Unlike getNotInWindowLocationTasks, this does not filter on iconShow().
        for (LocationTaskesMarker mark : mVisibleLocationMarkers) {
            if (visibleBound.contains(mark.mLatLng)) {
                list.add(mark);
            }
        }

        return list;
    }

    /**
     * 获取上下左右可见区域外的任务
     */
    private List<LocationTaskesMarker> getNotInWindowLocationTasks() {
        List<LocationTaskesMarker> list = new ArrayList<>();
        LatLngBounds visibleBound = aMap.getProjection().getVisibleRegion().latLngBounds;

        for (LocationTaskesMarker mark : mVisibleLocationMarkers) {
            if (!visibleBound.contains(mark.mLatLng) && mark.mLocationTaskBean.iconShow()) {
                list.add(mark);
            }
        }

        return list;
    }

    private Rect getViewPosRect(View view) {
        int[] location = new int[2];
        // The coordinates are relative to the window, not the screen.
        view.getLocationInWindow(location);

        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        if (getTrip() != null) {
            // String.valueOf never returns null, so the request is sent whenever a trip exists.
            // The result comes back to this fragment.
            String id = String.valueOf(getTrip().getId());
            if (!StringUtils.isEmpty(id)) {
                RequestHelper.getInstance().getTripDetailByCode(id, this);
            }
        }

        trace_locate_my_position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 800 ms of the previous one are ignored.
                if (ClickUtils.isFastClick(v, 800L)) return;
                // Type 1 always recenters. Type 2 recenters only while repair is 0 and shows a
                // wait toast otherwise. Any other type does nothing. Nothing moves until a GPS fix
                // is known.
                if (traceType == 1) {
                    if (myGPSLocation != null) {
                        SoundManager.getInstance(mActivity).playSound(6);
                        aMap.animateCamera(CameraUpdateFactory.changeLatLng(myGPSLocation), 500, null);
                    }

                } else if (traceType == 2) {
                    if (repair == 0) {
                        // 如果repair为0说明修复成功
                        if (myGPSLocation != null) {
                            SoundManager.getInstance(mActivity).playSound(6);
                            aMap.animateCamera(CameraUpdateFactory.changeLatLng(myGPSLocation), 500, null);
                        }
                    } else {
                        // 否则等待修复
                        XToastUtil.showTraceTextToast(mActivity, getString(R.string.pls_wait_repair_success));
                    }
                }

            }
        });

    }

    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // This fixed center is applied on every call, before the checks below. A repeat call
        // therefore jumps the camera back to it.
        aMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(31.230525, 121.473667)));

        // Returning here leaves mapIninted false, so a later call can still do the one-time setup.
        if (getContext() == null || getTrip() == null) {
            return;
        }

        if (mapIninted) {
            return;
        }

        if (getTrip() != null) {

            initMapSetting(getTrip());

            aMap.setMyLocationEnabled(true);
            aMap.setOnMarkerClickListener(this);
            aMap.setOnMapClickListener(this);
            myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(5);

            // The view is inflated with mapView as the parent for layout params but not attached.
            // It is used only as a bitmap for the location icon.
            View myPosView = LayoutInflater.from(mActivity).inflate(R.layout.trace_map_my_position, mapView, false);
            // View转成图标对象
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(myPosView));

            // Zero colors and width hide the accuracy circle and its border, leaving only the
            // icon.
            myLocationStyle.strokeColor(0);// 设置圆形的边框颜色
            myLocationStyle.strokeWidth(0f);// 设置圆形的边框粗细
            myLocationStyle.anchor(0.5f, 0.5f);
            // 设置定位的精度圈的填充颜色
            myLocationStyle.radiusFillColor(0);
            myLocationStyle.showMyLocation(getTrip().getTripConfigBean().getShowMe());

            if (getTrip().getTripConfigBean().getShowMe()) {
                trace_locate_my_position.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the button's layout space, so the other controls do not shift.
                trace_locate_my_position.setVisibility(View.INVISIBLE);
            }

            aMap.setMyLocationStyle(myLocationStyle);

            aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    // The zoom cap is relative to the zoom at load time. largestZoom 2, 4, 8 and
                    // 16 add 1 to 4 levels, the base-2 log. For example, load zoom 15 with 8 caps
                    // at 18. With stopLarge set the cap is the load zoom, so the user cannot zoom
                    // in. Null, 0, other values and a trip without a show region keep the map's
                    // own maximum.
                    if (!StringUtils.isEmpty(getTrip().getTripConfigBean().getShowRegion())) {
                        float zoom = aMap.getCameraPosition().zoom;
                        if (getTrip() != null && getTrip().getTripConfigBean() != null && !getTrip().getTripConfigBean().getStopLarge()) {
                            Integer largeZoom = getTrip().getTripConfigBean().getLargestZoom();
                            if (largeZoom == null) {
                                aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                            } else if (largeZoom == 0) {
                                aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                            } else if (largeZoom == 2) {
                                aMap.setMaxZoomLevel(zoom + 1);
                            } else if (largeZoom == 4) {
                                aMap.setMaxZoomLevel(zoom + 2);
                            } else if (largeZoom == 8) {
                                aMap.setMaxZoomLevel(zoom + 3);
                            } else if (largeZoom == 16) {
                                aMap.setMaxZoomLevel(zoom + 4);
                            } else {
                                aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                            }
                        } else {
                            aMap.setMaxZoomLevel(zoom);
                        }
                    } else {
                        aMap.setMaxZoomLevel(aMap.getMaxZoomLevel());
                    }
                }
            });
            if (!StringUtils.isEmpty(getTrip().getMapImage())) {
                try {
                    // mapImage is a JSON array of objects with image, start and end. Entries with
                    // an empty image are skipped. A missing start or end throws JSONException,
                    // which is caught outside the loop and skips all remaining entries.
                    JSONArray array = new JSONArray(getTrip().getMapImage());
                    JSONObject imageJsObj, startObj, endObj;
                    String imageURL;
                    double x1 = 180, y1 = 180, x2 = 0, y2 = 0;
                    for (int i = 0; i < array.length(); i++) {
                        imageJsObj = array.getJSONObject(i);
                        imageURL = imageJsObj.optString("image", "");
                        if (!StringUtils.isEmpty(imageURL)) {

                            startObj = imageJsObj.getJSONObject("start");
                            endObj = imageJsObj.getJSONObject("end");
                            double lng1 = startObj.optDouble("lng", 0);
                            double lat1 = startObj.optDouble("lat", 0);
                            double lng2 = endObj.optDouble("lng", 0);
                            double lat2 = endObj.optDouble("lat", 0);
                            if (x1 > lng1) {
                                x1 = lng1;
                            }
                            if (y1 > lat1) {
                                y1 = lat1;
                            }
                            if (x2 < Math.abs(lng2)) {
                                x2 = lng2;
                            }
                            if (y2 < Math.abs(lat2)) {
                                y2 = lat2;
                            }


                            LatLngBounds bounds = new LatLngBounds.Builder().include(new LatLng(lat1, lng1)).include(new LatLng(lat2, lng2)).build();

                            String imageName = imageURL.substring(
                                    imageURL.lastIndexOf("/") + 1);
                            // Images are cached as resource/<model id>/<text after the last '/'>.
                            // Two URLs ending in the same file name share one cache file. A null
                            // external files dir ends in the NullPointerException caught below.
                            String filePath = mActivity.getExternalFilesDir("resource")
                                    .getPath() + "/" + getTrip().getMyTripModelId();
                            File imageFile = new File(filePath + "/" + imageName);
                            // When FileUtils.isFileExists accepts the cached file, it is decoded directly.
                            // Otherwise Glide downloads it, and the copy below lets the next start
                            // use the local file.
                            if (FileUtils.isFileExists(imageFile)) {
                                aMap.addGroundOverlay(new GroundOverlayOptions()
                                        .anchor(0.5f, 0.5f)
                                        .transparency(0f)
                                        .image(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath())))
                                        .positionFromBounds(bounds));
                            } else {
                                Glide.with(getContext())
                                        .downloadOnly()
                                        .load(CommonUtil.getImagePath(imageURL, null, -1))
                                        .listener(new RequestListener<File>() {

                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                                                ToastHelper.showCenterToast(getString(R.string.layer_loading_failed));
                                                // Returning false lets Glide continue with its
                                                // normal failure handling after the toast.
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                                                aMap.addGroundOverlay(new GroundOverlayOptions()
                                                        .anchor(0.5f, 0.5f)
                                                        .transparency(0f)
                                                        .image(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeFile(resource.getAbsolutePath())))
                                                        .positionFromBounds(bounds));
                                                ImageCacheUtils.copyFile(resource, filePath, imageName);
                                                return false;
                                            }
                                        })
                                        .preload();
                            }
                        }
                    }

                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }

            if (!StringUtils.isEmpty(getTrip().getTripConfigBean().getShowRegion())) {
                JSONObject startObj, endObj;
                try {
                    JSONObject regionJSONObject = new JSONObject(getTrip().getTripConfigBean().getShowRegion());
                    startObj = regionJSONObject.getJSONObject("start");
                    endObj = regionJSONObject.getJSONObject("end");
                    double lng1 = startObj.optDouble("lng", 0);
                    double lat1 = startObj.optDouble("lat", 0);
                    double lng2 = endObj.optDouble("lng", 0);
                    double lat2 = endObj.optDouble("lat", 0);
                    double x1 = 180, y1 = 180, x2 = 0, y2 = 0;
                    if (x1 > lng1) {
                        x1 = lng1;
                    }
                    if (y1 > lat1) {
                        y1 = lat1;
                    }
                    if (x2 < Math.abs(lng2)) {
                        x2 = lng2;
                    }
                    if (y2 < Math.abs(lat2)) {
                        y2 = lat2;
                    }

                    // The limit is applied only when the end latitude parsed to nonzero. A region
                    // that fails to parse only logs, and panning stays unlimited.
                    if (y2 != 0) {
                        LatLng ll1 = new LatLng(y1, x1);
                        LatLng ll2 = new LatLng(y2, x2);
                        LatLngBounds latLngBounds = new LatLngBounds.Builder().include(ll1).include(ll2).build();
                        aMap.setMapStatusLimits(latLngBounds);
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }

            }

            // Set only after all setup above has run. Later calls skip straight past the setup.
            mapIninted = true;
        }
    }

    private void initMapSetting(TripBean trip) {
        if (trip == null) {
            aMap.getUiSettings().setRotateGesturesEnabled(false);
            aMap.getUiSettings().setTiltGesturesEnabled(false);
            aMap.getUiSettings().setScrollGesturesEnabled(true);
            aMap.getUiSettings().setZoomGesturesEnabled(true);
            aMap.getUiSettings().setZoomControlsEnabled(false);
        } else {
            aMap.getUiSettings().setRotateGesturesEnabled(false);
            aMap.getUiSettings().setTiltGesturesEnabled(false);
            aMap.getUiSettings().setScrollGesturesEnabled(true);
            aMap.getUiSettings().setZoomGesturesEnabled(!(trip.getTripConfigBean().getStopLarge()));
            aMap.getUiSettings().setZoomControlsEnabled(false);

            Integer style = trip.getMapStyle();
            // A null or negative style falls back to style 1.
            if (style == null || style < 0) {
                style = 1;
            }

            CustomMapStyleOptions options = CommonUtil.getMapCustomStyleOption(getContext(), style);

            aMap.setCustomMapStyle(options);
        }

        if (trip != null) {
            aMap.showMapText(trip.getTripConfigBean().getShowPoi());
            // -1000 puts the map labels beneath the overlays when textOverLayer is set.
            if (trip.getTripConfigBean().getTextOverLayer()) {
                aMap.setMapTextZIndex(-1000);
            }
        }

        aMap.showIndoorMap(false);
        aMap.getUiSettings().setLogoPosition(0);

    }

    public static boolean isDestroy(Activity activity) {
        // Activity.isDestroyed exists only from API 17. Older devices rely on isFinishing alone.
        return activity == null || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    private boolean isHasCustomId(String customId) {
        boolean isHasCustomId = false;
        // Any exception, including a null client, fence list or customId, is logged and reported
        // as false.
        try {
            List<GeoFence> fences = mGeoFenceClient.getAllGeoFence();
            for (GeoFence fence : fences) {
                if (customId.equals(fence.getCustomId())) {
                    isHasCustomId = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isHasCustomId;
    }


    private OnMapFragmentListener mListener;

    private Context mContext;
    //带卡的任务点
    private List<LocationTaskesMarker> mCanDoCardLocationTaskBeans = new ArrayList<>();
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
            hasNewClue = false;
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
                        hasNewClue = addOneToAssignedList(mClueList, locationTaskBean.preconditionTask) || hasNewClue;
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
                            // has one. The TaskBean here is parsed from the nested
                            // "preconditionTask" object.
                            if (jsonArray.getJSONObject(i).optJSONObject("preconditionTask") != null && locationTaskBean.preconditionTask == null) {
                                //添加前置任务
                                locationTaskBean.setPreconditionTask(TasktourApplication.getGson().fromJson(jsonObject.optJSONObject("preconditionTask").toString(), TaskBean.class));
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
            }

            if (mLocationTaskesMarkers.size() > 0) {
                haveItemIsNotInBound = true;
                //找到地图视窗外的，就进去
                startAnimateItemData(latLngBounds, mLocationTaskesMarkers);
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
    private String markerSelectId = "";

    //UI components
    private RelativeLayout clue_layer;
    private ImageView clue_anim;

    private TextView tv_clue_count;
    private View clue_anim_view;
    private ImageView clue_btn;
    private Marker mScaleMarker;
    private Marker taskMarker;

    private RelativeLayout tasks_layer;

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
            hideDirectionOverlayAfterRefresh();
        });

        if (null == myGPSLocation) {
            mapView.postDelayed(() -> {
                refreshMarkerWithBuilder(shareBuilder);
            }, 100L);
        } else {
            if (myGPSLocation.latitude == 0 || myGPSLocation.longitude == 0) {
                mapView.postDelayed(() -> {
                    refreshMarkerWithBuilderAgain(shareBuilder);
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
                        moveLocationTaskAnimationFromRefresh(bounds);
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
            public void onRequest(String url, boolean started, boolean silent) {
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
            public void onSuccess(String result, String url, int actionId) {
                try {
                    if (null != mDialog) {
                        mDialog.dismiss();
                    }
                    traceMineStatus(true, finalCustomId, finalLat, finalLon, serverPoint);

                    // The response JSON is read from the first callback argument.
                    JSONObject jsonObject = new JSONObject(result);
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
            public void onBadNetwork(String url) {
                //失败时Boolean状态还原
                isTouchBoom = false;
                traceMineStatus(false, finalCustomId, finalLat, finalLon, serverPoint);

                if (null != mDialog) {
                    mDialog.dismiss();
                }
            }

            @Override
            public void onError(String msg, String url, int actionId) {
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
        String TripEndTimeString = StringUtils.formatDateTime(tripEndTime);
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
    private TaskBean mTaskBean;

    private GrabSaveDialog saveDialog;
    private FullLocationTasksTrackView pager_touch;

    private TextView triggerTrapCountTv;
    private Marker locMarker;

    /**
     * -1 is the value restored when the current user is rescued.
     */
    private int dangerLevel = -1;

    /*延迟一秒后启动任务地点图标动画*/
    private void startAnimateItemData(LatLngBounds bounds, Set<LocationTaskesMarker> markers) {
        // The Handler binds to the calling thread's looper, so this must be called from a thread
        // that has one. It waits one second before running animateItemData.
        new Handler().postDelayed(() -> animateNewLocationTasks(markers, bounds), 1000L);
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
        com.amap.api.maps.model.animation.AlphaAnimation aa = new com.amap.api.maps.model.animation.AlphaAnimation(1f, 0f);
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
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.oval));
            locMarker = aMap.addMarker(new MarkerOptions().icon(icon).setFlat(true).zIndex(-16).anchor(0.5f, 0.5f));
        }
        locMarker.setPosition(myGPSLocation);
        com.amap.api.maps.model.animation.ScaleAnimation scale = new com.amap.api.maps.model.animation.ScaleAnimation(0, 0.8f, 0, 0.8f);
        //透明度动画
        com.amap.api.maps.model.animation.AlphaAnimation aa = new com.amap.api.maps.model.animation.AlphaAnimation(1f, 0f);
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
                netWorkNotGoodTrackerDialog = new NetWorkNotGoodTrackerDialog(getActivity(), 1, () -> traceMineStatusBody(customId, tag, lat, lon));
            }
            if (!netWorkNotGoodTrackerDialog.isShowing()) {
                netWorkNotGoodTrackerDialog.show();
            }
            // The key listener is set again on every failed call.
            netWorkNotGoodTrackerDialog.setOnKeyListener((dialog, keyCode, event) -> isBackKey(dialog, keyCode, event));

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

    private GrabChangeTragetDialog pursuitOrderDialog;
    private GrabTraceRadarFragment traceRadarFragment;

    private Map<Integer, Integer> trackerBoomedMap = new ConcurrentHashMap<>();
    private TextView searchTimes;
    private TextView gps_status_tips_tv;
    private SoundPlayer soundPoolUtil;
    /**
     * Static and -1 when no fugitive is locked; it is also read when the fugitive list is ordered.
     */
    public static int lockTrackerId = -1;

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
            public void onBadNetwork(String path) {
                XToastUtil.showTraceTextToast(mActivity, getString(R.string.network_not_good_request_error));
            }

            @Override
            public void onRequest(String path, boolean started, boolean silent) {

            }

            @Override
            public void onSuccess(String result, String url, int actionId) {
                fugitiveBean fugitiveBean = new Gson().fromJson(result, fugitiveBean.class);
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
            public void onError(String error, String url, int actionId) {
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
        layoutParams.height = DensityUtil.getScreenWidth();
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

    private AutoReceiveLocationTimer autoReceiveLocationTimer;
    private AMapLocation aMapLocation;
    private GrabTracePageViewAdapter mPagerAdapter;
    private int mCreatedType;
    private boolean firstLocation;
    // 警报震动
    public static Vibrator gameFenceVibrator = null;
    private int saftyTime;

    @Override
    public void onCompassClicked(LocationTaskBean weakReference) {
        if(mFragmentAppearListener!=null&&weakReference!=null&&getTrip()!=null) {
            LocationInfo info = new LocationInfo();
            info.currentLocation=myGPSLocation;
            // Virtual coordinates win only when both are nonzero. Otherwise the real latitude and
            // longitude are used.
            if(weakReference.getVLatitude()!=0&&weakReference.getVLongitude()!=0) {
                info.targetLocation = new LatLng(weakReference.getVLatitude(),weakReference.getVLongitude());
            }else {
                info.targetLocation = new LatLng(weakReference.laititude, weakReference.longtitude);
            }
            info.targetAddress=weakReference.getLocationDesc();
            info.targetName="";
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
    public void onMapClick(LatLng latLng) {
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
    private Map<Integer, Marker> allTrackerMarkersMap = new ConcurrentHashMap<>();//跟踪者的红点
    private boolean isNeedAnimation;
    private List<Integer> boomedTrackerMarkersMap = new ArrayList<>();
    private boolean hasGameFence;//游戏围栏
    private String taskStoryInfo;
    private int cushionTime;
    private OnTaskSelectListener taskSelectListener;
    private int searchRate = 2000;
    /**
     * Keyed by the user id string as sent by the server.
     */
    private Map<String, Long> serverCreateTimeMap = new ConcurrentHashMap<>();
    private Lock lock = new ReentrantLock();

    /**
     * Each branch is chosen by the URL prefix of the response. The base class sees the response
     * first.
     */
    @SuppressLint("CheckResult")
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onSuccess(final String result, String url, int tag) {
        super.onSuccess(result, url, tag);
        if (url.startsWith("api/mobile/trips/simpleTripDetail")) {
            mTrip = new Gson().fromJson(result, TripBean.class);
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
                TeamUserLocationBean trackerLocationBean = new Gson().fromJson(result, TeamUserLocationBean.class);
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
                                        final com.amap.api.maps.model.animation.Animation animation = new com.amap.api.maps.model.animation.TranslateAnimation(latLng);
                                        animation.setDuration(1000);
                                        animation.setAnimationListener(new com.amap.api.maps.model.animation.Animation.AnimationListener() {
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
                                        final com.amap.api.maps.model.animation.Animation animation = new com.amap.api.maps.model.animation.TranslateAnimation(latLng);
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
                                            final com.amap.api.maps.model.animation.Animation animation = new com.amap.api.maps.model.animation.TranslateAnimation(latLng);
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
                                        // A fugitive with no known status is skipped; the
                                        // remaining results and the danger-level step below still
                                        // run.
                                        if (allFugitiveStatus.get(Integer.parseInt(userId)) == null) {
                                            continue;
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
                                            mapView.post(() -> {
                                                if (fugitiveMarkersMap != null && !fugitiveMarkersMap.containsKey(Integer.parseInt(userId))) {
                                                    imageView.setImageResource(R.drawable.ic_default_head);
                                                    markerOption.icon(BitmapDescriptorFactory.fromView(marketView));
                                                    markerOption.setFlat(true);
                                                    markerOption.zIndex(-8);
                                                    Marker addMarker = aMap.addMarker(markerOption);
                                                    fugitiveMarkersMap.put(Integer.parseInt(userId), addMarker);
                                                }
                                            });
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
                                                        final com.amap.api.maps.model.animation.Animation animation = new com.amap.api.maps.model.animation.TranslateAnimation(latLng);
                                                        animation.setDuration(1000);
                                                        animation.setAnimationListener(new com.amap.api.maps.model.animation.Animation.AnimationListener() {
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
                JSONObject mJsonObject = new JSONObject(result);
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
                JSONObject mJsonObject = new JSONObject(result);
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
                JSONObject mJsonObject = new JSONObject(result);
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
                JSONObject mJsonObject = new JSONObject(result);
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
            parserStatusOfLocationTaskes(result);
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
            traceTeamTripSummary = new Gson().fromJson(result, TraceTeamTripSummary.class);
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
            taskStoryInfo = result;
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

  private Map<Integer, Marker> fugitiveMarkersMap =
      new ConcurrentHashMap<Integer, Marker>();
  /**
   * Static, so it is shared by every instance and outlives this fragment.
   */
  public static Map<Integer, LatLng> fugitiveLocationMap =
      new ConcurrentHashMap<Integer, LatLng>();
  /**
   * Fugitive status codes set in this class: 0 when they join, 1 when caught in rescue mode, 2
   * when their escape is finished.
   */
  public static Map<Integer, GrabFugitiveMapStatus> allFugitiveStatus =
      new ConcurrentHashMap<Integer, GrabFugitiveMapStatus>();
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
                    String tag, boolean started, boolean silent) {
                }

                @Override
                public void onSuccess(String result, String path, int actionId) {
                  fugitiveBean fu = new Gson().fromJson(result, fugitiveBean.class);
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
                public void onError(String msg, String path, int actionId) {
                }

                @Override
                public void onBadNetwork(String path) {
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
                  String tag, boolean started, boolean silent) {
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
              public void onSuccess(String result, String path, int actionId) {

                try {
                  if (mDialog != null) {
                    mDialog.dismiss();
                  }
                  JSONObject jsonObject = new JSONObject(result);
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
              public void onError(String msg, String path, int actionId) {
                if (mDialog != null) {
                  mDialog.dismiss();
                }
                // -1000 marks a request error and -2000 a bad network; both carry the fence custom
                // id in the message slot instead of server text.
                EventBus.getDefault().post(new RepairStatusEvent(false, -1000,event.getCustomId()));
              }

              @Override
              public void onBadNetwork(String path) {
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

    /**
     * Keys of the form tripId_teamId_equipId for which the flicker has already played; entries are
     * only added.
     */
    private final ArrayList<String> boomedEquipIdList = new ArrayList<>();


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
     * Dispatches on the equipment type string, and unknown types do nothing. Without a location fix
     * a toast is shown and no equipment is used. For DETECT and MINE a zero coordinate only shows a toast,
     * and the request is still sent with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEquip(UseEquipEvent useEquipEvent) {
        TraceEquipBean.DataBean dataBean = useEquipEvent.getDataBean();
        if (myGPSLocation == null) {
            XToastUtil.showTraceTextToast(mActivity, getString(R.string.equip_location_fail));
            EventBus.getDefault().post(new DismissSkillDialogEvent(false));
            return;
        }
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
                public void onRequest(String path, boolean started, boolean silent) {
                }

                @Override
                public void onError(String error, String path, int actionId) {
                    XToastUtil.showTraceTextToast(mActivity, getString(R.string.network_fail_place_mine));
                    EventBus.getDefault().post(new DismissSkillDialogEvent(false));
                }

                @Override
                public void onBadNetwork(String path) {
                    XToastUtil.showTraceTextToast(mActivity, getString(R.string.network_error_place_mine));
                    EventBus.getDefault().post(new DismissSkillDialogEvent(false));
                }

                @Override
                public void onSuccess(String result, String path, int actionId) {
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

    /**
     * A URL is queued for download at most once per fragment, however many markers ask for it.
     */
    private HashSet<String> downloadedUrls = new HashSet<>();
    /**
     * Records which marker waits for which icon URL. A later request for the same marker replaces
     * the earlier URL.
     */
    private Map<Marker, String> needSetMarkerMap = new HashMap<>();

    /**
     * Modes: 1 shows the task pager, 2 shows the compass with the current task, 3 returns to the
     * task list. Other values do nothing. Returns early once the fragment is detached.
     */
    private void showTasklayer(int tasklayer) {
        if (getContext() == null) {
            return;
        }
        switch (tasklayer) {
            case 1://去到任务页面
                if (tasks_layer.getVisibility() == View.GONE && pager_touch.getVisibility() != View.VISIBLE) {

                    showOrHideTaskLayer(true, true);
                }

                if (pager_touch.getVisibility() == View.VISIBLE) {
                    float pagerY = pager_touch.getY();

                    // Distance from the pager's current top to 292dp above the screen bottom.
                    // Example: screen 2000px, density 3 (292dp = 876px), pagerY 200 gives moveY
                    // 924.
                    int moveY = (int) (DensityUtil.getScreenHeight() - DensityUtil.dp2px(getContext(), 292) - pagerY);
                    TranslateAnimation mTranslateAnimation = new TranslateAnimation(Animation.ABSOLUTE,
                            0.0f, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, moveY);
                    mTranslateAnimation.setInterpolator(new DecelerateInterpolator());

                    // Shrinks the width toward 324dp, measured against the screen width. Example:
                    // width 1080, 324dp = 972px, screen 1080 gives 1 - 108/1080 = 0.9.
                    ScaleAnimation mScaleAnimation = new ScaleAnimation(1f, 1f - (pager_touch.getWidth() - DensityUtil.dp2px(getContext(), 324)) / DensityUtil.getScreenWidth(), 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                    AnimationSet mAnimationSet = new AnimationSet(true);

                    mAnimationSet.addAnimation(mScaleAnimation);
                    mAnimationSet.addAnimation(mTranslateAnimation);

                    mAnimationSet.setDuration(300);

                    pager_touch.startAnimation(mAnimationSet);

                    pager_touch.showSmallCompassView(false, true);

                    mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }


                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The set has no fill-after, so the view would snap back when the
                            // animation ends. Hiding it here avoids that jump.
                            pager_touch.setVisibility(View.GONE);
                            showOrHideTaskLayer(true, false);
                            location_taskes_pager.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }
                break;
            case 2://去到罗盘界面
                showOrHideTaskLayer(true, true);
                if (mVisibleLocationMarkers != null) {
                    for (LocationTaskesMarker locationTaskesMarker : mVisibleLocationMarkers) {
                        locationTaskesMarker.removeMarker();

                    }
                }

                // mTaskBean must be set before each mode-2 call because it is cleared below. A
                // zero latitude or longitude counts as "no location", so tasks on the equator or
                // the prime meridian are not shown.
                if (mTaskBean.getLaititude() != 0 && mTaskBean.getLongtitude() != 0) {
                    LatLng targetLatlng = new LatLng(mTaskBean.getLaititude(), mTaskBean.getLongtitude());

                    // Only one task marker is kept; later calls just move it.
                    if (taskMarker == null) {
                        taskMarker = aMap.addMarker(new MarkerOptions()
                                .position(targetLatlng)
                                .infoWindowEnable(false)
                                .anchor(0.5f, 0.7f)
                                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.basic_mission_normal))));
                    } else {
                        taskMarker.setPosition(targetLatlng);
                    }
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();

                    builder.include(targetLatlng);

                    // Own position widens the view only when the trip shows the player, the map is
                    // not locked (stopLarge), and a fix exists.
                    if (getTrip() != null) {
                        if (getTrip().getTripConfigBean().getShowMe()) {
                            if (!getTrip().getTripConfigBean().getStopLarge()) {
                                if (myGPSLocation != null) {
                                    builder.include(myGPSLocation);
                                }
                            }
                        }
                    }

                    LatLngBounds bounds = builder.build();
                    if (bounds != null) {
                        // Padding is left 200px, right 200px, top 400px and 350dp at the bottom.
                        // With only the task point, the bounds have zero size and the camera
                        // centres on it.
                        aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400, DensityUtil.dp2px(getContext(), 350)));
                    }
                }

                mTaskBean = null;
                break;
            case 3://回到任务列表
                location_taskes_pager.setVisibility(View.VISIBLE);

                // Read before the layout change below, so the animations start from where the
                // pager was drawn.
                float pagerY = pager_touch.getY();
                int width = pager_touch.getWidth();

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pager_touch.getLayoutParams();
                // Pins the pager to the top at full screen width before it animates back.
                params.topMargin = 0;
                params.width = (int) DensityUtil.getScreenWidth();

                pager_touch.setLayoutParams(params);

                pager_touch.showSmallCompassView(false, false);

                if (pager_touch.getVisibility() == View.GONE) {
                    pager_touch.setVisibility(View.VISIBLE);
                    showOrHideTaskLayer(false, false);
                    // Slides up from the task layer's Y to the pager's own position.
                    TranslateAnimation mTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                            0.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, tasks_layer.getY(), Animation.RELATIVE_TO_SELF, 0f);
                    mTranslateAnimation.setDuration(500);
                    mTranslateAnimation.setInterpolator(new DecelerateInterpolator());

                    pager_touch.startAnimation(mTranslateAnimation);

                } else {
                    TranslateAnimation mTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                            0.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, pagerY, Animation.RELATIVE_TO_SELF, 0f);
                    mTranslateAnimation.setInterpolator(new DecelerateInterpolator());


                    ScaleAnimation mScaleAnimation = new ScaleAnimation(1f, DensityUtil.getScreenWidth() / width, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                    AnimationSet mAnimationSet = new AnimationSet(true);

                    mAnimationSet.addAnimation(mScaleAnimation);
                    mAnimationSet.addAnimation(mTranslateAnimation);

                    mAnimationSet.setDuration(300);
                    pager_touch.startAnimation(mAnimationSet);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setTraceTeamTripSummary(FugitivesTrackerMarkersEvent event) {
        isNeedAnimation = event.isShow();
    }

    @Override
    public void onRequestNavigation(LatLng lng) {
    }

    /**
     * 已经显示的图层里面的任务
     */
    public class LocationTaskesMarker {
        /**
         * Task shown on the map with its marker, position and cached GIF frames. mGifCache is
         * keyed by local file path.
         */
        public LocationTaskBean mLocationTaskBean;
        Marker mMarker;
        LatLng mLatLng;
        Map<String, ArrayList<BitmapDescriptor>> mGifCache = new HashMap<>();


        boolean mAnimationShowed;

        int mPeriod = 300;

        LocationTaskesMarker(LocationTaskBean locationTaskBean) {
            this.mLocationTaskBean = locationTaskBean;
            mLatLng = new LatLng(this.mLocationTaskBean.getLaititude(), this.mLocationTaskBean.getLongtitude());

        }


        /**
         * Places the marker at the top edge of the map at the same screen x, then drops it to its
         * real point over 500ms with acceleration. mAnimationShowed becomes true only when the
         * drop ends.
         */
        private void dropNewLocation() {
            //获取目标点的屏幕坐标
            Point startPoint = aMap.getProjection().toScreenLocation(mLatLng);
            startPoint.y = 0;
            //将坐标转换为经纬度
            LatLng startLatLng = aMap.getProjection().fromScreenLocation(startPoint);

            //设置marker初始位置
            mMarker.setPosition(startLatLng);
            //创建移动动画
            com.amap.api.maps.model.animation.TranslateAnimation animation = new com.amap.api.maps.model.animation.TranslateAnimation(mLatLng);
            //设置动画插值器
            animation.setInterpolator(new AccelerateInterpolator());
            //设定移动的时长
            animation.setDuration(500);
            //设置监听
            animation.setAnimationListener(new com.amap.api.maps.model.animation.Animation.AnimationListener() {
                @Override
                public void onAnimationStart() {
                }

                @Override
                public void onAnimationEnd() {
                    // Snaps to the exact point in case the animation stopped short.
                    mMarker.setPosition(mLatLng);

                    mAnimationShowed = true;
                }
            });
            mMarker.setAnimation(animation);
            mMarker.startAnimation();

            //显示marker
            mMarker.setVisible(true);
        }

        /**
         * Returns null when detached or while a GIF is decoded in the background. Otherwise
         * returns at least one frame. Finished tasks always get the finished icon. When the trip
         * is over or absent, a started task whose id matches the stored escaped location id also
         * counts as finished.
         */
        private ArrayList<BitmapDescriptor> getMarkerBitmap(Marker marker, boolean isEnlarge) {

            if (getContext() == null) {
                return null;
            }
            ArrayList<BitmapDescriptor> descriptors = new ArrayList<>();

            if (getTrip() == null || getTrip().isFinish()) {
                if (mLocationTaskBean.isLocationtaskFinish()) {
                    descriptors.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.finished)));
                    return descriptors;
                } else {
                    if (mLocationTaskBean.getTraceStartTime() != 0) {

                        // The key combines trip id and team id. Only a positive stored id is
                        // matched.
                        long escapedLocationId = SPUtils.getInstance("TRACE_ESCAPE_SAFE_AREA_LOCATION_ID").
                                getLong("TRACE_ESCAPE_SAFE_AREA_LOCATION_ID_" + mTrip.getId() + "_" + getMyTeam().getId());

                        if (escapedLocationId > 0 &&
                                escapedLocationId == mLocationTaskBean.getId()) {
                            descriptors.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.finished)));
                            return descriptors;
                        }
                    }
                }
            }
            if (mLocationTaskBean.isLocationtaskFinish()) {
                descriptors.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.finished)));
                return descriptors;
            }

            String delIcon = mLocationTaskBean.getIcon();
            if (StringUtils.isEmpty(delIcon)) {
                Bitmap bitmap;
                if (mLocationTaskBean.getTraceStartTime() != 0) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.safe_area_selected);

                    // Started tasks also get a translucent circle of radius workRange metres.
                    if (!safeAreaCircleList.containsKey(mLocationTaskBean.getId())) {
                        Circle circle = aMap.addCircle(new CircleOptions()
                                .center(new LatLng(mLocationTaskBean.laititude, mLocationTaskBean.longtitude))
                                .radius(mLocationTaskBean.workRange)
                                .strokeColor(Color.argb(80, 30, 140, 206))
                                .fillColor(Color.argb(80, 30, 140, 206))
                                .strokeWidth(0));

                        safeAreaCircleList.put(mLocationTaskBean.getId(), circle);
                    }
                } else {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.trace_mission_undone);
                }
                int size;
                if (isEnlarge) {
                    // The size floor is 40, plus 10 when enlarged. Example: size 60 enlarged gives
                    // 70, so pro = 70/40 = 1.75.
                    size = Math.max(mLocationTaskBean.getSize(), 40) + 10;
                } else {
                    size = Math.max(mLocationTaskBean.getSize(), 40);
                }

                float pro = (float) size / (float) 40;

                // only trigger modes 0 and 1 are scaled
                if (pro == 1f || (mLocationTaskBean.getTriggerMode() != 0
                        && mLocationTaskBean.getTriggerMode() != 1)) {
                    descriptors.add(BitmapDescriptorFactory.fromBitmap(bitmap));
                } else {
                    Matrix matrix = new Matrix();
                    matrix.postScale(pro, pro); //长和宽放大缩小的比例

                    Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

                    // Since pro is not 1 here, createBitmap gives a new bitmap, and recycling the
                    // source does not affect resizeBmp.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    descriptors.add(BitmapDescriptorFactory.fromBitmap(resizeBmp));
                }

                return descriptors;
            } else {
                if (mLocationTaskBean.getTraceStartTime() != 0) {
                    if (!safeAreaCircleList.containsKey(mLocationTaskBean.getId())) {
                        Circle circle = aMap.addCircle(new CircleOptions()
                                .center(new LatLng(mLocationTaskBean.laititude, mLocationTaskBean.longtitude))
                                .radius(mLocationTaskBean.workRange)
                                .strokeColor(Color.argb(80, 30, 140, 206))
                                .fillColor(Color.argb(80, 30, 140, 206))
                                .strokeWidth(0));

                        safeAreaCircleList.put(mLocationTaskBean.getId(), circle);
                    }
                }
            }


            try {
                String url = RequestHelper.imageUrl + delIcon;

                // Icons are cached under resource/<model id>/<last URL segment>. Icons with the
                // same file name share one local file.
                String sdPath = mActivity.getExternalFilesDir("resource").getPath() + "/" + getTrip().getMyTripModelId();

                String filename = url.substring(url.lastIndexOf("/") + 1);

                String finalPath = sdPath + "/" + filename;

                boolean isExists = FileUtils.isFileExists(finalPath);
                if (!isExists) { //没有下载
                    // Non-HTTP URLs are never downloaded and keep the default icon.
                    if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                        needSetMarkerMap.put(marker, url);
                        if (!downloadedUrls.contains(url)) {
                            downloadedUrls.add(url);
                            ThreadUtils.getCachedPool().execute(() -> downloadGif(url, sdPath, filename));
                        }
                    }
                    // Placeholder until the file exists on disk.
                    descriptors.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.trace_mission_undone)));
                    return descriptors;
                } else {

                    if (finalPath.toLowerCase().endsWith(".gif")) {
                        // Returns cached frames when available. Otherwise decodes on a new thread,
                        // updates the marker once frames are cached, and returns null for now.
                        ArrayList<BitmapDescriptor> bitmapDescriptors = mGifCache.get(finalPath);
                        if (bitmapDescriptors != null) {
                            return bitmapDescriptors;
                        } else {//其他线程去异步解析gif
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    transferGif(finalPath);

                                    if (mGifCache.containsKey(finalPath)) {
                                        markerIconUpdate(marker);
                                    }
                                }
                            };
                            thread.start();
                            return null;
                        }
                    }

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Reads only the dimensions without allocating pixel memory.
                    options.inJustDecodeBounds = true;

                    BitmapFactory.decodeFile(finalPath, options);

                    int rowHegight = options.outHeight;
                    int rowWidth = options.outWidth;

                    int size = Math.max(mLocationTaskBean.getSize(), 40);
                    if (isEnlarge) {
                        size = size + 10;
                    }

                    int finalScale = DensityUtil.dp2px(getContext(), size);

                    // Example: 300x200 image, target 120px (40dp at density 3): round(2.5) = 3 and
                    // round(1.67) = 2 give 3. The decoder may round this down to a power of two.
                    int insampleSize = 1;
                    if (rowHegight > finalScale || rowWidth > finalScale) {
                        int heightRadio = Math.round(rowHegight / ((float) finalScale));
                        int widthRadio = Math.round(rowWidth / ((float) finalScale));

                        insampleSize = Math.max(heightRadio, widthRadio);
                    }

                    options.inSampleSize = insampleSize;

                    options.inJustDecodeBounds = false;

                    Bitmap bitmap = BitmapFactory.decodeFile(finalPath, options);

                    descriptors.add(BitmapDescriptorFactory.fromBitmap(bitmap));

                    return descriptors;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            descriptors.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.trace_mission_undone)));
            return descriptors;
        }

        // 下载资源
        private void downloadGif(String url, String dir, String name) {
            DownloadManager3.getInstance().download(url, dir, name, new DownloadManager3.DownloadCallback() {
                @Override
                public void onDownloading(int progress) {

                }

                @Override
                public void onDownloadSuccess(File file) {
                    // The callback may arrive off the main thread; marker updates are posted to
                    // the map view's thread.
                    mapView.post(() -> {
                        Iterator<Map.Entry<Marker, String>> iterator = needSetMarkerMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<Marker, String> entry = iterator.next();
                            // 只保留地址尾(aa.png)和文件名(aa.png)一样的Marker就可以了
                            if ((entry.getValue().substring(entry.getValue().lastIndexOf("/") + 1))
                                    .equals(file.getName())) {
                                Object owner = entry.getKey().getObject();
                                LocationTaskesMarker ownerMarker = owner instanceof LocationTaskesMarker ? (LocationTaskesMarker) owner : LocationTaskesMarker.this;
                                ownerMarker.markerIconUpdate(entry.getKey());
                                iterator.remove();
                            }
                        }
                    });
                }

                @Override
                public void onDownloadFailed(Exception e) {

                }
            });
        }

        // 获取GIF资源
        private void transferGif(String url) {
            if (getContext() == null) {
                return;
            }
            if (url.toLowerCase().endsWith(".gif")) {
                byte[] gifByte = null;

                // get() below blocks until Glide finishes loading, so this method must not run on
                // the UI thread; any load failure leaves gifByte null and nothing is cached.
                Future<byte[]> _f = Glide.with(getContext())
                        .as(byte[].class)
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .submit(100, 100);
                try {
                    gifByte = _f.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (gifByte == null) {
                    return;
                }
                Bitmap bitmap = null;
                GifBitmapProvider bitmapProvider = new GifBitmapProvider(Glide.get(getContext()).getBitmapPool());
                StandardGifDecoder provider = new StandardGifDecoder(bitmapProvider);
                provider.read(gifByte);
                provider.advance();
                // Integer arithmetic truncates: a value of 500 gives 500 * 60 / 1000 = 30.
                mPeriod = provider.getNextDelay() * 60 / 1000;
                ArrayList<BitmapDescriptor> bitmapDescriptors = new ArrayList<>();
                for (int i = 0; i < provider.getFrameCount(); i++) {
                    bitmap = provider.getNextFrame();

                    if (bitmap != null) {
                        int height = bitmap.getHeight();
                        int width = bitmap.getWidth();
                        // Icons are at least 40 dp wide; with 40 dp at density 2 (80 px) and a 100
                        // px frame, scaleSize is 0.8.
                        int size = Math.max(mLocationTaskBean.getSize(), 40);
                        float scaleSize = (DensityUtil.dp2px(getContext(), size)) / (float) width;
                        if (scaleSize != 1) {
                            // 缩放帧
                            Matrix matrix = new Matrix();
                            // Both axes use the same factor, so the frame keeps its aspect ratio.
                            matrix.postScale(scaleSize, scaleSize); //长和宽放大缩小的比例
                            Bitmap currentFrame = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
                            // The unscaled frame is recycled once the scaled copy exists.
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                            bitmapDescriptors.add(BitmapDescriptorFactory.fromBitmap(currentFrame));
                        } else {
                            bitmapDescriptors.add(BitmapDescriptorFactory.fromBitmap(bitmap));
                        }

                    }
                    provider.advance();
                }
                // Frames that came back null are skipped, so the cached list can be shorter than
                // the number of loop passes.
                mGifCache.put(url, bitmapDescriptors);
            }
        }

        /**
         * 更新点位任务
         */
        void updateLocationTasks(LocationTaskBean task) {
            mLocationTaskBean = task;
            mLatLng = new LatLng(mLocationTaskBean.getLaititude(), mLocationTaskBean.getLongtitude());
        }

        void addMarker() {
            // The marker starts hidden; startDropDownMarker makes it visible.
            mMarker = aMap.addMarker(new MarkerOptions()
                    .position(mLatLng)
                    .infoWindowEnable(false)
                    .visible(false)
                    .title(mLocationTaskBean.getLocationDesc()));
            if (mLocationTaskBean.isAnchorCenter()) {
                mMarker.setAnchor(0.5f, 0.5f);
            }
            // One descriptor sets a static icon; several play as a frame animation with mPeriod.
            ArrayList<BitmapDescriptor> des = getMarkerBitmap(mMarker, false);
            if (des != null) {
                if (des.size() == 1) {
                    mMarker.setIcon(des.get(0));
                } else {
                    mMarker.setIcons(des);
                    mMarker.setPeriod(mPeriod);
                }
            }
            // Lets click handlers map a Marker back to its LocationTaskesMarker.
            mMarker.setObject(this);
            // Draw order: tasks with a trace start time (14) sit above other open tasks (12),
            // which sit above finished ones (10).
            if (mLocationTaskBean.isFinished()) {
                mMarker.setZIndex(10);
            } else {
                if (mLocationTaskBean.getTraceStartTime() != 0) {
                    mMarker.setZIndex(14);
                } else {
                    mMarker.setZIndex(12);
                }
            }
        }

        void markerIconUpdate(Marker marker) {
            if (marker == null) {
                addMarker();
            }
            ArrayList<BitmapDescriptor> des = getMarkerBitmap(marker, false);
            if (des != null) {
                if (des.size() == 1) {
                    marker.setIcon(des.get(0));
                } else {
                    marker.setIcons(des);
                    marker.setPeriod(mPeriod);
                }
            }
            if (mLocationTaskBean.isFinished()) {
                marker.setZIndex(10);
            } else {
                if (mLocationTaskBean.getTraceStartTime() != 0) {
                    marker.setZIndex(14);
                } else {
                    marker.setZIndex(12);
                }
            }
        }

        void startDropDownMarker(long delayMillis) {
            // In trace type 2 this method never shows markers.
            if (traceType == 2) {
                return;
            }
            // Requires mMarker to be non-null; the drop animation runs only the first time, later
            // calls just show the marker.
            if (!mMarker.isVisible()) {
                if (mAnimationShowed) {
                    mMarker.setVisible(true);
                } else {
                    mapView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dropNewLocation();
                        }
                    }, delayMillis);
                }
            }
        }

        void removeMarker() {
            if (mMarker == null) {
                return;
            }
            mMarker.remove();
            // Cleared so isVisible() reports false and onMarkerSelect() builds a new marker.
            mMarker = null;
        }

        boolean isVisible() {
            if (mMarker == null) {
                return false;
            }
            return mMarker.isVisible();
        }

        void onMarkerSelect(boolean isSelected) {
            if (mMarker == null) {
                addMarker();
            }
            ArrayList<BitmapDescriptor> des = getMarkerBitmap(mMarker, isSelected);
            if (des != null) {
                if (des.size() == 1) {
                    mMarker.setIcon(des.get(0));
                } else {
                    mMarker.setIcons(des);
                    mMarker.setPeriod(mPeriod);
                }
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof LocationTaskesMarker) {
                LocationTaskesMarker otherMarker = (LocationTaskesMarker) obj;
                return mLocationTaskBean.equals(otherMarker.mLocationTaskBean);
            } else {
                return super.equals(obj);
            }
        }
}


    /**
     * Trigger modes 0 and 1 open the task card or the task list. Modes 2 and 3 go to
     * onLocationSelected. Content modes outside 0–3 do nothing further.
     */
    private void onMarkerClick(Marker marker, LocationTaskesMarker locationTaskeMarker, LocationTaskBean locationTaskBean) {
        locationTaskeMarker.onMarkerSelect(true);

        mSelectedLocationTaskesMarker = locationTaskeMarker;

        if (locationTaskBean.getTriggerMode() == 0
                || locationTaskBean.getTriggerMode() == 1) {
            if (!locationTaskBean.isFinished()) {
                startSelectedMarkerAnimation(locationTaskeMarker);
            }
        } else if (locationTaskBean.getTriggerMode() == 2
                || locationTaskBean.getTriggerMode() == 3) {
            // Clearing the id here means repeat clicks on mode 2/3 markers never return early
            // below.
            markerSelectId = "";
            if (mScaleMarker != null) {
                mScaleMarker.setVisible(false);
            }
        }

        if (locationTaskBean.isFinished()) {
            // Finished tasks play no sound. A repeat click on the same unfinished marker returns
            // here without sound 6.
            markerSelectId = String.valueOf(marker.getId());
        } else {
            if (markerSelectId.equals(marker.getId())) {
                return;
            } else {
                SoundManager.getInstance(mActivity).playSound(6);
                markerSelectId = marker.getId();
            }

        }

        if (locationTaskBean.getTriggerMode() == 0
                || locationTaskBean.getTriggerMode() == 1) {

            if (locationTaskBean.isFinished()) {
                GrabTraceActivity.setCurrentLocationTask(locationTaskBean);
                //打开任务列表
                if (mFragmentAppearListener != null) {
                    // Returns only when a listener exists. Otherwise it falls through to the card
                    // handling.
                    mFragmentAppearListener.requestAppear("grab_trace_task_list", true, true);
                    return;
                }
            }

            if (tasks_layer.getVisibility() != View.VISIBLE
                    ||
                    location_taskes_pager.getVisibility() != View.VISIBLE) {
                showOrHideTaskLayer(true, true);
                location_taskes_pager.setVisibility(View.VISIBLE);
            }


            // LocationTaskesMarker does not override equals, so this finds the exact same wrapper
            // instance.
            int index = mCanDoCardLocationTaskBeans.indexOf(locationTaskeMarker);
            if (index != -1) {
                location_taskes_pager.setCurrentItem(index, true);
                if (mPagerAdapter != null) {
                    mPagerAdapter.setCurrentLocationTaskBean(locationTaskBean);
                }
            } else {
                GrabTraceActivity.setCurrentLocationTask(locationTaskBean);
                //打开任务列表
                if (mFragmentAppearListener != null) {
                    mFragmentAppearListener.requestAppear("grab_trace_task_list", true, true);
                }
            }
        } else if (locationTaskBean.getTriggerMode() == 2
                || locationTaskBean.getTriggerMode() == 3) {
            if (locationTaskBean.getContentMode() == 0
                    || locationTaskBean.getContentMode() == 1) {
                if (locationTaskBean.isFinished()) {
                    GrabTraceActivity.setCurrentLocationTask(locationTaskBean);
                    //打开任务列表
                    if (mFragmentAppearListener != null) {
                        mFragmentAppearListener.requestAppear("grab_trace_task_list", true, true);
                        return;
                    }
                }
                onLocationSelected(locationTaskBean);
            } else if (locationTaskBean.getContentMode() == 2
                    || locationTaskBean.getContentMode() == 3) {
                onLocationSelected(locationTaskBean);
            }
        }

    }

    private class AutoReceiveLocationTimer {

        private final ScheduledExecutorService executorService;
        private final Runnable runnable;
        private final long interval;

        private volatile boolean isPaused;

        private boolean isRunning;

        /**
         * 创建自动领取定时器
         *
         * @param interval 自动领取的时间间隔,单位是毫秒
         */
        public AutoReceiveLocationTimer(long interval) {
            this.interval = interval;
            this.executorService = Executors.newSingleThreadScheduledExecutor();
            isRunning = false;
            // Runs on the executor's own thread, so isPaused is volatile to make pause() from
            // another thread visible here; a paused timer keeps firing but does nothing.
            this.runnable = () -> {
                if (isPaused) {
                    return; // 如果定时器被暂停，直接返回
                }

                Fragment currentFragment = GrabTraceActivity.getCurrentFragment();
                if (currentFragment != null) {
                    String fragmentTag = currentFragment.getTag();
                    if ("grab_trace_task_list".equalsIgnoreCase(fragmentTag)
                            || "grab_task_trace_detail".equalsIgnoreCase(fragmentTag)
                            || "task_grab_trace_history".equalsIgnoreCase(fragmentTag)) {
                        // destroy() shuts the executor down from inside its own task, so this
                        // periodic task is not scheduled again after the current run.
                        destroy(); // 如果当前页面是任务列表、详情或历史，自毁定时器
                        return;
                    } else {
                        processOnUiThread();
                    }
                } else {
                    processOnUiThread();
                }
            };
        }

        // 在主线程处理领取任务
        private void processOnUiThread() {
            ThreadUtils.runOnUiThread(() -> {
                if (!isPaused) {
                    processLocationTasks();
                }
            });
        }

        // 获取位置坐标
        private LatLng getLatLng(LocationTaskBean _bean) {
            // A non-zero V coordinate takes precedence over the plain one; 0 counts as unset, so a
            // task whose V value is exactly 0 falls back to the plain coordinate.
            double _lat = _bean.getVLatitude() != 0 ? _bean.getVLatitude() : _bean.getLaititude();
            double _lng = _bean.getVLongitude() != 0 ? _bean.getVLongitude() : _bean.getLongtitude();
            return new LatLng(_lat, _lng);
        }

        // 处理领取任务
        private void processLocationTasks() {
            for (LocationTaskesMarker marker : mCanDoLocationTaskBeans) {
                LocationTaskBean _bean = marker.mLocationTaskBean;
                if ((_bean.getTriggerMode() == 3) && !(_bean.isFinished())) {
                    if (BundleStore.getInstance().realLocationLimited) {
                        if (_bean.isGps()) { // 如果是GPS任务
                            if (canStartLocation(getLatLng(_bean), _bean.workRange)) {
                                // The contains checks keep the auto-receive list free of
                                // duplicates across repeated ticks; tasks that no longer qualify
                                // are dropped on the same tick.
                                if (!mAutoReceiveLocationTaskBeans.contains(marker)) {
                                    mAutoReceiveLocationTaskBeans.add(marker);
                                }
                            } else {
                                mAutoReceiveLocationTaskBeans.remove(marker);
                            }
                        } else {
                            if (!mAutoReceiveLocationTaskBeans.contains(marker)) {
                                mAutoReceiveLocationTaskBeans.add(marker);
                            }
                        }
                    } else {
                        if (!mAutoReceiveLocationTaskBeans.contains(marker)) {
                            mAutoReceiveLocationTaskBeans.add(marker);
                        }
                    }
                } else {
                    mAutoReceiveLocationTaskBeans.remove(marker);
                }
            }
            // 排序并自动领取最先执行的任务
            if (mAutoReceiveLocationTaskBeans.size() > 0) {
                // Ascending seq, so the task with the smallest seq is triggered; only one task is
                // triggered per timer, since destroy() follows at once.
                mAutoReceiveLocationTaskBeans.sort(new Comparator<LocationTaskesMarker>() {
                    @Override
                    public int compare(LocationTaskesMarker o1, LocationTaskesMarker o2) {
                        return Integer.compare(o1.mLocationTaskBean.getSeq(), o2.mLocationTaskBean.getSeq());
                    }
                });
                autoTriggerPoint(mAutoReceiveLocationTaskBeans.get(0).mMarker);
                // 任务开始领取后，毁灭当前定时器
                destroy();
            }
        }

        /**
         * 启动定时器
         */
        public void start() {
            // 定时检测
            isPaused = false;
            isRunning = true;
            // First check after 500 ms, then every interval ms at a fixed rate.
            executorService.scheduleAtFixedRate(runnable, 500, interval, TimeUnit.MILLISECONDS);
        }

        /**
         * 暂停定时器
         */
        public void pause() {
            isPaused = true;
        }



        /**
         * 销毁定时器
         */
        public void destroy() {
            isPaused = true;
            isRunning = false;
            executorService.shutdown();
            mAutoReceiveLocationTaskBeans.clear();
            autoReceiveLocationTimer = null;
        }
    }

    private class TriggerTrapCountTimer extends CountDownTimer {
        TextView countTv;
        Marker marker;
        Circle circle;

        public TriggerTrapCountTimer(long millisInFuture, long countDownInterval, TextView _countTv, Circle _circle, Marker _marker) {
            super(millisInFuture, countDownInterval);
            countTv = _countTv;
            circle = _circle;
            marker = _marker;
        }

        @Override
        public void onFinish() {
            // The countdown ends by hiding the count view and removing the circle and marker from
            // the map.
            triggerTrapCountTv.setVisibility(View.GONE);
            circle.remove();
            marker.remove();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds remaining, truncated: 2999 ms shows "2".
            countTv.setText(String.valueOf(millisUntilFinished / 1000));
            if (soundPoolUtil != null) {
                soundPoolUtil.play();
            }
            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
            alphaAnimation.setDuration(1000);
            countTv.startAnimation(alphaAnimation);
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 2, 0.5f, 2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(1000);
            countTv.startAnimation(scaleAnimation);


        }
    }

    private List<LocationTaskesMarker> mAutoReceiveLocationTaskBeans = new ArrayList<>();
}
