/*
 * Plays a full-screen reveal for a newly compounded piece of equipment. setTripAndTeam must run
 * before setData, which reads a compound id from the team action and, only when trip and team are
 * set, fires two requests: one lists the ingredient items, the other fetches the resulting
 * equipment into mItem. The ingredient list drives the show: icons pop in around a CircleLayout,
 * the ring spins and shrinks away, the device vibrates, a shock-wave frame animation plays, and
 * showEquipRl fades in the result, whose icon, title, badge and open button come from
 * showEquipIcon. While shown, the dialog listens on EventBus for item-use messages that update the
 * badge, and both the continue button and the back key close it through a shrink animation.
 */
package cn.com.elnetor.app.mftg.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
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
import cn.com.elnetor.app.mftg.event.GameNewActivity;
import cn.com.elnetor.app.mftg.funbase.EquipBean;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.funbase.PropActiveBean;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.FrameAnimator;
import cn.com.elnetor.app.mftg.util.ImageCacheUtils;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.view.CircleLayout;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.SpringScaleInterpolator;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.LinkedList;
import java.util.List;

import app.net.RequestCallback;
import app.net.RequestHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are looked up once in initViews, and data arrives through setTripAndTeam and setData; the
 * animation callbacks chained from setData's request read these fields later.
 */
public class SyntheticEquipDialog extends Dialog {

    /**
     * Kept for sounds, the vibrator, popups and the views built inside request callbacks.
     */
    private Context mContext;

    private ImageView bg;
    private ImageView openEquipIv; // 打开装备
    private ImageView continueIv; // 继续游戏的icon
    private RelativeLayout rl;
    private RelativeLayout icon_container; // 背景
    private RelativeLayout relativeLayout;
    private RelativeLayout equip_rl; // 在动画放完之后才会出现的装备layout
    private RelativeLayout rl_root;
    private TextView equip_action, change_equip_desc;
    /**
     * Equipment produced by the compound, set only by the getTeamEquip callback in setData;
     * showEquipIcon and updateDialog do nothing while it is still null.
     */
    private EquipBean mItem;
    /**
     * Shown in numTv when non-zero; together with isValid it decides whether the already-obtained
     * description appears.
     */
    private int equipNum;
    private ImageView package_icon,
            iv_new_equip_exchange, light_effect_iv;
    private ImageView bac_light_iv;
    private TextView touchTv;
    private TextView numTv;
    private CircleLayout circleLayout;
    private TripBean mTrip;
    /**
     * Team action passed to setData; its getids list or compoundid field supplies the compound id.
     */
    private MessageTeamBean.ActionBean bean;
    private TeamInfoBean mTeam;
    private boolean isValid;
    public interface OnEquipItemClickListener {
        void OnEquipItemClick(String category);
    }


    /**
     * Leaves equipNum at 0 and isValid false, so numTv and change_equip_desc both end up hidden.
     */
    public SyntheticEquipDialog(Context context) {
        super(context, R.style.CustomeDialog);
        mContext = context;
        setCancelable(true);
        initViews();
    }

    public SyntheticEquipDialog(Context context, int equipNum, boolean valid) {
        super(context, R.style.CustomeDialog);
        mContext = context;
        this.equipNum = equipNum;
        this.isValid = valid;
        setCancelable(true);
        initViews();
    }

    /**
     * Exit animation; once it has started, further calls to dismissAnimation return at once, so
     * repeated taps or back presses can't restart it.
     */
    private AnimationSet set;

    /**
     * Hides both buttons at once, then scales rl down to 20% toward GameNewActivity.pivotPoint
     * while fading it toward 0.8 alpha, and cancels the dialog when that ends.
     */
    private void dismissAnimation() {
        if (null != set && set.hasStarted()) {
            return;
        }
        openEquipIv.clearAnimation();
        continueIv.clearAnimation();
        openEquipIv.setVisibility(View.GONE);
        continueIv.setVisibility(View.GONE);

        // With this constructor the pivot values are absolute pixels from rl's top-left corner, so
        // the shrink heads toward that stored point.
        ScaleAnimation scaleAnim = new ScaleAnimation(1, 0.2f, 1, 0.2f, GameNewActivity.pivotPoint[0], GameNewActivity.pivotPoint[1]);
        scaleAnim.setRepeatCount(0);
        scaleAnim.setFillAfter(true);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.8f);
        alphaAnimation.setDuration(800);

