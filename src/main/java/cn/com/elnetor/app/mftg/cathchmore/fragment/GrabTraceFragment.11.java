package cn.com.elnetor.app.mftg.cathchmore.fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import androidx.viewpager.widget.ViewPager;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.mftg.cathchmore.adapter.GrabTracePageViewAdapter;
import cn.com.elnetor.app.mftg.funbase.FugitivesTrackerMarkersEvent;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.view.game.FullLocationTasksTrackView;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnLocationSelectListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.net.RequestHelper;

/**
 * Map screen for a trace game: draws location-task markers and safe-area circles, and moves
 * between the task-card pager, the compass view and the task list.
 */
public class GrabTraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, OnLocationSelectListener, OnCompassFragmentListener {

    private AMap aMap;
    private TripBean mTrip;
    private FullLocationTasksTrackView pager_touch;
    private RelativeLayout tasks_layer;
    private ViewPager location_taskes_pager;

    private Marker taskMarker;

    private LatLng myGPSLocation;
    private GrabTracePageViewAdapter mPagerAdapter;
    private String fillColor;

    private TaskBean mTaskBean;

    private Marker mScaleMarker;
    private LocationTaskesMarker mSelectedLocationTaskesMarker;

    /**
     * One circle per location-task id. Once present, a circle is never redrawn, so later changes
     * to a task's range or position are not shown.
     */
    private Map<Long, Circle> safeAreaCircleList = new ConcurrentHashMap<>();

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
     * Empty means no unfinished marker is selected, so the next click on any marker counts as new.
     */
    private String markerSelectId = "";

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

    private boolean isNeedAnimation;

    private List<LocationTaskesMarker> mVisibleLocationMarkers = new ArrayList<>();
    private List<LocationTaskesMarker> mCanDoCardLocationTaskBeans = new ArrayList<>();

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
                            ThreadUtils.getCachedPool().execute(() -> downloadMarkerImage(url, sdPath, filename));
                        }
                    }
                    // Placeholder until the file exists on disk.
                    descriptors.add(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.trace_mission_undone)));
                    return descriptors;
                } else {

                    if (finalPath.toLowerCase().endsWith(".gif")) {
                        // Returns cached frames when available. Otherwise decodes on a new thread,
                        // updates the marker afterwards, and returns null for now.
                        ArrayList<BitmapDescriptor> bitmapDescriptors = mGifCache.get(finalPath);
                        if (bitmapDescriptors != null) {
                            return bitmapDescriptors;
                        } else {//其他线程去异步解析gif
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    transferGif(finalPath);

                                    markerIconUpdate(marker);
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
            // Finished tasks are not tracked. A repeat click on the same unfinished marker returns
            // here without tracking event 6.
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

}
