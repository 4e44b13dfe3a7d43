/*
 * Shows a full-screen dialog announcing an equipment item the team has just gained or compounded:
 * the item card slides in over a spinning background, and after a network lookup the card gets its
 * icon, exchange badge and sound. The caller must call setTripAndTeam before setData, because
 * setData only requests the item when both are set; the reply replaces mItem and reruns
 * showEquipIcon. Closing by the continue button or back plays a shrink animation toward a point
 * from GrabTraceActivity.position and then cancels the dialog. Between show and onStop the dialog
 * listens on EventBus for item-use messages that change the exchange badge.
 */
package cn.com.elnetor.app.mftg.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.mftg.funbase.EquipBean;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.funbase.PropActiveBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.ImageCacheUtils;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.view.PopupUtils;

import app.net.RequestCallback;
import app.net.RequestHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GrabTraceTaskDetailEquipDialog extends Dialog {
    private Context mContext;
    private ImageView iv_new_equip_exchange;
    private RelativeLayout rl_root;
    private RelativeLayout icon_container;
    private ImageView package_icon;
    private ImageView bg;
    /**
     * The close animation; it also guards dismissAnimation, which returns early once this set has
     * started.
     */
    private AnimationSet set;
    private RelativeLayout rl;
    /**
     * Item fetched in setData; it is null until that request succeeds, and until then
     * showEquipIcon and updateDialog do nothing with it.
     */
    private EquipBean mItem;
    private TripBean mTrip;
    private TeamInfoBean mTeam;
    private TextView equip_action;
    /**
     * Action passed to setData; its getids or compoundid pick the item to fetch, and a nonzero
     * compoundid switches the heading and sound to the compound case.
     */
    private MessageTeamBean.ActionBean bean;
    private TextView change_equip_desc;
    private TextView touchTv;
    private ImageView openEquipIv;
    private ImageView continueIv;
    /**
     * Only the three-argument constructor sets this and isValid, so the one-argument form leaves
     * them at 0 and false.
     */
    private int equipNum;
    private boolean isValid;
    private TextView numTv;

    public interface OnEquipItemClickListener {
        void OnEquipItemClick(String buyId);
    }

    public GrabTraceTaskDetailEquipDialog(Context context) {
        super(context, R.style.CustomeDialog);
        mContext = context;
        setCancelable(true);
        initViews();
    }


    /**
     * Shrinks and fades the card for one second, then cancels the dialog; the buttons are hidden
     * first so only the card animates.
     */
    private void dismissAnimation() {
        // Ignores repeat requests, so further taps or back presses do not restart a close that has
        // already begun.
        if (set != null && set.hasStarted()) {
            return;
        }
        openEquipIv.clearAnimation();
        continueIv.clearAnimation();
        openEquipIv.setVisibility(View.GONE);
        continueIv.setVisibility(View.GONE);
        // The pivot values are pixel offsets from the card's top-left; for example, position {100,
        // 200} gives a pivot at (118, 210), and the card shrinks to 20% toward that point.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.2f, 1f, 0.2f,
                GrabTraceActivity.position[0] * 1.18f,
                GrabTraceActivity.position[1] * 1.05f);
        scaleAnimation.setRepeatCount(0);
        scaleAnimation.setFillAfter(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.8f);
        alphaAnimation.setDuration(800);
        // False lets each child keep its own interpolator; the set's 1000 ms duration below is
        // applied to both children, so the alpha's own 800 ms does not take effect.
        set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(scaleAnimation);
        set.addAnimation(alphaAnimation);
        set.setDuration(1000);
        // The listener is attached after the start call and still fires, because the animation
        // only begins on the next drawn frame.
        rl.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rl.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rl.setVisibility(View.GONE);
                SoundManager.getInstance(mContext).playSound(19);
                if (set != null) {
                    set.cancel();
                }
                // cancel() dismisses the dialog, which leads to onStop and the EventBus
                // unregister.
                cancel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * Builds the view and window once, from the constructor; no item has arrived yet, so the
     * showEquipIcon call only sets the obtained line and then returns early.
     */
    private void initViews() {
        if (bean == null) {
            dismiss();
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_trace_task_detail_equip, null);
        setContentView(view);
        bg = view.findViewById(R.id.equip_bg);
        equip_action = view.findViewById(R.id.equip_action);
        change_equip_desc = view.findViewById(R.id.change_equip_desc);
        touchTv = view.findViewById(R.id.touchTv);
        openEquipIv = view.findViewById(R.id.openEquipIv);
        continueIv = view.findViewById(R.id.continueIv);
        rl = view.findViewById(R.id.rl);
        icon_container = view.findViewById(R.id.icon_container);
        iv_new_equip_exchange = view.findViewById(R.id.iv_new_equip_exchange);
        rl_root = view.findViewById(R.id.rl_root);
        package_icon = view.findViewById(R.id.package_icon);
        numTv = view.findViewById(R.id.numTv);


        CommonUtil.setViewBackground(mContext, icon_container, R.drawable.bg_item_package_selected);

        openEquipIv.setImageResource(R.drawable.button_ckdj);
        continueIv.setImageResource(R.drawable.button_srbb);
        // The continue button closes through the shrink animation instead of dismissing at once.
        continueIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAnimation();
            }
        });

        RotateAnimation animation = AnimationHelper.createRotateAnimation(10000);
        // The infinite repeat keeps the background turning for as long as the dialog is shown.
        animation.setRepeatCount(Animation.INFINITE);
        bg.startAnimation(animation);


        AnimationHelper.showFromBottomWithDistance(rl, 700, 0, null, 0.2f);
        // The buttons' fade-in is delayed by 700 ms, the same figure given to the card's slide-in;
        // one animation object is shared so both buttons fade together.
        openEquipIv.postDelayed(() -> {
            Animation fadeIn = AnimationHelper.createFadeAnimation(0, 1, 500);
            openEquipIv.startAnimation(fadeIn);
            continueIv.startAnimation(fadeIn);
        }, 700);
        equip_action.setVisibility(View.VISIBLE);

        showEquipIcon();

        // Fills the screen with a transparent window anchored at the top, so only the layout's own
        // content shows.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setAttributes(params);
    }

    /**
     * Lets the content draw under a transparent status bar; it is called from onCreate, after the
     * window exists.
     */
    private void setTranslucentStatus() {
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Fills in the card for mItem and wires the open button; it runs once from initViews and again
     * after each successful fetch.
     */
    private void showEquipIcon() {
        // For example, equipNum 2 with isValid true shows the obtained line; equipNum 0 or isValid
        // false hides it.
        if (equipNum > 0 && isValid) {
            change_equip_desc.setVisibility(View.VISIBLE);
            change_equip_desc.setText(R.string.team_has_obtained_it);
        } else {
            change_equip_desc.setVisibility(View.GONE);
        }
        // Stops here until both the trip and the fetched item exist, so no icon, sound, badge or
        // click handler is set before the fetch succeeds.
        if (mTrip == null || (mItem == null) || (package_icon == null)) {
            return;
        }
        // Each type loads the cover image with its own placeholder and error drawable; a type
        // outside 0 to 5 loads nothing, and type 5 also sets a heading that the compound branch
        // below can still overwrite.
        switch (mItem.getIntType()) {
            case 0: // integration
                ImageCacheUtils.loadCachedImageWithRadius(getContext(), mTrip.getMyTripModelId(), package_icon,
                        CommonUtil.getImagePath(mItem.getCoverImg(), null, -1),
                        R.drawable.intergration_icon_57_3, R.drawable.intergration_icon_57_3, 0);
                break;
            case 2: // audio
                ImageCacheUtils.loadCachedImageWithRadius(getContext(), mTrip.getMyTripModelId(), package_icon,
                        CommonUtil.getImagePath(mItem.getCoverImg(), null, -1),
                        R.drawable.audio_53_x_33, R.drawable.audio_53_x_33, 0);
                break;
            case 1: // video
                ImageCacheUtils.loadCachedImageWithRadius(getContext(), mTrip.getMyTripModelId(), package_icon,
                        CommonUtil.getImagePath(mItem.getCoverImg(), null, -1),
                        R.drawable.video_icon_64_x_38, R.drawable.video_icon_64_x_38, 0);
                break;
            case 3: // scroll
                ImageCacheUtils.loadCachedImageWithRadius(getContext(), mTrip.getMyTripModelId(), package_icon,
                        CommonUtil.getImagePath(mItem.getCoverImg(), null, -1),
                        R.drawable.text_icon_56_x_32, R.drawable.text_icon_56_x_32, 0);
                break;
            case 4: // picture
                ImageCacheUtils.loadCachedImageWithRadius(getContext(), mTrip.getMyTripModelId(), package_icon,
                        CommonUtil.getImagePath(mItem.getCoverImg(), null, -1),
                        R.drawable.picture_icon_45_x_50, R.drawable.picture_icon_45_x_50, 0);
                break;
            case 5: // piece
                equip_action.setText(getContext().getString(R.string.get_new_equip_piece));
                ImageCacheUtils.loadCachedImageWithRadius(getContext(), mTrip.getMyTripModelId(), package_icon,
                        CommonUtil.getImagePath(mItem.getCoverImg(), null, -1),
                        R.drawable.piece_icon_52_x_37, R.drawable.piece_icon_52_x_37, 0);
                break;

        }
        // The sound is 20 for a compounded item and 16 otherwise. It plays on every call
        // that reaches this point.
        if (bean != null && bean.compoundid != 0) {
            equip_action.setText(getContext().getString(R.string.compound_new_equip));
            SoundManager.getInstance(mContext).playSound(20);
        } else {
            SoundManager.getInstance(mContext).playSound(16);
        }
        showExchange();


        //点击使用道具
        openEquipIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mItem.getIntType()) {
                    case 0:
                        break;
                    case 2:
                        PopupUtils.showAudioEquipDialog(mContext, 3, mTrip, mItem, false);
                        break;
                    case 1:
                        PopupUtils.showVideoEquipDialog(mContext, 3, mTrip, mItem, false);
                        break;
                    case 3:
                        PopupUtils.showScrollEquipDialog(mContext, 3, mTrip, mItem, false);
                        break;
                    case 4:
                        PopupUtils.showPictureEquipDialog(mContext, 3, mTrip, mItem, false);
                        break;
                    case 5:
                        break;
                }
            }

        });
    }

    /**
     * For example, an exchangeable item that is still active shows the not-exchanged badge, one
     * that is no longer active shows already-exchanged, and a non-exchangeable item hides the
     * badge.
     */
    private void showExchange() {
        if (mItem.canExchange) {
            if (mItem.active) {
                iv_new_equip_exchange.setImageResource(R.drawable.not_exchanged_small);
            } else {
                iv_new_equip_exchange.setImageResource(R.drawable.already_exchanged_small);
            }
            iv_new_equip_exchange.setVisibility(View.VISIBLE);
        } else {
            iv_new_equip_exchange.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Back plays the close animation instead of cancelling immediately.
     */
    @Override
    public void onBackPressed() {
        dismissAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
    }

    /**
     * equipNum and isValid must be assigned before initViews, which reads them for the obtained
     * line.
     */
    public GrabTraceTaskDetailEquipDialog(Context context, int equipNum, boolean isValid) {
        super(context, R.style.CustomeDialog);
        mContext = context;
        this.equipNum = equipNum;
        this.isValid = isValid;
        setCancelable(true);
        initViews();
    }


    /**
     * Pairs with the register in show, so the dialog stops receiving PropActiveBean events once it
     * leaves the screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stores the action and fetches its item. For example, getids [42, 7] fetches 42; empty or
     * null getids with compoundid 9 fetches 9; neither gives id 0 and no request is made.
     */
    public void setData(MessageTeamBean.ActionBean actionBean) {
        this.bean = actionBean;
        long id = 0;
        if (actionBean.getids != null && actionBean.getids.size() != 0) {
            id = actionBean.getids.get(0);
        } else if (actionBean.compoundid != 0) {
            id = actionBean.compoundid;
        }
        // Without both trip and team nothing is fetched, so setTripAndTeam has to come first; on
        // error or bad network the callbacks do nothing and the card keeps its current state.
        if (id != 0 && mTrip != null && mTeam != null) {
            RequestHelper.getInstance().getTeamEquip(mTrip, mTeam, id, new RequestCallback() {
                @Override
                public void onRequest(String url, boolean started, boolean silent) {
                }

                @Override
                public void onError(String error, String path, int actionId) {
                }

                @Override
                public void onBadNetwork(String url) {
                }

                @Override
                public void onSuccess(String json, String path, int actionId) {
                    // The reply body is parsed straight into EquipBean and the card is redrawn,
                    // which also plays the sound again.
                    mItem = TasktourApplication.getGson().fromJson(json, EquipBean.class);
                    showEquipIcon();

                }
            });
        }
        // The count badge comes from the constructor value and is set whether or not the fetch
        // succeeds.
        if (equipNum == 0) {
            numTv.setVisibility(View.GONE);
        } else {
            numTv.setVisibility(View.VISIBLE);
            numTv.setText(String.valueOf(equipNum));
        }
    }

    public void setTripAndTeam(TripBean tripBean, TeamInfoBean team) {
        mTrip = tripBean;
        mTeam = team;
    }

    /**
     * Registration happens on each show and is undone in onStop.
     */
    @Override
    public void show() {
        super.show();
        EventBus.getDefault().register(this);
    }


    /**
     * Marks the item as used when a use message for this team, trip and item arrives on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDialog(PropActiveBean bean) {
        if (mItem == null) {
            return;
        }
        // For example, team 5, trip 12 and item 300 give "api/mobile/teamEquips/use/5/12/300"; the
        // received message has to match it as StringUtils.startsWithWholeId judges.
        String msg = "api/mobile/teamEquips/use/" + mTrip.getMyTeamId() + "/" + mTrip.getId() + "/" + mItem.id;
        String got = bean.getMsg();
        if (StringUtils.startsWithWholeId(got, msg)) {
            // Clearing active keeps showExchange consistent if the card is redrawn later, because
            // it will then pick the already-exchanged badge.
            mItem.active = false;
            if (mItem.canExchange) {
                CommonUtil.showLocalImage(mContext, iv_new_equip_exchange, R.drawable.already_exchanged_small);
                iv_new_equip_exchange.setVisibility(View.VISIBLE);
            } else {
                iv_new_equip_exchange.setVisibility(View.GONE);
            }
        }
    }
}