        // shareInterpolator is false so each child keeps its own interpolator; the set's 1000 ms
        // duration is pushed down to both children, replacing the alpha's 800 ms.
        set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(scaleAnim);
        set.addAnimation(alphaAnimation);
        set.setDuration(1000l);
        rl.startAnimation(set);
        // Attaching the listener right after startAnimation still catches the start, because the
        // animation only begins on the next drawn frame.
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
                // Hides rl, passes 19 to SoundManager, stops the set, then cancel() dismisses the
                // dialog, which leads to onStop and the EventBus unregister.
                rl.setVisibility(View.GONE);
                SoundManager.getInstance(mContext).playSound(19);
                if (null != set) {
                    set.cancel();
                }
                SyntheticEquipDialog.this.cancel();
            }
        });
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 57 dp gives 156.75 + 0.5 = 157.25, cast to
     * 157.
     */
    private int dp2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Runs once before the dialog is first drawn, making the status bar transparent over the
     * dialog's content.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
    }


    /**
     * Inflates the layout, caches the views, sizes the two ring containers, applies skin styles
     * and images, wires the continue button and makes the window full-screen and transparent.
     */
    private void initViews() {
        if (bean == null) {
            dismiss();
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_synthetic_equip, null);
        setContentView(view);
        bg = view.findViewById(R.id.equip_bg);
        equip_action = view.findViewById(R.id.equip_action);
        change_equip_desc = view.findViewById(R.id.change_equip_desc);

        touchTv = view.findViewById(R.id.touchTv);
        openEquipIv = view.findViewById(R.id.openEquipIv);
        continueIv = view.findViewById(R.id.continueIv);

        bac_light_iv = view.findViewById(R.id.bac_light_iv);
        rl = view.findViewById(R.id.rl);
        icon_container = view.findViewById(R.id.icon_container);
        relativeLayout = view.findViewById(R.id.relativeLayout);
        equip_rl = view.findViewById(R.id.equip_rl);
        light_effect_iv = view.findViewById(R.id.light_effect_iv);

        iv_new_equip_exchange = view.findViewById(R.id.iv_new_equip_exchange);
        rl_root = view.findViewById(R.id.rl_root);

        package_icon = view.findViewById(R.id.package_icon);
        numTv = view.findViewById(R.id.numTv);

        // 90.4% of screen width is used when below 428 dp, 60% of it when above 713 dp, otherwise
        // 428 dp. At density 2 (856 px and 1426 px): width 800 gives 723, width 1080 gives 976
        // which lies in range so 856, and width 1800 gives 1627, which becomes 976.
        int designSize = (int) (ScreenUtils.getScreenWidth() * 0.904);
        int reducedSize = XPopupUtils.dp2px(getContext(), 428);
        int accuracySize = XPopupUtils.dp2px(getContext(), 713);
        int targetSize;
        if (designSize < reducedSize || designSize > accuracySize) {
            if (designSize > accuracySize) {
                targetSize = (int) (designSize * 0.6);
            } else {
                targetSize = designSize;
            }
        } else {
            targetSize = reducedSize;
        }
        // rl and relativeLayout share one square size; setData repeats the same rule for the
        // CircleLayout so the ring fills relativeLayout.
        ViewSizeUtil.setSize(rl, targetSize, targetSize);
        ViewSizeUtil.setSize(relativeLayout, targetSize, targetSize);

        // Title, description and count take the get-prop title style and touchTv the continue
        // style; the glow, both buttons, the rotating background and the icon frame all take
        // images from the same skin section.
        SkinBean styleBean = SkinResourceLoader.getSkinBean();
        SkinResourceLoader.applySkinTextStyle(equip_action, styleBean.getCommonUi().getPropUi().getGetPropUi().getTitleText().getTextType(), styleBean.getCommonUi().getPropUi().getGetPropUi().getTitleText().getTextColor());
        SkinResourceLoader.applySkinTextStyle(change_equip_desc, styleBean.getCommonUi().getPropUi().getGetPropUi().getTitleText().getTextType(), styleBean.getCommonUi().getPropUi().getGetPropUi().getTitleText().getTextColor());
        SkinResourceLoader.applySkinTextStyle(touchTv, styleBean.getCommonUi().getPropUi().getGetPropUi().getContinueText().getTextType(), styleBean.getCommonUi().getPropUi().getGetPropUi().getContinueText().getTextColor());
        SkinResourceLoader.applySkinTextStyle(numTv, styleBean.getCommonUi().getPropUi().getGetPropUi().getTitleText().getTextType(), styleBean.getCommonUi().getPropUi().getGetPropUi().getTitleText().getTextColor());

        SkinResourceLoader.setSkinImage(bac_light_iv, styleBean.getCommonUi().getPropUi().getGetPropUi().getBacResourceImagePath());
        SkinResourceLoader.setSkinImage(openEquipIv, styleBean.getCommonUi().getPropUi().getGetPropUi().getOpenEquipImagePath());
        SkinResourceLoader.setSkinImage(continueIv, styleBean.getCommonUi().getPropUi().getGetPropUi().getContinueImagePath());
        SkinResourceLoader.setSkinImage(bg, styleBean.getCommonUi().getPropUi().getGetPropUi().getRotateResourceImagePath());

        SkinResourceLoader.setSkinBackground(icon_container, styleBean.getCommonUi().getPropUi().getGetPropUi().getEquipBacSmallPath());
        // Continue runs the exit animation instead of dismissing directly.
        continueIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAnimation();
            }
        });

        // Full-screen transparent window anchored at the top, so the inflated layout alone decides
        // placement; setAttributes applies the changed width and height.
        final Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager windowManager = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        dialogWindow.setGravity(Gravity.CENTER | Gravity.TOP);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        dialogWindow.setAttributes(lp);
    }

    /**
     * 旋转动画结束后播放冲击波动画
     */
    private void playLightEffect() {
        // Passes two callbacks to FrameAnimator: one reveals the result through showEquipRl, the
        // other hides light_effect_iv through AnimationHelper.setAlphaWithVisibility with 100 and
        // 0f.
        FrameAnimator.loadAndPlay(
                R.drawable.shock_wave_anim,
                light_effect_iv,
                () -> {
                    showEquipRl();
                },
                () -> {
                    AnimationHelper.setAlphaWithVisibility(light_effect_iv, 100, 0f);
                }
        );
    }

    /**
     * The layout flags let content extend behind the status bar with stable insets, and
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect.
     */
    private void setTranslucentStatus() {
        Window window = getWindow();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        window.getDecorView().setSystemUiVisibility(flags);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    // 最后获得装备的icon与文字
    private void showEquipIcon() {
        // The already-obtained line shows only when a positive count and the valid flag were both
        // passed to the constructor.
        if (equipNum > 0 && isValid ) {
            change_equip_desc.setVisibility(View.VISIBLE);
            change_equip_desc.setText(R.string.team_has_obtained_it);
        } else {
            change_equip_desc.setVisibility(View.GONE);
        }
        // Without trip, item or icon view it stops here, leaving title, badge and open-button
        // listener unset; mItem is still null if getTeamEquip hasn't answered by the end of the
        // reveal.
        if (mTrip == null || mItem == null || package_icon == null) {
            return;
        }
        // The type picks the placeholder drawable used while loading and on failure; the cover URL
        // comes from CommonUtil.getImagePath and the cache is keyed by the trip model id. Types
        // outside 0 to 5 load nothing.
        switch (mItem.getIntType()) {
            case 0:
                ImageCacheUtils.loadCachedImageWithRadius(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.intergration_icon_57_3, R.drawable.intergration_icon_57_3, 0);
                break;
            case 1:
                ImageCacheUtils.loadCachedImageWithRadius(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.video_icon_64_x_38, R.drawable.video_icon_64_x_38, 0);
                break;
            case 2:
                ImageCacheUtils.loadCachedImageWithRadius(getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1), R.drawable.audio_53_x_33, R.drawable.audio_53_x_33, 0);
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
            default:
                break;
        }
        equip_action.setText(getContext().getString(R.string.compound_new_equip));
        showExchange();
        // Only types 1 to 4 open a detail popup, each with 1 and false; tapping for type 0, 5 or
        // any other type does nothing.
        openEquipIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mItem.getIntType()) {
                    case 1:
                        PopupUtils.showCommonVideoEquipDialog(mContext, 1, mTrip, mItem, false);
                        break;
                    case 2:
                        PopupUtils.showCommonAudioEquipDialog(mContext, 1, mTrip,
                                mItem, false);
                        break;
                    case 3:
                        PopupUtils.showScrollEquipDialog(mContext, 1, mTrip,
                                mItem, false);
                        break;
                    case 4:
                        PopupUtils.showPictureEquipDialog(mContext, 1, mTrip,
                                mItem, false);
                        break;
                }
            }
        });
    }

    /**
     * 获得装备的icon
     */
    private void showEquipRl() {
        // After 100 ms, fades equip_rl in over 300 ms; only when that fade ends are the buttons
        // faded in, the background set spinning, the title shown and the icon filled, so the
        // result appears in one sequence.
        equip_rl.postDelayed(() -> {
            AlphaAnimation animation1 = new AlphaAnimation(0, 1);
            animation1.setFillAfter(true);
            animation1.setDuration(300l);
            animation1.setInterpolator(new AccelerateDecelerateInterpolator());
            animation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    equip_rl.setVisibility(View.VISIBLE);
                    // Both buttons share a single 500 ms fade instance, so they appear in step.
                    Animation fadeFromTo = AnimationHelper.createFadeAnimation(0f, 1f, 500);
                    openEquipIv.startAnimation(fadeFromTo);
                    continueIv.startAnimation(fadeFromTo);
                    // The background turns once every 10 s and repeats until the dialog closes.
                    RotateAnimation rotateAnimation = AnimationHelper.createRotateAnimation(10000L);
                    rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
                    bg.startAnimation(rotateAnimation);
                    equip_action.setVisibility(View.VISIBLE);
                    showEquipIcon();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            equip_rl.startAnimation(animation1);
        }, 100l);
    }

    /**
     * 是否是可交换装备
     */
    private void showExchange() {
        // The badge shows only for exchangeable items: the can-exchange image while active, the
        // cannot-exchange image once used; otherwise it is hidden.
        if (mItem.canExchange) {
            SkinBean skinBean = SkinResourceLoader.getSkinBean();
            if (mItem.active) {
                SkinResourceLoader.setSkinImage(iv_new_equip_exchange, skinBean.getCommonUi().getPackageUi().getExchangeType().getCanExchangeImagePath());
            } else {
                SkinResourceLoader.setSkinImage(iv_new_equip_exchange, skinBean.getCommonUi().getPackageUi().getExchangeType().getCanNotExchangeImagePath());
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

    /***
     * 获取相对坐标
     */
    public Rect getViewPosRect(View view) {
        // Coordinates are relative to the window: a view at (100, 200) sized 50 by 60 gives
        // Rect(100, 200, 150, 260).
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        return new Rect(x, y, x + view.getWidth(), y + view.getHeight());
    }

    @Override
    public void onBackPressed() {
        dismissAnimation();
    }

    /**
     * Receives events only between show() and onStop(). Events that arrive while mItem is unset
     * are ignored, because the prefix is built from the team id, trip id and item id. A match marks the item
     * used and switches the badge to the cannot-exchange image.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDialog(PropActiveBean bean) {
        if (mItem == null) {
            return;
        }
        // With team 7, trip 12 and item 30 the prefix is api/mobile/teamEquips/use/7/12/30;
        // StringUtils.startsWithWholeId decides whether the message matches it.
        String prefix = "api/mobile/teamEquips/use/" + mTrip.getMyTeamId() + "/" + mTrip.getId() + "/" + mItem.id;
        String msg = bean.getMsg();
        if (StringUtils.startsWithWholeId(msg, prefix)) {
            // Marking the item inactive also makes any later showExchange choose the
            // cannot-exchange image.
            mItem.active = false;
            if (mItem.canExchange) {
                SkinResourceLoader.setSkinImage(iv_new_equip_exchange, SkinResourceLoader.getSkinBean()
                        .getCommonUi().getPackageUi().getExchangeType().getCanNotExchangeImagePath());
                iv_new_equip_exchange.setVisibility(View.VISIBLE);
            } else {
                iv_new_equip_exchange.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // Registering after super.show means updateDialog can't fire before the views are on
        // screen; each show needs its matching onStop, since EventBus rejects registering the same
        // subscriber twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Call after setTripAndTeam: without trip and team no request is sent, no animation runs and
     * only the count is updated.
     */
    public void setData(MessageTeamBean.ActionBean bean) {
        this.bean = bean;
        long compoundId;
        // getids [42, 43] gives 42; a null or empty list falls back to compoundid; a result of 0
        // means nothing is requested.
        if (bean.getids == null || bean.getids.size() == 0) {
            compoundId = bean.compoundid == 0 ? 0 : bean.compoundid;
        } else {
            compoundId = bean.getids.get(0);
        }
        if (compoundId != 0 && mTrip != null && mTeam != null) {
            // Expects a body with code and a data array of objects carrying type and coverImg; a
            // non-zero code or an empty array returns here, so the reveal never starts.
            RequestHelper.getInstance().queryCompoundId(mTrip.getMyTripModelId(), compoundId, new RequestCallback() {
                @Override
                public void onRequest(String path, boolean started, boolean silent) {

                }

                @Override
                public void onSuccess(String result, String requestUrl, int actionId) {
                    try {
                        JSONObject object = new JSONObject(result);
                        int code = object.optInt("code");
                        if (code == 0) {
                            JSONArray jsonArray = object.optJSONArray("data");
                            if (jsonArray == null || jsonArray.length() <= 0) {
                                return;
                            }
                            // Same sizing rule as initViews, so the ring matches relativeLayout.
                            int designSize = (int) (ScreenUtils.getScreenWidth() * 0.904);
                            int reducedSize = XPopupUtils.dp2px(getContext(), 428);
                            int accuracySize = XPopupUtils.dp2px(getContext(), 713);

                            int targetSize;
                            if (designSize < reducedSize || designSize > accuracySize) {
                                if (designSize > accuracySize) {
                                    targetSize = (int) (designSize * 0.6);
                                } else {
                                    targetSize = designSize;
                                }
                            } else {
                                targetSize = reducedSize;
                            }

                            // A new ring is built for each successful response; it is told its
                            // child count before the icons are added.
                            circleLayout = new CircleLayout(mContext);

                            circleLayout.setSweepAngle(360);
                            circleLayout.setStartAngle(270);
                            circleLayout.setRadius(260);
                            relativeLayout.addView(circleLayout);
                            ViewSizeUtil.setSize(circleLayout, targetSize, targetSize);
                            // 设置孩子的个数
                            circleLayout.setMenuNum(jsonArray.length());

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                                String type = jsonObject.optString("type");
                                String path = jsonObject.optString("coverImg");
                                ImageView iv = new ImageView(mContext);
                                circleLayout.addView(iv);
                                ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
                                // Each ingredient icon is 57 dp square, converted with the
                                // rounding dp2px.
                                layoutParams.width = dp2px(57);
                                layoutParams.height = dp2px(57);
                                iv.setLayoutParams(layoutParams);
                                // Unknown types keep the integration placeholder; both VIDEO and
                                // VEDIO map to the video icon.
                                int dat = R.drawable.intergration_icon_57_3;
                                if ("TEXT".equals(type)) {
                                    dat = R.drawable.text_icon_56_x_32;
                                } else if ("VIDEO".equals(type) || "VEDIO".equals(type)) {
                                    dat = R.drawable.video_icon_64_x_38;
                                } else if ("IMAGE".equals(type)) {
                                    dat = R.drawable.picture_icon_45_x_50;
                                } else if ("AUDIO".equals(type)) {
                                    dat = R.drawable.audio_53_x_33;
                                } else if ("FRAGMENT".equals(type)) {
                                    dat = R.drawable.piece_icon_52_x_37;
                                }
                                // optString gives an empty string for a missing key and "null" for
                                // a JSON null; both cases show the placeholder without loading.
                                if ("".equals(path) || "null".equals(path)) {
                                    iv.setImageResource(dat);
                                } else {
                                    ImageCacheUtils.loadCachedImageWithRadius(mContext, mTrip.getMyTripModelId(), iv, CommonUtil.getImagePath(path, null, -1), dat, dat, 0);
                                }
                                // Staggers the pop-ins across 2000 ms: with 4 items the delays are
                                // 0, 500, 1000 and 1500 ms.
                                long delayMillis = (i * 2000L) / jsonArray.length();
                                circleLayout.postDelayed(() -> {
                                    ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                                    // shareInterpolator is true, so the spring interpolator drives
                                    // both scale and alpha.
                                    AnimationSet as = new AnimationSet(true);
                                    as.addAnimation(scaleAnimation);
                                    as.addAnimation(alphaAnimation);
                                    // Each pop-in lasts 2000 / n ms by integer division, e.g. 666
                                    // ms for 3 items, so the last one ends near the 2000 ms mark.
                                    as.setDuration(2000 / jsonArray.length());
                                    as.setInterpolator(new SpringScaleInterpolator(0.4f));
                                    as.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            // Passes 22 to SoundManager as each icon starts to
                                            // appear.
                                            SoundManager.getInstance(mContext).playSound(22);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                    iv.startAnimation(as);
                                }, delayMillis);
                            }

                            // Starts 2000 ms after the response, when the staggered pop-ins have
                            // finished.
                            relativeLayout.postDelayed(() -> {
                                // 创建动画集合
                                AnimatorSet animatorSet = new AnimatorSet();

                                // 创建一个旋转的动画
                                List<Animator> animators = new LinkedList<Animator>();
                                // Each icon turns -360 while relativeLayout turns +360, so the
                                // icons keep their on-screen orientation as the ring spins.
                                for (int i = 0; i < circleLayout.getChildCount(); i++) {
                                    ObjectAnimator rotationX = ObjectAnimator.ofFloat(
                                            circleLayout.getChildAt(i), "rotation", new float[]{0.0F, -360.0F});
                                    animators.add(rotationX);
                                }

                                // 缩小并旋转
                                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(relativeLayout, "scaleX", 1, 0);
                                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(relativeLayout, "scaleY", 1, 0);
                                ObjectAnimator rotation = ObjectAnimator.ofFloat(relativeLayout, "rotation", 0, 360);

                                animators.add(scaleXAnimator);
                                animators.add(scaleYAnimator);
                                animators.add(rotation);

                                // Icon rotations, shrink and ring rotation all run together for
                                // 800 ms at a constant rate.
                                animatorSet.playTogether(animators);
                                animatorSet.setDuration(800);
                                animatorSet.setInterpolator(new LinearInterpolator());

                                animatorSet.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        // Passes 26 to SoundManager when the shrink begins.
                                        SoundManager.getInstance(mContext).playSound(26);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // INVISIBLE keeps the ring's space in the layout; then a
                                        // 300 ms vibration and the shock wave follow.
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
                        }
                    } catch (JSONException e) {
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
        }
        if (compoundId != 0 && mTrip != null && mTeam != null) {
            // Runs in parallel with queryCompoundId; its result replaces mItem whenever it
            // arrives, and showEquipIcon reads mItem only after about 3.2 s plus the shock-wave
            // playback from the first response.
            RequestHelper.getInstance().getTeamEquip(mTrip, mTeam, compoundId, new RequestCallback() {
                @Override
                public void onRequest(String path, boolean started, boolean silent) {

                }

                @Override
                public void onSuccess(String result, String path, int actionId) {
                    // The whole response body is parsed into EquipBean with the application's Gson
                    // instance.
                    EquipBean equipBean = TasktourApplication.getGson().fromJson(result, EquipBean.class);
                    mItem = equipBean;
                }

                @Override
                public void onError(String error, String path, int actionId) {

                }

                @Override
                public void onBadNetwork(String path) {

                }
            });
        }
        // A count of 0 hides numTv; any other value is shown as text.
        if (equipNum == 0) {
            numTv.setVisibility(View.GONE);
        } else {
            numTv.setVisibility(View.VISIBLE);
            numTv.setText(String.valueOf(equipNum));
        }
    }

    /**
     * Must run before setData, whose requests need both values.
     */
    public void setTripAndTeam(TripBean myTrip, TeamInfoBean selectedTeam) {
        mTrip = myTrip;
        mTeam = selectedTeam;
    }
}
