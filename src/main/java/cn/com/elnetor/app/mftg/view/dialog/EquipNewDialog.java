/*
 * Shows a full-screen dialog announcing an equipment item a team has gained. Construction inflates
 * and skins the layout, sizes the panel from the screen width, and starts the rotating background
 * and the rise-in animation. Callers pass the trip and team with setTripAndTeam before setData,
 * because setData only fetches the item from the server when both are set. The fetched item then
 * fills the icon, title, sound and exchange badge. While shown, the dialog listens on the EventBus
 * for use results that mark the item inactive. Tapping continue or pressing back plays a shrink
 * animation, posts a notification event at most once per trip id, and cancels the dialog.
 */
package cn.com.elnetor.app.mftg.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import cn.com.elnetor.app.mftg.event.GameNewActivity;
import cn.com.elnetor.app.mftg.funbase.EquipBean;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.funbase.NewEquipNotifyEvent;
import cn.com.elnetor.app.mftg.funbase.PropActiveBean;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.ImageCacheUtils;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.view.PopupUtils;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.net.RequestCallback;
import app.net.RequestHelper;

/**
 * Holds the fetched item together with the action that produced it. Every view field is bound once
 * in initViews and reused by later updates.
 */
public class EquipNewDialog extends Dialog {

    /**
     * The panel that rises in on creation, is sized square in initViews, and shrinks away in
     * dismissAnimation.
     */
    private RelativeLayout rl;
    private ImageView openEquipIv, continueIv, bg;
    private ImageView bac_light_iv;
    private TextView equip_action, change_equip_desc;
    private TextView touchTv, numTv;
    private RelativeLayout rl_root;
    private ImageView iv_new_equip_exchange;
    private Context mContext;


    private ImageView package_icon;

    /**
     * Trip and team are needed by setData for the fetch, and mItem stays null until that fetch
     * succeeds, so every icon, badge and event update checks for it first.
     */
    private TripBean mTrip;
    private TeamInfoBean mTeam;
    private EquipBean mItem;
    private MessageTeamBean.ActionBean bean;
    private RelativeLayout icon_container;
    /**
     * Set only by the three-argument constructor. With the one-argument constructor they stay 0
     * and false, which hides both the count text and the line shown when the team already has the
     * item.
     */
    private int equipNum;
    private boolean isValid;

    /**
     * Leaves equipNum at 0 and isValid false, so the count and the "already obtained" line stay
     * hidden.
     */
    public EquipNewDialog(Context context) {
        super(context, R.style.CustomeDialog);
        mContext = context;

        setCancelable(true);
        initViews();
    }


