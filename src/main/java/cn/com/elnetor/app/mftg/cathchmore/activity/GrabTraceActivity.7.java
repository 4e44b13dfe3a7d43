package cn.com.elnetor.app.mftg.cathchmore.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.net.RequestCallback;
import app.net.RequestHelper;
import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.activity.BaseActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.cathchmore.ble.BleRssiDevice;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.dialog.GrabTrackerPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceTaskDetailFragment;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabBreakRuleEvent;
import cn.com.elnetor.app.mftg.funbase.EquipBean;
import cn.com.elnetor.app.mftg.funbase.MessageBaseBean;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TraceEquipBean;
import cn.com.elnetor.app.mftg.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.funbase.UserLocalData;
import cn.com.elnetor.app.mftg.service.LocationService;
import cn.com.elnetor.app.mftg.service.Utils;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.SoundPlayer2;
import cn.com.elnetor.app.mftg.view.dialog.GrabEquipTraceDialog;
import cn.com.elnetor.app.mftg.view.dialog.SkillPropsDialog;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import receiver.NetChangeListener;
import service.ServiceController;

public class GrabTraceActivity extends BaseActivity implements AMapLocationListener, OnFragmentAppearListener, OnTaskSelectListener, OnTaskDetailListener, OnMapFragmentListener, OnRequestClueInfoListener, OnCompassFragmentListener, View.OnClickListener, com.blankj.utilcode.util.Utils.OnAppStatusChangedListener, NetChangeListener {

    /**
     * Static, so the current fragment, mTrip and myTeam are shared by every instance of this
     * activity and outlive any single one.
     */
    @SuppressLint("StaticFieldLeak")
    private static BaseGameFragment currentFragment;
    public static boolean isCatchLockerFugitive = false;//是否抓藏匿者

    @SuppressLint("HandlerLeak")
    private Handler mActivityHandler;//处理activity中消息
    private List<MessageBaseBean> messageList;//保存消息点链表

    //抓藏匿者/贼相关
    private int traceType = 0; //抓贼模式类型 0:抓贼模式  1：抓藏匿者  2:抓贼者
    /**
     * Last iBeacon status uploaded. It starts at 0 and changes only in uploadIbeaconInfo.
     */
    private int uploadIbeaconFlag;
    private GrabEquipTraceDialog equipNewdialog;

    /**
     * -1 means no tracker is locked.
     */
    private long lockTrackerId = -1; //抓贼者

    private GrabInterceptDialog interceptDialog;
    private GrabPersonEscapeOrInterceptDialog personEscapeOrInterceptDialog;


   private GrabTrackerPersonEscapeOrInterceptDialog trackerPersonEscapeOrInterceptDialog;

    private SkillPropsDialog skillPropsDialog;

    private String macAddress;
    private int batter;
    private double mRssi;
    private boolean isOfflineSuccess;
    private final Ble<BleRssiDevice> ble = Ble.getInstance();

    private TextView infect_tracker_num_tv;
    private TextView infect_fugitive_num_tv;
    private TextView tracker_num_tv;
    private TextView tracker_tv1;
    private TraceTeamTripSummary myTraceTeamTrip = null;

    Handler searchIbeHandler = new Handler();
    Runnable searchIbeRunnable;



    private static TripBean mTrip;
    private static TeamInfoBean myTeam;

