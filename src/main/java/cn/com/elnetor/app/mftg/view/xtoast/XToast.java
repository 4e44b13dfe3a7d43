/*
 * Adds an inflated view to the activity's window manager as a small window that takes no focus and
 * receives no touches, and cancel() removes it again. Setters change only the layout params and
 * the view, so they apply at the next show(); setText and setImageDrawable need setView called
 * first. A positive duration in milliseconds posts cancel() on the main-thread handler. The
 * showing flag keeps show() and cancel() from adding or removing the view twice.
 */
package cn.com.elnetor.app.mftg.view.xtoast;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A toast-like view laid over the activity's window: layout, place, animation, texts and
 * images are set before show(); it goes away after the duration (0 = until cancel()).
 */
@SuppressWarnings("unchecked")
public class XToast<X extends XToast<?>> {

    private final Activity activity;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    /**
     * Main-looper handler, so the timed cancel runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View view;
    private int duration;
    private boolean showing;
    private OnToastListener listener;

    /**
     * One shared runnable, so cancel() can remove a pending timed dismiss.
     */
    private final Runnable dismiss = new Runnable() {
        @Override
        public void run() {
            cancel();
        }
    };

    public XToast(Activity activity) {
        this.activity = activity;
        windowManager = activity.getWindowManager();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.CENTER;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Touches pass through to the activity below, and the screen stays on while the toast
        // shows.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    }

    public X setView(int layoutId) {
        // Inflated without a parent, so the layout's root params are ignored and the size comes
        // from params.width and params.height.
        view = LayoutInflater.from(activity).inflate(layoutId, null);
        return (X) this;
    }

    public X setDuration(int duration) {
        this.duration = duration;
        return (X) this;
    }

    public X setGravity(int gravity) {
        params.gravity = gravity;
        return (X) this;
    }

    public X setXOffset(int x) {
        params.x = x;
        return (X) this;
    }

    public X setYOffset(int y) {
        params.y = y;
        return (X) this;
    }

    public X setWidth(int width) {
        params.width = width;
        return (X) this;
    }

    public X setHeight(int height) {
        params.height = height;
        return (X) this;
    }

    public X setAnimStyle(int style) {
        params.windowAnimations = style;
        return (X) this;
    }

    public X setText(int id, CharSequence text) {
        View textView = findViewById(id);
        // Does nothing if no view is set, the id is missing, or the view is not a TextView.
        if (textView instanceof TextView) {
            ((TextView) textView).setText(text);
        }
        return (X) this;
    }

    public X setImageDrawable(int id, Drawable drawable) {
        View imageView = findViewById(id);
        if (imageView instanceof ImageView) {
            ((ImageView) imageView).setImageDrawable(drawable);
        }
        return (X) this;
    }

    public X setOnToastListener(OnToastListener listener) {
        this.listener = listener;
        return (X) this;
    }

    public <V extends View> V findViewById(int id) {
        return view == null ? null : (V) view.findViewById(id);
    }

    public boolean isShow() {
        return showing;
    }

    public X show() {
        // No-op without a view, for a finishing activity, or while already showing.
        if (view == null || activity.isFinishing() || showing) {
            return (X) this;
        }
        try {
            windowManager.addView(view, params);
            // Set only after addView succeeds; if addView throws, the toast stays not showing and
            // no timer is posted.
            showing = true;
            if (listener != null) {
                listener.onShow(this);
            }
            if (duration > 0) {
                handler.postDelayed(dismiss, duration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (X) this;
    }

    public void cancel() {
        // Removed first, so an early cancel() stops the timer even when the view is already gone.
        handler.removeCallbacks(dismiss);
        if (!showing) {
            return;
        }
        // Cleared before removal so onDismiss fires only once, even if removeViewImmediate throws.
        showing = false;
        try {
            windowManager.removeViewImmediate(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (listener != null) {
            listener.onDismiss(this);
        }
    }
}
