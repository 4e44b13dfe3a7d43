/*
 * Shows a full-screen, cancelable dialog that plays a synthesis reveal for a team equipment item.
 * After setTripAndTeam, setData picks an id from the action bean and starts two requests. The
 * first lists the compoundable entries; they are laid out as icons on a CircleLayout, popped in
 * one after another over two seconds, then spun and shrunk away. The second parses the resulting
 * EquipBean into mItem. The end of the shrink chains vibration, a frame-animated light effect and
 * showEquipRl, which fades in the result panel and fills it from mItem. The continue button or
 * Back runs dismissAnimation, which shrinks the content and cancels the dialog; while shown, the
 * dialog listens on EventBus for use events that mark mItem inactive.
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
import cn.com.elnetor.app.mftg.catchone.activity.TraceActivity;
import cn.com.elnetor.app.mftg.funbase.EquipBean;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.funbase.PropActiveBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.FrameAnimator;
import cn.com.elnetor.app.mftg.util.ImageCacheUtils;
import cn.com.elnetor.app.mftg.util.SoundManager;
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

/**
 * State written by network and animation callbacks is shared through fields rather than passed
 * along. mItem is written when the equipment request succeeds and is read by the later display
 * steps and by the EventBus handler.
 */
public class SyntheticTraceTaskDetailEquipDialog extends Dialog {
    /**
     * Action bean stored by setData; its getids list and compoundid supply the id that both
     * requests use.
     */
    private MessageTeamBean.ActionBean bean;
    private Context mContext;
    private EquipBean mItem;
    private TripBean mTrip;
    private TeamInfoBean mTeam;
    /**
     * Count shown in numTv by setData. Together with isValid, it decides whether showEquipIcon
     * shows the obtained text; with the one-argument constructor they stay 0 and false.
     */
    private int equipNum;
    private boolean isValid;

    private TextView equip_action, change_equip_desc, touchTv, numTv;
    private ImageView iv_new_equip_exchange, bg, openEquipIv, continueIv, light_effect_iv, package_icon;
    private RelativeLayout relativeLayout, rl, equip_rl, icon_container;
    private RelativeLayout rl_root;
    private CircleLayout circleLayout;
    /**
     * Holds the closing animation, so dismissAnimation can tell whether a close has already begun.
     */
    private AnimationSet set;

    /**
     * Uses the CustomeDialog style and leaves equipNum at 0 and isValid false.
     */
    public SyntheticTraceTaskDetailEquipDialog(Context context) {
        super(context, R.style.CustomeDialog);
        mContext = context;
        setCancelable(true);

        initViews();
    }

