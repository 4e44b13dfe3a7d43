/*
 * Full-screen dialog that presents a traced equipment item on a spinning background as a card
 * rising from below. On the first tap it opens a TaskDialog for the item. On back press or a
 * TaskDialogDismiss event it shrinks the card toward a point derived from the positions stored in
 * TraceActivity. It then plays a sound, posts RadarMantleEvent and dismisses itself. traceType,
 * where 1 means fugitive and anything else means tracker, selects the target package view and the
 * scale pivot. show registers the dialog on EventBus and onStop unregisters it, so the dismiss
 * event reaches the dialog only while it is shown.
 */
package cn.com.elnetor.app.mftg.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.catchone.activity.TraceActivity;
import cn.com.elnetor.app.mftg.funbase.RadarMantleEvent;
import cn.com.elnetor.app.mftg.funbase.TaskDialogDismiss;
import cn.com.elnetor.app.mftg.funbase.TraceEquipBean;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.ImageLoadUtils;
import cn.com.elnetor.app.mftg.util.SoundManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description ：装备追踪的弹窗
 */
public class EquipTraceDialog extends Dialog {
    private Context mContext;
    /**
     * Window coordinates of the info card. initViews fills this array, and taskDialogDismiss
     * overwrites it in place.
     */
    private int[] firstPoint = new int[2];
    /**
     * Window coordinates of the target view. initViews first sets this to the package view for the
     * trace type, and taskDialogDismiss later overwrites it with the radar icon's position.
     */
    private int[] endPoint = new int[2];
    private ImageView bg;
    private TextView equip_action;
    private TextView jobTv;
    private RelativeLayout icon_container;
    private ImageView iv_new_equip_exchange;
    private OnEquipItemClickListener mOnEquipItemClickListener;
    private RelativeLayout rl;
    private TextView click_screen_tv;
    private RelativeLayout info_rl;
    private RelativeLayout tracker_package;
    private RelativeLayout fugitives_package;
    private TaskDialog taskDialog;
    private TraceEquipBean.DataBean dataBean;
    private RelativeLayout rl_root;
    /**
     * The last dismiss animation. dismissAnimation checks hasStarted on it so that back press and
     * the event cannot start a second shrink.
     */
    private AnimationSet set;
    private int traceType;//1逃犯，2追捕者
    private ImageView radarIv;
    private ImageView package_icon, tracker_package_iv;
    /**
     * Passed to the image loader together with the equipment image path.
     */
    private long myTripModelId;

    /**
     * initViews runs in the constructor, so the views and the entry animations are set up before
     * show and onCreate.
     */
    public EquipTraceDialog(Context mContext, TraceEquipBean.DataBean dataBean, int traceType, long myTripModelId) {
        super(mContext, R.style.CustomeDialog);
        this.mContext = mContext;
        this.dataBean = dataBean;
        this.traceType = traceType;
        this.myTripModelId = myTripModelId;
        setCancelable(true);
        initViews();
    }

