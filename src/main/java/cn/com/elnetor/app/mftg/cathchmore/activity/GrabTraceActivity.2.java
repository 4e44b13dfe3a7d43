package cn.com.elnetor.app.mftg.cathchmore.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.cathchmore.ble.BleRssiDevice;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabNetWorkDialog;
import cn.com.elnetor.app.mftg.cathchmore.funbase.Beacon;
import cn.com.elnetor.app.mftg.cathchmore.funbase.FugitibeIbeaconBean;
import cn.com.elnetor.app.mftg.util.AppConstants;
import cn.com.elnetor.app.mftg.util.BoundedQueue;
import cn.com.elnetor.app.mftg.view.dialog.NetWorkTrackerDialog;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;
import app.net.RequestHelper;
import receiver.NetChangeListener;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.qiniu.droid.rtc.QNClientEventListener;
import com.qiniu.droid.rtc.QNNetworkQualityListener;
import com.qiniu.droid.rtc.QNPublishResultCallback;
import com.qiniu.droid.rtc.QNRTCEventListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GrabTraceActivity extends BaseActivity
        implements AMapLocationListener,
        OnFragmentAppearListener,
        OnTaskSelectListener,
        OnTaskDetailListener,
        OnMapFragmentListener,
        OnRequestClueInfoListener,
        OnCompassFragmentListener,
        View.OnClickListener,
        Utils.OnAppStatusChangedListener,
        NetChangeListener {
    /**
     * Static, so the map is shared by every instance and outlives the activity.
     */
    public static Map<String, FugitibeIbeaconBean> fugitibeIbeaconBeanMap = new HashMap<>();
    private int traceType = 0;

    private double mRssi;
    private String macAddress;
    private BoundedQueue<Integer> lqueue; //存入Rssi的绝对值,用于求平均值
    private int batter;

    private final Ble<BleRssiDevice> ble = Ble.getInstance();

    private GrabNetWorkDialog netWorkDialog;

    private TextView rssiTv;
    private GrabInterceptDialog interceptDialog;
    private NetWorkTrackerDialog netWorkTrackerDialog;
    private long startScanedTime;

    private Runnable noNetRunnable = new Runnable() {
        @Override
        public void run() {
            // Only trace types 1 and 2 show a dialog; any other value does nothing.
            if (traceType == 1) {
                if (netWorkDialog == null) {
                    netWorkDialog = new GrabNetWorkDialog(GrabTraceActivity.this);
                }
                if (!netWorkDialog.isShowing()) {
                    netWorkDialog.show();
                }
                // Consuming Back keeps the dialog open until the user acts on it; the listener is
                // set again on every run.
                netWorkDialog.setOnKeyListener((dialog1, keyCode, event) -> {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                });
            } else if (traceType == 2) {
                // The intercept dialog is dropped only if it is showing; the network dialog then
                // takes its place.
                if (interceptDialog != null) {
                    if (interceptDialog.isShowing()) {
                        interceptDialog.dismiss();
                        interceptDialog = null;
                    }
                }
                if (netWorkTrackerDialog == null) {
                    netWorkTrackerDialog = new NetWorkTrackerDialog(GrabTraceActivity.this, new NetWorkTrackerDialog.OnCheckNetListener() {
                        @Override
                        public void OnCheckNetClick() {
                            // Dismiss before checking so the reused dialog can be shown again by
                            // the next run.
                            netWorkTrackerDialog.dismiss();
                            checkNetWork();
                        }
                    });
                }
                if (!netWorkTrackerDialog.isShowing()) {
                    netWorkTrackerDialog.show();
                }
                netWorkTrackerDialog.setOnKeyListener((dialog1, keyCode, event) -> {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                });
            }

        }
    };

    private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<>();

    private BleScanCallback<BleRssiDevice> scanCallback = new BleScanCallback<BleRssiDevice>() {

        @Override
        public void onScanFailed(int assigned) {
            super.onScanFailed(assigned);
            LogUtils.e("RoomActivity", "onScanFailed: " + assigned);
            RequestHelper.baseUrl.equalsIgnoreCase("https://dev.example/");
            // Any other failure code is only logged.
            if (assigned == 2000) {//初始化失败
                XToastUtil.showTraceTextLongToast(GrabTraceActivity.this, getString(R.string.bluetooth_search_fail));
                LogUtils.e("手环搜索", "蓝牙搜索服务初始化失败");
            } else if (assigned == 2006) {//无位置权限
                XToastUtil.showTraceTextLongToast(GrabTraceActivity.this, getString(R.string.pls_open_bluetooth));
                LogUtils.e("手环搜索", "无位置权限");
            }
        }


        @Override
        public void onStop() {
            super.onStop();
            LogUtils.e("onStop: ");

            // Runs searchIbeRunnable 5 seconds after every scan stop.
            searchIbeHandler.postDelayed(searchIbeRunnable, 5_000L);
        }

        @Override
        public void onLeScan(BleRssiDevice device, int rssi, byte[] scanRecord) {
            // Holds the library's locker so the shared static map and queue are not read while
            // other code holding the same lock changes them.
            synchronized (ble.getLocker()) {
                if (fugitibeIbeaconBeanMap == null || fugitibeIbeaconBeanMap.size() == 0) {
                    return;
                }
                //判断集合中当前MAC地址是否存在,不存在就结束
                if (fugitibeIbeaconBeanMap.containsKey(device.getBleAddress().toUpperCase())) {

                    if (traceType == 1) {
                        SPUtils.getInstance("noOpenIbeacon").put("noOpenIbeacon", true);//对键值对进行储存

                    }
                    FugitibeIbeaconBean fugitibeIbeaconBean = fugitibeIbeaconBeanMap.get(device.getBleAddress().toUpperCase());
                    // Every address in the map feeds the same queue, so the average spans all of
                    // them, not only macAddress.
                    lqueue.offer(Math.abs(rssi));

                    double averRssi = 0;
                    for (Integer rssis : lqueue.getQueue()) {
                        averRssi += rssis;
                    }
                    // Average of the absolute RSSI values in the queue, e.g. 60, 70 and 80 give
                    // 70.00.
                    averRssi = averRssi / lqueue.size();

                    rssiTv.setText(String.format("%.2f", averRssi));

                    if (device.getBleAddress().equalsIgnoreCase(macAddress)) {
                        try {
                            Beacon beacon = new Beacon(scanRecord);
                            String str = "" + beacon;
                            str = str.substring(str.indexOf(":") + 1, str.indexOf("postParse")).trim();

                            if (str.contains("160318")) {
                                // 从广播数据中解析电量
                                String subStr = str.substring(str.indexOf("0318") + 4);
                                // Battery is two hex characters at offsets 26 to 27 after "0318",
                                // so "5A" gives 90; a shorter string or non-hex text throws and is
                                // caught below.
                                batter = Integer.parseInt(subStr.substring(26, 28), 16);
                            }
                            mRssi = rssi;
                            //判断MAC地址在之前是否被扫描到过
                            long setTime = fugitibeIbeaconBean.getStartScanedTime();
                            long surplusTime = TimeUtils.getNowMills() - setTime;
                            if (setTime != 0 && ((surplusTime) > AppConstants.timeoutMillis)) {
                                //上传ibeacon信息
                                uploadIbeaconInfo(3);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // containsKey can still yield a null value if null was stored under the key.
                    if (fugitibeIbeaconBean != null) {
                        // The cast truncates, so an average of 70.67 is stored as 70.
                        fugitibeIbeaconBean.setRssi((int) averRssi);
                        fugitibeIbeaconBean.setStartScanedTime(TimeUtils.getNowMills());
                    }
                }
            }
        }
    };
    private BroadcastReceiver bluetoothReceiver;
    private Handler jammerHandler;
    private BroadcastReceiver locationChangeBroadcastReceiver;
    private QNRTCEventListener qnrtcEventListener;
    private final QNPublishResultCallback mPublishResultCallback;
    private final QNClientEventListener mClientEventListener;
    private final QNNetworkQualityListener mNetworkQualityListener;
    private Handler speakHandle;
    private Handler dangerLevelHandler;
    private Handler voiceHandler;

    private Handler gameBorderProgressHandler;
    private Handler radarHandler;
    @SuppressLint("HandlerLeak")
    private Handler mActivityHandler;
    private Handler showTrackHandler;
    private int secondsRemaining;
    private Runnable countdownRunnable;
    private int totalMill;
    private int mill;
    Handler searchIbeHandler = new Handler();
    Runnable searchIbeRunnable;
    private Runnable showTrackIbeacon;

    public interface MyTouchListener {
        public boolean onTouchEvent(MotionEvent event);
    }

}