    /**
     * Closing sequence: hides both buttons, then shrinks rl to 20% toward a pivot taken from
     * TraceActivity.position while fading it, and cancels the dialog when that finishes. Once the
     * set has started, repeated Back or continue presses return at once, so only one close runs.
     */
    private void dismissAnimation() {
        if(set != null && set.hasStarted()) return;
        openEquipIv.clearAnimation();
        continueIv.clearAnimation();
        openEquipIv.setVisibility(View.GONE);
        continueIv.setVisibility(View.GONE);
        // With this six-argument constructor the pivot values are absolute pixels in rl, here
        // position[0] times 1.18 and position[1] times 1.05. For a position of (100, 200) the
        // pivot is (118, 210).
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f, TraceActivity.position[0] * 1.18f, TraceActivity.position[1] * 1.05f);
        scaleAnimation.setRepeatCount(0);
        scaleAnimation.setFillAfter(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.8f);
        alphaAnimation.setDuration(800);
        set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(scaleAnimation);
        set.addAnimation(alphaAnimation);
        // Setting the duration on the set applies it to every child, so the alpha step's 800 ms
        // also becomes 1000 ms.
        set.setDuration(1000);
        rl.startAnimation(set);
        // Attached after startAnimation, but before rl next draws, which is when the start
        // callback fires and makes rl visible.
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
                rl.setVisibility(View.GONE);
                SoundManager.getInstance(mContext).playSound(19);
                if(set != null)set.cancel();
                // cancel() also dispatches any cancel listener before closing; closing then
                // triggers onStop, which unregisters from EventBus.
                cancel();
            }
        });
    }

    /**
     * Must be called before setData: setData sends no request unless both values are already set,
     * and the request paths and image loads read the trip.
     */
    public void setTripAndTeam(TripBean trip, TeamInfoBean team) {
        mTrip = trip;
        mTeam = team;
    }

    public interface OnEquipItemClickListener {
        void OnEquipItemClick(String clt);
    }

    /**
     * Rounds to the nearest pixel. 57 dp at density 3.0 gives 171.5, truncated to 171; at density
     * 2.625 it gives 150.125, so 150.
     */
    private int dp2px(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    private void initViews() {
        if(bean == null) {
            dismiss();
        }
        // Inflating with a null root drops the layout root's own params; the window attributes set
        // below give the full-screen size instead.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_synthetic_trace_task_detail_equip, null);
        setContentView(view);
        bg = view.findViewById(R.id.equip_bg);
        equip_action = view.findViewById(R.id.equip_action);
        change_equip_desc = view.findViewById(R.id.change_equip_desc);
        touchTv = view.findViewById(R.id.touchTv);
        openEquipIv = view.findViewById(R.id.openEquipIv);
        continueIv = view.findViewById(R.id.continueIv);
        rl = view.findViewById(R.id.rl);
        relativeLayout = view.findViewById(R.id.relativeLayout);
        light_effect_iv = view.findViewById(R.id.light_effect_iv);
        equip_rl = view.findViewById(R.id.equip_rl);
        icon_container = view.findViewById(R.id.icon_container);
        iv_new_equip_exchange = view.findViewById(R.id.iv_new_equip_exchange);
        rl_root = view.findViewById(R.id.rl_root);
        package_icon = view.findViewById(R.id.package_icon);
        numTv = view.findViewById(R.id.numTv);

        CommonUtil.setViewBackground(mContext, icon_container, R.drawable.bg_item_package_selected);

        openEquipIv.setImageResource(R.drawable.button_ckdj);
        continueIv.setImageResource(R.drawable.button_srbb);

        // Only the continue button is wired here. openEquipIv gets its listener later in
        // showEquipIcon, once mItem is known.
        continueIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAnimation();
            }
        });

        // The window fills the screen with a transparent background and is anchored top-center, so
        // the layout's own backgrounds form the whole visual.
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        WindowManager m = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        win.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        win.setBackgroundDrawableResource(R.color.transparent);
        win.setAttributes(lp);
    }

    /**
     * Plays the shock-wave frame animation on light_effect_iv through FrameAnimator. It passes
     * showEquipRl and a 100-unit fade of light_effect_iv to zero alpha as the two callbacks.
     */
    private void playLightEffect() {
        FrameAnimator.loadAndPlay(
                R.drawable.shock_wave_anim,
                light_effect_iv,
                this::showEquipRl,
                () -> AnimationHelper.setAlphaWithVisibility(light_effect_iv, 100, 0.0f));
    }

    /**
     * Takes the id from the first entry of getids, else from compoundid. For getids [15, 9] it
     * uses 15; for an empty list with compoundid 8 it uses 8; with neither, the id stays 0 and no
     * request is sent. The numTv count at the end is applied synchronously in every case, whatever
     * the requests do.
     */
    public void setData(MessageTeamBean.ActionBean bean) {
        this.bean = bean;
        long id = 0L;
        if(bean.getids != null && bean.getids.size() != 0) {
            id = bean.getids.get(0);
        } else if(bean.compoundid != 0){
            id = bean.compoundid;
        }
        // Both requests start together and their callbacks may finish in either order. The
        // compound list drives the animation, while the equipment result only fills mItem.
        if(id != 0 && mTrip != null && mTeam != null) {
            //请求当前可合成列表
            RequestHelper.getInstance().queryCompoundId(mTrip.getMyTripModelId(), id, new RequestCallback() {
                @Override
                public void onSuccess(String result, String path, int actionId) {
                    try {
                        final JSONObject json = new JSONObject(result);
                        // A nonzero code, or an empty or missing data array, leaves the dialog
                        // without any animation, so the result panel is never revealed.
                        if (json.optInt("code") == 0) {
                            JSONArray arr = json.optJSONArray("data");
                            if (arr != null && arr.length() > 0) {
                                //第一步：创建旋转的CircleLayout
                                circleLayout = new CircleLayout(mContext);
                                circleLayout.setSweepAngle(360);
                                circleLayout.setStartAngle(270);
                                circleLayout.setRadius(260);
                                relativeLayout.addView(circleLayout);
                                // Reading the params right after addView works because
                                // RelativeLayout supplies RelativeLayout.LayoutParams for a child
                                // added without its own.
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) circleLayout.getLayoutParams();
                                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                                circleLayout.setLayoutParams(params);
                                circleLayout.setMenuNum(arr.length());
                                //第二步：添加拥有的装备
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject object = (JSONObject) arr.opt(i);
                                    // type picks the placeholder icon. When coverImg is present,
                                    // it is loaded through the image cache, with the placeholder
                                    // passed as both fallback images.
                                    String select = object.optString("type");
                                    String coverImg = object.optString("coverImg");
                                    final ImageView item = new ImageView(mContext);
                                    circleLayout.addView(item);
                                    // The item's params come from CircleLayout's addView defaults
                                    // and are resized to a 57 dp square.
                                    ViewGroup.LayoutParams circleItemParam = item.getLayoutParams();
                                    circleItemParam.width = dp2px(57);
                                    circleItemParam.height = dp2px(57);
                                    item.setLayoutParams(circleItemParam);
                                    final int resId;

                                    if ("TEXT".equals(select)) {
                                        resId = R.drawable.text_icon_56_x_32;
                                        // optString returns an empty string for a missing key and
                                        // the text null for a JSON null, so both cases fall back
                                        // to the bundled icon.
                                        if("".equals(coverImg) || "null".equals(coverImg))
                                            item.setImageResource(resId);
                                        else
                                            ImageCacheUtils.loadCachedImageWithRadius(
                                                    mContext, mTrip.getMyTripModelId(), item, CommonUtil.getImagePath(coverImg, null, -1),
                                                    resId, resId, 0);
                                    } else if ("VIDEO".equals(select) || "VEDIO".equals(select)) {
                                        // Both the VIDEO and VEDIO spellings get the video icon.
                                        resId = R.drawable.video_icon_64_x_38;
                                        if("".equals(coverImg) || "null".equals(coverImg))
                                            item.setImageResource(resId);
                                        else
                                            ImageCacheUtils.loadCachedImageWithRadius(
                                                    mContext, mTrip.getMyTripModelId(), item, CommonUtil.getImagePath(coverImg, null, -1),
                                                    resId, resId, 0);
                                    } else if ("IMAGE".equals(select)) {
                                        resId = R.drawable.picture_icon_45_x_50;
                                        if("".equals(coverImg) || "null".equals(coverImg))
                                            item.setImageResource(resId);
                                        else
                                            ImageCacheUtils.loadCachedImageWithRadius(
                                                    mContext, mTrip.getMyTripModelId(), item, CommonUtil.getImagePath(coverImg, null, -1),
                                                    resId, resId, 0);
                                    } else if ("AUDIO".equals(select)) {
                                        resId = R.drawable.audio_53_x_33;
                                        if("".equals(coverImg) || "null".equals(coverImg))
                                            item.setImageResource(resId);
                                        else
                                            ImageCacheUtils.loadCachedImageWithRadius(
                                                    mContext, mTrip.getMyTripModelId(), item, CommonUtil.getImagePath(coverImg, null, -1),
                                                    resId, resId, 0);
                                    } else if ("FRAGMENT".equals(select)) {
                                        resId = R.drawable.piece_icon_52_x_37;
                                        if("".equals(coverImg) || "null".equals(coverImg))
                                            item.setImageResource(resId);
                                        else
                                            ImageCacheUtils.loadCachedImageWithRadius(
                                                    mContext, mTrip.getMyTripModelId(), item, CommonUtil.getImagePath(coverImg, null, -1),
                                                    resId, resId, 0);
                                    } else {
                                        // Every type string not matched above, including an empty
                                        // one, gets the integration icon.
                                        resId = R.drawable.intergration_icon_57_3;
                                        if("".equals(coverImg) || "null".equals(coverImg))
                                            item.setImageResource(resId);
                                        else
                                            ImageCacheUtils.loadCachedImageWithRadius(
                                                    mContext, mTrip.getMyTripModelId(), item, CommonUtil.getImagePath(coverImg, null, -1),
                                                    resId, resId, 0);
                                    }
                                    //第三步：为每一个装备添加动画
                                    final long delay = i * 2000L / arr.length();
                                    final int duration = 2000 / arr.length();
                                    circleLayout.postDelayed(() -> {
                                        // Each item grows from nothing about its own center while
                                        // fading in, with a spring interpolator, and plays sound
                                        // 22 as it starts.
                                        ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);

                                        AnimationSet animationset = new AnimationSet(true);
                                        animationset.addAnimation(animation);
                                        animationset.addAnimation(alphaAnimation);
                                        animationset.setDuration(duration);
                                        animationset.setInterpolator(new SpringScaleInterpolator(0.4f));
                                        animationset.setAnimationListener(new Animation.AnimationListener() {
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
                                        item.startAnimation(animationset);
                                    }, delay);
                                }

                                //第四步：动画结束后吸入背包
                                relativeLayout.postDelayed(() -> {
                                    AnimatorSet animatorSet = new AnimatorSet();
                                    List<Animator> allAnim = new LinkedList<>();
                                    // Each icon spins -360 degrees while relativeLayout spins +360
                                    // over the same 800 ms with a linear interpolator. The two
                                    // rotations cancel at every frame, so the icons stay upright
                                    // while the whole group turns and shrinks to zero scale.
                                    for (int j = 0; j < circleLayout.getChildCount(); j++) {
                                        ObjectAnimator circleRotationAni = ObjectAnimator.ofFloat(circleLayout.getChildAt(j), "rotation", new float[]{0, -360});
                                        allAnim.add(circleRotationAni);
                                    }
                                    ObjectAnimator alphaAni = ObjectAnimator.ofFloat(relativeLayout, "scaleX", 1.0f, 0.0f);
                                    ObjectAnimator alphaAni1 = ObjectAnimator.ofFloat(relativeLayout, "scaleY", 1.0f, 0.0f);
                                    ObjectAnimator contentRotationAni = ObjectAnimator.ofFloat(relativeLayout, "rotation", new float[]{0, 360});
                                    allAnim.add(alphaAni);
                                    allAnim.add(alphaAni1);
                                    allAnim.add(contentRotationAni);
                                    animatorSet.playTogether(allAnim);
                                    animatorSet.setDuration(800);
                                    animatorSet.setInterpolator(new LinearInterpolator());
                                    animatorSet.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            SoundManager.getInstance(mContext).playSound(26);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // INVISIBLE hides the shrunken group while keeping its
                                            // space in the layout.
                                            relativeLayout.setVisibility(View.INVISIBLE);
                                            // Vibrator.vibrate needs the VIBRATE permission. The
                                            // light effect that follows leads into showEquipRl.
                                            Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                                            vib.vibrate(300);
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
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBadNetwork(String path) {

                }

                @Override
                public void onRequest(String path, boolean started, boolean silent) {
                }

                @Override
                public void onError(String error, String path, int actionId) {

                }
            });
            // Only stores the parsed EquipBean and redraws nothing. The result panel shows the
            // item only if this has completed before showEquipIcon runs.
            RequestHelper.getInstance().getTeamEquip(mTrip, mTeam, id, new RequestCallback() {
                @Override
                public void onSuccess(String result, String path, int actionId) {
                    mItem = TasktourApplication.getGson().fromJson(result, EquipBean.class);
                }

                @Override
                public void onBadNetwork(String path) {

                }

                @Override
                public void onRequest(String path, boolean started, boolean silent) {

                }

                @Override
                public void onError(String error, String path, int actionId) {

                }
            });
        }
        // Zero hides the count badge; any other value, including a negative one, is shown as text.
        if (equipNum == 0) {
            numTv.setVisibility(View.GONE);
        } else {
            numTv.setVisibility(View.VISIBLE);
            numTv.setText(String.valueOf(equipNum));
        }
    }

    @Override
    public void onBackPressed() {
        dismissAnimation();
    }

    /**
     * Waits 100 ms, then fades equip_rl in over 300 ms and keeps the end state with fillAfter.
     */
    private void showEquipRl() {
        equip_rl.postDelayed(() -> {
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setFillAfter(true);
            animation.setDuration(300);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Visibility is set only when the fade ends, and the follow-up effects start
                    // from there.
                    equip_rl.setVisibility(View.VISIBLE);
                    // Both buttons share one Animation instance, so they fade in together.
                    Animation fadeAnimation = AnimationHelper.createFadeAnimation(0f, 1f, 500);
                    openEquipIv.startAnimation(fadeAnimation);
                    continueIv.startAnimation(fadeAnimation);

                    // The background turns continuously, with the rotation built for 10 000 ms and
                    // repeated without end.
                    RotateAnimation rotateAnimation = AnimationHelper.createRotateAnimation(10 * 1000L);
                    rotateAnimation.setRepeatCount(Animation.INFINITE);
                    bg.startAnimation(rotateAnimation);

                    equip_action.setVisibility(View.VISIBLE);
                    // Filled last, after the panel is visible.
                    showEquipIcon();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            equip_rl.startAnimation(animation);
        }, 100);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The status bar is styled once the dialog window has been created.
        setTranslucentStatus();
    }

    /**
     * Lets the content draw behind a transparent status bar; setStatusBarColor exists from API 21
     * on.
     */
    private void setTranslucentStatus() {
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Called only from showEquipIcon, after mItem has been checked for null. With canExchange, an
     * active item shows the not-exchanged badge and an inactive one the already-exchanged badge;
     * without canExchange the badge is hidden.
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

    /**
     * Fills the revealed panel. The obtained text shows only when equipNum is above 0 and isValid
     * is true. The icon, exchange badge and open button are set only when mTrip, mItem and
     * package_icon are all non-null; otherwise the panel keeps its layout defaults.
     */
    private void showEquipIcon() {
        if (equipNum > 0 && isValid) {
            change_equip_desc.setVisibility(View.VISIBLE);
            change_equip_desc.setText(R.string.team_has_obtained_it);
        } else {
            change_equip_desc.setVisibility(View.GONE);
        }
        if (mTrip != null && mItem != null && package_icon != null) {
            // getIntType 0 uses the integration placeholder, 1 video, 2 audio, 3 text, 4 picture
            // and 5 fragment; any other value loads no icon.
            switch (mItem.getIntType()) {
                case 0:
                    ImageCacheUtils.loadCachedImageWithRadius(
                            getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1),
                            R.drawable.intergration_icon_57_3, R.drawable.intergration_icon_57_3, 0);
                    break;
                case 1:
                    ImageCacheUtils.loadCachedImageWithRadius(
                            getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1),
                            R.drawable.video_icon_64_x_38, R.drawable.video_icon_64_x_38, 0);
                    break;
                case 2:
                    ImageCacheUtils.loadCachedImageWithRadius(
                            getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1),
                            R.drawable.audio_53_x_33, R.drawable.audio_53_x_33, 0);
                    break;
                case 3:
                    ImageCacheUtils.loadCachedImageWithRadius(
                            getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1),
                            R.drawable.text_icon_56_x_32, R.drawable.text_icon_56_x_32, 0);
                    break;
                case 4:
                    ImageCacheUtils.loadCachedImageWithRadius(
                            getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1),
                            R.drawable.picture_icon_45_x_50, R.drawable.picture_icon_45_x_50, 0);
                    break;
                case 5:
                    equip_action.setText(getContext().getString(R.string.get_new_equip_piece));
                    ImageCacheUtils.loadCachedImageWithRadius(
                            getContext(), mTrip.getMyTripModelId(), package_icon, CommonUtil.getImagePath(mItem.getCoverImg(), null, -1),
                            R.drawable.piece_icon_52_x_37, R.drawable.piece_icon_52_x_37, 0);
                    break;
            }
            equip_action.setText(getContext().getString(R.string.compound_new_equip));
            showExchange();

            // Opens a type-specific detail dialog, passing 2 and false; types 0 and 5 open
            // nothing.
            openEquipIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (mItem.getIntType()) {
                        case 1:
                            PopupUtils.showVideoEquipDialog(mContext, 2, mTrip, mItem, false);
                            break;
                        case 2:
                            PopupUtils.showAudioEquipDialog(mContext, 2, mTrip, mItem, false);
                            break;
                        case 3:
                            PopupUtils.showScrollEquipDialog(mContext, 2, mTrip, mItem, false);
                            break;
                        case 4:
                            PopupUtils.showPictureEquipDialog(mContext, 2,  mTrip, mItem, false);
                            break;
                    }
                }
            });
        }

    }

    /**
     * Like the one-argument constructor, but stores the count and validity first, because setData
     * and showEquipIcon read them.
     */
    public SyntheticTraceTaskDetailEquipDialog(Context context, int equipNum, boolean isValid) {
        super(context, R.style.CustomeDialog);
        mContext = context;
        this.equipNum = equipNum;
        this.isValid = isValid;
        setCancelable(true);

        initViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the register in show(); while it stays registered, EventBus keeps a reference
        // to this dialog.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Registers after super.show(), so use events are delivered only while the dialog is
        // shown.
        EventBus.getDefault().register(this);
    }

    //使用
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDialog(PropActiveBean eventBean) {
        // Matches by prefix on the use request path built from team id, trip id and item id, up to
        // the end of the item id. Events that arrive before mItem is set are ignored.
        if (mItem == null) {
            return;
        }
        // For team 7, trip 3 and item 42 the prefix is api/mobile/teamEquips/use/7/3/42.
        String prefix = "api/mobile/teamEquips/use/" + mTrip.getMyTeamId() + "/" + mTrip.getId() + "/" + mItem.id;
        String msg = eventBean.getMsg();
        if (StringUtils.startsWithWholeId(msg, prefix)) {
            // Marks the item as used, then refreshes the exchange badge the same way showExchange
            // does for an inactive item.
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