    /**
     * Moves the card from firstPoint toward endPoint with fixed dp corrections. With first (100,
     * 900), end (300, 200) and density 3, moveX is 300 − 100 + 60 = 260 (280 for a fugitive) and
     * moveY is 200 − 900 − 240 = −940. Over the same second the card scales to 30% about its
     * centre and fades to 0.8 alpha.
     */
    private Animation createAnimation() {
        //移动的动画
        float moveX, moveY;
        if (traceType == 1) {
            moveX = endPoint[0] - firstPoint[0] + DensityUtil.dp2px(mContext, 20.0f) + 20;
            moveY = endPoint[1] - firstPoint[1] - DensityUtil.dp2px(mContext, 80.0f);
        } else {
            moveX = endPoint[0] - firstPoint[0] + DensityUtil.dp2px(mContext, 20.0f);
            moveY = endPoint[1] - firstPoint[1] - DensityUtil.dp2px(mContext, 80.0f);
        }
        AnimationSet set = new AnimationSet(false);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, moveX, 0, moveY);
        //缩放的动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.3f, 1.0f, 0.3f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        //透明度的变化
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.8f);
        set.addAnimation(scaleAnimation);
        set.addAnimation(translateAnimation);
        set.addAnimation(alphaAnimation);
        set.setDuration(1000);
        // Without fill-after, the view snaps back to its original place and size once the
        // animation ends.
        set.setFillAfter(false);
        set.setRepeatCount(0);
        return set;
    }

    /**
     * Returns null when the current set has already started. Otherwise it builds a new set, starts
     * it on rl and returns it so the caller can attach an end listener. The scale pivot is in
     * absolute pixels: a fugitive position of (400, 600) gives a pivot of (484, 738).
     */
    private Animation dismissAnimation() {
        //如果动画已经开始，不重复设置动画
        if (set != null && set.hasStarted()) {
            return null;
        }
        //逃犯选中的框是普通   追捕者选中的框是边框
        Animation scaleAnimation;
        if (traceType == 1) {
            scaleAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, TraceActivity.position[0] * 1.21f, TraceActivity.position[1] * 1.23f);
        } else {
            scaleAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, TraceActivity.trackerPosition[0] * 1.2f, TraceActivity.trackerPosition[1] * 1.23f);
        }
        scaleAnimation.setRepeatCount(0);
        scaleAnimation.setFillAfter(true);
        //透明度的变化
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.8f);
        // AnimationSet.setDuration is pushed down to its children, so this 800 ms is replaced by
        // the set's 1000 ms.
        alphaAnimation.setDuration(800);
        set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(scaleAnimation);
        set.addAnimation(alphaAnimation);
        set.setDuration(1000);
        rl.startAnimation(set);
        return set;

    }

    /**
     * Returns a new array on each call, so callers can keep the result without it being
     * overwritten.
     */
    private int[] getLocationXY(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy); // XY坐标
        return xy;
    }

    private void initViews() {
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_trace_equip, null);
        setContentView(view);
        rl = view.findViewById(R.id.rl);
        bg = view.findViewById(R.id.equip_bg);
        equip_action = view.findViewById(R.id.equip_action);// 开启装备
        jobTv = view.findViewById(R.id.jobTv);
        icon_container = view.findViewById(R.id.icon_container);
        iv_new_equip_exchange = view.findViewById(R.id.iv_new_equip_exchange);
        click_screen_tv = view.findViewById(R.id.click_screen_tv);
        info_rl = view.findViewById(R.id.info_rl);
        tracker_package = view.findViewById(R.id.tracker_package);
        fugitives_package = view.findViewById(R.id.fugitives_package);
        rl_root = view.findViewById(R.id.rl_root);
        package_icon = view.findViewById(R.id.package_icon);
        tracker_package_iv = view.findViewById(R.id.tracker_package_iv);
        radarIv = view.findViewById(R.id.radarIv);

        //默认icon_container选中
        CommonUtil.setViewBackground(mContext, icon_container, R.mipmap.trace_bg_item_package_selected);
        if (traceType == 1) { //逃犯
            // These positions are read inside the constructor, before the dialog is shown.
            // taskDialogDismiss reads the card and radar positions again later.
            firstPoint = getLocationXY(info_rl);
            endPoint = getLocationXY(fugitives_package);
        } else {//追捕者
            firstPoint = getLocationXY(info_rl);
            endPoint = getLocationXY(tracker_package);
        }

        //全屏点击
        rl_root.setOnClickListener(v -> showTaskDialog());

        // This empty listener is replaced by the showTaskDialog listener set at the end of
        // initViews.
        icon_container.setOnClickListener(v -> {

        });
        //开始背景的动画
        Animation animation = AnimationHelper.createRotateAnimation(10000L);
        // A rotation lasting 10 seconds per cycle, repeated without end, until the background view
        // is gone.
        animation.setRepeatCount(Animation.INFINITE);
        bg.startAnimation(animation);

        AnimationHelper.showFromBottomWithDistance(rl, 800, 0, null, 0.2f);
        //延迟加载装备图标
        rl.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Posted on rl with a 500 ms delay, so the equipment icon loads after the card has
                // begun rising.
                ImageLoadUtils.loadImageWithResId(mContext, myTripModelId, package_icon, CommonUtil.getImagePath(dataBean.getImage(), null, -1), R.drawable.text_icon_56_x_32, R.drawable.text_icon_56_x_32, 0);

            }
        }, 500);

        icon_container.setOnClickListener(v -> showTaskDialog());
    }

    private void showTaskDialog() {
        // The visibility of the tap hint is the once-only flag. Hiding it here makes later taps on
        // the root or the icon do nothing.
        if (click_screen_tv.getVisibility() == View.VISIBLE) { //第一次点击
            click_screen_tv.setVisibility(View.GONE);
            //把黑色弄成透明
            getWindow().setDimAmount(0.0f);
            taskDialog = new TaskDialog(getContext(), dataBean, traceType, new TaskDialog.OnEquipClickListener() {
                @Override
                public void onUse() {

                }

                @Override
                public void onItemClick() {
                    if (mOnEquipItemClickListener != null) {
                    }
                }
            });
            taskDialog.show();
            taskDialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });

        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back press runs the same shrink-and-dismiss sequence as the
        // event instead of closing the dialog at once.
        taskDialogDismiss(new TaskDialogDismiss());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display d = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        // Display.getHeight and getWidth are deprecated. Here they size the dialog window to the
        // full display.
        p.height = d.getHeight();
        p.width = d.getWidth(); // 宽度设置为屏幕宽度
        getWindow().setAttributes(p);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the register in show. Showing the dialog again without an onStop between the
        // two calls would make EventBus throw on the duplicate register.
        EventBus.getDefault().unregister(this);
    }

    public void setOnEquipItemClickListener(OnEquipItemClickListener onEquipItemClickListener) {
        mOnEquipItemClickListener = onEquipItemClickListener;
    }

    @Override
    public void show() {
        super.show();
        // Registration happens after super.show, so a TaskDialogDismiss posted before the dialog
        // is shown is not delivered.
        EventBus.getDefault().register(this);
    }

    /**
     * 点击任务道具按钮接受的刷新
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void taskDialogDismiss(TaskDialogDismiss dismiss) {
        //文本透明渐变消失
        jobTv.startAnimation(AnimationHelper.createFadeAnimation(1.0f, 0.0f, 200));
        equip_action.startAnimation(AnimationHelper.createFadeAnimation(1.0f, 0.0f, 200));
        click_screen_tv.startAnimation(AnimationHelper.createFadeAnimation(1.0f, 0.0f, 200));
        // Refreshes firstPoint and endPoint in place. dismissAnimation takes its pivot from
        // TraceActivity, not from these arrays.
        info_rl.getLocationInWindow(firstPoint);
        radarIv.getLocationInWindow(endPoint);
        Animation animation = dismissAnimation();
        // A null result means a shrink is already running, so repeated back presses or events do
        // not attach a second listener or dismiss twice.
        if (animation != null) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    info_rl.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // On the end of the animation the card is hidden, sound 19 is played,
                    // RadarMantleEvent is posted and the dialog is dismissed, in that order.
                    animation.cancel();
                    info_rl.setVisibility(View.GONE);
                    SoundManager.getInstance(mContext).playSoundId(19);
                    EventBus.getDefault().post(new RadarMantleEvent());
                    dismiss();

                }
            });
            info_rl.startAnimation(animation);
        }

    }


    public interface OnEquipItemClickListener {

        /**
         * Receives a usePermit string. The listener is stored by setOnEquipItemClickListener.
         */
        void OnEquipItemClick(String usePermit);
    }

}
