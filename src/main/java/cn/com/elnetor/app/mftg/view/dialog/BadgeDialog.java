/*
 * Shows a full-screen, non-cancelable dialog that reveals an earned badge in timed stages. The
 * constructor builds the views, applies skin text styles and images from SkinResourceLoader, sizes
 * the badge box and the Lottie flower view, and starts a Glide load of the badge image. Either
 * Glide callback of that first load runs startAnimation. It spins and scales the badge in, then
 * fades in the title, name and rotating light, then plays the flower with a sound. After a further
 * 1.6 s the badge flashes white and the description and continue button appear. A failed load
 * turns the badge into a tap-to-retry target, and the continue button reports to an
 * OnBadgeItemClickListener set by the caller.
 */
package cn.com.elnetor.app.mftg.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.util.SoundPlayer2;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.util.XPopupUtils;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;

/**
 * The Glide request and its callbacks are set up from the constructor, before show() is called, so
 * the entrance sequence can begin as soon as the image resolves.
 */
public class BadgeDialog extends Dialog {
    private RelativeLayout rl,rl_root;
    private ImageView lightBgIv, badgeIv, continueIv;
    private TextView getBadgeTv, badgeNameTv, badgeDescTv;
    private LottieAnimationView flowerAnimationView;
    private Context mContext;
    private OnBadgeItemClickListener listener;
    private String badgeName, badgeId, badgeImg;
    /**
     * Holds the latest entrance animation; each startAnimation call replaces it with a new set.
     */
    private AnimatorSet badgeIvAnimatorSet;

    public BadgeDialog(Context context, String id, String name, String img, boolean isBadgePreviewMode) {
        super(context, R.style.CustomeDialog);
        this.mContext = context;
        this.badgeName = name;
        this.badgeImg = img;
        // With cancelable off, neither back press nor an outside touch cancels the dialog, so it
        // stays until code dismisses it, for example from the caller's OnContinueClick handler.
        setCancelable(false);
        initViews(isBadgePreviewMode);
    }

