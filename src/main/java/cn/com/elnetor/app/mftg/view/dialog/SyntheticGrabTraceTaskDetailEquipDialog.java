/*
 * Full-screen dialog that plays the reveal of an equipment item obtained by compounding. A ring of
 * ingredient icons springs in, spins and collapses, then a shock-wave frame animation plays, and
 * finally the equipment panel fades in with its cover image, held count and exchange badge.
 * setTripAndTeam must be called before setData, because setData sends no request while mTrip or
 * mTeam is null. setData then starts two independent requests: queryCompoundId drives the chain
 * playLightEffect, showEquipRl and showEquipIcon, while getTeamEquip fills mItem, which the panel
 * reads at the end of that chain. Showing the dialog registers it with EventBus so a matching use
 * message can flip the exchange badge, and onStop unregisters it.
 */
package cn.com.elnetor.app.mftg.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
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
import cn.com.elnetor.app.mftg.util.FrameAnimator;
import cn.com.elnetor.app.mftg.util.ImageCacheUtils;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.view.CircleLayout;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.SpringScaleInterpolator;

import app.net.RequestCallback;
import app.net.RequestHelper;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 获取装备
 */
public class SyntheticGrabTraceTaskDetailEquipDialog extends Dialog {

    /**
     * Kept alongside getContext() and used for sounds, popups, image loading, the vibrator and the
     * views built in setData.
     */
    private Context mContext;
    private ImageView bg, openEquipIv, continueIv, iv_new_equip_exchange, light_effect_iv, package_icon;
    private TextView touchTv, change_equip_desc, equip_action, numTv;

    /**
     * rl is the content that dismissAnimation shrinks, relativeLayout hosts the ring of ingredient
     * icons, and equip_rl is the panel that fades in last.
     */
    private RelativeLayout rl, rl_root, equip_rl, icon_container;
    private RelativeLayout relativeLayout;
    /**
     * Created only when the compound query returns data, so it stays null until then.
     */
    private CircleLayout circleLayout;

    /**
     * Both are set by setTripAndTeam, and both must be non-null when setData runs, or neither
     * request is sent.
     */
    private TripBean mTrip;
    private TeamInfoBean mTeam;
    private MessageTeamBean.ActionBean bean;//合成得到的新装备

    /**
     * Zero hides numTv. A positive count together with isValid also shows the already-obtained
     * note.
     */
    private int equipNum;//在背包里面的装备数量

    /**
     * Read only together with equipNum when showEquipIcon decides on the note.
     */
    private boolean isValid;

    /**
     * Filled from the getTeamEquip response and null until it arrives. showEquipIcon, the
     * open-button handler and updateDialog all depend on it.
     */
    private EquipBean mItem;

    /**
     * Leaves equipNum at 0 and isValid false, so setData hides numTv and showEquipIcon never shows
     * the obtained note.
     */
    public SyntheticGrabTraceTaskDetailEquipDialog(Context context) {
        super(context, R.style.CustomeDialog);
        this.mContext = context;
        setCancelable(true);
        initViews();
    }

    /**
     * Views are bound here, so setData and setTripAndTeam can be called right after construction
     * and before show.
     */
    public SyntheticGrabTraceTaskDetailEquipDialog(Context context, int equipNum, boolean isValid) {
        super(context, R.style.CustomeDialog);
        this.mContext = context;
        this.equipNum = equipNum;
        this.isValid = isValid;
        setCancelable(true);
        initViews();
    }


    /**
     * Plays the closing animation once, then cancels the dialog when it ends. Back and the
     * Continue button both route here.
     */
    private void dismissAnimation() {
        // A started set means closing is already under way, so repeated taps or Back presses do
        // nothing.
        if (set != null && set.hasStarted()) {
            return;
        }
        // Clearing the buttons first stops any fade still running on them, and hiding them keeps
        // them from shrinking along with rl.
        openEquipIv.clearAnimation();
        continueIv.clearAnimation();
        openEquipIv.setVisibility(View.GONE);
        continueIv.setVisibility(View.GONE);

        int[] pos = GrabTraceActivity.position;
        // The pivot comes from GrabTraceActivity.position scaled by 1.18 and 1.05. For a position
        // of (300, 1600), the content shrinks to 20% around (354, 1680) in pixels relative to rl.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.2f, 1, 0.2f, 1.18f * pos[0], 1.05f * pos[1]);
        scaleAnimation.setRepeatCount(0); //设置重复次数
        scaleAnimation.setFillAfter(true);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.8f);
        alphaAnimation.setDuration(800);