    /**
     * 显示任务背包装备
     */
    private void showTaskEquipTip(final MessageTeamBean bean) {
        if (bean.getActiondata() == null) return;
        // Only equip and equipuse actions lead to an equipment lookup; all others return here.
        if (!bean.getAction().equals("equip") && !bean.getAction().equals("equipuse"))
            return;
        long compoundid = 0;
        // The first entry of getids takes priority over compoundid. A result of 0 means no
        // equipment to look up.
        if (bean.getActiondata().getids != null && bean.getActiondata().getids.size() != 0) {
            compoundid = bean.getActiondata().getids.get(0);
        } else if (bean.getActiondata().compoundid != 0) {
            compoundid = bean.getActiondata().compoundid;
        }
        if (compoundid == 0 || mTrip == null || myTeam == null) return;
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onRequest(String api, boolean isAsync, boolean isCache) {

            }

            @Override
            public void onSuccess(String api, String data, int status) {
                EquipBean equipBean = TasktourApplication.getGson().fromJson(api, EquipBean.class);
                showEquipIcon(bean, equipBean);
            }

            @Override
            public void onBadNetwork(String requestApi) {

            }

            @Override
            public void onError(String api, String message, int status) {

            }
        };
        // The current fragment is refreshed before the request, except on the task detail page.
        if (currentFragment != null && !(currentFragment instanceof GrabTraceTaskDetailFragment)) {
            currentFragment.refreshData();
        }
        RequestHelper.getInstance().getTeamEquip(mTrip, myTeam, compoundid, callback);
    }

    private void showTaskIcon(TraceEquipBean.DataBean equipBean) {
        if (equipBean == null) return;
        // mTrip must be set before this call, since its play model and model id go to the dialog.
        equipNewdialog = new GrabEquipTraceDialog(this, equipBean, traceType, mTrip.getTracePlayModelType(), mTrip.getMyTripModelId());
        equipNewdialog.setOnCancelListener(dialog -> {
        });
        equipNewdialog.setOnEquipItemClickListener(new GrabEquipTraceDialog.OnEquipItemClickListener() {
            @Override
            public void OnEquipItemClick(String title) {
            }
        });
        equipNewdialog.show();
        showLimitDialog();
    }

    private void syncAndShowExchangeEquipTip(final MessageTeamBean bean) {
        showTipViews(bean);
    }

    //task answer 需要显示的信息
    private void showTaskSyncAnswerTip(UserLocalData localData) {
        // Story answers produce no toast.
        if ("STORY".equalsIgnoreCase(localData.getType())) return;
        String msg = localData.getTasktitle();
        if (StringUtils.isEmpty(msg)) {
            msg = getString(R.string.skip_new_task);
        }
        // Only ignore and finish wrap the title in a phrase. Other actions show the title or the
        // fallback text as it is.
        if ("ignore".equals(localData.getAction())) {
            msg = getString(R.string.skip_task, msg);
        } else if ("finish".equals(localData.getAction())) {
            msg = getString(R.string.finish_task, msg);
        }

        XToastUtil.showNormalCompleteTaskToast(this, 3, CommonUtil.getMainLandImagePath(localData.getAvater(), null, -1), localData.getAnsweruser(), msg, String.valueOf(localData.getScore()));
    }

    private void startScan() {
        try {
            // Stopping first also removes any pending search runnable, so only one scan callback
            // stays registered.
            stopScan();
            ble.startScan(scanCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopScan() {
        searchIbeHandler.removeCallbacks(searchIbeRunnable);
        if (ble.isScanning()) {
            ble.stopScan();
            ble.cancelCallback(scanCallback);
        }
    }

    //展示任务点(消息点)
    private void showTipViews(MessageBaseBean bean) {
        //如果当前点为出题状态不显示相同的点
        if (bean instanceof MessageTeamBean) {
            // A team message for the story now being asked is skipped, matched case-insensitively
            // on story id. Its actiondata must be non-null here.
            String storyViewId = getCurrentStoryId();
            if (storyViewId != null && storyViewId.equalsIgnoreCase(((MessageTeamBean) bean).getActiondata().storyId)) {
                return;
            }
        }
        if (messageList == null) {
            messageList = new ArrayList<>();
        }
        // Duplicates are found with equals, so the same bean queued twice shows once.
        if (!messageList.contains(bean)) {
            messageList.add(bean);
        }
        //排个序，把 UserLocalData 放到 MessageTeamBean 前面
        Collections.sort(messageList, new Comparator<MessageBaseBean>() {
            @Override
            public int compare(MessageBaseBean o1, MessageBaseBean o2) {
                if (o1 instanceof MessageTeamBean && o2 instanceof UserLocalData) {
                    return 1;
                } else if (o1 instanceof UserLocalData && o2 instanceof MessageTeamBean) {
                    return -1;
                }
                return 0;
            }
        });
        // At most one display message is pending at a time. Tips arriving within the 1500 ms delay
        // are shown together from the sorted list.
        if (!mActivityHandler.hasMessages(1104)) {
            mActivityHandler.sendEmptyMessageDelayed(1104, 1500);
        }
    }

    private void showTripFinishOrTripEndDialog(int type) {
        // Only this type in trace type 1 marks the trip finished. Every other pairing leaves the
        // trip unchanged.
        if (type == 10000 && traceType == 1) {
            mTrip.setFinish(true);
        }
    }


    // 状态变化时上传 iBeacon 信息，无网络或上传失败时离线保存
    private void uploadIbeaconInfo(int uploadIbeaconFlag) {
        // Uploads only when the status differs from the last one seen, so repeats of one status
        // send nothing. The field starts at 0, so a first call with status 0 is also dropped. The
        // new status is stored before the request goes out, so a failed upload is not retried
        // here; it is saved offline instead.
        if (uploadIbeaconFlag == this.uploadIbeaconFlag) return;
        this.uploadIbeaconFlag = uploadIbeaconFlag;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", UserInfoBean.getMyInfo().getId());
            jsonObject.put("tripId", getTrip().getId());
            jsonObject.put("macAddress", macAddress);
            jsonObject.put("batter", batter);
            jsonObject.put("status", uploadIbeaconFlag);
            jsonObject.put("time", TimeUtils.getNowString());
            jsonObject.put("rssi", mRssi);
            jsonObject.put("device", DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel());
            jsonObject.put("os", "Android");
            jsonObject.put("osVersion", "Android " + DeviceUtils.getSDKVersionName() + " level " + DeviceUtils.getSDKVersionCode());
            jsonObject.put("appVersion", AppUtils.getAppVersionName() + " " + AppUtils.getAppVersionCode());
            // The single record is wrapped in an array so that live uploads and offline batches go
            // to the same endpoint in the same shape.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);
            // With no network the record is only kept offline. uploadOfficeBeaconInfo sends it
            // later once the network is back.
            if (!NetworkUtils.isConnected()) {
                saveOfficeIbeaconInfo(jsonObject);
                return;
            }
            RequestHelper.getInstance().saveTraceIbeacons(jsonArray, new RequestCallback() {
                @Override
                public void onRequest(String api, boolean isAsync, boolean isCache) {

                }

                @Override
                public void onSuccess(String api, String data, int status) {
                    LogUtils.e(api);
                }

                @Override
                public void onBadNetwork(String requestApi) {
                    // Bad network and server errors both fall back to the offline copy, so a
                    // status change is kept even when this upload fails.
                    saveOfficeIbeaconInfo(jsonObject);
                }

                @Override
                public void onError(String api, String message, int status) {
                    saveOfficeIbeaconInfo(jsonObject);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void uploadOfficeBeaconInfo() {
        if (isOfflineSuccess) return;
        if (!NetworkUtils.isConnected()) return;
        // The offline key pairs trip id and user id, e.g. trip 12 and user 34 give "12_34", so
        // each trip and user has its own batch.
        String str = SPUtils.getInstance("grabOfficeBeaconInfo").getString(
                mTrip.getId() + "_" + UserInfoBean.getMyInfo().getId());
        if (!"".equals(str)) {
            try {
                // Set before the request and cleared on every outcome, this flag keeps a second
                // batch upload from starting while one is in flight.
                isOfflineSuccess = true;
                JSONArray jsonArray = new JSONArray(str);
                RequestHelper.getInstance().saveTraceIbeacons(jsonArray, new RequestCallback() {
                    @Override
                    public void onRequest(String api, boolean isAsync, boolean isCache) {

                    }

                    @Override
                    public void onSuccess(String api, String data, int status) {
                        isOfflineSuccess = false;
                        SPUtils.getInstance("grabOfficeBeaconInfo").clear();
                    }

                    @Override
                    public void onBadNetwork(String requestApi) {
                        isOfflineSuccess = false;
                    }

                    @Override
                    public void onError(String api, String message, int status) {
                        isOfflineSuccess = false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                isOfflineSuccess = false;
            }
        }
    }


    private void startLocationService() {
        getApplicationContext().startService(new Intent(this, LocationService.class));
        ServiceController.getInstance().start(this.getApplicationContext());
    }

    private void stopLocationService() {
        sendBroadcast(Utils.getStopLocationIntent());
    }

    private void stopPlayFromRawFile() {
        SoundPlayer2.stop();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void BreakRuleEvent(final GrabBreakRuleEvent event) {
        GrabBreakRuleEvent.ActiondataBean bean = event.getActiondata();
        if (myTeam == null) return;
        long tripId = mTrip.getId();
        long teamid = myTeam.getId();
        // Both counters update for any break-rule event, even one from another trip. The id checks
        // below only decide which dialogs and toasts follow.
        infect_fugitive_num_tv.setText(String.valueOf(event.getActiondata().getAllFugitiveNum()));
        infect_tracker_num_tv.setText(String.valueOf(event.getActiondata().getAllTrackerNum()));

        if (tripId == event.getTripid() && teamid == event.getTeamid()) {
            //如果是抓藏匿者模式
            if (traceType == 1) {
                // 犯规的藏匿者是自己
                if (bean.getFugitive().getUserid() == UserInfoBean.getMyInfo().getId()) {
                    //关闭技能使用的弹窗
                    if (skillPropsDialog != null && skillPropsDialog.isShowing()) {
                        skillPropsDialog.dismiss();
                        skillPropsDialog = null;
                    }
                    //清除上传位置的消息
                    if (updateLocationHandler != null) {
                        updateLocationHandler.removeMessages(1);
                    }

                    // Returns before the "no fugitives left" check below, so a repeat event while
                    // the dialog is open does not mark the trip finished from this branch.
                    if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
                        // 如果拦截弹窗已经是打开着，就不重复打开了
                        return;
                    }
                    personEscapeOrInterceptDialog = new GrabPersonEscapeOrInterceptDialog(getTrip(), getMyTeam(), this, bean.getFugitive().getUserid(), bean.getFugitive().getAvatar(), "", bean.getFugitive().getUsername(), bean.getFugitive().getOid(), "", 4, bean.getFugitive().getStatus(), bean.getAllFugitiveNum(), bean.getWinnerObj());

                    if (!personEscapeOrInterceptDialog.isShowing()) {
                        personEscapeOrInterceptDialog.show();
                    }
                    // Back is consumed so the player cannot leave the result dialog with the back
                    // key.
                    personEscapeOrInterceptDialog.setOnKeyListener((DialogInterface dialog, int keyCode, KeyEvent event1) -> {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // 这里不做任何处理
                            return true;
                        }
                        return false;
                    });
                    if (bean.getAllFugitiveNum() == 0) {
                        mTrip.setFinish(true);
                    }
                    //其他用户弹出的犯规提示
                } else {
                    // When other players break rules, a dialog appears only when the last fugitive
                    // is out and the trip ends. Otherwise a toast is enough.
                    if (bean.getAllFugitiveNum() == 0) {
                        if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
                            XToastUtil.showFigutiveBreakRuleToast(this, CommonUtil.getMainLandImagePath(bean.getFugitive().getAvatar(), null, 0), bean.getFugitive().getUsername(), bean.getFugitive().getOid());
                            return;
                        }

                        personEscapeOrInterceptDialog = new GrabPersonEscapeOrInterceptDialog(getTrip(), getMyTeam(), this, bean.getFugitive().getUserid(), bean.getFugitive().getAvatar(), "", bean.getFugitive().getUsername(), bean.getFugitive().getOid(), "", 4, bean.getFugitive().getStatus(), bean.getAllFugitiveNum(), bean.getWinnerObj());
                        if (!personEscapeOrInterceptDialog.isShowing()) {
                            personEscapeOrInterceptDialog.show();
                        }
                        personEscapeOrInterceptDialog.setOnKeyListener((DialogInterface dialog, int keyCode, KeyEvent event1) -> {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                // 这里不做任何处理
                                return true;
                            }
                            return false;
                        });

                        mTrip.setFinish(true);
                    } else {
                        XToastUtil.showFigutiveBreakRuleToast(this, CommonUtil.getMainLandImagePath(bean.getFugitive().getAvatar(), null, 0), bean.getFugitive().getUsername(), bean.getFugitive().getOid());
                    }
                }
            } else if (traceType == 2) {
                if (isCatchLockerFugitive) {
                    // Only the intercept dialog for the locked player is closed. A rule break by
                    // anyone else leaves it open.
                    if (bean.getFugitive().getUserid() == lockTrackerId) {
                        if (interceptDialog != null && interceptDialog.isShowing()) {
                            if (interceptDialog != null && interceptDialog.isShowing()) {
                                interceptDialog.dismiss();
                                interceptDialog = null;
                            }
                        }
                    }

                } else {// 如果抓藏匿者没拦截到人
                    //是否处于拦截者窗体的弹出中,并且是拦截者
                    if (interceptDialog != null && interceptDialog.isShowing() && bean.getFugitive().getUserid() == interceptDialog.getUserId()) {
                        if (interceptDialog != null && interceptDialog.isShowing()) {
                            interceptDialog.dismiss();
                            interceptDialog = null;
                        }
                    }
                }
                //设置追踪剩余人偶数量
                tracker_tv1.setText(R.string.on_the_run_num);
                tracker_num_tv.setText(String.valueOf(event.getActiondata().getAllFugitiveNum()));

                // Only the first summary entry with the matching user id takes the new status.
                for (TraceTeamTripSummary.DataBean.FugitivesBean fugitivesBean : myTraceTeamTrip.getData().getFugitives()) {
                    if (fugitivesBean.getUserId() == event.getActiondata().getFugitive().getUserid()) {
                        fugitivesBean.setStatus(bean.getFugitive().getStatus());
                        break;
                    }
                }

                // Any open tracker dialog is dismissed before a new one is built, so each event
                // leaves exactly one showing.
                if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
                    trackerPersonEscapeOrInterceptDialog.dismiss();
                }
                trackerPersonEscapeOrInterceptDialog = new GrabTrackerPersonEscapeOrInterceptDialog(getTrip(), getMyTeam(), this, bean.getFugitive().getAvatar(), "", bean.getFugitive().getUsername(), bean.getFugitive().getOid(), "", 4, bean.getFugitive().getStatus(), bean.getAllFugitiveNum(), bean.getFugitive().getUserid(), bean.getWinnerObj());
                if (!trackerPersonEscapeOrInterceptDialog.isShowing()) {
                    trackerPersonEscapeOrInterceptDialog.show();
                }

                // 设置返回键不可用
                trackerPersonEscapeOrInterceptDialog.setOnKeyListener((DialogInterface dialog, int keyCode, KeyEvent event1) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // 这里不做任何处理
                        return true;
                    }
                    return false;
                });

                // zombie 模式下，犯规的是被锁定者时不再锁定其id
                if (bean.getFugitive().getUserid() == lockTrackerId && "zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())) {
                    lockTrackerId = -1;
                }

                // 如果剩余藏匿者数为0，结束本局
                if (bean.getAllFugitiveNum() == 0) {
                    mTrip.setFinish(true);
                    closeInterceptDialog();
                }
            }
        } else if (tripId == event.getTripid() && teamid != event.getTeamid()) {
            // 对手的犯规消息，不用特殊处理，只需要显示本局被通知了
            XToastUtil.showFigutiveBreakRuleToast(this, CommonUtil.getMainLandImagePath(bean.getFugitive().getAvatar(), null, 0), bean.getFugitive().getUsername(), bean.getFugitive().getOid());
        }
    }


}
