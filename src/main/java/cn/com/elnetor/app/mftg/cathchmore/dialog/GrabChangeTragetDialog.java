/*
 * Shows a full-screen dialog listing the FugitiveDataBean entries through
 * GrabChangeTargetFugitiveAdapter, with a header that counts the targets and a cancel button that
 * only some users see. After construction, the adapter's getData() is the live state. EventBus
 * handlers change its items in place, then notify single rows or rebind the whole list. The dialog
 * registers with EventBus in onCreate(), registers again in onStart() if it was unregistered, and
 * unregisters in dismiss(). That lets a dismissed dialog be shown again and still get events. A
 * LockFugitiveEvent closes the dialog.
 */
package cn.com.elnetor.app.mftg.cathchmore.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.mftg.cathchmore.adapter.GrabChangeTargetFugitiveAdapter;
import cn.com.elnetor.app.mftg.cathchmore.fragment.GrabTraceFragment;
import cn.com.elnetor.app.mftg.cathchmore.funbase.Finishjammer;
import cn.com.elnetor.app.mftg.cathchmore.funbase.FugitiveDataBean;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabLockFugitivesEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabNewFugitiverJoinEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GrabUseJammerEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.LockFugitiveEvent;
import cn.com.elnetor.app.mftg.cathchmore.funbase.fugitiveBean;
import cn.com.elnetor.app.mftg.funbase.TeamUserLocationBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.BarUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.NavigationBarType;
import com.gyf.immersionbar.OnNavigationBarListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GrabChangeTragetDialog extends Dialog {
    private Activity mActivity;
    /**
     * This is the list first handed to the adapter. After that, the event handlers work on the
     * adapter's getData(), and setData() points this field at a new list.
     */
    private List<FugitiveDataBean> fugitiveDataBeanList;
    private RecyclerView fugitiveRec;
    private long tripId;
    private long teamId;
    private GrabChangeTargetFugitiveAdapter changeTargetFugitiveAdapter;
    /**
     * The default of 10 is always overwritten, by the constructor and again by setData().
     */
    private int canVisibileDiatance = 10;
    private String terrainDiff;
    private TextView targetNumTv;
    private ImageView cancel;
    /**
     * Both 0 and -1 hide the cancel button, whatever the tracker lists hold.
     */
    private long lockTrackerId;
    /**
     * Compared case-insensitively with "zombie" to pick the header label. It is also passed to the
     * adapter.
     */
    private String tracePlayModelType;

    /**
     * The views and adapter are built here, before show(), so setData() can be called on a dialog
     * that has not been shown yet without the adapter being null.
     */
    public GrabChangeTragetDialog(Activity mActivity, List<FugitiveDataBean> fugitiveDataBeanList, long tripId,
                                  long teamId, int canVisibileDiatance, String terrainDiff, long lockTrackerId,
                                  String tracePlayModelType) {
        super(mActivity, R.style.CustomeDialog);
        this.mActivity = mActivity;
        this.fugitiveDataBeanList = fugitiveDataBeanList;
        this.tripId = tripId;
        this.teamId = teamId;
        this.canVisibileDiatance = canVisibileDiatance;
        this.terrainDiff = terrainDiff;
        this.lockTrackerId = lockTrackerId;
        this.tracePlayModelType = tracePlayModelType;
        initViews();
    }

    private void initViews() {
        // The view is inflated with no root. Its size comes from the window attributes passed to
        // setContentView() a few lines below.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.change_target_dialog, null);
        Window window = getWindow();
        // Clearing the decor padding lets the MATCH_PARENT content reach the window edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        setContentView(view, layoutParams);
        // The back key still closes the dialog, because onBackPressed() calls cancel() directly
        // instead of relying on the cancelable flag.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        targetNumTv = findViewById(R.id.targetNumTv);
        cancel = findViewById(R.id.cancel);
        fugitiveRec = findViewById(R.id.fugitiveRec);
        fugitiveRec.setLayoutManager(new LinearLayoutManager(mActivity));
        // When a lock id is set, the button is shown only if the current user's id appears in the
        // tracker list of any entry.
        if (lockTrackerId == 0L || lockTrackerId == -1L) {
            cancel.setVisibility(View.GONE);
        } else {
            //判断我是不是抓捕队员，如果是就显示取消按钮，不是就不显示
            boolean isMeSnatcher = false;
            // The break only leaves the inner loop, so the outer scan goes on, but the flag never
            // resets. For example, if id 7 is found among the second entry's trackers, the button
            // is shown.
            for (FugitiveDataBean fugitiveDataBean : fugitiveDataBeanList) {
                for (fugitiveBean.DataBean.TrackerListBean trackerListBean : fugitiveDataBean.trackerListBeanList) {
                    if (trackerListBean.getUserid() == UserInfoBean.getMyInfo().getId().longValue()) {
                        isMeSnatcher = true;
                        break;
                    }
                }
            }
            if (isMeSnatcher) {
                cancel.setVisibility(View.VISIBLE);
            } else {
                cancel.setVisibility(View.GONE);
            }
        }
        cancel.setOnClickListener(v -> dismiss());

        // Only entries with fugitiveStatus 0 are counted. For statuses [0, 1, 0] the header shows
        // 2. The count is computed here and refreshed by setData() and by the join event below.
        // Only the number is coloured. The label and the people suffix keep the default text
        // colour.
        updateTargetNum(fugitiveDataBeanList);
        // The adapter gets the same list that was just counted, so the header and the rows start
        // in agreement.
        changeTargetFugitiveAdapter = new GrabChangeTargetFugitiveAdapter(mActivity, tracePlayModelType, terrainDiff, tripId, teamId, fugitiveDataBeanList);
        fugitiveRec.setAdapter(changeTargetFugitiveAdapter);
        ((SimpleItemAnimator) Objects.requireNonNull(fugitiveRec.getItemAnimator())).setSupportsChangeAnimations(false);
    }

    @Override
    public void onBackPressed() {
        // Dialog.cancel() ends in dismiss(), so this path also unregisters from EventBus.
        cancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregistering here pairs with the register in onCreate() and onStart(). Every close path
        // goes through dismiss().
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ImmersionBar is bound to both the activity and this dialog, so the bar styling and the
        // listener below apply to the dialog's window.
        ImmersionBar.with(mActivity, this).
                statusBarDarkFont(true).
                navigationBarColor(R.color.main_black).
                setOnNavigationBarListener(new OnNavigationBarListener() {
                    @Override
                    public void onNavigationBarChange(boolean show, NavigationBarType barProperties) {
                        Window window = getWindow();
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        // The window is first reset to full screen. The height is then set from
                        // whether the navigation bar is shown. When it is shown, twice BarUtils.getNavBarHeight() is
                        // taken off the height from ScreenUtils.getScreenHeight().
                        window.setLayout(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        // The width is set to the screen width in pixels. For example, with a 2000
                        // px screen and a 100 px navigation bar, a visible bar gives a height of
                        // 1800 and a hidden bar gives 2000.
                        layoutParams.width = ScreenUtils.getScreenWidth();
                        if (show) {
                            layoutParams.height = ScreenUtils.getScreenHeight() - BarUtils.getNavBarHeight() * 2;
                        } else {
                            layoutParams.height = ScreenUtils.getScreenHeight();
                        }
                        window.setAttributes(layoutParams);
                    }
                }).
                init();
        // onCreate() runs once per dialog instance, so a second show() after dismiss() depends on
        // onStart() to register again.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber is registered twice. On the first show this check
        // skips the call because onCreate() has just registered, and on later shows it registers
        // again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void updateTargetNum(List<FugitiveDataBean> list) {
        // The label is the infection one for "zombie" and the tracking one for anything else, null
        // included.
        String targetStr = "zombie".equalsIgnoreCase(tracePlayModelType) ? mActivity.getString(R.string.infection_target) : mActivity.getString(R.string.tracking_target);
        int targetNum = 0;
        for (FugitiveDataBean fugitiveDataBean : list) {
            if (fugitiveDataBean.fugitiveStatus == 0) {
                targetNum++;
            }
        }
        // create() sets the finished spanned text on targetNumTv. setForegroundColor applies only
        // to the text appended just before it.
        SpanUtils.with(targetNumTv).
                append(targetStr).
                append(String.valueOf(targetNum)).setForegroundColor(Color.parseColor("#63BCF8")).
                append(mActivity.getString(R.string.people)).create();
    }

    /**
     * The caller's list becomes the adapter's data, so later event handlers change that list's
     * items. The header count follows the new list at once.
     */
    public void setData(List<FugitiveDataBean> fugitiveDataBeanList, int canVisibileDiatance) {
        this.fugitiveDataBeanList = fugitiveDataBeanList;
        this.canVisibileDiatance = canVisibileDiatance;
        // The adapter list is replaced and the header count is recomputed from it.
        changeTargetFugitiveAdapter.setList(fugitiveDataBeanList);
        updateTargetNum(fugitiveDataBeanList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishJammerEvent(Finishjammer finishjammer) {
        if (changeTargetFugitiveAdapter != null) {
            List<FugitiveDataBean> fugitiveDataBeanList = changeTargetFugitiveAdapter.getData();
            int userid = finishjammer.getActiondata().getFugitive().getUserid();
            for (FugitiveDataBean fugitiveDataBean : fugitiveDataBeanList) {
                boolean invisible = false;
                // Only the first matching row is updated and redrawn. If no row matches, nothing
                // changes.
                if (fugitiveDataBean.userid == userid) {
                    fugitiveDataBean.isInvisible = invisible;
                    // getItemPosition() finds the row of this item, so only that row is rebound.
                    changeTargetFugitiveAdapter.notifyItemChanged(changeTargetFugitiveAdapter.getItemPosition(fugitiveDataBean));
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void useJammerEvent(GrabUseJammerEvent grabUseJammerEvent) {
        if (changeTargetFugitiveAdapter != null) {
            List<FugitiveDataBean> fugitiveDataBeanList = changeTargetFugitiveAdapter.getData();
            int userid = grabUseJammerEvent.getActiondata().getFugitive().getUserid();

            for (FugitiveDataBean fugitiveDataBean : fugitiveDataBeanList) {
                boolean invisible = true;
                if (fugitiveDataBean.userid == userid) {
                    fugitiveDataBean.isInvisible = invisible;
                    changeTargetFugitiveAdapter.notifyItemChanged(changeTargetFugitiveAdapter.getItemPosition(fugitiveDataBean));
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setNewFugitive(GrabNewFugitiverJoinEvent grabNewFugitiverJoinEvent) {
        if (changeTargetFugitiveAdapter != null) {
            GrabNewFugitiverJoinEvent.ActiondataBean.FugitiveBean fugitive = grabNewFugitiverJoinEvent.getActiondata().getFugitive();
            // The new entry gets an empty tracker list and false for its boolean flag.
            FugitiveDataBean fugitiveDataBean = new FugitiveDataBean(fugitive.getUserid(),
                    fugitive.getAvatar(), fugitive.getUsername(), fugitive.getOid(),
                    0,
                    false, 8E07, new ArrayList<>());
            // addData() appends the entry to the adapter's data. The count is then rebuilt from
            // that data rather than from the field, which may refer to an older list.
            changeTargetFugitiveAdapter.addData(fugitiveDataBean);
            updateTargetNum(changeTargetFugitiveAdapter.getData());
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setGrabLockFugitivesEvent(GrabLockFugitivesEvent grabLockFugitivesEvent) {
        if (changeTargetFugitiveAdapter != null) {
            List<FugitiveDataBean> fugitiveDataBeans = changeTargetFugitiveAdapter.getData();
            GrabLockFugitivesEvent.ActiondataBean.OldFugitiveBean oldFugitive = grabLockFugitivesEvent.getActiondata().getOldFugitive();
            for (FugitiveDataBean fugitiveDataBean : fugitiveDataBeans) {
                if (fugitiveDataBean.userid != oldFugitive.getUserid()) continue;

                // A null tracker list is replaced by a new one, and an existing list is emptied,
                // so old entries never mix with the ones added next.
                if (fugitiveDataBean.trackerListBeanList == null) {
                    fugitiveDataBean.trackerListBeanList = new ArrayList<>();
                } else {
                    fugitiveDataBean.trackerListBeanList.clear();
                }

                // The list ends up as long as the event's tracker list. For example, 3 trackers in
                // the event give 3 new TrackerListBean objects, and no fields are copied into them
                // here.
                for (int i = 0; i < oldFugitive.getTrackerList().size(); i++) {
                    fugitiveBean.DataBean.TrackerListBean trackerListBean = new fugitiveBean.DataBean.TrackerListBean();

                    fugitiveDataBean.trackerListBeanList.add(trackerListBean);
                }
                break;
            }

            GrabLockFugitivesEvent.ActiondataBean.NewFugitiveBean newFugitive = grabLockFugitivesEvent.getActiondata().getNewFugitive();
            for (FugitiveDataBean fugitiveDataBean : fugitiveDataBeans) {
                if (fugitiveDataBean.userid != newFugitive.getUserid()) continue;

                if (fugitiveDataBean.trackerListBeanList == null) {
                    fugitiveDataBean.trackerListBeanList = new ArrayList<>();
                } else {
                    fugitiveDataBean.trackerListBeanList.clear();
                }

                for (int i = 0; i < newFugitive.getTrackerList().size(); i++) {
                    fugitiveBean.DataBean.TrackerListBean trackerListBean = new fugitiveBean.DataBean.TrackerListBean();

                    fugitiveDataBean.trackerListBeanList.add(trackerListBean);
                }
                break;
            }

            // The whole list is rebound because up to two rows changed and their positions were
            // not tracked.
            changeTargetFugitiveAdapter.setList(fugitiveDataBeans);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLocationEvent(TeamUserLocationBean.DataBean dataBean) {
        if (changeTargetFugitiveAdapter != null) {
            List<FugitiveDataBean> fugitiveDataBeans = changeTargetFugitiveAdapter.getData();
            for (FugitiveDataBean fugitiveDataBean : fugitiveDataBeans) {
                int userid = fugitiveDataBean.userid;
                LatLng latLng = GrabTraceFragment.fugitiveLocationMap.get(userid);
                fugitiveDataBean.distance = AMapUtils.calculateLineDistance(GrabTraceActivity.getMyGPS(), latLng);
                // Each row is notified on its own, which is why change animations are turned off
                // when the views are set up.
                changeTargetFugitiveAdapter.notifyItemChanged(changeTargetFugitiveAdapter.getItemPosition(fugitiveDataBean));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void lockFugitiveEvent(LockFugitiveEvent lockFugitiveEvent) {
        dismiss();
    }
}
