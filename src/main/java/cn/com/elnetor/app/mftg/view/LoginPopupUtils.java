/*
 * Gives feedback on the login screen. The device vibrates briefly and a shake animation plays on
 * the bubble background. When the shake ends, a tip popup appears below the anchor view and
 * dismisses itself after 3 seconds. The popup shown most recently is kept in the static
 * mCurPopupWindow so that dismissPopup can close it from elsewhere. After its first layout, the
 * popup's arrow is shown or hidden depending on whether it sits above the anchor.
 */
package cn.com.elnetor.app.mftg.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.DensityUtil;

public class LoginPopupUtils {
    /**
     * Cleared when the popup it refers to is dismissed, or by dismissPopup.
     */
    public static PopupWindow mCurPopupWindow;

    public static void show(final Activity activity,
                            final View anchorView,
                            RelativeLayout bubbleBackground) {

        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        // 按波形短促震动，不重复
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The pattern alternates off and on times in milliseconds: wait 0, buzz 1, pause 100,
            // buzz 1. A repeat index of -1 plays it once.
            vibrator.vibrate(VibrationEffect.createWaveform(new long[]{0, 1, 100, 1}, -1));
        } else {
            vibrator.vibrate(new long[]{0, 1, 100, 1}, -1);
        }

        // 抖动
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.translate_checkbox_shake);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The popup is created only when the shake ends, so it appears after the
                // animation. The click listener passed in does nothing, so a tap on the popup only
                // dismisses it.
                PopupWindow popupWindow = mCurPopupWindow = showTipPopupWindow(activity, anchorView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                popupWindow.setOnDismissListener(() -> {
                    // The identity check stops an older popup that closes late from clearing the
                    // reference to a newer one, for example when show is called twice within 3
                    // seconds.
                    if (mCurPopupWindow == popupWindow) {
                        mCurPopupWindow = null;
                    }
                });

                // This dismiss runs even if the popup was already closed by a tap or dismissPopup.
                // PopupWindow.dismiss returns early when the popup is not showing.
                anchorView.postDelayed(popupWindow::dismiss, 3000);// 3秒
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        bubbleBackground.startAnimation(animation);
    }

    public static void dismissPopup() {
        if (mCurPopupWindow != null) {
            mCurPopupWindow.dismiss();
            mCurPopupWindow = null;
        }
    }

    /**
     * 显示带箭头的PopupWindow
     */
    private static PopupWindow showTipPopupWindow(final Activity activity,
                                                  final View anchorView,
                                                  final View.OnClickListener onClickListener) {

        // The content is inflated without a parent and measured UNSPECIFIED. Its natural size
        // becomes the popup's fixed width and height.
        final View contentView = LayoutInflater.from(anchorView.getContext()).inflate(R.layout.popup_content_top_arrow_layout, null);
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                contentView.getMeasuredWidth(),
                contentView.getMeasuredHeight(),
                false);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                onClickListener.onClick(v);
            }
        });

        // The arrow is adjusted after the first layout, once the popup's placement is known. The
        // listener then removes itself so this runs only once.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                autoAdjustArrowPos(popupWindow, contentView, anchorView);
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // A non-null background lets touches outside the popup dismiss it on older platform
        // versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // Not focusable, so the activity keeps input focus while the tip is showing.
        popupWindow.setFocusable(false);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // The popup is placed below the anchor and shifted 21 dp left. The system may place it
        // above the anchor when there is no room below.
        popupWindow.showAsDropDown(anchorView, -DensityUtil.dp2px(activity, 21.0F), 0);

        return popupWindow;
    }

    // 弹窗在锚点上方时显示箭头，否则隐藏
    private static void autoAdjustArrowPos(PopupWindow popupWindow, View contentView, View anchorView) {
        View upArrow = contentView.findViewById(R.id.down_arrow);
        int pos[] = new int[2];
        contentView.getLocationOnScreen(pos);
        anchorView.getLocationOnScreen(pos);

        // The arrow shows only when the popup ended up above the anchor. INVISIBLE keeps the
        // arrow's space, so the popup does not change size.
        upArrow.setVisibility(popupWindow.isAboveAnchor() ? View.VISIBLE : View.INVISIBLE);
    }
}
