// Stand-in for XPopup: a popup shown full screen in its own Dialog, its content view inside.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.enums.PopupAnimation;

public abstract class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo;
    protected View contentView;
    private Dialog dialog;
    private boolean created;
    private boolean showing;
    private boolean observing;
    private Runnable dismissWithRunnable;
    protected final Handler handler = new Handler(Looper.getMainLooper());

    public BasePopupView(@NonNull Context context) {
        super(context);
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected int getMaxWidth() {
        return popupInfo == null ? 0 : popupInfo.maxWidth;
    }

    protected int getMaxHeight() {
        return popupInfo == null ? 0 : popupInfo.maxHeight;
    }

    protected int getPopupWidth() {
        return popupInfo == null ? 0 : popupInfo.popupWidth;
    }

    protected int getPopupHeight() {
        return popupInfo == null ? 0 : popupInfo.popupHeight;
    }

    /** Where the content view sits in the full-screen popup. */
    protected FrameLayout.LayoutParams getContentLayoutParams(ViewGroup.LayoutParams from) {
        FrameLayout.LayoutParams lp = from instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) from
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = android.view.Gravity.CENTER;
        return lp;
    }

    public View getPopupContentView() {
        return contentView;
    }

    public View getPopupImplView() {
        return contentView;
    }

    /** Puts the bound layout in the popup; a popup on a bound layout does it when built, so its views are there before show(). */
    protected void addInnerContent() {
        int id = getImplLayoutId();
        if (id != 0 && contentView == null) {
            contentView = LayoutInflater.from(getContext()).inflate(id, this, false);
            addView(contentView, getContentLayoutParams(contentView.getLayoutParams()));
        }
    }

    public BasePopupView show() {
        if (showing) {
            return this;
        }
        if (popupInfo == null) {
            popupInfo = new PopupInfo();
        }
        if (!created) {
            addInnerContent();
            if (contentView != null) {
                ViewGroup.LayoutParams lp = contentView.getLayoutParams();
                if (getPopupWidth() > 0) {
                    lp.width = getPopupWidth();
                }
                if (getPopupHeight() > 0) {
                    lp.height = getPopupHeight();
                }
            }
            created = true;
            onCreate();
            if (popupInfo.xPopupCallback != null) {
                popupInfo.xPopupCallback.onCreated(this);
            }
        }
        if (!observing && getContext() instanceof LifecycleOwner) {
            observing = true;
            ((LifecycleOwner) getContext()).getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    handler.removeCallbacksAndMessages(null);
                    if (showing) {
                        showing = false;
                        closeDialog();
                    }
                    if (created) {
                        destroy();
                    }
                }
            });
        }
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.beforeShow(this);
        }
        int shadow = popupInfo.shadowBgColor != 0 ? popupInfo.shadowBgColor : 0x6F000000;
        setBackgroundColor(popupInfo.hasShadowBg == null || popupInfo.hasShadowBg ? shadow : Color.TRANSPARENT);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(false);
        dialog.setOnKeyListener((d, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    onBackPressedInternal();
                }
                return true;
            }
            return false;
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (!popupInfo.isRequestFocus) {
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
            if (!popupInfo.hasStatusBar) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        dialog.show();
        showing = true;
        PopupAnimator animator = getAnimator();
        if (animator != null) {
            animator.targetView = contentView;
            animator.initAnimator();
            animator.animateShow();
        }
        onShow();
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.onShow(this);
        }
        if (Boolean.TRUE.equals(popupInfo.autoOpenSoftInput)) {
            EditText input = findEditText(this);
            if (input != null) {
                input.requestFocus();
                input.post(() -> ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(input, InputMethodManager.SHOW_IMPLICIT));
            }
        }
        return this;
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText && view.getVisibility() == VISIBLE) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only customAnimator is used here, so with none set nothing animates whatever popupAnimation
     * names; XPopup builds an animator for each PopupAnimation value and a default one for each
     * popup type.
     */
    private PopupAnimator getAnimator() {
        if (contentView == null || popupInfo.popupAnimation == PopupAnimation.NoAnimation) {
            return null;
        }
        return popupInfo.customAnimator;
    }

    private void onBackPressedInternal() {
        if (popupInfo.xPopupCallback != null && popupInfo.xPopupCallback.onBackPressed(this)) {
            return;
        }
        if (popupInfo.isDismissOnBackPressed == null || popupInfo.isDismissOnBackPressed) {
            dismiss();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean inside = contentView != null && event.getX() >= contentView.getLeft() && event.getX() <= contentView.getRight()
                    && event.getY() >= contentView.getTop() && event.getY() <= contentView.getBottom();
            if (!inside && (popupInfo.isDismissOnTouchOutside == null || popupInfo.isDismissOnTouchOutside)) {
                dismiss();
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (contentView == null) {
            return;
        }
        int maxW = getMaxWidth();
        int maxH = getMaxHeight();
        int w = contentView.getMeasuredWidth();
        int h = contentView.getMeasuredHeight();
        if ((maxW > 0 && w > maxW) || (maxH > 0 && h > maxH)) {
            contentView.measure(MeasureSpec.makeMeasureSpec(maxW > 0 ? Math.min(w, maxW) : w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(maxH > 0 ? Math.min(h, maxH) : h, MeasureSpec.EXACTLY));
        }
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.beforeDismiss(this);
        }
        PopupAnimator animator = getAnimator();
        if (animator != null) {
            animator.animateDismiss();
            handler.postDelayed(this::afterDismiss, animator.getDuration());
        } else {
            afterDismiss();
        }
    }

    public void delayDismiss(long delay) {
        handler.postDelayed(this::dismiss, delay);
    }

    public void delayDismissWith(long delay, Runnable runnable) {
        dismissWithRunnable = runnable;
        delayDismiss(delay);
    }

    public void dismissWith(Runnable runnable) {
        dismissWithRunnable = runnable;
        dismiss();
    }

    private void closeDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    private void afterDismiss() {
        closeDialog();
        onDismiss();
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.onDismiss(this);
        }
        if (dismissWithRunnable != null) {
            Runnable r = dismissWithRunnable;
            dismissWithRunnable = null;
            r.run();
        }
        if (popupInfo.isDestroyOnDismiss) {
            destroy();
        }
    }

    private void destroy() {
        onDestroy();
        removeAllViews();
        contentView = null;
        created = false;
    }

    public boolean isShow() {
        return showing;
    }

    public boolean isDismiss() {
        return !showing;
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    public void onDestroy() {
    }
}
