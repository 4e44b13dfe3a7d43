/*
 * Shows a full-screen dialog that announces an equipment item the team has obtained or compounded.
 * The constructor builds the views, starts an endless background rotation and a slide-up entrance,
 * and fades the two buttons in after 700 ms. Callers must call setTripAndTeam before setData,
 * because setData only fetches the item when both are set; the response fills mItem and runs
 * showEquipIcon again, which loads the icon for the item type, plays a sound, shows the exchange
 * badge and wires the open button. show registers with EventBus and onStop unregisters, so
 * updateDialog can mark the item as used while the dialog is visible. The continue button and back
 * key both close through a shrink animation that ends in cancel().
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
import cn.com.elnetor.app.mftg.catchone.activity.TraceActivity;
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

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.net.RequestCallback;
import app.net.RequestHelper;

public class TraceTaskDetailEquipDialog extends Dialog {
    /**
     * Action message passed to setData; its getids or compoundid picks the item to fetch, and a
     * nonzero compoundid also selects the compound title and sound.
     */
    private MessageTeamBean.ActionBean bean;
    /**
     * Stays null until the equipment request succeeds; showEquipIcon, showExchange and
     * updateDialog do nothing with the item while it is null.
     */
    private EquipBean mItem;
    private ImageView bg;
    private TextView equip_action, change_equip_desc, touchTv;
    private ImageView package_icon, openEquipIv, continueIv, iv_new_equip_exchange;
    /**
     * Close animation; once it has started, dismissAnimation ignores further calls.
     */
    private AnimationSet set;
    private Context mContext;
    private RelativeLayout rl, rl_root, icon_container;
    private TripBean mTrip;
    private TeamInfoBean mTeam;
    private TextView numTv;
    /**
     * Set only by the second constructor, so with the first one it stays 0 and both the count
     * badge and the obtained text stay hidden.
     */
    private int equipNum;
    private boolean isValid;

    public interface OnEquipItemClickListener {
        void OnEquipItemClick(String desc);
    }

    public TraceTaskDetailEquipDialog(Context context) {
        super(context, R.style.CustomeDialog);
        mContext = context;

        setCancelable(true);
        initViews();
    }

    public TraceTaskDetailEquipDialog(Context context, int equipNum, boolean isValid) {
        super(context, R.style.CustomeDialog);
        mContext = context;
        this.equipNum = equipNum;
        this.isValid = isValid;

        setCancelable(true);
        initViews();
    }

    /**
     * 消失
     */
    private void dismissAnimation() {
        // A second tap or back press during the close animation returns here instead of starting
        // it again.
        if (set != null && set.hasStarted()) {
            return;
        }
        openEquipIv.clearAnimation();
        continueIv.clearAnimation();
        openEquipIv.setVisibility(View.GONE);
        continueIv.setVisibility(View.GONE);
        int START_POS[];//存储初始位置
        START_POS = TraceActivity.position;
        // The shrink pivot is the stored position scaled up, e.g. position (100, 400) gives a
        // pivot of (118, 420); float pivots in ScaleAnimation are absolute pixels, so rl shrinks
        // to 20% toward that point.
        float END_POS_X = START_POS[0] * 1.18f;
        float END_POS_Y = START_POS[1] * 1.05f;
        Animation transAnim = new ScaleAnimation(1f, 0.2f, 1f, 0.2f, END_POS_X, END_POS_Y);
        transAnim.setRepeatCount(0);
        transAnim.setFillAfter(true);
        AlphaAnimation aa_close = new AlphaAnimation(1.0f, 0.8f);
        aa_close.setDuration(800);
        // setDuration(1000) on the set is pushed to every child, so the fade also runs for 1000 ms
        // rather than its own 800.
        set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(transAnim);
        set.addAnimation(aa_close);
        set.setDuration(1000);
        rl.startAnimation(set);
        // The listener is attached after startAnimation, but the start callback only fires on the
        // next drawn frame, so it still runs.
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rl.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The dialog closes only after the animation ends: rl is hidden, sound 19 plays,
                // and cancel() dismisses the dialog, which also triggers onStop.
                rl.setVisibility(View.GONE);
                SoundManager.getInstance(mContext).playSound(19);
                if (set != null) {
                    set.cancel();
                }
                cancel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void initViews() {
        if (bean == null) {
            dismiss();
        }
        LayoutInflater factory = LayoutInflater.from(getContext());
        // The layout is inflated with no parent, so its root layout params are dropped; the window
        // size is set below instead.
        View view = factory.inflate(R.layout.dialog_trace_task_detail_equip, null);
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
        // Continue does not dismiss directly; it goes through the close animation like the back
        // key.
        continueIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAnimation();
            }
        });

        // Animation.INFINITE keeps the background rotating for as long as the dialog is shown.
        RotateAnimation ra = AnimationHelper.createRotateAnimation(10000);
        ra.setRepeatCount(Animation.INFINITE);
        bg.startAnimation(ra);
        AnimationHelper.showFromBottomWithDistance(rl, 700, 0, null, 0.2f);
        // Both buttons share one fade instance that starts 700 ms later, so they appear together.
        openEquipIv.postDelayed(() -> {
            Animation fadeAnimation = AnimationHelper.createFadeAnimation(0, 1, 500);
            openEquipIv.startAnimation(fadeAnimation);
            continueIv.startAnimation(fadeAnimation);
        }, 700);
        equip_action.setVisibility(View.VISIBLE);

        // At construction time mTrip and mItem are still null, so this call only sets the obtained
        // text and returns early.
        showEquipIcon();

        // The window fills the screen, is anchored to the top and has a transparent background, so
        // only the layout's own views are drawn.
        Window window1 = getWindow();
        WindowManager.LayoutParams params1 = window1.getAttributes();
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        window1.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params1.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params1.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window1.setBackgroundDrawableResource(R.color.transparent);
        window1.setAttributes(params1);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    @Override
    public void onBackPressed() {
        // Back runs the close animation instead of Dialog's default cancel.
        dismissAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
    }

    /**
     * 设置透明状态栏
     */
    private void setTranslucentStatus() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        // The layout flags let content extend under the status bar, and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(flags);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the register call in show; EventBus rejects registering the same subscriber
        // twice.
        EventBus.getDefault().unregister(this);
    }

    public void setData(MessageTeamBean.ActionBean bean) {
        this.bean = bean;

        // The first entry of getids wins; compoundid is used only when getids is null or empty.
        // For example, getids [42, 7] gives 42, and an empty list with compoundid 9 gives 9. An id
        // of 0 means no request is made.
        long id = 0L;
        List<Long> getids = bean.getids;
        if (getids == null || getids.size() == 0) {
            if (bean.compoundid != 0) {
                id = bean.compoundid;
            }
        } else {
            id = bean.getids.get(0);
        }
        // No request is made unless setTripAndTeam was called earlier.
        if (id != 0 && mTrip != null && mTeam != null) {
            RequestHelper.getInstance().getTeamEquip(mTrip, mTeam, id, new RequestCallback() {

                @Override
                public void onRequest(String path, boolean started, boolean silent) {

                }

                @Override
                public void onSuccess(String result, String path, int actionId) {
                    // The item is parsed on the callback's thread and the views are then updated
                    // through showEquipIcon.
                    mItem = TasktourApplication.getGson().fromJson(result, EquipBean.class);
                    showEquipIcon();
                }

                // On error or bad network mItem stays null, so the icon, exchange badge and open
                // button are never set.
                @Override
                public void onError(String error, String path, int actionId) {

                }

                @Override
                public void onBadNetwork(String path) {

                }

            });
        }
        // A count of 0 hides the badge; otherwise it shows the number, e.g. 3 shows "3".
        if (equipNum == 0) {
            numTv.setVisibility(View.GONE);
        } else {
            numTv.setVisibility(View.VISIBLE);
            numTv.setText(String.valueOf(equipNum));
        }

    }

    private void showEquipIcon() {
        // The obtained text needs both a positive count and isValid; otherwise it is hidden.
        if (equipNum > 0 && isValid) {
            change_equip_desc.setVisibility(View.VISIBLE);
            change_equip_desc.setText(R.string.team_has_obtained_it);
        } else {
            change_equip_desc.setVisibility(View.GONE);
        }
        if (mTrip == null) {
            return;
        }
        if (mItem == null || package_icon == null) {
            return;
        }
        // The item type only chooses the placeholder and error drawable for the same cover image;
        // type 5 also sets the piece title, and unknown types leave the icon unloaded.
        switch (mItem.getIntType()) {
            case 0:
                ImageCacheUtils.loadCachedImageWithRadius(getContext(),
                        mTrip.getMyTripModelId(),
                        package_icon,
                        CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.intergration_icon_57_3, R.drawable.intergration_icon_57_3, 0);
                break;
            case 2:
                ImageCacheUtils.loadCachedImageWithRadius(getContext(),
                        mTrip.getMyTripModelId(),
                        package_icon,
                        CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.audio_53_x_33, R.drawable.audio_53_x_33, 0);
                break;
            case 1:
                ImageCacheUtils.loadCachedImageWithRadius(getContext(),
                        mTrip.getMyTripModelId(),
                        package_icon,
                        CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.video_icon_64_x_38, R.drawable.video_icon_64_x_38, 0);
                break;
            case 3:
                ImageCacheUtils.loadCachedImageWithRadius(getContext(),
                        mTrip.getMyTripModelId(),
                        package_icon,
                        CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.text_icon_56_x_32, R.drawable.text_icon_56_x_32, 0);
                break;
            case 4:
                ImageCacheUtils.loadCachedImageWithRadius(getContext(),
                        mTrip.getMyTripModelId(),
                        package_icon,
                        CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.picture_icon_45_x_50, R.drawable.picture_icon_45_x_50, 0);
                break;
            case 5:
                equip_action.setText(getContext().getString(R.string.get_new_equip_piece));
                ImageCacheUtils.loadCachedImageWithRadius(getContext(),
                        mTrip.getMyTripModelId(),
                        package_icon,
                        CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.piece_icon_52_x_37, R.drawable.piece_icon_52_x_37, 0);
                break;
            default:
                break;
        }
        // This runs after the switch, so a compound action replaces the type 5 title and plays
        // sound 20 instead of 16.
        if (bean != null && bean.compoundid != 0) {
            equip_action.setText(getContext().getString(R.string.compound_new_equip));
            SoundManager.getInstance(mContext).playSound(20);
        } else {
            SoundManager.getInstance(mContext).playSound(16);
        }
        showExchange();
        // The listener is replaced on each call and reads mItem at click time; types 0, 5 and
        // unknown types do nothing when tapped.
        openEquipIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mItem.getIntType()) {

                    case 3:
                        PopupUtils.showScrollEquipDialog(mContext, 2, mTrip, mItem, false);
                        break;
                    case 4:
                        PopupUtils.showPictureEquipDialog(mContext, 2, mTrip, mItem, false);
                        break;
                    case 2:
                        PopupUtils.showAudioEquipDialog(mContext, 2, mTrip, mItem, false);
                        break;
                    case 1:
                        PopupUtils.showVideoEquipDialog(mContext, 2, mTrip, mItem, false);
                        break;
                    default:
                        break;
                }

            }
        });

    }

    private void showExchange() {
        // The badge shows only for exchangeable items: active means not yet exchanged, and
        // inactive means already exchanged.
        if (mItem.canExchange) {
            boolean active = mItem.active;
            if (active) {
                iv_new_equip_exchange.setImageResource(R.drawable.not_exchanged_small);
            } else {
                iv_new_equip_exchange.setImageResource(R.drawable.already_exchanged_small);
            }
            iv_new_equip_exchange.setVisibility(View.VISIBLE);
        } else {
            iv_new_equip_exchange.setVisibility(View.GONE);
        }

    }

    /**
     * Must be called before setData, since both the equipment request and the icon loading need
     * these values.
     */
    public void setTripAndTeam(TripBean trip, TeamInfoBean teamInfo) {
        mTrip = trip;
        mTeam = teamInfo;
    }

    @Override
    public void show() {
        super.show();
        // Registers after super.show, so updateDialog only receives events while the dialog is
        // shown.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread because it changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDialog(PropActiveBean bean) {
        if (mItem == null) {
            return;
        }
        // The prefix is built from team id, trip id and item id, e.g. team 5, trip 12, item 30
        // gives "api/mobile/teamEquips/use/5/12/30"; the event message is checked against it.
        String prefix = "api/mobile/teamEquips/use/" + mTrip.getMyTeamId() + "/" + mTrip.getId() + "/" + mItem.id;
        String msg = bean.getMsg();
        if (StringUtils.startsWithWholeId(msg, prefix)) {
            // The item is marked inactive so the badge switches to already exchanged;
            // non-exchangeable items keep the badge hidden.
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