        // Passing false lets each child keep its own interpolator. The set's 1000 ms duration is
        // applied to both children.
        set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(scaleAnimation);
        set.addAnimation(alphaAnimation);
        set.setDuration(1000);
        // The listener is attached after startAnimation. It still receives the start and end
        // callbacks because the animation only begins when rl next draws.
        rl.startAnimation(set);

        /**
         * 添加动画监听器
         */
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                rl.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // On end, rl is hidden, a sound plays, and cancel() closes the dialog through the
                // cancel path rather than a plain dismiss.
                rl.setVisibility(View.GONE);
                SoundManager.getInstance(mContext).playSound(19);
                if (set != null) set.cancel();
                cancel();
            }
        });
    }

    /**
     * Rounds to the nearest pixel. For 57 dp at density 2.75: 156.75 + 0.5 = 157.25, truncated to
     * 157.
     */
    private int dp2px(float dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Inflates the layout, binds the views and stretches the window to full screen with a
     * transparent background. It runs inside the constructor, before onCreate.
     */
    private void initViews() {
        if (bean == null) {
            dismiss();
        }

        final View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_synthetic_trace_task_detail_equip, null);
        setContentView(view);

        bg = (ImageView) view.findViewById(R.id.equip_bg);
        equip_action = (TextView) view.findViewById(R.id.equip_action);
        change_equip_desc = (TextView) view.findViewById(R.id.change_equip_desc);
        touchTv = (TextView) view.findViewById(R.id.touchTv);
        openEquipIv = (ImageView) view.findViewById(R.id.openEquipIv);
        continueIv = (ImageView) view.findViewById(R.id.continueIv);
        rl = (RelativeLayout) view.findViewById(R.id.rl);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
        light_effect_iv = (ImageView) view.findViewById(R.id.light_effect_iv);
        equip_rl = (RelativeLayout) view.findViewById(R.id.equip_rl);
        icon_container = (RelativeLayout) view.findViewById(R.id.icon_container);
        iv_new_equip_exchange = (ImageView) view.findViewById(R.id.iv_new_equip_exchange);
        rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
        package_icon = (ImageView) view.findViewById(R.id.package_icon);
        numTv = (TextView)view.findViewById(R.id.numTv);

        // Gives the panel's icon frame the selected-item background.
        CommonUtil.setViewBackground(mContext, icon_container, R.drawable.bg_item_package_selected);

        openEquipIv.setImageResource(R.drawable.button_ckdj);
        continueIv.setImageResource(R.drawable.button_srbb);

        // Continue closes through the animation instead of dismissing directly.
        continueIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAnimation();
            }
        });

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // Top gravity with MATCH_PARENT width and height makes the window cover the screen.
        // Together with setTranslucentStatus, the content can extend under the status bar.
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // A transparent window background means only the layout's own drawing is visible.
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setAttributes(params);
    }

    /**
     * Plays the shock-wave frame animation on light_effect_iv and passes two callbacks. One is
     * showEquipRl, the only path that reveals the equipment panel; the other sets light_effect_iv
     * to alpha 0 through AnimationHelper.
     */
    private void playLightEffect() {
        FrameAnimator.loadAndPlay(
                R.drawable.shock_wave_anim,
                light_effect_iv,
                () -> showEquipRl(),
                () -> AnimationHelper.setAlphaWithVisibility(light_effect_iv, 100, 0f)
        );
    }

    /**
     * Called from onCreate once the window exists. It lays content out behind the status bar and
     * makes the bar transparent; setStatusBarColor needs API 21.
     */
    private void setTranslucentStatus() {
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Fills the panel after it has faded in: the obtained note, the cover image chosen by type,
     * the title, the exchange badge and the open-button handler.
     */
    private void showEquipIcon() {
        // The note appears only when the bag already holds at least one of this equipment and the
        // flag from the constructor is true.
        if (equipNum > 0 && isValid == true) {
            change_equip_desc.setVisibility(View.VISIBLE);
            change_equip_desc.setText(R.string.team_has_obtained_it);
        } else {
            change_equip_desc.setVisibility(View.GONE);
        }

        // Returns before touching the image, title, badge or click handler if the equipment data
        // has not arrived yet. In that case the open button gets no handler at all.
        if (mTrip == null || mItem == null || package_icon == null) return;
        // Each type from 0 to 5 has its own placeholder drawable, which is also used when loading
        // fails. Any other type leaves package_icon as it is.
        switch (mItem.getIntType()) {
            // 装备图片处理（兑换处理）
            case 0:
                ImageCacheUtils.loadCachedImageWithRadius(getContext(),
                        mTrip.getMyTripModelId(),
                        package_icon,
                        CommonUtil.getImagePath(mItem.getCoverImg(), null, -1),
                        R.drawable.intergration_icon_57_3,
                        R.drawable.intergration_icon_57_3,
                        0);
                break;
            case 1:
                ImageCacheUtils.loadCachedImageWithRadius(getContext(),
                        mTrip.getMyTripModelId(),
                        package_icon,
                        CommonUtil.getImagePath(mItem.getCoverImg(), null, -1),
                        R.drawable.video_icon_64_x_38,
                        R.drawable.video_icon_64_x_38,
                        0);
                break;
            case 2:
                ImageCacheUtils.loadCachedImageWithRadius(getContext(),
                        mTrip.getMyTripModelId(),
                        package_icon,
                        CommonUtil.getImagePath(mItem.getCoverImg(), null, -1),
                        R.drawable.audio_53_x_33,
                        R.drawable.audio_53_x_33,
                        0);
                break;
            case 3:
                ImageCacheUtils.loadCachedImageWithRadius(getContext(),
                        mTrip.getMyTripModelId(),
                        package_icon,
                        CommonUtil.getImagePath(mItem.getCoverImg(), null, -1),
                        R.drawable.text_icon_56_x_32,
                        R.drawable.text_icon_56_x_32,
                        0);
                break;
            case 4:
                ImageCacheUtils.loadCachedImageWithRadius(getContext(),
                        mTrip.getMyTripModelId(),
                        package_icon,
                        CommonUtil.getImagePath(mItem.getCoverImg(), null, -1),
                        R.drawable.picture_icon_45_x_50,
                        R.drawable.picture_icon_45_x_50,
                        0);
                break;
            case 5:
                equip_action.setText(getContext().getString(R.string.get_new_equip_piece));
                ImageCacheUtils.loadCachedImageWithRadius(getContext(),
                        mTrip.getMyTripModelId(),
                        package_icon,
                        CommonUtil.getImagePath(mItem.getCoverImg(), null, -1),
                        R.drawable.piece_icon_52_x_37,
                        R.drawable.piece_icon_52_x_37,
                        0);
                break;

        }
        equip_action.setText(getContext().getString(R.string.compound_new_equip));
        // The badge reads mItem, which is known to be non-null past the check above.
        showExchange();

        // Only types 1 to 4 open a detail popup. Type 0, type 5 and any other type do nothing on
        // tap. Every popup gets the same 3 and false arguments.
        openEquipIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (mItem.getIntType()) {
                    case 3:
                        PopupUtils.showScrollEquipDialog(mContext, 3, mTrip, mItem, false);
                        break;

                    case 1:
                        PopupUtils.showVideoEquipDialog(mContext, 3, mTrip, mItem, false);
                        break;

                    case 4:
                        PopupUtils.showPictureEquipDialog(mContext, 3, mTrip, mItem, false);
                        break;

                    case 2:
                        PopupUtils.showAudioEquipDialog(mContext, 3, mTrip, mItem, false);
                        break;
                }
            }
        });
    }

    /**
     * Waits 100 ms, fades equip_rl in over 300 ms, then starts the panel's own animations and
     * fills it.
     */
    private void showEquipRl() {
        equip_rl.postDelayed(() -> {
            // The fade starts fully transparent, and fill-after keeps the panel opaque once it
            // ends.
            AlphaAnimation aa = new AlphaAnimation(0, 1.0f);
            aa.setFillAfter(true);
            aa.setDuration(300);
            aa.setInterpolator(new AccelerateDecelerateInterpolator());
            aa.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {

                }

                public void onAnimationRepeat(Animation animation) {
                }

                // equip_rl becomes VISIBLE only after the fade. The buttons fade in next, the
                // background starts spinning and the icon is filled.
                public void onAnimationEnd(Animation animation) {
                    equip_rl.setVisibility(View.VISIBLE);

                    // One animation object is shared by both buttons, so they fade in together.
                    Animation aa1 = AnimationHelper.createFadeAnimation(0f, 1.0f, 500);
                    openEquipIv.startAnimation(aa1);
                    continueIv.startAnimation(aa1);

                    // Repeats forever, so bg keeps turning for as long as the dialog is open.
                    RotateAnimation rotate = AnimationHelper.createRotateAnimation(10000);
                    rotate.setRepeatCount(Animation.INFINITE);
                    bg.startAnimation(rotate);

                    equip_action.setVisibility(View.VISIBLE);
                    showEquipIcon();
                }
            });
            equip_rl.startAnimation(aa);
        }, 100);
    }

    /**
     * Sets the small badge from mItem's exchange flags.
     */
    private void showExchange() {
        // Active items show the not-exchanged image, inactive ones the already-exchanged image,
        // and items that cannot be exchanged hide the badge. updateDialog later turns an active
        // item inactive.
        if (mItem.canExchange == true) {
            if (mItem.active) iv_new_equip_exchange.setImageResource(R.drawable.not_exchanged_small);
            else
                iv_new_equip_exchange.setImageResource(R.drawable.already_exchanged_small);
            iv_new_equip_exchange.setVisibility(View.VISIBLE);
        } else iv_new_equip_exchange.setVisibility(View.GONE);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    /**
     * super is not called, so Back never closes the dialog without the animation.
     */
    @Override
    public void onBackPressed() {
        // 使其点击Back键的时候也能触发动画效果
        dismissAnimation();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window exists at this point, so the status-bar flags can be applied.
        setTranslucentStatus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the register in show(). Use messages stop arriving once the dialog stops.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Closing animation. When it is non-null and started, dismissAnimation has already run.
     */
    private AnimationSet set;

    /**
     * Picks the equipment id, starts the compound and equipment requests, and updates the count
     * badge.
     */
    public void setData(MessageTeamBean.ActionBean bean) {
        this.bean = bean;
        long equipId = 0;
        // The first entry of getids wins; otherwise compoundid is used. For example, getids [42,
        // 7] gives 42, and an empty getids with compoundid 9 gives 9.
        if (bean.getids != null && bean.getids.size() != 0) {
            equipId = bean.getids.get(0);
        } else {
            equipId = bean.compoundid;
            if (equipId == 0) {
                equipId = 0;
            }
        }
        // A zero id or a missing trip or team skips both requests, so no reveal plays. numTv is
        // still updated below.
        if (equipId != 0 && mTrip != null && mTeam != null) {
            // This request drives the whole reveal animation. The getTeamEquip request below runs
            // in parallel and only fills mItem.
            RequestHelper.getInstance().queryCompoundId(mTrip.getMyTripModelId(), equipId,
                    new RequestCallback() {
                        @Override
                        public void onRequest(String path, boolean started, boolean silent) {

                        }

                        @Override
                        public void onSuccess(String response, String path, int actionId) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A non-zero code or empty data ends here, so the ring, the light
                                // effect and the equipment panel never appear.
                                int code = jsonObject.optInt("code");
                                if (code != 0) {
                                    return;
                                }
                                JSONArray dataArray = jsonObject.optJSONArray("data");
                                if (dataArray == null || dataArray.length() <= 0) {
                                    return;
                                }
                                // A new ring is built for each response and centered in
                                // relativeLayout, with one slot per returned item.
                                circleLayout = new CircleLayout(mContext);
                                circleLayout.setSweepAngle(360);
                                circleLayout.setStartAngle(270);
                                circleLayout.setRadius(260);
                                relativeLayout.addView(circleLayout);
                                // The layout params are read after addView, when relativeLayout
                                // has already supplied RelativeLayout.LayoutParams for the ring.
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) circleLayout.getLayoutParams();
                                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                circleLayout.setLayoutParams(layoutParams);
                                circleLayout.setMenuNum(dataArray.length());
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject dataObject = (JSONObject) dataArray.opt(i);
                                    final String type = dataObject.optString("type");
                                    final String coverImg = dataObject.optString("coverImg");
                                    final ImageView iv = new ImageView(mContext);
                                    circleLayout.addView(iv);
                                    ViewGroup.LayoutParams lp = iv.getLayoutParams();
                                    lp.width = dp2px(57f);
                                    lp.height = dp2px(57f);
                                    iv.setLayoutParams(lp);
                                    // This is the fallback placeholder when the type matches none
                                    // of the names. Both VIDEO and VEDIO select the video icon.
                                    int defaultImageId = R.drawable.intergration_icon_57_3;
                                    if ("TEXT".equals(type)) {
                                        defaultImageId = R.drawable.text_icon_56_x_32;
                                    } else if ("VIDEO".equals(type) || "VEDIO".equals(type)) {
                                        defaultImageId = R.drawable.video_icon_64_x_38;
                                    } else if ("IMAGE".equals(type)) {
                                        defaultImageId = R.drawable.picture_icon_45_x_50;
                                    } else if ("AUDIO".equals(type)) {
                                        defaultImageId = R.drawable.audio_53_x_33;
                                    } else if ("FRAGMENT".equals(type)) {
                                        defaultImageId = R.drawable.piece_icon_52_x_37;
                                    }

                                    // optString gives an empty string for a missing key and the
                                    // text null for a JSON null. Either one means there is no
                                    // cover, so the placeholder is shown without loading.
                                    if ("".equals(coverImg) || "null".equals(coverImg)) {
                                        iv.setImageResource(defaultImageId);
                                    } else {
                                        //设置奖励
                                        ImageCacheUtils.loadCachedImageWithRadius(mContext,
                                                mTrip.getMyTripModelId(),
                                                iv,
                                                CommonUtil.getImagePath(coverImg, null, -1),
                                                defaultImageId,
                                                defaultImageId,
                                                0);
                                    }
                                    // Staggered entry: item i starts after i*2000/n ms and lasts
                                    // 2000/n ms, so together the items span about 2 s. With n = 3,
                                    // they start at 0, 666 and 1333 ms, each lasting 666 ms.
                                    final int finalI = i;
                                    circleLayout.postDelayed(() -> {
                                        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1.0f);
                                        AnimationSet animationSet = new AnimationSet(true);
                                        animationSet.addAnimation(scaleAnimation);
                                        animationSet.addAnimation(alphaAnimation);
                                        animationSet.setDuration(2000 / dataArray.length());
                                        // Each icon scales up from its center while fading in, and
                                        // a sound plays as each one starts.
                                        animationSet.setInterpolator(new SpringScaleInterpolator(0.4f));
                                        animationSet.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                                SoundManager.getInstance(mContext).playSound(22);
                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });
                                        iv.startAnimation(animationSet);
                                    }, finalI * 2000L / dataArray.length());
                                }
                                // Fires at 2000 ms, when the last staggered entry is ending, and
                                // collapses the whole ring at once.
                                relativeLayout.postDelayed(() -> {
                                    AnimatorSet animatorSet = new AnimatorSet();
                                    List<Animator> animatorList = new LinkedList<>();
                                    // Each icon turns -360 while relativeLayout turns +360, so the
                                    // icons keep their orientation as the ring spins. Meanwhile
                                    // the ring shrinks from scale 1 to 0 over 800 ms.
                                    for (int i = 0; i < circleLayout.getChildCount(); i++) {
                                        float[] value = {0f, -360};
                                        Animator animatorItem = ObjectAnimator.ofFloat(circleLayout.getChildAt(i), "rotation", value);
                                        animatorList.add(animatorItem);
                                    }
                                    float[] value = {1f, 0f};
                                    Animator animatorX = ObjectAnimator.ofFloat(relativeLayout, "scaleX", value);
                                    Animator animatorY = ObjectAnimator.ofFloat(relativeLayout, "scaleY", value);
                                    float[] value2 = {0f, 360};
                                    Animator animatorRotation = ObjectAnimator.ofFloat(relativeLayout, "rotation", value2);
                                    animatorList.add(animatorX);
                                    animatorList.add(animatorY);
                                    animatorList.add(animatorRotation);
                                    animatorSet.playTogether(animatorList);
                                    animatorSet.setDuration(800);
                                    animatorSet.setInterpolator(new LinearInterpolator());
                                    animatorSet.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            SoundManager.getInstance(mContext).playSound(26);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // After the collapse, the ring host is made invisible,
                                            // the device vibrates for 300 ms (this needs the
                                            // VIBRATE permission) and the shock-wave effect
                                            // starts, leading on to showEquipRl.
                                            relativeLayout.setVisibility(View.INVISIBLE);
                                            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                                            vibrator.vibrate(300);
                                            playLightEffect();
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    });
                                    animatorSet.start();
                                }, 2000);
                            } catch (JSONException e) {
                                // Parse failures are only printed, and the reveal does not start.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String error, String path, int actionId) {

                        }

                        @Override
                        public void onBadNetwork(String path) {

                        }
                    });
            // 请求装备数据，用于显示数据
            RequestHelper.getInstance().getTeamEquip(mTrip, mTeam, equipId, new RequestCallback() {
                @Override
                public void onRequest(String url, boolean started, boolean silent) {

                }

                @Override
                public void onSuccess(String result, String path, int actionId) {
                    // The whole response body is mapped to EquipBean. If this arrives after
                    // showEquipIcon runs, about 3.2 s plus the frame animation after the compound
                    // response, the panel icon stays unset.
                    mItem = TasktourApplication.getGson().fromJson(result, EquipBean.class);
                }

                @Override
                public void onError(String error, String path, int actionId) {

                }

                @Override
                public void onBadNetwork(String path) {

                }
            });
        }
        // Zero hides the count badge; any other value shows the number. This runs whether or not
        // the requests were sent.
        if (equipNum == 0) {
            numTv.setVisibility(View.GONE);
        } else {
            numTv.setVisibility(View.VISIBLE);
            numTv.setText(String.valueOf(equipNum));
        }
    }

    /**
     * Must be called before setData. The trip also supplies the ids that updateDialog matches
     * against.
     */
    public void setTripAndTeam(TripBean trip, TeamInfoBean team) {
        mTrip = trip;
        mTeam = team;
    }

    @Override
    public void show() {
        super.show();
        // Registered after super.show(). Calling show again before onStop would register the same
        // subscriber twice, which EventBus rejects with an exception.
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread, so the badge view can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDialog(PropActiveBean msg) {
        // Reacts only to messages starting with the path of a "use" request for this team, trip
        // and equipment, up to the end of its id. Messages before mItem is set are ignored.
        if (mItem == null) {
            return;
        }
        // The prefix is built from the trip's team id, the trip id and mItem.id. For team 5, trip
        // 12 and item 30, it is api/mobile/teamEquips/use/5/12/30.
        String prefix = "api/mobile/teamEquips/use/" + mTrip.getMyTeamId() + "/" + mTrip.getId() + "/" + mItem.id;
        String got = msg.getMsg();
        if (StringUtils.startsWithWholeId(got, prefix)) {
            // Marks the item as used, so a later showExchange would pick the already-exchanged
            // image. The badge is also updated right here.
            mItem.active = false;
            if (mItem.canExchange == true) {
                CommonUtil.showLocalImage(mContext, iv_new_equip_exchange, R.drawable.already_exchanged_small);
                iv_new_equip_exchange.setVisibility(View.VISIBLE);
            } else iv_new_equip_exchange.setVisibility(View.GONE);
        }
    }


    /**
     * Callback type for a tap on an equipment item, given the item's id as a string.
     */
    public interface OnEquipItemClickListener {
        void OnEquipItemClick(String equipId);
    }
}
