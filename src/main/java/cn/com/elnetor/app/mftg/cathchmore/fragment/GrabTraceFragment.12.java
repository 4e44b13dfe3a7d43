package cn.com.elnetor.app.mftg.cathchmore.fragment;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.DownloadManager3;
import cn.com.elnetor.app.mftg.util.SoundPlayer;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnLocationSelectListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import store.BundleStore;

/**
 * 抓捕任务追踪地图
 */
public class GrabTraceFragment extends BaseGameFragment implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, OnLocationSelectListener, OnCompassFragmentListener {
    private MapView mapView;
    private AMap aMap;
    private int traceType;
    private LocationTaskesMarker mSelectedLocationTaskesMarker;

    private SoundPlayer soundPoolUtil;

    private TextView triggerTrapCountTv;

    private AutoReceiveLocationTimer autoReceiveLocationTimer; //自动领取任务定时检测器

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
                        processLocationTasks();
                    }
                } else {
                    processLocationTasks();
                }
            };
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

    private class LocationTaskPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Guards against a page index past the card list, which can be shorter than the pager.
            if (position >= mCanDoCardLocationTaskBeans.size()) {
                return;
            }
            LocationTaskesMarker _locationTaskesMarker = mCanDoCardLocationTaskBeans.get(position);
            // equals compares task beans, so selecting the page of the task already selected does
            // not re-run the click handling.
            if (!_locationTaskesMarker.equals(mSelectedLocationTaskesMarker)) {
                onMarkerClick(_locationTaskesMarker.mMarker);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    public class LocationTaskesMarker {
        LatLng mLatLng;
        public LocationTaskBean mLocationTaskBean;
        Marker mMarker;
        boolean mAnimationShowed;

        Map<String, ArrayList<BitmapDescriptor>> mGifCache = new HashMap<>();
        int mPeriod = 300;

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
                                markerIconUpdate(entry.getKey());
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

    private List<LocationTaskesMarker> mCanDoLocationTaskBeans = new ArrayList<>();

    /**
     * Indexed by ViewPager page position.
     */
    private List<LocationTaskesMarker> mCanDoCardLocationTaskBeans = new ArrayList<>();

    private List<LocationTaskesMarker> mAutoReceiveLocationTaskBeans = new ArrayList<>();
    /**
     * Markers still waiting for their icon download, keyed to the icon URL.
     */
    private Map<Marker, String> needSetMarkerMap = new HashMap<>();
}