    private void initViews(boolean isBadgePreviewMode) {
        // Inflated without a parent, so the root's own layout_* attributes are dropped; the window
        // attributes set at the end decide the dialog's size.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_badge, null);
        setContentView(view);
        rl = (RelativeLayout) view.findViewById(R.id.rl);
        rl_root = view.findViewById(R.id.rl_root);
        lightBgIv = view.findViewById(R.id.light_bg);
        badgeIv = (ImageView) view.findViewById(R.id.badge_iv);
        getBadgeTv = (TextView) view.findViewById(R.id.get_badge_tv);
        badgeNameTv = (TextView) view.findViewById(R.id.badge_name);
        badgeDescTv = (TextView) view.findViewById(R.id.badgeDescTv);
        continueIv = (ImageView) view.findViewById(R.id.continueIv);
        flowerAnimationView = (LottieAnimationView) view.findViewById(R.id.flowerAnimationView);

        // Preview mode changes only this description text; the rest of the sequence is the same.
        if (isBadgePreviewMode) {
            badgeDescTv.setText(mContext.getString(R.string.only_display_preview_test_mode));
        } else {
            badgeDescTv.setText(mContext.getString(R.string.included_in_personal_center));
        }

        // Side of the square rl box, starting from 0.904 of ScreenUtils.getScreenWidth(). A value inside [minWidth,
        // maxWidth] snaps down to minWidth, one above maxWidth becomes 60% of itself, and one
        // below minWidth is kept. E.g. with minWidth 600 and maxWidth 1000, 800 gives 600 and 1200
        // gives 720.
        int initialWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
        int minWidth = XPopupUtils.dp2px(getContext(), 428.0F);
        int maxWidth = XPopupUtils.dp2px(getContext(), 713.0F);
        if (initialWidth >= minWidth && initialWidth <= maxWidth) {
            initialWidth = minWidth;
        } else if (initialWidth > maxWidth) {
            initialWidth = (int) (initialWidth * 0.6);
        }

        // Applies the side computed above to both width and height, keeping the badge box square.
        ViewSizeUtil.setSize(rl, initialWidth, initialWidth);

        // Height equals ScreenUtils.getScreenHeight() and width is 0.75 of it, e.g. 1600 gives 1200 × 1600.
        ViewGroup.LayoutParams layoutParams = flowerAnimationView.getLayoutParams();
        layoutParams.width = (int) (ScreenUtils.getScreenHeight() * 0.75);
        layoutParams.height = ScreenUtils.getScreenHeight();
        flowerAnimationView.setLayoutParams(layoutParams);

        // One skin bean feeds every text style and both images; badgeDescTv reuses the badge-name
        // style and colour rather than one of its own.
        SkinBean skinBean = SkinResourceLoader.getSkinBean();

        SkinResourceLoader.applySkinTextStyle(getBadgeTv, skinBean.getTaskUi().getAnswerUi().getStampUi().getBadgeDescTipText().getTextType(),skinBean.getTaskUi().getAnswerUi().getStampUi().getBadgeDescTipText().getTextColor());

        SkinResourceLoader.applySkinTextStyle(badgeNameTv,skinBean.getTaskUi().getAnswerUi().getStampUi().getBadgeNameText().getTextType(),skinBean.getTaskUi().getAnswerUi().getStampUi().getBadgeNameText().getTextColor());
        SkinResourceLoader.applySkinTextStyle(badgeDescTv,skinBean.getTaskUi().getAnswerUi().getStampUi().getBadgeNameText().getTextType(),skinBean.getTaskUi().getAnswerUi().getStampUi().getBadgeNameText().getTextColor());
        SkinResourceLoader.setSkinImage(lightBgIv,skinBean.getTaskUi().getAnswerUi().getStampUi().getBadgeBacPath());
        SkinResourceLoader.setSkinImage(continueIv,skinBean.getTaskUi().getAnswerUi().getStampUi().getBadgeContinuePath());



        badgeNameTv.setText(badgeName);
        // Only forwards the tap to the listener; the dialog does not dismiss itself here, so the
        // listener must do it if the dialog should close.
        continueIv.setOnClickListener(v -> {
            if (listener != null) {
                listener.OnContinueClick();
            }
        });

        // Only an error drawable is set for the first load, with no placeholder, unlike the retry
        // request.
        RequestOptions options = new RequestOptions()
                .error(R.drawable.badge_failed);
        Glide.with(mContext)
                .load(CommonUtil.getImagePath(badgeImg, null, -1))
                .apply(options)
                .addListener(new RequestListener<Drawable>() {
                    // Makes the badge tappable, arms the tap-to-retry listener and still starts
                    // the entrance animation, so the sequence goes on with the error drawable.
                    // Returning false lets Glide put that error drawable into badgeIv.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        badgeIv.setClickable(true);
                        badgeIv.setEnabled(true);
                        retryLoadBadgeImage();
                        startAnimation();
                        return false;
                    }

                    // Turns taps off so a loaded badge cannot trigger a retry; returning false
                    // lets Glide set the drawable on badgeIv.
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        badgeIv.setClickable(false);
                        badgeIv.setEnabled(false);
                        startAnimation();
                        return false;
                    }
                })
                .into(badgeIv);

        // Makes the window fill the screen with a transparent background, anchored top and centre,
        // with a dim amount of 0.8 behind it.
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams1 = window.getAttributes();
        layoutParams1.dimAmount = 0.8f;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        layoutParams1.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams1.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setAttributes(layoutParams1);

    }

    /**
     * Installs the retry rather than running it: each tap on badgeIv reissues the same request,
     * now with a loading placeholder. Success turns taps off again and failure leaves them on for
     * another try. These callbacks do not replay the entrance animation, because it already ran
     * after the first failure.
     */
    private void retryLoadBadgeImage() {
        badgeIv.setOnClickListener(view -> {
          RequestOptions options = new RequestOptions()
                        .error(R.drawable.badge_failed)
                        .placeholder(R.drawable.badge_loading);
            Glide.with(mContext)
                    .load(CommonUtil.getImagePath(badgeImg, null, -1))
                    .apply(options)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            badgeIv.setClickable(true);
                            badgeIv.setEnabled(true);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            badgeIv.setClickable(false);
                            badgeIv.setEnabled(false);
                            return false;
                        }
                    })
                    .into(badgeIv);
        });
    }

    /**
     * Lets the dialog draw under the status bar by combining no-limits layout, the fullscreen and
     * stable layout flags and a transparent status bar colour. It runs from onCreate, once the
     * window exists.
     */
    private void setTranslucentStatus() {
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public void setOnBadgeClickListener(OnBadgeItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnBadgeItemClickListener {
        void OnContinueClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
    }

    /**
     * Chains three stages. First a 1.8 s scale, flip and fade of badgeIv plays with sound 32. On
     * its end the title, light and name fade in over 200 ms while the light starts a 10 s endless
     * rotation. When that fade ends, the flower plays with the badge sound file, and 1.6 s later
     * animateImageToWhiteAndBack runs.
     */
    private void startAnimation() {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(badgeIv, "scaleX", 0f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(badgeIv, "scaleY", 0f, 1f);
        ObjectAnimator rotationY = ObjectAnimator.ofFloat(badgeIv, "rotationY", 0f, 360f);
        ObjectAnimator fadeInAlpha = ObjectAnimator.ofFloat(badgeIv, "alpha", 0f, 1f);

        badgeIvAnimatorSet = new AnimatorSet();
        badgeIvAnimatorSet.playTogether(scaleX, scaleY, rotationY, fadeInAlpha);
        badgeIvAnimatorSet.setDuration(1800);
        badgeIvAnimatorSet.start();
        SoundManager.getInstance(mContext).playSound(32);
        // Added after start(), yet onAnimationEnd still fires, because a 1800 ms set ends on a
        // later frame.
        badgeIvAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Animation appearAnimation = AnimationHelper.createFadeAnimation(0f, 1f, 200);
                // One fade Animation object is shared by three views, and its listener below is
                // attached after the fades start.
                getBadgeTv.startAnimation(appearAnimation);
                lightBgIv.startAnimation(appearAnimation);
                badgeNameTv.startAnimation(appearAnimation);

                getBadgeTv.setVisibility(View.VISIBLE);
                lightBgIv.setVisibility(View.VISIBLE);
                badgeNameTv.setVisibility(View.VISIBLE);

                RotateAnimation rotateAnimation = AnimationHelper.createRotateAnimation(10000L);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                // Replaces the fade just started on lightBgIv, so the light appears at once and
                // spins, while the two text views keep fading.
                lightBgIv.startAnimation(rotateAnimation);

                appearAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        flowerAnimationView.setVisibility(View.VISIBLE);
                        flowerAnimationView.playAnimation();
                        SoundPlayer2.play(mContext, "get_poi_badge.mp3");


                        // posted on badgeDescTv only to get a delay on the main thread, so the
                        // white flash comes 1600 ms after the flower starts.
                        badgeDescTv.postDelayed(() -> animateImageToWhiteAndBack(badgeIv), 1600);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        });
    }

    /**
     * Flashes the image to white over 200 ms, back over another 200 ms, then removes the filter.
     * The matrix scales each colour channel by 1 - value and adds value * 255 while keeping alpha.
     * At 0.5 a channel of 100 becomes 100 × 0.5 + 127.5 = 177.5, and at 1 every channel is 255. At
     * the end of the forward half the description and continue button fade in, which is when the
     * user can go on. It needs this dialog's badgeDescTv and continueIv.
     */
    public void animateImageToWhiteAndBack(ImageView imageView) {
        final int FADE_DURATION = 200;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(FADE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                ColorMatrix matrix = new ColorMatrix();
                matrix.postConcat(new ColorMatrix(new float[]{
                        1 - value, 0, 0, 0, value * 255,
                        0, 1 - value, 0, 0, value * 255,
                        0, 0, 1 - value, 0, value * 255,
                        0, 0, 0, 1, 0
                }));
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                imageView.setColorFilter(filter);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs the same matrix with value going from 1 to 0, undoing the whiteness step by
                // step.
                ValueAnimator reverseAnimator = ValueAnimator.ofFloat(1, 0);
                reverseAnimator.setDuration(FADE_DURATION);
                reverseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        ColorMatrix matrix = new ColorMatrix();
                        matrix.postConcat(new ColorMatrix(new float[]{
                                1 - value, 0, 0, 0, value * 255,
                                0, 1 - value, 0, 0, value * 255,
                                0, 0, 1 - value, 0, value * 255,
                                0, 0, 0, 1, 0
                        }));
                        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                        imageView.setColorFilter(filter);
                    }
                });
                reverseAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clearing the filter at the end restores the original colours rather than
                        // leaving an identity filter on the view.
                        imageView.clearColorFilter();
                    }
                });
                reverseAnimator.start();
                // The continue button first appears here, 200 ms into the flash, so a tap cannot
                // come before the whole entrance has played.
                badgeDescTv.startAnimation(AnimationHelper.createFadeAnimation(0f, 1f, 200));
                continueIv.startAnimation(AnimationHelper.createFadeAnimation(0f, 1f, 200));
                badgeDescTv.setVisibility(View.VISIBLE);
                continueIv.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
        SoundManager.getInstance(mContext).playSound(33);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Gives v's bounds in window coordinates from getLocationInWindow plus its current size; a
     * 100×40 view at (20, 300) gives Rect(20, 300, 120, 340). Width and height are 0 before
     * layout.
     */
    public Rect getViewPosRect(View v) {
        int[] l = new int[2];
        v.getLocationInWindow(l);
        int x = l[0];
        int y = l[1];
        return new Rect(x, y, x + v.getWidth(), y + v.getHeight());
    }
}