    /**
     * 消失动画
     */
    private void dismissAnimation() {
        // Once a shrink set has started, later taps or back presses return here, so the end work
        // below is not started twice.
        if (set != null && set.hasStarted()){
            return;
        }
        openEquipIv.clearAnimation();
        continueIv.clearAnimation();
        openEquipIv.setVisibility(View.GONE);
        continueIv.setVisibility(View.GONE);
        // The pivot is taken from GameNewActivity.popupLocation in pixels, measured from the
        // panel's left and top edges, so the panel shrinks to 20% toward that point.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.2f, 1,
                0.2f, GameNewActivity.popupLocation[0], GameNewActivity.popupLocation[1]);
        scaleAnimation.setRepeatCount(0);
        scaleAnimation.setFillAfter(true);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.8f);
        alphaAnimation.setDuration(800);

        // The set's 1000 ms duration is applied to both children, so the scale and the fade run
        // together.
        set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(scaleAnimation);
        set.addAnimation(alphaAnimation);
        set.setDuration(1000);
        rl.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rl.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Ending work runs in this order: hide the panel, play the closing sound, post the
                // one-time notification, then close the dialog.
                rl.setVisibility(View.GONE);
                SoundManager.getInstance(mContext).playSound(19);
                if (mTrip != null) {
                    // The flag is kept per trip id in the "NewEquipNotify" preferences file. For
                    // trip 42 the key is "NewEquipNotify42", so the event is posted only the first
                    // time any dialog for that trip closes.
                    String key = "NewEquipNotify" + mTrip.getId();
                    boolean hasNotified = SPUtils.getInstance("NewEquipNotify").getBoolean(key);
                    if (!hasNotified) {
                        SPUtils.getInstance("NewEquipNotify").put(key, true);
                        EventBus.getDefault().post(new NewEquipNotifyEvent());
                    }
                }
                if (set != null){
                    set.cancel();
                }
                // Cancelling leads to onStop, which unregisters the dialog from the EventBus.
                cancel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Null until the first dismissal. Its started state is the guard checked at the top of
     * dismissAnimation.
     */
    private AnimationSet set;

    private void initViews() {

        if (bean == null) {
            dismiss();
        }
        View content = LayoutInflater.from(getContext()).inflate(R.layout.dialog_new_equip, null);
        setContentView(content);
        bg = content.findViewById(R.id.equip_bg);
        equip_action = content.findViewById(R.id.equip_action);
        change_equip_desc = content.findViewById(R.id.change_equip_desc);
        touchTv = content.findViewById(R.id.touchTv);
        openEquipIv = content.findViewById(R.id.openEquipIv);
        continueIv = content.findViewById(R.id.continueIv);
        bac_light_iv = content.findViewById(R.id.bac_light_iv);
        rl = content.findViewById(R.id.rl);
        icon_container = content.findViewById(R.id.icon_container);
        iv_new_equip_exchange = content.findViewById(R.id.iv_new_equip_exchange);
        rl_root = content.findViewById(R.id.rl_root);
        package_icon = content.findViewById(R.id.package_icon);
        numTv = content.findViewById(R.id.numTv);

        // The panel gets 90.4% of the screen width, then is clamped. For example, a 1000 px screen
        // at density 2 gives 904, which lies between 856 (428dp) and 1426 (713dp), so it becomes
        // 856. A 2000 px screen gives 1808, which is above 1426, so it becomes 1084. A 600 px
        // screen keeps 542.
        int widthPixels = (int) (ScreenUtils.getScreenWidth() * 0.904);
        int w_428 = XPopupUtils.dp2px(getContext(), 428);
        int w_713 = XPopupUtils.dp2px(getContext(), 713);
        if (widthPixels >= w_428 && widthPixels <= w_713) {
            widthPixels = w_428;
        } else if (widthPixels > w_713) {
            widthPixels= (int) (widthPixels * 0.6);
        }
        // The panel is square, with its height equal to the width computed above.
        ViewSizeUtil.setSize(rl, widthPixels, widthPixels);
        // Title, description and count text share the title text style, while the continue hint
        // uses its own style.
        SkinBean skinBean = SkinResourceLoader.getSkinBean();
        SkinResourceLoader.applySkinTextStyle(equip_action, skinBean.getCommonUi().getPropUi().getGetPropUi().getTitleText().getTextType(), skinBean.getCommonUi().getPropUi().getGetPropUi().getTitleText().getTextColor());
        SkinResourceLoader.applySkinTextStyle(change_equip_desc, skinBean.getCommonUi().getPropUi().getGetPropUi().getTitleText().getTextType(), skinBean.getCommonUi().getPropUi().getGetPropUi().getTitleText().getTextColor());
        SkinResourceLoader.applySkinTextStyle(touchTv, skinBean.getCommonUi().getPropUi().getGetPropUi().getContinueText().getTextType(), skinBean.getCommonUi().getPropUi().getGetPropUi().getContinueText().getTextColor());
        SkinResourceLoader.applySkinTextStyle(numTv, skinBean.getCommonUi().getPropUi().getGetPropUi().getTitleText().getTextType(), skinBean.getCommonUi().getPropUi().getGetPropUi().getTitleText().getTextColor());
        SkinResourceLoader.setSkinImage(bac_light_iv, skinBean.getCommonUi().getPropUi().getGetPropUi().getBacResourceImagePath());
        SkinResourceLoader.setSkinImage(openEquipIv, skinBean.getCommonUi().getPropUi().getGetPropUi().getOpenEquipImagePath());
        SkinResourceLoader.setSkinImage(continueIv, skinBean.getCommonUi().getPropUi().getGetPropUi().getContinueImagePath());
        SkinResourceLoader.setSkinImage(bg, skinBean.getCommonUi().getPropUi().getGetPropUi().getRotateResourceImagePath());
        SkinResourceLoader.setSkinBackground(icon_container, skinBean.getCommonUi().getPropUi().getGetPropUi().getEquipBacSmallPath());
        // Continue does not close the dialog directly; it runs the shrink animation, and that
        // animation cancels the dialog when it ends.
        continueIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAnimation();
            }
        });
        // A 10-second rotation repeating without end keeps the background light turning for as
        // long as the dialog is open.
        RotateAnimation rotate = AnimationHelper.createRotateAnimation(10000);
        rotate.setRepeatCount(Animation.INFINITE);

        bg.startAnimation(rotate);
        // The panel takes 700 ms to rise, which is why the buttons below fade in only after a 700
        // ms delay.
        AnimationHelper.showFromBottomWithDistance(rl, 700, 0, null, 0.2f);

        // The same fade animation instance is started on both buttons, so they appear together.
        openEquipIv.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation alphaAnimation = AnimationHelper.createFadeAnimation(0, 1, 500);
                openEquipIv.startAnimation(alphaAnimation);
                continueIv.startAnimation(alphaAnimation);
            }
        }, 700);


        equip_action.setVisibility(View.VISIBLE);

        // At this point mItem is still null, so this call only sets the description line and then
        // returns early.
        showEquipIcon();


        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();

        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        // 设置显示位置
        window.setGravity(Gravity.TOP |  Gravity.CENTER_HORIZONTAL);

        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;

        // A transparent window background lets the content behind show around the panel.
        window.setBackgroundDrawableResource(R.color.transparent);

        window.setAttributes(wl);

    }

    /**
     * 设置透明状态栏，如果没有的话最高不能盖住
     */
    private void setTranslucentStatus() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        // These flags let the layout extend under the status bar. Together with the transparent
        // bar colour, this lets the dialog reach the very top of the screen.
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(option);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Must follow setTripAndTeam, since without the trip and team no fetch is made and the icon
     * stays empty.
     */
    public void setData(MessageTeamBean.ActionBean bean) {
        this.bean = bean;


        long equipID = 0;



        // The id is the first entry of getids, or else compoundid. For example, getids [15, 22]
        // gives 15; an empty list with compoundid 8 gives 8; an empty list with compoundid 0
        // leaves 0 and skips the request.
        List<Long> getIds = bean.getids;

        if (getIds != null && getIds.size() != 0) {
            equipID = getIds.get(0);
        } else {
            if (bean.compoundid != 0) {
                equipID = bean.compoundid;
            }
        }

        // Error and bad-network callbacks do nothing, so a failed fetch simply leaves the icon and
        // badge unset.
        if (equipID != 0 && mTrip != null && mTeam != null) {
            RequestHelper.getInstance().getTeamEquip(mTrip, mTeam, equipID, new RequestCallback() {
                @Override
                public void onRequest(String url, boolean started, boolean silent) {

                }

                @Override
                public void onError(String error, String path, int actionId) {

                }

                @Override
                public void onSuccess(String result, String url, int actionId) {
                    // The item is stored before showEquipIcon runs, and this.bean was already set
                    // above, so the compound title check inside it sees this action.
                    mItem = TasktourApplication.getGson().fromJson(result, EquipBean.class);
                    showEquipIcon();
                }

                @Override
                public void onBadNetwork(String url) {

                }
            });
        }

        // equipNum comes only from the constructor; zero hides the count, and any other value is
        // shown as plain digits.
        if (equipNum == 0) {
            numTv.setVisibility(View.GONE);
        } else {
            numTv.setVisibility(View.VISIBLE);
            numTv.setText(String.valueOf(equipNum));
        }

    }

    /**
     * Runs twice: once from initViews, where it only sets the description line, and again after a
     * successful fetch, when it fills in the icon, title, sound, badge and tap action.
     */
    private void showEquipIcon() {
        if (equipNum > 0 && isValid) {
            // The description line shows only when the team already has copies of the item and
            // isValid was passed as true.
            change_equip_desc.setVisibility(View.VISIBLE);
            change_equip_desc.setText(R.string.team_has_obtained_it);
        } else {
            change_equip_desc.setVisibility(View.GONE);
        }
        // Everything below needs the fetched item and trip, so a call from initViews stops here.
        if (mTrip == null || mItem == null || package_icon == null) return;
        // Cover placeholder depends on the equip type
        switch (mItem.getIntType()) {
            case 0:
                ImageCacheUtils.loadCachedImageWithRadius(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.intergration_icon_57_3, R.drawable.intergration_icon_57_3, 0);
                break;
            case 2:
                ImageCacheUtils.loadCachedImageWithRadius(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.audio_53_x_33, R.drawable.audio_53_x_33, 0);
                break;
            case 1:
                ImageCacheUtils.loadCachedImageWithRadius(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.video_icon_64_x_38, R.drawable.video_icon_64_x_38, 0);
                break;
            case 3:
                ImageCacheUtils.loadCachedImageWithRadius(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.text_icon_56_x_32, R.drawable.text_icon_56_x_32, 0);

                break;
            case 4:
                ImageCacheUtils.loadCachedImageWithRadius(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.picture_icon_45_x_50, R.drawable.picture_icon_45_x_50, 0);

                break;
            case 5:
                equip_action.setText(getContext().getString(R.string.get_new_equip_piece));
                ImageCacheUtils.loadCachedImageWithRadius(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.piece_icon_52_x_37, R.drawable.piece_icon_52_x_37, 0);
                break;
        }

        // Set after the switch, so a compound title overrides the type 5 title. The sound
        // also depends on whether this is a compound.
        if (bean != null && bean.compoundid != 0) {
            //合成提示的优先级比较高
            equip_action.setText(getContext().getString(R.string.compound_new_equip));
            SoundManager.getInstance(mContext).playSound(20);
        } else {
            // The sound plays here, once the item has loaded, and not when the dialog opens.
            SoundManager.getInstance(mContext).playSound(16);
        }

        showExchange();

        // Types 1 to 4 open a matching detail popup in mode 1. Types 0 and 5 have no branch, so a
        // tap on them does nothing. mItem is non-null here because of the early return above.
        openEquipIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mItem.getIntType()) {
                    case 2:
                        PopupUtils.showCommonAudioEquipDialog(mContext, 1, mTrip,
                                mItem, false);
                        break;
                    case 1:
                        PopupUtils.showCommonVideoEquipDialog(mContext, 1, mTrip,
                                mItem, false);
                        break;

                    case 4:
                        PopupUtils.showPictureEquipDialog(mContext, 1, mTrip,
                                mItem, false);
                        break;
                    case 3:
                        PopupUtils.showScrollEquipDialog(mContext, 1, mTrip,
                                mItem, false);
                        break;
                }

            }
        });
    }

    /**
     * Items that cannot be exchanged hide the badge. Exchangeable items show the "can exchange"
     * image while active and the "cannot exchange" image once used.
     */
    private void showExchange() {
        if (mItem.canExchange) {
            if (mItem.active) {
                SkinResourceLoader.setSkinImage(iv_new_equip_exchange, SkinResourceLoader.getSkinBean().getCommonUi().getPackageUi().getExchangeType().getCanExchangeImagePath());
            } else {
                SkinResourceLoader.setSkinImage(iv_new_equip_exchange, SkinResourceLoader.getSkinBean().getCommonUi().getPackageUi().getExchangeType().getCanNotExchangeImagePath());
            }
            iv_new_equip_exchange.setVisibility(View.VISIBLE);
        } else {
            iv_new_equip_exchange.setVisibility(View.GONE);
        }
    }


    /**
     * Closes the dialog immediately, without the shrink animation or the per-trip notification.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    public interface OnEquipItemClickListener {
        void OnEquipItemClick(String url);
    }

    /**
     * Gives the view's bounds in window coordinates. For example, a 30×40 view at (10, 20) gives
     * Rect(10, 20, 40, 60).
     */
    public Rect getViewPosRect(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(),
                location[1] + view.getHeight());
    }

    /**
     * Stores both references without checking them; setData needs both to be non-null before it
     * fetches.
     */
    public void setTripAndTeam(TripBean trip, TeamInfoBean team) {
        mTrip = trip;
        mTeam = team;
    }

    /**
     * Back runs the shrink animation instead of the default cancel, so the per-trip notification
     * also fires on this path.
     */
    @Override
    public void onBackPressed() {
        dismissAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate, after the window exists, so the full-screen layout flags take
        // effect before the dialog is first drawn.
        this.setTranslucentStatus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the register in show, so events stop arriving once the dialog is no longer
        // visible.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void show() {
        super.show();
        // Registered after the dialog is shown, so use results only reach a dialog that is on
        // screen.
        EventBus.getDefault().register(this);
    }

    /**
     * Matches events whose message starts with this item's use path. Team 7, trip 42, item 9 gives
     * "api/mobile/teamEquips/use/7/42/9". Does nothing until mTrip and mItem are set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDialog(PropActiveBean equipActive) {
        if (mTrip == null || mItem == null) return;
        String msg = equipActive.getMsg();
        String url = "api/mobile/teamEquips/use/" + mTrip.getMyTeamId() + "/" + mTrip.getId() + "/" + mItem.id;
        if (StringUtils.startsWithWholeId(msg, url)) {
            // A matching use marks the item inactive. Exchangeable items then switch to the
            // "cannot exchange" image, and others keep the badge hidden.
            mItem.active = false;
            if (mItem.canExchange) {
                SkinResourceLoader.setSkinImage(iv_new_equip_exchange, SkinResourceLoader.getSkinBean().getCommonUi().getPackageUi().getExchangeType().getCanNotExchangeImagePath());
                iv_new_equip_exchange.setVisibility(View.VISIBLE);
            } else {
                iv_new_equip_exchange.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same setup as the one-argument constructor, but stores equipNum and isValid first, since
     * initViews reads them to decide whether the description line shows.
     */
    public EquipNewDialog(Context context, int equipNum, boolean isValid) {
        super(context, R.style.CustomeDialog);
        mContext = context;
        this.equipNum = equipNum;
        this.isValid = isValid;

        setCancelable(true);
        initViews();
    }


}
